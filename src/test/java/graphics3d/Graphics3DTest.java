/*
 * Tests the graphics3d scene graph and its M3G loader on Robolectric's GLES shadows. Out writes
 * little-endian M3G bytes, and file() wraps objects in the identifier, a header section and one
 * object section. The private M3gLoader.parseFile is called by reflection on these bytes. Other
 * tests build nodes, arrays and appearances by hand. They render them with a RenderState pass and
 * check, through RecordingGLES10 and RecordingGLES11, what reached GL. Recorded calls and uploads
 * are static, so tests clear or overwrite them before reading.
 */
package graphics3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.opengl.GLES10;
import android.opengl.GLES11;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES11.class, ShadowGLES11.ShadowGLES10.class })
public class Graphics3DTest {

	/** Little-endian writer for M3G test files. */
	private static final class Out extends ByteArrayOutputStream {
		/**
		 * write(int) keeps only the low 8 bits, so b(0x1234) writes one byte, 0x34.
		 */
		Out b(int... v) { for (int x : v) write(x); return this; }
		/**
		 * h(0x0102) writes 0x02 then 0x01.
		 */
		Out h(int... v) { for (int x : v) b(x, x >> 8); return this; }
		Out i(int... v) { for (int x : v) b(x, x >> 8, x >> 16, x >> 24); return this; }
		Out f(float... v) { for (float x : v) i(Float.floatToIntBits(x)); return this; }
		/**
		 * Writes each char's low byte, then a 0 terminator.
		 */
		Out s(String v) { for (char c : v.toCharArray()) b(c); return b(0); }
		/**
		 * Object: type byte, 4-byte data length, then the data.
		 */
		Out obj(int type, Out data) { b(type).i(data.size()); write(data.toByteArray(), 0, data.size()); return this; }
		/**
		 * Section: compression byte 0 (none), total length 13 + n (1 + 4 + 4 header bytes and the
		 * 4-byte checksum), uncompressed length n, the objects, then a zero checksum.
		 */
		Out section(Out objects) { b(0).i(13 + objects.size(), objects.size()); write(objects.toByteArray(), 0, objects.size()); return i(0); }
	}

	// User ID followed by two zero counts.
	private static Out object3D(int userId) { return new Out().i(userId, 0, 0); }

	/** Object3D, an empty Transformable and a visible, pickable, opaque Node. */
	private static Out node(int userId) { return object3D(userId).b(0, 0).b(1, 1, 255).i(0).b(0); }

	// With a 12-byte identifier and a 30-byte header section, the object section starts at byte
	// 42; tests that patch bytes rely on that offset.
	private static byte[] file(Out objects) {
		Out header = new Out().obj(0, new Out().b(1, 0, 0).i(0, 0).b(0));
		return new Out().b(0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, 0xBB, 0x0D, 0x0A, 0x1A, 0x0A)
				.section(header).section(objects).toByteArray();
	}

	/** World(8) > Mesh(7, user ID 7) > VertexBuffer(3) > VertexArray(2); TriangleStripArray(4); Appearance(6) with PolygonMode(5). */
	private static byte[] worldFile() {
		// VertexArray: 2-byte components, three per vertex, unencoded, three vertices given as
		// nine shorts.
		return file(new Out()
				.obj(20, object3D(0).b(2, 3, 0).h(3).h(0, 0, 0, 1, 0, 0, 0, 1, 0))
				.obj(21, object3D(0).b(255, 255, 255, 255).i(2).f(0, 0, 0, 1).i(0, 0, 0))
				.obj(11, object3D(0).b(0).i(0, 1, 3))
				.obj(8, object3D(0).b(160, 165, 168, 0, 1, 1))
				.obj(3, object3D(0).b(0).i(0, 0, 5, 0, 0))
				.obj(14, node(7).i(3, 1, 4, 6))
				.obj(22, node(0).i(1, 7, 0, 0)));
	}

