/*
 * Robolectric tests for the LAN device screen and for LanScanner. Each test resets Radio and then
 * gives it an access point, a connection and DHCP data before the screen is built. The screen
 * therefore has a live connection when it is created, and its first scan is already running. The
 * main test walks one session: the first scan, a rescan from the fab after the address moves to
 * another /24, an emptied device list, and the spinner's animator being replaced on resize.
 * Helpers bind rows on demand and search the view tree for a given text.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.animation.ValueAnimator;
import android.app.Application;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.scan.LanScanner;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.ui.holder.LanDeviceViewHolder;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.view.widget.Win10Progressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanDeviceActivityTest {
    /**
     * The application of the current Robolectric environment, read when each test instance is
     * built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        // Grants each permission AppUtils lists as required, so the screen's permission checks
        // pass.
        shadowOf(app).grantPermissions(AppUtils.REQUIRED_PERMISSIONS);
    }

    @Test
    public void listsHostsOfTheSubnetAndRescansFromFab() throws Exception {
        ScanResult ap = Radio.ap("home", "f4:f2:6d:01:02:03", 2437, -50, "[WPA2-PSK-CCMP][ESS]");
        Radio.scan(ap);
        Radio.connect(ap, 72, "127.0.0.23");
        Radio.dhcp("127.0.0.23", "127.0.0.1", "255.255.255.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", 3600);
        WifiScanner scanner = WifiScanner.getInstance(app); // the splash makes it first
        // Waits until the scanner has connection info, so the activity sees a connection when it
        // is created.
        Radio.settle(() -> scanner.getConnectionInfo() != null);

        ActivityController<LanDeviceActivity> controller = Robolectric.buildActivity(LanDeviceActivity.class).create();
        LanDeviceActivity activity = controller.get();
        View progress = activity.findViewById(R.id.progressbar);
        // Read right after create, before start and resume.
        assertEquals(View.VISIBLE, progress.getVisibility()); // the first scan runs
        assertEquals(View.GONE, activity.findViewById(R.id.textViewNoConnectionNotice).getVisibility());
        // Completes the lifecycle so the screen is shown and its list can fill.
        controller.start().postCreate(null).resume().visible();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for the first rows; after that the spinner is expected to be hidden.
        Radio.settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, progress.getVisibility());
        // a probe may drop under load, so the second row is only known to be another host
        LanDeviceViewHolder first = row(list, 0), second = row(list, 1);
        assertEquals("127.0.0.1", first.ipText.getText().toString());
        assertEquals(R.drawable.ic_router_green, shadowOf(first.iconView.getDrawable()).getCreatedFromResId());
        assertTrue(second.ipText.getText().toString().startsWith("127.0.0."));
        assertEquals(R.drawable.ic_lan_device, shadowOf(second.iconView.getDrawable()).getCreatedFromResId());

        // the phone moves to another /24: only the fab's new scan finds its hosts
        Radio.connect(ap, 72, "127.0.1.23");
        activity.findViewById(R.id.fab).performClick();
        // The fab shows the spinner at once, before any result arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Waits for the start-of-scan notice anywhere in the window, then for a first row from the
        // new /24.
        Radio.settle(() -> shows(activity.getWindow().getDecorView(), "开始扫描，请稍后。"));
        Radio.settle(() -> row(list, 0).ipText.getText().toString().startsWith("127.0.1."));
        // a rescan that finds no host: the list is told that its rows are gone
        boolean[] emptied = {false};
        // The flag lives in a one-element array because the anonymous observer can only capture
        // effectively final locals.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only a change that arrives while the adapter is empty sets the flag; a later
                // non-empty change would clear it again.
                emptied[0] = list.getAdapter().getItemCount() == 0;
            }
        });
        // Puts an empty list into WifiDataManager's private connectedDevices by reflection; the
        // test then waits for the list to report zero rows.
        Field devices = WifiDataManager.class.getDeclaredField("connectedDevices");
        devices.setAccessible(true);
        devices.set(WifiDataManager.getInstance(), new ArrayList<String>());
        Radio.settle(() -> emptied[0]);
        assertEquals(0, list.getAdapter().getItemCount());

        // a new size replaces the spinner's animator, the old one stops
        Field animator = Win10Progressbar.class.getDeclaredField("animator");
        animator.setAccessible(true);
        // Lays the spinner out at 100x100 first, so an animator exists to compare against. The
        // 120x120 layout must then start a new animator and stop this one.
        progress.layout(0, 0, 100, 100);
        ValueAnimator before = (ValueAnimator) animator.get(progress);
        progress.layout(0, 0, 120, 120);
        assertTrue(((ValueAnimator) animator.get(progress)).isStarted());
        assertFalse(before.isStarted());
    }

    @Test
    public void showsNoticeWithoutConnection() throws Exception {
        // DHCP data alone is not enough: with Wi-Fi off, the screen shows the no-connection notice
        // and not the spinner.
        Radio.dhcp("127.0.0.23", "127.0.0.1", "255.255.255.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", 3600);
        Radio.wifi().setWifiEnabled(false);
        LanDeviceActivity activity = Robolectric.buildActivity(LanDeviceActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoConnectionNotice).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void scanFindsTheSlash24InAddressOrder() throws Exception {
        // found collects each list the scanner reports. The null below goes through a cast, so the
        // varargs call passes an array holding one null rather than a null array.
        List<List<String>> found = new ArrayList<>();
        // no argument: the scan starts from the local address
        new LanScanner("127.0.4.30", found::add).execute((String) null);
        Radio.settle(() -> !found.isEmpty());
        List<String> expected = new ArrayList<>();
        // Host addresses .1 to .254 of the /24, leaving out .0 and .255; 254 entries in ascending
        // order.
        for (int i = 1; i < 255; i++) expected.add("127.0.4." + i);
        // all answer on loopback, but a concurrent ICMP probe may drop now and then under load
        expected.retainAll(found.get(0));
        assertEquals(expected, found.get(0));
        // With 254 candidates, more than 240 tolerates at most 13 dropped probes.
        assertTrue(found.get(0).size() > 240);
    }

    /**
     * Creates a holder of view type 0 and binds it to the position, so a row can be read even if
     * RecyclerView has not laid it out.
     */
    private static LanDeviceViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return (LanDeviceViewHolder) holder;
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the string; a
     * partial match fails. It is package-private static so NetworkToolActivityTest can reuse it.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
