/*
 * Shows the IP addresses of devices on the local network, reading the list from the shared
 * WifiDataManager. The adapter subscribes to the WifiScanner singleton. Each connection-info
 * callback rereads the device list, updates the empty-text and progress views, and redraws the
 * list. The constructor sets the first state of those two views. requestDeviceRefresh passes a
 * refresh request on to the manager, and unregister undoes the subscription made in the
 * constructor, so it belongs where the screen is torn down.
 */
package io.github.dorvelio.wificonsultant.presenter.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.ui.holder.LanDeviceViewHolder;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.view.widget.Win10Progressbar;

import java.util.List;

public class LanDeviceAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private WifiDataManager dataStore;
    private WifiScanner wifiMonitor;
    private List<String> devices;
    private TextView emptyView;
    private Win10Progressbar progressBar;
    /**
     * Only onConnectionInfo does any work; scan results are ignored, because the device list comes
     * from the data manager.
     */
    private WifiScanner.ScanListener stateListener = new WifiScanner.ScanListener() {
        @Override
        public void onConnectionInfo(WifiInfo info) {
            // Views are hidden only when devices are non-empty; an empty result keeps their
            // current state. The list is redrawn on every update, as devices is replaced.
            if (dataStore == null) return;
            devices = dataStore.getConnectedDevices();
            if (devices != null && devices.size() > 0) {
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onScanResults(List<ScanResult> results) {

        }
    };

    public LanDeviceAdapter(Context context, TextView emptyView, Win10Progressbar progressBar) {
        inflater = LayoutInflater.from(context);
        this.emptyView = emptyView;
        this.progressBar = progressBar;
        dataStore = WifiDataManager.getInstance();
        // Read before the listener is registered, so the first draw uses whatever list the manager
        // already holds, which may be null.
        devices = dataStore.getConnectedDevices();

        wifiMonitor = WifiScanner.getInstance(context);
        wifiMonitor.addListener(stateListener);
        // There are three starting states. With no connection, the empty text shows and the
        // spinner is hidden. With a connection but no device list yet, the progress bar shows.
        // When a list is already present, both views keep the state the layout gave them.
        if (wifiMonitor.getConnectionInfo() == null) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (devices == null) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public LanDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_item_lan_device, parent, false);
        return new LanDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((LanDeviceViewHolder) holder, position);
    }

    public void bindDevice(LanDeviceViewHolder viewHolder, int position) {
        // A null list yields a count of zero, so this guard only matters if the list is cleared
        // between counting and binding.
        if (devices != null) {
            String ip = devices.get(position);
            viewHolder.ipText.setText(ip);
            // A recycled holder may still show the router icon of the first row.
            viewHolder.iconView.setImageResource(R.drawable.ic_lan_device);
            if (position == 0 && ip.contains(".")) {
                // The dot is escaped because split takes a regular expression, and a bare "."
                // would match every character.
                String[] octets = ip.split("\\.");
                if (octets.length == 4) {
                    if (Integer.parseInt(octets[3]) == 1 || Integer.parseInt(octets[3]) == 0) {
                        viewHolder.iconView.setImageResource(R.drawable.ic_router_green);
                    }
                }
            }
        }
    }

    public void requestDeviceRefresh() {
        if (dataStore != null) {
            dataStore.requestDeviceRefresh();
        }
    }

    /**
     * Pairs with addListener in the constructor; after this call, connection-info callbacks no
     * longer reach this adapter.
     */
    public void unregister() {
        if (wifiMonitor != null) {
            wifiMonitor.removeListener(stateListener);
        }
    }
}
