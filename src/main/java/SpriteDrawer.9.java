/*
 * Runs two timed mini-game screens, each driven by a phase argument: 0 loads level tables from
 * "/levels.dat", 1 advances a state machine, 2 draws and 3 releases the loaded arrays. In phase 1,
 * Game.screenTransition is copied into Game.lastAction, so update and draw always act on the same
 * state. The board screen shows a grid through paintBoard. The memory screen scrolls items across
 * lanes and then reads up to two digit keys, comparing them with a count it has computed. All
 * state is kept in static fields and in Game.counterTable, which phase 1 writes and phase 2 reads;
 * markRandomChoices sets entries of chosenFlags at random.
 */
import java.io.DataInputStream;

public final class SpriteDrawer {
	static long bitAccumulator=0L;
	static byte[] levelData;
	static int bitCount=0;
	static int blockIndex=0;
	static String enteredCode="";
	static long gameSeed=0L;
	static int stateValue;
	static int choiceIndex;
	static int[] intTable;
	static boolean[][] cellFlags;
	static int[] orderTable;
	static int[] queueTable;
	static int roundCount;
	static int stepCount;
	static boolean flagActive;
	static int counter=0;
	static int widthValue;
	static byte[] byteBuffer;
	static boolean enabled;
	static String textValue;
	static int delayValue;
	static int elapsedValue;
	static int frameValue;
	static int[][] fivePartLayout={{1,0,13,0},{0,2,0,0},{2,2,14,0},{3,0,1,0},{3,0,13,0}};
	static int[][] sevenPartLayout={{0,0,0,0},{2,0,3,0},{2,2,1,0},{0,2,2,0},{4,0,1,0},{4,2,2,0},
			{2,2,0,0}};
	static int[][] sixPartLayout={{0,0,3,0},{2,0,1,0},{2,2,2,0},{0,2,0,0},{1,4,14,0},{2,2,13,0}};
	static int[][] sevenPartLayoutAlt={{1,0,13,0},{0,2,0,0},{2,2,14,0},{3,0,1,0},{3,0,13,0},{4,2,14,0},
			{2,2,0,0}};
	static int[][] fivePartLayoutAlt={{2,0,9,0},{0,1,11,0},{2,0,3,0},{4,1,10,0},{2,2,8,0}};
	static int[][] layoutTable;
	static boolean pending;
	static int[] extraTable;
	static int keyValue;
	static int minValue=2;
	static int maxValue=20;
	static int fixedLimit=1966080;
	static int stepSize=10;
	static int seedValue;
	/**
	 * These five tables are filled by runBoardScreen phase 0 as consecutive 100-byte slices of the
	 * level file, and phase 3 sets them back to null.
	 */
	static byte[] levelPlanA;
	static byte[] initialHints;
	static byte[] levelPlanC;
	static byte[] levelPlanD;
	static byte[] accuracyThresholds;
	static int[] tileFrames;
	/**
	 * Holds 0 for an empty cell; a value v greater than 0 selects sprite frame 3+tileFrames[v-1]
	 * in paintBoard.
	 */
	static int[][] board;
	static boolean[][] liftedCells;
	static int boardRows;
	static int boardCols;
	static int messageVariant;
	static int selectionShape;
	static int selectionRow;
	static int selectionCol;
	/**
	 * Added to -12 to give a diagonal shift of the cover sprite, so the value 12 set in state 4
	 * draws covers flush with their tiles.
	 */
	static int cursorOffset;
	static int cursorRow;
	static int cursorCol;
	static int resultValue;
	static int minCount;
	static int maxCount;
	static int minBlock;
	static int maxBlock;
	static int colorCount;
	static int threshold;
	static int speedStep;
	/**
	 * Filled by runMemoryScreen phase 0 as 99-entry tables, one value per level step, and set to
	 * null in phase 3.
	 */
	static byte[] levelWidths;
	static byte[] levelHeights2;
	static byte[] levelTimes;
	static byte[] levelSpeeds;
	static byte[] levelHints;
	static short[] levelScores2;
	static byte[] levelSpecials;
	static short[] levelBonuses;
	static byte[] levelLimits;
	static byte[][][] choiceSets;
	static boolean[] chosenFlags;

