/*
 * Checks SNSInvitation's send methods on MainActivity. Each returns false and starts nothing while
 * its target package is absent. Once the package is installed, it sends an ACTION_SEND intent
 * bound to that package with the invitation text. install registers a bare package, plainText
 * builds the expected message (invitation string, blank line, URL), and assertShared pops the next
 * started activity and checks its action, package and text. The Twitter case instead needs
 * resolvable share activities and checks which component was chosen.
 */
package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Invitations through WeChat, LINE, WhatsApp and Twitter, sent with MainActivity's SNSInvitation. */
@RunWith(RobolectricTestRunner.class)
public class SNSInvitationTest
{
	/**
	 * The expected texts end with this URL, so the send methods must append the same one for the
	 * assertions to hold.
	 */
	private static final String URL = "invite.example/game";

	private static ShadowPackageManager install(MainActivity activity, String packageName)
	{
		PackageManager manager = activity.getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Only the package is registered, with no activities, which is all the presence checks of
		// the first three methods need.
		shadowOf(manager).installPackage(info);
		return shadowOf(manager);
	}

	private static String plainText(MainActivity activity)
	{
		return activity.getString(R.string.sns_invitation_message) + "\n\n" + URL;
	}

	private static Intent assertShared(MainActivity activity, String packageName, String text)
	{
		// Removes the next started activity, so each assertion consumes exactly one launch.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(packageName, sent.getPackage());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
		return sent;
	}

	@Test
	public void weChatGetsTheTextWhenInstalled() throws Exception
	{
		MainActivity activity = Engine.start();
		assertFalse(activity.snsInvitation.SendInvitationMessageForWeChat(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		install(activity, "com.tencent.mm");
		assertTrue(activity.snsInvitation.SendInvitationMessageForWeChat(activity));
		assertShared(activity, "com.tencent.mm", plainText(activity));
	}

	@Test
	public void lineGetsTheRewardTextWithTheRecommendId() throws Exception
	{
		MainActivity activity = Engine.start();
		assertFalse(activity.snsInvitation.SendInvitationMessageForLine(activity, true));

		install(activity, "jp.naver.line.android");
		// With the reward flag true, the text is the name string followed directly by the id 42,
		// then a newline, the reward message, another newline and the URL.
		activity.snsInvitation.recommendID = 42;
		assertTrue(activity.snsInvitation.SendInvitationMessageForLine(activity, true));
		assertShared(activity, "jp.naver.line.android", activity.getString(R.string.sns_invitation_name) + "42\n"
				+ activity.getString(R.string.sns_invitation_message_reward) + "\n" + URL);
	}

	@Test
	public void whatsAppGetsThePlainText() throws Exception
	{
		MainActivity activity = Engine.start();
		install(activity, "com.whatsapp");
		assertTrue(activity.snsInvitation.SendInvitationMessageForWhatsApp(activity));
		assertShared(activity, "com.whatsapp", plainText(activity));
	}

	@Test
	public void twitterIsTheShareTargetNamedAfterIt() throws Exception
	{
		MainActivity activity = Engine.start();
		// Nothing installed means no share target can be found.
		assertFalse(activity.snsInvitation.SendInvitationMessageForTwitter(activity, false));

		IntentFilter share = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		// Both packages accept text/plain ACTION_SEND. The assertion requires the composer
		// activity, listed second, so the first resolved target is not simply taken.
		for (ComponentName target : new ComponentName[] {
				new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.SelectChatActivity"),
				new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity")})
		{
			ShadowPackageManager manager = install(activity, target.getPackageName());
			// The activity and its filter are added so a share intent can resolve to it.
			manager.addActivityIfNotPresent(target);
			manager.addIntentFilterForActivity(target, share);
		}
		assertTrue(activity.snsInvitation.SendInvitationMessageForTwitter(activity, false));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.composer.ComposerActivity", sent.getComponent().getClassName());
		assertEquals(plainText(activity), sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
