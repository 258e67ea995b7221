/*
 * Lists the Wi-Fi networks saved on the device, taken once from
 * WifiDataManager.getConfiguredNetworks when the adapter is built. Each row shows the SSID without
 * its quote marks, along with three space-separated name lists built from the configuration's key
 * management, protocol and group cipher bit sets. No method here reloads the list, so picking up
 * changes needs a new adapter.
 */
package io.github.dorvelio.wificonsultant.presenter.adapter;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.ui.holder.WifiViewHolder;

import java.util.List;

public class WifiHistoryAdapter extends RecyclerView.Adapter {
    private WifiDataManager dataStore;
    private LayoutInflater inflater;
    private List<WifiConfiguration> configurations;

    public WifiHistoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.dataStore = WifiDataManager.getInstance();
        // May be null; getItemCount then reports zero and bindHistory returns at once.
        this.configurations = dataStore.getConfiguredNetworks();
    }

    @Override
    public int getItemCount() {
        return configurations == null ? 0 : configurations.size();
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_item_history, parent, false);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistory((WifiViewHolder) holder, position);
    }

    public void bindHistory(WifiViewHolder viewHolder, int position) {
        if (configurations == null) return;
        WifiConfiguration configuration = configurations.get(position);
        // Quoted SSIDs such as "\"HomeNet\"" show as HomeNet; every quote mark is removed,
        // including any inside the name.
        String name = configuration.SSID.replaceAll("\"","");
        viewHolder.nameText.setText(name);

        String keymgt = "";
        // BitSet.size() is the capacity in bits, not the number of set bits, so the loop visits
        // every slot and skips the clear ones. Each set bit i adds a space and KeyMgmt.strings[i];
        // bit 0 alone gives " NONE".
        for (int i = 0; i < configuration.allowedKeyManagement.size(); ++i) {
            if (configuration.allowedKeyManagement.get(i)) {
                keymgt += " ";
                // Bits beyond the platform's name table show as "??" instead of reading past the
                // end of the array.
                if (i < WifiConfiguration.KeyMgmt.strings.length) {
                    keymgt += WifiConfiguration.KeyMgmt.strings[i];
                } else {
                    keymgt += "??";
                }
            }
        }
        viewHolder.keyMgmtText.setText(keymgt);

        String protocol = "";
        // Protocols follow the same pattern, using Protocol.strings.
        for (int i = 0; i < configuration.allowedProtocols.size(); ++i) {
            if (configuration.allowedProtocols.get(i)) {
                protocol += " ";
                if (i < WifiConfiguration.Protocol.strings.length) {
                    protocol += WifiConfiguration.Protocol.strings[i];
                } else {
                    protocol += "??";
                }
            }
        }
        viewHolder.protocolsText.setText(protocol);

        String groupCiphers = "";
        // Group ciphers follow the same pattern and go into the detail line.
        for (int i = 0; i < configuration.allowedGroupCiphers.size(); ++i) {
            if (configuration.allowedGroupCiphers.get(i)) {
                groupCiphers += " ";
                if (i < WifiConfiguration.GroupCipher.strings.length) {
                    groupCiphers += WifiConfiguration.GroupCipher.strings[i];
                } else {
                    groupCiphers += "??";
                }
            }
        }
        viewHolder.detailText.setText(groupCiphers);

    }
}
