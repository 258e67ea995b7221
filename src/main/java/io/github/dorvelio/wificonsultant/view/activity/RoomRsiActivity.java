/*
 * Shows the activity_room_rssi layout with a toolbar whose back arrow finishes the activity. The
 * only other state is an optional LanDeviceAdapter, which onDestroy unregisters and drops if one
 * is present.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.presenter.adapter.LanDeviceAdapter;

public class RoomRsiActivity extends AppCompatActivity {

    private final String logTag = "RoomRsiActivity";
    private LanDeviceAdapter deviceAdapter;

    private Toolbar toolbar;
    private ImageView backButton;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupContent() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, which looks up the toolbar and the back arrow
        // in it.
        setContentView(R.layout.activity_room_rssi);
        initToolbar();
        setupContent();
    }

    @Override
    protected void onDestroy() {
        // The superclass teardown runs before the adapter is released.
        super.onDestroy();
        // deviceAdapter is never assigned in this class, so the null check keeps unregister from
        // running on a missing adapter.
        if (deviceAdapter != null) {
            deviceAdapter.unregister();
            // Clearing the field means a second pass through this code skips the unregister call.
            deviceAdapter = null;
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
