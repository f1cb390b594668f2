/*
 * Runs the taxi ride loop. While driving (state 2) it looks for a nearby passenger, boards them
 * (states 3 and 4), times the trip, and ends it on arrival (5) or timeout (6), while a global
 * clock either ends the run (7) or calls game.startCharge. update is fed the elapsed time each
 * frame and changes states through setState; handleState then finishes states 3 to 7, and states 3
 * to 6 lead back to driving. Mode 2 stops the clock and walks checkpoints in order. bind and
 * setCamera must come before reset, update or setState, because these use the world, game, hud and
 * camera.
 */
package app.board;

import app.sdk.GameSdkFacade;

import com.calvotor.mobile.framework.device.GameCore;

import java.io.IOException;

public final class TaxiRideController
{
	/**
	 * Display time left for the ride result: setState 5 and 6 set it to 3000, and update counts it
	 * down by the unclamped frame time.
	 */
	public int statusTimer;
	private GameHost host = null;
	private RaceWorld world = null;
	private VehicleController camera = null;
	/**
	 * taxiTarget is the sprite index currently routed to and targetIndex is the pickup found by
	 * the search (-1 once aboard). fareCount is the combo of fare events this ride and fareAmount
	 * is the last payout. speedBonus and bonusDisplay are the rates that animate score and bonus.
	 */
	private int taxiTarget, questTarget, targetKind, targetIndex, fareCount, fareAmount, speedBonus, bonusDisplay;
    private TaxiGame game; 
	private TaxiRenderer hud;
    /**
     * pendingTarget holds the boarded passenger's unit id (-1 when none). countdown is the ride
     * timer: -1 when idle, 1 while boarding, then the trip time set in handleState.
     */
    private int pendingTarget = -1, targetId = -1, fareTotal = 0, score = 0, countdown = -1, countdownMax = -1, timeLeft = 0, totalTime = 0, baseTime = 55000;
    /**
     * state is the ride state 0 to 8 handled in setState. In mode 0, reset sets the clock to
     * baseTime; mode 2 is checkpoint play. distance is the earnings total and bonus is its
     * animated display.
     */
    private int state = 0, mode = 0, count = 0, hits = 0, distance = 0, bonus = 0, rank;
	/**
	 * busy stops the global clock and the ride countdown; setState 1, 3, 5, 7 and 8 set it, and
	 * only state 2 clears it.
	 */
	private boolean busy = false, paused;
	public String statusText;
	private String targetName;
	/**
	 * Indexed by the level passed to startLevel; a level outside 0 to 5 gets goal -1.
	 */
	private static final int[] levelCaps = {3, 1, 5, 2, 0, 1};//过关任务目标
    
	private static final int[] defaultThresholds = new int[]{ 0, 99999, 199999, 299999, 399999, 499999, 999999 };
    
	/**
	 * Score limits for getLevelIndex, taken from ConstantsHolder.NULL_INTS when that is non-null
	 * and otherwise from the ascending defaults.
	 */
	private static int[] thresholds = ConstantsHolder.NULL_INTS != null ? ConstantsHolder.NULL_INTS : defaultThresholds;

    /**
     * Grade of the last ride: 3, 2 or 1 on arrival, depending on the time left, and 0 on timeout.
     */
    public int tier;
    
    /**
     * Scratch objects reused by the static helpers, so those helpers must not run at the same time
     * on different threads.
     */
    private static Rect tmpBox;
    private static FixedVector probeA, probeB;

    static {
    	tmpBox = new Rect();
    	probeA = new FixedVector();
    	// Unit x axis in fixed point, the reference computeSlopeForce takes its dot product with.
    	probeB = new FixedVector(65536, 0, 0);
    }
	
