/*
 * Robolectric tests that run BuzzerActivity from its launcher entry and hosted in
 * ToolboxHostActivity, checking the title bar, the two buzzer images, their sounds, the share,
 * feedback and help actions, and ResourceIdHelper. Before each test, every expected sound source
 * is registered with ShadowMediaPlayer, and a create listener keeps the newest MediaPlayer in
 * player, so assertions always read the latest one. The helpers find views by position: the
 * content root's child 0 is the title bar and child 1 is the body. The default locale is captured
 * when the instance is built and restored after each test, because one test changes it.
 */
package com.tellatra.gamebuzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuzzerActivityTest {
	// Fill colours of the placeholder art.
	static final int CORRECT_H = 0xFF2E9E3E, CORRECT_L = 0xFF145A1E, ERROR_H = 0xFFD93030, ERROR_L = 0xFF6E1010;
	/**
	 * Prefix of a resource URI; appending a raw id, as in RAW + R.raw.correct, gives the data
	 * source the standalone activity is expected to play.
	 */
	static final String RAW = "android.resource://com.tellatra.gamebuzzer/";

	/**
	 * Used for the package manager lookup, the files dir of the hosted sound paths, and reading
	 * sent broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();
	/**
	 * Reassigned on every creation, so it holds only the newest player; tests copy it to a local
	 * to check that an older one was released.
	 */
	private MediaPlayer player;

	@Before
	public void registerSounds() {
		// Each MediaPlayer the shadow creates passes through this listener, replacing the previous
		// value of player.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		for (String sound : new String[] {RAW + R.raw.correct, RAW + R.raw.error,
				hostRaw("correct.mp3"), hostRaw("error.mp3")}) {
			// The shadow can only prepare and play sources it has media info for; MediaInfo(1000,
			// 0) gives a 1000 ms duration with no preparation delay, covering both the resource
			// URIs and the hosted file paths.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * The path under the files dir where the hosted plug-in is expected to find its raw sounds.
	 */
	private String hostRaw(String file) {
		return app.getFilesDir().getAbsolutePath() + "/gamebuzzer/res/raw/" + file;
	}

	private ActivityController<BuzzerActivity> launch() {
		// The same launcher query Android uses, limited to this package.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		// Fails if the manifest's first launcher entry is anything other than BuzzerActivity.
		assertEquals(BuzzerActivity.class.getName(), launcher);
		// setup runs create, start, resume and layout, and visible attaches the window, so the
		// views have sizes and drawn bitmaps.
		return Robolectric.buildActivity(BuzzerActivity.class, main).setup().visible();
	}

	private static ViewGroup titleBar(Activity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		// Relies on the content root holding a container whose first child is the title bar; a
		// change to that order breaks every helper below.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static ViewGroup body(Activity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	private static View titleView(Activity screen, int id) {
		return titleBar(screen).findViewById(id);
	}

	private static String title(Activity screen) {
		// The title text is expected at index 3 of the bar.
		return ((TextView) titleBar(screen).getChildAt(3)).getText().toString();
	}

	private static void touch(View view, int action) {
		// A 1x1 position at time 0 is enough, as only the action matters to the buttons.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		// Runs anything the touch posted to the main thread, so the assertions that follow see its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int fill(Activity screen, int id) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) body(screen).findViewById(id)).getDrawable()).getBitmap();
		// Samples the horizontal middle, one sixth of the height from the top, where the art's
		// fill colour is expected, rather than its edge or background.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 6);
	}

	/** Presses and releases a button, checking the sound and the images while held and after. */
	private void press(Activity screen, int id, String sound, int held) {
		View button = body(screen).findViewById(id);
		touch(button, MotionEvent.ACTION_DOWN);
		// ACTION_DOWN must already have started a player on the expected source.
		assertEquals(DataSource.toDataSource(sound), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// While held, the pressed image shows its second fill colour, CORRECT_L or ERROR_L.
		assertEquals(held, fill(screen, id));
		touch(button, MotionEvent.ACTION_UP);
		// Releasing does not stop the sound; only both images go back to their first colours.
		assertTrue(player.isPlaying());
		assertEquals(CORRECT_H, fill(screen, BuzzerActivity.ID_CORRECT));
		assertEquals(ERROR_H, fill(screen, BuzzerActivity.ID_ERROR));
	}

	@Test
	public void launchShowsTitleBarOverCorrectAboveError() {
		BuzzerActivity screen = launch().get();
		ViewGroup bar = titleBar(screen);
		// Five children: the four icon buttons and the title text at index 3.
		assertEquals(5, bar.getChildCount());
		assertEquals("Buzzer", title(screen));
		for (int id : new int[] {BaseActivity.ID_4_BTN_BACK, BaseActivity.ID_4_BTN_SHARE,
				BaseActivity.ID_4_BTN_FEEDBACK, BaseActivity.ID_4_BTN_HELP}) {
			assertTrue(((ImageView) bar.findViewById(id)).getBackground() instanceof BitmapDrawable);
		}
		// Child 0, the area that sends the help broadcast, has a fully transparent background.
		assertEquals(0, bar.getChildAt(0).getBackground().getAlpha());
		assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) body(screen).getBackground()).getColor());
		View correct = body(screen).findViewById(BuzzerActivity.ID_CORRECT);
		View error = body(screen).findViewById(BuzzerActivity.ID_ERROR);
		// Correct sits above error: its bottom edge is at or above error's top.
		assertTrue(correct.getBottom() <= error.getTop());
		assertEquals(CORRECT_H, fill(screen, BuzzerActivity.ID_CORRECT));
		assertEquals(ERROR_H, fill(screen, BuzzerActivity.ID_ERROR));
	}

	@Test
	public void correctButtonPlaysCorrect() {
		BuzzerActivity screen = launch().get();
		press(screen, BuzzerActivity.ID_CORRECT, RAW + R.raw.correct, CORRECT_L);
		MediaPlayer first = player;
		press(screen, BuzzerActivity.ID_CORRECT, RAW + R.raw.correct, CORRECT_L);
		// The second press made a new player, so the first must have been released into END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void errorButtonPlaysError() {
		press(launch().get(), BuzzerActivity.ID_ERROR, RAW + R.raw.error, ERROR_L);
	}

	@Test
	public void backFinishes() {
		BuzzerActivity screen = launch().get();
		titleView(screen, BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareSendsSubjectAndText() {
		BuzzerActivity screen = launch().get();
		titleView(screen, BaseActivity.ID_4_BTN_SHARE).performClick();
		// Returns the earliest started intent not yet read and removes it from the queue.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals("APP Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The ideal companion"));
	}

	@Test
	public void feedbackViewsFeedbackUrl() {
		BuzzerActivity screen = launch().get();
		titleView(screen, BaseActivity.ID_4_BTN_FEEDBACK).performClick();
		Intent feedback = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals("http://en.plugin-store.example/feedback?stype1=feedback_20&stype2=plugin_gamebuzzer", feedback.getDataString());
	}

	@Test
	public void helpAreaBroadcastsHelp() {
		BuzzerActivity screen = launch().get();
		titleBar(screen).getChildAt(0).performClick();
		// Help is sent as a broadcast, not an activity start; it is the first broadcast this
		// test's application recorded.
		Intent help = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertTrue(help.getStringExtra("helpText").startsWith("Start the software"));
		assertEquals("Buzzer", help.getStringExtra("appName"));
		assertTrue(help.getStringExtra("appDescribe").startsWith("The ideal companion"));
		// The width and height extras must equal the default display's size.
		assertEquals(screen.getWindowManager().getDefaultDisplay().getWidth(), help.getIntExtra("width", 0));
		assertEquals(screen.getWindowManager().getDefaultDisplay().getHeight(), help.getIntExtra("height", 0));
	}

	@Test
	public void chineseLocaleUsesChineseTable() {
		// Set before launch so the activity picks its Chinese strings when created; restoreLocale
		// undoes it.
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		BuzzerActivity screen = launch().get();
		assertEquals("蜂鸣器", title(screen));
		titleView(screen, BaseActivity.ID_4_BTN_SHARE).performClick();
		assertEquals("安卓应用分享", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		titleView(screen, BaseActivity.ID_4_BTN_FEEDBACK).performClick();
		// The feedback address moves to the cn. host under this locale.
		assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("http://cn."));
		titleBar(screen).getChildAt(0).performClick();
		assertTrue(shadowOf(app).getBroadcastIntents().get(0).getStringExtra("helpText").startsWith("打开软件"));
	}

	@Test
	public void pauseReleasesPlayerAndResumePlaysAgain() {
		ActivityController<BuzzerActivity> controller = launch();
		View correct = body(controller.get()).findViewById(BuzzerActivity.ID_CORRECT);
		touch(correct, MotionEvent.ACTION_DOWN);
		MediaPlayer first = player;
		// Pausing must release the player created by the touch.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		controller.resume();
		// After resume a new touch must build a fresh player and play it.
		touch(correct, MotionEvent.ACTION_DOWN);
		assertTrue(player != first && player.isPlaying());
	}

	@Test
	public void toolboxHostShowsPluginAndActsThroughHost() {
		// The host copies the plug-in's files and creates it in toolbox mode, so sounds come from
		// the hostRaw paths rather than the resource URIs.
		ActivityController<ToolboxHostActivity> controller = Robolectric.buildActivity(ToolboxHostActivity.class).setup().visible();
		ToolboxHostActivity host = controller.get();
		assertEquals("Buzzer", title(host));
		press(host, BuzzerActivity.ID_CORRECT, hostRaw("correct.mp3"), CORRECT_L);
		press(host, BuzzerActivity.ID_ERROR, hostRaw("error.mp3"), ERROR_L);
		MediaPlayer last = player;
		// The host forwards onPause to the plug-in, which must release the last player.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
		titleView(host, BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void resourceIdHelperResolvesThroughR() {
		assertEquals(R.drawable.titlebar_help, ResourceIdHelper.getResourceId(app, "drawable", "titlebar_help"));
		assertEquals(R.raw.error, ResourceIdHelper.getResourceId(app, "raw", "error"));
		// Each of a null context, an empty type, an empty name, an unknown name and an unknown
		// type gives -1.
		assertEquals(-1, ResourceIdHelper.getResourceId(null, "raw", "error"));
		assertEquals(-1, ResourceIdHelper.getResourceId(app, "", "error"));
		assertEquals(-1, ResourceIdHelper.getResourceId(app, "raw", ""));
		assertEquals(-1, ResourceIdHelper.getResourceId(app, "raw", "missing"));
		assertEquals(-1, ResourceIdHelper.getResourceId(app, "missing", "error"));
		assertEquals("Buzzer", ResourceIdHelper.getCustomVarInStringResource(app, "app_name"));
		// An unknown string name gives null rather than -1.
		assertNull(ResourceIdHelper.getCustomVarInStringResource(app, "missing"));
	}
}
