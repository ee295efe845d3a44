package priratia;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import priratia.graphics.BaseCanvas;
import priratia.graphics.GameScreen;
import priratia.graphics.Step;

/**
 * Starts the MIDlet in MicroEmulator's headless device, in this JVM, and works its keys and
 * commands as a user would.
 */
public final class Phone {
	private static final String LANES = "_left_middle_right";

	private Phone() {
	}

	/**
	 * Starts PriraTia (again, ending the running one); its classes are this JVM's, so the tests
	 * see its screens.
	 */
	public static PriraTia start(String... args) {
		String[] all = new String[args.length + 3];
		all[0] = "--appclassloader";
		all[1] = "system";
		System.arraycopy(args, 0, all, 2, args.length);
		all[all.length - 1] = "priratia.PriraTia";
		Headless.main(all);
		return (PriraTia) MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static boolean showing(BaseCanvas screen) {
		return current() == screen.getCanvas();
	}

	/** Presses the key of a game action (Canvas.LEFT, RIGHT, FIRE) on the current canvas. */
	public static void press(int gameAction) {
		key(((Canvas) current()).getKeyCode(gameAction));
	}

	public static void key(int keyCode) {
		Object midlet = MIDletBridge.getCurrentMIDlet();
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		// Keys are handled on the emulator's event thread, which can be slow on a cold machine
		// (its first paint loads the fonts); this waits until it has handled them, or they ended
		// the MIDlet, which stops that thread.
		AtomicBoolean handled = new AtomicBoolean();
		display.getDisplay().callSerially(() -> handled.set(true));
		waitFor("the key to be handled",
				() -> handled.get() || MIDletBridge.getCurrentMIDlet() != midlet);
	}

	public static void command(Command command) {
		display().commandAction(command, current());
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			pause(20);
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Plays the running game as a user would: moves the player to the lane of the sprite nearest
	 * its bite until a catch scores, then stands still until the third miss ends the game.
	 * @return the score
	 */
	public static int playUntilOver() {
		GameScreen game = PriraTia.game;
		waitFor("a catch", () -> {
			Step target = null;
			Vector active = (Vector) field(game, "activeObjects");
			for (int i = 0; i < active.size(); i++) {
				Step sprite = (Step) active.elementAt(i);
				if (!sprite.getName().equals("miss") && (target == null
						|| (Integer) field(sprite, "current") > (Integer) field(target, "current")))
					target = sprite;
			}
			if (target != null) {
				int lane = LANES.indexOf(target.getName().substring(target.getName().indexOf('_')));
				int at = LANES.indexOf("_" + game.getPlayer().getSelected().getName());
				if (lane != at)
					press(lane < at ? Canvas.LEFT : Canvas.RIGHT);
			}
			return score() > 0 || game.isGameOver();
		});
		assertTrue("a catch scores", score() > 0);
		waitFor("game over", () -> game.isGameOver());
		return score();
	}

	public static int score() {
		return (Integer) field(PriraTia.game, "score");
	}

	/** Reads a field the program keeps private, for what no screen tells a test. */
	public static Object field(Object owner, String name) {
		try {
			Class type = owner instanceof Class ? (Class) owner : owner.getClass();
			Field field = null;
			for (; field == null; type = type.getSuperclass()) {
				try {
					field = type.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
					if (type.getSuperclass() == null)
						throw e;
				}
			}
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
