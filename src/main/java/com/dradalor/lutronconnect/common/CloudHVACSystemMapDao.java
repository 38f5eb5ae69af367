package com.dradalor.lutronconnect.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.lutronconnect.model.CloudHVACSystemMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores which system each cloud thermostat belongs to (table cloud_hvac_system_map of
 * {@link DbHelper}). A cloud thermostat belongs to at most one system.
 */
public final class CloudHVACSystemMapDao {

	private CloudHVACSystemMapDao() {
	}

	/**
	 * @return the row id of the new mapping, or -1 if it could not be stored.
	 */
	public static synchronized long insert(CloudHVACSystemMap systemMap) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Does not replace an existing mapping of the thermostat; update() is the way to move it.
		return db.insert(DbHelper.table_cloud_hvac_system_map, null, getValues(systemMap));
	}

	/**
	 * Moves the cloud thermostat of the mapping to the mapping's system.
	 */
	public static synchronized void update(CloudHVACSystemMap systemMap) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Keyed on the thermostat id, so every row of that thermostat moves. With no row, nothing
		// changes and nothing is inserted.
		db.update(DbHelper.table_cloud_hvac_system_map, getValues(systemMap),
				DbHelper.col_cloud_hvac_system_map_cloud_id + "=?", new String[]{systemMap.getCloudHVACID()});
	}

	/**
	 * @return the mapping of the cloud thermostat, or null if it belongs to no system.
	 */
	public static synchronized CloudHVACSystemMap load(String cloudHVACID) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query(DbHelper.table_cloud_hvac_system_map,
				new String[]{DbHelper.col_cloud_hvac_system_map_unique_id, DbHelper.col_cloud_hvac_system_map_system_id},
				DbHelper.col_cloud_hvac_system_map_cloud_id + "=?", new String[]{cloudHVACID}, null, null, null);
		try {
			// An unmapped thermostat gives null, not an exception. If there are several rows, only
			// the first is read.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Projection order: 0 is the row id, 1 the system id.
			CloudHVACSystemMap systemMap = new CloudHVACSystemMap(cursor.getInt(1));
			systemMap.setId(cursor.getLong(0));
			systemMap.setCloudHVACID(cloudHVACID);
			return systemMap;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return the ids of the cloud thermostats that belong to the system.
	 */
	public static synchronized List<String> load(int systemId) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query(DbHelper.table_cloud_hvac_system_map,
				new String[]{DbHelper.col_cloud_hvac_system_map_cloud_id},
				DbHelper.col_cloud_hvac_system_map_system_id + "=?", new String[]{String.valueOf(systemId)}, null, null, null);
		List<String> cloudHVACIDs = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				cloudHVACIDs.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return cloudHVACIDs;
	}

	/**
	 * Removes the mapping of the cloud thermostat of the given mapping.
	 */
	public static synchronized void remove(CloudHVACSystemMap systemMap) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Removes by thermostat id alone; the mapping's system and row id are not used.
		db.delete(DbHelper.table_cloud_hvac_system_map,
				DbHelper.col_cloud_hvac_system_map_cloud_id + "=?", new String[]{systemMap.getCloudHVACID()});
	}

	/**
	 * Removes the mappings of all cloud thermostats of the system.
	 */
	public static synchronized void remove(int systemId) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Frees all thermostats of the system at once. Their area mappings live in another table
		// and stay.
		db.delete(DbHelper.table_cloud_hvac_system_map,
				DbHelper.col_cloud_hvac_system_map_system_id + "=?", new String[]{String.valueOf(systemId)});
	}

	/**
	 * The row id is left out, so the database assigns it on insert and update keeps the existing
	 * one.
	 */
	private static ContentValues getValues(CloudHVACSystemMap systemMap) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.col_cloud_hvac_system_map_cloud_id, systemMap.getCloudHVACID());
		values.put(DbHelper.col_cloud_hvac_system_map_system_id, systemMap.getSystemId());
		return values;
	}
}
