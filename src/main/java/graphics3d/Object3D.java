package graphics3d;

/**
 * Common base of the scene graph objects (Group) and of Transform.
 */
public abstract class Object3D {
}
