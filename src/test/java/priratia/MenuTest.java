/*
 * Checks the menu on one MIDlet start, in name order. It covers the loading bar and first menu,
 * arrow movement with wraparound, the instructions and about texts, and exit.
 */
package priratia;

import static org.junit.Assert.*;
import static priratia.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import priratia.graphics.CreditsScreen;
import priratia.graphics.MainMenu;
import priratia.graphics.NokiaGraphicsEventDispatcher;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Kept from the start so that test4 can see the MIDlet end.
	 */
	private static PriraTia midlet;

	@BeforeClass
	public static void startPhone() {
		midlet = start();
	}

	@Test
	public void test1StartLoadsTheLevelFileThenShowsTheMenu() {
		waitFor("the menu", () -> showing(PriraTia.menu));
		// Screens show through the Nokia dispatcher canvas, so showing compares the current
		// displayable with getCanvas.
		assertTrue(current() instanceof NokiaGraphicsEventDispatcher);
		// the bar counted each line of the global section once, up to #progressbar_size
		assertEquals(23, field(PriraTia.menu, "progressMax"));
		assertEquals(23, field(PriraTia.menu, "progress"));
		assertEquals(Boolean.TRUE, field(MainMenu.class, "menuActive"));
		assertEquals(8, MainMenu.menuSize);
		assertEquals("Start Game A", ((String[]) field(MainMenu.class, "menuItems"))[0]);
	}

	@Test
	public void test2ArrowsMoveAndWrapAndSelectActivates() {
		PriraTia.menu.buildMenu();
		press(Canvas.LEFT);
		// From item 0, LEFT wraps to 7, the last of eight items. Three RIGHT presses then go 7, 0,
		// 1, 2.
		assertEquals(7, field(MainMenu.class, "selectedIndex"));
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		assertEquals(2, field(MainMenu.class, "selectedIndex"));
		command((javax.microedition.lcdui.Command) field(MainMenu.class, "SELECT_COMMAND"));
		waitFor("the instructions", () -> !showing(PriraTia.menu));
		assertEquals(Messages.INSTRUCTIONS_TEXT[0], ((String[]) field(screen(), "lines"))[0]);
	}

	@Test
	public void test3CreditsScrollUpAndGoBackOnKeyOrMenu() {
		CreditsScreen instructions = screen();
		int start = (Integer) field(instructions, "scrollY");
		// The scroll offset falls over time, and a drop of more than 10 pixels shows the text
		// moving up.
		waitFor("the text to scroll up", () -> (Integer) field(instructions, "scrollY") < start - 10);
		key(Canvas.KEY_NUM1);
		waitFor("the menu", () -> showing(PriraTia.menu));

		PriraTia.menu.buildMenu();
		press(Canvas.LEFT);
		// Two LEFT presses from item 0 reach item 6, the about item.
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		waitFor("about", () -> !showing(PriraTia.menu));
		assertEquals(Messages.ABOUT_TEXT[0], ((String[]) field(screen(), "lines"))[0]);
		command(PriraTia.menuCommand);
		waitFor("the menu", () -> showing(PriraTia.menu));
	}

	@Test
	public void test4ExitEndsTheMidlet() {
		PriraTia.menu.buildMenu();
		// One LEFT press from item 0 reaches item 7, the last item, which ends the MIDlet.
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		waitFor("the midlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	private static CreditsScreen screen() {
		// The dispatcher's screen field holds the credits screen drawn through it.
		return (CreditsScreen) field(current(), "screen");
	}
}
