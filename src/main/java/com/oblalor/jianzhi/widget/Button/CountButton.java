/*
 * Turns a TextView into a seconds countdown: beginCount() greys it out, disables clicks and makes
 * onDraw draw the number instead of the normal text. Each onDraw pass either ticks (decrements) or
 * redraws the same number, then schedules the next redraw itself, so the draw loop acts as the
 * timer. Once the number drops below "to", or on stopCount(), reset() restores the background, the
 * start number and clicks.
 */
package com.oblalor.jianzhi.widget.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.utils.Utils;

public class CountButton extends TextView {

    /**
     * Decides whether onDraw draws the countdown or the normal TextView text; beginCount() sets it
     * and reset() clears it.
     */
    private boolean beginCount = false;

    private Drawable disableBackGround;

    private Drawable enableBackGround;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int timeDuration = 1;//单位 s

    private int from = 30;

    private int to = 0;

    /**
     * Set from the default 30; initAttrs sets it again to the configured "from".
     */
    private int currentNumber = from;

    private String countFormat = "%d后可重试";

    private int countTextColor = Color.WHITE;

    private float countTextSize = 16f; //单位：dp

    /**
     * Time of the last tick in milliseconds; because it starts at 0, the first draw of the first
     * countdown ticks at once.
     */
    private long currentTime = 0;

    public CountButton(Context context) {
        super(context);
        init();
        initAttrs(null);
    }

    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttrs(attrs);
    }

    public CountButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initAttrs(attrs);
    }

    private void init() {

        // Keeps the background the superclass constructor applied, so reset() can put it back
        // after the grey countdown background.
        enableBackGround = getBackground();

        disableBackGround = new ColorDrawable(Color.rgb(191, 191, 191));
    }

    private void initAttrs(AttributeSet attrs) {

        TypedArray ta = getContext().
                obtainStyledAttributes(attrs, R.styleable.CountButton);

        from = ta.getInt(R.styleable.CountButton_CountFrom, from);
        currentNumber = from;

        to = ta.getInt(R.styleable.CountButton_CountTo, to);

        countTextColor = ta.getColor(R.styleable.CountButton_CountTextColor, countTextColor);

        countTextSize = ta.getFloat(R.styleable.CountButton_CountTextSize, countTextSize);

        ta.recycle();

        paint.setTextSize(Utils.dipToPixel(countTextSize));

        paint.setColor(countTextColor);

        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (beginCount) {

            // Ticks once per timeDuration seconds; any earlier redraw goes to the else branch and
            // shows the same number.
            if (System.currentTimeMillis() - currentTime >= timeDuration * 1000) {

                currentTime = System.currentTimeMillis();

                // With from 30 and to 0, the countdown shows 30 down to 0; at -1 it resets without
                // drawing, and the next pass uses super.onDraw.
                if (currentNumber < to) {
                    reset();
                    postInvalidate();
                } else {
                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // Centers the text vertically, since top is negative: with height 100, top -40
                    // and bottom 10, the baseline is (100-10+40)/2 = 65.
                    int baseline = (getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
                    canvas.drawText(String.format(countFormat, currentNumber), getMeasuredWidth() / 2, baseline, paint);
                    currentNumber--;
                    postInvalidateDelayed(timeDuration * 1000);
                }
            } else {
                // redraw the current number until the next second has passed, then tick again
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                int baseline = (getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
                canvas.drawText(String.format(countFormat, currentNumber), getMeasuredWidth() / 2, baseline, paint);
                // Waits only for the rest of the interval: 300 ms after a tick, the next draw
                // comes in 700 ms.
                postInvalidateDelayed(timeDuration * 1000 - (System.currentTimeMillis() - currentTime));
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * 启动倒计时
     */
    public void beginCount() {
        setBackgroundDrawable(disableBackGround);
        beginCount = true;
        setClickable(false);
        postInvalidate();
    }

    /**
     * 主动停止倒计时
     */
    public void stopCount() {
        reset();
        postInvalidate();
    }

    /**
     * Both ends of a countdown pass through here: a finished one from onDraw and a stopped one
     * from stopCount().
     */
    private void reset() {
        setBackgroundDrawable(enableBackGround);
        currentNumber = from;
        beginCount = false;
        setClickable(true);
        postInvalidate();
    }

}
