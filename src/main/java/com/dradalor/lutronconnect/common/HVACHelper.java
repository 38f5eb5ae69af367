/*
 * Drives a thermostat control screen by keeping an editable copy of the HVAC state (mDisplayState)
 * that buttons and dialogs change at once, then sending each change through an
 * HVACCommunicationStrategy after a short delay so rapid taps collapse into one command. Each kind
 * of change has its own send Handler and, outside demo mode, a 35-second wait Handler that
 * restores the backed-up value in mLastState unless updateUIForState sees a matching reply first.
 * init(hvac) must run before the view and listener methods, since it creates mDisplayState and
 * picks the strategy, and the public view fields must be assigned before initButtonViews or
 * initButtonListeners. Lifecycle events flush queued commands on pause and allow setpoint sends
 * again on resume.
 */
package com.dradalor.lutronconnect.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.eventmanager.EventManager;
import com.dradalor.lutronconnect.common.eventmanager.IEvent;
import com.dradalor.lutronconnect.common.eventmanager.LifeCycleEvent;
import com.dradalor.lutronconnect.common.eventmanager.Subscriber;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.CloudHVACCommStrategy;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.HVACCommunicationStrategy;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.SingleSetPointDriftHVACCommStrategy;
import com.dradalor.lutronconnect.communication.hvaccommunicationstrategy.SystemHVACCommStrategy;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.uicomponents.utils.ThermostatViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds one HVAC's screen state and timers; as a Subscriber it receives LifeCycleEvents for the
 * container it registered on, through the TemperatureUI constructor or setTemperatureUI.
 */
public class HVACHelper implements Subscriber {

  /**
   * Tags expected on the cool and heat arrow buttons; the shared touch listeners compare a view's
   * tag with these to choose which auto setpoint a press adjusts.
   */
  public static final String COOL_BUTTON_TAG = "COOL_BUTTON_TAG";
  public static final String HEAT_BUTTON_TAG = "HEAT_BUTTON_TAG";
  /**
   * Demo-mode values that getDefaultModeSettings writes into mDisplayState.
   */
  public static final int DEMO_CURRENT_TEMP = 71;
  private static final int DEMO_HEAT_SETPOINT = 68;
  private static final int DEMO_COOL_SETPOINT = 72;
  /**
   * Hold timing in milliseconds: the first repeat comes 700 ms after a press, then one step every
   * 200 ms, so holding an arrow for about 1.5 s applies the initial step plus repeats at 700, 900,
   * 1100 and 1300 ms.
   */
  private static final int TEMP_RAISE_LOWER_DELAY = 700;
  public static final int TEMP_RAISE_LOWER_RATE = 200;
  /**
   * Queued sends wait 3000 ms so a burst of taps yields one command carrying the final value; a
   * revert waits 35000 ms for the device to confirm.
   */
  private static final int COMMAND_SENDING_DELAY = 3000;
  private static final int NO_RESPONSE_SETBACK_DELAY = 35000;
  /**
   * Demo eco toggling moves each setpoint by this much, e.g. heat 68 and cool 72 become 66 and 74
   * when eco turns on.
   */
  private static final int DEMO_ECO_TEMP_CHANGE = 2;
  /**
   * Used both as a zero send delay and as the message code passed to hasMessages; runnables posted
   * with postDelayed carry what 0, so hasMessages(NO_DELAY) tells whether any runnable is queued
   * on that Handler.
   */
  private static final int NO_DELAY = 0;
  private static final String LOGGER_MESSAGE_UNABLE_TO_SEND_RAISE_SETPOINT = "Unable to send raise setpoint";
  private static final String LOGGER_MESSAGE_UNABLE_TO_SEND_LOWER_SETPOINT = "Unable to send lower setpoint";
  /**
   * Schedule states stored through setScheduleMode; toggleScheduleState writes only
   * SCHEDULE_ENABLED or SCHEDULE_OFF, and sendAllPendingCommands treats any value but
   * SCHEDULE_ENABLED as off.
   */
  public static final int SCHEDULE_UNAVAILABLE = 0;
  public static final int SCHEDULE_ENABLED = 1;
  public static final int SCHEDULE_OFF = 2;
  public static final int SCHEDULE_TEMPORARY_HOLD = 3;
  /**
   * Non-demo defaults leave the mode invalid until the device reports one; the fan default is
   * applied only when the HVAC lists fan modes.
   */
  public static final HvacOperatingMode DEMO_MODE = HvacOperatingMode.HEAT;
  private static final HvacOperatingMode DEFAULT_MODE = HvacOperatingMode.invalid;
  private static final FanMode DEMO_FAN_MODE = FanMode.ON;
  private static final FanMode DEFAULT_FAN_MODE = FanMode.ON;


  private static final String LOGGER_TAG = HVACHelper.class.getSimpleName();

  /**
   * Assigned by the owning screen; most of these are dereferenced directly, for example by setText
   * or setOnClickListener, so they must be set before the methods that use them run;
   * setPointLabelView alone is null-checked.
   */
  public View mainTempView;
  public Button changeOpModeButton, changeFanModeButton, autoHeatButton, autoCoolButton, raiseButton, lowerButton,
      raiseButtonCool, lowerButtonCool, ecoButton, nestAwayModeButton,
      scheduleOnButton, scheduleOffButton;
  public ImageView modeIcon, mFanIcon;
  public TextView setPointTempView, currentTempView, setPointCoolTempView, currentOperatingMode, hvacDisplayText,
      currentFanMode, errorText, nestAwayModeStatusView, setPointLabelView, errorLink, fanModeLabelView;
  public View modesView, setpointsRow, adjustSetpointsRow, hvacDisplayRow, opModeArea, fanModeArea, errorView,
      nestAwayModeArea, currentTempRow;
  private LinearLayout temperatureContainer;

  /**
   * The no-argument Handler constructor binds each Handler to the Looper of the constructing
   * thread, so the helper must be built on a thread that has one. These five hold the delayed
   * sends, one per kind, so clearing one kind never cancels another.
   */
  private final Handler mRaiseLowerTimer = new Handler(), mModeTimer = new Handler(), mFanTimer = new Handler(), mEcoTimer = new Handler(), mScheduleButtonTimer = new Handler();
  /**
   * Press-and-hold repeat timers; sendCollectedRaiseOrLowerCommand clears both, which is what
   * stops a repeat.
   */
  private final Handler raiseTempTimer = new Handler();
  private final Handler lowerTempTimer = new Handler();
  /**
   * Revert timers, armed outside demo mode for 35 s after a send and cancelled by updateUIForState
   * when the device reports the matching kind of update.
   */
  private final Handler mWaitForSetpointResponseTimer = new Handler(),
      mWaitForModeResponseTimer = new Handler(),
      mWaitForEcoResponseTimer = new Handler(),
      mWaitForFanResponseTimer = new Handler();
  /**
   * Chosen in init from the HVAC type and null before that, so init must come before any send or
   * query.
   */
  private HVACCommunicationStrategy mHVACCommStrategy;

  /**
   * Last confirmed state, refreshed only by backUpState from the HVAC's current state; revert
   * runnables read it at the moment a command is queued.
   */
  private final HVACState mLastState = new HVACState();
  /**
   * In auto mode, chooses whether single-arrow presses move the heat (true) or cool (false)
   * setpoint; set by the auto buttons, the tagged arrow buttons and once from the call status.
   */
  private boolean mAutoHeatSelected = false;
  /**
   * True only inside raiseBoth and lowerBoth, where it switches raiseTemp and lowerTemp to moving
   * both auto setpoints.
   */
  private boolean mRaiseLowerBothSetpoints = false;
  /**
   * Makes setSelectedHeatOrCoolSetpoint derive mAutoHeatSelected from the call status just once
   * per helper.
   */
  private boolean mAutoSetpointLoadedWithCallStatus = false;
  /**
   * Cleared when pending commands are flushed on pause and set again on resume, so an ACTION_UP or
   * ACTION_CANCEL arriving in between does not queue a second setpoint send.
   */
  private boolean canSendUpdateSetpoint = true;
  /**
   * Set when an arrow press switches eco off on screen; sendCollectedRaiseOrLowerCommand then
   * queues the matching eco-off send and clears it.
   */
  private boolean mDisableEcoMode = false;
  /**
   * Static, so one mode dialog is shared by all helpers; createModeSelectDialog dismisses the
   * previous one and getRidOfDialog closes it.
   */
  private static Dialog sDialog;


  /**
   * updateAllUIs redraws whichever of the two screens is set, but only mTemperatureUI is tied to
   * lifecycle events.
   */
  private TemperatureUI mTemperatureUI;
  private TemperatureUI mModesUI;
  /**
   * Editable working copy shown on screen; created in init and changed at once by user actions,
   * ahead of any device reply.
   */
  private HVACState mDisplayState;
  private HVAC mHVAC;

  /**
   * Subscribes at once, so lifecycle events can arrive before init; a pause before anything is
   * queued does nothing, because sendAllPendingCommands acts only on Handlers that hold queued
   * runnables.
   */
  public HVACHelper(TemperatureUI temperatureUI) {
    mTemperatureUI = temperatureUI;
    EventManager.getInstance().subscribe(LifeCycleEvent.class, temperatureUI.getContainer(), this);
  }

  /**
   * Leaves mTemperatureUI unset, so lifecycle events arrive only after setTemperatureUI
   * subscribes.
   */
  public HVACHelper() {
  }

  /**
   * Pause flushes queued commands at once, resume allows setpoint sends again, destroy drops the
   * subscription; events that are not LifeCycleEvents are ignored.
   */
  public void update(IEvent event) {
    if (event instanceof LifeCycleEvent) {
      LifeCycleEvent.LifeCycleAction eventMessage = (LifeCycleEvent.LifeCycleAction) event.getMessage();
      switch (eventMessage) {
        case PAUSE:
          sendAllPendingCommands();
          break;
        case RESUME:
          resumed();
          break;
        case DESTROY:
          if (mTemperatureUI != null) {
            // Only the container of the current mTemperatureUI is unsubscribed.
            EventManager.getInstance().unsubscribe(LifeCycleEvent.class, mTemperatureUI.getContainer(), this);
          }
          break;
        default:
          AppLog.d(LOGGER_TAG, "Default : Not handling this value - " + eventMessage.name());
          break;
      }
    }
  }


  /**
   * Queued after a setpoint send; if no SETPOINTS reply cancels it within 35 s, the strategy
   * restores the device's last setpoint.
   */
  private class RevertToLastSetpoint implements Runnable {
    private final Context context;

    RevertToLastSetpoint(Context context) {
      this.context = context;
    }

    @Override
    public void run() {
      mHVACCommStrategy.revertToLastSetpoint(context, mHVAC);
    }
  }

