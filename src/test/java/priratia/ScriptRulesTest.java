/*
 * Runs the level script's rules against a live game: the class setup starts the emulated phone,
 * opens game A from the menu and goes back to the menu, so the game stays paused while the tests
 * call its steps directly. The game and its "miss" object are shared by every test, and resetPlay
 * puts the miss object, the player's lane and its branches back before each one. parse turns
 * script text into a step the way the game's levels are read, and arrive runs that step into its
 * second frame, whose script then acts on the game, the player and the score.
 */
package priratia;

import static org.junit.Assert.*;
import static priratia.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import priratia.graphics.BaseCanvas;
import priratia.graphics.Branch;
import priratia.graphics.Frame;
import priratia.graphics.GameScreen;
import priratia.graphics.Step;

/**
 * The rules of the level script, run on steps parsed as the game parses them, in a game that the
 * menu holds paused.
 */
public class ScriptRulesTest {
	private static GameScreen game;
	private static Step miss;

	@BeforeClass
	public static void startGameAndPauseIt() {
		start();
		waitFor("the menu", () -> showing(PriraTia.menu));
		// FIRE on the menu starts game A; the menu command brings the menu back and leaves the
		// game paused.
		press(Canvas.FIRE);
		waitFor("game A", () -> showing(PriraTia.game));
		command(PriraTia.menuCommand);
		waitFor("the menu", () -> showing(PriraTia.menu));
		game = PriraTia.game;
		miss = game.findObjectByName("miss");
	}

	@Before
	public void resetPlay() {
		// Tests assert exact frame numbers, so these resets keep the results independent of test
		// order.
		miss.reset();
		game.getPlayer().selectMiddle();
		game.getPlayer().getBranch("middle").reset();
		game.getPlayer().getBranch("left").reset();
	}

	/**
	 * Returns only the first element parsed, so the text must hold at least one; the parser is
	 * released after each call.
	 */
	static Step parse(String element) throws Exception {
		Vector sequence = new Vector();
		LevelParser.getInstance().parseText(sequence, element, false);
		LevelParser.release();
		return (Step) sequence.elementAt(0);
	}

	/** Puts the step on its first frame at time 0 and lets 100 ms pass at speed 100. */
	static Step arrive(Step step) {
		step.setTime(0);
		// A frame's delay is scaled by 100 / speed, so at speed 100 a first frame with delay 100
		// moves on after exactly 100 ms.
		step.update(100, false, 100);
		return step;
	}

	private static int frame(Step step) {
		// current is the index of the frame a step is on.
		return (Integer) field(step, "current");
	}

	@Test
	public void theConditionChoosesTheThenOrTheElseTable() throws Exception {
		Step bite = parse("<bite>\nnull,20,100,-1,\n"
				+ "null,20,0,-1,#if(middle)#then #link(middle[1]) #addscore(2)#else #miss,\n</bite>\n");
		int score = score();
		arrive(new Step(bite));
		assertEquals(score + 2, score());
		assertEquals(1, frame(game.getPlayer().getBranch("middle")));
		assertEquals(0, frame(miss));

		// Off the middle lane the condition fails: the score stays at +2 and only the miss object
		// moves on.
		game.getPlayer().selectPrevious();
		arrive(new Step(bite));
		assertEquals(score + 2, score());
		assertEquals(1, frame(miss));

		// with an index, the named branch must be on that frame too
		game.getPlayer().selectMiddle();
		// The middle branch was linked to frame 1 above, so middle[0] fails and the else table
		// moves miss to frame 2.
		arrive(parse("<at>\nnull,20,100,-1,\nnull,20,0,-1,#if(middle[0])#then #addscore(1)#else #miss,\n</at>\n"));
		assertEquals(score + 2, score());
		assertEquals(2, frame(miss));
	}

	@Test
	public void aLinkMovesTheActiveObjectElseThePlayersBranch() throws Exception {
		arrive(parse("<linker>\nnull,20,100,-1,\nnull,20,0,-1,#link(miss[2]),\n</linker>\n"));
		assertEquals(2, frame(miss));
		// left names no active object, so the player's branch of that name moves on to frame 1 and
		// miss stays where it was.
		arrive(parse("<linker>\nnull,20,100,-1,\nnull,20,0,-1,#link(left),\n</linker>\n"));
		assertEquals(1, frame(game.getPlayer().getBranch("left")));
		assertEquals(2, frame(miss));
	}

