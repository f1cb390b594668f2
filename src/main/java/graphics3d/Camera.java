package graphics3d;

import android.opengl.GLES11;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * this class represents a node in a scene graph to which a camera has been
 * attached.  It manages the basic parameters of the camera - the projection
 * attributes and the transform to the camera.
 * <p>
 * The camera is looking at the scene along the negative z axis.
 */
public final class Camera extends SceneNode {

    /**
     * tmp matrix
     */
    private float[] matrix = new float[16];
    /**
     * 为了避免在render（）中频繁分配内存，使用堆区的viewMatrixBuffer
     */
    private FloatBuffer viewMatrixBuffer = FloatBuffer.wrap(new float[16]);
    // 48: no projection set, 49: orthographic, 50: perspective
    int projectionType = 48;
    /**
     * Projection parameters as last passed to setOrthographic or setPerspective, or as rebuilt by
     * animate; all stay 0 until one of them runs.
     */
    private float fovy = 0;
    private float aspect = 0;
    private float near = 0;
    private float far = 0;
    /**
     * Holds the projection matrix in row-major order; render transposes it before handing it to
     * OpenGL.
     */
    Transform projectionMatrix = new Transform();

    /**
     * this method creates a new camera object 构造函数 初始化projectionMatrix,变换矩阵为单位阵
     */
    public Camera() {
        // Identity keeps render harmless if no projection has been set yet.
        projectionMatrix.setIdentity();
    }

    /**
     * Copies fovy, aspect, near and far into params (if not null).
     *
     * @param params
     * @return the projection type
     */
    public final int getProjection(float[] params) {
        // params must hold at least four floats when it is not null.
        if (params != null) {
            params[0] = fovy;
            params[1] = aspect;
            params[2] = near;
            params[3] = far;
        }
        return projectionType;
    }

    @Override
    public final Group duplicate() {
        return copyInto(null);
    }

    @Override
    public final Group copyInto(Group copy) {
        // Throws ClassCastException if copy is a non-null Group that is not a Camera.
        Camera dup = (Camera) copy;
        if (dup == null) {
            dup = new Camera();
        }

        //复制Group部分的属性
        super.copyInto(dup);

        //复制当前camera独有部分的属性
        dup.projectionType = this.projectionType;
        dup.fovy = this.fovy;
        dup.aspect = this.aspect;
        dup.near = this.near;
        dup.far = this.far;
        // The copy gets its own projection Transform with the same matrix.
        dup.projectionMatrix.setTransform(this.projectionMatrix);

        return dup;
    }

    /**
     * this method will be used to set the projection matrix as an
     * orthographic transformation.
     *
     * @param fovy   高度
     * @param aspect 宽高比
     * @param zNear  近平面距离
     * @param zFar   远平面距离
     */
    public final void setOrthographic(float fovy, float aspect, float zNear, float zFar) {

        // These checks run before any field is written, so a rejected call leaves the previous
        // projection intact.
        if (fovy <= 0)
            throw new IllegalArgumentException("Height is invalid, h=%f," + fovy);

        if (aspect <= 0)
            throw new IllegalArgumentException("Aspect ratio is invalid, ratio=%f," + aspect);

        // near equal to far would make zFar - zNear zero below and divide by it.
        if (zNear == zFar)
            throw new IllegalArgumentException("Near and far are invalid, near=" + zNear + ", far=" + zFar);

        //计算齐次坐标变换矩阵
        projectionType = 49;
        this.fovy = fovy;
        this.aspect = aspect;
        this.near = zNear;
        this.far = zFar;

        //变换后是按转置存储，行列互反
        float[] orthographicProjectionMatrix = new float[]{2 / (aspect * fovy), 0, 0, 0, 0, 2 / fovy, 0, 0, 0, 0, -2 / (zFar - zNear), -(zNear + zFar) / (zFar - zNear), 0, 0, 0, 1,};

        projectionMatrix.setMatrix(orthographicProjectionMatrix);
    }

    @Override
    public final void insertAnimationTrack(AnimationTrack track, boolean force) {
        // force the flag for far (263), fovy (264) and near (267)
        int prop = track.property;
        // Tracks on these three properties are always forced, whatever the caller passed.
        force = (prop == 263
                || prop == 264
                || prop == 267) ? true : force;

        super.insertAnimationTrack(track, force);
    }

    /**
     * this method issues the rendering commands to select the camera
     * transformation for the view, only when state.pass is 0.
     */
    @Override
    public final void render(RenderState state) {
        // Projection and view are only issued in pass 0.
        if (state.pass != 0) {
            return;
        }

        //设置投影变换矩阵
        GLES11.glMatrixMode(GLES11.GL_PROJECTION);
        // OpenGL expects column-major matrices, so the row-major transform is transposed into the
        // scratch array first.
        Matrix.transposeM(matrix, 0, projectionMatrix.getMatrix(), 0);
        GLES11.glMultMatrixf(FloatBuffer.wrap(matrix));

        //设置视角投影矩阵
        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        // Inverting the camera's world transform gives the view matrix, which is then transposed
        // for OpenGL like the projection.
        getTransformTo(null, viewMatrixBuffer.array());
        MathUtil.invert(viewMatrixBuffer.array());
        MathUtil.transpose(viewMatrixBuffer.array());
        //取反矩阵*视图变换矩阵,转成视图矩阵
        GLES11.glMultMatrixf(viewMatrixBuffer);
    }

