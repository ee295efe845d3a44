/*
 * Runs the game as a MIDlet. The first startApp reads the version and sound setting, builds the
 * menu, loads a text resource, cuts it into a global section and two game sections, and parses the
 * global one into the game's static objects. Starting game A or B parses that game's section into
 * its sequence before starting it. The game, menu, highscore screen and resource cache are public
 * static fields, which lets the level parser and other classes reach them directly.
 */
package priratia;

import priratia.graphics.BaseCanvas;
import priratia.graphics.BitmapFont;
import priratia.graphics.GameCommandListener;
import priratia.graphics.GameScreen;
import priratia.graphics.HighScoreScreen;
import priratia.graphics.MainMenu;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PriraTia extends MIDlet implements GameCommandListener {
    private static final String resourcePath = "/priratia.txt";

    public static GameScreen game = null;
    public static MainMenu menu = null;
    public static HighScoreScreen scoreScreen = null;
    /**
     * Shared by the level parser's image and sound loaders and keyed by resource path, so each
     * path is read only once. Values are Image or byte[] depending on the key.
     */
    public static Hashtable resourceCache = new Hashtable(20);
    public static String version = null;
    /**
     * A single shared instance, which onCommand recognises by identity.
     */
    public static final Command menuCommand = new Command(Messages.MENU_LABEL,
            Command.OK, 0);

    private Display display = null;
    private String levelText = null;
    private String globalSection = null;
    private String gameASection = null;
    private String gameBSection = null;
    private boolean soundSupported = false;
    private boolean soundOn = false;

    public void commandAction(Command c, Displayable d) {
    }

    /**
     * global command handler
     */
    public void onCommand(Command cmd, BaseCanvas screen) {
        if (cmd == menuCommand) {
            showMenu(screen);
        }
    }

    /**
     * Returns an empty string only if the lookup throws; an undefined property yields null.
     */
    public static String getPlatform() {
        String platform = "";
        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception e) {
        }
        return platform;
    }

    /**
     * instantiates menu and displays it
     * @param screen
     */
    public void showMenu(BaseCanvas screen) {
        // Only the game screen is paused. A null or other screen goes straight to the rebuilt
        // menu.
        if (screen == game) {
            game.pause();

        }
        menu.buildMenu();
        menu.show(display);
    }

    public boolean isGameActive() {
        return game.isRunning();
    }

    /**
     * switches the current displayable
     * @param canvas
     */
    public void setScreen(Displayable canvas) {
        display.setCurrent(canvas);
    }

    public void showScreen(BaseCanvas screen) {
        screen.show(display);
    }

    public void resumeGame() {
        game.resume();
        game.show(display);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        quit();
    }

    public void quit() {
        notifyDestroyed();
    }

    public Display getDisplay() {
        return display;
    }

    /**
     * The menu is created before the font setup because the font needs its height. Any failure
     * here ends the application.
     */
    protected void initMenu() {
        try {
            menu = new MainMenu(this);
            scoreScreen = new HighScoreScreen(this);
            BitmapFont.setup(Image.createImage("/images/font.png"),
                    menu.getHeight());
            showMainMenu();

        } catch (Exception e) {
            System.out.println("Error in initMidlet()" + e);
            e.printStackTrace();
            quit();
        }
    }

    public void startGameA() {
        parseGameA();
        game.startSequence("A");
        game.show(display);
    }

    /**
     * feed game with control code objects
     *
     */
    protected void parseGameA() {
        try {
            //if the sequence already has content, only configuration lines are parsed
            boolean hasContent = game.getSequenceA().size() > 0;
            LevelParser.getInstance().parseText(game.getSequenceA(),
                    gameASection, hasContent);
            // Dropping the singleton makes the next parse start from a new instance with depth
            // zero and no current element.
            LevelParser.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startGameB() {
        parseGameB();
        game.startSequence("B");
        game.show(display);
    }

    /**
     * feed game with control code objects
     *
     */
    protected void parseGameB() {
        try {
            //if the sequence already has content, only configuration lines are parsed
            boolean hasContent = game.getSequenceB().size() > 0;
            LevelParser.getInstance().parseText(game.getSequenceB(),
                    gameBSection, hasContent);
            LevelParser.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMainMenu() {
        if (null == menu) {
            menu = new MainMenu(this);
        }
        menu.show(display);
    }

    /**
     * Must run after initMenu, because the parser advances the menu's progress bar for each line
     * and can set its maximum. It also writes into the game created first here.
     */
    protected void initGame() {
        try {
            game = new GameScreen(this);
            loadLevelText();
            splitSections();
            //feed global graphics into game
            LevelParser.getInstance().parseText(game.getStaticObjects(),
                    globalSection, false);
            globalSection = null;
        } catch (Exception e) {
            System.out.println("Could create game" + e);
            e.printStackTrace();
            quit();
        }
    }

    private void loadLevelText() throws Exception {
        InputStream resource = this.getClass().getResourceAsStream(resourcePath);
        levelText = new String(readStream(resource));
    }

    /**
     * Grows the buffer by 1024 bytes each time it fills, then trims it to the bytes read. For
     * example, 1500 bytes fill the first 1024, the buffer grows to 2048, 476 more bytes arrive,
     * and a 1500-byte copy is returned. A null stream throws, which initGame turns into quitting.
     */
    public static byte[] readStream(InputStream input) throws Exception {
        byte[] buffer = new byte[1024];
        int offset = 0;
        while (true) {
            int bytes = input.read(buffer, offset, buffer.length - offset);
            if (bytes == -1) //done
            {
                byte[] reduced = new byte[offset];
                System.arraycopy(buffer, 0, reduced, 0, offset);
                input.close();
                return reduced;
            }
            // Growing as soon as the buffer is full keeps the length requested by the next read
            // above zero.
            if ((offset += bytes) == buffer.length) {
                byte[] increased = new byte[buffer.length + 1024];
                System.arraycopy(buffer, 0, increased, 0, buffer.length);
                buffer = increased;
            }
        }
    }

    /**
     * Each start tag is eight characters long, hence the +8. If a tag is missing, the substring
     * throws and the exception is swallowed, so that section and any later ones stay null and
     * levelText is kept.
     */
    private void splitSections() {
        try {
            globalSection = levelText.substring(
                    levelText.indexOf("<GLOBAL>") + 8,
                    levelText.indexOf("</GLOBAL>"));
            gameASection = levelText.substring(
                    levelText.indexOf("<GAME_A>") + 8,
                    levelText.indexOf("</GAME_A>"));
            gameBSection = levelText.substring(
                    levelText.indexOf("<GAME_B>") + 8,
                    levelText.indexOf("</GAME_B>"));
            levelText = null;
        } catch (StringIndexOutOfBoundsException e) {

        }
    }

    public boolean isSoundSupported() {
        return soundSupported;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        ScoreStore.saveSound(this.soundOn);
    }

    /**
     * Sound counts as supported when the vendor sound class can be loaded. This runs at startup
     * before any score is saved, so loadSound creates the sound record first.
     */
    private void checkSoundSupport() {
        try {
            Class.forName("com.nokia.mid.sound.Sound");
            this.soundSupported = true;
        } catch (ClassNotFoundException e) {
            this.soundSupported = false;
        }
        this.soundOn = ScoreStore.loadSound(this.soundOn);
    }

    public void pauseApp() {
        if (isGameActive() && !game.isPaused()) {
            System.out.println("game in progress, pausing");
            game.pause();
        }
    }
    
    /**
     * Falls back to the built-in constant when the attribute lookup throws or returns null.
     */
    private void loadVersion() {
        try
        {
        version = getAppProperty("MIDlet-Version");
        }
        catch (Exception e)
        {          
          version = Messages.VERSION;
        }
        if (null == version)
          version = Messages.VERSION;
    }

    protected void startApp() throws MIDletStateChangeException {

        // display is null only on the first call, so initialisation runs once. Later calls, after
        // a pause, show the menu over a running game.
        if (display == null) {
            display = Display.getDisplay(this);
            loadVersion();
            checkSoundSupport();
            initMenu();
            initGame();
            menu.setMenuActive(true);
        } else {

            if (isGameActive()) {
                showMenu(null);
            }
        }
    }
}
