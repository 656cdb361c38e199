/*
 * Checks the menus and the flight end to end: each test starts the MIDlet with a wiped record
 * store, drives it with key presses through Phone, and asserts on Thunderbird.gameState, the
 * canvases' fields and the title tune's Player state. Most tests run against the live frame loop
 * and wait on conditions. The tests that need exact frame counts call step() first, so that
 * frames() paints each frame itself. close() destroys the MIDlet after every test.
 */
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The jobs of the menus and the flight, each from the start of the MIDlet with its frame loop running.
public class GameJobsTest {
    /**
     * JUnit makes a new instance for each test method, so this initializer starts a separate
     * MIDlet for every test.
     */
    private final Phone phone = Phone.start(true);
    private final Thunderbird midlet = phone.midlet;

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void startUpAsksForSoundThenShowsIntroThenMenu() {
        // The press comes before the wait on loadProgress, so it lands while the game is still
        // loading.
        phone.press(Phone.STAR);
        assertEquals("no answer before the loading bar is full", 0, Thunderbird.gameState);
        Phone.waitFor("the sound prompt", () -> Phone.read(midlet.menuCanvas, "loadProgress") > 120);
        // STAR answers the prompt with sound on (soundMode 0, item 2 reading "Sound On");
        // Phone.toMenu answers with POUND instead.
        phone.press(Phone.STAR);
        assertEquals(1, Thunderbird.gameState);
        assertEquals(0, midlet.soundMode);
        assertEquals("Sound On", midlet.menuCanvas.menuItems[2]);
        // The main menu is reached on the phone's own time, so the test waits for it rather than
        // asserting at once.
        phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Thunderbird.gameState == 2);
    }

    @Test
    public void mainMenuWrapsBothWaysAndChooses() {
        phone.toMenu();
        phone.press(Phone.UP); // Start Game -> Exit
        phone.press(Phone.DOWN); // Exit -> Start Game
        // The second DOWN lands on item 1, which FIRE opens as state 21.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("Instructions", 21, Thunderbird.gameState);
        // POUND leaves Instructions for the menu, as instructionsAndAboutGoBack asserts; the
        // assert below then shows that STAR does not move the game on from state 21.
        phone.press(Phone.POUND);
        phone.press(Phone.STAR);
        assertEquals(21, Thunderbird.gameState);
    }

    @Test
    public void soundItemFlipsLabelModeAndTitleTune() {
        phone.toMenu();
        // The label names the current setting; toMenu's POUND turned sound off, yet the player has
        // already been made.
        assertEquals("Sound Off", midlet.menuCanvas.menuItems[2]);
        assertNotNull("the player is made", midlet.player);
        // Two DOWNs go from Start Game to item 2, the sound toggle, and each FIRE flips it.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("Sound On", midlet.menuCanvas.menuItems[2]);
        assertEquals(0, midlet.soundMode);
        // settledTune sleeps a second before each read, as starting and stopping the player takes
        // effect only after the key press has been handled.
        assertEquals("the tune plays on the menu", Player.STARTED, settledTune());
        phone.press(Phone.FIRE);
        assertEquals("Sound Off", midlet.menuCanvas.menuItems[2]);
        assertEquals(1, midlet.soundMode);
        assertNotEquals("Sound Off stops the tune", Player.STARTED, settledTune());
        phone.press(Phone.FIRE);
        assertEquals("Sound On", midlet.menuCanvas.menuItems[2]);
        assertEquals(0, midlet.soundMode);
        assertEquals("Sound On starts the tune again", Player.STARTED, settledTune());
        // Toggling sound leaves the game on the main menu.
        assertEquals(2, Thunderbird.gameState);
        // Two UPs go back from item 2 to Start Game, which toFlight expects to be highlighted.
        phone.press(Phone.UP);
        phone.press(Phone.UP); // Start Game
        phone.toFlight();
        assertNotEquals("the flight stops the tune", Player.STARTED, settledTune());
    }

    // The title tune's state once the player has had a moment to settle.
    private int settledTune() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException exception) {
            // An interrupt fails the test instead of returning a state that has not settled.
            throw new AssertionError(exception);
        }
        return midlet.player.getState();
    }

    @Test
    public void instructionsAndAboutGoBack() {
        phone.toMenu();
        // DOWN and FIRE open Instructions; POUND returns to the menu with Instructions still
        // highlighted.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(21, Thunderbird.gameState);
        phone.press(Phone.POUND);
        assertEquals(2, Thunderbird.gameState);
        // From item 1, the UPs go to Start Game, wrap to Exit, then reach the item just above it.
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.UP); // About Zestplay
        phone.press(Phone.FIRE);
        assertEquals(25, Thunderbird.gameState);
        phone.press(Phone.FIRE);
        assertEquals(2, Thunderbird.gameState);
    }

    @Test
    public void startGameShowsStoryThenLevelOne() {
        phone.toMenu();
        // FIRE on Start Game shows the story, state 20.
        phone.press(Phone.FIRE);
        assertEquals(20, Thunderbird.gameState);
        phone.press(Phone.DOWN); // the story's second page
        // toFlight's FIRE presses then carry on from the story's second page into level 1.
        phone.toFlight();
        assertEquals(1, midlet.playCanvas.level);
        assertEquals(5, Phone.read(midlet.playCanvas, "lives"));
    }

    @Test
    public void keysTwoAndEightTurnThePlaneAsItFlies() {
        phone.toMenu().toFlight();
        // The loop is stopped so that startLevel and frames() fix the exact frame each key lands
        // on.
        phone.step();
        phone.startLevel(1);
        // 40 frames clear the level's banner before any key is pressed.
        phone.frames(40);
        int worldX = Phone.read(midlet.playCanvas, "worldX");
        int height = Phone.read(midlet.playCanvas, "planeY");
        // Key 2 is held for three frames, then three more follow; a smaller planeY is higher on
        // the screen, and worldX falls as the view scrolls.
        phone.hold(Phone.KEY_2);
        phone.frames(3);
        phone.release(Phone.KEY_2);
        phone.frames(3);
        assertTrue("the view scrolls", Phone.read(midlet.playCanvas, "worldX") < worldX);
        assertTrue("2 climbs", Phone.read(midlet.playCanvas, "planeY") < height);
        height = Phone.read(midlet.playCanvas, "planeY");
        // Key 8 is held twice as long as key 2 was.
        phone.hold(Phone.KEY_8);
        phone.frames(6);
        phone.release(Phone.KEY_8);
        phone.frames(3);
        assertTrue("8 dives", Phone.read(midlet.playCanvas, "planeY") > height);
    }

    @Test
    public void pauseAndEachInGameMenuItem() {
        phone.toMenu().toFlight();
        // The loop runs live here, so the test waits on the banner's position rather than counting
        // frames.
        Phone.waitFor("the banner", () -> Phone.read(midlet.playCanvas, "bannerX") <= 100);
        phone.press(Phone.POUND);
        assertTrue(midlet.playCanvas.paused);
        phone.press(Phone.POUND);
        assertFalse(midlet.playCanvas.paused);

        // STAR opens the in-game menu, state 4; one DOWN reaches Continue, which returns to state
        // 0.
        phone.press(Phone.STAR);
        assertEquals(4, midlet.playCanvas.state);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // Continue
        assertEquals(0, midlet.playCanvas.state);

        // Two DOWNs reach New Game, after which the test waits for the restarted flight and its
        // banner again.
        phone.press(Phone.STAR);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // New Game
        Phone.waitFor("a new game", () -> midlet.display.getCurrent() == midlet.playCanvas && midlet.playCanvas.state == 0);
        Phone.waitFor("the banner", () -> Phone.read(midlet.playCanvas, "bannerX") <= 100);

        // Three DOWNs reach Main Menu, whose first item then reads Continue; FIRE on it resumes
        // the flight unpaused.
        phone.press(Phone.STAR);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // Main Menu
        Phone.waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && Thunderbird.gameState == 2);
        assertEquals("Continue", midlet.menuCanvas.menuItems[0]);
        phone.press(Phone.FIRE);
        Phone.waitFor("the flight again", () -> midlet.display.getCurrent() == midlet.playCanvas && !midlet.playCanvas.paused);
        assertEquals(0, midlet.playCanvas.state);

        // Four DOWNs reach Exit; as the MIDlet closes on it, Phone.release skips the display.
        phone.press(Phone.STAR);
        for (int item = 0; item < 4; item++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE); // Exit
        Phone.waitFor("the MIDlet to close", phone::closed);
    }

    @Test
    public void fifthCrashShowsScorecardAndStarPlaysAgain() {
        phone.toMenu().toFlight();
        // step comes before startLevel so that each crash's frame counts are exact.
        phone.step();
        phone.startLevel(1);
        // Each crash costs one life, checked before every dive; after the fifth, 25 frames bring
        // up the scorecard, and STAR then starts a new game with five lives.
        for (int life = 5; life > 0; life--) {
            assertEquals(life, Phone.read(midlet.playCanvas, "lives"));
            phone.crash(40);
        }
        phone.frames(25);
        assertEquals("the scorecard", 2, midlet.playCanvas.state);
        phone.press(Phone.STAR);
        phone.frames(3);
        assertEquals(0, midlet.playCanvas.state);
        assertEquals(5, Phone.read(midlet.playCanvas, "lives"));
    }

    @Test
    public void exitItemClosesTheMidlet() {
        phone.toMenu();
        // UP from Start Game wraps to Exit.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to close", phone::closed);
        // assertSame boxes both ints; Integer caches small values such as 26, so this works as an
        // equality check.
        assertSame(26, Thunderbird.gameState);
    }
}
