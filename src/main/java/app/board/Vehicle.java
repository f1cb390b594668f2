/*
 * Simulates one vehicle on a tile height map in 16.16 fixed point. reset copies kind and position
 * from the attached Unit and picks size and motion per kind. Each tick, update moves only a
 * pending position (drawX, drawY, heightOffset): it applies velocity, stops at walls and targets,
 * plays out pushes, falls and bounces, steers kind 4 along path steps and runs kind 1 through a
 * timed trip out and back. commitPosition then makes the pending position current. Behaviour is
 * switched by bits in flags, and setGame must be called before anything that reads the world, such
 * as setPosition.
 */
package app.board;

public final class Vehicle
{

	public int[] params = {-1};
	private int kind;
	private int posX;
	private int posY;
	private int posZ;
	private int widthA;
	private int widthB;
	private int length;
	/**
	 * 0 skips the axis and chase updates in update (kind 1 excepted), 1 lets followLeader push
	 * vehicles of other types, 2 builds the chase zone, 3 ignores pushes, and 4 takes only flag
	 * 0x10000 from a push.
	 */
	private int motionType;
	private int vehicleId;
	// Angles are 16.16 fixed-point degrees; 23592960 is a full turn.
	private int heading;
	/**
	 * Displayed heading; kind 4 eases it toward heading by at most 10 degrees per tick, while the
	 * other paths copy heading into it directly.
	 */
	private int renderHeading;
	private int minAltitude;
	private int maxAltitude;
	private int selectedIndex;
	/**
	 * Set to +1 or -1 by followLeader to give the spin direction while flag 1 is set; 0 means no
	 * spin.
	 */
	private int turnScale;
	/**
	 * Path state for kind 4: state[0] is a cell index x tile + y tile * 128, state[1] is handed to
	 * takeStep, and state[2] and state[3] hold the next waypoint.
	 */
	public int[] state;
	/**
	 * Bit set read through hasFlag, addFlag and clearFlag; bit 256 marks a change of position or
	 * heading, which updateAltitudes checks.
	 */
	private int flags;
	/**
	 * Local x, y and z basis; axes[0] and axes[2] are rotated to match the heading whenever it
	 * changes.
	 */
	private FixedVector[] axes;
	public FixedVector axisX;
	public FixedVector positionAxis;
	public FixedVector focusAxis;
	/**
	 * Point 1.5 times the way toward the target, rebuilt on each moving tick for motionType 2 and
	 * tested by checkIntercept.
	 */
	private FixedVector chaseTarget;
	public FixedVector shadowAxis;
	/**
	 * Scratch vectors shared by the wall cast and the intercept checks, so their contents do not
	 * outlast one call.
	 */
	private FixedVector tempVecA;
	private FixedVector tempVecB;
	private TaxiGame game;
	private Unit unit;
	/**
	 * Pending position for this tick; posX and posY take it over only in commitPosition.
	 */
	private int drawX;
	private int drawY;
	private int heightOffset;
	private int velX;
	private int velY;
	private int speed;
	/**
	 * Vertical motion per tick: a positive value drops heightOffset below posZ and a negative one
	 * raises it; falling adds 160 per tick, up to 52428.
	 */
	private int slip;
	public int prevIndex;
	private int targetX;
	private int targetY;
	private int targetAngle;
	private int targetSpeed;
	private boolean hitLimitX;
	private boolean hitLimitY;
	public int nextIndex;
	private int stepSize;
	/**
	 * Ticks during which kind 4 does not steer; only bumpCooldown raises it and only setPosition
	 * zeroes it.
	 */
	private int cooldown;
	/**
	 * Waiting time for kind 1 at its target: it starts at 1000 and drops by 40 per tick.
	 */
	private int countdown;
	public int sideX;
	public int sideY;
	public int auxX;
	public int auxY;
	private int chaseAngleLimit;
	private int chaseHeadingLimit;
	private int chaseDistanceLimit;
	public boolean stepped;

	/**
	 * Allocates every vector once so updates can reuse them; targetX and targetY stay -1 until
	 * setTarget runs, and size and kind come from reset through setUnit.
	 */
	public Vehicle()
	{
		state = new int[4];
		axes = new FixedVector[3];
		axisX = new FixedVector();
		positionAxis = new FixedVector();
		focusAxis = new FixedVector();
		chaseTarget = new FixedVector();
		shadowAxis = new FixedVector();
		tempVecA = new FixedVector();
		tempVecB = new FixedVector();
		unit = null;
		velX = 0;
		velY = 0;
		speed = 0;
		slip = 0;
		stepSize = 131072;
		cooldown = 0;
		targetX = -1;
		targetY = -1;
		for(int i = 0; i < 3; i++)
			axes[i] = new FixedVector();

	}

