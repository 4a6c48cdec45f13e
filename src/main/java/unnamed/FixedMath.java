/*
 * Fixed-point helpers for shorts with 6 fractional bits, where 64 stands for 1.0. Products widen
 * to long before shifting or dividing and are cast back to short, so results outside the short
 * range wrap. distance approximates a vector's length from its larger and smaller components, and
 * cosFixed and sinFixed divide each component by that length to give a roughly unit direction.
 */
package unnamed;

public class FixedMath {
    public static final short toFixed(int value) {
        return (short) (value << 6);
    }

    public static final int toPixels(short value) {
        return value >> 6;
    }

    public static final int toPixelsRounded(short value) {
        return (value + (1 << 5)) >> 6;
    }

    public static final short fixedMul(short value, short factor) {
        return (short) (((long) value * factor) >> 6);
    }

    public static final short mulDiv(short value, short factor, short divisor) {
        return (short) (((long) value * factor) / divisor);
    }

    public static final short shiftRight(short value, int bits) {
        return (short) (value >> bits);
    }

    public static final short fixedDiv(short value, short divisor) {
        return (short) ((((long) value) << 6) / divisor);
    }

    public static final short absShort(short value) {
        if (value < 0) {
            return (short) -value;
        }
        return value;
    }

    public static final short damp(short value) {
        return (short) (value - shiftRight(value, 5) - shiftRight(value, 7));
    }

    public static final short smooth(short value) {
        short scaled = (short) (value + shiftRight(value, 1));
        return (short) (shiftRight(scaled, 2) + shiftRight(scaled, 6));
    }

    // Approximate length of (dx, dy) without a square root.
    public static final short distance(short dx, short dy) {
        // damp keeps about 0.96 of the larger part and smooth about 0.4 of the smaller: (300, 0)
        // gives 289, and (300, 300) gives 289 + 119 = 408.
        short absX = absShort(dx);
        short absY = absShort(dy);
        if (absX > absY) {
            return (short) (damp(absX) + smooth(absY));
        }
        return (short) (damp(absY) + smooth(absX));
    }

    public static final short cosFixed(short dx, short dy) {
        short result = 64;
        short length = distance(dx, dy);
        // A zero vector gives the direction (64, 0), cos 1.0 and sin 0.
        if (length != 0) {
            result = fixedDiv(dx, length);
        }
        return result;
    }

    public static final short sinFixed(short dx, short dy) {
        short result = 0;
        short length = distance(dx, dy);
        if (length != 0) {
            result = fixedDiv(dy, length);
        }
        return result;
    }
}
