package priratia.graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <code>DisplayCanvas</code> passes painting and key events on to the
 * current screen.
 */
public class DisplayCanvas extends Canvas{
	/**
	 * Set only in the constructor; while null, painting draws nothing and key events are dropped.
	 */
	private BaseCanvas screen;
	/**
	 * Builds a DisplayCanvas object with the specified BaseCanvas object.
	 */
	public DisplayCanvas(BaseCanvas screen){
		this.screen = screen;
	}

	protected void paint(Graphics graphics){
		if(screen != null)	
			screen.paint(graphics);
	}
	protected void keyPressed(int keyCode){
		if(screen != null)
		screen.onKeyPressed(keyCode);
	}
	protected void keyReleased(int keyCode){
		if(screen != null)
			screen.onKeyReleased(keyCode);
	}
	protected void hideNotify(){
		if(screen != null)
			screen.onPause();
	}
	protected void showNotify(){
		if(screen != null)
			screen.onResume();
	}
}
