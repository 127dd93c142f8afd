/*
 * Runs the game on a full-screen canvas and keeps nearly all shared state in static fields. A
 * thread in run measures each frame's time, asks for a repaint and sleeps to hold frames near 75
 * ms. paint calls paintFrame, which turns the key flags gathered since the last frame into held
 * and repeated keys. It then sends numbered events to the handler of the command at the head of a
 * 32-slot circular queue. Resources are cut from packed files by readResource, one item per call
 * of loadNextResource. Progress lives in a 947-byte buffer with little-endian accessors, kept in a
 * record store, beside round scoring, menu animation, gradient panels, timers and sound playback.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Every member except the constructor and the Canvas and Runnable callbacks is static, so the game
 * state belongs to the class rather than to an instance, and the public fields can be read and
 * written directly by the handler classes reached from dispatchCommand.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    static int loadLimit = 29000;
    public static GameScreens rules;
    public static Widgets scene;
    /**
     * Index of the next item loadNextResource will read; releaseLevel sets it back to 0, which
     * also makes the next call allocate the group arrays again.
     */
    public static int loadStep;
    /**
     * Sum of the six group counts, computed only on the step where loadStep is 0, so the counts
     * must be set before the first call of a load.
     */
    public static int loadTotal;
    public static int spriteCount;
    /**
     * Two ints per sprite slot: the resource id at 2*i and a parameter for setSpeed at 2*i+1. A
     * negative id leaves that slot unloaded but still uses up one load step.
     */
    public static int[] spriteTypes;
    public static Sprite[] sprites;
    public static int staticCount;
    /**
     * Same pair layout as spriteTypes; the array of sprites it fills survives releaseLevel, so
     * slots loaded once stay loaded.
     */
    public static int[] staticTypes;
    public static Sprite[] staticSprites;
    public static int dynamicCount;
    /**
     * Same pair layout as spriteTypes for the second sprite group, whose array is reallocated at
     * the start of every load.
     */
    public static int[] dynamicTypes;
    public static Sprite[] dynamicSprites;
    public static int objectCount;
    /**
     * One resource id per slot, unlike the paired layout of the sprite type arrays.
     */
    public static int[] objectTypes;
    public static Object[] objects;
    public static int stringCount;
    /**
     * One resource id per slot: slot 0 is parsed into stringTable, slot 1 into intTable, and later
     * slots are kept as raw bytes in stringData.
     */
    public static int[] stringTypes;
    public static Object[] stringData;
    /**
     * Text entries parsed from the first string resource and read by fixed indices all through
     * this class, so those indices must exist in the loaded table.
     */
    public static String[] stringTable;
    /**
     * Unsigned 16-bit values from the second string resource; indices 3..10 hold timing and streak
     * percentages, and later rows hold per-command tuning read by startRound and applySwing.
     */
    public static int[] intTable;
    public static int[] extraInts;
    public static long[] longTimes;
    public static String[] nameTable;
    /**
     * Set by releaseLevel; drawLoading draws progress only while it is true.
     */
    public static boolean resetFlag;
    public static int dataCount;
    public static int[] dataTypes;
    public static Object[] dataObjects;
    /**
     * One value per sound index; playMusic drops a new sound whose value is below that of the
     * sound still playing.
     */
    public static int[] soundPriorities;
    public static int extraLoads;
    public static int extraCount;
    /**
     * End points of the axes drawn by drawBarChart, kept for code that places items beyond them.
     */
    public static int barRight;
    public static int barBottom;
    /**
     * timerLimit is in seconds and timerElapsed in milliseconds; only timerMode 1 is advanced by
     * updateTimer, while drawTimer shows modes 1 to 3.
     */
    public static int timerMode;
    public static int timerLimit;
    public static int timerElapsed;
    /**
     * While true updateTimer still plays its warning sounds but does not count time; startRound
     * sets it and updateCountdown clears it when the countdown ends.
     */
    public static boolean pausedFlag;
    /**
     * Global timer speed read by updateTimer: 0 stops the timer, 2 stops it unless forced, 3 runs
     * it at half speed unless forced, and other values run it normally.
     */
    static int mode = 1;
    public static boolean toggleFlag;
    /**
     * Bit 0 makes updateSelection wrap at the ends; bit 1 treats entries as a two-column grid
     * where vertical moves step by 2; the value 0 skips entries whose bit in menuMask is clear.
     */
    public static int menuOptions;
    public static int menuSize;
    public static int menuCursor;
    public static int prevCursor;
    public static int menuMask;
    /**
     * Turns on extra key handling in tickSwing, handleBonusKeys and updateQuiz; nothing in this
     * class sets it to true.
     */
    static boolean cheatEnabled;
    public static int swingTotal;
    /**
     * Power range for a round: setPower keeps powerLevel between minValue and maxValue, and
     * startRound limits both to 0..99.
     */
    public static byte baseValue;
    public static byte minValue;
    public static byte maxValue;
    public static byte powerLevel;
    /**
     * End points of the aim window; lowThreshold and highThreshold are placed between these pairs
     * in proportion to powerLevel as a percent.
     */
    public static int minDistance;
    public static int maxDistance;
    public static int minEnd;
    public static int maxEnd;
    public static int lowThreshold;
    public static int highThreshold;
    /**
     * Milliseconds since aiming started, or -1 when the clock is stopped; tickSwing only advances
     * non-negative values and applySwing stops it after each answer.
     */
    public static int aimX;
    public static int streak;
    /**
     * Result of the last correct answer: 1 when it came before lowThreshold, -1 after
     * highThreshold, 0 inside the window; drawCountdown picks its message from it.
     */
    public static int lastDirection;
    public static int baseForce;
    public static int maxForce;
    /**
     * Three point values read from the tuning row and chosen by powerLevel / 34 when gameMode is
     * not 0, so power 0..33 uses slot 0 and 68..99 slot 2.
     */
    public static int[] forceTable;
    public static int dayOfMonth;
    public static int year;
    public static int month;
    public static int hour12;
    public static int amPm;
    /**
     * Digits typed so far by pickDigit, kept as a number.
     */
    public static int digitBuffer;
    /**
     * Icon codes for drawArrows: -1..-4 pick frames 0..3 of staticSprites[2]; -5 or a non-negative
     * code draws nothing.
     */
    public static int leftIcon;
    public static int rightIcon;
    /**
     * 1 or 2 after hasSecondaryInput saw flag 4096 or 8192 this frame, 0 otherwise;
     * updateSelection and tickSwing treat mode 2 as a confirmation.
     */
    public static int inputMode;
    /**
     * Every persistent value lives here at a fixed offset, read and written only through the byte,
     * word and int helpers and stored whole by loadSave.
     */
    public static byte[] saveData;
    public static boolean firstRun;
    /**
     * Five colours each, indexed by level 0..4; the panel drawers map level 5, 6 or a negative
     * level to index 0 before indexing.
     */
    static final int[] palette0;
    static final int[] palette1;
    static final int[] palette2;
    static final int[] palette3;
    static final int[] palette4;
    static final int[] palette5;
    /**
     * Gradient state written by setGradientRange and read by drawGradientLines; the colour
     * channels carry 8 fractional bits so the per-band step can be smaller than one colour level.
     */
    static int gradRed1;
    static int gradGreen1;
    static int gradBlue1;
    static int gradRed2;
    static int gradGreen2;
    static int gradBlue2;
    static int gradStep;
    static int gradX1;
    static int gradX2;
    static int gradY1;
    static int gradY2;
    static int gradLines;
    static int gradDeltaR;
    static int gradDeltaG;
    static int gradDeltaB;
    /**
     * Milliseconds left in the pre-round countdown; updateCountdown lowers it and drives
     * countdownStage from 0 to 4.
     */
    public static int countdownMs;
    public static int pauseElapsed;
    public static boolean inPause;
    public static int countdownStage;
    public static int selectedOption;
    public static int menuId;
    /**
     * Page index passed to the text box drawers; it advances while a box reports more text and
     * returns to 0 otherwise, and setTitle clears it unless typingMode is set.
     */
    public static int blinkCount;
    static boolean needRedraw;
    static boolean hintVisible;
    /**
     * Queue of animation ids and repeat counts that updateMenu plays on menuSprite, ten steps at
     * most between resets.
     */
    static int[] menuIds;
    static int[] menuDelays;
    static int menuPos;
    static int menuTimer;
    static int menuCount;
    static Sprite menuSprite;
    /**
     * The menu animation is drawn at cursorX, cursorY, which ease toward targetX, targetY;
     * cursorDx and cursorDy hold the remaining distance per axis.
     */
    static int cursorX;
    static int cursorY;
    static int targetX;
    static int targetY;
    static boolean menuActive;
    static String title;
    static String subtitle;
    static int cursorDx;
    static int cursorDy;
    /**
     * barMin and barMax bound the text panel vertically; barRange starts at their difference and
     * drawBarMenu halves it each frame until the panel is fully open.
     */
    static int barRange;
    static int barMin;
    static int barMax;
    static Sprite barSprite;
    static int barFrame;
    static Sprite labelSprite;
    static int labelFrame;
    /**
     * Up to three lines that nextInputLine shows one at a time as the subtitle.
     */
    static String[] inputLines;
    static int inputLineCount;
    static int inputLinePos;
    static boolean awaitInput;
    /**
     * Confirmation flash in updateSelection: flashing is true for the first four of the eight
     * ticks counted by flashTicks.
     */
    static boolean flashing;
    static int flashTicks;
    /**
     * In a lost game each answer spends one of these; drawCountdown commits the round once it
     * reaches 0.
     */
    static int roundsLeft;
    static int bonusRounds;
    static String dateText;
    static String dailyText;
    static String leftAnswerText;
    static String hudLabelA;
    static String hudLabelB;
    static String hudLabelC;
    static String hudLabelD;
    static String hudLabelE;
    static String hudLabelF;
    static int rewardCoins;
    static int totalScore;
    static int turnScore;
    static int totalBonus;
    static int turnBonus;
    static int totalTime;
    static int turnTime;
    static int bestCategory;
    static int bestItem;
    static int bestItemCount;
    static int bestStreak;
    /**
     * Completion counts for the 20 items, indexed level * 4 + sub, and for the 5 levels, loaded
     * from and saved to the save buffer.
     */
    static int[] itemCounts;
    static int[] categoryCounts;
    static int dustFrame;
    static int animTick;
    static int animLoops;
    static boolean useAltSprite;
    static boolean typingMode;
    static boolean flipFace;
    static boolean skipNext;
    static String inputText;
    static String inputTextBackup;
    static int lastKey;
    static int keyRepeat;
    static int keyTimer;
    /**
     * Row i lists the characters cycled by digit key i during multi-tap text entry in readKeypad.
     */
    static char[][] keyLetters;
    public static Graphics gfx;
    /**
     * Bit 0 keeps the run loop going; bit 1 is set while the canvas is hidden and makes paintFrame
     * return at once.
     */
    public static int pauseFlags;
    public static long lastFrameTime;
    public static long nowTime;
    /**
     * Milliseconds since the previous frame; run replaces values above 300 or below 0 with 100.
     */
    public static long frameDelta;
    public static int tickCount;
    /**
     * Circular command queue of 32 slots: queueHead is the current command, queueTail the next
     * free slot, and head == tail means nothing is queued.
     */
    public static int queueHead;
    public static int queueTail;
    public static int queueSize;
    public static boolean pendingRefresh;
    public static boolean needsSetup;
    public static int[] commandQueue;
    /**
     * Set by pushFrontCommand; paintFrame then steps queueHead back onto the inserted slot after
     * the frame's events.
     */
    public static boolean queuedFront;
    /**
     * Makes the next retire in paintFrame skip the setup event and clear the retired slot to -1.
     */
    public static boolean skipRefresh;
    public static int extraMode;
    public static int screenState;
    public static boolean quizDone;
    /**
     * pressedKeys and releasedKeys gather flags from key events between frames; heldKeys is the
     * set pressed since the last frame and repeatKeys the key held for more than four frames.
     */
    public static int pressedKeys;
    public static int releasedKeys;
    public static int lastKeyCode;
    public static int holdTicks;
    public static int heldKeys;
    public static int repeatKeys;
    /**
     * Counts down once per frame; while non-zero drawBlinking draws nothing, and a change of
     * commandCount sets it to 0.
     */
    public static int flashTimer;
    /**
     * Selects the day, month and joiner order used by formatDate.
     */
    public static int monthStyle;
    public static int commandCount;
    public static int nextScreen;
    public static int gameMode;
    public static boolean specialLevel;
    public static int currentLevel;
    public static int currentSub;
    public static int currentRound;
    public static int modeSub;
    public static boolean isLost;
    public static int resultCount;
    public static int[] bestLevels;
    public static int hitCount;
    public static int missCount;
    public static int scoreAccum;
    public static int rank;
    public static boolean soundOn;
    public static int chosenAnswer;
    public static int[] answerChoices;
    public static int answerCount;
    /**
     * The one media Player in use; musicIndex is the sound it was made from, or -1 when none.
     */
    private static Player musicPlayer;
    static Object[] musicData;
    private static int musicIndex;
    public static Random rng;
    /**
     * Stream into one packed resource file; resSection is the group of that file and resOffset the
     * position the next read starts from.
     */
    public static InputStream resStream;
    public static int resSection;
    public static int resOffset;
    /**
     * Counts painted frames; several drawers blink while frameCounter % 20 < 10, and the panel
     * drawers reset it to 0 on any key so a highlight shows at once.
     */
    static int frameCounter;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;

    static {
        String[] modeNames = {"OFF", "NORMAL", "PAUSED", "BULLET TIME"};
        cheatEnabled = false;
        forceTable = new int[3];
        // 947 bytes, the same length every record store read and write in loadSave uses.
        saveData = new byte[947];
        firstRun = true;
        palette0 = new int[]{3692177, 8794430, 7689500, 2973241, 9253345};
        palette1 = new int[]{3957247, 10892089, 14925343, 3397177, 10050038};
        palette2 = new int[]{6210303, 16729689, 16765505, 9699169, 6098851};
        palette3 = new int[]{435199, 14241374, 11824433, 1292120, 10050038};
        palette4 = new int[]{418553, 12331838, 8668439, 166461, 6098851};
        palette5 = new int[]{7328255, 15967151, 15969657, 6091920, 13280255};
        int[] colors = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967};
        menuActive = true;
        itemCounts = new int[20];
        categoryCounts = new int[5];
        animLoops = 2;
        typingMode = false;
        skipNext = false;
        inputText = "";
        inputTextBackup = "";
        // Digit keys 2..9 follow the phone keypad letters, key 1 gives punctuation and key 0 a
        // space.
        keyLetters = new char[][]{{' '}, {'.', ',', '-'}, {'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'}, {'j', 'k', 'l'},
                {'m', 'n', 'o'}, {'p', 'q', 'r', 's'}, {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}};
        bestLevels = new int[5];
        soundOn = true;
        answerChoices = new int[5];
        musicIndex = -1;
        // Shared by randomAnswer and randomRange.
        rng = new Random();
        frameCounter = 0;
        soundEnabled = true;
        vibrateEnabled = true;
    }

    /**
     * Maps resource ids 0..88 to the packed file that holds them and -1 for others; the ids of one
     * file are contiguous, and readResource compares the result with resSection to tell whether
     * the open stream belongs to the same file.
     */
    public static final int spriteGroupOf(int resourceId) {
        switch (resourceId) {
            case 0: {
                return 0;
            }
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: 
            case 17: 
            case 18: 
            case 19: {
                return 1;
            }
            case 20: 
            case 21: 
            case 22: {
                return 2;
            }
            case 23: 
            case 24: 
            case 25: {
                return 3;
            }
            case 26: 
            case 27: {
                return 4;
            }
            case 28: 
            case 29: {
                return 5;
            }
            case 30: {
                return 6;
            }
            case 31: 
            case 32: {
                return 7;
            }
            case 33: 
            case 34: 
            case 35: 
            case 36: {
                return 8;
            }
            case 37: 
            case 38: {
                return 9;
            }
            case 39: 
            case 40: {
                return 10;
            }
            case 41: {
                return 11;
            }
            case 42: 
            case 43: 
            case 44: {
                return 12;
            }
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 49: 
            case 50: {
                return 13;
            }
            case 51: 
            case 52: 
            case 53: {
                return 14;
            }
            case 54: {
                return 15;
            }
            case 55: {
                return 16;
            }
            case 56: {
                return 17;
            }
            case 57: {
                return 18;
            }
            case 58: 
            case 59: 
            case 60: {
                return 19;
            }
            case 61: 
            case 62: {
                return 20;
            }
            case 63: 
            case 64: {
                return 21;
            }
            case 65: {
                return 22;
            }
            case 66: {
                return 23;
            }
            case 67: {
                return 24;
            }
            case 68: 
            case 69: 
            case 70: 
            case 71: 
            case 72: 
            case 73: 
            case 74: 
            case 75: 
            case 76: 
            case 77: 
            case 78: 
            case 79: 
            case 80: 
            case 81: 
            case 82: 
            case 83: 
            case 84: 
            case 85: 
            case 86: 
            case 87: 
            case 88: {
                return 25;
            }
        }
        return -1;
    }

    /**
     * File name for the same grouping, looked up from the root of the application's resources by
     * readResource; ids outside 0..88 fall through to the final return.
     */
    public static final String spriteNameOf(int resourceId) {
        switch (resourceId) {
            case 0: {
                return "SPRITES_GAMELOFT";
            }
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: 
            case 17: 
            case 18: 
            case 19: {
                return "SPRITES_COMMON";
            }
            case 20: 
            case 21: 
            case 22: {
                return "SPRITES_BG";
            }
            case 23: 
            case 24: 
            case 25: {
                return "SPRITES_MENU";
            }
            case 26: 
            case 27: {
                return "SPRITES_COUNTDOWN";
            }
            case 28: 
            case 29: {
                return "SPRITES_FACES";
            }
            case 30: {
                return "SPRITES_COMBINE";
            }
            case 31: 
            case 32: {
                return "SPRITES_MATCHES";
            }
            case 33: 
            case 34: 
            case 35: 
            case 36: {
                return "SPRITES_BUBBLES";
            }
            case 37: 
            case 38: {
                return "SPRITES_SAILORFROG";
            }
            case 39: 
            case 40: {
                return "SPRITES_CONSTELLATIONS";
            }
            case 41: {
                return "SPRITES_ILLUMINATE";
            }
            case 42: 
            case 43: 
            case 44: {
                return "SPRITES_PITSTOP";
            }
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 49: 
            case 50: {
                return "SPRITES_CASINO";
            }
            case 51: 
            case 52: 
            case 53: {
                return "SPRITES_FRACTIONS";
            }
            case 54: {
                return "SPRITES_YESORNO";
            }
            case 55: {
                return "SPRITES_DOMINO";
            }
            case 56: {
                return "SPRITES_SHAKERS";
            }
            case 57: {
                return "STRINGS";
            }
            case 58: 
            case 59: 
            case 60: {
                return "SPRITES_INTRO";
            }
            case 61: 
            case 62: {
                return "SPRITES_GRADE";
            }
            case 63: 
            case 64: {
                return "SPRITES_STRESS";
            }
            case 65: {
                return "SPRITES_NUMBERS";
            }
            case 66: {
                return "SPRITES_ESCAPE";
            }
            case 67: {
                return "COMMON_DATA";
            }
            case 68: 
            case 69: 
            case 70: 
            case 71: 
            case 72: 
            case 73: 
            case 74: 
            case 75: 
            case 76: 
            case 77: 
            case 78: 
            case 79: 
            case 80: 
            case 81: 
            case 82: 
            case 83: 
            case 84: 
            case 85: 
            case 86: 
            case 87: 
            case 88: {
                return "COMMON_GAMESOUNDS";
            }
        }
        return "";
    }

    /**
     * Length in bytes of each resource inside its packed file; readResource allocates and reads
     * exactly this many bytes, and unknown ids give -1.
     */
    public static final int spriteSizeOf(int resourceId) {
        switch (resourceId) {
            case 0: {
                return 10336;
            }
            case 1: {
                return 1607;
            }
            case 2: {
                return 8182;
            }
            case 3: {
                return 5018;
            }
            case 4: {
                return 850;
            }
            case 5: {
                return 4561;
            }
            case 6: {
                return 2779;
            }
            case 7: {
                return 4183;
            }
            case 8: {
                return 2101;
            }
            case 9: {
                return 4047;
            }
            case 10: {
                return 1267;
            }
            case 11: {
                return 236;
            }
            case 12: {
                return 1779;
            }
            case 13: {
                return 1149;
            }
            case 14: {
                return 3553;
            }
            case 15: {
                return 291;
            }
            case 16: {
                return 502;
            }
            case 17: {
                return 298;
            }
            case 18: {
                return 412;
            }
            case 19: {
                return 1900;
            }
            case 20: {
                return 12596;
            }
            case 21: {
                return 1800;
            }
            case 22: {
                return 458;
            }
            case 23: {
                return 4801;
            }
            case 24: {
                return 179;
            }
            case 25: {
                return 9134;
            }
            case 26: {
                return 438;
            }
            case 27: {
                return 3048;
            }
            case 28: {
                return 14875;
            }
            case 29: {
                return 6139;
            }
            case 30: {
                return 2158;
            }
            case 31: {
                return 2836;
            }
            case 32: {
                return 844;
            }
            case 33: {
                return 6509;
            }
            case 34: {
                return 2198;
            }
            case 35: {
                return 2610;
            }
            case 36: {
                return 844;
            }
            case 37: {
                return 2970;
            }
            case 38: {
                return 866;
            }
            case 39: {
                return 110;
            }
            case 40: {
                return 361;
            }
            case 41: {
                return 2067;
            }
            case 42: {
                return 642;
            }
            case 43: {
                return 3261;
            }
            case 44: {
                return 844;
            }
            case 45: {
                return 2110;
            }
            case 46: {
                return 463;
            }
            case 47: {
                return 4744;
            }
            case 48: {
                return 4780;
            }
            case 49: {
                return 5736;
            }
            case 50: {
                return 844;
            }
            case 51: {
                return 11501;
            }
            case 52: {
                return 2018;
            }
            case 53: {
                return 5104;
            }
            case 54: {
                return 2306;
            }
            case 55: {
                return 6789;
            }
            case 56: {
                return 2048;
            }
            case 57: {
                return 30189;
            }
            case 58: {
                return 21606;
            }
            case 59: {
                return 8409;
            }
            case 60: {
                return 4946;
            }
            case 61: {
                return 1389;
            }
            case 62: {
                return 1158;
            }
            case 63: {
                return 1657;
            }
            case 64: {
                return 502;
            }
            case 65: {
                return 7299;
            }
            case 66: {
                return 1939;
            }
            case 67: {
                return 1710;
            }
            case 68: {
                return 849;
            }
            case 69: {
                return 605;
            }
            case 70: {
                return 277;
            }
            case 71: {
                return 770;
            }
            case 72: {
                return 964;
            }
            case 73: {
                return 990;
            }
            case 74: {
                return 652;
            }
            case 75: {
                return 961;
            }
            case 76: {
                return 934;
            }
            case 77: {
                return 717;
            }
            case 78: {
                return 292;
            }
            case 79: {
                return 339;
            }
            case 80: {
                return 397;
            }
            case 81: {
                return 1059;
            }
            case 82: {
                return 1066;
            }
            case 83: {
                return 1052;
            }
            case 84: {
                return 618;
            }
            case 85: {
                return 297;
            }
            case 86: {
                return 697;
            }
            case 87: {
                return 965;
            }
            case 88: {
                return 1257;
            }
        }
        return -1;
    }

    /**
     * Start of each resource inside its file, each one being the previous offset plus the previous
     * size: id 2 starts at 1607 because id 1 fills bytes 0..1606, and id 3 at 1607 + 8182 = 9789.
     * The first id of every file starts at 0, so a size changed in spriteSizeOf must be followed
     * by shifting every later offset in that file.
     */
    public static final int spriteOffsetOf(int resourceId) {
        switch (resourceId) {
            case 0: {
                return 0;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 1607;
            }
            case 3: {
                return 9789;
            }
            case 4: {
                return 14807;
            }
            case 5: {
                return 15657;
            }
            case 6: {
                return 20218;
            }
            case 7: {
                return 22997;
            }
            case 8: {
                return 27180;
            }
            case 9: {
                return 29281;
            }
            case 10: {
                return 33328;
            }
            case 11: {
                return 34595;
            }
            case 12: {
                return 34831;
            }
            case 13: {
                return 36610;
            }
            case 14: {
                return 37759;
            }
            case 15: {
                return 41312;
            }
            case 16: {
                return 41603;
            }
            case 17: {
                return 42105;
            }
            case 18: {
                return 42403;
            }
            case 19: {
                return 42815;
            }
            case 20: {
                return 0;
            }
            case 21: {
                return 12596;
            }
            case 22: {
                return 14396;
            }
            case 23: {
                return 0;
            }
            case 24: {
                return 4801;
            }
            case 25: {
                return 4980;
            }
            case 26: {
                return 0;
            }
            case 27: {
                return 438;
            }
            case 28: {
                return 0;
            }
            case 29: {
                return 14875;
            }
            case 30: {
                return 0;
            }
            case 31: {
                return 0;
            }
            case 32: {
                return 2836;
            }
            case 33: {
                return 0;
            }
            case 34: {
                return 6509;
            }
            case 35: {
                return 8707;
            }
            case 36: {
                return 11317;
            }
            case 37: {
                return 0;
            }
            case 38: {
                return 2970;
            }
            case 39: {
                return 0;
            }
            case 40: {
                return 110;
            }
            case 41: {
                return 0;
            }
            case 42: {
                return 0;
            }
            case 43: {
                return 642;
            }
            case 44: {
                return 3903;
            }
            case 45: {
                return 0;
            }
            case 46: {
                return 2110;
            }
            case 47: {
                return 2573;
            }
            case 48: {
                return 7317;
            }
            case 49: {
                return 12097;
            }
            case 50: {
                return 17833;
            }
            case 51: {
                return 0;
            }
            case 52: {
                return 11501;
            }
            case 53: {
                return 13519;
            }
            case 54: {
                return 0;
            }
            case 55: {
                return 0;
            }
            case 56: {
                return 0;
            }
            case 57: {
                return 0;
            }
            case 58: {
                return 0;
            }
            case 59: {
                return 21606;
            }
            case 60: {
                return 30015;
            }
            case 61: {
                return 0;
            }
            case 62: {
                return 1389;
            }
            case 63: {
                return 0;
            }
            case 64: {
                return 1657;
            }
            case 65: {
                return 0;
            }
            case 66: {
                return 0;
            }
            case 67: {
                return 0;
            }
            case 68: {
                return 0;
            }
            case 69: {
                return 849;
            }
            case 70: {
                return 1454;
            }
            case 71: {
                return 1731;
            }
            case 72: {
                return 2501;
            }
            case 73: {
                return 3465;
            }
            case 74: {
                return 4455;
            }
            case 75: {
                return 5107;
            }
            case 76: {
                return 6068;
            }
            case 77: {
                return 7002;
            }
            case 78: {
                return 7719;
            }
            case 79: {
                return 8011;
            }
            case 80: {
                return 8350;
            }
            case 81: {
                return 8747;
            }
            case 82: {
                return 9806;
            }
            case 83: {
                return 10872;
            }
            case 84: {
                return 11924;
            }
            case 85: {
                return 12542;
            }
            case 86: {
                return 12839;
            }
            case 87: {
                return 13536;
            }
            case 88: {
                return 14501;
            }
        }
        return -1;
    }

    /**
     * Full-width form of setGradientRange, covering x 0..128.
     */
    static final void setGradient(int fromColor, int toColor, int startY, int endY, int step) {
        GameCanvas.setGradientRange(fromColor, toColor, 0, 128, startY, endY, step);
    }

    /**
     * Precomputes a vertical gradient for drawGradientLines: the span is cut into (endY - startY)
     * / step bands, and each channel's per-band change is (start - end) / bands, kept with 8
     * fractional bits. A step of 0 is treated as 1.
     */
    static final void setGradientRange(int fromColor, int toColor, int startX, int endX, int startY, int endY, int step) {
        // Equal ends would give zero bands and a division by zero in the deltas below.
        if (startY == endY) {
            return;
        }
        // colour channels are kept with 8 fractional bits
        gradRed1 = (fromColor & 0xFF0000) >> 8;
        gradGreen1 = fromColor & 65280;
        gradBlue1 = (fromColor & 255) << 8;
        gradRed2 = (toColor & 0xFF0000) >> 8;
        gradGreen2 = toColor & 65280;
        gradBlue2 = (toColor & 255) << 8;
        gradStep = step == 0 ? 1 : step;
        gradX1 = startX;
        gradX2 = endX;
        gradY1 = startY;
        gradY2 = endY;
        gradLines = (gradY2 - gradY1) / gradStep;
        gradLines = (gradY2 - gradY1) / gradStep;
        if (gradLines == 0) {
            gradLines = 1;
        }
        // The delta is subtracted per band, so a positive value means the colour falls. From
        // 0xFF0000 to black over y 0..20 with step 2 there are 10 bands, red starts at 0xFF00 and
        // drops 6528 per band, about 25 colour levels.
        gradDeltaR = (gradRed1 - gradRed2) / gradLines;
        gradDeltaG = (gradGreen1 - gradGreen2) / gradLines;
        gradDeltaB = (gradBlue1 - gradBlue2) / gradLines;
    }

    /**
     * Fills strips gradStep pixels high from gradY1 while y stays below gradY2, dropping the
     * fractional bits of each channel before setting the colour.
     */
    static final void drawGradientLines() {
        int red = gradRed1;
        int green = gradGreen1;
        int blue = gradBlue1;
        int y = gradY1;
        while (y < gradY2) {
            gfx.setColor(red >> 8, green >> 8, blue >> 8);
            gfx.fillRect(gradX1, y, gradX2 - gradX1, gradStep);
            y += gradStep;
            red -= gradDeltaR;
            green -= gradDeltaG;
            blue -= gradDeltaB;
        }
    }

    /**
     * Draws a white band 2 pixels high above and below the span and a gradient from palette0
     * through palette1 to palette2 of the level; only levels 0..4 keep their own colours.
     */
    static final void drawPanel(int level, int top, int bottom) {
        if (level < 0 || level == 5 || level == 6) {
            level = 0;
        }
        GameCanvas.drawGradientBand(0xFFFFFF, 2, palette0[level], palette1[level], palette2[level], top, bottom, 2);
    }

    static final void drawFramedBar(int level, int top, int bottom) {
        if (level < 0 || level == 5 || level == 6) {
            level = 0;
        }
        // The middle colour is the per-channel average of palette1 and palette2 without overflow:
        // (a ^ b) with bit 0 of the red and green channels cleared, halved, plus (a & b). Clearing
        // those bits keeps one channel's low bit from shifting into its neighbour; for a = 0 and b
        // = 0xFE the result is 0x7F.
        GameCanvas.drawGradientBand(0xFFFFFF, 0, palette1[level], (int)((((palette1[level] ^ palette2[level]) & 0xFFFEFEFEL) >> 1) + (palette1[level] & palette2[level])), palette2[level], top, bottom, 2);
        // Zero-height borders leave room for a frame of two lines on each side: the outer lines
        // take the end colours and the inner ones are black.
        gfx.setColor(palette1[level]);
        gfx.drawLine(0, top - 2, 128, top - 2);
        gfx.setColor(palette2[level]);
        gfx.drawLine(0, bottom + 1, 128, bottom + 1);
        gfx.setColor(0);
        gfx.drawLine(0, top - 1, 128, top - 1);
        gfx.drawLine(0, bottom, 128, bottom);
    }

    /**
     * Same shape as drawFramedBar but with palette3 to palette4 and all four frame lines white,
     * used for the selection bar.
     */
    static final void drawSelector(int level, int top, int bottom) {
        if (level < 0 || level == 5 || level == 6) {
            level = 0;
        }
        GameCanvas.drawGradientBand(0xFFFFFF, 0, palette3[level], (int)((((palette3[level] ^ palette4[level]) & 0xFFFEFEFEL) >> 1) + (palette3[level] & palette4[level])), palette4[level], top, bottom, 2);
        gfx.setColor(0xFFFFFF);
        gfx.drawLine(0, top - 2, 128, top - 2);
        gfx.drawLine(0, bottom + 1, 128, bottom + 1);
        gfx.drawLine(0, top - 1, 128, top - 1);
        gfx.drawLine(0, bottom, 128, bottom);
    }

    /**
     * Splits top..bottom at its midpoint and draws two gradients, top colour to middle and middle
     * to bottom, between solid border strips of borderSize pixels. The subtraction binds before
     * the shift, so top 70 and bottom 108 give middle 89; a band under three pixels has no
     * midpoint strictly inside and gets only its borders.
     */
    static final void drawGradientBand(int borderColor, int borderSize, int topColor, int midColor, int bottomColor, int top, int bottom, int step) {
        int middle = top + (bottom - top >> 1);
        gfx.setColor(borderColor);
        gfx.fillRect(0, top - borderSize, 128, borderSize);
        if (top < middle && middle < bottom) {
            GameCanvas.setGradient(topColor, midColor, top, middle, step);
            GameCanvas.drawGradientLines();
            GameCanvas.setGradient(midColor, bottomColor, middle, bottom, step);
            GameCanvas.drawGradientLines();
        }
        gfx.setColor(borderColor);
        gfx.fillRect(0, bottom, 128, borderSize);
    }

    /**
     * Drops level resources so the next load starts from step 0: frame caches are cleared, arrays
     * nulled, the resource stream and music released and all counts zeroed. The staticSprites and
     * dynamicSprites arrays remain, and loadNextResource reuses the first one, so static sprites
     * already present are not loaded again.
     */
    public static final void releaseLevel() {
        for (int i = 0; sprites != null && i < sprites.length; ++i) {
            if (sprites[i] == null) continue;
            sprites[i].frameCache = null;
        }
        sprites = null;
        spriteTypes = null;
        objects = null;
        objectTypes = null;
        // The scratch arrays of the current screen go with the level.
        GameCanvas.clearStreams();
        GameCanvas.closeResource();
        GameCanvas.releaseMusic();
        dataCount = 0;
        dataObjects = null;
        soundPriorities = null;
        Sprite.freeMemory();
        loadStep = 0;
        staticCount = 0;
        dynamicCount = 0;
        spriteCount = 0;
        stringCount = 0;
        objectCount = 0;
        // Turns on the progress display in drawLoading for the coming load.
        resetFlag = true;
    }

    public static final void clearStreams() {
        extraInts = null;
        longTimes = null;
        nameTable = null;
    }

    /**
     * Loads one item per call and returns true once all are done, so a loading screen can repaint
     * between items. Items are numbered across six groups in this order: static, dynamic and level
     * sprites, then strings, objects and raw data. With 3 static, 1 dynamic, 2 level sprites and 2
     * string items, steps 0..2 fill staticSprites, 3 dynamicSprites, 4..5 sprites, step 6 builds
     * stringTable and step 7 builds intTable.
     */
    public static final boolean loadNextResource() {
        // With a negative loadStep nothing is read and only the step counter moves.
        if (loadStep >= 0) {
            // Group arrays are created on the first step from the counts set for this load;
            // staticSprites is kept when it already exists, so earlier static sprites stay in
            // place.
            if (loadStep == 0) {
                loadTotal = staticCount + dynamicCount + spriteCount + stringCount + objectCount + dataCount;
                if (staticCount > 0 && staticSprites == null) {
                    staticSprites = new Sprite[staticCount];
                }
                if (dynamicCount > 0) {
                    dynamicSprites = new Sprite[dynamicCount];
                }
                if (spriteCount > 0) {
                    sprites = new Sprite[spriteCount];
                }
                if (stringCount > 0) {
                    stringData = new Object[stringCount];
                }
                if (objectCount > 0) {
                    objects = new Object[objectCount];
                }
                if (dataCount > 0) {
                    dataObjects = new Object[dataCount];
                }
            }
            // Only the final item tells readResource to close its stream afterwards.
            boolean lastStep = loadStep == loadTotal - 1;
            if (loadStep < staticCount + dynamicCount + spriteCount) {
                int index;
                int resourceId;
                int[] types;
                Sprite[] group;
                if (loadStep < staticCount) {
                    index = loadStep;
                    types = staticTypes;
                    group = staticSprites;
                } else if (loadStep < staticCount + dynamicCount) {
                    index = loadStep - staticCount;
                    types = dynamicTypes;
                    group = dynamicSprites;
                } else {
                    index = loadStep - staticCount - dynamicCount;
                    types = spriteTypes;
                    group = sprites;
                }
                // A negative id or an already filled slot is skipped but still counts as a step.
                if ((resourceId = types[index << 1]) >= 0 && group[index] == null) {
                    group[index] = new Sprite(GameCanvas.readResource(resourceId, lastStep), 0);
                    // Some ids need follow-up setup on fixed static slots: id 14 hands
                    // staticSprites[11] to the menu animator, and ids 5, 7 and 9 set line spacing
                    // on staticSprites[1], [5] and [3]. These slots must already be loaded, from
                    // this pass or an earlier one, when the id is reached.
                    if (resourceId == 14) {
                        GameCanvas.setMenu(staticSprites[11]);
                    }
                    if (resourceId == 5) {
                        staticSprites[1].lineSpacing = 4;
                    }
                    if (resourceId == 7) {
                        staticSprites[5].lineSpacing = 6;
                    }
                    if (resourceId == 9) {
                        staticSprites[3].lineSpacing = 7;
                    }
                    if (resourceId == 9) {
                        group[index].specialFont = true;
                    }
                    // Ids 3 to 9 get their parameter with the flag true, id 20 instead shows the
                    // frame for currentLevel (0 when outside 0..4), and every other id gets the
                    // parameter with the flag false.
                    if (resourceId == 3 || resourceId == 4 || resourceId == 5 || resourceId == 6 || resourceId == 7 || resourceId == 8 || resourceId == 9) {
                        group[index].setSpeed(types[(index << 1) + 1], true);
                    } else if (resourceId == 20) {
                        int level = currentLevel <= 4 && currentLevel >= 0 ? currentLevel : 0;
                        group[index].setFrame(level);
                    } else {
                        group[index].setSpeed(types[(index << 1) + 1], false);
                    }
                }
                // Runs once, right after the last sprite of the three sprite groups.
                if (loadStep == staticCount + dynamicCount + spriteCount - 1) {
                    Sprite.finishLoading();
                }
            } else if (loadStep < loadTotal) {
                int index;
                int offset;
                int[] types;
                Object[] group;
                // offset counts from the first non-sprite item and picks strings, then objects,
                // then raw data.
                if ((offset = loadStep - staticCount - dynamicCount - spriteCount) < stringCount) {
                    index = offset;
                    types = stringTypes;
                    group = stringData;
                } else if (offset < stringCount + objectCount) {
                    index = offset - stringCount;
                    types = objectTypes;
                    group = objects;
                } else {
                    index = offset - stringCount - objectCount;
                    types = dataTypes;
                    group = dataObjects;
                }
                int resourceId = types[index];
                // The first string item is a text table: readCount gives the number of entries and
                // readStringEntry extracts each one from the same bytes.
                if (offset < stringCount && index == 0) {
                    int count;
                    byte[] data;
                    stringTable = new String[count = GameCanvas.readCount(data = GameCanvas.readResource(resourceId, lastStep))];
                    for (int i = 0; i < count; ++i) {
                        GameCanvas.stringTable[i] = GameCanvas.readStringEntry(data, i);
                    }
                } else if (offset < stringCount && index == 1) {
                    int length;
                    byte[] data;
                    intTable = new int[(length = (data = GameCanvas.readResource(resourceId, lastStep)).length) >> 1];
                    for (int i = 0; i < length; i += 2) {
                        GameCanvas.intTable[i >> 1] = ((data[i] & 255) << 8) + (data[i + 1] & 255);
                    }
                } else {
                    // Every other item is kept as raw bytes for its owner to interpret.
                    group[index] = GameCanvas.readResource(resourceId, lastStep);
                }
            }
        }
        // The step advances even when nothing was loaded, so loadTotal calls always complete the
        // load.
        ++loadStep;
        if (loadStep >= loadTotal) {
            // Raw data items become the sound table once everything is in memory.
            GameCanvas.installSounds();
            return true;
        }
        return false;
    }

    /**
     * Draws the progress box on a black 128x160 screen: frame 0 of staticSprites[0] is the base
     * and frame 16 + percent * 14 / 100 the fill, so 50% shows frame 23 and 100% frame 30. Each
     * sprite and stringTable is checked for null because this runs while the load is still filling
     * them.
     */
    public static final void drawLoadingScreen(Graphics graphics, int percent) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        GameCanvas.drawFramedBar(currentLevel, 70, 108);
        if (staticSprites != null) {
            if (staticSprites[0] != null) {
                staticSprites[0].drawFrame(graphics, 0, 64, 77, 0, 0, 0);
                staticSprites[0].drawFrame(graphics, 16 + percent * 14 / 100, 64, 77, 0, 0, 0);
            }
            if (staticSprites[1] != null) {
                staticSprites[1].setFrame(6);
                staticSprites[1].drawString(graphics, new StringBuffer().append("").append(percent).append("%").toString(), 64, 77, 17);
            }
            if (staticSprites[1] != null && stringTable != null && stringTable[221] != null) {
                staticSprites[1].setFrame(6);
                staticSprites[1].drawString(graphics, stringTable[221], 64, 102, 3);
            }
        }
    }

    /**
     * Before any total is known the denominator is loadStep + 4, so progress stays below 100%: at
     * step 2 it shows 2 * 100 / 6 = 33%. The result is capped at 100.
     */
    public static final void drawLoading(Graphics graphics) {
        if (resetFlag) {
            int total;
            if ((total = loadTotal) <= 0) {
                total = loadStep + 4;
            }
            int percent = loadStep * 100 / total;
            GameCanvas.drawLoadingScreen(graphics, percent > 100 ? 100 : percent);
        }
    }

    /**
     * Draws the message background and the title text for the current command. Command 8 shows
     * only the background; commands 13, 14 and 140, or a lost game, leave out the icon from
     * dynamicSprites[2].
     */
    public static final void drawMessage(Graphics graphics, String text) {
        dynamicSprites[0].drawFrame(graphics, 0, 64, 80, 0, 0, 0);
        if (commandQueue[queueHead] != 8) {
            GameCanvas.drawHeaderBar(currentLevel, true);
            if (commandQueue[queueHead] != 13 && commandQueue[queueHead] != 14 && commandQueue[queueHead] != 140 && !isLost) {
                dynamicSprites[2].drawFrame(graphics, 0, 2, 1, 0, 0, 0);
            }
        }
        int textX = 59;
        // The text starts at x 59, or at 64 for commands 140, 141 and those below 15 unless the
        // next queued command is 40.
        if ((commandQueue[queueHead] == 141 || commandQueue[queueHead] == 140 || commandQueue[queueHead] < 15) && commandQueue[(queueHead + 1) % 32] != 40) {
            textX = 64;
        }
        int command;
        if ((command = commandQueue[queueHead]) != 8) {
            staticSprites[1].setFrame(6);
            // Commands 10, 15..34 and 40 move the text 3 more pixels right, giving 62 or 67.
            if (command >= 15 && command <= 34 || command == 40 || command == 10) {
                textX += 3;
            }
            staticSprites[1].drawString(graphics, text, textX, 3, 1);
        }
    }

    /**
     * Draws at the offset position on ticks where tickCount & tickMask is non-zero, so with mask 8
     * the sprite switches position every 8 ticks; during a pause it always stays at the base
     * position.
     */
    public static final void drawSpriteOffset(Sprite sprite, int frame, int x, int y, int dx, int dy, int tickMask) {
        if ((tickCount & tickMask) != 0 && !inPause) {
            sprite.drawFrame(gfx, frame, x + dx, y + dy, 0, 0, 0);
            return;
        }
        sprite.drawFrame(gfx, frame, x, y, 0, 0, 0);
    }

    /**
     * Plays animation 0, or 1 with the bonus panel, of staticSprites[9]; needRedraw, set by
     * applySwing after each answer, restarts it once.
     */
    public static final void drawCountdown(boolean showBonus) {
        int animation = showBonus ? 1 : 0;
        if (needRedraw) {
            staticSprites[9].setAnimation(animation, false);
            needRedraw = false;
        }
        gfx.setClip(0, 0, 128, 160);
        int lineY = 80;
        if (showBonus) {
            staticSprites[9].drawAnimation(gfx, 64, 69, 0, 0, 0);
            int direction = lastDirection;
            int currentStreak;
            // A streak line appears at every fifth answer in a row; the box grows 10 pixels per
            // line.
            boolean streakBonus = (currentStreak = streak) > 0 && currentStreak % 5 == 0;
            int lines = 0;
            if (direction != 0) {
                ++lines;
            }
            if (streakBonus) {
                ++lines;
            }
            if (lines > 0) {
                gfx.setColor(0xFFFFFF);
                ++lineY;
                gfx.fillRect(21, 80, 86, lines * 10 + 2);
                gfx.setColor(0);
                gfx.drawRect(21, 80, 85, lines * 10 + 2);
                staticSprites[1].setFrame(6);
                // lineY moves from 80 to 83 for the first line and to 93 when a direction line is
                // drawn, so a streak of 10 after an early answer prints "10 " and stringTable[161]
                // at y 93.
                lineY += 2;
                if (direction == -1) {
                    staticSprites[1].drawString(gfx, stringTable[160], 64, 83, 17);
                    lineY += 10;
                } else if (direction == 1) {
                    staticSprites[1].drawString(gfx, stringTable[159], 64, 83, 17);
                    lineY += 10;
                }
                if (streakBonus) {
                    String number = new StringBuffer().append("").append(currentStreak).toString();
                    String withSpace = new StringBuffer().append(number).append(" ").toString();
                    String line = new StringBuffer().append(withSpace).append(stringTable[161]).toString();
                    staticSprites[1].drawString(gfx, line, 64, lineY, 17);
                }
            }
        } else {
            staticSprites[9].drawAnimation(gfx, 64, 69, 0, 0, 0);
        }
        // Only a lost game ends here, once roundsLeft has reached 0 in applySwing and the
        // animation has finished.
        if (staticSprites[9].isAnimationDone() && isLost && roundsLeft == 0) {
            GameCanvas.commitRound();
            GameCanvas.requestNextCommand();
        }
    }

    /**
     * Sizes a shaded box from the width of stringTable[94] and six line heights of
     * staticSprites[3], centres it on (64, 80) and writes the text into it. Sprite.textWidth is
     * set by measureString and doubled because the box reaches that far on both sides of x 64.
     * Code -5 then hides both corner icons.
     */
    public static final void drawResultPanel() {
        gfx.setClip(0, 0, 128, 160);
        staticSprites[3].setFrame(4);
        staticSprites[3].measureString(stringTable[94]);
        int width = Sprite.textWidth << 1;
        int height = (staticSprites[3].metrics[0] & 255) * 6;
        Widgets.fillShadedRect(gfx, palette0[currentLevel], 64 - Sprite.textWidth, 80 - height / 2, width, height, 50);
        gfx.setColor(0);
        gfx.drawRect(64 - Sprite.textWidth, 80 - height / 2, width - 1, height - 1);
        staticSprites[3].drawTextBox(gfx, stringTable[94], 64, 80, 121, 80, -1, true);
        GameCanvas.setByteRange(-5, -5);
    }

    public static final void drawBarChart(int left, int bottom, int width, int height, boolean showXAxis, boolean showYAxis, int columns, int rows, int xOverhang, int yOverhang, boolean drawGrid, int firstXLabel, int yLabelStyle, String xTitle, String yTitle) {
        barRight = left + width + xOverhang;
        barBottom = bottom - height - yOverhang;
        if (drawGrid) {
            gfx.setColor(-1);
            gfx.fillRect(left, bottom - height - 2, width + 3, height + 2);
            gfx.setColor(11331071);
            for (int column = 0; column <= columns; ++column) {
                gfx.drawLine(left + 1 + width / columns * column, bottom - 1, left + 1 + width / columns * column, bottom - height - 1);
            }
            for (int row = 0; row <= rows; ++row) {
                gfx.setColor(11331071);
                gfx.drawLine(left + 1, bottom - 1 - height / rows * row, left + width, bottom - 1 - height / rows * row);
                gfx.setColor(0);
                // Lines of zero length put a black dot at each grid crossing.
                for (int column = 0; column <= columns; ++column) {
                    gfx.drawLine(left + 1 + width / columns * column, bottom - 1 - height / rows * row, left + 1 + width / columns * column, bottom - 1 - height / rows * row);
                }
            }
        }
        gfx.setColor(0);
        gfx.drawLine(left - 1, bottom + 1, left - 1, barBottom);
        gfx.drawLine(left - 1, bottom + 1, barRight, bottom + 1);
        // Short strokes next to barRight and barBottom form the arrow heads.
        gfx.drawLine(barRight - 1, bottom, barRight - 1, bottom + 2);
        gfx.drawLine(barRight - 2, bottom - 1, barRight - 2, bottom + 3);
        gfx.drawLine(left - 2, barBottom + 1, left, barBottom + 1);
        gfx.drawLine(left - 3, barBottom + 2, left + 1, barBottom + 2);
        gfx.setColor(9348032);
        if (showXAxis) {
            staticSprites[1].setFrame(6);
            for (int column = 0; column <= columns; ++column) {
                gfx.fillRect(left + 1 + column * (width / columns), bottom + 3, 1, 2);
                // A negative firstXLabel draws ticks without numbers.
                if (firstXLabel >= 0) {
                    staticSprites[1].drawNumber(gfx, firstXLabel + column, left + 1 + column * (width / columns), bottom + 6, 17);
                }
            }
            staticSprites[1].drawString(gfx, xTitle, barRight + 1, bottom + 1, 6);
        }
        if (showYAxis) {
            staticSprites[1].setFrame(6);
            int rowStep;
            // Y ticks are never closer than 7 pixels, so with a small height / rows they can reach
            // above the grid.
            if ((rowStep = height / rows) < 7) {
                rowStep = 7;
            }
            for (int row = 0; row <= rows; ++row) {
                gfx.fillRect(left - 4, bottom - 1 - row * rowStep, 2, 1);
                if (row > 0) {
                    // Style 1 labels row r with frame 8 - r of sprites[0], style 2 with 20, 40, 60
                    // and so on; other styles draw ticks only.
                    if (yLabelStyle == 1) {
                        sprites[0].drawFrame(gfx, 8 - row, left - 4 - 1 - 4 + 0, bottom - 1 - row * rowStep, 0, 0, 0);
                    } else if (yLabelStyle == 2) {
                        staticSprites[1].drawNumber(gfx, 20 + (row - 1) * 20, left - 4 - 1, bottom - row * rowStep, 10);
                    }
                }
            }
            staticSprites[1].measureString(yTitle);
            int titleX;
            // The y title is centred on the axis but its anchor is kept at x 8 or more before the
            // 7-pixel shift.
            if ((titleX = left - Sprite.textWidth / 2) < 8) {
                titleX = 8;
            }
            if (6 != left) {
                ++barBottom;
            }
            staticSprites[1].drawString(gfx, yTitle, titleX - 7, barBottom - 2, 36);
        }
    }

    /**
     * Draws the explanation for the current level and sub item and returns whether the text box
     * returned a positive value; drawAnswers then increases blinkCount, the page passed in. Normal
     * items use stringTable[162 + level * 4 + sub]. In special or modeSub 1 runs, items (0,0),
     * (3,0) and (3,3) use entries 699, 697 and 698 instead.
     */
    public static final boolean drawAnswerScreen(int page) {
        gfx.setClip(0, 0, 128, 160);
        gfx.setColor(0);
        gfx.fillRect(0, 0, 128, 160);
        gfx.setColor(0xFF9900);
        GameCanvas.drawFramedBar(currentLevel, 13, 147);
        staticSprites[1].setFrame(6);
        GameCanvas.drawBlinking(staticSprites[1], 64, 153, 3);
        staticSprites[1].drawString(gfx, new StringBuffer().append(stringTable[219]).append(stringTable[62 + currentLevel]).toString(), 64, 20, 17);
        staticSprites[3].setFrame(4);
        // Item titles sit four per level, at level * 4 + sub.
        staticSprites[3].drawString(gfx, stringTable[currentLevel * 4 + currentSub + 0], 64, 34, 17);
        if (!specialLevel && modeSub != 1 || (currentLevel != 0 || currentSub != 0) && (currentLevel != 3 || currentSub != 0) && (currentLevel != 3 || currentSub != 3)) {
            if (staticSprites[1].drawTextBox(gfx, stringTable[162 + currentLevel * 4 + currentSub], 64, 93, 128, 80, page, true) > 0) {
                return true;
            }
            return false;
        }
        int textId = -1;
        if (currentLevel == 0 && currentSub == 0) {
            textId = 699;
        }
        if (currentLevel == 3 && currentSub == 0) {
            textId = 697;
        }
        if (currentLevel == 3 && currentSub == 3) {
            textId = 698;
        }
        if (staticSprites[1].drawTextBox(gfx, stringTable[textId], 64, 93, 128, 80, page, true) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws border nested rectangles in the given colour, then a dark outline with cut corners
     * around them. With border 2 the rectangles are (x, y-2, w, h+2) and (x-1, y-1, w+2, h): each
     * step is wider and shorter by two pixels.
     */
    public static final void drawDigitBox(int x, int y, int width, int height, int border, int color) {
        gfx.setColor(color);
        for (int i = 0; i < border; ++i) {
            gfx.drawRect(x - i, y - border + i, width + i * 2, height + (border - i * 2));
        }
        gfx.setColor(4473924);
        gfx.drawLine(x - border, y + height - border, x - border, y);
        gfx.drawLine(x - border, y, x + 1, y - border - 1);
        gfx.drawLine(x + 1, y - border - 1, x + width - 1, y - border - 1);
        gfx.drawLine(x + width - 1, y - border - 1, x + width + border, y);
        gfx.drawLine(x + width + border, y, x + width + border, y + height - border);
        gfx.drawLine(x + width + border, y + height - border, x + width - 1, y + height + 1);
        gfx.drawLine(x + width - 1, y + height + 1, x + 1, y + height + 1);
        gfx.drawLine(x + 1, y + height + 1, x - border, y + height - border);
    }

    /**
     * Draws frame 1 of staticSprites[15] with its palette frame: a highlighted panel alternates
     * between palette and 6 + palette every 10 frames and shifts by one pixel while a confirmation
     * flashes. Any key resets frameCounter, so the palette frame shows right after input.
     */
    public static final void drawTopPanel(int x, int y, int palette, boolean highlighted) {
        if (highlighted && flashing) {
            ++x;
            ++y;
        }
        if ((heldKeys | repeatKeys) != 0) {
            frameCounter = 0;
        }
        staticSprites[15].setFrame(highlighted && frameCounter % 20 < 10 ? palette : 6 + palette);
        staticSprites[15].drawFrame(gfx, 1, x, y, 0, 0, 0);
        GameCanvas.drawDigitBox(x - 58, y, 117, 22, 2, 0xEEEEEE);
    }

    /**
     * Same as drawTopPanel with frame 2 and an 11-pixel-high box.
     */
    public static final void drawMidPanel(int x, int y, int palette, boolean highlighted) {
        if (highlighted && flashing) {
            ++x;
            ++y;
        }
        if ((heldKeys | repeatKeys) != 0) {
            frameCounter = 0;
        }
        staticSprites[15].setFrame(highlighted && frameCounter % 20 < 10 ? palette : 6 + palette);
        staticSprites[15].drawFrame(gfx, 2, x, y, 0, 0, 0);
        GameCanvas.drawDigitBox(x - 58, y, 117, 11, 2, 0xEEEEEE);
    }

    /**
     * Same as drawMidPanel with frame 3 and a 77-pixel-wide box.
     */
    public static final void drawSmallPanel(int x, int y, int palette, boolean highlighted) {
        if (highlighted && flashing) {
            ++x;
            ++y;
        }
        if ((heldKeys | repeatKeys) != 0) {
            frameCounter = 0;
        }
        staticSprites[15].setFrame(highlighted && frameCounter % 20 < 10 ? palette : 6 + palette);
        staticSprites[15].drawFrame(gfx, 3, x, y, 0, 0, 0);
        GameCanvas.drawDigitBox(x - 38, y, 77, 11, 2, 0xEEEEEE);
    }

    /**
     * Uses the header frame of the level's palette, or palette 0 when
     * GameScreens.useDefaultPalette is set, and draws a white line at y 13.
     */
    public static final void drawHeaderBar(int palette, boolean unused) {
        if (GameScreens.useDefaultPalette) {
            palette = 0;
        }
        staticSprites[15].setFrame(0 + palette);
        staticSprites[15].drawFrame(gfx, 4, 64, 0, 0, 0, 0);
        gfx.setColor(0xFFFFFF);
        gfx.fillRect(0, 0, 128, 0);
        gfx.fillRect(0, 13, 128, 1);
    }

    /**
     * Resets the elapsed time; the count goes up from 0 to seconds * 1000.
     */
    public static final void setTimer(int newMode, int seconds) {
        timerMode = newMode;
        timerLimit = seconds;
        timerElapsed = 0;
    }

    /**
     * Advances the round timer and returns true once the limit is passed. At 15 seconds or less it
     * plays sound 1, at 5 or less sound 0; on expiry it plays sound 2 and, when modeSub is 0,
     * raises the level's progress counter and saves. With limit 60 and 45500 ms elapsed, remaining
     * is 60 - 45 = 15, so sound 1 plays.
     */
    public static final boolean updateTimer(boolean force) {
        if (mode == 0 || mode == 2 && !force) {
            return false;
        }
        // Whole seconds left, taken before this frame's step is added.
        int remaining = timerLimit - timerElapsed / 1000;
        long delta = frameDelta;
        if (mode == 3 && !force) {
            delta = frameDelta >> 1;
        }
        switch (timerMode) {
            case 1: {
                if (remaining <= 5) {
                    GameCanvas.playMusic(0);
                } else if (remaining <= 15) {
                    GameCanvas.playMusic(1);
                }
                // Warnings still play while paused; only the count stops.
                if (!pausedFlag) {
                    timerElapsed = (int)((long)timerElapsed + delta);
                }
                if (timerElapsed > timerLimit * 1000) {
                    GameCanvas.playMusic(2);
                    if (modeSub == 0) {
                        GameCanvas.advanceLevel();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows seconds left as two digits from staticSprites[6] at x 2 and 13, clamped at 0. At 15
     * seconds or less staticSprites[7] switches to frame 2 and the digits hide whenever bit 9 of
     * timerElapsed is clear, blinking 512 ms on and 512 ms off.
     */
    public static final void drawTimer() {
        switch (timerMode) {
            case 1: 
            case 2: 
            case 3: {
                int remaining = timerLimit - timerElapsed / 1000;
                int hidden = 0;
                if (remaining < 0) {
                    remaining = 0;
                }
                if (remaining <= 15) {
                    staticSprites[7].setFrame(2);
                    if ((timerElapsed & 512) == 0) {
                        hidden = 1;
                    }
                } else {
                    staticSprites[7].setFrame(3);
                }
                if (hidden == 0) {
                    staticSprites[6].drawFrame(gfx, remaining / 10, 2, 6, 0, 0, 0);
                    staticSprites[6].drawFrame(gfx, remaining % 10, 13, 6, 0, 0, 0);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Installs the sprite whose animations updateMenu plays; the step queue and the three text
     * lines are allocated on first use.
     */
    public static final void setMenu(Sprite sprite) {
        if (menuIds == null) {
            menuIds = new int[10];
            menuDelays = new int[10];
            inputLines = new String[3];
        }
        menuSprite = sprite;
        GameCanvas.initMenuDefaults();
    }

    /**
     * Empties the step queue without touching the cursor or the text panel.
     */
    public static final void resetMenuState() {
        menuPos = 0;
        menuCount = 0;
        menuTimer = 0;
    }

    /**
     * Resets the animator and text panel: cursor at the origin with no movement pending, title
     * font staticSprites[3] frame 4, subtitle font staticSprites[1] frame 6. Needs those static
     * sprites loaded.
     */
    public static final void initMenuDefaults() {
        GameCanvas.resetMenuState();
        cursorX = 0;
        cursorY = 0;
        targetX = 0;
        targetY = 0;
        menuActive = true;
        cursorDx = 1;
        cursorDy = 1;
        barSprite = staticSprites[3];
        barFrame = 4;
        labelSprite = staticSprites[1];
        labelFrame = 6;
        inputLinePos = 0;
        menuCount = 0;
    }

    /**
     * Appends one step; a repeat count of 0 makes that step final, since updateMenu then replays
     * it forever. The queue holds ten steps between resets.
     */
    public static final void queueMenuStep(int animation, int repeats) {
        menuIds[menuCount] = animation;
        menuDelays[menuCount] = repeats;
        ++menuCount;
    }

    /**
     * Starts at step 0 with its timer at repeats - 1, so a step with count 2 plays twice; at least
     * one step must be queued.
     */
    public static final void startMenu() {
        menuPos = 0;
        menuTimer = menuDelays[menuPos] - 1;
        menuSprite.setAnimation(menuIds[menuPos], false);
    }

    /**
     * Draws one frame of menuSprite's animation at (x, y); when an animation ends the step repeats
     * or moves on. With steps (7,1), (8,1), (0,0), animation 7 plays once, 8 once, then 0 loops.
     */
    public static final void updateMenu(Graphics graphics, int x, int y) {
        if (!menuActive) {
            return;
        }
        if (menuSprite.isAnimationDone()) {
            if (menuDelays[menuPos] > 0) {
                if (menuTimer == 0) {
                    ++menuPos;
                    menuTimer = menuDelays[menuPos] - 1;
                } else {
                    --menuTimer;
                }
            }
            menuSprite.setAnimation(menuIds[menuPos], false);
        }
        menuSprite.drawAnimation(graphics, x, y, 0, 0, 0);
    }

    /**
     * Places the cursor with no movement pending.
     */
    public static final void setCursor(int x, int y) {
        targetX = x;
        cursorX = x;
        targetY = y;
        cursorY = y;
    }

    /**
     * Sets a target and records the absolute distance per axis for stepCursor to halve.
     */
    public static final void moveCursor(int x, int y) {
        targetX = x;
        targetY = y;
        cursorDx = cursorX > targetX ? cursorX - targetX : targetX - cursorX;
        if (cursorY > targetY) {
            cursorDy = cursorY - targetY;
            return;
        }
        cursorDy = targetY - cursorY;
    }

    public static final void setTitle(String newTitle, String newSubtitle) {
        title = newTitle;
        subtitle = newSubtitle;
        if (!typingMode) {
            blinkCount = 0;
        }
    }

    public static final void setBarSprite(Sprite sprite, int frame) {
        barSprite = sprite;
        barFrame = frame;
    }

    /**
     * The full span goes into barRange, from which drawBarMenu opens the panel.
     */
    public static final void setBarRange(int min, int max) {
        barMin = min;
        barMax = max;
        barRange = barMax - barMin;
    }

    public static final String getSubtitle() {
        return subtitle;
    }

    /**
     * Eases the cursor by halving the remaining distance each call: 64 pixels away gives 32, 16,
     * 8, 4, 2, 1, 0 and reaches the target on the seventh frame.
     */
    public static final void stepCursor() {
        if (cursorX < targetX) {
            cursorDx >>= 1;
            cursorX = targetX - cursorDx;
        } else if (cursorX > targetX) {
            cursorDx >>= 1;
            cursorX = targetX + cursorDx;
        }
        if (cursorY < targetY) {
            cursorDy >>= 1;
            cursorY = targetY - cursorDy;
            return;
        }
        if (cursorY > targetY) {
            cursorDy >>= 1;
            cursorY = targetY + cursorDy;
        }
    }

    /**
     * Draws the text panel between barMin and barMax with the title, the paged subtitle and the
     * menu animation at the cursor.
     */
    public static final void drawBarMenu(Graphics graphics, int level, int left) {
        if (level < 0 || level == 5 || level == 6) {
            level = 0;
        }
        if (!menuActive) {
            return;
        }
        int top = barMin;
        int bottom = barMax;
        // the panel opens from the middle, halving the remaining distance each frame
        if (barRange > 1) {
            // With setBarRange(2, 80) the first frame has top 80 and bottom 2, so only the borders
            // draw; then 41..41, 21..61, 11..71, 6..76, 4..78, and from range 1 on the full 2..80.
            top = barMin + barRange;
            bottom = barMax - barRange;
            barRange >>= 1;
        }
        if (!GameScreens.useDefaultPalette && !GameScreens.introPending) {
            GameCanvas.drawPanel(level, top, bottom);
        } else {
            GameCanvas.drawPanel(0, top, bottom);
        }
        top += 2;
        barSprite.setFrame(barFrame);
        if (title != "") {
            barSprite.drawTextBoxAligned(gfx, title, left, top, 121 - left, bottom - top - ((barSprite.metrics[0] & 255) + barSprite.lineSpacing), 0, true, 20);
        }
        labelSprite.setFrame(labelFrame);
        // When a title is drawn the subtitle starts one subtitle line plus Sprite.lineCount title
        // lines lower, with lineCount left by the title's text box call.
        int textOffset = title == "" ? 0 : (labelSprite.metrics[0] & 255) + labelSprite.lineSpacing + Sprite.lineCount * ((barSprite.metrics[0] & 255) + barSprite.lineSpacing) - 1;
        int textBottom = bottom - labelSprite.lineSpacing;
        Sprite.layoutCached = false;
        // While the subtitle has more text the page index grows every second frame through
        // toggleFlag; otherwise it returns to page 0.
        if (labelSprite.drawTextBoxAligned(gfx, subtitle, left, top + textOffset, 121 - left + 5, textBottom - top - ((labelSprite.metrics[0] & 255) + labelSprite.lineSpacing >> 1) - textOffset + labelSprite.lineSpacing - 0, blinkCount, true, 20) > 0) {
            toggleFlag = !toggleFlag;
            if (toggleFlag) {
                ++blinkCount;
            }
        } else {
            blinkCount = 0;
        }
        GameCanvas.updateMenu(graphics, cursorX, cursorY);
    }

    static final boolean isHintVisible() {
        return hintVisible;
    }

    static final void setHintVisible(boolean visible) {
        hintVisible = visible;
    }

    static final void setMenuActive(boolean active) {
        menuActive = active;
    }

    public static final void resetInput() {
        inputLinePos = 0;
        inputLineCount = 0;
    }

    /**
     * inputLines holds three entries, so at most three lines fit between resets.
     */
    public static final void addInputLine(String line) {
        inputLines[inputLineCount] = line;
        ++inputLineCount;
    }

    /**
     * Shows the next line as the subtitle and returns true once every added line has been shown.
     */
    public static final boolean nextInputLine() {
        if (inputLinePos >= inputLineCount) {
            return true;
        }
        GameCanvas.setTitle("", inputLines[inputLinePos++]);
        return false;
    }

    /**
     * Configures updateSelection: option flags, entry count, starting entry and the mask of
     * selectable entries, and clears any pending confirmation flash.
     */
    public static final void setResult(int options, int size, int cursor, int mask) {
        menuOptions = options;
        menuSize = size;
        menuCursor = cursor;
        menuMask = mask;
        awaitInput = false;
        flashing = false;
        flashTicks = 8;
    }

    /**
     * Moves menuCursor from this frame's keys and returns true when a confirmation has finished
     * flashing. A confirm key or inputMode 2 starts the flash instead of moving. Calls then show
     * flashing for four ticks and four more without, returning true on the eighth; one more call
     * clears awaitInput.
     */
    public static final boolean updateSelection() {
        if (awaitInput) {
            flashing = flashTicks > 4;
            if (flashTicks == 0) {
                awaitInput = false;
                flashing = false;
                flashTicks = 8;
            }
            if (--flashTicks == 0) {
                return true;
            }
            return false;
        }
        if ((heldKeys | repeatKeys) != 0) {
            int oldCursor = menuCursor;
            int moved = 0;
            // Keys in 16388 step back and keys in 131328 step forward; with option 0 the cursor
            // skips masked-out entries and stays put when none remains in that direction.
            if ((heldKeys & 16388) != 0) {
                moved = 1;
                if (menuOptions == 0) {
                    do {
                        if (--menuCursor < 0) {
                            menuCursor = oldCursor;
                            moved = 0;
                            break;
                        }
                    } while ((1 << menuCursor & menuMask) == 0);
                } else {
                    --menuCursor;
                }
                // In grid mode a vertical step is two entries, except when going back from the
                // last entry to the one just left, which restores that entry.
                if ((menuOptions & 2) != 0 && (oldCursor != menuSize - 1 || prevCursor != menuCursor)) {
                    --menuCursor;
                }
            } else if ((heldKeys & 131328) != 0) {
                moved = 1;
                if (menuOptions == 0) {
                    do {
                        if (++menuCursor >= menuSize) {
                            menuCursor = oldCursor;
                            moved = 0;
                            break;
                        }
                    } while ((1 << menuCursor & menuMask) == 0);
                } else {
                    ++menuCursor;
                }
                if ((menuOptions & 2) != 0) {
                    ++menuCursor;
                }
            } else if ((heldKeys & 32784) != 0) {
                moved = 1;
                if ((menuOptions & 2) != 0 && (menuCursor & 1) == 0) {
                    if ((menuOptions & 1) != 0) {
                        ++menuCursor;
                    } else {
                        moved = 0;
                    }
                } else if (menuOptions == 0) {
                    do {
                        if (--menuCursor < 0) {
                            menuCursor = oldCursor;
                            moved = 0;
                            break;
                        }
                    } while ((1 << menuCursor & menuMask) == 0);
                } else {
                    --menuCursor;
                }
            } else if ((heldKeys & 65600) != 0) {
                moved = 1;
                if ((menuOptions & 2) != 0) {
                    if ((menuCursor & 1) != 0) {
                        if ((menuOptions & 1) != 0) {
                            --menuCursor;
                        } else {
                            moved = 0;
                        }
                    } else if (menuCursor == 4) {
                        moved = 0;
                    } else {
                        ++menuCursor;
                    }
                } else if (menuOptions == 0) {
                    do {
                        if (++menuCursor >= menuSize) {
                            menuCursor = oldCursor;
                            moved = 0;
                            break;
                        }
                    } while ((1 << menuCursor & menuMask) == 0);
                } else {
                    ++menuCursor;
                }
            } else if ((heldKeys & 262176) != 0 || inputMode == 2) {
                awaitInput = true;
                return false;
            }
            // Out of range with wrapping the cursor goes to the other end; without, it is clamped,
            // and an overshoot to 6 or -2 counts as no move so no sound plays.
            if (menuCursor >= menuSize) {
                if ((menuOptions & 1) != 0) {
                    menuCursor = 0;
                    moved = 1;
                } else {
                    if (menuCursor == 6) {
                        moved = 0;
                    }
                    menuCursor = menuSize - 1;
                }
            } else if (menuCursor < 0) {
                if ((menuOptions & 1) != 0) {
                    menuCursor = menuSize - 1;
                    moved = 1;
                } else {
                    if (menuCursor == -2) {
                        moved = 0;
                    }
                    menuCursor = 0;
                }
            }
            // With muteSounds set, the flag is lifted just long enough to play sound 11; otherwise
            // sound 1 marks a move.
            if (GameScreens.muteSounds) {
                GameScreens.muteSounds = false;
                if (moved != 0) {
                    GameCanvas.playMusic(11);
                }
                GameScreens.muteSounds = true;
            } else if (moved != 0) {
                GameCanvas.playMusic(1);
            }
            if (oldCursor != menuCursor) {
                prevCursor = oldCursor;
            }
        }
        return false;
    }

    /**
     * Picks a greeting entry from the 12-hour clock and Calendar AM/PM value set by readDate, then
     * appends the name stored at save offset 7. Before 6 in the morning or after 10 in the evening
     * it uses 368, otherwise 366 in the morning and 367 later.
     */
    public static final String buildDateLabel() {
        String string;
        if (amPm == 0) {
            String greeting = stringTable[hour12 < 6 ? 368 : 366];
            string = new StringBuffer().append(greeting).append(GameCanvas.readString(7)).toString();
        } else {
            String greeting = stringTable[hour12 > 10 ? 368 : 367];
            string = new StringBuffer().append(greeting).append(GameCanvas.readString(7)).toString();
        }
        return string;
    }

    /**
     * Resets the per-round counters and reads the tuning row of the current command from intTable.
     * Rows follow intTable[1] header values after index 3, and each command from 15 up owns
     * intTable[2] values. With intTable[1] = 8 and intTable[2] = 12, command 17 reads from 3 + 8 +
     * 24 = 35. In a row, 0..2 are points, 3..5 forceTable, 6..7 force, 8..11 window ends.
     */
    public static final void startRound() {
        turnScore = 0;
        turnBonus = 0;
        turnTime = 0;
        GameCanvas.loadStats();
        timerElapsed = 0;
        pausedFlag = true;
        // The current command must be 15 or above and intTable loaded, or the row index falls
        // outside the table.
        minDistance = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 8];
        maxDistance = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 9];
        minEnd = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 10];
        maxEnd = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 11];
        baseForce = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 6];
        maxForce = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 7];
        forceTable[0] = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 3];
        forceTable[1] = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 4];
        forceTable[2] = intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 5];
        lowThreshold = minDistance + powerLevel * (maxDistance - minDistance) / 100;
        highThreshold = minEnd + powerLevel * (maxEnd - minEnd) / 100;
        swingTotal = 0;
        aimX = -1;
        streak = 0;
        hitCount = 0;
        missCount = 0;
        scoreAccum = 0;
        // In mode 0 the range is centred on a saved value: saveData[685] picks a 6-byte record
        // from offset 631 and currentLevel a byte in it, giving base - 10 to base + 20. Other
        // modes split 0..99 into thirds by currentRound, so round 1 gives 33..65.
        if (gameMode == 0) {
            baseValue = 0;
            if (saveData[685] > 0) {
                baseValue = (byte)(saveData[631 + saveData[685] * 6 + currentLevel] - 0);
            }
            minValue = (byte)(baseValue - 10);
            maxValue = (byte)(baseValue + 20);
        } else {
            baseValue = (byte)(currentRound * 100 / 3);
            minValue = baseValue;
            maxValue = (byte)((currentRound + 1) * 100 / 3 - 1);
        }
        if (baseValue < 0) {
            baseValue = 0;
        }
        if (baseValue > 99) {
            baseValue = 99;
        }
        if (minValue < 0) {
            minValue = 0;
        }
        if (maxValue >= 100) {
            maxValue = 99;
        }
        // Special levels start from the value stored for the challenge and allow the full range.
        if (specialLevel) {
            powerLevel = GameCanvas.getByte(728 + GameScreens.challengeIndex);
            baseValue = GameCanvas.getByte(728 + GameScreens.challengeIndex);
            minValue = 0;
            maxValue = 99;
        } else {
            powerLevel = baseValue;
        }
        rank = 5;
        // 3999 is at most 4000, so updateCountdown plays its first tick on the first call.
        countdownMs = 3999;
        pauseElapsed = 0;
        countdownStage = 0;
        screenState = 4;
        currentLevel = GameScreens.levelOfCommand(commandQueue[queueHead]);
        roundsLeft = 3;
        selectedOption = 0;
    }

    /**
     * Clamps to at most 100, then to minValue..maxValue; since those stay within 0..99, the result
     * does too.
     */
    public static final void setPower(int value) {
        if (value > 100) {
            value = 100;
        }
        if (value < -127) {
            value = -127;
        }
        powerLevel = (byte)value;
        if (powerLevel < minValue) {
            powerLevel = minValue;
            return;
        }
        if (powerLevel > maxValue) {
            powerLevel = maxValue;
        }
    }

    public static final void playRound(boolean correct) {
        GameCanvas.applySwing(correct, true);
    }

    /**
     * Scores one answer. A correct one earns the row's points for the power third (0..33, 34..66,
     * 67 up) in mode 0, or forceTable[powerLevel / 34] otherwise, scaled for timing and streak. A
     * wrong one costs the same base value, resets the streak and vibrates. With base 100, an early
     * answer at intTable[3] = 50 gives 50, and at streak 6 with intTable[5] = 150 that becomes 75.
     */
    public static final void applySwing(boolean correct, boolean unused) {
        ++turnScore;
        turnTime += aimX;
        needRedraw = true;
        int points;
        if (correct) {
            ++turnBonus;
            if (gameMode == 0) {
                if (powerLevel <= 33) {
                    points = 0 + intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 0];
                } else if (powerLevel <= 66) {
                    points = 0 + intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 1];
                } else {
                    points = 0 + intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 2];
                }
            } else {
                points = 0 + forceTable[powerLevel / 34];
            }
            int sound = -1;
            int scorePercent;
            // Before lowThreshold counts as early: direction 1, sound 7, score percent
            // intTable[9]. After highThreshold counts as late: direction -1, intTable[10], no
            // sound. Inside the window the full score counts and sound 6 plays.
            if (aimX < lowThreshold) {
                lastDirection = 1;
                points = intTable[3] * points / 100;
                scorePercent = intTable[9];
                sound = 7;
            } else if (aimX > highThreshold) {
                lastDirection = -1;
                points = intTable[4] * points / 100;
                scorePercent = intTable[10];
            } else {
                lastDirection = 0;
                scorePercent = 100;
                sound = 6;
            }
            ++streak;
            // Streaks of 5..9, 10..14 and 15 or more use percentages intTable[5], [6] and [7].
            if (streak >= 5) {
                if (streak < 10) {
                    points = intTable[5] * points / 100;
                } else if (streak < 15) {
                    points = intTable[6] * points / 100;
                } else {
                    points = intTable[7] * points / 100;
                }
            }
            int remaining;
            // At every fifth streak with more than 15 seconds left a streak sound replaces the
            // answer sound: 5 gives 8, 10 gives 9, and 15 or more gives 10.
            if ((remaining = timerLimit - timerElapsed / 1000) > 15 && streak % 5 == 0 && timerLimit - timerElapsed / 1000 > 15) {
                sound = 8 + (streak > 15 ? 2 : streak / 5 - 1);
            }
            if (sound >= 0) {
                GameCanvas.playMusic(sound);
            }
            ++hitCount;
            // The force for this power is base + (max - base) * power / 100, scaled by the timing
            // percent: base 10, max 110, power 50 and percent 100 add 60.
            scoreAccum += (baseForce + (maxForce - baseForce) * powerLevel / 100) * scorePercent / 100;
        } else {
            if (gameMode == 0) {
                if (powerLevel <= 33) {
                    points = 0 - intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 0];
                } else if (powerLevel <= 66) {
                    points = 0 - intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 1];
                } else {
                    points = 0 - intTable[3 + intTable[1] + intTable[2] * (commandQueue[queueHead] - 15) + 2];
                }
            } else {
                points = 0 - forceTable[powerLevel / 34];
            }
            ++missCount;
            streak = 0;
            // A miss subtracts the unscaled force, and the total never drops below 0.
            scoreAccum -= baseForce + (maxForce - baseForce) * powerLevel / 100;
            if (scoreAccum < 0) {
                scoreAccum = 0;
            }
            GameCanvas.playMusic(5);
            GameCanvas.vibrate();
        }
        swingTotal += points;
        if (correct) {
            // In a lost game each answer spends a round; a correct one also counts a bonus round
            // and raises power by 10.
            if (isLost) {
                --roundsLeft;
                ++bonusRounds;
                powerLevel += 10;
            } else if (powerLevel < 99) {
                GameCanvas.setPower(powerLevel + 1);
            }
        } else if (isLost) {
            --roundsLeft;
        } else if (powerLevel > 0) {
            GameCanvas.setPower(powerLevel - 1);
        }
        // The window moves with power: with minDistance 400, maxDistance 200 and power 50 the low
        // end is 300.
        lowThreshold = minDistance + powerLevel * (maxDistance - minDistance) / 100;
        highThreshold = minEnd + powerLevel * (maxEnd - minEnd) / 100;
        aimX = -1;
        rank = GameCanvas.rankOfScore(scoreAccum);
    }

    /**
     * 1000 points or more give rank 0, then one rank per 200 points down to 5 below 200; 650 gives
     * rank 2.
     */
    public static final int rankOfScore(int score) {
        if (score >= 1000) {
            return 0;
        }
        if (score >= 800) {
            return 1;
        }
        if (score >= 600) {
            return 2;
        }
        if (score >= 400) {
            return 3;
        }
        if (score >= 200) {
            return 4;
        }
        return 5;
    }

    /**
     * Advances the aim clock while it runs. With cheatEnabled, the repeated digit-0 key sets
     * elapsed time to 90 seconds. When the flag 8192 key arrives during a command with
     * commandCount above 0, command 40 is put in front.
     */
    public static final void tickSwing() {
        if (aimX >= 0) {
            aimX = (int)((long)aimX + frameDelta);
        }
        if (cheatEnabled && (repeatKeys & 1) != 0) {
            timerElapsed = 90000;
        }
        if (commandCount > 0 && GameCanvas.hasSecondaryInput() && inputMode == 2) {
            GameCanvas.pushFrontCommand(40);
        }
    }

    /**
     * Right-aligns powerLevel + 1 at x 126 with staticSprites[8] and places frame 90 of that
     * sprite just left of the measured number; the corner icons follow unless sounds are muted.
     */
    public static final void drawLevelHud() {
        if (!isLost) {
            gfx.setClip(0, 0, 128, 160);
            gfx.setClip(0, 0, 128, 160);
            staticSprites[8].setFrame(4);
            staticSprites[8].drawString(gfx, new StringBuffer().append("").append(powerLevel + 1).toString(), 126, 3, 8);
            staticSprites[8].measureString(new StringBuffer().append("").append(powerLevel + 1).toString());
            int width = Sprite.textWidth;
            staticSprites[8].setFrame(4);
            staticSprites[8].drawFrame(gfx, 90, 128 - width - 2, 3, 0, 0, 0);
        }
        if (!GameScreens.muteSounds) {
            GameCanvas.drawArrows();
        }
    }

    /**
     * Folds the finished round into the save buffer. Special levels add score and power to running
     * totals per modeSub and store the power for the challenge. Other modes count the finished
     * item and level and keep the best of each. Totals and stats are saved only when the game was
     * not lost.
     */
    public static final void commitRound() {
        if (specialLevel) {
            if (modeSub == 1) {
                GameCanvas.setInt(718, scoreAccum + GameCanvas.getInt(718));
                GameCanvas.setWord(716, powerLevel + GameCanvas.getWord(716));
            } else if (modeSub == 2) {
                GameCanvas.setInt(724, scoreAccum + GameCanvas.getInt(724));
                GameCanvas.setWord(722, powerLevel + GameCanvas.getWord(722));
            }
            GameCanvas.setByte(728 + GameScreens.challengeIndex, powerLevel);
            if (!isLost) {
                rewardCoins += 60;
            }
        } else if (gameMode == 0) {
            int delta;
            // Mode 0 moves the level's value by 75% of the score above 200 in hundredths, doubled
            // when negative and rounded: 600 gives (300 + 50) / 100 = 3, and 0 gives (-300 + 50) /
            // 100 = -2.
            if ((delta = (scoreAccum - 200) * 75 / 100) < 0) {
                delta *= 2;
            }
            int change = (delta + 50) / 100;
            int level;
            if ((level = baseValue + change) > 100) {
                level = 100;
            }
            if (level < 0) {
                level = 0;
            }
            // Clamped to 0..100 and stored per level from offset 631; bestLevels keeps the raw
            // score.
            saveData[631 + currentLevel] = (byte)level;
            bestLevels[currentLevel] = scoreAccum;
            if (!isLost) {
                rewardCoins += 60;
            }
        } else if (!isLost) {
            rewardCoins += 90;
            itemCounts[currentLevel * 4 + currentSub]++;
            categoryCounts[currentLevel]++;
            if (categoryCounts[currentLevel] > bestStreak) {
                bestStreak = categoryCounts[currentLevel];
                bestCategory = currentLevel;
            }
            if (itemCounts[currentLevel * 4 + currentSub] > bestItemCount) {
                bestItemCount = itemCounts[currentLevel * 4 + currentSub];
                bestItem = currentLevel * 4 + currentSub;
            }
        }
        // Running totals are floored at 0 before the save.
        if (!isLost) {
            totalScore += turnScore;
            if (totalScore < 0) {
                totalScore = 0;
            }
            totalBonus += turnBonus;
            if (totalBonus < 0) {
                totalBonus = 0;
            }
            totalTime += turnTime;
            if (totalTime < 0) {
                totalTime = 0;
            }
            GameCanvas.saveStats();
        }
    }

    /**
     * With cheatEnabled, '#' adds 2000 points, commits the round and sets nextScreen 1, while '*'
     * scores one correct answer and stays on the given screen.
     */
    public static final void handleBonusKeys(int screen) {
        if (cheatEnabled) {
            if ((heldKeys & 1024) != 0) {
                scoreAccum += 2000;
                GameCanvas.commitRound();
                nextScreen = 1;
            }
            if ((heldKeys & 2048) != 0) {
                GameCanvas.playRound(true);
                nextScreen = screen;
            }
        }
    }

    /**
     * Reads Calendar fields 5 DAY_OF_MONTH, 1 YEAR, 2 MONTH (starting at 0), 10 HOUR (0..11) and 9
     * AM_PM; fields 11 and 12 are read and discarded.
     */
    public static final void readDate() {
        Calendar calendar;
        dayOfMonth = (calendar = Calendar.getInstance()).get(5);
        year = calendar.get(1);
        month = calendar.get(2);
        hour12 = calendar.get(10);
        calendar.get(11);
        calendar.get(12);
        dateText = GameCanvas.formatDate();
        amPm = calendar.get(9);
    }

    public static final void saveTimestamp() {
        // Seconds since the epoch, stored as four bytes at offset 742.
        GameCanvas.setInt(742, (int)(System.currentTimeMillis() / 1000L));
    }

    /**
     * Month names come from stringTable[96..107] by the Calendar month, and the year follows after
     * a space. With month name M, day 5 and year Y, style 0 gives "M 5, Y", 1 gives "5 M Y", 2 and
     * 3 give "5. M Y", 4 and 5 give "5 de M Y" and 6 gives "5 de M, Y".
     */
    public static final String formatDate() {
        String string = "";
        String monthName = stringTable[96 + month - 0];
        switch (monthStyle) {
            case 0: {
                String withSpace = new StringBuffer().append(monthName).append(" ").toString();
                String withDay = new StringBuffer().append(withSpace).append(dayOfMonth).toString();
                string = new StringBuffer().append(withDay).append(",").toString();
                break;
            }
            case 1: {
                string = new StringBuffer().append(dayOfMonth).append(" ").append(monthName).toString();
                break;
            }
            case 2: 
            case 3: {
                string = new StringBuffer().append(dayOfMonth).append(". ").append(monthName).toString();
                break;
            }
            case 4: {
                string = new StringBuffer().append(dayOfMonth).append(" de ").append(monthName).toString();
                break;
            }
            case 5: {
                string = new StringBuffer().append(dayOfMonth).append(" de ").append(monthName).toString();
                break;
            }
            case 6: {
                string = new StringBuffer().append(dayOfMonth).append(" de ").append(monthName).append(",").toString();
            }
        }
        String result = new StringBuffer().append(string).append(" ").append(year).toString();
        return result;
    }

    /**
     * Loads the summary counters from the save buffer and builds their display texts. The
     * remaining-answers text counts the set bits among bits 0..19 of the mask at 691 and shows 20
     * minus that.
     */
    static final void loadStats() {
        if (GameCanvas.getByte(806) == 0) {
            dailyText = stringTable[634];
        } else {
            int today;
            int days;
            // Today is whole days since the epoch, from milliseconds divided by 1000, 60, 60 and
            // 24; a day number at 939 later than today shows 0.
            if ((days = (today = (int)(System.currentTimeMillis() / 1000L / 60L / 60L) / 24) - GameCanvas.getInt(939)) < 0) {
                days = 0;
            }
            dailyText = new StringBuffer().append(days).append(" ").append(stringTable[632]).toString();
        }
        int seen = 0;
        int flags = GameCanvas.getInt(691);
        for (int i = 0; i < 20; ++i) {
            seen += flags >> i & 1;
        }
        leftAnswerText = new StringBuffer().append("").append(20 - seen).toString();
        rewardCoins = GameCanvas.getInt(813);
        totalScore = GameCanvas.getInt(817);
        totalBonus = GameCanvas.getInt(821);
        totalTime = GameCanvas.getInt(825);
        bestCategory = GameCanvas.getByte(829);
        bestItem = GameCanvas.getByte(830);
        bestItemCount = GameCanvas.getInt(931);
        bestStreak = GameCanvas.getInt(935);
        // Item counts occupy offsets 831..910 and level counts 911..930, four bytes each.
        for (int i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = GameCanvas.getInt(831 + i * 4);
        }
        for (int i = 0; i < categoryCounts.length; ++i) {
            categoryCounts[i] = GameCanvas.getInt(911 + i * 4);
        }
    }

    /**
     * Writes the same counters to the same offsets loadStats reads.
     */
    static final void saveStats() {
        GameCanvas.setInt(813, rewardCoins);
        GameCanvas.setInt(817, totalScore);
        GameCanvas.setInt(821, totalBonus);
        GameCanvas.setInt(825, totalTime);
        GameCanvas.setByte(829, bestCategory);
        GameCanvas.setByte(830, bestItem);
        GameCanvas.setInt(935, bestStreak);
        GameCanvas.setInt(931, bestItemCount);
        for (int i = 0; i < itemCounts.length; ++i) {
            GameCanvas.setInt(831 + i * 4, itemCounts[i]);
        }
        for (int i = 0; i < categoryCounts.length; ++i) {
            GameCanvas.setInt(911 + i * 4, categoryCounts[i]);
        }
    }

    public static final void setLastDigit(int value) {
        digitBuffer = value;
    }

    /**
     * Appends the digit of a pressed number key to digitBuffer and returns the result, or -1 with
     * no digit key. When the result reaches limit the new digit starts over: with limit 32, buffer
     * 3 then key 5 gives 35, too large, so 5; buffer 1 then key 2 gives 12.
     */
    public static final int pickDigit(int limit) {
        int mask = 1;
        for (int i = 0; i < 10; ++i) {
            if ((heldKeys & mask) != 0) {
                digitBuffer = digitBuffer * 10 + i;
                if (digitBuffer >= limit) {
                    digitBuffer = i;
                }
                return digitBuffer;
            }
            mask <<= 1;
        }
        return -1;
    }

    /**
     * extraInts[3..10] hold a date as single digits, month then day then year. field below 2 fixes
     * the month to 1..12, 2 and 3 fix the day for that month, and 4 and up fix the year. Month and
     * year fixes rerun the day check through field 2.
     */
    public static final void clampDate(int field) {
        int yearValue = extraInts[7] * 1000 + extraInts[8] * 100 + extraInts[9] * 10 + extraInts[10];
        int monthValue = extraInts[3] * 10 + extraInts[4];
        int dayValue = extraInts[5] * 10 + extraInts[6];
        if (field < 2) {
            if (monthValue > 12) {
                extraInts[3] = 1;
                extraInts[4] = 2;
            } else if (monthValue <= 0) {
                extraInts[3] = 0;
                extraInts[4] = 1;
            }
            GameCanvas.clampDate(2);
            return;
        }
        if (field < 4) {
            if (monthValue == 2) {
                // Leap years are those divisible by 4 but not by 100, or by 400, so February gets
                // 29 days.
                int febDays = yearValue % 4 == 0 && yearValue % 100 != 0 || yearValue % 400 == 0 ? 29 : 28;
                if (dayValue > febDays) {
                    dayValue = febDays;
                } else if (dayValue <= 0) {
                    dayValue = 1;
                }
            } else if (dayValue > GameScreens.daysInMonth[monthValue - 1]) {
                dayValue = GameScreens.daysInMonth[monthValue - 1];
            } else if (dayValue <= 0) {
                dayValue = 1;
            }
            extraInts[5] = dayValue / 10;
            extraInts[6] = dayValue % 10;
            return;
        }
        // Years outside the allowed span are replaced by its nearest end, digit by digit.
        if (yearValue > 2020) {
            extraInts[7] = 2;
            extraInts[8] = 0;
            extraInts[9] = 2;
            extraInts[10] = 0;
        } else if (yearValue < 1901) {
            extraInts[7] = 1;
            extraInts[8] = 9;
            extraInts[9] = 0;
            extraInts[10] = 1;
        }
        GameCanvas.clampDate(2);
    }

    /**
     * Draws the percentage gauge from staticSprites[0]. With animate, every fourth call advances
     * dustFrame, and once animLoops full cycles have run the still frame 14 shows. The fill frame
     * is 3 + percent / 10, or 16 + percent / 15 while command 0 is current, so 45% gives 7 or 19;
     * negative percentages print as 0.
     */
    public static final void drawCoinCounter(int x, int y, int percent, boolean animate) {
        if (animate) {
            ++animTick;
            if (animTick % 4 == 0 && dustFrame < staticSprites[0].getFrameCount(0)) {
                dustFrame = (dustFrame + 1) % staticSprites[0].getFrameCount(0);
                if (dustFrame == 0 && animLoops > 0) {
                    --animLoops;
                }
            }
            if (animLoops == 0) {
                staticSprites[0].drawFrame(gfx, 14, x, y, 0, 0, 0);
            } else {
                staticSprites[0].drawAnimationFrame(gfx, 0, dustFrame, x, y, 0, 0, 0);
            }
        } else {
            staticSprites[0].drawFrame(gfx, 0, x, y, 0, 0, 0);
        }
        if (GameCanvas.currentCommand() != 0) {
            staticSprites[0].drawFrame(gfx, 3 + percent / 10, x, y, 0, 0, 0);
        } else {
            staticSprites[0].drawFrame(gfx, 16 + percent / 15, x, y, 0, 0, 0);
        }
        Sprite sprite;
        int frame;
        if (useAltSprite) {
            sprite = staticSprites[3];
            frame = 5;
        } else {
            sprite = staticSprites[1];
            frame = 6;
        }
        sprite.setFrame(frame);
        sprite.drawString(gfx, new StringBuffer().append("").append(percent > 0 ? percent : 0).append("%").toString(), x, y, 17);
    }

    /**
     * Sets the codes for drawArrows and clears inputMode.
     */
    public static final void setByteRange(int left, int right) {
        leftIcon = left;
        rightIcon = right;
        inputMode = 0;
    }

    /**
     * Sets inputMode to 1 or 2 when this frame holds flag 4096 or 8192 and reports it; keyToFlag
     * gives these flags to key codes 7 and 6, sign removed.
     */
    public static final boolean hasSecondaryInput() {
        if ((heldKeys | repeatKeys) != 0) {
            if ((heldKeys & 4096) != 0) {
                inputMode = 1;
                return true;
            }
            if ((heldKeys & 8192) != 0) {
                inputMode = 2;
                return true;
            }
        }
        inputMode = 0;
        return false;
    }

    /**
     * Draws frame -code - 1 of staticSprites[2] on the bottom row: leftIcon at x 120 and rightIcon
     * at x 0.
     */
    public static final void drawArrows() {
        if (leftIcon < 0 && leftIcon > -5) {
            staticSprites[2].drawFrame(gfx, -leftIcon - 1, 120, 152, 0, 0, 0);
        }
        if (rightIcon >= 0) {
            return;
        }
        if (rightIcon > -5) {
            staticSprites[2].drawFrame(gfx, -rightIcon - 1, 0, 152, 0, 0, 0);
        }
    }

    /**
     * Moves selectedOption and wraps it into 0..optionCount - 1; -1 starts at the middle entry,
     * (optionCount - 1) / 2. Layout 0 uses the sideways keys, 1 the back and forward keys, 2 jumps
     * to the pressed digit. With 5 options, going back from 0 gives 4, and digit 9 also gives 9 %
     * 5 = 4. The result is always false.
     */
    public static final boolean handleSelection(int layout, int optionCount) {
        if (selectedOption == -1) {
            selectedOption = (optionCount - 1) / 2;
        }
        if ((heldKeys | repeatKeys) != 0) {
            if (layout == 0 && (heldKeys & 32784) != 0 || layout == 1 && (heldKeys & 16388) != 0) {
                --selectedOption;
            } else if (layout == 0 && (heldKeys & 65600) != 0 || layout == 1 && (heldKeys & 131328) != 0) {
                ++selectedOption;
            } else if (layout == 2 && (heldKeys & 1023) != 0) {
                if ((heldKeys & 1) != 0) {
                    selectedOption = 0;
                } else if ((heldKeys & 2) != 0) {
                    selectedOption = 1;
                } else if ((heldKeys & 4) != 0) {
                    selectedOption = 2;
                } else if ((heldKeys & 8) != 0) {
                    selectedOption = 3;
                } else if ((heldKeys & 16) != 0) {
                    selectedOption = 4;
                } else if ((heldKeys & 32) != 0) {
                    selectedOption = 5;
                } else if ((heldKeys & 64) != 0) {
                    selectedOption = 6;
                } else if ((heldKeys & 128) != 0) {
                    selectedOption = 7;
                } else if ((heldKeys & 256) != 0) {
                    selectedOption = 8;
                } else if ((heldKeys & 512) != 0) {
                    selectedOption = 9;
                }
            }
            selectedOption = (selectedOption + optionCount) % optionCount;
        }
        return false;
    }

    /**
     * Scores the answer as a round and returns whether the selected option matched.
     */
    public static final boolean selectIfMatch(int answer) {
        boolean correct;
        GameCanvas.playRound(correct = selectedOption == answer);
        return correct;
    }

    public static final void drawSelectionBar(int unused, int top, int unusedWidth, int height) {
        GameCanvas.drawSelector(currentLevel, top, top + height);
    }

    /**
     * Counts countdownMs down and plays sound 3 at 4, 3 and 2 seconds left and sound 4 at 1; the
     * else-if chain advances at most one stage per call, so each sound plays once. At 0 it resets,
     * lets the round timer run and returns true.
     */
    public static final boolean updateCountdown() {
        countdownMs = (int)((long)countdownMs - frameDelta);
        if (countdownMs <= 4000 && countdownStage == 0) {
            GameCanvas.playMusic(3);
            countdownStage = 1;
        } else if (countdownMs <= 3000 && countdownStage == 1) {
            GameCanvas.playMusic(3);
            countdownStage = 2;
        } else if (countdownMs <= 2000 && countdownStage == 2) {
            GameCanvas.playMusic(3);
            countdownStage = 3;
        } else if (countdownMs <= 1000 && countdownStage == 3) {
            GameCanvas.playMusic(4);
            countdownStage = 4;
        } else if (countdownMs <= 0) {
            countdownMs = 0;
            countdownStage = 0;
            pausedFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true after a second of frames; inPause stays true meanwhile, which keeps
     * drawSpriteOffset at the base position.
     */
    public static final boolean updatePause() {
        inPause = true;
        pauseElapsed = (int)((long)pauseElapsed + frameDelta);
        if (pauseElapsed >= 1000) {
            pauseElapsed = 0;
            inPause = false;
            return true;
        }
        return false;
    }

    /**
     * Save offsets 735..739 hold one progress byte for each level 0..4; other levels give -1.
     */
    public static final int menuIdForLevel(int level) {
        switch (level) {
            case 0: {
                return 735;
            }
            case 1: {
                return 736;
            }
            case 2: {
                return 737;
            }
            case 3: {
                return 738;
            }
            case 4: {
                return 739;
            }
        }
        return -1;
    }

    /**
     * Raises the progress byte of currentLevel and writes the whole buffer to the record store;
     * currentLevel must be 0..4.
     */
    public static final void advanceLevel() {
        int offset;
        int value = GameCanvas.getByte(offset = GameCanvas.menuIdForLevel(currentLevel)) + 1;
        GameCanvas.setByte(offset, value);
        GameCanvas.loadSave(true);
        Sprite.freeMemory();
    }

    public static final int readLevelProgress(int level) {
        int offset = GameCanvas.menuIdForLevel(level);
        byte progress = GameCanvas.getByte(offset);
        return progress;
    }

    /**
     * Decides whether a reward was earned and, if so, sets up the reward panel and returns true.
     * In mode 0 each level grants at most one tier: tier t qualifies once progress reaches 5t or
     * the level's value exceeds 25t, and the first qualifying tier whose bit is still clear is
     * granted. With progress 7 and tier 0 already set, tier 1 is granted.
     */
    public static final boolean computeAnswers() {
        boolean found = false;
        if (gameMode == 0) {
            answerCount = 0;
            for (int level = 0; level < 5; ++level) {
                int progress = GameCanvas.readLevelProgress(level);
                for (int tier = 0; tier < 4; ++tier) {
                    boolean played = tier * 5 <= progress;
                    boolean scored = saveData[631 + level] > tier * 25;
                    if ((played || scored) && GameCanvas.isUnlocked(level, tier)) {
                        found = true;
                        chosenAnswer = 0 + GameCanvas.markUnlocked(level, tier);
                        answerChoices[answerCount++] = chosenAnswer;
                        break;
                    }
                }
            }
        } else if (gameMode == 1 && modeSub != 0) {
            int countOffset;
            // In mode 1 each finished round adds a play to the counter at 740 or 741.
            int plays = GameCanvas.getByte(countOffset = modeSub == 1 ? 740 : 741) & 255;
            ++plays;
            GameCanvas.setByte(countOffset, plays);
            int[] rewards = modeSub == 1 ? GameScreens.rewardLevels1 : GameScreens.rewardLevels2;
            int flagsOffset;
            int flags = GameCanvas.getByte(flagsOffset = modeSub == 1 ? 695 : 696) & 255;
            int unlocked = 0;
            int bit = 0;
            // Counts set reward bits from bit 0 up; initSave sets bit 0, so the first grant needs
            // 5 plays.
            while (bit < 3 && (flags & 1 << bit) != 0) {
                ++bit;
                ++unlocked;
            }
            boolean enoughPlays = plays >= unlocked * 5;
            boolean perfect = rank == 0 && currentRound != 0;
            // The next of three reward bits is granted after 5 plays per bit already set, or at
            // once on rank 0 outside round 0.
            if ((enoughPlays || perfect) && unlocked < 3) {
                GameCanvas.setByte(flagsOffset, flags | 1 << unlocked);
                found = true;
                chosenAnswer = rewards[unlocked] - 15;
                answerCount = 0;
                answerChoices[answerCount++] = chosenAnswer;
            }
        }
        // The reward panel rises from y 203 to 141 and loops animation 0.
        if (found) {
            GameCanvas.initMenuDefaults();
            GameCanvas.setTitle("", stringTable[336]);
            GameCanvas.setBarRange(112, 150);
            GameCanvas.setCursor(22, 203);
            GameCanvas.moveCursor(22, 141);
            GameCanvas.queueMenuStep(0, 0);
            GameCanvas.startMenu();
            GameCanvas.setMenuActive(true);
        }
        return found;
    }

    /**
     * Sets bit level * 4 + tier of the 20-bit mask at 691 and returns the index; level 2 tier 3 is
     * bit 11.
     */
    public static final int markUnlocked(int level, int tier) {
        int index = level * 4 + tier;
        GameCanvas.setInt(691, GameCanvas.getInt(691) | 1 << index);
        return index;
    }

    /**
     * Stores the index in chosenAnswer and returns true while its bit in the mask at 691 is still
     * clear.
     */
    public static final boolean isUnlocked(int level, int tier) {
        chosenAnswer = 0 + (level * 4 + tier);
        if ((GameCanvas.getInt(691) & 1 << chosenAnswer) == 0) {
            return true;
        }
        return false;
    }

    /**
     * White 46-pixel box around (64, 80) showing whole seconds left, so 2500 ms shows 2; in the
     * last second stringTable[92] replaces the number.
     */
    public static final void drawCountdownBox(int millis) {
        gfx.setClip(0, 0, 128, 160);
        gfx.setColor(0xFFFFFF);
        gfx.fillRect(41, 57, 46, 46);
        gfx.setColor(0);
        gfx.drawRect(41, 57, 45, 45);
        if (millis <= 1000) {
            staticSprites[7].setFrame(2);
            staticSprites[7].drawString(gfx, stringTable[92], 64, 80, 3);
            staticSprites[7].setFrame(1);
            return;
        }
        staticSprites[7].setFrame(1);
        staticSprites[7].drawNumber(gfx, millis / 1000, 64, 80, 3);
    }

    /**
     * Steps the quiz screens and returns true when the caller should move on. State 0 shows
     * question menuId and on confirm stores isFlipAllowed and goes to 1. State 1 ends on any key
     * or, with no intro or skip flag, goes to 4. State 2 repeats the question and on confirm goes
     * to 3. State 3 shows entry menuId + 1 and ends on any key, as does state 4.
     */
    public static final boolean updateQuiz() {
        if (gameMode == 1 && skipNext) {
            skipNext = false;
            return true;
        }
        switch (screenState) {
            case 0: {
                // typingMode keeps setTitle from resetting blinkCount, so the text keeps paging
                // while the title is set again every frame.
                typingMode = true;
                GameCanvas.setTitle(stringTable[373], stringTable[menuId]);
                typingMode = false;
                if (quizDone) {
                    return true;
                }
                if ((heldKeys & 262176) != 0 || (heldKeys & 8192) != 0) {
                    GameCanvas.setHintVisible(GameCanvas.isFlipAllowed());
                    screenState = 1;
                    GameCanvas.initMenuDefaults();
                    if (GameScreens.introPending) {
                        GameCanvas.setTitle(stringTable[373], stringTable[375]);
                    } else {
                        GameCanvas.setTitle(stringTable[373], stringTable[374]);
                    }
                    GameCanvas.setCursor(39, 131);
                    GameCanvas.queueMenuStep(7, 1);
                    GameCanvas.queueMenuStep(8, 1);
                    GameCanvas.queueMenuStep(0, 0);
                    GameCanvas.startMenu();
                    // Key state is cleared so the press that changed state does not also act in
                    // the next one.
                    repeatKeys = heldKeys = 0;
                    holdTicks = lastKeyCode = 0;
                    releasedKeys = pressedKeys = 0;
                    break;
                }
                // With cheatEnabled, the sideways keys move through the odd entries 383..481 two
                // at a time, wrapping at both ends.
                if (cheatEnabled && ((heldKeys & 32784) != 0 || (heldKeys & 65600) != 0)) {
                    if ((heldKeys & 32784) != 0) {
                        if (menuId == 383) {
                            menuId = 481;
                            break;
                        }
                        menuId -= 2;
                        break;
                    }
                    if ((heldKeys & 65600) == 0) break;
                    if (menuId == 481) {
                        menuId = 383;
                        break;
                    }
                    menuId += 2;
                    break;
                }
                // The back key sets flipFace and the forward key clears it, so these keys pick one
                // of the two choices.
                if ((heldKeys & 16388) == 0 || flipFace) {
                    if ((heldKeys & 131328) == 0 || !flipFace) break;
                }
                flipFace = !flipFace;
                break;
            }
            case 1: {
                System.out.println("QUIZ_SCREEN_POST_QUESTION");
                if ((heldKeys | repeatKeys) == 0) break;
                quizDone = true;
                repeatKeys = heldKeys = 0;
                holdTicks = lastKeyCode = 0;
                releasedKeys = pressedKeys = 0;
                if (GameScreens.introPending || GameScreens.skipResult) {
                    return true;
                }
                screenState = 4;
                break;
            }
            case 2: {
                typingMode = true;
                GameCanvas.setTitle(stringTable[373], stringTable[menuId]);
                typingMode = false;
                if (cheatEnabled && ((heldKeys & 32784) != 0 || (heldKeys & 65600) != 0)) {
                    if ((heldKeys & 32784) != 0) {
                        if (menuId == 383) {
                            menuId = 481;
                            break;
                        }
                        menuId -= 2;
                        break;
                    }
                    if ((heldKeys & 65600) == 0) break;
                    if (menuId == 481) {
                        menuId = 383;
                        break;
                    }
                    menuId += 2;
                    break;
                }
                if ((heldKeys & 262176) == 0) break;
                quizDone = false;
                screenState = 3;
                GameCanvas.initMenuDefaults();
                GameCanvas.setTitle(stringTable[373], stringTable[374]);
                GameCanvas.setBarRange(2, 80);
                GameCanvas.setCursor(0, 131);
                GameCanvas.moveCursor(39, 131);
                if (GameCanvas.isHintVisible()) {
                    GameCanvas.queueMenuStep(0, 1);
                    GameCanvas.queueMenuStep(7, 1);
                    GameCanvas.queueMenuStep(8, 1);
                    GameCanvas.queueMenuStep(6, 1);
                    GameCanvas.queueMenuStep(0, 0);
                } else {
                    GameCanvas.queueMenuStep(2, 1);
                    GameCanvas.queueMenuStep(5, 2);
                    GameCanvas.queueMenuStep(2, 0);
                }
                GameCanvas.startMenu();
                repeatKeys = heldKeys = 0;
                holdTicks = lastKeyCode = 0;
                releasedKeys = pressedKeys = 0;
                break;
            }
            case 3: {
                typingMode = true;
                GameCanvas.setTitle(stringTable[373], stringTable[menuId + 1]);
                typingMode = false;
                if (cheatEnabled && ((heldKeys & 32784) != 0 || (heldKeys & 65600) != 0)) {
                    if ((heldKeys & 32784) != 0) {
                        if (menuId == 383) {
                            menuId = 481;
                            break;
                        }
                        menuId -= 2;
                        break;
                    }
                    if ((heldKeys & 65600) == 0) break;
                    if (menuId == 481) {
                        menuId = 383;
                        break;
                    }
                    menuId += 2;
                    break;
                }
                if ((heldKeys | repeatKeys) == 0) break;
                repeatKeys = heldKeys = 0;
                holdTicks = lastKeyCode = 0;
                releasedKeys = pressedKeys = 0;
                return true;
            }
            case 4: {
                if ((heldKeys | repeatKeys) == 0) break;
                GameCanvas.setByteRange(-5, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * For the even ids listed, an entry number one above the question, the result is flipFace
     * itself; for every other question it is the opposite of flipFace.
     */
    static final boolean isFlipAllowed() {
        switch (menuId + 1) {
            case 384: 
            case 388: 
            case 390: 
            case 396: 
            case 398: 
            case 400: 
            case 402: 
            case 406: 
            case 408: 
            case 410: 
            case 414: 
            case 416: 
            case 424: 
            case 426: 
            case 436: 
            case 438: 
            case 444: 
            case 446: 
            case 448: 
            case 452: 
            case 458: 
            case 460: 
            case 464: 
            case 468: 
            case 470: 
            case 472: 
            case 478: 
            case 480: {
                return flipFace;
            }
        }
        if (flipFace) return false;
        return true;
    }

    /**
     * True for a fixed set of question ids; drawAnswers then uses labels 214 and 215 instead of
     * 212 and 213.
     */
    static final boolean isHighlighted() {
        int id = menuId;
        if (id != 383 && id != 385 && id != 391 && id != 395 && id != 403 && id != 405 && id != 407 && id != 409 && id != 411 && id != 417 && id != 427 && id != 429 && id != 431 && id != 433 && id != 435 && id != 439 && id != 453 && id != 455 && id != 457 && id != 459 && id != 469 && id != 481) {
            return false;
        }
        return true;
    }

    static final void drawTwoLines(String first, String second, int offsetY) {
        if (frameCounter % 20 < 10) {
            staticSprites[1].setFrame(6);
            staticSprites[1].drawString(gfx, first, 83, 118 + offsetY, 17);
            staticSprites[1].drawString(gfx, second, 83, 130 + offsetY, 17);
        }
    }

    /**
     * Draws the quiz or explanation screen for screenState. In mode 0, levels other than 3 and 4
     * only page the explanation. Otherwise state 0 draws two choice tiles, labels and a blinking
     * marker at the row flipFace picks, states 1..3 show prompts and state 4 the explanation. All
     * states but 4 also ease the cursor and draw the text panel.
     */
    public static final void drawAnswers(boolean unused) {
        // A lost game goes straight to the explanation state.
        if (isLost) {
            screenState = 4;
        }
        gfx.setClip(0, 0, 128, 160);
        if (gameMode == 0 && currentLevel != 3 && currentLevel != 4) {
            if (GameCanvas.drawAnswerScreen(blinkCount)) {
                ++blinkCount;
            } else {
                blinkCount = 0;
            }
        } else {
            if (quizDone && screenState == 0) {
                return;
            }
            switch (screenState) {
                case 0: {
                    if (GameScreens.introPending) {
                        staticSprites[13].setFrame(flipFace ? 1 : 0);
                    } else {
                        // Each level has a pair of tile frames, 2 * level and 2 * level + 1, and
                        // flipFace swaps which tile gets which.
                        staticSprites[13].setFrame(flipFace ? 0 + 2 * currentLevel + 1 : 0 + 2 * currentLevel);
                    }
                    staticSprites[13].drawFrame(gfx, 0, 38, 114, 0, 0, 0);
                    if (GameScreens.introPending) {
                        staticSprites[13].setFrame(flipFace ? 0 : 1);
                    } else {
                        staticSprites[13].setFrame(flipFace ? 0 + 2 * currentLevel : 0 + 2 * currentLevel + 1);
                    }
                    staticSprites[13].drawFrame(gfx, 0, 38, 126, 0, 0, 0);
                    GameCanvas.setByteRange(-5, -3);
                    staticSprites[1].setFrame(6);
                    boolean highlighted = GameCanvas.isHighlighted();
                    staticSprites[1].drawString(gfx, stringTable[highlighted ? 214 : 212], 124, 118, 24);
                    staticSprites[1].drawString(gfx, stringTable[highlighted ? 215 : 213], 124, 130, 24);
                    if (frameCounter % 20 < 10) {
                        if (flipFace) {
                            if (highlighted) {
                                staticSprites[1].measureString(stringTable[214]);
                            } else {
                                staticSprites[1].measureString(stringTable[212]);
                            }
                        } else if (highlighted) {
                            staticSprites[1].measureString(stringTable[215]);
                        } else {
                            staticSprites[1].measureString(stringTable[213]);
                        }
                        int width = Sprite.textWidth;
                        GameCanvas.drawSpriteOffset(staticSprites[10], 2, 124 - width - 6, 7 + (flipFace ? 114 : 126), 0, 0, 8);
                    }
                    break;
                }
                case 1: {
                    GameCanvas.drawTwoLines(stringTable[378], stringTable[379], 0);
                    break;
                }
                case 2: {
                    GameCanvas.setCursor(21, 131);
                    GameCanvas.drawTwoLines(stringTable[376], stringTable[377], 0);
                    break;
                }
                case 3: {
                    GameCanvas.setCursor(21, 131);
                    staticSprites[1].setFrame(6);
                    String prompt = stringTable[380];
                    String text = new StringBuffer().append(prompt).append("|").append(GameCanvas.isHintVisible() ? stringTable[381] : stringTable[382]).toString();
                    staticSprites[1].drawTextBox(gfx, text, 85, 94, 68, 18, 0, true);
                    staticSprites[9].drawFrame(gfx, GameCanvas.isHintVisible() ? 1 : 0, 83, 122, 0, 0, 0);
                    GameCanvas.drawTwoLines(stringTable[378], stringTable[379], 21);
                    break;
                }
                case 4: {
                    if (GameCanvas.drawAnswerScreen(blinkCount)) {
                        ++blinkCount;
                        break;
                    }
                    blinkCount = 0;
                    break;
                }
            }
            if (screenState != 4) {
                GameCanvas.stepCursor();
                GameCanvas.drawBarMenu(gfx, currentLevel, 5);
            }
        }
        GameCanvas.drawArrows();
    }

    /**
     * Lists the names of the granted rewards one per 20 pixels from y 78.
     */
    public static final void drawAnswerText() {
        staticSprites[1].setFrame(8);
        staticSprites[1].drawString(gfx, stringTable[334], 64, 40, 17);
        staticSprites[1].setFrame(6);
        staticSprites[1].drawTextBox(gfx, stringTable[335], 64, 70, 128, 35, 0, true);
        staticSprites[1].setFrame(6);
        for (int i = 0; i < answerCount; ++i) {
            staticSprites[1].drawString(gfx, stringTable[0 + answerChoices[i]], 64, 78 + i * 20, 17);
        }
        if (gameMode == 1 && modeSub != 0) {
            staticSprites[1].drawString(gfx, stringTable[751], 64, 138, 17);
        }
    }

    /**
     * Chooses the next screen: when save byte 734 is 1 the quiz is skipped. Otherwise, unless a
     * quiz already finished, the counter at 812 advances modulo 50 and question q uses entries 383
     * + 2q and the next; counter 49 wraps to 0, giving menuId 383.
     */
    public static final void playEvent(int skipScreen, int quizScreen) {
        if (saveData[734] == 1) {
            nextScreen = skipScreen;
            GameCanvas.setByteRange(-5, -1);
            return;
        }
        nextScreen = quizScreen;
        if (!quizDone) {
            int question = (GameCanvas.getByte(812) + 1) % 50;
            GameCanvas.setByte(812, question);
            menuId = 383 + (question << 1);
            GameCanvas.initMenuDefaults();
            GameCanvas.setBarRange(2, 80);
            GameCanvas.setCursor(0, 131);
            GameCanvas.moveCursor(39, 131);
            GameCanvas.queueMenuStep(0, 1);
            GameCanvas.queueMenuStep(3, 2);
            GameCanvas.queueMenuStep(0, 0);
            GameCanvas.startMenu();
            blinkCount = 0;
            GameCanvas.setByteRange(-5, -5);
        }
    }

    /**
     * Picks a comment entry by comparing estimate and actual. Over by 5 or less gives 131 or 132,
     * more gives 133 or 134, and equal gives 129 or 130. Under, one time in three gives 135 +
     * actual / 20, or 140 from 99 on. Otherwise 123 + 2 * ((actual - estimate - 1) / 5) plus 0 or
     * 1, so 1..5 under gives 123 or 124 and 6..10 under 125 or 126.
     */
    public static final int randomAnswer(int estimate, int actual) {
        if (estimate > actual) {
            return (estimate - actual <= 5 ? 131 : 133) + ((rng.nextInt() & Integer.MAX_VALUE) % 2 + 0);
        }
        if (estimate == actual) {
            return 129 + ((rng.nextInt() & Integer.MAX_VALUE) % 2 + 0);
        }
        if ((rng.nextInt() & Integer.MAX_VALUE) % 3 + 0 == 0) {
            if (actual < 99) {
                return 135 + actual / 20;
            }
            return 140;
        }
        return 123 + (actual - estimate - 1) / 5 * 2 + ((rng.nextInt() & Integer.MAX_VALUE) % 2 + 0);
    }

    /**
     * Masking the sign bit keeps the modulo non-negative, so randomRange(1, 6) returns 1..6.
     */
    public static final int randomRange(int min, int max) {
        return (rng.nextInt() & Integer.MAX_VALUE) % (max - min + 1) + min;
    }

    /**
     * Clears bytes 21..946 and sets the start values; a full reset also empties the name at 7 and
     * writes the defaults at 13..17, and the very first run sets byte 18. Afterwards tier 0 of
     * every level is granted and each reward track has bit 0 set with no plays.
     */
    public static final void initSave(boolean fullReset) {
        if (fullReset) {
            if (firstRun) {
                GameCanvas.setByte(18, 1);
                firstRun = false;
            }
            GameCanvas.addSaveText(7, "");
            GameCanvas.setByte(13, 2);
            GameCanvas.setWord(14, 1900);
            GameCanvas.setByte(16, 1);
            GameCanvas.setByte(17, 1);
            GameCanvas.setByte(806, 0);
            GameCanvas.setByte(811, 0);
        }
        for (int i = 21; i < 947; ++i) {
            GameCanvas.saveData[i] = 0;
        }
        for (int i = 0; i < 5; ++i) {
            GameCanvas.markUnlocked(i, 0);
        }
        GameCanvas.setByte(695, 1);
        GameCanvas.setByte(696, 1);
        GameCanvas.setByte(740, 0);
        GameCanvas.setByte(741, 0);
    }

    /**
     * Only the low 8 bits are kept; getByte returns them signed, so callers mask with 255 where
     * they need 0..255.
     */
    public static final void setByte(int offset, int value) {
        GameCanvas.saveData[offset] = (byte)value;
    }

    public static final byte getByte(int offset) {
        return GameCanvas.saveData[offset];
    }

    /**
     * Little-endian 16-bit value: 1900 is stored as 0x6C then 0x07, and getWord returns it as a
     * signed short.
     */
    public static final void setWord(int offset, int value) {
        GameCanvas.saveData[offset] = (byte)(value & 255);
        GameCanvas.saveData[offset + 1] = (byte)(value >> 8 & 255);
    }

    public static final short getWord(int offset) {
        return (short)((GameCanvas.saveData[offset] & 255) + ((GameCanvas.saveData[offset + 1] & 255) << 8));
    }

    /**
     * Little-endian 32-bit value: 0x12345678 is stored as 78 56 34 12.
     */
    public static final void setInt(int offset, int value) {
        GameCanvas.saveData[offset] = (byte)(value & 255);
        GameCanvas.saveData[offset + 1] = (byte)(value >> 8 & 255);
        GameCanvas.saveData[offset + 2] = (byte)(value >> 16 & 255);
        GameCanvas.saveData[offset + 3] = (byte)(value >> 24 & 255);
    }

    public static final int getInt(int offset) {
        return (GameCanvas.saveData[offset] & 255) + ((GameCanvas.saveData[offset + 1] & 255) << 8) + ((GameCanvas.saveData[offset + 2] & 255) << 16) + ((GameCanvas.saveData[offset + 3] & 255) << 24);
    }

    /**
     * Stores six bytes, each character's code minus 32, padding with 0; a space also becomes 0, so
     * readString stops at it.
     */
    public static final void addSaveText(int offset, String string) {
        for (int i = 0; i < 6; ++i, ++offset) {
            if (i >= string.length()) {
                GameCanvas.setByte(offset, 0);
                continue;
            }
            GameCanvas.setByte(offset, string.charAt(i) - 32);
        }
    }

    /**
     * Rebuilds text by adding 32 to each byte, stopping after six or at the first 0; 'A' is stored
     * as 33.
     */
    public static final String readString(int offset) {
        String string = "";
        for (int i = 0; i < 6 && GameCanvas.getByte(offset) != 0; ++i, ++offset) {
            string = new StringBuffer().append(string).append((char)(GameCanvas.getByte(offset) + 32)).toString();
        }
        return string;
    }

    /**
     * Keeps saveData in step with record 1 of the record store, which is created when missing.
     * Loading returns false when the store has no records yet or the store fails; saving stamps
     * the time and overwrites record 1, or adds it as the first record.
     */
    public static final boolean loadSave(boolean save) {
        RecordStore recordStore = null;
        try {
            if ((recordStore = RecordStore.openRecordStore("/brain.sav", true)).getNumRecords() <= 0) {
                if (!save) {
                    recordStore.closeRecordStore();
                    return false;
                }
                recordStore.addRecord(saveData, 0, 947);
            } else if (save) {
                GameCanvas.saveTimestamp();
                recordStore.setRecord(1, saveData, 0, 947);
            } else {
                recordStore.getRecord(1, saveData, 0);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception closeException) {
            }
            return false;
        }
        return true;
    }

    /**
     * Makes the pending text the committed base and forgets the cycling key.
     */
    static final void resetText() {
        keyTimer = 0;
        lastKey = -1;
        keyRepeat = 0;
        inputTextBackup = inputText;
    }

    /**
     * Commits the pending text, including the letter being cycled.
     */
    private static void commitText() {
        inputText = inputTextBackup;
        GameCanvas.resetText();
    }

    /**
     * Multi-tap entry: digits 1..9 cycle letters, and the pending text becomes final after 19 idle
     * frames or when another key is pressed. Pressing key 2 three times gives a, b, c pending, and
     * waiting commits "c".
     */
    static final void readKeypad() {
        int key = -1;
        if ((heldKeys & 2) != 0) {
            key = 1;
        }
        if ((heldKeys & 4) != 0) {
            key = 2;
        }
        if ((heldKeys & 8) != 0) {
            key = 3;
        }
        if ((heldKeys & 16) != 0) {
            key = 4;
        }
        if ((heldKeys & 32) != 0) {
            key = 5;
        }
        if ((heldKeys & 64) != 0) {
            key = 6;
        }
        if ((heldKeys & 128) != 0) {
            key = 7;
        }
        if ((heldKeys & 256) != 0) {
            key = 8;
        }
        if ((heldKeys & 512) != 0) {
            key = 9;
        }
        // Delete removes the last committed character only when no letter is pending; with a
        // letter pending it just discards that letter.
        if ((heldKeys & 32768) != 0) {
            if (inputText.length() > 0 && keyTimer == 0) {
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            GameCanvas.resetText();
        }
        if (key >= 0) {
            // pressing the same key again cycles through its letters
            if (key == lastKey) {
                keyRepeat = (keyRepeat + 1) % keyLetters[lastKey].length;
            } else {
                GameCanvas.commitText();
                keyRepeat = 0;
            }
            // After a commit lastKey is -1, so the same key then starts a new letter.
            lastKey = key;
            GameCanvas.appendChar(keyLetters[lastKey][keyRepeat]);
            return;
        }
        if (keyTimer > 0) {
            --keyTimer;
            if (keyTimer == 0) {
                GameCanvas.commitText();
            }
        }
    }

    /**
     * Ignored once six characters are committed; the pending text is the committed text plus this
     * letter, so cycling replaces rather than appends.
     */
    static final void appendChar(char c) {
        if (inputText.length() < 6) {
            keyTimer = 19;
            inputTextBackup = new StringBuffer().append(inputText).append(c).toString();
        }
    }

    /**
     * Moves the raw data items into musicData, so sound n is the nth data item of the load.
     */
    static final void installSounds() {
        GameCanvas.releaseMusic();
        musicData = dataObjects;
        dataObjects = null;
        Sprite.freeMemory();
    }

    static final void stopMusic() {
        // Player state 400 is STARTED.
        if (soundEnabled && musicPlayer != null && musicPlayer.getState() == 400) {
            try {
                musicPlayer.stop();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Plays sound n from musicData unless sounds are off or muted. A sound whose priority is lower
     * than the one still playing is dropped, and a sound already playing is not restarted;
     * otherwise the old player is closed first. Failures to create or start the player are
     * ignored.
     */
    static final void playMusic(int sound) {
        if (sound < 0 || !soundEnabled) {
            return;
        }
        if (GameScreens.muteSounds) {
            return;
        }
        if (musicPlayer != null && musicIndex >= 0 && musicPlayer.getState() == 400 && soundPriorities[sound] < soundPriorities[musicIndex]) {
            return;
        }
        if (musicPlayer != null && sound == musicIndex && musicPlayer.getState() == 400) {
            return;
        }
        if (musicPlayer != null) {
            GameCanvas.closeResource();
        }
        musicIndex = sound;
        try {
            byte[] data;
            // data starting with "ID3" is AAC, anything else is MIDI
            if ((data = (byte[])musicData[musicIndex])[0] == 73 && data[1] == 68 && data[2] == 51) {
                musicPlayer = Manager.createPlayer(new ByteArrayInputStream(data), "audio/aac");
            } else {
                musicPlayer = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            }
            musicPlayer.realize();
            musicPlayer.start();
            Thread.yield();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Closes the player and forgets it, keeping musicIndex so showNotify can start the same sound
     * again.
     */
    static final void closeResource() {
        try {
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.close();
            musicPlayer = null;
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Forgets the sound table, then stops, deallocates and closes the player, trying each step
     * even when the previous one threw.
     */
    static final void releaseMusic() {
        musicIndex = -1;
        musicData = null;
        if (musicPlayer == null) {
            return;
        }
        try {
            musicPlayer.stop();
        }
        catch (Exception exception) {}
        try {
            musicPlayer.deallocate();
        }
        catch (Exception exception) {}
        try {
            musicPlayer.close();
        }
        catch (Exception exception) {}
        musicPlayer = null;
        Sprite.freeMemory();
    }

    static final void clearPlayer() {
        musicPlayer = null;
    }

    /**
     * Vibrates for 300 ms through the application's Display when vibration is enabled.
     */
    public static final void vibrate() {
        if (vibrateEnabled) {
            try {
                Display.getDisplay(GloftMBRC.instance).vibrate(300);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Puts the game in its start state: no mode or round chosen, level 6 (drawn with palette 0),
     * an empty queue with every slot -1, and a loaded or freshly initialised save. Command 3 is
     * queued behind transition commands 1 and 0.
     */
    public static final void initGame() {
        gameMode = -1;
        currentSub = -1;
        currentRound = -1;
        currentLevel = 6;
        GameScreens.selectedLevel = 6;
        queueHead = 0;
        queueTail = 0;
        queueSize = 0;
        pendingRefresh = false;
        needsSetup = true;
        commandQueue = new int[32];
        for (int i = 0; i < 32; ++i) {
            commandQueue[i] = -1;
        }
        nowTime = System.currentTimeMillis();
        tickCount = 0;
        monthStyle = 0;
        if (GameCanvas.loadSave(false)) {
            firstRun = false;
        } else {
            GameCanvas.initSave(true);
        }
        GameCanvas.pushCommand(3, true);
    }

    /**
     * heldKeys is what was pressed since the last frame, so a press counts as held for one frame;
     * repeat follows lastKeyCode, which keyReleased sets to -1.
     */
    public static final void setHeld(int keys) {
        heldKeys = keys;
        // a key held for more than four frames starts repeating
        if (lastKeyCode != -1) {
            ++holdTicks;
            if (holdTicks > 4) {
                repeatKeys = lastKeyCode;
            } else {
                repeatKeys = 0;
            }
        } else {
            holdTicks = 0;
            repeatKeys = 0;
        }
        // A press of exactly flag 4096 or 8192 is released at once: keyToFlag gives such a flag no
        // bit, so the call only sets lastKeyCode to -1 and these keys never repeat.
        if (heldKeys == 4096) {
            GloftMBRC.canvas.keyReleased(4096);
            return;
        }
        if (heldKeys == 8192) {
            GloftMBRC.canvas.keyReleased(8192);
            return;
        }
    }

    /**
     * Appends a command to the circular queue, preceded by 1 and then 0 when withTransition is set
     * and the command is neither. Returns false when full; one slot always stays empty, so the
     * queue holds 31 commands at most.
     */
    public static final boolean pushCommand(int command, boolean withTransition) {
        if (command != 0 && command != 1 && withTransition) {
            if (!GameCanvas.pushCommand(1, true)) {
                return false;
            }
            if (!GameCanvas.pushCommand(0, true)) {
                return false;
            }
        }
        if ((queueTail + 1 & 31) == queueHead) {
            return false;
        }
        GameCanvas.commandQueue[queueTail] = command;
        queueTail = ++queueTail & 31;
        ++queueSize;
        return true;
    }

    /**
     * Writes the command into the slot before head and counts it; paintFrame then moves head onto
     * it, so it runs before the current command, which stays next in line.
     */
    public static final boolean pushFrontCommand(int command) {
        if ((queueTail + 1 & 31) == queueHead) {
            return false;
        }
        queuedFront = true;
        commandQueue[(queueHead + 32 - 1) % 32] = command;
        ++queueSize;
        return true;
    }

    /**
     * Retires the current command at the end of the frame without a setup event for the next one,
     * and clears the retired slot to -1.
     */
    public static final void resetQueue() {
        pendingRefresh = true;
        skipRefresh = true;
    }

    /**
     * Keeps only the current command by moving the tail right after the head.
     */
    public static final void clearQueueTail() {
        queueTail = (queueHead + 1) % 32;
        queueSize = 1;
    }

    /**
     * Walks back from the slot before head, skipping transition commands 0 and 1, and returns the
     * first other value still in a slot; after 32 slots it gives -1.
     */
    public static final int peekLastCommand() {
        int index = queueHead + 32 - 1 & 31;
        int remaining = 32;
        while (remaining-- > 0) {
            if (commandQueue[index] == 0 || commandQueue[index] == 1) {
                index = index + 32 - 1 & 31;
                continue;
            }
            return commandQueue[index];
        }
        return -1;
    }

    /**
     * Walks forward from the slot after head to the tail, skipping commands 0 and 1, and returns
     * the first other one or -1.
     */
    public static final int peekNextCommand() {
        int index;
        if (queueHead != queueTail) {
            index = queueHead + 1 & 31;
            while (index != queueTail) {
                if (commandQueue[index] == 0 || commandQueue[index] == 1) {
                    index = index + 1 & 31;
                    continue;
                }
                return commandQueue[index];
            }
        }
        return -1;
    }

    public static final int currentCommand() {
        return commandQueue[queueHead];
    }

    /**
     * Asks paintFrame to retire the current command at the end of this frame; does nothing when
     * the queue is empty.
     */
    public static final boolean requestNextCommand() {
        if (queueHead != queueTail) {
            pendingRefresh = true;
            return true;
        }
        return false;
    }

    /**
     * Sends an event code to the handler of the current command: commands 15..34 go to Widgets,
     * the others listed to GameScreens, and unknown ids are ignored. This class sends 0 after a
     * command becomes current, 1 and 2 every frame, 3 before retiring it and 6 from showNotify.
     */
    public static final void dispatchCommand(int event) {
        if (commandQueue[queueHead] == 0) {
            GameScreens.handleState0(event);
            return;
        }
        if (commandQueue[queueHead] == 1) {
            GameScreens.handleState1(event);
            return;
        }
        if (commandQueue[queueHead] == 2) {
            GameScreens.handleState2(event);
            return;
        }
        if (commandQueue[queueHead] == 106) {
            GameScreens.handleState106(event);
            return;
        }
        if (commandQueue[queueHead] == 3) {
            GameScreens.handleState3(event);
            return;
        }
        if (commandQueue[queueHead] == 5) {
            GameScreens.handleState5(event);
            return;
        }
        if (commandQueue[queueHead] == 6) {
            GameScreens.handleState6(event);
            return;
        }
        if (commandQueue[queueHead] == 40) {
            GameScreens.handleState40(event);
            return;
        }
        if (commandQueue[queueHead] == 7) {
            GameScreens.handleState7(event);
            return;
        }
        if (commandQueue[queueHead] == 100) {
            GameScreens.handleState100(event);
            return;
        }
        if (commandQueue[queueHead] == 1000) {
            GameScreens.handleState1000(event);
            return;
        }
        if (commandQueue[queueHead] == 101) {
            GameScreens.handleState101(event);
            return;
        }
        if (commandQueue[queueHead] == 8) {
            GameScreens.handleState8(event);
            return;
        }
        if (commandQueue[queueHead] == 11) {
            GameScreens.handleState11(event);
            return;
        }
        if (commandQueue[queueHead] == 12) {
            GameScreens.handleState12(event);
            return;
        }
        if (commandQueue[queueHead] == 13) {
            GameScreens.handleState13(event);
            return;
        }
        if (commandQueue[queueHead] == 141) {
            GameScreens.handleState141(event);
            return;
        }
        if (commandQueue[queueHead] == 14) {
            GameScreens.handleState14(event);
            return;
        }
        if (commandQueue[queueHead] == 140) {
            GameScreens.handleState140(event);
            return;
        }
        if (commandQueue[queueHead] == 15) {
            Widgets.handleState15(event);
            return;
        }
        if (commandQueue[queueHead] == 16) {
            Widgets.handleState16(event);
            return;
        }
        if (commandQueue[queueHead] == 17) {
            Widgets.handleState17(event);
            return;
        }
        if (commandQueue[queueHead] == 18) {
            Widgets.handleState18(event);
            return;
        }
        if (commandQueue[queueHead] == 19) {
            Widgets.handleState19(event);
            return;
        }
        if (commandQueue[queueHead] == 20) {
            Widgets.handleState20(event);
            return;
        }
        if (commandQueue[queueHead] == 21) {
            Widgets.handleState21(event);
            return;
        }
        if (commandQueue[queueHead] == 22) {
            Widgets.handleState22(event);
            return;
        }
        if (commandQueue[queueHead] == 27) {
            Widgets.handleState27(event);
            return;
        }
        if (commandQueue[queueHead] == 28) {
            Widgets.handleState28(event);
            return;
        }
        if (commandQueue[queueHead] == 29) {
            Widgets.handleState29(event);
            return;
        }
        if (commandQueue[queueHead] == 30) {
            Widgets.handleState30(event);
            return;
        }
        if (commandQueue[queueHead] == 23) {
            Widgets.handleState23(event);
            return;
        }
        if (commandQueue[queueHead] == 24) {
            Widgets.handleState24(event);
            return;
        }
        if (commandQueue[queueHead] == 25) {
            Widgets.handleState25(event);
            return;
        }
        if (commandQueue[queueHead] == 26) {
            Widgets.handleState26(event);
            return;
        }
        if (commandQueue[queueHead] == 31) {
            Widgets.handleState31(event);
            return;
        }
        if (commandQueue[queueHead] == 32) {
            Widgets.handleState32(event);
            return;
        }
        if (commandQueue[queueHead] == 33) {
            Widgets.handleState33(event);
            return;
        }
        if (commandQueue[queueHead] == 34) {
            Widgets.handleState34(event);
            return;
        }
        if (commandQueue[queueHead] == 10) {
            GameScreens.handleState10(event);
            return;
        }
        if (commandQueue[queueHead] == 9) {
            GameScreens.handleState9(event);
            return;
        }
        if (commandQueue[queueHead] == 41) {
            GameScreens.handleState41(event);
            return;
        }
        if (commandQueue[queueHead] == 44) {
            GameScreens.handleState44(event);
            return;
        }
        if (commandQueue[queueHead] == 55) {
            GameScreens.handleState55(event);
            return;
        }
        if (commandQueue[queueHead] == 56) {
            GameScreens.handleState56(event);
            return;
        }
    }

    /**
     * One frame. Setup event 0 runs before events 1 and 2, so a new command is ready before its
     * first update. A front insert or a retire takes effect only after both, and the command then
     * current gets its setup on the next frame.
     */
    public static final void paintFrame(Graphics graphics) {
        if (rules == null) {
            rules = new GameScreens();
        }
        if (scene == null) {
            scene = new Widgets();
        }
        // Nothing is updated while the canvas is hidden.
        if ((pauseFlags & 2) != 0) {
            return;
        }
        ++frameCounter;
        gfx = graphics;
        // Flags gathered since the last frame become this frame's held keys, and the gathering
        // starts over.
        GameCanvas.setHeld(pressedKeys);
        releasedKeys = 0;
        pressedKeys = 0;
        if (needsSetup) {
            GameCanvas.dispatchCommand(0);
            Sprite.layoutCached = false;
            needsSetup = false;
        }
        int previousCount = commandCount;
        GameCanvas.dispatchCommand(1);
        GameCanvas.dispatchCommand(2);
        if (commandCount != previousCount) {
            flashTimer = 0;
        }
        if (flashTimer > 0) {
            --flashTimer;
        }
        // Steps head back onto the command inserted by pushFrontCommand.
        if (queuedFront) {
            queuedFront = false;
            queueHead = (queueHead + 32 - 1) % 32;
            needsSetup = true;
        }
        // Retires the current command: event 3 first, then head moves on unless the queue is
        // empty.
        if (pendingRefresh) {
            GameCanvas.dispatchCommand(3);
            pendingRefresh = false;
            if (!skipRefresh) {
                needsSetup = true;
            } else {
                commandQueue[queueHead] = -1;
            }
            skipRefresh = false;
            if (queueHead != queueTail) {
                queueHead = (queueHead + 1) % 32;
                --queueSize;
            }
        }
        ++tickCount;
    }

    /**
     * Draws stringTable[218] during the second half of every 800 ms of wall time, and nothing
     * while flashTimer is non-zero.
     */
    public static final void drawBlinking(Sprite sprite, int x, int y, int anchor) {
        if (flashTimer != 0) {
            return;
        }
        if (System.currentTimeMillis() % 800L > 400L) {
            sprite.drawString(gfx, stringTable[218], x, y, anchor);
        }
    }

    /**
     * Switches to full screen and sets up the game, including the save, before the frame thread
     * starts.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        GameCanvas.initGame();
        Sprite.freeMemory();
    }

    /**
     * Runs either as the frame loop or as a loader. When bit 0 of pauseFlags is already set, this
     * call loads all pending items one by one and returns while the frame loop keeps running.
     * Otherwise it sets bit 0 and loops until the bit is cleared, then shuts the application down.
     */
    public final void run() {
        if ((pauseFlags & 1) != 0) {
            while (loadTotal >= 0 && loadStep < loadTotal) {
                GameCanvas.loadNextResource();
                Thread.yield();
            }
            return;
        }
        pauseFlags |= 1;
        while ((pauseFlags & 1) != 0) {
            lastFrameTime = nowTime;
            nowTime = System.currentTimeMillis();
            frameDelta = nowTime - lastFrameTime;
            // A stall or clock jump counts as 100 ms, so timers never leap by more than that.
            if (frameDelta > 300L || frameDelta < 0L) {
                frameDelta = 100L;
            }
            if ((pauseFlags & 2) == 0) {
                repaint();
                Thread.yield();
                serviceRepaints();
            }
            try {
                // Sleeps the rest of a 75 ms frame: 30 ms of work leaves 45 ms of sleep.
                long workTime = System.currentTimeMillis() - nowTime;
                if (workTime < 75L && workTime >= 0L) {
                    Thread.sleep(75L - workTime);
                }
            }
            catch (Exception exception) {}
        }
        // Leaving the loop closes the application.
        GameCanvas.clearPlayer();
        Display.getDisplay(GloftMBRC.instance).setCurrent(null);
        GloftMBRC.instance.destroyApp(true);
    }

    /**
     * Errors thrown while painting are printed and the frame is dropped; exceptions are not caught
     * here.
     */
    public final void paint(Graphics graphics) {
        try {
            GameCanvas.paintFrame(graphics);
        }
        catch (Error error) {
            System.out.println(error);
            error.printStackTrace();
        }
    }

    /**
     * Resumes painting and clears all key state, so keys pressed while hidden do nothing. Music
     * resumes for commands 5..12 and 44, and for 41 followed by 5..12; event 6 then goes to the
     * current command.
     */
    public final void showNotify() {
        pauseFlags &= ~2;
        if ((pressedKeys | releasedKeys | lastKeyCode | holdTicks | heldKeys | repeatKeys) != 0) {
            repeatKeys = heldKeys = 0;
            holdTicks = lastKeyCode = 0;
            releasedKeys = pressedKeys = 0;
        }
        if (commandQueue[queueHead] == 55) {
            extraInts[0] = 1;
        }
        if (commandQueue[queueHead] >= 5 && commandQueue[queueHead] <= 12 || commandQueue[queueHead] == 41 && commandQueue[(queueHead + 1) % 32] >= 5 && commandQueue[(queueHead + 1) % 32] <= 12 || commandQueue[queueHead] == 44) {
            GameCanvas.closeResource();
            // The player is closed first so playMusic starts the same sound again instead of
            // treating it as already playing.
            GameCanvas.playMusic(musicIndex);
        }
        GameCanvas.dispatchCommand(6);
    }

    /**
     * Pauses painting. During commands 15..34 with commandCount above 1, command 40 is put in
     * front. Music is stopped for the commands that resume it in showNotify and closed for all
     * others.
     */
    public final void hideNotify() {
        if (commandQueue[queueHead] >= 15 && commandQueue[queueHead] <= 34 && commandCount > 1) {
            GameCanvas.pushFrontCommand(40);
        }
        if (commandQueue[queueHead] == 55) {
            extraInts[0] = 1;
        }
        if (commandQueue[queueHead] >= 5 && commandQueue[queueHead] <= 12 || commandQueue[queueHead] == 41 && commandQueue[(queueHead + 1) % 32] >= 5 && commandQueue[(queueHead + 1) % 32] <= 12 || commandQueue[queueHead] == 44) {
            GameCanvas.stopMusic();
        } else {
            GameCanvas.closeResource();
        }
        pauseFlags |= 2;
        // Entering command 40 from anywhere but 41 resets the menu cursor.
        if (commandQueue[queueHead] == 40 && commandQueue[(queueHead + 32 - 1) % 32] != 41) {
            menuCursor = 0;
        }
        if (commandQueue[queueHead] == 55 && extraInts != null) {
            extraInts[0] = 0;
        }
    }

    /**
     * Records the flag for the next frame and as the candidate for key repeat.
     */
    protected final void keyPressed(int keyCode) {
        int flag = this.keyToFlag(keyCode);
        pressedKeys |= flag;
        lastKeyCode = flag;
    }

    protected final void keyReleased(int keyCode) {
        int flag = this.keyToFlag(keyCode);
        releasedKeys |= flag;
        lastKeyCode = -1;
    }

    /**
     * Maps a key code to one flag bit, negative codes treated as positive. Digits 0..9 (codes
     * 48..57) give bits 0..9, '#' bit 10, '*' bit 11, and the other listed codes bits 12..20;
     * unknown codes give 0 and have no effect.
     */
    protected final int keyToFlag(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 48: {
                return 1;
            }
            case 49: {
                return 2;
            }
            case 50: {
                return 4;
            }
            case 51: {
                return 8;
            }
            case 52: {
                return 16;
            }
            case 53: {
                return 32;
            }
            case 54: {
                return 64;
            }
            case 55: {
                return 128;
            }
            case 56: {
                return 256;
            }
            case 57: {
                return 512;
            }
            case 35: {
                return 1024;
            }
            case 42: {
                return 2048;
            }
            case 6: {
                return 8192;
            }
            case 7: {
                return 4096;
            }
            case 1: {
                return 16384;
            }
            case 2: {
                return 131072;
            }
            case 3: {
                return 32768;
            }
            case 4: {
                return 65536;
            }
            case 5: 
            case 20: {
                return 262144;
            }
            case 23: {
                return 524288;
            }
            case 24: {
                return 1048576;
            }
        }
        return 0;
    }

    /**
     * Closes the stream if possible and resets the read position.
     */
    public static final void closeResourceStream() {
        try {
            resStream.close();
        }
        catch (Exception exception) {
        }
        resStream = null;
        resOffset = 0;
    }

    /**
     * Extracts entry index from a text table, or returns the loaded entry when data is null.
     * Offsets are read from byte 3 on, so the count field takes bytes 1 and 2. Entry offsets are
     * relative to the end of the offset table: with width 2 and count 3 the table covers bytes
     * 3..8, so offset 5 starts at byte 14. Text runs to a zero byte, one char per byte.
     */
    public static final String readStringEntry(byte[] data, int index) {
        if (data == null) {
            return stringTable[index];
        }
        // header: offset width, entry count, then one offset per entry
        byte width = data[0];
        int count = 0;
        for (int i = 0; i < width; ++i) {
            count = (count << 8) + (data[i + 1] & 255);
        }
        int offset = 0;
        for (int i = 0; i < width; ++i) {
            offset = (offset << 8) + (data[i + 3 + index * width] & 255);
        }
        int start;
        int end;
        for (end = start = offset + (count * width + 3); data[end] != 0; ++end) {
        }
        String string = null;
        try {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; ++i) {
                chars[i] = (char)data[start + i];
            }
            string = new String(chars);
        }
        catch (Exception exception) {
        }
        return string;
    }

    /**
     * Reads the entry count as a big-endian number data[0] bytes wide starting at byte 1.
     */
    public static final int readCount(byte[] data) {
        byte width = data[0];
        int count = 0;
        for (int i = 0; i < width; ++i) {
            count = (count << 8) + (data[i + 1] & 255);
        }
        return count;
    }

    /**
     * Replaces the first occurrence of target; target must occur in string.
     */
    public static final String replaceFirst(String string, String target, String replacement) {
        int index = string.indexOf(target);
        return new StringBuffer().append(string.substring(0, index)).append(replacement).append(string.substring(index + target.length())).toString();
    }

    /**
     * Reads one resource as a byte array from its packed file. The stream is dropped at the end of
     * every read, so each call reopens the file and skips from its start to the offset. Returns
     * null on an I/O error or when the offset lies before the stream position.
     */
    public static final byte[] readResource(int resourceId, boolean closeAfter) {
        int section = GameCanvas.spriteGroupOf(resourceId);
        int offset = GameCanvas.spriteOffsetOf(resourceId);
        int size = GameCanvas.spriteSizeOf(resourceId);
        // Switching files closes the stream of the previous one.
        if (resSection != section) {
            if (resStream != null) {
                GameCanvas.closeResourceStream();
            }
            resSection = section;
        }
        if (resStream == null) {
            resStream = GloftMBRC.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(GameCanvas.spriteNameOf(resourceId)).toString());
            resStream.mark(0);
            resOffset = 0;
        }
        int toSkip;
        if ((toSkip = offset - resOffset) >= 0) {
            try {
                long skipped = resStream.skip(toSkip);
                // skip may stop short; the loop retries with the remaining count until one call
                // covers it.
                for (long last = skipped; last < (long)toSkip; last = skipped) {
                    toSkip = (int)((long)toSkip - last);
                    skipped = resStream.skip(toSkip);
                }
                byte[] data = new byte[size];
                int got = 0;
                while (got < size) {
                    int count = resStream.read(data, got, size - got);
                    if (count < 0) {
                        break;
                    }
                    got += count;
                }
                GameCanvas.closeResourceStream();
                return data;
            }
            catch (Exception exception) {
                return null;
            }
        }
        return null;
    }
}
