/*
 * Sets one scene node up as a fixed-function OpenGL light during render pass 1. The mode selects
 * ambient, directional, point or spot parameters, and the position and direction come from the
 * node's transform. Each render claims the next GL light slot from state.lightCount, so the order
 * in which lights render within a pass decides which GL_LIGHTn each one uses. animate blends
 * colour, intensity, spot angle and spot exponent from in-range animation tracks, weighted by
 * their controllers, and writes the results into the fields that render reads;
 * insertAnimationTrack forces those four properties through to the base class.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.FloatBuffer;

/**
 * ライトオブジェクト。環境光、指向性光源（Parallelライト）、点光源、スポットライト
 * をレンダリング中の光源としてOpenGLのライトに設定する。ライトの位置・向きは、このノードのTransformを使用する。
 * <p>
 * モード値: 128=環境光, 129=指向性光源, 130=点光源, 131=スポットライト
 * </p>
 */
public final class Light extends SceneNode {
 	private int mode;				// ライトタイプ
	/**
	 * Kept as 0x00RRGGBB: the constructor and setColor clear the top byte, and animate keeps
	 * whatever top byte is already there.
	 */
	private int color;				// ライトの色(RGB)
	/**
	 * Multiplies each colour channel in render; animate may set it to any blended value, including
	 * values above 1.
	 */
	private float intensity;	    // 明るさ
	private float constantAttenuation;	// 距離によらない一定の減衰係数
	private float linearAttenuation;	// 距離に対する線形の減衰係数
	private float quadraticAttenuation;	// 距離の二乗に対する減衰係数
	/**
	 * In degrees, limited to 0..90 by setSpotAngle and capped at 90 by animate; render passes it
	 * straight to GL_SPOT_CUTOFF.
	 */
	private float spotAngle;			// スポットライトの放射角度。
	/**
	 * setSpotExponent accepts 0..128, and animate caps a blended value at 128.
	 */
	private float spotExponent;			// スポットライトの放射指数。

// 指向性光源・スポットライトの向きは、ライトTransformのZ軸から求める。

	/**
	 * コンストラクタ。モードは指向性光源(129)、color=0xffffff(白色), intensity=1.0,
	 * 減衰係数は(1.0, 0.0, 0.0)、スポット角45度、スポット指数0.0で初期化する。
	 */
	public Light() {
		mode = 129;
		color = 0x00ffffff;
		intensity = 1.0f;
		constantAttenuation = 1.0f;
		linearAttenuation = 0.0f;
		quadraticAttenuation = 0.0f;
		spotAngle = 45.0f;
		spotExponent = 0.0f;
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
    	Light obj = (Light) r;
        if (obj == null)  obj = new Light();

        super.copyInto(obj);

        obj.mode                 = mode;
        obj.color                = color;
        obj.intensity            = intensity;
        obj.constantAttenuation       = constantAttenuation;
        obj.linearAttenuation    = linearAttenuation;
        obj.quadraticAttenuation = quadraticAttenuation;
        obj.spotAngle = spotAngle;
        obj.spotExponent = spotExponent;

        return obj;
    	}

   	/**
	 * 光源の輝度を設定する。デフォルトは1.0。
	 * 
	 * @param value 光源の輝度
	 */
	public final void setIntensity(float value) {
		intensity = value;
		}

	/**
	 * 光源からの距離による輝度の減衰を設定する。
	 * 《 1.0 / (ant + k0 * dist + k1 * dist^2) 》
	 * の係数のそれぞれのパラメータに対応する。
	 * いずれも0以上で、すべてが0であってはならない。
	 * デフォルトはant=1.0, k0=0.0, k1=0.0
	 * 
	 * @param ant 距離によらない一定の減衰係数
	 * @param k0 距離に対して線形に効く減衰係数
	 * @param k1 距離の自乗に対して効く減衰係数
	 */
	public final void setAttenuation(float ant, float k0, float k1) {
		// Negative factors are rejected first, then the all-zero case, because a zero denominator
		// would leave the attenuation formula undefined.
		if (ant < 0.0f || k0 < 0.0f || k1 < 0.0f) {
			throw new IllegalArgumentException("Attenuation parameters is invalid, ant=" + ant + ", linear=" + k0 + ", quadratic=" + k1);			
			}

		if (ant == 0.0f && k0 == 0.0f && k1 == 0.0f) {
			throw new IllegalArgumentException("Attenuation parameters is invalid, ant=" + ant + ", linear=" + k0 + ", quadratic=" + k1);			
			}

		constantAttenuation = ant;
		linearAttenuation = k0;
		quadraticAttenuation = k1;
		}

