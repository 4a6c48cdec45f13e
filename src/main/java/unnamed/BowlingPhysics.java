/*
 * Simulates one bowling throw in shorts with 6 fractional bits and maps lane points to the screen.
 * Each frame stepFrame calls updatePhysics to move the ball and the first ten pins, then
 * resolveCollisions, which has the ball push the standing pins it touches through pushPin and lets
 * sliding pins hit standing ones through transferImpulse or launchPin. Moving state is shared
 * through Bowling.ball, Bowling.pins and Bowling.arcTable, whose rows scaleArcTable rescales in
 * place into the tip offsets used by pin-to-pin hits. resetPins, resetBall, aimBallAtTarget and
 * setSpin prepare a throw, while bounceAimer, adjustCursorX, projectPoint and getAimScreen drive
 * aiming and drawing positions.
 */
package unnamed;

import com.lanredex.bowling.client.midp.Bowling;

/**
 * Positions and velocities are shorts with 6 fractional bits (toFixed(1) == 64). Pin.state: 0
 * and 1 stand (1 after launchPin), 2 after pushPin or transferImpulse, 3 after a side
 * bounce, 4 past the back, 5 has no update case.
 */
public class BowlingPhysics {
    // Bowling-specific constants.
    public static final short laneEdgeX = FixedMath.toFixed(82);
    /**
     * With pixelsToFixed this is 24406; foulLineY, slideUpperY, slideLowerY and fallY are fixedMul
     * multiples of it, so a factor of 0x16 gives 24406 * 22 >> 6 = 8389.
     */
    public static final short laneOriginY = pixelsToFixed(0x3040);
    public static final short foulLineY = FixedMath.fixedMul(BowlingPhysics.laneOriginY, (short) 0x16);
    public static final short slideUpperY = FixedMath.fixedMul(BowlingPhysics.laneOriginY, (short) 0x20);
    /**
     * Same expression as foulLineY, so the spin band ends exactly at the line stepFrame tests for
     * its 1 result.
     */
    public static final short slideLowerY = FixedMath.fixedMul(BowlingPhysics.laneOriginY, (short) 0x16);
    /**
     * Negative, 4576 below y = 0; a moving pin whose y drops under it is retired to state 5 in
     * updatePhysics.
     */
    public static final short fallY = (short) -FixedMath.fixedMul(BowlingPhysics.laneOriginY, (short) 0x0c);
    public static final short aimY = pixelsToFixed(0x25d9);
    public static final short aimZ = pixelsToFixed(0x80);
    /**
     * 2624, half of laneEdgeX's 5248; scaleArcTable puts ball.startX back to it.
     */
    public static final short centerX = (short) (BowlingPhysics.laneEdgeX / 2);
    public static final short launchY = BowlingPhysics.laneOriginY;
    public static final short launchZ = pixelsToFixed(0x110);
    /**
     * laneEdgeX less 6 whole units (384), mirroring the 384 lower bound in adjustCursorX.
     */
    public static final short rightLimitX = (short) (BowlingPhysics.laneEdgeX - 0x180);
    /**
     * 521 after scaling; used as a pin's collision radius and also as the width of the gutter band
     * beyond each lane edge in updatePhysics.
     */
    public static final short pinRadius = pixelsToFixed(0x108);
    public static final short ballRadius = pixelsToFixed(0x90);
    public static final short pinPinRadius = pixelsToFixed(0x90);
    public static final short sideRadius = pixelsToFixed(0x4d);
    public static final short pinLength = pixelsToFixed(0x1e6);
    /**
     * 584 after scaling; updatePhysics bounces a sliding pin 2 * sideMargin - pinRadius (647)
     * outside the lane and parks it sideMargin outside, so the parking line lies 63 units inside
     * the bounce line.
     */
    public static final short sideMargin = pixelsToFixed(0x128);

    // Perspective projection constants.
    public static final short originX = pixelsToFixed(0x540);
    /**
     * projectPoint measures points from this viewpoint, taking y and z as origin minus point.
     */
    public static final short originY = pixelsToFixed(0x3b80);
    public static final short originZ = pixelsToFixed(0x500);

