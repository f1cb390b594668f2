/*
 * Holds a 2D image as a byte array in one of five formats, built from raw bytes, from palette
 * indices or from packed ARGB integers. The constructors check the size and, where one is passed
 * in, the format, then allocate width × height × bytesPerPixel bytes and fill them. copyInto
 * builds a new image through the data constructor or through the private empty one, depending on
 * ownsPixels. render refills the array from the bottom-left of the current framebuffer, and
 * getPixels returns the live array, so writing through it changes the image itself.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.ByteBuffer;

/**
 * 2D画像のクラス。レンダリング時にはフレームバッファーの描画内容を読み出し、
 * Image2D内部の配列にコピーする。
 * <p>
 * フォーマット値: 96=ALPHA, 97=LUMINANCE, 98=LUMINANCE_ALPHA, 99=RGB, 100=RGBA
 * </p>
 */
public final class Image2D extends Group {
 	/**
 	 * One of 96 to 100; bytesPerPixel and getGlFormat throw for any other value, so every
 	 * constructor that takes a format checks it before either is called.
 	 */
 	private int		format;			// 画像のフォーマット
    public int		width;			// 画像幅
    public int		height;			// 画像高さ

    private byte[]		pixels;			// 画像本体。
    /**
     * Decides in copyInto whether a new copy takes over the pixel contents (true) or starts
     * zero-filled (false); only the private constructor leaves it false.
     */
    private boolean 	ownsPixels;		// データ付きのコンストラクタで生成されたものならばtrue。

	/**
	 * Allocates a zero-filled image with no source data; copyInto uses it for images whose
	 * ownsPixels is false.
	 */
	private Image2D(int formatClass, int w, int h) {
		format = formatClass;
        width = w;
        height = h;
        pixels = null;
        ownsPixels = false;

        if ((width <= 0) || (height <= 0)) {
        	throw new IllegalArgumentException("Width or height is invalid, width=" + width + ", height=" +height);
            }
    	if (format != 96 && format != 97 && format != 98 && format != 99 && format != 100) {
    		throw new IllegalArgumentException("Format is invalid, format=" + format);
    	}
    	
		pixels = new byte[ width * height * bytesPerPixel(format) ];
		}

    /**
     * バイト配列で渡された画像データが格納されたImage2Dを生成する。
     * dataの内容はそのまま内部配列にコピーされる。
     *
     * @param format Image2D内のピクセル（texel）形式。
     * @param width 画像の横ピクセル数。0より大きい値である必要がある。
     * @param height 画像の縦ピクセル数。0より大きい値である必要がある。
     * @param data 色情報が格納されたバイト配列。データが存在しない場合はnullを指定する。
     */
	public Image2D(int format, int width, int height, byte[] data) {
	    this.format = format;
	    this.width = width;
	    this.height = height;
	    this.pixels = null;
	    this.ownsPixels = true;

	    if ((this.width <= 0) || (this.height <= 0)) {
	        throw new IllegalArgumentException("Width or height is invalid, width=" + this.width + ", height=" +this.height);
	        }

    	if (format != 96 && format != 97 && format != 98 && format != 99 && format != 100) {
    		throw new IllegalArgumentException("Format is invalid, format=" + format);
    	}

	    int bpp = bytesPerPixel(format);
	    pixels = new byte[width * height * bpp];		// ピクセル領域を内部に確保
	    if (data != null) {
	        // Copies exactly width × height × bpp bytes, so data must be at least that long;
	        // format 99 at 4 × 2 pixels needs 24 bytes. A null data leaves the array zero-filled.
	        System.arraycopy(data, 0, pixels, 0, width * height * bpp);
	    	}
	    }

    /**
     * インデックス値で格納された画像とそのカラーパレットからImage2Dを生成する。
     * インデックスは0..255の範囲で、height * width個の画素数分のバイト配列を渡す。
     *
     * @param format Image2D内のピクセル（texel）形式。
     * @param width 画像の横ピクセル数。0より大きい値である必要がある。
     * @param height 画像の縦ピクセル数。0より大きい値である必要がある。
     * @param index インデックス値が格納されたバイト配列。
     * @param palette 色情報のパレット。フォーマットに応じたバイト数ずつ並べる。
     */
    public Image2D(int format, int width, int height, byte[] index, byte[] palette) {
        this.format			= format;
        this.width			= width;
        this.height			= height;
        pixels 				= null;
        ownsPixels			= true;

        // Unlike the other constructors, this one reports a bad size or format with
        // IllegalStateException, and null inputs with NullPointerException.
        if (palette == null || index == null) {
            throw new NullPointerException("Palette or index is NULL.");
        }
        
        if ((this.width <= 0) || (this.height <= 0)) {
            throw new IllegalStateException("Width or height is invalid, width=" + this.width + ", height=" +this.height);
            }

    	if (format != 96 && format != 97 && format != 98 && format != 99 && format != 100) {
    		throw new IllegalStateException("Format is invalid, format=" + format);
    	}
    	
        int bpp = bytesPerPixel(format);					// ピクセル当たりのバイト数
    	pixels = new byte[this.width * this.height * bpp];	// ピクセル領域を内部に作成する。

    	// The & 0xff reads each index byte as 0..255, so a stored -1 selects entry 255; with
    	// format 99 (3 bytes) that entry starts at palette offset 765, and its three bytes become
    	// the pixel.
    	for (int y = 0; y < this.height; y++)
    		for (int x = 0; x < this.width; x++)
    			for (int b = 0; b < bpp; b++)
    				pixels[ (this.width * y + x) * bpp + b ] = palette[ (index[ this.width * y + x] & 0xff) * bpp + b ];
    	}

