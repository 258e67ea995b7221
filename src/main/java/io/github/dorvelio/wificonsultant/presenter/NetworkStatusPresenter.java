/*
 * Builds a short Wi-Fi summary from the shared WifiDataManager and sends it to a
 * WifiSummaryListener. It also writes straight into an ImageView and a TextView that the caller
 * hands in. When the manager has no vendor name for the BSSID, refresh starts a VendorLookupTask;
 * once a name arrives, the task's callback puts it into the TextView and sets the logo without
 * going through the listener. release drops the manager and the listener, so a later refresh
 * fetches the manager again but then returns early.
 */
package io.github.dorvelio.wificonsultant.presenter;

import android.widget.ImageView;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.MyApplication;
import io.github.dorvelio.wificonsultant.data.wifi.VendorLogo;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.util.VendorLookupTask;
import io.github.dorvelio.wificonsultant.view.listener.WifiSummaryListener;

public class NetworkStatusPresenter {
    private WifiSummaryListener view;
    private WifiDataManager dataStore;
    private ImageView imageView;
    private TextView statusText;

    public NetworkStatusPresenter(WifiSummaryListener view, ImageView imageView, TextView statusText) {
        this.view = view;
        this.imageView = imageView;
        this.statusText = statusText;
        this.dataStore = WifiDataManager.getInstance();
    }

    public void refresh() {
        if (dataStore == null) {
            dataStore = WifiDataManager.getInstance();
        }
        if (view == null) return;
        final String mac = dataStore.getBssid();
        String vendor =  dataStore.getBssidVendor();
        int vendorLogo = VendorLogo.getVendorLogo(mac);

        // On this call the listener still receives null as the vendor; only the two widgets ever
        // get the looked-up name.
        if (vendor == null) {
            VendorLookupTask task = new VendorLookupTask(MyApplication.getInstance(), new VendorLookupTask.VendorListener() {
                @Override
                public void onVendorFound(String result) {
                    if (result != null && !result.equals("")) {
                        // Every comma is stripped, so a name such as "X, Inc." is shown as "X
                        // Inc.".
                        if (result.contains(",")) {
                            result = result.replaceAll(",", "");
                        }
                        if (statusText != null) statusText.setText(result);
                        // The logo is looked up again from the captured BSSID, because the value
                        // computed before the lookup is local to refresh.
                        if (imageView != null) imageView.setImageResource(VendorLogo.getVendorLogo(mac));
                    }
                }
            });
            task.execute(mac);
        }

        view.onWifiSummaryChanged(dataStore.getSsid(), dataStore.getLinkSpeed() + "", vendor, dataStore.getFrequency() + "", dataStore.getChannel() + "", vendorLogo, dataStore.is5GhzBandConnected());
    }

    public void release() {
        if (dataStore != null) {
            dataStore = null;
        }
        if (view != null) {
            view = null;
        }
    }

}
