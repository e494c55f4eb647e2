package com.jalridor.wfp.ormlite.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the Loginfo database
 * and to provide its DAO.
 */
public class DatabaseHelperLogInfo extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "ormlitenews.db2";
    private static final int DATABASE_VERSION = 1;
    // shared helper instance
    private static DatabaseHelperLogInfo databaseHelper = null;
    // the DAO object we use to access the Loginfo table
    private Dao<Loginfo, Integer> stuDao = null;

    public DatabaseHelperLogInfo(Context context) {
        // The version passed here is 21, not DATABASE_VERSION, so changing that constant alone
        // does not trigger onUpgrade.
        super(context, DATABASE_NAME, null, 21);
    }


    /**
     * Same lazy shared instance as the other helper, with the same unsynchronized check.
     */
    public static DatabaseHelperLogInfo getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelperLogInfo(context);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Loginfo.class);
        } catch (SQLException e) {
            // Create failures are only logged, so a missing table shows up later on first DAO use.
            Log.e(DatabaseHelperLogInfo.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Upgrading drops the Loginfo table, so all stored rows are lost before recreation.
            TableUtils.dropTable(connectionSource, Loginfo.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelperLogInfo.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Loginfo class. It will create it or just give the cached
     * value.
     */
    public Dao<Loginfo, Integer> getStudentDao() throws SQLException {
        // The DAO is fetched once and then reused from this field.
        if (stuDao == null) {
            stuDao = getDao(Loginfo.class);
        }
        return stuDao;
    }

}
