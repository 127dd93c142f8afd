/**
 * Holds shared state for the rest of the program as static fields, plus 41 constant tables whose
 * rows are all four ints. The class has no methods, so every field is read and written from
 * outside it, and every value lasts as long as the class stays loaded. Declaring it final stops it
 * from being subclassed. The table sizes are recorded in baseLengths. That array, extraBits and
 * lengthSteps are kept parallel to the tables, with one entry per table. Adding, removing or
 * reordering a table therefore needs matching edits in all three arrays.
 */
public final class SpriteDrawer {
    /**
     * Starts at zero. Because it is a long, it can count well past the int limit of about 2.1
     * billion without wrapping.
     */
    static long frameCounter = 0L;

    /**
     * Null until assigned. Java bytes run from -128 to 127, so any read that treats them as
     * unsigned has to mask with 0xFF.
     */
    static byte[] levelData;
    static int bitCount = 0;
    /**
     * Has no initializer, so it starts at zero just like bitCount, which sets zero explicitly.
     */
    static int byteOffset;

    static int blockIndex = 0;
    /**
     * Starts as the empty string rather than null, so calls such as length() or concatenation work
     * on it before any assignment.
     */
    static String enteredCode = "";

    static long gameSeed = 0L;

    /**
     * None of the fields from here to orientation's group has an initializer. The ints start at
     * zero, the arrays and message start as null, and the booleans start as false until something
     * assigns them.
     */
    static int fieldWidth;
    static int counter;
    static int fieldHeight;
    static int[] cameraYs;
    /**
     * A Java two-dimensional array, whose inner rows may have different lengths. It stays null
     * until assigned, so indexing it first throws NullPointerException.
     */
    static boolean[][] collisions;
    static int[] cameraXs;
    static int[] noColls;
    static int[] rowIndex;
    static int[] colls;
    static int[] columnCount;
    static int outPos;
    static int hintLevel;
    static boolean paused;
    /**
     * Both are set to zero explicitly, which is the same value the int default would give.
     */
    static int coinsRemaining = 0;
    static int direction = 0;
    static int gameState;
    /**
     * These byte arrays are null until assigned, like levelData.
     */
    static byte[] levelDataU;
    static byte[] levelDataV;
    static byte[] levelTwStops;
    static byte[] levelDataW;
    static boolean gameOver;
    static String message;
    static int bonusPoints;
    static int orientation;
    static int stepCount;
    static int moveCount;

    /**
     * Has exactly three slots, indices 0 to 2, all zero at start. Using index 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    static int[] bestScores = new int[3];
    /**
     * Has one hundred slots, all false at start. Valid indices run from 0 to 99, and index 100
     * throws ArrayIndexOutOfBoundsException.
     */
    static boolean[] levelFlags = new boolean[100];

    static int historyIndex;
    static boolean solved = false;
    /**
     * No initializer, so it starts at zero.
     */
    static int currentLevel;

