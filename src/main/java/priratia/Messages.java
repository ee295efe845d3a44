/*
 * Gathers the game's fixed user-facing text as constants: menu and command labels, status and
 * error messages, the highscore prompt and titles, the application name, a score server address,
 * and the about and instructions screens as arrays of short lines.
 */
package priratia;

/**
 * Being abstract with only static members, it is never instantiated. The String constants built
 * from literals are compile-time constants that javac copies into the classes that use them, so
 * changing one means recompiling those classes.
 */
public abstract class Messages {

    /**
     * PriraTia uses this only when the MIDlet-Version attribute is absent or unreadable.
     */
    public static final String VERSION = "1.0.3";
    public static final String RESUME_GAME_LABEL = "Resume Game";
    public static final String START_GAME_A_LABEL = "Start Game A";
    public static final String START_GAME_B_LABEL = "Start Game B";
    public static final String INSTRUCTIONS_LABEL = "Instructions";
    public static final String HIGHSCORES_LABEL = "Highscores";
    public static final String SYNC_SCORES_LABEL = "Syncronize Scores";
    public static final String SOUND_ON_LABEL = "Sound is On";
    public static final String SOUND_OFF_LABEL = "Sound is Off";
    public static final String ABOUT_LABEL = "About";
    public static final String EXIT_LABEL = "Exit";
    public static final String LOADING_LABEL = "Loading";
    public static final String SYNCHRONIZING_LABEL = "Synchronizing";
    public static final String SYNC_ERROR_TEXT =
            "Error synchronizing highscores.";
    public static final String OK_LABEL = "OK";
    /**
     * Also the label of the global menu command built in PriraTia.
     */
    public static final String MENU_LABEL = "Menu";
    /**
     * Each element is a separate short string, and the empty strings are entries too, so rewording
     * a screen can change the array's length.
     */
    public static final String[] ABOUT_TEXT = new String[]{"Donkey Angler", "",
        "Copyright", "Sam Rivers 2003", "", "This game has been",
        "made as a tribute", "to all the LCD games", "of the 1980s", "",
        "Original version", "made by Gakken."
    };
    public static final String[] INSTRUCTIONS_TEXT = new String[]{
        "Instructions", "", "Move the player", "left and right and",
        "try to catch as much", "fish as you can", "", "Scoring", "",
        "One fish gives you",
        "1 point.", "One crab gives you", "2 points.", "",
        "Hints", "", "If it looks like two fishes",
        "are biting at the same", "time, it usually pays to",
        "take the right one first", "but watch out."
    };
    /**
     * The two literals are joined at compile time, and the compiler resolves the unicode escapes
     * into the non-ASCII letters of the allowed range.
     */
    public static final String HIGHSCORE_PROMPT =
            "You got a highscore, please " + "enter your name (A-\u00d6, a-\u00f6 ,.:-/\\):";
    public static final String PLAYER_LABEL = "Player";
    public static final String HIGHSCORES_TITLE = "Highscores: Game ";
    public static final String APP_NAME = "priratia";
    public static final String GAME_OVER_LABEL = "Game Over";
    public static final String PRESS_ANY_KEY_LABEL = "press any key";
    public static final String SCORE_SERVER_URL = "http://www.scores.example/cgi-bin/lcd_game.pl";
}
