/*
 * Static routines over the shared GameState and GameSettings fields. They load game resources one
 * slot per call, drive menu cursors and a small quiz-style state machine, set up levels from a
 * word table, and turn round results into scores, unlocks and counters kept in the byte table
 * dataTable. A 32-entry command ring decides what runs: pushCommand and requestReset only raise
 * flags, and paintGame applies them at the end of each frame. The order of calls matters
 * throughout. resetGame must run before loadNextItem is called repeatedly; setCurrentItem must run
 * before addEntry or queueText; readClock must run before buildTimeString.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static and all state lives in GameState and GameSettings, so calls from
 * different screens share one cursor, one message, one selection index and one command ring.
 */
final class GameLogic {

    /**
     * Prepares for a fresh load: it drops group C items, the extra and tail data and the text
     * buffers, sets every load count to zero and rewinds loadStep to -1. The caller must set the
     * group counts and code arrays before calling loadNextItem again.
     */
    public static final void resetGame() {
        // The null test sits in the loop condition, so a missing array skips the loop. Each
        // surviving item is detached from its owner before the array reference is dropped.
        for (int i = 0; GameState.itemsC != null && i < GameState.itemsC.length; i++) {
            if (GameState.itemsC[i] != null) {
                GameState.itemsC[i].owner = null;
            }
        }
        GameState.itemsC = null;
        GameState.itemCodesC = null;
        GameState.extraValues = null;
        GameState.extraCodes = null;
        clearTextBuffers();
        GameState.clearLists();
        GameState.clearGroups();
        GameState.tailCount = 0;
        GameState.tailValues = null;
        GameState.tailData = null;
        Font.reset();
        // At -1 the next loadNextItem call only advances the step to 0 and returns false.
        // Allocation and the totals happen on the call after that.
        GameState.loadStep = -1;
        GameState.itemCountA = 0;
        GameState.itemCountB = 0;
        GameState.itemCountC = 0;
        GameState.headerCount = 0;
        GameState.extraCount = 0;
        GameState.loaded = true;
    }

    public static final void clearTextBuffers() {
        GameState.dateDigits = null;
        GameState.textB = null;
        GameState.textC = null;
    }

    /**
     * Loads one slot per call and returns true on the call that finishes. Slots are numbered
     * across six groups in a fixed order: A, B and C items, then header, extra and tail raw data.
     * Example: A=2, B=1, C=0, header=2, extra=0, tail=1 gives six slots. Steps 0–1 load A[0] and
     * A[1], step 2 loads B[0], step 3 loads tableBytes, step 4 loads tableWords and step 5 loads
     * tail[0]. After step 5, loadStep becomes 6, which reaches totalSlots, so finishLoad runs and
     * the call returns true.
     */
    public static final boolean loadNextItem() {
        if (GameState.loadStep >= 0) {
            if (GameState.loadStep == 0) {
                // Totals and arrays are fixed only at step 0, so counts changed after that point
                // are not picked up until the next reset. The itemsA array is kept if it already
                // exists; B and C are always reallocated.
                GameState.totalSlots = GameState.itemCountA + GameState.itemCountB + GameState.itemCountC
                        + GameState.headerCount + GameState.extraCount + GameState.tailCount;
                if (GameState.itemCountA > 0 && GameState.itemsA == null) {
                    GameState.itemsA = new Font[GameState.itemCountA];
                }
                if (GameState.itemCountB > 0) {
                    GameState.itemsB = new Font[GameState.itemCountB];
                }
                if (GameState.itemCountC > 0) {
                    GameState.itemsC = new Font[GameState.itemCountC];
                }
                if (GameState.headerCount > 0) {
                    GameState.headerValues = new Object[GameState.headerCount];
                }
                if (GameState.extraCount > 0) {
                    GameState.extraValues = new Object[GameState.extraCount];
                }
                if (GameState.tailCount > 0) {
                    GameState.tailValues = new Object[GameState.tailCount];
                }
            }
            // True only while loading the final slot of the whole sequence; the value is passed on
            // to every resource read.
            boolean lastStep = GameState.loadStep == GameState.totalSlots - 1;
            if (GameState.loadStep < GameState.itemCountA + GameState.itemCountB + GameState.itemCountC) {
                int targetIndex;
                int[] targetCodes;
                Font[] targetItems;
                if (GameState.loadStep < GameState.itemCountA) {
                    targetIndex = GameState.loadStep;
                    targetCodes = GameState.codesA;
                    targetItems = GameState.itemsA;
                } else if (GameState.loadStep < GameState.itemCountA + GameState.itemCountB) {
                    targetIndex = GameState.loadStep - GameState.itemCountA;
                    targetCodes = GameState.codesB;
                    targetItems = GameState.itemsB;
                } else {
                    targetIndex = GameState.loadStep - GameState.itemCountA - GameState.itemCountB;
                    targetCodes = GameState.itemCodesC;
                    targetItems = GameState.itemsC;
                }
                // codes are stored in pairs: resource id, animation id
                int resourceId;
                // A negative resource id leaves the slot empty, and a slot that already holds an
                // item is not reloaded. Each item index i uses codes[2i] and codes[2i+1], so index
                // 3 reads entries 6 and 7.
                if ((resourceId = targetCodes[targetIndex << 1]) >= 0 && targetItems[targetIndex] == null) {
                    targetItems[targetIndex] = new Font(loadResourceBytes(resourceId, lastStep), 0);
                    // These resource-specific side effects reach into fixed entries of itemsA. The
                    // A entries they touch (11, 1, 5 and 3) must already be loaded when the
                    // matching resource id comes up, or the mode assignments dereference null.
                    if (resourceId == 13) {
                        setCurrentItem(GameState.itemsA[11]);
                    }
                    if (resourceId == 5) {
                        GameState.itemsA[1].mode = 4;
                    }
                    if (resourceId == 7) {
                        GameState.itemsA[5].mode = 6;
                    }
                    if (resourceId == 9) {
                        GameState.itemsA[3].mode = 7;
                    }
                    if (resourceId == 9) {
                        targetItems[targetIndex].flagged = true;
                    }
                    // Picks one of three animation setups. Ids in the first list call
                    // setAnimation(anim, true). Ids in the second list call setAnimation(anim,
                    // true, 5). Every other id calls setAnimation(anim, false). An id in both
                    // lists is handled by the first test.
                    if (resourceId != 3 && resourceId != 4 && resourceId != 5 && resourceId != 6 && resourceId != 24
                            && resourceId != 26 && resourceId != 40 && resourceId != 29 && resourceId != 8
                            && resourceId != 9) {
                        if (resourceId != 17 && resourceId != 38 && resourceId != 39 && resourceId != 37
                                && resourceId != 27 && resourceId != 7 && resourceId != 3) {
                            targetItems[targetIndex].setAnimation(targetCodes[(targetIndex << 1) + 1], false);
                        } else {
                            targetItems[targetIndex].setAnimation(targetCodes[(targetIndex << 1) + 1], true, 5);
                        }
                    } else {
                        targetItems[targetIndex].setAnimation(targetCodes[(targetIndex << 1) + 1], true);
                    }
                }
                // Runs on the last item slot whether or not that slot actually loaded anything,
                // and before any raw-data slot is read.
                if (GameState.loadStep == GameState.itemCountA + GameState.itemCountB + GameState.itemCountC - 1) {
                    Font.flush();
                }
            } else if (GameState.loadStep < GameState.totalSlots) {
                int slot;
                int extraIndex;
                int[] targetCodes;
                Object[] targetValues;
                // The slot is counted from the first raw-data step. Header slots come first, then
                // extra, then tail.
                if ((slot = GameState.loadStep - GameState.itemCountA - GameState.itemCountB
                        - GameState.itemCountC) < GameState.headerCount) {
                    extraIndex = slot;
                    targetCodes = GameState.headerCodes;
                    targetValues = GameState.headerValues;
                } else if (slot < GameState.headerCount + GameState.extraCount) {
                    extraIndex = slot - GameState.headerCount;
                    targetCodes = GameState.extraCodes;
                    targetValues = GameState.extraValues;
                } else {
                    extraIndex = slot - GameState.headerCount - GameState.extraCount;
                    targetCodes = GameState.tailCodes;
                    targetValues = GameState.tailValues;
                }
                int resourceId = targetCodes[extraIndex];
                // Header slots 0 and 1 are special. Slot 0 becomes the string table read by
                // readStringFromTable, and slot 1 becomes the word table read by initLevel. Their
                // headerValues entries stay null.
                if (slot < GameState.headerCount && extraIndex == 0) {
                    GameState.tableBytes = loadResourceBytes(resourceId, lastStep);
                } else if (slot < GameState.headerCount && extraIndex == 1) {
                    byte[] raw;
                    int len;
                    // The word count is half the byte count. Each word is unsigned big-endian, so
                    // the bytes 0x01, 0x2C give 300, and the range is 0 to 65535.
                    GameState.tableWords = new int[(len = (raw = loadResourceBytes(resourceId, lastStep)).length) >> 1];
                    // big-endian 16-bit words
                    for (int j = 0; j < len; j += 2) {
                        GameState.tableWords[j >> 1] = ((raw[j] & 0xFF) << 8) + (raw[j + 1] & 0xFF);
                    }
                } else {
                    targetValues[extraIndex] = loadResourceBytes(resourceId, lastStep);
                }
            }
        }
        // The step advances on every call, including steps that loaded nothing because the slot
        // was empty or already filled.
        GameState.loadStep++;
        // The loadStep > 0 test stops the -1 to 0 advance from ending a load early against a stale
        // totalSlots. When every count is zero, the load ends on the second call after reset.
        if (GameState.loadStep >= GameState.totalSlots && GameState.loadStep > 0) {
            GameState.finishLoad();
            return true;
        }
        return false;
    }

