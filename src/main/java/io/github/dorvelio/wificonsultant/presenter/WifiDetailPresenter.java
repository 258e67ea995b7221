/*
 * Shows the details of one scanned network, found by the BSSID given at construction through a
 * WifiDetailSource that this presenter creates and owns. refresh works out a WPS flag and a vendor
 * icon and sends everything to a WifiDetailView. After release frees the source, refresh returns
 * without doing anything.
 */
package io.github.dorvelio.wificonsultant.presenter;

import io.github.dorvelio.wificonsultant.data.wifi.VendorLogo;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDetailSource;
import io.github.dorvelio.wificonsultant.view.listener.WifiDetailView;

public class WifiDetailPresenter {
    private WifiDetailView view;
    private WifiDetailSource source;

    public WifiDetailPresenter(WifiDetailView view, String bssid) {
        this.view = view;
        this.source = new WifiDetailSource(bssid);

    }

    public void refresh() {
        if (source == null || view == null) return;
        String bssid = source.getBssid();
        String caps = source.getSecurity();
        // The check is a plain substring test: capabilities "[WPA2-PSK-CCMP][WPS][ESS]" give true,
        // and null capabilities give false.
        boolean hasWps = caps != null && caps.contains("WPS");

        int vendorIcon = VendorLogo.getVendorLogo(bssid);
        view.showWifiDetail(source.getSsid(), bssid, source.getVendor(), caps, source.getRssi() + "", source.getFrequency() + "", source.getChannel() + "", vendorIcon, source.isFiveGhz(), hasWps);
    }

    public void release() {
        if (source != null) {
            source.release();
            source = null;
        }
    }

}
