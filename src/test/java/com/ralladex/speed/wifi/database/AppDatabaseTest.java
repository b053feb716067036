/*
 * Checks that the app's database is built once at application start and is validated each time it
 * opens. Each test closes the static AppDatabase instance and clears it, so the next getInstance
 * builds a fresh one and reopens the file. Opening the writable database through the open helper
 * is what runs the identity check against the master table and the schema check of each table, so
 * every reopen re-runs both checks.
 */
package com.ralladex.speed.wifi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Closing and nulling the shared instance makes the next getInstance reopen the file and
        // validate it again; the test file itself is kept.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
        }
        AppDatabase.instance = null;
    }

    private SupportSQLiteDatabase reopen() {
        close();
        // The helper's writable database is requested so that opening and validation happen at
        // this point rather than lazily.
        return AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase();
    }

    private static long count(SupportSQLiteDatabase db, String sql, Object... args) {
        try (Cursor c = db.query(sql, args)) {
            c.moveToFirst();
            // This reads the first column of the first row. The try-with-resources closes the
            // cursor even if a read fails.
            return c.getLong(0);
        }
    }

    @Test
    public void applicationBuildsTheDatabaseOnceWithBothTablesValid() {
        AppDatabase.instance = null;
        // Starting the application must build the singleton, and getInstance must hand back that
        // same object instead of a second one.
        app.onCreate();
        AppDatabase built = AppDatabase.instance;
        assertNotNull(built);
        assertSame(built, AppDatabase.getInstance(app));
        SupportSQLiteDatabase db = built.getOpenHelper().getWritableDatabase();
        assertEquals(2, count(db, "SELECT count(*) FROM sqlite_master WHERE type=? AND name IN (?, ?)", "table", "SpeedModel", "DeviceTestModel"));
        db.execSQL("INSERT INTO DeviceTestModel (device_counter, isSelected) VALUES (?, ?)", new Object[]{3, 0});
        db.execSQL("INSERT INTO SpeedModel (ssid_name, isSelected) VALUES (?, ?)", new Object[]{"home", 0});

        db = reopen();
        assertEquals(1, count(db, "SELECT count(*) FROM DeviceTestModel"));
        // Without the master table the open still succeeds, because the table columns match. The
        // table is recreated with the expected hash, and the stored rows survive.
        db.execSQL("DROP TABLE room_master_table");
        db = reopen();
        assertEquals(1, count(db, "SELECT count(*) FROM SpeedModel"));
        assertEquals(1, count(db, "SELECT count(*) FROM room_master_table WHERE identity_hash=?", "e358ebc27c2354ed715f9c1fdf3cdfea"));
    }

    @Test
    public void wrongIdentityOrSchemaIsRefused() {
        SupportSQLiteDatabase db = reopen();
        db.execSQL("UPDATE room_master_table SET identity_hash=?", new Object[]{"other"});
        // A stored identity hash that differs is refused with an integrity error before any data
        // is used.
        assertRefused("data integrity");

        close();
        // The file is deleted so the second case starts from a freshly built schema.
        app.deleteDatabase("myWifiAppDb");
        db = reopen();
        db.execSQL("DROP TABLE room_master_table");
        db.execSQL("DROP TABLE DeviceTestModel");
        // The master table is dropped so the identity check cannot refuse first. The reshaped
        // table is then caught by the column comparison, and its name appears in the message.
        db.execSQL("CREATE TABLE DeviceTestModel (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_list` TEXT)");
        assertRefused("DeviceTestModel");
    }

    private void assertRefused(String reason) {
        try {
            reopen();
            // fail throws AssertionError, which the catch below does not take, so a database that
            // opens successfully fails the test.
            fail("opened");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }
}
