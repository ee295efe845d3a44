package priratia.graphics;

import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.FullCanvas;

/**
 * <code>NokiaGraphicsEventDispatcher</code> passes painting and key events on to the current
 * screen on devices that have the Nokia FullCanvas. BaseCanvas loads it by name.
 */
public class NokiaGraphicsEventDispatcher extends FullCanvas {
	private BaseCanvas screen;

	public void setCanvas(BaseCanvas screen) {
		this.screen = screen;
	}

	protected void paint(Graphics graphics) {
		if (screen != null)
			screen.paint(graphics);
	}

	protected void keyPressed(int keyCode) {
		if (screen != null)
			screen.onKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		if (screen != null)
			screen.onKeyReleased(keyCode);
	}

	protected void hideNotify() {
		if (screen != null)
			screen.onPause();
	}

	protected void showNotify() {
		if (screen != null)
			screen.onResume();
	}
}
