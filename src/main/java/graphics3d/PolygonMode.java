/*
 * Stores culling, winding, shading, two-sided lighting and perspective-hint settings, and writes
 * all of them to OpenGL when rendered in pass 2. The mode setters accept only the listed values
 * and throw IllegalArgumentException otherwise, so render's IllegalStateException branches run
 * only if a field holds some other value. localCameraEnabled is stored and copied but never
 * applied. After applying the settings, render checks glGetError and throws if an error is
 * pending.
 */
package graphics3d;

import android.opengl.GLES11;

/**
 * ポリゴンの描画モード。カリング、面の頂点並び方向、シェーディング、両面ライティング、
 * パース補正の設定をOpenGLに適用する。
 * <p>
 * カリングモード値: 160=裏面カリング, 161=表面カリング, 162=カリングなし<br/>
 * 頂点並び方向値: 168=GL_CCWを表面とする, 169=GL_CWを表面とする<br/>
 * シェーディングモード値: 164=フラット, 165=スムース
 * </p>
 */
public final class PolygonMode extends Group {

	private int			cullingMode;	// カリングモード
	private int			windingMode;	// 面の頂点並び方向
	private int			shadingMode;	// シェーディングモード（ポリゴン単位か、頂点単位か）
	private boolean 	twoSidedLightingEnabled;	// 両面ライティングの有効・無効

	private boolean 	localCameraEnabled;		// ローカルカメラ指定の有無（描画には使用していない）。
	private boolean 	 	perspectiveCorrectionEnabled;	// パース補正の有効・無効

    /**
     * コンストラクタ。カリングモードには160、頂点並び方向には168、シェーディングモードには165、フラグはすべてtrue値が指定される。
     */
    public PolygonMode() {
        cullingMode	= 160;
        windingMode = 168;
        shadingMode	= 165;
        twoSidedLightingEnabled = true;
        localCameraEnabled = true;
        perspectiveCorrectionEnabled = true;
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
    	PolygonMode obj = (PolygonMode) r;
        if (obj == null)  obj = new PolygonMode();

        super.copyInto(obj);

        obj.cullingMode           = cullingMode;
        obj.windingMode           = windingMode;
        obj.shadingMode           = shadingMode;
        obj.twoSidedLightingEnabled       = twoSidedLightingEnabled;
        obj.localCameraEnabled    = localCameraEnabled;
        obj.perspectiveCorrectionEnabled = perspectiveCorrectionEnabled;

        return obj;
    	}

    /**
     * 指定されたカリングモードが有効な値であるかをチェックする。
     *
     * @param cullingMode モード値。160, 161, 162のいずれかでなければならない。
     */
    private static void checkCullingMode(int cullingMode) {
    	// The order of the cases does not matter; any other value falls through to the throw.
    	switch(cullingMode) {
    	case 162:
    	case 160:
    	case 161:
    		return;
    		}
    	throw new IllegalArgumentException( "invalid mode: " + cullingMode );
		}

    /**
     * カリングモードを設定する。
     * 
     * @param mode モード値。160(裏面カリング), 161(表面カリング), 162(カリングなし)のいずれかでなければならない。
     */
    public final void setCullingMode(int mode) {
    	checkCullingMode(mode);

    	cullingMode = mode;
    	}

    @Override
    public final void render(RenderState state) {
        // Applied only in pass 2. GL keeps these settings globally, so every
        // call writes all of them rather than relying on earlier state.
        if (state.pass != 2) return;

    	// 面の頂点並び方向の指定
    	switch (windingMode) {
        // 168 makes counter-clockwise triangles front faces and 169 clockwise ones; the culling
        // step below decides which of those sides is dropped.
        case 168:
        	GLES11.glFrontFace( GLES11.GL_CCW );
            break;
        case 169:
       		GLES11.glFrontFace( GLES11.GL_CW );
            break;
        default:
        	throw new IllegalStateException( "Winding mode is invalid, mode=" + windingMode );
    		}

        // カリングモードの指定
        switch (cullingMode) {
        // 160 drops back faces, 161 drops front faces and 162 turns culling off so both sides are
        // drawn; which side counts as front comes from the winding set just above.
        case 160:
    		GLES11.glEnable( GLES11.GL_CULL_FACE );
    		GLES11.glCullFace( GLES11.GL_BACK );
            break;
        case 161:
    		GLES11.glEnable( GLES11.GL_CULL_FACE );
    		GLES11.glCullFace( GLES11.GL_FRONT );
            break;
        case 162:
    		GLES11.glDisable( GLES11.GL_CULL_FACE );
            break;
        default:
        	throw new IllegalStateException( "Culling mode is invalid, mode=" + cullingMode );
    		}

       	// With two-sided lighting, GL lights back faces using reversed normals; the flag is
       	// written as 1 or 0 on every call.
       	if (twoSidedLightingEnabled)
       		GLES11.glLightModelf( GLES11.GL_LIGHT_MODEL_TWO_SIDE, 1 );
       	else
       		GLES11.glLightModelf( GLES11.GL_LIGHT_MODEL_TWO_SIDE, 0 );

        // シェーディングモードの指定
        switch (shadingMode) {
        case 164:
      		GLES11.glShadeModel( GLES11.GL_FLAT );		// 面全体を1つの色で塗る。
            break;
        case 165:
        	GLES11.glShadeModel( GLES11.GL_SMOOTH);		// 頂点の色変化にしたがって面塗りの色補間を行う。
            break;
        default:
        	throw new IllegalStateException( "Shading mode is invalid, mode=" + shadingMode );
    		}

        // Perpective Correction
        if (perspectiveCorrectionEnabled)
        	GLES11.glHint( GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_NICEST );

        else
        	GLES11.glHint( GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_FASTEST );

        // glGetError returns the oldest unreported error flag, which may come from GL calls made
        // before this render and not only from the settings above.
        int err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
    		throw new IllegalStateException("PolygonMode Render Error!, err=" + err);
		}

    /**
     * 両面ライティングを行うかどうかを指定する。
     * DEFAULT: true
     * 
     * @param enable 有効であればtrue , 無効であればfalse
     */
    public final void setTwoSidedLightingEnabled(boolean enable) {
    	twoSidedLightingEnabled = enable;
    	}

    /**
     * 面の頂点並び方向を設定する。
     * DEFAULT: 168
     *
     * @param mode 168(GL_CCWを表面とする)または169(GL_CWを表面とする)。
     */
    public final void setWindingMode(int mode) {
    	// Only 168 and 169 are stored; anything else throws and keeps the previous value.
    	if (mode == 168 || mode == 169) {
    		windingMode = mode;
    		return;
    		}

    	throw new IllegalArgumentException( "invalid mode: " + mode );
    	}

    /**
     * ローカルカメラ指定の有無を設定する。
     * デフォルト: true
     * 
     * @param enable 有効であればtrue , 無効であればfalse
     */
    public final void setLocalCameraEnabled(boolean enable) {
    	localCameraEnabled = enable;
   		}

    /**
     * パース補正を有効にするかどうかを指定する。
     * DEFAULT: true
     * 
     * @param enable 有効であればtrue , 無効であればfalse
     */
    public final void setPerspectiveCorrectionEnabled(boolean enable) {
    	perspectiveCorrectionEnabled = enable;
   		}

    /**
     * Accepts 164 (flat) and 165 (smooth); any other value throws and keeps the previous mode.
     */
    public final void setShadingMode(int mode) {
		if ( mode == 164 || mode == 165) {
			shadingMode = mode;
			return;
			}

		throw new IllegalArgumentException( "invalid mode: " + mode );
		}
    }
