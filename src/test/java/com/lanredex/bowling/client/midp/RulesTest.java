/*
 * Calls the game's scoring, rating and physics methods directly and checks their results. It
 * covers frame totals and the tenth frame's bonus rolls, the turkey after three strikes, the label
 * bands, pins knocked down by a rolled ball, a falling pin tipping its neighbour, and the meters'
 * bounds. One Phone, started and paused once, serves every test, so each helper first resets the
 * fields it relies on.
 */
package com.lanredex.bowling.client.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BowlingPhysics;
import unnamed.Messages;
import unnamed.Pin;
import unnamed.ShotTask;

/** The rules that play rests on, run on the started MIDlet while the host has paused it. */
public class RulesTest {
    private static Phone phone;

    @BeforeClass
    public static void start() {
        phone = Phone.start("bowling");
        phone.pause();
    }

    @AfterClass
    public static void close() {
        phone.close();
    }

    /**
     * Plays the rolls as a single game (index -1), runs showScore and returns the total; for
     * example 6, 4, 5, 0 is a spare worth 10 + 5, then 5, so 20.
     */
    private static int score(int... down) {
        Phone.clearGame(-1);
        phone.rolls(down);
        phone.canvas().showScore(0);
        return Bowling.runningTotal;
    }

    private static int[] repeat(int down, int count) {
        int[] rolls = new int[count];
        Arrays.fill(rolls, down);
        return rolls;
    }

    /**
     * Eighteen zero rolls fill frames 1 to 9, so last becomes the tenth frame; copyOf pads the
     * copy with zeros.
     */
    private static int[] tenth(int... last) {
        int[] rolls = Arrays.copyOf(new int[18], 18 + last.length);
        System.arraycopy(last, 0, rolls, 18, last.length);
        return rolls;
    }

    @Test
    public void framesScoreByTheRulesOfBowling() {
        assertEquals(7, score(3, 4));
        assertEquals(1, Bowling.frameNumber);
        assertEquals(15 + 5, score(6, 4, 5, 0));
        assertEquals(17 + 7, score(10, 3, 4));
        assertEquals(0, score(repeat(0, 20)));
        assertEquals(10, Bowling.frameNumber);
        assertEquals(300, score(repeat(10, 12)));
        assertEquals(12, Bowling.rollCount);
    }

    @Test
    public void theTenthFrameGrantsBonusRollsOnlyForAStrikeOrSpare() {
        // 10, 10, 10 and 7, 3, 5 earn the third roll and make 21 rolls; an open 3, 4 stops at 20.
        assertEquals(30, score(tenth(10, 10, 10)));
        assertEquals(21, Bowling.rollCount);
        assertEquals(15, score(tenth(7, 3, 5)));
        assertEquals(21, Bowling.rollCount);
        assertEquals(7, score(tenth(3, 4)));
        assertEquals(20, Bowling.rollCount);
        assertEquals(10, Bowling.frameNumber);
    }

    @Test
    public void threeStrikesInARowShowTheTurkey() {
        // score leaves two strikes, and rolls adds the third to the same game, which moves the
        // next state from 13 to 14 and makes the turkey sprite active.
        score(10, 10);
        assertEquals(13, Bowling.nextState);
        phone.rolls(10);
        assertEquals(14, Bowling.nextState);
        assertEquals(phone.midlet.turkSprite, Bowling.getActiveSprite(phone.midlet));
    }

    @Test
    public void totalsAreRatedInBands() {
        Bowling.GameCanvas canvas = phone.canvas();
        // The band edges checked are 99/100, 130/131, 171, 210/211 and 299/300.
        assertEquals(Messages.notSoGood, canvas.pickTotalLabel(99));
        assertEquals(Messages.notBad, canvas.pickTotalLabel(100));
        assertEquals(Messages.notBad, canvas.pickTotalLabel(130));
        assertEquals(Messages.niceEffort, canvas.pickTotalLabel(131));
        assertEquals(Messages.excellent, canvas.pickTotalLabel(171));
        assertEquals(Messages.excellent, canvas.pickTotalLabel(210));
        assertEquals(Messages.exceptional, canvas.pickTotalLabel(211));
        assertEquals(Messages.exceptional, canvas.pickTotalLabel(299));
        assertEquals(Messages.perfect, canvas.pickTotalLabel(300));
    }