    /**
     * Moves current one step toward target without passing it. rate is fixed point with 65536 as
     * one and gives at least one unit per call. Example: 100 toward 250 with rate 3276800 steps by
     * 50 to 150; with rate 1000 it steps by 1.
     */
    private static int approachValue (int current, int target, int rate) {
		if (rate < 0) rate = -rate;
		if (rate < 65536) rate = 65536;
        rate >>= 16;
        if (current != target) {
            if (current < target) {
                current += rate;
            	if (current > target) {
            		current = target;
            	}
            } else {
                current -= rate;
            	if (current < target) {
            		current = target;
            	}
            }
        }
		return current;
	}
    
    /**
     * Samples the ground height at x+dx, z+dz and at x-dx, z-dz, and turns the rise over the
     * horizontal run into a clamped signed force that is negative when the ground ahead is higher.
     */
    public static int computeSlopeForce(int x, int z, int dx, int dz, int horizontal, SearchBoard board) {
    	int aheadHeight = board.heightAt(x + dx, z + dz);
    	int behindHeight = board.heightAt(x - dx, z - dz);
    	probeA.x = horizontal;
    	probeA.y = 0;
    	probeA.y = (aheadHeight - behindHeight);
    	probeA.normalize();
            
    	int force = FixedVector.dot(probeA, probeB);

    	// Keeps the dot product within one unit either way so Engine.acos gets a value in its
    	// range.
    	if (force > 65536) force = 65536;
    	if (force < -65536) force = -65536;

    	force = Engine.acos(force);
    	force = Engine.fixedMul(force, 3754936);
        
    	// Caps the magnitude at 2293760 before the sign is applied from the height comparison.
    	if (force > 2293760) force = 2293760;
        
    	return behindHeight < aheadHeight ? -force : force;
    }
    
/**
 * Overlap test for two boxes rotated about the vertical axis. A hit needs the vertical extents to
 * overlap and some corner of one box, rotated into the other box's frame, to lie inside that box's
 * rectangle of plus or minus half x by half z.
 */
public static boolean collidesOrientedBox (FixedVector firstHalf, FixedVector firstPos, int firstAngle, FixedVector secondHalf, FixedVector secondPos, int secondAngle) {
		if (Math.abs(firstPos.y - secondPos.y) > firstHalf.y + secondHalf.y) {
			return false;
		} else {
			int angle = Engine.fixedMul(firstAngle, 1144);
			int cos1 = Engine.cos(angle);
			int sin1 = Engine.sin(angle);
			angle = Engine.fixedMul(secondAngle, 1144);
			int cos2 = Engine.cos(angle);
			int sin2 = Engine.sin(angle);

			// corners of the second box tested against the first box
			tmpBox.x = -firstHalf.x;
			tmpBox.y = -firstHalf.z;
			tmpBox.width = firstHalf.x << 1;
			tmpBox.height = firstHalf.z << 1;
			int axisXx = Engine.fixedMul(secondHalf.x, cos2);
			int axisXy = Engine.fixedMul(secondHalf.x, sin2);
			int axisYx = -Engine.fixedMul(secondHalf.z, sin2);
			int axisYy = Engine.fixedMul(secondHalf.z, cos2);
			// The signs walk the corners (+,+), (-,+), (+,-), (-,-): signX flips on each pass and
			// signY turns negative after the second pass.
			int signY = 1;
			int signX = 1;

			for(int corner = 0; corner < 4; ++corner) {
				// Corner position relative to the first box's centre on the x-z plane; the next
				// two lines rotate it by the first box's angle into that box's frame.
				int offsetX = secondPos.x - firstPos.x + signX * axisXx + signY * axisYx;
				int offsetY = secondPos.z - firstPos.z + signX * axisXy + signY * axisYy;
                int localX = Engine.fixedMul(offsetX, cos1) - Engine.fixedMul(offsetY, sin1);
                int localY = Engine.fixedMul(offsetX, sin1) + Engine.fixedMul(offsetY, cos1);
				if (tmpBox.contains(localX, localY)) {
					return true;
				}

				signX *= -1;
				if (corner == 1) {
					signY = -1;
				}
			}

			// corners of the first box tested against the second box
			tmpBox.x = -secondHalf.x;
			tmpBox.y = -secondHalf.z;
			tmpBox.width = secondHalf.x << 1;
			tmpBox.height = secondHalf.z << 1;
			// The same pass with the roles swapped catches a first box lying inside the second
			// when none of the second's corners is inside the first.
			int firstAxisXx = Engine.fixedMul(firstHalf.x, cos1);
			int firstAxisXy = Engine.fixedMul(firstHalf.x, sin1);
			int firstAxisYx = -Engine.fixedMul(firstHalf.z, sin1);
			int firstAxisYy = Engine.fixedMul(firstHalf.z, cos1);
			int firstSignY = 1;
			int firstSignX = 1;

			for(int corner = 0; corner < 4; ++corner) {
				int offsetX = firstPos.x - secondPos.x + firstSignX * firstAxisXx + firstSignY * firstAxisYx;
				int offsetY = firstPos.z - secondPos.z + firstSignX * firstAxisXy + firstSignY * firstAxisYy;
                int localX = Engine.fixedMul(offsetX, cos2) - Engine.fixedMul(offsetY, sin2);
                int localY = Engine.fixedMul(offsetX, sin2) + Engine.fixedMul(offsetY, cos2);
				if (tmpBox.contains(localX, localY)) {
					return true;
				}

				firstSignX *= -1;
				if (corner == 1) {
					firstSignY = -1;
				}
			}

			return false;
		}
	}
    
