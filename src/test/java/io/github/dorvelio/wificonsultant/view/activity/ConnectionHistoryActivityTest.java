/*
 * Checks that ConnectionHistoryActivity lists the networks saved in the fake WifiManager, naming
 * each one's key-management, protocol and group-cipher bits, with "??" for a bit past a name
 * table. save builds and adds a WifiConfiguration, open waits for the scanner before building the
 * activity, and row binds one position into a fresh holder.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.ui.holder.WifiViewHolder;
import io.github.dorvelio.wificonsultant.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        shadowOf(app).grantPermissions(AppUtils.REQUIRED_PERMISSIONS);
        Radio.dhcp("127.0.0.23", "127.0.0.1", "255.255.255.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", 3600);
    }

    @Test
    public void listsSavedNetworks() throws Exception {
        // The SSID is stored with its quotes, as Android keeps it, and the row shows it without
        // them.
        save("\"home\"", new int[]{KeyMgmt.WPA_PSK}, new int[]{Protocol.WPA, Protocol.RSN},
                new int[]{GroupCipher.TKIP, GroupCipher.CCMP});
        RecyclerView list = open();
        assertEquals(1, list.getAdapter().getItemCount());
        WifiViewHolder row = row(list, 0);
        assertEquals("home", row.nameText.getText().toString());
        // Each set bit becomes a leading space plus its name, in bit order: WPA before RSN, and
        // TKIP before CCMP.
        assertEquals(" WPA_PSK", row.keyMgmtText.getText().toString());
        assertEquals(" WPA RSN", row.protocolsText.getText().toString());
        assertEquals(" TKIP CCMP", row.detailText.getText().toString());
    }

    @Test
    public void bitsPastTheNameTablesShowQuestionMarks() throws Exception {
        // Each name table's length is one past its last named index, so that bit has no name.
        save("\"cafe\"", new int[]{KeyMgmt.NONE, KeyMgmt.strings.length}, new int[]{Protocol.strings.length},
                new int[]{GroupCipher.strings.length});
        WifiViewHolder row = row(open(), 0);
        // A named bit and an unnamed one mix: "NONE" keeps its name and the other shows "??".
        assertEquals(" NONE ??", row.keyMgmtText.getText().toString());
        assertEquals(" ??", row.protocolsText.getText().toString());
        assertEquals(" ??", row.detailText.getText().toString());
    }

    /**
     * Sets each given bit index in the matching BitSet, then adds the network to the fake
     * WifiManager.
     */
    private static void save(String ssid, int[] keys, int[] protocols, int[] groups) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        for (int bit : keys) config.allowedKeyManagement.set(bit);
        for (int bit : protocols) config.allowedProtocols.set(bit);
        for (int bit : groups) config.allowedGroupCiphers.set(bit);
        Radio.wifi().addNetwork(config);
    }

    private RecyclerView open() throws Exception {
        WifiScanner scanner = WifiScanner.getInstance(app); // the splash makes it first
        // Waits until the scanner returns a configured-network list that is not null, and only
        // then builds the activity.
        Radio.settle(() -> scanner.getConfiguredNetworks() != null);
        return Robolectric.buildActivity(ConnectionHistoryActivity.class).setup().get().findViewById(R.id.recyclerView);
    }

    /**
     * Creates and binds one holder by hand, so no layout pass is needed to read a row.
     */
    private static WifiViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return (WifiViewHolder) holder;
    }
}
