/*
 * Tests the highscore tables on one shared record store, run in name order because each test
 * builds on the last. Test2 fills table A, test4 and test5 rely on that table, and test6 starts
 * the store anew.
 */
package priratia;

import static org.junit.Assert.*;
import static priratia.Phone.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import priratia.graphics.HighScoreScreen;
import priratia.graphics.HighscoreForm;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighscoreTest {
	@BeforeClass
	public static void startPhone() {
		start();
		waitFor("the menu", () -> showing(PriraTia.menu));
	}

	@Test
	public void test1AFirstScoreInGameBLandsInTheRecordOfB() {
		// The empty table of B has room. Qualifies also makes B the game that submitScore writes
		// to.
		assertTrue(PriraTia.scoreScreen.qualifies("B", 4));
		PriraTia.scoreScreen.submitScore("Bo", 4);
		assertEquals("Bo=4;", ScoreStore.loadScores("B"));
		// an empty record reads as null
		assertNull(ScoreStore.loadScores("A"));
	}

	@Test
	public void test2TablesKeepTheBestFirstAndCutAtTheirSize() {
		HighScoreScreen scores = PriraTia.scoreScreen;
		int[] played = {3, 7, 5, 7, 1, 2, 9, 4};
		for (int i = 0; i < played.length; i++) {
			assertTrue(scores.qualifies("A", played[i]));
			scores.submitScore("P" + i, played[i]);
		}
		// The two 7s keep their playing order, P1 before P3, because a new entry goes below
		// entries of an equal score.
		assertEquals("P6=9;P1=7;P3=7;P2=5;P7=4;P0=3;P5=2;P4=1;", ScoreStore.loadScores("A"));
		// With eight entries the table is full and its lowest score is 1. A score must beat it, so
		// 1 does not qualify.
		assertFalse(scores.qualifies("A", 1));
		assertTrue(scores.qualifies("A", 6));
		scores.submitScore("Six", 6);
		// Six goes between the 7s and the 5, and cutting the table back to eight drops P4=1.
		assertEquals("P6=9;P1=7;P3=7;Six=6;P2=5;P7=4;P0=3;P5=2;", ScoreStore.loadScores("A"));
	}

	@Test
	public void test3HighscoresFromTheMenuShowBothTablesAndGoBack() {
		HighScoreScreen.gameName = "B";
		PriraTia.menu.buildMenu();
		// From the first item, three RIGHT presses reach the item that opens the highscores.
		for (int i = 0; i < 3; i++)
			press(Canvas.RIGHT);
		press(Canvas.FIRE);
		waitFor("the highscores", () -> showing(PriraTia.scoreScreen));
		assertEquals("B", HighScoreScreen.gameName);
		// LEFT and RIGHT each switch to the other game's table.
		press(Canvas.LEFT);
		assertEquals("A", HighScoreScreen.gameName);
		press(Canvas.RIGHT);
		assertEquals("B", HighScoreScreen.gameName);
		command(PriraTia.menuCommand);
		waitFor("the menu", () -> showing(PriraTia.menu));
	}

	@Test
	public void test4AQualifyingGameAsksForTheNameAndKeepsItOverARestart() {
		endGame(8);
		waitFor("the highscore form", () -> current() instanceof HighscoreForm);
		((TextField) ((HighscoreForm) current()).get(0)).setString("Ann#a!");
		command((Command) field(current(), "okCommand"));
		waitFor("the highscores", () -> showing(PriraTia.scoreScreen));
		assertEquals("A", HighScoreScreen.gameName);
		assertTrue(ScoreStore.loadScores("A").startsWith("P6=9;Anna=8;"));

		// Starting the MIDlet again reloads the tables from the record store, so Anna must still
		// be second.
		start();
		waitFor("the menu", () -> showing(PriraTia.menu));
		assertEquals("Anna=8", ((Vector) field(PriraTia.scoreScreen, "scoresA")).elementAt(1));
	}

	@Test
	public void test5AScoreThatDoesNotQualifyGoesToTheMenu() {
		// A score of 0 does not beat the lowest entry of the full table, so no name is asked for.
		endGame(0);
		waitFor("the menu", () -> showing(PriraTia.menu));
		assertFalse(PriraTia.game.isRunning());
	}

	@Test
	public void test6OnAFreshStoreTheFirstScoresOfBStayOutOfA() throws Exception {
		// the store as on a first run, where game B's scores are the first to be saved
		ScoreStore.closeStore();
		try {
			RecordStore.deleteRecordStore("LCDGame");
		} catch (RecordStoreNotFoundException e) {
			// the restart in test4 began the emulator's stores anew
		}
		Field store = ScoreStore.class.getDeclaredField("store");
		store.setAccessible(true);
		store.set(null, RecordStore.openRecordStore("LCDGame", true));
		ScoreStore.loadSound(false);
		// Saving B first on the new store must leave A reading as null. After that, each game
		// keeps its own record.
		assertTrue(ScoreStore.saveScores("B", "Bo=4;"));
		assertNull(ScoreStore.loadScores("A"));
		assertTrue(ScoreStore.saveScores("A", "Al=2;"));
		assertEquals("Al=2;", ScoreStore.loadScores("A"));
		assertEquals("Bo=4;", ScoreStore.loadScores("B"));
	}

	/** Plays game A to its end with the given score. */
	private static void endGame(int score) {
		// Rebuilding the menu lets FIRE start game A. The score is set, three misses end the game,
		// and KEY_NUM5 goes on from it.
		PriraTia.menu.buildMenu();
		press(Canvas.FIRE);
		waitFor("game A", () -> showing(PriraTia.game));
		PriraTia.game.addScore(score);
		for (int i = 0; i < 3; i++)
			PriraTia.game.triggerMiss();
		key(Canvas.KEY_NUM5);
	}
}
