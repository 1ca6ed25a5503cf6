/*
 * Holds four tile layers of 12-px tiles for the current level, each stored as [x][y] and indexed
 * by pixel coordinates divided by 12. loadLevel() reads the layers from resource files; the shared
 * cameraX and cameraY, set by clampCamera(), drive drawLayer(), which renders layer 0 through two
 * alternating buffers at half the camera offset and draws layers 1 to 3 tile by tile every frame.
 * The static tileFlags and tileAnimMap tables, indexed by tile number, give flag bits for
 * collision queries and the next tile of an animation. save() and load() persist the camera and
 * three layers and reload the base layer from its resource.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap{
   
// MAP LAYERS FOREGROUND SCENERY  
   public int [][]  baseLayer,
                     foregroundLayer; 
   
   public int[][]   overlayLayer,
                     objectLayer;

   
   
   /**
    * Static, so every TileMap shares one camera; the values are in pixels.
    */
   public static int cameraX, cameraY; //view top-left corner
   /**
    * animFrame cycles 0 to 4, advanced by drawObjectTiles(); mapWidth and mapHeight are in tiles
    * and stay 0 until loadLevel() or load() sets them.
    */
   public int animFrame, mapWidth, mapHeight;
   /**
    * Both tables are static and filled with 757 entries by the constructor, so any tile number
    * used as an index must be below 757.
    */
   public static int [] tileFlags, 
                         tileAnimMap;
   // width and height in tiles for each level
   public int [][]    mapSizes = {{150, 50}, {300, 22}, {150, 50}, {150, 50}, {375, 20}};
   public int currentLevel;
   /**
    * viewWidth and viewHeight are copied from MainCanvas when the map is built and are used by
    * clampCamera().
    */
   public int viewTilesX = 16,
         viewTilesY = 14,
         viewWidth =MainCanvas.screenWidth,
         viewHeight=MainCanvas.screenHeight;
   
   public TileMap(Level theLevel){
      tileFlags       =loadTileArray("/maps/tile_stat.bin",757);
      tileAnimMap     =loadTileArray("/maps/tile_anim.bin",757);
      // initBuffers() runs before any level is loaded; with mapWidth and mapHeight still 0 its
      // draw loops do nothing.
      initBuffers();
   }
      
  /**
   * prevImage is the buffer that the current updateScroll() call copies from.
   */
  public Image prevImage=null;

  

   public final void clampCamera(int x, int y){
      
      // place the given point near the centre of the view
      cameraX = x -  (viewTilesX/2 - 1)*12;
      // The offsets are (16/2-1)*12 = 84 and (14/2-1)*12 = 72, so a point at (200, 150) gives a
      // camera of (116, 78) before clamping.
      cameraY = y -  (viewTilesY/2 - 1)*12;

      
      // Lower bounds are applied first, so on a map narrower than the view the upper clamp wins
      // and cameraX can end negative.
      if (cameraX < 0){
         cameraX = 0;
      }
  
       if(cameraY < 0){
         cameraY = 0;
      }

      
      if (cameraX > mapWidth*12 - viewWidth){
         cameraX = mapWidth*12 - viewWidth;
      }
      
      // The bottom limit is raised by the GUI image height, letting the camera go that many pixels
      // past the map's last row.
      if (cameraY > mapHeight*12 - viewHeight + Resources.guiImage.getHeight()){
        cameraY = mapHeight*12 - viewHeight + Resources.guiImage.getHeight();
      }
     
    }

    

   public final void drawLayer(Graphics g, int layer){
      switch(layer){
         case 0:
            // The base layer gets half the camera offset, so it scrolls at half the speed of the
            // other layers.
            renderScrolling(g,cameraX/2,cameraY/2);
         break;
         case 1:drawLayerTiles(g, foregroundLayer, cameraX, cameraY);
         break;
         case 2:drawLayerTiles(g, overlayLayer, cameraX, cameraY);
         break;
         case 3:drawObjectTiles(g, cameraX, cameraY);
         break;
      }
   }
   
   private final void drawObjectTiles(Graphics g, int cx,int cy){
 
      int sx=cx/12, sy=cy/12;

      int tile;

      // Translating by the negative remainder shifts cells to the camera's sub-tile offset, e.g.
      // cx 30 starts at column 2 drawn 6 px left; the translate is undone at the end.
      g.translate(-cx%12, -cy%12);

      for(int y=0; y<viewTilesY+1 && y+sy<mapHeight; y++){
         for(int x=0; x<viewTilesX && x+sx<mapWidth; x++){
            if((tile=objectLayer[x+sx][y+sy])!=0){
               // Only these object tile ranges draw an enemy frame: 926 steps through frames 42 to
               // 46 with animFrame, 812-821 map to 0-9, 840-847 to 10-17 and 954-959 to 52-57;
               // other nonzero tiles draw nothing.
               if(tile == 926){
                  Enemy.drawFrame(g,x*12, y*12,42+animFrame);
               }
               else if(tile>=812 && tile <= 821){
                  Enemy.drawFrame(g,x*12, y*12,tile-812);
               }
               else if(tile>=840 && tile <= 847){
                  Enemy.drawFrame(g,x*12, y*12,10+tile-840);
               }
               
               else if(tile>=954 && tile <= 959){
                  Enemy.drawFrame(g,x*12, y*12,52+tile-954);
               }
            }
         }
      }
      
      g.translate(cx%12, cy%12);
       
      // animFrame advances once per call, so object animation follows the frame rate.
      animFrame++;
      animFrame%=5;
   }
   
   private final void drawLayerTiles(Graphics g, int [][] layer,int  cx,int  cy){
      
      int sx=cx/12, 
          sy=cy/12;

      int tile,x1,x2;
      
      g.translate(-cx%12, -cy%12);

      // Two extra rows beyond viewTilesY are drawn, covering partial rows when the view is offset.
      for (int y=0; y<viewTilesY+2 && y+sy<mapHeight; ++y){
         for (int x=0; x<viewTilesX && x+sx<mapWidth; ++x){

            // Overlay tiles with flag 0x40 are skipped in the overlay pass; they are drawn in the
            // foreground pass right after the foreground tile of the same cell, and only where
            // that foreground tile is nonzero.
            if((tile=layer[x+sx][y+sy])!=0 && (layer!=overlayLayer || (tileFlags[tile] & 0x40)!=0x40)){
               // The clip limits drawing to one cell while the whole tile sheet is drawn offset.
               // The sheet is 28 tiles wide: tile 30 is column 2, row 1, so the sheet is drawn 24
               // px left and 12 px up of the cell.
               g.setClip(x*12, y*12, 12, 12);

               // TILEMAP SPRITE DRAW
               x1 = tile%28;
               x2 = tile/28;


               g.drawImage(Resources.tilesImage,-x1*12+x*12,-x2*12+y*12,0);
         
               // A positive tileAnimMap entry replaces the tile in the layer itself, so each draw
               // advances the animation one step and only cells inside the view animate.
               if(tileAnimMap[tile]>0){
                  layer[x+sx][y+sy]=tileAnimMap[tile];
               }
      
               if(layer==foregroundLayer){
                  tile=overlayLayer[x+sx][y+sy];

                  if((tileFlags[tile] & 0x40)==0x40){
                     // TILEMAP SPRITE DRAW
                     x1 = tile%28;
                     x2 = tile/28;

                     g.drawImage(Resources.tilesImage,-x1*12+x*12,-x2*12+y*12,0);
                  }
               }
            }
         }
      }
      g.translate(cx%12, cy%12);
   }
   
   public final void loadLevel(int levelIndex){
      
 
      // Sizes must be set first because loadLayerData() allocates from mapWidth and mapHeight;
      // levelIndex must be 0 to 4, the rows of mapSizes.
      mapWidth =this.mapSizes[levelIndex][0];
      mapHeight=this.mapSizes[levelIndex][1];
      
      // Load Layers
      baseLayer       =loadLayerData(levelIndex,0);
      // A layer whose file fails to load is stored as null.
      foregroundLayer =loadLayerData(levelIndex,1);
      overlayLayer    =loadLayerData(levelIndex,2);
      objectLayer     =loadLayerData(levelIndex,3);
      
      // currentLevel is what reloadForeground() and load() use to find the resource files again.
      currentLevel    =levelIndex;
   }
   
   public final void reloadForeground(){
      // Rereads the foreground from its resource, discarding changes made by setTile,
      // setForegroundTile and the animation step in drawLayerTiles().
      foregroundLayer =loadLayerData(currentLevel,1);
   }

   private final int[][] loadLayerData(int levelNo, int layerNo){

      // Names follow /maps/lvl_<level>_<layer>.map, e.g. level 1 layer 2 is /maps/lvl_1_2.map.
      String layerFilename="/maps/lvl_"+levelNo+"_"+layerNo+".map";

      System.out.println("Loading map: "+layerFilename);

      try{

         // The file must hold at least mapWidth*mapHeight big-endian 16-bit tiles: 150 by 50 tiles
         // is 15000 bytes.
         byte[] tileData=new byte[mapWidth*mapHeight*2];// 2 bytes per tile

         // Open the stream to the map file
         InputStream inStream=getClass().getResourceAsStream(layerFilename);

                   // readFully reads on until the whole layer is in, and throws if the file ends
                   // first.
                   new DataInputStream(inStream).readFully(tileData);//read the whole Layer
         inStream.close();

         // The file runs row by row (y outer, x inner) while the array is indexed [x][y].
         int[][] layerData=new int[mapWidth][mapHeight];
         int tileNum   =0;

         DataInputStream dIs=new DataInputStream(new ByteArrayInputStream(tileData));


         for (int y=0;y<mapHeight;++y){
            for (int x=0;x<mapWidth;++x){

               tileNum =dIs.readShort()&0xFFFF;// convert to UNSIGNED by &0xFFFF
               layerData[x][y]=tileNum;
            }
         }

         dIs.close();

         return layerData;

      }
      catch (Exception e){

         // Any failure, including a missing resource, for which getResourceAsStream returns null,
         // is printed and yields null.
         System.out.println("ERROR LOADING LAYER:"+layerFilename+"!  "+e);
         return null;
      }
   }

   public final int getForegroundFlags(int x, int y){
      
      // outside the map: 0 above or below, 1 to the left or right
      if(y<0 || y/12>=mapHeight){
         return 0;
      }
      // x<0 is tested separately because integer division truncates toward zero: x = -5 gives x/12
      // = 0, which would pass the upper test. A point outside both ways returns 0, since y is
      // checked first.
      if(x<0 || x/12>=mapWidth){
         return 1;
      }
      
      int t1 =foregroundLayer[x/12][y/12];
      return tileFlags[t1];
   }
   
   public final int getFlags(int x, int y, int layer){
      
      // outside the map: 0 above or below, 1 to the left or right
      if(y<0 || y/12>=mapHeight){
         return 0;
      }
      if(x<0 || x/12>=mapWidth){
         return 1;
      }
      
      // Any layer number other than 0 to 3 reads baseLayer.
      int[][] layerType=baseLayer;
      switch(layer){
         case 0:
            layerType=baseLayer;
            break;
         case 1:
            layerType=foregroundLayer;
            break;
         case 2:
            layerType=overlayLayer;
            break;
         case 3:
            layerType=objectLayer;
            break;
      }
      
      int t1 =layerType[x/12][y/12];
      return tileFlags[t1];
   }
   
   public final int getForegroundTile(int x, int y){
      
      // outside the map: 0 above or below, 1 to the left or right
      if(y<0 || y/12>=mapHeight){
         return 0;
      }
      if(x<0 || x/12>=mapWidth){
         return 1;
      }
      
      return foregroundLayer[x/12][y/12];
   }
   
   public final int getTile(int x, int y, int layer){
      
      // outside the map: 0 above or below, 1 to the left or right
      if(y<0 || y/12>=mapHeight){
         return 0;
      }
      if(x<0 || x/12>=mapWidth){
         return 1;
      }
      
      // Returns the raw tile number rather than its flags; outside the map the result is the same
      // 0 or 1 as the flag getters, not a tile read from the map.
      int[][] layerType=baseLayer;
      switch(layer){
         case 0:
            layerType=baseLayer;
            break;
         case 1:
            layerType=foregroundLayer;
            break;
         case 2:
            layerType=overlayLayer;
            break;
         case 3:
            layerType=objectLayer;
            break;
      }
      
      return layerType[x/12][y/12];
   }
   
   /**
    * There is no range check here, unlike the getters: x and y must be inside the map or the store
    * throws ArrayIndexOutOfBoundsException.
    */
   public final void setForegroundTile(int x, int y, int tileNo){
      foregroundLayer[x/12][y/12]=tileNo;
   }

   public final void setTile(int x, int y, int tileNo, int layer){

      // Layer numbers outside 0 to 3 write to baseLayer.
      int [][]layerType=baseLayer;
      switch(layer){
         case 0:
            layerType=baseLayer;
            break;
         case 1:
            layerType=foregroundLayer;
            break;
         case 2:
            layerType=overlayLayer;
            break;
         case 3:
            layerType=objectLayer;
            break;
      }

      layerType[x/12][y/12]=tileNo;
   }
  
   /**
    * The base layer is not written; load() reads it back from the level's resource.
    */
   public final void save(DataOutputStream out)throws Exception {

      out.writeInt(mapWidth);
      out.writeInt(mapHeight);

      out.writeInt(cameraX);
      out.writeInt(cameraY);
      out.writeInt(animFrame);
      out.writeInt(currentLevel);
      
      writeLayer(foregroundLayer,out);      
      writeLayer(overlayLayer,   out);
      writeLayer(objectLayer,   out);
   }

   /**
    * Writes column by column (x outer), the same order readLayer() reads; writeShort keeps the low
    * 16 bits, which readShort()&0xFFFF restores for tiles 0 to 65535.
    */
   public final void writeLayer(int[][] layer, DataOutputStream out)throws Exception{
      for(int l=0; l<layer.length; ++l){
         
         for(int s=0; s<layer[l].length; ++s){
            out.writeShort(layer[l][s]);
         }
      }      
   }
   
   public final void load(DataInputStream in)throws Exception {

      // mapWidth and mapHeight must be read before the layers, because readLayer() sizes its
      // arrays from them.
      mapWidth =in.readInt();
      mapHeight=in.readInt();

      cameraX     =in.readInt();
      cameraY     =in.readInt();
      animFrame=in.readInt();
      currentLevel=in.readInt();
     
      foregroundLayer =readLayer(in);
      overlayLayer    =readLayer(in);
      objectLayer     =readLayer(in);
      
      baseLayer =loadLayerData(currentLevel,0);
    }
   
   public final int[][] readLayer(DataInputStream in)throws Exception{

      // Forces a collection and prints free memory in KB before each layer allocation.
      System.gc();
      System.out.println("MEM: "+(Runtime.getRuntime().freeMemory()/1024));
      
      int [][]layer= new int[mapWidth][mapHeight];
            
      for(int l=0; l<layer.length; ++l){
         for(int s=0; s<layer[l].length; ++s){
            layer[l][s]=in.readShort()&0xFFFF;
         }
      }
        
      return layer;
   }
   
   public final int[] loadTileArray(String filename, int size){

      int[] tileArray;
      tileArray=new int[size];

      try{

         //Open the stream to the BIN file
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(filename));
         int tileNum;

         // Entries are unsigned 16-bit values; a file shorter than size entries throws and the
         // method returns null.
         for(int f=0; f<tileArray.length; f++){

            tileNum =in.readShort()&0xFFFF;
            tileArray[f]=tileNum;

         }

         in.close();

         return tileArray;

      }
      catch (Exception e){
         System.out.println("ERROR LOADING ARRAY:"+filename+"!  "+e);
      }

      return null;
   }
   
   public final void initBuffers(){

      // Each buffer is 192 by 180 px: 16 tiles wide and 14 tiles plus one spare row tall. Only
      // bufferA gets the initial base layer.
      bufferA=Image.createImage(viewTilesX*12,
                                viewTilesY*12 + 12);

      Graphics g=bufferA.getGraphics();

      bufferB=Image.createImage(viewTilesX*12,
                                viewTilesY*12 + 12);

      drawBaseLayer(g,0,0);
   }
   
   public final void drawBaseLayer(Graphics g, int cx, int cy){
 
      int sx=cx/12, sy=cy/12;

      int x1,x2;  
      int tile;

      // cx and cy are pixels but only their whole-tile part is used; the sub-tile offset is
      // applied when the buffer is drawn to the screen.
      for (int y=0; y<viewTilesY+2 && y+sy<mapHeight; ++y){
         for (int x=0; x<viewTilesX && x+sx<mapWidth; ++x){

            if((tile=baseLayer[x+sx][y+sy])!=0){
               g.setClip(x*12, y*12, 12, 12);
              
               // TILEMAP SPRITE DRAW
               x1 = tile%28;
               x2 = tile/28;

               g.drawImage(Resources.tilesImage,-x1*12+x*12,-x2*12+y*12,0);
            }
         }
      }
     
      System.out.println(System.currentTimeMillis());
   }
   
   /**
    * bufferFlip picks which buffer updateScroll() writes; lastTileX and lastTileY are the tile
    * position of the previous call, starting at 0; dg is the Graphics of the buffer being written.
    */
   public boolean bufferFlip;
   public int lastTileX, lastTileY;
   public Graphics dg;
   
   /**
    * Copies the previous buffer shifted by whole tiles and redraws only the exposed row or column.
    * The constants 16, 14, 168 (14*12) and 180 (15*12) assume a 16x14 view. Example: a camera
    * moving one tile right gives dx -1, so the old image shifts 12 px left and column 15 is
    * redrawn.
    */
   public final void updateScroll(int cx, int cy){

      int sx=cx/12, sy=cy/12;
      int x1,x2;  
      int tile;
      
      // Flip buffers
      if(bufferFlip==false){
         dg=bufferA.getGraphics();
         prevImage=bufferB;
      }
      else{
         prevImage=bufferA;
         dg=bufferB.getGraphics();
         
      }

      // Draw the previous buffer content, shifted by the tile movement, into the new buffer
      int dx=lastTileX-sx;
      int dy=lastTileY-sy;

      lastTileX=sx;
      lastTileY=sy;

      // Big jump, just redraw the screen
      if(dx>1 || dx<-1 || dy>1 || dy<-1){
         drawBaseLayer(dg,cx,cy);
         dx=0; dy=0;
      }

      dg.drawImage(prevImage,dx*12,dy*12,0);

      // New top row
      if(dy==1){
         // Camera one tile up gives dy 1: the old image moved 12 px down, so row 0 is new. These
         // loops draw every tile including 0 and do not check map bounds, so the view must lie at
         // least 16 tiles wide and 15 tall inside the map.
         for (int x=0;x<16;++x){
            tile=baseLayer[x+sx][0+sy];
            dg.setClip(x*12,0, 12, 12);
               // TILEMAP SPRITE DRAW
               x1 = tile%28;
               x2 = tile/28;

               dg.drawImage(Resources.tilesImage,-x1*12+x*12,-x2*12+0,0);
         }
      }
      // New bottom row
      if(dy==-1){
         for (int x=0;x<16;++x){
            tile=baseLayer[x+sx][14+sy];
            dg.setClip(x*12,168, 12, 12);
               // TILEMAP SPRITE DRAW
               x1 = tile%28;
               x2 = tile/28;

               dg.drawImage(Resources.tilesImage,-x1*12+x*12,-x2*12+168,0);
         }
      }

      // New left column
      if(dx==1){
         for (int y=0;y<14;++y){
            tile=baseLayer[0+sx][y+sy];
            dg.setClip(0,y*12, 12, 12);
               // TILEMAP SPRITE DRAW
               x1 = tile%28;
               x2 = tile/28;

               dg.drawImage(Resources.tilesImage,-x1*12+0,-x2*12+y*12,0);
         }
      }
      // New right column
      if(dx==-1){
         for (int y=0;y<14;++y){
            tile=baseLayer[15+sx][y+sy];
            dg.setClip(180,y*12, 12, 12);
               // TILEMAP SPRITE DRAW
               x1 = tile%28;
               x2 = tile/28;
               dg.drawImage(Resources.tilesImage,-x1*12+180,-x2*12+y*12,0);
               
         }
      }
   }
   
   public Image bufferA, bufferB;
   
   public final void renderScrolling(Graphics g, int cx, int cy){
      
      // Toggling first means updateScroll() writes the buffer that is then shown: a flip to false
      // writes and shows bufferA, a flip to true bufferB.
      bufferFlip=!bufferFlip;
      
      // Update the buffers
      updateScroll(cx, cy);

      // Draw to the screen
     
      g.translate(-cx%12, -cy%12);
      if(bufferFlip==false){
         g.drawImage(bufferA,0,0,0);
      }
      else{
         g.drawImage(bufferB,0,0,0);
      }
      g.translate(cx%12, cy%12);
      
   }
}
