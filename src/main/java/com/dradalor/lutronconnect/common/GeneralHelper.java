package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.asynctask.UserLogoutAsyncTask;
import com.dradalor.lutronconnect.common.callable.RemoveGeofenceCallable;
import com.dradalor.lutronconnect.common.utils.CompatUtils;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.widget.SceneWidget4x2;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.uicomponents.helper.ImageBitmapCallback;
import com.dradalor.uicomponents.helper.ImageHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class GeneralHelper
{
	private static final String TAG = GeneralHelper.class.getSimpleName();
	private static final String URL_SCHEME_DOMAIN_SEPARATOR = "://";
	private static final String DEFAULT_SCHEME_NAME = "http";
	private static final String ANDROID_RESOURCE = "android.resource://";
	private static final String FILE = "file://";
	private static final String DRAWABLE = "/drawable/";

	private GeneralHelper()
	{
		super();
	}

	public static Drawable getDrawableForContext(int id, Context context)
	{
		return ContextCompat.getDrawable(context, id);
	}

	@Deprecated
	public static int getColorForContext(int id, Context context)
	{
		return ContextCompat.getColor(context, id);
	}

	/**
	 * Reads a File from assets and returns the contents of it
	 * as a string.
	 *
	 * @param assetName the name of the file in the assets folder
	 * @param context   the invoking Context
	 * @return the contents of the file
	 */
	public static CharSequence readAsset(String assetName, Context context) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName)));
			StringBuilder sb = new StringBuilder();

			String line;
			// readLine strips line terminators, so each line is re-terminated with '\n'. The
			// result always ends with a newline unless it is empty, and CRLF files come back as
			// LF.
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}

			return sb;

		} catch (IOException e) {
			// A missing or unreadable asset yields an empty string rather than an exception.
			return "";
		} finally {
			closeStream(br);
		}
	}

    private static void closeStream(Closeable stream) {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                // Nothing to do with this
            }
        }
    }

	public static String normalizeMac(String mac)
	{
		if (mac == null)
		{
			return "";
		}

		// Strips every separator and non-alphanumeric character before upper-casing, so "00:f4-c3"
		// becomes "00F4C3". A null input gives an empty string.
		mac = mac.replaceAll("[^a-zA-Z0-9]+", "");
		mac = StringUtils.upperCase(mac);
		return mac;
	}

	/**
	 * Add a link using a mask pattern.
	 *
	 * @param textView        view to add link to
	 * @param patternToMatch  the pattern to add a link to
	 * @param linkToAddToText the link to add
	 */
	public static void addLink(TextView textView, String patternToMatch, final String linkToAddToText)
	{
		// Every match of the pattern links to the same fixed target, no matter what text matched.
		Linkify.TransformFilter transFormFilter = (match, url) -> linkToAddToText;

		Pattern pattern = Pattern.compile(patternToMatch);
		Linkify.addLinks(textView, pattern, null, null, transFormFilter);
	}

	public static boolean rebuildModelsIfNeeded(Activity act)
	{
		boolean wasRestarted = false;
		if (GeneralHelper.defaultSystemConfigurationNotLoaded())
		{
			AppLog.d("GRA!");
			GeneralHelper.restartApp(act);
			wasRestarted = true;
		}
		return wasRestarted;
	}

	public static boolean defaultSystemConfigurationNotLoaded()
	{
		return (!ProjectManager.getInstance().getDefaultProject().isLoaded() || !SystemManager.getInstance().isLoaded());
	}

	public static boolean reparseXmlIfLanguageChanged(Activity act, Configuration newConfig)
	{
		// A locale change from the one the configuration was parsed with restarts the app so that
		// the models are rebuilt in the new language.
		if (!CompatUtils.getLocale(newConfig).equals(GUIManager.getInstance().getOldLocale()))
		{
			GeneralHelper.restartApp(act);
			return true;
		}

		return false;
	}

	public static void restartApp(Activity activity)
	{
		Intent intent = new Intent(activity, SplashScreenActivity.class);
		// CLEAR_TOP removes every activity above the splash screen, and SINGLE_TOP reuses an
		// existing splash instance instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Determines whether Internet is connected. Does not imply that the Internet can actually
	 * be reached, which could happen with no service or bandwidth.
	 *
	 * @param context used to obtain a connection manager
	 * @return whether a temporary connection is set up
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Determines whether wifi is enabled.
	 *
	 * @param context used to obtain a wifi manager
	 * @return whether wifi is enabled
	 */
	public static boolean isWifiEnabled(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		// If the wifi manager service does not exist, then assume Wifi is enabled.
		return wifiManager != null ? wifiManager.isWifiEnabled() : true;
	}

	/**
	 * Determines whether Internet connection can be made by sending a ping
	 *
	 * @param context used to check the network availability
	 * @return true if Internet connected
	 */
	static boolean hasInternetConnectivity(Context context)
	{
		boolean hasInternet = isNetworkAvailable(context);
		if (hasInternet)
		{
			Runtime commandRuntime = Runtime.getRuntime();
			Process ipProcess = null;
			try
			{
				// Sends a single ping and treats exit code 0 as reachable. This blocks the calling
				// thread until the process ends, so it must not run on the main thread.
				ipProcess = commandRuntime.exec("/system/bin/ping -c 1 8.8.8.8");
				// An interrupt or a failure to start the process both count as no connectivity.
				hasInternet = (ipProcess.waitFor() == 0);
			}
			catch (IOException | InterruptedException e)
			{
				hasInternet = false;
				AppLog.e(TAG, "hasInternetConnectivity is interrupted", e);
			}
			finally
			{
				if (ipProcess != null)
				{
					ipProcess.destroy();
				}
			}
		}

		return hasInternet;
	}

	public static SharedPreferences getDradalorSharedPreferences(Context context)
	{
		return context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getDradalorDefaultSharedPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	static File getExternalStorageLocation(Context context)
	{
		return ExternalStorageDirectoryForFroyoAndUp.getExternalStorageDirectoryForFroyoAndUp(context);
	}

	public static String cleanLeadingZeroesFromURL(String url)
	{
		if (url == null)
		{
			return null;
		}

		String[] ipArray = url.split("\\.");

		if (ipArray.length == 4)
		{
			return Integer.parseInt(ipArray[0]) + "." + Integer.parseInt(ipArray[1]) + "."
					+ Integer.parseInt(ipArray[2]) + "." + Integer.parseInt(ipArray[3]);
		}

		return url;
	}

	public static boolean usesValidTelnetLogin(final ProcessorSystem system)
	{
		return usesValidTelnetLogin(system.getTelnetUsername(), system.getSystemType());
	}

	private static boolean usesValidTelnetLogin(final String telnetUserName, final SystemType systemType)
	{
		if (telnetUserName == null)
		{
			return true;
		}

		// A null username counts as valid before the type is checked. For RADIORA2 and HWQS, a
		// name that matches a restricted constant exactly is invalid; every other system type
		// always accepts.
		switch (systemType)
		{
			case RADIORA2 :
				try
				{
					DradalorConstant.RA2RestrictedUsernames.valueOf(telnetUserName);
				}
				catch (IllegalArgumentException e)
				{
					return true;
				}

				return false;

			case HWQS :
				try
				{
					DradalorConstant.HWQSRestrictedUsernames.valueOf(telnetUserName);
				}
				catch (IllegalArgumentException e)
				{
					return true;
				}

				return false;

			default :
				return true;
		}
	}

	public static boolean nullSafeEquals(Object one, Object two)
	{
		if (one == null)
		{
			return (two == null);
		}

		return one.equals(two);
	}

	public static String concatenateString(Object... values)
	{
		// Returns null for a null or empty argument array, but an empty string when every element
		// is null.
		String result = null;

		if (values != null && values.length > 0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			for (Object value : values)
			{
				if (value != null)
				{
					stringBuilder.append(value);
				}
			}

			result = stringBuilder.toString();
		}

		return result;
	}

	public static boolean isBitOn(String bits, int position)
	{
		// Positions count from 1 at the rightmost character: for "0100" position 3 reads index 1,
		// which is '1'. Position 0 indexes one past the end and throws; a position larger than the
		// length returns false.
		int start = bits.length() - position;
		return (start >= 0 && bits.charAt(start) == '1');

	}

	public static boolean isCollectionNullOrEmpty(final Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static int convertPixelDeviceDensity(Context context, int dimensionInPixel)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Truncates rather than rounds, so 15 px at density 1.5 gives 22, not 23.
		return (int) (dimensionInPixel * scale);
	}

	public static int adjustAlpha(int color, float factor)
	{
		// The factor scales only the alpha. A factor above 1 can push alpha past 255, which
		// Color.argb does not clamp.
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context)
	{
		// On API 22 and above the asynchronous removal is used with no callback, then flushed.
		// Older versions need the sync manager created before the cookie manager is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			android.webkit.CookieManager.getInstance().removeAllCookies(null);
			android.webkit.CookieManager.getInstance().flush();
		}
		else
		{
			CookieSyncManager.createInstance(context);
			android.webkit.CookieManager.getInstance().removeAllCookie();
		}
	}

	public static void clearDomainCookie(Context context, String url)
	{
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		String domain = extractDomainName(url);
		if (domain == null)
		{
			return;
		}

		String cookieString = cookieManager.getCookie(domain);
		if (cookieString == null)
		{
			return;
		}

		// Each cookie is overwritten with an empty value under its own name, keeping any leading
		// space left by the split. Values are discarded, so "a=1; b=2" sets "a=;" and " b=;".
		String[] cookie = cookieString.split(";");
		for (String value : cookie)
		{
			String[] cookieTokens = value.split("=");
			cookieManager.setCookie(domain, cookieTokens[0] + "=;");
		}

		// Flushing writes the cleared cookies to persistent storage before the method returns.
		cookieManager.flush();
	}

	private static String extractDomainName(String url)
	{
		try
		{
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			return scheme == null ? DEFAULT_SCHEME_NAME : scheme + URL_SCHEME_DOMAIN_SEPARATOR + uri.getHost();
		}
		catch (URISyntaxException | NullPointerException e)
		{
			// In case wrong data passed to URI.
			AppLog.e(e);
		}

		return null;
	}

	/**
	 * Indicate whether there is an activity that handle the intent.
	 *
	 * @param context context of this intent
	 * @param intent  represent a desired action
	 * @return true if an activity can handle the intent
	 */
	public static boolean isIntentSafe(final Context context, final Intent intent)
	{
		boolean result = false;
		if (context != null && intent != null)
		{
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
			boolean isIntentSafe = activities.size() > 0;
			result = isIntentSafe;
		}

		AppLog.d(TAG, "Does Intent handler exist " + result);
		return result;
	}

	/**
	 * Stop a task, the task can be in any state.
	 *
	 * @param tasks the task to cancel
	 */
	public static void stopTasks(AsyncTask<?, ?, ?>... tasks)
	{
		for (AsyncTask<?, ?, ?> task : tasks)
		{
			if (task != null)
			{
				task.cancel(true);
			}
		}

	}

	private static String getPackageName(Context context)
	{
		return context.getPackageName();
	}

	private static String getImageResourceIdName(final Context context, final int drawableImg)
	{
		return context.getResources().getResourceEntryName(drawableImg);
	}

	public static Uri retrieveSystemPhotoPath(Context context, String strPath)
	{
		String packageName = getPackageName(context);
		// A path that differs from its lower-case form is treated as the name of a default photo
		// constant; an all-lower-case path is treated as a custom file name. Saved custom names
		// must therefore stay lower case, and an upper-case name that is not a constant throws
		// IllegalArgumentException.
		if (!strPath.equals(strPath.toLowerCase(Locale.ENGLISH)))
		{// default Photo
			DashboardDefaultPhotoEnum photo = DashboardDefaultPhotoEnum.valueOf(strPath);
			return Uri.parse(ANDROID_RESOURCE + packageName + DRAWABLE + getImageResourceIdName(context, photo.getDrawableInt()));
		}
		else
		{
			// Custom Photo
			String directoryPath = getAppDataDirectory(context);
			return Uri.parse(FILE + directoryPath + "/app_imageDir/" + strPath);
		}
	}

	public static String getNextAvailablePhotoPath()
	{
		// With N systems this picks index N-1, or 0 when there are none, then wraps by the number
		// of default photos. With 7 systems and 5 photos the index is 6 % 5 = 1.
		int defaultPhotoIndex = SystemManager.getInstance().getSystemCount() > 0 ?
				SystemManager.getInstance().getSystemCount() - 1 : 0;

		defaultPhotoIndex = defaultPhotoIndex % DashboardDefaultPhotoEnum.values().length;
		DashboardDefaultPhotoEnum selectedEnum = DashboardDefaultPhotoEnum.values()[defaultPhotoIndex];
		return selectedEnum.name();
	}

	private static String getAppDataDirectory(Context context)
	{
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String packageResource = packageName;

		try
		{
			// If the package lookup fails, the package name itself is returned, so callers build
			// paths relative to that string instead of getting null.
			packageResource = pm.getPackageInfo(packageName, 0).applicationInfo.dataDir;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			AppLog.d(TAG, "Package Manager Not Found ", e);
		}

		return packageResource;
	}

	public static void deleteExistingImage(Context context, String oldFileName)
	{
		if (oldFileName != null)
		{
			String dirPath = getAppDataDirectory(context);
			File file = new File(dirPath + "/app_imageDir/" + oldFileName);

			// The lower-case check keeps this from deleting anything whose name marks it as a
			// default photo, matching the rule used when the path is resolved.
			if (file.exists() && oldFileName.equals(oldFileName.toLowerCase(Locale.ENGLISH)))
			{
				boolean deleteStatus = file.delete();
				AppLog.d(TAG + " deleteExistingFile status : " + deleteStatus);
			}
		}
	}

	public static Bitmap getSystemImage(final Context context, final ProcessorSystem system, final boolean loadDefault) {
		String path = system.getSystemImagePath();
		Bitmap bmp = null;
		if (path == null) {
			return null;
		}
		if (!path.equals(path.toLowerCase(Locale.ENGLISH)))
		{// default Photo
			if (loadDefault) {
				DashboardDefaultPhotoEnum photo = DashboardDefaultPhotoEnum.valueOf(path);
				bmp = BitmapFactory.decodeResource(context.getResources(), photo.getDrawableInt());
			}
		}
		else
		{
			// Custom Photo
			String dirPath = getAppDataDirectory(context);
			if (dirPath != null)
			{
				File file = new File(dirPath + "/app_imageDir/", path);
				try
				{
					// The FileInputStream opened here is handed straight to the decoder and not
					// closed in this method.
					bmp = BitmapFactory.decodeStream(new FileInputStream(file));
				}
				catch (FileNotFoundException e)
				{
					AppLog.e(TAG, "System Favorite File not found", e);
				}
			}
		}

		return bmp;
	}

	/**
	 * Loads the system image given on the system URL.
	 *
	 * @param context   the context to use
	 * @param system    contains the system image to load
	 * @param reqWidth  the desired image width
	 * @param reqHeight the desired image height
	 * @param callback  receives the converted image when load completes
	 */
	public static void getSystemImage(final Context context, final ProcessorSystem system, final int reqWidth, final int reqHeight, ImageBitmapCallback callback) {
		// Returns without ever invoking the callback when the input is missing or a size is not
		// positive, so callers must not wait on it in those cases.
		if (null == system || null == system.getSystemImagePath() || reqWidth <= 0 || reqHeight <= 0) {
			return;
		}
		// Custom Photo
		String url = system.getSystemImagePath();
		AppLog.d(TAG, "Loading system image with path " + url);
		// Unlike the overload above, this always resolves the path as a custom photo in the image
		// directory, even for a default-photo name.
		String completedUrl = getAppDataDirectory(context) + "/app_imageDir/" + url;
		AppLog.d(TAG, "Complete system image with path " + completedUrl);
		ImageHelper.getBitmapFromPath(context, completedUrl, reqWidth, reqHeight, callback);
	}

	/**
	 * Logout user
	 *
	 * @param activity The activity
	 */
	public static void handleExitDemoOrSignOut(final Activity activity)
	{
		handleExitDemoOrSignOut(activity, false);
	}

	public static void handleExitDemoOrSignOut(final Activity activity, boolean showConfirmationDialog)
	{
		if (showConfirmationDialog && !ApplicationModeHelper.isDemoMode())
		{
			int titleResId;
			int messageResId;
			int positiveButtonResId;

			if (ApplicationModeHelper.isGuestMode())
			{
				titleResId = R.string.settings_exit_temporary_access;
				messageResId = R.string.alert_message_confirm_exit_temporary_access;
				positiveButtonResId = R.string.exit_remote_access_mode;
			}
			else if (!ApplicationModeHelper.isRemoteAssistanceMode())
			{
				titleResId = R.string.sign_out;
				messageResId = R.string.alert_message_confirm_sign_out;
				positiveButtonResId = R.string.sign_out;
			}
			else
			{
				titleResId = R.string.settings_exit_temporary_access;
				messageResId = R.string.alert_message_confirm_exit_otp_access;
				positiveButtonResId = R.string.exit_remote_access_mode;
			}

			// Only the positive button logs out; Cancel passes a null listener and does nothing.
			GUIHelper.showAlertDialog(activity, activity.getString(titleResId), activity.getString(messageResId), activity.getString(positiveButtonResId), (dialog, which) -> performLogOut(activity), activity.getString(R.string.cancel), null);
		}
		else
		{
			performLogOut(activity);
		}
	}

	private static void performLogOut(final Activity activity)
	{
		new UserLogoutAsyncTask(activity, () -> {
			// Skips the analytics event and the navigation if the activity is already finishing
			// when the logout task completes.
			if (!(activity.isFinishing()))
			{
				DradalorAnalytics.tagEvent(activity.getString(R.string.event_account_signout));
				MultiHomeHelper.goToLandingScreen(activity);
			}
		}).execute();
	}

	/**
	 * Removes the geofence for the system if required
	 *
	 * @param context context of the caller
	 * @param system  system whose geofence is removed
	 */
	public static void removeGeofenceIfRequired(Context context, ProcessorSystem system)
	{
		// The project database for this system's MAC is opened first, because the geofence is
		// loaded from whichever database is open.
		ProjectDaoHelper.getInstance().openDbFromApp(context.getApplicationContext(), system.getMacAddress());
		SystemGeofence systemGeofence = SystemGeofence.load();
		if (systemGeofence != null && LocationUtils.isGeofenceValid(systemGeofence))
		{
			new TaskComposer(new RemoveGeofenceCallable(context, systemGeofence)).execute();
		}
	}

	/**
	 * Validates String data and check they don't have null or empty values
	 *
	 * @param values the values to validate
	 * @return true if any of the values is null or empty
	 */
	public static boolean isAnyStringNullOrEmpty(String... values)
	{
		// A null array, or any null or zero-length element, yields true. An empty array yields
		// false.
		if (values != null)
		{
			for (String str : values)
			{
				if (str == null || str.length() == 0)
				{
					return true;
				}
			}
		}
		else
		{
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the user's country uses the metric system, i.e. it is not the US, Liberia or Myanmar.
	 *
	 * @param context from UI Class
	 * @return true if metric units are used
	 */
	public static boolean isMetricUnits(final Context context)
	{
		String userCountry = LocationUtils.getCountry(context);

		return !"US".equalsIgnoreCase(userCountry)
				&& !"LR".equalsIgnoreCase(userCountry)
				&& !"MM".equalsIgnoreCase(userCountry);
	}

	public static boolean isWidgetAdded(Context context)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, SceneWidget4x2.class);

		int[] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
		return (appWidgetIds.length > 0);
	}

	public static void callTechSupport(Activity activity)
	{
		String phoneNumber = PhoneNumberUtils.convertKeypadLettersToDigits(activity.getString(R.string.contact_phone));
		callNumber(activity, phoneNumber);
	}

	private static void callNumber(Activity activity, String phoneNumber)
	{
		Intent intent;
		intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);
	}

	public static void navigateToGooglePlayStorePackage(final Context context, final String appPackageName)
	{
		Intent intent;

		try
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException anfe)
		{
			// No app handles market links; fall back to the web store
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * converts "00F4C3375646"  to 00:F4:C3:37:56:46
	 *
	 * @param macStr the MAC address string
	 * @return MAC String with special characters
	 */
	public static String getFormattedMACAddress(final String macStr)
	{
		// Inserts a colon after every pair of characters except the last pair. An odd-length input
		// leaves its final single character unseparated, and a null input throws.
		return macStr.replaceAll("(..)(?!$)", "$1:");
	}

	public static void registerEventBus(Object listener)
	{
		// Registration is guarded because EventBus throws when the same subscriber registers
		// twice. Unregistering is not guarded.
		if (!EventBus.getDefault().isRegistered(listener))
		{
			EventBus.getDefault().register(listener);
		}
	}

	public static void unregisterEventBus(Object listener)
	{
		EventBus.getDefault().unregister(listener);
	}

	public static void sortListAlphabetically(final List<String> listToSort)
	{
		// Comparison ignores case, so "apple" and "Apple" have no fixed relative order beyond the
		// stability of the sort. A null element throws.
		Collections.sort(listToSort, (s1, s2) -> s1.compareToIgnoreCase(s2));
	}

	/**
	 * Check a map object to see if it is null or empty.
	 *
	 * @param map The map object.
	 * @return Returns true if the map is null or empty; false otherwise.
	 */
	public static boolean isMapNullOrEmpty(final Map<?, ?> map)
	{
		return map == null || map.isEmpty();
	}

	public static void launchWebPage(final Context context, final String url)
	{
		String requestedURL = url;
		Intent intent;

		if (requestedURL != null)
		{
			if (!requestedURL.startsWith("http://") && !requestedURL.startsWith("https://"))
			{
				requestedURL = "http://" + requestedURL;
			}

			AppLog.d(TAG, "URL: " + requestedURL);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestedURL));

			if (isIntentSafe(context, intent))
			{
				context.startActivity(intent);
			}
			else
			{
				AppLog.d(TAG, " No web client found.");
			}
		}
		else
		{
			AppLog.d(TAG, "Google it! How to open blank web page....");
		}
	}

	private static String createLink(String url, String description)
	{
		return String.format("<a href='%1$s'>%2$s</a>", url, description);
	}

	public static Spanned getFormattedWebLink(String url, String description)
	{
		return Html.fromHtml(createLink(url, description));
	}

	public static Spanned getFormattedWebLink(String url, String description, String mainText)
	{
		String toReplace = createLink(url, description);
		// Every occurrence of the description in mainText becomes a link, not only the first one.
		mainText = mainText.replace(description, toReplace);
		return Html.fromHtml(mainText);
	}

	public static String eliminateNewLine(String input)
	{
		return input.replace("\n", " ");
	}

	/**
	 * Indicate whether any of the fields is not null or empty
	 *
	 * @param fieldsToCheck the fields to check
	 * @return true if any field is not empty
	 */
	public static boolean isAnyFieldNotEmpty(CharSequence... fieldsToCheck)
	{
		for (CharSequence s : fieldsToCheck)
		{
			if (StringUtils.isNotEmpty(s))
			{
				return true;
			}
		}

		return false;
	}


	public static boolean isAppForeground(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;

		if (activityManager != null)
		{
			// Only the top task is requested. On newer platforms this may report just the caller's
			// own tasks.
			runningTaskInfo = activityManager.getRunningTasks(1);
		}

		// Treated as foreground when no running task information is available
		return CommonUtils.isNullOrEmpty(runningTaskInfo)
				|| runningTaskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	/**
	 * Helper method to determine if explicit opt-in is required as required by the country of the device.
	 *
	 * @param context the context parameter
	 * @return true if explicit opt-in required, else false
	 */
	public static boolean isExplicitOptInRequired(Context context)
	{
		return !LocationUtils.isCountryInNorthAmerica(LocationUtils.getCountry(context));
	}

	/**
	 * Helper method to provide the URL of the Privacy Notice specific to the country in which the device is located.
	 *
	 * @param context the context parameter
	 * @return String URL of the Privacy Notice for the country
	 */
	public static String getPrivacyUrl(Context context)
	{
		return LocationUtils.isCountryInNorthAmerica(LocationUtils.getCountry(context)) ?
				context.getString(R.string.privacy_notice_link_us) : context.getString(R.string.privacy_notice_link_global);
	}

	public static byte[] intAddrToByteAddr(int addr) {
        byte[] buf = new byte[4];
        // Packs the int low byte first: 0x0100A8C0 gives {0xC0, 0xA8, 0x00, 0x01}, so an address
        // held in little-endian int order comes out in dotted order.
        buf[0] = (byte) (0xFF & addr);
        buf[1] = (byte) (0xFF & (addr >> 8));
        buf[2] = (byte) (0xFF & (addr >> 16));
        buf[3] = (byte) (0xFF & (addr >> 24));

        return buf;
    }

	public static class DateUtils
	{
		private DateUtils()
		{
		}

		static String getDate(long milliSeconds)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
			return formatter.format(milliSeconds);
		}

		public static String[] normalizeDate(Date date)
		{
			// time
			DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
			// The time is followed by the full name of the default time zone in the default
			// locale.
			String time = timeFormat.format(date) + " " + TimeZone.getDefault().getDisplayName(Locale.getDefault());

			// date
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
			String formatDate = dateFormat.format(date);

			return new String[]{time, formatDate};
		}
	}

}
