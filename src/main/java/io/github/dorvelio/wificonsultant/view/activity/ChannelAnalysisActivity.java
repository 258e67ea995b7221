/*
 * Shows a toolbar whose back image closes the screen, above a two-page pager. Both pages are
 * ChannelFragments that differ only in the boolean stored under "intent-bundle-is-5g" in their
 * arguments. onCreate sets the layout first, then runs initToolbar and initViewPager, because both
 * look up their views in that layout. The tab strip is restyled in code after the adapter is
 * attached.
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
import io.github.dorvelio.wificonsultant.view.fragment.ChannelFragment;

import java.util.ArrayList;

/**
 * Classname: ChannelAnalysisActivity
 * Description: 信道分析详情页面Activity
 */

public class ChannelAnalysisActivity extends AppCompatActivity {
    private final String tag = "ChannelActivity";
    private Toolbar toolbar;
    private ImageView backButton;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PagerTabStrip tabStrip;
    private Fragment fragment24, fragment5;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        tabStrip = findViewById(R.id.pagerTabStrip);
        // The two pages share one fragment class. Only the "intent-bundle-is-5g" flag tells them
        // apart: false here, true for fragment5.
        fragment24 = new ChannelFragment();
        Bundle args24 = new Bundle();
        args24.putBoolean("intent-bundle-is-5g", false);
        fragment24.setArguments(args24);
        fragment5 = new ChannelFragment();
        Bundle args5 = new Bundle();
        args5.putBoolean("intent-bundle-is-5g", true);
        fragment5.setArguments(args5);
        // The fragment list and the title list are filled in the same order. Index 0 holds the
        // false-flag page with the first title, and index 1 holds the true-flag page with the
        // second.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment24);
        fragments.add(fragment5);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.page_title_2_4_g_channel));
        titles.add(getString(R.string.page_title_5_g_channel));
        pagerAdapter = new TabPagerAdapter(fragments, titles, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTextColor(getResources().getColor(R.color.colorWhiteText));
        // The size of 17 is in scaled pixels, so it follows the user's font-size setting. The
        // padding set below is in raw pixels.
        tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tabStrip.setDrawFullUnderline(false);
        tabStrip.setPadding(0,5,0,5);
        tabStrip.setTabIndicatorColor(getResources().getColor(R.color.colorWhiteText));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.green_style_colorGreenBackground));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_channel_analysis);
        initToolbar();
        initViewPager();
    }
}
