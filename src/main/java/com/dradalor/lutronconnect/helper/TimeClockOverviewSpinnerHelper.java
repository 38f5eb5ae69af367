/*
 * Binds a time clock's mode list to a Spinner and keeps it in step with the repeater over Telnet.
 * setupUIControls fills the spinner and then asks the repeater for the current mode, or in demo
 * mode feeds back the stored mode. Mode reports arrive through timeclockModeReceived, pass through
 * a Handler to the thread that built this helper, and reach setCurrentMode, which updates the
 * shared TimeClockOverviewHelper mode, the spinner and mCurrentMode. The selection listener turns
 * user picks into set commands and uses two flags to ignore selections made by the code itself.
 */
package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.TimeClockOverviewHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeclockMode;

import java.lang.ref.WeakReference;

public class TimeClockOverviewSpinnerHelper implements TimeclockUpdateReceiver {

    /**
     * Query and set commands take the form "?TIMECLOCK,<id>,1" and "#TIMECLOCK,<id>,1,<mode>"; for
     * id 5 and mode 2 the set command is "#TIMECLOCK,5,1,2".
     */
    private static final String TIMECLOCK_ACTION_NUMBER = "1";
    private static final String TIMECLOCK_MODE_SET_COMMAND = "#TIMECLOCK,";
    private static final String TIMECLOCK_MODE_QUERY_COMMAND = "?TIMECLOCK,";

    /**
     * Becomes true after the first selection event, which the spinner fires on its own once the
     * adapter and initial selection are set, so that event sends no command.
     */
    private boolean mRotated = false;
    /**
     * Set when setCurrentMode moves the spinner to a different position, so the selection event
     * that follows is taken as an echo and not sent back to the repeater.
     */
    private boolean mNewTCModeReceived = false;
    private final TimeClock mTimeClock;
    private final Context mContext;
    public TimeclockMode mCurrentMode;
    private Handler mTimeClockModeHandler;
    private Spinner modeSpinner;

    public TimeClockOverviewSpinnerHelper(Context context, TimeClock timeClock) {
        mTimeClock = timeClock;
        mContext = context;
        if (mTimeClockModeHandler == null) {
            // The no-argument Handler constructor binds to the Looper of the constructing thread,
            // so mode updates are applied on that thread.
            mTimeClockModeHandler = new TimeClockModeHandler(TimeClockOverviewSpinnerHelper.this);
        }
    }

    public void setupUIControls(Spinner spinner) {
        modeSpinner = spinner;

        if (spinner != null) {
            // The closed spinner shows the localized mode name inside the time_clock_mode_label
            // format, while dropdown rows show the bare localized name; a null item is shown as an
            // empty name.
            ArrayAdapter<TimeclockMode> adapter = new ArrayAdapter<TimeclockMode>(mContext, R.layout.layout_spinner_item, R.id.text1, mTimeClock.getModes()) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View dropDown = super.getDropDownView(position, convertView, parent);

                    TimeclockMode mode = getItem(position);
                    String modeName = mode != null ? mode.getName() : "";
                    String displayName = TimeclockHelper.getLocalizedTimeClockModeName(getContext(), modeName);
                    ((TextView)dropDown.findViewById(R.id.text1)).setText(displayName);

                    // Hide the divider in the last item.
                    dropDown.findViewById(R.id.view_divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

                    return dropDown;
                }

                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView,@NonNull  ViewGroup parent) {

                    View textView = super.getView(position, convertView, parent);
                    TextView view = textView.findViewById(R.id.text1);

                    TimeclockMode mode = getItem(position);
                    String modeName = mode != null ? mode.getName() : "";
                    String displayPlaceholder = textView.getContext().getString(R.string.time_clock_mode_label, TimeclockHelper.getLocalizedTimeClockModeName(getContext(), modeName));
                    view.setText(displayPlaceholder);
                    return textView;
                }
            };
            adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
            modeSpinner.setOnItemSelectedListener(new ModeSelectedListener());
            modeSpinner.setAdapter(adapter);
            // Restores the last known mode before any reply comes back; the selection event this
            // causes is swallowed by the mRotated check.
            modeSpinner.setSelection(TimeClockOverviewHelper.getInstance().getTimeClockCurrentMode());
            // Users who cannot edit the time clock see the mode but cannot change it.
            modeSpinner.setEnabled(mTimeClock.canEdit());
        }

        if(!ApplicationModeHelper.isDemoMode()) {
            sendQueryCommandToRepeater();
        } else {
            // With no repeater in demo mode, the stored mode is fed back through the normal
            // receive path so the spinner and mCurrentMode update the same way.
            timeclockModeReceived(TimeClockOverviewHelper.getInstance().getTimeClockCurrentMode().toString());
        }
    }

    /**
     * The mode is an index into the time clock's mode list; a value at or past the list size still
     * updates the shared mode and spinner but leaves mCurrentMode unchanged.
     */
    private void setCurrentMode(int mode) {
        TimeClockOverviewHelper.getInstance().setTimeClockCurrentMode(mode);

        if(modeSpinner != null) {
            if (modeSpinner.getSelectedItemPosition() != mode) {
                mNewTCModeReceived = true;
            }
            modeSpinner.setSelection(mode);
        }

        if(mTimeClock != null && mode < mTimeClock.getModes().size()) {
            mCurrentMode = mTimeClock.getModes().get(mode);
        }
    }

    private void sendQueryCommandToRepeater() {
        String command = TIMECLOCK_MODE_QUERY_COMMAND + mTimeClock.getIntegrationId() + "," + TIMECLOCK_ACTION_NUMBER;
        TelnetManager.getInstance().sendCommands(command);
    }

    private void sendExecuteCommandToRepeater(final int mode) {
        String command = TIMECLOCK_MODE_SET_COMMAND + mTimeClock.getIntegrationId() + "," + TIMECLOCK_ACTION_NUMBER + "," + mode;
        TelnetManager.getInstance().sendCommands(command);
    }

    @Override
    public void timeclockModeReceived(String mode) {
        Message msg = Message.obtain();
        msg.obj = mode;
        mTimeClockModeHandler.sendMessage(msg);
    }

    @Override
    public void timeclockEventEnabledUpdateReceived(int timeclockEvent, int enabled) {
        // Intentionally blank - not handled here
    }

    @Override
    public Integer getIntegrationId() {
        return mTimeClock.getIntegrationId();
    }

    /**
     * Holds the helper only through a WeakReference, so pending messages do not keep it alive;
     * once it has been collected, messages are dropped.
     */
    private static class TimeClockModeHandler extends Handler {
        final WeakReference<TimeClockOverviewSpinnerHelper> mFrag;

        public TimeClockModeHandler(TimeClockOverviewSpinnerHelper frag) {
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            TimeClockOverviewSpinnerHelper frag = mFrag.get();

            if(frag != null) {
                frag.setCurrentMode(Integer.parseInt((String) msg.obj));
            }
        }
    }

    private class ModeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The first event is the spinner's own initial selection, and an event right after a
            // repeater-driven change is an echo; only other events count as user choices.
            if (!mRotated) {
                mRotated = true;
            } else if (mNewTCModeReceived) {
                mNewTCModeReceived = false;
            } else {
                // Live mode only sends the set command and waits for the repeater's reply to
                // update the state; demo mode applies the choice locally at once.
                if(!ApplicationModeHelper.isDemoMode()) {
                    sendExecuteCommandToRepeater(pos);
                } else  {
                    mCurrentMode = (TimeclockMode)parent.getSelectedItem();
                    setCurrentMode(pos);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
