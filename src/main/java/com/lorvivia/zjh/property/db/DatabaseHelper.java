/*
 * Provides the lazily created, single ORMLite helper for the app's local SQLite database, opened
 * with the Application instance. TABLES lists every mapped table class. onCreate creates each
 * table if it is missing, and onUpgrade drops all of them, ignoring errors, then calls onCreate to
 * rebuild them, so any version bump loses every local row. A SQLException in either step is
 * rethrown as a RuntimeException.
 */
package com.lorvivia.zjh.property.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.beans.OpenDoorRecordBean;
import com.lorvivia.zjh.property.beans.PraiseBean;
import com.lorvivia.zjh.property.db.bean.ArticlePraise;
import com.lorvivia.zjh.property.db.bean.CommentPraise;
import com.lorvivia.zjh.property.db.bean.InviteMessage;
import com.lorvivia.zjh.property.db.bean.User;

import java.sql.SQLException;

/**
 * 本地数据库（ORMLite），整个应用共用一个实例，建立在 Application 上
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "zjh_property.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and onUpgrade wipes every
	 * table in TABLES.
	 */
	private static final int DATABASE_VERSION = 1;

	/** 本库的所有表 */
	private static final Class<?>[] TABLES = new Class<?>[] { User.class, InviteMessage.class, PraiseBean.class,
			OpenDoorRecordBean.class, ArticlePraise.class, CommentPraise.class };

	private static DatabaseHelper sInstance;

	private DatabaseHelper() {
		// ZJHPropertyApplication.getInstance() must already return the running application when
		// this is first called.
		super(ZJHPropertyApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 第一次调用时创建，Application 必须已经 onCreate
	 */
	public static synchronized DatabaseHelper getHelper() {
		// The method is synchronized, so concurrent first calls still create only one helper.
		if (sInstance == null) {
			sInstance = new DatabaseHelper();
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// createTableIfNotExists makes a second run harmless, for example when onCreate is
				// called again after an upgrade.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException("create tables failed", e);
		}
	}

	/**
	 * 升级时丢弃旧表重建（本地数据都是缓存，可以从服务器重新取得）
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores errors, so a table missing from an older database does not
				// stop the loop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException("drop tables failed", e);
		}
		// The tables are rebuilt empty right after the drop, so the schema matches TABLES again.
		onCreate(database, connectionSource);
	}
}
