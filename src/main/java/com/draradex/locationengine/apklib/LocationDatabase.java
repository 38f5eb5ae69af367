/*
 * Wraps one process-wide SQLite database that stores client rows and their key/value tags, both
 * keyed by type and package name. getInstance builds the single instance on first use and opens a
 * writable handle; getClients and getClient run a left outer join of client and tags and pass the
 * cursor to readClients, which turns the one-row-per-tag result back into one Client per key.
 * saveTags replaces a client's stored tags, and the nested helper creates the schema and drops and
 * recreates both tables on any version change, discarding stored data.
 */
package com.draradex.locationengine.apklib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.draradex.locationengine.apklib.helper.CursorUtils;
import com.draradex.locationengine.apklib.model.Client;
import com.draradex.locationengine.apklib.model.ClientKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationDatabase
{
	OpenHelper openHelper;
	public SQLiteDatabase database;

	static LocationDatabase instance;

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context of any
	 * later call is ignored.
	 */
	public final static synchronized LocationDatabase getInstance(Context context)
	{
		if (instance == null) {
			instance = new LocationDatabase(context);
		}
		return instance;
	}

	private LocationDatabase(Context context)
	{
		this.openHelper = new OpenHelper(context);
		this.database = openHelper.getWritableDatabase();
	}

	/**
	 * Returns null when no client row matches the key; a client without tags still comes back,
	 * from its single joined row whose tag columns are null.
	 */
	public static final Client getClient(SQLiteDatabase database, ClientKey clientKey)
	{
		Client result = null;
		Cursor c = null;
		try {
			String[] selectionArgs = {clientKey.type, clientKey.packageName};
			c = database.rawQuery(
				"select distinct c.type, c.package_name, c.receiver_class, t.key, t.value from client c"
					+ " left outer join tags t on c.type = t.type and c.package_name = t.package_name where c.type = ? and c.package_name = ?",
				selectionArgs);
			Map<ClientKey, Client> map = readClients(c);
			result = map.get(clientKey);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public final Map<ClientKey, Client> getClients(String[] clientTypes)
	{
		Map<ClientKey, Client> result = null;

		SQLiteDatabase db = this.database;
		if (db != null) {
			Cursor c = null;
			try {
				int length = clientTypes.length;
				StringBuilder sb = new StringBuilder(
					"select distinct c.type, c.package_name, c.receiver_class, t.key, t.value from client c left outer join tags t"
						+ " on c.type = t.type and c.package_name = t.package_name where c.type in (");
				// One placeholder per type: two types give "in (?, ?)" with both values bound in
				// the same order.
				List<Object> selectionArgs = new ArrayList<Object>(length);
				for (int i = 0; i < length; i++) {
					String clientType = clientTypes[i];
					if (i > 0) {
						sb.append(", ");
					}
					sb.append("?");
					selectionArgs.add(clientType);
				}
				sb.append(")");
				c = db.rawQuery(sb.toString(), selectionArgs.toArray(new String[length]));
				result = readClients(c);
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// Null when the database handle is null, otherwise a map, possibly empty.
		return result;
	}

	private static Map<ClientKey, Client> readClients(Cursor c)
	{
		// Insertion order keeps clients in cursor order. The join repeats the client columns on
		// every tag row: rows (A, p, R, k1, v1) and (A, p, R, k2, v2) yield one Client with tags
		// k1 and k2.
		Map<ClientKey, Client> map = new LinkedHashMap<ClientKey, Client>();
		while (c.moveToNext()) {
			String type = CursorUtils.readString(c, 0);
			String packageName = CursorUtils.readString(c, 1);
			ClientKey key = new ClientKey(type, packageName);
			Client client;
			int columnIndex;

			// Only the first row for a key creates the Client and reads the receiver class; later
			// rows only add tags.
			client = map.get(key);
			if (client == null) {
				client = new Client();
				client.type = type;
				client.packageName = packageName;
				client.receiverClass = CursorUtils.readString(c, 2);
				map.put(key, client);
				columnIndex = 3;
			}
			else {
				columnIndex = 3;
			}
			String tagKey = CursorUtils.readString(c, columnIndex);
			// A null tag key marks a client with no tags, so no tag map is created for it; a
			// repeated key keeps the later value.
			if (tagKey != null) {
				Map<String, String> tagMap = client.tags;
				if (tagMap == null) {
					tagMap = new HashMap<String, String>();
					client.tags = tagMap;
				}
				tagMap.put(tagKey, CursorUtils.readString(c, columnIndex + 1));
			}
		}
		return map;
	}

	public static final void saveTags(SQLiteDatabase db, Client client)
	{
		SQLiteStatement s = null;
		try {
			Map<String, String> tagMap = client.tags;
			// A null or empty tag map leaves the stored tags untouched rather than clearing them.
			if (tagMap != null && tagMap.size() > 0) {
				String type = client.type;
				String packageName = client.packageName;
				// All existing tags for the client are deleted before the inserts; no transaction
				// is opened here, so atomicity depends on the caller.
				s = db.compileStatement("delete from tags where type = ? and package_name = ?");
				CursorUtils.bindString(s, 1, type);
				CursorUtils.bindString(s, 2, packageName);
				s.execute();
				s.close();
				s = db.compileStatement("insert into tags(type, package_name, key, value) values (?, ?, ?, ?)");
				Iterator<String> keyIter = tagMap.keySet().iterator();
				while (keyIter.hasNext()) {
					String key = keyIter.next();
					String value = tagMap.get(key);
					// Null or blank values are skipped, so a value of only spaces is dropped from
					// storage.
					if (value == null || value.trim().length() == 0) {
						continue;
					}
					s.clearBindings();
					CursorUtils.bindString(s, 1, type);
					CursorUtils.bindString(s, 2, packageName);
					CursorUtils.bindString(s, 3, key);
					CursorUtils.bindString(s, 4, value);
					s.execute();
				}
			}
		}
		finally {
			if (s != null) {
				s.close();
			}
		}
	}

	static final class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context) {
			// Uses the application context, and the version passed here triggers onUpgrade or
			// onDowngrade when it differs from the stored one.
			super(context.getApplicationContext(), "ExampleLocationEngineDatabase.db", null, 3);
		}

		/**
		 * Drops both tables before onCreate so the create statements do not hit existing tables.
		 */
		private void recreateTables(SQLiteDatabase db)
		{
			db.execSQL("drop table if exists client");
			db.execSQL("drop table if exists tags");
			this.onCreate(db);
		}

		@Override
		public final void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table client (" +
				"_id integer primary key autoincrement," +
				"type text," +
				"package_name text," +
				"receiver_class text" +
				");"
				);
			// The unique index allows at most one client row per type and package name.
			db.execSQL("create unique index client_type_package_name_idx on client(type, package_name);");

			db.execSQL("create table tags (" +
				"_id integer primary key autoincrement," +
				"type text," +
				"package_name text," +
				"key text," +
				"value text" +
				");"
				);
			db.execSQL("create index tags_type_package_name_idx on tags(type, package_name);");
		}

		/**
		 * Any downgrade or upgrade discards all stored clients and tags.
		 */
		@Override
		public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			recreateTables(db);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			recreateTables(db);
		}
	}
}
