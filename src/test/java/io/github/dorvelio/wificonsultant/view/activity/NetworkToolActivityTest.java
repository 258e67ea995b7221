package io.github.dorvelio.wificonsultant.view.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.scan.CommandTask;
import io.github.dorvelio.wificonsultant.ui.holder.TextViewHolder;
import io.github.dorvelio.wificonsultant.view.fragment.ArpFragment;
import io.github.dorvelio.wificonsultant.view.fragment.NetstatFragment;
import io.github.dorvelio.wificonsultant.view.fragment.PingFragment;

import static io.github.dorvelio.wificonsultant.view.activity.LanDeviceActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkToolActivityTest {
    private NetworkToolActivity activity;

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        Radio.dhcp("127.0.0.23", "127.0.0.9", "255.255.255.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", 3600);
        activity = Robolectric.buildActivity(NetworkToolActivity.class).setup().get();
    }

    @Test
    public void pingNetstatAndArpListTheirOutput() throws Exception {
        View ping = page(PingFragment.class);
        ((EditText) ping.findViewById(R.id.editTextInput)).setText("127.0.0.2");
        // Typing into the field updates the command preview before anything runs.
        assertEquals("ping 127.0.0.2", text(ping, R.id.textViewCommand));
        ping.findViewById(R.id.imageViewPing).performClick();
        // The second click comes while the first ping still runs, and the test then waits for the
        // please-wait text to show.
        ping.findViewById(R.id.imageViewPing).performClick();
        String wait = activity.getString(R.string.network_tool_pls_wait);
        Radio.settle(() -> shows(activity.getWindow().getDecorView(), wait));
        assertTrue(finished(ping, "packet loss").get(0).startsWith("PING 127.0.0.2 "));

        View netstat = page(NetstatFragment.class);
        netstat.findViewById(R.id.btn).performClick();
        assertEquals("netstat", text(netstat, R.id.textViewCommand));
        assertTrue(finished(netstat, "Active").get(0).startsWith("Active Internet connections"));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // After moving to page 2, idles the main looper so the arp fragment exists with a view
        // before page() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        View arp = page(ArpFragment.class);
        arp.findViewById(R.id.btn).performClick();
        assertEquals("cat /proc/net/arp", text(arp, R.id.textViewCommand));
        assertTrue(finished(arp, "IP address").get(0).startsWith("IP address"));
    }

    @Test
    public void emptyFieldPingsTheGateway() throws Exception {
        View ping = page(PingFragment.class);
        ping.findViewById(R.id.imageViewPing).performClick();
        // With a blank field, the preview names the gateway and marks it as the default.
        assertEquals("ping 127.0.0.9 (by default)", text(ping, R.id.textViewCommand));
        assertTrue(finished(ping, "packet loss").get(0).startsWith("PING 127.0.0.9 "));
    }

    @Test
    public void taskRunsFromStartToItsLastLine() throws Exception {
        List<String> lines = new ArrayList<>();
        CommandTask task = new CommandTask(3, lines::add);
        // Not running before execute, running right after it, and not running once its output has
        // ended.
        assertFalse(task.isRunning());
        task.execute("");
        assertTrue(task.isRunning());
        Radio.settle(() -> !task.isRunning());
        assertTrue(lines.get(0).startsWith("IP address"));
    }

    /**
     * Matches the exact class, so a subclass is not found; throws if the pager has not created
     * that fragment.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) return fragment.getView();
        }
        throw new AssertionError(type + " not created");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for a line containing the marker and returns the lines the page lists. */
    private static List<String> finished(View page, String marker) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        Radio.settle(() -> list.getAdapter().getItemCount() > 0); // a first process start can take seconds
        List<String> lines = new ArrayList<>();
        Radio.settle(() -> {
            // The list is rebuilt on each attempt while rows keep arriving; without clear, earlier
            // lines would repeat.
            lines.clear();
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Every row uses holder type 0 and is read as a TextViewHolder.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                lines.add(((TextViewHolder) holder).textView.getText().toString());
            }
            return lines.stream().anyMatch(line -> line.contains(marker));
        });
        return lines;
    }
}
