package com.ralladex.speed.wifi.database;

import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.DeviceTestDaoImpl;
import app.speedtest.database.SpeedModelDao;
import app.speedtest.database.SpeedModelDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile SpeedModelDao _speedModelDao;

  public volatile DeviceModelDao _deviceModelDao;

  /**
   * Lazy creation with a double check: volatile lets the unlocked read see a fully built DAO, and
   * the lock ensures each DAO is created once.
   */
  @Override
  public DeviceModelDao deviceModelDao() {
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
