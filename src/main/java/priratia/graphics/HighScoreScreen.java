package priratia.graphics;

import priratia.Messages;
import priratia.PriraTia;
import priratia.ScoreStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * <code>HighScoreScreen</code> keeps the highscore tables of games A and B in RMS, shows them and
 * synchronizes them with the score server.
 */
public class HighScoreScreen extends BaseCanvas implements GameCommandListener, Runnable {
	public static final int TABLE_SIZE = 8;
	/**
	 * Stored form of a table: "name=score;" per entry, best first. Both separators lie outside
	 * BitmapFont's characters, so no name holds them.
	 */
	private static final char SCORE_SEPARATOR = '=';
	private static final char ENTRY_SEPARATOR = ';';
	/**
	 * The MIDlet attribute that points the game at another score server.
	 */
	public static final String SCORE_SERVER_ATTRIBUTE = "PriraTia-Score-Server";
	public static HighScoreScreen highScores = null;
	// The game last shown or played
	public static String gameName = GameScreen.SEQUENCE_A_NAME;
	private PriraTia game;
	// Entries as Strings "name=score", best first
	private Vector scoresA;
	private Vector scoresB;

	public HighScoreScreen(PriraTia game) {
		this.game = game;
		highScores = this;
		// Written in record order, A before B, where they are missing
		scoresA = loadTable(GameScreen.SEQUENCE_A_NAME);
		scoresB = loadTable(GameScreen.SEQUENCE_B_NAME);
		addCommand(PriraTia.menuCommand);
		setEventListener(this);
	}

	private static Vector loadTable(String game) {
		String stored = ScoreStore.loadScores(game);
		if (stored == null) {
			stored = "";
			ScoreStore.saveScores(game, stored);
		}
		return parseTable(stored);
	}

	private static Vector parseTable(String text) {
		Vector table = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(ENTRY_SEPARATOR, start)) > -1) {
			table.addElement(text.substring(start, end));
			start = end + 1;
		}
		return table;
	}

	private static String formatTable(Vector table) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < table.size(); i++) {
			text.append(table.elementAt(i)).append(ENTRY_SEPARATOR);
		}
		return text.toString();
	}

	private static String nameOf(String entry) {
		return entry.substring(0, entry.lastIndexOf(SCORE_SEPARATOR));
	}

	private static int scoreOf(String entry) {
		return Integer.parseInt(entry.substring(entry.lastIndexOf(SCORE_SEPARATOR) + 1));
	}

	private Vector getTable(String game) {
		return game.equals(GameScreen.SEQUENCE_A_NAME) ? scoresA : scoresB;
	}

	public void setGame(String game) {
		gameName = game;
		repaint();
	}

	/**
	 * True while the table of the game has room or the score beats its lowest entry. The game
	 * becomes the one the next submitScore goes to.
	 */
	public boolean qualifies(String game, int score) {
		gameName = game;
		Vector table = getTable(game);
		return table.size() < TABLE_SIZE
				|| score > scoreOf((String) table.lastElement());
	}

	/**
	 * Puts the entry into the table of the game last played, below the entries of an equal score,
	 * and stores the table.
	 */
	public void submitScore(String name, int score) {
		Vector table = getTable(gameName);
		int i = 0;
		while (i < table.size() && scoreOf((String) table.elementAt(i)) >= score)
			i++;
		table.insertElementAt(name + SCORE_SEPARATOR + score, i);
		if (table.size() > TABLE_SIZE)
			table.setSize(TABLE_SIZE);
		ScoreStore.saveScores(gameName, formatTable(table));
	}

	/**
	 * Sends both tables to the score server and stores the merged tables it answers, on a thread
	 * of its own while the menu shows its progress.
	 */
	public void synchronizeScores() {
		new Thread(this).start();
	}

	public void run() {
		HttpConnection connection = null;
		try {
			String url = game.getAppProperty(SCORE_SERVER_ATTRIBUTE);
			if (url == null)
				url = Messages.SCORE_SERVER_URL;
			connection = (HttpConnection) Connector.open(url);
			PriraTia.menu.advanceProgress(1);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "text/plain");
			String request = Messages.APP_NAME + "\n" + PriraTia.version + "\n"
					+ PriraTia.getPlatform() + "\n" + formatTable(scoresA) + "\n"
					+ formatTable(scoresB) + "\n";
			OutputStream out = connection.openOutputStream();
			out.write(request.getBytes());
			out.close();
			PriraTia.menu.advanceProgress(1);
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new Exception("score server answered " + connection.getResponseCode());
			PriraTia.menu.advanceProgress(1);
			InputStream in = connection.openInputStream();
			String answer = new String(PriraTia.readStream(in));
			PriraTia.menu.advanceProgress(1);
			int lineEnd = answer.indexOf('\n');
			scoresA = parseTable(answer.substring(0, lineEnd));
			scoresB = parseTable(answer.substring(lineEnd + 1));
			ScoreStore.saveScores(GameScreen.SEQUENCE_A_NAME, formatTable(scoresA));
			PriraTia.menu.advanceProgress(1);
			ScoreStore.saveScores(GameScreen.SEQUENCE_B_NAME, formatTable(scoresB));
			PriraTia.menu.advanceProgress(1);
			PriraTia.menu.showMenu();
		} catch (Exception e) {
			System.out.println("Error synchronizing scores " + e);
			PriraTia.menu.showMenu();
			PriraTia.menu.showError(Messages.SYNC_ERROR_TEXT);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	public void onCommand(Command c, BaseCanvas canvas) {
		game.onCommand(c, this);
	}

	public void onKeyPressed(int keyCode) {
		// LEFT and RIGHT switch between the tables of A and B.
		if (gameAction(keyCode) == Canvas.LEFT || gameAction(keyCode) == Canvas.RIGHT) {
			setGame(gameName.equals(GameScreen.SEQUENCE_A_NAME) ? GameScreen.SEQUENCE_B_NAME
					: GameScreen.SEQUENCE_A_NAME);
		}
	}

	public void paint(Graphics graphics) {
		Graphics g = graphics;
		if (bufferImage != null)
			g = bufferImage.getGraphics();
		g.setColor(0xFF, 0xFF, 0xFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		g.setFont(smallFont);
		g.drawString(Messages.HIGHSCORES_TITLE + gameName, getWidth() / 2, 4,
				Graphics.TOP | Graphics.HCENTER);
		Vector table = getTable(gameName);
		int lineHeight = smallFont.getHeight() + 2;
		for (int i = 0; i < table.size(); i++) {
			String entry = (String) table.elementAt(i);
			int y = 8 + (i + 1) * lineHeight;
			g.drawString((i + 1) + ".", 4, y, Graphics.TOP | Graphics.LEFT);
			BitmapFont.drawText(nameOf(entry), 22, y + 2, g);
			g.drawString(String.valueOf(scoreOf(entry)), getWidth() - 4, y,
					Graphics.TOP | Graphics.RIGHT);
		}
		if (g != graphics)
			graphics.drawImage(bufferImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