    // Scales a value by 5248 / 2656.
    public static final short pixelsToFixed(int pixels) {
        // Truncates toward zero, so 128 becomes 252; pixels is cast to short first, and inputs
        // above 16583 give results past 32767 that wrap.
        return FixedMath.mulDiv((short) pixels, (short) 5248, (short) 2656);
    }

    public static final int abs(int value) {
        if (value < 0) {
            return -value;
        } else {
            return value;
        }
    }

    /**
     * Moves a value one unit toward zero and keeps -1, 0 and 1 as they are; updatePhysics uses it
     * as friction, so a velocity of 5 falls to 4.
     */
    public static final short stepTowardZero(short value) {
        if (value < -1) {
            value++;
        } else if (value > 1) {
            value--;
        }
        return value;
    }

    /**
     * Sorts a direction into eight sectors: 0 is -y, 1 is +x-y, 2 is +x, 3 is +x+y, 4 is +y, 5 is
     * -x+y, 6 is -x, 7 is -x-y; launchPin's nudges follow the same numbering.
     */
    public static final int directionOctant(int dx, int dy) {
        int negX = 0;
        int negY = 0;
        if (dx < 0) {
            dx = -dx;
            negX = 1;
        }
        if (dy < 0) {
            dy = -dy;
            negY = 1;
        }
        int octant;
        // In the first quadrant an axis wins only when it is more than twice the other, else the
        // diagonal 3: (10, 3) gives 2, (10, 6) gives 3, and (0, 0) also falls to 3.
        if (dx > dy) {
            octant = (dx > 2 * dy) ? 2 : 3;
        } else {
            octant = (dy > 2 * dx) ? 4 : 3;
        }
        // Mirroring in y maps 2, 3, 4 to 2, 1, 0 and mirroring in x maps them to 6, 5, 4; with
        // both, 4 becomes 8, which the final mask folds to 0.
        if (negY != 0) {
            octant = 4 - octant;
        }
        if (negX != 0) {
            octant = 8 - octant;
        }
        return octant & 7;
    }

    /**
     * 800 over the whole-unit depth, clamped to 3..10; a depth of 100 units gives 8.
     */
    public static final int sizeForDepth(short depth) {
        // Precondition: depth must be at least 64 so the whole-unit divisor is nonzero; a negative
        // depth gives a negative quotient that clamps to 3.
        int value = 0x320 / FixedMath.toPixels(depth);
        if (value < 3) {
            value = 3;
        }
        if (value > 10) {
            value = 10;
        }
        return value;
    }

    /**
     * Starts a standing pin wobbling away from what hit it: dx, dy run from the striker (or its
     * tip) to the pin, and their octant sets both the nudge and the heading. Only states 0 and 1
     * react; a state-1 pin is not nudged again but gets a new heading and a fresh 5-frame timer.
     */
    public static final void launchPin(int index, short dx, short dy) {
        Pin pin = Bowling.pins[index];
        if (pin.state <= 1) {
            int octant = directionOctant(dx, dy);
            if (pin.state < 1) {
                // Axis nudges are 3 whole units; diagonal nudges are 2 units on each axis.
                switch (octant) {
                    case 0:
                        pin.position.y -= 192;
                        break;
                    case 1:
                        pin.position.x += 128;
                        pin.position.y -= 128;
                        break;
                    case 2:
                        pin.position.x += 192;
                        break;
                    case 3:
                        pin.position.x += 128;
                        pin.position.y += 128;
                        break;
                    case 4:
                        pin.position.y += 192;
                        break;
                    case 5:
                        pin.position.x -= 128;
                        pin.position.y += 128;
                        break;
                    case 6:
                        pin.position.x -= 192;
                        break;
                    case 7:
                        pin.position.x -= 128;
                        pin.position.y -= 128;
                        break;
                }
            }
            pin.state = 1;
            pin.pose = 1;
            pin.frames = 5;
            // heading holds the octant in whole units (octant 3 gives 192), which updatePhysics
            // reads back with toPixels to find the opposite octant.
            pin.heading = (short) (octant << 6);
        }
    }

