/*
 * Holds the player's positions as a list of steps with one selected index. The arrows move the
 * selection one place and stop at both ends. Every position keeps animating on update, but only
 * the selected one is drawn.
 */
package priratia.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <code>Branch</code> is the player: a step whose nested elements are its positions, one of which
 * is selected.
 */
public class Branch extends Step {
	private Vector branches = new Vector();
	private int selected = 0;

	public Branch(GameScreen screen, String name) {
		super(screen, name);
	}

	public void addBranch(Step branch) {
		branches.addElement(branch);
	}

	public Step getSelected() {
		return (Step) branches.elementAt(selected);
	}

	public Step getBranch(String name) {
		for (int i = 0; i < branches.size(); i++) {
			if (((Step) branches.elementAt(i)).getName().equals(name))
				return (Step) branches.elementAt(i);
		}
		return null;
	}

	public void selectMiddle() {
		// Picks the middle position, or the one left of middle for an even count: 3 positions give
		// (3-1)/2 = 1, and 4 positions also give 1.
		selected = (branches.size() - 1) / 2;
	}

	public void selectPrevious() {
		if (selected > 0)
			selected--;
	}

	public void selectNext() {
		if (selected < branches.size() - 1)
			selected++;
	}

	public void update(long currentTime, boolean force, int gameSpeed) {
		for (int i = 0; i < branches.size(); i++)
			((Step) branches.elementAt(i)).update(currentTime, force, gameSpeed);
	}

	public void draw(int x, int y, Graphics g) {
		getSelected().draw(x, y, g);
	}
}
