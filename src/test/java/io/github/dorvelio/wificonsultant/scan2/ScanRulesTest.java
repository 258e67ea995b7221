/*
 * Checks the rules behind the scan list through WifiScanner's static helpers and the rows
 * ScanResultAdapter binds: the sort order, vendor text on a holder that is bound again, scanning
 * again after a stop, channel and band from frequency, the security line with its lock icon, and
 * the signal level. bind creates and binds one holder the way a RecyclerView would, so the
 * assertions read real inflated views.
 */
package io.github.dorvelio.wificonsultant.scan2;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;
import io.github.dorvelio.wificonsultant.presenter.adapter.ScanResultAdapter;
import io.github.dorvelio.wificonsultant.ui.holder.WifiItemViewHolder;

import static org.junit.Assert.*;

/** The rules the scan list rests on: order, vendor, channel and band, security text, signal level. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Before
    public void setUp() throws Exception {
        Radio.reset();
    }

    /**
     * Builds an adapter over one fake result with a fixed BSSID and channel 6, inflates the row
     * under the app theme, binds position 0 and returns the row view; only the RSSI and
     * capabilities vary.
     */
    private static View bind(int rssi, String capabilities) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ScanResultAdapter adapter = new ScanResultAdapter(context,
                Collections.singletonList(Radio.ap("ap", "00:00:0c:9a:bc:de", 2437, rssi, capabilities)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    @Config(shadows = Radio.SignalLevels.class)
    public void strongerLevelsFirstNamesBreakTiesNullsLast() {
        List<ScanResult> list = new ArrayList<>();
        String[] ssids = {null, "b", "C", null, "a", "B2", "z"};
        int[] levels = {-60, -90, -60, -50, -60, -90, -40};
        for (int i = 0; i < ssids.length; i++)
            list.add(Radio.ap(ssids[i], "00:00:0c:00:00:01", 2412, levels[i], "[ESS]"));
        List<String> order = new ArrayList<>();
        for (ScanResult r : WifiScanner.sortByStrength(list)) order.add(r.SSID);
        // Levels come out strongest first: -40, -50, -60, then -90. Within -60, "a" sorts before
        // "C", so names compare without regard to case, and the null SSID follows the named ones.
        // Within -90, "b" precedes "B2".
        assertEquals(Arrays.asList("z", null, "a", "C", null, "b", "B2"), order);
    }

    /** A holder rebound before its lookup answers shows the row it now holds, never the one before. */
    @Test
    public void reboundHolderShowsItsOwnVendor() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ScanResultAdapter adapter = new ScanResultAdapter(context, Arrays.asList(
                Radio.ap("cisco", "00:00:0c:9a:bc:de", 2437, -50, "[ESS]"),
                Radio.ap("tp", "f4:f2:6d:a1:c2:01", 2437, -60, "[ESS]"),
                Radio.ap("unknown", "fc:00:00:0a:0b:0c", 2437, -70, "[ESS]")));
        WifiItemViewHolder holder = (WifiItemViewHolder) adapter.createViewHolder(new FrameLayout(context), 0);
        // The holder first shows the second row, and the wait lasts until that row's vendor text
        // has arrived.
        adapter.bindViewHolder(holder, 1);
        Radio.settle(() -> holder.vendorText.length() > 0);
        // Binding to the Cisco row and straight back starts a Cisco lookup that answers after the
        // holder has moved on.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        Thread.sleep(500);
        // Waits until the Cisco answer has reached the cache, so the late result has surely been
        // delivered before the holder is checked.
        Radio.settle(() -> BssidVendorCache.getInstance().get("00:00:0c:9a:bc:de") != null);
        // The holder still shows its own row's vendor. The cached name has no comma, while the raw
        // lookup result keeps it.
        assertEquals("TP-LINK TECHNOLOGIES CO.LTD. CN", holder.vendorText.getText().toString());
        // A prefix with no known vendor must leave the text empty rather than keep the previous
        // row's name.
        adapter.bindViewHolder(holder, 2);
        Thread.sleep(500);
        Radio.settle(() -> true);
        assertEquals("", holder.vendorText.getText().toString());
    }

    @Test
    public void scannerScansAgainAfterStop() throws Exception {
        Radio.scan(Radio.ap("ap", "00:00:0c:9a:bc:de", 2437, -50, "[ESS]"));
        // The first scanner is stopped before any listener is added.
        WifiScanner stopped = WifiScanner.getInstance(RuntimeEnvironment.getApplication());
        stopped.stop();
        // The stopped thread still runs its first refresh into the shared recorder, whose maps
        // take one writer at a time, so it is let finish before the new scanner starts.
        Field thread = WifiScanner.class.getDeclaredField("scanThread");
        thread.setAccessible(true);
        ((Thread) thread.get(stopped)).join(10000);
        // Results are collected from a scanner fetched after the stop, which proves that scanning
        // resumes.
        List<List<ScanResult>> delivered = new ArrayList<>();
        WifiScanner.getInstance(RuntimeEnvironment.getApplication()).addListener(new WifiScanner.ScanListener() {
            @Override
            public void onConnectionInfo(WifiInfo info) {
            }

            @Override
            public void onScanResults(List<ScanResult> results) {
                delivered.add(results);
            }
        });
        Radio.settle(() -> !delivered.isEmpty());
        // The first delivery carries the single fake access point.
        assertEquals("ap", delivered.get(0).get(0).SSID);
    }

    @Test
    public void channelAndBandFromFrequency() {
        // Channels follow the 5 MHz steps: (2437 - 2407) / 5 = 6, (5180 - 5000) / 5 = 36, and
        // (4915 - 4000) / 5 = 183. The value 2484 is the exception that maps to 14, and 2400 and
        // 5000 give -1.
        int[][] cases = {{2412, 1}, {2437, 6}, {2484, 14}, {4915, 183}, {5180, 36}, {5745, 149}, {5825, 165}, {2400, -1}, {5000, -1}};
        for (int[] c : cases) assertEquals("" + c[0], c[1], WifiScanner.channelFromFrequency(c[0]));
        // The 5 GHz band is taken as 4915 through 5825; 2484, 4900 and 5900 fall outside it.
        assertFalse(WifiScanner.is5GHzBand(2484));
        assertFalse(WifiScanner.is5GHzBand(4900));
        assertTrue(WifiScanner.is5GHzBand(4915));
        assertTrue(WifiScanner.is5GHzBand(5825));
        assertFalse(WifiScanner.is5GHzBand(5900));
    }

    @Test
    public void securityTextAndLock() {
        // EAP entries show only the protocol name, PSK entries keep "-PSK", ciphers are dropped,
        // two protocols join with a slash, and the WPS and ESS flags are appended.
        String[][] cases = {{"[ESS]", "ESS"}, {"[WPA-EAP-TKIP][ESS]", "WPA ESS"}, {"[WPA2-EAP-CCMP][ESS]", "WPA2 ESS"},
                {"[WPA-EAP-TKIP][WPA2-EAP-CCMP][ESS]", "WPA/WPA2 ESS"}, {"[WPA-PSK-TKIP][ESS]", "WPA-PSK ESS"},
                {"[WPA2-PSK-CCMP][WPS][ESS]", "WPA2-PSK WPS ESS"}, {"[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", "WPA/WPA2-PSK ESS"}};
        for (String[] c : cases) {
            View row = bind(-50, c[0]);
            assertEquals(c[0], c[1], ((TextView) row.findViewById(R.id.textViewDetail)).getText().toString().trim());
            // The lock icon is visible exactly when the text names WPA; an open "[ESS]" network
            // hides it.
            assertEquals(c[0], c[1].contains("WPA") ? View.VISIBLE : View.GONE, row.findViewById(R.id.imageViewEncryption).getVisibility());
        }
    }

    @Test
    public void signalLevelThresholds() {
        // Each pair pins both sides of a boundary: -55 and -56, -66 and -67, -77 and -78, -88 and
        // -89, so each level spans 11 dB.
        int[][] cases = {{-55, 4}, {-56, 3}, {-66, 3}, {-67, 2}, {-77, 2}, {-78, 1}, {-88, 1}, {-89, 0}};
        for (int[] c : cases) {
            ImageView icon = bind(c[0], "[ESS]").findViewById(R.id.imageViewSignal);
            assertEquals("rssi " + c[0], c[1], icon.getDrawable().getLevel());
        }
    }
}
