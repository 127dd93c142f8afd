/*
 * Runs two keypad mini-games and a grid maze, each driven through a staged call: stage 0 sets up,
 * stage 1 advances a state machine, stage 2 draws, and for the puzzle game stage 3 releases its
 * data. runCodeEntry compares a typed number of up to two digits with answer. runMaze builds a
 * chain of four-lane rows linked by step types, hides one row and has the player pick it from
 * several candidates. startMaze, loadMaze and updateMaze load a maze from a resource and slide a
 * marker through it, using the rotation and fixed-point helpers at the end. All state lives in
 * static fields and in GameCanvas.vars, whose slots mean different things in each game, so only
 * one game can run at a time.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteDrawer {


    /**
     * Counts update frames in runCodeEntry and is zeroed on several state changes; its low two
     * bits make the cursor blink.
     */
    static long bitAccumulator = 0;
    static byte[] levelData = null;
    /**
     * Index into playerState of the correct choice, which is the one left as an exact copy of the
     * hidden row.
     */
    static int blockLength = 0;
    static int blockIndex = 0;
    /**
     * Digits typed so far in runCodeEntry, never more than two.
     */
    static String enteredCode = "";
    /**
     * System time of the last digit typed, or 0 before any digit; entry is judged once 500 ms have
     * passed since this.
     */
    static long gameSeed = 0;
    static int gridRows = 0;
    static int counter = 0;
    static int gridCols = 0;
    static int[] angleSteps = null;
    static int[] bestScores;
    static int[] colCounts;
    static int outPos = 0;
    static int hintLevel = 0;
    static boolean paused = false;
    static int coinsRemaining = 0;
    static int gameState = 0;
    static boolean done = false;
    static String message;
    static int countF = 0;
    static int countG = 0;
    static boolean[] hiddenSlots = new boolean[100];
    static int historyIndex = 0;
    static boolean solved = false;
    /**
     * Compared with the parsed value of enteredCode.
     */
    static int answer;
    static int[][] branchLayouts = {
        {1,0,13,0},
        {0,2,0,0},
        {2,2,14,0},
        {3,0,1,0},
        {3,0,13,0},
        {4,2,14,0},
        {2,2,0,0}
    };
    static int[][] angleTable = {{0,0,0,0},{1,2,14,0},{2,0,13,0},{3,2,14,0},{3,2,1,0},{0,4,12,0},{2,4,1,0},{2,4,14,0},{3,2,13,0}};

    /**
     * Set to 0 when a wrong number is entered.
     */
    static int pendingAction = -1;
    /**
     * The five 100-byte tables read one after another from levels.dat; generatePuzzle passes A
     * with each of B to E to interpolateByte to get one parameter per table for the current level.
     */
    static byte[] levelDataA;
    static byte[] levelDataB;
    static byte[] levelDataC;
    static byte[] levelDataD;
    static byte[] levelDataE;

    /**
     * Incremented on every runMaze update and set to -1 by setNextState2, so it reads 0 on the
     * first update after a state change.
     */
    static int stepCounter = 0;
    /**
     * The chain of rows in the puzzle, four lanes each; -1 means an empty lane, any other value is
     * a sprite frame drawn in that lane.
     */
    static int[][] boardState;
    /**
     * Step type of each gap between neighbouring rows (12, 13 or 14), also used as the sprite
     * frame drawn in the gap.
     */
    static int[] slotTypes;
    /**
     * Index of the chain row that is hidden and must be picked from playerState.
     */
    static int selectedColumn;
    static int columnCount;
    static int[][] playerState;
    /**
     * Downward offset of the wrong choices after a failed pick; it grows each drawn frame.
     */
    static int highlightOffset;
    static int valueRange;
    static int pendingMove = 0;
    /**
     * Indexed [x][y]. Bit 1 is a wall on the low-y side of a cell, bit 2 a wall on the low-x side,
     * bit 4 marks the goal cell.
     */
    static byte[][] mazeGrid;
    /**
     * Scaled 2x2 rotation filled by setRotation and applied by transformInto.
     */
    static int[][] rotationMatrix;
    static int[] headingAngles;
    /**
     * Current maze cell as [x, y].
     */
    static int[] mazePosition;
    /**
     * Displayed position in fixed point, relative to the maze centre; it eases toward mazePosition
     * in updateMaze.
     */
    static int[] smoothPosition;
    static boolean isPaused = false;
    static int[] scrollOffsets;
    static int cancelCode = 0;
    static int enemyCount = 2;
    static int heldKeys = 20;
    static int currentScreen = 30 << 16;
    static int maxRange = 10;

    static String[] femaleNames;


    public static int angleUnit;


    /**
     * Stage 1 walks states 0 intro, 2 instructions, 3 new question, 4 digit entry, 5 correct and 6
     * wrong, with 1 as pause; stage 2 draws whichever state is current.
     */
    public static final void runCodeEntry(int stage) {
        if (stage == 0) {
            GameCanvas.vars = new int[2];
            countG = -1;
            historyIndex = 0;
            solved = false;
            // Cleared on every start so no slot stays marked from an earlier round.
            for (int i = 0; i < 100; i++) {
                hiddenSlots[i] = false;
            }
            GameCanvas.resetScreen();
            System.gc();
            GameCanvas.vars[0] = 0;
            GameCanvas.setupScreen(2, 0);
            GameCanvas.vars[1] = 3999;
            GameCanvas.setSoftKeys(-5, -5);
        }
        if (stage == 1) {
            // Requests made through nextState take effect at the start of the next update;
            // branches that also set state directly make the result screen show in this same
            // frame.
            GameCanvas.state = GameCanvas.nextState;
            // Pause detection and the shared per-frame update are skipped while already paused.
            if (GameCanvas.state != 1) {
                if (GameCanvas.checkPause(true)) {
                    GameCanvas.nextState = 1;
                    GameCanvas.state = 1;
                    GameCanvas.vars[1] = 0;
                    GameCanvas.setSoftKeys(-1, -5);
                    GameCanvas.onPause();
                }
                GameCanvas.updateCommon();
            }
            switch (GameCanvas.state) {
                case 0:
                    if (GameCanvas.introDone()) {
                        GameCanvas.nextState = 2;
                    }
                    break;
                case 1: {
                    int[] timers = GameCanvas.vars;
                    // Pause ends after 1500 units of accumulated frameTime or as soon as any key
                    // is pressed or held.
                    timers[1] = (int) (timers[1] + GameCanvas.frameTime);
                    if (GameCanvas.vars[1] < 1500 && (GameCanvas.keysPressed | GameCanvas.keysHeld) == 0) {
                        break;
                    }
                    GameCanvas.endPause();
                    break;
                }
                case 2:
                    if (GameCanvas.instructionsDone()) {
                        GameCanvas.nextState = 3;
                    }
                    bitAccumulator = 0L;
                    break;
                case 3:
                    // A new question is prepared each time the game comes back here after a
                    // result.
                    prepareQuestion();
                    enteredCode = "";
                    // With gameSeed at 0 the half-second test passes at once, but the empty code
                    // skips the comparison, so only the hint check runs until a digit is typed.
                    gameSeed = 0L;
                    GameCanvas.nextState = 4;
                    bitAccumulator = 0L;
                    break;
                case 4:
                    // digit keys 0-9 are bits 0-9 of the pressed-key mask; at most two digits are taken
                    for (int digit = 0; digit <= 9; digit++) {
                        if ((GameCanvas.keysPressed & 1 << digit) != 0 && enteredCode.length() < 2) {
                            GameCanvas.idleTime = 0;
                            // Each digit restamps gameSeed, so the half-second wait restarts;
                            // typing 4 then 2 within that time gives "42", which is then compared
                            // as 42.
                            enteredCode = new StringBuffer().append(enteredCode).append((char) ('0' + digit)).toString();
                            gameSeed = System.currentTimeMillis();
                        }
                    }
                    // the entry is checked once no digit has been typed for half a second
                    if (System.currentTimeMillis() - gameSeed > 500L) {
                        if (enteredCode != "") {
                            // A single digit is also accepted once the wait passes, so typing 7
                            // alone is checked as 7.
                            if (Integer.parseInt(enteredCode) == answer) {
                                GameCanvas.reportResult(true);
                                GameCanvas.nextState = 5;
                                GameCanvas.state = 5;
                                bitAccumulator = 0L;
                            } else {
                                GameCanvas.reportResult(false);
                                GameCanvas.nextState = 6;
                                GameCanvas.state = 6;
                                bitAccumulator = 0L;
                                pendingAction = 0;
                            }
                        }
                        if (GameCanvas.hintRequested) {
                            GameCanvas.showHint(5);
                        }
                    }
                    break;
                case 5:
                case 6:
                    // After either result the game returns to state 3 for a fresh question.
                    if (GameCanvas.resultDone()) {
                        GameCanvas.nextState = 3;
                        GameCanvas.state = 3;
                    }
                    break;
                default:
                    break;
            }
            // Runs on every update in every state, after any reset above, so the counter is 1 on
            // the frame following a reset.
            bitAccumulator++;
        }
        if (stage == 2) {
            GameCanvas.drawBackground(GameCanvas.graphics, GameCanvas.texts[1]);
            GameCanvas.drawTitle();
            // Holds for every state outside 0, 1 and 2, so question, entry and result screens all
            // draw the question under their overlays.
            if (GameCanvas.state != 2 && GameCanvas.state != 1 && GameCanvas.state != 0
                    || GameCanvas.state == 5 || GameCanvas.state == 6) {
                drawQuestion();
            } else if (GameCanvas.state == 1) {
                drawQuestion();
                GameCanvas.drawPause();
            } else if (GameCanvas.state == 0) {
                GameCanvas.drawIntro(false);
            } else {
                GameCanvas.drawInstructions(GameCanvas.instructions);
            }
            if (GameCanvas.state == 5) {
                GameCanvas.drawResult(true);
            } else if (GameCanvas.state == 6) {
                GameCanvas.drawResult(false);
            }
            if (GameCanvas.state >= 3) {
                // The input box is 42 pixels wide from x 43, centred on x 64 where the digits are
                // drawn.
                drawPanel(0, 123, 128, false, false, false);
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(43, 123, 42, 13);
                GameCanvas.fonts[7].setStyle(3);
                GameCanvas.fonts[7].drawString(GameCanvas.graphics, enteredCode, 64, 124, 17);
            }
            if (GameCanvas.state == 4) {
                drawLabel(GameCanvas.texts[243], 113, 8);
                // blinking cursor after the digits typed so far
                if ((bitAccumulator & 3L) < 2L && enteredCode.length() < 2) {
                    GameCanvas.fonts[7].measure(enteredCode);
                    // measure leaves the text width in BitmapFont.textWidth, so cursorX starts at
                    // the left edge of the centred digits and each typed character moves it 7 or
                    // 10 pixels.
                    int cursorX = 64 - BitmapFont.textWidth / 2;
                    if (enteredCode.length() == 0) {
                        cursorX -= 7;
                    } else {
                        for (int i = 0; i < enteredCode.length(); i++) {
                            if (enteredCode.substring(i, 1).compareTo("1") == 0) {
                                cursorX += 7;
                            } else {
                                cursorX += 10;
                            }
                        }
                    }
                    GameCanvas.graphics.setColor(16777215);
                    // An 8-pixel white underline (0xFFFFFF) just below the digit box.
                    GameCanvas.graphics.drawLine(cursorX, 135, cursorX + 8, 135);
                }
            }
            if (GameCanvas.state > 0) {
                GameCanvas.drawSoftKeys();
            }
        }
    }

    /**
     * Resetting stepCounter to -1 lets the increment at the next update start the new state at 0.
     */
    static final void setNextState2(int nextState) {
        GameCanvas.nextState = nextState;
        stepCounter = -1;
    }


    /**
     * Lets the player move the selection across the columnCount choices; a confirm key compares it
     * with blockLength and goes to state 7 when correct or 8 when wrong.
     */
    static final void checkSelection() {
        GameCanvas.updateSelection(0, columnCount);
        if (GameCanvas.hintRequested) {
            GameCanvas.showHint(7);
        }
        if ((GameCanvas.keysPressed & (0x40000 | 0x20)) != 0) {
            if (GameCanvas.selection == blockLength) {
                GameCanvas.reportResult(true);
                setNextState2(7);
            }
            else {
                GameCanvas.reportResult(false);
                setNextState2(8);
            }
        }
    }


    /**
     * Builds a chain of landRows rows where one gap repeats the first row, optionally one gap uses
     * type 13, and the rest use type 12, then hides one row and builds columnCount candidates for
     * it. Everything is generated again while any chain row or candidate has all four lanes empty.
     */
    static final void generatePuzzle() {
        // Each parameter comes from interpolateByte with the level plus one and levelDataA;
        // landRows sets the chain length and so the number of gaps.
        int landRows = interpolateByte((byte)(1 + GameCanvas.level), levelDataA, levelDataB);
        GameCanvas.random(0, 1);
        boolean withOptionalStep = 0 != interpolateByte((byte)(1 + GameCanvas.level), levelDataA, levelDataC);
        columnCount = GameCanvas.random(3, 4);
        columnCount = interpolateByte((byte)(1 + GameCanvas.level), levelDataA, levelDataD);
        valueRange = 4;
        valueRange = interpolateByte((byte)(1 + GameCanvas.level), levelDataA, levelDataE);
        boolean regenerate = true;
        boardState = new int[landRows][];
        for (int row = 0; row < boardState.length; ++row) {
            boardState[row] = new int[4];
        }
        // One step type per gap, so one fewer than the rows; these first values are replaced
        // inside the loop.
        slotTypes = new int[landRows - 1];
        for (int step = 0; step < slotTypes.length; ++step) {
            slotTypes[step] = GameCanvas.random(12, 14);
        }
        // generate again until no row of the chain or of the choices is completely empty
        while (regenerate) {
            regenerate = false;
            int copyStep = GameCanvas.random(0, slotTypes.length - 1);
            int optionalStep;
            // Empty-bodied loop: with an optional step it keeps drawing a gap until it differs
            // from copyStep; without one optionalStep stays -1 and matches no gap.
            for (optionalStep = -1; withOptionalStep && (optionalStep < 0 || optionalStep == copyStep); optionalStep = GameCanvas.random(0, slotTypes.length - 1)) {
            }
            for (int step = 0; step < slotTypes.length; ++step) {
                // For example 4 rows give 3 gaps; with copyStep 1 and optionalStep 2 the types are
                // 12, 14, 13.
                int type = step == copyStep ? 14 : (step == optionalStep ? 13 : 12);
                slotTypes[step] = type;
            }
            int[] firstRow = randomRow();
            System.arraycopy(firstRow, 0, boardState[0], 0, 4);
            // applyStep rewrites both the current row (slotA is the same array) and the next one;
            // the gap at copyStep instead fills the next row with the original first row.
            for (int row = 0; row < boardState.length - 1; ++row) {
                if (row == copyStep) {
                    System.arraycopy(firstRow, 0, boardState[row + 1], 0, 4);
                    continue;
                }
                applyStep(boardState[row], slotTypes[row], boardState[row], boardState[row + 1]);
            }
            // Any row, first and last included, can be the hidden one; its contents become the
            // solution every candidate starts from.
            selectedColumn = GameCanvas.random(0, boardState.length - 1);
            int[] solution = boardState[selectedColumn];
            playerState = new int[columnCount][];
            for (int choice = 0; choice < columnCount; ++choice) {
                playerState[choice] = new int[4];
                System.arraycopy(solution, 0, playerState[choice], 0, 4);
            }
            // The candidate at this index keeps the exact solution; all others are altered below.
            blockLength = GameCanvas.random(0, columnCount - 1);
            // every other choice differs from the solution and from the choices before it
            for (int choice = 0; choice < columnCount; ++choice) {
                if (choice == blockLength) continue;
                boolean duplicate = true;
                while (duplicate) {
                    // Each pass changes one random lane to a value unlike the solution's in that
                    // lane, and changes keep piling up while the candidate equals an earlier one;
                    // since no lane ever gets back the solution's value, a wrong candidate can
                    // never equal the correct one.
                    int lane = GameCanvas.random(0, 3);
                    int value;
                    while ((value = randomValue(lane)) == solution[lane]) {
                    }
                    playerState[choice][lane] = value;
                    duplicate = false;
                    for (int other = 0; other < choice; ++other) {
                        if (playerState[choice][0] != playerState[other][0] || playerState[choice][1] != playerState[other][1] || playerState[choice][2] != playerState[other][2] || playerState[choice][3] != playerState[other][3]) continue;
                        duplicate = true;
                        break;
                    }
                }
            }
            for (int row = 0; row < boardState.length; ++row) {
                if (boardState[row][0] != -1 || boardState[row][1] != -1 || boardState[row][2] != -1 || boardState[row][3] != -1) continue;
                regenerate = true;
                break;
            }
            for (int choice = 0; choice < columnCount; ++choice) {
                if (playerState[choice][0] != -1 || playerState[choice][1] != -1 || playerState[choice][2] != -1 || playerState[choice][3] != -1) continue;
                regenerate = true;
                break;
            }
        }
        // The drop animation after a wrong pick starts 2 pixels down, and the selection starts in
        // the middle, e.g. index 1 of 3 choices.
        highlightOffset = 2;
        GameCanvas.selection = columnCount / 2;
    }


    /**
     * For each lane, when the source is empty: type 12 leaves both outputs empty, type 13 either
     * puts the same new random value in both or leaves both empty, any other type copies the empty
     * value to both. When the source holds a piece: type 12 gives it to exactly one output at
     * random, type 13 keeps it only in slotA, other types keep it in both.
     */
    static final void applyStep(int[] slot, int type, int[] slotA, int[] slotB) {
        int[] slotC = new int[4];
        // The source is copied first because callers pass the same array as slot and slotA, which
        // is written during the loop.
        System.arraycopy(slot, 0, slotC, 0, 4);
        for (int i = 0; i < 4; ++i) {
            if (slotC[i] < 0) {
                if (type == 12) {
                    slotA[i] = -1;
                    slotB[i] = -1;
                    continue;
                }
                if (type == 13) {
                    if (0 == GameCanvas.random(0, 1)) {
                        int value = randomValue(i);
                        slotA[i] = value;
                        slotB[i] = value;
                        continue;
                    }
                    slotA[i] = -1;
                    slotB[i] = -1;
                    continue;
                }
                // The source lane is negative here, so both outputs receive that empty value.
                slotA[i] = slotC[i];
                slotB[i] = slotC[i];
                continue;
            }
            if (type == 12) {
                if (0 == GameCanvas.random(0, 1)) {
                    slotA[i] = slotC[i];
                    slotB[i] = -1;
                    continue;
                }
                slotA[i] = -1;
                slotB[i] = slotC[i];
                continue;
            }
            if (type == 13) {
                slotA[i] = slotC[i];
                slotB[i] = -1;
                continue;
            }
            slotA[i] = slotC[i];
            slotB[i] = slotC[i];
        }
    }


    static final void resetLevel() {
        GameCanvas.timer = 0;
        generatePuzzle();
    }


    /**
     * Draws the chain on one line and the candidates on another, each spaced 40 pixels and centred
     * on x 64; with 3 rows the chain sits at x 24, 64 and 104.
     */
    static final void drawBoard2() {
        int x = 64 - 40 * (boardState.length - 1) / 2;
        for (int row = 0; row < boardState.length; ++row) {
            // The hidden row shows a placeholder frame instead of its pieces until a correct pick
            // (state 7) reveals it.
            if (row == selectedColumn && GameCanvas.state != 7) {
                GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 15, x, 44, 0, 0, 0);
            } else {
                drawPieces(boardState[row], x, 44);
            }
            GameCanvas.graphics.setColor(11579568);
            GameCanvas.graphics.drawRect(x - 11, 33, 21, 21);
            if (row < slotTypes.length) {
                // The step sprite sits halfway between a row and the next one, 20 pixels to its
                // right.
                GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, slotTypes[row], x + 20, 44, 0, 0, 0);
            }
            x += 20;
            x += 20;
        }
        // Integer division centres the candidates; 4 choices start at 64 - 60 = 4.
        x = 64 - 40 * (playerState.length - 1) / 2;
        for (int choice = 0; choice < playerState.length; ++choice) {
            int y = 110;
            int frame;
            if (choice == GameCanvas.selection && GameCanvas.state != 8) {
                if (GameCanvas.state == 7) {
                    frame = 19;
                } else {
                    // The selected candidate alternates between frames 16 and 17 every 10 frames
                    // while choosing.
                    frame = GameCanvas.frameCount % 20 < 10 ? 16 : 17;
                }
            } else {
                frame = 18;
            }
            // after a wrong pick the other choices drop away
            if (GameCanvas.state == 8) {
                // Only the correct candidate keeps a frame; the others are drawn without one,
                // lowered by highlightOffset.
                if (choice == blockLength) {
                    frame = 17;
                } else {
                    y += highlightOffset;
                    frame = -1;
                }
            }
            if (frame != -1) {
                GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x, y, 0, 0, 0);
            }
            drawPieces(playerState[choice], x, y);
            x += 40;
        }
        if (GameCanvas.state == 8) {
            // Grows the drop by 1.8 times per drawn frame with integer rounding: 2, 3, 5, 9, 16,
            // 28 and so on.
            highlightOffset = 180 * highlightOffset / 100;
        }
        // Text is drawn after the rows and candidates, so it lies over them.
        drawCenteredText(GameCanvas.texts[621], 75);
    }


    /**
     * A fresh row with an independently random value in each of the four lanes, any of which may
     * come out empty.
     */
    static final int[] randomRow() {
        int[] row = new int[4];
        for (int i = 0; i < 4; ++i) {
            row[i] = randomValue(i);
        }
        return row;
    }


    /**
     * Gives lane + 4*r with r drawn from -1 up to valueRange - 1; r of -1 makes the result
     * negative, which becomes -1 for an empty lane. Lane 2 with r = 1 gives frame 6, so the
     * frame's remainder mod 4 always names its lane.
     */
    static final int randomValue(int lane) {
        int i = lane + 4 * GameCanvas.random(-1, -1 + valueRange);
        if (i < 0) {
            i = -1;
        }
        return i;
    }

    /**
     * Every non-empty lane is drawn at the same point, so the four lane sprites are layered into
     * one picture.
     */
    static final void drawPieces(int[] num, int x, int y) {
        for (int i = 0; i < 4; ++i) {
            int frame;
            if ((frame = num[i]) < 0) continue;
            GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, frame, x, y, 0, 0, 0);
        }
    }


    /**
     * Stage 0 loads the level tables, stage 1 walks 0 intro, 2 instructions, 3 new puzzle, 4, 9
     * choosing and 7 or 8 result, with 1 as pause, stage 2 draws and stage 3 drops the puzzle
     * data.
     */
    public static final void runMaze(int stage) {
        if (stage == 0) {
            GameCanvas.vars = new int[3];
            GameCanvas.resetScreen();
            try {
                DataInputStream data = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
                // The five tables start 1666 bytes into levels.dat and lie back to back, 100 bytes
                // each.
                data.skipBytes(1666);
                levelDataA = new byte[100];
                data.readFully(levelDataA, 0, 100);
                levelDataB = new byte[100];
                data.readFully(levelDataB, 0, 100);
                levelDataC = new byte[100];
                data.readFully(levelDataC, 0, 100);
                levelDataD = new byte[100];
                data.readFully(levelDataD, 0, 100);
                levelDataE = new byte[100];
                data.readFully(levelDataE, 0, 100);
                data.close();
            } catch (Exception e) {
                // Any failure while opening or reading the resource ends the game with this
                // exception.
                throw new RuntimeException("levels.dat not found");
            }
            GameCanvas.vars[0] = 0;
            GameCanvas.setupScreen(2, 0);
            GameCanvas.vars[2] = 3999;
        }
         if (stage == 1) {
            GameCanvas.state = GameCanvas.nextState;
            ++stepCounter;
            if (GameCanvas.state != 1) {
                if (GameCanvas.checkPause(true)) {
                    GameCanvas.nextState = 1;
                    GameCanvas.state = 1;
					// vars[2] is this game's pause timer; it restarts from 0 on each pause.
					GameCanvas.vars[2] = 0;
					GameCanvas.setSoftKeys(-5, -5);
                    GameCanvas.onPause();
                }
                GameCanvas.updateCommon();
            }
            switch (GameCanvas.state) {
                case 0: {
                    if (GameCanvas.introDone()) {
						setNextState2(2);
                    }
                    break;
                }
                case 2: {
                    if (GameCanvas.instructionsDone()) {
                        setNextState2(3);
                    }
                    break;
                }
                case 9: {
					checkSelection();
                    break;
                }
                case 7: 
                case 8: {
                    if (GameCanvas.resultDone()) {
                        setNextState2(3);
                    }
                    break;
                }
                case 3: {
					// For example level 50 gives 50 * 9 / 100 = 4.
					GameCanvas.vars[1] = GameCanvas.level * 9 / 100;
					resetLevel();
					setNextState2(4);
                    break;
                }
                case 4: {
					// State 4 lasts one update before choosing begins in state 9.
					setNextState2(9);
                    break;
                }
                case 1: {
                    int[] timers = GameCanvas.vars;
                    timers[2] = (int)((long)timers[2] + GameCanvas.frameTime);
                    // Pause ends after 1500 units of accumulated frameTime or on any key.
                    if (GameCanvas.vars[2] >= 1500 || 0 != (GameCanvas.keysPressed | GameCanvas.keysHeld)) {
                        GameCanvas.endPause();
                        break;
                    }
                    break;
                }
            }
        }
        if (stage == 2) {
            GameCanvas.drawBackground(GameCanvas.graphics, GameCanvas.texts[2]);
            GameCanvas.drawTitle();
            // Holds for every state outside 0, 1 and 2, so the board stays visible under the
            // result overlays.
            if (GameCanvas.state != 2 && GameCanvas.state != 1 && GameCanvas.state != 0
                    || GameCanvas.state == 7 || GameCanvas.state == 8) {
                drawBoard2();
            } else if (GameCanvas.state == 1) {
                GameCanvas.drawPause();
            } else if (GameCanvas.state == 0) {
                GameCanvas.drawIntro(false);
            } else {
                GameCanvas.drawInstructions(GameCanvas.instructions);
            }
            if (GameCanvas.state == 7) {
                GameCanvas.drawResult(true);
            } else if (GameCanvas.state == 8) {
                GameCanvas.drawResult(false);
            }
            if (GameCanvas.state > 0) {
                GameCanvas.drawSoftKeys();
            }
        }
        // Releasing the tables and boards means stage 0 must run again before the next puzzle is
        // generated.
        if (stage == 3) {
            levelDataA = null;
            levelDataB = null;
            levelDataC = null;
            levelDataD = null;
            levelDataE = null;
            boardState = (int[][])null;
            slotTypes = null;
            playerState = (int[][])null;
        }
    }


    /**
     * Same request pattern as setNextState2 but resets pendingMove instead.
     */
    static final void setMazeState(int nextState) {
        GameCanvas.nextState = nextState;
        pendingMove = -1;
    }


    /**
     * Uses vars as follows: 5 displayed heading, 8 heading index 0 to 3, 9 turn finished, 10
     * movement speed, 11 at rest, 12 goal reached, 13 marker frame, 6 turn count, 19 and 20 grid
     * size in x and y. Turns are accepted only once the last turn has finished and the marker is
     * at rest.
     */
    static final void updateMaze() {
        if (GameCanvas.hintRequested) {
            GameCanvas.showHint(7);
        }
        if (GameCanvas.vars[9] != 0 && GameCanvas.vars[11] != 0) {
            // One key group steps the heading index down, wrapping 0 to 3, the other steps it up
            // modulo 4; each turn clears the finished and speed flags and is counted in vars[6].
            if ((GameCanvas.keysPressed & 0x10040) != 0) {
                GameCanvas.vars[21] = 2;
                GameCanvas.vars[9] = 0;
                GameCanvas.vars[10] = 0;
                GameCanvas.vars[8]--;
                if (GameCanvas.vars[8] < 0) {
                    GameCanvas.vars[8] += headingAngles.length;
                }
                GameCanvas.vars[6]++;
            }
            if ((GameCanvas.keysPressed & 0x8010) != 0) {
                GameCanvas.vars[21] = -2;
                GameCanvas.vars[9] = 0;
                GameCanvas.vars[10] = 0;
                GameCanvas.vars[8] = (GameCanvas.vars[8] + 1) % headingAngles.length;
                GameCanvas.vars[6]++;
            }
        }
        // angles are 16.16 fixed point: 411774 is a full turn, 205887 half a turn
        int angleDiff = headingAngles[GameCanvas.vars[8]] - GameCanvas.vars[5];
        if (angleDiff > 205887) {
            angleDiff -= 411774;
        } else if (angleDiff < -205887) {
            angleDiff += 411774;
        }
        // Each frame turns a fifth of the remaining difference plus a small constant, so turning
        // slows near the end; once within one step it snaps and marks the turn finished.
        int turnStep = fixedMul(Math.abs(angleDiff), fixedRatio(1, 5)) + fixedRatio(1, 20);
        if (Math.abs(angleDiff) <= turnStep) {
            GameCanvas.vars[5] = headingAngles[GameCanvas.vars[8]];
            GameCanvas.vars[9] = 1;
        } else if (angleDiff > 0) {
            GameCanvas.vars[5] = (GameCanvas.vars[5] + turnStep) % 411774;
        } else {
            GameCanvas.vars[5] -= turnStep;
            if (GameCanvas.vars[5] < 0) {
                GameCanvas.vars[5] += 411774;
            }
        }
        // once turned and at rest, slide in the facing direction until a wall or the goal stops the ball
        if (GameCanvas.vars[9] != 0 && GameCanvas.vars[11] != 0) {
            int[] previous = new int[2];
            // Steps one cell per pass in the facing direction (0 is y+1, 1 is x-1, 2 is y-1, 3 is
            // x+1) until a grid edge or wall blocks it; on the goal cell it only sets vars[12],
            // which leaves the position unchanged and ends the loop.
            do {
                previous[0] = mazePosition[0];
                previous[1] = mazePosition[1];
                if ((mazeGrid[mazePosition[0]][mazePosition[1]] & 4) != 0) {
                    GameCanvas.vars[12] = 1;
                } else if (GameCanvas.vars[8] == 0) {
                    if (mazePosition[1] < GameCanvas.vars[20] - 1 && (mazeGrid[mazePosition[0]][mazePosition[1] + 1] & 1) == 0) {
                        mazePosition[1]++;
                    }
                } else if (GameCanvas.vars[8] == 1) {
                    if (mazePosition[0] > 0 && (mazeGrid[mazePosition[0]][mazePosition[1]] & 2) == 0) {
                        mazePosition[0]--;
                    }
                } else if (GameCanvas.vars[8] == 2) {
                    if (mazePosition[1] > 0 && (mazeGrid[mazePosition[0]][mazePosition[1]] & 1) == 0) {
                        mazePosition[1]--;
                    }
                } else if (GameCanvas.vars[8] == 3 && mazePosition[0] < GameCanvas.vars[19] - 1 && (mazeGrid[mazePosition[0] + 1][mazePosition[1]] & 2) == 0) {
                    mazePosition[0]++;
                }
            } while (previous[0] != mazePosition[0] || previous[1] != mazePosition[1]);
        }
        // Assumed at rest, then cleared below if either axis is still moving toward its target.
        GameCanvas.vars[11] = 1;
        // Shifts cells so the maze is centred on the origin; the half cell added below places the
        // target in the cell middle, e.g. width 5 and x 0 give -2 + 0.5.
        int[] centerOffset = new int[]{-GameCanvas.vars[19] / 2, -GameCanvas.vars[20] / 2};
        for (int i = 0; i < 2; ++i) {
            int target = intToFixed(mazePosition[i] + centerOffset[i]) + fixedRatio(1, 2);
            // A negative speed, as set by startMaze, snaps straight to the target without
            // animating.
            if (GameCanvas.vars[10] < 0) {
                smoothPosition[i] = target;
                continue;
            }
            if (smoothPosition[i] < target) {
                GameCanvas.vars[11] = 0;
                // Moves by the current speed and clamps at the target so it never overshoots.
                smoothPosition[i] = smoothPosition[i] + GameCanvas.vars[10];
                if (smoothPosition[i] <= target) continue;
                smoothPosition[i] = target;
                continue;
            }
            if (smoothPosition[i] <= target) continue;
            GameCanvas.vars[11] = 0;
            smoothPosition[i] = smoothPosition[i] - GameCanvas.vars[10];
            if (smoothPosition[i] >= target) continue;
            smoothPosition[i] = target;
        }
        // Success is reported only after the marker has come to rest on the goal.
        if (GameCanvas.vars[11] != 0 && GameCanvas.vars[12] != 0) {
            GameCanvas.reportResult(true);
			setMazeState(7);
        }
        if (GameCanvas.vars[11] != 0) {
            // On arrival after a move the marker frame becomes 9 at the goal or 2 elsewhere; the
            // speed then resets for the next move.
            if (GameCanvas.vars[10] != 0) {
                if (GameCanvas.vars[12] != 0) {
                    GameCanvas.vars[13] = 9;
                } else {
                    GameCanvas.vars[13] = 2;
                }
            }
            GameCanvas.vars[10] = 0;
        } else {
            // While moving the speed grows every frame in step with frameTime, so movement
            // accelerates.
            GameCanvas.vars[10] += fixedRatio((int)GameCanvas.frameTime, 400);
        }
    }


    /**
     * Prepares a maze run; rotationMatrix must exist before setRotation, so the arrays are
     * allocated first, and only once across runs.
     */
    static final void startMaze() {
        if (headingAngles == null) {
            headingAngles = new int[]{0, 102943, 205887, 308829};
        }
        GameCanvas.timer = 0;
        if (rotationMatrix == null) {
            rotationMatrix = new int[2][2];
            mazePosition = new int[2];
            smoothPosition = new int[2];
        }
        setRotation(0, angleUnit);
        // vars[22] only ever rises, so the maze chosen is the highest level seen so far.
        if (GameCanvas.vars[22] < GameCanvas.level) {
            GameCanvas.vars[22] = GameCanvas.level;
        }
        // A speed of -1 makes the first updateMaze place the marker on its start cell at once.
        GameCanvas.vars[10] = -1;
        GameCanvas.vars[12] = 0;
        GameCanvas.vars[11] = 0;
        GameCanvas.vars[6] = 0;
        loadMaze(GameCanvas.vars[22]);
        GameCanvas.vars[8] = 0;
        GameCanvas.vars[5] = 0;
        GameCanvas.vars[13] = 1;
        GameCanvas.vars[21] = 0;
    }


    /**
     * Reads mazes.dat: a count byte, then each maze as a length byte followed by that many bytes.
     * The chosen maze holds a byte that is read and ignored, width, height, height rows of width
     * cells, then start x, start y, goal x, goal y.
     */
    static final void loadMaze(int mazeNum) {
        try {
            System.out.println(new StringBuffer().append("LOADING MAZE: ").append(mazeNum).toString());
            InputStream data = "".getClass().getResourceAsStream("/mazes.dat");
            int n = data.read();
            // Wraps the number into the stored count, so with 10 mazes maze 23 loads maze 3.
            if ((mazeNum %= n) > n) {
                mazeNum = GameCanvas.random(67, n - 1);
            }
            for (int i = 0; i < mazeNum; ++i) {
                int skip = data.read();
                long skipped = data.skip(skip);
                // skip may move fewer bytes than asked, so it repeats until the whole entry is
                // passed.
                while (skipped < skip) {
                    skip = (int)((long)skip - skipped);
                    skipped = data.skip(skip);
                }
            }
            data.read();
            GameCanvas.vars[19] = data.read();
            GameCanvas.vars[20] = data.read();
            mazeGrid = new byte[GameCanvas.vars[19]][GameCanvas.vars[20]];
            for (int i = 0; i < GameCanvas.vars[20]; ++i) {
                for (int j = 0; j < GameCanvas.vars[19]; ++j) {
                    int k = 0;
                    // '-' gives bit 1, '|' bit 2, '+' both; any other character gives an open
                    // cell.
                    switch ((char)data.read()) {
                        case '-': {
                            k = 1;
                            break;
                        }
                        case '|': {
                            k = 2;
                            break;
                        }
                        case '+': {
                            k = 3;
                        }
                    }
                    mazeGrid[j][i] = (byte)k;
                }
            }
            mazePosition[0] = data.read();
            mazePosition[1] = data.read();
            int goalX = data.read();
            int goalY = data.read();
            // The goal keeps its wall bits and gains bit 4.
            mazeGrid[goalX][goalY] = (byte)(mazeGrid[goalX][goalY] | 4);
            data.close();
        }
        catch (IOException ex) {
            // On a read error the trace is printed and the grid and positions stay as far as they
            // were loaded.
            ex.printStackTrace();
        }
    }


    /**
     * Exact quarter-turn angles use exact values instead of the trigonometric helpers; the
     * resulting matrix maps (x, y) to (ca x + sa y, -sa x + ca y), a rotation scaled by unit.
     */
    static final void setRotation(int angle, int unit) {
        int s;
        int c;
        if (angle == 0) {
            c = angleUnit;
            s = 0;
        } else if (angle == 102943) {
            c = 0;
            s = angleUnit;
        } else if (angle == 205887) {
            c = -angleUnit;
            s = 0;
        } else if (angle == 308829) {
            c = 0;
            s = -angleUnit;
        } else {
            c = fixedCos(angle);
            s = fixedSin(angle);
        }
        int ca = fixedMul(unit, c);
        int sa = fixedMul(unit, s);
        rotationMatrix[0][0] = ca;
        rotationMatrix[1][0] = sa;
        rotationMatrix[0][1] = -sa;
        rotationMatrix[1][1] = ca;
    }


    static final void transformInPlace(int[] p) {
        // Works because transformInto reads both inputs before writing any output.
        transformInto(p, p);
    }


    static final void transformInto(int[] p, int[] q) {
        // Both coordinates are read first so p and q may be the same array.
        int x = p[0];
        int y = p[1];
        q[0] = fixedMul(rotationMatrix[0][0], x) + fixedMul(rotationMatrix[1][0], y);
        q[1] = fixedMul(rotationMatrix[0][1], x) + fixedMul(rotationMatrix[1][1], y);
    }


    static final void toScreen(int[] p, int[] q) {
        // Converts both fixed-point points to whole pixels and shifts them by the screen origin in
        // vars[3] and vars[4] before drawing the line between them.
        drawLineBetween(fixedToInt(p[0]) + GameCanvas.vars[3], fixedToInt(p[1]) + GameCanvas.vars[4], fixedToInt(q[0]) + GameCanvas.vars[3], fixedToInt(q[1]) + GameCanvas.vars[4]);
    }


    /**
     * With screenOnly frame 0 is drawn; otherwise the frame in vars[13], lowered by 2 pixels
     * unless it lies between 9 and 13.
     */
    static final void drawMarker(int[] coords, int symbolIndex, boolean screenOnly) {
        int x = fixedToInt(coords[0]) + GameCanvas.vars[3];
        int y = fixedToInt(coords[1]) + GameCanvas.vars[4];
        if (screenOnly) {
            GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 0, x, y, 0, 0, 0);
            return;
        }
        if (GameCanvas.vars[13] < 9 || GameCanvas.vars[13] > 13) {
            ++y;
            ++y;
        }
        GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, GameCanvas.vars[13], x, y, 0, 0, 0);
    }


}
