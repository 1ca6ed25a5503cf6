/*
 * The pause screen tiles an overlay image into a 176x220 back buffer once and draws Save, Resume
 * and Exit over it. It also saves and loads game state through a single-record RMS store named in
 * show(). render() is called once per frame. It returns -1 while the menu stays open, 0 when Save
 * is chosen, 1 for Resume and 2 for Exit. A save is only flagged when chosen and runs at the start
 * of the next render() call, followed by a dotted "Saving" screen that lasts about 3.5 seconds.
 * load() and save() return 0 on success and 2 when a RecordStore step fails; a
 * gameMenu.writeState() failure in save() also returns 2, while a gameMenu.readState() failure in
 * load() is ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseMenu {

    public GameMenu gameMenu;

    public Image backBuffer;
    public static Image overlay;

    /**
     * Menu index: 0 = Save, 1 = Resume, 2 = Exit. The cursor position and the bold highlight both
     * follow it.
     */
    public int selected = 0;
    
    public boolean saveRequested = false;
    
    /**
     * Lets the overlay tiling happen once per showing rather than every frame. show(), Resume and
     * Exit clear it.
     */
    public boolean backgroundDrawn = false;
    
    public String storeName;
    
    /**
     * Non-zero while the saving screen is up. It counts down from 7, one step per 500 ms or more.
     */
    public int savingFrames = 0;
    
    public long lastTick = 0;
    
    private final void drawText(Graphics g, String text, int x, int y, int red, int green, int blue, boolean center, boolean bold)
    {
        // Text is outlined by drawing it in black at the four diagonal 1 px offsets and then in
        // the requested colour on top.
        Font f = bold ? Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) : Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        g.setFont(f);

        int width = f.stringWidth(text);

        int halfWidth = width / 2;

        g.setColor(0, 0, 0);

        if(center)
        {
            // When centered, the x argument is ignored and the text is centered on the width of
            // gameMenu.p.
            x = gameMenu.p.getWidth() / 2;

            x -= halfWidth;
            
            g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            
            g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
            
            g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
            
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            
            g.setColor(red, green, blue);
            
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);

            return;
        }

        
        g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        
        g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
        
        g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
        
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        
        g.setColor(red, green, blue);
        
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);

        
    }

    public PauseMenu(GameMenu gameMenu) {
        this.gameMenu = gameMenu;

        backBuffer = Image.createImage(176, 220);
        
        try
        {
            // A failed load is swallowed, and overlay keeps its earlier value (null on first use).
            overlay = Image.createImage("/gfx/menu/overlay.png");
        }
        catch(Exception ex)
        {
            
        }

    }
    
    public final void show(String storeName)
    {
            // Each showing starts with Resume highlighted.
            selected = 1;
            
            saveRequested = false;
            
            this.storeName = storeName;
            
            backgroundDrawn = false;
            
            Graphics g = backBuffer.getGraphics();
            
            g.setColor(0,0,0);
    }
    
    public final Graphics getBufferGraphics()
    {
        return backBuffer.getGraphics();
    }

    public final int render(Graphics g) {
        
            if(saveRequested)
            {
                // gameMenu.hasSave is set only when save() returns 0. The saving screen is shown
                // whether or not the save worked.
                if(save() == 0)
                    gameMenu.hasSave = 1;
                
                saveRequested = false;
                
                savingFrames = 7;
                
                lastTick = System.currentTimeMillis();
            }
        
            if(!backgroundDrawn)
            {
                Graphics g2 = backBuffer.getGraphics();
                
                // Tiles in 48 px steps up to 300 on both axes, which covers the whole 176x220
                // buffer. Anything past its edge is clipped.
                for (int y = 0; y < 300; y += 48) {
                    for (int x = 0; x < 300; x += 48) {
                        g2.drawImage(overlay, x, y, 0);
                    }
                }
                
                backgroundDrawn = true;
            }
        
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

            if(savingFrames == 0)
            {
                drawText(g, "PAUSED", 0, gameMenu.p.getHeight() / 2 - 20, 255,255,255, true, true);

                drawText(g, "Save", 0, gameMenu.p.getHeight() / 2 + 8, 255,255,255, true, selected == 0);

                drawText(g, "Resume", 0, gameMenu.p.getHeight() / 2 + 22, 255,255,255, true, selected == 1);

                drawText(g, "Exit", 0, gameMenu.p.getHeight() / 2 + 38, 255,255,255, true, selected == 2);

                // The cursor moves 13 px per item, starting at the Save row.
                drawText(g, ">", gameMenu.p.getWidth() / 2 - 50, gameMenu.p.getHeight() / 2 + 8 + (13 * selected), 255,255,255, false,false);

                if (gameMenu.isKeyPressed(Canvas.UP) || gameMenu.isKeyPressed(Canvas.KEY_NUM2)) {
                    selected--;
                    
                    // Save is skipped while the game is fading, showing or collecting a gem, or
                    // finished. From Resume (1), pressing up goes to 0 and then -1, which wraps to
                    // Exit (2).
                    if(selected == 0)
                    {
                        if(gameMenu.game.fading || gameMenu.game.gemCollected || gameMenu.game.gemScreen || gameMenu.game.finished)
                        {
                            selected--;
                        }
                    }
                    if (selected < 0) {
                        selected = 2;
                    }
                    // Keys are cleared after every move so that one press moves the highlight one
                    // row.
                    gameMenu.clearKeys();
                } else if (gameMenu.isKeyPressed(Canvas.DOWN) || gameMenu.isKeyPressed(Canvas.KEY_NUM8)) {
                    selected++;
                    if (selected > 2) {
                        selected = 0;
                    }     
                    
                    // The same skip going down: from Exit (2), the index wraps to 0 and then moves
                    // on to Resume (1).
                    if(selected == 0)
                    {
                        if(gameMenu.game.fading || gameMenu.game.gemCollected || gameMenu.game.gemScreen || gameMenu.game.finished)
                        {
                            selected++;
                        }
                    }
                    
                    gameMenu.clearKeys();
                } else if (gameMenu.isKeyPressed(Canvas.FIRE) || gameMenu.isKeyPressed(Canvas.KEY_NUM5)) {
                    switch (selected) {
                        case 0:                            
                            // The menu stays open and the save runs on the next render() call,
                            // before the saving screen begins.
                            saveRequested = true;
                            return 0;
                        case 1:
                            backgroundDrawn = false;
                            return 1;
                        case 2:
                            backgroundDrawn = false;
                            return 2;
                        default:
                            gameMenu.clearKeys();
                            break;
                    }
                }
            }
            else
            {
                drawText(g, "Saving", 0, gameMenu.p.getHeight() / 2 - 5, 255,255,255, true, true);
                
                int xOffset = gameMenu.p.getWidth() / 2 - 20;
                
                // savingFrames goes from 7 down to 1 in this branch, so 0 up to 6 dots are drawn,
                // one more each half second.
                for(int i=0; i<7 - savingFrames; i++)
                {
                    drawText(g, ".", xOffset + (i * 7), gameMenu.p.getHeight() / 2, 255,255,255, false, true);
                }
                
                long delta = System.currentTimeMillis() - lastTick;
                
                // Timing advances only when render() is called, so the countdown pauses if frames
                // stop.
                if(delta > 500)
                {
                    savingFrames--;
                    
                    lastTick = System.currentTimeMillis();
                }
            }
            
            return -1;
    }
    
    public final int load()
    {
        RecordStore r;
        
        try
        {
            r = RecordStore.openRecordStore(storeName, true);
        }
        catch(RecordStoreException ex)
        {
            return 2;
        }
        
        try
        {
            // A next id of 2 means exactly one record has been added, so record 1 is read. Any
            // other store is left unread, and the method still returns 0.
            if(r.getNextRecordID() == 2)
            {
                byte[] b = r.getRecord(1);

                ByteArrayInputStream bi = new ByteArrayInputStream(b);

                DataInputStream di = new DataInputStream(bi);
                
                try
                {
                    // Exceptions while reading state are ignored, so a partial read still counts
                    // as success.
                    gameMenu.readState(di);
                }
                catch(Exception ex)
                {
                }
            }
        }
        catch(RecordStoreException ex)
        {
            return 2;
        }  
        
        try
        {
            r.closeRecordStore();
        }
        catch(RecordStoreException ex)
        {
                return 2;
        }
        
        return 0;
    }
    
    public final int save()
    {
        
        RecordStore r = null;
        
        try
        {
            r = RecordStore.openRecordStore(storeName, true);
        }
        catch(RecordStoreException ex)
        {
            return 2;
        }
        
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        
        DataOutputStream dout = new DataOutputStream(bo);
        
        try
        {
            // The whole game state is serialized into memory first, so the store is written with a
            // single call.
            gameMenu.writeState(dout);
        }
        catch(Exception ex)
        {
            return 2;
        }
        
        byte[] b = bo.toByteArray();
        
        try
        {
            // A store whose next id is 2 already holds record 1, which is overwritten in place. A
            // fresh store, whose ids start at 1, gets its first record added as record 1.
            if(r.getNextRecordID() == 2)
            {
               r.setRecord(1, b, 0, b.length);
            }
            else
            {
                r.addRecord(b, 0, b.length);
            }
        }
        catch(RecordStoreException ex)
        {
            return 2;
        }
        
        try
        {
            r.closeRecordStore();
        }
        catch(RecordStoreException ex)
        {
            return 2;
        }
        
        return 0;
    }
}
