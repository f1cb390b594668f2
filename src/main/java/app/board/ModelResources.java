/*
 * Holds fixed lookup data as interface constants: two arrays of model file paths that are read by
 * position, and seven tables of 8-byte rows, each built by its own builder method. All nine fields
 * are set once, in textual order, when the interface is first initialized. Each builder allocates
 * a fixed-size outer array and then fills every slot by literal index with a newly created row.
 * The arrays are shared by every reader of these constants, and final fixes only the references,
 * so a write into an element is seen by all readers. Nothing here loads the named files or
 * interprets the row bytes.
 */
package app.board;

// Each record is 8 bytes: a 16-bit little-endian value at offset 0, repeated at offset 4.

public interface ModelResources
{
	/**
	 * Holds 80 paths at indices 0 to 79, reached by position only, so inserting or removing an
	 * entry shifts every later index. Slots 7, 8, 9 and 27 hold the four-letter text "null", not a
	 * null reference, so a null check lets them through. Indices 36 to 45 list ten buildings, and
	 * 46 to 75 give each one a Corner, Side and Roof entry in the same order. Building k therefore
	 * sits at 36+k with its Corner at 46+3k: for k=2, Building08 is at 38 and its Corner, Side and
	 * Roof are at 52, 53 and 54.
	 */
	public static final String[] roadModelPaths = {"/Grass.m3g", "/RoadPlain.m3g", "/RoadStraight.m3g", "/Sidewalk_Wide.m3g", "/Sidewalk_Wide_90.m3g", "/Sidewalk_Wide_2m.m3g", "/RoadCorner.m3g", "null", "null", "null", "/RoadHill_2m.m3g", "/RoadHill_2m_Mirror.m3g", "/RoadRamp_2m.m3g", "/RoadRamp_2m_Mirror.m3g", "/RoadHill_4m.m3g", "/RoadHill_4m_Mirror.m3g", "/RoadRamp_4m.m3g", "/RoadRamp_4m_Mirror.m3g", "/GuardRail.m3g", "/GuardRailCorner.m3g", "/GuardRail_2m.m3g", "/GuardRail_2m_Mirror.m3g", "/Wall_Brick.m3g", "/Wall_BrickCorner.m3g", "/Fence.m3g", "/FenceCorner.m3g", "/Hill.m3g", "null", "/Path.m3g", "/Cliff.m3g", "/CliffStart.m3g", "/CliffEnd.m3g", "/Beach_Sand.m3g", "/Beach_Transition.m3g", "/Beach_Water.m3g", "/stairs_2m.m3g", "/Building06.m3g", "/Building07.m3g", "/Building08.m3g", "/Building04.m3g", "/Building10.m3g", "/Building03.m3g", "/Building01.m3g", "/Building09.m3g", "/Building05.m3g", "/Building02.m3g", "/Building06Corner.m3g", "/Building06Side.m3g", "/Building06Roof.m3g", "/Building07Corner.m3g", "/Building07Side.m3g", "/Building07Roof.m3g", "/Building08Corner.m3g", "/Building08Side.m3g", "/Building08Roof.m3g", "/Building04Corner.m3g", "/Building04Side.m3g", "/Building04Roof.m3g", "/Building10Corner.m3g", "/Building10Side.m3g", "/Building10Roof.m3g", "/Building03Corner.m3g", "/Building03Side.m3g", "/Building03Roof.m3g", "/Building01Corner.m3g", "/Building01Side.m3g", "/Building01Roof.m3g", "/Building09Corner.m3g", "/Building09Side.m3g", "/Building09Roof.m3g", "/Building05Corner.m3g", "/Building05Side.m3g", "/Building05Roof.m3g", "/Building02Corner.m3g", "/Building02Side.m3g", "/Building02Roof.m3g", "/RampTruckLow.m3g", "/trolleyTracksStraight.m3g", "/trolleyTracks_4m.m3g", "/Road90.m3g"};
	/**
	 * Indexed by position like the road paths, and it uses the same "null" text for slots that
	 * name no file. Most slots here are that placeholder, index 0 included. The passenger models
	 * are split: 01 sits at index 1, while 02 to 04 form a later run of three. The ring markers
	 * and dollar markers are two runs of five consecutive entries each, in matching colour order.
	 * The one exception is the fourth entry, which is GreenYellow for the ring and GreenLight for
	 * the dollar.
	 */
	public static final String[] objectModelPaths = {"null", "/pasngr_01_static.m3g", "/Goal.m3g", "null", "/Car01.m3g", "/Car_Van.m3g", "null", "null", "null", "null", "null", "null", "/Goal_Flag.m3g", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "/pasngr_02_static.m3g", "/pasngr_03_static.m3g", "/pasngr_04_static.m3g", "/FareMarkerRing_Red.m3g", "/FareMarkerRing_Orange.m3g", "/FareMarkerRing_Yellow.m3g", "/FareMarkerRing_GreenYellow.m3g", "/FareMarkerRing_Green.m3g", "/FareMarkerDollar_Red.m3g", "/FareMarkerDollar_Orange.m3g", "/FareMarkerDollar_Yellow.m3g", "/FareMarkerDollar_GreenLight.m3g", "/FareMarkerDollar_Green.m3g", "null", "null", "null", "null", "null", "null", "null"};
	
