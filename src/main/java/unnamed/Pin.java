package unnamed;

/**
 * Bowling pin physics data.
 */
public class Pin
{
    /** 3D position (x, y, z). */
    public Vec3 position = new Vec3((short)0, (short)0, (short)0);

    /** Screen coordinates (x, y pixels). */
    public Point offset = new Point((short)0, (short)0);

    /** Velocity X. */
    public short velocityX;

    /** Velocity Y. */
    public short velocityY;

    /** Spin rate. */
    public short spin;

    /** Collision radius. */
    public short radius;

    /** Tick counter. */
    public int ticks;

    /** Frame counter. */
    public int frames;

    /** Target index, -1 when unset. */
    public int targetIndex = -1;
}