	/**
	 * Raises cooldown to 25 plus Engine.nextRandom(25), plus another 25 when flag is set, but
	 * never shortens a longer cooldown that is already running.
	 */
	private void bumpCooldown(boolean flag)
	{
		int i = Engine.nextRandom(25) + 25;
		if(flag)
			i += 25;
		if(i > cooldown)
			cooldown = i;
	}

	/**
	 * Does nothing without a unit. Otherwise it zeroes motion, sets flags to 256 alone so the next
	 * updateAltitudes runs, and picks size, motion type and push step by kind; kind 6 keeps its
	 * previous stepSize.
	 */
	public final void reset()
	{
		if(unit != null)
		{
			kind = unit.kind;
			posY = unit.y;
			posX = unit.x;
			vehicleId = unit.id;
			heading = 0;
			renderHeading = 0;
			posZ = (minAltitude = maxAltitude = 0);
			flags = 256;
			velX = 0;
			velY = 0;
			speed = 0;
			slip = 0;
			drawX = posX;
			drawY = posY;
			turnScale = 0;
			switch(kind)
			{
			case 0:
				length = 4096;
				widthB = 2458;
				widthA = 2458;
				motionType = 1;
				stepSize = 98304;
				break;

			case 2:
				length = 32768;
				widthB = 65536;
				widthA = 65536;
				motionType = 4;
				stepSize = 0;
				break;

			case 8:
				length = 4096;
				widthB = 4096;
				widthA = 4096;
				motionType = 1;
				stepSize = 98304;
				break;

			case 9:
				length = 7537;
				widthB = 7700;
				widthA = 5579;
				motionType = 1;
				stepSize = 81920;
				break;

			case 10:
				length = 7537;
				widthB = 7700;
				widthA = 5579;
				motionType = 1;
				stepSize = 81920;
				break;

			case 12:
				length = 2458;
				widthB = 2458;
				widthA = 2458;
				motionType = 0;
				stepSize = 65536;
				// Kind 12 starts out facing the camera target through flag 512.
				addFlag(512);
				state[0] = 0;
				break;

			default:
				length = 2458;
				widthB = 2458;
				widthA = 2458;
				motionType = 0;
				stepSize = 65536;
				break;

			case 1:
				length = 8192;
				widthB = 2458;
				widthA = 2458;
				motionType = 0;
				stepSize = 0;
				// Kind 1 skips the wall cast (flag 128) and faces the camera target turned by 180
				// degrees (flag 2048).
				addFlag(128);
				addFlag(2048);
				break;

			case 4:
				length = 6000;
				widthB = 7160;
				widthA = 17588;
				motionType = 2;
				stepSize = 58982;
				break;

			case 6:
				length = 62783;
				widthB = 2458;
				widthA = 2458;
				motionType = 3;
				break;
			}
			// Both axes sit half a body length above the ground point: positionAxis at the pending
			// position and focusAxis at the committed one.
			positionAxis.set(drawX, heightOffset + (length >> 1), drawY);
			focusAxis.set(posX, posZ + (length >> 1), posY);
			axisX.set(widthA >> 1, 0, widthB >> 1);
			// sideY measures the horizontal half-diagonal; sideX also includes the half-height.
			sideY = axisX.length();
			axisX.set(widthA >> 1, length >> 1, widthB >> 1);
			sideX = axisX.length();
			axes[0].set(0x10000, 0, 0);
			axes[1].set(0, 0x10000, 0);
			axes[2].set(0, 0, 0x10000);
		}
	}

	/**
	 * Sets the committed and pending heights together so the next update starts from this height,
	 * and marks the vehicle as changed.
	 */
	public final void setHeight(int i)
	{
		posZ = (heightOffset = i);
		positionAxis.set(drawX, heightOffset + (length >> 1), drawY);
		focusAxis.set(posX, posZ + (length >> 1), posY);
		addFlag(256);
	}

