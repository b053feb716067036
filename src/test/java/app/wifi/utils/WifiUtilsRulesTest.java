/*
 * Checks the pure rules in WifiUtils against fixed inputs: the speed bands that map a speed to a
 * quality level, the per-usage star rating built on those levels, and the text formatters for
 * percentages, byte sizes and rates. Each test pairs inputs with expected outputs and asserts them
 * directly, with no shared state between tests.
 */
package app.wifi.utils;

import static app.wifi.utils.WifiUtils.QualityLevel.BEST;
import static app.wifi.utils.WifiUtils.QualityLevel.GOOD;
import static app.wifi.utils.WifiUtils.QualityLevel.POOR;
import static app.wifi.utils.WifiUtils.QualityLevel.VERY_GOOD;
import static app.wifi.utils.WifiUtils.QualityLevel.VERY_POOR;
import static app.wifi.utils.WifiUtils.UsageType.BROWSING;
import static app.wifi.utils.WifiUtils.UsageType.EMAIL;
import static app.wifi.utils.WifiUtils.UsageType.GAMING;
import static app.wifi.utils.WifiUtils.UsageType.STREAMING;
import static app.wifi.utils.WifiUtils.UsageType.VIDEO_CHAT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsRulesTest {

    @Test
    public void levelsUseInclusiveUpperBoundsAndPutZeroInVeryPoor() {
        // Each speed sits on or just past a band edge, so these cases pin down that 1, 3, 7 and 14
        // belong to the lower level, and that 0 and negative speeds fall into VERY_POOR, for
        // download and upload alike.
        float[] speeds = {0.5f, 1f, 1.01f, 3f, 3.01f, 7f, 7.5f, 14f, 14.1f, 0f, -2f};
        WifiUtils.QualityLevel[] levels = {VERY_POOR, VERY_POOR, POOR, POOR, GOOD, GOOD, VERY_GOOD, VERY_GOOD, BEST, VERY_POOR, VERY_POOR};
        for (int i = 0; i < speeds.length; i++) {
            assertEquals("download " + speeds[i], levels[i], WifiUtils.downloadLevel(speeds[i]));
            // Both directions use the same bands, so a single expected array serves both asserts,
            // and the message names which one failed.
            assertEquals("upload " + speeds[i], levels[i], WifiUtils.uploadLevel(speeds[i]));
        }
    }

    @Test
    public void ratingsWeighBothSpeedsPerUsageAndStayWithinOneToFive() {
        // email: weights 0.5/1/2/3/4 per level, summed, floored, clamped to 1..5
        assertEquals(1, WifiUtils.getRating(EMAIL, "0.5", "0.5"));
        // A download of 2 is POOR, worth 1, and an upload of 5 is GOOD, worth 2, so the sum is 3.
        assertEquals(3, WifiUtils.getRating(EMAIL, "2", "5"));
        // A download of 10 is VERY_GOOD, worth 3; adding 0.5 for a VERY_POOR upload gives 3.5,
        // which floors to 3.
        assertEquals(3, WifiUtils.getRating(EMAIL, "10", "0.5"));
        // Two BEST speeds sum to 8, and the clamp brings that down to 5.
        assertEquals(5, WifiUtils.getRating(EMAIL, "20", "20"));
        // browsing: download alone
        assertEquals(1, WifiUtils.getRating(BROWSING, "1", "50"));
        assertEquals(2, WifiUtils.getRating(BROWSING, "4", "50"));
        assertEquals(4, WifiUtils.getRating(BROWSING, "10", "0.1"));
        // 10 gives 4 but 10.5 gives 5, so browsing steps between those values rather than at the
        // level bound of 14; the tiny upload has no effect.
        assertEquals(5, WifiUtils.getRating(BROWSING, "10.5", "0.1"));
        // gaming and streaming: weights 0.25/0.5/1.5/2.5/3.5
        assertEquals(1, WifiUtils.getRating(GAMING, "0.5", "0.5"));
        assertEquals(2, WifiUtils.getRating(GAMING, "5", "2"));
        // A VERY_GOOD download worth 2.5 plus a GOOD upload worth 1.5 gives exactly 4.
        assertEquals(4, WifiUtils.getRating(GAMING, "10", "5"));
        assertEquals(5, WifiUtils.getRating(GAMING, "20", "20"));
        assertEquals(4, WifiUtils.getRating(STREAMING, "10", "5"));
        // video chat: table of level pairs
        assertEquals(1, WifiUtils.getRating(VIDEO_CHAT, "0.5", "0.5"));
        // A BEST upload lifts a VERY_POOR download only to 2, so the table does not simply add the
        // two levels.
        assertEquals(2, WifiUtils.getRating(VIDEO_CHAT, "0.5", "20"));
        assertEquals(3, WifiUtils.getRating(VIDEO_CHAT, "5", "5"));
        assertEquals(4, WifiUtils.getRating(VIDEO_CHAT, "10", "5"));
        assertEquals(5, WifiUtils.getRating(VIDEO_CHAT, "20", "10"));
        // Swapping which side is BEST and which is VERY_GOOD still yields 5.
        assertEquals(5, WifiUtils.getRating(VIDEO_CHAT, "10", "20"));
    }

    @Test
    public void percentageFileSizeAndRateFormat() {
        // The flag changes which values are counted: the same four values give 25% with it set and
        // 50% without.
        assertEquals("25.00", WifiUtils.getPercentage(Arrays.asList(1.0, 1.2, 2.0, 5.0), true));
        assertEquals("50.00", WifiUtils.getPercentage(Arrays.asList(1.0, 1.2, 2.0, 5.0), false));
        assertEquals("40.00", WifiUtils.getPercentage(Arrays.asList(0.4, 0.6, 0.6, 2.5, 3.4), false));
        assertEquals("0.00", WifiUtils.getPercentage(Arrays.asList(3.0, 3.3), false));
        // An empty list divides zero by zero, which formats as NaN instead of throwing.
        assertEquals("NaN", WifiUtils.getPercentage(Collections.emptyList(), false));

        String[] sizes = {WifiUtils.getFileSize(0), WifiUtils.getFileSize(-5), WifiUtils.getFileSize(1),
                WifiUtils.getFileSize(1023), WifiUtils.getFileSize(1024), WifiUtils.getFileSize(1536),
                WifiUtils.getFileSize(10L * 1024 * 1024), WifiUtils.getFileSize(3L << 30), WifiUtils.getFileSize(2L << 40)};
        // Zero and negative sizes print a bare 0. Units step by 1024, whole values drop their
        // decimals, and byte counts keep a thousands separator in the test's default locale, as
        // 1023 shows.
        assertArrayEquals(new String[]{"0", "0", "1 B", "1,023 B", "1 KB", "1.5 KB", "10 MB", "3 GB", "2 TB"}, sizes);

        assertEquals("2", WifiUtils.rateFormat(2048f, 0));
        // Mode 0 divides by 1024, so 2048 gives 2, and 1000 gives 0.9765…, shown as 0.98.
        assertEquals("0.98", WifiUtils.rateFormat(1000f, 0));
        // Mode 1 scales differently: 1234 comes out as 12.34, and zero prints as a bare 0 in
        // either mode.
        assertEquals("12.34", WifiUtils.rateFormat(1234f, 1));
        assertEquals("0", WifiUtils.rateFormat(0f, 1));
    }
}
