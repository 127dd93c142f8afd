/*
 * Runs the menu, result and summary screens of the game as static handlers, each switched on a
 * phase number: 0 prepares state, 1 reads keys and advances a sub-state machine, 2 paints with
 * MIDP Graphics, and 3 tears down. The screens share state through GameState: most reallocate its
 * vars and labels arrays in phase 0, copy nextSubState into subState at the start of phase 1, and
 * move on by pushing state ids and calling nextState or goBack. Static fields here carry results
 * between screens, such as pendingInput from the confirmation dialog, pendingScore into name
 * entry, resumed into the summaries and nextScreen as the question text. Progress persists through
 * GameState's offset-based save accessors and its saveData array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameScreens
{
    /**
     * Five gradient pairs, one per world 0 to 4: world n uses THEME_(2n+1) as gradientTop and
     * THEME_(2n+2) as gradientBottom, as chosen by levelLoadScreen and applyTheme.
     */
    static final int THEME_001 = 12254207;
    static final int THEME_002 = 3187197;
    static final int THEME_003 = 16376288;
    static final int THEME_004 = 15557710;
    static final int THEME_005 = 16377803;
    static final int THEME_006 = 12290841;
    static final int THEME_007 = 13434850;
    static final int THEME_008 = 445573;
    static final int THEME_009 = 15523580;
    static final int THEME_010 = 13392636;

    /**
     * State id of the level being loaded, taken from GameState.getState() in levelLoadScreen phase
     * 0 and read again by levelUnloadScreen to decide whether world sprites are dropped.
     */
    public static int levelId;
    /**
     * World whose theme levelLoadScreen phase 3 last recorded; when GameState.world differs, the
     * next load rebuilds colours and layers and the next unload drops the sprites. mainMenuScreen
     * sets it to 6 so the first level load after the menu rebuilds.
     */
    public static int lastLevelId;

    /** Per-world color pairs used for highlight and panel colors */
    public static final int[] colorPalette = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535,
            7967};

    /**
     * Update counter for levelUnloadScreen: reset in phase 0 and post-incremented each update, so
     * nextState fires on the sixth update, when the old value is 5.
     */
    public static int idleTicks;
    /**
     * Progress through the cheat key sequence as a mask that grows 0, 1, 3, 7, 15; a step is
     * accepted only when the current mask equals the mask reached by the previous step.
     */
    static int menuFocus;
    /**
     * Mask value that completes the cheat sequence; it equals keyMasks[4].
     */
    static int CHEAT_OVERFLOW = 15;
    /**
     * Key bits for sequence steps 1 to 4 (index 0 is not read by the loop); keyMasks[k] is the
     * mask reached after step k and keyMasks[k - 1] the one required before it.
     */
    static int[] keyBits = {2, 2, 8, 64, 512};
    static int[] keyMasks = {0, 1, 3, 7, 15};
    /**
     * Paints left for the cheat on or off message; set to 10 when the sequence completes and
     * decremented once per main-menu paint, which also moves the message.
     */
    static int cheatTicks = 0;
    /**
     * True while pauseMenuScreen is open, from its phase 0 to its phase 3; helpScreen and
     * recordsScreen check it to draw over the paused game instead of their own background and to
     * change how they handle keys and back.
     */
    public static boolean inSubMenu;
    public static String[] menuLabels;
    /**
     * Line offset into the wrapped about text; it grows while text remains and returns to 0 once
     * all of it has scrolled by, so the text loops.
     */
    public static int aboutScroll;
    /**
     * Value of the MIDlet-Version application property followed by '|', read once when the class
     * initialises and spliced by aboutScreen in place of the X.X.X marker.
     */
    public static final String versionSuffix = new StringBuffer().append(((MIDlet) GloftMBRC.instance).getAppProperty("MIDlet-Version"))
            .append("|").toString();
    /**
     * Per-category colour pairs: entry 2i fills bar i and entry 2i + 1 fills the label box above
     * it. Entry 10 colours the sixth line (k4 = 5) that progressChartScreen draws for the average
     * page.
     */
    public static int[] barColors = {44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
            16711935, 0};
    /**
     * Recomputed on each session summary paint: true when the new rank tier is above the previous
     * one or cheats are on, which enables the rank reveal in sub-state 5.
     */
    public static boolean barsVisible;
    /**
     * Selected row of profileScreen's menu, and the two-option choice (0 or 1) of the summaries'
     * final prompt; the summaries reset any value outside 0 to 1 to 0 before painting.
     */
    public static int choice;
    /**
     * Offset added to the new rank tier in the session summary reveal; only the cheat keys change
     * it, and phase 0 resets it to 0.
     */
    public static int scrollDelta;
    /**
     * Accumulated frameDelta during the banner's first stage; above 4000 the banner switches to
     * its two-row choice.
     */
    public static int bannerTimer;
    public static int bannerStage;
    /**
     * Row confirmed on the banner, 1 for the second row; titleScreen turns sound off in its phase
     * 0 when it is 1.
     */
    public static int bannerSkip;
    /**
     * Text indices used by bannerScreen's choice stage for the title and its two rows, set to 212,
     * 213 and 214 by startupScreen.
     */
    public static int bannerTitleIndex;
    public static int bannerLine1;
    public static int bannerLine2;
    /**
     * Help screen cursor: [0] category 0 to 6, [1] item in it, [2] scroll offset of the help text,
     * [3] focused row (0 category, 1 item), [4] measured width of the category label, used to
     * place arrows.
     */
    public static int[] optionsState;
    /**
     * Help screen texts: 0 to 6 category names, 7 to 32 item titles and 33 to 58 item bodies;
     * helpScreen computes the item index from the category and item.
     */
    public static String[] slotLabels;
    /**
     * Records screen cursor: [0] world 0 to 4, [1] stage 0 to 3, [3] focused row, [4] width of the
     * focused label plus 14, used to place arrows.
     */
    public static int[] subMenuValues;
    /**
     * Records screen labels: 0 to 4 world names and 5 to 24 stage names at 5 + 4 * world + stage.
     */
    public static String[] itemLabels;
    /**
     * Answer left by confirmDialogScreen: 0 none, 1 left soft key, 2 right soft key or the end of
     * the timed 311 message; the screen that opened the dialog reads it on return and sets it back
     * to 0.
     */
    public static int pendingInput;
    /**
     * Text index that confirmDialogScreen shows; the opener also checks it to know which question
     * was answered (307 to 311 in this class).
     */
    public static int nextScreen;
    /**
     * Accumulated frameDelta while the self-closing 311 message is shown; past 1500 the dialog
     * answers 2 and goes back.
     */
    public static int holdTicks;
    /**
     * Name being edited by nameEntryScreen, refilled from GameState.inputText after each
     * updateTextInput call and written to save string 7 on confirm.
     */
    public static StringBuffer textColor;
    /**
     * The name as it stood on the previous entry frame, used to notice the text turning empty or
     * non-empty; null makes the next frame set the soft keys.
     */
    public static String accentColor;
    /**
     * Routes nameEntryScreen: -1 starts at the name, -2 keeps the sub-state mainMenuScreen chose,
     * and 0, 2 or 4 (set by optionsScreen as row * 2) edits only that field and returns with
     * returnCode 2. Phase 3 of name entry resets it to -1.
     */
    public static int pendingScore = -1;
    /**
     * Month lengths January to December, with 29 for February.
     */
    public static final byte[] daysInMonth;
    /**
     * Title screen paints so far; the title accepts a key only after this passes 5.
     */
    static int splashTicks;
    static boolean splashDone;
    static boolean cheatToggle;
    /**
     * World whose theme sprites applyTheme last loaded; -1 makes the next applyTheme call reload
     * them.
     */
    static int cachedTier;
    /**
     * True when the current day differs from save byte 806, the day the last session summary was
     * saved; passed to the main-menu score gauge.
     */
    static boolean newRecordFlag;
    /**
     * Enable masks for the two path slot menus, read from save bytes 695 and 696; a value of 0
     * locks that path in the two-path choice.
     */
    static int leftAllowed;
    static int rightAllowed;
    /**
     * Value shown by the meter in mainMenuScreen sub-state 5: 100 minus the mean of the latest two
     * practice results.
     */
    static int speedValue;
    /**
     * Level slots (15 + world * 4 + stage) offered by each path; the array index is the menu row.
     */
    static int[] leftChoices;
    static int[] rightChoices;
    /**
     * Whichever of leftChoices and rightChoices was confirmed; sub-state 8 compares it by
     * reference to pick the matching enable mask.
     */
    static int[] activeChoices;
    /**
     * Sub-state the difficulty menu goes back to after a carousel pick: 2 for the random entry, 10
     * for a world's stage list.
     */
    static int nextStateAfterRoll;
    /**
     * Pixel offset of the carousel icons, set to plus or minus 37 on a move and eased back to 0 on
     * idle frames.
     */
    static int slideOffset;
    /**
     * Carousel position 0 to 5, wrapping in both directions; getRotationIndex turns it into the
     * centred entry.
     */
    static int choiceIndex;
    /**
     * True when row 0 of mainMenuScreen sub-state 7 was confirmed (single-path carousel); false
     * selects the two-path choice.
     */
    static boolean singleChoice;
    /**
     * In the two-path choice, true when the first path (leftChoices) is highlighted.
     */
    static boolean chosenNo;
    /**
     * Level slot started after the difficulty pick, 15 + world * 4 + stage; for example world 3,
     * stage 1 is slot 28.
     */
    static int selectedSlot;
    /**
     * Whether hint text 645 was already shown during this greeting.
     */
    static boolean hintShown;
    /**
     * Set after the pause menu acts on a dialog answer; the next pause paint then returns early
     * once and clears it.
     */
    static boolean menuHeld;
    /**
     * True only while world 3's intro waits for its animation with a spinner.
     */
    static boolean spinnerActive;
    /**
     * Pairs of (level slot, path mode) played by introSequenceScreen; introIndex is the pair last
     * used and starts from -1.
     */
    static int[] introSteps;
    static int introIndex;
    /**
     * Pairs of (level slot, path mode) played by advanceSequence; outroIndex -1 means the opening
     * dialog is still to be shown.
     */
    static int[] outroSteps;
    static int outroIndex;
    static int idleFrames;
    /**
     * Set when advanceSequence queues its last pair; mainMenuScreen then restarts music even when
     * arriving from state 44, and clears it.
     */
    static boolean endingSeen;
    /**
     * For progressChartScreen: false until the first key after entry, which only reveals the page
     * label and arrows; later keys turn pages.
     */
    static boolean optionsDirty;
    /**
     * Practice histories stored as 100 minus each save byte: A from bytes 697 to 705, B from 706
     * to 714.
     */
    static byte[] barLevelsA;
    static byte[] barLevelsB;
    /**
     * Set when progressChartScreen is left from states 14 or 140; the next summary screen then
     * skips saving and opens at its final prompt, clearing the flag.
     */
    static boolean resumed;
    /**
     * Profile statistics, label and value at the same index; page 0 shows 0 to 4 and page 1 shows
     * 5 to 7.
     */
    static String[] statLabels;
    static String[] statValues;
    /**
     * Profile statistics page, 0 or 1, wrapping in both directions.
     */
    static int statPage;
    static String clockText;
    /**
     * Profile update counter; its value mod 18 blinks the clock colon.
     */
    static int frameCounter;
    /**
     * Player name read from save string 7, shown on the rank view.
     */
    static String bestName;
    /**
     * Rank tier, (average + 1) / 5 - 1, so -1 for averages below 4 and 19 for 99; with cheats the
     * rank view moves it between -1 and 19.
     */
    static int tierIndex;
    static int currentStat;
    /**
     * profileScreen page: 0 sets the menu labels, 1 is the menu, 2 the statistics pages and 3 the
     * rank view.
     */
    static int statsSubState;
    /**
     * Ornament animation frame 0 to 4 on the rank view, stepped each paint.
     */
    static int meterAnim;
    /**
     * True when the score ties or beats a stored record that was already above 0.
     */
    static boolean newRecord;
    static int storedRecord;
    /**
     * True from session summary entry until the closing spinner finishes and the final prompt is
     * built.
     */
    static boolean endSpinnerActive;
    static int rankAnim;
    static boolean firstFrame;
    /**
     * Indices and values of the weakest and strongest category scores, found in
     * sessionSummaryScreen phase 0 to choose the tip texts.
     */
    static int minIndex;
    static int maxIndex;
    static int minValue;
    static int maxValue;
    static boolean exitFlag;
    /**
     * Whether the sliding right gauge in drawProgressBar has reached its stop and played sound 7.
     */
    static boolean barDone;
    /**
     * Rank tier shown in the session reveal, the new tier plus scrollDelta, set to 0 when outside
     * 0 to 19.
     */
    static int barLevelIndex;
    static int barTargetIndex;
    /**
     * Key presses during a rank reveal: 1 shows the rank, 2 adds the dialog and soft keys, 3 moves
     * on.
     */
    static int confirmCount;
    /**
     * Slide distance of the gauges in drawProgressBar, 0 until the gain is complete and then
     * growing faster each frame until it reaches 176.
     */
    static int animPos;
    /**
     * Practice bar maxima, one per practice total divided by 3; final fixes only the array, and
     * practiceSummaryScreen rewrites both entries.
     */
    static final int[] barMaxValues;
    /**
     * Fill and label-box colours for the two practice bars.
     */
    static final int[] barFillColors;
    static final int[] barEdgeColors;
    /**
     * Practice gauge target 0 to 100, and the shown value that eases toward it from 100.
     */
    static int targetGauge;
    static int currentGauge;
    /**
     * Rank value earned in practice, 8 * practicePoints / 15, stored as the session average by
     * practiceRankScreen.
     */
    static int gaugeQuantum;
    /**
     * Gradient state in 8.8 fixed point, set by setGradientColors and read by drawGradientRect:
     * start colour, end colour, band height, x and y ranges, band count and per-band change of
     * each channel.
     */
    static int gradRed;
    static int gradGreen;
    static int gradBlue;
    static int gradEndRed;
    static int gradEndGreen;
    static int gradEndBlue;
    static int gradStep;
    static int gradX0;
    static int gradX1;
    static int gradY0;
    static int gradY1;
    static int gradSteps;
    static int gradDeltaRed;
    static int gradDeltaGreen;
    static int gradDeltaBlue;
    static boolean optionsDirty2;

    static
    {
        String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        daysInMonth = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        String[] urls = {((MIDlet) GloftMBRC.instance).getAppProperty("URL-PHBJ"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-LMNS"), ((MIDlet) GloftMBRC.instance).getAppProperty("URL-PSDK"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-BRAIN"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-OPERATOR")};
        cheatToggle = false;
        // cachedTier -1 makes the first applyTheme call load the theme sprites.
        cachedTier = -1;
        leftChoices = new int[]{15, 27, 30};
        rightChoices = new int[]{33, 22, 18};
        choiceIndex = 0;
        menuHeld = false;
        introSteps = new int[]{15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2};
        outroSteps = new int[]{27, 0, 20, 0, 26, 0, 17, 0, 31, 0};
        endingSeen = false;
        clockText = "";
        meterAnim = 0;
        rankAnim = 0;
        // Starting maxima of the two practice bars; practiceSummaryScreen overwrites them from the
        // save before drawing.
        barMaxValues = new int[]{800, 500};
        barFillColors = new int[]{16776960, 16711680};
        barEdgeColors = new int[]{16777114, 16751258};
        int[] shades1 = {3692177, 8794430, 7689500, 2973241, 9253345};
        int[] shades2 = {3957247, 10892089, 14925343, 3397177, 10050038};
        int[] shades3 = {6210303, 16729689, 16765505, 9699169, 6098851};
        int[] shades4 = {435199, 14241374, 11824433, 1292120, 10050038};
        int[] shades5 = {418553, 12331838, 8668439, 166461, 6098851};
        int[] shades6 = {7328255, 15967151, 15969657, 6091920, 13280255};
        optionsDirty2 = true;
    }

    // ========================================
    // LEVEL LOAD SCREEN
    // ========================================
    public static final void levelLoadScreen(int phase)
    {
        // Prepares resources for the state being loaded. Phase 0 picks colours and layer sprites
        // and fills GameState's pack and palette tables; phase 1 waits for isLoadingDone and then
        // advances; phase 2 paints the loading screen with both soft keys set to -5; phase 3
        // records the world whose theme is now loaded and releases the sprite cache.
        switch (phase)
        {
            case 0:
                levelId = GameState.getState();
                // Theme data is rebuilt for state 6, for states 8 to 12, or when the world differs
                // from lastLevelId; otherwise the previous world's colours and layers are kept.
                // Phase 3 tests the same condition before updating lastLevelId.
                if (levelId == 6 || lastLevelId != GameState.world || levelId >= 8 && levelId <= 12)
                {
                    // Any state other than 6 and 8 to 12 is themed by world, and only for worlds
                    // below 6; states 6 and 8 to 12 take the fixed colours further down.
                    if (levelId != 6 && (levelId < 8 || levelId > 12))
                    {
                        if (GameState.world < 6)
                        {
                            // Three layers, given in layerSprites as pairs of sprite id and the
                            // value 1: two of sprite 22 and one of sprite 23.
                            GameState.layerCount = 3;
                            GameState.layerSprites = new int[]{22, 1, 22, 1, 23, 1};
                            // Worlds 0 to 4 each get their gradient pair; world 5 falls to default
                            // and keeps the previous gradient.
                            switch (GameState.world)
                            {
                                case 0:
                                    GameState.gradientTop = THEME_001;
                                    GameState.gradientBottom = THEME_002;
                                    break;

                                case 1:
                                    GameState.gradientTop = THEME_003;
                                    GameState.gradientBottom = THEME_004;
                                    break;

                                case 2:
                                    GameState.gradientTop = THEME_005;
                                    GameState.gradientBottom = THEME_006;
                                    break;

                                case 3:
                                    GameState.gradientTop = THEME_007;
                                    GameState.gradientBottom = THEME_008;
                                    break;

                                case 4:
                                    GameState.gradientTop = THEME_009;
                                    GameState.gradientBottom = THEME_010;
                                    break;

                                default:
                                    break;
                            }
                            // A negative world skips the palette lookup; world n reads
                            // colorPalette entries 2n and 2n + 1, so world 3 uses entries 6 and 7.
                            if (GameState.world >= 0)
                            {
                                GameState.lineColor = colorPalette[GameState.world << 1];
                                GameState.panelColor = colorPalette[(GameState.world << 1) + 1];
                            }
                        }
                    } else
                    if (levelId == 8)
                    {
                        // State 8 gets lineColor 5328205, while states 6 and 9 to 12 in the branch
                        // below get 16089387; both share panelColor 6858447 and the same three
                        // layers.
                        GameState.layerCount = 3;
                        GameState.layerSprites = new int[]{22, 1, 22, 1, 23, 1};
                        GameState.lineColor = 5328205;
                        GameState.panelColor = 6858447;
                    } else
                    {
                        GameState.layerCount = 3;
                        GameState.layerSprites = new int[]{22, 1, 22, 1, 23, 1};
                        GameState.lineColor = 16089387;
                        GameState.panelColor = 6858447;
                    }
                }
                // Fills the tables for the specific state. packs holds pairs of (pack id, value)
                // and packCount counts pairs, so case 20 has five pairs in ten ints;
                // paletteSprites[i] pairs with paletteIndices[i] for i below paletteCount.
                switch (levelId)
                {
                    case 2:
                        GameState.extraPackCount = 18;
                        // Eighteen pairs, thirty-six ints, for the extra pack table.
                        GameState.extraPacks = new int[]{2, 1, 5, 11, 14, 255, 9, 4, 8, 5, 7, 5, 4, 1, 3, 15, 6, 4, 10, 1, 11, 3, 13, 1, -1,
                                0, 17, -1, 1, 1, 18, -1, 19, 1, 20, 1};
                        break;

                    case 3:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{0, 1};
                        // keepPacks is cleared in states 3, 5, 55 and any state without its own
                        // case; the other cases leave it as it was.
                        GameState.keepPacks = false;
                        break;

                    case 5:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{60, 1, 61, 1};
                        GameState.paletteCount = 1;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[0] = 26;
                        GameState.paletteIndices[0] = 0;
                        GameState.keepPacks = false;
                        break;

                    case 6:
                        GameState.packCount = 3;
                        GameState.packs = new int[]{24, 1, 25, 1, 65, 1};
                        GameState.paletteCount = 5;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[0] = 26;
                        GameState.paletteIndices[0] = 3;
                        GameState.paletteSprites[1] = 86;
                        GameState.paletteIndices[1] = 0;
                        GameState.paletteSprites[2] = 87;
                        GameState.paletteIndices[2] = 1;
                        GameState.paletteSprites[3] = 90;
                        GameState.paletteIndices[3] = 2;
                        break;

                    case 8:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{24, 1};
                        GameState.paletteCount = 2;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[0] = 86;
                        GameState.paletteIndices[0] = 0;
                        GameState.paletteSprites[1] = 86;
                        GameState.paletteIndices[1] = 1;
                        break;

                    case 9:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{24, 1};
                        GameState.paletteCount = 2;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[0] = 86;
                        GameState.paletteIndices[0] = 0;
                        GameState.paletteSprites[1] = 86;
                        GameState.paletteIndices[1] = 1;
                        break;

                    case 10:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{24, 1};
                        GameState.paletteCount = 2;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[0] = 86;
                        GameState.paletteIndices[0] = 0;
                        GameState.paletteSprites[1] = 86;
                        GameState.paletteIndices[1] = 1;
                        break;

                    case 13:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{62, 1, 63, 3};
                        GameState.paletteCount = 5;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[1] = 79;
                        GameState.paletteIndices[1] = 2;
                        GameState.paletteSprites[2] = 80;
                        GameState.paletteIndices[2] = 3;
                        GameState.paletteSprites[3] = 81;
                        GameState.paletteIndices[3] = 4;
                        GameState.paletteSprites[4] = 82;
                        GameState.paletteIndices[4] = 5;
                        break;

                    case 14:
                    // States 14, 140 and 141 share one table; the four-pair packs array is used in
                    // full only for 140, where packCount is raised from 3 to 4.
                    case 140:
                    case 141:
                        GameState.packCount = 3;
                        if (levelId == 140)
                            GameState.packCount++;
                        GameState.packs = new int[]{24, 1, 12, 1, 64, 1, 65, 1};
                        GameState.paletteCount = 10;
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites = new int[GameState.paletteCount];
                        GameState.paletteIndices = new int[GameState.paletteCount];
                        GameState.paletteSprites[1] = 86;
                        GameState.paletteIndices[1] = 0;
                        GameState.paletteSprites[1] = 86;
                        GameState.paletteIndices[1] = 1;
                        GameState.paletteSprites[3] = 90;
                        GameState.paletteIndices[3] = 2;
                        GameState.paletteSprites[6] = 88;
                        GameState.paletteIndices[6] = 4;
                        GameState.paletteSprites[7] = 89;
                        GameState.paletteIndices[7] = 4;
                        GameState.paletteSprites[8] = 91;
                        GameState.paletteIndices[8] = 4;
                        break;

                    case 15:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{38, 255, 39, 1};
                        break;

                    case 16:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{32, 1};
                        break;

                    case 17:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{31, 255};
                        break;

                    case 18:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{67, 1};
                        break;

                    case 19:
                        GameState.packCount = 3;
                        GameState.packs = new int[]{53, 255, 54, 255, 55, 255};
                        break;

                    case 20:
                        GameState.packCount = 5;
                        GameState.packs = new int[]{47, 255, 48, 255, 49, 1, 50, 1, 51, 1};
                        break;

                    case 21:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{57, 1};
                        break;

                    case 22:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{27, 255, 28, 15};
                        break;

                    case 23:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{44, 255, 45, 1};
                        break;

                    case 24:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{41, 1, 42, 1};
                        break;

                    case 25:
                        GameState.packCount = 2;
                        GameState.packs = new int[]{29, 255, 30, 1};
                        break;

                    case 26:
                    case 33:
                    case 34:
                        // States 26, 32, 33 and 34 load no packs, but as level slots in 15 to 34
                        // they still get the palette table below.
                        GameState.packCount = 0;
                        GameState.packs = new int[0];
                        break;

                    case 27:
                        GameState.packCount = 3;
                        GameState.packs = new int[]{34, 255, 35, 255, 36, 1};
                        break;

                    case 28:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{56, 255};
                        break;

                    case 29:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{43, 255};
                        break;

                    case 30:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{58, 1};
                        break;

                    case 31:
                        GameState.packCount = 1;
                        GameState.packs = new int[]{66, 1};
                        break;

                    case 32:
                        GameState.packCount = 0;
                        GameState.packs = new int[0];
                        break;

                    case 55:
                        GameState.keepPacks = false;
                        break;

                    case 106:
                        GameState.splashPackCount = 2;
                        // Splash pack id is 59 plus save byte 20.
                        GameState.splashPacks = new int[]{59 + GameState.readByte(20), 15};
                        break;

                    default:
                        GameState.keepPacks = false;
                        break;
                }
                // Each level slot 15 to 34 ends with the same fifteen-entry palette table,
                // replacing any palette set by its case above, and stops the current sound.
                if (levelId >= 15 && levelId <= 34)
                {
                    GameState.paletteCount = 15;
                    GameState.paletteSprites = new int[GameState.paletteCount];
                    GameState.paletteIndices = new int[GameState.paletteCount];
                    GameState.paletteSprites[0] = 70;
                    GameState.paletteIndices[0] = 7;
                    GameState.paletteSprites[1] = 71;
                    GameState.paletteIndices[1] = 6;
                    GameState.paletteSprites[2] = 72;
                    GameState.paletteIndices[2] = 8;
                    GameState.paletteSprites[3] = 73;
                    GameState.paletteIndices[3] = 4;
                    GameState.paletteSprites[4] = 74;
                    GameState.paletteIndices[4] = 5;
                    GameState.paletteSprites[5] = 75;
                    GameState.paletteIndices[5] = 2;
                    GameState.paletteSprites[6] = 76;
                    GameState.paletteIndices[6] = 2;
                    GameState.paletteSprites[7] = 77;
                    GameState.paletteIndices[7] = 1;
                    GameState.paletteSprites[8] = 83;
                    GameState.paletteIndices[8] = 1;
                    GameState.paletteSprites[9] = 84;
                    GameState.paletteIndices[9] = 1;
                    GameState.paletteSprites[10] = 85;
                    GameState.paletteIndices[10] = 1;
                    GameState.paletteSprites[11] = 86;
                    GameState.paletteIndices[11] = 0;
                    GameState.paletteSprites[12] = 87;
                    GameState.paletteIndices[12] = 0;
                    GameState.paletteSprites[13] = 90;
                    GameState.paletteIndices[13] = 1;
                    GameState.stopSound();
                }
                break;

            case 1:
                // Phase 1 reads no keys; it only polls the loader and advances once loading
                // reports done.
                if (GameState.isLoadingDone())
                    GameState.nextState();
                break;

            case 2:
                GameState.setSoftKeys(-5, -5);
                GameState.drawLoadingScreen(GameState.graphics);
                break;

            case 3:
                // Mirrors phase 0's test, so lastLevelId changes only when theme data was rebuilt
                // for this load.
                if (levelId == 6 || lastLevelId != GameState.world || levelId >= 8 && levelId <= 12)
                    lastLevelId = GameState.world;
                Sprite.releaseCache();
                break;
        }
    }

    // ========================================
    // LEVEL UNLOAD SCREEN
    // ========================================
    public static final void levelUnloadScreen(int phase)
    {
        // Phase 0 releases the level and, when levelId is 6 or the world changed since the last
        // themed load, drops each world sprite's image data and both sprite arrays so the next
        // load rebuilds them; phase 1 waits a few updates before advancing.
        switch (phase)
        {
            case 0:
                GameState.releaseLevel();
                // levelId here is the value stored by the most recent levelLoadScreen phase 0.
                if (levelId == 6 || lastLevelId != GameState.world)
                {
                    // The null test sits in the loop condition, so a missing sprite array skips
                    // the loop instead of failing.
                    for (int i3 = 0; GameState.levelSprites != null && i3 < GameState.levelSprites.length; i3++)
                    {
                        if (GameState.levelSprites[i3] != null)
                            GameState.levelSprites[i3].imageData = null;
                    }
                    GameState.levelSprites = null;
                    GameState.layerSprites = null;
                }
                Sprite.releaseCache();
                idleTicks = 0;
                break;

            case 1:
                // Post-increment: the old value is compared, so with idleTicks reset to 0 the
                // sixth update advances.
                if (idleTicks++ >= 5)
                    GameState.nextState();
                break;
        }
    }

    /**
     * Runs once in phase 0: sets the banner texts to 212, 213 and 214, pushes states 55 and 5 and
     * advances; bannerScreen preselects its second row because bannerTitleIndex is 212.
     */
    public static final void startupScreen(int phase)
    {
        if (phase == 0)
        {
            bannerTitleIndex = 212;
            bannerLine1 = 213;
            bannerLine2 = 214;
            GameState.pushState(55, true);
            GameState.pushState(5, true);
            GameState.nextState();
        }
    }

    /**
     * Phase 0 pushes state 2 and advances at once; the other phases do nothing.
     */
    public static final void reloadScreen(int phase)
    {
        if (phase == 0)
        {
            GameState.pushState(2, true);
            GameState.nextState();
        }
    }

    // ========================================
    // LOGO SCREEN
    // ========================================
    public static final void logoScreen(int phase)
    {
        // Logo screen: icon sprite 0's module 0 centred at (88, 102) on black. vars[0] counts
        // updates and then time: after 48 updates frameDelta is also added each update, and once
        // the total passes 4000 state 106 is pushed.
        switch (phase)
        {
            case 0:
                // A one-element vars array is enough for the counter.
                GameState.vars = new int[1];
                GameState.vars[0] = 0;
                GameState.graphics.setClip(0, 0, 176, 205);
                Launcher.init(GloftMBRC.instance);
                break;

            case 1:
                GameState.vars[0]++;
                if (GameState.vars[0] > 48)
                {
                    // From the 49th update on, each update adds one plus frameDelta.
                    GameState.vars[0] = (int) (GameState.vars[0] + GameState.frameDelta);
                    if (GameState.vars[0] > 4000)
                    {
                        GameState.pushState(106, true);
                        GameState.nextState();
                    }
                }
                break;

            case 2:
                GameState.graphics.setColor(0);
                GameState.graphics.fillRect(0, 0, 176, 205);
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.iconSprites[0].drawModule(GameState.graphics, 0, 88, 102, 0, 0, 0);
                break;
        }
    }

    // ========================================
    // TITLE SCREEN
    // ========================================
    public static final void titleScreen(int phase)
    {
        // Title screen: phase 0 plays sound 0, muted first when the banner answer was 1; phase 1
        // waits for a key once the title has been painted enough times, then stops sound, pushes
        // state 6 and advances.
        switch (phase)
        {
            case 0:
                if (bannerSkip == 1)
                    GameState.soundEnabled = false;
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.playSound(0);
                break;

            case 1:
                if (splashDone && (GameState.keysPressed | GameState.keysHeld) != 0)
                {
                    GameState.stopSound();
                    GameState.pushState(6, true);
                    GameState.nextState();
                }
                break;

            case 2:
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.graphics.setColor(0);
                GameState.graphics.fillRect(0, 0, 176, 205);
                GameState.iconSprites[0].drawFrame(GameState.graphics, 0, 88, 102, 0, 0, 0);
                // splashTicks is tested before it is incremented, so the seventh paint sets
                // splashDone; keys pressed earlier are ignored.
                if (splashTicks > 5)
                    splashDone = true;
                GameState.uiSprites[1].setPalette(6);
                GameState.drawPressKey(GameState.uiSprites[1], 88, 186, 17);
                splashTicks++;
                break;
        }
    }

    /**
     * Sets gradientTop and gradientBottom for the current world and loads sprites 22 and 23 into
     * levelSprites[1] and [2], but only when the world differs from cachedTier. Worlds outside 0
     * to 4 get the world-0 pair. levelSprites must already have at least three slots.
     */
    static final void applyTheme()
    {
        if (GameState.world != cachedTier)
        {
            GameState.gradientTop = THEME_001;
            GameState.gradientBottom = THEME_002;
            switch (GameState.world)
            {
                case 0:
                    GameState.gradientTop = THEME_001;
                    GameState.gradientBottom = THEME_002;
                    break;

                case 1:
                    GameState.gradientTop = THEME_003;
                    GameState.gradientBottom = THEME_004;
                    break;

                case 2:
                    GameState.gradientTop = THEME_005;
                    GameState.gradientBottom = THEME_006;
                    break;

                case 3:
                    GameState.gradientTop = THEME_007;
                    GameState.gradientBottom = THEME_008;
                    break;

                case 4:
                    GameState.gradientTop = THEME_009;
                    GameState.gradientBottom = THEME_010;
                    break;

                default:
                    break;
            }
            GameState.levelSprites[1] = new Sprite(GameState.loadSpriteData(22, true), 0);
            GameState.levelSprites[2] = new Sprite(GameState.loadSpriteData(23, true), 0);
            GameState.levelSprites[1].prepare(1, true);
            GameState.levelSprites[2].prepare(1, true);
            // Storing the world makes further calls, including those from paint code, return at
            // once until the world changes or cachedTier is set to -1, as the pause menu's restart
            // does.
            cachedTier = GameState.world;
        }
    }

    /**
     * Maps a level slot to its world: 15 to 18 give 0, 19 to 22 give 1, up to 31 to 34 giving 4,
     * and any other value 6. For example slot 27 gives 3, the same as (27 - 15) / 4.
     */
    static final int getWorldIndex(int i2)
    {
        switch (i2)
        {
            case 15:
            case 16:
            case 17:
            case 18:
                return 0;

            case 19:
            case 20:
            case 21:
            case 22:
                return 1;

            case 23:
            case 24:
            case 25:
            case 26:
                return 2;

            case 27:
            case 28:
            case 29:
            case 30:
                return 3;

            case 31:
            case 32:
            case 33:
            case 34:
                return 4;

            default:
                return 6;
        }
    }

    /**
     * Index of the carousel entry in the middle: the paint loop draws frames 9 + (choiceIndex + k)
     * % 6 for k = 1 to 3, and k = 2 is the centre. With choiceIndex 3 the result is 5, the random
     * entry.
     */
    static final int getRotationIndex()
    {
        return (choiceIndex + 2) % 6;
    }

    // Picks the world shown in the carousel, or a random unlocked level for the random slot
    static final void rollRandomChoice()
    {
        int i4;
        // Rotation index 5 is the random entry; 0 to 4 pick that world directly.
        if ((i4 = getRotationIndex()) == 5)
        {
            nextStateAfterRoll = 2;
            // Masking with 0xffff keeps the random value non-negative before % 5, so the world is
            // 0 to 4.
            GameState.world = (GameState.random.nextInt() & 0xffff) % 5;
            // Save int 691 holds four unlock bits per world, world w at bits 4w to 4w + 3; for
            // example 0x350 gives world 1 the mask 5, meaning stages 0 and 2.
            int k4 = GameState.readInt(691) >> GameState.world * 4 & 0xf;
            // Draws stages until one is unlocked in the mask, so the chosen world's mask needs at
            // least one bit set.
            do
                GameState.stage = (GameState.random.nextInt() & 0xffff) % 4;
            while ((k4 & 1 << GameState.stage) == 0);
            GameState.labels[1] = GameState.texts[79];
            GameState.vars[2] = 1;
            // With world 1, stage 2 this is slot 21.
            selectedSlot = 15 + GameState.world * 4 + GameState.stage;
            // A random pick goes straight to the difficulty menu (12); a world pick opens that
            // world's stage list (10).
            GameState.nextSubState = 12;
        } else
        {
            nextStateAfterRoll = 10;
            GameState.world = i4;
            GameState.vars[2] = 0;
            GameState.nextSubState = 10;
        }
        // Reloads theme sprites for the newly chosen world.
        applyTheme();
    }

    /**
     * Starts the story run: outroIndex -1 makes sequenceStartScreen show its opening dialog before
     * the first outroSteps pair; playMode 0 is set and state 101 is pushed and entered.
     */
    static final void startNewGame()
    {
        GameState.storyStarted = true;
        outroIndex = -1;
        GameState.playMode = 0;
        GameState.pushState(101, false);
        GameState.nextState();
    }

    /**
     * Draws k2 menu rows 25 pixels apart from y = i2, highlighting GameState.menuSelection with
     * colour index j2 (others use 5), and puts icon frame 30 at the right of each row whose bit in
     * menuEnabledMask is clear. For example a mask of 5 (binary 101) marks row 1 only.
     */
    static final void drawSlots(int i2, int j2, int k2)
    {
        GameState.uiSprites[1].setPalette(6);
        for (int i3 = 0; i3 < k2; i3++)
        {
            if (i3 == GameState.menuSelection)
                GameState.drawMenuItem(144, i2 + 2 + 1, j2, true);
            else
                GameState.drawMenuItem(144, i2 + 2 + 1, 5, false);
            GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4 + i3], 79, i2 + 6 + 1, 20);
            if ((GameState.menuEnabledMask & 1 << i3) != 1 << i3)
                GameState.iconSprites[0].drawFrame(GameState.graphics, 30, 155, i2 + 2 - 2, 0, 0, 0);
            i2 += 25;
        }
    }

    // ========================================
    // MAIN MENU
    // ========================================
    public static final void mainMenuScreen(int phase)
    {
        // Main menu. Phase 0 resets menu state and builds the dialog; phase 1 runs sub-states: 0
        // builds the list and 1 handles it, 2 and 3 choose a path, 4 and 5 choose a full run or
        // practice, 6 and 7 choose single or two-path play, 8 and 9 list a path's slots, 10 and 11
        // a world's stages, 12 and 13 pick difficulty and start, 14 shows the greeting and 15
        // routes to missing profile fields. Phase 2 paints the view of the current sub-state.
        switch (phase)
        {
            case 0:
                GameState.levelSprites[0].setPalette(0);
                GameState.vars = new int[3];
                GameState.labels = new String[14];
                GameState.nextSubState = 0;
                // World 6 is outside 0 to 4, so the paint falls back to the world-0 background and
                // applyTheme uses the world-0 gradient; lastLevelId 6 makes the next level load
                // rebuild its theme.
                GameState.world = 6;
                lastLevelId = 6;
                GameState.setSoftKeys(-5, -3);
                GameState.updateClock();
                // Music restarts unless the previous state was 44 and the ending flag is clear.
                if (GameState.getPreviousState() != 44 || endingSeen)
                {
                    endingSeen = false;
                    GameState.playSound(0);
                }
                GameState.inGame = false;
                GameState.beginDialog();
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.addDialogLayer(0, 1);
                GameState.addDialogLayer(3, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.setDialogFont(GameState.uiSprites[1], 10);
                GameState.storyStarted = false;
                GameState.pathMode = 0;
                GameState.practiceMode = false;
                hintShown = false;
                break;

            case 1:
                GameState.subState = GameState.nextSubState;
                GameState.updateDialog();
                GameState.updateSoftKeys();
                switch (GameState.subState)
                {
                    case 0:
                    {
                        GameState.setSoftKeys(-5, -3);
                        // saveData[685] counts stored sessions, each 6 bytes from offset 631 with
                        // byte 5 its average; with 3 sessions the value comes from offset 631 + 18
                        // + 5 = 654.
                        GameState.latestAverage = GameState.saveData[631 + GameState.saveData[685] * 6 + 5];
                        // Enable mask for the list: 2041 has bits 1 and 2 clear, locking rows 1
                        // and 2, until save byte 811 is 1, when 2047 enables every row.
                        int j3 = 2041;
                        if (GameState.readByte(811) == 1)
                            j3 = 2047;
                        // Seven rows, or eight with the launcher entry; labels fill labels[4]
                        // onward in display order.
                        GameState.setupMenu(0, 8 - (Launcher.extraMenuEnabled ? 0 : 1), 0, j3);
                        int i3 = 0;
                        GameState.labels[4 + i3++] = GameState.texts[20];
                        GameState.labels[4 + i3++] = GameState.texts[25];
                        GameState.labels[4 + i3++] = GameState.texts[26];
                        if (Launcher.extraMenuEnabled)
                            GameState.labels[4 + i3++] = GameState.texts[326];
                        GameState.labels[4 + i3++] = GameState.texts[29];
                        GameState.labels[4 + i3++] = GameState.texts[30];
                        GameState.labels[4 + i3++] = GameState.texts[34];
                        GameState.labels[4 + i3] = GameState.texts[306];
                        GameState.labels[2] = GameState.texts[338];
                        // vars[0] is the first row of the three-row scrolling window shown below
                        // the two large items.
                        GameState.vars[0] = 2;
                        GameState.showDialog(false);
                        // returnCode 2 comes from name entry after an options edit, so options
                        // (screen 12) is reopened.
                        if (GameState.returnCode == 2)
                            GameState.openScreen(12);
                        else
                        if (GameState.greetingPending && GameState.saveData[734] == 0)
                        {
                            // A pending greeting is shown once, and only while save byte 734 is 0.
                            GameState.nextSubState = 14;
                            GameState.labels[3] = GameState.getGreetingText();
                            GameState.vars[1] = 0;
                            GameState.greetingPending = false;
                        } else
                        {
                            GameState.nextSubState = 1;
                        }
                        GameState.dialogScroll = 0;
                        break;
                    }

                    case 1:
                    {
                        // Key sequence toggling the cheat mode
                        if ((GameState.keysPressed | GameState.keysHeld) != 0)
                        {
                            for (int k3 = 1; k3 <= 4; k3++)
                            {
                                // A step counts only when its key is down and the mask equals the
                                // previous step's mask; after keys 2 and 8 the mask is 3, so key
                                // 64 makes it 7. Keys out of order leave the mask unchanged.
                                if (((GameState.keysPressed | GameState.keysHeld) & keyBits[k3]) != 0 && (menuFocus & keyMasks[k3]) == keyMasks[k3 - 1])
                                {
                                    menuFocus = keyMasks[k3];
                                    if (menuFocus == CHEAT_OVERFLOW)
                                    {
                                        // Completing the sequence toggles cheats and unlocks
                                        // everything in the save: all stage bits (int 691 = -1),
                                        // both path masks (bytes 695 and 696 = 255), the locked
                                        // rows (byte 811 = 1, mask 2047) and bytes 735 to 738 set
                                        // to 15.
                                        GameState.cheatEnabled = !GameState.cheatEnabled;
                                        GameState.writeInt(691, -1);
                                        GameState.writeByte(695, 255);
                                        GameState.writeByte(696, 255);
                                        GameState.writeByte(811, 1);
                                        GameState.setupMenu(0, 8 - (Launcher.extraMenuEnabled ? 0 : 1), 0, 2047);
                                        for (int l3 = 0; l3 < 4; l3++)
                                        {
                                            GameState.writeByte(735 + l3, 15);
                                        }
                                        menuFocus = 0;
                                        cheatTicks = 10;
                                    }
                                }
                            }
                        }
                        // Turns the row into an action code: without the launcher row, rows from 3
                        // on shift up by one, so code 3 exists only when Launcher.extraMenuEnabled
                        // and codes 4 to 7 keep their meaning either way.
                        int l2 = GameState.menuSelection;
                        if (!Launcher.extraMenuEnabled && l2 >= 3)
                            l2++;
                        // A dialog answer arrived from confirmDialogScreen; it is consumed before
                        // any new confirm is handled this frame.
                        if (pendingInput > 0)
                        {
                            if (l2 == 7)
                                cheatToggle = false;
                            // The right soft key on the question opened by code 7 clears bit 0 of
                            // runFlags and stops sound.
                            if (pendingInput == 2 && l2 == 7)
                            {
                                GameState.runFlags &= ~1;
                                GameState.stopSound();
                            }
                            pendingInput = 0;
                            GameState.setSoftKeys(-5, -3);
                            break;
                        }
                        if (GameState.isMenuConfirmed())
                        {
                            // Code 3, the launcher, is the only row that plays no confirm sound
                            // here.
                            if (l2 != 3)
                                GameState.playSound(3);
                            if (l2 == 0)
                            {
                                // Once save byte 811 is 1, the first row leads to the full-run or
                                // practice choice in sub-state 4.
                                if (GameState.readByte(811) == 1)
                                {
                                    GameState.nextSubState = 4;
                                    break;
                                }
                                // The profile counts as complete when save string 7 is non-empty,
                                // byte 13 is not 2 and the year short at 14 is not 1900; otherwise
                                // sub-state 15 starts the run and routes to the first missing
                                // field.
                                if (GameState.readString(7).length() != 0 && GameState.readByte(13) != 2 && GameState.readShort(14) != 1900)
                                {
                                    startNewGame();
                                    break;
                                }
                                GameState.nextSubState = 15;
                                GameState.dialogScroll = 0;
                                GameState.setSoftKeys(-5, -5);
                                break;
                            }
                            if (l2 == 1)
                            {
                                GameState.playSound(3);
                                GameState.playMode = 1;
                                GameState.nextSubState = 6;
                                break;
                            }
                            if (l2 == 2)
                            {
                                GameState.openScreen(1000);
                                break;
                            }
                            if (l2 == 3)
                            {
                                GameState.pushState(56, false);
                                GameState.pushState(6, true);
                                GameState.nextState();
                                break;
                            }
                            if (l2 == 4)
                            {
                                GameState.openScreen(12);
                                GameState.dialogScroll = 0;
                                break;
                            }
                            if (l2 == 5)
                            {
                                GameState.openScreen(11);
                                break;
                            }
                            if (l2 == 6)
                            {
                                GameState.openScreen(10);
                                break;
                            }
                            if (l2 == 7)
                            {
                                // cheatToggle turns off the list highlight while the dialog for
                                // text 307 is open; the answer handling clears it.
                                cheatToggle = true;
                                nextScreen = 307;
                                GameState.openScreen(41);
                            }
                        }
                        break;
                    }

                    case 2:
                        // The path choice is themed as world 0.
                        GameState.world = 0;
                        applyTheme();
                        chosenNo = false;
                        GameState.dialogScroll = 0;
                        GameState.showDialog(true);
                        if (singleChoice)
                            GameState.setDialogText("", GameState.texts[619]);
                        else
                        if (chosenNo)
                            GameState.setDialogText("", GameState.texts[620]);
                        else
                            GameState.setDialogText("", GameState.texts[621]);
                        GameState.nextSubState = 3;
                        GameState.setSoftKeys(-2, -3);
                        // The two path masks are read fresh each time the path choice opens, so
                        // cheat unlocks apply at once.
                        leftAllowed = GameState.readByte(695);
                        rightAllowed = GameState.readByte(696);
                        GameState.dialogScroll = 0;
                        break;

                    case 3:
                        // pathMode records the pick for later screens: 0 for single-path play, 1
                        // for the first path, 2 for the second.
                        if (singleChoice)
                            GameState.pathMode = 0;
                        else
                            GameState.pathMode = chosenNo ? 1 : 2;
                        if (GameState.softKeyAction == 1)
                        {
                            GameState.nextSubState = 6;
                            break;
                        }
                        if (singleChoice)
                        {
                            // In single-path mode the 0x10040 keys advance the carousel and the
                            // 0x8010 keys go back, both wrapping over 0 to 5 and starting a
                            // 37-pixel slide.
                            if ((GameState.keysPressed & 0x10040) != 0)
                            {
                                if (++choiceIndex > 5)
                                    choiceIndex = 0;
                                slideOffset = 37;
                                GameState.playSound(1);
                            } else
                            if ((GameState.keysPressed & 0x8010) != 0)
                            {
                                slideOffset = -37;
                                if (--choiceIndex < 0)
                                    choiceIndex = 5;
                                GameState.playSound(1);
                            } else
                            {
                                // Eases the slide back toward 0: the arithmetic shift rounds
                                // negatives down, so the +1 keeps them moving; -37 goes -18, -8,
                                // -3, -1, 0 and 37 goes 18, 9, 4, 2, 1, 0.
                                slideOffset >>= 1;
                                if (slideOffset < 0)
                                    slideOffset++;
                            }
                            // A 0x40020 key or the right soft key confirms the centred entry.
                            if ((GameState.keysPressed & 0x40020) != 0 || GameState.softKeyAction == 2)
                            {
                                GameState.playSound(3);
                                rollRandomChoice();
                            }
                            break;
                        }
                        // In two-path mode a direction key selects a path only when that path's
                        // mask is non-zero.
                        if ((GameState.keysPressed & 0x8010) != 0 && leftAllowed != 0)
                        {
                            chosenNo = true;
                            GameState.setDialogText("", GameState.texts[620]);
                            break;
                        }
                        if ((GameState.keysPressed & 0x10040) != 0 && rightAllowed != 0)
                        {
                            chosenNo = false;
                            GameState.setDialogText("", GameState.texts[621]);
                            break;
                        }
                        if ((GameState.keysPressed & 0x40020) == 0 && GameState.softKeyAction != 2)
                            break;
                        if (chosenNo)
                            activeChoices = leftChoices;
                        else
                            activeChoices = rightChoices;
                        GameState.nextSubState = 8;
                        GameState.playSound(3);
                        break;

                    case 4:
                    {
                        GameState.setupMenu(0, 2, 0, 255);
                        GameState.labels[4] = GameState.texts[647];
                        GameState.labels[5] = GameState.texts[648];
                        GameState.dialogScroll = 0;
                        GameState.showDialog(true);
                        GameState.setDialogFrame(22, 166);
                        GameState.setDialogText("", GameState.texts[646]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.nextSubState = 5;
                        GameState.pathMode = 0;
                        byte byte0 = GameState.readByte(715);
                        // Addition binds before the shift, so this is 100 minus the mean of the
                        // latest practice bytes at 697 + n and 706 + n, where n is save byte 715;
                        // bytes 40 and 60 give 100 - 50 = 50.
                        speedValue = 100 - (GameState.readByte(697 + byte0) + GameState.readByte(706 + byte0) >> 1);
                        GameState.dialogScroll = 0;
                        break;
                    }

                    case 5:
                        if (GameState.isMenuConfirmed())
                        {
                            GameState.playSound(3);
                            // When sound is on, the thread sleeps 500 ms right after the confirm
                            // sound, before the state changes.
                            if (GameState.soundEnabled)
                            {
                                try
                                {
                                    Thread.sleep(500L);
                                }
                                catch (Exception _ex) { }
                            }
                            if (GameState.menuSelection == 0)
                            {
                                GameState.playMode = 0;
                                // worldIntroScreen increments the world on entry, so starting from
                                // -1 its first world is 0.
                                GameState.world = -1;
                                GameState.setGameTimer(1, 60);
                                GameState.pushState(7, false);
                                GameState.nextState();
                                break;
                            }
                            GameState.playMode = 0;
                            // introIndex -1 makes introSequenceScreen begin with its first pair.
                            introIndex = -1;
                            GameState.setGameTimer(1, 60);
                            GameState.practiceMode = true;
                            // Clears both practice totals (ints 718 and 724) and both counts
                            // (shorts 716 and 722) before the practice run starts.
                            GameState.writeInt(718, 0);
                            GameState.writeShort(716, 0);
                            GameState.writeInt(724, 0);
                            GameState.writeShort(722, 0);
                            GameState.pushState(100, true);
                            GameState.nextState();
                            break;
                        }
                        if (GameState.softKeyAction == 1)
                            GameState.nextSubState = 0;
                        break;

                    case 6:
                        GameState.setupMenu(0, 2, 0, 255);
                        GameState.labels[4] = GameState.texts[615];
                        GameState.labels[5] = GameState.texts[616];
                        GameState.showDialog(true);
                        GameState.setDialogFrame(22, 166);
                        GameState.setDialogText("", GameState.texts[646]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.nextSubState = 7;
                        GameState.pathMode = 0;
                        GameState.dialogScroll = 0;
                        break;

                    case 7:
                        if (GameState.isMenuConfirmed())
                        {
                            // Row 0 picks the single-path carousel and row 1 the two-path choice;
                            // both continue in sub-state 2.
                            singleChoice = GameState.menuSelection == 0;
                            GameState.nextSubState = 2;
                            GameState.playSound(3);
                            break;
                        }
                        if (GameState.softKeyAction == 1)
                            GameState.nextSubState = 0;
                        break;

                    case 8:
                    {
                        GameState.nextSubState = 8;
                        // The slot menu takes the picked path's mask, so locked slots get the lock
                        // icon and cannot be chosen through the menu mask.
                        int k3 = activeChoices == leftChoices ? leftAllowed : rightAllowed;
                        GameState.setupMenu(0, activeChoices.length, 0, k3);
                        // Slot s is labelled with text s - 15; slot 27 shows texts[12].
                        for (int l3 = 0; l3 < activeChoices.length; l3++)
                            GameState.labels[4 + l3] = GameState.texts[0 + (activeChoices[l3] - 15)];
                        GameState.showDialog(true);
                        GameState.setDialogFrame(22, 166);
                        GameState.setDialogText("", GameState.texts[76]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.world = 0;
                        applyTheme();
                        GameState.nextSubState = 9;
                        GameState.dialogScroll = 0;
                        break;
                    }

                    case 9:
                        if (GameState.isMenuConfirmed())
                        {
                            GameState.playSound(3);
                            int l2 = GameState.menuSelection;
                            GameState.nextSubState = 12;
                            // Slot 27 becomes world 3 and stage (27 - 15) % 4 = 0.
                            GameState.world = getWorldIndex(activeChoices[l2]);
                            selectedSlot = activeChoices[l2];
                            GameState.stage = (selectedSlot - 15) % 4;
                            applyTheme();
                            break;
                        }
                        // The left soft key returns to the path choice.
                        if (GameState.softKeyAction == 1)
                            GameState.nextSubState = 2;
                        break;

                    case 10:
                    {
                        // Four unlock bits of the current world from save int 691.
                        int k3 = GameState.readInt(691) >> GameState.world * 4 & 0xf;
                        GameState.setupMenu(0, 4, 0, k3);
                        // Locked stages keep labels[2], text 338 set in sub-state 0, instead of
                        // their name.
                        GameState.labels[4] = GameState.labels[2];
                        GameState.labels[5] = GameState.labels[2];
                        GameState.labels[6] = GameState.labels[2];
                        GameState.labels[7] = GameState.labels[2];
                        if ((k3 & 1) != 0)
                            GameState.labels[4] = GameState.texts[GameState.world * 4 + 0];
                        if ((k3 & 2) != 0)
                            GameState.labels[5] = GameState.texts[GameState.world * 4 + 0 + 1];
                        if ((k3 & 4) != 0)
                            GameState.labels[6] = GameState.texts[GameState.world * 4 + 0 + 2];
                        if ((k3 & 8) != 0)
                            GameState.labels[7] = GameState.texts[GameState.world * 4 + 0 + 3];
                        GameState.showDialog(true);
                        GameState.setDialogFrame(22, 166);
                        // Text 76 when stages 0, 1 and 2 are all unlocked, otherwise 184; masks 7
                        // and 15 give 76, mask 5 gives 184.
                        GameState.setDialogText("", GameState.texts[(k3 & 7) == 7 ? 76 : 184]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.nextSubState = 11;
                        GameState.dialogScroll = 0;
                        break;
                    }

                    case 11:
                        if (GameState.isMenuConfirmed())
                        {
                            GameState.playSound(3);
                            // The menu row is the stage, so the slot is 15 + world * 4 + row.
                            GameState.stage = GameState.menuSelection;
                            GameState.labels[1] = GameState.labels[4 + GameState.stage];
                            selectedSlot = 15 + GameState.world * 4 + GameState.stage;
                            GameState.nextSubState = 12;
                            break;
                        }
                        if (GameState.softKeyAction == 1)
                            GameState.nextSubState = 2;
                        break;

                    case 12:
                        GameState.setupMenu(0, 3, 0, 255);
                        GameState.labels[4] = GameState.texts[80];
                        GameState.labels[5] = GameState.texts[81];
                        GameState.labels[6] = GameState.texts[82];
                        GameState.showDialog(true);
                        GameState.setDialogBox(22, 166);
                        GameState.setDialogText("", GameState.texts[78]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.nextSubState = 13;
                        GameState.dialogScroll = 0;
                        break;

                    case 13:
                        if (GameState.isMenuConfirmed())
                        {
                            // Difficulty 0 to 2 is the row; the chosen slot, state 13 and state 6
                            // are pushed in that order before nextState.
                            GameState.setGameTimer(1, 90);
                            GameState.difficulty = GameState.menuSelection;
                            GameState.pushState(selectedSlot, true);
                            GameState.pushState(13, true);
                            GameState.pushState(6, true);
                            GameState.nextState();
                            GameState.playSound(3);
                            if (GameState.soundEnabled)
                            {
                                try
                                {
                                    Thread.sleep(500L);
                                }
                                catch (Exception _ex) { }
                            }
                            break;
                        }
                        if (GameState.softKeyAction == 1)
                        {
                            // Back leads to the carousel or stage list the pick came from, or to
                            // the path's slot list in two-path mode.
                            if (singleChoice)
                            {
                                GameState.nextSubState = nextStateAfterRoll;
                                break;
                            }
                            GameState.nextSubState = 8;
                        }
                        break;

                    case 14:
                        if (GameState.vars[1] == 0)
                        {
                            GameState.showDialog(true);
                            // Once byte 811 is 1 the greeting text built in sub-state 0 is shown,
                            // otherwise text 644.
                            if (GameState.readByte(811) == 1)
                                GameState.setDialogText("", GameState.labels[3]);
                            else
                                GameState.setDialogText("", GameState.texts[644]);
                            GameState.setDialogFrame(22, 291);
                            GameState.setDialogBox(22, 166);
                            GameState.vars[1]++;
                        }
                        if ((GameState.keysPressed | GameState.keysHeld) != 0)
                        {
                            // The first key shows hint 645 once unless save byte 811 is 1; the
                            // next key closes the greeting and enables the list.
                            if (GameState.readByte(811) != 1 && !hintShown)
                            {
                                GameState.setDialogText("", GameState.texts[645]);
                                hintShown = true;
                                break;
                            }
                            GameState.showDialog(false);
                            GameState.nextSubState = 1;
                        }
                        break;

                    case 15:
                        // Starts the run, then sets the sub-state nameEntryScreen will use: 0 when
                        // no name is saved, 2 when byte 13 is 2, 4 when the year is 1900;
                        // pendingScore -2 tells name entry to keep it.
                        startNewGame();
                        if (GameState.readString(7).length() == 0)
                            GameState.nextSubState = 0;
                        else
                        if (GameState.readByte(13) == 2)
                            GameState.nextSubState = 2;
                        else
                        if (GameState.readShort(14) == 1900)
                            GameState.nextSubState = 4;
                        pendingScore = -2;
                        break;

                    default:
                        break;
                }
                break;

            case 2:
            {
                // Nothing is drawn while a returnCode is pending, or in sub-state 15, which only
                // hands over to another state.
                if (GameState.returnCode > 0)
                    break;
                if (GameState.subState == 15)
                    return;
                int slotCount = GameState.menuItemCount;
                int selected = GameState.menuSelection;
                int cR;
                // Worlds 5 and 6 and negative values draw the world-0 background.
                if (GameState.world >= 0 && GameState.world != 5 && GameState.world != 6)
                    cR = GameState.world;
                else
                    cR = 0;
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.drawBackground(cR, false);
                GameState.graphics.setClip(0, 20, 176, 185);
                applyTheme();
                // Gradient from y 0 to 205 in 1-pixel bands (a band height of 0 becomes 1),
                // clipped to the area below the 20-pixel header.
                drawGradientRect(GameState.graphics, GameState.gradientTop, GameState.gradientBottom, 0, 205, 0);
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, GameState.headerText, 174, 6, 24);
                switch (GameState.subState)
                {
                    case 0:
                    case 1:
                    case 14:
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[10].setPalette(0);
                        int j2 = 24;
                        if (selected == 0)
                            GameState.drawLargeItem(88, 24, 0, true);
                        else
                            GameState.drawLargeItem(88, 24, 5, false);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4], 112, 40, 3);
                        // The gauge is marked when no summary was saved on the current day.
                        newRecordFlag = GameState.currentDay != GameState.readByte(806);
                        // compactGauge is set only around this call so other gauges keep the full
                        // layout.
                        GameState.compactGauge = true;
                        GameState.drawScoreGauge(34, 32, GameState.latestAverage, newRecordFlag);
                        GameState.compactGauge = false;
                        j2 += 40;
                        if (selected == 1)
                            GameState.drawLargeItem(88, 64, 0, true);
                        else
                            GameState.drawLargeItem(88, 64, 5, false);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[5], 68, 79, 3);
                        GameState.iconSprites[0].drawFrame(GameState.graphics, 17, 118, 59, 0, 0, 0);
                        // With byte 811 at 0 the second large item gets a lock icon, matching bit
                        // 1 of the 2041 mask.
                        if (GameState.readByte(811) == 0)
                            GameState.iconSprites[0].drawFrame(GameState.graphics, 30, 0, 68, 0, 0, 0);
                        // Keep the selection inside the three visible rows
                        if (selected >= 2)
                        {
                            // Example with the window at vars[0] = 2: selecting row 6 moves it to
                            // 4 so rows 4 to 6 show; going back to row 3 then sets it to 3.
                            if (selected >= GameState.vars[0] + 3)
                                GameState.vars[0] = selected - 3 + 1;
                            else
                            if (selected < GameState.vars[0])
                                GameState.vars[0] = selected < 2 ? 2 : selected;
                        } else
                        {
                            // Rows 0 and 1 are the large items above, so the window rests at its
                            // top, row 2.
                            GameState.vars[0] = 2;
                        }
                        // j2 reaches 121 here, 24 + 40 + 46 + 11, the y of the first list row;
                        // rows are 23 pixels apart.
                        j2 += 46;
                        j2 += 11;
                        for (int l3 = GameState.vars[0]; l3 < GameState.vars[0] + 3; l3++)
                        {
                            // The highlight is drawn only for list rows and not while cheatToggle
                            // is set.
                            if (selected >= 2 && l3 == selected && !cheatToggle)
                                GameState.drawMenuItem(88, j2, 0, true);
                            else
                                GameState.drawMenuItem(88, j2, 5, false);
                            if (Launcher.extraMenuEnabled)
                            {
                                if (l3 == 3)
                                    GameState.uiSprites[1].setPalette(10);
                                else
                                    GameState.uiSprites[1].setPalette(6);
                            }
                            // Row 3 is the launcher entry when enabled: it uses palette 10 and,
                            // while save byte 18 is 1, is shifted 12 pixels right for an icon that
                            // shows during 4 of every 8 ticks.
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4 + l3], 88 + (Launcher.extraMenuEnabled && l3 == 3 && GameState.readByte(18) == 1 ? 12 : 0), j2 + 4 + 0, 17);
                            if (Launcher.extraMenuEnabled && l3 == 3 && GameState.readByte(18) == 1 && GameState.tickCount % 8 < 4)
                                GameState.iconSprites[1].drawFrame(GameState.graphics, 0, 2, j2 + 2, 0, 0, 0);
                            // With byte 811 at 0 list row 2 gets a lock icon, matching bit 2 of
                            // the 2041 mask.
                            if (GameState.readByte(811) == 0 && l3 == 2)
                                GameState.iconSprites[0].drawFrame(GameState.graphics, 30, 146, j2 + 2 - 5, 0, 0, 0);
                            j2 += 23;
                        }
                        // Arrows appear only when the selection lies in the list window; the lower
                        // arrow is left out on the last row.
                        if (selected == GameState.vars[0])
                        {
                            GameState.drawBouncingArrow(GameState.uiSprites[10], 0, 88, 115, 0, -2, 8);
                            if (selected < slotCount - 1)
                                GameState.drawBouncingArrow(GameState.uiSprites[10], 1, 88, j2 - 5 + 2 - 1, 0, 2, 8);
                        } else
                        if (selected > GameState.vars[0])
                        {
                            GameState.drawBouncingArrow(GameState.uiSprites[10], 0, 88, 115, 0, -2, 8);
                            if (selected < slotCount - 1)
                                GameState.drawBouncingArrow(GameState.uiSprites[10], 1, 88, j2 - 5 + 2 - 1, 0, 2, 8);
                        }
                        GameState.graphics.setClip(0, 0, 176, 205);
                        break;
                    }

                    case 2:
                    case 3:
                        if (singleChoice)
                            drawHorizontalBand(9283295, 44, 58, false);
                        if (singleChoice)
                        {
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[615], 88, 47, 17);
                            // Three icons, frames 9 + (choiceIndex + k) % 6 for k = 1 to 3, at x
                            // 39, 73 and 107 plus the slide offset; the middle one is the current
                            // pick.
                            for (int k3 = 1; k3 < 4; k3++)
                                GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + (choiceIndex + k3) % 6, 3 + 34 * k3 + 2 + slideOffset, 65, 0, 0, 0);
                            GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 32, 74, 1, 0, 8);
                            GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 144, 74, -1, 0, 8);
                            // The blink frame surrounds the middle icon during 10 of every 20
                            // blinkTimer ticks.
                            if (singleChoice && GameState.blinkTimer % 20 < 10)
                                GameState.drawBlinkFrame(72, 65, 30, 20, 2, 15658734);
                            // Names the centred entry with text 63 plus the rotation index, so the
                            // random entry shows text 68.
                            if (singleChoice)
                                GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[63 + getRotationIndex()], 88, 94, 17);
                        } else
                        {
                            drawBand(9283295, 0, 176, 60, 74, false);
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[616], 88, 63, 17);
                            for (int k3 = 0; k3 < 2; k3++)
                            {
                                // Path icons sit at x 61 and 95; k3 0 is the first path,
                                // highlighted when chosenNo is set, and a path with mask 0 gets a
                                // lock icon.
                                int l3 = 61 + 34 * k3;
                                GameState.iconSprites[0].drawFrame(GameState.graphics, 15 + k3, l3, 84, 0, 0, 0);
                                if (!singleChoice && (k3 == 0 && chosenNo || k3 == 1 && !chosenNo) && GameState.blinkTimer % 20 < 10)
                                    GameState.drawBlinkFrame(l3 - 1, 84, 30, 20, 2, 15658734);
                                if ((k3 == 0 ? leftAllowed : rightAllowed) == 0)
                                    GameState.iconSprites[0].drawFrame(GameState.graphics, 30, l3, 84, 0, 0, 0);
                            }
                            GameState.uiSprites[1].drawString(GameState.graphics, chosenNo ? GameState.texts[617] : GameState.texts[618], 88, 120, 17);
                        }
                        GameState.setSoftKeys(-2, -3);
                        break;

                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    {
                        int j4 = 21;
                        // keepDialogLayout is set only around setDialogText so the help line
                        // changes without resetting the dialog layout.
                        GameState.keepDialogLayout = true;
                        switch (selected)
                        {
                            case 0:
                                GameState.setDialogText("", GameState.texts[649]);
                                break;

                            case 1:
                                GameState.setDialogText("", GameState.texts[650]);
                                break;

                            default:
                                break;
                        }
                        GameState.keepDialogLayout = false;
                        for (int k4 = 0; k4 < slotCount; k4++)
                        {
                            if (k4 == selected)
                                GameState.drawLargeItem(88, j4 + 2 + 1, 0, true);
                            else
                                GameState.drawLargeItem(88, j4 + 2 + 1, 5, false);
                            int l4 = 88;
                            int j5 = j4 + 11 + 3;
                            int k5 = 1;
                            if (GameState.subState == 5)
                            {
                                if (k4 == 0)
                                {
                                    GameState.compactGauge = true;
                                    GameState.drawScoreGauge(34, 32, GameState.latestAverage, true);
                                    GameState.compactGauge = false;
                                    // Row 0 draws the compact score gauge and right-aligns its
                                    // label; row 1 draws the practice meter and left-aligns its
                                    // label.
                                    l4 = 156;
                                    k5 = 8;
                                } else
                                if (k4 == 1)
                                {
                                    drawMeter(GameState.iconSprites[2], 150, 86, speedValue, false);
                                    l4 = 20;
                                    k5 = 4;
                                }
                            }
                            // Anchor k5 is 1, 8 or 4 combined with 0x10, which in MIDP Graphics
                            // are HCENTER, RIGHT and LEFT with TOP.
                            int l5 = k5 | 0x10;
                            int k3 = 0;
                            if (GameState.subState == 5)
                            {
                                // Centres each label on x 112 (row 0, right-anchored) or 75 (row
                                // 1, left-anchored), assuming 7 pixels per character; a
                                // 10-character label on row 0 gets its right edge at 112 + 35 =
                                // 147 and on row 1 its left edge at 40.
                                if (k4 == 0)
                                    k3 = 112 + (GameState.labels[4 + k4].length() * 7 >> 1) - l4;
                                else
                                    k3 = 75 - (GameState.labels[4 + k4].length() * 7 >> 1) - l4;
                            }
                            GameState.uiSprites[1].setPalette(6);
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4 + k4], l4 + k3 + 0, j5, l5);
                            j4 += 38;
                        }
                        break;
                    }

                    case 8:
                    case 9:
                        drawSlots(21, 0, slotCount);
                        break;

                    case 10:
                    case 11:
                        GameState.graphics.setClip(0, 0, 176, 205);
                        GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + GameState.world, 15, 54, 0, 0, 0);
                        // Stage list rows start at y 30, below the world icon, with the selected
                        // row coloured by the world.
                        drawSlots(30, GameState.world, slotCount);
                        break;

                    case 12:
                    case 13:
                    {
                        GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + GameState.world, 73, 25, 0, 0, 0);
                        // The title shows the chosen slot's name, text slot - 15.
                        int k3 = selectedSlot - 15;
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[0 + k3], 88, 47, 17);
                        int j4 = 65;
                        GameState.uiSprites[1].setPalette(6);
                        for (int l4 = 0; l4 < slotCount; l4++)
                        {
                            if (l4 == selected)
                                GameState.drawRecordItem(88, j4 + 2 + 1, GameState.world, true);
                            else
                                GameState.drawRecordItem(88, j4 + 2 + 1, 5, false);
                            int i5 = j4 + 6 + 3 - 2;
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4 + l4], 41, i5, 20);
                            // Records table: one int per (world, stage, difficulty) at 391 + 4 *
                            // (world * 12 + stage * 3 + difficulty); world 2, stage 1, difficulty
                            // 2 is 391 + 4 * 29 = 507.
                            int j5 = GameState.readInt(391 + (GameState.world * 4 * 3 + GameState.stage * 3 + l4) * 4);
                            GameState.uiSprites[1].drawNumber(GameState.graphics, j5, 135, i5, 24);
                            j4 += 21;
                        }
                        break;
                    }

                    default:
                        break;
                }
                GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                if (cheatTicks > 0)
                {
                    GameState.uiSprites[1].setPalette(10);
                    // The message starts at y 205 and rises one pixel per paint to 196 on its last
                    // paint.
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.cheatEnabled ? "cheat is on" : "cheat is off", 88, 205 - (10 - cheatTicks), 3);
                    cheatTicks--;
                }
                GameState.paintOverlays();
                break;
            }
        }
    }

    // ========================================
    // IN-GAME MENU
    // ========================================
    public static final void pauseMenuScreen(int phase)
    {
        // Pause menu with seven rows. Phase 0 stops sound and fills menuLabels; phase 1 handles
        // rows and dialog answers; phase 2 draws the paused game under a panel with the rows;
        // phase 3 frees the labels. Rows 3 and 4 toggle sound and vibration; rows 1, 2 and 6 first
        // ask confirmDialogScreen, with texts 309, 308 and 307.
        switch (phase)
        {
            case 0:
                GameState.stopSound();
                GameState.setupMenu(0, 7, 0, 255);
                menuLabels = new String[7];
                menuLabels[0] = GameState.texts[31];
                menuLabels[1] = GameState.texts[33];
                menuLabels[2] = GameState.texts[32];
                menuLabels[3] = GameState.texts[41];
                menuLabels[4] = GameState.texts[40];
                menuLabels[5] = GameState.texts[34];
                menuLabels[6] = GameState.texts[306];
                inSubMenu = true;
                break;

            case 1:
            {
                GameState.setSoftKeys(-2, -3);
                GameState.updateSoftKeys();
                // k2 set means leave the pause menu, by the left soft key or by row 0.
                int k2 = 0;
                if (GameState.softKeyAction == 1)
                    k2 = 1;
                int i3 = GameState.menuSelection;
                // Cleared each update; set again below only when a dialog answer changes state.
                menuHeld = false;
                if (pendingInput > 0)
                {
                    if (pendingInput == 2)
                    {
                        // Right-soft-key answer on row 1: advance to the next queued state.
                        if (i3 == 1)
                        {
                            GameState.nextState();
                            GameState.setSoftKeys(-5, -1);
                        } else
                        if (i3 == 6)
                        {
                            GameState.runFlags &= ~1;
                            GameState.setSoftKeys(-5, -5);
                        } else
                        if (i3 == 2)
                        {
                            // Right-soft-key answer on row 2: reset the game and go to state 6.
                            GameState.resetGame();
                            GameState.pushState(6, true);
                            GameState.nextState();
                            GameState.setSoftKeys(-5, -5);
                        }
                        // The next paint returns early once.
                        menuHeld = true;
                    }
                    pendingInput = 0;
                } else
                if (GameState.isMenuConfirmed())
                {
                    if (i3 == 0)
                    {
                        k2 = 1;
                    } else
                    if (i3 == 2)
                    {
                        // cachedTier -1 makes applyTheme reload its sprites after this dialog.
                        cachedTier = -1;
                        nextScreen = 308;
                        GameState.openScreen(41);
                    } else
                    if (i3 == 1)
                    {
                        nextScreen = 309;
                        GameState.openScreen(41);
                    } else
                    if (i3 == 3)
                    {
                        // Row 3 toggles sound; turning it on replays sound 13 as a sample, with
                        // inSubMenu cleared during that call.
                        GameState.soundEnabled = !GameState.soundEnabled;
                        if (!GameState.soundEnabled)
                        {
                            GameState.stopSound();
                        } else
                        {
                            inSubMenu = false;
                            GameState.stopSound();
                            GameState.playSound(13);
                            inSubMenu = true;
                        }
                    } else
                    if (i3 == 4)
                    {
                        // Row 4 toggles vibration and vibrates once when turned on.
                        GameState.vibrationEnabled = !GameState.vibrationEnabled;
                        if (GameState.vibrationEnabled)
                            GameState.vibrate();
                    } else
                    if (i3 == 5)
                    {
                        GameState.openScreen(10);
                    } else
                    if (i3 == 6)
                    {
                        nextScreen = 307;
                        GameState.openScreen(41);
                    }
                }
                if (k2 != 0)
                {
                    GameState.setSoftKeys(-5, -1);
                    GameState.goBack();
                }
                break;
            }

            case 2:
            {
                if (menuHeld)
                {
                    menuHeld = false;
                    return;
                }
                // No pause overlay is painted while the current state is 6.
                if (GameState.getState() == 6)
                    return;
                // stateHistory is a 32-entry ring; the entry after historyIndex is read as a level
                // slot whose name is text slot - 15.
                GameState.drawTitle(GameState.graphics, GameState.texts[0 + GameState.stateHistory[(GameState.historyIndex + 1) % 32] - 15]);
                GameState.paintGame();
                GameState.paintHud();
                GameState.drawPanel(0, 40, 176, 125);
                if (!GameState.overlayVisible)
                    GameState.paintOverlays();
                int i3 = GameState.menuSelection;
                GameState.uiSprites[1].setPalette(6);
                for (int j3 = 0; j3 < 7; j3++)
                {
                    if (j3 == i3)
                    {
                        GameState.graphics.setColor(GameState.worldHighlightColors[GameState.world]);
                        // Selected row highlight, 10 pixels tall at y 67 + 10 * row, in the
                        // current world's highlight colour.
                        GameState.graphics.fillRect(0, 10 * j3 + 65 + 2, 176, 10);
                    }
                    // Rows 3 and 4 append text 42 or 43 to show the sound and vibration setting.
                    if (j3 == 3)
                        GameState.uiSprites[1].drawString(GameState.graphics, menuLabels[0 + j3] + GameState.texts[GameState.soundEnabled ? 42 : 43], 88, 10 * j3 + 70 - 1, 17);
                    else
                    if (j3 == 4)
                        GameState.uiSprites[1].drawString(GameState.graphics, menuLabels[0 + j3] + GameState.texts[GameState.vibrationEnabled ? 42 : 43], 88, 10 * j3 + 70 - 1, 17);
                    else
                        GameState.uiSprites[1].drawString(GameState.graphics, menuLabels[0 + j3], 88, 10 * j3 + 70 - 1, 17);
                }
                break;
            }

            case 3:
                menuLabels = null;
                inSubMenu = false;
                break;
        }
    }

    // ========================================
    // WORLD INTRO
    // ========================================
    public static final void worldIntroScreen(int phase)
    {
        // Each entry moves to the next world, picks that world's next stage in rotation and queues
        // the level slot followed by state 14 (after world 4) or 7. Only world 3 waits for an
        // animation, painting a spinner meanwhile.
        switch (phase)
        {
            case 0:
                GameState.world++;
                if (GameState.world == 3)
                {
                    // A one-slot sprite array is created only when none exists, before world 3's
                    // spinner is shown.
                    if (GameState.levelSprites == null)
                        GameState.levelSprites = new Sprite[1];
                    GameState.gradientTop = THEME_001;
                    GameState.gradientBottom = THEME_002;
                    spinnerActive = true;
                }
                GameState.dialogScroll = 0;
                GameState.nextSubState = 5;
                GameState.spinnerMode = 0;
                GameState.beginDialog();
                GameState.setDialogIcon(2, 103);
                GameState.setDialogFrame(0, 180);
                GameState.setDialogBox(46, 180);
                GameState.addDialogLayer(7, 1);
                GameState.addDialogLayer(8, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                // saveData[686 + world] counts visits per world and its old value mod 4 is the
                // stage; a counter at 6 gives stage 2 and becomes 7, so world 3 then plays slot 15
                // + 12 + 2 = 29.
                GameState.stage = GameState.saveData[686 + GameState.world]++ % 4;
                GameState.pushState(15 + GameState.world * 4 + GameState.stage, true);
                if (GameState.world == 4)
                    GameState.pushState(14, true);
                else
                    GameState.pushState(7, true);
                break;

            case 1:
                if (GameState.world == 3)
                {
                    // World 3 advances only when the animation reports done; other worlds advance
                    // on the first update.
                    if (GameState.isAnimationDone())
                    {
                        GameState.nextState();
                        spinnerActive = false;
                    }
                } else
                {
                    GameState.nextState();
                }
                break;

            case 2:
                if (spinnerActive)
                {
                    GameState.drawTitle(GameState.graphics, GameState.texts[39]);
                    GameState.drawSpinner(false);
                }
                break;
        }
    }

    /**
     * Plays introSteps one pair per entry: phase 0 advances introIndex, derives stage, world and
     * pathMode from the pair and queues its slot followed by state 140 after the fifth pair or 100
     * otherwise; phase 1 advances at once. Index 2 reads slot 30: world 3, stage 3, path mode 1.
     */
    public static final void introSequenceScreen(int phase)
    {
        switch (phase)
        {
            case 0:
                introIndex++;
                GameState.stage = (introSteps[2 * introIndex] - 15) % 4;
                GameState.world = getWorldIndex(introSteps[2 * introIndex]);
                GameState.pathMode = introSteps[2 * introIndex + 1];
                GameState.pushState(introSteps[2 * introIndex], true);
                if (introIndex == 4)
                    GameState.pushState(140, true);
                else
                    GameState.pushState(100, true);
                break;

            case 1:
                GameState.nextState();
                break;
        }
    }

    /**
     * Queues the next outroSteps pair after calling setGameTimer(0, 60): after the fifth pair it
     * queues states 141 and 44 and sets endingSeen, otherwise state 101 to come back here. Index 1
     * is slot 20: world 1, stage 1, path mode 0.
     */
    static final void advanceSequence()
    {
        GameState.setGameTimer(0, 60);
        GameState.nextSubState = 1;
        outroIndex++;
        GameState.stage = (outroSteps[2 * outroIndex] - 15) % 4;
        GameState.world = getWorldIndex(outroSteps[2 * outroIndex]);
        GameState.playMode = 0;
        GameState.pathMode = outroSteps[2 * outroIndex + 1];
        GameState.pushState(outroSteps[2 * outroIndex], true);
        if (outroIndex == 4)
        {
            GameState.pushState(141, true);
            GameState.pushState(44, true);
            endingSeen = true;
        } else
        {
            GameState.pushState(101, true);
        }
        GameState.nextState();
    }

    /**
     * Phase 0 shows the opening dialog on the first entry (outroIndex -1) and otherwise queues the
     * next pair straight away; during the dialog, any key queues the first pair.
     */
    public static final void sequenceStartScreen(int phase)
    {
        switch (phase)
        {
            case 0:
                if (outroIndex == -1)
                {
                    GameState.world = 0;
                    applyTheme();
                    GameState.beginDialog();
                    GameState.setDialogFrame(22, 291);
                    GameState.setDialogBox(22, 166);
                    GameState.setDialogIcon(149, 192);
                    GameState.addDialogLayer(0, 1);
                    GameState.addDialogLayer(3, 1);
                    GameState.addDialogLayer(0, 0);
                    GameState.finishDialog();
                    GameState.setDialogFont(GameState.uiSprites[1], 10);
                    GameState.setDialogText("", GameState.texts[701]);
                    GameState.showDialog(true);
                    GameState.nextSubState = 0;
                    // practicePoints starts at 0 for the run.
                    GameState.practicePoints = 0;
                } else
                {
                    advanceSequence();
                }
                break;

            case 1:
                idleFrames++;
                // Keeps the counter at or above 0 after it wraps past the largest int.
                if (idleFrames < 0)
                    idleFrames = 0;
                if (GameState.nextSubState == 0)
                {
                    GameState.updateDialog();
                    if ((GameState.keysPressed | GameState.keysHeld) != 0)
                        advanceSequence();
                }
                break;

            case 2:
                if (GameState.nextSubState == 0)
                {
                    GameState.drawTitle(GameState.graphics, "");
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                    // The prompt text 219 shows during 10 of every 20 blinkTimer ticks.
                    if (GameState.blinkTimer % 20 < 10)
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[219], 88, 62, 1);
                    }
                }
                break;
        }
    }

    /**
     * Plots a practice history as dots joined by 3-pixel lines: the first dot is colors[offset] at
     * x 36, then colors[offset + l2] for l2 = 2 to values at x 36 + 16 * (l2 - 1). vars[0] to
     * vars[3] hold the current and previous point.
     */
    static final void drawGraph(int values, byte[] colors, int offset)
    {
        GameState.uiSprites[1].setPalette(6);
        GameState.drawChartAxes(38, 114, 112, 75, true, true, 7, 5, 10, 10, true, 0, 2, GameState.regionMode == 2 ? "Z" : "T", "%");
        GameState.graphics.setColor(16711680);
        byte byte0 = colors[offset];
        // Maps a percentage to y = 111 minus about 0.75 per unit, in integer steps of 15 pixels
        // per 20: 50 gives 111 - (30 + 7) = 74 and 100 gives 36.
        GameState.vars[1] = 111 - (0 + byte0 / 20 * 15 + byte0 % 20 * 15 / 20);
        GameState.graphics.fillArc(36, GameState.vars[1], 6, 6, 0, 360);
        GameState.vars[2] = 36;
        GameState.vars[3] = GameState.vars[1];
        for (int l2 = 2; l2 <= values; l2++)
        {
            byte byte1 = colors[offset + l2];
            GameState.vars[1] = 111 - (0 + byte1 / 20 * 15 + byte1 % 20 * 15 / 20);
            GameState.vars[0] = 36 + (l2 - 1) * 16;
            // Once animTimer reaches 3000 the last dot gets a ring whose size grows with
            // blinkTimer % 8.
            if (l2 == values && GameState.animTimer >= 3000)
            {
                int j3 = GameState.blinkTimer % 8;
                GameState.graphics.drawArc(GameState.vars[0] - (j3 >> 1), GameState.vars[1] - (j3 >> 1), 6 + j3, 6 + j3, 0, 360);
            }
            // Lines offset by -1, 0 and 1 give a 3-pixel stroke between dot centres.
            for (int k3 = -1; k3 < 2; k3++)
                GameState.graphics.drawLine(GameState.vars[0] + 3, GameState.vars[1] + 3 + k3, GameState.vars[2] + 3, GameState.vars[3] + 3 + k3);
            GameState.graphics.fillArc(GameState.vars[0], GameState.vars[1], 6, 6, 0, 360);
            GameState.vars[2] = GameState.vars[0];
            GameState.vars[3] = GameState.vars[1];
        }
    }

    /**
     * Bar chart of the five category bytes saveData[631] to [635], each a percentage scaled to 60
     * pixels above the baseline y 102, with a 9-pixel label box on top holding the value and a
     * category icon below.
     */
    static final void drawStatBars()
    {
        GameState.drawChartAxes(12, 102, 147, 60, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");
        for (int i3 = 0; i3 < 5; i3++)
        {
            byte byte0 = GameState.saveData[631 + i3];
            // 80 percent gives a 48-pixel bar whose top is at y 54.
            int j3 = byte0 * 60 / 100;
            // Bars are 29 pixels wide and 31 apart, starting at x 15.
            int k3 = 12 + 31 * i3 + 3;
            int l3 = 102 - j3;
            GameState.graphics.setColor(barColors[i3 << 1]);
            GameState.graphics.fillRect(k3, l3, 29, j3);
            GameState.graphics.setColor(0);
            GameState.graphics.drawRect(k3, l3, 29, j3);
            GameState.graphics.setColor(barColors[(i3 << 1) + 1]);
            GameState.graphics.fillRect(k3, l3 - 7 - 2 - 1, 29, 9);
            GameState.graphics.setColor(0);
            GameState.graphics.drawRect(k3, l3 - 7 - 2 - 1, 29, 9);
            GameState.uiSprites[1].setPalette(6);
            GameState.uiSprites[1].drawString(GameState.graphics, "" + byte0 + "%", k3 + 14, l3 - 2, 33);
            GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + i3, k3 + 14 - 14, 106, 0, 0, 0);
        }
    }

    // ========================================
    // PROGRESS CHART
    // ========================================
    public static final void progressChartScreen(int phase)
    {
        // Pages through nine charts: 0 to 5 plot one category (5 the average) across the stored
        // sessions, 6 shows the latest category bars, 7 and 8 plot the two practice histories. The
        // direction keys step pages with wrapping and the soft keys leave.
        switch (phase)
        {
            case 0:
                barLevelsA = new byte[9];
                barLevelsB = new byte[9];
                for (int i3 = 0; i3 < 9; i3++)
                {
                    // Both histories are turned into 100 minus the stored byte before plotting.
                    barLevelsA[i3] = (byte) (100 - GameState.readByte(697 + i3));
                    barLevelsB[i3] = (byte) (100 - GameState.readByte(706 + i3));
                }
                // Opened from state 6 the chart uses lineColor 5328205, otherwise 1079149; both
                // show the same soft keys.
                if (GameState.getState() == 6)
                {
                    GameState.lineColor = 5328205;
                    GameState.setSoftKeys(-2, -5);
                } else
                {
                    GameState.lineColor = 1079149;
                    GameState.setSoftKeys(-2, -5);
                }
                GameState.panelColor = 6858447;
                GameState.vars = new int[8];
                GameState.labels = new String[14];
                // Practice mode opens on page 7, otherwise on page 5.
                if (GameState.practiceMode)
                {
                    GameState.subState = 7;
                    GameState.nextSubState = 7;
                } else
                {
                    GameState.subState = 5;
                    GameState.nextSubState = 5;
                }
                GameState.labels[0] = GameState.texts[63];
                GameState.labels[1] = GameState.texts[64];
                GameState.labels[2] = GameState.texts[65];
                GameState.labels[3] = GameState.texts[66];
                GameState.labels[4] = GameState.texts[67];
                GameState.labels[5] = GameState.texts[372];
                GameState.labels[6] = GameState.texts[312];
                GameState.labels[8] = GameState.texts[617];
                GameState.labels[7] = GameState.texts[618];
                GameState.uiSprites[1].setPalette(6);
                // Width of the page label, used to place the arrows either side of it.
                GameState.uiSprites[1].measureString(GameState.labels[0 + GameState.subState]);
                GameState.vars[4] = Sprite.textWidth;
                // vars[7] 1 enables painting; the right soft key in state 6 sets it to 0 before
                // going back.
                GameState.vars[7] = 1;
                GameState.beginDialog();
                GameState.setDialogText("", GameState.texts[183]);
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 186);
                GameState.addDialogLayer(0, 1);
                GameState.addDialogLayer(3, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                optionsDirty = false;
                break;

            case 1:
                GameState.subState = GameState.nextSubState;
                GameState.updateDialog();
                if ((GameState.keysPressed | GameState.keysHeld) != 0)
                {
                    int i3 = -1;
                    // Input is ignored while a direction key is still held, so one press turns one
                    // page.
                    if ((GameState.keysHeld & 0x8010) == 0 && (GameState.keysHeld & 0x10040) == 0)
                    {
                        if ((GameState.keysPressed & 0x8010) != 0)
                        {
                            i3 = 1;
                            // (subState - 1 + 9) % 9 wraps page 0 back to page 8.
                            if (optionsDirty)
                                GameState.nextSubState = (GameState.subState - 1 + 9) % 9;
                        } else
                        if ((GameState.keysPressed & 0x10040) != 0)
                        {
                            i3 = 1;
                            if (optionsDirty)
                                GameState.nextSubState = (GameState.subState + 1) % 9;
                        } else
                        if (GameState.updateSoftKeys())
                        {
                            i3 = -1;
                            if (GameState.softKeyAction == 2)
                            {
                                if (GameState.getState() == 6)
                                {
                                    GameState.vars[7] = 0;
                                    GameState.nextSubState = 0;
                                    GameState.goBack();
                                }
                            } else
                            if (GameState.softKeyAction == 1)
                            {
                                // Left soft key: from states other than 14, 140 and 6 it queues
                                // state 6 unless the history entry two back is 1000, then
                                // advances; from 14 or 140 it sets resumed and advances.
                                if (GameState.getState() != 14 && GameState.getState() != 140)
                                {
                                    if (GameState.getState() != 6)
                                    {
                                        if (GameState.stateHistory[(GameState.historyEnd - 2 + 32) % 32] != 1000)
                                            GameState.pushState(6, true);
                                        GameState.nextState();
                                    }
                                } else
                                {
                                    GameState.setSoftKeys(-5, -5);
                                    // resumed makes the next summary screen skip its saving and
                                    // open at its final prompt.
                                    resumed = true;
                                    GameState.nextState();
                                }
                            }
                        }
                    } else
                    {
                        i3 = -1;
                    }
                    // The first key after entry only sets this, which reveals the label and arrows
                    // without turning the page.
                    optionsDirty = true;
                    if (i3 != -1)
                        GameState.playSound(i3);
                    if (GameState.nextSubState == 7 || GameState.nextSubState == 8)
                        GameState.setDialogText("", GameState.texts[750]);
                    if (GameState.nextSubState >= 0 && GameState.nextSubState <= 5)
                        GameState.setDialogText("", GameState.texts[751]);
                    byte k3 = GameState.saveData[631 + GameState.saveData[685] * 6 + 5];
                    // Tier of the latest session average, (average + 1) / 5 - 1, shared with the
                    // profile's rank view.
                    tierIndex = (k3 + 1) / 5 - 1;
                    if (tierIndex < 0)
                        GameState.setDialogText("", "");
                    else
                        GameState.setDialogText("", "");
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].measureString(GameState.labels[0 + GameState.nextSubState]);
                    GameState.vars[4] = Sprite.textWidth;
                }
                break;

            case 2:
                if (GameState.vars[7] == 1)
                {
                    GameState.drawTitle(GameState.graphics, GameState.texts[28]);
                    GameState.drawBackground(0, false);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.headerText, 174, 6, 24);
                    GameState.uiSprites[1].setPalette(6);
                    if (optionsDirty)
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[0 + GameState.nextSubState], 102, 129, 17);
                        GameState.uiSprites[10].setPalette(0);
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 102 - GameState.vars[4] / 2 - 2, 132, -1, 0, 8);
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 102 + GameState.vars[4] / 2 + 2, 132, 1, 0, 8);
                    }
                    if (GameState.subState == 6)
                        drawStatBars();
                    else
                        GameState.drawChartAxes(38, 114, 112, 75, true, true, 7, 5, 10, 10, true, 0, 2, GameState.regionMode == 2 ? "Z" : "T", "%");
                    // vars[5] and vars[6] bound the line loop to the single category of this page.
                    GameState.vars[5] = GameState.vars[6] = GameState.subState;
                    if (GameState.subState == 7)
                        drawGraph(GameState.readByte(715), barLevelsB, 0);
                    if (GameState.subState == 8)
                        drawGraph(GameState.readByte(715), barLevelsA, 0);
                    if (GameState.subState <= 5)
                    {
                        for (int k4 = GameState.vars[5]; k4 <= GameState.vars[6]; k4++)
                        {
                            GameState.graphics.setColor(barColors[k4 << 1]);
                            int skip = 0;
                            // With a full history (8 sessions) the first point comes from session
                            // 1's byte scaled as (value + 2) * 75 / 100 and the loop starts at
                            // session 2; otherwise the line starts at y 110.
                            if (GameState.saveData[685] >= 8)
                            {
                                GameState.vars[1] = 111 - (0 + GameState.saveData[637 + k4] + 2) * 75 / 100;
                                skip = 1;
                            } else
                            {
                                GameState.vars[1] = 110;
                            }
                            GameState.graphics.fillArc(36, GameState.vars[1], 6, 6, 0, 360);
                            GameState.vars[2] = 36;
                            GameState.vars[3] = GameState.vars[1];
                            for (int i5 = 1 + skip; i5 <= GameState.saveData[685]; i5++)
                            {
                                // Session i5's byte for category k4 is at 631 + 6 * i5 + k4;
                                // session 3, category 2 is offset 651.
                                byte byte0 = GameState.saveData[631 + 6 * i5 + k4];
                                GameState.vars[1] = 111 - (0 + byte0 / 20 * 15 + byte0 % 20 * 15 / 20);
                                // x is 36 + 16 * (i5 - skip), so a full history's second plotted
                                // point still lands at x 52.
                                GameState.vars[0] = 36 + 16 * (i5 - skip);
                                GameState.graphics.drawLine(GameState.vars[0] + 3, GameState.vars[1] + 3, GameState.vars[2] + 3, GameState.vars[3] + 3);
                                GameState.graphics.fillArc(GameState.vars[0], GameState.vars[1], 6, 6, 0, 360);
                                GameState.vars[2] = GameState.vars[0];
                                GameState.vars[3] = GameState.vars[1];
                            }
                        }
                    }
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                    // Category pages 0 to 4 show that category's icon once the page selector is
                    // visible.
                    if (optionsDirty && GameState.subState < 5)
                        GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + GameState.subState, 109, 158, 0, 0, 0);
                    GameState.paintOverlays();
                }
                break;

            case 3:
                // Leaving restores the default line and panel colours.
                GameState.lineColor = 16089387;
                GameState.panelColor = 6858447;
                break;
        }
    }

    // ========================================
    // ABOUT SCREEN
    // ========================================
    public static final void aboutScreen(int phase)
    {
        // Shows text 211 with its X.X.X marker replaced by versionSuffix, scrolling on its own;
        // the left soft key goes back.
        switch (phase)
        {
            case 0:
            {
                GameState.setSoftKeys(-2, -5);
                GameState.labels[0] = GameState.texts[211];
                // Text 211 must contain X.X.X, since the splice below uses this index; 'Ver X.X.X'
                // becomes 'Ver ' followed by versionSuffix.
                int i3 = GameState.labels[0].indexOf("X.X.X");
                aboutScroll = 0;
                GameState.labels[0] = new StringBuffer().append(GameState.labels[0].substring(0, i3)).append(versionSuffix)
                        .append(GameState.labels[0].substring(i3 + 5, GameState.labels[0].length())).toString();
                break;
            }

            case 1:
                GameState.updateSoftKeys();
                if (GameState.softKeyAction == 1)
                {
                    GameState.nextSubState = 0;
                    GameState.goBack();
                }
                break;

            case 2:
                GameState.drawWorldBackground(GameState.world, 0, 205);
                GameState.drawBackground(0, false);
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[35], 88, 6, 17);
                // drawWrappedText returns more than 0 while text remains below; the offset then
                // grows by 4 per paint, 12 while a 0x40020 key is down, and otherwise restarts at
                // 0.
                if (GameState.uiSprites[1].drawWrappedText(GameState.graphics, GameState.labels[0], 88, 112, 176, 110, aboutScroll, true) > 0)
                {
                    aboutScroll += 4;
                    if (((GameState.keysPressed | GameState.keysHeld) & 0x40020) != 0)
                        aboutScroll += 8;
                } else
                {
                    aboutScroll = 0;
                }
                GameState.paintOverlays();
                break;
        }
    }

    // ========================================
    // OPTIONS SCREEN
    // ========================================
    public static final void optionsScreen(int phase)
    {
        // Options list with four rows: sound, vibration, profile view and clearing the save
        // record. Sub-states: 0 builds the list, 1 handles it, 2 and 3 show the profile and pick a
        // field to edit, 4 resets the game and leaves through states 44 and 6 with pendingScore
        // set for nameEntryScreen.
        switch (phase)
        {
            case 0:
                GameState.vars = new int[3];
                GameState.labels = new String[14];
                GameState.beginDialog();
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.addDialogLayer(0, 1);
                GameState.addDialogLayer(3, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                GameState.nextSubState = 0;
                GameState.dialogScroll = 0;
                break;

            case 1:
                GameState.subState = GameState.nextSubState;
                GameState.updateDialog();
                GameState.updateSoftKeys();
                switch (GameState.subState)
                {
                    case 0:
                        GameState.setDialogIcon(149, 192);
                        // Four rows, each enabled, labelled from labels[4] to labels[7].
                        GameState.setupMenu(0, 4, 0, 255);
                        GameState.labels[4] = new StringBuffer().append(GameState.texts[41]).append(GameState.texts[GameState.soundEnabled ? 42 : 43]).toString();
                        GameState.labels[5] = new StringBuffer().append(GameState.texts[40]).append(GameState.texts[GameState.vibrationEnabled ? 42 : 43]).toString();
                        GameState.labels[6] = new StringBuffer().append(GameState.texts[44]).append(GameState.texts[GameState.saveData[734] == 0 ? 42 : 43]).toString();
                        GameState.labels[6] = GameState.texts[45];
                        GameState.labels[7] = GameState.texts[56];
                        GameState.labels[0] = GameState.texts[29];
                        GameState.setDialogText("", GameState.texts[212]);
                        GameState.dialogScroll = 0;
                        GameState.setSoftKeys(-2, -3);
                        // returnCode 2 means name entry came back after an edit; go straight to
                        // the profile view and clear it.
                        if (GameState.returnCode == 2)
                        {
                            GameState.nextSubState = 2;
                            GameState.returnCode = 0;
                            break;
                        }
                        GameState.nextSubState = 1;
                        break;

                    case 1:
                    {
                        if (GameState.softKeyAction == 1)
                        {
                            GameState.nextSubState = 0;
                            GameState.goBack();
                        }
                        int i2 = GameState.menuSelection;
                        // Answer to the clear question (310): the right soft key on row 3 clears
                        // and saves the record, then opens message 311, which closes itself.
                        if (pendingInput > 0 && nextScreen == 310)
                        {
                            GameState.setSoftKeys(-2, -3);
                            if (pendingInput == 2 && i2 == 3)
                            {
                                GameState.clearRecord(true);
                                GameState.saveRecord(true);
                                nextScreen = 311;
                                GameState.openScreen(41);
                            }
                            pendingInput = 0;
                        }
                        // Message 311 closes with pendingInput 2 and needs no action beyond
                        // consuming it.
                        if (pendingInput != 0 && nextScreen == 311)
                        {
                            GameState.setSoftKeys(-2, -3);
                            pendingInput = 0;
                        }
                        if (GameState.isMenuConfirmed())
                        {
                            if (i2 == 0)
                            {
                                GameState.soundEnabled = !GameState.soundEnabled;
                                if (GameState.soundEnabled)
                                    GameState.playSound(0);
                                else
                                    GameState.stopSound();
                                GameState.labels[4] = new StringBuffer().append(GameState.texts[41]).append(GameState.texts[GameState.soundEnabled ? 42 : 43]).toString();
                            } else
                            if (i2 == 1)
                            {
                                GameState.vibrationEnabled = !GameState.vibrationEnabled;
                                if (GameState.vibrationEnabled)
                                    GameState.vibrate();
                                GameState.labels[5] = new StringBuffer().append(GameState.texts[40]).append(GameState.texts[GameState.vibrationEnabled ? 42 : 43]).toString();
                            } else
                            if (i2 == 2)
                            {
                                GameState.playSound(3);
                                GameState.nextSubState = 2;
                            } else
                            if (i2 == 3)
                            {
                                GameState.playSound(3);
                                nextScreen = 310;
                                GameState.openScreen(41);
                            }
                        }
                        // Help line for the highlighted row; setDialogText is called only when the
                        // text differs from the current one.
                        if (i2 == 0)
                        {
                            if (!GameState.getDialogText().equals(GameState.texts[212]))
                                GameState.setDialogText("", GameState.texts[212]);
                            break;
                        }
                        if (i2 == 2)
                        {
                            if (!GameState.getDialogText().equals(GameState.texts[59]))
                                GameState.setDialogText("", GameState.texts[59]);
                            break;
                        }
                        if (i2 == 3)
                        {
                            if (!GameState.getDialogText().equals(GameState.texts[61]))
                                GameState.setDialogText("", GameState.texts[61]);
                            break;
                        }
                        if (i2 == 1 && !GameState.getDialogText().equals(GameState.texts[57]))
                            GameState.setDialogText("", GameState.texts[57]);
                        break;
                    }

                    case 2:
                    {
                        GameState.setupMenu(0, 3, 0, 255);
                        GameState.labels[4] = GameState.texts[347];
                        GameState.labels[5] = GameState.texts[352];
                        GameState.labels[6] = GameState.texts[353];
                        GameState.labels[7] = GameState.texts[349];
                        GameState.labels[8] = GameState.readString(7);
                        // Save byte 13 of 0 shows text 345; any other value shows 346.
                        GameState.labels[9] = GameState.readByte(13) == 0 ? GameState.texts[345] : GameState.texts[346];
                        short word0 = GameState.readShort(14);
                        byte byte0 = GameState.readByte(16);
                        byte byte1 = GameState.readByte(17);
                        // Birth date shown as day/month/year from byte 16, byte 17 and short 14.
                        GameState.labels[10] = byte0 + "/" + byte1 + "/" + word0;
                        GameState.labels[0] = GameState.texts[45];
                        GameState.setDialogText("", GameState.texts[59]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.nextSubState = 3;
                        break;
                    }

                    case 3:
                        if (GameState.softKeyAction == 1)
                            GameState.nextSubState = 0;
                        if (GameState.isMenuConfirmed())
                        {
                            GameState.playSound(3);
                            // Rows 0 to 2 map to name entry sub-states 0, 2 and 4: name, byte 13,
                            // date.
                            pendingScore = GameState.menuSelection * 2;
                            GameState.nextSubState = 4;
                        }
                        break;

                    case 4:
                        GameState.resetGame();
                        GameState.pushState(44, false);
                        GameState.pushState(6, false);
                        GameState.nextState();
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                // Skips painting on the frame a sub-state change is pending and in sub-state 4,
                // which only leaves.
                if (GameState.subState != GameState.nextSubState)
                    break;
                if (GameState.subState == 4)
                    return;
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.drawBackground(0, false);
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, GameState.headerText, 174, 6, 24);
                GameState.graphics.setClip(0, 20, 176, 185);
                // World-0 gradient in 6-pixel bands below the header.
                drawGradientRect(GameState.graphics, THEME_001, THEME_002, 0, 205, 6);
                GameState.uiSprites[1].setPalette(6);
                int j3 = 21;
                GameState.uiSprites[1].setPalette(6);
                for (int j4 = 0; j4 < GameState.menuItemCount; j4++)
                {
                    if (j4 == GameState.menuSelection)
                        GameState.drawMenuItem(111, j3 + 2 + 1, 0, true);
                    else
                        GameState.drawMenuItem(111, j3 + 2 + 1, 5, false);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4 + j4], 38, j3 + 6 + 1, 20);
                    j3 += 19;
                }
                GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                GameState.paintOverlays();
                break;
        }
    }

    // ========================================
    // PROFILE / STATISTICS SCREEN
    // ========================================
    public static final void profileScreen(int phase)
    {
        // Profile hub: a four-row menu leading to screens 8 and 9, a two-page statistics view and
        // a rank view, with a clock and day or night icon at the top.
        switch (phase)
        {
            case 0:
            {
                meterAnim = 0;
                statPage = 0;
                bestName = GameState.readString(7);
                // Latest session average; tierIndex derives from it the same way as in
                // progressChartScreen.
                currentStat = GameState.saveData[631 + GameState.saveData[685] * 6 + 5];
                tierIndex = (currentStat + 1) / 5 - 1;
                GameState.updateClock();
                GameState.computeStats();
                GameState.gamesPlayedText = new StringBuffer().append("").append(GameState.gamesPlayed).toString();
                // Splits playSeconds into hours, minutes and seconds with zero padding; 3725
                // seconds become 01:02:05.
                int i3 = GameState.playSeconds / 3600;
                int i4 = GameState.playSeconds % 3600 / 60;
                int i5 = GameState.playSeconds % 3600 % 60;
                GameState.playTimeText = new StringBuffer().append(i3 < 10 ? "0" : "").append(i3).append(":").append(i4 < 10 ? "0" : "")
                        .append(i4).append(":").append(i5 < 10 ? "0" : "").append(i5).toString();
                // Win rate as an integer percentage; 0% when no games were played, which also
                // avoids dividing by zero.
                GameState.winRateText = GameState.gamesPlayed == 0 ? "0%" : new StringBuffer().append(GameState.gamesWon * 100 / GameState.gamesPlayed).append("%").toString();
                // Average points per game written with a comma before the last three digits: j3 is
                // the thousands and k3 the remainder padded to three digits, so 12045 shows as
                // 12,045 and 12345 as 12,345.
                int j3 = GameState.gamesPlayed == 0 ? 0 : GameState.totalPoints / GameState.gamesPlayed / 1000;
                int k3 = GameState.gamesPlayed == 0 ? 0 : GameState.totalPoints / GameState.gamesPlayed % 1000;
                GameState.averageText = new StringBuffer()
                        .append(GameState.gamesPlayed == 0 ? "0" : new StringBuffer().append(j3).append(k3 < 10 ? ",00" : k3 < 100 ? ",0" : ",").append(k3).toString())
                        .append(" ").append(GameState.texts[634]).toString();
                // Text 635 is used when the favourite count is 0.
                GameState.favoriteWorldText = GameState.favoriteWorldCount == 0 ? GameState.texts[635] : GameState.texts[63 + GameState.favoriteWorld];
                GameState.favoriteLevelText = GameState.favoriteLevelCount == 0 ? GameState.texts[635] : GameState.texts[0 + GameState.favoriteLevel];
                // Labels and values are filled out of order so that indices 0 to 4 form page 0 and
                // 5 to 7 page 1.
                statLabels = new String[8];
                statLabels[0] = GameState.texts[625];
                statLabels[2] = GameState.texts[626];
                statLabels[1] = GameState.texts[627];
                statLabels[5] = GameState.texts[628];
                statLabels[6] = GameState.texts[629];
                statLabels[7] = GameState.texts[630];
                statLabels[3] = GameState.texts[631];
                statLabels[4] = GameState.texts[632];
                statValues = new String[8];
                statValues[0] = GameState.statFirstText;
                statValues[2] = GameState.statSecondText;
                statValues[1] = GameState.playTimeText;
                statValues[5] = GameState.gamesPlayedText;
                statValues[6] = GameState.winRateText;
                statValues[7] = GameState.averageText;
                statValues[3] = GameState.favoriteWorldText;
                statValues[4] = GameState.favoriteLevelText;
                GameState.vars = new int[3];
                GameState.labels = new String[14];
                GameState.setSoftKeys(-2, -3);
                GameState.setupMenu(0, 4, 0, 255);
                // Sub-state 0 sets the labels on the first update.
                statsSubState = 0;
                break;
            }

            case 1:
                frameCounter++;
                GameState.updateClock();
                GameState.subState = GameState.nextSubState;
                GameState.updateSoftKeys();
                switch (statsSubState)
                {
                    case 0:
                        GameState.labels[4] = GameState.texts[637];
                        GameState.labels[5] = GameState.texts[28];
                        GameState.labels[6] = GameState.texts[638];
                        GameState.labels[7] = GameState.texts[36];
                        GameState.setSoftKeys(-2, -3);
                        statsSubState = 1;
                        break;

                    case 1:
                        choice = GameState.menuSelection;
                        if (GameState.isMenuConfirmed())
                        {
                            GameState.playSound(3);
                            if (choice == 1)
                            {
                                GameState.openScreen(8);
                                break;
                            }
                            if (choice == 3)
                            {
                                GameState.openScreen(9);
                                break;
                            }
                            // Rows 2 and 0 open the statistics and rank views in place and show a
                            // left soft key only.
                            if (choice == 2)
                            {
                                statsSubState = 2;
                                GameState.setSoftKeys(-2, -5);
                                break;
                            }
                            if (choice == 0)
                            {
                                statsSubState = 3;
                                GameState.setSoftKeys(-2, -5);
                            }
                            break;
                        }
                        if (GameState.softKeyAction == 1)
                        {
                            GameState.nextSubState = 0;
                            GameState.goBack();
                        }
                        break;

                    case 2:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0)
                        {
                            if ((GameState.keysPressed & 0x8010) != 0)
                            {
                                GameState.playSound(1);
                                statPage--;
                            } else
                            if ((GameState.keysPressed & 0x10040) != 0)
                            {
                                GameState.playSound(1);
                                statPage++;
                            }
                        }
                        // Two pages, wrapping in both directions.
                        if (statPage > 1)
                            statPage = 0;
                        else
                        if (statPage < 0)
                            statPage = 1;
                        if (GameState.softKeyAction == 1)
                            statsSubState = 0;
                        break;

                    case 3:
                        // With cheats on the direction keys move the shown tier between -1 and 19,
                        // and all key fields are cleared so the press is not seen again.
                        if (GameState.cheatEnabled && ((GameState.keysPressed & 0x8010) != 0 || (GameState.keysPressed & 0x10040) != 0))
                        {
                            if ((GameState.keysPressed & 0x8010) != 0)
                            {
                                if (tierIndex >= 0)
                                    tierIndex--;
                            } else
                            if ((GameState.keysPressed & 0x10040) != 0 && tierIndex < 19)
                            {
                                tierIndex++;
                            }
                            GameState.keysHeld = 0;
                            GameState.keysPressed = 0;
                            GameState.keysReleased = 0;
                            GameState.keysRepeated = 0;
                            GameState.keysDown = 0;
                            GameState.keysLast = 0;
                            break;
                        }
                        if (GameState.softKeyAction == 1)
                            statsSubState = 0;
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                GameState.drawBackground(0, false);
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, GameState.headerText, 174, 6, 24);
                GameState.graphics.setClip(0, 20, 176, 185);
                drawGradientRect(GameState.graphics, THEME_001, THEME_002, 0, 205, 6);
                drawHorizontalBand(9151709, 24, 47, false);
                // Day icon frame 0 from 7:00 to 19:59, frame 1 otherwise.
                GameState.uiSprites[16].drawFrame(GameState.graphics, 7 <= GameState.clockHours && GameState.clockHours < 20 ? 0 : 1, 7, 25, 0, 0, 0);
                // The colon shows during 9 of every 18 updates.
                clockText = new StringBuffer().append(GameState.clockHours).append(frameCounter % 18 < 9 ? ":" : " ")
                        .append(GameState.clockMinutes < 10 ? new StringBuffer().append("0").append(GameState.clockMinutes).toString()
                        : new StringBuffer().append("").append(GameState.clockMinutes).toString()).toString();
                GameState.uiSprites[1].drawString(GameState.graphics, clockText, 33, 35, 6);
                switch (statsSubState)
                {
                    case 1:
                    {
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[26], 171, 35, 10);
                        int i3 = 66;
                        for (int j3 = 0; j3 < 4; j3++)
                        {
                            if (j3 == choice)
                                GameState.drawMenuItem(88, i3, 0, true);
                            else
                                GameState.drawMenuItem(88, i3, 5, false);
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[4 + j3], 88, i3 + 4 + 0, 17);
                            i3 += 29;
                        }
                        break;
                    }

                    case 2:
                    {
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[638], 171, 35, 10);
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[10].setPalette(0);
                        // Page indicator reads '1 / 2' or '2 / 2'.
                        GameState.uiSprites[1].drawString(GameState.graphics, new StringBuffer().append(statPage + 1).append(" / ").append(2).toString(), 88, 60, 3);
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 12, 60, -1, 0, 8);
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 164, 60, 1, 0, 8);
                        int j3 = 75;
                        if (statPage == 0)
                        {
                            for (int i4 = 0; i4 < 5; i4++)
                            {
                                if (i4 == 3)
                                    j3 += 0;
                                GameState.uiSprites[1].setPalette(6);
                                GameState.uiSprites[1].drawString(GameState.graphics, statLabels[i4], 3, j3, 20);
                                j3 += 8;
                                GameState.uiSprites[1].setPalette(8);
                                GameState.uiSprites[1].drawString(GameState.graphics, statValues[i4], 173, j3, 24);
                                // Each statistic takes a label line, 8 pixels down the
                                // right-aligned value, then the font's line height plus lineGap
                                // plus 6.
                                j3 += Sprite.lineGap + GameState.uiSprites[1].lineHeight + 6;
                            }
                            break;
                        }
                        if (statPage == 1)
                        {
                            for (int i4 = 5; i4 < 8; i4++)
                            {
                                GameState.uiSprites[1].setPalette(6);
                                GameState.uiSprites[1].drawString(GameState.graphics, statLabels[i4], 3, j3, 20);
                                j3 += 8;
                                GameState.uiSprites[1].setPalette(8);
                                GameState.uiSprites[1].drawString(GameState.graphics, statValues[i4], 173, j3, 24);
                                j3 += Sprite.lineGap + GameState.uiSprites[1].lineHeight + 6;
                            }
                        }
                        break;
                    }

                    case 3:
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[637], 171, 35, 10);
                        GameState.uiSprites[1].drawString(GameState.graphics, bestName, 88, 60, 17);
                        // A tier below 0 shows text 636 with 635 instead of a rank picture.
                        if (tierIndex < 0)
                        {
                            GameState.uiSprites[1].drawWrappedText(GameState.graphics, new StringBuffer().append(GameState.texts[636]).append("|").append(GameState.texts[635]).toString(),
                                    88, 155, 170, 205, 0, true);
                            break;
                        }
                        // Tier t shows frame t of uiSprites[17] and text 484 + t.
                        GameState.uiSprites[17].drawFrame(GameState.graphics, tierIndex, 88, 105, 0, 0, 0);
                        GameState.uiSprites[14].drawAnimationFrame(GameState.graphics, 3, meterAnim, 38, 100, 0, 0, 0);
                        GameState.uiSprites[14].drawAnimationFrame(GameState.graphics, 3, meterAnim, 138, 100, 0, 0, 0);
                        meterAnim++;
                        if (meterAnim > 4)
                            meterAnim = 0;
                        GameState.uiSprites[1].drawWrappedText(GameState.graphics, new StringBuffer().append(GameState.texts[636]).append("|").append(GameState.texts[tierIndex + 484]).toString(),
                                88, 155, 170, 205, 0, true);
                        break;

                    default:
                        break;
                }
                GameState.paintOverlays();
                break;
        }
    }

    // ========================================
    // LEVEL RESULT SCREEN
    // ========================================
    public static final void resultScreen(int phase)
    {
        // Level result: phase 0 computes accuracy and stores a new record with its rank; phase 1
        // steps through 0 pause, 1 score count, 2 rank sound, 3 rank dialog and 4 wait for a key,
        // with 6 for a bonus message and 5 and 7 for a spinner. Phase 3 sets playMode, world,
        // stage and difficulty to -1.
        switch (phase)
        {
            case 0:
                GameState.vars = new int[7];
                GameState.vars[0] = 0;
                GameState.vars[2] = 0;
                GameState.vars[3] = 1;
                // Negative scores count as 0.
                if (GameState.score < 0)
                    GameState.score = 0;
                GameState.vars[1] = 0;
                // Accuracy as an integer percentage; 30 hits and 10 misses give 75, and with no
                // shots it stays 0.
                if (GameState.hits + GameState.misses > 0)
                    GameState.vars[1] = 100 * GameState.hits / (GameState.hits + GameState.misses);
                // vars[4] is the width of text 87, used for the underline under the score label.
                GameState.uiSprites[7].measureString(GameState.texts[87]);
                GameState.vars[4] = Sprite.textWidth;
                GameState.nextSubState = 0;
                GameState.vars[5] = 0;
                GameState.vars[6] = 0;
                storedRecord = GameState.readInt(391 + 4 * (GameState.world * 4 * 3 + GameState.stage * 3 + GameState.difficulty));
                // A record counts as new only when there was a previous positive one.
                newRecord = GameState.score >= storedRecord && storedRecord > 0;
                // Ties and first scores are also written, together with the rank at byte 746 plus
                // the same index, and saved.
                if (GameState.score >= storedRecord)
                {
                    GameState.writeInt(391 + 4 * (GameState.world * 4 * 3 + GameState.stage * 3 + GameState.difficulty), GameState.score);
                    GameState.writeByte(746 + (GameState.world * 4 * 3 + GameState.stage * 3 + GameState.difficulty), GameState.rank);
                    GameState.saveRecord(true);
                }
                GameState.beginDialog();
                GameState.setDialogText("", "");
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                break;

            case 1:
                GameState.subState = GameState.nextSubState;
                GameState.updateDialog();
                switch (GameState.subState)
                {
                    case 0:
                        GameState.vars[0] = (int) (GameState.vars[0] + GameState.frameDelta);
                        // vars[0] gathers frameDelta; passing 2000 ends each timed pause.
                        if (GameState.vars[0] > 2000)
                        {
                            GameState.vars[0] = 0;
                            GameState.nextSubState = 1;
                        }
                        break;

                    case 1:
                        // The shown score rises by 1, 2, 3 and so on, so after n updates it is n(n
                        // + 1) / 2; 5050 takes 100 updates. A key without keyLock jumps to the
                        // final score.
                        GameState.vars[2] += GameState.vars[3];
                        GameState.vars[3]++;
                        if (GameState.vars[2] < GameState.score && ((GameState.keysPressed | GameState.keysHeld) == 0 || GameState.keyLock != 0))
                            break;
                        GameState.vars[2] = GameState.score;
                        GameState.nextSubState = 2;
                        GameState.playSound(1);
                        break;

                    case 2:
                        if (GameState.vars[5] == 0)
                        {
                            GameState.playSound(1);
                            GameState.vars[5] = 1;
                        } else
                        if (GameState.vars[5] == 1)
                        {
                            GameState.vars[6] = (int) (GameState.vars[6] + GameState.frameDelta);
                            // After 1000 more of frameDelta the rank sound plays once: 4 for ranks
                            // 0 and 1, 3 for ranks 2 and 3, 2 for ranks 4 and 5.
                            if (GameState.vars[6] >= 1000 && GameState.vars[5] == 1)
                            {
                                GameState.vars[5] = 2;
                                switch (GameState.rank)
                                {
                                    case 0:
                                    case 1:
                                        GameState.playSound(4);
                                        break;

                                    case 2:
                                    case 3:
                                        GameState.playSound(3);
                                        break;

                                    case 4:
                                    case 5:
                                        GameState.playSound(2);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                        GameState.vars[0] = (int) (GameState.vars[0] + GameState.frameDelta);
                        if (GameState.vars[0] > 2000)
                        {
                            GameState.vars[0] = 0;
                            GameState.nextSubState = 3;
                        }
                        break;

                    case 3:
                        // vars[0] was reset to 0 at the end of sub-state 2, so the dialog is built
                        // on the first pass only.
                        if (GameState.vars[0] == 0)
                        {
                            GameState.beginDialog();
                            // Ranks 0 to 2 with a new record get text 640; otherwise one of three
                            // texts per rank, 142 + 3 * rank plus a random 0 to 2, so rank 2 picks
                            // 148, 149 or 150.
                            if (newRecord && (GameState.rank == 0 || GameState.rank == 1 || GameState.rank == 2))
                                GameState.setDialogText("", GameState.texts[640]);
                            else
                                GameState.setDialogText("", GameState.texts[142 + 3 * GameState.rank + (GameState.random.nextInt() & 0xff) % 3]);
                            GameState.setDialogFrame(22, 166);
                            // Dialog layers depend on the rank: rank 0, ranks 1 and 2, ranks 3 and
                            // 4, and everything else each get their own set.
                            if (GameState.rank == 0)
                            {
                                GameState.addDialogLayer(3, 1);
                                GameState.addDialogLayer(6, 1);
                                GameState.addDialogLayer(0, 0);
                            } else
                            if (GameState.rank != 1 && GameState.rank != 2)
                            {
                                if (GameState.rank != 3 && GameState.rank != 4)
                                {
                                    GameState.addDialogLayer(4, 1);
                                    GameState.addDialogLayer(1, 0);
                                } else
                                {
                                    GameState.addDialogLayer(5, 1);
                                    GameState.addDialogLayer(2, 0);
                                }
                            } else
                            {
                                GameState.addDialogLayer(3, 1);
                                GameState.addDialogLayer(0, 0);
                            }
                            GameState.finishDialog();
                            GameState.showDialog(true);
                            GameState.vars[0]++;
                        }
                        GameState.nextSubState = 4;
                        break;

                    case 4:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            // A pending bonus message is shown in sub-state 6 before advancing.
                            if (GameState.hasBonusMessage())
                            {
                                GameState.nextSubState = 6;
                                break;
                            }
                            if (GameState.saveData[734] == 1)
                            {
                                GameState.nextState();
                                break;
                            }
                            if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                                GameState.nextState();
                        }
                        break;

                    case 5:
                        if (GameState.isAnimationDone())
                            GameState.nextState();
                        break;

                    case 6:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                            GameState.nextState();
                        break;

                    case 7:
                        GameState.dialogScroll = 0;
                        GameState.nextSubState = 5;
                        GameState.spinnerMode = 2;
                        GameState.beginDialog();
                        GameState.setDialogIcon(2, 103);
                        GameState.setDialogFrame(0, 180);
                        GameState.setDialogBox(46, 180);
                        GameState.addDialogLayer(7, 1);
                        GameState.addDialogLayer(8, 1);
                        GameState.addDialogLayer(0, 0);
                        GameState.finishDialog();
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                // Sub-states up to 4 draw the statistics panel; 5 and 7 draw the spinner; 6 the
                // bonus message.
                if (GameState.subState <= 4)
                {
                    GameState.drawTitle(GameState.graphics, GameState.texts[38]);
                    GameState.graphics.setColor(GameState.panelColor);
                    GameState.graphics.fillRect(0, 35, 176, 49);
                    GameState.graphics.setColor(16777215);
                    GameState.graphics.fillRect(0, 36, 176, 1);
                    GameState.graphics.fillRect(0, 82, 176, 1);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[84], 24, 42, 0);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[85], 24, 56, 0);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[86], 24, 70, 0);
                    GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.hits, 132, 42, 24);
                    GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.misses, 132, 56, 24);
                    GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[1], 132, 70, 24);
                    GameState.uiSprites[1].drawString(GameState.graphics, "%", 133, 70, 0);
                    if (GameState.subState >= 1)
                    {
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[87], 56, 102, 17);
                        GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[2], 56, 112, 17);
                        GameState.graphics.setColor(GameState.lineColor);
                        // Underline centred under the score label at x 56: 44 - width / 2 + 12.
                        GameState.graphics.fillRect(44 - (GameState.vars[4] >> 1) + 12, 110, GameState.vars[4], 1);
                    }
                    if (GameState.subState >= 2)
                    {
                        // Rank 0 draws frame 1 of iconSprites[1] in palette 1; other ranks draw
                        // frame 0 with rank icon rank - 1 on top.
                        if (GameState.rank == 0)
                        {
                            GameState.iconSprites[1].setPalette(1);
                            GameState.iconSprites[1].drawFrame(GameState.graphics, 1, 132, 110, 0, 0, 0);
                        } else
                        {
                            GameState.iconSprites[1].setPalette(0);
                            GameState.iconSprites[1].drawFrame(GameState.graphics, 0, 132, 110, 0, 0, 0);
                            GameState.iconSprites[0].drawFrame(GameState.graphics, GameState.rank - 1, 132, 110, 0, 0, 0);
                        }
                    }
                } else
                if (GameState.subState != 5 && GameState.subState != 7)
                {
                    if (GameState.subState == 6)
                    {
                        GameState.drawTitle(GameState.graphics, "");
                        GameState.drawBonusMessage();
                    }
                } else
                {
                    GameState.drawTitle(GameState.graphics, GameState.texts[39]);
                    GameState.drawSpinner(true);
                }
                if (GameState.subState != 5)
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                if (GameState.subState != 5 && GameState.subState >= 3)
                {
                    GameState.uiSprites[1].setPalette(6);
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 197, 17);
                }
                break;

            case 3:
                GameState.playMode = -1;
                GameState.world = -1;
                GameState.stage = -1;
                GameState.difficulty = -1;
                GameState.showDialog(false);
                break;
        }
    }

    /**
     * Draws the rank gauges of the summaries: vars[14] is the previous value, vars[13] the new one
     * and vars[15] the animated gain. Once the gain is complete animPos grows, sliding the left
     * gauge off to the left and the right gauge from x 132 to a stop at 88, where sound 7 plays
     * once.
     */
    static final void drawProgressBar(boolean leftActive, boolean rightActive)
    {
        int j2;
        // The gauges move only after animPos passes 18.
        if ((j2 = animPos - 18) < 0)
            j2 = 0;
        // animPos accelerates once the gain is complete, going 1, 2, 3, 4, 5, 7, 9 and so on as it
        // adds 1 plus about a fifth of itself (20 / 100 then 20 / 18 in integers) until it reaches
        // 176.
        if (GameState.vars[14] + GameState.vars[15] == GameState.vars[13] && animPos < 176)
            animPos += animPos * 20 / 100 * 20 / 18 + 1;
        if (leftActive)
            GameState.drawScoreGauge(44 - j2, 46, GameState.vars[14], false);
        if (rightActive)
        {
            int i2;
            if ((i2 = 132 - j2) < 88)
            {
                i2 = 88;
                if (!barDone)
                {
                    barDone = true;
                    GameState.playSound(7);
                }
            }
            // When the previous value is at least the new one the full score gauge is drawn;
            // otherwise a frame for the value in tens, so 47 uses frame 3 + 4 = 7 with '47%'.
            if (GameState.vars[14] >= GameState.vars[13])
            {
                GameState.drawScoreGauge(i2, 46, GameState.vars[14] + GameState.vars[15], false);
            } else
            {
                int i3;
                // The shown percentage is capped at 100 and printed as 0 when not positive.
                if ((i3 = GameState.vars[14] + GameState.vars[15]) > 100)
                    i3 = 100;
                GameState.uiSprites[0].drawFrame(GameState.graphics, 0, i2, 46, 0, 0, 0);
                GameState.uiSprites[0].drawFrame(GameState.graphics, 3 + i3 / 10, i2, 46, 0, 0, 0);
                GameState.uiSprites[1].setPalette(6);
                GameState.iconSprites[1].drawString(GameState.graphics, new StringBuffer().append("").append(i3 > 0 ? i3 : 0).append("%").toString(), i2, 43, 17);
            }
        }
        // In sub-state 4, before any slide, an arrow shows on every third vars[10] tick.
        if (GameState.subState == 4 && GameState.vars[10] % 3 == 0 && animPos == 0)
        {
            GameState.uiSprites[10].setPalette(0);
            GameState.uiSprites[10].drawFrame(GameState.graphics, 2, 88, 46, 0, 0, 0);
        }
    }

    /**
     * Returns true when the tier of vars[13] is above the tier of vars[14], with tier = (value +
     * 1) / 5 - 1; 8 gives tier 0 and 14 gives tier 2, so going from 8 to 14 returns true.
     */
    static final boolean isAtTopTier()
    {
        int i5 = (GameState.vars[14] + 1) / 5 - 1;
        int i6 = (GameState.vars[13] + 1) / 5 - 1;
        if (i5 < i6 && i6 > -1)
            return true;
        return false;
    }

    // ========================================
    // SESSION SUMMARY SCREEN
    // ========================================
    public static final void sessionSummaryScreen(int phase)
    {
        // Session summary after a full run. Phase 0 saves the session into the history and chooses
        // tips; phase 1 runs sub-states 4 (rank gauge), 5 (rank reveal), 0 (category bars), 1, 2
        // (bonus), 7 and 9 (tips), 8 (spinner) and 10 (final choice). Phase 3 clears the run's
        // world, stage and difficulty to -1.
        switch (phase)
        {
            case 0:
            {
                scrollDelta = 0;
                rankAnim = 0;
                firstFrame = true;
                barDone = false;
                exitFlag = true;
                if (GameState.levelSprites == null)
                    GameState.levelSprites = new Sprite[1];
                GameState.gradientTop = THEME_001;
                GameState.gradientBottom = THEME_002;
                endSpinnerActive = true;
                GameState.dialogScroll = 0;
                GameState.nextSubState = 5;
                GameState.spinnerMode = 2;
                GameState.beginDialog();
                GameState.setDialogIcon(2, 103);
                GameState.setDialogFrame(0, 180);
                GameState.setDialogBox(46, 180);
                GameState.addDialogLayer(7, 1);
                GameState.addDialogLayer(8, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                // Skipped when resumed from the chart; otherwise stores the current day at byte
                // 806 and the whole days since 1 January 1970 at int 939, then saves.
                if (!resumed)
                {
                    GameState.writeByte(806, GameState.currentDay);
                    GameState.writeInt(939, (int) (System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
                    GameState.saveRecord(true);
                }
                // Forty-one vars cover the counters, bar geometry and gauge values used by phase 1
                // and the paint.
                GameState.vars = new int[41];
                GameState.labels = new String[5];
                GameState.vars[0] = 0;
                GameState.vars[1] = 1;
                GameState.nextSubState = 4;
                GameState.animTimer = 0;
                GameState.vars[10] = 0;
                GameState.vars[2] = 0;
                GameState.vars[3] = 0;
                GameState.vars[4] = 0;
                // vars[4], the top of the bar scale, is the highest category score but at least
                // 1500; vars[9] divides scores into pixels so the top bar is 100 pixels, and 2300
                // gives a divisor of 23.
                for (int i3 = 0; i3 < 5; i3++)
                {
                    if (GameState.vars[4] < GameState.categoryScores[i3])
                        GameState.vars[4] = GameState.categoryScores[i3];
                }
                if (GameState.vars[4] > 1500)
                {
                    GameState.vars[9] = GameState.vars[4] / 100;
                } else
                {
                    GameState.vars[4] = 1500;
                    GameState.vars[9] = 15;
                }
                GameState.labels[0] = GameState.texts[69];
                GameState.labels[1] = GameState.texts[70];
                GameState.labels[2] = GameState.texts[71];
                GameState.labels[3] = GameState.texts[72];
                GameState.labels[4] = GameState.texts[73];
                // Skipped when resumed; otherwise copies the five category percentages at 631 to
                // 635 into the newest history entry with its average cleared for now.
                if (!resumed)
                {
                    // Keep the last eight sessions, shifting out the oldest one
                    if (GameState.saveData[685] < 8)
                        GameState.saveData[685]++;
                    else
                        System.arraycopy(GameState.saveData, 643, GameState.saveData, 637, 42);
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 0] = GameState.saveData[631];
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 1] = GameState.saveData[632];
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 2] = GameState.saveData[633];
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 3] = GameState.saveData[634];
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 4] = GameState.saveData[635];
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 5] = 0;
                    GameState.saveRecord(true);
                }
                GameState.vars[17] = 0;
                GameState.vars[18] = 0;
                for (int j3 = 0; j3 < 5; j3++)
                {
                    // vars[18] sums the five category percentages and vars[17] the raw category
                    // scores.
                    GameState.vars[18] += GameState.saveData[631 + j3];
                    GameState.vars[17] += GameState.categoryScores[j3];
                }
                int k3 = GameState.readInt(807);
                int l3 = GameState.vars[17];
                byte byte2 = 0;
                byte byte3 = 0;
                byte byte4 = 0;
                // i4 is this session's average; byte2, byte3 and byte4 are the averages one, two
                // and three sessions before, 0 when missing.
                int i4 = GameState.vars[18] / 5;
                if (GameState.saveData[685] > 1)
                    byte2 = GameState.saveData[631 + (GameState.saveData[685] - 1) * 6 + 5];
                if (GameState.saveData[685] > 2)
                    byte3 = GameState.saveData[631 + (GameState.saveData[685] - 2) * 6 + 5];
                if (GameState.saveData[685] > 3)
                    byte4 = GameState.saveData[631 + (GameState.saveData[685] - 3) * 6 + 5];
                GameState.clearTips();
                // First tip compares the total with the last saved total at int 807: equal gives
                // 682, higher 683, else 684 if the average beat the previous one.
                if (l3 == k3)
                    GameState.addTip(GameState.texts[682]);
                else
                if (l3 > k3)
                    GameState.addTip(GameState.texts[683]);
                else
                if (i4 > byte2)
                    GameState.addTip(GameState.texts[684]);
                // Second tip marks a falling average: three drops in a row give 685, two give 686,
                // one gives 687.
                if (i4 < byte2 && byte2 < byte3 && byte3 < byte4)
                    GameState.addTip(GameState.texts[685]);
                else
                if (i4 < byte2 && byte2 < byte3)
                    GameState.addTip(GameState.texts[686]);
                else
                if (i4 < byte2)
                    GameState.addTip(GameState.texts[687]);
                minIndex = 6;
                maxIndex = 6;
                // Starting from Integer.MAX_VALUE and 0 makes the first category set both
                // extremes; ties keep the lower index.
                minValue = Integer.MAX_VALUE;
                maxValue = 0;
                for (int i5 = 0; i5 < 5; i5++)
                {
                    if (GameState.categoryScores[i5] < minValue)
                    {
                        minIndex = i5;
                        minValue = GameState.categoryScores[i5];
                    }
                    if (GameState.categoryScores[i5] > maxValue)
                    {
                        maxIndex = i5;
                        maxValue = GameState.categoryScores[i5];
                    }
                }
                String s2 = "";
                // A strongest category above 800 adds text 688 + index; a weakest below 600
                // appends text 693 + index after '|'.
                if (maxValue > 800)
                    s2 = GameState.texts[688 + maxIndex];
                if (minValue < 600)
                    s2 = new StringBuffer().append(s2).append("|").append(GameState.texts[693 + minIndex]).toString();
                GameState.addTip(s2);
                if (!resumed)
                {
                    GameState.writeInt(807, GameState.vars[17]);
                    GameState.vars[16] = 0;
                    // Stores this session's average, the percentage sum / 5, so a sum of 350
                    // stores 70; the total goes to int 807 for the next comparison.
                    GameState.saveData[631 + GameState.saveData[685] * 6 + 5] = (byte) (GameState.vars[18] / 5);
                    GameState.vars[10] = 0;
                    GameState.saveRecord(true);
                }
                // The gauge runs from the previous session's average (0 when this is the first) to
                // this one.
                GameState.vars[14] = GameState.vars[13] = GameState.saveData[631 + GameState.saveData[685] * 6 + 5];
                if (GameState.saveData[685] > 1)
                    GameState.vars[14] = GameState.saveData[631 + (GameState.saveData[685] - 1) * 6 + 5];
                else
                    GameState.vars[14] = 0;
                GameState.beginDialog();
                GameState.setDialogText("", "");
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                confirmCount = 0;
                animPos = 0;
                // A resumed summary opens at the final choice and clears the flag.
                if (resumed)
                {
                    GameState.nextSubState = 10;
                    resumed = false;
                }
                break;
            }

            case 1:
                GameState.subState = GameState.nextSubState;
                switch (GameState.subState)
                {
                    case 0:
                        if (GameState.vars[0] == 0)
                            GameState.playSound(8);
                        // Bars grow by 1, 2, 3 and so on per update up to vars[4], while the score
                        // counter adds total * step / vars[4]; any key without keyLock finishes
                        // both.
                        GameState.vars[0] += GameState.vars[1];
                        GameState.vars[1]++;
                        GameState.vars[16] += GameState.vars[17] * GameState.vars[1] / GameState.vars[4];
                        if (GameState.vars[16] < GameState.vars[17] && GameState.vars[0] < GameState.vars[4] && ((GameState.keysPressed | GameState.keysHeld) == 0 || GameState.keyLock != 0))
                            break;
                        GameState.vars[16] = GameState.vars[17];
                        GameState.vars[0] = GameState.vars[4];
                        GameState.nextSubState = 1;
                        GameState.playSound(6);
                        // Clears every key field so the finishing press does not also act in the
                        // next sub-state.
                        GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        break;

                    case 1:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.dialogScroll = 0;
                            // From the bars a key goes to the bonus message when there is one,
                            // otherwise to the tips.
                            if (GameState.hasBonusMessage())
                                GameState.nextSubState = 2;
                            else
                                GameState.nextSubState = 7;
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 2:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.nextSubState = 7;
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 3:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.nextSubState = 7;
                            GameState.animTimer = 0;
                            GameState.vars[10] = 0;
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                            break;
                        }
                        GameState.vars[10]++;
                        break;

                    case 4:
                        // Once the gauge is full a key moves on: to the category bars (0) when the
                        // tier did not rise and cheats are off, otherwise to the rank reveal (5),
                        // with a dialog text chosen by getProgressTextIndex.
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0 && GameState.vars[14] + GameState.vars[15] == GameState.vars[13])
                        {
                            if (!isAtTopTier() && !GameState.cheatEnabled)
                                GameState.nextSubState = 0;
                            else
                                GameState.nextSubState = 5;
                            GameState.setDialogText("", GameState.texts[GameState.getProgressTextIndex(GameState.vars[14], GameState.vars[13])]);
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        } else
                        if (GameState.vars[14] + GameState.vars[15] == GameState.vars[13] && GameState.vars[10] == 50)
                        {
                            GameState.vars[15] = GameState.vars[13] - GameState.vars[14];
                            GameState.vars[10] = -1;
                        } else
                        if (GameState.vars[14] + GameState.vars[15] != GameState.vars[13])
                        {
                            // The gain grows linearly with animTimer up to 3000; from 20 to 50 at
                            // animTimer 1500 it is (50 - 20) * 1500 / 3000 = 15.
                            GameState.vars[15] = (GameState.vars[13] - GameState.vars[14]) * GameState.animTimer / 3000;
                            GameState.animTimer = (int) (GameState.animTimer + GameState.frameDelta);
                            if (GameState.animTimer > 3000)
                                GameState.animTimer = 3000;
                            // Restarts the vars[10] tick count when the gain completes.
                            if (GameState.vars[14] + GameState.vars[15] == GameState.vars[13])
                                GameState.vars[10] = 0;
                        }
                        GameState.vars[10]++;
                        break;

                    case 5:
                        // Dialog updates start with the second confirm, when the dialog appears.
                        if (confirmCount >= 2)
                            GameState.updateDialog();
                        // With cheats on the direction keys shift the shown tier, within 0 to 19.
                        if (GameState.cheatEnabled && ((GameState.keysPressed & 0x8010) != 0 || (GameState.keysPressed & 0x10040) != 0))
                        {
                            if ((GameState.keysPressed & 0x8010) != 0)
                            {
                                if (barLevelIndex > 0)
                                    scrollDelta--;
                            } else
                            if ((GameState.keysPressed & 0x10040) != 0 && barLevelIndex < 19)
                            {
                                scrollDelta++;
                            }
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                            break;
                        }
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            confirmCount++;
                            // The third confirm leaves the reveal for the category bars.
                            if (confirmCount == 3)
                            {
                                GameState.nextSubState = 0;
                                GameState.playSound(8);
                            }
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 7:
                        GameState.setDialogIcon(2, 103);
                        GameState.nextTip();
                        GameState.nextSubState = 9;
                        break;

                    case 8:
                        // After the tips, waits for the spinner animation, then builds the dialog
                        // twice, ending with an empty-text dialog for the final choice.
                        if (endSpinnerActive && GameState.isAnimationDone())
                        {
                            GameState.dialogScroll = 0;
                            GameState.beginDialog();
                            GameState.setDialogIcon(149, 192);
                            GameState.setDialogFrame(22, 291);
                            GameState.setDialogBox(22, 166);
                            GameState.addDialogLayer(0, 1);
                            GameState.addDialogLayer(3, 1);
                            GameState.addDialogLayer(0, 0);
                            GameState.finishDialog();
                            GameState.showDialog(true);
                            GameState.nextSubState = 10;
                            endSpinnerActive = false;
                            GameState.beginDialog();
                            GameState.setDialogText("", "");
                            GameState.setDialogIcon(149, 192);
                            GameState.setDialogFrame(22, 291);
                            GameState.setDialogBox(22, 166);
                            GameState.addDialogLayer(0, 0);
                            GameState.finishDialog();
                            GameState.showDialog(true);
                        }
                        break;

                    case 9:
                        GameState.updateDialog();
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            // Each key shows the next tip; when nextTip returns true while the
                            // spinner is still pending, the spinner sub-state follows.
                            if (GameState.nextTip() && endSpinnerActive)
                                GameState.nextSubState = 8;
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 10:
                        GameState.setDialogBox(22, 180);
                        GameState.updateDialog();
                        GameState.setSoftKeys(-5, -3);
                        // 0x4004 keys select option 0 and 0x20100 keys option 1; confirming option
                        // 0 queues states 8 and 14, option 1 queues state 6.
                        if ((GameState.keysPressed & 0x4004) != 0 && choice == 1)
                        {
                            choice = 0;
                            GameState.playSound(1);
                        }
                        if ((GameState.keysPressed & 0x20100) != 0 && choice == 0)
                        {
                            choice = 1;
                            GameState.playSound(1);
                        }
                        if ((GameState.keysPressed & 0x40020) != 0)
                        {
                            if (choice == 0)
                            {
                                GameState.pushState(8, false);
                                GameState.pushState(14, false);
                            } else
                            {
                                GameState.pushState(6, true);
                            }
                            GameState.nextState();
                            GameState.playSound(3);
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
            {
                // Title text 89 before the gauge, 91 from it on, and 505 during the reveal.
                String s3 = GameState.subState < 4 ? GameState.texts[89] : GameState.texts[91];
                if (GameState.subState == 5)
                {
                    s3 = GameState.texts[505];
                    // Before the first confirm the reveal title blinks, hidden 10 of every 20
                    // ticks.
                    if (confirmCount == 0 && GameState.blinkTimer % 20 < 10)
                        s3 = "";
                }
                GameState.drawTitle(GameState.graphics, s3);
                if (GameState.subState == 5 && firstFrame)
                    firstFrame = false;
                // Tiers of the previous and new values, (value + 1) / 5 - 1, so 24 gives 4; the
                // shown tier adds scrollDelta and becomes 0 outside 0 to 19.
                barTargetIndex = (GameState.vars[14] + 1) / 5 - 1;
                barLevelIndex = (GameState.vars[13] + 1) / 5 - 1 + scrollDelta;
                if (barLevelIndex < 0 || barLevelIndex > 19)
                    barLevelIndex = 0;
                barsVisible = barTargetIndex < barLevelIndex && barLevelIndex > -1 || GameState.cheatEnabled;
                if (GameState.subState == 5 && barsVisible)
                {
                    drawProgressBar(true, true);
                    // Rank graphics appear from the first confirm, the dialog and soft keys from
                    // the second.
                    if (confirmCount > 0)
                    {
                        GameState.uiSprites[17].drawFrame(GameState.graphics, barLevelIndex, 88, 100, 0, 0, 0);
                        GameState.uiSprites[14].drawAnimationFrame(GameState.graphics, 3, rankAnim, 38, 100, 0, 0, 0);
                        GameState.uiSprites[14].drawAnimationFrame(GameState.graphics, 3, rankAnim, 138, 100, 0, 0, 0);
                        rankAnim++;
                        if (rankAnim > 4)
                            rankAnim = 0;
                        GameState.uiSprites[1].setPalette(6);
                        // Rank description text 484 + tier, wrapped to four lines.
                        GameState.uiSprites[1].drawWrappedTextAligned(GameState.graphics, GameState.texts[484 + barLevelIndex], 88, 130, 111, 4 * (7 + GameState.uiSprites[1].lineHeight), 0, true, 1);
                    }
                    if (confirmCount >= 2)
                    {
                        GameState.showDialog(true);
                        GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                    }
                    GameState.uiSprites[1].setPalette(6);
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
                }
                if (GameState.subState <= 1)
                {
                    // The axis height is 1500 / vars[9], 100 pixels when vars[9] is 15.
                    GameState.drawChartAxes(16, 172, 148, 1500 / GameState.vars[9], false, true, 0, 5, 10, 29, false, -1, 1, "", "");
                    for (int i3 = 0; i3 < 5; i3++)
                    {
                        // Each bar shows the smaller of its score and the growing vars[0], so all
                        // bars rise together and stop at their own scores.
                        GameState.vars[5] = GameState.vars[0] > GameState.categoryScores[i3] ? GameState.categoryScores[i3] : GameState.vars[0];
                        GameState.graphics.setColor(barColors[i3 << 1]);
                        // Height is value / vars[9] pixels above baseline y 173; bars are 31
                        // pixels apart from x 18.
                        GameState.vars[8] = GameState.vars[5] / GameState.vars[9];
                        GameState.vars[6] = 18 + 31 * i3;
                        GameState.vars[7] = 173 - GameState.vars[8];
                        GameState.graphics.fillRect(GameState.vars[6], GameState.vars[7], 29, GameState.vars[8]);
                        GameState.graphics.setColor(0);
                        GameState.graphics.drawRect(GameState.vars[6], GameState.vars[7], 29, GameState.vars[8]);
                        GameState.graphics.setColor(barColors[(i3 << 1) + 1]);
                        GameState.graphics.fillRect(GameState.vars[6], GameState.vars[7] - 7 - 2 - 1, 29, 9);
                        GameState.graphics.setColor(0);
                        GameState.graphics.drawRect(GameState.vars[6], GameState.vars[7] - 7 - 2 - 1, 29, 9);
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[5], GameState.vars[6] + 14, GameState.vars[7] - 2, 33);
                        GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + i3, GameState.vars[6] + 14 - 14, 176, 0, 0, 0);
                    }
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
                    GameState.uiSprites[3].setPalette(4);
                    GameState.uiSprites[3].drawString(GameState.graphics, GameState.texts[37], 88, 21, 17);
                    GameState.uiSprites[3].setPalette(5);
                    GameState.uiSprites[3].drawNumber(GameState.graphics, GameState.vars[16], 88, 32, 17);
                } else
                if (GameState.subState >= 3 && GameState.subState <= 4 || GameState.subState == 5 && barLevelIndex < 0)
                {
                    GameState.uiSprites[1].setPalette(6);
                    GameState.graphics.setClip(0, 0, 176, 205);
                    // In sub-states 3 and 4 the left gauge shows, and the right gauge only in 4.
                    drawProgressBar(GameState.subState >= 3 && GameState.subState < 5, GameState.subState == 4);
                    if (GameState.subState != 10 && GameState.vars[14] + GameState.vars[15] == GameState.vars[13])
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.drawPressKey(GameState.uiSprites[1], 88, 200, 33);
                    }
                } else
                if (GameState.subState == 2)
                {
                    GameState.drawTitle(GameState.graphics, "");
                    GameState.drawBonusMessage();
                    GameState.updateDialog();
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                    GameState.uiSprites[1].setPalette(9);
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 197, 17);
                }
                if (GameState.subState == 9)
                {
                    GameState.showDialog(true);
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 5);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 200, 33);
                } else
                if (GameState.subState == 8)
                {
                    GameState.drawTitle(GameState.graphics, GameState.texts[39]);
                    GameState.drawSpinner(false);
                } else
                if (GameState.subState == 10)
                {
                    // Values outside 0 to 1 are reset to 0 before the two options are drawn.
                    if (choice > 1 || choice < 0)
                        choice = 0;
                    GameState.keepDialogLayout = true;
                    if (choice == 0)
                        GameState.setDialogText("", GameState.texts[748]);
                    else
                        GameState.setDialogText("", GameState.texts[749]);
                    GameState.keepDialogLayout = false;
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 59);
                    int k4 = 51;
                    GameState.uiSprites[1].setPalette(6);
                    for (int l4 = 0; l4 < 2; l4++)
                    {
                        if (choice == l4)
                            GameState.drawMenuItem(88, k4, 0, true);
                        else
                            GameState.drawMenuItem(88, k4, 5, false);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[506 + l4], 88, k4 + 4, 17);
                        k4 += 23;
                    }
                }
                break;
            }

            case 3:
                // Leaving clears the run's mode, world, stage and difficulty and hides the dialog.
                exitFlag = false;
                GameState.playMode = -1;
                GameState.world = -1;
                GameState.stage = -1;
                GameState.difficulty = -1;
                GameState.showDialog(false);
                break;
        }
    }

    // ========================================
    // PRACTICE SUMMARY SCREEN
    // ========================================
    public static final void practiceSummaryScreen(int phase)
    {
        // Practice summary: phase 0 appends the two practice results to the history; then the
        // gauge eases to the result (0), two bars grow (1), a key rebuilds the dialog (2) and the
        // final choice is made (3). A resumed entry opens at 3.
        switch (phase)
        {
            case 0:
            {
                GameState.vars = new int[41];
                GameState.vars[0] = 0;
                GameState.vars[1] = 1;
                // Bar maxima are the two practice totals divided by 3.
                barMaxValues[0] = GameState.readInt(718) / 3;
                barMaxValues[1] = GameState.readInt(724) / 3;
                int i3 = GameState.readByte(715);
                if (!resumed)
                {
                    // The history holds up to 8 results at 697 + n and 706 + n with the count at
                    // byte 715. When full, slots 0 to 7 take slots 1 to 8 and the newest goes to
                    // slot 8; otherwise the count rises and the new result goes to that slot.
                    if (i3 == 8)
                    {
                        for (int j3 = 0; j3 < 8; j3++)
                        {
                            GameState.writeByte(697 + j3, GameState.readByte(697 + j3 + 1));
                            GameState.writeByte(706 + j3, GameState.readByte(706 + j3 + 1));
                        }
                    } else
                    {
                        i3++;
                        GameState.writeByte(715, i3);
                    }
                    // Each result is its short total (716 or 722) divided by 3.
                    GameState.writeByte(697 + i3, GameState.readShort(716) / 3);
                    GameState.writeByte(706 + i3, GameState.readShort(722) / 3);
                }
                GameState.vars[4] = 0;
                for (int k3 = 0; k3 < 2; k3++)
                {
                    if (GameState.vars[4] < barMaxValues[k3])
                        GameState.vars[4] = barMaxValues[k3];
                }
                if (GameState.vars[4] > 1500)
                {
                    GameState.vars[9] = GameState.vars[4] / 100;
                } else
                {
                    GameState.vars[4] = 1500;
                    GameState.vars[9] = 15;
                }
                GameState.animTimer = 0;
                GameState.nextSubState = 0;
                byte slot = GameState.readByte(715);
                // Addition binds before the shift: the target is 100 minus the mean of the two
                // newest results, clamped to 0 to 100 below.
                targetGauge = 100 - (GameState.readByte(697 + slot) + GameState.readByte(706 + slot) >> 1);
                currentGauge = 100;
                if (targetGauge < 0)
                    targetGauge = 0;
                if (targetGauge > 100)
                    targetGauge = 100;
                int j4;
                // Result text by gauge: 0 uses 111, up to 5 uses 112, up to 10 uses 113, above
                // that 114 + gauge / 10 - 1; 47 gives 117 and 100 gives 123.
                if (targetGauge == 0)
                    j4 = 111;
                else
                if (targetGauge <= 5)
                    j4 = 112;
                else
                if (targetGauge <= 10)
                    j4 = 113;
                else
                    j4 = 114 + (targetGauge / 10 - 1);
                GameState.beginDialog();
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.setDialogText("", GameState.texts[j4]);
                GameState.addDialogLayer(0, 1);
                GameState.addDialogLayer(3, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                if (resumed)
                {
                    GameState.nextSubState = 3;
                    resumed = false;
                }
                break;
            }

            case 1:
                GameState.subState = GameState.nextSubState;
                switch (GameState.subState)
                {
                    case 0:
                        GameState.updateDialog();
                        if (currentGauge != targetGauge)
                        {
                            // Eases from 100 toward the target by about 1/32 of the gap plus one;
                            // toward 40 the first update subtracts 2 and then 1, reaching 97.
                            currentGauge += targetGauge - currentGauge >> 5;
                            if (currentGauge < targetGauge)
                            {
                                currentGauge++;
                                break;
                            }
                            if (currentGauge > targetGauge)
                                currentGauge--;
                            break;
                        }
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.nextSubState = 1;
                            GameState.playSound(8);
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 1:
                        // animTimer is held at or below about 3000 while the bars grow.
                        if (GameState.animTimer < 3000)
                            GameState.animTimer = (int) (GameState.animTimer + GameState.frameDelta);
                        // Bars grow by 1, 2, 3 and so on up to vars[4]; a key without keyLock
                        // finishes at once.
                        GameState.vars[0] += GameState.vars[1];
                        GameState.vars[1]++;
                        GameState.vars[16] += GameState.vars[17] * GameState.vars[1] / GameState.vars[4];
                        if (GameState.vars[0] < GameState.vars[4] && ((GameState.keysPressed | GameState.keysHeld) == 0 || GameState.keyLock != 0))
                            break;
                        GameState.vars[16] = GameState.vars[17];
                        GameState.vars[0] = GameState.vars[4];
                        GameState.nextSubState = 2;
                        GameState.playSound(6);
                        GameState.animTimer = 0;
                        GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        break;

                    case 2:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.beginDialog();
                            GameState.setDialogIcon(149, 192);
                            GameState.setDialogFrame(22, 291);
                            GameState.setDialogBox(22, 166);
                            GameState.addDialogLayer(0, 1);
                            GameState.addDialogLayer(3, 1);
                            GameState.addDialogLayer(0, 0);
                            GameState.finishDialog();
                            GameState.showDialog(true);
                            GameState.dialogScroll = 0;
                            GameState.nextSubState = 3;
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 3:
                        GameState.updateDialog();
                        // Same two-option choice as the session summary: 0x4004 keys pick 0,
                        // 0x20100 keys pick 1, 0x40020 confirms.
                        if ((GameState.keysPressed & 0x4004) != 0 && choice == 1)
                        {
                            choice = 0;
                            GameState.playSound(1);
                        }
                        if ((GameState.keysPressed & 0x20100) != 0 && choice == 0)
                        {
                            choice = 1;
                            GameState.playSound(1);
                        }
                        if ((GameState.keysPressed & 0x40020) != 0)
                        {
                            // Option 0 queues states 8 and 140; option 1 queues state 6.
                            if (choice == 0)
                            {
                                GameState.pushState(8, false);
                                GameState.pushState(140, false);
                            } else
                            {
                                GameState.pushState(6, true);
                            }
                            GameState.nextState();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                // Each paint forces world 0 and its theme before drawing.
                GameState.world = 0;
                applyTheme();
                GameState.drawTitle(GameState.graphics, GameState.texts[89]);
                if (GameState.subState == 0)
                {
                    drawScoreBox();
                } else
                if (GameState.subState != 1 && GameState.subState != 2)
                {
                    if (GameState.subState == 3)
                    {
                        if (choice > 1 || choice < 0)
                            choice = 0;
                        GameState.keepDialogLayout = true;
                        if (choice == 0)
                            GameState.setDialogText("", GameState.texts[748]);
                        else
                            GameState.setDialogText("", GameState.texts[749]);
                        GameState.keepDialogLayout = false;
                        int k3 = 51;
                        GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                        GameState.uiSprites[1].setPalette(6);
                        for (int l3 = 0; l3 < 2; l3++)
                        {
                            if (choice == l3)
                                GameState.drawMenuItem(88, k3, 0, true);
                            else
                                GameState.drawMenuItem(88, k3, 5, false);
                            GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[506 + l3], 88, k3 + 4, 17);
                            k3 += 23;
                        }
                    }
                } else
                {
                    GameState.drawChartAxes(34, 172, 100, 1500 / GameState.vars[9], false, true, 0, 5, 10, 29, false, -1, 1, "", "");
                    for (int i3 = 0; i3 < 2; i3++)
                    {
                        // Each practice bar shows the smaller of its maximum and the growing
                        // vars[0].
                        GameState.vars[5] = GameState.vars[0] > barMaxValues[i3] ? barMaxValues[i3] : GameState.vars[0];
                        GameState.graphics.setColor(barFillColors[i3]);
                        GameState.vars[8] = GameState.vars[5] / GameState.vars[9];
                        // The two bars sit at x 36 and 67 with icons 15 and 16 below.
                        GameState.vars[6] = 36 + 31 * i3;
                        GameState.vars[7] = 173 - GameState.vars[8];
                        GameState.graphics.fillRect(GameState.vars[6], GameState.vars[7], 29, GameState.vars[8]);
                        GameState.graphics.setColor(0);
                        GameState.graphics.drawRect(GameState.vars[6], GameState.vars[7], 29, GameState.vars[8]);
                        GameState.graphics.setColor(barEdgeColors[i3]);
                        GameState.graphics.fillRect(GameState.vars[6], GameState.vars[7] - 7 - 2 - 1, 29, 9);
                        GameState.graphics.setColor(0);
                        GameState.graphics.drawRect(GameState.vars[6], GameState.vars[7] - 7 - 2 - 1, 29, 9);
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[5], GameState.vars[6] + 14, GameState.vars[7] - 1, 33);
                        GameState.iconSprites[0].drawFrame(GameState.graphics, 15 + i3, GameState.vars[6] + 14 - 14, 176, 0, 0, 0);
                    }
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
                }
                break;

            case 3:
                GameState.playMode = -1;
                GameState.world = -1;
                GameState.stage = -1;
                GameState.difficulty = -1;
                GameState.showDialog(false);
                break;
        }
    }

    /**
     * Draws the practice result: the meter at (40, 116) filled to currentGauge and its value; once
     * the gauge reaches the target, a verdict icon and the press-key prompt.
     */
    static final void drawScoreBox()
    {
        GameState.iconSprites[2].drawFrame(GameState.graphics, 3, 88, 82, 0, 0, 0);
        drawMeter(GameState.iconSprites[3], 40, 116, currentGauge, true);
        GameState.uiSprites[1].setPalette(6);
        GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[92], 58, 50, 20);
        if (currentGauge == targetGauge)
        {
            // Verdict icon frame target / 34: 0 for 0 to 33, 1 for 34 to 67, 2 for 68 to 100.
            int i3 = 0 + targetGauge / 34;
            GameState.iconSprites[2].drawFrame(GameState.graphics, i3, 138, 100, 0, 0, 0);
        }
        GameState.uiSprites[4].setPalette(1);
        GameState.uiSprites[4].drawString(GameState.graphics, new StringBuffer().append("").append(currentGauge).toString(), 90, 72, 3);
        GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
        if (currentGauge == targetGauge)
            GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
    }

    /**
     * Draws a meter sprite and reveals its fill frame over the filled share of k3 percent, with
     * values above 100 treated as 100. With the flag true it uses frames 0 and 1, an 88-pixel span
     * ending 83 above j3 and scale marks at 20 to 100; with it false frames 2 and 3, a 27-pixel
     * span ending 22 above j3, and the value printed above the meter.
     */
    static final void drawMeter(Sprite sprite, int i3, int j3, int k3, boolean horizontal)
    {
        if (k3 > 100)
            k3 = 100;
        int i4;
        int j4;
        int k4;
        int l4;
        if (horizontal)
        {
            i4 = 0;
            j4 = 1;
            k4 = 88;
            l4 = -83;
        } else
        {
            i4 = 2;
            j4 = 3;
            k4 = 27;
            l4 = -22;
        }
        GameState.graphics.setColor(16711680);
        sprite.drawFrame(GameState.graphics, i4, i3, j3, 0, 0, 0);
        // At 0 percent only the empty frame is drawn.
        if (k3 > 0)
        {
            int i5 = GameState.graphics.getClipX();
            int j5 = GameState.graphics.getClipY();
            int k5 = GameState.graphics.getClipWidth();
            int l5 = GameState.graphics.getClipHeight();
            // Reveal only the filled part of the meter
            int i6 = k4 * (100 - k3) / 100;
            // With the flag true and 25 percent, i6 = 66, so the clip starts at j3 - 17 and is 22
            // pixels tall, the lowest quarter of the span.
            GameState.graphics.setClip(i3 - 4, j3 + l4 + i6, 10, k4 - i6);
            sprite.drawFrame(GameState.graphics, j4, i3, j3, 0, 0, 0);
            // Restores the caller's clip after the fill.
            GameState.graphics.setClip(i5, j5, k5, l5);
        }
        if (horizontal)
        {
            // Badge colour comes from worldBadgeColors indexed by the current world.
            int j6 = GameState.worldBadgeColors[GameState.world];
            for (int k6 = 20; k6 <= 100; k6 += 20)
            {
                GameState.uiSprites[1].setPalette(k6 == 100 ? 0 : 6);
                // Mark y is 116 - k6 * 83 / 100, so 20 sits at 100 and 100 at 33; 116 matches the
                // j3 drawScoreBox passes.
                int i7 = 116 - k6 * (k4 - 5) / 100 + 0;
                Renderer.fillBadge(GameState.graphics, j6, 14, i7 - 5, 20, 10, true);
                GameState.uiSprites[1].drawString(GameState.graphics, new StringBuffer().append("").append(k6).toString(), 24, i7, 3);
            }
        } else
        {
            // The value uses palette 0 at 100 percent and palette 8 below it.
            GameState.uiSprites[1].setPalette(k3 == 100 ? 0 : 8);
            GameState.uiSprites[1].drawString(GameState.graphics, new StringBuffer().append("").append(k3).toString(), i3, j3 - k4 / 2, 3);
        }
    }

    // ========================================
    // PRACTICE RANK SCREEN
    // ========================================
    public static final void practiceRankScreen(int phase)
    {
        // Turns practice points into a rank and records it like a session: phase 0 writes the rank
        // value into all five category bytes and a new history entry; phase 1 animates the gauge
        // from 0 (4), shows the rank (5, 6), then the category bars (0, 1) before advancing. Phase
        // 3 stores the rank as the entry's average and sets save byte 811 to 1, which unlocks the
        // main menu's locked rows.
        switch (phase)
        {
            case 0:
                firstFrame = true;
                GameState.world = 0;
                if (GameState.levelSprites == null)
                    GameState.levelSprites = new Sprite[1];
                GameState.gradientTop = THEME_001;
                GameState.gradientBottom = THEME_002;
                GameState.vars = new int[41];
                GameState.labels = new String[5];
                GameState.vars[0] = 0;
                GameState.vars[1] = 1;
                GameState.nextSubState = 4;
                GameState.vars[2] = 0;
                GameState.vars[3] = 0;
                GameState.vars[4] = 0;
                for (int i3 = 0; i3 < 5; i3++)
                {
                    if (GameState.vars[4] < GameState.categoryScores[i3])
                        GameState.vars[4] = GameState.categoryScores[i3];
                }
                if (GameState.vars[4] > 1500)
                {
                    GameState.vars[9] = GameState.vars[4] / 100;
                } else
                {
                    GameState.vars[4] = 1500;
                    GameState.vars[9] = 15;
                }
                GameState.labels[0] = GameState.texts[69];
                GameState.labels[1] = GameState.texts[70];
                GameState.labels[2] = GameState.texts[71];
                GameState.labels[3] = GameState.texts[72];
                GameState.labels[4] = GameState.texts[73];
                // 30 practice points give 8 * 30 / 15 = 16.
                gaugeQuantum = 8 * GameState.practicePoints / 15;
                for (int j3 = 0; j3 < 5; j3++)
                    GameState.saveData[631 + j3] = (byte) gaugeQuantum;
                // Same history handling as the session summary: the count rises to 8, after which
                // entries 2 to 8 shift down to make room.
                if (GameState.saveData[685] < 8)
                    GameState.saveData[685]++;
                else
                    System.arraycopy(GameState.saveData, 643, GameState.saveData, 637, 42);
                GameState.saveData[631 + GameState.saveData[685] * 6 + 0] = GameState.saveData[631];
                GameState.saveData[631 + GameState.saveData[685] * 6 + 1] = GameState.saveData[632];
                GameState.saveData[631 + GameState.saveData[685] * 6 + 2] = GameState.saveData[633];
                GameState.saveData[631 + GameState.saveData[685] * 6 + 3] = GameState.saveData[634];
                GameState.saveData[631 + GameState.saveData[685] * 6 + 4] = GameState.saveData[635];
                GameState.saveData[631 + GameState.saveData[685] * 6 + 5] = 0;
                GameState.vars[17] = 0;
                GameState.vars[18] = 0;
                for (int k3 = 0; k3 < 5; k3++)
                {
                    GameState.vars[18] += GameState.saveData[631 + k3];
                    GameState.vars[17] += GameState.categoryScores[k3];
                }
                GameState.vars[16] = 0;
                GameState.vars[10] = 0;
                GameState.vars[14] = 0;
                // The gauge runs from 0 to the practice rank value.
                GameState.vars[13] = gaugeQuantum;
                confirmCount = 0;
                break;

            case 1:
                GameState.subState = GameState.nextSubState;
                switch (GameState.subState)
                {
                    case 0:
                        if (GameState.vars[0] == 0)
                            GameState.playSound(8);
                        GameState.vars[0] += GameState.vars[1];
                        GameState.vars[1]++;
                        GameState.vars[16] += GameState.vars[17] * GameState.vars[1] / GameState.vars[4];
                        if (GameState.vars[16] < GameState.vars[17] && GameState.vars[0] < GameState.vars[4] && ((GameState.keysPressed | GameState.keysHeld) == 0 || GameState.keyLock != 0))
                            break;
                        GameState.vars[16] = GameState.vars[17];
                        GameState.vars[0] = GameState.vars[4];
                        GameState.nextSubState = 1;
                        GameState.playSound(6);
                        GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        break;

                    case 1:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.dialogScroll = 0;
                            GameState.nextState();
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 3:
                        if (GameState.vars[10] <= 10 && ((GameState.keysPressed | GameState.keysHeld) == 0 || GameState.keyLock != 0))
                        {
                            GameState.vars[10]++;
                            break;
                        }
                        GameState.animTimer = 0;
                        GameState.vars[10] = 0;
                        GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        break;

                    case 4:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0 && GameState.vars[14] + GameState.vars[15] == GameState.vars[13])
                        {
                            // A tier below 0, a value under 4, skips the rank reveal and goes to
                            // the category bars.
                            if ((GameState.vars[13] + 1) / 5 - 1 < 0)
                            {
                                GameState.nextSubState = 0;
                                GameState.playSound(8);
                            } else
                            {
                                GameState.nextSubState = 5;
                                GameState.beginDialog();
                                GameState.setDialogIcon(149, 192);
                                GameState.setDialogText("", GameState.texts[128]);
                                GameState.setDialogFrame(0, 166);
                                GameState.setDialogBox(22, 166);
                                GameState.addDialogLayer(3, 1);
                                GameState.addDialogLayer(0, 0);
                                GameState.finishDialog();
                            }
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                            GameState.setSoftKeys(-5, -3);
                        } else
                        if (GameState.vars[14] + GameState.vars[15] == GameState.vars[13] && GameState.vars[10] == 50)
                        {
                            GameState.vars[15] = GameState.vars[13] - GameState.vars[14];
                            GameState.vars[10] = -1;
                        } else
                        if (GameState.vars[14] + GameState.vars[15] != GameState.vars[13])
                        {
                            GameState.vars[15] = (GameState.vars[13] - GameState.vars[14]) * GameState.animTimer / 3000;
                            GameState.animTimer = (int) (GameState.animTimer + GameState.frameDelta);
                            if (GameState.animTimer > 3000)
                                GameState.animTimer = 3000;
                            if (GameState.vars[14] + GameState.vars[15] == GameState.vars[13])
                                GameState.vars[10] = 0;
                        }
                        GameState.vars[10]++;
                        break;

                    case 5:
                        if (confirmCount >= 2)
                            GameState.updateDialog();
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            confirmCount++;
                            if (confirmCount == 3)
                            {
                                // Replaces %1 in text 639 with the gauge value, capped at 100.
                                GameState.setDialogText("", GameState.replaceToken(GameState.texts[639], "%1",
                                        new StringBuffer().append("")
                                        .append(GameState.vars[14] + GameState.vars[15] > 100 ? 100 : GameState.vars[14] + GameState.vars[15]).toString()));
                                GameState.nextSubState = 6;
                            }
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    case 6:
                        if ((GameState.keysPressed | GameState.keysHeld) != 0 && GameState.keyLock == 0)
                        {
                            GameState.nextSubState = 0;
                            GameState.playSound(8);
                            GameState.keysHeld = GameState.keysPressed = GameState.keysReleased = GameState.keysRepeated = GameState.keysDown = GameState.keysLast = 0;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
            {
                String s3 = GameState.subState < 4 ? GameState.texts[89] : GameState.texts[91];
                if (GameState.subState == 5)
                {
                    s3 = GameState.texts[505];
                    if (confirmCount == 0 && GameState.blinkTimer % 20 < 10)
                        s3 = "";
                }
                GameState.drawTitle(GameState.graphics, s3);
                // The reveal sub-states 5 and 6 take the else branch; others draw the bars or the
                // gauge.
                if (GameState.subState != 5 && GameState.subState != 6)
                {
                    if (GameState.subState <= 1)
                    {
                        GameState.drawChartAxes(16, 172, 148, 1500 / GameState.vars[9], false, true, 0, 5, 10, 29, false, -1, 1, "", "");
                        for (int i3 = 0; i3 < 5; i3++)
                        {
                            GameState.vars[5] = GameState.vars[0] > GameState.categoryScores[i3] ? GameState.categoryScores[i3] : GameState.vars[0];
                            GameState.graphics.setColor(barColors[i3 << 1]);
                            GameState.vars[8] = GameState.vars[5] / GameState.vars[9];
                            GameState.vars[6] = 18 + 31 * i3;
                            GameState.vars[7] = 173 - GameState.vars[8];
                            GameState.graphics.fillRect(GameState.vars[6], GameState.vars[7], 29, GameState.vars[8]);
                            GameState.graphics.setColor(0);
                            GameState.graphics.drawRect(GameState.vars[6], GameState.vars[7], 29, GameState.vars[8]);
                            GameState.graphics.setColor(barColors[(i3 << 1) + 1]);
                            GameState.graphics.fillRect(GameState.vars[6], GameState.vars[7] - 7 - 2 - 1, 29, 9);
                            GameState.graphics.setColor(0);
                            GameState.graphics.drawRect(GameState.vars[6], GameState.vars[7] - 7 - 2 - 1, 29, 9);
                            GameState.uiSprites[1].setPalette(6);
                            GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[5], GameState.vars[6] + 14, GameState.vars[7] - 2, 33);
                            GameState.iconSprites[0].drawFrame(GameState.graphics, 9 + i3, GameState.vars[6] + 14 - 14, 176, 0, 0, 0);
                        }
                        GameState.uiSprites[1].setPalette(6);
                        GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
                        GameState.uiSprites[3].setPalette(4);
                        GameState.uiSprites[3].drawString(GameState.graphics, GameState.texts[37], 88, 22, 17);
                        GameState.uiSprites[3].setPalette(5);
                        GameState.uiSprites[3].drawNumber(GameState.graphics, GameState.vars[16], 88, 33, 17);
                    } else
                    if (GameState.subState >= 3 && GameState.subState <= 4)
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.graphics.setClip(0, 0, 176, 205);
                        drawProgressBar(GameState.subState >= 3 && GameState.subState < 5, GameState.subState >= 4);
                        if (GameState.subState != 7 && GameState.vars[14] + GameState.vars[15] == GameState.vars[13])
                        {
                            GameState.uiSprites[1].setPalette(6);
                            GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
                        }
                    }
                } else
                {
                    drawProgressBar(true, true);
                    if (confirmCount >= 2)
                        GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                    if (firstFrame)
                        firstFrame = false;
                    int i3;
                    // A negative tier shows rank frame 0 and text 484.
                    if ((i3 = (GameState.vars[13] + 1) / 5 - 1) < 0)
                        i3 = 0;
                    if (confirmCount > 0)
                    {
                        GameState.uiSprites[17].drawFrame(GameState.graphics, i3, 88, 100, 0, 0, 0);
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawWrappedTextAligned(GameState.graphics, GameState.texts[484 + i3], 48, 130, 121, 2 * (7 + GameState.uiSprites[1].lineHeight), 0, true, 20);
                    }
                }
                if (GameState.subState == 5 || GameState.subState == 6)
                {
                    if (confirmCount >= 2)
                        GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.drawPressKey(GameState.uiSprites[1], 88, 204, 33);
                }
                break;
            }

            case 3:
                GameState.saveData[631 + GameState.saveData[685] * 6 + 5] = (byte) gaugeQuantum;
                // Byte 811 at 1 makes the main menu use the 2047 mask and route its first row to
                // sub-state 4.
                GameState.writeByte(811, 1);
                GameState.playMode = -1;
                GameState.world = -1;
                GameState.stage = -1;
                GameState.difficulty = -1;
                GameState.showDialog(false);
                break;
        }
    }

    /**
     * Full-width gradient (x 0 to 176) from colour i3 to colour j3 over y k3 to l3 in bands of i4
     * rows.
     */
    static final void setGradient(int i3, int j3, int k3, int l3, int i4)
    {
        setGradientColors(i3, j3, 0, 176, k3, l3, i4);
    }

    // Prepares a vertical gradient in 8.8 fixed point from the first color to the second
    static final void setGradientColors(int i3, int j3, int k3, int l3, int i4, int j4, int k4)
    {
        // Equal y bounds leave the previous gradient state unchanged.
        if (i4 != j4)
        {
            // Each channel is held times 256: red (bits 16 to 23) shifted right by 8, green masked
            // in place, blue shifted left by 8.
            gradRed = (i3 & 0xff0000) >> 8;
            gradGreen = i3 & 0xff00;
            gradBlue = (i3 & 0xff) << 8;
            gradEndRed = (j3 & 0xff0000) >> 8;
            gradEndGreen = j3 & 0xff00;
            gradEndBlue = (j3 & 0xff) << 8;
            // A band height of 0 becomes 1.
            gradStep = k4 == 0 ? 1 : k4;
            gradX0 = k3;
            gradX1 = l3;
            gradY0 = i4;
            gradY1 = j4;
            // From 0 to 205 in 6-row bands gives 34 bands, and each channel changes by (start -
            // end) / 34 in 8.8 units per band.
            gradSteps = (gradY1 - gradY0) / gradStep;
            gradSteps = (gradY1 - gradY0) / gradStep;
            gradDeltaRed = (gradRed - gradEndRed) / gradSteps;
            gradDeltaGreen = (gradGreen - gradEndGreen) / gradSteps;
            gradDeltaBlue = (gradBlue - gradEndBlue) / gradSteps;
        }
    }

    /**
     * Band across the full width, x 0 to 176.
     */
    static final void drawHorizontalBand(int i3, int j3, int k3, boolean flag3)
    {
        drawBand(i3, 0, 176, j3, k3, flag3);
    }

    static final void drawBand(int i3, int x0, int x1, int y0, int y1, boolean flag3)
    {
        GameState.graphics.setColor(i3);
        GameState.graphics.fillRect(x0, y0, x1 - x0, y1 - y0);
        GameState.graphics.drawLine(x0, y0 - 2, x1, y0 - 2);
        GameState.graphics.drawLine(x0, y1 + 1, x1, y1 + 1);
        if (flag3)
        {
            GameState.graphics.setColor(0);
            GameState.graphics.drawLine(x0, y0 - 1, x1, y0 - 1);
            GameState.graphics.drawLine(x0, y1, x1, y1);
        }
    }

    /**
     * Fills horizontal bands from gradY0 while below gradY1, stepping each channel by its delta
     * and dropping the 8 fraction bits for setColor. The last band can reach past gradY1, rows 204
     * to 209 for a bound of 205, and the caller's clip limits it.
     */
    static final void drawGradientRect(Graphics g3, int i3, int j3, int k3, int l3, int i4)
    {
        setGradient(i3, j3, k3, l3, i4);
        int j4 = gradRed;
        int k4 = gradGreen;
        int l4 = gradBlue;
        int i5 = gradY0;
        while (i5 < gradY1)
        {
            g3.setColor(j4 >> 8, k4 >> 8, l4 >> 8);
            g3.fillRect(gradX0, i5, gradX1 - gradX0, gradStep);
            i5 += gradStep;
            j4 -= gradDeltaRed;
            k4 -= gradDeltaGreen;
            l4 -= gradDeltaBlue;
        }
    }

    // ========================================
    // BANNER SCREEN
    // ========================================
    public static final void bannerScreen(int phase)
    {
        // Two-stage banner: text 210 until more than 4000 of frameDelta has passed, then a two-row
        // choice (bannerLine1 and bannerLine2) toggled by 0x20100 or 0x4004 keys; confirming
        // stores the row in bannerSkip and advances.
        switch (phase)
        {
            case 0:
                GameState.vars = new int[1];
                bannerSkip = 0;
                GameState.vars[0] = 0;
                // Title 212, set by startupScreen, preselects row 1.
                if (bannerTitleIndex == 212)
                    GameState.vars[0] = 1;
                bannerTimer = 0;
                bannerStage = 0;
                break;

            case 1:
                if (bannerStage == 0)
                {
                    bannerTimer = (int) (bannerTimer + GameState.frameDelta);
                    if (bannerTimer > 4000)
                    {
                        bannerStage = 1;
                        // Stops text scrolling when the choice appears.
                        Sprite.scrolling = false;
                        GameState.setSoftKeys(-5, -3);
                    }
                } else
                {
                    GameState.updateSoftKeys();
                    if (GameState.softKeyAction != 2 && (GameState.keysPressed & 0x40020) == 0)
                    {
                        if ((GameState.keysPressed & 0x20100) != 0 || (GameState.keysPressed & 0x4004) != 0)
                            GameState.vars[0] = (GameState.vars[0] + 1) % 2;
                    } else
                    {
                        if (GameState.vars[0] == 1)
                            bannerSkip = 1;
                        else
                            bannerSkip = 0;
                        GameState.nextState();
                    }
                }
                break;

            case 2:
                GameState.graphics.setClip(0, 0, 176, 205);
                GameState.graphics.setColor(0);
                GameState.graphics.fillRect(0, 0, 176, 205);
                if (bannerStage == 0)
                {
                    GameState.drawWorldBackground(GameState.world, 53, 151);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawWrappedText(GameState.graphics, GameState.texts[210], 88, 102, 154, 99, 0, true);
                } else
                {
                    GameState.drawWorldBackground(GameState.world, 75, 129);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawWrappedText(GameState.graphics, GameState.texts[bannerTitleIndex], 88, 89, 176, 50, 0, true);
                    GameState.graphics.setColor(11250603);
                    int k3 = -1;
                    if (GameState.vars[0] == 1)
                        k3 = 9;
                    // Highlight bar at y 102 for row 0 and 112 for row 1.
                    GameState.graphics.fillRect(0, 103 + k3, 176, 9);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[bannerLine1], 88, 103, 17);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[bannerLine2], 88, 113, 17);
                    GameState.paintOverlays();
                }
                break;

            case 3:
                GameState.setSoftKeys(-5, -5);
                break;
        }
    }

    // ========================================
    // HELP SCREEN
    // ========================================
    public static final void helpScreen(int phase)
    {
        // Help browser: a category row (five worlds and two paths) and an item row, with that
        // item's help text scrolled below. Opened from the pause menu it fixes the page to the
        // current level and ignores navigation keys.
        switch (phase)
        {
            case 0:
                slotLabels = new String[59];
                optionsState = new int[5];
                GameState.setSoftKeys(-2, -5);
                // Outside the pause menu the browser starts at category 0, item 0.
                if (!inSubMenu)
                {
                    optionsState[1] = 0;
                    optionsState[0] = 0;
                } else
                if (GameState.pathMode == 1)
                {
                    // Path categories are 5 for path 1 (slots 15, 27, 30) and 6 for path 2 (slots
                    // 33, 22, 18); the item is the slot's position in its path, found from world
                    // and stage.
                    optionsState[0] = 5;
                    if (GameState.world == 0)
                        optionsState[1] = 0;
                    if (GameState.world == 3)
                    {
                        if (GameState.stage == 0)
                            optionsState[1] = 1;
                        else
                            optionsState[1] = 2;
                    }
                } else
                if (GameState.pathMode == 2)
                {
                    optionsState[0] = 6;
                    if (GameState.world == 1)
                        optionsState[1] = 1;
                    else
                    if (GameState.world == 4)
                        optionsState[1] = 0;
                    else
                    if (GameState.world == 0)
                        optionsState[1] = 2;
                } else
                {
                    // Without a path the category is the world and the item the stage.
                    optionsState[0] = GameState.world;
                    optionsState[1] = GameState.stage;
                }
                slotLabels[0] = GameState.texts[63];
                slotLabels[1] = GameState.texts[64];
                slotLabels[2] = GameState.texts[65];
                slotLabels[3] = GameState.texts[66];
                slotLabels[4] = GameState.texts[67];
                slotLabels[5] = GameState.texts[617];
                slotLabels[6] = GameState.texts[618];
                // Items 7 to 26 are the twenty level names, texts 0 to 19, and 33 to 52 their help
                // with title and body joined by '||'.
                for (int k5 = 0; k5 < 20; k5++)
                {
                    slotLabels[7 + k5] = GameState.texts[0 + k5];
                    slotLabels[33 + k5] = new StringBuffer().append(GameState.texts[163 + k5]).append("||").append(GameState.texts[188 + k5]).toString();
                }
                // Items 27 to 32 name the path slots in order, texts 0, 12, 15 for path 1 and 18,
                // 7, 3 for path 2, matching slot - 15.
                slotLabels[27] = GameState.texts[0];
                slotLabels[28] = GameState.texts[12];
                slotLabels[29] = GameState.texts[15];
                slotLabels[30] = GameState.texts[18];
                slotLabels[31] = GameState.texts[7];
                slotLabels[32] = GameState.texts[3];
                // Help bodies for the six path items fill entries 53 to 58.
                slotLabels[53] = new StringBuffer().append(GameState.texts[700]).append("||").append(GameState.texts[188]).toString();
                slotLabels[54] = new StringBuffer().append(GameState.texts[698]).append("||").append(GameState.texts[200]).toString();
                slotLabels[55] = new StringBuffer().append(GameState.texts[699]).append("||").append(GameState.texts[203]).toString();
                slotLabels[56] = new StringBuffer().append(GameState.texts[181]).append("||").append(GameState.texts[206]).toString();
                slotLabels[57] = new StringBuffer().append(GameState.texts[170]).append("||").append(GameState.texts[195]).toString();
                slotLabels[58] = new StringBuffer().append(GameState.texts[166]).append("||").append(GameState.texts[191]).toString();
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].measureString(slotLabels[0 + optionsState[0]]);
                optionsState[4] = Sprite.textWidth;
                break;

            case 1:
                GameState.updateSoftKeys();
                if ((GameState.keysPressed | GameState.keysHeld) != 0 && !inSubMenu)
                {
                    Sprite.scrolling = false;
                    int i5 = 2;
                    // With row 0 focused the 0x8010 and 0x10040 keys change the category, wrapping
                    // over 0 to 6 and resetting the item; with row 1 they change the item,
                    // wrapping over 4 for worlds or 3 for paths.
                    if ((GameState.keysPressed & 0x8010) != 0)
                    {
                        i5 = 1;
                        if (optionsState[3] == 0)
                        {
                            optionsState[1] = 0;
                            if (--optionsState[0] < 0)
                                optionsState[0] = 6;
                        } else
                        if (optionsState[0] != 5 && optionsState[0] != 6)
                        {
                            if (--optionsState[1] < 0)
                                optionsState[1] = 3;
                        } else
                        if (--optionsState[1] < 0)
                        {
                            optionsState[1] = 2;
                        }
                        // Any category or item change restarts the help text scroll.
                        optionsState[2] = 0;
                        optionsDirty2 = true;
                    } else
                    if ((GameState.keysPressed & 0x10040) != 0)
                    {
                        i5 = 1;
                        if (optionsState[3] == 0)
                        {
                            optionsState[1] = 0;
                            if (++optionsState[0] >= 7)
                                optionsState[0] = 0;
                        } else
                        if (optionsState[0] != 5 && optionsState[0] != 6)
                        {
                            if (++optionsState[1] >= 4)
                                optionsState[1] = 0;
                        } else
                        if (++optionsState[1] >= 3)
                        {
                            optionsState[1] = 0;
                        }
                        optionsState[2] = 0;
                        optionsDirty2 = true;
                    } else
                    if ((GameState.keysPressed & 0x4004) != 0)
                    {
                        // The 0x4004 and 0x20100 keys switch focus between the two rows.
                        i5 = 1;
                        if (--optionsState[3] < 0)
                            optionsState[3] = 1;
                    } else
                    if ((GameState.keysPressed & 0x20100) != 0)
                    {
                        i5 = 1;
                        if (++optionsState[3] >= 2)
                            optionsState[3] = 0;
                    }
                    // Sleeps 200 ms before the move sound, and only when no soft key acted.
                    if (GameState.softKeyAction == 0 && i5 == 1)
                    {
                        try
                        {
                            Thread.sleep(200L);
                        }
                        catch (InterruptedException _ex) { }
                        GameState.playSound(i5);
                    }
                    GameState.uiSprites[1].setPalette(6);
                    // Item index: worlds use 4 * category + item, paths 20 + 3 * (category - 5) +
                    // item; category 6, item 2 gives 25, so title slotLabels[32] and body
                    // slotLabels[58].
                    if (optionsState[3] == 0)
                        GameState.uiSprites[1].measureString(slotLabels[0 + optionsState[0]]);
                    else
                        GameState.uiSprites[1].measureString(slotLabels[7 + (optionsState[0] < 5 ? 4 * optionsState[0] : 20 + 3 * (optionsState[0] - 5)) + optionsState[1]]);
                    optionsState[4] = Sprite.textWidth;
                }
                if (GameState.softKeyAction == 1)
                {
                    if (!inSubMenu)
                        GameState.nextSubState = 0;
                    GameState.goBack();
                    GameState.setSoftKeys(-5, -3);
                }
                break;

            case 2:
                if (inSubMenu)
                {
                    // From the pause menu the level name comes from two entries past historyIndex
                    // in the 32-entry history ring.
                    GameState.drawTitle(GameState.graphics, GameState.texts[0 + GameState.stateHistory[(GameState.historyIndex + 2) % 32] - 15]);
                    GameState.paintGame();
                    GameState.paintHud();
                    GameState.drawPanel(0, 40, 176, 125);
                } else
                {
                    if (optionsDirty2)
                    {
                        GameState.drawWorldBackground(GameState.world, 0, 205);
                    } else
                    {
                        GameState.setupGradient(4355327, 4553983, 90, 175, 43, 65, 2);
                        GameState.drawGradient();
                    }
                    GameState.drawBackground(0, false);
                }
                if (!inSubMenu)
                {
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[35], 88, 6, 17);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, slotLabels[0 + optionsState[0]], 166, 28, 24);
                    GameState.uiSprites[10].setPalette(0);
                    if (optionsState[3] == 0)
                    {
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 166 - optionsState[4] - 2, 31, -1, 0, 8);
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 168, 31, 1, 0, 8);
                    }
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[75], 2, 28, 20);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, slotLabels[7 + (optionsState[0] < 5 ? 4 * optionsState[0] : 20 + 3 * (optionsState[0] - 5)) + optionsState[1]], 166, 38, 24);
                    if (optionsState[3] == 1)
                    {
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 166 - optionsState[4] - 3, 41, -1, 0, 8);
                        GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 168, 41, 1, 0, 8);
                    }
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[74], 8, 38, 20);
                    GameState.lineColor = 16089387;
                    GameState.panelColor = 6858447;
                }
                if (optionsDirty2)
                {
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].setPalette(6);
                    // The help text scrolls one line per paint while more remains, then restarts
                    // from the top.
                    if (GameState.uiSprites[1].drawWrappedText(GameState.graphics, slotLabels[33 + (optionsState[0] < 5 ? 4 * optionsState[0] : 20 + 3 * (optionsState[0] - 5)) + optionsState[1]], 88, 102 + (inSubMenu ? 2 : 24),
                            inSubMenu ? 134 : 158, inSubMenu ? 96 : 157, optionsState[2], true) > 0)
                        optionsState[2]++;
                    else
                        optionsState[2] = 0;
                    optionsDirty2 = true;
                }
                GameState.paintOverlays();
                break;

            case 3:
                slotLabels = null;
                optionsState = null;
                optionsDirty2 = true;
                break;
        }
    }

    // ========================================
    // RECORDS SCREEN
    // ========================================
    public static final void recordsScreen(int phase)
    {
        // Best-score browser: a world row and a stage row, each with arrows when focused, and the
        // three difficulty records of the pick, read from the same table as mainMenuScreen and
        // resultScreen.
        switch (phase)
        {
            case 0:
                itemLabels = new String[25];
                subMenuValues = new int[14];
                GameState.setSoftKeys(-2, -5);
                GameState.beginDialog();
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.setDialogText("", GameState.texts[77]);
                GameState.addDialogLayer(0, 1);
                GameState.addDialogLayer(3, 1);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                subMenuValues[1] = 0;
                subMenuValues[0] = 0;
                itemLabels[0] = GameState.texts[63];
                itemLabels[1] = GameState.texts[64];
                itemLabels[2] = GameState.texts[65];
                itemLabels[3] = GameState.texts[66];
                itemLabels[4] = GameState.texts[67];
                for (int k3 = 0; k3 < 20; k3++)
                    itemLabels[5 + k3] = GameState.texts[0 + k3];
                // Arrow spacing: label width plus 14.
                GameState.uiSprites[1].measureString(itemLabels[0 + subMenuValues[0]]);
                subMenuValues[4] = Sprite.textWidth + 14;
                break;

            case 1:
                if (!inSubMenu)
                    GameState.updateDialog();
                GameState.updateSoftKeys();
                if (GameState.softKeyAction == 1)
                {
                    if (!inSubMenu)
                        GameState.nextSubState = 0;
                    GameState.goBack();
                }
                if ((GameState.keysPressed | GameState.keysHeld) != 0)
                {
                    int i3 = -1;
                    if ((GameState.keysPressed & 0x8010) != 0)
                    {
                        i3 = 1;
                        // With the world row focused the direction keys change the world (0 to 4,
                        // wrapping) and reset the stage; with the stage row they change the stage
                        // (0 to 3).
                        if (subMenuValues[3] == 0)
                        {
                            subMenuValues[1] = 0;
                            if (--subMenuValues[0] < 0)
                                subMenuValues[0] = 4;
                        } else
                        if (--subMenuValues[1] < 0)
                        {
                            subMenuValues[1] = 3;
                        }
                    } else
                    if ((GameState.keysPressed & 0x10040) != 0)
                    {
                        i3 = 1;
                        if (subMenuValues[3] == 0)
                        {
                            subMenuValues[1] = 0;
                            if (++subMenuValues[0] >= 5)
                                subMenuValues[0] = 0;
                        } else
                        if (++subMenuValues[1] >= 4)
                        {
                            subMenuValues[1] = 0;
                        }
                    } else
                    if ((GameState.keysPressed & 0x4004) != 0)
                    {
                        i3 = 1;
                        if (--subMenuValues[3] < 0)
                            subMenuValues[3] = 1;
                    } else
                    if ((GameState.keysPressed & 0x20100) != 0)
                    {
                        i3 = 1;
                        if (++subMenuValues[3] >= 2)
                            subMenuValues[3] = 0;
                    }
                    if (i3 != -1 && GameState.softKeyAction == 0)
                        GameState.playSound(i3);
                    if (subMenuValues[3] == 0)
                    {
                        GameState.uiSprites[1].measureString(itemLabels[0 + subMenuValues[0]]);
                        GameState.setDialogText("", GameState.texts[77]);
                    } else
                    {
                        // Stage label at 5 + 4 * world + stage; world 2, stage 3 is
                        // itemLabels[16], text 11.
                        GameState.uiSprites[1].measureString(itemLabels[5 + 4 * subMenuValues[0] + subMenuValues[1]]);
                        GameState.setDialogText("", GameState.texts[76]);
                    }
                    subMenuValues[4] = Sprite.textWidth + 14;
                }
                break;

            case 2:
                if (inSubMenu)
                {
                    GameState.drawPanel(0, 40, 176, 125);
                } else
                {
                    GameState.graphics.setClip(0, 0, 176, 205);
                    GameState.drawBackground(0, false);
                    GameState.graphics.setClip(0, 20, 176, 185);
                    drawGradientRect(GameState.graphics, THEME_001, THEME_002, 0, 205, 6);
                    GameState.graphics.setClip(0, 0, 176, 205);
                    GameState.uiSprites[1].setPalette(6);
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.headerText, 174, 6, 24);
                }
                if (subMenuValues[3] == 0)
                    GameState.uiSprites[1].setPalette(10);
                else
                    GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, itemLabels[0 + subMenuValues[0]], 88, 27, 17);
                GameState.uiSprites[10].setPalette(0);
                if (subMenuValues[3] == 0)
                {
                    GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 88 - subMenuValues[4] / 2 - 2, 30, -1, 0, 8);
                    GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 88 + subMenuValues[4] / 2 + 2, 30, 1, 0, 8);
                }
                if (subMenuValues[3] == 1)
                    GameState.uiSprites[1].setPalette(10);
                else
                    GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, itemLabels[5 + 4 * subMenuValues[0] + subMenuValues[1]], 88, 37, 17);
                if (subMenuValues[3] == 1)
                {
                    GameState.drawBouncingArrow(GameState.uiSprites[10], 3, 88 - subMenuValues[4] / 2 - 2, 40, -1, 0, 8);
                    GameState.drawBouncingArrow(GameState.uiSprites[10], 2, 88 + subMenuValues[4] / 2 + 2, 40, 1, 0, 8);
                }
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[36], 88, 51, 17);
                GameState.uiSprites[1].setPalette(6);
                for (int j3 = 0; j3 < 3; j3++)
                    GameState.uiSprites[1].drawString(GameState.graphics, GameState.texts[80 + j3], 29, 65 + j3 * 10, 20);
                GameState.uiSprites[1].setPalette(6);
                // Offset 391 + ((world * 4 + stage) * 3 + difficulty) * 4, the same as world * 12
                // + stage * 3 + difficulty.
                for (int k3 = 0; k3 < 3; k3++)
                    GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.readInt(391 + ((subMenuValues[0] * 4 + subMenuValues[1]) * 3 + k3) * 4), 147, 65 + k3 * 10, 24);
                if (!inSubMenu)
                    GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                GameState.paintOverlays();
                break;

            case 3:
                // Leaving resets the soft keys and frees both arrays.
                GameState.setSoftKeys(-2, -3);
                itemLabels = null;
                subMenuValues = null;
                break;
        }
    }

    // ========================================
    // NAME / SEX / BIRTH DATE ENTRY
    // ========================================
    public static final void nameEntryScreen(int phase)
    {
        // Edits the profile: sub-states 0 and 1 the name (save string 7), 2 and 3 byte 13 with two
        // choices, 4 and 5 the birth date (byte 16 day, byte 17 month, short 14 year). In a full
        // walk each confirm leads to the next field; with pendingScore 0 or above only one field
        // is edited and the screen returns with returnCode 2. Phase 3 saves the record.
        switch (phase)
        {
            case 0:
                // Queues state 6 after this one unless state 6 is already current.
                if (GameState.getState() != 6)
                    GameState.pushState(6, true);
                GameState.nextSubState = 0;
                GameState.labels = new String[3];
                GameState.vars = new int[13];
                // pendingScore 0 or above picks the field to edit; -2 keeps the sub-state set by
                // mainMenuScreen; -1 starts at the name.
                if (pendingScore >= 0)
                    GameState.nextSubState = pendingScore;
                else
                if (pendingScore != -2)
                    GameState.nextSubState = 0;
                GameState.updateClock();
                GameState.beginDialog();
                GameState.setDialogText("", "");
                GameState.setDialogIcon(149, 192);
                GameState.setDialogFrame(22, 291);
                GameState.setDialogBox(22, 166);
                GameState.addDialogLayer(0, 0);
                GameState.finishDialog();
                GameState.showDialog(true);
                break;

            case 1:
                GameState.updateSoftKeys();
                GameState.updateDialog();
                GameState.subState = GameState.nextSubState;
                switch (GameState.subState)
                {
                    case 0:
                        if (GameState.readByte(811) == 1)
                            GameState.setDialogText("", GameState.texts[341]);
                        else
                            GameState.setDialogText("", GameState.texts[702]);
                        GameState.setDialogFrame(22, 166);
                        // The buffer is reused on later entries, emptied and refilled from the
                        // save.
                        if (textColor == null)
                        {
                            textColor = new StringBuffer(GameState.readString(7));
                        } else
                        {
                            textColor.delete(0, textColor.length());
                            textColor.append(GameState.readString(7));
                        }
                        // Null makes sub-state 1 set the soft keys on its first frame.
                        accentColor = null;
                        // Text as loaded, which the paint alternates with the typed text by
                        // caretBlink parity.
                        GameState.originalInput = GameState.readString(7);
                        GameState.beginTextInput();
                        GameState.vars[0] = 0;
                        GameState.vars[1] = 0;
                        GameState.vars[2] = textColor.length();
                        GameState.setSoftKeys(-5, -5);
                        // vars[12] at 1 confirms the name like the right soft key does.
                        GameState.vars[12] = 0;
                        GameState.labels[0] = GameState.texts[339];
                        GameState.labels[1] = GameState.texts[217];
                        GameState.labels[2] = GameState.texts[342];
                        GameState.nextSubState = 1;
                        break;

                    case 1:
                    {
                        // Only a non-empty name is saved; with pendingScore 0 or above the screen
                        // returns, otherwise it continues to sub-state 2.
                        if (textColor.length() > 0 && (GameState.softKeyAction == 2 || GameState.vars[12] == 1))
                        {
                            GameState.writeString(7, textColor.toString());
                            if (pendingScore >= 0)
                            {
                                GameState.returnCode = 2;
                                GameState.nextState();
                            } else
                            {
                                GameState.nextSubState = 2;
                            }
                        } else
                        if (GameState.softKeyAction == 1 && pendingScore >= 0)
                        {
                            GameState.returnCode = 2;
                            GameState.nextState();
                        }
                        // keyLen is the current length and j3 the length on the previous frame (0
                        // when unknown).
                        int keyLen = textColor.length();
                        int j3 = accentColor == null ? 0 : accentColor.length();
                        // Update the soft keys when the text switches between empty and non-empty
                        if (keyLen != j3 || accentColor == null)
                        {
                            // Editing from options gets a back key (-2) on the left; a fresh walk
                            // gets -5 there.
                            int k3 = pendingScore >= 0 ? -2 : -5;
                            int l3 = -3;
                            int i4 = 0;
                            // The right soft key becomes -5 when the text turns empty and -3 when
                            // it turns non-empty; other frames leave the soft keys alone.
                            if (keyLen == 0 && (j3 > 0 || accentColor == null))
                            {
                                l3 = -5;
                                i4 = 1;
                            } else
                            if (keyLen >= 0 && j3 == 0)
                            {
                                i4 = 1;
                            }
                            if (i4 != 0)
                                GameState.setSoftKeys(k3, l3);
                            accentColor = textColor.toString();
                        }
                        // After updateTextInput the typed text is copied from GameState.inputText
                        // back into the buffer.
                        GameState.updateTextInput();
                        textColor.delete(0, textColor.length());
                        textColor.append(GameState.inputText);
                        break;
                    }

                    case 2:
                        GameState.setDialogText("", GameState.texts[350]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.labels[0] = GameState.texts[345];
                        GameState.labels[1] = GameState.texts[346];
                        // A stored 2 starts the choice at 0.
                        GameState.vars[0] = GameState.readByte(13) == 2 ? 0 : (int) GameState.readByte(13);
                        GameState.nextSubState = 3;
                        break;

                    case 3:
                        // Confirm (right soft key or a 0x40020 key) writes the choice to byte 13;
                        // the left soft key goes back to the name, or returns when pendingScore is
                        // above 0.
                        if (GameState.softKeyAction != 2 && (GameState.keysPressed & 0x40020) == 0)
                        {
                            if (GameState.softKeyAction == 1)
                            {
                                if (pendingScore > 0)
                                {
                                    GameState.returnCode = 2;
                                    GameState.nextState();
                                } else
                                {
                                    GameState.nextSubState = 0;
                                }
                            }
                        } else
                        {
                            GameState.writeByte(13, GameState.vars[0]);
                            if (pendingScore >= 0)
                            {
                                GameState.returnCode = 2;
                                GameState.nextState();
                            } else
                            {
                                GameState.nextSubState = 4;
                            }
                        }
                        if ((GameState.keysPressed & 0x4004) == 0 && (GameState.keysPressed & 0x8010) == 0 && (GameState.keysPressed & 0x20100) == 0 && (GameState.keysPressed & 0x10040) == 0)
                            break;
                        // Any direction key flips the choice between 0 and 1.
                        GameState.vars[0] = GameState.vars[0] + 1 & 1;
                        break;

                    case 4:
                    {
                        GameState.setDialogText("", GameState.texts[348]);
                        GameState.setSoftKeys(-2, -3);
                        GameState.labels[0] = GameState.texts[348];
                        short year;
                        // Year 1900 is treated as unset and shown as 1980; the digits of 1980 go
                        // to vars[7] to vars[10] as 1, 9, 8, 0.
                        if ((year = GameState.readShort(14)) == 1900)
                            year = 1980;
                        GameState.vars[7] = year / 1000;
                        GameState.vars[8] = year / 100 % 10;
                        GameState.vars[9] = year / 10 % 10;
                        GameState.vars[10] = year % 10;
                        // Day digits go to vars[3] and vars[4], month digits to vars[5] and
                        // vars[6]; vars[11] is the cursor over the eight digits.
                        byte day = GameState.readByte(16);
                        GameState.vars[3] = day / 10;
                        GameState.vars[4] = day % 10;
                        byte month = GameState.readByte(17);
                        GameState.vars[5] = month / 10;
                        GameState.vars[6] = month % 10;
                        GameState.vars[11] = 0;
                        GameState.nextSubState = 5;
                        break;
                    }

                    case 5:
                        // Saves when the right soft key acts or a 0x40000 key is pressed on the
                        // last digit (cursor 7); the left soft key goes back to sub-state 2, or
                        // returns when pendingScore is above 0.
                        if (GameState.softKeyAction != 2 && (GameState.vars[11] != 7 || (GameState.keysPressed & 0x40000) == 0))
                        {
                            if (GameState.softKeyAction == 1)
                            {
                                if (pendingScore > 0)
                                {
                                    GameState.returnCode = 2;
                                    GameState.nextState();
                                } else
                                {
                                    GameState.nextSubState = 2;
                                }
                            }
                        } else
                        {
                            // The digits are recombined, so 1, 9, 8, 0 gives 1980, and day and
                            // month from their two digits.
                            int yearValue = GameState.vars[7] * 1000 + GameState.vars[8] * 100 + GameState.vars[9] * 10 + GameState.vars[10];
                            int dayValue = GameState.vars[3] * 10 + GameState.vars[4];
                            int monthValue = GameState.vars[5] * 10 + GameState.vars[6];
                            GameState.writeShort(14, yearValue);
                            GameState.writeByte(16, dayValue);
                            GameState.writeByte(17, monthValue);
                            if (pendingScore >= 0)
                                GameState.returnCode = 2;
                            GameState.nextState();
                        }
                        if ((GameState.keysPressed | GameState.keysHeld) != 0)
                        {
                            // Without the 0x4000 and 0x20000 keys: 0x8000 moves the cursor back
                            // (not below 0), 0x10000 or 0x40000 forward (not past 7), and a digit
                            // key (bits 0x3ff) writes through readDigitKey and advances.
                            if ((GameState.keysPressed & 0x4000) == 0 && (GameState.keysHeld & 0x4000) == 0 && (GameState.keysPressed & 0x20000) == 0
                                    && (GameState.keysHeld & 0x20000) == 0)
                            {
                                if ((GameState.keysPressed & 0x8000) != 0)
                                {
                                    if (--GameState.vars[11] < 0)
                                        GameState.vars[11] = 0;
                                    break;
                                }
                                if ((GameState.keysPressed & 0x10000) == 0 && (GameState.keysPressed & 0x40000) == 0)
                                {
                                    if ((GameState.keysPressed & 0x3ff) != 0)
                                    {
                                        int k5 = GameState.vars[11];
                                        // Day and month fields swap places in the other date order
                                        if (GameState.regionMode != 0)
                                        {
                                            if (k5 <= 1)
                                                k5 += 2;
                                            else
                                            if (k5 <= 3)
                                                k5 -= 2;
                                        }
                                        // With regionMode not 0, cursor 0 edits field 2 (vars[5],
                                        // month tens) and cursor 2 edits field 0 (vars[3], day
                                        // tens).
                                        GameState.storeDigit(GameState.vars[3 + k5]);
                                        GameState.vars[3 + k5] = GameState.readDigitKey(9);
                                        GameState.onDigitChanged(k5);
                                        if (++GameState.vars[11] > 7)
                                            GameState.vars[11] = 7;
                                    }
                                    break;
                                }
                                if (++GameState.vars[11] > 7)
                                    GameState.vars[11] = 7;
                                break;
                            }
                            int direction;
                            // 0x4000 adds 1 to the digit and 0x20000 subtracts 1.
                            if ((GameState.keysPressed & 0x4000) == 0 && (GameState.keysHeld & 0x4000) == 0)
                                direction = -1;
                            else
                                direction = 1;
                            int k3 = GameState.vars[11];
                            if (GameState.regionMode != 0)
                            {
                                if (k3 <= 1)
                                    k3 += 2;
                                else
                                if (k3 <= 3)
                                    k3 -= 2;
                            }
                            // Adding 10 before % 10 wraps 0 down to 9 instead of -1.
                            GameState.vars[3 + k3] = (GameState.vars[3 + k3] + direction + 10) % 10;
                            GameState.onDigitChanged(k3);
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                GameState.drawBackground(0, false);
                GameState.graphics.setClip(0, 20, 176, 185);
                drawGradientRect(GameState.graphics, THEME_001, THEME_002, 0, 205, 6);
                GameState.graphics.setClip(0, 0, 176, 205);
                switch (GameState.subState)
                {
                    case 0:
                    case 1:
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[0], 88, 36, 17);
                        GameState.graphics.setClip(59, 46, 58, 11);
                        GameState.graphics.setColor(3165023);
                        GameState.graphics.drawRect(59, 46, 57, 10);
                        GameState.graphics.setColor(10470638);
                        GameState.graphics.fillRect(60, 47, 56, 9);
                        // Shows the typed text or the text as loaded, by caretBlink parity,
                        // centred on the typed text's width inside the clipped field.
                        String s4 = GameState.caretBlink % 2 == 0 ? GameState.inputText : GameState.originalInput;
                        GameState.uiSprites[1].measureString(GameState.inputText);
                        int i5 = Sprite.textWidth;
                        GameState.uiSprites[1].drawString(GameState.graphics, s4, 88 - i5 / 2, 48, 20);
                        GameState.graphics.setClip(0, 0, 176, 205);
                        GameState.uiSprites[1].drawWrappedTextAligned(GameState.graphics, GameState.texts[340], 88, 82, 158, 205, 0, true, 17);
                        break;
                    }

                    case 2:
                    case 3:
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[0], 84, 74, 40);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[1], 84, 80, 24);
                        GameState.graphics.setColor(10066346);
                        GameState.graphics.drawRect(92, 69, 6, 6);
                        GameState.graphics.drawRect(92, 80, 6, 6);
                        GameState.graphics.setColor(16777164);
                        GameState.graphics.fillRect(93, 70, 5, 5);
                        GameState.graphics.fillRect(93, 81, 5, 5);
                        if (GameState.vars[0] == 0)
                        {
                            GameState.uiSprites[2].drawFrame(GameState.graphics, 2, 91, 66, 0, 0, 0);
                            break;
                        }
                        GameState.uiSprites[2].drawFrame(GameState.graphics, 2, 91, 77, 0, 0, 0);
                        break;

                    case 4:
                    case 5:
                    {
                        GameState.uiSprites[1].setPalette(6);
                        GameState.uiSprites[1].drawString(GameState.graphics, GameState.labels[0], 88, 52, 3);
                        int x = 33;
                        int digit = 0;
                        // Ten positions 11 pixels apart from x 33: positions 2 and 5 draw dots and
                        // the other eight draw the digits, so the layout reads DD.MM.YYYY, or
                        // MM.DD.YYYY when regionMode is not 0 and the first box shows vars[5].
                        for (int i5 = 0; i5 < 10; i5++)
                        {
                            if (i5 != 2 && i5 != 5)
                            {
                                GameState.graphics.setColor(10066346);
                                GameState.graphics.drawRect(x - 3, 85, 7, 8);
                                if (digit == GameState.vars[11])
                                    GameState.graphics.setColor(10066346);
                                else
                                    GameState.graphics.setColor(16777164);
                                GameState.graphics.fillRect(x - 3 + 1, 86, 6, 7);
                                if (GameState.regionMode != 0)
                                {
                                    if (i5 <= 1)
                                        GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[3 + digit + 2], x, 86, 17);
                                    else
                                    if (i5 <= 4)
                                        GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[3 + digit - 2], x, 86, 17);
                                    else
                                        GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[3 + digit], x, 86, 17);
                                    digit++;
                                } else
                                {
                                    GameState.uiSprites[1].drawNumber(GameState.graphics, GameState.vars[3 + digit++], x, 86, 17);
                                }
                                // digit was already incremented, so digit - 1 is the box just
                                // drawn; it gets up and down arrows when it is the cursor.
                                if (digit - 1 == GameState.vars[11])
                                {
                                    GameState.drawBouncingArrow(GameState.uiSprites[2], 5, x - 2, 77, 0, -1, 8);
                                    GameState.drawBouncingArrow(GameState.uiSprites[2], 4, x - 2, 97, 0, 1, 8);
                                }
                            } else
                            {
                                GameState.uiSprites[1].drawString(GameState.graphics, ".", x, 86, 17);
                            }
                            x += 11;
                        }
                        break;
                    }

                    default:
                        break;
                }
                GameState.drawSoftKeys(GameState.graphics, GameState.world, 54);
                GameState.paintOverlays();
                break;

            case 3:
                // Saves every field written during this visit at once on exit.
                GameState.saveRecord(true);
                // Resets routing so the next entry starts at the name, and clears the
                // previous-text marker.
                pendingScore = -1;
                accentColor = null;
                break;
        }
    }

    // ========================================
    // CONFIRMATION DIALOG
    // ========================================
    public static final void confirmDialogScreen(int phase)
    {
        // Question dialog over the screen below: shows text nextScreen in a panel and leaves the
        // answer in pendingInput before goBack. Text 311 takes no keys and closes itself with
        // answer 2 after 1500 of frameDelta.
        switch (phase)
        {
            case 0:
                pendingInput = 0;
                holdTicks = 0;
                break;

            case 1:
                if (nextScreen == 311)
                {
                    GameState.setSoftKeys(-5, -5);
                    holdTicks = (int) (holdTicks + GameState.frameDelta);
                    if (holdTicks > 1500)
                    {
                        pendingInput = 2;
                        GameState.goBack();
                    }
                } else
                {
                    GameState.setSoftKeys(-2, -3);
                    GameState.updateSoftKeys();
                    if (GameState.softKeyAction != 0)
                    {
                        // A soft key answers only when its current value is not -5.
                        if (GameState.softKeyAction == 2 && GameState.rightSoftKey != -5)
                        {
                            pendingInput = 2;
                            GameState.goBack();
                        } else
                        if (GameState.softKeyAction == 1 && GameState.leftSoftKey != -5)
                        {
                            pendingInput = 1;
                            GameState.goBack();
                        }
                    }
                }
                break;

            case 2:
            {
                // Paint the screen underneath the dialog
                int j3 = GameState.historyIndex;
                // Paints the state one entry further in the 32-entry history ring, then restores
                // historyIndex so only the paint sees the change.
                GameState.historyIndex = (GameState.historyIndex + 1) % 32;
                GameState.paintState(2);
                GameState.historyIndex = j3;
                GameState.drawPanel(0, 40, 176, 125);
                GameState.uiSprites[1].setPalette(6);
                GameState.uiSprites[1].drawWrappedText(GameState.graphics, GameState.texts[nextScreen], 88, 102, 154, 109, 0, true);
                GameState.paintOverlays();
                break;
            }
        }
    }

    // ========================================
    // EXTERNAL LAUNCHER SCREEN
    // ========================================
    public static final void launcherScreen(int phase)
    {
        // Hands control to Launcher: phase 0 clears save byte 18, which stops the main menu's
        // launcher icon from blinking, and opens it with a region-dependent index; phase 1 turns
        // key bits into Launcher key codes and opens any URL it asks for; phase 2 lets it paint.
        switch (phase)
        {
            case 0:
            {
                GameState.writeByte(18, 0);
                GameState.saveRecord(true);
                Launcher.init(GloftMBRC.instance);
                int j3 = 0;
                // regionMode 1 and 2 swap to 2 and 1, 0 and 3 to 6 pass through, and any other
                // value uses 0.
                switch (GameState.regionMode)
                {
                    case 0:
                        j3 = 0;
                        break;

                    case 1:
                        j3 = 2;
                        break;

                    case 2:
                        j3 = 1;
                        break;

                    case 3:
                        j3 = 3;
                        break;

                    case 4:
                        j3 = 4;
                        break;

                    case 5:
                        j3 = 5;
                        break;

                    case 6:
                        j3 = 6;
                        break;

                    default:
                        break;
                }
                Launcher.open(GameState.texts[222], j3);
                break;
            }

            case 1:
            {
                // Key bits are tested in a fixed order and only the first set bit is sent; 0x2000
                // and 0x40000 both map to 25, and 0 means no key.
                int key = 0;
                if ((GameState.keysPressed & 0x4000) != 0)
                    key = 21;
                else
                if ((GameState.keysPressed & 0x20000) != 0)
                    key = 32;
                else
                if ((GameState.keysPressed & 0x8000) != 0)
                    key = 23;
                else
                if ((GameState.keysPressed & 0x10000) != 0)
                    key = 24;
                else
                if ((GameState.keysPressed & 0x2000) != 0)
                    key = 25;
                else
                if ((GameState.keysPressed & 0x40000) != 0)
                    key = 25;
                else
                if ((GameState.keysPressed & 0x1000) != 0)
                    key = 26;
                else
                if ((GameState.keysPressed & 1) != 0)
                    key = 1;
                else
                if ((GameState.keysPressed & 2) != 0)
                    key = 2;
                else
                if ((GameState.keysPressed & 4) != 0)
                    key = 3;
                else
                if ((GameState.keysPressed & 8) != 0)
                    key = 4;
                else
                if ((GameState.keysPressed & 0x10) != 0)
                    key = 5;
                else
                if ((GameState.keysPressed & 0x20) != 0)
                    key = 6;
                else
                if ((GameState.keysPressed & 0x40) != 0)
                    key = 7;
                else
                if ((GameState.keysPressed & 0x80) != 0)
                    key = 8;
                else
                if ((GameState.keysPressed & 0x100) != 0)
                    key = 9;
                else
                if ((GameState.keysPressed & 0x200) != 0)
                    key = 10;
                else
                if ((GameState.keysPressed & 0x400) != 0)
                    key = 11;
                boolean flag3 = Launcher.handleKey(key);
                if (Launcher.pendingUrl != null)
                {
                    // Clears runFlags bit 0 before asking the platform to open the URL; exceptions
                    // from platformRequest are ignored and the URL is cleared either way.
                    GameState.runFlags &= ~1;
                    try
                    {
                        ((MIDlet) GloftMBRC.instance).platformRequest(Launcher.pendingUrl);
                    }
                    catch (Exception _ex) { }
                    Launcher.pendingUrl = null;
                }
                // handleKey returning true leaves the launcher through nextState.
                if (flag3)
                    GameState.nextState();
                break;
            }

            case 2:
                Launcher.paint(GameState.graphics);
                break;
        }
    }

    /**
     * Draws text with uiSprites[1] in palette 6 at (i3, j3) using anchor k3.
     */
    static final void drawLabel(String text, int i3, int j3, int k3)
    {
        GameState.uiSprites[1].setPalette(6);
        GameState.uiSprites[1].drawString(GameState.graphics, text, i3, j3, k3);
    }
}
