/*
 * Drives the menus through Phone: the main menu (state 3), the help form, the pause menu (17) and
 * its quit question (18), the host's pause and resume, and the bowling-demo build. Each test sets
 * phone itself and the @After method closes it, and every step waits on the game's state.
 */
package com.lanredex.bowling.client.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    /**
     * Sends one key and waits for the cursor to reach expected, for moves such as the wraps.
     */
    private void cursor(int gameAction, int expected) {
        phone.key(gameAction);
        Phone.waitUntil("the cursor", () -> Bowling.getCursor(phone.midlet) == expected);
    }

    @Test
    public void theMainMenuCursorWrapsAtBothEnds() {
        phone = Phone.start("bowling");
        // UP from entry 0 wraps to entry 4, with sprite 0 at y 35 + 40; DOWN then wraps back to
        // entry 0 at y 35.
        cursor(Canvas.UP, 4);
        assertEquals(35 + 40, Bowling.sprites.get(0).y);
        cursor(Canvas.DOWN, 0);
        assertEquals(35, Bowling.sprites.get(0).y);
    }

    @Test
    public void helpOpensTheFormAndDoneReturnsToTheMainMenu() {
        phone = Phone.start("bowling");
        phone.choose(3, 2);
        phone.settle(4);
        Phone.waitUntil("the help form", () -> phone.display().getCurrent() == Bowling.getInfoForm(phone.midlet));
        phone.command("DONE");
        phone.settle(3);
        assertSame(phone.canvas(), phone.display().getCurrent());
    }

    /** Starts a game and stops at the power meter, running. */
    private void toPowerMeter(String jad) {
        phone = Phone.start(jad);
        phone.newGame(0);
        phone.ok();
        phone.settle(8);
        phone.meter(() -> true);
    }

    private void assertMeterRuns() {
        // Holds once swingPhase has left the value read here and is above 0.
        short at = Bowling.swingPhase;
        Phone.waitUntil("the power meter", () -> Bowling.swingPhase != at && Bowling.swingPhase > 0);
    }

    @Test
    public void pauseMenuContinuesTheSameStepAndNewGameReturnsToTheMainMenu() {
        toPowerMeter("bowling");
        phone.command("MENU");
        phone.choose(17, 0);
        phone.settle(8);
        phone.meter(() -> true);
        assertMeterRuns();
        phone.command("MENU");
        phone.choose(17, 1);
        phone.settle(3);
    }

    @Test
    public void pauseMenuOpensHelpAndQuitAsksToConfirm() {
        toPowerMeter("bowling");
        phone.command("MENU");
        // Help (entry 2) returns to the pause menu on DONE; quit (entry 3) asks in state 18, where
        // entry 1 goes back to the pause menu and entry 0 leaves for the main menu.
        phone.choose(17, 2);
        phone.settle(4);
        phone.command("DONE");
        phone.choose(17, 3);
        phone.choose(18, 1);
        phone.choose(17, 3);
        phone.choose(18, 0);
        phone.settle(3);
    }

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() {
        phone = Phone.start("bowling");
        phone.choose(3, 4);
        Phone.waitUntil("the end", phone::ended);
    }

    @Test
    public void theHostPausingAndResumingStopsAndRunsOnTheMeter() throws Exception {
        toPowerMeter("bowling");
        phone.pause();
        // While paused, swingPhase must hold still for 300 ms; after resume it moves again, still
        // in state 8.
        short at = Bowling.swingPhase;
        Thread.sleep(300);
        assertEquals(at, Bowling.swingPhase);
        phone.resume();
        assertMeterRuns();
        assertEquals(8, Bowling.currentState);
        phone.ok();
        phone.settle(9);
    }

    @Test
    public void theDemoShowsNoHighScoresAndNoSeriesOrReset() throws Exception {
        phone = Phone.start("bowling-demo");
        // The demo's main menu redraws all white; inkAfterRedraw paused the MIDlet, hence the
        // resume.
        assertEquals(0, phone.inkAfterRedraw());
        phone.resume();
        // In the demo, Series (entry 1) and Reset (entry 3) both lead to state 20, which OK leaves
        // for the main menu.
        for (int entry : new int[] { 1, 3 }) {
            phone.choose(3, entry);
            phone.settle(20);
            phone.ok();
            phone.settle(3);
        }
    }

    private void demoGameToItsEnd() {
        toPowerMeter("bowling-demo");
        phone.playGame(true);
        phone.settle(99);
        // Play leaves the game through state 99 to a screen that offers BUY.
        Phone.waitUntil("BUY", () -> phone.find("BUY") != null);
        assertTrue(Bowling.frameNumber > 1 || Bowling.frameNumber == 1 && Bowling.rollInFrame == 1);
    }

    @Test
    public void theDemoGameStopsInTheSecondFrameAndBuyEndsAtOnce() {
        demoGameToItsEnd();
        phone.command("BUY");
        Phone.waitUntil("the end", phone::ended);
    }

    @Test
    public void theDemoGameStopsInTheSecondFrameAndQuitEndsAfterTheLastScreen() {
        demoGameToItsEnd();
        phone.command("QUIT");
        // QUIT goes on to state 100 before the MIDlet ends, where BUY ends it at once.
        phone.settle(100);
        Phone.waitUntil("the end", phone::ended);
    }
}
