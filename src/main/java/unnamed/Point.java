package unnamed;

/**
 * 2D point/size for screen coordinates.
 */
public class Point
{
    /** X coordinate. */
    public short x;

    /** Y coordinate. */
    public short y;

    /**
     * Creates a point with specified coordinates.
     */
    public Point(short x, short y)
    {
        // Stored as given; the short type limits values to -32768..32767.
        this.x = x;
        this.y = y;
    }
}
