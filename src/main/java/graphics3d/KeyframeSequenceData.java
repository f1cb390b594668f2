package graphics3d;

import java.nio.FloatBuffer;

/**
 * KeyframeSequence record: interpolation, repeat mode, encoding, duration, valid range, and the
 * keyframe times and values.
 */
final class KeyframeSequenceData {
	int interpolation = 0;
	int repeatMode = 0;
	int encoding = 0;
	long duration = 0;
	long validRangeFirst = 0;
	long validRangeLast = 0;
	/**
	 * Counts start at 0 and arrays at null until they are read.
	 */
	long componentCount = 0;
	long keyframeCount = 0;
	long[] keyTimes = null;
	FloatBuffer[] keyValues = null;

	public KeyframeSequenceData() {}
}
