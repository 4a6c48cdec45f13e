package unnamed;

/**
 * Bowling ball for physics simulation.
 */
public class Ball
{
    /** 3D position. */
    public Vec3 position = new Vec3((short)0, (short)0, (short)0);

    /** Velocity (x, y), added to the position each frame. */
    public Point velocity = new Point((short)0, (short)0);

    /** X of the point the aim meter sweeps and the roll aims at. */
    public short aimX;

    /** Direction of the aim meter's sweep, 1 or -1. */
    public short aimDirection;

    /** Spin, added to the x velocity on the part of the lane where the ball hooks. */
    public short spin;

    /** X that the ball starts the next roll from. */
    public short startX;

    /** Animation frame, 0 to 2. */
    public short frame;

    /** Frames the ball may spend past y = 0 before the roll ends. */
    public short framesLeft;
}
