/*
 * Simulates the vehicles of a loaded map in fixed ticks and keeps only those near the camera in
 * the stepped list. initialize must run first: it loads the map, builds one Vehicle per map unit,
 * chains them all into the idle list and then runs a full updateSprites pass to pull nearby ones
 * into the stepped list. Each update call turns elapsed time into ticks; each tick updates the
 * camera, steps and collides stepped vehicles on alternate ticks, and then a partial round-robin
 * pass re-sorts up to 30 vehicles. activate and deactivate set listChanged and bump counters that
 * consumeChanged and the take methods read and clear. Out-of-range kind-4 vehicles are moved to a
 * random reachable tile near the camera instead of leaving the stepped list.
 */
package app.board;

import java.io.IOException;

/**
 * Owns the vehicle table and splits it into two doubly linked lists threaded through each Vehicle.
 * Each Vehicle's prevIndex and nextIndex link it into one of them, and -1 ends a list. Vehicles
 * with stepped set are in the list starting at steppedHead, which update() steps and collides; all
 * others are in the list starting at idleHead.
 */
final class RaceWorld
{

	/**
	 * Map loaded in initialize; answers movable-cell, direction-shift and height queries, with
	 * cells packed as y * 128 + x.
	 */
	private SearchBoard tileMap;
    /**
     * One Vehicle per map unit at the same index; the index is also written back into the unit.
     */
    private Vehicle sprites[];
    /**
     * Its position is the centre of every range check and of the kind-4 respawn search.
     */
    private VehicleController camera;
    private TaxiGame game;
    /**
     * Flipped after every tick, so vehicle stepping and pairwise collisions run only on every
     * other tick.
     */
    private boolean evenTick;
    /**
     * Reused scratch vectors: scratchVec holds the camera position, distVec the respawn spacing,
     * and gainCache the contact direction.
     */
    private FixedVector scratchVec;
    private FixedVector distVec;
    private FixedVector gainCache;
    private int activeCount;
    /**
     * Starts at -1 so the pre-increment in updateSprites makes index 0 the first one visited.
     */
    private int cursorIndex;
    private int steppedHead;
    private int idleHead;
    /**
     * Counts of list moves since the matching take method last cleared them.
     */
    private int deactivatedCount;
    private int activatedCount;
    private int spriteTotal;
    /**
     * Time not yet consumed by whole 20-unit ticks.
     */
    private int timeAccumulator;
    private boolean listChanged;
    private TaxiRideController level;

