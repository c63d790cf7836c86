package app.message.store;

import android.content.Context;

/**
 * 待批量发送的消息存储; same database as SqliteMessageStore, its own table.
 */
public class SqliteBackupMessageStore extends SqliteMessageStore {
	public SqliteBackupMessageStore(Context context, String dbName) {
		super(context, dbName, "backup_message");
	}
}
