package app.speedtest.database;

/**
 * Data access for saved speed tests; SpeedModelDaoImpl implements it.
 */
public interface SpeedModelDao {
}
