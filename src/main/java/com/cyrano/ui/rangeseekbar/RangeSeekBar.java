package com.cyrano.ui.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that select a range within [absoluteMin, absoluteMax]. The
 * thumbs are kept as positions from 0 to 1 along the bar, and the min thumb never passes the max
 * thumb. Values are whole numbers: the only caller (the trim dialog, in seconds) uses Long, and
 * that is the one type of T that is supported.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum THUMB {MIN, MAX}

    private final T _absoluteMin;
    private final T _absoluteMax;

    private double _normalizedMin = 0d;
    private double _normalizedMax = 1d;

    private THUMB _pressedThumb = null;

    private final float _thumbRadius;
    private final float _lineHeight;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRangeSeekBarChangeListener<T> _listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        _absoluteMin = absoluteMin;
        _absoluteMax = absoluteMax;

        float density = context.getResources().getDisplayMetrics().density;
        _thumbRadius = 12 * density;
        _lineHeight = 4 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        _listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(_normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(_normalizedMax);
    }

    /**
     * Does not call the listener. A value outside the range is clamped, and the min thumb is kept
     * at or below the max thumb.
     */
    public void setSelectedMinValue(T value) {
        _normalizedMin = Math.min(valueToNormalized(value), _normalizedMax);
        invalidate();
    }

    /**
     * Does not call the listener. The max thumb is kept at or above the min thumb.
     */
    public void setSelectedMaxValue(T value) {
        _normalizedMax = Math.max(valueToNormalized(value), _normalizedMin);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar takes all the width it is offered, and the thumbs' height.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (_thumbRadius * 20) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (_thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = getPaddingLeft() + _thumbRadius;
        float right = getWidth() - getPaddingRight() - _thumbRadius;
        float minX = toScreenX(_normalizedMin);
        float maxX = toScreenX(_normalizedMax);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.GRAY);
        canvas.drawRect(left, centerY - _lineHeight / 2, right, centerY + _lineHeight / 2, _paint);
        _paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        canvas.drawRect(minX, centerY - _lineHeight / 2, maxX, centerY + _lineHeight / 2, _paint);

        drawThumb(canvas, minX, centerY, _pressedThumb == THUMB.MIN);
        drawThumb(canvas, maxX, centerY, _pressedThumb == THUMB.MAX);
    }

    /**
     * A press picks the nearer thumb; when both sit on the same spot, a press left of them takes
     * the min thumb and one right of them the max thumb. The listener hears every move and the
     * release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float minDistance = Math.abs(x - toScreenX(_normalizedMin));
                float maxDistance = Math.abs(x - toScreenX(_normalizedMax));
                if (minDistance == maxDistance)
                    _pressedThumb = x < toScreenX(_normalizedMin) ? THUMB.MIN : THUMB.MAX;
                else
                    _pressedThumb = minDistance < maxDistance ? THUMB.MIN : THUMB.MAX;
                setPressed(true);
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (_pressedThumb != null)
                    moveThumb(x);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_pressedThumb != null && event.getAction() == MotionEvent.ACTION_UP)
                    moveThumb(x);
                _pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        double position = screenToNormalized(x);
        if (_pressedThumb == THUMB.MIN)
            _normalizedMin = Math.min(position, _normalizedMax);
        else
            _normalizedMax = Math.max(position, _normalizedMin);
        invalidate();

        if (_listener != null)
            _listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        _paint.setColor(pressed ? Color.rgb(0x00, 0x99, 0xcc) : Color.WHITE);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, _thumbRadius - _lineHeight / 2, _paint);
        _paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(_lineHeight / 2);
        canvas.drawCircle(x, y, _thumbRadius - _lineHeight / 2, _paint);
    }

    private float toScreenX(double normalized) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * _thumbRadius;
        return (float) (getPaddingLeft() + _thumbRadius + normalized * width);
    }

    private double screenToNormalized(float screenX) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * _thumbRadius;
        if (width <= 0)
            return 0d;
        return clamp((screenX - getPaddingLeft() - _thumbRadius) / width);
    }

    /**
     * An empty range (min equal to max) puts every value at 0.
     */
    private double valueToNormalized(T value) {
        double range = _absoluteMax.doubleValue() - _absoluteMin.doubleValue();
        if (range <= 0)
            return 0d;
        return clamp((value.doubleValue() - _absoluteMin.doubleValue()) / range);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = _absoluteMin.doubleValue()
                + normalized * (_absoluteMax.doubleValue() - _absoluteMin.doubleValue());
        return (T) Long.valueOf(Math.round(value));
    }

    private static double clamp(double value) {
        return Math.max(0d, Math.min(1d, value));
    }
}
