// Stand-in for feezu timeselector PickerView: a vertical wheel of strings (not served by any registry).
package org.feezu.liuli.timeselector.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five rows with the selected string in the middle. Dragging turns the wheel; on release it
 * settles on the nearest row and reports that string to the listener.
 */
public class PickerView extends View {
    private static final int VISIBLE_ROWS = 5;

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private boolean canScroll = true;
    private boolean loop = true;
    private onSelectListener selectListener;
    private ValueAnimator settleAnimator;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setSelected(String text) {
        setSelected(data.indexOf(text));
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ROWS * 40 * density), heightMeasureSpec));
    }

    private float rowHeight() {
        return Math.max(1f, getHeight() / (float) VISIBLE_ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        if (size == 0) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        int reach = loop ? Math.min(VISIBLE_ROWS / 2 + 1, (size - 1) / 2) : VISIBLE_ROWS / 2 + 1;
        for (int i = -reach; i <= reach; i++) {
            int index = selected + i;
            if (loop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * row + offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * (VISIBLE_ROWS / 2f)));
            paint.setTextSize(row * 0.55f * (1f - 0.35f * distance));
            paint.setColor(distance < 0.1f ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    private void moveBy(float dy) {
        float row = rowHeight();
        offset += dy;
        while (offset > row / 2 && (loop || selected > 0)) {
            selected = selected == 0 ? data.size() - 1 : selected - 1;
            offset -= row;
        }
        while (offset < -row / 2 && (loop || selected < data.size() - 1)) {
            selected = (selected + 1) % data.size();
            offset += row;
        }
        if (!loop) {
            offset = Math.max(-row / 2, Math.min(row / 2, offset));
        }
    }

    private void settle() {
        settleAnimator = ValueAnimator.ofFloat(offset, 0f).setDuration(150);
        settleAnimator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.start();
        offset = 0;
        if (selectListener != null) {
            selectListener.onSelect(data.get(selected));
        }
    }
}
