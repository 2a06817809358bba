/*
 * Checks two rules of the player's adapters, built with the application context Robolectric
 * supplies: pixel ids are handed out once each per position, and tracking entries are grouped per
 * ad in list order.
 */
package com.telritia.player;

import static org.junit.Assert.assertEquals;

import com.telritia.player.adapter.TrackingListAdapter;
import com.telritia.player.adapter.VideoPixelListAdapter;
import com.telritia.player.model.Tracking;
import com.telritia.player.model.VideoPixel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

	@Test
	public void getIdByPosHandsEachIdOutOnce() {
		ArrayList<VideoPixel> pixels = new ArrayList<VideoPixel>();
		for (int[] p : new int[][] {{1, 5}, {2, 6}, {3, 5}}) {
			VideoPixel pixel = new VideoPixel();
			pixel.setId(p[0]);
			pixel.setPos(p[1]);
			pixels.add(pixel);
		}
		VideoPixelListAdapter adapter = new VideoPixelListAdapter(RuntimeEnvironment.getApplication(), pixels);
		// Pixels 1 and 3 share pos 5, so three calls there give 1, then 3, then 0 once both are
		// used; pos 6 gives 2, then 0.
		int[] ids = {adapter.getIdByPos(5), adapter.getIdByPos(5), adapter.getIdByPos(5), adapter.getIdByPos(6), adapter.getIdByPos(6)};
		assertEquals("[1, 3, 0, 2, 0]", Arrays.toString(ids));
	}

	@Test
	public void getAdKeepsTheEntriesOfOneAdInOrder() {
		ArrayList<Tracking> list = new ArrayList<Tracking>();
		for (String entry : new String[] {"0 start", "1 start", "0 complete"}) {
			Tracking tracking = new Tracking();
			tracking.ad = Integer.parseInt(entry.split(" ")[0]);
			tracking.type = entry.split(" ")[1];
			list.add(tracking);
		}
		TrackingListAdapter adapter = new TrackingListAdapter(RuntimeEnvironment.getApplication(), list);
		// Ad 0 gets "0 start" and "0 complete" in list order, skipping ad 1's entry between them;
		// ad 2 has none and gives an empty list.
		assertEquals(Arrays.asList(list.get(0), list.get(2)), adapter.getAd(0));
		assertEquals(Arrays.asList(list.get(1)), adapter.getAd(1));
		assertEquals(0, adapter.getAd(2).size());
	}
}