  /**
   * Restores the mode captured from mLastState when the mode command was queued, then redraws both
   * screens.
   */
  private class RevertToLastMode implements Runnable {

    final HvacOperatingMode lastMode;

    RevertToLastMode(HvacOperatingMode m) {
      lastMode = m;
    }

    @Override
    public void run() {
      mDisplayState.setMode(lastMode);
      updateAllUIs();
    }
  }

  /**
   * Restores the fan setting captured from mLastState when the fan command was queued.
   */
  private class RevertToLastFan implements Runnable {
    final FanMode lastSetting;

    RevertToLastFan(FanMode last) {
      lastSetting = last;
    }

    @Override
    public void run() {
      mDisplayState.setFanMode(lastSetting);
      updateAllUIs();
    }
  }

  /**
   * Replays the saved eco flag through ecoOn or ecoOff, which also recolor the eco-related views.
   */
  private class RevertToLastEco implements Runnable {
    final Boolean lastSetting;

    RevertToLastEco(Boolean b) {
      lastSetting = b;
    }

    @Override
    public void run() {
      if (lastSetting) {
        ecoOn();
      } else {
        ecoOff();
      }

      updateAllUIs();
    }
  }

  /**
   * Copies only the heat and cool setpoints at construction, so later presses that change
   * mDisplayState do not alter a command already queued.
   */
  private class SendSetPointUpdate implements Runnable {
    private final HVACCommunicationStrategy mStrategy;
    private final HVAC mHVAC;
    private final HVACState mState;

    SendSetPointUpdate(HVACCommunicationStrategy strategy, HVAC hvac, HVACState state) {
      mStrategy = strategy;
      mHVAC = hvac;
      mState = new HVACState();
      mState.setCoolSetPoint(state.getCoolSetPoint(), hvac.isSingleSetpoint());
      mState.setHeatSetPoint(state.getHeatSetPoint(), hvac.isSingleSetpoint());
    }

    @Override
    public void run() {
      mStrategy.sendSetPointUpdate(mHVAC, mState);
    }
  }

  /**
   * Captures the strategy, HVAC and mode when queued and forwards them unchanged when the Handler
   * runs it; the fan, eco and schedule runnables below work the same way.
   */
  private class SendOperatingModeUpdate implements Runnable {
    private final HVACCommunicationStrategy mStrategy;
    private final HVAC mHVAC;
    private final HvacOperatingMode mode;

    SendOperatingModeUpdate(HVACCommunicationStrategy strategy, HVAC hvac, HvacOperatingMode mode) {
      mStrategy = strategy;
      mHVAC = hvac;
      this.mode = mode;
    }

    @Override
    public void run() {
      mStrategy.sendOperatingMode(mHVAC, mode);
    }
  }

  private class SendFanModeUpdate implements Runnable {
    private final HVACCommunicationStrategy mStrategy;
    private final HVAC mHVAC;
    private final FanMode mode;

    SendFanModeUpdate(HVACCommunicationStrategy strategy, HVAC hvac, FanMode mode) {
      mStrategy = strategy;
      mHVAC = hvac;
      this.mode = mode;
    }

    @Override
    public void run() {
      mStrategy.sendFanMode(mHVAC, mode);
    }
  }

  /**
   * sendAllPendingCommands also builds one of these directly, with the current display flag.
   */
  class SendEcoUpdate implements Runnable {
    private final HVACCommunicationStrategy mStrategy;
    private final HVAC mHVAC;
    private final boolean turnOn;

    SendEcoUpdate(HVACCommunicationStrategy strategy, HVAC hvac, boolean on) {
      mStrategy = strategy;
      mHVAC = hvac;
      turnOn = on;
    }

    @Override
    public void run() {
      mStrategy.sendEcoUpdate(mHVAC, turnOn);
    }
  }

  private class SendScheduleStatusUpdate implements Runnable {
    private final HVACCommunicationStrategy mStrategy;
    private final HVAC mHVAC;
    private final boolean enabled;

    SendScheduleStatusUpdate(HVACCommunicationStrategy strategy, HVAC hvac, boolean enabled) {
      mStrategy = strategy;
      mHVAC = hvac;
      this.enabled = enabled;
    }

    @Override
    public void run() {
      mStrategy.sendScheduleStatusUpdate(mHVAC, enabled);
    }
  }

  public enum MiscMode {
    ECO,
    SCHEDULE_ON_OFF,
    SCHEDULE_VISIBLE,
    SCHEDULE_EDITABLE,
    SINGLE_SETPOINT,
    HALF_DEGREE,
    invalid;
  }

  /**
   * Common shape of the HVAC enums so createModeSelectDialog can list any of them: getValue gives
   * the wire number and getLocalizedString a string resource id.
   */
  public interface HvacEnum {
    int getValue();

    int getLocalizedString();
  }

  public enum NestAwayMode implements HvacEnum {
    HOME(0),
    AWAY(1),
    AUTO_AWAY(2),
    NONE(3);

    private final int val;
    /**
     * Maps wire values to constants. fromValue returns whatever DradalorSparseArray gives for a
     * value that is not present.
     */
    private static final DradalorSparseArray<NestAwayMode> lookup = new DradalorSparseArray<NestAwayMode>();

    static {
      // Filled once when the enum class loads, keyed by each constant's wire value.
      NestAwayMode[] vals = NestAwayMode.values();
      for (NestAwayMode v : vals) lookup.put(v.val, v);
    }

    private NestAwayMode(int v) {
      val = v;
    }

    public int getValue() {
      return val;
    }

    /**
     * Looks up the constant for a wire value, e.g. 2 gives AUTO_AWAY.
     */
    public static NestAwayMode fromValue(int v) {
      return lookup.get(v);
    }

    /**
     * NONE has no case and falls through to R.string.none.
     */
    public int getLocalizedString() {
      switch (this) {
        case HOME:
          return R.string.home_hvac_event;
        case AWAY:
          return R.string.away_hvac_event;
        case AUTO_AWAY:
          return R.string.thermostat_mode_auto_away;
      }
      return R.string.none;
    }
  }

  public enum FanMode implements HvacEnum {
    /**
     * Wire values do not follow declaration order, e.g. CYCLE is 3 and invalid is 4, and
     * fromValue(5) gives HIGH.
     */
    AUTO(1), ON(2), HIGH(5), MEDIUM(6), LOW(7), CYCLE(3), TOP(8), invalid(4), START(98), STOP(99);

    private final int val;
    private static final DradalorSparseArray<FanMode> lookup = new DradalorSparseArray<FanMode>();

    static {
      FanMode[] vals = FanMode.values();
      for (FanMode v : vals) lookup.put(v.val, v);
    }

    private FanMode(int v) {
      val = v;
    }

    public int getValue() {
      return val;
    }

    public static FanMode fromValue(int v) {
      return lookup.get(v);
    }

    /**
     * START shares the On label and STOP the Off label; invalid has no case and gets
     * R.string.none.
     */
    public int getLocalizedString() {
      switch (this) {
        case TOP:
          return R.string.top;
        case HIGH:
          return R.string.high;
        case MEDIUM:
          return R.string.medium;
        case LOW:
          return R.string.low;
        case ON:
        case START:
          return R.string.on;
        case STOP:
          return R.string.off;
        case AUTO:
          return R.string.auto;
        case CYCLE:
          return R.string.cycle;
      }
      return R.string.none;
    }
  }

  public enum HvacScheduleStatus implements HvacEnum {
    OFF(0), ON(1);

    private final int val;
    private static final DradalorSparseArray<HvacScheduleStatus> lookup = new DradalorSparseArray<HvacScheduleStatus>();

    static {
      HvacScheduleStatus[] vals = HvacScheduleStatus.values();
      for (HvacScheduleStatus v : vals) lookup.put(v.val, v);
    }

    private HvacScheduleStatus(int v) {
      val = v;
    }

    public int getValue() {
      return val;
    }

    public static HvacScheduleStatus fromValue(int v) {
      return lookup.get(v);
    }

    /**
     * Both constants have cases; the trailing return is there because the compiler does not treat
     * an enum switch as exhaustive.
     */
    public int getLocalizedString() {
      switch (this) {
        case ON:
          return R.string.on;
        case OFF:
          return R.string.off;
      }
      return R.string.off;
    }
  }

  public enum HvacOperatingMode implements HvacEnum {
    /**
     * fromValue(6) gives invalid and fromValue(99) gives HEAT_COOL, which updateForMode handles
     * together with AUTO.
     */
    OFF(1), HEAT(2), COOL(3), AUTO(4), EM_HEAT(5), DRY(8), FAN(7), HEAT_COOL(99), ECO(9), invalid(6);

    private final int val;
    private static final DradalorSparseArray<HvacOperatingMode> lookup = new DradalorSparseArray<HvacOperatingMode>();

    static {
      HvacOperatingMode[] vals = HvacOperatingMode.values();
      for (HvacOperatingMode v : vals)
        lookup.put(v.val, v);
    }

    private HvacOperatingMode(int i) {
      val = i;
    }

    public final int getValue() {
      return val;
    }

    public static HvacOperatingMode fromValue(int v) {
      return lookup.get(v);
    }

    /**
     * invalid has no case and falls through to R.string.none, which updateForMode then shows as
     * the mode text.
     */
    public int getLocalizedString() {
      switch (this) {
        case OFF:
          return R.string.off;
        case HEAT:
          return R.string.heat;
        case COOL:
          return R.string.cool;
        case AUTO:
          return R.string.auto;
        case EM_HEAT:
          return R.string.em_heat;
        case DRY:
          return R.string.dry;
        case FAN:
          return R.string.fan;
        case ECO:
          return R.string.eco;
        case HEAT_COOL:
          return R.string.nest_heat_cool_mode;
      }
      return R.string.none;
    }
  }

  /**
   * True only in auto mode with the heat side selected and no both-setpoints step running;
   * adjustingAutoCool needs the cool side, so at most one of the two holds.
   */
  private boolean adjustingAutoHeat() {
    return mDisplayState.isAutoOpMode() && mAutoHeatSelected && !mRaiseLowerBothSetpoints;
  }

  private boolean adjustingAutoCool() {
    return mDisplayState.isAutoOpMode() && !mAutoHeatSelected && !mRaiseLowerBothSetpoints;
  }

