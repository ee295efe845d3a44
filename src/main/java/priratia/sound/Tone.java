package priratia.sound;

/**
 * A tune read from a string of note letters: a to h (h is the B, b the B flat) give a note each,
 * a space gives a rest; other characters are skipped.
 */
public class Tone {
	public static final int NOTE_LENGTH = 150;
	private static final String NOTES = "abhcdefg";
	private static final int[] FREQUENCIES = {440, 466, 494, 523, 587, 659, 698, 784};
	private int[] frequencies;
	private int count = 0;

	public Tone(String notes) {
		frequencies = new int[notes.length()];
		for (int i = 0; i < notes.length(); i++) {
			char c = notes.charAt(i);
			if (c == ' ')
				frequencies[count++] = 0;
			else if (NOTES.indexOf(c) > -1)
				frequencies[count++] = FREQUENCIES[NOTES.indexOf(c)];
		}
	}

	public int getNoteCount() {
		return count;
	}

	/**
	 * @return the frequency in Hz of the note, 0 for a rest
	 */
	public int getFrequency(int note) {
		return frequencies[note];
	}

	/**
	 * @return the length in ms of the note
	 */
	public int getLength(int note) {
		return NOTE_LENGTH;
	}
}