	/**
	 * 25 rows, built once during interface initialization. Like every table here, it is one shared
	 * object, so a caller that writes into a row changes that row for all other code reading this
	 * constant.
	 */
	public static final byte[][] roadTileRecords = createRoadTileRecords();
	/**
	 * Creates each row as a new 8-byte array and stores it at a literal index. Interface methods
	 * are implicitly public, so any code may call this builder and gets back a new table that is
	 * not shared with the constant above. Rows 1 and 2, 8 and 9, 13 and 14, 18 and 19, and 22 and
	 * 23 hold identical bytes, yet each is a separate array object.
	 */
	static byte[][] createRoadTileRecords()
	{
		// The size 25 must equal the highest index written below plus one. If it is smaller, the
		// first out-of-range store throws ArrayIndexOutOfBoundsException, which surfaces as
		// ExceptionInInitializerError when the interface initializes. If it is larger, the
		// trailing slots stay null.
		byte[][] result = new byte[25][];
		byte[] t0 = new byte[8];
		// Java bytes are signed, so code that combines these bytes must mask each one with 0xFF to
		// read it in the range 0 to 255; for example, a stored -1 reads back as 255. Bytes 2, 3, 6
		// and 7 are zero in every row of all seven tables.
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 101; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 101; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 101; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 101; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 102; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 102; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 103; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 103; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = 104; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = 104; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = 105; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = 105; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		// Negative literals such as this one only reflect the signed byte type. A reader that
		// shifts a byte without masking it first gets sign extension in the combined result.
		t7[0] = -56; t7[1] = 0; t7[2] = 0; t7[3] = 0;
		t7[4] = -56; t7[5] = 0; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = -55; t8[1] = 0; t8[2] = 0; t8[3] = 0;
		t8[4] = -55; t8[5] = 0; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = -55; t9[1] = 0; t9[2] = 0; t9[3] = 0;
		t9[4] = -55; t9[5] = 0; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -54; t10[1] = 0; t10[2] = 0; t10[3] = 0;
		t10[4] = -54; t10[5] = 0; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		// This is the first row whose byte 1 is nonzero. From here on the second byte of each pair
		// counts once the two bytes are combined, so both bytes of a pair must be edited together.
		t11[0] = -27; t11[1] = 3; t11[2] = 0; t11[3] = 0;
		t11[4] = -27; t11[5] = 3; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = 44; t12[1] = 1; t12[2] = 0; t12[3] = 0;
		t12[4] = 44; t12[5] = 1; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = 45; t13[1] = 1; t13[2] = 0; t13[3] = 0;
		t13[4] = 45; t13[5] = 1; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = 45; t14[1] = 1; t14[2] = 0; t14[3] = 0;
		t14[4] = 45; t14[5] = 1; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = 46; t15[1] = 1; t15[2] = 0; t15[3] = 0;
		t15[4] = 46; t15[5] = 1; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		byte[] t16 = new byte[8];
		t16[0] = -26; t16[1] = 3; t16[2] = 0; t16[3] = 0;
		t16[4] = -26; t16[5] = 3; t16[6] = 0; t16[7] = 0;
		result[16] = t16;
		byte[] t17 = new byte[8];
		t17[0] = -12; t17[1] = 1; t17[2] = 0; t17[3] = 0;
		t17[4] = -12; t17[5] = 1; t17[6] = 0; t17[7] = 0;
		result[17] = t17;
		byte[] t18 = new byte[8];
		t18[0] = -11; t18[1] = 1; t18[2] = 0; t18[3] = 0;
		t18[4] = -11; t18[5] = 1; t18[6] = 0; t18[7] = 0;
		result[18] = t18;
		byte[] t19 = new byte[8];
		t19[0] = -11; t19[1] = 1; t19[2] = 0; t19[3] = 0;
		t19[4] = -11; t19[5] = 1; t19[6] = 0; t19[7] = 0;
		result[19] = t19;
		byte[] t20 = new byte[8];
		t20[0] = -10; t20[1] = 1; t20[2] = 0; t20[3] = 0;
		t20[4] = -10; t20[5] = 1; t20[6] = 0; t20[7] = 0;
		result[20] = t20;
		byte[] t21 = new byte[8];
		t21[0] = -112; t21[1] = 1; t21[2] = 0; t21[3] = 0;
		t21[4] = -112; t21[5] = 1; t21[6] = 0; t21[7] = 0;
		result[21] = t21;
		byte[] t22 = new byte[8];
		t22[0] = -111; t22[1] = 1; t22[2] = 0; t22[3] = 0;
		t22[4] = -111; t22[5] = 1; t22[6] = 0; t22[7] = 0;
		result[22] = t22;
		byte[] t23 = new byte[8];
		t23[0] = -111; t23[1] = 1; t23[2] = 0; t23[3] = 0;
		t23[4] = -111; t23[5] = 1; t23[6] = 0; t23[7] = 0;
		result[23] = t23;
		byte[] t24 = new byte[8];
		t24[0] = -110; t24[1] = 1; t24[2] = 0; t24[3] = 0;
		t24[4] = -110; t24[5] = 1; t24[6] = 0; t24[7] = 0;
		result[24] = t24;
		// Returns the freshly built table itself, and the field initializer stores exactly this
		// object.
		return result;
	}

