/**
 * Builds and runs a picture quiz: a row of randomly assembled characters, each layered from sprite
 * frames and given a name, is shown, then a question is asked and the player picks an answer from
 * a row of choices. runScene is the entry point, called with 0 to allocate the eight-entry slot
 * arrays and load per-level tables, 1 to advance the phase machine, 2 to draw and 3 to release the
 * arrays. Entering phase 3 calls initLevel2, which fills slots through randomizeSlot,
 * copySlotVariant and pickSlotName; drawLevelScene and updateConfirm then read those slots
 * together with targetSlot, answerIndex and choiceCount. All state is static and shared with
 * GameCore, whose spellPhase holds the current phase. A second, timed word-choice flow
 * (setTimedState, updateTimed, pickRandomWord) uses the same cursor and result calls.
 */
public final class SpriteDrawer {

    static int sceneCounter = 0;

    static int[] indexTable;

    static int[][] partLayoutBasic = {{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {2, 0, 11, 0}, {4, 1, 9, 0}};

    static int[][] partLayoutWide = {{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {4, 0, 1, 0}, {4, 2, 2, 0},
            {2, 2, 0, 0}};

    static int[][] partLayoutTop = {{0, 0, 3, 0}, {2, 0, 1, 0}, {2, 2, 2, 0}, {0, 2, 0, 0}, {1, 4, 14, 0}, {2, 2, 13, 0}};

    static int[][] partLayoutSide = {{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {3, 0, 13, 0}, {4, 2, 14, 0},
            {2, 2, 0, 0}};

    static int[][] partLayoutSmall = {{2, 0, 9, 0}, {0, 1, 11, 0}, {2, 0, 3, 0}, {4, 1, 10, 0}, {2, 2, 8, 0}};

    static int[][] partLayoutBasicFull = {{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {2, 0, 11, 0}, {4, 1, 9, 0},
            {1, 4, 14, 0}, {2, 2, 13, 0}};

    static int[][] partLayoutRing = {{2, 0, 4, 0}, {4, 2, 7, 0}, {0, 2, 6, 0}, {2, 4, 5, 0}, {0, 2, 3, 0}, {2, 4, 1, 0},
            {4, 4, 1, 0}, {4, 2, 3, 0}};

    static int[][] partLayoutSideFull = {{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {2, 2, 12, 0}, {4, 2, 1, 0},
            {4, 2, 14, 0}, {5, 0, 1, 0}, {4, 2, 12, 0}};

    static String[] maleNames;

    static String[] femaleNames;

    static int[] shapes;

    static int[] colors;

    static int[] backColors;

    static int[] faces;

    static int[] eyes;

    static int[] extras;

    static int[] extras2;

    static int[] maleExtras;

    static int[] outfits;

    /**
     * Every slot array has eight entries: indices below slotCount are the scene characters and
     * indices from 4 upward hold decoy choices, so slotCount above 4 or choiceCount above 5 would
     * make the two ranges collide or run past the arrays.
     */
    static String[] slotNames;

    static boolean[] slotMale;

    static int[] slotShape;

    static int[] slotColor;

    /**
     * Palette index 0..4 passed to setPalette in drawSlot; the other part arrays hold sprite frame
     * numbers, and -1 in slotExtra or slotMaleExtra means that layer is not drawn.
     */
    static int[] slotTint;

    static int[] slotBackColor;

    static int[] slotFace;

    static int[] slotEyes;

    static int[] slotExtra;

    static int[] slotExtra2;

    static int[] slotMaleExtra;

    static int[] slotOutfit;

    // 使用済みの名前 (ビットマスク)
    static int usedMaleNames;

    static int usedFemaleNames;

    static int slotCount;

    /**
     * Indexed by GameCore.gameState: number of characters in the scene for that level.
     */
    static byte[] slotCountTable;

    /**
     * Indexed by gameState; holds one less than the number of answer choices, and initLevel2 adds
     * the 1.
     */
    static byte[] choiceCountTable;

    /**
     * Per-level thresholds for copySlotVariant: a roll of 0..100 at or below the value keeps the
     * target's part, so 100 always keeps and 0 keeps on 1 roll in 101.
     */
    static byte[] shapeKeepChance;

    static byte[] colorKeepChance;

    static byte[] tintKeepChance;

    static byte[] faceKeepChance;

    static byte[] eyesKeepChance;

    static byte[] extraKeepChance;

    static byte[] extra2KeepChance;

    static byte[] maleExtraKeepChance;

    static byte[] outfitKeepChance;

    /**
     * Set to -1 by setState and incremented at the start of each update, so the first update in a
     * new phase sees 0.
     */
    static int frameCount;

    static int choiceCount;

    /**
     * Wall-clock millis of the last setState; drawLevelScene times the 2-second phase 5 from it.
     */
    static long stateStartTime;

    static int targetSlot;

    /**
     * Position in the choice row, 0..choiceCount-1, where the target is drawn and which the cursor
     * must match.
     */
    static int answerIndex;

    /**
     * 0..4; only type 1 shows look-alike decoys, the other types show names as the choices.
     */
    static int questionType;

    static int targetTint;

    static String questionText;

    /**
     * Set to 128 per question and halved on every even frameCount in drawLevelScene, reaching 0
     * after eight halvings.
     */
    static int fadeValue;

    /**
     * Keys passed with wordMinGroups and wordMaxGroups to interpolateByte to get the group range
     * for a level.
     */
    static byte[] wordLevelKeys;

    static byte[] wordMinGroups;

    static byte[] wordMaxGroups;

    static int timedSelection;

    /**
     * Word lists by group; pickRandomWord skips null groups and empty strings.
     */
    static String[][] wordGroups;

    static String[] timedChoices;

    static int timedAnswer;

    static boolean timedReady;

    /**
     * Compared with timedElapsed, which grows by GameCore.frameDelta on each updateTimed.
     */
    static int timedLimit;

    static int timedElapsed;

    /**
     * 0 while answers are accepted; updateTimed sets it to 1 once the limit passes without
     * timedReady.
     */
    static int timedExpired;

    /**
     * Each case prefixes "^" plus Integer.toHexString of its number (12 gives "c"), appends a
     * label and closes with "^6", the same closing code initLevel2 puts after a name. Input
     * outside 0..4 gives "???", but callers pass slotTint, which is drawn from 0..4.
     */
    static final String formatLabel(int i) {
        switch (i) {
            case 0: // '\0'
                return (new StringBuffer()).append("^").append(Integer.toHexString(7)).append(GameCore.spellLabels[264]).append("^").append(Integer.toHexString(6)).toString();
            case 1: // '\001'
                return (new StringBuffer()).append("^").append(Integer.toHexString(12)).append(GameCore.spellLabels[266]).append("^").append(Integer.toHexString(6)).toString();
            case 2: // '\002'
                return (new StringBuffer()).append("^").append(Integer.toHexString(4)).append(GameCore.spellLabels[269]).append("^").append(Integer.toHexString(6)).toString();
            case 3: // '\003'
                return (new StringBuffer()).append("^").append(Integer.toHexString(3)).append(GameCore.spellLabels[268]).append("^").append(Integer.toHexString(6)).toString();
            case 4: // '\004'
                return (new StringBuffer()).append("^").append(Integer.toHexString(5)).append(GameCore.spellLabels[272]).append("^").append(Integer.toHexString(6)).toString();
        }
        return "???";
    }

    /**
     * frameCount goes to -1 so the next runScene(1) increments it to 0; stateStartTime restarts
     * the wall-clock timing used by phase 5.
     */
    static final void setState(int i) {
        GameCore.spellPhase = i;
        frameCount = -1;
        stateStartTime = System.currentTimeMillis();
    }

    /**
     * Phase 8 handler: a confirm compares the cursor with answerIndex, reports through
     * GameCore.onSpellCorrect and moves to 6 on a match or 7 otherwise; the return keeps the leave
     * check from also running in that frame.
     */
    static final void updateConfirm() {
        GameCore.updateCursor(0, choiceCount + 1);
        if ((GameCore.keysPressed & 0x40020) != 0) {
            if (GameCore.spellCursor == answerIndex) {
                GameCore.onSpellCorrect(true);
                setState(6);
                return;
            }
            GameCore.onSpellCorrect(false);
            setState(7);
            return;
        }
        if (GameCore.leaveRequested) {
            GameCore.leaveScene(6);
        }
    }

    // ---------- resetSlots ----------
    static final void resetSlots() {
        // All eight entries are reset, not only slotCount, because initLevel2 relies on unused
        // slots holding "" names and -1 parts, and drawSlot tests -1 to skip optional layers.
        for (int i = 0; i < 8; i++) {
            slotNames[i] = "";
            slotMale[i] = true;
            slotShape[i] = -1;
            slotColor[i] = -1;
            slotTint[i] = -1;
            slotBackColor[i] = -1;
            slotFace[i] = -1;
            slotEyes[i] = -1;
            slotExtra[i] = -1;
            slotExtra2[i] = -1;
            slotMaleExtra[i] = -1;
            slotOutfit[i] = -1;
        }
        targetTint = -1;
        questionText = "";
        // Name masks cleared so each question can use every name again.
        usedMaleNames = 0;
        usedFemaleNames = 0;
    }

    // ---------- pickSlotName ----------
    static final void pickSlotName(boolean male, int i) {
        // Bit rnd in usedMaleNames or usedFemaleNames marks a name taken this question. The loop
        // exits only on an unused index, so the list must keep at least one free name; the name is
        // written before the test, so the last one written is the unused one.
        int rnd;
        if (male) {
            while (true) {
                // Masking with 0x7fffffff clears the sign bit so % gives 0..length-1, and "- 1 +
                // 1" leaves the divisor at length; the same idiom gives 0..100 for % (100 + 1) and
                // 0..4 for % (4 + 1) throughout.
                rnd = (GameCore.random.nextInt() & 0x7fffffff) % (maleNames.length - 1 + 1);
                slotNames[i] = maleNames[rnd];
                if ((usedMaleNames & 1 << rnd) <= 0) break;
            }
            usedMaleNames |= 1 << rnd;
        } else {
            while (true) {
                rnd = (GameCore.random.nextInt() & 0x7fffffff) % (femaleNames.length - 1 + 1);
                slotNames[i] = femaleNames[rnd];
                if ((usedFemaleNames & 1 << rnd) <= 0) break;
            }
            usedFemaleNames |= 1 << rnd;
        }
    }

    // ---------- randomizeSlot ----------
    static final void randomizeSlot(int i, boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        // flag allows the optional extra and flag1 forces it; flag2 allows the male extra and
        // flag3 forces it, also forcing the slot male, as flag4 does. Forcing implies allowing,
        // hence these two upgrades; a part whose allow flag is false keeps its previous value, -1
        // after resetSlots.
        if (flag1) flag = true;
        if (flag3) flag2 = true;
        // Without forcing, male when a 0..100 roll is at most 50, so 51 of 101 outcomes.
        slotMale[i] = flag4 || flag3 || (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1) <= 50;

        slotShape[i] = shapes[(GameCore.random.nextInt() & 0x7fffffff) % (shapes.length - 1 + 1)];
        slotColor[i] = colors[(GameCore.random.nextInt() & 0x7fffffff) % (colors.length - 1 + 1)];
        slotTint[i] = (GameCore.random.nextInt() & 0x7fffffff) % (4 + 1);
        slotBackColor[i] = backColors[(GameCore.random.nextInt() & 0x7fffffff) % (backColors.length - 1 + 1)];
        slotFace[i] = faces[(GameCore.random.nextInt() & 0x7fffffff) % (faces.length - 1 + 1)];
        slotEyes[i] = eyes[(GameCore.random.nextInt() & 0x7fffffff) % (eyes.length - 1 + 1)];
        slotExtra2[i] = extras2[(GameCore.random.nextInt() & 0x7fffffff) % (extras2.length - 1 + 1)];

        if (flag) {
            // An unforced extra is dropped on rolls above 40, so it appears on 41 of 101 rolls.
            if (!flag1 && (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1) > 40) {
                slotExtra[i] = -1;
            } else {
                slotExtra[i] = extras[(GameCore.random.nextInt() & 0x7fffffff) % (extras.length - 1 + 1)];
            }
        }

        if (slotMale[i]) {
            pickSlotName(true, i);
            if (flag2) {
                // Same scheme with threshold 30: 31 of 101 rolls give a male extra unless flag3
                // forces one.
                if (!flag3 && (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1) > 30) {
                    slotMaleExtra[i] = -1;
                } else {
                    slotMaleExtra[i] = maleExtras[(GameCore.random.nextInt() & 0x7fffffff) % (maleExtras.length - 1 + 1)];
                }
            }
        } else pickSlotName(false, i);
        // 男性は先頭 8 種類の服装のみ
        slotOutfit[i] = outfits[(GameCore.random.nextInt() & 0x7fffffff) % ((slotMale[i] ? 8 : outfits.length) - 1 + 1)];
    }

    /**
     * Compares shape, color, tint, face, eyes, extra2, outfit and extra; back color, male extra,
     * sex and name are ignored, so slots differing only in those count as the same.
     */
    static final boolean sameSlotKind(int a, int b) {
        if (a == b) return true;
        else if (slotShape[b] != slotShape[a] || slotColor[b] != slotColor[a] || slotTint[b] != slotTint[a]
                    || slotFace[b] != slotFace[a] || slotEyes[b] != slotEyes[a] || slotExtra2[b] != slotExtra2[a]
                        || slotOutfit[b] != slotOutfit[a] || slotExtra[b] != slotExtra[a]) {
                    return false;
        }
        return true;
    }

    // ---------- copySlotVariant ----------
    static final void copySlotVariant(int src, int dst, int shapeB, int colorB, int sizeB, int faceB,
            int stsizeB, int dstsizeB, int legB, int extraB, int extra2B) {
        // Each part rolls 0..100 and keeps src's value when the roll is at or below its threshold,
        // else rerolls until it differs; with shapeB 70 the shape is kept on 71 of 101 rolls.
        // Mapping: shapeB shape, colorB color plus back color, sizeB tint, faceB face, stsizeB
        // eyes, legB extra2, extra2B outfit, dstsizeB extra, extraB male extra. Each reroll needs
        // its list to offer a value other than src's, or it never ends.
        int rnd;

        // Sex is copied first so the outfit range and the male-extra step follow src.
        slotMale[dst] = slotMale[src];

        // 元と完全に同じ見た目になった場合はやり直す
        while (true) {
            // When every roll keeps, dst equals src on all eight tested parts and the final test
            // sends the whole pass round again.
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= shapeB) {
                slotShape[dst] = slotShape[src];
            } else {
                while (true) {
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (shapes.length - 1 + 1);
                    slotShape[dst] = shapes[rnd];
                    if (slotShape[src] != slotShape[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= colorB) {
                slotColor[dst] = slotColor[src];
                // Back color travels with color, kept or rerolled together, though only slotColor
                // must differ from src.
                slotBackColor[dst] = slotBackColor[src];
            } else {
                while (true) {
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (colors.length - 1 + 1);
                    slotColor[dst] = colors[rnd];
                    rnd = (GameCore.random.nextInt() & 0x7fffffff)
                            % (backColors.length - 1 + 1);
                    slotBackColor[dst] = backColors[rnd];
                    if (slotColor[src] != slotColor[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= sizeB) {
                slotTint[dst] = slotTint[src];
            } else {
                while (true) {
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (4 + 1);
                    slotTint[dst] = rnd;
                    if (slotTint[src] != slotTint[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= faceB) {
                slotFace[dst] = slotFace[src];
            } else {
                while (true) {
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (faces.length - 1 + 1);
                    slotFace[dst] = faces[rnd];
                    if (slotFace[src] != slotFace[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= stsizeB) {
                slotEyes[dst] = slotEyes[src];
            } else {
                while (true) {
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (eyes.length - 1 + 1);
                    slotEyes[dst] = eyes[rnd];
                    if (slotEyes[src] != slotEyes[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= legB) {
                slotExtra2[dst] = slotExtra2[src];
            } else {
                while (true) {
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (extras2.length - 1 + 1);
                    slotExtra2[dst] = extras2[rnd];
                    if (slotExtra2[src] != slotExtra2[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= extra2B) {
                slotOutfit[dst] = slotOutfit[src];
            } else {
                while (true) {
                    // Males again limited to the first 8 outfits, matching randomizeSlot.
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % ((slotMale[dst] ? 8 : outfits.length) - 1 + 1);
                    slotOutfit[dst] = outfits[rnd];
                    if (slotOutfit[src] != slotOutfit[dst]) break;
                }
            }
            rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
            if (rnd <= dstsizeB) {
                slotExtra[dst] = slotExtra[src];
            } else {
                while (true) {
                    // Uses randomizeSlot's 41-of-101 odds, repeating until the result, possibly
                    // -1, differs from src's extra.
                    rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
                    if (rnd <= 40) {
                        slotExtra[dst] = extras[(GameCore.random.nextInt() & 0x7fffffff)
                                % (extras.length - 1 + 1)];
                    } else {
                        slotExtra[dst] = -1;
                    }
                    if (slotExtra[src] != slotExtra[dst]) break;
                }
            }
            // Female dst skips this step, so its male extra stays as it was, -1 after resetSlots.
            if (slotMale[dst]) {
                rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
                if (rnd <= extraB) {
                    slotMaleExtra[dst] = slotMaleExtra[src];
                } else {
                    while (true) {
                        rnd = (GameCore.random.nextInt() & 0x7fffffff) % (100 + 1);
                        if (rnd <= 30) {
                            slotMaleExtra[dst] = maleExtras[(GameCore.random.nextInt() & 0x7fffffff)
                                    % (maleExtras.length - 1 + 1)];
                        } else {
                            slotMaleExtra[dst] = -1;
                        }
                        if (slotMaleExtra[src] != slotMaleExtra[dst]) break;
                    }
                }
            }
            // Back color and male extra are not part of this exit test.
            if (slotShape[dst] != slotShape[src] || slotColor[dst] != slotColor[src]
                    || slotTint[dst] != slotTint[src] || slotFace[dst] != slotFace[src]
                    || slotEyes[dst] != slotEyes[src] || slotExtra2[dst] != slotExtra2[src]
                    || slotOutfit[dst] != slotOutfit[src] || slotExtra[dst] != slotExtra[src]) {
                break;
            }
        }
    }

    /**
     * Sets up one question: questionType, counts from the level tables, the target slot, its
     * position in the choice row, then the scene slots and decoys. Type 2 gives only the target
     * targetTint; type 3 makes the target male and the only slot with a male extra; type 4 makes
     * it the only slot with an extra.
     */
    static final void initLevel2() {
        resetSlots();
        questionType = (GameCore.random.nextInt() & 0x7fffffff) % (4 + 1);
        slotCount = slotCountTable[GameCore.gameState];
        if (questionType == 2) {
            targetTint = (GameCore.random.nextInt() & 0x7fffffff) % (4 + 1);
        }
        targetSlot = (GameCore.random.nextInt() & 0x7fffffff) % (slotCount - 1 + 1);
        // A stored 2 gives 3 choices and an answerIndex of 0..2.
        choiceCount = choiceCountTable[GameCore.gameState] + 1;
        answerIndex = (GameCore.random.nextInt() & 0x7fffffff) % (choiceCount - 1 + 1);
        int node1 = 0, node2;
        while (node1 < slotCount) {
            if (node1 == targetSlot) {
                // Target: extra allowed and forced for type 4; male extra allowed, and forced
                // together with male sex, for type 3.
                randomizeSlot(node1, true, questionType == 4, true, questionType == 3, false);

                if (questionType == 2) {
                    slotTint[node1] = targetTint;
                }
            } else {
                // Others get no extra in type 4 and no male extra in type 3, leaving the target
                // the only carrier; their sex is left to chance.
                randomizeSlot(node1, questionType != 4, false, questionType != 3, false, false);

                if (questionType == 2) {
                    // Rerolls until the tint differs, so only the target carries targetTint.
                    while (slotTint[node1] == targetTint) {
                        slotTint[node1] = (GameCore.random.nextInt() & 0x7fffffff)
                                % (4 + 1);
                    }
                }
            }
            node1++;
        }

        switch (questionType) {
            case 0: // '\0'
                questionText = GameCore.spellLabels[257];
                break;

            case 1: // '\001'
                questionText = GameCore.spellLabels[258];
                // Type 1 puts the target's name into %1, between "^8" and "^6" codes.
                questionText = GameCore.replaceFirst(
                        questionText,
                        "%1",
                        (new StringBuffer()).append("^")
                                .append(Integer.toHexString(8))
                                .append(slotNames[targetSlot]).append("^")
                                .append(Integer.toHexString(6)).toString());
                break;

            case 2: // '\002'
                questionText = GameCore.spellLabels[259];
                // Type 2 puts the label for the target's tint into %1.
                questionText = GameCore.replaceFirst(questionText, "%1", formatLabel(slotTint[targetSlot]));
                break;

            case 3: // '\003'
                questionText = GameCore.spellLabels[260];
                break;

            case 4: // '\004'
                questionText = GameCore.spellLabels[261];
                break;
        }
        // Of the five types this test passes only questionType 1.
        if (questionType != 0 && questionType != 3 && questionType != 4 && questionType != 2) {
            // 既存の選択肢と重ならない見た目の選択肢を作る
            for (node2 = 4; node2 < 4 + choiceCount - 1; node2++) {
                // Retries until decoy node2 differs, per sameSlotKind, from every earlier decoy
                // 4..node2-1: the inner loop stops at the first match, so node1 reaches node2 only
                // when none matched. Difference from the target comes from copySlotVariant's own
                // retry.
                do {
                    copySlotVariant(targetSlot, node2, shapeKeepChance[GameCore.gameState],
                            colorKeepChance[GameCore.gameState], tintKeepChance[GameCore.gameState],
                            faceKeepChance[GameCore.gameState], eyesKeepChance[GameCore.gameState],
                            extraKeepChance[GameCore.gameState], extra2KeepChance[GameCore.gameState],
                            maleExtraKeepChance[GameCore.gameState], outfitKeepChance[GameCore.gameState]);
                    for (node1 = 4; node1 < node2 && !sameSlotKind(node1, node2); node1++) {
                    }
                } while (node1 != node2);
                // A fresh name, so no decoy shares a name already used this question.
                pickSlotName(slotMale[node2], node2);
            }
        } else {
            // Types 0, 2, 3 and 4: decoys carry only a name, and their parts stay -1 because
            // drawSlot shows them as a plain frame plus the name.
            int next = 0;
            for (node1 = 4; node1 < 4 + choiceCount - 1; node1++) {
                int unused = 0;
                int end;
                while ((end = (GameCore.random.nextInt() & 0x7fffffff) % (choiceCount - 1 + 1)) == targetSlot
                        || (next & 1 << end) != 0) {
                }
                next |= 1 << end;
                // Decoy k (node1 = 4 + k) takes the name of slot (targetSlot + k + 1) %
                // choiceCount, never the target's own; with targetSlot 1 and choiceCount 3, slots
                // 4 and 5 take the names of slots 2 and 0.
                slotNames[node1] = slotNames[(targetSlot + node1 - 4 + 1) % choiceCount];
                // A borrowed index at or above slotCount still holds the "" from resetSlots, so a
                // new name is drawn; slotMale there is the reset value true, giving a male name.
                if (slotNames[node1].equals("")) {
                    pickSlotName(slotMale[node1], node1);
                }
            }

        }
        fadeValue = 128;
    }

    /**
     * Draws slot i at (x, y). A base frame from sprites[1] comes first, frame 1 for the cursor
     * slot, with frames 5 and 4 alternating over it every 10 global frames. seVolume draws frame 3
     * in place of the character; otherwise parts come from sprites[0] under palette slotTint, back
     * color first and color last, so later layers cover earlier ones. sizePercent adds the name 18
     * pixels below y.
     */
    static final void drawSlot(int i, int x, int y, boolean sizePercent, boolean seVolume, boolean flag2) {
        GameCore.sprites[1].drawFrame(GameCore.graphics, flag2 ? 1
                : 0, x, y, 0, 0, 0);
        if (flag2) {
            GameCore.sprites[1].drawFrame(GameCore.graphics, (GameCore.globalFrame % 20) < 10 ? 5 : 4, x, y, 0, 0, 0);
        }
        if (seVolume) {
            GameCore.sprites[1].drawFrame(GameCore.graphics, 3, x, y, 0, 0, 0);
        } else {
            GameCore.sprites[0].setPalette(slotTint[i]);
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotBackColor[i], x, y, 0, 0,
                    0);
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotShape[i], x, y, 0, 0, 0);
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotFace[i], x, y, 0, 0, 0);
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotEyes[i], x, y, 0, 0, 0);
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotExtra2[i], x, y, 0, 0, 0);
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotOutfit[i], x, y, 0, 0, 0);
            if (slotMaleExtra[i] != -1) {
                GameCore.sprites[0].drawFrame(GameCore.graphics, slotMaleExtra[i], x, y, 0, 0, 0);
            }
            if (slotExtra[i] != -1) {
                GameCore.sprites[0].drawFrame(GameCore.graphics, slotExtra[i], x, y, 0, 0, 0);
            }
            GameCore.sprites[0].drawFrame(GameCore.graphics, slotColor[i], x, y, 0, 0, 0);
        }
        if (sizePercent) {
            GameCore.fonts[1].drawString(GameCore.graphics, slotNames[i], x, y + 14 + 4, 1);
        }
    }

    /**
     * Draws the scene row in phases 4 and 5 and, for every type but 0, in result phases 6 and 7;
     * then draws the question and choice row in phases 8, 6 and 7.
     */
    static final void drawLevelScene() {
        if (GameCore.activePhase == 4 || GameCore.activePhase == 5
                || (GameCore.activePhase == 6 || GameCore.activePhase == 7) && questionType != 0) {
            int node1, idx = 2;
            if (GameCore.activePhase == 5) {
                // Phase 5 lasts 2000 ms; the value passed to drawSpriteAt falls linearly from 128,
                // to 64 at 1000 ms. After that the draw code itself moves to phase 8, so this
                // transition happens in runScene(2), not in the update.
                if (System.currentTimeMillis() - stateStartTime <= 2000L) {
                    GameCore.drawSpriteAt(GameCore.bannerColors[idx], GameCore.bannerColorsDark[idx], 0,
                            (int) (128L - 128L * (System.currentTimeMillis() - stateStartTime) / 2000L),
                            16, 20, 1);
                    GameCore.fillGradientRows();
                } else {
                    GameCore.lastRangeCheck = 0;
                    setState(8);
                }
            }
            for (node1 = 0; node1 < slotCount; node1++) {
                if (node1 % 2 == 0) {
                    // >> binds looser than + and -, so x = ((128 - slotCount*31 + 2) >> 1) +
                    // 31*node1 + 14; with slotCount 3 that is 18 + 14, giving x 32, 63 and 94, 31
                    // pixels apart.
                    drawSlot(node1, (128 - slotCount * 31 + 2 >> 1) + 31 * node1 + 14,
                            40, true, false, false);
                } else {
                    drawSlot(node1, (128 - slotCount * 31 + 2 >> 1) + 31 * node1 + 14,
                            40, true, false, false);
                }
            }

            if (GameCore.activePhase == 4 || GameCore.activePhase == 5) {
                GameCore.fonts[1].setPalette(6);
                drawMessage(GameCore.spellLabels[256],
                		129, 20);
            }

        }

        if (GameCore.activePhase == 8 || GameCore.activePhase == 6 || GameCore.activePhase == 7) {
            // Type 0 shows the target alone, without its name, above the name choices.
            if (questionType == 0) {
                drawSlot(targetSlot, 64, 42, false, false, false);
            }
            GameCore.fonts[1].setPalette(6);
            drawMessage(questionText, 74, 20);
            int iterator1 = 0;
            int iterator2 = 0;
            // Wraps a cursor past the last choice back to 0.
            if (GameCore.spellCursor >= choiceCount) {
                GameCore.spellCursor = 0;
            }

            for (int index = 0; index < choiceCount; index++) {
                int slot;
                // The target fills position answerIndex and the other positions take decoys 4, 5,
                // ... in order; with choiceCount 3 and answerIndex 1 the row is 4, target, 5.
                if (index == answerIndex) {
                    slot = targetSlot;
                } else {
                    slot = 4 + iterator1++;
                }
                int offset = 0;
                // Type 1 shows look-alikes without names; the other types show the plain frame
                // with a name, so the player answers by name.
                drawSlot(slot, (128 - choiceCount * 31 + 2 >> 1) + 31 * index + 14, 110, questionType != 1,
                        questionType != 1, index == GameCore.spellCursor);
            }

        }
        // Depends on frameCount parity, so only every other update halves fadeValue.
        if (frameCount % 2 == 0) {
            fadeValue >>= 1;
        }
    }

    // ---------- run ----------
    public static final void runScene(int phase) {
        // Setup: fresh slot arrays, then the per-level tables read from /levels.dat at offsets 100
        // apart, each indexed by gameState; a read failure is swallowed and leaves the later
        // tables null.
        if (phase == 0) {
            GameCore.counterTable = new int[3];
            GameCore.startQuestion();
            slotNames = new String[8];
            slotMale = new boolean[8];
            slotShape = new int[8];
            slotColor = new int[8];
            slotTint = new int[8];
            slotBackColor = new int[8];
            slotFace = new int[8];
            slotEyes = new int[8];
            slotExtra = new int[8];
            slotExtra2 = new int[8];
            slotMaleExtra = new int[8];
            slotOutfit = new int[8];
            try {
                ResourceLoader.readBytes("/levels.dat", 5862, 100);
                slotCountTable = ResourceLoader.readBytes("/levels.dat", 5962, 100);
                choiceCountTable = ResourceLoader.readBytes("/levels.dat", 6062, 100);
                shapeKeepChance = ResourceLoader.readBytes("/levels.dat", 6162, 100);
                shapeKeepChance = ResourceLoader.readBytes("/levels.dat", 6162, 100);
                colorKeepChance = ResourceLoader.readBytes("/levels.dat", 6262, 100);
                tintKeepChance = ResourceLoader.readBytes("/levels.dat", 6362, 100);
                faceKeepChance = ResourceLoader.readBytes("/levels.dat", 6462, 100);
                eyesKeepChance = ResourceLoader.readBytes("/levels.dat", 6562, 100);
                extraKeepChance = ResourceLoader.readBytes("/levels.dat", 6662, 100);
                extra2KeepChance = ResourceLoader.readBytes("/levels.dat", 6762, 100);
                maleExtraKeepChance = ResourceLoader.readBytes("/levels.dat", 6862, 100);
                outfitKeepChance = ResourceLoader.readBytes("/levels.dat", 6962, 100);
            } catch (Exception exception1) {
            }

            GameCore.counterTable[0] = 0;

            GameCore.startQuiz(2, 0);
            // Starting counterTable[2] at 3999 puts it past phase 1's 1500 threshold from the
            // start.
            GameCore.counterTable[2] = 3999;

        }
        // Update. spellPhase runs 0, 2, 3 (initLevel2), 4, 5, then 8 when drawLevelScene ends
        // phase 5; 8 goes to 6 or 7 after the answer, and both return to 3 for the next question.
        if (phase == 1) {
            // Snapshot for this frame: setState below changes only spellPhase, so the switch and
            // the next draw pass still use this value until the following update.
            GameCore.activePhase = GameCore.spellPhase;
            frameCount++;
            if (GameCore.activePhase != 1) {
                // A true result from updateTimer in any phase but 1 ends the question flow and
                // restarts counterTable[2] at 0 for phase 1.
                if (GameCore.updateTimer(true)) {
                    GameCore.spellPhase = 1;
                    GameCore.activePhase = 1;
                    GameCore.counterTable[2] = 0;
                    GameCore.setSwipe(-5, -5);
                    GameCore.commitResult();
                }
                GameCore.updateTurnTimer();
            }
            switch (GameCore.activePhase) {
                case 0: // '\0'
                    if (GameCore.updateQuizState()) {
                        setState(2);
                    }
                    break;

                case 1: // '\001'
                    // Accumulates frameDelta; once it reaches 1500, or any key or long press
                    // arrives, hasPendingAction is called, and it keeps being called on each later
                    // update.
                    GameCore.counterTable[2] += GameCore.frameDelta;
                    if (GameCore.counterTable[2] >= 1500
                    		|| (GameCore.keysPressed | GameCore.longPressFired) != 0) {
                        GameCore.hasPendingAction();
                    }
                    break;

                case 2: // '\002'
                    if (GameCore.tickAnimTimer()) {
                        setState(3);
                    }
                    break;

                case 3: // '\003'
                    // Every return to phase 3 builds a new question.
                    initLevel2();
                    setState(4);
                    break;

                case 4: // '\004'
                    // Phase 4 lasts one update before the timed phase 5.
                    setState(5);
                    break;

                case 8: // '\b'
                    updateConfirm();
                    break;

                case 6: // '\006'
                case 7: // '\007'
                    // Phases 6 and 7 wait for tickRecoveryTimer before the next question.
                    if (GameCore.tickRecoveryTimer()) {
                        setState(3);
                    }
                    break;
            }
        }

        // Draw pass, driven by the activePhase snapshot from the last update.
        if (phase == 2) {
            GameCore.drawMessageBox(GameCore.graphics, GameCore.spellLabels[10]);
            GameCore.drawTimerDigits();
            // Given the first three tests, the 6/7 test adds nothing: every phase other than 0, 1
            // and 2 goes to drawLevelScene, and phase 2 falls through to the number panel.
            if (GameCore.activePhase != 2 && GameCore.activePhase != 1 && GameCore.activePhase != 0
            		|| GameCore.activePhase == 6 || GameCore.activePhase == 7) {
                drawLevelScene();
            } else if (GameCore.activePhase == 1) {
                GameCore.drawTitleScreen();
            } else if (GameCore.activePhase == 0) {
                GameCore.drawCurrentScreen(false);
            } else {
            	 GameCore.drawNumberPanel(GameCore.countdown);
            }
            if (GameCore.activePhase == 6) {
               GameCore.drawResultPanel(true);
            } else if (GameCore.activePhase == 7) {
               GameCore.drawResultPanel(false);
            }
            if (GameCore.activePhase > 0) {
                GameCore.drawTurnCounter();
            }
        }
        // Release: drops the slot arrays and tables from phase 0; the name and part lists and the
        // timed-word fields keep their values.
        if (phase == 3) {
            slotNames = null;
            slotMale = null;
            slotShape = null;
            slotColor = null;
            slotTint = null;
            slotBackColor = null;
            slotFace = null;
            slotEyes = null;
            slotExtra = null;
            slotExtra2 = null;
            slotMaleExtra = null;
            slotOutfit = null;
            slotCountTable = null;
            choiceCountTable = null;
            shapeKeepChance = null;
            colorKeepChance = null;
            tintKeepChance = null;
            faceKeepChance = null;
            eyesKeepChance = null;
            extraKeepChance = null;
            extra2KeepChance = null;
            maleExtraKeepChance = null;
            outfitKeepChance = null;
        }
    }

    // ---------- setTimedState ----------
    static final void setTimedState(int phase) {
        // Unlike setState, this leaves frameCount and stateStartTime alone; timing here uses
        // timedElapsed instead.
        GameCore.spellPhase = phase;
        timedSelection = -1;
        timedElapsed = 0;
    }

    // ---------- updateTimed ----------
    static final void updateTimed() {
        // The leave check runs before confirm here, the reverse of updateConfirm. A confirm counts
        // only while timedReady is set and timedExpired is 0; a hit goes to 7 and a miss to 8, one
        // above the 6 and 7 that updateConfirm uses.
        GameCore.updateCursor(1, timedChoices.length);
        if (GameCore.leaveRequested) {
            GameCore.leaveScene(7);
        }
        if ((GameCore.keysPressed & 0x40020) != 0 && timedExpired == 0) {
            if (timedReady) {
                if (GameCore.spellCursor == timedAnswer) {
                    GameCore.onSpellCorrect(true);
                    setTimedState(7);
                } else {
                    GameCore.onSpellCorrect(false);
                    setTimedState(8);
                }
            }
        }

        // Once past timedLimit with no timedReady, timedExpired latches at 1 and blocks all later
        // confirms until something resets it.
        timedElapsed += GameCore.frameDelta;
        if (timedElapsed > timedLimit) {
            if (timedExpired == 0 && !timedReady) {
                timedExpired = 1;
            }
        }
    }

    // ---------- parseLeadingInt ----------
    static final int parseLeadingInt() {
        // Drops everything from the first "." of label 609, so "12.5" gives 12; a parse failure or
        // a null entry is caught and returns 0.
        int val = 0;
        try {
            String str = GameCore.spellLabels[609];
            int dot = str.indexOf(".");
            if (dot != -1) {
                str = str.substring(0, dot);
            }
            val = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return val;
    }

    // ---------- getUpperText ----------
    static final String getUpperText(int index) {
        // Labels from index 510 onward; uppercasing follows String.toUpperCase's default locale.
        return GameCore.spellLabels[510 + index].toUpperCase();
    }

    // ---------- pickRandomWord ----------
    static final String pickRandomWord() {
        // The group range for the level comes from interpolateByte keyed by gameState + 1. Draws
        // repeat until they land on a non-null group and a non-empty word, so at least one such
        // word must exist between min and the capped max.
        byte min = interpolateByte((byte) (GameCore.gameState + 1),
                wordLevelKeys, wordMinGroups);
        byte max = interpolateByte((byte) (GameCore.gameState + 1),
                wordLevelKeys, wordMaxGroups);
        // Caps the upper group index at the last entry of wordGroups.
        int limit = Math.min(wordGroups.length - 1, max);
        String selected = null;
        do {
            int i = GameCore.randomInRange(min, limit);
            if (wordGroups[i] != null) {
                int j = GameCore.randomInRange(0,
                        wordGroups[i].length - 1);
                selected = wordGroups[i][j];
            }
        } while (selected == null || selected.length() == 0);
        return selected;
    }

}
