/*
 * Runs the game's front end as a state machine of screens (splash, main menu, options, new-game
 * choice, help, high scores, credits, name entry, gameplay and game over). setState runs the old
 * screen's exit handler and the new screen's enter handler, and render calls the current screen's
 * per-frame method, then clears the keys pressed that frame. Key events land in a shared array
 * that every screen reads through isKeyPressed. Sound, difficulty and the save flag persist as
 * three bytes in the "menu save" record store. p and game must be set, and init called, before the
 * first render.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameMenu {
	
	/**
	 * One entry per key code 0..127: 0 means up, 1 means held, -1 means pressed this frame. Codes
	 * outside that range throw on indexing.
	 */
	private int keys[];
	/**
	 * Reassigned at the start of every render, or swapped to the pause menu's buffer in
	 * updateGame, so drawing helpers always use the current frame's target.
	 */
	public Graphics g;
	public MainCanvas p;
	public Level game;
	public HiScores hiscores;
	
	public int splash;
	/**
	 * Current screen id; -1 before the first setState, so that call runs no exit handler.
	 */
	public int state;
	/**
	 * True from the start of an exit handler until the enter handler returns; a setState made from
	 * inside either handler skips the exit step.
	 */
	public boolean transLock;
	/**
	 * Set by a state change and cleared at the top of render, so only the first setState between
	 * two renders switches the state.
	 */
	public boolean pendingTrans;
	/**
	 * Start time in milliseconds for the splash delay and for the credits page timer.
	 */
	public long timer;
	public int credPos;
	/**
	 * Chosen in the new-game menu and read once by enterGame, which resets it.
	 */
	public boolean loadGame;
	public boolean in_menu;
	/**
	 * Highlighted entry on the menus; on the help screen it is instead the index of the first
	 * visible line.
	 */
	public int sel;
	public int difficultyChoice;
	/**
	 * 0 is off and 1 is on; it indexes optionLabels as 3 + sound and is saved as byte 0 of the
	 * settings record.
	 */
	public static int sound = 0;
	public int m_score;
	public PauseMenu menu;
	/**
	 * Nonzero enables "Load Game"; it is read from byte 2 of the settings record and written back
	 * by writeSave.
	 */
	public int hasSave;
	public final String[] optionLabels = {
						"<EASY>", 
						"<MEDIUM>", 
						"<HARD>", 
						"<OFF>",
						"<ON>", "",
						"", 
						"",
						"", 
						""
	};
	public Image img_maxies;
	public Image img_maxPre;
	public Image scrollImage;
	public Image img_credits;
	public Image img_bg;
	public Image img_title;
	public Image img_splash;
	public Image img_selectIcon;
	public String[] lines;
	public String[] m_scoreNames;
	public int[] m_scoreValues;
	/**
	 * Row of the name table being edited on the name entry screen.
	 */
	public int m_scoreEnterPos;
	/**
	 * Name entry cursor: 0..7 are letter slots, 8 is Clear and 9 is End.
	 */
	public int cursel;
	/**
	 * Each inner array is one credits page, drawn one line per string; renderCredits shows one
	 * page at a time.
	 */
	public String [][] credits = new String[][]{ {"Developed By","Example Studio"},
	   	 {"Artwork By:","Alex Morgan","Sam Rivers","Jordan Lee"},
	   	 {"Coding by:","C.Walker","D.Hughes"},
	   	 {"Game design:","Chris Baker","Robin Hale"},
	   	 {"Level design:","Taylor Quinn","Casey Ford"},
	   	 {"Music and sounds:","Jamie Stone"},}
	;
	public boolean togglePause = false;
	
	public GameMenu()
	{
		new Random(0L);
		// The five-slot score arrays match the five rows that enterNameEntry scans.
		keys = new int[128];
		m_scoreNames = new String[5];
		m_scoreValues = new int[5];
	}
	
	public void loadImages()
	{
		// Any failure is ignored, so the images loaded before the failing one stay set.
		try {
			img_maxies = Image.createImage("/gfx/menu/maxies.png");
			img_bg=Image.createImage("/gfx/menu/menu.png");
			img_title=Image.createImage("/gfx/menu/title.png");
			img_selectIcon = Image.createImage("/gfx/menu/selecticon.png");
		} catch (Exception e) {}
		
	}//void loadImages()
	
	public void unloadImages()
	{
		img_maxies	= null;
		img_bg	= null;
		img_title = null;
		img_selectIcon = null;
		// Every exit handler calls this, so only the current screen's images stay referenced.
		System.gc();
	}//void unloadImages()
	
	/**
	 * The clip covers one quarter of the logo at x,y. For an 80x60 logo, frame 3 shifts the image
	 * by -40,-30, so its bottom-right quarter fills the clip.
	 */
	public void drawLogoFrame(int frame, int x, int y)
	{
		// Half of each dimension, because each frame is one quarter of the image.
		int w	= img_maxies.getWidth()	/ 2;
		int h	= img_maxies.getHeight()	/ 2;
		g.setClip(x, y, w, h);
		// the logo image holds four frames in a 2x2 grid, frame picks one
		if (frame == 1 || frame == 3)	x -= w;
		if (frame == 2 || frame == 3)	y -= h;
		g.drawImage(img_maxies, x, y, Graphics.TOP | Graphics.LEFT);
		// Restores the full-screen clip so later drawing is not confined to the logo cell.
		g.setClip(0, 0, p.getWidth(), p.getHeight());
	}//void drawLogoFrame(int frame, int x, int y)
	
	public void drawMenuFrame(){
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, p.getWidth(), p.getHeight());
		
		// Draw title
		int title = 0;
		int anchor = 0;
		// Picks the banner strip and logo frame per screen; screens not listed (splash, game, game
		// over) get strip 0 and frame 0.
		switch (state)
		{
		case 1:		title = 2;			anchor = 3;		break;
		case 3:		title = 4;			anchor = 1;		break;
		case 9:		title = 3;			anchor = 2;		break;
		case 10:	title = 1;			anchor = 1;		break;
		case 11:	title = 6;			anchor = 2;		break;
		case 13:	title = 5;			anchor = 2;		break;
		case 14:	title = 2;			anchor = 3;		break;
		}
		
		g.setClip(2, 2, img_bg.getWidth(), 33);
		// img_bg is a vertical stack of 33-pixel strips; shifting it up by 33 * title shows strip
		// title in the clip. For title 2 it is drawn at y = -64, so image rows 66..98 appear at y
		// 2..34.
		g.drawImage(img_bg, 2, 2 - 33 * (title), Graphics.TOP | Graphics.LEFT);
		
		g.setClip(2, 33, img_bg.getWidth(), 33);
		g.drawImage(img_title, 2, 33, Graphics.TOP | Graphics.LEFT);
		
		// Draw footer row
		g.setClip(0, p.getHeight() - 33 - 2, p.getHeight(), 33);		
		g.drawImage(img_bg, p.getWidth() / 2, p.getHeight() - 33 + 2, Graphics.TOP | Graphics.HCENTER);
		
		// Draw maxies logo
		drawLogoFrame(anchor, p.getWidth() - img_maxies.getWidth() / 2, 0);
		g.setClip(0, 0, p.getWidth(), p.getHeight());
	}//void drawMenuFrame()

	public void clearKeys(){
		 for (int i=0;i<128;i++)
			 keys[i]=0;
	 }
	public void setKeyHeld(int K){
				// Values outside 0..127 throw, because the array has 128 entries.
				keys[K]= 1;
	 }
	public void setKeyPressed(int k){
				keys[k]=-1;
	 }
	/**
	 * Only the -1 mark counts, so a key that is merely held (1) does not repeat menu actions.
	 */
	public boolean isKeyPressed(int k) {
		 // 999 means any key
		 if (k==999){
			 for (int i=0;i<128;i++)
				 if (isKeyPressed(i)) return true;

			 return false;
		 }
			if(keys[k]==-1)
				return true;
			
			return false;
		}
	/**
	 * Resets only the pressed marks, so held keys survive into the next frame; render calls this
	 * after the screen logic, making each press act for exactly one frame.
	 */
	public int endInputFrame()
		{
			for (int j=0;j<128;j++) {
				
					if(keys[j]==-1){
					keys[j]=0;
					
				}
			}
			return 1;
		}
	 
	public void init() {
		// -1 makes the first setState skip the exit step, because there is no previous screen.
		state = -1;
		transLock = false;
		pendingTrans = false;
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		   
		// The pause menu gets this object so it can reach back into the menu state.
		menu = new PauseMenu(this);
		menu.show("Vigor Mortis");
		 
		showSplash();
	}

	
	public void showSplash()
	{
		setState(0/*STATE_SPLASH*/);
	}//void showSplash()

	public void setState(int newState)
	{
		// Runs the exit handler of the screen being left unless a transition is already running.
		if ((state != -1) && (!transLock))
		{
			transLock = true;
			switch (state)
			{
			
				case 0/*STATE_SPLASH*/:			exitSplash();		break;		
				case 1/*STATE_MAINMENU*/:		exitMainMenu();		break;
				case 3/*STATE_OPTIONS*/:		exitOptions();		break;
				case 5/*STATE_GAME*/:			exitGame();			break;						
				
				case 10/*STATE_HELP*/:			exitHelp();			break;
				case 9/*STATE_HISCORES*/:		exitHiscores();		break;
				case 11/*STATE_CREDITS*/:		exitCredits();		break;
				case 13/*STATE_NAME*/:			exitNameEntry();	break;
				
				case 14/*STATE_GAMEPLAY*/:		exitNewGameMenu();	break;
			}
		}
		// If a transition already happened since the last render, the state is left unchanged.
		if (!pendingTrans)
		{
			state = newState;
			pendingTrans = true;
			
			switch (newState)
			{
			case 0/*STATE_SPLASH*/:			enterSplash();		break;
				case 1/*STATE_MAINMENU*/:		enterMainMenu();		break;
				case 3/*STATE_OPTIONS*/:		enterOptions();		break;
				case 5/*STATE_GAME*/:			enterGame();			break;
				
				case 10/*STATE_HELP*/:			enterHelp();			break;
				case 9/*STATE_HISCORES*/:		enterHiscores();		break;
				case 11/*STATE_CREDITS*/:		enterCredits();		break;
				case 13/*STATE_NAME*/:			enterNameEntry(); 	break;
				
				
				case 14/*STATE_GAMEPLAY*/:		enterNewGameMenu();	break;
				
				// Game over has no enter handler; it only copies the player's score before
				// updateGameOver runs on the next render.
				case 8/*STATE_GAMEOVER*/:		captureScore();		break;
				
			}
			
			transLock = false;
		}
	}
	
	public boolean render(Graphics g_in) {
		g = g_in;

		// Clearing here allows one new transition per frame, starting with this frame's screen
		// logic.
		pendingTrans = false;
		
		switch (state)
		{
			case 14/*STATE_GAMEPLAY*/:		renderNewGameMenu();		break;
			case 0/*STATE_SPLASH*/:			updateSplash();			break;
			case 1/*STATE_MAINMENU*/:		updateMainMenu();			break;
			case 3/*STATE_OPTIONS*/:		updateOptions();			break;
			case 5/*STATE_GAME*/:			updateGame();			break;
			
			
			case 10/*STATE_HELP*/:			updateHelp();			break;
			case 9/*STATE_HISCORES*/:		updateHiscores();		break;
			case 13/*STATE_NAME*/:			renderNameEntry();		break;
			case 11/*STATE_CREDITS*/:		renderCredits();			break;
			case 8/*STATE_GAMEOVER*/:		updateGameOver();		break;
		}
		
		endInputFrame();
		return true;
	}	
	
	public void enterSplash()
	{
		// Reads the saved settings first, so sound is known before the splash starts music.
		load();
		clearKeys();
		splash = 0;
		
			try 
			{
				img_maxPre	= Image.createImage("/gfx/menu/maxpre.png");
				img_maxies	= Image.createImage("/gfx/menu/maxies.png");
			} catch (IOException e) 
			{
				System.out.println("exception: " + e);
			}
			
		timer = System.currentTimeMillis();
	}//void enterSplash()
	
	public void updateSplash()
	{
		// Phase 0 shows the logo frame and the second image on a flat background until two seconds
		// pass or a key is pressed.
		if (splash == 0)
		{
			g.setColor(191, 174, 217);
			g.fillRect(0, 0, p.getWidth(), p.getHeight());
			drawLogoFrame(0, p.getWidth() / 2 - img_maxies.getHeight() / 4, 20);
			g.drawImage(img_maxPre, (p.getWidth() - img_maxPre.getWidth()) / 2, p.getHeight() - img_maxPre.getHeight() - 10, Graphics.LEFT | Graphics.TOP);
		}
		
		// Phase 1 shows the splash image with a blinking prompt until a key is pressed.
		if (splash == 1)
		{
			
			g.setColor(0 ,0, 0);
			g.fillRect(0, 0, p.getWidth(), p.getHeight());
			
			g.drawImage(img_splash, 0, 0, Graphics.LEFT | Graphics.TOP);

			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(font);
			g.setColor(0,0,0);
			
			int x = p.getWidth() / 2 - font.stringWidth("Press Any Key") / 2;
			int y = p.getHeight() - font.getHeight() - 20;
			
			// Four black copies offset by one pixel diagonally form an outline around the coloured
			// text drawn next.
			g.drawString("Press Any Key", x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString("Press Any Key", x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString("Press Any Key", x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString("Press Any Key", x + 1, y + 1, Graphics.TOP | Graphics.LEFT);

			// The same millisecond remainder for all three channels gives a grey from 0 to 254
			// that cycles as time passes; at 1000 ms the value is 235.
			g.setColor((int)(System.currentTimeMillis() % 255), (int)(System.currentTimeMillis() % 255), (int)(System.currentTimeMillis() % 255));			
			g.drawString("Press Any Key", x, y, Graphics.TOP | Graphics.LEFT);
		}
		
		// Checked before the phase-0 test, so in phase 1 a key goes to the main menu and the image
		// reload below is not reached.
		if (splash == 1 && isKeyPressed(999/*ANY_KEY*/))
		{
			setState(1/*STATE_MAINMENU*/);
			return;
		}
	
		// In phase 0 a key skips the delay; the same press cannot also leave phase 1, because
		// endInputFrame clears it at the end of this frame.
		if ((splash != 1 && System.currentTimeMillis() - timer > 2000) || isKeyPressed(999/*ANY_KEY*/))
		{			
			try 
			{ 
				// The phase-0 images are dropped before the larger splash image is loaded.
				img_maxPre	= null;
				img_maxies	= null;
				System.gc();
				img_splash	= Image.createImage("/gfx/menu/splash.png");
			} catch (IOException e)
			{
				System.out.println("exception:" + e);
			}
			
			splash = 1;
			if (sound == 1) Resources.playMusic(); 
		}
		
	}//void updateSplash()
	
	public void exitSplash()
	{
		img_splash = null;
		Resources.stopMusic();
	}//void exitSplash()
	
	public void enterOptions()
	{
		// Works on a copy of the global difficulty; each change is written back at once when
		// selected.
		difficultyChoice = Actor.difficulty;
		
		clearKeys();
		
		loadImages();
		
		sel = 0;
	}//void enterOptions()
	
	public void updateOptions()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();
		
		g.drawImage(img_selectIcon, 10, 75 + sel * 15 + 3, Graphics.LEFT | Graphics.TOP);

		g.setColor(0, 0, 0);
		// optionLabels holds difficulty labels at 0..2 and sound labels at 3..4, so sound must be 0
		// or 1 and difficultyChoice 0..2.
		g.drawString("Sound   " + optionLabels[3 + sound], 40, 75, Graphics.LEFT | Graphics.TOP);
		g.drawString("Level   " + optionLabels[difficultyChoice], 40, 92, Graphics.LEFT | Graphics.TOP);
		g.drawString("Back", 40, 109, Graphics.LEFT | Graphics.TOP);
		
		// down
		if (isKeyPressed(6) || isKeyPressed(56))
		{
			// Three entries (Sound, Level, Back) wrap around in both directions.
			sel++;
			if (sel > 2) sel = 0;
		}
		// up
		if (isKeyPressed(1) || isKeyPressed(50))
		{		
			sel--;
			if (sel < 0) sel = 2;
		}
		
		// select
		if (isKeyPressed(53) || isKeyPressed(8))
		{
			// Pressing select on Level steps 0 → 1 → 2 → 0 and updates Actor.difficulty
			// immediately.
			if (sel == 1)
			{
				difficultyChoice ++;
				if (difficultyChoice > 2) difficultyChoice = 0;
				Actor.difficulty = difficultyChoice;
			}
			
			if (sel == 0)
			{
				// Toggles between 0 and 1, keeping optionLabels[3 + sound] within the two sound
				// labels.
				sound++;
				if (sound > 1) sound = 0;
			}
				
			if (sel == 2) setState(1/*STATE_MAINMENU*/);
		}
		// back
		if (isKeyPressed(120)) setState(1/*STATE_MAINMENU*/);
	}//void updateOptions()
	
	public void exitOptions()
	{
		unloadImages();
	}//void exitOptions()
	
	public void enterMainMenu()
	{
		clearKeys();
		
		loadImages();
		
		sel = 0;
	} //void enterMainMenu()
	
	public void updateMainMenu()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();
		
		g.drawImage(img_selectIcon, 10, 75 + sel * 15 + 3, Graphics.LEFT | Graphics.TOP);

		g.setColor(0, 0, 0);
		g.drawString("Play", 40, 75, Graphics.TOP | Graphics.LEFT);
		g.drawString("Options", 40, 90, Graphics.TOP | Graphics.LEFT);
		g.drawString("Manual", 40, 105, Graphics.TOP | Graphics.LEFT);
		g.drawString("Hiscore", 40, 120, Graphics.TOP | Graphics.LEFT);
		g.drawString("Credits", 40, 135, Graphics.TOP | Graphics.LEFT);
		g.drawString("Quit", 40, 150, Graphics.TOP | Graphics.LEFT);
		
		// down
		if (isKeyPressed(6) || isKeyPressed(56))
		{
			// Six entries, 0..5, wrap in both directions.
			sel++;
			if (sel > 5) sel = 0;
		}
		// up
		if (isKeyPressed(1) || isKeyPressed(50))
		{
			sel--;
			if (sel < 0) sel = 5;
		}
		
		// select
		if (isKeyPressed(53) || isKeyPressed(8))
		{

				switch (sel)
				{
					// Each case returns right after setState, so nothing more in this frame uses
					// the images the exit handler dropped.
					case 0:			setState(14/*STATE_GAMEPLAY*/);	return;
					case 1:			setState(3/*STATE_OPTIONS*/);		return;
					case 2:			setState(10/*STATE_HELP*/);		return;
					case 3:			setState(9/*STATE_HISCORES*/);	return;
					case 4:			setState(11/*STATE_CREDITS*/);		return;
					case 5:		
						writeSave();
						// Set directly instead of through setState, so no exit handler runs before
						// the app quits; writeSave stores the settings first.
						state = 12/*STATE_QUIT*/;
						CaptainMIDlet.quitApp();
						break;
				}
			
		}
	} //void updateMainMenu()
	
	public void exitMainMenu()
	{
		unloadImages();
	}//void exitMainMenu()
	
	public void enterNewGameMenu()
	{
		clearKeys();
		
		loadImages();
		
		sel = 0;
	}//void enterNewGameMenu()
		
	public void renderNewGameMenu()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();
		
		g.setColor(0, 0, 0);
		
		g.drawImage(img_selectIcon, 10, 70 + sel * 15 + 3, Graphics.LEFT | Graphics.TOP);
		g.drawString("New Game", 40, 70, Graphics.TOP | Graphics.LEFT);
		// grey out "Load Game" when there is no save
		if(hasSave== 0) g.setColor(128, 128, 128);
		g.drawString("Load Game", 40, 85, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		g.drawString("Back", 40, 100, Graphics.TOP | Graphics.LEFT);
		
		// down
		if (isKeyPressed(6) || isKeyPressed(56))
		{
			// When there is no save, index 1 (Load Game) is stepped over: down goes 0 → 2, and up
			// goes 2 → 0.
			sel++;
			
			if(hasSave== 0)
			{
				if(sel == 1) sel++;
			}
			
			
			// Both the skip and the wrap are applied in one press, so from 2 down goes to 0.
			if (sel > 2) sel = 0;
		}
		// up
		if (isKeyPressed(1) || isKeyPressed(50))
		{
			sel--;
			
			if(hasSave== 0)
			{
				if(sel == 1) sel--;
			}
			
			if (sel < 0) sel = 2;
		}		
		
		// select
		if (isKeyPressed(53) || isKeyPressed(8))
		{
			
			switch (sel)
			{
				case 0:			
					// enterGame reads this flag to choose between a new game and a saved game.
					loadGame = false;
					setState(5/*STATE_GAME*/);
					return;
				case 1:	
					loadGame = true;
					setState(5/*STATE_GAME*/);	
					return;
				case 2:			setState(1/*STATE_MAINMENU*/);					break;			
			}
		}
		
	}//void renderNewGameMenu()
	
	public void exitNewGameMenu()
	{
		unloadImages();
	}//void exitNewGameMenu()

	public void enterHelp()
	{
		clearKeys();
		
		loadImages();
		
		sel = 0;
		
		try 
		{ 
			scrollImage = Image.createImage("/gfx/menu/scrollgfx.png");
		} catch (Exception e) 
		{ 
			
		}
		
		// Collects the bytes of the line being read; it is reset after each line break.
		String firstLine = "";
		
		try 
		{
			// first pass counts the lines
			InputStream input = this.getClass().getResourceAsStream("/gfx/help.txt");
			byte b[] = new byte[1];
			int j = 0;
			// Reads one byte at a time; the count of newline bytes sets the array size, so text
			// after the last newline is not stored.
			while (input.read(b) != -1)
			{
				if (b[0] == 0x0a)
				{
					j++;
				} 
			}
			input.close();
			lines = new String[j];
			
			// second pass collects the lines, dropping the character before each line break
			InputStream input2 = this.getClass().getResourceAsStream("/gfx/help.txt");
			int k = 0;
			while (input2.read(b) != -1)
			{
				String bla = new String(b);
				// Each byte becomes a one-character string; for the bytes 'a','b',CR,LF the stored
				// line is "ab".
				if (!bla.endsWith(String.valueOf('\n')))
				{
					firstLine = firstLine.concat(bla);
					continue;
				}
				String bla2 = firstLine.substring(0, firstLine.length() - 1);					
				lines[k++] = bla2;
				firstLine = "";
			}
			input2.close();
		} catch (Exception e) { e.printStackTrace(); }
	}//void enterHelp()
	
	public void updateHelp()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();
		
		g.setColor(0, 0, 0);
		
		// Clip the area
		g.setClip(0, 0, p.getWidth(), p.getHeight());
		
		// Seven lines per page; lim stops the loop at the end of the text on the last page.
		int max_lines = 7;
		int lim =  sel + max_lines;
		if (lim >= lines.length) lim = lines.length;

		for (int i = sel; i < lim; i++)
		{
			// Rows start at y 64 and are 15 pixels apart.
			g.drawString(lines[i], 5 ,  50 + 14 + (i - sel) * 15, Graphics.TOP | Graphics.LEFT);
		}
		
		// scrollbar arrows
		g.setClip(p.getWidth() - scrollImage.getWidth() - 4, 71, 11, 8);
		g.drawImage(scrollImage, p.getWidth() - scrollImage.getWidth() - 4, 71, Graphics.TOP | Graphics.LEFT);
		
		g.setClip(p.getWidth() - scrollImage.getWidth() - 4, 156, 11, 8);
		// Drawn at 148 but clipped from 156, so rows 8..15 form the bottom arrow.
		g.drawImage(scrollImage, p.getWidth() - scrollImage.getWidth() - 4, 148, Graphics.TOP | Graphics.LEFT);

		// scrollbar handle
		int vin = 70 * sel / (lines.length - max_lines) + 8;
		
		g.setClip(p.getWidth() - scrollImage.getWidth() - 4, 70 + vin, 11, 8);
		// Drawn 16 pixels above its clip, so rows 16..23 show as the handle.
		g.drawImage(scrollImage, p.getWidth() - scrollImage.getWidth() - 4, 70 + vin - 16, Graphics.TOP | Graphics.LEFT);
		
		// down
		if (isKeyPressed(6) || isKeyPressed(56))
		{
			// Pages by whole screens, capped so the last page is full. With 21 lines: 0 → 7 → 14 →
			// 14.
			sel += max_lines;
			if (sel > lines.length - max_lines) sel = lines.length - max_lines;
		}
		// up
		else if (isKeyPressed(1) || isKeyPressed(50))
		{
			sel -= max_lines;
			if (sel < 0) sel = 0;
		}

		g.setClip(0, 0, p.getWidth(), p.getHeight());
		g.drawString("Back", p.getWidth() - 1, 170, Graphics.TOP | Graphics.RIGHT);

		// back
		if (isKeyPressed(120)) setState(1/*STATE_MAINMENU*/);

	}//void updateHelp()
	
	public void exitHelp()
	{
		scrollImage = null;
		lines = null;
		
		unloadImages();
	}//void exitHelp()
	
	public void enterHiscores()
	{
		loadImages();
		
		// A fresh table is built and loaded each time the screen opens, so it reflects the latest
		// submission.
		hiscores = new HiScores();
		hiscores.load();
	}//void enterHiscores()
	
	public void updateHiscores()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();
		
		g.setColor(0, 0, 0);
		
		// An exception while drawing stops the remaining rows, but the prompt below is still
		// drawn.
		try
		{
			int j = 70;
			for (int i = 0; i < this.hiscores.scores.length; i++)
			{
				g.drawString(this.hiscores.names[i], 12, j, Graphics.TOP | Graphics.LEFT);
				// The score is right-aligned 12 pixels from the screen edge by subtracting its
				// text width.
				g.drawString(Integer.toString(this.hiscores.scores[i]), MainCanvas.screenWidth - 12 - font.stringWidth(Integer.toString(this.hiscores.scores[i])), j, Graphics.TOP | Graphics.LEFT);
				j += 15;
			}
		} catch(Exception ex) {}
	
		g.drawString("Press Any Key", p.getWidth() / 2 - font.stringWidth("Press Any Key") / 2, 160, Graphics.TOP | Graphics.LEFT);
		
		if (isKeyPressed(999/*ANY_KEY*/)) setState(1/*STATE_MAINMENU*/);
	}//void updateHiscores()
	
	public void exitHiscores()
	{
		unloadImages();
	}//void exitHiscores()
	
	public void enterNameEntry()
	{

		clearKeys();
		
		loadImages();
    try 
		{
    	HiScores hiScores = new HiScores();
    	hiScores.load();
			
			// Copies the stored table into the working arrays, which hold room for five rows.
			for (int i = 0; i < hiScores.scores.length; i++)
			{
				m_scoreNames[i] = hiScores.names[i];
				m_scoreValues[i] = hiScores.scores[i];
			}
		} catch (Exception ex)
		{}
		
		int i = 0;
		// Finds the first row whose score m_score beats. With values {500,400,300,200,100} and
		// m_score 350 this stops at i = 2.
		for (i = 0; i < 5; i++)
		{
			if (m_score > m_scoreValues[i])
			{
				break;
			} 
		}
		
		if (i != 5) {
			// Shifts rows i..3 down one place and drops the last row; the example becomes
			// {500,400,350,300,200}.
			for (int j = 5 - 1; j > i; j--) {
				m_scoreNames[j] = m_scoreNames[j-1];
				m_scoreValues[j] = m_scoreValues[j-1];
			}
			
			m_scoreEnterPos = i;
			cursel = 0;
			// Eight spaces give one blank character for each of the eight letter slots drawn in
			// renderNameEntry.
			m_scoreNames[i] = "        ";
			m_scoreValues[i] = m_score;
		}
	
		System.out.println("m_score=" + m_score);
		System.out.println("m_scoreEnterPos=" + m_scoreEnterPos);
		System.out.println("n_scoreNames[i]=" + m_scoreNames[m_scoreEnterPos]);

		
		// i reaches 5 only when no stored score is below m_score.
		if (i == 5) {
			System.out.println("not a hiscore");
			setState(1/*STATE_MAINMENU*/);
		}
	}//void enterNameEntry()
	
	public void renderNameEntry()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();
		
		g.setColor(0, 0, 0);
		
		g.drawString("You Have A High Score", 1, p.getHeight() / 2 - font.getHeight() * 2 - 10, Graphics.TOP | Graphics.LEFT);
		g.drawString("Enter Your Name", 1, p.getHeight() / 2 - font.getHeight() * 2 + 3, Graphics.TOP | Graphics.LEFT);
		
		int cleardwitdh = font.stringWidth("Clear   End");
		g.drawString("Clear   End", p.getWidth() - 5 - 32 - cleardwitdh, p.getHeight() / 2 + font.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
		
		if (cursel == 8)
		{
			// Box around "Clear", starting two pixels left of the text drawn above.
			g.drawRect(p.getWidth() - 7 - 32 - cleardwitdh, p.getHeight() / 2 + font.getHeight() * 2, font.stringWidth("Clear") + 2, font.getHeight() - 2);
		}
		else
		if (cursel == 9)
		{
			// Shifted right by the width of "Clear   " so the box surrounds "End".
			g.drawRect(p.getWidth() - 7 - 32 - cleardwitdh + font.stringWidth("Clear   "), p.getHeight() / 2 + font.getHeight() * 2, font.stringWidth("End") + 2, font.getHeight() - 2);
		}
		

		int W = font.charWidth('W');
		int I = font.charWidth('I');
		
		for (int i = 0; i < 8; i++)
		{
			int x = p.getWidth() / 2 - 4 * (W + I) + i * (W + I);
			g.drawLine(x, p.getHeight() / 2 + font.getHeight() * 1 + 3, x + W, p.getHeight() / 2 + font.getHeight() * 1 + 3);
			g.drawLine(x, p.getHeight() / 2 + font.getHeight() * 1 + 4, x + W, p.getHeight() / 2 + font.getHeight() * 1 + 4);
		}
		for (int i = 0; i < m_scoreNames[m_scoreEnterPos].length(); i++)
		{
			// Narrower characters get a negative zz, which moves them right so they sit centred
			// over the W-wide underline.
			int zz = font.charWidth(m_scoreNames[m_scoreEnterPos].charAt(i)) - W;
			int xx = p.getWidth() / 2 - 4 * (W + I) + i * (W + I) - zz / 2 ;
			g.drawString(String.valueOf(m_scoreNames[m_scoreEnterPos].charAt(i)), xx, 
					p.getHeight() / 2 + font.getHeight() * 0, Graphics.TOP | Graphics.LEFT);
			if (i == cursel)
			{
				// arrows above and below the selected letter
				int hh = W / 2;
				
				// x is the cell's midpoint and x_p and x_k its left and right edges; the lines
				// below draw one triangle above the slot and one below it.
				int x = p.getWidth() / 2 - 4 * (W + I) + i * (W + I) + hh;
				
				int x_p = p.getWidth() / 2 - 4 * (W + I) + i * (W + I) ;
				int x_k = p.getWidth() / 2 - 4 * (W + I) + i * (W + I) + W;

				
				g.drawLine(x_p, p.getHeight() / 2 + 5 + 9 - font.getHeight(), x, p.getHeight() / 2 - 2 + 9 - font.getHeight());
				g.drawLine(x, p.getHeight() / 2 - 2 + 9 - font.getHeight(), x_k, p.getHeight() / 2 + 5 + 9 - font.getHeight());
				g.drawLine(x_p, p.getHeight() / 2 + 5 + 9 - font.getHeight(), x_k, p.getHeight() / 2 + 5 + 9 - font.getHeight());
				
				
				g.drawLine(x_p, p.getHeight() / 2 + font.getHeight() * 1 + 6, x, p.getHeight() / 2 + font.getHeight() * 1 + 13);
				g.drawLine(x, p.getHeight() / 2 + font.getHeight() * 1 + 13, x_k, p.getHeight() / 2 + font.getHeight() * 1 + 6);
				g.drawLine(x_p, p.getHeight() / 2 + font.getHeight() * 1 + 6, x_k, p.getHeight() / 2 + font.getHeight() * 1 + 6);
			}
		}
		
		// up: next letter
		if ((isKeyPressed(1) || isKeyPressed(50)) && cursel < 8)
		{
			char[] c = m_scoreNames[m_scoreEnterPos].toCharArray();
			c[cursel]++;
			// A blank (space) becomes 'A' when stepped up, and stepping past 'Z' wraps to 'A'.
			if (c[cursel] == 33) c[cursel] = 'A';
			if (c[cursel] > 'Z') c[cursel] = 'A';
			m_scoreNames[m_scoreEnterPos] = String.valueOf(c);
		}
		// down: previous letter
		if ((isKeyPressed(6) || isKeyPressed(56)) && cursel < 8)
		{
			char[] c = m_scoreNames[m_scoreEnterPos].toCharArray();
			c[cursel]--;
			// A blank steps down to 'Z' because space is below 'A', and 'A' also wraps to 'Z'.
			if (c[cursel] < 'A') c[cursel] = 'Z';
			m_scoreNames[m_scoreEnterPos] = String.valueOf(c);
		}
		
		// right
		if (isKeyPressed(5) || isKeyPressed(54))
		{
			// The cursor moves over all ten positions and wraps at both ends.
			cursel++;
			if (cursel > 9) cursel = 0;
		}
		// left
		if (isKeyPressed(2) || isKeyPressed(52))
		{
			cursel--;
			if (cursel < 0) cursel = 9;
		}

		// select
		if (isKeyPressed(8) || isKeyPressed(53))
		{
			if (cursel == 8)   //clear
			{
				// Blanks only the rightmost non-space character, one per press, like a backspace;
				// an all-blank name is unchanged.
				char [] cc = m_scoreNames[m_scoreEnterPos].toCharArray();
				for (int i = cc.length - 1; i >= 0; i--)
					if (cc[i] != ' ')
					{
						cc[i] = ' ';
						break;
					}
				m_scoreNames[m_scoreEnterPos] = String.valueOf(cc);
				return;
			}
			if (cursel == 9)   //end
			{
				// A fresh table is loaded before submitting the score with its padded name. Any
				// failure is ignored, and the screen still returns to the main menu.
				try 
				{
		    	HiScores hiScores = new HiScores();
		    	hiScores.load();
		    	hiScores.submit(m_scoreValues[m_scoreEnterPos], m_scoreNames[m_scoreEnterPos]);

		    } catch (Exception ex) {}
				setState(1/*STATE_MAINMENU*/);
			}
		}
		
	}//void renderNameEntry()
	
	public void exitNameEntry()
	{
		unloadImages();
	}//void exitNameEntry()
	
	public void enterCredits()
	{		
		clearKeys();
		
		loadImages();
		
			try 
			{
				img_credits		= Image.createImage("/gfx/menu/creditscreen.png");
			} catch (Exception ex) {}
		
		// The credits start on page 0 and the page timer starts now.
		sel = 0;
		credPos = 0;
		timer = System.currentTimeMillis();
		
		}//void enterCredits()
	
	public void renderCredits()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		drawMenuFrame();	
			
		g.drawImage(
				img_credits,
				p.getWidth() / 2 - img_credits.getWidth() / 2, 
				p.getHeight() / 2 - img_credits.getHeight() / 2 + 10, 
				Graphics.LEFT | Graphics.TOP);
		
		// switch to the next credits page every 3 seconds
		if (System.currentTimeMillis() - timer > 3000) 
				{
					// Pages wrap back to the first after the last.
					credPos++;					
					if (credPos >= credits.length)
						credPos = 0;	
					timer = System.currentTimeMillis();
					
				}
		String linez[] = credits[credPos];
		g.setColor(255, 255, 255);
		for (int i = 0; i < linez.length; i++)
		{
			// Each line is centred horizontally and spaced 14 pixels apart over the credits image.
			g.drawString(linez[i], (p.getWidth() - font.stringWidth(linez[i])) / 2, 
					(p.getHeight() - img_credits.getHeight()) / 2 + 30 - 8 + i * 14 , 
					Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0, 0, 0);
		g.drawString("Press Any Key", p.getWidth() / 2 - font.stringWidth("Press Any Key") / 2, 165, Graphics.TOP | Graphics.LEFT);
		
		
		if (isKeyPressed(999/*ANY_KEY*/)) setState(1/*STATE_MAINMENU*/);
	}//void renderCredits()
	
	public void exitCredits()
	{
		unloadImages();
		img_credits = null;
	}//void exitCredits()
	
	public void enterGame()
	{		
		// Sounds are loaded for gameplay only and released by exitGame.
		Resources.loadSounds();
		clearKeys();
		
		in_menu = false;
		
		if(loadGame){
			
			loadGame = false;
			// A saved game is started only when the pause menu's load returns nonzero.
			if(menu.load() != 0)
				p.game.start();
		} else p.game.start();
		
	}//void enterGame()
	
	public void updateGame()
	{
		// While paused, only the pause menu is drawn: result 1 resumes play and result 2 goes to
		// the main menu.
		if (in_menu)
		{
			int ret = menu.render(g);
			if (ret == 1) in_menu = !in_menu;
			if (ret == 2) setState(1/*STATE_MAINMENU*/);
			return;
		}
		
		// The togglePause flag is honoured like the back key and cleared once used.
		if (isKeyPressed(120) || togglePause)
		{
			togglePause = false;
			in_menu = !in_menu;
			if (in_menu){
				
				// On pausing, the game frame below is drawn into the pause menu's buffer rather
				// than onto the screen.
				g = menu.getBufferGraphics();
				
				menu.show("Vigor Mortis");
			}
		}
		
		game.update();
		
		game.render(g);
			
		g.setClip(0, 0, p.getWidth(), p.getHeight());
		
	}//void updateGame()
	
	public void exitGame()
	{
		Resources.releaseSounds();		
	}//void exitGame()
	
	public void captureScore()
	{
		// Copies the score when setState(8) runs, before the game can change it.
		this.m_score = p.game.player.score;
	}//void captureScore()
	
	/**
	 * Runs on the render after setState(8) called captureScore. Name entry is offered only when
	 * m_score is above hiScores.lowestScore(); otherwise it returns to the main menu.
	 */
	public void updateGameOver()
	{
		HiScores hiScores = new HiScores();
		int lowestScore = hiScores.lowestScore();
		
		if (m_score > lowestScore)
		{
			setState(13/*STATE_NAME*/);
			return;
		}
		setState(1/*STATE_MAINMENU*/);
		
	}//void updateGameOver()
	
	//----------------------------------------------------------------
	
	public void readState(DataInputStream dis) throws Exception
	{
		// The stream's layout is defined by the game's load and save methods.
		p.game.load(dis);
	}//void readState(DataInputStream dis) throws Exception

	public void writeState(DataOutputStream dos) throws Exception
	{
		p.game.save(dos);
	}//void writeState(DataOutputStream dos) throws Exception

	public void load()
	{
		try {
			RecordStore rs;
			RecordEnumeration enu;
			// Opens without creating, so a missing store throws RecordStoreException and takes the
			// defaults branch.
			rs = RecordStore.openRecordStore("menu save", false);
			
			enu = rs.enumerateRecords(null, null, false);
			System.out.println("JEST REKORD\u0102\u201cW: " + enu.numRecords());

			// The first record holds three bytes: sound, difficulty and the save flag.
			byte[] header = enu.nextRecord();
			sound = header[0];
			Actor.difficulty = header[1];
			hasSave = header[2];
			
			enu.destroy();
			rs.closeRecordStore();
			
			System.out.println("Loading menu save! " + sound + " " + Actor.difficulty);
			
		}
		catch (RecordStoreException e) {
			System.out.println("There isn't menu save!");

			// No records exist; so default values are assigned
			sound = 1;
			
			writeSave();
			
		}
	}//void load()
	
	public void writeSave()
	{
		try {
			// Deleting first leaves exactly one record after the add below; the failure when the
			// store is absent is ignored.
			RecordStore.deleteRecordStore("menu save");
		}
		catch (RecordStoreException e) {}

		try {
			RecordStore rs;

			rs = RecordStore.openRecordStore("menu save", true);

			byte[] header = new byte[3];
			// Each value is cast to a byte, so it must stay within -128..127; the values used here
			// are 0..2. For sound on, hard difficulty and no save the record is {1,2,0}.
			header[0] =(byte) sound;
			header[1] = (byte)Actor.difficulty;
			header[2] = (byte) hasSave;
			rs.addRecord(header, 0, 3);
			rs.closeRecordStore();
			System.out.println("Creating menu save! " + sound + " " + Actor.difficulty);
		}
		catch (RecordStoreException e) {
			System.out.println("Can't save menu state!");
		}
	}//void writeSave()
}
