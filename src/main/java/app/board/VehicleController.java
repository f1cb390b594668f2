/*
 * Simulates one input-driven vehicle on a height-map board in integer fixed point, where 65536
 * stands for 1.0. Each tick, update() turns the input state set through setSteer and setDriveInput
 * into a new speed, a sideways slip and a candidate heading and position, testing them against
 * terrain walls. It leaves that candidate in visualAngle, nextForward and predicted.
 * resolveCollisions() then tests the candidate against the world's sprites and either commits it
 * to angle, forward and pos or throws it away, and finally refreshes the tilt values read by
 * getFrontHeight and getSideHeight. update() must run before resolveCollisions() each tick, and
 * every timer steps by 20 per update.
 */
package app.board;

public final class VehicleController
{
    private int     pendingEvent;
    /**
     * Signed speed along the heading. update() moves the car by -speed along nextForward, so
     * positive speed travels against the forward vector and negative speed is reversing, floored
     * at reverseCap while reverse thrust applies.
     */
    private int     speed;
    private int     angle;
    /**
     * Display tilt targets: pitch and roll plus a brake or hop bias and a steering lean. They are
     * refreshed only while on the ground; through approach() they ease downward and rise at once.
     */
    private int     frontHeight;
    private int     sideHeight;
    /**
     * Raw averaged slope values, written by every sampleHeights call, even while airborne.
     */
    private int     pitch;
    private int     roll;
    /**
     * Steering in -2..2: the sign picks the side and magnitude 2 means drift steering. setSteer
     * keeps ±2 only while drifting is true; otherwise it turns it into ±1 and starts launchTimer.
     */
    private int     steerInput;
    /**
     * Drive mode from setDriveInput, or the raw input that update restores after a state-5 stop.
     * isBraking counts 4, 5 and 6 as braking, and 6 brakes at double rate.
     */
    private int     driveState;
    /**
     * Set by update when a move was cut down to one axis against a wall. On the next update it
     * scales drag by 1.5 and lets a coasting car chase savedSpeed; each update clears it before
     * the new wall test.
     */
    private boolean blocked;
    /**
     * While true, slipSpeed along slipVel carries the car and speed restarts from zero. It is
     * cleared once slipSpeed decays to zero, or on a crash or head-on bump.
     */
    private boolean drifting;
    /**
     * Set to 3000 when a drift starts and lowered by 20 every update. While it is positive, a
     * savedSpeed above speed is chased with 1.5 times the normal acceleration.
     */
    private int     boostTimer;
    /**
     * Remembered speed that later acceleration tries to regain. Once speed climbs past it, update
     * sets speed back to it and clears it.
     */
    private int     savedSpeed;
    private int     entrySpeed;
    private int     coastForce;
    private int     coastCap;
    /**
     * Counts down from 2000 after a hop request. While it is positive and the car is not braking,
     * coastForce is added each update until speed reaches coastCap.
     */
    private int     hopTimer;
    /**
     * Number of consecutive updates with a sprite bump; the first committed move resets it. Above
     * 2 any bump counts as head-on, and above 3 a bump stops the car.
     */
    private int     bumpCount;
    /**
     * Set by crashes, bumps and fast drops; update clears it when the car settles onto the ground.
     */
    private boolean airborne;
    /**
     * Scale with 65536 as 1.0 for the bounce slip after crashes and bumps. Bumps also cut speed by
     * a factor of 1 - gripFactor/2 and scale sprite impulses by 1.5 - gripFactor/2.
     */
    private int     gripFactor;
    private int     level;
    private int     speedCap;
    private int     reverseCap;
    private int     accelStep;
    private int     brakeStep;
    private int     dragDivisor;
    private int     turnRate;
    private int     turnAccel;
    private int     turnCap;
    private int     turnBase;
    /**
     * steerGain multiplies speed for drift turning; steerScale weights the plain turning curve
     * steerScale × (6v − 5v²/speedCap).
     */
    private int     steerGain;
    private int     steerScale;
    /**
     * Speed along slipVel, used for drifts and bounces; each update decays it toward zero without
     * crossing it.
     */
    private int     slipSpeed;
    /**
     * Vertical velocity subtracted from pos.y, so negative values lift the car. Gravity adds 80
     * per update while the car is above the ground or rising.
     */
    private int     bobVel;
    private int     stateTimer;
    /**
     * Counts down from 350 after a drift request. If steering is held with no new setSteer call,
     * drifting starts on the update that takes it to zero or below, which is the 18th.
     */
    private int     launchTimer;
    /**
     * Lengths of (10993, 0, 4063) and (10993, 2490, 4063). resolveCollisions adds them to sprite
     * sizes to get the reach it tests.
     */
    private int     probeLow;
    private int     probeHigh;
    /**
     * Candidate heading for this tick, kept in [0, 23592960). It becomes angle only when
     * resolveCollisions commits the move.
     */
    private int     visualAngle;
    private int     lastInput;
    private FixedVector   axes[] = new FixedVector[3];
    private FixedVector   frontRay = new FixedVector();
    private FixedVector   backRay = new FixedVector();
    private FixedVector   contactPush = new FixedVector();
    private final int        sampleCount = 13;
    /**
     * Push directions written by castWall, one per probe. sampleCache points at these entries, or
     * holds null so that castWall skips writing.
     */
    private FixedVector   samples[] = new FixedVector[13];
    private FixedVector   sampleCache[] = new FixedVector[13];
    private int           wheelHeights[] = new int[4];
    private FixedVector   pos = new FixedVector();
    /**
     * Unit heading vector for angle, with x from sin and z from cos of the converted angle.
     */
    private FixedVector   forward = new FixedVector();
    /**
     * Candidate position built by update and consumed by resolveCollisions. averageGround and
     * isOnGround read it, not pos.
     */
    private FixedVector   predicted = new FixedVector();
    /**
     * Heading vector for visualAngle, copied into forward on commit.
     */
    private FixedVector   nextForward = new FixedVector();
    /**
     * Heading captured at the drift request. It becomes slipVel when the drift starts, so the car
     * keeps sliding along the old heading.
     */
    private FixedVector   driftAnchor = new FixedVector();
    /**
     * Unit direction of slipSpeed: the drift anchor, a wall push or a bump normal. Because the
     * move subtracts it, a direction pointing into a wall or a sprite carries the car away.
     */
    private FixedVector   slipVel = new FixedVector();
    /**
     * After setLevel it holds (10993, 2490, 4063), which resolveCollisions passes to
     * collidesOrientedBox as the car's box.
     */
    private FixedVector   tmpBox = new FixedVector();
    private GameHost          feedback;
    private TaxiGame  game;
    private RaceWorld       world;
    