	/**
	 * Teleports to (i, j) at the world's ground height, syncs the committed and pending values,
	 * and clears flags 1, 2, 4, 8 and 16 and the cooldown so no push, fall or block carries over.
	 */
	public final void setPosition(int i, int j)
	{
		posZ = (heightOffset = game.getWorld().getTileMap().heightAt(posX = drawX = i, posY = drawY = j));
		positionAxis.set(drawX, heightOffset + (length >> 1), drawY);
		focusAxis.set(posX, posZ + (length >> 1), posY);
		addFlag(256);
		clearFlag(1);
		clearFlag(2);
		clearFlag(4);
		clearFlag(8);
		clearFlag(16);
		cooldown = 0;
	}

	public final void setGame(TaxiGame game)
	{
		this.game = game;
	}

	/**
	 * Advances one tick in the pending fields only; commitPosition must follow to make the move
	 * current. flag records a change of position and flag1 a change of heading, and either one
	 * sets bit 256 at the end.
	 */
	public final void update(SearchBoard tileMap)
	{
		boolean flag = false;
		boolean flag1 = false;
		// A push marker (0x10000) set by followLeader lasts only until the next update for
		// motionType 4.
		if(motionType == 4)
			clearFlag(0x10000);
		if(speed == 0)
		{
			drawX = posX;
			drawY = posY;
		} else
		{
			drawX = posX + Engine.fixedMul(velX, speed);
			drawY = posY + Engine.fixedMul(velY, speed);
			if(hasFlag(1))
			{
				// A push loses 1/20 of its speed per tick, but at least 80, and never crosses
				// zero: 1000 becomes 920, 4000 becomes 3800 and 50 becomes 0.
				int k = -speed / 20;
				if(speed > 0 && k > -80)
					k = -80;
				else
				if(speed < 0 && k < 80)
					k = 80;
				int l = speed + k;
				if(speed >= 0 && l < 0 || speed <= 0 && l > 0)
					l = 0;
				speed = l;
			}
			if(hasFlag(64))
			{
				// A step that crosses the target snaps onto it (kind 4 excepted, since it steers
				// instead), so isAtTarget can find an exact match.
				if(posX <= targetX && drawX > targetX || posX >= targetX && drawX < targetX)
				{
					if(kind != 4)
						drawX = targetX;
					hitLimitX = true;
				}
				if(posY <= targetY && drawY > targetY || posY >= targetY && drawY < targetY)
				{
					if(kind != 4)
						drawY = targetY;
					hitLimitY = true;
				}
			}
			if(!hasFlag(128))
			{
				int i1 = posZ - tileMap.heightAt(posX, posY);
				if(VehicleController.castWall(posY, posX, i1, drawY, drawX, tileMap, tempVecA))
				{
					drawX = posX;
					drawY = posY;
					// A wall cancels this tick's move and keeps three quarters of the speed, e.g.
					// 2000 becomes 1500.
					speed = (speed * 3) >> 2;
					// Reflect the velocity off the wall normal.
					int j1 = -tempVecA.z;
					int i2 = -tempVecA.x;
					int i3 = Engine.fixedMul(j1, velX) + Engine.fixedMul(i2, velY);
					int k3 = i3 << 1;
					velX += Engine.fixedMul(j1, -k3);
					velY += Engine.fixedMul(i2, -k3);
				}
			}
			if(drawX != posX || drawY != posY)
				flag = true;
		}
		if(hasFlag(1) && turnScale != 0)
		{
			// A push spins the vehicle by 50 * speed * turnScale per tick, e.g. speed 1000 gives
			// 50000, about 0.76 degrees.
			heading = (heading + 50 * speed * turnScale) % 23592960;
			if(heading < 0)
				heading += 23592960;
			renderHeading = heading;
			flag1 = true;
		}
		if(hasFlag(512) || hasFlag(1024) || hasFlag(2048))
		{
			FixedVector l3 = game.getCameraTarget();
			int k1 = TaxiGame.angleOf(l3.z - posX, l3.x - posY);
			// Flags 512, 1024 and 2048 aim at the camera target; 1024 adds 90 degrees and 2048
			// subtracts 180, and the result is then wrapped into the range 0 to 360.
			if(hasFlag(1024))
				k1 += 5898240;
			else
			if(hasFlag(2048))
				k1 -= 11796480;
			k1 %= 23592960;
			if(k1 < 0)
				k1 += 23592960;
			if(heading != k1)
				flag1 = true;
			heading = k1;
			renderHeading = k1;
		} else
		if(hasFlag(4096))
		{
			// Flag 4096 turns the vehicle by 2 degrees each tick.
			int l1 = heading + 0x20000;
			l1 %= 23592960;
			if(l1 < 0)
				l1 += 23592960;
			if(heading != l1)
				flag1 = true;
			heading = l1;
			renderHeading = l1;
		}
		int j2 = tileMap.heightAt(drawX, drawY);
		if(hasFlag(1))
		{
			// l2 is how far the ground at the pending spot lies above the committed height.
			int l2 = j2 - posZ;
			int j3 = slip;
			// Ground at or above posZ with no fall under way snaps the vehicle onto the ground.
			if(l2 >= 0 && slip >= 0)
			{
				slip = 0;
				heightOffset = j2;
			} else
			{
				slip += 160;
				if(slip > 52428)
					slip = 52428;
				heightOffset = posZ - slip;
				if(heightOffset < j2)
				{
					heightOffset = j2;
					// Landing from a fall bounces back up at 3/4 of the fall speed; above 2800 it
					// uses half instead, capped at 2800: a slip of 3000 gives -2250 and 8000 gives
					// -2800.
					slip = -(j3 * 3 >> 2);
					if(slip < -2800)
					{
						slip = -(j3 >> 1);
						if(slip < -2800)
							slip = -2800;
					}
				}
			}
			// Rising ground lifts at most 2000 per tick and at most half the speed: speed 1000
			// meeting a 1500 step gives a slip of -500.
			if(l2 > 2000)
				l2 = 2000;
			int k3 = Math.abs(speed >> 1);
			if(l2 > k3)
				l2 = k3;
			if(l2 > 0 && slip > -l2)
				slip = -l2;
		} else
		{
			slip = 0;
			heightOffset = j2;
		}
		// Once a push has fully stopped, flag 1 gives way to flag 2, under which kind 4 turns
		// slowly and holds its speed.
		if(hasFlag(1) && slip == 0 && speed == 0)
		{
			clearFlag(1);
			addFlag(2);
		}
		switch(kind)
		{
		case 1:
			// At its target under flag 0x20000, kind 1 waits 25 ticks: the first tick stops it and
			// aims it with flag 512, and the last sends it back to the unit's position at speed
			// 700 under flag 0x40000.
			if(hasFlag(0x20000) && isAtTarget())
			{
				if(countdown == 1000)
				{
					addFlag(512);
					clearMotion();
				}
				countdown -= 40;
				if(countdown <= 0)
				{
					setTarget(unit.x, unit.y, 700);
					clearFlag(0x20000);
					clearFlag(2048);
					clearFlag(512);
					addFlag(0x40000);
					game.renderer.setPassengerVisible(vehicleId, 0);
				}
			} else
			if(hasFlag(0x40000) && isAtTarget())
			{
				// Back at the unit's position it stops, faces with flag 2048 again and calls
				// releasePassenger.
				clearFlag(0x40000);
				clearFlag(512);
				addFlag(2048);
				clearMotion();
				game.renderer.releasePassenger(vehicleId);
			}
			break;

		case 4:
			if(state[0] == -1)
			{
				// On first use the cell index comes from the tiles under the vehicle, e.g. tiles x
				// 3 and y 5 give 3 + 5 * 128 = 643; the vehicle is placed on the first step and
				// aimed at the second at speed 2400.
				state[0] = (posX >> 16) + ((posY >> 9) & 0x3f80);
				state[1] = -1;
				// A path node packs the x offset in the low 16 bits and the y offset in the high 16 bits.
				int i3 = tileMap.takeStep(state, vehicleId & 1);
				state[2] = ((state[0] & 0x7f) << 16) + (i3 & 0xffff);
				state[3] = (i3 >>> 16) + ((state[0] >> 7) << 16);
				wrapCoordinates(tileMap);
				setPosition(state[2], state[3]);
				i3 = tileMap.takeStep(state, vehicleId & 1);
				state[2] = ((state[0] & 0x7f) << 16) + (i3 & 0xffff);
				state[3] = (i3 >>> 16) + ((state[0] >> 7) << 16);
				wrapCoordinates(tileMap);
				setVelocity(state[2] - posX, state[3] - posY, 2400);
				addFlag(256);
			}
			// While cooling down, kind 4 skips steering, unless it is braking under flag 8 and
			// still moving.
			if(cooldown > 0)
			{
				cooldown--;
				if(!hasFlag(8) || speed == 0)
					break;
			}
			// A push under way (flag 1) overrides path following.
			if(hasFlag(1))
				break;
			int l3 = targetX - posX;
			int k4 = targetY - posY;
			// Within 6000 of the waypoint (squared lengths are compared), the next step is
			// fetched.
			if(Engine.fixedMul(l3, l3) + Engine.fixedMul(k4, k4) <= Engine.fixedMul(6000, 6000))
			{
				int j5 = tileMap.takeStep(state, vehicleId & 1);
				state[2] = ((state[0] & 0x7f) << 16) + (j5 & 0xffff);
				state[3] = (j5 >>> 16) + ((state[0] >> 7) << 16);
				wrapCoordinates(tileMap);
			}
			setTarget(state[2], state[3], 2400);
			int l5 = targetAngle;
			if(l5 != heading || hasFlag(2))
			{
				// The turn is wrapped into -180 to 180 degrees and limited to 137.5 degrees per
				// tick, or 3 degrees under flag 2; turning 90 degrees under flag 2 takes 30 ticks.
				l5 -= heading;
				for(; l5 > 11796480; l5 -= 23592960);
				for(; l5 < -11796480; l5 += 23592960);
				int i6 = 9011200;
				if(hasFlag(2))
					i6 = 0x30000;
				if(i6 > Math.abs(l5))
					i6 = Math.abs(l5);
				l5 = heading + (l5 < 0 ? -i6 : i6);
				for(; l5 >= 23592960; l5 -= 23592960);
				for(; l5 < 0; l5 += 23592960);
				// The direction is rebuilt from the limited angle, so the vehicle moves along its
				// new heading at once.
				velX = Engine.cos(Engine.fixedMul(l5, 1144));
				velY = Engine.sin(Engine.fixedMul(l5, 1144));
				if(l5 == targetAngle && hasFlag(2))
					clearFlag(2);
			}
			boolean flag2 = heading != l5;
			heading = l5;
			if(heading != renderHeading)
			{
				int j6 = heading - renderHeading;
				for(; j6 > 11796480; j6 -= 23592960);
				for(; j6 < -11796480; j6 += 23592960);
				int l6 = 0xa0000;
				if(655360 > Math.abs(j6))
					l6 = Math.abs(j6);
				renderHeading += j6 >= 0 ? l6 : -l6;
				for(; renderHeading >= 23592960; renderHeading -= 23592960);
				for(; renderHeading < 0; renderHeading += 23592960);
			}
			// Speed eases toward the target at +100 or -320 per tick (0 to 2400 takes 24 ticks,
			// braking takes 8), and brakes to 0 under flag 8; under flag 2 it stays as it is.
			int k6 = targetSpeed;
			if(hasFlag(8))
				k6 = 0;
			if(!hasFlag(2))
			{
				if(speed != k6)
				{
					int i7 = k6 - speed;
					int k7 = 100;
					if(i7 < 0)
						k7 = 320;
					if(k7 > Math.abs(i7))
						k7 = Math.abs(i7);
					speed += i7 >= 0 ? k7 : -k7;
				}
				if(speed == 0 && hasFlag(8))
					clearFlag(8);
			}
			if(flag2)
				flag1 = true;
			break;
		}
		if(flag || flag1)
			addFlag(256);
		// motionType 0 vehicles other than kind 1 keep their axes and skip the chase zone.
		if(motionType == 0 && kind != 1)
			return;
		positionAxis.set(drawX, heightOffset + (length >> 1), drawY);
		focusAxis.set(posX, posZ + (length >> 1), posY);
		if(flag1 && motionType != 0)
		{
			axes[0].set(0x10000, 0, 0);
			axes[2].set(0, 0, 0x10000);
			// axes[0] and axes[2] are rotated about the vertical by the heading taken from a full
			// turn.
			int k2 = Engine.fixedMul(23592960 - heading, 1144);
			axes[0].set(Engine.cos(k2), 0, -Engine.sin(k2));
			axes[2].set(Engine.sin(k2), 0, Engine.cos(k2));
		}
		// For a moving motionType 2 vehicle, the zone is centred 1.5 times the way to the target,
		// with that distance as its radius, and shadowAxis holds the direction of travel.
		if(speed != 0 && !hasFlag(1) && motionType == 2)
		{
			chaseTarget.set(targetX, 0, targetY);
			shadowAxis.setDifference(chaseTarget, positionAxis);
			shadowAxis.y = 0;
			shadowAxis.x = (shadowAxis.x * 3) >> 1;
			shadowAxis.z = (shadowAxis.z * 3) >> 1;
			chaseTarget.x = positionAxis.x + shadowAxis.x;
			chaseTarget.z = positionAxis.z + shadowAxis.z;
			chaseAngleLimit = shadowAxis.length();
			shadowAxis.set(velX, 0, velY);
			chaseHeadingLimit = 61583;
		}
	}