    /**
     * Every table row has four ints. The fourth column is zero in every table except
     * transitionsAp. These three rows are also the first three rows of junctionLayouts, layoutE
     * and layoutH.
     */
    static int[][] startLayouts = { { 1, 0, 13, 0 }, { 0, 2, 0, 0 }, { 2, 2, 14, 0 } };
    /**
     * These four rows open layoutA, layoutB, transitionsW, transitionsX and layoutF. Changing them
     * here does not change those tables, because each one holds its own literal copy.
     */
    static int[][] rotationTable = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 } };
    /**
     * Repeats startLayouts and adds two rows. Its five rows in turn open layoutE.
     */
    static int[][] junctionLayouts = { { 1, 0, 13, 0 }, { 0, 2, 0, 0 }, { 2, 2, 14, 0 }, { 3, 0, 1, 0 },
            { 3, 0, 13, 0 } };
    /**
     * Its six rows are the first six rows of layoutF.
     */
    static int[][] layoutA = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 11, 0 }, { 4, 1, 9, 0 } };
    /**
     * Its seven rows open both transitionsW and transitionsX. transitionsW adds two rows after
     * them and transitionsX adds five.
     */
    static int[][] layoutB = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 },
            { 4, 0, 1, 0 }, { 4, 2, 2, 0 }, { 2, 2, 0, 0 } };
    /**
     * Its last two rows are also the last two rows of layoutF.
     */
    static int[][] branchLayouts = { { 0, 0, 3, 0 }, { 2, 0, 1, 0 }, { 2, 2, 2, 0 }, { 0, 2, 0, 0 },
            { 1, 4, 14, 0 }, { 2, 2, 13, 0 } };
    static int[][] layoutE = { { 1, 0, 13, 0 }, { 0, 2, 0, 0 }, { 2, 2, 14, 0 }, { 3, 0, 1, 0 },
            { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 2, 2, 0, 0 } };
    /**
     * Shares its first two rows with levelTableW.
     */
    static int[][] levelTableU = { { 2, 0, 9, 0 }, { 0, 1, 11, 0 }, { 2, 0, 3, 0 }, { 4, 1, 10, 0 },
            { 2, 2, 8, 0 } };
    static int[][] levelTableV = { { 0, 0, 0, 0 }, { 1, 2, 14, 0 }, { 2, 0, 13, 0 }, { 2, 0, 0, 0 },
            { 3, 2, 14, 0 }, { 4, 0, 13, 0 }, { 1, 2, 0, 0 }, { 2, 4, 14, 0 }, { 3, 2, 13, 0 } };
    static int[][] levelTableW = { { 2, 0, 9, 0 }, { 0, 1, 11, 0 }, { 2, 2, 2, 0 }, { 2, 0, 0, 0 },
            { 4, 2, 1, 0 }, { 4, 0, 3, 0 }, { 6, 1, 10, 0 }, { 4, 2, 8, 0 } };
    static int[][] transitionsW = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 },
            { 4, 0, 1, 0 }, { 4, 2, 2, 0 }, { 2, 2, 0, 0 }, { 4, 0, 11, 0 }, { 6, 1, 9, 0 } };
    static int[][] transitionsX = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 },
            { 4, 0, 1, 0 }, { 4, 2, 2, 0 }, { 2, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 4, 1, 0 },
            { 2, 2, 3, 0 }, { 2, 4, 0, 0 }, { 4, 4, 2, 0 } };
    static int[][] layoutF = { { 0, 0, 0, 0 }, { 2, 0, 3, 0 }, { 2, 2, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 11, 0 }, { 4, 1, 9, 0 }, { 1, 4, 14, 0 }, { 2, 2, 13, 0 } };
    /**
     * The first column here includes odd values such as 1 and 3, where most tables use only even
     * values.
     */
    static int[][] transitionsZ = { { 1, 0, 13, 0 }, { 2, 2, 14, 0 }, { 2, 2, 1, 0 }, { 0, 2, 3, 0 },
            { 0, 4, 0, 0 }, { 2, 4, 2, 0 }, { 4, 2, 1, 0 }, { 4, 4, 2, 0 }, { 2, 4, 0, 0 },
            { 3, 6, 14, 0 }, { 4, 4, 13, 0 } };
    static int[][] transitionsAa = { { 2, 0, 9, 0 }, { 0, 1, 11, 0 }, { 2, 2, 2, 0 }, { 4, 0, 1, 0 },
            { 4, 2, 1, 0 }, { 4, 0, 3, 0 }, { 6, 0, 1, 0 }, { 4, 2, 0, 0 }, { 6, 0, 3, 0 },
            { 8, 1, 10, 0 }, { 6, 2, 8, 0 } };
    /**
     * The third column here spans 1 to 7 with no zero.
     */
    static int[][] cellTable = { { 2, 0, 4, 0 }, { 4, 2, 7, 0 }, { 0, 2, 6, 0 }, { 2, 4, 5, 0 },
            { 0, 2, 3, 0 }, { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 4, 2, 3, 0 } };
    static int[][] layoutH = { { 1, 0, 13, 0 }, { 0, 2, 0, 0 }, { 2, 2, 14, 0 }, { 3, 0, 1, 0 },
            { 2, 2, 12, 0 }, { 4, 2, 1, 0 }, { 4, 2, 14, 0 }, { 5, 0, 1, 0 }, { 4, 2, 12, 0 } };
    static int[][] transitionsAd = { { 2, 0, 1, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 8, 0, 1, 0 },
            { 0, 2, 2, 0 }, { 2, 2, 2, 0 }, { 4, 0, 3, 0 }, { 6, 0, 3, 0 }, { 8, 0, 3, 0 },
            { 2, 2, 1, 0 }, { 4, 2, 1, 0 }, { 4, 2, 0, 0 }, { 8, 2, 1, 0 } };
    static int[][] transitionsAe = { { 2, 0, 1, 0 }, { 0, 2, 2, 0 }, { 2, 2, 1, 0 }, { 2, 0, 3, 0 },
            { 4, 1, 10, 0 }, { 2, 2, 8, 0 }, { 6, 0, 9, 0 }, { 6, 2, 10, 0 }, { 6, 0, 3, 0 },
            { 8, 0, 1, 0 }, { 8, 0, 3, 0 }, { 6, 2, 0, 0 } };
    static int[][] angleTable = { { 0, 0, 0, 0 }, { 1, 2, 14, 0 }, { 2, 0, 13, 0 }, { 3, 2, 14, 0 },
            { 3, 2, 1, 0 }, { 0, 4, 12, 0 }, { 2, 4, 1, 0 }, { 2, 4, 14, 0 }, { 3, 2, 13, 0 } };
    static int[][] transitionsAg = { { 0, 0, 0, 0 }, { 2, 0, 0, 0 }, { 0, 2, 2, 0 }, { 2, 0, 4, 0 },
            { 4, 2, 2, 0 }, { 4, 2, 7, 0 }, { 0, 4, 2, 0 }, { 2, 4, 7, 0 }, { 4, 2, 4, 0 },
            { 4, 2, 3, 0 }, { 0, 4, 0, 0 }, { 2, 4, 0, 0 } };
    static int[][] transitionsAh = { { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 2, 2, 0, 0 }, { 0, 3, 8, 0 },
            { 2, 4, 10, 0 }, { 2, 4, 2, 0 }, { 4, 2, 3, 0 }, { 6, 3, 10, 0 }, { 4, 4, 8, 0 },
            { 4, 4, 1, 0 }, { 3, 6, 14, 0 }, { 4, 4, 13, 0 } };
    static int[][] transitionsAi = { { 0, 0, 0, 0 }, { 2, 0, 0, 0 }, { 4, 0, 0, 0 }, { 0, 0, 3, 0 },
            { 2, 0, 3, 0 }, { 4, 0, 3, 0 }, { 6, 0, 3, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 6, 2, 1, 0 }, { 0, 4, 2, 0 }, { 2, 4, 2, 0 }, { 4, 2, 3, 0 }, { 6, 4, 2, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 4, 4, 0, 0 } };
    /**
     * These 20 rows are exactly the first 20 rows of transitionsAo, which adds 8 more for a total
     * of 28.
     */
    static int[][] transitionsAj = { { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 8, 3, 10, 0 },
            { 6, 4, 8, 0 }, { 6, 6, 13, 0 }, { 5, 8, 14, 0 }, { 0, 5, 8, 0 }, { 2, 6, 10, 0 },
            { 2, 2, 0, 0 }, { 6, 2, 1, 0 }, { 2, 4, 2, 0 }, { 4, 2, 3, 0 }, { 6, 4, 2, 0 },
            { 4, 4, 1, 0 }, { 4, 4, 0, 0 }, { 2, 6, 2, 0 }, { 4, 4, 3, 0 }, { 6, 4, 3, 0 },
            { 4, 6, 1, 0 }, { 6, 6, 1, 0 } };
    /**
     * The only table with negative entries. The value -2 appears in both the first and second
     * columns, so any code that uses these as indices must allow for it.
     */
    static int[][] transitionsAk = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 0, 2, 2, 0 }, { 2, 0, 3, 0 },
            { 4, 2, 2, 0 }, { 2, 2, 1, 0 }, { 2, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 },
            { 4, 2, 3, 0 }, { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 0, 0, 2, 0 }, { 2, -2, 1, 0 },
            { 2, 0, 2, 0 }, { 6, 0, 1, 0 }, { 6, 2, 2, 0 }, { 4, 2, 0, 0 }, { -2, 2, 0, 0 },
            { -2, 4, 2, 0 }, { 0, 4, 1, 0 }, { 2, 4, 3, 0 }, { 2, 6, 0, 0 }, { 4, 4, 3, 0 } };
    static int[][] transitionsAl = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 1, 2, 14, 0 }, { 2, 0, 13, 0 },
            { 3, 2, 14, 0 }, { 4, 0, 13, 0 }, { 1, 2, 0, 0 }, { 0, 4, 12, 0 }, { 2, 4, 14, 0 },
            { 3, 2, 13, 0 }, { 4, 4, 14, 0 }, { 2, 4, 1, 0 }, { 4, 4, 1, 0 } };
    static int[][] transitionsAm = { { 3, 0, 1, 0 }, { 1, 0, 13, 0 }, { 2, 2, 14, 0 }, { 2, 2, 12, 0 },
            { 4, 2, 14, 0 }, { 0, 2, 0, 0 }, { 4, 2, 1, 0 }, { 1, 4, 14, 0 }, { 2, 2, 13, 0 },
            { 3, 4, 14, 0 }, { 4, 2, 13, 0 }, { 3, 4, 1, 0 } };
    static int[][] transitionsAn = { { 0, 0, 0, 0 }, { 2, 0, 0, 0 }, { 0, 2, 2, 0 }, { 2, 0, 4, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 7, 0 }, { 4, 0, 3, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 0, 4, 2, 0 }, { 2, 4, 7, 0 }, { 2, 4, 2, 0 }, { 4, 2, 4, 0 }, { 4, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 } };
    static int[][] transitionsAo = { { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 8, 3, 10, 0 }, { 6, 4, 8, 0 },
            { 6, 6, 13, 0 }, { 5, 8, 14, 0 }, { 0, 5, 8, 0 }, { 2, 6, 10, 0 }, { 2, 2, 0, 0 },
            { 6, 2, 1, 0 }, { 2, 4, 2, 0 }, { 4, 2, 3, 0 }, { 6, 4, 2, 0 }, { 4, 4, 1, 0 },
            { 4, 4, 0, 0 }, { 2, 6, 2, 0 }, { 4, 4, 3, 0 }, { 6, 4, 3, 0 }, { 4, 6, 1, 0 },
            { 6, 6, 1, 0 }, { 5, 0, 13, 0 }, { 6, 2, 14, 0 }, { 8, 5, 10, 0 }, { 6, 6, 8, 0 },
            { 3, 8, 14, 0 }, { 4, 6, 13, 0 }, { 0, 3, 8, 0 }, { 2, 4, 10, 0 } };
    /**
     * The only table with a non-zero fourth column. Four rows carry 1 there: {2,2,7,1}, {4,0,4,1},
     * {0,4,5,1} and {4,4,7,1}.
     */
    static int[][] transitionsAp = { { 2, 0, 1, 0 }, { 4, 0, 1, 0 }, { 0, 0, 3, 0 }, { 2, 2, 7, 1 },
            { 2, 2, 2, 0 }, { 4, 0, 4, 1 }, { 4, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 0, 2, 3, 0 }, { 0, 4, 5, 1 }, { 2, 4, 2, 0 }, { 4, 4, 7, 1 }, { 4, 4, 2, 0 },
            { 0, 4, 0, 0 }, { 4, 4, 1, 0 } };
    /**
     * The first twelve rows match transitionsAs. The two tables differ only in their last two
     * rows.
     */
    static int[][] transitionsAq = { { 2, 0, 1, 0 }, { 4, 0, 1, 0 }, { 0, 0, 3, 0 }, { 2, 2, 2, 0 },
            { 4, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 }, { 0, 2, 3, 0 }, { 2, 4, 2, 0 },
            { 4, 4, 2, 0 }, { 0, 4, 0, 0 }, { 4, 4, 1, 0 }, { 0, 0, 6, 0 }, { 4, 4, 7, 0 } };
    /**
     * These 24 rows open transitionsAt, transitionsAw, transitionsAy, transitionsAz and
     * transitionsAA, which add 4, 6, 4, 16 and 20 rows respectively.
     */
    static int[][] transitionsAr = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 2, 0 }, { 6, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 4, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 }, { 4, 4, 2, 0 }, { 6, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 6, 4, 1, 0 }, { 0, 6, 2, 0 }, { 2, 4, 3, 0 },
            { 4, 4, 3, 0 }, { 6, 6, 2, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 } };
    static int[][] transitionsAs = { { 2, 0, 1, 0 }, { 4, 0, 1, 0 }, { 0, 0, 3, 0 }, { 2, 2, 2, 0 },
            { 4, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 }, { 0, 2, 3, 0 }, { 2, 4, 2, 0 },
            { 4, 4, 2, 0 }, { 0, 4, 0, 0 }, { 4, 4, 1, 0 }, { 2, 0, 4, 0 }, { 4, 2, 4, 0 } };
    static int[][] transitionsAt = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 2, 0 }, { 6, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 4, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 }, { 4, 4, 2, 0 }, { 6, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 6, 4, 1, 0 }, { 0, 6, 2, 0 }, { 2, 4, 3, 0 },
            { 4, 4, 3, 0 }, { 6, 6, 2, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 },
            { 2, 0, 4, 0 }, { 6, 2, 7, 0 }, { 2, 6, 7, 0 }, { 4, 6, 5, 0 } };
    /**
     * The first column mixes odd and even values, and the third column is mostly 13 or 14.
     */
    static int[][] transitionsAu = { { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 4, 2, 1, 0 }, { 2, 2, 13, 0 },
            { 3, 4, 14, 0 }, { 4, 2, 13, 0 }, { 5, 4, 14, 0 }, { 1, 4, 0, 0 }, { 5, 4, 1, 0 },
            { 1, 4, 13, 0 }, { 2, 6, 14, 0 }, { 3, 4, 13, 0 }, { 4, 6, 14, 0 }, { 5, 4, 13, 0 },
            { 6, 6, 14, 0 }, { 0, 6, 0, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 } };
    static int[][] transitionsAv = { { 3, 0, 13, 0 }, { 4, 2, 14, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 6, 2, 1, 0 }, { 0, 2, 3, 0 }, { 0, 4, 5, 0 }, { 2, 4, 2, 0 }, { 4, 4, 2, 0 },
            { 6, 4, 7, 0 }, { 6, 2, 3, 0 }, { 0, 4, 0, 0 }, { 4, 4, 1, 0 }, { 4, 4, 0, 0 },
            { 0, 6, 2, 0 }, { 2, 6, 7, 0 }, { 2, 4, 3, 0 }, { 4, 6, 2, 0 }, { 6, 4, 4, 0 },
            { 6, 4, 3, 0 }, { 2, 6, 1, 0 }, { 2, 6, 0, 0 }, { 6, 6, 1, 0 }, { 3, 8, 14, 0 },
            { 4, 6, 13, 0 } };
    static int[][] transitionsAw = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 2, 0 }, { 6, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 4, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 }, { 4, 4, 2, 0 }, { 6, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 6, 4, 1, 0 }, { 0, 6, 2, 0 }, { 2, 4, 3, 0 },
            { 4, 4, 3, 0 }, { 6, 6, 2, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 },
            { 2, 0, 4, 0 }, { 2, 0, 6, 0 }, { 4, 4, 7, 0 }, { 6, 2, 4, 0 }, { 2, 4, 4, 0 },
            { 4, 6, 7, 0 } };
    /**
     * The only table that uses 15 in the third column. Across all tables, that column stays within
     * 0 to 15.
     */
    static int[][] transitionsAx = { { 2, 0, 0, 0 }, { 2, 2, 2, 0 }, { 4, 0, 3, 0 }, { 2, 2, 1, 0 },
            { 4, 2, 1, 0 }, { 6, 2, 1, 0 }, { 0, 2, 15, 0 }, { 1, 4, 12, 0 }, { 3, 4, 14, 0 },
            { 4, 2, 13, 0 }, { 5, 4, 14, 0 }, { 6, 2, 13, 0 }, { 3, 4, 1, 0 }, { 5, 4, 1, 0 },
            { 0, 6, 12, 0 }, { 2, 6, 14, 0 }, { 3, 4, 13, 0 }, { 4, 6, 14, 0 }, { 5, 4, 13, 0 },
            { 6, 6, 14, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 }, { 2, 8, 2, 0 },
            { 4, 8, 1, 0 }, { 4, 8, 2, 0 } };
    static int[][] transitionsAy = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 2, 0 }, { 6, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 4, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 }, { 4, 4, 2, 0 }, { 6, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 6, 4, 1, 0 }, { 0, 6, 2, 0 }, { 2, 4, 3, 0 },
            { 4, 4, 3, 0 }, { 6, 6, 2, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 },
            { 0, 0, 6, 0 }, { 4, 2, 5, 0 }, { 2, 4, 4, 0 }, { 6, 6, 7, 0 } };
    /**
     * Identical to the first 40 rows of transitionsAA. In both tables, the first two columns reach
     * as high as 8.
     */
    static int[][] transitionsAz = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 2, 0 }, { 6, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 4, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 }, { 4, 4, 2, 0 }, { 6, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 6, 4, 1, 0 }, { 0, 6, 2, 0 }, { 2, 4, 3, 0 },
            { 4, 4, 3, 0 }, { 6, 6, 2, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 },
            { 8, 0, 1, 0 }, { 8, 2, 2, 0 }, { 6, 2, 0, 0 }, { 8, 4, 2, 0 }, { 8, 4, 1, 0 },
            { 8, 4, 3, 0 }, { 8, 6, 1, 0 }, { 8, 6, 3, 0 }, { 8, 8, 1, 0 }, { 0, 8, 2, 0 },
            { 2, 8, 1, 0 }, { 2, 6, 3, 0 }, { 4, 8, 1, 0 }, { 4, 6, 3, 0 }, { 4, 8, 0, 0 },
            { 6, 6, 3, 0 } };
    static int[][] transitionsAA = { { 0, 0, 0, 0 }, { 4, 0, 1, 0 }, { 6, 0, 1, 0 }, { 0, 2, 2, 0 },
            { 2, 0, 3, 0 }, { 4, 2, 2, 0 }, { 6, 2, 2, 0 }, { 2, 2, 1, 0 }, { 4, 2, 1, 0 },
            { 4, 2, 0, 0 }, { 0, 4, 2, 0 }, { 2, 2, 3, 0 }, { 4, 4, 2, 0 }, { 6, 2, 3, 0 },
            { 2, 4, 1, 0 }, { 4, 4, 1, 0 }, { 6, 4, 1, 0 }, { 0, 6, 2, 0 }, { 2, 4, 3, 0 },
            { 4, 4, 3, 0 }, { 6, 6, 2, 0 }, { 2, 6, 1, 0 }, { 4, 6, 1, 0 }, { 4, 6, 0, 0 },
            { 8, 0, 1, 0 }, { 8, 2, 2, 0 }, { 6, 2, 0, 0 }, { 8, 4, 2, 0 }, { 8, 4, 1, 0 },
            { 8, 4, 3, 0 }, { 8, 6, 1, 0 }, { 8, 6, 3, 0 }, { 8, 8, 1, 0 }, { 0, 8, 2, 0 },
            { 2, 8, 1, 0 }, { 2, 6, 3, 0 }, { 4, 8, 1, 0 }, { 4, 6, 3, 0 }, { 4, 8, 0, 0 },
            { 6, 6, 3, 0 }, { 4, 2, 4, 0 }, { 6, 4, 7, 0 }, { 4, 6, 7, 0 }, { 6, 4, 4, 0 } };

    // Number of rows in each of the tables above, in declaration order.
    static int[] baseLengths = { 3, 4, 5, 6, 7, 6, 7, 5, 9, 8, 9, 12, 8, 11, 11, 8, 9, 13, 12, 9, 12, 12,
            17, 20, 24, 13, 12, 16, 28, 16, 14, 24, 14, 28, 18, 25, 30, 26, 28, 40, 44 };
    /**
     * There is one entry per table, in declaration order, so index i belongs to the table whose
     * row count is baseLengths[i]. For example, index 24 is transitionsAk: it has 24 rows,
     * extraBits[24] is 4 and lengthSteps[24] is 4. Values range from 2 to 8.
     */
    static int[] extraBits = { 2, 2, 3, 4, 4, 2, 4, 4, 4, 6, 6, 4, 4, 4, 8, 4, 5, 8, 8, 3,
            4, 6, 6, 8, 4, 4, 4, 4, 8, 4, 4, 6, 4, 6, 6, 6, 6, 6, 6, 8, 8 };
    /**
     * Another 41-entry parallel array, with every value even, from 2 to 8. It differs from
     * extraBits at several indices. At index 2 (junctionLayouts), for example, extraBits is 3 but
     * this array is 2, and at index 14 (transitionsAa) extraBits is 8 but this array is 2.
     */
    static int[] lengthSteps = { 2, 2, 2, 2, 2, 4, 2, 2, 4, 2, 2, 4, 4, 6, 2, 4, 2, 2, 2, 4,
            4, 6, 4, 8, 4, 4, 4, 4, 8, 4, 4, 6, 4, 6, 6, 8, 6, 8, 6, 8, 8 };
}
