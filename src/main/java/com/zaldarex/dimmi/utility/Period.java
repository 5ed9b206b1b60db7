/*
 * Holds a date range whose constructor rejects a null bound, or a start after the end, with
 * IllegalStateException; equal dates form a valid one-instant range.
 */
package com.zaldarex.dimmi.utility;

import java.util.Date;

public class Period {
    private Date mStart;
    private Date mEnd;

    public Period(Date start, Date end) {
        if (start == null || end == null)
            throw new IllegalStateException("Both period dates must be filled in");
        if (start.compareTo(end) > 0)
            throw new IllegalStateException("Start date must be less or equal than end date");

        mStart = start;
        mEnd = end;
    }

    public Date getStart() {
        return mStart;
    }

    public Date getEnd() {
        return mEnd;
    }
}
