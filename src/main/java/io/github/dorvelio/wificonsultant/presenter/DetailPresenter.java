/*
 * Sends the current connection's details to a ConnectionRecordListener in one callback per
 * refresh. The details are read from the shared WifiDataManager instance, which is fetched again
 * if the field is null, so each call delivers a fresh snapshot.
 */
package io.github.dorvelio.wificonsultant.presenter;

import io.github.dorvelio.wificonsultant.data.wifi.VendorLogo;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.view.listener.ConnectionRecordListener;

public class DetailPresenter {
    private ConnectionRecordListener view;
    private WifiDataManager dataStore;

    public DetailPresenter(ConnectionRecordListener view) {
        this.view = view;
        this.dataStore = WifiDataManager.getInstance();
    }

    public void refresh() {
        if (dataStore == null) {
            dataStore = WifiDataManager.getInstance();
        }
        if (view != null) {
            String bssid = dataStore.getBssid();
            // Numeric readings become strings by concatenation with an empty string, and the logo
            // resource is chosen from the BSSID.
            view.onConnectionRecordChanged(dataStore.getSsid(), dataStore.getBssidVendor(), bssid, dataStore.getLocalIp(), dataStore.getRssi() + "", dataStore.getLinkSpeed() + "", dataStore.getFrequency() + "", dataStore.getChannel() + "", VendorLogo.getVendorLogo(bssid), dataStore.is5GhzBandConnected(), dataStore.getServerAddress(), dataStore.getGateway(), dataStore.getNetmask(), dataStore.getDns1(), dataStore.getDns2(), dataStore.getLeaseDuration());
        }
    }
}
