package priratia.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Draws numbers as LCD seven-segment digits in the current colour.
 */
public abstract class DigitRenderer {
	private static final int WIDTH = 5;
	private static final int HEIGHT = 9;
	private static final int SPACING = 2;
	// Segments a to g as bits 0 to 6 for the digits 0 to 9
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	/**
	 * Draws the number with its top left corner at x, y.
	 */
	public static void drawNumber(int number, int x, int y, Graphics g) {
		String digits = String.valueOf(number);
		for (int i = 0; i < digits.length(); i++) {
			drawDigit(digits.charAt(i) - '0', x + i * (WIDTH + SPACING), y, g);
		}
	}

	private static void drawDigit(int digit, int x, int y, Graphics g) {
		int s = SEGMENTS[digit];
		int mid = y + HEIGHT / 2;
		if ((s & 0x01) != 0) g.fillRect(x, y, WIDTH, 1);
		if ((s & 0x02) != 0) g.fillRect(x + WIDTH - 1, y, 1, HEIGHT / 2 + 1);
		if ((s & 0x04) != 0) g.fillRect(x + WIDTH - 1, mid, 1, HEIGHT - HEIGHT / 2);
		if ((s & 0x08) != 0) g.fillRect(x, y + HEIGHT - 1, WIDTH, 1);
		if ((s & 0x10) != 0) g.fillRect(x, mid, 1, HEIGHT - HEIGHT / 2);
		if ((s & 0x20) != 0) g.fillRect(x, y, 1, HEIGHT / 2 + 1);
		if ((s & 0x40) != 0) g.fillRect(x, mid, WIDTH, 1);
	}
}
