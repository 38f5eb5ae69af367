/*
 * Stores per-service cloud thermostat access tokens and a per-service error status, and reconciles
 * the thermostats reported by logged-in cloud services with the HVAC list of the default project.
 * Tokens go to a keystore-backed preferences file, keyed by the service enum name. Statuses go to
 * the app's default shared preferences, keyed by the service name plus a suffix.
 * loginToAllSavedThermostatServices reads the saved tokens and starts Nest or Honeywell sign-in
 * tasks. syncThermostatsToProject adds, updates, area-maps and removes CloudHVAC objects, records
 * a status from the load outcome and posts a refresh event.
 */
package com.dradalor.lutronconnect.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.CloudHVACAreaMapDao;
import com.dradalor.lutronconnect.common.CloudHVACSystemMapDao;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.common.SecurePreferencesWithKeystore;
import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.lutronconnect.common.callable.HoneywellSignInCallable;
import com.dradalor.lutronconnect.common.callable.NestSignInCallable;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatException;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/** This class stores the credentials for Cloud HVAC services */
public class CloudHVACUser
{
	private static final String TAG = "CloudHVACUser";
	/**
	 * Suffix appended to the service name to form the preference key for that service's error
	 * status, so each service type keeps its own entry.
	 */
	private static final String THERMOSTAT_ERROR_STATUS = "thermostat_error_status";
	public static final String KEY_USERNAME = "CLOUD_HVAC_KEY_USER_NAME";
	/**
	 * Map key under which getThermostatCredentialsForService returns the saved token; that method
	 * puts no other key into the map it returns.
	 */
	private static final String KEY_ACCESS_TOKEN = "CLOUD_HVAC_KEY_ACCESS_TOKEN";
	private static final String KEY_PASSWORD = "CLOUD_HVAC_KEY_PASSWORD";

	/**
	 * Lazily created by getInstance and then reused for every later call, since the field is
	 * static.
	 */
	private static CloudHVACUser mCloudHVACUser;

	/**
	 * A status is persisted as its constant name. LOGGED_OUT also serves as the default when
	 * nothing has been saved. syncThermostatsToProject chooses INVALID_LOGIN, SERVER_TIMEOUT,
	 * NO_DEVICE or NORMAL from the outcome of a load.
	 */
	public enum ThermostatErrorStatusEnum
	{
		INVALID_LOGIN, SERVER_TIMEOUT, DISCONNECTED, NORMAL, LOGGED_OUT, NO_DEVICE, DEVICE_OFFLINE
	}

	public static CloudHVACUser getInstance()
	{
		if (mCloudHVACUser == null)
			mCloudHVACUser = new CloudHVACUser();
		return mCloudHVACUser;
	}

	private CloudHVACUser()
	{
	}

	/**
	 * Retrieve saved credential from preferences.
	 *
	 * @param context
	 * @param serviceName
	 *            For internal use only. In the UI, show corresponding user-visible thermostat service name.
	 * @return {CloudHVACUser.KEY_ACCESS_TOKEN: access token} HashMap if a token is saved, otherwise an empty HashMap
	 */
	public HashMap<String, String> getThermostatCredentialsForService(final Context context, String serviceName)
	{
		// A new keystore wrapper is built on each call. The token is stored under a fixed prefix
		// plus the service name, so each service type has its own slot.
		SecurePreferencesWithKeystore prefs = getSecurePreferences(context);
		HashMap<String, String> toReturn = new HashMap<String, String>();

		String accessToken = prefs.getValue("com.dradalor.lutronhome.cloudthermostat.accesstoken" + serviceName);
		// Null and empty values both count as absent, so callers get an empty map rather than a
		// map holding an empty token.
		if (!StringUtils.isEmpty(accessToken))
			toReturn.put(KEY_ACCESS_TOKEN, accessToken);
		else
			AppLog.d(TAG + " ERROR no thermostat credentials found for service " + serviceName);

		return toReturn;
	}

