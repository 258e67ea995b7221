/*
 * Drives MyDetailsActivity and ItemDetailsActivity against a fake radio. It checks their text,
 * icons and charts, that later scans and connection changes redraw them, where back and the links
 * go, and that ItemDetailsActivity gives up its recorder listeners when destroyed. Each test sets
 * scans, the connection and DHCP through Radio and waits for the shared scanner and vendor cache
 * before building the activity. text, icon and values read views, assertStarted takes the next
 * started intent, and listeners counts SignalRecorder's private listener list through reflection.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.db.chart.view.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;
import io.github.dorvelio.wificonsultant.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        shadowOf(app).grantPermissions(AppUtils.REQUIRED_PERMISSIONS);
    }

    @Test
    public void myDetailsShowsTheConnection() throws Exception {
        ScanResult home = Radio.ap("Home", "f4:f2:6d:01:02:03", 2437, -55, "[WPA2-PSK-CCMP][ESS]");
        ScanResult[] aps = {home, Radio.ap("A", "00:00:0c:00:00:01", 2412, -70, "[ESS]"),
                Radio.ap("B", "00:00:0c:00:00:02", 2412, -80, "[ESS]"), Radio.ap("C", "00:00:0c:00:00:03", 5180, -60, "[ESS]")};
        Radio.scan(aps);
        Radio.connect(home, 72, "127.0.0.5");
        Radio.dhcp("127.0.0.5", "127.0.0.1", "255.255.255.0", "127.0.0.2", "127.0.0.3", "127.0.0.4", 86400);
        // The fake device reports 5 GHz and always-on scanning as supported; P2P is not set.
        shadowOf(Radio.wifi()).setIs5GHzBandSupported(true);
        shadowOf(Radio.wifi()).setIsScanAlwaysAvailable(true);
        // the main screen has run the scanner and found the vendor before the FAB is tapped
        Radio.settle(() -> WifiDataManager.getInstance().getBssidVendor() != null);
        MyDetailsActivity act = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
        Radio.settle(() -> true);

        // The title and channel description shown while the app bar is expanded.
        assertEquals("Home 2.4G 信道状况", text(act, R.id.my_details_activity_title, R.id.textViewChannelDescription));
        AppBarLayout bar = act.findViewById(R.id.appbar);
        // Collapsing the bar without animation switches the title to its collapsed text.
        bar.setExpanded(false, false);
        Radio.settle(() -> text(act, R.id.my_details_activity_title).equals("我的连接"));
        ChartView channels = act.findViewById(R.id.stackBarChartViewChannel);
        // The counts have two on channel 1 (A and B) and one on channel 6 (Home); C on 5180 is
        // left out of this 2.4 GHz chart.
        assertEquals("[2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0]", values(channels, 0));
        // The second series is 4 minus each count, the same inverted values ChannelData gives.
        assertEquals("[2, 4, 4, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4]", values(channels, 1));
        // The reference channels are the first three unused ones; Home is on 6.
        assertEquals("2, 3, 4 6", text(act, R.id.textViewReferenceChannel, R.id.textViewMyChannel));
        assertEquals(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE, text(act,
                R.id.textViewMyDeviceInfoBrand, R.id.textViewMyDeviceInfoModel, R.id.textViewMyDeviceInfoAndroidVer));
        assertEquals(R.drawable.ic_svg_graph_green_5g, icon(act, R.id.imageViewMyDeviceIsSupport5G));
        // Always-on scanning gives the supported icon and a green label.
        assertEquals(R.drawable.ic_wlan_always_scan_support, icon(act, R.id.imageViewMyDeviceAlwaysScan));
        assertEquals(0xff1fbba6, ((TextView) act.findViewById(R.id.textView_mydevice_scan)).getCurrentTextColor());
        // P2P is not reported as supported, so the unsupported icon and a grey label appear.
        assertEquals(R.drawable.ic_wlan_p2p_unsupport, icon(act, R.id.imageViewMyDeviceIsSupportP2P));
        assertEquals(0xffafb7c1, ((TextView) act.findViewById(R.id.textView_mydevice_p2p)).getCurrentTextColor());
        // The BSSID is shown in upper case, with the vendor from the cache, then the RSSI, link
        // speed and frequency.
        assertEquals("Home TP-LINK TECHNOLOGIES CO.LTD. CN F4:F2:6D:01:02:03 -55 72 2437", text(act, R.id.textViewItemWifiSSID,
                R.id.textViewItemWifiVendor, R.id.textViewItemWifiMac, R.id.textViewMyWifiRssi, R.id.textViewMyWifiLinkSpeed, R.id.textViewMyWifiFreq));
        assertEquals(R.drawable.ic_vendor_logo_tplink, icon(act, R.id.imageViewWifiVendor));
        // Fields run server, gateway, netmask, DNS 1, DNS 2 and lease; the server address is
        // Radio.dhcp's sixth argument.
        assertEquals("127.0.0.4 127.0.0.1 255.255.255.0 127.0.0.2 127.0.0.3 86400 Seconds",
                text(act, R.id.textViewDHCPServerIp, R.id.textViewDHCPGateway, R.id.textViewDHCPNetmask,
                        R.id.textViewDHCPDns1, R.id.textViewDHCPDns2, R.id.textViewDHCPLease));
        ChartView rssi = act.findViewById(R.id.lineChartViewRssi);
        // A single RSSI reading is padded out to ten points.
        assertEquals("[-55, -55, -55, -55, -55, -55, -55, -55, -55, -55]", values(rssi, 0));
        assertEquals("45s", rssi.getData().get(0).getLabel(0));

        // a new scan list redraws the channel chart, a new RSSI the history
        aps[3] = Radio.ap("D", "00:00:0c:00:00:04", 2462, -75, "[ESS]");
        Radio.scan(aps);
        Radio.connect(Radio.ap("Home", "f4:f2:6d:01:02:03", 2437, -65, ""), 72, "127.0.0.5");
        Radio.settle(() -> values(channels, 0).equals("[2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0]")
                && values(rssi, 0).endsWith("-65]"));

        act.findViewById(R.id.textViewConnectionHistory).performClick();
        // Each call to assertStarted takes the next started intent in turn, so these checks must
        // stay in click order.
        assertStarted(ConnectionHistoryActivity.class);
        act.findViewById(R.id.textViewLanDevice).performClick();
        assertStarted(LanDeviceActivity.class);
        act.onBackPressed();
        // Back opens MainActivity and finishes this screen.
        assertStarted(MainActivity.class);
        assertTrue(act.isFinishing());
    }

    @Test
    public void itemDetailsShowsTheAccessPoint() throws Exception {
        String bssid = "00:00:0c:11:22:33";
        Radio.scan(Radio.ap("Cafe", bssid, 5180, -60, "[WPA2-PSK-CCMP][WPS][ESS]"));
        Radio.dhcp("127.0.0.5", "127.0.0.1", "255.0.0.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", 60);
        // the main screen's row has scanned and looked up the vendor before the tap
        WifiDataManager.getInstance();
        Radio.settle(() -> BssidVendorCache.getInstance().get(bssid) != null
                && SignalRecorder.getInstance().getBssidResult(bssid) != null);
        // The listener count is taken before the screen exists, so it can be compared after
        // destroy.
        int before = listeners();
        Intent intent = new Intent(app, ItemDetailsActivity.class).putExtra("item-ssid", "Cafe").putExtra("item-bssid", bssid);
        ActivityController<ItemDetailsActivity> controller = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup();
        ItemDetailsActivity act = controller.get();
        Radio.settle(() -> true);

        assertEquals("Cafe", text(act, R.id.my_details_activity_title));
        // The BSSID is upper-cased, the capabilities are reduced to "WPA2-PSK WPS ESS", 5180 maps
        // to channel 36, and the last field reports WPS support because "[WPS]" is present.
        assertEquals("Cafe 00:00:0C:11:22:33 Cisco Systems Inc US WPA2-PSK WPS ESS -60 5180 36 支持",
                text(act, R.id.textViewItemWifiSSID, R.id.textViewItemWifiMac, R.id.textViewItemWifiVendor, R.id.textViewItemWifiCapabilities,
                        R.id.textViewItemWifiRssi, R.id.textViewItemWifiFreq, R.id.textViewItemWifiChannel, R.id.textViewItemWifiWps));
        assertEquals(R.drawable.ic_vendor_logo_cisco, icon(act, R.id.imageViewWifiVendor));
        // 5180 lies in the 5 GHz band, so the 5G icon is shown.
        assertEquals(R.drawable.ic_svg_graph_green_5g, icon(act, R.id.imageViewItemWifiNetType));
        // The single reading of -60 is padded out to ten points.
        assertEquals("[-60, -60, -60, -60, -60, -60, -60, -60, -60, -60]", values(act.findViewById(R.id.lineChartViewRssi), 0));

        // The new scan drops "[WPS]" and weakens the signal to -70.
        Radio.scan(Radio.ap("Cafe", bssid, 5180, -70, "[WPA2-PSK-CCMP][ESS]"));
        Radio.settle(() -> text(act, R.id.textViewItemWifiRssi).equals("-70"));
        // Both the capability text and the WPS field follow the new scan.
        assertEquals("WPA2-PSK ESS 不支持", text(act, R.id.textViewItemWifiCapabilities, R.id.textViewItemWifiWps));

        act.onBackPressed();
        assertStarted(MainActivity.class);
        controller.destroy();
        // both fragments and the presenter's source have left the recorder
        assertEquals(before, listeners());
    }

    /**
     * Joins the text of the given views, in order, with single spaces.
     */
    private static String text(Activity act, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) act.findViewById(id)).getText());
        return b.toString();
    }

    /**
     * Reads which drawable resource the image view was created from.
     */
    private static int icon(Activity act, int id) {
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads one chart set as whole numbers, in the form "[a, b, ...]".
     */
    private static String values(ChartView chart, int set) {
        ChartSet s = chart.getData().get(set);
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < s.size(); i++) b.append(i > 0 ? ", " : "").append((int) s.getValue(i));
        return b.append("]").toString();
    }

    private void assertStarted(Class<?> activity) {
        assertEquals(activity.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the recorder's private listener list through reflection, because the recorder does
     * not expose it.
     */
    private static int listeners() throws Exception {
        Field f = SignalRecorder.class.getDeclaredField("listeners");
        f.setAccessible(true);
        return ((List<?>) f.get(SignalRecorder.getInstance())).size();
    }
}
