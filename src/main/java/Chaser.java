/*
 * Drives a tiered enemy through a four-state machine ticked by think(): BOUNCE, IDLE, SHOOT and
 * PATROL. While bouncing or patrolling it checks aimAt(level.player), and a nonzero result while
 * facingLeft equals direction starts an attack that picks a spinner angle and enters SHOOT, where
 * an advance() result of 1 adds a Spinner to the level. Patrol moves 2 px a tick and falls back to
 * BOUNCE at a blocked probe or the patrol limit; BOUNCE flips direction and resumes patrol once
 * hidden is set. Non-lethal hits send it to IDLE; saveState() and loadFields() persist the state
 * fields before the base-class data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Actor{
   
   public  Level             level;
   // values per tier        //0        1         2
   public static final int[] healthByTier    ={1,       1,        2,};
   public static final int[] damageByTier    ={3,       5,       10,};
   public static final int[] scoreByTier    ={50,     100,      200,};
   public static final int[] rangeByTier={64,   80,   80,};
   public static final int[] patrolRangeByTier  ={80,     112,     128,};
   
   public int patrolRange, //max distance from spawnX while patrolling
      spawnX;
   
   /**
    * state holds one of the STATE_ constants; attackState and spinnerAngle are set together by
    * startAttack() and read when SHOOT begins and when a Spinner is made.
    */
   public int state, 
       attackState, 
         spinnerAngle;
    
   
   private static final int STATE_BOUNCE =0,
                           STATE_IDLE   =1,
                           STATE_SHOOT  =2,
                           STATE_PATROL =3;
   
   private static final int ATTACK_INDIRECT=2,
                           ATTACK_DIRECT  =3;
 
   public Chaser(int mx, int my, Level theLevel){
      super(mx, my+1,theLevel.ratterAnim,Resources.ratterImage,6);
      this.level=theLevel;
     
      super.health   =healthByTier[difficulty];
      super.attackDamage =damageByTier[difficulty];
      super.scoreValue =scoreByTier[difficulty];
      super.range       =rangeByTier[difficulty];
      this.patrolRange=patrolRangeByTier[difficulty];
      spawnX=mx;
      
      // Starting in BOUNCE means the chaser waits for hidden before its first patrol step.
      setState(STATE_BOUNCE);
   }
   
   
   public final void think(){
      // Once die() has set onGround, every later tick only calls fall(), so no state method runs
      // again.
      if(super.onGround){
         fall();
         return;
      }
      
      // hurt() sets frameCounter to 10; it counts down one per tick and stops at 0.
      if(super.frameCounter>0){
         super.frameCounter--;
      }
    
      switch(state){
         case STATE_BOUNCE:
            bounce();
            break;
         case STATE_IDLE:
            idle();
            break;
         case STATE_SHOOT:
            shoot();
            break;
         case STATE_PATROL:
            patrol();
            break;
      }
   }
   
   
   public final void startAttack(){
      
      // The threshold is range/3 + range/2 with integer division: range 80 gives 26+40 = 66, range
      // 64 gives 21+32 = 53. Below it the chaser uses ATTACK_INDIRECT with angle 10, otherwise
      // ATTACK_DIRECT with angle 20.
      if(Math.abs(super.attackTimer)<super.range/3 + super.range/2){
         attackState=ATTACK_INDIRECT;
         spinnerAngle=10;
      }
      else{
         attackState=ATTACK_DIRECT;
         spinnerAngle=20;
      }
      
      // setState must come after the choice, because entering SHOOT calls respawn with the
      // attackState just set.
      setState(STATE_SHOOT);
   }
   
   public final void patrol(){
      
      // attack when a target is found while facing it
      int aim=aimAt(level.player);
      if(aim!=0 && super.facingLeft==direction){
         startAttack();
         return;
      }
      
      // Bit 0x01 must be set under the leading edge at tileY()+12 and clear one tile higher at
      // tileY(), or the chaser bounces without moving. getForegroundFlags returns 1 beyond the
      // map's left and right edges, so both probes have the bit there and reaching a side edge
      // also sends it back to BOUNCE.
      if(direction==0){//balra
         if((level.tileMap.getForegroundFlags(super.posX, tileY()+12)&0x01)==0x01){
            if((level.tileMap.getForegroundFlags(super.posX, tileY()+12-12)&0x01)==0x01){
               setState(STATE_BOUNCE);
               return;
            }
            else{
               super.posX-=2;
               // The step is undone, so the chaser never ends a tick patrolRange or more from
               // spawnX.
               if(Math.abs(super.posX-spawnX)>=patrolRange){
                  super.posX+=2; //1 back
                  setState(STATE_BOUNCE);
                  return;
               } 
            }
         }
         else{
            setState(STATE_BOUNCE);
            return;
         }
         
      }
      else{
         // Facing right, the probes use posX+getWidth(), the leading edge on that side.
         if((level.tileMap.getForegroundFlags(super.posX+getWidth(), 
            tileY()+12)&0x01)==0x01){
            if((level.tileMap.getForegroundFlags(super.posX+getWidth(), 
               tileY()+12-12)&0x01)==0x01){
            setState(STATE_BOUNCE);
            return;
            }
            else{
               super.posX+=2;
               // Example: spawnX 100 and patrolRange 80; a step from 178 to 180 reaches the limit
               // and is undone back to 178.
               if(Math.abs(super.posX-spawnX)>=patrolRange){
                  super.posX-=2; //1 back
                  setState(STATE_BOUNCE);
                  return;
               }
            } 
         }
         else{
            setState(STATE_BOUNCE);
            return;
         }
      }
      
      // advance() runs only on a tick where the step was kept.
      advance();
   }
   
   public final void idle(){
    
      // There is no return here, so advance() still runs on the tick that switches to BOUNCE.
      if(hidden){
         setState(STATE_BOUNCE);
      }
     
      advance();
   }
   
   public final void shoot(){

      if(hidden){
         setState(STATE_BOUNCE);
         return;
      }

      int c=advance();
      
      // The Spinner starts at the horizontal centre of the chaser and uses the spinnerAngle chosen
      // in startAttack().
      if(c==1){
         level.addPickup(new Spinner((super.posX+getWidth()/2), super.posY, super.direction, level,spinnerAngle));
      }
   }
   
   public final void bounce(){
     
      if(hidden){
         // Each time hidden is seen the direction flips, so patrols alternate sides between
         // bounces.
         if(direction==0){
            direction=1;
         }
         else{
            direction=0;
         }
         
         setState(STATE_PATROL);
         
         return;
      }
      
      // advance() runs before the aim check, so an attack can start on the same tick as a bounce
      // step.
      advance();
      
      // attack when a target is found while facing it
      int aim=aimAt(level.player);
      if(aim!=0 && super.facingLeft==direction){
         startAttack();
         return;
      }
      

   }
   
   public final void paintExtra(Graphics g){
      super.paintSprite(g);
   }
   
  
   
   public final void hurt(int damage, boolean heavyHit){
      
      int d = damage;
      
      // Values of 1000 and above are codes converted by damageFor. The original value d picks the
      // death type: 1000 gives 6, 2000 gives 8, 3000 gives 5, and anything else gives 7.
      if(damage>=1000){
         damage=damageFor(damage);
      }
      
      super.health-=damage;
      
      if(super.health<=0){
         
           if(d==1000){
             die(6);
            return;
         }
         else if(d==2000){
            die(8);
            return;
         }
         else if(d==3000){
            die(5);
            return;
         }
         
         die(7);
         return;
      }
     
      // A hit that leaves health above 0 sets frameCounter to 10 and IDLE, which holds until
      // hidden returns it to BOUNCE.
      frameCounter=10;
      setState(STATE_IDLE);
      
   }
   
   public final void die(int type){

      // Setting onGround makes think() call only fall() from now on; fallDirection is set opposite
      // to direction.
      super.onGround=true;
      
      respawn(type,false);
      fallDirection=(direction==0)?1:0;
      
   }
   
   public final void setState(int newState){
      switch(newState){
         // Only BOUNCE and SHOOT call respawn; IDLE and PATROL keep whatever the last respawn call
         // set.
         case STATE_BOUNCE: respawn(0,    true);
            break;
         case STATE_SHOOT:  respawn(attackState,     false);
            break;
      }
      
      state=newState;
   }
   

   public final void saveState(DataOutputStream out) throws Exception{
      
      // Type tag 3. loadFields() does not read it, so the reader must consume it first. The field order
      // must match loadFields().
      out.writeInt(3);
      
      out.writeInt(spawnX);
      out.writeInt(patrolRange);
      
      out.writeInt(state);
      out.writeInt(attackState);//state
      
     out.writeInt(spinnerAngle);
     
      // Base-class data goes last, matching loadState(in) at the end of loadFields().
      saveExtra(out);
   }

   public final void loadFields(DataInputStream in) throws Exception{
      
      spawnX          =in.readInt();
      patrolRange=in.readInt();

      
      state=in.readInt();
      attackState=in.readInt();
      spinnerAngle   =in.readInt();
      
      loadState(in);
   }
}
