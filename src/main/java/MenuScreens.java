import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Every member is static, so a field written by one handler is often read by another: confirmState
 * writes pendingAction and the screen that opened popup 41 reads and clears it, and the graph
 * screen sets returning before the result screens read it.
 */
public final class MenuScreens
{
    /**
     * State id taken from GameCore.getState() in loadingState phase 0; it selects which load lists
     * are filled and is tested again in phase 3 and in unloadState to decide whether stage assets
     * must change.
     */
    public static int lastStage;
    /**
     * Stage whose sprites are considered loaded; loadingState phase 3 copies currentStage into it
     * and unloadState frees the stage sprites when it differs from currentStage. The main menu
     * forces it to 6.
     */
    public static int stageId;
    /**
     * Two colors per stage: loadingState puts entry stage*2 into accentColor and entry stage*2+1
     * into panelColor, so stage 3 reads entries 6 and 7. Ten entries cover stages 0 to 4.
     */
    public static final int[] stagePalette = { 0x47755, 0x68a6cf, 0x9d2148, 0xfd97a9, 0xa28f08, 0xc9bd62, 0x10776d, 0x5dc4ba, 0xffff, 0x1f1f };
    /**
     * Counter for unloadState: phase 0 resets it and phase 1 advances the state machine once the
     * old value is at least 1, that is on the second phase-1 call.
     */
    public static int pressCount;
    /**
     * Progress through the cheat key sequence, stored as one of the comboValues; it reaches
     * comboTarget (15) after four keys in order.
     */
    static int comboState;
    static int comboTarget = 15;
    /**
     * Key bits checked at positions 1 to 4 of the cheat sequence; position 0 is not read because
     * the loop starts at 1.
     */
    static int[] comboMasks = { 2, 2, 8, 64, 512 };
    /**
     * Progress values for the cheat sequence: a key at position i is accepted only when the
     * current state masked with comboValues[i] equals comboValues[i-1], then the state becomes
     * comboValues[i].
     */
    static int[] comboValues = { 0, 1, 3, 7, 15 };
    /**
     * Frames left to show the cheat on/off banner; set to 10 when the combo completes and
     * decremented once per main menu paint.
     */
    static int cheatTimer = 0;
    /**
     * Set while the pause menu is open (pauseState phase 0 to phase 3); helpState and recordsState
     * check it to draw as an overlay and to skip resetting their sub-state when closing.
     */
    public static boolean menuActive;
    /**
     * Seven pause menu captions, allocated in pauseState phase 0 and dropped in phase 3.
     */
    public static String[] menuLabels;
    /**
     * Vertical scroll passed to drawWrapped on the about screen.
     */
    public static int scrollOffset;
    /**
     * MIDlet-Version property from the application descriptor with a trailing "|"; aboutState puts
     * it in place of the "X.X.X" marker.
     */
    public static final String getVersionTag = ((MIDlet)GloftMBRC.instance).getAppProperty("MIDlet-Version") + "|";
    /**
     * Two colors per score category: entry i*2 fills category i's bar and entry i*2+1 fills the
     * small label box above it, so the five categories use entries 0 to 9.
     */
    public static int[] colorPalette = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0 };
    /**
     * Whether the daily result screen draws the age slide with level text and fireworks in
     * sub-state 5; true when the new level step is above the previous one or cheat mode is on.
     */
    public static boolean showArrows;
    /**
     * Selected row shared by the statistics menu (0 to 3) and the two-button retry prompts on the
     * result screens (0 or 1).
     */
    public static int subRow;
    /**
     * Five firework objects created by the test result screens and driven by updateFireworks.
     */
    public static Firework[] fireworks;
    /**
     * Calls since the last firework launch; a launch needs it above 4 and resets it to 0.
     */
    public static int fireworkTick;
    /**
     * Cheat offset added to the level step shown on the daily result screen; changed by the
     * direction keys in sub-state 5 when cheat mode is on.
     */
    public static int scrollBias;
    /**
     * Milliseconds spent on the first page of the sound prompt; the page switches after 4000.
     */
    public static int introTimer;
    /**
     * Page of the sound prompt: 0 shows text 209, 1 shows the two-choice question.
     */
    public static int introPhase;
    /**
     * Choice made on the sound prompt (1 for the second row); titleState switches sound off when
     * it is 1.
     */
    public static int resultFlag;
    /**
     * Text id of the sound prompt question; startState sets 211 and soundPromptState preselects
     * the second row when it is 211.
     */
    public static int textSlotA;
    /**
     * Text id of the first choice row on the sound prompt.
     */
    public static int textSlotB;
    /**
     * Text id of the second choice row on the sound prompt.
     */
    public static int textSlotC;
    /**
     * Help screen cursor: [0] category 0 to 6, [1] entry inside it, [2] scroll of the description,
     * [3] which line has focus (0 category, 1 entry), [4] pixel width of the focused label for
     * placing arrows.
     */
    public static int[] menuIndexes;
    /**
     * Help strings: 0 to 6 category titles, 7 to 32 entry titles, 33 to 58 descriptions, laid out
     * so an entry's description sits 26 slots after its title.
     */
    public static String[] optionLabels;
    /**
     * Records screen cursor: [0] category 0 to 4, [1] entry 0 to 3, [3] focused line, [4] label
     * width plus 14 pixels for the arrows.
     */
    public static int[] subMenuIndexes;
    /**
     * Records labels: 0 to 4 category names, then four entry names per category from index 5.
     */
    public static String[] subMenuLabels;
    /**
     * Answer from the confirm popup: 2 when confirmed with the right soft key (or the timed
     * message 310 closes), 1 when cancelled with the left; the screen that opened the popup acts
     * on it and sets it back to 0.
     */
    public static int pendingAction;
    /**
     * Text id shown by confirmState; the options screen also uses it to tell which popup has just
     * answered (309 clear data, 310 done notice).
     */
    public static int messageIndex;
    /**
     * Milliseconds the timed confirm message 310 has been shown; it closes itself after 1500.
     */
    public static int holdTimer;
    /**
     * Editable player name, refilled from save string 7 on entering name entry and from
     * GameCore.inputText after each input update.
     */
    public static StringBuffer nameBuffer;
    /**
     * Name as it was when the soft keys were last set; null forces a soft-key refresh on the next
     * update.
     */
    public static String nameSnapshot;
    /**
     * Profile editing mode: -1 full walk through name, choice and date; a value of 0 or more (set
     * by the options screen as menuIndex*2) jumps straight to that sub-state and returns with
     * returnAction 2; -2 keeps the sub-state already placed in nextSubState.
     */
    public static int savedState = -1;
    /**
     * Days per month in calendar order, with 29 in the second entry so any leap-year date fits.
     */
    public static final byte[] monthDays;
    /**
     * Number of title screen paints; key input is accepted once it passes 5.
     */
    static int introFrames;
    /**
     * Set by the title paint after six frames; until then key presses do not leave the title.
     */
    static boolean exitRequested;
    /**
     * Keeps the last main menu row unhighlighted while its confirm popup is open.
     */
    static boolean pendingFlag;
    /**
     * Stage whose gradient colors were last set by updateStageColors; -1 forces the next call to
     * set them again.
     */
    static int cachedStage;
    /**
     * Passed to drawBrainAge for the first main menu row; true when the current day differs from
     * save byte 806.
     */
    static boolean rowCount;
    /**
     * Save byte 695, read on entering the mode screen; zero blocks choosing the alternate group
     * and draws a lock frame on its icon, and it is the initial menu argument for groupA.
     */
    static int selectedRow;
    /**
     * Save byte 696, the counterpart of selectedRow for groupB.
     */
    static int rightValue;
    /**
     * Gauge value for the comparison menu: 100 minus the mean of the newest bytes at 697+count and
     * 706+count.
     */
    static int gaugeValue;
    /**
     * Level codes offered when the alternate mode is chosen; a code c maps to stage (c-15)/4 and
     * level (c-15)%4, so 27 is stage 3, level 0.
     */
    static int[] groupA;
    /**
     * Level codes offered for the other mode; 33 is stage 4, level 2.
     */
    static int[] groupB;
    /**
     * Either groupA or groupB, chosen on confirming the mode screen; sub-states 8 and 9 list and
     * pick from it, and it is compared by identity to know which initMenu argument to use.
     */
    static int[] activeGroup;
    /**
     * Sub-state to go back to from the difficulty list in rotation mode: 2 after a random pick, 10
     * after choosing a stage.
     */
    static int nextState;
    /**
     * Horizontal shift of the rotating stage icons, set to plus or minus 29 on a step and halved
     * each frame back to 0.
     */
    static int slideOffset;
    /**
     * Rotation position 0 to 5 of the stage carousel; rotationSlot turns it into the slot under
     * the cursor.
     */
    static int rotation;
    /**
     * True when the first entry (the carousel) was chosen on the mode list; selects the carousel
     * drawing and gameMode 0.
     */
    static boolean variantFlag;
    /**
     * In the non-carousel mode, which of the two groups is highlighted: true picks groupA and
     * gameMode 1, false groupB and gameMode 2.
     */
    static boolean altFlag;
    /**
     * Level code 15 to 34 to launch: 15 + stage*4 + level.
     */
    static int stageCode;
    /**
     * Whether the welcome screen has already replaced its text with text 644 after the first key.
     */
    static boolean hintShown;
    /**
     * Makes the next pause paint return early after a confirmed pause action has changed state.
     */
    static boolean skipNextDraw;
    /**
     * Whether stageClearState paints the animation; set only when the cleared step leads to stage
     * 3.
     */
    static boolean fireworksOn;
    /**
     * Comparison run: six (level code, gameMode) pairs played in order by comparisonSequenceState.
     */
    static int[] seqA;
    /**
     * Index of the current pair in seqA; -1 before the first, so the first increment gives 0.
     */
    static int seqIndexA;
    /**
     * Tutorial run: five (level code, gameMode) pairs played by advanceTutorial.
     */
    static int[] seqB;
    /**
     * Index of the current pair in seqB; startTutorial sets -1.
     */
    static int seqIndexB;
    /**
     * Tutorial update counter, put back to 0 if the increment overflows to a negative value.
     */
    static int idleTicks;
    /**
     * Set when the tutorial finishes so the main menu plays its music again even when the previous
     * state is 44.
     */
    static boolean skipIntro;
    /**
     * False until the first key press on the graph screen; the first press only shows the page
     * name and arrows, later presses change page.
     */
    static boolean selectionMade;
    /**
     * Nine values 100 minus save bytes 697 to 705, drawn by the graph screen's page 8.
     */
    static byte[] gaugeValuesA;
    /**
     * Nine values 100 minus save bytes 706 to 714, drawn by page 7.
     */
    static byte[] gaugeValuesB;
    /**
     * Set when the graph screen is left from state 14 or 140 with the left soft key; the next
     * result screen then skips saving and jumps straight to its retry prompt, clearing the flag.
     */
    static boolean returning;
    /**
     * Left column of the statistics page: labels joined with "|" separators in the same pattern as
     * statsText so rows line up.
     */
    static String menuText;
    /**
     * Right column of the statistics page: one value per label, each prefixed with "^8".
     */
    static String statsText;
    /**
     * Scroll position of the two statistics columns, increased each paint while text remains and
     * reset to 0 at the end.
     */
    static int textScroll;
    /**
     * Page 0 to 2 changed by the direction keys on statistics page 2, wrapping at both ends.
     */
    static int pageIndex;
    /**
     * Count of statistics updates.
     */
    static int statsTicks;
    /**
     * Player name from save string 7, shown on the level page.
     */
    static String statsSaveName;
    /**
     * Level step (value+1)/5-1 from the newest history record, e.g. 24 gives 4; negative means no
     * level text yet.
     */
    static int selectedLevel;
    /**
     * Slot 5 of the newest history record, read when the statistics screen opens.
     */
    static int currentCoins;
    /**
     * Statistics page: 0 builds the menu, 1 is the menu, 2 the scrolling table, 3 the level page.
     */
    static int statsPage;
    /**
     * True when the score reaches a stored best that was above 0, so a first score does not count
     * as a record.
     */
    static boolean newRecord;
    /**
     * Stored best score for the current stage, level and difficulty, read before it may be
     * overwritten.
     */
    static int bestScore;
    /**
     * Lets sub-states 9 and 8 of the daily result go on to the end animation; cleared once that
     * animation finishes.
     */
    static boolean waitForAnim;
    /**
     * Set on entering a test result screen and cleared on the first paint of sub-state 5.
     */
    static boolean firstEntry;
    /**
     * Index of the lowest category score found in phase 0 of the daily result.
     */
    static int minIndex;
    /**
     * Index of the highest category score.
     */
    static int maxIndex;
    /**
     * Lowest category score, starting at Integer.MAX_VALUE so the first score always replaces it.
     */
    static int minValue;
    /**
     * Highest category score, starting at 0.
     */
    static int maxValue;
    /**
     * True from daily result phase 0 until its phase 3.
     */
    static boolean animating;
    /**
     * Makes sound 7 play only once when the slide reaches the centre.
     */
    static boolean warnedFlag;
    /**
     * Level step of the new value plus scrollBias, forced to 0 when outside 0 to 19; picks text
     * 483 + scrollLimit.
     */
    static int scrollLimit;
    /**
     * Level step of the previous value, compared with scrollLimit to decide showArrows.
     */
    static int visibleStep;
    /**
     * Key presses counted in sub-state 5 of the test result screens: 1 shows the level text, 2 the
     * message, 3 moves on.
     */
    static int confirmCount;
    /**
     * Slide offset of the age numbers, growing faster each frame once the count-up has reached its
     * target.
     */
    static int sliderPos;
    /**
     * Bar values for the comparison chart; comparisonResultState replaces both with the save ints
     * 718 and 724 divided by 3.
     */
    static final int[] scoreCaps;
    /**
     * Bar fill colors of the two comparison bars.
     */
    static final int[] barColorsA;
    /**
     * Label box colors of the two comparison bars.
     */
    static final int[] barColorsB;
    /**
     * Comparison result 0 to 100: 100 minus the mean of the newest bytes at 697+count and
     * 706+count, clamped.
     */
    static int targetPercent;
    /**
     * Value drawn on the comparison gauge, easing from 100 to targetPercent.
     */
    static int displayPercent;
    /**
     * First test value 8*tutorialResult/15, written to the five category bytes and, on exit, to
     * the newest record.
     */
    static int startingValue;
    /**
     * Running red of the gradient in 8.8 fixed point.
     */
    static int curR;
    static int curG;
    static int curB;
    /**
     * Red of the gradient's end color in 8.8 fixed point.
     */
    static int endR;
    static int endG;
    static int endB;
    /**
     * Height in pixels of each gradient band; a step argument of 0 is treated as 1.
     */
    static int stepCount;
    /**
     * Left x of the gradient area.
     */
    static int x0;
    /**
     * Right x of the gradient area.
     */
    static int x1;
    /**
     * Top y of the gradient area.
     */
    static int y0;
    /**
     * Bottom y (exclusive) of the gradient area.
     */
    static int y1;
    /**
     * Number of bands: the area height divided by stepCount.
     */
    static int stepLength;
    /**
     * Red change per band in 8.8 fixed point, subtracted after each band.
     */
    static int dR;
    static int dG;
    static int dB;
    /**
     * Controls the help screen background and description; starts true and helpState keeps setting
     * it true.
     */
    static boolean redrawFlag;
    
    static {
        final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        monthDays = new byte[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // Reads five application properties into a local array inside the initializer.
        final String[] urls = { ((MIDlet)GloftMBRC.instance).getAppProperty("URL-PHBJ"), ((MIDlet)GloftMBRC.instance).getAppProperty("URL-LMNS"), ((MIDlet)GloftMBRC.instance).getAppProperty("URL-PSDK"), ((MIDlet)GloftMBRC.instance).getAppProperty("URL-BRAIN"), ((MIDlet)GloftMBRC.instance).getAppProperty("URL-OPERATOR") };
        pendingFlag = false;
        cachedStage = -1;
        groupA = new int[] { 15, 27, 30 };
        groupB = new int[] { 33, 22, 18 };
        rotation = 0;
        skipNextDraw = false;
        seqA = new int[] { 15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2 };
        seqB = new int[] { 27, 0, 20, 0, 26, 0, 17, 0, 31, 0 };
        skipIntro = false;
        scoreCaps = new int[] { 800, 500 };
        barColorsA = new int[] { 16776960, 16711680 };
        barColorsB = new int[] { 16777114, 16751258 };
        final int[] colorsA = { 3692177, 8794430, 7689500, 2973241, 9253345 };
        final int[] colorsB = { 3957247, 10892089, 14925343, 3397177, 10050038 };
        final int[] colorsC = { 6210303, 16729689, 16765505, 9699169, 6098851 };
        final int[] colorsD = { 435199, 14241374, 11824433, 1292120, 10050038 };
        final int[] colorsE = { 418553, 12331838, 8668439, 166461, 6098851 };
        final int[] colorsF = { 7328255, 15967151, 15969657, 6091920, 13280255 };
        // The help screen starts with the stage background and description enabled.
        MenuScreens.redrawFlag = true;
    }
    
    /**
     * Phase 0 fills GameCore's load lists for the state about to run; phase 1 calls
     * loadNextResource and advances when it reports true; phase 2 shows the loading screen with
     * blank soft keys; phase 3 records that the current stage's assets are now loaded.
     */
    public static final void loadingState(final int n) {
        if (n == 0) {
            // The state being loaded for drives every choice below.
            MenuScreens.lastStage = GameCore.getState();
            // Stage assets are reloaded for state 6, states 8 to 12, or when the stage changed
            // since the last load; otherwise the sprite list and colors from the previous load
            // stay.
            if (MenuScreens.lastStage == 6 || MenuScreens.stageId != GameCore.currentStage || (MenuScreens.lastStage >= 8 && MenuScreens.lastStage <= 12)) {
                if (MenuScreens.lastStage == 6 || (MenuScreens.lastStage >= 8 && MenuScreens.lastStage <= 12)) {
                    // State 8 takes a different accent color from 6, 9, 10, 11 and 12; all of them
                    // load the same sprite list.
                    if (MenuScreens.lastStage == 8) {
                        GameCore.spriteLoadCount = 1;
                        GameCore.spriteLoadList = new int[] { 19, 1 };
                        GameCore.accentColor = 5328205;
                        GameCore.panelColor = 6858447;
                    }
                    else {
                        GameCore.spriteLoadCount = 1;
                        GameCore.spriteLoadList = new int[] { 19, 1 };
                        GameCore.accentColor = 16089387;
                        GameCore.panelColor = 6858447;
                    }
                }
                else if (GameCore.currentStage < 6) {
                    GameCore.spriteLoadCount = 1;
                    GameCore.spriteLoadList = new int[] { 19, 1 };
                    switch (GameCore.currentStage) {
                        case 0: {
                            GameCore.gradientTop = 12254207;
                            GameCore.gradientBottom = 3187197;
                            break;
                        }
                        case 1: {
                            GameCore.gradientTop = 16376288;
                            GameCore.gradientBottom = 15557710;
                            break;
                        }
                        case 2: {
                            GameCore.gradientTop = 16377803;
                            GameCore.gradientBottom = 12290841;
                            break;
                        }
                        case 3: {
                            GameCore.gradientTop = 13434850;
                            GameCore.gradientBottom = 445573;
                            break;
                        }
                        case 4: {
                            GameCore.gradientTop = 15523580;
                            GameCore.gradientBottom = 13392636;
                            break;
                        }
                    }
                    // Accent and panel colors come from stagePalette as a pair: stage 2 gives
                    // entries 4 and 5.
                    if (GameCore.currentStage >= 0) {
                        GameCore.accentColor = MenuScreens.stagePalette[GameCore.currentStage << 1];
                        GameCore.panelColor = MenuScreens.stagePalette[(GameCore.currentStage << 1) + 1];
                    }
                }
            }
            // Load lists are flat (id, value) pairs and the count is the number of pairs to take;
            // text ids and groups are parallel arrays sized by textLoadCount, where unassigned
            // slots keep Java's default 0.
            switch (MenuScreens.lastStage) {
                case 2: {
                    GameCore.fontLoadCount = 16;
                    // Sixteen pairs in a 32-entry list.
                    GameCore.fontLoadList = new int[] { 2, 1, 5, 11, 15, 255, 9, 4, 8, 5, 7, 5, 4, 1, 3, 15, 6, 4, 10, 1, 11, 3, 14, 1, -1, 0, 18, -1, 1, 1, -1, -1 };
                    break;
                }
                case 3: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 0, 1 };
                    // loadOptional is cleared for several states and by the default branch.
                    GameCore.loadOptional = false;
                    break;
                }
                case 5: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 55, 1 };
                    GameCore.textLoadCount = 1;
                    // A new array for every load so lengths always match textLoadCount.
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds[0] = 22;
                    GameCore.textLoadGroups[0] = 0;
                    GameCore.loadOptional = false;
                    break;
                }
                case 6: {
                    GameCore.imageLoadCount = 3;
                    GameCore.imageLoadList = new int[] { 20, 1, 21, 1, 59, 1 };
                    // Five text slots; slots left unassigned below stay 0.
                    GameCore.textLoadCount = 5;
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds[0] = 22;
                    GameCore.textLoadGroups[0] = 3;
                    GameCore.textLoadIds[1] = 79;
                    GameCore.textLoadGroups[1] = 0;
                    GameCore.textLoadGroups[2] = 1;
                    GameCore.textLoadIds[3] = 82;
                    GameCore.textLoadGroups[3] = 2;
                    break;
                }
                case 8:
                case 9: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 20, 1 };
                    GameCore.textLoadCount = 2;
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds[0] = 79;
                    GameCore.textLoadGroups[0] = 0;
                    break;
                }
                case 10: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 20, 1 };
                    GameCore.textLoadCount = 2;
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds[0] = 79;
                    GameCore.textLoadGroups[0] = 0;
                    break;
                }
                case 13: {
                    GameCore.imageLoadCount = 2;
                    // The second value of a pair is not always 1; here 3 is passed for image 57.
                    GameCore.imageLoadList = new int[] { 56, 1, 57, 3 };
                    GameCore.textLoadCount = 5;
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds[1] = 72;
                    GameCore.textLoadGroups[1] = 2;
                    GameCore.textLoadIds[2] = 73;
                    GameCore.textLoadGroups[2] = 3;
                    GameCore.textLoadIds[3] = 74;
                    GameCore.textLoadGroups[3] = 4;
                    GameCore.textLoadIds[4] = 75;
                    GameCore.textLoadGroups[4] = 5;
                    break;
                }
                case 14:
                case 140:
                case 141: {
                    // Five pairs are read for states 14 and 141 and six for 140, so the last pair
                    // (59, 1) in the list is loaded only for state 140.
                    GameCore.imageLoadCount = 5;
                    if (MenuScreens.lastStage == 140) {
                        ++GameCore.imageLoadCount;
                    }
                    GameCore.imageLoadList = new int[] { 20, 1, 12, 1, 13, 1, 24, 15, 58, 1, 59, 1 };
                    // Ten text slots with ids at 1, 3, 6, 7 and 8; the rest keep 0.
                    GameCore.textLoadCount = 10;
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds = new int[GameCore.textLoadCount];
                    GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                    GameCore.textLoadIds[1] = 79;
                    GameCore.textLoadGroups[1] = 0;
                    GameCore.textLoadIds[3] = 82;
                    GameCore.textLoadGroups[3] = 2;
                    GameCore.textLoadIds[6] = 80;
                    GameCore.textLoadGroups[6] = 4;
                    GameCore.textLoadIds[7] = 81;
                    GameCore.textLoadGroups[7] = 4;
                    GameCore.textLoadIds[8] = 83;
                    GameCore.textLoadGroups[8] = 4;
                    break;
                }
                case 15: {
                    GameCore.imageLoadCount = 2;
                    GameCore.imageLoadList = new int[] { 34, 255, 35, 1 };
                    break;
                }
                case 16: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 28, 1 };
                    break;
                }
                case 17: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 27, 255 };
                    break;
                }
                case 18: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 61, 1 };
                    break;
                }
                case 19: {
                    GameCore.imageLoadCount = 3;
                    GameCore.imageLoadList = new int[] { 48, 255, 49, 255, 50, 255 };
                    break;
                }
                case 20: {
                    GameCore.imageLoadCount = 5;
                    GameCore.imageLoadList = new int[] { 42, 255, 43, 255, 44, 1, 45, 1, 46, 1 };
                    break;
                }
                case 21: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 52, 1 };
                    break;
                }
                case 22: {
                    GameCore.imageLoadCount = 2;
                    GameCore.imageLoadList = new int[] { 23, 255, 24, 15 };
                    break;
                }
                case 23: {
                    GameCore.imageLoadCount = 2;
                    GameCore.imageLoadList = new int[] { 39, 255, 40, 1 };
                    break;
                }
                case 24: {
                    GameCore.imageLoadCount = 2;
                    GameCore.imageLoadList = new int[] { 36, 1, 37, 1 };
                    break;
                }
                case 25: {
                    GameCore.imageLoadCount = 2;
                    GameCore.imageLoadList = new int[] { 25, 255, 26, 1 };
                    break;
                }
                // States 26, 33 and 34 load no images; the text list below still applies to them.
                case 26:
                case 33:
                case 34: {
                    GameCore.imageLoadCount = 0;
                    GameCore.imageLoadList = new int[0];
                    break;
                }
                case 27: {
                    GameCore.imageLoadCount = 3;
                    GameCore.imageLoadList = new int[] { 30, 255, 31, 255, 32, 1 };
                    break;
                }
                case 28: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 51, 255 };
                    break;
                }
                case 29: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 38, 255 };
                    break;
                }
                case 30: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 53, 1 };
                    break;
                }
                case 31: {
                    GameCore.imageLoadCount = 1;
                    GameCore.imageLoadList = new int[] { 60, 1 };
                    break;
                }
                case 32: {
                    GameCore.imageLoadCount = 0;
                    GameCore.imageLoadList = new int[0];
                    break;
                }
                case 55: {
                    GameCore.loadOptional = false;
                    break;
                }
                case 106: {
                    GameCore.soundLoadCount = 2;
                    // The first sound id depends on save byte 20, e.g. byte 20 = 2 loads sound 56.
                    GameCore.soundLoadList = new int[] { 54 + GameCore.readByte(20), 16 };
                    break;
                }
                default: {
                    GameCore.loadOptional = false;
                    break;
                }
            }
            // States 15 to 34 are the level codes; they get a shared 15-entry text list that
            // replaces anything set above, and music is stopped before the level loads.
            if (MenuScreens.lastStage >= 15 && MenuScreens.lastStage <= 34) {
                GameCore.textLoadCount = 15;
                GameCore.textLoadIds = new int[GameCore.textLoadCount];
                GameCore.textLoadGroups = new int[GameCore.textLoadCount];
                GameCore.textLoadIds[0] = 63;
                GameCore.textLoadGroups[0] = 7;
                GameCore.textLoadIds[1] = 64;
                GameCore.textLoadGroups[1] = 6;
                GameCore.textLoadIds[2] = 65;
                GameCore.textLoadGroups[2] = 8;
                GameCore.textLoadIds[3] = 66;
                GameCore.textLoadGroups[3] = 4;
                GameCore.textLoadIds[4] = 67;
                GameCore.textLoadGroups[4] = 5;
                GameCore.textLoadIds[5] = 68;
                GameCore.textLoadGroups[5] = 2;
                GameCore.textLoadIds[6] = 69;
                GameCore.textLoadGroups[6] = 2;
                GameCore.textLoadIds[7] = 70;
                GameCore.textLoadGroups[7] = 1;
                GameCore.textLoadIds[8] = 76;
                GameCore.textLoadGroups[8] = 1;
                GameCore.textLoadIds[9] = 77;
                GameCore.textLoadGroups[9] = 1;
                GameCore.textLoadIds[10] = 78;
                GameCore.textLoadGroups[10] = 1;
                GameCore.textLoadIds[11] = 79;
                GameCore.textLoadGroups[11] = 0;
                // Slots 12 and 14 are left at 0.
                GameCore.textLoadIds[13] = 82;
                GameCore.textLoadGroups[13] = 1;
                GameCore.stopSound();
            }
        }
        if (n == 1) {
            // loadNextResource returns true once loading is complete; until then the state stays
            // in loading.
            if (GameCore.loadNextResource()) {
                GameCore.nextState();
            }
        }
        if (n == 2) {
            GameCore.setSoftKeys(-5, -5);
            GameCore.drawLoading(GameCore.graphics);
        }
        // Same condition as in phase 0, so stageId is updated only when stage assets were actually
        // reloaded.
        if (n == 3 && (MenuScreens.lastStage == 6 || MenuScreens.stageId != GameCore.currentStage || (MenuScreens.lastStage >= 8 && MenuScreens.lastStage <= 12))) {
            MenuScreens.stageId = GameCore.currentStage;
        }
    }
    
    /**
     * Phase 0 releases resources and, when leaving state 6 or changing stage, drops every stage
     * sprite's frames and the sprite list; phase 1 waits one extra call before advancing.
     */
    public static final void unloadState(final int n) {
        if (n == 0) {
            GameCore.releaseResources();
            // Stage sprites survive moves within a stage, so repeated levels of one stage do not
            // reload them.
            if (MenuScreens.lastStage == 6 || MenuScreens.stageId != GameCore.currentStage) {
                // The null check is part of the loop condition so a missing sprite array just
                // skips the loop.
                for (int i = 0; GameCore.stageSprites != null && i < GameCore.stageSprites.length; ++i) {
                    if (GameCore.stageSprites[i] != null) {
                        GameCore.stageSprites[i].frames = null;
                    }
                }
                GameCore.stageSprites = null;
                GameCore.spriteLoadList = null;
            }
            // Reset here so phase 1 counts from zero.
            MenuScreens.pressCount = 0;
        }
        if (n == 1) {
            // Post-increment: the first call sees 0 and stays, the second sees 1 and advances.
            if (MenuScreens.pressCount++ >= 1) {
                GameCore.nextState();
            }
        }
    }
    
    /**
     * Sets the text ids that soundPromptState shows, queues states 55 and 5 and advances at once.
     */
    public static final void startState(final int n) {
        if (n == 0) {
            MenuScreens.textSlotA = 211;
            MenuScreens.textSlotB = 212;
            MenuScreens.textSlotC = 213;
            GameCore.pushState(55, true);
            GameCore.pushState(5, true);
            GameCore.nextState();
        }
    }
    
    /**
     * Queues state 2 and advances.
     */
    public static final void bootState(final int n) {
        if (n == 0) {
            GameCore.pushState(2, true);
            GameCore.nextState();
        }
    }
    
    /**
     * Phase 0 creates a one-entry timer, clips to the 128 by 149 screen and opens the sound
     * player; phase 1 adds frame time and moves to state 106 after 4000 ms; phase 2 clears to
     * black and draws frame 0 of the first sprite centred at (64, 74).
     */
    public static final void logoState(final int n) {
        if (n == 0) {
            GameCore.tempValues = new int[1];
            GameCore.tempValues[0] = 0;
            GameCore.graphics.setClip(0, 0, 128, 149);
            SoundPlayer.open(GloftMBRC.instance);
        }
        if (n == 1) {
            // tempValues[0] accumulates milliseconds from GameCore.frameTime.
            GameCore.tempValues[0] = (int)(GameCore.tempValues[0] + GameCore.frameTime);
            if (GameCore.tempValues[0] > 4000) {
                GameCore.tempValues[0] = (int)(GameCore.tempValues[0] + GameCore.frameTime);
                if (GameCore.tempValues[0] > 4000) {
                    GameCore.pushState(106, true);
                    GameCore.nextState();
                }
            }
        }
        if (n == 2) {
            GameCore.graphics.setColor(0);
            GameCore.graphics.fillRect(0, 0, 128, 149);
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.sprites[0].drawFrame(GameCore.graphics, 0, 64, 74, 0, 0, 0);
        }
    }
    
    /**
     * Plays music 0 on entry unless the sound prompt chose to turn sound off; after six paints any
     * key stops the music and moves to state 6.
     */
    public static final void titleState(final int n) {
        if (n == 0) {
            // A sound prompt answer of 1 turns sound off before the music call below.
            if (MenuScreens.resultFlag == 1) {
                GameCore.soundOn = false;
            }
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.playSound(0);
        }
        // exitRequested is set only by the paint phase, so keys held over from earlier screens
        // during the first frames are ignored.
        if (n == 1 && MenuScreens.exitRequested && (GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
            GameCore.stopSound();
            GameCore.pushState(6, true);
            GameCore.nextState();
        }
        if (n == 2) {
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.sprites[0].drawFrame(GameCore.graphics, 0, 64, 74, 0, 0, 0);
            // introFrames counts paints; the sixth paint and later allow leaving.
            if (MenuScreens.introFrames > 5) {
                MenuScreens.exitRequested = true;
            }
            GameCore.fonts[1].setPalette(6);
            GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 134, 17);
            ++MenuScreens.introFrames;
        }
    }
    
    /**
     * Sets the gradient pair for currentStage, but only when the stage differs from cachedStage,
     * so it is cheap to call every paint; stages outside 0 to 4 get the stage 0 colors set before
     * the switch.
     */
    static final void updateStageColors() {
        if (GameCore.currentStage != MenuScreens.cachedStage) {
            GameCore.gradientTop = 12254207;
            GameCore.gradientBottom = 3187197;
            switch (GameCore.currentStage) {
                case 0: {
                    GameCore.gradientTop = 12254207;
                    GameCore.gradientBottom = 3187197;
                    break;
                }
                case 1: {
                    GameCore.gradientTop = 16376288;
                    GameCore.gradientBottom = 15557710;
                    break;
                }
                case 2: {
                    GameCore.gradientTop = 16377803;
                    GameCore.gradientBottom = 12290841;
                    break;
                }
                case 3: {
                    GameCore.gradientTop = 13434850;
                    GameCore.gradientBottom = 445573;
                    break;
                }
                case 4: {
                    GameCore.gradientTop = 15523580;
                    GameCore.gradientBottom = 13392636;
                    break;
                }
            }
            // Remembering the stage skips this work until the stage changes or cachedStage is
            // reset to -1.
            MenuScreens.cachedStage = GameCore.currentStage;
        }
    }
    
    /**
     * Maps a level code to its stage by groups of four: 15 to 18 give 0, 19 to 22 give 1, and so
     * on up to 31 to 34 giving 4, which equals (code-15)/4; any other code gives 6.
     */
    static final int stageForLevel(final int n) {
        switch (n) {
            case 15: {}
            case 16: {}
            case 17: {}
            case 18: {
                return 0;
            }
            case 19: {}
            case 20: {}
            case 21: {}
            case 22: {
                return 1;
            }
            case 23: {}
            case 24: {}
            case 25: {}
            case 26: {
                return 2;
            }
            case 27: {}
            case 28: {}
            case 29: {}
            case 30: {
                return 3;
            }
            case 31: {}
            case 32: {}
            case 33: {}
            case 34: {
                return 4;
            }
            default: {
                return 6;
            }
        }
    }
    
    /**
     * Slot under the carousel cursor: rotation shifted by 2 modulo 6, e.g. rotation 4 gives 0 and
     * rotation 3 gives 5; slot 5 means a random pick.
     */
    static final int rotationSlot() {
        return (MenuScreens.rotation + 2) % 6;
    }
    
    /**
     * Confirms the carousel: slot 5 picks a random stage and an unlocked level and jumps to the
     * difficulty list (sub-state 12); slots 0 to 4 select that stage and open its level list
     * (sub-state 10). nextState remembers where the back key returns.
     */
    static final void pickRotationLevel() {
        int b;
        if ((b = rotationSlot()) == 5) {
            MenuScreens.nextState = 2;
            // Masking to 16 bits keeps the value non-negative before the modulo, giving a stage 0
            // to 4.
            GameCore.currentStage = (GameCore.random.nextInt() & 0xFFFF) % 5;
            int r = GameCore.readInt(691);
            // Save int 691 holds four bits per stage; e.g. stage 2 with int 0x0300 gives 3, so
            // levels 0 and 1 can be drawn.
            r = (r >> GameCore.currentStage * 4 & 0xF);
            // pick a random level that is unlocked in this stage
            do {
                // The loop ends on the first draw whose bit is set, so it needs at least one of
                // the four bits set for the chosen stage.
                GameCore.currentLevel = (GameCore.random.nextInt() & 0xFFFF) % 4;
            } while ((r & 1 << GameCore.currentLevel) == 0x0);
            // The chosen level's caption is text 78 in the random case.
            GameCore.tempTexts[1] = GameCore.texts[78];
            GameCore.tempValues[2] = 1;
            // Level code for the random pick, e.g. stage 2 level 1 gives 24.
            MenuScreens.stageCode = 15 + GameCore.currentStage * 4 + GameCore.currentLevel;
            GameCore.nextSubState = 12;
        }
        else {
            MenuScreens.nextState = 10;
            GameCore.currentStage = b;
            GameCore.tempValues[2] = 0;
            GameCore.nextSubState = 10;
        }
        // Makes the background follow the stage just chosen.
        updateStageColors();
    }
    
    /**
     * Starts the tutorial chain: seqIndexB -1 makes tutorialState show its intro before
     * advanceTutorial plays the first pair, then state 101 is queued and entered.
     */
    static final void startTutorial() {
        GameCore.tutorialRunning = true;
        MenuScreens.seqIndexB = -1;
        GameCore.sessionType = 0;
        GameCore.pushState(101, false);
        GameCore.nextState();
    }
    
    /**
     * Draws n2 level rows from y = n, one every 20 pixels, with row labels from tempTexts[4+j];
     * the selected row uses button style b, others style 5, and a lock frame is drawn beside each
     * row whose bit in GameCore.unlockMask is clear.
     */
    static final void drawLevelMenu(int n, final int b, final int n2) {
        int n3 = 0;
        // n3 becomes 1 if any of the n2 rows is locked.
        for (int i = 0; i < n2; ++i) {
            // A row is unlocked only when its own bit is set; comparing with 1 << i ignores the
            // other bits.
            if ((GameCore.unlockMask & 1 << i) != 1 << i) {
                n3 = 1;
            }
        }
        // In sub-state 9 with a locked row, buttons and text move 15 pixels left, leaving room for
        // the lock frames.
        final int n5 = (9 != GameCore.subState || n3 == 0) ? 0 : -15;
        GameCore.fonts[1].setPalette(6);
        for (int j = 0; j < n2; ++j) {
            if (j == GameCore.menuIndex) {
                GameCore.drawButton(110 + n5, n + 2 + 1, b, true);
            }
            else {
                GameCore.drawButton(110 + n5, n + 2 + 1, 5, false);
            }
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4 + j], 55 + n5, n + 3 + 2, 20);
            if ((GameCore.unlockMask & 1 << j) != 1 << j) {
                GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 112, n + 2 - 2, 0, 0, 0);
            }
            n += 20;
        }
    }
    
    /**
     * Main menu and its pickers, a chain of sub-states: 0 builds the menu, 1 handles it, 14 shows
     * the welcome text, 6 and 7 choose between carousel and grouped modes, 2 and 3 pick a stage or
     * group, 8 to 11 pick a level, 12 and 13 pick a difficulty and launch, 4 and 5 choose a test
     * or a comparison, 15 starts the tutorial.
     */
    public static final void mainMenuState(final int n) {
        if (n == 0) {
            // The menu resets its shared temp arrays and uses stage 6 for its own background.
            GameCore.stageSprites[0].setPalette(0);
            GameCore.tempValues = new int[3];
            GameCore.tempTexts = new String[14];
            GameCore.nextSubState = 0;
            GameCore.currentStage = 6;
            MenuScreens.stageId = 6;
            GameCore.setSoftKeys(-5, -3);
            GameCore.reloadProfile();
            // Music restarts unless the menu is entered from state 44; skipIntro overrides that
            // once after the tutorial.
            if (GameCore.getPreviousState() != 44 || MenuScreens.skipIntro) {
                MenuScreens.skipIntro = false;
                GameCore.playSound(0);
            }
            GameCore.resumePending = false;
            GameCore.resetMessage();
            // Message box layout shared with several other screens: origin, width and height
            // pairs, then two icons and a terminating icon.
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.addMessageIcon(0, 1);
            GameCore.addMessageIcon(3, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageFont(GameCore.fonts[1], 10);
            GameCore.tutorialRunning = false;
            GameCore.gameMode = 0;
            GameCore.comparisonMode = false;
            MenuScreens.hintShown = false;
        }
        if (n == 1) {
            // A sub-state set during one update takes effect at the start of the next.
            GameCore.subState = GameCore.nextSubState;
            GameCore.updateMessage();
            GameCore.updateSoftKeys();
            switch (GameCore.subState) {
                case 0: {
                    GameCore.setSoftKeys(-5, -3);
                    // Slot 5 of the newest history record (saveData[685] is the record count);
                    // records are six bytes from offset 631, so count 3 reads byte 654.
                    GameCore.lastBrainAge = GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5];
                    int n2 = 0;
                    int n3 = 2041;
                    // With save byte 811 set the full mask 2047 is passed; 2041 differs from it
                    // only in bits 1 and 2.
                    if (GameCore.readByte(811) == 1) {
                        n3 = 2047;
                    }
                    // Eight rows, or seven when the sound player is disabled, in which case the
                    // entry normally at index 3 is left out.
                    GameCore.initMenu(0, 8 - (SoundPlayer.enabled ? 0 : 1), n2, n3);
                    int n4 = 0;
                    // n4 counts filled rows so the optional sound-player row shifts the later rows
                    // up by one.
                    GameCore.tempTexts[4 + n4++] = GameCore.texts[20];
                    GameCore.tempTexts[4 + n4++] = GameCore.texts[25];
                    GameCore.tempTexts[4 + n4++] = GameCore.texts[26];
                    if (SoundPlayer.enabled) {
                        GameCore.tempTexts[4 + n4++] = GameCore.texts[325];
                    }
                    GameCore.tempTexts[4 + n4++] = GameCore.texts[29];
                    GameCore.tempTexts[4 + n4++] = GameCore.texts[30];
                    GameCore.tempTexts[4 + n4++] = GameCore.texts[34];
                    GameCore.tempTexts[4 + n4] = GameCore.texts[305];
                    // Placeholder caption that the level list shows for locked levels.
                    GameCore.tempTexts[2] = GameCore.texts[337];
                    // Top of the three-row scroll window below the two large buttons starts at row
                    // 2.
                    GameCore.tempValues[0] = 2;
                    GameCore.setMessageVisible(false);
                    // returnAction 2 means the profile editor just returned; reopen popup 12
                    // instead of the welcome or menu sub-state.
                    if (GameCore.returnAction == 2) {
                        GameCore.openPopup(12);
                    }
                    else if (GameCore.firstLaunch && GameCore.saveData[734] == 0) {
                        GameCore.nextSubState = 14;
                        GameCore.tempTexts[3] = GameCore.getWelcomeText();
                        GameCore.tempValues[1] = 0;
                        GameCore.firstLaunch = false;
                    }
                    else {
                        GameCore.nextSubState = 1;
                    }
                    GameCore.messageScroll = 0;
                    break;
                }
                case 1: {
                    // key sequence that toggles the cheat mode
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                        // Example: starting from 0, keys with bits 2, 8, 64 and 512 in that order
                        // move the state 0, 1, 3, 7, 15, and 15 toggles cheat mode; a key out of
                        // order fails the mask test and leaves the state unchanged.
                        for (int i = 1; i <= 4; ++i) {
                            if (((GameCore.keysPressed | GameCore.keysRepeated) & MenuScreens.comboMasks[i]) != 0x0) {
                                if ((MenuScreens.comboState & MenuScreens.comboValues[i]) == MenuScreens.comboValues[i - 1]) {
                                    MenuScreens.comboState = MenuScreens.comboValues[i];
                                    if (MenuScreens.comboState == MenuScreens.comboTarget) {
                                        GameCore.cheatOn = !GameCore.cheatOn;
                                        // Cheat mode fills the unlock int with -1 (all stage
                                        // nibbles set), sets bytes 695, 696 to 255 and 811 to 1,
                                        // and rebuilds the menu with the full mask.
                                        GameCore.writeInt(691, -1);
                                        GameCore.writeByte(695, 255);
                                        GameCore.writeByte(696, 255);
                                        GameCore.writeByte(811, 1);
                                        GameCore.initMenu(0, 8 - (SoundPlayer.enabled ? 0 : 1), 0, 2047);
                                        // Bytes 735 to 738 are all set to 15.
                                        for (int j = 0; j < 4; ++j) {
                                            GameCore.writeByte(735 + j, 15);
                                        }
                                        // Resets the sequence so the combo can be entered again to
                                        // toggle back.
                                        MenuScreens.comboState = 0;
                                        MenuScreens.cheatTimer = 10;
                                    }
                                }
                            }
                        }
                    }
                    // p is the row in the full eight-row layout; without the sound player, menu
                    // rows 3 and up map one higher, e.g. menuIndex 3 becomes 4 and opens popup 12.
                    int p = GameCore.menuIndex;
                    if (!SoundPlayer.enabled && p >= 3) {
                        ++p;
                    }
                    // A nonzero pendingAction means the confirm popup for the last row has just
                    // closed; a confirm (2) clears bit 0 of stateFlags and stops the music, and
                    // either answer is consumed here.
                    if (MenuScreens.pendingAction > 0) {
                        if (p == 7) {
                            MenuScreens.pendingFlag = false;
                        }
                        if (MenuScreens.pendingAction == 2 && p == 7) {
                            GameCore.stateFlags &= ~1;
                            GameCore.stopSound();
                        }
                        MenuScreens.pendingAction = 0;
                        GameCore.setSoftKeys(-5, -3);
                        break;
                    }
                    if (GameCore.isMenuConfirmed()) {
                        // Row 3 gets no click sound because it pushes another state.
                        if (p != 3) {
                            GameCore.playSound(3);
                        }
                        if (p == 0) {
                            // Once save byte 811 is 1 the first row leads to the test or
                            // comparison choice.
                            if (GameCore.readByte(811) == 1) {
                                GameCore.nextSubState = 4;
                                break;
                            }
                            // A complete profile (non-empty name in string 7, byte 13 not 2, short
                            // 14 not 1900) starts the tutorial directly; otherwise sub-state 15
                            // sends the player to profile entry first.
                            if (GameCore.readString(7).length() != 0 && GameCore.readByte(13) != 2 && GameCore.readShort(14) != 1900) {
                                startTutorial();
                                break;
                            }
                            GameCore.nextSubState = 15;
                            GameCore.messageScroll = 0;
                            GameCore.setSoftKeys(-5, -5);
                            break;
                        }
                        if (p == 1) {
                            GameCore.playSound(3);
                            GameCore.sessionType = 1;
                            GameCore.nextSubState = 6;
                            break;
                        }
                        if (p == 2) {
                            GameCore.openPopup(1000);
                            break;
                        }
                        if (p == 3) {
                            // Pushes 56 then 6 and enters the next state.
                            GameCore.pushState(56, false);
                            GameCore.pushState(6, true);
                            GameCore.nextState();
                            break;
                        }
                        if (p == 4) {
                            GameCore.openPopup(12);
                            GameCore.messageScroll = 0;
                            break;
                        }
                        if (p == 5) {
                            GameCore.openPopup(11);
                            break;
                        }
                        if (p == 6) {
                            GameCore.openPopup(10);
                            break;
                        }
                        if (p == 7) {
                            // Marks the row so the paint does not highlight it while popup 41
                            // shows text 306.
                            MenuScreens.pendingFlag = true;
                            MenuScreens.messageIndex = 306;
                            GameCore.openPopup(41);
                        }
                    }
                    break;
                }
                case 2: {
                    // Mode screen setup: stage 0 colors and the message for the current mode;
                    // altFlag is cleared just before, so the groupB text (620) shows in the
                    // non-carousel mode.
                    GameCore.currentStage = 0;
                    updateStageColors();
                    MenuScreens.altFlag = false;
                    GameCore.messageScroll = 0;
                    GameCore.setMessageVisible(true);
                    if (MenuScreens.variantFlag) {
                        GameCore.setMessage("", GameCore.texts[618]);
                    }
                    else if (MenuScreens.altFlag) {
                        GameCore.setMessage("", GameCore.texts[619]);
                    }
                    else {
                        GameCore.setMessage("", GameCore.texts[620]);
                    }
                    GameCore.nextSubState = 3;
                    GameCore.setSoftKeys(-2, -3);
                    // Bytes 695 and 696 decide whether each group can be chosen.
                    MenuScreens.selectedRow = GameCore.readByte(695);
                    MenuScreens.rightValue = GameCore.readByte(696);
                    GameCore.messageScroll = 0;
                    break;
                }
                case 3: {
                    // gameMode follows the mode: 0 for the carousel, 1 for groupA, 2 for groupB.
                    if (MenuScreens.variantFlag) {
                        GameCore.gameMode = 0;
                    }
                    else {
                        GameCore.gameMode = (MenuScreens.altFlag ? 1 : 2);
                    }
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 6;
                        break;
                    }
                    if (MenuScreens.variantFlag) {
                        // Keys in 0x10040 step the carousel forward and start the icons 29 pixels
                        // to the right; keys in 0x8010 step back and start them 29 pixels to the
                        // left; both wrap between 0 and 5.
                        if ((GameCore.keysPressed & 0x10040) != 0x0) {
                            if (++MenuScreens.rotation > 5) {
                                MenuScreens.rotation = 0;
                            }
                            MenuScreens.slideOffset = 29;
                            GameCore.playSound(1);
                        }
                        else if ((GameCore.keysPressed & 0x8010) != 0x0) {
                            MenuScreens.slideOffset = -29;
                            if (--MenuScreens.rotation < 0) {
                                MenuScreens.rotation = 5;
                            }
                            GameCore.playSound(1);
                        }
                        else {
                            if (-1 == MenuScreens.slideOffset) {
                                MenuScreens.slideOffset = 0;
                            }
                            // Arithmetic shift rounds toward negative infinity, so negative
                            // offsets get 1 added to reach 0: 29 goes 14, 7, 3, 1, 0 and -29 goes
                            // -14, -6, -2, 0.
                            MenuScreens.slideOffset >>= 1;
                            if (MenuScreens.slideOffset < 0) {
                                ++MenuScreens.slideOffset;
                            }
                        }
                        // Keys in 0x40020 or the right soft key confirm the slot under the cursor.
                        if ((GameCore.keysPressed & 0x40020) == 0x0 && GameCore.softKeyAction != 2) {
                            break;
                        }
                        GameCore.playSound(3);
                        pickRotationLevel();
                        break;
                    }
                    // Switching to groupA needs byte 695 nonzero and switching to groupB needs
                    // byte 696 nonzero; locked groups ignore the key.
                    if ((GameCore.keysPressed & 0x8010) != 0x0 && MenuScreens.selectedRow != 0) {
                        GameCore.playSound(1);
                        MenuScreens.altFlag = true;
                        GameCore.setMessage("", GameCore.texts[619]);
                        break;
                    }
                    if ((GameCore.keysPressed & 0x10040) != 0x0 && MenuScreens.rightValue != 0) {
                        GameCore.playSound(1);
                        MenuScreens.altFlag = false;
                        GameCore.setMessage("", GameCore.texts[620]);
                        break;
                    }
                    if ((GameCore.keysPressed & 0x40020) == 0x0 && GameCore.softKeyAction != 2) {
                        break;
                    }
                    // The confirmed group becomes the list shown in sub-state 8.
                    if (MenuScreens.altFlag) {
                        MenuScreens.activeGroup = MenuScreens.groupA;
                    }
                    else {
                        MenuScreens.activeGroup = MenuScreens.groupB;
                    }
                    GameCore.nextSubState = 8;
                    GameCore.playSound(3);
                    break;
                }
                case 4: {
                    GameCore.initMenu(0, 2, 0, 255);
                    GameCore.tempTexts[4] = GameCore.texts[646];
                    GameCore.tempTexts[5] = GameCore.texts[647];
                    GameCore.messageScroll = 0;
                    GameCore.setMessageVisible(true);
                    GameCore.setMessageWidth(22, 130);
                    GameCore.setMessage("", GameCore.texts[645]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextSubState = 5;
                    GameCore.gameMode = 0;
                    // Save byte 715 is the comparison history count; the gauge shows 100 minus the
                    // mean of that entry in both series.
                    final byte p2 = GameCore.readByte(715);
                    // Example: bytes 40 and 60 give mean 50 and gauge 50; the shift binds after
                    // the addition.
                    MenuScreens.gaugeValue = 100 - (GameCore.readByte(697 + p2) + GameCore.readByte(706 + p2) >> 1);
                    GameCore.messageScroll = 0;
                    break;
                }
                case 5: {
                    if (GameCore.isMenuConfirmed()) {
                        GameCore.playSound(3);
                        if (GameCore.soundOn) {
                            // Blocks the update thread for 500 ms when sound is on before
                            // switching state.
                            try {
                                Thread.sleep(500L);
                            }
                            catch (Exception ex2) {}
                        }
                        final int p3;
                        // Row 0 starts a daily test through state 7 with currentStage -1.
                        if ((p3 = GameCore.menuIndex) == 0) {
                            GameCore.sessionType = 0;
                            GameCore.currentStage = -1;
                            GameCore.setTransition(1, 60);
                            GameCore.pushState(7, false);
                            GameCore.nextState();
                            break;
                        }
                        GameCore.sessionType = 0;
                        // Row 1 starts a comparison run: seqIndexA -1 so the sequence begins at
                        // its first pair, and the four accumulators at 716, 718, 722 and 724 are
                        // zeroed.
                        MenuScreens.seqIndexA = -1;
                        GameCore.setTransition(1, 60);
                        GameCore.comparisonMode = true;
                        GameCore.writeInt(718, 0);
                        GameCore.writeShort(716, 0);
                        GameCore.writeInt(724, 0);
                        GameCore.writeShort(722, 0);
                        GameCore.pushState(100, true);
                        GameCore.nextState();
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 0;
                    }
                    break;
                }
                case 6: {
                    GameCore.initMenu(0, 2, 0, 255);
                    GameCore.tempTexts[4] = GameCore.texts[614];
                    GameCore.tempTexts[5] = GameCore.texts[615];
                    GameCore.setMessageVisible(true);
                    GameCore.setMessageWidth(22, 130);
                    GameCore.setMessage("", GameCore.texts[645]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextSubState = 7;
                    GameCore.gameMode = 0;
                    GameCore.messageScroll = 0;
                    break;
                }
                case 7: {
                    if (GameCore.isMenuConfirmed()) {
                        // Row 0 selects the carousel.
                        MenuScreens.variantFlag = (GameCore.menuIndex == 0);
                        GameCore.nextSubState = 2;
                        GameCore.playSound(3);
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 0;
                    }
                    break;
                }
                case 8: {
                    GameCore.nextSubState = 8;
                    // The last initMenu argument is byte 695 for groupA and byte 696 for groupB.
                    final int n13 = (MenuScreens.activeGroup == MenuScreens.groupA) ? MenuScreens.selectedRow : MenuScreens.rightValue;
                    GameCore.initMenu(0, MenuScreens.activeGroup.length, 0, n13);
                    for (int k = 0; k < MenuScreens.activeGroup.length; ++k) {
                        // Level names are texts indexed by code-15, e.g. code 22 uses text 7.
                        GameCore.tempTexts[4 + k] = GameCore.texts[0 + (MenuScreens.activeGroup[k] - 15)];
                    }
                    GameCore.setMessageVisible(true);
                    GameCore.setMessageWidth(22, 130);
                    GameCore.setMessage("", GameCore.texts[75]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.currentStage = 0;
                    updateStageColors();
                    GameCore.nextSubState = 9;
                    GameCore.messageScroll = 0;
                    break;
                }
                case 9: {
                    if (GameCore.isMenuConfirmed()) {
                        GameCore.playSound(3);
                        final int p4 = GameCore.menuIndex;
                        GameCore.nextSubState = 12;
                        // Example: code 27 gives stage 3, level 0 and code 18 gives stage 0, level
                        // 3.
                        GameCore.currentStage = stageForLevel(MenuScreens.activeGroup[p4]);
                        MenuScreens.stageCode = MenuScreens.activeGroup[p4];
                        GameCore.currentLevel = (MenuScreens.stageCode - 15) % 4;
                        updateStageColors();
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 2;
                    }
                    break;
                }
                case 10: {
                    final int r = GameCore.readInt(691);
                    // Four unlock bits for this stage from save int 691, also passed to initMenu.
                    final int i = r >> GameCore.currentStage * 4 & 0xF;
                    GameCore.initMenu(0, 4, 0, i);
                    // Locked levels keep the placeholder caption from tempTexts[2]; unlocked ones
                    // get their name from text stage*4+level.
                    GameCore.tempTexts[4] = GameCore.tempTexts[2];
                    GameCore.tempTexts[5] = GameCore.tempTexts[2];
                    GameCore.tempTexts[6] = GameCore.tempTexts[2];
                    GameCore.tempTexts[7] = GameCore.tempTexts[2];
                    if ((i & 0x1) != 0x0) {
                        GameCore.tempTexts[4] = GameCore.texts[GameCore.currentStage * 4 + 0];
                    }
                    if ((i & 0x2) != 0x0) {
                        GameCore.tempTexts[5] = GameCore.texts[GameCore.currentStage * 4 + 0 + 1];
                    }
                    if ((i & 0x4) != 0x0) {
                        GameCore.tempTexts[6] = GameCore.texts[GameCore.currentStage * 4 + 0 + 2];
                    }
                    if ((i & 0x8) != 0x0) {
                        GameCore.tempTexts[7] = GameCore.texts[GameCore.currentStage * 4 + 0 + 3];
                    }
                    GameCore.setMessageVisible(true);
                    GameCore.setMessageWidth(22, 130);
                    // Text 75 when levels 0, 1 and 2 are unlocked, text 183 otherwise; bit 3 is
                    // not tested.
                    GameCore.setMessage("", GameCore.texts[((i & 0x7) == 0x7) ? 75 : 183]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextSubState = 11;
                    GameCore.messageScroll = 0;
                    break;
                }
                case 11: {
                    if (GameCore.isMenuConfirmed()) {
                        GameCore.playSound(3);
                        GameCore.currentLevel = GameCore.menuIndex;
                        GameCore.tempTexts[1] = GameCore.tempTexts[4 + GameCore.currentLevel];
                        // Example: stage 1, level 2 gives code 25.
                        MenuScreens.stageCode = 15 + GameCore.currentStage * 4 + GameCore.currentLevel;
                        GameCore.nextSubState = 12;
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 2;
                    }
                    break;
                }
                case 12: {
                    GameCore.initMenu(0, 3, 0, 255);
                    GameCore.tempTexts[4] = GameCore.texts[79];
                    GameCore.tempTexts[5] = GameCore.texts[80];
                    GameCore.tempTexts[6] = GameCore.texts[81];
                    GameCore.setMessageVisible(true);
                    GameCore.setMessageHeight(22, 130);
                    GameCore.setMessage("", GameCore.texts[77]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextSubState = 13;
                    GameCore.messageScroll = 0;
                    break;
                }
                case 13: {
                    // Confirming pushes the level code, then 13 and 6, and enters the next state;
                    // difficulty is the row index 0 to 2.
                    if (GameCore.isMenuConfirmed()) {
                        GameCore.setTransition(1, 90);
                        GameCore.currentDifficulty = GameCore.menuIndex;
                        GameCore.pushState(MenuScreens.stageCode, true);
                        GameCore.pushState(13, true);
                        GameCore.pushState(6, true);
                        GameCore.nextState();
                        GameCore.playSound(3);
                        if (GameCore.soundOn) {
                            try {
                                Thread.sleep(500L);
                            }
                            catch (Exception ex3) {}
                        }
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        // Back from the difficulty list returns to where the pick started: the
                        // carousel or level list for the carousel mode, the group list otherwise.
                        if (MenuScreens.variantFlag) {
                            GameCore.nextSubState = MenuScreens.nextState;
                            break;
                        }
                        GameCore.nextSubState = 8;
                    }
                    break;
                }
                case 14: {
                    // tempValues[1] makes the welcome text get set once.
                    if (GameCore.tempValues[1] == 0) {
                        GameCore.setMessageVisible(true);
                        if (GameCore.readByte(811) == 1) {
                            GameCore.setMessage("", GameCore.tempTexts[3]);
                        }
                        else {
                            GameCore.setMessage("", GameCore.texts[643]);
                        }
                        GameCore.setMessageWidth(22, 192);
                        GameCore.setMessageHeight(22, 130);
                        ++GameCore.tempValues[1];
                    }
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                        // Before byte 811 is set, the first key swaps in text 644 and the next key
                        // closes the welcome.
                        if (GameCore.readByte(811) != 1 && !MenuScreens.hintShown) {
                            GameCore.setMessage("", GameCore.texts[644]);
                            MenuScreens.hintShown = true;
                            break;
                        }
                        GameCore.setMessageVisible(false);
                        GameCore.nextSubState = 1;
                    }
                    break;
                }
                case 15: {
                    startTutorial();
                    // startTutorial is called first, then the sub-state for the missing profile
                    // field is left in nextSubState: 0 name, 2 byte 13 choice, 4 date, matching
                    // profileState's steps.
                    if (GameCore.readString(7).length() == 0) {
                        GameCore.nextSubState = 0;
                    }
                    else if (GameCore.readByte(13) == 2) {
                        GameCore.nextSubState = 2;
                    }
                    else if (GameCore.readShort(14) == 1900) {
                        GameCore.nextSubState = 4;
                    }
                    // -2 tells profileState phase 0 to keep that nextSubState instead of resetting
                    // it.
                    MenuScreens.savedState = -2;
                    break;
                }
            }
        }
        // Painting is skipped while a returnAction is pending and during sub-state 15.
        if (n == 2 && GameCore.returnAction <= 0) {
            if (GameCore.subState == 15) {
                return;
            }
            final int o = GameCore.menuCount;
            final int p5 = GameCore.menuIndex;
            final int n15 = 0;
            int cW;
            // Stages 5, 6 and negative stages fall back to background 0.
            if (GameCore.currentStage >= 0 && GameCore.currentStage != 5 && GameCore.currentStage != 6) {
                cW = GameCore.currentStage;
            }
            else {
                cW = 0;
            }
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.drawBackground(cW, false);
            // The gradient is clipped below a 16-pixel header and drawn with a band step of 0,
            // which setupGradientArea treats as 1.
            GameCore.graphics.setClip(0, 16, 128, 133);
            updateStageColors();
            fillGradient(GameCore.graphics, GameCore.gradientTop, GameCore.gradientBottom, 0, 149, n15);
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.clockText, 126, 4, 24);
            switch (GameCore.subState) {
                case 0:
                case 1:
                case 14: {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[10].setPalette(0);
                    int n17 = 20;
                    if (p5 == 0) {
                        GameCore.drawWideButton(64, 20, 0, true);
                    }
                    else {
                        GameCore.drawWideButton(64, 20, 5, false);
                    }
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4], 80, 29, 3);
                    // Decides how drawBrainAge shows the value on the first button.
                    MenuScreens.rowCount = (GameCore.currentDay != GameCore.readByte(806));
                    GameCore.smallDigits = true;
                    GameCore.drawBrainAge(23, 27, GameCore.lastBrainAge, MenuScreens.rowCount);
                    GameCore.smallDigits = false;
                    n17 += 29;
                    if (p5 == 1) {
                        GameCore.drawWideButton(64, 49, 0, true);
                    }
                    else {
                        GameCore.drawWideButton(64, 49, 5, false);
                    }
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[5], 46, 59, 3);
                    // Frame 17 marks the second button once byte 811 is set; a lock frame 30
                    // replaces it while the byte is 0.
                    if (GameCore.readByte(811) != 0) {
                        GameCore.sprites[0].drawFrame(GameCore.graphics, 17, 85, 44, 0, 0, 0);
                    }
                    if (GameCore.readByte(811) == 0) {
                        GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 101, 51, 0, 0, 0);
                    }
                    // keep the selected row inside the three visible rows
                    if (p5 >= 2) {
                        // Example: top 2 and selection moves to 5: 5 >= 2+3, so top becomes 3 and
                        // rows 3, 4, 5 show; moving back to 2 makes top 2 again.
                        if (p5 >= GameCore.tempValues[0] + 3) {
                            GameCore.tempValues[0] = p5 - 3 + 1;
                        }
                        else if (p5 < GameCore.tempValues[0]) {
                            GameCore.tempValues[0] = ((p5 < 2) ? 2 : p5);
                        }
                    }
                    else {
                        GameCore.tempValues[0] = 2;
                    }
                    n17 += 35;
                    n17 += 3;
                    // Three rows 18 pixels apart starting 67 pixels down.
                    for (int l = GameCore.tempValues[0]; l < GameCore.tempValues[0] + 3; ++l) {
                        if (p5 >= 2 && l == p5 && !MenuScreens.pendingFlag) {
                            GameCore.drawButton(64, n17, 0, true);
                        }
                        else {
                            GameCore.drawButton(64, n17, 5, false);
                        }
                        if (SoundPlayer.enabled) {
                            // Row 3 (the sound-player entry) uses palette 10; with save byte 18 at
                            // 1 its text shifts 6 pixels and an icon blinks, visible 4 frames out
                            // of 8.
                            if (l == 3) {
                                GameCore.fonts[1].setPalette(10);
                            }
                            else {
                                GameCore.fonts[1].setPalette(6);
                            }
                        }
                        GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4 + l], 64 + ((SoundPlayer.enabled && l == 3 && GameCore.readByte(18) == 1) ? 6 : 0), n17 + 2 + 0, 17);
                        if (SoundPlayer.enabled && l == 3 && GameCore.readByte(18) == 1 && GameCore.frameCount % 8 < 4) {
                            GameCore.sprites[1].drawFrame(GameCore.graphics, 0, 0, n17 + 2, 0, 0, 0);
                        }
                        // While byte 811 is 0, row 2 also shows a lock frame.
                        if (GameCore.readByte(811) == 0 && l == 2) {
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 106, n17 + 2 - 5, 0, 0, 0);
                        }
                        n17 += 18;
                    }
                    // Both branches draw the up arrow and, unless the last row is selected, the
                    // down arrow; the arrows appear only when the selection is inside the scrolled
                    // list.
                    if (p5 == GameCore.tempValues[0]) {
                        GameCore.drawArrow(GameCore.fonts[10], 0, 64, 82, 0, -2, 8);
                        if (p5 < o - 1) {
                            GameCore.drawArrow(GameCore.fonts[10], 1, 64, n17 - 5 + 2 - 1, 0, 2, 8);
                        }
                    }
                    else if (p5 > GameCore.tempValues[0]) {
                        GameCore.drawArrow(GameCore.fonts[10], 0, 64, 82, 0, -2, 8);
                        if (p5 < o - 1) {
                            GameCore.drawArrow(GameCore.fonts[10], 1, 64, n17 - 5 + 2 - 1, 0, 2, 8);
                        }
                    }
                    GameCore.graphics.setClip(0, 0, 128, 149);
                    break;
                }
                case 2:
                case 3: {
                    if (MenuScreens.variantFlag) {
                        drawBand(9283295, 24, 45, false);
                    }
                    if (MenuScreens.variantFlag) {
                        GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[614], 64, 34, 128, 21, 0, true);
                        for (int n22 = 1; n22 < 4; ++n22) {
                            // Three of the six stage icons, 26 pixels apart and moved by
                            // slideOffset; the icon index wraps with (rotation+k)%6.
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + (MenuScreens.rotation + n22) % 6, 1 + 26 * n22 + 2 + MenuScreens.slideOffset, 57, 0, 0, 0);
                        }
                        GameCore.drawArrow(GameCore.fonts[10], 3, 20, 64, 1, 0, 8);
                        GameCore.drawArrow(GameCore.fonts[10], 2, 108, 64, -1, 0, 8);
                        // The highlight blinks: on for 10 of every 20 ticks.
                        if (MenuScreens.variantFlag && GameCore.blinkTick % 20 < 10) {
                            GameCore.drawBlinkFrame(54, 57, 22, 15, 2, 15658734);
                        }
                        if (MenuScreens.variantFlag) {
                            // Caption for the slot under the cursor, text 62 + slot.
                            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[62 + rotationSlot()], 64, 78, 17);
                        }
                    }
                    else {
                        drawBandArea(9283295, 0, 128, 24, 45, false);
                        GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[615], 64, 34, 128, 21, 0, true);
                        for (int n23 = 0; n23 < 2; ++n23) {
                            final int n24 = 40 + 26 * n23;
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 15 + n23, n24, 57, 0, 0, 0);
                            // The blinking frame marks the selected group icon, and a lock frame
                            // covers a group whose save byte is 0.
                            if (!MenuScreens.variantFlag && ((n23 == 0 && MenuScreens.altFlag) || (n23 == 1 && !MenuScreens.altFlag)) && GameCore.blinkTick % 20 < 10) {
                                GameCore.drawBlinkFrame(n24 - 1, 57, 22, 15, 2, 15658734);
                            }
                            final int n25 = (n23 == 0) ? MenuScreens.selectedRow : MenuScreens.rightValue;
                            if (n25 == 0) {
                                GameCore.sprites[0].drawFrame(GameCore.graphics, 30, n24, 57, 0, 0, 0);
                            }
                        }
                        GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.altFlag ? GameCore.texts[616] : GameCore.texts[617], 64, 77, 17);
                    }
                    GameCore.setSoftKeys(-2, -3);
                    break;
                }
                case 4:
                case 5:
                case 6:
                case 7: {
                    int n26 = 17;
                    // keepMessage is held true while the hint text for the selected row is set,
                    // then cleared.
                    GameCore.keepMessage = true;
                    switch (p5) {
                        case 0: {
                            GameCore.setMessage("", GameCore.texts[648]);
                            break;
                        }
                        case 1: {
                            GameCore.setMessage("", GameCore.texts[649]);
                            break;
                        }
                    }
                    GameCore.keepMessage = false;
                    for (int n29 = 0; n29 < o; ++n29) {
                        if (n29 == p5) {
                            GameCore.drawWideButton(64, n26 + 2 + 1, 0, true);
                        }
                        else {
                            GameCore.drawWideButton(64, n26 + 2 + 1, 5, false);
                        }
                        int n30 = 64;
                        int n31 = n26 + 7 + 4;
                        int n32 = 1;
                        // On the test or comparison choice, row 0 also shows the last value and
                        // row 1 a small gauge, and the labels move to the edge with different
                        // anchors.
                        if (GameCore.subState == 5) {
                            if (n29 == 0) {
                                GameCore.smallDigits = true;
                                GameCore.drawBrainAge(23, 27, GameCore.lastBrainAge, true);
                                GameCore.smallDigits = false;
                                n30 = 118;
                                n32 = 8;
                            }
                            else if (n29 == 1) {
                                drawThermometer(GameCore.sprites[2], 111, 67, MenuScreens.gaugeValue, false);
                                n30 = 10;
                                n32 = 4;
                            }
                        }
                        n31 += 2;
                        GameCore.fonts[1].setPalette(6);
                        // Anchor bits n32 with 0x2 added.
                        GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4 + n29], n30, n31, n32 | 0x2);
                        n26 += 31;
                    }
                    break;
                }
                case 8:
                case 9: {
                    drawLevelMenu(17, 0, o);
                    break;
                }
                case 10:
                case 11: {
                    GameCore.graphics.setClip(0, 0, 128, 149);
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.currentStage, 15, 54, 0, 0, 0);
                    drawLevelMenu(17, GameCore.currentStage, o);
                    break;
                }
                case 12:
                case 13: {
                    // Difficulty screen: stage icon, level name from code-15 and, for each
                    // difficulty row, the stored best score.
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.currentStage, 53, 20, 0, 0, 0);
                    final int n34 = MenuScreens.stageCode - 15;
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[0 + n34], 64, 37, 17);
                    int n35 = 50;
                    GameCore.fonts[1].setPalette(6);
                    for (int n36 = 0; n36 < o; ++n36) {
                        if (n36 == p5) {
                            GameCore.drawStageButton(64, n35 + 2 + 1, GameCore.currentStage, true);
                        }
                        else {
                            GameCore.drawStageButton(64, n35 + 2 + 1, 5, false);
                        }
                        final int n37 = n35 + 3 + 4 - 2;
                        GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4 + n36], 31, n37, 20);
                        // Best scores are ints at 391 + 4*(stage*12 + level*3 + difficulty); e.g.
                        // stage 1, level 2, difficulty 0 reads offset 463.
                        final int r2 = GameCore.readInt(391 + (GameCore.currentStage * 4 * 3 + GameCore.currentLevel * 3 + n36) * 4);
                        GameCore.fonts[1].drawNumber(GameCore.graphics, r2, 97, n37, 24);
                        n35 += 17;
                    }
                    break;
                }
            }
            GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 37);
            // The banner starts at y 149 and rises one pixel per frame as cheatTimer counts down
            // from 10.
            if (MenuScreens.cheatTimer > 0) {
                GameCore.fonts[1].setPalette(10);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.cheatOn ? "cheat is on" : "cheat is off", 64, 149 - (10 - MenuScreens.cheatTimer), 3);
                --MenuScreens.cheatTimer;
            }
            GameCore.drawSoftKeys();
        }
    }
    
    /**
     * Pause menu with seven rows; rows 1, 2 and 6 ask for confirmation through popup 41 and act in
     * phase 1 when the popup answers, rows 3 and 4 toggle sound and vibration in place, row 5
     * opens popup 10, and row 0 or the left soft key returns with popState.
     */
    public static final void pauseState(final int n) {
        if (n == 0) {
            GameCore.stopSound();
            // Stops the level music on pause.
            GameCore.initMenu(0, 7, 0, 255);
            MenuScreens.menuLabels = new String[7];
            MenuScreens.menuLabels[0] = GameCore.texts[31];
            MenuScreens.menuLabels[1] = GameCore.texts[33];
            MenuScreens.menuLabels[2] = GameCore.texts[32];
            MenuScreens.menuLabels[3] = GameCore.texts[41];
            MenuScreens.menuLabels[4] = GameCore.texts[40];
            MenuScreens.menuLabels[5] = GameCore.texts[34];
            MenuScreens.menuLabels[6] = GameCore.texts[305];
            MenuScreens.menuActive = true;
        }
        if (n == 1) {
            GameCore.setSoftKeys(-2, -3);
            GameCore.updateSoftKeys();
            boolean b = false;
            // Left soft key resumes the paused state.
            if (GameCore.softKeyAction == 1) {
                b = true;
            }
            final int p = GameCore.menuIndex;
            MenuScreens.skipNextDraw = false;
            // pendingAction set means popup 41 has just closed; only a confirm (2) acts, based on
            // the row still selected.
            if (MenuScreens.pendingAction > 0) {
                if (MenuScreens.pendingAction == 2) {
                    if (p == 1) {
                        GameCore.nextState();
                        GameCore.setSoftKeys(-5, -5);
                    }
                    else if (p == 6) {
                        GameCore.stateFlags &= ~1;
                        GameCore.setSoftKeys(-5, -5);
                    }
                    else if (p == 2) {
                        // Row 2 confirmed resets the game and goes to state 6.
                        GameCore.resetGame();
                        GameCore.pushState(6, true);
                        GameCore.nextState();
                        GameCore.setSoftKeys(-5, -5);
                    }
                    // After a confirmed action the next paint is skipped.
                    MenuScreens.skipNextDraw = true;
                }
                MenuScreens.pendingAction = 0;
            }
            else if (GameCore.isMenuConfirmed()) {
                if (p == 0) {
                    // The resume sound plays only if more than 15 seconds separate sessionSeconds
                    // from the state timer in seconds.
                    if (GameCore.sessionSeconds - GameCore.stateTimer / 1000 > 15) {
                        MenuScreens.menuActive = false;
                        GameCore.playSound(13);
                    }
                    b = true;
                }
                else if (p == 2) {
                    // menuActive is dropped around playSound and set back right after.
                    MenuScreens.menuActive = false;
                    GameCore.playSound(13);
                    MenuScreens.menuActive = true;
                    // cachedStage -1 forces the next updateStageColors call to reset the gradient.
                    MenuScreens.cachedStage = -1;
                    MenuScreens.messageIndex = 307;
                    GameCore.openPopup(41);
                }
                else if (p == 1) {
                    MenuScreens.menuActive = false;
                    GameCore.playSound(13);
                    MenuScreens.menuActive = true;
                    MenuScreens.messageIndex = 308;
                    GameCore.openPopup(41);
                }
                else if (p == 3) {
                    GameCore.soundOn = !GameCore.soundOn;
                    if (!GameCore.soundOn) {
                        GameCore.stopSound();
                    }
                    else {
                        MenuScreens.menuActive = false;
                        GameCore.stopSound();
                        GameCore.playSound(13);
                        MenuScreens.menuActive = true;
                    }
                }
                else if (p == 4) {
                    GameCore.vibrationOn = !GameCore.vibrationOn;
                    if (GameCore.vibrationOn) {
                        GameCore.vibrate();
                    }
                }
                else if (p == 5) {
                    MenuScreens.menuActive = false;
                    GameCore.playSound(13);
                    MenuScreens.menuActive = true;
                    GameCore.openPopup(10);
                }
                else if (p == 6) {
                    MenuScreens.menuActive = false;
                    GameCore.playSound(13);
                    MenuScreens.menuActive = true;
                    MenuScreens.messageIndex = 306;
                    GameCore.openPopup(41);
                }
            }
            if (b) {
                GameCore.setSoftKeys(-5, -1);
                GameCore.popState();
            }
        }
        if (n == 2) {
            if (MenuScreens.skipNextDraw) {
                MenuScreens.skipNextDraw = false;
                return;
            }
            if (GameCore.getState() == 6) {
                return;
            }
            // The title is the name of the level below on the 32-slot state stack: entry
            // (stackTop+1)%32 holds its level code, minus 15 gives the text index.
            GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[0 + GameCore.stateStack[(GameCore.stackTop + 1) % 32] - 15]);
            GameCore.drawPauseBackground();
            GameCore.drawPauseOverlay();
            GameCore.drawFrameBox(0, 29, 128, 90);
            if (!GameCore.popupShown) {
                GameCore.drawSoftKeys();
            }
            final int p2 = GameCore.menuIndex;
            // Up arrow unless on row 0, down arrow unless on row 6.
            if (p2 > 0) {
                GameCore.drawArrow(GameCore.fonts[10], 0, 64, 38, 0, -2, 8);
            }
            if (p2 < 6) {
                GameCore.drawArrow(GameCore.fonts[10], 1, 64, 110, 0, 2, 8);
            }
            GameCore.fonts[1].setPalette(6);
            for (int i = 0; i < 7; ++i) {
                if (i == p2) {
                    // The selected row gets a full-width bar, 10 pixels per row starting at y 39.
                    GameCore.graphics.setColor(GameCore.stageHighlightColors[GameCore.currentStage]);
                    GameCore.graphics.fillRect(0, 10 * i + 37 + 2, 128, 11);
                }
                // Rows 3 and 4 append the on or off text (42 or 43) for sound and vibration.
                if (i == 3) {
                    GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.menuLabels[0 + i] + GameCore.texts[GameCore.soundOn ? 42 : 43], 64, 10 * i + 42 - 1, 17);
                }
                else if (i == 4) {
                    GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.menuLabels[0 + i] + GameCore.texts[GameCore.vibrationOn ? 42 : 43], 64, 10 * i + 42 - 1, 17);
                }
                else {
                    GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.menuLabels[0 + i], 64, 10 * i + 42 - 1, 17);
                }
            }
        }
        if (n == 3) {
            MenuScreens.menuLabels = null;
            MenuScreens.menuActive = false;
        }
    }
    
    /**
     * Advances to the next stage, picks that stage's next level in rotation, and queues the level
     * code followed by state 14 after stage 4 or 7 otherwise; the step into stage 3 also plays an
     * animation before moving on.
     */
    public static final void stageClearState(final int n) {
        if (n == 0) {
            // Incremented first, so the checks below use the new stage.
            ++GameCore.currentStage;
            if (GameCore.currentStage == 3) {
                // The animation path needs a stage sprite array; an empty one-slot array is
                // created if none exists.
                if (GameCore.stageSprites == null) {
                    GameCore.stageSprites = new Resources[1];
                }
                GameCore.gradientTop = 12254207;
                GameCore.gradientBottom = 3187197;
                MenuScreens.fireworksOn = true;
            }
            GameCore.messageScroll = 0;
            GameCore.nextSubState = 5;
            GameCore.animationMode = 0;
            GameCore.resetMessage();
            GameCore.setMessageOrigin(1, 80);
            GameCore.setMessageWidth(0, 131);
            GameCore.setMessageHeight(39, 131);
            GameCore.addMessageIcon(7, 1);
            GameCore.addMessageIcon(8, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            // Per-stage play counter at save byte 686+stage is post-incremented, so levels cycle
            // 0, 1, 2, 3: counter 5 picks level 1 and stores 6.
            GameCore.currentLevel = GameCore.saveData[686 + GameCore.currentStage]++ % 4;
            GameCore.pushState(15 + GameCore.currentStage * 4 + GameCore.currentLevel, true);
            if (GameCore.currentStage == 4) {
                GameCore.pushState(14, true);
            }
            else {
                GameCore.pushState(7, true);
            }
        }
        if (n == 1) {
            if (GameCore.currentStage == 3) {
                // Stays until updateAnimation reports the animation done.
                if (GameCore.updateAnimation()) {
                    GameCore.nextState();
                    MenuScreens.fireworksOn = false;
                }
            }
            else {
                GameCore.nextState();
            }
        }
        if (n == 2 && MenuScreens.fireworksOn) {
            GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[39]);
            GameCore.drawAnimation(false);
        }
    }
    
    /**
     * Plays the next pair of the comparison run: sets level, stage and gameMode from seqA, queues
     * the level code and then state 100, or state 140 after the sixth pair.
     */
    public static final void comparisonSequenceState(final int n) {
        if (n == 0) {
            // seqIndexA starts at -1, so the first call uses pair 0.
            ++MenuScreens.seqIndexA;
            // Example: pair 2 is code 30 with mode 1, giving stage 3, level 3.
            GameCore.currentLevel = (MenuScreens.seqA[2 * MenuScreens.seqIndexA] - 15) % 4;
            GameCore.currentStage = stageForLevel(MenuScreens.seqA[2 * MenuScreens.seqIndexA]);
            GameCore.gameMode = MenuScreens.seqA[2 * MenuScreens.seqIndexA + 1];
            GameCore.pushState(MenuScreens.seqA[2 * MenuScreens.seqIndexA], true);
            if (MenuScreens.seqIndexA == 5) {
                GameCore.pushState(140, true);
            }
            else {
                GameCore.pushState(100, true);
            }
        }
        if (n == 1) {
            GameCore.nextState();
        }
    }
    
    /**
     * Plays the next of the five tutorial pairs with the same decoding as the comparison run;
     * after the fifth it queues 141 and 44 and sets skipIntro, otherwise it queues state 101 to
     * come back for the next pair.
     */
    static final void advanceTutorial() {
        GameCore.setTransition(0, 60);
        GameCore.nextSubState = 1;
        ++MenuScreens.seqIndexB;
        // Example: the first pair, code 27 with mode 0, gives stage 3, level 0.
        GameCore.currentLevel = (MenuScreens.seqB[2 * MenuScreens.seqIndexB] - 15) % 4;
        GameCore.currentStage = stageForLevel(MenuScreens.seqB[2 * MenuScreens.seqIndexB]);
        GameCore.sessionType = 0;
        GameCore.gameMode = MenuScreens.seqB[2 * MenuScreens.seqIndexB + 1];
        GameCore.pushState(MenuScreens.seqB[2 * MenuScreens.seqIndexB], true);
        if (MenuScreens.seqIndexB == 4) {
            GameCore.pushState(141, true);
            GameCore.pushState(44, true);
            MenuScreens.skipIntro = true;
        }
        else {
            GameCore.pushState(101, true);
        }
        GameCore.nextState();
    }
    
    /**
     * On first entry (seqIndexB -1) shows intro text 700 until a key starts the first pair; on
     * later entries goes straight to the next pair.
     */
    public static final void tutorialState(final int n) {
        if (n == 0) {
            if (MenuScreens.seqIndexB == -1) {
                GameCore.currentStage = 0;
                updateStageColors();
                GameCore.resetMessage();
                GameCore.setMessageWidth(22, 192);
                GameCore.setMessageHeight(22, 130);
                GameCore.setMessageOrigin(111, 139);
                GameCore.addMessageIcon(0, 1);
                GameCore.addMessageIcon(3, 1);
                GameCore.addMessageIcon(0, 0);
                GameCore.finishMessageLayout();
                GameCore.setMessageFont(GameCore.fonts[1], 10);
                GameCore.setMessage("", GameCore.texts[700]);
                GameCore.setMessageVisible(true);
                GameCore.nextSubState = 0;
                GameCore.tutorialResult = 0;
            }
            else {
                advanceTutorial();
            }
        }
        if (n == 1) {
            ++MenuScreens.idleTicks;
            // Guards against the counter overflowing into negative values.
            if (MenuScreens.idleTicks < 0) {
                MenuScreens.idleTicks = 0;
            }
            // Sub-state 0 is the intro; advanceTutorial sets 1, which also stops the intro paint.
            if (GameCore.nextSubState == 0) {
                GameCore.updateMessage();
                if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                    advanceTutorial();
                }
            }
        }
        if (n == 2 && GameCore.nextSubState == 0) {
            GameCore.drawTitleBar(GameCore.graphics, "");
            GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
            // The prompt blinks, visible 10 ticks of every 20.
            if (GameCore.blinkTick % 20 < 10) {
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[218], 64, 34, 1);
            }
        }
    }
    
    /**
     * Draws a history polyline over a 0 to 100 chart: the point from array[n2] at x 24, then
     * points from array[n2+2] up to array[n2+n] at x 24 + (i-1)*12, each joined to the previous
     * one by three one-pixel lines for thickness.
     */
    static final void drawHistoryLine(final int n, final byte[] array, final int n2) {
        GameCore.fonts[1].setPalette(6);
        GameCore.drawChart(25, 82, 84, 47, true, true, 7, 5, 10, 10, true, 0, 2, "T", "%");
        GameCore.graphics.setColor(16711680);
        final byte b = array[n2];
        // Maps 0 to 100 onto y 80 up to 35 using 9 pixels per 20 units: 100 gives 35, 50 gives 80
        // - (18 + 4) = 58.
        GameCore.tempValues[1] = 80 - (0 + b / 20 * 9 + b % 20 * 9 / 20);
        GameCore.graphics.fillArc(24, GameCore.tempValues[1], 4, 4, 0, 360);
        // tempValues[2] and [3] carry the previous point for the next line segment.
        GameCore.tempValues[2] = 24;
        GameCore.tempValues[3] = GameCore.tempValues[1];
        for (int i = 2; i <= n; ++i) {
            final byte b2 = array[n2 + i];
            GameCore.tempValues[1] = 80 - (0 + b2 / 20 * 9 + b2 % 20 * 9 / 20);
            GameCore.tempValues[0] = 24 + (i - 1) * 12;
            // After 3000 ms the newest point gets a ring that grows with blinkTick%8.
            if (i == n && GameCore.stateTimer >= 3000) {
                final int n5 = GameCore.blinkTick % 8;
                GameCore.graphics.drawArc(GameCore.tempValues[0] - (n5 >> 1), GameCore.tempValues[1] - (n5 >> 1), 4 + n5, 4 + n5, 0, 360);
            }
            for (int n5 = -1; n5 < 2; ++n5) {
                GameCore.graphics.drawLine(GameCore.tempValues[0] + 2, GameCore.tempValues[1] + 2 + n5, GameCore.tempValues[2] + 2, GameCore.tempValues[3] + 2 + n5);
            }
            GameCore.graphics.fillArc(GameCore.tempValues[0], GameCore.tempValues[1], 4, 4, 0, 360);
            GameCore.tempValues[2] = GameCore.tempValues[0];
            GameCore.tempValues[3] = GameCore.tempValues[1];
        }
    }
    
    /**
     * Draws the current value of the five categories (save bytes 631 to 635) as bars with the
     * value in a box above and the category icon below.
     */
    static final void drawCategoryBars() {
        GameCore.drawChart(6, 77, 111, 50, false, true, 0, 4, 6, 5, false, -1, 0, "", "%");
        for (int i = 0; i < 5; ++i) {
            final byte b = GameCore.saveData[631 + i];
            // Bar height is half the value, e.g. 80 gives 40 pixels topping at y 37.
            final int n = b * 50 / 100;
            final int n2 = 6 + 22 * i + 3;
            final int n3 = 77 - n;
            GameCore.graphics.setColor(MenuScreens.colorPalette[i << 1]);
            GameCore.graphics.fillRect(n2, n3, 20, n);
            GameCore.graphics.setColor(0);
            GameCore.graphics.drawRect(n2, n3, 20, n);
            GameCore.graphics.setColor(MenuScreens.colorPalette[(i << 1) + 1]);
            GameCore.graphics.fillRect(n2, n3 - 7 - 2 - 1, 20, 9);
            GameCore.graphics.setColor(0);
            GameCore.graphics.drawRect(n2, n3 - 7 - 2 - 1, 20, 9);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, "" + b, n2 + 10, n3 - 3, 33);
            GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + i, n2 + 10 - 10, 81, 0, 0, 0);
        }
    }
    
    /**
     * Graph screen with nine pages cycled by the direction keys: pages 0 to 5 draw one category's
     * history line, 6 the current category bars, 7 and 8 the two comparison series; the first key
     * press only reveals the page name and arrows.
     */
    public static final void graphState(final int n) {
        if (n == 0) {
            MenuScreens.gaugeValuesA = new byte[9];
            MenuScreens.gaugeValuesB = new byte[9];
            for (int i = 0; i < 9; ++i) {
                // Stored bytes are inverted so higher means better on the chart.
                MenuScreens.gaugeValuesA[i] = (byte)(100 - GameCore.readByte(697 + i));
                MenuScreens.gaugeValuesB[i] = (byte)(100 - GameCore.readByte(706 + i));
            }
            if (GameCore.getState() == 6) {
                GameCore.accentColor = 5328205;
                GameCore.setSoftKeys(-2, -5);
            }
            else {
                GameCore.accentColor = 1079149;
                GameCore.setSoftKeys(-2, -5);
            }
            GameCore.panelColor = 6858447;
            GameCore.tempValues = new int[8];
            GameCore.tempTexts = new String[14];
            // Comparison mode starts on page 7, otherwise on page 5.
            if (GameCore.comparisonMode) {
                GameCore.subState = 7;
                GameCore.nextSubState = 7;
            }
            else {
                GameCore.subState = 5;
                GameCore.nextSubState = 5;
            }
            GameCore.tempTexts[0] = GameCore.texts[62];
            GameCore.tempTexts[1] = GameCore.texts[63];
            GameCore.tempTexts[2] = GameCore.texts[64];
            GameCore.tempTexts[3] = GameCore.texts[65];
            GameCore.tempTexts[4] = GameCore.texts[66];
            GameCore.tempTexts[5] = GameCore.texts[371];
            GameCore.tempTexts[6] = GameCore.texts[312];
            GameCore.tempTexts[8] = GameCore.texts[616];
            GameCore.tempTexts[7] = GameCore.texts[617];
            GameCore.fonts[1].setPalette(6);
            // Width of the page name, used to place the arrows on either side.
            GameCore.fonts[1].measure(GameCore.tempTexts[0 + GameCore.subState]);
            GameCore.tempValues[4] = Resources.textWidth;
            GameCore.tempValues[7] = 1;
            GameCore.resetMessage();
            GameCore.setMessage("", GameCore.texts[182]);
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.addMessageIcon(0, 1);
            GameCore.addMessageIcon(3, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
            MenuScreens.selectionMade = false;
        }
        if (n == 1) {
            GameCore.subState = GameCore.nextSubState;
            GameCore.updateMessage();
            if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                int n2 = -1;
                // Held keys (repeat) are ignored; only fresh presses change page.
                if ((GameCore.keysRepeated & 0x8010) != 0x0 || (GameCore.keysRepeated & 0x10040) != 0x0) {
                    n2 = -1;
                }
                else if ((GameCore.keysPressed & 0x8010) != 0x0) {
                    n2 = 1;
                    if (MenuScreens.selectionMade) {
                        // Pages wrap: back from 0 gives 8, forward from 8 gives 0.
                        GameCore.nextSubState = (GameCore.subState - 1 + 9) % 9;
                    }
                }
                else if ((GameCore.keysPressed & 0x10040) != 0x0) {
                    n2 = 1;
                    if (MenuScreens.selectionMade) {
                        GameCore.nextSubState = (GameCore.subState + 1) % 9;
                    }
                }
                else {
                    if (GameCore.updateSoftKeys()) {
                        n2 = -1;
                        if (GameCore.softKeyAction == 2) {
                            // Right soft key on state 6 stops painting (tempValues[7] 0) and pops
                            // back.
                            if (GameCore.getState() == 6) {
                                GameCore.tempValues[7] = 0;
                                GameCore.nextSubState = 0;
                                GameCore.popState();
                            }
                        }
                        else if (GameCore.softKeyAction == 1) {
                            // From states 14 and 140 the left soft key marks returning so the next
                            // result screen jumps to its retry prompt.
                            if (GameCore.getState() == 14 || GameCore.getState() == 140) {
                                GameCore.setSoftKeys(-5, -5);
                                MenuScreens.returning = true;
                                GameCore.nextState();
                            }
                            else if (GameCore.getState() != 6) {
                                // State 6 is pushed unless the entry two below the stack head is
                                // 1000.
                                if (GameCore.stateStack[(GameCore.stackHead - 2 + 32) % 32] != 1000) {
                                    GameCore.pushState(6, true);
                                }
                                GameCore.nextState();
                            }
                        }
                    }
                }
                // From here on, direction keys change page.
                MenuScreens.selectionMade = true;
                if (n2 != -1) {
                    GameCore.playSound(n2);
                }
                if (GameCore.nextSubState == 7 || GameCore.nextSubState == 8) {
                    GameCore.setMessage("", GameCore.texts[749]);
                }
                if (GameCore.nextSubState >= 0 && GameCore.nextSubState <= 5) {
                    GameCore.setMessage("", GameCore.texts[750]);
                }
                // Level step of the newest record, (value+1)/5-1.
                MenuScreens.selectedLevel = (GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5] + 1) / 5 - 1;
                if (MenuScreens.selectedLevel < 0) {
                    GameCore.setMessage("", "");
                }
                else {
                    GameCore.setMessage("", "");
                }
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].measure(GameCore.tempTexts[0 + GameCore.nextSubState]);
                GameCore.tempValues[4] = Resources.textWidth;
            }
        }
        if (n == 2 && GameCore.tempValues[7] == 1) {
            GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[28]);
            GameCore.drawBackground(0, false);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.clockText, 126, 4, 24);
            GameCore.fonts[1].setPalette(6);
            if (MenuScreens.selectionMade) {
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[0 + GameCore.nextSubState], 78, 99, 17);
                GameCore.fonts[10].setPalette(0);
                GameCore.drawArrow(GameCore.fonts[10], 3, 78 - GameCore.tempValues[4] / 2 - 2, 102, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 78 + GameCore.tempValues[4] / 2 + 2, 102, 1, 0, 8);
            }
            if (GameCore.subState == 6) {
                drawCategoryBars();
            }
            else {
                GameCore.drawChart(25, 82, 84, 47, true, true, 7, 5, 10, 10, true, 0, 2, "T", "%");
            }
            // tempValues[5] and [6] bound the series loop, so only the current page's series is
            // drawn.
            GameCore.tempValues[5] = GameCore.tempValues[6] = GameCore.subState;
            if (GameCore.subState == 7) {
                drawHistoryLine(GameCore.readByte(715), MenuScreens.gaugeValuesB, 0);
            }
            if (GameCore.subState == 8) {
                drawHistoryLine(GameCore.readByte(715), MenuScreens.gaugeValuesA, 0);
            }
            if (GameCore.subState <= 5) {
                for (int n3 = GameCore.tempValues[5]; n3 <= GameCore.tempValues[6]; ++n3) {
                    GameCore.graphics.setColor(MenuScreens.colorPalette[n3 << 1]);
                    int n4 = 0;
                    // With a full history of eight records, the line starts from the oldest stored
                    // record's value; example value 50 gives 80 - 52*103*149/320/100 = 56. With
                    // fewer, it starts at y 80.
                    if (GameCore.saveData[685] >= 8) {
                        GameCore.tempValues[1] = 80 - (0 + GameCore.saveData[637 + n3] + 2) * 103 * 149 / 320 / 100;
                        n4 = 1;
                    }
                    else {
                        GameCore.tempValues[1] = 80;
                    }
                    GameCore.graphics.fillArc(24, GameCore.tempValues[1], 4, 4, 0, 360);
                    GameCore.tempValues[2] = 24;
                    GameCore.tempValues[3] = GameCore.tempValues[1];
                    // One point per record from 1+n4 to the record count, 12 pixels apart, so the
                    // line ends at the newest record.
                    for (int n5 = 1 + n4; n5 <= GameCore.saveData[685]; ++n5) {
                        final byte b = GameCore.saveData[631 + 6 * n5 + n3];
                        GameCore.tempValues[1] = 80 - (0 + b / 20 * 9 + b % 20 * 9 / 20);
                        GameCore.tempValues[0] = 24 + 12 * (n5 - n4);
                        GameCore.graphics.drawLine(GameCore.tempValues[0] + 2, GameCore.tempValues[1] + 2, GameCore.tempValues[2] + 2, GameCore.tempValues[3] + 2);
                        GameCore.graphics.fillArc(GameCore.tempValues[0], GameCore.tempValues[1], 4, 4, 0, 360);
                        GameCore.tempValues[2] = GameCore.tempValues[0];
                        GameCore.tempValues[3] = GameCore.tempValues[1];
                    }
                }
            }
            GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
            // The category icon is drawn beside pages 0 to 4 once the page name is shown.
            if (MenuScreens.selectionMade && GameCore.subState < 5) {
                GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.subState, 16 + 30 + 13 + 10 + 10, 111 + 4 + 3, 0, 0, 0);
            }
            GameCore.drawSoftKeys();
        }
        if (n == 3) {
            GameCore.accentColor = 16089387;
            GameCore.panelColor = 6858447;
        }
    }
    
    /**
     * About text with the version inserted; it scrolls by itself and faster while keys in 0x40020
     * are held, restarting from the top at the end.
     */
    public static final void aboutState(final int n) {
        if (n == 0) {
            GameCore.setSoftKeys(-2, -5);
            GameCore.tempTexts[0] = GameCore.texts[210];
            final int index = GameCore.tempTexts[0].indexOf("X.X.X");
            MenuScreens.scrollOffset = 0;
            // Replaces the five characters of "X.X.X" with the version tag; the text must contain
            // the marker or indexOf returns -1.
            GameCore.tempTexts[0] = GameCore.tempTexts[0].substring(0, index) + MenuScreens.getVersionTag + GameCore.tempTexts[0].substring(index + 5, GameCore.tempTexts[0].length());
        }
        if (n == 1) {
            GameCore.updateSoftKeys();
            if (GameCore.softKeyAction == 1) {
                GameCore.nextSubState = 0;
                GameCore.popState();
            }
        }
        if (n == 2) {
            GameCore.drawStageBackground(GameCore.currentStage, 0, 149);
            GameCore.drawBackground(0, false);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[35], 64, 4, 17);
            // drawWrapped returns a positive value while text remains below the box; at the end
            // the scroll returns to 0.
            if (GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.tempTexts[0], 65, 53 + 29, 130, 149 - 20 - 12, MenuScreens.scrollOffset, true) > 0) {
                MenuScreens.scrollOffset += 4;
                if (((GameCore.keysPressed | GameCore.keysRepeated) & 0x40020) != 0x0) {
                    MenuScreens.scrollOffset += 8;
                }
            }
            else {
                MenuScreens.scrollOffset = 0;
            }
            GameCore.drawSoftKeys();
        }
    }
    
    /**
     * Options menu: sound, vibration, profile view and clearing the save; sub-states 2 and 3 show
     * the profile and pick a field, 4 restarts through state 44 with savedState telling the
     * profile editor which field to edit.
     */
    public static final void optionsState(final int n) {
        if (n == 0) {
            GameCore.tempValues = new int[3];
            GameCore.tempTexts = new String[14];
            GameCore.resetMessage();
            GameCore.setMessageWidth(18, 192);
            GameCore.setMessageHeight(18, 130);
            GameCore.addMessageIcon(0, 1);
            GameCore.addMessageIcon(3, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
            GameCore.nextSubState = 0;
            GameCore.messageScroll = 0;
        }
        if (n == 1) {
            GameCore.subState = GameCore.nextSubState;
            GameCore.updateMessage();
            GameCore.updateSoftKeys();
            switch (GameCore.subState) {
                case 0: {
                    GameCore.setMessageOrigin(111, 139);
                    GameCore.initMenu(0, 4, 0, 255);
                    GameCore.tempTexts[4] = GameCore.texts[41] + GameCore.texts[GameCore.soundOn ? 42 : 43];
                    GameCore.tempTexts[5] = GameCore.texts[40] + GameCore.texts[GameCore.vibrationOn ? 42 : 43];
                    GameCore.tempTexts[6] = GameCore.texts[44] + GameCore.texts[(GameCore.saveData[734] == 0) ? 42 : 43];
                    GameCore.tempTexts[6] = GameCore.texts[45];
                    GameCore.tempTexts[7] = GameCore.texts[55];
                    GameCore.tempTexts[0] = GameCore.texts[29];
                    GameCore.setMessage("", GameCore.texts[211]);
                    GameCore.messageScroll = 0;
                    GameCore.setSoftKeys(-2, -3);
                    // returnAction 2 means the profile editor just returned, so the profile view
                    // is shown again.
                    if (GameCore.returnAction == 2) {
                        GameCore.nextSubState = 2;
                        GameCore.returnAction = 0;
                        break;
                    }
                    GameCore.nextSubState = 1;
                    break;
                }
                case 1: {
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 0;
                        GameCore.popState();
                    }
                    final int p2 = GameCore.menuIndex;
                    // Answer to the clear-save popup (309): a confirm while on row 3 clears and
                    // writes the save, then shows the done notice 310.
                    if (MenuScreens.pendingAction > 0 && MenuScreens.messageIndex == 309) {
                        GameCore.setSoftKeys(-2, -3);
                        if (MenuScreens.pendingAction == 2 && p2 == 3) {
                            GameCore.clearSaveData(true);
                            GameCore.writeSave(true);
                            MenuScreens.messageIndex = 310;
                            GameCore.openPopup(41);
                        }
                        MenuScreens.pendingAction = 0;
                    }
                    // The 310 notice closes itself; its answer is only consumed.
                    if (MenuScreens.pendingAction != 0 && MenuScreens.messageIndex == 310) {
                        GameCore.setSoftKeys(-2, -3);
                        MenuScreens.pendingAction = 0;
                    }
                    if (GameCore.isMenuConfirmed()) {
                        if (p2 == 0) {
                            GameCore.soundOn = !GameCore.soundOn;
                            if (GameCore.soundOn) {
                                GameCore.playSound(0);
                            }
                            else {
                                GameCore.stopSound();
                            }
                            GameCore.tempTexts[4] = GameCore.texts[41] + GameCore.texts[GameCore.soundOn ? 42 : 43];
                        }
                        else if (p2 == 1) {
                            GameCore.vibrationOn = !GameCore.vibrationOn;
                            if (GameCore.vibrationOn) {
                                GameCore.vibrate();
                            }
                            GameCore.tempTexts[5] = GameCore.texts[40] + GameCore.texts[GameCore.vibrationOn ? 42 : 43];
                        }
                        else if (p2 == 2) {
                            GameCore.playSound(3);
                            GameCore.nextSubState = 2;
                        }
                        else if (p2 == 3) {
                            GameCore.playSound(3);
                            MenuScreens.messageIndex = 309;
                            GameCore.openPopup(41);
                        }
                    }
                    // The hint text is set only when it differs from the current one, so
                    // setMessage runs only on a change of row.
                    if (p2 == 0) {
                        if (!GameCore.getMessage().equals(GameCore.texts[211])) {
                            GameCore.setMessage("", GameCore.texts[211]);
                        }
                        break;
                    }
                    if (p2 == 2) {
                        if (!GameCore.getMessage().equals(GameCore.texts[58])) {
                            GameCore.setMessage("", GameCore.texts[58]);
                        }
                        break;
                    }
                    if (p2 == 3) {
                        if (!GameCore.getMessage().equals(GameCore.texts[60])) {
                            GameCore.setMessage("", GameCore.texts[60]);
                        }
                        break;
                    }
                    if (p2 == 1 && !GameCore.getMessage().equals(GameCore.texts[56])) {
                        GameCore.setMessage("", GameCore.texts[56]);
                    }
                    break;
                }
                case 2: {
                    GameCore.initMenu(0, 3, 0, 255);
                    GameCore.tempTexts[4] = GameCore.texts[346];
                    GameCore.tempTexts[5] = GameCore.texts[351];
                    GameCore.tempTexts[6] = GameCore.texts[352];
                    GameCore.tempTexts[7] = GameCore.texts[348];
                    GameCore.tempTexts[8] = GameCore.readString(7);
                    GameCore.tempTexts[9] = ((GameCore.readByte(13) == 0) ? GameCore.texts[344] : GameCore.texts[345]);
                    final short q = GameCore.readShort(14);
                    final byte p3 = GameCore.readByte(16);
                    final byte p4 = GameCore.readByte(17);
                    // Date text from bytes 16 and 17 and short 14 joined with slashes, e.g. 7, 3
                    // and 1985 give "7/3/1985".
                    GameCore.tempTexts[10] = new StringBuffer().append(p3).append("/").append(p4).append("/").append((int)q).toString();
                    GameCore.tempTexts[0] = GameCore.texts[45];
                    GameCore.setMessage("", GameCore.texts[58]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextSubState = 3;
                    break;
                }
                case 3: {
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 0;
                    }
                    if (GameCore.isMenuConfirmed()) {
                        GameCore.playSound(3);
                        // Rows 0, 1, 2 map to profile sub-states 0, 2, 4: name, the two-choice
                        // field and the date.
                        MenuScreens.savedState = GameCore.menuIndex * 2;
                        GameCore.nextSubState = 4;
                    }
                    break;
                }
                case 4: {
                    GameCore.resetGame();
                    GameCore.pushState(44, false);
                    GameCore.pushState(6, false);
                    GameCore.nextState();
                    break;
                }
            }
        }
        if (n == 2 && GameCore.subState == GameCore.nextSubState) {
            if (GameCore.subState == 4) {
                return;
            }
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.drawBackground(0, false);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.clockText, 126, 4, 24);
            GameCore.graphics.setClip(0, 16, 128, 133);
            fillGradient(GameCore.graphics, 12254207, 3187197, 0, 149, 6);
            GameCore.fonts[1].setPalette(6);
            int n3 = 17;
            GameCore.fonts[1].setPalette(6);
            for (int i = 0; i < GameCore.menuCount; ++i) {
                if (i == GameCore.menuIndex) {
                    GameCore.drawButton(88 + 7 + 0 + 0, n3 + 2 + 1, 0, true);
                }
                else {
                    GameCore.drawButton(88 + 7 + 0 + 0, n3 + 2 + 1, 5, false);
                }
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4 + i], 38, n3 + 3 + 4 - 2, 20);
                n3 += 19;
            }
            GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
            GameCore.drawSoftKeys();
        }
    }
    
    /**
     * Statistics: phase 0 formats totals, phase 1 moves between a four-row menu, a scrolling
     * two-column table (page 2), and the level page (page 3); rows 1 and 3 open popups 8 and 9.
     */
    public static final void statsState(final int n) {
        if (n == 0) {
            MenuScreens.pageIndex = 0;
            MenuScreens.statsSaveName = GameCore.readString(7);
            MenuScreens.currentCoins = GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5];
            MenuScreens.selectedLevel = (MenuScreens.currentCoins + 1) / 5 - 1;
            GameCore.reloadProfile();
            GameCore.computeStatistics();
            GameCore.statsGamesText = new StringBuffer().append("").append(GameCore.gamesPlayed).toString();
            // Play time as hh:mm:ss with zero padding, e.g. 3725 seconds gives 01:02:05.
            final int hours = GameCore.totalPlaySeconds / 3600;
            final int n2 = GameCore.totalPlaySeconds % 3600 / 60;
            final int n3 = GameCore.totalPlaySeconds % 3600 % 60;
            GameCore.statsPlayTimeText = (((hours < 10) ? "0" : "") + hours + ":" + ((n2 < 10) ? "0" : "") + n2 + ":" + ((n3 < 10) ? "0" : "") + n3);
            // Completion rate in whole percent, "0%" when nothing has been played.
            GameCore.statsRateText = ((GameCore.gamesPlayed == 0) ? "0%" : (GameCore.gamesCompleted * 100 / GameCore.gamesPlayed + "%"));
            // Average response time per game in milliseconds split into seconds and a three-digit
            // fraction with a comma, e.g. 12005 ms gives "12,005".
            final int n4 = (GameCore.gamesPlayed == 0) ? 0 : (GameCore.totalResponseTime / GameCore.gamesPlayed / 1000);
            final int n5 = (GameCore.gamesPlayed == 0) ? 0 : (GameCore.totalResponseTime / GameCore.gamesPlayed % 1000);
            GameCore.statsAverageText = new StringBuffer().append((GameCore.gamesPlayed == 0) ? "0" : (n4 + "," + ((n5 < 10) ? "00" : ((n5 < 100) ? "0" : "")) + n5)).append(" ").append(GameCore.texts[633]).toString();
            // Best category and favourite game fall back to text 634 when their counts are 0.
            GameCore.statsBestText = ((GameCore.bestCategoryCount == 0) ? GameCore.texts[634] : GameCore.texts[62 + GameCore.bestCategory]);
            GameCore.statsFavoriteText = ((GameCore.favoriteGameCount == 0) ? GameCore.texts[634] : GameCore.texts[0 + GameCore.favoriteGame]);
            MenuScreens.textScroll = 0;
            // The extra "|" separators put blank lines in both columns at the same places.
            MenuScreens.menuText = GameCore.texts[624] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|" + GameCore.texts[626] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|" + GameCore.texts[625] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|||" + GameCore.texts[630] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|" + GameCore.texts[631] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|||" + GameCore.texts[627] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|" + GameCore.texts[628] + "|";
            MenuScreens.menuText = MenuScreens.menuText + "|" + GameCore.texts[629] + "||";
            MenuScreens.statsText = "|^8" + GameCore.statsFirstPlayed + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|^8" + GameCore.statsPlayTimeText + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|^8" + GameCore.statsLastPlayed + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|||^8" + GameCore.statsBestText + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|^8" + GameCore.statsFavoriteText + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|||^8" + GameCore.statsGamesText + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|^8" + GameCore.statsRateText + "|";
            MenuScreens.statsText = MenuScreens.statsText + "|^8" + GameCore.statsAverageText + "|";
            GameCore.tempValues = new int[3];
            GameCore.tempTexts = new String[14];
            GameCore.setSoftKeys(-2, -3);
            GameCore.initMenu(0, 4, 0, 255);
            // Page 0 fills the menu captions on the next update and moves to page 1.
            MenuScreens.statsPage = 0;
        }
        if (n == 1) {
            ++MenuScreens.statsTicks;
            // The profile is reloaded on every update.
            GameCore.reloadProfile();
            GameCore.subState = GameCore.nextSubState;
            GameCore.updateSoftKeys();
            switch (MenuScreens.statsPage) {
                case 0: {
                    GameCore.tempTexts[4] = GameCore.texts[636];
                    GameCore.tempTexts[5] = GameCore.texts[28];
                    GameCore.tempTexts[6] = GameCore.texts[637];
                    GameCore.tempTexts[7] = GameCore.texts[36];
                    GameCore.setSoftKeys(-2, -3);
                    MenuScreens.statsPage = 1;
                    break;
                }
                case 1: {
                    MenuScreens.subRow = GameCore.menuIndex;
                    if (GameCore.isMenuConfirmed()) {
                        GameCore.playSound(3);
                        if (MenuScreens.subRow == 1) {
                            GameCore.openPopup(8);
                            break;
                        }
                        if (MenuScreens.subRow == 3) {
                            GameCore.openPopup(9);
                            break;
                        }
                        if (MenuScreens.subRow == 2) {
                            MenuScreens.statsPage = 2;
                            GameCore.setSoftKeys(-2, -5);
                            break;
                        }
                        if (MenuScreens.subRow == 0) {
                            MenuScreens.statsPage = 3;
                            GameCore.setSoftKeys(-2, -5);
                        }
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        GameCore.nextSubState = 0;
                        GameCore.popState();
                    }
                    break;
                }
                case 2: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                        if ((GameCore.keysPressed & 0x8010) != 0x0) {
                            GameCore.playSound(1);
                            --MenuScreens.pageIndex;
                        }
                        else if ((GameCore.keysPressed & 0x10040) != 0x0) {
                            GameCore.playSound(1);
                            ++MenuScreens.pageIndex;
                        }
                    }
                    // Wraps the page index between 0 and 2.
                    if (MenuScreens.pageIndex > 2) {
                        MenuScreens.pageIndex = 0;
                    }
                    else if (MenuScreens.pageIndex < 0) {
                        MenuScreens.pageIndex = 2;
                    }
                    if (GameCore.softKeyAction == 1) {
                        MenuScreens.statsPage = 0;
                    }
                    break;
                }
                case 3: {
                    // In cheat mode the direction keys step the shown level up to 19, and all key
                    // state is cleared so the press is used once.
                    if (GameCore.cheatOn && ((GameCore.keysPressed & 0x8010) != 0x0 || (GameCore.keysPressed & 0x10040) != 0x0)) {
                        if ((GameCore.keysPressed & 0x8010) != 0x0) {
                            if (MenuScreens.selectedLevel >= 0) {
                                --MenuScreens.selectedLevel;
                            }
                        }
                        else if ((GameCore.keysPressed & 0x10040) != 0x0 && MenuScreens.selectedLevel < 19) {
                            ++MenuScreens.selectedLevel;
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                        break;
                    }
                    if (GameCore.softKeyAction == 1) {
                        MenuScreens.statsPage = 0;
                    }
                    break;
                }
            }
        }
        if (n == 2) {
            GameCore.drawBackground(0, false);
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.clockText, 126, 4, 24);
            GameCore.graphics.setClip(0, 16, 128, 133);
            fillGradient(GameCore.graphics, 12254207, 3187197, 0, 149, 6);
            switch (MenuScreens.statsPage) {
                // Four buttons 24 pixels apart from y 42.
                case 1: {
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[26], 123, 22, 10);
                    int n2 = 42;
                    for (int i = 0; i < 4; ++i) {
                        if (i == MenuScreens.subRow) {
                            GameCore.drawButton(64, n2, 0, true);
                        }
                        else {
                            GameCore.drawButton(64, n2, 5, false);
                        }
                        GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[4 + i], 64, n2 + 2, 17);
                        n2 += 8 + 8 + 8;
                    }
                    break;
                }
                case 2: {
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[637], 123, 22, 10);
                    GameCore.fonts[1].setPalette(6);
                    // Both columns share textScroll; the right column's return value decides
                    // whether to keep scrolling.
                    GameCore.fonts[1].drawWrappedAligned(GameCore.graphics, MenuScreens.menuText, 4, 32, 128, 107, MenuScreens.textScroll, true, 20);
                    if (GameCore.fonts[1].drawWrappedAligned(GameCore.graphics, MenuScreens.statsText, 125, 32, 128, 107, MenuScreens.textScroll, true, 20 + 4) > 0) {
                        ++MenuScreens.textScroll;
                        break;
                    }
                    MenuScreens.textScroll = 0;
                    break;
                }
                case 3: {
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[636], 123, 22, 10);
                    GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.statsSaveName, 64, 24 + 12, 17);
                    // A negative level step shows text 634 instead of a level description.
                    if (MenuScreens.selectedLevel < 0) {
                        GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[635] + "|" + GameCore.texts[634], 64, 64, 122, 149, 0, true);
                        break;
                    }
                    GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[635] + "|" + GameCore.texts[MenuScreens.selectedLevel + 483], 64, 64, 122, 149, 0, true);
                    break;
                }
            }
            GameCore.drawSoftKeys();
        }
    }
    
    /**
     * Score result: counts up the score, plays a sound by rank, shows a rank message, stores a new
     * best with its rank, then leaves on a key; sub-state 6 shows an extra screen when
     * hasExtraScreen is true.
     */
    public static final void resultState(final int n) {
        if (n == 0) {
            GameCore.tempValues = new int[7];
            GameCore.tempValues[0] = 0;
            GameCore.tempValues[2] = 0;
            GameCore.tempValues[3] = 1;
            // Negative scores are shown and stored as 0.
            if (GameCore.score < 0) {
                GameCore.score = 0;
            }
            GameCore.tempValues[1] = 0;
            if (GameCore.correctAnswers + GameCore.wrongAnswers > 0) {
                // Accuracy in whole percent, e.g. 7 right and 3 wrong give 70; 0 when nothing was
                // answered.
                GameCore.tempValues[1] = 100 * GameCore.correctAnswers / (GameCore.correctAnswers + GameCore.wrongAnswers);
            }
            GameCore.fonts[7].measure(GameCore.texts[86]);
            GameCore.tempValues[4] = Resources.textWidth;
            GameCore.nextSubState = 0;
            GameCore.tempValues[5] = 0;
            GameCore.tempValues[6] = 0;
            // Same best-score layout as the difficulty list: 391 + 4*(stage*12 + level*3 +
            // difficulty).
            MenuScreens.bestScore = GameCore.readInt(391 + 4 * (GameCore.currentStage * 4 * 3 + GameCore.currentLevel * 3 + GameCore.currentDifficulty));
            MenuScreens.newRecord = (GameCore.score >= MenuScreens.bestScore && MenuScreens.bestScore > 0);
            // Equal scores also rewrite the record, together with the rank byte at 746 + the same
            // index.
            if (GameCore.score >= MenuScreens.bestScore) {
                GameCore.writeInt(391 + 4 * (GameCore.currentStage * 4 * 3 + GameCore.currentLevel * 3 + GameCore.currentDifficulty), GameCore.score);
                GameCore.writeByte(746 + (GameCore.currentStage * 4 * 3 + GameCore.currentLevel * 3 + GameCore.currentDifficulty), GameCore.rank);
                GameCore.writeSave(true);
            }
            GameCore.resetMessage();
            GameCore.setMessage("", "");
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
        }
        if (n == 1) {
            GameCore.subState = GameCore.nextSubState;
            GameCore.updateMessage();
            switch (GameCore.subState) {
                case 0: {
                    // Waits 2000 ms before the count-up.
                    GameCore.tempValues[0] = (int)(GameCore.tempValues[0] + GameCore.frameTime);
                    if (GameCore.tempValues[0] > 2000) {
                        GameCore.tempValues[0] = 0;
                        GameCore.nextSubState = 1;
                    }
                    break;
                }
                case 1: {
                    // Count-up grows by 1, 2, 3 ... so after k frames it shows k(k+1)/2; a score
                    // of 500 is reached on the 32nd frame (528 capped to 500).
                    GameCore.tempValues[2] += GameCore.tempValues[3];
                    ++GameCore.tempValues[3];
                    // A fresh key press (keyHoldTime 0) jumps to the final score.
                    if (GameCore.tempValues[2] >= GameCore.score || ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0)) {
                        GameCore.tempValues[2] = GameCore.score;
                        GameCore.nextSubState = 2;
                        GameCore.playSound(1);
                    }
                    break;
                }
                case 2: {
                    // tempValues[5] runs 0 (play tick), 1 (wait 1000 ms), 2 (rank sound played).
                    if (GameCore.tempValues[5] == 0) {
                        GameCore.playSound(1);
                        GameCore.tempValues[5] = 1;
                    }
                    else if (GameCore.tempValues[5] == 1) {
                        GameCore.tempValues[6] = (int)(GameCore.tempValues[6] + GameCore.frameTime);
                        if (GameCore.tempValues[6] >= 1000 && GameCore.tempValues[5] == 1) {
                            GameCore.tempValues[5] = 2;
                            switch (GameCore.rank) {
                                case 0:
                                case 1: {
                                    GameCore.playSound(4);
                                    break;
                                }
                                case 2:
                                case 3: {
                                    GameCore.playSound(3);
                                    break;
                                }
                                case 4:
                                case 5: {
                                    GameCore.playSound(2);
                                    break;
                                }
                            }
                        }
                    }
                    GameCore.tempValues[0] = (int)(GameCore.tempValues[0] + GameCore.frameTime);
                    if (GameCore.tempValues[0] > 2000) {
                        GameCore.tempValues[0] = 0;
                        GameCore.nextSubState = 3;
                    }
                    break;
                }
                case 3: {
                    if (GameCore.tempValues[0] == 0) {
                        GameCore.resetMessage();
                        if (MenuScreens.newRecord && (GameCore.rank == 0 || GameCore.rank == 1 || GameCore.rank == 2)) {
                            GameCore.setMessage("", GameCore.texts[639]);
                        }
                        else {
                            // Three random messages per rank starting at text 141 + 3*rank; rank 2
                            // picks among 147, 148 and 149. A new record with rank 0 to 2 uses
                            // text 639 instead.
                            GameCore.setMessage("", GameCore.texts[141 + 3 * GameCore.rank + (GameCore.random.nextInt() & 0xFF) % 3]);
                        }
                        GameCore.setMessageWidth(22, 130);
                        if (GameCore.rank == 0) {
                            GameCore.addMessageIcon(3, 1);
                            GameCore.addMessageIcon(6, 1);
                            GameCore.addMessageIcon(0, 0);
                        }
                        else if (GameCore.rank == 1 || GameCore.rank == 2) {
                            GameCore.addMessageIcon(3, 1);
                            GameCore.addMessageIcon(0, 0);
                        }
                        else if (GameCore.rank == 3 || GameCore.rank == 4) {
                            GameCore.addMessageIcon(5, 1);
                            GameCore.addMessageIcon(2, 0);
                        }
                        else {
                            GameCore.addMessageIcon(4, 1);
                            GameCore.addMessageIcon(1, 0);
                        }
                        GameCore.finishMessageLayout();
                        GameCore.setMessageVisible(true);
                        // tempValues[0] stops the message being rebuilt; the sub-state moves to 4
                        // either way.
                        ++GameCore.tempValues[0];
                    }
                    GameCore.nextSubState = 4;
                    break;
                }
                case 4: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        if (GameCore.hasExtraScreen()) {
                            GameCore.nextSubState = 6;
                            break;
                        }
                        // When save byte 734 is 1 the key leaves at once.
                        if (GameCore.saveData[734] == 1) {
                            GameCore.nextState();
                            break;
                        }
                        if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                            GameCore.nextState();
                        }
                    }
                    break;
                }
                case 5: {
                    if (GameCore.updateAnimation()) {
                        GameCore.nextState();
                    }
                    break;
                }
                case 6: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.nextState();
                    }
                    break;
                }
                case 7: {
                    GameCore.messageScroll = 0;
                    GameCore.nextSubState = 5;
                    GameCore.animationMode = 2;
                    GameCore.resetMessage();
                    GameCore.setMessageOrigin(1, 80);
                    GameCore.setMessageWidth(0, 131);
                    GameCore.setMessageHeight(39, 131);
                    GameCore.addMessageIcon(7, 1);
                    GameCore.addMessageIcon(8, 1);
                    GameCore.addMessageIcon(0, 0);
                    GameCore.finishMessageLayout();
                    break;
                }
            }
        }
        if (n == 2) {
            if (GameCore.subState <= 4) {
                GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[38]);
                GameCore.graphics.setColor(GameCore.panelColor);
                GameCore.graphics.fillRect(0, 18, 128, 49);
                GameCore.graphics.setColor(16777215);
                GameCore.graphics.fillRect(0, 19, 128, 1);
                GameCore.graphics.fillRect(0, 65, 128, 1);
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[83], 12, 25, 0);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[84], 12, 39, 0);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[85], 12, 53, 0);
                GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.correctAnswers, 96, 25, 24);
                GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.wrongAnswers, 96, 39, 24);
                GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.tempValues[1], 96, 53, 24);
                GameCore.fonts[1].drawString(GameCore.graphics, "%", 97, 53, 0);
                if (GameCore.subState >= 1) {
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[86], 32, 79, 17);
                    GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.tempValues[2], 32, 89, 17);
                    GameCore.graphics.setColor(GameCore.accentColor);
                    // An underline under the score caption, as wide as text 86.
                    GameCore.graphics.fillRect(32 - (GameCore.tempValues[4] >> 1) + 0, 87, GameCore.tempValues[4], 1);
                }
                if (GameCore.subState >= 2) {
                    if (GameCore.rank == 0) {
                        // Rank 0 draws a different frame and palette; other ranks overlay frame
                        // rank-1 of the first sprite.
                        GameCore.sprites[1].setPalette(1);
                        GameCore.sprites[1].drawFrame(GameCore.graphics, 1, 96, 87, 0, 0, 0);
                    }
                    else {
                        GameCore.sprites[1].setPalette(0);
                        GameCore.sprites[1].drawFrame(GameCore.graphics, 0, 96, 87, 0, 0, 0);
                        GameCore.sprites[0].drawFrame(GameCore.graphics, GameCore.rank - 1, 96, 87, 0, 0, 0);
                    }
                }
            }
            else if (GameCore.subState == 5 || GameCore.subState == 7) {
                GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[39]);
                GameCore.drawAnimation(true);
            }
            else if (GameCore.subState == 6) {
                GameCore.drawTitleBar(GameCore.graphics, "");
                GameCore.drawExtraScreen();
            }
            if (GameCore.subState != 5) {
                GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
            }
            if (GameCore.subState != 5 && GameCore.subState >= 3) {
                GameCore.fonts[1].setPalette(6);
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 141, 17);
            }
        }
        if (n == 3) {
            GameCore.sessionType = -1;
            GameCore.currentStage = -1;
            GameCore.currentLevel = -1;
            GameCore.currentDifficulty = -1;
            GameCore.setMessageVisible(false);
        }
    }
    
    /**
     * Draws the old value on the left and the new one on the right, both sliding toward the centre
     * once the count-up is complete; when the new value is the larger one it is drawn as a
     * percentage capped at 100 instead of through drawBrainAge.
     */
    static final void drawAgeSlide(final boolean b, final boolean b2) {
        int n;
        // Both numbers start moving only after sliderPos passes 18.
        if ((n = MenuScreens.sliderPos - 18) < 0) {
            n = 0;
        }
        if (GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13] && MenuScreens.sliderPos < 128) {
            // Speed grows with position: 0 to 4 add 1 per frame, from 5 the step is
            // pos*20/100*20/18+1, e.g. 5 goes to 7, 7 to 9; it stops at 128.
            MenuScreens.sliderPos += MenuScreens.sliderPos * 20 / 100 * 20 / 18 + 1;
        }
        if (b) {
            GameCore.drawBrainAge(32 - n, 38, GameCore.tempValues[14], false);
        }
        if (b2) {
            int n4;
            // The right number stops at x 64 and sound 7 plays the first time it gets there.
            if ((n4 = 96 - n) < 64) {
                n4 = 64;
                if (!MenuScreens.warnedFlag) {
                    MenuScreens.warnedFlag = true;
                    GameCore.playSound(7);
                }
            }
            if (GameCore.tempValues[14] >= GameCore.tempValues[13]) {
                GameCore.drawBrainAge(n4, 38, GameCore.tempValues[14] + GameCore.tempValues[15], false);
            }
            else {
                int n5;
                if ((n5 = GameCore.tempValues[14] + GameCore.tempValues[15]) > 100) {
                    n5 = 100;
                }
                GameCore.fonts[0].drawFrame(GameCore.graphics, 0, n4, 38, 0, 0, 0);
                GameCore.fonts[0].drawFrame(GameCore.graphics, 3 + n5 / 10, n4, 38, 0, 0, 0);
                GameCore.fonts[1].setPalette(6);
                GameCore.sprites[2].drawString(GameCore.graphics, "" + ((n5 > 0) ? n5 : 0) + "%", n4, 36, 17);
            }
        }
        // A marker blinks at the centre before the slide, on every third tick of tempValues[10],
        // in sub-state 4.
        if (GameCore.subState == 4 && GameCore.tempValues[10] % 3 == 0 && MenuScreens.sliderPos == 0) {
            GameCore.fonts[10].setPalette(0);
            GameCore.fonts[10].drawFrame(GameCore.graphics, 2, 64, 38, 0, 0, 0);
        }
    }
    
    /**
     * True when the new value (tempValues[13]) reaches a higher level step than the old one
     * (tempValues[14]), with step (v+1)/5-1; e.g. old 9 (step 1) and new 14 (step 2) give true,
     * and new values below 4 never count.
     */
    static final boolean hasAgeImproved() {
        final int n = (GameCore.tempValues[14] + 1) / 5 - 1;
        final int n2 = (GameCore.tempValues[13] + 1) / 5 - 1;
        return n < n2 && n2 > -1;
    }
    
    /**
     * Daily test result: phase 0 stores today's date, adds the category values as a new history
     * record, picks advice texts and prepares the count-up; phase 1 runs bars (0, 1), age slide
     * (4), level reveal (5), extra screen (2), animation pages (7, 9, 8) and the retry prompt
     * (10).
     */
    public static final void dailyTestResultState(final int n) {
        if (n == 0) {
            MenuScreens.scrollBias = 0;
            MenuScreens.firstEntry = true;
            MenuScreens.warnedFlag = false;
            MenuScreens.animating = true;
            if (GameCore.stageSprites == null) {
                GameCore.stageSprites = new Resources[1];
            }
            GameCore.gradientTop = 12254207;
            GameCore.gradientBottom = 3187197;
            MenuScreens.waitForAnim = true;
            GameCore.messageScroll = 0;
            GameCore.nextSubState = 5;
            GameCore.animationMode = 2;
            GameCore.resetMessage();
            GameCore.setMessageOrigin(1, 80);
            GameCore.setMessageWidth(0, 131);
            GameCore.setMessageHeight(39, 131);
            GameCore.addMessageIcon(7, 1);
            GameCore.addMessageIcon(8, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            // A return from the graph screen shows the same result again without touching the
            // save.
            if (!MenuScreens.returning) {
                GameCore.writeByte(806, GameCore.currentDay);
                // Whole days since the epoch from the system clock, saved at int 939.
                GameCore.writeInt(939, (int)(System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
                GameCore.writeSave(true);
            }
            GameCore.tempValues = new int[41];
            GameCore.tempTexts = new String[5];
            GameCore.tempValues[0] = 0;
            GameCore.tempValues[1] = 1;
            GameCore.nextSubState = 4;
            GameCore.stateTimer = 0;
            GameCore.tempValues[10] = 0;
            GameCore.tempValues[2] = 0;
            GameCore.tempValues[3] = 0;
            GameCore.tempValues[4] = 0;
            for (int i = 0; i < 5; ++i) {
                if (GameCore.tempValues[4] < GameCore.categoryScores[i]) {
                    GameCore.tempValues[4] = GameCore.categoryScores[i];
                }
            }
            // Chart scale: up to 1500 the scale is 23 units per pixel; above it max/64, so a max
            // of 3200 gives 50 and a 64-pixel bar.
            if (GameCore.tempValues[4] > 1500) {
                GameCore.tempValues[9] = GameCore.tempValues[4] / 64;
            }
            else {
                GameCore.tempValues[4] = 1500;
                GameCore.tempValues[9] = 23;
            }
            GameCore.tempTexts[0] = GameCore.texts[68];
            GameCore.tempTexts[1] = GameCore.texts[69];
            GameCore.tempTexts[2] = GameCore.texts[70];
            GameCore.tempTexts[3] = GameCore.texts[71];
            GameCore.tempTexts[4] = GameCore.texts[72];
            if (!MenuScreens.returning) {
                // keep at most eight history entries
                if (GameCore.saveData[685] < 8) {
                    // Records are six bytes at 631 + k*6 for k 1 to 8, count in byte 685; when
                    // full, bytes 643 to 684 (records 2 to 8) move down six bytes over records 1
                    // to 7, freeing record 8.
                    ++GameCore.saveData[685];
                }
                else {
                    System.arraycopy(GameCore.saveData, 643, GameCore.saveData, 637, 42);
                }
                // The new record copies the five category bytes 631 to 635; slot 5 is filled
                // further down.
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 0] = GameCore.saveData[631];
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 1] = GameCore.saveData[632];
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 2] = GameCore.saveData[633];
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 3] = GameCore.saveData[634];
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 4] = GameCore.saveData[635];
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5] = 0;
                GameCore.writeSave(true);
            }
            GameCore.tempValues[17] = 0;
            GameCore.tempValues[18] = 0;
            // tempValues[18] sums the five category bytes and tempValues[17] the five category
            // scores.
            for (int j = 0; j < 5; ++j) {
                GameCore.tempValues[18] += GameCore.saveData[631 + j];
                GameCore.tempValues[17] += GameCore.categoryScores[j];
            }
            final int n5 = GameCore.readInt(807);
            final int n6 = GameCore.tempValues[17];
            int n8 = 0;
            int n9 = 0;
            int n10 = 0;
            // Average of the five category bytes, compared with slot 5 of the previous three
            // records.
            final int n11 = GameCore.tempValues[18] / 5;
            if (GameCore.saveData[685] > 1) {
                n8 = GameCore.saveData[631 + (GameCore.saveData[685] - 1) * 6 + 5];
            }
            if (GameCore.saveData[685] > 2) {
                n9 = GameCore.saveData[631 + (GameCore.saveData[685] - 2) * 6 + 5];
            }
            if (GameCore.saveData[685] > 3) {
                n10 = GameCore.saveData[631 + (GameCore.saveData[685] - 3) * 6 + 5];
            }
            GameCore.clearAdvice();
            // First advice compares the score total with the previous total in int 807: equal,
            // higher, or lower but with an average above the previous record.
            if (n6 == n5) {
                GameCore.addAdvice(GameCore.texts[681]);
            }
            else if (n6 > n5) {
                GameCore.addAdvice(GameCore.texts[682]);
            }
            else if (n11 > n8) {
                GameCore.addAdvice(GameCore.texts[683]);
            }
            // Second advice depends on how long the decline runs: three, two or one step down
            // gives 684, 685 or 686.
            if (n11 < n8 && n8 < n9 && n9 < n10) {
                GameCore.addAdvice(GameCore.texts[684]);
            }
            else if (n11 < n8 && n8 < n9) {
                GameCore.addAdvice(GameCore.texts[685]);
            }
            else if (n11 < n8) {
                GameCore.addAdvice(GameCore.texts[686]);
            }
            MenuScreens.minIndex = 6;
            MenuScreens.maxIndex = 6;
            MenuScreens.minValue = Integer.MAX_VALUE;
            MenuScreens.maxValue = 0;
            // Index 6 remains if no score beats the starting bounds.
            for (int k = 0; k < 5; ++k) {
                if (GameCore.categoryScores[k] < MenuScreens.minValue) {
                    MenuScreens.minIndex = k;
                    MenuScreens.minValue = GameCore.categoryScores[k];
                }
                if (GameCore.categoryScores[k] > MenuScreens.maxValue) {
                    MenuScreens.maxIndex = k;
                    MenuScreens.maxValue = GameCore.categoryScores[k];
                }
            }
            String string = "";
            // Strongest category above 800 and weakest below 600 each add a line, joined with "|".
            if (MenuScreens.maxValue > 800) {
                string = GameCore.texts[687 + MenuScreens.maxIndex];
            }
            if (MenuScreens.minValue < 600) {
                string = string + "|" + GameCore.texts[692 + MenuScreens.minIndex];
            }
            GameCore.addAdvice(string);
            if (!MenuScreens.returning) {
                GameCore.writeInt(807, GameCore.tempValues[17]);
                GameCore.tempValues[16] = 0;
                // Slot 5 of the new record gets the average, which is the value the age slide
                // counts to.
                GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5] = (byte)(GameCore.tempValues[18] / 5);
                GameCore.tempValues[10] = 0;
                GameCore.writeSave(true);
            }
            // tempValues[13] is the new value and [14] the previous record's value, or 0 for the
            // first record.
            GameCore.tempValues[14] = (GameCore.tempValues[13] = GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5]);
            if (GameCore.saveData[685] > 1) {
                GameCore.tempValues[14] = GameCore.saveData[631 + (GameCore.saveData[685] - 1) * 6 + 5];
            }
            else {
                GameCore.tempValues[14] = 0;
            }
            MenuScreens.fireworks = new Firework[5];
            GameCore.tempValues[39] = 0;
            for (int l = 0; l < 5; ++l) {
                GameCore.sprites[1].setAnimation(l, 0, true);
                // Fireworks get types 0 to 3 repeating.
                MenuScreens.fireworks[l] = new Firework(l % 4, l);
            }
            GameCore.resetMessage();
            GameCore.setMessage("", "");
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
            MenuScreens.confirmCount = 0;
            MenuScreens.sliderPos = 0;
            // A returning visit goes straight to the retry prompt.
            if (MenuScreens.returning) {
                GameCore.nextSubState = 10;
                MenuScreens.returning = false;
                GameCore.setSoftKeys(-5, -3);
            }
        }
        if (n == 1) {
            GameCore.subState = GameCore.nextSubState;
            switch (GameCore.subState) {
                case 0: {
                    if (GameCore.tempValues[0] == 0) {
                        // The start sound plays on the first frame only.
                        GameCore.playSound(8);
                    }
                    GameCore.tempValues[0] += GameCore.tempValues[1];
                    ++GameCore.tempValues[1];
                    // tempValues[16] counts the total up in proportion to the growing step until
                    // it reaches the total or the bars reach the scale maximum.
                    GameCore.tempValues[16] += GameCore.tempValues[17] * GameCore.tempValues[1] / GameCore.tempValues[4];
                    if (GameCore.tempValues[16] >= GameCore.tempValues[17] || GameCore.tempValues[0] >= GameCore.tempValues[4] || ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0)) {
                        GameCore.tempValues[16] = GameCore.tempValues[17];
                        GameCore.tempValues[0] = GameCore.tempValues[4];
                        GameCore.nextSubState = 1;
                        GameCore.playSound(6);
                        // Every exit clears the key state so the press that ended one sub-state is
                        // not seen by the next.
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 1: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.messageScroll = 0;
                        if (GameCore.hasExtraScreen()) {
                            GameCore.nextSubState = 2;
                        }
                        else {
                            GameCore.nextSubState = 7;
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 2: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.nextSubState = 7;
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 3: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.nextSubState = 7;
                        GameCore.stateTimer = 0;
                        GameCore.tempValues[10] = 0;
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                        break;
                    }
                    ++GameCore.tempValues[10];
                    break;
                }
                case 4: {
                    // Once the count-up has arrived, a fresh key goes to the level reveal (5) if
                    // the step improved or cheat mode is on, else to the bars (0), with a message
                    // chosen from the old and new values.
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0 && GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13]) {
                        if (hasAgeImproved() || GameCore.cheatOn) {
                            GameCore.nextSubState = 5;
                        }
                        else {
                            GameCore.nextSubState = 0;
                        }
                        GameCore.setMessage("", GameCore.texts[GameCore.getAgeChangeTextId(GameCore.tempValues[14], GameCore.tempValues[13])]);
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    else if (GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13] && GameCore.tempValues[10] == 50) {
                        GameCore.tempValues[15] = GameCore.tempValues[13] - GameCore.tempValues[14];
                        GameCore.tempValues[10] = -1;
                    }
                    else if (GameCore.tempValues[14] + GameCore.tempValues[15] != GameCore.tempValues[13]) {
                        // The displayed difference grows linearly over 3000 ms: old 40, new 46,
                        // 1500 ms shows 43.
                        GameCore.tempValues[15] = (GameCore.tempValues[13] - GameCore.tempValues[14]) * GameCore.stateTimer / 3000;
                        GameCore.stateTimer = (int)(GameCore.stateTimer + GameCore.frameTime);
                        if (GameCore.stateTimer > 3000) {
                            GameCore.stateTimer = 3000;
                        }
                        if (GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13]) {
                            GameCore.tempValues[10] = 0;
                        }
                    }
                    ++GameCore.tempValues[10];
                    break;
                }
                case 5: {
                    // The message box only updates after the second press.
                    if (MenuScreens.confirmCount >= 2) {
                        GameCore.updateMessage();
                        GameCore.setMessageWidth(22, 130);
                    }
                    if (GameCore.cheatOn && ((GameCore.keysPressed & 0x8010) != 0x0 || (GameCore.keysPressed & 0x10040) != 0x0)) {
                        if ((GameCore.keysPressed & 0x8010) != 0x0) {
                            // Cheat keys move scrollBias while scrollLimit stays inside 0 to 19.
                            if (MenuScreens.scrollLimit > 0) {
                                --MenuScreens.scrollBias;
                            }
                        }
                        else if ((GameCore.keysPressed & 0x10040) != 0x0 && MenuScreens.scrollLimit < 19) {
                            ++MenuScreens.scrollBias;
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                        break;
                    }
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        ++MenuScreens.confirmCount;
                        // The third press goes back to the bars with the start sound.
                        if (MenuScreens.confirmCount == 3) {
                            GameCore.nextSubState = 0;
                            GameCore.playSound(8);
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 7: {
                    GameCore.setMessageOrigin(1, 80);
                    // The first animation page is shown with the message box moved to (1, 80).
                    GameCore.advanceAnimationPage();
                    GameCore.nextSubState = 9;
                    break;
                }
                case 8: {
                    // Runs only while waitForAnim is set and updateAnimation reports done; then
                    // the message box is rebuilt for the retry prompt.
                    if (!MenuScreens.waitForAnim || !GameCore.updateAnimation()) {
                        break;
                    }
                    GameCore.messageScroll = 0;
                    GameCore.resetMessage();
                    GameCore.setMessageOrigin(111, 139);
                    GameCore.setMessageWidth(22, 192);
                    GameCore.setMessageHeight(22, 130);
                    GameCore.addMessageIcon(0, 1);
                    GameCore.addMessageIcon(3, 1);
                    GameCore.addMessageIcon(0, 0);
                    GameCore.finishMessageLayout();
                    GameCore.setMessageVisible(true);
                    GameCore.nextSubState = 10;
                    GameCore.setSoftKeys(-5, -3);
                    MenuScreens.waitForAnim = false;
                    GameCore.resetMessage();
                    GameCore.setMessage("", "");
                    GameCore.setMessageOrigin(111, 139);
                    GameCore.setMessageWidth(22, 192);
                    GameCore.setMessageHeight(22, 130);
                    GameCore.addMessageIcon(0, 0);
                    GameCore.finishMessageLayout();
                    GameCore.setMessageVisible(true);
                    break;
                }
                case 9: {
                    GameCore.updateMessage();
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        // Paging ends the text pages and starts the animation.
                        if (GameCore.advanceAnimationPage() && MenuScreens.waitForAnim) {
                            GameCore.nextSubState = 8;
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 10: {
                    GameCore.updateMessage();
                    GameCore.setMessageWidth(22, 130);
                    GameCore.setSoftKeys(-5, -3);
                    // Keys in 0x4004 select the first button and keys in 0x20100 the second.
                    if ((GameCore.keysPressed & 0x4004) != 0x0 && MenuScreens.subRow == 1) {
                        MenuScreens.subRow = 0;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x20100) != 0x0 && MenuScreens.subRow == 0) {
                        MenuScreens.subRow = 1;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x40020) != 0x0 || (GameCore.updateSoftKeys() && GameCore.softKeyAction == 2)) {
                        // The first button plays again by queuing 8 then 14; the second returns
                        // through state 6.
                        if (MenuScreens.subRow == 0) {
                            GameCore.pushState(8, false);
                            GameCore.pushState(14, false);
                        }
                        else {
                            GameCore.pushState(6, true);
                        }
                        GameCore.nextState();
                        GameCore.playSound(3);
                    }
                    break;
                }
            }
        }
        if (n == 2) {
            String s = (GameCore.subState < 4) ? GameCore.texts[88] : GameCore.texts[90];
            if (GameCore.subState == 5) {
                s = GameCore.texts[504];
                // The title blinks until the first key press in sub-state 5.
                if (MenuScreens.confirmCount == 0 && GameCore.blinkTick % 20 < 10) {
                    s = "";
                }
            }
            GameCore.drawTitleBar(GameCore.graphics, s);
            if (GameCore.subState == 5 && MenuScreens.firstEntry) {
                MenuScreens.firstEntry = false;
            }
            MenuScreens.visibleStep = (GameCore.tempValues[14] + 1) / 5 - 1;
            // Example: new value 24 gives step 4, plus scrollBias; out-of-range results fall back
            // to 0.
            MenuScreens.scrollLimit = (GameCore.tempValues[13] + 1) / 5 - 1 + MenuScreens.scrollBias;
            if (MenuScreens.scrollLimit < 0 || MenuScreens.scrollLimit > 19) {
                MenuScreens.scrollLimit = 0;
            }
            MenuScreens.showArrows = ((MenuScreens.visibleStep < MenuScreens.scrollLimit && MenuScreens.scrollLimit > -1) || GameCore.cheatOn);
            if (GameCore.subState == 5 && MenuScreens.showArrows) {
                drawAgeSlide(true, true);
                if (MenuScreens.confirmCount > 0) {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[1].drawWrappedAligned(GameCore.graphics, GameCore.texts[483 + MenuScreens.scrollLimit], 64, 78, 114, 3 * (7 + GameCore.fonts[1].lineHeight), 0, true, 1);
                    updateFireworks();
                }
                if (MenuScreens.confirmCount >= 2) {
                    GameCore.setMessageVisible(true);
                    GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 37);
                }
                GameCore.fonts[1].setPalette(6);
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 148, 33);
            }
            if (GameCore.subState <= 1) {
                // The chart height in pixels is 1500 divided by the scale.
                GameCore.drawChart(11, 120, 105, 1500 / GameCore.tempValues[9], false, true, 0, 5, 10, 20, false, -1, 1, "", "");
                for (int i = 0; i < 5; ++i) {
                    // Each bar grows with tempValues[0] until it reaches its own score.
                    GameCore.tempValues[5] = ((GameCore.tempValues[0] > GameCore.categoryScores[i]) ? GameCore.categoryScores[i] : GameCore.tempValues[0]);
                    GameCore.graphics.setColor(MenuScreens.colorPalette[i << 1]);
                    // Bar height is score divided by the scale, drawn upward from y 121.
                    GameCore.tempValues[8] = GameCore.tempValues[5] / GameCore.tempValues[9];
                    GameCore.tempValues[6] = 13 + 22 * i;
                    GameCore.tempValues[7] = 121 - GameCore.tempValues[8];
                    GameCore.graphics.fillRect(GameCore.tempValues[6], GameCore.tempValues[7], 20, GameCore.tempValues[8]);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.tempValues[6], GameCore.tempValues[7], 20, GameCore.tempValues[8]);
                    GameCore.graphics.setColor(MenuScreens.colorPalette[(i << 1) + 1]);
                    GameCore.graphics.fillRect(GameCore.tempValues[6], GameCore.tempValues[7] - 7 - 2 - 1, 20, 9);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.tempValues[6], GameCore.tempValues[7] - 7 - 2 - 1, 20, 9);
                    GameCore.sprites[3].setPalette(1);
                    GameCore.sprites[3].drawStringSpaced(GameCore.graphics, "" + GameCore.tempValues[5], GameCore.tempValues[6] + 10 + 1, GameCore.tempValues[7] - 3 + 1, 33, 0);
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + i, GameCore.tempValues[6] + 10 - 10, 124, 0, 0, 0);
                }
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 148, 33);
                GameCore.fonts[3].setPalette(4);
                GameCore.fonts[3].drawString(GameCore.graphics, GameCore.texts[37], 64, 22, 17);
                GameCore.fonts[3].setPalette(5);
                GameCore.fonts[3].drawNumber(GameCore.graphics, GameCore.tempValues[16], 64, 31, 17);
            }
            else if ((GameCore.subState >= 3 && GameCore.subState <= 4) || (GameCore.subState == 5 && MenuScreens.scrollLimit < 0)) {
                GameCore.fonts[1].setPalette(6);
                GameCore.graphics.setClip(0, 0, 128, 149);
                drawAgeSlide(GameCore.subState >= 3 && GameCore.subState < 5, GameCore.subState == 4);
                if (GameCore.subState != 10 && GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13]) {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 142, 33);
                }
            }
            else if (GameCore.subState == 2) {
                GameCore.drawTitleBar(GameCore.graphics, "");
                GameCore.drawExtraScreen();
                GameCore.updateMessage();
                GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 37);
                GameCore.fonts[1].setPalette(9);
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 142, 17);
            }
            // Sub-states 9, 8 and 10 paint on top of whatever was drawn above.
            if (GameCore.subState == 9) {
                GameCore.setMessageVisible(true);
                GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 5);
                GameCore.fonts[1].setPalette(6);
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 142, 33);
            }
            else if (GameCore.subState == 8) {
                GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[39]);
                GameCore.drawAnimation(false);
            }
            else if (GameCore.subState == 10) {
                // The retry row is forced back to 0 if another screen left it outside 0 and 1.
                if (MenuScreens.subRow > 1 || MenuScreens.subRow < 0) {
                    MenuScreens.subRow = 0;
                }
                GameCore.keepMessage = true;
                if (MenuScreens.subRow == 0) {
                    GameCore.setMessage("", GameCore.texts[747]);
                }
                else {
                    GameCore.setMessage("", GameCore.texts[748]);
                }
                GameCore.keepMessage = false;
                GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 42);
                int n4 = 37;
                GameCore.fonts[1].setPalette(6);
                for (int j = 0; j < 2; ++j) {
                    if (MenuScreens.subRow == j) {
                        GameCore.drawButton(64, n4, 0, true);
                    }
                    else {
                        GameCore.drawButton(64, n4, 5, false);
                    }
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[505 + j], 64, n4 + 2, 17);
                    n4 += 18;
                }
                GameCore.drawSoftKeys();
            }
        }
        if (n == 3) {
            MenuScreens.animating = false;
            GameCore.sessionType = -1;
            GameCore.currentStage = -1;
            GameCore.currentLevel = -1;
            GameCore.currentDifficulty = -1;
            GameCore.setMessageVisible(false);
        }
    }
    
    /**
     * Comparison result: phase 0 appends the run's two results to the two eight-entry series and
     * derives a percentage; phase 1 eases the gauge (0), grows two bars (1, 2) and shows the retry
     * prompt (3).
     */
    public static final void comparisonResultState(final int n) {
        if (n == 0) {
            GameCore.tempValues = new int[41];
            GameCore.tempValues[0] = 0;
            GameCore.tempValues[1] = 1;
            // The two bar values are the run totals divided by 3.
            MenuScreens.scoreCaps[0] = GameCore.readInt(718) / 3;
            MenuScreens.scoreCaps[1] = GameCore.readInt(724) / 3;
            int n2 = GameCore.readByte(715);
            if (!MenuScreens.returning) {
                // Save byte 715 counts entries in the series at 697 and 706; when it is 8 entries
                // 2 to 8 move down one place and the new entry goes into slot 8.
                if (n2 == 8) {
                    for (int i = 0; i < 8; ++i) {
                        GameCore.writeByte(697 + i, GameCore.readByte(697 + i + 1));
                        GameCore.writeByte(706 + i, GameCore.readByte(706 + i + 1));
                    }
                }
                else {
                    ++n2;
                    GameCore.writeByte(715, n2);
                }
                // Newest entries are the shorts at 716 and 722 divided by 3.
                GameCore.writeByte(697 + n2, GameCore.readShort(716) / 3);
                GameCore.writeByte(706 + n2, GameCore.readShort(722) / 3);
            }
            GameCore.tempValues[4] = 0;
            for (int j = 0; j < 2; ++j) {
                if (GameCore.tempValues[4] < MenuScreens.scoreCaps[j]) {
                    GameCore.tempValues[4] = MenuScreens.scoreCaps[j];
                }
            }
            if (GameCore.tempValues[4] > 1500) {
                GameCore.tempValues[9] = GameCore.tempValues[4] / 64;
            }
            else {
                GameCore.tempValues[4] = 1500;
                GameCore.tempValues[9] = 23;
            }
            GameCore.stateTimer = 0;
            GameCore.nextSubState = 0;
            final byte p2 = GameCore.readByte(715);
            // Example: newest entries 40 and 70 give mean 55 and a result of 45.
            MenuScreens.targetPercent = 100 - (GameCore.readByte(697 + p2) + GameCore.readByte(706 + p2) >> 1);
            MenuScreens.displayPercent = 100;
            if (MenuScreens.targetPercent < 0) {
                MenuScreens.targetPercent = 0;
            }
            if (MenuScreens.targetPercent > 100) {
                MenuScreens.targetPercent = 100;
            }
            int n3;
            // Message by band: 0 gives 110, 1 to 5 give 111, 6 to 10 give 112, higher values 113 +
            // p/10 - 1, so 47 gives 116 and 100 gives 122.
            if (MenuScreens.targetPercent == 0) {
                n3 = 110;
            }
            else if (MenuScreens.targetPercent <= 5) {
                n3 = 111;
            }
            else if (MenuScreens.targetPercent <= 10) {
                n3 = 112;
            }
            else {
                n3 = 113 + (MenuScreens.targetPercent / 10 - 1);
            }
            GameCore.resetMessage();
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.setMessage("", GameCore.texts[n3]);
            GameCore.addMessageIcon(0, 1);
            GameCore.addMessageIcon(3, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
            if (MenuScreens.returning) {
                GameCore.nextSubState = 3;
                MenuScreens.returning = false;
                GameCore.setSoftKeys(-5, -3);
            }
        }
        if (n == 1) {
            GameCore.subState = GameCore.nextSubState;
            switch (GameCore.subState) {
                case 0: {
                    GameCore.updateMessage();
                    if (MenuScreens.displayPercent != MenuScreens.targetPercent) {
                        // Eases by 1/32 of the distance plus one step; from 100 toward 36: 98 then
                        // 97, then 95 and 94.
                        MenuScreens.displayPercent += MenuScreens.targetPercent - MenuScreens.displayPercent >> 5;
                        if (MenuScreens.displayPercent < MenuScreens.targetPercent) {
                            ++MenuScreens.displayPercent;
                            break;
                        }
                        if (MenuScreens.displayPercent > MenuScreens.targetPercent) {
                            --MenuScreens.displayPercent;
                        }
                        break;
                    }
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.nextSubState = 1;
                        GameCore.playSound(8);
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 1: {
                    // The timer is capped near 3000 ms.
                    if (GameCore.stateTimer < 3000) {
                        GameCore.stateTimer = (int)(GameCore.stateTimer + GameCore.frameTime);
                    }
                    GameCore.tempValues[0] += GameCore.tempValues[1];
                    ++GameCore.tempValues[1];
                    GameCore.tempValues[16] += GameCore.tempValues[17] * GameCore.tempValues[1] / GameCore.tempValues[4];
                    // Bars stop growing when they reach the scale maximum or a fresh key press.
                    if (GameCore.tempValues[0] < GameCore.tempValues[4] && ((GameCore.keysPressed | GameCore.keysRepeated) == 0x0 || GameCore.keyHoldTime != 0)) {
                        break;
                    }
                    GameCore.tempValues[16] = GameCore.tempValues[17];
                    GameCore.tempValues[0] = GameCore.tempValues[4];
                    GameCore.nextSubState = 2;
                    GameCore.playSound(6);
                    GameCore.stateTimer = 0;
                    GameCore.keysRepeated = 0;
                    GameCore.keysPressed = 0;
                    GameCore.keysReleased = 0;
                    GameCore.keysDown = 0;
                    GameCore.keysPrevious = 0;
                    GameCore.keysLatched = 0;
                    break;
                }
                case 2: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.resetMessage();
                        GameCore.setMessageOrigin(111, 139);
                        GameCore.setMessageWidth(22, 192);
                        GameCore.setMessageHeight(22, 130);
                        GameCore.addMessageIcon(0, 1);
                        GameCore.addMessageIcon(3, 1);
                        GameCore.addMessageIcon(0, 0);
                        GameCore.finishMessageLayout();
                        GameCore.setMessageVisible(true);
                        GameCore.messageScroll = 0;
                        GameCore.nextSubState = 3;
                        GameCore.setSoftKeys(-5, -3);
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 3: {
                    GameCore.updateMessage();
                    if ((GameCore.keysPressed & 0x4004) != 0x0 && MenuScreens.subRow == 1) {
                        MenuScreens.subRow = 0;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x20100) != 0x0 && MenuScreens.subRow == 0) {
                        MenuScreens.subRow = 1;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x40020) == 0x0 && (!GameCore.updateSoftKeys() || GameCore.softKeyAction != 2)) {
                        break;
                    }
                    if (MenuScreens.subRow == 0) {
                        GameCore.pushState(8, false);
                        // Replay queues 8 then 140; the other button returns through state 6.
                        GameCore.pushState(140, false);
                    }
                    else {
                        GameCore.pushState(6, true);
                    }
                    GameCore.nextState();
                    break;
                }
            }
        }
        if (n == 2) {
            // Stage 0 colors are forced on each paint.
            GameCore.currentStage = 0;
            updateStageColors();
            GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[88]);
            if (GameCore.subState == 0) {
                drawComparisonGauge();
            }
            else if (GameCore.subState == 1 || GameCore.subState == 2) {
                GameCore.drawChart(11, 120, 105, 1500 / GameCore.tempValues[9], false, true, 0, 5, 10, 20, false, -1, 1, "", "");
                for (int i = 0; i < 2; ++i) {
                    GameCore.tempValues[5] = ((GameCore.tempValues[0] > MenuScreens.scoreCaps[i]) ? MenuScreens.scoreCaps[i] : GameCore.tempValues[0]);
                    GameCore.graphics.setColor(MenuScreens.barColorsA[i]);
                    GameCore.tempValues[8] = GameCore.tempValues[5] / GameCore.tempValues[9];
                    // The two bars sit 44 pixels apart from x 17.
                    GameCore.tempValues[6] = 17 + 22 * i * 2;
                    GameCore.tempValues[7] = 121 - GameCore.tempValues[8];
                    GameCore.graphics.fillRect(GameCore.tempValues[6], GameCore.tempValues[7], 20, GameCore.tempValues[8]);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.tempValues[6], GameCore.tempValues[7], 20, GameCore.tempValues[8]);
                    GameCore.graphics.setColor(MenuScreens.barColorsB[i]);
                    GameCore.graphics.fillRect(GameCore.tempValues[6], GameCore.tempValues[7] - 7 - 2 - 1, 20, 9);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.tempValues[6], GameCore.tempValues[7] - 7 - 2 - 1, 20, 9);
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.tempValues[5], GameCore.tempValues[6] + 10, GameCore.tempValues[7] - 1, 33);
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 15 + i, GameCore.tempValues[6] + 10 - 10, 124, 0, 0, 0);
                }
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 148, 33);
            }
            else if (GameCore.subState == 3) {
                if (MenuScreens.subRow > 1 || MenuScreens.subRow < 0) {
                    MenuScreens.subRow = 0;
                }
                GameCore.keepMessage = true;
                if (MenuScreens.subRow == 0) {
                    GameCore.setMessage("", GameCore.texts[747]);
                }
                else {
                    GameCore.setMessage("", GameCore.texts[748]);
                }
                GameCore.keepMessage = false;
                int n4 = 37;
                GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 37);
                GameCore.fonts[1].setPalette(6);
                for (int j = 0; j < 2; ++j) {
                    if (MenuScreens.subRow == j) {
                        GameCore.drawButton(64, n4, 0, true);
                    }
                    else {
                        GameCore.drawButton(64, n4, 5, false);
                    }
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[505 + j], 64, n4 + 2, 17);
                    n4 += 18;
                }
                GameCore.drawSoftKeys();
            }
        }
        if (n == 3) {
            GameCore.sessionType = -1;
            GameCore.currentStage = -1;
            GameCore.currentLevel = -1;
            GameCore.currentDifficulty = -1;
            GameCore.setMessageVisible(false);
        }
    }
    
    /**
     * Draws the comparison gauge at displayPercent and, once it has reached the target, a face
     * frame (targetPercent/34, so 0, 1 or 2) and the key hint.
     */
    static final void drawComparisonGauge() {
        GameCore.sprites[4].drawFrame(GameCore.graphics, 3, 35, 33, 0, 0, 0);
        drawThermometer(GameCore.sprites[5], 29, 85, MenuScreens.displayPercent, true);
        GameCore.fonts[1].setPalette(6);
        GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[91], 40, 35, 20);
        if (MenuScreens.displayPercent == MenuScreens.targetPercent) {
            final int n = 0 + MenuScreens.targetPercent / 34;
            GameCore.sprites[4].drawFrame(GameCore.graphics, n, 95, 65, 0, 0, 0);
        }
        GameCore.fonts[4].setPalette(1);
        GameCore.fonts[4].drawString(GameCore.graphics, "" + MenuScreens.displayPercent, 70, 55, 3);
        GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
        if (MenuScreens.displayPercent == MenuScreens.targetPercent) {
            GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 148, 33);
        }
    }
    
    /**
     * Draws a thermometer at (n, n2): frame n5 as the empty tube, then frame n6 clipped to the
     * filled height; b picks the large gauge (69-pixel tube with a labelled scale) or the small
     * one (17-pixel tube with the value printed).
     */
    static final void drawThermometer(final Resources resources, final int n, final int n2, int n3, final boolean b) {
        // Values above 100 are drawn as 100; 0 or less draws an empty tube.
        if (n3 > 100) {
            n3 = 100;
        }
        int n5;
        int n6;
        int n7;
        int n8;
        if (b) {
            n5 = 0;
            n6 = 1;
            n7 = 69;
            n8 = -65;
        }
        else {
            n5 = 2;
            n6 = 3;
            n7 = 17;
            n8 = -13;
        }
        GameCore.graphics.setColor(16711680);
        resources.drawFrame(GameCore.graphics, n5, n, n2, 0, 0, 0);
        if (n3 > 0) {
            final int clipX = GameCore.graphics.getClipX();
            final int clipY = GameCore.graphics.getClipY();
            final int clipWidth = GameCore.graphics.getClipWidth();
            final int clipHeight = GameCore.graphics.getClipHeight();
            // reveal only the filled part of the gauge
            final int n9 = n7 * (100 - n3) / 100;
            GameCore.graphics.setClip(n - 3, n2 + n8 + n9, 6, n7 - n9);
            resources.drawFrame(GameCore.graphics, n6, n, n2, 0, 0, 0);
            // The caller's clip is put back.
            GameCore.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (b) {
            final int n11 = GameCore.stageColors[GameCore.currentStage];
            for (int i = 20; i <= 100; i += 20) {
                GameCore.fonts[1].setPalette((i == 100) ? 0 : 6);
                // Scale marks 20 to 100 at y 87 - i*65/100: 20 at 74, 100 at 22.
                final int n12 = 87 - i * (n7 - 4) / 100 + 0;
                SpriteDrawer.fillBox(GameCore.graphics, n11, 3, n12 - 6, 20, 12, true);
                GameCore.fonts[1].drawString(GameCore.graphics, "" + i, 13, n12, 3);
            }
        }
        else {
            GameCore.fonts[1].setPalette((n3 == 100) ? 0 : 8);
            GameCore.fonts[1].drawString(GameCore.graphics, "" + n3, n, n2 - n7 / 2, 3);
        }
    }
    
    /**
     * Moves and paints the five fireworks: an idle one is launched at a random point once more
     * than four calls have passed since the last launch, one launch in four with the flag set, and
     * every seven calls the five sprite animations restart.
     */
    static final void updateFireworks() {
        // x from 151 to 601 and y from 33 to 65 in the units Firework.launch takes.
        final int n = ((GameCore.random.nextInt() & 0x7fffffff) % 1801 + 0 >> 2) + 150 + 1;
        final int n2 = ((GameCore.random.nextInt() & 0x7fffffff) % 65 + 0 >> 1) + 32 + 1;
        ++MenuScreens.fireworkTick;
        for (int i = 0; i < 5; ++i) {
            if (MenuScreens.fireworks[i].idle && MenuScreens.fireworkTick > 4) {
                MenuScreens.fireworks[i].launch(n, n2, (GameCore.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
                // Resetting the tick in the loop lets at most one firework launch per call.
                MenuScreens.fireworkTick = 0;
            }
            MenuScreens.fireworks[i].update();
        }
        GameCore.graphics.setClip(0, 0, 128, 149);
        if (++GameCore.tempValues[39] > 6) {
            GameCore.tempValues[39] = 0;
            GameCore.random.nextInt();
            for (int j = 0; j < 5; ++j) {
                GameCore.sprites[1].setAnimation(j, 0, true);
            }
        }
        for (int k = 0; k < 5; ++k) {
            MenuScreens.fireworks[k].paint(GameCore.graphics);
        }
    }
    
    /**
     * First test result: sets the five category values from the tutorial result, adds a history
     * record, counts from 0 to that value, then reveals the level and a message on three presses
     * before showing bars; on exit it stores the value and sets save byte 811.
     */
    public static final void firstTestResultState(final int n) {
        if (n == 0) {
            MenuScreens.firstEntry = true;
            GameCore.currentStage = 0;
            if (GameCore.stageSprites == null) {
                GameCore.stageSprites = new Resources[1];
            }
            GameCore.gradientTop = 12254207;
            GameCore.gradientBottom = 3187197;
            GameCore.tempValues = new int[41];
            GameCore.tempTexts = new String[5];
            GameCore.tempValues[0] = 0;
            GameCore.tempValues[1] = 1;
            GameCore.nextSubState = 4;
            GameCore.tempValues[2] = 0;
            GameCore.tempValues[3] = 0;
            GameCore.tempValues[4] = 0;
            for (int i = 0; i < 5; ++i) {
                if (GameCore.tempValues[4] < GameCore.categoryScores[i]) {
                    GameCore.tempValues[4] = GameCore.categoryScores[i];
                }
            }
            if (GameCore.tempValues[4] > 1500) {
                GameCore.tempValues[9] = GameCore.tempValues[4] / 64;
            }
            else {
                GameCore.tempValues[4] = 1500;
                GameCore.tempValues[9] = 23;
            }
            GameCore.tempTexts[0] = GameCore.texts[68];
            GameCore.tempTexts[1] = GameCore.texts[69];
            GameCore.tempTexts[2] = GameCore.texts[70];
            GameCore.tempTexts[3] = GameCore.texts[71];
            GameCore.tempTexts[4] = GameCore.texts[72];
            // Example: tutorialResult 30 gives 16.
            MenuScreens.startingValue = 8 * GameCore.tutorialResult / 15;
            for (int j = 0; j < 5; ++j) {
                GameCore.saveData[631 + j] = (byte)MenuScreens.startingValue;
            }
            if (GameCore.saveData[685] < 8) {
                ++GameCore.saveData[685];
            }
            else {
                // Same history shift as the daily result when eight records are stored.
                System.arraycopy(GameCore.saveData, 643, GameCore.saveData, 637, 42);
            }
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 0] = GameCore.saveData[631];
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 1] = GameCore.saveData[632];
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 2] = GameCore.saveData[633];
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 3] = GameCore.saveData[634];
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 4] = GameCore.saveData[635];
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5] = 0;
            GameCore.tempValues[17] = 0;
            GameCore.tempValues[18] = 0;
            for (int k = 0; k < 5; ++k) {
                GameCore.tempValues[18] += GameCore.saveData[631 + k];
                GameCore.tempValues[17] += GameCore.categoryScores[k];
            }
            GameCore.tempValues[16] = 0;
            GameCore.tempValues[10] = 0;
            GameCore.tempValues[14] = 0;
            GameCore.tempValues[13] = MenuScreens.startingValue;
            MenuScreens.fireworks = new Firework[5];
            GameCore.tempValues[39] = 0;
            for (int l = 0; l < 5; ++l) {
                GameCore.sprites[1].setAnimation(l, 0, true);
                MenuScreens.fireworks[l] = new Firework(l % 4, l);
            }
            MenuScreens.confirmCount = 0;
        }
        if (n == 1) {
            GameCore.subState = GameCore.nextSubState;
            switch (GameCore.subState) {
                case 0: {
                    if (GameCore.tempValues[0] == 0) {
                        GameCore.playSound(8);
                    }
                    GameCore.tempValues[0] += GameCore.tempValues[1];
                    ++GameCore.tempValues[1];
                    GameCore.tempValues[16] += GameCore.tempValues[17] * GameCore.tempValues[1] / GameCore.tempValues[4];
                    if (GameCore.tempValues[16] >= GameCore.tempValues[17] || GameCore.tempValues[0] >= GameCore.tempValues[4] || ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0)) {
                        GameCore.tempValues[16] = GameCore.tempValues[17];
                        GameCore.tempValues[0] = GameCore.tempValues[4];
                        GameCore.nextSubState = 1;
                        GameCore.playSound(6);
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 1: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.messageScroll = 0;
                        GameCore.nextState();
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 3: {
                    // Waits up to 11 ticks unless a fresh key arrives.
                    if (GameCore.tempValues[10] <= 10 && ((GameCore.keysPressed | GameCore.keysRepeated) == 0x0 || GameCore.keyHoldTime != 0)) {
                        ++GameCore.tempValues[10];
                        break;
                    }
                    GameCore.stateTimer = 0;
                    GameCore.tempValues[10] = 0;
                    GameCore.keysRepeated = 0;
                    GameCore.keysPressed = 0;
                    GameCore.keysReleased = 0;
                    GameCore.keysDown = 0;
                    GameCore.keysPrevious = 0;
                    GameCore.keysLatched = 0;
                    break;
                }
                case 4: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0 && GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13]) {
                        // Below step 0 (value under 4) there is no level to reveal, so it goes to
                        // the bars.
                        if ((GameCore.tempValues[13] + 1) / 5 - 1 < 0) {
                            GameCore.nextSubState = 0;
                            GameCore.playSound(8);
                        }
                        else {
                            GameCore.nextSubState = 5;
                            GameCore.resetMessage();
                            GameCore.setMessageOrigin(111, 139);
                            GameCore.setMessage("", GameCore.texts[127]);
                            GameCore.setMessageWidth(0, 130);
                            GameCore.setMessageHeight(22, 130);
                            GameCore.addMessageIcon(3, 1);
                            GameCore.addMessageIcon(0, 0);
                            GameCore.finishMessageLayout();
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                        GameCore.setSoftKeys(-5, -3);
                    }
                    else if (GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13] && GameCore.tempValues[10] == 50) {
                        GameCore.tempValues[15] = GameCore.tempValues[13] - GameCore.tempValues[14];
                        GameCore.tempValues[10] = -1;
                    }
                    else if (GameCore.tempValues[14] + GameCore.tempValues[15] != GameCore.tempValues[13]) {
                        GameCore.tempValues[15] = (GameCore.tempValues[13] - GameCore.tempValues[14]) * GameCore.stateTimer / 3000;
                        GameCore.stateTimer = (int)(GameCore.stateTimer + GameCore.frameTime);
                        if (GameCore.stateTimer > 3000) {
                            GameCore.stateTimer = 3000;
                        }
                        if (GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13]) {
                            GameCore.tempValues[10] = 0;
                        }
                    }
                    ++GameCore.tempValues[10];
                    break;
                }
                case 5: {
                    if (MenuScreens.confirmCount >= 2) {
                        GameCore.updateMessage();
                    }
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        ++MenuScreens.confirmCount;
                        if (MenuScreens.confirmCount == 3) {
                            // The third press puts the value, capped at 100, into text 638 at
                            // "%1".
                            GameCore.setMessage("", GameCore.replaceText(GameCore.texts[638], "%1", "" + ((GameCore.tempValues[14] + GameCore.tempValues[15] > 100) ? 100 : (GameCore.tempValues[14] + GameCore.tempValues[15]))));
                            GameCore.nextSubState = 6;
                        }
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
                case 6: {
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && GameCore.keyHoldTime == 0) {
                        GameCore.nextSubState = 0;
                        GameCore.playSound(8);
                        GameCore.keysRepeated = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysDown = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysLatched = 0;
                    }
                    break;
                }
            }
        }
        if (n == 2) {
            String s = (GameCore.subState < 4) ? GameCore.texts[88] : GameCore.texts[90];
            if (GameCore.subState == 5) {
                s = GameCore.texts[504];
                if (MenuScreens.confirmCount == 0 && GameCore.blinkTick % 20 < 10) {
                    s = "";
                }
            }
            GameCore.drawTitleBar(GameCore.graphics, s);
            if (GameCore.subState != 5 && GameCore.subState != 6) {
                if (GameCore.subState <= 1) {
                    GameCore.drawChart(11, 120, 105, 1500 / GameCore.tempValues[9], false, true, 0, 5, 10, 20, false, -1, 1, "", "");
                    for (int m = 0; m < 5; ++m) {
                        GameCore.tempValues[5] = ((GameCore.tempValues[0] > GameCore.categoryScores[m]) ? GameCore.categoryScores[m] : GameCore.tempValues[0]);
                        GameCore.graphics.setColor(MenuScreens.colorPalette[m << 1]);
                        GameCore.tempValues[8] = GameCore.tempValues[5] / GameCore.tempValues[9];
                        GameCore.tempValues[6] = 13 + 22 * m;
                        GameCore.tempValues[7] = 121 - GameCore.tempValues[8];
                        GameCore.graphics.fillRect(GameCore.tempValues[6], GameCore.tempValues[7], 20, GameCore.tempValues[8]);
                        GameCore.graphics.setColor(0);
                        GameCore.graphics.drawRect(GameCore.tempValues[6], GameCore.tempValues[7], 20, GameCore.tempValues[8]);
                        GameCore.graphics.setColor(MenuScreens.colorPalette[(m << 1) + 1]);
                        GameCore.graphics.fillRect(GameCore.tempValues[6], GameCore.tempValues[7] - 7 - 2 - 1, 20, 9);
                        GameCore.graphics.setColor(0);
                        GameCore.graphics.drawRect(GameCore.tempValues[6], GameCore.tempValues[7] - 7 - 2 - 1, 20, 9);
                        GameCore.sprites[3].setPalette(1);
                        GameCore.sprites[3].drawStringSpaced(GameCore.graphics, "" + GameCore.tempValues[5], GameCore.tempValues[6] + 10 + 1, GameCore.tempValues[7] - 3 + 1, 33, 0);
                        GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + m, GameCore.tempValues[6] + 10 - 10, 124, 0, 0, 0);
                    }
                    GameCore.fonts[1].setPalette(6);
                    GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 147, 33);
                    GameCore.fonts[3].setPalette(4);
                    GameCore.fonts[3].drawString(GameCore.graphics, GameCore.texts[37], 64, 32, 17);
                    GameCore.fonts[3].setPalette(5);
                    GameCore.fonts[3].drawNumber(GameCore.graphics, GameCore.tempValues[16], 64, 41, 17);
                }
                else if (GameCore.subState >= 3 && GameCore.subState <= 4) {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.graphics.setClip(0, 0, 128, 149);
                    // In this branch sub-state 5 is excluded by the enclosing test, so the
                    // fireworks block below does not run from here.
                    drawAgeSlide(GameCore.subState >= 3 && GameCore.subState < 5, GameCore.subState >= 4);
                    if (GameCore.subState != 7 && GameCore.tempValues[14] + GameCore.tempValues[15] == GameCore.tempValues[13]) {
                        GameCore.fonts[1].setPalette(6);
                        GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 148, 33);
                    }
                    if (GameCore.subState == 5 && GameCore.tempValues[14] / 5 < GameCore.tempValues[13] / 5 && GameCore.tempValues[13] > 4) {
                        final int n13 = ((GameCore.random.nextInt() & 0x7fffffff) % 1801 + 0 >> 2) + 150 + 1;
                        final int n14 = ((GameCore.random.nextInt() & 0x7fffffff) % 65 + 0 >> 1) + 32 + 1;
                        ++MenuScreens.fireworkTick;
                        for (int n15 = 0; n15 < 5; ++n15) {
                            if (MenuScreens.fireworks[n15].idle && MenuScreens.fireworkTick > 4) {
                                MenuScreens.fireworks[n15].launch(n13, n14, (GameCore.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
                                MenuScreens.fireworkTick = 0;
                            }
                            MenuScreens.fireworks[n15].update();
                        }
                        GameCore.graphics.setClip(0, 0, 128, 149);
                        if (++GameCore.tempValues[39] > 6) {
                            GameCore.tempValues[39] = 0;
                            GameCore.random.nextInt();
                            for (int n17 = 0; n17 < 5; ++n17) {
                                GameCore.sprites[1].setAnimation(n17, 0, true);
                            }
                        }
                        for (int n18 = 0; n18 < 5; ++n18) {
                            MenuScreens.fireworks[n18].paint(GameCore.graphics);
                        }
                    }
                }
            }
            else {
                drawAgeSlide(true, true);
                if (MenuScreens.confirmCount >= 2) {
                    GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 37);
                }
                if (MenuScreens.firstEntry) {
                    MenuScreens.firstEntry = false;
                }
                int n9;
                // The level text index never goes below 483.
                if ((n9 = (GameCore.tempValues[13] + 1) / 5 - 1) < 0) {
                    n9 = 0;
                }
                if (MenuScreens.confirmCount > 0) {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[1].drawWrappedAligned(GameCore.graphics, GameCore.texts[483 + n9], 64, 78, 114, 3 * (7 + GameCore.fonts[1].lineHeight), 0, true, 17);
                }
                updateFireworks();
            }
            if (GameCore.subState == 5 || GameCore.subState == 6) {
                if (MenuScreens.confirmCount >= 2) {
                    GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 37);
                }
                GameCore.fonts[1].setPalette(6);
                GameCore.drawPressKeyHint(GameCore.fonts[1], 64, 147, 33);
            }
        }
        if (n == 3) {
            // Writes the starting value into slot 5 of the newest record and sets byte 811, which
            // unlocks the full main menu.
            GameCore.saveData[631 + GameCore.saveData[685] * 6 + 5] = (byte)MenuScreens.startingValue;
            GameCore.writeByte(811, 1);
            GameCore.sessionType = -1;
            GameCore.currentStage = -1;
            GameCore.currentLevel = -1;
            GameCore.currentDifficulty = -1;
            GameCore.setMessageVisible(false);
        }
    }
    
    /**
     * Full-width version of setupGradientArea from x 0 to 128.
     */
    static final void setupGradient(final int n, final int n2, final int n3, final int n4, final int n5) {
        setupGradientArea(n, n2, 0, 128, n3, n4, n5);
    }
    
    /**
     * Prepares fillGradient: start and end colors split into channels, area bounds, band height
     * and per-band decrements; when top equals bottom nothing is changed.
     */
    static final void setupGradientArea(final int topColor, final int bottomColor, final int left, final int right, final int top, final int bottom, final int step) {
        if (top != bottom) {
            // color channels are kept in 8.8 fixed point
            MenuScreens.curR = (topColor & 0xFF0000) >> 8;
            MenuScreens.curG = topColor & 0xFF00;
            MenuScreens.curB = (topColor & 0xFF) << 8;
            MenuScreens.endR = (bottomColor & 0xFF0000) >> 8;
            MenuScreens.endG = bottomColor & 0xFF00;
            MenuScreens.endB = (bottomColor & 0xFF) << 8;
            // A step of 0 becomes 1 so the band count division below is defined.
            MenuScreens.stepCount = ((step == 0) ? 1 : step);
            MenuScreens.x0 = left;
            MenuScreens.x1 = right;
            MenuScreens.y0 = top;
            MenuScreens.y1 = bottom;
            // stepLength is the number of bands; the area must be at least one band high or the
            // decrements divide by zero.
            MenuScreens.stepLength = (MenuScreens.y1 - MenuScreens.y0) / MenuScreens.stepCount;
            MenuScreens.stepLength = (MenuScreens.y1 - MenuScreens.y0) / MenuScreens.stepCount;
            // Example: red from 0x40 to 0x10 over 24 bands: 0x3000/24 = 512, so red drops 2 per
            // band.
            MenuScreens.dR = (MenuScreens.curR - MenuScreens.endR) / MenuScreens.stepLength;
            MenuScreens.dG = (MenuScreens.curG - MenuScreens.endG) / MenuScreens.stepLength;
            MenuScreens.dB = (MenuScreens.curB - MenuScreens.endB) / MenuScreens.stepLength;
        }
    }
    
    /**
     * Full-width version of drawBandArea.
     */
    static final void drawBand(final int n, final int n2, final int n3, final boolean b) {
        drawBandArea(n, 0, 128, n2, n3, b);
    }
    
    static final void drawBandArea(final int color, final int y0, final int y1, final int n, final int n2, final boolean b) {
        GameCore.graphics.setColor(color);
        GameCore.graphics.fillRect(y0, n, y1 - y0, n2 - n);
        GameCore.graphics.drawLine(y0, n - 2, y1, n - 2);
        GameCore.graphics.drawLine(y0, n2 + 1, y1, n2 + 1);
        if (b) {
            GameCore.graphics.setColor(0);
            GameCore.graphics.drawLine(y0, n - 1, y1, n - 1);
            GameCore.graphics.drawLine(y0, n2, y1, n2);
        }
    }
    
    /**
     * Fills bands of stepCount pixels from top to bottom, each in the running color converted back
     * from 8.8 fixed point, then subtracts the per-band step; band positions come from
     * setupGradient, so the area and colors passed here decide the result.
     */
    static final void fillGradient(final Graphics graphics, final int topColor, final int bottomColor, final int top, final int bottom, final int step) {
        setupGradient(topColor, bottomColor, top, bottom, step);
        int n = MenuScreens.curR;
        int n2 = MenuScreens.curG;
        int n3 = MenuScreens.curB;
        int i = MenuScreens.y0;
        while (i < MenuScreens.y1) {
            // Shifting right by 8 drops the fraction, giving 0 to 255 channels.
            graphics.setColor(n >> 8, n2 >> 8, n3 >> 8);
            graphics.fillRect(MenuScreens.x0, i, MenuScreens.x1 - MenuScreens.x0, MenuScreens.stepCount);
            i += MenuScreens.stepCount;
            n -= MenuScreens.dR;
            n2 -= MenuScreens.dG;
            n3 -= MenuScreens.dB;
        }
    }
    
    /**
     * Shows text 209 for 4000 ms, then a two-row choice toggled by keys in 0x20100 or 0x4004 and
     * confirmed by the right soft key or 0x40020; choosing the second row sets resultFlag to 1.
     */
    public static final void soundPromptState(final int n) {
        if (n == 0) {
            GameCore.tempValues = new int[1];
            MenuScreens.resultFlag = 0;
            GameCore.tempValues[0] = 0;
            if (MenuScreens.textSlotA == 211) {
                GameCore.tempValues[0] = 1;
            }
            MenuScreens.introTimer = 0;
            MenuScreens.introPhase = 0;
        }
        if (n == 1) {
            if (MenuScreens.introPhase == 0) {
                MenuScreens.introTimer = (int)(MenuScreens.introTimer + GameCore.frameTime);
                if (MenuScreens.introTimer > 4000) {
                    MenuScreens.introPhase = 1;
                    // Clears Resources.playing when the question appears.
                    Resources.playing = false;
                    GameCore.setSoftKeys(-5, -3);
                }
            }
            else {
                GameCore.updateSoftKeys();
                if (GameCore.softKeyAction == 2 || (GameCore.keysPressed & 0x40020) != 0x0) {
                    if (GameCore.tempValues[0] == 1) {
                        MenuScreens.resultFlag = 1;
                    }
                    else {
                        MenuScreens.resultFlag = 0;
                    }
                    GameCore.nextState();
                }
                else if ((GameCore.keysPressed & 0x20100) != 0x0 || (GameCore.keysPressed & 0x4004) != 0x0) {
                    GameCore.tempValues[0] = (GameCore.tempValues[0] + 1) % 2;
                }
            }
        }
        if (n == 2) {
            GameCore.graphics.setClip(0, 0, 128, 149);
            GameCore.graphics.setColor(0);
            GameCore.graphics.fillRect(0, 0, 128, 149);
            if (MenuScreens.introPhase == 0) {
                GameCore.drawStageBackground(GameCore.currentStage, 15, 133);
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[209], 64, 74, 112, 119, 0, true);
            }
            else {
                GameCore.drawStageBackground(GameCore.currentStage, 47, 101);
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[MenuScreens.textSlotA], 64, 61, 128, 50, 0, true);
                GameCore.graphics.setColor(11250603);
                // Highlight bar behind row one at y 74 or row two at y 84.
                int n4 = -1;
                if (GameCore.tempValues[0] == 1) {
                    n4 = 9;
                }
                GameCore.graphics.fillRect(0, 75 + n4, 128, 9);
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[MenuScreens.textSlotB], 64, 75, 17);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[MenuScreens.textSlotC], 64, 85, 17);
                GameCore.drawSoftKeys();
            }
        }
        if (n == 3) {
            GameCore.setSoftKeys(-5, -5);
        }
    }
    
    /**
     * Help browser over seven categories (five stages with four entries, two modes with three)
     * whose titles and descriptions come from optionLabels; opened from the pause menu it starts
     * on the current game and draws over the paused screen.
     */
    public static final void helpState(final int n) {
        if (n == 0) {
            MenuScreens.optionLabels = new String[59];
            MenuScreens.menuIndexes = new int[5];
            GameCore.setSoftKeys(-2, -5);
            // Outside pause the browser starts at category 0, entry 0.
            if (!MenuScreens.menuActive) {
                MenuScreens.menuIndexes[1] = (MenuScreens.menuIndexes[0] = 0);
            }
            else if (GameCore.gameMode == 1) {
                MenuScreens.menuIndexes[0] = 5;
                if (GameCore.currentStage == 0) {
                    MenuScreens.menuIndexes[1] = 0;
                }
                if (GameCore.currentStage == 3) {
                    if (GameCore.currentLevel == 0) {
                        MenuScreens.menuIndexes[1] = 1;
                    }
                    else {
                        MenuScreens.menuIndexes[1] = 2;
                    }
                }
            }
            else if (GameCore.gameMode == 2) {
                MenuScreens.menuIndexes[0] = 6;
                if (GameCore.currentStage == 1) {
                    MenuScreens.menuIndexes[1] = 1;
                }
                else if (GameCore.currentStage == 4) {
                    MenuScreens.menuIndexes[1] = 0;
                }
                else if (GameCore.currentStage == 0) {
                    MenuScreens.menuIndexes[1] = 2;
                }
            }
            else {
                MenuScreens.menuIndexes[0] = GameCore.currentStage;
                MenuScreens.menuIndexes[1] = GameCore.currentLevel;
            }
            MenuScreens.optionLabels[0] = GameCore.texts[62];
            MenuScreens.optionLabels[1] = GameCore.texts[63];
            MenuScreens.optionLabels[2] = GameCore.texts[64];
            MenuScreens.optionLabels[3] = GameCore.texts[65];
            MenuScreens.optionLabels[4] = GameCore.texts[66];
            MenuScreens.optionLabels[5] = GameCore.texts[616];
            MenuScreens.optionLabels[6] = GameCore.texts[617];
            // Titles 7 to 26 are level texts 0 to 19; descriptions 33 to 52 join texts 162+i and
            // 187+i with "||".
            for (int i = 0; i < 20; ++i) {
                MenuScreens.optionLabels[7 + i] = GameCore.texts[0 + i];
                MenuScreens.optionLabels[33 + i] = GameCore.texts[162 + i] + "||" + GameCore.texts[187 + i];
            }
            MenuScreens.optionLabels[27] = GameCore.texts[0];
            MenuScreens.optionLabels[28] = GameCore.texts[12];
            MenuScreens.optionLabels[29] = GameCore.texts[15];
            MenuScreens.optionLabels[30] = GameCore.texts[18];
            MenuScreens.optionLabels[31] = GameCore.texts[7];
            MenuScreens.optionLabels[32] = GameCore.texts[3];
            MenuScreens.optionLabels[53] = GameCore.texts[699] + "||" + GameCore.texts[187];
            MenuScreens.optionLabels[54] = GameCore.texts[697] + "||" + GameCore.texts[199];
            MenuScreens.optionLabels[55] = GameCore.texts[698] + "||" + GameCore.texts[202];
            MenuScreens.optionLabels[56] = GameCore.texts[180] + "||" + GameCore.texts[205];
            MenuScreens.optionLabels[57] = GameCore.texts[169] + "||" + GameCore.texts[194];
            MenuScreens.optionLabels[58] = GameCore.texts[165] + "||" + GameCore.texts[190];
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].measure(MenuScreens.optionLabels[0 + MenuScreens.menuIndexes[0]]);
            MenuScreens.menuIndexes[4] = Resources.textWidth;
        }
        if (n == 1) {
            GameCore.updateSoftKeys();
            if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0 && !MenuScreens.menuActive) {
                Resources.playing = false;
                int n2 = 2;
                if ((GameCore.keysPressed & 0x8010) != 0x0) {
                    n2 = 1;
                    // With the category line focused the category wraps 0 to 6 and the entry
                    // resets to 0; with the entry line focused the entry wraps within 3 or 4.
                    if (MenuScreens.menuIndexes[3] == 0) {
                        MenuScreens.menuIndexes[1] = 0;
                        if (--MenuScreens.menuIndexes[0] < 0) {
                            MenuScreens.menuIndexes[0] = 6;
                        }
                    }
                    else if (MenuScreens.menuIndexes[0] == 5 || MenuScreens.menuIndexes[0] == 6) {
                        if (--MenuScreens.menuIndexes[1] < 0) {
                            MenuScreens.menuIndexes[1] = 2;
                        }
                    }
                    else if (--MenuScreens.menuIndexes[1] < 0) {
                        MenuScreens.menuIndexes[1] = 3;
                    }
                    // Description scroll restarts on any change.
                    MenuScreens.menuIndexes[2] = 0;
                    MenuScreens.redrawFlag = true;
                }
                else if ((GameCore.keysPressed & 0x10040) != 0x0) {
                    n2 = 1;
                    if (MenuScreens.menuIndexes[3] == 0) {
                        MenuScreens.menuIndexes[1] = 0;
                        if (++MenuScreens.menuIndexes[0] >= 7) {
                            MenuScreens.menuIndexes[0] = 0;
                        }
                    }
                    else if (MenuScreens.menuIndexes[0] == 5 || MenuScreens.menuIndexes[0] == 6) {
                        if (++MenuScreens.menuIndexes[1] >= 3) {
                            MenuScreens.menuIndexes[1] = 0;
                        }
                    }
                    else if (++MenuScreens.menuIndexes[1] >= 4) {
                        MenuScreens.menuIndexes[1] = 0;
                    }
                    MenuScreens.menuIndexes[2] = 0;
                    MenuScreens.redrawFlag = true;
                }
                else if ((GameCore.keysPressed & 0x4004) != 0x0) {
                    n2 = 1;
                    // Keys in 0x4004 and 0x20100 switch focus between the two lines.
                    if (--MenuScreens.menuIndexes[3] < 0) {
                        MenuScreens.menuIndexes[3] = 1;
                    }
                }
                else if ((GameCore.keysPressed & 0x20100) != 0x0) {
                    n2 = 1;
                    if (++MenuScreens.menuIndexes[3] >= 2) {
                        MenuScreens.menuIndexes[3] = 0;
                    }
                }
                // Sleeps 200 ms before the click sound when no soft key acted.
                if (GameCore.softKeyAction == 0 && n2 == 1) {
                    try {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException ex) {}
                    GameCore.playSound(n2);
                }
                GameCore.fonts[1].setPalette(6);
                if (MenuScreens.menuIndexes[3] == 0) {
                    GameCore.fonts[1].measure(MenuScreens.optionLabels[0 + MenuScreens.menuIndexes[0]]);
                }
                else {
                    // Title index: 7 + 4*category for stages or 7 + 20 + 3*(category-5) for modes,
                    // plus the entry; category 6 entry 2 gives 32.
                    final int n3 = 7 + ((MenuScreens.menuIndexes[0] < 5) ? (4 * MenuScreens.menuIndexes[0]) : (20 + 3 * (MenuScreens.menuIndexes[0] - 5))) + MenuScreens.menuIndexes[1];
                    GameCore.fonts[1].measure(MenuScreens.optionLabels[n3]);
                }
                MenuScreens.menuIndexes[4] = Resources.textWidth;
            }
            if (GameCore.softKeyAction == 1) {
                if (!MenuScreens.menuActive) {
                    GameCore.nextSubState = 0;
                }
                GameCore.popState();
                GameCore.setSoftKeys(-5, -3);
            }
        }
        if (n == 2) {
            int n4 = 0;
            if (MenuScreens.menuActive) {
                // In pause the title comes from the level code two slots above stackTop on the
                // 32-entry stack.
                GameCore.drawTitleBar(GameCore.graphics, GameCore.texts[0 + GameCore.stateStack[(GameCore.stackTop + 2) % 32] - 15]);
                GameCore.drawPauseBackground();
                GameCore.drawPauseOverlay();
                GameCore.drawFrameBox(0, 29, 128, 90);
            }
            else {
                if (MenuScreens.redrawFlag) {
                    GameCore.drawStageBackground(GameCore.currentStage, 0, 149);
                }
                else {
                    GameCore.setupSkyGradient(4355327, 4553983, 90, 175, 43, 65, 2);
                    GameCore.drawSkyDecoration();
                }
                GameCore.drawBackground(0, false);
            }
            if (!MenuScreens.menuActive) {
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[35], 64, 4, 17);
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.optionLabels[0 + MenuScreens.menuIndexes[0]], 64, 20, 17);
                GameCore.fonts[10].setPalette(0);
                if (MenuScreens.menuIndexes[3] == 0) {
                    GameCore.drawArrow(GameCore.fonts[10], 3, 64 - MenuScreens.menuIndexes[4] / 2 - 3, 23, -1, 0, 8);
                    GameCore.drawArrow(GameCore.fonts[10], 2, 64 + MenuScreens.menuIndexes[4] / 2 + 2, 23, 1, 0, 8);
                }
                GameCore.fonts[1].setPalette(6);
                final int n6 = 7 + ((MenuScreens.menuIndexes[0] < 5) ? (4 * MenuScreens.menuIndexes[0]) : (20 + 3 * (MenuScreens.menuIndexes[0] - 5))) + MenuScreens.menuIndexes[1];
                GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.optionLabels[n6], 64, 30, 17);
                if (MenuScreens.menuIndexes[3] == 1) {
                    // On platform type 7 the left arrow is moved 15 pixels further left.
                    if (GameCore.platformType == 7) {
                        GameCore.drawArrow(GameCore.fonts[10], 3, 64 - MenuScreens.menuIndexes[4] / 2 - 3 - 15, 33, -1, 0, 8);
                    }
                    else {
                        GameCore.drawArrow(GameCore.fonts[10], 3, 64 - MenuScreens.menuIndexes[4] / 2 - 3, 33, -1, 0, 8);
                    }
                    GameCore.drawArrow(GameCore.fonts[10], 2, 64 + MenuScreens.menuIndexes[4] / 2 + 2, 33, 1, 0, 8);
                }
                n4 = 14;
                GameCore.accentColor = 16089387;
                GameCore.panelColor = 6858447;
            }
            if (MenuScreens.redrawFlag) {
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].setPalette(6);
                // Description index is the title index plus 26, e.g. category 1 entry 3 gives
                // 33+4+3 = 40.
                final int n7 = 33 + ((MenuScreens.menuIndexes[0] < 5) ? (4 * MenuScreens.menuIndexes[0]) : (20 + 3 * (MenuScreens.menuIndexes[0] - 5))) + MenuScreens.menuIndexes[1];
                // The description scrolls one pixel per paint while text remains and restarts at
                // 0.
                if (GameCore.fonts[1].drawWrapped(GameCore.graphics, MenuScreens.optionLabels[n7], 64, 74 + (MenuScreens.menuActive ? 2 : ((44 - n4) / 2 + 0)), MenuScreens.menuActive ? 115 : 115, MenuScreens.menuActive ? 72 : (149 - n4 - 44), MenuScreens.menuIndexes[2], true) > 0) {
                    ++MenuScreens.menuIndexes[2];
                }
                else {
                    MenuScreens.menuIndexes[2] = 0;
                }
                MenuScreens.redrawFlag = true;
            }
            GameCore.drawSoftKeys();
        }
        if (n == 3) {
            MenuScreens.optionLabels = null;
            MenuScreens.menuIndexes = null;
            MenuScreens.redrawFlag = true;
        }
    }
    
    /**
     * Best scores browser: five categories with four entries each, showing the three difficulty
     * records of the selected entry; opened from the pause menu it draws inside a framed box.
     */
    public static final void recordsState(final int n) {
        if (n == 0) {
            MenuScreens.subMenuLabels = new String[25];
            MenuScreens.subMenuIndexes = new int[14];
            GameCore.setSoftKeys(-2, -5);
            GameCore.resetMessage();
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.setMessage("", GameCore.texts[76]);
            GameCore.addMessageIcon(0, 1);
            GameCore.addMessageIcon(3, 1);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
            // Starts at category 0, entry 0.
            MenuScreens.subMenuIndexes[1] = (MenuScreens.subMenuIndexes[0] = 0);
            MenuScreens.subMenuLabels[0] = GameCore.texts[62];
            MenuScreens.subMenuLabels[1] = GameCore.texts[63];
            MenuScreens.subMenuLabels[2] = GameCore.texts[64];
            MenuScreens.subMenuLabels[3] = GameCore.texts[65];
            MenuScreens.subMenuLabels[4] = GameCore.texts[66];
            for (int i = 0; i < 20; ++i) {
                MenuScreens.subMenuLabels[5 + i] = GameCore.texts[0 + i];
            }
            GameCore.fonts[1].measure(MenuScreens.subMenuLabels[0 + MenuScreens.subMenuIndexes[0]]);
            // 14 extra pixels leave room for the arrows.
            MenuScreens.subMenuIndexes[4] = Resources.textWidth + 14;
        }
        if (n == 1) {
            if (!MenuScreens.menuActive) {
                GameCore.updateMessage();
            }
            GameCore.updateSoftKeys();
            if (GameCore.softKeyAction == 1) {
                if (!MenuScreens.menuActive) {
                    GameCore.nextSubState = 0;
                }
                GameCore.popState();
            }
            if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                int n2 = -1;
                if ((GameCore.keysPressed & 0x8010) != 0x0) {
                    n2 = 1;
                    // Category wraps 0 to 4 and resets the entry; entries wrap 0 to 3.
                    if (MenuScreens.subMenuIndexes[3] == 0) {
                        MenuScreens.subMenuIndexes[1] = 0;
                        if (--MenuScreens.subMenuIndexes[0] < 0) {
                            MenuScreens.subMenuIndexes[0] = 4;
                        }
                    }
                    else if (--MenuScreens.subMenuIndexes[1] < 0) {
                        MenuScreens.subMenuIndexes[1] = 3;
                    }
                }
                else if ((GameCore.keysPressed & 0x10040) != 0x0) {
                    n2 = 1;
                    if (MenuScreens.subMenuIndexes[3] == 0) {
                        MenuScreens.subMenuIndexes[1] = 0;
                        if (++MenuScreens.subMenuIndexes[0] >= 5) {
                            MenuScreens.subMenuIndexes[0] = 0;
                        }
                    }
                    else if (++MenuScreens.subMenuIndexes[1] >= 4) {
                        MenuScreens.subMenuIndexes[1] = 0;
                    }
                }
                else if ((GameCore.keysPressed & 0x4004) != 0x0) {
                    n2 = 1;
                    if (--MenuScreens.subMenuIndexes[3] < 0) {
                        MenuScreens.subMenuIndexes[3] = 1;
                    }
                }
                else if ((GameCore.keysPressed & 0x20100) != 0x0) {
                    n2 = 1;
                    if (++MenuScreens.subMenuIndexes[3] >= 2) {
                        MenuScreens.subMenuIndexes[3] = 0;
                    }
                }
                if (n2 != -1 && GameCore.softKeyAction == 0) {
                    GameCore.playSound(n2);
                }
                if (MenuScreens.subMenuIndexes[3] == 0) {
                    GameCore.fonts[1].measure(MenuScreens.subMenuLabels[0 + MenuScreens.subMenuIndexes[0]]);
                    GameCore.setMessage("", GameCore.texts[76]);
                }
                else {
                    // Entry label index 5 + 4*category + entry.
                    GameCore.fonts[1].measure(MenuScreens.subMenuLabels[5 + 4 * MenuScreens.subMenuIndexes[0] + MenuScreens.subMenuIndexes[1]]);
                    GameCore.setMessage("", GameCore.texts[75]);
                }
                MenuScreens.subMenuIndexes[4] = Resources.textWidth + 14;
            }
        }
        if (n == 2) {
            if (MenuScreens.menuActive) {
                GameCore.drawFrameBox(20, 29, 88, 90);
            }
            else {
                GameCore.graphics.setClip(0, 0, 128, 149);
                GameCore.drawBackground(0, false);
                GameCore.graphics.setClip(0, 16, 128, 133);
                fillGradient(GameCore.graphics, 12254207, 3187197, 0, 149, 6);
                GameCore.graphics.setClip(0, 0, 128, 149);
                GameCore.fonts[1].setPalette(6);
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.clockText, 126, 4, 24);
            }
            if (MenuScreens.subMenuIndexes[3] == 0) {
                GameCore.fonts[1].setPalette(10);
            }
            else {
                GameCore.fonts[1].setPalette(6);
            }
            GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.subMenuLabels[0 + MenuScreens.subMenuIndexes[0]], 64, 23, 17);
            GameCore.fonts[10].setPalette(0);
            if (MenuScreens.subMenuIndexes[3] == 0) {
                GameCore.drawArrow(GameCore.fonts[10], 3, 64 - MenuScreens.subMenuIndexes[4] / 2 - 2, 26, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 64 + MenuScreens.subMenuIndexes[4] / 2 + 2, 26, 1, 0, 8);
            }
            if (MenuScreens.subMenuIndexes[3] == 1) {
                GameCore.fonts[1].setPalette(10);
            }
            else {
                GameCore.fonts[1].setPalette(6);
            }
            GameCore.fonts[1].drawString(GameCore.graphics, MenuScreens.subMenuLabels[5 + 4 * MenuScreens.subMenuIndexes[0] + MenuScreens.subMenuIndexes[1]], 64, 33, 17);
            if (MenuScreens.subMenuIndexes[3] == 1) {
                GameCore.drawArrow(GameCore.fonts[10], 3, 64 - MenuScreens.subMenuIndexes[4] / 2 - 2, 36, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 64 + MenuScreens.subMenuIndexes[4] / 2 + 2, 36, 1, 0, 8);
            }
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[36], 64, 47, 17);
            GameCore.fonts[1].setPalette(6);
            for (int i = 0; i < 3; ++i) {
                GameCore.fonts[1].drawString(GameCore.graphics, GameCore.texts[79 + i], 21, 61 + i * 10, 20);
            }
            GameCore.fonts[1].setPalette(6);
            for (int j = 0; j < 3; ++j) {
                // Record ints at 391 + ((category*4 + entry)*3 + difficulty)*4, the same layout
                // the result screen writes.
                GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.readInt(391 + ((MenuScreens.subMenuIndexes[0] * 4 + MenuScreens.subMenuIndexes[1]) * 3 + j) * 4), 107, 61 + j * 10, 24);
            }
            if (!MenuScreens.menuActive) {
                GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
            }
            GameCore.drawSoftKeys();
        }
        if (n == 3) {
            GameCore.setSoftKeys(-2, -3);
            MenuScreens.subMenuLabels = null;
            MenuScreens.subMenuIndexes = null;
        }
    }
    
    /**
     * Profile editor: sub-states 0 and 1 enter the name (string 7), 2 and 3 pick one of two
     * options (byte 13), 4 and 5 enter an eight-digit date (bytes 16, 17 and short 14). With
     * savedState -1 it walks through all three; with savedState 0 or more it edits one field and
     * returns with returnAction 2; phase 3 writes the save.
     */
    public static final void profileState(final int n) {
        if (n == 0) {
            // State 6 is queued under the editor unless it is the current state.
            if (GameCore.getState() != 6) {
                GameCore.pushState(6, true);
            }
            GameCore.nextSubState = 0;
            GameCore.tempTexts = new String[3];
            GameCore.tempValues = new int[13];
            if (MenuScreens.savedState >= 0) {
                GameCore.nextSubState = MenuScreens.savedState;
            }
            else if (MenuScreens.savedState != -2) {
                GameCore.nextSubState = 0;
            }
            GameCore.reloadProfile();
            GameCore.resetMessage();
            GameCore.setMessage("", "");
            GameCore.setMessageOrigin(111, 139);
            GameCore.setMessageWidth(22, 192);
            GameCore.setMessageHeight(22, 130);
            GameCore.addMessageIcon(0, 0);
            GameCore.finishMessageLayout();
            GameCore.setMessageVisible(true);
        }
        if (n == 1) {
            GameCore.updateSoftKeys();
            GameCore.updateMessage();
            GameCore.subState = GameCore.nextSubState;
            switch (GameCore.subState) {
                case 0: {
                    if (GameCore.readByte(811) == 1) {
                        GameCore.setMessage("", GameCore.texts[340]);
                    }
                    else {
                        GameCore.setMessage("", GameCore.texts[701]);
                    }
                    GameCore.setMessageWidth(22, 130);
                    // The buffer is reused across visits and refilled from the stored name.
                    if (MenuScreens.nameBuffer == null) {
                        MenuScreens.nameBuffer = new StringBuffer(GameCore.readString(7));
                    }
                    else {
                        MenuScreens.nameBuffer.delete(0, MenuScreens.nameBuffer.length());
                        MenuScreens.nameBuffer.append(GameCore.readString(7));
                    }
                    MenuScreens.nameSnapshot = null;
                    // previousName is what the blinking caret alternates with.
                    GameCore.previousName = GameCore.readString(7);
                    GameCore.beginTextInput();
                    GameCore.tempValues[0] = 0;
                    GameCore.tempValues[1] = 0;
                    GameCore.tempValues[2] = MenuScreens.nameBuffer.length();
                    GameCore.setSoftKeys(-5, -5);
                    GameCore.tempValues[12] = 0;
                    GameCore.tempTexts[0] = GameCore.texts[338];
                    GameCore.tempTexts[1] = GameCore.texts[216];
                    GameCore.tempTexts[2] = GameCore.texts[341];
                    GameCore.nextSubState = 1;
                    break;
                }
                case 1: {
                    // A non-empty name is saved on the right soft key or when tempValues[12] is 1.
                    if (MenuScreens.nameBuffer.length() > 0 && (GameCore.softKeyAction == 2 || GameCore.tempValues[12] == 1)) {
                        GameCore.writeString(7, MenuScreens.nameBuffer.toString());
                        if (MenuScreens.savedState >= 0) {
                            GameCore.returnAction = 2;
                            GameCore.nextState();
                        }
                        else {
                            GameCore.nextSubState = 2;
                        }
                    }
                    else if (GameCore.softKeyAction == 1 && MenuScreens.savedState >= 0) {
                        GameCore.returnAction = 2;
                        GameCore.nextState();
                    }
                    final int length = MenuScreens.nameBuffer.length();
                    int length2 = 0;
                    if (MenuScreens.nameSnapshot != null) {
                        length2 = MenuScreens.nameSnapshot.length();
                    }
                    // refresh the soft keys when the name becomes empty or non-empty
                    if (length != length2 || MenuScreens.nameSnapshot == null) {
                        // Left key -2 when editing a single field (so it can go back), -5
                        // otherwise; the right key is -5 while the name is empty and -3 once it
                        // has text.
                        final int n2 = (MenuScreens.savedState >= 0) ? -2 : -5;
                        int n3 = -3;
                        boolean b = false;
                        if (length == 0 && (length2 > 0 || MenuScreens.nameSnapshot == null)) {
                            n3 = -5;
                            b = true;
                        }
                        else if (length >= 0 && length2 == 0) {
                            b = true;
                        }
                        if (b) {
                            GameCore.setSoftKeys(n2, n3);
                        }
                        MenuScreens.nameSnapshot = MenuScreens.nameBuffer.toString();
                    }
                    GameCore.updateTextInput();
                    // The buffer mirrors the input text after each update.
                    MenuScreens.nameBuffer.delete(0, MenuScreens.nameBuffer.length());
                    MenuScreens.nameBuffer.append(GameCore.inputText);
                    break;
                }
                case 2: {
                    GameCore.setMessage("", GameCore.texts[349]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.tempTexts[0] = GameCore.texts[344];
                    GameCore.tempTexts[1] = GameCore.texts[345];
                    // A stored 2 is shown as option 0.
                    GameCore.tempValues[0] = ((GameCore.readByte(13) == 2) ? 0 : GameCore.readByte(13));
                    GameCore.nextSubState = 3;
                    break;
                }
                case 3: {
                    if (GameCore.softKeyAction == 2 || (GameCore.keysPressed & 0x40020) != 0x0) {
                        GameCore.writeByte(13, GameCore.tempValues[0]);
                        if (MenuScreens.savedState >= 0) {
                            GameCore.returnAction = 2;
                            GameCore.nextState();
                        }
                        else {
                            GameCore.nextSubState = 4;
                        }
                    }
                    else if (GameCore.softKeyAction == 1) {
                        // Back returns only when savedState is above 0; otherwise it goes to the
                        // name step.
                        if (MenuScreens.savedState > 0) {
                            GameCore.returnAction = 2;
                            GameCore.nextState();
                        }
                        else {
                            GameCore.nextSubState = 0;
                        }
                    }
                    if ((GameCore.keysPressed & 0x4004) != 0x0 || (GameCore.keysPressed & 0x8010) != 0x0 || (GameCore.keysPressed & 0x20100) != 0x0 || (GameCore.keysPressed & 0x10040) != 0x0) {
                        // Any direction key flips between options 0 and 1.
                        GameCore.tempValues[0] = (GameCore.tempValues[0] + 1 & 1);
                    }
                    break;
                }
                case 4: {
                    GameCore.setMessage("", GameCore.texts[347]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.tempTexts[0] = GameCore.texts[347];
                    short q = GameCore.readShort(14);
                    // The unset year 1900 is shown as 1980.
                    if (q == 1900) {
                        q = 1980;
                    }
                    // Eight digits: tempValues[3], [4] from byte 16, [5], [6] from byte 17, [7] to
                    // [10] the year, e.g. 1985 gives 1, 9, 8, 5.
                    GameCore.tempValues[7] = q / 1000;
                    GameCore.tempValues[8] = q / 100 % 10;
                    GameCore.tempValues[9] = q / 10 % 10;
                    GameCore.tempValues[10] = q % 10;
                    final byte p = GameCore.readByte(16);
                    GameCore.tempValues[3] = p / 10;
                    GameCore.tempValues[4] = p % 10;
                    final byte p2 = GameCore.readByte(17);
                    GameCore.tempValues[5] = p2 / 10;
                    GameCore.tempValues[6] = p2 % 10;
                    GameCore.tempValues[11] = 0;
                    GameCore.nextSubState = 5;
                    break;
                }
                case 5: {
                    // Saves on the right soft key, or on key 0x40000 when the cursor is on the
                    // last digit (7).
                    if (GameCore.softKeyAction == 2 || (GameCore.tempValues[11] == 7 && (GameCore.keysPressed & 0x40000) != 0x0)) {
                        final int n4 = GameCore.tempValues[7] * 1000 + GameCore.tempValues[8] * 100 + GameCore.tempValues[9] * 10 + GameCore.tempValues[10];
                        final int n5 = GameCore.tempValues[3] * 10 + GameCore.tempValues[4];
                        final int n6 = GameCore.tempValues[5] * 10 + GameCore.tempValues[6];
                        GameCore.writeShort(14, n4);
                        GameCore.writeByte(16, n5);
                        GameCore.writeByte(17, n6);
                        if (MenuScreens.savedState >= 0) {
                            GameCore.returnAction = 2;
                        }
                        GameCore.nextState();
                    }
                    else if (GameCore.softKeyAction == 1) {
                        if (MenuScreens.savedState > 0) {
                            GameCore.returnAction = 2;
                            GameCore.nextState();
                        }
                        else {
                            GameCore.nextSubState = 2;
                        }
                    }
                    if ((GameCore.keysPressed | GameCore.keysRepeated) != 0x0) {
                        if ((GameCore.keysPressed & 0x4000) != 0x0 || (GameCore.keysRepeated & 0x4000) != 0x0 || (GameCore.keysPressed & 0x20000) != 0x0 || (GameCore.keysRepeated & 0x20000) != 0x0) {
                            int n7 = -1;
                            if ((GameCore.keysPressed & 0x4000) != 0x0 || (GameCore.keysRepeated & 0x4000) != 0x0) {
                                n7 = 1;
                            }
                            final int w = GameCore.tempValues[11];
                            // Digit rolls with wraparound: 0 minus 1 gives (0 - 1 + 10) % 10 = 9;
                            // fixDateDigit then adjusts that position.
                            GameCore.tempValues[3 + w] = (GameCore.tempValues[3 + w] + n7 + 10) % 10;
                            GameCore.fixDateDigit(w);
                        }
                        else if ((GameCore.keysPressed & 0x8000) != 0x0) {
                            // The cursor moves between 0 and 7 and stops at the ends.
                            if (--GameCore.tempValues[11] < 0) {
                                GameCore.tempValues[11] = 0;
                            }
                        }
                        else if ((GameCore.keysPressed & 0x10000) != 0x0 || (GameCore.keysPressed & 0x40000) != 0x0) {
                            if (++GameCore.tempValues[11] > 7) {
                                GameCore.tempValues[11] = 7;
                            }
                        }
                        else if ((GameCore.keysPressed & 0x3FF) != 0x0) {
                            final int w2 = GameCore.tempValues[11];
                            GameCore.storeDigit(GameCore.tempValues[3 + w2]);
                            GameCore.tempValues[3 + w2] = GameCore.readDigitKey(9);
                            GameCore.fixDateDigit(w2);
                            if (++GameCore.tempValues[11] > 7) {
                                GameCore.tempValues[11] = 7;
                            }
                        }
                    }
                    break;
                }
            }
        }
        if (n == 2) {
            GameCore.drawBackground(0, false);
            GameCore.graphics.setClip(0, 16, 128, 133);
            fillGradient(GameCore.graphics, 12254207, 3187197, 0, 149, 6);
            GameCore.graphics.setClip(0, 0, 128, 149);
            switch (GameCore.subState) {
                case 0:
                case 1: {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[0], 64, 17 + 5, 17);
                    // The name box is clipped to 58 by 11 pixels and the text centred by its
                    // measured width.
                    GameCore.graphics.setClip(35, 32, 58, 11);
                    GameCore.graphics.setColor(3165023);
                    GameCore.graphics.drawRect(35, 32, 57, 10);
                    GameCore.graphics.setColor(10470638);
                    GameCore.graphics.fillRect(36, 33, 56, 9);
                    // The caret blinks by alternating inputText with previousName.
                    final String s = (GameCore.caretTick % 2 == 0) ? GameCore.inputText : GameCore.previousName;
                    GameCore.fonts[1].measure(GameCore.inputText);
                    final int c = Resources.textWidth;
                    GameCore.fonts[1].drawString(GameCore.graphics, s, 64 - c / 2, 34, 20);
                    GameCore.graphics.setClip(0, 0, 128, 149);
                    GameCore.fonts[1].drawWrappedAligned(GameCore.graphics, GameCore.texts[339], 64, 74, 115, 149, 0, true, 17);
                    break;
                }
                case 2:
                case 3: {
                    int n9 = 0;
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[0], 60, 54, 40);
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[1], 60, 60, 24);
                    GameCore.graphics.setColor(10066346);
                    GameCore.graphics.drawRect(68, 49, 6, 6);
                    GameCore.graphics.drawRect(68, 60, 6, 6);
                    GameCore.graphics.setColor(16777164);
                    GameCore.graphics.fillRect(69, 50, 5, 5);
                    GameCore.graphics.fillRect(69, 61, 5, 5);
                    // A mark shows beside the selected option.
                    if (GameCore.tempValues[0] == 0) {
                        GameCore.fonts[2].drawFrame(GameCore.graphics, 2, 69, 48, n9, n9, n9);
                        break;
                    }
                    GameCore.fonts[2].drawFrame(GameCore.graphics, 2, 69, 59, n9, n9, n9);
                    break;
                }
                case 4:
                case 5: {
                    GameCore.fonts[1].setPalette(6);
                    GameCore.fonts[1].drawString(GameCore.graphics, GameCore.tempTexts[0], 64, 39 + 3, 3);
                    int n10 = 3 + 3 + 3 - 0;
                    int cW2 = 0;
                    // Ten positions: dots at 2 and 5, digit boxes at the other eight, with the
                    // cursor box filled darker and arrows above and below it.
                    for (int n11 = 0; n11 < 10; ++n11) {
                        if (n11 == 2 || n11 == 5) {
                            GameCore.fonts[1].drawString(GameCore.graphics, ".", n10, 58 + 5 + 3, 17);
                        }
                        else {
                            GameCore.graphics.setColor(10066346);
                            GameCore.graphics.drawRect(n10 - 3, 65, 8, 8);
                            if (cW2 == GameCore.tempValues[11]) {
                                GameCore.graphics.setColor(10066346);
                            }
                            else {
                                GameCore.graphics.setColor(16777164);
                            }
                            GameCore.graphics.fillRect(n10 - 3 + 1, 66, 7, 7);
                            // cW2 walks the eight digits while n10 moves 11 pixels per position;
                            // the increment and decrement of n10 nudge the digit one pixel right.
                            GameCore.fonts[1].drawNumber(GameCore.graphics, GameCore.tempValues[3 + cW2++], ++n10, 58 + 5 + 3 + 3 - 3, 17);
                            --n10;
                            if (cW2 - 1 == GameCore.tempValues[11]) {
                                GameCore.drawArrow(GameCore.fonts[2], 5, n10 - 0, 59, 0, -1, 8);
                                GameCore.drawArrow(GameCore.fonts[2], 4, n10 - 0, 79, 0, 1, 8);
                            }
                        }
                        n10 += 9 + 2;
                    }
                    break;
                }
            }
            GameCore.drawMessage(GameCore.graphics, GameCore.currentStage, 12 + 25);
            GameCore.drawSoftKeys();
        }
        if (n == 3) {
            GameCore.writeSave(true);
            // Back to the full walk for the next visit.
            MenuScreens.savedState = -1;
            MenuScreens.nameSnapshot = null;
        }
    }
    
    /**
     * Confirm popup: shows text messageIndex over the previous screen and pops back with
     * pendingAction 2 for the right soft key or 1 for the left; message 310 has no keys and closes
     * itself after 1500 ms with 2.
     */
    public static final void confirmState(final int n) {
        if (n == 0) {
            MenuScreens.pendingAction = 0;
            MenuScreens.holdTimer = 0;
        }
        if (n == 1) {
            if (MenuScreens.messageIndex == 310) {
                GameCore.setSoftKeys(-5, -5);
                MenuScreens.holdTimer = (int)(MenuScreens.holdTimer + GameCore.frameTime);
                if (MenuScreens.holdTimer > 1500) {
                    MenuScreens.pendingAction = 2;
                    GameCore.popState();
                }
            }
            else {
                GameCore.setSoftKeys(-2, -3);
                GameCore.updateSoftKeys();
                if (GameCore.softKeyAction != 0) {
                    // A soft key only answers when it is shown, i.e. not set to -5.
                    if (GameCore.softKeyAction == 2 && GameCore.rightSoftKey != -5) {
                        MenuScreens.pendingAction = 2;
                        GameCore.popState();
                    }
                    else if (GameCore.softKeyAction == 1 && GameCore.leftSoftKey != -5) {
                        MenuScreens.pendingAction = 1;
                        GameCore.popState();
                    }
                }
            }
        }
        if (n == 2) {
            // Paints the screen underneath by moving stackTop one slot for runPreviousState(2),
            // then restores it so the stack is unchanged.
            final int cz = GameCore.stackTop;
            GameCore.stackTop = (GameCore.stackTop + 1) % 32;
            GameCore.runPreviousState(2);
            GameCore.stackTop = cz;
            GameCore.drawFrameBox(0, 29, 128, 90);
            GameCore.fonts[1].setPalette(6);
            GameCore.fonts[1].drawWrapped(GameCore.graphics, GameCore.texts[MenuScreens.messageIndex], 64, 74, 88, 78, 0, true);
            GameCore.drawSoftKeys();
        }
    }
    
    /**
     * Starts the sound player with text 221 and a platform code, feeds it one code per frame from
     * the pressed key, and advances when handleKey reports done.
     */
    public static final void downloadState(final int n) {
        if (n == 0) {
            GameCore.stopSound();
            // Clears save byte 18, which stops the blinking marker on the main menu row.
            GameCore.writeByte(18, 0);
            GameCore.writeSave(true);
            SoundPlayer.open(GloftMBRC.instance);
            int n3 = 0;
            // Platform types 1 and 2 are swapped; 0 and 3 to 6 pass unchanged and others give 0.
            switch (GameCore.platformType) {
                case 0: {
                    n3 = 0;
                    break;
                }
                case 1: {
                    n3 = 2;
                    break;
                }
                case 2: {
                    n3 = 1;
                    break;
                }
                case 3: {
                    n3 = 3;
                    break;
                }
                case 4: {
                    n3 = 4;
                    break;
                }
                case 5: {
                    n3 = 5;
                    break;
                }
                case 6: {
                    n3 = 6;
                    break;
                }
            }
            SoundPlayer.start(GameCore.texts[221], n3);
        }
        if (n == 1) {
            int n4 = 0;
            // The first matching bit wins; keys 0x2000 and 0x40000 both give 25 and no key gives
            // 0.
            if ((GameCore.keysPressed & 0x4000) != 0x0) {
                n4 = 21;
            }
            else if ((GameCore.keysPressed & 0x20000) != 0x0) {
                n4 = 32;
            }
            else if ((GameCore.keysPressed & 0x8000) != 0x0) {
                n4 = 23;
            }
            else if ((GameCore.keysPressed & 0x10000) != 0x0) {
                n4 = 24;
            }
            else if ((GameCore.keysPressed & 0x2000) != 0x0) {
                n4 = 25;
            }
            else if ((GameCore.keysPressed & 0x40000) != 0x0) {
                n4 = 25;
            }
            else if ((GameCore.keysPressed & 0x1000) != 0x0) {
                n4 = 26;
            }
            else if ((GameCore.keysPressed & 0x1) != 0x0) {
                n4 = 1;
            }
            else if ((GameCore.keysPressed & 0x2) != 0x0) {
                n4 = 2;
            }
            else if ((GameCore.keysPressed & 0x4) != 0x0) {
                n4 = 3;
            }
            else if ((GameCore.keysPressed & 0x8) != 0x0) {
                n4 = 4;
            }
            else if ((GameCore.keysPressed & 0x10) != 0x0) {
                n4 = 5;
            }
            else if ((GameCore.keysPressed & 0x20) != 0x0) {
                n4 = 6;
            }
            else if ((GameCore.keysPressed & 0x40) != 0x0) {
                n4 = 7;
            }
            else if ((GameCore.keysPressed & 0x80) != 0x0) {
                n4 = 8;
            }
            else if ((GameCore.keysPressed & 0x100) != 0x0) {
                n4 = 9;
            }
            else if ((GameCore.keysPressed & 0x200) != 0x0) {
                n4 = 10;
            }
            else if ((GameCore.keysPressed & 0x400) != 0x0) {
                n4 = 11;
            }
            final boolean done = SoundPlayer.handleKey(n4);
            // A pending request from the sound player clears bit 0 of stateFlags.
            if (SoundPlayer.request != null) {
                GameCore.stateFlags &= ~1;
            }
            if (done) {
                GameCore.nextState();
            }
        }
        if (n == 2) {
            SoundPlayer.paint(GameCore.graphics);
        }
    }
    
    /**
     * Draws s with the first font in palette 6 at (n, n2) with anchor n3.
     */
    static final void drawText(final String s, final int n, final int n2, final int n3) {
        GameCore.fonts[1].setPalette(6);
        GameCore.fonts[1].drawString(GameCore.graphics, s, n, n2, n3);
    }
}
