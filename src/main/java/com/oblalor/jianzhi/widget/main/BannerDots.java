/*
 * Draws a row of filled circles as a page indicator, with the dot at currentIndex in black and the
 * others in light gray. Callers set dotCount and currentIndex from outside. onMeasure sizes the
 * view to fit exactly that many dots, and onDraw places them left to right.
 */
package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblalor.jianzhi.utils.Utils;

public class BannerDots extends View{
    private Paint blackPaint = new Paint();
    private Paint grayPaint = new Paint();
    /**
     * Both the margin and the radius are 5 dip, converted to pixels once when the view is built.
     */
    private int dotMargin = Utils.dipToPixel(5.f);
    private int radius = Utils.dipToPixel(5.f);
    private int dotCount = 0;
    private int currentIndex = 0;

    public BannerDots(Context context) {
        super(context);
        
        init();
    }

    public BannerDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }

    public BannerDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }

    private void init(){
        blackPaint.setAntiAlias(true);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);
        
        grayPaint.setAntiAlias(true);
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(Color.LTGRAY);
    }

    private Paint getPaint(int whichOne){
        // If currentIndex lies outside 0..dotCount-1, every dot is drawn gray.
        return currentIndex == whichOne ? blackPaint : grayPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is n diameters plus n-1 gaps, e.g. 3 dots with 5 px radius and 5 px margin give
        // 30+10 = 40 px. With zero dots the width is 0 rather than -margin. The measure specs are
        // ignored.
        setMeasuredDimension(
            Math.max((dotCount*2*radius)+(dotCount-1)*dotMargin, 0),
            radius*2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (dotCount == 0){
            return;
        }
        
        for(int i=0; i<dotCount; i++){
            canvas.save();
            if (i == 0){
                canvas.drawCircle(radius, radius, radius, getPaint(i));
            }else{
                // The centre x of dot i is radius + i*(diameter+margin); with a radius of 5 and a
                // margin of 5 the dots sit at 5, 20 and 35. For i = 0 this formula gives the same
                // value as the branch above.
                canvas.drawCircle(
                    radius+(i*(2*radius+dotMargin)),
                    radius, 
                    radius,
                    getPaint(i));
            }
            canvas.restore();
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // postInvalidate lets the index change come from a thread other than the UI thread.
        postInvalidate();
    }
    
    public void setDotCount(int dotCount){
        this.dotCount = dotCount;
        // A change in count also changes the measured width, so the view is laid out again.
        requestLayout();
        postInvalidate();
    }
}
