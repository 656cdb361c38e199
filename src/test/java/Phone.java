import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Test support: the game started in MicroEmulator's Headless host inside the test's JVM. Keys and commands go
// through the phone's display to the screen that is shown, as a player's would. Frames come from the game's own
// loop; once step() has stopped it, each frame is the paint the loop would have asked for.
final class Phone {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35, KEY_2 = 50, KEY_8 = 56;
    final Thunderbird midlet;
    private Graphics screen;

    private Phone(Thunderbird midlet) {
        this.midlet = midlet;
    }

    // Starts the MIDlet; with an empty store, the phone's record store is wiped first.
    static Phone start(boolean emptyStore) {
        if (emptyStore) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "Thunderbird"});
        return new Phone((Thunderbird) MIDletBridge.getCurrentMIDlet());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    // From loading to the main menu, sound off.
    Phone toMenu() {
        waitFor("the sound prompt", () -> read(midlet.menuCanvas, "loadProgress") > 120);
        press(POUND);
        press(FIRE);
        waitFor("the main menu", () -> Thunderbird.gameState == 2);
        return this;
    }

    // From the main menu (Start Game highlighted) through the story into level 1.
    Phone toFlight() {
        press(FIRE);
        press(FIRE);
        waitFor("level 1", () -> midlet.display.getCurrent() == midlet.playCanvas && midlet.playCanvas.state == 0);
        return this;
    }

    boolean closed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    void close() {
        midlet.destroyApp(true);
        if (!closed()) {
            midlet.notifyDestroyed();
        }
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void press(int key) {
        hold(key);
        release(key);
    }

    void hold(int key) {
        display().keyPressed(key);
        sync();
    }

    void release(int key) {
        if (!closed()) { // a key that closes the MIDlet is released on no screen
            display().keyReleased(key);
            sync();
        }
    }

    // Chooses the command with this label on the screen shown.
    void command(String label) {
        Displayable shown = midlet.display.getCurrent();
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(shown)) {
                if (((Command) command).getLabel().equals(label)) {
                    display().commandAction((Command) command, shown);
                    sync();
                    return;
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
        fail("no command " + label + " on " + shown);
    }

    // Waits until the phone's event queue has handled all that came before.
    void sync() {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(done::countDown);
        try {
            for (int wait = 0; !done.await(10, TimeUnit.MILLISECONDS) && !closed(); wait++) {
                if (wait == 1000) {
                    fail("the phone's event queue is stuck");
                }
            }
        } catch (InterruptedException exception) {
            throw new AssertionError(exception);
        }
    }

    // Stops the frame loop: from here on frames() paints them.
    void step() {
        midlet.destroyApp(false);
        try {
            Thread.sleep(200);
        } catch (InterruptedException exception) {
            throw new AssertionError(exception);
        }
        sync();
        screen = Image.createImage(240, 320).getGraphics();
    }

    // Paints count frames on the phone's event thread, as the loop would: the flight while it runs, else the menu.
    void frames(int count) {
        for (int frame = 0; frame < count; frame++) {
            midlet.display.callSerially(() -> {
                if (midlet.menuCanvas.pendingState == 2) {
                    if (midlet.playCanvas.isShown()) {
                        midlet.playCanvas.paint(screen);
                    }
                } else if (midlet.menuCanvas.isShown()) {
                    midlet.menuCanvas.paint(screen);
                }
            });
            sync();
        }
    }

    // Restarts the flight at this level, as the menu does for a new game.
    void startLevel(int level) {
        midlet.playCanvas.level = level;
        midlet.playCanvas.state = 20;
        frames(1);
    }

    // Flies on for so many frames (40 clear the level's banner), then dives into the floor until the crash has
    // cost its life.
    void crash(int framesBefore) {
        frames(framesBefore);
        hold(KEY_8);
        frames(6);
        release(KEY_8);
        frames(45);
    }

    // Reads a private int of the game's state.
    static int read(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    // Reads a private field of the game's state.
    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
    }
}
