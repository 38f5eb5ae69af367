package com.dradalor.lutronconnect.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.lutronconnect.model.CloudHVACAreaMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores which areas each cloud thermostat is assigned to (table cloud_hvac_area_map of
 * {@link DbHelper}). An area integration id of Integer.MAX_VALUE stands for "all areas".
 */
public final class CloudHVACAreaMapDao {

	/**
	 * All methods are static synchronized on this class, so calls through this DAO run one at a
	 * time.
	 */
	private CloudHVACAreaMapDao() {
	}

	/**
	 * @return the row id of the new mapping, or -1 if it could not be stored.
	 */
	public static synchronized long insert(CloudHVACAreaMap areaMap) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.col_cloud_hvac_area_map_cloud_id, areaMap.getCloudHVACID());
		values.put(DbHelper.col_cloud_hvac_area_map_area_id, areaMap.getAreaIntegrationId());
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		long id = db.insert(DbHelper.table_cloud_hvac_area_map, null, values);
		// The model takes the returned id even when the insert failed, so it then holds -1.
		areaMap.setId(id);
		return id;
	}

	/**
	 * @return the area mappings of the cloud thermostat.
	 */
	public static synchronized List<CloudHVACAreaMap> load(String cloudHVACID) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		// The area map's id column has the same name as the system map's.
		Cursor cursor = db.query(DbHelper.table_cloud_hvac_area_map,
				new String[]{DbHelper.col_cloud_hvac_system_map_unique_id, DbHelper.col_cloud_hvac_area_map_area_id},
				DbHelper.col_cloud_hvac_area_map_cloud_id + "=?", new String[]{cloudHVACID}, null, null, null);
		List<CloudHVACAreaMap> areaMaps = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow the projection: 0 is the row id, 1 the area integration
				// id.
				CloudHVACAreaMap areaMap = new CloudHVACAreaMap(cursor.getInt(1), cloudHVACID);
				areaMap.setId(cursor.getLong(0));
				areaMaps.add(areaMap);
			}
		} finally {
			// Closed in finally so that a failing read does not leak the cursor.
			cursor.close();
		}
		return areaMaps;
	}

	/**
	 * Removes the mapping of the cloud thermostat to the area of the given mapping.
	 */
	public static synchronized void remove(CloudHVACAreaMap areaMap) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Matches on thermostat and area, not on the row id, so every row of that pair is removed.
		db.delete(DbHelper.table_cloud_hvac_area_map,
				DbHelper.col_cloud_hvac_area_map_cloud_id + "=? AND " + DbHelper.col_cloud_hvac_area_map_area_id + "=?",
				new String[]{areaMap.getCloudHVACID(), String.valueOf(areaMap.getAreaIntegrationId())});
	}

	/**
	 * Removes all area mappings of the cloud thermostat.
	 */
	public static synchronized void remove(String cloudHVACID) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		db.delete(DbHelper.table_cloud_hvac_area_map,
				DbHelper.col_cloud_hvac_area_map_cloud_id + "=?", new String[]{cloudHVACID});
	}
}
