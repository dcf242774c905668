/*
 * Pauses the activity's playback when the system takes audio focus (permanent, transient or
 * duckable loss) and resumes it when focus returns. Pauses made here are flagged as machine pauses
 * on the activity.
 */
package org.prinoren.android.rosary;

import android.media.AudioManager;

public class SysAudioInterruptListener
		implements AudioManager.OnAudioFocusChangeListener {

	private ScripturalRosaryActivity _fhra;
	private boolean _isListening = false;

	public SysAudioInterruptListener(ScripturalRosaryActivity fhra) {
		_fhra = fhra;
	}

	public void setIsListening(boolean isListening) {
		_isListening = isListening;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus changes are ignored until setIsListening(true) is called.
		if (_isListening == false) return;

		// A pause made by the user wins, so regaining focus never restarts audio the user stopped.
		if (_fhra.isHumanPaused() == true) return;

		if (focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
		|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			if (_fhra.isPlaying()) {
				_fhra.setMachinePaused(true);
				_fhra.pauseMedia();
			}
		}

		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (!_fhra.isPlaying()) {
				_fhra.setAudioBack(200);
				_fhra.setMachinePaused(false);
				_fhra.resumeMedia();
			}
		}
	}
}
