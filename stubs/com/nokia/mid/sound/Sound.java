package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API's Sound, which no package registry serves: instead of playing,
 * it writes on standard output what it is asked to play. It lives in stubs/ and is kept out of the
 * game's jar, since a phone brings its own.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;
	private String description;

	/**
	 * A single note of the given frequency in Hz and length in ms.
	 */
	public Sound(int freq, long duration) {
		description = "note " + freq + " Hz " + duration + " ms";
	}

	/**
	 * A tune in the given format.
	 */
	public Sound(byte[] data, int type) {
		if (type != FORMAT_TONE)
			throw new IllegalArgumentException("unsupported sound format " + type);
		description = "tone data " + data.length + " bytes";
	}

	public void play(int loop) {
		System.out.println("Sound: " + description + (loop != 1 ? " x" + loop : ""));
	}
}
