/*
 * Plays a new level 0 game with key presses. The player walks, jumps, strikes, then fires each of
 * three weapons, with '#' stepping the weapon and '0' firing it. The count and fire helpers read
 * level.bullets to confirm a shot of the expected class is in flight, and each action waits for
 * the standing pose so the next one begins from rest. A second test calls applyItem directly to
 * check the caps on health and ammo.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.newGame();
    }

    /** Number of bullets of the given class in level.bullets. */
    private static int count(Class<?> kind) {
        // isInstance counts subclasses of kind as well.
        int n = 0;
        for (int i = 0; i < Harness.level.bullets.size(); i++) {
            if (kind.isInstance(Harness.level.bullets.elementAt(i))) {
                n++;
            }
        }
        return n;
    }

    /** Draws frames until the player stands again. */
    private static void untilStanding() throws Exception {
        Player2 p = Harness.player;
        Harness.until("stand", 20, () -> p.currentSprite == p.mainSprite && p.currentSprite.animId == 0);
    }

    /** Holds '0' for one frame, then draws frames until a shot of the given class is in the air. */
    private static void fire(Class<?> kind) throws Exception {
        Harness.hold('0', 1);
        Harness.until(kind.getName(), 10, () -> count(kind) > 0);
        // Waiting until the player stands keeps the next key press from landing during the firing
        // animation.
        untilStanding();
    }

    @Test
    public void newGameWalksJumpsStrikesAndFires() throws Exception {
        Level level = Harness.level;
        Player2 player = Harness.player;
        assertEquals(5, Harness.menu.state);
        assertEquals(0, level.tileMap.currentLevel);
        // stageTiles holds the start spot in tiles, and each tile is 12 px.
        assertEquals(Player2.stageTiles[0][0] * 12, player.posX);
        assertEquals(Player2.stageTiles[0][1] * 12, player.posY);

        int x0 = player.posX, y0 = player.posY;
        Harness.hold(Harness.RIGHT, 10);
        assertTrue("walked right", player.posX > x0 + 10);
        assertEquals(y0, player.posY);

        Harness.hold(Harness.UP, 1);
        int top = player.posY;
        // The loop keeps stepping while the player has not yet risen (top still y0) or has not
        // come back to y0, for at most 40 frames.
        for (int i = 0; i < 40 && (top == y0 || player.posY != y0); i++) {
            Harness.step(1);
            top = Math.min(top, player.posY);
        }
        assertTrue("rose", top < y0 - 20);
        assertEquals("landed", y0, player.posY);
        // Two frames to settle after landing before the strike.
        Harness.step(2);

        // Fire strikes: one of the melee animations of state 7 plays, then standing again.
        Harness.canvas.keyPressed(Harness.FIRE);
        Harness.step(1);
        Harness.canvas.keyReleased(Harness.FIRE);
        AnimatedSprite s = player.currentSprite;
        // A strike may show either sprite: altSprite with animation 8, or mainSprite with 11 or
        // 12.
        assertTrue("melee", s == player.altSprite && s.animId == 8 || s == player.mainSprite && (s.animId == 11 || s.animId == 12));
        untilStanding();

        // No ammo, no shot.
        Harness.hold('0', 1);
        Harness.step(5);
        assertEquals(0, level.bullets.size());

        // Each shot costs one: 3 becomes 2.
        player.ammo[0] = 3;
        fire(Arrow.class);
        assertEquals(2, player.ammo[0]);
        assertEquals(1, count(Arrow.class));

        // Each '#' moves to the next weapon, 0 to 1 and then 1 to 2.
        Harness.press('#');
        assertEquals(1, player.weapon);
        player.ammo[1] = 1;
        fire(Projectile.class);
        assertEquals(0, player.ammo[1]);

        Harness.press('#');
        assertEquals(2, player.weapon);
        player.ammo[2] = 1;
        fire(Bomb.class);
        assertEquals(0, player.ammo[2]);
    }

    @Test
    public void itemsCapHealthAndAmmo() {
        Player2 player = Harness.player;
        player.health = 90;
        player.applyItem(0);
        // Item 0 fills health but stops at 100.
        assertEquals(100, player.health);
        player.ammo[1] = 95;
        player.applyItem(57);
        // Item 57 raises weapon 1 ammo and stops at 99; ammo is reset to 0 afterwards for any
        // later use.
        assertEquals(99, player.ammo[1]);
        player.ammo[1] = 0;
    }
}