	public void saveThermostatCredentialsForService(final Context context, String serviceName, String accessToken)
	{
		SecurePreferencesWithKeystore prefs = getSecurePreferences(context);

		// Null is saved as an empty string, which clears the token so a later lookup returns an
		// empty map.
		if (accessToken == null)
			accessToken = "";

		// An empty or whitespace-only token is treated as a logout and recorded as LOGGED_OUT
		// before the token value itself is written.
		if (accessToken.trim().equals(""))
			setThermostatErrorStatusForService(context, serviceName, ThermostatErrorStatusEnum.LOGGED_OUT);

		prefs.put("com.dradalor.lutronhome.cloudthermostat.accesstoken" + serviceName, accessToken);

		AppLog.d(TAG + " Thermostat credentials for service " + serviceName + " saved");
	}

	private SecurePreferencesWithKeystore getSecurePreferences(final Context context)
	{
		// Credentials live in this private preferences file, separate from the default preferences
		// that getPrefs uses for error statuses.
		SharedPreferences prefs = context.getSharedPreferences("com.dradalor.lutronconnect.securepreferences", Context.MODE_PRIVATE);
		SecurePreferencesWithKeystore securePreferences = new SecurePreferencesWithKeystore(context, prefs, true);
		return securePreferences;
	}

	/**
	 * Retrieves all currently saved credentials and performs sign in operations for
	 * all thermostat services.
	 *
	 * @return true if any service had saved credentials
	 */
	public boolean loginToAllSavedThermostatServices(final Context context)
	{
		// Set to true as soon as any one service has a saved token, whether or not its sign-in
		// later succeeds.
		boolean isThermostatServiceUsed = false;

		NetThermostatManager netThermostatManager = NetThermostatManager.getInstance();
		List<NetThermostatService> services = netThermostatManager.getServices();

		for (NetThermostatService thermostatService : services)
		{
			String serviceName = thermostatService.getServiceType().name();
			HashMap<String, String> credentialMap = CloudHVACUser.getInstance()
					.getThermostatCredentialsForService(context, serviceName);

			// Services without a saved token are skipped entirely, and their stored status is left
			// unchanged.
			if (!GeneralHelper.isMapNullOrEmpty(credentialMap))
			{
				isThermostatServiceUsed = true;
				NetThermostatManager.NetThermostatServiceType serviceType = thermostatService.getServiceType();

				if (serviceType == NetThermostatManager.NetThermostatServiceType.Nest)
				{
					String nestAccessToken = credentialMap.get(KEY_ACCESS_TOKEN);
					// Only the token string is persisted, so the rebuilt token object is given the
					// current time as its expiry.
					AccessToken accessTokenObject = new AccessToken.Builder().setToken(nestAccessToken).setExpiryDate(new Date()).build();
					NestSignInCallable nestSignInCallable = new NestSignInCallable();
					nestSignInCallable.setParams(Collections.singletonList(accessTokenObject));
					// Sign-in is handed to a TaskComposer with its UI-thread executor. This loop
					// neither waits for nor checks the result.
					new TaskComposer(nestSignInCallable).execute(null, TaskComposer.UI_THREAD_EXECUTOR);
				}
				else if (serviceType == NetThermostatManager.NetThermostatServiceType.Honeywell)
				{
					String honeywellUsername = credentialMap.get(KEY_USERNAME);
					String honeywellPassword = credentialMap.get(KEY_PASSWORD);
					String honeywellAccessToken = credentialMap.get(KEY_ACCESS_TOKEN);

					// A saved token takes priority. The branch below records INVALID_LOGIN only
					// when there is no token but the map holds both a username and a password.
					if (!StringUtils.isEmpty(honeywellAccessToken))
					{
						AppLog.d(TAG, "Honeywell - Logging in using oauth");
						AccessToken accessTokenObject = new AccessToken.Builder().setToken(honeywellAccessToken).setExpiryDate(new Date()).build();
						TimedCallable<Void> signInCallable = new HoneywellSignInCallable(thermostatService);
						signInCallable.setParams(Collections.singletonList(accessTokenObject));
						new TaskComposer(signInCallable).execute(null, TaskComposer.UI_THREAD_EXECUTOR);
					}
					else if (!StringUtils.isAnyEmpty(honeywellUsername, honeywellPassword))
					{
						AppLog.d(TAG, "Honeywell - INVALID LOGIN");
						getInstance().setThermostatErrorStatusForService(context, thermostatService.getServiceType().name(),
								ThermostatErrorStatusEnum.INVALID_LOGIN);
					}
				}
			}
		}

		return isThermostatServiceUsed;
	}

