/*
 * Opens myfriend.db at version 1 through ORMLite and keeps the MyFriend table. getDatabaseHelper
 * hands out one lazily created instance bound to the application context, and getStudentDao caches
 * the MyFriend DAO. onUpgrade drops and recreates the table, so stored friends are lost on any
 * upgrade.
 */
package com.jalridor.wfp.ormlite.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalridor.wfp.contact.MyFriend;

import java.sql.SQLException;

/**
 * The friends picked from for group chats (myfriend.db), one shared helper for the app.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "myfriend.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by all callers and created on the first getDatabaseHelper call.
     */
    private static DatabaseHelper databaseHelper = null;
    private Dao<MyFriend, Integer> stuDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure is logged and not rethrown, so whoever opened the database sees no error
            // here.
            TableUtils.createTable(connectionSource, MyFriend.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Passing true ignores the error when the table does not exist, and onCreate then
            // builds it again.
            TableUtils.dropTable(connectionSource, MyFriend.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    public Dao<MyFriend, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            // Built once per helper and reused afterwards.
            stuDao = getDao(MyFriend.class);
        }
        return stuDao;
    }
}
