/*
 * Moves a projectile sideways each tick and sets offscreen once it leaves the camera's horizontal
 * span, meets a solid foreground tile, or, if piercing, breaks or hits a block. The constructor
 * sets speed, box size and damage from the arrow type. Types 1 to 3 take damage from
 * per-difficulty tables, and any other type keeps the damage passed in and plays sound 1.
 * saveState and restoreState handle the same three fields in the same order, and the base state
 * follows them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Projectile moving straight left (fallDirection 0) or right by speed px per tick.
 */
public final class Arrow extends Actor
{

	public int speed;
	/**
	 * These tables are indexed by Actor.difficulty, so it must be 0 to 2. At difficulty 1 a type 1
	 * arrow deals 20.
	 */
	public static final int largeDamage[] = {
		15, 20, 30
	};
	public static final int smallDamage[] = {
		5, 8, 15
	};
	public static final int fastDamage[] = {
		5, 10, 20
	};
	public boolean piercing;
	public Level level;
	public int type;

	public Arrow(int x, int y, int direction, Level parentLevel, boolean pierces, int arrowType, int damage)
	{
		super(x, y, 3, 3);
		speed = 3;
		fallDirection = direction;
		level = parentLevel;
		attackDamage = damage;
		piercing = pierces;
		type = arrowType;
		switch(arrowType)
		{
		default:
			Resources.playSound(1);
			break;

		case 1: // '\001'
			speed = 4;
			attackDamage = largeDamage[Actor.difficulty];
			height = 12;
			width = 12;
			break;

		case 2: // '\002'
			attackDamage = smallDamage[Actor.difficulty];
			width = 7;
			height = 3;
			break;

		case 3: // '\003'
			speed = 4;
			attackDamage = fastDamage[Actor.difficulty];
			width = 7;
			height = 3;
			break;
		}
	}

	public final void think()
	{
		if(fallDirection == 0)
			posX -= speed;
		else
			posX += speed;
		// Only posX is compared, so the arrow's width is ignored at the right edge.
		if(posX < TileMap.cameraX || posX > TileMap.cameraX + MainCanvas.screenWidth)
			offscreen = true;
		// Bit 1 of the foreground flags marks a solid tile. The probe point is 1 px in and 5 px
		// above posY.
		if((level.tileMap.getForegroundFlags(posX + 1, posY + 1 - 6) & 1) == 1)
			offscreen = true;
		if(piercing)
		{
			// Because of ||, the second break probe runs only if the first fails, so at most one
			// block breaks per tick. A break returns before the hit probes.
			if(level.tryBreakBlock(posX + 1, posY + 1) || level.tryBreakBlock(posX + 1, posY + 8))
			{
				offscreen = true;
				return;
			}
			if(level.tryHitBlock(posX + 1, posY + 5) || level.tryHitBlock(posX + 1, posY + 8))
				offscreen = true;
		}
	}

	public final void paintExtra(Graphics g)
	{
		g.setClip(posX - TileMap.cameraX, posY - TileMap.cameraY, width, height);
		// i shifts the sprite sheet left to pick the cell. Types 2 and 3 use 24 when moving left
		// and 36 when moving right, so a type 2 arrow moving right shows the cell at x 96, y 12.
		int i = 0;
		if(type == 1)
			i = 12;
		if(type == 2)
			i = fallDirection != 0 ? 36 : 24;
		if(type == 3)
			i = fallDirection != 0 ? 36 : 24;
		g.drawImage(Resources.objects12Image, (posX - TileMap.cameraX) - 60 - i, posY - TileMap.cameraY - 12, 0);
	}

	public final void hurt(int damage, boolean heavyHit)
	{
		// Any hit removes the arrow, whatever the damage.
		offscreen = true;
	}

	public final int tileY()
	{
		return posY;
	}

	public final void saveState(DataOutputStream dataoutputstream)
		throws Exception
	{
		// 8 goes out before the fields, and restoreState starts reading at speed.
		dataoutputstream.writeInt(8);
		dataoutputstream.writeInt(speed);
		dataoutputstream.writeBoolean(piercing);
		dataoutputstream.writeInt(type);
		saveExtra(dataoutputstream);
	}

	public final void restoreState(DataInputStream datainputstream)
		throws Exception
	{
		speed = datainputstream.readInt();
		piercing = datainputstream.readBoolean();
		type = datainputstream.readInt();
		loadState(datainputstream);
	}
}
