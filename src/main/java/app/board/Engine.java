/*
 * Static toolkit for the game: 16.16 fixed-point math with table-driven sine, cosine and arc
 * cosine, loaders for images, frame data, fonts and strings from packed asset files, saved
 * records, a pausable frame clock with timed key slots, key code mapping and price text. Packed
 * assets are named by an int id whose high bits choose the file and whose low byte chooses the
 * entry, and every loader resolves that id through openChunk. init() resets the clock and frees
 * all key slots. loadTables() must run before the trig calls return nonzero values, and
 * loadStrings() must run before getString().
 */
package app.board;

import com.SoundBridge;
import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.Image;
import com.calvotor.mobile.framework.device.SoundManager;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

public final class Engine {
	/**
	 * Seeded from the wall clock, so nextRandom gives a different sequence on each run.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	private static long startTime;
	/**
	 * Game clock in milliseconds; only updateFrameTime advances it, and it does not move while
	 * paused.
	 */
	private static int time;
	private static boolean paused;
	private static String[] strings;
	/**
	 * 230 entries, all filled by loadStrings.
	 */
	private static int stringCount = 0x00e6;
	private static Engine instance;
	private static Runtime runtime;
	private static byte[][] pageBuffers;
	private static int[] cacheKeys;
	/**
	 * finishFrame promotes pendingId to currentId only when state is 1.
	 */
	private static int state;
	private static int pendingId;
	private static int currentId;
	private static int head;
	private static int tail;
	/**
	 * Byte length of the entry found by the last openChunk call.
	 */
	private static int dataLength;
	/**
	 * Both tables stay null until loadTables(), and until then sin, cos and acos return 0.
	 */
	private static int[] sinTable = null;
	private static int[] asinTable = null;
	private static StringBuffer buffer = new StringBuffer();

	private static final String[] mimeTypes = new String[] {
			"audio/midi", "audio/x-wav", "audio/mpeg", "audio/vnd.qcelp",
			"audio/amr", "", ""	};

	/**
	 * Both caches are keyed by Integer asset id, and they are used only when the caller passes
	 * true.
	 */
	private static Hashtable imageCache = new Hashtable();
	private static Hashtable frameDataCache = new Hashtable();
	private static byte[] tempBytes = new byte[33];
	private static byte[] tempBuffer = new byte[780];
	/**
	 * mapKeyCode sets this to 0 on every call.
	 */
	private static int lastKey = -1;
	/**
	 * A value of -1 marks a free slot, and any other value is the game time at which the slot was
	 * claimed or last refreshed. Until init() runs, every slot holds 0 and so counts as taken.
	 */
	private static int[] keyTimes = new int[128];
	/**
	 * Milliseconds added to the game clock by the last frame: capped at 200, and 0 while paused.
	 */
	private static int frameDelta;
	private static int lastTime;

	/**
	 * Converts to 16.16 fixed point by truncating toward zero; 1.5f becomes 98304.
	 */
	public static int toFixed(final float f) {
		return (int) (f * 65536.0f);
	}

	/**
	 * The product is taken in a long so it cannot overflow before the shift. Example: 98304 *
	 * 131072 >> 16 = 196608, that is 1.5 * 2 = 3.0.
	 */
	public static final int fixedMul(final int a, final int b) {
		return (int) ((long) a * b >> 16);
	}

	/**
	 * Returns null if the image is missing, and gives an image-only Animation when paired2 is -1.
	 * A failure while reading frame data comes out as an IOException, not as null.
	 */
	public static Animation loadAnimation(int paired1, final int paired2,
			boolean b) throws IOException {
		final Image image = loadImage(paired1, b);
		if (image == null) {
			return null;
		}
		if (paired2 == -1) {
			return new Animation(image, null);
		}
		final FrameData sequence = loadFrameData(paired2, b);
		if (sequence == null) {
			return null;
		}
		return new Animation(image, sequence);
	}

	/**
	 * Any exception during loading is swallowed and yields null. Only non-null images are cached,
	 * so a failed load is retried on the next call.
	 */
	public static Image loadImage(int paired, boolean b) {
		Integer key = null;
		Image image = null;
		if (b) {
			key = new Integer(paired);
			image = (Image) Engine.imageCache.get(key);
		}
		if (image == null) {
			try {
				final DataInputStream openChunk = openChunk(paired);
				image = Image.load(openChunk);
				openChunk.close();
			} catch (Exception ex) {
			}
			if (image != null && b) {
				Engine.imageCache.put(key, image);
			}
		}
		return image;
	}

