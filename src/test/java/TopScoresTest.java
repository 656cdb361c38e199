/*
 * Tests the local score table held in GameCanvas.scores and playerNames, which have six slots; the
 * first five are the shown top five. Each test enters the flight and stops the loop. gameEndsWith
 * then sets a known table, the scorecard state and a final score, and STAR or POUND moves that
 * score into the table. The restart tests start a new Phone that keeps the record store, so the
 * new MIDlet reads back what Records saved at exit.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The top five scores: kept in their rank when a game ends, and in the phone's record store across restarts.
public class TopScoresTest {
    private Phone phone;
    private GameCanvas menu;

    @Before
    public void fly() {
        phone = Phone.start(true).toMenu().toFlight();
        phone.step();
        menu = phone.midlet.menuCanvas;
    }

    @After
    public void close() {
        phone.close();
    }

    // A table of five, and a game just ended with this score on the scorecard.
    private void gameEndsWith(int score) {
        // The sixth slot takes whatever is pushed out of the top five, replacing the 0 placed
        // here.
        System.arraycopy(new String[] {"A", "B", "C", "D", "E", "F"}, 0, menu.playerNames, 0, 6);
        System.arraycopy(new int[] {500, 400, 300, 200, 100, 0}, 0, menu.scores, 0, 6);
        phone.midlet.nameForm.playerName = "NEW";
        // State 2 is the scorecard, so the next key is handled as at the end of a game.
        phone.midlet.playCanvas.state = 2;
        phone.midlet.playCanvas.score = score;
    }

    @Test
    public void gameScoreIsKeptAtItsRankAcrossARestart() {
        phone.startLevel(1);
        phone.crash(63); // after the two low rings: 25
        // The remaining four lives go at 40 frames each, ending the game with 25.
        for (int life = 1; life < 5; life++) {
            phone.crash(40);
        }
        phone.frames(25);
        assertEquals(2, phone.midlet.playCanvas.state);
        // The new game's banner is cleared before Main Menu is chosen from the in-game menu.
        phone.press(Phone.STAR); // play again
        phone.frames(40); // the new game's banner
        phone.press(Phone.STAR);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // Main Menu
        phone.frames(2);
        // Three DOWNs reach Top Score, state 23.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("Top Score", 23, Thunderbird.gameState);
        assertArrayEquals(new int[] {25, 0, 0, 0, 0}, java.util.Arrays.copyOf(menu.scores, 5));
        // POUND goes back to the menu, and three more DOWNs reach Exit.
        phone.press(Phone.POUND);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // Exit
        phone.frames(1);
        assertTrue(phone.closed());

        // Without wiping the store, the new MIDlet loads the table saved at exit.
        phone = Phone.start(false);
        menu = phone.midlet.menuCanvas;
        assertEquals(25, menu.scores[0]);
        assertEquals("", menu.playerNames[0]);
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E"}, java.util.Arrays.copyOfRange(menu.playerNames, 1, 6));
        assertEquals("", phone.midlet.recordTail);
    }

    @Test
    public void qualifyingScoreTakesItsRankAndPushesTheRestDown() {
        // 250 goes in at index 3, below C's 300; D and E shift to indexes 4 and 5, and the old 0
        // drops off.
        gameEndsWith(250);
        phone.press(Phone.STAR);
        assertArrayEquals(new int[] {500, 400, 300, 250, 200, 100}, menu.scores);
        assertArrayEquals(new String[] {"A", "B", "C", "NEW", "D", "E"}, menu.playerNames);
    }

    @Test
    public void scoreThatTiesGoesAheadOfTheOldOne() {
        // On a tie, the new score takes index 2, ahead of C.
        gameEndsWith(300);
        phone.press(Phone.STAR);
        assertArrayEquals(new int[] {500, 400, 300, 300, 200, 100}, menu.scores);
        assertArrayEquals(new String[] {"A", "B", "NEW", "C", "D", "E"}, menu.playerNames);
    }

    @Test
    public void scoreBelowAllFiveIsNotKept() {
        // 50 is below all five, so the first five slots stay as they were.
        gameEndsWith(50);
        phone.press(Phone.STAR);
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E"}, java.util.Arrays.copyOf(menu.playerNames, 5));
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, java.util.Arrays.copyOf(menu.scores, 5));
    }

    // The slash in the name is the marker after the first score: the table must read back whole all the same.
    @Test
    public void nameWithAMarkerOfTheTableIsStoredWithoutIt() {
        gameEndsWith(600);
        // Records.save turns each marker into a space, so "Ann/Bob" is stored as "Ann Bob".
        phone.midlet.nameForm.playerName = "Ann/Bob";
        phone.press(Phone.STAR);
        phone.close();
        phone = Phone.start(false);
        menu = phone.midlet.menuCanvas;
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, java.util.Arrays.copyOf(menu.scores, 5));
        assertEquals("Ann Bob", menu.playerNames[0]);
    }

    @Test
    public void noAtTheSubmitPromptKeepsTheScoreOnThePhone() {
        gameEndsWith(450);
        // POUND at the scorecard leads, after one frame, to the submit prompt; POUND there answers
        // No, leaving 450 at index 1, which the restart shows was saved.
        phone.press(Phone.POUND);
        phone.frames(1);
        Phone.waitFor("the submit prompt", () -> Thunderbird.gameState == 13);
        phone.press(Phone.POUND);
        assertEquals(2, Thunderbird.gameState);
        assertArrayEquals(new int[] {500, 450, 400, 300, 200, 100}, menu.scores);
        phone.close();
        phone = Phone.start(false);
        assertEquals(450, phone.midlet.menuCanvas.scores[1]);
    }
}
