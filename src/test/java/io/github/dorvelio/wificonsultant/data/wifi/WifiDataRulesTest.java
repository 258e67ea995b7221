/*
 * Checks the Wi-Fi data helpers that turn recorded scans into chart input: the ten-point RSSI
 * history and its axis range, per-channel counts with their inverted values and best-channel
 * picks, the security text for one BSSID, and the per-channel chart model for each band. Scan
 * results reach these helpers through the shared SignalRecorder singleton, so record pushes them
 * in and drains the main looper before anything is read. ChartModel loads in the background and
 * reports through a callback, which loaded waits on.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.db.chart.model.ChartSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiDataRulesTest {

    @Before
    public void setUp() throws Exception {
        Radio.reset();
    }

    /**
     * Hands the results to the recorder with a main-looper Handler, then idles that looper so
     * anything posted to it has run before the caller asserts.
     */
    private static void record(ScanResult... results) {
        SignalRecorder.getInstance().onScanResults(Arrays.asList(results), System.currentTimeMillis(),
                new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signalHistoryPadsTheSeriesAndWidensTheAxis() {
        ArrayMap<Long, Integer> rssi = new ArrayMap<>();
        rssi.put(1000L, -48);
        rssi.put(2000L, -66);
        SignalHistory history = new SignalHistory(rssi);
        // Two samples still give ten slots: the older value -48 fills the nine leading slots and
        // the newest, -66, takes the last one.
        assertArrayEquals(new float[]{-48, -48, -48, -48, -48, -48, -48, -48, -48, -66}, history.getRssiSeries(), 0);
        for (long t = 3; t <= 12; t++) rssi.put(t * 1000, (int) -t);
        history.setRssiHistory(rssi);
        // Twelve samples are now held (-48, -66, then -3 down to -12); only the newest ten remain,
        // oldest first.
        assertArrayEquals(new float[]{-3, -4, -5, -6, -7, -8, -9, -10, -11, -12}, history.getRssiSeries(), 0);
        history.setRssiHistory(new ArrayMap<>());
        // An empty history gives ten zeros, not an empty array.
        assertArrayEquals(new float[10], history.getRssiSeries(), 0);

        // Each range is {min, max, step}; with no readings the fallback is -70 to -30 in steps of
        // 5.
        assertArrayEquals(new int[]{-70, -30, 5}, history.computeAxisRange(new float[0]));
        // -101 (no signal) is skipped; -48 gets 15 above, -66 gets 15 below, step 48 / 2
        assertArrayEquals(new int[]{-81, -33, 24}, history.computeAxisRange(new float[]{-101, -48, -66}));
        // For -30 and -90 the bounds are -95 and -25, a span of 70 with step 35.
        assertArrayEquals(new int[]{-95, -25, 35}, history.computeAxisRange(new float[]{-30, -90}));
        // A single reading of -50 gives -70 to -35 with step 7, so the step is not always half the
        // span.
        assertArrayEquals(new int[]{-70, -35, 7}, history.computeAxisRange(new float[]{-50}));
    }

    @Test
    public void channelDataCountsEachChannelAndPicksTheLeastUsed() {
        ChannelData data = ChannelData.getInstance();
        // With nothing recorded, every channel ties at zero and the first three, 1, 2 and 3, are
        // picked.
        assertArrayEquals(new int[]{1, 2, 3}, data.getBestChannels(false));
        record(Radio.ap("A", "00:00:00:00:00:01", 2412, -40, ""), Radio.ap("B", "00:00:00:00:00:02", 2412, -50, ""),
                Radio.ap("C", "00:00:00:00:00:03", 2417, -50, ""), Radio.ap("D", "00:00:00:00:00:04", 2437, -50, ""),
                Radio.ap("E", "00:00:00:00:00:05", 2442, -50, ""), Radio.ap("F", "00:00:00:00:00:06", 5180, -50, ""),
                Radio.ap("G", "00:00:00:00:00:07", 2400, -50, ""));
        // One slot per 2.4 GHz channel, 1 to 13: 2412 twice gives 2 on channel 1, and 2417, 2437
        // and 2442 give channels 2, 6 and 7. The 5180 result is not counted here, and 2400, which
        // maps to no channel, is dropped.
        assertArrayEquals(new float[]{2, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0}, data.getCounts(false), 0);
        // Each entry here is 4 minus the count, so the busiest channel gets the lowest bar.
        assertArrayEquals(new float[]{2, 3, 4, 4, 4, 3, 3, 4, 4, 4, 4, 4, 4}, data.getInverted(false), 0);
        // Channel 2 now has one access point, so the first three empty channels are 3, 4 and 5.
        assertArrayEquals(new int[]{3, 4, 5}, data.getBestChannels(false));
        // On 5 GHz the single 5180 result counts once at index 0; its inverted value is 1 and an
        // empty neighbour gets 2.
        assertEquals(1f, data.getCounts(true)[0], 0);
        assertEquals(1f, data.getInverted(true)[0], 0);
        assertEquals(2f, data.getInverted(true)[1], 0);
    }

    @Test
    public void detailSourceNamesTheSecurity() {
        String[][] cases = {{"[WPA2-PSK-CCMP][ESS]", "WPA2-PSK ESS"}, {"[WPA-PSK-TKIP][ESS]", "WPA-PSK ESS"},
                {"[WPA-PSK-TKIP][WPA2-PSK-CCMP][WPS][ESS]", "WPA/WPA2-PSK WPS ESS"}};
        for (int i = 0; i < cases.length; i++) {
            record(Radio.ap("N" + i, "00:00:00:00:00:0" + i, 2412, -50, cases[i][0]));
            // The bracketed capability tokens are cut down to protocol and key type: the cipher is
            // dropped, and WPA with WPA2 becomes "WPA/WPA2".
            assertEquals(cases[i][1], new WifiDetailSource("00:00:00:00:00:0" + i).getSecurity());
        }
        // A BSSID that was never recorded gives null, not an empty string.
        assertNull(new WifiDetailSource("00:00:00:00:00:99").getSecurity());
    }

    @Test
    public void chartModelGroupsByChannel() throws Exception {
        record(Radio.ap("A", "00:00:00:00:00:01", 2412, -40, ""), Radio.ap("B", "00:00:00:00:00:02", 2412, -50, ""),
                Radio.ap("C", "00:00:00:00:00:03", 2437, -70, ""), Radio.ap("D", "00:00:00:00:00:04", 2462, -60, ""),
                Radio.ap("E", "00:00:00:00:00:05", 5180, -65, ""));
        ChartModel band24 = loaded(false);
        // channels 2 to 5 tie on 0; the first wins
        assertEquals(2, band24.getBestChannel());
        ArrayList<ChartSet> series = band24.getSeries();
        // Channel 1 holds two access points, so the bars stack in two series.
        assertEquals(2, series.size());
        // Each bar is 100 plus the RSSI: A at -40 gives 60 on channel 1, C at -70 gives 30 on
        // channel 6 (index 5), and D at -60 gives 40 on channel 11.
        assertArrayEquals(new float[]{60, 0, 0, 0, 0, 30, 0, 0, 0, 0, 40, 0, 0}, values(series.get(0)), 0);
        // The second series holds only B's 50, the second access point on channel 1.
        assertArrayEquals(new float[]{50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, values(series.get(1)), 0);
        assertEquals("[A, B]", ssids(band24, 1));
        assertEquals("[C]", ssids(band24, 6));
        // The 5 GHz result is left out of the 2.4 GHz map entirely.
        assertNull(band24.getResultsByChannel().get(36));

        ChartModel band5 = loaded(true);
        // Only channel 36 is used on 5 GHz, so 40 is the first free one.
        assertEquals(40, band5.getBestChannel());
        assertEquals(1, band5.getSeries().size());
        assertEquals("[E]", ssids(band5, 36));
        // Both models are shut down before the method returns.
        band24.shutdown();
        band5.shutdown();
    }

    /**
     * Builds a model and blocks until its load callback counts the latch down, failing the
     * assertion after ten seconds.
     */
    private static ChartModel loaded(boolean is5GHz) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ChartModel model = new ChartModel(is5GHz, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return model;
    }

    /**
     * Copies each point of a chart set into a plain array so it can be compared.
     */
    private static float[] values(ChartSet set) {
        float[] out = new float[set.size()];
        for (int i = 0; i < out.length; i++) out[i] = set.getValue(i);
        return out;
    }

    /**
     * Lists the SSIDs grouped under one channel in the model's own order; it is only called for
     * channels that have results.
     */
    private static String ssids(ChartModel model, int channel) {
        ArrayList<String> out = new ArrayList<>();
        for (ScanResult r : model.getResultsByChannel().get(channel)) out.add(r.SSID);
        return out.toString();
    }
}