	/**
	 * 23 rows in the same 8-byte layout. Row 0 and the last row match, byte for byte, the first
	 * and last rows of every other table here, but the rows between them differ, so these tables
	 * cannot stand in for one another.
	 */
	public static final byte[][] sidewalkTileRecords = createSidewalkTileRecords();
	/**
	 * Built the same way as the road table. It differs in its row count and in which rows repeat:
	 * here rows 0 and 1, 15 and 16, and 19 and 20 hold equal bytes.
	 */
	static byte[][] createSidewalkTileRecords()
	{
		// Sized 23 to cover indices 0 through 22. Adding a row means raising this size and writing
		// the new index, or interface initialization fails as described for the road builder.
		byte[][] result = new byte[23][];
		byte[] t0 = new byte[8];
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 100; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 100; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 101; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 101; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 102; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 102; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 103; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 103; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = 104; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = 104; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = 105; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = 105; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		t7[0] = -56; t7[1] = 0; t7[2] = 0; t7[3] = 0;
		t7[4] = -56; t7[5] = 0; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = -55; t8[1] = 0; t8[2] = 0; t8[3] = 0;
		t8[4] = -55; t8[5] = 0; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = -54; t9[1] = 0; t9[2] = 0; t9[3] = 0;
		t9[4] = -54; t9[5] = 0; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -27; t10[1] = 3; t10[2] = 0; t10[3] = 0;
		t10[4] = -27; t10[5] = 3; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		t11[0] = 44; t11[1] = 1; t11[2] = 0; t11[3] = 0;
		t11[4] = 44; t11[5] = 1; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = 45; t12[1] = 1; t12[2] = 0; t12[3] = 0;
		t12[4] = 45; t12[5] = 1; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = 46; t13[1] = 1; t13[2] = 0; t13[3] = 0;
		t13[4] = 46; t13[5] = 1; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = -26; t14[1] = 3; t14[2] = 0; t14[3] = 0;
		t14[4] = -26; t14[5] = 3; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = -12; t15[1] = 1; t15[2] = 0; t15[3] = 0;
		t15[4] = -12; t15[5] = 1; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		byte[] t16 = new byte[8];
		t16[0] = -12; t16[1] = 1; t16[2] = 0; t16[3] = 0;
		t16[4] = -12; t16[5] = 1; t16[6] = 0; t16[7] = 0;
		result[16] = t16;
		byte[] t17 = new byte[8];
		t17[0] = -11; t17[1] = 1; t17[2] = 0; t17[3] = 0;
		t17[4] = -11; t17[5] = 1; t17[6] = 0; t17[7] = 0;
		result[17] = t17;
		byte[] t18 = new byte[8];
		t18[0] = -10; t18[1] = 1; t18[2] = 0; t18[3] = 0;
		t18[4] = -10; t18[5] = 1; t18[6] = 0; t18[7] = 0;
		result[18] = t18;
		byte[] t19 = new byte[8];
		t19[0] = -112; t19[1] = 1; t19[2] = 0; t19[3] = 0;
		t19[4] = -112; t19[5] = 1; t19[6] = 0; t19[7] = 0;
		result[19] = t19;
		byte[] t20 = new byte[8];
		t20[0] = -112; t20[1] = 1; t20[2] = 0; t20[3] = 0;
		t20[4] = -112; t20[5] = 1; t20[6] = 0; t20[7] = 0;
		result[20] = t20;
		byte[] t21 = new byte[8];
		t21[0] = -111; t21[1] = 1; t21[2] = 0; t21[3] = 0;
		t21[4] = -111; t21[5] = 1; t21[6] = 0; t21[7] = 0;
		result[21] = t21;
		byte[] t22 = new byte[8];
		t22[0] = -110; t22[1] = 1; t22[2] = 0; t22[3] = 0;
		t22[4] = -110; t22[5] = 1; t22[6] = 0; t22[7] = 0;
		result[22] = t22;
		return result;
	}

