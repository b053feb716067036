package com.ralladex.speed.wifi.database;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.SpeedDatabaseCallback;
import app.speedtest.database.SpeedModelDao;
import c.c.a.a.ArchTaskExecutor;
import c.t.DatabaseConfiguration;
import c.t.InvalidationTracker;
import c.t.MultiInstanceInvalidationClient;
import c.t.RoomDatabase;
import c.t.RoomOpenHelper;
import c.t.SQLiteCopyOpenHelper;
import c.v.a.SupportSQLiteOpenHelper;
import c.v.a.f.FrameworkSQLiteOpenHelperFactory;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Room database kept as one instance per process in instance; the concrete subclass is generated
 * and found by name at runtime.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase instance;

    private static final String DB_NAME = "myWifiAppDb";

    /**
     * Builds and caches the database on the first call; later calls return the cached object and
     * ignore context. Throws IllegalArgumentException for a null context on the first call.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            if (DB_NAME.trim().length() == 0) {
                throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
            }
            RoomDatabase.JournalMode journalMode = RoomDatabase.JournalMode.AUTOMATIC;
            RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
            if (context == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            Executor ioExecutor = ArchTaskExecutor.sIOThreadExecutor;
            FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
            // AUTOMATIC becomes write-ahead logging unless the device is low on RAM
            if (journalMode == RoomDatabase.JournalMode.AUTOMATIC) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                // Below API 19 there is no low-RAM check, so any device with an ActivityManager
                // gets WAL; a missing ActivityManager falls back to TRUNCATE.
                if (activityManager != null && (Build.VERSION.SDK_INT >= 19 ? !activityManager.isLowRamDevice() : true)) {
                    journalMode = RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING;
                } else {
                    journalMode = RoomDatabase.JournalMode.TRUNCATE;
                }
            }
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
                // Each reflective failure is rethrown unchecked, so a missing or inaccessible
                // generated class fails the first call.
                created = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName()
                        + ". " + implName + " does not exist");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
            }
            RoomDatabase database = (RoomDatabase) created;

            AppDatabase_Impl impl = (AppDatabase_Impl) database;
            SpeedDatabaseCallback delegate = new SpeedDatabaseCallback(impl, 1);
            // RoomOpenHelper compares these identity strings with those stored in the opened file;
            // they must follow any schema change.
            RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, delegate,
                    "e358ebc27c2354ed715f9c1fdf3cdfea", "53c2ead6d399f61fe05f0363f3a14b4a");
            Context configContext = configuration.context;
            String configName = configuration.name;
            if (configContext == null) {
                throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
            }
            SupportSQLiteOpenHelper.Configuration helperConfiguration =
                    new SupportSQLiteOpenHelper.Configuration(configContext, configName, openHelperCallback);
            SupportSQLiteOpenHelper openHelper = configuration.sqliteOpenHelperFactory.create(helperConfiguration);
            database.mOpenHelper = openHelper;
            if (openHelper instanceof SQLiteCopyOpenHelper) {
                ((SQLiteCopyOpenHelper) openHelper).mDatabaseConfiguration = configuration;
            }
            // Helper and database flags come from the same value so the WAL state stays consistent
            // between them.
            boolean writeAheadLogging = true;
            if (configuration.journalMode != RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING) {
                writeAheadLogging = false;
            }
            database.mOpenHelper.setWriteAheadLoggingEnabled(writeAheadLogging);
            database.mCallbacks = configuration.callbacks;
            database.mQueryExecutor = configuration.queryExecutor;
            new ArrayDeque<>();
            database.mAllowMainThreadQueries = configuration.allowMainThreadQueries;
            database.mWriteAheadLoggingEnabled = writeAheadLogging;
            // mQueryExecutor is assigned above, so the tracker's executor is already set when the
            // client is built.
            if (configuration.multiInstanceInvalidation) {
                InvalidationTracker tracker = database.mInvalidationTracker;
                Context trackerContext = configuration.context;
                String trackerName = configuration.name;
                Executor queryExecutor = tracker.mDatabase.mQueryExecutor;
                new MultiInstanceInvalidationClient(trackerContext, trackerName, tracker, queryExecutor);
            }
            // Assigned only after full setup; if anything above throws, instance stays null and
            // the next call retries.
            instance = (AppDatabase) database;
        }

        return instance;
    }

    // DAO
    public abstract DeviceModelDao deviceModelDao();

    public abstract SpeedModelDao speedModelDao();
}
