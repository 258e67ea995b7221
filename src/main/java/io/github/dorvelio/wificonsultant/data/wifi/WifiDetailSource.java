/*
 * Holds a display snapshot of one access point, chosen by BSSID, taken from SignalRecorder's
 * latest scan results. It refreshes at construction and whenever the recorder reports a changed
 * scan list. Each refresh fills in the SSID, upper-cased BSSID, vendor, signal, frequency, band,
 * channel and a security summary. release must be called when done; until then the recorder keeps
 * the listener, and with it this object, reachable.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import android.net.wifi.ScanResult;
import android.util.Log;

import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;

public class WifiDetailSource {

    private final String tag = "ItemWifiDataManager";

    private String targetBssid;

    // bssid 厂商缓存
    private BssidVendorCache cache;
    // 数值池
    private SignalRecorder pool;

    private String ssid;
    private String bssid;
    private String vendor;
    private int rssi;
    private int frequency;
    private int channel;
    private String security;
    private boolean fiveGhz;

    // 数值回调
    SignalRecorder.WifiMonitorListener poolListener = new SignalRecorder.WifiMonitorListener() {
        @Override
        public void onThresholdChanged(int rssi) {

        }

        @Override
        public void onDataChanged(boolean needUpdate) {
            if (needUpdate) {
                refresh();
            }
        }
    };

    public WifiDetailSource(String targetBssid) {

        this.targetBssid = targetBssid;

        pool = SignalRecorder.getInstance();
        pool.addListener(poolListener);

        cache = BssidVendorCache.getInstance();

        refresh();
    }

    // 刷新数据
    private void refresh() {

        // The lookup uses targetBssid exactly as given, while the stored bssid is upper-cased.
        // When no result matches, every field keeps its previous value, or its default before the
        // first match.
        ScanResult result = pool.getBssidResult(targetBssid);
        // 数据获取
        if (result != null) {
            this.ssid = result.SSID;
            this.bssid = targetBssid.toUpperCase();
            // The vendor can be null on the first refresh while the cache looks it up
            // asynchronously; a later refresh picks up the cached value.
            vendor = cache.get(targetBssid);
            rssi = result.level;
            frequency = result.frequency;
            fiveGhz = WifiScanner.is5GHzBand(frequency);
            channel = WifiScanner.channelFromFrequency(frequency);
            String capabilities = result.capabilities;
            // Suffixes are appended with a leading space, so a network with no WPA token, e.g.
            // "[ESS]", yields " ESS". Likewise, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives
            // "WPA/WPA2-PSK ESS".
            security = "";
            // "WPA-" marks WPA1, as "WPA2" also contains "WPA", e.g. "[WPA2-PSK-CCMP][ESS]" ->
            // "WPA2-PSK ESS".
            if (capabilities.contains("WPA-")) {
                security = "WPA-PSK";
            }
            if (capabilities.contains("WPA2")) {
                security = "WPA2-PSK";
            }
            if (capabilities.contains("WPA-") && capabilities.contains("WPA2")) {
                security = "WPA/WPA2-PSK";
            }
            if (capabilities.contains("WPS")) {
                security += " WPS";
            }
            if (capabilities.contains("ESS")) {
                security += " ESS";
            }
        } else {
            Log.e(tag, "error! wifi info is null, please check wifi connection.");
        }
    }

    // 注销
    public void release() {
        // Once the listener is detached no further refresh runs, and the getters keep returning
        // the last snapshot.
        if (pool != null) {
            pool.removeListener(poolListener);
            pool = null;
        }
        cache = null;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getVendor() {
        return vendor;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getRssi() {
        return rssi;
    }

    public int getChannel() {
        return channel;
    }

    public String getSecurity() {
        return security;
    }

    public boolean isFiveGhz() {
        return fiveGhz;
    }
}
