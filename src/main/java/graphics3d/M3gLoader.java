/*
 * Reads an M3G file from the application assets and turns its serialized objects into scene
 * objects. load reads the asset into memory, parseFile checks the file identifier, and
 * parseObjects walks the sections, dispatching on each object's type to a switch case or helper.
 * Each case reads the object's fields through the shared static reader, builds the object, and
 * resolves its references with elementAt on the shared static objects list. Every handled object
 * appends one entry to that list, so an object refers to an earlier one by its position there. The
 * finished list, leading null slots included, is returned as an array and the list is then
 * emptied.
 */
package graphics3d;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES11;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads M3G files from the application assets and builds the scene objects.
 * Index 0 of the object list is always null, so that object references of 0
 * resolve to no object.
 */
public final class M3gLoader {

    /** M3G file identifier. {0xAB,0x4A,0x53,0x52,0x31,0x38,0x34,0xBB,0x0D,0x0A,0x1A,0x0A} */
    private final static byte[] FILE_IDENTIFIER =
            {-85, 74, 83, 82, 49, 56, 52, -69, 13, 10, 26, 10};

    /** PNG fileidentifier. {(byte)0x89,0x50,0x4E,0x47,0x0D,0x0A,0x1A,0x0A} (-119,80,78,71,13,10,26,10) */
    private final static byte[] PNG_SIGNATURE =
            {(byte) 0x89, 0x50, 0x4E, 0x47, 0xD, 0xA, 0x1A, 0xA};

    /**
     * Shared by every parse helper; it is replaced on each parseObjects call, and put back after
     * a nested load through an external reference.
     */
    private static M3GReader reader = null;
    /**
     * Objects built so far, in file order; an object's reference value is its position here. Slot
     * 0 is the null added by parseObjects and slot 1 the null added for the header, so the first
     * real object lands at index 2. A reference to an object that comes later in the file is past
     * the end of the list, so elementAt throws.
     */
    private static Vector objects = null;
    /**
     * Counts the objects read after the header section; parseObjects resets it to 0 and increments
     * it once per finished object.
     */
    private static int objectIndex = 0;

    /**
     * Context of the current load, kept so that an external reference can start a nested load from
     * the same assets. Like the other static fields, it is shared by every call, so two loads
     * running at once would overwrite each other's state.
     */
    private static Context context = null;

    /**
     * Asset name of the file being loaded, with any leading slash already stripped; each call to
     * load, nested ones included, overwrites it.
     */
    private static String basePath = null; // base path

    /**
     * parse the Skinned Mesh
     */
    private static void parseSkinnedMesh() {
        // The five reads run in this order, from the Object3D fields through the transform and
        // node flags to the mesh data and then the skinning data. Each one continues in the shared
        // reader where the previous one stopped.
        Object3DData objectData = new Object3DData();
        TransformableData pose = new TransformableData();
        NodeData objectFlags = new NodeData();

        MeshData meshData = new MeshData();
        SkinnedMeshData skinData = new SkinnedMeshData();

        reader.readObject3D(objectData);
        reader.readTransformable(pose); // get transform
        reader.readNode(objectFlags);
        reader.readMesh(meshData);
        reader.readSkinnedMesh(skinData);

        // build the object
        // ibo and appearance length are equivalent
        int indicesCount; // submesh count
        int indiceAppCount;
        int boneCount;

        // body part
        VertexBuffer vb = (VertexBuffer) objects.elementAt((int) meshData.vertexBufferIndex);
        // The submesh count fills the index buffer array and the appearance array alike.
        indicesCount = (int) meshData.submeshCount;
        indiceAppCount = (int) meshData.submeshCount;

        // Both arrays have submeshCount entries, so submesh i pairs index buffer i with appearance
        // i. Example: submeshCount 2, indexBufferIndices {5, 7} and appearanceIndices {4, 4} give
        // two submeshes that share the appearance at slot 4.
        IndexBuffer[] ibs = new IndexBuffer[indicesCount];
        Appearance[] aps = new Appearance[indiceAppCount];

        // The skeleton reference is cast to Group2. An index of 0 yields null, which goes to the
        // SkinnedMesh constructor unchanged.
        Group2 skeleton = (Group2) objects.elementAt((int) skinData.skeletonIndex);

        for (int i = 0; i < indicesCount; i++) {
            // Entries are cast without a null check, so an index of 0 stores null. An index past
            // the end of the list makes elementAt throw, and parseFile reports that as a truncated
            // or malformed file.
            ibs[i] = (IndexBuffer) objects.elementAt((int) meshData.indexBufferIndices[i]);
        }

        for (int i = 0; i < indiceAppCount; i++) {
            aps[i] = (Appearance) objects.elementAt((int) meshData.appearanceIndices[i]);
        }

        SkinnedMesh node = new SkinnedMesh(vb, ibs, aps, skeleton);

        // The node is built before the bones are added, so the user data, transform and node flags
        // are in place when addBoneWeights runs.
        setupObject3D(node, objectData);
        applyTransform(node, pose);
        setupNode(node, objectFlags);

        // Each transform reference i adds a bone node with its weight, first vertex and vertex
        // count.
        boneCount = (int) skinData.transformReferenceCount;

        for (int i = 0; i < boneCount; i++) {
            // Bone i takes the i-th entry of each of the four parallel arrays. Example:
            // transformNodeIndices {9}, weights {1}, firstVertices {0} and vertexCounts {24} bind
            // vertices 0 to 23 to the node at slot 9 with weight 1.
            node.addBoneWeights((SceneNode) objects.elementAt((int) skinData.transformNodeIndices[i]),
                    skinData.weights[i], (int) skinData.firstVertices[i],
                    (int) skinData.vertexCounts[i]);
        }

        // send to world node list
        objects.add(node);

        // A pending OpenGL error becomes an IllegalStateException that names this object type.
        // parseFile does not catch it, but its finally block still empties the object list.
        int glErr = GLES11.glGetError();
        if (glErr != GLES11.GL_NO_ERROR) {
            throw new IllegalStateException("ParseSkinnedMesh Error!, err=" + glErr);
        }
    }

