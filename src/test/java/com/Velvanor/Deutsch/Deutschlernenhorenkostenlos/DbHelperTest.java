/*
 * Checks DbHelper's two stores through a helper built on the application that Robolectric sets up.
 * One store is the audio table, addressed by remote link, category and audio id. The other is the
 * notification table, which holds the latest item only.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.DBUtils.DbHelper;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.AudioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the offline store. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void audioTableAddsOnceLooksUpUpdatesRemovesAndClears() {
        db.addAudioInTable("http://x/1.wav", "/files/a.mp3", 1, 1);
        // A second add with the same link, category and id is ignored, and the first local path
        // stays.
        db.addAudioInTable("http://x/1.wav", "/files/b.mp3", 1, 1);
        assertEquals("/files/a.mp3", db.getLocalUrl("http://x/1.wav", 1, 1));
        // Lookups match on the category too: the same link under category 2 is not found.
        assertFalse(db.checkAudioExists("http://x/1.wav", 2, 1));
        // An unknown link yields null rather than throwing.
        assertNull(db.getLocalUrl("http://x/other.wav", 1, 1));

        // The update is addressed by category and audio id only, not by the link, yet it changes
        // the row found through the link.
        db.updateDataTableDetails("/files/c.mp3", 1, 1);
        assertEquals("/files/c.mp3", db.getLocalUrl("http://x/1.wav", 1, 1));

        db.removeAudio("http://x/1.wav", 1, 1);
        assertFalse(db.checkAudioExists("http://x/1.wav", 1, 1));

        db.addAudioInTable("http://x/2.wav", "/files/d.mp3", 1, 2);
        // deleteDb empties the audio table, so even the row just added is no longer found.
        db.deleteDb();
        assertFalse(db.checkAudioExists("http://x/2.wav", 1, 2));
    }

    @Test
    public void notificationDataHoldsTheLatestRowOnly() {
        // With nothing stored, both readers return null, not an empty list.
        assertNull(db.getNotificationData());
        assertNull(db.getSingleNotificationData());

        db.addDataInTable(new AudioModel(1, "Hallo", null, "http://x/1.wav", "/files/a.mp3", 1, 3), 3);
        // The second add replaces the first, so the table holds one row: the latest, with its
        // local path and the category passed alongside it.
        db.addDataInTable(new AudioModel(2, "Guten Morgen", null, "http://x/2.wav", "/files/b.mp3", 0, 3), 3);
        assertEquals(1, db.getNotificationData().size());
        AudioModel row = db.getSingleNotificationData();
        assertEquals("Guten Morgen", row.getName());
        assertEquals("/files/b.mp3", row.getLocalUrl());
        assertEquals(3, row.getCatId());
        assertTrue(db.checkDataTableExists());

        // After removeDataTable, checkDataTableExists reports false.
        db.removeDataTable();
        assertFalse(db.checkDataTableExists());
    }
}
