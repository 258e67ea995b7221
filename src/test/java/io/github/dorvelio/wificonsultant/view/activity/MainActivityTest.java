/*
 * Robolectric tests for the main screen: the connection header, the network list and its rows, the
 * repeating scan loop, the Wi-Fi-off dialog, the blurred backdrop, and navigation from the fab and
 * the menu. setUp gives every test the same radio state: a DHCP lease, a connection to tp5, and a
 * scan holding tp5 and hidden. start() first creates WifiScanner as the splash does and waits for
 * scan results, then runs the activity's full lifecycle. The row helpers create and bind holders
 * directly, so rows are read without layout.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.data.helper.NoticeDialogs;
import io.github.dorvelio.wificonsultant.data.helper.WifiRecordCache;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.util.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, which the blur comparison in
 * backdropIsBlurredAndCached needs to tell two images apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The vendor name that the header and the rows are expected to show for tp5's BSSID.
     */
    private static final String TP_VENDOR = "TP-LINK TECHNOLOGIES CO.LTD. CN";
    /**
     * 5180 MHz is 5 GHz channel 36, the channel that the header and its row assert.
     */
    private final ScanResult tp5 = Radio.ap("TP-LINK_5G", "f4:f2:6d:a1:c2:01", 5180, -48, "[WPA2-PSK-CCMP][ESS]");
    /**
     * An empty SSID on 2412 MHz (channel 1) whose only capability flag is [ESS], so it has no
     * encryption.
     */
    private final ScanResult hidden = Radio.ap("", "28:6c:07:8e:21:0a", 2412, -70, "[ESS]");

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        shadowOf(app()).grantPermissions(AppUtils.REQUIRED_PERMISSIONS);
        // The same lease data for every test; the phone address matches the one passed to connect
        // below.
        Radio.dhcp("127.0.0.23", "127.0.0.1", "255.255.255.0", "127.0.0.53", "127.0.0.54", "127.0.0.1", 86400);
        Radio.connect(tp5, 433, "127.0.0.23");
        // Scan order does not set row order: in the list test, hidden is row 0 and tp5 is row 1.
        Radio.scan(tp5, hidden);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes the scanner as SplashActivity does, then starts the main screen. */
    private static ActivityController<MainActivity> start() throws Exception {
        WifiScanner scanner = WifiScanner.getInstance(app());
        // Waits only while Wi-Fi is on; in the Wi-Fi-off test, scans are set to fail, so no
        // results come to wait for.
        if (scanner.isWifiEnabled()) Radio.settle(() -> scanner.getScanResults() != null);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String text(Object root, int id) {
        // Accepts either the activity, searched from its decor view, or a row's itemView.
        View parent = root instanceof MainActivity ? ((MainActivity) root).getWindow().getDecorView() : (View) root;
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int drawableId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Uses the position's own view type, so each row binds to a holder of the matching kind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String nextStarted() {
        // Takes the next started activity off the queue, so each call uses up one intent.
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerShowsTheConnection() throws Exception {
        MainActivity a = start().get();
        // The vendor name fills in after the other header fields, so the test waits for it before
        // reading the rest.
        Radio.settle(() -> !text(a, R.id.textViewVendorName).isEmpty());
        assertEquals("TP-LINK_5G", text(a, R.id.textViewSSID));
        assertEquals("433", text(a, R.id.textViewMyConnectionLinkSpeed));
        assertEquals("36", text(a, R.id.textViewChannel));
        assertEquals(TP_VENDOR, text(a, R.id.textViewVendorName));
        // Both icons are checked by the resource they were created from: the 5 GHz graph for 5180
        // MHz, and the logo for the vendor.
        assertEquals(R.drawable.ic_svg_graph_white_5g, drawableId(a.findViewById(R.id.imageViewFrequency)));
        assertEquals(R.drawable.ic_vendor_logo_tplink, drawableId(a.findViewById(R.id.imageViewHeader)));
    }

    @Test
    public void listShowsRowsAndOpensDetails() throws Exception {
        RecyclerView list = start().get().findViewById(R.id.recyclerView);
        // Two networks in the scan give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0), second = row(list, 1);
        assertEquals("隐藏的Wifi", text(first, R.id.textViewSSID));
        assertEquals("信道: 1", text(first, R.id.textViewChannel));
        // Trimmed, so only the word ESS is compared; the tp5 row below is compared untrimmed.
        assertEquals("ESS", text(first, R.id.textViewDetail).trim());
        // The open hidden network shows neither the lock icon nor the frequency icon; tp5 shows
        // both.
        assertEquals(View.GONE, first.findViewById(R.id.imageViewEncryption).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.imageViewFrequency).getVisibility());
        // -70 dBm is expected at level 2, and tp5's -48 dBm at level 4 below.
        assertEquals(2, ((ImageView) first.findViewById(R.id.imageViewSignal)).getDrawable().getLevel());
        assertEquals("TP-LINK_5G", text(second, R.id.textViewSSID));
        assertEquals("信道: 36", text(second, R.id.textViewChannel));
        assertEquals("WPA2-PSK ESS", text(second, R.id.textViewDetail));
        assertEquals(View.VISIBLE, second.findViewById(R.id.imageViewEncryption).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.imageViewFrequency).getVisibility());
        assertEquals(4, ((ImageView) second.findViewById(R.id.imageViewSignal)).getDrawable().getLevel());
        // the first bind looks the vendor up, a later bind takes it from BssidVendorCache at once
        Radio.settle(() -> !text(second, R.id.textViewVendorName).isEmpty());
        assertEquals(TP_VENDOR, text(second, R.id.textViewVendorName));
        // A holder bound fresh shows the vendor with no wait, so the name came from the cache that
        // the earlier lookup filled.
        assertEquals(TP_VENDOR, text(row(list, 1), R.id.textViewVendorName));

        // A tap on a row opens ItemDetailsActivity with that row's SSID and BSSID as extras.
        second.findViewById(R.id.layoutMain).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TP-LINK_5G", intent.getStringExtra("item-ssid"));
        assertEquals("f4:f2:6d:a1:c2:01", intent.getStringExtra("item-bssid"));
    }

    @Test
    public void scanLoopUpdatesListAndHeaderUntilDestroyed() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity a = controller.get();
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        ScanResult mi = Radio.ap("Xiaomi", "28:6c:07:8e:21:0b", 2437, -60, "[ESS]");
        // connection before scan: the tick that brings the new list also brings the new connection
        Radio.connect(mi, 72, "127.0.0.23");
        Radio.scan(tp5, hidden, mi);
        // A count of three means a loop tick has run after the new scan; the header is read from
        // that same tick.
        Radio.settle(() -> adapter.getItemCount() == 3);
        assertEquals("Xiaomi", text(a, R.id.textViewSSID));
        assertEquals("72", text(a, R.id.textViewMyConnectionLinkSpeed));
        // 2437 MHz is 2.4 GHz channel 6.
        assertEquals("6", text(a, R.id.textViewChannel));

        // After destroy, the data still changes, but the destroyed screen's adapter must keep its
        // three rows.
        controller.destroy();
        Radio.scan(tp5);
        Radio.connect(tp5, 433, "127.0.0.23");
        // Waiting on WifiDataManager shows that a tick ran after destroy before the row count is
        // checked.
        Radio.settle(() -> "TP-LINK_5G".equals(WifiDataManager.getInstance().getSsid()));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void wifiOffShowsNoConnectionAndTheDialogTurnsItOn() throws Exception {
        Radio.wifi().setWifiEnabled(false);
        shadowOf(Radio.wifi()).setStartScanSucceeds(false); // a radio that is off does not scan
        MainActivity a = start().get();
        assertEquals(a.getString(R.string.text_no_wifi_connection), text(a, R.id.textViewSSID));
        // These fields turn INVISIBLE, not GONE, so they keep their space while the SSID field
        // shows the no-connection text.
        for (int id : new int[]{R.id.imageViewFrequency, R.id.textViewChannel, R.id.textViewMyConnectionLinkSpeed, R.id.textViewVendorName})
            assertEquals(View.INVISIBLE, a.findViewById(id).getVisibility());
        // Opening the screen with Wi-Fi off shows an alert; its positive button turns Wi-Fi on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the Wi-Fi state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Radio.wifi().isWifiEnabled());
        // the connection comes while the screen is open: its fields show again
        shadowOf(Radio.wifi()).setStartScanSucceeds(true);
        // With scans succeeding again, the header must fill in while the same activity stays open.
        Radio.settle(() -> text(a, R.id.textViewSSID).equals("TP-LINK_5G"));
        for (int id : new int[]{R.id.imageViewFrequency, R.id.textViewChannel, R.id.textViewMyConnectionLinkSpeed})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    @Test
    public void backdropIsBlurredAndCached() throws Exception {
        MainActivity a = start().get();
        ImageView backdrop = a.findViewById(R.id.backdrop);
        Radio.settle(() -> backdrop.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
        int[] ids = {R.drawable.im_backdrop_1, R.drawable.im_backdrop_2, R.drawable.im_backdrop_3, R.drawable.im_backdrop_4,
                R.drawable.im_backdrop_5, R.drawable.im_backdrop_6, R.drawable.im_backdrop_7, R.drawable.im_backdrop_8,
                R.drawable.im_backdrop_9, R.drawable.im_backdrop_10, R.drawable.im_backdrop_11};
        WifiRecordCache cache = WifiRecordCache.getInstance();
        int picked = 0;
        // Compares by identity to find which backdrop id holds the shown bitmap; 0 means none
        // matched.
        for (int id : ids) if (cache.getBitmap(id) == shown) picked = id;
        assertNotEquals("cached under a backdrop id", 0, picked);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Rebuilds the expected size by decoding with sample size 3 and scaling by 0.3; a decoded
        // width of 640, for example, gives round(192.0) = 192.
        options.inSampleSize = 3;
        Bitmap source = BitmapFactory.decodeResource(a.getResources(), picked, options);
        int w = Math.round(source.getWidth() * 0.3f), h = Math.round(source.getHeight() * 0.3f);
        assertEquals(w, shown.getWidth());
        assertEquals(h, shown.getHeight());
        // The unblurred copy has the same size and ARGB_8888 config, so sameAs can only differ on
        // pixels, and a mismatch means the shown bitmap was blurred.
        assertFalse("blurred", shown.sameAs(Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, false)));

        // whichever id the next load picks, it is cached, so the bitmap shows without a blur
        for (int id : ids) cache.putBitmap(id, shown);
        ImageView next = new ImageView(a);
        NoticeDialogs.loadBackdrop(a, next);
        assertSame(shown, ((BitmapDrawable) next.getDrawable()).getBitmap());
    }

    @Test
    public void fabAndMenuOpenScreens() throws Exception {
        MainActivity a = start().get();
        a.findViewById(R.id.fab).performClick();
        assertEquals(MyDetailsActivity.class.getName(), nextStarted());
        // The two arrays are paired by index: each menu item must open the screen at the same
        // position.
        int[] items = {R.id.action_lan_device, R.id.action_channel_analysis, R.id.action_network_tool, R.id.action_connection_history};
        Class<?>[] screens = {LanDeviceActivity.class, ChannelAnalysisActivity.class, NetworkToolActivity.class, ConnectionHistoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only if the activity handled the item.
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted());
        }
    }

    @Test
    public void menuDialogsShowTheVersion() throws Exception {
        MainActivity a = start().get();
        for (int item : new int[]{R.id.action_function_notice, R.id.action_about}) {
            shadowOf(a).clickMenuItem(item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("1.0", ((TextView) dialog.findViewById(R.id.textViewAboutVersion)).getText().toString());
            // Both dialogs show version 1.0; only the about dialog has the notes view.
            assertEquals(item == R.id.action_about, dialog.findViewById(R.id.textViewAboutNotes) != null);
        }
    }
}