    /**
     * vb : vertex buffer which need to be initilized with children's data
     * vbData :data get from file
     */
    private static void setupVertexBuffer(VertexBuffer vb, VertexBufferData vbData) {
        int texCount; // texcoor array count
        int color;
        float scaleVPos;
        float[] biasVPos;
        int posindex; // position index on VertexBuffer
        int norindex; // normal index
        int colindex; // color index
        VertexArray colors;
        VertexArray normals;
        VertexArray positions;
        VertexArray texcoord;
        float texCoordScale;
        float[] texCoordBias;

        color = vbData.color;
        scaleVPos = vbData.scale;

        // The bias is copied into a new array, so the vertex buffer never shares the VertexBufferData
        // array.
        biasVPos = new float[] {
                vbData.bias[0],
                vbData.bias[1],
                vbData.bias[2]};

        // These are reference indices into the object list. An index of 0 resolves to null, and
        // that is how an absent colour, normal or position array shows up here.
        colindex = (int) vbData.colorsIndex;
        norindex = (int) vbData.normalsIndex;
        posindex = (int) vbData.positionsIndex;
        texCount = (int) vbData.texCoordCount;

        // Colours and normals may be null. In that case the buffer is left without them rather
        // than being given a null array.
        colors = (VertexArray) objects.elementAt(colindex);
        normals = (VertexArray) objects.elementAt(norindex);

        // set position
        positions = (VertexArray) objects.elementAt(posindex);

        if (positions != null) {
            // byte components are widened to shorts
            if (positions.getComponentSize() == 1) {
                // Byte positions are widened to two-byte components before they are attached. The
                // call acts on the VertexArray held in the object list, so any other buffer that
                // refers to the same array also sees the two-byte version.
                positions.convertComponentSize(2);
            }

            // The scale and the copied three-element bias are applied only together with the
            // positions. When there is no positions array, neither is set.
            vb.setPositions(positions, scaleVPos, biasVPos);
        }

        if (normals != null) {
            vb.setNormals(normals);
        }

        if (colors != null) {
            vb.setColors(colors);
        }

        // The default colour is set whether or not a colour array exists.
        vb.setColor(color);

        // set tex cordinate index
        for (int i = 0; i < texCount; i++) {
            // Texture unit i uses the i-th index and scale, and a bias of three floats taken from
            // the flat texCoordBiases array with stride 3. For example, unit 1 reads entries 3, 4
            // and 5. The index must name a VertexArray, because for slot 0 the null array throws
            // NullPointerException at getComponentSize.
            texcoord = (VertexArray) objects.elementAt((int) vbData.texCoordIndices[i]);

            texCoordScale = vbData.texCoordScales[i];
            texCoordBias = new float[] {
                    vbData.texCoordBiases[i * 3 + 0],
                    vbData.texCoordBiases[i * 3 + 1],
                    vbData.texCoordBiases[i * 3 + 2]};

            // Single-byte texture coordinates are widened to two bytes, just as positions are.
            if (texcoord.getComponentSize() == 1) {
                texcoord.convertComponentSize(2);
            }

            vb.setTexCoords(i, texcoord, texCoordScale, texCoordBias);
        }
    }

    /** Applies the transform components and/or the transform matrix to the node. */
    private static void applyTransform(Transformable node, TransformableData pose) {
        float ctx;
        float cty;
        float ctz;
        float csx;
        float csy;
        float csz;
        float car;
        float cax;
        float cay;
        float caz;
        boolean bUseComponent;
        boolean bUseMatrix;

        // The matrix is filled from pose.matrix on every call, but it reaches the node only when
        // the general-transform flag is set.
        Transform matrix = new Transform();

        // get the components

        ctx = pose.translation[0];
        cty = pose.translation[1];
        ctz = pose.translation[2];

        csx = pose.scale[0];
        csy = pose.scale[1];
        csz = pose.scale[2];

        car = pose.angle;
        cax = pose.axis[0];
        cay = pose.axis[1];
        caz = pose.axis[2];

        bUseComponent = pose.hasComponents;
        bUseMatrix = pose.hasGeneralTransform;

        matrix.setMatrix(pose.matrix);

        // The two flags are independent. With both set, the translation, orientation (an angle
        // about an axis) and scale are written first, and then the matrix is copied into
        // node.transform, so the node carries both. With neither set, the node keeps the transform
        // it was constructed with.
        if (bUseComponent) {
            node.setTranslation(ctx, cty, ctz);
            node.setOrientation(car, cax, cay, caz);
            node.setScale(csx, csy, csz);
        }

        if (bUseMatrix) {
            node.transform.setTransform(matrix);
        }
    }

    /**
     * add the AnimationTracks and build the hashmap
     */
    private static void setupObject3D(Group object, Object3DData objectData) {
        // Every switch case and mesh helper calls this for its new object, so user ID, animation
        // tracks and parameter table are set the same way for every type.
        int userID;
        int numTracks;

        // build haashmap
        int count;
        Hashtable hash;

        userID = (int) objectData.userID;
        numTracks = (int) objectData.animationTrackCount;
        count = (int) objectData.parameterCount;

        // userID is integer not handle
        object.userID = userID;

        // add animation tracks
        for (int i = 0; i < numTracks; i++) {
            // Tracks are attached in file order. Each index must name an AnimationTrack that was
            // already parsed; an index of 0 passes null to addAnimationTrack.
            object.addAnimationTrack(
                    (AnimationTrack) objects.elementAt((int) objectData.animationTrackIndices[i]));
        }

        // build the hashmap
        if (count > 0) {
            // The table is created only when the file lists parameters. With a count of 0, the
            // object's userObject is not touched.
            hash = new Hashtable();

            for (int i = 0; i < count; i++) {
                // IDs are boxed as Integer keys. A repeated ID keeps only its last value, because
                // Hashtable.put replaces the earlier entry: IDs {3, 3} with values {a, b} leave
                // the single entry 3 to b.
                hash.put((int) objectData.parameterIds[i], objectData.parameterValues[i]);
            }

            object.userObject = hash;
        }
    }

    /**
     * Resolves the referenced components and textures and sets them on the appearance.
     */
    private static void setupAppearance(Appearance object, AppearanceData apInit) {
        byte lay;
        CompositingMode compositingModeObj;
        PolygonMode polygonModeObj;
        Material materialObj;
        int texNum;

        // get records
        lay = apInit.layer;
        // Each component is looked up by index and is null for an index of 0. That null is passed
        // on to the matching setter below.
        compositingModeObj = (CompositingMode) objects.elementAt((int) apInit.compositingModeId);
        polygonModeObj = (PolygonMode) objects.elementAt((int) apInit.polygonModeId);
        materialObj = (Material) objects.elementAt((int) apInit.materialId);
        texNum = (int) apInit.textureCount;

        // start to set
        object.setLayer(lay);
        object.setCompositingMode(compositingModeObj);
        object.setPolygonMode(polygonModeObj);
        object.setMaterial(materialObj);
        object.setFog((Fog) objects.elementAt((int) apInit.fogId));

        // Only the first textureCount units are set. Higher units keep whatever the new Appearance
        // started with.
        for (int i = 0; i < texNum; i++) {
            // Texture unit i gets textureIds[i]. A null reference clears that unit.
            object.setTexture(i, (Texture2D) objects.elementAt((int) apInit.textureIds[i]));
        }
    }

