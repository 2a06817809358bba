/*
 * Checks the dialogs UpdateCheck shows for the "store_version" held in the shared ApiServer's
 * data. Starting MainActivity with version 1.5 shows the upgrade dialog; running a check with
 * 1.019 or 1.0 shows no new dialog; a forced check shows the dialog titled with
 * update_check_cancel_title. The earlier version is put back in finally, since every test shares
 * the same server data.
 */
package com.telritia;

import static com.telritia.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest
{
	private static String title()
	{
		// Reads the title of the most recently shown alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void aNewerStoreVersionOffersTheUpgradeAndNoneOnlyWhenForced() throws Exception
	{
		String version = StandIn.api().data.getString("store_version");
		try
		{
			StandIn.api().data.put("store_version", "1.5");
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(activity.getString(R.string.update_check_upgrade_title), title());

			AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
			for (String same : new String[] {"1.019", "1.0"})
			{
				StandIn.api().data.put("store_version", same);
				// run() is called directly with a main-looper Handler, and idling the looper runs
				// whatever it posted.
				new UpdateCheck(activity, new Handler(Looper.getMainLooper())).run();
				shadowOf(Looper.getMainLooper()).idle();
				// The latest dialog is still the same upgrade dialog object, so neither version
				// made a new one appear.
				assertSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());
			}
			new UpdateCheck(activity, new Handler(Looper.getMainLooper())).force(true).run();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(activity.getString(R.string.update_check_cancel_title), title());
		}
		finally
		{
			StandIn.api().data.put("store_version", version);
		}
	}
}
