package io.github.dorvelio.wificonsultant.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Scales a bitmap down by the given factor and blurs it with a box blur of the given radius, run
 * horizontally and then vertically, on a background thread.
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final float scale;
    private final int radius;
    private OnBlurListener listener;

    public BlurTask(float scale, int radius) {
        this.scale = scale;
        this.radius = radius;
    }

    public void setListener(OnBlurListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap source = bitmaps[0];
        // Clamped to 1 so no side is ever zero, e.g. 3 px at scale 0.1 rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is mutable ARGB_8888, so setPixels can write back and every pixel is one packed
        // 32-bit colour.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The first pass runs along rows (step 1, rows width apart) into temp. The second runs
        // down columns (step width, columns 1 apart) back into pixels.
        boxBlur(pixels, temp, width, height, 1, width);
        boxBlur(temp, pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction; step walks along
     * a line, lineStep from one line to the next.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        // Keeps the window inside the line. Edge pixels average fewer values, e.g. with radius 3
        // the first pixel averages 4.
        int r = Math.min(radius, length - 1);
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha in 0-255 instead of going negative for opaque
                    // colours.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                // Integer division rounds each channel's average down.
                out[start + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onBlurred(bitmap);
        }
    }

    public interface OnBlurListener {
        void onBlurred(Bitmap bitmap);
    }
}