	@Test
	public void pauseAllDelaysTheOthersAndRemoveTakesTheStepOut() throws Exception {
		Step step = parse("<pauser>\nnull,20,100,-1,\nnull,20,0,-1,#pauseall(500) #remove,\n</pauser>\n");
		Vector active = (Vector) field(game, "activeObjects");
		// The step is put among the active objects so that #remove has something to take out.
		active.addElement(step);
		int speed = (Integer) field(game, "currentSpeed");
		long missTime = (Long) field(miss, "time");
		long spawn = (Long) field(game, "nextSpawnTime");
		arrive(step);
		// Other objects are delayed by 500 ms scaled to the game speed, for example 250 ms at
		// speed 200; the spawn time moves by the full 500.
		assertEquals(missTime + 500 * 100 / speed, field(miss, "time"));
		assertEquals(spawn + 500, field(game, "nextSpawnTime"));
		assertEquals(100L, field(step, "time"));
		assertFalse(active.contains(step));
	}

	@Test
	public void framesMoveOnByTheirDelayAtTheGameSpeedAndDelayZeroHolds() throws Exception {
		Step step = parse("<walker>\nnull,20,100,-1,\nnull,20,0,-1,\nnull,20,100,-1,\n</walker>\n");
		step.setTime(0);
		// At speed 200 the delay of 100 takes 100 * 100 / 200 = 50 ms, so 49 ms stays on frame 0
		// and 50 ms moves on.
		step.update(49, false, 200);
		assertEquals(0, frame(step));
		step.update(50, false, 200);
		assertEquals(1, frame(step));
		step.update(1000000, false, 200);
		assertEquals(1, frame(step));

		for (int i = 0; i < 5; i++)
			game.triggerMiss();
		assertTrue(miss.isLastFrame());
		assertEquals(3, frame(miss));
	}

	@Test
	public void showAllDrawsEveryFrameUpToTheCurrentOne() {
		Step counter = new Step(game, "counter");
		counter.addFrame(new Frame(filled(4, 0xFF0000), Graphics.TOP | Graphics.LEFT, 0, -1));
		counter.addFrame(new Frame(filled(2, 0x0000FF), Graphics.TOP | Graphics.LEFT, 0, -1));
		// Frame 0 is a red 4x4 square and frame 1 a blue 2x2 one, so pixel (3,3) is only red when
		// frame 0 is drawn beneath.
		counter.advance(false, 1);
		assertEquals(0xFFFFFF, pixelAt(counter, 3));
		assertEquals(0x0000FF, pixelAt(counter, 0));
		counter.setShowAll(true);
		assertEquals(0xFF0000, pixelAt(counter, 3));
		assertEquals(0x0000FF, pixelAt(counter, 0));
	}

	@Test
	public void withoutPlatformDoubleBufferingTheWholeFrameIsCopiedOut() {
		assertTrue(game.offsetX > 0 && game.offsetY > 0);
		Image screen = filled(game.getWidth(), 0xFF0000);
		// A buffer image makes the paint go through it as when the platform gives no double
		// buffering; the finally clears it for the other tests.
		BaseCanvas.bufferImage = Image.createImage(game.getWidth(), game.getHeight());
		try {
			game.paint(screen.getGraphics());
		} finally {
			BaseCanvas.bufferImage = null;
		}
		// the buffer's white background reaches the screen's corner
		assertEquals(0xFFFFFF, rgbAt(screen, 0));
	}

	private static Image filled(int size, int colour) {
		Image image = Image.createImage(size, size);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, size, size);
		return image;
	}

	private static int pixelAt(Step step, int xy) {
		// Draws onto a white 8x8 image and reads the pixel at (xy, xy).
		Image target = filled(8, 0xFFFFFF);
		step.draw(0, 0, target.getGraphics());
		return rgbAt(target, xy);
	}

	private static int rgbAt(Image image, int xy) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, xy, xy, 1, 1);
		// The mask drops the alpha byte so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}
}
