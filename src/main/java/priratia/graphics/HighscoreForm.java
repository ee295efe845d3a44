/*
 * Collects a player name for a qualifying score and submits it to the shared score screen. A
 * single form is reused: on later calls getInstance only stores the new score, and the game
 * argument is used only on the first call.
 */
package priratia.graphics;

import priratia.PriraTia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class HighscoreForm extends Form implements CommandListener, ItemStateListener {
	private PriraTia game = null;
	private Command okCommand = new Command("OK", Command.OK, 0);
	private TextField nameField;
	private int score = 0;
	private static HighscoreForm instance = null;

	private HighscoreForm(PriraTia game) {
		super("");
		this.game = game;
		nameField = new TextField(
				"You got a highscore, please enter your name (A-Ö, a-ö ,.:-/\\):",
				"Player", 14, TextField.ANY);
		this.append(nameField);
		this.addCommand(okCommand);
		this.setCommandListener(this);
		this.setItemStateListener(this);
	}

	public static HighscoreForm getInstance(PriraTia game, int score) {
		if (instance == null) {
			instance = new HighscoreForm(game);
		}
		instance.score = score;
		return instance;
	}

	/**
	 * Any command submits, since OK is the only one added; the name is stripped again before it is
	 * submitted.
	 */
	public void commandAction(Command command, Displayable displayable) {
		PriraTia.scoreScreen.submitScore(
				BitmapFont.stripUnsupported(nameField.getString()), score);
		game.showScreen(PriraTia.scoreScreen);
	}

	public void itemStateChanged(Item item) {
		// Removes characters BitmapFont cannot draw after each edit, and sets the field only when
		// something changed.
		String fixed = BitmapFont.stripUnsupported(nameField.getString());
		if (!nameField.getString().equals(fixed))
			nameField.setString(fixed);
	}
}
