/*
 * Reads one binary sprite record from a DataInputStream into public arrays. The record is a
 * six-byte header, then ten per-tile columns of shorts, then, when the sequence count is positive,
 * four per-sequence short columns, two byte columns and each sequence's frame columns. Every
 * column is read whole before the next one starts, and byte swapping is applied afterwards on the
 * filled arrays, so the stream is consumed strictly in record order. For example, 2 tiles and one
 * sequence of 3 frames take 6 + 40 + 10 + 12 = 68 bytes. Callers read the fields directly once the
 * constructor returns.
 */
package app.board;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parsed sprite frame record. Per-tile arrays share one index, and the per-sequence arrays exist
 * only when sequenceCount > 0.
 */
public final class FrameData {
		/**
		 * srcX through anchorY hold one value per tile and are all tileCount long, so index i
		 * refers to the same tile in every one of them.
		 */
		public short[] srcX;
		public short[] srcY;
		public short[] tileWidth;
		public short[] tileHeight;
		public short[] tileX;
		public short[] tileY;
		public short[] boundsWidth;
		public short[] boundsHeight;
		public short[] anchorX;
		public short[] anchorY;	
		/**
		 * Signed count of sequences. Only a positive value creates the seq and frame arrays;
		 * otherwise they stay null.
		 */
		public byte sequenceCount;
	
		public short[] seqWidth;
		public short[] seqHeight;
		public short[] seqAnchorX;
		public short[] seqAnchorY;
		public byte[] frameCounts;
		public byte[] speedFlags;

		/**
		 * Jagged per-sequence arrays. Row s has frameCounts[s] entries, and the four rows of one
		 * sequence are parallel by frame index.
		 */
		public short[][] frameTiles;
		public byte[][] frameFlags;
		public byte[][] frameOffsetX;
		public byte[][] frameOffsetY;

		/**
		 * Held as a short so that a header byte above 127 can be widened to 0..255 by the mask in
		 * the constructor.
		 */
		private short tileCount;
	