    public static final void randomizeSpin(Pin pin, int octant) {
        // The draw is made non-negative, offset by 100 and halved; a draw of 60 gives 80 here and
        // a final spin of 40.
        short amount = (short) (((short) abs(Bowling.random.next(8)) + 100) / 2);
        // Octants 0 to 3 get negative spin, 4 to 7 positive.
        if (octant < 4) {
            amount = (short) -amount;
        }
        pin.spin = (short) (amount / 2);
    }

    /**
     * Ball-to-pin hit: dx, dy run from ball to pin, so cos and sin form a roughly unit direction
     * (64 = 1.0) pushing the pin away. The pin leaves at 2.75 times the ball's speed along that
     * line while the ball gives up only an eighth of it, so the ball keeps most of its speed
     * through the rack.
     */
    public static final void pushPin(Pin pin, short dx, short dy) {
        int octant = directionOctant(dx, dy);
        pin.pose = 2;
        // The heading faces back toward the ball, the octant opposite the push.
        pin.heading = (short) ((octant + 4) % 8 << 6);
        short cos = FixedMath.cosFixed(dx, dy);
        short sin = FixedMath.sinFixed(dx, dy);
        short impact = (short) (FixedMath.fixedMul(cos, Bowling.ball.velocity.x) + FixedMath.fixedMul(sin, Bowling.ball.velocity.y));
        if (impact < 0) {
            impact = (short) -impact;
        }
        // With this floor even a grazing or slow touch sends the pin off at 26 * 176 >> 6 = 71.
        if (impact < 0x1a) {
            impact = 0x1a;
        }
        // An impact of 100 gives a pin speed of 275, while ballLoss below is 100 * 8 >> 6 = 12.
        short pinSpeed = FixedMath.fixedMul(impact, (short) 0xb0);
        pin.velocity.x = FixedMath.fixedMul(cos, pinSpeed);
        pin.velocity.y = FixedMath.fixedMul(sin, pinSpeed);
        pin.state = 2;
        pin.pose = 2;
        short ballLoss = FixedMath.fixedMul(impact, (short) 8);
        Bowling.ball.velocity.x -= FixedMath.fixedMul(cos, ballLoss);
        Bowling.ball.velocity.y -= FixedMath.fixedMul(sin, ballLoss);
    }

    /**
     * Pin-to-pin hit: the target gets 38/64 of the striker's speed along the line from striker to
     * target and the striker loses the same, so an impact of 64 moves the target at 38 and slows
     * the striker by 38. There is no minimum impact, so a striker moving across that line leaves
     * the target at state 2 with no speed.
     */
    public static final void transferImpulse(Pin source, Pin target, short dx, short dy, boolean slowSpin) {
        int octant = directionOctant(dx, dy);
        target.pose = 2;
        target.heading = (short) ((octant + 4) % 8 << 6);
        short cos = FixedMath.cosFixed(dx, dy);
        short sin = FixedMath.sinFixed(dx, dy);
        short impact = (short) (FixedMath.fixedMul(cos, source.velocity.x) + FixedMath.fixedMul(sin, source.velocity.y));
        if (impact < 0) {
            impact = (short) -impact;
        }
        short targetSpeed = FixedMath.fixedMul(impact, (short) 0x26);
        target.velocity.x = FixedMath.fixedMul(cos, targetSpeed);
        target.velocity.y = FixedMath.fixedMul(sin, targetSpeed);
        target.state = 2;
        target.pose = 2;
        short sourceLoss = FixedMath.fixedMul(impact, (short) 0x26);
        source.velocity.x -= FixedMath.fixedMul(cos, sourceLoss);
        source.velocity.y -= FixedMath.fixedMul(sin, sourceLoss);
        // resolveCollisions passes true only from its tip test; the arithmetic shift quarters the
        // spin, so -7 becomes -2.
        if (slowSpin) {
            source.spin >>= 2;
        }
        // The target's spin is replaced by a fresh random amount signed by the push octant.
        randomizeSpin(target, octant);
    }

