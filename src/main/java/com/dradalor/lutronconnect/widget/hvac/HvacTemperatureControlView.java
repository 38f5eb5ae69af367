/*
 * Shows one thermostat as a card with its name, the current temperature, the heat and/or cool
 * setpoints with raise and lower buttons, or an error panel when the device reports a fault. On
 * construction, an HVACHelper is bound to this view and given the button and icon views, and the
 * view registers for telnet HVAC updates and EventBus thermostat notifications. Telnet updates and
 * cloud refresh events both pass through hvacUpdateReceived, which feeds the helper's state and
 * then asks for a redraw through a Handler message. refreshUI then reads the helper's state to
 * choose the error or normal layout and which setpoint rows to show. Listeners are removed again
 * when the view is detached.
 */
package com.dradalor.lutronconnect.widget.hvac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.AddCloudThermostatActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.common.TemperatureUI;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.listener.HVACUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.widget.HVACUIControl;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HvacTemperatureControlView extends LinearLayout implements HVACUpdateReceiver, TemperatureUI {

    private final HVACHelper mHvacHelper;
    private final HVAC mHvac;

    private TextView mTvCurrentTemperature;
    private TextView mTvHVACName;
    private TextView mTvHeatSetpointLabel;
    private TextView mTvHeatSetpoint;
    private TextView mTvCoolSetpointLabel;
    private TextView mTvCoolSetpoint;
    private TextView mTvHvacDisplayText;
    private Button mBtnModeFanSchedule;

    private TextView mTvErrorTitle;
    private TextView mTvErrorDesc;
    private Button mBtnErrorHelp;

    private View mLayoutNormalView;
    private View mLayoutErrorView;
    private View mLayoutHeatSetpoint;
    private View mLayoutCoolSetpoint;
    private Guideline mGuidelineCoolSetPoint;

    /**
     * Every redraw request goes through this handler, so refreshUI runs when the message is
     * handled rather than inside the caller of updateScreen.
     */
    private final Handler mUpdateHandler = new UpdateHandler(this);
    /**
     * Static so it holds the view only through DradalorHandler's target. If the target is gone,
     * handleMsg does nothing.
     */
    private static class UpdateHandler extends DradalorHandler<HvacTemperatureControlView> {
        UpdateHandler(HvacTemperatureControlView target) {
            super(target);
        }

        @Override
        public void handleMsg(Message m) {
            // The target can be null if the view is no longer held, in which case the message is
            // dropped.
            HvacTemperatureControlView hvac = getTarget();
            if (hvac != null) {
                hvac.refreshUI();
            }
        }
    }

    public HvacTemperatureControlView(Context context) {
        this(context, null, null);
    }

    public HvacTemperatureControlView(Context context, HVAC hvac, HVACHelper hvacHelper) {
        this(context, hvac, hvacHelper, null);
    }

    /**
     * Order matters here: the helper is bound and initialised before initUI, because initUI stores
     * this view's buttons on the helper and then asks it to attach the setpoint listeners. mHvac
     * is assigned before inflating because initUI reads its name.
     */
    public HvacTemperatureControlView(Context context, HVAC hvac, HVACHelper hvacHelper, AttributeSet attrs) {
        super(context, attrs);

        mHvac = hvac;

        // Inflate the layout
        inflate(context, R.layout.hvac_temperature_control_view, this);

        // Set up the helper
        mHvacHelper = hvacHelper;
        hvacHelper.setTemperatureUI(this);
        hvacHelper.init(hvac);
        hvacHelper.getDefaultModeSettings();

        // Initialize UI components
        initUI();

        // Registrations made here are undone in cleanup, which runs from onDetachedFromWindow.
        TelnetManager.getInstance().addHVACUpdateReceiver(this);
        GeneralHelper.registerEventBus(this);

        // In demo mode nothing is queried; a redraw is posted using whatever state the helper
        // already holds.
        if (ApplicationModeHelper.isDemoMode()) {
            updateScreen();
        } else {
            queryForHVACStatus();
        }
    }

    /**
     * Looks up every child view of the inflated layout and styles it. The current temperature
     * starts as the unknown-level text until the first refresh replaces it.
     */
    private void initUI() {
        mLayoutNormalView = findViewById(R.id.layout_normal);
        mLayoutErrorView = findViewById(R.id.layout_error);

        mTvCurrentTemperature = findViewById(R.id.tv_current_temperature);
        mTvCurrentTemperature.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mTvHVACName = findViewById(R.id.tv_hvac_name);

        mBtnModeFanSchedule = findViewById(R.id.btn_hvac_mode_fan_schedule);

        // Heat setpoint components
        mLayoutHeatSetpoint = findViewById(R.id.layout_set_temp_heat);
        mTvHeatSetpointLabel = findViewById(R.id.tv_set_temp_heat_label);
        mTvHeatSetpoint = findViewById(R.id.tv_set_temp_heat_value);
        mTvHeatSetpoint.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.LightSmallCaps));
        Button btnRaiseHeat = findViewById(R.id.btn_raise_temp_heat);
        configureRaiseButton(getContext(), btnRaiseHeat);
        Button btnLowerHeat = findViewById(R.id.btn_lower_temp_heat);
        configureLowerButton(getContext(), btnLowerHeat);

        // Cool setpoint components
        mLayoutCoolSetpoint = findViewById(R.id.layout_set_temp_cool);
        mTvCoolSetpointLabel = findViewById(R.id.tv_set_temp_cool_label);
        mTvCoolSetpoint = findViewById(R.id.tv_set_temp_cool_value);
        mTvCoolSetpoint.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.LightSmallCaps));
        Button btnRaiseCool = findViewById(R.id.btn_raise_temp_cool);
        configureRaiseButton(getContext(), btnRaiseCool);
        Button btnLowerCool = findViewById(R.id.btn_lower_temp_cool);
        configureLowerButton(getContext(), btnLowerCool);

        mTvHvacDisplayText = findViewById(R.id.tv_hvac_display_text);
        mTvHvacDisplayText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));

        mTvHVACName.setText(mHvac.getName());
        mTvCurrentTemperature.setText(R.string.unknown_level);
        mBtnModeFanSchedule.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.RegularSmallCaps));

        //Error components
        mTvErrorTitle = findViewById(R.id.tv_error_title);
        mTvErrorDesc = findViewById(R.id.tv_error_description);
        mBtnErrorHelp = findViewById(R.id.btn_error_help_link);

        // The buttons are handed to the helper and tagged as heat or cool before
        // setRaiseLowerSetpointListeners runs, so the helper's fields are filled when it attaches
        // listeners.
        mHvacHelper.lowerButtonCool = btnLowerCool;
        mHvacHelper.lowerButtonCool.setTag("COOL_BUTTON_TAG");
        mHvacHelper.raiseButtonCool = btnRaiseCool;
        mHvacHelper.raiseButtonCool.setTag("COOL_BUTTON_TAG");

        mHvacHelper.lowerButton = btnLowerHeat;
        mHvacHelper.lowerButton.setTag("HEAT_BUTTON_TAG");
        mHvacHelper.raiseButton = btnRaiseHeat;
        mHvacHelper.raiseButton.setTag("HEAT_BUTTON_TAG");

        mHvacHelper.modeIcon = (ImageView) findViewById(R.id.call_status);
        mHvacHelper.setRaiseLowerSetpointListeners();
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The chevron drawable
     * is placed on the right of the mode/fan/schedule button.
     */
    public void setExpandCollapseButton(boolean isList) {
        if (mBtnModeFanSchedule != null) {
            Drawable chevrons = GUIHelper.getExpandCollapseChevrons((Activity) getContext(), isList);
            mBtnModeFanSchedule.setCompoundDrawablesWithIntrinsicBounds(null, null, chevrons, null);
        }
    }

    /**
     * Styles a setpoint button for the current theme; the context must be an Activity because of
     * the cast. Text is the inactive colour while pressed and the accent colour otherwise. Two
     * drawables are loaded from the same shape resource: one is tinted with the accent colour and
     * the other is multiplied with the inactiveIconColor attribute, and both go into one selector
     * set as the background.
     */
    private static void configureButton(Context context, Button button) {
        // Background
        Activity activity = (Activity) context;
        int accentColor = ViewUtils.getColorFromAttributes(activity, R.attr.colorAccent);
        int inactiveColor = GeneralHelper.getColorForContext(R.color.inactive_button, context);

        // The pressed state comes first because a ColorStateList uses the first matching state
        // set, and the empty set matches every state.
        int textSelector[][] = new int[][] { new int[] { android.R.attr.state_pressed}, new int[] { }};
        int textColor[] = new int[] {inactiveColor, accentColor};
        ColorStateList textColorStateList = new ColorStateList(textSelector, textColor);
        button.setTextColor(textColorStateList);

        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.hvac_setpoint_shape_inactive);
        Drawable imageSrcDrawable = ContextCompat.getDrawable(context, R.drawable.hvac_setpoint_shape_inactive);

        GUIHelper.colorDrawableWithAccentColor(context, backgroundDrawable);

        ViewUtils.multiplyWithColorAttribute(activity, imageSrcDrawable, R.attr.inactiveIconColor);

        Drawable selector = ViewUtils.getSelector(backgroundDrawable, imageSrcDrawable);

        button.setBackground(selector);
    }

    /**
     * Raise and lower buttons share the same styling and differ only in their "+" or "-" label.
     */
    private static void configureRaiseButton(Context context, Button button) {
        configureButton(context, button);
        button.setText("+");
    }

    private static void configureLowerButton(Context context, Button button) {
        configureButton(context, button);
        button.setText("-");
    }

    public void setModeFanScheduleButtonListener(View.OnClickListener onClickListener) {
        mBtnModeFanSchedule.setOnClickListener(onClickListener);
    }

    /*
     * HVACUpdateReceiver implementation
     */

    @Override
    public void updateScreen() {
        // Only posts a message; the redraw itself happens in UpdateHandler.handleMsg via
        // refreshUI.
        mUpdateHandler.sendEmptyMessage(0);
    }

    @Override
    public Object getContainer() {
        return this.getContext();
    }

    /**
     * Entry point for new thermostat state from telnet, and from the EventBus subscriber for cloud
     * devices. The helper backs up its current state before temperatureUpdate overwrites it with
     * hvacState, then updates its own UI pieces before the view's redraw is posted.
     */
    @Override
    public void hvacUpdateReceived(HVACState hvacState) {
        mHvacHelper.backUpState();
        mHvacHelper.temperatureUpdate(hvacState);
        mHvacHelper.updateUIForState(hvacState);
        updateScreen();
    }

    @Override
    public int integrationID() {
        return mHvac.getIntegrationID();
    }

    @Override
    public HVAC getHvac() {
        return mHvac;
    }

    /**
     * Skipped in demo mode; in live mode the helper asks for the full status and the replies
     * arrive through hvacUpdateReceived.
     */
    private void queryForHVACStatus() {
        mHvacHelper.queryEverything(getContext());
    }

    /*
     * EventBus Subscribers
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum notification) {
        // Only THERMOSTAT_DATA_REFRESHED is handled, and only for cloud HVACs; the HVAC's current
        // state is sent through the same path as a telnet update. Other notifications are ignored.
        switch (notification) {
            case THERMOSTAT_DATA_REFRESHED:
                if (mHvac != null && mHvac.isCloudHVAC()) {
                    hvacUpdateReceived(mHvac.getCurrentState());
                }
                break;
        }
    }

    /*
     * Getting rid of listeners and stuff
     */

    public void cleanup() {
        // Removes both registrations made in the constructor so the manager and the EventBus stop
        // calling this view.
        TelnetManager.getInstance().removeHVACUpdateReceiver(this);
        GeneralHelper.unregisterEventBus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Besides removing the listeners, the helper's dialog is dismissed through a static call,
        // so any open dialog is closed when the card leaves the window.
        cleanup();
        HVACHelper.getRidOfDialog();
    }

    /**
     * Start UI updates
     */

    private void refreshUI() {
        // The error check comes first: while the helper reports an error, the normal layout stays
        // hidden and no temperature or mode data is written.
        if (mHvac != null) {
            if (mHvacHelper.isInErrorState(getContext())) {
                showErrorState();
            } else {
                hideErrorState();
                mTvHVACName.setText(mHvac.getName());
                setTemperatureOnView();
                // The raise/lower button state is refreshed before updateForMode chooses which
                // setpoint rows are visible.
                mHvacHelper.updateRaiseLowerButtonState(false);
                updateForMode();
            }
        }
    }

    private void setTemperatureOnView() {
        String currTemp;
        // A current temperature of exactly 255.0 is shown as the unknown-level text.
        // BigDecimal.valueOf goes through Double.toString, so a reading of 255.0 gives "255.0" on
        // both sides and equals matches, while 255.5 does not.
        if (mHvacHelper == null || mHvac == null
                || BigDecimal.valueOf(mHvacHelper.getState().getCurrentTemperature()).equals(BigDecimal.valueOf(255.0))) {
            currTemp = getContext().getString(R.string.unknown_level);
        } else {
            // The value is formatted first by the HVAC and then by HVACUIControl for display.
            currTemp = HVACUIControl.getFormattedTemperature(getContext(), mHvac, mHvac.getFormattedTemperature(mHvacHelper.getState().getCurrentTemperature()));
        }
        mTvCurrentTemperature.setText(currTemp);
    }

    /**
     * Shows the error panel titled with the HVAC name and hides the normal layout and mode button;
     * the text and the help button's action depend on the error kind reported by the helper.
     */
    private void showErrorState() {
        mLayoutErrorView.setVisibility(VISIBLE);
        mLayoutNormalView.setVisibility(GONE);
        mBtnModeFanSchedule.setVisibility(GONE);
        mTvErrorTitle.setText(mHvac.getName());
        NetThermostatService thermostatService;

        switch (mHvacHelper.getErrorState(getContext())) {
            // Three session errors share one message and a button that opens
            // AddCloudThermostatActivity so the user can log in again.
            case DISCONNECTED:
            case INVALID_LOGIN:
            case LOGGED_OUT:
                mTvErrorDesc.setText(getContext().getString(R.string.error_thermostat_logged_out));
                mBtnErrorHelp.setText(getContext().getString(R.string.error_thermostat_login_again));
                mBtnErrorHelp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(new Intent(v.getContext(), AddCloudThermostatActivity.class));
                    }
                });
                break;
            // After the exception is logged there is no break, so NO_DEVICE falls through and is
            // displayed like DEVICE_OFFLINE.
            case NO_DEVICE:
                // There should *never* be no device if we're in error state for a cloud HVAC
                AppLog.e(new Exception("Got NO_DEVICE error state for a cloud HVAC device, what in the name of " +
                        "flying monkeys is going on here!!!???"));
            case DEVICE_OFFLINE:
                // The cast means this branch expects a CloudHVAC; the help link comes from the
                // thermostat service found for its cloud ID.
                thermostatService = NetThermostatHelper.getThermostatServiceForThermostat(((CloudHVAC) mHvac).getCloudHVACID());
                mTvErrorDesc.setText(getContext().getString(R.string.error_thermostat_disconnected));
                mBtnErrorHelp.setText(getContext().getString(R.string.error_thermostat_what_does_this_mean));
                GeneralHelper.addLink(mBtnErrorHelp, mBtnErrorHelp.getText().toString(),
                        thermostatService.getDisconnectedThermostatHelpLink());
                break;
            default:
                // Any other error kind logs a warning and switches back to the normal layout.
                AppLog.w("Invalid error state in HvacTempControlView!");
                hideErrorState();
        }
    }

    /**
     * Reverses showErrorState: the error panel is hidden and the normal layout and mode button are
     * shown again.
     */
    private void hideErrorState() {
        mLayoutErrorView.setVisibility(GONE);
        mLayoutNormalView.setVisibility(VISIBLE);
        mBtnModeFanSchedule.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses which setpoint rows are visible from the helper's current mode, fills their text,
     * and then refreshes the mode icons. Every branch sets the visibility of both rows and the
     * display text, so none of them depends on the layout left behind by an earlier mode.
     */
    private void updateForMode() {
        if (mHvacHelper != null) {
            switch (mHvacHelper.getState().getMode()) {
                case HEAT:
                case EM_HEAT:
                    mLayoutCoolSetpoint.setVisibility(GONE);
                    mLayoutHeatSetpoint.setVisibility(VISIBLE);
                    mTvHvacDisplayText.setVisibility(View.GONE);
                    setHeatSetpointText(R.string.set_text);
                    break;
                case COOL:
                    mLayoutCoolSetpoint.setVisibility(View.VISIBLE);
                    // Padding is reset here because the dual-setpoint branch below adds a left
                    // padding to the same cool layout; without this, a switch from AUTO to COOL
                    // would keep the extra indent.
                    mLayoutCoolSetpoint.setPadding(0, 0, 0, 0);
                    mLayoutHeatSetpoint.setVisibility(GONE);
                    mTvHvacDisplayText.setVisibility(View.GONE);
                    setCoolSetpointText(R.string.set_text);
                    break;
                case HEAT_COOL:
                case AUTO:
                    // A single-setpoint device in HEAT_COOL or AUTO shows only the heat row, with
                    // the same label as HEAT mode.
                    if (mHvac.isSingleSetpoint()) {
                        mLayoutCoolSetpoint.setVisibility(GONE);
                        mLayoutHeatSetpoint.setVisibility(VISIBLE);
                        mTvHvacDisplayText.setVisibility(View.GONE);
                        setHeatSetpointText(R.string.set_text);

                    } else {
                        mLayoutCoolSetpoint.setVisibility(VISIBLE);
                        // Left padding of R.dimen.small separates the cool row from the heat row
                        // when both are visible, and the rows use the cool- and heat-specific
                        // labels.
                        mLayoutCoolSetpoint.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.small), 0, 0, 0);
                        mLayoutHeatSetpoint.setVisibility(VISIBLE);
                        mTvHvacDisplayText.setVisibility(View.GONE);
                        setCoolSetpointText(R.string.cool_set_text);
                        setHeatSetpointText(R.string.heat_set_text);
                    }
                    break;
                case ECO:
                    mLayoutCoolSetpoint.setVisibility(View.GONE);
                    mLayoutHeatSetpoint.setVisibility(View.GONE);
                    mTvHvacDisplayText.setVisibility(View.VISIBLE);
                    // ECO hides both setpoint rows; the helper writes the text shown instead.
                    mHvacHelper.setEcoDisplayText(mTvHvacDisplayText);
                    break;
                // Any mode not listed above, including off, hides both rows and shows the off
                // string.
                default:
                    mLayoutCoolSetpoint.setVisibility(View.GONE);
                    mLayoutHeatSetpoint.setVisibility(View.GONE);
                    mTvHvacDisplayText.setVisibility(VISIBLE);
                    mTvHvacDisplayText.setText(getContext().getString(R.string.off));
                    break;
            }
            mHvacHelper.updateModeIcons();
        }
    }

    /**
     * Writes the label from the given string resource and the heat setpoint from the helper's
     * state. Nothing is written if the HVAC or the helper is null.
     */
    private void setHeatSetpointText(int setText) {
        if (mHvac != null && mHvacHelper != null) {
            String formattedTemperature = HVACUIControl.getFormattedTemperature(getContext(), mHvac,
                    mHvac.getFormattedTemperature(mHvacHelper.getState().getHeatSetPoint()));
            // The label resource is used as a format string with an empty argument; for a resource
            // "Set%s" the result is "Set", and a resource without a placeholder comes back
            // unchanged.
            mTvHeatSetpointLabel.setText(String.format(getContext().getString(setText), ""));
            mTvHeatSetpoint.setText(formattedTemperature);
        }
    }

    /**
     * Same as setHeatSetpointText but reads the cool setpoint and fills the cool label and value.
     */
    private void setCoolSetpointText(int setText) {
        if (mHvac != null && mHvacHelper != null) {
            String formattedTemperature = HVACUIControl.getFormattedTemperature(getContext(), mHvac,
                    mHvac.getFormattedTemperature(mHvacHelper.getState().getCoolSetPoint()));
            mTvCoolSetpointLabel.setText(String.format(getContext().getString(setText), ""));
            mTvCoolSetpoint.setText(formattedTemperature);
        }
    }
}