	/** Save Thermostat error status for individual service */
	public void setThermostatErrorStatusForService(final Context context, String serviceName, ThermostatErrorStatusEnum thermostatErrorStatusEnum)
	{
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// A null status writes nothing and leaves the previously stored value in place. apply()
		// commits the change asynchronously.
		if (thermostatErrorStatusEnum != null)
		{
			editor.putString(serviceName + THERMOSTAT_ERROR_STATUS, thermostatErrorStatusEnum.name());
			AppLog.d(TAG + " saved thermostat error status " + thermostatErrorStatusEnum.name() + " for service " + serviceName);
			editor.apply();
		}
	}

	public ThermostatErrorStatusEnum getThermostatErrorStatusForService(Context context, String serviceName)
	{
		SharedPreferences prefs = getPrefs(context);
		// A missing entry reads as LOGGED_OUT. valueOf throws IllegalArgumentException if the
		// stored text is not one of the constant names.
		String thermostatErrorStatus = prefs.getString(serviceName + THERMOSTAT_ERROR_STATUS, ThermostatErrorStatusEnum.LOGGED_OUT.name());
		AppLog.d(TAG, "Fetched thermostat error status " + thermostatErrorStatus + " for service " + serviceName);
		return ThermostatErrorStatusEnum.valueOf(thermostatErrorStatus);
	}

	private SharedPreferences getPrefs(final Context context)
	{
		return GeneralHelper.getDradalorDefaultSharedPreferences(context);
	}

