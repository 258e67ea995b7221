/*
 * Hosts three tool pages, Ping, NetStat and Arp, in a swipeable pager with a tab strip. onCreate
 * applies the app theme before inflating the layout, then wires the toolbar's back arrow to finish
 * the activity. It then builds the pager adapter from a fragment list and a matching title list,
 * and styles the strip. It extends AppCompatActivity directly, so BaseActivity's window setup and
 * options menu do not apply here.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.presenter.adapter.TabPagerAdapter;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.view.fragment.ArpFragment;
import io.github.dorvelio.wificonsultant.view.fragment.NetstatFragment;
import io.github.dorvelio.wificonsultant.view.fragment.PingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity serves as a entry point for user to use different tools provided by
 * Android system. This activity uses Ping, Arp and NetStat api for player to quickly get
 * network status data.
 * */

public class NetworkToolActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private Fragment pingFragment;
    private Fragment netStatFragment;
    private Fragment arpFragment;
    private TabPagerAdapter pagerAdapter;
    private final String logTag = "NetworkActivity";

    // instantiate toolbar, button
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        backButton = findViewById(R.id.imageViewBack);
        // The back arrow only finishes this activity, returning to whichever screen launched it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // instantiate and set up viewpager and fragments
    private void initViewPager() {

        viewPager = findViewById(R.id.viewPager);
        tabStrip = findViewById(R.id.pagerTabStrip);

        // New fragment instances are built on every onCreate, including after a configuration
        // change.
        pingFragment = new PingFragment();
        netStatFragment = new NetstatFragment();
        arpFragment = new ArpFragment();

        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(pingFragment);
        fragmentList.add(netStatFragment);
        fragmentList.add(arpFragment);
        // Titles are added in the same order as the fragments: Ping, then NetStat, then Arp.
        List<String> title = new ArrayList<>();
        title.add("Ping");
        title.add("NetStat");
        title.add("Arp");
        // Uses the support fragment manager because the pages are support-library fragments.
        pagerAdapter = new TabPagerAdapter(fragmentList, title, getSupportFragmentManager());

        // connect the pagerview to fragments and hand them over to adapter,
        // which in turn connect to tab strip
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setTextColor(getResources().
                getColor(R.color.green_style_colorWhiteBackground));
        // The size is given in sp, so it follows the user's font-scale setting.
        tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        // With the full underline off, only the indicator under the selected tab is drawn.
        tabStrip.setDrawFullUnderline(false);
        // These padding values are in pixels, not dp.
        tabStrip.setPadding(0, 10, 0, 10);
        tabStrip.setTabIndicatorColor(getResources().
                getColor(R.color.green_style_colorWhiteBackground));

        tabStrip.setBackgroundColor(
                getResources().getColor(R.color.green_style_colorGreenBackground));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so anything it sets on the activity is in place when the
        // layout inflates.
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_network_tool);

        initToolbar();
        initViewPager();
    }

}
