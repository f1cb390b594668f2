/*
 * Draws a mesh whose positions and normals are recomputed from a skeleton's current pose on every
 * render. The constructor copies the vertex data into a separate output buffer and creates one
 * weight list per vertex. addBoneWeights registers bones with inverse bind matrices and appends
 * (bone, weight) pairs to the vertex lists. render builds one matrix per bone, skins the original
 * arrays into the output buffer and draws through Mesh.render with that buffer swapped in. animate
 * also animates the skeleton, so calling it before render makes the drawn pose follow the
 * animation time.
 */
package graphics3d;

import android.opengl.GLES11;
import android.opengl.Matrix;

import java.util.Vector;

/**
 * スキン化メッシュ。
 * <p>
 * SkinMeshは、頂点とスケルトン（階層化ノード）で構成され、実際のレンダリングのたびに
 * ボーンの位置・向きに応じて実頂点位置を計算して表示する。ボーンと頂点の対応はaddBoneWeights()メソッドで登録し、
 * スケルトンはコンストラクターで指定する。
 * </p>
 * <p>
 * 頂点データのScaling, Bias値は、描画時のボーン行列の計算に含めて処理される。
 * </p>
 */
public final class SkinnedMesh extends Mesh {

    /**
     * These scratch matrices are reused by every render, so one instance must not render on two
     * threads at once.
     */
    private float[]    tmpMatrixA = new float[16];
    private float[]    tmpMatrixB = new float[16];
    private float[]    tmpMatrixC = new float[16];
    /**
     * Filled by getPositions as the scale followed by the x, y and z bias.
     */
    private float[]    scaleTranslation = new float[4]; // 頂点データのスケール値、平行移動値

    /**
     * Per-bone matrices, resized in render when the bone count changes. inverseBindPose holds each
     * bone's current transform times its inverse bind matrix, and its rows are also reused for the
     * normal matrices.
     */
    private float[][]  inverseBindPose = null;
    private float[][]  boneTransforms = null;
    private float[]    tmpBoneMatrix = new float[16];
    private int        cachedBoneCount = 0;

    private Group2 skeletonRoot;    // スケルトンへのルートノードへの参照。
    private VertexBuffer				skinnedVertices;			// スキン後の頂点の出力先となるVertexBuffer
	/**
	 * One Vector per vertex, each holding IntPair(bone index, weight) entries added by
	 * addBoneWeights.
	 */
	private Vector 						vertexWeights;	// 頂点加重情報が、Vectorのベクター
	/**
	 * BoneBinding entries; a binding's position in this list is the bone index stored in
	 * vertexWeights.
	 */
	private Vector 						boneBindings;		// 結合ノード/マトリックスペアのベクター。

	/**
	 * スキン化メッシュを構築する。
	 * 
	 * @param vertices 頂点データ本体のオブジェクト。
	 * @param submesh サブメッシュの配列。
	 * @param appearances サブメッシュに対応したアピアランス
	 * @param skeleton スキンアニメーションを適用させるスケルトンのルートノードの参照
	 */
	public SkinnedMesh(VertexBuffer vertices, IndexBuffer[] submesh, Appearance[] appearances, Group2 skeleton) {
		super(vertices, submesh, appearances);

        skeletonRoot = skeleton;
        skeletonRoot.setSkeleton(this);
        skinnedVertices = (VertexBuffer) this.vertices.duplicate();	// 頂点バッファの複製を作成し、スキンをあてたあとの出力を管理するために使う。

		// 位置配列を複製して成分数を4に変換し、元と同じスケール・バイアス値で出力先に設定する。
		float[] scaleBias = new float[4];
		// The 4-component copy keeps the original scale and bias, so the skinned output uses the
		// same stored units as the source; render's matrices convert positions to and from those
		// units.
		VertexArray origin = this.vertices.getPositions(scaleBias);
		if (origin != null) {
			VertexArray array = (VertexArray) origin.duplicate();
			array.convertComponentSize(4);
			float[] bias = new float[] { scaleBias[1], scaleBias[2], scaleBias[3] };
			skinnedVertices.setPositions(array, scaleBias[0], bias);
		}

		VertexArray normals = this.vertices.getNormals();
		if (normals != null) {
			VertexArray array = (VertexArray) normals.duplicate();
			skinnedVertices.setNormals(array);
		}

		// 頂点の加重情報用のベクターを作成。頂点数分の領域を確保する。
		int num = origin.getVertexCount();

		vertexWeights = new Vector();	// VertexCount個の加重Vectorの配列
		boneBindings = new Vector();	

		for (int i = 0; i < num; i++) {
			vertexWeights.add(new Vector());
			}
		}

