/*
 * Lists previously connected Wi-Fi networks in a vertical XRecyclerView whose rows come from a
 * WifiHistoryAdapter built with this activity. onCreate sets the layout before initToolbar and
 * initRecyclerView, because both look up their views in it. The back image only finishes the
 * activity. The pause, resume and destroy overrides just call through to the superclass.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.presenter.adapter.WifiHistoryAdapter;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.view.widget.DividerItemDecoration;

/**
 * Classname: ConnectionHistoryActivity
 * Description: 已连接过的Wifi历史记录页面
 * 只包含一个适配器
 */

public class ConnectionHistoryActivity extends AppCompatActivity {
    private final String tag = "HistoryActivity";
    private Toolbar toolbar;
    private ImageView backButton;
    private XRecyclerView recyclerView;
    private WifiHistoryAdapter adapter;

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
     * 初始化列表
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the activity itself, not the list's context.
        adapter = new WifiHistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are both switched off, and no LoadingListener is set for
        // this list.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // With nested scrolling off, the list does not hand its scrolling to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_history);
        initToolbar();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
