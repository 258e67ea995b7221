/*
 * Draws an indeterminate spinner of up to four dots chasing each other around a circle.
 * onSizeChanged stores the size, chooses a default stroke width and calls initView, which rebuilds
 * the paint, path and animator and starts an endlessly repeating 0 to 1 animation. Each animation
 * update stores progress and invalidates; onDraw turns progress into eased positions along the arc
 * and draws a short segment per dot. Color, duration and stroke width are read only in initView,
 * so the setters take effect at the next size change; detaching makes the animator cancel itself.
 */
package io.github.dorvelio.wificonsultant.view.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class Win10Progressbar extends View {

    private int viewWidth;
    private int viewHeight;
    private float progress;

    private String color;
    /**
     * 0 or less falls back to 5000 ms per turn.
     */
    private long duration = 0;
    private float strokeWidth = 0;
    /**
     * Used only when strokeWidth is not positive.
     */
    private float defaultStrokeWidth = 7;

    private ValueAnimator animator;
    private Path path;
    private PathMeasure pathMeasure;
    private Paint paint;
    /**
     * Cleared on detach; the update listener then cancels the animator instead of redrawing.
     */
    private boolean running = true;

    public Win10Progressbar(Context context) {
        super(context);
    }

    public Win10Progressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Win10Progressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Win10Progressbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView() {
        Log.i("Progress", "init");
        // The animator of an earlier size is replaced, so it is stopped first.
        if (animator != null)
            animator.cancel();
        initPaint();
        initPath();
        initAnimator();
        running = true;
        animator.start();
    }

    private void initPaint() {
        paint = new Paint();
        // With a round cap, each 1-unit segment is drawn as a dot about one stroke width across.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        if (strokeWidth > 0) {
            paint.setStrokeWidth(strokeWidth);
        } else {
            paint.setStrokeWidth(defaultStrokeWidth);
        }
        if (color == null) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.parseColor(color));
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initPath() {
        path = new Path();
        // Centred on the origin because onDraw translates the canvas to the view's centre, and
        // inset 9 px so the stroke stays inside; a width of 100 gives x from -41 to 41.
        RectF rectF = new RectF(
                -(viewWidth / 2 - 9),
                -(viewHeight / 2 - 9),
                (viewWidth / 2 - 9),
                (viewHeight / 2 - 9)
        );
        // Starts at the top (-90 degrees) and runs clockwise just short of a full turn.
        path.addArc(
                rectF,
                -90f,
                359.9f
        );
        pathMeasure = new PathMeasure(path, false);
    }

    private void initAnimator() {
        long d = 5000;
        if (duration > 0) d = duration;
        animator = ValueAnimator.ofFloat(0.f, 1.f).setDuration(d);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (running) {
                    progress = (float) animation.getAnimatedValue();
                    Win10Progressbar.this.invalidate();
                } else {
                    animator.cancel();
                }
            }
        });
    }

    public String getColor() {
        return color;
    }

    public long getDuration() {
        return duration;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(viewWidth / 2, viewHeight / 2);
        Path dst = new Path();
        // From 0.99 on, the dots are shown as one point at the top of the arc.
        if (progress >= 0.99) {
            canvas.drawPoint(
                    0,
                    -(viewHeight / 2 - 9),
                    paint
            );
            return;
        }

        // each case draws its own dot and falls through to the trailing ones
        switch ((int)(progress / 0.05)) {
            // progress / 0.05 picks how many dots are drawn: one below 0.05, two below 0.10, three
            // below 0.15, and four from 0.15 up.
            default: {
                // Each trailing dot lags by k * (1 - progress), so the dots spread out early and
                // merge near 1; at progress 0.5 this one uses y = 0.5 - 0.075 = 0.425. The case
                // thresholds keep y at or above zero.
                float y = progress - 0.15f * (1 - progress);
                float len = pathMeasure.getLength();
                // len * (2y - y²) eases out, moving fast near y = 0 and slowly near 1; y = 0.5
                // puts the dot at 0.75 of the arc, y = 1 at its end.
                float start = -len * y * y + 2f * len * y;
                float stop = start + 1.f;
                // startWithMoveTo true keeps each segment a separate piece of dst, so the dots are
                // not joined by lines.
                pathMeasure.getSegment(start, stop, dst, true);
            }
            case 2: {
                float y = progress - 0.1f * (1 - progress);
                float len = pathMeasure.getLength();
                float start = -len * y * y + 2f * len * y;
                float stop = start + 1.f;
                pathMeasure.getSegment(start, stop, dst, true);
            }
            case 1: {
                float y = progress - 0.05f * (1 - progress);
                float len = pathMeasure.getLength();
                float start = -len * y * y + 2f * len * y;
                float stop = start + 1.f;
                pathMeasure.getSegment(start, stop, dst, true);
            }
            case 0: {
                float y = progress;
                float len = pathMeasure.getLength();
                float start = -len * y * y + 2f * len * y;
                float stop = start + 1.f;
                pathMeasure.getSegment(start, stop, dst, true);
            }
        }
        canvas.drawPath(dst, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Views narrower than 50 px get a thinner default stroke.
        if (viewWidth < 50) {
            defaultStrokeWidth = 3.5f;
        } else {
            defaultStrokeWidth = 7;
        }
        initView();
    }

    /**
     * Read by initPaint, so it applies at the next initView; the string must be in a form
     * Color.parseColor accepts.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
