/*
 * Decodes a binary scene file held in memory into plain data holders, pulling fields one after
 * another from a ByteQueue cursor, mostly in little-endian order. The methods expect a fixed
 * order: readFileIdentifier first, then for each section readSectionHeader, which records where
 * the section starts and how many object bytes it holds. Inside a section, readNextObject reads
 * each object's type and length, the matching readX method fills a data holder, and
 * checkObjectSize compares the bytes consumed with the declared length. Array counts read inside
 * objects go through checkedCount, so a count larger than the bytes left throws before anything is
 * allocated.
 */
package graphics3d;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.zip.Adler32;
import java.util.zip.Inflater;

final class M3GReader {
	/* M3GReader's constructor */
	public M3GReader(byte[] data) {
		stream = new ByteQueue(data);
		// Cached total length that checkedCount measures the cursor against.
		streamLength = data.length;
		checksum = new Adler32();
		inflater = new Inflater();
		// Section and object bookkeeping starts at zero; readSectionHeader and readNextObject
		// overwrite it as reading proceeds.
		totalSectionLength = 0;
		uncompressedLength = 0;
		objectLength = 0L;
		objectCount = 0;
		sectionStart = 0;
		objectStart = 0;
	}
	
	/**
	 * Converts a count read from the data to an int. It throws IndexOutOfBoundsException when the
	 * count is negative, above Integer.MAX_VALUE, or when that many elements of bytesPerElement
	 * bytes each cannot fit in the bytes still unread. Dividing by the element size avoids
	 * overflowing a multiplication: with 10 bytes left and 4-byte elements, 10 / 4 is 2, so a
	 * count of 3 throws. A bytesPerElement of 0 skips the size test and checks only the range.
	 */
	private int checkedCount(long count, long bytesPerElement) {
		// Clamped at zero so that a cursor past the cached length leaves no room rather than a
		// negative bound.
		long remaining = Math.max(0L, (long) streamLength - stream.getPosition());
		if (count < 0 || count > Integer.MAX_VALUE
				|| (bytesPerElement > 0 && count > remaining / bytesPerElement)) {
			throw new IndexOutOfBoundsException("M3GReader: count " + count + " exceeds remaining data");
		}
		return (int) count;
	}
	
	private byte[] readBytes(int length) {
		byte[] buffer = new byte[checkedCount(length, 1)];
		stream.readBytes(buffer, length);	
		return buffer;
	}
	
	private float[] readFloats(int numFloats) {
		// Reads all 4 * numFloats bytes in one call, then decodes each float little-endian at
		// offset i * 4.
		byte[] buffer = new byte[checkedCount(numFloats, 4) * 4];
		stream.readBytes(buffer, buffer.length);
				
		float[] floats = new float[numFloats];
		for (int i = 0; i < numFloats; i++) {
			floats[i] = ByteBuffer.wrap(buffer)			
			.order(ByteOrder.LITTLE_ENDIAN)
			.getFloat(i * 4);		
		}
		return floats;
	}
	
	private boolean readBoolean() {
		byte[] buffer = new byte[1];
		stream.readBytes(buffer, 1);
		// Byte 0 gives false and byte 1 gives true; any other value, such as 2, also gives false.
		return buffer[0] == 0 ? false : buffer[0] == 1;
	}
	
	private byte readByte() {
		byte[] buffer = new byte[1];
		stream.readBytes(buffer, 1);
		return buffer[0];
	}
	
