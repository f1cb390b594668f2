/*
 * Stores a 128 by 128 grid of packed cell flags and a list of units, both read from one byte
 * image, and answers height, movement and distance queries over that grid. load fills cellData and
 * units; until it runs, every cell reads as empty. getCellFlags unpacks each cell into a 7-bit
 * shape (bits 0-6), a 2-bit rotation (bits 7-8), a 6-bit level (bits 9-14) and a blocking bit (bit
 * 15), and heightAt, canAdvance, takeStep and shiftByDirection all read cells through it.
 * updateDistances builds the costs field toward one target cell, or toward every unit of kind 1,
 * using canExpand and canAdvance, and it can spread that work over several calls; reset or a new
 * target restarts it. takeStep moves a cursor from cell to cell with shiftByDirection, and
 * markReachable records cells in the 32 by 32 bit mask rowMask.
 */
package app.board;

final class SearchBoard {

    /**
     * Which of the two queues updateDistances writes in the current pass; the other one holds the
     * cells changed in the previous pass.
     */
    private int queueIndex;
    /**
     * One packed short per cell, indexed (y << 7) + x. A cell with the 0x8000 bit set is negative
     * once widened to int, but the low masks still read its fields correctly.
     */
    private short[] cellData;
    /**
     * Per-cell distance to the current target; 32767 means not reached yet, and getCost also
     * returns it for off-board cells.
     */
    private short[] costs;
    /**
     * Bit x of rowMask[row] marks cell (x, row) of a 32 by 32 window; only rows 0..31 are ever
     * written.
     */
    int[] rowMask;
    /**
     * Two queues of 8192 ints each. Slot 0 holds the count, so at most 8191 cell indexes fit, and
     * a count of 32767 marks an overflowed queue.
     */
    private int[][] queues;
    /**
     * Filled by load as 15 placeholders, then the kept records, then 4 spare slots.
     */
    private Unit[] units;
    /**
     * Target of the cost field: a cell index, -1 for all kind-1 units, or -2 when nothing has been
     * seeded, which forces a reseed.
     */
    private int selectedId;
    /**
     * True while a cost field has been seeded but its passes have not yet reached a pass with no
     * change.
     */
    private boolean pending;
    private int unitCount;
    /**
     * Largest height drop canAdvance allows: 8192 normally, 65536 after enableWideSearch.
     */
    private int searchLimit;

    /**
     * Starts with an empty board, no units and no target seeded.
     */
    public SearchBoard() {
        this.cellData = new short[16384];
        this.costs = new short[16384];
        this.rowMask = new int[32];
        this.queues = new int[2][8192];
        this.units = null;
        this.selectedId = -2;
        this.pending = false;
        this.unitCount = 0;
        this.units = null;
        this.searchLimit = 8192;
    }

