/*
 * Draws a round gauge: a faint disk, a rotating gradient wedge, a solid inner disk that leaves a
 * ring, and the RSSI number with a dBm label. onSizeChanged keeps the smaller side as size and
 * calls init, which builds the paints and squares and starts a Handler loop that invalidates every
 * 10 ms. Each onDraw advances the wedge by 3 degrees, so the rotation is driven by that loop.
 * setRssi only stores the value, which the next frame shows; detaching stops the loop.
 */
package io.github.dorvelio.wificonsultant.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View{

    private Paint textPaint, ringPaint, sweepPaint;
    /**
     * Shown until setRssi is called.
     */
    private int rssi = -99;
    private RectF innerRect, outerRect;
    private int padding;
    private int size;
    private int sweepAngle = 0;
    /**
     * Overwritten in every onDraw, so its initial value is never drawn.
     */
    private float sweepValue = 1.f;

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        padding = 20;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(25.f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.parseColor("#1fbba6"));
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        // Centred on the square's middle; the first and last colour stops are equal, so the
        // colours meet without a seam at 0 degrees.
        SweepGradient gradient = new SweepGradient(size / 2, size / 2,
                new int[]{Color.parseColor("#1f86d5"), Color.parseColor("#1687de"),
                        Color.parseColor("#00a1d7"), Color.parseColor("#00a1d7"),
                        Color.parseColor("#1687de"), Color.parseColor("#1f86d5")},
                new float[]{0f, 0.25f, 0.35f, 0.55f, 0.75f, 1.f});

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setColor(Color.parseColor("#1f86d5"));
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        sweepPaint.setStrokeCap(Paint.Cap.ROUND);
        sweepPaint.setShader(gradient);

        // Both squares sit at the view's top-left corner; the inner one is inset 20 px, which sets
        // the width of the ring.
        outerRect = new RectF(0, 0, size, size);
        innerRect = new RectF(padding, padding, size - padding, size - padding);

        // Starts the redraw loop: each message invalidates and posts the next one 10 ms later. The
        // loop of an earlier size is removed first, so only one runs.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, 10L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshHandler != null)
            refreshHandler.removeMessages(1);
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the view.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    invalidate();
                    refreshHandler.sendEmptyMessageDelayed(1, 10L);
                    break;
            }
        }
    };

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setAlpha(50);
        canvas.drawArc(outerRect, 0, 360, true, textPaint);

        // 45 * 3.6 = 162 degrees, that is 45 percent of a full circle.
        sweepValue = (float)(45 * 3.6);

        canvas.drawArc(outerRect, sweepAngle, sweepValue, true, sweepPaint);
        // Drawn after the wedge, so only the 20 px band of the wedge outside the inner disk stays
        // visible.
        canvas.drawArc(innerRect, 0, 360, true, ringPaint);

        textPaint.setAlpha(255);
        textPaint.setTextSize(100.f);
        Rect textBound = new Rect();
        String text = rssi + "";
        textPaint.getTextBounds(text, 0, text.length(), textBound);

        // x centres the number horizontally; putting the baseline half the text height below the
        // middle centres it vertically.
        canvas.drawText(text, size / 2 - textBound.width() / 2, size / 2 + textBound.height() / 2, textPaint);

        int y = textBound.height() / 2 + size / 2;

        textPaint.setTextSize(35.f);
        String title = "dBm";
        textPaint.getTextBounds(title, 0, title.length(), textBound);
        float x = size / 2 - textBound.width() / 2;

        // The label's baseline sits its own height plus 20 px below the number's baseline.
        canvas.drawText(title, x, y + textBound.height() + 20, textPaint);

        sweepAngle += 3;

        // Resets to 1, not 0, once a full turn is reached.
        if (sweepAngle >= 360)
            sweepAngle = 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the smaller side, e.g. 300 by 200 gives 200, so the gauge stays round.
        size = w > h ? h : w;
        init();
    }
}
