/*
 * Runs two timed rounds of a game, using static arrays in this class and slots in
 * GameCore.counterTable that both sides share. runPhase3 is called with a phase number: 0
 * allocates state and reads level tables, 1 steps a per-frame state machine keyed on
 * GameCore.lastAction, 2 draws, and 3 drops the arrays. The enemy round runs in a fixed order.
 * generateLevel3 rolls the per-enemy slots. layoutEnemies then records each enemy's jump arc into
 * heightSamples and picks the target. After that, updateEnemies and drawFieldScene animate and
 * draw the enemies from those tables each frame. buildStatusMessage supplies the prompt text
 * chosen by difficulty2.
 */
import java.io.DataInputStream;

public final class SpriteDrawer {
    /**
     * Only the low bit is read; drawFieldScene adds it to a palette index, so toggling it makes
     * the highlighted enemies flicker between two palettes.
     */
    static long bitAccumulator = 0L;
    static byte[] levelData;
    static int blockLength;
    /**
     * Enemy drawn with the flickering palette 0/1 highlight; updateEnemies sets it to the target
     * once a pick is made.
     */
    static int blockIndex = 0;
    static int gameState;
    static int tickCount;
    static byte[] levelTableY;
    static byte[] levelFlags2;
    static byte[] extraLevelBytes;
    static byte[] spareLevelBytes;
    static boolean done;
    static String caption;
    static int selection;
    static byte[] levelMinValues;
    static short[] levelMaxValues;
    static byte[] levelModes;
    static byte[] levelHeights;
    static byte[] levelSpacing;
    static byte[] levelCounts;
    static byte[] levelOffsetB;
    static byte[] levelGroups;
    static byte[] levelFlagsA;
    static byte[] levelFlags;
    static String message = "";
    static boolean isPaused;
    static int[] spriteX;
    static int[] spriteY;
    static int[] spriteVelX;
    static int[] scrollOffsets;
    static int[] spriteVelY;
    static int[] spriteSpeedY;
    static int[] reached;
    static String[] expressions;
    static int correctIndex;
    static int[] opSlots;
    static int[] offsetX;
    static int[] bounceDir;
    static int frameOffset;
    static int[] scores;
    static int cancelCode;
    /**
     * Per-mille step scale: every velocity and acceleration step is multiplied by 62 and divided
     * by 1000.
     */
    static int gravity = 62;
    /**
     * Default only; generateLevel3 overwrites this and the following tuning values from the level
     * tables.
     */
    static int enemyCount = 2;
    static int heldKeys = 20;
    static int minSpacing = 10;
    static int targetRange = 80;
    /**
     * A 16.16 fixed-point base; generateLevel3 adds a random whole-number part to it to form each
     * enemy's upward pull in slot 111+i.
     */
    static int currentScreen = 0x1e0000;
    static int maxRange = 10;
    static int targetIndex = -1;
    static int aimIndex = -1;
    static byte[] weightsA;
    static byte[] weightsB;
    static byte[] weightsC;
    static byte[] pieceKinds;
    static int[] sampleTable;
    static short[] sampleTable2;
    /**
     * One buffer holding every enemy's arc: enemy i owns entries startIndices[i]..endIndices[i],
     * written back to back by layoutEnemies.
     */
    static short[] heightSamples;
    static short[] startIndices;
    static short[] endIndices;
    /**
     * -1 means no enemy has been picked this round; updateEnemies accepts a key only while it is
     * -1.
     */
    static int attackerIndex;
    /**
     * Once set, updateEnemies knocks out the other enemies one by one, on every second tick.
     */
    static boolean isDelayed;
    static int delayTicks;
    static int delayIndex;
    static int difficulty2;
    /**
     * Phase dispatcher: i selects setup (0), per-frame update (1), draw (2) or release (3); more
     * than one block never runs in one call.
     */
    public static final void runPhase3(int i) {
        if(i == 0) {
            // counterTable slots in this round: 0 left edge, 1 width, 2 and 3 centre x and y, 4
            // answers taken so far, 5 millisecond timer, 6..9 answer order, 10..13 press-flash
            // timers; longTable holds the previous time, the current time and their difference.
            GameCore.counterTable = new int[14];
            GameCore.longTable = new long[3];
            reached = new int[4];
            offsetX = new int[4];
            bounceDir = new int[4];
            spriteX = new int[4];
            spriteY = new int[4];
            spriteVelX = new int[4];
            scrollOffsets = new int[4];
            spriteVelY = new int[4];
            spriteSpeedY = new int[4];
            scores = new int[4];
            opSlots = new int[5];
            expressions = new String[4];
            GameCore.startQuestion();
            try {
                // Skips a fixed prefix of the resource, then reads ten 100-entry tables in a set
                // order, so the order of these reads must match the file layout.
                DataInputStream inputstream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
                inputstream.skipBytes(2662);
                levelMinValues = new byte[100];
                inputstream.readFully(levelMinValues, 0, 100);
                levelMaxValues = new short[100];
                // Each entry is a big-endian 16-bit value, high byte first; bytes 0x01 and 0x2C
                // give 300.
                for(int i1 = 0; i1 < 100; i1++)
                    levelMaxValues[i1] = (short)(((inputstream.read() & 0xff) << 8) | (inputstream.read() & 0xff));

                levelModes = new byte[100];
                inputstream.readFully(levelModes, 0, 100);
                levelHeights = new byte[100];
                inputstream.readFully(levelHeights, 0, 100);
                levelSpacing = new byte[100];
                inputstream.readFully(levelSpacing, 0, 100);
                levelCounts = new byte[100];
                inputstream.readFully(levelCounts, 0, 100);
                levelOffsetB = new byte[100];
                inputstream.readFully(levelOffsetB, 0, 100);
                levelGroups = new byte[100];
                inputstream.readFully(levelGroups, 0, 100);
                levelFlagsA = new byte[100];
                inputstream.readFully(levelFlagsA, 0, 100);
                levelFlags = new byte[100];
                inputstream.readFully(levelFlags, 0, 100);
                inputstream.close();
            } catch(Exception exception) {
                exception.printStackTrace();
                System.out.println("Exception while loading levels data");
            }
            GameCore.counterTable[0] = 16;
            GameCore.counterTable[2] = 64;
            // With a left edge of 16 the width is 133.
            GameCore.counterTable[1] = 149 - GameCore.counterTable[0];
            // Vertical centre: 16 + (149 - 16 - 29) / 2 = 16 + 52 = 68.
            GameCore.counterTable[3] = GameCore.counterTable[0] + (149 - GameCore.counterTable[0] - 29) / 2 + 0;
            // Seeds the clock so the first frame's delta covers only the time since setup.
            GameCore.longTable[1] = System.currentTimeMillis();
            for(int j = 0; j < 4; j++)
                GameCore.counterTable[10 + j] = 0;

            GameCore.startQuiz(2, 0);
            // Starts the phase timer at 3999 ms.
            GameCore.counterTable[5] = 3999;
        }
        if(i == 1) {
            // The state is copied once per frame, so a transition written during this frame acts
            // only on the next call.
            GameCore.lastAction = GameCore.screenTransition;
            if(GameCore.lastAction != 1) {
                // When updateTimer reports true, the round is forced to state 1 with its timer
                // reset, and the result is committed.
                if(GameCore.updateTimer(true)) {
                    GameCore.screenTransition = 1;
                    GameCore.lastAction = 1;
                    GameCore.counterTable[5] = 0;
                    GameCore.setSwipe(-5, -5);
                    GameCore.commitResult();
                }
                GameCore.updateTurnTimer();
            }
            // Frame delta in ms; the draw phase uses it to run down the press-flash timers.
            GameCore.longTable[0] = GameCore.longTable[1];
            GameCore.longTable[1] = System.currentTimeMillis();
            GameCore.longTable[2] = GameCore.longTable[1] - GameCore.longTable[0];
            int k1 = 0;
            switch(GameCore.lastAction) {
            case 0: // '\0'
                if(GameCore.updateQuizState())
                    GameCore.screenTransition = 2;
                break;

            // Builds a new round: resets progress and reached flags, then sorts the indices 0..3
            // into slots 6..9 by score.
            case 3: // '\003'
                generateLevel2();
                GameCore.counterTable[4] = 0;
                for(int j2 = 0; j2 < 4; j2++)
                    reached[j2] = 0;

                for(int k2 = 0; k2 < 4; k2++)
                    GameCore.counterTable[6 + k2] = k2;

                // order the four answers by score, descending when paused, else ascending
                for(int l2 = 0; l2 < 4; l2++) {
                    // The k3 + 1 != 4 guard keeps the compared pair inside slots 6..9 on the first
                    // pass, where k3 reaches 3.
                    for(int k3 = 0; k3 < 4 - l2; k3++)
                        if(k3 + 1 != 4)
                            if(isPaused) {
                                if(scores[GameCore.counterTable[6 + k3]] < scores[GameCore.counterTable[6 + k3 + 1]]) {
                                    int k4 = GameCore.counterTable[6 + k3];
                                    GameCore.counterTable[6 + k3] = GameCore.counterTable[6 + k3 + 1];
                                    GameCore.counterTable[6 + k3 + 1] = k4;
                                }
                            } else if(scores[GameCore.counterTable[6 + k3]] > scores[GameCore.counterTable[6 + k3 + 1]]) {
                                int l4 = GameCore.counterTable[6 + k3];
                                GameCore.counterTable[6 + k3] = GameCore.counterTable[6 + k3 + 1];
                                GameCore.counterTable[6 + k3 + 1] = l4;
                            }

                }

                GameCore.lastRangeCheck = 0;
                // Moves to state 7, which places the answer sprites before input begins.
                GameCore.screenTransition = 7;
                break;

            case 4: // '\004'
                // Ignores frames with no key held or repeating.
                if((GameCore.keysDown | GameCore.keysRepeating) != 0) {
                    int l3 = -1;
                    // Each mask accepts either of two key bits and maps them to one answer: the
                    // first mask to 1, the next to 2, then 3, then 0.
                    if((GameCore.keysDown & 0x4004) != 0) {
                        k1 = 11;
                        l3 = 1;
                    } else if((GameCore.keysDown & 0x10040) != 0) {
                        k1 = 11;
                        l3 = 2;
                    } else if((GameCore.keysDown & 0x20100) != 0) {
                        k1 = 11;
                        l3 = 3;
                    } else if((GameCore.keysDown & 0x8010) != 0) {
                        k1 = 11;
                        l3 = 0;
                    } else {
                        k1 = -1;
                    }
                    // A press on an answer already taken is ignored, so repeats neither count
                    // twice nor fail the turn.
                    if(l3 != -1 && reached[l3] == 0) {
                        // Starts a 250 ms flash on the pressed answer, whether the press was right
                        // or wrong.
                        GameCore.counterTable[10 + l3] = 250;
                        // The press must match the next index in the sorted order; for example,
                        // with order 2,0,3,1 and two taken, only answer 3 is accepted.
                        if(GameCore.counterTable[6 + GameCore.counterTable[4]] == l3) {
                            reached[l3] = 1;
                            GameCore.counterTable[4]++;
                        } else {
                            // One wrong press ends the turn as a failure and goes to state 6.
                            GameCore.endTurn(false);
                            GameCore.screenTransition = 6;
                        }
                    }
                    // All four taken in order ends the turn as a success, in state 5.
                    if(GameCore.counterTable[4] >= 4) {
                        GameCore.endTurn(true);
                        GameCore.screenTransition = 5;
                    }
                    if(GameCore.fastMode)
                        GameCore.handleBonusKeys(5);
                    if(GameCore.modeLimit - GameCore.elapsedMs / 1000 > 15 && k1 == 11 && GameCore.swipeState == 0)
                        GameCore.playSound(k1);
                }
                break;

            case 7: // '\007'
                // Sets x for answers 0 and 2 and y for answers 1 and 3, 24 px on either side of
                // the centre (64, 68).
                spriteX[0] = GameCore.counterTable[2] - 24;
                spriteX[2] = GameCore.counterTable[2] + 24;
                spriteY[1] = GameCore.counterTable[3] - 24;
                spriteY[3] = GameCore.counterTable[3] + 24;
                GameCore.screenTransition = 4;
                break;

            case 1: // '\001'
                // Accumulates frame time; after 1500 ms, or as soon as a key is held, it calls
                // hasPendingAction.
                GameCore.counterTable[5] += GameCore.frameDeltaMs;
                if(GameCore.counterTable[5] >= 1500 || (GameCore.keysDown | GameCore.keysRepeating) != 0)
                    GameCore.hasPendingAction();
                break;

            case 2: // '\002'
                if(GameCore.tickAnimTimer())
                    GameCore.screenTransition = 3;
                break;

            case 5: // '\005'
                if(GameCore.tickRecoveryTimer())
                    GameCore.screenTransition = 8;
                break;

            case 6: // '\006'
                if(GameCore.tickRecoveryTimer())
                    GameCore.screenTransition = 8;
                break;

            // State 8 only returns to state 3, which builds the next set of answers.
            case 8: // '\b'
                GameCore.screenTransition = 3;
                break;
            }
        }
        if(i == 2) {
            GameCore.drawMessageBox(GameCore.graphics, GameCore.strings[7]);
            GameCore.drawTimerDigits();
            // States 0, 1 and 2 draw a full panel instead of the answer sprites.
            if(GameCore.lastAction == 2 || GameCore.lastAction == 1 || GameCore.lastAction == 0) {
                if(GameCore.lastAction == 1)
                    GameCore.drawTitleScreen();
                else
                if(GameCore.lastAction == 0)
                    GameCore.drawCurrentScreen(false);
                else
                    GameCore.drawNumberPanel(GameCore.countdown);
            } else {
                // In state 3 the answer sprites are skipped, since their positions are being
                // rebuilt.
                if(GameCore.lastAction != 3) {
                    for(int i2 = 0; i2 < 4; i2++) {
                        // A taken answer flies off: its position moves by its velocity, then the
                        // velocity grows by scrollOffsets and spriteSpeedY, which act as
                        // acceleration.
                        if(reached[i2] == 1) {
                            spriteX[i2] += spriteVelX[i2];
                            spriteY[i2] += spriteVelY[i2];
                            spriteVelX[i2] += scrollOffsets[i2];
                            spriteVelY[i2] += spriteSpeedY[i2];
                        } else
                        if(GameCore.modeStage == 2) {
                            if(bounceDir[i2] == 0)
                                offsetX[i2] += 2;
                            else
                                offsetX[i2] -= 2;
                            // For example, 8 steps to 10 and stays; the next frame would give 12,
                            // which clamps to 10 and turns it back.
                            if(offsetX[i2] > 10) {
                                offsetX[i2] = 10;
                                bounceDir[i2] = 1;
                            }
                            if(offsetX[i2] < -10) {
                                offsetX[i2] = -10;
                                bounceDir[i2] = 0;
                            }
                        }
                        // j3 becomes 1 only for the sprite at correctIndex; it and a fixed colour
                        // per slot are passed to drawText.
                        int j3 = 0;
                        GameCore.sprites[1].setPalette(1);
                        switch(i2) {
                        case 0: // '\0'
                            if(correctIndex == 0)
                                j3 = 1;
                            GameCore.sprites[1].drawText(GameCore.graphics, expressions[i2], spriteX[i2] + offsetX[i2], spriteY[i2], 10, j3);
                            break;

                        case 1: // '\001'
                            if(correctIndex == 1)
                                j3 = 1;
                            GameCore.sprites[1].drawText(GameCore.graphics, expressions[i2], spriteX[i2] + offsetX[i2], spriteY[i2], 3, j3);
                            break;

                        case 2: // '\002'
                            if(correctIndex == 2)
                                j3 = 1;
                            GameCore.sprites[1].drawText(GameCore.graphics, expressions[i2], spriteX[i2] + offsetX[i2], spriteY[i2], 6, j3);
                            break;

                        case 3: // '\003'
                            if(correctIndex == 3)
                                j3 = 1;
                            GameCore.sprites[1].drawText(GameCore.graphics, expressions[i2], spriteX[i2] + offsetX[i2], spriteY[i2], 3, j3);
                            break;
                        }
                    }

                }
                // While a flash timer is positive, frame j3 + 4 is drawn instead of j3; 250 ms at
                // 16 ms per frame lasts about 16 frames.
                for(int j3 = 0; j3 < 4; j3++) {
                    if(GameCore.counterTable[10 + j3] > 0) {
                        // The timer can go below zero; the > 0 test treats any non-positive value
                        // as finished.
                        GameCore.counterTable[10 + j3] = (int)((long)GameCore.counterTable[10 + j3] - GameCore.longTable[2]);
                        frameOffset = 4;
                    } else {
                        frameOffset = 0;
                    }
                    GameCore.sprites[0].drawFrame(GameCore.graphics, j3 + frameOffset, GameCore.counterTable[2], GameCore.counterTable[3] + 0, 0, 0, 0);
                }

                GameCore.frames[1].setPalette(6);
                drawMessage(message, 120, 40);
            }
            // The turn counter is shown in every state except state 0.
            if(GameCore.lastAction > 0)
                GameCore.drawTurnCounter();
            if(GameCore.lastAction == 5) {
                GameCore.drawResultPanel(true);
            } else
            if(GameCore.lastAction == 6) {
                GameCore.drawResultPanel(false);
            }
        }
        // Releases the level tables and sprite arrays; counterTable and longTable in GameCore are
        // kept.
        if(i == 3) {
            levelMinValues = null;
            levelMaxValues = null;
            levelModes = null;
            levelHeights = null;
            levelSpacing = null;
            levelCounts = null;
            levelOffsetB = null;
            levelGroups = null;
            levelFlagsA = null;
            levelFlags = null;
            spriteX = null;
            spriteY = null;
            spriteVelX = null;
            scrollOffsets = null;
            spriteVelY = null;
            spriteSpeedY = null;
            reached = null;
            expressions = null;
            opSlots = null;
            offsetX = null;
            bounceDir = null;
            scores = null;
        }
    }