    private static Set<String> frameLabels(int score) {
        Set<String> labels = new HashSet<String>();
        // Collects the labels of 1000 calls; the test needs each label of the band to turn up and
        // no other.
        for (int i = 0; i < 1000; i++) {
            labels.add(phone.canvas().pickFrameLabel(score));
        }
        return labels;
    }

    @Test
    public void framesAreRatedFromEveryLabelOfTheirBand() {
        assertEquals(new HashSet<String>(Arrays.asList(Messages.gutterball, Messages.ouch, Messages.poor,
                Messages.notGood)), frameLabels(0));
        assertEquals(new HashSet<String>(Arrays.asList(Messages.mereOk, Messages.notYourBest)), frameLabels(4));
        assertEquals(new HashSet<String>(Arrays.asList(Messages.great, Messages.good, Messages.veryNice,
                Messages.wellDone, Messages.nicePickup, Messages.spare)), frameLabels(10));
        assertEquals(new HashSet<String>(Arrays.asList(Messages.great, Messages.veryNice, Messages.impressive,
                Messages.wow, Messages.strike)), frameLabels(12));
    }

    private static int rollAt(int startX, int aimX) {
        BowlingPhysics.resetPins(true);
        BowlingPhysics.resetBall();
        Bowling.ball.position.x = (short) startX;
        Bowling.ball.aimX = (short) aimX;
        // Sets swing offset 0x1000 and spin 0x9a0, aims, then steps until stepFrame returns 2;
        // pins whose state is above 1 count as down.
        Bowling.swingOffset = 0x1000;
        BowlingPhysics.setSpin(0x9a0);
        BowlingPhysics.aimBallAtTarget();
        while (BowlingPhysics.stepFrame() != 2) {
        }
        int down = 0;
        for (Pin pin : Bowling.pins) {
            if (pin.state > 1) {
                down++;
            }
        }
        return down;
    }

    @Test
    public void aBallAtTheHeadPinKnocksPinsDownAndOneInTheGutterNone() {
        assertTrue(rollAt(BowlingPhysics.centerX, BowlingPhysics.centerX) > 5);
        assertEquals(0, rollAt(0x180, 0));
    }

    @Test
    public void aFallingPinTipsOverThePinItFallsTowardInEveryHeading() {
        for (int heading = 0; heading < 32; heading++) {
            BowlingPhysics.resetPins(true);
            BowlingPhysics.resetBall();
            // Every other pin is set to state 5 so that only the target can be tipped.
            for (Pin pin : Bowling.pins) {
                pin.state = 5;
            }
            Pin falling = Bowling.pins[0];
            falling.state = 2;
            // Heading steps of 16 cover 512 units, a full turn in 32 steps: heading 8 is 128, a
            // quarter turn, which puts the target 960 units toward larger x at the same y.
            falling.heading = (short) (heading << 4);
            // The tip lies 960 units from the pin's foot, heading 0 toward smaller y, turning clockwise.
            Pin target = Bowling.pins[1];
            target.state = 0;
            target.position.x = (short) (falling.position.x + Math.round(960 * Math.sin(heading * Math.PI / 16)));
            target.position.y = (short) (falling.position.y - Math.round(960 * Math.cos(heading * Math.PI / 16)));
            BowlingPhysics.resolveCollisions();
            assertEquals("heading " + heading, 1, target.state);
        }
    }

    @Test
    public void eachMeterBouncesWithinItsLimits() {
        ShotTask task = new ShotTask();
        Bowling.ball.aimX = 0;
        Bowling.ball.aimDirection = 1;
        // The power and spin meters (states 8 and 10) move swingPhase, and the aim meter (state 9)
        // moves aimX.
        int[] limits = { 0x1440, BowlingPhysics.laneEdgeX, 0x1340 };
        for (int state = 8; state <= 10; state++) {
            Bowling.currentState = state;
            Bowling.swingDirection = 1;
            Bowling.swingPhase = 0;
            int low = Integer.MAX_VALUE;
            int high = Integer.MIN_VALUE;
            // In 300 ticks each meter must come within a tenth of both ends while staying in
            // 0..limit: for 0x1440 (5184), low must be under 518 and high above 4665.
            for (int tick = 0; tick < 300; tick++) {
                task.run();
                int value = state == 9 ? Bowling.ball.aimX : Bowling.swingPhase;
                low = Math.min(low, value);
                high = Math.max(high, value);
            }
            int limit = limits[state - 8];
            assertTrue(low >= 0 && low < limit / 10);
            assertTrue(high <= limit && high > limit * 9 / 10);
        }
    }
}
