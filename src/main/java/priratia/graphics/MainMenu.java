/*
 * MainMenu shows a logo on a white screen and, below it, either a loading label with a progress
 * bar or the one selected menu entry between two arrow images. buildMenu fills a shared item array
 * from the game state. LEFT and RIGHT keys cycle the selection, and any other key or the Select
 * command runs activateSelected, which matches the entry text and calls into the game.
 * setMenuActive switches between the menu and the progress view, and advanceProgress moves the
 * bar. menuActive, selectedIndex, menuSize and menuItems are static, so every MainMenu instance
 * shares them.
 */
package priratia.graphics;

import priratia.PriraTia;
import priratia.Messages;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <code>MainMenu</code> is the main menu of the game, also used to display
 * progress while loading.
 */
public class MainMenu extends BaseCanvas implements GameCommandListener{

	private Image logoImage;
	private Image leftArrowImage;	
	private Image rightArrowImage;
	private PriraTia game;
	private static boolean menuActive = false;
	private int progressMax = 200;
	private int progress;
	public static final String PROGRESSBAR_SIZE = "#progressbar_size";
	private static final int PROGRESS_BAR_GAP = 6;
	private static Command SELECT_COMMAND = new Command("Select", Command.OK, 0);
	private String loadingText = "Loading";
	private static int selectedIndex = 0;
	public static int menuSize = 8;
	/**
	 * The array is sized for the largest menu of 8 entries; menuSize, not the array length, bounds
	 * key cycling, so a slot past menuSize keeps an entry from an earlier build that the keys
	 * never reach.
	 */
	private static String[] menuItems = new String[menuSize];
	
	/**
	 * Builds  the main menu based on the current state of the game.
	 */
	public void buildMenu(){
		// Selection returns to the first entry on every rebuild.
		selectedIndex = 0;
		int i = 0;
		// An active game adds one Resume entry, giving 7 items; otherwise the two start entries
		// give 8.
		if(game.isGameActive()){
			menuItems[i++] = "Resume Game";
			menuSize = 7;
		}else{
			menuItems[i++] = "Start Game A";
			menuItems[i++] = "Start Game B";
			menuSize = 8;
		}
		menuItems[i++] = "Instructions";
		menuItems[i++] = "Highscores";
		menuItems[i++] = "Syncronize Scores";
		if(game.isSoundSupported() && game.isSoundOn()){
			menuItems[i++] = "Sound is On";
		}else{
			menuItems[i++] = "Sound is Off";
		}
		menuItems[i++] = "About";
		menuItems[i++] = "Exit";
	}
		
	private void activateSelected(){
		// Entries are compared by reference; this matches because both sides are the same string
		// literals, which Java interns.
		if(menuItems[selectedIndex] == "Resume Game"){
			game.resumeGame();
		}
		if(menuItems[selectedIndex] == "Start Game A"){
			game.startGameA();
		}
		if(menuItems[selectedIndex] == "Start Game B"){
			game.startGameB();
		}
		if(menuItems[selectedIndex] == "Instructions"){
			game.showScreen(new CreditsScreen(game, Messages.INSTRUCTIONS_TEXT));
		}
		if(menuItems[selectedIndex] == "Highscores"){
			showHighscores();
		}
		if(menuItems[selectedIndex] == "Syncronize Scores"){
			// Synchronizing switches to the loading view with a 12-step bar starting at 1,
			// repainting before the call.
			loadingText = "Synchronizing";
			progressMax = 12;
			progress = 1;
			menuActive = false;
			repaint();
			//Synchronize scores
			HighScoreScreen.highScores.synchronizeScores();
		}
		// The sound entry toggles its own label in place and returns early; Off turns sound on
		// only when the device supports it.
		if(menuItems[selectedIndex] == "Sound is On"){
			game.setSoundOn(false);
			menuItems[selectedIndex] = "Sound is Off";
			repaint();
			return;
		}else if(menuItems[selectedIndex] == "Sound is Off" &&
				game.isSoundSupported()){
			game.setSoundOn(true);
			menuItems[selectedIndex] = "Sound is On";
			repaint();
			return;
		}
		if(menuItems[selectedIndex] == "About"){
			game.showScreen(new CreditsScreen(game, Messages.ABOUT_TEXT));
		}
		if(menuItems[selectedIndex] == "Exit"){
			game.quit();
		}
	}
	
	/**
	 * Activates the main menu.
	 */
	public void showMenu(){
		menuActive = true;
		repaint();
	}
	
	/**
	 * Shows the highscores.
	 */
	public void showHighscores(){
		PriraTia.scoreScreen.setGame (HighScoreScreen.gameName);
		game.showScreen(PriraTia.scoreScreen);
	}
	
