package graphics3d;

/**
 * VertexBuffer record: default colour -1 (white), array references, position scale 1 and bias,
 * and the texture coordinate arrays with their scales and biases (three per unit).
 */
final class VertexBufferData {
    /**
     * -1 sets every bit of the packed colour.
     */
    int	       	color = -1;
    long  		positionsIndex = 0;

    /**
     * Scale 1 and a zero bias leave positions unchanged by default.
     */
    float			scale = 1;

    // 平行移動量(x, y, z)
    float[]		bias = { 0, 0, 0 };

    long			normalsIndex = 0;
    long			colorsIndex = 0;
    long			texCoordCount = 0;
    long[]		texCoordIndices = null;
    float[]		texCoordBiases = null;
    float[]		texCoordScales = null;

    public VertexBufferData() {
    }
}
