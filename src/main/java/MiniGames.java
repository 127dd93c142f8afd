/*
 * Holds the rules, setup, input handling and drawing for a set of small puzzle games: a line path,
 * candy rows, a rotating maze, colour runs and fractions, digit-sum sweets, arithmetic
 * expressions, ducks, a count grid, a timed number and polygon rings. It also holds 16.16
 * fixed-point math and a horizontal menu that several games share. Every method is static and all
 * lasting state lives in static fields of GameState and GameScreen, so a game's setup method must
 * fill those fields before its update or draw methods read them. Setup methods take random values
 * from GameState.mPRNG or GameState.randomRange, the arithmetic game from
 * GameScreen.arithmeticRandom, and use per-level tables, often through interpolateByte. Update
 * methods read key bits from GameState.toggleKeysCurrentState, report the outcome with
 * GameState.setGameResult and switch phase through an enter...Phase helper that sets game_phaseID
 * and resets that game's counter to -1.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Static-only holder; the banner comments split it into one section per mini-game, then the
 * fixed-point helpers and the menu code.
 */
final class MiniGames
{
	/**
	 * Maps x linearly from [x1, x2] onto [y1, y2] in long arithmetic, with integer division
	 * truncating toward zero. The bounds are swapped only for the range test and the formula keeps
	 * the original x1 and x2, so reversed intervals also work: x=5 in [10,0] to [0,100] gives 0 +
	 * (5-10)*100/(0-10) = 50. With x=5, [0,10] to [100,200] the result is 100 + 5*100/10 = 150.
	 */
	final static long interpolate(long x, long x1, long x2, long y1, long y2)
	{
		long low = x1;
		long high = x2;
		if (low > high)
		{
			long temp = low;
			low = high;
			high = temp;
		}
		// Rejects x outside the interval and a zero-width interval; refusing low == high also
		// keeps the division below from dividing by zero.
		if (low > x || high < x || low == high) throw new RuntimeException("Invalid Arguments: Value " + x + " in [" + x1 + "," + x2 + "], to [" + y1 + "," + y2 + "]");
		// The product is formed before the division so small steps are not lost early: x=1 in
		// [0,3] to [0,10] gives 10/3 = 3, where dividing first would give 0.
		return y1 + ((x - x1)*(y2 - y1))/(x2 - x1);
	}

	/**
	 * Piecewise-linear lookup: levels must be ascending and as long as values. The scan finds the
	 * first level above value and interpolates between it and the level before; a value at or past
	 * the last level returns the last entry, and a value below the first level throws. With levels
	 * {1,10,20} and values {2,5,8}, value 15 stops at index 2 and yields 5 + (15-10)*(8-5)/(20-10)
	 * = 6, and value 25 yields 8.
	 */
	final static byte interpolateByte(byte value, byte[] levels, byte[] values)
	{
		if (levels.length != values.length)
			throw new RuntimeException("Invalid Arguments");
		if (value < levels[0])
			throw new RuntimeException("First Level lower than specified level: " + levels[0] + " < " + value);
		int levelIdx;
		// Empty-bodied loop that only advances levelIdx past every level not greater than value.
		// Because value is at least levels[0], levelIdx ends at 1 or more, so levelIdx - 1 below
		// is always a valid index.
		for (levelIdx = 0; levelIdx < levels.length && levels[levelIdx] <= value; levelIdx++);
		// Past the last level there is no upper point to interpolate toward, so the last value is
		// held.
		if (levelIdx == levels.length)
			return values[levelIdx - 1];
		else
			return (byte) interpolate(value, levels[levelIdx - 1], levels[levelIdx], values[levelIdx - 1], values[levelIdx]);
	}

	/**
	 * Same lookup as interpolateByte, but the table holds shorts and the interpolated long is
	 * narrowed to short.
	 */
	final static short interpolateShort(byte value, byte[] levels, short[] values)
	{
		if (levels.length != values.length)
			throw new RuntimeException("Invalid Arguments");
		if (value < levels[0])
			throw new RuntimeException("First Level lower than specified level: " + levels[0] + " < " + value);
		int levelIdx;
		for (levelIdx = 0; levelIdx < levels.length && levels[levelIdx] <= value; levelIdx++);
		if (levelIdx == levels.length)
			return values[levelIdx - 1];
		else
			return (short) interpolate(value, levels[levelIdx - 1], levels[levelIdx], values[levelIdx - 1], values[levelIdx]);
	}

	/**
	 * Same lookup as interpolateByte with int table values; the long from interpolate is narrowed
	 * to int.
	 */
	final static int interpolateInt(byte value, byte[] levels, int[] values)
	{
		if (levels.length != values.length)
			throw new RuntimeException("Invalid Arguments");
		if (value < levels[0])
			throw new RuntimeException("First Level lower than specified level: " + levels[0] + " < " + value);
		int levelIdx;
		for (levelIdx = 0; levelIdx < levels.length && levels[levelIdx] <= value; levelIdx++);
		if (levelIdx == levels.length)
			return values[levelIdx - 1];
		else
			return (int) interpolate(value, levels[levelIdx - 1], levels[levelIdx], values[levelIdx - 1], values[levelIdx]);
	}

	/**
	 * Returns count distinct ints from min inclusive to max exclusive in random order, or null
	 * when the range holds fewer than count values. Each candidate gets a random key from 0 to
	 * 999, the candidates are sorted by key, and the first count are returned. Example min=3,
	 * max=6, count=2 with keys {700,12,400}: the values sort to {4,5,3} and the result is {4,5}.
	 */
	final static int[] pickRandomInts(int min, int max, int count)
	{
		// check that we have enough numbers to return requested amount
		int rangeCount = max - min;
		// max minus min is the candidate count because max is excluded; for max <= min it is zero
		// or negative, so any positive count returns null.
		if (rangeCount < count)
			return null;
		// alloc and fill with values : O(count)
		int[] values = new int[rangeCount];
		int[] random = new int[rangeCount];
		int insertIdx = 0;
		for (int value = min; value < max; value++)
		{
			values[insertIdx] = value;
			// Masking the sign bit keeps the remainder in 0..999; equal keys can occur and leave
			// those values in their current order.
			random[insertIdx++] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 1000;
		}
		// sort by randomly generated values : O(count^2) variation of bubble sort
		boolean finished;
		// Each pass swaps only the first out-of-order adjacent pair and then restarts from the
		// front, so the loop ends only after a full pass finds every key in ascending order.
		do
		{
			finished = false;
			for (int i = 0; i < rangeCount - 1; i++)
				if (random[i] > random[i + 1])
				{
					int temp = values[i];
					values[i] = values[i + 1];
					values[i + 1] = temp;
					temp = random[i];
					random[i] = random[i + 1];
					random[i + 1] = temp;
					// Despite its name, finished set to true means a swap happened and another
					// pass is needed.
					finished = true;
					break;
				}
		} while (finished);
		// generate result : O(count)
		int[] result = new int[count];
		// Only the first count shuffled values are copied; the rest of the key order is dropped.
		for (int newIdx = 0; newIdx < count; newIdx++)
			result[newIdx] = values[newIdx]; 
		// return result set
		return result;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : line path
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static boolean canPlaceCell(int line, int column, int segmentSize)
	{
		// Decides whether a filler cell of the line-path field may go at (line, column). Columns 0
		// and 29 and up are refused, a cell with any of its eight neighbours already set is
		// refused, and the column must be a multiple of segmentSize; even lines use segmentSize /
		// 2 + 1 instead, so 4 becomes 3 there. A cell passing every test is still placed only when
		// a random value from 0 to 100 is above 50.
		if (line % 2 == 0)
			segmentSize = segmentSize / 2 + 1;
		// Keeping column between 1 and 28 means column - 1 and column + 1 below always stay inside
		// the 30 columns.
		if (column == 0 || column >= 29)
			return false;
		if (column > 0 && GameScreen.biDiMonField[line][column - 1]) return false;
		if (column < 30 && GameScreen.biDiMonField[line][column + 1]) return false;
		if (line > 0)
		{
			if (GameScreen.biDiMonField[line - 1][column]) return false;
			if (column > 0 && GameScreen.biDiMonField[line - 1][column - 1]) return false;
			if (column < 30 && GameScreen.biDiMonField[line - 1][column + 1]) return false;
		}
		if (line < 6)
		{
			if (GameScreen.biDiMonField[line + 1][column]) return false;
			if (column > 0 && GameScreen.biDiMonField[line + 1][column - 1]) return false;
			if (column < 30 && GameScreen.biDiMonField[line + 1][column + 1]) return false;
		}
		// Example with segmentSize 3: column 6 passes the modulo test and then needs the coin
		// flip, column 7 is refused outright.
		return (column % segmentSize == 0) && ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 101 > 50);
	}

	/**
	 * True when each of the first lineCount rows of biDiMonField has at least one set cell among
	 * its 30 columns; the scan stops at the first empty row, and lineCount 0 gives true.
	 * generateLevel uses it to reject a layout.
	 */
	final static boolean allRowsOccupied()
	{
		boolean allRowsOccupied = true;
		for (int line = 0; line < GameScreen.lineCount; line++)
		{
			boolean lineOccupied = false;
			for (int column = 0; column < 30; column++)
				if (GameScreen.biDiMonField[line][column])
				{
					lineOccupied = true;
					break;
				}
			allRowsOccupied = allRowsOccupied && lineOccupied;
			if (!allRowsOccupied) break;
		}
		return allRowsOccupied;
	}

	/**
	 * Builds a colour-tagged label: '^' and a hex colour index, a table string, then '^6'. Levels
	 * 0, 1 and 2 pick strings 252, 251 and 255 with colours 12, 10 and 4, written by
	 * Integer.toHexString as c, a and 4, so level 0 gives '^c' + text + '^6'. These are the same
	 * string and colour pairs colorToTag uses for 0x00FF00, 0xFF0000 and 0xFFFF00; generateLevel
	 * passes a value already reduced modulo 3.
	 */
	final static String formatLevelTag(int level)
	{
		int levelColorIdx = -1, levelNameIdx = -1;
		switch (level)
		{
			case 0:
				levelNameIdx = 252;
				levelColorIdx = 12;
				break;
			case 1:
				levelNameIdx = 251;
				levelColorIdx = 10;
				break;
			case 2:
				levelNameIdx = 255;
				levelColorIdx = 4;
				break;
		}
		return "^" + Integer.toHexString(levelColorIdx)
							 + GameLogic.readStringFromTable(GameState.mStringTable, levelNameIdx)
							 + "^" + Integer.toHexString(6);
	}

