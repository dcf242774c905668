package org.prinoren.android.rosary;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, which Android plays on a device: it hands the media player each raw
 * recording with its length read from the file, starts ScripturalRosaryActivity as the
 * launcher does, and prints what the screen then shows. Run with mvn -q test -Dtest=RosaryHost.
 */
@RunWith(RobolectricTestRunner.class)
public class RosaryHost {

	static final int[] RECORDINGS = {R.raw.j64, R.raw.s64, R.raw.g64, R.raw.l64};

	/** Registers each recording under the data source that MediaPlayer.create(context, id) opens. */
	public static void registerRecordings() throws Exception {
		for (int id : RECORDINGS) {
			String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
			AudioFileFormat wav = AudioSystem.getAudioFileFormat(new File("src/main/res/raw/" + name + ".wav"));
			int ms = (int) (wav.getFrameLength() * 1000L / (long) wav.getFormat().getFrameRate());
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://org.prinoren.android.rosary/" + id),
					new ShadowMediaPlayer.MediaInfo(ms, 0));
		}
	}

	@Test
	public void start() throws Exception {
		registerRecordings();
		ScripturalRosaryActivity activity =
				Robolectric.buildActivity(ScripturalRosaryActivity.class).setup().get();
		shadowOf(activity.getMainLooper()).idle();

		System.out.println("Set:   " + ((Spinner) activity.findViewById(R.id.spinnerMysteries)).getSelectedItem());
		System.out.println("Title: " + text(activity, R.id.textViewMysterySelected));
		int[] mysteries = {R.id.textViewM1, R.id.textViewM2, R.id.textViewM3, R.id.textViewM4, R.id.textViewM5};
		for (int id : mysteries) {
			TextView m = activity.findViewById(id);
			System.out.println((m.getCurrentTextColor() == Color.GRAY ? " > " : "   ") + m.getText());
		}
		System.out.println("Time:  " + text(activity, R.id.textViewRemainingTime) + " / " + text(activity, R.id.textViewTotalTime));
	}

	private static String text(ScripturalRosaryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
