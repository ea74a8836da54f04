package com.quanozo.GestureLock;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hannah.com.hannahlib.R;

/**
 * A rows x cols grid of square cells made from the XML attribute itemClass (a GestureViewItem View
 * with a (Context) constructor). A finger traces a straight line of cells from where it went down;
 * on lifting, the traced values are reported.
 */
public class GestureLockViewGroup extends ViewGroup {
    public interface OnGestureLockViewListener {
        void onBlockSelected(int cId, String value);

        /** matched: the traced cells equal the answer given to setValues (false without one). */
        void onGestureEvent(boolean matched, String[] values);

        void onUnmatchedExceedBoundary();
    }

    private final String itemClass;
    private String[] values = new String[0];
    private int[] answer;
    private int rows, cols, cell;
    private List<String[]> options;
    private boolean[] light = new boolean[0];
    private final ArrayList<Integer> trace = new ArrayList<>();
    private GestureViewItem[] items = new GestureViewItem[0];
    private OnGestureLockViewListener listener;

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockViewGroup);
        itemClass = a.getString(R.styleable.GestureLockViewGroup_itemClass);
        a.recycle();
    }

    /** values row by row; answer the cell indexes that count as matched, or null. */
    public void setValues(String[] values, int[] answer, int rows, int cols) {
        this.values = values;
        this.answer = answer;
        this.rows = rows;
        this.cols = cols;
        light = new boolean[values.length];
        trace.clear();
        removeAllViews();
        items = new GestureViewItem[values.length];
        for (int i = 0; i < values.length; i++) {
            try {
                items[i] = (GestureViewItem) Class.forName(itemClass).getConstructor(Context.class).newInstance(getContext());
            } catch (Exception e) {
                throw new IllegalStateException("GestureLockViewGroup: bad itemClass " + itemClass, e);
            }
            items[i].setId(i + 1);
            items[i].setup(i + 1, i, rows, cols);
            items[i].fillValue(values[i]);
            items[i].setStatu(GestureViewItem.Statu.STATUS_NO_FINGER);
            addView((View) items[i]);
        }
        updateStates();
    }

    /** The grid as rows of letters, used by setLight. */
    public void setOptions(List<String[]> options) {
        this.options = options;
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    private String at(int r, int c) {
        if (options != null && r < options.size() && c < options.get(r).length) return options.get(r)[c];
        return values[r * cols + c];
    }

    /** Lights the cells that spell word along a straight line (any of 8 directions), first found. */
    public void setLight(String word) {
        if (word == null || word.isEmpty()) return;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                for (int dr = -1; dr <= 1; dr++)
                    for (int dc = -1; dc <= 1; dc++) {
                        if (dr == 0 && dc == 0) continue;
                        int rr = r, cc = c, n = 0;
                        StringBuilder sb = new StringBuilder();
                        while (rr >= 0 && rr < rows && cc >= 0 && cc < cols && sb.length() < word.length()) {
                            sb.append(at(rr, cc));
                            n++;
                            if (!word.startsWith(sb.toString())) break;
                            if (sb.length() == word.length()) {
                                for (int k = 0; k < n; k++) light[(r + k * dr) * cols + c + k * dc] = true;
                                return;
                            }
                            rr += dr;
                            cc += dc;
                        }
                    }
    }

    /** Pushes lit state (found words and the current trace) to every cell. */
    public void updateStates() {
        for (int i = 0; i < items.length; i++) items[i].setShowState(light[i] || trace.contains(i));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        cell = cols > 0 ? w / cols : 0;
        if (rows > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) cell = Math.min(cell, h / rows);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(spec, spec);
        setMeasuredDimension(w, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? h : cell * rows);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = (r - l - cell * cols) / 2, top = (b - t - cell * rows) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            int x = left + (i % cols) * cell, y = top + (i / cols) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }

    /** The cell under (x, y), using its inner part so diagonal moves do not catch a neighbour; -1 if none. */
    private int cellAt(float x, float y) {
        if (cell == 0) return -1;
        int left = (getWidth() - cell * cols) / 2, top = (getHeight() - cell * rows) / 2;
        float fx = (x - left) / cell, fy = (y - top) / cell;
        int c = (int) Math.floor(fx), r = (int) Math.floor(fy);
        if (r < 0 || r >= rows || c < 0 || c >= cols) return -1;
        float ox = fx - c - 0.5f, oy = fy - r - 0.5f;
        return ox * ox + oy * oy <= 0.16f ? r * cols + c : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) return false;
        int i = cellAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trace.clear();
                if (i >= 0) select(Arrays.asList(i));
                break;
            case MotionEvent.ACTION_MOVE:
                if (i < 0) break;
                if (trace.isEmpty()) {
                    select(Arrays.asList(i));
                    break;
                }
                int s = trace.get(0), dr = i / cols - s / cols, dc = i % cols - s % cols;
                if (dr != 0 && dc != 0 && Math.abs(dr) != Math.abs(dc)) break;
                int n = Math.max(Math.abs(dr), Math.abs(dc));
                ArrayList<Integer> line = new ArrayList<>();
                for (int k = 0; k <= n; k++) line.add(s + (n == 0 ? 0 : k * (Integer.signum(dr) * cols + Integer.signum(dc))));
                select(line);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                String[] vs = new String[trace.size()];
                int[] idx = new int[trace.size()];
                for (int k = 0; k < vs.length; k++) {
                    idx[k] = trace.get(k);
                    vs[k] = values[idx[k]];
                    items[idx[k]].setStatu(GestureViewItem.Statu.STATUS_NO_FINGER);
                }
                trace.clear();
                updateStates();
                if (vs.length > 0 && listener != null && event.getActionMasked() == MotionEvent.ACTION_UP)
                    listener.onGestureEvent(answer != null && Arrays.equals(answer, idx), vs);
                break;
        }
        return true;
    }

    /** Makes line the trace: new cells are reported, turned on and pointed along the line. */
    private void select(List<Integer> line) {
        for (int k : trace) if (!line.contains(k)) items[k].setStatu(GestureViewItem.Statu.STATUS_NO_FINGER);
        int degree = 0;
        if (line.size() > 1) {
            int a = line.get(0), b = line.get(1);
            degree = (int) Math.round(Math.toDegrees(Math.atan2(b / cols - a / cols, b % cols - a % cols)));
        }
        for (int k : line) {
            items[k].setArrowDegree(degree);
            if (!trace.contains(k)) {
                items[k].setStatu(GestureViewItem.Statu.STATUS_FINGER_ON);
                if (listener != null) listener.onBlockSelected(k + 1, values[k]);
            }
        }
        trace.clear();
        trace.addAll(line);
        updateStates();
    }
}
