package app.board;

/**
 * One map record of SearchBoard: planar position x, y and height z (16.16), kind (1 passenger,
 * 2 destination, 4 traffic, 12 checkpoint), id, slot index, name and the remaining record words.
 * A passenger's word5 is the id of its destination and word6 its fare marker colour (0..4); a
 * checkpoint's word5 is its stage number.
 */
final class Unit {
    int x;
    int y;
    /**
     * z is 16.16 fixed point: 0x10000 is one unit, so 3 << 16 is height 3.
     */
    int z;
    int kind;
    int id;
    int index;
    int word5;
    int word6;
    String name;
    int word15;
    int word16;
    int word17;
    int word18;
}