	/**
	 * 16 rows. Because interface fields initialize in textual order, this table is built after the
	 * sidewalk table. None of these initializers reads another field, though, so the order does
	 * not change any value.
	 */
	public static final byte[][] cliffTileRecords = createCliffTileRecords();
	/**
	 * Rows 0 and 1 form the only pair of identical rows in this table, and every other row is
	 * distinct.
	 */
	static byte[][] createCliffTileRecords()
	{
		// Sized 16 for indices 0 to 15, the same length as the beach table, but the two are not
		// equal. Rows 7 to 9 hold different bytes in each, while rows 0 to 6 and 10 to 15 match.
		byte[][] result = new byte[16][];
		byte[] t0 = new byte[8];
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 100; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 100; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 102; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 102; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 103; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 103; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 105; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 105; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = -55; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = -55; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = -54; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = -54; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		t7[0] = 45; t7[1] = 1; t7[2] = 0; t7[3] = 0;
		t7[4] = 45; t7[5] = 1; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = 46; t8[1] = 1; t8[2] = 0; t8[3] = 0;
		t8[4] = 46; t8[5] = 1; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = -26; t9[1] = 3; t9[2] = 0; t9[3] = 0;
		t9[4] = -26; t9[5] = 3; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -12; t10[1] = 1; t10[2] = 0; t10[3] = 0;
		t10[4] = -12; t10[5] = 1; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		t11[0] = -11; t11[1] = 1; t11[2] = 0; t11[3] = 0;
		t11[4] = -11; t11[5] = 1; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = -10; t12[1] = 1; t12[2] = 0; t12[3] = 0;
		t12[4] = -10; t12[5] = 1; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = -112; t13[1] = 1; t13[2] = 0; t13[3] = 0;
		t13[4] = -112; t13[5] = 1; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = -111; t14[1] = 1; t14[2] = 0; t14[3] = 0;
		t14[4] = -111; t14[5] = 1; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = -110; t15[1] = 1; t15[2] = 0; t15[3] = 0;
		t15[4] = -110; t15[5] = 1; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		return result;
	}

	/**
	 * 16 rows in the same 8-byte layout. Each table owns its own row arrays, so editing a row here
	 * leaves the cliff table untouched even where the bytes are the same.
	 */
	public static final byte[][] beachTileRecords = createBeachTileRecords();
	/**
	 * As in the cliff table, rows 0 and 1 are the only repeated pair. Row 7 is the only row here
	 * whose byte 1 is 3 and not 0 or 1.
	 */
	static byte[][] createBeachTileRecords()
	{
		// Length 16 has to stay in step with the last index written below, which is 15.
		byte[][] result = new byte[16][];
		byte[] t0 = new byte[8];
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 100; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 100; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 102; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 102; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 103; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 103; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 105; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 105; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = -55; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = -55; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = -54; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = -54; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		t7[0] = -27; t7[1] = 3; t7[2] = 0; t7[3] = 0;
		t7[4] = -27; t7[5] = 3; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = 45; t8[1] = 1; t8[2] = 0; t8[3] = 0;
		t8[4] = 45; t8[5] = 1; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = 46; t9[1] = 1; t9[2] = 0; t9[3] = 0;
		t9[4] = 46; t9[5] = 1; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -12; t10[1] = 1; t10[2] = 0; t10[3] = 0;
		t10[4] = -12; t10[5] = 1; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		t11[0] = -11; t11[1] = 1; t11[2] = 0; t11[3] = 0;
		t11[4] = -11; t11[5] = 1; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = -10; t12[1] = 1; t12[2] = 0; t12[3] = 0;
		t12[4] = -10; t12[5] = 1; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = -112; t13[1] = 1; t13[2] = 0; t13[3] = 0;
		t13[4] = -112; t13[5] = 1; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = -111; t14[1] = 1; t14[2] = 0; t14[3] = 0;
		t14[4] = -111; t14[5] = 1; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = -110; t15[1] = 1; t15[2] = 0; t15[3] = 0;
		t15[4] = -110; t15[5] = 1; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		return result;
	}

