/*
 * Shows details for one scanned network, taken from the "item-ssid" and "item-bssid" intent
 * extras. On first creation it adds a chart fragment and a connection-details fragment, both given
 * the bssid and a false "args-key-my-connection" flag. It then wires a collapsing app bar whose
 * own title stays empty while titleView shows the SSID. Both the back image and the system back
 * key open MainActivity and finish this screen.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.view.fragment.ConnectionDetailsFragment;
import io.github.dorvelio.wificonsultant.view.fragment.ChartFragment;

/**
 * Classname: ItemDetailsActivity
 * Description: Wifi扫描列表项点击后的详情页面
 */

public class ItemDetailsActivity extends BaseActivity{

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;

    /**
     * The empty defaults only cover a missing intent. If the intent exists but lacks an extra,
     * getStringExtra returns null, and setText(null) then shows an empty title.
     */
    private String ssid = "", bssid = "";

    /**
     * 配置标题栏及其滑动监听器
     */
    private void configureWindow() {
        appBarLayout = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.my_details_activity_title);

        // No band is shown yet, so the first offset (0, expanded) writes the title.
        collapseState = -1;
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        // After every layout of the app bar, its built-in title is cleared, just as each state
        // change below clears it. The name therefore appears only in titleView.
        appBarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                collapsingToolbar.setTitle("");
            }
        });
        setSupportActionBar(toolbar);

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMain();
            }
        });
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        navigateToMain();
    }

    /**
     * AppBar滑动监听，用于显示或隐藏标题组件
     * collapseState: 0 展开，1 折叠，2 中间状态
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when fully expanded and grows negative while collapsing. With a
            // scroll range of 300, an offset of -300 is state 1 and -150 is state 2. The title
            // shows at both ends and hides in between, and each branch runs once per state change.
            if (verticalOffset == 0) {
                if (collapseState != 0) {
                    collapseState = 0;
                    collapsingToolbar.setTitle("");
                    titleView.setText(ssid);
                    titleView.setVisibility(View.VISIBLE);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (collapseState != 1) {
                    collapseState = 1;
                    collapsingToolbar.setTitle("");
                    titleView.setText(ssid);
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (collapseState != 2) {
                    collapseState = 2;
                    collapsingToolbar.setTitle("");
                    titleView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        Intent intent = getIntent();
        if (intent != null) {
            ssid = intent.getStringExtra("item-ssid");
            bssid = intent.getStringExtra("item-bssid");
        }
        // On recreation the fragment manager restores the fragments it already held. Adding them
        // only when savedInstanceState is null avoids putting a second copy in each container.
        if (savedInstanceState == null) {
            ChartFragment chartFragment = new ChartFragment();
            ConnectionDetailsFragment connectionDetailsFragment = new ConnectionDetailsFragment();
            Bundle myArgs = new Bundle();
            // Both fragments receive this same Bundle object, so they get the same bssid and the
            // same false flag.
            myArgs.putBoolean("args-key-my-connection", false);
            myArgs.putString("item-details-wifi-bssid", bssid);
            chartFragment.setArguments(myArgs);
            connectionDetailsFragment.setArguments(myArgs);
            getFragmentManager().beginTransaction().add(R.id.details_chart_container, chartFragment).commit();
            getFragmentManager().beginTransaction().add(R.id.details_main_container, connectionDetailsFragment).commit();
        }
        // configureWindow must come after setContentView, since it finds its views in that layout.
        configureWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
