/*
 * Checks that text written through a DAO is stored encrypted in SQLite while numbers stay as
 * written. One task location is saved through TaskLocationDAO, its row is read raw with SQL, and
 * then it is read back through the DAO as plain values.
 */
package com.oracle.pgbu.teammember.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.v1710.TaskLocationDAO;
import com.oracle.pgbu.teammember.model.TaskLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Local data is kept encrypted: text written through a DAO is stored encrypted and read back plain.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedStorageTest {

    @Test
    public void textIsStoredEncryptedAndReadBackPlain() throws Exception {
        assertTrue(TeamMemberApplication.getApp().initializeApplication());
        TaskLocation location = new TaskLocation(new JSONObject(
                "{\"locationObjectId\":\"7\",\"name\":\"Main site\",\"latitude\":53.8,\"longitude\":-1.5}"));
        TaskLocationDAO dao = TeamMemberApplication.getAppFactory().getTaskLocationDAO();
        assertTrue(dao.create(Collections.singletonList(location)));

        SQLiteDatabase db = DAOUtil.getDatabase();
        // Reads the row with raw SQL, bypassing the DAO, to see the values exactly as stored.
        Cursor stored = db.rawQuery("select name, latitude from task_location", null);
        stored.moveToFirst();
        // The stored name must differ from the plain text, while latitude is still 53.8 with zero
        // tolerance, so this numeric column is not encrypted.
        assertNotEquals("Main site", stored.getString(0));
        assertEquals(53.8, stored.getDouble(1), 0);
        // The raw cursor and database are closed before going back through the DAO.
        DAOUtil.close(stored);
        DAOUtil.close(db);

        // The DAO read must return the name and id as plain text again, and the longitude
        // unchanged.
        TaskLocation read = dao.read().get(0);
        assertEquals("Main site", read.getName());
        assertEquals("7", read.getLocationObjectId());
        assertEquals(-1.5, read.getLongitude(), 0);
    }
}
