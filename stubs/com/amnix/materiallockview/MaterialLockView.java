/*
 * Stand-in for the MaterialLockView library (no registry serves it): a plain 3x3 pattern view with
 * the members this app calls. Touching draws a path over the cells; lifting the finger reports the
 * cells and their numbers (1-9, row by row) in the order they were crossed.
 */
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialLockView extends View {

    public enum DisplayMode { Correct, Wrong }

    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public abstract static class OnPatternListener {
        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(12);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pattern.clear();
            displayMode = DisplayMode.Correct;
        }
        int column = (int) (event.getX() * 3 / getWidth());
        int row = (int) (event.getY() * 3 / getHeight());
        if (row >= 0 && row < 3 && column >= 0 && column < 3 && !contains(row, column)) {
            pattern.add(new Cell(row, column));
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !pattern.isEmpty() && listener != null) {
            StringBuilder simplePattern = new StringBuilder();
            for (Cell cell : pattern) {
                simplePattern.append(cell.row * 3 + cell.column + 1);
            }
            listener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
        }
        invalidate();
        return true;
    }

    private boolean contains(int row, int column) {
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 8;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius, paint);
        }
        if (inStealthMode) return;
        paint.setColor(displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN);
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float x = (cell.column + 0.5f) * cellWidth;
            float y = (cell.row + 0.5f) * cellHeight;
            canvas.drawCircle(x, y, radius, paint);
            if (i > 0) {
                Cell previous = pattern.get(i - 1);
                canvas.drawLine((previous.column + 0.5f) * cellWidth, (previous.row + 0.5f) * cellHeight, x, y, paint);
            }
        }
    }
}