    /**
     * Rolls a new enemy round. byte0 is a tier from 1 upward: level 50 with 20 weights gives
     * 50*20/100 + 1 = 11. It then fills the tuning values from that tier, chooses difficulty2, and
     * writes each enemy's position, speed and animation slots into counterTable before jumping
     * straight to state 4.
     */
    static final void generateLevel3() {
        byte byte0;
        int l;
        byte0 = (byte)((GameCore.currentLevel * weightsA.length) / 100 + 1);
        enemyCount = interpolateByte(byte0, levelData, weightsA);
        heldKeys = interpolateByte(byte0, levelData, weightsB);
        minSpacing = interpolateByte(byte0, levelData, weightsC);
        targetRange = interpolateByte(byte0, levelData, pieceKinds);
        currentScreen = interpolateInt(byte0, levelData, sampleTable);
        maxRange = interpolateShort(byte0, levelData, sampleTable2);
        // From tier 25 up, one extra random draw is taken, which shifts the rest of the random
        // sequence.
        if(byte0 >= 25)
            GameCore.random.nextInt();
        if(GameCore.modeStage == 1) {
            // difficulty2 is drawn from 0..4; a 4 adds another 0..4, giving 4..8, and caps enemies
            // at 5. Above level 89, values 2 and 3 are redrawn.
            do {
                difficulty2 = GameCore.randomInRange(0, 4);
                if(difficulty2 == 4) {
                    difficulty2 += GameCore.randomInRange(0, 4);
                    enemyCount = Math.min(enemyCount, 5);
                }
            } while(GameCore.currentLevel > 89 && (difficulty2 == 2 || difficulty2 == 3));
        } else
        if(byte0 >= 25)
            difficulty2 = GameCore.randomInRange(0, 1) != 0 ? 1 : 0;
        else
            difficulty2 = 0;
        // Clears the pick so updateEnemies accepts input again.
        attackerIndex = -1;
        int l1 = GameCore.counterTable[2] = enemyCount;
        // Upper bound is 90% of targetRange plus 1, raised to minSpacing + count + 1 if smaller;
        // targetRange 80, minSpacing 10 and 2 enemies give 73.
        if((l = (targetRange * 90) / 100 + 1) < minSpacing + l1 + 1)
            l = minSpacing + l1 + 1;
        int j = l;
        // One value per enemy from pickRandomSubset; each is then negated when the draw lands in
        // 501..999, which is just under half the time.
        int ai[] = pickRandomSubset(minSpacing, j, l1);
        for(int k = 0; k < l1; k++)
            if((GameCore.random.nextInt() & 0x7fffffff) % 1000 + 0 > 500)
                ai[k] = -ai[k];

        // Shift binds after the addition, so the random value 0..maxRange-1 goes into the integer
        // part of the 16.16 pull.
        for(int i1 = 0; i1 < l1; i1++)
            GameCore.counterTable[111 + i1] = currentScreen + ((GameCore.random.nextInt() & 0x7fffffff) % (maxRange - 0) + 0 << 16);

        // the enemy with the largest offset gets the full target range
        int j1 = -1;
        // Compares squares, so the sign is ignored when finding the largest magnitude.
        int l2 = -9999;
        for(int i3 = 0; i3 < l1; i3++)
            if(ai[i3] * ai[i3] > l2) {
                j1 = i3;
                l2 = ai[i3] * ai[i3];
            }

        if(ai[j1] > 0)
            ai[j1] = targetRange;
        else
            ai[j1] = -targetRange;
        long l4 = 0L;
        for(int j4 = 0; j4 < l1; j4++) {
            // Starting x is 12..109, since % 98 gives 0..97.
            int k1 = (GameCore.random.nextInt() & 0x7fffffff) % 98 + 12;
            long l3 = ((long)0 + (long)(GameCore.random.nextInt() & 0x7fffffff) % 1000L) + 0L;
            // j3 is a coin flip (draws of 500..999) that sets the enemy's kind in slot 84+i.
            int j3 = l3 >= 500L ? 1 : 0;
            int i4 = k1 << 16;
            int j5 = 74 << 16;
            // Per-enemy slots at stride 9: 3+i x, 12+i y, 57+i start y, 21+i x velocity, 30+i
            // vertical speed, 66+i its copy, 84+i kind, 75+i arc index, 39+i animation and 48+i
            // frame; all positions and speeds are 16.16.
            GameCore.counterTable[3 + j4] = i4;
            GameCore.counterTable[12 + j4] = j5;
            GameCore.counterTable[57 + j4] = j5;
            // Horizontal speed is drawn from -2h..h: with heldKeys 20 the draw is 0..60, less 40,
            // giving -40..20.
            if(heldKeys > 0)
                GameCore.counterTable[21 + j4] = (((GameCore.random.nextInt() & 0x7fffffff) % ((heldKeys + 1) - -heldKeys * 2)) + -heldKeys * 2) << 16;
            else
                GameCore.counterTable[21 + j4] = 0;
            // Vertical speed is 70 plus the enemy's offset; an offset of 13 gives 83 << 16.
            GameCore.counterTable[30 + j4] = (70 + ai[j4]) << 16;
            GameCore.counterTable[66 + j4] = GameCore.counterTable[30 + j4];
            GameCore.counterTable[84 + j4] = j3;
            GameCore.counterTable[75 + j4] = 0;
            GameCore.counterTable[93 + j4] = 0;
            // Kind 0 starts in animation 2, kind 1 in animation 0, both at frame 0.
            if(GameCore.counterTable[84 + j4] == 0) {
                GameCore.counterTable[39 + j4] = 2;
                GameCore.counterTable[48 + j4] = 0;
            } else {
                GameCore.counterTable[39 + j4] = 0;
                GameCore.counterTable[48 + j4] = 0;
            }
        }

        GameCore.screenTransition = 4;
        GameCore.lastAction = 4;
        isDelayed = false;
    }