    /**
     * Paints a full-screen panel on a black 176×220 area. It shows a blinking line, a title joined
     * to a world name (string 58+world), a level description (string world*3+level) and a wrapped,
     * selectable text box. It returns true when drawSelectable reports a value above 0. Example:
     * world 2, level 1 uses description 7 and box text 158+7 = 165.
     */
    public static final boolean drawOptionPanel(int selectedOption) {
        GameState.canvas.setClip(0, 0, 176, 220);
        GameState.canvas.setColor(0);
        GameState.canvas.fillRect(0, 0, 176, 220);
        int uiState = 0;
        GameState.canvas.setColor(16750848);
        int primarySlot = 0;
        int panelSlot = 0;
        GameState.setSlot(GameState.worldIndex, 40, 179);
        GameState.itemsA[1].setFrame(6);
        drawBlinkingText(GameState.itemsA[1], 88, 199, 3);
        int titleIndex = 205;
        // The title switches to string 206 only in world 3 when iconOffset is 5 or 6.
        if ((GameState.iconOffset == 6 || GameState.iconOffset == 5) && GameState.worldIndex == 3) {
            titleIndex = 206;
        }
        GameState.itemsA[1].drawText(GameState.canvas,
                new StringBuffer().append(readStringFromTable(GameState.tableBytes, titleIndex))
                        .append(readStringFromTable(GameState.tableBytes, 58 + GameState.worldIndex)).toString(),
                88, 47, 17);
        GameState.itemsA[3].setFrame(4);
        GameState.itemsA[3].drawText(GameState.canvas,
                readStringFromTable(GameState.tableBytes, GameState.worldIndex * 3 + GameState.levelIndex + 0), 88, 71, 17);
        // Bonus mode or subMode 1 on three world/level pairs uses the wider 176-pixel box. Two of
        // those pairs also swap in dedicated strings 685 and 683.
        if ((GameState.bonusMode || GameState.subMode == 1)
                && (GameState.worldIndex == 0 && GameState.levelIndex == 0
                        || GameState.worldIndex == 3 && GameState.levelIndex == 0
                        || GameState.worldIndex == 3 && GameState.levelIndex == 3)) {
            // For world 3, level 3, no hint index is assigned, so hintIndex keeps the level's
            // regular description index.
            int hintIndex = 158 + GameState.worldIndex * 3 + GameState.levelIndex;
            if (GameState.worldIndex == 0 && GameState.levelIndex == 0) {
                hintIndex = 685;
            }
            if (GameState.worldIndex == 3 && GameState.levelIndex == 0) {
                hintIndex = 683;
            }
            if (GameState.itemsA[1].drawSelectable(GameState.canvas, readStringFromTable(GameState.tableBytes, hintIndex),
                    88, 135, 176, 70, selectedOption, true) > 0) {
                uiState = 1;
            }
        } else if (GameState.itemsA[1].drawSelectable(GameState.canvas,
                readStringFromTable(GameState.tableBytes, 158 + GameState.worldIndex * 3 + GameState.levelIndex),
                88, 135, 160, 70, selectedOption, true) > 0) {
            uiState = 1;
        }
        return uiState != 0;
    }

    /**
     * On the first call this allocates room for 10 entries and 3 queued texts. addEntry and
     * queueText write into these arrays without checks, so this must run before them.
     */
    public static final void setCurrentItem(Font item) {
        if (GameState.entryKeys == null) {
            GameState.entryKeys = new int[10];
            GameState.entryValues = new int[10];
            GameState.queuedTexts = new String[3];
        }
        GameState.currentItem = item;
        // Changing the current item always restarts the cursor, target and entry list.
        resetCounters();
    }

    /**
     * Resets the animated point to (0,0) with a target flag set, restores the default selection
     * fonts (items 3 and 1 with frames 4 and 6), and empties the entry list and the read position
     * of the text queue. queuedCount is not cleared here.
     */
    public static final void resetCounters() {
        GameState.resetPlayer();
        GameState.curX = 0;
        GameState.curY = 0;
        GameState.targetX = 0;
        GameState.targetY = 0;
        GameState.targetSet = true;
        GameState.distX = 1;
        GameState.distY = 1;
        GameState.selA = GameState.itemsA[3];
        GameState.selAIdx = 4;
        GameState.selB = GameState.itemsA[1];
        GameState.selBIdx = 6;
        GameState.queuedIndex = 0;
        GameState.entryCount = 0;
    }

    /**
     * Appends a key/value pair at entryCount. More than 10 calls between resets, or a call made
     * before setCurrentItem, overruns or dereferences the arrays.
     */
    public static final void addEntry(int key, int value) {
        GameState.entryKeys[GameState.entryCount] = key;
        GameState.entryValues[GameState.entryCount] = value;
        GameState.entryCount++;
    }

    /**
     * Current and target are both set to (x, y) before the distances are taken, so both distances
     * come out 0 and the point sits at (x, y) right away.
     */
    public static final void setTarget(int x, int y) {
        GameState.targetX = x;
        GameState.targetY = y;
        GameState.curX = x;
        GameState.curY = y;
        if (GameState.curX > GameState.targetX)
            GameState.distX = GameState.curX - GameState.targetX;
        else GameState.distX = GameState.targetX - GameState.curX;
        if (GameState.curY > GameState.targetY) {
            GameState.distY = GameState.curY - GameState.targetY;
        } else GameState.distY = GameState.targetY - GameState.curY;
    }

    /**
     * With queueMode set, the text changes but messageTimer keeps running. updateState relies on
     * this when it re-sends the same message every frame.
     */
    public static final void setMessage(String label, String content) {
        GameState.messageA = label;
        GameState.messageB = content;
        if (!GameState.queueMode) {
            GameState.messageTimer = 0;
        }
    }

    public static final String getMessage() {
        return GameState.messageB;
    }

    /**
     * Each call halves the remaining distance on each axis and places the point that far from the
     * target, on the side it came from. Example: target 30, current 0, distance 30 gives 15, 23,
     * 27, 29 and then 30. Once the distance reaches 0 the point equals the target.
     */
    public static final void moveTowardTarget() {
        if (GameState.curX < GameState.targetX) {
            GameState.distX >>= 1;
            GameState.curX = GameState.targetX - GameState.distX;
        } else if (GameState.curX > GameState.targetX) {
            GameState.distX >>= 1;
            GameState.curX = GameState.targetX + GameState.distX;
        }
        if (GameState.curY < GameState.targetY) {
            GameState.distY >>= 1;
            GameState.curY = GameState.targetY - GameState.distY;
        } else if (GameState.curY > GameState.targetY) {
            GameState.distY >>= 1;
            GameState.curY = GameState.targetY + GameState.distY;
        }
    }

    /**
     * Appends to the 3-slot text array; a fourth call before the count is cleared overruns it.
     */
    public static final void queueText(String text) {
        GameState.queuedTexts[GameState.queuedCount] = text;
        GameState.queuedCount++;
    }

    /**
     * Returns true once every queued text has been shown. Otherwise it shows the next text with an
     * empty label, which resets the message timer unless queueMode is on.
     */
    public static final boolean nextQueuedText() {
        if (GameState.queuedIndex >= GameState.queuedCount) {
            return true;
        }
        setMessage("", GameState.queuedTexts[GameState.queuedIndex++]);
        return false;
    }

