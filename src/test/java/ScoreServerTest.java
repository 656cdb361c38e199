/*
 * Tests score submission and the global scorecard against an HTTP server that the game reaches
 * through the http.proxyHost and http.proxyPort properties. startServer launches
 * stubs/ScoreServer.java once for the class as a separate java process on a free port and waits
 * until it accepts connections. Each test sets the proxy port, starts a fresh MIDlet at the menu
 * and stops its loop. fillIn drives the submit prompt, name form and country chooser, send chooses
 * Send and returns the form's last item, and openGlobalScorecard fetches the board, whose lines
 * are read back by reflection.
 */
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// Submitting a score and fetching the global scorecard, through the forms and the menu canvas, against the score
// server's stand-in in stubs/, which the game reaches as its HTTP proxy.
public class ScoreServerTest {
    /**
     * Static, so a single server process serves every test in the class.
     */
    private static Process server;
    private static String serverPort;
    private Phone phone;
    private Thunderbird midlet;

    /**
     * Port 0 lets the system pick a port; the socket is closed on return, leaving the port free
     * for the server, or unbound with nothing listening on it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        serverPort = String.valueOf(freePort());
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java launcher runs a single source file directly; inheritIO sends the server's
        // output to the test's console.
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", serverPort).inheritIO().start();
        // A connection is tried every 20 ms, for up to 15 seconds, until the server accepts one.
        Phone.waitFor("the score server", () -> {
            try (Socket socket = new Socket("localhost", Integer.parseInt(serverPort))) {
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        // The proxy host is set once here, while the port is set per test, as one test points the
        // game at a different server.
        System.setProperty("http.proxyHost", "localhost");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void start() {
        // Set before the MIDlet starts, so a port changed by an earlier test does not carry over.
        System.setProperty("http.proxyPort", serverPort);
        phone = Phone.start(true).toMenu();
        phone.step();
        midlet = phone.midlet;
    }

    @After
    public void close() {
        phone.close();
    }

    // From the submit prompt after a game with this score: Yes, the name form, OK, India, Enter.
    private void fillIn(String name, String email, int score) {
        // The score and the submit-prompt state are set directly rather than played for; STAR then
        // answers Yes.
        midlet.playCanvas.score = score;
        Thunderbird.gameState = 13;
        phone.press(Phone.STAR);
        assertSame(midlet.nameForm, midlet.display.getCurrent());
        ((TextField) midlet.nameForm.get(0)).setString(name);
        ((TextField) midlet.nameForm.get(1)).setString(email);
        // OK leads to the country chooser, state 99999; eight RIGHTs move to India, and FIRE shows
        // the score form.
        phone.command("OK");
        assertEquals("the country chooser", 99999, Thunderbird.gameState);
        for (int letter = 0; letter < 8; letter++) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.FIRE);
        assertSame(midlet.scoreForm, midlet.display.getCurrent());
    }

    private String send() {
        phone.command("Send");
        // The answer arrives while the test waits, and status leaves SENDING once it has; the
        // form's last item holds the text shown.
        Phone.waitFor("the answer", () -> midlet.scoreForm.status != ScoreForm.SENDING);
        String shown = ((StringItem) midlet.scoreForm.get(midlet.scoreForm.size() - 1)).getText();
        // Back returns to the main menu, which the asserts below require.
        phone.command("Back");
        assertEquals(2, Thunderbird.gameState);
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
        return shown;
    }

    private void openGlobalScorecard() {
        // Four DOWNs reach item 4, the scorecard's info screen, state 24; FIRE then fetches the
        // board, giving state 255 once it is shown, or leaving state 24 when the fetch fails.
        for (int item = 0; item < 4; item++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        assertEquals(24, Thunderbird.gameState);
        phone.press(Phone.FIRE);
    }

    private String board(String array, int line) {
        // The board's names and values are kept as parallel StringBuffer arrays, read here by
        // line.
        return ((StringBuffer[]) Phone.get(midlet.menuCanvas, array))[line].toString();
    }

    @Test
    public void submittedScoresRankOnTheGlobalScorecard() {
        fillIn("Ann", "ann@example.org", 120);
        assertEquals("India", midlet.nameForm.country);
        // The empty local table takes the submitted score in slot 0 as well.
        assertEquals("kept on the phone too", 120, midlet.menuCanvas.scores[0]);
        assertEquals("Score received: Ann 120, rank 1", send());

        fillIn("Bob Lee", "bob@example.org", 300);
        assertEquals("Score received: Bob Lee 300, rank 1", send());
        openGlobalScorecard();
        assertEquals(255, Thunderbird.gameState);
        assertEquals("YOUR RANK IS 1", Phone.get(midlet.menuCanvas, "rankText"));
        assertEquals("Bob Lee", board("scoreNames", 1));
        assertEquals("300", board("scoreValues", 1));
        assertEquals("Ann", board("scoreNames", 2));
        assertEquals("120", board("scoreValues", 2));
        // DOWN turns the board to page 1, and POUND leaves it for the menu.
        phone.press(Phone.DOWN);
        assertEquals(1, Phone.read(midlet.menuCanvas, "scorecardPage"));
        phone.press(Phone.POUND);
        assertEquals(2, Thunderbird.gameState);
    }

    // Send twice from one summary, with a name holding '-': the board shows the score once, under the whole name.
    @Test
    public void aScoreIsSentOnceAndANameWithADashIsShownWhole() {
        fillIn("Jean-Luc", "jl@example.org", 50);
        // The first Send completes before send() chooses Send again from the same form.
        phone.command("Send");
        Phone.waitFor("the first answer", () -> midlet.scoreForm.status != ScoreForm.SENDING);
        assertTrue(send().startsWith("Score received: Jean-Luc 50"));
        openGlobalScorecard();
        assertEquals(255, Thunderbird.gameState);
        int shown = 0;
        for (int line = 1; line < 11; line++) {
            if (board("scoreNames", line).equals("Jean-Luc")) {
                assertEquals("50", board("scoreValues", line));
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    // A board with no "your rank is" line at its head: its first line is an entry, shorter than that line.
    @Test
    public void aBoardWithoutTheRankLineIsShownFromItsFirstEntry() throws Exception {
        // The server binds to a loopback port picked by the system and answers every request with
        // the same two entries, name and score joined by '-' and each ended by "~~".
        HttpServer boardServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        boardServer.createContext("/", exchange -> {
            byte[] body = "Ann-120~~Bob-90~~".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        boardServer.start();
        try {
            // Only this test uses this port; start() sets the shared server's port again for the
            // others.
            System.setProperty("http.proxyPort", String.valueOf(boardServer.getAddress().getPort()));
            openGlobalScorecard();
            assertEquals(255, Thunderbird.gameState);
            assertNull(Phone.get(midlet.menuCanvas, "rankText"));
            assertEquals("Ann", board("scoreNames", 0));
            assertEquals("120", board("scoreValues", 1));
            assertEquals("Bob", board("scoreNames", 1));
        } finally {
            boardServer.stop(0);
        }
    }

    @Test
    public void withNoServerSendFailsAndTheScorecardStaysOnItsInfoScreen() throws Exception {
        // Nothing listens on a fresh free port, so the connection fails.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        fillIn("Cy", "cy@example.org", 90);
        // After the failed send, the fetch also fails, so the scorecard stays at 24 and POUND goes
        // back to the menu.
        assertTrue(send().startsWith("failed"));
        openGlobalScorecard();
        assertEquals(24, Thunderbird.gameState);
        phone.press(Phone.POUND);
        assertEquals(2, Thunderbird.gameState);
    }
}
