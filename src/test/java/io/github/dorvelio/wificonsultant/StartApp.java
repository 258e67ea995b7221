/*
 * Runs the app end to end under Robolectric. It loads the Wi-Fi surroundings into the shadows,
 * starts the splash screen, answers its permission request with Allow and waits for the splash to
 * start the main screen. It then builds that screen from the same intent. Once the list has rows
 * and pending work has settled, it prints the header and every row and saves a picture of the
 * screen. The radio data comes from the shadows, so the output depends only on the surroundings
 * file.
 */
package io.github.dorvelio.wificonsultant;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import io.github.dorvelio.wificonsultant.view.activity.MainActivity;
import io.github.dorvelio.wificonsultant.view.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would: the Wi-Fi surroundings come from
 * stubs/surroundings.properties (or -Dsurroundings=FILE), the user allows the permissions, the
 * splash leads to the main screen, whose header and rows are printed and whose picture is saved
 * as target/main-screen.png. Run by the README's start command, not by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Radio.SignalLevels.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Loaded before any activity exists, so the first read of Wi-Fi state already sees these
        // values.
        Radio.load(System.getProperty("surroundings", "stubs/surroundings.properties"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Null when the splash requested no permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // the user taps Allow
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is delivered directly, as the system would deliver it after the dialog.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // the first intent started may be the permission request; the main screen is built from
        // the one that the splash starts after its delay
        ComponentName mainScreen = new ComponentName(splash, MainActivity.class);
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        try {
            Radio.settle(() -> {
                // Each call takes the intent off the queue, so intents for other screens are
                // skipped once and not seen again.
                Intent started = shadowOf(splash.getApplication()).getNextStartedActivity();
                if (started != null && mainScreen.equals(started.getComponent())) next[0] = started;
                return next[0] != null;
            });
        } catch (AssertionError e) {
            // Replaces settle's general message with one that names the step that failed.
            throw new AssertionError("SplashActivity did not start MainActivity in time");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Radio.settle(() -> list.getAdapter().getItemCount() > 0);
        // The extra second and a final settle let late background results reach the screen before
        // it is printed.
        Thread.sleep(1000);
        Radio.settle(() -> true);

        System.out.println("== " + text(main, R.id.textViewSSID) + "  信道 " + text(main, R.id.textViewChannel)
                + "  " + text(main, R.id.textViewMyConnectionLinkSpeed) + " Mbps  " + text(main, R.id.textViewVendorName));
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each row prints every row, including those not laid out on
            // screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println(String.format("%-16s %-10s %-18s %s", text(holder.itemView, R.id.textViewSSID),
                    text(holder.itemView, R.id.textViewChannel), text(holder.itemView, R.id.textViewDetail),
                    text(holder.itemView, R.id.textViewVendorName)));
        }
        screenshot(main, new File("target/main-screen.png"));
    }

    /**
     * Accepts an activity, searched through its decor view, or any view; the id must name a
     * TextView inside it.
     */
    private static String text(Object root, int id) {
        View parent = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at the display size gives the views their sizes before they are
        // drawn into the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