	/**
	 * Starts a new run: clears score, fares, countdown, counters and quest progress, sets the
	 * clock, ends any fare combo and resets the camera. state, mode, rank and targetIndex are left
	 * as they are.
	 */
	public final void reset () {
		pendingTarget = -1;
		targetId = -1;
		// Quest mode starts toward the stage 0 checkpoint; only the target checkpoint joins the
		// stepped list that update walks.
		if (mode == 2) {
			selectTarget(world.findSpriteIndex(0));
		}
		score = 0;
		fareTotal = 0;
		countdown = -1;
		if (mode == 0) {
			totalTime = baseTime;
		}
		// A limit of zero or below falls back to 60; for example, a mode other than 0 after
		// setTimeLimit(0) starts with 60.
		totalTime = totalTime > 0 ? totalTime : 60;
		timeLeft = totalTime;
		count = 0;
		hits = 0;
		bonus = 0;
		distance = 0;
		paused = false;
		// Quest progress is cleared here, so startLevel must follow reset for a level goal to be
		// counted.
		questIndex = -1;
		questProgress = 0;
		questGoal = 0;
		statusTimer = 0;
		endFareRound(false);
		camera.reset();
		statusText = null;
	}
	
	/**
	 * Rate for approachValue: the gap divided by 2000 through Engine.toFixed. Any magnitude below
	 * 8192 is raised to 8192 so the display still moves, and a zero gap gives 8192.
	 */
	private static int computeSpeedDelta (int current, int target) {
    	int delta = Engine.toFixed((float) (target - current) / 2000.0F);
    	if (delta >= 0 && delta < 8192) delta = 8192;
    	if (delta < 0 && delta > -8192) delta = -8192;
    	return delta;
    }
	
