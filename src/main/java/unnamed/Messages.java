/*
 * Holds the game's display text as public static strings grouped by screen, plus a fixed-point
 * step value and a routine that writes constant numbers into two 8-by-4 tables held on Bowling.
 * The strings are not final, so any code can replace one at runtime and every later reader sees
 * the new text. initTables allocates nothing; it only assigns into Bowling.spriteFrames and
 * Bowling.spriteFramesAlt, so both arrays must already exist with at least 8 rows of 4 before it
 * is called, or the first assignment throws.
 */
package unnamed;

import com.lanredex.bowling.client.midp.Bowling;

/**
 * Message and label strings for UI text.
 */
public class Messages
{
    // Help screen instructions
    public static String helpTitle = "HELP";
    /**
     * helpControls has no leading newlines because it opens the help text; each later help section
     * carries its own blank-line prefix.
     */
    public static String helpControls = "Controls\n\nPress Left or Right to choose the starting position of your shot. Press the OK or 5 key to operate the shot meters.";
    /**
     * The two leading newlines leave one blank line between this heading and whatever text it is
     * appended to; helpAim and helpSpin follow the same pattern.
     */
    public static String helpPower = "\n\nPower Meter\n\nThe Power Meter appears on the right side of the screen. Press OK or 5 to start the meter and press again to set the power. For optimum power, stop the Power Meter between the two guide arrows. To overpower, stop the meter near the very top.";
    public static String helpAim = "\n\nAim Meter\n\nAfter setting your Power, the Aim Meter will move back and forth across the lane. Press OK or 5 to stop the Aim Meter in the direction you want your shot to roll.";
    /**
     * Within each help section a double newline separates the heading from its paragraph, matching
     * the layout of the sections before it.
     */
    public static String helpSpin = "\n\nSpin Meter\n\nThe Spin Meter moves back and forth at the top of the screen. To spin left, press OK or 5 when the meter is left of the middle mark. To spin right, press OK or 5 when the meter is right of the middle mark. For no spin, press OK or 5 when the meter is on the middle mark. The farther away from the middle mark, the more spin you will have on your shot.";

    // About screen
    public static String aboutVersion = "\n\nPinfall Bowling\nVersion ";
    /**
     * Lines are split with single newlines and blocks with double newlines, and the two leading
     * newlines separate the credits from the version text that precedes them.
     */
    public static String aboutCredits = "\n\nPublished by\nPinfall Studios\n\nDeveloped by\nLanecraft Games\n\nExecutive Producer:\nJordan Hale\n\nProducer:\nCasey Lund\n\nLead Programmer:\nRobin Tate\n\nLead Artist:\nSam Ortiz\n\nAdditional Art:\nDrew Ellis\n\nCopyright 2003.\n\nSend email to\nhelp@pinfall.example";

    // Upgrade/demo messages
    public static String seriesOnly = "Series Mode only";
    /**
     * Read in order after seriesOnly and before gameName, these short fields form one sentence
     * broken into display-sized pieces.
     */
    public static String availableInFull = "available in full";
    public static String versionOf = "version of";
    public static String gameName = "Pinfall Bowling";

    // Screen kit labels
    public static String pressOkHint = "<Press OK";
    /**
     * pressOkHint opens with a less-than sign and this field closes with a greater-than sign, so
     * the pair reads as one bracketed hint split over two pieces.
     */
    public static String continueHint = "to continue>";

    // Loading screen
    public static String loading = "Loading...";

    // Start menu
    public static String appName = "Pinfall Bowling";
    public static String startGreeting = "Let's Bowl!";
    /**
     * Both high-score labels end with a space, so a number appended directly after them stays
     * separated from the colon.
     */
    public static String highScoreLabel = "High Score: ";
    public static String highSeriesLabel = "High Series: ";

    // Menu labels
    public static String gameLabel = "Game";
    public static String seriesLabel = "Series";
    public static String helpLabel = "Help";
    public static String aboutLabel = "About";
    public static String resetLabel = "Reset";
    /**
     * The trailing space separates the label from a turn number appended directly after it.
     */
    public static String turnLabel = "Turn ";
    public static String exitLabel = "Exit";

    // Score status messages
    public static String notSoGood = "Not So Good";
    /**
     * notBad and notBadRating hold the same text but are separate fields, so changing one leaves
     * the other as it is.
     */
    public static String notBad = "Not Bad";
    public static String niceEffort = "Nice Effort";
    public static String excellent = "Excellent";
    public static String exceptional = "Exceptional";
    public static String perfect = "Perfect!";
    /**
     * None of these rating labels carries a score threshold; the fields hold text only, and
     * nothing here decides which one is shown.
     */
    public static String notGood = "Not Good";
    public static String poor = "Poor";
    public static String notYourBest = "Not Your Best";
    public static String almost = "Almost";
    public static String nicePickup = "Nice Pickup";
    public static String wellDone = "Well Done";
    public static String strike = "Strike!";
    public static String spare = "Spare!";
    public static String great = "Great!";
    public static String veryNice = "Very Nice";
    public static String notBadRating = "Not Bad";
    public static String good = "Good";
    public static String mereOk = "Merely OK";
    public static String wow = "Wow!";
    public static String niceTry = "Nice Try";
    public static String impressive = "Impressive";
    public static String ouch = "Ouch!";
    public static String gutterball = "Gutterball!";

