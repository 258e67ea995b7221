/*
 * Test helper that drives Robolectric's Wi-Fi shadows. It builds scan results, a connection and
 * DHCP data, either one by one or from a properties file, and puts them into the shadow
 * WifiManager. reset clears the app's singletons by reflection so each test starts fresh, and
 * settle steps the main looper until a condition holds. load has to run before the app under test
 * reads Wi-Fi state.
 */
package io.github.dorvelio.wificonsultant;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.github.dorvelio.wificonsultant.scan2.WifiScanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: sets what Robolectric's Wi-Fi shadows report, clears the app's singletons between
 * tests, and runs the loopers until a condition holds.
 */
public class Radio {

    /**
     * ShadowWifiManager gives one signal level for every RSSI; this one computes it as the platform
     * does: 0 at -100 dBm or below, numLevels - 1 at -55 dBm or above, linear in between, rounded
     * down. Used with @Config(shadows = Radio.SignalLevels.class).
     */
    @Implements(WifiManager.class)
    public static class SignalLevels extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // For example, -70 dBm with 5 levels gives (30 * 4) / 45 = 120 / 45 = 2.
            if (rssi <= -100) return 0;
            if (rssi >= -55) return numLevels - 1;
            return (rssi + 100) * (numLevels - 1) / 45;
        }
    }

    /**
     * The application's WifiManager, whose shadow every setter here changes.
     */
    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Only these five fields are set; the other ScanResult fields keep their defaults.
     */
    public static ScanResult ap(String ssid, String bssid, int frequency, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.frequency = frequency;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }

    /**
     * Replaces the shadow's scan results rather than adding to them.
     */
    public static void scan(ScanResult... results) {
        List<ScanResult> list = new ArrayList<>();
        for (ScanResult result : results) list.add(result);
        shadowOf(wifi()).setScanResults(list);
    }

    /**
     * The connection copies SSID, BSSID, signal and frequency from the given scan result, so the
     * scan list and the connection info agree about the access point.
     */
    public static void connect(ScanResult ap, int linkSpeed, String ip) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ap.SSID);
        shadow.setBSSID(ap.BSSID);
        shadow.setRssi(ap.level);
        shadow.setFrequency(ap.frequency);
        shadow.setLinkSpeed(linkSpeed);
        shadow.setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** An address as DhcpInfo and WifiInfo hold it: the first octet in the lowest byte. */
    public static int address(String ip) throws IOException {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static void dhcp(String ip, String gateway, String netmask, String dns1, String dns2,
                            String server, int lease) throws IOException {
        DhcpInfo info = new DhcpInfo();
        info.ipAddress = address(ip);
        info.gateway = address(gateway);
        info.netmask = address(netmask);
        info.dns1 = address(dns1);
        info.dns2 = address(dns2);
        info.serverAddress = address(server);
        info.leaseDuration = lease;
        shadowOf(wifi()).setDhcpInfo(info);
    }

    /** Reads a surroundings file such as stubs/surroundings.properties into the shadows. */
    public static void load(String path) throws IOException {
        // Keys are ap.1, ap.2 and so on, each as "ssid | bssid | frequency | level |
        // capabilities", plus connected (a BSSID), ip, gateway, netmask, dns1, dns2, server, lease
        // and link.speed.
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        List<ScanResult> results = new ArrayList<>();
        ScanResult connected = null;
        // Numbering must start at 1 with no gaps, because reading stops at the first missing
        // index.
        for (int i = 1; p.getProperty("ap." + i) != null; i++) {
            String[] f = p.getProperty("ap." + i).split("\\|");
            ScanResult r = ap(f[0].trim(), f[1].trim(), Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), f[4].trim());
            results.add(r);
            // When several entries share the connected BSSID, the last one wins.
            if (r.BSSID.equals(p.getProperty("connected"))) connected = r;
        }
        scan(results.toArray(new ScanResult[0]));
        // lease is parsed with no default, so the file must provide it.
        dhcp(p.getProperty("ip"), p.getProperty("gateway"), p.getProperty("netmask"), p.getProperty("dns1"),
                p.getProperty("dns2"), p.getProperty("server"), Integer.parseInt(p.getProperty("lease")));
        // link.speed is read only when an access point matches connected.
        if (connected != null) {
            connect(connected, Integer.parseInt(p.getProperty("link.speed")), p.getProperty("ip"));
        }
    }

    /** Drops the app's singletons, so the next test builds them on its own application. */
    public static void reset() throws Exception {
        Field scanner = WifiScanner.class.getDeclaredField("instance");
        scanner.setAccessible(true);
        // The running scanner is stopped before any of the references are dropped.
        if (scanner.get(null) != null) ((WifiScanner) scanner.get(null)).stop();
        for (String name : new String[]{"scan2.WifiScanner", "scan3.SignalRecorder", "data.wifi.WifiDataManager",
                "data.wifi.ChannelData", "data.helper.BssidVendorCache", "data.helper.WifiRecordCache"}) {
            // Each listed class must declare a static field named instance, and the names are
            // relative to the app package.
            Field field = Class.forName("io.github.dorvelio.wificonsultant." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds or ten seconds are gone. */
    public static void settle(BooleanSupplier until) throws InterruptedException {
        // The limit is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Each step advances the main looper by 100 ms and runs whatever falls due; the short
            // sleep gives background threads time to work.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One more idle runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