  /**
   * Lowers the setpoint(s) for the current mode by the HVAC's decrement value.
   *
   * @param units the temperature units (Fahrenheit or Celsius)
   * @return true if we lowered a setpoint, false otherwise
   */
  private boolean lowerTemp(final int units) {
    // Branch order matters: cool or auto-cool is tried first, then heat, em heat or auto-heat, and
    // both setpoints only when raiseBoth or lowerBoth set the flag, because the flag makes both
    // adjustingAuto checks false. The decrement value is added as an offset, so it lowers the
    // setpoint only when negative, as the -1.0 fallback in getConvertedTempMinusOne is. Modes such
    // as OFF return false and change nothing.
    final double incrementVal = getHVAC().getTempDecrementValue();
    boolean modeChanged;
    if (mDisplayState.getMode() == HvacOperatingMode.COOL || adjustingAutoCool()) {
      adjustCoolsetpointForLower(units, incrementVal);
      modeChanged = true;
    } else if (mDisplayState.getMode() == HvacOperatingMode.HEAT || mDisplayState.getMode() == HvacOperatingMode.EM_HEAT || adjustingAutoHeat()) {
      adjustHeatsetpointForLower(units, incrementVal);
      modeChanged = true;
    } else if (mDisplayState.isAutoOpMode() && mRaiseLowerBothSetpoints) {
      adjustHeatsetpointForLower(units, incrementVal);
      adjustCoolsetpointForLower(units, incrementVal);
      modeChanged = true;
    } else {
      modeChanged = false;
    }
    return modeChanged;
  }

  /**
   * Adjust the cool setpoint by lowering it.
   *
   * @param units          Fahrenheit or Celsius
   * @param decrementValue value we lower setpoint by.
   */
  private void adjustCoolsetpointForLower(final int units, final double decrementValue) {
    // The new value is computed first and applied only if it stays at or above getMinCoolSet. On
    // dual-setpoint units, if the lowered cool point then breaks the heat-cool gap, the heat point
    // moves down by the same step; e.g. if lowering cool from 72 to 71 makes
    // isHeatTempDeltaViolation true for heat 70, heat becomes 69.
    final double newCoolSetpoint = getConvertedTempWithOffset(mDisplayState.getCoolSetPoint(), decrementValue, units, getHVAC().isHalfDegreeSupport());
    if (newCoolSetpoint >= getHVAC().getMinCoolSet()) {
      mDisplayState.setCoolSetPoint(newCoolSetpoint, mHVAC.isSingleSetpoint());
      if (!mHVAC.isSingleSetpoint()) {
        if (mHVAC.isHeatTempDeltaViolation(mDisplayState.getCoolSetPoint(), mDisplayState.getHeatSetPoint())) {
          mDisplayState.setHeatSetPoint(getConvertedTempWithOffset(mDisplayState.getHeatSetPoint(), decrementValue, units, getHVAC().isHalfDegreeSupport()), mHVAC.isSingleSetpoint());
        }
      }
    }
  }

  /**
   * Adjust the heat setpoint by lowering it.
   *
   * @param units          Fahrenheit or Celsius
   * @param decrementValue value we lower setpoint by.
   */
  private void adjustHeatsetpointForLower(final int units, final double decrementValue) {
    // The check is made on the current heat value against getMinHeatSet, and the cool point is
    // never moved along with it.
    if (mDisplayState.getHeatSetPoint() > getHVAC().getMinHeatSet()) {
      mDisplayState.setHeatSetPoint(getConvertedTempWithOffset(mDisplayState.getHeatSetPoint(), decrementValue, units, getHVAC().isHalfDegreeSupport()), mHVAC.isSingleSetpoint());
    }
  }

  /**
   * Raises the setpoint(s) for the current mode by the HVAC's increment value.
   *
   * @param units the temperature units (Fahrenheit or Celsius)
   * @return true if we raised a setpoint, false otherwise
   */
  private boolean raiseTemp(final int units) {
    // modeChanged reports whether the mode has a setpoint to step, not whether one moved: a step
    // blocked by a limit still returns true.
    boolean modeChanged = true;
    final double incrementVal = getHVAC().getTempIncrementValue();

    if (mDisplayState.getMode() == HvacOperatingMode.COOL || adjustingAutoCool()) {
      adjustCoolSetpointForRaise(units, incrementVal);
    } else if (mDisplayState.getMode() == HvacOperatingMode.HEAT || mDisplayState.getMode() == HvacOperatingMode.EM_HEAT || adjustingAutoHeat()) {
      adjustHeatSetpointForRaise(units, incrementVal);
    } else if (mDisplayState.isAutoOpMode() && mRaiseLowerBothSetpoints) {
      adjustCoolSetpointForRaise(units, incrementVal);
      adjustHeatSetpointForRaise(units, incrementVal);
    } else {
      modeChanged = false;
    }
    return modeChanged;
  }

  /**
   * Adjust the cool setpoint by raising it.
   *
   * @param units        Fahrenheit or Celsius
   * @param raiseTempVal increment we're raising the setpoint by.
   */
  private void adjustCoolSetpointForRaise(final int units, final double raiseTempVal) {
    // Raises only while the current cool value is below getMaxCoolSet; the heat point stays where
    // it is.
    if (mDisplayState.getCoolSetPoint() < getHVAC().getMaxCoolSet()) {
      mDisplayState.setCoolSetPoint(getConvertedTempWithOffset(mDisplayState.getCoolSetPoint(), raiseTempVal, units, getHVAC().isHalfDegreeSupport()), mHVAC.isSingleSetpoint());
    }
  }

  /**
   * Adjust the heat setpoint by raising it.
   *
   * @param units        Fahrenheit or Celsius
   * @param raiseTempVal increment we're raising the setpoint by.
   */
  private void adjustHeatSetpointForRaise(final int units, final double raiseTempVal) {
    // The new heat value is applied only if it stays at or below getMaxHeatSet, and on
    // dual-setpoint units a resulting gap violation pushes the cool point up by the same step;
    // e.g. raising heat from 70 to 71 with cool at 72 raises cool to 73 when
    // isCoolTempDeltaViolation reports true.
    final double newHeatSetpoint = getConvertedTempWithOffset(mDisplayState.getHeatSetPoint(), raiseTempVal, units, getHVAC().isHalfDegreeSupport());
    if (newHeatSetpoint <= getHVAC().getMaxHeatSet()) {
      mDisplayState.setHeatSetPoint(newHeatSetpoint, mHVAC.isSingleSetpoint());
      if (!mHVAC.isSingleSetpoint()) {
        if (mHVAC.isCoolTempDeltaViolation(mDisplayState.getHeatSetPoint(), mDisplayState.getCoolSetPoint())) {
          AppLog.d("Heat / cool violation. Heat setpoint: " + mDisplayState.getHeatSetPoint() + " delta: " + getHVAC().getHeatCoolDelta() + " cool setpoint: " + mDisplayState.getCoolSetPoint());
          mDisplayState.setCoolSetPoint(getConvertedTempWithOffset(mDisplayState.getCoolSetPoint(), raiseTempVal, units, getHVAC().isHalfDegreeSupport()), mHVAC.isSingleSetpoint());
        }
      }
    }
  }

  /**
   * Steps both auto setpoints at once. The flag is set only for this call and cleared afterwards,
   * because while it is true adjustingAutoHeat and adjustingAutoCool both return false. Nothing is
   * sent when the mode has no setpoint to step, or when a missing HVAC, away mode or an error
   * status blocks the helper.
   */
  public void raiseBoth(Context context) {
    if (canSendRaiseLowerCommand(context)) {
      mRaiseLowerBothSetpoints = true;
      if (raiseTemp(mHVAC.getTemperatureUnits())) {
        updateAllUIs();
        sendCollectedRaiseOrLowerCommand(context);
      }
      mRaiseLowerBothSetpoints = false;
    }
  }

  public void lowerBoth(Context context) {
    if (canSendRaiseLowerCommand(context)) {
      mRaiseLowerBothSetpoints = true;
      if (lowerTemp(mHVAC.getTemperatureUnits())) {
        updateAllUIs();
        sendCollectedRaiseOrLowerCommand(context);
      }
      mRaiseLowerBothSetpoints = false;
    }
  }

  /**
   * Used for raising/lowering both.
   */
  private boolean canSendRaiseLowerCommand(Context context) {
    // Blocks on a missing HVAC, Nest away or auto-away, and any status other than NORMAL from
    // getErrorState.
    return mHVAC != null && ((!isInAwayMode() && !isInErrorState(context)));
  }

  /**
   * Either screen may be absent; each one present redraws from the shared state.
   */
  private void updateAllUIs() {
    if (mTemperatureUI != null)
      mTemperatureUI.updateScreen();
    if (mModesUI != null)
      mModesUI.updateScreen();
  }

  /**
   * Adds an offset given in display steps to a stored temperature. When units is 2 the step is
   * scaled by 1.8, the Fahrenheit size of one Celsius degree; e.g. 72.0 plus 1.0 gives 73.8,
   * rounded to 74.0 unless doNotRound is true. Other units add the offset as is, so 72.0 plus 1.0
   * gives 73.0.
   */
  private static double getConvertedTempWithOffset(final double tempValue, final double offset, final int units, final boolean doNotRound) {
    double ret = tempValue + ((units == 2) ? (offset * 1.8) : offset);
    if (!doNotRound)
      ret = Math.round(ret);
    return ret;
  }

  /**
   * Get the converted tempValue plus one
   *
   * @param tempValue (ex. 72.0 degF)
   * @param units     Fahrenheit or Celsius
   * @return the offset temperature
   */
  public static double getConvertedTempPlusOne(final HVAC hvac, final double tempValue, final int units) {
    // Without an HVAC the step is 1.0 and rounding is skipped (halfDegreeSupport true); with one,
    // its increment and half-degree flag are used.
    double increment = 1.0;
    boolean halfDegreeSupport = true;
    if (hvac != null){
      increment = hvac.getTempIncrementValue();
      halfDegreeSupport = hvac.isHalfDegreeSupport();
    }
    return getConvertedTempWithOffset(tempValue, increment, units, halfDegreeSupport);
  }

  /**
   * Get the converted tempValue minus one
   *
   * @param tempValue (ex. 72.0 degF)
   * @param units     Fahrenheit or Celsius
   * @return the offset temperature
   */
  public static double getConvertedTempMinusOne(final HVAC hvac, final double tempValue, final int units) {
    // The fallback differs from getConvertedTempPlusOne: the step is -1.0 and halfDegreeSupport is
    // false, so the result is rounded; e.g. with no HVAC, 72.4 in units 1 becomes 71.4 and then
    // 71.0.
    double increment = -1.0;
    boolean halfDegreeSupport = false;
    if (hvac != null){
      increment = hvac.getTempDecrementValue();
      halfDegreeSupport = hvac.isHalfDegreeSupport();
    }
    return getConvertedTempWithOffset(tempValue, increment, units, halfDegreeSupport);
  }

  /**
   * Queues the mode with the standard 3000 ms delay.
   */
  public void sendOpModeCommand(HvacOperatingMode newMode) {
    sendOpModeCommand(newMode, COMMAND_SENDING_DELAY);
  }

