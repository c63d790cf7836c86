/*
 * Queues messages as text rows in SQLite. Callers add messages, read the oldest ones up to a limit
 * keyed by row id, and delete those ids once they are handled. A static map shares one connection
 * per database name across instances, and each instance creates its own table the first time it
 * touches the database. Every public method synchronizes on its own instance.
 */
package app.message.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.message.MessageStore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 基于SQLite的消息存储 (待重发的消息). Stores opened on the same database name share one
 * connection; each store keeps its messages in its own table, created when absent. The database
 * is opened on first use, not in the constructor, which runs from Application.attachBaseContext.
 */
public class SqliteMessageStore implements MessageStore {
	/**
	 * Guarded by synchronizing on the map itself; an entry whose connection has been closed is
	 * replaced on the next open.
	 */
	private static final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private final Context context;
	private final String dbName;
	private final String table;
	private SQLiteDatabase db;

	public SqliteMessageStore(Context context, String dbName) {
		this(context, dbName, "message");
	}

	protected SqliteMessageStore(Context context, String dbName, String table) {
		this.context = context;
		this.dbName = dbName;
		this.table = table;
	}

	private SQLiteDatabase db() {
		// Also reopens when another store has closed the shared connection; CREATE TABLE IF NOT
		// EXISTS makes running it again harmless.
		if (db == null || !db.isOpen()) {
			db = open(context, dbName);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, created INTEGER)");
		}
		return db;
	}

	private static SQLiteDatabase open(Context context, String dbName) {
		synchronized (databases) {
			SQLiteDatabase db = databases.get(dbName);
			if (db == null || !db.isOpen()) {
				db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
				databases.put(dbName, db);
			}
			return db;
		}
	}

	@Override
	public synchronized long count() {
		Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
		try {
			// COUNT(*) always yields one row; the 0 fallback covers an empty cursor only.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public synchronized Map<String, String> getMessages(long limit) {
		Map<String, String> messages = new LinkedHashMap<String, String>();
		// Ordering by the AUTOINCREMENT id returns messages oldest first, since ids are never
		// reused, and the LinkedHashMap keeps that order. The limit is bound as a text parameter.
		Cursor cursor = db().rawQuery("SELECT id, content FROM " + table + " ORDER BY id LIMIT ?",
				new String[] { String.valueOf(limit) });
		try {
			while (cursor.moveToNext()) {
				messages.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	@Override
	public synchronized void add(String message) {
		ContentValues values = new ContentValues();
		values.put("content", message);
		// Creation time in milliseconds since the epoch.
		values.put("created", System.currentTimeMillis());
		db().insert(table, null, values);
	}

	@Override
	public synchronized void removeAll(Set<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		// Running all deletes in one transaction makes the batch all-or-nothing; ids with no
		// matching row delete nothing.
		db().beginTransaction();
		try {
			for (String id : ids) {
				db().delete(table, "id = ?", new String[] { id });
			}
			db().setTransactionSuccessful();
		} finally {
			db().endTransaction();
		}
	}

	@Override
	public synchronized void remove(String id) {
		db().delete(table, "id = ?", new String[] { id });
	}
}