	/**
	 * Being static and synchronized, concurrent calls serialize on the class lock.
	 * thermostatService and exception describe the load that triggered the call and affect only
	 * the status step. The add, update and remove passes cover every service.
	 */
	public synchronized static void syncThermostatsToProject(Context context, NetThermostatService thermostatService, Exception exception)
	{
		Project project = ProjectManager.getInstance().getDefaultProject();

		// When the project is not loaded, the add and update pass is skipped, but stale removal,
		// the status update and the refresh event still run.
		if (project.isLoaded())
		{
			NetThermostatManager thermostatManager = NetThermostatManager.getInstance();
			List<NetThermostatService> thermostatServices = thermostatManager.getServices();

			//make sure cloud hvac thermostats for the current site get added
			for (NetThermostatService service : thermostatServices)
			{
				// Services that are not logged in contribute no additions, updates or mapping
				// removals in this pass.
				if (!service.isLoggedIn())
					continue;

				Collection<NetThermostat> thermostats = service.getThermostats();

				List<CloudHVAC> thermostatsToAdd = new ArrayList<>();

				for (NetThermostat thermostat : thermostats)
				{
					// A thermostat belongs in the project only if its system map names the default
					// system. An unmapped thermostat, or one mapped to another system, is removed
					// from the project if it is present.
					CloudHVACSystemMap systemMap = CloudHVACSystemMapDao.load(thermostat.getUid());
					CloudHVAC cloudHVAC = CloudHVAC.getCloudHVACByID(thermostat.getUid());

					//if the thermostat is not mapped to the current system, remove it (if necessary) and go to the next one
					if (systemMap == null || systemMap.getSystemId() != SystemManager.getInstance().getDefaultSystemId())
					{
						if (cloudHVAC != null)
							ProjectManager.getInstance().getDefaultProject().removeHVAC(cloudHVAC);

						continue;
					}

					if (cloudHVAC != null)
					{
						// Thermostats that are already known are updated in place. New ones are
						// collected here and added to the project after this loop.
						cloudHVAC.syncNetThermostatToCloudHVAC(thermostat);
					}
					else
					{
						CloudHVAC newHVAC = new CloudHVAC(project, thermostat);

						thermostatsToAdd.add(newHVAC);
					}
				}

				for (CloudHVAC hvac : thermostatsToAdd)
				{
					// The integration ID is synced and cached before the HVAC joins the project
					// and its areas.
					hvac.syncIntegrationID();
					ProjectManager.addCloudHvacIntegrationIDToCache(hvac.getIntegrationID());

					project.addHVAC(hvac);

					// Set HVAC area mapping
					List<CloudHVACAreaMap> areaMapRecords = CloudHVACAreaMapDao.load(hvac.getCloudHVACID());

					for (CloudHVACAreaMap map : areaMapRecords)
					{
						// An area ID of Integer.MAX_VALUE is handled as the root area. The HVAC is
						// added there, a mapping to the root area is recorded, and the original
						// record is deleted. If the root area cannot be loaded, the record is kept
						// and the next sync tries it again.
						if (map.getAreaIntegrationId() == Integer.MAX_VALUE)
						{
							try
							{
								project.getRootArea().addHvac(hvac);
								hvac.addCloudHVACAreaMapping(project.getRootArea());
							}
							catch (SystemNotLoadedException e)
							{
								AppLog.e(new Exception(TAG + " SystemNotLoadedException while trying to load areas for Cloud HVAC " + hvac.getName()
										+ " ID: " + hvac.getCloudHVACID()));
								continue;  // Move to next record
							}

							// Having added the HVAC to the root area, and added a new mapping for this area, remove this temporary map entry.
							CloudHVACAreaMapDao.remove(map);
						}
						else
						{
							Area assignedArea = null;
							try
							{
								// A failed lookup is logged and leaves assignedArea null, which
								// leads to the removal branch below.
								assignedArea = ProjectManager.getAreaFromIntegrationID(map.getAreaIntegrationId());
							}
							catch (ObjectNotFoundException e)
							{
								AppLog.e(e);
							}

							if (assignedArea != null)
							{
								assignedArea.addHvac(hvac);
							}
							else
							{
								AppLog.d(TAG + " removing invalid cloud hvac area mapping for area ID "
										+ map.getAreaIntegrationId() + " and HVAC " + hvac.getName() + " ID: " + hvac.getCloudHVACID());
								//remove mapping to avoid repeating this process over and over.
								CloudHVACAreaMapDao.remove(map);
							}
						}
					}
				}
			}
		}

		//Remove stale and unused Cloud HVAC thermostats from the Project
		List<HVAC> thermostatsToRemove = new ArrayList<>();
		// Cloud HVACs whose ID no longer resolves to any service are collected first and removed
		// after this loop, so the project's list is not changed while it is being iterated.
		for (HVAC hvac : ProjectManager.getInstance().getDefaultProject().getHvacs())
		{
			if (hvac.isCloudHVAC())
			{
				CloudHVAC cloudHVAC = (CloudHVAC) hvac;

				NetThermostatService service = NetThermostatHelper.getThermostatServiceForThermostat(cloudHVAC.getCloudHVACID());

				if (service == null)
					thermostatsToRemove.add(hvac);
			}
		}

		for (HVAC hvac : thermostatsToRemove)
		{
			AppLog.d(TAG + " removing stale thermostat " + hvac.getName());
			ProjectManager.getInstance().getDefaultProject().removeHVAC(hvac);
		}

		//set cloud hvac service error status
		if (thermostatService != null)
		{
			ThermostatErrorStatusEnum thermostatErrorStatus = null;
			Collection<NetThermostat> thermostats = thermostatService.getThermostats();

			//if there was no exception when loading from the cloud, then there must be thermostats or no devices
			if (exception != null)
			{
				// For example, a NetThermostatException gives INVALID_LOGIN and an IOException
				// gives SERVER_TIMEOUT. Any other exception leaves the status null, so the stored
				// status stays as it was. With no exception, zero thermostats give NO_DEVICE and
				// one or more give NORMAL.
				if (exception instanceof NetThermostatException)
					thermostatErrorStatus = ThermostatErrorStatusEnum.INVALID_LOGIN;
				else if (exception instanceof IOException)
					thermostatErrorStatus = ThermostatErrorStatusEnum.SERVER_TIMEOUT;
			}
			else if (thermostats == null || thermostats.size() == 0)
				thermostatErrorStatus = ThermostatErrorStatusEnum.NO_DEVICE;
			else
				thermostatErrorStatus = ThermostatErrorStatusEnum.NORMAL;

			CloudHVACUser.getInstance().setThermostatErrorStatusForService(context, thermostatService.getServiceType().name(), thermostatErrorStatus);
		}

		//notify listeners that thermostat data was refreshed
		EventBus.getDefault().post(ThermostatUINotificationEnum.THERMOSTAT_DATA_REFRESHED);
	}
}
