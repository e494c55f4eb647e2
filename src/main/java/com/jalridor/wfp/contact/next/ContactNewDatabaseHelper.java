/*
 * Opens contactnew.db through OrmLite with one process-wide helper and a lazily made DAO for
 * ContactNew rows keyed by the generated int id. Code calls getDatabaseHelper, then getStudentDao.
 * The table is made when the file is first created, and it is dropped and remade on a version
 * rise, which loses the cached contacts. Errors in either step only go to the log.
 */
package com.jalridor.wfp.contact.next;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The contact book (contactnew.db), one shared helper for the app.
 */
public class ContactNewDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "contactnew.db";
    private static final int DATABASE_VERSION = 1;
    private static ContactNewDatabaseHelper databaseHelper = null;
    private Dao<ContactNew, Integer> stuDao = null;

    public ContactNewDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ContactNewDatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            // Built on the application context so the shared instance does not keep the caller's
            // Activity alive.
            databaseHelper = new ContactNewDatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ContactNew.class);
        } catch (SQLException e) {
            Log.e(ContactNewDatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag ignores a missing table; onCreate then rebuilds it empty.
            TableUtils.dropTable(connectionSource, ContactNew.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(ContactNewDatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    public Dao<ContactNew, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            // Made once and reused by later calls on this helper.
            stuDao = getDao(ContactNew.class);
        }
        return stuDao;
    }
}
