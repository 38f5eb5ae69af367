/*
 * Builds keypad pages for a pager, where each page shows either a whole device or a single keypad
 * column of one, and tracks what each built page registered so it can be torn down. setDevices
 * must run first, because it fills the page-to-device map that getViewForPage, getDeviceForPage
 * and cleanup() all read. Each built page records its column views as LED receivers and adds one
 * security listener to its device, both keyed by page position. The cleanup overloads undo this
 * for one page's receivers, for one page's listener, or for every page at once.
 * handleChevronVisibility walks the same stored columns.
 */
package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.listener.SimpleSecurityUpdateListener;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceFamily;
import com.dradalor.lutronconnect.model.DevicesList;
import com.dradalor.lutronconnect.model.DradalorSecurityObject;
import com.dradalor.lutronconnect.widget.KeypadColumn;

import java.util.ArrayList;

public class DevicePageHelper extends ViewPagerHelper {

    /**
     * Per page position, the column views built for that page; cleanup(int) and cleanup()
     * unregister them from TelnetManager, and handleChevronVisibility walks them.
     */
    private final DradalorSparseArray<ArrayList<LEDUpdateReceiver>> mReceivers;
    /**
     * Per page position, the listener added to that page's device, kept so the same instance can
     * be removed again later.
     */
    private final DradalorSparseArray<DradalorSecurityObject.SecurityUpdateListener> mSecurityListeners;
    /**
     * Per page position, the integration id of the device shown on it.
     */
    private final DradalorSparseArray<Integer> mDevice;
    private DevicesList mDevicesToBeShown = null;
    /**
     * Index is the page position and the value is an index into mDevicesToBeShown; setDevices adds
     * one entry per keypad column, so each device fills a run of consecutive pages.
     */
    private ArrayList<Integer> mPageToDevice;
    /**
     * Handed to every KeypadColumn; it stays null when the single-argument constructor is used.
     */
    private BuilderConstant.BuilderUiHost mBuilderUIHost;

    public DevicePageHelper(Context context) {
        setContext(context);
        mReceivers = new DradalorSparseArray<ArrayList<LEDUpdateReceiver>>();
        mSecurityListeners = new DradalorSparseArray<DradalorSecurityObject.SecurityUpdateListener>();
        mDevice = new DradalorSparseArray<Integer>();
    }

    public DevicePageHelper(Context context, BuilderConstant.BuilderUiHost builderUIHost) {
        this(context);
        this.mBuilderUIHost = builderUIHost;
    }

    @Override
    public View getViewForPage(int position) {
        // Collects every column built for this page so they can be unregistered when the page is
        // cleaned up.
        ArrayList<LEDUpdateReceiver> receivers = new ArrayList<LEDUpdateReceiver>();

        Device d = getDeviceForPage(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.layout_page_layout, null);
        TextView deviceNameText = pageView.findViewById(R.id.device_name_text);
        deviceNameText.setVisibility(View.GONE);

        LinearLayout columnsContainer = pageView.findViewById(R.id.pagesView);
        columnsContainer.setWeightSum(1);
        // One weighted params instance is shared by every column added to this page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Families in this group show all of their columns side by side on one page.
        if (d.getDeviceFamily() == DeviceFamily.WALLSEETOUCH || d.getDeviceFamily() == DeviceFamily.PICOCONTROL || d.getDeviceFamily() == DeviceFamily.LEGACY_ARCHITRAVE || d.getDeviceFamily() == DeviceFamily.HOMEOWNER || d.getDeviceFamily() == DeviceFamily.GRAFIK_T) {

            addColumns(columnsContainer, d, receivers, params, getContext());

        } else if (d.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH || d.getDeviceFamily() == DeviceFamily.QSG || d.getDeviceFamily() == DeviceFamily.INTERNATIONALSEETOUCH || d.getDeviceFamily() == DeviceFamily.PALLADIOM || d.getDeviceFamily() == DeviceFamily.LEGACY_INTERNATIONALSEETOUCH || d.getDeviceFamily() == DeviceFamily.LEGACY_WALLSEETOUCH || d.getDeviceFamily() == DeviceFamily.LEGACY_ARCHITECTURAL_SLIM_BUTTON || d.getDeviceFamily() == DeviceFamily.LEGACY_BANG_AND_OLUFSEN) {
            // looping through pages covered by this model to get the column number
            int column = -1;
            // Finds this device's first page; the offset of position from it is the column to
            // show. Example: mapping [0,0,1,1,1], device 1 and position 3 stop at i = 2, giving
            // column 1. If the device is never matched, column stays -1 and every column is drawn.
            for (int i = 0; i < mPageToDevice.size(); i++) {
                if (mPageToDevice.get(i) == mDevicesToBeShown.indexOf(d)) {
                    column = position - i;
                    break;
                }
            }
            addColumns(columnsContainer, d, receivers, params, column, getContext());
        }

        // Stored even when empty, as for a family in neither branch, so cleanup(int) still finds
        // the key.
        mReceivers.put(position, receivers);
        mDevice.put(position, d.getIntegrationId());
        SimpleSecurityUpdateListener securityListener = new SimpleSecurityUpdateListener(pageView,
                pageView.findViewById(R.id.locked_text));
        mSecurityListeners.put(position, securityListener);
        d.addSecurityUpdateListener(securityListener);
        // The tag is how cleanup(int, View) recovers the device to detach the listener from.
        pageView.setTag(d);
        return pageView;
    }

