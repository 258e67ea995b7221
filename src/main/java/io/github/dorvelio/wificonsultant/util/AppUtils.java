/*
 * Static helpers shared by the screens: the permission list, status bar colouring, the app's
 * version name, memory-saving image decoding and the Wi-Fi interface's hardware address. Each
 * helper stands alone and keeps no state.
 */
package io.github.dorvelio.wificonsultant.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import io.github.dorvelio.wificonsultant.MyApplication;
import io.github.dorvelio.wificonsultant.R;

import java.net.NetworkInterface;
import java.net.SocketException;

public class AppUtils {

    /**
     * Wi-Fi state, changing it, and location, without which scan results stay empty.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 状态栏使用绿色背景色
     */
    public static void applyTheme(Activity activity) {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar. The
        // colour shows only when the translucent flag is cleared and the window draws the bar
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.green_style_colorGreenBackground));
        }
    }

    public static String getVersionName() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package cannot be found.
            return "";
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least as large as
     * requested.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // A 1000x800 image asked for at 200x200 tries 2 (500x400), then 4 (250x200), stops at 8
        // (125x100) and decodes at 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * wlan0 的硬件地址，形如 AA:BB:CC:DD:EE:FF；没有时返回 null
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            // Also returns null when there is no wlan0 interface.
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) builder.append(':');
                // %02X prints a negative byte as its unsigned value, so -1 gives "FF".
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}
