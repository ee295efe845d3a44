package priratia;

import priratia.graphics.Branch;
import priratia.graphics.Frame;
import priratia.graphics.GameScreen;
import priratia.graphics.MainMenu;
import priratia.graphics.Step;
import priratia.sound.Tone;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Parses levels for the game. Configuration/control data is written in XML like
 * markup.
 */
public class LevelParser {

    //singleton instance
    private static LevelParser instance = null;
    private int depth = 0;
    private Step currentElement;

    /**
     * ctor
     *
     */
    private LevelParser() {
    }

    public static LevelParser getInstance() {
        if (instance == null) {
            instance = new LevelParser();
        }
        return instance;
    }

    public static void release() {
        //recreate singleton instance on demand
        instance = null;
    }

    /**
     * separates and parses lines
     *
     * @param sequence
     * @param text
     */
    public void parseText(Vector sequence, String text, boolean parseGlobals)
            throws Exception {
        int pos = text.length();
        int start = 0;
        for (int i = 0; i < pos; i++) {
            if (text.charAt(i) == '\n') {
                String line = text.substring(start, i).trim();
                parseLine(sequence, line, parseGlobals);
                // start is left on the newline, and trim strips it from the next line.
                start = i;
                line = null;
            }
        }
        // The last line, where the text does not end with a newline
        String rest = text.substring(start).trim();
        if (rest.length() > 0)
            parseLine(sequence, rest, parseGlobals);
        text = null;
    }

    /**
     * parse commands
     *
     * @param sequence
     * @param line
     */
    private void parseLine(Vector sequence, String line, boolean parseGlobals) throws Exception {
        // Comment lines do not advance the progress bar. Every other line does, blank ones
        // included.
        if (line.startsWith("//")) {
            return;
        }
        if (null != PriraTia.menu) {
            PriraTia.menu.advanceProgress(1);
        }
        if (line.startsWith("#")) {
            //config commands
            if (line.startsWith(GameScreen.RANDOMIZE_DELAY_KEY)) {
                PriraTia.game.setRandomizeDelay(getIntValue(line));
            }

            if (line.startsWith(GameScreen.RANDOM_SEED_KEY)) {
                PriraTia.game.setRandomSeed(getLongValue(line));
            }

            if (line.startsWith(MainMenu.PROGRESSBAR_SIZE)) {
                PriraTia.menu.setProgressMax(getIntValue(line));
            }

            if (line.startsWith(GameScreen.INITIAL_SPEED_KEY)) {
                PriraTia.game.setInitialSpeed(getIntValue(line));
            }

            if (line.startsWith(GameScreen.SPEED_INCREASE_EVERY_KEY)) {
                PriraTia.game.setSpeedIncreaseEvery(getIntValue(line));
            }

            if (line.startsWith(GameScreen.SPEED_INCREASE_VALUE_KEY)) {
                PriraTia.game.setSpeedIncreaseValue(getIntValue(line));
            }

            if (line.startsWith(GameScreen.RESET_SPEED_EVERY_KEY)) {
                PriraTia.game.setResetSpeedEvery(getIntValue(line));
            }

            if (line.startsWith(GameScreen.RANDOMIZE_OFFSET_VALUE_KEY)) {
                PriraTia.game.setRandomizeDelayOffsetValue(getIntValue(line));
            }

            if (line.startsWith(GameScreen.RANDOMIZE_OFFSET_INCREASE_EVERY_KEY)) {
                PriraTia.game.setRandomizeDelayOffsetIncreaseEvery(getIntValue(line));
            }

            if (line.startsWith(GameScreen.RESET_RANDOMIZE_DELAY_EVERY_KEY)) {
                PriraTia.game.setResetRandomizeDelayEvery(getIntValue(line));
            }

            // #incremental and #probability change the element opened last, so they must come
            // after its opening tag.
            if (line.startsWith("#incremental")) {
                PriraTia.game.peekLast(sequence).setShowAll(
                        true);
            }

            if (line.startsWith("#probability")) {
                PriraTia.game.peekLast(sequence).setProbability(
                        getIntValue(line));
            }
            return;
        }
        if (parseGlobals) {
            //parsing global settings only
            return;
        }
        // Any line with "<" not followed by "/" opens an element and raises depth, whatever else
        // the line holds.
        int start = line.indexOf("<");
        if (start > -1 && line.length() >= start + 1 &&
                !line.substring(start + 1, start + 2).equals("/")) {
            //found opening tag
            depth++;
            String name = line.substring(line.indexOf("<") + 1, line.indexOf(">"));
            if (depth == 1) {
                //new top level element
                if (name.equals("player")) {
                    //startup new player
                    Branch player = new Branch(PriraTia.game, name);
                    PriraTia.game.setPlayer(player);
                    PriraTia.game.addElementTo(sequence, player);
                } else {
                    //startup new animation
                    PriraTia.game.addElementTo(sequence, new Step(
                            PriraTia.game, name));
                }
            } else {
                //startup new branch
                currentElement = new Step(PriraTia.game, name);
            }
        } else {
            Step last;
            if (depth > 1) {
                //return last child of current path
                last = currentElement;
            } else {
                //return last child of parent sequence
                last = PriraTia.game.peekLast(sequence);
            }
            // A closing tag only counts if it names the element currently open. Any other line
            // longer than two characters is read as a frame spec.
            if (null != last &&
                    line.indexOf("</" + last.getName() + ">") >
                    -1) {
                //found closing tag
                if (depth == 1) {
                    //replace changed last element in sequence
                    PriraTia.game.replaceLast(sequence, last
                    );
                }
                if (depth > 1) {
                    //replace changed last element on a prefetched branch
                    PriraTia.game.getPlayer().addBranch(last);
                }
                if (depth == 1 && last.getName().equals(
                        "player")) {
                    //remove player form sequence after sequenced update is over
                    //so that it won,t be drawn as part of sequence
                    PriraTia.game.removeLast(sequence);
                }
                depth--;
            } else {
                if (null != last && line.length() > 2) {
                    //assume it,s a frame specification
                    Frame frame = parseFrameSpec(line.trim());
                    last.addFrame(frame);
                }
            }
        }
    }

