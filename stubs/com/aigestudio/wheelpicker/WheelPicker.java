// Stand-in for aigestudio's WheelPicker (not the real library): a TextView showing the selected
// item; a tap on the lower/upper half or a fling up/down moves to the next/previous item and
// reports it through OnWheelChangeListener.onWheelSelected. Setting the position in code does not.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends TextView {

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private List data = new ArrayList();
    private int position;
    private OnWheelChangeListener listener;
    private final GestureDetector gestureDetector;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only onWheelSelected is ever called here, one item per tap or fling;
                // onWheelScrolled and onWheelScrollStateChanged are never called in this stub,
                // unlike the library, which animates a scroll and reports its offset and state
                // through them.
                move(e.getY() < getHeight() / 2f ? -1 : 1);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                move(velocityY < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setData(List data) {
        this.data = data;
        setSelectedItemPosition(position);
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        setText(data.isEmpty() ? "" : String.valueOf(data.get(this.position)));
    }

    public int getCurrentItemPosition() {
        return position;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private void move(int step) {
        int old = position;
        setSelectedItemPosition(position + step);
        if (position != old && listener != null) {
            listener.onWheelSelected(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
