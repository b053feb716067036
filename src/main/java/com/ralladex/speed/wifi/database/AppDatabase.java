/*
 * Builds the app's single Room database by hand and caches it in a static field. The journal mode
 * is picked from the device's low-RAM status and put into a DatabaseConfiguration, together with
 * the file name, an SQLite helper factory and an empty migration container. The generated subclass
 * is then loaded by reflection and initialized with that configuration. Later calls return the
 * cached object, and the abstract DAO accessors are implemented by that subclass.
 */
package com.ralladex.speed.wifi.database;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.SpeedModelDao;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.concurrent.Executor;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Null until the first getInstance call finishes; every later call returns this object.
     */
    public static AppDatabase instance;

    private static final String DB_NAME = "myWifiAppDb";

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            if (DB_NAME.trim().length() == 0) {
                throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
            }
            RoomDatabase.JournalMode journalMode = RoomDatabase.JournalMode.AUTOMATIC;
            // No migrations are registered in this container.
            RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
            if (context == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            // One IO executor serves as both the query executor and the transaction executor in
            // the configuration below.
            Executor ioExecutor = ArchTaskExecutor.getIOThreadExecutor();
            FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
            // AUTOMATIC becomes write-ahead logging unless the device is low on RAM
            if (journalMode == RoomDatabase.JournalMode.AUTOMATIC) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Before KitKat the low-RAM check is not available, so WAL is chosen whenever an
                // ActivityManager is returned. A null ActivityManager falls through to TRUNCATE.
                if (activityManager != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? !activityManager.isLowRamDevice() : true)) {
                    journalMode = RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING;
                } else {
                    journalMode = RoomDatabase.JournalMode.TRUNCATE;
                }
            }
            // The configuration passes no callbacks, the chosen journal mode and the shared IO
            // executor twice.
            DatabaseConfiguration configuration = new DatabaseConfiguration(context, DB_NAME, factory, migrationContainer,
                    null, true, journalMode, ioExecutor, ioExecutor, false, false, true, null, null, null);

            // Load the generated implementation class by name
            String packageName = AppDatabase.class.getPackage().getName();
            String canonicalName = AppDatabase.class.getCanonicalName();
            boolean emptyPackage = packageName.isEmpty();
            // For AppDatabase in package com.ralladex.speed.wifi.database this yields
            // AppDatabase_Impl; a nested Outer.Inner would give Outer_Inner_Impl.
            String implName = (!emptyPackage ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                    .replace('.', '_') + "_Impl";
            Object created;
            try {
                // The name is package-qualified unless the package is empty, e.g.
                // com.ralladex.speed.wifi.database.AppDatabase_Impl. newInstance uses that class's
                // no-argument constructor.
                created = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
            } catch (ClassNotFoundException e) {
                // Each reflective failure becomes an unchecked RuntimeException, so the first
                // caller fails instead of receiving null.
                throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName()
                        + ". " + implName + " does not exist");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
            }
            RoomDatabase database = (RoomDatabase) created;

            // init builds the open helper through AppDatabase_Impl.createOpenHelper and takes the
            // executors, WAL flag and main-thread setting from the configuration.
            database.init(configuration);
            // The cache is set only after init succeeds, so an exception above leaves instance
            // null and the next call tries again.
            instance = (AppDatabase) database;
        }

        return instance;
    }

    // DAO
    public abstract DeviceModelDao deviceModelDao();

    /**
     * Each DAO is created lazily by the implementation class and is tied to this database.
     */
    public abstract SpeedModelDao speedModelDao();
}