	private void drawSelectedItem(Graphics graphics){
		int stringWidth = smallFont.stringWidth(menuItems[selectedIndex]);
		// Centres the arrows on the text line, e.g. font height 14 and arrow height 6 give
		// (14-2-6)/2 = 3 px down.
		int arrowVSpace = (smallFont.getHeight() - 2 - leftArrowImage.getHeight()) / 2;
		int startX = (getWidth() - stringWidth) / 2;
		// Text sits below the logo, halfway into the remaining height, e.g. screen 160 and logo 60
		// give 60 + 50 = 110.
		int startY = logoImage.getHeight() + (getHeight() - logoImage.getHeight()) / 2;
		graphics.setFont(smallFont);
		graphics.drawString(menuItems[selectedIndex], startX, startY, 0);
		graphics.drawImage(leftArrowImage, startX - 5 - leftArrowImage.getWidth(), startY + arrowVSpace , Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(rightArrowImage, startX + stringWidth + 5, startY + arrowVSpace, Graphics.TOP | Graphics.LEFT);

	}
	
	/**
	 * Builds a MainMenu.
	 */
	public MainMenu(PriraTia game){
		super();
		try{
			// An image that fails to load prints its stack trace and construction continues.
			logoImage = Image.createImage("/images/logo.png");
			leftArrowImage = Image.createImage("/images/left_arrow.png");		
			rightArrowImage = Image.createImage("/images/right_arrow.png");
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		this.game = game;
		// Passing the current static flag rebuilds the items when the menu was already active.
		setMenuActive(menuActive);
		addCommand(SELECT_COMMAND);
		setEventListener(this);
	}

	public void paint(Graphics graphics){
		Graphics gfx = graphics;
		// Draws into the offscreen buffer when there is one, then copies it at the offset at the
		// end.
		if(bufferImage != null)
			gfx = bufferImage.getGraphics();
		gfx.setColor(255, 255, 255);
		gfx.fillRect(0, 0, getWidth(), getHeight());
		gfx.setColor(0,0,0);
		gfx.setFont(smallFont);
		int stringWidth = smallFont.stringWidth(loadingText);
		int labelVSpace = smallFont.getHeight();
		// The logo is raised by half a font height to leave room for the line below it.
		gfx.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, 
				((getHeight() - logoImage.getHeight()) / 2) - (labelVSpace / 2), 
				Graphics.TOP | Graphics.LEFT);
		if(!menuActive){
			gfx.drawString(loadingText, (getWidth() - stringWidth) / 2,
					logoImage.getHeight() + (getHeight() - logoImage.getHeight()) / 2,
					0);
			drawProgressBar(gfx);
		}else{
			drawSelectedItem(gfx);
		}
		if(gfx != graphics)
			graphics.drawImage(bufferImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sets whether the main menu is active; an active menu is rebuilt,
	 * an inactive one shows the progress bar.
	 */
	public void setMenuActive(boolean active){
		menuActive = active;
		if(menuActive)
			buildMenu();
	}
	
	/**
	 * Sets the maximum value of the progress bar.
	 */
	public void setProgressMax(int max){
		progressMax = max;
	}
	
	/**
	 * Advances the progress bar
	 */
	public void advanceProgress(int amount){
		// An amount that would pass the maximum is ignored, but the screen still repaints.
		if(progress + amount <= progressMax)
			progress += amount;
		repaint();
	}
	
	private void drawProgressBar(Graphics gfx){
		// Width is an integer percentage scaled to the screen, e.g. progress 50, max 200, width
		// 176 give 25 * 100 * 176 / 10000 = 44 px; a full bar is not drawn.
		if(progress < progressMax)
			gfx.fillRect(0, 
					logoImage.getHeight() + 
					(getHeight() - logoImage.getHeight()) / 2 + smallFont.getHeight() + PROGRESS_BAR_GAP,
					(progress * 100 / progressMax) * 100 * getWidth() / (10000), 2);
	}
	public synchronized void onKeyPressed(int keyCode){
		// LEFT wraps from 0 to menuSize - 1, RIGHT from the last entry back to 0.
		if(gameAction(keyCode) == Canvas.LEFT){
			selectedIndex--;
			if(selectedIndex < 0)
				selectedIndex = menuSize - 1;
			repaint();
		}
		if(gameAction(keyCode) == Canvas.RIGHT){
			selectedIndex++;
			if(selectedIndex >= menuSize)
				selectedIndex = 0;
			repaint();
		}if (gameAction(keyCode) != Canvas.RIGHT &&
				gameAction(keyCode) != Canvas.LEFT){
			activateSelected();
		}
	}
	public void onCommand(Command command, BaseCanvas canvas) {
		// Replays as a KEY_NUM5 press, which activates the selection unless the device maps that
		// key to LEFT or RIGHT.
		onKeyPressed(Canvas.KEY_NUM5);
	}
	
	/**
	 * Displays an error to the user.
	 * @param message The message to be displayed in the error box.
	 */
	public void showError(String message)
	{
		// The message serves as both the Alert title and its text.
		game.setScreen(new Alert(message, message, null, AlertType.ERROR));
	}
}