	public FrameData(final DataInputStream dataInputStream) throws IOException {
		// The first three header bytes are read and discarded. Only the fourth byte and the two
		// counts affect parsing.
		dataInputStream.readByte();
		dataInputStream.readByte();
		dataInputStream.readByte();
		// When the fourth byte is zero, every short is passed through Engine.swapBytes, but only
		// after all columns of its block have been read with DataInputStream's big-endian
		// readShort.
		final boolean byteSwapped = dataInputStream.readByte() == 0;
		tileCount = dataInputStream.readByte();
		sequenceCount = dataInputStream.readByte();
		// tileCount is read unsigned (0 to 255), while sequenceCount stays signed, so values above 127
		// go negative and the sequence block is skipped.
		if (tileCount < 0) {
			// Example: a count byte of 0xC8 reads as -56, and the mask turns it into 200.
			tileCount &= 0xFF;
		}
		this.srcX = new short[tileCount];
		this.srcY = new short[tileCount];
		this.tileWidth = new short[tileCount];
		this.tileHeight = new short[tileCount];
		this.tileX = new short[tileCount];
		this.tileY = new short[tileCount];
		this.boundsWidth = new short[tileCount];
		this.boundsHeight = new short[tileCount];
		this.anchorX = new short[tileCount];
		this.anchorY = new short[tileCount];
		// Each field is stored as a full column of tileCount shorts, in this order. Reordering these
		// loops would misread the data.
		for (int i = 0; i < tileCount; ++i) {
			this.srcX[i] = dataInputStream.readShort();
		}
		for (int j = 0; j < tileCount; ++j) {
			this.srcY[j] = dataInputStream.readShort();
		}
		for (int k = 0; k < tileCount; ++k) {
			this.tileWidth[k] = dataInputStream.readShort();
		}
		for (int l = 0; l < tileCount; ++l) {
			this.tileHeight[l] = dataInputStream.readShort();
		}
		for (int n = 0; n < tileCount; ++n) {
			this.tileX[n] = dataInputStream.readShort();
		}
		for (int n2 = 0; n2 < tileCount; ++n2) {
			this.tileY[n2] = dataInputStream.readShort();
		}
		for (int n3 = 0; n3 < tileCount; ++n3) {
			this.boundsWidth[n3] = dataInputStream.readShort();
		}
		for (int n4 = 0; n4 < tileCount; ++n4) {
			this.boundsHeight[n4] = dataInputStream.readShort();
		}
		for (int n5 = 0; n5 < tileCount; ++n5) {
			this.anchorX[n5] = dataInputStream.readShort();
		}
		for (int n6 = 0; n6 < tileCount; ++n6) {
			this.anchorY[n6] = dataInputStream.readShort();
		}
		// Swapping runs after every tile column has been read, so it never changes how many bytes
		// are consumed.
		if (byteSwapped) {
			for (int n7 = 0; n7 < tileCount; ++n7) {
				this.srcX[n7] = Engine.swapBytes(this.srcX[n7]);
				this.srcY[n7] = Engine.swapBytes(this.srcY[n7]);
				this.tileWidth[n7] = Engine.swapBytes(this.tileWidth[n7]);
				this.tileHeight[n7] = Engine.swapBytes(this.tileHeight[n7]);
				this.tileX[n7] = Engine.swapBytes(this.tileX[n7]);
				this.tileY[n7] = Engine.swapBytes(this.tileY[n7]);
				this.boundsWidth[n7] = Engine.swapBytes(this.boundsWidth[n7]);
				this.boundsHeight[n7] = Engine.swapBytes(this.boundsHeight[n7]);
				this.anchorX[n7] = Engine.swapBytes(this.anchorX[n7]);
				this.anchorY[n7] = Engine.swapBytes(this.anchorY[n7]);
			}
		}
		// frameCounts and speedFlags are bytes, so they are never swapped; only the four short columns
		// are.
		if (this.sequenceCount > 0) {
			this.seqWidth = new short[this.sequenceCount];
			this.seqHeight = new short[this.sequenceCount];
			this.seqAnchorX = new short[this.sequenceCount];
			this.seqAnchorY = new short[this.sequenceCount];
			this.frameCounts = new byte[this.sequenceCount];
			this.speedFlags = new byte[this.sequenceCount];
			// The sequence columns follow the last anchorY value directly.
			for (int n8 = 0; n8 < this.sequenceCount; ++n8) {
				this.seqWidth[n8] = dataInputStream.readShort();
			}
			for (int n9 = 0; n9 < this.sequenceCount; ++n9) {
				this.seqHeight[n9] = dataInputStream.readShort();
			}
			for (int n10 = 0; n10 < this.sequenceCount; ++n10) {
				this.seqAnchorX[n10] = dataInputStream.readShort();
			}
			for (int n11 = 0; n11 < this.sequenceCount; ++n11) {
				this.seqAnchorY[n11] = dataInputStream.readShort();
			}
			for (int n12 = 0; n12 < this.sequenceCount; ++n12) {
				this.frameCounts[n12] = dataInputStream.readByte();
			}
			for (int n13 = 0; n13 < this.sequenceCount; ++n13) {
				this.speedFlags[n13] = dataInputStream.readByte();
			}
			if (byteSwapped) {
				for (int n14 = 0; n14 < this.sequenceCount; ++n14) {
					this.seqWidth[n14] = Engine.swapBytes(this.seqWidth[n14]);
					this.seqHeight[n14] = Engine.swapBytes(this.seqHeight[n14]);
					this.seqAnchorX[n14] = Engine.swapBytes(this.seqAnchorX[n14]);
					this.seqAnchorY[n14] = Engine.swapBytes(this.seqAnchorY[n14]);
				}
			}
			this.frameTiles = new short[this.sequenceCount][];
			this.frameFlags = new byte[this.sequenceCount][];
			this.frameOffsetX = new byte[this.sequenceCount][];
			this.frameOffsetY = new byte[this.sequenceCount][];
			for (int n15 = 0; n15 < this.sequenceCount; ++n15) {
				// A negative frame count throws NegativeArraySizeException.
				final int n16 = this.frameCounts[n15];
				this.frameTiles[n15] = new short[n16];
				this.frameFlags[n15] = new byte[n16];
				this.frameOffsetX[n15] = new byte[n16];
				this.frameOffsetY[n15] = new byte[n16];
				// Each sequence stores its frames as four consecutive byte columns: tiles, flags,
				// X offsets, then Y offsets. They come before the next sequence begins, and a
				// frame count of 0 reads nothing for that sequence.
				for (int n17 = 0; n17 < n16; ++n17) {
					// Tile indexes are read unsigned (0 to 255); the flags and offsets that follow stay
					// signed.
					this.frameTiles[n15][n17] = (short) (dataInputStream.readByte() & 0xFF);
				}
				for (int n18 = 0; n18 < n16; ++n18) {
					this.frameFlags[n15][n18] = dataInputStream.readByte();
				}
				for (int n19 = 0; n19 < n16; ++n19) {
					// Offsets are signed bytes, ranging from -128 to 127.
					this.frameOffsetX[n15][n19] = dataInputStream.readByte();
				}
				for (int n20 = 0; n20 < n16; ++n20) {
					this.frameOffsetY[n15][n20] = dataInputStream.readByte();
				}
			}
		}
	}
}