    /**
     * Re-sorts up to steps vehicles, continuing round-robin from cursorIndex; a negative or too
     * large count visits the whole table once. Vehicles in range of the camera move into the
     * steppedHead list and distant ones move back out.
     */
    private void updateSprites(int steps)
    {
        // For example, with 100 vehicles, steps 30 visits 30 and steps -1 or 500 visits all 100.
        int count = steps <= spriteTotal && steps >= 0 ? steps : spriteTotal;
        int camX = camera.getPosX();
        int camZ = camera.getPosZ();
        // Number of kind-4 vehicles parked off the grid in this pass; after two, the rest are
        // parked without searching for a tile.
        int blocked = 0;
        for(int step = 0; step < count; step++)
        {
            cursorIndex++;
            if(cursorIndex >= spriteTotal)
                cursorIndex = 0;
            // Kind -1 vehicles are skipped, so they are never moved between lists here.
            if(sprites[cursorIndex].getKind() == -1)
                continue;
            // The radius 0xa0000 is 10.0 in the Q16.16 scale of vehicle positions.
            boolean moved = sprites[cursorIndex].isOutsideRange(camX, camZ, 0xa0000);
            // Kinds 2 and 12 count as out of range unless they carry the level's target id, so
            // only the target stays stepped.
            if((sprites[cursorIndex].getKind() == 2 || sprites[cursorIndex].getKind() == 12) && sprites[cursorIndex].getVehicleId() != level.getTargetId())
                moved = true;
            // A stepped kind-4 vehicle that leaves range is respawned near the camera and stays
            // stepped.
            if(moved && sprites[cursorIndex].getKind() == 4 && sprites[cursorIndex].stepped)
            {
                moved = false;
                if(blocked >= 2)
                {
                    // 0xfffc0000 is -4.0 in Q16.16, placing the vehicle at (-4, -4), outside the
                    // tile grid.
                    sprites[cursorIndex].setPosition(0xfffc0000, 0xfffc0000);
                    continue;
                }
                // The integer part of a Q16.16 position is the tile coordinate.
                int tileX = camera.getPosX() >> 16;
                int tileY = camera.getPosZ() >> 16;
                int nextX = 0;
                int walk = 0;
                int nextY = 0;
                // Four hops away from the camera tile; each takes the first movable neighbour, and
                // if none of the nine probes is movable the last probed neighbour is taken anyway.
                for(int hop = 0; hop < 4; hop++)
                {
                    // probe the eight neighbours, starting from a random direction
                    int dir = Engine.nextRandom(8);
                    // Nine probes start at dir + 1 and cover all eight directions, the first one
                    // twice.
                    for(int tries = 0; tries <= 8; tries++)
                    {
                        // The mask wraps direction 7 back to 0, walking the compass in order: 0 is
                        // +y, 2 is -x, 4 is -y, 6 is +x, and odd values are the diagonals between
                        // them.
                        dir = (dir + 1) & 7;
                        switch(dir)
                        {
                        case 2:
                            nextX = tileX - 1;
                            nextY = tileY;
                            break;

                        case 6:
                            nextX = tileX + 1;
                            nextY = tileY;
                            break;

                        case 4:
                            nextY = tileY - 1;
                            nextX = tileX;
                            break;

                        case 0:
                            nextY = tileY + 1;
                            nextX = tileX;
                            break;

                        case 3:
                            nextX = tileX - 1;
                            nextY = tileY - 1;
                            break;

                        case 5:
                            nextX = tileX + 1;
                            nextY = tileY - 1;
                            break;

                        case 1:
                            nextX = tileX - 1;
                            nextY = tileY + 1;
                            break;

                        case 7:
                            nextX = tileX + 1;
                            nextY = tileY + 1;
                            break;
                        }
                        // A cell index is y * 128 + x, so the map is taken as 128 tiles wide.
                        if(tileMap.isMovable((nextY << 7) + nextX))
                            break;
                    }

                    tileY = nextY;
                    tileX = nextX;
                }

                // Then 6 to 9 steps along the map's direction shift, unpacking each returned cell
                // into x (low 7 bits) and y.
                int walkLen = Engine.nextRandom(4) + 6;
                for(walk = 0; walk < walkLen; walk++)
                {
                    int k = tileMap.shiftByDirection((tileY << 7) | tileX);
                    tileX = k & 0x7f;
                    tileY = k >> 7;
                }

                // Finally 2 or 3 more random movable-neighbour hops.
                int branchLen = Engine.nextRandom(2) + 2;
                for(int branchIdx = 0; branchIdx < branchLen; branchIdx++)
                {
                    int dir = Engine.nextRandom(8);
                    for(int tries = 0; tries <= 8; tries++)
                    {
                        dir = (dir + 1) & 7;
                        switch(dir)
                        {
                        case 2:
                            nextX = tileX - 1;
                            nextY = tileY;
                            break;

                        case 6:
                            nextX = tileX + 1;
                            nextY = tileY;
                            break;

                        case 4:
                            nextY = tileY - 1;
                            nextX = tileX;
                            break;

                        case 0:
                            nextY = tileY + 1;
                            nextX = tileX;
                            break;

                        case 3:
                            nextX = tileX - 1;
                            nextY = tileY - 1;
                            break;

                        case 5:
                            nextX = tileX + 1;
                            nextY = tileY - 1;
                            break;

                        case 1:
                            nextX = tileX - 1;
                            nextY = tileY + 1;
                            break;

                        case 7:
                            nextX = tileX + 1;
                            nextY = tileY + 1;
                            break;
                        }
                        if(tileMap.isMovable((nextY << 7) + nextX))
                            break;
                    }

                    tileY = nextY;
                    tileX = nextX;
                }

                // The vehicle goes to the centre of the final tile: cell 300 is x 44, y 2, giving
                // fixedX 0x2c8000 (44.5) and fixedZ 0x28000 (2.5).
                int cell = tileMap.isMovable((nextY << 7) + nextX) ? (nextY << 7) + nextX : -1;
                int fixedZ = ((cell >> 7) << 16) + 0x8000;
                int fixedX = ((cell & 0x7f) << 16) + 0x8000;
                sprites[cursorIndex].setPosition(fixedX, fixedZ);
                Vehicle sprite = sprites[cursorIndex];
                boolean hit = false;
                if(sprite != null)
                {
                    // Squared distances are compared against squared radii, so no square root is
                    // needed; the new vehicle's own clearance is four times its sideX.
                    int reach = sprite.sideX << 2;
                    // Checks only stepped vehicles of motion type 2.
                    for(Vehicle other = lastSprite(); other != null; other = nextSprite(other))
                    {
                        if(sprite == other || other.getMotionType() != 2)
                            continue;
                        distVec.setDifference(sprite.positionAxis, other.positionAxis);
                        int dist = distVec.lengthSquared();
                        int range = other.sideX + reach;
                        if(dist < Engine.fixedMul(range, range))
                        {
                            hit = true;
                            break;
                        }
                    }

                }
                // A crowded spot, or one within 0x60000 (6.0) of the camera, is rejected; the
                // vehicle is parked and counts toward the limit of two.
                if(hit || !sprites[cursorIndex].isOutsideRange(camera.getPosX(), camera.getPosZ(), 0x60000))
                {
                    sprites[cursorIndex].setPosition(0xfffc0000, 0xfffc0000);
                    blocked++;
                    continue;
                }
                // The first state slot is set to -1 and the vehicle gets one update on its new
                // tile.
                sprites[cursorIndex].state[0] = -1;
                sprites[cursorIndex].update(tileMap);
            }
            // A stepped vehicle now out of range leaves the stepped list, and kind 1 first cancels
            // its pursuit; an idle one in range joins it, where activate applies the target filter
            // again.
            if(sprites[cursorIndex].stepped && moved)
            {
                if(sprites[cursorIndex].getKind() == 1)
                    sprites[cursorIndex].cancelPursuit();
                deactivate(cursorIndex);
            } else
            if(!sprites[cursorIndex].stepped && !moved)
                activate(cursorIndex);
        }

    }

