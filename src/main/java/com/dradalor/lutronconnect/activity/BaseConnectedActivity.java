package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.TelnetReconnectHelper;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.events.NewAlertEvent;
import com.dradalor.lutronconnect.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity that watches for telnet disconnects and handles reconnecting
 *
 */
public abstract class BaseConnectedActivity extends BaseHandsetActivity implements TelnetDisconnectReceiver {

	private static final String LOGGER_TAG = BaseConnectedActivity.class.getSimpleName();

	/**
	 * Helper consolidating a lot of the reconnect logic
	 */
	private TelnetReconnectHelper mTelnetReconnectHelper = null;

	private boolean mReconnectionCapable;
	private boolean mResumed;
	private boolean mReconnectSilently = false;

	/**
	 * Main Handler, primarily used for handling Disconnect events.
	 */
	private final Handler mTelnetReconnectionHandler = new TelnetReconnectionHandler(this);

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		// Starts as not resumed so setConnectionCapable only stores the flag; registering waits
		// for onResume.
		this.mResumed = false;
		setConnectionCapable(true);
	}

	/**
	 * <b>Make sure to call super at the end of the overridden function</b><br/><br/>
	 * @param capable True to start looking for and handling connection drops, false otherwise
	 * @param reconnectSilently True the start reconnecting automatically in the background, false
	 *                          to have a popup with further details
	 */
	public void setConnectionCapable(boolean capable, boolean reconnectSilently) {
		mReconnectionCapable = capable;

		shouldReconnectSilently(reconnectSilently);

		// Register and unregister only while resumed, keeping pairs balanced with onResume and
		// onPause.
		if (mResumed) {
			if (capable) {
				registerForConnectionUpdates();
			} else {
				unregisterFromConnectionUpdates();
			}
		}
	}

	/**
	 * <b>Make sure to call super at the end of the overridden function</b>
	 * <br/><br/>
	 * @param capable True to start looking for & handling connection drops, false otherwise
	 */
	public void setConnectionCapable(boolean capable) {
		setConnectionCapable(capable, false);
	}

	@Override
	protected void onResumeOverridden() {
		super.onResumeOverridden();
		this.mResumed = true;

		if (mReconnectionCapable) {
			registerForConnectionUpdates();
		}
		// The screen in front shows new alerts; the event is sticky, so one posted earlier waits
		// for it.
		GeneralHelper.registerEventBus(this);
	}

	/**
	 * Shows a new alert as a dialog, then removes the sticky event so it is shown only once.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final NewAlertEvent event) {
		if (GUIHelper.showAlertDialog(this, event.getDialogHeader(), event.getDialogMessage(),
				event.getDialogPositiveButtonText(), event.getDialogPositiveButtonClick(),
				event.getDialogNegativeButtonText(), event.getDialogNegativeButtonClick()) != null) {
			EventBus.getDefault().removeStickyEvent(event);
		}
	}

	protected void registerForConnectionUpdates() {
		if (!ApplicationModeHelper.isDemoMode()) {
			// A new helper is made per registration; in demo mode none is made, so disconnect
			// handling stays inactive.
			mTelnetReconnectHelper = new TelnetReconnectHelper(this, mTelnetReconnectionHandler);

			// Register with the telnet manager
			TelnetManager.getInstance().addTelnetDisconnectReceiver(this);

			// Covers a connection lost while this activity was paused.
			mTelnetReconnectHelper.reconnectIfNeeded();
		}
	}

	private void unregisterFromConnectionUpdates() {
		if (!ApplicationModeHelper.isDemoMode()) {
			TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);

			if(mTelnetReconnectHelper != null) {
				mTelnetReconnectHelper.reset();
			}
			// Cleared so late disconnect callbacks and handler messages do nothing.
			mTelnetReconnectHelper = null;
		}
	}

	/**
	 * Determines whether the activity should reconnect silently with no user input
	 * @param reconnectSilently true to automatically reconnect in the background, false otherwise
	 */
	protected void shouldReconnectSilently(boolean reconnectSilently) {
		AppLog.i(LOGGER_TAG, "Updating reconnectSilently to " + reconnectSilently);
		mReconnectSilently = reconnectSilently;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mResumed = false;
		GeneralHelper.unregisterEventBus(this);
		// Guarded by the flag, since no registration happened while it was false.
		if (mReconnectionCapable) {
			unregisterFromConnectionUpdates();
		}
	}

	protected void checkIfXmlIsOutOfDate() {
		if(mTelnetReconnectHelper != null) {
			mTelnetReconnectHelper.checkIfXmlIsOutOfDate(this);
		}
	}

	@Override
	public void telnetDisconnected(final ConnectivityErrorEnum disconnectReason) {
		if (!isFinishing() && !ApplicationModeHelper.isDemoMode()) {
			if (mReconnectionCapable && mTelnetReconnectHelper != null) {
				mTelnetReconnectHelper.handleDisconnect(disconnectReason, mReconnectSilently);
			}
		}
	}

	protected boolean onDisconnection(final ConnectivityErrorEnum disconnectReason) {
		// Returning false lets the handler show the unable to connect screen
		return false;
	}

	protected void onReconnected(){

	}

	private static class TelnetReconnectionHandler extends DradalorHandler<BaseConnectedActivity> {

		TelnetReconnectionHandler(final BaseConnectedActivity baseConnectedActivity) {
			super(baseConnectedActivity);
		}

		@Override
		public void handleMsg(final Message msg) {
			final BaseConnectedActivity activity = getTarget();

			// The handler may fire after pause or finish; a missing helper means updates were
			// dropped, so the message is ignored.
			if (!activity.isFinishing() && activity.mTelnetReconnectHelper != null) {
				final TelnetReconnectHelper helper = activity.mTelnetReconnectHelper;

				helper.dismissPopups();

				if (helper.connected()) {
					activity.onReconnected();
				} else {
					final ConnectivityErrorEnum disconnectReason = helper.getDisconnectReasonFromMsg(msg);
					// Subclasses return true to handle the disconnect themselves and suppress the
					// default screen.
					if (!activity.onDisconnection(disconnectReason)) {
						helper.showUnableToConnectScreen(disconnectReason);
					}
				}
			}
		}
	}
}
