/*
 * Drives the push-message path of the app end to end under Robolectric, using the stub servers
 * started once for the class. A message enters through GCMIntentService. It is read back from the
 * message store under the key "1000" and from the list rows of both the message screen and the
 * start screen. deliver() waits until the store count grows by one, because the service stores the
 * message on its own worker thread. Messages may carry image tags of the form
 * {img:name,data:base64}. The tests use them to check inline pictures, downloading to external
 * storage, viewing and sharing.
 */
package com.ralbetor.mobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.demo.sqlite.GcmMessageDataSource;
import com.ralbetor.stubs.PushServer;
import com.ralbetor.stubs.StubServers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	/**
	 * Base64 PNG placed in the data part of an image tag; the embedded-image test expects its
	 * inline drawing to have equal width and height.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGOQkzsBRwzEcQCcIxBBYbnFHgAAAABJRU5ErkJggg==";

	/** A 300 x 150 picture, wider than a message row. */
	static final String WIDE = "iVBORw0KGgoAAAANSUhEUgAAASwAAACWCAIAAADrOSKFAAABS0lEQVR42u3TwQkAAAgDsY7ezXUK8RPIBAeXdoBHkQBMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBEwIJgRMCCYETAgmBBOqACYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBMCJgQTAiYEEwImBBOCCVUAE4IJAROCCQETggkBE4IJAROCCQETggkBE4IJAROCCQETggmBKwvWHPS7lwHi/QAAAABJRU5ErkJggg==";

	/**
	 * Any HTTP, HTTPS or XMPP connection opened on the test thread throws
	 * NetworkOnMainThreadException, so network work the app does on the UI thread fails the test.
	 */
	@Rule
	public final ExternalResource mainThread = Ui.noNetworkOnMainThread();

	private Application app;
	/**
	 * Opened fresh in phone() for each test, so tests can save messages directly and read back
	 * what the service stored.
	 */
	private GcmMessageDataSource store;

	/**
	 * The registration test and the image tests reach the stub push and file servers, so these
	 * must run before any test does.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// Storage reads as mounted by default; the no-card test switches it to unmounted after
		// delivering its message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store = new GcmMessageDataSource(app);
		store.open();
	}

	/** Plays the push service: hands the intent to the app's GCMIntentService, which handles it on its worker thread. */
	private static void push(Intent intent) {
		// Only create() runs before onStartCommand, and the IntentService handles the intent on
		// its worker thread, so the message is not yet stored when this returns and callers must
		// poll.
		Robolectric.buildIntentService(GCMIntentService.class).create().get().onStartCommand(intent, 0, 1);
	}

	private void deliver(String message) throws Exception {
		// The count is taken before pushing, so the wait ends only when this delivery adds its own
		// row, even if the store already holds messages.
		final int before = store.get("1000").size();
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("title", "Offer").putExtra("sender", "Admin"));
		// Ui.waitFor idles the main looper and polls up to 200 times with 50 ms sleeps, about 10
		// seconds, before failing with "timed out".
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.get("1000").size() == before + 1;
			}
		});
	}

	/**
	 * Asks the adapter for a new row with no view to recycle, then attaches it to a throwaway
	 * FrameLayout so the row has a parent, as a row shown in a list does.
	 */
	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listmsg);
		View row = list.getAdapter().getView(position, null, list);
		new FrameLayout(screen).addView(row);
		return row;
	}

	/**
	 * Incoming messages appear on both screens; setupActivity runs each screen through resume, so
	 * each list is filled from the store when the test reads it.
	 */
	private static Activity[] bothLists() {
		return new Activity[] { Robolectric.setupActivity(GCMmessageActivity.class),
				Robolectric.setupActivity(MobileRechargeActivity.class) };
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void registersOnceWithThePushServer() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "9876500001")
				.putString("un_name", "Ravi Kumar").commit();
		// PushServer.registrations is static and may hold records from earlier tests, so the index
		// taken here picks the record this test adds.
		final int before = PushServer.registrations.size();
		Robolectric.setupActivity(GCMmessageActivity.class);
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		// The REGISTRATION intent the screen started is handed straight to the service; its base
		// class stores the registration id and calls onRegistered, which reports to the push
		// server.
		push(registration);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication());
			}
		});
		Map<String, String> sent = PushServer.registrations.get(before);
		assertEquals(GCMRegistrar.getRegistrationId(app), sent.get("regId"));
		assertEquals("Ravi Kumar", sent.get("name"));
		assertEquals("9876500001@recharge.example", sent.get("email"));
		assertEquals("9876500001", sent.get("mobile"));

		// Once registered, opening the screen again starts no service, and with an empty store the
		// list shows a single placeholder row.
		GCMmessageActivity again = Robolectric.setupActivity(GCMmessageActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("No message.", text(row(again, 0), R.id.messageTxt));
	}

	@Test
	public void incomingMessageIsNotifiedStoredAndListedInBothLists() throws Exception {
		deliver("Recharge offer today");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification built for the message carries the message body in its "android.text"
		// extra.
		assertEquals("Recharge offer today",
				shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
		for (Activity screen : bothLists()) {
			View row = row(screen, 0);
			assertEquals("Offer", text(row, R.id.titleTxt));
			assertEquals("Recharge offer today", text(row, R.id.messageTxt));
			assertEquals("Admin", text(row, R.id.senderTxt));
			// The arrival time is stamped in the form yyyy-MM-dd HH:mm:ss.
			assertTrue(text(row, R.id.arrivedTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	@Test
	public void detailCopyShareAndDeleteInBothLists() throws Exception {
		deliver("First offer");
		// Two deliveries make the ordering visible: the newest message is listed first, so row 0
		// holds "Second offer" on both screens.
		deliver("Second offer");
		for (Activity screen : bothLists()) {
			// A plain click opens the detail dialog; its copy button puts the full message on the
			// clipboard.
			row(screen, 0).findViewById(R.id.rellay_listrow).performClick();
			Dialog detail = Ui.dialog();
			assertEquals("Second offer", Ui.text(detail, R.id.adtxtmsg));
			detail.findViewById(R.id.adbtncopy).performClick();
			assertEquals("Second offer", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
					.getPrimaryClip().getItemAt(0).getText().toString());

			// A long click opens the share dialog and must be handled, so performLongClick returns
			// true; the imagewhatsapp entry wraps a send intent carrying the text in a chooser.
			assertTrue(row(screen, 0).findViewById(R.id.rellay_listrow).performLongClick());
			Ui.dialog().findViewById(R.id.imagewhatsapp).performClick();
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Second offer", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
					.getStringExtra(Intent.EXTRA_TEXT));

			row(screen, 0).findViewById(R.id.rellay_listrow).performLongClick();
			// The imagewhatsappall entry shares a picture written to a file; the test checks only
			// for a file: URI pointing at a non-empty file.
			Ui.dialog().findViewById(R.id.imagewhatsappall).performClick();
			Uri picture = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("file", picture.getScheme());
			assertTrue(new File(picture.getPath()).length() > 0);
		}
		// Both screens read the same store: deleting the newest row on the message screen leaves
		// "First offer", and deleting on the start screen then empties the store.
		GCMmessageActivity messages = Robolectric.setupActivity(GCMmessageActivity.class);
		row(messages, 0).findViewById(R.id.rellay_listrow).performLongClick();
		Ui.dialog().findViewById(R.id.imagedelete).performClick();
		assertEquals(1, ((ListView) messages.findViewById(R.id.listmsg)).getAdapter().getCount());
		assertEquals("First offer", store.get("1000").get(0).getMessage());

		MobileRechargeActivity start = Robolectric.setupActivity(MobileRechargeActivity.class);
		row(start, 0).findViewById(R.id.rellay_listrow).performLongClick();
		Ui.dialog().findViewById(R.id.imagedelete).performClick();
		assertEquals(0, ((ListView) start.findViewById(R.id.listmsg)).getAdapter().getCount());
		assertEquals(0, store.get("1000").size());
	}

	private static ImageSpan image(TextView message) {
		return images(message)[0];
	}

	/**
	 * Collects the ImageSpans across the whole message text, in text order.
	 */
	private static ImageSpan[] images(TextView message) {
		return ((Spanned) message.getText()).getSpans(0, message.getText().length(), ImageSpan.class);
	}

	/**
	 * Calls onClick of the first ClickableSpan in the message, as a tap on the picture would.
	 */
	private static void tapImage(TextView message) {
		Spanned text = (Spanned) message.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void embeddedImageIsShownThenDownloadedAndViewed() throws Exception {
		deliver("New plan {img:pic.png,data:" + PNG + "}");
		final GCMmessageActivity screen = Robolectric.setupActivity(GCMmessageActivity.class);
		TextView message = (TextView) row(screen, 0).findViewById(R.id.messageTxt);
		assertEquals(image(message).getDrawable().getBounds().width(), image(message).getDrawable().getBounds().height());
		// The first tap downloads the picture to ZplusRecharge/DownloadImages on external storage;
		// the wait ends when its length matches the stub server's copy and the dialog shown last
		// has closed.
		tapImage(message);
		final File downloaded = new File(Environment.getExternalStorageDirectory(), "ZplusRecharge/DownloadImages/pic.png");
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return downloaded.length() == new File(StubServers.DIR, "files/pic.png").length() && !Ui.dialog().isShowing();
			}
		});
		message = (TextView) row(screen, 0).findViewById(R.id.messageTxt);
		// After the download the row draws the downloaded picture with a 3:4 height-to-width
		// ratio; for example, width 400 gives height 300 and 2400 on each side, and the delta of 8
		// allows one pixel of rounding in the height.
		assertEquals(8 * image(message).getDrawable().getBounds().height(), 6 * image(message).getDrawable().getBounds().width(), 8);
		tapImage(message);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + downloaded.getPath(), view.getData().toString());

		for (Activity list : new Activity[] { screen, Robolectric.setupActivity(MobileRechargeActivity.class) }) {
			row(list, 0).findViewById(R.id.rellay_listrow).performLongClick();
			Ui.dialog().findViewById(R.id.imagewhatsappimg).performClick();
			// The imagewhatsappimg entry starts a chooser whose wrapped intent lists the
			// downloaded file's URI first under EXTRA_STREAM.
			Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Uri.fromFile(downloaded), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesOnOneLineAndWiderThanTheRowAreShownInBothLists() throws Exception {
		// Two image tags on one line, the wide picture first, so images[0] is the wide one.
		deliver("Two {img:wide.png,data:" + WIDE + "} {img:small.png,data:" + PNG + "}");
		for (Activity screen : bothLists()) {
			ImageSpan[] images = images((TextView) row(screen, 0).findViewById(R.id.messageTxt));
			assertEquals(2, images.length);
			Rect wide = images[0].getDrawable().getBounds();
			// Both pictures are drawn at one width, and the wide one keeps its 2:1 ratio within 2
			// pixels; for example, width 200 gives height 100.
			assertEquals(images[1].getDrawable().getBounds().width(), wide.width());
			assertEquals(2 * wide.height(), wide.width(), 2);
		}
	}

	@Test
	public void imageIsFetchedForViewingWhenNoCardIsMounted() throws Exception {
		deliver("New plan {img:pic.png,data:" + PNG + "}");
		// The card is unmounted only after delivery, so storing the message is unaffected and only
		// the tap finds no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		for (Activity screen : bothLists()) {
			// Keeping the dialog that was latest before the tap lets the wait detect that a new
			// dialog has opened.
			final Dialog before = Ui.dialog();
			tapImage((TextView) row(screen, 0).findViewById(R.id.messageTxt));
			assertEquals("External Memory card is not available for usage.", ShadowToast.getTextOfLatestToast());
			Ui.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Ui.dialog() != before;
				}
			});
			// Without a card the tap shows a toast, and the picture is fetched and shown in the
			// dialog's imagefromweb view instead of being saved.
			assertNotNull(((ImageView) Ui.dialog().findViewById(R.id.imagefromweb)).getDrawable());
		}
	}

	@Test
	public void missingImageShowsTheDownloadError() throws Exception {
		// nopic.png is not on the stub file server, so the download fails and its exception text,
		// including the full URL, is shown in a toast.
		deliver("Lost {img:nopic.png,data:" + PNG + "}");
		GCMmessageActivity screen = Robolectric.setupActivity(GCMmessageActivity.class);
		tapImage((TextView) row(screen, 0).findViewById(R.id.messageTxt));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Error : java.io.FileNotFoundException: http://files.example:8080/gcm/upload/democlient/nopic.png",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesOlderThan30DaysAreDropped() {
		// An old timestamp and one made now, in the same format the arrival time uses, are saved
		// directly.
		store.save("2020-01-01 10:00:00", "Old news", "Admin", "Old");
		store.save(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "Fresh", "Admin", "New");
		GCMmessageActivity screen = Robolectric.setupActivity(GCMmessageActivity.class);
		assertEquals(1, ((ListView) screen.findViewById(R.id.listmsg)).getAdapter().getCount());
		// Reading the store after the screen loads shows that the old message was removed from the
		// store itself, not only hidden from the list.
		assertEquals("Fresh", store.get("1000").get(0).getMessage());
	}
}
