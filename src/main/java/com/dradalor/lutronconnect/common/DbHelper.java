/*
 * Keeps the SQLite database of saved control systems: it creates the tables on first install,
 * migrates older schemas one version at a time, and converts between system rows and
 * ProcessorSystem objects. The system table is the parent of the favorite-zone, usage-tracking,
 * cloud HVAC map and MQTT credential tables, which point to it through sys_id with ON DELETE
 * CASCADE. The credential table is in turn the parent of the broker host and topic tables. Systems
 * are read by column position and then get their credentials from MQTTCredentialHelper, so the
 * column order set in onCreate and in the multi-broker rebuild must match getSystemFromCursor.
 * Callers reach the one instance through getInstance.
 */
package com.dradalor.lutronconnect.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.customtype.CustomBrokerTypeEnum;
import com.dradalor.lutronconnect.common.customtype.CustomTopicProtocolEnum;
import com.dradalor.lutronconnect.common.customtype.CustomUrlSchemeEnum;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.propertyconverter.PropertyConverter;
import com.dradalor.lutronconnect.propertyconverter.StringPropertyCrypticConverter;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework calls onCreate when the database file is new and onUpgrade when the stored version
 * is below VERSION. It calls onOpen after either of them and on every later open.
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String TAG = DbHelper.class.getSimpleName();

   /*
    * When adding additional updates to the DB, increment the version
    * and handle the update in the onUpgrade function.
    */
    private static final int VERSION = 17;
    private static final String DB_NAME = "lhc_systems.db";

	/**
	 * Schema versions, each selecting the step that onUpgrade runs when its loop reaches that
	 * number. The initial release has no case, so stepping onto it changes nothing.
	 */
	private static final int DRADALOR_CONNECT_INITIAL_RELEASE = 5;
	private static final int DRADALOR_CONNECT_MULTIPLE_HOME_RELEASE = 6;
	private static final int DRADALOR_CONNECT_GEOFENCING_ENHANCEMENTS_RELEASE = 7;
	private static final int DRADALOR_CONNECT_GEOFENCING_ENHANCEMENTS_WITH_NEW_COLUMN_RELEASE = 8;
	private static final int DRADALOR_CONNECT_ENERGY_SECTION_VISIBILITY_WITH_NEW_COLUMN_RELEASE = 9;
    private static final int DRADALOR_CONNECT_GREENDAO_ORM_RELEASE = 10;
	private static final int DRADALOR_CONNECT_DEMO_SYSTEM_UPDATE = 11;
	private static final int DRADALOR_CONNECT_SYSTEM_SETTINGS_UPDATE = 12;
	private static final int DRADALOR_CONNECT_PULL_PROCESSOR_LOGS = 13;
	private static final int DRADALOR_CONNECT_HOME_STATUS_ORIENTATION = 14;
	private static final int DRADALOR_CONNECT_THEMES = 15;
	private static final int DRADALOR_CONNECT_THEME_ACCENT_COLOR = 16;
	private static final int DRADALOR_CONNECT_MULTI_BROKER = 17;
	private static final int DRADALOR_CONNECT_MULTI_BROKER_HOTFIX = 18;

	/**
	 * Image names for the two demo rows. addPhotoDemoSystem fills them and only the insert
	 * statements in onCreate read them.
	 */
	private String defaultImageRadio;

	private String defaultImageHW;

    /**
     * Values stored in sys_demo_id to mark the two demo systems. Several migrations use them to
     * tell demo rows apart from systems the user added.
     */
    public static final int RA2_SYSTEM_ID = 1;
    public static final int HWQS_SYSTEM_ID = 2;
	/**
	 * Integer form of false for boolean columns. Reads treat any other value as true, except the
	 * image and energy flags, which are true only for exactly 1.
	 */
	public static final int INT_VALUE_FOR_FALSE = 0;

    /**
     * Already wrapped in single quotes, so the demo-system step in onUpgrade can splice them into
     * SQL as string literals without adding quotes.
     */
    private static final String DEMO_RA2_SYSTEM_MAC_ADDRESS = "'mac1'";
    private static final String DEMO_HWQS_SYSTEM_MAC_ADDRESS = "'mac2'";

	public static final String SYS_HOME_SCREEN_COLLAPSED = "sys_home_screen_collapsed";
	/**
	 * Nullable column: NULL means no orientation has been chosen yet, and getSystemFromCursor maps
	 * it to a null Boolean rather than to false.
	 */
	public static final String SYS_HOME_STATUS_ORIENTATION_VERTICAL = "sys_home_status_orientation_vertical";

    /***
	 Contains id of user who logged into cloud.
	 This is used to show systems associated with user only
	 ***/
    public static final String sys_user_id = "sys_user_id";

	/******
	 * System table information
	 ******/
	public static final String table_system = "system";

	/**
	 * Column names of the system table. Systems are selected with select * and read by index, so
	 * their order in onCreate and in the multi-broker rebuild is the order getSystemFromCursor
	 * relies on.
	 */
	public static final String sys_id = "sys_id";
	public static final String sys_name = "sys_name";
	public static final String sys_address = "sys_address";
	public static final String sys_telnetport = "sys_telnetport";
	public static final String sys_downloadport = "sys_downloadport";
	public static final String sys_username = "sys_username";
	public static final String sys_password = "sys_password";
	public static final String sys_timestamp = "sys_timestamp";
	public static final String sys_type = "sys_type";
	public static final String sys_favobjpath = "sys_favobjpath";
	public static final String sys_favobjtype = "sys_favobjtype";
	public static final String sys_favobjpgnum = "sys_favobjpgnum";
	public static final String sys_laststatepath = "sys_laststatepath";
	public static final String sys_laststatetype = "sys_laststatetype";
	public static final String sys_laststatepgnum = "sys_laststatepgnum";
	public static final String sys_adotc_device_id = "sys_adotc_device_id";
	public static final String sys_adotc_customer_id = "sys_adotc_customer_id";
	public static final String sys_comm_mode = "sys_comm_mode"; 
	public static final String sys_serial_number = "sys_serial_number"; 
	public static final String sys_guid = "sys_guid"; 
	static final String col_etag = "etag";
	/**
	 * Holds RA2_SYSTEM_ID or HWQS_SYSTEM_ID for demo rows. getValuesForSystem never writes it, so
	 * only the demo inserts in onCreate give it a value.
	 */
	static final String sys_demo_id = "sys_demo_id"; 
	public static final String image_id = "image_path";  // name of the file
	public static final String sys_hide_img = "sys_hide_img"; // to hide/show the system image
    public static final String sys_mac_address = "sys_mac_address"; // Keeps MAC ADDRESS of system
    public static final String sys_show_energy_section = "sys_show_energy_section";
	public static final String sys_device_list_flat = "sys_device_list_flat";	// Whether to display devices in flat list vs. grouped list in Areas
	public static final String sys_sort_devices_alphabetically = "sys_sort_devices_alphabetically";	// Whether to sort devices alphabetically vs. placement in XML
	public static final String sys_sort_events_time = "sys_sort_events_time";	// Whether to sort events by time vs. name
	public static final String SYS_LOGS_TOKEN = "sys_logs_token";
	public static final String SYS_LOGS_TOKEN_TIMESTAMP = "sys_logs_token_timestamp";
	public static final String SYS_THEME = "sys_theme";
	public static final String SYS_THEME_ACCENT_COLOR = "sys_theme_accent_color";

    /******************************************************
	 * Favorites table
	 *****************************************************/
	private static final String table_favorites = "favorites";
	private static final String alert_sys_id = "alert_system_id";
	private static final String obj_uuid = "uuid";
	
	/******
	 * Favorite zones information
	 ******/	
	public static final String table_favzone = "favzone";
	
	/**
	 * favzone_system references sys_id with cascade delete, so a system's favorite zones are
	 * removed with it whenever foreign keys are enabled.
	 */
	private static final String favzone_id = "favzone_id";
	public static final String favzone_path = "favzone_path";
	public static final String favzone_type = "favzone_type";
	public static final String favzone_system = "favzone_system";

    /******
     * Home Zone Tracking table
     ******/
	public static final String track_button_table = "button";
	/**
	 * Both tracking tables share the system, unique id and counter columns, and each adds its own
	 * identifying columns.
	 */
	public static final String track_zone_table = "zone";
	
	public static final String track_system = "track_system";
	public static final String track_unique_id = "track_unique_id";
	
	public static final String zone_integration_id = "track_zone_id";
	public static final String button_parent_id = "track_button_parent_id";
	public static final String button_number = "track_button_component_number";
	
	/**
	 * Per-item usage data: use count, day count and a real-valued rank, stored next to the system
	 * and unique id that key each row.
	 */
	public static final String track_uses = "track_uses";
	public static final String track_days = "track_days";
	public static final String track_rank = "track_rank";


    /******************************************************************************
     *  Device alerts table
     *****************************************************************************/
    private static final String DEVICE_ALERTS_TABLE = "device_alerts";
    private static final String device_status = "device_status"; // Status text
    private static final String device_status_timestamp = "status_timestamp"; // Status time stamp
    private static final String device_area_name = "device_area_name";
	private static final String device_name = "device_name";
    private static final String device_type = "device_type";
    private static final String device_unique_id = "device_unique_id";

	private static final String fav_type = "type";
	private static final String fav_icon = "icon";

	private static final String fav_sys_id = "system_id";
	private static final String fav_area_id = "area_id";

	private static final String fav_sortorder_homeglance = "sort_order_homeglance";
	private static final String fav_sortorder_widget = "sort_order_widget";
	private static final String fav_showon = "show_on";

	public static final String alert_is_new = "is_new_alert";

    /******************************************************************************************
     * Geofence data
     ******************************************************************************************/
    private static final String table_geofence_rename = "system_geofence_orig";
    /**
     * The geofence table is created only by migration steps and is dropped by migrateDataToORM
     * after its rows move to per-system ORM storage. These names serve those steps.
     */
    private static final String table_geofence = "system_geofence";
    private static final String col_geo_id = "id";
    private static final String col_geo_latitude = "latitude";
    private static final String col_geo_longitude = "longitude";
    private static final String col_geo_radius = "radius";
    private static final String col_geo_leave = "leave";
    private static final String col_geo_arrive = "arrive";
    private static final String col_geo_system_id = "system_id";
    private static final String col_geo_leave_ask_before_activating = "leave_ask_before_activating";
    private static final String col_geo_leave_scene = "leave_scene";
    private static final String col_geo_leave_scene_device_integration_id = "leave_scene_device_integration_id";
    private static final String col_geo_leave_scene_button_component_id = "leave_scene_button_component_id";
    private static final String col_geo_leave_scene_led_component_id = "leave_scene_led_component_id";
    private static final String col_geo_leave_notify_after_activating = "leave_notify_after_activating";
    private static final String col_geo_leave_scene_uuid = "leave_scene_uuid";
    private static final String col_geo_arrive_ask_before_activating = "arrive_ask_before_activating";
    private static final String col_geo_arrive_scene = "arrive_scene";
    private static final String col_geo_arrive_scene_device_integration_id = "arrive_scene_device_integration_id";
    private static final String col_geo_arrive_scene_button_component_id = "arrive_scene_button_component_id";
    private static final String col_geo_arrive_scene_led_component_id = "arrive_scene_led_component_id";
    private static final String col_geo_arrive_notify_after_activating = "arrive_notify_after_activating";
    private static final String col_geo_arrive_scene_uuid = "arrive_scene_uuid";

    /******************************************************************************************
	 * Cloud HVAC mappings
	 ******************************************************************************************/
	static final String table_cloud_hvac_system_map = "cloud_hvac_system_map";
	static final String col_cloud_hvac_system_map_unique_id = "id";
	static final String col_cloud_hvac_system_map_cloud_id = "cloud_id";
	static final String col_cloud_hvac_system_map_system_id = "system_id";

	static final String table_cloud_hvac_area_map = "cloud_hvac_area_map";
	/**
	 * The area map reuses the id and cloud_id column names of the system map. It adds area_id in
	 * place of system_id.
	 */
	private static final String col_cloud_hvac_area_map_unique_id = col_cloud_hvac_system_map_unique_id;
	static final String col_cloud_hvac_area_map_cloud_id = col_cloud_hvac_system_map_cloud_id;
	static final String col_cloud_hvac_area_map_area_id = "area_id";

    /******************************************************************************************
	 * MQTT credentials tables
	 ******************************************************************************************/
	static final String table_mqtt_credential = "mqtt_credential";
	static final String col_mqtt_credential_broker_identifier = "broker_identifier";
	static final String col_mqtt_credential_broker_type = "broker_type";
	static final String col_mqtt_credential_client_certificate = "client_certificate";
	static final String col_mqtt_credential_private_key = "private_key";
	static final String col_mqtt_credential_root_certificate = "root_certificate";
	public static final String col_mqtt_credential_username = "username";
	public static final String col_mqtt_credential_password = "password";
	static final String col_mqtt_credential_priority = "priority";
	static final String col_mqtt_credential_client_identifier = "client_identifier";
	/**
	 * Host and topic rows point back to their credential through this column. Credential rows
	 * themselves point to a system through sys_id.
	 */
	static final String col_mqtt_credential_id = "credential_id";
	static final String table_remote_broker_host = "remote_host";
	static final String col_remote_broker_host_scheme = "scheme";
	static final String col_remote_broker_host_name = "name";
	static final String col_remote_broker_host_port = "port";
	static final String table_mqtt_client_topic = "mqtt_client_topic";
	public static final String col_mqtt_client_topic_request = "topic_in";
	public static final String col_mqtt_client_topic_response = "topic_out";
	static final String col_mqtt_client_topic_protocol = "protocol";

	/**
	 * Shared primary-key column name of the three MQTT tables.
	 */
	static final String col_id = "id";
	static final String col_row_id = "rowid";

    /**
     * Lists the five columns the geofence table had before the enhancements, which is the set
     * copied when addGeofencingEnhancementsToTable rebuilds it. The same string serves as both the
     * insert and the select list, so the order matches on both sides.
     */
    private String geofencingColumns() {
    	return col_geo_id + ", "
    			+ col_geo_latitude + ", "
    			+ col_geo_longitude + ", "
    			+ col_geo_radius + ", "
    			+ col_geo_system_id;
	}
	
	/**
	 * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
	 * class initialisation runs once, so exactly one helper exists.
	 */
	private static class SingletonHolder {
		private static final DbHelper INSTANCE = new DbHelper();
	}
	
	public static synchronized DbHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

	/**
	 * Uses the application context, so the helper does not hold any activity. Passing VERSION lets
	 * the framework choose between onCreate and onUpgrade.
	 */
	private DbHelper() {
		super(ConnectApplication.getContext(), DB_NAME, null, VERSION);
	}

	/**
	 * Builds the current schema directly, so a fresh install never runs onUpgrade. Any column or
	 * table added through a migration must also be added here. The system table comes first
	 * because every later table references it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + table_system + " (" + sys_id
				+ " integer primary key," + sys_name + " text," + sys_address + " text," + sys_telnetport
				+ " int," + sys_downloadport + " int," + sys_username + " text," + sys_password + " text,"
				+ sys_timestamp + " text," + sys_type + " int," + sys_favobjpath + " text," + sys_favobjtype
				+ " int," + sys_favobjpgnum + " int," + sys_laststatepath + " text," + sys_laststatetype
				+ " int," + sys_laststatepgnum + " int," + sys_adotc_customer_id + " int," + sys_adotc_device_id
				+ " int," + sys_comm_mode + " int," + sys_serial_number + " int," + sys_guid + " int,"
				+ sys_demo_id + " int," + image_id + " text, " + sys_hide_img + " int, " + sys_mac_address
                + " text," + sys_user_id + " text," + sys_show_energy_section + " int,"
				+ sys_device_list_flat + " int," + sys_sort_devices_alphabetically + " int,"
				+ sys_sort_events_time + " int," + SYS_LOGS_TOKEN + " text,"
				+ SYS_LOGS_TOKEN_TIMESTAMP + " integer," + SYS_HOME_STATUS_ORIENTATION_VERTICAL + " integer,"
				+ SYS_HOME_SCREEN_COLLAPSED + " integer," + SYS_THEME + " text," + SYS_THEME_ACCENT_COLOR + " text);");
		// Each favorite zone row refers to one system and is deleted with it through the cascade.
		db.execSQL("create table " + table_favzone + " ("+ favzone_id
				+ " integer primary key," + favzone_path + " text," + favzone_type + " int,"
				+ favzone_system + " integer,FOREIGN KEY(" + favzone_system + ") REFERENCES " + table_system
				+ "(" + sys_id + ") ON DELETE CASCADE);");
		// Tracking and credential tables are created after the system table because their foreign
		// keys name it.
		addTrackingTables(db);
		addRemoteCredentialsTable(db);
		// Must run before the two inserts below. It fills defaultImageRadio and defaultImageHW,
		// which would otherwise be spliced in as the text null.
		addPhotoDemoSystem();
        // Positional insert of the first demo row. Its 35 values follow the column order of the
        // create statement above: a null sys_id so SQLite assigns the key, RA2_SYSTEM_ID in
        // sys_demo_id, 1 for flat device list, 1 for sort events by time, 1 for vertical
        // orientation, then the default theme and accent. A new column needs a value in the same
        // slot here.
        db.execSQL("insert into " + table_system + " values(null, 'RadioRA 2 Demo', '0.0.0.0', 23, 80, 'mobileapp', '', null, 0, null, -1, 0, null, -1, 0, -1, -1, -1, 'hwqsdemoser', 'hwqsdemoguid', " + RA2_SYSTEM_ID + ", '" + defaultImageRadio +  "', 0, 'mac1', 'user_id_demo', 0, 1, 0, 1, null, 0, 1, 0, '" + ThemeEnum.WhiteTheme.name() + "', '" + ThemeAccentColorEnum.SkyBlue.name() + "');");
        // Same layout for the second demo row, marked with HWQS_SYSTEM_ID in sys_demo_id and with
        // 1 in sys_type.
        db.execSQL("insert into " + table_system + " values(null, 'Homeworks QS Demo', '0.0.0.0', 23, 80, 'mobileapp', '', null, 1, null, -1, 0, null, -1, 0, -1, -1, -1, 'ra2demoser', 'ra2demoguid', " + HWQS_SYSTEM_ID + ", '" + defaultImageHW +  "', 0, 'mac2', 'user_id_demo', 0, 1, 0, 1, null, 0, 1, 0, '" + ThemeEnum.WhiteTheme.name() + "', '" + ThemeAccentColorEnum.SkyBlue.name() + "');");
        // The HVAC map tables start empty. They are created after the system table because the
        // system map references it.
        addCloudHVACMappingTables(db);
	}

	// Enable foreign key references
	@Override
	public void onOpen(SQLiteDatabase db) {
		// onOpen runs after onCreate or onUpgrade, so foreign keys and their cascades are enforced
		// during normal use but not while migration steps run. onUpgrade therefore checks them
		// itself at the end.
		super.onOpen(db);
		db.setForeignKeyConstraintsEnabled(true);
	}
    
    /**
     * Takes the first two DashboardDefaultPhotoEnum constants by declaration order, so reordering
     * that enum changes the demo images of new installs. It writes no rows and only sets the
     * fields that onCreate reads.
     */
    private void addPhotoDemoSystem() {
		defaultImageRadio = DashboardDefaultPhotoEnum.values()[0].name();
		defaultImageHW = DashboardDefaultPhotoEnum.values()[1].name();
    }

	/**
	 * Applies each version's change from oldVersion + 1 up to newVersion in order, so an install
	 * several releases behind replays every step between. Example: stored 14 and new 17 run the
	 * themes, accent color and multi-broker steps in turn. The framework runs this inside a
	 * transaction, so the exception thrown at the end rolls back all the steps and leaves the
	 * stored version unchanged.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	    AppLog.d(TAG, "onUpgrade called with oldVersion=" + oldVersion + ", newVersion=" + newVersion);
	    DradalorAnalytics.tagEvent("DB Migration");
		for (int i = oldVersion + 1; i <= newVersion; ++i) {
            AppLog.d(TAG, "Upgrading for version=" + i);
			switch (i) {
				case DRADALOR_CONNECT_MULTIPLE_HOME_RELEASE:
					addUserIdColumnInSystem(db);
					break;
				case DRADALOR_CONNECT_GEOFENCING_ENHANCEMENTS_RELEASE:
					addGeofencingEnhancementsToTable(db);
					break;
				case DRADALOR_CONNECT_GEOFENCING_ENHANCEMENTS_WITH_NEW_COLUMN_RELEASE:
					// Rebuilds the geofence table again only for installs stored at exactly
					// version 7. An install coming from 6 or below already rebuilt it at step 7 of
					// this same loop and skips it here. Example: old 7, new 17 rebuilds at step 8;
					// old 6 rebuilds at step 7 only.
					if (oldVersion == DRADALOR_CONNECT_GEOFENCING_ENHANCEMENTS_RELEASE) {
						addGeofencingEnhancementsToTable(db);
					}
					break;
				case DRADALOR_CONNECT_ENERGY_SECTION_VISIBILITY_WITH_NEW_COLUMN_RELEASE:
					addEnergySectionVisibilityFieldToTable(db);
					break;
				case DRADALOR_CONNECT_GREENDAO_ORM_RELEASE:
                    AppLog.d(TAG, "Migration to ORM");
					// Copies geofences into per-system ORM databases and then drops the old
					// favorites, device alert and geofence tables.
					migrateDataToORM(db);
                    AppLog.d(TAG, "Migration to ORM completed");
					break;
				case DRADALOR_CONNECT_DEMO_SYSTEM_UPDATE:
					// The MAC constants carry their own quotes, so the format yields SET
					// sys_mac_address = 'mac1' WHERE sys_demo_id = 1, and 'mac2' for demo id 2.
					String updateSql = String.format("UPDATE %s SET  %s = %s WHERE %s = %s;",
							table_system, sys_mac_address, DEMO_RA2_SYSTEM_MAC_ADDRESS, sys_demo_id, RA2_SYSTEM_ID);
					db.execSQL(updateSql);

					updateSql = String.format("UPDATE %s SET  %s = %s WHERE %s = %s;",
							table_system, sys_mac_address, DEMO_HWQS_SYSTEM_MAC_ADDRESS, sys_demo_id, HWQS_SYSTEM_ID);
					db.execSQL(updateSql);
					break;
				case DRADALOR_CONNECT_SYSTEM_SETTINGS_UPDATE:
					// Passes the application context because this step reads and then removes
					// entries from the default shared preferences.
					addSettingsColumnsInSystem(db, ConnectApplication.getContext());
				    break;
				case DRADALOR_CONNECT_PULL_PROCESSOR_LOGS:
					migrateDBToAddLogsTokenInSystem(db);
					break;
				case DRADALOR_CONNECT_HOME_STATUS_ORIENTATION:
					migrateDBToAddHomeStatusOrientationInSystem(db);
					break;
                case DRADALOR_CONNECT_THEMES:
                    migrateDBToAddThemesInSystem(db);
                    break;
                case DRADALOR_CONNECT_THEME_ACCENT_COLOR:
                    migrateDBToAddThemeAccentColorInSystem(db);
                    break;
				case DRADALOR_CONNECT_MULTI_BROKER:
					// Writes credential values through the same converter type that
					// getRemoteCredentials reads with, so migrated values decode the same way as
					// newly saved ones.
					migrateDBToAddMultiBrokerInSystem(db, new StringPropertyCrypticConverter());
					break;
				case DRADALOR_CONNECT_MULTI_BROKER_HOTFIX:
					// Rebuilds the favorite-zone and tracking tables with foreign keys, keeping
					// only rows whose system still exists.
					migrateSystemDependentTables(db);
					break;
			}
		}

		try (Cursor cursor = db.rawQuery("PRAGMA foreign_key_check;", null)) {
			// With zero rows moveToFirst returns false and getCount is 0, so the loop and the
			// throw are skipped.
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					LutLog.e(TAG, cursor.getString(0) + " violates foreign key " + cursor.getString(3) + " with " + cursor.getString(2));
				} while (cursor.moveToNext());

				IllegalStateException exception = new IllegalStateException("Foreign keys violated after migration");
				CrashReportingManager.logHandledException(exception);
				DradalorAnalytics.tagEvent("DB Migration Failed");
				throw exception;
			}
		}
		DradalorAnalytics.tagEvent("DB Migration Success");
	}

    /**
     * Migrating all existing data to ORM tables from old db methods
     */
    private void migrateDataToORM(SQLiteDatabase db) {
        // Maps sys_id to MAC address, because each system's ORM database is opened by its MAC
        // address.
        SparseArray<String> mapSystemMacAddressById = new SparseArray<>();
        // Get mac address of systems for creating temp database
        String demoClause = String.format("%s != %s AND %s != %s OR %s IS NULL",
                DbHelper.sys_demo_id, DbHelper.RA2_SYSTEM_ID,
                DbHelper.sys_demo_id, DbHelper.HWQS_SYSTEM_ID,
				DbHelper.sys_demo_id);

        String[] systemColumns = {
                DbHelper.sys_id,
                DbHelper.sys_mac_address,
        };

        // The clause groups as (sys_demo_id != 1 AND sys_demo_id != 2) OR sys_demo_id IS NULL. The
        // null test is needed because != gives NULL, not true, for a null demo id, so without it
        // user systems without a demo id would be skipped.
        Cursor cursor = db.query(DbHelper.table_system, systemColumns, demoClause, null, null, null, null);

        // Clears both demo favorite flags in preferences, whether or not any user system is found
        // below.
        ApplicationPreferences.setHWDemoFavorites(false);
        ApplicationPreferences.setRA2DemoFavorites(false);

        if (cursor.moveToFirst()) {
            do {
                int systemId = cursor.getInt(0);
                String systemMacAddress = cursor.getString(1);

                // A system with no MAC address has no ORM database to open, so it stays out of the
                // map and its geofences are not copied.
                if (systemMacAddress != null) {
                    AppLog.d("DBHelper", "Migration: system mac: " + systemMacAddress);
                    mapSystemMacAddressById.put(systemId, systemMacAddress);
                }
            } while (cursor.moveToNext());
        }

        // Closed before the per-system databases are opened, so this cursor is released first.
        cursor.close();

        migrateAllExistingTablesToORM(db, mapSystemMacAddressById);
    }

    /**
     * Migrating data of all system related from db
     */
    private void migrateAllExistingTablesToORM(SQLiteDatabase db, SparseArray<String> mapSystemMacAddressById) {
        // For each mapped system, opens its database by MAC, copies its geofences through a
        // temporary DAO session and closes it before the next system, so this loop holds one
        // system database open at a time.
        AppLog.d("DBHelper", "Migration: total systems: " + mapSystemMacAddressById.size());

        for (int i = 0; i < mapSystemMacAddressById.size(); ++i) {
            int systemId = mapSystemMacAddressById.keyAt(i);

            // Initialize database for temp data
            ProjectDaoHelper.getInstance().openDatabase(ConnectApplication.getContext(), mapSystemMacAddressById.get(systemId));

            // The temporary session belongs to the database opened just above and is used only
            // until closeDatabase below.
            DaoSession daoSession = ProjectDaoHelper.getInstance().getTempDaoSession(mapSystemMacAddressById.get(systemId));

            AppLog.d("DBHelper", "Migration: for systems: " + systemId);
            // Migrating Geofencing data
            migrateGeofencingDataToORM(systemId, db, daoSession);

            ProjectDaoHelper.getInstance().closeDatabase(mapSystemMacAddressById.get(systemId));
        }

        // After migration, dropping all tables
        String dropSql = "drop table favorites;";
        // The drops run once every mapped system has been handled. The favorites and device alert
        // tables are dropped here without their rows being copied by this method.
        db.execSQL(dropSql);
        dropSql = "drop table device_alerts;";
        db.execSQL(dropSql);
        dropSql = "drop table system_geofence;";
        db.execSQL(dropSql);
    }

    /**
     * Migrating Geofencing system related data to ORM from DB method
     */
    private void migrateGeofencingDataToORM(int systemId, SQLiteDatabase db, DaoSession daoSession) {
        // The literal system_id matches col_geo_system_id. The id is an int, so concatenating it
        // into the clause needs no quoting.
        String clause = "system_id" + " = " + systemId;

        String[] geofenceCols = {
                col_geo_latitude,
                col_geo_longitude,
                col_geo_radius,
                col_geo_leave,
                col_geo_leave_ask_before_activating,
                col_geo_leave_notify_after_activating,
                col_geo_leave_scene_uuid,
                col_geo_arrive,
                col_geo_arrive_ask_before_activating,
                col_geo_arrive_notify_after_activating,
                col_geo_arrive_scene_uuid
        };

        // Selects only the columns copied into SystemGeofence. The per-action scene fields other
        // than the UUID are not read.
        Cursor cursor = db.query(table_geofence, geofenceCols, clause, null, null, null, null);

        boolean hasValues = cursor.moveToFirst();
        if (hasValues)
            do {
                // k walks the cursor in the order of geofenceCols, so that array and these setters
                // must change together. Flags are stored as integers, and any positive value means
                // true.
                int k = 0;
                SystemGeofence systemGeofence = new SystemGeofence(systemId);
                systemGeofence.setLatitude(cursor.getDouble(k++));
                systemGeofence.setLongitude(cursor.getDouble(k++));
                systemGeofence.setRadius(cursor.getDouble(k++));
                systemGeofence.setLeave(cursor.getInt(k++) > 0);
                systemGeofence.setLeaveAskBeforeActivating(cursor.getInt(k++) > 0);
                systemGeofence.setLeaveNotifyAfterActivating(cursor.getInt(k++) > 0);
                systemGeofence.setLeaveSceneUUID(cursor.getString(k++));
                systemGeofence.setArrive(cursor.getInt(k++) > 0);
                systemGeofence.setArriveAskBeforeActivating(cursor.getInt(k++) > 0);
                systemGeofence.setArriveNotifyAfterActivating(cursor.getInt(k++) > 0);
                systemGeofence.setArriveSceneUUID(cursor.getString(k++));

                // Each row becomes a new entity in the system's own database, tied to it by the id
                // given to the constructor.
                daoSession.getSystemGeofenceDao().insert(systemGeofence);
                AppLog.d("DBHelper", "Migration: migrateGeofencingDataToORM: " + systemGeofence.getRadius());
            } while (cursor.moveToNext());

        cursor.close();
    }

    /**
     * Add new column for supporting Energy section visibility
	 */
	private void addEnergySectionVisibilityFieldToTable(SQLiteDatabase db) {
		// ADD COLUMN fills old rows with the default, so DEFAULT 0 gives every existing system a
		// false energy flag.
		String addEnergySectionSQL = "ALTER TABLE " + table_system + " ADD COLUMN " +
				sys_show_energy_section + " int DEFAULT " + INT_VALUE_FOR_FALSE;
		db.execSQL(addEnergySectionSQL);
	}

	/**
	 * This method adds sys_user_id column to system
	 * In case of demo this value is set as user_id_demo
	 * For the default system read from preferences, outside demo mode, it is set to user_id_remote
	 */
    @SuppressWarnings("deprecation")
	private void addUserIdColumnInSystem(SQLiteDatabase db) {
	    // Adds the column, tags both demo rows, then tags the system saved as default in the old
	    // preference as remote. Any exception is logged and swallowed, so a failure here does not
	    // stop the upgrade loop.
	    try {
			String addUserIdColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN "
					+ sys_user_id + " TEXT";
			db.execSQL(addUserIdColumnSQL);

			// sys_demo_id has integer affinity, so SQLite converts the text literals '1' and '2'
			// before comparing, and both demo rows match.
			db.execSQL("UPDATE " + table_system + " SET " + sys_user_id + "='" + "user_id_demo" + "'" + " WHERE " +
					sys_demo_id + "='1' OR " + sys_demo_id + "='2';");

			// -1 means no default system was saved. In demo mode the update is skipped as well,
			// and that row's user id stays null like every other non-demo row.
			int defaultSystemId = GeneralHelper.getDradalorSharedPreferences(ConnectApplication.getContext())
					.getInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1);
			if (defaultSystemId != -1 && !ApplicationModeHelper.isDemoMode()) {
				db.execSQL("UPDATE " + DbHelper.table_system + " SET " + DbHelper.sys_user_id +
						"='" + "user_id_remote" + "'" + " WHERE " + DbHelper.sys_id +
						"='" + defaultSystemId + "';");
			}
		} catch (Exception e) {
	        AppLog.e(e);
        }
	}

	/**
	 * Migrates Database for Addition of System Settings (Device List Type, Sort Devices Alphabetically, Sort Events by Time)
	 * @param db to apply migration on
	 */
	@SuppressWarnings("deprecation")
	void addSettingsColumnsInSystem(SQLiteDatabase db, Context context) {
		// The three ADD COLUMN defaults apply only briefly: the UPDATE below has no WHERE clause
		// and overwrites them in every existing row.
		try {
			String addDeviceListTypeColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " + sys_device_list_flat + " INT DEFAULT 0";
			db.execSQL(addDeviceListTypeColumnSQL);

			String addSortDevicesAlphabeticallyColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " + sys_sort_devices_alphabetically + " INT DEFAULT 0";
			db.execSQL(addSortDevicesAlphabeticallyColumnSQL);

			String addSortEventsByTimeColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " + sys_sort_events_time + " INT DEFAULT 1";
			db.execSQL(addSortEventsByTimeColumnSQL);

			// Copies the former app-wide sort settings into every system. Example:
			// sort_alphabetically true and sort_event_by_time false give each row 0, 1, 0. The
			// flat-list flag is always 0.
			String updateRemoteSystem = "UPDATE " + table_system + " SET " +
					sys_device_list_flat + " = 0, " +
					sys_sort_devices_alphabetically + " = " + (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.dradalor.lutronhome.sort_alphabetically", false) ? 1 : 0) + ", " +
					sys_sort_events_time + " = " + (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.dradalor.lutronhome.sort_event_by_time", true) ? 1 : 0) + ";";
			db.execSQL(updateRemoteSystem);

			// The old keys are removed only after the UPDATE has run, so their values are read
			// before they disappear. commit writes synchronously.
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("com.dradalor.lutronhome.sort_alphabetically").commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("com.dradalor.lutronhome.sort_event_by_time").commit();
		} catch (NullPointerException e) {
			// Only NullPointerException is caught here. Any other failure propagates and aborts
			// the upgrade.
			AppLog.e(e);
		}
	}

	/**
	 * Migrates the database for adding logs token
     */
	void migrateDBToAddLogsTokenInSystem(SQLiteDatabase db) {
		// A null token and a zero timestamp mark a system that has no logs token yet.
		String addLogsTokenColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " + SYS_LOGS_TOKEN + " TEXT DEFAULT null";
		db.execSQL(addLogsTokenColumnSQL);

		String addLogsTokenTimestampColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " + SYS_LOGS_TOKEN_TIMESTAMP + " INTEGER DEFAULT 0";
		db.execSQL(addLogsTokenTimestampColumnSQL);
	}

	/**
	 * Migrates the database for adding the orientation to display Home Status (horizontal or vertical)
	 * and the state (expanded or collapsed) of the Home Status on the Home screen
     */
	void migrateDBToAddHomeStatusOrientationInSystem(SQLiteDatabase db) {
		// DEFAULT null leaves existing systems with no chosen orientation, which reads back as a
		// null Boolean. Collapsed starts at 0.
		String addHomeStatusOrientationColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " +
				SYS_HOME_STATUS_ORIENTATION_VERTICAL + " INTEGER DEFAULT null";
		db.execSQL(addHomeStatusOrientationColumnSQL);

		String addHomeStatusCollapsedColumnSQL = "ALTER TABLE " + table_system + " ADD COLUMN " +
				SYS_HOME_SCREEN_COLLAPSED + " INTEGER DEFAULT " + INT_VALUE_FOR_FALSE;
		db.execSQL(addHomeStatusCollapsedColumnSQL);
	}

	/**
	 * Migrates the database for adding themes
     */
	void migrateDBToAddThemesInSystem(SQLiteDatabase db) {
		// Existing rows get the WhiteTheme constant name. The column stores enum names, which
		// getSystemFromCursor turns back into constants.
		String addTheme = "ALTER TABLE " + table_system + " ADD COLUMN " +
				SYS_THEME + " TEXT DEFAULT '" + ThemeEnum.WhiteTheme.name() + "'";
		db.execSQL(addTheme);
	}

	/**
	 * Migrates the database for adding theme accent colors
     */
	void migrateDBToAddThemeAccentColorInSystem(SQLiteDatabase db) {
		// Existing rows get the SkyBlue constant name, stored and read back the same way as the
		// theme.
		String addThemeAccentColor = "ALTER TABLE " + table_system + " ADD COLUMN " +
				SYS_THEME_ACCENT_COLOR + " TEXT DEFAULT '" + ThemeAccentColorEnum.SkyBlue.name() + "'";
		db.execSQL(addThemeAccentColor);
	}

	/**
	 * Adds new tables to support multi broker. Migrates existing Cloud info in system table for all
	 * existing remote systems
     */
	@SuppressWarnings("deprecation")
	void migrateDBToAddMultiBrokerInSystem(final SQLiteDatabase db,
			final PropertyConverter<String, byte[]> propertyConverter) {

		// Creates the credential, host and topic tables first. Rows go into them only after the
		// system table is rebuilt below.
		addRemoteCredentialsTable(db);

		// fetch XIVELY systems
		int brokerType = CustomBrokerTypeEnum.XIVELY.getId();
		// Stays null when no remote system exists, which the isNullOrEmpty test below treats as
		// nothing to migrate.
		SparseArray<Map<String, String>> remoteSystemInfoArray = null;
		// Selects systems tagged with either remote user marker and reads the four legacy cloud
		// columns by name. This must happen before the rebuild below removes those columns, or
		// their values would be lost.
		Cursor cursor = db.query(table_system, new String[]{sys_id, "sys_xively_user", "sys_xively_pass", "sys_xively_request", "sys_xively_response"}, sys_user_id + " =? OR " + sys_user_id + " =?",
				new String[]{"user_id_remote", "user_id_remote_using_code"}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			remoteSystemInfoArray = new SparseArray<>();
			do {
				Map<String, String> remoteSystemInfo = new HashMap<>(4);
				remoteSystemInfo.put("sys_xively_user", cursor.getString(cursor.getColumnIndex("sys_xively_user")));
				remoteSystemInfo.put("sys_xively_pass", cursor.getString(cursor.getColumnIndex("sys_xively_pass")));
				remoteSystemInfo.put("sys_xively_request", cursor.getString(cursor.getColumnIndex("sys_xively_request")));
				remoteSystemInfo.put("sys_xively_response", cursor.getString(cursor.getColumnIndex("sys_xively_response")));
				// Keyed by sys_id, so each credential row written later can be tied back to its
				// system.
				remoteSystemInfoArray.put(cursor.getInt(cursor.getColumnIndex(sys_id)), remoteSystemInfo);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		// Recreate the system table without the legacy cloud columns
		db.execSQL("create table temp_system (" + DbHelper.sys_id
				+ " integer primary key," + DbHelper.sys_name + " text," + DbHelper.sys_address + " text," + DbHelper.sys_telnetport
				+ " int," + DbHelper.sys_downloadport + " int," + DbHelper.sys_username + " text," + DbHelper.sys_password + " text,"
				+ DbHelper.sys_timestamp + " text," + DbHelper.sys_type + " int," + DbHelper.sys_favobjpath + " text," + DbHelper.sys_favobjtype
				+ " int," + DbHelper.sys_favobjpgnum + " int," + DbHelper.sys_laststatepath + " text," + DbHelper.sys_laststatetype
				+ " int," + DbHelper.sys_laststatepgnum + " int," + DbHelper.sys_adotc_customer_id + " int," + DbHelper.sys_adotc_device_id
				+ " int," + DbHelper.sys_comm_mode + " int," + DbHelper.sys_serial_number + " int," + DbHelper.sys_guid + " int,"
				+ DbHelper.sys_demo_id + " int," + DbHelper.image_id + " text, " + DbHelper.sys_hide_img + " int, " + DbHelper.sys_mac_address
				+ " text," + DbHelper.sys_user_id + " text," + DbHelper.sys_show_energy_section + " int,"
				+ DbHelper.sys_device_list_flat + " int," + DbHelper.sys_sort_devices_alphabetically + " int,"
				+ DbHelper.sys_sort_events_time + " int," + DbHelper.SYS_LOGS_TOKEN + " text,"
				+ DbHelper.SYS_LOGS_TOKEN_TIMESTAMP + " integer," + DbHelper.SYS_HOME_STATUS_ORIENTATION_VERTICAL + " integer,"
				+ DbHelper.SYS_HOME_SCREEN_COLLAPSED + " integer," + DbHelper.SYS_THEME + " text," + DbHelper.SYS_THEME_ACCENT_COLOR + " text);");
		// Copies every row with each column named. The new table keeps all data except the legacy
		// cloud columns and restores the column order that getSystemFromCursor reads by position.
		String insertToTempTable = "INSERT INTO temp_system " + "SELECT " +
				sys_id + "," +
				sys_name + "," +
				sys_address + "," +
				sys_telnetport + "," +
				sys_downloadport + "," +
				sys_username + "," +
				sys_password + "," +
				sys_timestamp + "," +
				sys_type + "," +
				sys_favobjpath + "," +
				sys_favobjtype + "," +
				sys_favobjpgnum + "," +
				sys_laststatepath + "," +
				sys_laststatetype + "," +
				sys_laststatepgnum + "," +
				sys_adotc_customer_id + "," +
				sys_adotc_device_id + "," +
				sys_comm_mode + "," +
				sys_serial_number + "," +
				sys_guid + "," +
				sys_demo_id + "," +
				image_id + "," +
				sys_hide_img + "," +
				sys_mac_address + "," +
				sys_user_id + "," +
				sys_show_energy_section + "," +
				sys_device_list_flat + "," +
				sys_sort_devices_alphabetically + "," +
				sys_sort_events_time + "," +
				SYS_LOGS_TOKEN + "," +
				SYS_LOGS_TOKEN_TIMESTAMP + "," +
				SYS_HOME_STATUS_ORIENTATION_VERTICAL + "," +
				SYS_HOME_SCREEN_COLLAPSED + "," +
				SYS_THEME + "," +
				SYS_THEME_ACCENT_COLOR +
				" FROM " + table_system;
		db.execSQL(insertToTempTable);
		// The old table is dropped before the rename so the name becomes free. Foreign keys are
		// not yet enabled by onOpen, so the drop does not cascade into dependent tables.
		db.execSQL("DROP TABLE " + table_system);
		// The literal system equals table_system. The renamed table takes over the name the child
		// tables reference, keeping their foreign keys valid.
		db.execSQL("ALTER TABLE temp_system RENAME TO system;");

		if (!CommonUtils.isNullOrEmpty(remoteSystemInfoArray)) {

			// For each saved system, writes one credential row, one broker host row and two topic
			// rows.
			for (int i = 0, remoteSystemInfoArraySize = remoteSystemInfoArray.size(); i < remoteSystemInfoArraySize; i++) {
				int key = remoteSystemInfoArray.keyAt(i);
				Map<String, String> remoteSystemInfo = remoteSystemInfoArray.valueAt(i);
				String userName = remoteSystemInfo.get("sys_xively_user");
				String password = remoteSystemInfo.get("sys_xively_pass");
				String inTopic = remoteSystemInfo.get("sys_xively_request");
				String outTopic = remoteSystemInfo.get("sys_xively_response");

				ContentValues credentialValues = new ContentValues();
				credentialValues.put(DbHelper.sys_id, key);
				credentialValues.put(DbHelper.col_mqtt_credential_broker_type, brokerType);
				// Username, password and client identifier go through the converter into BLOB
				// columns. The username also serves as the client identifier. Priority 0 marks the
				// only credential each system has after this step.
				credentialValues.put(DbHelper.col_mqtt_credential_username, propertyConverter.convertToDatabaseValue(userName));
				credentialValues.put(DbHelper.col_mqtt_credential_password, propertyConverter.convertToDatabaseValue(password));
				credentialValues.put(DbHelper.col_mqtt_credential_priority, 0);
				credentialValues.put(DbHelper.col_mqtt_credential_client_identifier, propertyConverter.convertToDatabaseValue(userName));
				// The generated credential id links the host and topic rows below to this
				// credential.
				long credentialId = db.insert(table_mqtt_credential, null, credentialValues);

				ContentValues hostValues = new ContentValues();
				hostValues.put(DbHelper.col_mqtt_credential_id, credentialId);
				// Every migrated credential gets the same fixed host name, encoded by the
				// converter, on port 8883 with the TLS scheme.
				hostValues.put(DbHelper.col_remote_broker_host_name, propertyConverter.convertToDatabaseValue("dradalor.broker.xively.com"));
				hostValues.put(DbHelper.col_remote_broker_host_port, 8883);
				hostValues.put(DbHelper.col_remote_broker_host_scheme, CustomUrlSchemeEnum.TLS.getId());
				db.insert(table_remote_broker_host, null, hostValues);

				ContentValues topicValues = new ContentValues();
				topicValues.put(DbHelper.col_mqtt_credential_id, credentialId);
				// LIP topics keep the stored request and response topics as they are.
				topicValues.put(DbHelper.col_mqtt_client_topic_protocol, CustomTopicProtocolEnum.LIP.getId());
				topicValues.put(DbHelper.col_mqtt_client_topic_request, propertyConverter.convertToDatabaseValue(inTopic));
				topicValues.put(DbHelper.col_mqtt_client_topic_response, propertyConverter.convertToDatabaseValue(outTopic));
				db.insert(table_mqtt_client_topic, null, topicValues);

				ContentValues leapTopicValues = new ContentValues();
				leapTopicValues.put(DbHelper.col_mqtt_credential_id, credentialId);
				leapTopicValues.put(DbHelper.col_mqtt_client_topic_protocol, CustomTopicProtocolEnum.LEAP.getId());
				// LEAP topics append /LEAP to the stored ones. Example: request topic a/b becomes
				// a/b/LEAP.
				leapTopicValues.put(DbHelper.col_mqtt_client_topic_request, propertyConverter.convertToDatabaseValue(inTopic + "/LEAP"));
				leapTopicValues.put(DbHelper.col_mqtt_client_topic_response, propertyConverter.convertToDatabaseValue(outTopic + "/LEAP"));
				db.insert(table_mqtt_client_topic, null, leapTopicValues);

			}
		}

	}

	/**
	 * Recreates the system's dependent tables with foreign key constraints,
	 * dropping rows that reference no existing system
     */
	void migrateSystemDependentTables(final SQLiteDatabase db) {
		// Favorite Zones
		String favZoneCreateTemp = "create table " + DbHelper.table_favzone + "new (" + DbHelper.favzone_id
				+ " integer primary key," + DbHelper.favzone_path + " text," + DbHelper.favzone_type + " int,"
				+ DbHelper.favzone_system + " integer,FOREIGN KEY(" + DbHelper.favzone_system + ") REFERENCES " + DbHelper.table_system
				+ "(" + DbHelper.sys_id + ") ON DELETE CASCADE);";
		// Each table is rebuilt as create new, copy, drop old, rename, because SQLite cannot add a
		// foreign key to an existing table. The temporary name is the table name plus new, for
		// example favzonenew.
		db.execSQL(favZoneCreateTemp);

		// The IN subquery keeps only rows whose system still exists, so the new foreign key holds
		// right after the copy and foreign_key_check in onUpgrade finds nothing in this table.
		String favZoneTransferTemp = "INSERT INTO " + DbHelper.table_favzone + "new " +
									"SELECT " +
									DbHelper.favzone_id + ", " +
									DbHelper.favzone_path + ", " +
									DbHelper.favzone_type + ", " +
									DbHelper.favzone_system +
									" FROM " + DbHelper.table_favzone +
                                    " WHERE " + DbHelper.favzone_system +
                                    " IN (SELECT " + DbHelper.sys_id + " FROM " + DbHelper.table_system + ")";
		db.execSQL(favZoneTransferTemp);

		String favZoneDeleteOld = "DROP TABLE " + DbHelper.table_favzone;
		db.execSQL(favZoneDeleteOld);

		String favZoneRenameTemp = "ALTER TABLE " + DbHelper.table_favzone + "new RENAME TO " + DbHelper.table_favzone;
		db.execSQL(favZoneRenameTemp);

		//Zone Uses
		String zoneUsesCreateTemp = String.format("create table %s ("
						+ track_system + " integer, " + track_unique_id + " string, %s,"
						+ track_uses + " integer, " + track_days + " integer, " + track_rank + " real, "
						+ "PRIMARY KEY(" + track_system + ", " + track_unique_id + "), FOREIGN KEY(" + track_system + ") "
						+ "REFERENCES " + table_system + "(" + sys_id + ") ON DELETE CASCADE);"
				, track_zone_table + "new", zone_integration_id + " integer");
		// Same layout as addTrackingTables, filling the slot with the zone integration id column.
		db.execSQL(zoneUsesCreateTemp);

		String buttonUsesCreateTemp = String.format("create table %s ("
						+ track_system + " integer, " + track_unique_id + " string, %s,"
						+ track_uses + " integer, " + track_days + " integer, " + track_rank + " real, "
						+ "PRIMARY KEY(" + track_system + ", " + track_unique_id + "), FOREIGN KEY(" + track_system + ") "
						+ "REFERENCES " + table_system + "(" + sys_id + ") ON DELETE CASCADE);"
				, track_button_table + "new", button_parent_id + " integer, " + button_number + " integer");
		// Same layout again, filling the slot with the button parent id and component number
		// columns.
		db.execSQL(buttonUsesCreateTemp);

		String zonecolumns = track_system + ", "
				+ track_unique_id + ", "
				+ zone_integration_id + ", "
				+ track_uses + ", "
				+ track_days + ", "
				+ track_rank;

		// Copies zone tracking rows whose system still exists, naming the columns so they line up
		// with the new table.
		String zoneColumnRenameTempZone = "INSERT INTO " + track_zone_table + "new " +
								"SELECT " + zonecolumns +
								" FROM " + track_zone_table +
                                " WHERE " + track_system +
                                " IN (SELECT " + DbHelper.sys_id + " FROM " + DbHelper.table_system + ")";
		db.execSQL(zoneColumnRenameTempZone);

		String buttoncolumns = track_system + ", "
				+ track_unique_id + ", "
				+ button_parent_id + ", "
				+ button_number + ", "
				+ track_uses + ", "
				+ track_days + ", "
				+ track_rank;

		// Same filtered copy for button tracking rows, with that table's two extra columns in
		// their slot order.
		String zoneColumnRenameTempButton = "INSERT INTO " + track_button_table + "new " +
				"SELECT " + buttoncolumns +
				" FROM " + track_button_table +
				" WHERE " + track_system +
				" IN (SELECT " + DbHelper.sys_id + " FROM " + DbHelper.table_system + ")";
		db.execSQL(zoneColumnRenameTempButton);


		// The old tables are dropped before the renames below, since the new tables need their
		// names.
		String zoneDeleteOldTable = "DROP TABLE " + track_zone_table;
		db.execSQL(zoneDeleteOldTable);
		String buttonDeleteOldTable = "DROP TABLE " + track_button_table;
		db.execSQL(buttonDeleteOldTable);

		String zoneRenameTempTableOrig = "ALTER TABLE " + track_zone_table + "new RENAME TO " + track_zone_table;
		db.execSQL(zoneRenameTempTableOrig);
		String buttonRenameTempTableOrig = "ALTER TABLE " + track_button_table + "new RENAME TO " + track_button_table;
		db.execSQL(buttonRenameTempTableOrig);
	}

	/////////////////////////////
	//ZONE Uses Tracking TABLE //
	/////////////////////////////
	private void addTrackingTables(SQLiteDatabase db) {
		// The %s slot takes each table's own identifying columns: the zone table adds an
		// integration id, and the button table a parent id and component number. The composite key
		// of system and unique id allows one counter row per tracked item per system.
		db.execSQL(String.format("create table %s ("
						+ track_system + " integer, " + track_unique_id + " string, %s,"
						+ track_uses + " integer, " + track_days + " integer, " + track_rank + " real, "
						+ "PRIMARY KEY(" + track_system + ", " + track_unique_id + "), FOREIGN KEY(" + track_system + ") "
						+ "REFERENCES " + table_system + "(" + sys_id + ") ON DELETE CASCADE);"
				, track_zone_table, zone_integration_id + " integer"));
		db.execSQL(String.format("create table %s ("
						+ track_system + " integer, " + track_unique_id + " string, %s,"
						+ track_uses + " integer, " + track_days + " integer, " + track_rank + " real, "
						+ "PRIMARY KEY(" + track_system + ", " + track_unique_id + "), FOREIGN KEY(" + track_system + ") "
						+ "REFERENCES " + table_system + "(" + sys_id + ") ON DELETE CASCADE);"
				, track_button_table, button_parent_id + " integer, " + button_number + " integer"));
	}
	
	/**
	 * Each %s is filled in order from the argument list, so a new column needs a placeholder and
	 * an argument at the same position. system_id takes three arguments: its own name, then the
	 * referenced table and key.
	 */
	private void addSystemGeofenceTable(SQLiteDatabase db) {
		String createTrackingTableString =
                String.format("create table " + table_geofence + " (" +
                                "%s integer primary key, " +
                                "%s real, " +
                                "%s real, " +
                                "%s real, " +
                                "%s integer, " +
                                "%s integer REFERENCES %s(%s) ON DELETE CASCADE, " + // Relation for deleting for FK
                                "%s integer, " +
                                "%s string, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s string, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s string, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s string);"
                        , col_geo_id
                        , col_geo_latitude
                        , col_geo_longitude
                        , col_geo_radius
                        , col_geo_leave
                        , col_geo_system_id, table_system, sys_id // Relation for deleting for FK
                        , col_geo_leave_ask_before_activating
                        , col_geo_leave_scene
                        , col_geo_leave_scene_device_integration_id
                        , col_geo_leave_scene_button_component_id
                        , col_geo_leave_scene_led_component_id
                        , col_geo_leave_notify_after_activating
                        , col_geo_leave_scene_uuid
                        , col_geo_arrive
                        , col_geo_arrive_ask_before_activating
                        , col_geo_arrive_scene
                        , col_geo_arrive_scene_device_integration_id
                        , col_geo_arrive_scene_button_component_id
                        , col_geo_arrive_scene_led_component_id
                        , col_geo_arrive_notify_after_activating
                        , col_geo_arrive_scene_uuid
                );
                
		db.execSQL(createTrackingTableString);
	}

    /**
     * Rebuilds the geofence table in the enhanced layout. It renames the old table aside, creates
     * the new one, copies the five original columns and drops the old copy. The added columns are
     * null for copied rows.
     */
    private void addGeofencingEnhancementsToTable(final SQLiteDatabase db) {
		// Renaming first frees the name system_geofence for the new table while keeping the rows
		// for the copy below.
		String manageGeofenceTable = "alter table " + table_geofence + " rename to " + table_geofence_rename + ";";
		db.execSQL(manageGeofenceTable);

		addSystemGeofenceTable(db);

		String restoreGeofence =
                "insert into " + table_geofence
						+ " (" + geofencingColumns()
                        + ") "
                        + "select "
                        + geofencingColumns()
                        + " from "
                        + table_geofence_rename + ";";
		db.execSQL(restoreGeofence);

        String dropGeofenceRenameTable = "drop table " + table_geofence_rename + ";";
        db.execSQL(dropGeofenceRenameTable);
	}

	/**
	 * The system map cascades on system delete. The area map has no foreign key, so its rows are
	 * not removed with a system.
	 */
	void addCloudHVACMappingTables(SQLiteDatabase db) {
		db.execSQL("create table " + table_cloud_hvac_system_map + " ("
				+ col_cloud_hvac_system_map_unique_id + " integer primary key,"
				+ col_cloud_hvac_system_map_cloud_id + " string, "
				+ col_cloud_hvac_system_map_system_id + " integer REFERENCES " + table_system + "(" + sys_id + ")"
				+ " ON DELETE CASCADE );");
		db.execSQL("create table " + table_cloud_hvac_area_map + " ("
				+ col_cloud_hvac_area_map_unique_id + " integer primary key, "
				+ col_cloud_hvac_area_map_cloud_id + " string, "
				+ col_cloud_hvac_area_map_area_id + " integer);");
	}

	/***************************************** System table code ***********************************/

	public static ContentValues getValuesForSystem(ProcessorSystem system) {
        // Builds the values for inserting or updating a system. sys_id and sys_demo_id are not
        // written, so an insert lets SQLite assign the key and leaves demo id null. Booleans
        // become 1 or INT_VALUE_FOR_FALSE.
        ContentValues values = new ContentValues();

        values.put(sys_name, system.getName());
        values.put(sys_address, system.getUrl());
        values.put(sys_telnetport, system.getTelnetPort());
        values.put(sys_downloadport, system.getXMLDownloadPort());
        values.put(sys_username, system.getTelnetUsername());
        values.put(sys_password, system.getTelnetPassword());
        values.put(sys_timestamp, system.getExportDateAndTime());
        // sys_type is left out when the type is null. On an update that keeps the stored value,
        // because the column is absent from the values.
        if (system.getSystemType() != null)
            values.put(sys_type, system.getSystemType().getIntValue());
        values.put(sys_favobjpath, system.getFavoriteKeypadPath());
        // The favorite and last-state object types, theme and accent color are dereferenced, so
        // they must be non-null.
        values.put(sys_favobjtype, system.getFavoriteObjectType().getValue());
        values.put(sys_favobjpgnum, system.getFavoriteObjectPageNum());
        values.put(sys_laststatepath, system.getLastStatePath());
        values.put(sys_laststatetype, system.getLastStateObjectType().getValue());
        values.put(sys_laststatepgnum, system.getLastStateObjectPageNum());
        values.put(sys_adotc_device_id, system.getCloudDeviceId());
        values.put(sys_adotc_customer_id, system.getCloudCustomerId());
        values.put(sys_comm_mode, system.getCommMode());
        values.put(sys_serial_number, system.getSerialNumber());
        values.put(sys_guid, system.getGuid());
        values.put(image_id, system.getSystemImagePath());
        values.put(sys_hide_img, system.isHiddenSystemImage() ? 1 : INT_VALUE_FOR_FALSE);
        values.put(sys_mac_address, system.getMacAddress());
        values.put(sys_user_id, system.getUserID());
        values.put(sys_show_energy_section, system.shouldShowEnergySection() ? 1 : INT_VALUE_FOR_FALSE);
        values.put(sys_device_list_flat, system.isDeviceListFlat() ? 1 : INT_VALUE_FOR_FALSE);
        values.put(sys_sort_devices_alphabetically, system.isSortDevicesAlphabetically() ? 1 : INT_VALUE_FOR_FALSE);
        values.put(sys_sort_events_time, system.isSortEventsByTime() ? 1 : INT_VALUE_FOR_FALSE);
        values.put(SYS_LOGS_TOKEN, system.getLogsToken());
        values.put(SYS_LOGS_TOKEN_TIMESTAMP, system.getLogsTokenTimestamp());

        // Orientation has three states. A null Boolean is stored as NULL so that
        // getSystemFromCursor returns null again.
        Boolean vertical = system.isHomeStatusOrientationVertical();

        if (vertical != null)
        	values.put(SYS_HOME_STATUS_ORIENTATION_VERTICAL, vertical ? 1 : INT_VALUE_FOR_FALSE);
        else {
        	values.putNull(SYS_HOME_STATUS_ORIENTATION_VERTICAL);
        }
        values.put(SYS_HOME_SCREEN_COLLAPSED, system.isHomeScreenCollapsed() ? 1 : INT_VALUE_FOR_FALSE);
        values.put(SYS_THEME, system.getTheme().name());
        values.put(SYS_THEME_ACCENT_COLOR, system.getThemeAccentColor().name());

        return values;
	}

	/**
	 * Returns the system with this id, or null when none exists. The id is an int, so it is
	 * concatenated rather than bound.
	 */
	public static ProcessorSystem getSystem(final SQLiteDatabase database, final int systemId) {
		return getSystemDAO(database, "select * from " + DbHelper.table_system + " where " + DbHelper.sys_id + "=" + systemId, null);
	}

    public static ProcessorSystem getUserAssociatedSystem(final SQLiteDatabase database,
			final int systemId, final String userId) {
        // The user id is bound as an argument and must match the stored value exactly. The result
        // is null when the id belongs to another user's system.
        return getSystemDAO(database, "select * from " + DbHelper.table_system + " where " +
                DbHelper.sys_id + "=" + systemId + " AND " + DbHelper.sys_user_id + "=?",
				new String[]{String.valueOf(userId)});
    }

	public static List<ProcessorSystem> getAllSystems(final SQLiteDatabase database) {
		return getSystemsDAO(database, "select * from " + DbHelper.table_system, null);
	}

	/**
	 * Joins the ids into an IN list, for example [3, 7] becomes in (3,7). Rows come back in the
	 * order SQLite returns them, not in list order.
	 */
	public static List<ProcessorSystem> getSystems(final SQLiteDatabase database, final List<Integer> systemIds) {
		return getSystemsDAO(database, "select * from " + DbHelper.table_system + " where " + DbHelper.sys_id + " in (" + TextUtils.join(",", systemIds) + ")", null);
	}

    @SuppressWarnings("unused")
	public static List<ProcessorSystem> getUserAssociatedSystems(final SQLiteDatabase database,
			final String userId) {
        // Returns every system tagged with this user id, each with its credentials attached, or an
        // empty list.
        return getSystemsDAO(database, "select * from " + DbHelper.table_system + " where "
                + DbHelper.sys_user_id + "=?", new String[]{String.valueOf(userId)});
    }

    /**
     * Reads only the first matching row. moveToNext from before the first row works like
     * moveToFirst. Credentials come from a second query and are attached before returning.
     */
    private static ProcessorSystem getSystemDAO(final SQLiteDatabase database, final String sqlQuery,
			final String[] selectionArgs) {
        ProcessorSystem system = null;
        try (Cursor c = database.rawQuery(sqlQuery, selectionArgs)){
            if (c.moveToNext()) {
                system = getSystemFromCursor(c);
				system.setMQTTCredentials(getRemoteCredentials(database, system.getID()));
            }
        }
        return system;
    }

    private static List<ProcessorSystem> getSystemsDAO(final SQLiteDatabase database, final String sqlQuery,
			final String[] selectionArgs) {
        // Makes one extra credential query per row. Returns an empty list when no row matches.
        List<ProcessorSystem> systems = new ArrayList<>();
        try (Cursor c = database.rawQuery(sqlQuery, selectionArgs)){
            while (c.moveToNext()) {
                final ProcessorSystem system = getSystemFromCursor(c);
				system.setMQTTCredentials(getRemoteCredentials(database, system.getID()));
				systems.add(system);
            }
        }
        return systems;
    }

    /**
     * Reads by position, so the cursor must come from select * on the system table in onCreate's
     * column order. Example: index 0 is sys_id, 15 the cloud customer id, 16 the cloud device id,
     * 31 the orientation and 34 the accent color, 35 columns in all.
     */
    private static ProcessorSystem getSystemFromCursor(final Cursor c) {
        ProcessorSystem system = new ProcessorSystem();
        int k = 0;

        //Read the values from each column.
        system.setID(c.getInt(k++));
        system.setName(c.getString(k++));
        system.setUrl(c.getString(k++));
        system.setTelnetPort(c.getInt(k++));
        system.setXMLDownloadPort(c.getInt(k++));
        system.setTelnetUsername(c.getString(k++));
        system.setTelnetPassword(c.getString(k++));
        system.setExportDateAndTime(c.getString(k++));
        system.setSystemType(SystemType.fromIntValue(c.getInt(k++)));
        system.setFavoriteObjectPath(c.getString(k++));
        system.setFavoriteObjectType(GUIManager.getZoneObjectTypeFromInt(c.getInt(k++)));
        system.setFavoriteObjectPageNum(c.getInt(k++));
        system.setLastStatePath(c.getString(k++));
        system.setLastStateObjectType(GUIManager.getZoneObjectTypeFromInt(c.getInt(k++)));
        system.setLastStateObjectPageNum(c.getInt(k++));
        system.setCloudCustomerId(c.getInt(k++));
        system.setCloudDeviceId(c.getInt(k++));
        system.setCommMode(c.getInt(k++));
        system.setSerialNumber(c.getString(k++));
        system.setGuid(c.getString(k++));
        system.setDemoID(c.getInt(k++));
        system.setSystemImagePath(c.getString(k++));
        // The image and energy flags are true only for exactly 1, while the later flags are true
        // for any nonzero value.
        system.setHideSystemImage(c.getInt(k++) == 1);
        system.setMacAddress(c.getString(k++));
        system.setUserID(c.getString(k++));
        system.setShowEnergySection(c.getInt(k++) == 1);
        system.setDeviceListFlat(c.getInt(k++) != INT_VALUE_FOR_FALSE);
        system.setSortDevicesAlphabetically(c.getInt(k++) != INT_VALUE_FOR_FALSE);
        system.setSortEventsByTime(c.getInt(k++) != INT_VALUE_FOR_FALSE);
        system.setLogsToken(c.getString(k++));
        system.setLogsTokenTimestamp(c.getLong(k++));
        // isNull(k++) has already advanced k, so k - 1 rereads the same column. NULL gives null;
        // otherwise any nonzero value means vertical.
        system.setHomeStatusOrientationVertical(c.isNull(k++) ? null : (c.getInt(k - 1) != INT_VALUE_FOR_FALSE));
        system.setHomeScreenCollapsed(c.getInt(k++) != INT_VALUE_FOR_FALSE);
        system.setTheme(ThemeEnum.safeValueOf(c.getString(k++)));
        system.setThemeAccentColor(ThemeAccentColorEnum.safeValueOf(c.getString(k++)));

        return system;
    }

	/**
	 * Three-level layout: a credential belongs to a system, and hosts and topics belong to a
	 * credential, each with ON DELETE CASCADE. Deleting a system with foreign keys on removes its
	 * whole credential tree. AUTOINCREMENT keeps ids from being reused after deletions. Called
	 * from onCreate and from the multi-broker migration.
	 */
	static void addRemoteCredentialsTable(final SQLiteDatabase database) {
		database.execSQL("create table " + table_mqtt_credential
				+ " (" + col_id+" integer primary key AUTOINCREMENT, "
				+ sys_id + " integer REFERENCES " + table_system + "(" + sys_id +")"
				+ " ON DELETE CASCADE, "
				+ col_mqtt_credential_broker_identifier + " string, "
				+ col_mqtt_credential_broker_type + " integer, "
				+ col_mqtt_credential_client_certificate + " BLOB, "
				+ col_mqtt_credential_root_certificate + " BLOB, "
				+ col_mqtt_credential_username + " BLOB, "
				+ col_mqtt_credential_password + " BLOB, "
				+ col_mqtt_credential_priority + " integer, "
				+ col_mqtt_credential_client_identifier + " string, "
				+ col_etag + " BLOB, "
				+ col_mqtt_credential_private_key + " BLOB);"
		);

		// Each host row stores an encoded name, a scheme id and a port for one credential.
		database.execSQL("create table " + table_remote_broker_host
				+ " (" + col_id+" integer primary key AUTOINCREMENT, "
				+ col_mqtt_credential_id + " integer REFERENCES " + table_mqtt_credential + "(" + col_id +")"
				+ " ON DELETE CASCADE, "
				+ col_remote_broker_host_name + " BLOB, "
				+ col_remote_broker_host_scheme + " integer, "
				+ col_remote_broker_host_port + " integer);"
		);

		// Each topic row stores a protocol id with encoded request and response topics. A
		// credential may own several of them, one per protocol.
		database.execSQL("create table " + table_mqtt_client_topic
				+ " (" + col_id+" integer primary key AUTOINCREMENT, "
				+ col_mqtt_credential_id + " integer REFERENCES " + table_mqtt_credential + "(" + col_id +")"
				+ " ON DELETE CASCADE, "
				+ col_mqtt_client_topic_protocol + " integer, "
				+ col_mqtt_client_topic_request + " BLOB, "
				+ col_mqtt_client_topic_response + " BLOB);"
		);

	}

	/**
	 * Stores credentials through MQTTCredentialHelper with the string converter used everywhere in
	 * this helper, so getRemoteCredentials can decode them.
	 */
	public static void saveRemoteCredentials(final SQLiteDatabase database, final int systemId,
			final List<RemoteCredentialModel> remoteCredentials) {
		MQTTCredentialHelper.saveCredentials(database, systemId, remoteCredentials, new StringPropertyCrypticConverter());
	}

	private static List<RemoteCredentialModel> getRemoteCredentials(final SQLiteDatabase database,
			final int systemId) {
		// Uses the same converter type as saveRemoteCredentials and the multi-broker migration, so
		// values from either source decode alike.
		return MQTTCredentialHelper.getCredentials(database, systemId, new StringPropertyCrypticConverter());
	}

	/**
	 * Returns MQTTCredentialHelper's result unchanged.
	 */
	public static boolean clearRemoteCredentialsOfSystem(final SQLiteDatabase database, final int systemId) {
		return MQTTCredentialHelper.clearCredentialsOfSystem(database, systemId);
	}

}
