/*
 * Shows scanned Wi-Fi networks under a collapsing header that describes the current connection.
 * onCreate sets up the toolbar and backdrop, then checks permissions. configureWindow builds the
 * scanner, header and list only once the permissions are held: either immediately, or after
 * EasyPermissions reports a grant, which also schedules a scan. After that, scanListener passes
 * new connection info to the header presenter and new result lists to the adapter. The presenter
 * fills the header through summaryListener.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.helper.NoticeDialogs;
import io.github.dorvelio.wificonsultant.data.helper.WifiRecordCache;
import io.github.dorvelio.wificonsultant.presenter.NetworkStatusPresenter;
import io.github.dorvelio.wificonsultant.presenter.adapter.ScanResultAdapter;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.util.BlurTask;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.view.listener.WifiSummaryListener;
import io.github.dorvelio.wificonsultant.view.widget.DividerItemDecoration;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Classname: MainActivity
 * Description: 扫描列表的Activity
 * 包含header的配置文件
 */

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    private final String tag = "MainActivity";
    /**
     * This code is passed to EasyPermissions when asking for permissions and comes back with the
     * result.
     */
    private final int requestCode = 1911;
    private ImageView headerImage, frequencyImage;
    private TextView ssidText, channelText, linkSpeedText, vendorText;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private XRecyclerView recyclerView;
    private ImageView backdropImage;
    private LinearLayout toolbarTitle;

    /**
     * Both fields are first read in configureWindow and are then replaced by each scanListener
     * callback that carries non-null data.
     */
    private WifiInfo wifiInfo;
    private List<ScanResult> scanResults;
    /**
     * This stays null until configureWindow runs, and for the whole life of the activity if
     * permissions are denied. That is why onDestroy checks it before use.
     */
    private WifiScanner wifiScanner;
    private ScanResultAdapter scanAdapter;
    private Bitmap backdropBitmap;
    private WifiRecordCache recordCache;
    private NetworkStatusPresenter headerPresenter;
    private BlurTask blurTask;

    /**
     * 初始化Wifi扫描器、头部及列表
     */
    private void configureWindow() {
        // The listener is added before initRecyclerView reads the current results, so later scan
        // results reach the adapter through scanListener.
        // initHeader comes first: it makes WifiDataManager, whose listener must take each new
        // connection before scanListener refreshes the header from it.
        wifiScanner = WifiScanner.getInstance(this);
        initHeader();
        wifiScanner.addListener(scanListener);
        // When Wi-Fi is off, the dialog is shown but setup still continues, so the list starts
        // from whatever getScanResults returns.
        if (!wifiScanner.isWifiEnabled()) {
            NoticeDialogs.showOpenWifiDialog(this);
        }
        initRecyclerView();
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        appBarLayout = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        fab = findViewById(R.id.fab);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.GONE);

        // The built-in title is blanked after every app bar layout and on each state change below,
        // so a title appears only through toolbarTitle.
        appBarLayout.addOnOffsetChangedListener(appBarListener);
        appBarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                collapsingToolbar.setTitle("");
            }
        });
        setSupportActionBar(toolbar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens MyDetailsActivity on top of this screen without finishing it.
                Intent intent = new Intent(MainActivity.this, MyDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化背景图
     */
    private void initBackdrop() {
        backdropImage = findViewById(R.id.backdrop);
        NoticeDialogs.loadBackdrop(this, backdropImage);
    }

    /**
     * 初始化列表，并配置适配器
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts from the list the scanner holds now. From then on, scanResults
        // mirrors the last list passed to updateResults.
        scanResults = wifiScanner.getScanResults();
        scanAdapter = new ScanResultAdapter(this, scanResults);
        recyclerView.setAdapter(scanAdapter);
        // Pull and load-more are disabled, yet a listener and footer texts are still set. If
        // either loading state is ever entered, the listener ends it at once.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(loadingListener);
        recyclerView.setFootViewText("加载更多", "别拉了，都没了");
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 列表的加载监听器，回调后直接结束列表的加载状态
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            recyclerView.refreshComplete();
        }

        @Override
        public void onLoadMore() {
            recyclerView.loadMoreComplete();
        }
    };

    /**
     * toolbar滑动监听，用于显示或隐藏标题组件
     * collapseState: 0 展开，1 折叠，2 中间状态
     */
    private AppBarLayout.OnOffsetChangedListener appBarListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when expanded and negative while collapsing. With a scroll range
            // of 400, -400 is state 1 and shows toolbarTitle, while -100 is state 2 and hides it.
            // The small title is visible only when the bar is fully collapsed. The collapseState
            // check makes each branch act once per change.
            if (verticalOffset == 0) {
                if (collapseState != 0) {
                    collapseState = 0;
                    collapsingToolbar.setTitle("");
                    toolbarTitle.setVisibility(View.GONE);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (collapseState != 1) {
                    collapseState = 1;
                    collapsingToolbar.setTitle("");
                    toolbarTitle.setVisibility(View.VISIBLE);
                }
            } else {
                if (collapseState != 2) {
                    collapseState = 2;
                    collapsingToolbar.setTitle("");
                    toolbarTitle.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 用于实时变更列表内容的监听器
     */
    WifiScanner.ScanListener scanListener = new WifiScanner.ScanListener() {
        @Override
        public void onConnectionInfo(WifiInfo mWifiInfo) {
            // Null info is ignored, and so is any call that arrives before initHeader has created
            // the presenter.
            if (mWifiInfo != null && headerPresenter != null) {
                headerPresenter.refresh();
                wifiInfo = mWifiInfo;
            }
        }

        @Override
        public void onScanResults(List<ScanResult> results) {
            // Results arriving before initRecyclerView builds the adapter are skipped; the adapter
            // then starts from getScanResults instead.
            if (scanAdapter != null && results != null) {
                scanAdapter.updateResults(results);
                scanResults = results;
            }
        }
    };

    /**
     * 用于实时变更头部图的监听器
     */
    WifiSummaryListener summaryListener = new WifiSummaryListener() {
        // This listener is handed to the NetworkStatusPresenter in initHeader. It fills the header
        // and reveals the views that initHeader hides when there is no connection.
        @Override
        public void onWifiSummaryChanged(String ssid,
                                         String linkSpeed,
                                         String vendor,
                                         String frequency,
                                         String channel,
                                         int headerId,
                                         boolean is5G) {
            ssidText.setText(ssid);
            channelText.setText(channel);
            linkSpeedText.setText(linkSpeed);
            // initHeader hides these while there is no connection.
            frequencyImage.setVisibility(View.VISIBLE);
            channelText.setVisibility(View.VISIBLE);
            linkSpeedText.setVisibility(View.VISIBLE);
            if (is5G) {
                frequencyImage.setImageResource(R.drawable.ic_svg_graph_white_5g);
            } else {
                frequencyImage.setImageResource(R.drawable.ic_svg_graph_white_2_4g);
            }
            headerImage.setImageResource(headerId);
            // The vendor line is shown only for a non-empty name. Otherwise its text and
            // visibility stay as they were, so after a start with no connection it remains hidden.
            if (vendor != null && !vendor.equals("")) {
                vendorText.setText(vendor);
                vendorText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 初始化头部及其相关组件
     */
    private void initHeader() {
        headerImage = findViewById(R.id.imageViewHeader);
        frequencyImage = findViewById(R.id.imageViewFrequency);
        ssidText = findViewById(R.id.textViewSSID);
        channelText = findViewById(R.id.textViewChannel);
        linkSpeedText = findViewById(R.id.textViewMyConnectionLinkSpeed);
        vendorText = findViewById(R.id.textViewVendorName);
        // refresh runs once here, before configureWindow adds scanListener. No scan callback can
        // reach the presenter before this first refresh.
        headerPresenter = new NetworkStatusPresenter(summaryListener, headerImage, vendorText);
        headerPresenter.refresh();
        // wifiScanner is already set, because configureWindow assigns it before calling
        // initHeader. On a null connection the SSID line shows the no-connection text and the
        // other items stay hidden until summaryListener reveals them.
        wifiInfo = wifiScanner.getConnectionInfo();
        if (wifiInfo == null) {
            ssidText.setText(getString(R.string.text_no_wifi_connection));
            frequencyImage.setVisibility(View.INVISIBLE);
            channelText.setVisibility(View.INVISIBLE);
            linkSpeedText.setVisibility(View.INVISIBLE);
            vendorText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 检查权限，并进行申请
     */
    private void checkPermissions() {
        // configureWindow runs directly only when every required permission is already held.
        // Otherwise the request is sent, and setup waits for onPermissionsGranted.
        boolean hasPermission = false;
        if (!EasyPermissions.hasPermissions(this, AppUtils.REQUIRED_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_notice), requestCode, AppUtils.REQUIRED_PERMISSIONS);
        } else {
            hasPermission = true;
        }
        if (hasPermission) {
            configureWindow(); // 获取权限后再开始
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Unlike the direct path in checkPermissions, this path also schedules a scan right after
        // setup.
        configureWindow();
        wifiScanner.scheduleScan();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Rather than showing the list without the permissions, the activity closes after the
        // toast.
        Toast.makeText(this, getString(R.string.no_permission_notice), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        initBackdrop();
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the scanner from calling scanListener after destruction,
        // since its callbacks touch this activity's header and adapter.
        if (wifiScanner != null) {
            wifiScanner.removeListener(scanListener);
            wifiScanner = null;
        }
        // The image view is cleared before recycle, so it no longer draws the bitmap being
        // recycled.
        if (backdropBitmap != null && !backdropBitmap.isRecycled()) {
            backdropImage.setImageResource(0);
            backdropBitmap.recycle();
            backdropBitmap = null;
        }
        if (recordCache != null) {
            recordCache = null;
        }
        if (blurTask != null) {
            blurTask = null;
        }
        if (headerPresenter != null) {
            // The presenter holds the header image and vendor views, so it is released before the
            // reference is dropped.
            headerPresenter.release();
            headerPresenter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Without this forwarding, EasyPermissions would call neither onPermissionsGranted nor
     * onPermissionsDenied. configureWindow would then never run after the system dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward results to the EasyPermission handler
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
