/*
 * A panel that shows one thermostat control for the first HVAC of the default project. When given
 * more than one helper, it adds raise-all and lower-all buttons that call raiseBoth or lowerBoth
 * on each helper in list order. The helper list is stored as given, so a click acts on whatever
 * the list holds at that moment. When the default project has no HVACs, the layout is never
 * inflated, so the view stays empty and mHvac stays null.
 */
package com.dradalor.lutronconnect.widget.hvac;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.widget.HVACUIControl;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that allows user to raise and lower the temperatures of all the given Hvacs at once,
 * and displays the first Hvac of the default project to do quick adjustments.
 *
 * Instantiate and add this to a UI container to use.
 */
public class HvacMasterControlView extends RelativeLayout {

    private final List<HVACHelper> mHvacHelpers;
    private HVAC mHvac;

    /**
     * With no helpers given there are no units to raise or lower together, so the raise and lower
     * buttons are hidden.
     */
    HvacMasterControlView(Context context) {
        this(context, new ArrayList<HVACHelper>() /* helpers */);
    }

    /**
     * Constructors
     */
    public HvacMasterControlView(Context context, List<HVACHelper> helpers) {
        this(context, helpers, null /* set */);
    }

    public HvacMasterControlView(Context context, List<HVACHelper> helpers, AttributeSet set) {
        super(context, set);

        // HVACs come from the default project, not from the helpers, so the displayed unit and the
        // units changed by the buttons are chosen separately.
        final List<HVAC> hvacs = ProjectManager.getInstance().getDefaultProject().getHvacs();
        mHvacHelpers = helpers;

        if (!CommonUtils.isNullOrEmpty(hvacs)) {
            mHvac = hvacs.get(0);
            // The layout is inflated and initUI runs only in this branch; the else branch leaves
            // the view without children.
            inflate(context, R.layout.hvac_master_control_view, this);

            initUI();
        } else {
            AppLog.e("Unable to show Hvac Master control due to null thermostats!");
        }
    }


    private void initUI() {
        final Button raiseBtn = (Button)findViewById(R.id.btn_raise_all);
        final Button lowerBtn = (Button)findViewById(R.id.btn_lower_all);
        // The layout must contain an HVACUIControl with this id, or this cast fails.
        final HVACUIControl ui = (HVACUIControl)findViewById(R.id.hvac_ui_control);

        // Force not collapsed
        ui.setCollapsed(false);

        // The context must be an Activity. The theme's primary text color is used for both the
        // temperature and the subtext.
        final int primaryTextColor = ViewUtils.getColorFromAttributes((Activity)getContext(),
                android.R.attr.textColorPrimary);

        ui.setTemperatureTextColor(primaryTextColor);
        ui.setSubtextColor(primaryTextColor);

        // The HVAC is set before sendQuery so the query is made for this unit.
        ui.setHvac(mHvac);

        // Start HVAC UI control
        ui.sendQuery();

        // Hide buttons unless there is more than one helper
        if (mHvacHelpers.size() > 1) {
            configureRaiseButton(getContext(), raiseBtn);
            configureLowerButton(getContext(), lowerBtn);

            raiseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One tap calls raiseBoth once on every helper in order; for example, three
                    // helpers mean three raiseBoth calls.
                    for(HVACHelper helper : mHvacHelpers) {
                        helper.raiseBoth(getContext());
                    }
                }
            });

            lowerBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for(HVACHelper helper : mHvacHelpers) {
                        helper.lowerBoth(getContext());
                    }
                }
            });
        } else {
            raiseBtn.setVisibility(View.GONE);
            lowerBtn.setVisibility(View.GONE);
        }
    }

    // Configure text colors and background of the raise / lower buttons
    private static void configureButton(Context context, Button button) {
        final Activity activity = (Activity)context;
        final int accent = ViewUtils.getColorFromAttributes(activity, R.attr.colorAccent);
        int color = GeneralHelper.getColorForContext(R.color.inactive_button, context);

        // ColorStateList picks the first state set that matches: pressed gives the inactive_button
        // color, and the empty set matches everything else and gives the accent. The empty set
        // must stay last, or it would match every state.
        final int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int [] { } // Default
        };

        final int[] colors = new int[] {
                color,
                accent
        };

        button.setTextColor(new ColorStateList(states, colors));

        // Background
        final Drawable active = ContextCompat.getDrawable(context, R.drawable.keypad_button_shape_inactive);
        // Both drawables load the same shape resource. The inactive one is multiplied with the
        // inactiveIconColor attribute and the active one gets the accent color.
        final Drawable inactive = ContextCompat.getDrawable(context, R.drawable.keypad_button_shape_inactive);

        ViewUtils.multiplyWithColorAttribute(activity, inactive, R.attr.inactiveIconColor);
        GUIHelper.colorDrawableWithAccentColor(context, active);

        button.setBackground(ViewUtils.getSelector(active, inactive));
    }

    // "Raise all" button
    private static void configureRaiseButton(Context context, Button button) {
        configureButton(context, button);
        // The label is built by passing the raise text as the argument of the plus format string;
        // the lower button does the same with the minus format.
        button.setText(context.getString(R.string.text_with_plus, context.getString(R.string.raise_all_text)));
    }

    // "Lower all" button
    private static void configureLowerButton(Context context, Button button) {
        configureButton(context, button);
        button.setText(context.getString(R.string.text_with_minus, context.getString(R.string.lower_all_text)));
    }
}