	/**
	 * Per-frame tick with elapsed time i. It animates score toward fareTotal and bonus toward
	 * distance at rates scaled by i. Then, unless in state 7, it runs the clock, the ride
	 * countdown, or the passenger and checkpoint search.
	 */
	public final void update (int i) {
		score = approachValue(score, fareTotal, Engine.fixedMul(speedBonus, i << 16));
		bonus = approachValue(bonus, distance, Engine.fixedMul(bonusDisplay, i << 16));
		if (statusTimer > 0) {
			statusTimer -= i;
		}
    	if (state != 7) {
            	// Caps a single step at 120 for the clock and the countdown only; the animations
            	// above used the full value.
            	if (i > 120) {
            		i = 120;
            	}
            	if (!busy && mode != 2) {
            		timeLeft -= i;
            		// Once the clock runs out: outside free ride, the run ends when
            		// GameSdkFacade.isReady is false, and otherwise startCharge gets 64 or 512
            		// depending on the stored record. In free ride, a one-byte record is written
            		// and startCharge(16) is called.
            		if (timeLeft < 0) {
            			if (!game.isFreeRide()) {
            				if (GameSdkFacade.isReady()) {
            					byte[] bytes = GameCore.readRecord("er_V_5_9_R_H_S");
            					// A missing record also leaves noCount true, giving
            					// startCharge(64); a first byte below zero is stored back as 0.
            					boolean noCount = true;
            					if (bytes != null) {
            						if (bytes[0] <= 0) {
            							bytes[0] = 0;
            							noCount = true;
            						} else {
            							noCount = false;
            						}
            						GameCore.writeRecord("er_V_5_9_R_H_S", bytes);
            					}
            					if (noCount == true) {
            						game.startCharge(64);
            						return;
            					} else {
            						game.startCharge(512);
            						return;
            					} 
            				} else {
            					setState(7);
            					return;
            				}
            			} else {
            				GameCore.writeRecord("O_ct_gameView_", new byte[] {1});
    						game.startCharge(16);
    						return;
            			}
            		}
            	}
            	// A passenger is aboard or boarding. Arrival needs the destination sprite's flag
            	// 65536 and a stopped camera; otherwise, when not busy, the countdown runs and
            	// reaching 0 fails the ride.
            	if (countdown > 0) {
            		if (world.spriteAt(taxiTarget).hasFlag(65536) && !camera.isMoving()) {
            			setState(5);
            		} else if (!busy) {
						countdown -= i;
						if (countdown <= 0) {
							setState(6);
						}
						// Fires once, on the frame the countdown crosses 15000: 15010 minus a step
						// of 20 gives 14990, and 14990 + 20 is above 15000.
						if (countdown <= 15000 && (countdown + i) > 15000) {
							game.selectStage(3);
						}
            		}
            	} else {
            		if (mode == 2) {
            			int slot = world.lastIndex();
            			for (Vehicle vehicle = world.lastSprite(); vehicle != null; vehicle = world.nextSprite(vehicle)) {
            				// A kind 12 sprite within 65536 of the camera is a reached checkpoint:
            				// it is reset, the next one becomes the target, and its word5 picks
            				// the stage.
            				if (vehicle.getKind() == 12 && !vehicle.isOutsideRange(camera.getPosX(), camera.getPosZ(), 65536)) {
            					world.resetSprite(slot);
            					if (vehicle.getUnit().word5 == 4) {
            						world.getTileMap().enableWideSearch();
            					}
	            				// Checkpoint 3 is skipped, so a word5 of 2 leads to
	            				// findSpriteIndex(4).
	            				int nextKind = vehicle.getUnit().word5 + 1;
	            				if (nextKind == 3) {
	            					nextKind++;
	            				}
	            				selectTarget(world.findSpriteIndex(nextKind));
	            				world.getTileMap().resetSearchLimit();
	            				switch (vehicle.getUnit().word5) {
	            					case 0: game.selectStage(8); break;
	            					case 1: game.selectStage(9); break;
	            					case 2: game.selectStage(11); break;
	            					case 4: game.selectStage(12); break;
	            					case 5: 
	            						if (game.isFlagSet()) {
	            							game.selectStage(13);
	            						} else {
	            							game.selectStage(22);
	            						}
	            						break;
	            					case 6: game.selectStage(14); world.clearMarkedSprites(10); break;
	            					case 7: game.selectStage(15); break;
	            					case 8: 
	            						if (game.isFlagSet()) {
	            							game.selectStage(17);
	            						} else {
	            							game.selectStage(16);
	            						}
	            						break;
	            					case 9: game.selectStage(18); break;
	            					case 10: 
	            						if (game.isFlagSet()) {
	            							game.selectStage(20);
	            						} else {
	            							game.selectStage(19);
	            						}
	            						// Also routes to every unit of kind 1 with word5 29 and
	            						// resets it; the last such unit found stays the target.
	            						for (int i5 = 0; i5 < world.getTileMap().getUnitCount(); i5++) {
	            							if (world.spriteAt(i5).getUnit().kind == 1 && world.spriteAt(i5).getUnit().word5 == 29) {
	            								selectTarget(i5);
	            								world.spriteAt(i5).reset();
	            							}
	            						}
	            						break;
	            					case 11: game.selectStage(21); break;
	            				}
            				}
            				// slot gets the nextIndex of the vehicle just visited, because
            				// removeVehicle uses it as the index for the next match.
            				slot = vehicle != null ? vehicle.nextIndex : -1;
            			}
            		} 
            		// Passenger search: with the camera stopped while driving, the first kind 1
            		// sprite within 49152 starts boarding.
            		if (!camera.isMoving() && state == 2) {
            			Vehicle vehicle;
            			for (int i2 = 0; i2 < world.spriteCount(); i2++) {
            				if ((vehicle = world.spriteAt(i2)) != null && vehicle.getKind() == 1 && !vehicle.isOutsideRange(camera.getPosX(), camera.getPosZ(), 49152)) {
            					targetIndex = vehicle.getVehicleId();
            					setState(3);
            					return;
            				}
            			}
            		}
            	}
        }
    }
	
