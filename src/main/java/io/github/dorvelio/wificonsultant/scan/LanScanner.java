/*
 * Probes the 254 host addresses that share the first three parts of an IP address, 32 at a time,
 * each with a 500 ms reachability check. It returns the reachable ones to the listener on the main
 * thread. An execute argument takes the place of the address given to the constructor.
 */
package io.github.dorvelio.wificonsultant.scan;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds the reachable hosts of the local address's /24 network, e.g. 192.168.1.1 to
 * 192.168.1.254 for 192.168.1.23, and hands them to the listener in address order.
 */
public class LanScanner extends AsyncTask<String, Void, List<String>> {
    private static final int TIMEOUT = 500;

    private final String localIp;
    private final ScanListener listener;

    public LanScanner(String localIp, ScanListener listener) {
        this.localIp = localIp;
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(String... ips) {
        String ip = ips.length > 0 && ips[0] != null ? ips[0] : localIp;
        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
        ExecutorService pool = Executors.newFixedThreadPool(32);
        List<Future<Boolean>> probes = new ArrayList<>();
        for (int i = 1; i < 255; i++) {
            final String host = prefix + i;
            // Probe i - 1 checks host i, and the collection loop relies on that mapping.
            probes.add(pool.submit(() -> InetAddress.getByName(host).isReachable(TIMEOUT)));
        }
        List<String> devices = new ArrayList<>();
        for (int i = 0; i < probes.size(); i++) {
            try {
                // get() blocks until that probe is done, and reading the probes in submission
                // order gives the results in address order.
                if (probes.get(i).get()) {
                    devices.add(prefix + (i + 1));
                }
            } catch (Exception e) {
                // an address that cannot be probed counts as unreachable
            }
        }
        pool.shutdown();
        return devices;
    }

    @Override
    protected void onPostExecute(List<String> devices) {
        if (listener != null) {
            listener.onResults(devices);
        }
    }

    public interface ScanListener {
        void onResults(List<String> devices);
    }
}
