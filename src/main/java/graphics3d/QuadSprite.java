/*
 * Draws an image, or a rectangle cropped from it, as a textured quad built from a single 4-vertex
 * triangle strip. The constructor keeps the image, wraps it in a texture and configures the
 * supplied appearance. setBounds stores the crop rectangle in image pixels and rebuilds the vertex
 * and index buffers through updateGeometry.
 */
package graphics3d;

public final class QuadSprite extends SceneNode {
	private Appearance appearance;
	private IndexBuffer indexBuffer;
	private Image2D image;
	private int originX, originY;
	private int extentX, extentY;
	private boolean scaled;
	private Texture2D texture;
	private VertexBuffer vertexBuffer;

	private static int[] indices = {0, 1, 2, 3};
	private static int[] stripLengths = {4};
	private static float[] vertexPositions = {
		.5f, .5f,0, 
		.5f,-.5f,0, 
		-.5f, .5f,0, 
		-.5f,-.5f,0
	};
	private static float[] texCoords = {
		1f, 0f,
		1f, 1f,
		0f, 0f, 
		0f, 1f
	}; 

	QuadSprite(){}

	/**
	 * Centers the quad on the origin with corners at plus and minus half the image size, then
	 * scales the positions by 1 / width, so a 64x32 image spans -0.5 to 0.5 in x and -0.25 to 0.25
	 * in y. The vertices run top-left, bottom-left, top-right, bottom-right and form one strip of
	 * two triangles. Each call builds new buffers.
	 */
	private void updateGeometry() {

		short[] quad = new short[16];
		int halfWidth = image.width / 2;
		int halfHeight = image.height / 2;

		quad[0] = (short) -halfWidth;
		quad[1] = (short) halfHeight;
		quad[2] = (short) 0;

		quad[3] = (short) -halfWidth;
		quad[4] = (short) -halfHeight;
		quad[5] = (short) 0;

		quad[6] = (short) halfWidth;
		quad[7] = (short) halfHeight;
		quad[8] = (short) 0;

		quad[9] = (short) halfWidth;
		quad[10] = (short) -halfHeight;
		quad[11] = (short) 0;

		VertexArray vertices = new VertexArray(4,3,2);			
		vertices.setShortVertices(4, quad);

		// Pixel coordinates, scaled below by 1 / the longer side: along the shorter side they are
		// first multiplied by the ratio of the sides (whole for power-of-two images).
		int size = Math.max(image.width, image.height);
		int su = size / image.width, sv = size / image.height;
		short[] textures = new short[8];
		// For 64x32, size is 64, su is 1 and sv is 2, so the full crop gives u and v from 0 to 64,
		// which 1/64 maps to 0 to 1. The crop's top edge goes to the upper vertices and its bottom
		// edge to the lower ones.
		textures[0] = (short) (this.originX * su);
		textures[1] = (short) (this.originY * sv);
		textures[2] = (short) (this.originX * su);
		textures[3] = (short) ((this.originY + this.extentY) * sv);
		textures[4] = (short) ((this.originX + this.extentX) * su);
		textures[5] = (short) (this.originY * sv);
		textures[6] = (short) ((this.originX + this.extentX) * su);
		textures[7] = (short) ((this.originY + this.extentY) * sv);
		VertexArray uvArray = new VertexArray(4,2,2);
		uvArray.setShortVertices(4, textures);	
		this.indexBuffer = new TriangleStripArray(indices.length, indices, stripLengths.length, stripLengths);
		this.vertexBuffer = new VertexBuffer();
		this.vertexBuffer.setPositions(vertices, 1.0F / this.image.width, null); 
		this.vertexBuffer.setTexCoords(0, uvArray, 1.0F / size, null); 
	}

	/**
	 * updateGeometry runs before any crop is set, so the first buffers use a zero-sized rectangle,
	 * and setBounds at the end replaces them with the whole image. The appearance must be
	 * non-null: it is put on layer 0, loses its material and polygon mode, and receives the
	 * texture on unit 0.
	 */
	public QuadSprite(boolean isScaled, Image2D imageData, Appearance appearance) {
		this.scaled = isScaled;
		this.image = imageData;
		this.texture = new Texture2D(image);
		this.updateGeometry();

		if (this.appearance != null) {				
			this.appearance.setTexture(0, this.texture);
		}

		this.appearance = appearance;
		this.appearance.setLayer(0);
		this.appearance.setMaterial(null);
		this.appearance.setPolygonMode(null);
		this.appearance.setTexture(0, this.texture);		 
		setBounds(0, 0, imageData.width, imageData.height);
	}

	@Override
	public final Group copyInto(Group group) { 
		// A non-null group must already be a QuadSprite, or the cast throws. The image and both
		// buffers are duplicated, while the appearance object is shared with the original.
		QuadSprite sprite = (group == null) ? new QuadSprite() : (QuadSprite) group;
		super.copyInto(sprite);
		sprite.scaled = this.scaled;
		sprite.image = (Image2D)this.image.duplicate();
		sprite.appearance = this.appearance;
		sprite.originX = this.originX;
		sprite.originY = this.originY;
		sprite.extentX = this.extentX;
		sprite.extentY = this.extentY;
		sprite.vertexBuffer = (VertexBuffer)this.vertexBuffer.duplicate();
		sprite.indexBuffer = (IndexBuffer)this.indexBuffer.duplicate();
		return sprite;  
	}

	/**
	 * Each call rebuilds all the geometry from the new rectangle.
	 */
	public final void setBounds(int left, int top, int width, int height) { 
		this.originX = left;
		this.originY = top;
		this.extentX = width;
		this.extentY = height;
		this.updateGeometry();
	}	
}
