/*
 * Checks enemy behaviour and the damage rules on one game that Harness starts on level 0 before
 * any test runs. The tests share that Level and its Player2, so one test's changes to health,
 * cooldown or enemies carry into the next. Some tests play frames with keys held, and others call
 * update, takeDamage or dartHits directly and check the numbers that come back.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.newGame();
    }

    /**
     * Used as the sign that a recoil or strike animation has ended: the player shows mainSprite
     * and its animation 0 again.
     */
    private static boolean standing() {
        return Harness.player.currentSprite == Harness.player.mainSprite && Harness.player.currentSprite.animId == 0;
    }

    @Test
    public void patrollerHitsThePlayerAndIsKilledForItsScore() throws Exception {
        Level level = Harness.level;
        Player2 player = Harness.player;
        Patroller guard = null;
        // There is no break, so when several Patrollers exist the last one in the list is the one
        // tested.
        for (int i = 0; i < level.enemies.size(); i++) {
            if (level.enemies.elementAt(i) instanceof Patroller) {
                guard = (Patroller) level.enemies.elementAt(i);
            }
        }
        assertNotNull(guard);
        // On its floor, 40 px ahead of it: it turns, walks up and strikes from beyond touch.
        player.posX = guard.posX + 40;
        player.posY = guard.posY;
        int score = player.score;
        // This needs health to start at 100, as it does in a fresh game; any blow ends the wait,
        // up to 100 frames.
        Harness.until("a blow", 100, () -> player.health < 100);
        // Exactly one blow landed, so health fell by a single attackDamage.
        assertEquals(100 - guard.attackDamage, player.health);
        assertTrue("struck from beyond touch", player.posX > guard.posX + guard.width);

        // After the recoil, step in (now facing it) and strike: either melee (5 or 10) ends its 5
        // health.
        Harness.until("stand", 20, EnemyTest::standing);
        Harness.hold(Harness.LEFT, 4);
        Harness.hold(Harness.FIRE, 1);
        Harness.until("stand", 20, EnemyTest::standing);
        // onGround is read here as the killed flag, but no score is credited until the body has
        // left the enemies list.
        assertTrue("killed", guard.onGround);
        assertEquals(score, player.score);
        // A final copy for the lambda, because guard is reassigned inside the search loop.
        final Patroller dead = guard;
        Harness.until("fall off screen", 100, () -> !level.enemies.contains(dead));
        assertEquals(score + guard.scoreValue, player.score);
    }

    @Test
    public void aTallObjectComesToRestOnTheFloorWithItsWholeHeight() {
        Level level = Harness.level;
        TileMap map = level.tileMap;
        // Frame 49 is 36 px tall; dropped where the player stands, it arcs, falls and lands.
        Enemy e = new Enemy(Harness.player.posX, Harness.player.posY, 8, 49, level, true);
        assertEquals(36, e.height);
        // 150 updates give the arc and the fall time to finish, and the next single update shows
        // whether it has come to rest.
        for (int i = 0; i < 150; i++) {
            e.update();
        }
        int y = e.y;
        e.update();
        assertEquals("at rest", y, e.y);
        // Samples the row just below the object's 36 px height at its left edge and 11 px in, and
        // ORs the two flag sets together.
        int under = map.getForegroundFlags(e.x, y + 36) | map.getForegroundFlags(e.x + 11, y + 36);
        // The object's own bottom row must not hold flag bit 1, or it would have sunk into the
        // floor.
        int inside = map.getForegroundFlags(e.x, y + 35) | map.getForegroundFlags(e.x + 11, y + 35);
        assertTrue("on a floor", (under & 0x1001) != 0);
        assertEquals("not sunk into it", 0, inside & 1);
    }

    @Test
    public void damageIsIgnoredDuringHitCooldown() {
        Player2 player = Harness.player;
        player.health = 100;
        // With a cooldown of 1 left, the hit is ignored in full.
        player.hitCooldown = 1;
        player.takeDamage(10);
        assertEquals(100, player.health);
        player.hitCooldown = 0;
        // At cooldown 0 the hit lands, 100 becomes 90, and the cooldown restarts at 30, so the
        // next hit is ignored.
        player.takeDamage(10);
        assertEquals(90, player.health);
        assertEquals(30, player.hitCooldown);
        player.takeDamage(10);
        assertEquals(90, player.health);
        // Restores full health and no cooldown, since later tests use the same player.
        player.health = 100;
        player.hitCooldown = 0;
    }

    @Test
    public void dartsHurtOnlyWhileWaveIsBelowTwo() {
        Level level = Harness.level;
        // Level 0's darts are the first entry; a box over them is hit only in the low waves.
        int x = level.dartX[0], y = level.dartY[0];
        assertTrue(level.dartCount[0] > 0);
        int hurting = 0, safe = 0;
        for (int i = 0; i < 60; i++) {
            // Each call moves the cadence on, and the check that follows compares the hit against
            // the wave it leaves.
            level.updateDartCadence();
            boolean hit = level.dartHits(x, y, 15, 36);
            assertEquals("wave " + level.wave, level.wave < 2, hit);
            if (hit) {
                hurting++;
            } else {
                safe++;
            }
        }
        // Across 60 steps both phases must show up, with at least 20 steps safe.
        assertTrue(hurting > 0 && safe >= 20);
        // The same box 100 px to the left misses the darts in any wave.
        assertFalse(level.dartHits(x - 100, y, 15, 36));
    }
}
