/*
 * Shared base for screens that want an edge-to-edge window and the app's overflow menu. onCreate
 * applies the window settings before calling the superclass, then onCreateOptionsMenu inflates the
 * main menu. onOptionsItemSelected maps each menu item either to opening another activity or to
 * showing a notice dialog. Subclasses inherit collapseState as a field for tracking
 * collapsing-header state; this class itself never reads it.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.helper.NoticeDialogs;

public class BaseActivity extends AppCompatActivity {
    /**
     * Starts at 0; MyDetailsActivity overwrites it with its own band codes.
     */
    protected int collapseState = 0;
    // configure window
    private void configureWindow() {
        // Window features must be requested before any content is added, which is why onCreate
        // calls this method first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets the layout extend under the status bar, which is then made transparent so the
            // content shows through it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(
                    getResources().getColor(R.color.green_style_colorGreenBackground));
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, and so ahead of any setContentView a subclass makes after
        // calling up.
        configureWindow();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_lan_device:
                Intent intent = new Intent(this, LanDeviceActivity.class);
                startActivity(intent);
                // Returning true marks the click as handled, so no other handler acts on it.
                return true;
            case R.id.action_channel_analysis:
                Intent analysisIntent = new Intent(this, ChannelAnalysisActivity.class);
                startActivity(analysisIntent);
                return true;
            case R.id.action_network_tool:
                Intent networkIntent = new Intent(this, NetworkToolActivity.class);
                startActivity(networkIntent);
                return true;
            case R.id.action_connection_history:
                Intent historyIntent = new Intent(this, ConnectionHistoryActivity.class);
                startActivity(historyIntent);
                return true;
            case R.id.action_function_notice:
                NoticeDialogs.showFunctionsDialog(this);
                return true;
            case R.id.action_about:
                NoticeDialogs.showAboutDialog(this);
                return true;
        }
        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }



}
