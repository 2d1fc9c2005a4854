/*
 * Process-wide singleton: initManager must run before getManager, which returns null until then.
 * getDatabase opens each database once, copying it out of assets on first use, and caches the open
 * handle by name.
 */
package com.dordator.peacock.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 把assets中的数据库复制到应用的数据库目录并打开；已存在的数据库不覆盖
 */
public class AssetsDatabaseManager {
	private static final String TAG = "AssetsDatabaseManager";
	private static AssetsDatabaseManager manager;
	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		// Later calls are ignored, so the context from the first call is kept.
		if (manager == null) {
			manager = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	public SQLiteDatabase getDatabase(String dbName) {
		if (databases.get(dbName) != null) {
			return databases.get(dbName);
		}
		File file = context.getDatabasePath(dbName);
		// An existing file is opened without copying, so a newer asset never replaces it; a failed
		// copy makes this method return null.
		if (!file.exists() && !copyAssetsToFile(dbName, file)) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbName, db);
		return db;
	}

	private boolean copyAssetsToFile(String assetName, File file) {
		try {
			file.getParentFile().mkdirs();
			InputStream in = context.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "copy database failed: " + e);
			// Removing the partial file makes the next getDatabase call retry the copy instead of
			// opening a truncated database.
			file.delete();
			return false;
		}
	}
}
