/**
 * Runs two minigames from static state shared with Game. runState is called with phase 0 to load
 * level tables, with 1 on each update to advance a state machine that deals two sets of coins into
 * Game.miniGameVars and judges the player's choice of the richer side, with 2 to draw, and with 3
 * to release tables. The second game stores each value as four 4-bit digits and compares values by
 * digit sum. generatePuzzle builds a chain of values linked by random greater, less or equal
 * operators, adds one extra value and shuffles them; updateSelection places chosen values into
 * board slots, checkSolution judges the filled board and drawBoard paints it. The other three
 * methods read the slots, values and flags that generatePuzzle sets.
 */
public final class SpriteDrawer {
    static byte[] levelData;
    static int blockLength;
    static int blockIndex = 0;
    static long gameSeed = 0L;
    static int gridRows;
    static int counter;
    static int[] columnIndex;
    static int[] colCounts;
    static int outPos;
    static int hintLevel;
    static boolean paused;
    static int coinsRemaining = 0;
    static short minValue = 2;
    static byte maxValue = 2;
    static byte[] stageBytesA;
    static byte[] stageBytesB;
    static byte[] stageBytesC;
    static byte[] stageBytesD;
    static short[] minTable;
    static byte[] maxTable;
    /**
     * Coin values indexed by coin type 0 to 7, so type 3 is worth 25; the side totals in
     * miniGameVars 26 and 27 add these values.
     */
    static int[] denominations = new int[]{1, 5, 10, 25, 50, 100, 500, 1000};
    /**
     * Palette chosen per coin type before its base and face are drawn; the ninth entry maps an
     * index of 8 back to palette 0.
     */
    static int[] cyclicIndices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 0};
    static int frameCounter = 0;
    static byte[] levelLayer1;
    static byte[] hasHiddenTable;
    static byte[] levelLayer3;
    static byte[] levelLayer4;
    static byte[] levelLayer5;
    static int levelNumber;
    /**
     * Operator between board slot i and slot i + 1, from 0 to 2 as compareByOperator reads it.
     */
    static int[] operatorTypes;
    /**
     * For each board slot, the index into candidateValues of the value placed there, or -1 while
     * the slot is empty; a hidden slot holds pieceCount.
     */
    static int[] counts;
    /**
     * Packed values. The player picks from the first pieceCount entries, or from pieceCount + 1
     * entries when no slot is hidden; when a slot is hidden, index pieceCount keeps that slot's
     * own value out of the offered row.
     */
    static int[] candidateValues;
    /**
     * True while the value at the same index in candidateValues is still offered; placing it sets
     * the entry to false, so the cursor skips it.
     */
    static boolean[] doneFlags;
    /**
     * The chain as generated, before the extra value is added and the order is shuffled.
     */
    static int[] solutionCopy;
    /**
     * Board slot shown only as its digit sum, or -1 when the level has none.
     */
    static int hiddenSlot;
    static int pieceCount;
    static boolean hasHidden;
    static int difficulty;
    static int placedCount;
    static int boardCenterX;
    static int pickedSlot;
    static int selectedSlot;
    static int stateTimer = 0;
    static boolean rotateForward;
    static boolean allCorrect;
    static int boardLeftX;
    static int puzzleCount;

    // Breaks larger coins into smaller ones while free slots remain; returns the new coin count.
    static final int packTiles(int[] tiles) {
        // Only the first ten entries are read, so tiles needs at least ten elements; entries are
        // coin types and a negative entry ends the list. Each split lowers a coin's type and
        // appends smaller coins at count, keeping the total value the same. Coins appended past
        // index are visited later in the same pass and may be split again.
        int index;
        int count = 0;

        // count becomes the number of leading non-negative coins, stopping at the first negative
        // entry or at ten.
        for(index = 0; index < 10 && tiles[index] >= 0; ++index) {
            ++count;
        }

        index = 0;

        while(true) {
            scan:
            while(true) {
                if(index >= 10) {
                    return count;
                }

                // Each case tries its largest split first and falls back to smaller ones; every
                // guard keeps count at ten or below after the appends. Type 0 and negative entries
                // reach the default and are skipped.
                switch(tiles[index]) {
                case 1:
                    if(count + 5 < 10) {
                        tiles[index] = 0;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                    }
                    break;
                case 2:
                    // Type 2 (10) becomes 5 plus five 1s, 5 + 5 = 10, when six slots are free,
                    // otherwise 5 + 5.
                    if(count + 6 < 10) {
                        tiles[index] = 1;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                        tiles[count++] = 0;
                        break;
                    }

                    if(count + 2 < 10) {
                        tiles[index] = 1;
                        tiles[count++] = 1;
                    }
                    break;
                case 3:
                    if(count + 5 < 10) {
                        tiles[index] = 1;
                        tiles[count++] = 1;
                        tiles[count++] = 1;
                        tiles[count++] = 1;
                        tiles[count++] = 1;
                        break;
                    }

                    if(count + 2 < 10) {
                        tiles[index] = 2;
                        tiles[count++] = 1;
                        tiles[count++] = 1;
                        tiles[count++] = 1;
                        break;
                    }

                    // Last fallback for type 3: 10 + 10 + 5 = 25.
                    if(count + 3 < 10) {
                        tiles[index] = 2;
                        tiles[count++] = 2;
                        tiles[count++] = 1;
                    }
                    break;
                case 4:
                    // Type 4 (50) becomes five 10s, otherwise 25 + 10 + 10 + 5, otherwise 25 + 25.
                    if(count + 5 < 10) {
                        tiles[index] = 2;
                        tiles[count++] = 2;
                        tiles[count++] = 2;
                        tiles[count++] = 2;
                        tiles[count++] = 2;
                        break;
                    }

                    if(count + 3 < 10) {
                        tiles[index] = 3;
                        tiles[count++] = 2;
                        tiles[count++] = 2;
                        tiles[count++] = 1;
                        break;
                    }

                    if(count + 2 < 10) {
                        tiles[index] = 3;
                        tiles[count++] = 3;
                    }
                    break;
                case 5:
                    // Type 5 (100) becomes 50 + 25 + 10 + 10 + 5, otherwise 50 + 25 + 25,
                    // otherwise 50 + 50.
                    if(count + 5 < 10) {
                        tiles[index] = 4;
                        tiles[count++] = 3;
                        tiles[count++] = 2;
                        tiles[count++] = 2;
                        tiles[count++] = 1;
                        break;
                    }

                    if(count + 3 < 10) {
                        tiles[index] = 4;
                        tiles[count++] = 3;
                        tiles[count++] = 3;
                        break;
                    }

                    if(count + 2 < 10) {
                        tiles[index] = 4;
                        tiles[count++] = 4;
                    }
                    break;
                case 6:
                    // Type 6 (500) becomes four 100s and two 50s, 400 + 100, otherwise five 100s.
                    if(count + 6 < 10) {
                        tiles[index] = 5;
                        tiles[count++] = 5;
                        tiles[count++] = 5;
                        tiles[count++] = 5;
                        tiles[count++] = 4;
                        tiles[count++] = 4;
                        break;
                    } else if(count + 5 < 10) {
                        tiles[index] = 5;
                        tiles[count++] = 5;
                        tiles[count++] = 5;
                        tiles[count++] = 5;
                        tiles[count++] = 5;
                        break;
                    }
                    break;
                case 7:
                    if(count + 2 < 10) {
                        tiles[index] = 6;
                        tiles[count++] = 6;
                    }
                    break;
                default:
                    // Leaves the inner loop; the outer increment then moves past this entry, so
                    // every index is still visited once.
                    break scan;
                }

                ++index;
            }

            ++index;
        }
    }

    /**
     * Picks a frame from the coin type. Types 0 to 2 share frame 0, 3 gives 1, 4 and 6 give 2, and
     * 5 gives 3; the shadow set uses the same mapping moved up by two. Any other type gives 0 in
     * both sets.
     */
    static final int mapTileImage(int tile, boolean shadow) {
        if(shadow) {
            if(tile <= 2) {
                return 2;
            } else if(tile == 3) {
                return 3;
            } else if(tile == 4) {
                return 4;
            } else if(tile == 6) {
                return 4;
            } else if(tile == 5) {
                return 5;
            } else {
                return 0;
            }
        } else {
            if(tile <= 2) {
                return 0;
            } else if(tile == 3) {
                return 1;
            } else if(tile == 4) {
                return 2;
            } else if(tile == 6) {
                return 2;
            } else if(tile == 5) {
                return 3;
            } else {
                return 0;
            }
        }
    }

    // Phase 0 loads, 1 updates, 2 paints, 3 releases the coin comparison screen.
    public static final void runState(int phase) {
        if(phase == 0) {
            // Slot layout: 0 is cleared, 1 is the splash timer, 2 and 3 are the left and right
            // coin counts, 4 to 13 and 14 to 23 hold the coin types, 24 and 25 hold each plate's
            // x, 26 and 27 hold the two totals, and 28 counts drawn frames.
            Game.miniGameVars = new int[29];
            try {
                // Seven tables of 98 entries are read from one file at offsets 98 apart. minTable
                // holds shorts, so maxTable starts 196 bytes after it, at 1568. A failed read is
                // only printed, and the tables not yet read keep their previous values.
                levelData = ResourceLoader.loadBytes("/levels.dat", 882, 98);
                stageBytesA = ResourceLoader.loadBytes("/levels.dat", 980, 98);
                stageBytesB = ResourceLoader.loadBytes("/levels.dat", 1078, 98);
                stageBytesC = ResourceLoader.loadBytes("/levels.dat", 1176, 98);
                stageBytesD = ResourceLoader.loadBytes("/levels.dat", 1274, 98);
                minTable = ResourceLoader.loadShorts("/levels.dat", 1372, 98);
                maxTable = ResourceLoader.loadBytes("/levels.dat", 1568, 98);
            } catch(Exception ex) {
                System.out.println(new StringBuffer().append("An exception ocurred: ").append(ex.getMessage())
                        .toString());
            }
            System.gc();
            Game.initScreen();
            Game.miniGameVars[0] = 0;
            Game.initLayout(2, 0);
            // Starts past the 1500 ms splash limit, so the splash ends on its first update; the
            // pause path below resets the timer to 0 so the splash shows for a full 1500 ms.
            Game.miniGameVars[1] = 3999;
            initTextPanel(0, 123, 20, 8, 30, 0, 65280, 3234923, 4622781, 12969983, 0, Game.fonts[3], 4, Game.fonts[3], 4, 1);
            addPanelText(Game.texts[303]);
            addPanelText(Game.texts[304]);
            Game.setSoftKeys(-5, -5);
        }
        if(phase == 1) {
            // The state chosen during the previous update takes effect here, so setting nextState
            // changes behaviour one frame later.
            Game.state = Game.nextState;
            if(Game.state != 1) {
                // Leaving pause returns to the splash with its timer cleared.
                if(Game.handlePause(Game.state == 6)) {
                    Game.nextState = 1;
                    Game.state = 1;
                    Game.miniGameVars[1] = 0;
                    Game.setSoftKeys(-5, -5);
                    Game.resetView();
                }
                Game.updateCommon();
            }
            switch(Game.state) {
            case 0:
                if(Game.updateIntro()) {
                    Game.nextState = 2;
                }
                break;
            case 1:
                Game.miniGameVars[1] = (int)(Game.miniGameVars[1] + Game.frameTime);
                // Any pressed or held key skips the rest of the splash.
                if(Game.miniGameVars[1] < 1500 && (Game.keysPressed | Game.keysHeld) == 0) {
                    break;
                }
                Game.endSplash();
                break;
            case 2:
                if(Game.updateInstructions()) {
                    Game.nextState = 3;
                }
                break;
            case 3: {
                // Scales the level onto the 98-entry tables: level 50 gives 50 * 98 / 100 + 1 =
                // 50, and level 0 gives 1.
                byte tableIndex = (byte)(Game.level * stageBytesA.length / 100 + 1);
                readLevelByte(tableIndex, levelData, stageBytesA);
                readLevelByte(tableIndex, levelData, stageBytesB);
                readLevelByte(tableIndex, levelData, stageBytesC);
                readLevelByte(tableIndex, levelData, stageBytesD);
                minValue = readLevelShort(tableIndex, levelData, minTable);
                maxValue = readLevelByte(tableIndex, levelData, maxTable);
                int[] leftCoins;
                int[] rightCoins;
                // Pick two different amounts until both of them fit in ten coins.
                do {
                    int leftAmount;
                    int rightAmount;
                    // Each amount lies between minValue and minValue + maxValue; the right amount
                    // is redrawn until it differs from the left.
                    for(rightAmount = leftAmount = minValue + (Game.random.nextInt() & 0x7fffffff) % (maxValue + 1); leftAmount == rightAmount; rightAmount = minValue
                            + (Game.random.nextInt() & 0x7fffffff) % (maxValue + 1)) {
                    }
                    leftCoins = coinsForAmount(leftAmount);
                    rightCoins = coinsForAmount(rightAmount);
                } while(leftCoins.length > 10 || rightCoins.length > 10);
                // From level 34, one side has its coins split into more, smaller ones. The left
                // side is chosen when the draw is 11 to 19, a chance of 9 in 20.
                if(Game.level >= 34) {
                    if((Game.random.nextInt() & 0x7fffffff) % 20 > 10) {
                        packTiles(leftCoins);
                    } else {
                        packTiles(rightCoins);
                    }
                }
                Game.miniGameVars[2] = 0;
                Game.miniGameVars[3] = 0;
                Game.miniGameVars[26] = 0;
                Game.miniGameVars[27] = 0;
                // Copies each side up to its first negative entry or ten coins, adding each coin's
                // value from denominations to that side's total.
                for(int i = 0; i < 10 && leftCoins[i] >= 0; i++) {
                    Game.miniGameVars[4 + i] = leftCoins[i];
                    Game.miniGameVars[26] += denominations[Game.miniGameVars[4 + i]];
                    Game.miniGameVars[2]++;
                }
                for(int i = 0; i < 10 && rightCoins[i] >= 0; i++) {
                    Game.miniGameVars[14 + i] = rightCoins[i];
                    Game.miniGameVars[27] += denominations[Game.miniGameVars[14 + i]];
                    Game.miniGameVars[3]++;
                }
                // From level 67, the coin order within each side is also shuffled.
                if(Game.level >= 67) {
                    shuffleRange(4, 4 + Game.miniGameVars[2]);
                    shuffleRange(14, 14 + Game.miniGameVars[3]);
                }
                // Both plates start outside the visible area; state 4 moves them to -3 and 81 on
                // the next update.
                Game.miniGameVars[24] = -50;
                Game.miniGameVars[25] = 128;
                Game.nextState = 4;
                break;
            }
            case 4:
                Game.miniGameVars[24] = -3;
                Game.miniGameVars[25] = 81;
                Game.selectionIndex = 0;
                Game.nextState = 6;
                break;
            case 5:
                Game.miniGameVars[24] = -50;
                Game.miniGameVars[25] = 128;
                // A finished round goes back to state 3, which deals a new pair.
                Game.nextState = 3;
                break;
            case 6:
                // Two choices: cursor 0 is the left side and cursor 1 the right.
                Game.moveCursor(0, 2);
                if(Game.helpMode) {
                    Game.showHelp(7);
                }
                if((Game.keysPressed & 0x40020) != 0) {
                    Game.keyTimer = 0;
                    // Choosing left is correct only when the left total is strictly larger.
                    if(Game.cursor == 0) {
                        if(Game.miniGameVars[26] > Game.miniGameVars[27]) {
                            Game.nextState = 7;
                            Game.showResult(true);
                            break;
                        }
                        Game.nextState = 8;
                        Game.showResult(false);
                        break;
                    }
                    // Choosing right is wrong when the left total is at least the right total. In
                    // help mode, choosing right always counts as correct.
                    if(Game.miniGameVars[26] >= Game.miniGameVars[27] && !Game.helpMode) {
                        Game.nextState = 8;
                        Game.showResult(false);
                        break;
                    }
                    Game.nextState = 7;
                    Game.showResult(true);
                }
                break;
            case 7:
            case 8:
                if(Game.updateResult()) {
                    Game.nextState = 5;
                }
                break;
            default:
                break;
            }
        }
        if(phase == 2) {
            Game.drawTitle(Game.graphics, Game.texts[5]);
            Game.drawBackdrop();
            // The coin scene is drawn in states 3 to 8; states 0 to 2 draw the intro, splash or
            // instructions.
            if(Game.state != 4 && Game.state != 5 && Game.state != 6 && Game.state != 7 && Game.state != 8 && Game.state != 3) {
                if(Game.state == 1) {
                    Game.drawSplash();
                } else if(Game.state == 0) {
                    Game.drawIntro(false);
                } else if(Game.state == 2) {
                    Game.drawInstructions(Game.instructionPage);
                }
            } else {
                Game.miniGameVars[28]++;
                drawBackground(false);
                Game.graphics.setClip(0, 0, 128, 149);
                Game.sprites[2].drawFrame(Game.graphics, 0, Game.miniGameVars[24], 16, 0, 0, 0);
                // The constants sum to 15 here and on the right side, so each side's coins start
                // 15 px right of its plate's x.
                int leftX = Game.miniGameVars[24] + 2 + 8 - 1 + 8 - 2;
                // Two coins per row: coin i sits in column i & 1 and row i >> 1, so coin 5 lands
                // 17 px right and at y 24 + 32 = 56.
                for(int i = 0; i < Game.miniGameVars[2]; i++) {
                    int column = i & 1;
                    int row = i >> 1;
                    int x = leftX + column * 17;
                    int y = 24 + row * 16;
                    int coin = Game.miniGameVars[4 + i];
                    int palette = cyclicIndices[coin];
                    // Each coin is a shadow frame offset by 2 px, then a base frame and a face
                    // frame in the coin's palette; the face frame number is the coin type itself.
                    Game.sprites[4].drawFrame(Game.graphics, mapTileImage(coin, true), x + 2, y + 2, 0, 0, 0);
                    Game.sprites[0].setPalette(palette);
                    Game.sprites[0].drawFrame(Game.graphics, mapTileImage(coin, false), x, y, 0, 0, 0);
                    Game.sprites[1].setPalette(palette);
                    Game.sprites[1].drawFrame(Game.graphics, coin, x, y, 0, 0, 0);
                }
                Game.sprites[3].drawFrame(Game.graphics, 0, Game.miniGameVars[25], 16, 0, 0, 0);
                int rightX = Game.miniGameVars[25] + 2 + 4 + 8 - 8 - 2 + 11;
                for(int i = 0; i < Game.miniGameVars[3]; i++) {
                    int column = i & 1;
                    int row = i >> 1;
                    int x = rightX + column * 17;
                    int y = 24 + row * 16;
                    int coin = Game.miniGameVars[14 + i];
                    int palette = cyclicIndices[coin];
                    Game.sprites[4].drawFrame(Game.graphics, mapTileImage(coin, true), x + 2, y + 2, 0, 0, 0);
                    Game.sprites[0].setPalette(palette);
                    Game.sprites[0].drawFrame(Game.graphics, mapTileImage(coin, false), x, y, 0, 0, 0);
                    Game.sprites[1].setPalette(palette);
                    Game.sprites[1].drawFrame(Game.graphics, coin, x, y, 0, 0, 0);
                }
                if(Game.state == 7) {
                    Game.drawResult(true);
                } else if(Game.state == 8) {
                    Game.drawResult(false);
                }
                if(Game.state == 6) {
                    drawText(Game.texts[237], 107, Screen.height - 2);
                }
            }
            if(Game.state > 0) {
                Game.drawSoftKeys();
            }
            frameCounter++;
        }
        // Only the four stage tables are released; levelData and the min and max tables stay
        // loaded.
        if(phase == 3) {
            stageBytesA = null;
            stageBytesB = null;
            stageBytesC = null;
            stageBytesD = null;
        }
    }

    // Values are packed as four 4-bit digits.
    static final int setNibble(int packed, int slot, int value) {
        // Clears the slot's four bits and ORs in the new digit, which must be 0 to 15 to stay
        // inside its slot: setNibble(0x1234, 1, 9) gives 0x1294.
        return packed & ~(15 << 4 * slot) | value << 4 * slot;
    }

    static final int getNibble(int packed, int slot) {
        // Slot 0 is the lowest four bits: getNibble(0x1234, 1) is 3.
        return packed >> 4 * slot & 0xf;
    }

    static final int nibbleSum(int packed) {
        // Adds all four slots; unused slots are 0 and add nothing, so 0x1234 sums to 10.
        int sum = 0;
        for(int slot = 0; slot < 4; slot++) {
            sum += getNibble(packed, slot);
        }
        return sum;
    }

    static final boolean sumsEqual(int first, int second) {
        // Values compare by digit sum, not by packed value: 0x0019 and 0x0055 both sum to 10 and
        // count as equal.
        if(nibbleSum(first) == nibbleSum(second)) {
            return true;
        }
        return false;
    }

    static final boolean sumGreater(int first, int second) {
        if(nibbleSum(first) > nibbleSum(second)) {
            return true;
        }
        return false;
    }

    static final boolean sumLess(int first, int second) {
        if(nibbleSum(first) < nibbleSum(second)) {
            return true;
        }
        return false;
    }

    // True when both values hold the same digits in any order.
    static final boolean sameDigits(int first, int second) {
        // Values with different sums cannot hold the same digits, so the sort is skipped.
        if(nibbleSum(first) != nibbleSum(second)) {
            return false;
        }
        // Bubble-sorts the four slots of each copy ascending and stops once a pass makes no swap;
        // equal results mean the same digits, zero slots included. For example, 0x0312 and 0x2130
        // both sort to 0x3210.
        int sortedFirst = first;
        int sortedSecond = second;
        int swaps = 1;
        for(int end = 3; end != 0 && swaps != 0; end--) {
            swaps = 0;
            for(int slot = 0; slot < end; slot++) {
                if(getNibble(sortedFirst, slot) > getNibble(sortedFirst, slot + 1)) {
                    int low = getNibble(sortedFirst, slot);
                    int shifted;
                    sortedFirst = setNibble(shifted = setNibble(sortedFirst, slot, getNibble(sortedFirst, slot + 1)), slot + 1, low);
                    swaps++;
                }
            }
        }
        int secondSwaps = 1;
        for(int end = 3; end != 0 && secondSwaps != 0; end--) {
            secondSwaps = 0;
            for(int slot = 0; slot < end; slot++) {
                if(getNibble(sortedSecond, slot) > getNibble(sortedSecond, slot + 1)) {
                    int low = getNibble(sortedSecond, slot);
                    int shifted;
                    sortedSecond = setNibble(shifted = setNibble(sortedSecond, slot, getNibble(sortedSecond, slot + 1)), slot + 1, low);
                    secondSwaps++;
                }
            }
        }
        if(sortedFirst == sortedSecond) {
            return true;
        }
        return false;
    }

    // Operator 0 is greater, 1 is less, 2 is equal.
    static final boolean compareByOperator(int first, int second, int operator) {
        // Any other operator returns false.
        boolean result = false;
        switch(operator) {
        case 0:
            result = sumGreater(first, second);
            break;
        case 1:
            result = sumLess(first, second);
            break;
        case 2:
            result = sumsEqual(first, second);
            break;
        default:
            break;
        }
        return result;
    }

    // Builds a value of the given digit count, limiting how many digits are near the maximum.
    static final int randomPackedValue(int digitCount, int minDigit, int maxDigit) {
        // Fills slots 0 to digitCount - 1 with digits from minDigit to maxDigit and leaves the
        // higher slots at 0.
        int slot = 0;
        int packed = 0;
        // Digits at or above highLimit count as high, and for two digits the bar is one lower:
        // with maxDigit 9 and two digits, 7 and up are high.
        int highLimit = maxDigit - (digitCount == 2 ? 2 : 1);
        do {
            if(getNibble(packed = setNibble(packed, slot, (Game.random.nextInt() & 0x7fffffff) % (maxDigit - minDigit + 1) + minDigit), slot) >= highLimit) {
                int highCount = 1;
                for(int other = 0; other < slot; other++) {
                    if(getNibble(packed, other) >= highLimit) {
                        highCount++;
                    }
                }
                // When every digit so far is high, the slot is stepped back so the loop redraws
                // it; the loop ends only once some digit falls below highLimit. Example: 8 then 7
                // with two digits gives highCount 2 > 1, so slot 1 is drawn again.
                if(highCount > digitCount - 1) {
                    slot--;
                }
            }
        } while(++slot < digitCount);
        return packed;
    }

    static final void changeState(int newState) {
        Game.nextState = newState;
        stateTimer = -1;
    }

    static final void updateSelection() {
        if(Game.helpMode) {
            Game.showHelp(6);
        }
        // The cursor ranges over the offered values: pieceCount of them when a slot is hidden, and
        // one more otherwise.
        Game.moveCursor(0, pieceCount + (hasHidden ? 0 : 1));
        if((Game.keysPressed | Game.keysHeld) != 0) {
            // The direction is kept from the last key press, so with no key down the skip below
            // moves the same way as before.
            rotateForward = (Game.keysPressed & 0x10040) != 0;
        }
        // Skip values that are already placed.
        while(!doneFlags[Game.cursor]) {
            Game.cursor += rotateForward ? 1 : -1;
            // Adding the count before % wraps -1 to the last index: with four values, 0 - 1 + 4 =
            // 3. The loop always ends, because placement stops one short of the number of offered
            // values, leaving one value available.
            Game.cursor = (Game.cursor + (pieceCount + (hasHidden ? 0 : 1))) % (pieceCount + (hasHidden ? 0 : 1));
            selectedSlot = Game.cursor;
        }
        selectedSlot = Game.cursor;
        // Confirming places the highlighted value in the leftmost empty, non-hidden slot and
        // removes it from the offered set.
        if((Game.keysPressed & 0x40020) != 0) {
            pickedSlot = firstEmptySlot();
            if(pickedSlot != -1) {
                counts[pickedSlot] = selectedSlot;
                doneFlags[selectedSlot] = false;
                placedCount++;
            }
            selectedSlot = -1;
            pickedSlot = -1;
            // Placement ends once every non-hidden slot is filled, and state 4 follows.
            if(pieceCount - (hasHidden ? 1 : 0) == placedCount) {
                changeState(4);
            }
        }
    }

    static final void resetSlots() {
        // A -1 in counts marks an empty slot; candidateValues is cleared the same way.
        for(int i = 0; i < 3; i++) {
            operatorTypes[i] = 0;
        }
        for(int i = 0; i < 4; i++) {
            counts[i] = -1;
            candidateValues[i] = -1;
        }
    }

    static final void generatePuzzle() {
        Game.selectionIndex = 0;
        resetSlots();
        resetSlots();
        // These tables are indexed by the level directly, unlike the scaled index in runState.
        // They give the slot count, whether one slot is hidden, the digit count and the digit
        // range.
        levelNumber = Game.level;
        hiddenSlot = -1;
        pieceCount = 0;
        hasHidden = false;
        difficulty = 0;
        pieceCount = levelLayer1[levelNumber];
        hasHidden = hasHiddenTable[levelNumber] == 1;
        difficulty = levelLayer3[levelNumber];
        byte minDigit = levelLayer4[levelNumber];
        byte maxDigit = levelLayer5[levelNumber];
        for(int i = 0; i < pieceCount - 1; i++) {
            // One random operator from 0 to 2 sits between each pair of neighbouring slots.
            operatorTypes[i] = ((Game.random.nextInt() & 0x7fffffff) % 256) % 3;
        }
        if(hasHidden) {
            hiddenSlot = (Game.random.nextInt() & 0x7fffffff) % pieceCount;
        }
        generate:
        while(true) {
            // Builds the chain from left to right; each new value is redrawn until it stands in
            // the chosen relation to the value before it.
            candidateValues[0] = randomPackedValue(difficulty, minDigit, maxDigit);
            for(int slot = 1; slot < pieceCount; slot++) {
                int attempts = 0;
                boolean retry;
                do {
                    retry = false;
                    candidateValues[slot] = randomPackedValue(difficulty, minDigit, maxDigit);
                    if(attempts++ > 200) {
                        // After more than 200 failed draws for one slot, the whole chain restarts
                        // from slot 0, since an earlier value may leave no valid next one.
                        continue generate;
                    }
                    if(!compareByOperator(candidateValues[slot - 1], candidateValues[slot], operatorTypes[slot - 1])) {
                        retry = true;
                    } else if(operatorTypes[slot - 1] == 2 && difficulty != 1) {
                        for(int other = 0; other < slot; other++) {
                            if(sameDigits(candidateValues[other], candidateValues[slot])) {
                                retry = true;
                                break;
                            }
                        }
                    }
                } while(retry);
            }
            for(int slot = 0; slot < pieceCount; slot++) {
                solutionCopy[slot] = candidateValues[slot];
            }
            // Add one extra value that does not solve the puzzle.
            if(pieceCount == 2 && hasHidden) {
                int left = 0;
                int right = 0;
                int attempts = 0;
                boolean retry;
                do {
                    retry = false;
                    candidateValues[pieceCount] = randomPackedValue(difficulty, minDigit, maxDigit);
                    // After more than 200 draws, the last draw is kept without these checks.
                    if(attempts++ > 200) {
                        break;
                    }
                    // With two slots and one hidden, the extra value must differ in digits from
                    // the visible value. It also must not satisfy the operator when set opposite
                    // the hidden value, so it cannot solve the board as well.
                    if(sameDigits(candidateValues[pieceCount], candidateValues[hiddenSlot == 0 ? 1 : 0])) {
                        retry = true;
                    } else {
                        if(hiddenSlot == 0) {
                            left = candidateValues[0];
                            right = candidateValues[pieceCount];
                        } else if(hiddenSlot == 1) {
                            left = candidateValues[pieceCount];
                            right = candidateValues[1];
                        }
                        if(compareByOperator(left, right, operatorTypes[0])) {
                            retry = true;
                        }
                    }
                } while(retry);
            } else {
                boolean retry;
                do {
                    retry = false;
                    // Otherwise the extra value only has to differ in digits from every chain
                    // value.
                    candidateValues[pieceCount] = randomPackedValue(difficulty, minDigit, maxDigit);
                    for(int slot = 0; slot < pieceCount; slot++) {
                        if(sameDigits(candidateValues[pieceCount], candidateValues[slot])) {
                            retry = true;
                            break;
                        }
                    }
                } while(retry);
            }
            // Moves the extra value into the hidden slot's index so it joins the offered values.
            // The hidden slot's own value moves to index pieceCount, and counts points the hidden
            // slot there.
            if(hasHidden) {
                int swap = candidateValues[hiddenSlot];
                candidateValues[hiddenSlot] = candidateValues[pieceCount];
                candidateValues[pieceCount] = swap;
                counts[hiddenSlot] = pieceCount;
            }
            // Shuffles the offered values. With a hidden slot only indices below pieceCount are
            // shuffled, so the value at pieceCount stays put and the hidden slot's count stays
            // valid; without one, the extra value at pieceCount is shuffled as well.
            for(int slot = 0; slot < pieceCount - (hasHidden ? 1 : 0); slot++) {
                int target = (Game.random.nextInt() & 0x7fffffff) % (pieceCount + (hasHidden ? 0 : 1));
                int swap = candidateValues[slot];
                candidateValues[slot] = candidateValues[target];
                candidateValues[target] = swap;
            }
            boardCenterX = 64;
            placedCount = 0;
            pickedSlot = -1;
            selectedSlot = -1;
            // Every offered value starts out available.
            for(int i = 0; i < doneFlags.length; i++) {
                doneFlags[i] = true;
            }
            return;
        }
    }

    /**
     * Checks each neighbouring pair by digit sum, so any value with the right sum passes, not only
     * the one saved in solutionCopy. It expects every non-hidden slot to be filled, and it moves
     * to state 6 on success and to state 7 otherwise.
     */
    static final void checkSolution() {
        allCorrect = true;
        for(int slot = 1; slot < pieceCount; slot++) {
            int left;
            // The hidden slot reads index pieceCount, the same index its counts entry holds.
            if(hiddenSlot == slot - 1) {
                left = candidateValues[pieceCount];
            } else {
                left = candidateValues[counts[slot - 1]];
            }
            int right;
            if(hiddenSlot == slot) {
                right = candidateValues[pieceCount];
            } else {
                right = candidateValues[counts[slot]];
            }
            if(!compareByOperator(left, right, operatorTypes[slot - 1])) {
                allCorrect = false;
            }
        }
        if(allCorrect) {
            Game.showResult(true);
            changeState(6);
            return;
        }
        Game.showResult(false);
        changeState(7);
    }

    /**
     * Returns the leftmost slot that is neither hidden nor filled, or -1 when all are filled;
     * placement and the blinking frame both rely on it.
     */
    static final int firstEmptySlot() {
        for(int slot = 0; slot < pieceCount; slot++) {
            if(slot != hiddenSlot && counts[slot] == -1) {
                return slot;
            }
        }
        return -1;
    }

    static final void drawBoard() {
        // Centres the slot row; each slot and each operator takes 23 px. With three slots, x
        // starts at 64 - (96 - 3) / 2 = 18.
        boardLeftX = boardCenterX - (pieceCount * 32 - 3) / 2;
        int emptySlot = firstEmptySlot();
        Game.fonts[1].setPalette(6);
        drawText(Game.texts[262], 28, 24);
        // The board row sits below three text lines plus margins, so its y follows the font
        // height.
        int rowY = 25 + (3 * (7 + Game.fonts[1].height) + 10);
        // The hidden slot shows only its digit sum, drawn 4 px higher.
        if(0 == hiddenSlot) {
            drawSumValue(nibbleSum(candidateValues[counts[hiddenSlot]]), boardLeftX, rowY - 4);
        } else if(counts[0] == -1) {
            // The next empty slot blinks.
            if(emptySlot != 0 || emptySlot == 0 && Game.tickCount % 20 < 10) {
                Game.sprites[0].drawFrame(Game.graphics, 13, boardLeftX - 13, rowY - 13, 0, 0, 0);
            }
        } else {
            drawPackedValue(candidateValues[counts[0]], boardLeftX, rowY, false);
        }
        boardLeftX += 23;
        for(int slot = 1; slot < pieceCount; slot++) {
            // Operator frames are 26, 27 and 28 for greater, less and equal.
            Game.sprites[0].drawFrame(Game.graphics, 26 + operatorTypes[slot - 1], boardLeftX, rowY, 0, 0, 0);
            boardLeftX += 23;
            if(slot == hiddenSlot) {
                drawSumValue(nibbleSum(candidateValues[counts[hiddenSlot]]), boardLeftX, rowY - 4);
            } else if(counts[slot] == -1) {
                // Other empty slots draw their frame on every tick; the next empty slot skips it
                // on ticks 10 to 19 of every 20.
                if(emptySlot != slot || emptySlot == slot && Game.tickCount % 20 < 10) {
                    Game.sprites[0].drawFrame(Game.graphics, 13, boardLeftX - 13, rowY - 13, 0, 0, 0);
                }
            } else {
                drawPackedValue(candidateValues[counts[slot]], boardLeftX, rowY, false);
            }
            boardLeftX += 23;
        }
        // Centres the offered values 34 px apart. Three slots with no hidden slot give four
        // values, so x starts at 64 - 3 * 34 / 2 = 13 and runs 13, 47, 81, 115.
        int valueX = boardCenterX - (pieceCount - 1 + (hasHidden ? 0 : 1)) * 34 / 2;
        int valueIndex = 0;
        int slot = 0;
        while(slot < pieceCount + (hasHidden ? 0 : 1)) {
            // Placed values are still drawn in this row; only the value at selectedSlot gets the
            // selection flag.
            drawPackedValue(candidateValues[valueIndex], valueX, 116, selectedSlot == slot);
            valueX += 34;
            slot++;
            valueIndex++;
        }
    }
}