	/**
	 * 24 rows, one fewer than the road table, and it has a different set of repeated rows.
	 */
	public static final byte[][] buildingTileRecords = createBuildingTileRecords();
	/**
	 * Rows 0 and 1, 3 and 4, 5 and 6, 7 and 8, 16 and 17, and 20 and 21 repeat their bytes. Each
	 * row still gets its own new array, so a change meant for a pair must be made to both rows.
	 */
	static byte[][] createBuildingTileRecords()
	{
		// Sized 24 for indices 0 to 23. A mismatch between this size and the indices below shows
		// up only when the interface initializes, not at compile time.
		byte[][] result = new byte[24][];
		byte[] t0 = new byte[8];
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 100; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 100; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 101; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 101; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 102; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 102; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 102; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 102; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = 103; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = 103; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = 103; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = 103; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		t7[0] = 104; t7[1] = 0; t7[2] = 0; t7[3] = 0;
		t7[4] = 104; t7[5] = 0; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = 104; t8[1] = 0; t8[2] = 0; t8[3] = 0;
		t8[4] = 104; t8[5] = 0; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = 105; t9[1] = 0; t9[2] = 0; t9[3] = 0;
		t9[4] = 105; t9[5] = 0; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -56; t10[1] = 0; t10[2] = 0; t10[3] = 0;
		t10[4] = -56; t10[5] = 0; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		t11[0] = -55; t11[1] = 0; t11[2] = 0; t11[3] = 0;
		t11[4] = -55; t11[5] = 0; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = 44; t12[1] = 1; t12[2] = 0; t12[3] = 0;
		t12[4] = 44; t12[5] = 1; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = 45; t13[1] = 1; t13[2] = 0; t13[3] = 0;
		t13[4] = 45; t13[5] = 1; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = 46; t14[1] = 1; t14[2] = 0; t14[3] = 0;
		t14[4] = 46; t14[5] = 1; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = -26; t15[1] = 3; t15[2] = 0; t15[3] = 0;
		t15[4] = -26; t15[5] = 3; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		byte[] t16 = new byte[8];
		t16[0] = -12; t16[1] = 1; t16[2] = 0; t16[3] = 0;
		t16[4] = -12; t16[5] = 1; t16[6] = 0; t16[7] = 0;
		result[16] = t16;
		byte[] t17 = new byte[8];
		t17[0] = -12; t17[1] = 1; t17[2] = 0; t17[3] = 0;
		t17[4] = -12; t17[5] = 1; t17[6] = 0; t17[7] = 0;
		result[17] = t17;
		byte[] t18 = new byte[8];
		t18[0] = -11; t18[1] = 1; t18[2] = 0; t18[3] = 0;
		t18[4] = -11; t18[5] = 1; t18[6] = 0; t18[7] = 0;
		result[18] = t18;
		byte[] t19 = new byte[8];
		t19[0] = -10; t19[1] = 1; t19[2] = 0; t19[3] = 0;
		t19[4] = -10; t19[5] = 1; t19[6] = 0; t19[7] = 0;
		result[19] = t19;
		byte[] t20 = new byte[8];
		t20[0] = -112; t20[1] = 1; t20[2] = 0; t20[3] = 0;
		t20[4] = -112; t20[5] = 1; t20[6] = 0; t20[7] = 0;
		result[20] = t20;
		byte[] t21 = new byte[8];
		t21[0] = -112; t21[1] = 1; t21[2] = 0; t21[3] = 0;
		t21[4] = -112; t21[5] = 1; t21[6] = 0; t21[7] = 0;
		result[21] = t21;
		byte[] t22 = new byte[8];
		t22[0] = -111; t22[1] = 1; t22[2] = 0; t22[3] = 0;
		t22[4] = -111; t22[5] = 1; t22[6] = 0; t22[7] = 0;
		result[22] = t22;
		byte[] t23 = new byte[8];
		t23[0] = -110; t23[1] = 1; t23[2] = 0; t23[3] = 0;
		t23[4] = -110; t23[5] = 1; t23[6] = 0; t23[7] = 0;
		result[23] = t23;
		return result;
	}

