/*
 * Static drawing and turn logic for two timed mini-game screens, driven by a host that calls
 * runScreenFrame or runLevelPhase with phase 0 (set up), 1 (update), 2 (draw) and 3 (release). The
 * maze screen rotates a grid of wall bits and draws it with a player marker. The level screen
 * splits a grid of cells into colored groups and asks for the fraction held by one color, offering
 * pairCount numeric answers. State passes between phases through these static fields and
 * Game.counterTable, and each update step reads Game.screenTransition into Game.lastAction before
 * branching on it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class SpriteDrawer {
    /**
     * Counts update frames spent in the current level state: setTransition sets it to -1, so the
     * next phase-1 increment makes it 0.
     */
    static long bitAccumulator = 0;
    static byte[] levelData;
    static int blockLength;
    static int blockIndex = 0;
    static int counter;
    static int gridCols;
    static int[] angleSteps;
    static boolean[][] collisionGrid;
    static int[] stepDeltas;
    static int[] bestScores;
    static int[] xPositions;
    static int[] columnIndices;
    static int[] colCounts;
    static boolean paused;
    static int gameState;
    static byte[] tileData;
    static int[][] angleTable = {
        { 0, 0, 0, 0 },
        { 1, 2, 14, 0 },
        { 2, 0, 13, 0 },
        { 3, 2, 14, 0 },
        { 3, 2, 1, 0 },
        { 0, 4, 12, 0 },
        { 2, 4, 1, 0 },
        { 2, 4, 14, 0 },
        { 3, 2, 13, 0 }
    };
    static int[] extraBits = { 2, 2, 3, 4, 4, 2, 4, 4, 4, 6, 6, 4, 4, 4, 8, 4, 5, 8, 8, 3, 4, 6, 6, 8, 4, 4, 4, 4, 8, 4, 4, 6, 4, 6, 6, 6, 6, 6, 6, 8, 8 };
    /**
     * Incremented once on every phase-1 call of runScreenFrame.
     */
    static int pendingMove = 0;
    /**
     * Indexed [column][row]: bit 1 draws the cell's top edge, bit 2 its left edge, and bit 4 a
     * pulsing marker at its center. Released to null in phase 3.
     */
    static byte[][] mazeGrid;
    static int[][] rotationMatrix;
    static int[] headingAngles;
    static int[] mazePosition;
    /**
     * Drawn as the red player marker whenever counterTable[10] is not negative; released in phase
     * 3.
     */
    static int[] smoothPosition;
    /**
     * Seven 99-byte tables read in this order from levels.dat. Table A is always the first table
     * passed to interpolateByte, paired with B through G to give the per-level values curve count,
     * cellLimit, slotCount, pairCount, horizontalLeft and verticalLeft.
     */
    static byte[] levelTableA;
    static byte[] levelTableB;
    static byte[] levelTableC;
    static byte[] levelTableD;
    static byte[] levelTableE;
    static byte[] levelTableF;
    static byte[] levelTableG;
    /**
     * A group's slot number indexes this array, which is why slotCount is capped at its length;
     * colorTag and colorIndexOf switch on exactly these six values.
     */
    static final int[] colorPalette = {
        0xFF0000,
        0x00FF00,
        0x0000FF,
        0xFFFF00,
        0xFF00FF,
        0xFF8000
    };
    // Each entry: count << 8 | palette index
    static int[] packedItems;
    /**
     * Number of used entries in packedItems, which phase 0 allocates with room for 20.
     */
    static int itemCount;
    /**
     * Sum of the counts added through addPackedItem; after a round is set up it equals cellCount
     * and is the denominator of the correct answer.
     */
    static int totalCount;
    /**
     * Advanced cyclically each round; it picks both the levelCurves row and the drawing layout (0,
     * 1 or 2) in drawLevelPanel.
     */
    static int curveIndex;
    /**
     * gridDims[0] is the number of columns and gridDims[1] the number of rows, as drawLevelPanel
     * lays cells out with drawn % gridDims[0].
     */
    static int[] gridDims;
    static int cellCount;
    /**
     * Index into packedItems of the group whose color the question names.
     */
    static int pickedIndex;
    /**
     * Position among the pairCount answers that holds the correct fraction; -1 until a round picks
     * it.
     */
    static int specialIndex;
    /**
     * Numerator and denominator of the answer currently being built; isValidPair and
     * reduceFraction read and modify them in place.
     */
    static int firstValue;
    static int secondValue;
    /**
     * Count of the picked group and total cell count, the unreduced correct answer.
     */
    static int anchorValue;
    static int anchorSum;
    /**
     * Per-level values from the level tables: the maximum cell count, the number of usable colors,
     * the number of answers, and how many wrong answers keep the correct numerator
     * (horizontalLeft) or denominator (verticalLeft).
     */
    static int cellLimit;
    static byte slotCount;
    static byte pairCount;
    static byte horizontalLeft;
    static byte verticalLeft;
    /**
     * Ascending order is required, as splitDenominations scans it from the end to take the largest
     * first.
     */
    static int[] denominations = { 1, 5, 10, 25, 50, 100, 500, 1000 };
    public static int angleUnit;

    /**
     * Draws two black lines one pixel either side, across the main direction, then the gray line
     * on top between them. For (0,0) to (10,2), |dy|=2 is not greater than |dx|=10, so the black
     * copies shift to y-1 and y+1; a 45-degree line also takes that branch.
     */
    final static void drawOutlinedLine(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        Game.graphics.setColor(0x000000);
        if (Math.abs(dy) > Math.abs(dx)) {
            Game.graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
            Game.graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
        } else {
            Game.graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
            Game.graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
        Game.graphics.setColor(0xd8d8d8);
        Game.graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * The base values 64 and 78 are written again each frame before any jitter is added, so
     * offsets never build up across frames.
     */
    final static void drawMazeScene() {
        Game.counterTable[3] = 64;
        Game.counterTable[4] = 78;
        Game.counterTable[14] = (Game.modeStage == 2) ? 1 : 0;
        if (Game.counterTable[14] != 0) {
            Game.counterTable[15] = 1;
            Game.counterTable[18] = 5;
            Game.counterTable[17] = 500;

            // Integer division gives 128*1/100 = 1, so each axis gets a random shift with bounds
            // -1 and 1.
            int spread = 128 * Game.counterTable[15] / 100;
            Game.counterTable[3] += Game.randomInRange(-spread, spread);
            Game.counterTable[4] += Game.randomInRange(-spread, spread);

            int[] bump = new int[2];
            // The vector (128*5/100 = 6, 0) in fixed point is turned by the angle in
            // counterTable[16], so the added offset circles as that angle advances. This must run
            // before the rotation is set again for the grid below.
            bump[0] = intToFixed(128 * Game.counterTable[18] / 100);
            setRotation(Game.counterTable[16], angleUnit);
            transformInPlace(bump);
            Game.counterTable[3] += fixedToInt(bump[0]);
            Game.counterTable[4] += fixedToInt(bump[1]);
            // The angle advances by fixedRatio(frameDeltaMs, 500) each frame, so its speed follows
            // elapsed time rather than frame count, and it wraps at 411774.
            Game.counterTable[16] += fixedRatio((int) Game.frameDeltaMs, Game.counterTable[17]);
            Game.counterTable[16] %= 411774;
        }
        // One transform, with angle counterTable[5] and factor intToFixed(12), is set here and
        // reused for every grid point and the player marker.
        setRotation(Game.counterTable[5], intToFixed(12));
        int[] pointA = new int[2];
        int[] pointB = new int[2];
        int[] pointC = new int[2];
        int[] pointD = new int[2];
        int[] pointE = new int[2];
        // Centers the grid on the origin: with 9 columns startX is -4, so columns 0..8 map to
        // -4..4.
        int startX = -Game.counterTable[19] / 2;
        int startY = -Game.counterTable[20] / 2;
        for (int col = 0; col < Game.counterTable[19]; col++) {
            for (int row = 0; row < Game.counterTable[20]; row++) {
                // Each cell draws only its own top (A to B) and left (A to C) edges, so an edge
                // shared with a neighbor is drawn once.
                boolean wallA = (mazeGrid[col][row] & 1) != 0;
                boolean wallB = (mazeGrid[col][row] & 2) != 0;
                boolean wallC = (mazeGrid[col][row] & 4) != 0;
                pointA[0] = intToFixed(col + 0 + startX);
                pointA[1] = intToFixed(row + 0 + startY);
                pointB[0] = intToFixed(col + 1 + startX);
                pointB[1] = intToFixed(row + 0 + startY);
                pointC[0] = intToFixed(col + 0 + startX);
                pointC[1] = intToFixed(row + 1 + startY);
                pointD[0] = intToFixed(col + 1 + startX);
                pointD[1] = intToFixed(row + 1 + startY);
                // Half a cell is added in fixed point before the transform, so point E is the cell
                // center.
                pointE[0] = pointA[0] + fixedRatio(1, 2);
                pointE[1] = pointA[1] + fixedRatio(1, 2);
                transformInPlace(pointA);
                transformInPlace(pointB);
                transformInPlace(pointC);
                transformInPlace(pointD);
                transformInPlace(pointE);
                int t;
                Game.graphics.setColor(0x000000);
                if (wallA) {
                    toScreen(pointA, pointB);
                }
                if (wallB) {
                    toScreen(pointA, pointC);
                }
                if (wallC) {
                    int markerX = 0;
                    int markerY = 0;
                    Game.graphics.setColor(0x000000);
                    // Pulsing marker size
                    t = (int) ((Game.nowTime % 800 * 3) / 800);
                    // t = (nowTime % 800 * 3) / 800 takes the values 0, 1 and 2 across each 800
                    // ms, giving marker sizes 4, 3 and 2; at 500 ms into the cycle, 1500 / 800 = 1
                    // and the size is 3.
                    drawMarker(pointE, 4 - t, true);
                }
            }
        }
        // A negative counterTable[10] hides the player marker.
        if (Game.counterTable[10] >= 0) {
            int[] marker = new int[2];
            marker[0] = smoothPosition[0];
            marker[1] = smoothPosition[1];
            transformInPlace(marker);
            Game.graphics.setColor(0xff0000);
            drawMarker(marker, 4, false);
            Game.graphics.setColor(0xffffff);
        }
        // counterTable[13] runs 2 to 8 one step per frame and then drops to 1; from 9 it climbs to
        // 13 and stops there; 0, 1 and values of 13 or more stay put.
        if (Game.counterTable[13] >= 2 && Game.counterTable[13] < 8) {
            Game.counterTable[13]++;
        } else if (Game.counterTable[13] == 8) {
            Game.counterTable[13] = 1;
        } else if (Game.counterTable[13] >= 9 && Game.counterTable[13] < 13) {
            Game.counterTable[13]++;
        }
        int a = 0;
        // A negative counterTable[21] pushes frame 14 right of x=5, a positive one pulls frame 15
        // left of x=123. With -3, a is 8 and b is 123; the value then moves one step toward zero
        // each frame.
        a = 5 + ((Game.counterTable[21] < 0) ? -Game.counterTable[21] : 0);
        int b;
        b = 123 + ((Game.counterTable[21] > 0) ? -Game.counterTable[21] : 0);
        Game.sprites[0].drawFrame(Game.graphics, 14, a, 37, 0, 0, 0);
        Game.sprites[0].drawFrame(Game.graphics, 15, b, 37, 0, 0, 0);
        if (Game.counterTable[21] > 0) {
            Game.counterTable[21]--;
        } else if (Game.counterTable[21] < 0) {
            Game.counterTable[21]++;
        }
        drawMessageAt(Game.strings[623], 130);
    }

    /**
     * State flow in phase 1: 0 (quiz) goes to 2, 2 (animation) to 3, 3 starts the maze and goes to
     * 4, 4 goes to 9 (play), 7 and 8 (results) return to 3 once their timer runs out, and 1 is the
     * end screen after the timer expires.
     */
    public final static void runScreenFrame(int phase) {
        if (phase == 0) {
            Game.counterTable = new int[23];
            Game.clearDataTables();
            Game.counterTable[0] = 0;
            Game.startQuiz(2, 0);
            // Starting above 1500 means that if state 1 is entered without the expiry branch
            // resetting it, the wait check passes at once.
            Game.counterTable[2] = 3999;
            Game.counterTable[22] = 0;
        }
        if (phase == 1) {
            Game.lastAction = Game.screenTransition;
            pendingMove++;
            // The round timer does not run on the end screen. On expiry, counterTable[2] is zeroed
            // so the end screen waits a full 1500 ms or a key press.
            if (Game.lastAction != 1) {
                boolean expired = Game.updateTimer(true);
                if (expired) {
                    Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.counterTable[2] = 0;
                    Game.setSwipe(-5, -5);
                    Game.commitResult();
                }
                Game.updateTurnTimer();
            }
            switch (Game.lastAction) {
            case 2:
                if (Game.tickAnimTimer()) {
                    setMazeState(3);
                }
                break;
            case 0:
                if (Game.updateQuizState()) {
                    setMazeState(2);
                }
                break;
            case 1:
                Game.counterTable[2] += Game.frameDeltaMs;
                if (Game.counterTable[2] >= 1500 || (Game.keysDown | Game.keysRepeating) != 0) {
                    Game.hasPendingAction();
                }
                break;
            case 9:
                updateMaze();
                break;
            case 7:
            case 8:
                if (Game.tickRecoveryTimer()) {
                    // Only state 7 increments counterTable[22]; state 8 leads on to the next maze
                    // without counting.
                    if (Game.lastAction == 7) {
                        Game.counterTable[22]++;
                    }
                    setMazeState(3);
                }
                break;
            case 3:
                startMaze();
                setMazeState(4);
                break;
            case 4:
                setMazeState(9);
                break;
            }
        }
        if (phase == 2) {
            Game.drawLoadingScreen(Game.graphics, Game.strings[3]);
            Game.drawTimerDigits();
            // States 0, 1 and 2 draw the quiz, title or countdown panel; every other state draws
            // the maze scene.
            if (Game.lastAction == 2 || Game.lastAction == 1 || Game.lastAction == 0 && Game.lastAction != 7 && Game.lastAction != 8) {
                if (Game.lastAction == 1) {
                    Game.drawTitleScreen();
                } else if (Game.lastAction == 0) {
                    Game.drawCurrentScreen(false);
                } else {
                    Game.drawNumberPanel(Game.countdown);
                }
            } else {
                drawMazeScene();
            }
            // The turn counter is drawn in every state except 0.
            if (Game.lastAction > 0) {
                Game.drawTurnCounter();
            }
            if (Game.lastAction == 7) {
                Game.drawResultPanel(true);
            } else if (Game.lastAction == 8) {
                Game.drawResultPanel(false);
            }
        }
        // Dropping these arrays lets the maze data be reclaimed; phase 0 must run again before
        // they are used.
        if (phase == 3) {
            rotationMatrix = null;
            mazeGrid = null;
            headingAngles = null;
            mazePosition = null;
            smoothPosition = null;
        }
    }

    // Color name wrapped in "^<hex color code>" markup, reset to code 6 afterwards
    final static String colorTag(int colorValue) {
        // Codes are single hex digits (10 gives "a", 12 gives "c"), and the closing code 6 resets
        // the color. Any value not in colorPalette yields "???".
        switch (colorValue) {
        case 0xFF0000:
            return "^" + Integer.toHexString(10) + Game.strings[265] + "^" + Integer.toHexString(6);
        case 0x00FF00:
            return "^" + Integer.toHexString(12) + Game.strings[266] + "^" + Integer.toHexString(6);
        case 0x0000FF:
            return "^" + Integer.toHexString(2) + Game.strings[267] + "^" + Integer.toHexString(6);
        case 0xFFFF00:
            return "^" + Integer.toHexString(4) + Game.strings[269] + "^" + Integer.toHexString(6);
        case 0xFF00FF:
            return "^" + Integer.toHexString(3) + Game.strings[268] + "^" + Integer.toHexString(6);
        case 0xFF8000:
            return "^" + Integer.toHexString(5) + Game.strings[270] + "^" + Integer.toHexString(6);
        default:
            return "???";
        }
    }

    /**
     * Maps a palette color to its sprite palette index. Magenta and orange map to 5 and 4, the
     * reverse of their order in colorPalette. Any other value throws.
     */
    final static int colorIndexOf(int colorValue) {
        switch (colorValue) {
        case 0xFF0000:
            return 0;
        case 0x00FF00:
            return 1;
        case 0x0000FF:
            return 2;
        case 0xFFFF00:
            return 3;
        case 0xFF00FF:
            return 5;
        case 0xFF8000:
            return 4;
        default:
            throw new RuntimeException("Invalid color: " + colorValue);
        }
    }

    /**
     * Euclid's algorithm by recursion: gcd(6, 8) goes to (8, 6), then (6, 2), then (2, 0) and
     * returns 2. If both arguments are 0 it returns 0.
     */
    final static int gcd(int first, int second) {
        if (second == 0) {
            return first;
        }
        return gcd(second, first % second);
    }

    /**
     * Below level 50 fractions stay as built, so 4/8 is shown as is; from level 50 it becomes 1/2.
     */
    final static void reduceFraction() {
        if (Game.currentLevel < 50) {
            return;
        }
        int divisor = gcd(firstValue, secondValue);
        firstValue /= divisor;
        secondValue /= divisor;
    }

    /**
     * The count goes above bit 8 and the slot into the low 8 bits, so the slot must fit in 0..255.
     * Count 3 with slot 2 packs to 0x302 = 770.
     */
    final static void addPackedItem(int count, int value) {
        packedItems[itemCount++] = count << 8 | value;
        totalCount += count;
    }

    /**
     * Masking the low 8 bits lets a whole packed entry be passed in to get its group color.
     */
    final static int paletteColor(int index) {
        return colorPalette[index & 0xFF];
    }

    /**
     * Cells are drawn group by group in packedItems order, with the sprite palette switched per
     * group and a running cell number carried across groups. totalCount picks the tile variant,
     * and a count with no case keeps tile 0.
     */
    final static void drawLevelPanel() {
        int tile = 0;
        int spacing = 0;
        switch (curveIndex) {
        case 2: {
            Game.graphics.setClip(0, 0, 128, 149);
            switch (totalCount) {
            case 4:
                tile = 0;
                break;
            case 16:
                tile = 1;
                break;
            }
            int drawn = 0;
            for (int group = 0; group < itemCount; group++) {
                int count = packedItems[group] >> 8;
                Game.sprites[2].setPalette(colorIndexOf(paletteColor(packedItems[group])));
                for (int copy = 0; copy < count; copy++) {
                    Game.sprites[2].drawPiece(Game.graphics, tile, drawn, 64, 55, 0, 0, 0);
                    drawn++;
                }
            }
            break;
        }
        case 0: {
            Game.graphics.setClip(0, 0, 128, 149);
            switch (totalCount) {
            case 2:
                tile = 0;
                break;
            case 3:
                tile = 2;
                break;
            case 4:
                tile = 1;
                break;
            case 5:
                tile = 8;
                break;
            case 6:
                tile = 3;
                break;
            case 8:
                tile = 5;
                break;
            case 9:
                tile = 4;
                break;
            case 10:
                tile = 9;
                break;
            case 12:
                tile = 6;
                break;
            case 14:
                tile = 11;
                break;
            case 15:
                tile = 10;
                break;
            case 16:
                tile = 7;
                break;
            case 18:
                tile = 12;
                break;
            case 20:
                tile = 13;
                break;
            }
            int drawn = 0;
            for (int group = 0; group < itemCount; group++) {
                int count = packedItems[group] >> 8;
                Game.sprites[1].setPalette(colorIndexOf(paletteColor(packedItems[group])));
                for (int copy = 0; copy < count; copy++) {
                    // Centered grid: x = ((128 - cols*w) >> 1) + (drawn % cols)*w and y = 21 +
                    // (drawn / cols)*h. With 4 columns of width 20 the margin is 24, so cell 5
                    // sits at x=44 in the second row.
                    Game.sprites[1].drawFrame(Game.graphics, tile, (128 - gridDims[0] * Game.sprites[1].frameWidth(tile) >> 1) + drawn % gridDims[0] * Game.sprites[1].frameWidth(tile), 21 + drawn / gridDims[0] * Game.sprites[1].frameHeight(tile), 0, 0, 0);
                    drawn++;
                }
            }
            break;
        }
        case 1: {
            Game.graphics.setClip(0, 0, 128, 149);
            switch (totalCount) {
            case 4:
                tile = 0;
                break;
            case 8:
                tile = 1;
                break;
            case 16:
                tile = 2;
                break;
            }
            int drawn;
            drawn = 0;
            // With a total of 2 or less, pieces 0 and 1 take the first group's color and pieces 2
            // and 3 the second group's, so this branch reads packedItems[0] and packedItems[1].
            if (totalCount > 2) {
                for (int group = 0; group < itemCount; group++) {
                    int count = packedItems[group] >> 8;
                    Game.sprites[0].setPalette(colorIndexOf(paletteColor(packedItems[group])));
                    for (int copy = 0; copy < count; copy++) {
                        Game.sprites[0].drawPiece(Game.graphics, tile, drawn, 64, 55, 0, 0, 0);
                        drawn++;
                    }
                }
            } else {
                Game.sprites[0].setPalette(colorIndexOf(paletteColor(packedItems[0])));
                Game.sprites[0].drawPiece(Game.graphics, 0, 0, 64, 55, 0, 0, 0);
                Game.sprites[0].drawPiece(Game.graphics, 0, 1, 64, 55, 0, 0, 0);
                Game.sprites[0].setPalette(colorIndexOf(paletteColor(packedItems[1])));
                Game.sprites[0].drawPiece(Game.graphics, 0, 2, 64, 55, 0, 0, 0);
                Game.sprites[0].drawPiece(Game.graphics, 0, 3, 64, 55, 0, 0, 0);
            }
            break;
        }
        }
    }

    /**
     * Clears the groups and the numeric answers before a round. specialIndex is set to -1 so the
     * next setup loop can claim a position for the correct answer.
     */
    final static void resetLevelState() {
        itemCount = 0;
        totalCount = 0;
        clearItems();
        specialIndex = -1;
    }

    /**
     * The -1 makes the next phase-1 increment of bitAccumulator give 0, counting frames within the
     * new state.
     */
    final static void setTransition(int newState) {
        Game.screenTransition = newState;
        bitAccumulator = -1;
    }

    /**
     * Rejects a candidate that is worth exactly 1, is a whole number, is worth the same fixedRatio
     * as the correct answer (2/8 against 1/4, say), or is improper when allowRepeat is false.
     * Otherwise it reduces the pair in place and rejects a duplicate of an answer already added.
     * Callers here pass a denominator of at least 2.
     */
    final static boolean isValidPair(boolean allowRepeat) {
        boolean valid = true;
        if (firstValue == secondValue) {
            valid = false;
        } else if (firstValue % secondValue == 0) {
            valid = false;
        } else if (fixedRatio(firstValue, secondValue) == fixedRatio(anchorValue, anchorSum)) {
            valid = false;
        } else if (!allowRepeat && firstValue >= secondValue) {
            valid = false;
        } else {
            // From level 50 this changes firstValue and secondValue, so after a true result the
            // caller adds the reduced pair.
            reduceFraction();
            if (hasItem(firstValue, secondValue)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Same phase and state scheme as runScreenFrame, but state 3 builds a color-fraction round and
     * state 9 waits for an answer choice.
     */
    public final static void runLevelPhase(int phase) {
        if (phase == 0) {
            Game.counterTable = new int[9];
            Game.clearDataTables();

            try {
                // The leading slash makes the path absolute from the classpath root. Any failure
                // while opening or reading is reported as "levels.dat not found".
                Class c = "".getClass();
                InputStream inputStream = c.getResourceAsStream("/levels.dat");

                // The tables begin 7062 bytes into the file and are read back to back, 99 bytes
                // each, in the A to G order.
                DataInputStream dataStream = new DataInputStream(inputStream);
                dataStream.skipBytes(7062);
                levelTableA = new byte[99]; dataStream.readFully(levelTableA, 0, 99);
                levelTableB = new byte[99]; dataStream.readFully(levelTableB, 0, 99);
                levelTableC = new byte[99]; dataStream.readFully(levelTableC, 0, 99);
                levelTableD = new byte[99]; dataStream.readFully(levelTableD, 0, 99);
                levelTableE = new byte[99]; dataStream.readFully(levelTableE, 0, 99);
                levelTableF = new byte[99]; dataStream.readFully(levelTableF, 0, 99);
                levelTableG = new byte[99]; dataStream.readFully(levelTableG, 0, 99);
                inputStream.close();
            } catch (Exception e) {
                throw new RuntimeException("levels.dat not found");
            }
            Game.counterTable[0] = 0;
            packedItems = new int[20];
            Game.startQuiz(2, 0);
            Game.counterTable[3] = 3999;
        }
        if (phase == 1) {
            Game.lastAction = Game.screenTransition;
            bitAccumulator++;
            if (Game.lastAction != 1) {
                boolean expired = Game.updateTimer(true);
                if (expired) {
                    Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.counterTable[3] = 0;
                    Game.setSwipe(-5, -5);
                    Game.commitResult();
                }
                Game.updateTurnTimer();
            }
            switch (Game.lastAction) {
            case 4:
                setTransition(9);
                break;
            case 2:
                if (Game.tickAnimTimer()) {
                    setTransition(3);
                }
                break;
            case 0:
                if (Game.updateQuizState()) {
                    setTransition(2);
                }
                break;
            case 1:
                Game.counterTable[3] += Game.frameDeltaMs;
                if (Game.counterTable[3] >= 1500 || (Game.keysDown | Game.keysRepeating) != 0) {
                    Game.hasPendingAction();
                }
                break;
            case 9:
                if (Game.fastMode) {
                    Game.handleBonusKeys(7);
                }
                // The selection moves among answers 0..pairCount-1. A key in mask 262176 confirms
                // it, and Game.isSelected(specialIndex) decides between the right (7) and wrong
                // (8) result.
                Game.handleSelection(0, pairCount);
                if ((Game.keysDown & 262176) != 0) {
                    if ((Game.isSelected(specialIndex))) {
                        setTransition(7);
                    } else {
                        setTransition(8);
                    }
                }
                break;
            case 7:
            case 8:
                if (Game.tickRecoveryTimer()) {
                    setTransition(3);
                }
                break;
            case 3:
                Game.lastRangeCheck = 0;
                // Level * 9 / 100 in integer math: level 50 gives 4 and level 11 gives 0.
                Game.counterTable[2] = Game.currentLevel * 9 / 100;
                resetLevelState();
                // The curve index cycles modulo the level's curve count: a count of 3 gives 0, 1,
                // 2, 0 across rounds.
                curveIndex = (curveIndex + 1) % interpolateByte((byte) (Game.currentLevel + 1), levelTableA, levelTableB);
                cellLimit = interpolateByte((byte) (Game.currentLevel + 1), levelTableA, levelTableC);
                slotCount = interpolateByte((byte) (Game.currentLevel + 1), levelTableA, levelTableD);
                pairCount = interpolateByte((byte) (Game.currentLevel + 1), levelTableA, levelTableE);
                horizontalLeft = interpolateByte((byte) (Game.currentLevel + 1), levelTableA, levelTableF);
                verticalLeft = interpolateByte((byte) (Game.currentLevel + 1), levelTableA, levelTableG);
                // Slots index both colorPalette and bits of filledMask, so there can be at most
                // six distinct colors.
                if (slotCount > colorPalette.length) {
                    slotCount = (byte) colorPalette.length;
                }
                int maxRemaining = 0;
                // The search below keeps the last layout whose cell count fits cellLimit. With
                // cellLimit 10 and layouts 2x2, 3x3, 4x4 it breaks at 4x4 and steps back to 3x3 (9
                // cells). If the first layout is already too big it is used anyway; if none exceed
                // the limit the last is used.
                int c;
                // Largest grid layout that still fits within the cell limit
                for (c = 0; c < levelCurves[curveIndex].length; c++) {
                    gridDims = levelCurves[curveIndex][c];
                    cellCount = gridDims[0] * gridDims[1];
                    if (cellCount > cellLimit) {
                        break;
                    }
                }
                if (c > 0) {
                    c--;
                }
                gridDims = levelCurves[curveIndex][c];
                cellCount = gridDims[0] * gridDims[1];
                long filledMask = 0;
                int remaining = cellCount;
                int offset = 0;
                int offset2 = 0;
                int filledCount = 0;
                // Split the cells into groups of distinct random colors
                while (remaining > 0) {
                    // Each group gets an unused random slot in 0..slotCount-1 and a size. The last
                    // allowed slot takes all remaining cells, a single remaining cell gives size
                    // 1, and otherwise the size is 1..remaining-1 so at least one cell is left for
                    // another group. With 9 cells and 3 slots, sizes 4 and 3 leave 2, which the
                    // third slot takes.
                    boolean valid = false;
                    int slot = 0;
                    int size = 0;
                    do {
                        slot = offset + (Game.random.nextInt() & Integer.MAX_VALUE) % (slotCount - 1 - offset + 1);
                        if (filledCount == slotCount - 1 && remaining > 0) {
                            size = remaining;
                        } else if (remaining == 1) {
                            size = 1;
                        } else {
                            // The modulus is remaining - 1, so with 5 left the size is 1 to 4.
                            size = 1 + (Game.random.nextInt() & Integer.MAX_VALUE) % (remaining - 1 - 1 + 1);
                        }
                        valid = (filledMask & (1 << slot)) == 0;
                    } while (!valid);
                    filledCount++;
                    addPackedItem(size, slot);
                    remaining = remaining - size;
                    filledMask |= 1 << slot;
                }
                // Uniform pick of a group index in 0..itemCount-1; that group's count over the
                // total is the correct answer, for example 4/9.
                pickedIndex = 0 + (Game.random.nextInt() & Integer.MAX_VALUE) % (itemCount - 1 - 0 + 1);
                int filled = 0;
                long outMask = 0;
                long usedPositions = 0;
                specialIndex = -1;
                anchorValue = packedItems[pickedIndex] >> 8;
                anchorSum = totalCount;
                int offY = 0;
                // Equal gaps for pairCount answer boxes 17 wide plus 6: with 4 answers (128 - 74)
                // / 5 = 10.
                int gridCellOff = (128 - (pairCount * 17 + 6)) / (pairCount + 1);
                setBox(0, 117, 17, 21, gridCellOff - 0, 0, 0xFF00, 0x315C6B, 0x4689BD, 0xC5E7FF, 0, Game.fonts[3], 4, Game.fonts[3], 4, 2);
                // Each pass draws a random unused position, but only the first one drawn is kept,
                // as specialIndex. The correct pair is produced on the pass whose counter i equals
                // specialIndex, and idx is then reused as a scratch counter.
                for (int i = 0; i < pairCount; i++) {
                    boolean valid = false;

                    int idx = 0;
                    do {
                        idx = (Game.random.nextInt() & Integer.MAX_VALUE) % (pairCount - 1 - 0 + 1);
                        valid = (usedPositions & 1 << idx) == 0;
                    } while (!valid);

                    usedPositions |= 1 << idx;

                    if (specialIndex == -1) {
                        specialIndex = idx;
                    }
                    if (i != specialIndex) {
                        // The post-decrement tests the old budget, so a budget of 2 gives two
                        // answers that keep the correct numerator. The denominator range grows
                        // each retry, 2..totalCount+1 and then 2..totalCount+2, so the search
                        // widens when small values are used up.
                        if (horizontalLeft-- > 0) {
                            firstValue = anchorValue;
                            idx = 0;
                            int p1 = 1;
                            do {
                                secondValue = 2 + (Game.random.nextInt() & Integer.MAX_VALUE) % (totalCount + p1 - 2 + 1);
                                p1++;
                            } while (secondValue == anchorSum || !isValidPair(true));
                        } else if (verticalLeft-- > 0) {
                            // These answers keep the correct denominator and draw numerators from
                            // 1..totalCount+1, with the range widening each retry.
                            secondValue = anchorSum;
                            idx = 1;
                            do {
                                firstValue = 1 + (Game.random.nextInt() & Integer.MAX_VALUE) % (totalCount + idx - 1 + 1);
                                idx++;
                            } while (firstValue == anchorValue || !isValidPair(true));
                        } else {
                            // Once both budgets are spent, numerator and denominator are both
                            // drawn at random and must differ from the correct values.
                            idx = 1;
                            do {
                                firstValue = 1 + (Game.random.nextInt() & Integer.MAX_VALUE) % (totalCount + idx - 1 + 1);
                                secondValue = 2 + (Game.random.nextInt() & Integer.MAX_VALUE) % (totalCount + idx - 2 + 1);
                                idx++;
                            } while (firstValue == anchorValue || secondValue == anchorSum || !isValidPair(true));
                        }
                    } else {
                        // The correct answer is reduced under the same level-50 rule as the wrong
                        // ones, so both are shown in the same form.
                        firstValue = anchorValue;
                        secondValue = anchorSum;
                        reduceFraction();
                    }
                    addNumericItem(firstValue, secondValue);
                }
                // Starts the selection on the middle answer: 5 answers give index 2.
                Game.selectedIndex = pairCount >> 1;
                setTransition(9);
                break;
            }
        }
        if (phase == 2) {
            Game.drawLoadingScreen(Game.graphics, Game.strings[4]);
            Game.drawTimerDigits();
            if (Game.lastAction == 2 || Game.lastAction == 1 || Game.lastAction == 0 && Game.lastAction != 7 && Game.lastAction != 8) {
                if (Game.lastAction == 1) {
                    Game.drawTitleScreen();
                } else if (Game.lastAction == 0) {
                    Game.drawCurrentScreen(false);
                } else {
                    Game.drawNumberPanel(Game.countdown);
                }
            } else {
                drawLevelPanel();
                Game.fonts[1].setPalette(6);
                // Replaces "%1" in the prompt with the colored name of the picked group's color.
                drawMessage(Game.replaceFirst(Game.strings[246], "%1", colorTag(paletteColor(packedItems[pickedIndex]))), 102, 17);
                drawItems(false);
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
        if (phase == 3) {
            // Releases the round and table data; phase 0 reloads the tables from the file.
            packedItems = null;
            levelTableA = null;
            levelTableB = null;
            levelTableC = null;
            levelTableD = null;
            levelTableE = null;
            levelTableF = null;
            levelTableG = null;
        }
    }

    // Shuffles counterTable[from..to) by sorting random keys alongside it
    final static void sortWithValues(int from, int to) {
        // Keys are random in 0..999 and every key swap also swaps the matching counterTable
        // entries; equal keys are never swapped.
        int[] values = new int[to - from];
        for (int i = 0; i < values.length; i++) {
            values[i] = 0 + (Game.random.nextInt() & Integer.MAX_VALUE) % 1000;
        }
        // Each swap restarts the scan from the front, and the loop ends once a full pass finds the
        // keys in order. Keys [500, 20, 900] over values [A, B, C] end as [B, A, C].
        while (true) {
            boolean swapped = false;
            for (int i = 0; i < values.length - 1; i++) {
                if (values[i] > values[i + 1]) {
                    int a = values[i];
                    values[i] = values[i + 1];
                    values[i + 1] = a;
                    a = Game.counterTable[from + i];
                    Game.counterTable[from + i] = Game.counterTable[from + i + 1];
                    Game.counterTable[from + i + 1] = a;
                    swapped = true;
                    break;
                }
            }
            if (!swapped) {
                break;
            }
        }
    }

    // Greedy split into denomination indices, -1 marks unused slots
    final static int[] splitDenominations(int amount) {
        // Slots are filled from the front, so the first -1 marks the end of the pieces. Amount 37
        // gives indices 3, 2, 0, 0 (25 + 10 + 1 + 1), and an amount of 0 or less gives all -1.
        int count = denominations.length;
        int[] result = new int[20];
        for (int i = 0; i < 20; i++) {
            result[i] = -1;
        }
        int c = 0;
        while (amount > 0) {
            for (int i = 0; i < count; i++) {
                // Because the smallest denomination is 1, each pass finds a piece while amount is
                // positive, so the loop always ends.
                int denom = denominations[count - i - 1];
                if (denom <= amount) {
                    amount -= denom;
                    result[c] = count - i - 1;
                    c++;
                    break;
                }
            }
        }
        // The result has room for 20 pieces, so the amount must split into at most 20 under this
        // greedy rule.
        return result;
    }

}