    /**
     * Must run after generateLevel3. It gives each enemy a distinct label 0..8 in slot 102+i,
     * records its rising arc into heightSamples, and picks targetIndex from difficulty2.
     */
    static final void layoutEnemies() {
        short sampleCount = 0;
        int ai[] = pickRandomSubset(0, GameCore.counterTable[2], GameCore.counterTable[2]);
        int ai1[] = new int[9];
        for(int i = 0; i < ai1.length; i++)
            ai1[i] = i;

        // Shuffles the labels 0..8 with 50 random swaps.
        for(int j = 0; j < 50; j++) {
            int l = GameCore.randomInRange(0, ai1.length - 1);
            int i1 = GameCore.randomInRange(0, ai1.length - 1);
            int k = ai1[l];
            ai1[l] = ai1[i1];
            ai1[i1] = k;
        }

        // For the named-target modes, labels 3, 6, 7 and 8 are swapped toward the back, so the
        // first five positions hold 0, 1, 2, 4 and 5; with at most 5 enemies, none of them gets
        // those four labels.
        if(difficulty2 >= 4) {
            for(int k1 = 0; k1 < ai1.length; k1++) {
                for(int j2 = k1 + 1; j2 < ai1.length; j2++) {
                    if(ai1[k1] != 3 && ai1[k1] != 6 && ai1[k1] != 7 && ai1[k1] != 8)
                        break;
                    int i = ai1[k1];
                    ai1[k1] = ai1[j2];
                    ai1[j2] = i;
                }

            }

        }
        // record each enemy's jump arc into the shared height table
        for(int l1 = 0; l1 < GameCore.counterTable[2]; l1++) {
            // Ground line is 109 in 16.16, lifted by 9 or 12 px according to kind, which matches
            // the 9/12 used in the target test.
            startIndices[l1] = sampleCount;
            int k2 = 7143424;
            // Vertical speed is negated so the enemy starts upward; the loop records heights until
            // the pull from slot 111+i turns the speed non-negative. A speed of -83 with a pull of
            // 30 gains about 1.86 per step, giving roughly 45 samples.
            GameCore.counterTable[30 + l1] = -GameCore.counterTable[30 + l1];

            if(GameCore.counterTable[84 + l1] == 0)
                k2 -= 589824;
            else
                k2 -= 786432;
            // At least one sample is always written, even if the speed is already non-negative.
            do {
                heightSamples[sampleCount] = (short)(k2 >> 16);
                GameCore.counterTable[30 + l1] += (GameCore.counterTable[111 + l1] * gravity) / 1000;
                k2 += (GameCore.counterTable[30 + l1] * gravity) / 1000;
                sampleCount++;
            } while(GameCore.counterTable[30 + l1] < 0);
            // The last sample is the top of the arc.
            endIndices[l1] = (short)(sampleCount - 1);
            // Starts the enemy ai[l1]/count of the way up its arc; label 1 of 2 with samples 0..44
            // starts at 22.
            GameCore.counterTable[75 + l1] = startIndices[l1] + (ai[l1] * (endIndices[l1] - startIndices[l1])) / GameCore.counterTable[2];
            GameCore.counterTable[12 + l1] = heightSamples[GameCore.counterTable[75 + l1]] << 16;
        }

        // Target rule: 0 picks the highest apex (smallest y less size), 1 the lowest (largest y
        // plus size), 2 the largest label, 3 the smallest; 4..8 make enemy 0 the target with a
        // fixed label.
        targetIndex = -1;
        int i2 = 999;
        int l2 = -999;
        int i3 = 999;
        int j3 = -999;
        for(int k3 = 0; k3 < GameCore.counterTable[2]; k3++) {
            GameCore.counterTable[102 + k3] = ai1[k3];
            int l3 = GameCore.counterTable[84 + k3] != 0 ? 12 : 9;
            // When a test succeeds, continue skips the rest; when it fails, the enemy falls
            // through to the later tests, which only matter for enemy 0.
            if(difficulty2 == 0 && heightSamples[endIndices[k3]] - l3 < i2) {
                i2 = heightSamples[endIndices[k3]] - l3;
                targetIndex = k3;
                continue;
            }
            if(difficulty2 == 1 && heightSamples[endIndices[k3]] + l3 > l2) {
                l2 = heightSamples[endIndices[k3]] + l3;
                targetIndex = k3;
                continue;
            }
            if(difficulty2 == 2 && GameCore.counterTable[102 + k3] > j3) {
                j3 = GameCore.counterTable[102 + k3];
                targetIndex = k3;
                continue;
            }
            if(difficulty2 == 3 && GameCore.counterTable[102 + k3] < i3) {
                i3 = GameCore.counterTable[102 + k3];
                targetIndex = k3;
                continue;
            }
            if(k3 != 0)
                continue;
            if(difficulty2 == 4) {
                targetIndex = k3;
                GameCore.counterTable[102 + k3] = 0;
            } else
            if(difficulty2 == 7) {
                targetIndex = k3;
                GameCore.counterTable[102 + k3] = 5;
            } else
            if(difficulty2 == 8) {
                targetIndex = k3;
                GameCore.counterTable[102 + k3] = 4;
            } else
            if(difficulty2 == 6) {
                targetIndex = k3;
                GameCore.counterTable[102 + k3] = 2;
            } else
            if(difficulty2 == 5) {
                targetIndex = k3;
                GameCore.counterTable[102 + k3] = 1;
            }
            // The fixed label given to enemy 0 is found in the remaining shuffle and replaced by
            // enemy 0's old label, so later enemies read from ai1 never share it.
            for(int j4 = 1; j4 < ai1.length; j4++) {
                if(ai1[j4] != GameCore.counterTable[102 + k3])
                    continue;
                ai1[j4] = ai1[0];
                break;
            }

        }

    }

