package com.caltabex.pharmatool.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A label whose text reads from bottom to top, for narrow vertical headers.
 */
public class VerticalLabelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public VerticalLabelView(Context context) {
        super(context);
        init();
    }

    public VerticalLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Rotated, the text's height is the view's width and its length the view's height.
        int w = (fm.descent - fm.ascent) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(paint.measureText(text)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        canvas.save();
        canvas.translate(getPaddingLeft() - fm.ascent, getHeight() - getPaddingBottom());
        canvas.rotate(-90);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }
}