	/**
	 * スケルトン配下の結合ノードを登録する。
	 * 
	 * @param node 取得・登録する結合ノードの参照。
	 * @return 追加した結合ノードのインデックス
	 */
	private int getOrAddBone(SceneNode node) {
		// Bones are matched by reference. Registering the same bone again recomputes its inverse
		// bind matrix from its current transform, so its bind pose is its pose at the latest
		// addBoneWeights call for that bone.
		for (int i = 0; i < boneBindings.size(); i++) {
			if (((BoneBinding) boneBindings.elementAt(i)).bone == node) {	// 既に登録済みインデックスならば、座標変換マトリックスを更新して、インデックスを返す。
				float[] matrix = new float[16];
				node.getTransformTo(this, matrix);
				MathUtil.invert(matrix);			// 逆マトリックスにする。
				((BoneBinding) boneBindings.elementAt(i)).inverseBindMatrix = matrix;
				return i;
				}
			}
		// 登録していなかったので、追加（スケルトンのサブノードであることのチェックは外側でしておく）。
		float[] matrix = new float[16];
		node.getTransformTo(this, matrix);
		MathUtil.invert(matrix);			// 逆マトリックスにする。
		BoneBinding pair = new BoneBinding(node, matrix);
		boneBindings.add(pair);
		return boneBindings.size() - 1;
	}

	/**
	 * スキンメッシュ自身が持つオブジェクト参照の配列を返す。
	 * 
	 * @param refs オブジェクト参照を取り出すGroup配列。nullを指定すると、参照数のみを返す。
	 * @return オブジェクト参照の数を返す。
	 */
	@Override
	public final int getReferences(Group refs[]) {
		int num = super.getReferences(refs);
        if (skeletonRoot != null) {
            // The skeleton root is appended after the base class's references; with refs null,
            // only the count grows.
            if (refs != null) refs[num] = skeletonRoot;
            ++num;
            }
        return num;
		}

    /**
     * オブジェクトのコピーを作成する。
     * 
     * @return コピーの参照を返す。
     */
    @Override
    public final Group duplicate() {
        return copyInto(null);
    	}

    /**
     * オブジェクトを指定のインスタンスにコピーする。
     * 
     * @param r コピー先のインスタンスの参照。nullを指定したばあいには新規インスタンスにコピーする。
     */
    @Override
    public final Group copyInto(Group r) {
        // メンバ変数をコピーする。コピー先Objectを指定していなければ、新規に領域を確保する。
    	SkinnedMesh obj = (SkinnedMesh) r;
        if (obj == null) {
        	// A new copy gets a duplicated skeleton, while the vertex buffer, index buffers and
        	// appearances are passed as the same references.
        	Group2 s = (Group2) skeletonRoot.duplicate();
        	obj = new SkinnedMesh(vertices, indexBuffers, appearances, s);
            }

        super.copyInto(obj);

		// The copy gets its own weight lists and bindings, so bones added to either mesh stay
		// its own.
		for (int i = 0; i < vertexWeights.size(); i++)
			obj.vertexWeights.set(i, new Vector((Vector) vertexWeights.elementAt(i)));
		obj.boneBindings = new Vector();
		// バインドノードは、複製先のSkeletonに再接続（バインドノードは、元のSkeletonが参照されているので、それと混同しないようにする）
		for (int i = 0; i < boneBindings.size(); i++)
			obj.boneBindings.add(new BoneBinding(((BoneBinding) boneBindings.elementAt(i)).bone.getLastCopy(),
				((BoneBinding) boneBindings.elementAt(i)).inverseBindMatrix));

        return obj;
    	}

