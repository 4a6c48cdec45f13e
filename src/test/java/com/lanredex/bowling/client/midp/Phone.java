package com.lanredex.bowling.client.midp;

import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.BowlingPhysics;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless device and sends it the phone's keys
 * and soft commands. Waits are on the game's own state, with a generous limit for busy machines.
 */
final class Phone {
    static final long LIMIT_MS = 60000;

    final Common host;
    final Bowling midlet;

    private Phone(Common host, Bowling midlet) {
        this.host = host;
        this.midlet = midlet;
    }

    /** Starts the MIDlet on a new record store with the properties of target/NAME.jad. */
    static Phone start(String jad) {
        Object before = MIDletBridge.getCurrentMIDlet();
        // The bests start at 0, as after a fresh class load; a new store leaves them alone.
        Bowling.bestSingle = 0;
        Bowling.bestSeries = 0;
        Headless.main(new String[] { "--appclassloader", "system", Bowling.class.getName(),
                "--propertiesjad", "target/" + jad + ".jad" });
        return attach((Common) MIDletBridge.getMicroEmulator(), before);
    }

    /** Ends this MIDlet and starts a new one in the same host, on the same record store. */
    Phone restart() {
        close();
        host.initMIDlet(true);
        return attach(host, midlet);
    }

    private static Phone attach(Common host, Object before) {
        waitUntil("a new MIDlet", () -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet() instanceof Bowling);
        Phone phone = new Phone(host, (Bowling) MIDletBridge.getCurrentMIDlet());
        phone.settle(3);
        return phone;
    }

    Bowling.GameCanvas canvas() {
        return Bowling.getCanvas(midlet);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses the key that the device maps to a game action and waits until the canvas took it. */
    void key(int gameAction) {
        display().keyPressed(canvas().getKeyCode(gameAction));
        CountDownLatch taken = new CountDownLatch(1);
        display().getDisplay().callSerially(taken::countDown);
        waitUntil("the key event", () -> taken.await(10, TimeUnit.MILLISECONDS));
    }

    void fire() {
        key(Canvas.FIRE);
    }

    /** Fire in a play state, then waits until the game's tick has consumed it. */
    void ok() {
        fire();
        waitUntil("OK consumed", () -> !Bowling.isOkPressed(midlet));
    }

    /** Chooses the soft command with this label on the current screen. */
    void command(String label) {
        waitUntil("command " + label, () -> find(label) != null);
        display().commandAction(find(label), display().getCurrent());
    }

    Command find(String label) {
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command c = ((CommandUI) e.nextElement()).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Waits for the state and for the game tick that ran its entry block to be over: the entry block
     * clears stateChanged first, then flags such as okPressed that a key sent too soon would set.
     */
    void settle(int state) {
        waitUntil("state " + state,
                () -> Bowling.currentState == state && !Bowling.isStateChanged(midlet) && betweenTicks());
    }

    /** True while no game thread is inside updateScene. */
    static boolean betweenTicks() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("updateScene")
                        && frame.getClassName().equals(Bowling.GameCanvas.class.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** In the menu of this state, moves the cursor down to the entry and presses fire. */
    void choose(int state, int entry) {
        settle(state);
        while (Bowling.getCursor(midlet) != entry) {
            int at = Bowling.getCursor(midlet);
            key(Canvas.DOWN);
            waitUntil("the cursor", () -> Bowling.getCursor(midlet) != at);
        }
        fire();
    }

    /** From the main menu's Game or Series through the help screen to the first roll. */
    void newGame(int entry) {
        choose(3, entry);
        settle(16);
        ok();
        settle(7);
    }

    /**
     * Waits until the meter of the current state (8 power, 9 aim, 10 spin) shows, which its entry block
     * does once the meter's timer runs, and until stop holds.
     */
    void meter(Condition stop) {
        int sprite = new int[] { 22, 23, 25 }[Bowling.currentState - 8];
        waitUntil("the meter", () -> Bowling.sprites.get(sprite).visible && stop.holds());
    }

    /**
     * Plays on until the game's summary (state 13 with frameNumber 0) or a screen outside play: OK for
     * the power, aim and spin meters, stopped as a player would (good power, at the head pin, little
     * spin) or at once; OK to skip the rolling, the top view, the score and the turkey screens.
     */
    void playGame(boolean aimed) {
        while (true) {
            waitUntil("a tick", () -> !Bowling.isStateChanged(midlet) && betweenTicks());
            int state = Bowling.currentState;
            if (state == 8) {
                meter(() -> !aimed || Bowling.swingPhase > 0x800);
            } else if (state == 9) {
                meter(() -> !aimed || Math.abs(Bowling.ball.aimX - BowlingPhysics.centerX) < 0x100);
            } else if (state == 10) {
                meter(() -> !aimed || Math.abs(Bowling.swingPhase - 0x9a0) < 0x100);
            } else if (state < 7 || state > 14 || state == 13 && Bowling.frameNumber == 0) {
                return;
            }
            ok();
            waitUntil("the next step", () -> Bowling.currentState != state || state == 13 && Bowling.frameNumber == 0);
        }
    }

    /** Stands the pins as the rules leave them, knocks down the given numbers and scores each roll. */
    void rolls(int... down) {
        for (int pins : down) {
            int standing = Bowling.leftoverPins != 0 ? Bowling.leftoverPins : 10;
            for (int i = 0; i < 10; i++) {
                Bowling.pins[i].state = (short) (i < standing - pins ? 0 : 5);
            }
            canvas().finishRoll();
        }
    }

    /** The fields that a new game starts from. */
    static void clearGame(int gameIndex) {
        Bowling.gameIndex = gameIndex;
        Bowling.runningTotal = 0;
        Bowling.rollCount = 0;
        Bowling.leftoverPins = 0;
        Bowling.frameNumber = 0;
        Bowling.rollInFrame = 0;
    }

    void pause() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    void resume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    void close() {
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception ignored) {
        }
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet && Bowling.getCanvas(midlet) == null;
    }

    /** Pauses the MIDlet and counts the pixels that a full redraw of its screen leaves not white. */
    int inkAfterRedraw() {
        pause();
        Bowling.setDrawReady(midlet, true);
        Image screen = Image.createImage(canvas().getWidth(), canvas().getHeight());
        canvas().paint(screen.getGraphics());
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int ink = 0;
        for (int pixel : rgb) {
            if ((pixel & 0xffffff) != 0xffffff) {
                ink++;
            }
        }
        return ink;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + LIMIT_MS;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + " in state " + Bowling.currentState);
                }
                Thread.sleep(2);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