    /**
     * Read script into a frame element
     *
     * @param spec
     * @return
     */
    private Frame parseFrameSpec(String spec) throws Exception {
        //default values
        String script = null;
        Image image = null;
        int anchor = 0;
        int delay = 0;
        int link = -1;

        int start = 0;
        int pos = spec.length();
        String[] cmds = new String[5];
        int arg = 0;
        for (int n = 0; n < pos; n++) {
            if (spec.substring(n, n + 1).equals(",") ||
                    spec.charAt(n) == '\n') {
                // Only fields followed by a comma are stored, because the line arrives trimmed and
                // has no newline. The layout is image,anchor,delay,link,script, with at most five
                // fields. Example: "fish.png,20,100,3,#remove," gives {fish.png, 20, 100, 3,
                // #remove}, and text after the last comma is dropped.
                cmds[arg++] = spec.substring(start, n);
                start = n + 1;
            }
        }

        if (!cmds[0].trim().equals("null")) {
            //load image from resource path
            image = loadImage("/images/" + cmds[0].trim());
        }

        // anchor and delay are required and must have no surrounding spaces, or parseInt throws
        // and the whole parse aborts.
        anchor = Integer.parseInt(cmds[1]);
        delay = Integer.parseInt(cmds[2]);

        // A missing or non-numeric link leaves the default -1.
        try {
            if (cmds[3] != null) {
                link = Integer.parseInt(cmds[3]);
            }
        } catch (NumberFormatException ignored) {
        }

        Frame frame = new Frame(image, anchor, delay, link);

        script = cmds[4];
        // Scripts of three characters or fewer are ignored.
        if (null != script && script.length() > 3) {
            parseFrameScript(script, frame);
        }
        cmds = null;
        spec = null;
        script = null;
        return frame;
    }