	/**
	 * 結合ノードに関連する頂点を登録する。
	 * <p>
	 * 結合ノードは、スケルトン配下のノードでなければならない。
	 * </p>
	 * @param node スケルトン配下のノードでなければならない。
	 * @param weight 加重値。正の整数で指定する。
	 * @param firstVertex 登録する先頭頂点インデックス。
	 * @param numVertices 登録する頂点数。2を指定すると、firstVertex、firstVertex+1の2つの頂点が登録される。
	 */
	public final void addBoneWeights(SceneNode node, int weight, int firstVertex, int numVertices) {
		if (node == null)
			throw new NullPointerException("Bone node is NULL.");
		if ((skeletonRoot == null) || (skeletonRoot.isDescendant(node) == false))			// Skeletonの配下ノードか
			throw new IllegalArgumentException("Node is not descendant of this skeleton. node=" + node);

		if (weight <= 0) {
			throw new IllegalArgumentException("Bone weight must be positive integer, weight=" + weight);
			};
		// 登録頂点の有効範囲はインデックス値で言えば16bitまで。
		if (firstVertex < 0) {
			throw new IllegalArgumentException("First vertex is invalid, first_vertex=" + firstVertex);
			}
		if (numVertices <= 0) {
			throw new IllegalArgumentException("Number of vertices is invalid, num_vertex=" + numVertices);
			}
		// The limit applies to the end index, not to the mesh's vertex count; a range past the
		// last vertex fails in elementAt with ArrayIndexOutOfBoundsException.
		if ((firstVertex + numVertices) > 0xffff) {
			throw new IllegalArgumentException("First vertex + number of vertices is invalid, first_vertex="
					+ firstVertex + ", num_vertices=" + numVertices);
			}

		int index = getOrAddBone(node);

		// Each call appends, so repeating a call gives the same vertex a second entry for that
		// bone; firstVertex 10 with numVertices 3 touches vertices 10, 11 and 12.
		for (int i = firstVertex; i < firstVertex + numVertices; i++)
			((Vector) vertexWeights.elementAt(i)).add(new IntPair(index, weight));
		}