	/**
	 * Pays a fare event while a passenger is aboard and the ride has not timed out. Payouts grow
	 * with the combo, so three events of 100 pay 100, 200 and 300, adding 600. Separately, it
	 * counts quest progress when eventId matches the current level.
	 */
	public final void addFare (int eventId, int amount) {
		if (amount != 0 && hasFare() && state != 6) {
			fareCount++;
			fareAmount = fareCount * amount;
			fareTotal += fareAmount;
			speedBonus = computeSpeedDelta(score, fareTotal);
			// Formats cents as dollars: 1205 gives $12.05 and 1250 gives $12.50.
			String text = "$" + fareAmount / 100 + ".";
			if (fareAmount % 100 < 10) {
				text += "0";
			}
			text += fareAmount % 100;
			hud.showMessage(text, 0);
			text = Engine.getString(eventId + 138);
			hud.showMessage(text, 1);
			if (fareCount > 1) {
				text = Engine.getString(91) + fareCount;
				hud.showMessage(text, 2);
			}
		}

		if (eventId == questIndex && questProgress < questGoal) {
			if (mode == 2 && !hasFare()) {
				String label = Engine.getString(eventId + 138);
				hud.showMessage(label, 0);
			}
			// Reaching the goal sets the game flag and clears questIndex, so later events of that
			// kind are not counted; a goal of 3 shows 1/3, 2/3, then 3/3.
			if (++questProgress == questGoal) {
				game.setFlag();
				questIndex = -1;
			} else if (questProgress > questGoal) {
				questProgress = questGoal;
			}
			statusText = Engine.getString(eventId + 138) + ": " + questProgress + "/" + questGoal;
		}
	}
	
	public final void bind (GameHost host, TaxiGame game, RaceWorld world, TaxiRenderer hud) {
		this.host = host;
		this.game = game;
		this.world = world;
		this.hud = hud;
	}

	public final void setCamera (VehicleController camera) {
		this.camera = camera;
	}
	
	/**
	 * Closes the fare combo. When one is running, each sprite's flag 16 is cleared, and with
	 * commit the sprites that had it first get flag 32.
	 */
	public final void endFareRound (boolean commit) {
        if (this.fareCount > 0) {
            for (Vehicle vehicle = world.lastSprite(); vehicle != null; vehicle = world.nextSprite(vehicle)) {
                if (commit && vehicle.hasFlag(16)) {
                    vehicle.addFlag(32);
                }
                vehicle.clearFlag(16);
            }
        }
    	this.fareCount = 0;
	    fareAmount = 0;
	}
	
	public final int getState() {
		return state;
	}

