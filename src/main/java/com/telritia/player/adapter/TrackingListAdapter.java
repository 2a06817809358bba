/*
 * Holds Tracking entries for an ArrayAdapter, reading the count and items straight from the list
 * passed in, and lets callers pick out the entries tied to one ad id.
 */
package com.telritia.player.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telritia.player.model.Tracking;

import java.util.ArrayList;

public class TrackingListAdapter extends ArrayAdapter<Tracking> {

    private ArrayList<Tracking> tracking;

    public TrackingListAdapter(Context context, ArrayList<Tracking> tracking) {
        super(context, 0, tracking);
        this.tracking = tracking;
    }

    @Override
    public int getCount() {
        return this.tracking.size();
    }

    @Override
    public Tracking getItem(int position) {
        return this.tracking.get(position);
    }

    /**
     * Scans every entry in list order and returns a new list of those whose ad id equals id; an id
     * with no match gives an empty list, never null.
     */
    public ArrayList<Tracking> getAd(int id) {
        ArrayList<Tracking> tracking = new ArrayList<Tracking>();

        for (int i = 0; i < getCount(); i++) {
            Tracking t = this.tracking.get(i);
            if (t.getAd() == id) {
                tracking.add(t);
            }
        }
        
        return tracking;
    }
}