    /**
     * this method will be used to set the projection matrix as a
     * perspective transformation.
     *
     * @param fovy   the field of view of the perspective transformation
     *               表示沿y轴的视角，取值在0~180度之间
     * @param aspect 保持为屏幕的宽高比
     * @param near   the distance from the plane of the position to the
     *               plane of the viewport of the camera.
     * @param far    the distance to the far clipping plane.
     */
    public final void setPerspective(float fovy, float aspect, float near, float far) {

        // fovy is in degrees and must lie strictly between 0 and 180.
        if (fovy <= 0 || fovy >= 180)
            throw new IllegalArgumentException("Fov is invalid, fov=" + fovy);

        if (aspect <= 0)
            throw new IllegalArgumentException("Aspect ratio is invalid, ratio=" + aspect);

        if (near <= 0 || far <= 0 || near == far)
            throw new IllegalArgumentException("Near and far are invalid, near=" + near + ", far=" + far);

        //计算齐次坐标变换矩阵
        projectionType = 50;
        this.fovy = fovy;
        this.aspect = aspect;
        this.near = near;
        this.far = far;

        // Degrees are converted to radians and halved, so fovy=90 gives f = tan(45°) = 1.
        float f = (float) Math.tan(((float) ((fovy * 2.0f * Math.PI) / 360.0)) / 2);

        //变换后是按转置存储，行列互反
        float[] perspectiveProjectionMatrix = new float[]{1 / (aspect * f), 0, 0, 0, 0, 1 / f, 0, 0, 0, 0, -(near + far) / (far - near), -2 * near * far / (far - near), 0, 0, -1, 0,};
        projectionMatrix.setMatrix(perspectiveProjectionMatrix);
    }

    @Override
    public final int animate(int world_time) {
        // 首先对包含的节点进行动画操作
        super.animate(world_time);

        // Each value starts at 0 and sums weight*sample over the active tracks, so two tracks with
        // weight 0.5 average their samples.
        float near = 0.0f;
        float far = 0.0f;
        float fovy = 0.0f;
        boolean nearSet = false;
        boolean farSet = false;
        boolean fovySet = false;

        // enumerate each animation track in the Group (including
        // its base class)
        for (int trackIndex = 0; trackIndex < this.animationTracks.size(); trackIndex++) {
            AnimationTrack track = getAnimationTrack(trackIndex);
            KeyframeSequence sequence = track.sequence;
            int property = track.property;
            AnimationController controller = track.controller;

            // skip tracks whose controller is missing or not active now
            if (controller == null || (!controller.isInRange(world_time))) {
                continue;
            }

            //get the weight for the current track.
            float weight = controller.getWeight();

            // get the current relative sequence time.
            float time = controller.evaluate(world_time);

            // The sample defaults to 1 and is overwritten by evaluate.
            float[] value = new float[1];
            value[0] = 1.0f;

            // evaluate the sequence at the current time and add the
            // weighted value
            switch (property) {
                // fovy
                case 264:
                    fovySet = true;
                    sequence.evaluate(time, value);
                    fovy = fovy + weight * value[0];
                    String msg = "Camera: fovy -. " + fovy;
                    break;
                //沿着正Z轴负方向（观察方向）到近裁剪面的距离
                case 267:
                    nearSet = true;
                    sequence.evaluate(time, value);
                    near = near + weight * value[0];
                    String msg1 = "Camera: near -. " + near;
                    break;
                //整型常量 沿着正Z轴负方向（观察方向）到远裁剪面的距离
                case 263:
                    farSet = true;
                    sequence.evaluate(time, value);
                    far = far + weight * value[0];
                    String msg2 = "Camera: far -. " + far;
                    break;
                default:
                    break;
            }
        }

        //如果视角角度和近平面、远平面的位置属性只要有一个被动画处理过，就需要重新变换矩阵
        if (nearSet) {
            switch (this.projectionType) {
                case 49:
                    this.near = near;
                    break;
                case 50:
                    this.near = Math.max(Float.MIN_VALUE, near);
                    break;
                default:
                    break;
            }
        }

        if ((farSet == true)) {
            switch (this.projectionType) {
                case 49:
                    this.far = far;
                    break;
                case 50:
                    this.far = Math.max(Float.MIN_VALUE, far);
                    break;
                default:
                    break;
            }
        }

        if (fovySet) {
            switch (this.projectionType) {
                case 49:
                    this.fovy = Math.max(Float.MIN_VALUE, fovy);
                    break;

                case 50:
                    // clamped into the open range (0, 180) that setPerspective accepts;
                    // 179.99998 is the largest float below 180
                    this.fovy = Math.max(Float.MIN_VALUE, MathUtil.min(179.99998F, fovy));
                    break;

                default:
                    break;
            }
        }

        // The matrix is rebuilt with the unchanged aspect; that call's checks can throw if the
        // blended values are out of range.
        if (fovySet || nearSet || farSet) {
            switch (this.projectionType) {
                case 49:
                    setOrthographic(this.fovy, aspect, this.near, this.far);
                    break;
                case 50:
                    setPerspective(this.fovy, aspect, this.near, this.far);
                    break;
                default:
                    break;
            }
        }
        return 0;

    }
}
