/*
 * Starts the game once, builds its screens and helpers, and drives redraws from a frame thread.
 * startApp creates the shared objects, loads the saved table into the menu canvas, prepares the
 * looping title tune and shows the menu. Every 80 ms the thread repaints the play canvas while the
 * menu canvas's pendingState is 2 and otherwise calls the menu canvas's refresh, until destroyApp
 * clears running.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// The MIDlet: makes the two canvases, the forms, the record store and the title tune, and runs the frame loop.
public final class Thunderbird extends MIDlet implements Runnable {
    static int gameState; // the menu canvas's screen
    static Font valueFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Display display;
    int width;
    int height;
    int soundMode; // 0 sound on, 1 sound off
    String recordTail = "";
    TextRenderer fontRenderer;
    TextRenderer textRenderer;
    GameCanvas menuCanvas;
    GameCanvas2 playCanvas;
    NameForm nameForm;
    ScoreForm scoreForm;
    Records records;
    Player player; // the title tune, null where no player can be made
    /**
     * Written by destroyApp on the system's thread and read by the frame loop, so volatile makes
     * the stop visible.
     */
    private volatile boolean running;

    protected void startApp() {
        // A resume after pauseApp calls startApp again, and this guard keeps it from building a
        // second set of objects and a second frame thread.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        width = 240;
        height = 320;
        gameState = 0;
        menuCanvas = new GameCanvas(this);
        menuCanvas.setFullScreenMode(true);
        playCanvas = new GameCanvas2(this);
        playCanvas.setFullScreenMode(true);
        fontRenderer = new TextRenderer();
        textRenderer = new TextRenderer();
        nameForm = new NameForm(this);
        scoreForm = new ScoreForm(this);
        records = new Records(this);
        // Must follow the menu canvas's creation, since load hands the stored record to its
        // parseRecord.
        records.load();
        try {
            InputStream tune = getClass().getResourceAsStream("/title.mid");
            player = Manager.createPlayer(tune, "audio/midi");
            // A loop count of -1 repeats the tune without end once started; any failure to make
            // the player leaves it null.
            player.setLoopCount(-1);
        } catch (Exception exception) {
            player = null;
        }
        display.setCurrent(menuCanvas);
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            if (menuCanvas.pendingState == 2) {
                playCanvas.repaint();
            } else {
                menuCanvas.refresh();
            }
            try {
                Thread.sleep(80);
            } catch (InterruptedException exception) {
                return;
            }
        }
    }
}
