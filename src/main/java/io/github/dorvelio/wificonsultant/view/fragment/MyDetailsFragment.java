/*
 * Fills a Wi-Fi details page with four kinds of data: a stacked bar chart of channel counts for
 * the connected band, the best three channels, the device's Wi-Fi capability flags, and the
 * current link's address and DHCP values. onCreateView binds every view and registers wifiListener
 * with the shared SignalRecorder. It then reads the band and channel from WifiDataManager, builds
 * the chart, and asks two presenters to refresh; their answers arrive through deviceListener and
 * dhcpListener. Later recorder callbacks update the chart's two bar sets in place and refresh the
 * DHCP data. onDestroyView unregisters the listener.
 */
package io.github.dorvelio.wificonsultant.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.chart.view.StackBarChartView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;
import io.github.dorvelio.wificonsultant.data.wifi.ChannelData;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.presenter.DetailPresenter;
import io.github.dorvelio.wificonsultant.presenter.SummaryPresenter;
import io.github.dorvelio.wificonsultant.view.activity.ConnectionHistoryActivity;
import io.github.dorvelio.wificonsultant.view.activity.LanDeviceActivity;
import io.github.dorvelio.wificonsultant.view.listener.ConnectionRecordListener;
import io.github.dorvelio.wificonsultant.view.listener.DeviceStatusListener;

public class MyDetailsFragment extends Fragment {
    private TextView channelDescription, myChannelText, referenceChannelText;
    private StackBarChartView channelChart;
    /**
     * Added to the chart first, so it is dataset 0, which onDataChanged overwrites with fresh
     * counts.
     */
    private com.db.chart.model.BarSet channelSeries;
    /**
     * Added second, so it is dataset 1, which onDataChanged overwrites with the inverted values.
     */
    private com.db.chart.model.BarSet referenceSeries;

    private TextView brandText, modelText, androidVerText, netVendorText, macText;
    private TextView p2pText, tdlsText, rttText, scanText, netOffloadText, powerReportText;
    private ImageView p2pIcon, tdlsIcon, rttIcon;
    private ImageView support5gIcon;
    private ImageView alwaysScanIcon, netOffloadIcon, powerReportIcon;
    private ImageView vendorIcon, netTypeIcon;

    private TextView ssidText, wifiVendorText, wifiMacText, ipText;
    private TextView rssiText, linkSpeedText, freqText;
    private TextView dhcpServerIpText, dhcpGatewayText, dhcpNetmaskText, dhcpDns1Text, dhcpDns2Text, dhcpLeaseText;

    private SignalRecorder recorder;
    private ChannelData channelData;
    private WifiDataManager deviceState;
    private SummaryPresenter deviceInfoLoader;
    private DetailPresenter dhcpInfoLoader;
    private final String TAG = "MyDetailsMainFragment";

    /**
     * Set only once, in onCreateView. Both the initial chart and every later update use this band
     * even if the connection later moves to the other band.
     */
    private boolean is5GHz = false;

    private TextView connectionHistoryText;
    private TextView lanDeviceText;

