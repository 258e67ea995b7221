/*
 * Launch screen that draws a background image sized to the screen, shows the version name and
 * fades in the logo, then gates entry on permissions. If the required permissions are already
 * held, it goes straight on. Otherwise it asks for them through EasyPermissions and waits for the
 * granted or denied callback. Going on means creating the WifiScanner instance and, 300 ms later,
 * starting MainActivity and finishing; a denial shows a short message and finishes.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.util.AppUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity provides a splash screen and checks necessary permissions for the application
 * to work properly.
 * */
public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Created along with the activity on the main thread, so posted runnables run on that thread.
     */
    private Handler handler = new Handler();


    private void showSplashImage() {
        // show splash image, falling back to a plain background color
        ImageView imageView = findViewById(R.id.imageViewSplash);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        try {
            // Passes the screen's width and height in pixels as the target size for decoding.
            Bitmap splashBitmap = AppUtils.decodeSampledBitmap(getResources(),
                    R.drawable.splash_bg_2, width, height);
            imageView.setImageBitmap(splashBitmap);
        } catch (RuntimeException ignored) {
            imageView.setBackgroundColor(
                    getResources().getColor(R.color.green_style_colorGreenBackground));
        }
    }


    // only after we managed to check permissions will the WIFI information be ready
    private void checkPermissions() {
        boolean hasPermission = true;

        // When any required permission is missing, the request is made and this method returns
        // without proceeding. The flow then resumes in onPermissionsGranted or
        // onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, AppUtils.REQUIRED_PERMISSIONS)) {
            hasPermission = false;
            // 1911 is the request code passed back to the callbacks, which here ignore it.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_notice), 1911, AppUtils.REQUIRED_PERMISSIONS);
        }

        if (hasPermission) {
            proceedToMain();
        }
    }


    private void proceedToMain() {
        // Creates the scanner instance with the application context rather than this activity,
        // before MainActivity starts.
        WifiScanner.getInstance(getApplicationContext());

        handler.postDelayed(new Runnable() {
            public void run() {
                // create an intent that leads to MainActivity
                Intent mainIntent =
                        new Intent(SplashActivity.this, MainActivity.class);

                startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }, 300);
    }


    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        proceedToMain();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        Toast.makeText(this,
                getString(R.string.no_permission_notice), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let content draw behind both the status bar and the navigation bar,
            // which are then made transparent.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        showSplashImage();
        TextView versionView = findViewById(R.id.textViewVersion);
        versionView.setText(AppUtils.getVersionName());

        // nice-to-have animation
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                findViewById(R.id.imageViewLogo),
                "alpha", 0.35f, 0.5f, 0.7f, 0.8f, 1.0f
        );
        // The fade runs for 200 ms alongside the permission check that follows and does not wait
        // for it.
        anim.setDuration(200);
        anim.start();

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards the system result to EasyPermissions, which calls back into
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
