/*
 * A mutable pair of int coordinates, stored as given.
 */
package unnamed;

public class IntPoint {
    public int pointX;
    public int pointY;

    public IntPoint(int pointX, int pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }
}
