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
 * with a (Context) constructor). A finger traces a path as on a gesture lock: each cell it enters
 * that neighbours the last traced one (any of 8 directions) is added once; on lifting, the traced
 * values are reported.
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

    /** Lights the cells that spell word along a path of neighbouring cells (any of 8 directions), first found. */
    public void setLight(String word) {
        if (word == null || word.isEmpty()) return;
        for (int k = 0; k < rows * cols; k++)
            if (spell(word, "", k, new ArrayList<Integer>())) return;
    }

    /** Depth first: extends path, which spells sofar, by cell k; lights the path once it spells word. */
    private boolean spell(String word, String sofar, int k, ArrayList<Integer> path) {
        String s = sofar + at(k / cols, k % cols);
        if (path.contains(k) || !word.startsWith(s)) return false;
        path.add(k);
        if (s.length() == word.length()) {
            for (int p : path) light[p] = true;
            return true;
        }
        for (int r = k / cols - 1; r <= k / cols + 1; r++)
            for (int c = k % cols - 1; c <= k % cols + 1; c++)
                if (r >= 0 && r < rows && c >= 0 && c < cols && spell(word, s, r * cols + c, path)) return true;
        path.remove(path.size() - 1);
        return false;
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
                if (i >= 0) add(i);
                break;
            case MotionEvent.ACTION_MOVE:
                if (i < 0 || trace.contains(i)) break;
                int last = trace.isEmpty() ? i : trace.get(trace.size() - 1);
                if (Math.abs(i / cols - last / cols) <= 1 && Math.abs(i % cols - last % cols) <= 1) add(i);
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

    /** Adds cell k to the trace: it is reported and turned on, and the arrows point from the last cell to it. */
    private void add(int k) {
        if (!trace.isEmpty()) {
            int a = trace.get(trace.size() - 1);
            int degree = (int) Math.round(Math.toDegrees(Math.atan2(k / cols - a / cols, k % cols - a % cols)));
            items[a].setArrowDegree(degree);
            items[k].setArrowDegree(degree);
        }
        trace.add(k);
        items[k].setStatu(GestureViewItem.Statu.STATUS_FINGER_ON);
        if (listener != null) listener.onBlockSelected(k + 1, values[k]);
        updateStates();
    }
}