    /**
     * Copies duration, repeat mode, valid range and keyframes into the sequence.
     */
    private static void setupKeyframeSequence(KeyframeSequence ks, KeyframeSequenceData ksinit) {
        /** duration */
        int time;
        /** mode */
        int mode;
        int first;
        int last;
        int numkey;

        float[] value;

        // Each value is checked before it is stored, and the first failing check throws, leaving
        // the sequence partly set. The IndexOutOfBoundsException thrown for a bad range is caught
        // by parseFile and reported as a truncated or malformed file. The other exceptions pass
        // through unchanged.
        time = (int) ksinit.duration;
        mode = ksinit.repeatMode;
        first = (int) ksinit.validRangeFirst;
        last = (int) ksinit.validRangeLast;
        numkey = (int) ksinit.keyframeCount;

        if (time < 0) {
            throw new IllegalArgumentException("duration < 0");
        }

        ks.duration = time;

        // Only repeat modes 192 and 193 are accepted. Any other value throws before the mode is
        // stored, but the duration has already been written.
        if ((mode != 193) && (mode != 192)) {
            throw new IllegalArgumentException("mode is not one of CONSTANT, LOOP");
        }

        ks.repeatMode = mode; // int

        // first and last must each lie in 0 to numKeyframes - 1 of the sequence built by the
        // caller. With 5 keyframes, first 0 and last 4 pass, and last 5 throws. A first greater
        // than last is not rejected here.
        if ((first < 0) || (first >= ks.numKeyframes)) {
            throw new IndexOutOfBoundsException("(first < 0) || (first >= getKeyframeCount) ");
        }

        if ((last < 0) || (last >= ks.numKeyframes)) {
            throw new IndexOutOfBoundsException("(last < 0) || (last >= getKeyframeCount)");
        }

        ks.firstKeyframe = first; // int
        ks.lastKeyframe = last; // int

        // The loop runs over the file's keyframeCount, while the index check below compares
        // against the sequence's own numKeyframes. If the file's count is larger, the loop throws
        // IndexOutOfBoundsException at the first keyframe beyond the sequence.
        for (int i = 0; i < numkey; i++) {
            time = (int) ksinit.keyTimes[i];

            // value Buffer
            value = ksinit.keyValues[i].array();

            if (value == null) {
                throw new NullPointerException("value is null ");
            }

            if ((i < 0) || (i >= ks.numKeyframes)) {
                throw new IndexOutOfBoundsException("(index < 0) || (index >= getKeyframeCount)");
            }

            // Only the first numComponents values are copied, and extra values are ignored.
            // Example: with 3 components, the value array {1, 2, 3, 4} stores 1, 2, 3.
            if (value.length < ks.numComponents) {
                throw new IllegalArgumentException("value.length < getComponentCount ");
            }

            if (time < 0) {
                throw new IllegalArgumentException("time < 0");
            }

            ((Keyframe) ks.keyframes.elementAt(i)).time = time;
            // The time and values are written into the Keyframe already held at position i of the
            // sequence. The sequence must therefore have created its keyframes and their value
            // arrays before this runs.
            System.arraycopy(value, 0,
                    ((Keyframe) ks.keyframes.elementAt(i)).values, 0, ks.numComponents);
        }
    }

    /**
     * Node.setPickingId(int); Node.setPickingEnable(bool); Node.setRenderingEnable
     */
    private static void setupNode(SceneNode node, NodeData nodeData) {
        boolean renderingEnabled;
        boolean pickingEnabled;
        float alphaFactor;

        int scope;
        boolean hasAlignment;

        renderingEnabled = nodeData.renderingEnabled;
        pickingEnabled = nodeData.pickingEnabled;
        // The stored alpha factor is scaled to a float by dividing by 255: 255 gives 1.0 and 128
        // gives about 0.502.
        alphaFactor = nodeData.alphaFactor / 255.0F;
        scope = (int) nodeData.scope;
        hasAlignment = nodeData.hasAlignment;

        node.setAlpha(alphaFactor);
        node.setPickable(pickingEnabled);
        node.setVisible(renderingEnabled);
        // The scope value read from the file is passed as the picking ID.
        node.setPickingId(scope);

        // References are only resolved when the node has an alignment.
        if (hasAlignment) {
            int yTarget;
            int zTarget;
            SceneNode zReference;
            SceneNode yReference;

            zTarget = nodeData.zTarget;
            yTarget = nodeData.yTarget;

            // Either reference may be null for an index of 0. Both references, with their target
            // values, go to setReferences in a single call.
            zReference = (SceneNode) objects.elementAt((int) nodeData.zReferenceIndex);
            yReference = (SceneNode) objects.elementAt((int) nodeData.yReferenceIndex);

            node.setReferences(zReference, zTarget, yReference, yTarget);
        }
    }

    /**
     * Adds the referenced children that exist to the group.
     */
    private static void setupGroup(Group2 group, GroupData groupData) {
        int i;
        int childCount;
        SceneNode child;

        childCount = (int) groupData.childCount;

        for (i = 0; i < childCount; i++) {
            child = (SceneNode) objects.elementAt((int) groupData.childIndices[i]);

            // Null children are skipped. A child index of 0, or a slot left null by a failed
            // external reference, adds nothing, and the group then has fewer children than
            // childCount. A child must come earlier in the file than its group to be found.
            if (child != null) {
                group.addChild(child);
            }
        }
    }

    /**
     * loading all the objects from file
     */
    public static Group[] load(Context context, String path) throws IOException {
        // Returns the file's whole object list as an array: the null slots 0 and 1 first, then the
        // objects in file order, with the last object of the file at the end. The path may start
        // with one slash. An empty path makes substring throw StringIndexOutOfBoundsException.
        Group[] sceneElements = null;
        InputStream strm;
        String fileName;

        // strip a leading slash
        if (path.substring(0, 1).endsWith("/")) {
            fileName = path.substring(1);
        } else {
            fileName = path;
        }

        // open the file as a stream from the assets
        Activity oParentActivity = (Activity) context;
        // The context is cast to Activity before its assets are opened, so passing any other
        // Context type throws ClassCastException.
        strm = oParentActivity.getAssets().open(fileName);

        // load the bytes
        if (strm != null) {
            byte[] arrBytes;

            // The context and name are stored only after the asset has opened. An external
            // reference met during parsing can then start its own load with the same context.
            M3gLoader.context = context;
            M3gLoader.basePath = fileName;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The asset is copied in chunks of 100 bytes until read returns -1 or 0. Example: a
            // 250-byte asset is read as 100, 100 and 50 bytes, and the fourth read ends the loop.
            byte[] arrBuf = new byte[100];
            int byteCount;

            // read all bytes
            while ((byteCount = strm.read(arrBuf, 0, arrBuf.length)) > 0) {
                baos.write(arrBuf, 0, byteCount);
            }

            arrBytes = baos.toByteArray();

            // The whole file is in memory before parsing starts, and parsing works only on this
            // byte array.
            sceneElements = parseFile(arrBytes);
        }

        return sceneElements;
    }

    /**
     * check the file identifier and parse the objects
     */
    private static Group[] parseFile(byte[] buffer) throws IOException {
        boolean bCorrect = true;

        // Every identifier byte is compared, and any mismatch fails the whole check. The buffer is
        // indexed directly here, so it must be at least as long as the identifier.
        for (int i = 0; i < FILE_IDENTIFIER.length; i++) {
            if (FILE_IDENTIFIER[i] != buffer[i]) {
                bCorrect = false;
            }
        }

        // The list is created lazily and shared across loads. A nested load for an external
        // reference starts from null and so gets a list of its own.
        if (objects == null) {
            objects = new Vector();
        }

        // A wrong identifier throws before any parsing starts. The list created just above stays
        // empty.
        if (bCorrect == false) {
            throw new IOException("NOT IMPLATATION ERROR");
        }

        // Only IndexOutOfBoundsException is converted to IOException here. That covers elementAt
        // on an out-of-range reference and the range checks in setupKeyframeSequence.
        // IllegalStateException from the OpenGL checks, IllegalArgumentException, and the
        // IOException for an unknown type pass through unchanged. In every case the finally block
        // empties the list.
        try {
            return parseObjects(buffer);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("M3G file is truncated or malformed", e);
        } finally {
            // a failed load must not leave its objects in front of the next file's
            objects.removeAllElements();
        }
    }