    /**
     * Moves the ball first, then each pin by state; states 0 and 5 have no case and state 1 only
     * cycles its wobble, so only states 2 to 4 move.
     */
    public static final void updatePhysics() {
        Bowling.ball.position.x += Bowling.ball.velocity.x;
        Bowling.ball.position.y += Bowling.ball.velocity.y;
        // The spin is added to x velocity only strictly between slideLowerY and slideUpperY.
        if ((Bowling.ball.position.y < slideUpperY) && (Bowling.ball.position.y > slideLowerY)) {
            Bowling.ball.velocity.x += Bowling.ball.spin;
        }
        // Past the right edge the ball is in a gutter band pinRadius wide: inside it spin is
        // dropped and inward motion is replaced by 64, one unit per frame outward, so it drifts to
        // the outer limit, where it stops with zero x speed.
        if (Bowling.ball.position.x > laneEdgeX) {
            if (Bowling.ball.position.x > laneEdgeX + pinRadius) {
                Bowling.ball.position.x = (short) (laneEdgeX + pinRadius);
                Bowling.ball.velocity.x = 0;
            } else {
                Bowling.ball.spin = 0;
                if (Bowling.ball.velocity.x < 0) {
                    Bowling.ball.velocity.x = FixedMath.toFixed(1);
                }
            }
        }
        // Mirror of the right gutter, with the outward push at -64.
        if (Bowling.ball.position.x < 0) {
            if (Bowling.ball.position.x < -pinRadius) {
                Bowling.ball.position.x = (short) (-pinRadius);
                Bowling.ball.velocity.x = 0;
            } else {
                Bowling.ball.spin = 0;
                if (Bowling.ball.velocity.x > 0) {
                    Bowling.ball.velocity.x = (short) -FixedMath.toFixed(1);
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            Pin pin = Bowling.pins[i];
            switch (pin.state) {
                case 1:
                    // State 1 alternates the heading between an octant and its opposite
                    // (wobbleOctant = octant + 4, mod 8), holding 5 frames at pose 1 and 3 at pose 0.
                    if (--pin.frames <= 0) {
                        if (pin.pose == 0) {
                            pin.pose = 1;
                            pin.heading = (short) (pin.wobbleOctant << 6);
                            pin.frames = 5;
                        } else {
                            pin.pose = 0;
                            pin.wobbleOctant = FixedMath.toPixels(pin.heading) + 4;
                            pin.wobbleOctant &= 7;
                            pin.frames = 3;
                        }
                    }
                    break;
                case 2:
                    // A sliding pin beyond 647 units outside either lane edge has its x velocity
                    // reversed and becomes state 3, then falls through to the shared movement
                    // below.
                    if ((pin.position.x < -(2 * sideMargin - pinRadius)) || (pin.position.x > laneEdgeX + 2 * sideMargin - pinRadius)) {
                        pin.velocity.x = (short) (-pin.velocity.x);
                        pin.state = 3;
                    }
                // States 2 to 4 share this code; the state-4 check runs first, so a pin past the
                // back is no longer parked at the side.
                case 3:
                case 4:
                    // Past the back, frames restart at 3 on entry; every 3 frames the pose steps 2,
                    // 1, 0, then the pin enters state 5.
                    if (pin.position.y < -pinPinRadius) {
                        if (pin.state != 4) {
                            pin.frames = 3;
                        }
                        pin.state = 4;
                        if (--pin.frames <= 0) {
                            pin.frames = 3;
                            switch (pin.pose) {
                                case 0:
                                    pin.state = 5;
                                    break;
                                case 1:
                                    pin.pose = 0;
                                    break;
                                case 2:
                                    pin.pose = 1;
                                    break;
                            }
                        }
                    }
                    // Parks a bounced pin at its side: the half of the lane it is in picks the
                    // wall, and once it moves back inside sideMargin from that edge it is set on
                    // the line with no x speed and spin reset to 32 in its old direction (zero
                    // spin gives +32).
                    if (pin.state == 3) {
                        // Octants 0 and 4 lie along y; reaching either ends the spin, so a parked
                        // pin stops turning there.
                        if ((FixedMath.toPixels(pin.heading) & 3) == 0) {
                            pin.spin = 0;
                        }
                        if (pin.position.x > laneEdgeX / 2) {
                            if (pin.position.x < laneEdgeX + sideMargin) {
                                pin.position.x = (short) (laneEdgeX + sideMargin);
                                pin.velocity.x = 0;
                                pin.spin = pin.spin < 0 ? (short) -32 : (short) 32;
                            }
                        } else if (pin.position.x > -sideMargin) {
                            pin.position.x = (short) (-sideMargin);
                            pin.velocity.x = 0;
                            pin.spin = pin.spin < 0 ? (short) -32 : (short) 32;
                        }
                    }
                    // Position moves by the velocity before friction trims it, so a pin pushed at
                    // 275 moves 275 on its first update.
                    pin.position.x += pin.velocity.x;
                    pin.position.y += pin.velocity.y;
                    pin.velocity.x = stepTowardZero(pin.velocity.x);
                    pin.velocity.y = stepTowardZero(pin.velocity.y);
                    // Spin turns the heading before it decays, so a spin of 40 adds 40, 39, 38
                    // over the next frames.
                    pin.heading += pin.spin;
                    pin.spin = stepTowardZero(pin.spin);
                    // One correction keeps the heading in [0, 512) while |spin| stays below
                    // 512; resolveCollisions relies on this for arcTable indices 0..31.
                    if (pin.heading >= FixedMath.toFixed(8)) {
                        pin.heading -= FixedMath.toFixed(8);
                    }
                    if (pin.heading < FixedMath.toFixed(0)) {
                        pin.heading += FixedMath.toFixed(8);
                    }
                    // Below fallY the pin becomes state 5 even while its state-4 pose countdown is
                    // still running.
                    if (pin.position.y < fallY) {
                        pin.state = 5;
                    }
                    break;
            }
        }
    }

    /**
     * The ball pass runs a box test before the approximate distance, and several pins can be
     * pushed in one frame; each push slows the ball, so lower-indexed pins meet the faster ball.
     */
    public static final void resolveCollisions() {
        short refX = Bowling.ball.position.x;
        short refY = Bowling.ball.position.y;
        for (int i = 0; i < 10; i++) {
            if (Bowling.pins[i].state <= 1) {
                short dx = (short) (Bowling.pins[i].position.x - refX);
                if ((dx >= -(pinRadius + ballRadius)) && (dx <= pinRadius + ballRadius)) {
                    short dy = (short) (Bowling.pins[i].position.y - refY);
                    if ((dy >= -(pinRadius + ballRadius)) && (dy <= pinRadius + ballRadius)) {
                        short dist = FixedMath.distance(dx, dy);
                        // Touching counts at exactly the summed radii here, while the pin-to-pin
                        // tests below need strictly less.
                        if (dist <= pinRadius + ballRadius) {
                            pushPin(Bowling.pins[i], dx, dy);
                        }
                    }
                }
            }
        }
        // Only state-2 pins strike others, first with the body at position, then with the tip at
        // position plus arcTable[heading >> 4]. A pin never meets itself, as j takes only states
        // 0 and 1.
        for (int i = 0; i < 10; i++) {
            if (Bowling.pins[i].state == 2) {
                // heading stays within 0..511, so heading >> 4 is 0..31 and each arcTable row
                // covers 16 heading units; octant 2 (heading 128) reads row 8.
                int arcIndex = Bowling.pins[i].heading >> 4;
                refX = Bowling.pins[i].position.x;
                refY = Bowling.pins[i].position.y;
                short tipX = (short) (Bowling.pins[i].position.x + Bowling.arcTable[arcIndex][0]);
                short tipY = (short) (Bowling.pins[i].position.y + Bowling.arcTable[arcIndex][1]);
                // Pins the ball pushed this frame are already state 2 and strike in this same
                // pass, and a target turned state 2 here strikes later in the pass if its index is
                // higher.
                for (int j = 0; j < 10; j++) {
                    if (Bowling.pins[j].state <= 1) {
                        short dx = (short) (Bowling.pins[j].position.x - refX);
                        short dy = (short) (Bowling.pins[j].position.y - refY);
                        if ((dx > -(pinRadius + pinPinRadius)) && (dx < pinRadius + pinPinRadius) && (dy > -(pinRadius + pinPinRadius)) && (dy < pinRadius + pinPinRadius)) {
                            short dist = FixedMath.distance(dx, dy);
                            if (dist < pinRadius + pinPinRadius) {
                                int slow = 0;
                                // Slow means both velocity components under 64, one unit per
                                // frame: such a striker only sets a state-0 target wobbling and
                                // stops dead, while a faster one passes on momentum.
                                if ((abs(Bowling.pins[i].velocity.x) < 0x40) && (abs(Bowling.pins[i].velocity.y) < 0x40)) {
                                    slow = 1;
                                }
                                if (slow != 0) {
                                    if (Bowling.pins[j].state != 1) {
                                        launchPin(j, dx, dy);
                                    }
                                    Bowling.pins[i].velocity.x = Bowling.pins[i].velocity.y = 0;
                                } else {
                                    transferImpulse(Bowling.pins[i], Bowling.pins[j], dx, dy, false);
                                }
                                // A body hit skips the tip test for this target, so one striker
                                // affects a target at most once per frame.
                                continue;
                            }
                        }
                        // Check against the tip of the falling pin.
                        dx = (short) (Bowling.pins[j].position.x - tipX);
                        if ((dx >= -(pinRadius + sideRadius)) && (dx <= pinRadius + pinPinRadius)) {
                            dy = (short) (Bowling.pins[j].position.y - tipY);
                            if ((dy >= -(pinRadius + sideRadius)) && (dy <= pinRadius + pinPinRadius)) {
                                short tipDist = FixedMath.distance(dx, dy);
                                // A tip hit needs an approximate distance under pinRadius +
                                // sideRadius, measured from the tip rather than the pin's
                                // position.
                                if (tipDist < pinRadius + sideRadius) {
                                    int slowTip = 0;
                                    // A tip striker also needs spin under 80 in size to count as
                                    // slow; a slow one loses its spin too, while a fast one passes
                                    // momentum and keeps a quarter of its spin.
                                    if ((abs(Bowling.pins[i].spin) < 0x50) && (abs(Bowling.pins[i].velocity.x) < 0x40) && (abs(Bowling.pins[i].velocity.y) < 0x40)) {
                                        slowTip = 1;
                                    }
                                    if (slowTip != 0) {
                                        if (Bowling.pins[j].state != 1) {
                                            launchPin(j, dx, dy);
                                        }
                                        Bowling.pins[i].spin = 0;
                                        Bowling.pins[i].velocity.x = Bowling.pins[i].velocity.y = 0;
                                    } else {
                                        transferImpulse(Bowling.pins[i], Bowling.pins[j], dx, dy, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * pinLength is 960, so each arcTable entry is scaled by 960 / 64 = 15; a second call scales
     * again. ball.startX, the x that resetBall starts from, goes back to centerX.
     */
    public static final void scaleArcTable() {
        // Afterwards rows 0 to 31 hold the tip offsets that resolveCollisions adds to a pin's
        // position, matching the heading >> 4 range.
        Bowling.ball.startX = centerX;
        for (int i = 0; i < 32; i++) {
            Bowling.arcTable[i][0] = FixedMath.fixedMul(Bowling.arcTable[i][0], pinLength);
            Bowling.arcTable[i][1] = FixedMath.fixedMul(Bowling.arcTable[i][1], pinLength);
        }
    }

    /**
     * Tilts a vector about the x axis using 63/64 and 5/64 as cosine and sine, so (x, 640, 0)
     * becomes (x, 630, -50); since 63² + 5² is 3994, not 4096, lengths shrink slightly over 1%.
     */
    public static final Vec3 rotateVec3(Vec3 v) {
        return new Vec3(v.x,
                        (short) (FixedMath.fixedMul(v.y, (short) 0x3f) - FixedMath.fixedMul(v.z, (short) -5)),
                        (short) (FixedMath.fixedMul(v.y, (short) -5) + FixedMath.fixedMul(v.z, (short) 0x3f)));
    }

    public static final Vec3 projectPoint(Vec3 point) {
        Vec3 screen = new Vec3((short) 0, (short) 0, (short) 0);
        // Taking origin minus point makes rotated.y the depth in front of the viewpoint, growing
        // as lane y falls.
        Vec3 rotated = rotateVec3(new Vec3((short) (point.x - originX),
                                           (short) (originY - point.y),
                                           (short) (originZ - point.z)));
        // Divides by depth, so rotated.y must be nonzero; 8256 is 129 whole units, and a rotated
        // point (640, 6400, 0) gives 825, which rounds to 13 and lands at screen x 78.
        screen.x = FixedMath.mulDiv(rotated.x, (short) 8256, rotated.y);
        screen.y = FixedMath.mulDiv(rotated.z, (short) 8256, rotated.y);
        screen.x = (short) (65 + FixedMath.toPixelsRounded(screen.x));
        screen.y = (short) (51 + FixedMath.toPixelsRounded(screen.y));
        // z returns the depth rather than a screen coordinate.
        screen.z = rotated.y;
        return screen;
    }

    /**
     * Flat mapping without perspective: whole units floored by the shift, then offset by (24, 11).
     */
    public static final Point toScreenPosition(short x, short y) {
        return new Point((short) (24 + FixedMath.toPixels(x)), (short) (11 + FixedMath.toPixels(y)));
    }
    /**
     * Moves x by whole units, steps << 6, clamped to 384..4864; from x 400 one step left gives
     * 336, raised to 384.
     */
    public static final void adjustCursorX(Ball ball, int steps) {
        ball.position.x += steps << 6;
        if (ball.position.x < 0x180) {
            ball.position.x = 0x180;
        }
        if (ball.position.x > rightLimitX) {
            ball.position.x = rightLimitX;
        }
    }

    /**
     * Sweeps ball.aimX between 0 and laneEdgeX, aimDirection holding direction ±1 and
     * flipping at each end. Speed is 0xc0 until swingOffset passes 0xe40, then grows 0x180 per
     * 0x600, reaching 576 at 0x1440.
     */
    public static final void bounceAimer(Ball ball, short step) {
        short speed = 0xc0;
        if (Bowling.swingOffset > 0xe40) {
            speed += 0x180 * (Bowling.swingOffset - 0xe40) / 0x600;
        }
        // step is a 6-bit fraction of speed: at speed 192 a step of 32 moves aimX by 96 per call.
        ball.aimX += FixedMath.fixedMul((short) (ball.aimDirection * speed), step);
        if (ball.aimX < 0) {
            ball.aimX = 0;
            ball.aimDirection = 1;
        }
        if (ball.aimX > laneEdgeX) {
            ball.aimX = laneEdgeX;
            ball.aimDirection = -1;
        }
    }

    /**
     * The result's z is the aim point's depth, as projectPoint returns it.
     */
    public static final Vec3 getAimScreen() {
        Vec3 target = new Vec3(Bowling.ball.aimX, aimY, aimZ);
        return projectPoint(target);
    }

    /**
     * Puts pins back on their spots and resets the aim sweep. A full reset stands all ten again;
     * otherwise standing pins (state 0 or 1) return to 0 and knocked pins go to state 5, which
     * updatePhysics skips and neither collision pass uses.
     */
    public static final void resetPins(boolean fullReset) {
        Vec3[] layout = new Vec3[10];
        // Four rows by y: 0 to 3 at the lowest y, then 4 to 6, then 7 and 8, then 9 alone at the
        // highest y, nearest launchY, so it fronts the rack for a ball moving toward lower y.
        layout[0] = new Vec3(pixelsToFixed(0x0b0), pixelsToFixed(0x0cb), pixelsToFixed(0x1e0));
        layout[1] = new Vec3(pixelsToFixed(0x3b0), pixelsToFixed(0x0cb), pixelsToFixed(0x1e0));
        layout[2] = new Vec3(pixelsToFixed(0x6b0), pixelsToFixed(0x0cb), pixelsToFixed(0x1e0));
        layout[3] = new Vec3(pixelsToFixed(0x9b0), pixelsToFixed(0x0cb), pixelsToFixed(0x1e0));
        layout[4] = new Vec3(pixelsToFixed(0x230), pixelsToFixed(0x364), pixelsToFixed(0x1e0));
        layout[5] = new Vec3(pixelsToFixed(0x530), pixelsToFixed(0x364), pixelsToFixed(0x1e0));
        layout[6] = new Vec3(pixelsToFixed(0x830), pixelsToFixed(0x364), pixelsToFixed(0x1e0));
        layout[7] = new Vec3(pixelsToFixed(0x3b0), pixelsToFixed(0x5fd), pixelsToFixed(0x1e0));
        layout[8] = new Vec3(pixelsToFixed(0x6b0), pixelsToFixed(0x5fd), pixelsToFixed(0x1e0));
        layout[9] = new Vec3(pixelsToFixed(0x530), pixelsToFixed(0x896), pixelsToFixed(0x1e0));
        Bowling.ball.aimX = 0;
        Bowling.ball.aimDirection = 1;
        for (int index = 0; index < 10; index++) {
            if (fullReset) {
                Bowling.pins[index].state = 0;
            } else {
                if (Bowling.pins[index].state <= 1) {
                    Bowling.pins[index].state = 0;
                } else {
                    Bowling.pins[index].state = 5;
                }
            }
            // Each pin gets a new position object from the layout, while its velocity object is
            // kept and zeroed in place.
            Bowling.pins[index].position = layout[index];
            Bowling.pins[index].velocity.x = Bowling.pins[index].velocity.y = 0;
            Bowling.pins[index].heading = 0;
            Bowling.pins[index].spin = 0;
            Bowling.pins[index].pose = 0;
            Bowling.pins[index].spriteIndex = -1;
        }
    }

    /**
     * Returns the ball to startX on the launch line and restarts the 60-frame count stepFrame runs
     * below y = 0; velocity and spin are not changed, as aimBallAtTarget and setSpin set them.
     */
    public static final void resetBall() {
        Bowling.ball.position.x = Bowling.ball.startX;
        Bowling.ball.position.y = launchY;
        Bowling.ball.position.z = launchZ;
        Bowling.ball.framesLeft = 60;
    }

    /**
     * Velocity points at (ball.aimX, aimY) with speed 192 + 384 * swingOffset / 5184: 192 at
     * 0, 576 at 5184. ball.startX keeps the start x for resetBall.
     */
    public static final void aimBallAtTarget() {
        // Direction runs from the current position to (aimX, aimY) with roughly unit length; at
        // swingOffset 2592 the speed is 192 + 192 = 384.
        short dirX = FixedMath.cosFixed((short) (Bowling.ball.aimX - Bowling.ball.position.x), (short) (aimY - Bowling.ball.position.y));
        short dirY = FixedMath.sinFixed((short) (Bowling.ball.aimX - Bowling.ball.position.x), (short) (aimY - Bowling.ball.position.y));
        short speed = (short) (192 + 384 * Bowling.swingOffset / 5184);
        Bowling.ball.velocity.x = FixedMath.fixedMul(dirX, speed);
        Bowling.ball.velocity.y = FixedMath.fixedMul(dirY, speed);
        Bowling.ball.startX = Bowling.ball.position.x;
    }

    /**
     * Maps phase linearly onto spin around 0x9a0 (2464), with 0x1340 (4928) its double: phase 0
     * gives -19, 2464 gives 0, 4928 gives 19, truncating toward zero; updatePhysics adds it to x
     * velocity inside the slide band.
     */
    public static final void setSpin(int phase) {
        Bowling.ball.spin = FixedMath.mulDiv((short) 38, (short) (phase - 0x9a0), (short) 0x1340);
    }

    /**
     * Physics runs before collisions so hits use this frame's positions. Returns 2 once the ball
     * has spent framesLeft frames below y = 0, else 1 while below foulLineY, else 0.
     */
    public static final int stepFrame() {
        updatePhysics();
        resolveCollisions();
        // foulLineY is positive, so a ball below y = 0 returns 1 each frame until framesLeft
        // reaches 0 and 2 is returned.
        if (Bowling.ball.position.y < 0) {
            if (--Bowling.ball.framesLeft <= 0) {
                return 2;
            }
        }
        if (Bowling.ball.position.y < foulLineY) {
            return 1;
        }
        return 0;
    }
}
