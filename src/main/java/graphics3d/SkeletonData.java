package graphics3d;

/**
 * Defaults are index -1 and weight 1; the time and value arrays stay null until assigned.
 */
final class SkeletonData {
    int	       	index = -1;
    long  		startTime = 0;

    float			weight = 1;

    // 平行移動量(x, y, z)
    float[]		translation = { 0, 0, 0 };

    long			minTime = 0;
    long			maxTime = 0;
    long			period = 0;
    long[]		times = null;
    float[]		tangents = null;
    float[]		values = null;

    public SkeletonData() {
    }
}
