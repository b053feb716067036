/*
 * Holds one test run's start and end times, in milliseconds, and its byte count, all stored as
 * strings.
 */
package app.model;

public class SpeedResult {

    public String startTime;
    public String endTime;
    public String bytes;
}