    /**
     * Starts at rest with no drift or hop. setAngle must come before setPosition because
     * averageGround reads nextForward. setLevel(0) replaces the tuning values assigned above it,
     * so speedCap ends at 4300 rather than 4800.
     */
    public VehicleController(TaxiGame game, RaceWorld world)
    {
        feedback = null;
        this.game = game;
        this.world = world;
        pendingEvent = 0;
        speed = 0;
        angle = 0;
        frontHeight = 0;
        sideHeight = 0;
        pitch = 0;
        roll = 0;
        steerInput = 0;
        driveState = 0;
        blocked = false;
        drifting = false;
        boostTimer = 0;
        coastForce = 0;
        coastCap = 0;
        hopTimer = 0;
        bumpCount = 0;
        airborne = false;
        gripFactor = 65536;
        level = 0;
        speedCap = 4800;
        reverseCap = -2000;
        accelStep = 24;
        brakeStep = 80;
        dragDivisor = 200;
        coastForce = 72;
        coastCap = speedCap;
        speed = 0;
        turnAccel = 6400;
        turnCap = 2359296;
        turnBase = 16384;
        turnRate = turnBase;
        savedSpeed = 0;
        steerGain = 100;
        steerScale = 25;
        setAngle(3600 * 4096);
        setLevel(0);
        slipVel.x = 0;
        slipVel.y = 0;
        slipVel.z = 0;
        slipSpeed = 0;
        bobVel = 0;
        pos.x = 0;
        pos.y = 0;
        pos.z = 0;
        setPosition(96 * 4096, 96 * 4096);
        for (int i = 0; i < 13; i++)
            samples[i] = new FixedVector();

        for (int j = 0; j < 3; j++)
            axes[j] = new FixedVector();
        
    }

    // Ground height under the predicted position, averaged over the four wheels;
    // wheels far off the centre height count as the centre height.
    private int averageGround()
    {
        int i = world.getTileMap().heightAt(predicted.z, predicted.x);
        int j = Engine.fixedMul(nextForward.x, 10973);
        int k = Engine.fixedMul(nextForward.z, 10973);
        int l = Engine.fixedMul(-nextForward.z, 4053);
        int i1 = Engine.fixedMul(nextForward.x, 4053);
        // Each wheel point lies 10973 along nextForward and 4053 across it from predicted, one
        // point for each sign combination.
        wheelHeights[0] = world.getTileMap().heightAt(predicted.z + k + i1, predicted.x + j + l);
        wheelHeights[1] = world.getTileMap().heightAt(predicted.z + k - i1, predicted.x + j - l);
        wheelHeights[2] = world.getTileMap().heightAt(predicted.z - k + i1, predicted.x - j + l);
        wheelHeights[3] = world.getTileMap().heightAt(predicted.z - k - i1, predicted.x - j - l);
        int j1 = 0;
        // Example: a centre height of 0 with wheels at 8000, 0, 0 and 20000. The 20000 lies 16384
        // or more away, so it counts as 0, and the sum 8000 divided by 4 gives 2000.
        for(int k1 = 0; k1 < 4; k1++)
            if (Math.abs(wheelHeights[k1] - i) < 16384)
                j1 += wheelHeights[k1];
            else
                j1 += i;

        j1 /= 4;
        // The result is never below the centre height: wheels at -8000 around a centre of 0
        // average to -8000 and are lifted back to 0.
        if(j1 < i)
            j1 = i;
        return j1;
    }

    /**
     * Computes pitch and roll from the tile map around pos and forward. Only when on the ground
     * does it turn them into frontHeight and sideHeight; flag true sets these directly, as reset
     * does, and false eases them through approach().
     */
    private void sampleHeights(boolean flag)
    {
        int i = Engine.fixedMul(forward.x, 10973);
        int j = Engine.fixedMul(forward.z, 10973);
        int k = Engine.fixedMul(-forward.z, 4053);
        int l = Engine.fixedMul(forward.x, 4053);
        // Pitch is the mean of two slope samples taken 4053 to either side of the car, each
        // spanning 21986 along the heading.
        int i1 = TaxiRideController.computeSlopeForce(pos.z + l, pos.x + k, j, i, 21986, world.getTileMap());
        i1 += TaxiRideController.computeSlopeForce(pos.z - l, pos.x - k, j, i, 21986, world.getTileMap());
        i1 >>= 1;
        pitch = i1;
        if (isOnGround())
        {
            // A hard brake (state 6) at positive speed tips the front by -0x30000; a running hop
            // tips it by +0x30000 instead.
            if (driveState == 6 && speed > 0)
                i1 -= 0x30000;
            else
            if (hopTimer > 0)
                i1 += 0x30000;
            if (flag)
                frontHeight = i1;
            else
                frontHeight = approach(frontHeight, i1);
        }
        // Roll uses two samples 10973 ahead of and behind the car along the heading, each spanning
        // 8126 across it.
        int j1 = TaxiRideController.computeSlopeForce(pos.z + j, pos.x + i, l, k, 8126, world.getTileMap());
        j1 += TaxiRideController.computeSlopeForce(pos.z - j, pos.x - i, l, k, 8126, world.getTileMap());
        j1 >>= 1;
        roll = j1;
        if (isOnGround())
        {
            // The lean grows with speed, plus savedSpeed while drift steering. For example, speed
            // 2000 while steering negative adds 130000, and steering positive subtracts it.
            int k1 = speed;
            if (steerInput == -2 || steerInput == 2)
                k1 += savedSpeed;
            if (steerInput < 0)
                j1 += k1 * 65;
            else
            if (steerInput > 0)
                j1 -= k1 * 65;
            if (flag)
                sideHeight = j1;
            else
                sideHeight = approach(sideHeight, j1);
        }
    }

    // True when the terrain rises too steeply between the two points; out receives the push-back direction.
    public static boolean castWall(int fromX, int fromZ, int clearance, int toX, int toZ, SearchBoard terrain, FixedVector out)
    {
        // The path counts as a wall when the target ground is more than 8192 above the start
        // ground plus clearance, so a car higher in the air passes taller steps.
        int j1 = terrain.heightAt(fromZ, fromX) + clearance;
        int k1 = terrain.heightAt(toZ, toX) - j1;
        if(k1 > 8192)
        {
            if(out != null)
            {
                // The push is the whole-tile step from start to target, using the bits above 16,
                // and points into the wall. For example, moving from tile 1 to tile 2 in x with
                // the same z gives (65536, 0, 0).
                out.x = -((fromX >> 16) - (toX >> 16) << 16);
                out.y = 0;
                out.z = -((fromZ >> 16) - (toZ >> 16) << 16);
                // Within one tile, the sign of the raw difference decides instead, and an equal
                // coordinate yields -65536 on that axis.
                if(out.x == 0 && out.z == 0)
                {
                    if(fromX - toX < 0)
                        out.x = 0x10000;
                    else
                        out.x = -0x10000;
                    if(fromZ - toZ < 0)
                        out.z = 0x10000;
                    else
                        out.z = -0x10000;
                }
                // For a diagonal step, each axis is retested alone with no output. If only one
                // single-axis step is blocked, the push keeps just that axis, which lets the car
                // slide along the other.
                if(out.x != 0 && out.z != 0)
                {
                    boolean flag = castWall(fromX, fromZ, clearance, toX, fromZ, terrain, null);
                    boolean flag1 = castWall(fromX, fromZ, clearance, fromX, toZ, terrain, null);
                    if(flag && !flag1)
                        out.z = 0;
                    else
                    if(!flag && flag1)
                        out.x = 0;
                }
                out.normalize();
            }
            return true;
        } else
        {
            if(out != null)
            {
                // A clear path zeroes the output, so callers that sum every probe's output get
                // only the blocking directions.
                out.x = 0;
                out.y = 0;
                out.z = 0;
            }
            return false;
        }
    }