	/**
	 * Routes to the sprite at routeIdx; a missing sprite resets the tile map instead. The tile
	 * index is row times 128 plus column, from the integer parts of getPosY (taken modulo 128) and
	 * getPosX: positions (5, 3) give 3 * 128 + 5 = 389.
	 */
	public final void selectTarget (int routeIdx) {
		taxiTarget = routeIdx;
		Vehicle targetCar = world.spriteAt(routeIdx);
		if (targetCar == null) {
			world.getTileMap().reset();
		} else {
			targetKind = targetCar.getUnit().word5;
			targetId = targetCar.getUnit().id;
			world.getTileMap().updateDistances((((targetCar.getPosY() >> 9) & 0x3f80) + (targetCar.getPosX() >> 16)), -1);     
		}
	}

	/**
	 * True while driving or just after a timeout.
	 */
	public final boolean isDriving () {
		return state == 2 || state == 6;
	}
	
	/**
	 * Enters a new state and runs its entry actions once; setting the current state again does
	 * nothing.
	 */
	public final void setState (int stateId) {
		if (state != stateId) {
			state = stateId;
			switch (state) {
				case 1: 
					busy = true; 
				break;
				case 2: 
					busy = false; 
					game.resetCameraMode();
					game.getRenderer().setState(1); 
				break;
				// Boarding: stores the passenger's unit id, clears four of its flags, then routes
				// to the sprite named by its word5 as the destination. countdown 1 keeps update in
				// the ride branch, with busy holding it still, until handleState sets the trip
				// time.
				case 3: 
					game.startChase(targetIndex); 
					camera.stop();
					Vehicle pickup;
					pendingTarget = (pickup = world.spriteAt(targetIndex)).getUnit().id;
					pickup.clearFlag(2048);
					pickup.clearFlag(512);
					pickup.clearFlag(131072);
					pickup.clearFlag(262144);
                    game.renderer.releasePassenger(pendingTarget);
					Vehicle destination;
					// Quest mode targets this again once the ride ends.
					questTarget = taxiTarget;
					// Destination is the unit named by the pickup's word5; its arrival
					// flag is cleared so the countdown cannot end right away.
					targetKind = (destination = world.spriteAt(taxiTarget = world.findSpriteIndex(pickup.getUnit().word5))).getUnit().word5;
					destination.clearFlag(65536);
					targetId = destination.getUnit().id;
					targetName = pickup.getUnit().name;
					statusText = destination.getUnit().name;
					world.getTileMap().updateDistances(world.spriteTileIndex(pickup.getUnit().word5), 1);
					paused = false;
					count++;
					countdown = 1;
					game.getRenderer().setState(0);
					busy = true;
				break;
				case 4: 
					// The pickup sprite's state[1] picks renderer state 2 or 3.
					if ((world.spriteAt(targetIndex)).state[1] == 0) {
						game.getRenderer().setState(2); 
					} else {
						game.getRenderer().setState(3); 
					}
				break;
				// Arrival: adds 600 per 1000 of countdown left, plus the fare, to distance; 10000
				// left with fareTotal 5310 adds 6000 + 5310 = 11310. More than 15000 left gives
				// tier 3 and, in mode 0 outside free ride, 5000 more clock time; more than 5000
				// gives tier 2 and 2000.
				case 5: 
					busy = true;
					camera.stop();
					game.followPlayer();
					distance += (countdown * 60 * 10) / 1000;
					distance += fareTotal;
					bonusDisplay = computeSpeedDelta(bonus, distance);
					statusTimer = 3000;
					if (countdown > 15000) {
						tier = 3;
						if (mode == 0 && !game.isFreeRide()) {
							timeLeft += 5000;
							totalTime += 5000;
						}
					} else if (countdown > 5000) {
						tier = 2;
						if (mode == 0 && !game.isFreeRide()) {
							timeLeft += 2000;
							totalTime += 2000;
						}
					} else {
						tier = 1;
					}
					world.getTileMap().reset();
					world.deactivateById(targetId);
					hits++;
					if (mode != 2) {
						game.saveGame(targetId);
					}
					// fareTotal drops to 0, so score animates back down while bonus climbs to the
					// new distance.
					fareTotal = 0;
					speedBonus = computeSpeedDelta(score, fareTotal);
					paused = false;
					endFareRound(false);
					game.selectStage(5);
				break;
				// Timeout: clears the route and fare, sets tier 0 and, in mode 2, routes back to
				// the sprite index held in pendingTarget and resets it.
				case 6: 
					game.showIntro();
					world.getTileMap().reset();
					world.deactivateById(targetId);
					if (mode == 2) {
						int pickupIdx = pendingTarget;
						selectTarget(pickupIdx);
						(world.spriteAt(pickupIdx)).reset();
					}
					fareTotal = 0;
					speedBonus = computeSpeedDelta(score, fareTotal);
					paused = true;
					statusTimer = 3000;
					tier = 0;
					endFareRound(false);
					game.selectStage(4);
				break;
				// Game over: stops and holds the camera and switches the touch UI to its game-over
				// screen; handleState then leaves to the menu.
				case 7: 
					busy = true;
					camera.stop();
					camera.setDriveInput(4);
					game.setCameraToStart();
					
					TouchUi touchUi = TouchUi.getInstance();
					touchUi.setState(TouchUi.stateGameOver);
				break;
				case 8: 
					busy = true;
				break;
			}
		}
		
	}

