/*
 * Implements AppDatabase for two tables, SpeedModel and DeviceTestModel. createOpenHelper wraps a
 * SpeedDatabaseCallback in a RoomOpenHelper with two identity hash strings, and the configured
 * factory builds the SQLite helper from it. RoomDatabase.init calls this method and
 * createInvalidationTracker. onOpened is called back when the file opens; it stores the connection
 * and starts change tracking. Both DAO getters create one instance on first use and share this
 * database with it.
 */
package com.ralladex.speed.wifi.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.DeviceTestDaoImpl;
import app.speedtest.database.SpeedDatabaseCallback;
import app.speedtest.database.SpeedModelDao;
import app.speedtest.database.SpeedModelDaoImpl;

import java.util.HashMap;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile SpeedModelDao _speedModelDao;

  public volatile DeviceModelDao _deviceModelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    SpeedDatabaseCallback delegate = new SpeedDatabaseCallback(this, 1);
    RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, delegate,
            "e358ebc27c2354ed715f9c1fdf3cdfea", "53c2ead6d399f61fe05f0363f3a14b4a");
    // The builder rejects a null context.
    SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
            .builder(configuration.context).name(configuration.name).callback(openHelperCallback).build();
    return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No view or shadow-table mappings are given; only these two tables are watched for change
    // notifications.
    return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "SpeedModel", "DeviceTestModel");
  }

  @Override
  public void clearAllTables() {
    assertNotMainThread();
    SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    beginTransaction();
    // Both deletes share one transaction. If either throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back, so both tables stay intact.
    try {
      db.execSQL("DELETE FROM `SpeedModel`");
      db.execSQL("DELETE FROM `DeviceTestModel`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  /**
   * Called by SpeedDatabaseCallback.onOpen: keeps the open database and starts invalidation
   * tracking on it. No RoomDatabase.Callback is registered, so none is told.
   */
  public void onOpened(SupportSQLiteDatabase db) {
    // mDatabase is the RoomDatabase field that later queries use as the open connection.
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }

  @Override
  public DeviceModelDao deviceModelDao() {
    // Double-checked creation: the volatile read avoids locking once the DAO exists, and the
    // re-check under the lock on this gives concurrent first callers a single DeviceTestDaoImpl.
    if (_deviceModelDao != null) {
      return _deviceModelDao;
    } else {
      synchronized(this) {
        if(_deviceModelDao == null) {
          _deviceModelDao = new DeviceTestDaoImpl(this);
        }
        return _deviceModelDao;
      }
    }
  }

  @Override
  public SpeedModelDao speedModelDao() {
    // Same lazy, locked creation as deviceModelDao, producing one SpeedModelDaoImpl.
    if (_speedModelDao != null) {
      return _speedModelDao;
    } else {
      synchronized(this) {
        if(_speedModelDao == null) {
          _speedModelDao = new SpeedModelDaoImpl(this);
        }
        return _speedModelDao;
      }
    }
  }
}