	/**
	 * Attaching a unit resets size and motion from it and clears the selection to -1.
	 */
	public final void setUnit(Unit unit)
	{
		this.unit = unit;
		reset();
		selectedIndex = -1;
	}

	/**
	 * Applies a push along axis: i becomes speed and j the vertical slip, both scaled by stepSize,
	 * and flag 1 then runs the push in update. It is skipped for motionType 3, reduced to flag
	 * 0x10000 for motionType 4, and refused when a motionType 1 pusher meets another type.
	 */
	final void followLeader(Vehicle vehicle, FixedVector axis, int i, int j, boolean flag)
	{
		if(motionType == 3)
			return;
		if(motionType == 4)
		{
			addFlag(0x10000);
			return;
		}
		if(motionType != 1 && vehicle != null && vehicle.motionType == 1)
			return;
		drawX = posX;
		drawY = posY;
		heightOffset = posZ;
		// A pusher standing higher, whose focus point lies above its position point, cancels the
		// vertical part.
		if(vehicle != null && vehicle.positionAxis.y > positionAxis.y && vehicle.focusAxis.y > vehicle.positionAxis.y)
			j = 0;
		int k = 1;
		int l = FixedVector.dot(axis, axes[0]);
		int i1 = FixedVector.dot(axis, axes[2]);
		// The spin turns negative when the push direction has the same sign on both local axes.
		if((l > 0 && i1 > 0) || (l < 0 && i1 < 0))
			k = -1;
		// stepSize 0 (kind 1) yields no push; e.g. i = 0x10000 with stepSize 98304 gives 98304.
		i = Engine.fixedMul(i, stepSize);
		j = Engine.fixedMul(j, stepSize);
		// An upward push is reduced by the drop in ground to its landing point: j = -3000 with
		// ground 1000 lower becomes -2000.
		if(j < 0)
		{
			int j1 = game.getWorld().getTileMap().heightAt(posX, posY);
			int k1 = posX + Engine.fixedMul(axis.x, i);
			int l1 = posY + Engine.fixedMul(axis.z, i);
			int i2 = game.getWorld().getTileMap().heightAt(k1, l1);
			int j2 = j1 - i2;
			if(j2 > 0)
				j += j2;
		}
		velX = axis.x;
		velY = axis.z;
		speed = i;
		slip = j;
		turnScale = k;
		addFlag(1);
		bumpCooldown(flag);
	}

