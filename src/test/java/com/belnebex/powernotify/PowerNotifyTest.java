/*
 * Drives the app as the phone would and checks what it posts. Each test writes the sound and
 * enable preferences, optionally sends a sticky battery intent giving the plug type, then
 * broadcasts a power action. The resulting notifications are read from the shadow
 * NotificationManager. Preferences and plug state must be set before the broadcast they should
 * affect. The last test goes through the launcher's settings screen instead of writing preferences
 * directly.
 */
package com.belnebex.powernotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PowerNotifyTest {
	
	private final Application context = RuntimeEnvironment.getApplication();
	
	/**
	 * Sounds are stored as URI strings, and null stands for no sound chosen; commit writes them
	 * before the next broadcast.
	 */
	private void sounds(String ac, String usb, String off, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("power_connected_ac_sound", ac)
				.putString("power_connected_usb_sound", usb).putString("power_disconnected_sound", off)
				.putBoolean("enable_notification", enabled).commit();
	}
	
	/**
	 * Sent sticky so the plug type stays readable after the broadcast, like the real battery
	 * intent.
	 */
	private void plug(int plugged) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}
	
	// sent as the phone does; returns what is shown
	private List<Notification> send(String action) {
		context.sendBroadcast(new Intent(action));
		// Runs the queued receiver so its notification exists before it is read.
		ShadowLooper.idleMainLooper();
		// Returns every notification still posted, so replaced and cancelled ones can be told
		// apart.
		return shadowOf((NotificationManager)context.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}
	
	private void assertPlays(String sound, List<Notification> shown) {
		// Exactly one is required, so a second post beside the first would fail here.
		assertEquals(1, shown.size());
		assertEquals(Uri.parse(sound), shown.get(0).sound);
	}
	
	@Test
	public void acConnectedPlaysAcSound() {
		sounds("ac", "usb", null, true);
		// no battery intent yet: AC is assumed
		assertPlays("ac", send(Intent.ACTION_POWER_CONNECTED));
		plug(BatteryManager.BATTERY_PLUGGED_AC);
		assertPlays("ac", send(Intent.ACTION_POWER_CONNECTED));
	}
	
	@Test
	public void usbConnectedPlaysUsbSound() {
		sounds("ac", "usb", null, true);
		plug(BatteryManager.BATTERY_PLUGGED_USB);
		assertPlays("usb", send(Intent.ACTION_POWER_CONNECTED));
	}
	
	@Test
	public void disconnectedReplacesConnectedNotification() {
		// The USB sound is null, but with no plug intent AC is assumed and its sound plays.
		sounds("ac", null, "off", true);
		send(Intent.ACTION_POWER_CONNECTED);
		// A single notification remains, so the disconnected one took the connected one's place.
		assertPlays("off", send(Intent.ACTION_POWER_DISCONNECTED));
	}
	
	@Test
	public void disabledOrMissingSoundCancelsAndPostsNothing() {
		sounds("ac", null, "off", true);
		send(Intent.ACTION_POWER_CONNECTED);
		// An empty list after disabling shows the earlier connected notification was cancelled
		// too.
		sounds("ac", null, "off", false);
		assertTrue(send(Intent.ACTION_POWER_DISCONNECTED).isEmpty());
		// Enabled again, but with no disconnected sound the result must still be empty.
		sounds("ac", null, null, true);
		send(Intent.ACTION_POWER_CONNECTED);
		assertTrue(send(Intent.ACTION_POWER_DISCONNECTED).isEmpty());
	}
	
	@Test
	public void launcherPicksSoundAndTurnsSoundsOff() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SettingsActivity.class.getName(), launch.getComponent().getClassName());
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
		assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());
		ListView list = activity.getListView();
		// Four preference rows are expected on the screen.
		assertEquals(4, list.getAdapter().getCount());
		
		// Row 2 opens the ringtone picker, and the returned URI becomes the USB sound.
		list.performItemClick(null, 2, 2);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("usb")));
		plug(BatteryManager.BATTERY_PLUGGED_USB);
		assertPlays("usb", send(Intent.ACTION_POWER_CONNECTED));
		
		// Row 0 turns sounds off, and clicking it again turns them back on.
		list.performItemClick(null, 0, 0);
		assertTrue(send(Intent.ACTION_POWER_CONNECTED).isEmpty());
		list.performItemClick(null, 0, 0);
		assertPlays("usb", send(Intent.ACTION_POWER_CONNECTED));
	}
	
}
