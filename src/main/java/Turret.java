/*
 * Drives a tiered ground enemy that patrols back and forth within patrolRange of spawnX and
 * attacks the player. Each think() tick first checks aimAt(level.player); a nonzero result, when
 * not already reacting or in WAIT, goes to reactTo(), which picks a flame hitbox for aims 1 to 3
 * or an arrow for aims 4 to 6. Otherwise the current state runs: WALK moves 2 px a tick, TURN
 * flips direction once hidden is set, SHOOT and FLAME act when advance() returns 1, and WAIT
 * follows a non-lethal hit. saveState() and loadFields() persist state, reacting and the patrol
 * fields before the base-class data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor{
   
   public  Level level;
   /**
    * map is the level's TileMap, kept for the floor and wall probes in walk().
    */
   public  TileMap      map;
   
   public int state;
   /**
    * reacting is set only by reactTo() and cleared by every setState(), so no new aim is taken
    * until the next state change.
    */
   public boolean reacting;
   
   // GUNNER TIER SETTINGS
   public static final int[] arrowDamages   ={5,    10,   20};
   public static final int[] damages   ={5,    10,   15};
   public static final int[] healthPoints={5,     9,    15};
   public static final int[] scores ={150, 250,  400};
   public static final int[] aimRanges={48,    64,   80};
   public static final int[] patrolRanges  ={96,    112,  128};
   
   public int spawnX;
   public int patrolRange;
   
   private static final int STATE_WALK=0,    STATE_TURN=1, 
            STATE_SHOOT=2,  STATE_FLAME=4, STATE_WAIT=5;
   
   public Turret(int x, int y, Level theLevel){
      super(x,y,theLevel.soldierAnim, Resources.soldierImage,10);
      
      this.level=theLevel;
      this.map=theLevel.tileMap;
      
      // The state is set before the tier values; setState() does not read them.
      setState(STATE_TURN);
      
      super.range    =aimRanges[difficulty];             //setting the tier values
      super.health=healthPoints[difficulty];
      super.attackDamage    =damages[difficulty];
      super.scoreValue=scores[difficulty];
     
      spawnX=x;
      
      patrolRange=patrolRanges[difficulty];
      
   }
   
   
   
   public final void think(){
      // After die(), onGround is set and each tick only calls fall().
      if(super.onGround){
         fall();
         return;
      }
      
      if(super.frameCounter>0){
         super.frameCounter--;
      }
     
      int aim;
      // No new reaction happens while already reacting or while stunned in WAIT. reactTo sets
      // reacting, and setState clears it.
      if(reacting==false && state!=STATE_WAIT && (aim=aimAt(this.level.player)) != 0){
         reactTo(aim);
         return;
      }
      
      switch(state){
         case STATE_WALK:
            walk();
            break;
         case STATE_TURN:
            turnAround();
            break;
         case STATE_SHOOT:
            shoot();
            break;
         case STATE_FLAME:
            flame();
            break;
         case STATE_WAIT:
            recover();
            break;
      }
   }
   
   public final void recover(){
      
      // WAIT lasts until hidden is set, then goes to TURN rather than straight back to WALK.
      if(hidden){
         setState(STATE_TURN);
         return;
      }
      
      advance();
      
   }
   
   public final void shoot(){
      
      if(hidden){
         
         reacting=false;
         setState(STATE_TURN);
         return;
      }
      
      
      int c=advance();
      // An advance() result of 1 fires exactly one Arrow on that tick.
      if(c==1){

         // When facing right, the arrow starts width pixels to the right of tileX().
         int posX=tileX()+((direction==0)?0:width);
         
         Arrow shot=new Arrow(posX,
            tileY(),
            super.direction, this.level, false, 0,
            arrowDamages[difficulty]);
         
         level.addPickup(shot);   
         
      }
   }
   public final void flame(){
     
      if(hidden){
         
         reacting=false;
         setState(STATE_TURN);
         return;
      }
      
      
      
      
      int c=advance();
      if(c==1){
         // The flame box sits in front of the turret: width wide, half the body tall,
         // starting 8 px below tileY().
         int boxX=tileX()+((direction==0)?-width:width);
         int boxY=tileY()+8;
         int height=super.height/2;

         // checkHitbox() gets attackDamage, the damages tier value, not arrowDamages.
         level.player.checkHitbox(boxX,boxY,width,height, super.attackDamage);
      }
      
   }
   
   public final void reactTo(int aim){
      reacting=true;
      
      // direction is copied from facingLeft before the attack starts, so the arrow or flame box
      // uses that side.
      direction=facingLeft;
      
      // state is assigned directly, not through setState(), so reacting stays true. Aims 1 to 3
      // choose FLAME with respawn(2, true), 4 to 6 SHOOT with respawn(1, true); any other nonzero
      // aim keeps the current state but still sets reacting.
      switch(aim){
         case 1:
         case 2:
         case 3:
            state=STATE_FLAME;
            respawn(2,true);
          
         break;
         case 4:
         case 5:
         case 6:
            state=STATE_SHOOT;
            respawn(1, true);
         break;
      }
   }
   
   public final void turnAround(){
      
      if(hidden){
         // Direction flips only once hidden is set, then walking starts the other way.
         if(direction==0){
            direction=1;
         }
         else{
            direction=0;
         }
         
         setState(STATE_WALK);
         
         return;
      }

      advance();
   }
   
                      
   public final void walk(){
     
      if(direction==0){//balra
         // The turret turns if the flags at posY+36 under its leading edge fail isSolid(..., 0),
         // or if bit 0x01 is set one tile higher at posY+24. Outside the left or right map edge
         // the flags are 1, so the map edge also turns it.
         if(!isSolid(map.getForegroundFlags(super.posX, super.posY+36), 0)||(map.getForegroundFlags(super.posX, super.posY+36 - 12)&0x01)==0x01){
            setState(STATE_TURN);
            return;
         }
         
         // advance() runs before the 2-px step.
         advance();
         
         super.posX-=2;
         // It turns once it is patrolRange (96, 112 or 128 px) from spawnX. The 2-px step is not
         // undone.
         if(Math.abs(spawnX-posX)>=patrolRange){
            setState(STATE_TURN);
            return;
         }
                            
      }
      else{
         if(!isSolid(map.getForegroundFlags(super.posX+getWidth(), super.posY+36), 0)||(map.getForegroundFlags(super.posX+getWidth(), super.posY+36 - 12)&0x01)==0x01){
            setState(STATE_TURN);
            return;
         }
         
         advance();
         
         super.posX+=2;
         // Example: spawnX 100 and patrolRange 96; the step that reaches posX 196 turns the turret
         // there.
         if(Math.abs(spawnX-posX)>=patrolRange){
            setState(STATE_TURN);
            return;
         } 
      }
      
      
   }
   
   public final void paintExtra(Graphics g){
      super.paintSprite(g);
   }
   
   public final void setState(int newState){
      // SHOOT and FLAME get their animations in reactTo, not here. Every call clears reacting.
      switch(newState){
         case STATE_WALK:
            respawn(4,true);
            break;
         case STATE_TURN:
            respawn(0,false);
            break;
         case STATE_WAIT:
            respawn(3,     false);
            break;
      }
      reacting=false;
      state=newState;
   }
   
   public final void hurt(int damage, boolean heavyHit){
      
      int d = damage;
      
      if(damage>=1000){
         damage=damageFor(damage);
      }
      
      super.health-=damage;
      
      if(super.health<=0){
         
         // Death types differ from Chaser: 1000 gives 7, 2000 gives 6, 3000 gives 8, any other
         // killing damage 5; codes of 1000 and above are first converted by damageFor().
         if(d==1000){
            die(7);
            return;
         }
         else if(d==2000){
            die(6);
            return;
         }
         else if(d==3000){
            die(8);
            return;
         }
         
         die(5);
         return;
      }
     
      // A surviving hit sets frameCounter to 10 and WAIT; think() skips aiming while in WAIT.
      frameCounter=10;
      setState(STATE_WAIT);
      
   }
   
   public final void die(int type){

      // onGround makes think() only call fall() afterwards; fallDirection is set opposite to
      // direction.
      super.onGround=true;
      
      respawn(type,false);
      fallDirection=(direction==0)?1:0;
      
   }
   
   public final void saveState(DataOutputStream out) throws Exception{
      
      // Type tag 2. loadFields() does not read it, so the reader must consume it first. The field order
      // must match loadFields().
      out.writeInt(2);
      
      out.writeInt(state);
      out.writeBoolean(reacting);
      
      out.writeInt(spawnX);
      out.writeInt(patrolRange);
      
      // Base-class data goes last, read back by loadState(in) after the fields.
      saveExtra(out);
   }

   public final void loadFields(DataInputStream in) throws Exception{
      
      state  =in.readInt();
      reacting=in.readBoolean();
      
      spawnX=in.readInt();
      patrolRange=in.readInt();

      loadState(in);
   }
}
