/*
 * Maps the integer status codes stored on occurrences (0 waiting, 1 in progress, 2 resolved) to
 * localized labels, which are read from string resources once in the constructor.
 */
package com.zaldarex.dimmi.chat;

import android.content.Context;

import com.zaldarex.dimmi.R;

import java.util.HashMap;

public class OccurrenceStatus {

    public static final int WAITING = 0;
    public static final int IN_PROGRESS = 1;
    public static final int RESOLVED = 2;

    private HashMap<Integer, String> status = new HashMap<>();

    public OccurrenceStatus(Context context){
        status.put(WAITING, context.getString(R.string.waiting));
        status.put(IN_PROGRESS, context.getString(R.string.in_progress));
        status.put(RESOLVED, context.getString(R.string.resolved));
    }

    /**
     * A code outside 0–2, or null, is not in the map, so the lookup returns null.
     */
    public String getStatusByIndex(Integer index){
        String status = "Not found";
        try {
            status = this.status.get(index);
        }catch (Exception e){}
        return status;
    }
}