    /**
     * parse the Morphing Mesh
     */
    private static void parseMorphingMesh() {
        Object3DData objectData = new Object3DData();
        TransformableData pose = new TransformableData();
        NodeData objectFlags = new NodeData();
        MeshData meshData = new MeshData();
        MorphingMeshData vKeyframe = new MorphingMeshData();

        reader.readObject3D(objectData);
        reader.readTransformable(pose); // get transform
        reader.readNode(objectFlags);
        reader.readMesh(meshData);
        reader.readMorphingMesh(vKeyframe);

        // build the object
        // ibo and appearance length are equivalent
        int indicesCount;
        int indiceAppCount;

        // As in parseSkinnedMesh, submesh i pairs index buffer i with appearance i, and both
        // arrays are sized by submeshCount.
        VertexBuffer vb = (VertexBuffer) objects.elementAt((int) meshData.vertexBufferIndex);
        indicesCount = (int) meshData.submeshCount;
        indiceAppCount = (int) meshData.submeshCount;

        IndexBuffer[] ibs = new IndexBuffer[indicesCount];
        Appearance[] aps = new Appearance[indicesCount];

        IndexBuffer ti = null;
        Appearance tap = null;

        for (int i = 0; i < indicesCount; i++) {
            ti = (IndexBuffer) objects.elementAt((int) meshData.indexBufferIndices[i]);
            ibs[i] = ti;
        }

        for (int i = 0; i < indiceAppCount; i++) {
            tap = (Appearance) objects.elementAt((int) meshData.appearanceIndices[i]);
            aps[i] = tap;
        }

        // VertexBuffer base,int morphBuffCount, VertexBuffer[] morphTargets,
        // IndexBuffer[] submeshes, Appearance[] appearance.
        int morphBuffCount = (int) vKeyframe.targetCount;

        VertexBuffer tmb = null;
        // Morph targets are collected in file order, so target i lines up with weight i in the
        // weights array given to setWeights. A target index of 0 adds a null entry, which keeps
        // the positions aligned.
        Vector vvb = new Vector();

        for (int i = 0; i < morphBuffCount; i++) {
            tmb = (VertexBuffer) objects.elementAt((int) vKeyframe.targetIndices[i]);
            vvb.add(tmb);
        }

        // The node gets its user data, transform and node flags after construction, and its morph
        // weights last.
        MorphingMesh node = new MorphingMesh(vb, morphBuffCount, vvb, ibs, aps);

        setupObject3D(node, objectData);
        applyTransform(node, pose);
        setupNode(node, objectFlags);

        // setWeights receives the same targetCount that sized the target list above, together with
        // the file's weights array.
        node.setWeights((int) vKeyframe.targetCount, vKeyframe.weights);

        // send to world node list
        objects.add(node);

        int glErr = GLES11.glGetError();
        if (glErr != GLES11.GL_NO_ERROR) {
            throw new IllegalStateException("ParseMorphingMesh Error!, err=" + glErr);
        }
    }

    /**
     * parse all the objects
     */
    private static Group[] parseObjects(byte[] arrBuffer) throws IOException {
        // The leading null makes slot 0 the null reference, and parseHeader adds a second null.
        // For example, a file with a header and three objects ends with the list null, null, A, B,
        // C, where A to C sit at indices 2 to 4.
        objects.add(null);

        // readNextObject fills intBuffer with the type of the object it has reached. The switch
        // below reads that type through array()[0].
        final IntBuffer intBuffer = IntBuffer.allocate(1);
        final LongBuffer longBuffer = LongBuffer.allocate(1);

        Group[] elements;

        // A new reader is created for each file and stored in the static field that all parse
        // helpers read from. A nested load replaces it, which is why the external-reference case
        // saves and restores it.
        reader = new M3GReader(arrBuffer);

        // The fixed opening is the identifier and then the first section. Its first object is
        // handled as the header before the general loop starts.
        reader.readFileIdentifier();
        // the first section holds the header object
        reader.readSectionHeader();
        reader.readNextObject(intBuffer, longBuffer);
        parseHeader();

        // After an object's fields are read, checkObjectSize is called, and after a section's
        // objects, skipUnsignedInt is called. The loops below repeat this pairing for every later
        // object and section.
        reader.checkObjectSize();
        reader.skipUnsignedInt();

        objectIndex = 0;

        // The outer loop runs over sections and the inner loop over the objects of each section.
        // Each loop ends when the reader reports no more.
        while (reader.readSectionHeader()) {
            while (reader.readNextObject(intBuffer, longBuffer)) {
                String s = "~~~~~~~~~~~~~~~~~~~~Loading in object type: " + intBuffer.array()[0];

                // An OpenGL error left from earlier work is caught before this object is parsed,
                // so it is not blamed on the new object's type.
                int glErr = GLES11.glGetError();
                if (glErr != GLES11.GL_NO_ERROR) {
                    throw new IllegalStateException(
                            "1Load Object " + intBuffer.array()[0] + " Error!, err=" + glErr);
                }

                // Every case must append exactly one entry to objects, even a null one. Otherwise
                // every later reference index would point at the wrong object.
                switch (intBuffer.array()[0]) {
                    case 255: // ExternalReference
                        // The reference's URI names another asset, which is loaded in full through
                        // load.
                        ExternalReferenceData eri = new ExternalReferenceData();
                        reader.readExternalReference(eri);

                        // Failures while loading the reference are only printed, and the slot
                        // then holds null so that later references keep their indices.
                        Group refRoot = null;
                        // Without a URI or a stored context, no load is tried and the slot gets
                        // null.
                        if ((eri.uri != null) && (context != null)) {
                            // The nested load gets its own reader and list; this file's are
                            // restored after it.
                            M3GReader outerReader = reader;
                            // Setting objects to null makes the nested parseFile create a fresh
                            // list. The referenced file's indices therefore start at 0 again and
                            // do not mix with this file's.
                            Vector outerObjects = objects;
                            objects = null;
                            try {
                                Group[] refElements;

                                // load the referenced objects
                                refElements = load(context, eri.uri);

                                // The last object is the referenced file's root: nothing in it
                                // can refer forward to it. Slots 0 and 1 are always null.
                                if (refElements.length > 2) {
                                    // Example: a referenced file with a header and two objects
                                    // returns {null, null, A, B}, and B becomes this slot's
                                    // object.
                                    refRoot = refElements[refElements.length - 1];
                                } else {
                                    throw new IOException(
                                            "ExternalReference has no M3G objects in ref=" + eri.uri);
                                }
                            } catch (Exception e) {
                                // Any failure here is only printed, and refRoot then stays null.
                                // That includes the IOException above and any exception from the
                                // nested load, such as its OpenGL error checks.
                                e.printStackTrace();
                            } finally {
                                // Both fields must be restored, because the nested load replaced
                                // the reader and left objects pointing at its own emptied list.
                                reader = outerReader;
                                objects = outerObjects;
                            }
                        }
                        // The entry is added even when it is null, so the slot count still matches
                        // the file.
                        objects.add(refRoot);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException(
                                    "ParseExternalReference Error!, err=" + glErr);
                        }

                        break;

                    case 22: // World
                        Object3DData world_objectData = new Object3DData();
                        TransformableData world_pose = new TransformableData();
                        NodeData world_objectFlags = new NodeData();
                        GroupData world_childIndex = new GroupData();
                        WorldData worldIndex = new WorldData();

                        reader.readObject3D(world_objectData);
                        reader.readTransformable(world_pose); // get transform
                        reader.readNode(world_objectFlags);
                        reader.readGroup(world_childIndex);
                        reader.readWorld(worldIndex);

                        // The World is set up like a group: user data, transform, node flags, then
                        // its children. The children must all come earlier in the file.
                        World node = new World();

                        setupObject3D(node, world_objectData);
                        applyTransform(node, world_pose);
                        setupNode(node, world_objectFlags);
                        setupGroup(node, world_childIndex);

                        // set the active camera
                        Camera tCamera;
                        Background tBackground;

                        // Camera and background are set only when their references are not null.
                        // An index of 0 leaves the World's defaults in place.
                        tCamera = (Camera) objects.elementAt((int) worldIndex.cameraIndex);

                        tBackground = (Background) objects
                                .elementAt((int) worldIndex.backgroundIndex);

                        if (tCamera != null) {
                            node.setCamera(tCamera);
                        }

                        if (tBackground != null) {
                            node.setBackground(tBackground);
                        }

                        // send to world node list
                        objects.add(node);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseWorld Error!, err=" + glErr);
                        }

                        break;

                    case 21: // VertexBuffer
                        Object3DData vBuffer_objectData = new Object3DData();
                        VertexBufferData vbData = new VertexBufferData();

                        reader.readObject3D(vBuffer_objectData);

                        reader.readVertexBuffer(vbData);

                        // The arrays this buffer uses must already be in the list, because
                        // setupVertexBuffer resolves them by index.
                        VertexBuffer vertexBuffer = new VertexBuffer();

                        // fill the arrays and set other properites

                        setupObject3D(vertexBuffer, vBuffer_objectData);
                        setupVertexBuffer(vertexBuffer, vbData);

                        objects.add(vertexBuffer);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseVertexBuffer Error!, err=" + glErr);
                        }

                        break;

                    case 11: // TriangleStripArray
                        Object3DData tsa_objectData = new Object3DData();
                        new IndexBufferData();
                        TriangleStripArrayData strips = new TriangleStripArrayData();
                        reader.readObject3D(tsa_objectData);
                        reader.readTriangleStripArray(strips);

                        int startIndex = (int) strips.startIndex;

                        int indexCount = (int) strips.indexCount;
                        int stripLengthCount = (int) strips.stripLengthCount;

                        int[] indices = strips.indices;
                        int[] stripLengths = strips.stripLengths;

                        TriangleStripArray tri;
                        // When explicit indices are present, the explicit-index constructor is
                        // used. Otherwise startIndex is passed as the start of implicit
                        // indices.
                        if (indices != null) {
                            // indexCount is used only with explicit indices, and startIndex only
                            // without them.
                            tri = new TriangleStripArray(indexCount, indices,
                                    stripLengthCount, stripLengths);
                        } else {
                            tri = new TriangleStripArray(startIndex,
                                    stripLengthCount, stripLengths);
                        }

                        setupObject3D(tri, tsa_objectData);
                        objects.add(tri);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException(
                                    "ParseTriangleStripArray Error!, err=" + glErr);
                        }

