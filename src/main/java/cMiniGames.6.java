import java.util.Random;

public final class cMiniGames {

	public static int[] DOMINO_temp;
	
	static byte[] m_ParamLevel_DOMINO;

	static byte[] m_ParamDominoBlocks_DOMINO;

	static byte[] m_ParamDominoUseNumbers_DOMINO;

	static byte[] m_ParamDominoElementSizes_DOMINO;

	static byte[] m_ParamDominoMinValues_DOMINO;

	static byte[] m_ParamDominoMaxValues_DOMINO;

	static byte[] m_ParamCountdownResultMin_COUNTDOWN;

	static short[] m_ParamCountdownResultMax_COUNTDOWN;

	static byte[] m_ParamCountdownResultsDistribution_COUNTDOWN;

	static byte[] m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN;

	static byte[] m_ParamCountdownm_minDifferenceForFar_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression1_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression2_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression3_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression4_COUNTDOWN;

	static byte[] m_ParamCountdownFlipExpression_COUNTDOWN;

	static int mnDominoCurrentLevel;// current level record for check record level

	static int[] mOpList;// list of ops, value from 0 -- 2, 0 => plus, 1 => minus, 2 => multi

	static int[] mAnswerElementIndexList;// element index for answer.

	static int[] mQuestionElementList;// current element of left inventory

	static int[] mCorrectElementList;// elements of the correct solution

	static int mnNumberIndex;// index of number in mAnswerElementIndexList.

	static int mnElementCount;// mnElementCount size of mElementList, e.g: 3, 4,.... 已知元素数量

	static boolean mbUseNumber;// whether one slot shows a number instead of a chip

	static int mnElementSubCount;// sub count of element. e.g: 1 => [1,1], 2 => [2, 2]

	static int mAnswerElementCounter;

	static int mnPuzzlePosX;

	static int mSelectMovePoint_x = 10, mSelectMovePoint_y = 10;

	static int mnCurSelectAnswerElementIndex;

	static boolean mbIsSelectAnswer;

	static boolean[] mQuestionElementDisplayList;

	static boolean mbSuccess;

	static int nOffsetX;


	static int mnCurSelectIndex;

	static int m_subState_DOMINO_Ticks = 0;

	static void generateMinigame_DOMINO() {
		cGame.level_timeCounterMillis = 0; // Torna a contar o tempo a 0 segundos

		resetMinigame_DOMINO();
		resetMinigame_DOMINO();

		int i, j, k;

		mnDominoCurrentLevel = cGame.level_currentLevel;
		mnNumberIndex = -1;
		mnElementCount = 0;
		mbUseNumber = false;
		mnElementSubCount = 0;// sub count of element. e.g: 1 => [1,1], 2 => [2, 2]

		boolean bFound, bResult = false;
		int iTryAgainCount = 0;
		int iLastOpType = 0, iCurOpType = 0;

		// DETERMINA EL NÚMERO DE FÍCHAS A COLOCAR DE ACUERDO AL NIVEL
		// ACTUAL ([MIN - MAX]).
		mnElementCount = m_ParamDominoBlocks_DOMINO[mnDominoCurrentLevel];
		mbUseNumber = (m_ParamDominoUseNumbers_DOMINO[mnDominoCurrentLevel] == 1);
		mnElementSubCount = m_ParamDominoElementSizes_DOMINO[mnDominoCurrentLevel];
		byte g_nMinDomino = m_ParamDominoMinValues_DOMINO[mnDominoCurrentLevel];
		byte g_nMaxDomino = m_ParamDominoMaxValues_DOMINO[mnDominoCurrentLevel];

		// Guarda que tipo de operación haremos con la ficha, ej: (+) (-) (*)
		for (i = 0; i < (mnElementCount - 1); i++)
			mOpList[i] = ((cGame.game_random.nextInt() & 0x7fffffff) % 256) % 3;

		// Gera aleat?rio.
		if (mbUseNumber)
			mnNumberIndex = (cGame.game_random.nextInt() & 0x7fffffff) % mnElementCount;

		// Pôe os "mini-puzzles" en columnas.
		generate:
		while (!bResult) {

			// Si después de varios intentos no consigue una combinación válida
			// para las fichas reordena todas las fichas desde el principio.
			bFound = true;

			// Generates the first chip
			mQuestionElementList[0] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);

			// Generates the remaining chips
			j = 0;
			// Each chip is redrawn until it satisfies the operation with the chip before it. For
			// multiplication with more than one value per chip, it must also differ from all
			// earlier chips. After more than 200 attempts on one chip, the whole chain restarts
			// from the first chip.
			for (i = 1; i < mnElementCount; i++) {

				j = 0;
				do {

					bFound = false;
					mQuestionElementList[i] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);

					// tries again.
					if (j++ > 200) {
						continue generate;
					}

					if (!ElementOperation(mQuestionElementList[i - 1], mQuestionElementList[i], mOpList[i - 1])) {
						bFound = true;
					} else {
						if (mOpList[i - 1] == 2 && mnElementSubCount != 1)// multi
						{
							for (k = 0; k < i; k++) {
								// No se pueden repetir las fichas.
								if (ElementEqualOneByOne(mQuestionElementList[k], mQuestionElementList[i])) {
									bFound = true;
									break;
								}
							}
						}
					}
				} while (bFound);
			} //end for