    /**
     * 32ビット整数値で指定した、AndroidBitmap同形式の色情報の配列を渡し、Image2Dを生成する。
     * 内部配列にはR、G、B、Aの順にバイトを格納する。
     *
     * @param width 画像の横ピクセル数。0より大きい値である必要がある。
     * @param height 画像の縦ピクセル数。0より大きい値である必要がある。
     * @param argb 色情報が格納された配列。32ビット整数の上位から、Alpha, Red, Green, Blueで構成される。
     */
    public Image2D(int width, int height, int[] argb) {
        // The format is fixed to RGBA, so no format check is needed.
        format = 100;
        this.width	= width;
        this.height	= height;
        pixels		= null;
        ownsPixels	= true;

        if ((this.width <= 0) || (this.height <= 0)) {
            throw new IllegalArgumentException("Width or height is invalid, width=" + this.width + ", height=" +this.height);
            }

        pixels = new byte[width * height * bytesPerPixel(format)];		// RGBA固定なので

        int[] tmpARGB = argb;
        // A null argb is replaced by an all-zero array, which gives transparent black pixels.
        if (argb == null) {
        	tmpARGB = new int[width * height];
        	}

        // The loop runs over argb's own length and turns each integer into one 4-byte RGBA pixel;
        // 0x80FF0000 becomes R=0xFF, G=0, B=0, A=0x80.
        for (int i = 0; i < tmpARGB.length; i++) {
            int val = tmpARGB[ i ];
            pixels[ i * 4 + 3] = (byte)( val >> 24); 	// Alpha
            pixels[ i * 4 + 0] = (byte)( val >> 16); 	// Red
        	pixels[ i * 4 + 1] = (byte)( val >> 8 ); 	// Green
        	pixels[ i * 4 + 2] = (byte)( val >> 0 ); 	// Blue
            }
    	}

    /**
     * 画像フォーマットから、データ要素当たりのバイト数を計算して返す。
     *
     * @param format 画像データのフォーマット。
     * @return バイト数を返す。
     */
    private static int bytesPerPixel(int format) {
        switch (format) {
        	case 96:	// ALPHA
        		return 1;
        	case 97:	// LUMINANCE
        		return 1;
        	case 98:	// LUMINANCE_ALPHA
        		return 2;
            case 99:	// RGB
               	return 3;
            case 100:	// RGBA
              	return 4;
        	}
        throw new IllegalStateException("Format is unknown, format=" + format);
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
    	Image2D obj = (Image2D) r;
        // Only a new target gets pixel data here; a given r receives just the base-class fields.
        // The data constructor copies pixels into a fresh array, so the duplicate does not share
        // storage with this image.
        if (obj == null) {
        	if (ownsPixels) {
            	obj = new Image2D(format, width, height, pixels);
            	} 
        	else {
               	obj = new Image2D(format, width, height);
            	}
            }

        super.copyInto(obj);

        return obj;
    	}

    /**
     * グラフィクスハードウェア上のフレームバッファーの描画内容を読み出し、内部配列にコピーする。
     * 
     * コピーの際、OpenGLES仕様のとおり左下が座標の原点(0, 0)になるので注意すること。
     *
     * @param state 現在のレンダリング状態を保持するRenderState構造体への参照。
     */
    @Override
    public final void render(RenderState state)  {
        // Reads a width × height block starting at the bottom-left corner as RGBA, the one format
        // ES 1.1 always reads back, whose rows need no padding; then keeps this image's channels
        // (luminance from red).
        int bpp = bytesPerPixel(format);
        byte[] rgba = new byte[width * height * 4];
        GLES11.glReadPixels(0, 0, width, height, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, ByteBuffer.wrap(rgba));
        // This picks the source byte for each destination byte: ALPHA takes offset 3, the second
        // byte of LUMINANCE_ALPHA takes offset 3, and every other byte b takes offset b. So
        // LUMINANCE_ALPHA pixel i gets rgba[4i] and rgba[4i+3].
        for (int i = 0; i < width * height; i++)
            for (int b = 0; b < bpp; b++)
                pixels[i * bpp + b] = rgba[i * 4 + ((format == 96 || (format == 98 && b == 1)) ? 3 : b)];
   		}

 	/**
    * この2D画像のデータフォーマットを返す。
    * 
    * @return 2D画像のデータフォーマットを返す。
    */
   	public final int getFormat() { return format; }

 	/**
 	 * この2D画像のデータフォーマットをOpenGLESのフォーマット定数へ変換し返す。
 	 * 
 	 * @return 2D画像のデータフォーマットを返す。
 	 */
 	public final int getGlFormat() {
 		int _format;

        // Maps each format value to the GLES11 constant of the same name.
        switch (format) {
        	case 96:
        		_format = GLES11.GL_ALPHA;
        		break;
        	case 97:
        		_format = GLES11.GL_LUMINANCE;
        		break;
        	case 98:
        		_format = GLES11.GL_LUMINANCE_ALPHA;
        		break;
            case 99:
            	_format = GLES11.GL_RGB;
            	break;
            case 100:
              	_format = GLES11.GL_RGBA;
            	break;
     	default:
    		throw new IllegalStateException("Image format is unknown, format=" + format);
            }

        return _format;
	 	}
    
	/**
	 * この2D画像のピクセルデータの参照を返す。
     * 
	 * @return 配列の参照を返す。
	 */
	public final byte[] getPixels() { return pixels; }
	}
