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
		streamLength = data.length;
		checksum = new Adler32();
		inflater = new Inflater();
		totalSectionLength = 0;
		uncompressedLength = 0;
		objectLength = 0L;
		objectCount = 0;
		sectionStart = 0;
		objectStart = 0;
	}
	
	private int checkedCount(long count, long bytesPerElement) {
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
		return	 ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getFloat();
	}
		
	private int readUnsignedShort() {
		byte[] buffer = new byte[2];
		stream.readBytes(buffer, 2);
		return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
	}
	
	private int readUnsignedByte() {
		return readByte() & 0xFF;
	}
	
	private long readUnsignedInt() {
		return (long) readInt() & 0xFFFFFFFFL;
	}
	
	private int readUnsignedInt24() {
		return (readUnsignedByte()<<16) | (readUnsignedByte()<<8) | (readUnsignedByte()<<0);
	}
	
	private int readColorRGBA() {
		int first = readUnsignedByte();
		int second = readUnsignedByte();
		int third = readUnsignedByte();
		return (first<<16) | (readUnsignedByte()<<24) | (second<<8) | (third<<0);
	}
	
	private String readString() {
		byte[] buffer = new byte[1];
		String string = "";
		for (int i = 0; i < 255; i++) {
			stream.readBytes(buffer, 1);
			if (buffer[0] == 0) {
				break;
			}
			string = string + (char) (buffer[0] & 0xFF);
		}
		return string;		
	}
	
	public final void readMaterial(MaterialData arg) {
		arg.ambientColor = readUnsignedInt24();
		arg.diffuseColor = readColorRGBA();
		arg.emissiveColor = readUnsignedInt24();
		arg.specularColor = readUnsignedInt24();
		arg.shininess = readFloat();	
		arg.vertexColorTracking = readBoolean();
	}
	
	public final void readCamera(CameraData mat) {
		mat.projectionType = readUnsignedByte();
		if (mat.projectionType == 0x30) {
			for (int i = 0; i < 16; i++)
				mat.matrix[i] = readFloat();
		} else {
			mat.fovy = readFloat();
			mat.aspect = readFloat();
			mat.near = readFloat();
			mat.far = readFloat();	
		}
	}
	
	public final void readMorphingMesh(MorphingMeshData fk) {
		int i;
		fk.targetCount = readUnsignedInt();
		int count = checkedCount(fk.targetCount, 8);		
		fk.targetIndices = new long[count];
		fk.values = new float[count];		
		for (i = 0; i < count; i++) {
			fk.targetIndices[i] = readUnsignedInt();
			fk.values[i] = readFloat();
		}
	}
	
	public final void readAnimationController(AnimationControllerData inner) {
		inner.speed = readFloat();
		inner.weight = readFloat();
		inner.activeStart = readInt();
		inner.activeEnd = readInt();
		inner.referenceSequenceTime = readFloat();
		inner.referenceWorldTime = readInt();
	}
	
	public final void readObject3D(Object3DData imgRef) {
		int i;
		imgRef.userID = readUnsignedInt();
		imgRef.animationTrackCount = readUnsignedInt();
		int count = checkedCount(imgRef.animationTrackCount, 4);
		imgRef.animationTrackIndices = new long[count];		
		for (i = 0; i < count; i++)
			imgRef.animationTrackIndices[i] = readUnsignedInt();				
		imgRef.userIdCount = readUnsignedInt();
		count = checkedCount(imgRef.userIdCount, 8);
		imgRef.userIdKeys = new long[count];
		imgRef.sizes = new long[count];
		imgRef.userIdValues = new byte[count][];		
		for (i = 0; i < count; i++) {
			imgRef.userIdKeys[i] = readUnsignedInt();
			imgRef.sizes[i] = readUnsignedInt();
			byte[] bytes = readBytes(checkedCount(imgRef.sizes[i], 1));
			imgRef.userIdValues[i] = bytes;
		}
	}

	public final void readNode(NodeData input) {
		input.colorWrite = readBoolean();
		input.depthWrite = readBoolean();
		input.alphaThreshold = readUnsignedByte();
		input.sortKey = readUnsignedInt();
		input.blendEnabled = readBoolean();
		if (input.blendEnabled) {
			input.blendSrc = readUnsignedByte();
			input.blendDst = readUnsignedByte();
			input.blendEquation = readUnsignedInt();
			input.stencilMask = readUnsignedInt();
		}
	}
	
	public final void readTriangleStripArray(TriangleStripArrayData ivh) {
		int i;
		ivh.type = readUnsignedByte();
		switch (ivh.type) {
		case 0x00:
			ivh.timestamp = readUnsignedInt();
			break;
		case 0x01:
			ivh.timestamp = readUnsignedByte();
			break;
		case 0x02:
			ivh.timestamp = readUnsignedShort();
			break;
		case 0x80:
			ivh.lastUsed = readUnsignedInt();
			int count = checkedCount(ivh.lastUsed, 4);
			ivh.indices = new int[count];
			for (i = 0; i < count; i++)
				ivh.indices[i] = (int)readUnsignedInt();					
			break;
		case 0x81:
			ivh.lastUsed = readUnsignedInt();
			count = checkedCount(ivh.lastUsed, 1);
			ivh.indices = new int[count];
			for (i = 0; i < count; i++)
				ivh.indices[i] = readUnsignedByte();						
			break;
		case 0x82:
			ivh.lastUsed = readUnsignedInt();
			count = checkedCount(ivh.lastUsed, 2);
			ivh.indices = new int[count];
			for (i = 0; i < count; i++)
				ivh.indices[i] = readUnsignedShort();						
			break;
		}		
		ivh.size = readUnsignedInt();
		int count_T = checkedCount(ivh.size, 4);
		ivh.handles = new int[count_T];
		for (i = 0; i < count_T; i++)
			ivh.handles[i] = (int)readUnsignedInt();						
	}
	
	public final void readTransformable(TransformableData trf) {
		trf.enabled = readBoolean();
		if (trf.enabled) {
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
		trf.useRotation = readBoolean();
		if (trf.useRotation) {
			for (int i = 0; i < 16; i++)
				trf.matrix[i] = readFloat();	
		}
	}

	public final void readSprite(SpriteData trf) {
		trf.textureIndex = readUnsignedInt();
		trf.appearanceIndex = readUnsignedInt();
		trf.cropping = readBoolean();
		trf.cropX = readInt();
		trf.cropY = readInt();
		trf.cropWidth = readInt();
		trf.cropHeight = readInt();
	}
	
	public final void readFog(FogData rgba) {
		rgba.fogColor = readUnsignedInt24();
		rgba.mode = readByte();
		if (rgba.mode == 80)
			rgba.density = readFloat();
		else if (rgba.mode == 81) {
			rgba.near = readFloat();
			rgba.far = readFloat();	
		}
	}
	
	public final void readVertexArray(VertexArrayData arg) {
		arg.componentSize = readByte();
		arg.componentCount = readByte();
		arg.encoding = readByte();
		arg.vertexCount = readUnsignedShort();			
		int vertexCount = arg.vertexCount;
		byte componentCount = arg.componentCount; 
		byte componentSize = arg.componentSize;
		int encoding = arg.encoding;
		switch (componentSize) {
		case 1:
			arg.byteData = new byte[checkedCount((long) vertexCount * componentCount, 1)];
			break;
		case 2:
			arg.shortData = new short[checkedCount((long) vertexCount * componentCount, 2)];
			break;
		case 4:
			arg.floatData = new float[checkedCount((long) vertexCount * componentCount, 4)];
			break;
		}
		// Delta encoding adds each component to the same component of the previous vertex.
		float[] a = new float[componentCount];
		short[] b = new short[componentCount];
		for (int i = 0; i < vertexCount; i++) {
			for (int j = 0; j < componentCount; j++) {					
				switch (componentSize) {
				case 1:
					if (encoding == 0)
						arg.byteData[i*componentCount + j] = readByte();
					else {
						arg.byteData[i*componentCount + j] = (byte) (b[j] + readByte());
						b[j] = arg.byteData[i*componentCount + j];
					}
					break;
				case 2:
					if (encoding == 0)
						arg.shortData[i*componentCount + j] = (short) readUnsignedShort();
					else {
						arg.shortData[i*componentCount + j] = (short) (b[j] + readUnsignedShort());
						b[j] = arg.shortData[i*componentCount + j];
					}
					break;
				case 4:
					if (encoding == 0)
						arg.floatData[i*componentCount + j] = readFloat();
					else {
						arg.floatData[i*componentCount + j] = a[j] + readFloat();
						a[j] = arg.floatData[i*componentCount + j];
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
		header.idHigh = readUnsignedInt();				
		header.idLow = readUnsignedInt();
		header.name = readString();
	} 
	
	public final void readBackground(BackgroundData texture) {
		texture.color = readColorRGBA();
		texture.image = readUnsignedInt();
		texture.imageModeX = readByte();
		texture.imageModeY = readByte();
		texture.imageX = readUnsignedInt();
		texture.imageY = readUnsignedInt();
		texture.imageWidth = readUnsignedInt();
		texture.imageHeight = readUnsignedInt();
		texture.depthClearEnabled = readBoolean();
		texture.colorClearEnabled = readBoolean();
	}
	
	public final void readPolygonMode(PolygonModeData inner) {
		inner.flags = readUnsignedByte();	
		inner.mode = readUnsignedByte();	
		inner.order = readUnsignedByte();		
		inner.twoSided = readBoolean();	
		inner.enabled = readBoolean();	
		inner.shaded = readBoolean();		
	}
	
	public final void readImage2D(Image2DData ref) {
		ref.format = readByte();
		ref.isMutable = readBoolean();	
		ref.width = readUnsignedInt();	
		ref.height = readUnsignedInt();
		if (!ref.isMutable) {
			ref.paletteSize = readUnsignedInt();
			ref.palette = readBytes(checkedCount(ref.paletteSize, 1));		
			ref.pixelsLength = readUnsignedInt();
			ref.pixels = readBytes(checkedCount(ref.pixelsLength, 1));			
		}		
	}

	public final void readExternalReference(ExternalReferenceData ref) {
		ref.uri = readString();
	}
	
	public final void readTextureData(Texture2DData shd) {
		shd.imageIndex = readUnsignedInt();
		shd.blendColor = readUnsignedInt24();
		shd.blending = readUnsignedByte();
		shd.wrappingS = readUnsignedByte();
		shd.wrappingT = readUnsignedByte();
		shd.levelFilter = readUnsignedByte();
		shd.imageFilter = readUnsignedByte();
	}
	
	public final void readLight(LightData lght) {
		lght.constantAttenuation = readFloat();		
		lght.linearAttenuation = readFloat();		
		lght.quadraticAttenuation = readFloat();		
		lght.color = readUnsignedInt24();					
		lght.mode = readUnsignedByte();	
		lght.intensity = readFloat();
		lght.spotAngle = readFloat();		
		lght.spotExponent = readFloat();		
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
	
	public final void readKeyframeSequence(KeyframeSequenceData kind) {
		int i;
		kind.interpolation = readUnsignedByte();
		kind.repeatMode = readUnsignedByte();
		kind.encoding = readUnsignedByte();
		kind.duration = readUnsignedInt();
		kind.validRangeFirst = readUnsignedInt();
		kind.validRangeLast = readUnsignedInt();
		kind.componentCount = readUnsignedInt();		
		kind.keyframeCount = readUnsignedInt();		
		int count;
		int count_s = checkedCount(kind.componentCount, 0);
		switch(kind.encoding) {
		case 0:
			count = checkedCount(kind.keyframeCount, 4 + 4L * count_s);
			kind.keyTimes = new long[count];
			kind.keyValues = new FloatBuffer[count];
			for (i = 0; i < count; i++) {
				kind.keyTimes[i] = readUnsignedInt();
				kind.keyValues[i] = FloatBuffer.wrap(readFloats(count_s));
			}
			break;
		case 1: {
			float[] bias = readFloats(count_s);
			float[] scale = readFloats(count_s);
			count = checkedCount(kind.keyframeCount, 4 + (long) count_s);
			kind.keyTimes = new long[count];
			kind.keyValues = new FloatBuffer[count];
			for (i = 0; i < count; i++) {
				kind.keyTimes[i] = readUnsignedInt();
				kind.keyValues[i] = FloatBuffer.wrap(new float[count_s]);
				byte[] buffer = new byte[count_s];
				stream.readBytes(buffer, count_s);
				int[] value = new int[count_s];
				for (int h = 0; h < count_s; h++)
					value[h] = buffer[h] & 0xFF;
				for (int h = 0; h < count_s; h++)
					kind.keyValues[i].array()[h] = value[h] / 255F * scale[h] + bias[h];							
			}			
			break;}
		case 2: {
			float[] bias = readFloats(count_s);
			float[] scale = readFloats(count_s);
			count = checkedCount(kind.keyframeCount, 4 + 2L * count_s);
			kind.keyTimes = new long[count];
			kind.keyValues = new FloatBuffer[count];
			for (i = 0; i < count; i++) {
				kind.keyTimes[i] = readUnsignedInt();
				kind.keyValues[i] = FloatBuffer.wrap(new float[count_s]);
				byte[] buffer = new byte[count_s * 2];
				stream.readBytes(buffer, buffer.length);
				int[] value = new int[count_s];
				for (int h = 0; h < count_s; h++) {
					value[h] = ByteBuffer.wrap(buffer)			
					.order(ByteOrder.LITTLE_ENDIAN)
					.getShort (h * 2) & 0xFFFF ;
				}
				for (int h = 0; h < count_s; h++)
					kind.keyValues[i].array()[h] = value[h] / 65535F * scale[h] + bias[h];
			}
			break;}
		}
	}
	
	public final void readWorld(WorldData val) {
		val.cameraIndex = readUnsignedInt();
		val.backgroundIndex = readUnsignedInt();
	}
	
	public final void readAnimationTrack(AnimationTrackData ref) {
		ref.sequenceIndex = readUnsignedInt();
		ref.controllerIndex = readUnsignedInt();
		ref.targetProperty = readUnsignedInt();
	}
	
	public final void readAppearance(AppearanceData instance) {
		instance.layer = readByte();
		instance.compositingModeId = readUnsignedInt();
		instance.fogId = readUnsignedInt();
		instance.polygonModeId = readUnsignedInt();
		instance.materialId = readUnsignedInt();
		instance.textureCount = readUnsignedInt();
		int count = checkedCount(instance.textureCount, 4);
		instance.textureIds = new long[count];
		for (int i = 0; i < count; i++)
			instance.textureIds[i] = readUnsignedInt();		
	}
	
	public final void readVertexBuffer(VertexBufferData ref) {
		int i;
		ref.color = readColorRGBA();
		ref.positionsIndex = readUnsignedInt();
		ref.bias[0] = readFloat();
		ref.bias[1] = readFloat();
		ref.bias[2] = readFloat();
		ref.scale = readFloat();
		ref.normalsIndex = readUnsignedInt();
		ref.colorsIndex = readUnsignedInt();
		ref.texCoordCount = readUnsignedInt();
		int count = checkedCount(ref.texCoordCount, 20);
		ref.texCoordIndices = new long[count];
		ref.texCoordScales = new float[count];
		ref.texCoordBiases = new float[count*3];
		for (i = 0; i < count; i++) {
			ref.texCoordIndices[i] = readUnsignedInt();
			ref.texCoordBiases[i*3 + 0] = readFloat();
			ref.texCoordBiases[i*3 + 1] = readFloat();
			ref.texCoordBiases[i*3 + 2] = readFloat();
			ref.texCoordScales[i] = readFloat();
		}
	}
	
	public final void readSkinnedMesh(SkinnedMeshData state) {
		state.vboHandle = readUnsignedInt();
		state.iboHandle = readUnsignedInt();
		int i, count = checkedCount(state.iboHandle, 16);
		state.vertexIds = new long[count];
		state.indexIds = new long[count];
		state.textureIds = new long[count];
		state.bindings = new int[count];
		for (i = 0; i < count; i++) {
			state.vertexIds[i] = readUnsignedInt();
			state.indexIds[i] = readUnsignedInt();
			state.textureIds[i] = readUnsignedInt();
			state.bindings[i] = readInt();			
		}		
	}
		
	public final void readMesh(MeshData state) {
		state.vboHandle = readUnsignedInt();
		state.iboHandle = readUnsignedInt();
		int i, count = checkedCount(state.iboHandle, 8);
		state.vertexIds = new long[count];
		state.indexIds = new long[count];
		for (i = 0; i < count; i++) {
			state.vertexIds[i] = readUnsignedInt();
			state.indexIds[i] = readUnsignedInt();
		}
	}
		
	public final void readGroup(GroupData val) {
		val.handle = readUnsignedInt();
		int i, count = checkedCount(val.handle, 4);
		val.ids = new long[count];
		for (i = 0; i < count; i++) {
			val.ids[i] = readUnsignedInt();
		}
	}
	
	public final boolean readNextObject(IntBuffer typeOut, LongBuffer indexOut) {
	    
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
		stream.readBytes(buffer, 12);
		return buffer;
	}
	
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
		readUnsignedInt();
	}
	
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
	private int totalSectionLength;
	private int uncompressedLength;
	private long objectLength;
	private int objectCount;	
	private int sectionStart;   
	private int objectStart;
}
