/*
 * Checks the sound setting and what gets played: the sound layer prints a "Sound: ..." line on
 * standard output for every sound, so the tests swap System.out for a buffer and look for those
 * lines. The menu's sound item is found by scanning the item texts for "Sound", selected with
 * RIGHT presses and toggled with FIRE; restarting the phone shows whether the setting was kept.
 * Catches and misses are made by running a copy of game A's first fish step through to its bite
 * with the player on a chosen lane.
 */
package priratia;

import static org.junit.Assert.*;
import static priratia.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import priratia.graphics.MainMenu;
import priratia.graphics.Step;
import priratia.sound.Tone;

public class SoundTest {
	@BeforeClass
	public static void startPhone() {
		start();
		waitFor("the menu", () -> showing(PriraTia.menu));
	}

	@Test
	public void theSoundItemTogglesTheSettingAndItIsKeptOverARestart() {
		assertEquals("Sound is Off", soundItem());
		PriraTia.menu.buildMenu();
		// One RIGHT press per item before the sound item.
		for (int i = soundIndex(); i > 0; i--)
			press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("Sound is On", soundItem());
		assertTrue(((PriraTia) field(PriraTia.menu, "game")).isSoundOn());

		PriraTia restarted = start();
		waitFor("the menu", () -> showing(PriraTia.menu));
		assertTrue(restarted.isSoundOn());
		assertEquals("Sound is On", soundItem());
		// Turned off again because the first assertion of this test expects the sound off.
		restarted.setSoundOn(false);
	}

	@Test
	public void aCatchPlaysItsToneAndAMissItsTuneWhileSoundIsOn() throws Exception {
		PriraTia midlet = (PriraTia) field(PriraTia.menu, "game");
		PriraTia.menu.buildMenu();
		press(Canvas.FIRE);
		waitFor("game A", () -> showing(PriraTia.game));
		command(PriraTia.menuCommand);
		waitFor("the menu", () -> showing(PriraTia.menu));
		PrintStream console = System.out;
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		System.setOut(new PrintStream(played, true));
		try {
			midlet.setSoundOn(true);
			bite("left");
			// The catch tone plays the notes for c (523 Hz) and g (784 Hz), 150 ms each.
			waitFor("the catch tone", () -> played.toString().contains("Sound: note 784 Hz 150 ms"));
			assertTrue(played.toString().contains("Sound: note 523 Hz 150 ms"));
			bite("right");
			waitFor("the miss tune", () -> played.toString().contains("Sound: tone data 15 bytes"));

			midlet.setSoundOn(false);
			played.reset();
			bite("left");
			bite("right");
			// The wait gives any late sound time to print; the regex then deletes every line that
			// does not start with "Sound:", leaving an empty string only if nothing played.
			pause(600);
			assertEquals("", played.toString().replaceAll("(?m)^(?!Sound:).*\n", ""));
		} finally {
			System.setOut(console);
		}
	}

	/** A fish of game A walks to its bite at the left while the player stands at the given lane. */
	private static void bite(String lane) {
		PriraTia.game.getPlayer().selectMiddle();
		if (lane.equals("left"))
			PriraTia.game.getPlayer().selectPrevious();
		else
			PriraTia.game.getPlayer().selectNext();
		Step fish = new Step((Step) PriraTia.game.getSequenceA().elementAt(0));
		assertEquals("fish_left", fish.getName());
		fish.setTime(0);
		// Three updates 600 ms apart at speed 100 carry the fish through its frames to the bite,
		// where its script checks the lane.
		for (int t = 600; t <= 1800; t += 600)
			fish.update(t, false, 100);
	}

	@Test
	public void aToneHasANotePerLetterFromAToHAndARestPerSpace() {
		Tone tone = new Tone("ab hcx g");
		// Five letters and two spaces give seven notes; the x adds none.
		assertEquals(7, tone.getNoteCount());
		int[] expected = {440, 466, 0, 494, 523, 0, 784};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], tone.getFrequency(i));
			assertEquals(150, tone.getLength(i));
		}
	}

	private static String soundItem() {
		return ((String[]) field(MainMenu.class, "menuItems"))[soundIndex()];
	}

	private static int soundIndex() {
		String[] items = (String[]) field(MainMenu.class, "menuItems");
		int i = 0;
		// No bound is checked, so a menu without a Sound item throws.
		while (!items[i].startsWith("Sound"))
			i++;
		return i;
	}
}