    /**
     * loads an image from resource bundle or a previously cached instance
     *
     * @param path
     * @return
     * @throws IOException
     */
    private Image loadImage(String path) throws IOException {
        // Images are cached by full path and shared across global and game sections. A missing
        // resource throws and aborts the parse.
        if (PriraTia.resourceCache.get(path) == null) {
            //create new image and simultaneously put it to cache
            PriraTia.resourceCache.put(path, Image.createImage(
                    path));
        }
        return (Image) PriraTia.resourceCache.get(path);
    }

    /**
     * Optional per frame script
     *
     * @param script
     * @param frame
     * @throws NumberFormatException
     * @throws Exception
     */
    private void parseFrameScript(String script, Frame frame) throws
            NumberFormatException, Exception {
        //<#if(id)#then(id)#else(id) #addscore(value) #remove #advance #pauseall(sleeptime) #miss #tone(abcdefgh) #playott(file)>    
        int ifPos = script.indexOf(Frame.IF);
        int thenPos = script.indexOf(Frame.THEN);
        int elsePos = script.indexOf(Frame.ELSE);

        // The script splits into segments. Text before #if holds case links and flags, #if..#then
        // is the condition, #then..#else is the then branch, and the rest is the else branch.
        // Example: "#link(a[2]) #if(b[1])#then #link(c[0]) #addscore(1)#else #link(d)" gives case
        // link a/2, condition b/1, then link c/0 with score 1, and else link d/-1.
        if (ifPos > -1 && thenPos >= ifPos) {
            String segment = script.substring(ifPos, thenPos);
            //add default condition link
            frame.setLink(extractArg(Frame.IF, segment), extractIndex(Frame.IF, segment));
        }

        //read #then
        if (elsePos == -1) {
            //no else statement
            elsePos = script.length();
        }

        if (thenPos > -1 && elsePos >= thenPos) {
            String segment = script.substring(thenPos, elsePos);
            //add then conditional link
            frame.addThenLink(extractArg(Frame.LINK, segment), extractIndex(Frame.LINK,
                    segment));
            applyFlags(Frame.THEN, frame, segment);
        }

        //read #else
        if (elsePos > -1 && elsePos < script.length()) {
            String segment = script.substring(elsePos, script.length());
            //add else conditional link
            frame.addElseLink(extractArg(Frame.LINK, segment), extractIndex(Frame.LINK,
                    segment));
            applyFlags(Frame.ELSE, frame, segment);
        }

        //read optional case-link
        if (ifPos < 0) {
            // With no #if the case segment is the whole script, so flags inside #then or #else
            // also land in the case flags.
            ifPos = script.length();
        }
        String segment = script.substring(0, ifPos);
        //add case-link
        frame.addCaseLink(extractArg(Frame.LINK, segment), extractIndex(Frame.LINK, segment));
        applyFlags(Frame.FRAME_KEY, frame, segment);
    }

