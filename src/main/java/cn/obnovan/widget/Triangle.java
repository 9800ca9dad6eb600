/*
 * Draws a small filled triangle that points up, with its base along the bottom of the view and its
 * apex at the top centre. Its size is fixed at 16 dip wide and 9 dip high, converted with
 * DensityUtil. The colour is a mostly opaque black, and the corners are slightly rounded.
 */
package cn.obnovan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.obnovan.utils.DensityUtil;

/**
 * 三角形
 */
public class Triangle extends View {
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private int mTriangleWidth;
    private int mTriangleHeight;

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#DD000000"));
        mPaint.setStyle(Paint.Style.FILL);

        // The corner radius of 3 is in pixels; it rounds each vertex of the closed path instead of
        // leaving a sharp point.
        mPaint.setPathEffect(new CornerPathEffect(3));// 三角形四边形等角部平滑

        mTriangleWidth = DensityUtil.dip2px(getContext(), 16);
        mTriangleHeight = DensityUtil.dip2px(getContext(), 9);

        // Vertices in order are bottom-left (0,h), bottom-right (w,h) and apex (w/2,0); close()
        // adds the left edge. For example, a 32 px width puts the apex at x = 16.
        mPath.moveTo(0, mTriangleHeight);
        mPath.lineTo(mTriangleWidth, mTriangleHeight);
        mPath.lineTo(mTriangleWidth / 2, 0);
        mPath.close();

        canvas.drawPath(mPath, mPaint);
    }
}
