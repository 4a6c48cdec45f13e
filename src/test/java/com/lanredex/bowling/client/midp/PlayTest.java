/*
 * Plays whole games through Phone: one single game with aimed stops, and a series of three with
 * each meter stopped at once. After each game, every recorded roll must lie between 0 and 10, and
 * the rolls must give, by expectedTotal, the runningTotal the game kept.
 */
package com.lanredex.bowling.client.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class PlayTest {
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    /** The total of ten frames by the rules of bowling, from the pins of each roll. */
    static int expectedTotal(int[] rolls) {
        int total = 0;
        int roll = 0;
        for (int frame = 0; frame < 10; frame++) {
            // A strike adds the next two rolls and uses one roll: for 10, 3, 4 the frames are 17
            // and 7. Twelve strikes give ten frames of 30, or 300.
            if (rolls[roll] == 10) {
                total += 10 + rolls[roll + 1] + rolls[roll + 2];
                roll += 1;
            } else if (rolls[roll] + rolls[roll + 1] == 10) {
                total += 10 + rolls[roll + 2];
                roll += 2;
            } else {
                total += rolls[roll] + rolls[roll + 1];
                roll += 2;
            }
        }
        return total;
    }

    private void assertScoreFollowsPins() {
        for (int i = 0; i < Bowling.rollCount; i++) {
            assertTrue(Bowling.rollScores[i] >= 0 && Bowling.rollScores[i] <= 10);
        }
        assertEquals(expectedTotal(Bowling.rollScores), Bowling.runningTotal);
    }

    @Test
    public void singleGamePlaysToItsSummaryAndBackToTheMenu() {
        phone = Phone.start("bowling");
        phone.newGame(0);
        // RIGHT moves the ball's start 64 units and LEFT brings it back.
        short start = Bowling.ball.position.x;
        phone.key(Canvas.RIGHT);
        assertEquals(start + 64, Bowling.ball.position.x);
        phone.key(Canvas.LEFT);
        assertEquals(start, Bowling.ball.position.x);
        phone.playGame(true);
        assertEquals(13, Bowling.currentState);
        assertEquals(0, Bowling.frameNumber);
        assertScoreFollowsPins();
        phone.ok();
        phone.settle(3);
    }

    @Test
    public void seriesPlaysThreeGamesToTheSeriesScreenAndBack() {
        phone = Phone.start("bowling");
        phone.newGame(1);
        for (int game = 0; game < 3; game++) {
            // Each meter stops at once; after the game, OK leads to state 15 showing this game's
            // index, and OK there goes on to the next game or, after the third, to the main menu.
            phone.playGame(false);
            assertEquals(0, Bowling.frameNumber);
            assertScoreFollowsPins();
            assertEquals(Bowling.runningTotal, Bowling.gameScores[game]);
            phone.ok();
            phone.settle(15);
            assertEquals(game, Bowling.gameIndex);
            phone.ok();
        }
        phone.settle(3);
    }
}
