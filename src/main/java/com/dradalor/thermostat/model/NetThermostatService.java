package com.dradalor.thermostat.model;

import com.dradalor.thermostat.NetThermostatAuthorizationListener;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.NetThermostatUpdateListener;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for cloud thermostat services: holds app credentials, the OAuth callback, cached
 * thermostats keyed by id and the listener lists; subclasses do the network work.
 */
public abstract class NetThermostatService {
	public abstract AccessToken getAccessToken();

	private String mAppID;
	private String mAppSecret;
	private String mCallBackUri;

	/**
	 * Starts true, so change notifications flow until a subclass turns them off.
	 */
	private boolean mThermostatNotificationEnabled = true;

	public abstract boolean isLoggedIn();

	public abstract void login(AccessToken token);

	public abstract void login(String oauthPinCode);

	public abstract void logout();

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void refresh() throws NetThermostatException, IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateHeatSetpoint(String uid, double temperatureInDegressC)
			throws NetThermostatException, IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateCoolSetpoint(String uid, double temperatureInDegressC)
			throws NetThermostatException, IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateHeatAndCoolSetpoint(String uid, double heatTemp,
			double coolTemp) throws NetThermostatException, IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateOperatingMode(String uid, NetThermostat.HvacOperatingMode mode)
			throws NetThermostatException, IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateFanMode(String uid, NetThermostat.FanMode fanMode) throws NetThermostatException,
			IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateAwayMode(String uid, NetThermostat.AwayMode awayMode)
			throws NetThermostatException, IOException;

	/**
	 * CHECK THE DOCUMENTATION IN SUBCLASSES OF THIS CLASS FOR MORE INFORMATION.
	 */
	public abstract void updateScheduleStatus(String uid, NetThermostat.ScheduleStatus scheduleStatus)
			throws NetThermostatException, IOException;

	/**
	 * @return {@link NetThermostatManager.NetThermostatServiceType} for this NetThermostatService.
	 */
	public abstract NetThermostatManager.NetThermostatServiceType getServiceType();

	/**
	 * String URI of the Oauth pages.
	 */
	public abstract String getOauthPath();

	/**
	 * String URI to retrieve auth token.
	 */
	public abstract String getTokenPath();

	/**
	 * String URI to deauthorize from the service.
	 */
	public abstract String getDeAuthPath();

	/**
	 * String URI to get the root auth path - minus the query parameters.
	 * 
	 * Should be used in conjunction with {@link #getAuthEndpoint()}
	 */
	public abstract String getAuthorizePath();

	public abstract String getDisconnectedThermostatHelpLink();

	public String getAppId() {
		return mAppID;
	}

	public void setAppID(String appId) {
		mAppID = appId;
	}

	public String getSecret() {
		return mAppSecret;
	}

	public void setSecret(String secret) {
		mAppSecret = secret;
	}

	public abstract String getAuthEndpoint();

	public void setCallBackUri(String callBackUri) {
		mCallBackUri = callBackUri;
	}

	public String getCallBackUri() {
		return mCallBackUri;
	}

	/**
	 * This function should return true if this NetThermostatService should notify the listeners about updates to
	 * thermostats in realtime.
	 * 
	 * NetThermostatServices implementing {@link NetThermostatService} should call this function before notifying their
	 * listeners.
	 */
	protected boolean isThermostatNotificationEnabled() {
		// Only the data-refreshed and per-field change notifications check this flag; connection
		// failure, error and authorization notifications always go out.
		return mThermostatNotificationEnabled;
	}

	protected void setThermostatNotificationEnabled(boolean threadMonitoringEnabled) {
		mThermostatNotificationEnabled = threadMonitoringEnabled;
	}

	/**
	 * Token state starts empty (null tokens, blank type, zero expiry) until a subclass logs in.
	 */
	protected String mAccessToken = null;

	protected String mRefreshToken = null;

	protected String mTokenType = "";

	protected long mExpiresIn = 0;

	/**
	 * Plain HashMap with no locking, so subclasses that fill it from one thread while
	 * getThermostats is read from another must coordinate access themselves.
	 */
	protected final Map<String, NetThermostat> mThermostats = new HashMap<String, NetThermostat>();

	/**
	 * The list of all the registered update listeners. A thread safe list is used so that it can be accessed from any
	 * thread.
	 */
	private final CopyOnWriteArrayList<NetThermostatUpdateListener> mListeners = new CopyOnWriteArrayList<NetThermostatUpdateListener>();

	/**
	 * The list of all the registered authorization listeners. A thread safe list is used so that it can be accessed
	 * from any thread.
	 */
	private final CopyOnWriteArrayList<NetThermostatAuthorizationListener> mAuthListeners = new CopyOnWriteArrayList<NetThermostatAuthorizationListener>();