    /**
     * In flags, bit 1 wraps the cursor at the ends and bit 2 treats the menu as two columns. With
     * flags 0, the cursor only stops on indexes whose bit is set in mask. Each call starts with no
     * hold and a blink count of 8.
     */
    public static final void setSelectionRange(int flags, int size, int cursor, int mask) {
        GameState.menuFlags = flags;
        GameState.menuSize = size;
        GameState.menuCursor = cursor;
        GameState.menuMask = mask;
        GameState.menuHolding = false;
        GameState.menuBlinkOn = false;
        GameState.menuBlinkCount = 8;
    }

    /**
     * Moves menuCursor from this frame's keys and plays a move sound. After a confirm it runs an
     * 8-call hold. The blink is on for the first four calls, and the eighth call returns true.
     * Every other path returns false, so callers act only on that true result.
     */
    public static final boolean handleCursorInput() {
        // The count goes 8 down to 0 across the calls. One more call after the true result sees 0
        // and clears the hold.
        if (GameState.menuHolding) {
            GameState.menuBlinkOn = GameState.menuBlinkCount > 4;
            if (GameState.menuBlinkCount == 0) {
                GameState.menuHolding = false;
                GameState.menuBlinkOn = false;
                GameState.menuBlinkCount = 8;
            }
            return --GameState.menuBlinkCount == 0;
        }
        if ((GameState.keysPressed | GameState.keysHeld) != 0) {
            int oldCursor = GameState.menuCursor;
            boolean moved = false;
            // With flags 0, moving back skips every index whose mask bit is clear. Example: mask
            // binary 1011 with the cursor at 3 tests 2 (clear) and stops at 1. If no earlier index
            // qualifies, the cursor is restored and nothing counts as moved.
            if ((GameState.keysPressed & 16388) != 0) {
                moved = true;
                if (GameState.menuFlags == 0) {
                    do {
                        if (--GameState.menuCursor < 0) {
                            GameState.menuCursor = oldCursor;
                            moved = false;
                            break;
                        }
                    } while ((1 << GameState.menuCursor & GameState.menuMask) == 0);
                } else {
                    GameState.menuCursor--;
                }
                // In two-column mode this extra step makes the vertical move two indexes, one row.
                // The step is skipped only when leaving the last entry toward the index stored in
                // menuPrevCursor.
                if ((GameState.menuFlags & 2) != 0
                        && (oldCursor != GameState.menuSize - 1 || GameState.menuPrevCursor != GameState.menuCursor)) {
                    GameState.menuCursor--;
                }
            } else if ((GameState.keysPressed & 131328) != 0) {
                moved = true;
                if (GameState.menuFlags == 0) {
                    do {
                        if (++GameState.menuCursor >= GameState.menuSize) {
                            GameState.menuCursor = oldCursor;
                            moved = false;
                            break;
                        }
                    } while ((1 << GameState.menuCursor & GameState.menuMask) == 0);
                } else {
                    GameState.menuCursor++;
                }
                // Moving forward in two-column mode always adds the second step. Overshoot is
                // corrected by the range check further down.
                if ((GameState.menuFlags & 2) != 0) {
                    GameState.menuCursor++;
                }
            } else if ((GameState.keysPressed & 32784) != 0) {
                moved = true;
                // In two-column mode, an even cursor is in the left column. A left press there
                // goes to the right cell only when wrapping is on; otherwise nothing moves. An odd
                // cursor simply steps back one.
                if ((GameState.menuFlags & 2) != 0 && (GameState.menuCursor & 1) == 0) {
                    if ((GameState.menuFlags & 1) != 0) {
                        GameState.menuCursor++;
                    } else {
                        moved = false;
                    }
                } else if (GameState.menuFlags == 0) {
                    do {
                        if (--GameState.menuCursor < 0) {
                            GameState.menuCursor = oldCursor;
                            moved = false;
                            break;
                        }
                    } while ((1 << GameState.menuCursor & GameState.menuMask) == 0);
                } else {
                    GameState.menuCursor--;
                }
            } else if ((GameState.keysPressed & 65600) != 0) {
                moved = true;
                // The mirror case. From an odd cell, wrapping goes back one; without wrapping
                // nothing moves. An even cell moves right, except index 4, which stays put.
                if ((GameState.menuFlags & 2) != 0) {
                    if ((GameState.menuCursor & 1) != 0) {
                        if ((GameState.menuFlags & 1) != 0) {
                            GameState.menuCursor--;
                        } else {
                            moved = false;
                        }
                    } else if (GameState.menuCursor == 4) {
                        moved = false;
                    } else {
                        GameState.menuCursor++;
                    }
                } else if (GameState.menuFlags == 0) {
                    do {
                        if (++GameState.menuCursor >= GameState.menuSize) {
                            GameState.menuCursor = oldCursor;
                            moved = false;
                            break;
                        }
                    } while ((1 << GameState.menuCursor & GameState.menuMask) == 0);
                } else {
                    GameState.menuCursor++;
                }
            } else if ((GameState.keysPressed & 262176) != 0 || GameState.inputState == 2) {
                GameState.menuHolding = true;
                return false;
            }
            // An out-of-range cursor wraps when bit 1 is set. Otherwise it is clamped to the
            // nearest end. A two-step overshoot that lands exactly on 6 or -2 counts as no move,
            // so no sound plays for it.
            if (GameState.menuCursor >= GameState.menuSize) {
                if ((GameState.menuFlags & 1) != 0) {
                    GameState.menuCursor = 0;
                    moved = true;
                } else {
                    if (GameState.menuCursor == 6) {
                        moved = false;
                    }
                    GameState.menuCursor = GameState.menuSize - 1;
                }
            } else if (GameState.menuCursor < 0) {
                if ((GameState.menuFlags & 1) != 0) {
                    GameState.menuCursor = GameState.menuSize - 1;
                    moved = true;
                } else {
                    if (GameState.menuCursor == -2) {
                        moved = false;
                    }
                    GameState.menuCursor = 0;
                }
            }
            // In quiet mode the flag is lifted only for the sound call and then restored, and
            // sound 11 is used instead of sound 1.
            if (GameSettings.quietMode) {
                GameSettings.quietMode = false;
                if (moved) {
                    GameState.playSound(11);
                }
                GameSettings.quietMode = true;
            } else if (moved) {
                GameState.playSound(1);
            }
            // Recorded only on a real change, so the two-column back-step can tell which cell the
            // cursor came from.
            if (oldCursor != GameState.menuCursor) {
                GameState.menuPrevCursor = oldCursor;
            }
        }
        return false;
    }

    /**
     * Builds a time label from a table prefix and a stored string at data offset 7. Before noon,
     * hour12 below 6 picks 354 and otherwise 352. After noon, hour12 above 10 picks 354 and
     * otherwise 353. Example: 3 PM gives ampm 1 and hour12 3, which picks 353.
     */
    public static final String buildTimeString() {
        int start = 0;
        String time;
        if (GameState.ampm == 0) {
            String prefix = readStringFromTable(GameState.tableBytes, GameState.hour12 < 6 ? 354 : 352);
            time = new StringBuffer().append(prefix).append(readString(7)).toString();
        } else {
            String prefix = readStringFromTable(GameState.tableBytes, GameState.hour12 > 10 ? 354 : 353);
            time = new StringBuffer().append(prefix).append(readString(7)).toString();
        }
        return time;
    }

