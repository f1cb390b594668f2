package graphics3d;

/**
 * アニメーションの動作を制御する。
 * 有効時刻範囲、進行速度、基準値と基準時刻、ブレンディング用の重みを保持し、
 * 指定時刻におけるアニメーションシーケンス上の位置を計算する。
 */
public final class AnimationController extends Group {
    private int			rangeStart;			// 有効なアニメーション範囲を指定する、開始フレームの割り当て値。
    private int			rangeEnd;		    // 有効なアニメーション範囲を指定する、終了フレームの割り当て値。
    private float		rate;			    // このコントローラを通過するアニメーション時間の、基準に対する進行比率を表す。
                                                        // たとえば２倍速で進むアニメーションはrate==2.0で表す。負値指定時は逆再生になる。
    private float		weight;			    // アニメーションのブレンディングに使う重み係数。
    /**
     * baseValue is the sequence position at referenceTime; referenceTime starts at 0.
     */
    private float		baseValue;
    private int		    referenceTime;

    /**
     * AnimationControllerインスタンスを新規作成する。
     */
    public AnimationController() {
        rangeStart          = 0;
        rangeEnd            = 0;
        rate                = 1;
        weight              = 1;
        baseValue           = 0;
    	}

    /**
     * 指定時刻におけるアニメーションシーケンス上の位置を返す。
     *
     * @param time 時刻値。
     * @return 基準値に、基準時刻からの経過時間と進行速度の積を加えた値。
     */
    public final float evaluate(int time) {
        // Example: base 10, rate 2, reference 100 and time 150 give 110. A negative rate runs
        // backward.
        return baseValue + rate * (time - referenceTime);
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
    	AnimationController obj = (AnimationController) r;
        if (obj == null)  obj = new AnimationController();

        super.copyInto(obj);

        obj.rangeStart          = rangeStart;
        obj.rangeEnd            = rangeEnd;
        obj.rate                = rate;
        obj.baseValue           = baseValue;
        obj.referenceTime       = referenceTime;
        obj.weight              = weight;

        return obj;
    	}

    /**
     * 重み係数を設定する。重み係数はアニメーションのブレンディング（合成）に使われる。
     * 重みが0のばあいには、isInRange()は常にfalseを返す。
     *
     * @param wt アニメーションの重み。
     */
    public final void setWeight(float wt) {
    	weight = wt;
    	}

    /**
     * 指定時刻における現在の位置を基準値とし、その時刻からの進行速度を設定する。
     *
     * @param rt 進行速度。
     * @param time 基準とする時刻。
     */
    public final void setSlope(float rt, int time) {
        // This is evaluated with the old rate and reference before they change, so the position
        // stays continuous at time.
        baseValue = evaluate(time);
        rate = rt;
        referenceTime = time;
    	}

    /**
     * このコントローラが動作する開始・終了時刻を設定する。
     * 開始時刻と終了時刻を同じ値にするとアニメーションが永続的に有効になる。
     *
     * @param st 有効時刻範囲の開始時刻。
     * @param et 有効時刻範囲の終了時刻。
     */
    public final void setRange(int st, int et) {
        rangeStart	= st;
        rangeEnd	= et;
    	}

	/**
	 * アニメーションの重み係数を返す。
	 *
	 * @return 重み係数を返す。
	 */
	public final float getWeight() {
	     	   	 return weight;
	}

   	/**
    * 基準値と基準時刻を設定する。
    *
    * @param value 基準値。
    * @param time 基準時刻。
    */
    public final void setValueAt( float value, int time )
        {
        baseValue = value;
        referenceTime = time;
      	}   	  	 

    /**
     * 指定のアニメーションフレームが有効な範囲にあるかを返す。
     * weightが0.0の場合はfalseを返す。
     *
     * @param frame 時刻値.
     * @return 有効な範囲にあればtrue。
     */
    public final boolean isInRange( int frame )
        {
        // The range is half-open: start 10 and end 20 cover frames 10 to 19. Equal bounds mean
        // always in range.
        if ( weight == 0 ) return false;
    	if ( rangeStart == rangeEnd) return true;// endless animation
        if ( frame >= rangeStart && frame < rangeEnd ) return true;// animating
        else return false; // stop animation
    	}
  	}