	private int readInt() {
		byte[] bytes = new byte[4];
		stream.readBytes(bytes,4);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	private float readFloat() {
		byte[] bytes = new byte[4];
		stream.readBytes(bytes, 4);
		// Unlike readFloats and readInt, this decodes with the platform's native byte order rather
		// than a fixed little-endian one.
		return	 ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getFloat();
	}
		
	private int readUnsignedShort() {
		byte[] buffer = new byte[2];
		stream.readBytes(buffer, 2);
		// Masking undoes sign extension, so bytes FF FF give 65535 rather than -1.
		return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
	}
	
	private int readUnsignedByte() {
		return readByte() & 0xFF;
	}
	
	private long readUnsignedInt() {
		// Widened to long before masking, so values at or above 2^31 stay positive: bytes FF FF FF
		// FF give 4294967295.
		return (long) readInt() & 0xFFFFFFFFL;
	}
	
	private int readUnsignedInt24() {
		// Unlike the readers above, the first byte is the highest: bytes 12 34 56 give 0x123456.
		return (readUnsignedByte()<<16) | (readUnsignedByte()<<8) | (readUnsignedByte()<<0);
	}
	
	private int readColorRGBA() {
		// Reads four bytes in R, G, B, A order and packs them as 0xAARRGGBB. The fourth read
		// happens inside the return expression, after the three held in locals, because Java
		// evaluates operands left to right. Bytes 11 22 33 44 give 0x44112233.
		int first = readUnsignedByte();
		int second = readUnsignedByte();
		int third = readUnsignedByte();
		return (first<<16) | (readUnsignedByte()<<24) | (second<<8) | (third<<0);
	}
	
	private String readString() {
		byte[] buffer = new byte[1];
		String string = "";
		// Reads at most 255 bytes and stops at a zero byte, which is consumed but not kept. Each
		// byte becomes the char with the same value, 0 to 255. If no zero byte appears within 255
		// bytes, the string ends there and the next read starts right after them.
		for (int i = 0; i < 255; i++) {
			stream.readBytes(buffer, 1);
			if (buffer[0] == 0) {
				break;
			}
			string = string + (char) (buffer[0] & 0xFF);
		}
		return string;		
	}
	
	public final void readMaterial(MaterialData material) {
		material.ambientColor = readUnsignedInt24();
		// Only the diffuse color carries alpha; the other three colors are 24-bit.
		material.diffuseColor = readColorRGBA();
		material.emissiveColor = readUnsignedInt24();
		material.specularColor = readUnsignedInt24();
		material.shininess = readFloat();	
		material.vertexColorTracking = readBoolean();
	}
	
	public final void readCamera(CameraData camera) {
		camera.projectionType = readUnsignedByte();
		// Type 0x30 is followed by a 16-float matrix; every other value is followed by four
		// floats.
		if (camera.projectionType == 0x30) {
			for (int i = 0; i < 16; i++)
				camera.matrix[i] = readFloat();
		} else {
			camera.fovy = readFloat();
			camera.aspect = readFloat();
			camera.near = readFloat();
			camera.far = readFloat();	
		}
	}
	
	public final void readMorphingMesh(MorphingMeshData morph) {
		int i;
		morph.targetCount = readUnsignedInt();
		// Each target takes 8 bytes, a 4-byte index and a 4-byte weight, which is the element size
		// checked here.
		int count = checkedCount(morph.targetCount, 8);		
		morph.targetIndices = new long[count];
		morph.weights = new float[count];		
		for (i = 0; i < count; i++) {
			morph.targetIndices[i] = readUnsignedInt();
			morph.weights[i] = readFloat();
		}
	}
	
	public final void readAnimationController(AnimationControllerData controller) {
		controller.speed = readFloat();
		controller.weight = readFloat();
		controller.activeStart = readInt();
		controller.activeEnd = readInt();
		controller.referenceSequenceTime = readFloat();
		controller.referenceWorldTime = readInt();
	}
	
	public final void readObject3D(Object3DData object) {
		int i;
		object.userID = readUnsignedInt();
		object.animationTrackCount = readUnsignedInt();
		int count = checkedCount(object.animationTrackCount, 4);
		object.animationTrackIndices = new long[count];		
		for (i = 0; i < count; i++)
			object.animationTrackIndices[i] = readUnsignedInt();				
		object.parameterCount = readUnsignedInt();
		// 8 bytes is the minimum per parameter, covering its id and its length. Each value's own
		// length is checked again against the bytes left just before that value is read.
		count = checkedCount(object.parameterCount, 8);
		object.parameterIds = new long[count];
		object.parameterLengths = new long[count];
		object.parameterValues = new byte[count][];		
		for (i = 0; i < count; i++) {
			object.parameterIds[i] = readUnsignedInt();
			object.parameterLengths[i] = readUnsignedInt();
			byte[] bytes = readBytes(checkedCount(object.parameterLengths[i], 1));
			object.parameterValues[i] = bytes;
		}
	}

	public final void readNode(NodeData node) {
		node.renderingEnabled = readBoolean();
		node.pickingEnabled = readBoolean();
		node.alphaFactor = readUnsignedByte();
		node.scope = readUnsignedInt();
		node.hasAlignment = readBoolean();
		// The alignment fields follow only when the flag byte is 1; otherwise they take no bytes
		// and the holder's alignment fields keep their previous values.
		if (node.hasAlignment) {
			node.zTarget = readUnsignedByte();
			node.yTarget = readUnsignedByte();
			node.zReferenceIndex = readUnsignedInt();
			node.yReferenceIndex = readUnsignedInt();
		}
	}
	
	public final void readTriangleStripArray(TriangleStripArrayData strips) {
		int i;
		strips.encoding = readUnsignedByte();
		// Encodings 0x00, 0x01 and 0x02 give only a start index stored in 4, 1 or 2 bytes; 0x80,
		// 0x81 and 0x82 give an explicit index list of the same widths. Any other encoding reads
		// nothing here, leaves startIndex and indices unchanged and goes straight to the strip
		// lengths.
		switch (strips.encoding) {
		case 0x00:
			strips.startIndex = readUnsignedInt();
			break;
		case 0x01:
			strips.startIndex = readUnsignedByte();
			break;
		case 0x02:
			strips.startIndex = readUnsignedShort();
			break;
		case 0x80:
			strips.indexCount = readUnsignedInt();
			int count = checkedCount(strips.indexCount, 4);
			strips.indices = new int[count];
			for (i = 0; i < count; i++)
				strips.indices[i] = (int)readUnsignedInt();					
			break;
		case 0x81:
			strips.indexCount = readUnsignedInt();
			count = checkedCount(strips.indexCount, 1);
			strips.indices = new int[count];
			for (i = 0; i < count; i++)
				strips.indices[i] = readUnsignedByte();						
			break;
		case 0x82:
			strips.indexCount = readUnsignedInt();
			count = checkedCount(strips.indexCount, 2);
			strips.indices = new int[count];
			for (i = 0; i < count; i++)
				strips.indices[i] = readUnsignedShort();						
			break;
		}		
		// Strip lengths follow for every encoding.
		strips.stripLengthCount = readUnsignedInt();
		int count_T = checkedCount(strips.stripLengthCount, 4);
		strips.stripLengths = new int[count_T];
		for (i = 0; i < count_T; i++)
			strips.stripLengths[i] = (int)readUnsignedInt();						
	}
	
	public final void readTransformable(TransformableData trf) {
		// Two optional blocks, each behind its own flag byte: ten floats of translation, scale,
		// angle and axis, then a 16-float matrix. A block whose flag is not 1 takes no bytes.
		trf.hasComponents = readBoolean();
		if (trf.hasComponents) {
			trf.translation[0] = readFloat();
			trf.translation[1] = readFloat();
			trf.translation[2] = readFloat();
			trf.scale[0] = readFloat();
			trf.scale[1] = readFloat();
			trf.scale[2] = readFloat();
			trf.angle = readFloat();
			trf.axis[0] = readFloat();
			trf.axis[1] = readFloat();
			trf.axis[2] = readFloat();
		}
		trf.hasGeneralTransform = readBoolean();
		if (trf.hasGeneralTransform) {
			for (int i = 0; i < 16; i++)
				trf.matrix[i] = readFloat();	
		}
	}

	public final void readSprite(SpriteData sprite) {
		sprite.imageIndex = readUnsignedInt();
		sprite.appearanceIndex = readUnsignedInt();
		sprite.scaled = readBoolean();
		sprite.cropX = readInt();
		sprite.cropY = readInt();
		sprite.cropWidth = readInt();
		sprite.cropHeight = readInt();
	}
	
	public final void readFog(FogData fog) {
		fog.fogColor = readUnsignedInt24();
		fog.mode = readByte();
		// Mode 80 is followed by one float and mode 81 by two; any other mode ends the record
		// after the mode byte.
		if (fog.mode == 80)
			fog.density = readFloat();
		else if (fog.mode == 81) {
			fog.near = readFloat();
			fog.far = readFloat();	
		}
	}
	
	public final void readVertexArray(VertexArrayData array) {
		array.componentSize = readByte();
		array.componentCount = readByte();
		array.encoding = readByte();
		array.vertexCount = readUnsignedShort();			
		// The vertex count is unsigned 16-bit, so at most 65535, and its product with the
		// component count is formed in long before checkedCount.
		int vertexCount = array.vertexCount;
		byte componentCount = array.componentCount; 
		byte componentSize = array.componentSize;
		int encoding = array.encoding;
		// Only component sizes 1, 2 and 4 get an array; for any other size nothing is allocated
		// and the loop below consumes no bytes.
		switch (componentSize) {
		case 1:
			array.byteData = new byte[checkedCount((long) vertexCount * componentCount, 1)];
			break;
		case 2:
			array.shortData = new short[checkedCount((long) vertexCount * componentCount, 2)];
			break;
		case 4:
			array.floatData = new float[checkedCount((long) vertexCount * componentCount, 4)];
			break;
		}
		// Delta encoding adds each component to the same component of the previous vertex.
		float[] a = new float[componentCount];
		// The running previous values start at zero, so the first vertex is stored as read. a
		// holds the float components and b holds the byte and short ones.
		short[] b = new short[componentCount];
		for (int i = 0; i < vertexCount; i++) {
			for (int j = 0; j < componentCount; j++) {					
				switch (componentSize) {
				case 1:
					// Any encoding other than 0 is treated as delta.
					if (encoding == 0)
						array.byteData[i*componentCount + j] = readByte();
					else {
						// The sum is cast back to byte, so it wraps: a previous value of 120 plus
						// a delta of 10 stores -126.
						array.byteData[i*componentCount + j] = (byte) (b[j] + readByte());
						b[j] = array.byteData[i*componentCount + j];
					}
					break;
				case 2:
					if (encoding == 0)
						array.shortData[i*componentCount + j] = (short) readUnsignedShort();
					else {
						// readUnsignedShort yields 0 to 65535, and the cast to short wraps the sum
						// modulo 65536, so a delta of 65535 acts as -1: a previous value of 5
						// becomes 4.
						array.shortData[i*componentCount + j] = (short) (b[j] + readUnsignedShort());
						b[j] = array.shortData[i*componentCount + j];
					}
					break;
				case 4:
					if (encoding == 0)
						array.floatData[i*componentCount + j] = readFloat();
					else {
						array.floatData[i*componentCount + j] = a[j] + readFloat();
						a[j] = array.floatData[i*componentCount + j];
					}
					break;
				}
			}
		}
	}
	
	public final void readHeader(HeaderData header) {
		header.versionMajor = readByte();
		header.versionMinor = readByte();
		header.hasExternalRefs = readBoolean();		
		header.totalFileSize = readUnsignedInt();				
		header.approximateContentSize = readUnsignedInt();
		// The fixed fields are followed by a zero-terminated authoring string of up to 255 bytes.
		header.authoringField = readString();
	} 
	
	public final void readBackground(BackgroundData background) {
		background.color = readColorRGBA();
		background.image = readUnsignedInt();
		background.imageModeX = readByte();
		background.imageModeY = readByte();
		background.imageX = readUnsignedInt();
		background.imageY = readUnsignedInt();
		background.imageWidth = readUnsignedInt();
		background.imageHeight = readUnsignedInt();
		background.depthClearEnabled = readBoolean();
		background.colorClearEnabled = readBoolean();
	}
	
	public final void readPolygonMode(PolygonModeData polygonMode) {
		polygonMode.culling = readUnsignedByte();	
		polygonMode.shading = readUnsignedByte();	
		polygonMode.winding = readUnsignedByte();		
		polygonMode.twoSidedLighting = readBoolean();	
		polygonMode.localCameraLighting = readBoolean();	
		polygonMode.perspectiveCorrection = readBoolean();		
	}
	
	public final void readImage2D(Image2DData image) {
		image.format = readByte();
		image.isMutable = readBoolean();	
		image.width = readUnsignedInt();	
		image.height = readUnsignedInt();
		// Mutable images end after width and height. Only immutable ones carry a length-prefixed
		// palette and then length-prefixed pixels, with each length checked against the bytes
		// left.
		if (!image.isMutable) {
			image.paletteSize = readUnsignedInt();
			image.palette = readBytes(checkedCount(image.paletteSize, 1));		
			image.pixelsLength = readUnsignedInt();
			image.pixels = readBytes(checkedCount(image.pixelsLength, 1));			
		}		
	}

	public final void readExternalReference(ExternalReferenceData ref) {
		ref.uri = readString();
	}
	
	public final void readTextureData(Texture2DData texture) {
		texture.imageIndex = readUnsignedInt();
		texture.blendColor = readUnsignedInt24();
		texture.blending = readUnsignedByte();
		texture.wrappingS = readUnsignedByte();
		texture.wrappingT = readUnsignedByte();
		texture.levelFilter = readUnsignedByte();
		texture.imageFilter = readUnsignedByte();
	}
	
	public final void readLight(LightData light) {
		light.constantAttenuation = readFloat();		
		light.linearAttenuation = readFloat();		
		light.quadraticAttenuation = readFloat();		
		light.color = readUnsignedInt24();					
		light.mode = readUnsignedByte();	
		light.intensity = readFloat();
		light.spotAngle = readFloat();		
		light.spotExponent = readFloat();		
	}
	
	public final void readCompositingMode(CompositingModeData cmp) {
		cmp.depthTest = readBoolean();
		cmp.depthWrite = readBoolean();
		cmp.colorWrite = readBoolean();
		cmp.alphaWrite = readBoolean();
		cmp.blendMode = readByte();
		cmp.alphaThreshold = readUnsignedByte();
		cmp.offsetFactor = readFloat();
		cmp.offsetUnits = readFloat();	
	}
	
	public final void readKeyframeSequence(KeyframeSequenceData sequence) {
		int i;
		sequence.interpolation = readUnsignedByte();
		sequence.repeatMode = readUnsignedByte();
		sequence.encoding = readUnsignedByte();
		sequence.duration = readUnsignedInt();
		sequence.validRangeFirst = readUnsignedInt();
		sequence.validRangeLast = readUnsignedInt();
		sequence.componentCount = readUnsignedInt();		
		sequence.keyframeCount = readUnsignedInt();		
		int count;
		// An element size of 0 checks only that the component count fits in an int. The bytes that
		// count needs are covered by each encoding's own keyframe check below.
		int count_s = checkedCount(sequence.componentCount, 0);
		// Encodings other than 0, 1 and 2 read no keyframes and leave keyTimes and keyValues
		// unchanged.
		switch(sequence.encoding) {
		case 0:
			// Each raw keyframe is a 4-byte time followed by count_s little-endian floats, 4 + 4 *
			// count_s bytes in all.
			count = checkedCount(sequence.keyframeCount, 4 + 4L * count_s);
			sequence.keyTimes = new long[count];
			sequence.keyValues = new FloatBuffer[count];
			for (i = 0; i < count; i++) {
				sequence.keyTimes[i] = readUnsignedInt();
				sequence.keyValues[i] = FloatBuffer.wrap(readFloats(count_s));
			}
			break;
		case 1: {
			// Encodings 1 and 2 first give one bias and one scale per component, then keyframes
			// whose components are unsigned integers mapped into the range from bias to bias +
			// scale.
			float[] bias = readFloats(count_s);
			float[] scale = readFloats(count_s);
			count = checkedCount(sequence.keyframeCount, 4 + (long) count_s);
			sequence.keyTimes = new long[count];
			sequence.keyValues = new FloatBuffer[count];
			for (i = 0; i < count; i++) {
				sequence.keyTimes[i] = readUnsignedInt();
				sequence.keyValues[i] = FloatBuffer.wrap(new float[count_s]);
				byte[] buffer = new byte[count_s];
				stream.readBytes(buffer, count_s);
				int[] value = new int[count_s];
				for (int h = 0; h < count_s; h++)
					value[h] = buffer[h] & 0xFF;
				for (int h = 0; h < count_s; h++)
					sequence.keyValues[i].array()[h] = value[h] / 255F * scale[h] + bias[h];							
			}			
			break;}
		case 2: {
			float[] bias = readFloats(count_s);
			float[] scale = readFloats(count_s);
			count = checkedCount(sequence.keyframeCount, 4 + 2L * count_s);
			sequence.keyTimes = new long[count];
			sequence.keyValues = new FloatBuffer[count];
			for (i = 0; i < count; i++) {
				sequence.keyTimes[i] = readUnsignedInt();
				sequence.keyValues[i] = FloatBuffer.wrap(new float[count_s]);
				byte[] buffer = new byte[count_s * 2];
				stream.readBytes(buffer, buffer.length);
				int[] value = new int[count_s];
				for (int h = 0; h < count_s; h++) {
					value[h] = ByteBuffer.wrap(buffer)			
					.order(ByteOrder.LITTLE_ENDIAN)
					.getShort (h * 2) & 0xFFFF ;
				}
				for (int h = 0; h < count_s; h++)
					sequence.keyValues[i].array()[h] = value[h] / 65535F * scale[h] + bias[h];
			}
			break;}
		}
	}
	
	public final void readWorld(WorldData world) {
		world.cameraIndex = readUnsignedInt();
		world.backgroundIndex = readUnsignedInt();
	}
	
	public final void readAnimationTrack(AnimationTrackData track) {
		track.sequenceIndex = readUnsignedInt();
		track.controllerIndex = readUnsignedInt();
		track.targetProperty = readUnsignedInt();
	}
	
	public final void readAppearance(AppearanceData appearance) {
		appearance.layer = readByte();
		appearance.compositingModeId = readUnsignedInt();
		appearance.fogId = readUnsignedInt();
		appearance.polygonModeId = readUnsignedInt();
		appearance.materialId = readUnsignedInt();
		appearance.textureCount = readUnsignedInt();
		int count = checkedCount(appearance.textureCount, 4);
		appearance.textureIds = new long[count];
		for (int i = 0; i < count; i++)
			appearance.textureIds[i] = readUnsignedInt();		
	}
	
	public final void readVertexBuffer(VertexBufferData buffer) {
		int i;
		buffer.color = readColorRGBA();
		buffer.positionsIndex = readUnsignedInt();
		buffer.bias[0] = readFloat();
		buffer.bias[1] = readFloat();
		buffer.bias[2] = readFloat();
		buffer.scale = readFloat();
		buffer.normalsIndex = readUnsignedInt();
		buffer.colorsIndex = readUnsignedInt();
		buffer.texCoordCount = readUnsignedInt();
		// Each texture coordinate set takes 20 bytes: a 4-byte index, three bias floats and one
		// scale float. Biases are packed three per set, so set i uses slots 3i to 3i + 2.
		int count = checkedCount(buffer.texCoordCount, 20);
		buffer.texCoordIndices = new long[count];
		buffer.texCoordScales = new float[count];
		buffer.texCoordBiases = new float[count*3];
		for (i = 0; i < count; i++) {
			buffer.texCoordIndices[i] = readUnsignedInt();
			buffer.texCoordBiases[i*3 + 0] = readFloat();
			buffer.texCoordBiases[i*3 + 1] = readFloat();
			buffer.texCoordBiases[i*3 + 2] = readFloat();
			buffer.texCoordScales[i] = readFloat();
		}
	}
	
	public final void readSkinnedMesh(SkinnedMeshData skin) {
		skin.skeletonIndex = readUnsignedInt();
		skin.transformReferenceCount = readUnsignedInt();
		// Each transform reference is four 4-byte fields, 16 bytes in all.
		int i, count = checkedCount(skin.transformReferenceCount, 16);
		skin.transformNodeIndices = new long[count];
		skin.firstVertices = new long[count];
		skin.vertexCounts = new long[count];
		skin.weights = new int[count];
		for (i = 0; i < count; i++) {
			skin.transformNodeIndices[i] = readUnsignedInt();
			skin.firstVertices[i] = readUnsignedInt();
			skin.vertexCounts[i] = readUnsignedInt();
			skin.weights[i] = readInt();			
		}		
	}
		
	public final void readMesh(MeshData mesh) {
		mesh.vertexBufferIndex = readUnsignedInt();
		mesh.submeshCount = readUnsignedInt();
		// Each submesh pairs an index buffer index with an appearance index, 8 bytes per submesh.
		int i, count = checkedCount(mesh.submeshCount, 8);
		mesh.indexBufferIndices = new long[count];
		mesh.appearanceIndices = new long[count];
		for (i = 0; i < count; i++) {
			mesh.indexBufferIndices[i] = readUnsignedInt();
			mesh.appearanceIndices[i] = readUnsignedInt();
		}
	}
		
	public final void readGroup(GroupData group) {
		group.childCount = readUnsignedInt();
		int i, count = checkedCount(group.childCount, 4);
		group.childIndices = new long[count];
		for (i = 0; i < count; i++) {
			group.childIndices[i] = readUnsignedInt();
		}
	}
	
	/**
	 * Reports whether the current section still holds object bytes and, if so, reads the 5-byte
	 * object header: a type byte and a 4-byte length. The type goes to typeOut, and the length and
	 * the header's position are kept for checkObjectSize. Both buffers must be array-backed, since
	 * their first slot is written through array(). indexOut, if given, receives a running object
	 * number that starts at 0 and is not reset between sections.
	 */
	public final boolean readNextObject(IntBuffer typeOut, LongBuffer indexOut) {
	    
	    // Object data begins 9 bytes after the section start, after the scheme byte and the two
	    // 4-byte lengths. Objects remain while fewer than uncompressedLength bytes have been
	    // consumed since then: with uncompressedLength 20, once 20 bytes have been read the next
	    // call returns false.
	    boolean hasMore = stream.getPosition() - (this.sectionStart + 9) < this.uncompressedLength;
	    boolean ret;
	    if (hasMore) {
	        this.objectStart = stream.getPosition();
	        int objectType = this.readUnsignedByte();
	        typeOut.array()[0] = objectType;
	        long objectLength = this.readUnsignedInt();
	        this.objectLength = objectLength;
	        if (indexOut != null) {
	            indexOut.array()[0] = this.objectCount;
	        }
	        this.objectCount+=1;
	        ret = true;
	    } else {
	        hasMore = false;
	        ret = hasMore;
	    }
	    return ret;
	}
	
	public final byte[] readFileIdentifier() {
		byte[] buffer = new byte[12];
		// The 12 bytes are returned as read, without any comparison.
		stream.readBytes(buffer, 12);
		return buffer;
	}
	
	/**
	 * Returns false when the stream is exhausted and true for an uncompressed section, leaving the
	 * cursor at the first object, 9 bytes after sectionStart. Both lengths are unsigned 32-bit
	 * values cast to int, so a length of 2^31 or more turns negative and fails the checks below. A
	 * failed check throws IOException, which is printed and then rethrown.
	 */
	public final boolean readSectionHeader() throws IOException {
		try {
			if (stream.atEnd()) return false;
			sectionStart = stream.getPosition();	
			byte compression_scheme = readByte();
			totalSectionLength = (int)readUnsignedInt();
			uncompressedLength = (int)readUnsignedInt();
			if (!(compression_scheme == 0 || compression_scheme == 1)) throw new IOException("compression_scheme == 0 || compression_scheme == 1");
			if (!(totalSectionLength >= 13)) throw new IOException("total_section_length >= 13");
			if (!(uncompressedLength >= 0)) throw new IOException("uncompressed_objects_length  >= 0");	
			if (compression_scheme == 1) {				
				// Compressed sections are not decoded: the payload is replaced by an empty buffer
				byte[] uncompressed_objects = new byte[uncompressedLength];
				stream.removeBytes(sectionStart + 9, totalSectionLength - 13);
				stream.insertBytes(sectionStart + 9, uncompressed_objects, uncompressedLength);
				streamLength = streamLength - (totalSectionLength - 13) + uncompressedLength;
				System.gc();
		        throw new NullPointerException("--------------------------SORRY NO IMPLAMATION ERROR OF DECOMPRESSED!!!");
			} else if (compression_scheme == 0) {
				return true;
			} else {
				throw new IOException("Unkonw compression scheme!");
			}		
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public final void skipUnsignedInt() {
		// Consumes 4 bytes and discards their value.
		readUnsignedInt();
	}
	
	/**
	 * The bytes consumed after the 5-byte object header should equal the length given by
	 * readNextObject. On a mismatch it only prints the declared length, the start and the current
	 * position to standard error; it neither throws nor moves the cursor. It therefore belongs
	 * after the matching read method and before the next readNextObject.
	 */
	public final void checkObjectSize() {
		int a = stream.getPosition();
		long b = objectLength;
		if (a - (objectStart + 5) != b) {
			System.err.println("M3GReader: object size error");
			System.err.println("file's written size  " + b);
			System.err.println("your start_of_object " + objectStart);
			System.err.println(" your end_of_object  " + a);
		}
	}
	
	/* Variables */
	private ByteQueue stream;		
	private int streamLength;
	private Adler32 checksum;
	private Inflater inflater;    
	/**
	 * Set by readSectionHeader; readNextObject compares the progress since sectionStart + 9 with
	 * uncompressedLength.
	 */
	private int totalSectionLength;
	private int uncompressedLength;
	/**
	 * objectLength and objectStart come from the latest readNextObject and are read back by
	 * checkObjectSize.
	 */
	private long objectLength;
	/**
	 * Running object number across all sections.
	 */
	private int objectCount;	
	private int sectionStart;   
	private int objectStart;
}
