/*
 * Lists the devices found on the local network in a vertical XRecyclerView fed by a
 * LanDeviceAdapter. onCreate looks up the no-connection notice and the progress bar and hides
 * both. Only then does it build the adapter, which is handed those two views. The floating button
 * asks the adapter for a new scan and reveals the progress bar. onDestroy unregisters and drops
 * the adapter, which turns later button clicks into no-ops.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.presenter.adapter.LanDeviceAdapter;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.view.widget.DividerItemDecoration;
import io.github.dorvelio.wificonsultant.view.widget.Win10Progressbar;

/**
 * Classname: LanDeviceActivity
 * Description: 扫描局域网连接设备的展示页面
 */

public class LanDeviceActivity extends AppCompatActivity {

    private final String tag = "LanDeviceActivity";
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView noConnectionText;
    private Win10Progressbar progressBar;
    private FloatingActionButton fab;
    private XRecyclerView recyclerView;
    private LanDeviceAdapter adapter;

    /**
     * 初始化标题栏
     */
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

    /**
     * 初始化列表，并配置适配器
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the notice text and the progress bar. Within this activity the bar
        // is only hidden in onCreate and only shown by the button, never hidden again.
        adapter = new LanDeviceAdapter(this, noConnectionText, progressBar);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_lan_device);
        // These two views must be found before initRecyclerView runs, because the adapter
        // constructor receives them. Calling it earlier would hand the adapter null references.
        noConnectionText = findViewById(R.id.textViewNoConnectionNotice);
        noConnectionText.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressbar);
        // The colour is passed as a hex string. The bar starts hidden and appears only when a scan
        // is requested from the button.
        progressBar.setColor("#1fbba6");
        progressBar.setVisibility(View.GONE);
        initToolbar();
        initRecyclerView();
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter is set to null in onDestroy, so clicks after that do nothing. A click
                // asks the adapter for a device refresh and then shows the progress bar.
                if (adapter != null) {
                    adapter.requestDeviceRefresh();
                    progressBar.setVisibility(View.VISIBLE);
                    Snackbar.make(view, "开始扫描，请稍后。", Snackbar.LENGTH_SHORT).
                            setAction("请稍后。", null).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister runs while the reference still exists. Clearing the field afterwards makes
        // the null check in the button handler skip any click that arrives late.
        if (adapter != null) {
            adapter.unregister();
            adapter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
