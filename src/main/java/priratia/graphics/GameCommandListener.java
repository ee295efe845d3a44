package priratia.graphics;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Receives the commands of a screen; BaseCanvas hands each command of its canvas on, together
 * with the screen it came from.
 */
public interface GameCommandListener extends CommandListener {
	public void onCommand(Command c, BaseCanvas canvas);
}