	/**
	 * The value is in cents. Example: 1234567 gives ".67", then one group ",345", then the leading
	 * "12", so the result is "$12,345.67". For amounts below one dollar no leading digit is
	 * written, so 5 becomes "$.05".
	 */
	public static String formatPrice(final int value) {
		final int value2 = value % 100;
		String string = Integer.toString(value2);
		while (string.length() < 2) {
			string = "0" + string;
		}
		String string2 = "." + string;
		int value3 = value / 100;
		while (value3 >= 1000) {
			string = Integer.toString(value3 % 1000);
			value3 /= 1000;
			while (string.length() < 3) {
				string = "0" + string;
			}
			string2 = "," + string + string2;
		}
		if (value3 != 0) {
			string2 = value3 + string2;
		}
		return "$" + string2;
	}

	public static final short swapBytes(final short n) {
		// Masking after the shift drops sign extension, so 0x1234 becomes 0x3412.
		return (short) ((n & 0xFF) << 8 | (n >> 8 & 0xFF));
	}

	/**
	 * Restarts elapsedMillis from zero and sets all 128 key slots to -1, so allocKeySlot can hand
	 * them out.
	 */
	public static void init() {
		Engine.instance = new Engine();
		Engine.runtime = Runtime.getRuntime();
		Engine.startTime = System.currentTimeMillis();
		Engine.pageBuffers = new byte[32][];
		Engine.cacheKeys = new int[32];
		Engine.state = 0;
		Engine.pendingId = -1;
		Engine.currentId = -1;
		Engine.head = 0;
		Engine.tail = 0;
		Engine.keyTimes = new int[128];
		for (int i = 0; i < 128; ++i) {
			Engine.keyTimes[i] = -1;
		}
	}