    /**
     * Follows the nextIndex link; spriteAt turns -1 into null, which ends list walks.
     */
    public final Vehicle nextSprite(Vehicle sprite)
    {
        return sprite != null ? spriteAt(sprite.nextIndex) : null;
    }

    /**
     * Resets every vehicle and puts all of them in the idleHead list; the stepped list stays
     * empty until updateSprites refills it.
     */
    final void initState()
    {
        // Every vehicle is reset; kinds other than 12, 1, 2 and 4 also go through resetSprite.
        for(int i = 0; i < spriteTotal; i++)
        {
            sprites[i].cancelPursuit();
            sprites[i].reset();
            if(sprites[i].getKind() != 12 && sprites[i].getKind() != 1 && sprites[i].getKind() != 2 && sprites[i].getKind() != 4)
                resetSprite(i);
        }

        // deactivate acts only on stepped vehicles, so this moves the whole stepped list onto the
        // idle list.
        for(int i = 0; i < spriteTotal; i++)
            deactivate(i);

        // Kind-1 vehicles whose unit has word5 29 also get resetSprite.
        for(int i = 0; i < tileMap.getUnitCount(); i++)
        {
            Vehicle sprite = spriteAt(i);
            if(sprite.getKind() == 1 && sprite.getUnit().word5 == 29)
                resetSprite(i);
        }

    }

