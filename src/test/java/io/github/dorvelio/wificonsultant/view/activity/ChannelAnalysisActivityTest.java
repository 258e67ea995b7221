/*
 * Drives ChannelAnalysisActivity against fake scan results. It checks each band's tab title, best
 * channel, stacked chart and per-channel rows, then checks that a later scan refreshes the 2.4 GHz
 * tab and that the back arrow finishes the screen. The scanner is started through WifiDataManager,
 * and the test waits until SignalRecorder holds all five results before building the activity.
 * best and rows read what a tab's views show at that moment.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.chart.view.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.presenter.adapter.TabPagerAdapter;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;
import io.github.dorvelio.wificonsultant.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelAnalysisActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        // Grants every permission in the app's required list, so the screens and scanner can run.
        shadowOf(app).grantPermissions(AppUtils.REQUIRED_PERMISSIONS);
    }

    @Test
    public void tabsShowEachBand() throws Exception {
        ScanResult[] aps = {Radio.ap("A", "00:00:0c:00:00:01", 2412, -40, "[ESS]"),
                Radio.ap("B", "00:00:0c:00:00:02", 2412, -50, "[ESS]"), Radio.ap("C", "00:00:0c:00:00:03", 2437, -70, "[ESS]"),
                Radio.ap("E", "00:00:0c:00:00:05", 5180, -65, "[ESS]"), Radio.ap("F", "00:00:0c:00:00:06", 5745, -75, "[ESS]")};
        Radio.scan(aps);
        Radio.dhcp("127.0.0.5", "127.0.0.1", "255.0.0.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", 60);
        // the main screen has the scanner running before the menu is used
        WifiDataManager.getInstance();
        // Waits until all five fake access points have been recorded.
        Radio.settle(() -> SignalRecorder.getInstance().getBssidResults().size() == 5);
        ChannelAnalysisActivity act = Robolectric.buildActivity(ChannelAnalysisActivity.class).setup().get();
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) act.findViewById(R.id.viewPager)).getAdapter();
        assertEquals("2.4G 信道 5G 信道", pages.getPageTitle(0) + " " + pages.getPageTitle(1));
        View tab24 = pages.getItem(0).getView(), tab5 = pages.getItem(1).getView();
        // Each tab's model loads in the background, so the test waits until both tabs show
        // best-channel text.
        Radio.settle(() -> best(tab24).length() > 0 && best(tab5).length() > 0);

        // Only channels 1 and 6 are used on 2.4 GHz, so 2 is the first free channel.
        assertEquals("最佳信道: 2", best(tab24));
        ChartView chart = tab24.findViewById(R.id.stackBarChartViewChannel);
        // Channel 1 carries A and B, so two series are stacked.
        assertEquals(2, chart.getData().size());
        // A at -40 gives 100 - 40 = 60 on channel 1, and C at -70 gives 30 at index 5 (channel 6).
        assertEquals(60f, chart.getData().get(0).getValue(0), 0);
        assertEquals(30f, chart.getData().get(0).getValue(5), 0);
        // The second series holds B at -50, the second access point on channel 1.
        assertEquals(50f, chart.getData().get(1).getValue(0), 0);
        // Only channels with results get a row, and within a row B (-50) is listed before A (-40).
        assertEquals("1: B -50, A -40 | 6: C -70", rows(tab24));
        // Channels 36 and 149 are taken on 5 GHz, so 40 is the first free one.
        assertEquals("最佳信道: 40", best(tab5));
        // No 5 GHz channel has two access points, so one series is enough.
        assertEquals(1, ((ChartView) tab5.findViewById(R.id.stackBarChartViewChannel)).getData().size());
        assertEquals("36: E -65 | 149: F -75", rows(tab5));

        // a new scan reloads the model
        aps[2] = Radio.ap("G", "00:00:0c:00:00:07", 2417, -60, "[ESS]");
        Radio.scan(aps);
        Radio.settle(() -> best(tab24).equals("最佳信道: 3"));

        act.findViewById(R.id.imageViewBack).performClick();
        assertTrue(act.isFinishing());
    }

    private static String best(View tab) {
        return ((TextView) tab.findViewById(R.id.textViewBestChannel)).getText().toString();
    }

    /**
     * Binds every adapter position into a fresh holder and formats it as "channel: SSID RSSI,
     * ...", with rows joined by " | ".
     */
    private static String rows(View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            b.append(i > 0 ? " | " : "").append(((TextView) holder.itemView.findViewById(R.id.textViewChannel)).getText()).append(":");
            ViewGroup signals = holder.itemView.findViewById(R.id.linearLayoutDetail);
            for (int j = 0; j < signals.getChildCount(); j++) {
                b.append(j > 0 ? "," : "").append(" ").append(((TextView) signals.getChildAt(j).findViewById(R.id.textViewSSID)).getText())
                        .append(" ").append(((TextView) signals.getChildAt(j).findViewById(R.id.textViewRSSI)).getText());
            }
        }
        return b.toString();
    }
}
