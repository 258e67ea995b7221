/*
 * Shows details of the access point the device is connected to. On first creation it adds a chart
 * fragment and a details fragment, both flagged as the device's own connection and given the
 * current BSSID. After the layout is set, configureWindow binds the collapsing app bar, whose
 * offset listener switches a custom title between the SSID, a fixed heading and hidden as the
 * header collapses. The back arrow and the system back key both start MainActivity and finish this
 * screen.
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
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.view.fragment.ChartFragment;
import io.github.dorvelio.wificonsultant.view.fragment.MyDetailsFragment;

/**
 * This activity is for demonstrating the information about the AP that the current device is
 * connected to.
 * */
public class MyDetailsActivity extends BaseActivity {

    private Toolbar toolbar;
    private WifiDataManager dataStore;
    private AppBarLayout appBar;
    private ImageView backButton;
    private TextView titleView;
    private CollapsingToolbarLayout collapsingToolbar;


    /**
     * Read once in onCreate, so the expanded title shows the SSID as it was when the screen
     * opened.
     */
    private String connectedSsid = "";

    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // An offset of 0 means the bar is fully expanded, and the offset grows negative while
            // it collapses. With a scroll range of 300, an offset of -300 selects the collapsed
            // band (state 1), and -120 selects the middle band (state 2), which hides the title.
            if (verticalOffset == 0) {
                // Checking the current state means the views are touched only when the band
                // changes, not on every scroll frame.
                if (collapseState != 0) {
                    collapseState = 0;
                    // The collapsing toolbar's own title is kept empty so that only titleView
                    // shows text.
                    collapsingToolbar.setTitle("");
                    titleView.setText(connectedSsid);
                    titleView.setVisibility(View.VISIBLE);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (collapseState != 1) {
                    collapseState = 1;
                    collapsingToolbar.setTitle("");
                    titleView.setText(getString(R.string.activity_my_details_title));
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

    /**
     * This method is private, so it does not replace BaseActivity's method of the same name. Both
     * run: that one from super.onCreate, and this one after setContentView.
     */
    private void configureWindow() {

        appBar = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.my_details_activity_title);

        // No band is shown yet, so the first offset (0, expanded) writes the title.
        collapseState = -1;
        appBar.addOnOffsetChangedListener(offsetListener);
        appBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Clears the built-in title again after every layout pass so it stays empty.
                collapsingToolbar.setTitle("");
            }
        });

        setSupportActionBar(toolbar);

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });

    }



    private void returnToMain() {
        Intent returnIntent = new Intent(this, MainActivity.class);

        // Finishing after starting MainActivity removes this screen from the back stack.
        startActivity(returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_details);

        dataStore = WifiDataManager.getInstance();
        connectedSsid = dataStore.getSsid();


        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would duplicate them.
        if (savedInstanceState == null) {
            ChartFragment overviewChartFragment = new ChartFragment();
            MyDetailsFragment detailsFragment = new MyDetailsFragment();

            // One Bundle instance is shared by both fragments.
            Bundle args = new Bundle();
            args.putBoolean("args-key-my-connection", true);
            args.putString("item-details-wifi-bssid", dataStore.getBssid());

            overviewChartFragment.setArguments(args);
            detailsFragment.setArguments(args);

            getFragmentManager().beginTransaction().add(
                    R.id.details_chart_container, overviewChartFragment).commit();

            getFragmentManager().beginTransaction().add(
                    R.id.details_main_container, detailsFragment).commit();


        }

        // Must follow setContentView because it looks up views in the inflated layout.
        configureWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