    /**
     * Moves a vehicle from the idleHead list to the front of the steppedHead list. Does nothing if
     * it is already there, or if it is kind 2 and not the level target.
     */
    public final void activate(int index)
    {
        if(!sprites[index].stepped && (sprites[index].getKind() != 2 || sprites[index].getVehicleId() == level.getTargetId()))
        {
            // A vehicle with stepped false is in the idle list, so unlinking starts there; a
            // vehicle with no previous link is the head, and idleHead advances past it.
            if(sprites[index].prevIndex == -1)
            {
                idleHead = sprites[index].nextIndex;
                if(idleHead != -1)
                    sprites[idleHead].prevIndex = -1;
            } else
            {
                sprites[sprites[index].prevIndex].nextIndex = sprites[index].nextIndex;
                if(sprites[index].nextIndex != -1)
                    sprites[sprites[index].nextIndex].prevIndex = sprites[index].prevIndex;
            }
            sprites[index].stepped = true;
            // Pushed at the front, so a newly activated vehicle is the first one met in update's
            // walks.
            sprites[index].nextIndex = steppedHead;
            sprites[index].prevIndex = -1;
            if(steppedHead != -1)
                sprites[steppedHead].prevIndex = index;
            steppedHead = index;
            listChanged = true;
            activatedCount++;
            activeCount++;
        }
    }

    /**
     * idleHead and sprites are set only by initialize(), which has to run before any other call.
     */
    public RaceWorld()
    {
        evenTick = true;
        gainCache = new FixedVector();
        scratchVec = new FixedVector();
        distVec = new FixedVector();
        game = null;
        tileMap = null;
        camera = null;
        level = null;
        activeCount = 0;
        // -1 lets the first pre-increment in updateSprites land on index 0.
        cursorIndex = -1;
        steppedHead = -1;
        spriteTotal = 0;
        deactivatedCount = 0;
        activatedCount = 0;
    }

    /**
     * Must be called once before any other method; an IOException from reading the map data
     * propagates and leaves the table unbuilt.
     */
    public final void initialize(TaxiGame game, TaxiRideController level)
        throws IOException
    {
        this.game = game;
        tileMap = new SearchBoard();
        this.level = level;
        camera = new VehicleController(game, this);
        tileMap.load(Engine.readData("/testmap.dat"));
        // The vehicle count is fixed here by the map's unit count and never changes afterwards.
        spriteTotal = tileMap.getUnitCount();
        sprites = new Vehicle[spriteTotal];
        for(int i = 0; i < spriteTotal; i++)
        {
            sprites[i] = new Vehicle();
            sprites[i].setGame(game);
            // The unit records its table index so it can be matched back to its vehicle.
            tileMap.getUnit(i).index = i;
            sprites[i].setUnit(tileMap.getUnit(i));
            // Starting height is read from the map at the vehicle's position.
            sprites[i].setHeight(tileMap.heightAt(sprites[i].getPosX(), sprites[i].getPosY()));
            // Chains all vehicles into the idleHead list in index order: vehicle 0 has previous
            // -1 and the last has next -1.
            sprites[i].prevIndex = i - 1;
            sprites[i].nextIndex = i != tileMap.getUnitCount() - 1 ? i + 1 : -1;
            sprites[i].stepped = false;
            // stepped was just cleared, so resetSprite only calls the vehicle's own deactivate
            // here.
            if(sprites[i].getKind() != 12 && sprites[i].getKind() != 1 && sprites[i].getKind() != 2 && sprites[i].getKind() != 4)
                resetSprite(i);
        }

        // An empty map leaves both lists empty.
        idleHead = tileMap.getUnitCount() <= 0 ? -1 : 0;
        steppedHead = -1;
        // A full pass moves every vehicle already in camera range into the stepped list.
        updateSprites(-1);
    }

