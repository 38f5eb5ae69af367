/*
 * Renders the home status bar, where each HomeStatusViewModel's status type chooses both the view
 * built and how it is filled. The view type is the enum's ordinal, and getViewHolder maps it back
 * to build an HVACUIControl for thermostats and a StatusBarDeviceView for every other type. Lights
 * and shades rows copy text, typeface, image, size and layout from the model. The thermostat row
 * shows the default project's first HVAC, or a new HVAC when there is none, and sends a query on
 * each bind. Every bound view is tagged with its status type.
 */
package com.dradalor.lutronconnect.common.adapter.status;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradalor.lutronconnect.common.adapter.viewmodel.HomeStatusViewModel;
import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.widget.HVACUIControl;
import com.dradalor.lutronconnect.widget.status.StatusBarDeviceView;
import com.dradalor.lutronconnect.widget.status.StatusBarThermostatView;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

public class HomeStatusAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, HomeStatusViewModel> {

    public HomeStatusAdapter(List<HomeStatusViewModel> filteredList) {
        super(filteredList);
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view;

        // values()[viewType] reverses the ordinal from getItemViewType; for example, the ordinal
        // of Thermostat maps back to Thermostat.
        HomeStatusTypeEnum statusBarItemType = HomeStatusTypeEnum.values()[viewType];
        if (statusBarItemType == HomeStatusTypeEnum.Thermostat) {
            view = new HVACUIControl(parent.getContext());
        } else {
            view = new StatusBarDeviceView(parent.getContext());
        }

        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, HomeStatusViewModel homeStatusViewModel, int position) {
        View view = holder.itemView;
        HomeStatusTypeEnum statusBarItemType = homeStatusViewModel.getStatusTypeEnum();

        switch (statusBarItemType) {
            case Lights:
            case Shades:
                // The cast holds because getViewHolder builds a StatusBarDeviceView for every type
                // except Thermostat.
                configureLightShadeView((StatusBarDeviceView) view, homeStatusViewModel);
                break;
            case Thermostat:
                HVACUIControl hvacUIControl = (HVACUIControl) view;
                hvacUIControl.setCollapsed(homeStatusViewModel.isCollapsed());
                // A null or empty HVAC list gives a new HVAC; otherwise only the first HVAC of the
                // default project is shown.
                hvacUIControl.setHvac(CommonUtils.isNullOrEmpty(ProjectManager.getInstance().getDefaultProject().getHvacs()) ?
                        new HVAC() : ProjectManager.getInstance().getDefaultProject().getHvacs().get(0));
                // Called on every bind, after the collapsed state and HVAC have been set on the
                // control.
                hvacUIControl.sendQuery();

                // HVACUIControl is passed where a StatusBarThermostatView is expected, so it must
                // be that type for this to compile.
                configureThermostatView(hvacUIControl, homeStatusViewModel);
                break;
            default:
                break;
        }

        // The tag carries the status type on the view, whichever branch ran above.
        view.setTag(statusBarItemType);
    }

    private void configureLightShadeView(final StatusBarDeviceView statusBarDeviceView,
                                         final HomeStatusViewModel homeStatusViewModel) {
        statusBarDeviceView.setTypeface(homeStatusViewModel.getTypeface());
        statusBarDeviceView.setText(homeStatusViewModel.getTitle());
        statusBarDeviceView.setImageVisibility(homeStatusViewModel.getImageVisibility());
        statusBarDeviceView.setImage(homeStatusViewModel.getImage());
        statusBarDeviceView.setTextSize(homeStatusViewModel.getTextSize());
        statusBarDeviceView.setLayoutParams(homeStatusViewModel.getLayoutParams());
    }

    private void configureThermostatView(final StatusBarThermostatView statusBarThermostatView,
                                         final HomeStatusViewModel homeStatusViewModel) {
        statusBarThermostatView.setSubtextTextSize(homeStatusViewModel.getSubTextSize());
        // Layout params are replaced only when the model supplies them; the lights and shades path
        // sets them every time.
        if (homeStatusViewModel.getLayoutParams() != null) {
            statusBarThermostatView.setLayoutParams(homeStatusViewModel.getLayoutParams());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getStatusTypeEnum().ordinal();
    }
}
