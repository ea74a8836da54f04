// Stand-in for the live-class SDK's com.lanberio.analysis.bean.TimeRange (vendor jar): a watched span of the course clock (ms).
package com.lanberio.analysis.bean;

public class TimeRange {
    private final long from, to;
    private final String type;

    public TimeRange(long from, long to, String type) {
        this.from = from;
        this.to = to;
        this.type = type;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public String getType() {
        return type;
    }
}
