package com.dradalor.lutronconnect.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.geofencing.service.NonStickyNonStopIntentService;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.GeofencingBatteryOptimizationWhiteListInfoActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.callable.ButtonActionCallable;
import com.dradalor.lutronconnect.control.strategy.QSKeypadControlStrategy;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TimerTask;

public class GeofenceTransitionService extends NonStickyNonStopIntentService implements LEDUpdateReceiver {

	private final static String TAG = GeofenceTransitionService.class.getSimpleName();
	private static final String DEVICE_INTEGRATION_ID = "DEVICE_INTEGRATION_ID";
	private static final String BUTTON_COMPONENT_ID = "BUTTON_COMPONENT_ID";
	private static final String SYSTEM_ID = "SYSTEM_ID";
	private static final int LED_OFF = 0;
	private static final String EMPTY_GEOFENCE_ID = "-1";
	// value of these 3 will change between entering and exiting, make sure they are up to date
	private ProcessorSystem mSystem;
	private SystemGeofence mSystemGeofence;
	private SystemGeofence.GeofenceTypeEnum mGeofenceType;

	// scene button and LED whose status is queried and which gets activated
	private int mDeviceId;
	private int mButtonId;
	private int mLedId;

	private boolean mReadyToActivate = false;
	// handler for the light status changes
	private final Handler mLedHandler = new LEDHandler(this);
	private final QSKeypadControlStrategy mButtonPresser = QSKeypadControlStrategy.getInstance();

