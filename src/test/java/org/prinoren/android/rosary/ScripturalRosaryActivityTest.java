/*
 * Drives ScripturalRosaryActivity under Robolectric, with each recording's length registered
 * through RosaryHost so the shadow media player knows how long each set runs. Tests advance the
 * main looper by simulated milliseconds through idle, so timed screen updates, seeks and
 * completion happen without real waiting. They then read the views and the latest MediaPlayer
 * captured by the create listener. A test can show that a launch opened no new prompt because the
 * old dialog is still the latest. The kill tests stop an activity without destroying it and start
 * another to exercise the resume prompt.
 */
package org.prinoren.android.rosary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScripturalRosaryActivityTest {

	private static final String[] SETS = {"joyful", "sorrowful", "glorious", "luminous"};
	private static final String[] TITLES = {"The Joyful Mysteries", "The Sorrowful Mysteries", "The Glorious Mysteries", "The Luminous Mysteries"};
	/**
	 * Full lengths as the total-time view shows them; the glorious entry, 20:30, is 1230000 ms.
	 */
	private static final String[] TOTALS = {"23:21", "22:09", "20:30", "22:48"};
	private static final String[] FIRSTS = {"The Annunciation", "The Agony in the Garden", "The Resurrection of Jesus", "The Baptism of The Lord"};
	private static final int GLORIOUS = 2; // mysteries start at 101500, 343500, 591000, 831000, 1050000 of 1230000 ms
	private static final int[] MYSTERIES = {R.id.textViewM1, R.id.textViewM2, R.id.textViewM3, R.id.textViewM4, R.id.textViewM5};

	private ActivityController<ScripturalRosaryActivity> controller;
	private ScripturalRosaryActivity activity;
	/**
	 * Reassigned by the create listener each time the activity makes a player, so after a set
	 * change it refers to the new one.
	 */
	private MediaPlayer player; // the last one the app made

	@Before
	public void launch() throws Exception {
		RosaryHost.registerRecordings();
		// Registered before start so that the very first player the activity creates is captured
		// too.
		ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
		activity = start();
	}

	private ScripturalRosaryActivity start() {
		controller = Robolectric.buildActivity(ScripturalRosaryActivity.class).setup();
		// Runs the tasks posted during setup so the screen is settled before any assertion.
		idle(0);
		return controller.get();
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static int today() {
		// Calendar.DAY_OF_WEEK counts Sunday as 1, hence the minus one; for example Thursday, 5,
		// reads index 4 and expects set 3, luminous.
		int[] byDay = {2, 0, 1, 2, 3, 1, 0}; // Sunday first
		return byDay[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	private void choose(int set) {
		((Spinner) activity.findViewById(R.id.spinnerMysteries)).setSelection(set);
		idle(0);
	}

	private int chosen() {
		return ((Spinner) activity.findViewById(R.id.spinnerMysteries)).getSelectedItemPosition();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	private int background() {
		// Identifies the background by the drawable resource it was loaded from, which the tests
		// compare with the myst_ resources for a set and number.
		return shadowOf(activity.findViewById(R.id.linearLayoutMain).getBackground()).getCreatedFromResId();
	}

	private int drawable(String name) {
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	private boolean showsPlayIcon() {
		ImageButton button = activity.findViewById(R.id.imageButtonPlayPause);
		// Compares constant states because each getDrawable call yields a new Drawable object,
		// while drawables from one resource share their constant state.
		return button.getDrawable().getConstantState() == activity.getDrawable(R.drawable.ic_media_play).getConstantState();
	}

	/** The one mystery shown gray and bold, 1 to 5, or 0. */
	private int highlighted() {
		// Keeps the last match, so if several mysteries were highlighted the highest number would
		// be returned.
		int found = 0;
		for (int i = 0; i < 5; i++) {
			TextView m = activity.findViewById(MYSTERIES[i]);
			if (m.getCurrentTextColor() == Color.GRAY && m.getTypeface() == Typeface.DEFAULT_BOLD) {
				found = i + 1;
			}
		}
		return found;
	}

	private AudioManager.OnAudioFocusChangeListener focusListener() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Reads the listener from the last focus request the shadow recorded, so it exists only
		// after playback has asked for focus.
		return shadowOf(audio).getLastAudioFocusRequest().listener;
	}

	private static AlertDialog prompt() {
		// Returns the latest dialog shown in the test, which may be one left over from an earlier
		// launch.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(0);
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void launchOpensOnTheDaysSet() {
		assertEquals(today(), chosen());
		assertEquals(TITLES[today()], text(R.id.textViewMysterySelected));
		assertEquals(drawable("myst_" + SETS[today()] + "1"), background());
		assertEquals("00:00", text(R.id.textViewRemainingTime));
		assertEquals(TOTALS[today()], text(R.id.textViewTotalTime));
		assertEquals(FIRSTS[today()], text(R.id.textViewM1));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void playFollowsThePositionEachSecondAndPauseKeepsIt() {
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		assertTrue(activity.isPlaying());
		assertFalse(showsPlayIcon());

		// This is 345.5 s in, just past the second mystery's start at 343500 ms; the seek bar
		// reads 345500 / 1230000 = 28 percent and the time shows 05:45.
		idle(345_500);
		assertEquals("05:45", text(R.id.textViewRemainingTime));
		assertEquals(28, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(2, highlighted());
		assertEquals(drawable("myst_glorious2"), background());

		click(R.id.imageButtonPlayPause);
		// Captured right after pausing; five more seconds on the looper must leave both the
		// position and the shown time unchanged.
		int pausedAt = player.getCurrentPosition();
		idle(5_000);
		assertFalse(activity.isPlaying());
		assertTrue(showsPlayIcon());
		assertEquals(pausedAt, player.getCurrentPosition());
		assertEquals("05:45", text(R.id.textViewRemainingTime));
	}

	@Test
	public void nextAndPreviousJumpToMysteryStarts() {
		choose(GLORIOUS);
		click(R.id.imageButtonNext);
		click(R.id.imageButtonNext);
		// Each jump lands 201 ms past a start listed on GLORIOUS: two nexts from 0 reach 343500 +
		// 201, and one previous returns to 101500 + 201.
		assertEquals(343_701, player.getCurrentPosition());
		click(R.id.imageButtonPrev);
		assertEquals(101_701, player.getCurrentPosition());
	}

	@Test
	public void nextStopsAtTheFifthAndPreviousAtTheStart() {
		choose(GLORIOUS);
		for (int i = 0; i < 7; i++) {
			click(R.id.imageButtonNext);
		}
		// Seven presses go past the limit on purpose: the position stays at the fifth start,
		// 1050000 + 201, and going back stops at 0 + 201.
		assertEquals(1_050_201, player.getCurrentPosition());
		for (int i = 0; i < 7; i++) {
			click(R.id.imageButtonPrev);
		}
		assertEquals(201, player.getCurrentPosition());
	}

	@Test
	public void theHighlightFollowsMysteryBoundaries() {
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		// At 101000 ms, 500 ms before the first mystery, none is highlighted and the first
		// background still shows.
		idle(101_000); // just before the first mystery
		assertEquals(0, highlighted());
		assertEquals(drawable("myst_glorious1"), background());
		for (int i = 0; i < 5; i++) {
			click(R.id.imageButtonNext);
			idle(1_000);
			assertEquals(i + 1, highlighted());
			assertEquals(drawable("myst_glorious" + (i + 1)), background());
		}
	}

	@Test
	public void longPressStepsTwoSecondsEveryHalfSecondWhilePlayingOnly() {
		ImageButton next = activity.findViewById(R.id.imageButtonNext);
		ImageButton prev = activity.findViewById(R.id.imageButtonPrev);
		next.setPressed(true);
		// Long-pressed while stopped, so the position must stay at 0.
		next.performLongClick();
		idle(1_000);
		next.setPressed(false);
		assertEquals(0, player.getCurrentPosition());

		click(R.id.imageButtonPlayPause);
		int start = player.getCurrentPosition();
		next.setPressed(true);
		next.performLongClick();
		idle(1_200); // steps at 0, 0.5 and 1 s
		next.setPressed(false);
		idle(800);
		// Three 2 s steps plus 2 s of playback (1200 + 800 ms), within 100 ms.
		assertEquals(start + 6_000 + 2_000, player.getCurrentPosition(), 100);

		start = player.getCurrentPosition();
		prev.setPressed(true);
		prev.performLongClick();
		idle(700); // steps at 0 and 0.5 s
		prev.setPressed(false);
		idle(300);
		// Two 2 s steps back, offset by 1 s of playback (700 + 300 ms).
		assertEquals(start - 4_000 + 1_000, player.getCurrentPosition(), 100);
	}

	@Test
	public void seekBarDragPausesSeeksAndResumes() {
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		SeekBar bar = activity.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		assertFalse(activity.isPlaying());
		// Progress is a percentage: 50 of 1230000 ms gives 615000, inside the third mystery
		// (591000 to 831000), so after resuming the highlight is 3.
		drag.onProgressChanged(bar, 50, true);
		idle(0);
		assertEquals(615_000, player.getCurrentPosition());
		drag.onStopTrackingTouch(bar);
		assertTrue(activity.isPlaying());
		idle(1_000);
		assertEquals(3, highlighted());
	}

	@Test
	public void choosingASetSwitchesRecordingTitleAndMysteries() {
		// The set after today's, so the choice always differs from the launch set.
		int set = (today() + 1) % 4;
		MediaPlayer stopped = player;
		choose(set);
		// The previous set's player must be released, reaching END, when the new set is chosen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		assertEquals(TITLES[set], text(R.id.textViewMysterySelected));
		assertEquals(FIRSTS[set], text(R.id.textViewM1));
		assertEquals(TOTALS[set], text(R.id.textViewTotalTime));
		assertEquals(drawable("myst_" + SETS[set] + "1"), background());
		assertEquals(RosaryHost.RECORDINGS[set], shadowOf(player).getSourceResId());
		click(R.id.imageButtonPlayPause);
		assertTrue(player.isPlaying());
		MediaPlayer playing = player;
		choose(today());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void infoButtonAndMenuOpenTheAboutDialog() {
		click(R.id.infoButton);
		assertAboutShows();

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The menu is built into a RoboMenu and its first item passed to onMenuItemSelected, the
		// second way to reach the dialog after the info button.
		MenuItem about = menu.getItem(0);
		assertEquals("About", about.getTitle().toString());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, about);
		assertAboutShows();
	}

	private void assertAboutShows() {
		AlertDialog about = prompt();
		assertTrue(about.isShowing());
		assertEquals("About", shadowOf(about).getTitle().toString());
		// The about text must carry three links.
		assertEquals(3, ((TextView) about.findViewById(R.id.textViewAbout)).getUrls().length);
		about.dismiss();
	}

	@Test
	public void backAsksAndOnlyYesFinishes() {
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exitAppMessage), message(prompt()));
		answer(prompt(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		answer(prompt(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theEndOfTheRecordingAsksToLeave() {
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		for (int i = 0; i < 5; i++) {
			click(R.id.imageButtonNext);
		}
		// Five nexts reach 1050201 ms, and 181 s more passes the 1230000 ms end, so completion
		// fires and the exit prompt appears.
		idle(181_000);
		AlertDialog exit = prompt();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(R.string.exitAppMessage), message(exit));
		answer(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void focusLossPausesAndGainResumes() {
		click(R.id.imageButtonPlayPause);
		// A transient loss pauses and shows the play icon, and the following gain resumes without
		// a tap.
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(activity.isPlaying());
		assertTrue(showsPlayIcon());
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(activity.isPlaying());
	}

	@Test
	public void focusNeverResumesAPauseTheUserChose() {
		click(R.id.imageButtonPlayPause);
		click(R.id.imageButtonPlayPause);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// The user paused, so a focus gain must not restart playback.
		assertFalse(activity.isPlaying());
	}

	/** Plays the set from a start, then stops the activity as a kill would, without onDestroy. */
	private int killWhilePlaying(int set, int nexts) {
		choose(set);
		click(R.id.imageButtonPlayPause);
		for (int i = 0; i < nexts; i++) {
			click(R.id.imageButtonNext);
		}
		// 65.5 s of playback before pausing gives a non-zero position for the relaunch to restore.
		idle(65_500);
		click(R.id.imageButtonPlayPause); // the killed activity's updates stop here
		idle(1_000);
		return player.getCurrentPosition();
	}

	@Test
	public void relaunchAfterAKillResumesTheSetWhereItStopped() {
		int set = (today() + 1) % 4;
		int stoppedAt = killWhilePlaying(set, 0);

		activity = start();
		AlertDialog resume = prompt();
		assertEquals(activity.getString(R.string.abEndYesNo), message(resume));
		answer(resume, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isPlaying());
		assertEquals(set, chosen());
		assertEquals(TITLES[set], text(R.id.textViewMysterySelected));
		// The resumed position matches where the stopped activity left off, within 100 ms.
		assertEquals(stoppedAt, player.getCurrentPosition(), 100);

		// A normal destroy must clear the saved state: the next launch shows no new prompt, so the
		// latest dialog is still the old one, and the day's set is chosen.
		controller.destroy();
		activity = start();
		assertSame(resume, prompt());
		assertEquals(today(), chosen());
	}

	@Test
	public void aSetChosenAfterResumingTheFirstSwitchesTheRecording() {
		killWhilePlaying(0, 0);
		activity = start();
		answer(prompt(), AlertDialog.BUTTON_POSITIVE);
		choose(1);
		// After resuming set 0, choosing set 1 must load that set's recording rather than keep the
		// resumed one.
		assertEquals(R.raw.s64, shadowOf(player).getSourceResId());
	}

	@Test
	public void noAfterAKillStartsByWeekday() {
		killWhilePlaying((today() + 1) % 4, 0);
		activity = start();
		answer(prompt(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isPlaying());
		// Answering no discards the saved state: playback is stopped, the weekday's set is chosen
		// and the position is 0.
		assertEquals(today(), chosen());
		assertEquals(0, player.getCurrentPosition());
	}

	@Test
	public void theEndOfAResumedRecordingAsksToLeaveAndClearsTheState() {
		// Stopped in the fifth mystery, about 65 s after 1050201 ms, so 120 s after resuming
		// passes the 1230000 ms end.
		killWhilePlaying(GLORIOUS, 5);
		activity = start();
		AlertDialog resume = prompt();
		answer(resume, AlertDialog.BUTTON_POSITIVE);
		idle(120_000);
		AlertDialog exit = prompt();
		assertNotSame(resume, exit);
		assertEquals(activity.getString(R.string.exitAppMessage), message(exit));

		// Finishing a resumed recording clears its state, so this launch shows no resume prompt
		// and the exit dialog stays the latest.
		start();
		assertSame(exit, prompt());
	}
}
