/*
 * Opens ormlitechat.db at version 1 through ORMLite and creates the ChatMsg table when the file is
 * first created. On an upgrade it drops and recreates the table, losing stored messages.
 * getDatabaseHelper keeps one lazily created instance on the application context, and
 * getStudentDao caches the ChatMsg DAO on that instance.
 */
package com.jalridor.wfp.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ChatActivity's own helper (OrmLiteBaseActivity) over its ChatMsg table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ormlitechat.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper databaseHelper = null;
    private Dao<ChatMsg, Integer> stuDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            // The application context keeps the shared instance from holding on to an activity
            // after it closes.
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure is logged and not rethrown.
            TableUtils.createTable(connectionSource, ChatMsg.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Passing true ignores the error when the table does not exist, and onCreate then
            // builds it again.
            TableUtils.dropTable(connectionSource, ChatMsg.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    public Dao<ChatMsg, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            // Built once per helper and reused afterwards.
            stuDao = getDao(ChatMsg.class);
        }
        return stuDao;
    }
}
