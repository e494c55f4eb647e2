/*
 * Opens the SQLite file recommendfriend.db through OrmLite, keeps one helper per process and hands
 * out a cached DAO for RecommendFriend rows. Callers reach it through getDatabaseHelper and then
 * getStudentDao. The table is built when the file is first created, and it is dropped and rebuilt
 * when DATABASE_VERSION rises. SQL errors in either step are logged, not thrown.
 */
package com.jalridor.wfp.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The recommended friends (recommendfriend.db), one shared helper for the app.
 */
public class RecmmendFriendDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "recommendfriend.db";
    /**
     * Raising this makes the next open call onUpgrade, which deletes every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static RecmmendFriendDatabaseHelper databaseHelper = null;
    private Dao<RecommendFriend, Integer> stuDao = null;

    public RecmmendFriendDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static RecmmendFriendDatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            // The application context is kept so the static instance does not hold on to the
            // Activity or Service that asked first.
            databaseHelper = new RecmmendFriendDatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RecommendFriend.class);
        } catch (SQLException e) {
            Log.e(RecmmendFriendDatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag lets the drop pass when the table is already missing.
            TableUtils.dropTable(connectionSource, RecommendFriend.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(RecmmendFriendDatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    public Dao<RecommendFriend, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            // Made once and reused by later calls on this helper.
            stuDao = getDao(RecommendFriend.class);
        }
        return stuDao;
    }
}
