package unnamed;

/**
 * Mutable triple of shorts: a 3D point or vector, or a projected screen point with its depth.
 */
public class Vec3
{
    /** X coordinate. */
    public short x;

    /** Y coordinate. */
    public short y;

    /** Z coordinate. */
    public short z;

    /**
     * Creates a vector with specified coordinates.
     */
    public Vec3(short x, short y, short z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