    // Series mode
    public static String seriesTitle = "Series";
    /**
     * Unlike highScoreLabel, the game and total labels end with a colon and no space, so any value
     * placed after them needs its own spacing.
     */
    public static String game1Label = "Game 1:";
    public static String game2Label = "Game 2:";
    public static String game3Label = "Game 3:";
    public static String totalLabel = "Total:";

    // Confirmation dialogs
    public static String resetConfirmLine1 = "Are you sure you";
    /**
     * Each confirmation question is split over three fields meant to be read in order; the reset
     * and quit dialogs share the same first line text.
     */
    public static String resetConfirmLine2 = "want to reset";
    public static String resetConfirmLine3 = "the high scores?";
    public static String quitConfirmLine1 = "Are you sure you";
    public static String quitConfirmLine2 = "want to quit your";
    public static String quitConfirmLine3 = "current game?";
    public static String yesLabel = "Yes";
    public static String noLabel = "No";

    // Pause screen
    public static String pausedLabel = "GAME PAUSED";
    /**
     * The pause title is in capitals while the menu items below it are in title case.
     */
    public static String continueLabel = "Continue";
    public static String newGameLabel = "New Game";
    public static String quitLabel = "Quit";
    public static String press5Hint = "Press 5";

    /** Fixed-point value of 1, passed to the ball update in ShotTask */
    public static final short timeStep = FixedMath.toFixed(1);

    /**
     * Fills the two 8x4 sprite frame tables.
     */
    public static void initTables()
    {
        // spriteFrames: 8 rows of 4 values each
        Bowling.spriteFrames[0][0]=9; Bowling.spriteFrames[0][1]=1; Bowling.spriteFrames[0][2]=9; Bowling.spriteFrames[0][3]=19;
        // Each row assigns all four columns, so after the call no entry of either table keeps a
        // value it held before.
        Bowling.spriteFrames[1][0]=7; Bowling.spriteFrames[1][1]=2; Bowling.spriteFrames[1][2]=18; Bowling.spriteFrames[1][3]=17;
        Bowling.spriteFrames[2][0]=7; Bowling.spriteFrames[2][1]=9; Bowling.spriteFrames[2][2]=19; Bowling.spriteFrames[2][3]=9;
        Bowling.spriteFrames[3][0]=8; Bowling.spriteFrames[3][1]=7; Bowling.spriteFrames[3][2]=17; Bowling.spriteFrames[3][3]=18;
        Bowling.spriteFrames[4][0]=9; Bowling.spriteFrames[4][1]=7; Bowling.spriteFrames[4][2]=9; Bowling.spriteFrames[4][3]=19;
        Bowling.spriteFrames[5][0]=2; Bowling.spriteFrames[5][1]=8; Bowling.spriteFrames[5][2]=18; Bowling.spriteFrames[5][3]=17;
        Bowling.spriteFrames[6][0]=1; Bowling.spriteFrames[6][1]=9; Bowling.spriteFrames[6][2]=19; Bowling.spriteFrames[6][3]=9;
        // This is the last row of spriteFrames; row indexes run 0 to 7, so a table with fewer than
        // 8 rows fails here or earlier.
        Bowling.spriteFrames[7][0]=2; Bowling.spriteFrames[7][1]=2; Bowling.spriteFrames[7][2]=17; Bowling.spriteFrames[7][3]=18;

        // spriteFramesAlt: 8 rows of 4 values each
        Bowling.spriteFramesAlt[0][0]=4; Bowling.spriteFramesAlt[0][1]=1; Bowling.spriteFramesAlt[0][2]=7; Bowling.spriteFramesAlt[0][3]=10;
        // spriteFramesAlt is written the same way, one full row per line; calling initTables again
        // simply rewrites both tables with the same numbers.
        Bowling.spriteFramesAlt[1][0]=4; Bowling.spriteFramesAlt[1][1]=2; Bowling.spriteFramesAlt[1][2]=10; Bowling.spriteFramesAlt[1][3]=9;
        Bowling.spriteFramesAlt[2][0]=4; Bowling.spriteFramesAlt[2][1]=4; Bowling.spriteFramesAlt[2][2]=10; Bowling.spriteFramesAlt[2][3]=7;
        Bowling.spriteFramesAlt[3][0]=4; Bowling.spriteFramesAlt[3][1]=4; Bowling.spriteFramesAlt[3][2]=10; Bowling.spriteFramesAlt[3][3]=9;
        Bowling.spriteFramesAlt[4][0]=4; Bowling.spriteFramesAlt[4][1]=4; Bowling.spriteFramesAlt[4][2]=7; Bowling.spriteFramesAlt[4][3]=10;
        Bowling.spriteFramesAlt[5][0]=1; Bowling.spriteFramesAlt[5][1]=4; Bowling.spriteFramesAlt[5][2]=10; Bowling.spriteFramesAlt[5][3]=9;
        Bowling.spriteFramesAlt[6][0]=1; Bowling.spriteFramesAlt[6][1]=4; Bowling.spriteFramesAlt[6][2]=10; Bowling.spriteFramesAlt[6][3]=7;
        // After this row both tables hold 32 assigned values each, 8 rows of 4.
        Bowling.spriteFramesAlt[7][0]=1; Bowling.spriteFramesAlt[7][1]=2; Bowling.spriteFramesAlt[7][2]=10; Bowling.spriteFramesAlt[7][3]=9;
    }
}