			// PREPARANDO LAS FICHAS CORRECTAS (GANADORAS)
			for (i = 0; i < mnElementCount; i++)
				mCorrectElementList[i] = mQuestionElementList[i];

			// Cofirms leftest elements.
			if (mnElementCount == 2 && mbUseNumber) {
				int firstNumber = 0;
				int secondNumber = 0;
				j = 0;
				do {
					bFound = false;
					mQuestionElementList[mnElementCount] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);

					// tries again.
					if (j++ > 200) {
						bFound = true;
						break;
					}

					if (ElementEqualOneByOne(mQuestionElementList[mnElementCount], mQuestionElementList[(mnNumberIndex == 0) ? 1
							: 0])) {
						bFound = true;
						continue;
					}

					if (mnNumberIndex == 0) {
						firstNumber = mQuestionElementList[0];
						secondNumber = mQuestionElementList[mnElementCount];
					} else if (mnNumberIndex == 1) {
						firstNumber = mQuestionElementList[mnElementCount];
						secondNumber = mQuestionElementList[1];
					}
					if (ElementOperation(firstNumber, secondNumber, mOpList[0])) {
						bFound = true;
						continue;
					}
				} while (bFound);
			} else {
				// For more than two and number will not need to verify the rules.
				do {
					bFound = false;
					mQuestionElementList[mnElementCount] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);
					for (i = 0; i < mnElementCount; i++) {
						// No se pueden repetir las fichas.
						if (ElementEqualOneByOne(mQuestionElementList[mnElementCount], mQuestionElementList[i])) {
							bFound = true;
							break;
						}
					}
				} while (bFound);
			}

			// Swap the numbers if needed.
			if (mbUseNumber) {
				// The chip in the number slot moves to the extra slot at mnElementCount, and that
				// slot is marked as already answered. The shuffle below stops before index
				// mnElementCount, so the number chip stays where mAnswerElementIndexList points,
				// and the player never places it.
				i = mQuestionElementList[mnNumberIndex];
				mQuestionElementList[mnNumberIndex] = mQuestionElementList[mnElementCount];
				mQuestionElementList[mnElementCount] = i;

				mAnswerElementIndexList[mnNumberIndex] = mnElementCount;
			}

			// Mistura los puzzles.
			for (i = 0; i < mnElementCount - 1; i++) {
				j = (cGame.game_random.nextInt() & 0x7fffffff) % mnElementCount;
				k = mQuestionElementList[i];
				mQuestionElementList[i] = mQuestionElementList[j];
				mQuestionElementList[j] = k;
			}
			bResult = true;
		}

		mnPuzzlePosX = 120;
		mAnswerElementCounter = 0;
		mbIsSelectAnswer = false;
		mnCurSelectAnswerElementIndex = -1;
		mnCurSelectIndex = -1;
		for (i = 0; i < mQuestionElementDisplayList.length; i++) {
			mQuestionElementDisplayList[i] = true;
		}
		
		for (i = 0; i < mnElementCount; i++) {

		}
	}

	/** Atualiza o estado em que está o jogador */
	static void UpdateOnCheckAnswer() {

		mbSuccess = true;
		int a, b;

		// Comprueba cada operación entre fichas consecutivas.
		for (int i = 1; i < mnElementCount; i++) {
			if (mnNumberIndex == (i - 1)) {
				// The number slot always reads the extra slot that the swap in
				// generateMinigame_DOMINO filled.
				a = mQuestionElementList[mnElementCount];
			} else {
				a = mQuestionElementList[mAnswerElementIndexList[i - 1]];
			}

			if (mnNumberIndex == i) {
				b = mQuestionElementList[mnElementCount];
			} else {
				b = mQuestionElementList[mAnswerElementIndexList[i]];
			}
			if (!ElementOperation(a, b, mOpList[i - 1])) {
				mbSuccess = false;
			}
		}

		if (mbSuccess) {
			cGame.level_setAnswer(true);
			setSubState_DOMINO(6); // answer ok
		} else {
			cGame.level_setAnswer(false);
			setSubState_DOMINO(7); // answer failed
		}

		return;
	}

	/** Retorna o id do campo (branco ) vago */
	static int getNextQuestionSlot() {
		int p = 0;
		for (; p < mnElementCount; p++) {
			// The number slot is skipped because it is filled from the start. The method returns
			// -1 once every other slot holds a chip.
			if (p != mnNumberIndex && mAnswerElementIndexList[p] == -1) return p;
		}
		return -1;
	}

	/**
	 * Desenha "mini-puzzle"
	 */
	static void drawMinigame_DOMINO() {
		int i;
		int y;
		// This centres the row on mnPuzzlePosX. For example, 3 chips give 120 - ((192 - 6) >> 1) =
		// 27.
		nOffsetX = mnPuzzlePosX - (((mnElementCount * 64) - 6) >> 1);
		y = 132;
		int nEmptyId = getNextQuestionSlot();
		// Draws the initial puzzle.
		cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 248), y + 20, 48);

		y += -6 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()) + 20;
		if (0 == mnNumberIndex) {
			DrawNumber(DominoElement_GetSum(mQuestionElementList[mAnswerElementIndexList[mnNumberIndex]]), nOffsetX, y - 11);
		} else {
			if (mAnswerElementIndexList[0] == -1) {
				// the next empty slot blinks
				if (nEmptyId != 0 || (nEmptyId == 0 && cGame.globalTick % 20 < 10)) {
					cGame.load_spriteArray[0].PaintFrame(cGame.g, 13, nOffsetX - 28, y - 28, 0, 0, 0);
				}
			}

			else {
				DrawElement(mQuestionElementList[mAnswerElementIndexList[0]], nOffsetX, y, false);
			}
		}

		// Draw the operation symbol and other elements.
		nOffsetX += 46;
		for (i = 1; i < mnElementCount; i++) {
			// mOpList values 0, 1 and 2 select frames 26, 27 and 28.
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 26 + mOpList[i - 1], nOffsetX, y, 0, 0, 0);

			nOffsetX += 46;
			if (i == mnNumberIndex) {
				DrawNumber(DominoElement_GetSum(mQuestionElementList[mAnswerElementIndexList[mnNumberIndex]]), nOffsetX, y - 11);
			} else {
				if (mAnswerElementIndexList[i] == -1) {
					if (nEmptyId != i || (nEmptyId == i && cGame.globalTick % 20 < 10)) {
						cGame.load_spriteArray[0].PaintFrame(cGame.g, 13, nOffsetX - 28, y - 28, 0, 0, 0);
					}
				} else {
					DrawElement(mQuestionElementList[mAnswerElementIndexList[i]], nOffsetX, y, false);
				}
			}
			nOffsetX += 46;
		}

		y = 230;
		// For example, 3 chips without a number show 4 chips, so x = 120 - (3 * 67) / 2 = 20.
		// Their positions are 20, 87, 154 and 221, around 120.
		int x = mnPuzzlePosX - (((mnElementCount - 1 + (mbUseNumber ? 0 : 1)) * 67) / 2);

		// Drawing stationary part
		int iQuestionIndex = 0;
		// With a number, only indices below mnElementCount are shown, which hides the number chip.
		// Without one, the extra chip is shown too.
		for (i = 0; i < (mnElementCount + (mbUseNumber ? 0 : 1)); i++) {
			DrawElement(mQuestionElementList[iQuestionIndex], x, y, (mnCurSelectIndex == i ? true : false));
			if (mnCurSelectIndex == i) {
			}
			x += 67;
			iQuestionIndex++;
		}
	}

	 
	static void DrawElement(int op, int x, int y, boolean bIsCursor) {
		int ix = 0;
		int nKeyRow = 2;
		int nKeyColumn = 1;
		int nWidth = 31;
		int nHeight = 56;
		int frameBG = 10;
		int frameHight = 31;
		// The row count equals the sub count, and the height grows by 25 per row: 31, 56, 81, 106.
		// Values outside 1 to 4 keep the two-row layout.
		if (mnElementSubCount == 1) {
			nKeyColumn = 1;
			nKeyRow = 1;
			nHeight = 31;
			frameBG = 9;
			frameHight = 29;
		} else if (mnElementSubCount == 2) {
			nKeyColumn = 1;
			nKeyRow = 2;
			nHeight = 56;
			frameBG = 10;
			frameHight = 31;
		} else if (mnElementSubCount == 3) {
			nKeyColumn = 1;
			nKeyRow = 3;
			nHeight = 81;
			frameBG = 11;
			frameHight = 33;
		} else if (mnElementSubCount == 4) {
			nKeyColumn = 1;
			nKeyRow = 4;
			nHeight = 106;
			frameBG = 12;
			frameHight = 35;
		}

		x -= ((nKeyColumn * nWidth)) >> 1;
		y -= (nHeight) >> 1;

		if (bIsCursor) {
			// The cursor frame alternates between frameHight and frameHight + 1 every 10 ticks.
			cGame.load_spriteArray[0].PaintFrame(cGame.g,
					(cGame.globalTick % 20 < 10 ? frameHight : frameHight + 1), x - 1, y, 0, 0, 0);
		}

		cGame.load_spriteArray[0].PaintFrame(cGame.g, frameBG, x - 1, y, 0, 0, 0);

		for (int row = 0; row < nKeyRow; row++) {
			for (int col = 0; col < nKeyColumn; col++) {
				cGame.load_spriteArray[0].PaintFrame(cGame.g, -1 + DominoElement_Get(op, ix++), x + 6 + (col * 25) - 1, y + 6 + (row * 25), 0, 0, 0);
			}
		}

	}

	/** Desenha números na fonte padrão */
	static int DrawNumber(int num, int posX, int posY) {
		int off = 0;
		// In both branches, digit d uses frame 16 + d. For example, 25 draws frame 18 at posX - 20
		// and frame 21 at posX + 5. Values of 100 and above draw nothing.
		if (num < 10) {
			if (num % 10 == 1) off = 16;
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 16 + num, posX + (off >> 1), posY, 0, 0, 0);
		} else if (num < 100) {
			if (num / 10 == 1) off = 16;
			else off = 20;
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 17 + (num / 10 - 1), posX - off, posY, 0, 0, 0);
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 17 + (num % 10 - 1), posX + 5, posY, 0, 0, 0);
		}

		return 0;
	}

	public static void game_handleMessage_STATE_MINIGAME_DOMINO(int message) {

		// init
		if (message == 0) {

			// Prepara los valores a ser utilizados
			cGame.load_varIntArray = new int[3];
			DOMINO_temp = new int[1];
			cGame.level_init();
			// Configura las porciones del archivo levels.dat que se utilizaran
			try {
			//Read data of minigame domino from file
			m_ParamLevel_DOMINO = Arrays.readByteArray("/levels.dat", 4162, 100);
			m_ParamDominoBlocks_DOMINO = Arrays.readByteArray("/levels.dat", 4262, 100);
			m_ParamDominoUseNumbers_DOMINO = Arrays.readByteArray("/levels.dat", 4362, 100);
			m_ParamDominoElementSizes_DOMINO = Arrays.readByteArray("/levels.dat", 4462, 100);
			m_ParamDominoMinValues_DOMINO = Arrays.readByteArray("/levels.dat", 4562, 100);
			m_ParamDominoMaxValues_DOMINO = Arrays.readByteArray("/levels.dat", 4662, 100);
			mOpList = new int[3];
			mAnswerElementIndexList = new int[4];
			// The question list needs one slot past mnElementCount and mOpList holds
			// mnElementCount - 1 operations, so a level may use at most 3 chips.
			mQuestionElementList = new int[4];
			mCorrectElementList = new int[4];
			mQuestionElementDisplayList = new boolean[4];
			} catch (Exception e) { 
			}
			cGame.load_varIntArray[0] = 0;
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[2] = 3999;
		}

		// update
		if (message == 1) {

			// The substate requested during the previous update takes effect here.
			cGame.game_currentSubState = cGame.game_nextSubState;

			m_subState_DOMINO_Ticks++;

			// Launches mini-game initial state loop.
			if (cGame.game_currentSubState != 1) {
				if (cGame.timer_update(true)) {
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[2] = 0;
					cGame.softkey_init(-5, -5);
					
					cGame.CollectionData();
				}
				cGame.level_update();
			}

			switch (cGame.game_currentSubState) {

				case 0: // Question
					if (cGame.UpdateQuestion()) {
						setSubState_DOMINO(2);
					}
					break;

				case 1: // Times Over

					cGame.load_varIntArray[2] += cGame.game_timeDiff;

					// The game leaves after 1500 accumulated game_timeDiff, or at once on any key.
					if (cGame.load_varIntArray[2] >= 1500 || (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
						cGame.popState();
					}
					break;

				case 2: // Countdown before the game
					if (cGame.UpdateCountDown()) {
						setSubState_DOMINO(3);
					}
					break;

				case 3: // Game "beggin"
					// For example, level 50 gives 50 * 9 / 100 = 4.
					cGame.load_varIntArray[1] = (cGame.level_currentLevel * 9) / 100;// Level actual
					generateMinigame_DOMINO();
					setSubState_DOMINO(5);
					break;

				case 4:
					UpdateOnCheckAnswer();
					break;

				case 5:
					setSubState_DOMINO(8);
					break;

				case 6: // answer ok
				case 7: // answer failed
					if (cGame.UpdateCheckAnswer()) {
						// Returning to substate 3 generates a new puzzle after every answer.
						setSubState_DOMINO(3);
					}
					break;

				case 8:
					processInput_DOMINO();
					break;
			}
		}

		// paint
		if (message == 2) {
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 4));

			// Draws the game clock
			cGame.timer_paint();

			if ((cGame.game_currentSubState != 2 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0)
					|| cGame.game_currentSubState == 6 || cGame.game_currentSubState == 7) {
				drawMinigame_DOMINO();
			} else if (cGame.game_currentSubState == 1) cGame.render_drawTimeOver();
			else if (cGame.game_currentSubState == 0) cGame.RenderQuestion(false);
			else {
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}

			// Draw the result
			if (cGame.game_currentSubState == 6) {
				cGame.render_drawAnswer(true);
			} else if (cGame.game_currentSubState == 7){
				cGame.render_drawAnswer(false);
			}

			// The level display is skipped only during the question substate.
			if (cGame.game_currentSubState > 0) cGame.level_paint();
		}

		// exit
		if (message == 3) {
			m_ParamDominoMaxValues_DOMINO = null;
			m_ParamDominoMinValues_DOMINO = null;
			m_ParamDominoElementSizes_DOMINO = null;
			m_ParamDominoUseNumbers_DOMINO = null;
			m_ParamDominoBlocks_DOMINO = null;
			m_ParamLevel_DOMINO = null;
			
			mOpList = null;
			mAnswerElementIndexList = null;
			mQuestionElementList = null;
			mQuestionElementDisplayList = null;
			mCorrectElementList = null;
			ASprite.Gc();
		}
	}

	// Gera aleat?rio.
	static int random(int min, int max) {
		// Both bounds are inclusive, so random(0, 3) yields 0 to 3. max must be at least min, or
		// the modulus is zero or negative.
		return (((rnd.nextInt() & 0x7fffffff) % (max - min + 1)) + min);
	}

		static String m_strPrompt = "";
		
		static String m_strPrompt_1 = "";
		
		static String m_strPrompt_2 = "";

		static boolean m_isMostToLeast;

		static int m_expressionsX[];

		static int m_expressionsY[];

		static int m_expressionsVelocitysX[];

		static int m_expressionsAccelerationsX[];

		static int m_expressionsVelocitysY[];

		static int m_expressionsAccelerationsY[];

		static int m_alreadyAnswered[];

		static String m_expressionsStrings[];

		static int m_flippedExpression;

		static int[] m_expression;

		static int[] m_expressionsShakeOffsets, m_expressionsShakeDirections;

		static int m_arrowFrameOffset;

		static int m_maxDifferenceForNear;

		static int m_minDifferenceForFar;

		static int[] m_results;

		static int m_maxResult;

		// Constante usada para los valores de los resultados.

		static final short[] primes1To200 = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181, 191, 193, 197, 199 };

		static Random rnd = new Random();

		//Populates 2 of the results with 2 random numbers that are at least m_minDifferenceForFar apart.
		static void chooseFarPair(int min, int max, int index1, int index2) {
			m_results[index1] = random(min, max);

			if (m_results[index1] == max) {
				m_results[index2] = random(min, m_results[index1] - m_minDifferenceForFar);
			} else if (m_results[index1] == min) {
				m_results[index2] = random(m_results[index1] + m_minDifferenceForFar, max);
			} else if (max - m_results[index1] >= m_minDifferenceForFar) {
				m_results[index2] = random(m_results[index1] + m_minDifferenceForFar, max);
			} else {
				m_results[index2] = random(min, m_results[index1] - m_minDifferenceForFar);
			}
		}

		//Populates 2 of the results with 2 random numbers that are at most m_maxDifferenceForNear apart.
		static void chooseNearPair(int min, int max, int index1, int index2) {
			m_results[index1] = random(min, max);
			if (m_results[index1] == max) {
				m_results[index2] = random(max - m_maxDifferenceForNear, max - 1);
			} else if (m_results[index1] == min) {
				m_results[index2] = random(min + 1, min + m_maxDifferenceForNear);
			} else {
				m_results[index2] = random(m_results[index1] + 1, Math.min(max, m_results[index1] + m_maxDifferenceForNear));
			}
		}

		/**
		 * Each entry swaps with an index from 0 to 3, so m_results needs at least 4 entries.
		 */
		static void randomizeResults() {
			int temp;
			int index;
			for (int i = 0; i < m_results.length; i++) {
				temp = m_results[i];
				index = random(0, 3);
				m_results[i] = m_results[index];
				m_results[index] = temp;
			}
		}




}
