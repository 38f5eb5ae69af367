/*
 * Describes one expandable section of a device list, either an area at a given nesting depth or a
 * section with no area, holding its device rows and optional child sections. getNestedName indents
 * the title by depth for display, and getIsExpanded reads the area's own expansion state when an
 * area is set, otherwise the flag fixed at construction.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import com.dradalor.lutronconnect.model.Area;

import java.util.List;

/**
 * ViewModel for a group of devices, optionally belonging to an area
 * with nested child groups.
 */

public class GroupOfDevicesViewModel {
    private String mName;
    private Area mArea;
    private int mAreaLevel;
    private List<DeviceTabViewModel> mDevices;
    /**
     * Not set by the constructor, so it stays null until setChildren is called.
     */
    private List<GroupOfDevicesViewModel> mChildren;
    private final boolean mExpanded;

    /**
     * Repeated once per nesting level in front of the area name by getNestedName.
     */
    private static final String NESTED_AREA_PREFIX = "\u2022";
    
    public GroupOfDevicesViewModel(String areaName, Area area, List<DeviceTabViewModel> devices,
                                   int areaLevel,
                                   boolean isExpanded) {
        mName = areaName;
        mArea = area;
        mDevices = devices;
        mAreaLevel = areaLevel;
        mExpanded = isExpanded;
    }

    public Area getArea() {
        return mArea;
    }

    public void setArea(Area area) {
        mArea = area;
    }

    public int getAreaLevel() {
        return mAreaLevel;
    }

    public List<DeviceTabViewModel> getDevices() {
        return mDevices;
    }

    public void setDevices(List<DeviceTabViewModel> deviceList) {
        mDevices = deviceList;
    }

    public List<GroupOfDevicesViewModel> getChildren() {
        return mChildren;
    }

    public void setChildren(List<GroupOfDevicesViewModel> deviceList) {
        mChildren = deviceList;
    }

    public String getName() {
        return mName;
    }

    /**
     * At area level 2 the result is two prefix characters, a space, then the name; at level 0 it
     * is the name alone with no leading space.
     */
    public String getNestedName() {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < mAreaLevel; i++)
            prefix.append(NESTED_AREA_PREFIX);
        if (mAreaLevel > 0) prefix.append(" ");
        prefix.append(mName);
        return prefix.toString();
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Follows the area so expansion toggled on the area itself is reflected; the constructor flag
     * only applies when there is no area.
     */
    public boolean getIsExpanded() {
        return mArea != null ? mArea.isExpanded() : mExpanded;
    }

    /**
     * A section with no area is treated as the favorites section.
     */
    public boolean isShowingFavorites() {
        return (mArea == null);
    }
}