	/**
	 * Accepts null and swallows close errors, so it can run in a finally block without hiding the
	 * first exception.
	 */
	public static final void closeQuietly(final InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}
	}

	public static final void closeQuietly(final OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Builds the record name as s + "_x_1". readCached and deleteData build the same name, so all
	 * three must change together.
	 */
	public static void saveData(final String s, final byte[] array) {
		GameCore.writeRecord(s + "_x_" + 1,
				array);
	}

	/**
	 * Reads a bundled asset, not a saved record. The array is sized from available() and filled by
	 * a single read call.
	 */
	public static byte[] readData(final String s) throws IOException {
		InputStream is = null;
		byte[] array = null;
		try {
			is = GameCore.openAsset(s);
			array = new byte[is.available()];
			is.read(array);
		} finally {
			closeQuietly(is);
		}
		return array;
	}

	public static final float toFloat(int value) {
		return value * (1.0f / 65536.0f);
	}

	/**
	 * Shifts the numerator up in a long to keep 16 fraction bits; 196608 / 131072 gives 98304 (3.0
	 * / 2.0 = 1.5). A zero divisor throws ArithmeticException.
	 */
	public static final int fixedDiv(int n, final int n2) {
		return (int) (((long) n << 16) / n2);
	}

	/**
	 * Runs eight Newton steps starting from (1 + n) / 2. For n = 262144 (4.0) the start is 163840
	 * and the first step gives 134348, which then approaches 131072. For n = 0 the guess halves
	 * each step and ends at 128, not 0.
	 */
	public static final int fixedSqrt(final int n) {
		int n2 = 65536 + n >> 1;
		for (int i = 0; i < 8; ++i) {
			n2 = (n2 + fixedDiv(n, n2) >> 1);
		}
		return n2;
	}

	/**
	 * Angle whose tangent is i / j, in 16.16 radians, computed as a polynomial in the squared
	 * ratio. The parameter i is reused to hold that square. When j is 0, the result is ±102944 by
	 * the sign of i, or 0 when i is also 0.
	 */
	public static final int fixedAngle(int i, int j) {
		int n;
		if (j != 0) {
			final int fixedDiv = fixedDiv(i, j);
			// If the ratio is nonzero but its square underflows to 0 (|ratio| under 256), the
			// result is forced to 0.
			if ((i = fixedMul(fixedDiv, fixedDiv)) == 0 && fixedDiv != 0) {
				n = 0;
			}
			else if (fixedDiv >= 65536) {
				// For ratios of 1 or more, the series is evaluated at the reciprocal and
				// subtracted from 102944, which keeps the polynomial's argument at or below 1.
				final int fixedDiv2 = fixedDiv(65536, i);
				n = fixedDiv(
						fixedMul(
								fixedMul(
										fixedMul(
												fixedMul(
														fixedMul(
																fixedMul(5041, fixedDiv2)
																		- 5958,
																fixedDiv2)
																		+ 7282,
																fixedDiv2) - 9362,
																fixedDiv2) + 13107, fixedDiv2) - 21845,
																fixedDiv2) + 65536, -fixedDiv) + 102944;
			}
			else if (fixedDiv <= -65536) {
				final int fixedDiv3 = fixedDiv(65536, i);
				n = fixedDiv(
						fixedMul(
								fixedMul(
										fixedMul(
												fixedMul(
														fixedMul(
																fixedMul(5041, fixedDiv3)
																		- 5958,
																fixedDiv3)
																		+ 7282,
																fixedDiv3) - 9362,
																fixedDiv3) + 13107, fixedDiv3) - 21845,
																fixedDiv3) + 65536, -fixedDiv) - 102944;
			}
			else {
				n = fixedMul(
						fixedMul(
								fixedMul(
										fixedMul(
												fixedMul(
														fixedMul(
																fixedMul(5041, i) - 5958, i) + 7282, i) - 9362, i) + 13107, i) - 21845, i) + 65536,
																fixedDiv);
			}
			// Adds 205887 for a negative j, moving the result into the other half-plane.
			if (j < 0) {
				n += 205887;
			}
		}
		else if (i != 0) {
			if (i >= 0) {
				n = 102944;
			}
			else {
				n = -102944;
			}
		}
		else {
			n = 0;
		}
		return n;
	}

	/**
	 * Checks for a saved record named s through readCached, not for a bundled asset.
	 */
	public static boolean assetExists(final String s) {
		return readCached(s) != null;
	}

	public static final int sin(int i) {
		if (Engine.sinTable != null) {
			while (i < 0) {
				// 411775 is one full turn, four times 102944 less one. Adding it makes a negative
				// angle positive without changing its position on the circle.
				i += 411775;
			}
			// Scales the angle so that a turn spans 16384 steps: bit 0x1000 marks the second half
			// of a half-turn, and bit 0x2000 the negative half. Example: 102944 * 10430 >> 16 >> 2
			// = 4095, which reads sinTable[4095].
			final int n = (int) (i * 10430 >> 16) >> 2;
			int n2;
			if ((n & 0x1000) != 0x0) {
				// The table covers only a quarter turn, so the mirrored quarter reads it
				// backwards. fixedMul by 65536 leaves the value unchanged.
				n2 = fixedMul(Engine.sinTable[4095 - (n & 0xFFF)], 65536);
			}
			else {
				n2 = fixedMul(Engine.sinTable[n & 0xFFF], 65536);
			}
			return ((n & 0x2000) != 0x0) ? (-n2) : n2;
		}
		return 0;
	}

	/**
	 * The image is always cached, and the metrics come from chunk n, which is closed even if load
	 * throws. Returns null when the image is missing.
	 */
	public static TextMeasurer loadFont(final int paired, final int n) throws IOException {
		TextMeasurer textMeasurer = null;
		final Image loadImage = loadImage(paired, true);
		if (loadImage != null) {
			textMeasurer = new TextMeasurer(loadImage);
			final DataInputStream openChunk = openChunk(n);
			try {
				textMeasurer.load(openChunk);
			} finally {
				closeQuietly(openChunk);
			}
		}
		return textMeasurer;
	}

	/**
	 * Each entry reopens /str.pak and walks the short-length-prefixed records from the start, so
	 * the cost grows with the square of the count. An entry that fails to load stays "".
	 */
	public static void loadStrings() {
		strings = new String[stringCount];
		for (int i = 0; i < stringCount; ++i) {
			String string = "";
			try {
				final DataInputStream dataInputStream = new DataInputStream(GameCore.openAsset("/str.pak"));
				int j = 0;
				while (j < i + 1) {
					final short short1 = dataInputStream.readShort();
					if (j == i) {
						final byte[] array = new byte[short1];
						dataInputStream.read(array);
						string = new String(array, "UTF-8");
						break;
					}
					dataInputStream.skip(short1);
					++j;
				}
				dataInputStream.close();
			} catch (Exception ex) {
			}
			strings[i] = string;
		}
		// Entry 63 is replaced after loading by SoundBridge.text.
		strings[0x003f] = SoundBridge.text;		
	}

	public static void deleteData(final String s) {
		GameCore.deleteRecord(s + "_x_" + 1);
	}

	public static final int cos(int i) {
		if (Engine.sinTable != null) {
			while (i < 0) {
				i += 411775;
			}
			// Adding 16384, a quarter turn in step units, before the shift turns the sine lookup
			// into cosine. Example: an input of 0 gives n = 4096, whose mirrored index is 4095.
			final int n = (int) (i * 10430 >> 16) + 16384 >> 2;
			int n2;
			if ((n & 0x1000) != 0x0) {
				n2 = fixedMul(Engine.sinTable[4095 - (n & 0xFFF)], 65536);
			}
			else {
				n2 = fixedMul(Engine.sinTable[n & 0xFFF], 65536);
			}
			return ((n & 0x2000) != 0x0) ? (-n2) : n2;
		}
		return 0;
	}

	/**
	 * pendingId is read before resetState clears it, so this order matters.
	 */
	public static void finishFrame() {
		if (Engine.state == 1) {
			Engine.currentId = Engine.pendingId;
		}
		else {
			Engine.currentId = -1;
		}
		resetState();
	}

	/**
	 * Arc cosine in 16.16 radians: pi/2 (102944) less the arcsine from the table. Returns 0 before
	 * loadTables(). Inputs outside ±65536 use a table value of 0; otherwise |i| >> 4 gives an index
	 * from 0 to 4096, and the sign is reapplied.
	 */
	public static final int acos(int i) {
		int n2;
		if (Engine.asinTable == null) {
			n2 = 0;
		}
		else {
			int i2;
			if (Engine.asinTable == null) {
				i2 = 0;
			}
			else if (i <= 65536 && i >= -65536) {
				int n = (i < 0) ? (-i) : i;
				n = n >> 4;
				if (n <= 4096 && n >= 0) {
					i2 = Engine.asinTable[n];
					if (i < 0) {
						i2 = -i2;
					}
				}
				else {
					i2 = 0;
				}
			}
			else {
				i2 = 0;
			}
			n2 = 102944 - i2;
		}
		return n2;
	}

	public static void flushSound() {
		SoundManager.resumeLast();
	}

	/**
	 * Throws if loadStrings() has not run or if n is outside 0 to 229.
	 */
	public static final String getString(final int n) {
		return Engine.strings[n];
	}

	public static void resetState() {
		SoundManager.stop();
		Engine.pendingId = -1;
		Engine.state = 0;
	}

	/**
	 * Returns a value from 0 to i - 1, or 0 when i <= 0. Example: nextInt() = -17 with i = 5 gives
	 * 17 % 5 = 2.
	 */
	public static int nextRandom(final int i) {
		int n;
		if (i <= 0) {
			n = 0;
		}
		else {
			final int nextInt = Engine.random.nextInt();
			if (nextInt < 0) {
				n = (-nextInt) % i;
			}
			else {
				n = nextInt % i;
			}
		}
		return n;
	}

	public static void stopAll() {
		SoundManager.stopAndClear();
	}

	/**
	 * Game time rather than wall time: paused frames and any gap over 200 ms are left out.
	 */
	public static int getTime() {
		return Engine.time;
	}

	/**
	 * Paired codes map to the same action, and codes that are not listed give 0. In the default
	 * mode code 2 maps to 13, and codes 2112 and 64 map to 14 instead of 1. In alt mode only code
	 * 1 is overridden, so code 2 gives 0.
	 */
	public static final int mapKeyCode(int k) {
		int action = 0;
		Engine.lastKey = 0;
		switch (k) {
		case 260:
		case 4:
			action = 2;
			break;

		case 1040:
		case 16:
			action = 4;
			break;

		case 16392:
		case 8:
			action = 3;
			break;

		case 4128:
		case 32:
			action = 5;
			break;

		case 2112:
		case 64:
			action = 1;
			break;

		case 512:
			action = 20;
			break;

		case 19:
			action = 17;
			break;

		default:
			break;
		}
		if (!TaxiGame.altKeyMode) {
			if (k == 1) {
				action = 14;
			} else if (k == 2) {
				action = 13;
			} else if (k == 2112 || k == 64) {
				action = 14;
			}
		} else if (k == 1) {
			action = 14;
		}
		return action;
	}

	/**
	 * Milliseconds of game time since the slot was claimed or refreshed, or -1 for a free slot. n
	 * must be between 0 and 127.
	 */
	public static int getKeyHeldTime(final int n) {
		int n2;
		if (Engine.keyTimes[n] == -1) {
			n2 = -1;
		}
		else {
			n2 = Engine.time - Engine.keyTimes[n];
		}
		return n2;
	}

	public static void updateFrameTime() {
		final int elapsedMillis = elapsedMillis();
		// A non-positive dt, for example when the wall clock goes back, counts as 0 and leaves
		// lastTime where it was.
		int dt = elapsedMillis - Engine.lastTime;
		if (dt > 0) {
			// lastTime advances even while paused, so unpausing does not release the paused
			// interval as one frame.
			Engine.lastTime = elapsedMillis;
		}
		else {
			dt = 0;
		}
		if (Engine.paused) {
			Engine.frameDelta = 0;
		}
		else {
			// A 350 ms gap adds only 200 ms, so a long stall cannot make the game jump.
			Engine.frameDelta = ((dt > 200) ? 200 : dt);
			Engine.time += Engine.frameDelta;
		}
	}

	public static int elapsedMillis() {
		return (int) (System.currentTimeMillis() - Engine.startTime);
	}

	/**
	 * Claims the lowest free slot and stamps it with the current game time. Returns -1 when all
	 * 128 slots are taken.
	 */
	public static int allocKeySlot() {
		for (int i = 0; i < 128; ++i) {
			if (Engine.keyTimes[i] == -1) {
				Engine.keyTimes[i] = Engine.time;
				return i;
			}
		}
		return -1;
	}

	public static void refreshKey(final int n) {
		if (Engine.keyTimes[n] != -1) {
			Engine.keyTimes[n] = Engine.time;
		}
	}

	/**
	 * Unlike loadImage, read errors propagate as IOException instead of returning null.
	 */
	private static FrameData loadFrameData(int paired, final boolean b)
			throws IOException {
		Integer key = null;
		FrameData value = null;
		if (b) {
			key = new Integer(paired);
			value = (FrameData) Engine.frameDataCache.get(key);
		}
		if (value == null) {
			final DataInputStream openChunk = openChunk(paired);
			try {
				value = new FrameData(openChunk);
			} finally {
				closeQuietly(openChunk);
			}
			if (b) {
				Engine.frameDataCache.put(key, value);
			}
		}
		return value;
	}

	private static DataInputStream openChunk(final int n) throws IOException {
		// File layout: an int entry count, an int total length, then one int offset per entry. Ids
		// 2816 and 2817 open "/11.v", entries 0 and 1.
		final InputStream openAsset = GameCore.openAsset("/" + (n >> 8) + ".v");
		final DataInputStream dataInputStream = new DataInputStream(openAsset);
		final int int1 = dataInputStream.readInt();
		final int n2 = n & 0xFF;
		final int int2 = dataInputStream.readInt();
		int j = 0;
		int int3 = 0;
		int int4 = 0;
		// Every offset is read even after the match, so the stream ends up just past the header.
		while (j < int1) {
			final int int5 = dataInputStream.readInt();
			if (j == n2) {
				int4 = int5;
			}
			else if (j == n2 + 1) {
				int3 = int5;
			}
			++j;
		}
		// The length is the next offset, or the total when there is no next entry. Example: with
		// count 2, total 100 and offsets 16 and 60, entry 0 gets 44 and entry 1 gets 40.
		Engine.dataLength = ((int3 == 0) ? int2 : int3) - int4;
		// Skips from the end of the header to the entry's offset: 0 bytes for offset 16, 44 bytes
		// for offset 60. The caller must close the returned stream.
		final int n3 = int4 - (int1 * 4 + 8);
		if (n3 > 0) {
			dataInputStream.skipBytes(n3);
		}
		return dataInputStream;
	}

	public static final void loadTables() throws IOException {
		final DataInputStream openChunk = openChunk(2816);
		try {
			// Each array is assigned before it is filled, so a failed read leaves a partly zero
			// table in place.
			Engine.sinTable = new int[4097];
			for (int i = 0; i < 4097; ++i) {
				final int int1 = openChunk.readInt();
				// readInt is big-endian, and this reverses all four bytes, so the file holds
				// little-endian ints. The 4097 entries let acos use index 4096.
				Engine.sinTable[i] = ((int1 >> 24 & 0xFF) + (((int1 & 0xFF) << 24)
						+ ((int1 >> 8 & 0xFF) << 16) + ((int1 >> 16 & 0xFF) << 8)));
			}
		} finally {
			closeQuietly(openChunk);
		}
		final DataInputStream openChunk2 = openChunk(2817);
		try {
			Engine.asinTable = new int[4097];
			for (int j = 0; j < 4097; ++j) {
				final int int2 = openChunk2.readInt();
				Engine.asinTable[j] = ((int2 >> 24 & 0xFF) + (((int2 & 0xFF) << 24)
						+ ((int2 >> 8 & 0xFF) << 16) + ((int2 >> 16 & 0xFF) << 8)));
			}
		} finally {
			closeQuietly(openChunk2);
		}
	}

	/**
	 * assetExists treats a null result as meaning no record.
	 */
	public static byte[] readCached(final String s) {
		return GameCore.readRecord(s + "_x_" + 1);
	}
}