                        break;

                    case 14: // Mesh
                        // Mesh, MorphingMesh and SkinnedMesh are built by their own helpers, which
                        // read the fields and add the node to the list themselves.
                        parseMesh();
                        break;

                    case 18: // Sprite3D
                        Object3DData spr_objectData = new Object3DData();
                        TransformableData spr_pose = new TransformableData();
                        NodeData spr_objectFlags = new NodeData();
                        SpriteData spr_state = new SpriteData();
                        // image properties
                        Image2D spr_img;
                        Appearance spr_app;

                        reader.readObject3D(spr_objectData);
                        reader.readTransformable(spr_pose); // get transform
                        reader.readNode(spr_objectFlags);
                        reader.readSprite(spr_state);

                        QuadSprite sprite = null;

                        boolean spr_scaled = spr_state.scaled;

                        spr_img = (Image2D) objects.elementAt((int) spr_state.imageIndex);
                        spr_app = (Appearance) objects.elementAt((int) spr_state.appearanceIndex);

                        // The image and appearance are null for an index of 0. Both go straight to
                        // the QuadSprite constructor.
                        sprite = new QuadSprite(spr_scaled, spr_img, spr_app);

                        setupObject3D(sprite, spr_objectData);
                        applyTransform(sprite, spr_pose);
                        setupNode(sprite, spr_objectFlags);

                        // The crop rectangle is applied after construction.
                        sprite.setBounds(spr_state.cropX, spr_state.cropY,
                                spr_state.cropWidth, spr_state.cropHeight);

