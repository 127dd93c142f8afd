/*
 * Runs three timed memory puzzles: a word puzzle, a digit-row puzzle and a code-entry puzzle, all
 * keeping their state in static fields. runWordStage and runSequenceStage take a phase number: 0
 * reads per-level tables from levels.dat, 1 advances a state machine held in Game.screenTransition
 * and Game.lastAction, 2 draws, and 3 drops the arrays. Each puzzle's setup method must run before
 * its update and draw methods, because they read the rows, words or code it builds. Per-level
 * settings come from interpolateByte and interpolateInt, always keyed with Game.currentLevel + 1.
 * The code-entry puzzle advances its states partly from its draw method.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class SpriteDrawer {

    /**
     * Linear search with value.equals, so value must be non-null. Null entries in a half-filled
     * list never match, which lets callers test for duplicates while an array is still being
     * filled.
     */
    static final boolean contains(String value, String[] list) {
        for (int i = 0; i < list.length; i++) {
            if (value.equals(list[i])) {
                return true;
            }
        }
        return false;
    }

    static int blockLength;
    static int blockIndex = 0;

    /**
     * Group each array of words by their lengths for easy access later on.
     */
    static final void groupWordsByLength() {
        // Two passes over the same parseLeadingInt/getUpperText source: the first finds the
        // longest word, the second sorts each word into the bucket whose index equals its length.
        final int wordTotal = parseLeadingInt();
        // Starting at 1 guarantees at least two buckets even when there are no words. Example:
        // words of lengths 3 and 5 give maxLength 5 and bucketCount 6, indexes 0 to 5.
        int maxLength = 1;
        for (int i = 0; i < wordTotal; i++) {
            final String str = getUpperText(i);
            final int length = str.length();
            if (length > maxLength) {
                maxLength = length;
            }
        }
        // One bucket per length, including the longest one.
        final int bucketCount = ++maxLength;
        final Vector[] arrays = new Vector[bucketCount];

        for (int i = 0; i < bucketCount; i++) {
            arrays[i] = new Vector();
        }
        for (int i = 0; i < wordTotal; i++) {
            final String str2 = getUpperText(i);
            // The index is the word's length, so every word has a bucket because bucketCount is
            // one more than the longest length.
            arrays[str2.length()].addElement(str2);
        }
        // Rows for lengths that have no words stay null rather than empty.
        wordBank = new String[bucketCount][];
        for (int i = 0; i < bucketCount; i++) {
            final int size = arrays[i].size();
            if (size != 0) {
                wordBank[i] = new String[size];
                arrays[i].copyInto(wordBank[i]);
            }
        }
    }
    static int levelTableU[][] = { { 0, 0, 0, 0 }, { 1, 2, 14, 0 }, { 2, 0, 13, 0 }, { 2, 0, 0, 0 }, { 3, 2, 14, 0 }, { 4, 0, 13, 0 }, { 1, 2, 0, 0 }, { 2, 4, 14, 0 }, { 3, 2, 13, 0 } };
    static int branchLayouts[][] = { { 1, 0, 13, 0 }, { 0, 2, 0, 0 }, { 2, 2, 14, 0 }, { 3, 0, 1, 0 }, { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 2, 2, 0, 0 } };
    static int levelTableW[][] = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 }, { 4, 0, 1, 0 }, { 4, 2, 2, 0 }, { 2, 2, 0, 0 }, { 4, 0, 11, 0 }, { 6, 1, 9, 0 } };
    static int layoutE[][] = { { 2, 0, 9, 0 }, { 0, 1, 11, 0 }, { 2, 0, 3, 0 }, { 4, 1, 10, 0 }, { 2, 2, 8, 0 } };
    static int levelTableV[][] = { { 2, 0, 9, 0 }, { 0, 1, 11, 0 }, { 2, 2, 2, 0 }, { 2, 0, 0, 0 }, { 4, 2, 1, 0 }, { 4, 0, 3, 0 }, { 6, 1, 10, 0 }, { 4, 2, 8, 0 } };
    static int[] columnIndex;
    static int layoutH[][] = { { 1, 0, 13, 0 }, { 0, 2, 0, 0 }, { 2, 2, 14, 0 }, { 3, 0, 1, 0 }, { 2, 2, 12, 0 }, { 4, 2, 1, 0 }, { 4, 2, 14, 0 }, { 5, 0, 1, 0 }, { 4, 2, 12, 0 } };
    static int angleTable[][] = { { 0, 0, 0, 0 }, { 1, 2, 14, 0 }, { 2, 0, 13, 0 }, { 3, 2, 14, 0 }, { 3, 2, 1, 0 }, { 0, 4, 12, 0 }, { 2, 4, 1, 0 }, { 2, 4, 14, 0 }, { 3, 2, 13, 0 } };
    /**
     * These seven tables each hold 100 bytes, read in this order by runWordStage phase 0.
     * seedTableC is always the second argument to interpolateByte, and the others give the
     * per-level value.
     */
    static byte seedTableC[];
    static byte wordCounts[];
    static byte guessCounts[];
    static byte hardModeFlags[];
    static byte timeLimits[];
    static byte extraTableA[];
    static byte extraTableB[];
    /**
     * Incremented once per update frame of the word stage.
     */
    static int hoverIndex;
    /**
     * Indexed by word length and built once by groupWordsByLength. It is kept between rounds and
     * cleared only by phase 3.
     */
    static String wordBank[][];
    /**
     * Words previewed this round, all distinct.
     */
    static String wordBank2[];
    static int wordXs[];
    static int wordYs[];
    /**
     * Words offered as answers. answerIndex is the position of the correct one.
     */
    static String candidates[];
    static int answerIndex;
    static boolean hardMode;
    /**
     * False during the preview, true once the answer list is shown.
     */
    static boolean revealing;
    static int timeLimit;
    /**
     * Compared against timeLimit to size the countdown bar in drawWordPuzzle.
     */
    static int elapsedTicks;
    /**
     * Zero at rest. A positive value switches drawWordPuzzle to the answer phase, and a negative
     * one decays toward zero.
     */
    static int slideOffset;
    /**
     * Digit-row tables, 100 bytes each, read by runSequenceStage phase 0. sequenceLengths is the
     * key passed to interpolateByte.
     */
    static byte sequenceLengths[];
    static byte sequenceSeeds[];
    static byte sequenceExtras[];
    static int sequenceFrames;
    /**
     * Always three rows of equal width. Only sequenceRows[targetRow] is the correct pick.
     */
    static int sequenceRows[][];
    static int targetRow;
    /**
     * A shuffled copy of the target row, cycled one digit at a time by updateSequenceGame.
     */
    static int displayDigits[];
    static int displayIndex;
    /**
     * Frames left for the current digit. drawSequence shows the digit only while this is above 1.
     */
    static int displayTimer;
    static int idleFrames;
    /**
     * Starts at 128 each round and is halved every update frame.
     */
    static int shakeAmount;
    /**
     * Code-game tables. codeSeedData is the key for interpolateByte and interpolateInt.
     */
    static byte codeSeedData[];
    static byte codeLengthData[];
    static int levelScores3[];
    static byte hintChanceData[];
    /**
     * Reset to -1 by setCodeStage. drawCodeGame compares it with per-state limits and uses it to
     * blink the cursor.
     */
    static int stageTimer;
    /**
     * Set to 6 on each key press, and counted down by readKeyPress on frames with no press.
     */
    static int keyHoldTimer;
    static int codeLength;
    static String targetCode;
    /**
     * One slot per typed symbol, with "-" marking an empty slot. enteredCount is the next free
     * slot.
     */
    static String enteredDigits[];
    static int timeLimitFrames;
    static int enteredCount;

    /**
     * Pick a word from the bank depending on the current level.
     */
    static final void setupWordPuzzle() {
        // Organise it by length if it hasnt already.
        if (wordBank == null) {
            // The bank is built only once per load, since wordBank is cleared only in phase 3.
            groupWordsByLength();
        }
        Game.randomInRange(3, 6);
        // Number of words shown in the preview.
        final byte wordCount = interpolateByte((byte) (Game.currentLevel + 1), seedTableC, wordCounts);
        Game.randomInRange(3, wordCount);
        // Number of answers offered.
        int guessCount = interpolateByte((byte) (Game.currentLevel + 1), seedTableC, guessCounts);
        // Whether hard mode is on.
        hardMode = interpolateByte((byte) (Game.currentLevel + 1), seedTableC, hardModeFlags) != 0;
        // Time of the preview.
        timeLimit = interpolateByte((byte) (Game.currentLevel + 1), seedTableC, timeLimits) * 100;
        // Dont reveal yet.
        revealing = false;
        // Set up words.
        wordBank2 = new String[wordCount];
        candidates = new String[guessCount];
        // Start picking them.
        for (int i2 = 0; i2 < wordBank2.length; i2++) {
            String string;
            // Continue picking until its not already there.
            while (contains(string = pickRandomWord(), wordBank2)) ;
            wordBank2[i2] = string;
        }
        // Hard mode offers fresh words and hides one previewed word among them.
        if (hardMode) {
            for (int i2 = 0; i2 < candidates.length; i2++) {
                String string;
                // Neither a previewed word nor one already offered.
                while (contains(string = pickRandomWord(), wordBank2) || contains(string, candidates)) ;
                candidates[i2] = string;
            }

            // Find index of real word and index of guess they'll get it right at.
            int index = Game.randomInRange(0, wordBank2.length - 1);
            answerIndex = Game.randomInRange(0, candidates.length - 1);

            // Set string where they'll get it correct.
            candidates[answerIndex] = wordBank2[index];
        } else {
            // Otherwise the answers are the shuffled previews, one of them replaced by a word that was not shown.
            candidates = new String[wordBank2.length];
            for (int t = 0; t < wordBank2.length; t++) {
                candidates[t] = wordBank2[t];
            }

            // Four swaps per candidate on average. A swap is skipped when both picks land on the
            // same slot.
            for (int t = 0; t < candidates.length * 4; t++) {
                final int first = Game.randomInRange(0, candidates.length - 1);
                final int second = Game.randomInRange(0, candidates.length - 1);
                if (first != second) {
                    final String string = candidates[first];
                    candidates[first] = candidates[second];
                    candidates[second] = string;
                }
            }

            // If the guess attempts is more than the number of words, reduce it.
            guessCount = Math.min(wordBank2.length, guessCount);

            // Keeps the first guessCount shuffled previews. Example: previews A,B,C,D with
            // guessCount 3 may shuffle to C,A,D,B and become C,A,D.
            final String[] strArr = candidates;
            candidates = new String[guessCount];
            for (int i = 0; i < guessCount; i++) {
                candidates[i] = strArr[i];
            }

            // Pick an answer that isn't in the previews.
            String string;
            while (contains(string = pickRandomWord(), wordBank2)) ;
            // Pick an index from 0 to the amount of guesses.
            answerIndex = Game.randomInRange(0, candidates.length - 1);
            // Replace the string there with the genuine answer.
            candidates[answerIndex] = string;
        }
        wordXs = new int[wordCount];
        wordYs = new int[wordCount];
        int x0 = 0;
        int y0 = 0;
        // Row gap shrinks with more words: 8 words give min(15, 12) = 12, so rows sit at y 53, 65,
        // … 137. With 5 words, 19 is capped to 15.
        int spacing = Math.min(15, 96 / wordBank2.length);
        // Picks the starting half at random, so the first word can be on either side.
        int side = Game.randomInRange(0, 1);
        // Alternate the words between the left and right half of the screen.
        for (int i10 = 0; i10 < wordCount; i10++) {
            if (side == 0) {
                wordXs[i10] = Game.randomInRange(20, 63);
                side = 1;
            } else {
                wordXs[i10] = Game.randomInRange(65, 108);
                side = 0;
            }
            wordYs[i10] = 53 + i10 * spacing;
        }
        slideOffset = 0;
        // Set the default selection in the middle.
        Game.selectedIndex = guessCount / 2;
    }

    /**
     * Set up the words game manually to restart it.
     */
    static final void resetWordPuzzle() {
        // Clears Game.lastRangeCheck, as the other setups and state changes in this file do,
        // before the new round is built.
        Game.lastRangeCheck = 0;
        setupWordPuzzle();
    }

    /**
     * Draw the current word puzzle.
     */
    static final void drawWordPuzzle() {
        // Preview phase: show the words at their scattered positions.
        if (!revealing) {
            // The bar width is 128 - 128 * elapsedTicks / timeLimit: 128 at the start, 64 halfway,
            // and 0 at the limit. The guard stops it from going negative.
            if (elapsedTicks <= timeLimit) {
                Game.setGradientColors(Game.bannerColors[2], Game.bannerColorsDark[2], 0, 128 - 128 * elapsedTicks / timeLimit, 16, 20, 1);
                Game.fillGradientRows();
            }
            Game.frames[1].setPalette(6);
            drawMessageAt(Game.strings[507], 33);
            // Draw the words.
            for (int i = 0; i < wordBank2.length; i++) {
                // Get the position of it and word drawn there.
                final int x = wordXs[i];
                final int y = wordYs[i];
                final String str = wordBank2[i];
                // Measure the word, it is drawn centred on its position.
                Game.frames[1].measure(str);
                final int textWidth = Resources.textWidth;
                // Restrain it to within the screen.
                final int clampedX = Math.min(Math.max(20 + textWidth / 2, x), 108 - textWidth / 2);
                final int drawX = clampedX + slideOffset * 0;
                Game.frames[1].setPalette(6);
                Game.frames[1].drawString(Game.graphics, wordBank2[i], drawX, y + 0, 3);
            }
        }
        // Answer phase: list the candidates to pick from.
        else {
            final String str;
            if (hardMode) {
                str = Game.strings[508];
            } else {
                str = Game.strings[509];
            }
            // Draw instructions.
            Game.frames[1].setPalette(6);
            // Hard mode and normal mode use different instruction strings because the correct
            // answer differs: a shown word in one, an unshown word in the other.
            drawMessageAt(str, 33);
            // Get position for answers.
            int y = 53;
            int x = 30;
            int spacing = Math.min(15, 96 / wordBank2.length);
            // Draw the answers.
            for (int i = 0; i < candidates.length; i++) {
                // After a wrong pick, highlight the correct answer.
                if (Game.lastAction == 8 && i == answerIndex) {
                    Game.frames[1].setPalette(0);
                }
                else {
                    Game.frames[1].setPalette(6);
                }
                Game.frames[1].drawString(Game.graphics, candidates[i], x + slideOffset * 0, y + slideOffset * 0, 6);
                // If this is highlighted, draw the arrow there.
                if (Game.selectedIndex == i) {
                    // Draw it right next to the text.
                    final int bounce = Game.elapsedMs % 300 / 100;
                    Game.frames[10].drawFrame(Game.graphics, 2, 20 + bounce + slideOffset * 0, y + slideOffset * 0, 0, 0, 0);
                }
                // Get position for answers.
                y += spacing;
            }
        }
        // A negative offset halves toward zero each frame: -128, -64, … -1, then 0, because
        // integer division truncates toward zero. A positive offset switches to the answer phase
        // and restarts at -128.
        if (slideOffset < 0) {
            slideOffset /= 2;
        } else if (slideOffset > 0) {
            slideOffset *= 2;
            revealing = true;
            slideOffset = -128;
            Game.lastRangeCheck = 0;
        }
    }

    /**
     * The phase argument selects one branch: 0 loads tables, 1 updates a frame, 2 draws, 3
     * releases memory. The values are distinct, so only one branch runs per call.
     */
    public static final void runWordStage(int i) {
        if (i == 0) {
            Game.counterTable = new int[3];
            Game.startQuestion();
            try {
                // Skips to this stage's block of levels.dat and reads seven 100-byte tables in
                // field order. A missing resource or a read failure is rethrown as a
                // RuntimeException.
                DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
                stream.skipBytes(8689);
                seedTableC = new byte[100];
                stream.readFully(seedTableC, 0, seedTableC.length);
                wordCounts = new byte[100];
                stream.readFully(wordCounts, 0, wordCounts.length);
                guessCounts = new byte[100];
                stream.readFully(guessCounts, 0, guessCounts.length);
                hardModeFlags = new byte[100];
                stream.readFully(hardModeFlags, 0, hardModeFlags.length);
                timeLimits = new byte[100];
                stream.readFully(timeLimits, 0, timeLimits.length);
                extraTableA = new byte[100];
                stream.readFully(extraTableA, 0, extraTableA.length);
                extraTableB = new byte[100];
                stream.readFully(extraTableB, 0, extraTableB.length);
                stream.close();
            } catch (Exception exception) {
                throw new RuntimeException("levels.dat not found");
            }
            Game.counterTable[0] = 0;
            Game.startQuiz(2, 0);
            // counterTable[2] starts at 3999 and is reset to 0 whenever the timer forces state 1.
            Game.counterTable[2] = 3999;
        }
        if (i == 1) {
            // Copying screenTransition here means a state chosen during one frame is acted on from
            // the next frame.
            Game.lastAction = Game.screenTransition;
            hoverIndex++;
            // The timer is not checked while already in state 1. When Game.updateTimer(true)
            // reports true, the stage is forced into state 1 and the result is committed.
            if (Game.lastAction != 1) {
                if (Game.updateTimer(true)) {
                    Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.counterTable[2] = 0;
                    Game.setSwipe(-5, -5);
                    Game.commitResult();
                }
                Game.updateTurnTimer();
            }
            switch (Game.lastAction) {
                case 0:
                    if (Game.updateQuizState()) {
                        setTimedState(2);
                    }
                    break;
                case 1:
                    // Accumulates elapsed ms. After 1500 ms, or at any key activity,
                    // Game.hasPendingAction is called and its result is ignored.
                    Game.counterTable[2] += Game.frameDeltaMs;
                    if (Game.counterTable[2] >= 1500 || (Game.keysDown | Game.keysRepeating) != 0) {
                        Game.hasPendingAction();
                    }
                    break;
                case 2:
                    if (Game.tickAnimTimer()) {
                        setTimedState(3);
                    }
                    break;
                case 3:
                    // Example: level 50 gives 450 / 100 = 4, and level 11 gives 99 / 100 = 0.
                    Game.counterTable[1] = (Game.currentLevel * 9) / 100;
                    resetWordPuzzle();
                    setTimedState(4);
                    break;
                case 4:
                    // Start the game.
                    setTimedState(9);
                    break;
                // States 7 and 8 follow a right or wrong pick and both lead back to state 3, which
                // sets up a new round. The normal flow is 0, 2, 3, 4, 9.
                case 7:
                case 8:
                    if (Game.tickRecoveryTimer()) {
                        setTimedState(3);
                    }
                    break;
                case 9:
                    updateTimed();
                    break;
            }
        }
        if (i == 2) {
            Game.drawMessageBox(Game.graphics, Game.strings[11]);
            Game.drawTimerDigits();
            // States 0 to 2 draw framework screens instead of the puzzle. All later states draw
            // the puzzle, with a result panel on top for 7 (right) and 8 (wrong).
            if (Game.lastAction == 2 || Game.lastAction == 1 || Game.lastAction == 0) {
                if (Game.lastAction == 1) {
                    Game.drawTitleScreen();
                } else if (Game.lastAction == 0) {
                    Game.drawCurrentScreen(false);
                } else {
                    Game.drawNumberPanel(Game.countdown);
                }
            } else {
                drawWordPuzzle();
            }
            if (Game.lastAction == 7) {
                Game.drawResultPanel(true);
            } else if (Game.lastAction == 8) {
                Game.drawResultPanel(false);
            }
            if (Game.lastAction > 0) {
                Game.drawTurnCounter();
            }
        }
        if (i == 3) {
            // With these nulled, the next phase 0 rereads the tables and the next round rebuilds
            // wordBank.
            seedTableC = null;
            wordCounts = null;
            guessCounts = null;
            hardModeFlags = null;
            timeLimits = null;
            extraTableA = null;
            extraTableB = null;
            wordBank = (String[][]) null;
            wordBank2 = null;
            wordXs = null;
            wordYs = null;
            candidates = null;
        }
    }

    static final void setSequenceStage(int i) {
        Game.screenTransition = i;
        // Starts at -1 so the increment in phase 1 makes it 0 on the first frame of the new state.
        sequenceFrames = -1;
    }

    static final void updateSequenceGame() {
        final int i = Game.selectedIndex;
        // The max row is the amount of rows.
        Game.handleSelection(1, sequenceRows.length);
        // Count frames since the selection last changed.
        idleFrames++;
        if (Game.selectedIndex != i) {
            idleFrames = 0;
        }
        if (Game.fastMode) {
            Game.handleBonusKeys(7);
        }
        // Either key bit in 0x40020 confirms the choice. Picking targetRow leads to state 7, and
        // any other row leads to state 8.
        if ((Game.keysDown & 0x40020) != 0) {
            if (Game.selectedIndex == targetRow) {
                Game.endTurn(true);
                setSequenceStage(7);
            } else {
                Game.endTurn(false);
                setSequenceStage(8);
            }
        }
        // Step through the digits of the target row.
        if (displayTimer <= 0) {
            final int[] array = sequenceRows[targetRow];
            displayIndex++;
            if (displayIndex >= array.length) {
                displayIndex = 0;
            }
            displayTimer = 11;
        }
        displayTimer--;
        if (shakeAmount > 0) {
            // Decays 128, 64, … 1, 0.
            shakeAmount /= 2;
        }
    }

    /**
     * Builds a digit histogram. Every value must be a valid index of array2. Example: [3,3,7] into
     * ten slots gives counts[3] = 2 and counts[7] = 1.
     */
    static final void countValues(int[] array, int[] array2) {
        for (int i = 0; i < array2.length; i++) {
            array2[i] = 0;
        }
        for (int i = 0; i < array.length; i++) {
            array2[array[i]]++;
        }
    }

    /**
     * Compares only the first array.length entries, so array2 must be at least that long.
     */
    static final boolean arraysEqual(int[] array, int[] array2) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    static final void setupSequencePuzzle() {
        Game.lastRangeCheck = 0;
        idleFrames = 0;
        displayIndex = 0;
        displayTimer = 0;
        final int m = 0;

        // Row width and how many digits differ in the other rows.
        byte rowLength = interpolateByte((byte) (Game.currentLevel + 1), sequenceLengths, sequenceSeeds);
        byte changes = interpolateByte((byte) (Game.currentLevel + 1), sequenceLengths, sequenceExtras);

        // The target can be any of the three rows.
        targetRow = Game.randomInRange(0, 2);
        sequenceRows = new int[3][rowLength];

        for (int s = 0; s < 3; s++) {
            sequenceRows[s] = new int[rowLength];
        }
        displayDigits = new int[rowLength];

        // Random digits for the target row.
        for (int i4 = 0; i4 < rowLength; i4++) {
            sequenceRows[targetRow][i4] = Game.randomInRange(0, 9);
        }

        // Digit counts of each row.
        int counts[][] = new int[3][10];
        int n = 0;
        // Populate the rows.
        boolean retry;
        do {
            // Let's assume they're all okay first.
            retry = false;
            // Start from the first.
            for (int r = 0; r < 3 && !retry; r++) {
                // Do not mutate the target row.
                if (r != targetRow) {
                    // Row is a copy of the target at first.
                    for (int z = 0; z < rowLength; z++) {
                        // Decoys are rebuilt from the target on every retry, so only the target
                        // row stays fixed across attempts.
                        sequenceRows[r][z] = sequenceRows[targetRow][z];
                    }
                    // Change some of its digits.
                    for (int c = 0; c < changes; c++) {
                        // Pick a position in the row.
                        final int pos = Game.randomInRange(0, rowLength - 1);
                        // Reroll until it differs from the target row.
                        while (sequenceRows[r][pos] == sequenceRows[targetRow][pos]) {
                            sequenceRows[r][pos] = Game.randomInRange(0, 9);
                        }
                    }
                }
                // Rows are compared by digit counts, not order. Any two rows with the same
                // multiset of digits force a full retry, so the shuffled display matches exactly
                // one row.
                countValues(sequenceRows[r], counts[r]);
                for (int s = 0; s < r; s++) {
                    if (arraysEqual(counts[r], counts[s])) {
                        // Two rows hold the same digits. Try again.
                        retry = true;
                        break;
                    }
                }
            }
        } while (retry);

        // Copy the target row into the display digits, then shuffle them.
        for (int i4 = 0; i4 < rowLength; i4++) {
            displayDigits[i4] = sequenceRows[targetRow][i4];
        }
        // rowLength random swaps scramble the order. The player has to match the row by which
        // digits it holds, not by their sequence.
        for (int i4 = 0; i4 < rowLength; i4++) {
            // Two random positions in the display digits.
            final int first = Game.randomInRange(0, rowLength - 1);
            final int second = Game.randomInRange(0, rowLength - 1);
            // Swap the two positions.
            final int swap = displayDigits[first];

            displayDigits[first] = displayDigits[second];
            displayDigits[second] = swap;
        }
        shakeAmount = 128;
        // Start with the middle row selected.
        Game.selectedIndex = 1;
    }

    static final void drawSequence() {
        int i = 0;
        // Draw the rows available.
        for (int itemIndex = 0; itemIndex < sequenceRows.length; itemIndex++) {
            int unused = 0;
            // Row position...
            int n3 = 79 + itemIndex * 25;
            byte b = 2;
            int j = 4;
            // The selected row flickers.
            if (Game.selectedIndex == itemIndex && Game.lastAction != 8) {
                // A 20-frame cycle draws frame 1 for ten frames and frame 0 for ten frames.
                final int i3 = Game.animFrame % 20;
                if (i3 < 10) {
                    b = 1;
                } else {
                    b = 0;
                }
            }

            // After a wrong pick, highlight the correct row.
            if (Game.lastAction == 8 && itemIndex == targetRow) {
                b = 3;
                j = 1;
            }
            Game.sprites[0].drawFrame(Game.graphics, b, 64, n3, 0, 0, 0);
            Game.frames[5].setPalette(j);
            // Centres the digits on x 64. Example: 4 digits give step 27 and startX 64 - 81 / 2 =
            // 24, so digits sit at 24, 51, 78 and 105.
            final int step = 108 / sequenceRows[itemIndex].length;
            final int startX = 64 - (sequenceRows[itemIndex].length - 1) * step / 2;
            n3 += 0;
            for (int column = 0; column < sequenceRows[itemIndex].length; column++) {
                // Value in the row stored.
                final int value = sequenceRows[itemIndex][column];
                int shake = shakeAmount * 0;
                // Left numbers shift from left.
                if (column < sequenceRows[itemIndex].length / 2) {
                    shake *= -1;
                }
                Game.frames[5].drawString(Game.graphics, "" + value, startX + column * step + shake, n3 - 2, 3);
            }
        }
        // Draw the sequence digit panel box.
        if (displayTimer > 1) {
            Game.frames[4].setPalette(1);
            // Shows the current digit of the shuffled copy, not of the target row itself.
            final int i3 = displayDigits[displayIndex];
            Game.frames[4].drawString(Game.graphics, "" + i3, 69, 24, 3);
        }
        drawMessage(Game.strings[622], 50, 26);
    }

    /**
     * Same phase and state structure as runWordStage, but the states are set through
     * setSequenceStage.
     */
    public static final void runSequenceStage(int i) {
        if (i == 0) {
            Game.counterTable = new int[3];
            Game.startQuestion();
            try {
                DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
                // 9389 - 8689 = 700 = 7 × 100, so these three tables start right after the seven
                // word-stage tables.
                stream.skipBytes(9389);
                sequenceLengths = new byte[100];
                stream.readFully(sequenceLengths, 0, sequenceLengths.length);
                sequenceSeeds = new byte[100];
                stream.readFully(sequenceSeeds, 0, sequenceSeeds.length);
                sequenceExtras = new byte[100];
                stream.readFully(sequenceExtras, 0, sequenceExtras.length);
                stream.close();
            } catch (Exception exception) {
                throw new RuntimeException("levels.dat not found");
            }
            Game.counterTable[0] = 0;
            Game.startQuiz(2, 0);
            Game.counterTable[2] = 3999;
        }
        if (i == 1) {
            Game.lastAction = Game.screenTransition;
            sequenceFrames++;
            if (Game.lastAction != 1) {
                if (Game.updateTimer(true)) {
                    Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.counterTable[2] = 0;
                    Game.setSwipe(-5, -5);
                    Game.commitResult();
                }
                Game.updateTurnTimer();
            }
            switch (Game.lastAction) {
                case 0:
                    if (Game.updateQuizState()) {
                        setSequenceStage(2);
                    }
                    break;
                case 1:
                    Game.counterTable[2] += Game.frameDeltaMs;
                    if (Game.counterTable[2] >= 1500 || (Game.keysDown | Game.keysRepeating) != 0) {
                        Game.hasPendingAction();
                    }
                    break;
                case 2:
                    if (Game.tickAnimTimer()) {
                        setSequenceStage(3);
                    }
                    break;
                case 3:
                    Game.counterTable[1] = (Game.currentLevel * 9) / 100;
                    setupSequencePuzzle();
                    setSequenceStage(4);
                    break;
                case 4:
                    // Start the game.
                    setSequenceStage(9);
                    break;
                case 7:
                case 8:
                    if (Game.tickRecoveryTimer()) {
                        setSequenceStage(3);
                    }
                    break;
                case 9:
                    updateSequenceGame();
                    break;
            }
        }
        if (i == 2) {
            Game.drawMessageBox(Game.graphics, Game.strings[16]);
            Game.drawTimerDigits();
            if (Game.lastAction == 2 || Game.lastAction == 1 || Game.lastAction == 0) {
                if (Game.lastAction == 1) {
                    Game.drawTitleScreen();
                } else if (Game.lastAction == 0) {
                    Game.drawCurrentScreen(false);
                } else {
                    Game.drawNumberPanel(Game.countdown);
                }
            } else {
                drawSequence();
            }
            if (Game.lastAction == 7) {
                Game.drawResultPanel(true);
            } else if (Game.lastAction == 8) {
                Game.drawResultPanel(false);
            }
            if (Game.lastAction > 0) {
                Game.drawTurnCounter();
            }
        }
        if (i == 3) {
            // Nulled so the next phase 0 rereads the tables from levels.dat.
            sequenceLengths = null;
            sequenceSeeds = null;
            sequenceExtras = null;
            sequenceRows = (int[][]) null;
            displayDigits = null;
        }
    }

    static final void setCodeStage(int i) {
        Game.screenTransition = i;
        // Every state change restarts the counter that drawCodeGame measures state durations with.
        stageTimer = -1;
    }

    /**
     * Concatenates the first codeLength slots, skipping the "-" placeholders that clearEntered
     * writes.
     */
    static final String enteredString() {
        String result = "";
        for (int c = 0; c < codeLength; c++) {
            if (enteredDigits[c] != "-") {
                result += enteredDigits[c];
            }
        }
        return result;
    }

    static final void updateCodeGame() {
        if ((Game.keysDown | Game.keysRepeating) != 0) {
            final String key;
            // Takes at most one new symbol per call and ignores presses once codeLength symbols
            // are stored.
            if (!(key = readKeyPress()).equals("") && enteredCount < codeLength) {
                enteredDigits[enteredCount++] = key;
            }
            if (Game.fastMode) {
                Game.handleBonusKeys(6);
            }
            final String enteredString = enteredString();
            // Every partial entry must match the target's prefix, or the turn fails at once with
            // state 7. Example: for target "4*7", typing 4 passes, but then typing 5 compares "45"
            // with "4*" and fails.
            if (enteredCount > 0 && enteredCount < targetCode.length()) {
                if (!targetCode.substring(0, enteredCount).equals(enteredString)) {
                    Game.endTurn(false);
                    setCodeStage(7);
                } else {
                    Game.playSound(11);
                }
            } else if (enteredCount == targetCode.length()) {
                if (targetCode.equals(enteredString)) {

                    Game.playSound(11);
                    Game.endTurn(true);
                    setCodeStage(6);
                } else {
                    Game.endTurn(false);
                    setCodeStage(7);
                }
            }
        }
    }

    static final void clearEntered() {
        // Writes eight slots, so enteredDigits must already hold at least eight.
        for (int j = 0; j < 8; j++) {
            enteredDigits[j] = "-";
        }
        return;
    }

    /**
     * Computes i to the power i1 by recursion, with any exponent below 1 giving 1. Example:
     * intPower(10, 3) = 1000. Powers above 10^9 overflow int.
     */
    static final int intPower(int i, int i1) {
        if (i1 < 1) {
            return 1;
        }
        return i * intPower(i, i1 - 1);
    }

    static final void setupCodeGame() {
        // Reset, just to be sure.
        clearEntered();

        // Length of the code for this level.
        codeLength = interpolateByte((byte) (Game.currentLevel + 1), codeSeedData, codeLengthData);

        // Codes will never start with a 0.
        targetCode = "" + ((Game.random.nextInt() & 0x7fffffff) % (intPower(10, codeLength) - 1 - intPower(10, codeLength - 1) + 1) + intPower(10, codeLength - 1));
        // Occasionally one digit is replaced by a special character.
        final byte hintChance;
        // Rolls 0 to 100 inclusive (mod 101). A hintChance of 30 triggers on 31 of the 101 values.
        if ((hintChance = interpolateByte((byte) (Game.currentLevel + 1), codeSeedData, hintChanceData)) + 0 >= (Game.random.nextInt() & 0x7fffffff) % (100 - 0 + 1) + 0) {
            // Pick the position to replace.
            final int i1 = (Game.random.nextInt() & 0x7fffffff) % (targetCode.length() - 1 - 0 + 1) + 0;
            // A second 0 to 100 roll picks "*" on 51 of 101 values, otherwise "#". Both are
            // symbols readKeyPress can return, so the code can still be typed. The code's length
            // does not change.
            final String s = (Game.random.nextInt() & 0x7fffffff) % (100 - 0 + 1) + 0 <= 50 ? "*" : "#";
            targetCode = targetCode.substring(0, i1) + s + targetCode.substring(i1 + 1, targetCode.length());
        }

        // Time the code is shown for.
        timeLimitFrames = interpolateInt((byte) (Game.currentLevel + 1), codeSeedData, levelScores3);
        enteredCount = 0;
        // Clears the hold timer so a press from the previous round does not carry over.
        keyHoldTimer = 0;
    }

    /**
     * Fills the outer rectangle in colour j1, then the inner rectangle in k1, inset by i1 on every
     * side. Example: (0,66,128,24,2) gives an inner rectangle at (2,68) sized 124 × 20.
     */
    static final void drawBorderedRect(int i, int j, int k, int l, int i1, int j1, int k1) {
        Game.graphics.setColor(j1);
        Game.graphics.fillRect(i, j, k, l);
        Game.graphics.setColor(k1);
        Game.graphics.fillRect(i + i1, j + i1, k - (i1 << 1), l - (i1 << 1));
    }

    static final String readKeyPress() {
        String key = "";
        // The first set bit in this order wins, so a simultaneous press yields only one symbol.
        // Bits 1 to 0x200 map to 0 to 9, 0x800 maps to "*" and 0x400 maps to "#". It returns ""
        // when none is set.
        if ((Game.keysDown & 1) != 0) {
            key = "0";
        } else if ((Game.keysDown & 2) != 0) {
            key = "1";
        } else if ((Game.keysDown & 4) != 0) {
            key = "2";
        } else if ((Game.keysDown & 8) != 0) {
            key = "3";
        } else if ((Game.keysDown & 0x10) != 0) {
            key = "4";
        } else if ((Game.keysDown & 0x20) != 0) {
            key = "5";
        } else if ((Game.keysDown & 0x40) != 0) {
            key = "6";
        } else if ((Game.keysDown & 0x80) != 0) {
            key = "7";
        } else if ((Game.keysDown & 0x100) != 0) {
            key = "8";
        } else if ((Game.keysDown & 0x200) != 0) {
            key = "9";
        } else if ((Game.keysDown & 0x800) != 0) {
            key = "*";
        } else if ((Game.keysDown & 0x400) != 0) {
            key = "#";
        }
        if (key.equals("") && keyHoldTimer > 0) {
            keyHoldTimer--;
        } else if (!key.equals("")) {
            keyHoldTimer = 6;
        }
        return key;
    }

    static final void drawEnteredCode() {
        final String str = enteredString();
        Game.frames[5].setPalette(4);
        Game.frames[5].drawString(Game.graphics, str, 116, 74, 24);
        // Blinking cursor.
        if ((stageTimer & 3) < 2) {
            Game.graphics.setColor(0xffffff);
            Game.graphics.drawLine(114, 82, 121, 82);
        }
    }

    static final void drawCodeGame() {
        String str = "";
        drawBorderedRect(0, 66, 128, 24, 2, 10787739, 2631720);
        // The target code is drawn only in state 5, its display window.
        if (Game.lastAction == 5) {
            Game.frames[5].setPalette(4);
            Game.frames[5].drawString(Game.graphics, targetCode, 66, 74, 1);
        }
        switch (Game.lastAction) {
            case 4:
                str = Game.strings[641];
                // The bar shrinks as 128 - 128 × stageTimer × 55 / 1000. At stageTimer 18, this is
                // 128 - 126 = 2. After that, the draw call itself advances to state 5.
                if (stageTimer <= 18) {

                    Game.setGradientColors(Game.bannerColors[4], Game.bannerColorsDark[4], 0, 128 - 128 * stageTimer * 55 / 1000, 58, 62, 1);
                    Game.fillGradientRows();
                    break;
                }
                setCodeStage(5);
                break;
            case 5:
                str = Game.strings[641];
                // The code stays visible until its time is over.
                if (stageTimer <= timeLimitFrames / 55) {
                    break;
                }
                Game.lastRangeCheck = 0;
                setCodeStage(8);
                break;
            case 6:
            case 7:
            case 8:
                Game.frames[5].setPalette(1);
                drawEnteredCode();
                str = Game.strings[642];
                break;
        }
        // Example: a lineHeight of 10 places the message at y 3 × 17 - 10 = 41.
        drawMessage(str, 119, 3 * (7 + Game.frames[1].lineHeight) - 10);
    }
}