	/**
	 * True when (i, j) lies outside the square of half-side k around the committed position;
	 * points on its edge count as inside.
	 */
	final boolean isOutsideRange(int i, int j, int k)
	{
		return i - posX > k || i - posX < -k || j - posY > k || j - posY < -k;
	}

	/**
	 * For a moving motionType 2 vehicle not under flags 1 or 4, reports a block when the point
	 * lies inside the chase zone in the direction of travel, or near the vehicle ahead of it. Dot
	 * products of 16.16 unit vectors are compared with 61583 and 56755, and a block sets flag 4
	 * and the cooldown.
	 */
	public final boolean checkIntercept(FixedVector axis)
	{
		if(speed == 0 || motionType != 2 || hasFlag(1) || hasFlag(4))
			return false;
		tempVecA.setDifference(chaseTarget, axis);
		tempVecA.y = 0;
		if(tempVecA.length() < chaseAngleLimit)
		{
			tempVecA.normalize();
			if(FixedVector.dot(tempVecA, shadowAxis) > chaseHeadingLimit)
			{
				handleBlocked();
				return true;
			}
		}
		tempVecA.setDifference(axis, positionAxis);
		tempVecA.y = 0;
		if(tempVecA.length() < chaseDistanceLimit)
		{
			tempVecA.normalize();
			if(FixedVector.dot(tempVecA, shadowAxis) > 56755)
			{
				handleBlocked();
				return true;
			}
		}
		return false;
	}

