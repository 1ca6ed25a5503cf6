/*
 * Drives one of two modes. In mode 0 a spike column sinks 1 px at a time, up to 2 px a tick. When
 * it lands it writes its tiles into layer 2 and removes itself. Mode 1 adds an Enemy at its centre
 * when built, then plays three frames and removes itself. It ignores damage, and it saves and
 * restores mode, frame and blockCount in one order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Spikes extends Actor
{

	public Level level;
	private int mode;
	private int frame;
	private int blockCount;

	public Spikes(int i, int j, Level level1, int k, int l)
	{
		this(i, j, level1, k);
		// Only this constructor sets blockCount. With the other one, a landing mode-0 column writes
		// just its top pair of tiles.
		blockCount = l;
	}

	public Spikes(int i, int j, Level level1, int k)
	{
		super(i, j, 24, 24);
		level = level1;
		mode = k;
		onGround = true;
		if(k == 1)
			level1.addBlock(new Enemy(i + 12, j + 12, level1));
	}

	public final void hurt(int damage, boolean heavyHit)
	{
	}

	public final void think()
	{
		switch(mode)
		{
		case 0: // '\0'
			int step = 0;
			// Checking after each 1 px step means the column stops exactly on the first row where
			// it lands.
			do
			{
				if(step >= 2)
					break;
				posY++;
				int foreground = level.tileMap.getForegroundFlags(posX, posY + 12);
				int layerFlags = level.tileMap.getFlags(posX, posY + 24, 2);
				// It lands on a solid foreground tile at posY + 12 or on a layer 2 tile with flag
				// 0x10 under its bottom edge.
				if((foreground & 1) == 1 || (layerFlags & 0x10) == 16)
				{
					// landed: write the column into the tile map and remove this actor
					int y = posY;
					// Each row is two 12 px tiles. With blockCount 2 and posY 100, body tiles go
					// at y 112 and 100 and the top pair at 88.
					for(int row = 0; row < blockCount; row++)
					{
						level.tileMap.setTile(posX, y + 12, 746, 2);
						level.tileMap.setTile(posX + 12, y + 12, 747, 2);
						y -= 12;
					}

					level.tileMap.setTile(posX, y + 12, 718, 2);
					level.tileMap.setTile(posX + 12, y + 12, 719, 2);
					offscreen = true;
					return;
				}
				step++;
			} while(true);
			break;

		case 1: // '\001'
			frame++;
			if(frame == 3)
				offscreen = true;
			break;
		}
	}

	public final void paintExtra(Graphics g)
	{
		switch(mode)
		{
		case 0: // '\0'
			// This mirrors the tiles think() writes: blockCount body rows, then the top row.
			int y = posY + 12;
			int row = 0;
			do
			{
				if(row >= blockCount)
					break;
				g.setClip(posX - TileMap.cameraX, y - TileMap.cameraY, 24, 12);
				// Body rows use the sheet cell at 216, 312, and the top row uses 216, 300.
				g.drawImage(Resources.tilesImage, (posX - TileMap.cameraX) - 216, (y - TileMap.cameraY) - 300 - 12, 0);
				y -= 12;
				row++;
			} while(true);
			g.setClip(posX - TileMap.cameraX, y - TileMap.cameraY, 24, 12);
			g.drawImage(Resources.tilesImage, (posX - TileMap.cameraX) - 216, (y - TileMap.cameraY) - 300, 0);
			break;

		case 1: // '\001'
			// Each frame selects the next 24 px cell in the row at y 48.
			int offset = frame * 24;
			g.setClip(posX - TileMap.cameraX, posY - TileMap.cameraY, 24, 24);
			g.drawImage(Resources.objects24Image, posX - TileMap.cameraX - offset, (posY - TileMap.cameraY) - 48, 0);
			break;

		default:
			break;
		}
	}

	public final void saveState(DataOutputStream ds)
		throws Exception
	{
		// 7 goes out first, and restoreState starts reading at mode.
		ds.writeInt(7);
		ds.writeInt(mode);
		ds.writeInt(frame);
		ds.writeInt(blockCount);
		saveExtra(ds);
	}

	public final void restoreState(DataInputStream ds)
		throws Exception
	{
		mode = ds.readInt();
		frame = ds.readInt();
		blockCount = ds.readInt();
		loadState(ds);
	}
}