	/**
	 * For user ID 7 over 1000 ms: a linear translation track (2, 3) moving x from 0 to 10, and a
	 * slerp orientation track (4, 5) turning 90 degrees about y.
	 */
	private static byte[] animationFile() {
		// (0, s, 0, s) with s = √0.5 is a unit quaternion for a 90° turn about y; (0, 0, 0, 1) is
		// none.
		float s = (float) Math.sqrt(0.5);
		return file(new Out()
				.obj(19, object3D(0).b(176, 192, 0).i(1000, 0, 1, 3, 2).i(0).f(0, 0, 0).i(1000).f(10, 0, 0))
				.obj(2, new Out().i(0, 0, 1, 134217727, 4).b(7, 0, 0, 0).i(2, 0, 275))
				.obj(19, object3D(0).b(177, 192, 0).i(1000, 0, 1, 4, 2).i(0).f(0, 0, 0, 1).i(1000).f(0, s, 0, s))
				.obj(2, new Out().i(0, 0, 1, 134217727, 4).b(7, 0, 0, 0).i(4, 0, 268)));
	}

	private static Group[] parse(byte[] data) throws Exception {
		Method parse = M3gLoader.class.getDeclaredMethod("parseFile", byte[].class);
		parse.setAccessible(true);
		try {
			// Unwraps the reflective wrapper so callers see the loader's own IOException.
			return (Group[]) parse.invoke(null, (Object) data);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static World loadWorld() throws Exception {
		Group[] objects = parse(worldFile());
		// The World is written last, so it is the last object parsed.
		return (World) objects[objects.length - 1];
	}

	@Test
	public void loadsWorldWithMeshAppearanceAndPolygonMode() throws Exception {
		Group[] objects = parse(worldFile());
		// The seven objects of the second section take indices 2 to 8, matching the numbers in
		// worldFile's comment.
		assertEquals(9, objects.length);
		World world = (World) objects[8];
		assertEquals(1, world.getChildCount());
		Mesh mesh = (Mesh) world.getChild(0);
		assertSame(objects[7], mesh);
		assertSame(world, mesh.getParent());
		assertEquals(7, mesh.getUserID());
		assertSame(objects[6], mesh.getAppearance());
		assertSame(objects[5], mesh.getAppearance().getPolygonMode());
		assertSame(objects[4], mesh.getIndices());
		assertEquals(3, mesh.getVertices().getPositions(null).getVertexCount());
		assertSame(mesh, world.findById(7));
	}

	@Test
	public void animationTracksFoundByUserIdMoveAndTurnTheirTarget() throws Exception {
		World world = loadWorld();
		AnimationController controller = new AnimationController();
		int tracks = 0;
		for (Group g : parse(animationFile())) {
			if (!(g instanceof AnimationTrack)) continue;
			AnimationTrack track = (AnimationTrack) g;
			assertEquals(1000, track.getSequence().getDuration());
			// The user parameter read back as a byte array; id[0] is the user ID of the node to
			// animate.
			byte[] id = (byte[]) ((Hashtable) track.getUserObject()).get(134217727);
			track.setController(controller);
			world.findById(id[0]).addAnimationTrack(track);
			tracks++;
		}
		assertEquals(2, tracks);

		// At 500 of 1000 ms the linear track gives x = 0 + (10 − 0) × 0.5 = 5, and the slerp gives
		// half of 90°, 45° about y (axis component index 2).
		world.animate(500);
		Mesh mesh = (Mesh) world.getChild(0);
		float[] xyz = new float[3];
		mesh.getTranslation(xyz);
		assertEquals(5f, xyz[0], 1e-4f);
		float[] angleAxis = new float[4];
		mesh.getOrientation(angleAxis);
		assertEquals(45f, angleAxis[0], 1e-2f);
		assertEquals(1f, angleAxis[2], 1e-4f);
	}

	@Test
	public void nodeTransformIsTranslationRotationScale() {
		Group2 node = new Group2();
		node.setTranslation(1, 2, 3);
		node.setOrientation(90, 0, 0, 1);
		node.setScale(2, 2, 2);
		Transform t = new Transform();
		node.applyTo(t);
		float[] m = t.getMatrix();
		// T * R * S applied to (1, 0, 0): scaled to (2, 0, 0), turned to (0, 2, 0), moved to (1, 4, 3)
		float[] p = new float[4];
		// The x scale factor is 2, so (1, 0, 0) scales to (2, 0, 0) before the rotation.
		MathUtil.transform(p, m, new float[] { 1, 0, 0, 1 });
		assertEquals(1f, p[0], 1e-5f);
		assertEquals(4f, p[1], 1e-5f);
		assertEquals(3f, p[2], 1e-5f);

		float[] angleAxis = new float[4];
		node.getOrientation(angleAxis);
		assertEquals(90f, angleAxis[0], 1e-3f);
		// Index 3 of angle-axis is the z axis component.
		assertEquals(1f, angleAxis[3], 1e-5f);
	}

	@Test
	public void rendersWorldWithMeshAndSkinnedMesh() throws Exception {
		World world = loadWorld();
		Mesh mesh = (Mesh) world.getChild(0);
		Group2 skeleton = new Group2();
		Group2 bone = new Group2();
		skeleton.addChild(bone);
		// The skinned mesh shares the loaded mesh's buffers; weight 1 binds vertices 0 to 2 to the
		// one bone.
		SkinnedMesh skinned = new SkinnedMesh(mesh.getVertices(), new IndexBuffer[] { mesh.getIndices() },
				new Appearance[] { mesh.getAppearance() }, skeleton);
		skinned.addBoneWeights(bone, 1, 0, 3);
		bone.setTranslation(0, 1, 0);
		world.addChild(skinned);
		Camera camera = new Camera();
		camera.setPerspective(60, 1, 0.25f, 64);
		world.addChild(camera);
		world.setCamera(camera);
		world.setBackground(new Background());

		Graphics3D.getInstance().setViewport(0, 0, 64, 64);
		// Passes if a world with a plain mesh, a skinned mesh, a camera and a background renders
		// without throwing.
		Graphics3D.getInstance().render(world);
	}

	@Test
	public void truncatedOrUnknownFilesFailWithIOException() throws Exception {
		byte[] whole = worldFile();
		byte[] unknownType = file(new Out().obj(99, object3D(0)));
		// One file loses its last 20 bytes; the other names object type 99, which the loader does
		// not know.
		for (byte[] bad : new byte[][] { Arrays.copyOf(whole, whole.length - 20), unknownType }) {
			try {
				parse(bad);
				fail("expected IOException");
			} catch (IOException expected) {
			}
		}
		// a failed load leaves nothing behind for the next one
		assertTrue(parse(worldFile())[8] instanceof World);
	}

	/**
	 * GLES10 stand-in that records texture units, disables, clear colours, orthographic projections
	 * and diffuse light colours, and keeps the x translation of the current matrix (right for pure
	 * translations) and the x factor of the last glScalef. It has two texture units and a frame of
	 * RGBA pixels 10 20 30 40 (hex); like ES 1.1 it reads back no other format.
	 */
	@Implements(GLES10.class)
	public static class RecordingGLES10 extends ShadowGLES11.ShadowGLES10 {
		/**
		 * Every recorded call as text, in call order.
		 */
		static final List<String> calls = new ArrayList<>();
		/**
		 * matrixX sums element 12 of each multiplied matrix since the last glLoadIdentity.
		 */
		static float matrixX, scaled;
		private static int error;

		/**
		 * Returns the pending error once, then clears it, as GL does.
		 */
		@Implementation protected static int glGetError() { int e = error; error = 0; return e; }
		@Implementation protected static void glGetIntegerv(int name, int[] values, int offset) {
			// Reports two texture units, so texture code walks units 0 and 1.
			if (name == GLES10.GL_MAX_TEXTURE_UNITS) values[offset] = 2;
		}
		@Implementation protected static void glActiveTexture(int unit) { calls.add("unit " + (unit - GLES10.GL_TEXTURE0)); }
		@Implementation protected static void glDisable(int cap) { calls.add("disable " + cap); }
		@Implementation protected static void glClearColor(float r, float g, float b, float a) { calls.add("clear " + r + " " + g + " " + b); }
		@Implementation protected static void glOrthof(float l, float r, float b, float t, float n, float f) { calls.add("ortho"); }
		@Implementation protected static void glLightfv(int light, int name, FloatBuffer values) {
			if (name == GLES10.GL_DIFFUSE) calls.add("diffuse " + values.get(0));
		}
		@Implementation protected static void glLoadIdentity() { matrixX = 0; }
		@Implementation protected static void glScalef(float x, float y, float z) { scaled = x; }
		/**
		 * For a pure translation in column-major order, element 12 is the x offset.
		 */
		@Implementation protected static void glMultMatrixf(FloatBuffer m) { matrixX += m.get(12); }
		@Implementation protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) {
			if (format != GLES10.GL_RGBA) { error = GLES10.GL_INVALID_OPERATION; return; }
			ByteBuffer b = (ByteBuffer) pixels;
			while (b.hasRemaining()) b.put((byte) (0x10 * (b.position() % 4 + 1)));
		}
	}

	/** Gives target an active one-keyframe track on property. */
	private static void addTrack(Group target, int property, float... values) {
		// One keyframe, as many components as values; the keyframe at time 0 holds the values, so
		// animate(0) applies them.
		KeyframeSequence sequence = new KeyframeSequence(1, values.length, 180);
		sequence.keyframes.set(0, new Keyframe(0, values));
		sequence.duration = 1000;
		AnimationTrack track = new AnimationTrack(sequence, property);
		track.setController(new AnimationController());
		target.addAnimationTrack(track);
	}

	private static RenderState pass(int number) {
		RenderState rs = new RenderState();
		// Renders the given pass; the tests use -1, 0, 1 and 2.
		rs.pass = number;
		return rs;
	}

	@Test
	@Config(shadows = RecordingGLES10.class)
	public void appearanceSetsEachTextureUnitAfresh() {
		Texture2D texture = new Texture2D(new Image2D(1, 1, null));
		texture.setTranslation(0.5f, 0, 0);
		Appearance appearance = new Appearance();
		appearance.setTexture(0, texture);
		RecordingGLES10.calls.clear();
		appearance.render(pass(2));
		appearance.render(pass(2));
		// the texture matrix holds this texture's transform once, and the empty unit is off
		assertEquals(0.5f, RecordingGLES10.matrixX, 0);
		List<String> unitOff = Arrays.asList("unit 1", "disable " + GLES10.GL_TEXTURE_2D);
		// Unit 1 has no texture, so it is selected and GL_TEXTURE_2D disabled on it.
		assertTrue(Collections.indexOfSubList(RecordingGLES10.calls, unitOff) >= 0);
	}

	@Test
	@Config(shadows = RecordingGLES10.class)
	public void duplicatedBackgroundClearsWithItsColourAndDrawsItsSky() {
		Background background = new Background();
		background.setSkyImage(new Image2D(2, 2, null));
		addTrack(background, 259, 2, 3);
		// The copy must carry the sky image and the track, since only the copy is animated and
		// drawn.
		Background copy = (Background) background.duplicate();
		copy.animate(0);
		RecordingGLES10.calls.clear();
		copy.render(pass(0));
		assertTrue(RecordingGLES10.calls.contains("clear 0.0 0.0 0.0"));
		assertTrue(RecordingGLES10.calls.contains("ortho"));
	}

	@Test
	public void duplicatedNodeAndCameraKeepTheirOwnTransforms() {
		Camera camera = new Camera();
		camera.setPerspective(60, 1, 1, 10);
		camera.setTranslation(1, 2, 3);
		// Cloned before the copy changes anything, so a shared matrix would show up as a
		// difference.
		float[] projection = camera.projectionMatrix.getMatrix().clone();
		Camera copy = (Camera) camera.duplicate();
		copy.setPerspective(90, 2, 1, 10);
		copy.setTranslation(4, 5, 6);
		assertArrayEquals(projection, camera.projectionMatrix.getMatrix(), 0);
		float[] xyz = new float[3];
		camera.getTranslation(xyz);
		assertArrayEquals(new float[] { 1, 2, 3 }, xyz, 0);
	}

	@Test
	public void duplicatedSkinnedMeshKeepsItsOwnBones() throws Exception {
		Mesh mesh = (Mesh) loadWorld().getChild(0);
		Group2 skeleton = new Group2(), bone = new Group2(), bone2 = new Group2();
		skeleton.addChild(bone);
		skeleton.addChild(bone2);
		SkinnedMesh skinned = new SkinnedMesh(mesh.getVertices(), new IndexBuffer[] { mesh.getIndices() },
				new Appearance[] { mesh.getAppearance() }, skeleton);
		skinned.addBoneWeights(bone, 1, 0, 3);
		SkinnedMesh copy = (SkinnedMesh) skinned.duplicate();
		// getLastCopy gives the copy's counterpart of bone2, so the copy gains a bone the original
		// never had.
		copy.addBoneWeights(bone2.getLastCopy(), 1, 0, 3);
		skinned.render(pass(2));
		copy.render(pass(2));
	}

	@Test
	public void worldRendersWithAdjacentNullLayersAndAsADuplicate() throws Exception {
		World world = loadWorld();
		world.addChild(new SceneNode() {
			@Override
			public void render(RenderState rs) {
				// Pass -1 gathers layers; two nulls side by side must not break the following
				// passes.
				if (rs.pass == -1) rs.layers.addAll(Arrays.asList(null, null));
			}
		});
		Camera camera = new Camera();
		world.addChild(camera);
		world.setCamera(camera);
		Graphics3D.getInstance().render(world);
		Graphics3D.getInstance().render((World) world.duplicate());
	}

	@Test
	@Config(shadows = RecordingGLES10.class)
	public void rgbImageReadsBackTheFrame() {
		// A 3 × 1 image of format 99 with no pixel data.
		Image2D image = new Image2D(99, 3, 1, null);
		image.render(pass(2));
		// Zero error means the read used RGBA, the only format the shadow serves.
		assertEquals(0, GLES10.glGetError());
		// The fourth byte of each 10 20 30 40 pixel is dropped, leaving three RGB bytes per pixel.
		assertArrayEquals(new byte[] { 0x10, 0x20, 0x30, 0x10, 0x20, 0x30, 0x10, 0x20, 0x30 }, image.getPixels());
	}

	@Test
	@Config(shadows = RecordingGLES10.class)
	public void lightIntensityTrackKeepsItsFraction() {
		Light light = new Light();
		addTrack(light, 265, 0.5f);
		light.animate(0);
		RecordingGLES10.calls.clear();
		light.render(pass(1));
		// The 0.5 keyframe reaches GL as a diffuse value of 0.5.
		assertTrue(RecordingGLES10.calls.contains("diffuse 0.5"));
	}

	@Test
	public void cameraAnimationKeepsFovAndNearInRange() {
		Camera camera = new Camera();
		camera.setPerspective(60, 1, 1, 10);
		// The tracks give 200 and −1; after animate(0) the first projection value must stay under
		// 180 and the third above zero.
		addTrack(camera, 264, 200);
		addTrack(camera, 267, -1);
		camera.animate(0);
		float[] params = new float[4];
		camera.getProjection(params);
		assertTrue(params[0] < 180 && params[2] > 0);
	}

	/** Keeps the data of the last glBufferSubData. */
	@Implements(GLES11.class)
	public static class RecordingGLES11 extends ShadowGLES11 {
		/**
		 * Only the last upload is kept, so each check reads right after the call that uploads.
		 */
		static Buffer uploaded;
		@Implementation
		protected static void glBufferSubData(int target, int offset, int size, Buffer data) { uploaded = data; }
	}

	private static byte[] uploadedBytes(int n) {
		byte[] b = new byte[n];
		((ByteBuffer) RecordingGLES11.uploaded).get(b);
		return b;
	}

	@Test
	@Config(shadows = { RecordingGLES11.class })
	public void arraysConvertedAwayAndBackUploadTheirNewData() {
		VertexArray a = new VertexArray(1, 3, 1);
		a.setByteVertices(1, new byte[] { 1, 2, 3 });
		a.convertComponentSize(2);
		// Converted to 2-byte and back before the new bytes are set; the upload must hold 4, 5, 6,
		// not the older 1, 2, 3.
		a.convertComponentSize(1);
		a.setByteVertices(1, new byte[] { 4, 5, 6 });
		assertArrayEquals(new byte[] { 4, 5, 6 }, uploadedBytes(3));

		VertexArray base = new VertexArray(1, 3, 2);
		base.setShortVertices(1, new short[] { 1, 2, 3 });
		VertexArray skinned = new VertexArray(1, 3, 2);
		skinned.convertComponentSize(4);
		Vector weights = new Vector();
		// Vertex 0 has one pair, binding it to bone 0 with weight 1.
		weights.add(new Vector(Arrays.asList(new IntPair(0, 1))));
		float[][] bone = { { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 } };
		skinned.skinVertices(base, weights, bone);
		skinned.convertComponentSize(2);
		skinned.convertComponentSize(4);
		// Element 3 of the row-major bone matrix is its x translation.
		bone[0][3] = 10;
		skinned.skinVertices(base, weights, bone);
		// Vertex x 1 moved by the translation 10 gives 11 in the last upload.
		assertEquals(11f, ((FloatBuffer) RecordingGLES11.uploaded).get(0), 0);
	}

	@Test
	@Config(shadows = { RecordingGLES10.class })
	public void texCoordsMatchNormalsTakeATwoValueBiasAndStayOwnedByTheirBuffer() {
		VertexBuffer vb = new VertexBuffer();
		vb.setNormals(new VertexArray(2, 3, 1));
		VertexArray uv = new VertexArray(2, 2, 1);
		vb.setTexCoords(0, uv, 1, new float[] { 0.5f, 0.5f });
		VertexBuffer copy = (VertexBuffer) vb.duplicate();
		// The copy sets its own scale of 2 on the same array; the original must keep its 1.
		copy.setTexCoords(0, uv, 2, null);
		RenderState rs = new RenderState();
		rs.pass = 2;
		vb.render(rs);
		// The original's glScalef still receives x = 1, so the copy's change did not reach it.
		assertEquals(1f, RecordingGLES10.scaled, 0);
	}

	@Test
	@Config(shadows = { RecordingGLES11.class })
	public void vertexAlphaAbove127IsScaledByTheNodeAlpha() {
		VertexArray colors = new VertexArray(1, 4, 1);
		colors.setByteVertices(1, new byte[] { 0, 0, 0, (byte) 200 });
		VertexBuffer vb = new VertexBuffer();
		vb.setColors(colors);
		RenderState rs = new RenderState();
		rs.pass = 2;
		rs.alpha = 0.5f;
		vb.render(rs);
		// Byte 200 is −56 as a signed byte; read unsigned and scaled by 0.5 it uploads as 100.
		assertEquals(100, uploadedBytes(4)[3] & 0xFF);
	}

	@Test
	public void morphTargetsAreMeasuredFromTheBase() {
		VertexArray base = new VertexArray(1, 3, 1);
		base.setByteVertices(1, new byte[] { 10, 0, 0 });
		VertexArray t1 = new VertexArray(1, 3, 1);
		t1.setByteVertices(1, new byte[] { 20, 0, 0 });
		VertexArray t2 = new VertexArray(1, 3, 1);
		t2.setByteVertices(1, new byte[] { 30, 0, 0 });
		VertexArray out = new VertexArray(1, 3, 1);
		out.blendTargets(base, new Vector(Arrays.asList(t1, t2)), new Vector(Arrays.asList(0.5f, 0.5f)));
		byte[] v = new byte[3];
		out.getByteVertices(1, v);
		// 10 + 0.5 × (20 − 10) + 0.5 × (30 − 10) = 25; adding the targets' own positions to the
		// base would give 35.
		assertEquals(25, v[0]);
	}

	@Test
	public void floatArraysDuplicateAndScaleWithAnOffsetPerComponent() {
		VertexArray a = new VertexArray(2, 2, 1);
		a.setByteVertices(2, new byte[] { 1, 2, 3, 4 });
		a.convertComponentSize(4);
		VertexArray copy = (VertexArray) a.duplicate();
		float[] f = new float[8];
		copy.toScaledFloatBuffer(1, new float[] { 10, 20, 30 }).get(f);
		// Each vertex comes out as four floats: (1 + 10, 2 + 20, 0, 0) and (3 + 10, 4 + 20, 0, 0);
		// the third bias is unused with two components.
		assertArrayEquals(new float[] { 11, 22, 0, 0, 13, 24, 0, 0 }, f, 0);
	}

	@Test
	public void byteQueueInsertsEachByte() {
		ByteQueue q = new ByteQueue(new byte[] { 9 });
		// Inserting two bytes at position 0 puts them before the 9 already held.
		q.insertBytes(0, new byte[] { 1, 2 }, 2);
		byte[] b = new byte[3];
		q.readBytes(b, 3);
		assertArrayEquals(new byte[] { 1, 2, 9 }, b);
	}

	@Test
	public void deltaEncodedVertexArrayDecodesEachComponentOnItsOwn() throws Exception {
		// Delta-encoded array of 1-byte components, three per vertex, two vertices: 1 2 3, then
		// deltas of 1 each.
		Group[] objects = parse(file(new Out().obj(20, object3D(0).b(1, 3, 1).h(2).b(1, 2, 3, 1, 1, 1))));
		byte[] v = new byte[6];
		((VertexArray) objects[2]).getByteVertices(2, v);
		// Each component adds its own delta: 1 + 1, 2 + 1, 3 + 1.
		assertArrayEquals(new byte[] { 1, 2, 3, 2, 3, 4 }, v);
	}

	@Test
	public void unknownCompressionOrShortSectionFailsTheLoad() throws Exception {
		Out array = new Out().obj(20, object3D(0).b(1, 3, 0).h(1).b(1, 2, 3));
		byte[] unknownScheme = file(array);
		unknownScheme[42] = 2; // the second section's compression scheme
		byte[] shortSection = file(array);
		shortSection[43] = 12; // its total length, below the 13 bytes of header and checksum
		for (byte[] bad : new byte[][] { unknownScheme, shortSection }) {
			try {
				parse(bad);
				fail("expected IOException");
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void externalReferencesTakeOneSlotEachAndKeepTheOuterFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// arrow.m3g is loaded once here, before parsing the file that refers to it.
		M3gLoader.load(activity, "arrow.m3g");
		Group[] objects = parse(file(new Out()
				.obj(255, new Out().s("missing.m3g"))
				.obj(255, new Out().s("arrow.m3g"))
				.obj(20, object3D(0).b(2, 3, 0).h(1).h(0, 0, 0))
				.obj(21, object3D(0).b(255, 255, 255, 255).i(4).f(0, 0, 0, 1).i(0, 0, 0))));
		// Indices 0 and 1 precede the section's four objects, so each external file fills one
		// slot.
		assertEquals(6, objects.length);
		// The missing file leaves null in its slot.
		assertNull(objects[2]);
		// The found file's slot holds its World.
		assertTrue(objects[3] instanceof World);
		// The buffer's reference 4 reaches the array, so the outer file's numbering was kept.
		assertSame(objects[4], ((VertexBuffer) objects[5]).getPositions(null));
	}
}