	static final void paintBoard() {
		String text="";
		if ((Game.lastAction==5)||(Game.lastAction==6)) {
			text=Game.strings[messageVariant==1?251:252];
		} else if ((Game.lastAction==7)||(Game.lastAction==8)) {
			text=Game.strings[messageVariant==1?253:254];
		} else if (Game.lastAction==12) {
			text=Game.strings[255];
			if (Game.gameMode==1) text=Game.replaceToken(Game.strings[640],"%1",formatValue(resultValue));
		}
		// The message y is 3*(7+lineHeight)-10, so it moves down as the font's line height grows.
		drawMessage(text,119,3*(7+Game.frames[1].lineHeight)-10+0);
		switch (Game.lastAction) {
		case 5:
			for (int i=0; i<boardRows; ++i) {
				for (int j=0; j<boardCols; ++j) {
					// The row origin (149-27*boardRows)>>1 centres the grid vertically, because
					// subtraction binds tighter than the shift; with 3 rows, (149-81)>>1=34, so
					// row 0 sits at y=45, and each tile is drawn 6 px above its cover.
					if (board[i][j]!=0) Game.sprites[0].drawFrame(Game.graphics,3+tileFrames[board[i][j]-1],34+j*30,11+(149-27*boardRows>>1)+i*27-6,0,0,0);
					// Only non-empty cells move their cover, by cursorOffset-12 on both axes;
					// empty cells always draw the cover at the cell origin.
					Game.sprites[0].drawFrame(Game.graphics,0,34+j*30+(board[i][j]==0?0:cursorOffset-12),11+(149-27*boardRows>>1)+i*27+(board[i][j]==0?0:cursorOffset-12),0,0,0);
				}
			}
			break;
		case 6:
		case 7:
			for (int i=0; i<boardRows; ++i) {
				for (int j=0; j<boardCols; ++j) {
					if (board[i][j]!=0) Game.sprites[0].drawFrame(Game.graphics,3+tileFrames[board[i][j]-1],34+j*30,11+(149-27*boardRows>>1)+i*27-6,0,0,0);
					int offset=board[i][j]==0?0:-12+cursorOffset;
					Game.sprites[0].drawFrame(Game.graphics,0,34+j*30+offset,11+(149-27*boardRows>>1)+i*27+offset,0,0,0);
				}
			}
			break;
		case 8:
			for (int i=0; i<boardRows; ++i) {
				for (int j=0; j<boardCols; ++j) {
					// Case 8 draws covers only, leaving out the selected cell and the cells its
					// shape spans, and then drawHeldPiece draws over the gap.
					if ((i!=selectionRow)||(j!=selectionCol)) {
						// skip the cells covered by the selected shape
						switch (selectionShape) {
						case 0:
							if ((i==selectionRow+1)&&(j==selectionCol+1)) continue;
							break;
						case 1:
							if ((i==selectionRow+1)&&(j==selectionCol-1)) continue;
							break;
						case 2:
							if ((i==selectionRow+1)&&(j==selectionCol)) continue;
							break;
						case 3:
							if ((i==selectionRow)&&(j==selectionCol+1)) continue;
							break;
						case 4:
							// Shape 4 spans the 2x2 block whose top-left corner is the selected
							// cell.
							if ((i<=selectionRow+1)&&(j<=selectionCol+1)&&(i>=selectionRow)&&(j>=selectionCol)) continue;
							break;
						default:
							break;
						}
						Game.sprites[0].drawFrame(Game.graphics,0,34+j*30,11+(149-27*boardRows>>1)+i*27,0,0,0);
					}
				}
			}
			drawHeldPiece();
			return;
		case 9:
		case 10:
		case 11:
			for (int i=0; i<boardRows; ++i) {
				for (int j=0; j<boardCols; ++j) {
					if (board[i][j]!=0) Game.sprites[0].drawFrame(Game.graphics,3+tileFrames[board[i][j]-1],34+j*30,11+(149-27*boardRows>>1)+i*27-6,0,0,0);
					// In these states only the cursor cell follows cursorOffset, while a lifted
					// cell always sits at a fixed -12 shift, whichever of the two applies.
					int offset=((board[i][j]!=0)&&(i==cursorRow)&&(j==cursorCol))?cursorOffset-12:0;
					if (liftedCells[i][j]) offset=-12;
					Game.sprites[0].drawFrame(Game.graphics,0,34+j*30+offset,11+(149-27*boardRows>>1)+i*27+offset,0,0,0);
				}
			}
			break;
		case 12:
			for (int i=0; i<boardRows; ++i) {
				for (int j=0; j<boardCols; ++j) {
					if (board[i][j]!=0) Game.sprites[0].drawFrame(Game.graphics,3+tileFrames[board[i][j]-1],34+j*30,11+(149-27*boardRows>>1)+i*27-6,0,0,0);
					int offset=0;
					if (liftedCells[i][j]) offset=-12;
					int frame;
					if ((i==cursorRow)&&(j==cursorCol)) {
						// the cursor cell blinks
						frame=1;
						// The cursor uses frame 1, switching to frame 2 for 10 of every 20 ticks,
						// but only when fastMode is on.
						if ((Game.tickCount%20<10)&&(Game.fastMode)) ++frame;
					} else frame=0;
					Game.sprites[0].drawFrame(Game.graphics,frame,34+j*30+offset,11+(149-27*boardRows>>1)+i*27+offset,0,0,0);
				}
			}
			break;
		default:
			break;
		}
	}
	public static final void runBoardScreen(int phase) {
		if (phase==0) {
			Game.counterTable=new int[3];
			Game.startQuestion();
			try {
				// Five 100-byte tables are read at offsets 100 apart starting at 11781; any
				// exception is swallowed, so a table that fails to load stays null.
				levelPlanA=DataLoader.load("/levels.dat",11781,100);
				initialHints=DataLoader.load("/levels.dat",11881,100);
				levelPlanC=DataLoader.load("/levels.dat",11981,100);
				levelPlanD=DataLoader.load("/levels.dat",12081,100);
				accuracyThresholds=DataLoader.load("/levels.dat",12181,100);
			} catch (Exception e) {}
			Game.counterTable[0]=0;
			Game.initRound(2,0);
			// Starting at 3999 puts the state-1 counter past its 1500 ms limit; it is reset to 0
			// when the timer expires.
			Game.counterTable[2]=3999;
		}
		if (phase==1) {
			Game.lastAction=Game.screenTransition;
			++bitCount;
			if (Game.lastAction!=1) {
				// When the timer expires, the screen is forced into state 1, the delay counter is
				// reset and the result is committed.
				if (Game.updateTimer(true)) {
					Game.screenTransition=1;
					Game.lastAction=1;
					Game.counterTable[2]=0;
					Game.setSwipe(-5,-5);
					Game.commitResult();
				}
				Game.updateTurnTimer();
			}
			switch (Game.lastAction) {
			case 1:
				Game.counterTable[2]+=Game.frameDeltaMs;
				// State 1 waits 1500 ms, or for any held or repeating key, before calling
				// hasPendingAction; the return value is ignored.
				if ((Game.counterTable[2]>=1500)||((Game.keysDown|Game.keysRepeating)!=0))
					Game.hasPendingAction();
				break;
			case 0:
				if (Game.updateQuizState()) setState3(2);
				break;
			case 2:
				if (Game.tickAnimTimer()) setState3(3);
				break;
			case 3:
				// Derives a level tier, for example level 50 gives 50*9/100=4, before setupLevel
				// builds the board.
				Game.counterTable[1]=Game.currentLevel*9/100;
				setupLevel();
				setState3(4);
				break;
			case 4:
				setState3(5);
				cursorOffset=12;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				runSequenceStep();
				break;
			case 10:
			case 11:
				if (Game.tickRecoveryTimer()) setState3(3);
				break;
			case 12:
				handleCursorInput();
				break;
			}
			if ((Game.fastMode)&&((Game.lastAction==7)||(Game.lastAction==8)||(Game.lastAction==9))) Game.handleBonusKeys(10);
		}
		if (phase==2) {
			Game.drawMessageBox(Game.graphics,Game.strings[15]);
			Game.drawTimerDigits();
			// States 0, 1 and 2 draw the quiz, title or countdown panels; every other state draws
			// the board.
			if (((Game.lastAction==2)||(Game.lastAction==1)||(Game.lastAction==0))&&(Game.lastAction!=10)&&(Game.lastAction!=11)) {
				if (Game.lastAction==1) Game.drawTitleScreen(); else
					if (Game.lastAction==0) Game.drawCurrentScreen(false); else
					Game.drawNumberPanel(Game.countdown);
			} else paintBoard();
			// States 10 and 11 draw the result panel over the board, as success and failure
			// respectively.
			if (Game.lastAction==10) Game.drawResultPanel(true); else
				if (Game.lastAction==11) Game.drawResultPanel(false);
			if (Game.lastAction>0) Game.drawTurnCounter();
		}
		if (phase==3) {
			levelPlanA=null;
			initialHints=null;
			levelPlanC=null;
			levelPlanD=null;
			accuracyThresholds=null;
		}
	}
	public static final void runMemoryScreen(int phase) {
		if (phase==0) {
			Game.counterTable=new int[81];
			Game.startQuestion();
			Game.dispatchAction(2);
			try {
				DataInputStream levelsfile;
				(levelsfile = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"))).skipBytes(12281);
				levelData=new byte[99];
				levelsfile.readFully(levelData,0,99);
				levelWidths=new byte[99];
				levelsfile.readFully(levelWidths,0,99);
				levelHeights2=new byte[99];
				levelsfile.readFully(levelHeights2,0,99);
				levelTimes=new byte[99];
				levelsfile.readFully(levelTimes,0,99);
				levelSpeeds=new byte[99];
				levelsfile.readFully(levelSpeeds,0,99);
				levelHints=new byte[99];
				levelsfile.readFully(levelHints,0,99);
				levelScores2=new short[99];
				// Each short is read as two big-endian bytes, for example 0x01 then 0x2C gives
				// 300.
				for(int j=0;j<levelScores2.length;j++)levelScores2[j]=(short)(((levelsfile.read()&0xFF)<<8)|(levelsfile.read()&0xFF));
				levelSpecials=new byte[99];
				levelsfile.readFully(levelSpecials,0,99);
				levelBonuses=new short[99];
				for(int j=0;j<levelBonuses.length;j++)levelBonuses[j]=(short)(((levelsfile.read()&0xFF)<<8)|(levelsfile.read()&0xFF));
				levelLimits=new byte[99];
				levelsfile.readFully(levelLimits,0,99);
				levelsfile.close();
			} catch (Exception e) {}
			Game.counterTable[0]=0;
			Game.initRound(2,0);
			Game.counterTable[1]=3999;
			Game.setSwipe(-5,-5);
		}
		if (phase==1) {
			Game.lastAction=Game.screenTransition;
			if (Game.lastAction!=1) {
				// The timer is passed true only while the digit entry of state 9 is active.
				if (Game.updateTimer(Game.lastAction==9)) {
					Game.screenTransition=1;
					Game.lastAction=1;
					Game.counterTable[1]=0;
					Game.setSwipe(-5,-5);
					Game.commitResult();
				}
				Game.updateTurnTimer();
			}
			switch (Game.lastAction) {
			case 1:
				Game.counterTable[1]+=Game.frameDeltaMs;
				if ((Game.counterTable[1]>=1500)||((Game.keysDown|Game.keysRepeating)!=0))
					Game.hasPendingAction();
				break;
			case 0:
				if (Game.updateQuizState()) {
					Game.screenTransition=2;
				}
				break;
			case 2: {
				if (Game.tickAnimTimer()) {
					Game.screenTransition=3;
					bitAccumulator=0;
					return;
				}
				break;
			}
			case 3: {
				// scale is level*99/100+1, for example level 50 gives 49+1=50; it is passed to
				// interpolateByte along with levelData and each table.
				byte scale=(byte)((((int)((int)Game.currentLevel*(int)levelWidths.length)/100)+1));
				minCount=interpolateByte(scale,levelData,levelWidths);
				maxCount=interpolateByte(scale,levelData,levelHeights2);
				minBlock=interpolateByte(scale,levelData,levelTimes);
				maxBlock=interpolateByte(scale,levelData,levelSpeeds);
				colorCount=interpolateByte(scale,levelData,levelHints);
				interpolateShort(scale,levelData,levelScores2);
				threshold=interpolateShort(scale,levelData,levelBonuses);
				speedStep=interpolateByte(scale,levelData,levelLimits);
				// The per-update scroll step is half the loaded value.
				speedStep>>=1;
				// Masking with 0x7FFFFFFF keeps the random value non-negative, so the modulo
				// yields a wave count from minCount to maxCount inclusive; for min 2 and max 4
				// that is 0..2 plus 2.
				if (maxCount>minCount) Game.counterTable[2]=(((Game.random.nextInt()&0x7FFFFFFF)%((maxCount+1-minCount)))+minCount); else Game.counterTable[2]=minCount;
				for (int i=0; i<Game.counterTable[2]; ++i) {
					if (maxBlock>minBlock) Game.counterTable[4+i]=(((Game.random.nextInt()&0x7FFFFFFF)%((maxBlock+1-minBlock)))+minBlock); else Game.counterTable[4+i]=minBlock;
				}
				// counterTable[2] holds the wave count, [3] the current wave, [4+w] the items in
				// wave w and [10+w] the items of wave w that passed through.
				Game.counterTable[3]=0; 
				Game.screenTransition=10; 
				bitAccumulator=0;
				// Per-slot tallies at [50..54] start at -1 and are raised to 0 when a slot is
				// first used in state 10.
				for (int i=0; i<5; ++i) Game.counterTable[50+i]=-1;
				enteredCode="";
				return;
			}
			case 4: {
				int count=0; 
				int finished=0;
				// Slot [80] counts items that are paused this update; phase 2 uses it to choose a
				// still or animated frame.
				Game.counterTable[80]=0;
				for (int i=0; i<Game.counterTable[4+Game.counterTable[3]]; ++i) {
					
					// Per item i: [20+i] is the x position, [30+i] the slot or -1 once removed,
					// [40+i] the lane, [60+i] the phase (0 moving, 1 paused, 2 moving again) and
					// [70+i] the pause timer; removed items count as finished.
					if (Game.counterTable[30+i]==-1) ++finished; else
						
						if (Game.counterTable[60+i]==1) {
							// A paused item waits in 16-unit steps until its timer exceeds
							// threshold, then resumes in phase 2.
							Game.counterTable[70+i]+=16;
							if (Game.counterTable[70+i]>threshold) {
								Game.counterTable[60+i]=2;
							} else ++Game.counterTable[80];
						} else {
							
							Game.counterTable[20+i]+=speedStep; 
							// On reaching x=64 an item is clamped there and rolls 0..99; above 25
							// it is removed, otherwise it is counted as passing and its slot tally
							// drops by one; either way it enters the pause phase.
							if ((Game.counterTable[60+i]==0)&&(Game.counterTable[20+i]>=64)) {
								Game.counterTable[20+i]=64;
								int roll=(((Game.random.nextInt()&0x7FFFFFFF)%(100))+0);
								boolean isFullStop=(roll>25);
								if (isFullStop) {
									Game.counterTable[30+i]=-1;
								} else {
									++Game.counterTable[10+Game.counterTable[3]];
									int typeIdx=Game.counterTable[30+i];
									--Game.counterTable[50+typeIdx];
								}
								Game.counterTable[60+i]=1;
							} else {
								// A resumed item is finished once it has moved past x=160.
								if ((Game.counterTable[60+i]==2)&&(Game.counterTable[20+i]>160)) ++finished;
							}
						}
				}
				// Once every item of the wave is finished, the screen moves to the next wave
				// through state 10, or to digit entry in state 9 after the last wave.
				if (finished==Game.counterTable[4+Game.counterTable[3]]) {
					++Game.counterTable[3];
					if (Game.counterTable[3]>=Game.counterTable[2]) {
						Game.entryTimer=0;
						Game.screenTransition=9;
						bitAccumulator=0;
						return;
					} else {
						Game.screenTransition=10;
						bitAccumulator=0;
						return;
					}
				}
				break;
			}
			case 7: {
				if (Game.tickRecoveryTimer()) {
					Game.screenTransition=3;
					bitAccumulator=0;
					return;
				}
				break;
			}
			case 8: {
				if (Game.tickRecoveryTimer()) {
					Game.screenTransition=3;
					bitAccumulator=0;
					return;
				}
				break;
			}
			case 9: {
				// bitAccumulator is 0 only on the first update after a transition, so the expected
				// answer is computed once: total items over all waves minus those that passed,
				// which is the number removed.
				if (bitAccumulator==0) {
					int sum=0;
					for (int i=0; i<Game.counterTable[2]; ++i) sum+=Game.counterTable[4+i];
					for (int i=0; i<Game.counterTable[2]; ++i) sum-=Game.counterTable[10+i];
					blockIndex=sum;
					enteredCode="";
					gameSeed=0;
				} else {
					// Bits 0 to 9 of keysDown map to digits 0 to 9; at most two are accepted, and
					// each one restarts the 500 ms wait.
					for(int i=0;i<=9;i++) {
						if ((Game.keysDown&(1<<i))!=0) {
							if (enteredCode.length()<2) { Game.keysPressedMask=0;
							enteredCode=""+enteredCode+(char)('0'+i);
							gameSeed=System.currentTimeMillis();
							}
						}
					}
					// The answer is judged once 500 ms pass with no new digit; before any digit is
					// typed, enteredCode is still the "" literal, so nothing is submitted.
					if (System.currentTimeMillis()-gameSeed>500) {
						if (enteredCode!="") {
							int currentValue=Integer.parseInt(enteredCode);
							// A match leads to state 7 and a mismatch to state 8; both wait on the
							// recovery timer and then return to state 3 to build new waves.
							if (currentValue==blockIndex) {
								Game.screenTransition=7; 
								Game.endTurn(true);
								bitAccumulator=0;
							} else {
								Game.screenTransition=8; 
								Game.endTurn(false);
								bitAccumulator=0;
							}
						}
						if (Game.fastMode) Game.handleBonusKeys(7);
					}
				}
				break;
			}
			case 10: {
				int count=Game.counterTable[4+Game.counterTable[3]];
				int[] slots=pickRandomSubset(0,5,5);
				for (int i=0; i<count; ++i) {
					// Items start off screen, staggered 38 px apart, for example item 2 at
					// -32-76=-108, each with a random lane 0..3.
					Game.counterTable[20+i]=-i*38-32;
					// Each item takes a random entry from slots[0..colorCount], and a slot of -1
					// adds no tally.
					int slot=slots[(((Game.random.nextInt()&0x7FFFFFFF)%(colorCount+1-0))+0)];
					Game.counterTable[30+i]=slot;
					Game.counterTable[40+i]=(((Game.random.nextInt()&0x7FFFFFFF)%(4))+0);
					Game.counterTable[60+i]=0;
					Game.counterTable[70+i]=0;
					if (slot!=-1) {
						if (Game.counterTable[50+slot]==-1) Game.counterTable[50+slot]=0;
						++Game.counterTable[50+slot];
					}
				}
				Game.counterTable[10+Game.counterTable[3]]=0;
				Game.screenTransition=4;
				bitAccumulator=0;
				return;
			}
			}
			// bitAccumulator counts updates within the current state; every transition above
			// returns early after resetting it.
			++bitAccumulator;
		}
		if (phase==2) {
			int count=0;
			Game.drawMessageBox(Game.graphics,Game.strings[8]);
			if (Game.lastAction==0) {
				Game.drawCurrentScreen(false);
			} else {
				Game.drawTimerDigits();
				if (Game.lastAction!=2) {
					Game.sprites[1].drawFrame(Game.graphics,0,64,25,0,0,0);
				}
				// Items are skipped on the state's first update and drawn at y=31+lane*15, tinted
				// by their slot through setPalette.
				if (Game.lastAction==4) { if (bitAccumulator>0) {
					for (int i=0; i<Game.counterTable[4+Game.counterTable[3]]; ++i) { 
						if (Game.counterTable[30+i]>=0) {
							Game.sprites[1].drawFrame(Game.graphics,1,Game.counterTable[20+i],31+Game.counterTable[40+i]*15,0,0,0); 
							Game.sprites[0].setPalette(count+Game.counterTable[30+i]);
							Game.sprites[0].drawFrame(Game.graphics,0,Game.counterTable[20+i],31+Game.counterTable[40+i]*15,0,0,0); 
						}
					}
				}
				}
				if (Game.lastAction!=2) {
					if (Game.counterTable[80]==0) { 
						Game.sprites[1].drawAnimation(Game.graphics,0,0,64,25,0,0,0);
					} else
						Game.sprites[1].drawAnimation(Game.graphics,1,(int)(bitAccumulator%Game.sprites[1].getFrameCount(1)),64,25,0,0,0); 
				}
				if (Game.lastAction>=3) {
					drawSmallTab(0,123,128,false,false,false);
					Game.graphics.setColor(0);
					Game.graphics.fillRect(43,123,42,13);
					Game.frames[7].setStyle(3);
					Game.frames[7].drawString(Game.graphics,enteredCode,64,124,17);
				}
				if (Game.lastAction==9) {
					int len;
					Game.frames[1].setStyle(6);
					drawMessage(Game.strings[232],108,14);
					// blinking input cursor after the entered digits
					if (((bitAccumulator) & (3))<2) { if ((len=enteredCode.length())<2) {
						Game.frames[7].measure(enteredCode);
						// The underline x starts from 64 minus half the text width, steps 6 px for
						// a "1" and 12 px for any other digit, or moves 7 px left when nothing is
						// entered.
						count=64-(Resources.textWidth/2);
						if (enteredCode.length()==0) count-=7; else
							for (int i=0; i<enteredCode.length(); ++i) {
								if (enteredCode.substring(i,1).compareTo("1")==0) count+=6; else count+=12;
							}
						Game.graphics.setColor(16777215);
						Game.graphics.drawLine(count,135,count+8,135);
					}
					}
				} else
					if (Game.lastAction==1) Game.drawTitleScreen(); else
						if (Game.lastAction==2) Game.drawNumberPanel(Game.countdown); else
							if (Game.lastAction==7) Game.drawResultPanel(true); else
								if (Game.lastAction==8) Game.drawResultPanel(false);
				if (Game.lastAction>0) Game.drawTurnCounter();
			}
		}
		if (phase==3) {
			levelWidths=null;
			levelHeights2=null;
			levelTimes=null;
			levelSpeeds=null;
			levelHints=null;
			levelScores2=null;
			levelSpecials=null;
			levelBonuses=null;
			levelLimits=null;
		}
	}
	/**
	 * Marks up to count unchosen indices in the range 0 to choiceSets[setIndex].length-1, picked
	 * at random by retrying until an unchosen one turns up.
	 */
	static final void markRandomChoices(int setIndex,int count) {
		int free=0;
		for (int i=0; i<choiceSets[setIndex].length; ++i) {
			if (!chosenFlags[i]) ++free;
		}
		// Capping count at the number of free flags keeps the retry loop finite; with 6 entries, 2
		// of them already chosen and count 5, only 4 are marked.
		if (count>free) count=free;
		while (count>0) {
			int i=(((Game.random.nextInt()&0x7FFFFFFF)%(choiceSets[setIndex].length-1-0+1))+0);
			if (!chosenFlags[i]) {
				chosenFlags[i]=true;
				--count;
			}
		}
	}}