	/**
	 * A block only counts outside a push; commitPosition later turns flag 4 into flag 8, which
	 * makes kind 4 brake.
	 */
	private void handleBlocked()
	{
		if(!hasFlag(1))
		{
			addFlag(4);
			bumpCooldown(false);
		}
	}

	/**
	 * Kind -1 matches none of the kind cases in update or reset.
	 */
	public final void deactivate()
	{
		kind = -1;
	}

	public final void setSelectedIndex(int i)
	{
		selectedIndex = i;
	}

	/**
	 * Kind 4 only stores the angle and speed for gradual steering; every other kind turns and
	 * moves toward the target at once. Both then clear the hit markers and set flag 64 for
	 * snapping.
	 */
	final void setTarget(int i, int j, int k)
	{
		int l = i - posX;
		int i1 = j - posY;
		if(kind == 4)
		{
			targetAngle = TaxiGame.angleOf(l, i1);
			targetSpeed = k;
		} else
		{
			setVelocity(l, i1, k);
		}
		targetX = i;
		targetY = j;
		hitLimitX = false;
		hitLimitY = false;
		addFlag(64);
	}

	/**
	 * Turns (i, j) into a direction by dividing by its fixed-point length, sets speed and target
	 * speed to k, and rebuilds the axes only when the heading changes.
	 */
	private void setVelocity(int i, int j, int k)
	{
		int l = Engine.fixedSqrt(Engine.fixedMul(i, i) + Engine.fixedMul(j, j));
		velX = Engine.fixedDiv(i, l);
		velY = Engine.fixedDiv(j, l);
		speed = k;
		targetSpeed = k;
		int i1 = TaxiGame.angleOf(i, j);
		if(heading != i1)
		{
			heading = i1;
			targetAngle = i1;
			axes[0].set(0x10000, 0, 0);
			axes[2].set(0, 0, 0x10000);
			int j1 = Engine.fixedMul(23592960 - heading, 1144);
			axes[0].set(Engine.cos(j1), 0, -Engine.sin(j1));
			axes[2].set(Engine.sin(j1), 0, Engine.cos(j1));
		}
		renderHeading = heading;
	}

