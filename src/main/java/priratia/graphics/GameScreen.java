/*
 * Runs a round built from Step objects and a Branch player supplied from outside. The tuning
 * setters write static fields. startSequence picks sequence A or B, puts the static objects into
 * play, resets the counters, seeds the random generator and starts a thread. Every 10 ms that
 * thread adjusts speed and spawn delay from the score, spawns a weighted random object when due,
 * updates every object and repaints. Once the "miss" object is on its last frame, a key or command
 * calls endGame, which stops the thread and shows the highscore form or the main menu.
 */
package priratia.graphics;

import priratia.PriraTia;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives one game on its own thread: spawns weighted random copies from the chosen sequence, moves
 * them by a speed that rises and resets with the score, and ends when the "miss" object reaches
 * its last frame.
 */
public class GameScreen extends BaseCanvas implements Runnable,
		GameCommandListener {
	// Objects currently in play
	private Vector activeObjects = new Vector();
	// One sequence
	public Vector sequenceA = new Vector();
	public Vector sequenceB = new Vector();
	// Objects that are present from the start of every game
	private Vector staticObjects = new Vector();
	// The active sequence for this game
	private Vector currentSequence = null;

	private Image background;
	private PriraTia game;
	private Branch player;
	private Thread gameThread;
	public static final String RANDOM_SEED_KEY = "#random_seed";
	public static final String INITIAL_SPEED_KEY = "#initial_speed";
	public static final String SPEED_INCREASE_EVERY_KEY = "#speed_increase_every";
	public static final String SPEED_INCREASE_VALUE_KEY = "#speed_increase_value";
	public static final String RESET_SPEED_EVERY_KEY = "#reset_speed_every";
	public static final String RANDOMIZE_DELAY_KEY = "#randomize_delay";
	public static final String RANDOMIZE_OFFSET_VALUE_KEY = "#randomize_offset_value";
	public static final String RANDOMIZE_OFFSET_INCREASE_EVERY_KEY = "#randomize_offset_increase_every";
	public static final String RESET_RANDOMIZE_DELAY_EVERY_KEY = "#reset_randomize_delay_every";

	public static final String SEQUENCE_A_NAME = "A";
	public static final String SEQUENCE_B_NAME = "B";

	private String sequenceName = null;
	private Vector randomPool = null;
	private int score = 0;
	private boolean paused = false;
	private Random random = new Random();
	private long now = 0;
	private long nextSpawnTime = 0;
	private long pauseStartTime = 0;
	private int randomizerRange;
	/**
	 * These tuning values are static, so a setter on any instance changes them for every
	 * GameScreen, and they carry over between rounds. resetGame restores only randomizeDelay, from
	 * randomizeDelayOriginal.
	 */
	private static int randomizeDelay = 0;
	private static int randomizeDelayOriginal = 0;
	private static int randomizeDelayOffsetValue = 0;
	private static int randomizeDelayOffsetIncreaseEvery = 0;
	private static int resetRandomizeDelayEvery = 0;
	private static int initialSpeed = 0;
	private int currentSpeed;
	/**
	 * These fields hold the score at which speed or spawn delay was last raised or reset. The
	 * update methods compare the current score against these marks.
	 */
	private int lastSpeedIncreaseScore;
	private int lastSpeedResetScore;
	private int lastDelayIncreaseScore;
	private int lastDelayResetScore;

	private static int speedIncreaseValue = 0;
	private static int speedIncreaseEvery = 0;
	private static int resetSpeedEvery = 0;
	private static long randomSeed = 0;
	private Image ramDownImage = null;
	private Image ramUpImage = null;

	/**
	 * offsetX and offsetY centre the background, and every sprite and text position is drawn
	 * relative to them. If the ram images are missing, the fields stay null and drawRamImages
	 * skips them.
	 */
	public GameScreen(PriraTia angler) throws IOException {
		game = angler;
		// Load the game background and center it

		background = Image.createImage("/images/background_128.png");
		offsetX = (getWidth() - background.getWidth()) / 2;
		offsetY = (getHeight() - background.getHeight()) / 2;
		addCommand(PriraTia.menuCommand);
		setEventListener(this);
		try {
			ramUpImage = Image.createImage("/images/ram_upp.png");
			ramDownImage = Image.createImage("/images/ram_ner.png");
		} catch (Exception e) {
			// No ram images
		}
	}

	/**
	 * During play, commands go to the game; after game over, any command leaves the round.
	 */
	public void onCommand(Command c, BaseCanvas canvas) {
		if (!isGameOver())
			game.onCommand(c, canvas);
		else
			endGame();
	}

	/**
	 * The guard keeps a repeated pause from overwriting pauseStartTime, which resume uses to shift
	 * the timers by the paused span.
	 */
	public void onPause() {
		if (!paused)
			pause();
	}

	public void onResume() {
		if (paused)
			resume();
	}

	// Game parameters
	public void setInitialSpeed(int n) {
		initialSpeed = n;
	}

	public void setRandomSeed(long n) {
		randomSeed = n;
	}

	public void setSpeedIncreaseEvery(int n) {
		speedIncreaseEvery = n;
	}

	public void setSpeedIncreaseValue(int n) {
		speedIncreaseValue = n;
	}

	public void setResetSpeedEvery(int n) {
		resetSpeedEvery = n;
	}

	public void setResetRandomizeDelayEvery(int n) {
		resetRandomizeDelayEvery = n;
		System.out.println("reset_randomize_delay_every="
				+ resetRandomizeDelayEvery);
	}

	public void setRandomizeDelay(int n) {
		randomizeDelay = n;
		randomizeDelayOriginal = n;
		System.out.println("randomizeDelayOriginal=" + randomizeDelayOriginal);

	}

	public void setRandomizeDelayOffsetValue(int n) {
		randomizeDelayOffsetValue = n;
		System.out.println("randomizeDelayOffsetValue="
				+ randomizeDelayOffsetValue);
	}

	public void setRandomizeDelayOffsetIncreaseEvery(int n) {
		randomizeDelayOffsetIncreaseEvery = n;
		System.out.println("randomizeDelayOffsetIncreaseEvery="
				+ randomizeDelayOffsetIncreaseEvery);

	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isRunning() {
		if (null != gameThread)
			return true;
		else
			return false;
	}

	/**
	 * Requires a Step named "miss" among the active objects, since findObjectByName returns null
	 * otherwise. isGameOver reads the last-frame state of the same object.
	 */
	public void triggerMiss() {
		Step miss = findObjectByName("miss");
		miss.advance(false, -1);
	}

	public boolean isGameOver() {
		Step s = findObjectByName("miss");
		if (s.isLastFrame())
			return true;
		return false;
	}

	/**
	 * The menu is rebuilt first. The highscore form is shown only when the score qualifies for the
	 * current sequence's table.
	 */
	private void endGame() {
		stopThread();
		PriraTia.menu.buildMenu();
		if (PriraTia.scoreScreen.qualifies(sequenceName, score))
			game.setScreen(HighscoreForm.getInstance(game, score));
		else
			game.showMainMenu();
	}

	public void removeSprite(Step sprite) {
		activeObjects.removeElement(sprite);
	}

	public void removeSpritesNamed(String name) {
		for (int i = 0; i < activeObjects.size(); i++) {
			Step sprite = (Step) activeObjects.elementAt(i);
			if (sprite.getName().equals(name)) {
				activeObjects.removeElement(sprite);
				// Steps back after a removal so the element that moved into slot i is not skipped.
				i--;
			}
		}
	}

	public Vector getStaticObjects() {
		return staticObjects;
	}

	public Vector getSequenceA() {
		return sequenceA;
	}

	public Vector getSequenceB() {
		return sequenceB;
	}

	/**
	 * Moves nextSpawnTime by nMillis and passes each active sprite nMillis scaled by
	 * 100/currentSpeed; for example, 400 ms at speed 200 gives 200. previousEvent then receives
	 * the negated amount. currentSpeed must be non-zero.
	 */
	public void advance(Step previousEvent, int nMillis) {
		this.nextSpawnTime += nMillis;
		for (int i = 0; i < activeObjects.size(); i++) {
			Step sprite = (Step) activeObjects.elementAt(i);
			sprite.advanceTime(nMillis * 100 / this.currentSpeed);
		}
		if (null == previousEvent)
			return;
		previousEvent.advanceTime(-(nMillis * 100 / this.currentSpeed));
	}

	public void addScore(int n) {
		score += n;
	}

	public Step findObjectByName(String name) {
		for (int i = 0; i < activeObjects.size(); i++) {
			Step sprite = (Step) activeObjects.elementAt(i);
			if (sprite.getName().equals(name))
				return sprite;
		}
		return null;
	}

	private void resetStaticObjects() {
		for (int i = 0; i < staticObjects.size(); i++) {
			Step staticObject = (Step) staticObjects.elementAt(i);
			staticObject.reset();
		}
	}

	/**
	 * Each sequence entry gets getProbability() slots in the pool, so it is picked in proportion to
	 * that weight: probabilities 2 and 1 give pool [0,0,1] and range 3. An empty sequence gives
	 * range 0, and spawning would then divide by zero.
	 */
	private int computeRandomizerRange() {
		randomPool = new Vector(3, 3);
		int range = 0;
		for (int i = 0; i < currentSequence.size(); i++) {
			Step sprite = (Step) currentSequence.elementAt(i);
			int probability = sprite.getProbability();
			range += probability;
			for (int j = 0; j < probability; j++) {
				randomPool.addElement(new Integer(i));
			}
		}
		System.out.println("getMaximumRandomizerValue:" + range);
		return range;
	}

	/**
	 * player must be set through setPlayer before this runs, since it is centred here.
	 */
	private void resetGame() {
		resetStaticObjects();
		score = 0;
		lastSpeedIncreaseScore = 0;
		lastSpeedResetScore = 0;
		lastDelayIncreaseScore = 0;
		lastDelayResetScore = 0;
		randomizerRange = computeRandomizerRange();
		currentSpeed = initialSpeed;
		paused = false;
		now = 0;
		nextSpawnTime = 0;
		pauseStartTime = 0;
		randomizeDelay = randomizeDelayOriginal;
		player.selectMiddle();
	}

	public void startSequence(String name) {
		sequenceName = name;
		// The static objects are added as the same instances, and resetGame resets them. A name
		// other than A or B leaves currentSequence unchanged.
		activeObjects = new Vector();
		for (int i = 0; i < staticObjects.size(); i++) {
			activeObjects.addElement(staticObjects.elementAt(i));
		}
		if (name.equals(SEQUENCE_A_NAME))
			currentSequence = sequenceA;
		if (name.equals(SEQUENCE_B_NAME))
			currentSequence = sequenceB;
		resetGame();
		// Seeding after resetGame with the same randomSeed makes every round spawn objects in the
		// same order.
		random.setSeed(randomSeed);
		startThread();
	}

	private void startThread() {
		// The new thread replaces gameThread, so a loop still running from an earlier round sees a
		// different thread and exits.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public void stopThread() {
		gameThread = null;
	}

	public void pause() {
		paused = true;
		pauseStartTime = System.currentTimeMillis();
	}

	public void resume() {
		paused = false;
		advance(null, (int) (System.currentTimeMillis() - pauseStartTime));
	}

	// Game thread code
	public void run() {
		Thread myThread = Thread.currentThread();
		try {
			// Loops only while this thread is the current gameThread. While paused, it skips
			// updating and repainting but still sleeps 10 ms.
			while (myThread == gameThread) {
				if (!paused) {
					if (!isGameOver()) {
						now = System.currentTimeMillis();
						this.updateSpeed();
						this.updateRandomizeDelay();

						// The spawn interval is randomizeDelay scaled by 100/currentSpeed; for
						// example, delay 1000 at speed 200 gives 500 ms. nextSpawnTime starts at
						// 0, so the first check passes at once.
						if (now - nextSpawnTime >= randomizeDelay * 100
								/ currentSpeed) {
							Step randomSprite = createRandomSprite(nextRandomIndex(randomizerRange));

							// The first spawn anchors the schedule at now. Each spawn then moves
							// nextSpawnTime forward by one interval, so the schedule does not
							// drift with loop timing, and the new sprite gets that time.
							if (nextSpawnTime == 0) {
								nextSpawnTime = now;
							}
							nextSpawnTime += randomizeDelay * 100 / currentSpeed;
							randomSprite.setTime(nextSpawnTime);
							activeObjects.addElement(randomSprite);
						}
						updateObjects(now);
					}
					repaintRegion(0, 0, getWidth(), getHeight());
				}
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			System.out.println("" + e);
		}
	}

	private Step createRandomSprite(int index) {
		// The pool maps the random index to a sequence position, and a new Step is built from that
		// template for each spawn.
		int spriteIndex = ((Integer) randomPool.elementAt(index)).intValue();
		Step sprite = new Step((Step) currentSequence.elementAt(spriteIndex));
		return sprite;
	}

	private void updateRandomizeDelay() {
		// Every randomizeDelayOffsetIncreaseEvery points, the offset is added. Every
		// resetRandomizeDelayEvery points, the original delay is restored and the increase mark
		// also moves, so counting restarts from the reset. A period of 0 makes its branch run on
		// every loop pass.
		if (score - lastDelayIncreaseScore >= randomizeDelayOffsetIncreaseEvery) {
			randomizeDelay += randomizeDelayOffsetValue;
			lastDelayIncreaseScore = score;
			System.out.println("new randomizeDelay=" + randomizeDelay);
		}
		if (score - lastDelayResetScore >= resetRandomizeDelayEvery) {
			randomizeDelay = randomizeDelayOriginal;
			lastDelayResetScore = score;
			lastDelayIncreaseScore = score;
			System.out.println("Reset randomizeDelay to:" + randomizeDelay);
		}
	}

	private void updateSpeed() {
		// Speed follows the same scheme, except that a reset does not move the increase mark. The
		// reset is checked second, so when both periods elapse together, for example score 30 with
		// periods 10 and 30, speed ends at initialSpeed.
		if (score - lastSpeedIncreaseScore >= speedIncreaseEvery) {
			currentSpeed += speedIncreaseValue;
			lastSpeedIncreaseScore = score;
			System.out.println("increased speed to:" + currentSpeed);
		}
		if (score - lastSpeedResetScore >= resetSpeedEvery) {
			currentSpeed = initialSpeed;
			lastSpeedResetScore = score;
			System.out.println("reset speed to:" + currentSpeed);
		}
	}

	private int nextRandomIndex(int max) {
		// max must be positive; run passes randomizerRange, the pool's weight total.
		return Math.abs(random.nextInt()) % max;
	}

	public void updateObjects(long currentTime) {
		// Stops as soon as an update puts the miss object on its last frame, so later objects and
		// the player are not updated on the frame that ends the game.
		for (int i = 0; i < activeObjects.size() && !isGameOver(); i++) {
			Step sprite = (Step) activeObjects.elementAt(i);
			sprite.update(currentTime, false, currentSpeed);
		}
		if (!isGameOver())
			player.update(currentTime, false, currentSpeed);
	}

	public void setPlayer(Branch player) {
		this.player = player;
	}

	public Branch getPlayer() {
		return player;
	}

	public void addElementTo(Vector v, Step sprite) {
		v.addElement(sprite);
	}

	public void replaceLast(Vector v, Step sprite) {
		v.setElementAt(sprite, v.size() - 1);
	}

	public void removeLast(Vector v) {
		v.removeElementAt(v.size() - 1);
	}

	public Step peekLast(Vector v) {
		if (v.size() > 0)
			return (Step) v.lastElement();
		return null;
	}

	/**
	 * After game over, any key ends the round, and while paused, keys are ignored. Keys 1, 4, 7 or
	 * the LEFT action move the player back; keys 3, 6, 9 or RIGHT move it forward.
	 */
	public synchronized void onKeyPressed(int keyCode) {
		if (isGameOver()) {
			endGame();
			return;
		}
		if (paused)
			return;
		if ((keyCode == Canvas.KEY_NUM1) || keyCode == Canvas.KEY_NUM4
				|| keyCode == Canvas.KEY_NUM7
				|| Canvas.LEFT == gameAction(keyCode)) {
			player.selectPrevious();
		}
		if ((keyCode == Canvas.KEY_NUM3) || keyCode == Canvas.KEY_NUM6
				|| keyCode == Canvas.KEY_NUM9
				|| Canvas.RIGHT == gameAction(keyCode)) {
			player.selectNext();
		}
		repaint();
	}

	/**
	 * Draws the background, sprites, player, score, sequence label, game-over text and ram images
	 * in that order, each over the earlier ones. Positions already include the offsets, so the
	 * buffer is copied at 0, 0.
	 */
	public void paint(Graphics g) {
		Graphics og = g;
		if (bufferImage != null)
			g = bufferImage.getGraphics();

		// Draw Background
		g.setColor(0xFF, 0xFF, 0xFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(background, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		// Draw objects
		for (int i = 0; i < activeObjects.size(); i++) {
			Step sprite = (Step) activeObjects.elementAt(i);
			sprite.draw(offsetX, offsetY, g);
		}
		player.draw(offsetX, offsetY, g);

		// Draw score
		g.setColor(0, 0, 0);
		drawScore(offsetX, offsetY, g);
		drawSequenceLabel(offsetX, offsetY, g);

		if (isGameOver()) {
			drawGameOver(g);
		}
		drawRamImages(g);
		if (g != og)
			og.drawImage(bufferImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
	}

	private void drawRamImages(Graphics g) {

		// The up image aligns with the background's right edge 4 pixels above it; the down image
		// aligns with its left edge 4 pixels below it.
		if (null != ramUpImage)
			g
					.drawImage(
							ramUpImage,
							(getWidth() - background.getWidth()) / 2
									+ (background.getWidth() - ramUpImage
											.getWidth()),
							(getHeight() - background.getHeight()) / 2
									- ramUpImage.getHeight() - 4,
							Graphics.TOP | Graphics.LEFT);
		if (null != ramDownImage)
			g
					.drawImage(
							ramDownImage,
							(getWidth() - background.getWidth()) / 2,
							(getHeight() - background.getHeight()) / 2
									+ background.getHeight() + 4,
							Graphics.TOP | Graphics.LEFT);
	}

	private void drawSequenceLabel(int offsetX, int offsetY, Graphics g) {
		Font oldFont = g.getFont();
		g.setFont(smallFont);
		if (currentSequence == sequenceA)
			g.drawString("A", 2 + offsetX, 2 + offsetY, Graphics.TOP
					| Graphics.LEFT);
		else
			g.drawString("B", 2 + offsetX, 2 + offsetY, Graphics.TOP
					| Graphics.LEFT);
		g.setFont(oldFont);
	}

	/**
	 * Each string is drawn in white one pixel right and down, then in black on top, giving a
	 * shadow.
	 */
	private void drawGameOver(Graphics g) {
		String hint = "press any key";
		g.setColor(0xFF, 0xFF, 0xFF);
		drawText("Game Over", g, 1, 40, largeFont, Graphics.TOP | Graphics.LEFT);
		drawText(hint, g, 1, 56, smallFont, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		drawText("Game Over", g, 0, 39, largeFont, Graphics.TOP | Graphics.LEFT);
		drawText(hint, g, 0, 55, smallFont, Graphics.TOP | Graphics.LEFT);
	}

	protected void drawText(String text, Graphics g, int x, int y, Font font,
			int anchor) {
		// Centres the text across the background's width, then adds x and the offsets; y is
		// measured from the background's top.
		int width = font.stringWidth(text);
		Font oldFont = g.getFont();
		g.setFont(font);
		g
				.drawString(text, (background.getWidth() - width) / 2 + x
						+ offsetX, y + offsetY, anchor);
		g.setFont(oldFont);
	}

	private void drawScore(int offsetX, int offsetY, Graphics g) {
		DigitRenderer.drawNumber(this.score, 78 + 2 + offsetX, 80 + 2 + offsetY, g);
	}

	/**
	 * Plays only when the game reports sound as both supported and switched on; playRaw applies
	 * the same check.
	 */
	public void playTone(priratia.sound.Tone tone) {
		if (game.isSoundSupported() && game.isSoundOn()) {
			priratia.sound.SoundPlayer.getInstance().playTone(tone);
		}
	}

	public void playRaw(byte[] data) {
		if (game.isSoundSupported() && game.isSoundOn()) {
			priratia.sound.SoundPlayer.getInstance().playRaw(data);
		}
	}

}
