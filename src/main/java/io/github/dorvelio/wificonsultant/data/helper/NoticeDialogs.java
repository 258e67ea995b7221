/*
 * Static UI helpers: dialogs for enabling Wi-Fi, describing the app and showing version notes; a
 * loader for a random blurred backdrop; and toUpperOrEmpty, which other classes use to normalize
 * BSSID keys. Each dialog inflates its layout, fills in its views and shows itself immediately
 * with a confirm button. loadBackdrop shares blurred bitmaps through WifiRecordCache, keyed by
 * drawable resource id, so a backdrop is blurred only once while that cache holds it.
 */
package io.github.dorvelio.wificonsultant.data.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.util.AppUtils;
import io.github.dorvelio.wificonsultant.util.BlurTask;
import io.github.dorvelio.wificonsultant.scan2.WifiScanner;

public class NoticeDialogs {

    /**
     * 显示打开wifi对话框
     *
     * @param context context
     */
    public static void showOpenWifiDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through its single button.
        builder.setCancelable(false);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_open_wifi, null);

        builder.setView(contentView);
        builder.setPositiveButton(context.getString(R.string.dialog_about_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Enabling Wi-Fi directly can throw SecurityException. The fallback opens the
                // system Wi-Fi settings screen so the user can switch Wi-Fi on by hand.
                try {
                    WifiScanner.getInstance(context).enableWifi();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Drawable ids that loadBackdrop picks from at random; adding a resource here adds it to the
     * draw.
     */
    private static final int[] backdropIds = {R.drawable.im_backdrop_1, R.drawable.im_backdrop_2, R.drawable.im_backdrop_3, R.drawable.im_backdrop_4, R.drawable.im_backdrop_5, R.drawable.im_backdrop_6, R.drawable.im_backdrop_7, R.drawable.im_backdrop_8, R.drawable.im_backdrop_9, R.drawable.im_backdrop_10, R.drawable.im_backdrop_11};

    /**
     * Maps null to "" and upper-cases anything else, e.g. "aa:bb" becomes "AA:BB", so lookups with
     * mixed-case BSSIDs hit the same entry.
     */
    public static String toUpperOrEmpty(String s) {
        return s != null ? s.toUpperCase() : "";
    }

    /**
     * 加载背景
     *
     * @param context   context
     * @param imageView 背景控件
     */
    public static void loadBackdrop(final Context context, final ImageView imageView) {

        final WifiRecordCache cache = WifiRecordCache.getInstance();

        // Math.random() is below 1, so the index runs from 0 to length minus 1 and never overruns
        // the array.
        int random = (int) (Math.random() * backdropIds.length);

        final int resId = backdropIds[random];

        // A hit means this backdrop was already blurred, so it is shown synchronously and nothing
        // is decoded.
        Bitmap bitmap = cache.getBitmap(resId);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding downsampled keeps the bitmap small before blurring. The blurred result, not
            // this bitmap, is what gets displayed and cached.
            options.inSampleSize = 3;

            Bitmap temp = BitmapFactory.decodeResource(context.getResources(), resId, options);

            BlurTask blurTask = new BlurTask(0.3f, 30);

            // The listener sets the image and stores the blurred bitmap under the same resource
            // id, so the next pick of this id takes the cache path.
            blurTask.setListener(new BlurTask.OnBlurListener() {
                @Override
                public void onBlurred(final Bitmap blur) {
                    imageView.setImageBitmap(blur);
                    if (cache != null) {
                        cache.putBitmap(resId, blur);
                    }
                }
            });

            blurTask.execute(temp);
        }
    }

    /**
     * 显示app介绍
     *
     * @param context context
     */
    public static void showFunctionsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_functions, null);
        TextView tvVersion = view.findViewById(R.id.textViewAboutVersion);

        tvVersion.setText(AppUtils.getVersionName());

        builder.setView(view);
        // A null listener makes the button only dismiss the dialog.
        builder.setPositiveButton(context.getString(R.string.dialog_about_confirm), null);
        builder.create().show();
    }

    /**
     * 显示关于对话框
     *
     * @param context context
     */
    public static void showAboutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_about, null);

        // 版本信息
        TextView tvVersion = view.findViewById(R.id.textViewAboutVersion);
        tvVersion.setText(AppUtils.getVersionName());

        // 跳转文本
        TextView tvNote = view.findViewById(R.id.textViewAboutNotes);
        // The fromHtml overload that takes flags exists only from Android N; older versions use
        // the single-argument form with the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvNote.setText(Html.fromHtml("更新说明：<a href='https://www.coolapk.com/apk/YOUR_APP_ID' style='text-decoration:none; color:#1fbba6'>前往酷安</a>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvNote.setText(Html.fromHtml("更新说明：<a href='https://www.coolapk.com/apk/YOUR_APP_ID' style='text-decoration:none; color:#1fbba6'>前往酷安</a>"));
        }
        // Without a LinkMovementMethod, the anchor in the note would render but not respond to
        // taps.
        tvNote.setMovementMethod(LinkMovementMethod.getInstance());
        // 自动转http链接
        tvNote.setAutoLinkMask(Linkify.WEB_URLS);


        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.dialog_about_confirm), null);
        builder.create().show();
    }
}
