package com.quanozo.GestureLock;

/** A cell of GestureLockViewGroup; the group creates it from its itemClass with the (Context) constructor. */
public interface GestureViewItem {
    enum Statu {STATUS_NO_FINGER, STATUS_FINGER_ON}

    /** idex is the cell's id, index its place in the grid (row * columns + column). */
    void setup(int idex, int index, int maxOfRow, int maxOfColumn);

    void setStatu(Statu status);

    /** true while the cell is lit (traced now or part of a found word). */
    void setShowState(boolean show);

    void fillValue(String value);

    void setId(int id);

    /** Direction of the trace through this cell, degrees clockwise from pointing right. */
    void setArrowDegree(int degree);
}
