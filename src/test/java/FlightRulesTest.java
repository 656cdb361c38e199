import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The rules of the flight, frame by frame: the game is started from the menu, its loop stopped, and each level
// begun as the menu begins a new game.
public class FlightRulesTest {
    private Phone phone;
    private GameCanvas2 flight;

    @Before
    public void fly() {
        phone = Phone.start(true).toMenu().toFlight();
        phone.step();
        flight = phone.midlet.playCanvas;
    }

    @After
    public void close() {
        phone.close();
    }

    private int read(String name) {
        return Phone.read(flight, name);
    }

    // Level 1 flown straight passes the two low rings; turned back and climbed, the two high ones.
    private void flyLevelOneBackThroughTheHighRings(int levelOffFrame) {
        phone.startLevel(1);
        phone.frames(94);
        phone.hold(Phone.DOWN);
        phone.frames(2);
        phone.release(Phone.DOWN);
        phone.frames(levelOffFrame - 96);
        phone.hold(Phone.UP);
        phone.frames(2);
        phone.release(Phone.UP);
    }

    @Test
    public void eachRingScoresItsHitBonusWhichGrowsByFive() {
        phone.startLevel(1);
        phone.frames(57);
        assertEquals(1, read("hitCount"));
        assertEquals(10, flight.score);
        phone.frames(6);
        assertEquals(2, read("hitCount"));
        assertEquals(10 + 15, flight.score);
    }

    @Test
    public void ringEdgeCrashCostsALifeAndResetsTheBonus() {
        flyLevelOneBackThroughTheHighRings(106); // levelled off too low: into the lower edge of the second ring
        phone.frames(40);
        assertEquals(1, read("phase"));
        phone.frames(60);
        assertEquals(4, read("lives"));
        assertEquals(0, read("phase"));
        phone.frames(57);
        assertEquals("the low rings again, from the reset bonus", 25 + 10 + 15, flight.score);
    }

    @Test
    public void allRingsTakenGiveTheTimeBonusAndTheNextLevel() {
        flyLevelOneBackThroughTheHighRings(112);
        phone.frames(45);
        assertEquals(2, read("phase"));
        assertEquals(70, read("hitScore"));
        int timeLeft = 300 - read("elapsedTime");
        assertEquals(timeLeft / 60 * 100 + timeLeft % 60, read("levelScore"));
        assertEquals(5, read("lives"));
        phone.frames(60);
        assertEquals(2, flight.level);
        assertEquals(0, read("phase"));
        assertEquals(70 + timeLeft / 60 * 100 + timeLeft % 60, flight.score);
    }

    // Level 1 taken with its time bonus, then level 5 set up as the game moves on after a finished level (the level
    // number, then resetLevel), the score kept; gives the bonus brought along.
    private int flyOnIntoTheBalloonLevel() throws Exception {
        flyLevelOneBackThroughTheHighRings(112);
        phone.frames(105);
        assertEquals(2, flight.level);
        int bonus = read("levelScore");
        assertTrue(bonus > 0);
        flight.level = 5;
        Method resetLevel = GameCanvas2.class.getDeclaredMethod("resetLevel");
        resetLevel.setAccessible(true);
        resetLevel.invoke(flight);
        phone.frames(40);
        return bonus;
    }

    @Test
    public void balloonLevelEndsWhenItsClockRunsOut() throws Exception {
        int bonus = flyOnIntoTheBalloonLevel();
        int clock = read("timeLimit");
        phone.frames(10);
        assertEquals(clock - 10, read("timeLimit"));
        phone.frames(clock);
        assertEquals(0, read("timeLimit"));
        assertEquals(2, read("phase"));
        assertEquals("the balloons add to the bonus brought along", bonus + read("hitCount") * 200, read("levelScore"));
        phone.frames(5);
        assertEquals("added once", bonus + read("hitCount") * 200, read("levelScore"));
        assertTrue(read("hitCount") < 25);
        assertEquals("no extra life without every balloon", 5, read("lives"));
    }

    @Test
    public void everyBalloonTakenAddsTheClockLeftAndALife() throws Exception {
        int bonus = flyOnIntoTheBalloonLevel();
        phone.frames(100); // past half the clock: the countdown less the frames flown is below zero
        Field hitCount = GameCanvas2.class.getDeclaredField("hitCount");
        hitCount.setAccessible(true);
        int balloons = ((int[]) Phone.get(flight, "hitStates")).length;
        hitCount.setInt(flight, balloons); // as if the last balloon had just been popped
        phone.frames(5);
        assertEquals(2, read("phase"));
        int clockLeft = read("timeLimit");
        assertTrue(clockLeft > 0);
        assertEquals(clockLeft, read("timeBonus"));
        assertEquals(bonus + clockLeft * 20 + balloons * 200, read("levelScore"));
        assertEquals(6, read("lives"));
    }

    @Test
    public void pauseStopsThePlaneAndTheClock() {
        phone.startLevel(1);
        phone.frames(40);
        phone.press(Phone.POUND);
        int worldX = read("worldX");
        int clock = read("elapsedTime");
        phone.frames(10);
        assertEquals(worldX, read("worldX"));
        assertEquals(clock, read("elapsedTime"));
        phone.press(Phone.POUND);
        phone.frames(1);
        assertTrue(read("worldX") < worldX);
        assertTrue(read("elapsedTime") > clock);
    }
}