    /**
     * Starts a level for the command at the head of the ring. It reads nine parameters from that
     * command's record in tableWords, derives a clamped value range, resets the round counters,
     * and arms a countdown that tickCountdown then runs.
     */
    public static final void initLevel() {
        GameState.scoreAStep = 0;
        GameState.scoreBStep = 0;
        GameState.scoreCStep = 0;
        GameState.resetLevelState();
        GameState.timeBonus = 0;
        GameState.timerRunning = true;
        // Record base = 3 + tableWords[1] + tableWords[2] × (command − 15). Example:
        // tableWords[1]=10, tableWords[2]=12 and command 17 give base 37, so paramA is word 45 and
        // paramArr[0] is word 40. A command below 15 yields an index before the records.
        GameState.paramA = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 8];
        GameState.paramB = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 9];
        GameState.paramC = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 10];
        GameState.paramD = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 11];
        GameState.paramE = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 6];
        GameState.paramF = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 7];
        GameState.paramArr[0] = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 3];
        GameState.paramArr[1] = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 4];
        GameState.paramArr[2] = GameState.tableWords[3 + GameState.tableWords[1]
                + GameState.tableWords[2] * (GameState.commandQueue[GameState.queueHead] - 15) + 5];
        // This interpolates by currentValue as a percentage, using the value left over from before
        // this call. Example: A=10, B=50, current 25 gives 10 + 25×40/100 = 20.
        GameState.minLevel = GameState.paramA + GameState.currentValue * (GameState.paramB - GameState.paramA) / 100;
        GameState.maxLevel = GameState.paramC + GameState.currentValue * (GameState.paramD - GameState.paramC) / 100;
        GameState.hintCount = 0;
        GameState.elapsedTime = -1;
        GameState.elapsedSec = 0;
        GameState.levelStart = 0;
        GameState.roundScore = 0;
        GameState.roundPoints = 0;
        if (GameState.gameMode == 0) {
            GameState.baseValue = 0;
            // A nonzero dataTable[535] selects a row of six bytes starting at 481. Example: row 2,
            // world 1 reads index 494. The range is then base−10 to base+20, and worldIndex here
            // still holds its value from before this call.
            if (GameState.dataTable[535] > 0) {
                GameState.baseValue = (byte) (GameState.dataTable[481 + GameState.dataTable[535] * 6
                        + GameState.worldIndex] - 0);
            }
            GameState.minValue = (byte) (GameState.baseValue - 10);
            GameState.maxValue = (byte) (GameState.baseValue + 20);
        } else {
            // The variant splits 0–99 into thirds. Variant 0 gives 0–32, variant 1 gives 33–65 and
            // variant 2 gives 66–99.
            GameState.baseValue = (byte) (GameState.variant * 100 / 3);
            GameState.minValue = GameState.baseValue;
            GameState.maxValue = (byte) ((GameState.variant + 1) * 100 / 3 - 1);
        }
        // Clamps keep base, min and max inside 0–99 whichever branch produced them.
        if (GameState.baseValue < 0) {
            GameState.baseValue = 0;
        }
        if (GameState.baseValue > 99) {
            GameState.baseValue = 99;
        }
        if (GameState.minValue < 0) {
            GameState.minValue = 0;
        }
        if (GameState.maxValue >= 100) {
            GameState.maxValue = 99;
        }
        // Bonus mode replaces the derived value with the byte saved for the current slot and opens
        // the full 0–99 range.
        if (GameState.bonusMode) {
            GameState.currentValue = readByte(578 + GameSettings.slotIndex);
            GameState.baseValue = readByte(578 + GameSettings.slotIndex);
            GameState.minValue = 0;
            GameState.maxValue = 99;
        } else {
            GameState.currentValue = GameState.baseValue;
        }
        // The timer starts just under the first 4000 threshold, so the first tickCountdown call
        // already plays the first beep.
        GameState.countdown = 5;
        GameState.countdownTimer = 3999;
        GameState.elapsedTimer = 0;
        GameState.countdownStage = 0;
        GameState.state = 4;
        GameState.worldIndex = LevelScreen.worldFromCode(GameState.commandQueue[GameState.queueHead]);
        GameState.spawnCount = 3;
        GameState.selectedIndex = 0;
    }

    /**
     * The first clamp keeps the value within a byte before the cast, so it cannot wrap. The second
     * clamp fits it to the level's min/max. Example: 250 becomes 100, which then becomes 99 when
     * maxValue is 99, and −300 becomes −127 before the min clamp.
     */
    public static final void setClampedValue(int value) {
        if (value > 100) {
            value = 100;
        }
        if (value < -127) {
            value = -127;
        }
        GameState.currentValue = (byte) value;
        if (GameState.currentValue < GameState.minValue) {
            GameState.currentValue = GameState.minValue;
        } else if (GameState.currentValue > GameState.maxValue) {
            GameState.currentValue = GameState.maxValue;
        }
    }

    /**
     * Tier 0 is best. Each lower 200-point band adds one, so 650 gives 2 and anything below 200
     * gives 5.
     */
    public static final int getScoreTier(int score) {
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
     * elapsedTime advances only once it is non-negative, and initLevel sets it to -1, so it stays
     * still until something sets it to zero or more.
     */
    public static final void updateTimers() {
        if (GameState.elapsedTime >= 0) {
            GameState.elapsedTime = (int) (GameState.elapsedTime + GameState.frameDelta);
        }
        if (GameState.allowInput && (GameState.keysHeld & 1) != 0) {
            GameState.timeBonus = 90000;
        }
        // While items are pending and the state reports ready with inputState 2, this pushes
        // command 40 every frame. pushCommand refuses once the ring is full.
        if (GameState.pendingCount > 0 && GameState.isReady() && GameState.inputState == 2) {
            pushCommand(40);
        }
    }

    /**
     * Shows currentValue + 1, so an internal 0 appears as 1. The text is right-anchored at x 174.
     * setText then measures the same string so the icon frame can sit textWidth + 2 pixels left of
     * the screen edge.
     */
    public static final void drawCounter() {
        if (!GameState.hidePanel) {
            GameState.canvas.setClip(0, 0, 176, 220);
            int bgColor = 0;
            GameState.canvas.setClip(0, 0, 176, 220);
            GameState.itemsA[8].setFrame(4);
            GameState.itemsA[8].drawText(GameState.canvas,
                    new StringBuffer().append("").append(GameState.currentValue + 1).toString(), 174, 6, 8);
            GameState.itemsA[8].setText(new StringBuffer().append("").append(GameState.currentValue + 1).toString());
            int textWidth = Font.pixelWidth;
            GameState.itemsA[8].setFrame(4);
            GameState.itemsA[8].drawFrame(GameState.canvas, 90 + GameState.iconOffset, 176 - textWidth - 2, 6, 0, 0, 0);
        }
        if (!GameSettings.quietMode) {
            drawBonusIndicators();
        }
    }

    /**
     * Applies the end of a round according to mode. Bonus mode adds to the totals kept in
     * dataTable and saves the value for the slot. Mode 0 moves that world's skill byte by the
     * points earned. Other modes update per-level and per-world tallies. While the panel is
     * visible, all modes then apply the score steps and call updateLevel.
     */
    public static final void applyTurnResult() {
        if (GameState.bonusMode) {
            if (GameState.subMode == 1) {
                // The totals are little-endian fields: an int at 568 or 574 and a short at 566 or
                // 572, depending on subMode. A subMode other than 1 or 2 only saves the slot byte.
                GameState.setInt(568, GameState.roundPoints + readInt(568));
                GameState.setShort(566, GameState.currentValue + readShort(566));
            } else if (GameState.subMode == 2) {
                GameState.setInt(574, GameState.roundPoints + readInt(574));
                GameState.setShort(572, GameState.currentValue + readShort(572));
            }
            GameState.setByte(578 + GameSettings.slotIndex, GameState.currentValue);
            if (!GameState.hidePanel) {
                GameState.bonusPoints += 60;
            }
        } else if (GameState.gameMode == 0) {
            int delta;
            // Points above 200 raise the skill at 75%. Shortfalls count double, then the result is
            // rounded to hundredths. Example: 600 points gives 300, then +3. 100 points gives −75,
            // doubled to −150, then (−150+50)/100 = −1. 180 points gives −30, which rounds to 0.
            if ((delta = (GameState.roundPoints - 200) * 75 / 100) < 0) {
                delta *= 2;
            }
            int rounded = (delta + 50) / 100;
            int skillValue;
            if ((skillValue = GameState.baseValue + rounded) > 100) {
                skillValue = 100;
            }
            if (skillValue < 0) {
                skillValue = 0;
            }
            GameState.dataTable[481 + GameState.worldIndex] = (byte) skillValue;
            GameState.levelScores[GameState.worldIndex] = GameState.roundPoints;
            if (!GameState.hidePanel) {
                GameState.bonusPoints += 60;
            }
        } else if (!GameState.hidePanel) {
            GameState.bonusPoints += 90;
            GameState.tally[GameState.worldIndex * 3 + GameState.levelIndex]++;
            GameState.tallyRow[GameState.worldIndex]++;
            // Strict comparisons keep the first world or level that reached a maximum when later
            // ones only tie it.
            if (GameState.tallyRow[GameState.worldIndex] > GameState.bestRow) {
                GameState.bestRow = GameState.tallyRow[GameState.worldIndex];
                GameState.bestRowIdx = GameState.worldIndex;
            }
            if (GameState.tally[GameState.worldIndex * 3 + GameState.levelIndex] > GameState.bestTally) {
                GameState.bestTally = GameState.tally[GameState.worldIndex * 3 + GameState.levelIndex];
                GameState.bestTallyIdx = GameState.worldIndex * 3 + GameState.levelIndex;
            }
        }
        if (!GameState.hidePanel) {
            // Each score gets its step added and is floored at 0. A negative step can lower a
            // score but never take it below 0.
            GameState.scoreA += GameState.scoreAStep;
            if (GameState.scoreA < 0) {
                GameState.scoreA = 0;
            }
            GameState.scoreB += GameState.scoreBStep;
            if (GameState.scoreB < 0) {
                GameState.scoreB = 0;
            }
            GameState.scoreC += GameState.scoreCStep;
            if (GameState.scoreC < 0) {
                GameState.scoreC = 0;
            }
            GameState.updateLevel();
        }
    }

    /**
     * Both key bits are checked on their own, so one frame can add 500 points and also pause. The
     * points are applied through applyTurnResult right away.
     */
    public static final void handleKeyPress(int key) {
        if (GameState.allowInput) {
            if ((GameState.keysPressed & 1024) != 0) {
                GameState.roundPoints += 500;
                applyTurnResult();
                GameState.pendingKey = 1;
            }
            if ((GameState.keysPressed & 2048) != 0) {
                GameState.setPaused(true);
                GameState.pendingKey = key;
            }
        }
    }

    /**
     * The Calendar field numbers are the standard ones: day of month, 12-hour hour, 24-hour hour,
     * minute and AM/PM.
     */
    public static final void readClock() {
        Calendar calendar = Calendar.getInstance();
        GameState.dayOfMonth = calendar.get(5);
        calendar.get(1);
        calendar.get(2);
        GameState.hour12 = calendar.get(10);
        GameState.hour24 = calendar.get(11);
        GameState.minute = calendar.get(12);
        GameState.ampm = calendar.get(9);
    }

    public static final void setInputBuffer(int value) {
        GameState.inputValue = value;
    }

    /**
     * Appends the lowest pressed digit key to inputValue. If the result reaches the limit, the
     * number restarts with just that digit. Example: 4 then 7 with limit 32 gives 47, which
     * restarts as 7. Returns -1 when no digit key is pressed.
     */
    public static final int pollDigitInput(int limit) {
        // key bits 0..9 correspond to digits 0..9
        int keyMask = 1;
        for (int digit = 0; digit < 10; digit++) {
            if ((GameState.keysPressed & keyMask) != 0) {
                GameState.inputValue = GameState.inputValue * 10 + digit;
                if (GameState.inputValue >= limit) {
                    GameState.inputValue = digit;
                }
                return GameState.inputValue;
            }
            keyMask <<= 1;
        }
        return -1;
    }

    /**
     * dateDigits keeps one decimal digit per entry: month in 3–4, day in 5–6 and year in 7–10. A
     * field below 2 clamps the month to 1–12. A field of 2–3 clamps the day. Any higher field
     * clamps the year to 1901–2020. The month and year branches both recurse into the day clamp,
     * so a day made invalid by the change is fixed too.
     */
    public static final void clampDate(int field) {
        int year = GameState.dateDigits[7] * 1000 + GameState.dateDigits[8] * 100 + GameState.dateDigits[9] * 10
                + GameState.dateDigits[10];
        int month = GameState.dateDigits[3] * 10 + GameState.dateDigits[4];
        int day = GameState.dateDigits[5] * 10 + GameState.dateDigits[6];
        if (field < 2) {
            if (month > 12) {
                GameState.dateDigits[3] = 1;
                GameState.dateDigits[4] = 2;
            } else if (month <= 0) {
                GameState.dateDigits[3] = 0;
                GameState.dateDigits[4] = 1;
            }
            clampDate(2);
            return;
        }
        if (field < 4) {
            if (month == 2) {
                // Gregorian leap rule. Example: February 29 in 2019 becomes 28; in 2000 it stays
                // 29.
                int daysInFebruary = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 29 : 28;
                if (day > daysInFebruary) {
                    day = daysInFebruary;
                } else if (day <= 0) {
                    day = 1;
                }
            } else if (day > GameSettings.daysInMonth[month - 1]) {
                day = GameSettings.daysInMonth[month - 1];
            } else if (day <= 0) {
                day = 1;
            }
            GameState.dateDigits[5] = day / 10;
            GameState.dateDigits[6] = day % 10;
            return;
        }
        if (year > 2020) {
            GameState.dateDigits[7] = 2;
            GameState.dateDigits[8] = 0;
            GameState.dateDigits[9] = 2;
            GameState.dateDigits[10] = 0;
        } else if (year < 1901) {
            GameState.dateDigits[7] = 1;
            GameState.dateDigits[8] = 9;
            GameState.dateDigits[9] = 0;
            GameState.dateDigits[10] = 1;
        }
        clampDate(2);
    }

    /**
     * Draws a percentage box with a background, a gauge frame picked from the value, and the value
     * text. When animated, the frame advances every fourth call, and each wrap to frame 0 uses up
     * one of blinkLoops. When no loops remain, the static frame 14 is shown.
     */
    public static final void drawScoreBox(int x, int y, int value, boolean animate) {
        if (animate) {
            GameState.blinkCounter++;
            if (GameState.blinkCounter % 4 == 0 && GameState.blinkFrame < GameState.itemsA[0].getCount(0)) {
                GameState.blinkFrame = (GameState.blinkFrame + 1) % GameState.itemsA[0].getCount(0);
                if (GameState.blinkFrame == 0 && GameState.blinkLoops > 0) {
                    GameState.blinkLoops--;
                }
            }
            if (GameState.blinkLoops == 0) {
                GameState.itemsA[0].drawFrame(GameState.canvas, 14, x, y, 0, 0, 0);
            } else {
                GameState.itemsA[0].drawSprite(GameState.canvas, 0, GameState.blinkFrame, x, y, 0, 0, 0);
            }
        } else {
            GameState.itemsA[0].drawFrame(GameState.canvas, 0, x, y, 0, 0, 0);
        }
        // The gauge frame is value/10 + 3 while a command is current, and value/15 + 16 when the
        // current command is 0. Example: 45 gives 7 or 19.
        if (getCurrentCommand() != 0) {
            GameState.itemsA[0].drawFrame(GameState.canvas, 3 + value / 10, x, y, 0, 0, 0);
        } else {
            GameState.itemsA[0].drawFrame(GameState.canvas, 16 + value / 15, x, y, 0, 0, 0);
        }
        Font scoreFont;
        int scoreFrame;
        if (GameState.altFont) {
            scoreFont = GameState.itemsA[3];
            scoreFrame = 5;
        } else {
            scoreFont = GameState.itemsA[1];
            scoreFrame = 6;
        }
        scoreFont.setFrame(scoreFrame);
        scoreFont.drawText(GameState.canvas,
                new StringBuffer().append("").append(value > 0 ? value : 0).append("%").toString(), x, y, 17);
    }

    public static final void setPendingPoints(int points, int extra) {
        GameState.pendingPoints = points;
        GameState.pendingExtra = extra;
        GameState.inputState = 0;
    }

    /**
     * Only values from −1 to −4 draw anything, showing frames 0 to 3. Points appear at the right
     * (x 164) and extra at the left (x 0). For example, after setPendingPoints(−5, −1) only the
     * left frame 0 shows.
     */
    public static final void drawBonusIndicators() {
        int bgColor = 0;
        if (GameState.pendingPoints < 0 && GameState.pendingPoints > -5) {
            GameState.itemsA[2].drawFrame(GameState.canvas, -GameState.pendingPoints - 1, 164, 209, 0, 0, 0);
        }
        if (GameState.pendingExtra >= 0) {
            return;
        }
        if (GameState.pendingExtra > -5) {
            GameState.itemsA[2].drawFrame(GameState.canvas, -GameState.pendingExtra - 1, 0, 209, 0, 0, 0);
        }
    }

    /**
     * An index of −1 first picks the middle, so 5 choices give 2 and 4 give 1. Mode 0 and mode 1
     * step with different key pairs. Mode 2 jumps straight to the pressed digit. The result then
     * wraps modulo count, so −1 with 5 choices becomes 4 and digit 7 becomes 2. count must be
     * positive.
     */
    public static final boolean handleSelectionInput(int mode, int count) {
        if (GameState.selectedIndex == -1) {
            GameState.selectedIndex = (count - 1) / 2;
        }
        if ((GameState.keysPressed | GameState.keysHeld) != 0) {
            if (mode == 0 && (GameState.keysPressed & 32784) != 0
                    || mode == 1 && (GameState.keysPressed & 16388) != 0) {
                GameState.selectedIndex--;
            } else if (mode == 0 && (GameState.keysPressed & 65600) != 0
                    || mode == 1 && (GameState.keysPressed & 131328) != 0) {
                GameState.selectedIndex++;
            } else if (mode == 2 && (GameState.keysPressed & 1023) != 0) {
                if ((GameState.keysPressed & 1) != 0) {
                    GameState.selectedIndex = 0;
                } else if ((GameState.keysPressed & 2) != 0) {
                    GameState.selectedIndex = 1;
                } else if ((GameState.keysPressed & 4) != 0) {
                    GameState.selectedIndex = 2;
                } else if ((GameState.keysPressed & 8) != 0) {
                    GameState.selectedIndex = 3;
                } else if ((GameState.keysPressed & 16) != 0) {
                    GameState.selectedIndex = 4;
                } else if ((GameState.keysPressed & 32) != 0) {
                    GameState.selectedIndex = 5;
                } else if ((GameState.keysPressed & 64) != 0) {
                    GameState.selectedIndex = 6;
                } else if ((GameState.keysPressed & 128) != 0) {
                    GameState.selectedIndex = 7;
                } else if ((GameState.keysPressed & 256) != 0) {
                    GameState.selectedIndex = 8;
                } else if ((GameState.keysPressed & 512) != 0) {
                    GameState.selectedIndex = 9;
                }
            }
            GameState.selectedIndex = (GameState.selectedIndex + count) % count;
        }
        return false;
    }

    /**
     * Pauses exactly when the selection matches index, and unpauses otherwise.
     */
    public static final boolean setSelectionFlag(int index) {
        boolean selected = GameState.selectedIndex == index;
        GameState.setPaused(selected);
        return selected;
    }

    /**
     * Only start and range reach setRange, which uses the current world and the span start to
     * start + range.
     */
    public static final void beginSegment(int index, int start, int ignored, int range) {
        GameState.setRange(GameState.worldIndex, start, start + range);
    }

    /**
     * Counts the timer down by frame time. Sound 3 plays at 4000, 3000 and 2000, and sound 4 at
     * 1000. The else-if chain advances at most one stage per call. When the timer reaches 0 it is
     * clamped, the stage resets, the timer flag clears and the call returns true.
     */
    public static final boolean tickCountdown() {
        GameState.countdownTimer = (int) (GameState.countdownTimer - GameState.frameDelta);
        if (GameState.countdownTimer <= 4000 && GameState.countdownStage == 0) {
            GameState.playSound(3);
            GameState.countdownStage = 1;
        } else if (GameState.countdownTimer <= 3000 && GameState.countdownStage == 1) {
            GameState.playSound(3);
            GameState.countdownStage = 2;
        } else if (GameState.countdownTimer <= 2000 && GameState.countdownStage == 2) {
            GameState.playSound(3);
            GameState.countdownStage = 3;
        } else if (GameState.countdownTimer <= 1000 && GameState.countdownStage == 3) {
            GameState.playSound(4);
            GameState.countdownStage = 4;
        } else if (GameState.countdownTimer <= 0) {
            GameState.countdownTimer = 0;
            GameState.countdownStage = 0;
            GameState.timerRunning = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true once per 1000 accumulated units. The timer resets to 0 rather than subtracting,
     * so any overshoot is dropped. Example: 950 + 70 reaches 1020 and restarts at 0.
     */
    public static final boolean tickElapsed() {
        GameState.tickActive = true;
        GameState.elapsedTimer = (int) (GameState.elapsedTimer + GameState.frameDelta);
        if (GameState.elapsedTimer >= 1000) {
            GameState.elapsedTimer = 0;
            GameState.tickActive = false;
            return true;
        }
        return false;
    }

    /**
     * Maps worlds 0–4 to the byte offsets 585–589 in dataTable. Any other index returns -1, which
     * readByte cannot read.
     */
    public static final int getIconId(int index) {
        switch (index) {
            case 0:
                return 585;
            case 1:
                return 586;
            case 2:
                return 587;
            case 3:
                return 588;
            case 4:
                return 589;
            default:
                return -1;
        }
    }

    /**
     * Adds one to the current world's byte counter, then calls refresh(true) and resets Font.
     */
    public static final void finishLevel() {
        int iconId;
        int wins = readByte(iconId = getIconId(GameState.worldIndex)) + 1;
        GameState.setByte(iconId, wins);
        GameState.refresh(true);
        Font.reset();
    }

    public static final int getLevelValue(int index) {
        return readByte(getIconId(index));
    }

    /**
     * Mode 0 scans each of five worlds. Within a world it takes the first level that meets its
     * threshold and is not yet marked, marks it, and records its id. That gives at most one level
     * per world and at most five ids per call. Mode 1 with a nonzero subMode adds one solve and
     * may award the next rank. Any award shows message 322 and starts the pointer animation.
     */
    public static final boolean checkUnlocks() {
        boolean unlocked = false;
        int newlyUnlocked = 0;
        if (GameState.gameMode == 0) {
            GameState.unlockedCount = 0;
            for (int world = 0; world < 5; world++) {
                int stars = getLevelValue(world);
                for (int level = 0; level < 3; level++) {
                    // A level opens at level×5 stars or when the skill byte exceeds level×25.
                    // Example: 7 stars with skill 30 meet level 1 through stars and skill. Level 0
                    // always passes the star test when stars is not negative.
                    boolean reachedStars = level * 5 <= stars;
                    boolean reachedSkill = GameState.dataTable[481 + world] > level * 25;
                    if ((reachedStars || reachedSkill) && isUnlocked(world, level)) {
                        unlocked = true;
                        GameState.unlockedId = 0 + markUnlocked(world, level);
                        GameState.unlockedIds[GameState.unlockedCount++] = GameState.unlockedId;
                        break;
                    }
                }
            }
        } else if (GameState.gameMode == 1 && GameState.subMode != 0) {
            int solvedKey;
            // The solve counters live at 590 for subMode 1 and 591 for subMode 2. They are read as
            // unsigned bytes.
            int solved = readByte(solvedKey = GameState.subMode == 1 ? 590 : 591) & 0xFF;
            solved++;
            GameState.setByte(solvedKey, solved);
            int[] rankValues = GameState.subMode == 1 ? GameSettings.rankValuesA : GameSettings.rankValuesB;
            int awardKey;
            int awarded = readByte(awardKey = GameState.subMode == 1 ? 545 : 546) & 0xFF;
            // number of ranks already awarded, counted from the lowest bit
            int rank = 0;
            int bit = 0;
            // The rank is the number of consecutive set low bits, capped at 3. Example: binary 011
            // gives rank 2.
            while (bit < 3 && (awarded & 1 << bit) != 0) {
                bit++;
                rank++;
            }
            // Rank r needs r×5 solves, so rank 0 is awarded on the first solve. A finished
            // countdown on a nonzero variant also qualifies. subMode 1 caps at two ranks and
            // subMode 2 at three.
            boolean enoughSolved = solved >= rank * 5;
            boolean challengeRank = GameState.countdown == 0 && GameState.variant != 0;
            if ((enoughSolved || challengeRank)
                    && (GameState.subMode == 1 && rank < 2 || GameState.subMode == 2 && rank < 3)) {
                GameState.setByte(awardKey, awarded | 1 << rank);
                unlocked = true;
                GameState.unlockedId = rankValues[rank] - 15;
                GameState.unlockedCount = 0;
                GameState.unlockedIds[GameState.unlockedCount++] = GameState.unlockedId;
            }
        }
        if (unlocked) {
            resetCounters();
            setMessage("", readStringFromTable(GameState.tableBytes, 322));
            GameState.setCursorPos(157, 208);
            GameState.setOffset(30, 306);
            setTarget(30, 182);
            addEntry(0, 0);
            GameState.refreshDisplay();
            GameState.setRedraw(true);
        }
        return unlocked;
    }

    /**
     * Bits are world×3 + level in the little-endian int at offset 541. Example: world 2, level 1
     * is bit 7, and five worlds use bits 0–14.
     */
    public static final int markUnlocked(int world, int level) {
        int bitIndex = world * 3 + level;
        GameState.setInt(541, readInt(541) | 1 << bitIndex);
        return bitIndex;
    }

    /**
     * Returns true while the level's bit is still clear, that is, before markUnlocked has set it,
     * so checkUnlocks handles each level once. It also leaves the bit index in unlockedId.
     */
    public static final boolean isUnlocked(int world, int level) {
        GameState.unlockedId = 0 + (world * 3 + level);
        return (readInt(541) & 1 << GameState.unlockedId) == 0;
    }

    /**
     * Advances a small screen state machine once per frame and returns true when the screen is
     * done. States 0, 2 and 3 browse text pairs by selectionCode. State 1 waits for a key. State 4
     * finishes on any key and sets the pending indicators. A skip flag in mode 1 ends the screen
     * once.
     */
    public static final boolean updateState() {
        if (GameState.gameMode == 1 && GameState.skipFlag) {
            GameState.skipFlag = false;
            return true;
        }

        switch (GameState.state) {
            case 0:
                GameState.queueMode = true;
                // queueMode keeps the message timer running even though the same text is sent
                // every frame.
                setMessage(readStringFromTable(GameState.tableBytes, 359), readStringFromTable(GameState.tableBytes, GameState.selectionCode));
                GameState.queueMode = false;

                if (GameState.resultFlag) {
                    return true;
                }

                // Confirm moves to state 1. All key fields are cleared so the same press is not
                // read again by the next state.
                if ((GameState.keysPressed & 262176) != 0 || (GameState.keysPressed & 8192) != 0) {
                    GameState.setMenu(GameState.nextMenu());
                    GameState.state = 1;
                    resetCounters();

                    if (GameSettings.altHintEnabled) {
                        setMessage(readStringFromTable(GameState.tableBytes, 359), readStringFromTable(GameState.tableBytes, 361));
                    } else {
                        setMessage(readStringFromTable(GameState.tableBytes, 359), readStringFromTable(GameState.tableBytes, 360));
                    }

                    GameState.setOffset(30, 194);
                    addEntry(7, 1);
                    addEntry(8, 1);
                    addEntry(0, 0);
                    GameState.refreshDisplay();
                    GameState.keysHeld = 0;
                    GameState.keysPressed = 0;
                    GameState.keysCodeI = 0;
                    GameState.keysCodeH = 0;
                    GameState.keysCodeG = 0;
                    GameState.keysCodeF = 0;
                } else if (GameState.allowInput && ((GameState.keysPressed & 32784) != 0 || (GameState.keysPressed & 65600) != 0)) {
                    if ((GameState.keysPressed & 32784) != 0) {
                        // Codes step by 2 through 369…467, 50 pairs, wrapping at both ends. The
                        // break exits the switch so the right-key check is skipped.
                        if (GameState.selectionCode == 369) {
                            GameState.selectionCode = 467;
                        } else {
                            GameState.selectionCode -= 2;
                        }

                        break;
                    }

                    if ((GameState.keysPressed & 65600) != 0) {
                        if (GameState.selectionCode == 467) {
                            GameState.selectionCode = 369;
                        } else {
                            GameState.selectionCode += 2;
                        }
                    }
                } else if (((GameState.keysPressed & 16388) != 0 && !GameState.toggleFlag) || ((GameState.keysPressed & 131328) != 0 && GameState.toggleFlag)) {
                    GameState.toggleFlag = !GameState.toggleFlag;
                }
                break;


            case 1:
                System.out.println("QUIZ_SCREEN_POST_QUESTION");

                if ((GameState.keysPressed | GameState.keysHeld) != 0) {
                    GameState.resultFlag = true;
                    GameState.keysHeld = 0;
                    GameState.keysPressed = 0;
                    GameState.keysCodeI = 0;
                    GameState.keysCodeH = 0;
                    GameState.keysCodeG = 0;
                    GameState.keysCodeF = 0;

                    // With neither setting enabled the screen moves on to state 4. Otherwise the
                    // key press ends it at once.
                    if (!GameSettings.altHintEnabled && !GameSettings.skipResults) {
                        GameState.state = 4;
                        break;
                    }

                    return true;
                }
                break;

            case 2:
                GameState.queueMode = true;
                setMessage(readStringFromTable(GameState.tableBytes, 359), readStringFromTable(GameState.tableBytes, GameState.selectionCode));
                GameState.queueMode = false;

                if (GameState.allowInput && ((GameState.keysPressed & 32784) != 0 || (GameState.keysPressed & 65600) != 0)) {
                    if ((GameState.keysPressed & 32784) != 0) {
                        if (GameState.selectionCode == 369) {
                            GameState.selectionCode = 467;
                        } else {
                            GameState.selectionCode -= 2;
                        }

                        break;
                    }

                    if ((GameState.keysPressed & 65600) != 0) {
                        if (GameState.selectionCode == 467) {
                            GameState.selectionCode = 369;
                        } else {
                            GameState.selectionCode += 2;
                        }
                    }
                } else if ((GameState.keysPressed & 262176) != 0) {
                    GameState.resultFlag = false;
                    GameState.state = 3;
                    resetCounters();
                    setMessage(readStringFromTable(GameState.tableBytes, 359), readStringFromTable(GameState.tableBytes, 360));
                    GameState.setCursorPos(2, 115);
                    GameState.setOffset(0, 194);
                    setTarget(30, 194);

                    // The last level gets five entries and other levels get three. Either way the
                    // total stays within the 10-entry capacity.
                    if (GameState.isLastLevel()) {
                        addEntry(0, 1);
                        addEntry(7, 1);
                        addEntry(8, 1);
                        addEntry(6, 1);
                        addEntry(0, 0);
                    } else {
                        addEntry(2, 1);
                        addEntry(5, 2);
                        addEntry(2, 0);
                    }

                    GameState.refreshDisplay();
                    GameState.keysHeld = 0;
                    GameState.keysPressed = 0;
                    GameState.keysCodeI = 0;
                    GameState.keysCodeH = 0;
                    GameState.keysCodeG = 0;
                    GameState.keysCodeF = 0;
                }
                break;


            case 3:
                GameState.queueMode = true;
                // State 3 shows the second text of each pair, at selectionCode + 1.
                setMessage(readStringFromTable(GameState.tableBytes, 359), readStringFromTable(GameState.tableBytes, GameState.selectionCode + 1));
                GameState.queueMode = false;

                if (GameState.allowInput && ((GameState.keysPressed & 32784) != 0 || (GameState.keysPressed & 65600) != 0)) {
                    if ((GameState.keysPressed & 32784) != 0) {
                        if (GameState.selectionCode == 369) {
                            GameState.selectionCode = 467;
                        } else {
                            GameState.selectionCode -= 2;
                        }

                        break;
                    }

                    if ((GameState.keysPressed & 65600) != 0) {
                        if (GameState.selectionCode == 467) {
                            GameState.selectionCode = 369;
                        } else {
                            GameState.selectionCode += 2;
                        }
                    }
                } else if ((GameState.keysPressed | GameState.keysHeld) != 0) {
                    GameState.keysHeld = 0;
                    GameState.keysPressed = 0;
                    GameState.keysCodeI = 0;
                    GameState.keysCodeH = 0;
                    GameState.keysCodeG = 0;
                    GameState.keysCodeF = 0;
                    return true;
                }
                break;

            case 4:
                if ((GameState.keysPressed | GameState.keysHeld) != 0) {
                    setPendingPoints(-5, -1);
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Returns a value in a fixed range based on how current compares with target, picking one of
     * two neighbours at random. The & 0x7fffffff mask makes the random number non-negative before
     * the modulo. Example: current 40, target 52 gives a gap of 12, so 119 + 11/5×2 = 123 or 124.
     */
    public static final int pickRandomTile(int current, int target) {
        if (current > target) {
            // Above the target, a lead of 5 or less gives 127–128, and a larger lead gives
            // 129–130.
            return (current - target <= 5 ? 127 : 129) + ((GameState.random.nextInt() & 0x7fffffff) % 2 + 0);
        }
        if (current == target) {
            return 125 + ((GameState.random.nextInt() & 0x7fffffff) % 2 + 0);
        }
        // When below the target, one time in three the value depends only on the target: 131 +
        // target/20, or 136 once the target reaches 99.
        if ((GameState.random.nextInt() & 0x7fffffff) % 3 + 0 == 0) {
            if (target < 99) {
                return 131 + target / 20;
            }
            return 136;
        }
        return 119 + (target - current - 1) / 5 * 2 + ((GameState.random.nextInt() & 0x7fffffff) % 2 + 0);
    }

    public static final byte readByte(int offset) {
        return GameState.dataTable[offset];
    }

    /**
     * Little-endian. Bytes 0x34, 0x12 give 4660, and the short cast makes values of 32768 or more
     * negative.
     */
    public static final short readShort(int offset) {
        return (short) ((GameState.dataTable[offset] & 0xFF) + ((GameState.dataTable[offset + 1] & 0xFF) << 8));
    }

    /**
     * Little-endian 32-bit value with the low byte first. The top byte can make the result
     * negative.
     */
    public static final int readInt(int offset) {
        return (GameState.dataTable[offset] & 0xFF)
                + ((GameState.dataTable[offset + 1] & 0xFF) << 8)
                + ((GameState.dataTable[offset + 2] & 0xFF) << 16)
                + ((GameState.dataTable[offset + 3] & 0xFF) << 24);
    }

    public static final String readString(int offset) {
        // up to six characters, stored offset by 32, zero-terminated
        String result = "";
        // Each stored byte is the character minus 32, so bytes 33, 34, 0 read as "AB".
        for (int i = 0; i < 6 && readByte(offset) != 0; i++, offset++) {
            result = new StringBuffer().append(result).append((char) (readByte(offset) + 32)).toString();
        }
        return result;
    }

    /**
     * Sets the modes and indexes to their no-selection values and empties the command ring by
     * filling all 32 entries with -1. It records the start time, then loads saved state through
     * refresh(false), falling back to init(true) when that fails.
     */
    public static final void initGame() {
        GameState.gameMode = -1;
        GameState.levelIndex = -1;
        GameState.variant = -1;
        GameState.worldIndex = 6;
        GameSettings.lastIndex = 6;
        GameState.queueHead = 0;
        GameState.queueTail = 0;
        GameState.queueCount = 0;
        GameState.popPending = false;
        GameState.needsRedraw = true;
        GameState.commandQueue = new int[32];
        for (int i = 0; i < 32; i++) {
            GameState.commandQueue[i] = -1;
        }
        GameState.startTime = System.currentTimeMillis();
        GameState.frameIndex = 0;
        GameState.iconOffset = 7;
        if (GameState.refresh(false)) {
            GameState.firstRun = false;
        } else {
            GameState.init(true);
        }
        GameState.setPanel(3, true);
    }

    /**
     * The command is written one slot before the head, not at the tail, and pushPending is raised.
     * paintGame then steps the head back at the end of the frame, so the new command becomes
     * current. Example: head 5 writes index 4, and head 0 writes index 31. The call returns false
     * when the full test holds.
     */
    public static final boolean pushCommand(int value) {
        // the command queue is a ring of 32 entries
        if ((GameState.queueTail + 1 & 0x1f) == GameState.queueHead) {
            return false;
        }
        GameState.pushPending = true;
        GameState.commandQueue[(GameState.queueHead + 32 - 1) % 32] = value;
        GameState.queueCount++;
        return true;
    }

    /**
     * paintGame acts on both flags after the frame's steps. It clears the current entry to -1 and
     * advances the head.
     */
    public static final void requestReset() {
        GameState.popPending = true;
        GameState.discardCurrent = true;
    }

    /**
     * Walks backward from the slot before the head through all 32 entries and returns the first
     * value that is neither 0 nor 1. An empty slot holds -1 and is returned as soon as it is
     * reached.
     */
    public static final int findLastCommand() {
        int index = GameState.queueHead + 32 - 1 & 0x1f;
        int remaining = 32;
        while (remaining-- > 0) {
            if (GameState.commandQueue[index] != 0 && GameState.commandQueue[index] != 1) {
                return GameState.commandQueue[index];
            }
            index = index + 32 - 1 & 0x1f;
        }
        return -1;
    }

    public static final int getCurrentCommand() {
        return GameState.commandQueue[GameState.queueHead];
    }

    /**
     * Runs one frame. It lazily creates the settings and screen objects, stops early when flag bit
     * 2 is set, applies and clears the frame's key codes, and runs step 0 only after a change. It
     * then runs steps 1 and 2, updates the flash timer, and finally applies any queued push and
     * then any queued pop to the command ring.
     */
    public static final void paintGame(Graphics graphics) {
        if (GameState.settings == null) {
            GameState.settings = new GameSettings();
        }
        if (GameState.screen == null) {
            GameState.screen = new GameScreen();
        }
        if ((GameState.flags & 2) != 0) {
            return;
        }
        GameState.frameCount++;
        GameState.canvas = graphics;
        GameState.applyInput(GameState.keysCodeF);
        GameState.keysCodeG = 0;
        GameState.keysCodeF = 0;
        if (GameState.needsRedraw) {
            GameState.runStep(0);
            Font.loading = false;
            GameState.needsRedraw = false;
        }
        int pendingBefore = GameState.pendingCount;
        GameState.runStep(1);
        GameState.runStep(2);
        // A change in pendingCount during the steps restarts the flash countdown at 0, so blinking
        // text shows again at once.
        if (GameState.pendingCount != pendingBefore) {
            GameState.flashTimer = 0;
        }
        if (GameState.flashTimer > 0) {
            GameState.flashTimer--;
        }
        if (GameState.pushPending) {
            GameState.pushPending = false;
            GameState.queueHead = (GameState.queueHead + 32 - 1) % 32;
            GameState.needsRedraw = true;
        }
        // Step 3 runs before the head moves. A discarding pop clears the current entry to -1 and
        // does not request a redraw. The head advances only when it differs from the tail.
        if (GameState.popPending) {
            GameState.runStep(3);
            GameState.popPending = false;
            if (!GameState.discardCurrent) {
                GameState.needsRedraw = true;
            } else {
                GameState.commandQueue[GameState.queueHead] = -1;
            }
            GameState.discardCurrent = false;
            if (GameState.queueHead != GameState.queueTail) {
                GameState.queueHead = (GameState.queueHead + 1) % 32;
                GameState.queueCount--;
            }
        }
        GameState.frameIndex++;
    }

    public static final void drawBlinkingText(Font font, int x, int y, int align) {
        if (GameState.flashTimer != 0) {
            return;
        }
        // Visible during the 401–799 ms part of each 800 ms cycle, and hidden entirely while
        // flashTimer is nonzero.
        if (System.currentTimeMillis() % 800L > 400L) {
            font.drawText(GameState.canvas, readStringFromTable(GameState.tableBytes, 204), x, y, align);
        }
    }

    /**
     * Close errors are swallowed. The stream is dropped and the position reset either way, so the
     * next read reopens the file.
     */
    public static final void closeResource() {
        try {
            GameState.resourceStream.close();
        } catch (Exception ignored) {
        }
        GameState.resourceStream = null;
        GameState.streamPos = 0;
    }

    /**
     * Without loaded table bytes, the string comes from fallbackStrings. Otherwise byte 0 gives
     * the number width w, the count sits in the bytes after it, and offsets start at byte 3, one
     * w-byte entry per index. Text starts at 3 + count×w + offset and runs to a zero byte.
     * Example: w=2, count 100 and offset 64 give text at 267.
     */
    public static final String readStringFromTable(byte[] bytes, int index) {
        if (bytes == null) {
            return GameState.fallbackStrings[index];
        }
        // header: width of each number, entry count, then one offset per entry
        int width = bytes[0];
        int count = 0;
        for (int i = 0; i < width; i++) {
            count = (count << 8) + (bytes[i + 1] & 0xFF);
        }
        int dataOffset = 0;
        for (int i = 0; i < width; i++) {
            dataOffset = (dataOffset << 8) + (bytes[i + 3 + index * width] & 0xFF);
        }
        int start;
        int end;
        for (end = start = dataOffset + (count * width + 3); bytes[end] != 0; end++) {
        }
        String result = null;
        try {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                // Bytes are sign-extended into chars, so only values 0–127 map directly to the
                // same character.
                chars[i] = (char) bytes[start + i];
            }
            result = new String(chars);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Reads length bytes at offset within the resource's bundle file. The stream is closed at the
     * end of every read, so each call reopens the file. The method returns null if the offset is
     * behind the current position or if reading fails.
     */
    public static final byte[] loadResourceBytes(int resourceId, boolean finalFlag) {
        // The bundle, offset and length each come from a GameState lookup; the length is returned
        // by setMenu(resourceId).
        int bundleId = GameState.bundleOf(resourceId);
        int offset = GameState.offsetOf(resourceId);
        int length = GameState.setMenu(resourceId);
        if (GameState.streamBundle != bundleId) {
            if (GameState.resourceStream != null) {
                closeResource();
            }
            GameState.streamBundle = bundleId;
        }
        if (GameState.resourceStream == null) {
            GameState.resourceStream = GloftMBRC.instance.getClass()
                    .getResourceAsStream(new StringBuffer().append("/").append(GameState.pathOf(resourceId)).toString());
            // Each opened stream starts at position 0. Because every successful read ends by
            // closing the stream, each read skips forward from the start of the file.
            GameState.resourceStream.mark(0);
            GameState.streamPos = 0;
        }
        int remaining;
        if ((remaining = offset - GameState.streamPos) >= 0) {
            try {
                long skipped = GameState.resourceStream.skip(remaining);
                // skip may return less than requested, so this repeats until the whole offset has
                // been skipped.
                while (skipped < remaining) {
                    remaining = (int) (remaining - skipped);
                    skipped = GameState.resourceStream.skip(remaining);
                }
                byte[] data = new byte[length];
                int got = 0;
                // read may return fewer bytes than asked. If the stream ends first, the loop stops
                // and the rest of the array stays zero.
                while (got < length) {
                    int count = GameState.resourceStream.read(data, got, length - got);
                    if (count < 0) {
                        break;
                    }
                    got += count;
                }
                closeResource();
                return data;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}
