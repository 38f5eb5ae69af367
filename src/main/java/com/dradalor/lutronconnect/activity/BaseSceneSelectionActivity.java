package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.widget.buttonlistview.ButtonAdapter;
import com.dradalor.lutronconnect.widget.buttonlistview.ButtonListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens where the user picks scenes (keypad buttons) of the home: the buttons are
 * listed by device group, then device; the subclass gives the adapter that draws and picks them.
 */
public abstract class BaseSceneSelectionActivity extends BaseConnectedActivity {

    private static final String LOGGER_TAG = BaseSceneSelectionActivity.class.getSimpleName();

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // populateListView relies on this layout holding button_selection_list.
        setContentView(R.layout.layout_button_selection_list);
    }

    /**
     * @return the adapter of the button rows
     */
    public abstract ButtonAdapter setButtonAdapter();

    /**
     * Fills the list with the device groups of the whole home.
     */
    protected void populateListView() {
        final ListView listView = findViewById(R.id.button_selection_list);
        List<DeviceGroup> deviceGroups;
        // Without a loaded project the list is shown empty rather than failing.
        try {
            deviceGroups = ProjectManager.getInstance().getDefaultProject().getRootArea().getAllDeviceGroups();
        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG, "No project loaded, no scenes to list", e);
            deviceGroups = new ArrayList<>();
        }
        // The subclass's setButtonAdapter is called on every populate. The ButtonListView sets
        // itself up on the list view and is not kept here.
        new ButtonListView(listView, this, deviceGroups, setButtonAdapter());
    }
}
