/*
 * Runs the game's frame loop on a full-screen MIDP canvas and keeps, in static fields, the state
 * that menus, puzzles, audio and the save data share. The run loop times each frame, repaints
 * through GameLogic.paintGame and sleeps to cap the frame rate. Key callbacks fold device key
 * codes into bit masks, which updateKeys and the input handlers then read. Scenes sit in a 32-slot
 * ring buffer, and the head slot decides which GameSettings or GameScreen handler dispatchScene
 * calls. A 782-byte buffer mirrors one record-store record, written least significant byte first,
 * and loadStats and saveStats map fixed offsets in it to statistics.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameState extends Canvas implements Runnable
{
    static int timeLimit = 29000;

    /* Core runtime state shared by menus, puzzles, save data, and audio. */
    public static GameSettings sceneHandler;
    public static GameScreen levelSet;
    /**
     * Count of resources loaded so far; the loader branch of run calls GameLogic.loadNextItem
     * until this reaches loadTotal, and drawLoadingProgress turns the pair into a percentage.
     */
    public static int loadedCount;
    /**
     * Expected number of resources; a value of zero or less makes drawLoadingProgress estimate the
     * total as loadedCount plus 4.
     */
    public static int loadTotal;
    public static int loadStage;
    public static int[] spriteIds;
    public static Font[] frameSprites;
    public static int frameCounter;
    public static int[] frameDelays;

    public static Font[] uiSprites;
    public static int uiIndex;
    public static int[] uiOffsets;

    public static Font[] buttonSprites;
    public static int buttonCount;
    public static int[] buttonX;
    public static Object[] cachedSounds;
    public static int soundCount;
    public static int[] soundIds;
    public static Object[] soundData;
    public static String[] stringTable;
    public static byte[] textData;
    /**
     * Per-level tuning read by playTurn: damage entries sit at 3 plus entry 1 plus entry 2 times
     * (scene minus 15) plus the power band, entries 3 and 4 scale damage outside the tilt window,
     * 5 to 7 are streak multipliers in percent and 9 and 10 are score gains.
     */
    public static int[] levelTable;
    public static int[] flags;
    public static long[] timestamps;
    public static String[] labels;
    /**
     * Gates drawLoadingProgress, which draws nothing while this is false.
     */
    public static boolean paused;
    public static int countdown;
    public static int[] cursorPositions;
    public static Object[] pooledObjects;
    /**
     * Indexed by sound track in playSound as a priority: a clip that is playing is only
     * interrupted by a track whose entry is larger.
     */
    public static int[] levelCosts;
    public static int lastX;
    public static int lastY;
    public static int barRight;
    public static int barBottom;

    /**
     * Only type 1 advances and expires in updateTimer; drawTimer draws types 1 to 3 and shows
     * nothing for 0.
     */
    public static int timerType;
    public static int timerSeconds;
    /**
     * Milliseconds counted up by updateTimer from frameDelta; the seconds left are timerSeconds
     * minus this value divided by 1000.
     */
    public static int timerElapsedMs;
    public static boolean timerFrozen;
    /**
     * 0 stops updateTimer, 2 lets it run only when called with drawOverlay true, and 3 advances at
     * half speed when drawOverlay is false; any other value, such as the initial 1, runs at full
     * speed.
     */
    static int timerStatus = 1;
    public static boolean blinkToggle;
    public static int selectedOption;
    public static int gameMode;
    public static int pendingReset;
    public static int stage;

    public static int pendingScore;
    static boolean initDone;
    /**
     * Sum of the signed damage of every turn, added in playTurn.
     */
    public static int energy;
    public static byte stepA;
    public static byte stepB;
    public static byte stepC;
    /**
     * Picks a damage band, places the tilt window and scales the reward; playTurn moves it by one
     * per turn through GameLogic.setClampedValue, or by 10 while an action is pending.
     */
    public static byte power;
    /**
     * Ends of the tilt window: playTurn places lowLimit between lowMin and lowMax, and highLimit
     * between highMin and highMax, in proportion to power.
     */
    public static int lowMin;
    public static int lowMax;
    public static int highMin;
    public static int highMax;
    public static int lowLimit;
    public static int highLimit;
    /**
     * Value compared against lowLimit and highLimit on each turn, added to playTime, then reset to
     * -1.
     */
    public static int tilt;
    /**
     * Consecutive successful turns; it drives damage multipliers from 5, 10 and 15 and the
     * milestone sounds and text, and a failed turn resets it to 0.
     */
    public static int streak;
    /**
     * Set by playTurn to 1 when tilt was below the window, -1 when above and 0 inside;
     * drawFeedbackPanel picks its message from it.
     */
    public static int direction;

    /**
     * Reward at power 0; rewardRange is the reward at power 100, and playTurn interpolates
     * linearly between the two.
     */
    public static int baseReward;
    public static int rewardRange;
    /**
     * Damage per power band used when playMode is not 0, indexed by power / 34.
     */
    public static int[] powerTable = new int[3];

    public static int activeLevel;
    public static int lastSeen;
    public static int cursorX;
    public static int cursorY;
    public static int keyState;
    public static int animFrame;
    public static int fireButton;

    /**
     * In-memory copy of the single save record, always 782 bytes; syncSave moves it to and from
     * the record store.
     */
    public static byte[] saveBuffer = new byte[782];

    /**
     * Starts true; the first full resetSaveData writes byte 18 once and then clears this flag.
     */
    public static boolean firstRun;

    /**
     * Five colours indexed by theme, like the other theme tables below; the draw methods map
     * negative indexes and indexes 5 and 6 to 0 before indexing.
     */
    static final int[] themeColorA;

    static final int[] themeColorB;

    static final int[] themeColorC;

    static final int[] altThemeA;
    static final int[] altThemeB;
    static final int[] themeColorD;

    /**
     * Gradient state shared by setGradientRange and drawGradientBands. Channels are 8.8 fixed
     * point, so 0xFF is held as 0xFF00, and the fraction stops small per-band deltas from rounding
     * to zero.
     */
    static int gradR;
    static int gradG;
    static int gradB;
    static int gradEndR;
    static int gradEndG;
    static int gradEndB;
    /**
     * Height in pixels of each solid band, never below 1.
     */
    static int gradSteps;
    static int gradLeft;
    static int gradRight;
    static int gradTop;
    static int gradBottom;
    /**
     * Number of bands between gradTop and gradBottom; the per-band channel deltas are divided by
     * it.
     */
    static int gradStepSize;
    static int gradDeltaR;
    static int gradDeltaG;
    static int gradDeltaB;

    public static int bestScore;
    public static int lastScore;
    public static boolean soundOn;
    public static int menuSelection;

    public static int levelGroup;
    public static int currentLevelId;
    public static int blinkCounter;
    static boolean refreshPending;

    /**
     * Header band colours, indexed by the colorIndex of drawHeader.
     */
    static final int[] levelColors;
    static boolean gamePaused;
    /**
     * Parallel arrays of animation ids and repeat counts that drawSequence walks through in order.
     */
    static int[] sequenceFrames;
    static int[] sequenceDelays;
    static int sequenceIndex;
    static int sequenceTicks;
    static int sequenceLength;
    static Font sequenceSprite;
    static int cursorScreenX;
    static int cursorScreenY;
    static int cursorX2;
    static int cursorY2;
    /**
     * While false, drawSequence and drawTitleAndSubtitle return without drawing.
     */
    static boolean textVisible = true;
    static String titleText;
    static String subtitleText;
    static int introTicks;

    static int introStep;

    static int anchorX;
    static int anchorY;
    static Font titleSprite;
    static int titleFrame;
    static Font subtitleSprite;
    static int subtitleFrame;

    static String[] menuItems;

    static int holdTicks;
    static int holdStep;

    static boolean hintShown;
    /**
     * When set, highlighted banners are drawn one pixel down and one pixel right.
     */
    static boolean flashOn;

    static int tutorialStep;
    /**
     * Decremented by every turn taken while pendingAction is set; drawFeedbackPanel finishes the
     * turn only once it is 0.
     */
    static int hintTimer;

    static int bonusStreak;
    static int bonusCount;

    static String playerName = "";

    static int lastLevel;
    static String dailyText;

    static String piecesLeftText;

    static String statsText1;

    static String statsText2;

    static String statsText3;

    static String statsText4;

    static String statsText5;

    static String statsText6;
    static int statStarsA;
    static int statStarsB;
    static int playCount;
    static int totalLevels;
    static int shotCount;
    static int unlockedLevels;
    static int playTime;
    static int hintsUsed;
    static int soundPref;
    static int bestCombo;
    static int longestStreak;
    /**
     * Fifteen ints stored at save offsets 666 to 725, four bytes each.
     */
    static int[] starRatings = new int[15];
    /**
     * Five ints stored at save offsets 746 to 765.
     */
    static int[] timeRecords = new int[5];

    static int puzzleRow;
    static int puzzleCol;

    static int puzzleSize = 2;
    static boolean menuFlagA;
    static boolean focusOn = false;
    /**
     * Which of the two menu options is selected; drawMenu swaps palettes and the cursor row on it,
     * and isSpecialLevel compares it with its level list.
     */
    static boolean isSecondChoice;
    static boolean menuFlagB = false;

    /**
     * Committed text of the name entry; the character still being cycled exists only in
     * inputTextBackup until it is committed.
     */
    static String inputText = "";
    static String inputTextBackup = "";
    /**
     * Digit key whose letters are being cycled, or -1 when no character is pending.
     */
    static int inputCursor;
    static int inputSubIndex;
    /**
     * Frames left before the pending character commits itself.
     */
    static int inputTimer;
    /**
     * Letters for each digit key, indexed by the key's digit; handleTextInput steps through a row
     * while the same key is pressed again.
     */
    static char[][] keypadLetters = new char[][] {
        {' '}, {'.', ',', '-'},
        {'a', 'b', 'c'}, {'d', 'e', 'f'},
        {'g', 'h', 'i'}, {'j', 'k', 'l'},
        {'m', 'n', 'o'}, {'p', 'q', 'r', 's'},
        {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}
    };

    /**
     * Every static draw helper here draws into this, so it has to be set before they run.
     */
    public static Graphics graphics;

    /* Thread flags: 1 = running, 2 = hidden (repaint suspended). */
    public static int threadFlags;

    /* Frame timing (ms). */
    public static long prevFrameTime;
    /**
     * Start time of the current frame; playSound also uses it to space out clip starts.
     */
    public static long frameStartTime;
    /**
     * Milliseconds between this frame's start and the previous one, forced to 100 when outside 0
     * to 300 so that a stall cannot make timers jump.
     */
    public static long frameDelta;

    /* Bit mask selecting which sprites are drawn with an offset. */
    public static int uiFlags;

    /* Ring buffer for the scene stack (32 slots, head/tail indices). */
    public static int sceneHead;
    /**
     * Next free slot of the ring. The ring counts as full when advancing the tail would reach
     * sceneHead, so at most 31 entries fit.
     */
    public static int sceneTail;
    /**
     * Incremented by pushScene and reset to 1 by clearQueuedScenes.
     */
    public static int sceneCount;
    /**
     * Raised by hasPendingScene when the ring still holds entries.
     */
    public static boolean sceneDirty;

    public static boolean sceneDirty2;
    /**
     * Scene ids of the ring: sceneStack[sceneHead] is the scene that dispatchScene and the draw
     * code consult, (sceneHead + 1) % 32 is the next slot and (sceneHead + 31) % 32 the one
     * before.
     */
    public static int[] sceneStack;

    public static boolean needsRedraw;

    public static boolean showHint;

    public static int menuTick;

    public static int menuState;

    public static boolean inMenu;

    /* Key input: pressed mask / released mask / last key code / hold count. */
    public static int keysPressedMask;

    /**
     * Bits of keys released since the mask was last cleared; keyReleased ORs into it and
     * showNotify zeroes it.
     */
    public static int keysReleasedMask;

    /**
     * Mapped code of the key held now, or -1 after a release; updateKeys counts frames while it is
     * not -1.
     */
    public static int lastKeyCode;

    /**
     * Number of updateKeys calls during the current hold.
     */
    public static int repeatCount;

    /* Active key mask + repeat-latch (0 when not held long enough yet). */
    public static int keysDown;

    public static int repeatKey;
    public static int hintStep;
    public static int maxInputCount = 10;
    public static int cursorBase;

    /**
     * hideNotify queues command 40 for gameplay scenes only when this is above 1.
     */
    public static int cachedLevel;

    public static int screenTargetA;
    public static int playMode;

    public static boolean scoreVisible;
    public static int currentScreen;
    public static int puzzleLevel;
    public static int retries;
    public static int extraLives;
    /**
     * While set, turns spend hintTimer instead of moving power by one, drawMenu is forced into
     * state 4 and drawStatusText omits its button sprite.
     */
    public static boolean pendingAction;

    public static int cycle;
    public static int[] unlockCosts;
    public static int moveCount;
    public static int failCount;
    public static int bonusPoints;

    /**
     * Tier that GameLogic.getScoreTier gives for the current bonusPoints, refreshed after each
     * turn.
     */
    public static int displayScore;

    /**
     * Passed as the top colour of the gradient in drawStatusText.
     */
    public static int barY;

    /**
     * Passed as the bottom colour of that gradient.
     */
    public static int barHeight;

    public static boolean soundFlag;
    public static int musicState;
    /**
     * String table ids listed by drawAboutScreen for its first menuCount entries.
     */
    public static int[] menuIds;

    public static int menuCount;

    /* Sound playback. */
    public static Player player;

    /**
     * Clip bytes indexed by track; takeSoundData fills it from pooledObjects and releasePlayer
     * drops it.
     */
    static Object[] sfxData;
    /**
     * Track started last, or -1 when none; showNotify restarts it.
     */
    public static int currentTrack;

    /**
     * frameStartTime of the last clip start; playSound will not start a new clip within 500 ms of
     * it.
     */
    public static long lastPlayTime;

    public static Random random;

    public static InputStream inputStream;

    public static int bgmBase;

    public static int waitCount;
    /**
     * Blink phase: values 0 to 9 modulo 20 show the lit state in drawPrompt, drawMenu and the
     * banners, and any key activity resets it to 0.
     */
    static int blinkTicks;

    public static boolean sfxEnabled;

    public static boolean vibrateEnabled;

    /**
     * Maps a resource id to the index of the pack that holds it, grouping ids exactly as
     * spriteName does. Ids 0 to 71 fall into groups 0 to 20, and anything else gives -1; for
     * example, id 27 is in group 6, and the ids 51 to 71 all share group 20.
     */
    public static final int groupOf(int id)
    {
        switch(id)
        {
        case 0:
            return 0;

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
            return 1;

        case 19:
            return 2;

        case 20:
        case 21:
        case 22:
            return 3;

        case 23:
        case 24:
            return 4;

        case 25:
            return 5;

        case 26:
        case 27:
        case 28:
            return 6;

        case 29:
        case 30:
            return 7;

        case 31:
        case 32:
        case 33:
            return 8;

        case 34:
            return 9;

        case 35:
        case 36:
            return 10;

        case 37:
        case 38:
        case 39:
            return 11;

        case 40:
            return 12;

        case 41:
            return 13;

        case 42:
            return 14;

        case 43:
        case 44:
            return 15;

        case 45:
        case 46:
            return 16;

        case 47:
        case 48:
            return 17;

        case 49:
            return 18;

        case 50:
            return 19;

        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
            return 20;
        }
        return -1;
    }

    /**
     * Returns the pack name for a resource id, grouping ids as groupOf does; ids 51 to 71 share
     * one pack and unknown ids give an empty string.
     */
    public static final String spriteName(int id)
    {
        switch(id)
        {
        case 0:
            return "SPRITES_GAMELOFT";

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
            return "SPRITES_COMMON";

        case 19:
            return "SPRITES_BG";

        case 20:
        case 21:
        case 22:
            return "SPRITES_MENU";

        case 23:
        case 24:
            return "SPRITES_COUNTDOWN";

        case 25:
            return "SPRITES_COMBINE";

        case 26:
        case 27:
        case 28:
            return "SPRITES_BUBBLES";

        case 29:
        case 30:
            return "SPRITES_SAILORFROG";

        case 31:
        case 32:
        case 33:
            return "SPRITES_CONSTELLATIONS";

        case 34:
            return "SPRITES_ILLUMINATE";

        case 35:
        case 36:
            return "SPRITES_PITSTOP";

        case 37:
        case 38:
        case 39:
            return "SPRITES_FRACTIONS";

        case 40:
            return "SPRITES_YESORNO";

        case 41:
            return "SPRITES_DOMINO";

        case 42:
            return "STRINGS";

        case 43:
        case 44:
            return "SPRITES_INTRO";

        case 45:
        case 46:
            return "SPRITES_GRADE";

        case 47:
        case 48:
            return "SPRITES_STRESS";

        case 49:
            return "SPRITES_NUMBERS";

        case 50:
            return "SPRITES_ESCAPE";

        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
            return "COMMON_GAMESOUNDS";
        }
        return "";
    }

    /**
     * Byte length of each resource inside its pack. Together with spriteOffset it locates a
     * resource as the slice from offset to offset + size; unknown ids give -1.
     */
    public static final int spriteSize(int id)
    {
        switch(id)
        {
        case 0:
            return 9290;

        case 1:
            return 4439;

        case 2:
            return 4297;

        case 3:
            return 6257;

        case 4:
            return 412;

        case 5:
            return 4769;

        case 6:
            return 1773;

        case 7:
            return 7139;

        case 8:
            return 3557;

        case 9:
            return 5641;

        case 10:
            return 967;

        case 11:
            return 145;

        case 12:
            return 588;

        case 13:
            return 8722;

        case 14:
            return 310;

        case 15:
            return 502;

        case 16:
            return 759;

        case 17:
            return 990;

        case 18:
            return 936;

        case 19:
            return 378;

        case 20:
            return 7849;

        case 21:
            return 407;

        case 22:
            return 9134;

        case 23:
            return 873;

        case 24:
            return 1154;

        case 25:
            return 1769;

        case 26:
            return 4521;

        case 27:
            return 1266;

        case 28:
            return 1108;

        case 29:
            return 3004;

        case 30:
            return 736;

        case 31:
            return 2749;

        case 32:
            return 146;

        case 33:
            return 347;

        case 34:
            return 1958;

        case 35:
            return 557;

        case 36:
            return 18180;

        case 37:
            return 3269;

        case 38:
            return 1242;

        case 39:
            return 1149;

        case 40:
            return 2655;

        case 41:
            return 7816;

        case 42:
            return 28679;

        case 43:
            return 39238;

        case 44:
            return 15501;

        case 45:
            return 1339;

        case 46:
            return 1446;

        case 47:
            return 3087;

        case 48:
            return 840;

        case 49:
            return 10135;

        case 50:
            return 2195;

        case 51:
            return 777;

        case 52:
            return 537;

        case 53:
            return 277;

        case 54:
            return 87;

        case 55:
            return 188;

        case 56:
            return 123;

        case 57:
            return 123;

        case 58:
            return 154;

        case 59:
            return 125;

        case 60:
            return 143;

        case 61:
            return 227;

        case 62:
            return 272;

        case 63:
            return 339;

        case 64:
            return 165;

        case 65:
            return 165;

        case 66:
            return 176;

        case 67:
            return 63;

        case 68:
            return 245;

        case 69:
            return 636;

        case 70:
            return 222;

        case 71:
            return 1257;
        }
        return -1;
    }

    /**
     * Start of each resource within its pack: the running sum of the sizes before it in the same
     * group, and 0 for the first one. Id 3 starts at 8736, which is 4439 for id 1 plus 4297 for id
     * 2, and id 19 restarts at 0 because it opens group 2.
     */
    public static final int spriteOffset(int id)
    {
        switch(id)
        {
        case 0:
            return 0;

        case 1:
            return 0;

        case 2:
            return 4439;

        case 3:
            return 8736;

        case 4:
            return 14993;

        case 5:
            return 15405;

        case 6:
            return 20174;

        case 7:
            return 21947;

        case 8:
            return 29086;

        case 9:
            return 32643;

        case 10:
            return 38284;

        case 11:
            return 39251;

        case 12:
            return 39396;

        case 13:
            return 39984;

        case 14:
            return 48706;

        case 15:
            return 49016;

        case 16:
            return 49518;

        case 17:
            return 50277;

        case 18:
            return 51267;

        case 19:
            return 0;

        case 20:
            return 0;

        case 21:
            return 7849;

        case 22:
            return 8256;

        case 23:
            return 0;

        case 24:
            return 873;

        case 25:
            return 0;

        case 26:
            return 0;

        case 27:
            return 4521;

        case 28:
            return 5787;

        case 29:
            return 0;

        case 30:
            return 3004;

        case 31:
            return 0;

        case 32:
            return 2749;

        case 33:
            return 2895;

        case 34:
            return 0;

        case 35:
            return 0;

        case 36:
            return 557;

        case 37:
            return 0;

        case 38:
            return 3269;

        case 39:
            return 4511;

        case 40:
            return 0;

        case 41:
            return 0;

        case 42:
            return 0;

        case 43:
            return 0;

        case 44:
            return 39238;

        case 45:
            return 0;

        case 46:
            return 1339;

        case 47:
            return 0;

        case 48:
            return 3087;

        case 49:
            return 0;

        case 50:
            return 0;

        case 51:
            return 0;

        case 52:
            return 777;

        case 53:
            return 1314;

        case 54:
            return 1591;

        case 55:
            return 1678;

        case 56:
            return 1866;

        case 57:
            return 1989;

        case 58:
            return 2112;

        case 59:
            return 2266;

        case 60:
            return 2391;

        case 61:
            return 2534;

        case 62:
            return 2761;

        case 63:
            return 3033;

        case 64:
            return 3372;

        case 65:
            return 3537;

        case 66:
            return 3702;

        case 67:
            return 3878;

        case 68:
            return 3941;

        case 69:
            return 4186;

        case 70:
            return 4822;

        case 71:
            return 5044;
        }
        return -1;
    }

    /**
     * Prepares a gradient spanning x 0 to 176. By the code, the two ints after the colours are the
     * top and bottom y despite their names, and steps is the band height.
     */
    static final void setGradient(int topColor, int bottomColor, int lineWidth, int lineHeight, int steps)
    {
        setGradientRange(topColor, bottomColor, 0, 176, lineWidth, lineHeight, steps);
    }

    /**
     * Converts both colours to 8.8 fixed-point channels, then works out how many bands fit and how
     * much each channel drops per band, leaving the results in the grad fields for
     * drawGradientBands. Example: 0x0000FF to 0x000000 from y 0 to 20 with steps 2 gives gradB
     * 0xFF00, ten bands, and a blue drop of 0xFF00 / 10 = 6528 per band.
     */
    static final void setGradientRange(int topColor, int bottomColor, int left, int right, int lineWidth, int lineHeight, int steps)
    {
        // Equal top and bottom would leave zero bands and a division by zero below, so nothing is
        // set up.
        if(lineWidth == lineHeight)
        {
            return;
        }
        // Each mask and shift leaves the channel multiplied by 256: red is shifted down 8 from bit
        // 16, green already sits at bit 8, and blue is shifted up 8.
        gradR = (topColor & 0xff0000) >> 8;
        gradG = topColor & 0xff00;
        gradB = (topColor & 0xff) << 8;
        gradEndR = (bottomColor & 0xff0000) >> 8;
        gradEndG = bottomColor & 0xff00;
        gradEndB = (bottomColor & 0xff) << 8;
        // A step of 0 is treated as one-pixel bands.
        gradSteps = steps != 0 ? steps : 1;
        gradLeft = left;
        gradRight = right;
        gradTop = lineWidth;
        gradBottom = lineHeight;
        gradStepSize = (gradBottom - gradTop) / gradSteps;
        gradStepSize = (gradBottom - gradTop) / gradSteps;
        if(gradStepSize == 0)
        {
            gradStepSize = 1;
        }
        // The deltas are start minus end, so drawGradientBands subtracts them to move toward the
        // end colour.
        gradDeltaR = (gradR - gradEndR) / gradStepSize;
        gradDeltaG = (gradG - gradEndG) / gradStepSize;
        gradDeltaB = (gradB - gradEndB) / gradStepSize;
    }

    /**
     * Fills horizontal bands from gradTop down toward gradBottom, each gradSteps tall. Each
     * channel is shifted back to 0 to 255 for setColor, and every channel steps toward the end
     * colour after each band. This needs a preceding setGradient or setGradientRange; the last
     * band can run past gradBottom when the span is not a multiple of the band height.
     */
    static final void drawGradientBands()
    {
        int curR = gradR;
        int curG = gradG;
        int curB = gradB;
        for(int y = gradTop; y < gradBottom;)
        {
            graphics.setColor(curR >> 8, curG >> 8, curB >> 8);
            graphics.fillRect(gradLeft, y, gradRight - gradLeft, gradSteps);
            y += gradSteps;
            curR -= gradDeltaR;
            curG -= gradDeltaG;
            curB -= gradDeltaB;
        }

    }

    /**
     * Draws a white-framed two-part gradient between the y values lineWidth and lineHeight: theme
     * colour A to B in the upper half and B to C in the lower half, with one-pixel bands and
     * two-pixel white borders.
     */
    static final void drawThemeBand(int themeIndex, int lineWidth, int lineHeight)
    {
        // Negative indexes and 5 or 6 have no theme entry in these tables and fall back to theme
        // 0.
        if(themeIndex < 0 || themeIndex == 5 || themeIndex == 6)
        {
            themeIndex = 0;
        }
        drawSplitGradient(0xffffff, 2, themeColorA[themeIndex], themeColorB[themeIndex], themeColorC[themeIndex], lineWidth, lineHeight, 1);
    }

    /**
     * Uses the same band layout with theme colours B and C and their average in the middle,
     * two-pixel bands and no white border. It then frames the band with coloured lines two pixels
     * outside each edge and black lines right next to the edges.
     */
    static final void drawBorderedBand(int themeIndex, int lineWidth, int lineHeight)
    {
        if(themeIndex < 0 || themeIndex == 5 || themeIndex == 6)
        {
            themeIndex = 0;
        }
        // Per-channel average that stops carries from crossing channels: half of the differing
        // bits plus the common bits. For 0x102030 and 0x304050, the XOR is 0x206060, halved
        // 0x103030, and the AND is 0x100010, giving 0x203040.
        int avgMiddle = (int)((((long)(themeColorB[themeIndex] ^ themeColorC[themeIndex]) & 0xfffefefeL) >> 1) + (long)(themeColorB[themeIndex] & themeColorC[themeIndex]));
        drawSplitGradient(0xffffff, 0, themeColorB[themeIndex], avgMiddle, themeColorC[themeIndex], lineWidth, lineHeight, 2);
        graphics.setColor(themeColorB[themeIndex]);
        graphics.drawLine(0, lineWidth - 2, 176, lineWidth - 2);
        graphics.setColor(themeColorC[themeIndex]);
        graphics.drawLine(0, lineHeight + 1, 176, lineHeight + 1);
        graphics.setColor(0);
        graphics.drawLine(0, lineWidth - 1, 176, lineWidth - 1);
        graphics.drawLine(0, lineHeight, 176, lineHeight);
    }

    /**
     * Variant that uses the alternate theme pair and white framing lines on both sides of each
     * edge.
     */
    static final void drawAltBorderedBand(int themeIndex, int lineWidth, int lineHeight)
    {
        if(themeIndex < 0 || themeIndex == 5 || themeIndex == 6)
        {
            themeIndex = 0;
        }
        int avgMiddle = (int)((((long)(altThemeA[themeIndex] ^ altThemeB[themeIndex]) & 0xfffefefeL) >> 1) + (long)(altThemeA[themeIndex] & altThemeB[themeIndex]));
        drawSplitGradient(0xffffff, 0, altThemeA[themeIndex], avgMiddle, altThemeB[themeIndex], lineWidth, lineHeight, 2);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, lineWidth - 2, 176, lineWidth - 2);
        graphics.drawLine(0, lineHeight + 1, 176, lineHeight + 1);
        graphics.drawLine(0, lineWidth - 1, 176, lineWidth - 1);
        graphics.drawLine(0, lineHeight, 176, lineHeight);
    }

    /**
     * Fills a border strip borderThickness tall above lineWidth, then two gradients meeting at the
     * midpoint, then the same strip from lineHeight down. The gradients are skipped when the band
     * is under two pixels high, because the midpoint then equals an edge.
     */
    static final void drawSplitGradient(int frameColor, int borderThickness, int topColor, int midColor, int bottomColor, int lineWidth, int lineHeight, int reps)
    {
        // The shift binds after the subtraction, so this is the top plus half the height: 97 and
        // 145 give 121.
        int mid = lineWidth + (lineHeight - lineWidth >> 1);
        graphics.setColor(frameColor);
        graphics.fillRect(0, lineWidth - borderThickness, 176, borderThickness);
        if(lineWidth < mid && mid < lineHeight)
        {
            setGradient(topColor, midColor, lineWidth, mid, reps);
            drawGradientBands();
            setGradient(midColor, bottomColor, mid, lineHeight, reps);
            drawGradientBands();
        }
        graphics.setColor(frameColor);
        graphics.fillRect(0, lineHeight, 176, borderThickness);
    }

    /**
     * Draws the same banded gradient as drawGradientBands, but into a Graphics passed in by the
     * caller, across the full 176-pixel width that setGradient sets.
     */
    static final void fillGradientRect(Graphics gfx, int topColor, int bottomColor, int lineWidth, int lineHeight, int reps)
    {
        setGradient(topColor, bottomColor, lineWidth, lineHeight, reps);
        int curR = gradR;
        int curG = gradG;
        int curB = gradB;
        for(int y = gradTop; y < gradBottom;)
        {
            gfx.setColor(curR >> 8, curG >> 8, curB >> 8);
            gfx.fillRect(gradLeft, y, gradRight - gradLeft, gradSteps);
            y += gradSteps;
            curR -= gradDeltaR;
            curG -= gradDeltaG;
            curB -= gradDeltaB;
        }

    }

    /**
     * Clears the 176 by 220 screen to black, draws the themed band from y 97 to 145, then draws
     * the progress sprite, the percentage and string 207 where the fonts exist. It returns early
     * while uiSprites is still null, so it can run before any font has loaded.
     */
    public static final void drawLoadingScreen(Graphics gfx, int percent)
    {
        gfx.setClip(0, 0, 176, 220);
        gfx.setColor(0);
        gfx.fillRect(0, 0, 176, 220);
        int cellW = 0;
        int cellH = 0;
        int colorIdx = 0;
        // The band is drawn before the sprite check, so even the earliest frames show the themed
        // background.
        drawBorderedBand(currentScreen, 97, 145);
        if(uiSprites == null)
        {
            return;
        }
        if(uiSprites[0] != null)
        {
            uiSprites[0].drawFrame(gfx, 0, 88, 107, 0, 0, 0);
            // The frame index grows with progress, from 16 at 0% to 30 at 100%; 50% draws frame 14
            // * 50 / 100 + 16 = 23.
            uiSprites[0].drawFrame(gfx, (14 * percent) / 100 + 16, 88, 107, 0, 0, 0);
        }
        if(uiSprites[1] != null)
        {
            uiSprites[1].setPalette(6);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the percentage is centred at x 88.
            uiSprites[1].drawString(gfx, new StringBuffer().append("").append(percent).append("%").toString(), 88, 107, 17);
        }
        if(uiSprites[1] != null && textData != null && GameLogic.readStringFromTable(textData, 207) != null)
        {
            uiSprites[1].setPalette(6);
            uiSprites[1].drawString(gfx, GameLogic.readStringFromTable(textData, 207), 88, 140, 3);
        }
    }

    /**
     * Converts loadedCount into a percentage for drawLoadingScreen, capped at 100.
     */
    public static final void drawLoadingProgress(Graphics gfx)
    {
        if(!paused)
        {
            return;
        }
        int total = loadTotal;
        // Without a known total, this estimate keeps progress below 100%: 6 items loaded give 6 *
        // 100 / 10 = 60%.
        if(total <= 0)
        {
            total = loadedCount + 4;
        }
        int percent = (loadedCount * 100) / total;
        drawLoadingScreen(gfx, percent <= 100 ? percent : 100);
    }

    /**
     * Paints the status area: a full-height gradient, the header band, a button sprite unless the
     * scene is 13, 14 or 140 or an action is pending, and then the text. Scene 8 gets only the
     * gradient.
     */
    public static final void drawStatusText(Graphics gfx, String text)
    {
        int col = 0;
        int row = 0;
        fillGradientRect(gfx, barY, barHeight, 0, 220, 6);
        if(sceneStack[sceneHead] == 8)
        {
            return;
        }
        drawHeader(currentScreen, true);
        if(sceneStack[sceneHead] != 13 && sceneStack[sceneHead] != 14 && sceneStack[sceneHead] != 140 && !pendingAction)
        {
            buttonSprites[0].drawFrame(gfx, cursorBase, 2, 3, 0, 0, 0);
        }
        int barWidth = 0;
        // This value is passed to drawString as the horizontal position, with 6 as the vertical
        // one. It starts at 81 and becomes 88 for scenes 140, 141 and those below 15 unless the
        // next queued scene is 40. It then gains 8 for scenes 10, 40 and 15 to 29, and scene 141
        // always ends at 88.
        int textY = 81;
        if((sceneStack[sceneHead] == 141 || sceneStack[sceneHead] == 140 || sceneStack[sceneHead] < 15) && sceneStack[(sceneHead + 1) % 32] != 40)
        {
            textY = 88;
        }
        int scene = sceneStack[sceneHead];
        if(scene == 8)
        {
            return;
        }
        uiSprites[1].setPalette(6);
        if((scene >= 15 && scene <= 29) || scene == 40 || scene == 10)
        {
            textY += 8;
        }
        if(scene == 141)
        {
            textY = 88;
        }
        uiSprites[1].drawString(gfx, text, textY, 6, 1);
    }

    /**
     * Draws a frame shifted by the offset only when the mask bit is set in uiFlags and soundOn is
     * false; otherwise the frame goes at the given point.
     */
    public static final void drawSpriteOffset(Font font, int frame, int x, int y, int offsetX, int offsetY, int mask)
    {
        if((uiFlags & mask) != 0 && !soundOn)
        {
            font.drawFrame(graphics, frame, x + offsetX, y + offsetY, 0, 0, 0);
            return;
        } else
        {
            font.drawFrame(graphics, frame, x, y, 0, 0, 0);
            return;
        }
    }

    /**
     * Draws the turn-result animation and, on success, a white box with up to two lines: the tilt
     * direction message, and a streak line on every fifth streak. Once the animation has ended
     * while an action is pending and hintTimer is 0, it applies the turn through GameLogic and
     * flags the scene ring.
     */
    public static final void drawFeedbackPanel(boolean success)
    {
        int frame = success ? 1 : 0;
        // playTurn sets refreshPending, so the first draw after a turn restarts animation 1 for
        // success or 0 for failure; later frames only advance it.
        if(refreshPending)
        {
            uiSprites[9].setAnimation(frame, false);
            refreshPending = false;
        }
        graphics.setClip(0, 0, 176, 220);
        int messageW = 0;
        int lineY = 110;
        int lineH = 0;
        if(success)
        {
            uiSprites[9].drawAnimation(graphics, 88, 95, 0, 0, 0);
            int trend = direction;
            int streakCount = streak;
            boolean hasStreakMilestone = streakCount > 0 && (streakCount % 5) == 0;
            int bands = 0;
            if(trend != 0)
            {
                bands++;
            }
            if(hasStreakMilestone)
            {
                bands++;
            }
            if(bands > 0)
            {
                graphics.setColor(0xffffff);
                // After these increments lineY is 114, matching the first text line; when a
                // direction message is shown, the streak line moves down to 124.
                lineY++;
                // The box is 10 pixels per line plus 5, so two lines give a height of 25.
                graphics.fillRect(35, 110, 106, bands * 10 + 5);
                graphics.setColor(0);
                graphics.drawRect(35, 110, 105, bands * 10 + 5);
                uiSprites[1].setPalette(6);
                lineY += 3;
                if(trend == -1)
                {
                    uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, 156), 88, 114, 17);
                    lineY += 10;
                } else
                if(trend == 1)
                {
                    uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, 155), 88, 114, 17);
                    lineY += 10;
                }
                if(hasStreakMilestone)
                {
                    String streakLabel = new StringBuffer().append("").append(streakCount).toString();
                    streakLabel = new StringBuffer().append(streakLabel).append(" ").toString();
                    streakLabel = new StringBuffer().append(streakLabel).append(GameLogic.readStringFromTable(textData, 157)).toString();
                    uiSprites[1].drawString(graphics, streakLabel, 88, lineY, 17);
                }
            }
        } else
        {
            uiSprites[9].drawAnimation(graphics, 88, 95, 0, 0, 0);
        }
        if(uiSprites[9].isAnimationDone() && pendingAction && hintTimer == 0)
        {
            GameLogic.applyTurnResult();
            hasPendingScene();
        }
    }

    /**
     * Centres a panel on (88, 110) sized from string 90: twice the measured text width wide and
     * six line heights tall. The panel is shaded in the theme colour and outlined in black, and
     * the text is wrapped inside it.
     */
    public static final void drawHelpPanel()
    {
        graphics.setClip(0, 0, 176, 220);
        uiSprites[3].setPalette(4);
        uiSprites[3].measureString(GameLogic.readStringFromTable(textData, 90));
        // Font.textWidth comes from the measureString call just above, so that call must stay
        // first.
        int panelW = Font.textWidth << 1;
        int panelH = Font.lineHeight * 6;
        GameScreen.drawShadedPanel(graphics, themeColorA[currentScreen], 88 - Font.textWidth, 110 - (panelH / 2), panelW, panelH, 50);
        graphics.setColor(0);
        graphics.drawRect(88 - Font.textWidth, 110 - (panelH / 2), panelW - 1, panelH - 1);
        uiSprites[3].drawWrapped(graphics, GameLogic.readStringFromTable(textData, 90), 88, 110, 158, 110, -1, true);
        GameLogic.setPendingPoints(-5, -5);
    }

    /**
     * Draws a chart frame: an optional white grid area, the two axes with arrowheads, optional x
     * ticks numbered from volumeSoundBase, and y ticks labelled with sprite frames or multiples of
     * 20, plus the axis labels. barRight and barBottom stay set to the end of the x axis and the
     * top of the y axis after the call.
     */
    public static final void drawChart(int originX, int originY, int cellW, int cellH, boolean showTicksX, boolean showTicksY, int tickColumns, int tickRows, int barWidth, int barBaseY, boolean showBars, int volumeSoundBase, int frameColor, String rowLabel, String colLabel)
    {
        barRight = originX + cellW + barWidth;
        // The y axis reaches 100 pixels above the origin, or 90 pixels when the current GameLogic
        // command is 8.
        barBottom = GameLogic.getCurrentCommand() == 8 ? (originY - 100) + 10 : originY - 100;
        if(showBars)
        {
            graphics.setColor(-1);
            graphics.fillRect(originX, originY - cellH - 2, cellW + 3, cellH + 2);
            graphics.setColor(11331071);
            for(int xi = 0; xi <= tickColumns; xi++)
            {
                // Vertical grid lines are drawn every cellW / tickColumns pixels, one more line
                // than there are columns so that both edges are drawn.
                graphics.drawLine(originX + 1 + (cellW / tickColumns) * xi, originY - 1, originX + 1 + (cellW / tickColumns) * xi, (originY - cellH) - 1);
            }

            for(int yi = 0; yi <= tickRows; yi++)
            {
                graphics.setColor(11331071);
                graphics.drawLine(originX + 1, (originY - 1) - (cellH / tickRows) * yi, (originX + cellW) - 1 + 1, (originY - 1) - (cellH / tickRows) * yi);
                graphics.setColor(0);
                for(int xi = 0; xi <= tickColumns; xi++)
                {
                    // Zero-length lines plot single black dots where the grid lines cross.
                    graphics.drawLine(originX + 1 + (cellW / tickColumns) * xi, (originY - 1) - (cellH / tickRows) * yi, originX + 1 + (cellW / tickColumns) * xi, (originY - 1) - (cellH / tickRows) * yi);
                }

            }

        }
        graphics.setColor(0);
        graphics.drawLine(originX - 1, originY + 1, originX - 1, barBottom);
        graphics.drawLine(originX - 1, originY + 1, barRight, originY + 1);
        // These two short lines and the two below them form the arrowheads at the right end of the
        // x axis and the top of the y axis.
        graphics.drawLine(barRight - 1, originY, barRight - 1, originY + 2);
        graphics.drawLine(barRight - 2, originY - 1, barRight - 2, originY + 3);
        graphics.drawLine(originX - 2, barBottom + 1, originX, barBottom + 1);
        graphics.drawLine(originX - 3, barBottom + 2, originX + 1, barBottom + 2);
        graphics.setColor(9348032);
        if(showTicksX)
        {
            uiSprites[1].setPalette(6);
            for(int xi = 0; xi <= tickColumns; xi++)
            {
                graphics.fillRect(originX + 1 + xi * (cellW / tickColumns), originY + 3, 1, 2);
                if(volumeSoundBase >= 0)
                {
                    uiSprites[1].drawNumber(graphics, volumeSoundBase + xi, originX + 1 + xi * (cellW / tickColumns), originY + 6, 17);
                }
            }

            uiSprites[1].drawString(graphics, rowLabel, barRight + 1, originY + 1, 6);
        }
        if(showTicksY)
        {
            uiSprites[1].setPalette(6);
            int stepY = cellH / tickRows;
            // Keeps y ticks at least 10 pixels apart; with cellH 60 and 10 rows, the step rises
            // from 6 to 10.
            if(stepY < 10)
            {
                stepY = 10;
            }
            for(int yi = 0; yi <= tickRows; yi++)
            {
                graphics.fillRect(originX - 4, (originY - 1) - yi * stepY, 2, 1);
                if(yi <= 0)
                {
                    continue;
                }
                // Style 1 uses sprite frames counting down from 7 at the first tick; style 2
                // prints 20, 40, 60 and so on.
                if(frameColor == 1)
                {
                    frameSprites[0].drawFrame(graphics, 8 - yi, (originX - 4 - 1) - 5 + 0, (originY - 1) - yi * stepY, 0, 0, 0);
                } else
                if(frameColor == 2)
                {
                    uiSprites[1].drawNumber(graphics, 20 + (yi - 1) * 20, originX - 4 - 1, originY - yi * stepY, 10);
                }
            }

            uiSprites[1].measureString(colLabel);
            int centerX = originX - (Font.textWidth / 2);
            // The label is centred on the y axis but kept at least 8 pixels from the left edge.
            if(centerX < 8)
            {
                centerX = 8;
            }
            uiSprites[1].drawString(graphics, colLabel, centerX + 0, barBottom - 1, 36);
        }
    }

    /**
     * Draws a frame borderThickness thick around the inner rectangle, then a dark outline with cut
     * corners. Each nested rectangle is one pixel wider per side and two pixels shorter: with
     * thickness 2, the layers are (x, y - 2, w, h + 2) and (x - 1, y - 1, w + 2, h), which leaves
     * the corners stepped.
     */
    public static final void drawFrameRect(int innerX, int innerY, int innerWidth, int innerHeight, int borderThickness, int frameColor)
    {
        graphics.setColor(frameColor);
        for(int i = 0; i < borderThickness; i++)
        {
            graphics.drawRect(innerX - i, (innerY - borderThickness) + i, innerWidth + (i * 2), innerHeight + (borderThickness - (i * 2)));
        }

        graphics.setColor(0x444444);
        graphics.drawLine(innerX - borderThickness, (innerY + innerHeight) - borderThickness, innerX - borderThickness, innerY);
        graphics.drawLine(innerX - borderThickness, innerY, innerX + 1, innerY - borderThickness - 1);
        graphics.drawLine(innerX + 1, innerY - borderThickness - 1, (innerX + innerWidth) - 1, innerY - borderThickness - 1);
        graphics.drawLine((innerX + innerWidth) - 1, innerY - borderThickness - 1, innerX + innerWidth + borderThickness, innerY);
        graphics.drawLine(innerX + innerWidth + borderThickness, innerY, innerX + innerWidth + borderThickness, (innerY + innerHeight) - borderThickness);
        graphics.drawLine(innerX + innerWidth + borderThickness, (innerY + innerHeight) - borderThickness, (innerX + innerWidth) - 1, innerY + innerHeight + 1);
        graphics.drawLine((innerX + innerWidth) - 1, innerY + innerHeight + 1, innerX + 1, innerY + innerHeight + 1);
        graphics.drawLine(innerX + 1, innerY + innerHeight + 1, innerX - borderThickness, (innerY + innerHeight) - borderThickness);
    }

    /**
     * Draws banner sprite frame 1 with a blinking palette when highlighted. Around it goes a 160
     * by 30 frame whose left edge is 80 pixels left of centerX and whose top is at centerY.
     */
    public static final void drawTitleBanner(int centerX, int centerY, int frameIndex, boolean highlighted)
    {
        if(highlighted && flashOn)
        {
            centerX++;
            centerY++;
        }
        // Pressing or holding any key restarts the blink, so the highlight is lit right after
        // input.
        if((keysDown | repeatKey) != 0)
        {
            blinkTicks = 0;
        }
        // The lit palette frameIndex shows for ten of every twenty ticks and the dim palette 6 +
        // frameIndex otherwise. A highlighted banner at blinkTicks 13 uses the dim palette, as
        // does any banner that is not highlighted.
        int stateOffset = (highlighted && (blinkTicks % 20) < 10) ? frameIndex : 6 + frameIndex;
        uiSprites[15].setPalette(stateOffset);
        uiSprites[15].drawFrame(graphics, 1, centerX, centerY, 0, 0, 0);
        int left = centerX - 80;
        int top = centerY;
        int width = 160;
        int height = 30;
        drawFrameRect(left, top, width, height, 2, 0xeeeeee);
    }

    /**
     * Same as drawTitleBanner, with sprite frame 2 and a frame 15 pixels high.
     */
    public static final void drawSmallBanner(int centerX, int centerY, int frameIndex, boolean highlighted)
    {
        if(highlighted && flashOn)
        {
            centerX++;
            centerY++;
        }
        if((keysDown | repeatKey) != 0)
        {
            blinkTicks = 0;
        }
        int stateOffset = (highlighted && (blinkTicks % 20) < 10) ? frameIndex : 6 + frameIndex;
        uiSprites[15].setPalette(stateOffset);
        uiSprites[15].drawFrame(graphics, 2, centerX, centerY, 0, 0, 0);
        int left = centerX - 80;
        int top = centerY;
        int width = 160;
        int height = 15;
        drawFrameRect(left, top, width, height, 2, 0xeeeeee);
    }

    /**
     * Same pattern, with sprite frame 3 and a 102 by 15 frame starting 51 pixels left of centerX.
     */
    public static final void drawWideBanner(int centerX, int centerY, int frameIndex, boolean highlighted)
    {
        if(highlighted && flashOn)
        {
            centerX++;
            centerY++;
        }
        if((keysDown | repeatKey) != 0)
        {
            blinkTicks = 0;
        }
        int stateOffset = (highlighted && (blinkTicks % 20) < 10) ? frameIndex : 6 + frameIndex;
        uiSprites[15].setPalette(stateOffset);
        uiSprites[15].drawFrame(graphics, 3, centerX, centerY, 0, 0, 0);
        int left = centerX - 51;
        int top = centerY;
        int width = 102;
        int height = 15;
        drawFrameRect(left, top, width, height, 2, 0xeeeeee);
    }

    /**
     * Paints a 15-pixel band at y 2 in the level colour, with white strips above it (y 0 to 1) and
     * below it (y 17 to 19).
     */
    public static final void drawHeader(int colorIndex, boolean showAccent)
    {
        /* colorIndex selects the band colour. */
        if(GameSettings.defaultThemeOnly)
        {
            // The default-theme setting forces the first colour for every screen.
            colorIndex = 0;
        }
        graphics.setColor(levelColors[colorIndex]);
        graphics.fillRect(0, 2, 176, 15);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 176, 2);
        graphics.fillRect(0, 17, 176, 3);
    }

    /**
     * Starts a timer of the given type with a limit in seconds and zero time elapsed; updateTimer
     * and drawTimer read these fields.
     */
    public static final void setTimer(int type, int limitSeconds)
    {
        timerType = type;
        timerSeconds = limitSeconds;
        timerElapsedMs = 0;
    }

    /**
     * Advances a type 1 timer by the frame time, plays warning sounds as time runs low and reports
     * expiry. Once the elapsed time passes the limit it returns true on every call, and it ends
     * the level through GameLogic when no extra lives are left.
     */
    public static final boolean updateTimer(boolean drawOverlay)
    {
        if(timerStatus == 0 || (timerStatus == 2 && !drawOverlay))
        {
            return false;
        }
        // Whole seconds left, truncated: a limit of 30 with 16400 ms elapsed gives 14, which
        // selects warning sound 1; 5 or fewer selects sound 0.
        int remaining = timerSeconds - timerElapsedMs / 1000;
        long delta = frameDelta;
        if(timerStatus == 3 && !drawOverlay)
        {
            // Status 3 halves the time credited when no overlay is drawn, so a 100 ms frame adds
            // 50.
            delta = frameDelta >> 1;
        }
        switch(timerType)
        {
        case 1:
            if(remaining <= 5)
            {
                playSound(0);
            } else
            if(remaining <= 15)
            {
                playSound(1);
            }
            if(!timerFrozen)
            {
                // The long delta is narrowed back to int by the compound assignment.
                timerElapsedMs += delta;
            }
            // The test is strictly greater, so with a 30-second limit expiry begins at 30001 ms.
            if(timerElapsedMs > timerSeconds * 1000)
            {
                playSound(2);
                if(extraLives == 0)
                {
                    GameLogic.finishLevel();
                }
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Draws the remaining seconds as two digit frames at x 2 and x 13. The count is clamped at 0,
     * and the digits blink once 15 seconds or fewer remain.
     */
    public static final void drawTimer()
    {
        switch(timerType)
        {
        case 0:
            return;

        case 1:
        case 2:
        case 3:
            int remaining = timerSeconds - timerElapsedMs / 1000;
            if(remaining < 0)
            {
                remaining = 0;
            }
            boolean lowTime = remaining <= 15;
            boolean flash = false;
            if(lowTime)
            {
                uiSprites[7].setPalette(2);
                // Bit 0x200 of the elapsed count flips every 512 ms, so the digits vanish for 512
                // ms and then reappear for 512 ms.
                if((timerElapsedMs & 0x200) == 0)
                {
                    flash = true;
                }
            } else
            {
                uiSprites[7].setPalette(3);
            }
            if(!flash)
            {
                // Tens first, then units: 27 seconds draws frames 2 and 7.
                uiSprites[6].drawFrame(graphics, remaining / 10, 2, 9, 0, 0, 0);
                uiSprites[6].drawFrame(graphics, remaining % 10, 13, 9, 0, 0, 0);
            }
            break;
        }
    }

    /**
     * Clears the sequence position; restartSequence still has to run before drawSequence plays
     * anything.
     */
    public static final void resetSequence()
    {
        sequenceIndex = 0;
        sequenceLength = 0;
        sequenceTicks = 0;
    }

    /**
     * Rewinds to the first entry, loads its repeat count minus one and starts its animation;
     * sequenceSprite, sequenceFrames and sequenceDelays must already be set.
     */
    public static final void restartSequence()
    {
        sequenceIndex = 0;
        sequenceTicks = sequenceDelays[sequenceIndex] - 1;
        sequenceSprite.setAnimation(sequenceFrames[sequenceIndex], false);
    }

    /**
     * Plays the animations in sequenceFrames one after another, each repeated as many times as its
     * sequenceDelays entry. An entry whose delay is 0 or less repeats forever. With delays {2, 1},
     * the first animation plays twice before the second one starts.
     */
    public static final void drawSequence(Graphics gfx, int x, int y)
    {
        if(!textVisible)
        {
            return;
        }
        if(sequenceSprite.isAnimationDone())
        {
            if(sequenceDelays[sequenceIndex] > 0)
            {
                if(sequenceTicks == 0)
                {
                    sequenceIndex++;
                    sequenceTicks = sequenceDelays[sequenceIndex] - 1;
                } else
                {
                    sequenceTicks--;
                }
            }
            sequenceSprite.setAnimation(sequenceFrames[sequenceIndex], false);
        }
        sequenceSprite.drawAnimation(gfx, x, y, 0, 0, 0);
    }

    /**
     * Places both cursor copies at the same point; drawTitleAndSubtitle draws the sequence at
     * cursorScreenX and cursorScreenY.
     */
    public static final void setCursorPos(int x, int y)
    {
        cursorScreenX = x;
        cursorX2 = x;
        cursorScreenY = y;
        cursorY2 = y;
    }

    public static final void setTitleSprite(Font font, int frame)
    {
        titleSprite = font;
        titleFrame = frame;
    }

    /**
     * By the code, drawTitleAndSubtitle uses anchorX as the top y of the band and anchorY as its
     * bottom y.
     */
    public static final void setAnchor(int x, int y)
    {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Draws the themed band between the anchor values, the title text at its top and the subtitle
     * below it, then the animated sequence at the cursor. The subtitle gets whatever vertical room
     * the rendered title leaves.
     */
    public static final void drawTitleAndSubtitle(Graphics gfx, int themeIndex, int textX)
    {
        if(themeIndex < 0 || themeIndex == 5 || themeIndex == 6)
        {
            themeIndex = 0;
        }
        if(!textVisible)
        {
            return;
        }
        int top = anchorX;
        int bottom = anchorY;
        int unusedOffset = 0;
        // Either palette setting turns themes off and falls back to theme 0.
        if(!GameSettings.defaultThemeOnly && !GameSettings.simplePalette)
        {
            drawThemeBand(themeIndex, top, bottom);
        } else
        {
            drawThemeBand(0, top, bottom);
        }
        top += 5;
        titleSprite.setPalette(titleFrame);
        if(titleText != "")
        {
            // The title area runs from textX to x 169 and leaves one title-font line free at the
            // bottom of the band.
            titleSprite.drawPage(graphics, titleText, textX, top, 169 - textX, bottom - top - ((titleSprite.metrics[0] & 0xff) + titleSprite.lineSpacing), 0, true, 20);
        }
        subtitleSprite.setPalette(subtitleFrame);
        // The title's height is its rendered line count, read from Font.lineCount after the
        // drawPage above, times its line height, plus one subtitle line height, minus 1. It
        // therefore depends on that drawPage having run first.
        int titleHeight = titleText == "" ? 0 : (subtitleSprite.metrics[0] & 0xff) + subtitleSprite.lineSpacing + Font.lineCount * ((titleSprite.metrics[0] & 0xff) + titleSprite.lineSpacing) - 1;
        Font.textClipped = false;
        // blinkCounter is passed to drawPage. It advances on every second frame while drawPage
        // returns a positive value, and goes back to 0 when it does not.
        if(subtitleSprite.drawPage(graphics, subtitleText, textX, top + titleHeight + 0, 169 - textX + 5, bottom - top - (((subtitleSprite.metrics[0] & 0xff) + subtitleSprite.lineSpacing) >> 1) - titleHeight + subtitleSprite.lineSpacing - 5, blinkCounter, true, 20) > 0)
        {
            blinkToggle = !blinkToggle;
            if(blinkToggle)
            {
                blinkCounter++;
            }
        } else
        {
            blinkCounter = 0;
        }
        drawSequence(gfx, cursorScreenX, cursorScreenY);
    }

    static final boolean isPaused()
    {
        return gamePaused;
    }

    static final void setPaused(boolean flag)
    {
        gamePaused = flag;
    }

    static final void setTextVisible(boolean flag)
    {
        textVisible = flag;
    }

    public static final void resetHold()
    {
        holdStep = 0;
        holdTicks = 0;
    }

    /**
     * Records a turn through playTurn; playClip chooses between its success and failure branches.
     */
    public static final void advanceTurn(boolean playClip)
    {
        playTurn(playClip, true);
    }

    /**
     * Scores one turn. With playClip true it adds damage from the tables, scales it by the tilt
     * window and the streak, plays a sound and adds reward points. Otherwise it subtracts damage,
     * breaks the streak, removes reward points, plays sound 5 and vibrates. Either way it then
     * adds the damage to energy, moves power, recomputes the tilt window and refreshes
     * displayScore.
     */
    public static final void playTurn(boolean playClip, boolean showResult)
    {
        playCount++;
        // tilt holds this turn's value here; it is reset to -1 at the end.
        playTime += tilt;
        int unusedA = 0;
        int unusedB = 0;
        // Tells drawFeedbackPanel to restart its result animation.
        refreshPending = true;
        int damage = 0;
        if(playClip)
        {
            shotCount++;
            if(playMode == 0)
            {
                // Power picks one of three damage entries for the current scene: 0 to 33, 34 to
                // 66, or 67 and up. With levelTable[1] = 8, levelTable[2] = 3 and scene 17, power
                // 50 reads index 3 + 8 + 6 + 1 = 18.
                if(power <= 33)
                {
                    damage += levelTable[3 + levelTable[1] + (levelTable[2] * (sceneStack[sceneHead] - 15)) + 0];
                } else
                if(power <= 66)
                {
                    damage += levelTable[3 + levelTable[1] + (levelTable[2] * (sceneStack[sceneHead] - 15)) + 1];
                } else
                {
                    damage += levelTable[3 + levelTable[1] + (levelTable[2] * (sceneStack[sceneHead] - 15)) + 2];
                }
            } else
            {
                // power / 34 gives band 0 for 0 to 33, 1 for 34 to 67 and 2 from 68 up, so 67
                // falls in a different band here than in the level-table branch.
                damage += powerTable[power / 34];
            }
            int idx = -1;
            int scoreGain;
            // Below the window, damage is scaled by levelTable[3] percent with sound 7. Above it,
            // damage is scaled by levelTable[4] percent with no sound. Inside it, damage is
            // unscaled, the score gain is 100% and sound 6 plays.
            if(tilt < lowLimit)
            {
                direction = 1;
                damage = (levelTable[3] * damage) / 100;
                scoreGain = levelTable[9];
                idx = 7;
            } else
            if(tilt > highLimit)
            {
                direction = -1;
                damage = (levelTable[4] * damage) / 100;
                scoreGain = levelTable[10];
            } else
            {
                direction = 0;
                scoreGain = 100;
                idx = 6;
            }
            streak++;
            // Multipliers in percent apply from streak 5: levelTable[5] up to streak 9,
            // levelTable[6] up to 14, and levelTable[7] from 15.
            if(streak >= 5)
            {
                if(streak < 10)
                {
                    damage = (levelTable[5] * damage) / 100;
                } else
                if(streak < 15)
                {
                    damage = (levelTable[6] * damage) / 100;
                } else
                {
                    damage = (levelTable[7] * damage) / 100;
                }
            }
            int timeLeft = timerSeconds - timerElapsedMs / 1000;
            // Every fifth streak with more than 15 seconds left replaces the sound with 8, 9 or
            // 10: streak 5 gives 8, 10 gives 9, and 15 or more gives 10.
            if(timeLeft > 15 && (streak % 5) == 0 && timerSeconds - timerElapsedMs / 1000 > 15)
            {
                idx = 8 + (streak <= 15 ? (streak / 5) - 1 : 2);
            }
            if(idx >= 0)
            {
                playSound(idx);
            }
            moveCount++;
            // The reward is interpolated by power, then scaled by scoreGain percent: base 10,
            // range 30 and power 50 give 20, and a scoreGain of 100 adds 20 points.
            bonusPoints += (baseReward + ((rewardRange - baseReward) * power) / 100) * scoreGain / 100;
        } else
        {
            if(playMode == 0)
            {
                if(power <= 33)
                {
                    damage -= levelTable[3 + levelTable[1] + (levelTable[2] * (sceneStack[sceneHead] - 15)) + 0];
                } else
                if(power <= 66)
                {
                    damage -= levelTable[3 + levelTable[1] + (levelTable[2] * (sceneStack[sceneHead] - 15)) + 1];
                } else
                {
                    damage -= levelTable[3 + levelTable[1] + (levelTable[2] * (sceneStack[sceneHead] - 15)) + 2];
                }
            } else
            {
                damage -= powerTable[power / 34];
            }
            failCount++;
            streak = 0;
            // A failure removes the unscaled reward, and the total never goes below 0.
            bonusPoints -= baseReward + ((rewardRange - baseReward) * power) / 100;
            if(bonusPoints < 0)
            {
                bonusPoints = 0;
            }
            playSound(5);
            vibrate();
        }
        energy += damage;
        if(playClip)
        {
            // During a pending action power rises by 10 directly, without setClampedValue, up to
            // 100; otherwise it rises by one while below 99.
            if(pendingAction)
            {
                hintTimer--;
                bonusStreak++;
                power = (byte)Math.min(power + 10, 100);
            } else
            if(power < 99)
            {
                GameLogic.setClampedValue(power + 1);
            }
        } else
        if(pendingAction)
        {
            hintTimer--;
        } else
        if(power > 0)
        {
            GameLogic.setClampedValue(power - 1);
        }
        // The window moves linearly with power: lowMin 10, lowMax 30 and power 50 give lowLimit
        // 20.
        lowLimit = lowMin + (power * (lowMax - lowMin)) / 100;
        highLimit = highMin + (power * (highMax - highMin)) / 100;
        tilt = -1;
        displayScore = GameLogic.getScoreTier(bonusPoints);
    }

    /**
     * Stores the current time, in whole seconds, at offset 0x250 (592) of the save buffer;
     * syncSave calls this before every overwrite.
     */
    public static final void saveTimestamp()
    {
        writeInt(0x250, (int)(System.currentTimeMillis() / 1000L));
    }

    /**
     * Reads the statistics from their fixed save offsets into fields, and builds the text for the
     * day counter and the remaining pieces.
     */
    static final void loadStats()
    {
        if(GameLogic.readByte(641) == 0)
        {
            dailyText = GameLogic.readStringFromTable(textData, 620);
        } else
        {
            // Whole days since the epoch, compared with the day number stored at offset 774; a
            // negative gap shows as 0.
            int today = ((int)(((System.currentTimeMillis() / 1000L) / 60L) / 60L)) / 24;
            int remaining = today - GameLogic.readInt(774);
            if(remaining < 0)
            {
                remaining = 0;
            }
            dailyText = new StringBuffer().append(remaining).append(" ").append(GameLogic.readStringFromTable(textData, 618)).toString();
        }
        int bitCount = 0;
        int mask = GameLogic.readInt(541);
        // Counts the set bits among the low 15 bits at offset 541: a mask of 0b1011 has 3 set, so
        // the text reads 12.
        for(int i = 0; i < 15; i++)
        {
            bitCount += (mask >> i) & 1;
        }

        piecesLeftText = new StringBuffer().append("").append(15 - bitCount).toString();
        statStarsA = GameLogic.readInt(648);
        statStarsB = GameLogic.readInt(652);
        totalLevels = GameLogic.readInt(656);
        unlockedLevels = GameLogic.readInt(660);
        hintsUsed = GameLogic.readByte(664);
        soundPref = GameLogic.readByte(665);
        bestCombo = GameLogic.readInt(766);
        longestStreak = GameLogic.readInt(770);
        for(int i = 0; i < starRatings.length; i++)
        {
            starRatings[i] = GameLogic.readInt(666 + i * 4);
        }

        for(int i = 0; i < timeRecords.length; i++)
        {
            timeRecords[i] = GameLogic.readInt(746 + i * 4);
        }

    }

    /**
     * Writes the same fields back to the offsets that loadStats reads, leaving the day number at
     * 774 and the mask at 541 as they are. The buffer reaches storage only on a later
     * syncSave(true).
     */
    static final void saveStats()
    {
        writeInt(648, statStarsA);
        writeInt(652, statStarsB);
        writeInt(656, totalLevels);
        writeInt(660, unlockedLevels);
        writeByte(664, hintsUsed);
        writeByte(665, soundPref);
        writeInt(770, longestStreak);
        writeInt(766, bestCombo);
        for(int i = 0; i < starRatings.length; i++)
        {
            writeInt(666 + i * 4, starRatings[i]);
        }

        for(int i = 0; i < timeRecords.length; i++)
        {
            writeInt(746 + i * 4, timeRecords[i]);
        }

    }

    /**
     * Reports which soft key is down: 1 for mask 0x1000 and 2 for mask 0x2000, which mapKeyCode
     * produces for key codes 7 and 6 (or -7 and -6). When both are down, 0x1000 wins.
     */
    public static final boolean checkFireButton()
    {
        if((keysDown | repeatKey) != 0)
        {
            if((keysDown & 0x1000) != 0)
            {
                fireButton = 1;
                return true;
            }
            if((keysDown & 0x2000) != 0)
            {
                fireButton = 2;
                return true;
            }
        }
        fireButton = 0;
        return false;
    }

    /**
     * Draws a 66-pixel white square at the screen centre. While more than 1000 ms remain it shows
     * whole seconds, so 2500 shows 2; in the last second it shows string 88 in palette 2.
     */
    public static final void drawCountdown(int remaining)
    {
        int panelX = 88;
        int panelY = 110;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0xffffff);
        graphics.fillRect(panelX - 33, panelY - 33, 66, 66);
        graphics.setColor(0);
        graphics.drawRect(panelX - 33, panelY - 33, 65, 65);
        if(remaining > 1000)
        {
            uiSprites[7].setPalette(1);
            uiSprites[7].drawNumber(graphics, remaining / 1000, panelX, panelY, 3);
        } else
        {
            uiSprites[7].setPalette(2);
            uiSprites[7].drawString(graphics, GameLogic.readStringFromTable(textData, 88), panelX, panelY, 3);
            uiSprites[7].setPalette(1);
        }
    }

    /**
     * Returns true when isSecondChoice matches whether the level id plus one is in this list.
     * startLevel sets the ids so that this sum is 370 plus twice the level index, so every even
     * value from 370 to 468 can occur.
     */
    static final boolean isSpecialLevel()
    {
        switch(currentLevelId + 1)
        {
        case 370:
        case 374:
        case 376:
        case 382:
        case 384:
        case 386:
        case 388:
        case 392:
        case 394:
        case 396:
        case 400:
        case 402:
        case 410:
        case 412:
        case 422:
        case 424:
        case 430:
        case 432:
        case 434:
        case 438:
        case 444:
        case 446:
        case 450:
        case 454:
        case 456:
        case 458:
        case 464:
        case 466:
            return isSecondChoice;
        }
        return !isSecondChoice;
    }

    /**
     * True for the listed ids; drawMenu uses it to pick strings 200 and 201 instead of 198 and
     * 199.
     */
    static final boolean isLevelMarked()
    {
        int id = currentLevelId + 1;
        return id == 370 || id == 372 || id == 378 || id == 382 || id == 390 || id == 392 || id == 394 || id == 396 || id == 398 || id == 404 || id == 414 || id == 416 || id == 418 || id == 420 || id == 422 || id == 426 || id == 440 || id == 442 || id == 444 || id == 446 || id == 456 || id == 468;
    }

    /**
     * Draws two lines centred at x 114, 17 pixels apart, only during the lit half of the blink
     * cycle.
     */
    static final void drawPrompt(String primary, String secondary, int yOffset)
    {
        if((blinkTicks % 20) < 10)
        {
            uiSprites[1].setPalette(6);
            uiSprites[1].drawString(graphics, primary, 114, 151 + yOffset, 17);
            uiSprites[1].drawString(graphics, secondary, 114, 168 + yOffset, 17);
        }
    }

    /**
     * Draws the lower menu area for the current menuState. State 0 shows two option buttons with a
     * blinking cursor, states 1 to 3 show prompt texts, and state 4 shows the option panel, which
     * is also used whenever playMode is 0 outside screens 3 and 4. Outside state 4 it then moves
     * the cursor toward its target and draws the title band.
     */
    public static final void drawMenu(boolean softMenu)
    {
        if(pendingAction)
        {
            menuState = 4;
        }
        graphics.setClip(0, 0, 176, 220);
        if(playMode == 0 && currentScreen != 3 && currentScreen != 4)
        {
            if(GameLogic.drawOptionPanel(blinkCounter))
            {
                blinkCounter++;
            } else
            {
                blinkCounter = 0;
            }
        } else
        {
            // In menu mode, state 0 draws nothing, not even the bonus indicators at the end.
            if(inMenu && menuState == 0)
            {
                return;
            }
            switch(menuState)
            {
            case 0:
                if(GameSettings.simplePalette)
                {
                    uiSprites[13].setPalette(isSecondChoice ? 1 : 0);
                } else
                {
                    // Each screen owns two palettes, 2n and 2n + 1, and the two buttons swap them
                    // with the selection: on screen 2 with the second choice, the top button gets
                    // 5 and the bottom one 4.
                    uiSprites[13].setPalette(isSecondChoice ? 0 + 2 * currentScreen + 1 : 0 + 2 * currentScreen);
                }
                uiSprites[13].drawFrame(graphics, 0, 30, 145, 0, 0, 0);
                if(GameSettings.simplePalette)
                {
                    uiSprites[13].setPalette(isSecondChoice ? 0 : 1);
                } else
                {
                    uiSprites[13].setPalette(isSecondChoice ? 0 + 2 * currentScreen : 0 + 2 * currentScreen + 1);
                }
                uiSprites[13].drawFrame(graphics, 0, 30, 162, 0, 0, 0);
                GameLogic.setPendingPoints(-5, -3);
                uiSprites[1].setPalette(6);
                boolean marked = isLevelMarked();
                uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, marked ? 200 : 198), 131, 151, 24);
                uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, marked ? 201 : 199), 131, 168, 24);
                if((blinkTicks % 20) < 10)
                {
                    if(isSecondChoice)
                    {
                        if(marked)
                        {
                            uiSprites[1].measureString(GameLogic.readStringFromTable(textData, 200));
                        } else
                        {
                            uiSprites[1].measureString(GameLogic.readStringFromTable(textData, 198));
                        }
                    } else
                    if(marked)
                    {
                        uiSprites[1].measureString(GameLogic.readStringFromTable(textData, 201));
                    } else
                    {
                        uiSprites[1].measureString(GameLogic.readStringFromTable(textData, 199));
                    }
                    int fontWidth = Font.textWidth;
                    // The cursor sprite sits 10 pixels left of the selected option's text, whose
                    // width was just measured; it is drawn at y 153 for the top option and y 170
                    // for the bottom one.
                    drawSpriteOffset(uiSprites[10], 2, (131 - fontWidth) - 10, (isSecondChoice ? 145 : 162) + 8, 0, 0, 8);
                }
                break;

            case 1:
                drawPrompt(GameLogic.readStringFromTable(textData, 364), GameLogic.readStringFromTable(textData, 365), 0);
                break;

            case 2:
                setCursorPos(30, 194);
                drawPrompt(GameLogic.readStringFromTable(textData, 362), GameLogic.readStringFromTable(textData, 363), 0);
                break;

            case 3:
                setCursorPos(30, 194);
                uiSprites[1].setPalette(6);
                String message = GameLogic.readStringFromTable(textData, 366);
                message = new StringBuffer().append(message).append("|").append(isPaused() ? GameLogic.readStringFromTable(textData, 367) : GameLogic.readStringFromTable(textData, 368)).toString();
                uiSprites[1].drawWrapped(graphics, message, 114, 130, 92, 30, 0, true);
                uiSprites[9].drawFrame(graphics, isPaused() ? 1 : 0, 114, 159, 0, 0, 0);
                drawPrompt(GameLogic.readStringFromTable(textData, 364), GameLogic.readStringFromTable(textData, 365), 30);
                break;

            case 4:
                // As in the playMode 0 branch, a true result from drawOptionPanel advances
                // blinkCounter and a false result resets it.
                if(GameLogic.drawOptionPanel(blinkCounter))
                {
                    blinkCounter++;
                    break;
                }
                blinkCounter = 0;
                break;
            }
            if(menuState != 4)
            {
                GameLogic.moveTowardTarget();
                drawTitleAndSubtitle(graphics, currentScreen, 5);
            }
        }
        GameLogic.drawBonusIndicators();
    }

    /**
     * Draws the heading (string 320) and the wrapped text (string 321), then one line per menu
     * entry, 15 pixels apart from y 75. String 737 is added when playMode is 1 and extra lives are
     * left.
     */
    public static final void drawAboutScreen()
    {
        if(playMode == 1 && extraLives != 0)
        {
            GameLogic.readStringFromTable(textData, 602);
        } else
        {
            GameLogic.readStringFromTable(textData, 58 + currentScreen);
        }
        uiSprites[1].setPalette(8);
        uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, 320), 88, 32, 17);
        uiSprites[1].setPalette(6);
        uiSprites[1].drawWrapped(graphics, GameLogic.readStringFromTable(textData, 321), 88, 58, 176, 35, 0, true);
        uiSprites[1].setPalette(6);
        int col = 0;
        for(int i = 0; i < menuCount; i++)
        {
            uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, 0 + menuIds[i]), 88, 75 + i * 15, 17);
        }

        if(playMode == 1 && extraLives != 0)
        {
            uiSprites[1].drawString(graphics, GameLogic.readStringFromTable(textData, 737), 88, 135, 17);
        }
    }

    /**
     * With save byte 584 equal to 1, only screenTargetA is set, to riskSafe. Otherwise
     * screenTargetA gets riskNormal, and outside menu mode the method also advances the saved
     * level index, derives the level id, and resets the layout, target and sequence for the new
     * level.
     */
    public static final void startLevel(int riskSafe, int riskNormal)
    {
        if(saveBuffer[584] == 1)
        {
            screenTargetA = riskSafe;
            GameLogic.setPendingPoints(-5, -1);
            return;
        }
        screenTargetA = riskNormal;
        if(inMenu)
        {
            return;
        }
        // The index cycles through 0 to 49 and is written back, so 49 wraps to 0; index 3 gives
        // level id 375.
        int levelIndex = (GameLogic.readByte(647) + 1) % 50;
        writeByte(647, levelIndex);
        currentLevelId = 369 + (levelIndex << 1);
        GameLogic.resetCounters();
        setAnchor(2, 115);
        setCursorPos(0, 194);
        GameLogic.setTarget(30, 194);
        GameLogic.addEntry(0, 1);
        GameLogic.addEntry(3, 2);
        GameLogic.addEntry(0, 0);
        restartSequence();
        blinkCounter = 0;
        GameLogic.setPendingPoints(-5, -5);
    }

    /**
     * The range is inclusive, and masking the sign bit keeps the remainder non-negative, so
     * randomInt(1, 6) returns 1 to 6.
     */
    public static final int randomInt(int min, int max)
    {
        return (random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
    }

    /**
     * Clears progress. A full reset also rewrites profile bytes 7 to 18 and flags 641 and 646.
     * Every reset zeroes bytes 21 to 781, clears five slots through GameLogic and sets bytes 545
     * and 546 to 1, so bytes 0 to 20 survive a partial reset.
     */
    public static final void resetSaveData(boolean full)
    {
        if(full)
        {
            if(firstRun)
            {
                // Byte 18 is written only by the first full reset after the class loads, because
                // firstRun is cleared right after.
                writeByte(18, 1);
                firstRun = false;
            }
            writeName(7, "");
            writeByte(13, 2);
            // Stored low byte first: 1900 becomes 0x6C, then 0x07.
            writeShort(14, 1900);
            writeByte(16, 1);
            writeByte(17, 1);
            writeByte(641, 0);
            writeByte(646, 0);
        }
        for(int i = 21; i < 782; i++)
        {
            saveBuffer[i] = 0;
        }

        for(int i = 0; i < 5; i++)
        {
            GameLogic.setSlot(i, 0);
        }

        writeByte(545, 1);
        writeByte(546, 1);
        writeByte(590, 0);
        writeByte(591, 0);
    }

    public static final void writeByte(int offset, int value)
    {
        saveBuffer[offset] = (byte)value;
    }

    /**
     * 16 bits, low byte first; only the low 16 bits of value are kept.
     */
    public static final void writeShort(int offset, int value)
    {
        saveBuffer[offset] = (byte)(value & 0xff);
        saveBuffer[offset + 1] = (byte)(value >> 8 & 0xff);
    }

    /**
     * 32 bits written low byte first into offset to offset + 3.
     */
    public static final void writeInt(int offset, int value)
    {
        saveBuffer[offset] = (byte)(value & 0xff);
        saveBuffer[offset + 1] = (byte)(value >> 8 & 0xff);
        saveBuffer[offset + 2] = (byte)(value >> 16 & 0xff);
        saveBuffer[offset + 3] = (byte)(value >> 24 & 0xff);
    }

    /* Stores up to six characters, each shifted down by 32, padding with zeros. */
    public static final void writeName(int offset, String name)
    {
        // Bob is stored as 34, 79, 66, 0, 0, 0; characters past the sixth are dropped.
        int i = 0;
        while(i < 6)
        {
            if(i >= name.length())
            {
                writeByte(offset, 0);
            } else
            {
                writeByte(offset, name.charAt(i) - 32);
            }
            i++;
            offset++;
        }
    }

    /* Saves the buffer when save is true, otherwise loads it; returns false if there is nothing to load or the store fails. */
    public static final boolean syncSave(boolean save)
    {
        RecordStore store = null;
        try
        {
            // Opens the store, creating it when missing; one record holds the whole buffer.
            store = RecordStore.openRecordStore("/brain.sav", true);
            if(store.getNumRecords() <= 0)
            {
                if(!save)
                {
                    store.closeRecordStore();
                    return false;
                }
                // A fresh store receives the buffer as its first record, which the branches below
                // address as record 1.
                store.addRecord(saveBuffer, 0, 782);
            } else
            if(save)
            {
                // The timestamp goes into the buffer before the buffer is copied out, so every
                // save carries its own time.
                saveTimestamp();
                store.setRecord(1, saveBuffer, 0, 782);
            } else
            {
                // Loading overwrites saveBuffer in place from record 1.
                store.getRecord(1, saveBuffer, 0);
            }
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            // The store is closed if it was opened, and false is returned.
            if(store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch(Exception closeException) { }
            }
            return false;
        }
        return true;
    }

    /**
     * Drops the pending character: the backup is reset to the committed text, and no key is being
     * cycled any more.
     */
    static final void clearPendingChar()
    {
        inputTimer = 0;
        inputCursor = -1;
        inputSubIndex = 0;
        inputTextBackup = inputText;
    }

    /**
     * Keeps the pending character by copying the backup into inputText, then clears the pending
     * state.
     */
    public static final void commitPendingChar()
    {
        inputText = inputTextBackup;
        clearPendingChar();
    }

    /* Multi-tap text entry on the number keys. */
    static final void handleTextInput()
    {
        // When several digit keys are down, the highest one wins, because each later test
        // overwrites key.
        int key = -1;
        if((keysDown & 2) != 0)
        {
            key = 1;
        }
        if((keysDown & 4) != 0)
        {
            key = 2;
        }
        if((keysDown & 8) != 0)
        {
            key = 3;
        }
        if((keysDown & 0x10) != 0)
        {
            key = 4;
        }
        if((keysDown & 0x20) != 0)
        {
            key = 5;
        }
        if((keysDown & 0x40) != 0)
        {
            key = 6;
        }
        if((keysDown & 0x80) != 0)
        {
            key = 7;
        }
        if((keysDown & 0x100) != 0)
        {
            key = 8;
        }
        if((keysDown & 0x200) != 0)
        {
            key = 9;
        }
        // Mask 0x8000 comes from key code 3. With nothing pending it deletes the last committed
        // character; with a character pending it only discards that character.
        if((keysDown & 0x8000) != 0)
        {
            if(inputText.length() > 0 && inputTimer == 0)
            {
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            clearPendingChar();
        }
        if(key >= 0)
        {
            // Pressing the same key again cycles its letters: key 7 gives p, q, r, s, then p
            // again.
            if(key == inputCursor)
            {
                inputSubIndex = (inputSubIndex + 1) % keypadLetters[inputCursor].length;
            } else
            {
                // A different key first keeps the previous pending character.
                commitPendingChar();
                inputSubIndex = 0;
            }
            inputCursor = key;
            appendPendingChar(keypadLetters[inputCursor][inputSubIndex]);
            // Returning here skips the countdown, so each press restarts the full wait.
            return;
        }
        // The pending character commits after 27 frames without a digit press, about 1.5 seconds
        // at the 55 ms frame cap.
        if(inputTimer > 0)
        {
            inputTimer--;
            if(inputTimer == 0)
            {
                commitPendingChar();
            }
        }
    }

    /**
     * Builds the candidate text as the committed text plus the letter and restarts the commit
     * timer. At six committed characters nothing is added, which matches the six bytes that
     * writeName stores.
     */
    static final void appendPendingChar(char letter)
    {
        if(inputText.length() < 6)
        {
            inputTimer = 27;
            inputTextBackup = new StringBuffer().append(inputText).append(letter).toString();
        }
    }

    /**
     * Releases the player first, because releasePlayer clears sfxData, then takes the pooled clip
     * array as sfxData and empties the pool.
     */
    static final void takeSoundData()
    {
        releasePlayer();
        sfxData = pooledObjects;
        pooledObjects = null;
        Font.freeMemory();
    }

    /**
     * Stops the player only while it is in state 400 (Player.STARTED). It keeps both the player
     * and currentTrack, so showNotify can restart the same track.
     */
    static final void pauseSound()
    {
        if(sfxEnabled && player != null && player.getState() == 400)
        {
            try
            {
                player.stop();
                return;
            }
            catch(Exception exception)
            {
                return;
            }
        }
    }

    /**
     * Starts clip number track from sfxData unless sound is disabled or blocked. A clip already
     * playing is replaced only by a track with a larger levelCosts entry, and a new clip never
     * starts within 500 ms of the last start.
     */
    static final void playSound(int track)
    {
        if(track >= 0 && sfxEnabled && !GameSettings.soundBlocked)
        {
            // If the playing track's levelCosts entry is 2, a request for any track whose entry is
            // 2 or less is dropped.
            if(player != null && currentTrack >= 0 && player.getState() == 400 && levelCosts[track] <= levelCosts[currentTrack])
            {
                return;
            }
            if(player != null && track == currentTrack && player.getState() == 400)
            {
                lastPlayTime = frameStartTime;
                return;
            }
            if(player != null)
            {
                stopSound();
            }
            // The old player is stopped before this check, so a request inside the 500 ms window
            // silences the old clip without starting the new one.
            if(frameStartTime - lastPlayTime < 500L)
            {
                return;
            }
            lastPlayTime = frameStartTime;
            currentTrack = track;
            try
            {
                byte[] data = (byte[])sfxData[currentTrack];
                /* "RIFF" header marks a WAV clip, anything else is played as MIDI. */
                if(data[0] == 82 && data[1] == 73 && data[2] == 70 && data[3] == 70)
                {
                    player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                } else
                {
                    player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
                }
                // realize and then start on the new Player; Thread.yield lets other threads run
                // before the frame goes on.
                player.realize();
                player.start();
                Thread.yield();
                return;
            }
            catch(Exception exception)
            {
                return;
            }
        }
    }

    /**
     * Stops and closes the player if there is one; player ends up null even when stop or close
     * throws.
     */
    static final void stopSound()
    {
        try
        {
            if(player == null)
            {
                return;
            }
            player.stop();
            player.close();
            player = null;
        }
        catch(Exception exception) { }
        player = null;
    }

    /**
     * Stops, deallocates and closes the player, each in its own try so that one failure does not
     * skip the rest. It forgets the current track and clip data before asking Font to free memory.
     */
    static final void releasePlayer()
    {
        currentTrack = -1;
        sfxData = null;
        if(player == null)
        {
            return;
        }
        try
        {
            player.stop();
        }
        catch(Exception exception) { }
        try
        {
            player.deallocate();
        }
        catch(Exception exception) { }
        try
        {
            player.close();
        }
        catch(Exception exception) { }
        player = null;
        Font.freeMemory();
    }

    /**
     * Drops the player reference without stopping it; run calls this on shutdown.
     */
    static final void clearPlayer()
    {
        player = null;
    }

    /**
     * Vibrates for 30 ms through the MIDlet's Display when vibration is enabled; a failure is
     * ignored.
     */
    public static final void vibrate()
    {
        if(vibrateEnabled)
        {
            try
            {
                Display.getDisplay(GloftMBRC.instance).vibrate(30);
                return;
            }
            catch(Exception exception)
            {
                return;
            }
        }
    }

    /**
     * Installs this frame's key mask and tracks holds. While a key stays down, repeatCount grows
     * on each call, and from the fifth call repeatKey reports that key. A mask of exactly 4096 or
     * 8192 is passed to keyReleased at once, so it acts as a single press and never repeats.
     */
    public static final void updateKeys(int keys)
    {
        keysDown = keys;
        if(lastKeyCode != -1)
        {
            repeatCount++;
            if(repeatCount > 4)
            {
                repeatKey = lastKeyCode;
            } else
            {
                repeatKey = 0;
            }
        } else
        {
            repeatCount = 0;
            repeatKey = 0;
        }
        if(keysDown == 4096)
        {
            // mapKeyCode(4096) matches no case and returns 0, so this call only sets lastKeyCode
            // to -1, which ends the hold count.
            GloftMBRC.canvas.keyReleased(4096);
            return;
        }
        if(keysDown == 8192)
        {
            GloftMBRC.canvas.keyReleased(8192);
            return;
        }
    }

    /**
     * Appends a scene at the tail of the ring. With withReset and a scene other than 0 or 1,
     * scenes 1 and 0 are queued first, so pushing 20 this way queues 1, 0, 20. Returns false when
     * the ring is full; any scenes the recursive calls already queued stay queued.
     */
    public static final boolean pushScene(int scene, boolean withReset)
    {
        if(scene != 0 && scene != 1 && withReset)
        {
            if(!pushScene(1, true))
            {
                return false;
            }
            if(!pushScene(0, true))
            {
                return false;
            }
        }
        // One slot always stays empty so a full ring can be told apart from an empty one: with
        // head 5, the tail can advance only as far as 4.
        if((sceneTail + 1 & 0x1f) == sceneHead)
        {
            return false;
        }
        sceneStack[sceneTail] = scene;
        sceneTail = (sceneTail + 1) & 0x1f;
        sceneCount++;
        return true;
    }

    /**
     * Drops everything queued after the current scene, leaving only the head slot.
     */
    public static final void clearQueuedScenes()
    {
        sceneTail = (sceneHead + 1) % 32;
        sceneCount = 1;
    }

    /**
     * Returns the first queued scene after the head that is not 0 or 1, or -1 when there is none.
     */
    public static final int peekNextScene()
    {
        if(sceneHead != sceneTail)
        {
            for(int i = sceneHead + 1 & 0x1f; i != sceneTail; i = i + 1 & 0x1f)
            {
                if(sceneStack[i] != 0 && sceneStack[i] != 1)
                {
                    return sceneStack[i];
                }
            }

        }
        return -1;
    }

    /**
     * Returns true, and marks sceneDirty, when head and tail differ.
     */
    public static final boolean hasPendingScene()
    {
        if(sceneHead != sceneTail)
        {
            sceneDirty = true;
            return true;
        }
        return false;
    }

    /* Forwards a message to the handler of the current scene. */
    public static final void dispatchScene(int message)
    {
        // Scenes 15 to 29 go to GameScreen and the others to GameSettings; an id with no branch
        // here gets no message.
        if(sceneStack[sceneHead] == 0)
        {
            GameSettings.handleScene0(message);
            return;
        }
        if(sceneStack[sceneHead] == 1)
        {
            GameSettings.handleScene1(message);
            return;
        }
        if(sceneStack[sceneHead] == 2)
        {
            GameSettings.handleScene2(message);
            return;
        }
        if(sceneStack[sceneHead] == 106)
        {
            GameSettings.handleScene106(message);
            return;
        }
        if(sceneStack[sceneHead] == 3)
        {
            GameSettings.handleScene3(message);
            return;
        }
        if(sceneStack[sceneHead] == 5)
        {
            GameSettings.handleScene5(message);
            return;
        }
        if(sceneStack[sceneHead] == 6)
        {
            GameSettings.handleScene6(message);
            return;
        }
        if(sceneStack[sceneHead] == 40)
        {
            GameSettings.handleScene40(message);
            return;
        }
        if(sceneStack[sceneHead] == 7)
        {
            GameSettings.handleScene7(message);
            return;
        }
        if(sceneStack[sceneHead] == 100)
        {
            GameSettings.handleScene100(message);
            return;
        }
        if(sceneStack[sceneHead] == 1000)
        {
            GameSettings.handleScene1000(message);
            return;
        }
        if(sceneStack[sceneHead] == 101)
        {
            GameSettings.handleScene101(message);
            return;
        }
        if(sceneStack[sceneHead] == 8)
        {
            GameSettings.handleScene8(message);
            return;
        }
        if(sceneStack[sceneHead] == 11)
        {
            GameSettings.handleScene11(message);
            return;
        }
        if(sceneStack[sceneHead] == 12)
        {
            GameSettings.handleScene12(message);
            return;
        }
        if(sceneStack[sceneHead] == 13)
        {
            GameSettings.handleScene13(message);
            return;
        }
        if(sceneStack[sceneHead] == 141)
        {
            GameSettings.handleScene141(message);
            return;
        }
        if(sceneStack[sceneHead] == 14)
        {
            GameSettings.handleScene14(message);
            return;
        }
        if(sceneStack[sceneHead] == 140)
        {
            GameSettings.handleScene140(message);
            return;
        }
        if(sceneStack[sceneHead] == 15)
        {
            GameScreen.handleScene15(message);
            return;
        }
        if(sceneStack[sceneHead] == 16)
        {
            GameScreen.handleScene16(message);
            return;
        }
        if(sceneStack[sceneHead] == 17)
        {
            GameScreen.handleScene17(message);
            return;
        }
        if(sceneStack[sceneHead] == 18)
        {
            GameScreen.handleScene18(message);
            return;
        }
        if(sceneStack[sceneHead] == 19)
        {
            GameScreen.handleScene19(message);
            return;
        }
        if(sceneStack[sceneHead] == 20)
        {
            GameScreen.handleScene20(message);
            return;
        }
        if(sceneStack[sceneHead] == 24)
        {
            GameScreen.handleScene24(message);
            return;
        }
        if(sceneStack[sceneHead] == 25)
        {
            GameScreen.handleScene25(message);
            return;
        }
        if(sceneStack[sceneHead] == 26)
        {
            GameScreen.handleScene26(message);
            return;
        }
        if(sceneStack[sceneHead] == 21)
        {
            GameScreen.handleScene21(message);
            return;
        }
        if(sceneStack[sceneHead] == 22)
        {
            GameScreen.handleScene22(message);
            return;
        }
        if(sceneStack[sceneHead] == 23)
        {
            GameScreen.handleScene23(message);
            return;
        }
        if(sceneStack[sceneHead] == 27)
        {
            GameScreen.handleScene27(message);
            return;
        }
        if(sceneStack[sceneHead] == 28)
        {
            GameScreen.handleScene28(message);
            return;
        }
        if(sceneStack[sceneHead] == 29)
        {
            GameScreen.handleScene29(message);
            return;
        }
        if(sceneStack[sceneHead] == 10)
        {
            GameSettings.handleScene10(message);
            return;
        }
        if(sceneStack[sceneHead] == 9)
        {
            GameSettings.handleScene9(message);
            return;
        }
        if(sceneStack[sceneHead] == 41)
        {
            GameSettings.handleScene41(message);
            return;
        }
        if(sceneStack[sceneHead] == 44)
        {
            GameSettings.handleScene44(message);
            return;
        }
        if(sceneStack[sceneHead] == 55)
        {
            GameSettings.handleScene55(message);
            return;
        }
        if(sceneStack[sceneHead] == 56)
        {
            GameSettings.handleScene56(message);
            return;
        }
    }

    /**
     * Switches to full-screen mode and runs the game's one-time initialisation before any frame is
     * painted.
     */
    public GameState()
    {
        setFullScreenMode(true);

        GameLogic.initGame();
        Font.freeMemory();
    }

    /**
     * Serves two roles, chosen by bit 1 of threadFlags. The first call sets the bit and becomes
     * the frame loop. A later call made while the bit is set becomes a loader, pulling items
     * through GameLogic.loadNextItem until loadedCount reaches loadTotal. The frame loop repaints
     * unless bit 2 is set, and it shuts the MIDlet down once bit 1 is cleared.
     */
    public final void run()
    {
        if((threadFlags & 1) != 0)
        {
            while(loadTotal >= -1 && loadedCount < loadTotal) 
            {
                GameLogic.loadNextItem();
                Thread.yield();
            }
            return;
        }
        threadFlags |= 1;
        while((threadFlags & 1) != 0) 
        {
            prevFrameTime = frameStartTime;
            frameStartTime = System.currentTimeMillis();
            frameDelta = frameStartTime - prevFrameTime;
            // A gap over 300 ms, or a clock going backwards, counts as a 100 ms frame, so a
            // suspension does not drain timers all at once.
            if(frameDelta > 300L || frameDelta < 0L)
            {
                frameDelta = 100L;
            }
            // A stall over 2 seconds in scenes 15 to 29, 5 or 6 is handled as if the canvas had
            // been hidden and shown again, and that frame is credited no time.
            if(System.currentTimeMillis() - prevFrameTime > 2000L)
            {
                int sceneId = sceneStack[sceneHead];
                if((sceneId >= 15 && sceneId <= 29) || sceneId == 6 || sceneId == 5)
                {
                    prevFrameTime = System.currentTimeMillis();
                    frameDelta = 0L;
                    hideNotify();
                    showNotify();
                }
            }
            if((threadFlags & 2) == 0)
            {
                repaint();
                // Calling serviceRepaints after repaint makes the paint finish before the loop
                // sleeps.
                Thread.yield();
                serviceRepaints();
            }
            try
            {
                /* Cap the loop at one frame per 55 ms. */
                long workTime = System.currentTimeMillis() - frameStartTime;
                if(workTime < 55L && workTime >= 0L)
                {
                    Thread.sleep(55L - workTime);
                }
            }
            catch(Exception exception) { }
        }
        // Shutdown order: drop the player, release the display, then destroy the MIDlet.
        clearPlayer();
        Display.getDisplay(GloftMBRC.instance).setCurrent(null);
        GloftMBRC.instance.destroyApp(true);
    }

    /**
     * Hands all drawing to GameLogic.paintGame. An Error thrown there is printed and ends this
     * paint, while exceptions are not caught here.
     */
    public final void paint(Graphics g)
    {
        try
        {
            GameLogic.paintGame(g);
        }
        catch(Error e)
        {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Resumes repainting when the canvas becomes visible again, and forgets any key state left
     * over so no key stays stuck. In scenes 5 to 12, in 41 when the next slot is one of those, and
     * in 44, it restarts the current track. Finally it sends message 6 to the current scene.
     */
    public final void showNotify()
    {
        threadFlags &= ~2;
        if((keysPressedMask | keysReleasedMask | lastKeyCode | repeatCount | keysDown | repeatKey) != 0)
        {
            repeatKey = 0;
            keysDown = 0;
            repeatCount = 0;
            lastKeyCode = 0;
            keysReleasedMask = 0;
            keysPressedMask = 0;
        }
        if((sceneStack[sceneHead] >= 5 && sceneStack[sceneHead] <= 12) || (sceneStack[sceneHead] == 41 && sceneStack[(sceneHead + 1) % 32] >= 5 && sceneStack[(sceneHead + 1) % 32] <= 12) || sceneStack[sceneHead] == 44)
        {
            stopSound();
            playSound(currentTrack);
        }
        dispatchScene(6);
    }

    /**
     * Prepares for the canvas being hidden. It queues command 40 for scenes 15 to 29 when
     * cachedLevel is above 1, halts sound and sets bit 2 to stop repaints. It also clears
     * pendingReset in scene 40 unless the slot before is 41, and clears flags[0] in scene 55.
     */
    public final void hideNotify()
    {
        if(sceneStack[sceneHead] >= 15 && sceneStack[sceneHead] <= 29 && cachedLevel > 1)
        {
            GameLogic.pushCommand(40);
        }
        if((sceneStack[sceneHead] >= 5 && sceneStack[sceneHead] <= 12) || (sceneStack[sceneHead] == 41 && sceneStack[(sceneHead + 1) % 32] >= 5 && sceneStack[(sceneHead + 1) % 32] <= 12) || sceneStack[sceneHead] == 44)
        {
            pauseSound();
        } else
        {
            stopSound();
        }
        stopSound();
        threadFlags |= 2;
        if(sceneStack[sceneHead] == 40 && sceneStack[(sceneHead + 31) % 32] != 41)
        {
            pendingReset = 0;
        }
        if(sceneStack[sceneHead] == 55 && flags != null)
        {
            flags[0] = 0;
        }
    }

    /**
     * Adds the mapped bit to the pressed mask and records it as the held key.
     */
    protected final void keyPressed(int keyCode)
    {
        int code = mapKeyCode(keyCode);
        keysPressedMask |= code;
        lastKeyCode = code;
    }

    /**
     * Adds the mapped bit to the released mask and ends the hold, so updateKeys resets its repeat
     * counter.
     */
    protected final void keyReleased(int keyCode)
    {
        int code = mapKeyCode(keyCode);
        keysReleasedMask |= code;
        lastKeyCode = -1;
    }

    /**
     * Turns a device key code into one bit of the game's key mask, or 0 for unknown codes.
     * Negative codes are folded to positive, so -6 and 6 give the same bit. The MIDP codes
     * KEY_NUM0 to KEY_NUM9 (48 to 57) map to bits 1 to 512, KEY_STAR (42) to 2048 and KEY_POUND
     * (35) to 1024.
     */
    protected final int mapKeyCode(int keyCode)
    {
        if(keyCode < 0)
        {
            keyCode = -keyCode;
        }
        switch(keyCode)
        {
        case 1:
            return 16384;

        case 2:
            return 131072;

        case 3:
            return 32768;

        case 4:
            return 65536;

        case 5:
        case 23:
            return 262144;

        case 6:
            return 8192;

        case 7:
            return 4096;

        case 35:
            return 1024;

        case 42:
            return 2048;

        case 48:
            return 1;

        case 49:
            return 2;

        case 50:
            return 4;

        case 51:
            return 8;

        case 52:
            return 16;

        case 53:
            return 32;

        case 54:
            return 64;

        case 55:
            return 128;

        case 56:
            return 256;

        case 57:
            return 512;

        case 100:
            return 524288;

        case 101:
            return 1048576;
        }
        return 0;
    }

    /**
     * Replaces the first occurrence of from, so replacing % with 1 in a%b gives a1b. from must
     * occur in text, otherwise the -1 from indexOf makes substring throw.
     */
    public static final String replaceFirst(String text, String from, String to)
    {
        int idx = text.indexOf(from);
        text = new StringBuffer().append(text.substring(0, idx)).append(to).append(text.substring(idx + from.length())).toString();
        return text;
    }

    /**
     * Fills the theme and level colour tables and sets the sound, vibration and random defaults;
     * currentTrack starts at -1, so no track counts as playing.
     */
    static
    {
        String[] bulletTimeFlags = {
            "OFF", "NORMAL", "PAUSED", "BULLET TIME"
        };
        initDone = false;
        firstRun = true;
        themeColorA = (new int[] {
            3692177, 8794430, 7689500, 2973241, 9253345
        });

        themeColorB = (new int[] {
            3957247, 10892089, 14925343, 3397177, 10050038
        });

        themeColorC = (new int[] {
            6210303, 16729689, 16765505, 9699169, 6098851
        });

        altThemeA = (new int[] {
            435199, 14241374, 11824433, 1292120, 10050038
        });

        altThemeB = (new int[] {
            418553, 12331838, 8668439, 166461, 6098851
        });

        themeColorD = (new int[] {
            7328255, 15967151, 15969657, 6091920, 13280255
        });

        int palette[] = {
            18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
        };
        // Twelve header colours, one for each colorIndex of drawHeader.
        levelColors = (new int[] {
            116472, 16076146, 13468247, 4381027, 12023807, 9347757, 2191615, 12059695, 8144434,
            2586946, 8072641, 7765136
        });

        unlockCosts = new int[5];
        soundFlag = true;
        menuIds = new int[5];
        currentTrack = -1;
        lastPlayTime = 0L;
        random = new Random();
        blinkTicks = 0;
        sfxEnabled = true;
        vibrateEnabled = true;
    }
}
