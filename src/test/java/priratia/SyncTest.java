/*
 * Tests score synchronization against a ScoreServer on a free loopback port: the setup writes the
 * server's URL as a JAD property and starts the phone with it. The tests run in name order because
 * they share the server and the phone's stored tables: test1 needs the server up and leaves merged
 * tables behind, which test2 expects unchanged after closing the server. synchronize reaches the
 * menu's synchronize item by RIGHT presses and selects it with FIRE.
 */
package priratia;

import static org.junit.Assert.*;
import static priratia.Phone.*;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import priratia.graphics.MainMenu;
import scoreserver.ScoreServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest {
	private static ScoreServer server;
	private static String url;

	@BeforeClass
	public static void startServerAndPhone() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort.
		server = new ScoreServer(0);
		new Thread(server).start();
		url = "http://localhost:" + server.getPort() + "/";
		File jad = File.createTempFile("priratia", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		writer.write("PriraTia-Score-Server: " + url + "\n");
		writer.close();
		start("--propertiesjad", jad.getPath());
		waitFor("the menu", () -> showing(PriraTia.menu));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void test1SynchronizeJoinsThisPhonesTablesWithTheServers() throws Exception {
		// another phone's entries reach the server first
		HttpURLConnection other = (HttpURLConnection) new URL(url).openConnection();
		other.setRequestMethod("POST");
		other.setDoOutput(true);
		OutputStream out = other.getOutputStream();
		// The body's lines are the game's name, version, platform, then the table of A and the
		// table of B.
		out.write("priratia\n1.0.3\nother\nZed=9;Amy=1;\nYo=2;\n".getBytes());
		out.close();
		assertEquals(200, other.getResponseCode());

		PriraTia.scoreScreen.qualifies("A", 3);
		PriraTia.scoreScreen.submitScore("Amy", 3);
		synchronize();
		waitFor("the menu again", () -> (Boolean) field(MainMenu.class, "menuActive"));
		assertTrue(showing(PriraTia.menu));
		// The server merges best first: Zed 9 from the other phone, this phone's Amy 3, then the
		// other's Amy 1.
		assertEquals("Zed=9;Amy=3;Amy=1;", ScoreStore.loadScores("A"));
		assertEquals("Yo=2;", ScoreStore.loadScores("B"));
	}

	@Test
	public void test2AnUnreachableServerShowsTheErrorAndTheMenu() throws Exception {
		server.close();
		synchronize();
		waitFor("the error", () -> current() instanceof Alert);
		assertEquals(Messages.SYNC_ERROR_TEXT, ((Alert) current()).getString());
		// After the error the menu stays active and the stored table is left as test1 left it.
		assertEquals(Boolean.TRUE, field(MainMenu.class, "menuActive"));
		assertEquals("Zed=9;Amy=3;Amy=1;", ScoreStore.loadScores("A"));
	}

	private static void synchronize() {
		PriraTia.menu.buildMenu();
		for (int i = 0; i < 4; i++)
			press(Canvas.RIGHT);
		press(Canvas.FIRE);
	}
}
