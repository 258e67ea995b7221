/*
 * Shows the details of one scanned access point, chosen by BSSID from the fragment arguments,
 * through a presenter that calls showWifiDetail on this view. The presenter refreshes once when
 * the view is built and again on every data report from the recorder. Teardown removes the
 * recorder listener before it releases the presenter, so this listener sends no refresh to a
 * released presenter.
 */
package io.github.dorvelio.wificonsultant.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.presenter.WifiDetailPresenter;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;
import io.github.dorvelio.wificonsultant.view.listener.WifiDetailView;

/**
 * Shows one scanned access point, chosen by the "item-details-wifi-bssid" argument, and refreshes
 * it whenever the recorder reports new scan data.
 */
public class ConnectionDetailsFragment extends Fragment implements WifiDetailView {
    private TextView ssidText, bssidText, vendorText, capabilitiesText;
    private TextView levelText, frequencyText, channelText, wpsText;
    private ImageView vendorIcon, netTypeIcon;

    private WifiDetailPresenter presenter;
    private SignalRecorder recorder;

    /**
     * Unlike the channel chart, this refreshes on every report, whether or not it is flagged as an
     * update.
     */
    private SignalRecorder.WifiMonitorListener dataListener = new SignalRecorder.WifiMonitorListener() {
        @Override
        public void onThresholdChanged(int rssi) {

        }

        @Override
        public void onDataChanged(boolean update) {
            // presenter is null once the view has been destroyed.
            if (presenter != null) {
                presenter.refresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_details_main, container, false);
        ssidText = rootView.findViewById(R.id.textViewItemWifiSSID);
        bssidText = rootView.findViewById(R.id.textViewItemWifiMac);
        vendorText = rootView.findViewById(R.id.textViewItemWifiVendor);
        capabilitiesText = rootView.findViewById(R.id.textViewItemWifiCapabilities);
        levelText = rootView.findViewById(R.id.textViewItemWifiRssi);
        frequencyText = rootView.findViewById(R.id.textViewItemWifiFreq);
        channelText = rootView.findViewById(R.id.textViewItemWifiChannel);
        wpsText = rootView.findViewById(R.id.textViewItemWifiWps);
        vendorIcon = rootView.findViewById(R.id.imageViewWifiVendor);
        netTypeIcon = rootView.findViewById(R.id.imageViewItemWifiNetType);

        // A missing argument gives an empty BSSID rather than null.
        String bssid = getArguments() == null ? "" : getArguments().getString("item-details-wifi-bssid", "");
        presenter = new WifiDetailPresenter(this, bssid);
        // Fills the views at once, before any scan report arrives.
        presenter.refresh();
        // Added after the presenter, so its source has refreshed before the view is redrawn.
        recorder = SignalRecorder.getInstance();
        recorder.addListener(dataListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            recorder.removeListener(dataListener);
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * Called by the presenter with all text already formatted; only the WPS flag and the band
     * choose text or an icon here.
     */
    @Override
    public void showWifiDetail(String ssid, String bssid, String vendor, String capabilities,
                               String level, String frequency, String channel, int vendorIconId,
                               boolean is5G, boolean hasWps) {
        ssidText.setText(ssid);
        bssidText.setText(bssid);
        vendorText.setText(vendor);
        capabilitiesText.setText(capabilities);
        levelText.setText(level);
        frequencyText.setText(frequency);
        channelText.setText(channel);
        // The text reads "supported" or "not supported".
        wpsText.setText(hasWps ? "支持" : "不支持");
        vendorIcon.setImageResource(vendorIconId);
        // Any band that is not 5 GHz shows the 2.4 GHz icon.
        netTypeIcon.setImageResource(is5G ? R.drawable.ic_svg_graph_green_5g : R.drawable.ic_svg_graph_green_2_4g);
    }
}
