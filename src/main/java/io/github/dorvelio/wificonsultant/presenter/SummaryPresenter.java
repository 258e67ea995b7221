/*
 * Reads device-side Wi-Fi facts from the shared WifiDataManager and delivers them to a
 * DeviceStatusListener in a single callback per refresh. These are brand, model, Android version,
 * the MAC address and its vendor, and a set of capability flags. A null manager is fetched again
 * first, and a null listener makes refresh do nothing.
 */
package io.github.dorvelio.wificonsultant.presenter;

import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.view.listener.DeviceStatusListener;

public class SummaryPresenter {
    private DeviceStatusListener view;
    private WifiDataManager dataStore;

    public SummaryPresenter(DeviceStatusListener view) {
        this.view = view;
        this.dataStore = WifiDataManager.getInstance();
    }

    public void refresh() {
        if (dataStore == null) {
            dataStore = WifiDataManager.getInstance();
        }
        if (view != null) {
            view.onDeviceStatusChanged(dataStore.getDeviceBrand(), dataStore.getDeviceModel(), dataStore.getAndroidVersion(), dataStore.getMacVendor(), dataStore.getMacAddress(), dataStore.supports5Ghz(), dataStore.isP2pSupported(), dataStore.isTdlsSupported(), dataStore.isRttSupported(), dataStore.isScanAlwaysAvailable(), dataStore.isPreferredNetworkOffloadSupported(), dataStore.isEnhancedPowerReportingSupported());
        }
    }
}