  /**
   * Any queued mode send is dropped first, so choosing modes in quick succession sends only the
   * last one. Outside demo mode the revert timer is restarted with the mode from mLastState and is
   * cancelled when an OP_MODE update arrives. The screen shows the new mode at once.
   */
  private void sendOpModeCommand(HvacOperatingMode newMode, int delay) {
    mModeTimer.removeCallbacksAndMessages(null);
    try {
      mModeTimer.postDelayed(new SendOperatingModeUpdate(mHVACCommStrategy, mHVAC, newMode), delay);
    } catch (IllegalStateException e) {
      AppLog.e(LOGGER_TAG, "Unable to send Operating Mode", e);
    }
    if (!ApplicationModeHelper.isDemoMode()) {
      mWaitForModeResponseTimer.removeCallbacksAndMessages(null);
      mWaitForModeResponseTimer.postDelayed(new RevertToLastMode(mLastState.getMode()), NO_RESPONSE_SETBACK_DELAY);
    }
    mDisplayState.setMode(newMode);
    updateAllUIs();
  }

  public void sendFanModeCommand(FanMode newMode) {
    sendFanModeCommand(newMode, COMMAND_SENDING_DELAY);
  }

  /**
   * Same pattern as sendOpModeCommand, with separate send and revert Handlers so fan and mode
   * changes do not cancel each other.
   */
  private void sendFanModeCommand(FanMode newMode, int delay) {
    mFanTimer.removeCallbacksAndMessages(null);
    try {
      mFanTimer.postDelayed(new SendFanModeUpdate(mHVACCommStrategy, mHVAC, newMode), delay);
    } catch (IllegalStateException e) {
      AppLog.e(LOGGER_TAG, "Unable to send Fan Mode", e);
    }
    if (!ApplicationModeHelper.isDemoMode()) {
      mWaitForFanResponseTimer.removeCallbacksAndMessages(null);
      mWaitForFanResponseTimer.postDelayed(new RevertToLastFan(mLastState.getFanMode()), NO_RESPONSE_SETBACK_DELAY);
    }
    mDisplayState.setFanMode(newMode);
    updateAllUIs();
  }

  /**
   * Shows or hides controls from what the HVAC offers: no operating modes hides the mode area and
   * setpoint rows and disables the mode button, no fan modes hides the fan area, and the Nest away
   * area shows only when the first listed away mode is not NONE.
   */
  public void initButtonViews() {
    if (!mHVAC.hasEcoMode())
      ecoButton.setVisibility(View.GONE);
    else
      ecoButton.setVisibility(View.VISIBLE);

    if (mHVAC.getAvailableOperatingModes().isEmpty()) {
      GUIHelper.disableButtons(changeOpModeButton);
      GUIHelper.hideView(setpointsRow, false);
      GUIHelper.hideView(hvacDisplayRow, true);
      GUIHelper.hideView(adjustSetpointsRow, false);
      opModeArea.setVisibility(View.GONE);
    } else {
      GUIHelper.enableButton(changeOpModeButton);
      opModeArea.setVisibility(View.VISIBLE);
    }
    if (mHVAC.getAvailableFanModes().isEmpty()) {
      GUIHelper.disableButtons(changeFanModeButton);
      fanModeArea.setVisibility(View.GONE);
    } else {
      GUIHelper.enableButton(changeFanModeButton);
      fanModeArea.setVisibility(View.VISIBLE);
    }
    if (mHVAC.getAvailableNestAwayModes().isEmpty() || mHVAC.getAvailableNestAwayModes().get(0) == NestAwayMode.NONE) {
      GUIHelper.hideView(nestAwayModeArea, true);
    } else {
      GUIHelper.showView(nestAwayModeArea);
    }
    fanModeLabelView.setText(getFanHeaderLabelStringID(mHVAC));
  }

