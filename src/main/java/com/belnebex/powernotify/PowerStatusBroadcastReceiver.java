/*
 * Plays a user-chosen sound when external power is connected or disconnected, by posting a bare
 * notification whose only field set is its sound. onReceive reads the default shared preferences
 * and either cancels the notification when notifications are disabled or passes connect and
 * disconnect actions to their handlers. Each handler first cancels the earlier notification under
 * the one fixed id, then posts a new one only if its preference key holds a sound URI. The connect
 * handler picks the AC or USB key from the current battery state.
 */
package com.belnebex.powernotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

public class PowerStatusBroadcastReceiver extends BroadcastReceiver {
	
	private static final int PLUGGED_AC = BatteryManager.BATTERY_PLUGGED_AC;
	private static final int NOTIFICATION_ID = 1;
	private static final String EXTRA_PLUGGED = BatteryManager.EXTRA_PLUGGED;
	private static final String PREFS_ENABLE_NOTIFICATION = "enable_notification";
	private static final String PREFS_POWER_CONNECTED_AC_SOUND = "power_connected_ac_sound";
	private static final String PREFS_POWER_CONNECTED_USB_SOUND = "power_connected_usb_sound";
	private static final String PREFS_POWER_DISCONNECTED_SOUND = "power_disconnected_sound";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The flag defaults to true when never stored. When it is off, any earlier notification is
		// removed, and other actions fall through with no effect.
		if (prefs.getBoolean(PREFS_ENABLE_NOTIFICATION, true) == false) {
			clearNotification(notificationManager);
			
		} else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) == true) {
			doPowerConnected(context, notificationManager, prefs);
			
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()) == true) {
			doPowerDisconnected(notificationManager, prefs);
		}
	}
	

	private boolean addSound(
			Notification notification, SharedPreferences prefs, String soundKey)
	{
		boolean soundExists = true;
		
		// A missing key means no sound was chosen, so the caller skips posting.
		String strUri = prefs.getString(soundKey, null);
		if (strUri == null) {
			soundExists = false;
		}
		else {
			notification.sound = Uri.parse(strUri);
		}
		
		return soundExists;
	}
	
	private void clearNotification(NotificationManager notificationManager) {
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	
	private void doPowerConnected(
			Context context, NotificationManager notificationManager, SharedPreferences prefs)
	{
		// Cancelling first means a stale disconnect notification never outlives a connect event,
		// even when no connect sound is set.
		clearNotification(notificationManager);
		
		// Sticky battery intent; AC is assumed when the plug type is unknown
		final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver nothing is registered; the call only returns the last battery
		// broadcast, or null.
		final Intent intent = context.getApplicationContext().registerReceiver(null, ifilter);
		boolean isACPlugged = true;
		if (intent != null) {
			int plugged = intent.getIntExtra(EXTRA_PLUGGED, PLUGGED_AC);
			// Any other value, such as USB or 0 for unplugged, selects the USB sound key.
			isACPlugged = (plugged == PLUGGED_AC);
		}
		
		Notification notification = new Notification();
		String soundKey = (isACPlugged == true ? PREFS_POWER_CONNECTED_AC_SOUND : PREFS_POWER_CONNECTED_USB_SOUND);
		if (addSound(notification, prefs, soundKey))
		{
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
	
	private void doPowerDisconnected(
			NotificationManager notificationManager, SharedPreferences prefs)
	{
		clearNotification(notificationManager);
		
		Notification notification = new Notification();
		if (addSound(notification, prefs, PREFS_POWER_DISCONNECTED_SOUND))
		{
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
	
}