    // Tests the vehicle outline moving to (i, j) against walls; short probes only when flag is set.
    private boolean probeMove(int i, int j, FixedVector out, boolean flag)
    {
        // k is the half-length to the probed end. When flag is set and speed is positive, it flips
        // to the end that leads the motion, because positive speed travels against forward.
        int k = 10993;
        if (speed > 0 && flag)
            k = -10993;
        int l = Engine.fixedMul(forward.x, k);
        int i1 = Engine.fixedMul(forward.z, k);
        int j1 = Engine.fixedMul(nextForward.x, k);
        int k1 = Engine.fixedMul(nextForward.z, k);
        int l1 = pos.x + l;
        int i2 = pos.z + i1;
        int j2 = i + j1;
        int k2 = j + k1;
        // Side offsets of 4063 across the old and new headings place the probes at the outline's
        // edges.
        int l2 = Engine.fixedMul(-forward.z, 4063);
        int i3 = Engine.fixedMul(forward.x, 4063);
        int j3 = Engine.fixedMul(-nextForward.z, 4063);
        int k3 = Engine.fixedMul(nextForward.x, 4063);
        // Clearance is the car's height above the ground under pos, floored at 0.
        int l3 = pos.y - world.getTileMap().heightAt(pos.z, pos.x);
        if (l3 < 0)
            l3 = 0;
        int i4 = 0;
        // With no output requested, every sampleCache entry is null, so castWall only answers yes
        // or no.
        for (i4 = 0; i4 < 13; i4++)
            if (out != null)
                sampleCache[i4] = samples[i4];
            else
                sampleCache[i4] = null;

        SearchBoard terrain = world.getTileMap();
        // Probe 0 is the centre; probes 1 to 3 are the middle and corners of one end. Each flag
        // ORs its result into the next, so flag6 ends true if any probe hit.
        boolean flag2 = castWall(pos.x, pos.z, l3, i, j, terrain, sampleCache[0]);
        boolean flag3 = false;
        boolean flag4 = false;
        boolean flag5 = false;
        boolean flag6 = false;
        flag3 = castWall(l1, i2, l3, j2, k2, terrain, sampleCache[1]);
        if (flag3 || flag2)
            flag4 = true;
        flag3 = castWall(l1 + l2, i2 + i3, l3, j2 + j3, k2 + k3, terrain, sampleCache[2]);
        if (flag3 || flag4)
            flag5 = true;
        flag3 = castWall(l1 - l2, i2 - i3, l3, j2 - j3, k2 - k3, terrain, sampleCache[3]);
        if (flag3 || flag5)
            flag6 = true;
        // The full outline adds the other end (probes 4 to 6) and both side edges at their middle
        // and ends (7 to 12). The side-end probes aim at targets that use half the along-heading
        // offset of their starts.
        if (!flag)
        {
            boolean flag7 = false;
            boolean flag8 = false;
            boolean flag9 = false;
            boolean flag10 = false;
            boolean flag11 = false;
            boolean flag12 = false;
            boolean flag13 = false;
            boolean flag14 = false;
            int l4 = pos.x - l;
            int i5 = pos.z - i1;
            int j5 = i - j1;
            int k5 = j - k1;
            flag3 = castWall(l4, i5, l3, j5, k5, terrain, sampleCache[4]);
            if (flag3 || flag6)
                flag7 = true;
            flag3 = castWall(l4 + l2, i5 + i3, l3, j5 + j3, k5 + k3, terrain, sampleCache[5]);
            if (flag3 || flag7)
                flag8 = true;
            flag3 = castWall(l4 - l2, i5 - i3, l3, j5 - j3, k5 - k3, terrain, sampleCache[6]);
            if (flag3 || flag8)
                flag9 = true;
            int l5 = pos.x + l2;
            int i6 = pos.z + i3;
            int j6 = i + j3;
            int k6 = j + k3;
            int l6 = j1 >> 1;
            int i7 = k1 >> 1;
            flag3 = castWall(l5, i6, l3, j6, k6, terrain, sampleCache[7]);
            if (flag3 || flag9)
                flag10 = true;
            flag3 = castWall(l5 + l, i6 + i1, l3, j6 + l6, k6 + i7, terrain, sampleCache[8]);
            if (flag3 || flag10)
                flag11 = true;
            flag3 = castWall(l5 - l, i6 - i1, l3, j6 - l6, k6 - i7, terrain, sampleCache[9]);
            if (flag3 || flag11)
                flag12 = true;
            int j7 = pos.x - l2;
            int k7 = pos.z - i3;
            int l7 = i - j3;
            int i8 = j - k3;
            flag3 = castWall(j7, k7, l3, l7, i8, terrain, sampleCache[10]);
            if (flag3 || flag12)
                flag13 = true;
            flag3 = castWall(j7 + l, k7 + i1, l3, l7 + l6, i8 + i7, terrain, sampleCache[11]);
            if (flag3 || flag13)
                flag14 = true;
            flag3 = castWall(j7 - l, k7 - i1, l3, l7 - l6, i8 - i7, terrain, sampleCache[12]);
            flag6 = flag3 || flag14;
        }
        if (flag6)
        {
            if (out != null)
            {
                // The returned push is the normalized sum over the probes in use, 4 for the short
                // test and 13 for the full one; probes that did not hit contribute zero.
                out.set(0, 0, 0);
                int l5;
                if (flag)
                    l5 = 4;
                else
                    l5 = 13;
                for (int j6 = 0; j6 < l5; j6++)
                    out.add(samples[j6]);

                out.normalize();
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Tracks close passes by sprites of kind 4 using flags 16 and 32; i is the squared distance
     * from the candidate to the sprite and j the reach added to its size. Flag 16 is set while a
     * car faster than 1200 is inside the box. Outside it with flag 16 still set, the flag is
     * cleared, and at a speed above 1200 event 2 plays and true is returned. Flag 32 holds until
     * the distance exceeds 2 × (sideX + j).
     */
    private boolean handleKartContact(Vehicle kart, int i, int j)
    {
        boolean flag = false;
        if (i < 0)
        {
            kart.clearFlag(16);
            flag = false;
        } else
        {
            if (kart.getKind() == 4)
            {
                // The sprite's x is compared with predicted.z and its z with predicted.x, because
                // sprites use board order.
                int k = Math.abs(kart.positionAxis.x - predicted.z);
                int l = Math.abs(kart.positionAxis.z - predicted.x);
                int i1 = (kart.sideX * 3 >> 1) + j;
                if (i < Engine.fixedMul(i1, i1) && k < i1 && l < i1)
                {
                    if (Math.abs(speed) > 1200)
                        kart.addFlag(16);
                } else
                if (kart.hasFlag(32))
                {
                    int j1 = kart.sideX + j << 1;
                    if (i > Engine.fixedMul(j1, j1))
                    {
                        kart.clearFlag(32);
                        kart.clearFlag(16);
                    }
                } else
                if (kart.hasFlag(16))
                {
                    kart.clearFlag(16);
                    if (Math.abs(speed) > 1200)
                    {
                        // The kart's velocity is built with its components swapped into the
                        // controller's axes. A dot with forward of 56756 or more picks parameter
                        // 50 instead of 25.
                        FixedVector vel = new FixedVector(kart.getVelY(), 0, kart.getVelX());
                        if (FixedVector.dot(vel, forward) < 56756)
                            game.getRace().playEvent(2, 25);
                        else
                            game.getRace().playEvent(2, 50);
                        return true;
                    }
                }
            }
            flag = false;
        }
        return flag;
    }

    // Moves i towards j, dropping by at most 52428 per call and rising at once.
    private static int approach(int i, int j)
    {
        if (j < i)
        {
            // Example: going from 200000 toward 0 takes the values 147572, 95144 and 42716, then
            // 0.
            i -= 0xcccc;
            if (i <= j)
                i = j;
        } else
        {
            i = j;
        }
        return i;
    }

    /**
     * Compares pos.y with the ground under predicted and nextForward, so the result depends on
     * what update or setPosition last left there. Anything less than 4096 above that ground counts
     * as grounded, including positions below it.
     */
    private boolean isOnGround()
    {
        int i = averageGround();
        return pos.y - i < 4096;
    }

    /**
     * Vibrates for 500 only when input is enabled and the bounce slipSpeed exceeds 400, so small
     * knocks give no feedback.
     */
    private void vibrateOnImpact()
    {
        if (GameHost.isInputEnabled() && slipSpeed > 400)
            GameHost.startVibration(500);
    }

    /**
     * Clears all motion, drift, hop and timer state, then places the car at the start angle and
     * position for the race's track index (2, 1, or any other). sampleHeights(true) then sets the
     * tilt values directly.
     */
    public final void reset()
    {
        steerInput = 0;
        driveState = 0;
        lastInput = 0;
        bumpCount = 0;
        speed = 0;
        savedSpeed = 0;
        entrySpeed = 0;
        stateTimer = 0;
        hopTimer = 0;
        slipVel.x = 0;
        slipVel.y = 0;
        slipVel.z = 0;
        slipSpeed = 0;
        bobVel = 0;
        airborne = false;
        blocked = false;
        drifting = false;
        boostTimer = 0;
        pendingEvent = 0;
        if (game.getRace().getTrackIndex() == 2)
        {
            setAngle(14745600);
            setPosition(3670016, 2686976);
        } else
        if (game.getRace().getTrackIndex() == 1)
        {
            setAngle(655360);
            setPosition(1114112, 3719168);
        } else
        {
            setAngle(12451840);
            setPosition(2949120, 5136384);
        }
        sampleHeights(true);
    }

    public final void setSteer(int i)
    {
        // Turning restarts from turnBase whenever steering is set; update then grows it by
        // turnAccel each tick.
        turnRate = turnBase;
        // Any steering change drops a drift wait that has not ended; a drift request below starts
        // a new one.
        launchTimer = 0;
        steerInput = i;
        // Below a speed magnitude of 601, a drift request drops to plain steering; while already
        // drifting, plain steering is raised to drift steering.
        if (Math.abs(speed) <= 600)
        {
            if (steerInput == -2)
                steerInput = -1;
            else
            if (steerInput == 2)
                steerInput = 1;
        }
        if (drifting && steerInput == -1)
            steerInput = -2;
        else
        if (drifting && steerInput == 1)
            steerInput = 2;
        if (steerInput != 0)
        {
            // Steering while coasting (state 0) records the peak speed in the direction of travel
            // as savedSpeed; any other state clears it. Only the positive side is capped, at
            // speedCap.
            int j = speed;
            if (driveState == 0 && j != 0)
            {
                if (j > 0 && savedSpeed < j)
                    savedSpeed = j;
                else
                if (j < 0 && savedSpeed > j)
                    savedSpeed = j;
            } else
            {
                savedSpeed = 0;
            }
            if (savedSpeed > speedCap)
                savedSpeed = speedCap;
            // A drift request made while not drifting becomes plain steering with a 350 countdown,
            // and the current heading is kept as the drift direction.
            if ((steerInput == -2 || steerInput == 2) && !drifting)
            {
                if(steerInput == -2)
                    steerInput = -1;
                else
                if(steerInput == 2)
                    steerInput = 1;
                launchTimer = 350;
                driftAnchor.copyFrom(forward);
            }
        }
    }

    /**
     * Arguments are in board order: i becomes pos.z and j becomes pos.x. predicted is synced first
     * because averageGround reads it, and the car is then placed on the ground.
     */
    public final void setPosition(int i, int j)
    {
        pos.x = j;
        pos.z = i;
        predicted.copyFrom(pos);
        pos.y = averageGround();
    }

    public final void setDriveInput(int i)
    {
        lastInput = i;
        // An input of -1 while moving forward, or 1 while reversing, becomes 5, a brake. lastInput
        // keeps the raw value, which update restores once state 5 has held the car still for 500.
        if (speed > 0 && i == -1)
            i = 5;
        else
        if (speed < 0 && i == 1)
            i = 5;
        else
        if (i == 3)
        {
            // A hop request always becomes plain drive (1). It starts a 2000 hop only when speed
            // is between 0 and 600 and no hop is running.
            if (speed <= 600 && speed >= 0 && hopTimer <= 0)
            {
                hopTimer = 2000;
                game.getRace().playEvent(1, 0);
                i = 1;
            } else
            {
                i = 1;
            }
        } else
        if (i == 6 && speed != 0)
            game.getRace().playEvent(3, 0);
        if (i != 0)
            if (savedSpeed > speed)
                entrySpeed = savedSpeed;
            else
                entrySpeed = speed;
        driveState = i;
        stateTimer = 0;
        // Each new drive input clears savedSpeed and the state timer. Entering a braking state
        // also ends any hop or boost.
        savedSpeed = 0;
        if(isBraking())
        {
            hopTimer = 0;
            boostTimer = 0;
        }
    }

    final boolean isBraking()
    {
        return driveState == 4 || driveState == 5 || driveState == 6;
    }

    /**
     * Releases both steering and drive; through setDriveInput this also clears savedSpeed.
     */
    public final void clearInput()
    {
        setSteer(0);
        setDriveInput(0);
    }

    /**
     * Sets the heading and its unit vector, and makes nextForward and visualAngle match so that no
     * turn is pending.
     */
    public final void setAngle(int i)
    {
        angle = i;
        forward.x = Engine.sin(Engine.fixedMul(angle, 1144));
        forward.y = 0;
        forward.z = Engine.cos(Engine.fixedMul(angle, 1144));
        nextForward.copyFrom(forward);
        visualAngle = angle;
    }

    public final int getAngle()
    {
        return angle;
    }

    /**
     * Loads tuning for levels 0 to 3; any other value keeps the previous tuning. Level 1 has the
     * highest speedCap, 4700, and a grip of 81920; level 3 has the weakest grip, 49152, so its
     * bounces are smaller.
     */
    public final void setLevel(int i)
    {
        level = i;
        switch (level)
        {
            case 0:
                speedCap = 4300;
                reverseCap = -2000;
                accelStep = 24;
                brakeStep = 80;
                dragDivisor = 200;
                coastForce = 72;
                coastCap = speedCap;
                turnAccel = 6400;
                turnCap = 2359296;
                steerGain = 100;
                steerScale = 25;
                gripFactor = 65536;
                break;

            case 1:
                speedCap = 4700;
                reverseCap = -2000;
                accelStep = 26;
                brakeStep = 85;
                dragDivisor = 200;
                coastForce = 72;
                coastCap = speedCap;
                turnAccel = 5000;
                turnCap = 1966080;
                steerGain = 90;
                steerScale = 23;
                gripFactor = 81920;
                break;

            case 2:
                speedCap = 3800;
                reverseCap = -2000;
                accelStep = 23;
                brakeStep = 80;
                dragDivisor = 185;
                coastForce = 70;
                coastCap = speedCap;
                turnAccel = 7500;
                turnCap = 2621440;
                steerGain = 110;
                steerScale = 28;
                gripFactor = 81920;
                break;

            case 3:
                speedCap = 3700;
                reverseCap = -2000;
                accelStep = 22;
                brakeStep = 80;
                dragDivisor = 190;
                coastForce = 70;
                coastCap = speedCap;
                turnAccel = 5500;
                turnCap = 1966080;
                steerGain = 90;
                steerScale = 23;
                gripFactor = 49152;
                break;

            default:
                break;
        }
        // probeLow is the flat diagonal of the box; probeHigh also includes its 2490 height, the
        // same height that resolveCollisions adds to its rays.
        tmpBox.set(10993, 0, 4063);
        probeLow = tmpBox.length();
        tmpBox.set(10993, 2490, 4063);
        probeHigh = tmpBox.length();
    }

    public final FixedVector getForward()
    {
        return forward;
    }

    public final int getFrontHeight()
    {
        return frontHeight;
    }

    public final int getSideHeight()
    {
        return sideHeight;
    }

    public final int getPitch()
    {
        return pitch;
    }

    public final int getRoll()
    {
        return roll;
    }

    public final FixedVector getPosition()
    {
        return pos;
    }

    // Board axes, as Vehicle and SearchBoard use them: board x is pos.z and board y is pos.x.
    public final int getPosZ()
    {
        return pos.x;
    }

    public final int getPosX()
    {
        return pos.z;
    }

    public final int getPosY()
    {
        return pos.y;
    }

    /**
     * Releases input and zeroes speed, slip and vertical motion, so isMoving() returns false
     * afterwards.
     */
    final void stop()
    {
        clearInput();
        speed = 0;
        slipSpeed = 0;
        bobVel = 0;
    }

    public final int getSpeed()
    {
        return speed;
    }

    public final int getSlipSpeed()
    {
        return slipSpeed;
    }

    public final boolean isDrifting()
    {
        return drifting;
    }

    public final int getDisplaySpeed()
    {
        // Display value: the speed magnitude, plus the slip magnitude while drifting, times 400
        // and 146600, divided by 65536 twice. For example, speed 4300 shows as 58.
        int i = Math.abs(speed);
        if (drifting)
            i += Math.abs(slipSpeed);
        int j = (i << 3) * 50;
        j = Engine.fixedMul(j, 146600);
        j >>= 16;
        return j;
    }

    public final boolean isMoving()
    {
        return speed != 0 || slipSpeed != 0 || bobVel != 0;
    }

    /**
     * Advances one tick without committing the move. It copies pos and forward into predicted and
     * nextForward, works out turning, drive force, slip and vertical motion, and leaves the result
     * for resolveCollisions. Only a wall contact while turning changes pos directly.
     */
    public final void update()
    {
        predicted.copyFrom(pos);
        nextForward.copyFrom(forward);
        visualAngle = angle;
        if (steerInput != 0)
        {
            // The drift begins when launchTimer runs out: speed moves into slipSpeed along
            // driftAnchor, speed restarts from zero, and a 3000 boost lets speed regain savedSpeed
            // faster.
            if (launchTimer > 0)
            {
                launchTimer -= 20;
                if (launchTimer <= 0 && !drifting)
                {
                    drifting = true;
                    slipVel.copyFrom(driftAnchor);
                    slipSpeed = speed;
                    speed = 0;
                    boostTimer = 3000;
                    game.getRace().playEvent(0, 25);
                    if (steerInput == -1)
                        steerInput = -2;
                    else
                    if (steerInput == 1)
                        steerInput = 2;
                }
            }
            // Turn target: drift steering uses steerGain × v and plain steering uses steerScale ×
            // (6v − 5v²/speedCap), where v includes slipSpeed while drifting. On level 0 at v
            // 2000, plain steering gives 25 × (12000 − 4651) = 183725 and drift steering 200000;
            // both are under turnCap.
            boolean flag = steerInput == 1 || steerInput == 2;
            int i = speed;
            if (drifting)
                i += slipSpeed;
            turnRate += turnAccel;
            int k;
            if (steerInput != 1 && steerInput != -1)
                k = steerGain * i;
            else
                k = steerScale * (i * 6 - 5 * i * i / speedCap);
            if (k < 0)
                k = -k;
            if (k > turnCap)
                k = turnCap;
            // turnRate grows by turnAccel each update until it meets this target.
            if (turnRate > k)
                turnRate = k;
            visualAngle = angle;
            // Reversing swaps the turning side.
            if (i < 0)
                flag = !flag;
            if (flag)
                visualAngle += turnRate;
            else
                visualAngle -= turnRate;
            // Wraps visualAngle into [0, 23592960), where 23592960 is 360 << 16.
            for (; visualAngle >= 23592960;
               visualAngle -= 23592960);
            for (; visualAngle < 0;
               visualAngle += 23592960);
            nextForward.x = Engine.sin(Engine.fixedMul(visualAngle, 1144));
            nextForward.y = 0;
            nextForward.z = Engine.cos(Engine.fixedMul(visualAngle, 1144));
            int l = nextForward.x;
            int i1 = nextForward.z;
            // Check the four corners of the turned outline against walls.
            FixedVector push = contactPush;
            // The corners lie 10993 along the heading and 4063 across it; each is cast from its
            // old place to its turned place.
            int j1 = Engine.fixedMul(forward.x, 10993);
            int k1 = Engine.fixedMul(forward.z, 10993);
            int l1 = Engine.fixedMul(-forward.z, 4063);
            int i2 = Engine.fixedMul(forward.x, 4063);
            int j2 = Engine.fixedMul(l, 10993);
            int k2 = Engine.fixedMul(i1, 10993);
            int l2 = Engine.fixedMul(-i1, 4063);
            int i3 = Engine.fixedMul(l, 4063);
            SearchBoard terrain = world.getTileMap();
            int j3 = pos.y - world.getTileMap().heightAt(pos.z, pos.x);
            if (j3 < 0)
                j3 = 0;
            // push is always contactPush, so every corner writes its own sample.
            for (int k3 = 0; k3 < 4; k3++)
                if (push != null)
                    sampleCache[k3] = samples[k3];
                else
                    sampleCache[k3] = null;

            boolean flag1 = castWall(pos.x + j1 + l1, pos.z + k1 + i2, j3, pos.x + j2 + l2, pos.z + k2 + i3, terrain, sampleCache[0]);
            boolean flag2 = castWall(pos.x + j1 - l1, pos.z + k1 - i2, j3, pos.x + j2 - l2, pos.z + k2 - i3, terrain, sampleCache[1]) || flag1;
            boolean flag3 = castWall(pos.x - j1 + l1, pos.z - k1 + i2, j3, pos.x - j2 + l2, pos.z - k2 + i3, terrain, sampleCache[2]) || flag2;
            boolean flag4 = castWall(pos.x - j1 - l1, pos.z - k1 - i2, j3, pos.x - j2 - l2, pos.z - k2 - i3, terrain, sampleCache[3]) || flag3;
            // A blocked turn is cancelled for this tick and pos is nudged opposite the summed
            // push; a unit push moves it 1024 away from the wall.
            if (flag4)
            {
                if (push != null)
                {
                    push.set(0, 0, 0);
                    for (int l3 = 0; l3 < 4; l3++)
                        push.add(samples[l3]);

                    push.normalize();
                }
                visualAngle = angle;
                nextForward.x = forward.x;
                nextForward.y = 0;
                nextForward.z = forward.z;
                pos.x += Engine.fixedMul(contactPush.x, -1024);
                pos.z += Engine.fixedMul(contactPush.z, -1024);
            }

        } else
        {
            visualAngle = angle;
            nextForward.x = forward.x;
            nextForward.y = 0;
            nextForward.z = forward.z;
        }
        // After a state-5 brake reaches a full stop, 500 of time (25 updates) later the raw input
        // takes over, so holding reverse carries on into reversing.
        if (driveState == 5 && speed == 0 && slipSpeed == 0)
        {
            stateTimer += 20;
            if (stateTimer >= 500)
            {
                driveState = lastInput;
                stateTimer = 0;
            }
        }
        if (hopTimer > 0)
        {
            hopTimer -= 20;
            if (hopTimer <= 0 && driveState == 3)
                driveState = 1;
        }
        // j is the mode actually applied this tick. A hop wins unless braking; otherwise a running
        // boost or drift steering chases savedSpeed with ±2, and a car coasting with no steering,
        // or coasting while blocked, chases it with ±1.
        int j = driveState;
        boostTimer -= 20;
        if ((driveState == 3 || hopTimer > 0) && !isBraking())
            j = 3;
        else
        if (boostTimer > 0)
        {
            if (speed >= 0 && savedSpeed > speed)
                j = 2;
            else
            if (speed <= 0 && savedSpeed < speed)
                j = -2;
        } else
        if ((steerInput == 0 && driveState == 0) || (driveState == 0 && blocked))
        {
            if (speed >= 0 && savedSpeed > speed)
                j = 1;
            else
            if (speed <= 0 && savedSpeed < speed)
                j = -1;
        } else
        if (steerInput == -2 || steerInput == 2)
            if (speed >= 0 && savedSpeed > speed)
                j = 2;
            else
            if (speed <= 0 && savedSpeed < speed)
                j = -2;
        int j1 = speed;
        // Drag is -speed/dragDivisor, for example -20 at speed 4000 on level 0, and 1.5 times that
        // while blocked.
        int k1 = -speed / dragDivisor;
        if (blocked)
            k1 = k1 * 3 >> 1;
        int i2;
        switch (j)
        {
            case -2:
                i2 = -(accelStep * 3 >> 1);
                break;

            case -1:
                i2 = -accelStep;
                break;

            case 0:
                if (!blocked)
                {
                    // A car coasting with no steering, not blocked and within speedCap keeps its
                    // speed exactly, because drag is dropped.
                    if (steerInput == 0 && !blocked && speed <= speedCap)
                    {
                        i2 = 0;
                        k1 = 0;
                        break;
                    }
                    if (speed > speedCap && k1 == 0)
                    {
                        i2 = 0;
                        k1 = 1;
                        break;
                    }
                }
                i2 = 0;
                break;

            case 1:
                if (speed <= speedCap)
                    i2 = accelStep;
                else
                    i2 = 0;
                break;

            case 2:
                if (speed <= speedCap)
                    i2 = accelStep * 3 >> 1;
                else
                    i2 = 0;
                break;

            case 3:
                i2 = coastForce;
                break;

            case 4:
            case 5:
                if (speed > 0)
                    i2 = -brakeStep;
                else
                    i2 = brakeStep;
                break;

            case 6:
                if (speed > 0)
                    i2 = -(brakeStep << 1);
                else
                    i2 = brakeStep << 1;
                break;

            default:
                i2 = 0;
                break;
        }
        int l2 = k1 + i2;
        int i3 = speed;
        speed += l2;
        // The reverse clamp applies only if this step lowered speed. The forward clamp applies
        // only if this step did not reduce it, so a car above speedCap slows through drag instead.
        switch (j)
        {
            case -2:
            case -1:
                if (speed < reverseCap && j1 >= speed)
                    speed = reverseCap;
                break;

            case 0:
            case 4:
            case 5:
            case 6:
                // Braking and coasting may not move speed through zero or away from zero; either
                // case resets it to 0, so braking from rest does not start the car backwards.
                if ((i3 < 0 || speed >= 0) && (i3 > 0 || speed <= 0))
                    break;
                speed = 0;
                break;

            case 1:
            case 2:
                if (speed > speedCap && j1 <= speed)
                    speed = speedCap;
                break;

            case 3:
                // A hop ends as soon as speed reaches coastCap.
                if (speed >= coastCap)
                {
                    speed = coastCap;
                    hopTimer = 0;
                }
                break;
        }
        // When j was switched to chase savedSpeed, a speed that has risen past it is set back to
        // savedSpeed and the memory is cleared.
        if (j != driveState && j != 3)
            if (speed > 0 && savedSpeed < speed && j1 <= speed)
            {
                speed = savedSpeed;
                savedSpeed = 0;
            } else
            if (speed < 0 && savedSpeed > speed && j1 >= speed)
            {
                speed = savedSpeed;
                savedSpeed = 0;
            }
        // Slip decays by slipSpeed/dragDivisor, doubled and increased by 2/3 of accelStep during
        // drift steering, and by at least 10 per update. For example, slip 3000 while drifting on
        // level 0 loses 2 × 15 + 16 = 46.
        int j2 = -slipSpeed / dragDivisor;
        if (steerInput == -2 || steerInput == 2 || drifting)
        {
            j2 <<= 1;
            if (slipSpeed > 0)
                j2 -= accelStep * 2 / 3;
            else
            if (slipSpeed < 0)
                j2 += accelStep * 2 / 3;
        }
        if (slipSpeed > 0 && j2 > -10)
            j2 = -10;
        else
        if (slipSpeed < 0 && j2 < 10)
            j2 = 10;
        int k2 = slipSpeed;
        slipSpeed += j2;
        // The decay step cannot carry slip through zero, and the drift ends when slip reaches
        // zero.
        if (k2 >= 0 && slipSpeed < 0 || k2 <= 0 && slipSpeed > 0)
            slipSpeed = 0;
        if (slipSpeed == 0 && drifting)
            drifting = false;
        blocked = false;
        if (speed == 0 && slipSpeed == 0)
        {
            predicted.x = pos.x;
            predicted.z = pos.z;
        } else
        {
            // The candidate moves against nextForward by speed and against slipVel by slipSpeed.
            int i1 = -speed;
            int j3 = -slipSpeed;
            predicted.x = pos.x + Engine.fixedMul(nextForward.x, i1) + Engine.fixedMul(slipVel.x, j3);
            predicted.z = Engine.fixedMul(nextForward.z, i1) + pos.z + Engine.fixedMul(slipVel.z, j3);
            boolean flag1 = false;
            boolean flag3 = false;
            boolean flag5 = false;
            // With no slip, the short 4-probe test of the leading end is used; any slip needs the
            // full 13-probe outline.
            if (j3 == 0)
                flag3 = true;
            if (probeMove(predicted.x, predicted.z, contactPush, flag3))
            {
                // The dot measures how directly the push opposes the travel direction. Above 56756
                // it counts as head-on and crashes; otherwise the move is first retried along a
                // single axis.
                int k3 = FixedVector.dot(contactPush, nextForward);
                if (speed > 0)
                    k3 = -k3;
                if (k3 <= 56756)
                {
                    // Try sliding along one axis before treating it as a crash.
                    if (!probeMove(predicted.x, pos.z, null, flag3))
                    {
                        // Keeping the new x with the old z is clear, so the car slides along x, is
                        // marked blocked, and remembers its peak speed to recover later.
                        predicted.z = pos.z;
                        blocked = true;
                        if (speed > 0 && savedSpeed < speed)
                            savedSpeed = speed;
                        else
                        if (speed < 0 && savedSpeed > speed)
                            savedSpeed = speed;
                    } else
                    if (!probeMove(pos.x, predicted.z, null, flag3))
                    {
                        predicted.x = pos.x;
                        blocked = true;
                        if (speed > 0 && savedSpeed < speed)
                            savedSpeed = speed;
                        else
                        if (speed < 0 && savedSpeed > speed)
                            savedSpeed = speed;
                    } else
                    {
                        flag1 = true;
                    }
                } else
                {
                    flag1 = true;
                }
                // With slip, a push nearly parallel to slipVel (|dot| above 56756) bounces the
                // slide without touching speed.
                if (!flag1 && slipSpeed != 0)
                {
                    k3 = FixedVector.dot(contactPush, slipVel);
                    if (k3 < 0)
                        k3 = -k3;
                    if (k3 > 56756)
                        flag5 = true;
                }
            }
            if (flag1)
            {
                // Crash: the larger signed value of speed and slipSpeed, made positive, divided by
                // 8 and scaled by gripFactor, becomes a bounce along the push, with twice that as
                // upward bobVel. Speed 4000 on level 0 gives slip 500 and bobVel -1000, and it
                // vibrates because 500 > 400. The move is cancelled.
                int i4 = speed;
                if (speed <= slipSpeed)
                    i4 = slipSpeed;
                i4 = Math.abs(i4);
                i4 /= 8;
                slipSpeed = Engine.fixedMul(i4, gripFactor);
                slipVel.copyFrom(contactPush);
                bobVel = -(slipSpeed << 1);
                speed = 0;
                savedSpeed = 0;
                drifting = false;
                boostTimer = 0;
                hopTimer = 0;
                predicted.x = pos.x;
                predicted.y = pos.y;
                predicted.z = pos.z;
                airborne = true;
                game.getRace().setImpact(true);
                vibrateOnImpact();
            } else
            if (flag5)
            {
                int j4 = Math.abs(slipSpeed) / 8;
                slipSpeed = Engine.fixedMul(j4, gripFactor);
                slipVel.copyFrom(contactPush);
                bobVel = -(slipSpeed << 1);
                drifting = false;
            }
        }
        predicted.y = pos.y;
        int k4 = averageGround();
        int l4 = k4 - pos.y;
        int k5 = bobVel;
        // While above the ground or rising, gravity adds 80 up to 52428. Landing below the ground
        // clamps to it and keeps the earlier downward bobVel, if there was one, otherwise 0.
        if (l4 < 0 || bobVel < 0)
        {
            bobVel += 80;
            if (bobVel > 52428)
                bobVel = 52428;
            predicted.y = pos.y - bobVel;
            if (predicted.y < k4)
            {
                airborne = false;
                predicted.y = k4;
                if (k5 > 0)
                    bobVel = k5;
                else
                    bobVel = 0;
            }
        } else
        {
            airborne = false;
            bobVel = 0;
            predicted.y = k4;
        }
        // Ground above the car lifts it on the next tick: the step, capped at 2000 and at half the
        // speed magnitude, becomes an upward bobVel. For example, speed 3000 with a 2500 step
        // gives -1500.
        if (l4 > 2000)
            l4 = 2000;
        int j5 = Math.abs(speed >> 1);
        if (l4 > j5)
            l4 = j5;
        if (l4 > 0 && bobVel > -l4)
            bobVel = -l4;
        // Leaving ground faster than 2400 while more than 6000 above it marks the car airborne and
        // plays event 4.
        if (!airborne && speed > 2400 && pos.y - k4 > 6000)
        {
            airborne = true;
            game.getRace().playEvent(4, 25);
        }
    }

    /**
     * Tests the candidate from update against every moving sprite and pushes hit sprites through
     * followLeader. It then either discards the candidate and turns the hit into a bounce, or
     * commits it to pos, angle and forward; sampleHeights(false) runs last.
     */
    public final void resolveCollisions()
    {
        FixedVector hitNormal = new FixedVector();
        int i = predicted.x;
        int j = predicted.z;
        // The rays are in board order (x is predicted.z) and are lifted by 2490, the box height
        // used for probeHigh.
        frontRay.set(j, predicted.y + 2490, i);
        backRay.set(pos.z, pos.y + 2490, pos.x);
        axes[0].set(65536, 0, 0);
        axes[1].set(0, 65536, 0);
        axes[2].set(0, 0, 65536);
        int k = Engine.fixedMul(23592960 - visualAngle, 1144);
        axes[0].set(Engine.cos(k), 0, -Engine.sin(k));
        axes[2].set(Engine.sin(k), 0, Engine.cos(k));
        hitNormal.set(0, 0, 0);

        int hitKind = 0;
        boolean flag1 = false;
        FixedVector vHit = new FixedVector();
        for (Vehicle rt = world.lastSprite(); rt != null; rt = world.nextSprite(rt)) 
        {
            // Sprites with motion type 0 are skipped, including for pass-by tracking.
            if (rt.getMotionType() == 0)
                continue;
            int k1 = Math.abs(rt.positionAxis.x - frontRay.x);
            int l1 = Math.abs(rt.positionAxis.z - frontRay.z);
            // A sprite is tested when the candidate is within sideX + probeHigh of it and within
            // sideY + probeLow on each board axis. The move must also approach it, meaning the
            // current distance to its focusAxis is at least the candidate distance, unless no bump
            // is running.
            int i2 = rt.sideY + probeLow;
            vHit.setDifference(backRay, rt.focusAxis);
            int j2 = vHit.lengthSquared();
            vHit.setDifference(frontRay, rt.positionAxis);
            int k2 = vHit.lengthSquared();
            int l2 = rt.sideX + probeHigh;
            if (k2 <= Engine.fixedMul(l2, l2) && (j2 >= k2 || bumpCount <= 0) && k1 <= i2 && l1 <= i2)
            {
                if (TaxiRideController.collidesOrientedBox(rt.axisX, rt.positionAxis, rt.getHeading(), tmpBox, frontRay, angle))
                {
                    // hitKind 2 marks motion type 3, which a head-on bump stops dead.
                    hitKind = 1;
                    if(rt.getMotionType() == 3)
                        hitKind = 2;
                    // vHit still holds the candidate minus the sprite position. Its y becomes
                    // 65536 when a car not on the ground comes down onto the sprite: the back is
                    // more than half its length plus 2490 above it and the front below that, or
                    // the front lies between the sprite and the back.
                    int i3 = backRay.y - rt.focusAxis.y;
                    int j3 = frontRay.y - rt.positionAxis.y;
                    int k3 = (rt.getLength() >> 1) + 2490;
                    if ((i3 > k3 && j3 < k3 || rt.positionAxis.y < frontRay.y && frontRay.y < backRay.y) && !isOnGround())
                        vHit.y = 0x10000;
                    else
                        vHit.y = 0;
                    // Sprites of motion type 1 or 4 are pushed but do not push the car back.
                    if (rt.getMotionType() != 1 && rt.getMotionType() != 4)
                    {
                        vHit.normalize();
                        hitNormal.x -= vHit.x;
                        hitNormal.y -= vHit.y;
                        hitNormal.z -= vHit.z;
                    }
                    // Impulse: the largest of 2|speed|, 2|slipSpeed| and the sprite's speed, at
                    // least 2000, scaled by 1.5 − gripFactor/2, and halved for a hit along both
                    // heading and slide. Speed 3000 on level 0 gives 6000, halved to 3000, with a
                    // vertical part of -(3000 × 3 >> 4) = -562.
                    int l3 = Math.max(Math.max(Math.abs(speed << 1), Math.abs(slipSpeed << 1)), Math.abs(rt.getSpeed()));
                    l3 = Math.max(l3, 2000);
                    l3 = Engine.fixedMul(l3, 0x18000 - (gripFactor >> 1));
                    if (Math.abs(FixedVector.dot(vHit, forward)) > 50000 && (slipSpeed == 0 || Math.abs(FixedVector.dot(vHit, slipVel)) > 50000))
                        l3 = l3 >> 1;
                    int i5 = -(l3 * 3 >> 4);
                    if (rt.getMotionType() == 2)
                        i5 = Engine.fixedMul(i5, rt.getStepSize());
                    if (i5 < -2800)
                        i5 = -2800;
                    int j5;
                    // A landing gets no vertical kick and a zero kick becomes -600; the direction
                    // is then flipped to point from the car toward the sprite.
                    if (vHit.y != 0)
                    {
                        vHit.y = 0;
                        j5 = 0;
                    } else if (i5 == 0)
                        j5 = -600;
                    else
                        j5 = i5;
                    vHit.normalize();
                    vHit.x = -vHit.x;
                    vHit.z = -vHit.z;
                    rt.followLeader(null, vHit, l3 + accelStep, j5, false);
                } else
                    handleKartContact(rt, k2, probeHigh);
            } else
                handleKartContact(rt, k2, probeHigh);
        }

        // hitNormal sums the directions from the car to the blocking sprites, and the XOR swap
        // moves it from board order back to the controller's x and z. A hit that adds no
        // horizontal part, as with motion type 1 or 4, does not bump the car.
        hitNormal.normalize();
        if (hitKind != 0 && (hitNormal.x != 0 || hitNormal.z != 0) )
        {
            flag1 = true;
            hitNormal.x ^= hitNormal.z;
            hitNormal.z ^= hitNormal.x;
            hitNormal.x ^= hitNormal.z;
            hitNormal.normalize();
        }
        else
            flag1 = false;
        if (flag1)
        {
            bumpCount++;
            game.getRace().setImpact(true);
            airborne = true;
            int j1 = Math.max(speed, slipSpeed);
            // Coming down on a sprite turns the fall into an upward bounce of half its size, kept
            // between 1000 and 2000; for example, bobVel 1500 gives -1000.
            if (hitNormal.y != 0)
            {
                bobVel = -Math.abs(bobVel >> 1);
                if (bobVel > -1000)
                    bobVel = -1000;
                if (bobVel < -2000)
                    bobVel = -2000;
            } else
            {
                // Side hit: the larger of speed and slipSpeed, divided by 8 and scaled by
                // gripFactor, becomes slip along the normal. Since update subtracts slipVel, this
                // moves the car away from the sprite.
                slipSpeed = j1;
                slipSpeed = Math.abs(slipSpeed);
                slipSpeed /= 8;
                slipSpeed = Engine.fixedMul(slipSpeed, gripFactor);
                bobVel = -Math.abs(slipSpeed << 1);
                hitNormal.y = 0;
                hitNormal.normalize();
                slipVel.copyFrom(hitNormal);
                // A sprite almost straight ahead in the travel direction (dot ≤ -53683), or a
                // third bump in a row, costs speed. Motion type 3 or a fourth bump stops the car;
                // otherwise speed is scaled by 1 − gripFactor/2, halved on level 0 and cut to
                // 0.625 on level 3. A glancing hit grows the slide by 1.5 instead.
                int dotFwd = FixedVector.dot(hitNormal, forward);
                if (speed < 0)
                    dotFwd = -dotFwd;
                if (dotFwd <= -53683 || bumpCount > 2)
                {
                    if(hitKind == 2 || bumpCount > 3)
                    {
                        speed = 0;
                        savedSpeed = 0;
                    } else
                    {
                        if (savedSpeed < speed)
                            savedSpeed = speed;
                        speed = Engine.fixedMul(speed, 0x10000 - (gripFactor >> 1));
                    }
                    drifting = false;
                    boostTimer = 0;
                    hopTimer = 0;
                    vibrateOnImpact();
                } else
                {
                    slipSpeed = slipSpeed * 3 >> 1;
                }
            }
            // The candidate is discarded, so pos, angle and forward stay as they were before this
            // tick.
            visualAngle = angle;
            nextForward.x = forward.x;
            nextForward.y = 0;
            nextForward.z = forward.z;
            predicted.x = pos.x;
            predicted.y = pos.y;
            predicted.z = pos.z;
        } else
        {
            // With no bump the move is committed and bumpCount restarts from zero.
            bumpCount = 0;
            angle = visualAngle;
            forward.x = nextForward.x;
            forward.y = 0;
            forward.z = nextForward.z;
            pos.x = predicted.x;
            pos.y = predicted.y;
            pos.z = predicted.z;
        }
        sampleHeights(false);
    }

    public final int getLevel()
    {
        return level;
    }

    public final int getSpeedCap()
    {
        return speedCap;
    }

    public final int getReverseCap()
    {
        return reverseCap;
    }
}
