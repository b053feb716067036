package app.speedtest.database;

import app.model.DeviceTestModel;

/**
 * Data access for saved discovery scans; DeviceTestDaoImpl implements it.
 */
public interface DeviceModelDao {

    void updateScan(DeviceTestModel deviceTestModel);
}
