/*
 * Runs a two-part minigame through one state-driven dispatch: a board of cells that blink one step
 * at a time from cellStates, then a small piece board that is shuffled by random swaps and
 * rotations before the player opens tiles with a cursor. dispatch is called with 0 once to read
 * level tables from a resource, with 1 and 2 every frame to update and paint, and with 3 to drop
 * the loaded arrays. Game.lastAction holds the current phase and every step switches on it, with
 * changes made through setPhase and setState3. The board routines share static grid, cursor and
 * swap fields, so setupBoard must fill them before updateShuffle, handleCursorInput and
 * drawSwapMarkers read them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer {

	static byte levelData[];
	static int bitCount = 0;
	static int selection;
	static int blockIndex = 0;
	static boolean paused;
	/**
	 * Row of cellStates being shown; advanced once per blink cycle in phase 4 and reset to 0 when
	 * it reaches moveLimit.
	 */
	static int stepIndex;
	static int coinsRemaining = 0;
	static byte[] levelExtra;
	static long flashStartTime;
	static boolean done;
	static int pauseDelay;
	/**
	 * Frame counter bumped on every update; drawGame uses it modulo 8 for the cell blink and
	 * masked with 3 for the input cursor, and it restarts at 0 whenever a new blink step begins.
	 */
	static int minigameState;
	static int cellCount;
	static String message;
	static boolean solved = false;
	static boolean flashing;
	static boolean pendingFlash;
	static int boardOriginX;
	static int boardOriginY;
	static int boardColumns;
	/**
	 * Start time of the current blink step; phase 4 measures pauseDelay and pauseDelay + 500 from
	 * it.
	 */
	static long lastStepTime;
	static String statusText;
	static String inputDigits;
	static int fixedThirty = 1966080;
	static byte[] tileData;
	static int dataIndex;
	
	// Rows are { x, y, frame, 0 }
	static int c3[][] = {
			{ 1,	0, 	13,	0 },
			{ 0, 	2, 	0, 	0 },
			{ 2, 	2, 	14,	0 },
	};
	
	static int c3b[][] = {
			{ 0, 	0, 	0,	0 },
			{ 2, 	0, 	3,	0 },
			{ 2, 	2, 	1,	0 },
			{ 0, 	2, 	2,	0 },
	};
	
	static int c5[][] = {
			{ 1,	0, 	13,	0 },
			{ 0, 	2, 	0, 	0 },
			{ 2, 	2, 	14,	0 },
			{ 3, 	0, 	1,	0 },
			{ 3, 	0, 	13,	0 },
	};
	
	static int c6[][] = {
			{ 0, 	0, 	0,	0 },
			{ 2, 	0, 	3,	0 },
			{ 2, 	2, 	1,	0 },
			{ 0, 	2, 	2,	0 },
			{ 2, 	0, 	11,	0 },
			{ 4, 	1, 	9,	0 },
	};
	
	static int c7[][] = {
			{ 0, 	0, 	0,	0 },
			{ 2, 	0, 	3,	0 },
			{ 2, 	2, 	1,	0 },
			{ 0, 	2, 	2,	0 },
			{ 4, 	0, 	1,	0 },
			{ 4, 	2, 	2,	0 },
			{ 2, 	2, 	0,	0 },
	};
	
	static int c6b[][] = {
			{ 0, 	0, 	3,	0 },
			{ 2, 	0, 	1,	0 },
			{ 2, 	2, 	2,	0 },
			{ 0, 	2, 	0,	0 },
			{ 1, 	4, 	14,	0 },
			{ 2, 	2, 	13,	0 },
	};
	
	static int c7b[][] = {
			{ 1,	0, 	13,	0 },
			{ 0, 	2, 	0, 	0 },
			{ 2, 	2, 	14,	0 },
			{ 3, 	0, 	1,	0 },
			{ 3, 	0, 	13,	0 },
			{ 4, 	2, 	14,	0 },
			{ 2, 	2, 	0,	0 },
	};
	
	static int c9[][] = {
			{ 0, 	0, 	0,	0 },
			{ 1, 	2, 	14,	0 },
			{ 2, 	0, 	13,	0 },
			{ 3, 	2, 	14,	0 },
			{ 3, 	2, 	1,	0 },
			{ 0, 	4, 	12,	0 },
			{ 2, 	4, 	1,	0 },
			{ 2, 	4, 	14,	0 },
			{ 3, 	2, 	13,	0 },
	};
	
	// state 0: load level data, 1: update, 2: paint, 3: release
	public static final void dispatch(int state)
	{
		// Load step: reads four 100-entry tables from a fixed offset in /levels.dat. Failures are
		// printed and otherwise ignored.
		if (state == 0)
		{
			int i;
			
			Game.timers = new int[1];
			Game.prepareScreen();
			
			try
			{
				DataInputStream resourceAsStream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
				resourceAsStream.skipBytes(7755);
				
				waveCountData = new byte[100];
				resourceAsStream.readFully(waveCountData, 0, 100);	
				
				bulbsPerRowData = new byte[100];
				resourceAsStream.readFully(bulbsPerRowData, 0, 100);	
				
				bulbsPerColumnData = new byte[100];
				resourceAsStream.readFully(bulbsPerColumnData, 0, 100);	
				
				visualTimeData = new short[100];
				for ( i =0; i< 100; i++)
				{
					// Each entry is two bytes, high byte first; the & 0xff stops a byte of 0x80 or
					// more from sign-extending, e.g. bytes 0x01, 0x2C give 300.
					visualTimeData[i] = (short)((resourceAsStream.read() & 0xff) << 8 | (resourceAsStream.read() & 0xff) );
				}
				resourceAsStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("Exception while loading levels data");
			}
            Game.configure(2, 0);
            Game.timers[0] = 3999;
        }
        
        // Update step. lastAction mirrors Game.screenTransition; while not paused (1), an
        // interrupt forces the pause phase with its timer zeroed before the shared update runs.
        if (state == 1)
        {
            // Game loop
        	minigameState++;
            Game.lastAction = Game.screenTransition;
            if (Game.lastAction != 1)
            {
                if (Game.checkInterrupt(true)){
                	Game.screenTransition = 1;
                    Game.lastAction = 1;
                    Game.timers[0] = 0;
                    Game.resetPointer(-5, -5);
                    Game.onInterrupt();
                }
                Game.updateCommon();
            }
	        switch (Game.lastAction)
	        {
	            case 0: 
	                if (Game.introFinished())
	                {
	                	setPhase(2);
	                }
	                break;
	                
	            case 1:
	            	// The pause phase adds up frame time and resumes after 1500 ms or on any
	            	// pressed or repeating key.
	            	Game.timers[0] += Game.frameDeltaMs;

	            	if ((Game.timers[0] >= 1500) || ((Game.keysDown | Game.keysRepeating) != 0))
		            {
	            		Game.leavePause();
		            }
		            break;
		            
	            case 2:
	                if (Game.instructionsFinished())
	                {
	                	setPhase(3);
	                }
	                break;
	            case 3:
	            	// A new round waits 500 ms (pendingFlash) before step 0 is first shown.
	            	prepareRound();
	            	pendingFlash = true;
	            	flashing = false;
	            	flashStartTime = System.currentTimeMillis();
	            	setPhase(4);
	            	break;
	            case 7:
	            	case 8:
	            		if (Game.resultFinished())
	            		{
	            			setPhase(3);
	            		}
	                break;
	            case 4:
	            	if (pendingFlash) {
	            		if (System.currentTimeMillis() - flashStartTime > 500)
		            	{
		            		flashing = true;
		            		minigameState = 0;
		            		pendingFlash = false;
		            		lastStepTime = System.currentTimeMillis();
		            	}
	            	}
	            	else {
	            		// Each step stays lit for pauseDelay ms, then dark until pauseDelay + 500
	            		// ms, when the next step starts; e.g. pauseDelay 1000 goes dark after 1000
	            		// ms and advances at 1500 ms.
	            		if (System.currentTimeMillis() - lastStepTime > pauseDelay)
		            	{
		            		flashing = false;
		            	}
		            	if (System.currentTimeMillis() - lastStepTime > pauseDelay + 500)
		            	{
		            		flashing = true;
		            		minigameState = 0;
		            		stepIndex++;
							lastStepTime = System.currentTimeMillis();
		            	}
		            	// After moveLimit steps the blinking stops and phase 9 begins with the
		            	// status text set; stepIndex goes back to 0 for the next round.
		            	if (stepIndex == moveLimit) {
		            		flashing = false;
		            		Game.animCounter = 0;
		            		setPhase(9);
		        			statusText = Game.texts[610];
		            		stepIndex = 0;
		            	}
	            		
	            	}
	            	
	            	break;
	            case 9:
	            	runTimedPhase();
	            	break;
	        }
        }
        // Paint step: phases 0, 1 and 2 draw intro, pause or instructions; all others draw the
        // game, with drawResult(true) over it in phase 7 and drawResult(false) in phase 8.
        if (state == 2)
		{
			Game.drawBackground(Game.graphics, Game.texts[14]);
			Game.drawHeader();
			if ((Game.lastAction == 2 || Game.lastAction == 1 || Game.lastAction == 0) && Game.lastAction != 7 && Game.lastAction != 8)
			{
				if (Game.lastAction == 1)
				{
					Game.drawPause();
				}
				else if (Game.lastAction == 0)
				{
					Game.drawIntro(false);
				}
				else
					Game.drawInstructions(Game.countdown);
			}
			else
				drawGame();
			if (Game.lastAction == 7)
			{
				Game.drawResult(true);
			}
			else if (Game.lastAction == 8)
			{
				Game.drawResult(false);
			}
			if (Game.lastAction > 0)
			{
				Game.drawSoftKeys();
			}
		}
          
		// Release step drops the level tables and cellStates; dispatch(0) reads the four tables
		// again.
		if (state == 3)
		{
			waveCountData = null;
            bulbsPerRowData = null;
            bulbsPerColumnData = null;
            visualTimeData = null;
            cellStates = null;
		}
	}
	/**
	 * Wraps one of three texts in caret codes, a hex digit after ^ before the text and ^6 after
	 * it, e.g. cmd 0 gives "^a" + texts[265] + "^6". Any other cmd returns "???".
	 */
	static final String coloredLabel(int cmd)
	{
		String s = "";
		switch (cmd)
		{
		
		case 0: 
			s = "^" + Integer.toHexString(10) + Game.texts[265] + "^" + Integer.toHexString(6);
			break;
		case 1:
			s = "^" + Integer.toHexString(12) + Game.texts[266] + "^" + Integer.toHexString(6);
			break;
		case 2:
			s = "^" + Integer.toHexString(2) + Game.texts[267] + "^" + Integer.toHexString(6);
			break;
		default:
			s = "???";
			break;
		}
		return s;
	}
	
	/**
	 * Draws either the blinking cell board (phases other than 7, 8 and 9) or the digit-entry
	 * panel. Cells sit on a 23-pixel pitch in row-major order: with boardColumns 4, cell 6 is
	 * column 2, row 1, drawn at boardOriginX + 46, boardOriginY + 23.
	 */
	static final void drawGame()
	{
		
		String string;
		int i;
		
		if (Game.lastAction != 9 && Game.lastAction != 8 && Game.lastAction != 7)
		{
			if (flashing) {
				for (i = 0; i < cellCount; i++) {
		        		int x = i % boardColumns;
		        		int y = i / boardColumns;
		        		int side;
		        		// A cell lit in the current step uses frame 1 for four of every eight
		        		// frames, so it blinks; unlit cells, and all cells between flashes, use
		        		// frame 0.
		        		if (cellStates[stepIndex][i] == 1) {
		        			side = (minigameState) % 8;
		        			Game.sprites[0].drawFrame( Game.graphics, (side < 4 ? 0 : 1), boardOriginX + 23 * x, boardOriginY + 23 * y, 0, 0, 0 );	
		        		}
		        		else {
		        			Game.sprites[0].drawFrame( Game.graphics, 0, boardOriginX + 23 * x, boardOriginY + 23 * y, 0, 0, 0 );
		        		}
		        	}
			}
			else {
				for (i= 0; i < cellCount; i++) {
		        		int x = i % boardColumns;
		        		int y = i / boardColumns;
		        		Game.sprites[0].drawFrame( Game.graphics, 0, boardOriginX + 23 * x, boardOriginY + 23 * y, 0, 0, 0 );
		        }
			}
	        if (Game.lastAction != 7 && Game.lastAction != 8) {
        	string = Game.texts[611];
        	Game.fonts[1].setStyle(6);
        	drawMessage(string, 28, 24);
	        }
		} else
		{
			drawSmallTab(0, 84, 128, false, false, false);
			string = statusText;
			Game.fonts[1].setStyle(6);
			drawMessage(string, 50, 3 * (7 + Game.fonts[1].height));
			
			Game.graphics.setColor(0x000000);
			// Black box 33 pixels wide centered on the 128-pixel width: (128 - 33) >> 1 = 47.
			Game.graphics.fillRect((128 - 33) >> 1, 84, 33, 12);
			Game.fonts[7].setStyle(3);
			
			Game.fonts[7].drawString(Game.graphics, inputDigits, 128 >> 1, 84, Graphics.HCENTER | Graphics.TOP);
			
			int w;
			int k;
			int m;
			// blinking cursor under the digits typed so far
			if ((minigameState & 3) < 2	&&	(m = inputDigits.length()) < 2 )
			{
				Game.fonts[7].measureString(inputDigits);
				// Starts at the left edge of the centered digits, read from Resources.textWidth
				// after measuring. With no digits it moves 7 pixels left; otherwise it moves past
				// the single digit, 7 pixels for a 1 and 10 for any other. The loop runs at most
				// once because the length is below 2.
				k = 64 - Resources.textWidth / 2;
				if (inputDigits.length() == 0)
					k -= 7;
				else
					for (w = 0; w < inputDigits.length(); w++)
						if (inputDigits.substring(w, 1).compareTo("1") == 0)
							k += 7;
						else
							k += 10;
				Game.graphics.setColor(0xffffff);
				Game.graphics.drawLine(k, 98, k + 7, 98);
			}
		
		}
		return;
	}
	
	/**
	 * Moves the cursor one step per frame on a fixed 3-by-3 grid, and the else-if chain lets only
	 * the first matching direction act. A blocked neighbour is jumped when the tile beyond it is
	 * open, e.g. column 0 with column 1 blocked and column 2 open lands on 2; if both are blocked
	 * the cursor stays. The select mask starts the pick in phase 9 with cursorOffset at 12.
	 */
	static final void handleCursorInput()
	{
		if ((Game.keysDown & 0x10040) != 0 && cursorCol < 2)
		{
			if (!blockedTiles[cursorRow][cursorCol + 1])
				cursorCol++;
			else if (cursorCol + 2 < 3 && !blockedTiles[cursorRow][cursorCol + 2])
				cursorCol += 2;
		}
		else if ((Game.keysDown & 0x8010) != 0 && cursorCol > 0)
		{
			if (!blockedTiles[cursorRow][cursorCol - 1])
				cursorCol--;
			else if (cursorCol - 2 >= 0 && !blockedTiles[cursorRow][cursorCol - 2])
				cursorCol -= 2;
		}
		else if ((Game.keysDown & 0x20100) != 0 && cursorRow < 2)
		{
			if (!blockedTiles[cursorRow + 1][cursorCol])
				cursorRow++;
			else if (cursorRow + 2 < 3 && !blockedTiles[cursorRow + 2][cursorCol])
				cursorRow += 2;
		}
		else if ((Game.keysDown & 0x4004) != 0 && cursorRow > 0)
		{
			if (!blockedTiles[cursorRow - 1][cursorCol])
				cursorRow--;
			else if (cursorRow - 2 >= 0 && !blockedTiles[cursorRow - 2][cursorCol])
				cursorRow -= 2;
		}
		if ((Game.keysDown & 0x40020) != 0)
		{
			cursorOffset = 12;
			setState3(9);
			return;
		}
	}
	/**
	 * Resets all nine cells to empty and blocked; setupBoard then unblocks only the rows and
	 * columns in use, so tiles outside the active board stay blocked and the cursor cannot land on
	 * them.
	 */
	static final void clearBoard()
	{
		for (int i = 0; i < 3; i++){
			for (int j = 0; j < 3; j++){
				boardGrid[i][j] = 0;
				blockedTiles[i][j] = true;
			}
		}
		helpIndex = (matchedCount = (pairCount = (pieceTotal = 0)));
		return;
	}
	static final void setupBoard()
	{
		clearBoard();
		if (Game.gameMode == 1)
			pairCount = 2;
		else
			pairCount = initialHints[Game.level];
		
		// A higher levelPlanD means fewer frames per swap: 50 gives 30 - 15 = 15.
		stepDelay = 30 - levelPlanD[Game.level] * 30 / 100;
		// Board size follows levelPlanA, e.g. 1 gives 6 cells in 2 rows of 3.
		pieceTotal = 3 * (1 + levelPlanA[Game.level]);
		boardCols = 3;
		boardRows = pieceTotal / boardCols;
		// Masking the sign bit keeps the modulo non-negative, so helpIndex is 0, 1 or 2; every
		// random range in this class is built the same way.
		helpIndex = Game.random.nextInt() & 0x7fffffff;
		helpIndex = helpIndex % (2 - 0 + 1) + 0;
		
		// place the pieces on random empty cells
		for (int k = pairCount; ; )
		{
			
			cellCol = Game.random.nextInt() & 0x7fffffff;
		    cellCol = cellCol % (boardRows - 1 - 0 + 1) + 0;
		    
		    cellRow = Game.random.nextInt() & 0x7fffffff;
		    cellRow = cellRow % (boardCols - 1 - 0 + 1) + 0;
			
			if (boardGrid[cellCol][cellRow] == 0)
			{
				if (Game.gameMode == 1)
					pieceColorIndex[k - 1] = (helpIndex + (pairCount - k)) % 3;
				else
					pieceColorIndex[k - 1] = helpIndex;
				boardGrid[cellCol][cellRow] = k;
				k--;
			}
			if (k <= 0)
				break;
		}
		// The cursor starts in the middle, e.g. row 1, column 1 for 2 rows of 3.
		cursorRow = boardRows >> 1;
		cursorCol = boardCols >> 1;
		for (int l = 0; l < boardRows; l++)
		{
			for (int i = 0; i < boardCols; i++)
			{
				blockedTiles[l][i] = false;
			}
		}
	}
	static final void swapCells(int oldCol, int oldRow, int newCol, int newRow)
	{
		int i = boardGrid[oldCol][oldRow];
		boardGrid[oldCol][oldRow] = boardGrid[newCol][newRow];
		boardGrid[newCol][newRow] = i;
	}
	/**
	 * True when at least one of the two cells holds a piece, so the shuffle only keeps swaps that
	 * move something.
	 */
	static final boolean eitherOccupied(int newCol, int newRow, int oldCol, int oldRow)
	{
		boolean blocked;
		blocked = false;
		if (boardGrid[newCol][newRow] != 0)
			blocked = true;
		if (boardGrid[oldCol][oldRow] != 0)
			blocked = true;
		return blocked;
	}
	/**
	 * Per-frame step of board phases 5 to 9: the shrink and grow animation on cursorOffset, the
	 * random shuffle with its per-swap delay, and the result of the player's pick.
	 */
	static final void updateShuffle()
	{
		switch (Game.lastAction)
		{
		
		case 5: 
			// cursorOffset halves each frame, 12, 6, 3, 1, 0; phase 6 starts only at 0 and with
			// bitCount above 25.
			cursorOffset >>= 1;
			if (cursorOffset == 0 && bitCount > 25)
			{
				cursorOffset = 1;
				setState3(6);
				return;
			}
			else
				return;

		case 6:
			// Doubles from 1 up to 12, clamping 16 to 12. On the frame after it reaches 12, the
			// swap count is taken from levelPlanC and the first swap starts.
			if (12 > cursorOffset)
			{
				cursorOffset <<= 1;
				if (cursorOffset > 12)
				{
					cursorOffset = 12;
					return;
				}
				break;
			}
			if (bitCount > 25)
			{
				remainingShots = levelPlanC[Game.level];
				setState3(7);
				return;
			}
			break;

		case 7:
			// pick a random swap that moves at least one piece
			boolean zone = true;
			animFrame = 0;
			do
			{
			// With one row only rule 3 is used, swapping column cellRow with the next one, so
			// cellRow is 0 or 1.
			if (pieceTotal == 3)
				{
					moveRule = 3;
					cellCol = 0;
					cellRow = (Game.random.nextInt() & 0x7fffffff) % (1 - 0 + 1) + 0;
				} else
				if (pieceTotal == 6)
				{
					// Rule 4 (rotating a 2-by-2 block) is chosen with chance (threshold + 1) in
					// 101; otherwise one of rules 0 to 3 is chosen.
					if ((Game.random.nextInt() & 0x7fffffff) % (100 - 0 + 1) + 0 <= accuracyThresholds[Game.level])
						moveRule = 4;
					else
						moveRule = (Game.random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
					do
					{
					    	do
					    	{
								cellCol = (Game.random.nextInt() & 0x7fffffff) % (1 - 0 + 1) + 0;
								cellRow = (Game.random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
					    	}
							while (moveRule == 2 && cellCol == 1);
					    	
							// Rejects anchors whose partner would fall off the 2-row board: rule 3
							// needs a next column, rule 2 a next row, rule 1 a next row and a
							// previous column, and rules 0 and 4 a next row and a next column.
							switch (moveRule)
							{
								case 3: 
									if (cellRow != 2)
										zone = false;
									break;
								case 2: 
									if (cellCol != 1)
										zone = false;
									break;
								case 1: 
									if (cellCol != 1 && cellRow != 0)
										zone = false;
									break;
								case 0: 
								case 4: 
									if (cellCol != 1 && cellRow != 2)
										zone = false;
									break;
							}
						}
						while (zone);
				} else
				if (pieceTotal == 9)
				{
				        if ((Game.random.nextInt() & 0x7fffffff) % (100 - 0 + 1) + 0 <= accuracyThresholds[Game.level])
				            moveRule = 4;
				        else
				        	moveRule = (Game.random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
					do
					{
						cellCol = (Game.random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
						cellRow = (Game.random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
						// The same bounds check for the 3-row board, with 2 as the last row and
						// column.
						switch (moveRule)
						{
						case 3: 
							if (cellRow != 2)
								zone = false;
							break;
						case 2: 
							if (cellCol != 2)
								zone = false;
							break;
						case 1: 
							if (cellCol != 2 && cellRow != 0)
								zone = false;
							break;
						case 0: 
						case 4: 
							if (cellCol != 2 && cellRow != 2)
								zone = false;
							break;
						}
					} while (zone);
				}
			// Screen position of the anchor cell: columns are 30 pixels apart, rows 27, and the
			// board is centered vertically, e.g. 2 rows give 11 + ((149 - 54) >> 1) = 58 for row
			// 0. Each case below shifts it 13 pixels toward the partner cell, so drawSwapMarkers
			// circles the pair.
			drawX = 34 + cellRow * 30;
			drawY = 11 + (149 - 27 * boardRows >> 1) + cellCol * 27;
			switch (moveRule)
			{
			case 3: 
				drawX += 13;
				if (!eitherOccupied(cellCol, cellRow, cellCol, cellRow + 1))
				{
					zone = true;
					break;
				}
				zone = false;
				swapCells(cellCol, cellRow, cellCol, cellRow + 1);
				break;
			case 2: 
				drawY += 13;
				if (!eitherOccupied(cellCol, cellRow, cellCol + 1, cellRow))
				{
					zone = true;
					break;
				}
				zone = false;
				swapCells(cellCol, cellRow, cellCol + 1, cellRow);
				break;
			case 1: 
				drawX -= 13;
				drawY += 13;
				if (!eitherOccupied(cellCol, cellRow, cellCol + 1, cellRow - 1))
				{
					zone = true;
					break;
				}
				zone = false;
				swapCells(cellCol, cellRow, cellCol + 1, cellRow - 1);
				break;
			case 0: 
				drawX += 13;
				drawY += 13;
				if (!eitherOccupied(cellCol, cellRow, cellCol + 1, cellRow + 1))
				{
					zone = true;
					break;
				}
				zone = false;
				swapCells(cellCol, cellRow, cellCol + 1, cellRow + 1);
				break;
			case 4: 
				drawX += 13;
				drawY += 13;
				// Rule 4 cycles the block with three chained swaps. Naming the values a, b, c, d
				// in the order swapped from the anchor, the cells end up holding b, c, d, a. The
				// move is kept if any of the four cells is occupied.
				if (eitherOccupied(cellCol, cellRow, cellCol + 1, cellRow) || eitherOccupied(cellCol + 1, cellRow, cellCol + 1, cellRow + 1) || eitherOccupied(cellCol + 1, cellRow + 1, cellCol, cellRow + 1))
				{
					zone = false;
					swapCells(cellCol, cellRow, cellCol + 1, cellRow);
					swapCells(cellCol + 1, cellRow, cellCol + 1, cellRow + 1);
					swapCells(cellCol + 1, cellRow + 1, cellCol, cellRow + 1);
				} else
				{
					zone = true;
				}
				break;
			}
			} while (zone);
			setState3(8);
			return;
			
		case 8:
			// Waits stepDelay frames per swap. The post-decrement means levelPlanC = N gives N + 1
			// swaps before phase 12.
			if (animFrame++ < stepDelay - 1)
			{
				return;
			}
			if (remainingShots-- == 0)
			{
				Game.animCounter = 0;
				setState3(12);
				return;
			} else
			{
				setState3(7);
				return;
			}
			
		case 9:
			// Resolves the pick: after the same halving animation the cursor tile is opened by
			// marking it blocked. An empty tile fails at once.
			cursorOffset >>= 1;
			if (cursorOffset == 0 && bitCount > 6)
			{
				blockedTiles[cursorRow][cursorCol] = true;
				if (boardGrid[cursorRow][cursorCol] != 0)
				{
					if (Game.gameMode == 1)
					{
						// Mode 1 has a single pick, which succeeds only if the piece's color is
						// helpIndex.
						if (pieceColorIndex[boardGrid[cursorRow][cursorCol] - 1] == helpIndex)
						{
							Game.reportResult(true);
							setState3(10);
							return;
						}
						Game.reportResult(false);
						setState3(11);
						return;
					}
					matchedCount++;
					if (matchedCount == pairCount)
					{
						Game.reportResult(true);
						setState3(10);
						return;
					}
					cursorOffset = 12;
					// Search direction depends on the cursor's half of the board. With 3 columns,
					// column 0 steps forward and columns 1 and 2 step back (adding boardCols - 1
					// is one step back modulo boardCols); rows follow the same rule. The search
					// repeats until it finds an open tile, and one exists while matchedCount is
					// below pairCount.
					boolean z = cursorCol < boardCols / 2;
					boolean z1 = cursorRow < boardRows / 2;
					// move the cursor to the next tile not yet opened
					do
					{
						for (int i = 0; blockedTiles[cursorRow][cursorCol] && i < boardCols; i++)
							cursorCol = (cursorCol + (z ? 1 : boardCols - 1)) % boardCols;

						if (blockedTiles[cursorRow][cursorCol])
							cursorRow = (cursorRow + (z1 ? 1 : boardRows - 1)) % boardRows;
					} while (blockedTiles[cursorRow][cursorCol]);
					setState3(12);
					return;
				}
				Game.reportResult(false);
				setState3(11);
			}
			break;
		}
	}
	
	/**
	 * Draws two markers, or four for a rotation, on a circle around drawX, drawY. They are spaced
	 * 180 or 90 degrees apart and turn j1 degrees per animFrame, so they move one spacing over
	 * stepDelay frames, e.g. stepDelay 15 gives 12 degrees a frame. The fixed-point radius is 13
	 * for straight pairs and 13 × 1.4142 for diagonal pairs and rotations.
	 */
	static final void drawSwapMarkers()
	{
		int k = 2;
		int i = 0;
		int i1 = 180;
		int j1 = 180 / stepDelay;
		int k1 = intToFixed(13);
		int l1 = fixedMul(fixedRatio(14142, 10000), intToFixed(13));
		int l = k1;
		switch (moveRule)
		{
		case 3: 
			i = 0;
			break;
		
		case 2: 
			i = -90;
			break;

		case 1: 
			i = -45;
			l = l1;
			break;

		case 0: 
			i = -135;
			l = l1;
			break;

		case 4: 
			k = 4;
			i1 = 90;
			j1 = 90 / stepDelay;
			i = -45;
			l = l1;
			break;
		}
		for (int i2 = 0; i2 < k; i2++)
		{
			int k2 = toRadians(intToFixed(i + i1 * i2 + j1 * animFrame));
			int j2 = drawX + fixedToInt(fixedMul(l, fixedSin(k2)));
			int l2 = drawY + fixedToInt(fixedMul(l, fixedCos(k2)));
			Game.sprites[0].drawFrame(Game.graphics, 0, j2, l2, 0, 0, 0);
		}
	}
	static byte[] waveCountData;
	static byte[] bulbsPerRowData;
	static byte[] bulbsPerColumnData;
	static short[] visualTimeData;
	
	/**
	 * cellStates[step][cell] is 1 for cells that blink during that step; drawGame reads the row at
	 * stepIndex.
	 */
	static int[][] cellStates;
	
	static byte[] levelPlanA;
	static byte[] initialHints;
	static byte[] levelPlanC;
	static byte[] levelPlanD;
	static byte[] accuracyThresholds;
	/**
	 * Color index 0 to 2 of each piece, indexed by piece number minus one.
	 */
	static int[] pieceColorIndex;
	/**
	 * 0 means empty, otherwise the piece number from 1 to pairCount; the first index is the row
	 * (cellCol, cursorRow).
	 */
	static int boardGrid[][];
	/**
	 * True for opened tiles and tiles outside the active board; cursor moves and the next-tile
	 * search skip them.
	 */
	static boolean blockedTiles[][];
	static int helpIndex;
	static int matchedCount;
	static int boardRows;
	static int pieceTotal;
	static int pairCount;
	static int remainingShots;
	static int stepDelay;
	static int animFrame;
	static int moveRule;
	static int cellCol;
	static int cellRow;
	static int drawX;
	static int drawY;
	static int moveLimit;
	/**
	 * Counter for the shrink and grow effects: halved toward 0, doubled back up to 12.
	 */
	static int cursorOffset;
	static int cursorRow;
	static int cursorCol;
	static int boardCols;


}
