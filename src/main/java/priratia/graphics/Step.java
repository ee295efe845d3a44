package priratia.graphics;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <code>Step</code> is one element of a level: a named animation of frames. It moves on when the
 * delay of its current frame has passed and runs the script of each frame it arrives at.
 */
public class Step {
	protected GameScreen screen;
	private String name;
	private Vector frames;
	// Weight in the random pool, set by #probability
	private int probability = 1;
	private boolean showAll = false;
	private int current = 0;
	// When the current frame began
	private long time = 0;
	// The time of the last update, when a script or a link moves the step
	private long lastTime = 0;

	public Step(GameScreen screen, String name) {
		this.screen = screen;
		this.name = name;
		frames = new Vector();
	}

	/**
	 * Copies a sequence entry for one spawn; the frames are shared, the position is not.
	 */
	public Step(Step original) {
		this(original.screen, original.name);
		frames = original.frames;
		probability = original.probability;
		showAll = original.showAll;
	}

	public String getName() {
		return name;
	}

	public void addFrame(Frame frame) {
		frames.addElement(frame);
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public void setProbability(int probability) {
		this.probability = probability;
	}

	public int getProbability() {
		return probability;
	}

	public void setTime(long time) {
		this.time = time;
		lastTime = time;
	}

	public void advanceTime(long millis) {
		time += millis;
	}

	public boolean isLastFrame() {
		return current == frames.size() - 1;
	}

	public void reset() {
		current = 0;
		time = 0;
		lastTime = 0;
	}

	/**
	 * Moves on once the delay of the current frame, scaled by 100 / gameSpeed, has passed; a frame
	 * with delay 0 stays until something else moves the step. force moves on at once.
	 */
	public void update(long currentTime, boolean force, int gameSpeed) {
		lastTime = currentTime;
		if (frames.size() == 0)
			return;
		Frame frame = (Frame) frames.elementAt(current);
		long delay = frame.delay * 100 / gameSpeed;
		if (force || (frame.delay > 0 && currentTime - time >= delay)) {
			// The next frame begins when this one ended, so a late pass keeps the rhythm.
			lastTime = force ? currentTime : time + delay;
			advance(true, frame.getNextFrame());
			lastTime = currentTime;
		}
	}

	/**
	 * Moves to the given frame, or the next one for -1, staying on the last.
	 * @param runScript whether the script of the new frame runs
	 */
	public void advance(boolean runScript, int index) {
		if (index < 0)
			index = current + 1;
		if (index >= frames.size())
			index = frames.size() - 1;
		current = index;
		time = lastTime;
		if (runScript && index >= 0)
			runScript((Frame) frames.elementAt(index));
	}

	private void runScript(Frame frame) {
		runTable(frame.getCaseLinks());
		if (frame.getLinkTarget() != null) {
			if (holds(frame.getLinkTarget(), frame.getLinkIndex()))
				runTable(frame.getThenLinks());
			else
				runTable(frame.getElseLinks());
		}
	}

	/**
	 * True when the player's selected branch or an active object has that name and, where an
	 * index is given, is on that frame.
	 */
	private boolean holds(String target, int index) {
		Step step = null;
		Branch player = screen.getPlayer();
		if (player != null && target.equals(player.getSelected().getName()))
			step = player.getSelected();
		else
			step = screen.findObjectByName(target);
		return step != null && (index < 0 || step.current == index);
	}

	private void runTable(Hashtable table) {
		if (table == null)
			return;
		String target = (String) table.get(Frame.KEY_NAME);
		if (target != null) {
			Step step = screen.findObjectByName(target);
			if (step == null && screen.getPlayer() != null)
				step = screen.getPlayer().getBranch(target);
			if (step != null) {
				step.lastTime = lastTime;
				step.advance(true, ((Integer) table.get(Frame.KEY_NUM)).intValue());
			}
		}
		if (table.get(Frame.ADD_SCORE) != null)
			screen.addScore(((Integer) table.get(Frame.ADD_SCORE)).intValue());
		if (table.get(Frame.MISS) != null)
			screen.triggerMiss();
		if (table.get(Frame.TONE) != null)
			screen.playTone((priratia.sound.Tone) table.get(Frame.TONE));
		if (table.get(Frame.PLAY_OTT) != null)
			screen.playRaw((byte[]) table.get(Frame.PLAY_OTT));
		if (table.get(Frame.PAUSE_ALL) != null)
			screen.advance(this, ((Integer) table.get(Frame.PAUSE_ALL)).intValue());
		if (table.get(Frame.ADVANCE) != null)
			advance(true, -1);
		if (table.get(Frame.REMOVE) != null)
			screen.removeSprite(this);
	}

	/**
	 * Draws the current frame, or with show-all every frame up to it, at the given corner.
	 */
	public void draw(int x, int y, Graphics g) {
		for (int i = showAll ? 0 : current; i <= current && i < frames.size(); i++) {
			Frame frame = (Frame) frames.elementAt(i);
			if (frame.image != null)
				g.drawImage(frame.image, x, y, frame.anchor);
		}
	}
}