	/**
	 * 29 rows, the longest table here. The fare table below is this table with row 23 left out.
	 */
	public static final byte[][] trolleyTileRecords = createTrolleyTileRecords();
	/**
	 * Nine pairs of rows repeat their bytes: 0 and 1, 3 and 4, 5 and 6, 7 and 8, 10 and 11, 15 and
	 * 16, 20 and 21, 22 and 23, and 25 and 26.
	 */
	static byte[][] createTrolleyTileRecords()
	{
		// Sized 29 for indices 0 to 28, the last of which is written just before the return.
		byte[][] result = new byte[29][];
		byte[] t0 = new byte[8];
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 100; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 100; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 101; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 101; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 102; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 102; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 102; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 102; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = 103; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = 103; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = 103; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = 103; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		t7[0] = 104; t7[1] = 0; t7[2] = 0; t7[3] = 0;
		t7[4] = 104; t7[5] = 0; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = 104; t8[1] = 0; t8[2] = 0; t8[3] = 0;
		t8[4] = 104; t8[5] = 0; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = 105; t9[1] = 0; t9[2] = 0; t9[3] = 0;
		t9[4] = 105; t9[5] = 0; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -56; t10[1] = 0; t10[2] = 0; t10[3] = 0;
		t10[4] = -56; t10[5] = 0; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		t11[0] = -56; t11[1] = 0; t11[2] = 0; t11[3] = 0;
		t11[4] = -56; t11[5] = 0; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = -55; t12[1] = 0; t12[2] = 0; t12[3] = 0;
		t12[4] = -55; t12[5] = 0; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = -54; t13[1] = 0; t13[2] = 0; t13[3] = 0;
		t13[4] = -54; t13[5] = 0; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = -27; t14[1] = 3; t14[2] = 0; t14[3] = 0;
		t14[4] = -27; t14[5] = 3; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = 44; t15[1] = 1; t15[2] = 0; t15[3] = 0;
		t15[4] = 44; t15[5] = 1; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		byte[] t16 = new byte[8];
		t16[0] = 44; t16[1] = 1; t16[2] = 0; t16[3] = 0;
		t16[4] = 44; t16[5] = 1; t16[6] = 0; t16[7] = 0;
		result[16] = t16;
		byte[] t17 = new byte[8];
		t17[0] = 45; t17[1] = 1; t17[2] = 0; t17[3] = 0;
		t17[4] = 45; t17[5] = 1; t17[6] = 0; t17[7] = 0;
		result[17] = t17;
		byte[] t18 = new byte[8];
		t18[0] = 46; t18[1] = 1; t18[2] = 0; t18[3] = 0;
		t18[4] = 46; t18[5] = 1; t18[6] = 0; t18[7] = 0;
		result[18] = t18;
		byte[] t19 = new byte[8];
		t19[0] = -26; t19[1] = 3; t19[2] = 0; t19[3] = 0;
		t19[4] = -26; t19[5] = 3; t19[6] = 0; t19[7] = 0;
		result[19] = t19;
		byte[] t20 = new byte[8];
		t20[0] = -12; t20[1] = 1; t20[2] = 0; t20[3] = 0;
		t20[4] = -12; t20[5] = 1; t20[6] = 0; t20[7] = 0;
		result[20] = t20;
		byte[] t21 = new byte[8];
		t21[0] = -12; t21[1] = 1; t21[2] = 0; t21[3] = 0;
		t21[4] = -12; t21[5] = 1; t21[6] = 0; t21[7] = 0;
		result[21] = t21;
		byte[] t22 = new byte[8];
		t22[0] = -11; t22[1] = 1; t22[2] = 0; t22[3] = 0;
		t22[4] = -11; t22[5] = 1; t22[6] = 0; t22[7] = 0;
		result[22] = t22;
		byte[] t23 = new byte[8];
		t23[0] = -11; t23[1] = 1; t23[2] = 0; t23[3] = 0;
		t23[4] = -11; t23[5] = 1; t23[6] = 0; t23[7] = 0;
		result[23] = t23;
		byte[] t24 = new byte[8];
		t24[0] = -10; t24[1] = 1; t24[2] = 0; t24[3] = 0;
		t24[4] = -10; t24[5] = 1; t24[6] = 0; t24[7] = 0;
		result[24] = t24;
		byte[] t25 = new byte[8];
		t25[0] = -112; t25[1] = 1; t25[2] = 0; t25[3] = 0;
		t25[4] = -112; t25[5] = 1; t25[6] = 0; t25[7] = 0;
		result[25] = t25;
		byte[] t26 = new byte[8];
		t26[0] = -112; t26[1] = 1; t26[2] = 0; t26[3] = 0;
		t26[4] = -112; t26[5] = 1; t26[6] = 0; t26[7] = 0;
		result[26] = t26;
		byte[] t27 = new byte[8];
		t27[0] = -111; t27[1] = 1; t27[2] = 0; t27[3] = 0;
		t27[4] = -111; t27[5] = 1; t27[6] = 0; t27[7] = 0;
		result[27] = t27;
		byte[] t28 = new byte[8];
		t28[0] = -110; t28[1] = 1; t28[2] = 0; t28[3] = 0;
		t28[4] = -110; t28[5] = 1; t28[6] = 0; t28[7] = 0;
		result[28] = t28;
		return result;
	}

