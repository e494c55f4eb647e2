/*
 * A single ORMLite helper that opens chatforum.db, which holds one table mapped from
 * ChatForumInfo. Callers get it through getDatabaseHelper, which builds it once on the application
 * context and returns the same object afterwards. SQLite calls onCreate on first open, and
 * onUpgrade when DATABASE_VERSION rises. The upgrade drops the table and rebuilds it, so every
 * stored message is discarded. getStudentDao hands out one cached DAO for that table.
 */
package com.jalridor.wfp.chatforum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The messages of all chats (chatforum.db), one shared helper for the app.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "chatforum.db";
    /**
     * Raising this number makes the next open run onUpgrade, which erases the table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Holds the one shared instance; it stays null until the first getDatabaseHelper call.
     */
    private static DataBaseHelper databaseHelper = null;
    private Dao<ChatForumInfo, Integer> stuDao = null;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's application context is the one kept; a context passed by any later caller
     * is not used.
     */
    public static DataBaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DataBaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // On failure the error is only logged, and the database still opens without the table.
            TableUtils.createTable(connectionSource, ChatForumInfo.class);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true argument ignores errors, such as the table being absent, so the rebuild on
            // the next line still runs.
            TableUtils.dropTable(connectionSource, ChatForumInfo.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    /**
     * The DAO is built once per helper and then reused; a failure to build it reaches the caller
     * as SQLException.
     */
    public Dao<ChatForumInfo, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            stuDao = getDao(ChatForumInfo.class);
        }
        return stuDao;
    }
}
