package io.github.dorvelio.wificonsultant.presenter;

import io.github.dorvelio.wificonsultant.data.wifi.VendorLogo;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDetailSource;
import io.github.dorvelio.wificonsultant.view.listener.WifiDetailView;

/**
 * Presenter for one access point, built from a BSSID; refresh does nothing once release has run.
 */
public class WifiDetailPresenter {
    private WifiDetailView view;
    private WifiDetailSource scanner;

    public WifiDetailPresenter(WifiDetailView view, String bssid) {
        this.view = view;
        this.scanner = new WifiDetailSource(bssid);

    }

    public void refresh() {
        if (scanner == null || view == null) return;
        String bssid = scanner.getBssid();
        String caps = scanner.getSecurity();
        // A null capabilities string counts as no WPS rather than failing.
        boolean hasWps = caps != null && caps.contains("WPS");

        int vendorIcon = VendorLogo.getVendorLogo(bssid);
        view.showWifiDetail(scanner.getSsid(), bssid, scanner.getVendor(), caps, scanner.getRssi() + "", scanner.getFrequency() + "", scanner.getChannel() + "", vendorIcon, scanner.isFiveGhz(), hasWps);
    }

    /**
     * Releases the source once and nulls it, so a later refresh or release is a no-op.
     */
    public void release() {
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
    }

}
