/*
 * Wraps an LCDUI Canvas chosen at construction: a Nokia-specific dispatcher when the FullCanvas
 * class is present, otherwise a DisplayCanvas. Subclasses implement paint and override the empty
 * key and pause hooks, while size, repaint, command and game-action calls are forwarded to the
 * wrapped canvas. setEventListener makes this object the canvas's command listener, so commands
 * reach the stored GameCommandListener through commandAction.
 */
package priratia.graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas implements CommandListener {
	public static final int KEY_SOFT_LEFT=-1;
	public static final int KEY_SOFT_RIGHT=-2;
	public static final int KEY_CLEAR=-3;
	public static final int KEY_MENU=-4;
	public static final int KEY_ACTION_LEFT=-5;
	public static final int KEY_ACTION_RIGHT=-6;
	public static final int KEY_ACTION_UP=-7;
	public static final int KEY_ACTION_DOWN=-10;
	public static final int KEY_ACTION_FIRE=-11;
	public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Static, so every instance shares it. Each constructor on a canvas without double buffering
	 * replaces it with an image the size of the canvas. Subclasses draw into it only when it is
	 * non-null.
	 */
	public static Image bufferImage = null;
	private Canvas canvas = null;

	private GameCommandListener eventListener;
	
	public boolean isDoubleBuffered() {
		return canvas.isDoubleBuffered();
	}
	
	public BaseCanvas() {
		if (hasFullCanvas()) {
			try {
				// Loaded by name so the Nokia class is only resolved after hasFullCanvas succeeds;
				// any failure leaves canvas null and the fallback below applies.
				canvas = (Canvas) Class.forName("priratia.graphics.NokiaGraphicsEventDispatcher").newInstance();
				((NokiaGraphicsEventDispatcher)canvas).setCanvas(this);
			} catch (Exception e) {
				// Nokia dispatcher unavailable, fall back to the default canvas
			}
		}
		if (canvas == null)
			canvas = new DisplayCanvas(this);
		if(!isDoubleBuffered())
			bufferImage = Image.createImage(canvas.getWidth(),canvas.getHeight());
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void show(Display display) {
		display.setCurrent(canvas);
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public int gameAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}

	public void addCommand(Command c) {
		canvas.addCommand(c);
	}

	public void removeCommand(Command c) {
		canvas.removeCommand(c);
	}

	public void setEventListener(GameCommandListener eventListener) {
		this.eventListener = eventListener;
		canvas.setCommandListener(this);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Forwards only commands raised on the wrapped canvas, to the listener stored by
	 * setEventListener.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (d == canvas)
			eventListener.onCommand(c, this);
	}

	public abstract void paint(Graphics g);

	public final void repaint() {
		canvas.repaint();
	}

	public final void repaintRegion(int x, int y, int width, int height) {
		canvas.repaint(x, y, width, height);
	}

	public int getHeight() {
		return canvas.getHeight();
	}

	public int getWidth() {
		return canvas.getWidth();
	}

	public boolean hasFullCanvas() {
		boolean result = false;
		try {
			Class.forName("com.nokia.mid.ui.FullCanvas");
			result = true;
		} catch (ClassNotFoundException ok) {
		}
		return result;
	}
}