                        objects.add(sprite);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseSprite3D Error!, err=" + glErr);
                        }

                        break;

                    case 12: // Light
                        Object3DData light_objectData = new Object3DData();
                        TransformableData light_pose = new TransformableData();
                        NodeData light_objectFlags = new NodeData();
                        LightData lightobject = new LightData();
                        float constantAttenuation;
                        float linearAttenuation;
                        float quadraticAttenuation;
                        int color;
                        int mode;
                        float intensity;
                        float spotAngle;
                        float spotExponent;

                        reader.readObject3D(light_objectData);
                        reader.readTransformable(light_pose); // get transform
                        reader.readNode(light_objectFlags);
                        reader.readLight(lightobject);

                        // The light is set up as a node first. Its attenuation, colour, intensity,
                        // mode and spot values are applied afterwards, in that order.
                        Light light = new Light();

                        setupObject3D(light, light_objectData);
                        applyTransform(light, light_pose);
                        setupNode(light, light_objectFlags);

                        constantAttenuation = lightobject.constantAttenuation;
                        linearAttenuation = lightobject.linearAttenuation;
                        quadraticAttenuation = lightobject.quadraticAttenuation;
                        color = lightobject.color;
                        mode = lightobject.mode;
                        intensity = lightobject.intensity;
                        spotAngle = lightobject.spotAngle;
                        spotExponent = lightobject.spotExponent;

                        light.setAttenuation(constantAttenuation, linearAttenuation,
                                quadraticAttenuation);

                        light.setColor(color);
                        light.setIntensity(intensity);
                        light.setMode(mode);
                        light.setSpotAngle(spotAngle);
                        light.setSpotExponent(spotExponent);

                        objects.add(light);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseLight Error!, err=" + glErr);
                        }

                        break;

                    case 5: // Camera
                        Object3DData cam_objectData = new Object3DData();
                        TransformableData cam_pose = new TransformableData();
                        NodeData cam_objectFlags = new NodeData();
                        CameraData cam_Camera = new CameraData();

                        reader.readObject3D(cam_objectData);
                        reader.readTransformable(cam_pose); // get transform
                        reader.readNode(cam_objectFlags);
                        reader.readCamera(cam_Camera);

                        Camera camera = new Camera();

                        setupObject3D(camera, cam_objectData);
                        applyTransform(camera, cam_pose);
                        setupNode(camera, cam_objectFlags);

                        // set the information
                        try {
                            // A failure inside this block, including an unknown projection type,
                            // is printed and not rethrown. The camera is still added with whatever
                            // projection it had before.
                            int projectType = cam_Camera.projectionType;
                            float fovy = cam_Camera.fovy;
                            float aspectRatio = cam_Camera.aspect;
                            float near = cam_Camera.near;
                            float far = cam_Camera.far;
                            Transform matrix = new Transform();

                            matrix.setMatrix(cam_Camera.matrix);

                            switch (projectType) {
                                case 48:
                                    // Type 48 stores the file's matrix directly as the projection
                                    // matrix, and the four scalar values are unused.
                                    camera.projectionType = 48;
                                    camera.projectionMatrix.setTransform(matrix);
                                    break;

                                case 49:
                                    // Types 49 and 50 build the projection through setOrthographic
                                    // and setPerspective from the same fovy, aspect, near and far
                                    // values.
                                    camera.setOrthographic(fovy, aspectRatio,
                                            near, far);
                                    break;

                                case 50:
                                    camera.setPerspective(fovy, aspectRatio,
                                            near, far);
                                    break;

                                default:
                                    throw new IOException("Projection type of camera is illegal, type="
                                            + projectType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        objects.add(camera);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseCamera Error!, err=" + glErr);
                        }

                        break;

                    case 20: // VertexArray
                        Object3DData varr_objectData = new Object3DData();
                        VertexArrayData ves = new VertexArrayData();

                        reader.readObject3D(varr_objectData);
                        reader.readVertexArray(ves);

                        // The array is sized from the vertex count, component count and component
                        // size before any data is copied.
                        VertexArray vArray = new VertexArray(ves.vertexCount, ves.componentCount,
                                ves.componentSize);

                        setupObject3D(vArray, varr_objectData);
                        byte componentSize = ves.componentSize;
                        int vertexCount = ves.vertexCount;
                        byte[] byteData = ves.byteData;
                        short[] shortData = ves.shortData;
                        float[] floatData = ves.floatData;

                        // Only the data array that matches the component size is used: 1 selects
                        // bytes, 2 shorts and 4 floats. Any other size sets no data, but the array
                        // is still added.
                        switch (componentSize) {
                            case 1:
                                vArray.setByteVertices(vertexCount, byteData);
                                break;

                            case 2:
                                vArray.setShortVertices(vertexCount, shortData);
                                break;

                            case 4:
                                vArray.setFloatVertices(vertexCount, floatData);
                                break;
                        }

                        objects.add(vArray);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseVertexArray Error!, err=" + glErr);
                        }

                        break;

                    case 15: // MorphingMesh
                        parseMorphingMesh();
                        break;

                    case 16: // SkinnedMesh
                        parseSkinnedMesh();
                        break;

                    case 10: // Image2D

                        Object3DData img_objectData = new Object3DData();
                        Image2DData imageData = new Image2DData();

                        reader.readObject3D(img_objectData);
                        reader.readImage2D(imageData);

                        int imageFormat;
                        int imageWidth;
                        int imageHeight;
                        int paletteLength;
                        byte[] paletteData;
                        byte[] pixelData;

                        imageFormat = imageData.format;

                        imageWidth = (int) imageData.width;
                        imageHeight = (int) imageData.height;

                        paletteLength = (int) imageData.paletteSize;

                        paletteData = imageData.palette;
                        pixelData = imageData.pixels;

                        Image2D img = null;

                        // A palette size above 0 selects the constructor that also takes the
                        // palette. Otherwise only the pixels are passed.
                        if (paletteLength > 0) {
                            img = new Image2D(imageFormat, imageWidth, imageHeight,
                                    pixelData, paletteData);
                        } else {
                            img = new Image2D(imageFormat, imageWidth, imageHeight,
                                    pixelData);
                        }

                        setupObject3D(img, img_objectData);

                        objects.add(img);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseImage2D Error!, err=" + glErr);
                        }

                        break;

                    case 17: // Texture2D
                        Object3DData tex_objectData = new Object3DData();
                        TransformableData tex_pose = new TransformableData();
                        Texture2DData texData = new Texture2DData();

                        reader.readObject3D(tex_objectData);
                        reader.readTransformable(tex_pose); // get transform
                        reader.readTextureData(texData);

                        // The image must come earlier in the file. An index of 0 hands null to the
                        // Texture2D constructor.
                        Image2D tex_img = (Image2D) objects.elementAt((int) texData.imageIndex);
                        Texture2D texture = new Texture2D(tex_img);

                        setupObject3D(texture, tex_objectData);
                        // The texture is passed as a Transformable, so its transform is read from
                        // the file the same way a node's is.
                        applyTransform(texture, tex_pose);

                        int blendColor = texData.blendColor;
                        int blending = texData.blending;
                        int wrappingS = texData.wrappingS;
                        int wrappingT = texData.wrappingT;
                        int levelFilter = texData.levelFilter;
                        int imageFilter = texData.imageFilter;

                        texture.setBlendColor(blendColor);
                        texture.setBlending(blending);
                        // Blend colour and blending are set before filtering and wrapping.
                        texture.setFiltering(levelFilter, imageFilter);
                        texture.setWrapping(wrappingS, wrappingT);

                        objects.add(texture);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseTexture2D Error!, err=" + glErr);
                        }

                        break;

                    case 0: // Header
                        // A header met inside a later section is handled like the first one and
                        // adds a null slot.
                        parseHeader();
                        break;

                    case 3: // Appearance
                        Object3DData ap_objectData = new Object3DData();
                        AppearanceData as = new AppearanceData();

                        reader.readObject3D(ap_objectData);
                        reader.readAppearance(as);

                        // The components and textures this appearance names must come before it,
                        // because setupAppearance resolves them by index.
                        Appearance appearance = new Appearance();

                        setupObject3D(appearance, ap_objectData);
                        setupAppearance(appearance, as);

                        // send to world node list
                        objects.add(appearance);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseAppearance Error!, err=" + glErr);
                        }

                        break;

                    case 6: // CompositingMode
                        Object3DData comp_objectData = new Object3DData();
                        CompositingModeData compData = new CompositingModeData();

                        reader.readObject3D(comp_objectData);
                        reader.readCompositingMode(compData);

                        CompositingMode comp_object = new CompositingMode();

                        setupObject3D(comp_object, comp_objectData);

                        boolean cm_colorWrite = compData.colorWrite;
                        boolean cm_depthWrite = compData.depthWrite;
                        boolean cm_depthtest = compData.depthTest;
                        boolean cm_alphaWrite = compData.alphaWrite;
                        int cm_blendMode = compData.blendMode;

                        // The threshold is scaled by 1/255, so 128 gives about 0.502. The range
                        // check below rejects only values that were negative or above 255 before
                        // scaling.
                        float cm_alphath = compData.alphaThreshold / 255.0F;
                        float cm_offsetFactor = compData.offsetFactor;
                        float cm_offsetUnits = compData.offsetUnits;

                        // alphathreshold
                        if ((cm_alphath < 0f) || (cm_alphath > 1f)) {
                            throw new IllegalArgumentException(
                                    "Alpha threashold is invalid, th=" + cm_alphath);
                        }

                        comp_object.alphaThreshold = cm_alphath;
                        comp_object.alphaWriteEnabled = cm_alphaWrite;

                        // Accepted blend modes are 0x40 to 0x44 inclusive, which is five values.
                        // When this check throws, the threshold and alpha-write flag have already
                        // been stored.
                        if ((cm_blendMode < 0x40) || (cm_blendMode > 0x44)) {
                            throw new IllegalArgumentException("Blending mode is invalid, mode="
                                    + cm_blendMode);
                        }

                        comp_object.blendMode = cm_blendMode;
                        comp_object.depthTestEnabled = cm_depthtest;
                        // polygon offset
                        comp_object.polygonOffset = new PolygonOffset(
                                cm_offsetFactor, cm_offsetUnits);
                        // These fields are assigned directly, without setters.
                        comp_object.colorWriteEnabled = cm_colorWrite;
                        comp_object.depthWriteEnabled = cm_depthWrite;

                        objects.add(comp_object);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseCompositingMode Error!, err="
                                    + glErr);
                        }

                        break;

                    case 8: // PolygonMode
                        Object3DData ply_objectData = new Object3DData();
                        PolygonModeData polyData = new PolygonModeData();

                        reader.readObject3D(ply_objectData);
                        reader.readPolygonMode(polyData);

                        PolygonMode poly_obj = new PolygonMode();

                        setupObject3D(poly_obj, ply_objectData);
                        // set properties

                        int culling = polyData.culling; // int
                        int shading = polyData.shading; // int
                        int winding = polyData.winding; // int
                        boolean localCameraLighting = polyData.localCameraLighting; // boolean
                        boolean perspectiveCorrection = polyData.perspectiveCorrection; // boolean
                        boolean twoSidedLighting = polyData.twoSidedLighting; // boolean

                        // The six settings are passed through setters, each taken unchanged from
                        // the matching PolygonModeData field.
                        poly_obj.setCullingMode(culling);
                        poly_obj.setPerspectiveCorrectionEnabled(perspectiveCorrection);
                        poly_obj.setTwoSidedLightingEnabled(twoSidedLighting);
                        poly_obj.setShadingMode(shading);
                        poly_obj.setLocalCameraEnabled(localCameraLighting);
                        poly_obj.setWindingMode(winding);

                        objects.add(poly_obj);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParsePolygonMode Error!, err="
                                    + glErr);
                        }
                        break;

                    case 7: // Fog
                        Object3DData fog_objectData = new Object3DData();
                        FogData fogData = new FogData();

                        reader.readObject3D(fog_objectData);
                        reader.readFog(fogData);

                        Fog fogNode = new Fog();

                        setupObject3D(fogNode, fog_objectData);
                        // As with the camera, a failure here is only printed and the fog is still
                        // added. Mode 80 calls setDensity and mode 81 calls setLinear. Any other
                        // mode throws an IOException that the catch below swallows, after setMode
                        // has already been given that value.
                        try {
                            // set properties

                            int color_Needed = fogData.fogColor; // int
                            int mode_Needed = fogData.mode; // int

                            float densityFactor = fogData.density; // float
                            float near = fogData.near; // float
                            float far = fogData.far; // float

                            // set the color
                            fogNode.setColor(color_Needed);
                            fogNode.setMode(mode_Needed);
                            // set the mode
                            switch (mode_Needed) {
                                case 80:
                                    fogNode.setDensity(densityFactor);
                                    break;

                                case 81:
                                    fogNode.setLinear(near, far);
                                    break;

                                default:
                                    throw new IOException("Fog mode is invalid, mode="
                                            + mode_Needed);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        objects.add(fogNode);
                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseFog Error!, err=" + glErr);
                        }
                        break;

                    case 13: // Material
                        Object3DData mat_objectData = new Object3DData();
                        MaterialData matData = new MaterialData();

                        reader.readObject3D(mat_objectData);
                        reader.readMaterial(matData);

                        Material MatObj = new Material();

                        setupObject3D(MatObj, mat_objectData);
                        // set properties

                        int ambient = matData.ambientColor;
                        int diffuse = matData.diffuseColor;
                        int emission = matData.emissiveColor;
                        int specular = matData.specularColor;

                        float shine = matData.shininess;
                        boolean vertexcolortracking = matData.vertexColorTracking;

                        // Each colour is set with its own selector constant. Shininess and vertex
                        // colour tracking follow.
                        MatObj.setColor(2048, diffuse);
                        MatObj.setColor(1024, ambient);
                        MatObj.setColor(4096, emission);
                        MatObj.setColor(8192, specular);
                        MatObj.setShininess(shine);

                        MatObj.setVertexColorTracking(vertexcolortracking);

                        objects.add(MatObj);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseMaterial Error!, err=" + glErr);
                        }

                        break;

                    case 4: // Background
                        Object3DData bg_objectData = new Object3DData();
                        BackgroundData backgroundData = new BackgroundData();

                        reader.readObject3D(bg_objectData);
                        reader.readBackground(backgroundData);

                        Background BgNode = new Background();

                        setupObject3D(BgNode, bg_objectData);

                        int backgroundColor = backgroundData.color;
                        Image2D backgroundImage = null;
                        // The image is null for an index of 0 and is passed to setImage unchanged.
                        // The crop rectangle is set before the image, and the image mode after it.
                        backgroundImage = (Image2D) objects
                                .elementAt((int) backgroundData.image);

                        int imageModeX = backgroundData.imageModeX;
                        int imageModeY = backgroundData.imageModeY;
                        int cropX = (int) backgroundData.imageX;
                        int cropY = (int) backgroundData.imageY;
                        int cropWidth = (int) backgroundData.imageWidth;
                        int cropHeight = (int) backgroundData.imageHeight;
                        boolean depthClearEnabled = backgroundData.depthClearEnabled;
                        boolean colorClearEnabled = backgroundData.colorClearEnabled;

                        BgNode.setColor(backgroundColor);
                        BgNode.setColorClearEnabled(colorClearEnabled);
                        BgNode.setImageCrop(cropX, cropY, cropWidth, cropHeight);
                        BgNode.setDepthClearEnabled(depthClearEnabled);
                        BgNode.setImage(backgroundImage);
                        BgNode.setImageMode(imageModeX, imageModeY);

                        objects.add(BgNode);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseBackground Error!, err=" + glErr);
                        }

                        break;

                    case 9: // Group
                        Object3DData gp_objectData = new Object3DData();
                        TransformableData gp_pose = new TransformableData();
                        NodeData gp_objectFlags = new NodeData();
                        GroupData gp_childIndex = new GroupData();

                        reader.readObject3D(gp_objectData);
                        reader.readTransformable(gp_pose); // get transform
                        reader.readNode(gp_objectFlags);
                        reader.readGroup(gp_childIndex);

                        Group2 groupNod = new Group2();

                        setupObject3D(groupNod, gp_objectData);
                        applyTransform(groupNod, gp_pose);
                        setupNode(groupNod, gp_objectFlags);
                        // Children are added after the group's own setup, and they must come
                        // before the group in the file to be found.
                        setupGroup(groupNod, gp_childIndex);

                        objects.add(groupNod);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseGroup Error!, err=" + glErr);
                        }

                        break;

                    case 19: // KeyframeSequence
                        Object3DData ks_objectData = new Object3DData();
                        KeyframeSequenceData sequenceData = new KeyframeSequenceData();

                        int keyframeCount;
                        int componentCount;
                        int interpolation;

                        reader.readObject3D(ks_objectData);
                        reader.readKeyframeSequence(sequenceData);

                        keyframeCount = (int) sequenceData.keyframeCount;
                        componentCount = (int) sequenceData.componentCount;
                        interpolation = sequenceData.interpolation;

                        // The sequence is constructed from the file's keyframe and component
                        // counts first. setupKeyframeSequence checks ranges against it and writes
                        // into its keyframes.
                        KeyframeSequence keyframeSequence = new KeyframeSequence(keyframeCount,
                                componentCount, interpolation);

                        setupObject3D(keyframeSequence, ks_objectData);
                        setupKeyframeSequence(keyframeSequence, sequenceData);

                        objects.add(keyframeSequence);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException("ParseKeyframeSequence Error!, err="
                                    + glErr);
                        }

                        break;

                    case 1: // AnimationController
                        Object3DData con_objectData = new Object3DData();
                        AnimationControllerData controllerData = new AnimationControllerData();

                        reader.readObject3D(con_objectData);
                        reader.readAnimationController(controllerData);

                        AnimationController anicon = new AnimationController();

                        setupObject3D(anicon, con_objectData);

                        // set properties
                        anicon.setRange(controllerData.activeStart, controllerData.activeEnd);
                        // Range, slope, reference point and weight are set in that order.
                        // referenceWorldTime is passed to both setSlope and setValueAt.
                        anicon.setSlope(controllerData.speed, controllerData.referenceWorldTime);
                        anicon.setValueAt(controllerData.referenceSequenceTime, controllerData.referenceWorldTime);
                        anicon.setWeight(controllerData.weight);

                        objects.add(anicon);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException(
                                    "ParseAnimationController Error!, err=" + glErr);
                        }

                        break;

                    case 2: // AnimationTrack
                        Object3DData ani_objectData = new Object3DData();
                        AnimationTrackData trackData = new AnimationTrackData();

                        reader.readObject3D(ani_objectData);
                        reader.readAnimationTrack(trackData);

                        AnimationTrack track;
                        KeyframeSequence sequence;
                        AnimationController controller;
                        long targetProperty;

                        // The sequence must already be in the list. The long target property is
                        // cast to int for the AnimationTrack constructor.
                        sequence = (KeyframeSequence) objects
                                .elementAt((int) trackData.sequenceIndex);

                        targetProperty = trackData.targetProperty;

                        track = new AnimationTrack(sequence, (int) targetProperty);

                        setupObject3D(track, ani_objectData);
                        // setup controller
                        controller = (AnimationController) objects.elementAt((int) trackData.controllerIndex);
                        // The controller is assigned to the field directly, and it is null for an
                        // index of 0.
                        track.controller = controller;
                        objects.add(track);

                        glErr = GLES11.glGetError();
                        if (glErr != GLES11.GL_NO_ERROR) {
                            throw new IllegalStateException(
                                    "ParseAnimationTrack Error!, err=" + glErr);
                        }

                        break;
                    default:
                        // An unknown type aborts the load. parseFile does not convert this
                        // IOException, but it still empties the list.
                        throw new IOException("Unknow object type" + intBuffer.array()[0]);
                }

                // After every object the reader checks the object's size, then the counter
                // advances and OpenGL is checked again.
                reader.checkObjectSize();
                objectIndex++;

                glErr = GLES11.glGetError();
                if (glErr != GLES11.GL_NO_ERROR) {
                    throw new IllegalStateException(
                            "2Load Object " + intBuffer.array()[0] + " Error!, err=" + glErr);
                }
            }

            // Runs once after each section's objects.
            reader.skipUnsignedInt();
        }

        // The array is a snapshot of the whole list, leading nulls included. The list is emptied
        // here and again by parseFile's finally block.
        elements = new Group[objects.size()];
        objects.copyInto(elements);
        objects.removeAllElements();

        return elements;
    }

    /**
     * parse a Mesh and add it to the object list
     */
    private static void parseMesh() {
        // The read order and submesh pairing are the same as in the morphing and skinned helpers,
        // with no extra data after the mesh fields.
        Object3DData mes_objectData = new Object3DData();
        TransformableData mpose = new TransformableData();
        NodeData mobjectFlags = new NodeData();
        MeshData meshData = new MeshData();

        reader.readObject3D(mes_objectData);
        reader.readTransformable(mpose); // get transform
        reader.readNode(mobjectFlags);
        reader.readMesh(meshData);

        // build the object
        // ibo and appearance length are equivalent
        int indicesCount;
        int indiceAppCount;

        VertexBuffer vb = (VertexBuffer) objects.elementAt((int) meshData.vertexBufferIndex);
        indicesCount = (int) meshData.submeshCount;
        indiceAppCount = (int) meshData.submeshCount;

        IndexBuffer[] ibs = new IndexBuffer[indicesCount];
        Appearance[] aps = new Appearance[indicesCount];

        IndexBuffer ti = null;
        Appearance tap = null;

        for (int i = 0; i < indicesCount; i++) {
            ti = (IndexBuffer) objects.elementAt((int) meshData.indexBufferIndices[i]);
            ibs[i] = ti;
        }

        for (int i = 0; i < indiceAppCount; i++) {
            tap = (Appearance) objects.elementAt((int) meshData.appearanceIndices[i]);
            aps[i] = tap;
        }

        // Entries of either array are null for an index of 0, and they go to the Mesh constructor
        // unchanged.
        Mesh node = new Mesh(vb, ibs, aps);

        setupObject3D(node, mes_objectData);
        applyTransform(node, mpose);
        setupNode(node, mobjectFlags);

        objects.add(node);

        int glErr = GLES11.glGetError();
        if (glErr != GLES11.GL_NO_ERROR) {
            throw new IllegalStateException("ParseMesh Error!, err=" + glErr);
        }
    }

    /**
     * parse the header; its slot in the object list is null
     */
    private static void parseHeader() {
        // The header's fields are read to advance the reader and are then discarded. The null slot
        // keeps the header's place in the numbering, so the first real object gets index 2.
        HeaderData header = new HeaderData();
        reader.readHeader(header);

        objects.add(null);

        int glErr = GLES11.glGetError();
        if (glErr != GLES11.GL_NO_ERROR) {
            throw new IllegalStateException("ParseHeader Error!, err=" + glErr);
        }
    }
}
