/*
 * Draws text from one horizontal strip image of glyphs. A character's position in charset indexes
 * its width in glyphWidths, and the sum of the earlier widths gives its x offset in the strip.
 * setup must supply the image before drawText or getImageHeight are called, while measureWidth and
 * stripUnsupported use only the tables.
 */
package priratia.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BitmapFont {
	private static Image fontImage = null;
	private static int clipHeight = 0;
	private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZÅÄÖabcdefghijklmnopqrstuvwxyzåäö .1234567890:-/\\";
	private static int glyphHeight;
	private static final int CHAR_SPACING = 1;
	
	private static byte[] glyphWidths = {3, 3, 3, 3, 2, 2, 3, 3, 1, 3,
									3, 2, 5, 3, 3, 3, 3, 3, 3, 3,
									3, 3, 5, 3, 3, 3, 3, 3, 3,
									3, 3, 3, 3, 3, 3,
									3, 3, 1, 2, 3, 1, 5, 3, 3, 3, 3, 3,
									3, 3, 3, 3, 5, 3, 3,
									2, 3, 3, 3, 3, 1, 2, 3, 3, 3, 3,
									3, 3, 3, 3, 3, 1, 3, 3, 3,
									};
	
	public static void setup(Image img, int clipHeight) {
		fontImage = img;
		glyphHeight=fontImage.getHeight();
		BitmapFont.clipHeight = clipHeight;
	}

	public static void drawText(String text, int x, int y, Graphics g) {
		int offsetX = 0;
		int offsetY;
		int textDx=0;
		char c;
		int charCode;
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			// lower case glyphs sit two pixels lower
			if (c >= 'a' && c <= 'z' || c=='å' || c=='ö' || c=='ä')
				offsetY = 2;
			else
				offsetY = 0;
			charCode = charset.indexOf(c);
			if (charCode < 0)
				charCode = charset.indexOf(' ');
			// textDx becomes the glyph's left edge in the strip; for example, charCode 2 gives
			// glyphWidths[0] + glyphWidths[1]. It is cleared after each character.
			for (int k = 0; k < charCode; k++)
				textDx += glyphWidths[k];
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipHeight = g.getClipHeight();
			int oldClipWidth = g.getClipWidth();
			// Clipping to the glyph's cell and drawing the whole strip shifted left by textDx
			// shows just that glyph; the caller's clip is restored afterwards.
			g.setClip(x+offsetX,y+offsetY,glyphWidths[charCode],glyphHeight);
			g.drawImage(fontImage,x+offsetX-textDx,y+offsetY,Graphics.TOP | Graphics.LEFT);
			g.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
			textDx=0;
			offsetX += glyphWidths[charCode] + CHAR_SPACING ;
		}
	}

	public static int measureWidth(String text) {
		int width = 0;
		int charCode;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			charCode = charset.indexOf(c);
			if (charCode < 0)
				charCode = charset.indexOf(' ');
			width += glyphWidths[charCode] + CHAR_SPACING;
		}
		// Drops the spacing after the last glyph, so an empty string yields -1.
		return width - CHAR_SPACING;
	}
	
	public static String stripUnsupported(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (charset.indexOf(c) < 0) {
				text = text.substring(0, i) + text.substring(i+1, text.length());
				// Steps back so the character that slid into position i is checked too; for
				// example, "A##B" becomes "AB".
				i--;
			}
		}
		return text;
	}

	public static int getImageHeight() {
		return fontImage.getHeight();
	}
}