	public final Unit getUnit()
	{
		return unit;
	}

	final boolean hasFlag(int i)
	{
		return (flags & i) != 0;
	}

	public final int getKind()
	{
		return kind;
	}

	final void addFlag(int i)
	{
		flags |= i;
	}

	public final int getVehicleId()
	{
		return vehicleId;
	}

	final void clearFlag(int i)
	{
		flags &= ~i;
	}

	public final int getPosX()
	{
		return posX;
	}

	public final int getPosY()
	{
		return posY;
	}

	public final int getPosZ()
	{
		return posZ;
	}

	public final int getStepSize()
	{
		return stepSize;
	}

	public final int getVelX()
	{
		return velX;
	}

	public final int getVelY()
	{
		return velY;
	}

	public final int getSpeed()
	{
		return speed;
	}

	public final int getHeading()
	{
		return heading;
	}

	public final int getMinAltitude()
	{
		return minAltitude;
	}

	public final int getMaxAltitude()
	{
		return maxAltitude;
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	final int getMotionType()
	{
		return motionType;
	}

	final int getLength()
	{
		return length;
	}

	/**
	 * Stops all motion and clears flag 64, so no target snapping remains.
	 */
	private void clearMotion()
	{
		speed = 0;
		targetSpeed = 0;
		turnScale = 0;
		clearFlag(0x40);
	}

	/**
	 * Only for kind 1: ends either trip phase, turns back to facing with flag 2048, teleports to
	 * the unit's position and releases its passenger slot.
	 */
	public final void cancelPursuit()
	{
		if(kind == 1)
		{
			clearFlag(0x20000);
			clearFlag(0x40000);
			clearFlag(64);
			clearFlag(512);
			addFlag(2048);
			setPosition(unit.x, unit.y);
			speed = 0;
			game.renderer.releasePassenger(vehicleId);
		}
	}

	/**
	 * Starts a kind 1 trip when the camera controller is moving, no trip is under way, the vehicle
	 * lies within 16595 of the controller and the controller heads toward it closely enough. It
	 * then targets one side of the road at speed 2000 with a 1000 countdown.
	 */
	public final boolean tryIntercept()
	{
		VehicleController vehiclecontroller = game.getWorld().getCamera();
		if(vehiclecontroller.getSpeed() == 0 || hasFlag(0x20000) || hasFlag(0x40000))
			return false;
		tempVecB.set(vehiclecontroller.getPosX(), vehiclecontroller.getPosY(), vehiclecontroller.getPosZ());
		tempVecA.setDifference(positionAxis, tempVecB);
		if(tempVecA.length() > 16595)
			return false;
		tempVecA.normalize();
		// x and z of the direction are swapped before the dot with forward; the sign follows the
		// direction of travel, and the result must reach 59395.
		int i = tempVecA.x;
		tempVecA.x = tempVecA.z;
		tempVecA.z = i;
		int j = FixedVector.dot(tempVecA, vehiclecontroller.getForward());
		j = vehiclecontroller.getSpeed() > 0 ? -j : j;
		if(j < 59395)
			return false;
		// Pick the side of the road whose ground height is closer to the current one.
		int k = game.getWorld().getTileMap().heightAt(posX, posY);
		// The two candidates lie 12189 to either side of the forward axis; when the height
		// differences are equal, the first one is kept.
		int l = posX + Engine.fixedMul(-vehiclecontroller.getForward().x, 12189);
		int i1 = posY + Engine.fixedMul(vehiclecontroller.getForward().z, 12189);
		int j1 = game.getWorld().getTileMap().heightAt(l, i1);
		int k1 = posX + Engine.fixedMul(vehiclecontroller.getForward().x, 12189);
		int l1 = posY + Engine.fixedMul(-vehiclecontroller.getForward().z, 12189);
		int i2 = game.getWorld().getTileMap().heightAt(k1, l1);
		if(Math.abs(k - j1) > Math.abs(k - i2))
		{
			l = k1;
			i1 = l1;
		}
		setTarget(l, i1, 2000);
		addFlag(0x20000);
		clearFlag(2048);
		countdown = 1000;
		game.renderer.assignPassenger(vehicleId);
		game.renderer.setPassengerVisible(vehicleId, 0);
		return true;
	}

	/**
	 * Exact equality works because update snaps a step that crosses the target onto it.
	 */
	public final boolean isAtTarget()
	{
		if(targetX == posX && targetY == posY)
			return true;
		else
			return false;
	}

	/**
	 * Only when changed (flag 256), close to the ground (under 4096) and not kind 2, samples the
	 * slope along both ground axes over twice the mean half-width, e.g. kind 9 uses 3319 and a
	 * span of 6638.
	 */
	public final void updateAltitudes()
	{
		if(hasFlag(256))
		{
			SearchBoard tileMap = game.getWorld().getTileMap();
			int i = tileMap.heightAt(posX, posY);
			if(posZ - i < 4096 && kind != 2)
			{
				int j = (widthA + widthB) >> 2;
				minAltitude = TaxiRideController.computeSlopeForce(posX, posY, j, 0, j << 1, tileMap);
				maxAltitude = TaxiRideController.computeSlopeForce(posX, posY, 0, j, j << 1, tileMap);
			}
		}
	}

	/**
	 * Must run after update; a block flagged during this tick (4) becomes a braking request (8)
	 * for the next one.
	 */
	public final void commitPosition()
	{
		posY = drawY;
		posX = drawX;
		posZ = heightOffset;
		if(hasFlag(4))
		{
			clearFlag(4);
			addFlag(8);
		}
	}

	private void wrapCoordinates(SearchBoard tileMap)
	{
		// Only cells whose low 7 flag bits equal 82 shift the waypoint: one tile on both axes, in
		// the direction given by bits 7 and 8.
		if((tileMap.getCellFlags(state[0]) & 0x7f) != 82)
			return;
		switch((tileMap.getCellFlags(state[0]) >> 7) & 3)
		{
		case 0:
			state[2] -= 0x10000;
			state[3] -= 0x10000;
			break;

		case 1:
			state[2] += 0x10000;
			state[3] -= 0x10000;
			break;

		case 2:
			state[2] += 0x10000;
			state[3] += 0x10000;
			break;

		case 3:
			state[2] -= 0x10000;
			state[3] += 0x10000;
			break;
		}
	}
}
