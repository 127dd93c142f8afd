/*
 * Runs one ladder-path puzzle round as a phase-driven state machine. runPhase loads level tables
 * once, ticks the current screen each frame, draws it, and later drops the arrays. generateLevel
 * builds a random rung grid that carries one planned route for the first token. The per-frame tick
 * walks that token down the route and compares where it ends with the column the player picked. A
 * second group of methods keeps a short history of block types, picks the next type by level tier,
 * hides some pieces at random, and draws them with timed counters.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer {

    /**
     * Incremented once per phase-1 tick and reset in phase 0, so it counts frames since setup.
     */
    static long bitAccumulator = 0L;
    static byte[] levelData;
    static int bitCount = 0;
    static int blockLength;
    static int blockIndex = 0;
    /**
     * Number of tokens on the ladder: 3 when Game.modeStage is 1, otherwise 1, capped at the
     * column count.
     */
    static int gridRows;
    // x offset that centres the ladder on screen
    static int counter;
    static int gridCols;
    /**
     * Horizontal position of each column in 5-pixel units, always 3 * column, so neighbouring
     * columns are 15 pixels apart.
     */
    static int[] angleSteps;
    /**
     * collisionGrid[c][r] is a rung joining column c to column c + 1 at row r; the grid is 8
     * columns by 30 rows.
     */
    static boolean[][] collisionGrid;
    /**
     * Planned route of the first token: the signed row length of each segment, positive for a
     * right turn at its end and negative for a left turn. The first zero entry ends the route.
     */
    static int[] stepDeltas;
    /**
     * Per-token x in the same units as angleSteps; it moves one unit per sub-step while the token
     * crosses a rung.
     */
    static int[] currentX;
    /**
     * Per-token row. During generateLevel, entry 0 also serves as the row cursor where each
     * segment ends.
     */
    static int[] bestScores;
    static int[] columnIndex; // current column
    static int[] colCounts;
    static int outPos;
    /**
     * Rows the first token still has to descend before its next turn.
     */
    static int hintLevel;
    /**
     * False until the first movement sub-step runs. That sub-step then forces coinsRemaining to 0
     * so every walk starts by descending.
     */
    static boolean paused;
    static int coinsRemaining = 0; // 0 = down, 1 = left, 2 = right, 3 = stopped
    /**
     * Side of the next turn, 1 for left and 2 for right. It is copied into coinsRemaining when the
     * descent ends.
     */
    static int direction = 0;
    /**
     * Column the player chose, 1-based, so 0 means no choice yet.
     */
    static int gameState;
    static byte[] tileData;
    static byte[] levelTableY;
    static byte[] levelFlags2;
    static byte[] levelExtra;
    /**
     * When true, reaching the end of the route counts as a win whatever column was picked;
     * generateLevel clears it.
     */
    static boolean done;
    static String message;
    static int bonusPoints;
    static int countE;
    static int countF; // previous block type
    static int countG; // current block type
    /**
     * Ring buffer written by recordHistory. pickNewType skips any type in it, so a random type
     * never repeats one of the last three.
     */
    static int[] recentTypes = new int[3]; // last 3 block types
    static boolean[] hiddenSlots = new boolean[100];
    static int historyIndex;
    static boolean solved = false;
    static int answer; // number of blocks visible
    /**
     * Indexed by block type 0..40. This gives the piece count for the type and the starting value
     * of answer.
     */
    static int[] baseLengths = {3, 4, 5, 6, 7, 6, 7, 5, 9, 8, 9, 12, 8, 11, 11, 8, 9, 13, 12, 9, 12, 12, 17, 20, 24, 13, 12, 16,
            28, 16, 14, 24, 14, 28, 18, 25, 30, 26, 28, 40, 44};
    /**
     * Used in drawAndTick as the type's width in 8-pixel cells, to centre pieces on x = 64.
     */
    static int[] extraBits = {2, 2, 3, 4, 4, 2, 4, 4, 4, 6, 6, 4, 4, 4, 8, 4, 5, 8, 8, 3, 4, 6, 6, 8, 4, 4, 4, 4, 8, 4, 4, 6,
            4, 6, 6, 6, 6, 6, 6, 8, 8};
    /**
     * Used in drawAndTick as the type's height in 8-pixel cells, to centre pieces on y = 66.
     */
    static int[] lengthSteps = {2, 2, 2, 2, 2, 4, 2, 2, 4, 2, 2, 4, 4, 6, 2, 4, 2, 2, 2, 4, 4, 6, 4, 8, 4, 4, 4, 4, 8, 4, 4, 6,
            4, 6, 6, 8, 6, 8, 6, 8, 8};
    /**
     * -1 means idle. A value of 0 or more is an animation frame that drawAndTick advances each
     * call, shifting piece frames by 16 while it lasts.
     */
    static int pendingAction = -1;

    /**
     * Returns count distinct values from [from, to) in random order, or null when the range holds
     * fewer than count values. Each value gets a random key from 0 to 999, values are sorted by
     * key, and the first count are kept.
     */
    static final int[] pickRandomSubset(int from, int to, int count) {
        int size;
        if ((size = to - from) < count) {
            return null;
        }
        int[] values = new int[size];
        int[] keys = new int[size];
        int index = 0;
        for (int value = from; value < to; value++) {
            values[index] = value;
            keys[index] = (Game.random.nextInt() & Integer.MAX_VALUE) % 1000 + 0;
            index++;
        }

        // sort by random keys, restarting after every swap
        boolean swapped;
        // A pass stops at its first out-of-order pair and swaps it, and the outer loop repeats
        // until a full pass makes no swap. Equal keys are never swapped, so ties keep their
        // original order.
        do {
            swapped = false;
            int position = 0;
            while (position < size - 1) {
                if (keys[position] <= keys[position + 1]) {
                    position++;
                    continue;
                }
                int swapValue = values[position];
                values[position] = values[position + 1];
                values[position + 1] = swapValue;
                int swapKey = keys[position];
                keys[position] = keys[position + 1];
                keys[position + 1] = swapKey;
                swapped = true;
                break;
            }
        } while (swapped);

        int[] result = new int[count];
        for (int position = 0; position < count; position++) {
            result[position] = values[position];
        }
        return result;
    }

    /**
     * Sets the next screen state that runPhase reads on its following tick, and sets bitCount to
     * -1.
     */
    static final void setState2(int transition) {
        Game.screenTransition = transition;
        bitCount = -1;
    }

    /**
     * Saves the current colour, fills the rectangle, then puts the saved colour back, so the
     * caller's colour is left as it was.
     */
    static final void fillBackgroundRect(Graphics graphics, int color, int x, int y, int width, int height, int unusedFlag) {
        int previousColor = Game.graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(previousColor);
    }

    static final void fillBackgroundRectAlt(Graphics graphics, int color, int x, int y, int width, int height, boolean unusedFlag) {
        int previousColor = Game.graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(previousColor);
    }

    /**
     * Draws only non-null text. It sets colour index 6 on frames[1] first, the same index that
     * buildColorTag's trailing tag switches back to.
     */
    static final void drawMessage(String text, int y, int unusedHeight) {
        int unused = 0;
        if (text != null) {
            Game.frames[1].setColorIndex(6);
            Game.frames[1].drawText(Game.graphics, text, 64, y + 0, 115, 149, 3, true);
        }
    }

    static final void drawMessageAt(String text, int y) {
        drawMessage(text, y, 24);
    }

    /**
     * Decides whether a random filler rung may go in gap column at row. Rows 0 and 29 or above are
     * always refused. A rung is also refused when it would touch another rung in the same gap on
     * an adjacent row, or in a neighbouring gap on the same or an adjacent row.
     */
    static final boolean isPlacementValid(int column, int row, int spacing) {
        // Even-numbered gaps use a smaller spacing, for example 4 becomes 4 / 2 + 1 = 3, so they
        // get rungs on more rows.
        if (column % 2 == 0) {
            spacing = spacing / 2 + 1;
        }

        if (row != 0 && row < 29) {
            if (row > 0 && collisionGrid[column][row - 1]) {
                return false;
            } else if (row < 30 && collisionGrid[column][row + 1]) {
                return false;
            } else {
                if (column > 0) {
                    if (collisionGrid[column - 1][row]) {
                        return false;
                    }

                    if (row > 0 && collisionGrid[column - 1][row - 1]) {
                        return false;
                    }

                    if (row < 30 && collisionGrid[column - 1][row + 1]) {
                        return false;
                    }
                }

                // Gap 7 is the last index of the 8-wide grid, so it has no right-hand neighbour to
                // check.
                if (column < 7) {
                    if (collisionGrid[column + 1][row]) {
                        return false;
                    }

                    if (row > 0 && collisionGrid[column + 1][row - 1]) {
                        return false;
                    }

                    if (row < 30 && collisionGrid[column + 1][row + 1]) {
                        return false;
                    }
                }

                // Two conditions must both hold: row must be a multiple of spacing, and a draw
                // from 0 to 100 must exceed 50. The draw passes for 50 of its 101 values, so about
                // half the otherwise legal rows get a rung.
                return row % spacing == 0 && (Game.random.nextInt() & Integer.MAX_VALUE) % (100 + 1 - 0) + 0 > 50;
            }
        } else {
            return false;
        }
    }

    // true when every column has at least one rung
    static final boolean allRowsFilled() {
        int unused = 0;
        boolean filled = true;
        // Returns false at the first gap index with no rung in any of its 30 rows; generateLevel
        // then builds the whole ladder again.
        for (int column = 0; column < gridCols; column++) {
            boolean hasRung = false;
            for (int row = 0; row < 30; row++) {
                if (collisionGrid[column][row]) {
                    hasRung = true;
                    break;
                }
            }
            if (!(filled = filled && hasRung)) {
                return filled;
            }
        }
        return filled;
    }

    /**
     * Builds a coloured name for a token palette 0, 1 or 2. The result is "^", the hex colour, the
     * name string, "^", and "6", so text after it goes back to colour index 6. Callers pass
     * colCounts[0], which is always in 0..2.
     */
    static final String buildColorTag(int colorIndex) {
        int stringIndex = -1;
        int color = -1;
        switch (colorIndex) {
            case 0:
                stringIndex = 266;
                color = 12;
                break;
            case 1:
                stringIndex = 265;
                color = 10;
                break;
            case 2:
                stringIndex = 269;
                color = 4;
                break;
            default:
                break;
        }

        return (new StringBuffer()).append("^").append(Integer.toHexString(color)).append(Game.strings[stringIndex]).append("^").append(Integer.toHexString(6)).toString();
    }

    // Builds the ladder: one guaranteed path for the first token plus random rungs elsewhere.
    static final void generateLevel(int columns, int segments, int density) {
        // columns is the ladder width, at most 8. segments is the number of turns on the planned
        // route, and density sets how closely filler rungs are spaced.
        Game.lastRangeCheck = 0;
        if (Game.modeStage == 1) {
            gridRows = 3;
        } else {
            gridRows = 1;
        }

        if (columns < gridRows) {
            gridRows = columns;
        }

        gridCols = columns;
        // Shift binds looser than subtraction, so this halves the leftover width. For 4 columns
        // the ladder spans 3 * 3 + 1 = 10 units of 5 pixels, and (128 - 50) >> 1 gives 39.
        counter = 128 - 5 * (3 * (gridCols - 1) + 1) >> 1;
        setBox(counter, 117, 13, 12, 2, 0, 65280, 3234923, 4622781, 12969983, 0, Game.frames[1], 6, Game.frames[1], 6, 0);

        for (int column = 0; column < gridCols; column++) {
            angleSteps[column] = 3 * column;
            // Labels each column with a letter, starting at A for column 0.
            addItem((new StringBuffer()).append("").append((char) (65 + column)).toString());
            for (int row = 0; row < 30; row++) {
                collisionGrid[column][row] = false;
            }
        }

        for (int segment = 0; segment <= 30; segment++) {
            stepDeltas[segment] = 0;
        }

        outPos = 0;
        hintLevel = 0;
        coinsRemaining = 3;
        Game.sprites[0].setAnimation(1, true);
        paused = false;
        // Palette of the first token, 0 to 2. Every other token takes the next palette modulo 3,
        // so all tokens differ.
        colCounts[0] = (Game.random.nextInt() & Integer.MAX_VALUE) % 3 + 0;
        if (Game.modeStage == 1) {
            message = Game.replaceFirst(Game.strings[245], "%1", buildColorTag(colCounts[0]));
        } else {
            message = Game.strings[244];
        }

        // every token starts on its own column
        int usedColumns = 0;
        for (int token = 0; token < gridRows; token++) {
            colCounts[token] = (colCounts[0] + token) % 3;

            // The bitmask holds columns already taken, and the loop redraws until it finds a free
            // column. This ends because gridRows never exceeds gridCols, and gridCols is at most
            // 8, so the bits fit in an int.
            do {
                columnIndex[token] = (Game.random.nextInt() & Integer.MAX_VALUE) % (gridCols - 1 - 0 + 1) + 0;
            } while ((usedColumns & 1 << columnIndex[token]) != 0);

            usedColumns |= 1 << columnIndex[token];
            currentX[token] = angleSteps[columnIndex[token]];
        }

        int column = columnIndex[0];
        int unused0 = 0;
        int unused1 = 0;
        int unused2 = 0;
        // Each segment but the last is this many rows long. With segments = 2 that is 10, the
        // cursor stops at 10 and 20, and the last segment takes the remaining 30 - 20 = 10 rows
        // with its rung on row 29.
        int segmentLength = 30 / (segments + 1);
        bestScores[0] = 0;
        for (int segment = 0; segment <= segments; segment++) {
            int length = segmentLength;
            int start = bestScores[0];
            if (segment == segments) {
                length = 30 - bestScores[0];
                bestScores[0] = 29;
            } else {
                bestScores[0] += length;
            }

            int step;
            // Row spacing for filler rungs; it never drops below 1, so the modulo in
            // isPlacementValid is always defined.
            if ((step = length / (density + 1)) == 0) {
                step = 1;
            }

            // Turns left when a random comparison says so, and always turns left from the last
            // column. It never turns left from column 0, because the branch requires column != 0.
            // So the exception below cannot be reached.
            if (column != 0 && ((Game.random.nextInt() & Integer.MAX_VALUE)
                    % ((Game.random.nextInt() & Integer.MAX_VALUE) % 10 + 10 - ((Game.random.nextInt() & Integer.MAX_VALUE) % 10 + 0) + 1)
                    + ((Game.random.nextInt() & Integer.MAX_VALUE) % 10 + 0) <= (Game.random.nextInt() & Integer.MAX_VALUE) % 30 + 0
                    || column >= gridCols - 1)) {
                if (column <= 0) {
                    throw new RuntimeException("WTF?");
                }

                stepDeltas[segment] = -length;
                // Places the route's rung at the segment's last row, in the gap to the left of the
                // token's column.
                collisionGrid[column - 1][bestScores[0]] = true;

                // Filler rungs go only in gaps that do not touch the token's column, so the token
                // falls straight through the segment. On the turning row the gap next to the new
                // rung is also kept empty.
                for (int other = 0; other < column - 1; other++) {
                    for (int row = start + 1; row <= bestScores[0]; row++) {
                        if (row == bestScores[0]) {
                            if (other < column - 2 && isPlacementValid(other, row, step)) {
                                collisionGrid[other][row] = true;
                            }
                        } else if (isPlacementValid(other, row, step)) {
                            collisionGrid[other][row] = true;
                        }
                    }
                }

                for (int other = column + 1; other < gridCols; other++) {
                    for (int row = start + 1; row <= bestScores[0]; row++) {
                        if (isPlacementValid(other, row, step)) {
                            collisionGrid[other][row] = true;
                        }
                    }
                }

                column--;
            } else {
                // Right turn: the route rung goes in the gap belonging to the current column, to
                // its right.
                stepDeltas[segment] = length;
                collisionGrid[column][bestScores[0]] = true;

                for (int other = 0; other < column - 1; other++) {
                    for (int row = start + 1; row <= bestScores[0]; row++) {
                        if (isPlacementValid(other, row, step)) {
                            collisionGrid[other][row] = true;
                        }
                    }
                }

                for (int other = column + 1; other < gridCols; other++) {
                    for (int row = start + 1; row <= bestScores[0]; row++) {
                        if (row == bestScores[0]) {
                            if (other < gridCols - 1 && isPlacementValid(other, row, step)) {
                                collisionGrid[other][row] = true;
                            }
                        } else if (isPlacementValid(other, row, step)) {
                            collisionGrid[other][row] = true;
                        }
                    }
                }

                column++;
            }
        }

        // Builds the ladder again with the same arguments if some gap got no rung at all. The
        // settings below are then applied once more after the nested call returns.
        if (!allRowsFilled()) {
            generateLevel(columns, segments, density);
        }

        bestScores[0] = 0;
        currentX[0] = angleSteps[columnIndex[0]];
        // Sets up the walk: descend the first segment's length, then turn the way that segment's
        // sign shows. outPos points at the segment to use after that turn.
        hintLevel = Math.abs(stepDeltas[0]);
        direction = stepDeltas[0] > 0 ? 2 : 1;
        outPos = 1;
        // Starts the player's selection on the middle column.
        Game.selectedIndex = columns >> 1;
        done = false;
    }

    public static final void runPhase(int phase) {
        if (phase == 0) {
            // Phase 0 runs once at setup. It creates the arrays sized for the largest ladder of 8
            // columns, 30 rows and 31 route entries, then reads the level tables.
            Game.counterTable = new int[9];
            bitAccumulator = 0L;
            Game.startQuestion();
            Game.counterTable[0] = 0;
            Game.startQuiz(3, 0);
            // Starts the intro timer past 1500 ms, so the first intro tick leaves at once; after a
            // timeout it is reset to 0 and waits.
            Game.counterTable[3] = 3999;
            angleSteps = new int[8];
            collisionGrid = new boolean[8][30];
            stepDeltas = new int[31];

            try {
                DataInputStream stream;
                (stream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"))).skipBytes(11289);
                tileData = new byte[98];
                stream.readFully(tileData, 0, 98);
                levelTableY = new byte[98];
                stream.readFully(levelTableY, 0, 98);
                levelFlags2 = new byte[98];
                stream.readFully(levelFlags2, 0, 98);
                levelExtra = new byte[98];
                stream.readFully(levelExtra, 0, 98);
                stream.close();
                currentX = new int[3];
                bestScores = new int[3];
                columnIndex = new int[3];
                colCounts = new int[3];
            } catch (Exception exception) {
                throw new RuntimeException("levels.dat not found");
            }
        }

        if (phase == 1) {
            // Phase 1 is the per-frame update. It runs the turn timer first, and a timeout sends
            // play back to state 1.
            bitAccumulator += 1L;
            Game.lastAction = Game.screenTransition;
            if (Game.lastAction != 1) {
                if (Game.updateTimer(Game.lastAction == 8)) {
                    Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.counterTable[3] = 0;
                    Game.setSwipe(-5, -5);
                    Game.commitResult();
                }

                Game.updateTurnTimer();
            }

            switch (Game.lastAction) {
                case 0:
                    if (Game.updateQuizState()) {
                        Game.screenTransition = 3;
                    }
                    break;
                case 1: {
                    int[] table = Game.counterTable;
                    table[3] = (int) (table[3] + Game.frameDeltaMs);
                    // Waits until at least 1500 ms have passed or a key is held, then leaves the
                    // intro screen.
                    if (Game.counterTable[3] < 1500 && (Game.keysDown | Game.keysRepeating) == 0) {
                        break;
                    }
                    Game.leaveIntro();
                    break;
                }
                case 3:
                    if (Game.tickAnimTimer()) {
                        Game.screenTransition = 4;
                    }
                    break;
                case 4: {
                    // For example, at level 50 this stores 50 * 9 / 100 = 4.
                    Game.counterTable[2] = Game.currentLevel * 9 / 100;
                    byte columns;
                    // All three ladder settings come from the level tables, looked up with level +
                    // 1. The column count is capped at 8 because the grid arrays are only 8 wide.
                    if ((columns = interpolateByte((byte) (Game.currentLevel + 1), tileData, levelTableY)) > 8) {
                        columns = 8;
                    }

                    generateLevel(columns, interpolateByte((byte) (Game.currentLevel + 1), tileData, levelFlags2), interpolateByte((byte) (Game.currentLevel + 1), tileData, levelExtra));
                    Game.screenTransition = 8;
                    break;
                }
                case 5:
                    // the token moves three steps per frame
                    for (int stepIndex = 0; stepIndex < 3; stepIndex++) {
                        // The first sub-step of a walk resets the mode to 0, so the walk starts by
                        // descending.
                        if (!paused) {
                            coinsRemaining = 0;
                            paused = true;
                        }

                        // coinsRemaining is the movement mode here. Mode 0 descends one row per
                        // sub-step until hintLevel reaches 0, then either ends the walk or starts
                        // a turn. Modes 1 and 2 step currentX toward the new column's position and
                        // then return to descending.
                        switch (coinsRemaining) {
                            case 0:
                                if (hintLevel == 0) {
                                    // A zero route entry means no turns are left. The round is won
                                    // when the token's column, counted from 1, equals the player's
                                    // choice, or when done is set.
                                    if (stepDeltas[outPos] == 0) {
                                        coinsRemaining = 3;
                                        if (gameState == columnIndex[0] + 1 || done) {
                                            Game.sprites[0].setAnimation(4, true);
                                            Game.screenTransition = 6;
                                            Game.endTurn(true);
                                            break;
                                        }

                                        Game.sprites[0].setAnimation(3, true);
                                        Game.screenTransition = 7;
                                        Game.endTurn(false);
                                        break;
                                    }

                                    // Starting a turn updates the column index at once, and then x
                                    // slides over 3 units. The direction for the following turn
                                    // comes from the sign of the next segment.
                                    hintLevel = Math.abs(stepDeltas[outPos]);
                                    coinsRemaining = direction;
                                    if (coinsRemaining == 2) {
                                        columnIndex[0]++;
                                    } else {
                                        columnIndex[0]--;
                                    }

                                    if (stepDeltas[outPos] > 0) {
                                        direction = 2;
                                    } else {
                                        direction = 1;
                                    }

                                    ++outPos;
                                    break;
                                }

                                --hintLevel;
                                ++bestScores[0];
                                break;
                            case 1:
                                if (currentX[0] > angleSteps[columnIndex[0]]) {
                                    --currentX[0];
                                    break;
                                }

                                coinsRemaining = 0;
                                break;
                            case 2:
                                if (currentX[0] < angleSteps[columnIndex[0]]) {
                                    ++currentX[0];
                                    break;
                                }

                                coinsRemaining = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 6:
                case 7:
                    if (Game.tickRecoveryTimer()) {
                        Game.screenTransition = 4;
                    }
                    break;
                case 8:
                    Game.handleSelection(0, gridCols);
                    // Only these key bits confirm the choice. Confirming starts the walk in state
                    // 5.
                    if ((Game.keysDown & 0x40020) != 0) {
                        gameState = Game.selectedIndex + 1;
                        if (gameState > 0) {
                            Game.screenTransition = 5;
                            Game.sprites[0].setAnimation(0, true);
                        }
                    }

                    if (Game.fastMode) {
                        Game.handleBonusKeys(6);
                    }
                    break;
                default:
                    break;
            }
        }

        if (phase == 2) {
            Game.drawMessageBox(Game.graphics, Game.strings[0]);
            Game.drawTimerDigits();
            // The board is drawn in every state except 0, 1 and 3; those states draw the title,
            // the current screen, or the number panel instead.
            if (Game.lastAction != 3 && Game.lastAction != 1 && Game.lastAction != 0 || Game.lastAction == 6 || Game.lastAction == 7) {
                drawMessage(message, 24, 14 + Game.frames[1].lineHeight + 6);
                int unused = 0;
                for (int pass = 1; pass < 2; pass++) {
                    for (int column = 0; column < gridCols; column++) {
                        // Draws one upright per column at y = 46, then each rung at the upright's
                        // x + 5 and y = 46 + 2 * row. So each row is 2 pixels tall.
                        Game.sprites[1].drawFrame(Game.graphics, 0, counter + 5 * angleSteps[column], 46, 0, 0, 0);
                    }

                    for (int column = 0; column < gridCols - 1; column++) {
                        for (int row = 0; row < 29; row++) {
                            if (collisionGrid[column][row]) {
                                Game.sprites[1].drawFrame(Game.graphics, 1, counter + 5 * angleSteps[column] + 5, 46 + 2 * row, 0, 0, 0);
                            }
                        }
                    }
                }

                for (int token = 0; token < gridRows; token++) {
                    Game.sprites[0].setPalette(colCounts[token]);
                    // Each token is drawn in its own palette, centred on its column. Only token 0
                    // gets the final flag as true.
                    Game.sprites[0].drawAnimation(Game.graphics, 0, counter + currentX[token] * 5 + 2, 46 + bestScores[token] * 2 + 1 - 2, 0, 0, 0, token == 0);
                }

                drawItems(false);
            } else if (Game.lastAction == 1) {
                Game.drawTitleScreen();
            } else if (Game.lastAction == 0) {
                Game.drawCurrentScreen(false);
            } else {
                Game.drawNumberPanel(Game.countdown);
            }

            if (Game.lastAction == 6) {
                Game.drawResultPanel(true);
            } else if (Game.lastAction == 7) {
                Game.drawResultPanel(false);
            }

            if (Game.lastAction > 0) {
                Game.drawTurnCounter();
            }
        }

        if (phase == 3) {
            // Phase 3 drops every array made in phase 0, so the next phase 0 must rebuild them
            // before phases 1 and 2 run.
            angleSteps = null;
            collisionGrid = (boolean[][]) null;
            stepDeltas = null;
            tileData = null;
            levelTableY = null;
            levelFlags2 = null;
            levelExtra = null;
            currentX = null;
            bestScores = null;
            columnIndex = null;
            colCounts = null;
        }
    }

    /**
     * Moves the ring index through 0, 1, 2 and back to 0, then stores countG in that slot;
     * recentTypes keeps the last three types.
     */
    static final void recordHistory(int type) {
        if (historyIndex == 2) {
            historyIndex = 0;
        } else {
            ++historyIndex;
        }

        recentTypes[historyIndex] = countG;
    }

    /**
     * Level tiers set the type range: below 33 the range is 0..22, below 66 it is 17..28,
     * otherwise 23..40. At most 3 types are removed as recent, so at least 20, 9 or 15 candidates
     * remain. The random index is taken below exactly that minimum, so it always lands on a filled
     * entry.
     */
    static final int pickNewType() {
        int[] candidates = new int[41];
        int candidateCount = 0;

        int choices;
        int first;
        int last;
        if (Game.currentLevel < 33) {
            choices = 20;
            first = 0;
            last = 22;
        } else if (Game.currentLevel < 66) {
            choices = 9;
            first = 17;
            last = 28;
        } else {
            choices = 15;
            first = 23;
            last = 40;
        }

        for (int type = first; type <= last; ++type) {
            boolean recent = false;

            for (int index = 0; index < 3; ++index) {
                if (recentTypes[index] == type) {
                    recent = true;
                    break;
                }
            }

            if (!recent) {
                candidates[candidateCount] = type;
                ++candidateCount;
            }
        }

        return candidates[(Game.random.nextInt() & Integer.MAX_VALUE) % (choices - 0) + 0];
    }

    /**
     * Starts at the first type of the level's tier, then steps through the types in order. Once
     * the tier's last type is reached, solved is set and later types are picked at random.
     */
    static final void advanceType() {
        countF = countG;
        if (countG == -1) {
            if (Game.currentLevel < 33) {
                countG = 0;
            } else if (Game.currentLevel < 66) {
                countG = 17;
            } else {
                countG = 23;
            }
        } else if (!solved) {
            ++countG;
            if (Game.currentLevel < 33 && countG == 22) {
                solved = true;
            } else if (Game.currentLevel < 66 && countG == 28) {
                solved = true;
            } else if (countG == 40) {
                solved = true;
            }
        } else {
            countG = pickNewType();
        }

        answer = baseLengths[countG];
        // From level 33 on, each piece with a positive flag is hidden on a coin flip, and each
        // hidden piece lowers answer by one.
        if (Game.currentLevel >= 33) {
            for (int piece = 0; piece < baseLengths[countG]; ++piece) {
                if (tableSet[countG][piece][3] > 0) {
                    int coin;
                    if ((coin = (Game.random.nextInt() & Integer.MAX_VALUE) % (1 + 1 - 0) + 0) == 0) {
                        hiddenSlots[piece] = false;
                    } else {
                        hiddenSlots[piece] = true;
                        --answer;
                    }
                } else {
                    hiddenSlots[piece] = false;
                }
            }
        }

        recordHistory(countG);
        // Both counters start at 5 and drawAndTick counts them down. When bonusPoints reaches 0,
        // the -1 set just below turns back to 0.
        bonusPoints = 5;
        countE = 5;
        if (pendingAction > -1) {
            pendingAction = -2;
        }

        Game.lastRangeCheck = -1;
    }

    /**
     * Draws each piece of the current type that is not hidden, on an 8-pixel grid centred on (64,
     * 66). For a type 2 cells wide, piece column c lands at x = c * 8 - 8 + 64.
     */
    static final void drawAndTick() {
        int unused0 = 0;
        int unused1 = 0;
        int unused2 = 0;
        int unused3 = 0;
        if (countG != -1) {
            for (int piece = 0; piece < baseLengths[countG]; ++piece) {
                if (tableSet[countG][piece][3] == 0 || tableSet[countG][piece][3] == 1 && !hiddenSlots[piece]) {
                    int x = tableSet[countG][piece][0] * 8 - extraBits[countG] * 8 / 2 + 64;
                    int y = 66 + tableSet[countG][piece][1] * 8 - lengthSteps[countG] * 8 / 2;
                    int frame = tableSet[countG][piece][2];
                    if (pendingAction > -1) {
                        frame += 16;
                    }

                    Game.sprites[0].drawFrame(Game.graphics, frame, x, y, 0, 0, 0);
                    int frameCount = Game.sprites[0].getFrameCount(0);
                    // Overlays the running animation frame only while it is below the animation's
                    // frame count, so it stops on its own.
                    if (pendingAction > -1 && pendingAction < frameCount) {
                        Game.sprites[0].drawAnimationFrame(Game.graphics, 0, pendingAction, x, y, 0, 0, 0);
                    }
                }
            }
        }

        if (pendingAction > -1) {
            ++pendingAction;
        }

        if (countE != 0) {
            --countE;
        }

        // lastRangeCheck stays at -1 until bonusPoints has counted down to 0.
        if (bonusPoints != 0) {
            --bonusPoints;
            return;
        }

        if (Game.lastRangeCheck == -1) {
            Game.lastRangeCheck = 0;
        }
    }

}
