/*
 * Holds Room's insert and delete statements for the `SpeedModel` table, both built once in the
 * constructor against the same RoomDatabase. The insert binder copies all twenty-one entity fields
 * into placeholders in the order the SQL lists the columns. It binds SQL NULL for absent text and
 * 1 or 0 for the selected flag. The delete binder uses only the id, so the two adapters depend on
 * different parts of the entity.
 */
package app.speedtest.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.SpeedModel;

public final class SpeedModelDaoImpl implements SpeedModelDao {
    /**
     * Both adapters are bound to this database.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<SpeedModel> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<SpeedModel> deletionAdapter;

    public SpeedModelDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<SpeedModel>(database) {

            @Override
            public String createQuery() {
                // With nullif(?, 0), an entity with id 0 is inserted with a NULL id, so
                // AUTOINCREMENT picks the next id. A nonzero id is kept as given, and OR ABORT
                // fails the insert when that id already exists.
                return "INSERT OR ABORT INTO `SpeedModel` (`id`,`ssid_name`,`connection_type`,`download_speed`,`upload_speed`,`time`,`local_ip`,`external_ip`,`isp`,`device_name`,`download_values_list`,`upload_values_list`,`total_download_package`,`total_upload_package`,`download_start_time`,`upload_test_start_time`,`download_test_total_time`,`upload_test_total_time`,`ping_time`,`link_speed`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpeedModel value) {
                // Position 1 is id, a primitive that is never null. Positions 2 to 20 follow the
                // column list one to one; for example, position 9 is isp and 20 is link_speed.
                statement.bindLong(1, value.id);
                // Each String field is checked first because bindString rejects null. bindNull
                // stores SQL NULL in the nullable TEXT column instead.
                if (value.ssidName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.ssidName);
                }
                if (value.connectionType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.connectionType);
                }
                if (value.downloadSpeed == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.downloadSpeed);
                }
                if (value.uploadSpeed == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.uploadSpeed);
                }
                if (value.time == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.time);
                }
                if (value.localIp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.localIp);
                }
                if (value.externalIp == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.externalIp);
                }
                if (value.isp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.isp);
                }
                if (value.deviceName == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.deviceName);
                }
                // The value lists are bound as whole strings, and this class does not parse or
                // check their contents.
                if (value.downloadValuesList == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.downloadValuesList);
                }
                if (value.uploadValuesList == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.uploadValuesList);
                }
                if (value.totalDownloadPackage == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.totalDownloadPackage);
                }
                if (value.totalUploadPackage == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.totalUploadPackage);
                }
                if (value.downloadStartTime == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.downloadStartTime);
                }
                if (value.uploadTestStartTime == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.uploadTestStartTime);
                }
                if (value.downloadTestTotalTime == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.downloadTestTotalTime);
                }
                if (value.uploadTestTotalTime == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.uploadTestTotalTime);
                }
                if (value.pingTime == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.pingTime);
                }
                if (value.linkSpeed == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.linkSpeed);
                }
                // The selected flag becomes 1 or 0 in the INTEGER NOT NULL isSelected column, the
                // last placeholder at position 21.
                final int _tmp = value.selected ? 1 : 0;
                statement.bindLong(21, _tmp);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<SpeedModel>(database) {

            @Override
            public String createQuery() {
                // Deletes by primary key alone, so the other fields of the passed SpeedModel play
                // no part. An id that matches no row deletes nothing.
                return "DELETE FROM `SpeedModel` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpeedModel value) {
                // There is a single placeholder, so the entity needs only a correct id for
                // deletion.
                statement.bindLong(1, value.id);
            }
        };
    }
}
