/*
 * Runs two timed mini-game stages, each through one entry point that a caller drives with a phase
 * number: 0 loads level tables from the /levels.dat resource, 1 advances one frame, 2 draws, and 3
 * drops the tables. Game.screenTransition holds each stage's state, and every frame starts by
 * copying it into Game.lastAction. The polygon stage keeps two regular polygons on one shared
 * centre: the wide one pulses in thickness, the narrow one pulses in radius, and both are rebuilt
 * and rotated every frame while the centre moves and bounces inside a box. Pressing a confirm key
 * succeeds when the narrow outline lies within the wide band. All geometry is 16.16 fixed point
 * and shares the single rotationMatrix.
 */
import java.io.DataInputStream;

public final class SpriteDrawer {
    static int total = 0;
    static int position;
    static int count;
    static int[] valueList;
    static boolean[][] cellFlags;
    static int[] entryList;
    static int rows;
    static int columns;
    static boolean completed;
    static int originX = 0;
    static int originY = 0;
    static int[][] pathSteps = {{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {2, 0, 11, 0}, {4, 1, 9, 0},
            {1, 4, 14, 0}, {2, 2, 13, 0}};
    static int[][] cornerSteps = {{2, 0, 4, 0}, {4, 2, 7, 0}, {0, 2, 6, 0}, {2, 4, 5, 0}, {0, 2, 3, 0}, {2, 4, 1, 0},
            {4, 4, 1, 0}, {4, 2, 3, 0}};
    static int[][] edgeSteps = {{0, 0, 0, 0}, {1, 2, 14, 0}, {2, 0, 13, 0}, {3, 2, 14, 0}, {3, 2, 1, 0}, {0, 4, 12, 0},
            {2, 4, 1, 0}, {2, 4, 14, 0}, {3, 2, 13, 0}};
    /**
     * Twelve per-level entries for the first stage, read in this order with codeLevelLimits,
     * codeLevelValues and codeLevelFlags.
     */
    static byte[] codeLevelParams;
    static byte[] codeLevelLimits;
    /**
     * Four-byte big-endian values, one per level.
     */
    static int[] codeLevelValues;
    static byte[] codeLevelFlags;
    static int codeFrameCount;
    static String codeText;
    static String[] codeLines;
    /**
     * Each of the polygon tables holds 100 bytes indexed by Game.currentLevel, and each is read in
     * sequence from the resource.
     */
    static byte[] polygonLevelData;
    static byte[] narrowRadiusSteps;
    static byte[] minThicknesses;
    static byte[] maxThicknesses;
    static byte[] wideThicknesses;
    static byte[] thicknessSteps;
    static byte[] rotationSpeeds;
    static byte[] moveSpeeds;
    static byte[] wideBlinkFlags;
    static byte[] narrowBlinkFlags;
    static byte[] maxSides;
    /**
     * Pixel centre of the wide polygon; narrowPolyX and narrowPolyY are kept equal to it by
     * moveWidePolygon and bounceWidePolygon.
     */
    static int widePolyX;
    static int widePolyY;
    static int widePolyDx;
    static int widePolyDy;
    static int wideRadius;
    static int wideThickness;
    static int thicknessStep;
    static int maxThickness;
    static int minThickness;
    static int wideSides;
    static int rotationAngle;
    static int rotationSpeed;
    /**
     * Vertex offsets from the centre in fixed point, one {x, y} pair per side, rebuilt from
     * scratch every animated frame.
     */
    static int[][] wideVertices;
    static int narrowPolyX;
    static int narrowPolyY;
    static int narrowRadius;
    static int narrowThickness;
    static int narrowSides;
    static int narrowRadiusStep;
    static int maxNarrowRadius;
    static int minNarrowRadius;
    static int[][] narrowVertices;
    /**
     * A 2x2 matrix written by setRotation2 and read by transformVertex; every build or rotate call
     * overwrites it.
     */
    static int[][] rotationMatrix;
    /**
     * Direction flags for the two pulses; they flip when a value reaches its limit.
     */
    static boolean narrowGrowing;
    static boolean wideGrowing;
    static boolean rotateBackward;
    static int startAngle;
    static int wideBlinks;
    static int narrowBlinks;
    /**
     * setState2 resets this to -1 and the update phase increments it first, so the first frame in
     * a new state sees 0; the blink timing in drawLevel2 uses it.
     */
    static int polygonFrameCount;
    static int polygonChoiceCount;
    static boolean polygonActive;
    static int rotatingFrameCount;
    static int pieceCount;
    static int[][] piecePositions;
    static int[] targetValues;
    static int[] choiceValues;
    static int targetIndex;
    static int[] pieceBaseAngles;
    static int[] pieceOffsets;
    static int[] pieceDirections;
    static int[] pieceAxes;
    /**
     * Fraction of a full cycle in fixed point, kept in (0, fixedOne] after wrapping by
     * updateRotatingPieces.
     */
    static int rotationPhase;
    static int rotationPeriod;
    // 1.0 in 16.16 fixed point
    public static int fixedOne;

    /**
     * The phase number selects one of four blocks: 0 allocates and loads, 1 updates one frame, 2
     * draws, and 3 releases the loaded arrays.
     */
    public static final void runStage(int counter) {
        if (counter == 0) {
            // Three slots: slot 2 times the end screen and slot 1 receives a value derived from
            // the level in state 3.
            Game.counterTable = new int[3];
            Game.startQuestion();
            try {
                codeLines = new String[8];
                DataInputStream resourceAsStream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
                // The reads below must follow the resource layout exactly: 12 params, 12 limits,
                // 12 four-byte values, then 12 flags.
                resourceAsStream.skipBytes(8255);
                codeLevelParams = new byte[12];
                resourceAsStream.readFully(codeLevelParams, 0, 12);
                codeLevelLimits = new byte[12];
                resourceAsStream.readFully(codeLevelLimits, 0, 12);
                codeLevelValues = new int[12];
                for (int level = 0; level < 12; ++level) {
                    // Masking with 0xFF turns each signed read into an unsigned byte before it is
                    // shifted.
                    int byte0 = resourceAsStream.read() & 0xFF;
                    int byte1 = resourceAsStream.read() & 0xFF;
                    int byte2 = resourceAsStream.read() & 0xFF;
                    int byte3 = resourceAsStream.read() & 0xFF;
                    // Bytes assembled most significant first; for example, 0, 0, 1, 2 gives 258.
                    codeLevelValues[level] = (byte0 << 24 | byte1 << 16 | byte2 << 8 | byte3);
                }
                codeLevelFlags = new byte[12];
                resourceAsStream.readFully(codeLevelFlags, 0, 12);
                resourceAsStream.close();
            } catch (Exception ex) {
            }
            Game.counterTable[0] = 0;
            Game.startTimer(2, 0);
            Game.counterTable[2] = 3999;
        }
        if (counter == 1) {
            // Later cases change screenTransition through setCodeState, so the new state takes
            // effect from the next frame while this frame's switch keeps using the snapshot.
            Game.lastAction = Game.screenTransition;
            ++codeFrameCount;
            // The stage timer runs in every state except the end state 1. When it expires, the
            // state is forced to 1, slot 2 restarts at 0 so the end screen counts up from zero,
            // and the result is committed.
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
                case 0: {
                    if (Game.updateQuizState()) {
                        setCodeState(2);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (Game.tickAnimTimer()) {
                        setCodeState(3);
                        break;
                    }
                    break;
                }
                case 3: {
                    // Integer arithmetic: level 50 gives 50 * 9 / 100 = 4.
                    Game.counterTable[1] = Game.currentLevel * 9 / 100;
                    initCodeRound();
                    setCodeState(4);
                    break;
                }
                case 4:
                case 8: {
                    updateCodeGame();
                    break;
                }
                case 6:
                case 7: {
                    if (Game.tickRecoveryTimer()) {
                        setCodeState(3);
                        break;
                    }
                    break;
                }
                case 1: {
                    final int[] counterTable = Game.counterTable;
                    final int slot = 2;
                    // Slot 2 gathers the milliseconds spent on the end screen.
                    counterTable[slot] = (int) (counterTable[slot] + Game.frameDeltaMs);
                    // The end screen stays until 1500 ms have passed or a key is down or
                    // repeating; only then is Game.hasPendingAction called.
                    if (Game.counterTable[2] < 1500 && (Game.keysDown | Game.keysRepeating) == 0x0) {
                        break;
                    }
                    Game.hasPendingAction();
                    break;
                }
            }
        }
        if (counter == 2) {
            Game.drawMessageBox(Game.graphics, Game.strings[17]);
            Game.drawTimerDigits();
            // The game is drawn in every state except 0, 1 and 2. States 6 and 7 are covered by
            // the first part of the condition, and the result panel below is drawn over the game.
            if (Game.lastAction != 2 && Game.lastAction != 1 && Game.lastAction != 0 || Game.lastAction == 6
                    || Game.lastAction == 7) {
                drawCodeGame();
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
            // The turn counter appears in every state except 0.
            if (Game.lastAction > 0) {
                Game.drawTurnCounter();
            }
        }
        if (counter == 3) {
            codeLines = null;
            codeLevelParams = null;
            codeLevelLimits = null;
            codeLevelValues = null;
            codeLevelFlags = null;
            codeText = null;
        }
    }

    /**
     * Draws the closed outline edge by edge, from vertex i to vertex i+1. Each fixed-point offset
     * is converted to pixels and then shifted by the given centre.
     */
    static final void drawWidePolygon(final int x, final int y, final int thickness) {
        int index;
        for (index = 0; index < wideVertices.length - 1; ++index) {
            drawThickLine(fixedToInt(wideVertices[index][0]) + x, fixedToInt(wideVertices[index][1]) + y,
                    fixedToInt(wideVertices[index + 1][0]) + x, fixedToInt(wideVertices[index + 1][1]) + y, thickness);
        }
        // After the loop, index is the last vertex, so this edge closes the shape back to vertex
        // 0.
        drawThickLine(fixedToInt(wideVertices[index][0]) + x, fixedToInt(wideVertices[index][1]) + y,
                fixedToInt(wideVertices[0][0]) + x, fixedToInt(wideVertices[0][1]) + y, thickness);
    }

    static final void drawNarrowPolygon(final int x, final int y, final int thickness) {
        int index;
        for (index = 0; index < narrowVertices.length - 1; ++index) {
            drawThickLine(fixedToInt(narrowVertices[index][0]) + x, fixedToInt(narrowVertices[index][1]) + y,
                    fixedToInt(narrowVertices[index + 1][0]) + x, fixedToInt(narrowVertices[index + 1][1]) + y, thickness);
        }
        drawThickLine(fixedToInt(narrowVertices[index][0]) + x, fixedToInt(narrowVertices[index][1]) + y,
                fixedToInt(narrowVertices[0][0]) + x, fixedToInt(narrowVertices[0][1]) + y, thickness);
    }

    /**
     * Rotates every vertex in place and scales it by scale; a scale of fixedOne gives a pure
     * rotation.
     */
    static final void rotateWidePolygon(final int angle, final int scale) {
        setRotation2(angle, scale);
        for (int index = 0; index < wideVertices.length; ++index) {
            rotateVertex(wideVertices[index]);
        }
    }

    /**
     * Same as rotateWidePolygon but applied to narrowVertices.
     */
    static final void rotateNarrowPolygon(final int angle, final int scale) {
        setRotation2(angle, scale);
        for (int index = 0; index < narrowVertices.length; ++index) {
            rotateVertex(narrowVertices[index]);
        }
    }

    // 411774 is a full turn (2 pi) in 16.16 fixed-point radians
    static final void buildWidePolygon(final int sides, final int radius, final int startDegrees) {
        // One step per side; with 4 sides this is 102943, a quarter turn, which setRotation2 takes
        // on its exact path.
        final int angleStep = 411774 / sides;
        wideVertices = new int[sides][2];
        // The first vertex points straight up, because negative y is up on screen.
        wideVertices[0][0] = intToFixed(0);
        wideVertices[0][1] = intToFixed(0 - radius);
        // Each vertex is the previous one rotated by one step. The previous vertex is passed
        // through fixedRound first, then saved and restored, because rotateVertex overwrites its
        // argument in place.
        for (int index = 1; index < wideVertices.length; ++index) {
            setRotation2(angleStep, fixedOne);
            wideVertices[index - 1][0] = fixedRound(wideVertices[index - 1][0]);
            wideVertices[index - 1][1] = fixedRound(wideVertices[index - 1][1]);
            final int savedX = wideVertices[index - 1][0];
            final int savedY = wideVertices[index - 1][1];
            rotateVertex(wideVertices[index - 1]);
            wideVertices[index][0] = wideVertices[index - 1][0];
            wideVertices[index][1] = wideVertices[index - 1][1];
            wideVertices[index - 1][0] = savedX;
            wideVertices[index - 1][1] = savedY;
        }
        // The last vertex gets the same fixedRound treatment as the others, since the loop only
        // rounds the vertex before the current one.
        wideVertices[wideVertices.length - 1][0] = fixedRound(wideVertices[wideVertices.length - 1][0]);
        wideVertices[wideVertices.length - 1][1] = fixedRound(wideVertices[wideVertices.length - 1][1]);
        // For pentagons, vertex 3 moves left and down by one unit and vertex 4 moves right and up
        // by one unit.
        if (sides == 5) {
            wideVertices[3][0] -= fixedOne;
            wideVertices[3][1] += fixedOne;
            wideVertices[4][0] += fixedOne;
            wideVertices[4][1] -= fixedOne;
        }
        // An extra rotation by startDegrees (0 or 45 from initRandomLevel) is converted to
        // radians; 0 leaves the shape as built.
        if (startDegrees != 0) {
            setRotation2(toRadians(intToFixed(startDegrees)), fixedOne);
            for (int index = 0; index < wideVertices.length; ++index) {
                rotateVertex(wideVertices[index]);
            }
        }
    }

    /**
     * Same construction as buildWidePolygon, writing into narrowVertices instead.
     */
    static final void buildNarrowPolygon(final int sides, final int radius, final int startDegrees) {
        final int angleStep = 411774 / sides;
        narrowVertices = new int[sides][2];
        narrowVertices[0][0] = intToFixed(0);
        narrowVertices[0][1] = intToFixed(0 - radius);
        for (int index = 1; index < narrowVertices.length; ++index) {
            setRotation2(angleStep, fixedOne);
            narrowVertices[index - 1][0] = fixedRound(narrowVertices[index - 1][0]);
            narrowVertices[index - 1][1] = fixedRound(narrowVertices[index - 1][1]);
            final int savedX = narrowVertices[index - 1][0];
            final int savedY = narrowVertices[index - 1][1];
            rotateVertex(narrowVertices[index - 1]);
            narrowVertices[index][0] = narrowVertices[index - 1][0];
            narrowVertices[index][1] = narrowVertices[index - 1][1];
            narrowVertices[index - 1][0] = savedX;
            narrowVertices[index - 1][1] = savedY;
        }
        narrowVertices[narrowVertices.length - 1][0] = fixedRound(narrowVertices[narrowVertices.length - 1][0]);
        narrowVertices[narrowVertices.length - 1][1] = fixedRound(narrowVertices[narrowVertices.length - 1][1]);
        if (sides == 5) {
            narrowVertices[3][0] -= fixedOne;
            narrowVertices[3][1] += fixedOne;
            narrowVertices[4][0] += fixedOne;
            narrowVertices[4][1] -= fixedOne;
        }
        if (startDegrees != 0) {
            setRotation2(toRadians(intToFixed(startDegrees)), fixedOne);
            for (int index = 0; index < narrowVertices.length; ++index) {
                rotateVertex(narrowVertices[index]);
            }
        }
    }

    /**
     * Keeps the outer edge of the wide band, radius plus half the thickness, inside x 0..128 and y
     * 16..98. On contact it clamps the centre and reverses that velocity component. For example,
     * radius 32 and thickness 10 give an extent of 37, so x is clamped to at most 91.
     */
    static final void bounceWidePolygon() {
        if (widePolyX + wideRadius + wideThickness / 2 > 128) {
            widePolyX = 128 - wideRadius - wideThickness / 2;
            widePolyDx *= -1;
        }
        if (widePolyX - wideRadius - wideThickness / 2 < 0) {
            widePolyX = wideRadius + wideThickness / 2;
            widePolyDx *= -1;
        }
        if (widePolyY + wideRadius + wideThickness / 2 > 98) {
            widePolyY = 98 - wideRadius - wideThickness / 2;
            widePolyDy *= -1;
        }
        if (widePolyY - wideRadius - wideThickness / 2 < 16) {
            widePolyY = 16 + wideRadius + wideThickness / 2;
            widePolyDy *= -1;
        }
        // The narrow centre is snapped to the wide centre, so the two shapes always share one
        // centre.
        narrowPolyX = widePolyX;
        narrowPolyY = widePolyY;
    }

    static final void moveWidePolygon() {
        // Movement happens only while Game.modeStage is 2. Both centres move by the same velocity,
        // which keeps them equal.
        if (Game.modeStage == 2) {
            widePolyX += widePolyDx;
            widePolyY += widePolyDy;
            narrowPolyX += widePolyDx;
            narrowPolyY += widePolyDy;
        }
    }

    // quarter turns are taken exactly, other angles through the fixed-point sine and cosine
    static final void setRotation2(final int angle, final int scale) {
        int cos;
        int sin;
        if (angle == 0) {
            cos = fixedOne;
            sin = 0;
        } else if (angle == 102943) {
            cos = 0;
            sin = fixedOne;
        } else if (angle == 205887) {
            cos = -fixedOne;
            sin = 0;
        } else if (angle == 308829) {
            cos = 0;
            sin = -fixedOne;
        } else {
            cos = fixedCos(angle);
            sin = fixedSin(angle);
        }
        // Both entries are scaled, so the matrix both rotates and scales. The layout gives x' =
        // cos*x + sin*y and y' = -sin*x + cos*y through transformVertex.
        final int scaledCos = fixedMul(scale, cos);
        final int scaledSin = fixedMul(scale, sin);
        rotationMatrix[0][0] = scaledCos;
        rotationMatrix[1][0] = scaledSin;
        rotationMatrix[0][1] = -scaledSin;
        rotationMatrix[1][1] = scaledCos;
    }

    static final void rotateVertex(final int[] vertex) {
        transformVertex(vertex, vertex);
    }

    /**
     * x and y are read before anything is written, so source and target may be the same array;
     * rotateVertex relies on this.
     */
    static final void transformVertex(final int[] source, final int[] target) {
        final int x = source[0];
        final int y = source[1];
        target[0] = fixedMul(rotationMatrix[0][0], x) + fixedMul(rotationMatrix[1][0], y);
        target[1] = fixedMul(rotationMatrix[0][1], x) + fixedMul(rotationMatrix[1][1], y);
    }

    /**
     * A width of 1 uses a plain line. Wider lines are drawn as a filled quad offset on both sides
     * of the segment, plus a filled disc at each end that rounds the corners where edges meet.
     */
    static final void drawThickLine(int x1, int y1, int x2, int y2, final int lineWidth) {
        if (lineWidth == 1) {
            Game.graphics.drawLine(x1, y1, x2, y2);
            return;
        }
        // Swapping the endpoints as pairs keeps each x with its y.
        if (x1 > x2) {
            final int swapX = x1;
            x1 = x2;
            x2 = swapX;
            final int swapY = y1;
            y1 = y2;
            y2 = swapY;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        // keep the squared length small enough for the fixed-point conversion
        while (dx * dx + dy * dy > Short.MAX_VALUE) {
            // Halving both components keeps the direction, and only the direction affects the
            // offset. For example, dx 200 and dy 0 gives 40000, which becomes 100 and 0, giving
            // 10000.
            dx /= 2;
            dy /= 2;
        }
        final int lineLength = fixedSqrt(intToFixed(dx * dx + dy * dy));
        final int halfWidth = fixedRatio(lineWidth, 2);
        // The offset is half the width along the unit perpendicular (dy, -dx)/length. For a
        // horizontal line with width 4, halfWidth is 2, normalY is 2 and normalX is 0, so the quad
        // spans y1 - 2 to y1 + 2.
        final int normalY = fixedRound(fixedDiv(fixedMul(halfWidth, intToFixed(dx)), lineLength));
        final int normalX = fixedRound(fixedDiv(fixedMul(halfWidth, intToFixed(dy)), lineLength));
        final int shiftX = fixedToInt(normalX);
        final int shiftY = -fixedToInt(normalY);
        fillQuad(x1 + shiftX, y1 + shiftY, x1 - shiftX, y1 - shiftY, x2 + shiftX, y2 + shiftY, x2 - shiftX, y2 - shiftY);
        // fillArc over 360 degrees gives a disc of diameter lineWidth centred on the endpoint.
        Game.graphics.fillArc(x1 - lineWidth / 2, y1 - lineWidth / 2, lineWidth, lineWidth, 0, 360);
        Game.graphics.fillArc(x2 - lineWidth / 2, y2 - lineWidth / 2, lineWidth, lineWidth, 0, 360);
    }

    /**
     * Fills a four-cornered shape as two triangles after sorting the corners by y, with each x
     * kept paired to its y.
     */
    static final void fillQuad(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3,
            final int x4, final int y4) {
        final int[] xs = {
            x1,
            x2,
            x3,
            x4
        };
        final int[] ys = {
            y1,
            y2,
            y3,
            y4
        };
        // sort the corners by y
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3 - i; ++j) {
                if (ys[j + 1] < ys[j]) {
                    final int swapY = ys[j];
                    final int swapX = xs[j];
                    ys[j] = ys[j + 1];
                    ys[j + 1] = swapY;
                    xs[j] = xs[j + 1];
                    xs[j + 1] = swapX;
                }
            }
        }
        // The three highest corners always form the first triangle.
        Game.graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
        // When corners 0 to 1 and corners 2 to 3 step in the same x direction, the second triangle
        // is 1-2-3; otherwise it is 0-2-3.
        if ((xs[1] <= xs[0] && xs[3] <= xs[2]) || (xs[0] <= xs[1] && xs[2] <= xs[3])) {
            Game.graphics.fillTriangle(xs[1], ys[1], xs[2], ys[2], xs[3], ys[3]);
        }
        else {
            Game.graphics.fillTriangle(xs[0], ys[0], xs[2], ys[2], xs[3], ys[3]);
        }
    }

    /**
     * Changes the polygon stage state and restarts its frame count at -1, so blink timing starts
     * from 0 in the new state.
     */
    static final void setState2(final int state) {
        Game.screenTransition = state;
        polygonFrameCount = -1;
    }

    static final boolean isCenteredInside() {
        // This is (n-2)/n of a quarter turn, which is half the interior angle. A square gives
        // 2*102943/4 = 51471, an eighth of a turn.
        final int angle = fixedDiv(fixedMul(intToFixed(wideSides - 2), 102943), intToFixed(wideSides));
        // Band thickness measured along the corner direction is thickness divided by sin(angle).
        // For a square with thickness 10, sin is about 0.707, giving about 14.
        final int vertexThickness = fixedToInt(fixedDiv(intToFixed(wideThickness), fixedCos(angle)));
        final int externalSide = wideRadius + wideThickness / 2;
        final int internalSide = wideRadius - vertexThickness / 2;
        System.out.println("alpha: " + fixedToInt(toDegrees(angle)));
        System.out.println("widePolygonVertexThickness: " + vertexThickness);
        System.out.println("widePolygonExternalSide: " + externalSide);
        System.out.println("widePolygonInternalSide: " + internalSide);
        // Succeeds when the narrow band, radius plus or minus half its thickness, lies between the
        // inner and outer limits. For example, a square with wide radius 32 and thickness 10 gives
        // limits 25 and 37, and a narrow radius of 30 with thickness 2 spans 29 to 31, so it
        // succeeds. Only radii are compared, because the centres are always equal.
        return narrowRadius - narrowThickness / 2 >= internalSide && narrowRadius + narrowThickness / 2 <= externalSide;
    }

    static final void handleInput() {
        if (Game.fastMode) {
            Game.handleBonusKeys(7);
        }
        Game.handleSelection(0, polygonChoiceCount);
        // Any key in the 0x40020 mask confirms the answer. The result sends the stage to state 7
        // on success or 8 on failure, and clearing polygonActive stops the state-4 animation at
        // once.
        if ((Game.keysDown & 0x40020) != 0x0) {
            if (isCenteredInside()) {
                Game.endTurn(true);
                setState2(7);
            }
            else {
                Game.endTurn(false);
                setState2(8);
            }
            polygonActive = false;
        }
    }

    /**
     * Sets up a new round from the current level's table entries, using random values for
     * direction, side count, radii and start angle.
     */
    static final void initRandomLevel() {
        polygonActive = true;
        Game.cursor = 0;
        widePolyX = 64;
        widePolyY = 60;
        // Masking with 0x7fffffff makes the random value non-negative; its parity picks the sign
        // of the per-level speed.
        widePolyDx = (((Game.random.nextInt() & 0x7fffffff) % 2 + 0 == 0) ? 1 : -1) * moveSpeeds[Game.currentLevel];
        widePolyDy = (((Game.random.nextInt() & 0x7fffffff) % 2 + 0 == 0) ? 1 : -1) * moveSpeeds[Game.currentLevel];
        wideRadius = 32;
        wideThickness = wideThicknesses[Game.currentLevel];
        // The range size works out to maxSides, so the side count is 3 to maxSides + 2; for
        // example, a table value of 3 gives 3 to 5 sides.
        wideSides = (byte) ((Game.random.nextInt() & 0x7fffffff) % (maxSides[Game.currentLevel] + 2 - 3 + 1) + 3);
        wideVertices = new int[wideSides][2];
        rotationSpeed = rotationSpeeds[Game.currentLevel];
        thicknessStep = thicknessSteps[Game.currentLevel];
        rotationSpeed = rotationSpeeds[Game.currentLevel];
        maxThickness = maxThicknesses[Game.currentLevel];
        minThickness = minThicknesses[Game.currentLevel];
        rotationAngle = 0;
        wideBlinks = wideBlinkFlags[Game.currentLevel];
        narrowPolyX = widePolyX;
        narrowPolyY = widePolyY;
        // Random starting radius from 10 to 32.
        narrowRadius = (byte) ((Game.random.nextInt() & 0x7fffffff) % 23 + 10);
        narrowThickness = 2;
        narrowSides = wideSides;
        narrowVertices = new int[narrowSides][2];
        narrowRadiusStep = narrowRadiusSteps[Game.currentLevel];
        // The upper pulse limit is from wideRadius + 5 to wideRadius + 10, which is 37 to 42 for
        // radius 32.
        maxNarrowRadius = (Game.random.nextInt() & 0x7fffffff) % ((wideRadius + 10) - (wideRadius + 5) + 1) + wideRadius + 5;
        // The lower pulse limit is from 10 to wideRadius - 10, which is 10 to 22 for radius 32.
        minNarrowRadius = (Game.random.nextInt() & 0x7fffffff) % (wideRadius - 10 - 10 + 1) + 10;
        narrowBlinks = narrowBlinkFlags[Game.currentLevel];
        // Both polygons share the same start angle, 0 or 45 degrees, so their corners line up.
        startAngle = ((Game.random.nextInt() & 0x7fffffff) % 2 + 0 == 0) ? 0 : 45;
        rotateBackward = ((Game.random.nextInt() & 0x7fffffff) % 2 + 0 == 0);
        buildNarrowPolygon(narrowSides, narrowRadius, startAngle);
        buildWidePolygon(wideSides, wideRadius, startAngle);
        // Rotation starts at 0, so this applies only the fixedOne scale to the freshly built
        // shapes.
        rotateNarrowPolygon(rotationAngle, fixedOne);
        rotateWidePolygon(rotationAngle, fixedOne);
    }

    static final void drawLevel2() {
        Game.graphics.setColor(0);
        // While modeStage is 2 and the level's blink flag is 1, the wide outline shows for 4 of
        // every 8 frames; otherwise it is drawn every frame.
        if (Game.modeStage == 2 && wideBlinks == 1) {
            if (polygonFrameCount % 8 < 4) {
                drawWidePolygon(widePolyX, widePolyY, wideThickness);
            }
        }
        else {
            drawWidePolygon(widePolyX, widePolyY, wideThickness);
        }
        Game.graphics.setColor(5727989);
        // The narrow outline blinks on a shorter duty, 2 of every 8 frames, under the same
        // conditions.
        if (Game.modeStage == 2 && narrowBlinks == 1) {
            if (polygonFrameCount % 8 < 2) {
                drawNarrowPolygon(narrowPolyX, narrowPolyY, narrowThickness);
            }
        }
        else {
            drawNarrowPolygon(narrowPolyX, narrowPolyY, narrowThickness);
        }
        System.out.println("m_widePolygonX: " + widePolyX);
        System.out.println("m_widePolygonY: " + widePolyY);
        System.out.println("m_widePolygonRadio: " + wideRadius);
        System.out.println("m_widePolygonThickness: " + wideThickness);
        System.out.println("m_narrowPolygonX: " + narrowPolyX);
        System.out.println("m_narrowPolygonY: " + narrowPolyY);
        System.out.println("m_narrowPolygonRadio: " + narrowRadius);
        System.out.println("m_narrowPolygonThickness: " + narrowThickness);
        Game.frames[1].setMode(6);
        drawText(Game.strings[229], 114, 20);
    }

    /**
     * Uses the same four-phase protocol as runStage, with a single counter slot for the end-screen
     * timer.
     */
    public static final void runLevelStage(final int counter) {
        if (counter == 0) {
            Game.counterTable = new int[1];
            Game.startQuestion();
            try {
                final DataInputStream resourceAsStream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
                // Eleven 100-byte tables follow at this position, and the reads must keep this
                // order.
                resourceAsStream.skipBytes(4762);
                polygonLevelData = new byte[100];
                resourceAsStream.readFully(polygonLevelData, 0, 100);
                narrowRadiusSteps = new byte[100];
                resourceAsStream.readFully(narrowRadiusSteps, 0, 100);
                minThicknesses = new byte[100];
                resourceAsStream.readFully(minThicknesses, 0, 100);
                maxThicknesses = new byte[100];
                resourceAsStream.readFully(maxThicknesses, 0, 100);
                wideThicknesses = new byte[100];
                resourceAsStream.readFully(wideThicknesses, 0, 100);
                thicknessSteps = new byte[100];
                resourceAsStream.readFully(thicknessSteps, 0, 100);
                rotationSpeeds = new byte[100];
                resourceAsStream.readFully(rotationSpeeds, 0, 100);
                moveSpeeds = new byte[100];
                resourceAsStream.readFully(moveSpeeds, 0, 100);
                wideBlinkFlags = new byte[100];
                resourceAsStream.readFully(wideBlinkFlags, 0, 100);
                narrowBlinkFlags = new byte[100];
                resourceAsStream.readFully(narrowBlinkFlags, 0, 100);
                maxSides = new byte[100];
                resourceAsStream.readFully(maxSides, 0, 100);
                resourceAsStream.close();
                for (int i = 0; i < 100; ++i) {
                    // Division of a byte toward zero: 5 becomes 2 and -3 becomes -1.
                    moveSpeeds[i] /= 2;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("Exception while loadin levels data");
            }
            for (int j = 0; j < 18; ++j) {
                // For the first 18 levels, thickness moves halfway toward 10; for example, 20
                // becomes 15 and 6 becomes 8.
                wideThicknesses[j] = (byte) (wideThicknesses[j] - (wideThicknesses[j] - 10) / 2);
            }
            for (int k = 0; k < 100; ++k) {
                // An arithmetic shift halves the value and rounds down: 5 becomes 2 and -3 becomes
                // -2.
                narrowRadiusSteps[k] >>= 1;
            }
            Game.startTimer(2, 0);
            Game.counterTable[0] = 3999;
        }
        if (counter == 1) {
            Game.lastAction = Game.screenTransition;
            ++polygonFrameCount;
            if (Game.lastAction != 1) {
                // The same timeout handling as runStage, but using slot 0.
                if (Game.updateTimer(true)) {
                    Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.counterTable[0] = 0;
                    Game.setSwipe(-5, -5);
                    Game.commitResult();
                }
                Game.updateTurnTimer();
            }
            switch (Game.lastAction) {
                case 0: {
                    if (Game.updateQuizState()) {
                        setState2(2);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (Game.tickAnimTimer()) {
                        setState2(3);
                        break;
                    }
                    break;
                }
                case 3: {
                    initRandomLevel();
                    setState2(4);
                    break;
                }
                case 1: {
                    final int[] counterTable = Game.counterTable;
                    final int slot = 0;
                    counterTable[slot] = (int) (counterTable[slot] + Game.frameDeltaMs);
                    if (Game.counterTable[0] < 1500 && (Game.keysDown | Game.keysRepeating) == 0x0) {
                        break;
                    }
                    Game.hasPendingAction();
                    break;
                }
                case 7:
                case 8: {
                    if (Game.tickRecoveryTimer()) {
                        setState2(3);
                        break;
                    }
                    break;
                }
                // State 9 takes input without animating the shapes.
                case 9: {
                    handleInput();
                    break;
                }
                case 4: {
                    // Input is checked before animating; once an answer ends the round, the shapes
                    // freeze for the rest of the frame.
                    handleInput();
                    if (!polygonActive) {
                        break;
                    }
                    // A thickness of 0 never pulses. Limits are checked after each step, so a
                    // value can pass its limit by up to one step before the direction flips.
                    if (wideThickness != 0) {
                        if (wideGrowing) {
                            wideThickness += thicknessStep;
                        }
                        else {
                            wideThickness -= thicknessStep;
                        }
                        if (wideThickness >= maxThickness) {
                            wideGrowing = false;
                        }
                        if (wideThickness <= minThickness) {
                            wideGrowing = true;
                        }
                    }
                    if (narrowGrowing) {
                        narrowRadius += narrowRadiusStep;
                    }
                    else {
                        narrowRadius -= narrowRadiusStep;
                    }
                    if (narrowRadius >= maxNarrowRadius) {
                        narrowGrowing = false;
                    }
                    if (narrowRadius <= minNarrowRadius) {
                        narrowGrowing = true;
                    }
                    if (rotateBackward) {
                        // rotationSpeed is in degrees per frame, converted to fixed-point radians;
                        // the angle wraps within the full turn 411774.
                        rotationAngle -= toRadians(intToFixed(rotationSpeed));
                        if (rotationAngle <= 0) {
                            rotationAngle = 411774;
                        }
                    }
                    else {
                        rotationAngle += toRadians(intToFixed(rotationSpeed));
                        if (rotationAngle >= 411774) {
                            rotationAngle = 0;
                        }
                    }
                    // Both shapes are rebuilt from the base polygon, then rotated by the total
                    // angle, so rounding from earlier frames does not build up.
                    buildNarrowPolygon(narrowSides, narrowRadius, startAngle);
                    buildWidePolygon(wideSides, wideRadius, startAngle);
                    rotateNarrowPolygon(rotationAngle, fixedOne);
                    rotateWidePolygon(rotationAngle, fixedOne);
                    moveWidePolygon();
                    // Bounce runs after the move so that the clamp has the final word on the
                    // position.
                    bounceWidePolygon();
                    break;
                }
            }
        }
        if (counter == 2) {
            Game.drawMessageBox(Game.graphics, Game.strings[18]);
            Game.drawTimerDigits();
            // States 7 and 8 fall under the first part of the condition and draw the shapes under
            // the result panel.
            if (Game.lastAction != 2 && Game.lastAction != 1 && Game.lastAction != 0 || Game.lastAction == 7
                    || Game.lastAction == 8) {
                drawLevel2();
            }
            else if (Game.lastAction == 1) {
                Game.drawTitleScreen();
            }
            else if (Game.lastAction == 0) {
                Game.drawCurrentScreen(false);
            }
            else {
                Game.drawNumberPanel(Game.countdown);
            }
            if (Game.lastAction == 7) {
                Game.drawResultPanel(true);
            }
            else if (Game.lastAction == 8) {
                Game.drawResultPanel(false);
            }
            if (Game.lastAction > 0) {
                Game.drawTurnCounter();
            }
        }
        // Releases the tables and vertex arrays; a later phase 0 must reload them before any
        // update or draw.
        if (counter == 3) {
            polygonLevelData = null;
            narrowRadiusSteps = null;
            minThicknesses = null;
            maxThicknesses = null;
            wideThicknesses = null;
            thicknessSteps = null;
            rotationSpeeds = null;
            moveSpeeds = null;
            wideBlinkFlags = null;
            narrowBlinkFlags = null;
            maxSides = null;
            wideVertices = null;
            narrowVertices = null;
        }
    }

    /**
     * Changes the rotating-pieces state and restarts its frame count at -1.
     */
    static final void setState3(final int state) {
        Game.screenTransition = state;
        rotatingFrameCount = -1;
    }

    static final void updateRotatingPieces() {
        Game.handleSelection(0, choiceValues.length);
        if (Game.fastMode) {
            Game.handleBonusKeys(7);
        }
        if ((Game.keysDown & 0x40020) != 0x0) {
            // The answer is correct when the selected choice equals the current target value.
            if (choiceValues[Game.selectedIndex] == targetValues[targetIndex]) {
                Game.endTurn(true);
                setState3(7);
            }
            else {
                Game.endTurn(false);
                setState3(8);
            }
        }
        // The phase advances by the fixedRatio of frame time over rotationPeriod; for example, 50
        // ms with a period of 2000 adds 0.025 of a cycle.
        rotationPhase += fixedRatio((int) Game.frameDeltaMs, rotationPeriod);
        while (rotationPhase > fixedOne) {
            rotationPhase -= fixedOne;
        }
        final int radiusX = intToFixed(128);
        final int radiusY = intToFixed(149);
        for (int i = 0; i < pieceCount; ++i) {
            // Each piece starts from its own base and moves with its direction multiplier, then is
            // wrapped into [0, fixedOne).
            int phase = pieceBaseAngles[i] + rotationPhase * pieceDirections[i];
            while (phase >= fixedOne) {
                phase -= fixedOne;
            }
            while (phase < 0) {
                phase += fixedOne;
            }
            final int offset = pieceOffsets[i];
            // Axis 0 slides the piece across x from 0 to 128 at the fixed height offset*149. Any
            // other axis slides it down y from 0 to 149 at the fixed x offset*128.
            if (pieceAxes[i] == 0) {
                piecePositions[i][0] = fixedToInt(fixedMul(radiusX, phase));
                piecePositions[i][1] = fixedToInt(fixedMul(radiusY, offset));
            }
            else {
                piecePositions[i][0] = fixedToInt(fixedMul(radiusX, offset));
                piecePositions[i][1] = fixedToInt(fixedMul(radiusY, phase));
            }
        }
    }

}