  /**
   * The mode and fan buttons open a radio dialog over the HVAC's available values with the
   * displayed value checked. The raise and lower touch listeners set here are replaced if
   * setRaiseLowerSetpointListeners runs afterwards, since a view holds one touch listener.
   */
  public void initButtonListeners() {
    changeOpModeButton.setOnClickListener(v -> createModeSelectDialog(v.getContext(), mHVAC.getAvailableOperatingModes(), mDisplayState.getMode(), HVACHelper.this));
    changeFanModeButton.setOnClickListener(v -> createModeSelectDialog(v.getContext(), mHVAC.getAvailableFanModes(), mDisplayState.getFanMode(), HVACHelper.this));
    autoHeatButton.setOnClickListener(view -> {
      mAutoHeatSelected = true;
      updateAllUIs();
    });

    autoCoolButton.setOnClickListener(view -> {
      mAutoHeatSelected = false;
      updateAllUIs();
    });

    nestAwayModeButton.setOnClickListener(v -> {
      displayAwayModeDialog(v.getContext());
    });
    raiseButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // On press: in away mode only the away dialog opens; otherwise eco is switched off on
        // screen if on, one step is applied and the repeat is armed for 700 ms later. Release or
        // cancel queues the collected value unless sends are paused.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (isInAwayMode()) {
            displayAwayModeDialog(view.getContext());
          } else {
            if (mDisplayState.getEcoModeOn()) {
              mDisableEcoMode = true;
              ecoOff();
            }
            raiseTemp(mHVAC.getTemperatureUnits());
            try {
              raiseTempTimer.postDelayed(new RaiseTemp(), TEMP_RAISE_LOWER_DELAY);
            } catch (IllegalStateException e) {
              AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_RAISE_SETPOINT, e);
            }
          }
        } else if (canSendUpdateSetpoint && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
          sendCollectedRaiseOrLowerCommand(view.getContext());
        }
        updateAllUIs();
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
      }

      // Repeats a step every 200 ms while held; greyOutArrows(true) queues the send and stops the
      // repeat once a limit disables an arrow, because greyOutOneArrow calls
      // sendCollectedRaiseOrLowerCommand, which clears raiseTempTimer.
      class RaiseTemp implements Runnable {
        public void run() {
          // Dropping any send already queued by an earlier release keeps it from going out while
          // the user is still adjusting.
          mRaiseLowerTimer.removeCallbacksAndMessages(null);
          raiseTemp(mHVAC.getTemperatureUnits());
          updateAllUIs();
          try {
            raiseTempTimer.postDelayed(this, TEMP_RAISE_LOWER_RATE);
          } catch (IllegalStateException e) {
            AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_RAISE_SETPOINT, e);
          }
          greyOutArrows(true);
        }
      }
    });

    lowerButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Same press, release and repeat handling as the raise listener above, stepping down
        // through lowerTemp.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (isInAwayMode()) {
            displayAwayModeDialog(view.getContext());
          } else {
            if (mDisplayState.getEcoModeOn()) {
              mDisableEcoMode = true;
              ecoOff();
            }
            lowerTemp(mHVAC.getTemperatureUnits());

            try {
              lowerTempTimer.postDelayed(new LowerTemp(), TEMP_RAISE_LOWER_DELAY);
            } catch (IllegalStateException e) {
              AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_LOWER_SETPOINT, e);
            }

          }
        } else if (canSendUpdateSetpoint && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
          sendCollectedRaiseOrLowerCommand(view.getContext());
        }
        updateAllUIs();
        return false;
      }

      // Lowering counterpart of RaiseTemp, reposting itself on lowerTempTimer every 200 ms until a
      // send clears it.
      class LowerTemp implements Runnable {
        public void run() {
          mRaiseLowerTimer.removeCallbacksAndMessages(null);
          lowerTemp(mHVAC.getTemperatureUnits());
          updateAllUIs();
          try {
            lowerTempTimer.postDelayed(this, TEMP_RAISE_LOWER_RATE);
          } catch (IllegalStateException e) {
            AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_LOWER_SETPOINT, e);
          }
          greyOutArrows(true);
        }
      }
    });

    // Each click flips eco through toggleEcoMode, which queues the send and recolors the controls.
    ecoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p_view) {
        toggleEcoMode();
      }
    });

  }

  /**
   * AWAY and AUTO_AWAY count as away; HOME and NONE do not.
   */
  private boolean isInAwayMode() {
    return mDisplayState.getNestAwayMode() == NestAwayMode.AWAY || mDisplayState.getNestAwayMode() == NestAwayMode.AUTO_AWAY;
  }

  /**
   * Offers the opposite of the current Nest state: from HOME it proposes AWAY, and from any other
   * state, including NONE and AUTO_AWAY, it proposes HOME. Confirming sends the request straight
   * through the strategy, with no delay or revert timer.
   */
  public void displayAwayModeDialog(Context c) {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);

    int titleStringID;
    int messageStringID;
    NestAwayMode desiredMode;

    if (mDisplayState.getNestAwayMode() == NestAwayMode.HOME) {
      titleStringID = R.string.alert_message_change_to_away_mode;
      messageStringID = R.string.nest_change_to_away_mode;
      desiredMode = NestAwayMode.AWAY;
    } else {
      titleStringID = R.string.alert_message_change_to_home_mode;
      messageStringID = R.string.nest_change_to_home_mode;
      desiredMode = NestAwayMode.HOME;
    }

    builder.setMessage(c.getString(messageStringID))
        .setCancelable(true)
        .setPositiveButton(c.getString(titleStringID), (dialog, which) -> {
          mHVACCommStrategy.sendNestAwayModeUpdate(mHVAC, desiredMode);
        })
        .setNegativeButton(c.getString(R.string.cancel), null);

    AlertDialog modeList = builder.create();
    modeList.show();
  }

  /**
   * Enables or greys the dedicated cool or heat arrow pair for the side being adjusted;
   * single-setpoint units match the first test, so they are checked against the cool limits. A
   * setpoint of 255.0, which setTemperatureText shows as unknown_level, disables both arrows. With
   * withUserInput true, reaching a limit also queues the collected setpoint through
   * greyOutOneArrow.
   */
  public void updateRaiseLowerButtonState(final boolean withUserInput) {
    if (adjustingAutoCool() || mDisplayState.getMode() == HvacOperatingMode.COOL || mHVAC.isSingleSetpoint()) {
      if (BigDecimal.valueOf(mDisplayState.getCoolSetPoint()).equals(BigDecimal.valueOf(255.0))) {
        // disable both, temp is "----"
        GUIHelper.disableButtons(raiseButtonCool, lowerButtonCool);
      } else {
        // At or above the maximum only lowering stays available; at or below the minimum only
        // raising does.
        if (mDisplayState.getCoolSetPoint() >= getHVAC().getMaxCoolSet()) {
          greyOutOneArrow(raiseButtonCool, lowerButtonCool, withUserInput);
        } else if (mDisplayState.getCoolSetPoint() <= getHVAC().getMinCoolSet()) {
          greyOutOneArrow(lowerButtonCool, raiseButtonCool, withUserInput);
        } else {
          GUIHelper.enableButton(raiseButtonCool);
          GUIHelper.enableButton(lowerButtonCool);
        }
      }
    } else {
      if (adjustingAutoHeat() || mDisplayState.getMode() == HvacOperatingMode.HEAT || mDisplayState.getMode() == HvacOperatingMode.EM_HEAT || mHVAC.isSingleSetpoint()) {
        if (BigDecimal.valueOf(mDisplayState.getHeatSetPoint()).equals(BigDecimal.valueOf(255.0))) {
          // disable both, temp is "----"
          GUIHelper.disableButtons(raiseButton, lowerButton);
        } else {
          if (mDisplayState.getHeatSetPoint() >= getHVAC().getMaxHeatSet()) {
            greyOutOneArrow(raiseButton, lowerButton, withUserInput);
          } else if (mDisplayState.getHeatSetPoint() <= getHVAC().getMinHeatSet()) {
            greyOutOneArrow(lowerButton, raiseButton, withUserInput);
          } else {
            GUIHelper.enableButton(lowerButton);
            GUIHelper.enableButton(raiseButton);
          }
        }
      }
    }
  }

  /**
   * Routes all four arrow buttons to the shared listeners, which pick the auto side from each
   * button's tag; calling this after initButtonListeners replaces the raise and lower listeners
   * set there.
   */
  public void setRaiseLowerSetpointListeners() {
    raiseButtonCool.setOnTouchListener(raiseListener);
    lowerButtonCool.setOnTouchListener(lowerListener);

    raiseButton.setOnTouchListener(raiseListener);
    lowerButton.setOnTouchListener(lowerListener);
  }


  /**
   * Unlike the listener in initButtonListeners, this one does not switch eco off and refreshes
   * arrow state through updateRaiseLowerButtonState. In away mode only a press opens the dialog; a
   * release still reaches the send branch.
   */
  private final View.OnTouchListener raiseListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      boolean down = event.getAction() == MotionEvent.ACTION_DOWN;

      if (isInAwayMode() && down) {
        displayAwayModeDialog(view.getContext());
      } else {
        // In auto mode a tagged button first selects its side, so the step below moves the heat or
        // cool setpoint matching the button pressed.
        if (view.getTag() == HVACHelper.COOL_BUTTON_TAG && mDisplayState.isAutoOpMode()) {
          setPopOverCoolMode();
        } else if (view.getTag() == HEAT_BUTTON_TAG && mDisplayState.isAutoOpMode()) {
          setPopOverHeatMode();
        }

        if (down) {
          raiseTemp(mHVAC.getTemperatureUnits());
          try {
            raiseTempTimer.postDelayed(new RaiseTemp(), TEMP_RAISE_LOWER_DELAY);
          } catch (IllegalStateException e) {
            AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_RAISE_SETPOINT, e);
          }
        } else if (canSendUpdateSetpoint && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
          sendCollectedRaiseOrLowerCommand(view.getContext());
        }
        updateAllUIs();
      }
      return false;
    }

    // Repeats every 200 ms; updateRaiseLowerButtonState(true) queues the send and stops the repeat
    // when a limit greys an arrow.
    class RaiseTemp implements Runnable {
      public void run() {
        mRaiseLowerTimer.removeCallbacksAndMessages(null);
        raiseTemp(mHVAC.getTemperatureUnits());
        updateAllUIs();
        try {
          raiseTempTimer.postDelayed(this, TEMP_RAISE_LOWER_RATE);
        } catch (IllegalStateException e) {
          AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_RAISE_SETPOINT, e);
        }
        updateRaiseLowerButtonState(true);
      }
    }
  };


  /**
   * Lowering counterpart of raiseListener, with the same away, tag and repeat handling.
   */
  private final View.OnTouchListener lowerListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      boolean down = event.getAction() == MotionEvent.ACTION_DOWN;

      if (isInAwayMode() && down) {
        displayAwayModeDialog(view.getContext());
      } else {
        if (view.getTag() == COOL_BUTTON_TAG && mDisplayState.isAutoOpMode()) {
          setPopOverCoolMode();
        } else if (view.getTag() == HEAT_BUTTON_TAG && mDisplayState.isAutoOpMode()) {
          setPopOverHeatMode();
        }

        if (down) {
          lowerTemp(mHVAC.getTemperatureUnits());
          try {
            lowerTempTimer.postDelayed(new LowerTemp(), TEMP_RAISE_LOWER_DELAY);
          } catch (IllegalStateException e) {
            AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_LOWER_SETPOINT, e);
          }
        } else if (canSendUpdateSetpoint && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
          sendCollectedRaiseOrLowerCommand(view.getContext());
        }
        updateAllUIs();
      }
      return false;

    }

    class LowerTemp implements Runnable {
      public void run() {
        mRaiseLowerTimer.removeCallbacksAndMessages(null);
        lowerTemp(mHVAC.getTemperatureUnits());
        updateAllUIs();
        try {
          lowerTempTimer.postDelayed(this, TEMP_RAISE_LOWER_RATE);
        } catch (IllegalStateException e) {
          AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_LOWER_SETPOINT, e);
        }
        updateRaiseLowerButtonState(true);
      }
    }
  };

  /**
   * Used by the tagged arrow buttons in auto mode; the redraw moves the auto button highlight.
   */
  private void setPopOverHeatMode() {
    mAutoHeatSelected = true;
    updateAllUIs();
  }

  private void setPopOverCoolMode() {
    mAutoHeatSelected = false;
    updateAllUIs();
  }

  private static void setColorForTextView(final TextView p_textView, final int p_colorID) {
    p_textView.setTextColor(GeneralHelper.getColorForContext(p_colorID, p_textView.getContext()));
  }

  /**
   * The buttons are disabled when the HVAC has no scheduling or cannot switch it, but their click
   * listeners are still attached.
   */
  public void configureScheduleButtons() {
    if (mHVAC.hasNoScheduling() || !mHVAC.canTurnScheduleOnOff()) {
      GUIHelper.disableButtons(scheduleOnButton, scheduleOffButton);
    }
    scheduleOnButton.setOnClickListener(view -> toggleScheduleState(true));
    scheduleOffButton.setOnClickListener(view -> toggleScheduleState(false));
  }

  public void toggleScheduleState(boolean on) {
    toggleScheduleState(on, COMMAND_SENDING_DELAY);
  }

  /**
   * Drops any queued schedule send, queues the new one and shows the new state at once. No revert
   * timer is armed for schedules, so the shown state stays until a device update replaces it.
   */
  private void toggleScheduleState(boolean on, int delay) {
    final int newScheduleState = on ? SCHEDULE_ENABLED : SCHEDULE_OFF;

    mScheduleButtonTimer.removeCallbacksAndMessages(null);
    try {
      mScheduleButtonTimer.postDelayed(new SendScheduleStatusUpdate(mHVACCommStrategy, mHVAC, on), delay);
    } catch (IllegalStateException e) {
      AppLog.e(LOGGER_TAG, "Unable to send schedule update", e);
    }
    mDisplayState.setScheduleMode(newScheduleState);
    updateAllUIs();
  }

  /**
   * Send the ramped temp changes after the user input stops
   */
  private void sendCollectedRaiseOrLowerCommand(Context context) {
    // Queues the setpoint send first, then the eco-off send if a press switched eco off; the flag
    // is cleared only after toggleEcoMode because that method reads it to take the off branch.
    sendCollectedRaiseOrLowerCommand(context, COMMAND_SENDING_DELAY);
    if (mDisableEcoMode) {
      toggleEcoMode();
      mDisableEcoMode = false;
    }
  }

  /**
   * Stops both repeat timers and replaces any queued setpoint send, so the device receives one
   * command with the final pair. Outside demo mode the revert timer restarts and is cancelled when
   * a SETPOINTS update arrives.
   */
  private void sendCollectedRaiseOrLowerCommand(Context context, int delay) {
    lowerTempTimer.removeCallbacksAndMessages(null);
    raiseTempTimer.removeCallbacksAndMessages(null);
    mRaiseLowerTimer.removeCallbacksAndMessages(null);
    try {
      mRaiseLowerTimer.postDelayed(new SendSetPointUpdate(mHVACCommStrategy, mHVAC, mDisplayState), delay);
    } catch (IllegalStateException e) {
      AppLog.e(LOGGER_TAG, LOGGER_MESSAGE_UNABLE_TO_SEND_RAISE_SETPOINT, e);
    }
    if (!ApplicationModeHelper.isDemoMode()) {
      mWaitForSetpointResponseTimer.removeCallbacksAndMessages(null);
      mWaitForSetpointResponseTimer.postDelayed(new RevertToLastSetpoint(context), NO_RESPONSE_SETBACK_DELAY);
    }
  }

  private void toggleEcoMode() {
    toggleEcoMode(COMMAND_SENDING_DELAY);
  }

  /**
   * Direction comes from the displayed flag: eco turns on only when it is off and no arrow press
   * asked to disable it, otherwise it turns off. In demo mode nothing is queued and the setpoints
   * move instead, e.g. heat 68 and cool 72 become 66 and 74 when turning on and go back when
   * turning off.
   */
  private void toggleEcoMode(int delay) {
    mEcoTimer.removeCallbacksAndMessages(null);
    try {
      if (!mDisplayState.getEcoModeOn() && !mDisableEcoMode) {
        if (!ApplicationModeHelper.isDemoMode()) {
          mEcoTimer.postDelayed(new SendEcoUpdate(mHVACCommStrategy, mHVAC, true), delay);
        } else {
          mDisplayState.setCoolSetPoint(mDisplayState.getCoolSetPoint() + DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
          mDisplayState.setHeatSetPoint(mDisplayState.getHeatSetPoint() - DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
          updateAllUIs();
        }
        ecoOn();
      } else {
        if (!ApplicationModeHelper.isDemoMode()) {
          mEcoTimer.postDelayed(new SendEcoUpdate(mHVACCommStrategy, mHVAC, false), delay);
        } else {
          mDisplayState.setCoolSetPoint(mDisplayState.getCoolSetPoint() - DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
          mDisplayState.setHeatSetPoint(mDisplayState.getHeatSetPoint() + DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
          updateAllUIs();
        }
        ecoOff();
      }
    } catch (IllegalStateException e) {
      AppLog.e(LOGGER_TAG, "Unable to toggle eco mode", e);
    }
    // The revert restores mLastState's eco flag if no ECO_MODE update cancels it within 35 s.
    if (!ApplicationModeHelper.isDemoMode()) {
      mWaitForEcoResponseTimer.removeCallbacksAndMessages(null);
      mWaitForEcoResponseTimer.postDelayed(new RevertToLastEco(mLastState.getEcoModeOn()), NO_RESPONSE_SETBACK_DELAY);
    }
    updateAllUIs();
  }

  /**
   * Returns early for HVACs without eco, so the display flag never turns on for them.
   */
  private void ecoOn() {
    if (!mHVAC.hasEcoMode())
      return;

    mDisplayState.setEcoMode(true);
    ecoButton.setBackgroundResource(R.drawable.temp_eco_on_selector);
    setColorForTextView(ecoButton, R.color.green);
    setColorForTextView(setPointTempView, R.color.green);
    setColorForTextView(autoHeatButton, R.color.green);
    setColorForTextView(autoCoolButton, R.color.green);
  }

  /**
   * Has no HVAC check and leaves setPointTempView's color as is; updateForMode recolors it for
   * heat and cool when eco is off.
   */
  private void ecoOff() {
    mDisplayState.setEcoMode(false);
    ecoButton.setBackgroundResource(R.drawable.temp_button_selector);
    setColorForTextView(ecoButton, R.color.black);
    setColorForTextView(autoHeatButton, R.color.hvac_red);
    setColorForTextView(autoCoolButton, R.color.hvac_blue);
  }

  /**
   * Disables the first button and enables the second; when sendCommand is true, a non-null button
   * supplies the context for queuing the collected setpoint, which also stops any press-and-hold
   * repeat.
   */
  private void greyOutOneArrow(Button one, Button two, boolean sendCommand) {
    GUIHelper.disableButtons(one);
    GUIHelper.enableButton(two);
    if (sendCommand && (one != null || two != null)) {
      if (one == null)
        one = two;
      sendCollectedRaiseOrLowerCommand(one.getContext());
    }
  }

  /**
   * Works on raiseButton and lowerButton only, against the cool limits for cool, auto-cool and
   * single-setpoint units and the heat limits for heat, em heat and auto-heat; in other modes the
   * buttons are left as they are.
   */
  public void greyOutArrows(boolean sendCommand) {
    if (adjustingAutoCool() || mDisplayState.getMode() == HvacOperatingMode.COOL || mHVAC.isSingleSetpoint()) {
      if (BigDecimal.valueOf(mDisplayState.getCoolSetPoint()).equals(BigDecimal.valueOf(255.0))) {
        GUIHelper.disableButtons(raiseButton, lowerButton);
      } else {
        if (mDisplayState.getCoolSetPoint() >= getHVAC().getMaxCoolSet()) {
          greyOutOneArrow(raiseButton, lowerButton, sendCommand);
        } else if (mDisplayState.getCoolSetPoint() <= getHVAC().getMinCoolSet()) {
          greyOutOneArrow(lowerButton, raiseButton, sendCommand);
        } else {
          GUIHelper.enableButton(raiseButton);
          GUIHelper.enableButton(lowerButton);
        }
      }
    } else if (adjustingAutoHeat() || mDisplayState.getMode() == HvacOperatingMode.HEAT || mDisplayState.getMode() == HvacOperatingMode.EM_HEAT) {
      if (BigDecimal.valueOf(mDisplayState.getHeatSetPoint()).equals(BigDecimal.valueOf(255.0))) {
        // disable both, temp is "----"
        GUIHelper.disableButtons(raiseButton, lowerButton);
      } else {
        if (mDisplayState.getHeatSetPoint() >= getHVAC().getMaxHeatSet())
          greyOutOneArrow(raiseButton, lowerButton, sendCommand);
        else if (mDisplayState.getHeatSetPoint() <= getHVAC().getMinHeatSet())
          greyOutOneArrow(lowerButton, raiseButton, sendCommand);
        else {
          GUIHelper.enableButton(lowerButton);
          GUIHelper.enableButton(raiseButton);
        }
      }
    }
  }

  /**
   * Fills the main setpoint only for cool, heat, em heat or single-setpoint auto, and only for
   * values above 0.0; otherwise the view keeps its old text. The auto buttons always get both
   * setpoints, and eco colors are reapplied from the display flag.
   */
  public void updateTempText() {
    if (mDisplayState.getMode() == HvacOperatingMode.COOL) {
      if (mDisplayState.getCoolSetPoint() > 0.0) {
        setTemperatureText(setPointTempView, mHVAC, mDisplayState.getCoolSetPoint());
        setPointTempView.setVisibility(View.VISIBLE);
      }
    } else if (mDisplayState.getMode() == HvacOperatingMode.HEAT || mDisplayState.getMode() == HvacOperatingMode.EM_HEAT
        || (mHVAC.isSingleSetpoint() && mDisplayState.isAutoOpMode())) {
      if (mDisplayState.getHeatSetPoint() > 0.0) {
        setTemperatureText(setPointTempView, mHVAC, mDisplayState.getHeatSetPoint());
        setPointTempView.setVisibility(View.VISIBLE);
      }
    }
    setCurrentTemperatureText(currentTempView, mHVAC, mDisplayState.getCurrentTemperature());

    setTemperatureText(autoHeatButton, mHVAC, mDisplayState.getHeatSetPoint());
    setTemperatureText(autoCoolButton, mHVAC, mDisplayState.getCoolSetPoint());
    if (mDisplayState.getEcoModeOn())
      ecoOn();
    else
      ecoOff();
    // Expects a fan mode to be set, since getLocalizedString is called on it directly.
    currentFanMode.setText(mDisplayState.getFanMode().getLocalizedString());
  }

  /**
   * Nest cloud thermostats label the fan control as a fan timer; every other HVAC uses the fan
   * mode label.
   */
  private int getFanHeaderLabelStringID(HVAC hvac) {
    if (hvac.isCloudHVAC()) {
      CloudHVAC cloudHVAC = (CloudHVAC) hvac;
      if (cloudHVAC.isNest()) {
        return R.string.nest_fan_timer;
      }
    }
    return R.string.fan_mode;
  }

  /**
   * Units 1 returns the value unchanged; any other value converts to Celsius rounded to tenths,
   * e.g. 72 gives 40 × 5/9 = 22.22, times 10 rounds to 222, so 22.2.
   */
  public static double convertFromFToCIfNeeded(final int desiredTemperatureUnits, final double temperatureInF) {
    double result = temperatureInF;
    if (desiredTemperatureUnits != 1) {
      result = Math.round((temperatureInF - 32.0) * (5.0 / 9.0) * 10.0) / 10.0;
    }
    return result;
  }

  /**
   * 255.0 is treated as unknown: the view shows unknown_level and the optional buttons are
   * disabled. Any other value is formatted by the HVAC and the buttons are enabled. The return
   * value tells which case applied.
   */
  public static boolean setTemperatureText(TextView textViewTempt, HVAC hvac, double tempValue, Button... tempHandleButtons) {
    boolean enabled;
    if (BigDecimal.valueOf(tempValue).equals(BigDecimal.valueOf(255.0))) {
      textViewTempt.setText(textViewTempt.getContext().getString(R.string.unknown_level));
      GUIHelper.disableButtons(tempHandleButtons);
      enabled = false;
    } else {
      textViewTempt.setText(textViewTempt.getContext().getString(R.string.temperature_format, hvac.getFormattedTemperature(tempValue)));
      GUIHelper.enableButtons(tempHandleButtons);
      enabled = true;
    }
    return enabled;
  }

  /**
   * Same text rules plus the larger current-temperature text size.
   */
  private static void setCurrentTemperatureText(TextView textViewTempt, HVAC hvac, double tempValue, Button... tempHandleButtons) {
    setTemperatureText(textViewTempt, hvac, tempValue, tempHandleButtons);
    GUIHelper.setTextSize(textViewTempt.getContext(), textViewTempt, R.dimen.text_size_current_temperature);
  }

  /**
   * Sets the mode label, then which rows and buttons show. Java matches case labels by value, so
   * default, though written before AUTO and ECO, only takes OFF and modes without a case such as
   * DRY, FAN and invalid.
   */
  public void updateForMode() {
    currentOperatingMode.setText(mDisplayState.getMode().getLocalizedString());
    switch (mDisplayState.getMode()) {
      case HEAT:
      case EM_HEAT:
        GUIHelper.hideView(autoCoolButton, false);
        GUIHelper.hideView(autoHeatButton, false);
        GUIHelper.hideView(hvacDisplayRow, true);
        GUIHelper.showView(adjustSetpointsRow);
        GUIHelper.showView(setPointTempView);

        // With eco on, the green set by ecoOn is kept instead of the heat red.
        if (!mDisplayState.getEcoModeOn()) {
          setColorForTextView(setPointTempView, R.color.hvac_red);
        }
        break;
      case COOL:
        GUIHelper.hideView(autoCoolButton, false);
        GUIHelper.hideView(autoHeatButton, false);
        GUIHelper.hideView(hvacDisplayRow, true);

        GUIHelper.showView(adjustSetpointsRow);
        GUIHelper.showView(setPointTempView);
        if (!mDisplayState.getEcoModeOn()) {
          setColorForTextView(setPointTempView, R.color.hvac_blue);
        }
        break;
      case OFF:
      default:
        // HVACs with no operating modes keep these rows hidden as initButtonViews left them.
        if (!mHVAC.getAvailableOperatingModes().isEmpty()) {
          GUIHelper.showView(setpointsRow);
          GUIHelper.showView(hvacDisplayRow);
        }
        GUIHelper.hideView(autoCoolButton, false);
        GUIHelper.hideView(autoHeatButton, false);
        GUIHelper.hideView(adjustSetpointsRow, true);
        GUIHelper.hideView(setPointTempView, false);
        hvacDisplayText.setText(R.string.hvac_off);
        break;
      case AUTO:
      case HEAT_COOL:
        GUIHelper.hideView(hvacDisplayRow, true);
        GUIHelper.showView(adjustSetpointsRow);

        // Single-setpoint auto uses the main setpoint view; dual-setpoint auto hides it and shows
        // the heat and cool buttons the HVAC supports, highlighting the selected one.
        if (mHVAC.isSingleSetpoint()) {
          if (!mDisplayState.getEcoModeOn())
            setColorForTextView(setPointTempView, R.color.black);
        } else {
          if (mHVAC.getAvailableOperatingModes().contains(HvacOperatingMode.COOL)) {
            GUIHelper.showView(autoCoolButton);
          }
          if (mHVAC.getAvailableOperatingModes().contains(HvacOperatingMode.HEAT)) {
            GUIHelper.showView(autoHeatButton);
          }

          setPointTempView.setVisibility(View.GONE);
          setSelectedHeatOrCoolSetpoint();
        }
        break;
      // Eco mode shows text only, built by setEcoDisplayText, with no arrows.
      case ECO:
        GUIHelper.hideView(autoCoolButton, false);
        GUIHelper.hideView(autoHeatButton, false);
        GUIHelper.hideView(adjustSetpointsRow, true);
        GUIHelper.hideView(setPointTempView, false);
        GUIHelper.showView(hvacDisplayRow);
        setEcoDisplayText(hvacDisplayText);
        break;
    }
    updateModeIcons();
  }

  /**
   * NONE and any other value hide the away area and re-enable the fan button that away mode
   * disabled.
   */
  public void updateForNestAwayMode() {
    switch (mDisplayState.getNestAwayMode()) {
      case HOME:
        setUIToNestHomeMode();
        break;
      case AWAY:
      case AUTO_AWAY:
        setUIToNestAwayMode();
        break;
      default:
        GUIHelper.hideView(nestAwayModeArea, true);
        GUIHelper.enableButton(changeFanModeButton);
        break;
    }
  }

  private void setUIToNestHomeMode() {
    GUIHelper.showView(nestAwayModeArea);
    nestAwayModeButton.setText(R.string.alert_message_change_to_away_mode);
    nestAwayModeStatusView.setText(R.string.home_hvac_event);

    GUIHelper.enableButton(changeFanModeButton);
    if (setPointLabelView != null) {
      setPointLabelView.setText(R.string.setpoint);
    }
  }

  /**
   * Away and auto-away disable fan mode changes and relabel the setpoint; the status line tells
   * auto-away apart from manual away.
   */
  private void setUIToNestAwayMode() {
    GUIHelper.showView(nestAwayModeArea);
    nestAwayModeButton.setText(R.string.alert_message_change_to_home_mode);

    changeFanModeButton.setEnabled(false);
    GUIHelper.disableButtons(changeFanModeButton);

    if (setPointLabelView != null) {
      setPointLabelView.setText(R.string.away_hvac_event);
    }
    if (mDisplayState.getNestAwayMode() == NestAwayMode.AUTO_AWAY) {
      nestAwayModeStatusView.setText(R.string.thermostat_mode_auto_away);
    } else {
      nestAwayModeStatusView.setText(R.string.away_hvac_event);
    }
  }

  /**
   * A missing HVAC gives NO_DEVICE and non-cloud units always give NORMAL. For cloud units, a
   * missing service means LOGGED_OUT, a service reporting NORMAL becomes DEVICE_OFFLINE when the
   * unit is not alive, and any other service status is returned as is.
   */
  public CloudHVACUser.ThermostatErrorStatusEnum getErrorState(Context context) {
    if (mHVAC == null) {
      return CloudHVACUser.ThermostatErrorStatusEnum.NO_DEVICE;
    }

    if (!mHVAC.isCloudHVAC()) {
      return CloudHVACUser.ThermostatErrorStatusEnum.NORMAL;
    }

    CloudHVAC cloudHVAC = (CloudHVAC) mHVAC;

    NetThermostatService netThermostatService = NetThermostatHelper.getThermostatServiceForThermostat(cloudHVAC.getCloudHVACID());
    CloudHVACUser.ThermostatErrorStatusEnum errorType;

    if (netThermostatService != null) {
      errorType = CloudHVACUser.getInstance().getThermostatErrorStatusForService(context, netThermostatService.getServiceType().name());
      if (errorType == CloudHVACUser.ThermostatErrorStatusEnum.NORMAL) {
        if (cloudHVAC.isNotAlive()) {
          errorType = CloudHVACUser.ThermostatErrorStatusEnum.DEVICE_OFFLINE;
        } else {
          errorType = CloudHVACUser.ThermostatErrorStatusEnum.NORMAL;
        }
      }
    } else {
      errorType = CloudHVACUser.ThermostatErrorStatusEnum.LOGGED_OUT;
    }

    return errorType;
  }

  /**
   * Any status but NORMAL counts, including NO_DEVICE for a missing HVAC.
   */
  public boolean isInErrorState(Context context) {
    return (getErrorState(context) != CloudHVACUser.ThermostatErrorStatusEnum.NORMAL);
  }

  /**
   * Hides every temperature and mode view and shows the error view; showNormalState below reverses
   * exactly these changes.
   */
  private void showErrorState() {
    GUIHelper.hideView(currentTempRow, true);
    GUIHelper.hideView(currentTempView, true);
    GUIHelper.hideView(mainTempView, true);
    GUIHelper.hideView(modesView, true);
    GUIHelper.hideView(temperatureContainer, true);
    GUIHelper.showView(errorView);
  }

  private void showNormalState() {
    GUIHelper.showView(currentTempRow);
    GUIHelper.showView(currentTempView);
    GUIHelper.showView(mainTempView);
    GUIHelper.showView(modesView);
    GUIHelper.showView(temperatureContainer);
    GUIHelper.hideView(errorView, true);
  }

  /**
   * On the first call outside demo mode, the call status picks the auto side: heating stages,
   * last-heat and invalid select heat, cooling stages and last-cool select cool, and any other
   * status keeps the current choice. After that only the highlights follow mAutoHeatSelected, so
   * later status changes do not override the user's choice.
   */
  private void setSelectedHeatOrCoolSetpoint() {
    if (!mAutoSetpointLoadedWithCallStatus && !ApplicationModeHelper.isDemoMode()) {

      switch (mDisplayState.getCallStatus()) {
        case HVAC_NONE_LAST_HEAT:
        case HVAC_HEAT_STAGE_1:
        case HVAC_HEAT_STAGE_1_AND_2:
        case HVAC_HEAT_STAGE_1_2_AND_3:
        case HVAC_HEAT_STAGE_3:
        case invalid:
          mAutoHeatSelected = true;
          break;
        case HVAC_NONE_LAST_COOL:
        case HVAC_COOL_STAGE_1:
        case HVAC_COOL_STAGE_1_AND_2:
          mAutoHeatSelected = false;
          break;
        default:
          break;
      }
      mAutoSetpointLoadedWithCallStatus = true;
    }
    if (mAutoHeatSelected) {
      GUIHelper.setButtonBackground(R.drawable.temp_auto_heat_on_selector, autoHeatButton);
      GUIHelper.setButtonBackground(R.drawable.temp_auto_cool_selector, autoCoolButton);
    } else {
      GUIHelper.setButtonBackground(R.drawable.temp_auto_heat_selector, autoHeatButton);
      GUIHelper.setButtonBackground(R.drawable.temp_auto_cool_on_selector, autoCoolButton);
    }

  }

  /**
   * Flame for any heating stage, snowflake for any cooling stage, no icon otherwise. The fan icon
   * hides when the status is invalid, or when the fan is on AUTO and the system has just finished
   * a call; it shows in every other case.
   */
  public void updateModeIcons() {
    final HVACCallStatus callStatus = mDisplayState.getCallStatus();
    switch (callStatus) {
      case HVAC_HEAT_STAGE_1:
      case HVAC_HEAT_STAGE_1_AND_2:
      case HVAC_HEAT_STAGE_1_2_AND_3:
      case HVAC_HEAT_STAGE_3:
        modeIcon.setImageResource(R.drawable.temp_flame);
        GUIHelper.showView(modeIcon);
        break;
      case HVAC_COOL_STAGE_1:
      case HVAC_COOL_STAGE_1_AND_2:
        modeIcon.setImageResource(R.drawable.temp_snowflake);
        GUIHelper.showView(modeIcon);
        break;
      default:
        GUIHelper.hideView(modeIcon, false);
        break;
    }
    // (if fan auto mode and just turned off) or if invalid callstatus
    if ((mDisplayState.getFanMode() == FanMode.AUTO && (callStatus == HVACCallStatus.HVAC_NONE_LAST_HEAT || callStatus == HVACCallStatus.HVAC_NONE_LAST_COOL)) || callStatus == HVACCallStatus.invalid) {
      GUIHelper.hideView(mFanIcon, false);
    } else {
      GUIHelper.showView(mFanIcon);
    }
  }

  /**
   * Subscribes to lifecycle events of the new screen's container; a later DESTROY unsubscribes
   * using whichever screen is current then.
   */
  public void setTemperatureUI(TemperatureUI temperatureUI) {
    mTemperatureUI = temperatureUI;
    EventManager.getInstance().subscribe(LifeCycleEvent.class, mTemperatureUI.getContainer(), this);
  }

  /**
   * The modes screen is redrawn by updateAllUIs but receives no lifecycle events.
   */
  public void setModesUI(TemperatureUI modesUI) {
    mModesUI = modesUI;
  }

  /**
   * Must run before the other instance methods. Cloud units get the cloud strategy, a non-cloud
   * single-setpoint unit with Drift control gets the single-setpoint drift strategy, and all
   * others get the system strategy, with half-degree support taken from CompatibilityManager.
   */
  public void init(HVAC hvac) {
    mHVAC = hvac;
    mDisplayState = new HVACState();
    mDisplayState.setState(hvac.getCurrentState());
    // Cancels the revert timers for every kind of update the copied state contains.
    updateUIForState(mDisplayState);
    if (mHVAC.isCloudHVAC()) {
      mHVACCommStrategy = new CloudHVACCommStrategy();
    } else {
      if (hvac.getControlType() == DradalorConstant.ControlTypeModes.Drift && hvac.isSingleSetpoint()) {
        mHVACCommStrategy = new SingleSetPointDriftHVACCommStrategy(CompatibilityManager.isHalfDegreeSupportedForHVAC());
      } else {
        mHVACCommStrategy = new SystemHVACCommStrategy(CompatibilityManager.isHalfDegreeSupportedForHVAC());
      }
    }
  }

  public HVAC getHVAC() {
    return mHVAC;
  }

  public HVACState getState() {
    return mDisplayState;
  }

  /**
   * Writes defaults into mDisplayState: fixed demo values in demo mode, otherwise an invalid mode,
   * eco off and fan ON when fan modes exist. It then backs up the HVAC's current state, not the
   * values just written.
   */
  public void getDefaultModeSettings() {
    if (ApplicationModeHelper.isDemoMode()) {
      mDisplayState.setCoolSetPoint(DEMO_COOL_SETPOINT, mHVAC.isSingleSetpoint());
      mDisplayState.setHeatSetPoint(DEMO_HEAT_SETPOINT, mHVAC.isSingleSetpoint());
      mDisplayState.setMode(DEMO_MODE);
      mDisplayState.setCurrentTemperature(DEMO_CURRENT_TEMP);
      mDisplayState.setEcoMode(false);
      if (!mHVAC.getAvailableFanModes().isEmpty()) {
        mDisplayState.setFanMode(DEMO_FAN_MODE);
      }
      mDisplayState.setScheduleMode(SCHEDULE_ENABLED);
    } else {
      mDisplayState.setMode(DEFAULT_MODE);
      //  Assume eco off
      mDisplayState.setEcoMode(false);
      if (mHVAC.getAvailableFanModes() != null && !mHVAC.getAvailableFanModes().isEmpty()) {
        mDisplayState.setFanMode(DEFAULT_FAN_MODE);
      }
    }
    backUpState();
  }

  /**
   * Redraws nothing; for each kind of update in update.contents() it cancels the matching revert
   * timer, so a device reply within 35 s keeps the user's change. Kinds without a timer are
   * ignored.
   */
  public void updateUIForState(HVACState update) {
    for (HVACState.HVACUpdate hvacUpdate : update.contents()) {
      switch (hvacUpdate) {
        case SETPOINTS:
          mWaitForSetpointResponseTimer.removeCallbacksAndMessages(null);
          break;
        case OP_MODE:
          mWaitForModeResponseTimer.removeCallbacksAndMessages(null);
          break;
        case FAN_MODE:
          mWaitForFanResponseTimer.removeCallbacksAndMessages(null);
          break;
        case ECO_MODE:
          mWaitForEcoResponseTimer.removeCallbacksAndMessages(null);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Revert runnables created after this call read the copied values.
   */
  public void backUpState() {
    mLastState.setState(mHVAC.getCurrentState());
  }

  /**
   * Clamps the incoming setpoints to the HVAC's limits before copying them into both the display
   * state and the HVAC's current state; it neither cancels timers nor redraws.
   */
  public void temperatureUpdate(HVACState stateUpdate) {
    stateUpdate.validateSetpoints(getHVAC().getMinHeatSet(), getHVAC().getMaxHeatSet(), getHVAC().getMinCoolSet(), getHVAC().getMaxCoolSet());
    mDisplayState.setState(stateUpdate);
    mHVAC.getCurrentState().setState(stateUpdate);
  }


  public void queryEverything(Context context) {
    mHVACCommStrategy.queryEverything(context, mHVAC);
  }

  /**
   * A null indicator is skipped; otherwise tapping it opens an information dialog about away
   * scheduling.
   */
  public void initHVACAwayView(final ImageView awayIndicator) {
    if (awayIndicator != null) {
      awayIndicator.setOnClickListener(view ->
          GUIHelper.makeGenericDialogWindow(awayIndicator.getContext(), awayIndicator.getContext().getString(R.string.schedule_away_information_message)));
    }
  }

  public static void getRidOfDialog() {
    GUIHelper.safelyDismissDialog(sDialog);
  }

  /**
   * Builds a single-choice dialog for any HvacEnum list; an empty list shows nothing. The title
   * comes from the type of the first entry, each radio button is tagged with its constant, and the
   * current value is checked by identity. Change sends only when the choice differs from the
   * current value, through the helper's 3000 ms send path, and records analytics.
   */
  private static <T extends HvacEnum> void createModeSelectDialog(final Context p_context, ArrayList<T> p_modesArray, final HvacEnum p_modeToCheck, final HVACHelper helper) {
    if (p_modesArray.isEmpty())
      return;
    GUIHelper.safelyDismissDialog(sDialog);
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(p_context);
    if (p_modesArray.get(0) instanceof HvacOperatingMode)
      alertBuilder.setTitle(R.string.mode);
    else if (p_modesArray.get(0) instanceof FanMode) {
      alertBuilder.setTitle(helper.getFanHeaderLabelStringID(helper.mHVAC));
    }

    final RadioGroup radioGroup = new RadioGroup(p_context);
    for (HvacEnum mode : p_modesArray) {
      RadioButton radio = new RadioButton(p_context);
      radio.setText(mode.getLocalizedString());
      radio.setTag(mode);
      radioGroup.addView(radio);
      if (mode == p_modeToCheck)
        radio.setChecked(true);
    }

    alertBuilder.setPositiveButton(R.string.change, (dialog, which) -> {
      HvacEnum selectedMode = null;

      // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view and
      // nothing is sent.
      View selectedRadio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
      if (selectedRadio != null)
        selectedMode = (HvacEnum) selectedRadio.getTag();
      if (selectedMode != null && selectedMode != p_modeToCheck) {
        if (selectedMode instanceof HvacOperatingMode) {
          HvacOperatingMode mode = (HvacOperatingMode) selectedMode;
          helper.sendOpModeCommand(mode);
          AnalyticsHelper.getInstance().thermostatOpModeChanged(p_context, mode);
        } else if (selectedMode instanceof FanMode) {
          FanMode mode = (FanMode) selectedMode;
          helper.sendFanModeCommand(mode);
          AnalyticsHelper.getInstance().thermostatFanModeChanged(p_context, mode);
        }
      }
      GUIHelper.safelyDismissDialog(dialog);
    }).setNegativeButton(R.string.cancel, (dialog, which) -> { });

    // The group sits in a scroll view so long mode lists stay reachable.
    ScrollView scroll = new ScrollView(p_context);
    scroll.addView(radioGroup);
    alertBuilder.setView(scroll);
    sDialog = alertBuilder.create();
    sDialog.show();
  }

  /**
   * Runs on pause. Each kind with a queued runnable is resent with no delay using the displayed
   * value, then canSendUpdateSetpoint is cleared so a release arriving during the pause does not
   * queue another setpoint send. Resending mode or fan also restarts their revert timers.
   */
  private void sendAllPendingCommands() {
    // A queued repeat counts too, so a press still held when pausing sends the value reached so
    // far.
    if (mRaiseLowerTimer.hasMessages(NO_DELAY) || lowerTempTimer.hasMessages(NO_DELAY) || raiseTempTimer.hasMessages(NO_DELAY)) {
      sendCollectedRaiseOrLowerCommand(ConnectApplication.getContext(), NO_DELAY);
      canSendUpdateSetpoint = false;
    }
    if (mFanTimer.hasMessages(NO_DELAY)) {
      sendFanModeCommand(mDisplayState.getFanMode(), NO_DELAY);
    }
    if (mModeTimer.hasMessages(NO_DELAY)) {
      sendOpModeCommand(mDisplayState.getMode(), NO_DELAY);
    }
    if (mScheduleButtonTimer.hasMessages(NO_DELAY)) {
      toggleScheduleState(mDisplayState.getScheduleMode() == SCHEDULE_ENABLED, NO_DELAY);
    }
    // Eco is reposted directly rather than through toggleEcoMode, which would flip the flag.
    if (mEcoTimer.hasMessages(NO_DELAY)) {
      mEcoTimer.removeCallbacksAndMessages(null);
      mEcoTimer.postDelayed(new SendEcoUpdate(mHVACCommStrategy, mHVAC, mDisplayState.getEcoModeOn()), NO_DELAY);
    }
  }

  /**
   * Lets releases queue setpoint sends again after a pause flush.
   */
  private void resumed() {
    canSendUpdateSetpoint = true;
  }

  /**
   * Event names matched exactly, case included, by getLocalizedHVACEventName.
   */
  private static final String HVAC_EVENT_NAME_SLEEP = "Sleep";
  private static final String HVAC_EVENT_NAME_WAKE = "Wake";
  private static final String HVAC_EVENT_NAME_AWAY = "Away";
  private static final String HVAC_EVENT_NAME_HOME = "Home";

  /**
   * Maps the four event names to localized strings; any other name is logged and returned
   * unchanged. A null name throws NullPointerException, as any switch on a null String does.
   */
  public static String getLocalizedHVACEventName(Context context, String eventName) {
    Integer stringID = null;
    switch (eventName) {
      case HVAC_EVENT_NAME_SLEEP:
        stringID = R.string.sleep_hvac_event;
        break;
      case HVAC_EVENT_NAME_WAKE:
        stringID = R.string.wake_hvac_event;
        break;
      case HVAC_EVENT_NAME_AWAY:
        stringID = R.string.away_hvac_event;
        break;
      case HVAC_EVENT_NAME_HOME:
        stringID = R.string.home_hvac_event;
        break;
      default:
        AppLog.e(LOGGER_TAG, "Default -getLocalizedHVACEventName : Not handling this value - " + eventName);

        break;
    }
    return (stringID != null) ? context.getString(stringID) : eventName;
  }

  /**
   * Starts with the eco label and appends the eco setpoint pair only when both are set;
   * Integer.MIN_VALUE for heat or Integer.MAX_VALUE for cool leaves just the label. Zero heat or
   * cool support marks that side unsupported, and a temperature unit of 0 selects Fahrenheit
   * labels.
   */
  public void setEcoDisplayText(TextView hvacView) {
    SpannableStringBuilder ssb = new SpannableStringBuilder(hvacView.getContext().getString(R.string.eco));
    ssb.append(hvacView.getContext().getString(R.string.whitespace));
    if (mDisplayState.getEcoHeatSetPoint() != Integer.MIN_VALUE && mDisplayState.getEcoCoolSetPoint() != Integer.MAX_VALUE) {
      boolean heatingSupported = Double.compare(mDisplayState.getHeatSupport(), 0d) != 0;
      boolean coolingSupported = Double.compare(mDisplayState.getCoolSupport(), 0d) != 0;
      // Rounding follows the HVAC's units and half-degree flag, while the F or C label below
      // follows the display state's unit field.
      double ecoHeat = getRoundedTemperature(mDisplayState.getEcoHeatSetPoint(), mHVAC.getTemperatureUnits(), mHVAC.isHalfDegreeSupport());
      double ecoCool = getRoundedTemperature(mDisplayState.getEcoCoolSetPoint(), mHVAC.getTemperatureUnits(), mHVAC.isHalfDegreeSupport());
      ThermostatViewUtils.TemperatureUnit tUnits;
      if (Double.compare(mDisplayState.getTemperatureUnit(), 0d) == 0) {
        tUnits = ThermostatViewUtils.TemperatureUnit.F;
      } else {
        tUnits = ThermostatViewUtils.TemperatureUnit.C;
      }
      ssb.append(ThermostatViewUtils.getEcoSetpoint(ecoHeat, ecoCool, heatingSupported, coolingSupported, tUnits, hvacView.getContext()));
      hvacView.setText(ssb);
    } else {
      hvacView.setText(ssb);
    }
  }

  /**
   * Converts from Fahrenheit if needed, then rounds to halves for Celsius with half-degree
   * support, else to whole degrees; e.g. 72 in units 2 is 22.2, doubled to 44.4, rounded to 44,
   * halved to 22.0, while in units 1 it stays 72.0.
   */
  public static Double getRoundedTemperature(double temperatureInF, int desiredUnits, boolean halfDegreeSupport) {
    Double displayTemp = convertFromFToCIfNeeded(desiredUnits, temperatureInF);
    if (desiredUnits == 2 && halfDegreeSupport) {
      displayTemp = (Math.round(displayTemp * 2.0) / 2.0);
    } else {
      displayTemp = (double) Math.round(displayTemp);
    }
    return displayTemp;
  }

  public void updateForErrorState() {

  }

}
