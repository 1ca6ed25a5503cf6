/*
 * Runs one game level: it loads the animations and each stage's enemy data, moves every actor once
 * per tick, draws the map layers, actors and HUD, and saves or restores the whole level state. The
 * canvas calls update and render once per frame and calls handleKey on key events. The flags
 * finished, loading, victory, gemScreen, gemCollected and fading decide which screen those calls
 * act on. Enemies, pickups and bullets live in Vectors of Actor and blocks in a Vector of Enemy;
 * sparks, hits, darts and flames use fixed parallel arrays whose free slots hold -1. Positions
 * read from data are tile numbers multiplied by 12, giving pixels.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
	public TileMap tileMap;
	public MainCanvas canvas;
	public Player2 player;
	public Random random;
	public Image victoryImage;
	/**
	 * update turns finished into loading or victory once no fade is running, and a set loading
	 * makes the following update call startStage.
	 */
	public boolean finished, loading, victory;
	public AnimationLoader claw1Anim, claw2Anim, cutthroatAnim, officerAnim, soldierAnim, ratterAnim, objectsAnim, punkratAnim,
			cannonAnim, thiefAnim, townsoldAnim, seagullAnim, lerauxAnim, katherineAnim, whipAnim;
	/**
	 * The key fields hold whether each key is down. starPressed and hashPressed are set on a press
	 * and cleared only by clearKeys, so a short press is kept even after release.
	 */
	public boolean keyUp, keyDown, keyLeft, keyRight, keyFire, keyShoot, keyStar, keyHash, starPressed, hashPressed;
	public Vector enemies, pickups, bullets;
	/**
	 * The four spark arrays hold 10 parallel slots, and a sparkTimer of -1 marks a free slot. They
	 * stay null until initSparks runs through resetLists.
	 */
	public int[] sparkX;
	public int[] sparkY;
	public int[] sparkTimer;
	public int[] sparkTile;
	public Vector blocks;
	/**
	 * The hit arrays hold 30 parallel slots, and a hitState of -1 marks a free slot. hitFrame is 0
	 * while idle and 1 or 2 while the hit animation plays.
	 */
	public int[] hitX = new int[30];
	public int[] hitY = new int[30];
	public int[] hitState = new int[30];
	public int[] hitFrame = new int[30];
	/**
	 * A dartCount of -1 marks a free dart slot. Otherwise it is the number of 12-pixel tiles the
	 * dart row covers, starting at dartX.
	 */
	public int[] dartX = new int[30];
	public int[] dartY = new int[30];
	public int[] dartCount = new int[30];
	/**
	 * This shared cadence for all darts is stepped by updateDartCadence and read by dartHits and
	 * drawDarts.
	 */
	public int wave, phase, cooldown, pause;
	/**
	 * The flame arrays hold 3 parallel slots, and a flameW of -1 marks a free slot. The respawn
	 * pair is returned through the getters for the index found by findFlame.
	 */
	public int[] flameX = new int[3];
	public int[] flameY = new int[3];
	public int[] flameW = new int[3];
	public int[] flameH = new int[3];
	public int[] flameRespawnX = new int[3];
	public int[] flameRespawnY = new int[3];
	public boolean fading;
	/**
	 * When fadeDir is 0, fadeSize shrinks from half the screen height down. When fadeDir is 1, it
	 * grows from 0 up. drawFade changes it by 4 on each call.
	 */
	public int fadeDir, fadeSize;
	/**
	 * drawStageIntro indexes these rows by stage and draws each stage's map image at its row
	 * offset plus (24, 30).
	 */
	public int[][] chainOffsets = { { 0, 0 }, { 93, 98 }, { 0, 39 }, { 21, 27 }, { 28, 82 }, { 71, 66 }, { 66, 0 } };
	public int introTimer;
	public boolean gemScreen;
	public int stage;
	public boolean gemCollected;

	public Level(MainCanvas owner) {
		// The Random is seeded from the clock, so each run gets a different sequence.
		random = new Random(System.currentTimeMillis());
		canvas = owner;
		loadAnimations();
		tileMap = new TileMap(this);
		player = new Player2(this);
		// Copies the screen size into Actor's static fields for use by all actors.
		Actor.screenWidth = MainCanvas.screenWidth;
		Actor.screenHeight = MainCanvas.screenHeight;
	}

	/**
	 * Builds fifteen AnimationLoaders, and each one calls load() right after it is built with its
	 * resource path.
	 */
	public void loadAnimations() {
		claw1Anim = new AnimationLoader("/gfx/anim/claw1.bin");
		claw1Anim.load();
		claw2Anim = new AnimationLoader("/gfx/anim/claw2.bin");
		claw2Anim.load();
		cutthroatAnim = new AnimationLoader("/gfx/anim/cutthroat.bin");
		cutthroatAnim.load();
		officerAnim = new AnimationLoader("/gfx/anim/officer.bin");
		officerAnim.load();
		soldierAnim = new AnimationLoader("/gfx/anim/soldier.bin");
		soldierAnim.load();
		ratterAnim = new AnimationLoader("/gfx/anim/ratter.bin");
		ratterAnim.load();
		objectsAnim = new AnimationLoader("/gfx/anim/objects36.bin");
		objectsAnim.load();
		punkratAnim = new AnimationLoader("/gfx/anim/punkrat.bin");
		punkratAnim.load();
		cannonAnim = new AnimationLoader("/gfx/anim/cannon.bin");
		cannonAnim.load();
		thiefAnim = new AnimationLoader("/gfx/anim/thief.bin");
		thiefAnim.load();
		townsoldAnim = new AnimationLoader("/gfx/anim/townsold.bin");
		townsoldAnim.load();
		seagullAnim = new AnimationLoader("/gfx/anim/seagull.bin");
		seagullAnim.load();
		lerauxAnim = new AnimationLoader("/gfx/anim/leraux.bin");
		lerauxAnim.load();
		katherineAnim = new AnimationLoader("/gfx/anim/katherine.bin");
		katherineAnim.load();
		whipAnim = new AnimationLoader("/gfx/anim/whip.bin");
		whipAnim.load();
	}

	public void start() {
		// startStage loads tileMap.currentLevel + 1, so setting -1 here makes a new game begin
		// with level 0.
		tileMap.currentLevel = -1;
		startStage();
		// Runs after startStage, whose resetLists already called player.startLevel. stage then
		// drops to -1 so the first advanceStage shows stage 0.
		player.initStats();
		resetStage();
		clearKeys();
	}

	public void startStage() {
		// resetLists must run after the map loads and before loadEnemies, because loadEnemies
		// appends to the Vectors and slot arrays that resetLists creates fresh.
		tileMap.loadLevel(tileMap.currentLevel + 1);
		resetLists();
		Resources.loadStageImages(tileMap.currentLevel);
		loadEnemies();
		clearKeys();
	}

	public void resetLists() {
		// initDarts also resets the dart cadence to wave 1, phase 0, cooldown 1. load depends on
		// this method to start from empty lists.
		initEnemies();
		initPickups();
		initBullets();
		initBlocks();
		initSparks();
		clearHits();
		initDarts();
		clearFlames();
		player.startLevel();
	}

	public void loadEnemies() {
		// The resource /maps/enemies_lvl_N.bin holds records of an int ID followed by two ints for
		// tile x and y. ID 12 adds a third int for the dart count.
		String filename = "enemies_lvl_" + tileMap.currentLevel + ".bin";
		DataInputStream is;
		try {
			is = new DataInputStream(getClass().getResourceAsStream("/maps/" + filename));
			while (is.available() > 0) {
				int ID = is.readInt();
				switch (ID) {
				case 0:
					// Example: the record 0, 5, 3 places a Patroller at pixel (60, 36).
					addEnemy(new Patroller(is.readInt() * 12, is.readInt() * 12, this));
					break;
				case 6:
					int spawnX = is.readInt() * 12;
					int spawnY = is.readInt() * 12;
					// The Bandit is built from this Spawner so the two stay linked. load
					// re-creates that link by matching ids.
					Spawner spawner = new Spawner(spawnX, spawnY, 0, this);
					addEnemy(spawner);
					addEnemy(new Bandit(spawner));
					break;
				case 2:
					addEnemy(new Chaser(is.readInt() * 12, is.readInt() * 12, this));
					break;
				case 7:
					addEnemy(new Sparkle(is.readInt() * 12, is.readInt() * 12, 0, this));
					break;
				case 1:
					addEnemy(new Turret(is.readInt() * 12, is.readInt() * 12, this));
					break;
				case 9:
					addEnemy(new Walker2(is.readInt() * 12, is.readInt() * 12, this, null));
					break;
				case 8:
					addEnemy(new Sparkle(is.readInt() * 12, is.readInt() * 12, 1, this));
					break;
				case 10:
					addEnemy(new Ranger(is.readInt() * 12, is.readInt() * 12, this, null));
					break;
				case 14:
					addEnemy(new Diver(is.readInt() * 12, is.readInt() * 12, this));
					break;
				case 13:
					addEnemy(new Chaser2(is.readInt() * 12, is.readInt() * 12, this, null));
					break;
				case 11:
					// These map-file hits all start with state 6, which getHitState later returns.
					addHit(is.readInt() * 12, is.readInt() * 12, 6);
					break;
				case 3:
					// Cases 3 to 5 add collectable blocks that differ only in the fourth
					// constructor argument: 49, 50 or 51.
					addBlock(new Enemy(is.readInt() * 12, is.readInt() * 12, 8, 49, this, false));
					break;
				case 4:
					addBlock(new Enemy(is.readInt() * 12, is.readInt() * 12, 8, 50, this, false));
					break;
				case 5:
					addBlock(new Enemy(is.readInt() * 12, is.readInt() * 12, 8, 51, this, false));
					break;
				case 12:
					// The third int is a tile count and is not multiplied by 12.
					addDart(is.readInt() * 12, is.readInt() * 12, is.readInt());
					break;
				}
			}
			is.close();
		} catch (Exception e) {
		}
		// Each level gets hard-coded actors after the file's records, with coordinates given in
		// tiles times 12.
		switch (tileMap.currentLevel) {
		case 0:
			addEnemy(new Ranger(143 * 12, 6 * 12, this, new Enemy(0, 0, 8, 43 + 11, this, false)));
			break;
		case 1:
			addEnemy(new Walker2(295 * 12, 16 * 12, this, new Enemy(0, 0, 8, 6, this, false)));
			// Example: the first flame sits at (936, 132) and respawns the player at (1596, 12).
			// Because horizontal is true, its box is 36 by 24.
			addFlame(78 * 12, 11 * 12, 133 * 12, 1 * 12, true);
			addFlame(175 * 12, 17 * 12, 219 * 12, 6 * 12, false);
			break;
		case 2:
			addEnemy(new Soldier(140 * 12, 8 * 12, this));
			addFlame(46 * 12, 20 * 12, 90 * 12, 19 * 12, true);
			break;
		case 3:
			addEnemy(new Chaser2(147 * 12, 6 * 12, this, new Enemy(0, 0, 8, 43 + 11, this, false)));
			addFlame(68 * 12, 9 * 12, 85 * 12, 15 * 12, false);
			addFlame(76 * 12, 10 * 12, 115 * 12, 7 * 12, false);
			break;
		case 4:
			addEnemy(new Walker(372 * 12, 14 * 12, this));
			break;
		}
	}

	public void update() {
		if (finished && !fading) {
			finished = false;
			// Level index 4 is the last one. Finishing it shows the victory screen instead of
			// loading a next level.
			if (tileMap.currentLevel != 5 - 1) {
				// The stage is not loaded on this tick, so render draws the "Loading level..."
				// screen for one frame before startStage blocks.
				loading = true;
			} else {
				victory = true;
				victoryImage = Resources.loadImage("victory");
			}
		} else if (loading) {
			startStage();
			loading = false;
		} else {
			// The world stands still while a fade runs or while either gem screen is up.
			if (!fading && !gemScreen && !gemCollected) {
				updateSparks();
				updateEnemies();
				updatePickups();
				updateBullets();
				updateBlocks();
				// If any update above started a fade through advanceStage or collectGem, the
				// player move and every contact check are skipped for this tick.
				if (fading) {
					return;
				}
				// The player moves after the actors and before the contact checks, so each check
				// uses this tick's positions.
				player.update();
				collectBlocks();
				playerTouchEnemies();
				collectPickups();
				checkBulletHits();
			}
		}
	}

	public void render(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		// The branches follow the same priority as update. While a fade runs, the gem branches are
		// skipped and the world is drawn with fade bars; the gem screen appears once fading ends.
		if (victory) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.drawImage(victoryImage, (MainCanvas.screenWidth - victoryImage.getWidth()) / 2,
					(MainCanvas.screenHeight - victoryImage.getHeight()) / 2, 0);
			drawOutlinedText(g, "CONGRATULATIONS!", (MainCanvas.screenWidth - g.getFont().stringWidth("CONGRATULATIONS!")) / 2, 10);
			drawOutlinedText(g, "PRESS ANY KEY", 40, 170);
		} else if (loading) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			drawOutlinedText(g, "Loading level...", 5 * 2, 5 * 2);
		} else if (gemScreen && !fading) {
			drawStageIntro(g);
			drawOutlinedText(g, "PRESS ANY KEY", 40, 170);
		} else if (gemCollected && !fading) {
			drawGemScreen(g);
		} else {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

			// This sets cameraX and cameraY, which every draw call below subtracts to get screen
			// coordinates.
			tileMap.clampCamera(player.posX, player.posY);

			// Layers 0, 1 and 3 go beneath the actors, and layer 2 is drawn over them.
			tileMap.drawLayer(g, 0);
			tileMap.drawLayer(g, 1);
			tileMap.drawLayer(g, 3);
			drawEnemies(g);
			drawBlocks(g);
			drawHits(g);
			drawDarts(g);
			player.render(g);
			drawPickups(g);
			drawBullets(g);
			tileMap.drawLayer(g, 2);

			// The actor and tile draws leave a narrowed clip, so the full screen is restored
			// before the HUD is drawn.
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.drawImage(Resources.guiImage, 0, MainCanvas.screenHeight - Resources.guiImage.getHeight(), 0);
			g.setColor(255, 0, 0);
			drawDigits(g, formatNumber(player.score, 8), 18, 42 + 132);
			drawDigits(g, formatNumber(player.health, 3), 136, 41 + 131);
			drawDigits(g, formatNumber(player.ammo[player.weapon], 2), 142, 47 + 141);
			drawDigits(g, formatNumber(player.lives, 1), 149, 53 + 151);
			// Icons for active effects are placed left to right, 24 pixels apart. Example: with
			// speed and magnet active, speed sits at x 18 and magnet at x 42.
			int drawX = 18;
			if (player.speedActive) {
				drawStatusIcon(g, player.speedTimer / 1000, drawX, 53 + 151, 9 - 1);
				Enemy.drawFrame(g, player.posX - tileMap.cameraX + 2, player.posY - tileMap.cameraY, 8);
				drawX += 24;
			}
			if (player.shieldActive) {
				drawStatusIcon(g, player.shieldTimer / 1000, drawX, 53 + 151, 16 - 1);
				Enemy.drawFrame(g, player.posX - tileMap.cameraX + 2, player.posY - tileMap.cameraY, 15);
				drawX += 24;
			}
			if (player.magnetActive) {
				drawStatusIcon(g, player.magnetTimer / 1000, drawX, 53 + 151, 53 - 1);
				drawX += 24;
			}
			if (player.powerTimer > 0) {
				// Power types other than 1 and 2 keep frame 49.
				int powerFrame = 50 - 1;
				if (player.powerType == 2) {
					powerFrame = 51 - 1;
				} else if (player.powerType == 1) {
					powerFrame = 52 - 1;
				}
				drawStatusIcon(g, player.powerTimer / 1000, drawX, 53 + 151, powerFrame);
			}
			Enemy.drawFrame(g, 120, 47 + 141, player.weaponIconFrames[player.weapon]);

			if (fading) {
				drawFade(g);
			}
		}
		System.gc();
	}

	public void drawStatusIcon(Graphics graphics, int timerSeconds, int x, int y, int frameId) {
		// The two-digit seconds value is drawn at (x, y), and the icon is drawn 14 pixels above
		// it.
		drawDigits(graphics, formatNumber(timerSeconds, 2), x, y);
		Enemy.drawFrame(graphics, x, y - 14, frameId);
	}

	public void drawOutlinedText(Graphics g, String txt, int x, int y) {
		// Draws the text in black at four offsets of one pixel, then in white on top, to make a
		// one-pixel outline. Anchor 0 means top-left in MIDP.
		g.setColor(0, 0, 0);
		g.drawString(txt, x - 1, y, 0);
		g.drawString(txt, x + 1, y, 0);
		g.drawString(txt, x, y - 1, 0);
		g.drawString(txt, x, y + 1, 0);
		g.setColor(255, 255, 255);
		g.drawString(txt, x, y, 0);
	}

	/**
	 * digitsImage is a strip of 7-pixel glyphs in order from '0'. Each cell is clipped to 7 by 9
	 * and the strip is shifted left by 7 times the digit. Example: '4' draws the strip at startX -
	 * 28. The clip stays set to the last cell afterward.
	 */
	public void drawDigits(Graphics g, String txt, int startX, int startY) {
		startY += 4;
		for (int i = 0; i < txt.length(); i++) {
			int charX = txt.charAt(i) - 48;
			g.setClip(startX, startY, 7, 9);
			g.drawImage(Resources.digitsImage, startX - 7 * charX, startY, 0);
			startX += 7;
		}
	}

	/**
	 * Negative values become 0, and the value wraps modulo 10^digits. Example: 1234 with 3 digits
	 * gives zeropad 1000, so the value becomes 234 and the output is "234". With 0 digits, the
	 * result is "". digits must stay at 9 or below for zeropad to fit in an int.
	 */
	public String formatNumber(int value, int digits) {
		if (value < 0) {
			value = 0;
		}
		StringBuffer sb = new StringBuffer();
		int zeropad = 1;
		for (int i = 0; i < digits; i++) {
			zeropad = zeropad * 10;
		}
		value = value % zeropad;
		int divider = zeropad / 10;
		while (digits > 0) {
			int charX = value / divider;
			sb.append((char) (charX + 48));
			value -= charX * divider;
			divider = divider / 10;
			digits--;
		}
		return sb.toString();
	}

	public void handleKey(int val, int ID, boolean state) {
		// val is the raw key code and ID is the game action. Each direction accepts either its
		// game action or its number key, and state is true on press and false on release.
		if (ID == Canvas.LEFT || val == Canvas.KEY_NUM4) {
			keyLeft = state;
		}
		if (ID == Canvas.RIGHT || val == Canvas.KEY_NUM6) {
			keyRight = state;
		}
		if (ID == Canvas.UP || val == Canvas.KEY_NUM2) {
			keyUp = state;
		}
		if (ID == Canvas.DOWN || val == Canvas.KEY_NUM8) {
			keyDown = state;
		}
		if (ID == Canvas.FIRE || val == Canvas.KEY_NUM5) {
			keyFire = state;
		}
		if (val == Canvas.KEY_NUM0) {
			keyShoot = state;
		}
		if (val == Canvas.KEY_STAR) {
			keyStar = state;
			if (state) {
				starPressed = true;
			}
		}
		if (val == Canvas.KEY_POUND) {
			keyHash = state;
			if (state) {
				hashPressed = true;
			}
		}
		// Only a press dismisses a screen, and only one branch runs, in the order gem intro, gem
		// message, then victory. Dismissing a gem screen sets finished, which update turns into
		// loading the next level.
		if (!fading && gemScreen && state) {
			Resources.unloadMaps();
			gemScreen = false;
			finished = true;
		} else if (!fading && gemCollected && state) {
			gemCollected = false;
			finished = true;
		} else if (victory && state) {
			victory = false;
			victoryImage = null;
			canvas.screen.setState(8);
		}
	}

	public void clearKeys() {
		// Called at start, on each startStage and after load, so keys held across those points do
		// not stay active.
		keyShoot = false;
		keyDown = false;
		keyFire = false;
		keyLeft = false;
		keyHash = false;
		hashPressed = false;
		keyRight = false;
		keyStar = false;
		starPressed = false;
		keyUp = false;
	}

	public boolean tryBreakBlock(int x, int y) {
		// Flag 8 on layer 2 marks a breakable tile. Breaking it clears that tile and the tile 12
		// pixels above.
		int b = tileMap.getFlags(x, y, 2);
		if ((b & 8) == 8) {
			tileMap.setTile(x, y, 0, 2);
			tileMap.setTile(x, y - 12, 0, 2);
			int blockX = x / 12 * 12;
			int blockY = y / 12 * 12;
			// Example: the hit point (100, 50) snaps to (96, 48), so the bomb is placed at (94,
			// 48). It goes into bullets so it updates and draws with them.
			Bomb boom = new Bomb(blockX - 2, blockY, 0, 0, this);
			boom.explode();
			addBullet(boom);
			return true;
		}
		return false;
	}

	/**
	 * Flag 16 marks two-tile-wide blocks. Tile 747 is handled as the right half, so x steps 12
	 * px left to reach the left half. If the block below is also flagged, the pair becomes tiles
	 * 718/719 instead of being cleared.
	 */
	public boolean tryHitBlock(int x, int y) {
		int b = tileMap.getFlags(x, y, 2);
		if ((b & 16) == 16) {
			int t = tileMap.getTile(x, y, 2);
			if (t == 747) {
				x -= 12;
			}
			// Must run before the tiles at y change. It clears the flagged stack above this block.
			int spikeCount = countBlocksAbove(x, y - 12);
			b = tileMap.getFlags(x, y + 12, 2);
			if ((b & 16) == 16) {
				tileMap.setTile(x, y, 718, 2);
				tileMap.setTile(x + 12, y, 719, 2);
			} else {
				tileMap.setTile(x, y, 0, 2);
				tileMap.setTile(x + 12, y, 0, 2);
			}
			int blockX = x / 12 * 12;
			int blockY = y / 12 * 12;
			// One Spikes always appears a tile above the hit block. A second one, carrying the
			// count, appears two tiles up when a stack was cleared.
			addBullet(new Spikes(blockX, blockY - 12, this, 1));
			if (spikeCount > 0) {
				addBullet(new Spikes(blockX, blockY - 12 * 2, this, 0, spikeCount));
			}
			return true;
		}
		return false;
	}

	/**
	 * Walks up in 12-pixel steps while the layer-2 tile at (x, y) has flag 16, clearing columns x
	 * and x + 12 and counting each row. The first unflagged row it reaches is cleared too.
	 * Example: two flagged rows give a count of 2 and clear three rows.
	 */
	private int countBlocksAbove(int x, int y) {
		int spikeCount = 0;
		while (true) {
			int b = tileMap.getFlags(x, y, 2);
			if ((b & 16) == 16) {
				tileMap.setTile(x, y, 0, 2);
				tileMap.setTile(x + 12, y, 0, 2);
				spikeCount++;
			} else {
				break;
			}
			y -= 12;
		}
		tileMap.setTile(x, y, 0, 2);
		tileMap.setTile(x + 12, y, 0, 2);
		return spikeCount;
	}

	public void initEnemies() {
		enemies = new Vector();
	}

	public void addEnemy(Actor e) {
		// Appended at the end, so enemies update and draw in the order they were added.
		enemies.addElement(e);
	}

	/**
	 * i is stepped back after a removal so the element shifted into slot i is not skipped. A
	 * removed enemy adds its scoreValue to the score.
	 */
	public void updateEnemies() {
		for (int i = 0; i < enemies.size(); i++) {
			Actor e = (Actor) enemies.elementAt(i);
			e.think();
			if (e.offscreen) {
				// The sprite reference is dropped before the enemy leaves the list.
				e.sprite = null;
				enemies.removeElementAt(i);
				i--;
				player.addScore(e.scoreValue);
			}
		}
	}

	public void drawEnemies(Graphics g) {
		// draw sprites

		int camX = tileMap.cameraX;
		int camY = tileMap.cameraY;
		int camRight = camX + MainCanvas.screenWidth;
		int camBottom = camY + MainCanvas.screenHeight;
		for (int i = 0; i < enemies.size(); i++) {
			Actor e = (Actor) enemies.elementAt(i);
			// Culling uses inclusive edges, so an actor touching the camera rectangle is still
			// painted.
			if (e.posX + e.width >= camX && e.posX <= camRight && e.posY + e.height >= camY && e.posY <= camBottom) {
				e.paintExtra(g);
			}
		}
	}

	/**
	 * Only enemies with frameCounter <= 0 and onGround false are hit. The box uses tileX/tileY and
	 * getWidth/getHeight, with inclusive edges.
	 */
	public void damageEnemies(int posX, int posY, int width, int height, int damage, boolean heavyHit) {
		for (int i = 0; i < enemies.size(); i++) {
			Actor e = (Actor) enemies.elementAt(i);
			if (e.frameCounter <= 0 && !e.onGround) {
				if (e.tileX() + e.getWidth() >= posX && e.tileX() <= posX + width && e.tileY() + e.getHeight() >= posY
						&& e.tileY() <= posY + height) {
					e.hurt(damage, heavyHit);
				}
			}
		}
	}

	/**
	 * Contact counts only outside hitCooldown and while lives remain. The player box starts at
	 * getTop, and enemy y comes from tileY while enemy x comes from posX. Every overlapping enemy
	 * calls takeDamage in the same tick.
	 */
	public void playerTouchEnemies() {
		if (player.hitCooldown <= 0 && player.lives > 0) {
			int playerX = player.posX;
			int playerY = player.getTop();
			int playerXFR = player.width;
			int playerYFR = player.height;
			for (int i = 0; i < enemies.size(); i++) {
				Actor e = (Actor) enemies.elementAt(i);
				if (!e.onGround) {
					int enemyY = e.tileY();
					if (e.posX + e.width >= playerX && e.posX <= playerX + playerXFR && enemyY + e.height >= playerY
							&& enemyY <= playerY + playerYFR) {
						player.takeDamage(e.attackDamage);
					}
				}
			}
		}
	}

	public void initPickups() {
		pickups = new Vector();
	}

	public void addPickup(Actor p) {
		pickups.addElement(p);
	}

	/**
	 * Uses the same step-back removal as updateEnemies but adds no score.
	 */
	public void updatePickups() {
		for (int i = 0; i < pickups.size(); i++) {
			Actor p = (Actor) pickups.elementAt(i);
			p.think();
			if (p.offscreen) {
				pickups.removeElementAt(i);
				i--;
			}
		}
	}

	public void drawPickups(Graphics g) {
		int camX = tileMap.cameraX;
		int camY = tileMap.cameraY;
		int camRight = camX + MainCanvas.screenWidth;
		int camBottom = camY + MainCanvas.screenHeight;
		for (int i = 0; i < pickups.size(); i++) {
			Actor p = (Actor) pickups.elementAt(i);
			if (p.posX + p.width >= camX && p.posX <= camRight && p.posY + p.height >= camY && p.posY <= camBottom) {
				p.paintExtra(g);
			}
		}
	}

	/**
	 * Pickups share the damage gate, so none are collected during hitCooldown. Each one passes its
	 * attackDamage to takeHit and is then hurt by 1.
	 */
	public void collectPickups() {
		if (player.hitCooldown <= 0 && player.lives > 0) {
			int playerX = player.posX;
			int playerY = player.getTop();
			int playerXFR = player.width;
			int playerYFR = player.height;
			for (int i = 0; i < pickups.size(); i++) {
				Actor p = (Actor) pickups.elementAt(i);

				int enemyY = p.tileY();
				if (p.posX + p.width >= playerX && p.posX <= playerX + playerXFR && enemyY + p.height >= playerY
						&& enemyY <= playerY + playerYFR) {
					player.takeDamage(p.attackDamage);
					p.hurt(1, false);
				}
			}
		}
	}

	public void initBullets() {
		bullets = new Vector();
	}

	public void addBullet(Actor b) {
		bullets.addElement(b);
	}

	public void updateBullets() {
		for (int i = 0; i < bullets.size(); i++) {
			Actor b = (Actor) bullets.elementAt(i);
			b.think();
			if (b.offscreen) {
				bullets.removeElementAt(i);
				i--;
			}
		}
	}

	public void drawBullets(Graphics g) {
		int camX = tileMap.cameraX;
		int camY = tileMap.cameraY;
		int camRight = camX + MainCanvas.screenWidth;
		int camBottom = camY + MainCanvas.screenHeight;
		for (int i = 0; i < bullets.size(); i++) {
			Actor b = (Actor) bullets.elementAt(i);
			if (b.posX + b.width >= camX && b.posX <= camRight && b.posY + b.height >= camY && b.posY <= camBottom) {
				b.paintExtra(g);
			}
		}
	}

	/**
	 * For each enemy that can be hit, every bullet not on the ground is tested with strict edges,
	 * so boxes that only touch do not count. Bullets stay in the list during this loop, so one
	 * bullet can also be tested against later enemies. The bullet takes hurt(0) and the enemy
	 * takes the bullet's attackDamage.
	 */
	public void checkBulletHits() {
		for (int i = 0; i < enemies.size(); i++) {
			Actor e = (Actor) enemies.elementAt(i);
			if (!e.onGround && e.frameCounter <= 0) {
				int enemyX = e.tileX();
				int enemyY = e.tileY();
				int enemyXFR = e.getWidth();
				int enemyYFR = e.getHeight();
				for (int j = 0; j < bullets.size(); j++) {
					Actor b = (Actor) bullets.elementAt(j);
					if (!b.onGround) {
						int bulletY = b.tileY();
						int bulletYFR = b.getHeight();
						if (b.posX + b.width > enemyX && b.posX < enemyX + enemyXFR && bulletY + bulletYFR > enemyY
								&& bulletY < enemyY + enemyYFR) {
							b.hurt(0, false);
							e.hurt(b.attackDamage, false);
						}
					}
				}
			}
		}
	}

	public void initSparks() {
		sparkX = new int[10];
		sparkY = new int[10];
		sparkTimer = new int[10];
		sparkTile = new int[10];
		for (int i = 0; i < 10; i++) {
			sparkTimer[i] = -1;
		}
	}

	/**
	 * Snaps to the tile grid, so (25, 40) becomes (24, 36). A tile that already has an active
	 * spark is ignored. When all 10 slots are busy, the spark is dropped.
	 */
	public void addSpark(int x, int y) {
		x = x / 12 * 12;
		y = y / 12 * 12;
		for (int i = 0; i < 10; i++) {
			if (sparkTimer[i] != -1 && sparkX[i] == x && sparkY[i] == y) {
				return;
			}
		}
		for (int i = 0; i < 10; i++) {
			if (sparkTimer[i] == -1) {
				sparkX[i] = x;
				sparkY[i] = y;
				sparkTimer[i] = 0;
				// Stores the current foreground tile so tick 5 can show the next tile index.
				sparkTile[i] = tileMap.getForegroundTile(x, y);
				return;
			}
		}
	}

	/**
	 * Each active spark counts ticks. At tick 5 its tile becomes the stored tile + 1, and at tick
	 * 12 the tile is set to 0 and the slot is freed.
	 */
	public void updateSparks() {
		for (int i = 0; i < 10; i++) {
			if (sparkTimer[i] != -1) {
				sparkTimer[i]++;
				if (sparkTimer[i] == 5) {
					tileMap.setForegroundTile(sparkX[i], sparkY[i], sparkTile[i] + 1);
				}
				if (sparkTimer[i] == 12) {
					tileMap.setForegroundTile(sparkX[i], sparkY[i], 0);
					sparkTimer[i] = -1;
				}
			}
		}
	}

	public void clearHits() {
		for (int i = 0; i < 30; i++) {
			hitState[i] = -1;
		}
	}

	/**
	 * Takes the first free slot. When all 30 are used, the hit is dropped.
	 */
	public void addHit(int x, int y, int s) {
		for (int i = 0; i < 30; i++) {
			if (hitState[i] == -1) {
				hitX[i] = x;
				hitY[i] = y;
				hitState[i] = s;
				return;
			}
		}
	}

	/**
	 * Scanning stops at the first free slot. That works because slots fill from the front and
	 * clearHits frees them all at once. The box is 18 wide and 4 tall with inclusive edges, and a
	 * match starts its animation.
	 */
	public int findHit(int posX, int posY, int width, int height) {
		int i;
		for (i = 0; i < 30; i++) {
			if (hitState[i] == -1) {
				break;
			}
			if (posX + width >= hitX[i] && posX <= hitX[i] + 18 && posY + height >= hitY[i] && posY <= hitY[i] + 4) {
				markHit(i);
				return i;
			}
		}
		return -1;
	}

	public void markHit(int index) {
		hitFrame[index] = 1;
	}

	public int getHitState(int index) {
		return hitState[index];
	}

	/**
	 * Each hit is clipped to an 18 by 24 cell of objects24Image, shifted by hitFrame*24 + 3.
	 * hitFrame steps 1, 2, 0 only while the hit is on screen, so the animation lasts two drawn
	 * frames.
	 */
	public void drawHits(Graphics g) {
		for (int i = 0; i < 30; i++) {
			if (hitState[i] == -1) {
				break;
			}

			if (hitX[i] + 18 >= tileMap.cameraX && hitX[i] <= tileMap.cameraX + MainCanvas.screenWidth && hitY[i] + 8 >= tileMap.cameraY
					&& hitY[i] <= tileMap.cameraY + MainCanvas.screenHeight) {
				g.setClip(hitX[i] - tileMap.cameraX, hitY[i] - tileMap.cameraY, 18, 24);
				g.drawImage(Resources.objects24Image, hitX[i] - tileMap.cameraX - hitFrame[i] * 24 - 3, hitY[i] - tileMap.cameraY,
						0);
				if (hitFrame[i] > 0) {
					hitFrame[i]++;
					if (hitFrame[i] > 2) {
						hitFrame[i] = 0;
					}
				}
			}
		}
	}

	public void initDarts() {
		for (int i = 0; i < 30; i++) {
			dartCount[i] = -1;
		}
		wave = 1;
		phase = 0;
		cooldown = 1;
	}

	public void addDart(int x, int y, int c) {
		for (int i = 0; i < 30; i++) {
			if (dartCount[i] == -1) {
				dartX[i] = x;
				dartY[i] = y;
				dartCount[i] = c;
				return;
			}
		}
	}

	/**
	 * Advances once per drawDarts call, which means once per rendered world frame. From reset:
	 * wave drops to 0, then a pause of 10, then wave rises every 2 ticks the first time and every
	 * 4 after that until it reaches 3. A pause of 20 follows, then wave drops by one per tick to
	 * 0, and the cycle repeats.
	 */
	public void updateDartCadence() {
		switch (phase) {
		case 0:
			if (pause > 0) {
				pause--;
			} else {
				wave--;
				if (wave == 0) {
					phase = 1;
					pause = 10;
				}
			}
			break;

		case 1:
			if (pause > 0) {
				pause--;
			} else {
				cooldown--;
				if (cooldown < 0) {
					cooldown = 3;
					wave++;
					if (wave >= 3) {
						pause = 20;
						phase = 0;
					}
				}
			}
			break;
		}
	}

	public boolean dartHits(int posX, int posY, int width, int height) {
		// Darts hurt only while wave is 0 or 1.
		if (wave >= 2) {
			return false;
		}
		for (int i = 0; i < 30; i++) {
			if (dartCount[i] == -1) {
				return false;
			}

			// Example: a count of 3 at x 120 covers x 120 to 156, 12 pixels tall.
			int halfLenght = dartCount[i] * 12;
			if (posX + width >= dartX[i] && posX <= dartX[i] + halfLenght && posY + height >= dartY[i] && posY <= dartY[i] + 12) {
				return true;
			}
		}
		return false;
	}

	public void drawDarts(Graphics g) {
		updateDartCadence();
		for (int i = 0; i < 30; i++) {
			if (dartCount[i] == -1) {
				return;
			}
			if (dartX[i] + dartCount[i] * 12 >= tileMap.cameraX && dartX[i] <= tileMap.cameraX + MainCanvas.screenWidth
					&& dartY[i] + 12 >= tileMap.cameraY && dartY[i] <= tileMap.cameraY + MainCanvas.screenHeight) {
				for (int j = 0; j < dartCount[i]; j++) {
					g.setClip(dartX[i] - tileMap.cameraX + j * 12, dartY[i] - tileMap.cameraY, 12, 12);
					// Each tile is clipped to 12 by 12 and shows column 5 + wave of
					// objects12Image, so the cadence also picks the picture.
					g.drawImage(Resources.objects12Image, dartX[i] - tileMap.cameraX + j * 12 - (5 + wave) * 12, dartY[i]
							- tileMap.cameraY, 0);
				}
			}
		}
	}

	public void clearFlames() {
		for (int i = 0; i < 3; i++) {
			flameW[i] = -1;
		}
	}

	public void addFlame(int x, int y, int respawnX, int respawnY, boolean horizontal) {
		for (int i = 0; i < 3; i++) {
			if (flameW[i] == -1) {
				flameX[i] = x;
				flameY[i] = y;
				flameRespawnX[i] = respawnX;
				flameRespawnY[i] = respawnY;
				// A horizontal flame is 36 wide and 24 tall, and a vertical one is 24 by 36. When
				// all 3 slots are used, the flame is ignored.
				flameW[i] = horizontal ? 24 * 1 + 12 * 1 : 24 * 1;
				flameH[i] = horizontal ? 24 * 1 : 24 * 1 + 12 * 1;
				return;
			}
		}
	}

	public int findFlame(int posX, int posY, int width, int height) {
		int i;
		for (i = 0; i < 3; i++) {
			// Free slots are skipped rather than ending the scan, so a flame in any slot is found.
			// The first overlap wins.
			if (flameW[i] == -1) {
				continue;
			}
			if (posX + width >= flameX[i] && posX <= flameX[i] + flameW[i] && posY + height >= flameY[i]
					&& posY <= flameY[i] + flameH[i]) {
				return i;
			}
		}
		return -1;
	}

	public int getFlameRespawnY(int index) {
		return flameRespawnY[index];
	}

	public int getFlameRespawnX(int index) {
		return flameRespawnX[index];
	}

	public void startFadeOut() {
		// Bars grow from the edges each frame until fadeSize passes half the screen height, which
		// covers the screen.
		fading = true;
		fadeDir = 1;
		fadeSize = 0;
	}

	/**
	 * Bars start at half the screen height and shrink by 4 per frame. Example: with a height of
	 * 200 the fade ends after 26 frames, once fadeSize reaches -4.
	 */
	public void startFade() {
		fading = true;
		fadeDir = 0;
		fadeSize = MainCanvas.screenHeight / 2;
	}

	// LOAD AND SAVE---------------------------------------
	public void load(DataInputStream is) throws Exception {
		// Empties every list before reading, because the reads below append. Fields are read in
		// exactly the order save writes them.
		resetLists();
		tileMap.load(is);
		// Runs after tileMap.load so the saved level's images are loaded.
		Resources.loadStageImages(tileMap.currentLevel);
		int enemyCount = is.readInt();
		for (int i = 0; i < enemyCount; i++) {
			enemies.addElement(readEnemy(is));
		}
		// Links each Bandit to the first Spawner whose spawnId equals the Bandit's kind. If none
		// matches, the spawner is left as loadFields set it.
		for (int i = 0; i < enemies.size(); i++) {
			Actor ee = (Actor) enemies.elementAt(i);
			if (ee instanceof Bandit) {
				int spawnID = ((Bandit) ee).kind;
				for (int j = 0; j < enemies.size(); j++) {
					Actor es = (Actor) enemies.elementAt(j);
					if (es instanceof Spawner) {
						if (spawnID == ((Spawner) es).spawnId) {
							((Bandit) ee).spawner = (Spawner) es;
							break;
						}
					}
				}
			}
		}
		enemyCount = is.readInt();
		for (int i = 0; i < enemyCount; i++) {
			pickups.addElement(readEnemy(is));
		}
		enemyCount = is.readInt();
		for (int i = 0; i < enemyCount; i++) {
			bullets.addElement(readEnemy(is));
		}
		for (int i = 0; i < 10; i++) {
			sparkX[i] = is.readInt();
			sparkY[i] = is.readInt();
			sparkTimer[i] = is.readInt();
			sparkTile[i] = is.readInt();
		}
		enemyCount = is.readInt();
		for (int i = 0; i < enemyCount; i++) {
			Enemy ie = new Enemy(0, 0, this);
			ie.load(is);
			blocks.addElement(ie);
		}
		for (int i = 0; i < 30; i++) {
			hitX[i] = is.readInt();
			hitY[i] = is.readInt();
			hitState[i] = is.readInt();
			hitFrame[i] = is.readInt();
		}
		for (int i = 0; i < 3; i++) {
			flameX[i] = is.readInt();
			flameY[i] = is.readInt();
			flameW[i] = is.readInt();
			flameH[i] = is.readInt();
			flameRespawnX[i] = is.readInt();
			flameRespawnY[i] = is.readInt();
		}
		for (int i = 0; i < 30; i++) {
			dartX[i] = is.readInt();
			dartY[i] = is.readInt();
			dartCount[i] = is.readInt();
		}
		wave = is.readInt();
		phase = is.readInt();
		cooldown = is.readInt();
		pause = is.readInt();

		fadeDir = is.readInt();
		fadeSize = is.readInt();
		fading = is.readBoolean();

		introTimer = is.readInt();
		stage = is.readInt();
		gemScreen = is.readBoolean();
		gemCollected = is.readBoolean();
		player.loadState(is);

		clearKeys();
	}

	public Actor readEnemy(DataInputStream is) throws Exception {
		// Each actor record begins with an int kind. These kinds are numbered apart from the IDs
		// in the enemy map files, so Turret is 1 there and 2 here.
		int kind = is.readInt();
		switch (kind) {
		case 0:
			Patroller p = new Patroller(0, 0, this);
			p.loadFields(is);
			return p;
		case 1:
			Soldier sold = new Soldier(0, 0, this);
			sold.loadFields(is);
			return sold;
		case 2:
			Turret turret = new Turret(0, 0, this);
			turret.loadFields(is);
			return turret;
		case 3:
			Chaser c = new Chaser(0, 0, this);
			c.loadFields(is);
			return c;
		case 4:
			Ranger rang = new Ranger(0, 0, this, null);
			rang.restoreState(is);
			return rang;
		case 5:
			Projectile proj = new Projectile(0, 0, 0, 0, this);
			proj.restoreState(is);
			return proj;
		case 6:
			Bomb bo = new Bomb(0, 0, 0, 0, this);
			bo.restoreState(is);
			return bo;
		case 7:
			Spikes sp = new Spikes(0, 0, this, 0);
			sp.restoreState(is);
			return sp;
		case 8:
			Arrow ar = new Arrow(0, 0, 0, this, false, 0, 0);
			ar.restoreState(is);
			return ar;
		case 9:
			Spinner sp2 = new Spinner(0, 0, 0, this, 0);
			sp2.readState(is);
			return sp2;
		case 10:
			Spawner sp3 = new Spawner(0, 0, 1, this);
			sp3.readState(is);
			return sp3;
		case 11:
			Sparkle sp4 = new Sparkle(0, 0, 0, this);
			sp4.loadFields(is);
			return sp4;
		case 12:
			Walker w = new Walker(0, 0, this);
			w.readState(is);
			return w;
		case 13:
			Diver d = new Diver(0, 0, this);
			d.restoreState(is);
			return d;
		case 14:
			Chaser2 c2 = new Chaser2(0, 0, this, null);
			c2.loadFields(is);
			return c2;
		case 15:
			Bandit bd = new Bandit(this);
			bd.loadFields(is);
			return bd;
		case 16:
			Walker2 w2 = new Walker2(0, 0, this, null);
			w2.restoreState(is);
			return w2;
		default:
			// For an unknown kind, a message is printed and null is returned.
			System.out.println("ALLERT! UNKNOWN ENEMY!");
			return null;
		}
	}

	public void save(DataOutputStream os) throws Exception {
		tileMap.save(os);
		// Each actor's saveState must write the kind int first, because readEnemy reads it before
		// the fields.
		os.writeInt(enemies.size());
		for (int i = 0; i < enemies.size(); i++) {
			((Actor) enemies.elementAt(i)).saveState(os);
		}
		os.writeInt(pickups.size());
		for (int i = 0; i < pickups.size(); i++) {
			((Actor) pickups.elementAt(i)).saveState(os);
		}
		os.writeInt(bullets.size());
		for (int i = 0; i < bullets.size(); i++) {
			((Actor) bullets.elementAt(i)).saveState(os);
		}
		for (int i = 0; i < 10; i++) {
			os.writeInt(sparkX[i]);
			os.writeInt(sparkY[i]);
			os.writeInt(sparkTimer[i]);
			os.writeInt(sparkTile[i]);
		}
		os.writeInt(blocks.size());
		for (int i = 0; i < blocks.size(); i++) {
			((Enemy) blocks.elementAt(i)).save(os);
		}
		for (int i = 0; i < 30; i++) {
			os.writeInt(hitX[i]);
			os.writeInt(hitY[i]);
			os.writeInt(hitState[i]);
			os.writeInt(hitFrame[i]);
		}
		for (int i = 0; i < 3; i++) {
			os.writeInt(flameX[i]);
			os.writeInt(flameY[i]);
			os.writeInt(flameW[i]);
			os.writeInt(flameH[i]);
			os.writeInt(flameRespawnX[i]);
			os.writeInt(flameRespawnY[i]);
		}
		for (int i = 0; i < 30; i++) {
			os.writeInt(dartX[i]);
			os.writeInt(dartY[i]);
			os.writeInt(dartCount[i]);
		}
		os.writeInt(wave);
		os.writeInt(phase);
		os.writeInt(cooldown);
		os.writeInt(pause);

		os.writeInt(fadeDir);
		os.writeInt(fadeSize);
		os.writeBoolean(fading);

		os.writeInt(introTimer);
		os.writeInt(stage);
		os.writeBoolean(gemScreen);
		os.writeBoolean(gemCollected);
		player.saveState(os);
	}

	public void initBlocks() {
		blocks = new Vector();
	}

	public void addBlock(Enemy b) {
		blocks.addElement(b);
	}

	public void collectBlocks() {
		// Blocks use the player box with inclusive edges and no hitCooldown gate. A touched block
		// goes to onPickup and is removed at once.
		int playerX = player.posX;
		int playerY = player.getTop();
		int playerXFR = player.width;
		int playerYFR = player.height;
		for (int i = 0; i < blocks.size(); i++) {
			Enemy b = (Enemy) blocks.elementAt(i);
			if (b.x + b.width >= playerX && b.x <= playerX + playerXFR && b.y + b.height >= playerY && b.y <= playerY + playerYFR) {
				player.onPickup(b);
				blocks.removeElementAt(i);
				i--;
			}
		}
	}

	public void drawBlocks(Graphics g) {
		int camX = tileMap.cameraX;
		int camY = tileMap.cameraY;
		int camRight = camX + MainCanvas.screenWidth;
		int camBottom = camY + MainCanvas.screenHeight;
		for (int i = 0; i < blocks.size(); i++) {
			Enemy b = (Enemy) blocks.elementAt(i);
			if (b.x + b.width >= camX && b.x <= camRight && b.y + b.height >= camY && b.y <= camBottom) {
				b.draw(g);
			}
		}
	}

	public void updateBlocks() {
		for (int i = 0; i < blocks.size(); i++) {
			Enemy b = (Enemy) blocks.elementAt(i);
			b.update();
			// A block leaves the list once its update sets done.
			if (b.done) {
				blocks.removeElementAt(i);
				i--;
			}
		}
	}

	// INTRO AND FADING ---------------------------
	public void drawStageIntro(Graphics g) {
		// introTimer counts down once per drawn frame. With stage -1, no map image is drawn.
		if (introTimer > 0) {
			introTimer--;
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		for (int i = 0; i <= stage; i++) {
			g.drawImage(Resources.mapImages[i], chainOffsets[i][0] + 2 * 12, chainOffsets[i][1] + 30, 0);
		}
	}

	public void drawFade(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0, 0, 0);
		// Four black bars of width fadeSize, one from each edge. They meet once fadeSize reaches
		// half the screen height.
		g.fillRect(0, 0, fadeSize, MainCanvas.screenHeight);
		g.fillRect(MainCanvas.screenWidth - fadeSize, 0, fadeSize, MainCanvas.screenHeight);
		g.fillRect(0, 0, MainCanvas.screenWidth, fadeSize);
		g.fillRect(0, MainCanvas.screenHeight - fadeSize, MainCanvas.screenWidth, fadeSize);
		if (fadeDir == 0) {
			fadeSize -= 4;
			if (fadeSize < 0) {
				fading = false;
			}
		} else {
			fadeSize += 4;
			if (fadeSize > MainCanvas.screenHeight / 2) {
				fading = false;
			}
		}
	}

	public void resetStage() {
		stage = -1;
	}

	public void advanceStage() {
		stage++;
		// stage stops at 2, so later calls keep showing the same three map images.
		if (stage >= 2) {
			stage = 2;
		}
		introTimer = 20;
		// Loads the map images for stages 0 through stage. handleKey unloads them when the intro
		// is dismissed.
		Resources.loadMaps(stage + 1);
		startFadeOut();
		// The world keeps drawing under the growing bars until the fade ends. After that, render
		// shows the intro until a key press.
		gemScreen = true;
	}

	// shows the gem message once the fade has finished
	public void collectGem() {
		startFadeOut();
		// update stops moving the world while this flag is set. handleKey clears it on a key
		// press.
		gemCollected = true;
	}

	public void drawGemScreen(Graphics g) {
		// Only text is drawn here, and no background fill is done in this branch.
		drawOutlinedText(g, "You have got a GEM!", 5 * 4, 5 * 10);
		drawOutlinedText(g, "PRESS ANY KEY", 40, 170);
	}
}