    /**
     * Extract script commands and add them to the flags table of the frame
     *
     * @param script
     * @param frame
     * @throws NumberFormatException
     * @throws Exception
     */
    private void applyFlags(String flag, Frame frame, String script)
            throws NumberFormatException, Exception {
        //add the flags to the frame
        //#remove #advance #pauseall(100) #tone(aabcddd e a b) #addscore(100)#miss  
        Hashtable flags = null;
        // Identity comparison works because every caller passes one of these constants, and
        // constant strings are interned. A built string would match none of them, and flags would
        // stay null.
        if (flag == Frame.FRAME_KEY) {
            flags = frame.getCaseLinks();
        }
        if (flag == Frame.THEN) {
            flags = frame.getThenLinks();
        }
        if (flag == Frame.ELSE) {
            flags = frame.getElseLinks();
        }

        //#addscore()
        int scorePos = script.indexOf(Frame.ADD_SCORE);
        if (scorePos > -1) {
            // The argument is taken from the first "(" and ")" after the command. Only the first
            // occurrence of each command counts.
            String arg = script.substring(script.indexOf("(", scorePos) + 1,
                    script.indexOf(")", scorePos));
            int amount = Integer.parseInt(arg);
            flags.put(Frame.ADD_SCORE, new Integer(amount));
        }

        //#pauseall()
        int pausePos = script.indexOf(Frame.PAUSE_ALL);
        if (pausePos > -1) {
            String arg = script.substring(script.indexOf("(", pausePos) + 1,
                    script.indexOf(")", pausePos));

            int amount = Integer.parseInt(arg);
            flags.put(Frame.PAUSE_ALL, new Integer(amount));
        }

        //#remove
        if (script.indexOf(Frame.REMOVE) > -1) {
            flags.put(Frame.REMOVE, new Boolean(true));
        }

        //#advance
        if (script.indexOf(Frame.ADVANCE) > -1) {
            flags.put(Frame.ADVANCE, new Boolean(true));
        }

        //#miss
        if (script.indexOf(Frame.MISS) > -1) {
            flags.put(Frame.MISS, new Boolean(true));
        }

        //#tone()
        int tonePos = script.indexOf(Frame.TONE);
        if (tonePos > -1) {
            String notes = script.substring(script.indexOf("(", tonePos) + 1,
                    script.indexOf(")", tonePos));
            flags.put(Frame.TONE, new Tone(notes.trim()));
        }

        //#playott()
        int soundPos = script.indexOf(Frame.PLAY_OTT);
        if (soundPos > -1) {
            flags.put(Frame.PLAY_OTT,
                    loadSound(script.substring(script.indexOf("(", soundPos) + 1,
                    script.indexOf(")", soundPos))));
        }
    }

    /**
     * loading sounds as OTT files
     *
     * @param fileName
     * @return
     */
    private byte[] loadSound(String fileName) throws Exception {
        String path = "/sounds/" + fileName;
        // Sound bytes share the image cache. The "/sounds/" prefix keeps their keys apart.
        if (PriraTia.resourceCache.get(path) == null) {
            InputStream in = this.getClass().getResourceAsStream(path);
            PriraTia.resourceCache.put(path,
                    PriraTia.readStream(in));
        }
        return (byte[]) PriraTia.resourceCache.get(path);
    }

    private String getValue(String line) {
        // The value follows "=" and ends at the first space, so "#initial_speed = 5 fast" gives
        // "5". Without "=" the key itself is parsed, and the lines after it throw.
        String value = line.substring(line.indexOf("=") + 1, line.length()).trim();

        int end = value.indexOf(" ");
        if (end < 0) {
            end = value.length();
        }
        return value.substring(0, end);
    }

    private int getIntValue(String line) {
        try {
            return Integer.parseInt(getValue(line));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Rethrown unchecked, so it leaves parseText and lands in the caller's catch.
            throw e;
        }
    }

    private long getLongValue(String line) {
        try {
            return Long.parseLong(getValue(line));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private String extractArg(String command, String text) {
        //command(arg[index])
        int pos = text.indexOf(command);
        if (pos > -1) {
            // "#link(fish[3])" gives "fish". Without brackets the whole argument is returned.
            String result = text.substring(text.indexOf("(", pos) + 1,
                    text.indexOf(")", pos));

            int end = result.indexOf("[");
            if (end < 0) {
                end = result.length();
            }
            result = result.substring(0, end);
            return result;
        }
        return null;
    }

    private int extractIndex(String command, String text) throws
            NumberFormatException {
        int result = -1;
        int pos = text.indexOf(command);
        if (pos > -1) {
            String link = text.substring(text.indexOf("(", pos) + 1,
                    text.indexOf(")", pos));
            // "[3]" gives 3. Without "[" the start is 0 and the end -1, so the result stays -1.
            int start = link.indexOf("[") + 1;
            int end = link.indexOf("]");
            if (start > -1 && end > start) {
                result = Integer.parseInt(link.substring(start, end));
            }
        }
        return result;
    }
}
