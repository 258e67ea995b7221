/*
 * Displays nearby Wi-Fi networks from a scan, one row each, with name, vendor, signal bars, band,
 * channel and security text. The adapter keeps its own list, copied from the caller's and
 * reordered by WifiScanner.sortByStrength, both at construction and in updateResults. Vendor names
 * come from the BssidVendorCache singleton. On a miss, a VendorLookupTask runs and its answer
 * fills the cache. Tapping a row opens ItemDetailsActivity with that network's SSID and BSSID.
 */
package io.github.dorvelio.wificonsultant.presenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;
import io.github.dorvelio.wificonsultant.ui.holder.WifiItemViewHolder;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.util.VendorLookupTask;
import io.github.dorvelio.wificonsultant.view.activity.ItemDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanResultAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private BssidVendorCache cache;
    private List<ScanResult> results;
    private int selectedIndex = -1;

    public ScanResultAdapter(Context context, List<ScanResult> results) {
        this.context = context;
        // A new list is always created here, so the clear in updateResults never touches the
        // caller's list.
        this.results = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.cache = BssidVendorCache.getInstance();
        if (results != null) {
            this.results.addAll(results);
            this.results = WifiScanner.sortByStrength(this.results);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public WifiItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_item_scanresult, parent, false);
        return new WifiItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResult((WifiItemViewHolder) holder, position);
    }

    public void bindResult (final WifiItemViewHolder viewHolder, int position) {
        ScanResult result = results.get(position);
        final String ssid = result.SSID;
        final String bssid = result.BSSID;
        String capabilities = result.capabilities;
        int rssi = result.level;
        int frequency = result.frequency;

        // On a cache miss each bind starts a new lookup; its answer is shown only while the holder
        // still shows that BSSID, and until then the row shows no vendor.
        viewHolder.bssid = bssid;
        if (cache != null && cache.get(bssid) != null) {
            viewHolder.vendorText.setText(cache.get(bssid));
        } else {
            viewHolder.vendorText.setText("");
            VendorLookupTask task = new VendorLookupTask(context, new VendorLookupTask.VendorListener() {
                @Override
                public void onVendorFound(String result) {
                    if (result != null && !result.equals("")) {
                        if (result.contains(",")) {
                            result = result.replaceAll(",", "");
                        }
                        if (bssid.equals(viewHolder.bssid)) viewHolder.vendorText.setText(result);
                        // The cache is filled even when the holder has moved on to another
                        // network, so the next bind of this BSSID is a hit.
                        cache.put(bssid, result);
                    }
                }
            });
            task.execute(bssid);
        }

        // Signal strength is sorted into five drawable levels; for example, -60 dBm misses the
        // first test, falls in the second branch and gives level 3.
        if (rssi >= -55 ) {
            viewHolder.iconView.getDrawable().setLevel(4);  //rssi >= -55
        } else if (-55 > rssi && rssi >= -66) {
            viewHolder.iconView.getDrawable().setLevel(3);  //-66 <= rssi < -55
        } else if (-66 > rssi && rssi >= -77) {
            viewHolder.iconView.getDrawable().setLevel(2);  //-77 <= rssi < -66
        } else if (-77 > rssi && rssi >= -88) {
            viewHolder.iconView.getDrawable().setLevel(1);  //-88 <= rssi < -77
        } else if (-88 > rssi) {
            viewHolder.iconView.getDrawable().setLevel(0); //rssi < -88
        }

        // Frequencies strictly between 2400 and 2500 MHz, such as 2437, count as 2.4 GHz. Their
        // icon is set but the view is hidden, so the band marker is visible on rows that
        // WifiScanner.is5GHzBand accepts.
        if (frequency > 2400 &&  frequency < 2500) {
            viewHolder.frequencyIcon.setImageResource(R.drawable.ic_svg_graph_green_2_4g);
            viewHolder.frequencyIcon.setVisibility(View.GONE);
        } else {
            if (WifiScanner.is5GHzBand(frequency)) {
                viewHolder.frequencyIcon.setImageResource(R.drawable.ic_svg_graph_green_5g);
                viewHolder.frequencyIcon.setVisibility(View.VISIBLE);
            }
        }

        // The channel number is worked out from the frequency in MHz by WifiScanner and written
        // into a fixed label.
        int channel = WifiScanner.channelFromFrequency(frequency);
        viewHolder.channelText.setText(String.format("信道: %d", channel));

        String protocol = "";
        // Later checks override earlier ones, so the most specific match wins; "WPA2" also
        // contains "WPA", so WPA (version 1) is told by "WPA-".
        if (capabilities.contains("WPA")) protocol = "WPA";
        if (capabilities.contains("WPA2")) protocol = "WPA2";
        if (capabilities.contains("WPA-") && capabilities.contains("WPA2")) protocol = "WPA/WPA2";
        if (capabilities.contains("WPA-PSK")) protocol = "WPA-PSK";
        if (capabilities.contains("WPA2-PSK")) protocol = "WPA2-PSK";
        if (capabilities.contains("WPA-PSK") && capabilities.contains("WPA2-PSK")) protocol = "WPA/WPA2-PSK";
        // Worked example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" passes all six checks above and
        // ends as "WPA/WPA2-PSK ESS". "[ESS]" alone gives " ESS", with a leading space.
        if (capabilities.contains("WPS")) protocol += " WPS";
        if (capabilities.contains("ESS")) protocol += " ESS";
        // The lock icon depends on the final text containing "WPA", so a row whose capabilities
        // name no WPA form has it hidden.
        if (protocol.contains("WPA")) {
            viewHolder.encryptionIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.encryptionIcon.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(ssid);
        // An empty SSID is shown as the hidden-network string resource instead of a blank name.
        if (ssid.equals("")) {
            viewHolder.nameText.setText(context.getString(R.string.text_hidden_wifi));
        }
        viewHolder.detailText.setText(protocol);

        // A new listener is set on each bind, so a recycled row always opens the network it
        // currently shows. The extras carry the SSID and BSSID under the keys item-ssid and
        // item-bssid.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItemDetailsActivity.class);
                intent.putExtra("item-ssid", ssid);
                intent.putExtra("item-bssid", bssid);
                context.startActivity(intent);
            }
        });

    }

    public void updateResults(List<ScanResult> results) {
        // A null list is ignored: the current rows stay and no redraw is requested.
        if (results != null) {
            this.results.clear();
            this.results.addAll(results);
            this.results = WifiScanner.sortByStrength(this.results);
            notifyDataSetChanged();
        }
    }




}
