package app.board;

/**
 * 3D fixed-point vector class using Q16.16 fixed-point arithmetic.
 * Provides basic vector operations like dot product, length, normalize.
 */
public final class FixedVector
{

    /** Creates a zero vector. */
    FixedVector()
    {
        // x and y already default to 0 as int fields.
        z = 0;
    }

    /** Creates a vector with given components. */
    FixedVector(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Returns the dot product of two vectors. */
    static int dot(FixedVector first, FixedVector second)
    {
        // Each product goes through fixedMul, so the result keeps the 16.16 scale; the int sum
        // wraps if it passes the int range.
        return Engine.fixedMul(first.x, second.x)
                + Engine.fixedMul(first.y, second.y)
                + Engine.fixedMul(first.z, second.z);
    }

    /** Returns the length of this vector. */
    final int length()
    {
        return Engine.fixedSqrt(Engine.fixedMul(x, x)
                + Engine.fixedMul(y, y)
                + Engine.fixedMul(z, z));
    }

    /** Sets all components of this vector. */
    final void set(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Copies components from another vector. */
    final void copyFrom(FixedVector other)
    {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /** Sets this vector to the difference of two vectors. */
    final void setDifference(FixedVector first, FixedVector second)
    {
        x = first.x - second.x;
        y = first.y - second.y;
        z = first.z - second.z;
    }

    /** Returns the squared length of this vector. */
    final int lengthSquared()
    {
        // The result is on the 16.16 scale, so compare it with fixedMul(r, r), not with r * r.
        return Engine.fixedMul(x, x)
                + Engine.fixedMul(y, y)
                + Engine.fixedMul(z, z);
    }

    /** Adds another vector to this one. */
    final void add(FixedVector other)
    {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    /**
     * Normalizes this vector in place. Returns the original length.
     */
    final int normalize()
    {
        // Returns the length measured before dividing; each component is divided by it in place.
        int length = length();
        x = Engine.fixedDiv(x, length);
        y = Engine.fixedDiv(y, length);
        z = Engine.fixedDiv(z, length);
        return length;
    }

    @Override
    public final String toString()
    {
        return "x:" + x + ", y:" + y + ", z:" + z;
    }

    /** Z component. */
    public int z;
    /** X component. */
    public int x;
    /** Y component. */
    public int y;

}