    /**
     * Reverse of activate: unlinks the vehicle from the steppedHead list and pushes it onto the
     * front of the idleHead list. Does nothing unless stepped is set.
     */
    public final void deactivate(int index)
    {
        if(sprites[index].stepped)
        {
            if(sprites[index].prevIndex == -1)
            {
                // A vehicle with no previous link is the stepped head, so steppedHead advances
                // past it.
                steppedHead = sprites[index].nextIndex;
                if(steppedHead != -1)
                    sprites[steppedHead].prevIndex = -1;
            } else
            {
                sprites[sprites[index].prevIndex].nextIndex = sprites[index].nextIndex;
                if(sprites[index].nextIndex != -1)
                    sprites[sprites[index].nextIndex].prevIndex = sprites[index].prevIndex;
            }
            sprites[index].stepped = false;
            // Pushed onto the front of the idle list, mirroring activate.
            sprites[index].nextIndex = idleHead;
            sprites[index].prevIndex = -1;
            if(idleHead != -1)
                sprites[idleHead].prevIndex = index;
            idleHead = index;
            listChanged = true;
            deactivatedCount++;
            activeCount--;
        }
    }

    /**
     * Returns whether either list changed since the last call and clears the flag, so each change
     * is reported once.
     */
    public final boolean consumeChanged()
    {
        boolean flag;
        if(listChanged)
        {
            listChanged = false;
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns activations since the previous call and restarts the count at zero.
     */
    public final int takeActivatedCount()
    {
        int i = activatedCount;
        activatedCount = 0;
        return i;
    }

    /**
     * The vehicle leaves the stepped list before its own deactivate runs, so the lists never hold
     * it as stepped afterwards.
     */
    public final void resetSprite(int index)
    {
        if(sprites[index].stepped)
            deactivate(index);
        sprites[index].deactivate();
    }

    public final int takeDeactivatedCount()
    {
        int i = deactivatedCount;
        deactivatedCount = 0;
        return i;
    }

    /**
     * Returns null for any index outside the table, including the -1 list end.
     */
    public final Vehicle spriteAt(int index)
    {
        return index >= 0 && index < spriteTotal ? sprites[index] : null;
    }

    /**
     * In mode 2 a kind-12 unit with the id is preferred and a kind-2 unit is the fallback; in
     * other modes only kind 2 matches. Vehicles without a unit are skipped, and -1 means no match.
     */
    public final int findSpriteIndex(int id)
    {
        for(int i = 0; i < spriteTotal; i++)
        {
            Unit sprite = sprites[i].getUnit();
            if(sprite == null)
                continue;
            if(level.getMode() != 2 && sprite.kind == 2 || level.getMode() == 2 && sprite.kind == 12)
                if(sprite.id == id)
                    return i;
        }

        if(level.getMode() == 2)
        {
            for(int i = 0; i < spriteTotal; i++)
            {
                Unit sprite = sprites[i].getUnit();
                if(sprite == null)
                    continue;
                if(sprite.kind == 2)
                    if(sprite.id == id)
                        return i;
            }

        }
        return -1;
    }

    /**
     * Takes the destination with this id out of the stepped list once its ride has ended.
     */
    public final void deactivateById(int id)
    {
        int i = findSpriteIndex(id);
        if(i >= 0)
            deactivate(i);
    }

    /**
     * Returns the head of the stepped list, or null when it is empty; update's walks start here.
     */
    public final Vehicle lastSprite()
    {
        return steppedHead >= 0 && steppedHead < spriteTotal ? sprites[steppedHead] : null;
    }

    /**
     * -1 when the stepped list is empty.
     */
    public final int lastIndex()
    {
        return steppedHead;
    }

    /**
     * Same lookup order as findSpriteIndex, but returns the unit's tile index: x 0x2c8000 and y
     * 0x28000 give 44 + 2 * 128 = 300.
     */
    public final int spriteTileIndex(int id)
    {
        for(int i = 0; i < spriteTotal; i++)
        {
            Unit sprite = sprites[i].getUnit();
            if(sprite != null && (level.getMode() != 2 && sprite.kind == 2 && sprite.id == id || sprite.kind == 12 && sprite.id == id && level.getMode() == 2))
                return (sprite.x >> 16) + ((sprite.y >> 16) << 7);
        }

        if(level.getMode() == 2)
        {
            for(int i = 0; i < spriteTotal; i++)
            {
                Unit sprite = sprites[i].getUnit();
                if(sprite != null && sprite.kind == 2)
                    if(sprite.id == id)
                        return (sprite.x >> 16) + ((sprite.y >> 16) << 7);
            }

        }
        return -1;
    }

    /**
     * Returns the head of the idle list, or null when it is empty.
     */
    public final Vehicle firstSprite()
    {
        return idleHead >= 0 && idleHead < spriteTotal ? sprites[idleHead] : null;
    }

    /**
     * The first count kind-4 vehicles in index order are activated; every later one is parked off
     * the grid and deactivated, and count going negative does no harm.
     */
    public final void clearMarkedSprites(int count)
    {
        for(int s = 0; s < spriteTotal; s++)
            if(sprites[s].getKind() == 4)
                if(count > 0)
                {
                    activate(s);
                    count--;
                } else
                {
                    sprites[s].setPosition(0xfffc0000, 0xfffc0000);
                    deactivate(s);
                    count--;
                }

        // A second full pass retries kind-4 vehicles the first pass parked while still stepped
        // after reaching its limit of two blocked spots.
        updateSprites(-1);
        updateSprites(-1);
    }

    public final int spriteCount()
    {
        return spriteTotal;
    }

    public final void update(int delta)
    {
        timeAccumulator += delta;
        int iterations = 0;
        // At most six ticks per call: a delta of 200 runs six ticks and the remaining 80 is
        // dropped below.
        for(; timeAccumulator >= 20 && iterations < 6; iterations++)
        {
            camera.update();
            if(evenTick)
            {
                for(Vehicle sprite = lastSprite(); sprite != null; sprite = nextSprite(sprite))
                    sprite.update(tileMap);

            }
            // Camera collisions are resolved on every tick, unlike the vehicle work.
            camera.resolveCollisions();
            if(evenTick)
            {
                // Each vehicle is checked only against vehicles after it in the stepped list, so
                // each pair is tested once.
                Vehicle sprite = lastSprite();
                while(sprite != null) 
                {
                    if(sprite.getMotionType() != 0 && sprite.getMotionType() != 4)
                    {
                        for(Vehicle other = nextSprite(sprite); other != null;)
                        {
                            // Pairs are skipped when the later vehicle has motion type 0 or 4, or
                            // when both have type 3.
                            if(other.getMotionType() == 0 || other.getMotionType() == 4 || other.getMotionType() == 3 && sprite.getMotionType() == 3)
                            {
                                other = nextSprite(other);
                                continue;
                            }
                            int dxAbs = Math.abs(sprite.positionAxis.x - other.positionAxis.x);
                            int dzAbs = Math.abs(sprite.positionAxis.z - other.positionAxis.z);
                            // A coarse square test on x and z using the sum of the sideY
                            // half-sizes comes before any squared-length work.
                            int sideSum = sprite.sideY + other.sideY;
                            if(dxAbs <= sideSum && dzAbs <= sideSum)
                            {
                                // dist is the squared distance between focus points and dist2 the
                                // squared distance between positions.
                                gainCache.setDifference(sprite.focusAxis, other.focusAxis);
                                int dist = gainCache.lengthSquared();
                                gainCache.setDifference(sprite.positionAxis, other.positionAxis);
                                int dist2 = gainCache.lengthSquared();
                                int reach = sprite.sideX + other.sideX;
                                // No contact when the positions are farther apart than the summed
                                // sideX, or when the focus points are closer than the positions.
                                if(dist2 > Engine.fixedMul(reach, reach) || dist < dist2)
                                {
                                    if(sprite.getMotionType() == 2 && other.getMotionType() == 2 && dist > dist2)
                                    {
                                        sprite.checkIntercept(other.positionAxis);
                                        other.checkIntercept(sprite.positionAxis);
                                    }
                                    other = nextSprite(other);
                                } else
                                {
                                    // Only an overlap of the two oriented boxes counts as a
                                    // collision.
                                    if(TaxiRideController.collidesOrientedBox(other.axisX, other.positionAxis, other.getHeading(), sprite.axisX, sprite.positionAxis, sprite.getHeading()))
                                    {
                                        // The larger speed, at least 500, scales the impulse: 3/16
                                        // of it, negated and capped, so 8000 gives -1500 and 20000
                                        // gives -3750, clamped to -2800.
                                        int max = Math.max(Math.max(Math.abs(sprite.getSpeed()), Math.abs(other.getSpeed())), 500);
                                        // With y zeroed, normalize leaves a horizontal unit vector
                                        // pointing from other toward sprite.
                                        gainCache.y = 0;
                                        gainCache.normalize();
                                        int impulse = -((max * 3) >> 4);
                                        if(impulse < -2800)
                                            impulse = -2800;
                                        // Each side's dot of the contact direction with the other
                                        // vehicle's shadowAxis decides which one gets true as the
                                        // last followLeader argument.
                                        int dot1 = FixedVector.dot(gainCache, other.shadowAxis);
                                        gainCache.x = -gainCache.x;
                                        gainCache.z = -gainCache.z;
                                        int dot2 = FixedVector.dot(gainCache, sprite.shadowAxis);
                                        other.followLeader(sprite, gainCache, max, impulse, dot1 > dot2);
                                        // Flipped back, so each vehicle receives the direction
                                        // pointing from its partner toward itself.
                                        gainCache.x = -gainCache.x;
                                        gainCache.z = -gainCache.z;
                                        sprite.followLeader(other, gainCache, max, impulse, dot2 > dot1);
                                    }
                                    other = nextSprite(other);
                                }
                            } else
                            {
                                // Outside the coarse box, two type-2 vehicles whose focus points
                                // are farther apart on either axis than their positions still
                                // check interception against each other.
                                if(sprite.getMotionType() == 2 && other.getMotionType() == 2)
                                {
                                    int dxFocus = Math.abs(sprite.focusAxis.x - other.focusAxis.x);
                                    int dzFocus = Math.abs(sprite.focusAxis.z - other.focusAxis.z);
                                    if(dxFocus > dxAbs || dzFocus > dzAbs)
                                    {
                                        sprite.checkIntercept(other.positionAxis);
                                        other.checkIntercept(sprite.positionAxis);
                                    }
                                }
                                other = nextSprite(other);
                            }
                        }

                        // A moving type-2 vehicle with neither flag 1 nor flag 4 also checks
                        // interception against the camera position.
                        if(sprite.getMotionType() == 2 && sprite.getSpeed() != 0 && !sprite.hasFlag(1) && !sprite.hasFlag(4))
                        {
                            scratchVec.set(camera.getPosX(), camera.getPosY(), camera.getPosZ());
                            sprite.checkIntercept(scratchVec);
                        }
                        // The position is committed only after all of this vehicle's pair checks.
                        sprite.commitPosition();
                        sprite = nextSprite(sprite);
                    } else
                    {
                        // Types 0 and 4 skip pair checks but still commit, and kind 1 tries its
                        // own intercept.
                        sprite.commitPosition();
                        if(sprite.getKind() == 1)
                            sprite.tryIntercept();
                        sprite = nextSprite(sprite);
                    }
                }
            }
            timeAccumulator -= 20;
            evenTick = !evenTick;
        }

        if(iterations >= 6 || timeAccumulator < 0)
            timeAccumulator = 0;
        // Altitudes of stepped vehicles are refreshed once per call, however many ticks ran.
        for(Vehicle sprite = lastSprite(); sprite != null; sprite = nextSprite(sprite))
            sprite.updateAltitudes();

        // Each call re-sorts up to 30 vehicles, so the whole table is covered over several calls.
        updateSprites(30);
    }

    public final SearchBoard getTileMap()
    {
        return tileMap;
    }

    public final VehicleController getCamera()
    {
        return camera;
    }
}