	/**
	 * Adds ms to both the clock and its total, first raising a negative value to 0, so time added
	 * after running out counts from zero: -300 plus 120000 gives 120000.
	 */
	public final void addTime (int ms) {
		String line = " 新加时间 : " + ms / 1000 + " 秒";
		if (timeLeft < 0) {
			timeLeft = 0;
		}
		timeLeft += ms;
		if (totalTime < 0) {
			totalTime = 0;
		}
		totalTime += ms;
	}

	/**
	 * True only after boarding has finished: setState 3 sets pendingTarget and handleState 3
	 * clears targetIndex.
	 */
	public final boolean hasFare () {
		return pendingTarget != -1 && targetIndex == -1;
	}

	public final int getTargetId () {
		return targetId;
	}
	
	/**
	 * questIndex is the event id being counted (-1 for none), questProgress is the count so far,
	 * and questGoal is its target.
	 */
	private int questIndex = -1, questProgress = 0, questGoal = 0;
	/**
	 * Starts counting events equal to level toward levelCaps[level] and clears the game flag.
	 * Levels outside 0 to 5 get goal -1, which addFare never counts toward. Level 2 shows 0/5.
	 */
	public final void startLevel(int level) {
		questIndex = level;
		questProgress = 0;
		game.clearFlag();
		if (level >= 0 && level < 6) {
			questGoal = levelCaps[level];
		} else {
			questGoal = -1;
		}

		if (level != -1) {
			statusText = Engine.getString(level + 138) + ": " + questProgress + "/" + questGoal;
		}
	}
	
	public final int getScore () {
		return score;
	}
	
	public final void setCount (int count) {
		this.count = count;
	}
	
	public final int getCountdown () {
		return countdown;
	}

	public final void setHits (int hits) {
		this.hits = hits;
	}

	public final int getPickupIndex () {
		return targetIndex;
	}

	public final void setDistance (int distance) {
		this.distance = distance;
		bonusDisplay = computeSpeedDelta(bonus, distance);
	}

	public final int getCount () {
		return count;
	}
	
	public final void setRank (int rank) {
		this.rank = rank;
	}
	
	public final int getHits () {
		return hits;
	}

	public final void setTimeLimit (int timelimit) {
		totalTime = timelimit;
		timeLeft = timelimit;
	}

	public final int getDistance () {
		return distance;
	}
	
	public final void setRemainingTime (int time) {
		timeLeft = time;
	}

	public final int getBonus () {
		return bonus;
	}
	
	public final int getTotalTime () {
		return totalTime;
	}
	
	public final void setBaseTime (int time) {
		baseTime = time;
	}
	