	/**
	 * Builds a random line-path level. It sets the target count, lays out one lettered menu item
	 * per line, clears the field, picks distinct target lines, then walks the 30 columns in
	 * segmentCount + 1 chains; each chain moves the path one line up or down, stores its signed
	 * length in chainLengths, marks the chain end and scatters filler cells into the other lines
	 * through canPlaceCell. A layout with an empty row is thrown away and rebuilt, and finally the
	 * movement state is primed for the first chain.
	 */
	final static void generateLevel(int cellCount, int segmentCount, int branchingFactor)
	{
		// Every setup method in this class clears GameState.aVAR6 first.
		GameState.aVAR6 = 0;
		// Mode 1 asks for three targets and other modes for one; the count is then capped by
		// cellCount so the distinct-line search below can always finish.
		if (GameState.level_currentMode == 1)
			GameScreen.targetCount = 3;
		else
			GameScreen.targetCount = 1;
		if (cellCount < GameScreen.targetCount)
			GameScreen.targetCount = cellCount;
		GameScreen.lineCount = cellCount;
		// Shift binds looser than subtraction, so this is (176 - 7*(3*(lineCount-1)+1)) / 2: for 4
		// lines, 176 - 70 = 106 and the result is 53.
		GameScreen.menuLeftX = 176 - 7*(3*(GameScreen.lineCount - 1) + 1) >> 1;
		// Items 12 by 30 px with 9 px gaps at y 173; align mode 0 makes drawMenu centre the row
		// and ignore the x passed here, and arrows mode 2 draws horizontal arrows at both ends.
		// configureMenu also clears the menu, so it must run before the items are added below.
		configureMenu(GameScreen.menuLeftX,
									173,
									12,
									30,
									9,
									0,
									65280,
									3234923,
									4622781,
									12969983,
									0,
									GameState.fonts[1],
									6,
									GameState.fonts[1],
									6,
									2);
		for (int line = 0; line < GameScreen.lineCount; line++)
		{
			// Each line sits 3 units below the previous one; targetPositions later copies these
			// offsets.
			GameScreen.lineOffsets[line] = 3*line;
			// one menu item per line
			addMenuItem("" + ((char) ('A' + line)));
			// All 30 columns of the line are cleared so no cell survives from a previous level.
			for (int column = 0; column < 30; column++)
				GameScreen.biDiMonField[line][column] = false;
		}
		// Clears chainLengths entries 0 to 30; the chain loop below writes one entry per chain,
		// segmentCount + 1 in all.
		for (int line = 0; line <= 30; line++)
			GameScreen.chainLengths[line] = 0;
		GameScreen.currentChain = 0;
		GameScreen.chainRemaining = 0;
		GameScreen.moveSpeed = 3;
		GameState.sprites[0].setAnimationState(1, true);
		GameScreen.moving = false;
		// The first target's level is random in 0..2 and also seeds the other targets' levels and,
		// in mode 1, the description text.
		GameScreen.targetLevels[0] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 3;
		if (GameState.level_currentMode == 1)
			GameScreen.descriptionText = GameState.replaceToken(GameLogic.readStringFromTable(GameState.mStringTable, 231),
																				 "%1",
																				 formatLevelTag(GameScreen.targetLevels[0]));
		else
			GameScreen.descriptionText = GameLogic.readStringFromTable(GameState.mStringTable, 230);
    // Bit n marks line n as taken so each target gets its own line; since targetCount never
    // exceeds lineCount, the retry loop always finds a free line.
    int occupiedRowsMask = 0;
    for (int idx = 0; idx < GameScreen.targetCount; idx++)
    {
			// Target levels cycle on from the first one: a start of 2 gives 2, 0, 1.
			GameScreen.targetLevels[idx] = (GameScreen.targetLevels[0] + idx) % 3;
    	do
       	GameScreen.targetLines[idx] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % GameScreen.lineCount;
    	while ((occupiedRowsMask & (1 << GameScreen.targetLines[idx])) != 0);
    	occupiedRowsMask |= (1 << GameScreen.targetLines[idx]);
			GameScreen.targetPositions[idx] = GameScreen.lineOffsets[GameScreen.targetLines[idx]];
    }
    // targetFieldIdx is the path's current line; the path starts on the first target's line and
    // moves one line per chain.
    int targetFieldIdx = GameScreen.targetLines[0];
    // Integer width of each chain, e.g. segmentCount 3 gives 30/4 = 7 columns; the last chain
    // absorbs the remainder.
    int chainLength = 30/(segmentCount + 1);
		// During generation chainEnd[0] is the running column where the previous chain stopped; it
		// is set back to 0 at the end for play.
		GameScreen.chainEnd[0] = 0;
    for (int chain = 0; chain <= segmentCount; chain++)
    {
      int currCLIdx = chainLength;
      int prevCLIdx = GameScreen.chainEnd[0];
      // The last chain runs to column 29: with width 7 and three chains done chainEnd is 21, so
      // the last one is 9 long.
      if (chain == segmentCount)
      {
       	currCLIdx = 30 - GameScreen.chainEnd[0];
       	GameScreen.chainEnd[0] = 29;
      }
      else
      	GameScreen.chainEnd[0] += currCLIdx;
    	// Spacing passed to canPlaceCell for filler; forcing at least 1 keeps its column %
    	// segmentSize test from dividing by zero on odd lines.
    	int linksCount = currCLIdx/(branchingFactor + 1);
    	if (linksCount == 0)
    		linksCount = 1;
    	if (targetFieldIdx != 0 && ((GameState.mPRNG.nextInt() & 0x7FFFFFFF)
    			% ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 10 + 10 - ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 10) + 1)
    			+ ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 10) <= (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 30
    			|| targetFieldIdx >= GameScreen.lineCount - 1))
    	{
     		// Guards the write to targetFieldIdx - 1 below, which needs a line above the current
     		// one.
     		if (targetFieldIdx <= 0)
       		throw new RuntimeException("WTF?");
     		// path moves up one line
				GameScreen.chainLengths[chain] = -currCLIdx;
    		// end marker
     		GameScreen.biDiMonField[targetFieldIdx - 1][GameScreen.chainEnd[0]] = true;
        for (int line = 0; line < (targetFieldIdx - 1); line++)
     			for (int column = (prevCLIdx + 1); column <= GameScreen.chainEnd[0]; column++)
     			{
  					if (column == GameScreen.chainEnd[0])
  					{
       				if ((line < (targetFieldIdx - 2)) && canPlaceCell(line, column, linksCount))
							GameScreen.biDiMonField[line][column] = true;
     				}
     				else if (canPlaceCell(line, column, linksCount))
							GameScreen.biDiMonField[line][column] = true;
     			}
       // Filler below the current line; the current line and the one above it stay free for the
       // path in this chain's columns.
       for (int line = (targetFieldIdx + 1); line < GameScreen.lineCount; line++)
     			for (int column = (prevCLIdx + 1); column <= GameScreen.chainEnd[0]; column++)
       		if (canPlaceCell(line, column, linksCount))
       			GameScreen.biDiMonField[line][column] = true;
     		// The path continues from the line above.
     		targetFieldIdx--;
    	}
    	else
    	{
     		// path moves down one line
     		GameScreen.chainLengths[chain] = currCLIdx;
     		// end marker
     		GameScreen.biDiMonField[targetFieldIdx][GameScreen.chainEnd[0]] = true;
       for (int line = 0; line < (targetFieldIdx - 1); line++)
     			for (int column = (prevCLIdx + 1); column <= GameScreen.chainEnd[0]; column++)
       		if (canPlaceCell(line, column, linksCount))
      				GameScreen.biDiMonField[line][column] = true;
    	 	// Filler below the current line; in the chain-end column a cell found fit for line is
    	 	// written one line lower, at line + 1, and only while line + 1 is still a valid line.
    	 	for (int line = (targetFieldIdx + 1); line < GameScreen.lineCount; line++)
     			for (int column = (prevCLIdx + 1); column <= GameScreen.chainEnd[0]; column++)
     			{
    				if (column == GameScreen.chainEnd[0])
    				{
      				if ((line < (GameScreen.lineCount - 1)) && canPlaceCell(line, column, linksCount))
								GameScreen.biDiMonField[line + 1][column] = true;
    				}
    				else if (canPlaceCell(line, column, linksCount))
							GameScreen.biDiMonField[line][column] = true;
     			}
     		// The path continues from the line below.
     		targetFieldIdx++;
    	}      
    }
    // If any row ended up empty the whole level is generated again; the recursive call runs its
    // own final setup, and the statements below then run once more on the new layout.
    if (!allRowsOccupied())
    	generateLevel(cellCount, segmentCount, branchingFactor);
    // Play restarts from column 0 after generation used chainEnd[0] as a cursor.
    GameScreen.chainEnd[0] = 0;
		GameScreen.targetPositions[0] = GameScreen.lineOffsets[GameScreen.targetLines[0]];
		// The first chain's length is how far to move before the next chain; a positive (down)
		// length maps to direction 2 and a negative (up) one to 1.
		GameScreen.chainRemaining = Math.abs(GameScreen.chainLengths[0]);
		GameScreen.moveDirection = GameScreen.chainLengths[0] > 0 ? 2 : 1;
		GameScreen.currentChain = 1;
		// aVAR7 is the index drawMenu shows as active; it starts on the middle line, e.g. 5 lines
		// give 2.
		GameState.aVAR7 = cellCount >> 1;
		GameScreen.finished = false;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : candy rows
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static void enterTrianglePhase(int newPhase)
	{
		// Sets the phase and resets triangleCounter to -1.
		GameState.game_phaseID = newPhase;
		GameScreen.triangleCounter = -1;
	}

	/**
	 * Answer input for the candy-rows game: handleSelectionInput works over the answerCount
	 * candidates, soft key 1 is forwarded as key 7, and a confirm press judges the candidate in
	 * GameState.aVAR7 against correctAnswer, entering phase 7 when right and phase 8 when wrong.
	 */
	final static void handleConfirmInput()
	{
		GameLogic.handleSelectionInput(0, GameScreen.answerCount);
		if (GameState.BUTTON_pressedSoft1)
			GameLogic.handleKeyPress(7);
		// Same key mask that triggers the checks in updateSelection and updateWideRing and the
		// pressed animation in drawMenu.
		if ((GameState.toggleKeysCurrentState & 0x40020) != 0)
		{
			if (GameState.aVAR7 == GameScreen.correctAnswer)
			{
    	  GameState.setGameResult(true);
    	  enterTrianglePhase(7);
			}
			else
			{
				GameState.setGameResult(false);
				enterTrianglePhase(8);
			}
		}
	}

	/**
	 * Builds a candy-rows board. Lookups keyed by level + 1 give the row count, fog flag, answer
	 * count and colour count. Rows are chained by rules (14, 13 or 12) applied from each row to
	 * the next, one row is hidden, and answerCount candidate rows are built of which only
	 * correctAnswer equals the hidden row. The whole board is rebuilt while any row or candidate
	 * is entirely empty.
	 */
	final static void setupBoard()
	{
		// Levels are zero-based but the tables are keyed from 1, so the key must not fall below
		// triangleLevels[0].
		byte level = (byte) (GameState.level_currentLevel + 1);
		byte levelsCount = interpolateByte(level, GameScreen.triangleLevels, GameScreen.triangleRowCounts);
		GameState.randomRange(0, 1);
		boolean specialPartsPresent = interpolateByte(level, GameScreen.triangleLevels, GameScreen.triangleFogFlags) != 0;
		GameScreen.answerCount = GameState.randomRange(3, 4);
		GameScreen.answerCount = interpolateByte(level, GameScreen.triangleLevels, GameScreen.triangleAnswerCounts);
		GameScreen.colorCount = 4;
		GameScreen.colorCount = interpolateByte(level, GameScreen.triangleLevels, GameScreen.triangleColorCounts);
		// Four cells per row, one per column; a cell holds a sprite frame id or -1 for empty.
		GameScreen.boardRows = new int[levelsCount][];
		for (int i = 0; i < GameScreen.boardRows.length; i++)
			GameScreen.boardRows[i] = new int[4];
		// One rule sits between each pair of neighbouring rows, so there is one fewer rule than
		// rows; drawBoard draws each rule value directly as a sprite frame.
		GameScreen.rowRules = new int[levelsCount - 1];
		for (int i = 0; i < GameScreen.rowRules.length; i++)
			GameScreen.rowRules[i] = GameState.randomRange(12, 14);
		// randomly generate board
		boolean needRegenerate = true;
		while (needRegenerate)
		{
			needRegenerate = false;
			// generate correct path
			int hardEntryPointIdx = GameState.randomRange(0, GameScreen.rowRules.length - 1);
			// decide where to place fog
			int fogEntryPointIdx = -1;
			// With fog enabled, its rule index is rerolled until it differs from the hard index,
			// so the two special rules never share a position.
			while (specialPartsPresent && (fogEntryPointIdx < 0 || fogEntryPointIdx == hardEntryPointIdx))
				fogEntryPointIdx = GameState.randomRange(0, GameScreen.rowRules.length - 1);
			// generate the rest of passages
			for (int idx = 0; idx < GameScreen.rowRules.length; idx++)
				GameScreen.rowRules[idx] = (idx == hardEntryPointIdx) ? 14 : ((idx == fogEntryPointIdx) ? 13 : 12);
			// generate target row and copy to level arrays
			int[] genTargetLine = pickRandomRow();
			// copy generated target
			System.arraycopy(genTargetLine, 0, GameScreen.boardRows[0], 0, 4);
			// No rule is applied at the hard index: the next row is set straight to the generated
			// target row, which can differ from the current row because earlier steps rewrite rows
			// in place.
			for (int line = 0; line < (GameScreen.boardRows.length - 1); line++)
			{
				if (line == hardEntryPointIdx)
				{
					System.arraycopy(genTargetLine, 0, GameScreen.boardRows[line + 1], 0, 4);
					continue;
				}
				// randomly propagate from this line to the next
				applyRowRule(GameScreen.boardRows[line], GameScreen.rowRules[line], GameScreen.boardRows[line], GameScreen.boardRows[line + 1]);
			}
			// randomly pick the hidden line
			GameScreen.hiddenRow = GameState.randomRange(0, GameScreen.boardRows.length - 1);
			// The hidden row is the solution; every candidate starts as a copy of it.
			int[] dstLine = GameScreen.boardRows[GameScreen.hiddenRow];
			// prepare result rows
			GameScreen.answerRows = new int[GameScreen.answerCount][];
			for (int idx = 0; idx < GameScreen.answerCount; idx++)
			{
				GameScreen.answerRows[idx] = new int[4];
				// copy target
				System.arraycopy(dstLine, 0, GameScreen.answerRows[idx], 0, 4);
			}
			// randomly pick correct line #
			GameScreen.correctAnswer = GameState.randomRange(0, GameScreen.answerCount - 1);
			// re-generate others so they are not same as the correct one
			for (int idx = 0; idx < GameScreen.answerCount; idx++)
			{
				if (idx == GameScreen.correctAnswer)
					continue;
				boolean needReset = true;
				// Each wrong candidate changes one random cell per attempt and keeps earlier
				// changes when it retries. A changed cell never takes the hidden row's value, so
				// every wrong candidate differs from the correct one; the retry only has to avoid
				// duplicating earlier candidates.
				while (needReset)
				{
					// randomly pick index to change
					int changeCellIdx = GameState.randomRange(0, 3);
					// randomly generate a different cell
					int newCellVal;
					// randomCell keeps the column encoding, so only colour or emptiness changes;
					// the loop repeats until the new value differs from the hidden row's cell.
					do
						newCellVal = randomCell(changeCellIdx);
					while (newCellVal == dstLine[changeCellIdx]);
					// apply the value
					GameScreen.answerRows[idx][changeCellIdx] = newCellVal;
					// check that no other rows are same as this one
					needReset = false;
					// Comparing with smaller indexes only is enough, since every new candidate is
					// checked against all earlier ones.
					for (int i = 0; i < idx; i++)
						if ((GameScreen.answerRows[idx][0] == GameScreen.answerRows[i][0]) && (GameScreen.answerRows[idx][1] == GameScreen.answerRows[i][1]) && (GameScreen.answerRows[idx][2] == GameScreen.answerRows[i][2]) && (GameScreen.answerRows[idx][3] == GameScreen.answerRows[i][3]))
							{ needReset = true; break; }
				}
			}
			// check the generated board
			for (int line = 0; line < GameScreen.boardRows.length; line++)
				if ((GameScreen.boardRows[line][0] == -1) && (GameScreen.boardRows[line][1] == -1) && (GameScreen.boardRows[line][2] == -1) && (GameScreen.boardRows[line][3] == -1))
				{
					// A row of four -1 cells draws nothing in drawRow, so such a board is
					// discarded and the outer loop builds a new one.
					needRegenerate = true;
					break;
				}
			// check the generated result
			for (int line = 0; line < GameScreen.answerCount; line++)
				if ((GameScreen.answerRows[line][0] == -1) && (GameScreen.answerRows[line][1] == -1) && (GameScreen.answerRows[line][2] == -1) && (GameScreen.answerRows[line][3] == -1))
				{
					needRegenerate = true;
					break;
				}
		}
		GameScreen.dropOffset = 2;
		GameState.aVAR7 = GameScreen.answerCount/2;
	}

	final static void applyRowRule(int[] srcRow, int rule, int[] dstLine0, int[] dstLine1)
	{
		// make a copy, the source row may also be a destination
		int[] reference = new int[4];
		System.arraycopy(srcRow, 0, reference, 0, 4);
		// apply the rule to all fields
		for (int idx = 0; idx < 4; idx++)
		{
			if (reference[idx] < 0)
			{
				if (rule == 12)
				{
					dstLine0[idx] = -1;
					dstLine1[idx] = -1;
				}
				else if (rule == 13)
				{
					if (GameState.randomRange(0, 1) == 0)
						// put the same new cell in both lines
						dstLine0[idx] = dstLine1[idx] = randomCell(idx);
					else
					{
						dstLine0[idx] = -1;
						dstLine1[idx] = -1;
					}
				}
				else
				{
					dstLine0[idx] = reference[idx];
					dstLine1[idx] = reference[idx];
				}
				continue;
			}
			if (rule == 12)
			{
				// copy only to either of one row
				if (GameState.randomRange(0, 1) == 0)
				{
					dstLine0[idx] = reference[idx];
					dstLine1[idx] = -1;
				}
				else
				{
					dstLine0[idx] = -1;
					dstLine1[idx] = reference[idx];
				}
				continue;
			}
			if (rule == 13)
			{
				dstLine0[idx] = reference[idx];
				dstLine1[idx] = -1;
				continue;
			}
			dstLine0[idx] = reference[idx];
			dstLine1[idx] = reference[idx];
		}
	}

	final static void resetBoard()
	{
		GameState.aVAR6 = 0;
		setupBoard();
	}

	final static void drawBoard()
	{
		int startX = 88 - 60*(GameScreen.boardRows.length - 1)/2;
		int gap = 30;
		for (int i = 0; i < GameScreen.boardRows.length; i++)
		{
			// draw the layer, the hidden one stays covered until phase 7
			if ((i == GameScreen.hiddenRow) && (GameState.game_phaseStep != 7))
				GameState.sprites[0].drawFrame(GameState.graphics, 15, startX, 66, 0, 0, 0);
			else
				drawRow(GameScreen.boardRows[i], startX, 66);
			// draw outline
			GameState.graphics.setColor(0x00B0B0B0);
			GameState.graphics.drawRect(startX - 16, 50, 31, 31);
			startX += gap;
			// draw next movement rule
			if (i < GameScreen.rowRules.length)
				GameState.sprites[0].drawFrame(GameState.graphics, GameScreen.rowRules[i], startX, 66, 0, 0, 0);
			startX += gap;
		}
		startX = 88 - 60*(GameScreen.answerRows.length - 1)/2;
		for (int i = 0; i < GameScreen.answerRows.length; i++)
		{
			int startY = 150;
			int frameID;
			if (i == GameState.aVAR7 && GameState.game_phaseStep != 8)
			{
				if (GameState.game_phaseStep == 7)
					frameID = 19;
				else if (GameState.game_phaseAnim % 20 < 10)
					frameID = 16;
				else
					frameID = 17;
			}
			else
				frameID = 18;
			if (GameState.game_phaseStep == 8)
			{
				if (i == GameScreen.correctAnswer)
					frameID = 17;
				else
				{
					// move wrong boxes down, no selector
					startY = 150 + GameScreen.dropOffset;
					frameID = -1;
				}
			}
			if (frameID != -1)
				GameState.sprites[0].drawFrame(GameState.graphics, frameID, startX, startY, 0, 0, 0);
			// draw
			drawRow(GameScreen.answerRows[i], startX, startY);
			startX += 60;
		}
		// accelerate the falling boxes
		if (GameState.game_phaseStep == 8)
			GameScreen.dropOffset = GameScreen.dropOffset*180/100;
		GameScreen.drawDescription(GameLogic.readStringFromTable(GameState.mStringTable, 607), 100);
	}

	final static int[] pickRandomRow()
	{
		int[] result = new int[4];
		for (int idx = 0; idx < 4; idx++)
			result[idx] = randomCell(idx);
		return result;
	}

	final static int randomCell(int idx)
	{
		int value = GameState.randomRange(-1, GameScreen.colorCount - 1)*4 + idx;
		if (value < 0)
			value = -1;
		return value;
	}

	final static void drawRow(int[] run, int leftupx, int leftupy)
	{
		for (int i = 0; i < 4; i++)
		{
			int frameID = run[i];
			if (frameID < 0)
				continue;
			GameState.sprites[0].drawFrame(GameState.graphics, frameID, leftupx, leftupy,
               						 				0,
														0,
														0);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : rotating maze
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static void enterMazePhase(int newPhase)
	{
		GameState.game_phaseID = newPhase;
		GameScreen.mazeCounter = -1;
	}

	final static void updateMazeMotion()
	{
		if (GameState.BUTTON_pressedSoft1)
			GameLogic.handleKeyPress(7);
		if ((GameState.aVAR0[9] != 0) && (GameState.aVAR0[11] != 0))
		{
   		if ((GameState.toggleKeysCurrentState & 0x10040) != 0)
   		{
     		GameState.aVAR0[21] = 2;
        GameState.aVAR0[9] = 0;
        GameState.aVAR0[10] = 0;
        if (--GameState.aVAR0[8] < 0)
        	GameState.aVAR0[8] += GameScreen.directionAngles.length;
        GameState.aVAR0[6]++;
   		}
   		if ((GameState.toggleKeysCurrentState & 0x8010) != 0)
   		{
     		GameState.aVAR0[21] = -2;
        GameState.aVAR0[9] = 0;
        GameState.aVAR0[10] = 0;
        GameState.aVAR0[8] = (GameState.aVAR0[8] + 1) % GameScreen.directionAngles.length;
        GameState.aVAR0[6]++;
   		}
		}

		// process rotation animation
		int targetAngle = GameScreen.directionAngles[GameState.aVAR0[8]];
		int difference = targetAngle - GameState.aVAR0[5];
		if (difference > 205887)
			difference = -411774 + difference;
		else if (difference < -205887)
			difference = 411774 + difference;
		int stepSpeed = fixedMul(Math.abs(difference), GameScreen.fixedFraction(1, 5)) + GameScreen.fixedFraction(1, 20);
		if (Math.abs(difference) <= stepSpeed)
		{
			GameState.aVAR0[5] = targetAngle;
			GameState.aVAR0[9] = 1;
		}
		else
		{
			if (difference > 0)
				GameState.aVAR0[5] = (GameState.aVAR0[5] + stepSpeed) % 411774;
			else
			{
				GameState.aVAR0[5] -= stepSpeed;
				if (GameState.aVAR0[5] < 0)
					GameState.aVAR0[5] += 411774;
			}
		}

		// rotation done -> let the player fall in the facing direction
		if ((GameState.aVAR0[9] != 0) && (GameState.aVAR0[11] != 0))
		{
			int[] temp = new int[2];
			do
			{
				temp[0] = GameScreen.playerCell[0];
				temp[1] = GameScreen.playerCell[1];
				if ((GameScreen.mazeCells[GameScreen.playerCell[0]][GameScreen.playerCell[1]] & 4) != 0)
					GameState.aVAR0[12] = 1;
				else if (GameState.aVAR0[8] == 0)
				{
					if ((GameScreen.playerCell[1] < (GameState.aVAR0[20] - 1)) && ((GameScreen.mazeCells[GameScreen.playerCell[0]][GameScreen.playerCell[1] + 1] & 1) == 0))
						GameScreen.playerCell[1]++;
				}
				else if (GameState.aVAR0[8] == 1)
				{
					if ((GameScreen.playerCell[0] > 0) && ((GameScreen.mazeCells[GameScreen.playerCell[0]][GameScreen.playerCell[1]] & 2) == 0))
						GameScreen.playerCell[0]--;
				}
				else if (GameState.aVAR0[8] == 2)
				{
					if ((GameScreen.playerCell[1] > 0) && ((GameScreen.mazeCells[GameScreen.playerCell[0]][GameScreen.playerCell[1]] & 1) == 0))
						GameScreen.playerCell[1]--;
				}
				else if (GameState.aVAR0[8] == 3)
				{
					if ((GameScreen.playerCell[0] < (GameState.aVAR0[19] - 1)) && ((GameScreen.mazeCells[GameScreen.playerCell[0] + 1][GameScreen.playerCell[1]] & 2) == 0))
						GameScreen.playerCell[0]++;
				}
			} while ((temp[0] != GameScreen.playerCell[0]) || (temp[1] != GameScreen.playerCell[1]));
		}

		GameState.aVAR0[11] = 1;
		int xOffset = -GameState.aVAR0[19] / 2;
		int yOffset = -GameState.aVAR0[20] / 2;
		for (int move = 0; move < 2; move++)
		{
			int targetCoord = GameScreen.intToFixed(GameScreen.playerCell[move] + ((move == 0) ? xOffset : yOffset)) + GameScreen.fixedFraction(1, 2);
			// reset actual coord
			if (GameState.aVAR0[10] < 0)
				GameScreen.playerPos[move] = targetCoord;
			else
			{
    		// update actual coord
    		if (GameScreen.playerPos[move] < targetCoord)
    		{
    			GameState.aVAR0[11] = 0;
     			GameScreen.playerPos[move] += GameState.aVAR0[10];
     			if (GameScreen.playerPos[move] > targetCoord)
     				GameScreen.playerPos[move] = targetCoord;
    		}
    		else if (GameScreen.playerPos[move] > targetCoord)
    		{
    			GameState.aVAR0[11] = 0;
     			GameScreen.playerPos[move] -= GameState.aVAR0[10];
     			if (GameScreen.playerPos[move] < targetCoord)
     				GameScreen.playerPos[move] = targetCoord;
    		}
			}
		}
		if ((GameState.aVAR0[11] != 0) && (GameState.aVAR0[12] != 0))
		{
			GameState.setGameResult(true);
			enterMazePhase(7);
		}
		if (GameState.aVAR0[11] != 0)
		{
			if (GameState.aVAR0[10] != 0)
			{
				// if at door - different frame for the same pos
				if (GameState.aVAR0[12] != 0)
					GameState.aVAR0[13] = 9;
				else
					GameState.aVAR0[13] = 2;// animation transition
			}
			GameState.aVAR0[10] = 0;
		}
		else
			GameState.aVAR0[10] += GameScreen.fixedFraction((int) GameState.avATime, 400);
	}

	final static void initMaze()
	{
		if (GameScreen.directionAngles == null)
			GameScreen.directionAngles = new int[] { 0, 102943, 205887, 308829 };
		GameState.aVAR6 = 0;
		if (GameScreen.rotationMatrix == null)
		{
			GameScreen.rotationMatrix = new int[2][2];
			GameScreen.playerCell = new int[2];
			GameScreen.playerPos = new int[2];
		}
		setRotation(0, GameScreen.fixedOne);
		if (GameState.aVAR0[22] < GameState.level_currentLevel)
			GameState.aVAR0[22] = GameState.level_currentLevel;
		GameState.aVAR0[10] = -1;
		GameState.aVAR0[12] = 0;
		GameState.aVAR0[11] = 0;
		GameState.aVAR0[6] = 0;
		loadMaze(GameState.aVAR0[22]);
		GameState.aVAR0[8] = 0;// facing direction
		GameState.aVAR0[5] = 0;
		GameState.aVAR0[13] = 1;// use default frame
		GameState.aVAR0[21] = 0;// arrow animation offset
	}

	final static void loadMaze(int mazeID)
	{

		try
		{
			System.out.println("LOADING MAZE: " + mazeID);
			Object res = "".getClass().getResourceAsStream("/mazes.dat");
			InputStream is = (InputStream) res;
			int count = is.read();
			mazeID = mazeID%count;
			if (mazeID > count)
				mazeID = GameState.randomRange(67, count - 1);
			// skip the preceding mazes
			for (int i = 0; i < mazeID; i++)
			{
				int skipCount = is.read();
				long skipped = is.skip(skipCount);
				while (skipped < skipCount)
				{
					skipCount -= skipped;
					skipped = is.skip(skipCount);
				}
			}
			is.read();
			// size of map
			GameState.aVAR0[19] = is.read();
			GameState.aVAR0[20] = is.read();
			GameScreen.mazeCells = new byte[GameState.aVAR0[19]][GameState.aVAR0[20]];
			for (int y = 0; y < GameState.aVAR0[20]; y++)
				for (int x = 0; x < GameState.aVAR0[19]; x++)
				{
					// read wall type
					byte wallType = 0;
					switch (is.read())
					{
						case 45:
							wallType = 1; break;
						case 124:
							wallType = 2; break;
						case 43:
							wallType = 3; break;
					}
					GameScreen.mazeCells[x][y] = wallType;
				}
			GameScreen.playerCell[0] = is.read();
			GameScreen.playerCell[1] = is.read();
			// set target point
			int tx = is.read();
			int ty = is.read();
			GameScreen.mazeCells[tx][ty] |= 4;
			is.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	final static void setRotation(int angle, int size)
	{
		int cos;
		int sin;
		if (angle == 0)
		{
			sin = 0;
			cos = GameScreen.fixedOne;
		}
		else if (angle == 102943)
		{
			sin = GameScreen.fixedOne;
			cos = 0;
		}
		else if (angle == 205887)
		{
			sin = 0;
			cos = -GameScreen.fixedOne;
		}
		else if (angle == 308829)
		{
			cos = 0;
			sin = -GameScreen.fixedOne;
		}
		else
		{
			cos = fixedCos(angle);
			sin = fixedSin(angle);
		}
		cos = fixedMul(size, cos);
		sin = fixedMul(size, sin);
		GameScreen.rotationMatrix[0][0] = cos;
		GameScreen.rotationMatrix[1][0] = sin;
		GameScreen.rotationMatrix[0][1] = -sin;
		GameScreen.rotationMatrix[1][1] = cos;
	}

	final static void drawWallSegment(int[] v0, int[] v1)
	{
		drawThickLine(fixedToInt(v0[0]) + GameState.aVAR0[3],
                  	fixedToInt(v0[1]) + GameState.aVAR0[4],
                  	fixedToInt(v1[0]) + GameState.aVAR0[3],
                  	fixedToInt(v1[1]) + GameState.aVAR0[4]);
	}

	final static void drawMarker(int[] v1, int scale, boolean isTarget)
	{
		int x = fixedToInt(v1[0]) + GameState.aVAR0[3];
		int y = fixedToInt(v1[1]) + GameState.aVAR0[4];
		if (isTarget)
			GameState.sprites[0].drawFrame(GameState.graphics, 0, x, y, 0, 0, 0);
		else
		{
			if ((GameState.aVAR0[13] < 9) || (GameState.aVAR0[13] > 14))
				y += 2;
			GameState.sprites[0].drawFrame(GameState.graphics, GameState.aVAR0[13], x, y, 0, 0, 0);
		}
	}

	final static void drawThickLine(int x1, int y1, int x2, int y2)
	{
		int w = x2 - x1;
		int h = y2 - y1;
		GameState.graphics.setColor(0);
		if (Math.abs(h) > Math.abs(w))
		{
			GameState.graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
			GameState.graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
		}
		else
		{
			GameState.graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
			GameState.graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
		}
		// center
		GameState.graphics.setColor(0x00D8D8D8);
		GameState.graphics.drawLine(x1, y1, x2, y2);
	}

	final static void renderMaze()
	{
		GameState.aVAR0[3] = 88;
		GameState.aVAR0[4] = 90;
		GameState.aVAR0[14] = GameState.level_currentMode == 2 ? 1 : 0;
		if (GameState.aVAR0[14] != 0)
		{
			GameState.aVAR0[15] = 1;//random_radius
			GameState.aVAR0[18] = 5;//random_step
			GameState.aVAR0[17] = 500;//random_speed
			int radius = 176*GameState.aVAR0[15]/100;
			GameState.aVAR0[3] += GameState.randomRange(-radius, radius);
			GameState.aVAR0[4] += GameState.randomRange(-radius, radius);
			int[] temp = new int[2];
			temp[0] = GameScreen.intToFixed(176*GameState.aVAR0[18]/100);
			setRotation(GameState.aVAR0[16], GameScreen.fixedOne);
			GameScreen.transformVector(temp);
			GameState.aVAR0[3] += fixedToInt(temp[0]);
			GameState.aVAR0[4] += fixedToInt(temp[1]);
			GameState.aVAR0[16] += GameScreen.fixedFraction((int) GameState.avATime, GameState.aVAR0[17]);
			GameState.aVAR0[16] %= 411774;
		}

		setRotation(GameState.aVAR0[5], GameScreen.intToFixed(20));
		int[] v0 = new int[2];
		int[] v1 = new int[2];
		int[] v2 = new int[2];
		int[] v3 = new int[2];
		int[] tr = new int[2]; // target
		int xOffset = -GameState.aVAR0[19] / 2;
		int yOffset = -GameState.aVAR0[20] / 2;
		for (int y = 0; y < GameState.aVAR0[19]; y++)
			for (int x = 0; x < GameState.aVAR0[20]; x++)
			{
				boolean h = (GameScreen.mazeCells[y][x] & 1) != 0;
				boolean v = (GameScreen.mazeCells[y][x] & 2) != 0;
				boolean t = (GameScreen.mazeCells[y][x] & 4) != 0;

				v0[0] = GameScreen.intToFixed(y + 0 + xOffset); // upper left  x
				v0[1] = GameScreen.intToFixed(x + 0 + yOffset); // upper left  y
				v1[0] = GameScreen.intToFixed(y + 1 + xOffset); // upper right x
				v1[1] = GameScreen.intToFixed(x + 0 + yOffset); // upper right y
				v2[0] = GameScreen.intToFixed(y + 0 + xOffset); // lower left x
				v2[1] = GameScreen.intToFixed(x + 1 + yOffset); // lower left y
				v3[0] = GameScreen.intToFixed(y + 1 + xOffset); // lower right x
				v3[1] = GameScreen.intToFixed(x + 1 + yOffset); // lower right y
				tr[0] = v0[0] + GameScreen.fixedFraction(1, 2); // target
				tr[1] = v0[1] + GameScreen.fixedFraction(1, 2); //   x & y
				GameScreen.transformVector(v0); // upper left
				GameScreen.transformVector(v1); // upper right
				GameScreen.transformVector(v2); // lower left
				GameScreen.transformVector(v3); // lower right
				GameScreen.transformVector(tr); // target
				GameState.graphics.setColor(0);
				if (h)
					drawWallSegment(v0, v1);
				if (v)
					drawWallSegment(v0, v2);
				if (t)
				{
					GameState.graphics.setColor(0);
					drawMarker(tr, 8 - (int) (GameState.aVAR2 % 800*3/800), true);
				}
			}
		// cursor
		if (GameState.aVAR0[10] >= 0)
		{
			int[] circle = new int[2];
			circle[0] = GameScreen.playerPos[0];
			circle[1] = GameScreen.playerPos[1];
			GameScreen.transformVector(circle);
			GameState.graphics.setColor(0x00FF0000);
			drawMarker(circle, 6, false);
			GameState.graphics.setColor(0x00FFFFFF);
		}
		// update animation
		if ((GameState.aVAR0[13] >= 2) && (GameState.aVAR0[13] < 8))
			GameState.aVAR0[13]++;
		else if (GameState.aVAR0[13] == 8)
			GameState.aVAR0[13] = 1;
		else if ((GameState.aVAR0[13] >= 9) && (GameState.aVAR0[13] < 14))
			GameState.aVAR0[13]++;
		int doorOffset = 0;
		int leftupx = 2 + ((GameState.aVAR0[21] < 0)? -GameState.aVAR0[21] : 0);
		int rightupx = 174 + ((GameState.aVAR0[21] > 0)? -GameState.aVAR0[21] : 0);
		GameState.sprites[0].drawFrame(GameState.graphics, 15, leftupx, 175, 0, 0, 0);
		GameState.sprites[0].drawFrame(GameState.graphics, 16, rightupx, 175, 0, 0, 0);
		// calculate offset for arrow jump
		if (GameState.aVAR0[21] > 0)
			GameState.aVAR0[21]--;
		else if (GameState.aVAR0[21] < 0)
			GameState.aVAR0[21]++;
		GameScreen.drawDescription(GameLogic.readStringFromTable(GameState.mStringTable, 609),
																							 202);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : color runs
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static String colorToTag(int color)
	{
		switch (color)
		{
			case 0x0000FF:
				return "^" + Integer.toHexString(2) + GameLogic.readStringFromTable(GameState.mStringTable, 253) + "^" + Integer.toHexString(6);
			case 0x00FF00:
				return "^" + Integer.toHexString(12) + GameLogic.readStringFromTable(GameState.mStringTable, 252) + "^" + Integer.toHexString(6);
			case 0xFF0000:
				return "^" + Integer.toHexString(10) + GameLogic.readStringFromTable(GameState.mStringTable, 251) + "^" + Integer.toHexString(6);
			case 0xFF00FF:
				return "^" + Integer.toHexString(3) + GameLogic.readStringFromTable(GameState.mStringTable, 254) + "^" + Integer.toHexString(6);
			case 0xFF8000:
				return "^" + Integer.toHexString(5) + GameLogic.readStringFromTable(GameState.mStringTable, 256) + "^" + Integer.toHexString(6);
			case 0xFFFF00:
				return "^" + Integer.toHexString(4) + GameLogic.readStringFromTable(GameState.mStringTable, 255) + "^" + Integer.toHexString(6);
		}
		return "???";
	}

	// map a color to its palette index
	final static int colorToIndex(int color)
	{
		switch (color)
		{
			case 0x0000FF:
				return 2;
			case 0x00FF00:
				return 1;
			case 0xFF0000:
				return 0;
			case 0xFF00FF:
				return 5;
			case 0xFF8000:
				return 4;
			case 0xFFFF00:
				return 3;
		}
		throw new RuntimeException("Invalid color: " + color);
	}

	final static int gcd(int a, int b)
	{
		if (b == 0) return a;
		else			return gcd(b, a%b);
	}

	final static void reduceFraction()
	{
		// do not do that for all the levels
		if (GameState.level_currentLevel >= 50)
		{
			int d = gcd(GameScreen.numerator, GameScreen.denominator);
			GameScreen.numerator /= d;
			GameScreen.denominator /= d;
		}
	}

	final static void appendRun(int count, int colorIdx)
	{
		// store count above the color index kept in the low byte
		GameScreen.runs[GameScreen.runCount++] = (count << 8) | colorIdx;
		GameScreen.runTotal += count;
	}

	final static int getTableEntry(int packedEntry)
	{
		return GameScreen.colorTable[packedEntry&0xFF];
	}

	final static void drawRuns()
	{
		int fID = 0;
		switch (GameScreen.runDisplayMode)
		{
			case 0:
			{
				GameState.graphics.setClip(0, 0, 176, 220);
				switch (GameScreen.runTotal)
				{
					case 2:
						fID = 0; break;
					case 3:
						fID = 2; break;
					case 4:
						fID = 1; break;
					case 5:
						fID = 8; break;
					case 6:
						fID = 3; break;
					case 8:
						fID = 5; break;
					case 9:
						fID = 4; break;
					case 10:
						fID = 9; break;
					case 12:
						fID = 6; break;
					case 14:
						fID = 11; break;
					case 15:
						fID = 10; break;
					case 16:
						fID = 7; break;
					case 18:
						fID = 12; break;
					case 20:
						fID = 13; break;
				}
				// draw rows with following parameters
				int idx = 0;
				for (int entryIdx = 0; entryIdx < GameScreen.runCount; entryIdx++)
				{
					int count = GameScreen.runs[entryIdx] >> 8;
					int colorIdx = getTableEntry(GameScreen.runs[entryIdx]);
					GameState.sprites[1].setPalette(colorToIndex(colorIdx));
					for (int idx2 = 0; idx2 < count; idx2++)
					{
						GameState.sprites[1].drawFrame(GameState.graphics, fID,
									  49 + idx%GameScreen.gridColumns[0]*GameState.sprites[1].getFrameWidth(fID),
												46 + idx/GameScreen.gridColumns[0]*GameState.sprites[1].getFrameHeight(fID),
								0, 0, 0);
						idx++;
					}
				}
				break;
			}
			case 1:
			{
				GameState.graphics.setClip(0, 0, 176, 220);
				int pos = 0;
  			switch (GameScreen.runTotal)
  			{
    			case 4:
     				fID = 0; break;
    			case 8:
     				fID = 1; break;
    			case 16:
     				fID = 2; break;
  			}
  			// draw rows with following parameters
  			if (GameScreen.runTotal > 2)
  			{
  				for (int idx = 0; idx < GameScreen.runCount; idx++)
  				{
  					int count = GameScreen.runs[idx] >> 8;
   					int colorIdx = getTableEntry(GameScreen.runs[idx]);
   					GameState.sprites[0].setPalette(colorToIndex(colorIdx));
  					for (int idx2 = 0; idx2 < count; idx2++)
  					{
  						GameState.sprites[0].drawFramePart(GameState.graphics, fID, pos, 88, 85, 0, 0, 0);
  						pos++;
  					}
		  	}
  				break;
  			}
				GameState.sprites[0].setPalette(colorToIndex(getTableEntry(GameScreen.runs[0])));
				GameState.sprites[0].drawFramePart(GameState.graphics, 0, 0, 88, 85, 0, 0, 0);
				GameState.sprites[0].drawFramePart(GameState.graphics, 0, 1, 88, 85, 0, 0, 0);
				GameState.sprites[0].setPalette(colorToIndex(getTableEntry(GameScreen.runs[1])));
				GameState.sprites[0].drawFramePart(GameState.graphics, 0, 2, 88, 85, 0, 0, 0);
				GameState.sprites[0].drawFramePart(GameState.graphics, 0, 3, 88, 85, 0, 0, 0);
				return;
			}
			case 2:
			{
				GameState.graphics.setClip(0, 0, 176, 220);
				switch (GameScreen.runTotal)
  			{
    			case 4:
     				fID = 0; break;
    			case 16:
     				fID = 1; break;
  			}
  			int idx = 0;
  			for (int entryIdx = 0; entryIdx < GameScreen.runCount; entryIdx++)
  			{
   				int count = GameScreen.runs[entryIdx] >> 8;
   				int colorIdx = getTableEntry(GameScreen.runs[entryIdx]);
     			GameState.sprites[2].setPalette(colorToIndex(colorIdx));
   				for (int idx2 = 0; idx2 < count; idx2++)
   				{
        	 	GameState.sprites[2].drawFramePart(GameState.graphics, fID,
           					  			idx,
													88,
													85,
													0,
													0,
													0);
   					idx++;
   				}
  			}
				break;
			}
		}
	}

	final static void resetRuns()
	{
		GameScreen.runCount = 0;//no runs left
		GameScreen.runTotal = 0;//total length
		clearMenu();
		GameScreen.runCursor = -1;
	}

	final static void enterFractionPhase(int newPhase)
	{
		GameState.game_phaseID = newPhase;
		GameScreen.fractionCounter = -1L;
	}

	final static boolean isValidFraction(boolean improper)
	{
		boolean valid = true;
		if (GameScreen.numerator == GameScreen.denominator)
			// integral, not an answer
			valid = false;
		else if ((GameScreen.numerator % GameScreen.denominator) == 0)
			// integral, not an answer
			valid = false;
		else if (GameScreen.fixedFraction(GameScreen.numerator,
											GameScreen.denominator) == GameScreen.fixedFraction(GameScreen.otherNumerator,
																											GameScreen.otherDenominator))
			// must give different results
			valid = false;
		else if (!improper && (GameScreen.numerator >= GameScreen.denominator))
			// must be proper
			valid = false;
		else
		{
			reduceFraction();
			if (hasMenuItem(GameScreen.numerator, GameScreen.denominator))
				// must not repeat other menu items
				valid = false;
		}
		return valid;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : digit sums
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static int setNibble(int num, int idx, int v)
	{
		int clearMask = ~(0x0F << (idx << 2));
		return (num & clearMask) | ((v << 4*idx));
	}

	final static int getNibble(int num, int idx)
	{
		return (num >> 4*idx) & 0x0F;
	}

	final static int sumNibbles(int n)
	{
		int sum = 0;
		for (int i = 0; i < 4; i++)
			sum += getNibble(n, i);
		return sum;
	}

	final static boolean sumsEqual(int n1, int n2)
	{
		return sumNibbles(n1) == sumNibbles(n2) ? true : false;
	}

	final static boolean sumGreater(int n1, int n2)
	{
		return sumNibbles(n1) > sumNibbles(n2) ? true : false;
	}

	final static boolean sumLess(int n1, int n2)
	{
		return sumNibbles(n1) < sumNibbles(n2) ? true : false;
	}

	final static boolean sameNibbleMultiset(int n1, int n2)
	{
		boolean result = false;
		// equal sums are required, then compare the sorted digits
		if (sumNibbles(n1) == sumNibbles(n2))
		{
			int s1 = n1;
			int s2 = n2;
			// sort digits in ascending order
			// bubble sort
			boolean swapped = true;
			for (int i = 3; i != 0 && swapped; i--)
			{
				swapped = false;
				for (int j = 0; j < i; j++)
					if (getNibble(s1, j) > getNibble(s1, j + 1))
       		{
       			int temp = getNibble(s1, j);
       			s1 = setNibble(s1, j, getNibble(s1, j + 1));
       			s1 = setNibble(s1, j + 1, temp);
       			swapped = true;
       		}
			}
			swapped = true;
			for (int i = 3; i != 0 && swapped; i--)
			{
				swapped = false;
				for (int j = 0; j < i; j++)
					if (getNibble(s2, j) > getNibble(s2, j + 1))
       		{
       			int temp = getNibble(s2, j);
       			s2 = setNibble(s2, j, getNibble(s2, j + 1));
       			s2 = setNibble(s2, j + 1, temp);
       			swapped = true;
       		}
			}
			result = s1 == s2;
		}
		return result;
	}

	final static boolean compareBySum(int n1, int n2, int command)
	{
		boolean result = false;
		switch (command)
		{
			case 0:
				result = sumGreater(n1, n2);
				break;
			case 1:
				result = sumLess(n1, n2);
				break;
			case 2:
				result = sumsEqual(n1, n2);
				break;
		}
		return result;
	}

	final static int randomPacked(int count, int minNibble, int maxNibble)
	{
		int value = 0;
		int nibbleIdx = 0;
		int maxCorrSumVal = maxNibble - (count == 2 ?  2 :  1);
		do
		{
			// set value & check
			value = setNibble(value, nibbleIdx, (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % (maxNibble - minNibble + 1) + minNibble);
			int overflowedCount = 0;
			int candidate = getNibble(value, nibbleIdx);
			if (candidate >= maxCorrSumVal)
			{
				overflowedCount++;
				for (int j = 0; j < nibbleIdx; j++)
					if (getNibble(value, j) >= maxCorrSumVal)
						overflowedCount++;
				// too many large digits, regenerate this one
				if (overflowedCount > count - 1)
					nibbleIdx--;
			}
		} while (++nibbleIdx < count);
		return value;
	}

	final static void enterSweetsPhase(int newPhase)
	{
		GameState.game_phaseID = newPhase;
		GameScreen.sweetsCounter = -1;
	}

	final static void updateSelection()
	{
		if (GameState.BUTTON_pressedSoft1)
			GameLogic.handleKeyPress(6);
		GameLogic.handleSelectionInput(0, GameScreen.slotCount + (GameScreen.hasHiddenSlot ? 0 : 1));
		// initialize rotation direction
		if ((GameState.toggleKeysCurrentState | GameState.mPointerDown) != 0)
			GameScreen.cycleForward = (GameState.toggleKeysCurrentState & 0x10040) != 0;
		// cycle through available items
		while (!GameScreen.valueAvailable[GameState.aVAR7])
		{
			GameState.aVAR7 += GameScreen.cycleForward?  1 :  -1;
			int maxCount = GameScreen.slotCount + (GameScreen.hasHiddenSlot ? 0 : 1);
			GameState.aVAR7 = (GameState.aVAR7 + maxCount)%maxCount;
			GameScreen.highlightedValue = GameState.aVAR7;
		}
		GameScreen.highlightedValue = GameState.aVAR7;
		if ((GameState.toggleKeysCurrentState & 0x40020) != 0)
		{
			// first free slot
			GameScreen.activeSlot = findUnassignedSlot();
			if (GameScreen.activeSlot != -1)
			{
				GameScreen.slotAssignments[GameScreen.activeSlot] = GameScreen.highlightedValue;
				GameScreen.valueAvailable[GameScreen.highlightedValue] = false;
				GameScreen.filledSlots++;
			}
			GameScreen.highlightedValue = -1;
			GameScreen.activeSlot = -1;
			if (GameScreen.slotCount - (GameScreen.hasHiddenSlot ? 1 : 0) == GameScreen.filledSlots)
			{
				// all slots filled
				enterSweetsPhase(4);
			}
		}
	}

	final static void clearSelection()
	{
		for (int i = 0; i < 3; i++)
			// 0 = [>] | 1 = [<] | 2 = [=]
			GameScreen.slotOperators[i] = 0;
		for (int i = 0; i < 4; i++)
		{
			// user selections
			GameScreen.slotAssignments[i] = -1;
			GameScreen.slotValues[i] = -1;
		}
	}

	final static void setupPuzzle()
	{
		GameState.aVAR6 = 0;
		int i, j;
		clearSelection();
		clearSelection();
		GameScreen.sweetsLevel = GameState.level_currentLevel;
		GameScreen.hiddenSlot = -1;
		GameScreen.slotCount = 0;
		GameScreen.hasHiddenSlot = false;
		GameScreen.digitCount = 0;
		i = j = 0;
		GameScreen.slotCount = GameScreen.levelSlotCounts[GameScreen.sweetsLevel];
		GameScreen.hasHiddenSlot = GameScreen.levelHiddenFlags[GameScreen.sweetsLevel] == 1;
		GameScreen.digitCount = GameScreen.levelDigitCounts[GameScreen.sweetsLevel];
		byte digitMin = GameScreen.levelDigitMin[GameScreen.sweetsLevel];
		byte digitMax = GameScreen.levelDigitMax[GameScreen.sweetsLevel];
		// randomly generate selection rules
		for (i = 0; i < GameScreen.slotCount - 1; i++)
			GameScreen.slotOperators[i] = ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 256)%3;
		// randomly choose element with ?
		if (GameScreen.hasHiddenSlot)
			GameScreen.hiddenSlot = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % GameScreen.slotCount;
		// randomly generate correct sequence from rules
		generation:
		for (;;)
		{
			GameScreen.slotValues[0] = randomPacked(GameScreen.digitCount, digitMin, digitMax);
			for (i = 1; i < GameScreen.slotCount; i++)
			{
				// generate successive value
				int maxTries = 0;
				boolean resetVal;
				do
				{
					resetVal = false;
					GameScreen.slotValues[i] = randomPacked(GameScreen.digitCount, digitMin, digitMax);
					if (maxTries++ > 200)
						// give up and regenerate the whole sequence
						continue generation;
					// handle special cases
					if (!compareBySum(GameScreen.slotValues[i - 1], GameScreen.slotValues[i], GameScreen.slotOperators[i - 1]))
						resetVal = true;
					else if (GameScreen.slotOperators[i - 1] == 2 && GameScreen.digitCount != 1)
						// prevent [9] = [9] cases - too easy
						for (j = 0; j < i; j++)
							if (sameNibbleMultiset(GameScreen.slotValues[j], GameScreen.slotValues[i]))
							{
								resetVal = true;
								break;
							}
				}
				while (resetVal);
			}
			// save current values
			for (i = 0; i < GameScreen.slotCount; i++)
				GameScreen.originalValues[i] = GameScreen.slotValues[i];
			// special case - two arguments with a hidden one
			if ((GameScreen.slotCount == 2) && GameScreen.hasHiddenSlot)
			{
				boolean resetVal = true;
				int maxTries = 0;
				int v1 = 0, v2 = 0;
				do
				{
					resetVal = false;
					GameScreen.slotValues[GameScreen.slotCount] = randomPacked(GameScreen.digitCount, digitMin, digitMax);
					if (maxTries++ > 200)
						// can't loop indefinitely
						break;
					// the extra value can't be the same as the other one
					if (sameNibbleMultiset(GameScreen.slotValues[GameScreen.slotCount], GameScreen.slotValues[(GameScreen.hiddenSlot == 0) ? 1 : 0]))
						resetVal = true;
					else
					{
						// the extra value must not satisfy the rule
						if (GameScreen.hiddenSlot == 0)
						{
							v1 = GameScreen.slotValues[0];
							v2 = GameScreen.slotValues[GameScreen.slotCount];
						}
						else if (GameScreen.hiddenSlot == 1)
						{
    					v1 = GameScreen.slotValues[GameScreen.slotCount];
    					v2 = GameScreen.slotValues[1];
						}
						if (compareBySum(v1, v2, GameScreen.slotOperators[0]))
							resetVal = true;
					}
				}
				while (resetVal);
			}
			else
			{
				// pick the extra value - it must differ from the others
				boolean resetVal = true;
				while (resetVal)
				{
					resetVal = false;
					GameScreen.slotValues[GameScreen.slotCount] = randomPacked(GameScreen.digitCount, digitMin, digitMax);
					for (j = 0; j < GameScreen.slotCount; j++)
						if (sameNibbleMultiset(GameScreen.slotValues[GameScreen.slotCount], GameScreen.slotValues[j]))
						{
							resetVal = true;
							break;
						}
				}
			}
      // swap the hidden field with the extra value
      if (GameScreen.hasHiddenSlot)
      {
      	i = GameScreen.slotValues[GameScreen.hiddenSlot];
      	GameScreen.slotValues[GameScreen.hiddenSlot] = GameScreen.slotValues[GameScreen.slotCount];
      	GameScreen.slotValues[GameScreen.slotCount] = i;
      	// set correct hidden field value
      	GameScreen.slotAssignments[GameScreen.hiddenSlot] = GameScreen.slotCount;
      }
			// random shuffle of available values
			for (i = 0; i < GameScreen.slotCount - 1; i++)
			{
				j = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % GameScreen.slotCount;
				int temp = GameScreen.slotValues[i];
				GameScreen.slotValues[i] = GameScreen.slotValues[j];
				GameScreen.slotValues[j] = temp;
			}
			break;
		}
		// prepare internals
		GameScreen.rowCenterX = 88;
		GameScreen.filledSlots = 0;
		GameScreen.activeSlot = -1;
		GameScreen.highlightedValue = -1;
		for (i = 0; i < GameScreen.valueAvailable.length; i++)
			GameScreen.valueAvailable[i] = true;
	}

	final static void checkSolution()
	{
		GameScreen.solved = true;
		int v1, v2;
		for (int i = 1; i < GameScreen.slotCount; i++)
		{
			if (GameScreen.hiddenSlot == (i - 1))
				v1 = GameScreen.slotValues[GameScreen.slotCount];
			else
				v1 = GameScreen.slotValues[GameScreen.slotAssignments[i - 1]];
			if (GameScreen.hiddenSlot == i)
				v2 = GameScreen.slotValues[GameScreen.slotCount];
			else
				v2 = GameScreen.slotValues[GameScreen.slotAssignments[i]];
			if (!compareBySum(v1, v2, GameScreen.slotOperators[i - 1]))
				GameScreen.solved = false;
		}
		if (GameScreen.solved)
		{
			GameState.setGameResult(true);
			enterSweetsPhase(6);
		}
		else
		{
			GameState.setGameResult(false);
			enterSweetsPhase(7);
		}
	}

	final static int findUnassignedSlot()
	{
		for (int i = 0; i < GameScreen.slotCount; i++)
			if ((i != GameScreen.hiddenSlot) && (GameScreen.slotAssignments[i] == -1))
				return i;
		return -1;
	}

	final static void drawPuzzle()
	{
		GameScreen.drawX = GameScreen.rowCenterX - (GameScreen.slotCount*39 - 4)/2;
		int freeSlot = findUnassignedSlot();
		// draw first helper line
		GameState.fonts[1].setPalette(6);
		GameScreen.drawTextBox(GameLogic.readStringFromTable(GameState.mStringTable, 248), 35, 30);
		int row0InfoY = 25 + (4*(7 + GameState.fonts[1].fontHeight) + 20);
		if (0 == GameScreen.hiddenSlot)
			GameScreen.drawSum(sumNibbles(GameScreen.slotValues[GameScreen.slotAssignments[GameScreen.hiddenSlot]]), GameScreen.drawX, row0InfoY - 5);
		else
		{
			if (GameScreen.slotAssignments[0] == -1)
			{
				if ((freeSlot != 0) || ((freeSlot == 0) && (GameState.game_phaseAnim%20) < 10))
					GameState.sprites[0].drawFrame(GameState.graphics, 13, GameScreen.drawX - 17, row0InfoY - 17, 0, 0, 0);
			}
			else
				GameScreen.drawSweetValue(GameScreen.slotValues[GameScreen.slotAssignments[0]], GameScreen.drawX, row0InfoY, false);
		}
		GameScreen.drawX += 30;
		for (int i = 1; i < GameScreen.slotCount; i++)
		{
			GameState.sprites[0].drawFrame(GameState.graphics, 26 + GameScreen.slotOperators[i - 1], GameScreen.drawX, row0InfoY, 0, 0, 0);
			GameScreen.drawX += 30;
			if (i == GameScreen.hiddenSlot)
				GameScreen.drawSum(sumNibbles(GameScreen.slotValues[GameScreen.slotAssignments[GameScreen.hiddenSlot]]), GameScreen.drawX, row0InfoY - 5);
			else if (GameScreen.slotAssignments[i] == -1)
			{
				if ((freeSlot != i) || ((freeSlot == i) && (GameState.game_phaseAnim%20) < 10))
					GameState.sprites[0].drawFrame(GameState.graphics, 13, GameScreen.drawX - 17, row0InfoY - 17, 0, 0, 0);
			}
			else
				GameScreen.drawSweetValue(GameScreen.slotValues[GameScreen.slotAssignments[i]], GameScreen.drawX, row0InfoY, false);
			GameScreen.drawX += 30;
		}
		// draw numbers row
		int row1InfoY = 165;
		int baseX = GameScreen.rowCenterX - (GameScreen.slotCount - 1 + (GameScreen.hasHiddenSlot ? 0 : 1))*39/2;
		for (int idx = 0, i = 0; idx < (GameScreen.slotCount + (GameScreen.hasHiddenSlot ? 0 : 1)); i++)
		{
			GameScreen.drawSweetValue(GameScreen.slotValues[i], baseX, row1InfoY, GameScreen.highlightedValue == idx);
			baseX += 39;
			idx++;
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : arithmetic
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static int randomInRange(int min, int max)
	{
		return (GameScreen.arithmeticRandom.nextInt()&0x7FFFFFFF)%(max - min + 1) + min;
	}

	final static void allocateFarPair(int min, int max, int dstX, int dstY)
	{
		GameScreen.allocatedNumbers[dstX] = randomInRange(min, max);
		// value at the upper bound
		if (GameScreen.allocatedNumbers[dstX] == max)
			// allocate 'y' below such that abs(x - y) >= minDifferenceForFar
			GameScreen.allocatedNumbers[dstY] = randomInRange(min, GameScreen.allocatedNumbers[dstX] - GameScreen.minDifferenceForFar);
		else if (GameScreen.allocatedNumbers[dstX] == min)
			// value at the lower bound, allocate above
			GameScreen.allocatedNumbers[dstY] = randomInRange(GameScreen.allocatedNumbers[dstX] + GameScreen.minDifferenceForFar, max);
		else if ((max - GameScreen.allocatedNumbers[dstX]) >= GameScreen.minDifferenceForFar)
			// enough room above
			GameScreen.allocatedNumbers[dstY] = randomInRange(GameScreen.allocatedNumbers[dstX] + GameScreen.minDifferenceForFar, max);
		else
			// otherwise allocate below
			GameScreen.allocatedNumbers[dstY] = randomInRange(min, GameScreen.allocatedNumbers[dstX] - GameScreen.minDifferenceForFar);
	}

	final static void shuffleAllocated()
	{
		int shuffleIdx, i, temp;
		for (i = 0; i < GameScreen.allocatedNumbers.length; i++)
		{
			temp = GameScreen.allocatedNumbers[i];
			shuffleIdx = randomInRange(0, 3);
			GameScreen.allocatedNumbers[i] = GameScreen.allocatedNumbers[shuffleIdx];
			GameScreen.allocatedNumbers[shuffleIdx] = temp;
		}
	}

	final static int buildSequence(int rangeEnd, int seqType)
	{
		int val = rangeEnd;
		int i = 0;
		int j = 0;
		for (i = 0; i < GameScreen.expressionParts.length; i++)
			// -1 means this corresponding value should not be displayed
			GameScreen.expressionParts[i] = -1;
		switch (seqType)
		{
			case 0:// plain number without operator
				GameScreen.expressionParts[0] = val;
				break;
			case 1:// value that has an ADDITION operator
        GameScreen.expressionParts[0] = randomInRange(0, val);
				GameScreen.expressionParts[1] = 0;// +
				GameScreen.expressionParts[2] = val - GameScreen.expressionParts[0];
				break;
			case 2:// value that has a SUBTRACTION operator
        GameScreen.expressionParts[2] = randomInRange(0, val);
				GameScreen.expressionParts[1] = 1;// -
				GameScreen.expressionParts[0] = val + GameScreen.expressionParts[2];
				break;
			case 3:// value that has a MULTIPLICATION operator
				GameScreen.expressionParts[1] = 2;// *
        for (i = 0; i < GameScreen.forbiddenValues.length; i++)
        {
        	// current val can not be in the forbidden list
        	if ((val == GameScreen.forbiddenValues[i]) && (val == 2))
        		val = 4;
          else if ((val == GameScreen.forbiddenValues[i]) && !((val + 1) > GameScreen.maxNumber))
          	val++;
         	else if (val == GameScreen.forbiddenValues[i])
         		val--;
       	}
       	if (val == 0)
       	{
       		GameScreen.expressionParts[0] = randomInRange(1, GameScreen.maxNumber);
       		GameScreen.expressionParts[2] = 0;
       		break;
       	}
       	// random starting point
       	int startFrom = randomInRange(1, val);
       	j = startFrom;
       	while (((val%startFrom) != 0) && ((++j) <= val))
       		;
       	// not a divisor
       	if (j > val)
       	{
       		// find the nearest divisor below
       		while ((val%startFrom) != 0)
       			startFrom--;
       	}
        // this number is a correct divisor
        GameScreen.expressionParts[0] = startFrom;
        GameScreen.expressionParts[2] = val/startFrom;
        break;
			case 4:// value that has a DIVISION operator
      	if (val == 0)
      		val = 1;
       	int lOp = randomInRange(1, GameScreen.maxNumber/val);
       	int rOp = lOp*val;
       	GameScreen.expressionParts[0] = rOp;
       	GameScreen.expressionParts[1] = 3;// /
       	GameScreen.expressionParts[2] = lOp;
				break;
			case 5:// value that has two ADDITION operators
       	GameScreen.expressionParts[1] = 0;// +
       	GameScreen.expressionParts[3] = 0;// +
       	int maxLeft = randomInRange(0, val);
       	int maxRight = val - maxLeft;
        GameScreen.expressionParts[0] = randomInRange(0, maxLeft);
        // solve the remainder
        GameScreen.expressionParts[2] = maxLeft - GameScreen.expressionParts[0];
        // remember right op
        GameScreen.expressionParts[4] = maxRight;
				break;
			case 6:// value that has an ADDITION operator and a SUBTRACTION operator
      	GameScreen.expressionParts[3] = 1;// -
       	GameScreen.expressionParts[1] = 0;// +
       	int negative = randomInRange(0, val);
       	int positive = randomInRange(0, val + negative);
        GameScreen.expressionParts[0] = positive;
        // solve the remainder
        GameScreen.expressionParts[2] = val + negative - positive;
				// right operand
        GameScreen.expressionParts[4] = negative;
				break;
			case 7:// value that has two SUBTRACTION operators
       	GameScreen.expressionParts[1] = 1;// -
       	GameScreen.expressionParts[3] = 1;// -
       	int negative2 = randomInRange(0, val);
       	int sum = val + negative2;
        GameScreen.expressionParts[2] = randomInRange(0, sum);
        // solve the remainder
        GameScreen.expressionParts[0] = sum + GameScreen.expressionParts[2];
				// right operand
        GameScreen.expressionParts[4] = negative2;
				break;
			case 8:// value that has a SUBTRACTION operator and an ADDITION operator
       	GameScreen.expressionParts[1] = 1;// -
       	GameScreen.expressionParts[3] = 0;// +
       	// [_ - l] + r
       	int rightOp0 = randomInRange(0, val);
       	int left0 = randomInRange(0, val - rightOp0);
       	int total0 = val - rightOp0 + left0;
        GameScreen.expressionParts[0] = total0;
        GameScreen.expressionParts[2] = left0;
        GameScreen.expressionParts[4] = rightOp0;
				break;
			case 9:// value that has two MULTIPLICATION operators
        GameScreen.expressionParts[1] = 2;// *
        GameScreen.expressionParts[3] = 2;// *
        for (i = 0; i < GameScreen.forbiddenValues.length; i++)
        {
        	// current val can not be in the forbidden list
        	if ((val == GameScreen.forbiddenValues[i]) && (val == 2))
        		val = 4;
          else if ((val == GameScreen.forbiddenValues[i]) && !((val + 1) > GameScreen.maxNumber))
          	val++;
         	else if (val == GameScreen.forbiddenValues[i])
         		val--;
       	}
       	int leftValue;
       	int rightOp;
       	// split val into leftValue * rightOp
       	if (val == 0)
       	{
       		leftValue = randomInRange(1, GameScreen.maxNumber);
       		rightOp = 0;
       	}
       	else
       	{
       		int divisor = randomInRange(1, val);
       		j = divisor;
       		while (((val%divisor) != 0) && ((++j) <= val))
       			;
       		if (j > val)
       			while ((val%divisor) != 0)
       				divisor--;
       		leftValue = divisor;
       		rightOp = val/divisor;
       	}
      	for (i = 0; i < GameScreen.forbiddenValues.length; i++)
        {
        	// current value can not be in the forbidden list
        	if ((leftValue == GameScreen.forbiddenValues[i]) && (leftValue == 2))
        		leftValue = 4;
          else if ((leftValue == GameScreen.forbiddenValues[i]) && !((leftValue + 1) > GameScreen.maxNumber))
          	leftValue++;
         	else if (leftValue == GameScreen.forbiddenValues[i])
         		leftValue--;
       	}
       	// split leftValue into two factors
       	if (leftValue == 0)
       	{
       		GameScreen.expressionParts[0] = randomInRange(1, GameScreen.maxNumber);
       		GameScreen.expressionParts[2] = 0;
       	}
       	else
       	{
       		int leftDivisor = randomInRange(1, leftValue);
       		j = leftDivisor;
       		while (((leftValue%leftDivisor) != 0) && ((++j) <= leftValue))
       			;
       		if (j > leftValue)
       			while ((leftValue%leftDivisor) != 0)
       				leftDivisor--;
       		GameScreen.expressionParts[0] = leftDivisor;
       		GameScreen.expressionParts[2] = leftValue/leftDivisor;
       	}
        GameScreen.expressionParts[4] = rightOp;
        // update sequence value
        val = GameScreen.expressionParts[0]*GameScreen.expressionParts[2]*GameScreen.expressionParts[4];
        break;
		}
		return val;
	}

	final static void allocateNumbers(int min, int max, int seqVar)
	{
		switch (seqVar)
		{
			case 0: // allocate 4 far values in range
			{
				// allocate first one
				allocateFarPair(min, max, 0, 1);
				int LTV, RTV;
				if (GameScreen.allocatedNumbers[0] < GameScreen.allocatedNumbers[1])
				{
					LTV = GameScreen.allocatedNumbers[0];
					RTV = GameScreen.allocatedNumbers[1];
				}
				else
				{
					LTV = GameScreen.allocatedNumbers[1];
					RTV = GameScreen.allocatedNumbers[0];
				}
				boolean isIn4dArray = false;
				int failedToAllocate = 0;
				// randomly try to allocate
				int allocationVector = randomInRange(0, 5);
				while (!isIn4dArray)
				{
					// minDifferenceForFar is not small enough for the range
					if (++failedToAllocate > 6)
					{
						System.out.println("Allocated pair: [" + GameScreen.allocatedNumbers[0] + ", " + GameScreen.allocatedNumbers[1] + "]");
						System.out.println("Min: " + min);
						System.out.println("Max: " + max);
						System.out.println("The range of numbers selected is not enough wide for allocate four far numbers");
						System.out.println("Make sure that (Max - Min) >= 6 * cMiniGames.m_minDifferenceForFar - 3");
						max++; // make the range wider to provide availability of 4 far numbers
						failedToAllocate = 1;
						allocateFarPair(min, max, 0, 1);
						LTV = Math.min(GameScreen.allocatedNumbers[0], GameScreen.allocatedNumbers[1]);
						RTV = Math.max(GameScreen.allocatedNumbers[0], GameScreen.allocatedNumbers[1]);
					}
					// decide where to put next interval
					switch (allocationVector)
					{
						case 0: // left and middle
							if (((LTV - min) >= GameScreen.minDifferenceForFar)
								&& ((RTV - LTV) >= (2*GameScreen.minDifferenceForFar)))
							{
								GameScreen.allocatedNumbers[2] = randomInRange(min, (LTV - GameScreen.minDifferenceForFar));
								GameScreen.allocatedNumbers[3] = randomInRange((LTV + GameScreen.minDifferenceForFar), (RTV - GameScreen.minDifferenceForFar));
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 1;
							break;
						case 1: // left and right
							if (((LTV - min) >= GameScreen.minDifferenceForFar)
								&& ((max - RTV) >= GameScreen.minDifferenceForFar))
							{
								GameScreen.allocatedNumbers[2] = randomInRange(min, (LTV - GameScreen.minDifferenceForFar));
								GameScreen.allocatedNumbers[3] = randomInRange((RTV + GameScreen.minDifferenceForFar), max);
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 2;
							break;
						case 2: // both on the left
							if (((LTV - GameScreen.minDifferenceForFar) - min) >= (2*GameScreen.minDifferenceForFar - 1))
							{
								allocateFarPair(min, (LTV - GameScreen.minDifferenceForFar), 2, 3);
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 3;
							break;
						case 3: // middle and right
							if ((((RTV - LTV) >= (2*GameScreen.minDifferenceForFar)))
								&& ((max - RTV) >= GameScreen.minDifferenceForFar))
							{
								GameScreen.allocatedNumbers[2] = randomInRange((LTV + GameScreen.minDifferenceForFar), (RTV - GameScreen.minDifferenceForFar));
								GameScreen.allocatedNumbers[3] = randomInRange((RTV + GameScreen.minDifferenceForFar), max);
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 4;
							break;
						case 4: // both in the middle
							if (((RTV - GameScreen.minDifferenceForFar) - (LTV + GameScreen.minDifferenceForFar)) >= (2*GameScreen.minDifferenceForFar - 1))
							{
								allocateFarPair((LTV + GameScreen.minDifferenceForFar), (RTV - GameScreen.minDifferenceForFar), 2, 3);
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 5;
							break;
						case 5: // both on the right
							if ((max - RTV - GameScreen.minDifferenceForFar) >= (2*GameScreen.minDifferenceForFar - 1))
							{
								allocateFarPair((RTV + GameScreen.minDifferenceForFar), max, 2, 3);
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 0;
							break;
					}
				}
				break;
			}
			case 1:
			{
				// allocate first one
				GameScreen.allocatedNumbers[0] = randomInRange(min, max);
				// value at the upper bound
				if (GameScreen.allocatedNumbers[0] == max)
				{
						// close value below
  					GameScreen.allocatedNumbers[1] = randomInRange(max - GameScreen.maxCloseDifference, max - 1);
  					// allocate other numbers below
						allocateFarPair(min, GameScreen.allocatedNumbers[1] - GameScreen.minDifferenceForFar, 2, 3);
						break;
				}
				// value at the lower bound
				if (GameScreen.allocatedNumbers[0] == min)
				{
						// close value above
  					GameScreen.allocatedNumbers[1] = randomInRange(min + 1, min + GameScreen.maxCloseDifference);
  					// allocate other numbers above
						allocateFarPair(GameScreen.allocatedNumbers[1] + GameScreen.minDifferenceForFar, max, 2, 3);
						break;
				}
  			int LTV;
				int RTV;
				if (randomInRange(0, 1) == 1)
				{
					// second value above
      		GameScreen.allocatedNumbers[1] = Math.min(randomInRange(GameScreen.allocatedNumbers[0] + 1, GameScreen.allocatedNumbers[0] + GameScreen.maxCloseDifference),
    																	max);
      		RTV = GameScreen.allocatedNumbers[1];
      		LTV = GameScreen.allocatedNumbers[0];
				}
				else
				{
					// second value below
      		GameScreen.allocatedNumbers[1] = Math.max(randomInRange(GameScreen.allocatedNumbers[0] - GameScreen.maxCloseDifference, GameScreen.allocatedNumbers[0] - 1),
    																	min);
      		RTV = GameScreen.allocatedNumbers[0];
      		LTV = GameScreen.allocatedNumbers[1];
				}
				// now add 2 values depending on available space
				boolean isIn4dArray = false;
				int allocationVector = randomInRange(0, 2);
				while (!isIn4dArray)
				{
					// decide where to put next interval
					switch (allocationVector)
					{
						case 0: // one on the right and one on the left
							if ((max - RTV) >= GameScreen.minDifferenceForFar
								&& (LTV - min) >= GameScreen.minDifferenceForFar)
							{
  							GameScreen.allocatedNumbers[2] = randomInRange(min, (LTV - GameScreen.minDifferenceForFar));
  							GameScreen.allocatedNumbers[3] = randomInRange((RTV + GameScreen.minDifferenceForFar), max);
  							isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 1;
							break;
						case 1:
							break;
						case 2: // both on the right
							if ((max - RTV) >= (3*GameScreen.minDifferenceForFar))
							{
								allocateFarPair((RTV + GameScreen.minDifferenceForFar), max, 2, 3);
								isIn4dArray = true;
								continue;
							}
							// go to next
							allocationVector = 0;
							continue;
						default:
							continue;
					}
					// both on the left
					if ((LTV - min) >= (3*GameScreen.minDifferenceForFar))
					{
						allocateFarPair(min, (LTV - GameScreen.minDifferenceForFar), 2, 3);
						isIn4dArray = true;
						continue;
					}
					// go to next
					allocationVector = 2;
				}
				break;
			}
			case 2:
			{
				// allocate first one
				GameScreen.allocatedNumbers[0] = randomInRange(min, max);
				// value at the upper bound
				if (GameScreen.allocatedNumbers[0] == max)
				{
						// close value below
  					GameScreen.allocatedNumbers[1] = randomInRange(max - GameScreen.maxCloseDifference, max - 1);
  					// allocate other numbers below
						GameScreen.allocateClosePair(min, GameScreen.allocatedNumbers[1] - GameScreen.minDifferenceForFar, 2, 3);
						break;
				}
				// value at the lower bound
				if (GameScreen.allocatedNumbers[0] == min)
				{
						// close value above
  					GameScreen.allocatedNumbers[1] = randomInRange(min + 1, min + GameScreen.maxCloseDifference);
  					// allocate other numbers above
						GameScreen.allocateClosePair(GameScreen.allocatedNumbers[1] + GameScreen.minDifferenceForFar, max, 2, 3);
						break;
				}
  			int LTV;
				int RTV;
				if (randomInRange(0, 1) == 1)
				{
					// second value above
       		GameScreen.allocatedNumbers[1] = Math.min(randomInRange(GameScreen.allocatedNumbers[0] + 1, GameScreen.allocatedNumbers[0] + GameScreen.maxCloseDifference),
     																				max);
       		RTV = GameScreen.allocatedNumbers[1];
       		LTV = GameScreen.allocatedNumbers[0];
				}
				else
				{
					// second value below
       		GameScreen.allocatedNumbers[1] = Math.max(randomInRange(GameScreen.allocatedNumbers[0] - GameScreen.maxCloseDifference, GameScreen.allocatedNumbers[0] - 1),
     																				min);
       		RTV = GameScreen.allocatedNumbers[0];
       		LTV = GameScreen.allocatedNumbers[1];
				}
				// now add 2 values depending on available space
				boolean isIn4dArray = false;
				int allocationVector = randomInRange(0, 1);
				while (!isIn4dArray)
				{
					// decide where to put next interval
					switch (allocationVector)
					{
						case 0: // both on the left
							if ((LTV - GameScreen.minDifferenceForFar - min) >= 2)
							{
								GameScreen.allocateClosePair(min, (LTV - GameScreen.minDifferenceForFar), 2, 3);
								isIn4dArray = true;
							}
							else
								// go to next
								allocationVector = 1;
							break;
						case 1:
							break;
						default:
							continue;
					}
					// both on the right
					if ((max - RTV - GameScreen.minDifferenceForFar) >= 2)
					{
						GameScreen.allocateClosePair((RTV + GameScreen.minDifferenceForFar), max, 2, 3);
						isIn4dArray = true;
						continue;
					}
					// go to next
					allocationVector = 0;
				}
				break;
			}
			case 3:
				// allocate 2 close values
				GameScreen.allocateClosePair(min, max, 0, 1);
				// decide what side to add numbers
				if ((GameScreen.allocatedNumbers[0] - min) >= 2)
				{
					// allocate close numbers on the left
					GameScreen.allocateClosePair((GameScreen.allocatedNumbers[0] - ((GameScreen.maxCloseDifference == 1)? 2 : GameScreen.maxCloseDifference)),
																					GameScreen.allocatedNumbers[0] - 1, 2, 3);
				}
				else
				{
					// allocate close numbers on the right
					GameScreen.allocateClosePair(GameScreen.allocatedNumbers[1] + 1, (GameScreen.allocatedNumbers[1] + ((GameScreen.maxCloseDifference == 1)? 2 : GameScreen.maxCloseDifference)), 2, 3);
				}
				break;
		}
		shuffleAllocated();
	}

	final static void resetSelection()
	{
		GameScreen.selectedAnswer = -1;
	}

	final static void buildOperatorString(int idx)
	{
		GameScreen.expressionTexts[idx] = "";
		for (int i = 0; i < GameScreen.expressionParts.length; i++)
		{
  		// skip parts that are not used
  		if (GameScreen.expressionParts[i] == -1)
  			continue;
  		if ((i == 0) || (i == 2) || (i == 4))
  			GameScreen.expressionTexts[idx] += GameScreen.expressionParts[i];
  		else
  			switch (GameScreen.expressionParts[i])
  			{
  				case 0:
  					GameScreen.expressionTexts[idx] += "+"; break;
  				case 1:
  					GameScreen.expressionTexts[idx] += "-"; break;
  				case 2:
  					GameScreen.expressionTexts[idx] += "*"; break;
  				case 3:
  					GameScreen.expressionTexts[idx] += "/"; break;
  			}
		}
	}

	final static void setupLevel()
	{
		GameState.aVAR6 = 0;
		int i, j;
		// reset selection
		resetSelection();
		byte level = GameState.level_currentLevel;
		if (GameState.level_currentMode == 2)
		{
			for (i = 0; i < GameScreen.shuffledValues.length; i++)
				GameScreen.shuffledValues[i] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 7;
			if (GameScreen.levelHasFixedAnswer[level] != 0)
				GameScreen.selectedAnswer = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 4;
		}
		// pick the question kind
		if (level < 34)
		{
			GameScreen.reversed = false;
			GameLogic.readStringFromTable(GameState.mStringTable, 209);
			GameLogic.readStringFromTable(GameState.mStringTable, 210);
			GameScreen.questionText = GameLogic.readStringFromTable(GameState.mStringTable, 213);
		}
		else
		{
			if ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 2 == 0)
			{
				GameScreen.reversed = false;
				GameLogic.readStringFromTable(GameState.mStringTable, 209);
				GameLogic.readStringFromTable(GameState.mStringTable, 210);
				GameScreen.questionText = GameLogic.readStringFromTable(GameState.mStringTable, 213);
			}
			else
			{
				GameScreen.reversed = true;
				GameLogic.readStringFromTable(GameState.mStringTable, 211);
				GameLogic.readStringFromTable(GameState.mStringTable, 212);
				GameScreen.questionText = GameLogic.readStringFromTable(GameState.mStringTable, 214);
			}
		}
		GameScreen.pathX[0] = 226;
		GameScreen.pathX[1] = GameState.aVAR0[2];
		GameScreen.pathX[2] = -50;
		GameScreen.pathX[3] = GameState.aVAR0[2];
		GameScreen.pathY[0] = GameState.aVAR0[3];
		GameScreen.pathY[1] = 270;
		GameScreen.pathY[2] = GameState.aVAR0[3];
		GameScreen.pathY[3] = -50;
		GameScreen.velocityX[0] = -10;// velocity dX
		GameScreen.velocityX[1] = 0;
		GameScreen.velocityX[2] = 10;
		GameScreen.velocityX[3] = 0;
		GameScreen.initialVelocityX[0] = -10;//copy value for dX
		GameScreen.initialVelocityX[1] = 0;
		GameScreen.initialVelocityX[2] = 10;
		GameScreen.initialVelocityX[3] = 0;
		GameScreen.velocityY[0] = 0;// velocity dY
		GameScreen.velocityY[1] = -10;
		GameScreen.velocityY[2] = 0;
		GameScreen.velocityY[3] = 10;
		GameScreen.initialVelocityY[0] = 0;// copy value for dY
		GameScreen.initialVelocityY[1] = -10;
		GameScreen.initialVelocityY[2] = 0;
		GameScreen.initialVelocityY[3] = 10;
		// get values from level tables
		GameScreen.maxCloseDifference = GameScreen.levelCloseDifference[level];
		GameScreen.minDifferenceForFar = GameScreen.levelFarDifference[level];
		int[] swappedOperators = new int[4];
		swappedOperators[0] = GameScreen.levelOperator0[level];
		swappedOperators[1] = GameScreen.levelOperator1[level];
		swappedOperators[2] = GameScreen.levelOperator2[level];
		swappedOperators[3] = GameScreen.levelOperator3[level];
		// shuffle the operators
		for (i = 0; i < swappedOperators.length; i++)
		{
			int temp = swappedOperators[i];
			int lastElem = randomInRange(0, 3);
			swappedOperators[i] = swappedOperators[lastElem];
			swappedOperators[lastElem] = temp;
		}
		// save max number
		GameScreen.maxNumber = GameScreen.levelMaxNumber[level];
		boolean uniqueValues = false;
		while (!uniqueValues)
		{
			uniqueValues = true;
			// allocate 4 numbers for simple sequences and store them
			allocateNumbers(GameScreen.levelMinNumber[level], GameScreen.levelMaxNumber[level], GameScreen.levelAllocationMode[level]);
			// build each one of the sequences
			for (i = 0; i < 4; i++)
			{
				GameScreen.allocatedNumbers[i] = buildSequence(GameScreen.allocatedNumbers[i], swappedOperators[i]);
				// now build operators string
				buildOperatorString(i);
			}
			// check that all 4 values are different
			for (i = 0; i < 4; i++)
				for (j = i + 1; j < 4; j++)
					if (GameScreen.allocatedNumbers[i] == GameScreen.allocatedNumbers[j])
					{
						uniqueValues = false;
						break;
					}
		}
		System.out.println("level_currentLevel=" + GameState.level_currentLevel);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : ducks
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static void spawnObstacles()
	{
		// setup vars for current level
		byte level = (byte) ((GameState.level_currentLevel*GameScreen.levelDuckCounts.length)/100 + 1);
		GameScreen.duckCount = interpolateByte(level, GameScreen.duckLevels, GameScreen.levelDuckCounts);
		GameScreen.duckDrift = interpolateByte(level, GameScreen.duckLevels, GameScreen.levelDuckDrift);
		GameScreen.duckValueMin = interpolateByte(level, GameScreen.duckLevels, GameScreen.levelDuckValueMin);
		GameScreen.duckValueMax = interpolateByte(level, GameScreen.duckLevels, GameScreen.levelDuckValueMax);
		GameScreen.duckTimerBase = interpolateByte(level, GameScreen.duckLevels, GameScreen.levelDuckTimerBase);
		GameScreen.duckTimerRange = interpolateByte(level, GameScreen.duckLevels, GameScreen.levelDuckTimerRange);
		if (level >= 25)
			GameState.mPRNG.nextInt();
		// determine completion criteria
		if (GameState.level_currentMode == 1)
		{
			do
			{
				GameScreen.goalType = GameState.randomRange(0, 4);
				if (GameScreen.goalType == 4)
				{
					GameScreen.goalType += GameState.randomRange(0, 4);
					GameScreen.duckCount = Math.min(GameScreen.duckCount, 5);
				}
			}
			while ((GameState.level_currentLevel > 89) && ((GameScreen.goalType == 2) || (GameScreen.goalType == 3)));
		}
		else if (level >= 25)
			GameScreen.goalType = GameState.randomRange(0, 1) == 0 ? 0 : 1;
		else
			GameScreen.goalType = 0;
		GameScreen.targetDuck = -1;
		int trapsOnLevel = GameScreen.duckCount;
		GameState.aVAR0[2] = trapsOnLevel;
		// create y coordinates for ducks
		int ymax = (GameScreen.duckValueMax*90)/100 + 1;
		if (ymax < (GameScreen.duckValueMin + trapsOnLevel + 1))
			ymax = GameScreen.duckValueMin + trapsOnLevel + 1;
		int[] happyYs = pickRandomInts(GameScreen.duckValueMin, ymax, trapsOnLevel);
		// give y a sign - up/down
		for (int i = 0; i < trapsOnLevel; i++)
		{
			if ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 1000 > 500)
				happyYs[i] = -happyYs[i];
		}
		for (int i = 0; i < trapsOnLevel; i++)
			GameState.aVAR0[111 + i] = GameScreen.duckTimerBase + ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % GameScreen.duckTimerRange << 16);
		// find the value with the largest magnitude
		int fastestIdx = -1;
		int realt = -9999;
		for (int i = 0; i < trapsOnLevel; i++)
			if ((happyYs[i])*(happyYs[i]) > realt)
			{
				fastestIdx = i;
				realt = (happyYs[i])*(happyYs[i]);
			}
		// push it to the maximum
		if (happyYs[fastestIdx] > 0)
			happyYs[fastestIdx] = GameScreen.duckValueMax;
		else
			happyYs[fastestIdx] = -GameScreen.duckValueMax;
		long seed = 0;
		for (int i = 0; i < trapsOnLevel; i++)
		{
			int speed1 = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 146 + 15;
			boolean invert = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 1000 < 500 ? false : true;
			int initial_dX = speed1 << 16;
			int initial_dY = 92 << 16;
			GameState.aVAR0[3 + i] = initial_dX;
			GameState.aVAR0[12 + i] = initial_dY;
			GameState.aVAR0[57 + i] = initial_dY;
			// back fly modifier only defined for level range
			if (GameScreen.duckDrift > 0)
				GameState.aVAR0[21 + i] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % (-GameScreen.duckDrift*2 - GameScreen.duckDrift + 1) + GameScreen.duckDrift + 1 << 16;
			else
				GameState.aVAR0[21 + i] = 0;
			GameState.aVAR0[30 + i] = (100 + happyYs[i]) << 16;
			GameState.aVAR0[66 + i] = GameState.aVAR0[30 + i];
			GameState.aVAR0[84 + i] = invert ?  1 :  0;
			GameState.aVAR0[75 + i] = 0;
			GameState.aVAR0[93 + i] = 0;
			if (GameState.aVAR0[84 + i] == 0)
				GameState.aVAR0[39 + i] = 2;
			else
				GameState.aVAR0[39 + i] = 0;
			GameState.aVAR0[48 + i] = 0;
		}
		GameState.game_phaseID = 4;
		GameState.game_phaseStep = 4;
		GameScreen.duckRoundOver = false;
	}

	final static String getStatusText()
	{
		switch (GameScreen.goalType)
		{
			case 0:
				return GameLogic.readStringFromTable(GameState.mStringTable, 224);
			case 1:
				return GameLogic.readStringFromTable(GameState.mStringTable, 225);
			case 2:
				return GameLogic.readStringFromTable(GameState.mStringTable, 226);
			case 3:
				return GameLogic.readStringFromTable(GameState.mStringTable, 227);
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return GameState.replaceToken(GameLogic.readStringFromTable(GameState.mStringTable, 228),
											"%1", getStatusTag());
		}
		return "?";
	}

	final static String getStatusTag()
	{
		int ico = -1;
		int color = 6;
		switch (GameScreen.goalType)
		{
			case 4:
				ico = 257; color = 2; break;
			case 5:
				ico = 255; color = 4; break;
			case 6:
				ico = 251; color = 10; break;
			case 7:
				ico = 252; color = 12; break;
			case 8:
				ico = 254; color = 3; break;
		}
		return "^" + Integer.toHexString(color) + GameLogic.readStringFromTable(GameState.mStringTable, ico) + "^" + Integer.toHexString(6);
	}

	final static String getPressedKeyDigit()
	{
		String returnStr = "";
		if ((GameState.toggleKeysCurrentState & 0x1) != 0)
			returnStr = "0";
		else if ((GameState.toggleKeysCurrentState & 0x2) != 0)
			returnStr = "1";
		else if ((GameState.toggleKeysCurrentState & 0x4) != 0)
			returnStr = "2";
		else if ((GameState.toggleKeysCurrentState & 0x8) != 0)
			returnStr = "3";
		else if ((GameState.toggleKeysCurrentState & 0x10) != 0)
			returnStr = "4";
		else if ((GameState.toggleKeysCurrentState & 0x20) != 0)
			returnStr = "5";
		else if ((GameState.toggleKeysCurrentState & 0x40) != 0)
			returnStr = "6";
		else if ((GameState.toggleKeysCurrentState & 0x80) != 0)
			returnStr = "7";
		else if ((GameState.toggleKeysCurrentState & 0x100) != 0)
			returnStr = "8";
		else if ((GameState.toggleKeysCurrentState & 0x200) != 0)
			returnStr = "9";
		return returnStr;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : count grid
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static void enterCountGridPhase(int phaseID)
	{
		GameState.game_phaseID = phaseID;
		// step is applied as negative value, so next step is 0
		GameScreen.countGridCounter = -1;
	}

	final static void checkTypedNumber()
	{
		if ((GameState.toggleKeysCurrentState & 0x3FF) != 0)
		{
			GameScreen.typedNumber += getPressedKeyDigit();
			int result = Integer.parseInt(GameScreen.typedNumber);
			if (result == GameScreen.expectedCount)
			{
				GameState.setGameResult(true);
				enterCountGridPhase(7);
			}
			else if (((result < 10) && (GameScreen.expectedCount < 10))
							|| ((result < 10) && (GameScreen.expectedCount >= 10) && ((GameScreen.expectedCount/10) != result))// first digit already wrong
							|| ((result >= 10) && (GameScreen.expectedCount >= 10)))
			{
				GameState.setGameResult(false);
				enterCountGridPhase(8);
			}
		}
		if (GameState.BUTTON_pressedSoft1)
			GameLogic.handleKeyPress(7);
	}

	final static void resetTrialState()
	{
		for (int i = 0; i < 3; i++)
			GameScreen.typeCounts[i] = 0;
		for (int i = 0; i < 16; i++)
			GameScreen.colorCounts[i] = 0;
		for (int i = 0; i < 4; i++)
			GameScreen.paletteCounts[i] = 0;
		for (int i = 0; i < 8; i++)
			GameScreen.effectCounts[i] = 0;
		for (int i = 0; i < 16; i++)
		{
			GameScreen.candyColors[i] = -1;
			GameScreen.candyTypes[i] = -1;
			GameScreen.candyPalettes[i] = -1;
			GameScreen.candyEffects[i] = -1;
			GameScreen.candyX[i] = -1;
			GameScreen.candyY[i] = -1;
			GameScreen.candyVisible[i] = false;
			GameScreen.candyTransform[i] = -1;
			GameScreen.candyForward[i] = true;
		}
		// type counters
		for (int i = 0; i < 3; i++)
			GameScreen.typeCounts[i] = 0;
		// color counters
		for (int i = 0; i < 16; i++)
			GameScreen.colorCounts[i] = 0;
		// palette counters
		for (int i = 0; i < 4; i++)
			GameScreen.paletteCounts[i] = 0;
		// effect counters
		for (int i = 0; i < 8; i++)
			GameScreen.effectCounts[i] = 0;
		// free grid cells
		for (int i = 0; i < 4; i++)
			GameScreen.occupiedCells[i] = 0;
		// reset query
		GameScreen.queryType = -1;
		GameScreen.candyCount = 0;
		GameScreen.queryText = "";
	}

	final static void setupTrial()
	{
		GameState.aVAR6 = 0;
		resetTrialState();
		GameScreen.queryType = GameScreen.levelQueryTypes[GameState.level_currentLevel] - 1;
		GameScreen.candyCount = GameScreen.levelCandyCounts[GameState.level_currentLevel];
		for (int i = 0; i < GameScreen.candyCount; i++)
		{
			int column;
			int line;
			do
			{
				column = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 4;
				line = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 4;
			} while ((GameScreen.occupiedCells[line] & (1 << column)) != 0);
			GameScreen.occupiedCells[line] |= (1 << column);
			do
				// pick a type allowed on this level
				GameScreen.candyTypes[i] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 3;
			while ((GameScreen.candyTypes[i] != 0 && GameScreen.candyTypes[i] != 1)
							|| ((GameScreen.candyTypes[i] == 0) && (GameScreen.levelAllowType0[GameState.level_currentLevel] == 0))
							|| ((GameScreen.candyTypes[i] == 1) && (GameScreen.levelAllowType1[GameState.level_currentLevel] == 0))
							|| ((GameScreen.candyTypes[i] == 2) && (GameScreen.levelAllowType2[GameState.level_currentLevel] == 0)));
			// pick a color for the type
			GameScreen.candyColors[i] = GameScreen.colorsByType[GameScreen.candyTypes[i]][(GameState.mPRNG.nextInt() & 0x7FFFFFFF) % GameScreen.colorsByType[GameScreen.candyTypes[i]].length];
			// pick a palette
			GameScreen.candyPalettes[i] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % GameScreen.levelPaletteCounts[GameState.level_currentLevel];
			// pick an effect allowed on this level
			do
				GameScreen.candyEffects[i] = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 8;
			while ((GameScreen.candyEffects[i] == 3 && line == 3)
							|| (GameScreen.candyEffects[i] == 6) && (GameScreen.levelAllowEffect6[GameState.level_currentLevel] == 0)
							|| (GameScreen.candyEffects[i] == 1) && (GameScreen.levelAllowEffect1[GameState.level_currentLevel] == 0)
							|| (GameScreen.candyEffects[i] == 2) && (GameScreen.levelAllowEffect2[GameState.level_currentLevel] == 0)
							|| (GameScreen.candyEffects[i] == 3) && (GameScreen.levelAllowEffect3[GameState.level_currentLevel] == 0)
							|| (GameScreen.candyEffects[i] == 4) && (GameScreen.levelAllowEffect4[GameState.level_currentLevel] == 0)
							|| (GameScreen.candyEffects[i] == 5) && (GameScreen.levelAllowEffect5[GameState.level_currentLevel] == 0)
							|| (GameScreen.candyEffects[i] == 7) && (GameScreen.levelAllowEffect7[GameState.level_currentLevel] == 0));
			// place candy
			GameScreen.candyX[i] = 24 + (column)*32;
			GameScreen.candyY[i] = 17 + (line)*32;
			GameScreen.candyVisible[i] = true;
			GameScreen.candyTransform[i] = 0;
			GameScreen.candyForward[i] = true;
			// inc type count
			GameScreen.typeCounts[GameScreen.candyTypes[i]]++;
			// inc color count
			GameScreen.colorCounts[GameScreen.candyColors[i]]++;
			if (GameScreen.candyEffects[i] != 7)
				// inc palette count
				GameScreen.paletteCounts[GameScreen.candyPalettes[i]]++;
			// inc effect count
			GameScreen.effectCounts[GameScreen.candyEffects[i]]++;
			// effects 5, 6 and 7 also count as effect 0
			if (GameScreen.candyEffects[i] == 5
							|| GameScreen.candyEffects[i] == 6
							|| GameScreen.candyEffects[i] == 7)
				GameScreen.effectCounts[0]++;
		}
		// determine query type - type of candy, color of candy etc
		switch (GameScreen.queryType)
		{
			case 0:// type of candy
				int index;
				do
					index = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 3;
				while (GameScreen.typeCounts[index] <= 0);
				GameScreen.queryText = GameLogic.readStringFromTable(GameState.mStringTable, 278 + index);
				GameScreen.expectedCount = GameScreen.typeCounts[index];
				break;
			case 1:// colour of candy
				do
					index = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 16;
				while (GameScreen.colorCounts[index] <= 0);
				GameScreen.queryText = GameLogic.readStringFromTable(GameState.mStringTable, 259 + index);
				GameScreen.expectedCount = GameScreen.colorCounts[index];
				break;
			case 2:// palette of candy
				do
					index = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 4;
				while (GameScreen.paletteCounts[index] <= 0);
				GameScreen.queryText = GameLogic.readStringFromTable(GameState.mStringTable, 275 + index);
				GameScreen.expectedCount = GameScreen.paletteCounts[index];
				break;
			case 3:// effects of candy
				do
					index = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 8;
				while (GameScreen.effectCounts[index] <= 0);
				GameScreen.queryText = GameLogic.readStringFromTable(GameState.mStringTable, 281 + index);
				GameScreen.expectedCount = GameScreen.effectCounts[index];
				break;
		}
		// nothing typed yet
		GameScreen.typedNumber = "";
	}

	final static void updateTrial()
	{
		// update bounce offset
		if (!GameScreen.bounceDown)
		{
			if (GameScreen.bounceOffset < GameScreen.bounceMax)
				GameScreen.bounceOffset++;
			else
				GameScreen.bounceDown = !GameScreen.bounceDown;
		}
		else
		{
			if (GameScreen.bounceOffset > 0)
				GameScreen.bounceOffset--;
			else
				GameScreen.bounceDown = !GameScreen.bounceDown;
		}
		for (int i = 0; i < GameScreen.candyCount; i++)
		{
			final int directionY = GameScreen.candyForward[i] ?  1
																							:  -1;
			final int directionX = directionY;
			if (GameScreen.candyEffects[i] == 5 && GameScreen.countGridCounter%3 == 0)
				// blinking candy
				GameScreen.candyVisible[i] = !GameScreen.candyVisible[i];
			else if (GameScreen.candyEffects[i] != 1 && GameScreen.candyEffects[i] != 3)
			{
				if (GameScreen.candyEffects[i] == 2)
				{
					// move on Y
					GameScreen.candyY[i] = GameScreen.candyY[i] + directionY;
					if (GameScreen.candyY[i] + 32 > 146 || GameScreen.candyY[i] < 17)
						GameScreen.candyForward[i] = !GameScreen.candyForward[i];
				}
				else if (GameScreen.candyEffects[i] == 6)
					GameScreen.candyTransform[i] = 4;
				else if (GameScreen.candyEffects[i] == 4 && GameScreen.countGridCounter%5 == 0)
				{
					// cycle through the transforms
					switch (GameScreen.candyTransform[i])
					{
						case 0:
							GameScreen.candyTransform[i] = 4; break;
						case 3:
							GameScreen.candyTransform[i] = 7; break;
						case 4:
							GameScreen.candyTransform[i] = 3; break;
						case 7:
							GameScreen.candyTransform[i] = 0; break;
					}
				}
			}
			else
			{
				// move on X
				GameScreen.candyX[i] = GameScreen.candyX[i] + directionX;
				// change direction
				if (GameScreen.candyX[i] < 0 || GameScreen.candyX[i] + 32 > 176)
					GameScreen.candyForward[i] = !GameScreen.candyForward[i];
			}
			int bounce = GameScreen.candyEffects[i] == 3 ? GameScreen.bounceOffset : 0;
			if (GameScreen.candyVisible[i])
			{
				if (GameScreen.candyEffects[i] == 7)
					GameState.sprites[0].setPalette(3);
				else
					GameState.sprites[0].setPalette(GameScreen.paletteColors[GameScreen.candyPalettes[i]]);
				GameState.sprites[0].drawFrame(GameState.graphics, GameScreen.colorFrames[GameScreen.candyColors[i]],
								   					 GameScreen.candyX[i] + 16,
								   					 GameScreen.candyY[i] + 16 + bounce - 0,
								GameScreen.candyTransform[i], 0, 0);
			}
		}
		GameScreen.drawButton(0, 169, 176,
									     false, false, false);
		GameState.fonts[1].setPalette(6);
		GameScreen.drawTextBox(GameScreen.queryText, 153, 3*(7 + GameState.fonts[1].fontHeight) - 10 + 0);
		// input frame inside
		GameState.graphics.setColor(0);
		GameState.graphics.fillRect(65, 173, 46, 20);
		// typed number
		GameState.fonts[7].setPalette(3);
		GameState.fonts[7].drawString(GameState.graphics,
																						GameScreen.typedNumber, 88,
																						175,
																						17);
		// draw cursor
		if (((GameScreen.countGridCounter) & 0x00000003) < 2 && GameScreen.typedNumber.length() < 2)
		{
			GameState.fonts[7].measureString(GameScreen.typedNumber);
			int leftAlign = 88 - Font.lastWidth/2;
			if (GameScreen.typedNumber.length() == 0)
				leftAlign -= 5;
			else
				for(int i = 0; i < GameScreen.typedNumber.length(); i++)
					if(GameScreen.typedNumber.substring(i, 1).compareTo("1") == 0)
						leftAlign += 8;
					else
						leftAlign += 14;
			GameState.graphics.setColor(0x00FFFFFF);
			GameState.graphics.drawLine(leftAlign, 189, leftAlign + 8, 189);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : timed number
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static void enterTimedNumberPhase(int newPhase)
	{
		GameState.game_phaseID = newPhase;
		GameScreen.timedNumberCounter = -1;
	}

	final static String getPressedDigit()
	{
		if ((GameState.toggleKeysCurrentState & 0x1) != 0)
			return "0";
		if ((GameState.toggleKeysCurrentState & 0x2) != 0)
			return "1";
		if ((GameState.toggleKeysCurrentState & 0x4) != 0)
			return "2";
		if ((GameState.toggleKeysCurrentState & 0x8) != 0)
			return "3";
		if ((GameState.toggleKeysCurrentState & 0x10) != 0)
			return "4";
		if ((GameState.toggleKeysCurrentState & 0x20) != 0)
			return "5";
		if ((GameState.toggleKeysCurrentState & 0x40) != 0)
			return "6";
		if ((GameState.toggleKeysCurrentState & 0x80) != 0)
			return "7";
		if ((GameState.toggleKeysCurrentState & 0x100) != 0)
			return "8";
		if ((GameState.toggleKeysCurrentState & 0x200) != 0)
			return "9";
		return "";
	}

	final static void checkTimedInput()
	{
		if (GameState.BUTTON_pressedSoft1)
			GameLogic.handleKeyPress(7);
		// add digit
		if (((GameState.toggleKeysCurrentState & 0x3FF) != 0) && (GameScreen.timedInput.length() < 2))
		{
			GameScreen.timedInput += getPressedDigit();
			GameScreen.lastInputTimeIlluminate = System.currentTimeMillis();
		}
		System.out.println("cMiniGames.m_lastInputTimeIlluminate: " + GameScreen.lastInputTimeIlluminate);
		System.out.println("diff: " + (System.currentTimeMillis() - GameScreen.lastInputTimeIlluminate));
		if ((System.currentTimeMillis() - GameScreen.lastInputTimeIlluminate) > 500 && (GameScreen.timedInput.length() > 0))
		{
			int result = Integer.parseInt(GameScreen.timedInput);
			if (result == GameScreen.timedAnswer)
			{
				GameState.setGameResult(true);
				enterCountGridPhase(7);
			}
			else
			{
				GameState.setGameResult(false);
				enterCountGridPhase(8);
			}
		}
	}

	final static void fillQuad(int x1, int y1, int x2, int y2,
														int x3, int y3, int x4, int y4)
	{
		int[] x = new int[4];
		int[] y = new int[4];
		x[0] = x1;
		x[1] = x2;
		x[2] = x3;
		x[3] = x4;
		y[0] = y1;
		y[1] = y2;
		y[2] = y3;
		y[3] = y4;
		int temp;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3 - i; j++)
				// sort by ascending Y values
				if (y[j + 1] < y[j])
				{
							temp = y[j];
					int temp2= x[j];
							y[j] = y[j + 1];
							y[j + 1] = temp;
							x[j] = x[j + 1];
							x[j + 1] = temp2;
				}
		GameState.graphics.fillTriangle(x[0], y[0], x[1], y[1], x[2], y[2]);
		// pick the second triangle depending on the point order
		if ((x[1] <= x[0] && x[3] <= x[2])
		|| (x[0] <= x[1] && x[2] <= x[3]))
		{
			GameState.graphics.fillTriangle(x[1], y[1], x[2], y[2], x[3], y[3]);
		}
		else
		{
			GameState.graphics.fillTriangle(x[0], y[0], x[2], y[2], x[3], y[3]);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MiniGame : polygon rings
	//////////////////////////////////////////////////////////////////////////////////////////////////
	final static void enterRingPhase(int newPhase)
	{
		GameState.game_phaseID = newPhase;
		GameScreen.ringCounter = -1;
	}

	final static boolean isWideRingAligned()
	{
		int alpha = fixedDiv(fixedMul(GameScreen.intToFixed(GameScreen.widePolygonSides - 2), 102943),
																	 GameScreen.intToFixed(GameScreen.widePolygonSides));
		int beta = fixedToInt(fixedDiv(GameScreen.intToFixed(GameScreen.widePolygonThickness),
																											fixedSin(alpha)));
		int external = GameScreen.widePolygonRadio + GameScreen.widePolygonThickness/2;
		int internal = GameScreen.widePolygonRadio - beta/2;
		System.out.println("alpha: " + fixedToInt(degreesToFixed(alpha)));
		System.out.println("widePolygonVertexThickness: " + beta);
		System.out.println("widePolygonExternalSide: " + external);
		System.out.println("widePolygonInternalSide: " + internal);
		// the narrow ring must lie inside the wide one
		int y = GameScreen.narrowPolygonRadio - (GameScreen.narrowPolygonThickness/2);
		if (y < internal)
			return false;
		y = GameScreen.narrowPolygonRadio + (GameScreen.narrowPolygonThickness/2);
		if (y > external)
			return false;
		return true;
	}

	final static void updateWideRing()
	{
		if (GameState.BUTTON_pressedSoft1)
			GameLogic.handleKeyPress(7);
		GameLogic.handleSelectionInput(0, GameScreen.ringMenuCount);
		if ((GameState.toggleKeysCurrentState & 0x40020) != 0)
		{
			if (isWideRingAligned())
			{
				GameState.setGameResult(true);
				enterRingPhase(7);
			}
			else
			{
				GameState.setGameResult(false);
				enterRingPhase(8);
			}
			GameScreen.ringActive = false;
		}
	}

	final static void initWideRing()
	{
		GameScreen.ringActive = true;
		GameState.aVAR6 = 0;
		GameScreen.widePolygonX = 88;
		GameScreen.widePolygonY = 97;
		GameScreen.wideSpeedX =  (((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 2 == 0) ? 1 : -1)*GameScreen.levelRingSpeeds[GameState.level_currentLevel];
		GameScreen.wideSpeedY = (((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 2 == 0) ? 1 : -1)*GameScreen.levelRingSpeeds[GameState.level_currentLevel];
		GameScreen.widePolygonRadio = 44;
		GameScreen.widePolygonThickness = GameScreen.levelWideThickness[GameState.level_currentLevel];
		// number of sides
		GameScreen.widePolygonSides = (byte) ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % (GameScreen.levelWideSides[GameState.level_currentLevel] + 2 - 3 + 1) + 3);
		// create vertex arrays
		GameScreen.wideVertices = new int[GameScreen.widePolygonSides][2];
		GameScreen.wideSpin = GameScreen.levelWideSpin[GameState.level_currentLevel];
		GameScreen.widePulse = GameScreen.levelWidePulse[GameState.level_currentLevel];
		GameScreen.wideSpin = GameScreen.levelWideSpin[GameState.level_currentLevel];
		GameScreen.wideDriftX = GameScreen.levelWideDriftX[GameState.level_currentLevel];
		GameScreen.wideDriftY = GameScreen.levelWideDriftY[GameState.level_currentLevel];
		GameScreen.wideAngle = 0;
		GameScreen.wideBlink = GameScreen.levelWideBlink[GameState.level_currentLevel];
		GameScreen.narrowPolygonX = GameScreen.widePolygonX;
		GameScreen.narrowPolygonY = GameScreen.widePolygonY;
		GameScreen.narrowPolygonRadio = (byte) ((GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 35 + 10);
		GameScreen.narrowPolygonThickness = 2;
		// create vertex arrays
		GameScreen.narrowPolygonSides = GameScreen.widePolygonSides;
		GameScreen.narrowVertices = new int[GameScreen.narrowPolygonSides][2];
		GameScreen.narrowSpin = GameScreen.levelNarrowSpin[GameState.level_currentLevel];
		GameScreen.narrowMaxRadius = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % (GameScreen.widePolygonRadio + 10 - (GameScreen.widePolygonRadio + 5) + 1) + GameScreen.widePolygonRadio + 5;
		GameScreen.narrowMinRadius = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % (GameScreen.widePolygonRadio - 10 - 10 + 1) + 10;
		GameScreen.narrowBlink = GameScreen.levelNarrowBlink[GameState.level_currentLevel];
		GameScreen.polygonRotation = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 2 == 0 ?  0
																												:  45;
		GameScreen.narrowClockwise = (GameState.mPRNG.nextInt() & 0x7FFFFFFF) % 2 == 0;
		// fill both vertex arrays
		GameScreen.buildNarrowPolygon(GameScreen.narrowPolygonSides, GameScreen.narrowPolygonRadio, GameScreen.polygonRotation);
		GameScreen.buildWidePolygon(GameScreen.widePolygonSides, GameScreen.widePolygonRadio, GameScreen.polygonRotation);
		GameScreen.updateWidePolygon(GameScreen.wideAngle, GameScreen.fixedOne);
		GameScreen.updateNarrowPolygon(GameScreen.wideAngle, GameScreen.fixedOne);
	}

	final static void drawWideRing()
	{
		// wide polygon, blinking in mode 2 when enabled
		GameState.graphics.setColor(0);
		if ((GameState.level_currentMode == 2) && (GameScreen.wideBlink == 1))
		{
			if (((GameScreen.ringCounter)%8) < 4)
				GameScreen.drawWidePolygon(GameScreen.widePolygonX, GameScreen.widePolygonY, GameScreen.widePolygonThickness);
		}
		else
			GameScreen.drawWidePolygon(GameScreen.widePolygonX, GameScreen.widePolygonY, GameScreen.widePolygonThickness);
		// narrow polygon
		GameState.graphics.setColor(5727989);
		if ((GameState.level_currentMode == 2) && (GameScreen.narrowBlink == 1))
		{
			if (((GameScreen.ringCounter)%8) < 2)
				GameScreen.drawNarrowPolygon(GameScreen.narrowPolygonX, GameScreen.narrowPolygonY, GameScreen.narrowPolygonThickness);
		}
		else
			GameScreen.drawNarrowPolygon(GameScreen.narrowPolygonX, GameScreen.narrowPolygonY, GameScreen.narrowPolygonThickness);
		System.out.println("cMiniGames.m_widePolygonX: " + GameScreen.widePolygonX);
		System.out.println("cMiniGames.m_widePolygonY: " + GameScreen.widePolygonY);
		System.out.println("cMiniGames.m_widePolygonRadio: " + GameScreen.widePolygonRadio);
		System.out.println("cMiniGames.m_widePolygonThickness: " + GameScreen.widePolygonThickness);
		System.out.println("cMiniGames.m_narrowPolygonX: " + GameScreen.narrowPolygonX);
		System.out.println("cMiniGames.m_narrowPolygonY: " + GameScreen.narrowPolygonY);
		System.out.println("cMiniGames.m_narrowPolygonRadio: " + GameScreen.narrowPolygonRadio);
		System.out.println("cMiniGames.m_narrowPolygonThickness: " + GameScreen.narrowPolygonThickness);
		GameState.fonts[1].setPalette(6);
		GameScreen.drawTextBox(GameLogic.readStringFromTable(GameState.mStringTable, 215),
																										185,
																										40);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//  Fixed-point (16.16) implementation of math functions
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public final static int fixedToInt(int n)
	{
		return n >> 16;
	}

	public final static int fixedMul(int a, int b)
	{
		long temp = (long) a*b;
		temp >>= 16;
		return (int) temp;
	}

	public final static int fixedDiv(int a, int b)
	{
		long temp = (long) a << 32;
		return (int) (temp/b >> 16);
	}

	public final static int fixedSqrt(int value)
	{
		int sqrtValue = value + 65536 >> 1;
		// Newton iterations
		for (int it = 0; it < 8; it++)
			sqrtValue = (sqrtValue + fixedDiv(value, sqrtValue)) >> 1;
		return sqrtValue;
	}

	public final static int fixedRound(int fixedValue)
	{
		boolean negative = false;
		int returnValue;
		if (fixedValue > 0)
		{
			if ((fixedValue & 0x8000) != 0)
				returnValue = ((fixedValue + 65536) >> 16) << 16;
			else
				returnValue = ((fixedValue) >> 16) << 16;
		}
		else
		{
			negative = true;
			int temp = -fixedValue;
			if ((temp & 0x8000) != 0)
				returnValue = ((temp + 65536) >> 16) << 16;
			else
				returnValue = ((temp) >> 16) << 16;
		}
		return negative ? -returnValue : returnValue;
	}

	// angles are fixed-point radians, 411774 is a full turn
	public final static int fixedSin(int x)
	{
		int signum = 1;
		if (x > 102943 && x <= 205887)
			// 180 - x
			x = 205887 - x;
		else if (x > 205887 && x <= 308830)
		{
			// x - 180 and invert signum
			x = x - 205887;
			signum = -1;
		}
		else if (x > 308830)
		{
			// 360 - x and invert signum
			x = 411774 - x;
			signum = -1;
		}
		// polynomial approximation
		int x2 = fixedMul(x, x);
		int coeff4 = fixedMul((fixedMul(498, x2) - 10882), x2);
		// result
		return signum*(fixedMul((coeff4 + 65536), x));
	}

	public final static int fixedCos(int x)
	{
		int signum = 1;
		if (x > 102943 && x <= 205887)
		{
			// 180 - x and invert signum
			x = 205887 - x;
			signum = -1;
		}
		else if (x > 102943 && x <= 308830)
		{
			// x - 180 and invert signum
			x = x - 205887;
			signum = -1;
		}
		else
		if (x > 308830)
			// 360 - x
			x = 411774 - x;
		// polynomial approximation
		int x2 = fixedMul(x, x);
		int coeff4 = fixedMul((fixedMul(2328, x2) - 32551), x2);
		// result
		return (coeff4 + 65536)*signum;
	}

	public final static int fixedToDegrees(int angle)
	{
		return fixedDiv(fixedMul(angle, 205887), GameScreen.intToFixed(180));
	}

	public final static int degreesToFixed(int angle)
	{
		return fixedDiv(fixedMul(angle, GameScreen.intToFixed(180)), 205887);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//  Menu
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public final static void configureMenu(int x,
                       			 int y,
                       			 int itemWidth,
                       			 int itemHeight,
                       			 int xGap,
                       			 int activeBorderSize,
                       			 int activeFramesColor,
                       			 int itemInnerFillColor,
                       			 int scrollerInnerFillColor,
                       			 int scrollerOuterFramesColor,
                       			 int alignMode,
                       			 Font passiveTextFont,
                       			 int passiveTextColor,
                       			 Font activeTextFont,
                       			 int activeTextColor,
                       			 int arrowsMode)
	{
		GameScreen.menuY = y;
		GameScreen.menuX = x;
		GameScreen.itemWidth = itemWidth;
		GameScreen.itemHeight = itemHeight;
		GameScreen.itemGap = xGap > 0 ? xGap : 1;
		GameScreen.activeFrameColor = activeFramesColor;
		GameScreen.itemFillColor = itemInnerFillColor;
		GameScreen.scrollerFillColor = scrollerInnerFillColor;
		GameScreen.scrollerFrameColor = scrollerOuterFramesColor;
		GameScreen.borderSize = activeBorderSize;
		GameScreen.alignMode = alignMode;
		GameScreen.passiveFont = passiveTextFont;
		GameScreen.passiveColor = passiveTextColor;
		GameScreen.activeFont = activeTextFont;
		GameScreen.activeColor = activeTextColor;
		GameScreen.currentFont = passiveTextFont;
		GameScreen.currentColor = passiveTextColor;
		GameScreen.arrowsMode = arrowsMode;
		clearMenu();
	}

	public final static void addMenuItem(String title)
	{
		GameScreen.itemTexts[GameScreen.itemCount] = title;
		GameScreen.itemTypes[GameScreen.itemCount] = 1;
		GameScreen.itemValues[GameScreen.itemCount] = 0L;
		GameScreen.itemCount++;
	}

	public final static boolean hasMenuItem(int num, int denom)
	{
		boolean result = false;
		long fraction = num << 8 | denom;
		for (int i = 0; i < GameScreen.itemCount; i++)
		{
			if (GameScreen.fixedFraction(num, denom) == GameScreen.fixedFraction((int) (GameScreen.itemValues[i] >> 8), (int) (GameScreen.itemValues[i] & 0x000000FFL)))
				return true;
			if (GameScreen.itemValues[i] == fraction)
				return true;
		}
		return result;
	}

	public final static void addNumericItem(int num, int denom)
	{
		GameScreen.itemTexts[GameScreen.itemCount] = null;
		GameScreen.itemTypes[GameScreen.itemCount] = 3;
		GameScreen.itemValues[GameScreen.itemCount] = num << 8 | denom;
		GameScreen.itemCount++;
	}

	public final static void clearMenu()
	{
		GameScreen.itemCount = 0;
		GameScreen.activeItem = 0;
		for (int i = 0; i < 10; i++)
		{
			GameScreen.itemTexts[i] = null;
			GameScreen.itemTypes[i] = 0;
			GameScreen.itemValues[i] = 0L;
		}
	}

	public final static void drawMenu(boolean drawFrames)
	{
		GameState.graphics.setClip(0, 0, 176, 220);
		GameScreen.activeItem = GameState.aVAR7;
		int menuLeftUpX = 0;
		if (GameScreen.alignMode == 1)
			menuLeftUpX = GameScreen.menuX;
		else if (GameScreen.alignMode == 0)
			menuLeftUpX = (176 - (GameScreen.itemCount*GameScreen.itemWidth + (GameScreen.itemCount - 1)*GameScreen.itemGap)) >> 1;
		// draw frame
		if (drawFrames)
		{
			// top
			GameState.graphics.setColor(GameScreen.scrollerFrameColor);
			GameState.graphics.fillRect(0, GameScreen.menuY, 176, GameScreen.borderSize - 1);
			// bottom
			GameState.graphics.fillRect(0, GameScreen.menuY + GameScreen.borderSize + GameScreen.itemHeight + 1, 176, GameScreen.borderSize - 1);
			GameState.graphics.setColor(GameScreen.scrollerFillColor);
			// center
			GameState.graphics.fillRect(0, GameScreen.menuY + GameScreen.borderSize - 1, 176, GameScreen.itemHeight + 2);
		}
		if (GameScreen.arrowsMode == 2)
		{
			// horizontal arrows
			GameState.drawArrow(GameState.fonts[10], 3, menuLeftUpX - 3, GameScreen.menuY + GameScreen.borderSize + (GameScreen.itemHeight >> 1), -2, 0, 8);
			GameState.drawArrow(GameState.fonts[10], 2, menuLeftUpX + GameScreen.itemCount*(GameScreen.itemGap + GameScreen.itemWidth) - GameScreen.itemGap + 3, GameScreen.menuY + GameScreen.borderSize + (GameScreen.itemHeight >> 1), 2, 0, 8);
		}
		for (int i = 0; i < GameScreen.itemCount; i++)
		{
			if (drawFrames)
			{
				GameState.graphics.setColor(GameScreen.itemFillColor);
				GameState.graphics.fillRect(menuLeftUpX, GameScreen.menuY + GameScreen.borderSize, GameScreen.itemWidth, GameScreen.itemHeight);
			}
			// a confirm press starts the pressed-button animation
			if ((GameState.toggleKeysCurrentState & 0x40020) != 0)
			{
				GameState.aVAR22 = true;
				GameState.aSOFT1_pressed = 8;
			}
			GameState.keyPressAnimActive = GameState.aSOFT1_pressed > 4;
			// shift the active item while pressed
			int mainPointerDown = GameState.keyPressAnimActive && GameScreen.activeItem == i ? 1 : 0;
			GameState.aSOFT1_pressed--;
			if ((GameState.toggleKeysCurrentState | GameState.mPointerDown) != 0)
				GameState.game_phaseAnim = 0;
			GameScreen.drawButton(menuLeftUpX + mainPointerDown, GameScreen.menuY + mainPointerDown, GameScreen.itemWidth, GameScreen.activeItem == i && ((GameState.game_phaseAnim)%20) < 10, GameScreen.activeItem != i, true);
			if (GameScreen.activeItem == i)
			{
				GameScreen.currentFont = GameScreen.activeFont;
				GameScreen.currentColor = GameScreen.activeColor;
				if (drawFrames)
				{
					// draw frames around item
					GameState.graphics.setColor(GameScreen.activeFrameColor);
					GameState.graphics.drawRect(menuLeftUpX, GameScreen.menuY + GameScreen.borderSize, GameScreen.itemWidth - 1, GameScreen.itemHeight - 1);
				}
				if (GameScreen.arrowsMode == 1)
				{
					// vertical arrows
					GameState.drawArrow(GameState.fonts[10], 1, menuLeftUpX + (GameScreen.itemWidth >> 1) - 1, GameScreen.menuY + GameScreen.borderSize - 10, 0, -2, 8);
					GameState.drawArrow(GameState.fonts[10], 0, menuLeftUpX + (GameScreen.itemWidth >> 1) - 1, GameScreen.menuY + GameScreen.itemHeight + GameScreen.borderSize + 8, 0, 2, 8);
				}
			}
			else
			{
				GameScreen.currentFont = GameScreen.passiveFont;
				GameScreen.currentColor = GameScreen.passiveColor;
				if (drawFrames)
				{
					// draw frames around item
					GameState.graphics.setColor(GameScreen.scrollerFrameColor);
					GameState.graphics.drawRect(menuLeftUpX, GameScreen.menuY + GameScreen.borderSize, GameScreen.itemWidth - 1, GameScreen.itemHeight - 1);
				}
			}
			switch (GameScreen.itemTypes[i])
			{
				case 1:// String
				{
					String value = (String) GameScreen.itemTexts[i];
					GameScreen.currentFont.measureString(value);
					int textStartX = (GameScreen.itemWidth - Font.lastWidth) >> 1;
					int textStartY = (GameScreen.itemHeight - Font.lastHeight) >> 1;
					if (textStartX < 0)
						textStartX = 0;
					if (textStartY < 0)
						textStartY = 0;
					GameScreen.currentFont.setPalette(GameScreen.currentColor);
					GameScreen.currentFont.drawString(GameState.graphics, value, menuLeftUpX + textStartX + 1, GameScreen.menuY + GameScreen.borderSize + textStartY, 20);
					break;
				}
				case 3:// Fraction
				{
					String numStr = "" + (GameScreen.itemValues[i] >> 8);
					String denomStr = "" + (GameScreen.itemValues[i] & 0x000000FFL);
					// wider fraction bar for two-digit values
					int spriteIdx = denomStr.length() != 2 && numStr.length() != 2 ? 123 : 124;
					int spriteWidth = denomStr.length() != 2 && numStr.length() != 2 ? 14 : 22;
					GameScreen.currentFont.setPalette(GameScreen.currentColor);
					// size of upper row
					GameScreen.currentFont.measureString(numStr);
					int numWidth = Font.lastWidth - 1;
					int numHeight = Font.lastHeight;
					// size of lower row
					GameScreen.currentFont.measureString(denomStr);
					int denomWidth = Font.lastWidth - 1;
					int denomHeight = Font.lastHeight;
					// calculate text position within menu item
					int numLeftX = (GameScreen.itemWidth - numWidth) >> 1;
					int textTopY = (GameScreen.itemHeight - (numHeight + 1 + 4 + 1 + denomHeight)) >> 1;
					GameScreen.currentFont.drawString(GameState.graphics, numStr, numStr.equals("1") ? menuLeftUpX + numLeftX - 1 : menuLeftUpX + numLeftX, GameScreen.menuY + GameScreen.borderSize + textTopY + 1, 20);
					int wideShift = 0;
					if (numStr.length() == 2 || denomStr.length() == 2)
						wideShift = 1;
					// draw bar and denominator if denominator different than 1
					if ((GameScreen.itemValues[i] & 0x000000FFL) != 1L)
					{
						int barLeftX = (GameScreen.itemWidth - spriteWidth + 1) >> 1;
						GameScreen.currentFont.drawFrame(GameState.graphics, spriteIdx, menuLeftUpX + barLeftX + wideShift, GameScreen.menuY + GameScreen.borderSize + textTopY + denomHeight + 1, 0, 0, 0);
						int denomLeftX = (GameScreen.itemWidth - denomWidth) >> 1;
						GameScreen.currentFont.drawString(GameState.graphics, denomStr, denomStr.equals("1") ? menuLeftUpX + denomLeftX - 3 : menuLeftUpX + denomLeftX, GameScreen.menuY + GameScreen.borderSize + textTopY + numHeight + 4 + 1, 20);
					}
					break;
				}
			}
			// move right to the next item
			menuLeftUpX += GameScreen.itemGap + GameScreen.itemWidth;
		}
	}
}
