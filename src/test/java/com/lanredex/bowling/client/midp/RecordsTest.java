/*
 * Checks that the best single game and best series reach the record store and are read back. It
 * does this by scoring games directly on a paused MIDlet and restarting on the same store, and by
 * answering the main menu's Reset both ways.
 */
package com.lanredex.bowling.client.midp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class RecordsTest {
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    /**
     * Twenty rolls of down pins each, so no strike or spare: 1 gives 20, 2 gives 40.
     */
    private void finishGame(int gameIndex, int down) {
        Phone.clearGame(gameIndex);
        int[] rolls = new int[20];
        Arrays.fill(rolls, down);
        phone.rolls(rolls);
    }

    @Test
    public void bestsBeatenTwiceOnANewStoreAreTheOnesTheNextStartReads() {
        phone = Phone.start("bowling");
        phone.pause();
        finishGame(-1, 1);
        assertEquals(20, Bowling.bestSingle);
        Bowling.gameScores[0] = 50;
        Bowling.gameScores[1] = 60;
        // Index 2 ends a series: 50 + 60 + 40 = 150 is the new best series.
        finishGame(2, 2);
        assertEquals(40, Bowling.bestSingle);
        assertEquals(150, Bowling.bestSeries);
        // Zeroed in memory so that the values after restart can only come from the store.
        Bowling.bestSingle = 0;
        Bowling.bestSeries = 0;
        phone = phone.restart();
        assertEquals(40, Bowling.bestSingle);
        assertEquals(150, Bowling.bestSeries);
    }

    private void resetAnswering(int answer) {
        phone = Phone.start("bowling");
        Bowling.bestSingle = 120;
        Bowling.bestSeries = 300;
        Bowling.saveRecordsOf(phone.midlet);
        phone.choose(3, 3);
        phone.choose(5, answer);
        phone.settle(3);
    }

    @Test
    public void resetWithYesZeroesAndSavesBothBests() {
        resetAnswering(0);
        assertEquals(0, Bowling.bestSingle);
        assertEquals(0, Bowling.bestSeries);
        // Set in memory so that reading 0 after restart shows the zero was saved.
        Bowling.bestSingle = 1;
        phone = phone.restart();
        assertEquals(0, Bowling.bestSingle);
        assertEquals(0, Bowling.bestSeries);
    }

    @Test
    public void resetWithNoKeepsBothBests() {
        resetAnswering(1);
        assertEquals(120, Bowling.bestSingle);
        assertEquals(300, Bowling.bestSeries);
    }
}
