/**
 * Runs one ordering mini-game and also holds shared fixed-point math and a row-of-items menu
 * widget, all through static fields. The host calls tick with phase 0 once to load four level
 * tables and start the quiz, then phase 1 each frame to step a state machine keyed on
 * GameCore.lastAction, phase 2 each frame to draw, and phase 3 at the end to release the tables.
 * State 3 calls setupRound, which places coloured blocks in two bands and fills pieceValues with
 * the same colours shuffled; drawFullGame then draws the blocks and the piece row with arrows
 * around GameCore.selectedIndex. setBox, clearItems, addItem/addNumericItem and drawItems share
 * the menu fields and must be called in that order.
 */
public final class SpriteDrawer {
    static byte[] levelDataA;
    static int titleState = 0;
    static boolean paused;
    static int quizState = 0;
    static int waitTime = 0;
    static int startSlot;
    static byte[] levelDataB;
    static int[][] cellPatterns = {{2, 0, 4, 0}, {4, 2, 7, 0}, {0, 2, 6, 0}, {2, 4, 5, 0}, {0, 2, 3, 0}, {2, 4, 1, 0},
            {4, 4, 1, 0}, {4, 2, 3, 0}};
    static int[][] blockPatterns = {{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {2, 2, 12, 0}, {4, 2, 1, 0},
            {4, 2, 14, 0}, {5, 0, 1, 0}, {4, 2, 12, 0}};
    static int[][] tilePatterns = {{0, 0, 0, 0}, {1, 2, 14, 0}, {2, 0, 13, 0}, {3, 2, 14, 0}, {3, 2, 1, 0}, {0, 4, 12, 0},
            {2, 4, 1, 0}, {2, 4, 14, 0}, {3, 2, 13, 0}};
    static int[] baseLengths = {3, 4, 5, 6, 7, 6, 7, 5, 9, 8, 9, 12, 8, 11, 11, 8, 9, 13, 12, 9, 12, 12, 17, 20, 24, 13, 12, 16,
            28, 16, 14, 24, 14, 28, 18, 25, 30, 26, 28, 40, 44};
    static int[] extraBits = {2, 2, 3, 4, 4, 2, 4, 4, 4, 6, 6, 4, 4, 4, 8, 4, 5, 8, 8, 3, 4, 6, 6, 8, 4, 4, 4, 4, 8, 4, 4, 6,
            4, 6, 6, 6, 6, 6, 6, 8, 8};
    static byte[] levelDataA2;
    static byte[] levelDataB2;
    static byte[] levelDataC2;
    static byte[] levelDataD2;
    static int frameTicks;
    static int itemCount;
    /**
     * Pixel centres read by drawFullGame; setupRound allocates them zero-filled.
     */
    static int[][] itemPositions;
    /**
     * Per-item 16.16 fractions of the screen: index 0 is scaled by 128 for width and index 1 by
     * 149 for height when drawn.
     */
    static int[][] itemRanges;
    /**
     * Index into colorSteps and colorEnd; setupRound keeps every entry distinct within a round.
     */
    static int[] itemChoice;
    static int[] colorSteps;
    static int[] colorEnd;
    /**
     * The same colour indices as itemChoice after a random shuffle; drawFullGame draws them as the
     * bottom row.
     */
    static int[] pieceValues;
    static int currentIndex;
    static int[] offsets;
    static int[] pieceOffset;
    /**
     * Either 1 or -1; setupRound copies it from the previous item and negates it when it mirrors
     * an offset.
     */
    static int[] directions;
    /**
     * 0 or 1, alternating from item to item; it picks which band randomBillY draws a position
     * from.
     */
    static int[] parities;
    static int stepIndex;
    static boolean reversedOrder;
    static int pieceSpeedScale;
    /**
     * Band bounds in the same units as pieceOffset; randomBillY keeps margin inside each end of
     * the band.
     */
    static int zeroLow;
    static int zeroHigh;
    static int oneLow;
    static int oneHigh;
    static int margin;
    /**
     * Modulus for offsets and pieceOffset; setupRound brings both into the range 0 to angleUnit -
     * 1.
     */
    public static int angleUnit;
    static int itemTotal;
    /**
     * Indexed by item slot; clearItems resets slots 0 to 9, so these arrays need at least ten
     * entries.
     */
    static Object[] labels;
    static int[] itemTypes;
    /**
     * For type 3 items this holds numerator << 8 | denominator, so the denominator has to fit in 8
     * bits.
     */
    static long[] itemValues;
    static Resources currentFont;
    static int currentColor;
    static Resources normalFont;
    static int normalColor;
    static Resources selectedFont;
    static int selectedColor;
    static int arrowStyle;
    static int itemWidth;
    static int itemHeight;
    static int itemGap;
    static int boxTop;
    static int boxLeft;
    static int outlineColor;
    static int fillColor;
    static int borderColor;
    static int backColor;
    static int headerHeight;
    static int selectedItem;
    static int layoutMode;

    static final void setupRound() {
        GameCore.avatarCooldown = 0;
        itemCount = GameCore.randomInRange(2, colorSteps.length);
        // The count comes from the level tables that tick phase 0 loads, so setupRound has to run
        // after phase 0 and before phase 3 releases them.
        itemCount = interpolateByte((byte) (GameCore.currentLevel + 1), levelDataA2, levelDataB2);
        // Chooses both the hint string drawFullGame shows and whether currentIndex starts at the
        // last item.
        reversedOrder = GameCore.randomInRange(0, 1) == 0;
        itemPositions = new int[itemCount][2];
        itemRanges = new int[itemCount][2];
        itemChoice = new int[itemCount];
        pieceValues = new int[itemCount];
        offsets = new int[itemCount];
        pieceOffset = new int[itemCount];
        parities = new int[itemCount];
        directions = new int[itemCount];
        byte tilt = interpolateByte((byte) (GameCore.currentLevel + 1), levelDataA2, levelDataC2);
        pieceSpeedScale = 100 * interpolateByte((byte) (GameCore.currentLevel + 1), levelDataA2, levelDataD2);
        // Both axes get (tilt ± 2)/100 as 16.16 bounds; for tilt 10 that is fixedRatio(8,100) =
        // 5242 and fixedRatio(12,100) = 7864.
        int[][] sizeRange = new int[][] { { fixedRatio((tilt - 2), 100), fixedRatio((tilt + 2), 100) }, { fixedRatio((tilt - 2), 100), fixedRatio((tilt + 2), 100) } };
        // 149/128 in 16.16 is 76288. Only the width range gets this factor, so once drawFullGame
        // scales width by 128 and height by 149, a range of 0.1 gives about 14.9 pixels on both
        // sides.
        int aspect = fixedDiv(intToFixed(149), intToFixed(128));
        sizeRange[0][0] = fixedMul(sizeRange[0][0], aspect);
        sizeRange[0][1] = fixedMul(sizeRange[0][1], aspect);

        for (int i = 0; i < itemCount; ++i) {
            itemRanges[i][0] = GameCore.randomInRange(sizeRange[0][0], sizeRange[0][1]);
            itemRanges[i][1] = GameCore.randomInRange(sizeRange[1][0], sizeRange[1][1]);
            if (i == 0) {
                // The first item gets fully random values. Every later item starts from the
                // previous item's position, offset and direction.
                offsets[i] = GameCore.randomInRange(0, angleUnit);
                parities[i] = GameCore.randomInRange(0, 1);
                pieceOffset[i] = randomBillY(parities[i]);
                directions[i] = GameCore.randomInRange(0, 1) == 0 ? 1 : -1;
            } else {
                pieceOffset[i] = pieceOffset[i - 1];
                // Flipping parity puts consecutive items in alternate bands.
                parities[i] = (parities[i - 1] + 1) % 2;
                offsets[i] = offsets[i - 1];
                directions[i] = directions[i - 1];
                if (GameCore.randomInRange(0, 1) == 0) {
                    // Mirrors the offset about the position and reverses direction. With angleUnit
                    // 100, position 30 and offset 10, mirrored is 80 and the offset becomes -50,
                    // which the loop below normalises to 50.
                    int mirrored = angleUnit - (pieceOffset[i] - offsets[i]);
                    offsets[i] = pieceOffset[i] - mirrored;
                    directions[i] *= -1;
                }

                boolean overlaps = true;
                int candidate = 0;
                // If all 100 tries collide, the last candidate is still used.
                int tries = 0;
                // Up to 100 attempts to place the item clear of earlier items on the same axis
                while (overlaps && ++tries <= 100) {
                    overlaps = false;
                    candidate = randomBillY(parities[i]);

                    for (int j = 0; j < i; ++j) {
                        // Only items in the same band can collide. The check uses the other axis
                        // (axis 1 for parity 0, axis 0 for parity 1) and treats two items as
                        // overlapping when their distance is under the sum of their ranges.
                        if (parities[i] == parities[j]) {
                            int distance = Math.abs(candidate - pieceOffset[j]);
                            int axis = (parities[i] + 1) % 2;
                            if (distance < itemRanges[i][axis] + itemRanges[j][axis]) {
                                overlaps = true;
                                break;
                            }
                        }
                    }
                }

                int shift = candidate - pieceOffset[i];
                pieceOffset[i] += shift;
                // When the two directions match the offset drops by the shift, and when they
                // differ it rises, so the offset moves with the position as the direction
                // dictates.
                offsets[i] -= shift * directions[i] * directions[i - 1];
                // Java's % keeps the sign of the dividend, so the loop below adds angleUnit until
                // the value is no longer negative.
                offsets[i] %= angleUnit;

                while (offsets[i] < 0) {
                    offsets[i] += angleUnit;
                }

                pieceOffset[i] %= angleUnit;

                while (pieceOffset[i] < 0) {
                    pieceOffset[i] += angleUnit;
                }
            }

            boolean duplicate = true;
            // Draws again until the colour differs from all earlier items; colorSteps must have at
            // least itemCount entries or this loop never ends.
            while (duplicate) {
                itemChoice[i] = GameCore.randomInRange(0, colorSteps.length - 1);
                duplicate = false;

                for (int j = 0; j < i; ++j) {
                    if (itemChoice[i] == itemChoice[j]) {
                        duplicate = true;
                        break;
                    }
                }
            }

            pieceValues[i] = itemChoice[i];
        }

        // Twenty random swaps, which may pick the same index twice, so the shuffled row can still
        // match the original order.
        for (int i = 0; i < 20; ++i) {
            int first = GameCore.randomInRange(0, itemCount - 1);
            int second = GameCore.randomInRange(0, itemCount - 1);
            int swap = pieceValues[first];
            pieceValues[first] = pieceValues[second];
            pieceValues[second] = swap;
        }

        currentIndex = reversedOrder ? (itemCount - 1) : 0;
        stepIndex = 0;
        // Selection starts in the middle of the row: with 5 pieces that is index 2.
        GameCore.selectedIndex = pieceValues.length / 2;
    }

    static final int randomBillY(int parity) {
        // Parity 0 draws from the band between oneLow and oneHigh and parity 1 from the band
        // between zeroLow and zeroHigh, each shrunk by margin at both ends.
        return parity == 0 ? GameCore.randomInRange(SpriteDrawer.oneLow + SpriteDrawer.margin, SpriteDrawer.oneHigh - SpriteDrawer.margin) : GameCore.randomInRange(SpriteDrawer.zeroLow + SpriteDrawer.margin, SpriteDrawer.zeroHigh - SpriteDrawer.margin);
    }

    static final void drawFullGame() {
        int y0 = 0;
        int y1 = 0;
        int x = 0;
        // Converts the band-one bounds to pixel rows by scaling by 149, the screen height used by
        // the full-screen clip below.
        y0 = fixedToInt(fixedMul(SpriteDrawer.oneLow, intToFixed(149)));
        y1 = fixedToInt(fixedMul(SpriteDrawer.oneHigh, intToFixed(149)));
        GameCore.graphics.setColor(16777215);
        GameCore.graphics.drawRect(0, y0, 127, y1 - y0);
        GameCore.graphics.setClip(0, y0, 127, y1 - y0);
        // This clip replaces the previous one and is inset by a pixel, so blocks cannot paint over
        // the white outline.
        GameCore.graphics.setClip(1, y0 + 1, 126, y1 - y0 - 1);

        int h;
        int centerX;
        int centerY;
        for (int i = 0; i < SpriteDrawer.itemCount; ++i) {
            centerX = SpriteDrawer.itemPositions[i][0];
            centerY = SpriteDrawer.itemPositions[i][1];
            x = fixedToInt(fixedMul(SpriteDrawer.itemRanges[i][0], intToFixed(128)));
            h = fixedToInt(fixedMul(SpriteDrawer.itemRanges[i][1], intToFixed(149)));
            // Blocks are never drawn less than 10 pixels tall, however small the range is.
            if (h < 10) {
                h = 10;
            }

            GameCore.setGradientBox(SpriteDrawer.colorSteps[SpriteDrawer.itemChoice[i]], SpriteDrawer.colorEnd[SpriteDrawer.itemChoice[i]], centerX - x / 2, centerX + x / 2, centerY - h / 2, centerY + h / 2, h / 10);
            GameCore.fillGradientRows();
        }

        // Restores the full 128 by 149 clip before the hint and piece row are drawn.
        GameCore.graphics.setClip(0, 0, 128, 149);
        String hint = SpriteDrawer.reversedOrder ? GameCore.strings[612] : GameCore.strings[613];
        drawMessageAt(hint, 98);
        // Divides by itemCount, so setupRound must have run first. With 5 items, spacing is 17 and
        // h is min(7, 12) = 7.
        int spacing = 85 / SpriteDrawer.itemCount;
        h = Math.min(spacing - 10, 12);
        // h is made odd so that h / 2 puts the arrows on the centre pixel of each piece.
        if (h % 2 == 0) {
            ++h;
        }

        int w = h;
        // Centres the row on x = 64: for 5 items, 64 - 17 * 4 / 2 - 3 = 27.
        x = 64 - spacing * (SpriteDrawer.itemCount - 1) / 2 - h / 2;
        // Centres the pieces vertically on row 122.
        y0 = 122 - w / 2 + 0;

        for (int i = 0; i < SpriteDrawer.itemCount; ++i) {
            GameCore.setGradientBox(SpriteDrawer.colorSteps[SpriteDrawer.pieceValues[i]], SpriteDrawer.colorEnd[SpriteDrawer.pieceValues[i]], x, x + h, y0, y0 + w, w / 10);
            GameCore.fillGradientRows();
            // Arrows go above and below the piece at GameCore.selectedIndex only.
            if (GameCore.selectedIndex == i) {
                int offset = 0;
                GameCore.drawSpriteAt(GameCore.frames[10], 1, x + h / 2, y0 - 5 - 0 - 1 - offset, 0, -2, 8);
                GameCore.drawSpriteAt(GameCore.frames[10], 0, x + h / 2, y0 + w + 5 + 0 + 1 - 1 - offset, 0, 2, 8);
            }

            x += spacing;
        }
    }

    /**
     * The phase blocks are separate ifs, so each call runs just the block that matches its phase.
     */
    public static final void tick(int phase) {
        if (phase == 0) {
            GameCore.counterTable = new int[3];
            GameCore.startQuestion();

            try {
                // Reads four consecutive 100-byte tables from levels.dat, which setupRound uses
                // through its interpolateByte calls.
                SpriteDrawer.levelDataA2 = ResourceLoader.loadBytes("/levels.dat", 3762, 100);
                SpriteDrawer.levelDataB2 = ResourceLoader.loadBytes("/levels.dat", 3862, 100);
                SpriteDrawer.levelDataC2 = ResourceLoader.loadBytes("/levels.dat", 3962, 100);
                SpriteDrawer.levelDataD2 = ResourceLoader.loadBytes("/levels.dat", 4062, 100);
            } catch (Exception ex) {
                // Any load failure becomes this RuntimeException and the original exception is
                // dropped.
                throw new RuntimeException("levels.dat not found");
            }

            GameCore.counterTable[0] = 0;
            GameCore.startQuiz(2, 0);
            // Sets the state-1 timer ahead of the 1500 ms threshold before state 1 is ever
            // entered.
            GameCore.counterTable[2] = 3999;
        }

        if (phase == 1) {
            // Each frame the switch below works from a copy of the current screen transition.
            GameCore.lastAction = GameCore.screenTransition;
            ++SpriteDrawer.frameTicks;
            if (GameCore.lastAction != 1) {
                // In any state except 1, once the timer reports true the game moves to state 1,
                // resets its counter and commits the result; the turn timer still updates in that
                // frame.
                if (GameCore.updateTimer(true)) {
                    GameCore.screenTransition = 1;
                    GameCore.lastAction = 1;
                    GameCore.counterTable[2] = 0;
                    GameCore.setSwipe(-5, -5);
                    GameCore.commitResult();
                }

                GameCore.updateTurnTimer();
            }

            switch (GameCore.lastAction) {
                case 0:
                    if (GameCore.updateQuizState()) {
                        SpriteDrawer.setNextState(2);
                    }
                    break;
                case 1: {
                    int[] counters = GameCore.counterTable;
                    // Adds the frame time in milliseconds. After 1500 ms, or as soon as any key is
                    // down or repeating, hasPendingAction is called.
                    counters[2] = (int)((long)counters[2] + GameCore.frameDeltaMs);
                    if (GameCore.counterTable[2] >= 1500 || (GameCore.keysDown | GameCore.keysRepeating) != 0) {
                        GameCore.hasPendingAction();
                    }
                    break;
                }
                case 2:
                    if (GameCore.tickAnimTimer()) {
                        SpriteDrawer.setNextState(3);
                    }
                    break;
                case 3:
                    // Integer arithmetic: level 50 gives 50 * 9 / 100 = 4.
                    GameCore.counterTable[1] = GameCore.currentLevel * 9 / 100;
                    // A new round is built only here, from state 3. The flow goes 3 to 4 to 9, and
                    // state 9 runs updateRotatingPieces every frame.
                    SpriteDrawer.setupRound();
                    SpriteDrawer.setNextState(4);
                    break;
                case 4:
                    SpriteDrawer.setNextState(9);
                    break;
                case 7:
                case 8:
                    // States 7 and 8 wait for the recovery timer and then go back to 3 for a new
                    // round.
                    if (GameCore.tickRecoveryTimer()) {
                        SpriteDrawer.setNextState(3);
                    }
                    break;
                case 9:
                    SpriteDrawer.updateRotatingPieces();
                    break;
                default:
                    break;
            }
        }

        if (phase == 2) {
            GameCore.drawMessageBox(GameCore.graphics, GameCore.strings[19]);
            GameCore.drawTimerDigits();
            // States 0, 1 and 2 each have their own screen, and every other state, 7 and 8
            // included, draws the full game.
            if (GameCore.lastAction != 2 && GameCore.lastAction != 1 && GameCore.lastAction != 0 || GameCore.lastAction == 7 || GameCore.lastAction == 8) {
                SpriteDrawer.drawFullGame();
            } else if (GameCore.lastAction == 1) {
                GameCore.drawTitleScreen();
            } else if (GameCore.lastAction == 0) {
                GameCore.drawCurrentScreen(false);
            } else {
                GameCore.drawNumberPanel(GameCore.countdown);
            }

            // The result panel is drawn over the game: true for state 7, false for state 8.
            if (GameCore.lastAction == 7) {
                GameCore.drawResultPanel(true);
            } else if (GameCore.lastAction == 8) {
                GameCore.drawResultPanel(false);
            }

            if (GameCore.lastAction > 0) {
                GameCore.drawTurnCounter();
            }
        }

        if (phase == 3) {
            // Drops the level tables; setupRound cannot run again until phase 0 reloads them.
            SpriteDrawer.levelDataA2 = null;
            SpriteDrawer.levelDataB2 = null;
            SpriteDrawer.levelDataC2 = null;
            SpriteDrawer.levelDataD2 = null;
        }

    }

    // 16.16 fixed-point helpers
    public static final int fixedToInt(int value) {
        // The arithmetic shift floors toward negative infinity, so -0.5 (-32768) becomes -1.
        return value >> 16;
    }

    public static final int intToFixed(int value) {
        // Only values from -32768 to 32767 survive the shift without overflow.
        return value << 16;
    }

    public static final int fixedRatio(int numerator, int denominator) {
        // For example fixedRatio(1, 4) is 16384, which is 0.25.
        return fixedDiv(intToFixed(numerator), intToFixed(denominator));
    }

    public static final int fixedMul(int left, int right) {
        // Multiplies in 64 bits so the intermediate cannot overflow: 1.5 * 2.0 is 98304 * 131072
        // >> 16 = 196608, which is 3.0.
        long product = (long)left * (long)right;
        return (int)(product >> 16);
    }

    public static final int fixedDiv(int left, int right) {
        // Computes left * 65536 / right with 64-bit headroom: fixedDiv(65536, 131072) is 2^48 /
        // 2^17 >> 16 = 32768, which is 0.5. A zero right throws ArithmeticException.
        long shifted = (long)left << 32;
        return (int)(shifted / (long)right >> 16);
    }

    // Newton iteration, eight steps
    public static final int fixedSqrt(int value) {
        // Starts at (value + 1.0) / 2. For 4.0 the guess is 2.5, then about 2.05, converging on
        // 131072 (2.0); it always runs eight iterations with no early exit.
        int root = value + 65536 >> 1;

        for (int i = 0; i < 8; ++i) {
            root = root + fixedDiv(value, root) >> 1;
        }

        return root;
    }

    /**
     * Rounds halves away from zero to a whole 16.16 value: 2.5 (163840) has bit 0x8000 set,
     * becomes 229376 and is truncated to 196608 (3.0), while -2.5 becomes -3.0. Zero takes the
     * negative branch and stays 0.
     */
    public static final int fixedRound(int value) {
        int rounded;
        int magnitude;
        if (value > 0) {
            if ((value & '\u8000') != 0) {
                rounded = value + 65536;
                magnitude = rounded >> 16 << 16;
            } else {
                magnitude = value >> 16 << 16;
            }

            return magnitude;
        } else {
            value = -value;
            if ((value & '\u8000') != 0) {
                rounded = value + 65536;
                magnitude = rounded >> 16 << 16;
            } else {
                magnitude = value >> 16 << 16;
            }

            return -magnitude;
        }
    }

    // Angle in 16.16 radians (102943 ~ pi/2, 205887 ~ pi), folded into the first quadrant for the polynomial
    public static final int fixedSin(int angle) {
        // Angles in (π/2, π] map to π - a, angles in (π, 3π/2] map to a - π with the sign negated,
        // and angles above 3π/2 map to 2π - a, also negated. The polynomial a(1 - 10882/65536·a² +
        // 498/65536·a⁴) then gives about 65527 at a = 102943.
        int sign = 1;
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
        } else if (angle > 205887 && angle <= 308830) {
            angle -= 205887;
            sign = -1;
        } else if (angle > 308830) {
            angle = 411774 - angle;
            sign = -1;
        }

        int squared = fixedMul(angle, angle);
        int poly = fixedMul(498, squared);
        poly = fixedMul(poly - 10882, squared);
        poly = fixedMul(poly + 65536, angle);
        return sign * poly;
    }

