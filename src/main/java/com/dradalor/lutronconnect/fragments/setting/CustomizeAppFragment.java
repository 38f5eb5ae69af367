/*
 * Lists checkable app display options for the current default system and writes each toggle
 * straight onto that system object. A flag records that something changed, and onPause then pushes
 * the system's settings through SystemManager and resets the project so the new sorting and
 * flat-list choices take effect when it is parsed again. The Themes row and, on tablets, a pending
 * theme-change flag from the host activity both route to the host's onThemesClicked. The host is
 * expected to implement ICustomizeAppFragmentListener, which also provides the title.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.adapter.CustomizeAppRecyclerAdapter;
import com.dradalor.lutronconnect.common.adapter.viewmodel.CheckableViewModel;
import com.dradalor.lutronconnect.common.enums.CustomizeAppTypeEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.ICheckedItemChangeListener;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.uicomponents.adaptors.decorations.CustomDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CustomizeAppFragment extends BaseDradalorFragment implements ICheckedItemChangeListener<CustomizeAppTypeEnum> {

    private static final String TAG = "CustomizeAppFragment";

    private ICustomizeAppFragmentListener mCustomizeAppListener;
    private View mContentView;

    /**
     * Becomes true after any toggle and is never cleared here, so every later pause of this
     * instance repeats the settings update and project reset.
     */
    private boolean mSettingChangeMade;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // On a failed cast the listener stays null after the error is logged, and setupHeader
            // and the Themes click both use it.
            mCustomizeAppListener = (ICustomizeAppFragmentListener) context;
        } catch (ClassCastException cce) {
            AppLog.e(cce);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updating settings and resetting the project happen only when something was toggled,
        // avoiding a needless reparse when the screen is just viewed.
        if(mSettingChangeMade) {
            try {
                SystemManager.getInstance().updateSystemSettings(SystemManager.getInstance().getDefaultSystem());
                ProjectManager.getInstance().resetProject();
                AppLog.i("Setting changed: Sort Alphabetically or Sort Event by Time, Reset Project to forcefully parse the project with new configuration again");
            } catch (SystemNotLoadedException snle) {
                AppLog.e("Error loading system while customizing app: " + snle);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_customize_app_activity, container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs before setupHeader, so on a tablet the host's onThemesClicked may be called
        // before the title is set.
        initUI();
        setupHeader();
    }

    @Override
    public void setupHeader() {
        mCustomizeAppListener.setTitle(getString(R.string.settings_customize_app));
    }

    private void initUI() {
        final RecyclerView rv = (RecyclerView) mContentView.findViewById(R.id.rv_customize_app);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.view_divider);
        CustomDividerItemDecoration cidd = new CustomDividerItemDecoration(getActivity(), llm.getOrientation());
        cidd.setDrawable(divider);
        rv.addItemDecoration(cidd);

        // Options are read from the system once when the view is built; toggles then update the
        // system directly instead of rebuilding this list.
        CustomizeAppRecyclerAdapter adapter = new CustomizeAppRecyclerAdapter(createCustomizeAppOptionsData());
        adapter.setOnItemCheckedChangeListener(this);
        rv.setAdapter(adapter);

        mContentView.findViewById(R.id.themes_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomizeAppListener.onThemesClicked();
            }
        });

        //On tablets, we'll auto-launch into Themes Customize Page if the user changed their tablet Theme
        if (ConnectApplication.isTablet()) {
            // The flags are cleared right after launching Themes, so the auto-launch happens once
            // and not again when this view is next created.
            if (((BaseActivity) getActivity()).didTabletThemeChange()) {
                mCustomizeAppListener.onThemesClicked();
                ((BaseActivity) getActivity()).clearTabletThemeChangeFlags();
            }
        }
    }

    /**
     * Builds three options, or two for RADIORA2 systems, each checked according to the system's
     * current value. If the default system cannot be loaded the exception comes from the first
     * call, so an empty list is returned and the screen shows no options.
     */
    private List<CheckableViewModel<CustomizeAppTypeEnum>> createCustomizeAppOptionsData() {
        List<CheckableViewModel<CustomizeAppTypeEnum>> data = new ArrayList<CheckableViewModel<CustomizeAppTypeEnum>>();

        try {
            final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();

            //Flat list is not offered for RR2 systems
            if (system.getSystemType() != SystemType.RADIORA2) {
                final CheckableViewModel<CustomizeAppTypeEnum> flatList =
                        new CheckableViewModel<CustomizeAppTypeEnum>(CustomizeAppTypeEnum.FLAT_LIST, system.isDeviceListFlat());
                data.add(flatList);
            }

            final CheckableViewModel<CustomizeAppTypeEnum> sortDevicesAlphabetically =
                    new CheckableViewModel<CustomizeAppTypeEnum>(CustomizeAppTypeEnum.SORT_DEVICES_ALPHABETICALLY, system.isSortDevicesAlphabetically());
            data.add(sortDevicesAlphabetically);

            final CheckableViewModel<CustomizeAppTypeEnum> sortEventsByTime =
                    new CheckableViewModel<CustomizeAppTypeEnum>(CustomizeAppTypeEnum.SORT_EVENTS_BY_TIME, system.isSortEventsByTime());
            data.add(sortEventsByTime);
        }
        catch (SystemNotLoadedException snle) {
            AppLog.e("Error loading system while customizing app: " + snle);
        }

        return data;
    }



    @Override
    public void onItemCheckedChanged(CustomizeAppTypeEnum value, boolean isChecked) {
        // The system is fetched again on each toggle rather than cached, so the change always
        // lands on whatever is the current default system.
        try {
            final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            switch (value) {
                case FLAT_LIST:
                    system.setDeviceListFlat(isChecked);
                    break;
                case SORT_DEVICES_ALPHABETICALLY:
                    system.setSortDevicesAlphabetically(isChecked);
                    break;
                case SORT_EVENTS_BY_TIME:
                    system.setSortEventsByTime(isChecked);
                    break;
                default:
                    AppLog.i(TAG, "Unsupported item check changed " + value);
                    break;
            }
            // Set after the switch, so even the logged unsupported value marks a change; a failed
            // system load skips it and no update happens on pause.
            mSettingChangeMade = true;
        }
        catch (SystemNotLoadedException snle) {
            AppLog.e("Error loading system while customizing app: " + snle);
        }
    }

    /**
     * Adds the Themes navigation callback to the title and back callbacks the other settings
     * screens use.
     */
    public interface ICustomizeAppFragmentListener extends IFragmentTitleListener {
        void onThemesClicked();
    }
}
