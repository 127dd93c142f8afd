/*
 * Runs a star-linking minigame: star layouts and their connecting paths are loaded from a
 * resource, one is picked per level by path length, part of the path is shown, and the player
 * moves a cursor between stars to confirm the next link. updateGame is the entry point: phase 0
 * loads data, phase 1 advances a state machine keyed on GameCore.lastAction, phase 2 draws, and
 * phase 3 releases everything. All state is static and shared. loadConstellations must run before
 * loadLevel, which fills revealed, usedFlags, marked, cursorPoint and lastPoint for the neighbor
 * search and drawing. A new state is requested through GameCore.screenTransition and is copied
 * into lastAction on the next phase-1 tick.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer {
  /**
   * Counts phase-1 ticks since the last state change. It is set to -1 on a change and incremented
   * in the same tick, so 0 marks the first tick of a state. Drawing checks for 0 to prepare text
   * and uses multiples of 6 to step fillCount.
   */
  static long bitAccumulator = 0L;
  static byte[] dataBytes;
  static int sharedCounter = 0;
  static boolean[][] flagGrid;
  static int[] workArray;
  static int[] spareArray;
  static boolean activeFlag;
  static int stateValue = 0;
  static int stateIndex = 0;
  static int modeValue;
  static int groupValue;
  static int[] slotCounts = new int[3];
  static boolean[] slotFlags = new boolean[100];
  static int slotIndex;
  static boolean enabledFlag = false;
  static int slotLimit;
  static int[][] tileLayoutSmall = {{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}};
  static int[][] tileLayoutSquare = {{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}};
  static int[][] tileLayoutRow = {{1, 0, 13, 0}, {0, 2, 0, 0}, {2, 2, 14, 0}, {3, 0, 1, 0}, {3, 0, 13, 0}};
  static int[][] tileLayoutDiagonal = {{0, 0, 0, 0}, {1, 2, 14, 0}, {2, 0, 13, 0}, {2, 0, 0, 0}, {3, 2, 14, 0}, {4, 0, 13, 0},
      {1, 2, 0, 0}, {2, 4, 14, 0}, {3, 2, 13, 0}};
  static int[][] tileLayoutWide = {{2, 0, 9, 0}, {0, 1, 11, 0}, {2, 2, 2, 0}, {2, 0, 0, 0}, {4, 2, 1, 0}, {4, 0, 3, 0},
      {6, 1, 10, 0}, {4, 2, 8, 0}};
  static int[][] tileLayoutGrid = {{0, 0, 0, 0}, {2, 0, 3, 0}, {2, 2, 1, 0}, {0, 2, 2, 0}, {4, 0, 1, 0}, {4, 2, 2, 0},
      {2, 2, 0, 0}, {4, 0, 11, 0}, {6, 1, 9, 0}};
  static int[][] tileLayoutMixed = {{0, 0, 0, 0}, {1, 2, 14, 0}, {2, 0, 13, 0}, {3, 2, 14, 0}, {3, 2, 1, 0}, {0, 4, 12, 0},
      {2, 4, 1, 0}, {2, 4, 14, 0}, {3, 2, 13, 0}};
  static int[] spanSizes = {2, 2, 2, 2, 2, 4, 2, 2, 4, 2, 2, 4, 4, 6, 2, 4, 2, 2, 2, 4, 4, 6, 4, 8, 4, 4, 4, 4, 8, 4, 4, 6,
      4, 6, 6, 8, 6, 8, 6, 8, 8};
  /**
   * Per constellation, per star: [0] is the grid x and [1] the grid y, each 0..15 because both
   * come from one packed byte.
   */
  static byte[][][] levelMaps;
  static int levelCount;
  /**
   * Per constellation, the ordered star indices of its path; segment i joins entries i and i+1,
   * and a star may occur more than once.
   */
  static int[][] stepDeltas;
  static String[] constellationNames;
  static int currentConstellation;
  /**
   * Count of path segments shown at level start, which is also the path index of the star the
   * player starts from.
   */
  static int presetRevealed;
  /**
   * Segments still to be found; reaching 0 in state 5 wins the level.
   */
  static int hiddenCount;
  static int cursorPoint;
  /**
   * The node state the star under the cursor had before it was highlighted, written back when the
   * cursor leaves it.
   */
  static int cursorState;
  /**
   * The star the last confirmed link ended on; the next confirmed link must join the cursor star
   * to this one.
   */
  static int lastPoint;
  /**
   * Indexed by segment, not by star.
   */
  static boolean[] revealed;
  static boolean[] usedFlags;
  static boolean[] marked;
  static int revealPhase;
  static int fillCount;
  /**
   * Per-star animation number in GameCore.frames[14], sized to the largest star count so it serves
   * every constellation; nodeTimers holds the current frame.
   */
  static int[] nodeStates;
  static int[] nodeTimers;
  /**
   * Indexed by path length: each entry is a shuffled array of constellation indices with that
   * length, and poolCursors holds the next slot to hand out.
   */
  static int[][] levelPools;
  static int[] poolCursors;
  static int targetLength;
  static int highestLevel;
  static long elapsed;
  static long lastTickTime;
  static byte[] levelInfoA;
  static byte[] levelInfoB;
  static byte[] levelInfoC;
  static byte[] levelInfoD;
  /**
   * A link animation plays path segments segmentPos..segmentTo, and stepProgress is the percent
   * drawn of the current one, advanced 50 at a time to 100.
   */
  static int segmentFrom;
  static int segmentTo;
  static int segmentPos;
  static int stepProgress;
  static int subGrid;
  static boolean firstEntry;
  /**
   * End point of the last dot drawn by drawStarTrail, where the pointer sprite is placed.
   */
  static int pointerX;
  static int pointerY;
  static long stateStartTime;
  /**
   * pointDistance multiplies weightMajor by the smaller axis difference and weightMinor by the
   * larger one.
   */
  static int weightMajor;
  static int weightMinor;
  /**
   * The star each direction key would reach without wraparound, or -1; used only to place key
   * labels.
   */
  static int leftNeighbor;
  static int rightNeighbor;
  static int upNeighbor;
  static int downNeighbor;

  /**
   * Prepares a level from GameCore.currentLevel: chooses a constellation, marks its path stars,
   * shows the first presetRevealed segments and puts the cursor on the star where the shown path
   * ends.
   */
  private static void loadLevel() throws RuntimeException {
    resetArrays();
    targetLength = 1 + lookupLevelValue((byte)(GameCore.currentLevel + 1), levelInfoA, levelInfoB);
    currentConstellation = pickFromPool(targetLength);
    // No pool has a path at least targetLength long, so the lookup falls back to the longest pool.
    if(currentConstellation == -1) {
      currentConstellation = pickFromPool(levelPools.length - 1);
      highestLevel = stepDeltas[currentConstellation].length;
    } else {
      highestLevel = targetLength;
    }

    byte hiddenOffset = lookupLevelValue((byte)(GameCore.currentLevel + 1), levelInfoA, levelInfoC);
    // Example: a 6-star path with hiddenOffset 2 gives 6-2-1 = 3, so segments 0..2 are shown, the
    // cursor starts on path entry 3 and hiddenCount becomes 6-3-1 = 2.
    presetRevealed = highestLevel - hiddenOffset - 1;
    // Clamped so that cursorPoint's path index stays in range and hiddenCount cannot go below 0.
    if(presetRevealed > stepDeltas[currentConstellation].length - 1) {
      presetRevealed = stepDeltas[currentConstellation].length - 1;
    }

    revealed = new boolean[stepDeltas[currentConstellation].length];
    usedFlags = new boolean[levelMaps[currentConstellation].length];
    marked = new boolean[levelMaps[currentConstellation].length];

    // Shown segments light both stars of their span as state 2. The star that starts the first
    // hidden segment is lit too, because it is where the cursor begins.
    for(int step = 0; step < stepDeltas[currentConstellation].length; ++step) {
      usedFlags[stepDeltas[currentConstellation][step]] = true;
      marked[stepDeltas[currentConstellation][step]] = true;
      if(step >= presetRevealed) {
        if(step == presetRevealed) {
          setNodeState(stepDeltas[currentConstellation][step], 2);
        }

        revealed[step] = false;
      } else {
        revealed[step] = true;
        setNodeState(stepDeltas[currentConstellation][step], 2);
      }
    }

    hiddenCount = stepDeltas[currentConstellation].length - presetRevealed - 1;
    cursorPoint = stepDeltas[currentConstellation][presetRevealed];
    lastPoint = cursorPoint;
    configureLevel(currentConstellation, lookupLevelValue((byte)(GameCore.currentLevel + 1), levelInfoA, levelInfoD));
    updateNeighbors();
    // The start star is already lit, so state 2 is what moveCursor writes back when the cursor
    // first leaves it.
    cursorState = 2;
    firstEntry = true;
  }

  /**
   * Returns the index of a path segment joining the two stars in either order, or -1. Every
   * occurrence of from is checked, because a star can repeat. Example: for the path [3,5,7], (7,5)
   * finds 7 at step 2, sees nothing after it, finds 5 before it, and returns 1.
   */
  static final int findSegmentIndex(int from, int to) {
    int length = stepDeltas[currentConstellation].length;

    for(int step = 0; step < length; ++step) {
      if(stepDeltas[currentConstellation][step] == from) {
        if(step + 1 < length && stepDeltas[currentConstellation][step + 1] == to) {
          return step;
        }

        if(step > 0 && stepDeltas[currentConstellation][step - 1] == to) {
          return step - 1;
        }
      }
    }

    return -1;
  }

  static final void setTransition(int transition) {
    GameCore.screenTransition = transition;
  }

  /**
   * Reads the constellation file. It holds a count byte, then for each constellation a
   * zero-terminated name, a star count, one packed byte per star, a path length and the path's
   * star indices. It then builds the per-length pools in random order.
   */
  static final void loadConstellations() throws IOException {
    int maxPathLength = 0;
    int maxStarCount = 0;
    DataInputStream stream;
    int count;
    // Any read failure, including a missing resource, ends in an exception that updateGame turns
    // into a RuntimeException.
    constellationNames = new String[count = (stream = new DataInputStream("".getClass().getResourceAsStream("/constellations.dat"))).readUnsignedByte()];
    levelMaps = new byte[count][][];
    stepDeltas = new int[count][];

    for(int index = 0; index < count; ++index) {
      // name is stored as zero-terminated bytes
      constellationNames[index] = new String();
      byte character;
      while((character = stream.readByte()) != 0) {
        StringBuffer buffer = new StringBuffer();
        constellationNames[index] = buffer.append(constellationNames[index]).append((char)character).toString();
      }

      int starCount = stream.readUnsignedByte();
      levelMaps[index] = new byte[starCount][2];
      if(starCount > maxStarCount) {
        maxStarCount = starCount;
      }

      // each star packs its grid x in the high nibble and y in the low nibble
      for(int star = 0; star < starCount; ++star) {
        int packed = stream.readUnsignedByte();
        levelMaps[index][star][0] = (byte)(packed >> 4);
        levelMaps[index][star][1] = (byte)(packed & 15);
      }

      int pathLength = stream.readUnsignedByte();
      stepDeltas[index] = new int[pathLength];
      if(pathLength > maxPathLength) {
        maxPathLength = pathLength;
      }

      for(int step = 0; step < pathLength; ++step) {
        stepDeltas[index][step] = stream.readUnsignedByte();
      }
    }

    levelCount = levelMaps.length;
    stream.close();
    // One extra slot so a path length can index these arrays directly.
    levelPools = new int[maxPathLength + 1][];
    poolCursors = new int[maxPathLength + 1];

    // poolCursors first serves as a count of constellations for each path length.
    for(int index = 0; index < levelCount; ++index) {
      ++poolCursors[stepDeltas[index].length];
    }

    for(int length = 1; length <= maxPathLength; ++length) {
      if(poolCursors[length] != 0) {
        levelPools[length] = new int[poolCursors[length]];

        for(int slot = 0; slot < poolCursors[length]; ++slot) {
          levelPools[length][slot] = -1;
        }
      }
    }

    // place each constellation in a random free slot of the pool for its path length
    for(int index = 0; index < levelCount; ++index) {
      int length = stepDeltas[index].length;
      int slot;
      do {
        // Picks a random slot in 0..count-1 and retries while it is taken. The loop ends because
        // each pool has exactly as many slots as constellations of that length.
        slot = (GameCore.random.nextInt() & Integer.MAX_VALUE) % (poolCursors[length] - 1 - 0 + 1) + 0;
      } while(levelPools[length][slot] >= 0);

      levelPools[length][slot] = index;
    }

    // The counts are no longer needed; from here on each cursor is the round-robin read position,
    // starting at slot 0.
    for(int length = 1; length <= maxPathLength; ++length) {
      poolCursors[length] = 0;
    }

    nodeStates = new int[maxStarCount];
    nodeTimers = new int[maxStarCount];
  }

  /**
   * Scans lengths from minLength upward and takes the next constellation from the first pool that
   * exists, advancing that pool's cursor with wraparound. Returns -1 when no pool is at least
   * minLength long. Example: with pools for lengths 4 and 6, minLength 5 draws from length 6.
   */
  static final int pickFromPool(int minLength) {
    int picked = -1;

    for(int length = minLength; length < levelPools.length; ++length) {
      if(levelPools[length] != null) {
        picked = levelPools[length][poolCursors[length]];
        poolCursors[length] = (poolCursors[length] + 1) % levelPools[length].length;
        break;
      }
    }

    return picked;
  }

  /**
   * Clears per-star animation for the next level. It drops the per-level arrays, which loadLevel
   * then rebuilds to the new sizes.
   */
  static final void resetArrays() {
    revealed = null;

    for(int index = 0; index < nodeStates.length; ++index) {
      nodeStates[index] = 0;
      nodeTimers[index] = 0;
    }

    usedFlags = null;
    marked = null;
    highestLevel = 0;
    System.gc();
  }

  /**
   * Approximates the distance between two grid points as a weighted sum of the smaller and larger
   * axis differences, avoiding a square root.
   */
  static final int pointDistance(int x1, int y1, int x2, int y2) {
    int minor = Math.abs(x2 - x1);
    int major = Math.abs(y2 - y1);
    if(minor > major) {
      int swap = minor;
      minor = major;
      major = swap;
    }

    return fixedToInt(fixedMul(weightMajor, intToFixed(minor)) + fixedMul(weightMinor, intToFixed(major)));
  }

  /**
   * Finds the nearest selectable star in a direction: 0 left, 1 right, 2 up (smaller y), 3 down. A
   * star qualifies only if it is on the path, is not lastPoint, and its segment to lastPoint, if
   * any, is not yet shown. Left also requires a lower star index than cursorPoint, and right a
   * higher one. Ties keep the lower index.
   */
  static final int findNeighbor(int direction) {
    int bestDistance = Integer.MAX_VALUE;
    int bestStar = -1;

    for(int star = 0; star < levelMaps[currentConstellation].length; ++star) {
      if(usedFlags[star] && star != lastPoint) {
        switch(direction) {
        case 0:
          if(star > cursorPoint - 1 || levelMaps[currentConstellation][star][0] >= levelMaps[currentConstellation][cursorPoint][0]) {
            continue;
          }
          break;
        case 1:
          if(star < cursorPoint + 1 || levelMaps[currentConstellation][star][0] <= levelMaps[currentConstellation][cursorPoint][0]) {
            continue;
          }
          break;
        case 2:
          if(levelMaps[currentConstellation][star][1] >= levelMaps[currentConstellation][cursorPoint][1]) {
            continue;
          }
          break;
        case 3:
          if(levelMaps[currentConstellation][star][1] <= levelMaps[currentConstellation][cursorPoint][1]) {
            continue;
          }
          break;
        default:
          break;
        }

        int segment;
        int distance;
        if(((segment = findSegmentIndex(star, lastPoint)) < 0 || !revealed[segment])
            && (distance = pointDistance(levelMaps[currentConstellation][cursorPoint][0], levelMaps[currentConstellation][cursorPoint][1], levelMaps[currentConstellation][star][0], levelMaps[currentConstellation][star][1])) < bestDistance) {
          bestDistance = distance;
          bestStar = star;
        }
      }
    }

    return bestStar;
  }

  /**
   * Used for wraparound: finds the qualifying star lying farthest along the given direction,
   * measured on that axis only. The filters are the same as in findNeighbor.
   */
  static final int findFarthestNeighbor(int direction) {
    int bestDistance = Integer.MIN_VALUE;
    int bestStar = -1;
    int distance = 0;

    for(int star = 0; star < levelMaps[currentConstellation].length; ++star) {
      if(usedFlags[star] && star != lastPoint) {
        int segment;
        switch(direction) {
        case 0:
          if(star > cursorPoint - 1 || levelMaps[currentConstellation][star][0] >= levelMaps[currentConstellation][cursorPoint][0] || (segment = findSegmentIndex(star, lastPoint)) >= 0 && revealed[segment]) {
            continue;
          }

          distance = Math.abs(levelMaps[currentConstellation][cursorPoint][0] - levelMaps[currentConstellation][star][0]);
          break;
        case 1:
          if(levelMaps[currentConstellation][star][0] <= levelMaps[currentConstellation][cursorPoint][0] || star < cursorPoint + 1 || (segment = findSegmentIndex(star, lastPoint)) >= 0 && revealed[segment]) {
            continue;
          }

          distance = Math.abs(levelMaps[currentConstellation][cursorPoint][0] - levelMaps[currentConstellation][star][0]);
          break;
        case 2:
          if(levelMaps[currentConstellation][star][1] >= levelMaps[currentConstellation][cursorPoint][1] || (segment = findSegmentIndex(star, lastPoint)) >= 0 && revealed[segment]) {
            continue;
          }

          distance = Math.abs(levelMaps[currentConstellation][cursorPoint][1] - levelMaps[currentConstellation][star][1]);
          break;
        case 3:
          if(levelMaps[currentConstellation][star][1] <= levelMaps[currentConstellation][cursorPoint][1] || (segment = findSegmentIndex(star, lastPoint)) >= 0 && revealed[segment]) {
            continue;
          }

          distance = Math.abs(levelMaps[currentConstellation][cursorPoint][1] - levelMaps[currentConstellation][star][1]);
          break;
        default:
          break;
        }

        if(distance > bestDistance) {
          bestDistance = distance;
          bestStar = star;
        }
      }
    }

    return bestStar;
  }

  static final int oppositeDirection(int direction) {
    switch(direction) {
    case 0:
      return 1;
    case 1:
      return 0;
    case 2:
      return 3;
    case 3:
      return 2;
    default:
      return -1;
    }
  }

  /**
   * With wraparound, pressing a direction that has no star picks the farthest star the opposite
   * way. Example: left with nothing to the left moves to the rightmost qualifying star.
   */
  static final int chooseNeighbor(int direction, boolean wrapAround) {
    int star;
    if((star = findNeighbor(direction)) < 0 && wrapAround) {
      star = findFarthestNeighbor(oppositeDirection(direction));
    }

    return star;
  }

  /**
   * Computed without wraparound, so labels appear only on stars that really lie in each direction.
   */
  static final void updateNeighbors() {
    leftNeighbor = chooseNeighbor(0, false);
    rightNeighbor = chooseNeighbor(1, false);
    upNeighbor = chooseNeighbor(2, false);
    downNeighbor = chooseNeighbor(3, false);
  }

  /**
   * Writes the saved state back onto the star being left, saves the new star's state, and
   * highlights it as 1 if it was never lit (0) or 4 otherwise. Returns false and leaves everything
   * unchanged when no star qualifies.
   */
  static final boolean moveCursor(int direction) {
    int target;
    if((target = chooseNeighbor(direction, true)) >= 0) {
      setNodeState(cursorPoint, cursorState);
      cursorPoint = target;
      cursorState = nodeStates[cursorPoint];
      if(nodeStates[cursorPoint] == 0) {
        setNodeState(cursorPoint, 1);
      } else {
        setNodeState(cursorPoint, 4);
      }

      updateNeighbors();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true at most once per interval milliseconds, measured from the last true result. All
   * callers share lastTickTime.
   */
  static final boolean tickDue(int interval) {
    elapsed = System.currentTimeMillis() - lastTickTime;
    if(elapsed > (long)interval) {
      lastTickTime = System.currentTimeMillis();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Converts grid cells to pixel centres: cells are 8 px, the grid starts at (15,20), and +4
   * centres within a cell. fillCount moves the dots along the line so they appear to crawl.
   */
  static final void drawConnection(int fromStar, int toStar, int color, boolean highlighted, int percent) {
    byte fromX = levelMaps[currentConstellation][fromStar][0];
    byte fromY = levelMaps[currentConstellation][fromStar][1];
    byte toX = levelMaps[currentConstellation][toStar][0];
    byte toY = levelMaps[currentConstellation][toStar][1];
    if(bitAccumulator % 6L == 0L) {
      ++fillCount;
    }

    // The phase fillCount % 11 shifts every dot by 0..10 percent of the line.
    drawStarTrail(GameCore.graphics, 15 + fromX * 8 + 4, 20 + fromY * 8 + 4, 15 + toX * 8 + 4, 20 + toY * 8 + 4, fillCount % 11, highlighted, percent);
  }

  /**
   * Resetting the timer restarts the new animation at frame 0.
   */
  static final void setNodeState(int star, int state) {
    nodeStates[star] = state;
    nodeTimers[star] = 0;
  }

  static final int nodeX(int star) {
    return 15 + 8 * levelMaps[currentConstellation][star][0] + 4;
  }

  static final int nodeY(int star) {
    return 20 + 8 * levelMaps[currentConstellation][star][1] + 4;
  }

  /**
   * Draws the path lines, stars, key labels, cursor and message for the current state. States 4, 7
   * and 8 show the whole path, 9 and 5 only shown segments, and 6 the segments replayed so far,
   * plus the segment being animated.
   */
  static final void drawConstellation() {
    for(int step = 1; step < stepDeltas[currentConstellation].length; ++step) {
      if(GameCore.lastAction == 4 || GameCore.lastAction == 7 || GameCore.lastAction == 8 || GameCore.lastAction == 9 && revealed[step - 1] || GameCore.lastAction == 5 && revealed[step - 1] || GameCore.lastAction == 6 && step <= segmentPos) {
        drawConnection(stepDeltas[currentConstellation][step - 1], stepDeltas[currentConstellation][step], 255, false, 100);
      }
    }

    if(GameCore.lastAction == 9) {
      drawConnection(lastPoint, cursorPoint, 16776960, true, 100);
    }

    if(GameCore.lastAction == 6 && segmentPos < stepDeltas[currentConstellation].length - 1) {
      drawConnection(stepDeltas[currentConstellation][segmentPos], stepDeltas[currentConstellation][segmentPos + 1], 16776960, false, stepProgress);
    }

    if(GameCore.lastAction == 5) {
      drawConnection(lastPoint, cursorPoint, 16776960, false, stepProgress);
    }

    // Animation frames advance only when 80 ms have passed, so their speed does not depend on the
    // draw rate.
    boolean advance = tickDue(80);
    GameCore.frames[1].selectPalette(6);

    for(int star = 0; star < levelMaps[currentConstellation].length; ++star) {
      if(usedFlags[star] && (marked[star] || GameCore.lastAction != 4)) {
        int x = nodeX(star);
        int y = nodeY(star);
        int animation;
        int frame;
        // Outside states 9, 7, 5 and 6, every star is drawn as the still first frame of animation
        // 2.
        if(GameCore.lastAction != 9 && GameCore.lastAction != 7 && GameCore.lastAction != 5 && GameCore.lastAction != 6) {
          animation = 2;
          frame = 0;
        } else {
          animation = nodeStates[star];
          if((frame = nodeTimers[star]) == GameCore.frames[14].getFrameCount(animation)) {
            // During play a sparkle (state 3) plays once and then settles to state 2. In the win
            // state 7 it keeps looping.
            if(animation == 3 && GameCore.lastAction == 9) {
              setNodeState(star, 2);
              animation = nodeStates[star];
            }

            nodeTimers[star] = 0;
            frame = 0;
          }

          if(advance) {
            ++nodeTimers[star];
          }
        }

        GameCore.frames[14].drawFrame(GameCore.graphics, animation, frame, x, y, 0, 0, 0);
        if(animation == 3) {
          for(int spark = 0; spark < 5; ++spark) {
            // Each spark lands at a random offset of -30..30 px on each axis around the star,
            // since the masked value % 61 spans 0..60.
            GameCore.frames[14].drawFrame(GameCore.graphics, 5, spark % GameCore.frames[14].getFrameCount(5), x + ((GameCore.random.nextInt() & Integer.MAX_VALUE) % 61 - 30), y + ((GameCore.random.nextInt() & Integer.MAX_VALUE) % 61 - 30), 0, 0, 0);
          }
        }

        if(GameCore.lastAction == 9) {
          String label = "";
          if(star == leftNeighbor) {
            label = "4";
          } else if(star == rightNeighbor) {
            label = "6";
          } else if(star == upNeighbor) {
            label = "2";
          } else if(star == downNeighbor) {
            label = "8";
          }

          // The label is always one of these literals, so an identity check against the empty
          // literal is enough.
          if(label != "") {
            GameCore.frames[1].drawString(GameCore.graphics, label, x - 5, y - 1, 20);
          }
        }
      }
    }

    if(GameCore.lastAction == 9) {
      GameCore.sprites[1].drawFrame(GameCore.graphics, 0, revealPhase % GameCore.sprites[1].getFrameCount(0), nodeX(cursorPoint), nodeY(cursorPoint), 0, 0, 0);
    }

    if(GameCore.lastAction == 5 || GameCore.lastAction == 6 && segmentPos < stepDeltas[currentConstellation].length - 1) {
      GameCore.sprites[1].drawFrame(GameCore.graphics, 1, 0, pointerX, pointerY, 0, 0, 0);
    }

    // Intro banner for the first 1500 ms of state 4. Its gradient value falls linearly from 128 to
    // 0; at 750 ms it is 128-64 = 64.
    if(GameCore.lastAction == 4 && System.currentTimeMillis() - stateStartTime <= 1500L) {
      GameCore.setGradientColors(GameCore.bannerColors[2], GameCore.bannerColorsDark[2], 0, (int)(128L - 128L * (System.currentTimeMillis() - stateStartTime) / 1500L), 16, 19, 1);
      GameCore.fillGradientRows();
      GameCore.frames[1].selectPalette(6);
      if(bitAccumulator == 0L) {
        GameCore.frames[1].prepareText(GameCore.strings[249]);
        subGrid = 64;
      }

      if(subGrid < 64) {
        subGrid += 10;
      } else {
        subGrid = 64;
      }

      drawMessage(GameCore.strings[247], 127, 24);
      // Returns so the play-state message below is not also drawn.
      return;
    }

    if(GameCore.lastAction == 9 || GameCore.lastAction == 5 || GameCore.lastAction == 6) {
      if(GameCore.lastAction == 9 && bitAccumulator == 0L) {
        // The text is prepared only on the first entry to state 9 after loadLevel; later entries
        // keep it.
        if(firstEntry) {
          GameCore.frames[1].prepareText(GameCore.strings[250]);
          subGrid = 64;
          firstEntry = false;
        } else {
          subGrid = 64;
        }
      }

      if(subGrid < 64) {
        subGrid += 10;
      } else {
        subGrid = 64;
      }

      drawMessage(GameCore.strings[250], 127, 24);
    }
  }

  /**
   * Draws a dotted line covering the first percent of the way from start to end, and leaves
   * pointerX/pointerY on the last dot. The dot count is about the length divided by 6, times
   * scale. Example: a 48 px horizontal line needs no halving, gives 8 dots and step 12; at 100
   * percent progress runs 0..84, drawing 8 dots.
   */
  static final void drawStarTrail(Graphics graphics, int startX, int startY, int endX, int endY, int phase, boolean highlighted, int percent) {
    int dx = endX - startX;
    int dy = endY - startY;
    pointerX = startX;
    pointerY = startY;
    int scale = 1;

    // halve the vector until its squared length fits the fixed-point range
    while(dx * dx + dy * dy > 32767) {
      dx /= 2;
      dy /= 2;
      ++scale;
    }

    // A zero-length line draws nothing and leaves the pointer at the start.
    if(dx == 0 && dy == 0) {
      return;
    }

    int dotCount = scale * fixedToInt(fixedRound(fixedDiv(fixedSqrt(intToFixed(dx * dx + dy * dy)), intToFixed(6))));
    int step = 100 / dotCount;

    // Stopping one step short of percent leaves a gap before the target. At percent 50 with step
    // 12 the last dot is at 36 percent, plus phase.
    for(int progress = 0; progress < percent - step; progress += step) {
      pointerX = startX + fixedToInt(fixedRound(fixedRatio((progress + phase) * (endX - startX), 100)));
      pointerY = startY + fixedToInt(fixedRound(fixedRatio((progress + phase) * (endY - startY), 100)));
      GameCore.sprites[0].drawSingleFrame(graphics, highlighted ? 1 : 0, pointerX, pointerY, 0, 0, 0);
    }
  }

  /**
   * Per-frame driver called with phase 0 (load), 1 (update), 2 (draw) or 3 (release).
   */
  public static final void updateGame(int phase) {
    if(phase == 0) {
      GameCore.counterTable = new int[9];
      GameCore.startQuestion();
      GameCore.counterTable[0] = 0;

      try {
        DataInputStream stream;
        (stream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"))).skipBytes(2166);
        levelInfoA = new byte[99];
        stream.readFully(levelInfoA, 0, 99);
        levelInfoB = new byte[99];
        stream.readFully(levelInfoB, 0, 99);
        levelInfoC = new byte[99];
        stream.readFully(levelInfoC, 0, 99);
        levelInfoD = new byte[99];
        stream.readFully(levelInfoD, 0, 99);
        stream.close();
      } catch (Exception ex) {
        throw new RuntimeException("levels.dat not found");
      }

      try {
        loadConstellations();
      } catch (Exception ex) {
        throw new RuntimeException("constellations.dat not found");
      }

      GameCore.startQuiz(2, 0);
      GameCore.counterTable[3] = 3999;
    }

    if(phase == 1) {
      if(GameCore.lastAction != GameCore.screenTransition) {
        GameCore.lastAction = GameCore.screenTransition;
        // Set to -1 so the increment below makes the first tick of the new state 0.
        bitAccumulator = -1L;
        stateStartTime = System.currentTimeMillis();
      }

      ++bitAccumulator;
      // Every third tick advances the cursor sprite animation.
      if(bitAccumulator % 3L == 0L) {
        ++revealPhase;
      }

      // The round timer runs in every state except 1. When it expires, the round ends, state 1 is
      // forced and the result is committed.
      if(GameCore.lastAction != 1) {
        if(GameCore.updateTimer(GameCore.lastAction == 9)) {
          GameCore.screenTransition = 1;
          GameCore.lastAction = 1;
          GameCore.counterTable[3] = 0;
          GameCore.setSwipe(-5, -5);
          GameCore.commitResult();
        }

        GameCore.updateTurnTimer();
      }

      // Normal order: 0 then 2 then 3 (load level) then 4 (intro) then 9 (play). A confirm in play
      // leads to 5 (right link) or 6 (wrong link), which return to 9 or lead to 7 (won) or 8
      // (lost). Both 7 and 8 go back to 3.
      switch(GameCore.lastAction) {
      case 0:
        if(GameCore.updateQuizState()) {
          setTransition(2);
        }
        break;
      case 1:
        GameCore.counterTable[3] = (int)((long)GameCore.counterTable[3] + GameCore.frameDeltaMs);
        if(GameCore.counterTable[3] >= 1500 || (GameCore.keysDown | GameCore.keysRepeating) != 0) {
          GameCore.hasPendingAction();
        }
        break;
      case 2:
        if(GameCore.tickAnimTimer()) {
          setTransition(3);
        }
        break;
      case 3:
        // Integer arithmetic: for example, level 50 gives 450/100 = 4.
        GameCore.counterTable[2] = GameCore.currentLevel * 9 / 100;
        loadLevel();
        setTransition(4);
        break;
      case 4:
        // Stays on the intro for 1500 ms, matching the banner fade in drawConstellation.
        if(System.currentTimeMillis() - stateStartTime > 1500L) {
          GameCore.lastRangeCheck = 0;
          setTransition(9);
        }
        break;
      case 5:
        // A link animates over two ticks (50 then 100) before it is committed. The cursor star
        // becomes the new lastPoint and sparkles, and moveCursor will later leave it at state 2.
        if(stepProgress == 100) {
          lastPoint = cursorPoint;
          cursorState = 2;
          nodeStates[cursorPoint] = 3;
          revealed[segmentFrom] = true;
          // Last hidden segment found: the level is won and every path star sparkles.
          if(--hiddenCount == 0) {
            setTransition(7);
            GameCore.endTurn(true);

            for(int step = 0; step < stepDeltas[currentConstellation].length; ++step) {
              nodeStates[stepDeltas[currentConstellation][step]] = 3;
              // Random start frames in 0..count-1 keep the stars from sparkling in step.
              nodeTimers[stepDeltas[currentConstellation][step]] = (GameCore.random.nextInt() & Integer.MAX_VALUE) % (GameCore.frames[14].getFrameCount(3) - 1 - 0 + 1) + 0;
            }
            break;
          }

          updateNeighbors();
          setTransition(9);
          break;
        }

        stepProgress += 50;
        break;
      case 6:
        // The wrong-link replay advances one segment every two ticks until segmentTo, then the
        // turn ends as lost.
        if(stepProgress == 100) {
          if(segmentPos < segmentTo) {
            ++segmentPos;
            stepProgress = 50;
            break;
          }

          setTransition(8);
          GameCore.endTurn(false);
          break;
        }

        stepProgress += 50;
        break;
      case 7:
      case 8:
        GameCore.counterTable[1] = -GameCore.counterTable[1];
        if(GameCore.tickRecoveryTimer()) {
          setTransition(3);
          GameCore.counterTable[1] = 0;
        }
        break;
      case 9:
        if(GameCore.fastMode) {
          GameCore.handleBonusKeys(7);
        }

        if((GameCore.keysDown & 65600) != 0) {
          moveCursor(1);
        } else if((GameCore.keysDown & 32784) != 0) {
          moveCursor(0);
        } else if((GameCore.keysDown & 16388) != 0) {
          moveCursor(2);
        } else if((GameCore.keysDown & 131328) != 0) {
          moveCursor(3);
        } else if((GameCore.keysDown & 262176) != 0 && cursorPoint != lastPoint) {
          int segment;
          if((segment = findSegmentIndex(cursorPoint, lastPoint)) >= 0) {
            segmentFrom = segment;
            segmentTo = segment;
            segmentPos = segmentFrom;
            stepProgress = 50;
            setTransition(5);
          } else {
            // wrong link: replay the whole path
            segmentFrom = 0;
            segmentTo = stepDeltas[currentConstellation].length - 1;
            segmentPos = 0;
            stepProgress = 50;
            setTransition(6);
          }
        }
        break;
      default:
        break;
      }
    }

    if(phase == 2) {
      GameCore.drawMessageBox(GameCore.graphics, GameCore.strings[9]);
      GameCore.timerDigits();
      // The path view covers every state except 0 to 3, which show their own screens.
      if(GameCore.lastAction != 2 && GameCore.lastAction != 1 && GameCore.lastAction != 0 && GameCore.lastAction != 3 || GameCore.lastAction == 7 || GameCore.lastAction == 8) {
        drawConstellation();
      } else if(GameCore.lastAction == 1) {
        GameCore.drawTitleScreen();
      } else if(GameCore.lastAction == 0) {
        GameCore.drawCurrentScreen(false);
      } else if(GameCore.lastAction == 2) {
        GameCore.drawNumberPanel(GameCore.countdown);
      }

      // Won and lost states overlay the result panel on the path.
      if(GameCore.lastAction == 7) {
        GameCore.drawResultPanel(true);
      } else if(GameCore.lastAction == 8) {
        GameCore.drawResultPanel(false);
      }

      if(GameCore.lastAction > 0) {
        GameCore.drawTurnCounter();
      }
    }

    if(phase == 3) {
      // Drops all loaded data so it can be reclaimed; phase 0 must run again before the game is
      // used.
      resetArrays();
      levelMaps = (byte[][][]) null;
      constellationNames = null;
      stepDeltas = (int[][]) null;
      levelPools = (int[][]) null;
      poolCursors = null;
      levelInfoA = null;
      levelInfoB = null;
      levelInfoC = null;
      levelInfoD = null;
      System.gc();
    }
  }
}
