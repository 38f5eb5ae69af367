/*
 * A thermostat detail panel that shows grids for operating modes, fan modes and schedule on/off,
 * plus edit-schedule and away-mode buttons, and sends the user's choices through the HVACHelper
 * passed in. The constructor registers the view with the TelnetManager for HVAC updates and with
 * the event bus. In demo mode it redraws at once; otherwise it sends queries for the thermostat's
 * status and schedule mode. Each incoming update is applied to the helper's state and then posts a
 * message whose handler refreshes the grids, schedule area and away button from that state.
 * buildView attaches the grid adapters, and cleanup, also run on detach, removes both
 * registrations.
 */
package com.dradalor.lutronconnect.widget.hvac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.ScheduleDetailActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.common.TemperatureUI;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.adapter.hvac.HvacBaseModeAdapter;
import com.dradalor.lutronconnect.common.adapter.hvac.HvacDetailViewHelper;
import com.dradalor.lutronconnect.common.adapter.hvac.HvacFanAdapter;
import com.dradalor.lutronconnect.common.adapter.hvac.HvacModeAdapter;
import com.dradalor.lutronconnect.common.adapter.hvac.HvacScheduleAdapter;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.listener.HVACUpdateReceiver;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HvacDetailControlView extends LinearLayout implements HVACUpdateReceiver, TemperatureUI {

    private static final String TAG = HvacDetailControlView.class.getSimpleName();
    private TextView mTvModeTitle;
    private TextView mTvFanTitle;
    private TextView mTvScheduleTitle;
    private Button mBtnEditSchedule = null;
    private Button mBtnAwayMode = null;
    private RecyclerView mRvMode = null;
    private RecyclerView mRvFan = null;
    private RecyclerView mRvSchedule = null;
    /**
     * Read from resources in a field initializer; this is safe because Java runs field
     * initializers after super(context, attrs) returns, so getContext() is already set. The same
     * column count is used by the mode, fan and schedule grids.
     */
    private final int NUM_COLUMNS = getContext().getResources().getInteger(R.integer.hvac_mode_span_count);
    private final HVAC mHVAC;
    private final HVACHelper mHVACHelper;
    private ImageView mImgAwayInfo;
    private TextView mTvSceduleStatus;

    /**
     * updateScreen only posts a message here; the actual redraw runs later in
     * UpdateHandler.handleMsg, not inside the caller.
     */
    private final Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * This handler reaches the view through DradalorHandler's getTarget() rather than as an inner
     * class. The callback does nothing once getTarget() returns null.
     */
    private static class UpdateHandler extends DradalorHandler<HvacDetailControlView> {

        UpdateHandler(HvacDetailControlView target)
        {
            super(target);
        }

        @Override
        public void handleMsg(Message m)
        {
            HvacDetailControlView theView = getTarget();
            if(null != theView)
            {

                // The away mode is read once and then drives both the fan grid's enabled state and
                // the away button's text or visibility below.
                HVACHelper.NestAwayMode mode = theView.mHVACHelper.getState().getNestAwayMode();
                if(null != theView.mRvMode && null != theView.mRvMode.getAdapter())
                {
                    theView.mRvMode.getAdapter().notifyDataSetChanged();
                }
                // The fan grid is enabled only in HOME or NONE, so fan choices are disabled in
                // AWAY and AUTO_AWAY. The adapter is cast to HvacBaseModeAdapter to reach
                // setModeEnabled.
                if(null != theView.mRvFan && null != theView.mRvFan.getAdapter())
                {
                    ((HvacBaseModeAdapter) theView.mRvFan.getAdapter()).setModeEnabled(mode == HVACHelper.NestAwayMode.HOME || mode == HVACHelper.NestAwayMode.NONE);
                    theView.mRvFan.getAdapter().notifyDataSetChanged();
                }
                // The schedule area is rebuilt on every update because which part it shows depends
                // on the current system mode and schedule mode.
                theView.buildScheduleView();
                if(null != theView.mBtnAwayMode)
                {
                    // HOME offers a switch to away, and AWAY and AUTO_AWAY offer a switch to home.
                    // NONE hides the button, and nothing in this handler makes it visible again;
                    // only buildAwayModeView sets it VISIBLE.
                    switch (mode)
                    {
                        case HOME:
                            theView.mBtnAwayMode.setText(R.string.alert_message_change_to_away_mode);
                            break;
                        case AWAY:
                        case AUTO_AWAY:
                            theView.mBtnAwayMode.setText(R.string.alert_message_change_to_home_mode);
                            break;
                        case NONE:
                            theView.mBtnAwayMode.setVisibility(GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The code expects the tapped item's view tag to hold an HvacOperatingMode. A tag of another
     * type throws ClassCastException, and a null tag is only logged. The grid is not changed here;
     * the view redraws only through updateScreen.
     */
    private final AdapterView.OnItemClickListener mModeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
            final HVACHelper.HvacOperatingMode mode = (HVACHelper.HvacOperatingMode) view.getTag();

            if (mHVAC != null && mode != null) {
                AppLog.d(TAG, "HVAC mode was clicked for HVAC: " + mHVAC.getName() + " mode: " + mode.getLocalizedString());

                AnalyticsHelper.getInstance().thermostatOpModeChanged(getContext(), mode);
                mHVACHelper.sendOpModeCommand(mode);
            } else {
                AppLog.e(TAG, "Unable to process HVAC mode change due to null HVAC / operating mode");
            }
        }
    };

    /**
     * Works the same way as the mode listener, but expects a FanMode tag and sends a fan mode
     * command.
     */
    private final AdapterView.OnItemClickListener mFanClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final HVACHelper.FanMode mode = (HVACHelper.FanMode) view.getTag();

            if (mHVAC != null && mode != null) {
                AppLog.d(TAG, "HVAC fan mode was clicked for HVAC: " + mHVAC.getName() + " mode: " + mode.getLocalizedString());

                AnalyticsHelper.getInstance().thermostatFanModeChanged(getContext(), mode);
                mHVACHelper.sendFanModeCommand(mode);
            } else {
                AppLog.e(TAG, "Unable to process HVAC mode change due to null HVAC / operating mode");
            }
        }
    };

    private final AdapterView.OnItemClickListener mScheduleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final HVACHelper.HvacScheduleStatus status = (HVACHelper.HvacScheduleStatus) view.getTag();

            if (mHVAC != null && status != null) {
                AppLog.d(TAG, "HVAC schedule change was clicked for HVAC: " + mHVAC.getName() + " status: " + status.getLocalizedString());
                // A tag of ON turns scheduling on; any other non-null status turns it off.
                final boolean on = status == HVACHelper.HvacScheduleStatus.ON;
                mHVACHelper.toggleScheduleState(on);
            } else {
                AppLog.e(TAG, "Unable to process HVAC mode change due to null HVAC / operating mode");
            }
        }
    };


    public HvacDetailControlView(Context context) {
        this(context, null, null);
    }

    public HvacDetailControlView(Context context, HVAC hvac, HVACHelper helper) {
        this(context, hvac, helper, null);
    }

    /**
     * Inflate must come before initUI, which looks up the inflated children. initUI must run
     * before helper.initHVACAwayView because it assigns mImgAwayInfo. The view also needs a
     * non-null helper, since helper.setModesUI is called without a null check.
     */
    public HvacDetailControlView(Context context, HVAC hvac, HVACHelper helper, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.hvac_detail_control_view, this);

        initUI();
        mHVAC = hvac;
        mHVACHelper = helper;
        helper.setModesUI(this);
        helper.initHVACAwayView(mImgAwayInfo);
        final TelnetManager telnetManager = TelnetManager.getInstance();
        telnetManager.addHVACUpdateReceiver(this);
        GeneralHelper.registerEventBus(this);

        // In demo mode no queries are sent, and the handler redraws from whatever state the helper
        // already holds.
        if (ApplicationModeHelper.isDemoMode()) {
            updateScreen();
        } else {
            queryForHVACStatus();
            // The schedule query uses the integration id of the helper's HVAC, not the hvac
            // argument.
            ScheduleHelper.queryScheduleMode(helper.getHVAC().getIntegrationId());
        }
    }

    /**
     * Initialize all dynamic UI
     */
    private void initUI() {
        mTvModeTitle = (TextView) findViewById(R.id.tv_hvac_mode_title);
        mTvFanTitle = (TextView) findViewById(R.id.tv_hvac_fan_title);
        mTvScheduleTitle = (TextView) findViewById(R.id.tv_hvac_schedule_title);
        mBtnEditSchedule = (Button) findViewById(R.id.btn_edit_schedule);
        mBtnAwayMode = (Button) findViewById(R.id.btn_nest_away_mode);
        mRvMode = (RecyclerView) findViewById(R.id.hvac_mode_grid);
        mRvFan = (RecyclerView) findViewById(R.id.hvac_fan_grid);
        mRvSchedule = (RecyclerView) findViewById(R.id.hvac_schedule_grid);
        mImgAwayInfo = (ImageView) findViewById(R.id.img_away_info);
        mTvSceduleStatus = (TextView) findViewById(R.id.tv_schedule_status);

        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) getContext();
        final Drawable drawable = ContextCompat.getDrawable(mImgAwayInfo.getContext(), R.drawable.ic_info);
        int accent = ViewUtils.getColorFromAttributes(activity, R.attr.colorAccent);
        // The info icon is tinted with the theme's accent color.
        mImgAwayInfo.setImageDrawable(ViewUtils.multiplyWithColor(drawable, accent));

        mTvModeTitle.setText(getContext().getString(R.string.mode).toUpperCase(Locale.getDefault()));
        mTvModeTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));

        mTvFanTitle.setText(getContext().getString(R.string.fan).toUpperCase(Locale.getDefault()));
        mTvFanTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));

        mTvScheduleTitle.setText(getContext().getString(R.string.schedule_button).toUpperCase(Locale.getDefault()));
        mTvScheduleTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));

        mBtnEditSchedule.setText(getContext().getString(R.string.edit_schedule));
        mBtnEditSchedule.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.btn_edit_pencil);
        mBtnEditSchedule.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);


        // The away button starts with the switch-to-home text and inactive styling; UpdateHandler
        // replaces the text once the away mode is known.
        mBtnAwayMode.setText(getContext().getString(R.string.alert_message_change_to_home_mode));
        mBtnAwayMode.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        HvacDetailViewHelper helper = new HvacDetailViewHelper(getContext());
        helper.setButtonInactiveState(mBtnAwayMode);
    }

    /**
     * Build the overall hvac view
     */
    public void buildView() {
        buildModeView();
        buildFanView();
        // The schedule grid always gets a layout manager and an adapter, even when
        // buildScheduleView later hides it.
        GridLayoutManager mgr = new GridLayoutManager(getContext(), NUM_COLUMNS);
        mRvSchedule.setLayoutManager(mgr);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_small);
        mRvSchedule.setPadding(0, margin, 0, 0);
        HvacScheduleAdapter adapter = new HvacScheduleAdapter(this.mHVACHelper, getContext());
        adapter.setOnItemClickListener(mScheduleClickListener);
        // The schedule on/off choices are enabled only when the HVAC reports that it can turn its
        // schedule on or off.
        if (this.mHVACHelper.getHVAC().canTurnScheduleOnOff()) {
            adapter.setModeEnabled(true);
        } else {
            adapter.setModeEnabled(false);
        }
        mRvSchedule.setAdapter(adapter);
        // Visibility is set only after the adapter is attached, so the notifyDataSetChanged in the
        // schedule-mode branch has an adapter to refresh.
        buildScheduleView();
        buildAwayModeView();
    }

    private void buildModeView() {
        // The grid is shown only when the HVAC lists at least one operating mode. Otherwise no
        // adapter is set, and UpdateHandler's null-adapter check skips this grid.
        if (!CommonUtils.isNullOrEmpty(mHVAC.getAvailableOperatingModes())) {
            mTvModeTitle.setVisibility(VISIBLE);
            mRvMode.setVisibility(VISIBLE);

            GridLayoutManager mgr = new GridLayoutManager(getContext(), NUM_COLUMNS);
            mRvMode.setLayoutManager(mgr);
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_small);
            mRvMode.setPadding(0, margin, 0, 0);
            BaseRecyclerViewAdapter<CommonViewHolder, HVACHelper.HvacEnum> adapter = new HvacModeAdapter(this.mHVACHelper, getContext());
            adapter.setOnItemClickListener(mModeClickListener);
            mRvMode.setAdapter(adapter);

        } else {
            mTvModeTitle.setVisibility(GONE);
            mRvMode.setVisibility(GONE);
        }
    }

    private void buildFanView() {
        // Same rule as the mode grid, applied to the available fan modes.
        if (!CommonUtils.isNullOrEmpty(mHVAC.getAvailableFanModes())) {
            mTvFanTitle.setVisibility(VISIBLE);
            mRvFan.setVisibility(VISIBLE);
            GridLayoutManager mgr = new GridLayoutManager(getContext(), NUM_COLUMNS);
            mRvFan.setLayoutManager(mgr);
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_small);
            mRvFan.setPadding(0, margin, 0, 0);
            BaseRecyclerViewAdapter<CommonViewHolder, HVACHelper.HvacEnum> adapter = new HvacFanAdapter(this.mHVACHelper, getContext());
            adapter.setOnItemClickListener(mFanClickListener);
            mRvFan.setAdapter(adapter);

        } else {
            mTvFanTitle.setVisibility(GONE);
            mRvFan.setVisibility(GONE);
        }
    }

    private void buildScheduleView() {
        // There are three exclusive cases. A Nest cloud thermostat hides the whole schedule area.
        // System mode AWAY shows the title, the away message and the info icon, but not the grid.
        // Anything else is decided by the schedule mode.
        if(mHVAC.isCloudHVAC() && ((CloudHVAC)mHVAC).isNest())
        {
            // hide all schedules if on nest thermostat
            mTvScheduleTitle.setVisibility(GONE);
            mRvSchedule.setVisibility(GONE);
            mTvSceduleStatus.setVisibility(GONE);
            mImgAwayInfo.setVisibility(GONE);
        }
        else if(mHVACHelper.getState().getSystemMode() == HVACState.HVACSystemMode.AWAY.getValue())
        {
            mTvScheduleTitle.setVisibility(VISIBLE);
            mRvSchedule.setVisibility(GONE);
            mTvSceduleStatus.setVisibility(VISIBLE);
            mTvSceduleStatus.setText(R.string.away_hvac_event);
            mImgAwayInfo.setVisibility(VISIBLE);
        }
        else
        {
            mTvScheduleTitle.setVisibility(VISIBLE);
            mImgAwayInfo.setVisibility(GONE);
            // Schedule modes 1, 2 and 3 all show the grid and refresh it. Mode 0 shows the
            // unavailable message, and any other value shows the invalid message.
            switch (mHVACHelper.getState().getScheduleMode())
            {
                case 1:
                case 2:
                case 3:
                    mTvSceduleStatus.setVisibility(GONE);
                    mRvSchedule.setVisibility(VISIBLE);
                    if(null != mRvSchedule.getAdapter())
                    {
                        mRvSchedule.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case 0:
                    // schedule mode unavailable
                    mRvSchedule.setVisibility(GONE);
                    mTvSceduleStatus.setVisibility(VISIBLE);
                    mTvSceduleStatus.setText(R.string.temp_schedule_unavailable);
                    break;
                default:
                    mRvSchedule.setVisibility(GONE);
                    mTvSceduleStatus.setVisibility(VISIBLE);
                    mTvSceduleStatus.setText(R.string.temp_schedule_invalid);
                    break;
            }
        }
        // The edit button does not depend on the branch above, so even a Nest thermostat shows it
        // if scheduling is supported and the schedule list is non-empty. Each call sets a new
        // click listener, which replaces the previous one.
        if (!mHVAC.hasNoScheduling()
                && !CommonUtils.isNullOrEmpty(mHVAC.getScheduleList())) {
            mBtnEditSchedule.setVisibility(VISIBLE);
            mBtnEditSchedule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The HVAC is handed to ScheduleDetailActivity through the GUIManager
                    // singleton; the Intent carries no extras.
                    GUIManager.getInstance().setSelectedSchedule(mHVAC);

                    Intent i = new Intent(getContext(), ScheduleDetailActivity.class);
                    getContext().startActivity(i);
                }
            });
        } else {
            mBtnEditSchedule.setVisibility(GONE);
        }

    }

    private void buildAwayModeView() {
        // The away button is shown only when the HVAC lists Nest away modes, and tapping it opens
        // the helper's away-mode dialog with the button's context.
        if (!CommonUtils.isNullOrEmpty(mHVAC.getAvailableNestAwayModes())) {
            mBtnAwayMode.setVisibility(VISIBLE);
            mBtnAwayMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHVACHelper.displayAwayModeDialog(v.getContext());
                }
            });
        } else {
            mBtnAwayMode.setVisibility(GONE);
        }
    }

    private void queryForHVACStatus() {
        mHVACHelper.queryEverything(getContext());
    }


    @Override
    public void updateScreen() {
        // The message code is 0, and handleMsg never reads it.
        mUpdateHandler.sendEmptyMessage(0);
    }

    @Override
    public Object getContainer() {
        return getContext();
    }

    /**
     * The order is: back up the state, apply the temperature update, update the UI state, then
     * queue the redraw. The redraw therefore always reads state that already includes this update.
     */
    @Override
    public void hvacUpdateReceived(HVACState update) {
        mHVACHelper.backUpState();
        mHVACHelper.temperatureUpdate(update);
        mHVACHelper.updateUIForState(update);
        updateScreen();
    }

    @Override
    public int integrationID() {
        return mHVAC.getIntegrationID();
    }

    @Override
    public HVAC getHvac() {
        return mHVAC;
    }

    /**
     * Runs on the main thread via the event bus. Only THERMOSTAT_DATA_REFRESHED is handled, and
     * only for cloud HVACs. It replays the HVAC's current state through the same path as telnet
     * updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum uiNotificationEnum) {
        switch (uiNotificationEnum) {
            case THERMOSTAT_DATA_REFRESHED:
                if(null != mHVAC && mHVAC.isCloudHVAC() )
                {
                    hvacUpdateReceived(mHVAC.getCurrentState());
                }
                break;
        }
    }


    /**
     * Cleanup needed for this view
     */
    public void cleanup() {
        // Undoes the two registrations made in the constructor. Without this, the view would stay
        // registered after it is removed.
        final TelnetManager telnetManager = TelnetManager.getInstance();
        telnetManager.removeHVACUpdateReceiver(this);
        GeneralHelper.unregisterEventBus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanup();
        // Also calls the static HVACHelper.getRidOfDialog after cleanup whenever the view leaves
        // the window.
        HVACHelper.getRidOfDialog();
    }
}
