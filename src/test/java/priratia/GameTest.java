/*
 * Plays both games end to end in the headless phone of Phone, pressing keys, sending commands and
 * reading private state. Game A is played to its third miss and its score is saved. Game B is
 * paused from the menu, by another screen and by the MIDlet pausing, then played out.
 */
package priratia;

import static org.junit.Assert.*;
import static priratia.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import priratia.graphics.GameScreen;
import priratia.graphics.HighScoreScreen;
import priratia.graphics.HighscoreForm;
import priratia.graphics.MainMenu;

public class GameTest {
	@BeforeClass
	public static void startPhone() {
		start();
		waitFor("the menu", () -> showing(PriraTia.menu));
	}

	@Before
	public void backToMenu() {
		if (!showing(PriraTia.menu))
			command(PriraTia.menuCommand);
		waitFor("the menu", () -> showing(PriraTia.menu));
		// Rebuilding the menu puts its selection on the first item, so FIRE starts game A.
		PriraTia.menu.buildMenu();
	}

	@Test
	public void gameAScoresCatchesAndEndsOnTheThirdMiss() {
		press(Canvas.FIRE);
		waitFor("game A", () -> showing(PriraTia.game));
		assertSame(PriraTia.game.getSequenceA(), field(PriraTia.game, "currentSequence"));
		int score = playUntilOver();
		assertTrue(PriraTia.game.findObjectByName("miss").isLastFrame());
		key(Canvas.KEY_NUM5);
		waitFor("the highscore form", () -> current() instanceof HighscoreForm);
		assertFalse(PriraTia.game.isRunning());
		command((Command) field(current(), "okCommand"));
		waitFor("the highscores", () -> showing(PriraTia.scoreScreen));
		// Table A is stored as "name=score;" per entry, and here it holds just this game's entry.
		assertEquals("Player=" + score + ";", ScoreStore.loadScores("A"));
	}

	@Test
	public void gameBPlaysSequenceBAndTheMenuPausesIt() throws Exception {
		// RIGHT moves the menu selection from game A to game B.
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		waitFor("game B", () -> showing(PriraTia.game));
		assertSame(PriraTia.game.getSequenceB(), field(PriraTia.game, "currentSequence"));
		assertEquals(1600, field(GameScreen.class, "randomizeDelay"));
		assertEquals(150, field(PriraTia.game, "currentSpeed"));
		waitFor("a sprite", () -> ((java.util.Vector) field(PriraTia.game, "activeObjects")).size() > 1);

		command(PriraTia.menuCommand);
		waitFor("the menu", () -> showing(PriraTia.menu));
		assertTrue(PriraTia.game.isPaused());
		assertEquals("Resume Game", ((String[]) field(MainMenu.class, "menuItems"))[0]);
		assertEquals(7, MainMenu.menuSize);
		// While the game is paused, the spawn schedule must not move. On resume it is pushed back
		// by at least the 2000 ms the game stood still.
		long frozen = (Long) field(PriraTia.game, "nextSpawnTime");
		pause(2000);
		assertEquals(frozen, field(PriraTia.game, "nextSpawnTime"));
		press(Canvas.FIRE);
		waitFor("the game", () -> showing(PriraTia.game));
		assertFalse(PriraTia.game.isPaused());
		// the schedule moved on by the time the game stood still
		assertTrue((Long) field(PriraTia.game, "nextSpawnTime") >= frozen + 2000);

		// hidden by another screen, the game pauses, and goes on when it shows again
		display().setCurrent(new Form("call"));
		waitFor("the pause", () -> PriraTia.game.isPaused());
		PriraTia.game.show(display().getDisplay());
		waitFor("the game again", () -> !PriraTia.game.isPaused());

		// After the MIDlet is paused and started again, the menu shows, and its first item resumes
		// the game.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(PriraTia.game.isPaused());
		MIDletBridge.getMIDletAccess().startApp();
		waitFor("the menu", () -> showing(PriraTia.menu));
		press(Canvas.FIRE);
		waitFor("the game", () -> showing(PriraTia.game));

		playUntilOver();
		key(Canvas.KEY_NUM5);
		waitFor("the end of the game", () -> !showing(PriraTia.game));
		// The highscore screen names game B, the game played last.
		assertEquals("B", HighScoreScreen.gameName);
	}
}
