package priratia.sound;

import com.nokia.mid.sound.Sound;

/**
 * Plays tones and OTT tunes through the Nokia sound API. A tone plays on a thread of its own, so
 * the game thread goes on.
 */
public class SoundPlayer {
	private static SoundPlayer instance = null;

	private SoundPlayer() {
	}

	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public void playTone(final Tone tone) {
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < tone.getNoteCount(); i++) {
						if (tone.getFrequency(i) > 0)
							new Sound(tone.getFrequency(i), tone.getLength(i)).play(1);
						Thread.sleep(tone.getLength(i));
					}
				} catch (Exception e) {
					System.out.println("Error playing tone " + e);
				}
			}
		}.start();
	}

	/**
	 * Plays OTT (Nokia ringtone) data; the device plays it in the background.
	 */
	public void playRaw(byte[] data) {
		try {
			new Sound(data, Sound.FORMAT_TONE).play(1);
		} catch (Exception e) {
			System.out.println("Error playing sound " + e);
		}
	}
}