	public final int getRemainingTime () {
		return timeLeft;
	}
	
	public final void setMode (int mode) {
		this.mode = mode;
	}
	
	public final int getRank () {
		return rank;
	}

	public final int getMode () {
		return mode;
	}
	
	/**
	 * Returns 0 for scores of 0 or below; otherwise returns the first index whose threshold is at
	 * least the score, or 7 when none is. With the defaults, 150000 gives 2 and 1000000 gives 7.
	 */
	public static int getLevelIndex (int score) {
        int i = 0;
        if (score > 0) {
            for (; i < 7; i++) {
                if (score <= thresholds[i])
                    break;
            }
            
	        return i;
		}
	    return 0;
    }

	/**
	 * Finishes the state that update or setState entered, and each case moves on; states 3 to 6
	 * end back at driving, and other states do nothing.
	 */
	public final void handleState () throws IOException {
		switch (state) {
		case 3:
			setState(4);
			int pickupIdx = targetIndex;
			world.resetSprite(pickupIdx);
			if (world.getTileMap().isDirty()) {
				world.getTileMap().updateDistances(world.getTileMap().getSelectedId(), -1);
			}
			// The tile map's cost at the camera tile, after boarding routed the map to the
			// destination, sets both the fare and the trip time.
			short fare = world.getTileMap().getCost(world.getCamera().getPosX() >> 0x10, world.getCamera().getPosZ() >> 0x10);
			fareTotal = fare * 531;
			speedBonus = computeSpeedDelta(score, fareTotal);
			// Trip time: 12000, plus 750 per cost unit up to 18, 500 per unit from 19 to 45, and
			// 450 per unit above that, doubled in mode 2. Cost 30 gives 12000 + 13500 + 6000 =
			// 31500 and a fare of 30 * 531 = 15930.
			countdown = 12000;
			countdown += (fare > 18 ? (short) 18 : fare) * 750;
			if (fare > 18) {
				countdown += (fare > 45 ? 27 : fare - 18) * 500;
			}
			if (fare > 45) {
				countdown += (fare - 45) * 450;
			}
			if (mode == 2) {
				countdown <<= 1;
			}
			countdownMax = countdown;
			targetIndex = -1;
			// Mode 0 outside free ride also adds a third of the trip time to the clock: 10500 for
			// 31500.
			if (this.mode == 0 && !game.isFreeRide()) {
				int bonusTime = this.countdownMax / 3;
				this.timeLeft += bonusTime;
				this.totalTime = bonusTime + this.totalTime;
			}
			this.game.selectStage(1);
			break;
		case 4:
			setState(2);
			game.resetCameraMode();
			break;
		case 5:
			pendingTarget = -1;
			// In quest mode the target held at boarding is the target again. The destination id is
			// the passenger's word5: 29 is the passenger that stage 10 put in checkpoint 11's
			// place, so checkpoint 11 is the target then.
			int next = targetId == 29 ? world.findSpriteIndex(11) : questTarget;
			targetId = -1;
			if (mode == 2) {
				selectTarget(next);
			}
			countdown = -1;
			countdownMax = -1;
			setState(2);
			game.resetCameraMode();
			break;
		// Timeout: clears the passenger and fare and, in mode 2, routes back to the target held at
		// boarding.
		case 6:
			pendingTarget = -1;
			targetId = -1;
			if (mode == 2) {
				selectTarget(questTarget);
			}
			countdown = -1;
			countdownMax = -1;
			fareTotal = 0;
			speedBonus = computeSpeedDelta(score, fareTotal);
			setState(2);
			break;
		// Game over: deletes the saved game, unloads the touch UI images and moves the game to
		// state 3 with menu 7.
		case 7: {
			Engine.deleteData("crazytaxi_savegame.dat");
			TouchUi.getInstance().unloadImages();
			game.changeState(3);
			game.setMenu(7);
			String s = "用户本次获得金钱" + distance;
			break;
		}
		default:
			return;
		}
	}
}