	/**
	 * RGB各成分(各8bit)で色指定を行う。
	 * デフォルト 16777215 (0x ff_ff_ff)。
	 *
	 * @param value RGB色
	 */
	public final void setColor(int value) {
		value &= 0x00ffffff;			// 入力値のalpha部分は無視する。
		color = value;
		}

    /**
     * AnimationTrackインスタンスを追加する。
     * 対象プロパティが以下のいずれかであれば、forceにかかわらずtrueを指定して上位クラスに渡す。
     * <ul>
     * <li>COLOR(258)
     * <li>INTENSITY(265)
     * <li>SPOT_ANGLE(273)
     * <li>SPOT_EXPONENT(274)
     * </ul>
     * 
     * @param track 追加するAnimationTrackインスタンス。
     */
    @Override
    public final void insertAnimationTrack(AnimationTrack track, boolean force) {
    	// Tracks for colour, intensity, spot angle or spot exponent are always passed on with force
    	// set to true; other tracks keep the caller's flag.
    	int prop = track.property;
    	// このライトが扱うアニメーション種類の判定
    	boolean valid = ((prop == 258) || (prop == 265) || (prop == 273) || (prop == 274));

        super.insertAnimationTrack(track, valid || force);
    	}

    /**
     * ライト設定パスにおいて、このライトをOpenGLのライト(GL_LIGHT0～)として設定する。
     */
    @Override
    public final void render(RenderState state) {
    	// Lights are set only in pass 1.
    	if (state.pass != 1) return;

    	// state.lightCount counts the lights already placed in this pass, so the third light gets
    	// GL_LIGHT2. The count must stay below GL_MAX_LIGHTS.
    	int lightNumber = GLES11.GL_LIGHT0 + state.lightCount;		// 使用するライト番号。設定したライトの数を数えて割り当てる。
    	++state.lightCount;

        float[] black = { 0, 0, 0, 1 };
        // Each channel is scaled to 0..1 and multiplied by intensity, so color 0x00FF8000 with
        // intensity 0.5 gives RGB (0.5, about 0.251, 0). The fourth entry is computed the same way
        // from the top byte of color.
        float[] colorRGBA = { ((color & 0x00ff0000) >> 16) * intensity / 255.0f,
        					  ((color & 0x0000ff00) >> 8) * intensity / 255.0f, 
        					  ((color & 0x000000ff) >> 0) * intensity / 255.0f, 
        					  ((color & 0xff000000) >> 24) * intensity / 255.0f 
        					};
        // applyTo fills a fresh Transform with this node's transform, and getMatrix gives the 16
        // floats that the mode branches below read.
        Transform trans = new Transform();
    	applyTo(trans);
    	float[] matrix = new float[16];
    	trans.getMatrix(matrix);

    	GLES11.glEnable( GLES11.GL_LIGHTING );
        GLES11.glEnable( lightNumber );

        // An ambient light contributes only ambient colour, because its diffuse and specular are
        // black, so its position and direction have no effect. Every non-spot branch sets the
        // cutoff to 180, which turns spot behaviour off; the GL light slot would otherwise keep a
        // cutoff left by a spot light rendered there earlier.
        if (mode == 128) {
        	GLES11.glLightfv(lightNumber, GLES11.GL_AMBIENT, FloatBuffer.wrap( colorRGBA ) );							//環境光の色。
        	GLES11.glLightfv(lightNumber, GLES11.GL_DIFFUSE, FloatBuffer.wrap( black ) );								//環境光の拡散光成分は出さない。
        	GLES11.glLightfv(lightNumber, GLES11.GL_SPECULAR, FloatBuffer.wrap( black ) );							//環境光の反射光ハイライトは出さない。
        	GLES11.glLightf( lightNumber, GLES11.GL_SPOT_CUTOFF,	180.0f );
        	}
        else 
        if ( mode == 129 ) {
        	// w = 0 makes GL treat this as a direction rather than a point; elements 2, 6 and 10
        	// of the matrix supply it.
        	float[] lightVector = new float[] { matrix[2], matrix[6], matrix[10], 0 };
                        
        	GLES11.glLightfv( lightNumber, GLES11.GL_POSITION, FloatBuffer.wrap( lightVector ) );   				// 指向性光源。
        	GLES11.glLightfv( lightNumber, GLES11.GL_AMBIENT, FloatBuffer.wrap( black ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_DIFFUSE, FloatBuffer.wrap( colorRGBA ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_SPECULAR, FloatBuffer.wrap( colorRGBA ) );
        	GLES11.glLightf( lightNumber, GLES11.GL_SPOT_CUTOFF, 180.0f );
        	}
        else 
        if ( mode == 130 ) {
        	// w = 1 marks a positional light; elements 3, 7 and 11 of the matrix give its
        	// position.
        	float[] vctPos = new float[] { matrix[3], matrix[7], matrix[11], 1 };

        	GLES11.glLightfv( lightNumber, GLES11.GL_POSITION, FloatBuffer.wrap( vctPos ) );    					// 点光源
        	GLES11.glLightfv( lightNumber, GLES11.GL_AMBIENT, FloatBuffer.wrap( black ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_DIFFUSE, FloatBuffer.wrap( colorRGBA ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_SPECULAR, FloatBuffer.wrap( colorRGBA ) );
        	GLES11.glLightf( lightNumber, GLES11.GL_SPOT_CUTOFF, 180.0f );
        	}
        else 
        if ( mode == 131 ) {
        	float[] vctPos = new float[] { matrix[3], matrix[7], matrix[11], 1 };
        	// This negates the vector that a directional light passes as GL_POSITION. The spot
        	// therefore shines the same way a directional light with this transform would.
        	float[] vctDir = new float[] { - matrix[2], - matrix[6], - matrix[10], 0 };

        	GLES11.glLightfv( lightNumber, GLES11.GL_POSITION, FloatBuffer.wrap( vctPos));    						// スポットライト光源。
        	GLES11.glLightfv( lightNumber, GLES11.GL_AMBIENT, FloatBuffer.wrap( black ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_DIFFUSE, FloatBuffer.wrap( colorRGBA ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_SPECULAR, FloatBuffer.wrap( colorRGBA ) );
        	GLES11.glLightfv( lightNumber, GLES11.GL_SPOT_DIRECTION, FloatBuffer.wrap( vctDir ) );					
        	GLES11.glLightf( lightNumber, GLES11.GL_SPOT_EXPONENT, spotExponent );												// 放射状指数の指定（角度内の中心ほど明るくなる指数）
        	GLES11.glLightf( lightNumber, GLES11.GL_SPOT_CUTOFF, spotAngle );															// 放射角（開き角）
        	}
        else {
        	// mode is only assigned by the constructor, by setMode after validation and by
        	// copyInto from another Light, so this branch is not reached in practice.
        	throw new IllegalArgumentException( "Invalid light mode, mode=" + mode );
        	}

        // Attenuation is set for every mode; GL applies it only to positional lights, not to the
        // directional (w = 0) case.
        GLES11.glLightf( lightNumber, GLES11.GL_CONSTANT_ATTENUATION, constantAttenuation );			// (1/[ant + (k0 x dist) + (k1 x dist^2)]) = 実質的な輝度
        GLES11.glLightf( lightNumber, GLES11.GL_LINEAR_ATTENUATION, linearAttenuation);
        GLES11.glLightf( lightNumber, GLES11.GL_QUADRATIC_ATTENUATION, quadraticAttenuation);
    	}

	/**
	 * ライトモードを設定する。
	 * <ul>
	 * <li>128: 環境光</li>
	 * <li>129: 指向性光源（パラレルライト）</li>
	 * <li>130: 点光源</li>
	 * <li>131: スポットライト</li>
	 * </ul>
	 * デフォルトは129である。
	 *
	 * @param value ライトモード値
	 */
	public final void setMode(int value) {
		if ( !( ( value == 128 ) || ( value == 129 ) || ( value == 130 ) || ( value == 131 ) ) ) {
			throw new IllegalArgumentException( "Mode is invalid, mode=" + value );
			}

		mode = value;
		}

	/**
	 * Accepts 0..90 degrees inclusive; animate caps blended angles at 90 but does not check the
	 * lower end.
	 */
	public final void setSpotAngle( float angle ) {
		if( angle < 0.0f || angle > 90.0f )
			throw new IllegalArgumentException( "Spot angle is invalid, angle=" + angle );

		spotAngle = angle;
    	}

	/**
	 * Accepts 0..128 inclusive, the same range animate caps at the top.
	 */
	public final void setSpotExponent( float exponent ) {
		if( exponent < 0.0f || exponent > 128.0f )
			throw new IllegalArgumentException( "Spot exponent is invalid, exponent=" + exponent );

		spotExponent = exponent;
		}

    @Override
    public final int animate( int it ){
		super.animate(it);

    	// Each property keeps a weighted sum and a count. A count of zero means no active track
    	// touched that property, and its field is then left unchanged rather than set to zero.
    	float[] newColor = new float[] { 0, 0, 0 };				// RGB
    	float newIntensity = 0;
    	int ctColor = 0;
    	int ctIntensity = 0;
    	float newSpotAngle = 0;
    	int ctSpotAngle = 0;
    	float newSpotExponent = 0;
    	int ctSpotExponent = 0;

        for ( int i = 0; i < animationTracks.size(); i++ ) {
            AnimationTrack aniTrack = getAnimationTrack( i );
            KeyframeSequence sequence = aniTrack.sequence;
            AnimationController controller = aniTrack.controller;
            int prop = aniTrack.property;

            // A track adds nothing if it has no controller, or if its controller is out of range
            // or has weight 0.
            if ( controller == null ) continue;
            if( !controller.isInRange( it ) ) continue;

            float ctWeight = controller.getWeight();
            // The controller maps world time to a position in the sequence, and the keyframe
            // sequence turns that position into values.
            float paramT = controller.evaluate (it);

            switch( prop ) {
                case 258:	// COLOR
                	float[] cVal = new float[] { 1, 1, 1 };
                    sequence.evaluate( paramT, cVal );
                    newColor[ 0 ] += cVal[ 0 ] * ctWeight;
                    newColor[ 1 ] += cVal[ 1 ] * ctWeight;
                    newColor[ 2 ] += cVal[ 2 ] * ctWeight;
                    ctColor++;
	            	break;
        	    case 265:	// INTENSITY
                	float[] iVal = new float[] { 1 };
                    sequence.evaluate( paramT, iVal );
                    newIntensity += iVal[ 0 ] * ctWeight;
                    ctIntensity++;
	            	break;
        	    case 273:	// SPOT_ANGLE
        	    	iVal = new float[] { 1 };
                    sequence.evaluate( paramT, iVal );
                    newSpotAngle += iVal[ 0 ] * ctWeight;
                    ctSpotAngle++;
	            	break;
        	    case 274:	// SPOT_EXPONENT
        	    	iVal = new float[] { 1 };
                    sequence.evaluate( paramT, iVal );
                    newSpotExponent += iVal[ 0 ] * ctWeight;
                    ctSpotExponent++;
	            	break;
    	        }
    		}

        if ( ctColor != 0 ) {
        	// Weighted channel sums are capped at 1 before scaling to 0..255: two colour tracks at
        	// weight 0.5 with red 1.0 and 0.6 sum to 0.8, which gives red 204.
        	int r = ( int )( MathUtil.min( 1.0f, newColor[ 0 ]) * 255.0f );
        	int g = ( int )( MathUtil.min( 1.0f, newColor[ 1 ]) * 255.0f );
        	int b = ( int )( MathUtil.min( 1.0f, newColor[ 2 ]) * 255.0f );

        	// AlphaChannelは変更しないまま色だけ変更する。
        	color = ( color & 0xff000000 ) | ( r << 16 ) | ( g << 8 ) | ( b << 0 );
    		}

        if ( ctIntensity != 0 ) {
        	// The blended intensity is used as it is, without clamping.
        	intensity = newIntensity;
    		}
        
        if ( ctSpotAngle != 0 ) {
        	spotAngle = MathUtil.min( 90.0f, newSpotAngle );
    		}

        if ( ctSpotExponent != 0 ) {
        	spotExponent = MathUtil.min( 128.0f, newSpotExponent );
    		}
       	
  		return 0;

    	}	
	}
