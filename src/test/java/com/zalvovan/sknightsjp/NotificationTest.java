/*
 * Checks NotificationHelper, NotificationService and RegisterAlarm under Robolectric.
 * createNotification does not post directly but starts a service. runService therefore takes that
 * service intent, builds NotificationService with it and runs one start command, requiring a
 * foreground notification and a self-stop. Tests then read the result from the shadow
 * NotificationManager, check that a null intent posts nothing, and inspect the alarm RegisterAlarm
 * schedules.
 */
package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: posted through NotificationService, and alarms. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	/** Plays what Android does with the service intent that createNotification sends. */
	private NotificationService runService(MainActivity activity, int id, String message)
	{
		NotificationHelper.createNotification(activity, id, message);
		// Takes the intent off the application's started-service queue. The class check below
		// proves the helper targets NotificationService.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// Runs one start command with flags 0 and start id 1, the same values the null-intent test
		// passes by hand.
		NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
		// The service must stop itself once it has posted.
		assertTrue(shadowOf(service).isStoppedBySelf());
		return service;
	}

	@Test
	public void createNotificationPostsOnePushNotificationPerId() throws Exception
	{
		MainActivity activity = Engine.start();
		ShadowNotificationManager manager = shadowOf(NotificationHelper.getManager(activity));

		runService(activity, 7, "Stamina is full");
		Notification posted = manager.getNotification(7);
		assertEquals("PUSH", posted.getChannelId());
		assertEquals(activity.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina is full", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.push_icon, posted.getSmallIcon().getResId());
		// The tap intent has to be immutable and must reopen MainActivity.
		assertTrue(shadowOf(posted.contentIntent).isImmutable());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// Posting id 7 again replaces the earlier notification instead of adding one: the count is
		// unchanged and the text is the new message.
		int count = manager.size();
		runService(activity, 7, "Event starts");
		assertEquals(count, manager.size());
		assertEquals("Event starts", manager.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aNullIntentPostsNothing() throws Exception
	{
		MainActivity activity = Engine.start();
		ShadowNotificationManager manager = shadowOf(NotificationHelper.getManager(activity));
		// Built without an intent and never started, so onStartCommand can be called directly with
		// null.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		int count = manager.size();
		service.onStartCommand(null, 0, 1);
		assertEquals(count, manager.size());
	}

	@Test
	public void registerAlarmSchedulesTheAlarm() throws Exception
	{
		MainActivity activity = Engine.start();
		PendingIntent operation = PendingIntent.getBroadcast(activity, 0, new Intent("push"), PendingIntent.FLAG_IMMUTABLE);
		// One hour ahead in wall-clock milliseconds, matching the RTC_WAKEUP type checked below.
		long time = System.currentTimeMillis() + 3600000;

		assertTrue(NotificationHelper.RegisterAlarm(activity, time, operation));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(time, alarm.getTriggerAtMs());
		assertSame(operation, alarm.operation);
		// The alarm must be allowed to fire while the device is idle.
		assertTrue(alarm.isAllowWhileIdle());
	}
}
