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
 * Database helper class used to manage the creation and upgrading of the IssueInfo database
 * and to provide its DAO.
 */
public class DatabaseHelperIssueInfo extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "ormlitechat.db12";
    // version of the database schema
    private static final int DATABASE_VERSION = 100;
    // shared helper instance
    private static DatabaseHelperIssueInfo databaseHelper = null;
    // the DAO object we use to access the IssueInfo table
    private Dao<IssueInfo, Integer> stuDao = null;

    /**
     * The helper opens the file named by DATABASE_NAME at schema version DATABASE_VERSION; raising
     * that number makes the framework call onUpgrade on existing installs.
     */
    public DatabaseHelperIssueInfo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public static DatabaseHelperIssueInfo getDatabaseHelper(Context context) {
        // Lazy shared instance without synchronization, so two threads entering at once can each
        // build a helper.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelperIssueInfo(context);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, IssueInfo.class);
        } catch (SQLException e) {
            // A failed create is only logged, so later DAO calls meet a missing table rather than
            // an exception here.
            Log.e(DatabaseHelperIssueInfo.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Upgrading drops the IssueInfo table, so every stored row is lost before the table is
            // recreated empty.
            TableUtils.dropTable(connectionSource, IssueInfo.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelperIssueInfo.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the IssueInfo class. It will create it or just give the cached
     * value.
     */
    public Dao<IssueInfo, Integer> getStudentDao() throws SQLException {
        // The DAO is cached per helper instance, and getDao is only called the first time.
        if (stuDao == null) {
            stuDao = getDao(IssueInfo.class);
        }
        return stuDao;
    }

}