    /**
     * Draws the enemies above the ground, then their mirrored reflections, then advances each
     * animation and draws the status prompt. It also changes animation state as it draws, so it
     * must run once per frame.
     */
    static final void drawFieldScene() {
        GameCore.sprites[2].drawFrame(GameCore.graphics, 0, 0, 101, 0, 0, 0);
        int i = GameCore.graphics.getClipX();
        int j = GameCore.graphics.getClipY();
        int k = GameCore.graphics.getClipWidth();
        int j1 = GameCore.graphics.getClipHeight();
        // The original clip is saved first and restored after the reflections.
        GameCore.graphics.setClip(0, 15, 128, 134);
        for(int j2 = 0; j2 < GameCore.counterTable[2]; j2++)
            if(GameCore.counterTable[39 + j2] != -1) {
                int i3 = GameCore.counterTable[3 + j2] >> 16;
                int i4 = GameCore.counterTable[12 + j2] >> 16;
                // Label frame is 12 + label for kind 1 and 21 + label for kind 0; it is not drawn
                // during animation 4.
                int i5 = 12 + GameCore.counterTable[102 + j2];
                if(GameCore.counterTable[84 + j2] == 0)
                    i5 = 21 + GameCore.counterTable[102 + j2];
                // The frame index is taken modulo the current animation's length, since the
                // animation id can change while the stored frame is still high.
                int l5 = GameCore.counterTable[48 + j2] % GameCore.sprites[0].getFrameCount(GameCore.counterTable[39 + j2]);
                GameCore.sprites[0].drawAnimFrame(GameCore.graphics, GameCore.counterTable[39 + j2], l5, i3, i4, 0, 0, 0);
                if(GameCore.counterTable[39 + j2] != 4)
                    GameCore.sprites[0].drawFrame(GameCore.graphics, i5, i3, i4, 0, 0, 0);
                // The target flickers between palettes 0 and 1 (only in animations below 4), while
                // a wrongly picked enemy flickers between 2 and 3.
                if(j2 == blockIndex) {
                    if(GameCore.counterTable[39 + j2] < 4) {
                        GameCore.sprites[1].setPalette((int)(0L + (bitAccumulator & 1L)));
                        GameCore.sprites[1].drawAnimFrame(GameCore.graphics, GameCore.counterTable[39 + j2], l5, i3, i4, 0, 0, 0);
                    }
                } else if(j2 == aimIndex) {
                    GameCore.sprites[1].setPalette((int)(2L + (bitAccumulator & 1L)));
                    GameCore.sprites[1].drawAnimFrame(GameCore.graphics, GameCore.counterTable[39 + j2], l5, i3, i4, 0, 0, 0);
                }
            }

        // mirrored reflections below the ground line
        GameCore.graphics.setClip(0, 101, 128, 18);
        int k2 = GameCore.sprites[0].getPalette();
        GameCore.sprites[0].setPalette(1);
        for(int j3 = 0; j3 < GameCore.counterTable[2]; j3++)
            if(GameCore.counterTable[39 + j3] != -1) {
                int j4 = GameCore.counterTable[3 + j3] >> 16;
                // Mirrors y about the line at 109: an enemy at y 100 is drawn at 118, inside the
                // 18 px strip from 101.
                int j5 = 109 + (109 - (GameCore.counterTable[12 + j3] >> 16));
                int i6 = 12 + GameCore.counterTable[102 + j3];
                if(GameCore.counterTable[84 + j3] == 0)
                    i6 = 21 + GameCore.counterTable[102 + j3];
                GameCore.sprites[0].drawAnimFrame(GameCore.graphics, GameCore.counterTable[39 + j3], GameCore.counterTable[48 + j3] % GameCore.sprites[0].getFrameCount(GameCore.counterTable[39 + j3]), j4, j5, 0, 0, 0);
                if(GameCore.counterTable[39 + j3] != 4)
                    GameCore.sprites[0].drawFrame(GameCore.graphics, i6, j4, j5, 2, 0, 0);
                // When an enemy's arc index is back at its start, its animation switches to 1 for
                // kind 1 or 3 for kind 0 and restarts.
                if(GameCore.counterTable[39 + j3] != -1 && GameCore.counterTable[39 + j3] != 4 && GameCore.counterTable[75 + j3] == startIndices[j3]) {
                    GameCore.counterTable[39 + j3] = GameCore.counterTable[84 + j3] != 0 ? 1 : 3;
                    GameCore.counterTable[48 + j3] = 0;
                }
            }

        GameCore.sprites[0].setPalette(k2);
        GameCore.graphics.setClip(i, j, k, j1);
        // At the end of an animation, 4 removes the enemy (-1) and any other returns to idle, 2
        // for kind 0 or 0 for kind 1.
        for(int l3 = 0; l3 < GameCore.counterTable[2]; l3++)
            if(GameCore.counterTable[39 + l3] != -1) {
                int k4 = GameCore.counterTable[48 + l3];
                k4++;
                if(k4 >= GameCore.sprites[0].getFrameCount(GameCore.counterTable[39 + l3])) {
                    if(GameCore.counterTable[39 + l3] == 4) {
                        GameCore.counterTable[39 + l3] = -1;
                    } else {
                        GameCore.counterTable[39 + l3] = GameCore.counterTable[84 + l3] == 0 ? 2 : 0;
                    }
                    k4 = 0;
                }
                GameCore.counterTable[48 + l3] = k4;
            }

          String s = buildStatusMessage();
          drawMessageAt(s, 129);
    }

