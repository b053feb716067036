/*
 * Tells Room's open helper how to build, drop and check the schema of two tables, SpeedModel and
 * DeviceTestModel. createAllTables and dropAllTables issue raw DDL. onValidateSchema rebuilds the
 * expected layout of each table in code and compares it with what is on disk. onOpen passes each
 * opened connection on to the database object held in the field. The column lists in the CREATE
 * statements, in onValidateSchema and in the DAO binders must stay in step: a column changed in
 * only one place makes validation fail.
 */
package app.speedtest.database;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ralladex.speed.wifi.database.AppDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class SpeedDatabaseCallback extends RoomOpenHelper.Delegate {
    /**
     * This object receives every opened connection in onOpen; the other callbacks do not use it.
     */
    public final AppDatabase_Impl database;

    public SpeedDatabaseCallback(AppDatabase_Impl database, int version) {
        // The base class keeps this as the schema version this delegate describes.
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets this run without error on a file that already has the table. id uses
        // AUTOINCREMENT, so the DAOs' nullif(?, 0) inserts get fresh ids. isSelected is NOT NULL
        // because the binders always supply 1 or 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SpeedModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ssid_name` TEXT, `connection_type` TEXT, `download_speed` TEXT, `upload_speed` TEXT, `time` TEXT, `local_ip` TEXT, `external_ip` TEXT, `isp` TEXT, `device_name` TEXT, `download_values_list` TEXT, `upload_values_list` TEXT, `total_download_package` TEXT, `total_upload_package` TEXT, `download_start_time` TEXT, `upload_test_start_time` TEXT, `download_test_total_time` TEXT, `upload_test_total_time` TEXT, `ping_time` TEXT, `link_speed` TEXT, `isSelected` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceTestModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_list` TEXT, `time` TEXT, `device_counter` INTEGER NOT NULL, `ssid` TEXT, `link_speed` TEXT, `isp` TEXT, `isSelected` INTEGER NOT NULL)");
        // room_master_table holds Room's identity hash for this schema. INSERT OR REPLACE on a
        // fixed id overwrites any earlier row instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e358ebc27c2354ed715f9c1fdf3cdfea')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped. room_master_table stays, and its row is
        // overwritten the next time createAllTables runs.
        db.execSQL("DROP TABLE IF EXISTS `SpeedModel`");
        db.execSQL("DROP TABLE IF EXISTS `DeviceTestModel`");
    }

    /**
     * No RoomDatabase.Callback is registered (AppDatabase.getInstance passes none), so there is
     * nothing to tell about a new file.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Forwards the connection so the database object sees every open, including reopens of an
        // existing file.
        database.onOpened(db);
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The capacity of 21 matches the number of SpeedModel columns put below. The third Column
        // argument marks NOT NULL, true only for id and isSelected as in the CREATE statement. The
        // fourth is the primary-key position: 1 for id and 0 for every other column.
        HashMap<String, TableInfo.Column> _columnsSpeedModel = new HashMap<String, TableInfo.Column>(21);
        _columnsSpeedModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSpeedModel.put("ssid_name", new TableInfo.Column("ssid_name", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("connection_type", new TableInfo.Column("connection_type", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("download_speed", new TableInfo.Column("download_speed", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("upload_speed", new TableInfo.Column("upload_speed", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("local_ip", new TableInfo.Column("local_ip", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("external_ip", new TableInfo.Column("external_ip", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("isp", new TableInfo.Column("isp", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("download_values_list", new TableInfo.Column("download_values_list", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("upload_values_list", new TableInfo.Column("upload_values_list", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("total_download_package", new TableInfo.Column("total_download_package", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("total_upload_package", new TableInfo.Column("total_upload_package", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("download_start_time", new TableInfo.Column("download_start_time", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("upload_test_start_time", new TableInfo.Column("upload_test_start_time", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("download_test_total_time", new TableInfo.Column("download_test_total_time", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("upload_test_total_time", new TableInfo.Column("upload_test_total_time", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("ping_time", new TableInfo.Column("ping_time", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("link_speed", new TableInfo.Column("link_speed", "TEXT", false, 0, null, 1));
        _columnsSpeedModel.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        // Both sets are empty because neither CREATE statement declares foreign keys or indices,
        // so any foreign key or index found on disk fails the comparison.
        HashSet<TableInfo.ForeignKey> _foreignKeysSpeedModel = new HashSet<TableInfo.ForeignKey>(0);
        HashSet<TableInfo.Index> _indicesSpeedModel = new HashSet<TableInfo.Index>(0);
        TableInfo _infoSpeedModel = new TableInfo("SpeedModel", _columnsSpeedModel, _foreignKeysSpeedModel, _indicesSpeedModel);
        // Reads the table's actual columns, foreign keys and indices from the open file. equals
        // then compares them with the expected TableInfo.
        TableInfo _existingSpeedModel = TableInfo.read(db, "SpeedModel");
        // A mismatch returns at once with both layouts in the message, so DeviceTestModel is never
        // checked when SpeedModel already fails.
        if (!_infoSpeedModel.equals(_existingSpeedModel)) {
            return new RoomOpenHelper.ValidationResult(false, "SpeedModel(com.ralladex.speed.wifi.models.SpeedModel).\n"
                    + " Expected:\n" + _infoSpeedModel + "\n"
                    + " Found:\n" + _existingSpeedModel);
        }
        // The same check for DeviceTestModel: eight columns, with id, device_counter and
        // isSelected NOT NULL and only id in the primary key.
        HashMap<String, TableInfo.Column> _columnsDeviceTestModel = new HashMap<String, TableInfo.Column>(8);
        _columnsDeviceTestModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDeviceTestModel.put("device_list", new TableInfo.Column("device_list", "TEXT", false, 0, null, 1));
        _columnsDeviceTestModel.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
        _columnsDeviceTestModel.put("device_counter", new TableInfo.Column("device_counter", "INTEGER", true, 0, null, 1));
        _columnsDeviceTestModel.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
        _columnsDeviceTestModel.put("link_speed", new TableInfo.Column("link_speed", "TEXT", false, 0, null, 1));
        _columnsDeviceTestModel.put("isp", new TableInfo.Column("isp", "TEXT", false, 0, null, 1));
        _columnsDeviceTestModel.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> _foreignKeysDeviceTestModel = new HashSet<TableInfo.ForeignKey>(0);
        HashSet<TableInfo.Index> _indicesDeviceTestModel = new HashSet<TableInfo.Index>(0);
        TableInfo _infoDeviceTestModel = new TableInfo("DeviceTestModel", _columnsDeviceTestModel, _foreignKeysDeviceTestModel, _indicesDeviceTestModel);
        TableInfo _existingDeviceTestModel = TableInfo.read(db, "DeviceTestModel");
        if (!_infoDeviceTestModel.equals(_existingDeviceTestModel)) {
            return new RoomOpenHelper.ValidationResult(false, "DeviceTestModel(com.ralladex.speed.wifi.models.DeviceTestModel).\n"
                    + " Expected:\n" + _infoDeviceTestModel + "\n"
                    + " Found:\n" + _existingDeviceTestModel);
        }
        // This is reached only when both tables matched exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
