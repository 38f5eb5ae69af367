/*
 * Forms the abstract base for output zones. Subclasses supply the id, href, load type, UI type,
 * sort order, parent id, insert and voice eligibility. This class adds battery status, the
 * favorites grid flag and the area lookup, which walks up the parent chain. It also builds the
 * security-mode query command from the integration id. The static loaders try each concrete zone
 * type's loader in a fixed order and return the first match.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.notifications.AlertCategoryHelper;

import org.apache.commons.lang3.StringUtils;

public abstract class Zone extends DradalorSecurityObject implements IBatteryPowered, FavoriteEligibleItem {
    /**
     * Appended after the integration id in the output query built by getSecurityModeQueryCommand.
     */
    private static final String SECURITY_MODE_QUERY = ",30";
    /**
     * Reports GOOD until setBatteryStatus assigns another status.
     */
    private DeviceStatusCommandConstants.DeviceStatus mStatus = DeviceStatusCommandConstants.DeviceStatus.GOOD;
    private boolean isFavoriteIconGridExpanded;

    @Override
    public boolean isFavoriteIconGridExpanded() {
        return isFavoriteIconGridExpanded;
    }

    @Override
    public void setIsFavoriteIconGridExpanded(boolean isFavoriteIconGridExpanded) {
        this.isFavoriteIconGridExpanded = isFavoriteIconGridExpanded;
    }

    public abstract String getObjectId();

    @Override
    public abstract void setObjectId(String objectId);

    public abstract String getHref();

    public abstract void setHref(String href);

    public abstract DradalorConstant.LoadTypes getOutputType();

    public abstract void setOutputType(DradalorConstant.LoadTypes outputType);

    public abstract DradalorConstant.UiTypes getUIType();

    public abstract void setUIType(DradalorConstant.UiTypes uIType);

    @Override
    public abstract int getSortOrder();

    @Override
    public abstract void setSortOrder(int sortOrder);

    public abstract String getParentId();

    public abstract void setParentId(String parentId);

    public abstract ZoneObjectType getZoneObjectType();

    public abstract void insert();

    public abstract boolean isEligibleForVoiceCommand();

    public Area getArea() {
        DradalorDomainObject currDO = this;
        // Climbs the parent chain until the current object's parent is an Area, then returns that
        // parent. A zone nested under intermediate objects still finds its area.
        while (!(currDO.getParent() instanceof Area)) {
            currDO = currDO.getParent();
        }
        return (Area) currDO.getParent();
    }


    protected Zone(DradalorDomainObject parent, String name) {
        super(parent, name);
        // These setters are abstract and run inside the superclass constructor, before subclass
        // field initializers. A subclass field with an explicit initializer therefore replaces the
        // value set here.
        this.setName(name);
        this.setSortOrder(0);
    }

    protected Zone(
            DradalorDomainObject parent,
            String name,
            DradalorConstant.LoadTypes loadType,
            DradalorConstant.UiTypes uiType) {
        super(parent, name);
        this.setOutputType(loadType);
        this.setUIType(uiType);
        this.setSortOrder(0);
        this.setName(name);
    }

    /**
     * Whether a zone is a Zone that the app cannot create or migrate
     */
    public boolean cannotBuildZone() {
        // Uses the same three load types as cannotTweakZone, so the two checks always agree.
        return this.cannotTweakZone();
    }

    /**
     * Whether a zone is a zone that the app cannot adjust settings on
     */
    public boolean cannotTweakZone() {
        // Compares the output type against three load types. Any other type, including null, gives
        // false.
        return this.getOutputType() == DradalorConstant.LoadTypes.CCO_MAINTAINED
                || this.getOutputType() == DradalorConstant.LoadTypes.SIVOIA_QED
                || this.getOutputType() == DradalorConstant.LoadTypes.SpectrumTune;
    }

    @Override
    protected String getSecurityModeQueryCommand() {
        // For integration id 12 the command is "?OUTPUT,12,30".
        return "?OUTPUT,"
                + getIntegrationId()
                + SECURITY_MODE_QUERY;
    }

    public static Zone loadOutput(String UUID) {
        // The first non-null result wins, in this order: shade, shade group, light, fan, misc,
        // motor. Null comes back when no type has the UUID.
        Zone output = ShadeZone.load(UUID);
        if (output == null) {
            output = ShadeGroup.load(UUID);
        }
        if (output == null) {
            output = LightZone.load(UUID);
        }
        if (output == null) {
            output = FanZone.load(UUID);
        }
        if (output == null) {
            output = MiscZone.load(UUID);
        }
        if (output == null) {
            output = MotorZone.load(UUID);
        }
        return output;
    }

    public static Zone loadZoneByIntegrationId(int integrationId) {
        // Uses the same fixed order as loadOutput, but matches on integration id. If two zone
        // types share an id, the earlier type in the order is returned.
        Zone output = ShadeZone.loadByIntegrationId(integrationId);
        if (output == null) {
            output = ShadeGroup.loadByIntegrationId(integrationId);
        }
        if (output == null) {
            output = LightZone.loadByIntegrationId(integrationId);
        }
        if (output == null) {
            output = FanZone.loadByIntegrationId(integrationId);
        }
        if (output == null) {
            output = MiscZone.loadByIntegrationId(integrationId);
        }
        if (output == null) {
            output = MotorZone.loadByIntegrationId(integrationId);
        }
        return output;
    }

    @Override
    public DeviceStatusCommandConstants.DeviceStatus getBatteryStatus() {
        return mStatus;
    }

    @Override
    public void setBatteryStatus(DeviceStatusCommandConstants.DeviceStatus status) {
        mStatus = status;
    }

    @Override
    public String getAreaName() {
        // Relies on getArea finding an Area above this zone.
        return getArea().getName();
    }

    @Override
    public String getDeviceName() {
        return this.getName();
    }

    @Override
    public String typeOfCategoryAsString() {
        return AlertCategoryHelper.getAlertCategoryName(getUIType());
    }

    /**
     * Gets uniqueId for output; either objectId or, if that is empty, integrationId
     *
     * @return the unique id
     */
    @Override
    public String getUniqueId() {
        // Falls back to the integration id when the object id is empty. For example, an empty
        // object id with integration id 7 gives "7".
        if (StringUtils.isEmpty(getObjectId())) {
            return Integer.toString(getIntegrationId().intValue());
        }
        return getObjectId();
    }
}
