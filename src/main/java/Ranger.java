/*
 * Drives an enemy with a state machine. think counts frameCounter down and dispatches on state.
 * States 0 and 1 play the idle or hurt animation until hidden is set, then switch to walking.
 * Walking picks an attack from aimAt or steps along the ground near homeX. Each attack state acts
 * on the tick advance returns 1 and returns to idle once hidden is set. Stats come from
 * per-difficulty tables, and an item carrier is stronger and drops its item when it dies.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Ranger extends Actor
{

	public Level level;
	public int state;
	public int idleAnim;
	public int walkAnim;
	public int hurtAnim;
	public int deathAnim;
	public int deathAnimType1;
	public int deathAnimType2;
	public int deathAnimType3;
	public int blastAnim;
	public int attackEffectAnim;
	public int fireArrowAnim;
	/**
	 * Every table is indexed by Actor.difficulty, so it must be 0 to 2.
	 */
	public static final int damages[] = {
		15, 20, 30
	};
	public static final int healthPoints[] = {
		5, 9, 15
	};
	public static final int scores[] = {
		400, 500, 700
	};
	/**
	 * This value is stored in range, as is alertDistance for carriers.
	 */
	public static final int aimRanges[] = {
		64, 80, 80
	};
	public static final int patrolRadius[] = {
		112, 128, 144
	};
	public static final int carrierHealthPoints[] = {
		25, 50, 100
	};
	public static final int carrierDamages[] = {
		15, 20, 30
	};
	public static final int xpValue[] = {
		3000, 5000, 7000
	};
	public static final int alertDistance[] = {
		64, 64, 64
	};
	/**
	 * patrolRange is the largest allowed distance from homeX while walking. Carriers get 300, but
	 * patrol lets them pass it anyway.
	 */
	public int patrolRange;
	public int homeX;
	public boolean dropsItem;
	public Enemy dropItem;

	public Ranger(int i, int j, Level level, Enemy drop)
	{
		// The ten animation indices set below point into level.cutthroatAnim.
		super(i, j, level.cutthroatAnim, Resources.cutthroatImage, 6);
		idleAnim = 0;
		walkAnim = 1;
		hurtAnim = 2;
		deathAnim = 3;
		deathAnimType1 = 4;
		deathAnimType2 = 5;
		deathAnimType3 = 6;
		blastAnim = 7;
		attackEffectAnim = 8;
		fireArrowAnim = 9;
		this.level = level;
		if(drop != null)
			dropsItem = true;
		dropItem = drop;
		// health holds remaining health, since hurt subtracts from it, and attackDamage is the damage
		// of each blow. At difficulty 1 an item carrier gets 50 health and hits for 20; a plain
		// one gets 9 health and hits for 20.
		if(dropsItem)
		{
			health = carrierHealthPoints[Actor.difficulty];
			super.attackDamage = carrierDamages[Actor.difficulty];
			scoreValue = xpValue[Actor.difficulty];
			range = alertDistance[Actor.difficulty];
			patrolRange = 300;
		} else
		{
			health = healthPoints[Actor.difficulty];
			super.attackDamage = damages[Actor.difficulty];
			scoreValue = scores[Actor.difficulty];
			range = aimRanges[Actor.difficulty];
			patrolRange = patrolRadius[Actor.difficulty];
		}
		setState(0);
		homeX = i;
	}

	public final void think()
	{
		// die sets onGround, so after death each tick only calls fall and the state machine stops.
		if(super.onGround)
		{
			fall();
			return;
		}
		// frameCounter counts down to zero and stops there.
		if(frameCounter > 0)
			frameCounter--;
		switch(state)
		{
		case 0: // '\0'
		case 1: // '\001'
			idle();
			break;
		case 2: // '\002'
			patrol();
			break;
		case 3: // '\003'
			fireArrow();
			break;

		case 4: // '\004'
			blast();
			break;
		case 5: // '\005'
			attackEffect();
			break;
		}
	}

	public final void attackEffect()
	{
		if(hidden)
		{
			setState(0);
			return;
		}
		if(advance()== 1)
		{
			int areaX = tileX();
			int areaW = width;
			// The box spans the body width and the half height just above tileY. It is applied
			// only on the tick advance returns 1.
			int areaY = tileY() - height / 2;
			int areaH = height / 2;
			level.player.checkHitbox(areaX, areaY, areaW, areaH, attackDamage);
		}
	}

	public final void blast()
	{
		if(hidden)
		{
			setState(0);
			return;
		}
		if(advance()== 1)
		{
			// The box sits one body width beside the ranger on the side it faces; direction 0 is
			// left.
			int areaX = tileX() + (direction == 0 ? -width : width);
			int areaW = width;
			// The box starts 8 px below tileY.
			int areaY = tileY() + 8;
			int areaH = height / 2;
			level.player.checkHitbox(areaX, areaY, areaW, areaH, attackDamage);
		}
	}

	public final void fireArrow()
	{
		if(hidden)
		{
			setState(0);
			return;
		}
		if(advance()== 1)
		{
			// The arrow spawns 6 px left of or 30 px right of posX, 20 px lower. As a type 2 arrow
			// it takes smallDamage in place of the 5 passed here.
			int offset = direction == 0 ? -6 : 30;
			level.addPickup(new Arrow(posX + offset, posY + 20, direction, level, false, 2, 5));
		}
	}

	public final void patrol()
	{
		boolean flag = false;
		// flag keeps the ranger facing the player at an edge or limit instead of turning back to
		// idle.
		if(isHit(level.player, homeX, patrolRange))
		{
			flag = true;
			direction = facingLeft;
		}
		int aim = aimAt(level.player);
		// aimAt value 1 starts the melee effect, 2 and 3 the blast, and 4 to 6 the arrow. Other
		// nonzero values update direction but fall through to walking.
		if(aim != 0)
		{
			direction = facingLeft;
			switch(aim)
			{
			case 1: // '\001'
				state = 5;
				respawn(attackEffectAnim, true);
				return;

			case 2: // '\002'
			case 3: // '\003'
				state = 4;
				respawn(blastAnim, true);
				return;

			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
				state = 3;
				respawn(fireArrowAnim, true);
				return;
			}
		}
		// walk on while there is ground ahead, no wall, and the ranger stays within its patrol range
		if(direction == 0)
		{
			// The ranger steps only if the tile under its left foot is solid and the one 8 px
			// higher is not. With homeX 100 and patrolRange 112, a step from -11 to -13 gives
			// distance 113, so it is undone.
			if((level.tileMap.getForegroundFlags(posX, posY + getHeight()) & 1) == 1 && (level.tileMap.getForegroundFlags(posX, posY + getHeight() - 8) & 1) != 1)
			{
				posX -= 2;
				if(Math.abs(homeX - posX) < patrolRange || dropsItem)
				{
					advance();
					return;
				}
				posX += 2;
				if(flag)
					return;
				direction = 1;
				setState(0);
				return;
			}
			if(flag)
			{
				return;
			} else
			{
				direction = 1;
				setState(0);
				return;
			}
		}
		// This mirrors the left case, probing at the right edge, posX plus getWidth.
		if((level.tileMap.getForegroundFlags(posX + getWidth(), posY + getHeight()) & 1) == 1 && (level.tileMap.getForegroundFlags(posX + getWidth(), posY + getHeight() - 8) & 1) != 1)
		{
			posX += 2;
			if(Math.abs(homeX - posX) < patrolRange || dropsItem)
			{
				advance();
				return;
			}
			posX -= 2;
			if(flag)
				return;
			direction = 0;
			setState(0);
			return;
		}
		if(flag)
		{
			return;
		} else
		{
			direction = 0;
			setState(0);
			return;
		}
	}

	public final void idle()
	{
		if(hidden)
		{
			setState(2);
			return;
		} else
		{
			advance();
			return;
		}
	}

	public final void paintExtra(Graphics g)
	{
		super.paintSprite(g);
	}

	public final void hurt(int dmg, boolean heavyHit)
	{
		// values from 1000 up are attack codes; they pick the death animation
		int code = dmg;
		// damageFor turns a code into real damage, while code keeps the value so a killing 2000
		// picks deathAnimType2.
		if(dmg >= 1000)
			dmg = damageFor(dmg);
		health -= dmg;
		if(health <= 0)
		{
			if(code == 1000)
			{
				die(deathAnimType1);
				return;
			}
			if(code == 2000)
			{
				die(deathAnimType2);
				return;
			}
			if(code == 3000)
			{
				die(deathAnimType3);
				return;
			} else
			{
				die(deathAnim);
				return;
			}
		} else
		{
			// A surviving ranger gets 10 ticks of frameCounter and restarts from the hurt
			// animation, which cancels any attack in progress.
			frameCounter = 10;
			setState(1);
			return;
		}
	}

	public final void die(int i)
	{
		super.onGround = true;
		respawn(i, false);
		// The body falls away from the side the ranger faced.
		fallDirection = direction == 0 ? 1 : 0;
		if(dropItem != null)
		{
			// The carried item is placed at the ranger's position and added to the level.
			dropItem.x = posX;
			dropItem.y = tileY();
			level.addBlock(dropItem);
		}
	}

	public final void setState(int i)
	{
		switch(i)
		{
		case 0: // '\0'
			respawn(idleAnim, false);
			break;

		case 1: // '\001'
			respawn(hurtAnim, false);
			break;

		case 2: // '\002'
			respawn(walkAnim, true);
			break;
		}
		// state is stored for any value. States 3 to 5 have no case here because patrol starts
		// their animations itself.
		state = i;
	}

	public final void saveState(DataOutputStream ds)
		throws Exception
	{
		// 4 goes out first. When dropsItem is true the item is saved inline before the base state,
		// and restoreState rebuilds it as a new Enemy.
		ds.writeInt(4);
		ds.writeInt(homeX);
		ds.writeInt(patrolRange);
		ds.writeInt(state);
		ds.writeBoolean(dropsItem);
		if(dropsItem)
			dropItem.save(ds);
		saveExtra(ds);
	}

	public final void restoreState(DataInputStream ds)
		throws Exception
	{
		homeX = ds.readInt();
		patrolRange = ds.readInt();
		state = ds.readInt();
		dropsItem = ds.readBoolean();
		if(dropsItem)
		{
			dropItem = new Enemy(0, 0, level);
			dropItem.load(ds);
		}
		loadState(ds);
	}
}