	// ***********************************************************
	// Interface Methods
	// ***********************************************************

	/**
	 * Register an {@link NetThermostatAuthorizationListener} to be notified of authorization changes
	 */
	public void registerAuthorizationListener(NetThermostatAuthorizationListener listener) {
		mAuthListeners.add(listener);
	}

	/**
	 * Unregister a previously registered {@link NetThermostatAuthorizationListener}
	 */
	public void unregisterAuthorizationListener(NetThermostatAuthorizationListener listener) {
		mAuthListeners.remove(listener);
	}

	/**
	 * Remove all {@link NetThermostatUpdateListener}s and {@link NetThermostatAuthorizationListener}s
	 */
	public void clearThermostatUpdateListener() {
		// Clears both update and authorization listeners despite the method name.
		mListeners.clear();
		mAuthListeners.clear();
	}

	protected void notifyAuthenticationSuccess() {
		// The loop walks a snapshot of the copy-on-write list, so a listener may unregister itself
		// during the callback without a ConcurrentModificationException.
		for (NetThermostatAuthorizationListener listener : mAuthListeners) {
			listener.onAuthenticationSuccess(this);
		}
	}

	protected void notifyAuthenticationFailure(Exception exception) {
		for (NetThermostatAuthorizationListener listener : mAuthListeners) {
			listener.onAuthenticationFailure(this, exception);
		}
	}

	/**
	 * Retrieves all NetThermostats, with their current data, as of the last refresh time.
	 * 
	 * Calling this does not force a refresh of the data. Either the network refresh has to have happened or an update
	 * should have been received from a streaming/push update channel. There might be periods of delay before a change
	 * made to the NetThermostat is reflected in mThermostats.
	 */
	public Collection<NetThermostat> getThermostats() {
		// Returns a live view of the map, so later refreshes show through it and changing it
		// changes the cache.
		return mThermostats.values();
	}

	/**
	 * Retrieves a NetThermostat with the specified ID, with it's current data, as of the last refresh time.
	 * 
	 * Calling this does not force a refresh of the data. Either the network refresh has to have happened or an update
	 * should have been received from a streaming/push update channel. There might be periods of delay before a change
	 * made to the NetThermostat is reflected in mThermostats.
	 */
	public NetThermostat getThermostat(String idString) {
		// Null when no thermostat with this id has been loaded yet.
		return mThermostats.get(idString);
	}

	/**
	 * Register a {@link NetThermostatUpdateListener} to be notified of thermostat updates
	 */
	public void registerThermostatUpdateListener(NetThermostatUpdateListener listener) {
		mListeners.add(listener);
	}

	public void unregisterThermostatUpdateListener(NetThermostatUpdateListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * See {@link NetThermostatUpdateListener#onThermostatDataRefreshed()} for further details
	 */
	protected void notifyThermostatDataRefreshed(Exception exception) {
		// When notifications are disabled, the refresh result and its exception are dropped rather
		// than queued.
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onThermostatDataRefreshed(this, exception);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onConnectionFailure()} for further details
	 */
	protected void notifyConnectionFailure() {
		// Not gated by the notification flag, so listeners learn of lost connections even while
		// realtime updates are muted.
		for (NetThermostatUpdateListener listener : mListeners) {
			listener.onConnectionFailure(this);
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onThermostatDataChanged(NetThermostat) } for further details
	 */
	protected void notifyThermostatDataChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onThermostatDataChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onTemperatureChanged(NetThermostat)} for further details
	 */
	protected void notifyTemperatureChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onTemperatureChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onSetpointChanged(NetThermostat)} for further details
	 */
	protected void notifySetpointChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onSetpointChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onOperatingModeChanged(NetThermostat)} for further details
	 */
	protected void notifyOperatingModeChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onOperatingModeChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onFanModeChanged(NetThermostat)} for further details
	 */
	protected void notifyFanModeChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onFanModeChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onAwayModeChanged(NetThermostat)} for further details
	 */
	protected void notifyAwayModeChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onAwayModeChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onScheduleStatusChanged(NetThermostat)} for further details
	 */
	protected void notifyScheduleStatusChanged(NetThermostat thermostat) {
		if (isThermostatNotificationEnabled()) {
			for (NetThermostatUpdateListener listener : mListeners) {
				listener.onScheduleStatusChanged(thermostat);
			}
		}
	}

	/**
	 * See {@link NetThermostatUpdateListener#onError(NetThermostat, NetThermostatException)} for further details
	 */
	protected void notifyError(NetThermostat thermostat, NetThermostatException error) {
		// Errors also bypass the notification flag.
		for (NetThermostatUpdateListener listener : mListeners) {
			listener.onError(thermostat, error);
		}
	}
}
