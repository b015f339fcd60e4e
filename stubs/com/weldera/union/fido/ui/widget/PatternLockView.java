// Stand-in for the FIDO UAF SDK's PatternLockView: a 3x3 grid of dots (ids 0-8, row by row); a touch
// draws a pattern of distinct dots, reported to the listener when the finger lifts.
package com.weldera.union.fido.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternLockViewListener listener;
    private boolean wrong;

    public PatternLockView(Context context) {
        super(context);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        this.listener = listener;
    }

    public synchronized void setWrongMode() {
        wrong = true;
        postInvalidate();
    }

    // may be called off the main thread
    public synchronized void clearPattern() {
        pattern.clear();
        wrong = false;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Dot> complete = null;
        synchronized (this) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pattern.clear();
                wrong = false;
            }
            int column = (int) (event.getX() * 3 / getWidth()), row = (int) (event.getY() * 3 / getHeight());
            if (column >= 0 && column < 3 && row >= 0 && row < 3 && !contains(row * 3 + column)) {
                pattern.add(new Dot(row * 3 + column));
            }
            if (event.getAction() == MotionEvent.ACTION_UP && !pattern.isEmpty()) {
                complete = new ArrayList<>(pattern);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStarted();
        }
        if (complete != null && listener != null) {
            listener.onComplete(complete);
        }
        invalidate();
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float width = getWidth() / 3f, height = getHeight() / 3f;
        for (int id = 0; id < 9; id++) {
            paint.setColor(!contains(id) ? Color.LTGRAY : wrong ? Color.RED : Color.BLUE);
            canvas.drawCircle((id % 3 + 0.5f) * width, (id / 3 + 0.5f) * height, Math.min(width, height) / 6, paint);
        }
    }

    private boolean contains(int id) {
        for (Dot dot : pattern) {
            if (dot.id == id) {
                return true;
            }
        }
        return false;
    }

    public static final class Dot {
        private final int id;

        Dot(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
