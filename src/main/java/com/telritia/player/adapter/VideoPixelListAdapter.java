/*
 * Keeps VideoPixel entries for an ArrayAdapter over the caller's own list and hands out pixel ids
 * by position, taking each pixel off that list once its id has been handed out.
 */
package com.telritia.player.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telritia.player.model.VideoPixel;

import java.util.ArrayList;

public class VideoPixelListAdapter extends ArrayAdapter<VideoPixel> {

    private ArrayList<VideoPixel> pixels;

    public VideoPixelListAdapter(Context context, ArrayList<VideoPixel> pixels) {
        super(context, 0, pixels);
        this.pixels = pixels;
    }

    @Override
    public int getCount() {
        return this.pixels.size();
    }

    @Override
    public VideoPixel getItem(int position) {
        return this.pixels.get(position);
    }

    public ArrayList<VideoPixel> getPixels() {
        return this.pixels;
    }

    /**
     * Returns the id of the first pixel at pos and removes that pixel, so a second call with the
     * same pos finds the next match or returns 0. A return of 0 also means no pixel had that pos.
     * The break right after the removal stops the loop before the shifted indexes are read.
     */
    public int getIdByPos(int pos) {
        int id = 0;

        for (int i = 0; i < getCount(); i++) {
            VideoPixel vp = this.pixels.get(i);
            if (vp.getPos() == pos) {
                id = vp.getId();
                this.pixels.remove(i);
                break;
            }
        }

        return id;
    }
}
