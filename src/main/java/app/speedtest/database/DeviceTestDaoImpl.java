/*
 * Writes DeviceTestModel rows to the `DeviceTestModel` table through three Room statement adapters
 * built once in the constructor. Each adapter pairs a fixed SQL string with a bind method that
 * copies entity fields into numbered placeholders. The insert and update binders fill the same
 * first eight positions in the same order. updateScan runs the update adapter inside a transaction
 * on the shared RoomDatabase.
 */
package app.speedtest.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.DeviceTestModel;

public final class DeviceTestDaoImpl implements DeviceModelDao {
    /**
     * Every adapter is constructed against this database, and updateScan opens its transaction on
     * it.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<DeviceTestModel> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<DeviceTestModel> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<DeviceTestModel> updateAdapter;

    public DeviceTestDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<DeviceTestModel>(database) {

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite's AUTOINCREMENT assigns a
                // fresh id. Binding id 0 inserts a new row, while binding id 7 inserts exactly 7,
                // and OR ABORT fails the statement if row 7 already exists.
                return "INSERT OR ABORT INTO `DeviceTestModel` (`id`,`device_list`,`time`,`device_counter`,`ssid`,`link_speed`,`isp`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceTestModel value) {
                statement.bindLong(1, value.id);
                // Nullable text fields get SQL NULL instead of a string, matching the nullable
                // TEXT columns. device_counter and isSelected are NOT NULL and always receive a
                // number.
                if (value.deviceList == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.deviceList);
                }
                if (value.time == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.time);
                }
                statement.bindLong(4, value.deviceCounter);
                if (value.ssid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.ssid);
                }
                if (value.linkSpeed == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.linkSpeed);
                }
                if (value.isp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.isp);
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                final int _tmp = value.selected ? 1 : 0;
                statement.bindLong(8, _tmp);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<DeviceTestModel>(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM `DeviceTestModel` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceTestModel value) {
                statement.bindLong(1, value.id);
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<DeviceTestModel>(database) {

            @Override
            public String createQuery() {
                // There are nine placeholders: the first eight set every column, and the ninth
                // selects the row. An entity whose id matches no row changes nothing.
                return "UPDATE OR ABORT `DeviceTestModel` SET `id` = ?,`device_list` = ?,`time` = ?,`device_counter` = ?,`ssid` = ?,`link_speed` = ?,`isp` = ?,`isSelected` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceTestModel value) {
                statement.bindLong(1, value.id);
                if (value.deviceList == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.deviceList);
                }
                if (value.time == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.time);
                }
                statement.bindLong(4, value.deviceCounter);
                if (value.ssid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.ssid);
                }
                if (value.linkSpeed == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.linkSpeed);
                }
                if (value.isp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.isp);
                }
                final int _tmp = value.selected ? 1 : 0;
                statement.bindLong(8, _tmp);
                // This binds the same id as position 1, so the row keeps its primary key while its
                // other columns are overwritten.
                statement.bindLong(9, value.id);
            }
        };
    }


    @Override
    public void updateScan(DeviceTestModel deviceTestModel) {
        // Room rejects the call here when a suspending (coroutine) transaction is active on this
        // thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(deviceTestModel);
            // This is reached only if handle did not throw; otherwise endTransaction rolls the
            // update back.
            database.setTransactionSuccessful();
        } finally {
            // This runs on every path, so the transaction is always closed; it commits only when
            // marked successful.
            database.endTransaction();
        }
    }
}
