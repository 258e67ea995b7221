/*
 * Keeps one scanner per process that polls Wi-Fi on a background HandlerThread and hands the
 * results to listeners on the main thread. The constructor starts the thread and queues one
 * immediate refresh. Adding a listener queues message 1, whose handler scans, stores the results
 * and connection info, feeds them to the SignalRecorder, posts them to every listener and requeues
 * itself every 5 seconds. Removing the last listener or calling stop cancels the pending message,
 * and stop also quits the thread. Static helpers map frequencies to channels and order scan
 * results by signal strength.
 */
package io.github.dorvelio.wificonsultant.scan2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
    private WifiManager wifiManager;
    /**
     * Holds the latest results from a refresh or a poll; it stays null until one succeeds, and
     * each cycle replaces it rather than merging into it.
     */
    private List<ScanResult> scanResults;
    /**
     * Only refreshScanResults assigns configuredNetworks, dhcpInfo and wifiState; the polling loop
     * updates only scanResults and connectionInfo.
     */
    private List<WifiConfiguration> configuredNetworks;
    private WifiInfo connectionInfo;
    private DhcpInfo dhcpInfo;
    private int wifiState;
    /**
     * Runs on scanThread; message 1 is the only message it handles, and a pending message 1 marks
     * that a poll is queued.
     */
    private Handler scanHandler;
    private HandlerThread scanThread;
    private List<ScanListener> listeners;
    private SignalRecorder recorder;
    /**
     * Main-thread handler used to deliver listener callbacks; it is also passed to the recorder.
     */
    private Handler mainHandler;

    private static WifiScanner instance;
    /**
     * Created lazily on the first call. The context is used only to reach the application
     * context's WifiManager, so any Context may be passed.
     */
    public static WifiScanner getInstance(Context context) {
        if (instance == null)
            instance = new WifiScanner(context);
        return instance;
    }

    private WifiScanner(Context context) {
        // Started here because scanHandler below needs this thread's looper.
        scanThread = new HandlerThread("WifiConsultant", Process.THREAD_PRIORITY_BACKGROUND);
        scanThread.start();

        recorder = SignalRecorder.getInstance();
        listeners = new ArrayList<>();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mainHandler = new Handler(Looper.getMainLooper());
        // messageCallback is a field initializer, so it is already assigned when the constructor
        // body runs, even though it is declared further down.
        scanHandler = new Handler(scanThread.getLooper(), messageCallback);
        // The first refresh runs on the scan thread without waiting for a listener, so the getters
        // can return data before any polling starts.
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshScanResults();
                recordSample();
            }
        });
    }

    public void stop() {
        // Drops the queued poll before quitSafely so that no further cycle is queued; quitSafely
        // still lets messages that are already due finish.
        if (scanHandler.hasMessages(1))
            scanHandler.removeMessages(1);
        scanThread.quitSafely();
        // The next getInstance builds a new scanner on a new thread.
        instance = null;
    }

    public void addListener(ScanListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once and does not queue a
        // second scan.
        if (listeners != null && listeners.indexOf(listener) == -1) {
            listeners.add(listener);
            scheduleScan();
        }
    }

    public void scheduleScan() {
        // The hasMessages check keeps at most one poll pending, so repeated calls cannot start
        // parallel loops; the first poll comes 100 ms later.
        if (!scanHandler.hasMessages(1))
            scanHandler.sendEmptyMessageDelayed(1, 100);
    }

    public void removeListener(ScanListener listener) {
        if (listeners != null && listeners.indexOf(listener) != -1) {
            listeners.remove(listener);
            // When the last listener leaves, polling stops by dropping the queued message; it
            // resumes only through scheduleScan or addListener.
            if (listeners.size() == 0 && scanHandler.hasMessages(1))
                scanHandler.removeMessages(1);
        }
    }

    /**
     * Returns false when Wi-Fi is already on, and true once setWifiEnabled has been called,
     * whatever that call returns. A SecurityException is logged and rethrown to the caller.
     */
    public boolean enableWifi() {
        if (isWifiEnabled())
            return false;
        try {
            wifiManager.setWifiEnabled(true);
        } catch (SecurityException e) {
            Log.e("WifiConsultant", e.toString());
            throw e;
        }
        return true;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void refreshScanResults() {
        // Does nothing while Wi-Fi is off, which leaves earlier values in place. startScan only
        // requests a scan, so the lists read right after it hold whatever results the system
        // already has. On a SecurityException, fields already assigned in this pass keep their new
        // values.
        if (isWifiEnabled()) {
            try {
                wifiManager.startScan();
                scanResults = wifiManager.getScanResults();
                configuredNetworks = wifiManager.getConfiguredNetworks();
                connectionInfo = wifiManager.getConnectionInfo();
                dhcpInfo = wifiManager.getDhcpInfo();
                wifiState = wifiManager.getWifiState();
            } catch (SecurityException e) {
                Log.i("WifiConsultant", e.toString());
            }
        }
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return configuredNetworks;
    }

    public WifiInfo getConnectionInfo() {
        return connectionInfo;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * Exact-match table from centre frequency in MHz to channel number: for example, 2437 gives 6
     * and 5180 gives 36. Any other value, such as 2438, logs an error and returns -1.
     */
    public static int channelFromFrequency(int currentFreq) {
        int outChan = -1;
        switch (currentFreq) {
            case 2412: {
                outChan = 1;
                break;
            }
            case 2417: {
                outChan = 2;
                break;
            }
            case 2422: {
                outChan = 3;
                break;
            }
            case 2427: {
                outChan = 4;
                break;
            }
            case 2432: {
                outChan = 5;
                break;
            }
            case 2437: {
                outChan = 6;
                break;
            }
            case 2442: {
                outChan = 7;
                break;
            }
            case 2447: {
                outChan = 8;
                break;
            }
            case 2452: {
                outChan = 9;
                break;
            }
            case 2457: {
                outChan = 10;
                break;
            }
            case 2462: {
                outChan = 11;
                break;
            }
            case 2467: {
                outChan = 12;
                break;
            }
            case 2472: {
                outChan = 13;
                break;
            }
            case 2484: {
                outChan = 14;
                break;
            }
            case 5180: {
                outChan = 36;
                break;
            }
            case 5190: {
                outChan = 38;
                break;
            }
            case 5200: {
                outChan = 40;
                break;
            }
            case 5210: {
                outChan = 42;
                break;
            }
            case 5220: {
                outChan = 44;
                break;
            }
            case 5230: {
                outChan = 46;
                break;
            }
            case 5240: {
                outChan = 48;
                break;
            }
            case 5260: {
                outChan = 52;
                break;
            }
            case 5280: {
                outChan = 56;
                break;
            }
            case 5300: {
                outChan = 60;
                break;
            }
            case 5320: {
                outChan = 64;
                break;
            }
            case 5500: {
                outChan = 100;
                break;
            }
            case 5520: {
                outChan = 104;
                break;
            }
            case 5540: {
                outChan = 108;
                break;
            }
            case 5560: {
                outChan = 112;
                break;
            }
            case 5580: {
                outChan = 116;
                break;
            }
            case 5600: {
                outChan = 120;
                break;
            }
            case 5620: {
                outChan = 124;
                break;
            }
            case 5640: {
                outChan = 128;
                break;
            }
            case 5660: {
                outChan = 132;
                break;
            }
            case 5680: {
                outChan = 136;
                break;
            }
            case 5700: {
                outChan = 140;
                break;
            }
            case 5745: {
                outChan = 149;
                break;
            }
            case 5755: {
                outChan = 151;
                break;
            }
            case 5765: {
                outChan = 153;
                break;
            }
            case 5775: {
                outChan = 155;
                break;
            }
            case 5785: {
                outChan = 157;
                break;
            }
            case 5795: {
                outChan = 159;
                break;
            }
            case 5805: {
                outChan = 161;
                break;
            }
            case 5825: {
                outChan = 165;
                break;
            }
            case 5170: {
                outChan = 34;
                break;
            }
            case 5080: {
                outChan = 16;
                break;
            }
            case 4960: {
                outChan = 192;
                break;
            }
            case 4980: {
                outChan = 196;
                break;
            }
            case 4915: {
                outChan = 183;
                break;
            }
        }
        if (outChan == -1)
            Log.e("WifiConsultant", "error! channel is -1, current frequency is " + currentFreq);
        return outChan;
    }

    public static boolean is5GHzBand(int frequency) {
        // The bounds are strict, so 4915 counts as 5 GHz while 4900 and 5900 do not.
        return frequency > 4900 && frequency < 5900;
    }

    public static List<ScanResult> sortByStrength(List<ScanResult> apList) {
        // Bubble-sorts apList in place and returns the same list, so the list passed in must
        // support set.
        int size = apList.size();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size - i - 1; j++) {
                // Strength is compared on calculateSignalLevel's 0 to 4 scale rather than raw dBm,
                // so two results in the same bucket are ordered only by the SSID tie-break.
                int level1 = WifiManager.calculateSignalLevel(apList.get(j).level, 5);
                int level2 = WifiManager.calculateSignalLevel(apList.get(j + 1).level, 5);
                boolean swap;

                if (level1 < level2)
                    swap = true;
                else if (level1 == level2) {
                    String name1 = apList.get(j).SSID;
                    String name2 = apList.get(j + 1).SSID;
                    // Ties go in ascending SSID order ignoring case, so "beta" goes after "Alpha".
                    // A null SSID moves behind a non-null one, and two nulls stay put. Swapping
                    // only on strict disorder keeps equal entries in their input order.
                    if ((name1 != null && name2 != null && name1.compareToIgnoreCase(name2) > 0) || (name1 == null && name2 != null))
                        swap = true;
                    else
                        swap = false;
                } else
                    swap = false;

                if (swap) {
                    ScanResult swapTmp = apList.get(j);
                    apList.set(j, apList.get(j + 1));
                    apList.set(j + 1, swapTmp);
                }
            }
        }
        return apList;
    }

    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    try {
                        // Only a successful startScan refreshes the results, records a sample and
                        // notifies listeners. A false return or a SecurityException skips the
                        // cycle silently, but the poll is still requeued.
                        if (wifiManager.startScan()) {
                            scanResults = wifiManager.getScanResults();
                            connectionInfo = wifiManager.getConnectionInfo();
                            recordSample();

                            // The runnable reads scanResults and connectionInfo when it runs on
                            // the main thread, so it delivers the values the fields hold at that
                            // moment. Every listener gets scan results before any listener gets
                            // connection info.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (scanResults != null && listeners != null)
                                        for (ScanListener listener : listeners)
                                            listener.onScanResults(scanResults);
                                    if (connectionInfo != null && listeners != null)
                                        for (ScanListener listener : listeners)
                                            listener.onConnectionInfo(connectionInfo);
                                }
                            });
                        }
                    } catch (SecurityException e) {
                    }
                    // Requeued unconditionally, so polling continues every 5 seconds until
                    // removeMessages or quitSafely cancels it.
                    scanHandler.sendEmptyMessageDelayed(1, 5000);
                    break;
                }
            }
            // Returning false lets Handler.handleMessage run as well; on a plain Handler that does
            // nothing.
            return false;
        }
    };

    /**
     * Runs on the scan thread. It gives the recorder the connected network's RSSI and the whole
     * scan list, each with its own current timestamp, plus mainHandler. Each part is skipped while
     * its source field is still null.
     */
    private void recordSample() {
        if (connectionInfo != null && recorder != null) {
            long timestamp = System.currentTimeMillis();
            int rssi = connectionInfo.getRssi();
            recorder.onRssiChanged(timestamp, rssi, mainHandler);
        }

        if (scanResults != null && recorder != null) {
            long timestamp = System.currentTimeMillis();
            recorder.onScanResults(scanResults, timestamp, mainHandler);
        }
    }

    /**
     * Both methods are called on the main thread through mainHandler, once per successful poll for
     * each value that is non-null.
     */
    public interface ScanListener {
        void onScanResults(List<ScanResult> results);
        void onConnectionInfo(WifiInfo info);
    }
}
