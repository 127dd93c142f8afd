/*
 * Holds a large pool of package-visible static state shared across the program: fixed tables of
 * four-integer layout rows, growth pairs, primes, name lists, index groups and colour values, plus
 * many counters, buffers and flags that start unset or at defaults chosen in the static
 * initializer. Any class in the package can read or overwrite these fields, so a value set here
 * may have been changed elsewhere before it is read. The piecewise lookups interpolateByte,
 * interpolateShort and interpolateInt share one method: scan ascending thresholds to find the
 * segment holding the input, then hand that segment to interpolateLong for the linear step. The
 * two tab painters fill a fixed-height rectangle through Renderer.graphics and may outline it.
 */
import java.util.Random;

public final class SpriteDrawer {
   static byte[] levelData;
   static int blockTypeP1 = 0;
   static boolean scoreSubmitted;
   /**
    * Every layout row in the tables below holds four ints, and the fourth is 0 in every row shown.
    * Rows per table run from three to nine, so code walking a layout must use its own length, not
    * a fixed count.
    */
   static int[][] levelDataP1 = new int[][]{{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}};
   static int[][] levelDataP2 = new int[][]{{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}};
   static int[][] levelDataP3 = new int[][]{{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {3, 0, 13, 0}};
   static int[][] levelDataP4 = new int[][]{{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {2, 0, 11, 0}, {4, 1, 9, 0}};
   static int[][] levelDataP5 = new int[][]{
      {0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {4, 0, 1, 0}, {4, 2, 2, 0}, {2, 2, 0, 0}
   };
   static int[][] levelDataP6 = new int[][]{{0, 0, 3, 0}, {2, 0, 1, 0}, {2, 2, 2, 0}, {0, 2, 0, 0}, {1, 4, 14, 0}, {2, 2, 13, 0}};
   static int[][] levelDataP7 = new int[][]{
      {1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {3, 0, 13, 0}, {4, 2, 14, 0}, {2, 2, 0, 0}
   };
   static int[][] levelDataP8 = new int[][]{{2, 0, 9, 0}, {0, 1, 11, 0}, {2, 0, 3, 0}, {4, 1, 10, 0}, {2, 2, 8, 0}};
   static int[][] levelDataP9 = new int[][]{
      {0, 0, 0, 0}, {1, 2, 14, 0}, {2, 0, 13, 0}, {2, 0, 0, 0}, {3, 2, 14, 0}, {4, 0, 13, 0}, {1, 2, 0, 0},
      {2, 4, 14, 0}, {3, 2, 13, 0}
   };
   static int[][] levelDataP10 = new int[][]{{2, 0, 9, 0}, {0, 1, 11, 0}, {2, 2, 2, 0}, {2, 0, 0, 0}, {4, 2, 1, 0}, {4, 0, 3, 0}, {6, 1, 10, 0}, {4, 2, 8, 0}};
   static int[][] levelDataP11 = new int[][]{
      {0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {4, 0, 1, 0}, {4, 2, 2, 0}, {2, 2, 0, 0}, {4, 0, 11, 0},
      {6, 1, 9, 0}
   };
   static int[][] levelDataP12 = new int[][]{
      {0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {2, 0, 11, 0}, {4, 1, 9, 0}, {1, 4, 14, 0}, {2, 2, 13, 0}
   };
   static int[][] levelDataP13 = new int[][]{{2, 0, 4, 0}, {4, 2, 7, 0}, {0, 2, 6, 0}, {2, 4, 5, 0}, {0, 2, 3, 0}, {2, 4, 1, 0}, {4, 4, 1, 0}, {4, 2, 3, 0}};
   static int[][] levelDataP14 = new int[][]{
      {1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {2, 2, 12, 0}, {4, 2, 1, 0}, {4, 2, 14, 0},
      {5, 0, 1, 0}, {4, 2, 12, 0}
   };
   static int[][] levelDataP15 = new int[][]{{0, 0, 0, 0}, {1, 2, 14, 0}, {2, 0, 13, 0}, {3, 2, 14, 0}, {3, 2, 1, 0}, {0, 4, 12, 0}, {2, 4, 1, 0}, {2, 4, 14, 0}, {3, 2, 13, 0}};
   // All layout tables by layout number; those not declared above are SpriteDrawer.java's
   static int[][][] levelDataPP = new int[][][]{
      levelDataP1,
      levelDataP2,
      levelDataP3,
      levelDataP4,
      levelDataP5,
      levelDataP6,
      levelDataP7,
      levelDataP8,
      levelDataP9,
      levelDataP10,
      levelDataP11,
      transitionsX,
      levelDataP12,
      transitionsZ,
      transitionsAa,
      levelDataP13,
      levelDataP14,
      transitionsAd,
      transitionsAe,
      levelDataP15,
      transitionsAg,
      transitionsAh,
      transitionsAi,
      transitionsAj,
      transitionsAk,
      transitionsAl,
      transitionsAm,
      transitionsAn,
      transitionsAo,
      transitionsAp,
      transitionsAq,
      transitionsAr,
      transitionsAs,
      transitionsAt,
      transitionsAu,
      transitionsAv,
      transitionsAw,
      transitionsAx,
      transitionsAy,
      transitionsAz,
      transitionsAA
   };
   static int crcValue = -1;
   static byte[] levelData4;
   static byte[] levelData5;
   static byte[] levelData6;
   static byte[] levelData7;
   static byte[] levelData8;
   static int value1 = 0;
   static int[][] boardState;
   static int[] slotTypes;
   static int selectedColumn;
   static int columnCount;
   static int[][] playerState;
   static int highlightOffset;
   static int valueRange;
   static int menuSelect = 0;
   static byte[][] mazeGrid;
   static int[][] rotationMatrix;
   static int[] headingAngles;
   static int[] mazePosition;
   static int[] smoothPosition;
   /**
    * Three groups of two-int pairs of differing lengths (14, 4 and 2). Being final only fixes the
    * outer reference; the inner arrays can still be written.
    */
   static final int[][][] levelCurves = new int[][][]{
      {
         {2, 1},
         {3, 1},
         {2, 2},
         {5, 1},
         {3, 2},
         {4, 2},
         {3, 3},
         {5, 2},
         {4, 3},
         {7, 2},
         {5, 3},
         {4, 4},
         {9, 2},
         {10, 2}
      },
      {
         {2, 1},
         {4, 1},
         {8, 1},
         {16, 1}
      },
      {
         {4, 1},
         {16, 1}
      }
   };
   static byte[] levelDataP;
   static byte[] levelData127;
   static byte[] levelDataA;
   static byte[] levelDataB;
   static byte[] levelDataC;
   static byte[] levelDataD;
   static byte[] levelDataE;
   /**
    * Six int constants held as a final reference; the elements themselves remain writable.
    */
   static final int[] levelData47 = new int[]{16711680, '\uff00', 255, 16776960, 16711935, 16744448};
   static int[] indexTable;
   static int difficulty3;
   static int difficulty5;
   static int difficulty8;
   static int[] levelData12;
   static int levelData39;
   static int levelData40;
   static int levelData56;
   static int levelData57;
   static int levelData58;
   static int levelData54;
   static int levelData53;
   static int levelData51;
   static byte levelData28;
   static byte levelData29;
   static byte levelData30;
   static byte levelData31;
   static short levelData37 = 2;
   static byte levelData3 = 2;
   static byte[] levelData38;
   static byte[] levelData43;
   static byte[] levelData44;
   static byte[] levelData45;
   static short[] shorts1;
   static byte[] bytes1;
   /**
    * Eight ascending values from 1 to 1000.
    */
   static int[] levelData50 = new int[]{1, 5, 10, 25, 50, 100, 500, 1000};
   /**
    * Nine entries where 0 through 7 are followed by a trailing 0, so index 8 maps back to 0.
    */
   static int[] levelData49 = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 0};
   static int levelData4b = 0;
   static byte[] levelData6b;
   static byte[] levelData7b;
   static byte[] levelData8b;
   static byte[] levelDataF;
   static byte[] levelDataG;
   static byte[] levelDataH;
   static int difficulty11;
   static int[] values1;
   static int[] values2;
   static int[] values3;
   static boolean[] flags1;
   static int[] values4;
   static int value2;
   static int value3;
   static boolean flag1;
   static int value4;
   static int value5;
   static int value6;
   static int value7;
   static int value8;
   static int value9 = 0;
   static boolean flag2;
   static boolean flag3;
   static int value10;
   static byte[] bytes2;
   static short[] shorts2;
   static byte[] bytes3;
   static byte[] bytes4;
   static byte[] bytes5;
   static byte[] bytes6;
   static byte[] bytes7;
   static byte[] bytes8;
   static byte[] bytes9;
   static byte[] bytes10;
   static String text1 = "";
   static boolean flag4;
   static int[] values5;
   static int[] values6;
   static int[] values7;
   static int[] values8;
   static int[] values9;
   static int[] values10;
   static int[] values11;
   static String[] texts1;
   static int value11;
   static int[] values12;
   static int[] values13;
   static int[] values14;
   static int value12;
   static int value13;
   static int value14;
   static int[] values15;
   static int value15;
   /**
    * All 46 primes below 200, in ascending order.
    */
   static final short[] primes = new short[]{
      2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109,
      113, 127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181, 191, 193, 197, 199
   };
   /**
    * One shared generator; every caller draws from the same sequence, so extra draws anywhere
    * change the values seen later by all other callers.
    */
   static Random random = new Random();
   static int value16 = 62;
   static int value17 = 2;
   static int value18 = 20;
   static int value19 = 10;
   static int value20 = 80;
   static int value21 = 1966080;
   static int value22 = 10;
   static int value23 = -1;
   static int value24 = -1;
   static byte[] bytes11;
   static byte[] bytes12;
   static byte[] bytes13;
   static byte[] bytes14;
   static int[] values16;
   static short[] shorts3;
   static short[] shorts4;
   static short[] shorts5;
   static short[] shorts6;
   static int value25;
   static boolean flag5;
   static int value26;
   static int value27;
   static int value28;
   static final int[] values17;
   static final int[][] table1;
   static final int[] values18;
   static int value29;
   static int value30;
   static int[] values19;
   static int[] values20;
   static int[] values21;
   static int[] values22;
   static int[] values23;
   static int[] values24;
   static int[] values25;
   static int[] values26;
   static int[] values27;
   static int[] values28;
   static boolean[] flags2;
   static int[] values29;
   static boolean[] flags3;
   static byte[] bytes15;
   static byte[] bytes16;
   static byte[] bytes17;
   static byte[] bytes18;
   static byte[] bytes19;
   static byte[] bytes20;
   static byte[] bytes21;
   static byte[] bytes22;
   static byte[] bytes23;
   static byte[] bytes24;
   static byte[] bytes25;
   static byte[] bytes26;
   static byte[] bytes27;
   static byte[] bytes28;
   static byte[] bytes29;
   static int value31;
   static int value32;
   static int value33;
   static String text2;
   static int[] values30;
   static String text3;
   static int value34;
   static int value35;
   static boolean flag6;
   static byte[] bytes30;
   static byte[] bytes31;
   static byte[] bytes32;
   static short[] shorts7;
   static int value36;
   static int value37;
   static int value38;
   static int value39;
   static int value40;
   static int value41;
   static int value42;
   static int value43;
   static int value44;
   static int value45;
   static long longValue1;
   static long longValue2;
   static int[][] table2;
   static String text4;
   static String text5;
   static boolean flag7;
   static boolean flag8;
   static long longValue3;
   static byte[] bytes33;
   static byte[] bytes34;
   static byte[] bytes35;
   static byte[] bytes36;
   static byte[] bytes37;
   static int[] values31;
   static int[][] table3;
   static boolean[][] flagGrid1;
   static int value46;
   static int value47;
   static int value48;
   static int value49;
   static int value50;
   static int value51;
   static int value52;
   static int value53;
   static int value54;
   static int value55;
   static int value56;
   static int value57;
   static int value58;
   static int value59;
   static int value60;
   static int value61;
   static int value62;
   static int value63;
   static int value64;
   static int value65;
   static int value66;
   static int value67;
   static int value68;
   static int value69;
   static byte[] bytes38;
   static byte[] bytes39;
   static byte[] bytes40;
   static byte[] bytes41;
   static byte[] bytes42;
   static short[] shorts8;
   static byte[] bytes43;
   static short[] shorts9;
   static byte[] bytes44;
   static byte[][][] byteLayers;
   static int value70;
   static int[][] table4;
   static String[] texts2;
   static int value71;
   static int value72;
   static int value73;
   static int value74;
   static int value75;
   static int value76;
   static boolean[] flags4;
   static boolean[] flags5;
   static boolean[] flags6;
   static int value77;
   static int value78;
   static int[] values32;
   static int[] values33;
   static int[][] table5;
   static int[] values34;
   static int value79;
   static int value80;
   static long longValue4;
   static long longValue5;
   static byte[] bytes45;
   static byte[] bytes46;
   static byte[] bytes47;
   static byte[] bytes48;
   static int value81;
   static int value82;
   static int value83;
   static int value84;
   static int value85;
   static boolean flag9;
   static int value86;
   static int value87;
   static long longValue6;
   static int fraction41;
   static int fraction9412;
   static int value88;
   static int value89;
   static int value90;
   static int value91;
   static String[] maleNames;
   static String[] femaleNames;
   static int[] indexGroup1;
   static int[] indexGroup2;
   static int[] indexGroup3;
   static int[] indexGroup4;
   static int[] indexGroup5;
   static int[] indexGroup6;
   static int[] indexGroup7;
   static int[] indexGroup8;
   static int[] indexGroup9;
   static String[] texts3;
   static boolean[] flags7;
   static int[] values35;
   static int[] values36;
   static int[] values37;
   static int[] values38;
   static int[] values39;
   static int[] values40;
   static int[] values41;
   static int[] values42;
   static int[] values43;
   static int[] values44;
   static int value92;
   static int value93;
   static int value94;
   static byte[] bytes49;
   static byte[] bytes50;
   static byte[] bytes51;
   static byte[] bytes52;
   static byte[] bytes53;
   static byte[] bytes54;
   static byte[] bytes55;
   static byte[] bytes56;
   static byte[] bytes57;
   static byte[] bytes58;
   static byte[] bytes59;
   static int value95;
   static int value96;
   static long longValue7;
   static int value97;
   static int value98;
   static int value99;
   static int value100;
   static String text6;
   static int value101;
   static byte[] bytes60;
   static byte[] bytes61;
   static byte[] bytes62;
   static byte[] bytes63;
   static byte[] bytes64;
   static byte[] bytes65;
   static byte[] bytes66;
   static int value102;
   static String[][] textTable;
   static String[] texts4;
   static int[] values45;
   static int[] values46;
   static String[] texts5;
   static int value103;
   static boolean flag10;
   static boolean flag11;
   static int value104;
   static int value105;
   static int value106;
   static byte[] bytes67;
   static byte[] bytes68;
   static byte[] bytes69;
   static int value107;
   static int[][] table6;
   static int value108;
   static int[] values47;
   static int value109;
   static int value110;
   static int value111;
   static int value112;
   static byte[] bytes70;
   static byte[] bytes71;
   static int[] values48;
   static byte[] bytes72;
   static int value113;
   static int value114;
   static int value115;
   static String text7;
   static String[] texts6;
   static int value116;
   static int value117;
   static byte[] bytes73;
   static byte[] bytes74;
   static byte[] bytes75;
   static byte[] bytes76;
   static byte[] bytes77;
   static byte[] bytes78;
   static byte[] bytes79;
   static byte[] bytes80;
   static byte[] bytes81;
   static byte[] bytes82;
   static byte[] bytes83;
   static int value118;
   static int value119;
   static int value120;
   static int value121;
   static int value122;
   static int value123;
   static int value124;
   static int value125;
   static int value126;
   static int value127;
   static int value128;
   static int value129;
   static int[][] table7;
   static int value130;
   static int value131;
   static int value132;
   static int value133;
   static int value134;
   static int value135;
   static int value136;
   static int value137;
   static int[][] table8;
   static int[][] table9;
   static boolean flag12;
   static boolean flag13;
   static boolean flag14;
   static int value138;
   static int value139;
   static int value140;
   static int value141;
   static int value142;
   static boolean flag15;
   static byte[] bytes84;
   static byte[] bytes85;
   static byte[] bytes86;
   static byte[] bytes87;
   static int value143;
   static int value144;
   static int[][] table10;
   static int[][] table11;
   static int[] values49;
   static int[] lightColors;
   static int[] darkColors;
   static int[] values50;
   static int value145;
   static int[] values51;
   static int[] values52;
   static int[] values53;
   static int[] values54;
   static int value146;
   static boolean flag16;
   static int value147;
   static final int fraction0;
   static final int fraction100;
   static final int fraction15;
   static final int fraction60;
   static final int fraction5;
   /**
    * Public and not final, so it is written once by the static initializer from intToFixed(1) but
    * can be overwritten by any class afterwards.
    */
   public static int fixedOne;
   static int value148;
   static Object[] objects;
   static int[] values55;
   static long[] longs1;
   static Handle handle1;
   static int value149;
   static Handle handle2;
   static int value150;
   static Handle handle3;
   static int value151;
   static int value152;
   static int value153;
   static int value154;
   static int value155;
   static int value156;
   static int value157;
   static int value158;
   static int value159;
   static int value160;
   static int value161;
   static int value162;
   static int value163;
   static int value164;

   static {
      // These two local arrays and the later steps and offsets arrays exist only inside the
      // initializer and are not stored in any field.
      int[] largeSizes = new int[]{18, 24};
      int[] smallSizes = new int[]{9, 12};
      shorts4 = new short[135];
      shorts5 = new short[9];
      shorts6 = new short[9];
      value25 = -1;
      flag5 = false;
      value26 = 0;
      value27 = -1;
      // Sixteen entries mixing 9 to 17 with smaller values; table1 next splits 0 to 13 into a
      // group of nine and a group of five.
      values17 = new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 4, 6, 2, 7, 8, 1, 0};
      table1 = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8}, {9, 10, 11, 12, 13}};
      values18 = new int[]{0, 1, 2, 3};
      value31 = 0;
      value32 = 0;
      value33 = 0;
      value34 = 0;
      value35 = 20;
      flag6 = false;
      text4 = "";
      text5 = "";
      values31 = new int[]{0, 0, 0, 0};
      // A 3 by 3 int grid and the matching 3 by 3 boolean grid below start all zero and all false.
      table3 = new int[][]{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
      flagGrid1 = new boolean[][]{{false, false, false}, {false, false, false}, {false, false, false}};
      value63 = 2;
      value64 = 3;
      value65 = 3;
      value66 = 4;
      value67 = 2;
      value68 = 500;
      value69 = 8;
      value71 = 0;
      value72 = 1;
      value85 = 0;
      // These values come from fixedRatio, which must be callable during class initialization
      // because it runs here before the class is fully set up.
      fraction41 = fixedRatio(41, 100);
      fraction9412 = fixedRatio(9412, 10000);
      // Twenty male and twenty female names; any random pick must use each array's own length.
      maleNames = new String[]{
         "Adam", "Abel", "Alex", "Andy", "Tony", "Paul", "Jim", "Ken", "John", "Jack", "Luke", "Mike", "Carl", "Lee", "Leo", "Rex", "Mark", "Mars", "Joe", "Sam"
      };
      femaleNames = new String[]{
         "Abby", "Ada", "Amy", "Rose", "Anna", "Cami", "Lucy", "Emma", "Eve", "Cora", "Gina", "Dana", "Dany", "Hebe", "Jane", "Ella", "Jill", "Sue", "Lisa", "Elsa"
      };
      // Groups one to eight together cover 0 to 59 with no gaps or overlap, and group nine covers
      // 60 to 73 but lists 66 to 73 before 60 to 65.
      indexGroup1 = new int[]{0, 1, 2, 3, 4, 5, 6};
      indexGroup2 = new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
      indexGroup3 = new int[]{20, 21, 22, 23};
      indexGroup4 = new int[]{24, 25, 26, 27, 28, 29, 30, 31, 32};
      indexGroup5 = new int[]{33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45};
      indexGroup6 = new int[]{46, 47};
      indexGroup7 = new int[]{48, 49, 50, 51, 52, 53, 54, 55};
      indexGroup8 = new int[]{56, 57, 58, 59};
      indexGroup9 = new int[]{66, 67, 68, 69, 70, 71, 72, 73, 60, 61, 62, 63, 64, 65};
      value95 = 0;
      value102 = 0;
      value107 = 0;
      value113 = 0;
      value118 = 64;
      value119 = 60;
      value122 = 32;
      // Copies the values 64 and 60 set just above; this works only because static initializers
      // run top to bottom, so moving these two lines earlier would copy zeros.
      value130 = value118;
      value131 = value119;
      value133 = 2;
      table9 = new int[2][2];
      value141 = 0;
      value142 = 1;
      flag15 = true;
      value143 = 0;
      // Four light and four dark colour ints passed around as packed RGB values.
      lightColors = new int[]{16744576, 8454016, 8421631, 16777088};
      darkColors = new int[]{9371648, 36608, 143, 9408256};
      fraction0 = fixedRatio(0, 100);
      fraction100 = fixedRatio(100, 100);
      fraction15 = fixedRatio(15, 100);
      fraction60 = fixedRatio(60, 100);
      fraction5 = fixedRatio(5, 100);
      // Must run after intToFixed is usable; the fractions above and fixedOne all depend on helper
      // code reached during initialization.
      fixedOne = intToFixed(1);
      int[] steps = new int[]{26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0};
      int[] offsets = new int[]{
         0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113, 590539, 635965, 681391, 726817
      };
      objects = new Object[10];
      values55 = new int[10];
      longs1 = new long[10];
      value153 = 0;
      value154 = 0;
      value155 = 0;
      value156 = 0;
      value157 = 0;
      value158 = 0;
      value159 = 0;
      value160 = 0;
      value161 = 0;
      value163 = 0;
      value164 = 1;
   }

   // Linearly maps value from [x1, x2] onto [y1, y2]
   static final long interpolateLong(long value, long x1, long x2, long y1, long y2) {
      // Linear map computed in long: y1 + (value - x1) * (y2 - y1) / (x2 - x1). Example: value 5
      // in [0, 10] to [100, 200] gives 100 + 5 * 100 / 10 = 150. Division truncates toward zero,
      // so value 3 in [0, 10] to [0, 5] gives 15 / 10 = 1.
      long result = 0L;
      long low = x1;
      long high = x2;
      long startValue = 0L;
      long endValue = 0L;
      // The swap only normalises the range check so a descending x range such as [10, 0] is
      // accepted; the final formula still uses the original x1 and x2, which keeps the mapping
      // correct in either direction.
      if (low > high) {
         long swap = low;
         low = high;
         high = swap;
      }

      // Rejects inputs outside the range and a zero-width range, which would otherwise divide by
      // zero; the message reports the original, unswapped bounds.
      if (value < low || value > high || low == high) {
         throw new RuntimeException(
            new StringBuffer()
               .append("Invalid Arguments: ")
               .append("Value ")
               .append(value)
               .append(" in [")
               .append(x1)
               .append(",")
               .append(x2)
               .append("], to [")
               .append(y1)
               .append(",")
               .append(y2)
               .append("]")
               .toString()
         );
      } else {
         return y1 + (value - x1) * (y2 - y1) / (x2 - x1);
      }
   }

   // Piecewise-linear lookup: level thresholds in ascending order, values past the last threshold are clamped
   static final byte interpolateByte(byte value, byte[] level, byte[] valueSet) {
      // Requires equal-length arrays and an input at or above the first threshold; an empty level
      // array fails at level[0] with an index exception rather than the message here.
      if (level.length != valueSet.length) {
         throw new RuntimeException("Invalid Arguments");
      } else if (value < level[0]) {
         throw new RuntimeException(
            new StringBuffer().append("First Level lower than specified level: ").append(level[0]).append(" < ").append(value).toString()
         );
      } else {
         int i = 0;

         // Stops at the first threshold strictly above the input. Because value is at least
         // level[0], i ends at 1 or more, so level[i - 1] is always valid.
         while (i < level.length && level[i] <= value) {
            i++;
         }

         // Inputs at or past the last threshold clamp to the last value. Example: levels {10, 20,
         // 30}, values {0, 50, 100}: input 30 ends with i = 3 and returns 100, while input 25
         // stops at i = 2.
         if (i == level.length) {
            return valueSet[i - 1];
         } else {
            // The chosen segment always satisfies level[i - 1] <= value < level[i], so
            // interpolateLong never sees a zero-width or out-of-range call from here. For input 25
            // above: 50 + (25 - 20) * (100 - 50) / (30 - 20) = 75.
            long interpolated = interpolateLong(value, level[i - 1], level[i], valueSet[i - 1], valueSet[i]);
            // The result lies between valueSet[i - 1] and valueSet[i], so narrowing to byte cannot
            // wrap.
            return (byte)interpolated;
         }
      }
   }

   /**
    * Same segment search and clamping as interpolateByte, with thresholds still given as bytes but
    * the mapped values as shorts.
    */
   static final short interpolateShort(byte level, byte[] levelSet, short[] valueSet) {
      if (levelSet.length != valueSet.length) {
         throw new RuntimeException("Invalid Arguments");
      } else if (level < levelSet[0]) {
         throw new RuntimeException(
            new StringBuffer()
               .append("First Level lower than specified level: ")
               .append(levelSet[0])
               .append(" < ")
               .append(level)
               .toString()
         );
      } else {
         int i = 0;

         while (i < levelSet.length && levelSet[i] <= level) {
            i++;
         }

         // Past the last threshold the final short is returned unchanged, with no extrapolation.
         if (i == levelSet.length) {
            return valueSet[i - 1];
         } else {
            long interpolated = interpolateLong(level, levelSet[i - 1], levelSet[i], valueSet[i - 1], valueSet[i]);
            // Stays within the two bracketing shorts, so the cast keeps the value exact.
            return (short)interpolated;
         }
      }
   }

   /**
    * Same search as the byte and short forms, with int values; the long arithmetic in
    * interpolateLong keeps the intermediate product from overflowing int for large value gaps.
    */
   static final int interpolateInt(byte level, byte[] levelSet, int[] valueSet) {
      if (levelSet.length != valueSet.length) {
         throw new RuntimeException("Invalid Arguments");
      } else if (level < levelSet[0]) {
         throw new RuntimeException(
            new StringBuffer()
               .append("First Level lower than specified level: ")
               .append(levelSet[0])
               .append(" < ")
               .append(level)
               .toString()
         );
      } else {
         int i = 0;

         while (i < levelSet.length && levelSet[i] <= level) {
            i++;
         }

         // Inputs at or above the last threshold clamp to the final int.
         if (i == levelSet.length) {
            return valueSet[i - 1];
         } else {
            long interpolated = interpolateLong(level, levelSet[i - 1], levelSet[i], valueSet[i - 1], valueSet[i]);
            return (int)interpolated;
         }
      }
   }

   /**
    * Fills a tab 21 pixels high. A selected tab always uses one fixed RGB value whatever the
    * disabled flag; otherwise the colour comes from Renderer.palette at Renderer.paletteIndex,
    * shifted by 6 when disabled, so the palette must hold at least paletteIndex + 7 entries. The
    * border, when requested, is drawn after the fill so it stays on top.
    */
   public static final void drawTab(int x, int y, int width, boolean disabled, boolean selected, boolean hasBorder) {
      Renderer.graphics.setColor(selected ? 7765136 : Renderer.palette[Renderer.paletteIndex + (disabled ? 6 : 0)]);
      Renderer.graphics.fillRect(x, y, width, 21);
      if (hasBorder) {
         Renderer.drawBorder(x, y, width, 21, 2, 15658734);
      }
   }

   /**
    * Same colour choice and draw order as drawTab, but 15 pixels high; both heights are written
    * inline, so the fill and border heights must be changed together.
    */
   public static final void drawSmallTab(int x, int y, int width, boolean disabled, boolean selected, boolean hasBorder) {
      Renderer.graphics.setColor(selected ? 7765136 : Renderer.palette[Renderer.paletteIndex + (disabled ? 6 : 0)]);
      Renderer.graphics.fillRect(x, y, width, 15);
      if (hasBorder) {
         Renderer.drawBorder(x, y, width, 15, 2, 15658734);
      }
   }
}