	private volatile boolean mBound;
	private final GeofenceTransitionServiceStateMachine mGeofenceTransitionServiceStateMachine = new GeofenceTransitionServiceStateMachine();
    private volatile GeofenceConnectionService mGeofenceConnectionService = null;
	public GeofenceTransitionService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppLog.d(TAG, "onHandleIntent");
		if (intent != null) {
			// came_from_geofence_notification is a boolean extra set by showGeofenceNotification
			if(intent.getBooleanExtra("came_from_geofence_notification", false)){
				handleResponseFromNotification(intent);
			} else {
				// intent could be from any Geofence transition
				handleTriggeredGeofenceEvent(intent);
			}
		} else {
			// if nothing is in progress in the state machine, the service is free to stop
			if (!mGeofenceTransitionServiceStateMachine.isActive()){
				AppLog.d(TAG, "Started with null intent. Going to stop");
				stopSelf();
			}
		}
	}

	/**
	 * Activates the scene chosen from the geofence notification, binding to the connection service first if needed
	 * @param intent Received from notification, having device id, button id, geofence type and system id
	 */
	private void handleResponseFromNotification(Intent intent) {

		// The state is forced to STARTING because the service that showed the notification reset
		// to IDLE before stopping.
		mGeofenceTransitionServiceStateMachine.start();
		// remove the notification extra
		intent.removeExtra("came_from_geofence_notification");
		// get action-related information
		if(!intent.hasExtra(DEVICE_INTEGRATION_ID) || !intent.hasExtra(BUTTON_COMPONENT_ID) ||
				!intent.hasExtra("geofence_type") || !intent.hasExtra(SYSTEM_ID)){
			AppLog.e(TAG, "Didn't receive required Device ID, Button ID, and Geofence Type from Intent.");
			showErrorNotification(); // go straight to error
			stopSelf();
		} else {

			// Returning on a null geofence leaves the state machine in STARTING without stopping
			// the service.
			mSystemGeofence = SystemGeofence.load();
			if(mSystemGeofence == null){
				return;
			}
			mDeviceId = intent.getIntExtra(DEVICE_INTEGRATION_ID, -1);
			mButtonId = intent.getIntExtra(BUTTON_COMPONENT_ID, -1);
			AppLog.d(TAG, "received device id " + mDeviceId + " and button ID " + mButtonId + " from intent!");
			DradalorAnalytics.tagEvent("Scene activated from Notification");
			// The type is needed later by getScene and the notification text; without it
			// activateScene finds no scene.
			mGeofenceType = (SystemGeofence.GeofenceTypeEnum) intent.getSerializableExtra("geofence_type");

			// The LED check was already done before the prompt was shown, so this path goes
			// straight to activation once bound.
			mReadyToActivate = true;
			if (mBound && mGeofenceConnectionService != null){
				checkConnectionAndActivateScene(mDeviceId, mButtonId);
			} else {
				bindToConnectionService();
			}
		}
	}

    // handle an incoming geofence transition: if it is for the default home, run the enter or exit handling,
    // which queries the bridge for the LED status and maybe activates the scene
    // if the state machine is not active afterwards, the service goes to stop
	private void handleTriggeredGeofenceEvent(Intent intent) {

		// the geofence id and the transition type come in the intent extras
		String systemGeofenceId = intent.getExtras().getString("EVENT_GEOFENCE_ID", EMPTY_GEOFENCE_ID);
		if (systemGeofenceId.equals(EMPTY_GEOFENCE_ID)) {
			mSystemGeofence = null;
		} else {
			// parseInt throws NumberFormatException if the geofence id is not numeric. The id is
			// treated as a system id.
			mSystem = SystemManager.getInstance().getSystemById(Integer.parseInt(systemGeofenceId));
            mSystemGeofence = SystemGeofence.load();
            // Only execute for the currently connected home
			if(mSystemGeofence!= null && SystemManager.getInstance().isDefaultSystem(mSystem)) {
                // The TimerTask is run synchronously on this thread and is never scheduled on a
                // Timer.
                getTask(intent.getExtras().getInt("EVENT_TRANSITION")).run();
            } else {
				AppLog.d(TAG, "Ignoring geofence callback as it is not for current connected home");
				try {
                	ProcessorSystem cHome = SystemManager.getInstance().getDefaultSystem();
					AppLog.d(TAG, "Notification for : " + mSystem.getDisplayName(this) + " Connected Home : " + (cHome != null ? cHome.getDisplayName(this) : "null"));
				} catch (Exception e) {
					AppLog.e(e);
				}
            }
		}
		// if service isn't active, we can stop
		if (!mGeofenceTransitionServiceStateMachine.isActive()) {
			AppLog.d(TAG, "service has nothing to do, going to stop");
			stopSelf();
		}
	}

	/**
	 * Returns whether a geofence is invalid, which is when the arriving or leaving geofence indicates that it will contain a scene, but the scene cannot be found
	 * @param geofence The SystemGeofence to be checked
	 * @return true if the geofence is invalid, false if the geofence is fine
	 */
	private boolean isGeofenceInvalid(SystemGeofence geofence){
		// Invalid means a scene UUID is set but the scene object no longer resolves, for example
		// after home data changed. A null geofence is never invalid.
		return (geofence != null &&
				(((geofence.isArrive() && geofence.getArriveSceneUUID() != null && geofence.getArriveScene() == null) ||
				(geofence.isLeave() && geofence.getLeaveSceneUUID() != null && geofence.getLeaveScene() == null))));
	}

	/**
	 * Shows an expanded notification telling the user that the home data was updated, used when an invalid geofence was detected
	 */
	private void showInvalidGeofenceNotification(){
		AppNotificationManager.expandedNotification(getString(R.string.unable_to_connect_title), getString(R.string.home_data_updated), getString(R.string.home_data_updated), -1, true, this, SplashScreenActivity.class);
		AppLog.d(TAG, "Invalid geofence notification sent");
	}

    private TimerTask getTask(final int type){
        return new TimerTask() {
            @Override
            public void run() {
				// regardless of enter or leave transition, check if geofence is invalid here and show a
				// notification indicating such if the geofence is determined to be invalid
				if(isGeofenceInvalid(mSystemGeofence)){
					showInvalidGeofenceNotification();
				} else if(mSystemGeofence!=null) {
					// Any type other than 0 is logged as EXIT, though only 1 is handled below.
					AppLog.d(TAG, "task running for: " + (type == 0 ? "ENTER" : "EXIT"));
					mGeofenceTransitionServiceStateMachine.start();
					// 0 is an enter transition, 1 is an exit transition
					switch (type) {
						case 1:
							mGeofenceType = SystemGeofence.GeofenceTypeEnum.Leaving;
							// tag Analytics
							DradalorAnalytics.tagEvent("Geofencing - User Exited Region");
							handleGeofenceExit();
							break;
						case 0:
							mGeofenceType = SystemGeofence.GeofenceTypeEnum.Arriving;
							// tag Analytics
							DradalorAnalytics.tagEvent("Geofencing - User Entered Region");
							handleGeofenceEnter();
							break;
						default: //noop
							break;
					}
				}
            }
        };
    }

	private void handleGeofenceExit() {
		AppLog.d(TAG, "handleGeofenceExit");
		if (mSystemGeofence.isLeave()) {
			// bind and/or query bridge so we know what to do once it gets the response
			mDeviceId = mSystemGeofence.getLeaveSceneDeviceIntegrationId();
			mButtonId = mSystemGeofence.getLeaveSceneButtonComponentId();
			mLedId = mSystemGeofence.getLeaveSceneLEDComponentId();
			beginSceneCheckingProcess();
		}
	}

	private void handleGeofenceEnter() {
		AppLog.d(TAG, "handleGeofenceEnter");
		if (mSystemGeofence.isArrive()) {
			// bind and/or query bridge so we know what to do once it gets the response
			mDeviceId = mSystemGeofence.getArriveSceneDeviceIntegrationId();
			mButtonId = mSystemGeofence.getArriveSceneButtonComponentId();
			mLedId = mSystemGeofence.getArriveSceneLEDComponentId();
			beginSceneCheckingProcess();
		}
	}

	/**
	 * Don't activate the scene yet; first query the LED status. If the service is already bound, query now,
	 * otherwise bind, and onBoundToConnectionService will continue once the bind completes
	 */
	private void beginSceneCheckingProcess() {
		// Cleared so that a bind finishing later queries the LED before any activation.
		mReadyToActivate = false;
		if (mBound && mGeofenceConnectionService != null){
			checkConnectionAndQueryLED();
		} else {
			bindToConnectionService();
		}
	}

	/**
	 * Only try if state machine is in the right state. If we can, ask the connection service to check the connection
	 * for an LED status query
	 */
	private void checkConnectionAndQueryLED() {
		try {
			// Throws unless the state is STARTING or WAITING_FOR_SCENE_STATUS, so a stray call
			// cannot restart a connection mid-activation.
			mGeofenceTransitionServiceStateMachine.getConnection();
			mGeofenceConnectionService.checkConnectionForLEDQuery();
		} catch (GeofenceTransitionServiceStateMachine.IllegalGeofenceStateException e) {
			AppLog.e(e);
		}
	}

	private void bindToConnectionService() {
		// mBound is set as soon as bindService is called, before onServiceConnected. A second call
		// while the bind is pending does not bind again. A pending bind also counts as bound for
		// the mBound checks elsewhere, so callers that check only mBound may find
		// mGeofenceConnectionService still null.
		if (!mBound) {
			bindService(new Intent(this, GeofenceConnectionService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
			AppLog.d(TAG, "binding geofence service connection");
			mBound = true;
		}
	}


	private final ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			AppLog.d(TAG, "onServiceConnected");
			GeofenceConnectionService.GeofenceConnectionBinder binder = (GeofenceConnectionService.GeofenceConnectionBinder) service;
            mGeofenceConnectionService = binder.getService();
			mGeofenceConnectionService.setGeofenceTransitionService(GeofenceTransitionService.this);
			// Continues the flow chosen before binding, based on mReadyToActivate.
			mBound = true;
			onBoundToConnectionService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			AppLog.d(TAG, "onServiceDisconnected");
			mBound = false;
			// Losing the connection service ends this service, whatever the state.
			stopSelf();
		}

	};

	private void onBoundToConnectionService() {
		// if we have confirmed that we can activate the scene, check the connection and send the activation command
		// if we haven't yet confirmed that we can activate the scene, then we need to first confirm that the
		// light isn't on before we activate the scene
		if(mReadyToActivate){
			checkConnectionAndActivateScene(mDeviceId, mButtonId);
		} else {
			checkConnectionAndQueryLED();
		}
	}

	private void checkConnectionAndActivateScene(int deviceId, int buttonId) {
		try {
			mGeofenceTransitionServiceStateMachine.getConnection();
			mGeofenceConnectionService.checkConnectionForActivation(deviceId, buttonId);
		} catch (GeofenceTransitionServiceStateMachine.IllegalGeofenceStateException e) {
			AppLog.e(e);
		}
	}

    /*******  LED Response Receiver   *****/

	@Override
	public void ledUpdateReceived(Hashtable<Integer, Integer> updates) {
        AppLog.d("Received LED response from bridge");
		// Handing off through the handler moves processing off the caller's thread onto the
		// handler's looper.
		Message message = Message.obtain();
		message.obj = updates;
		mLedHandler.sendMessage(message);

	}

	@Override
	public int integrationID() {
		// Any type other than Arriving, including null, falls back to the leave scene.
		return mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving ?
				mSystemGeofence.getArriveSceneDeviceIntegrationId() :
				mSystemGeofence.getLeaveSceneDeviceIntegrationId();
	}

	@Override
	public Iterable<Integer> getLEDCollectionForDevice() {
		ArrayList<Integer> ledIDs = new ArrayList<>();
		// Only one LED is tracked, the scene LED chosen in handleGeofenceEnter or
		// handleGeofenceExit.
		ledIDs.add(mLedId);
		return ledIDs;
	}

	@Override
	public void sendQueryCommand() {
		try {
			// The state check comes first. If the state is not GETTING_CONNECTION, nothing is
			// registered or sent.
			mGeofenceTransitionServiceStateMachine.getSceneStatus();
			TelnetManager.getInstance().addLEDUpdateReceiver(this);
			mButtonPresser.querySingleLEDStatus(mDeviceId, mLedId);
		} catch (GeofenceTransitionServiceStateMachine.IllegalGeofenceStateException e) {
			AppLog.e(e);
		}
	}

	// if the LED status is already ON, then don't do ANYTHING
	private void handleGeofenceWithLEDStatus(final Hashtable<Integer, Integer> updates) {
		// keys are the LED component ids
		if(!updates.keySet().contains(mLedId)){
			AppLog.d(TAG, "These are not the LEDs you're looking for.");
			return;
		}

		// The same LED update means different things by state. In ACTIVATING_SCENE it confirms the
		// press worked. In WAITING_FOR_SCENE_STATUS it decides whether to act at all. In any other
		// state it is ignored.
		switch(mGeofenceTransitionServiceStateMachine.getState()){
			case ACTIVATING_SCENE:
				// check to see if scene was activated successfully
				if(updates.get(mLedId) != LED_OFF) {
					AppLog.d(TAG, "Activated scene successfully!");
					showConfirmationNotification();
				} else {
					AppLog.d(TAG, "Could not activate scene");
				}

				// clean up after activating scene
				TelnetManager.getInstance().removeLEDUpdateReceiver(this);
				mGeofenceTransitionServiceStateMachine.reset();
				stopSelf();
				break;
			case WAITING_FOR_SCENE_STATUS:
				// Only an LED that is off leads to a notification or activation. If the scene is
				// already on, nothing is sent, so arriving at a lit home does not press the scene
				// again.
				if (updates.get(mLedId) == LED_OFF) {
					AppLog.d(TAG, "Button LED is off. Ready to notify or activate");
					switch (mGeofenceType) {
						case Arriving:
							// Ask-before-activating only shows a prompt. The tap comes back as a
							// new intent with came_from_geofence_notification set and is handled
							// by handleResponseFromNotification.
							if(mSystemGeofence.isArriveAskBeforeActivating()) {
								showGeofenceNotification();
							} else {
								// now we have confirmed that we can activate the scene
								mReadyToActivate = true;
								if (mBound){
									checkConnectionAndActivateScene(mSystemGeofence.getArriveSceneDeviceIntegrationId(), mSystemGeofence.getArriveSceneButtonComponentId());
								} else {
									bindToConnectionService();
								}
							}
							break;
						case Leaving:
							if(mSystemGeofence.isLeaveAskBeforeActivating()) {
								showGeofenceNotification();
							} else {
								// now we have confirmed that we can activate the scene
								mReadyToActivate = true;
								if (mBound){
									checkConnectionAndActivateScene(mSystemGeofence.getLeaveSceneDeviceIntegrationId(), mSystemGeofence.getLeaveSceneButtonComponentId());
								} else {
									bindToConnectionService();
								}
							}
							break;
						default:
							AppLog.d(TAG, "Invalid geofence type.");
							showErrorNotification();
							stopSelf();
					}
				} else {
					// done checking the scene status
					mGeofenceTransitionServiceStateMachine.reset();
					AppLog.d(TAG, "Geofence scene is already on, not going to notify");
					stopSelf();
				}
				break;
			default:
				AppLog.d(TAG, "we did not get the LED update we needed; we got the one we deserved with state: " + mGeofenceTransitionServiceStateMachine.getState());
				stopSelf();
		}
	}

	public void activateScene(final int deviceIntegrationId, final int buttonComponentId){
		try {
			// Allowed only from GETTING_CONNECTION or WAITING_FOR_SCENE_STATUS; otherwise the
			// service stops without pressing.
			mGeofenceTransitionServiceStateMachine.activateScene();

			// we need to run an update command then call stopSelf
			Button scene = getScene();
			if(scene != null && (scene.hasPressActionType() || scene.hasReleaseActionType())){
				// Press is preferred when the button has both action types.
				ActionType actionType = scene.hasPressActionType() ? ActionType.PRESS : ActionType.RELEASE;
				ButtonActionCallable buttonActionCallable = new ButtonActionCallable(deviceIntegrationId, buttonComponentId, actionType);
				TaskComposer taskComposer = new TaskComposer(buttonActionCallable);
				taskComposer.execute(new OnCompleteListener() {
					@Override
					public void onComplete(List results, boolean allResultsAreExceptions) {
						// When every result failed, the first one is logged as the cause; the
						// service still cleans up and stops.
						if (allResultsAreExceptions) {
							AppLog.e(TAG, "Error activating Scene", (Throwable) results.get(0));
						} else {
							AppLog.d(TAG, "Done activating scene");
						}
						// clean up and stop self
						cleanUp();
						stopSelf();
					}
				}, TaskComposer.UI_THREAD_EXECUTOR);
			} else {
				AppLog.e(TAG, "Cannot detect any press or release action.");
				cleanUp();
				stopSelf();
			}
		} catch (GeofenceTransitionServiceStateMachine.IllegalGeofenceStateException e) {
			AppLog.e(e);
			stopSelf();
		}
	}

	private Button getScene(){
		Button scene = null;
		switch (mGeofenceType) {
			case Arriving:
				scene = mSystemGeofence.getArriveScene();
				break;
			case Leaving:
				scene = mSystemGeofence.getLeaveScene();
				break;
			default:
				AppLog.e(TAG, "Invalid geofencing type detected.");
		}
		return scene;
	}

	private void cleanUp(){
		// reset the state and let the connection service clean up
		mGeofenceTransitionServiceStateMachine.reset();
		// Throws NullPointerException if the connection service was never connected.
		mGeofenceConnectionService.cleanUp();
	}

	@Override
	public void onDestroy(){
        AppLog.d(TAG, "onDestroy");
		// If the state is still active here, the service was stopped mid-flow. It is reset and
		// logged, and the run is not resumed.
		if (mGeofenceTransitionServiceStateMachine.isActive()){
			AppLog.e(TAG, "Unexpected destruction while: " + mGeofenceTransitionServiceStateMachine.getState().toString());
			mGeofenceTransitionServiceStateMachine.reset();
		}
		detachFromConnectionService();
		super.onDestroy();
	}

	// show geofence notification
	private void showGeofenceNotification() {

		// Any earlier geofence notification (id -1) is cancelled so that only one prompt is shown.
		hideGeofenceNotification();
		String arriveOrLeave = getString((mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving ? R.string.geofencing_arrived_home : R.string.geofencing_left_home));

		// Despite its name, this intent restarts this service and carries the chosen scene back
		// when the user taps the notification.
		Intent stopServiceIntent = new Intent(this, GeofenceTransitionService.class);
		String geofenceNotificationPrompt;
		if(mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving) {
			mDeviceId = mSystemGeofence.getArriveSceneDeviceIntegrationId();
			mButtonId = mSystemGeofence.getArriveSceneButtonComponentId();
			geofenceNotificationPrompt = String.format(getString(R.string.geofencing_notification_prompt),
					arriveOrLeave,
					mSystemGeofence.getArriveSceneName(this));
		} else {
			mDeviceId = mSystemGeofence.getLeaveSceneDeviceIntegrationId();
			mButtonId = mSystemGeofence.getLeaveSceneButtonComponentId();
			geofenceNotificationPrompt = String.format(getString(R.string.geofencing_notification_prompt),
					arriveOrLeave,
					mSystemGeofence.getLeaveSceneName(this));
		}
		// intent extras are how we pass info between the notification and the service
		stopServiceIntent.putExtra("geofence_type", mGeofenceType);
		stopServiceIntent.putExtra(DEVICE_INTEGRATION_ID, mDeviceId);
		stopServiceIntent.putExtra(BUTTON_COMPONENT_ID, mButtonId);
		// mSystem is set only on the transition path; the notification path never sets it.
		stopServiceIntent.putExtra(SYSTEM_ID, mSystem.getID());
		stopServiceIntent.putExtra("came_from_geofence_notification", true);
		try {
			// Allowed only from WAITING_FOR_SCENE_STATUS. The state goes back to IDLE right after
			// posting, and the finally block stops the service whether or not the transition
			// succeeded.
			mGeofenceTransitionServiceStateMachine.showNotification();
			AppNotificationManager.expandedNotification(getNotificationTitle(), geofenceNotificationPrompt, geofenceNotificationPrompt, -1, false, this, stopServiceIntent);
			AppLog.d(TAG, "Sent Geofence notification!");
			mGeofenceTransitionServiceStateMachine.reset();

		} catch (GeofenceTransitionServiceStateMachine.IllegalGeofenceStateException e) {
			AppLog.e(e);
		} finally {
			stopSelf();
		}
	}

	// confirmation notification
	private void showConfirmationNotification(){
		String sceneName;
		if(mSystemGeofence != null) {

			if (mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving && mSystemGeofence.isArriveNotifyAfterActivating()) {
				sceneName = mSystemGeofence.getArriveSceneName(this);
				confirmationNotificationHelper(sceneName);
			} else if (mGeofenceType == SystemGeofence.GeofenceTypeEnum.Leaving && mSystemGeofence.isLeaveNotifyAfterActivating()) {
				sceneName = mSystemGeofence.getLeaveSceneName(this);
				confirmationNotificationHelper(sceneName);
			}

		}
	}

	private void confirmationNotificationHelper(String sceneName){
		hideGeofenceNotification();
		String successNotificationPrompt = String.format(getString(R.string.geofencing_success_confirmation), sceneName);
		AppNotificationManager.simpleNotification(getNotificationTitle(), successNotificationPrompt, this, SplashScreenActivity.class);
		AppLog.d(TAG, "Sent Geofence confirmation notification!");
	}


	// error notification
	// only want to show error notification if we were connecting, querying the scene status or activating the scene
	public void handleNoConnection() {
		// A disconnection while idle or while showing a notification is only logged, with no error
		// shown to the user.
		if (disconnectionMatters()){
			showErrorNotification();
			stopSelf();
		} else {
			AppLog.d(TAG, "Got disconnected with state: " + mGeofenceTransitionServiceStateMachine);
		}
	}

	private boolean disconnectionMatters() {
        return mGeofenceTransitionServiceStateMachine.getState() == GeofenceStateEnum.GETTING_CONNECTION || mGeofenceTransitionServiceStateMachine.getState() == GeofenceStateEnum.WAITING_FOR_SCENE_STATUS || mGeofenceTransitionServiceStateMachine.getState() == GeofenceStateEnum.ACTIVATING_SCENE;
	}

	private void showErrorNotification() {
		hideGeofenceNotification();
		String errorNotificationTitle = getString(R.string.unable_to_connect_title);
		Class destinationClass = SplashScreenActivity.class;
		// When the device is at risk from Doze, the error says "tap to resolve" and opens the
		// battery optimization info screen instead of the splash screen.
		if (AndroidGeneralHelper.isDeviceAtRiskFromDoze(this)){
			errorNotificationTitle = String.format(getString(R.string.string_with_hyphen), errorNotificationTitle, getString(R.string.tap_to_resolve));
			destinationClass = GeofencingBatteryOptimizationWhiteListInfoActivity.class;
		}
		// A null type picks the leave wording.
		String arriveOrLeave = getString(mGeofenceType == SystemGeofence.GeofenceTypeEnum.Arriving ? R.string.geofencing_arrive : R.string.geofencing_leave);
		Intent errorIntent = new Intent(this, destinationClass);
		errorIntent.putExtra("from_notification", true);
		AppNotificationManager.expandedNotification(errorNotificationTitle,
				String.format(getString(R.string.geofencing_error_notification), arriveOrLeave),
				String.format(getString(R.string.geofencing_error_notification), arriveOrLeave), -1, true, this,
			errorIntent);
		AppLog.d(TAG, "Sent Geofence error notification. " + mGeofenceTransitionServiceStateMachine.toString());
	}

	private void hideGeofenceNotification() {
		// All geofence notifications share id -1, so this also clears error and confirmation
		// notifications.
		AppNotificationManager.cancelNotification(this, -1);
	}

	private String getNotificationTitle(){
		// The enum is formatted into the title by its toString value.
		return String.format(getString(R.string.geofencing_notification_title),  mGeofenceType);
	}

	/*      Internal State Machine        */

	private enum GeofenceStateEnum {
		IDLE,
		STARTING_TO_HANDLE_EVENT,
		WAITING_FOR_SCENE_STATUS,
		ACTIVATING_SCENE,
		SHOWING_NOTIFICATION,
		GETTING_CONNECTION
	}

	private class GeofenceTransitionServiceStateMachine {

		GeofenceStateEnum mState;

		private class IllegalGeofenceStateException extends Exception{
			public IllegalGeofenceStateException(String msg) {
				super(msg);
			}
		}

		public GeofenceTransitionServiceStateMachine(){
			this.mState = GeofenceStateEnum.IDLE;
		}

		public GeofenceStateEnum getState(){
			return mState;
		}

		/**
		 * Allowed moves: IDLE only to STARTING_TO_HANDLE_EVENT; STARTING to GETTING_CONNECTION or
		 * IDLE; GETTING_CONNECTION to WAITING_FOR_SCENE_STATUS, ACTIVATING_SCENE or IDLE;
		 * WAITING_FOR_SCENE_STATUS to SHOWING_NOTIFICATION, ACTIVATING_SCENE, GETTING_CONNECTION
		 * or IDLE; ACTIVATING_SCENE and SHOWING_NOTIFICATION only back to IDLE. Anything else
		 * throws and leaves the state unchanged.
		 */
		private void nextState(GeofenceStateEnum nextState) throws IllegalGeofenceStateException {
			boolean valid = false;
			// A null state matches no case, so every move from it is rejected.
			if (mState != null) {
				switch (mState) {
					case IDLE:
						valid = (nextState == GeofenceStateEnum.STARTING_TO_HANDLE_EVENT);
						break;
					case STARTING_TO_HANDLE_EVENT:
						valid = (nextState == GeofenceStateEnum.GETTING_CONNECTION ||
								nextState == GeofenceStateEnum.IDLE);
						break;
					case GETTING_CONNECTION:
						valid = (nextState == GeofenceStateEnum.WAITING_FOR_SCENE_STATUS ||
								nextState == GeofenceStateEnum.ACTIVATING_SCENE ||
								nextState == GeofenceStateEnum.IDLE);
						break;
					case WAITING_FOR_SCENE_STATUS:
						valid = (nextState == GeofenceStateEnum.SHOWING_NOTIFICATION ||
								nextState == GeofenceStateEnum.ACTIVATING_SCENE ||
								nextState == GeofenceStateEnum.GETTING_CONNECTION ||
								nextState == GeofenceStateEnum.IDLE);
						break;
					case ACTIVATING_SCENE:
						valid = (nextState == GeofenceStateEnum.IDLE);
						break;
					case SHOWING_NOTIFICATION:
						valid = (nextState == GeofenceStateEnum.IDLE);
						break;
				}
			}
			if (!valid) {
				throw new IllegalGeofenceStateException("Invalid Transition: " + mState + " to " + nextState);
			}
			AppLog.d(TAG, "Transitioning from: " + mState + " to: " + nextState);
			mState = nextState;
		}

		// "public" state transition methods, can be called from outside to drive state machine

		// reset to idle from wherever
		public final void reset(){
			mState = GeofenceStateEnum.IDLE;
		}

		/**
		 * Forcing STARTING_TO_HANDLE_EVENT from any state lets a new event or a notification tap
		 * take over a run still in progress.
		 */
		public final void start(){
			mState = GeofenceStateEnum.STARTING_TO_HANDLE_EVENT;
		}

		public void getConnection() throws IllegalGeofenceStateException {
			nextState(GeofenceStateEnum.GETTING_CONNECTION);
		}

		public void getSceneStatus() throws IllegalGeofenceStateException {
			nextState(GeofenceStateEnum.WAITING_FOR_SCENE_STATUS);
		}

		public void activateScene() throws IllegalGeofenceStateException {
			nextState(GeofenceStateEnum.ACTIVATING_SCENE);
		}

		public void showNotification() throws IllegalGeofenceStateException {
			nextState(GeofenceStateEnum.SHOWING_NOTIFICATION);
		}

		/**
		 * Anything but IDLE counts as busy; this decides whether the service stops after handling
		 * an intent or on a null intent.
		 */
		public boolean isActive(){
			return mState != GeofenceStateEnum.IDLE;
		}

	}


	/*****  Handler classes and inner classes *****/
	private static class LEDHandler extends DradalorHandler<GeofenceTransitionService> {
		public LEDHandler(GeofenceTransitionService target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// make sure the object is a hashtable and get it
			if(msg.obj instanceof Hashtable){
				@SuppressWarnings("unchecked")
				Hashtable<Integer, Integer> updates = (Hashtable<Integer, Integer>) msg.obj;
				AppLog.d(TAG, updates.toString());
				getTarget().handleGeofenceWithLEDStatus(updates);
			}
		}
	}

	private void detachFromConnectionService() {
		// Clearing mBound keeps unbindService from being called twice; a second call would throw
		// IllegalArgumentException.
		if (mBound) {
			AppLog.d("Unbinding connection service after sending activation cmd");
			unbindService(mServiceConnection);
			mBound = false;
		}
	}


}