    /**
     * Builds the two bar sets from one shared label array, so each channel column pairs a count
     * with its inverted value. Adds them in a fixed order that the update callback depends on,
     * then styles and draws the chart. The reference text is filled only when getBestChannels
     * returns exactly three entries. A null or other-length result leaves whatever text the view
     * already had.
     */
    private void loadChannelChart() {
        String[] channelLegend = channelData.getChannels(is5GHz);
        float[] channelScore = channelData.getCounts(is5GHz);
        float[] referenceChannelInfo = channelData.getInverted(is5GHz);

        if (is5GHz) {
            channelDescription.setText(getString(R.string.activity_my_details_5_g_channel));
        } else {
            channelDescription.setText(getString(R.string.activity_my_details_2_4_g_channel));
        }

        channelSeries = new com.db.chart.model.BarSet(channelLegend, channelScore);
        channelSeries.setColor(Color.parseColor("#1fbba6"));
        channelChart.addData(channelSeries);

        referenceSeries = new com.db.chart.model.BarSet(channelLegend, referenceChannelInfo);
        referenceSeries.setColor(Color.parseColor("#E0E0E1"));
        channelChart.addData(referenceSeries);

        // Spacing and corner radius are given in dp and converted to pixels, so they look the same
        // across screen densities.
        channelChart.setBarSpacing(com.db.chart.Tools.fromDpToPx(7f));
        channelChart.setRoundCorners(com.db.chart.Tools.fromDpToPx(1f));
        channelChart
                .setAxisThickness(1f)
                .setXLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setLabelsColor(Color.parseColor("#ffffff"))
                .setAxisColor(Color.parseColor("#afb7c1"))
                .setXAxis(false)
                .setYAxis(false);

        com.db.chart.view.animation.Animation animation = new com.db.chart.view.animation.Animation();
        // Draws the chart using a default animation.
        channelChart.show(animation);

        int[] referenceChannel = channelData.getBestChannels(is5GHz);

        if (referenceChannel != null && referenceChannel.length == 3) {
            // For example, best channels {1, 6, 11} give the text "1, 6, 11".
            String referenceChannelString = String.format("%d, %d, %d", referenceChannel[0], referenceChannel[1],referenceChannel[2]);
            referenceChannelText.setText(referenceChannelString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root's layout parameters from the XML are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_my_details_main, null);

        // channel
        channelDescription = rootView.findViewById(R.id.textViewChannelDescription);
        myChannelText = rootView.findViewById(R.id.textViewMyChannel);
        referenceChannelText = rootView.findViewById(R.id.textViewReferenceChannel);
        channelChart = rootView.findViewById(R.id.stackBarChartViewChannel);

        // device info
        brandText = rootView.findViewById(R.id.textViewMyDeviceInfoBrand);
        modelText = rootView.findViewById(R.id.textViewMyDeviceInfoModel);
        androidVerText = rootView.findViewById(R.id.textViewMyDeviceInfoAndroidVer);
        netVendorText = rootView.findViewById(R.id.textViewMyDeviceInfoNetVendor);
        macText = rootView.findViewById(R.id.textViewMyDeviceInfoMac);
        p2pText = rootView.findViewById(R.id.textView_mydevice_p2p);
        tdlsText = rootView.findViewById(R.id.textView_mydevice_tdls);
        rttText = rootView.findViewById(R.id.textView_mydevice_rtt);
        scanText = rootView.findViewById(R.id.textView_mydevice_scan);
        netOffloadText = rootView.findViewById(R.id.textView_mydevice_net_offload);
        powerReportText = rootView.findViewById(R.id.textView_mydevice_power_report);
        p2pIcon = rootView.findViewById(R.id.imageViewMyDeviceIsSupportP2P);
        tdlsIcon = rootView.findViewById(R.id.imageViewMyDeviceIsSupportTDLS);
        rttIcon = rootView.findViewById(R.id.imageViewMyDeviceIsSupportRTT);
        support5gIcon = rootView.findViewById(R.id.imageViewMyDeviceIsSupport5G);
        alwaysScanIcon = rootView.findViewById(R.id.imageViewMyDeviceAlwaysScan);
        netOffloadIcon = rootView.findViewById(R.id.imageViewMyDeviceNetOffload);
        powerReportIcon = rootView.findViewById(R.id.imageViewMyDevicePowerRepo);

        // wifi info
        vendorIcon = rootView.findViewById(R.id.imageViewWifiVendor);
        netTypeIcon = rootView.findViewById(R.id.imageViewMyWifiNetType);
        ssidText = rootView.findViewById(R.id.textViewItemWifiSSID);
        wifiVendorText = rootView.findViewById(R.id.textViewItemWifiVendor);
        wifiMacText = rootView.findViewById(R.id.textViewItemWifiMac);
        ipText = rootView.findViewById(R.id.textViewItemWifiCapabilities);
        rssiText = rootView.findViewById(R.id.textViewMyWifiRssi);
        linkSpeedText = rootView.findViewById(R.id.textViewMyWifiLinkSpeed);
        freqText = rootView.findViewById(R.id.textViewMyWifiFreq);

        // dhcp info
        dhcpServerIpText = rootView.findViewById(R.id.textViewDHCPServerIp);
        dhcpGatewayText = rootView.findViewById(R.id.textViewDHCPGateway);
        dhcpNetmaskText = rootView.findViewById(R.id.textViewDHCPNetmask);
        dhcpDns1Text = rootView.findViewById(R.id.textViewDHCPDns1);
        dhcpDns2Text = rootView.findViewById(R.id.textViewDHCPDns2);
        dhcpLeaseText = rootView.findViewById(R.id.textViewDHCPLease);

        connectionHistoryText = rootView.findViewById(R.id.textViewConnectionHistory);
        // Each tap opens a new connection-history screen from the hosting activity.
        connectionHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConnectionHistoryActivity.class);
                getActivity().startActivity(intent);
            }
        });

        lanDeviceText = rootView.findViewById(R.id.textViewLanDevice);
        // Each tap opens a new LAN-device screen from the hosting activity.
        lanDeviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanDeviceActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // ChannelData is made first, so its listener counts a new scan before this one reads it.
        channelData = ChannelData.getInstance();
        recorder = SignalRecorder.getInstance();
        // onDataChanged calls updateValues on datasets 0 and 1, which exist only once
        // loadChannelChart has run further down this method.
        recorder.addListener(wifiListener);

        deviceState = WifiDataManager.getInstance();

        // The band must be known before loadChannelChart, since it picks both the data arrays and
        // the heading text.
        is5GHz = deviceState.is5GhzBandConnected();

        // Appending an empty string makes the value text, so setText never gets a bare int, which
        // TextView would treat as a resource id.
        myChannelText.setText(deviceState.getChannel() + "");

        loadChannelChart();

        // refresh hands the device's brand, model and capability flags back through
        // deviceListener.
        deviceInfoLoader = new SummaryPresenter(deviceListener);
        deviceInfoLoader.refresh();

        // Assigned after the recorder listener is registered, which is why onThresholdChanged
        // checks this field for null.
        dhcpInfoLoader = new DetailPresenter(dhcpListener);
        dhcpInfoLoader.refresh();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check covers a view that is torn down before onCreateView got as far as
        // assigning recorder.
        if (recorder != null) {
            // Without this, the shared recorder would keep this fragment's listener and keep
            // writing to views of a destroyed layout.
            recorder.removeListener(wifiListener);
        }
    }


    /**
     * Receives recorder events for as long as it is registered: from onCreateView until
     * onDestroyView.
     */
    private SignalRecorder.WifiMonitorListener wifiListener = new SignalRecorder.WifiMonitorListener() {

        @Override
        public void onThresholdChanged(int rssi) {
            myChannelText.setText(deviceState.getChannel() + "");
            if (dhcpInfoLoader != null) {
                dhcpInfoLoader.refresh();
            }
        }

        @Override
        public void onDataChanged(boolean needUpdate) {
            // When needUpdate is false, nothing on screen changes.
            if (needUpdate) {
                if (is5GHz) {
                    // Index 0 is the count set and index 1 is the inverted set, matching the order
                    // loadChannelChart added them. The new arrays replace the values without
                    // rebuilding the sets.
                    channelChart.updateValues(0, channelData.getCounts(true));
                    channelChart.updateValues(1, channelData.getInverted(true));
                    channelDescription.setText(getString(R.string.activity_my_details_5_g_channel));
                } else {
                    channelChart.updateValues(0, channelData.getCounts(false));
                    channelChart.updateValues(1, channelData.getInverted(false));
                    channelDescription.setText(getString(R.string.activity_my_details_2_4_g_channel));
                }
                // Redraws the chart after the in-place value changes.
                channelChart.notifyDataUpdate();

                int[] referenceChannel = channelData.getBestChannels(is5GHz);

                if (referenceChannel != null && referenceChannel.length == 3) {
                    String ref = String.format("%d, %d, %d", referenceChannel[0], referenceChannel[1], referenceChannel[2]);
                    referenceChannelText.setText(ref);
                }
            }
        }
    };

    /**
     * Fills the device section from one callback with all values at once. Each capability flag
     * swaps its icon between the supported and unsupported drawable and colors its label green or
     * gray.
     */
    private DeviceStatusListener deviceListener = new DeviceStatusListener() {

        @Override
        public void onDeviceStatusChanged(String brand, String model, String androidVer,
                                          String netVendor, String addressMac,
                                          boolean isSupport5G, boolean isSupportP2P, boolean isSupportTDLS,
                                          boolean isSupportRTT, boolean isSupportAlwaysScan, boolean isSupportNetOffload,
                                          boolean isSupportPowerReport) {
            brandText.setText(brand);
            modelText.setText(model);
            androidVerText.setText(androidVer);

            // A null vendor leaves the existing text. The other strings, null or not, go straight
            // to setText.
            if (netVendor != null) {
                netVendorText.setText(netVendor);
            }
            macText.setText(addressMac);

            int green = Color.parseColor("#1fbba6");
            int gray = Color.parseColor("#afb7c1");

            // The 5G flag only switches the band icon. It has no label to recolor.
            if (isSupport5G) {
                support5gIcon.setImageResource(R.drawable.ic_svg_graph_green_5g);
            } else {
                support5gIcon.setImageResource(R.drawable.ic_svg_graph_green_2_4g);
            }

            if (isSupportP2P) {
                p2pIcon.setImageResource(R.drawable.ic_wlan_p2p_support);
                p2pText.setTextColor(green);
            } else {
                p2pIcon.setImageResource(R.drawable.ic_wlan_p2p_unsupport);
                p2pText.setTextColor(gray);
            }

            if (isSupportTDLS) {
                tdlsIcon.setImageResource(R.drawable.ic_wlan_tdls_support);
                tdlsText.setTextColor(green);
            } else {
                tdlsIcon.setImageResource(R.drawable.ic_wlan_tdls_unsupport);
                tdlsText.setTextColor(gray);
            }

            if (isSupportRTT) {
                rttIcon.setImageResource(R.drawable.ic_wlan_rtt_support);
                rttText.setTextColor(green);
            } else {
                rttIcon.setImageResource(R.drawable.ic_wlan_rtt_unsupport);
                rttText.setTextColor(gray);
            }

            if (isSupportAlwaysScan) {
                alwaysScanIcon.setImageResource(R.drawable.ic_wlan_always_scan_support);
                scanText.setTextColor(green);
            } else {
                alwaysScanIcon.setImageResource(R.drawable.ic_wlan_always_scan_unsupport);
                scanText.setTextColor(gray);
            }

            if (isSupportNetOffload) {
                netOffloadIcon.setImageResource(R.drawable.ic_wlan_net_offload_support);
                netOffloadText.setTextColor(green);
            } else {
                netOffloadIcon.setImageResource(R.drawable.ic_wlan_net_offload_unsupport);
                netOffloadText.setTextColor(gray);
            }

            if (isSupportPowerReport) {
                powerReportIcon.setImageResource(R.drawable.ic_wlan_power_report_support);
                powerReportText.setTextColor(green);
            } else {
                powerReportIcon.setImageResource(R.drawable.ic_wlan_power_report_unsupport);
                powerReportText.setTextColor(gray);
            }
        }
    };

    /**
     * Fills the link and DHCP sections, and runs again on each threshold change. The channel
     * argument is ignored here, because the channel text is set from WifiDataManager instead.
     */
    private ConnectionRecordListener dhcpListener = new ConnectionRecordListener() {

        @Override
        public void onConnectionRecordChanged(final String ssid, final String vendor, final String mac,
                                              final String ip, final String rssi, final String speed,
                                              final String freq, final String channel, final int vendorIconResId, boolean is5G,
                                              final String dhcpServerIp, final String dhcpGateway,
                                              final String dhcpNetmask, final String dhcpDns1, final String dhcpDns2,
                                              final String dhcpLease) {
            ssidText.setText(ssid);
            wifiVendorText.setText(vendor);
            wifiMacText.setText(mac);
            ipText.setText(ip);
            rssiText.setText(rssi);
            linkSpeedText.setText(speed);
            freqText.setText(freq);

            // The id goes straight to setImageResource, so the presenter must supply a drawable
            // resource id.
            vendorIcon.setImageResource(vendorIconResId);
            // This per-callback flag drives only the icon. The chart's band stays as it was fixed
            // in is5GHz.
            if (is5G) {
                netTypeIcon.setImageResource(R.drawable.ic_svg_graph_green_5g);
            } else {
                netTypeIcon.setImageResource(R.drawable.ic_svg_graph_green_2_4g);
            }

            dhcpServerIpText.setText(dhcpServerIp);
            dhcpGatewayText.setText(dhcpGateway);
            dhcpNetmaskText.setText(dhcpNetmask);
            dhcpDns1Text.setText(dhcpDns1);
            dhcpDns2Text.setText(dhcpDns2);
            dhcpLeaseText.setText(dhcpLease);
        }
    };
}
