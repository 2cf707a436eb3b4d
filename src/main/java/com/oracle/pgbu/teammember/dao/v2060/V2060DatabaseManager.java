/*
 * Version-15 database manager that layers two column additions on the V1910 manager's schema.
 * onUpgrade runs the inherited steps first. Then, for databases starting at version 13 or 14, it
 * adds a nullable real total_float column to task and to timesheet_data, each in its own
 * transaction with its own shared-preference flag. onCreate leaves the schema to the parent, and a
 * downgrade rebuilds it.
 */
package com.oracle.pgbu.teammember.dao.v2060;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.v1910.V1910DatabaseManager;

public class V2060DatabaseManager extends V1910DatabaseManager {

    private static final String TAG = "V2060DatabaseManager";

    /**
     * V2080DatabaseManager extends this class and passes 16 through the four-arg constructor, so
     * this value applies only to the no-arg constructor.
     */
    private static final int DATABASE_VERSION = 15;

    public V2060DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    public V2060DatabaseManager(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * The new column has no default, so existing task rows read NULL. If the ALTER throws, for
     * example because the column already exists, the flag is not written, the error is printed and
     * the transaction rolls back.
     */
    private void upgradeForTotalFloat(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTotalFloat :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task add column total_float real");

            SharedPreferences defaultSharedPrefs = PreferenceManager.
                    getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = defaultSharedPrefs.edit();
            editor.putBoolean("upgradeForTotalFloat", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs independently of upgradeForTotalFloat, so one column can be added while the other
     * fails.
     */
    private void upgradeForTotalFloatTimesheet(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTotalFloatTimesheet :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table timesheet_data add column total_float real");

            SharedPreferences defaultSharedPrefs = PreferenceManager.
                    getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = defaultSharedPrefs.edit();
            editor.putBoolean("upgradeForTotalFloatTimesheet", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("debug onCreate V2060DatabaseManager ");
        super.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("debug :: onUpgrade V2060DatabaseManager ");
        // For oldVersion 14 the V1910 chain runs, then both steps below; for 15 or higher, or
        // below 13, only the parent's steps apply.
        super.onUpgrade(db, oldVersion, newVersion);

        // An oldVersion of 13 or 14 runs the two steps, and each commits or rolls back on its own.
        switch (oldVersion) {

            case 13:
            case 14: {
                upgradeForTotalFloat(db);
                upgradeForTotalFloatTimesheet(db);
                break;
            }
            default: {
                break;
            }

        }
    }


}