    public static final int fixedCos(int angle) {
        // Angles in (π/2, π] map to π - a and are negated, and angles in (π, 3π/2] map to a - π
        // and are negated. The second condition only sees these because the first branch has
        // already taken (π/2, π]. Angles above 3π/2 map to 2π - a. At 0 the polynomial 1 -
        // 32551/65536·a² + 2328/65536·a⁴ gives 65536.
        int sign = 1;
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
            sign = -1;
        } else if (angle > 102943 && angle <= 308830) {
            angle -= 205887;
            sign = -1;
        } else if (angle > 308830) {
            angle = 411774 - angle;
        }

        int squared = fixedMul(angle, angle);
        int poly = fixedMul(2328, squared);
        poly = fixedMul(poly - 32551, squared);
        return (poly + 65536) * sign;
    }

    public static final int toRadians(int angle) {
        // Multiplies degrees by π and then divides by 180: 90.0 gives 102943.
        angle = fixedMul(angle, 205887);
        angle = fixedDiv(angle, intToFixed(180));
        return angle;
    }

    public static final int toDegrees(int angle) {
        // The inverse of toRadians: it multiplies by 180 and then divides by π in 16.16.
        angle = fixedMul(angle, intToFixed(180));
        angle = fixedDiv(angle, 205887);
        return angle;
    }

    public static final void setBox(int left, int top, int w, int h, int gap, int headerHeight, int borderColor, int bodyColor, int outlineColor, int backColor, int mode, Resources titleFont, int tone1, Resources itemFont, int tone2, int arrows) {
        // A gap of zero or less is stored as 1. The borderColor argument ends up in the
        // outlineColor field, used for the selected item's rectangle. The outlineColor argument
        // ends up in the borderColor field, used for the strip behind the items. The normal font
        // and colour become current, and any existing items are cleared.
        boxTop = top;
        boxLeft = left;
        itemWidth = w;
        itemHeight = h;
        itemGap = gap > 0 ? gap : 1;
        SpriteDrawer.outlineColor = borderColor;
        fillColor = bodyColor;
        SpriteDrawer.borderColor = outlineColor;
        SpriteDrawer.backColor = backColor;
        SpriteDrawer.headerHeight = headerHeight;
        layoutMode = mode;
        normalFont = titleFont;
        normalColor = tone1;
        selectedFont = itemFont;
        selectedColor = tone2;
        currentFont = titleFont;
        currentColor = tone1;
        arrowStyle = arrows;
        clearItems();
    }

    public static final void addItem(String label) {
        // Appends at itemTotal with no bound check. Type 1 draws this label centred in its box.
        labels[itemTotal] = label;
        itemTypes[itemTotal] = 1;
        itemValues[itemTotal] = 0L;
        ++itemTotal;
    }

    // True when an item with the same ratio (or the same packed value) is already present
    public static final boolean hasItem(int numerator, int denominator) {
        // Packs the pair like addNumericItem does, so 3/4 becomes 772. Comparing ratios also
        // catches equal fractions: 2/4 matches a stored 1/2 because both give 32768.
        long packed = (long)(numerator << 8 | denominator);

        for (int i = 0; i < itemTotal; ++i) {
            if (fixedRatio(numerator, denominator) == fixedRatio((int)(itemValues[i] >> 8), (int)(itemValues[i] & 255L))) {
                return true;
            }

            if (itemValues[i] == packed) {
                return true;
            }
        }

        return false;
    }

    public static final void addNumericItem(int numerator, int denominator) {
        labels[itemTotal] = null;
        itemTypes[itemTotal] = 3;
        // drawItems unpacks this with >> 8 and & 255, so the denominator must stay below 256 to
        // come back intact.
        itemValues[itemTotal] = (long)(numerator << 8 | denominator);
        ++itemTotal;
    }

    public static final void clearItems() {
        // Also moves the selection back to the first item.
        itemTotal = 0;
        selectedItem = 0;

        for (int i = 0; i < 10; ++i) {
            labels[i] = null;
            itemTypes[i] = 0;
            itemValues[i] = 0L;
        }
    }

    public static final void drawItems(boolean drawBoxes) {
        GameCore.graphics.setClip(0, 0, 128, 149);
        selectedItem = GameCore.selectedIndex;
        // Mode 1 starts at boxLeft and mode 0 centres the row, so 3 items 30 wide with gap 4 start
        // at (128 - 98) >> 1 = 15; any other mode starts at 0.
        int x = layoutMode == 1 ? boxLeft : (layoutMode == 0 ? (128 - (itemTotal * itemWidth + (itemTotal - 1) * itemGap) >> 1) : 0);
        if (drawBoxes) {
            GameCore.graphics.setColor(backColor);
            // Fills a strip above and below the item area in backColor, with the borderColor strip
            // between them one pixel larger than the items on each side.
            GameCore.graphics.fillRect(0, boxTop, 128, headerHeight - 1);
            GameCore.graphics.fillRect(0, boxTop + headerHeight + itemHeight + 1, 128, headerHeight - 1);
            GameCore.graphics.setColor(borderColor);
            GameCore.graphics.fillRect(0, boxTop + headerHeight - 1, 128, itemHeight + 2);
        }

        if (arrowStyle == 2) {
            GameCore.drawSpriteAt(GameCore.frames[10], 3, x - 2, boxTop + headerHeight + (itemHeight >> 1), -2, 0, 8);
            // Side arrows sit 2 pixels outside the left edge of the first item and the right edge
            // of the last item, which is x + itemTotal * (gap + width) - gap.
            GameCore.drawSpriteAt(GameCore.frames[10], 2, x + itemTotal * (itemGap + itemWidth) - itemGap + 2, boxTop + headerHeight + (itemHeight >> 1), 2, 0, 8);
        }

        for (int i = 0; i < itemTotal; ++i) {
            if (drawBoxes) {
                GameCore.graphics.setColor(fillColor);
                GameCore.graphics.fillRect(x, boxTop + headerHeight, itemWidth, itemHeight);
            }

            // This runs once per item, so inputTimer drops by itemTotal per call. A matching key
            // reloads it to 8, and the press offset shows while it is above 4.
            if ((GameCore.keysDown & 262176) != 0) {
                GameCore.inputHeld = true;
                GameCore.inputTimer = 8;
            }

            GameCore.inputPulse = GameCore.inputTimer > 4;
            // The selected item is drawn one pixel down and right while the pulse lasts.
            int press = GameCore.inputPulse && selectedItem == i ? 1 : 0;

            --GameCore.inputTimer;
            if ((GameCore.keysDown | GameCore.keysRepeating) != 0) {
                GameCore.animFrame = 0;
            }

            // The queue head picks drawSmallTab for values 15 and 20 and drawSlot for anything
            // else. The selected item blinks, shown while animFrame % 20 < 10, and any key resets
            // animFrame to restart the blink.
            if (GameCore.actionQueue[GameCore.queueHead] != 15 && GameCore.actionQueue[GameCore.queueHead] != 20) {
                drawSlot(x + press, boxTop + press, itemWidth, selectedItem == i && GameCore.animFrame % 20 < 10, selectedItem != i, true);
            } else {
                drawSmallTab(x + press, boxTop + press, itemWidth, selectedItem == i && GameCore.animFrame % 20 < 10, selectedItem != i, true);
            }

            if (selectedItem == i) {
                // Font and colour are switched before each item's text, so only the selected item
                // uses the selected style.
                currentFont = selectedFont;
                currentColor = selectedColor;
                if (drawBoxes) {
                    GameCore.graphics.setColor(SpriteDrawer.outlineColor);
                    GameCore.graphics.drawRect(x, boxTop + headerHeight, itemWidth - 1, itemHeight - 1);
                }

                if (arrowStyle == 1) {
                    GameCore.drawSpriteAt(GameCore.frames[10], 1, x + (itemWidth >> 1) - 1, boxTop + headerHeight - 8, 0, -2, 8);
                    GameCore.drawSpriteAt(GameCore.frames[10], 0, x + (itemWidth >> 1) - 1, boxTop + itemHeight + headerHeight + 10, 0, 2, 8);
                }
            } else {
                currentFont = normalFont;
                currentColor = normalColor;
                if (drawBoxes) {
                    GameCore.graphics.setColor(backColor);
                    GameCore.graphics.drawRect(x, boxTop + headerHeight, itemWidth - 1, itemHeight - 1);
                }
            }

            switch (itemTypes[i]) {
                case 1: {
                    String label = (String)labels[i];
                    currentFont.setText(label);
                    // Centres the label and clamps the offsets at 0 when it is larger than the
                    // box: width 30 with text 20 gives offset 5.
                    int offsetX = itemWidth - Resources.textWidth >> 1;
                    int offsetY = itemHeight - Resources.textHeight >> 1;
                    if (offsetX < 0) {
                        offsetX = 0;
                    }

                    if (offsetY < 0) {
                        offsetY = 0;
                    }

                    currentFont.setColor(currentColor);
                    if (GameCore.actionQueue[GameCore.queueHead] == 15) {
                        ++offsetX;
                    }

                    // The extra nudges depend on the queue head and on which font is current.
                    if (currentFont == GameCore.frames[3]) {
                        ++offsetX;
                        offsetY += 2;
                    }

                    currentFont.drawText(GameCore.graphics, label, x + offsetX + 0, boxTop + headerHeight + offsetY, 20);
                    break;
                }
                case 3: {
                    // Numerator above denominator, with a divider glyph unless the denominator is 1
                    ++x;
                    // x moves one pixel right for this item and is moved back after the case, so
                    // later items keep their spacing.
                    String numerator = "" + (itemValues[i] >> 8);
                    String denominator = "" + (itemValues[i] & 255L);
                    // If either part has two digits, the wider glyph 124 (16 pixels) is used;
                    // otherwise glyph 123 (10 pixels).
                    int dividerGlyph = denominator.length() != 2 && numerator.length() != 2 ? 123 : 124;
                    int dividerWidth = denominator.length() != 2 && numerator.length() != 2 ? 10 : 16;
                    currentFont.setColor(currentColor);
                    currentFont.setText(numerator);
                    int numeratorWidth = Resources.textWidth;
                    int numeratorHeight = Resources.textHeight;
                    currentFont.setText(denominator);
                    int denominatorWidth = Resources.textWidth;
                    int denominatorHeight = Resources.textHeight;
                    int offsetX = itemWidth - numeratorWidth >> 1;
                    // Centres a stack of numerator, 5 pixels of gap and divider, and denominator
                    // within itemHeight.
                    int offsetY = itemHeight - (numeratorHeight + 1 + 3 + 1 + denominatorHeight) >> 1;
                    currentFont.drawText(GameCore.graphics, numerator, x + offsetX, 4 + boxTop + headerHeight + offsetY + 1, 20);
                    if (numerator.length() != 2) {
                        denominator.length();
                    }

                    // With denominator 1 only the numerator is drawn, so 5/1 shows as 5.
                    if ((itemValues[i] & 255L) != 1L) {
                        int dividerX = itemWidth - dividerWidth >> 1;
                        currentFont.drawGlyph(GameCore.graphics, dividerGlyph, x + dividerX + 0, boxTop + headerHeight + offsetY + denominatorHeight + 1, 0, 0, 0);
                        int denominatorX = itemWidth - denominatorWidth >> 1;
                        currentFont.drawText(GameCore.graphics, denominator, x + denominatorX, boxTop + headerHeight + offsetY + numeratorHeight + 3 + 1, 20);
                    }

                    --x;
                    break;
                }
                default:
                    break;
            }

            // Advances by one item width plus the gap to the next slot.
            x += itemGap + itemWidth;
        }

    }

}
