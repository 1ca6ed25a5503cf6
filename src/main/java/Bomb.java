/*
 * Runs a bomb as a phase machine in which think dispatches on phase. Phase 0 drops, and phases 1
 * and 3 step along an arc. After moving, checkCollision tests four points near the box corners. A
 * solid hit, or any call to hurt, runs explode, which switches to phase 2, hurts the player and
 * enemies in a blast box and tries to break a 3 by 3 grid of blocks. Phase 2 counts ticks and sets
 * offscreen on the third. saveState and restoreState keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Phase 0 drops straight down, 1 follows throwArc, 3 follows lowArc with a 12 by 12 box and
 * damage 20, and 2 is the three-tick explosion.
 */
public final class Bomb extends Actor
{

	public Level level;
	private int phase;
	private int tick;
	private int speed;
	private int boxWidth;
	private int boxHeight;
	public int framesA[][];
	public int arcIndex;
	public int throwArc[];
	public int lowArc[];
	public int currentArc[];

	public Bomb(int x, int y, int kind, int dir, Level parentLevel)
	{
		super(x, y, 19, 14);
		// Each row is a source offset into objects36Image for one explosion frame, and paintExtra
		// indexes it by tick.
		framesA = (new int[][] {
			{
				206, 92
			}, {
				4, 124
			}, {
				37, 123
			}
		});
		// Each entry is the vertical step for one tick. The bomb rises 3 px at first, and by the
		// end it falls 4 px per tick.
		throwArc = (new int[] {
			-3, -2, -2, -1, 0, 0, 1, 1, 2, 2, 3, 3, 3, 
			3, 4, 4, 4
		});
		lowArc = (new int[] {
			-2, -2, -1, -1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 
			3, 3, 3, 3, 4, 4, 4
		});
		fallDirection = dir;
		phase = kind;
		level = parentLevel;
		attackDamage = 10;
		onGround = true;
		// speed is the horizontal step along an arc. drop always moves 3 px down.
		speed = 3;
		if(kind == 3)
		{
			boxWidth = 12;
			boxHeight = 12;
			// currentArc is the arc in use. It is not saved, so restoreState picks it again from
			// phase.
			currentArc = lowArc;
			attackDamage = 20;
		} else
		{
			currentArc = throwArc;
			boxWidth = 19;
			boxHeight = 14;
		}
	}

	public final void paintExtra(Graphics g)
	{
		switch(phase)
		{
		case 0: // '\0'
		case 1: // '\001'
			// The clip is 17 by 12, a little smaller than the 19 by 14 box.
			g.setClip(posX - TileMap.cameraX, posY - TileMap.cameraY, 17, 12);
			g.drawImage(Resources.objects36Image, (posX - TileMap.cameraX) - 196, (posY - TileMap.cameraY) - 36, 0);
			return;

		case 2: // '\002'
			g.setClip((posX - TileMap.cameraX) - 10, (posY - TileMap.cameraY) - 20, 28, 32);
			// The explosion frame is drawn in a 28 by 32 window that starts 10 px left of and 20
			// px above posX, posY.
			g.drawImage(Resources.objects36Image, ((posX - TileMap.cameraX) - 10) - framesA[tick][0], ((posY - TileMap.cameraY) - 20) - framesA[tick][1], 0);
			return;

		case 3: // '\003'
			// Phase 3 draws frame 9 through Enemy.drawFrame instead of the bomb sprite.
			Enemy.drawFrame(g, posX - TileMap.cameraX, posY - TileMap.cameraY, 9);
			return;

		default:
			break;
		}
	}

	public final void think()
	{
		switch(phase)
		{
		case 0: // '\0'
			drop();
			return;

		case 1: // '\001'
		case 3: // '\003'
			followArc();
			return;

		case 2: // '\002'
			tick++;
			if(tick == 3)
				offscreen = true;
			break;
		}
	}

	public final void followArc()
	{
		// fallDirection 0 moves left.
		posX += fallDirection != 0 ? speed : -speed;
		posY += currentArc[arcIndex];
		// arcIndex stops at the last entry, so the last step repeats. throwArc has 17 entries, so
		// from the 17th tick on the bomb drops 4 px per tick.
		if(arcIndex < currentArc.length - 1)
			arcIndex++;
		checkCollision();
	}

	public final void drop()
	{
		posY += 3;
		checkCollision();
	}

	public final void checkCollision()
	{
		// The four probes sit 2 px inside each corner, and the bottom two are lifted a further 6
		// px. The flags are ORed, so one solid point is enough to explode.
		int flags = level.tileMap.getForegroundFlags(posX + 2, posY + 2) | level.tileMap.getForegroundFlags((posX + boxWidth) - 2, posY + 2) | level.tileMap.getForegroundFlags(posX + 2, ((posY + boxHeight) - 2) - 6) | level.tileMap.getForegroundFlags((posX + boxWidth) - 2, ((posY + boxHeight) - 2) - 6);
		if((flags & 1) == 1)
			explode();
	}

	public final void explode()
	{
		Resources.playSound(2);
		// Setting phase 2 makes think stop moving the bomb and start the tick count.
		phase = 2;
		// The 39 by 34 blast box starts 10 px up and left of posX, posY and hurts both
		// player and enemies.
		level.player.checkHitbox(posX - 10, posY - 10, 39, 34, attackDamage);
		level.damageEnemies(posX - 10, posY - 10, 39, 34, attackDamage, false);
		damageBlocks();
	}

	public final void hurt(int damage, boolean heavyHit)
	{
		explode();
	}

	public final void damageBlocks()
	{
		// Break attempts cover a 3 by 3 grid 12 px apart from posX - 10, posY - 10. The middle
		// column is then also given tryHitBlock.
		level.tryBreakBlock(posX - 10, posY - 10);
		level.tryBreakBlock(posX - 10, (posY - 10) + 12);
		level.tryBreakBlock(posX - 10, (posY - 10) + 24);
		level.tryBreakBlock((posX - 10) + 12, posY - 10);
		level.tryBreakBlock((posX - 10) + 12, (posY - 10) + 12);
		level.tryBreakBlock((posX - 10) + 12, (posY - 10) + 24);
		level.tryBreakBlock((posX - 10) + 24, posY - 10);
		level.tryBreakBlock((posX - 10) + 24, (posY - 10) + 12);
		level.tryBreakBlock((posX - 10) + 24, (posY - 10) + 24);
		level.tryHitBlock((posX - 10) + 12, posY - 10);
		level.tryHitBlock((posX - 10) + 12, (posY - 10) + 12);
		level.tryHitBlock((posX - 10) + 12, (posY - 10) + 24);
	}

	public final void saveState(DataOutputStream ds)
		throws Exception
	{
		// 6 goes out before the fields, and restoreState starts at phase.
		ds.writeInt(6);
		ds.writeInt(phase);
		ds.writeInt(tick);
		ds.writeInt(speed);
		ds.writeInt(boxWidth);
		ds.writeInt(boxHeight);
		ds.writeInt(arcIndex);
		saveExtra(ds);
	}

	public final void restoreState(DataInputStream ds)
		throws Exception
	{
		phase = ds.readInt();
		tick = ds.readInt();
		speed = ds.readInt();
		boxWidth = ds.readInt();
		boxHeight = ds.readInt();
		arcIndex = ds.readInt();
		// Phases 0 and 2 never read currentArc, so the choice only matters for phases 1 and 3.
		if(phase == 3)
			currentArc = lowArc;
		else
			currentArc = throwArc;
		loadState(ds);
	}
}
