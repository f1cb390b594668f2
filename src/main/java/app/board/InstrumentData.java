package app.board;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parsed instrument record. Per-count arrays share one index, and the extra arrays exist only when
 * extraCount > 0.
 */
public final class InstrumentData {
		public short[] offsets;
		public short[] deltas;
		public short[] rates;
		public short[] levels;
		public short[] sustains;
		public short[] releases;
		public short[] pitches;
		public short[] volumes;
		public short[] pans;
		public short[] phases;	
		public byte extraCount;
	
		public short[] extraA;
		public short[] extraB;
		public short[] extraC;
		public short[] extraD;
		public byte[] lengths;
		public byte[] flags;

		public short[][] points;
		public byte[][] pointTimes;
		public byte[][] pointLevels;
		public byte[][] pointFlags;

		private short count;
	
	public InstrumentData(final DataInputStream dataInputStream) throws IOException {
		// The first three header bytes are read and ignored.
		dataInputStream.readByte();
		dataInputStream.readByte();
		dataInputStream.readByte();
		// A fourth byte of 0 means the shorts were stored byte-swapped and are swapped after
		// reading.
		final boolean b = dataInputStream.readByte() == 0;
		count = dataInputStream.readByte();
		extraCount = dataInputStream.readByte();
		// count is read unsigned (0 to 255), while extraCount stays signed, so values above 127 go
		// negative and the extra block is skipped.
		if (count < 0) {
			count &= 0xFF;
		}
		this.offsets = new short[count];
		this.deltas = new short[count];
		this.rates = new short[count];
		this.levels = new short[count];
		this.sustains = new short[count];
		this.releases = new short[count];
		this.pitches = new short[count];
		this.volumes = new short[count];
		this.pans = new short[count];
		this.phases = new short[count];
		// Each field is stored as a full column of count shorts, in this order. Reordering these
		// loops would misread the data.
		for (int i = 0; i < count; ++i) {
			this.offsets[i] = dataInputStream.readShort();
		}
		for (int j = 0; j < count; ++j) {
			this.deltas[j] = dataInputStream.readShort();
		}
		for (int k = 0; k < count; ++k) {
			this.rates[k] = dataInputStream.readShort();
		}
		for (int l = 0; l < count; ++l) {
			this.levels[l] = dataInputStream.readShort();
		}
		for (int n = 0; n < count; ++n) {
			this.sustains[n] = dataInputStream.readShort();
		}
		for (int n2 = 0; n2 < count; ++n2) {
			this.releases[n2] = dataInputStream.readShort();
		}
		for (int n3 = 0; n3 < count; ++n3) {
			this.pitches[n3] = dataInputStream.readShort();
		}
		for (int n4 = 0; n4 < count; ++n4) {
			this.volumes[n4] = dataInputStream.readShort();
		}
		for (int n5 = 0; n5 < count; ++n5) {
			this.pans[n5] = dataInputStream.readShort();
		}
		for (int n6 = 0; n6 < count; ++n6) {
			this.phases[n6] = dataInputStream.readShort();
		}
		if (b) {
			for (int n7 = 0; n7 < count; ++n7) {
				this.offsets[n7] = Engine.swapBytes(this.offsets[n7]);
				this.deltas[n7] = Engine.swapBytes(this.deltas[n7]);
				this.rates[n7] = Engine.swapBytes(this.rates[n7]);
				this.levels[n7] = Engine.swapBytes(this.levels[n7]);
				this.sustains[n7] = Engine.swapBytes(this.sustains[n7]);
				this.releases[n7] = Engine.swapBytes(this.releases[n7]);
				this.pitches[n7] = Engine.swapBytes(this.pitches[n7]);
				this.volumes[n7] = Engine.swapBytes(this.volumes[n7]);
				this.pans[n7] = Engine.swapBytes(this.pans[n7]);
				this.phases[n7] = Engine.swapBytes(this.phases[n7]);
			}
		}
		// Lengths and flags are bytes, so they are never swapped; only the four short columns are.
		if (this.extraCount > 0) {
			this.extraA = new short[this.extraCount];
			this.extraB = new short[this.extraCount];
			this.extraC = new short[this.extraCount];
			this.extraD = new short[this.extraCount];
			this.lengths = new byte[this.extraCount];
			this.flags = new byte[this.extraCount];
			for (int n8 = 0; n8 < this.extraCount; ++n8) {
				this.extraA[n8] = dataInputStream.readShort();
			}
			for (int n9 = 0; n9 < this.extraCount; ++n9) {
				this.extraB[n9] = dataInputStream.readShort();
			}
			for (int n10 = 0; n10 < this.extraCount; ++n10) {
				this.extraC[n10] = dataInputStream.readShort();
			}
			for (int n11 = 0; n11 < this.extraCount; ++n11) {
				this.extraD[n11] = dataInputStream.readShort();
			}
			for (int n12 = 0; n12 < this.extraCount; ++n12) {
				this.lengths[n12] = dataInputStream.readByte();
			}
			for (int n13 = 0; n13 < this.extraCount; ++n13) {
				this.flags[n13] = dataInputStream.readByte();
			}
			if (b) {
				for (int n14 = 0; n14 < this.extraCount; ++n14) {
					this.extraA[n14] = Engine.swapBytes(this.extraA[n14]);
					this.extraB[n14] = Engine.swapBytes(this.extraB[n14]);
					this.extraC[n14] = Engine.swapBytes(this.extraC[n14]);
					this.extraD[n14] = Engine.swapBytes(this.extraD[n14]);
				}
			}
			this.points = new short[this.extraCount][];
			this.pointTimes = new byte[this.extraCount][];
			this.pointLevels = new byte[this.extraCount][];
			this.pointFlags = new byte[this.extraCount][];
			for (int n15 = 0; n15 < this.extraCount; ++n15) {
				// A negative length byte throws NegativeArraySizeException.
				final int n16 = this.lengths[n15];
				this.points[n15] = new short[n16];
				this.pointTimes[n15] = new byte[n16];
				this.pointLevels[n15] = new byte[n16];
				this.pointFlags[n15] = new byte[n16];
				for (int n17 = 0; n17 < n16; ++n17) {
					// Point values are read unsigned (0 to 255); the times, levels and flags that
					// follow stay signed.
					this.points[n15][n17] = (short) (dataInputStream.readByte() & 0xFF);
				}
				for (int n18 = 0; n18 < n16; ++n18) {
					this.pointTimes[n15][n18] = dataInputStream.readByte();
				}
				for (int n19 = 0; n19 < n16; ++n19) {
					this.pointLevels[n15][n19] = dataInputStream.readByte();
				}
				for (int n20 = 0; n20 < n16; ++n20) {
					this.pointFlags[n15][n20] = dataInputStream.readByte();
				}
			}
		}
	}
}
