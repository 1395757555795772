// Stand-in for PatternLockView (com.andrognito.patternlockview): a 3x3 pattern lock drawn on a plain View.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, the grid here is always 3x3, selected dots and the path share one colour,
 * and no dot or path animation is drawn.
 */
public class PatternLockView extends View {

    private static final int DOT_COUNT = 3;
    private static final int DEFAULT_SIZE_DP = 280;

    /** One dot of the grid; id = row * 3 + column. */
    public static class Dot {

        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).getId() == getId();
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "Dot(" + row + "," + column + ")";
        }
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.LTGRAY;
    private int correctColor = Color.WHITE;
    private int dotAnimationDuration;
    private int pathEndAnimationDuration;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Empties the pattern and tells the listeners. */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    public void setCorrectStateColor(int color) {
        correctColor = color;
        invalidate();
    }

    /**
     * Stored but never read in this stub, so selected dots are not animated as they are in the
     * library.
     */
    public void setDotAnimationDuration(int duration) {
        dotAnimationDuration = duration;
    }

    /**
     * Stored but never read in this stub, so the path end is not animated as it is in the library.
     */
    public void setPathEndAnimationDuration(int duration) {
        pathEndAnimationDuration = duration;
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    /**
     * Always 3 here, while the library's dot count can be changed with setDotCount.
     */
    public int getDotCount() {
        return DOT_COUNT;
    }

    // --- geometry: the padded area is split into a 3x3 grid, one dot at the centre of each cell ---

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot within a third of a cell from (x, y), or null. */
    private Dot hitDot(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        if (radius <= 0) {
            return null;
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int col = 0; col < DOT_COUNT; col++) {
                float dx = x - centerX(col);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new Dot(row, col);
                }
            }
        }
        return null;
    }

    // --- touch ---

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                track(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    track(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                track(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                drawing = false;
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> done = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onComplete(new ArrayList<>(done));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    // Adds the dot under (x, y) if it is new, notifying onStarted for the first dot and onProgress.
    private void track(float x, float y) {
        fingerX = x;
        fingerY = y;
        Dot dot = hitDot(x, y);
        if (dot == null || pattern.contains(dot)) {
            return;
        }
        boolean first = pattern.isEmpty();
        pattern.add(dot);
        List<PatternLockViewListener> targets = new ArrayList<>(listeners);
        if (first) {
            for (PatternLockViewListener l : targets) {
                l.onStarted();
            }
        }
        for (PatternLockViewListener l : targets) {
            l.onProgress(new ArrayList<>(pattern));
        }
    }

    // --- drawing ---

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int w = resolveSize(def, widthMeasureSpec);
        int h = resolveSize(def, heightMeasureSpec);
        // Square unless a dimension is imposed exactly.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            w = h = Math.min(w, h);
        } else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            h = Math.min(w, h);
        } else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = Math.min(cellWidth(), cellHeight()) / 10f;
        pathPaint.setColor(correctColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                    centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, pathPaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int col = 0; col < DOT_COUNT; col++) {
                boolean selected = pattern.contains(new Dot(row, col));
                dotPaint.setColor(selected ? correctColor : normalColor);
                canvas.drawCircle(centerX(col), centerY(row), selected ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }
}
