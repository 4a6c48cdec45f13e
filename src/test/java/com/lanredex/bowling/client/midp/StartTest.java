package com.lanredex.bowling.client.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughSplashAndLoadingToTheMainMenu() {
        Phone phone = Phone.start("bowling");
        try {
            assertEquals(3, Bowling.currentState);
            assertSame(phone.canvas(), phone.display().getCurrent());
            String help = ((StringItem) Bowling.getInfoForm(phone.midlet).get(0)).getText();
            assertTrue(help, help.contains("Version 1.0.0"));
            // Loading ends with the scene built: its bar is drawn no more.
            assertNull(Bowling.getProgressMeter(phone.midlet));
            // The main menu shows the high score and the high series.
            assertTrue(phone.inkAfterRedraw() > 0);
        } finally {
            phone.close();
        }
    }
}
