package unnamed;

/**
 * Bowling pin physics data.
 */
public class Pin
{
    /** 3D position (x, y, z). */
    public Vec3 position = new Vec3((short)0, (short)0, (short)0);

    /** Velocity (x, y), added to the position each frame. */
    public Point velocity = new Point((short)0, (short)0);

    /** Heading, a fixed angle where toFixed(8) is a full turn. */
    public short heading;

    /** Spin, added to the heading each frame. */
    public short spin;

    /** State, 0 to 5; see BowlingPhysics. */
    public short state;

    /** Pose: 0 standing, 1 wobbling, 2 fallen. */
    public short pose;

    /** While wobbling, the octant that the heading turns to next. */
    public int wobbleOctant;

    /** Frame counter. */
    public int frames;

    /** Slot of the pin's sprite in the top view, -1 when unset. */
    public int spriteIndex = -1;
}
