/*
 * Shows a thermostat's current temperature in the status bar and keeps it current. setHvac stores
 * the HVAC, picks a cloud or system communication strategy and registers with TelnetManager for
 * updates. Updates arrive through hvacUpdateReceived or through an EventBus refresh event, and
 * each ends in an empty message to mHVACUpdateHandler, which redraws with setTemperatureOnView.
 * The EventBus registration in the constructor and the TelnetManager registration in setHvac are
 * undone separately by unSubscribeEvent and removeHVACUpdateListener.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.CloudHVACCommStrategy;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.HVACCommunicationStrategy;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.SystemHVACCommStrategy;
import com.dradalor.lutronconnect.listener.HVACUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.widget.status.StatusBarThermostatView;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.thermostat.model.NetThermostatService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HVACUIControl extends StatusBarThermostatView implements HVACUpdateReceiver {

    private static final String TAG = "HVACUIControl";
    /**
     * Handler to update UI if need arise
     */
    private final Handler mHVACUpdateHandler = new HVACUpdateHandler(this);

    /**
     * Thermostat data
     */
    private HVAC mHVAC;

    /**
     * Created empty in the constructor, so the first draw has a state to read, then replaced by
     * the HVAC's own current state in setHvac.
     */
    private HVACState mHVACState;

    /**
     * Strategy used to communicate with the thermostat
     */
    private HVACCommunicationStrategy mHVACCommunicationStrategy;

    public HVACUIControl(Context context) {
        this(context, null);
    }

    /**
     * Registers on the EventBus at construction; unSubscribeEvent must be called to drop that
     * registration. The initial draw shows the unknown-level string because no HVAC is set yet.
     */
    public HVACUIControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        GeneralHelper.registerEventBus(this);
        mHVACState = new HVACState();
        mTempTextView.setTypeface(GUIHelper.getThemeFont(context,
                FontVariantEnum.ExtraLightSmallCaps));
        mSubTextView.setTypeface(GUIHelper.getThemeFont(context,
                FontVariantEnum.LightSmallCaps));
        setTemperatureOnView();
    }

    /**
     * A null argument is ignored and keeps the previous HVAC and strategy.
     */
    public void setHvac(HVAC thermostat) {
        if (null != thermostat) {
            mHVAC = thermostat;
            mHVACState = mHVAC.getCurrentState();
            mHVACCommunicationStrategy = getStrategy(mHVAC);
            TelnetManager.getInstance().addHVACUpdateReceiver(this);
            // Initialize demo mode if in demo
            initDataForDemoMode();
        }
        AppLog.d(TAG, "Data set");
    }

    /**
     * Returns 0 while no HVAC is set.
     */
    @Override
    public int integrationID() {
        if (mHVAC == null) {
            AppLog.d(TAG, "HVAC is null");
            return 0;
        }
        return mHVAC.getIntegrationId();
    }

    @Override
    public HVAC getHvac() {
        return mHVAC;
    }

    /**
     * Copies the incoming values into the HVAC's stored state and then into mHVACState, and only
     * then posts the redraw, so the view reads the merged values.
     */
    @Override
    public void hvacUpdateReceived(HVACState hvacState) {
        AppLog.d(TAG, "HVAC update Received");
        if (mHVACState != null) {
            // Update HVAC in dashboard
            mHVAC.getCurrentState().setState(hvacState);
            mHVACState.setState(mHVAC.getCurrentState());
            mHVACUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * @param hvac hvac device
     * @return cloud or system communication strategy for the hvac
     */

    private HVACCommunicationStrategy getStrategy(final HVAC hvac) {
        return hvac.isCloudHVAC() ? new CloudHVACCommStrategy() : new SystemHVACCommStrategy();
    }

    /**
     * Does nothing until setHvac has supplied both the HVAC and its strategy.
     */
    public void sendQuery() {
        if (mHVAC != null && mHVACCommunicationStrategy != null) {
            mHVACCommunicationStrategy.queryTemperatureAndMode(getContext(), mHVAC);
            AppLog.d(TAG, "Query sent");
        }
    }

    @Override
    public void setTemperatureTextColor(int textColor) {
        if (mTempTextView != null) {
            mTempTextView.setTextColor(textColor);
        }
    }

    @Override
    public void setSubtextColor(int textColor) {
        if (mSubTextView != null) {
            mSubTextView.setTextColor(textColor);
        }
    }

    /**
     * A current temperature of 255.0 skips formatting. A null result from formatting, or an error
     * state, shows the unknown-level string instead.
     */
    private void setTemperatureOnView() {
        String temperature = null;
        if (mHVACState != null && mHVAC != null && !BigDecimal.valueOf(mHVACState.getCurrentTemperature()).equals(BigDecimal.valueOf(255.0))) {
            temperature = getFormattedTemperature(getContext(), mHVAC, mHVAC.getFormattedTemperature(mHVACState.getCurrentTemperature()));
        }

        String temp = CommonUtils.isNullOrEmpty(temperature) || isInErrorState(mHVAC) ? getContext().getString(R.string.unknown_level) : temperature;
        setTemperature(temp);
    }

    /**
     * In demo mode the state is filled with a fixed 71.0 and the demo mode value, and a redraw is
     * posted, so no device query is needed.
     */
    private void initDataForDemoMode() {
        if (ApplicationModeHelper.isDemoMode() && mHVAC != null && mHVACState != null) {
            mHVACState.setCurrentTemperature(71.0);
            mHVACState.setMode(HVACHelper.DEMO_MODE);
            mHVACUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Parses the text with the default-locale NumberFormat and returns null on a parse failure.
     * With half-degree support and a fractional value, for example "71.5", it uses the fractional
     * degree format; otherwise it rounds, so "71.5" without support gives 72 and "71.0" gives 71.
     */
    public static String getFormattedTemperature(final Context context, final HVAC hvac, String temperature) {
        Resources resources = context.getResources();
        try {
            Number number = NumberFormat.getInstance().parse(temperature);
            double doubleTemp = Double.parseDouble(String.valueOf(number.doubleValue()));
            BigDecimal n = BigDecimal.valueOf(doubleTemp);
            if (hvac.isHalfDegreeSupport() && (n.stripTrailingZeros().scale() > 0 || n.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0)) {
                return String.format(resources.getString(R.string.degree_fractional), doubleTemp);
            } else {
                return String.format(resources.getString(R.string.degree), Math.round(doubleTemp));
            }
        } catch (ParseException e) {
            AppLog.e(e);
        }
        return null;
    }

    /**
     * Runs on the main thread. A refresh event replays the HVAC's current state through
     * hvacUpdateReceived, which is how cloud data reaches the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum updateType) {
        if (updateType == ThermostatUINotificationEnum.THERMOSTAT_DATA_REFRESHED) {
            if (mHVAC != null) {
                hvacUpdateReceived(mHVAC.getCurrentState());
                AppLog.d(TAG, "Received Cloud HVAC update");
            }
        }
    }

    /**
     * Returns true for a null HVAC or one reporting isNotAlive. A live system thermostat is never
     * in error. For a cloud thermostat with no service the status is LOGGED_OUT, which falls
     * through to false; a null status, DISCONNECTED, NO_DEVICE or INVALID_LOGIN all return true.
     */
    private boolean isInErrorState(final HVAC hvac) {
        if (hvac != null && !hvac.isNotAlive()) {
            CloudHVACUser.ThermostatErrorStatusEnum errorStatus;
            if (hvac.isCloudHVAC()) {
                CloudHVAC cloudHVAC = (CloudHVAC) hvac;
                String thermostatId = cloudHVAC.getCloudHVACID();
                NetThermostatService service = NetThermostatHelper.getThermostatServiceForThermostat(thermostatId);
                if (service != null) {
                    errorStatus = CloudHVACUser.getInstance().getThermostatErrorStatusForService(getContext(),
                            service.getServiceType().name());
                } else {
                    errorStatus = CloudHVACUser.ThermostatErrorStatusEnum.LOGGED_OUT;
                }

                if (errorStatus != null) {
                    switch (errorStatus) {
                        case DISCONNECTED:
                        case NO_DEVICE:
                        case INVALID_LOGIN:
                            return true;
                    }
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public void removeHVACUpdateListener() {
        TelnetManager.getInstance().removeHVACUpdateReceiver(this);
        AppLog.d(TAG, "HVAC update removed");
    }

    public void unSubscribeEvent() {
        GeneralHelper.unregisterEventBus(this);
        AppLog.d(TAG, "Event bus unregistered");
    }

    /**
     * Redraws after collapsing or expanding so the temperature text matches the new layout.
     */
    @Override
    public void setCollapsed(boolean collapsed) {
        super.setCollapsed(collapsed);
        setTemperatureOnView();
    }

    /**
     * Handler updates UI
     */
    private static class HVACUpdateHandler extends DradalorHandler<HVACUIControl> {
        public HVACUpdateHandler(HVACUIControl target) {
            super(target);
        }

        /**
         * Ignores the message contents; every message simply redraws from the current mHVAC and
         * mHVACState.
         */
        @Override
        public void handleMsg(Message message) {
            getTarget().setTemperatureOnView();
        }
    }
}