    /**
     * Picks the prompt for difficulty2: a fixed string for 0..3, or a template with %1 replaced by
     * a tag for 4..8.
     */
    static final String buildStatusMessage() {
        switch(difficulty2) {
        case 0: // '\0'
            return GameCore.strings[238];

        case 1: // '\001'
            return GameCore.strings[239];

        case 2: // '\002'
            return GameCore.strings[240];

        case 3: // '\003'
            return GameCore.strings[241];

        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            return GameCore.replaceFirst(GameCore.strings[242], "%1", buildStatusTag());

        default:
           return "?";
        }
    }

    /**
     * Builds a tag as ^ plus the hex of j, the string, then ^6; difficulty 6 gives "^a" +
     * strings[265] + "^6". Any other value leaves i at -1.
     */
    static final String buildStatusTag() {
        int i = -1;
        int j = 6;
        switch(difficulty2) {
        case 4: // '\004'
            i = 271;
            j = 2;
            break;

        case 5: // '\005'
            i = 269;
            j = 4;
            break;

        case 6: // '\006'
            i = 265;
            j = 10;
            break;

        case 7: // '\007'
            i = 266;
            j = 12;
            break;

        case 8: // '\b'
            i = 268;
            j = 3;
            break;
        }
        return (new StringBuffer()).append("^").append(Integer.toHexString(j)).append(GameCore.strings[i]).append("^").append(Integer.toHexString(6)).toString();
    }