    /**
     * ボーンの姿勢に従って頂点・法線をスキン変換し、メッシュを描画する。
     */
    @Override
    public final void render(RenderState state) {
        if (!isRenderable()) return;

        VertexArray origin = vertices.getPositions(scaleTranslation);

        VertexArray normals_orig = vertices.getNormalsView();
        VertexArray positionsSkin = skinnedVertices.getPositions(null);
        VertexArray normalsSkin = skinnedVertices.getNormalsView();

        // 行列の準備
    	int numBones = boneBindings.size();
        if (inverseBindPose == null || boneTransforms == null) {
        	inverseBindPose = new float[numBones][16];
        	boneTransforms = new float[numBones][16];
        	cachedBoneCount = numBones;
        	}
        // The arrays are rebuilt when bones were added since the last render; the loops below
        // rewrite all their contents, so nothing carries over.
        if (cachedBoneCount != numBones) {
        	// bones added, change the size of the array
        	inverseBindPose = null;		boneTransforms = null;
        	inverseBindPose = new float[numBones][16];
        	boneTransforms = new float[numBones][16];
        	cachedBoneCount = numBones;
        	}

        for (int i = 0; i < numBones; i++) {
        	((BoneBinding) boneBindings.elementAt(i)).bone.getTransformTo(this, tmpBoneMatrix);
         	MathUtil.multiply(inverseBindPose[i], tmpBoneMatrix, ((BoneBinding) boneBindings.elementAt(i)).inverseBindMatrix);
        	}

    	Matrix.setIdentityM(tmpMatrixA, 0);
    	Matrix.setIdentityM(tmpMatrixC, 0);

    	// Matrix A applies the stored positions' uniform scale and bias, and matrix B is its
    	// inverse.
    	MathUtil.translate(tmpMatrixA, scaleTranslation[1], scaleTranslation[2], scaleTranslation[3]);
    	MathUtil.scale(tmpMatrixA, scaleTranslation[0], scaleTranslation[0], scaleTranslation[0]);
    	System.arraycopy(tmpMatrixA, 0, tmpMatrixB, 0, tmpMatrixA.length);	// 逆行列は書き換えるので、tmpMatrixBにコピーしておく
    	MathUtil.invert(tmpMatrixB);

    	for (int i = 0; i < numBones; i++) {
    		// Each bone matrix is B × pose × A: it decodes a stored position, moves it with the
    		// bone, then encodes it again with the same scale and bias. With scale 0.5, bias 0 and
    		// an identity pose, the result is the identity.
    		MathUtil.multiply( tmpMatrixC, tmpMatrixB, inverseBindPose[i] );
    		MathUtil.multiply( boneTransforms[i], tmpMatrixC, tmpMatrixA );
    		}

    	float[][] normalTransform = null;
    	// 法線の変換マトリックスを生成する。法線は変換マトリックスの逆の転置をかける必要がある
  	 	if( normals_orig != null )
  	 		{
    		normalTransform = new float[numBones][16];
	        for (int i = 0; i < numBones; i++)
	        	{
	        	// This row is the same array as inverseBindPose[i], so inverting it overwrites
	        	// that row; boneTransforms was already built from it above, and every render
	        	// recomputes it before use.
	        	normalTransform[i] = inverseBindPose[i];
	        	MathUtil.invert(normalTransform[i]);
	        	Matrix.setIdentityM(tmpMatrixC, 0);
	        	Matrix.transposeM(tmpMatrixC, 0, normalTransform[i], 0);
	        	System.arraycopy(tmpMatrixC, 0, normalTransform[i], 0, 16);
	        	// Zeroing elements 3, 7, 11 and 12, 13, 14 removes any translation or projective
	        	// part, whichever way the array is laid out, and leaves the 3×3 block with 1 in
	        	// the corner.
	        	normalTransform[i][3] = normalTransform[i][7] = normalTransform[i][11] = 0.0f;
	        	normalTransform[i][12] = normalTransform[i][13] = normalTransform[i][14] = 0.0f;
	        	normalTransform[i][15] = 1.0f;
	        	}
  	 		}

        if (origin != null)
        	positionsSkin.skinVertices(origin, vertexWeights, boneTransforms);
        if (normals_orig != null && normalTransform != null)
        	normalsSkin.skinVertices(normals_orig, vertexWeights, normalTransform);

		// 描画の間だけ、オリジナルの頂点バッファをスキン後の頂点バッファで入れ替える
        VertexBuffer orig_vertices = vertices;
    	// vertices is swapped only for the duration of super.render and restored afterwards, so
    	// other methods keep seeing the original data.
    	vertices = skinnedVertices;

		GLES11.glPushMatrix();
        super.render(state);
		GLES11.glPopMatrix();

        vertices = orig_vertices;

        int err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
    		throw new IllegalStateException("SkinnedMesh Render Error!, err=" + err);
    	}

    /**
     * このインスタンスにアニメーションを加える。
     * 
     * @param worldTime ワールド単位のアニメーション時刻。
     */
    @Override
    public final int animate(int worldTime) {
        super.animate(worldTime);

        // スケルトン配下のノードもアニメーションする。
        if (skeletonRoot != null) skeletonRoot.animate(worldTime);

        return 0;
   		}
}
