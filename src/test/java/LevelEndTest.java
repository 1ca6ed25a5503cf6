import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelEndTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.newGame();
    }

    /** The last enemy of the given class on the level: Level.loadEnemies adds the boss last. */
    private static Actor find(Class<?> kind) {
        for (int i = Harness.level.enemies.size() - 1; i >= 0; i--) {
            if (kind.isInstance(Harness.level.enemies.elementAt(i))) {
                return (Actor) Harness.level.enemies.elementAt(i);
            }
        }
        throw new AssertionError("no " + kind.getName());
    }

    /** Stands the player left of the boss, strikes until it dies, then walks into its item. */
    private static void killBossAndTakeItem(Actor boss) throws Exception {
        Player2 player = Harness.player;
        Level level = Harness.level;
        player.posX = boss.posX - 20;
        player.posY = boss.posY;
        for (int i = 0; i < 60 && !boss.onGround; i++) {
            Harness.hold(Harness.FIRE, 1);
            Harness.step(4);
        }
        assertTrue("boss killed", boss.onGround);
        Enemy item = (Enemy) level.blocks.lastElement();
        assertEquals(54, item.frame);
        Harness.canvas.keyPressed(Harness.RIGHT);
        Harness.until("item taken", 40, () -> !level.blocks.contains(item));
        Harness.canvas.keyReleased(Harness.RIGHT);
        assertTrue(level.gemScreen);
        Harness.until("fade", 60, () -> !level.fading);
        Harness.step(1);
    }

    @Test
    public void bossItemEndsLevelsUntilTheVictory() throws Exception {
        Level level = Harness.level;
        Ranger ranger = (Ranger) find(Ranger.class);
        assertTrue(ranger.dropsItem);
        assertEquals(143 * 12, ranger.posX);
        killBossAndTakeItem(ranger);
        Harness.press(Harness.FIRE);
        Harness.until("level 1", 5, () -> level.tileMap.currentLevel == 1 && !level.loading);
        assertFalse(level.gemScreen);
        assertEquals(Player2.stageTiles[1][0] * 12, Harness.player.posX);

        // Straight on to level 4, the last one, with the stage count that levels 1 to 3 leave: it
        // stops at 2, the last map image.
        level.tileMap.currentLevel = 3;
        level.stage = 2;
        level.finished = true;
        Harness.until("level 4", 5, () -> level.tileMap.currentLevel == 4 && !level.loading);
        Walker walker = (Walker) find(Walker.class);
        // Its health: one blow kills it.
        walker.health = 1;
        killBossAndTakeItem(walker);
        assertEquals(2, level.stage);
        Harness.press(Harness.FIRE);
        Harness.until("victory", 5, () -> level.victory);
        assertEquals(5, Harness.menu.state);
        Harness.canvas.keyPressed(Harness.FIRE);
        assertFalse(level.victory);
        assertEquals(8, Harness.menu.state);
        Harness.canvas.keyReleased(Harness.FIRE);
        Harness.until("name entry or main menu", 5, () -> Harness.menu.state == 13 || Harness.menu.state == 1);
    }
}