    /**
     * Steps each live enemy along its arc and sideways, then reads the pick keys and starts the
     * knock-out sequence.
     */
    static final void updateEnemies() {
        for(int i = 0; i < GameCore.counterTable[2]; i++) {
            if(GameCore.counterTable[39 + i] == -1)
                continue;
            int j = GameCore.counterTable[75 + i];
            // An index past the apex is mirrored back down: with samples 0..44, 45 gives 44 and 50
            // gives 39, so each cycle rises and falls.
            if(j > endIndices[i])
                j = (endIndices[i] + endIndices[i]) - j + 1;
            GameCore.counterTable[12 + i] = heightSamples[j] << 16;
            // The index wraps to the start after start + 2*(end - start), which is 88 for samples
            // 0..44.
            if(GameCore.counterTable[75 + i] >= startIndices[i] + (endIndices[i] - startIndices[i]) * 2)
                GameCore.counterTable[75 + i] = startIndices[i];
            else
                GameCore.counterTable[75 + i]++;
            // x is clamped to 12..110 px and the horizontal speed is reversed at either wall.
            if(GameCore.counterTable[3 + i] >> 16 < 12) {
                GameCore.counterTable[3 + i] = 786432;
                GameCore.counterTable[21 + i] = -GameCore.counterTable[21 + i];
            } else if(GameCore.counterTable[3 + i] >> 16 > 110) {
                GameCore.counterTable[3 + i] = 7208960;
                GameCore.counterTable[21 + i] = -GameCore.counterTable[21 + i];
            }
            GameCore.counterTable[3 + i] += (GameCore.counterTable[21 + i] * gravity) / 1000;
        }

        int j1 = -1;
        for(int i1 = 0; i1 < GameCore.counterTable[2]; i1++)
            if((GameCore.keysDown & (2 << GameCore.counterTable[102 + i1])) != 0 && attackerIndex == -1) {
                GameCore.keysPressedMask = 0;
                j1 = i1;
                break;
            }

        if(j1 >= 0) {
            attackerIndex = j1;
            // A right pick ends in success (state 5) with no wrong-pick highlight; a wrong one
            // ends in failure (state 6) and highlights the picked enemy.
            if(j1 == targetIndex) {
                GameCore.endTurn(true);
                GameCore.screenTransition = 5;
                GameCore.lastAction = 5;
                aimIndex = -1;
            } else {
                GameCore.endTurn(false);
                GameCore.screenTransition = 6;
                GameCore.lastAction = 6;
                aimIndex = j1;
            }
            blockIndex = targetIndex;
            // The flags are the same on every pass, so they are set once if any enemy other than
            // the target exists.
            for(int j4 = 0; j4 < GameCore.counterTable[2]; j4++)
                if(j4 != targetIndex) {
                    isDelayed = true;
                    delayTicks = 0;
                    delayIndex = -1;
                }

        }
        // every second tick, knock out the next enemy that is neither the target nor the one picked
        if(isDelayed) {
            delayTicks++;
            if(delayTicks % 2 == 0) {
                // delayIndex starts at -1 and moves up by one on every second tick: tick 2 reaches
                // 0, tick 4 reaches 1, and so on. Animation 4 then removes each enemy in
                // drawFieldScene.
                delayIndex++;
                if(delayIndex != targetIndex && delayIndex != attackerIndex) {
                    GameCore.counterTable[39 + delayIndex] = 4;
                    GameCore.counterTable[48 + delayIndex] = 0;
                }
            }
        }
    }

}
