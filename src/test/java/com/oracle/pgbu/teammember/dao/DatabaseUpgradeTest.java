package com.oracle.pgbu.teammember.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A local database kept from an older app version is upgraded in place when the app starts: it
 * ends at the current version with every column the current DAOs read.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * Each table gets only an _id column, so any other column found later can only have come from
     * the upgrade; the version is written to the file's user version, which is what the app reads
     * at start.
     */
    private static void storeOldDatabase(int version, String... tables) {
        File file = TeamMemberApplication.getAppContext().getDatabasePath("teammember.db");
        // Creates the databases directory so openOrCreateDatabase has somewhere to create the
        // file.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : tables) {
            db.execSQL("create table " + table + " (_id integer primary key)");
        }
        db.setVersion(version);
        db.close();
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        // table_info returns one row per column, and its "name" field is collected into the set.
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        return names;
    }

    @Test
    public void databaseFromVersion13GetsEveryLaterStep() {
        storeOldDatabase(13, "task", "task_code", "task_udf", "task_step", "pending_item",
                "task_comment", "timesheet_data");
        // initializeApplication must return true, so an upgrade failure fails the test here before
        // the schema is inspected.
        assertTrue(TeamMemberApplication.getApp().initializeApplication());

        SQLiteDatabase db = DAOUtil.getDatabase();
        assertEquals(24, db.getVersion());
        Set<String> task = columns(db, "task");
        for (String column : new String[] {"is_rejected", "total_float", "wbs_obj_id_path",
                "can_uncheck_start_date", "critical", "constraint_type", "wbs_sequence_number",
                "driving_path_flag"}) {
            // The column name doubles as the failure message, so a failure names the missing
            // column.
            assertTrue(column, task.contains(column));
        }
        assertTrue(columns(db, "task_comment").contains("delete_flag"));
        DAOUtil.close(db);
    }

    @Test
    public void databaseBelowVersion13IsRebuiltWithoutRerunningSteps() {
        // Only the task table exists, yet the result must still reach version 24 with the newest
        // task column present.
        storeOldDatabase(12, "task");
        assertTrue(TeamMemberApplication.getApp().initializeApplication());

        SQLiteDatabase db = DAOUtil.getDatabase();
        assertEquals(24, db.getVersion());
        assertTrue(columns(db, "task").contains("driving_path_flag"));
        DAOUtil.close(db);
    }
}