    /**
     * Column -1 builds every column of the device; any other value builds just that one, still
     * told the device's total column count.
     */
    private void addColumns(LinearLayout columnsContainer, Device d, ArrayList<LEDUpdateReceiver> receivers, LinearLayout.LayoutParams params, int column, Context context) {
        int numberOfColumns = KeypadControlHelper.getNumberOfColumns(d);

        if (column == -1) {
            for (int k = 0; k < numberOfColumns; k++) {
                KeypadColumn col = new KeypadColumn(context, mBuilderUIHost, k, numberOfColumns, d);
                col.setLayoutParams(params);
                columnsContainer.addView(col);
                // Each column is also an LEDUpdateReceiver, so it is recorded for later
                // unregistering.
                receivers.add(col);
            }
        } else {
            KeypadColumn col = new KeypadColumn(context, mBuilderUIHost, column, numberOfColumns, d);
            col.setLayoutParams(params);
            columnsContainer.addView(col);
            receivers.add(col);
        }
    }

    /**
     * Depends on setDevices having run; a position outside the mapping makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    private Device getDeviceForPage(int position) {
        return mDevicesToBeShown.get(mPageToDevice.get(position));
    }

    /**
     * Shorthand that passes -1, so every column of the device is built.
     */
    private void addColumns(LinearLayout columnsContainer, Device d, ArrayList<LEDUpdateReceiver> receivers, LinearLayout.LayoutParams params, Context context) {
        addColumns(columnsContainer, d, receivers, params, -1, context);
    }

    @Override
    public void cleanup(int position, View view) {
        // Runs the base cleanup first; a null view or one without a Device tag leaves the listener
        // and its map entry in place.
        super.cleanup(position, view);
        if(view!=null) {
            Device d = (Device) view.getTag();
            if (d != null) {
                d.removeSecurityUpdateListener(mSecurityListeners.get(position));
                mSecurityListeners.remove(position);
            }
        }
    }

    @Override
    public void cleanup(int position) {
        // Returns for positions never built or already cleaned, so a second call for the same
        // position does nothing.
        if (mReceivers.size() == 0 || !mReceivers.containsKey(position))
            return;
        ArrayList<LEDUpdateReceiver> receivers = mReceivers.get(position);
        for (int i = 0; i < receivers.size(); i++) {
            TelnetManager.getInstance().removeLEDUpdateReceiver(receivers.get(i));
        }
        mReceivers.remove(position);
    }

    public void setDevices(DevicesList mDevicesToBeShown) {
        this.mDevicesToBeShown = mDevicesToBeShown;
        this.mPageToDevice = new ArrayList<Integer>();
        // creating device to page mapping, one page per keypad column
        for (int deviceIndexValue = 0; deviceIndexValue < this.mDevicesToBeShown.size(); deviceIndexValue++) {
            // Example: two devices with 2 and 3 columns give [0,0,1,1,1], five pages in all.
            int numberOfPages = KeypadControlHelper.getNumberOfColumns(this.mDevicesToBeShown.get(deviceIndexValue));
            for (int j = 0; j < numberOfPages; j++) {
                mPageToDevice.add(deviceIndexValue);
            }
        }
    }

    @Override
    public void cleanup() {
        // Unregisters every page's columns from TelnetManager before the map is cleared.
        for (ArrayList<LEDUpdateReceiver> receivers : mReceivers.values()) {
            for (LEDUpdateReceiver receiver : receivers) {
                TelnetManager.getInstance().removeLEDUpdateReceiver(receiver);
            }
        }
        mReceivers.clear();
        // unregister all security update listeners
        for (int i = 0; i < mSecurityListeners.size(); i++) {
            // The device is found through the current page mapping, not a view tag, so it resolves
            // against whatever list setDevices last stored.
            int position = mSecurityListeners.keyAt(i);
            Device d = getDeviceForPage(position);
            if (d != null) {
                d.removeSecurityUpdateListener(mSecurityListeners.get(position));
            }
        }
        mSecurityListeners.clear();
    }

    public void toggleChevronVisibility() {
        // Flips the shared level-editing state first, so the refresh that follows runs after the
        // change.
        GUIManager.getInstance().toggleLevelEditingState();
        handleChevronVisibility();
    }

    public void handleChevronVisibility() {
        for (ArrayList<LEDUpdateReceiver> receivers : mReceivers.values()) {
            // The cast holds because addColumns only ever stores KeypadColumn instances in
            // mReceivers.
            for (LEDUpdateReceiver receiver : receivers) {
                ((KeypadColumn) receiver).handleChevronVisibility();
            }
        }
    }

}
