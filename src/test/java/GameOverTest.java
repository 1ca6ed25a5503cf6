import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.toMainMenu();
    }

    /** From the main menu: a new game, then the last life lost with the given score. */
    private static void dieWithScore(int score) throws Exception {
        Harness.newGameFromMenu();
        Player2 player = Harness.player;
        player.lives = 0;
        player.score = score;
        player.hitCooldown = 0;
        player.takeDamage(1000);
        assertTrue(Player2.dead);
        assertEquals(50, player.deadTimer);
    }

    @Test
    public void scoreAboveLowestIsEnteredAndListed() throws Exception {
        GameMenu menu = Harness.menu;
        dieWithScore(5000);
        // The game-over countdown runs for 50 updates, then state 8 hands over to name entry.
        Harness.step(45);
        assertEquals(5, menu.state);
        Harness.until("game over", 10, () -> menu.state == 8);
        assertEquals(5000, menu.m_score);
        Harness.step(1);
        assertEquals(13, menu.state);
        assertEquals(0, menu.m_scoreEnterPos);

        // "BA": up, up on the first letter, right, up on the second; then left round to End.
        Harness.press(Harness.UP);
        Harness.press(Harness.UP);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.UP);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.LEFT);
        assertEquals(9, menu.cursel);
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);

        // The Hiscore screen lists the name on top.
        Harness.choose(3);
        assertEquals(9, menu.state);
        assertEquals("BA", menu.hiscores.names[0].trim());
        assertEquals(5000, menu.hiscores.scores[0]);
        assertEquals("Max", menu.hiscores.names[1]);
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);
    }

    @Test
    public void aLostLifeRespawnsAtTheStartSpot() throws Exception {
        Harness.newGameFromMenu();
        Player2 player = Harness.player;
        Harness.hold(Harness.RIGHT, 10);
        assertTrue(player.posX > player.spotX);
        player.hitCooldown = 0;
        player.takeDamage(1000);
        assertTrue(Player2.dead);
        // After the fade-out a life is spent and the player stands at the spot again.
        Harness.until("respawn", 60, () -> player.lives == 2);
        assertEquals(player.spotX, player.posX);
        assertEquals(100, player.health);
        assertFalse(Player2.dead);
        assertEquals(0, player.deadTimer);

        Harness.until("fade-in", 60, () -> !Harness.level.fading);
        Harness.press(Harness.SOFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(1, Harness.menu.state);
    }

    @Test
    public void scoreNotAboveLowestGoesBackToMainMenu() throws Exception {
        int lowest = new HiScores().lowestScore();
        dieWithScore(lowest);
        boolean[] named = new boolean[1];
        Harness.until("main menu", 60, () -> {
            named[0] |= Harness.menu.state == 13;
            return Harness.menu.state == 1;
        });
        assertFalse(named[0]);
        assertEquals(lowest, new HiScores().lowestScore());
    }
}
