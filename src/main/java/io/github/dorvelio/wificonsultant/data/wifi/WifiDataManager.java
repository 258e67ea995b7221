/*
 * Keeps a snapshot of the current Wi-Fi connection, its DHCP lease, the device build and its Wi-Fi
 * capabilities behind a single shared instance. Construction registers a listener on the
 * WifiScanner singleton. Each connection-info callback stores the new WifiInfo and reruns
 * updateWifiInfo, which refreshes DHCP fields, then connection fields, vendor names, frequency and
 * channel, and can start a LAN device scan. Capabilities, build strings and configured networks
 * are read once at construction. The getters only return the latest stored fields, and
 * connectedDevices is filled later by the LAN scanner's callback.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import io.github.dorvelio.wificonsultant.MyApplication;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.scan.LanScanner;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;

import java.util.List;
import java.util.Locale;

public class WifiDataManager {

    private final String logTag = "MyWifiDataManager";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WifiDataManager instance;

    // network connection
    private boolean is5GhzBand;
    private int ipAddressInt;
    private int rssi;
    private int channel;
    private int frequency;
    private int linkSpeed;
    private int networkId;
    private String localIp;
    private boolean hiddenSsid;
    private String ssid;
    private String bssid;
    private String macAddress;
    private String bssidVendor;
    private String macVendor;
    private SupplicantState supplicantState;

    // dhcp
    private DhcpInfo dhcpInfo;
    private String dns1;
    private String dns2;
    private String ipAddress;
    private String gateway;
    private String netmask;
    private String serverAddress;
    private String leaseDuration;

    // device
    private String deviceBrand;
    private String deviceModel;
    private String androidVersion;

    // wifi
    private boolean supports5Ghz;
    private boolean p2pSupported;
    private boolean tdlsSupported;
    private boolean rttSupported;
    private boolean enhancedPowerReportingSupported;
    private boolean preferredNetworkOffloadSupported;
    private boolean scanAlwaysAvailable;
    private List<WifiConfiguration> configuredNetworks;

    private WifiInfo wifiInfo;
    private WifiScanner wifiMonitor;
    private WifiManager wifiManager;
    private int contentsDescription;
    private List<String> connectedDevices;
    /**
     * Starts true so the first update that has an assigned address runs a LAN scan;
     * requestDeviceRefresh re-arms it.
     */
    private boolean needsDeviceRefresh = true;

    private BssidVendorCache vendorDatabase;

    /**
     * Scan lists are ignored here; only connection changes refresh the snapshot, and the frequency
     * fallback reads scan results directly.
     */
    private WifiScanner.ScanListener listener = new WifiScanner.ScanListener() {

        @Override
        public void onScanResults(List<ScanResult> scanResults) {

        }

        @Override
        public void onConnectionInfo(WifiInfo mWifiInfo) {
            wifiInfo = mWifiInfo;
            updateWifiInfo(wifiInfo);
        }
    };

    /**
     * wifiManager and vendorDatabase must be set before updateWifiInfo runs, since it calls
     * getDhcpInfo and vendorDatabase.get; moving that call earlier would dereference null fields.
     */
    private WifiDataManager() {
        wifiMonitor = WifiScanner.getInstance(MyApplication.getInstance());
        wifiMonitor.addListener(listener);
        wifiManager = wifiMonitor.getWifiManager();
        configuredNetworks = wifiMonitor.getConfiguredNetworks();
        vendorDatabase = BssidVendorCache.getInstance();
        wifiInfo = wifiMonitor.getConnectionInfo();
        updateWifiInfo(wifiInfo);
        initDeviceCapabilities();
    }

    /**
     * Capability flags stay false on versions below the gates. The build strings are also left
     * null if no WifiManager is available.
     */
    private void initDeviceCapabilities() {
        if (wifiManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supports5Ghz = wifiManager.is5GHzBandSupported();
                p2pSupported = wifiManager.isP2pSupported();
                tdlsSupported = wifiManager.isTdlsSupported();
                rttSupported = wifiManager.isDeviceToApRttSupported();
                enhancedPowerReportingSupported = wifiManager.isEnhancedPowerReportingSupported();
                preferredNetworkOffloadSupported = wifiManager.isPreferredNetworkOffloadSupported();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                scanAlwaysAvailable = wifiManager.isScanAlwaysAvailable();
            }
            androidVersion = Build.VERSION.RELEASE;
            deviceBrand = Build.BRAND;
            deviceModel = Build.MODEL;
        }
    }

    /**
     * Each DHCP integer is rendered as dotted text, and the lease is stored as text with a "
     * Seconds" suffix.
     */
    private void refreshDhcpInfo() {
        if (wifiManager != null) {
            dhcpInfo = wifiManager.getDhcpInfo();
            ipAddress = intToIp(dhcpInfo.ipAddress);
            gateway = intToIp(dhcpInfo.gateway);
            netmask = intToIp(dhcpInfo.netmask);
            dns1 = intToIp(dhcpInfo.dns1);
            dns2 = intToIp(dhcpInfo.dns2);
            serverAddress = intToIp(dhcpInfo.serverAddress);
            leaseDuration = dhcpInfo.leaseDuration + " Seconds";
        }
    }

    private void fetchDeviceList() {
        // Results arrive through the callback, so connectedDevices keeps its previous value until
        // the scan reports.
        LanScanner scanner = new LanScanner(localIp, new LanScanner.ScanListener() {
            @Override
            public void onResults(List<String> devices) {
                connectedDevices = devices;
            }
        });
        scanner.execute(localIp);
    }

    public static WifiDataManager getInstance() {
        if (instance == null) {
            instance = new WifiDataManager();
        }
        return instance;
    }

    private String intToIp(final int address) {
        return String.format(Locale.US,
                "%d.%d.%d.%d",
                (address & 0xff),
                (address >> 8 & 0xff),
                (address >> 16 & 0xff),
                (address >> 24 & 0xff));
    }

    private void updateWifiInfo(WifiInfo mWifiInfo) {
        // DHCP fields are refreshed even when the WifiInfo is null; only the connection fields
        // below depend on it.
        refreshDhcpInfo();
        if (mWifiInfo != null) {
            ssid = mWifiInfo.getSSID();
            hiddenSsid = mWifiInfo.getHiddenSSID();
            // The platform wraps SSIDs in quotes; after stripping them, an empty name on a hidden
            // network gets a fixed label.
            ssid = ssid.replaceAll("\"", "");
            if (ssid.equals("") && hiddenSsid)
                ssid = "隐藏的Wifi";
            bssid = mWifiInfo.getBSSID();
            if (bssid != null)
                bssid = bssid.toUpperCase();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                macAddress = AppUtils.getMacAddress();
            } else {
                macAddress = mWifiInfo.getMacAddress();
            }
            if (macAddress != null)
                macAddress = macAddress.toUpperCase();
            // Both lookups use the upper-cased addresses; a null address is passed through as is.
            bssidVendor = vendorDatabase.get(bssid);
            macVendor = vendorDatabase.get(macAddress);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // older APIs don't expose the frequency, so take it from the matching scan result
                List<ScanResult> scanResults = wifiMonitor.getScanResults();
                // If no scan result matches the BSSID, frequency keeps its value from the previous
                // update.
                for (ScanResult mResult : scanResults) {
                    if (mResult.BSSID.equalsIgnoreCase(bssid)) {
                        frequency = mResult.frequency;
                        break;
                    }
                }
            } else {
                frequency = mWifiInfo.getFrequency();
            }

            // Band and channel are derived from the frequency on every update, so they follow
            // whichever path supplied it.
            is5GhzBand = WifiScanner.is5GHzBand(frequency);
            channel = WifiScanner.channelFromFrequency(frequency);
            ipAddressInt = mWifiInfo.getIpAddress();
            localIp = intToIp(ipAddressInt);
            // The LAN scan runs once per requestDeviceRefresh call, not on every connection
            // update, and waits until an address is assigned (0.0.0.0 until then).
            if (needsDeviceRefresh && localIp != null && !localIp.equals("0.0.0.0")) {
                fetchDeviceList();
                needsDeviceRefresh = false;
            }
            rssi = mWifiInfo.getRssi();
            linkSpeed = mWifiInfo.getLinkSpeed();
            networkId = mWifiInfo.getNetworkId();
            supplicantState = mWifiInfo.getSupplicantState();
            contentsDescription = mWifiInfo.describeContents();
        } else {
            // Only the device list is cleared on a null WifiInfo; every other field keeps its last
            // value.
            connectedDevices = null;
            Log.e(logTag, "error! wifi info is null, please check wifi connection.");
        }
    }

    public String getDns2() {
        return dns2;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getLeaseDuration() {
        return leaseDuration;
    }

    /**
     * Null until the first LAN scan reports and again after an update without connection info.
     */
    public List<String> getConnectedDevices() {
        return connectedDevices;
    }

    /**
     * Read once at construction and not refreshed by later updates.
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        return configuredNetworks;
    }

    /**
     * Does not scan now; the scan starts on the next connection update that has an assigned
     * address.
     */
    public void requestDeviceRefresh() {
        needsDeviceRefresh = true;
    }

    // simply return data
    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getBssidVendor() {
        return bssidVendor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMacVendor() {
        return macVendor;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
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

    public int getLinkSpeed() {
        return linkSpeed;
    }

    public String getLocalIp() {
        return localIp;
    }

    public boolean is5GhzBandConnected() {
        return is5GhzBand;
    }

    public boolean supports5Ghz() {
        return supports5Ghz;
    }

    public boolean isP2pSupported() {
        return p2pSupported;
    }

    public boolean isTdlsSupported() {
        return tdlsSupported;
    }

    public boolean isRttSupported() {
        return rttSupported;
    }

    public boolean isEnhancedPowerReportingSupported() {
        return enhancedPowerReportingSupported;
    }

    public boolean isPreferredNetworkOffloadSupported() {
        return preferredNetworkOffloadSupported;
    }

    public boolean isScanAlwaysAvailable() {
        return scanAlwaysAvailable;
    }

    public String getGateway() {
        return gateway;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getDns1() {
        return dns1;
    }
}