    // Reads the little-endian int stored at word position index.
    private static int readInt(final int index, final byte[] data) {
        // Word index 3 reads bytes 12..15, and byte 12 is the lowest byte of the result.
        final int offset = index << 2;
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[2 + offset] & 0xFF) << 16
                | (data[3 + offset] & 0xFF) << 24;
    }

    /**
     * Writes outside 0..127 on either axis are dropped.
     */
    private void setCost(final int x, final int y, final int cost) {
        if (x >= 0 && x < 128 && y >= 0 && y < 128) {
            this.costs[(y << 7) + x] = (short) cost;
        }
    }

    /**
     * Marks one of the 8 cells around (x, y) in rowMask, skipping any cell whose x or y would fall
     * outside 0..31.
     */
    private void markNeighbor(final int x, final int y, final int direction, final int rotation) {
        // Each rotation step adds 2, so a rotation turns the direction by a quarter. Here 0 is
        // y+1, 2 is x-1, 4 is y-1, 6 is x+1, and odd values are the diagonals between them.
        // Example: direction 2 with rotation 3 gives 8 & 7 = 0, so (x, y+1) is marked.
        switch ((direction + 0) + (rotation << 1) & 0x7) {
            case 6: {
                if (x < 31) {
                    this.setRowBit(x + 1, y);
                    return;
                }
                return;
            }
            case 7: {
                if (x < 31 && y < 31) {
                    this.setRowBit(x + 1, y + 1);
                    return;
                }
                return;
            }
            case 0: {
                if (y < 31) {
                    this.setRowBit(x, y + 1);
                    return;
                }
                return;
            }
            case 1: {
                if (y < 31 && x > 0) {
                    this.setRowBit(x - 1, y + 1);
                    return;
                }
                return;
            }
            case 2: {
                if (x > 0) {
                    this.setRowBit(x - 1, y);
                    return;
                }
                return;
            }
            case 3: {
                if (y > 0 && x > 0) {
                    this.setRowBit(x - 1, y - 1);
                    return;
                }
                return;
            }
            case 4: {
                if (y > 0) {
                    this.setRowBit(x, y - 1);
                    return;
                }
                return;
            }
            case 5: {
                if (y > 0 && x < 31) {
                    this.setRowBit(x + 1, y - 1);
                    break;
                }
                break;
            }
        }
    }

    /**
     * No range check here: getCellFlags returns 0 for any index outside the board, so a y below 0
     * or above 127 reads as empty.
     */
    private int flagsAt(final int x, final int y) {
        return this.getCellFlags((y << 7) + x);
    }

    /**
     * Lowers the cost of (x, y) to one more than the first 4-neighbour that is cheaper by at least
     * 2 and can step into it; returns true if the cost changed. Empty and off-board cells never
     * change.
     */
    private boolean canExpand(final int x, final int y) {
        // Only x needs an explicit check, because an out-of-range y already gives an index off the
        // board and flagsAt returns 0.
        if (x < 0 || x > 127 || this.flagsAt(x, y) == 0) {
            return false;
        }
        // The neighbours are tried in the order +x, -x, +y, -y, and the first one that qualifies
        // wins even when a later one is cheaper. Example: with a cost of 10, an east neighbour at
        // 7 sets the cost to 8 even if the west neighbour is at 3. Each change lowers a cost by at
        // least 1, and costs never drop below 0, so repeated passes must stop.
        if (this.getCost(1 + x, y) < this.getCost(x, y) - 1 && this.canAdvance(1 + x, y, x, y)) {
            this.setCost(x, y, 1 + this.getCost(1 + x, y));
            return true;
        }
        if (this.getCost(x - 1, y) < this.getCost(x, y) - 1 && this.canAdvance(x - 1, y, x, y)) {
            this.setCost(x, y, 1 + this.getCost(x - 1, y));
            return true;
        }
        if (this.getCost(x, y + 1) < this.getCost(x, y) - 1 && this.canAdvance(x, 1 + y, x, y)) {
            this.setCost(x, y, 1 + this.getCost(x, 1 + y));
            return true;
        }
        if (this.getCost(x, y - 1) < this.getCost(x, y) - 1 && this.canAdvance(x, y - 1, x, y)) {
            this.setCost(x, y, 1 + this.getCost(x, y - 1));
            return true;
        }
        return false;
    }

    /**
     * Java masks the shift count to its low 5 bits; markNeighbor keeps x within 0..31 before
     * calling.
     */
    private void setRowBit(final int x, final int row) {
        if (row >= 0 && row < 32) {
            this.rowMask[row] |= 1 << x;
        }
    }

    public final int getUnitCount() {
        return this.unitCount;
    }

    /**
     * Off-board indexes and a missing cellData both read as 0, which every caller treats as an
     * empty cell.
     */
    public final int getCellFlags(final int index) {
        return (index >= 0 && index < 16384) ? ((this.cellData == null) ? 0 : this.cellData[index]) : 0;
    }

    // Positions are 16.16 fixed point; the integer part selects the cell.
    public final int heightAt(final int x, final int y) {
        // A height uses the same 16.16 scale as positions; each step of the 6-bit level is 16384,
        // a quarter of a cell width.
        int height;
        // 8388608 is 128 << 16, the far edge of the board. Positions outside 0..8388608 on either
        // axis, empty cells and unknown shapes all return 536870912 (1 << 29), a height higher
        // than any real one.
        if (x >= 0 && y >= 0 && x <= 8388608 && y <= 8388608) {
            // fracX and fracY are the in-cell offsets moved so that the cell centre is 0, which
            // lets the rotation below turn the point about the centre.
            final int fracX = (x & 0xFFFF) - 32768;
            final int fracY = (y & 0xFFFF) - 32768;
            final int flags = this.flagsAt(x >> 16, y >> 16);
            if (flags == 0) {
                height = 536870912;
            } else {
                final int shape = flags >> 0 & 0x7F;
                height = (flags >> 9 & 0x3F) << 14;
                int localX;
                int localY;
                // The rotation maps the board point into the shape's own frame, so every shape is
                // written for rotation 0. For rotation 2 the point is mirrored through the centre:
                // localX = 65536 - (x & 0xFFFF).
                switch (flags >> 7 & 0x3) {
                    case 1: {
                        localX = fracY + 32768;
                        localY = -fracX + 32768;
                        break;
                    }
                    case 2: {
                        localX = -fracX + 32768;
                        localY = -fracY + 32768;
                        break;
                    }
                    case 3: {
                        localX = -fracY + 32768;
                        localY = fracX + 32768;
                        break;
                    }
                    default: {
                        localX = fracX + 32768;
                        localY = fracY + 32768;
                        break;
                    }
                }
                // Only shapes 5, 10, 11, 12, 13 and 35 leave this switch with break and reach the
                // shared slope after it; every other case returns directly.
                switch (shape) {
                    case 0:
                    case 77: {
                        return height;
                    }
                    case 1:
                    case 7:
                    case 8:
                    case 9: {
                        return height;
                    }
                    // The part with localX at most 16384, the first quarter across, sits 900
                    // higher than the rest.
                    case 2: {
                        if (localX > 16384) {
                            return height;
                        }
                        return height + 900;
                    }
                    case 3:
                    case 4:
                    case 28: {
                        return height + 900;
                    }
                    case 5:
                    case 10:
                    case 12:
                    case 35: {
                        break;
                    }
                    // Only the corner quarter where both local coordinates are at most 16384 is
                    // raised.
                    case 6: {
                        if (localX <= 16384 && localY <= 16384) {
                            height += 900;
                        }
                        return height;
                    }
                    // Mirrored copies of the slope below: flipping localX moves the raised strip
                    // to the opposite side.
                    case 11:
                    case 13: {
                        localX = 65536 - localX;
                        break;
                    }
                    // Mirrored in x and then handled like 14 and 16: a steeper slope that uses
                    // factor 32768 instead of 16384, with the same raised strip for localX at most
                    // 16384.
                    case 15:
                    case 17: {
                        localX = 65536 - localX;
                    }
                    // falls through
                    case 14:
                    case 16: {
                        height = Engine.fixedMul(32768, localY) + height;
                        if (localX <= 16384) {
                            height += 900;
                        }
                        return height;
                    }
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    // 196608 is 3 << 16, three full cells above the level.
                    case 25: {
                        return 196608 + height;
                    }
                    // Cells within the threshold distance of the centre are raised, more the
                    // nearer they are; cells beyond it keep the plain level height.
                    case 26:
                    case 27: {
                        final int squareX = Engine.fixedMul(localX - 32768, localX - 32768);
                        final int distance = Engine.fixedMul(localY - 32768, localY - 32768) + squareX;
                        if (distance > 32768) {
                            return height;
                        }
                        return Engine.fixedDiv(Engine.fixedMul(8192, 32768 - distance), 32768) + height;
                    }
                    // Flat at +900 up to localX 8192, a ramp up to 49152, then flat at 65536 +
                    // 900.
                    case 29: {
                        if (localX < 8192) {
                            return height + 900;
                        }
                        if (localX > 49152) {
                            return height + 65536 + 900;
                        }
                        return Engine.fixedMul(40960, localX - 8192 << 1) + 32768 + height + 900;
                    }
                    // Shape 31 is shape 30 mirrored in x. Both give the low height (+900) on the
                    // strip with localX at most 16384 and in the two regions tested below, and
                    // +65536 + 900 everywhere else.
                    case 31: {
                        localX = 65536 - localX;
                    }
                    // falls through
                    case 30: {
                        if (localX <= 16384) {
                            return height + 900;
                        }
                        if (localY >= 16384 && localY <= 49152 && localX - 16384 <= localY - 16384 >> 1) {
                            return height + 900;
                        }
                        if (localY >= 49152 && localX - 32768 < localY - 65536 + 16384) {
                            return height + 900;
                        }
                        return height + 65536 + 900;
                    }
                    case 32: {
                        return height;
                    }
                    case 33: {
                        return height - Engine.fixedMul(4096, localY);
                    }
                    case 34: {
                        return height - 4096;
                    }
                    case 36:
                    case 37:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51: {
                        // Cases 36-75 add a fixed offset to the level height: 16384, 24576, 32768,
                        // 40960, 49152, 65536 or 155648, depending on the group.
                        return height + 16384;
                    }
                    case 52:
                    case 53:
                    case 54:
                    case 38: {
                        return height + 16384 + 8192;
                    }
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 39:
                    case 40: {
                        return height + 32768;
                    }
                    case 61:
                    case 62:
                    case 63:
                    case 41: {
                        return height + 32768 + 8192;
                    }
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 42:
                    case 43: {
                        return height + 32768 + 16384;
                    }
                    case 70:
                    case 71:
                    case 72:
                    case 44: {
                        return height + 65536;
                    }
                    case 73:
                    case 74:
                    case 75:
                    case 45: {
                        return height + 65536 + 65536 + 16384 + 8192;
                    }
                    case 76: {
                        if (localX > 49152) {
                            return height + 900;
                        }
                        if (localX >= 35635 && localX <= 47513) {
                            if (localY >= 11468 && localY <= 47513) {
                                return Engine.fixedMul(localY - 11468, 19958) + height;
                            }
                            if (localY >= 47513 && localY <= 20971) {
                                return height + 9011;
                            }
                        }
                        return height;
                    }
                    case 78: {
                        return Engine.fixedMul(32768, localY) + height;
                    }
                    // Uses the squared distance from the local origin, moved one cell in x for 80
                    // and 82 and one cell in y for 81 and 82. Points inside the band from 4096 to
                    // 200704 keep the plain height, and points outside it get +900.
                    case 79:
                    case 80:
                    case 81:
                    case 82: {
                        if (shape == 80 || shape == 82) {
                            localX += 65536;
                        }
                        if (shape == 81 || shape == 82) {
                            localY += 65536;
                        }
                        final int squareX = Engine.fixedMul(localX, localX);
                        final int distance = Engine.fixedMul(localY, localY) + squareX;
                        if (distance >= 4096 && distance <= 200704) {
                            return height;
                        }
                        return height + 900;
                    }
                    default: {
                        return 536870912;
                    }
                }
                // The slope rises with localY through Engine.fixedMul, and the first quarter in x
                // gets +900, the same pattern as shapes 14 and 16 at half their factor.
                height = Engine.fixedMul(16384, localY) + height;
                if (localX <= 16384) {
                    height += 900;
                }
            }
        } else {
            height = 536870912;
        }
        return height;
    }

    // cursor[0] is the cell index, cursor[1] the step counter inside that cell.
    public final int takeStep(final int[] cursor, final int side) {
        // The shape of the cell the cursor is in when the call starts decides whether the cursor
        // leaves it; the point returned below is then taken from the cell it ends in.
        final int cellFlags = this.getCellFlags(cursor[0]);
        cursor[1]++;
        // For most moving shapes the counter reaches 1 on every call, so each call moves one cell
        // and the new cell is shown at step 0. Shapes missing from this switch never move, and
        // their counter just keeps growing.
        switch (cellFlags >> 0 & 0x7F) {
            case 11:
            case 13:
            case 15:
            case 17:
            case 76: {
                if (cursor[1] > 0) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                    break;
                }
                break;
            }
            case 9: {
                if (cursor[1] > 0) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                    break;
                }
                break;
            }
            case 6:
            case 79: {
                // A 6 or 79 cell is shown at steps 1 to 4 on four calls and left on the fifth.
                // Step 0 is seen only on the call that enters the cell.
                if (cursor[1] > 4) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                    break;
                }
                break;
            }
            case 77:
            case 78: {
                if (cursor[1] > 0) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                    break;
                }
                break;
            }
            case 80:
            case 81: {
                // 80 and 81 move after step 1, so both of their in-cell positions are used.
                if (cursor[1] > 1) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                }
                break;
            }
            case 82: {
                if (cursor[1] > 0) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                    break;
                }
                break;
            }
            case 2:
            case 7:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16: {
                if (cursor[1] > 0) {
                    cursor[0] = this.shiftByDirection(cursor[0]);
                    cursor[1] = 0;
                    break;
                }
                break;
            }
        }
        // From here on the cursor may point at a new cell, so the flags are read again.
        final int cell = cursor[0];
        final int step = cursor[1];
        final int cellFlags2 = this.getCellFlags(cell);
        int localX;
        int localY;
        // side picks one of two point sets: 0 or any other value. Straight shapes keep localX at
        // the centre and vary only localY between the two sides.
        switch (cellFlags2 >> 0 & 0x7F) {
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 16: {
                localY = (side == 0) ? 57344 : 40960;
                localX = 32768;
                break;
            }
            // Five points per side, one for each step 0..4. For side 0 they run symmetrically from
            // (57344, 4096) to (4096, 57344); side 1 uses a smaller set.
            case 6:
            case 79: {
                if (side == 0) {
                    if (step == 0) {
                        localX = 57344;
                        localY = 4096;
                    }
                    else if (step == 1) {
                        localX = 52153;
                        localY = 23819;
                    }
                    else if (step == 2) {
                        localX = (localY = 40547);
                    }
                    else if (step == 3) {
                        localX = 23819;
                        localY = 52153;
                    }
                    else {
                        localX = 4096;
                        localY = 57344;
                    }
                }
                else if (step == 0) {
                    localX = 40960;
                    localY = 4096;
                }
                else if (step == 1) {
                    localX = 37252;
                    localY = 17013;
                }
                else if (step == 2) {
                    localX = (localY = 28962);
                }
                else if (step == 3) {
                    localX = 17013;
                    localY = 37252;
                }
                else {
                    localX = 4096;
                    localY = 40960;
                }
                break;
            }
            case 11:
            case 13:
            case 15:
            case 17:
            case 76: {
                localY = (side == 0) ? 8192 : 24576;
                localX = 32768;
                break;
            }
            case 77:
            case 78: {
                localY = 32768;
                localX = (side == 0) ? 8192 : 24576;
                break;
            }
            // Two points per side for steps 0 and 1. Shape 81 uses the same numbers as 80 with x
            // and y swapped.
            case 80: {
                if (side == 0) {
                    if (step == 0) {
                        localX = 5266;
                        localY = 8192;
                    }
                    else {
                        localX = 30624;
                        localY = 1517;
                    }
                }
                else if (step == 0) {
                    localX = 6436;
                    localY = 24576;
                }
                else {
                    localX = 37429;
                    localY = 16418;
                }
                break;
            }
            case 81: {
                if (side == 0) {
                    if (step == 0) {
                        localY = 5266;
                        localX = 8192;
                    }
                    else {
                        localY = 30624;
                        localX = 1517;
                    }
                }
                else if (step == 0) {
                    localY = 6436;
                    localX = 24576;
                }
                else {
                    localY = 37429;
                    localX = 16418;
                }
                break;
            }
            // Ignores step and places the point on the diagonal.
            case 82: {
                if (side == 0) {
                    localX = (localY = 52131);
                    break;
                }
                localX = (localY = 63716);
                break;
            }
            // Shapes that have no point set return the cell centre.
            default: {
                localX = (localY = 32768);
                break;
            }
        }
        // Rotates the local point back to board orientation, inverse of the rotation in
        // heightAt.
        switch (cellFlags2 >> 7 & 0x3) {
            // The result packs the in-cell x in the upper 16 bits and the in-cell y in the lower
            // bits; it holds no cell index. Example: rotation 1 with local (32768, 8192) returns
            // (57344 << 16) | 32768.
            case 1: {
                return 65536 - localY << 16 | localX;
            }
            case 2: {
                return 65536 - localX << 16 | 65536 - localY;
            }
            case 3: {
                return localY << 16 | 65536 - localX;
            }
            default: {
                return localX << 16 | localY;
            }
        }
    }

    /**
     * Marks the cell at its board position plus (dx, dy), so the caller chooses which part of the
     * board maps onto the 32 by 32 window. Shapes 80, 81 and 82 also mark one neighbour, chosen by
     * their rotation through markNeighbor.
     */
    final void markReachable(final int cell, final int dx, final int dy) {
        final int x = (cell & 0x7F) + dx;
        final int y = (cell >> 7) + dy;
        this.setRowBit(x, y);
        final int cellFlags = this.getCellFlags(cell);
        final int rotation = cellFlags >> 7 & 0x3;
        switch (cellFlags & 0x7F) {
            case 80: {
                this.markNeighbor(x, y, 2, rotation);
                break;
            }
            case 81: {
                this.markNeighbor(x, y, 4, rotation);
                break;
            }
            case 82: {
                this.markNeighbor(x, y, 3, rotation);
                break;
            }
        }
    }

    /**
     * Byte layout: cells from byte 16 at two bytes each, low byte first; the record count at word
     * 8196, which is byte 32784, right after the last cell; then records of 19 words each from
     * word 8197.
     */
    public final void load(final byte[] data) {
        for (int i = 0; i < 16384; ++i) {
            // Cell i starts at byte (i + 8) * 2. Cell 0 reads bytes 16 and 17, and cell 16383
            // reads bytes 32782 and 32783.
            final int offset = i + 8 << 1;
            this.cellData[i] = (short) ((data[offset + 1] & 0xFF) << 8 | (data[offset + 0] & 0xFF));
            // The shapes set here get the 0x8000 bit. canAdvance refuses any move out of a cell
            // with that bit, but heightAt still reads the shape normally.
            switch (this.cellData[i] & 0x7F) {
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 29:
                case 30:
                case 31: {
                    this.cellData[i] |= 0x8000;
                    break;
                }
                case 27: {
                    // Shape 27 is stored as 26 (0x1A); heightAt treats the two shapes the same
                    // way.
                    this.cellData[i] = (short) (this.cellData[i] & ~0x7F | 0x1A);
                    break;
                }
            }
        }
        // This first count includes the kind-4 records; the loop below then drops them from the
        // total.
        this.unitCount = readInt(8196, data);
        // Unit records are 19 words long; records of kind 4 are skipped.
        int kept = 0;
        int record = 8196 + 1;
        for (int k = 0; k < this.unitCount; ++k) {
            if (readInt(record + 3, data) != 4) {
                ++kept;
            }
            record += 19;
        }
        // 15 placeholder slots come first, 4 spare slots come last.
        this.unitCount = kept + 15 + 4;
        if (this.unitCount > 0) {
            this.units = new Unit[this.unitCount];
            int nameIndex = 0;
            int pos = 8197;
            for (int slot = 15; slot < kept + 15; ++slot) {
                this.units[slot] = new Unit();
                // Walks past kind-4 records so that each loaded slot takes the next record of any
                // other kind, in file order.
                while (readInt(pos + 3, data) == 4) {
                    pos += 19;
                }
                this.units[slot].x = readInt(pos, data);
                this.units[slot].y = readInt(1 + pos, data);
                this.units[slot].z = readInt(2 + pos, data);
                this.units[slot].kind = readInt(3 + pos, data);
                this.units[slot].id = readInt(4 + pos, data);
                this.units[slot].index = slot;
                this.units[slot].word5 = readInt(5 + pos, data);
                this.units[slot].word6 = readInt(6 + pos, data);
                // Words 7..14 of the record, 32 bytes, decoded with the platform default charset.
                this.units[slot].name = new String(data, 7 + pos << 2, 32);
                // Kind-2 units take their names from Engine.getString in record order: the first
                // gets string 197, the next 198, and so on.
                if (this.units[slot].kind == 2) {
                    this.units[slot].name = Engine.getString(nameIndex + 197);
                    ++nameIndex;
                }
                this.units[slot].word15 = readInt(15 + pos, data);
                this.units[slot].word16 = readInt(16 + pos, data);
                this.units[slot].word17 = readInt(17 + pos, data);
                this.units[slot].word18 = readInt(18 + pos, data);
                pos += 19;
            }
            // Placeholders have kind 4, id equal to their slot, and a position at -4 cells
            // (-262144 in 16.16) on x and z, off the board.
            for (int slot = 0; slot < 15; ++slot) {
                this.units[slot] = new Unit();
                this.units[slot].x = -262144;
                this.units[slot].y = 0;
                this.units[slot].z = -262144;
                this.units[slot].kind = 4;
                this.units[slot].index = this.units[slot].id = slot;
                this.units[slot].word5 = 0;
                this.units[slot].word6 = 0;
                this.units[slot].name = "\u8f66 " + slot;
                this.units[slot].word15 = 0;
                this.units[slot].word16 = 0;
                this.units[slot].word17 = 0;
                this.units[slot].word18 = 0;
            }
            // Spare slots match the placeholders except for kind -1, so a kind check can tell them
            // apart.
            for (int slot = this.unitCount - 4; slot < this.unitCount; ++slot) {
                this.units[slot] = new Unit();
                this.units[slot].x = -262144;
                this.units[slot].y = 0;
                this.units[slot].z = -262144;
                this.units[slot].kind = -1;
                this.units[slot].index = this.units[slot].id = slot;
                this.units[slot].word5 = 0;
                this.units[slot].word6 = 0;
                this.units[slot].name = "\u8f66 " + slot;
                this.units[slot].word15 = 0;
                this.units[slot].word16 = 0;
                this.units[slot].word17 = 0;
                this.units[slot].word18 = 0;
            }
        }
        else {
            this.units = null;
        }
        // Each load returns the drop limit to its default and drops any wide setting.
        this.searchLimit = 8192;
    }

    /**
     * The result compares heights only, sampled on each side of the shared edge; the two cells
     * need not be neighbours.
     */
    public final boolean canAdvance(final int fromX, final int fromY, final int toX, final int toY) {
        final int cellFlags = this.getCellFlags((fromY << 7) + fromX);
        // Moves out of empty cells, or out of cells with the blocking bit set by load, are
        // refused, and so are moves into empty cells.
        if ((cellFlags & 0x8000) == 0x0 && cellFlags != 0) {
            if (this.getCellFlags((toY << 7) + toX) == 0) {
                return false;
            }
            // Cell centres in 16.16: cell 3 gives 3 * 65536 + 32768 = 229376.
            final int fromCenterX = (fromX << 16) + 32768;
            final int fromCenterY = (fromY << 16) + 32768;
            final int toCenterX = (toX << 16) + 32768;
            final int toCenterY = (toY << 16) + 32768;
            // Example: from (3, 5) to (4, 5) gives midX 262144, the shared edge. The sample
            // (229376 + 7 * 262144) >> 3 = 258048 lies 4096 (a sixteenth of a cell) inside the
            // source cell.
            final int midX = fromCenterX + toCenterX >> 1;
            final int midY = fromCenterY + toCenterY >> 1;
            // Sample both cells close to their shared edge.
            final int toHeight = this.heightAt(toCenterX + ((midX << 3) - midX) >> 3,
                    toCenterY + ((midY << 3) - midY) >> 3);
            // Any climb is allowed. A drop is allowed only when the source height is less than
            // searchLimit above the target, so with 8192 a drop of 8192 or more is refused.
            return this.heightAt(fromCenterX + ((midX << 3) - midX) >> 3,
                    fromCenterY + ((midY << 3) - midY) >> 3) < this.searchLimit + toHeight;
        }
        return false;
    }

    public final int getSelectedId() {
        return this.selectedId;
    }

    /**
     * Off-board coordinates read as 32767, so canExpand never treats them as cheaper.
     */
    public final short getCost(final int x, final int y) {
        if (x >= 0 && x < 128 && y >= 0 && y < 128) {
            return this.costs[(y << 7) + x];
        }
        return 32767;
    }

    /**
     * Overwrites the flags of cell 0, the top-left cell, and not a separate field.
     */
    public final void setHeader(final int value) {
        if (this.cellData != null) {
            this.cellData[0] = (short) value;
        }
    }

    /**
     * Returns null for indexes outside 0..unitCount-1, including before load.
     */
    public final Unit getUnit(final int index) {
        if (index >= 0 && index < this.unitCount) {
            return this.units[index];
        }
        return null;
    }

    /**
     * maxPasses of 0 or less runs until a pass changes nothing. A positive value caps the passes
     * for this call and leaves pending set, and a later call with the same target picks up from
     * the saved queues.
     */
    public final void updateDistances(final int target, final int maxPasses) {
        if (this.costs == null) {
            return;
        }
        // Nothing happens when the same target is asked for again after its field is finished.
        if (this.selectedId != target || this.pending) {
            if (this.selectedId != target) {
                this.selectedId = target;
                this.pending = true;
                for (int i = 0; i < 16384; ++i) {
                    this.costs[i] = 32767;
                }
                // Target -1 seeds every unit of kind 1 with cost 0; placeholders (kind 4) and
                // spare slots (kind -1) are never seeded.
                if (target == -1) {
                    for (int j = 0; j < this.unitCount; ++j) {
                        if (this.units[j].kind == 1) {
                            // The cell index is the row (y >> 16) times 128 plus the column
                            // (x >> 16).
                            this.costs[(this.units[j].x >> 16) + ((this.units[j].y >> 16) << 7)] = 0;
                        }
                    }
                }
                else {
                    this.costs[target] = 0;
                }
                // The first pass writes to queue 0, and queue 1 is marked as overflowed so that
                // this pass scans the whole board.
                this.queues[0][0] = 0;
                this.queues[1][0] = 32767;
                this.queueIndex = 0;
            }
            int passes = 0;
            int changed;
            do {
                // A previous queue count of 32767 means it overflowed, so the whole board is scanned.
                if (this.queues[1 - this.queueIndex][0] != 32767) {
                    changed = 0;
                    // Only cells next to a cell changed in the last pass can improve, so only
                    // those are checked.
                    for (int k = 0; k < this.queues[1 - this.queueIndex][0]; ++k) {
                        int x = this.queues[1 - this.queueIndex][k + 1] & 0x7F;
                        int y = this.queues[1 - this.queueIndex][k + 1] >> 7;
                        // Moves x and y from the centre to x-1, x+1, then (x, y-1) and (x, y+1).
                        // Each step undoes the previous offset.
                        for (int l = 0; l < 4; ++l) {
                            if (l == 0) {
                                --x;
                            }
                            else if (l == 1) {
                                x += 2;
                            }
                            else if (l == 2) {
                                --x;
                                --y;
                            }
                            else {
                                y += 2;
                            }
                            if (this.canExpand(x, y)) {
                                // Once the queue is full its count becomes 32767 and stays there,
                                // because later additions take the else branch too. The next pass
                                // then falls back to a full scan.
                                if (this.queues[this.queueIndex][0] < 8191) {
                                    this.queues[this.queueIndex][0]++;
                                    this.queues[this.queueIndex][this.queues[this.queueIndex][0]] = (y << 7) + x;
                                    changed = 1;
                                }
                                else {
                                    this.queues[this.queueIndex][0] = Short.MAX_VALUE;
                                    changed = 1;
                                }
                            }
                        }
                    }
                }
                else {
                    // The full scan reads costs in place, so a cell lowered early in the scan can
                    // already feed its neighbours later in the same scan.
                    changed = 0;
                    for (int x = 0; x < 128; ++x) {
                        for (int y = 0; y < 128; ++y) {
                            if (this.canExpand(x, y)) {
                                if (this.queues[this.queueIndex][0] < 8191) {
                                    this.queues[this.queueIndex][0]++;
                                    this.queues[this.queueIndex][this.queues[this.queueIndex][0]] = (y << 7) + x;
                                    changed = 1;
                                }
                                else {
                                    this.queues[this.queueIndex][0] = Short.MAX_VALUE;
                                    changed = 1;
                                }
                            }
                        }
                    }
                }
                // The queue just written becomes the read queue. The old read queue becomes the
                // write queue and is emptied.
                this.queueIndex = 1 - this.queueIndex;
                this.queues[this.queueIndex][0] = 0;
                ++passes;
                if (maxPasses > 0 && passes >= maxPasses) {
                    return;
                }
            } while (changed != 0);
            // Reached only after a pass with no change, so the costs are final for this target.
            this.pending = false;
        }
    }

    /**
     * True while updateDistances has passes left for its target.
     */
    public final boolean isDirty() {
        return this.pending;
    }

    /**
     * Returns the next cell along the shape's exit direction, turned by the cell's rotation;
     * shapes with no direction return the same cell.
     */
    final int shiftByDirection(final int cell) {
        final int cellFlags = this.getCellFlags(cell);
        int direction = -1;
        switch (cellFlags >> 0 & 0x7F) {
            case 6: {
                direction = 4;
                break;
            }
            case 7: {
                direction = 4;
                break;
            }
            case 8: {
                direction = 5;
                break;
            }
            case 9: {
                direction = 0;
                break;
            }
            case 11:
            case 13:
            case 15:
            case 17:
            case 76: {
                direction = 0;
                break;
            }
            case 77:
            case 78: {
                direction = 6;
                break;
            }
            case 79: {
                direction = 4;
                break;
            }
            case 80: {
                direction = 0;
                break;
            }
            case 81: {
                direction = 6;
                break;
            }
            case 82: {
                direction = 6;
                break;
            }
            case 2:
            case 10:
            case 12:
            case 14:
            case 16: {
                direction = 4;
                break;
            }
        }
        if (direction != -1) {
            // Each rotation step removes 2 from the direction, wrapped into 0..7. Example: shape 2
            // (direction 4) with rotation 1 gives 2, which is cell + 1.
            int rotated = direction - ((cellFlags >> 7 & 0x3) << 1);
            if (rotated < 0) {
                rotated += 8;
            }
            // 0 is one row down in index (y+1), 2 is x+1, 4 is y-1, 6 is x-1, and odd values are
            // the diagonals between them.
            switch (rotated) {
                case 0: {
                    return cell + 128;
                }
                case 1: {
                    return cell + 128 + 1;
                }
                case 2: {
                    return cell + 1;
                }
                case 3: {
                    return cell - 128 + 1;
                }
                case 4: {
                    return cell - 128;
                }
                case 5: {
                    return cell - 128 - 1;
                }
                case 6: {
                    return cell - 1;
                }
                default: {
                    return cell + 128 - 1;
                }
            }
        }
        return cell;
    }

    /**
     * Clearing selectedId to -2, which no target equals, forces the next updateDistances to reseed
     * even for the same target, -1 included.
     */
    public final void reset() {
        // pending is left unchanged here; the next updateDistances call reseeds anyway because of
        // the -2 below.
        for (int i = 0; i < 16384; ++i) {
            this.costs[i] = 32767;
        }
        this.selectedId = -2;
    }

    /**
     * Raises the drop allowed by canAdvance to a full cell height (65536) until resetSearchLimit
     * or load.
     */
    final void enableWideSearch() {
        this.searchLimit = 65536;
    }

    /**
     * Reads only the low 7 shape bits, so rotation, level and the blocking bit do not affect the
     * answer.
     */
    final boolean isMovable(final int cell) {
        switch (this.getCellFlags(cell) >> 0 & 0x7F) {
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 76:
            case 79:
            case 80:
            case 81:
            case 82: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Restores the default drop limit of 8192.
     */
    final void resetSearchLimit() {
        this.searchLimit = 8192;
    }
}
