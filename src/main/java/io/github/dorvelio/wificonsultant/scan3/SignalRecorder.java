/*
 * Collects Wi-Fi scan and signal-strength updates into shared in-memory maps and notifies
 * registered listeners through a Handler supplied by the caller. onScanResults stores, per BSSID,
 * the latest result, its channel and a short timed RSSI history; onRssiChanged keeps a short
 * global RSSI history. The singleton is created lazily, and its getters return the live maps, so
 * readers see later updates and any changes they make reach the recorder.
 */
package io.github.dorvelio.wificonsultant.scan3;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.ArrayMap;

import io.github.dorvelio.wificonsultant.scan2.WifiScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi扫描数据提供
 */

public class SignalRecorder {

    private final String tag = "DataPool";

    private static SignalRecorder instance;
    private static final long startTime = System.currentTimeMillis();

    // 当前 rssi，由 WIFI 数据更新
    private int currentRssi = -50; // 初始占位值

    // 全局 rssi 缓存
    private ArrayMap<Long, Integer> globalRssi = new ArrayMap<>();
    // bssid 对应的信道
    private ArrayMap<String, Integer> bssidChannels = new ArrayMap<>();
    private ArrayMap<String, ArrayMap<Long, Integer>> bssidHistory = new ArrayMap<>();
    // 扫描结果
    private ArrayMap<String, ScanResult> bssidResults = new ArrayMap<>();


    private List<ScanResult> lastResults;
    private List<WifiMonitorListener> listeners = new ArrayList<>();

    private SignalRecorder() {
    }

    public static SignalRecorder getInstance() {
        if (instance == null) {
            instance = new SignalRecorder();
        }
        return instance;
    }

    /**
     * Entries are keyed by time, so a repeated timestamp overwrites the earlier entry. Once the
     * map reaches 15 entries, entries at index 0 are removed until 10 remain, e.g. 15 becomes 10.
     * After any call the map therefore holds at most 14 entries.
     */
    private void addGlobalRssi(long time, int rssi) {
        globalRssi.put(time, rssi);

        int size = globalRssi.size();
        if (size >= 15) {
            int i = size - 10;
            for (int j = 0; j < i; j++) {
                globalRssi.removeAt(0);
            }
        }
    }

    private void addBssidChannel(String bssid, int channel) {
        bssidChannels.put(bssid, channel);
    }

    /**
     * Each BSSID's history is trimmed the same way as the global one: at 15 entries it drops to 10
     * by removing from index 0. A first sighting creates a one-entry map.
     */
    private void addBssidHistory(String bssid, int rssi, long time) {
        if (bssidHistory.containsKey(bssid)) {
            ArrayMap<Long, Integer> arrayMap = bssidHistory.get(bssid);
            arrayMap.put(time, rssi);

            int size = arrayMap.size();
            if (size >= 15) {
                int i = size - 10;
                for (int j = 0; j < i; j++) {
                    arrayMap.removeAt(0);
                }
            }

            bssidHistory.remove(bssid);
            bssidHistory.put(bssid, arrayMap);
        } else {
            ArrayMap<Long, Integer> arrayMap = new ArrayMap<>();
            arrayMap.put(time, rssi);
            bssidHistory.put(bssid, arrayMap);
        }
    }

    private void putBssidResult(String bssid, ScanResult result) {
        bssidResults.put(bssid, result);
    }

    public ArrayMap<Long, Integer> getBssidHistory(String bssid) {
        return bssidHistory.get(bssid);
    }


    /**
     * The posted task reads the field currentRssi when it runs, not the value passed here, so
     * queued tasks all report the latest RSSI. Listeners are called on the handler's thread, and
     * handler must not be null.
     */
    public void onRssiChanged(long time, int rssi, Handler handler) {
        this.currentRssi = rssi;
        addGlobalRssi(time, rssi);
        if (listeners != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (WifiMonitorListener listener : listeners) {
                        listener.onThresholdChanged(currentRssi);
                    }
                }
            });
        }
    }

    public void addListener(WifiMonitorListener listener) {
        if (listeners != null) {
            // Duplicate registrations are ignored, so each listener is called once per
            // notification.
            if (listeners.indexOf(listener) == -1) {
                listeners.add(listener);
            }
        }
    }

    /**
     * These maps are only added to, so a BSSID missing from a later scan keeps its last result,
     * channel and history. Within one list, a repeated BSSID keeps the later result.
     */
    public void onScanResults(List<ScanResult> results, long time, Handler handler) {

        // WIFI信道 监控
        for (ScanResult result : results) {
            putBssidResult(result.BSSID, result);

            addBssidChannel(result.BSSID, WifiScanner.channelFromFrequency(result.frequency));


            addBssidHistory(result.BSSID, result.level, time); // data : bssidHistory
        }

        if (listeners != null) {
            final boolean needUpdate;

            // The first scan always reports an update; later scans report one only when the new
            // list is not equal to the previous one by List.equals. The flag is final and captured
            // by the posted task, so each queued notification keeps its own value.
            if (lastResults == null) {
                lastResults = results;
                needUpdate = true;
            } else {
                needUpdate = !lastResults.equals(results);
                lastResults = results;
            }
            // As in onRssiChanged, listeners run on the handler's thread, and the handler must not
            // be null.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (WifiMonitorListener listener : listeners) {
                        listener.onDataChanged(needUpdate);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a BSSID never seen. The key must match result.BSSID exactly, including
     * case.
     */
    public ScanResult getBssidResult(String bssid) {
        return bssidResults.get(bssid);
    }

    /**
     * 获取全局 rssi 数据
     */
    public ArrayMap<Long, Integer> getGlobalRssi() {
        return globalRssi;
    }

    public void removeListener(WifiMonitorListener listener) {
        if (listeners != null) {
            // Removing a listener that is not registered does nothing.
            if (listeners.indexOf(listener) != -1) {
                listeners.remove(listener);
            }
        }
    }

    public ArrayMap<String, Integer> getBssidChannels() {
        return bssidChannels;
    }

    public ArrayMap<String, ScanResult> getBssidResults() {
        return bssidResults;
    }


    /**
     * Callbacks arrive on the thread of the Handler passed to the recorder's update methods.
     */
    public interface WifiMonitorListener {
        /**
         * rssi值改变
         */
        void onThresholdChanged(int rssi);

        /**
         * 扫描列表更新
         */
        void onDataChanged(boolean update);
    }
}
