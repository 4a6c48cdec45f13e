package unnamed;

/**
 * Bowling ball for physics simulation.
 */
public class Ball
{
    /** 3D position. */
    public Vec3 position = new Vec3((short)0, (short)0, (short)0);

    /** 2D screen size in pixels (width, height). */
    public Point size = new Point((short)0, (short)0);

    /** Velocity X. */
    public short velocityX;

    /** Velocity Y. */
    public short velocityY;

    /** Velocity Z. */
    public short velocityZ;

    /** Spin rate. */
    public short spin;

    /** Ball radius. */
    public short radius;

    /** Ball height. */
    public short height;
}