	/**
	 * 28 rows. Rows 0 to 22 equal trolley rows 0 to 22, and rows 23 to 27 equal trolley rows 24 to
	 * 28. An edit meant for both tables must be made in both builders, with the index shifted down
	 * by one past row 22.
	 */
	public static final byte[][] fareTileRecords = createFareTileRecords();
	/**
	 * Eight pairs of rows repeat their bytes: 0 and 1, 3 and 4, 5 and 6, 7 and 8, 10 and 11, 15
	 * and 16, 20 and 21, and 24 and 25.
	 */
	static byte[][] createFareTileRecords()
	{
		// Sized 28 to cover indices 0 through 27. The size and the last index written must change
		// together.
		byte[][] result = new byte[28][];
		byte[] t0 = new byte[8];
		t0[0] = 100; t0[1] = 0; t0[2] = 0; t0[3] = 0;
		t0[4] = 100; t0[5] = 0; t0[6] = 0; t0[7] = 0;
		result[0] = t0;
		byte[] t1 = new byte[8];
		t1[0] = 100; t1[1] = 0; t1[2] = 0; t1[3] = 0;
		t1[4] = 100; t1[5] = 0; t1[6] = 0; t1[7] = 0;
		result[1] = t1;
		byte[] t2 = new byte[8];
		t2[0] = 101; t2[1] = 0; t2[2] = 0; t2[3] = 0;
		t2[4] = 101; t2[5] = 0; t2[6] = 0; t2[7] = 0;
		result[2] = t2;
		byte[] t3 = new byte[8];
		t3[0] = 102; t3[1] = 0; t3[2] = 0; t3[3] = 0;
		t3[4] = 102; t3[5] = 0; t3[6] = 0; t3[7] = 0;
		result[3] = t3;
		byte[] t4 = new byte[8];
		t4[0] = 102; t4[1] = 0; t4[2] = 0; t4[3] = 0;
		t4[4] = 102; t4[5] = 0; t4[6] = 0; t4[7] = 0;
		result[4] = t4;
		byte[] t5 = new byte[8];
		t5[0] = 103; t5[1] = 0; t5[2] = 0; t5[3] = 0;
		t5[4] = 103; t5[5] = 0; t5[6] = 0; t5[7] = 0;
		result[5] = t5;
		byte[] t6 = new byte[8];
		t6[0] = 103; t6[1] = 0; t6[2] = 0; t6[3] = 0;
		t6[4] = 103; t6[5] = 0; t6[6] = 0; t6[7] = 0;
		result[6] = t6;
		byte[] t7 = new byte[8];
		t7[0] = 104; t7[1] = 0; t7[2] = 0; t7[3] = 0;
		t7[4] = 104; t7[5] = 0; t7[6] = 0; t7[7] = 0;
		result[7] = t7;
		byte[] t8 = new byte[8];
		t8[0] = 104; t8[1] = 0; t8[2] = 0; t8[3] = 0;
		t8[4] = 104; t8[5] = 0; t8[6] = 0; t8[7] = 0;
		result[8] = t8;
		byte[] t9 = new byte[8];
		t9[0] = 105; t9[1] = 0; t9[2] = 0; t9[3] = 0;
		t9[4] = 105; t9[5] = 0; t9[6] = 0; t9[7] = 0;
		result[9] = t9;
		byte[] t10 = new byte[8];
		t10[0] = -56; t10[1] = 0; t10[2] = 0; t10[3] = 0;
		t10[4] = -56; t10[5] = 0; t10[6] = 0; t10[7] = 0;
		result[10] = t10;
		byte[] t11 = new byte[8];
		t11[0] = -56; t11[1] = 0; t11[2] = 0; t11[3] = 0;
		t11[4] = -56; t11[5] = 0; t11[6] = 0; t11[7] = 0;
		result[11] = t11;
		byte[] t12 = new byte[8];
		t12[0] = -55; t12[1] = 0; t12[2] = 0; t12[3] = 0;
		t12[4] = -55; t12[5] = 0; t12[6] = 0; t12[7] = 0;
		result[12] = t12;
		byte[] t13 = new byte[8];
		t13[0] = -54; t13[1] = 0; t13[2] = 0; t13[3] = 0;
		t13[4] = -54; t13[5] = 0; t13[6] = 0; t13[7] = 0;
		result[13] = t13;
		byte[] t14 = new byte[8];
		t14[0] = -27; t14[1] = 3; t14[2] = 0; t14[3] = 0;
		t14[4] = -27; t14[5] = 3; t14[6] = 0; t14[7] = 0;
		result[14] = t14;
		byte[] t15 = new byte[8];
		t15[0] = 44; t15[1] = 1; t15[2] = 0; t15[3] = 0;
		t15[4] = 44; t15[5] = 1; t15[6] = 0; t15[7] = 0;
		result[15] = t15;
		byte[] t16 = new byte[8];
		t16[0] = 44; t16[1] = 1; t16[2] = 0; t16[3] = 0;
		t16[4] = 44; t16[5] = 1; t16[6] = 0; t16[7] = 0;
		result[16] = t16;
		byte[] t17 = new byte[8];
		t17[0] = 45; t17[1] = 1; t17[2] = 0; t17[3] = 0;
		t17[4] = 45; t17[5] = 1; t17[6] = 0; t17[7] = 0;
		result[17] = t17;
		byte[] t18 = new byte[8];
		t18[0] = 46; t18[1] = 1; t18[2] = 0; t18[3] = 0;
		t18[4] = 46; t18[5] = 1; t18[6] = 0; t18[7] = 0;
		result[18] = t18;
		byte[] t19 = new byte[8];
		t19[0] = -26; t19[1] = 3; t19[2] = 0; t19[3] = 0;
		t19[4] = -26; t19[5] = 3; t19[6] = 0; t19[7] = 0;
		result[19] = t19;
		byte[] t20 = new byte[8];
		t20[0] = -12; t20[1] = 1; t20[2] = 0; t20[3] = 0;
		t20[4] = -12; t20[5] = 1; t20[6] = 0; t20[7] = 0;
		result[20] = t20;
		byte[] t21 = new byte[8];
		t21[0] = -12; t21[1] = 1; t21[2] = 0; t21[3] = 0;
		t21[4] = -12; t21[5] = 1; t21[6] = 0; t21[7] = 0;
		result[21] = t21;
		byte[] t22 = new byte[8];
		t22[0] = -11; t22[1] = 1; t22[2] = 0; t22[3] = 0;
		t22[4] = -11; t22[5] = 1; t22[6] = 0; t22[7] = 0;
		result[22] = t22;
		byte[] t23 = new byte[8];
		t23[0] = -10; t23[1] = 1; t23[2] = 0; t23[3] = 0;
		t23[4] = -10; t23[5] = 1; t23[6] = 0; t23[7] = 0;
		result[23] = t23;
		byte[] t24 = new byte[8];
		t24[0] = -112; t24[1] = 1; t24[2] = 0; t24[3] = 0;
		t24[4] = -112; t24[5] = 1; t24[6] = 0; t24[7] = 0;
		result[24] = t24;
		byte[] t25 = new byte[8];
		t25[0] = -112; t25[1] = 1; t25[2] = 0; t25[3] = 0;
		t25[4] = -112; t25[5] = 1; t25[6] = 0; t25[7] = 0;
		result[25] = t25;
		byte[] t26 = new byte[8];
		t26[0] = -111; t26[1] = 1; t26[2] = 0; t26[3] = 0;
		t26[4] = -111; t26[5] = 1; t26[6] = 0; t26[7] = 0;
		result[26] = t26;
		byte[] t27 = new byte[8];
		t27[0] = -110; t27[1] = 1; t27[2] = 0; t27[3] = 0;
		t27[4] = -110; t27[5] = 1; t27[6] = 0; t27[7] = 0;
		result[27] = t27;
		// Returns the new table itself. Only the constant above keeps it unless another caller
		// runs this builder again and gets its own table.
		return result;
	}
}
