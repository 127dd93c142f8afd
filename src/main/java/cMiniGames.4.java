public final class cMiniGames {
	// minigame prototypes

	static long m_subStateTicks = (long) 0;

	public static int[] ESCAPE_temp;
	static byte[] m_ParamLevel_ESCAPE;

	static int m_subState_ESCAPE_Ticks = 0;

	static void drawMinigame_ESCAPE() {
		// Both slots are reset to 120 on every paint, so the random shake offsets never add up
		// across frames.
		cGame.load_varIntArray[3] = 120;
		cGame.load_varIntArray[4] = 120;

		cGame.load_varIntArray[14] = cGame.game_currentTrainingMode == 2 ? 1 : 0; // training mode 2 enables the screen shake

		if (cGame.load_varIntArray[14] != 0) {
			cGame.load_varIntArray[15] = 1; // screen shake amount
			cGame.load_varIntArray[18] = 5; // screen shake radius
			cGame.load_varIntArray[17] = 500; // screen shake speed
			// With an amount of 1 this gives 240 * 1 / 100 = 2 pixels of random jitter on each
			// axis.
			int screenShakeX = 240 * cGame.load_varIntArray[15] / 100;
			cGame.load_varIntArray[3] += cGame.RandInt(-screenShakeX, screenShakeX);
			cGame.load_varIntArray[4] += cGame.RandInt(-screenShakeX, screenShakeX);

			int[] screenShakePoint = new int[2];
			// A radius of 5 gives 12 pixels. This offset is rotated by the angle in slot 16, so
			// the screen moves along a circle.
			screenShakePoint[0] = FP_IntToFP(240 * cGame.load_varIntArray[18] / 100);

			setTransform(cGame.load_varIntArray[16], FP_ONE);
			transform(screenShakePoint);

			cGame.load_varIntArray[3] += FP_ToInt(screenShakePoint[0]);
			cGame.load_varIntArray[4] += FP_ToInt(screenShakePoint[1]);

			// The angle advances in proportion to the frame time, scaled by the speed in slot 17.
			cGame.load_varIntArray[16] += FP_IntToFP((int) cGame.game_timeDiff, cGame.load_varIntArray[17]);
			cGame.load_varIntArray[16] %= 411774; // two pi in fixed point
		}

		// This must follow the shake block, because the shake code replaced the transform with a
		// rotation at unit scale.
		setTransform(cGame.load_varIntArray[5], FP_IntToFP(26));

		int[] point0 = new int[2];
		int[] point1 = new int[2];
		int[] point2 = new int[2];
		int[] point3 = new int[2];
		int[] midPoint = new int[2];

		int ESCAPE_radius = 11;

		// The grid is centred on the origin. A width of 8 gives an offset of -4, so cells span -4
		// to 4.
		int ESCAPE_gridOffsetX = -cGame.load_varIntArray[19] / 2;
		int ESCAPE_gridOffsetY = -cGame.load_varIntArray[20] / 2;

		for (int x = 0; x < cGame.load_varIntArray[19]; x++) {
			for (int y = 0; y < cGame.load_varIntArray[20]; y++) {

				// Each cell draws only its top and left walls, so a cell's right and bottom edges
				// come from its neighbours.
				final boolean bTop = (m_board_ESCAPE[x][y] & 1) != 0;
				final boolean bLeft = (m_board_ESCAPE[x][y] & 2) != 0;
				final boolean bPoint = (m_board_ESCAPE[x][y] & 4) != 0;

				point0[0] = FP_IntToFP(((x + 0) / 1) + ESCAPE_gridOffsetX);
				point0[1] = FP_IntToFP(((y + 0) / 1) + ESCAPE_gridOffsetY);

				point1[0] = FP_IntToFP(((x + 1) / 1) + ESCAPE_gridOffsetX);
				point1[1] = FP_IntToFP(((y + 0) / 1) + ESCAPE_gridOffsetY);

				point2[0] = FP_IntToFP(((x + 0) / 1) + ESCAPE_gridOffsetX);
				point2[1] = FP_IntToFP(((y + 1) / 1) + ESCAPE_gridOffsetY);

				point3[0] = FP_IntToFP(((x + 1) / 1) + ESCAPE_gridOffsetX);
				point3[1] = FP_IntToFP(((y + 1) / 1) + ESCAPE_gridOffsetY);

				// This adds half a cell to the top-left corner, giving the cell's centre.
				midPoint[0] = point0[0] + FP_IntToFP(1, 2);
				midPoint[1] = point0[1] + FP_IntToFP(1, 2);

				transform(point0);
				transform(point1);
				transform(point2);
				transform(point3);
				transform(midPoint);

				cGame.g.setColor(0x000000);

				if (bTop) {
					drawLine(point0, point1);
				}

				if (bLeft) {
					drawLine(point0, point2);
				}

				if (bPoint) {
					cGame.g.setColor(0x000000);
					int pointPulseSpeed = 3;
					int pointPulseDuration = 800;

					// With operators evaluated left to right, (time % 800) * 3 / 800 steps from 0
					// to 2, so the radius shrinks from 11 to 9 in each 800 ms cycle.
					drawPoint(midPoint, ESCAPE_radius - (int) (cGame.game_currentTime % pointPulseDuration * pointPulseSpeed / pointPulseDuration), true);
				}

			}
		}

		if (cGame.load_varIntArray[10] >= 0) {
			int[] ballPosition = new int[2];
			ballPosition[0] = m_ballVisualPosition[0];
			ballPosition[1] = m_ballVisualPosition[1];

			transform(ballPosition);
			int ball_radius = 8;
			cGame.g.setColor(0xFF0000);
			drawPoint(ballPosition, ball_radius, false);
			cGame.g.setColor(0xFFFFFF);
		}

		// Values 2 to 7 count up to 8 and then wrap to 1. Values 9 to 13 count up to 14 and stay
		// there. Other values do not change.
		if (cGame.load_varIntArray[13] >= 2 && cGame.load_varIntArray[13] < 8) {
			cGame.load_varIntArray[13]++;
		} else if (cGame.load_varIntArray[13] == 8) {
			cGame.load_varIntArray[13] = 1;
		} else if (cGame.load_varIntArray[13] >= 9 && cGame.load_varIntArray[13] < 14) {
			cGame.load_varIntArray[13]++;
		}

		final int yArrowY = 225;
		final int indent = 5;
		int xArrowPos0 = indent;
		int xArrowPos1 = 240 - indent;

		// A negative slot 21 pushes the left arrow right, and a positive one pushes the right
		// arrow left. Either way it decays by one per paint until it reaches 0.
		xArrowPos0 += cGame.load_varIntArray[21] < 0 ? -cGame.load_varIntArray[21] : 0;
		xArrowPos1 += cGame.load_varIntArray[21] > 0 ? -cGame.load_varIntArray[21] : 0;

		cGame.load_spriteArray[0].PaintFrame(cGame.g, 15, xArrowPos0, yArrowY, 0, 0, 0);
		cGame.load_spriteArray[0].PaintFrame(cGame.g, 16, xArrowPos1, yArrowY, 0, 0, 0);

		if (cGame.load_varIntArray[21] > 0) {
			cGame.load_varIntArray[21]--;
		} else if (cGame.load_varIntArray[21] < 0) {
			cGame.load_varIntArray[21]++;
		}

		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 610), 270);
	}

	public static void game_handleMessage_STATE_MINIGAME_ESCAPE(int message) {
		// 0: init, 1: update, 2: paint, 3: release
		if (message == 0) {
			cGame.load_varIntArray = new int[23];
			ESCAPE_temp = new int[1];

			cGame.level_init();

			cGame.load_varIntArray[0] = 0; // angleBetweenBalls
			cGame.setMiniNextState(2, 0);

			cGame.load_varIntArray[2] = 3999; // subStateTime
			cGame.load_varIntArray[22] = 0;
		}

		if (message == 1) {

			// A requested substate takes effect only at the start of the next update.
			cGame.game_currentSubState = cGame.game_nextSubState;
			m_subState_ESCAPE_Ticks++;

			// The timer and the level keep running in every substate except time over.
			if (cGame.game_currentSubState != 1) {

				// Setting both the current and the next substate lets case 1 run in this same
				// tick.
				if (cGame.timer_update(true)) // time over
				{
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[2] = 0; // subStateTime
					cGame.softkey_init(-5, -5);
					cGame.CollectionData();
				}

				cGame.level_update();

			}

			switch (cGame.game_currentSubState) {
			case 0:
				if (cGame.UpdateQuestion()) {
					setSubState_ESCAPE(2);
				}

				break;
			case 2:
				if (cGame.UpdateCountDown()) {
					setSubState_ESCAPE(3);
				}

				break;
			case 3:

				generateMinigame_ESCAPE();

				setSubState_ESCAPE(4);
				break;
			case 4:
				setSubState_ESCAPE(9);
				break;
			case 9:
				processInput_ESCAPE();

				break;
			case 7:
			case 8:
				if (cGame.UpdateCheckAnswer()) {
					if (cGame.game_currentSubState == 7) {
						// Only state 7 adds to the count in slot 22. Both states 7 and 8 go on to
						// generate a new board.
						cGame.load_varIntArray[22]++;
					}

					setSubState_ESCAPE(3);
				}

				break;
			case 1:

				cGame.load_varIntArray[2] += cGame.game_timeDiff;

				// The time-over screen stays up until 1500 ms have passed or any key is pressed.
				if (cGame.load_varIntArray[2] < 1500 && (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {
					break;
				}

				cGame.popState();

				break;
			}
		}

		if (message == 2) {
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 2));
			cGame.timer_paint();
			if ((cGame.game_currentSubState != 2 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0) || cGame.game_currentSubState == 7 || cGame.game_currentSubState == 8) {
				drawMinigame_ESCAPE();
			} else if (cGame.game_currentSubState == 1) {
				cGame.render_drawTimeOver();
			} else if (cGame.game_currentSubState == 0) {
				cGame.RenderQuestion(false);
			} else {
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}

			// Level overlays are painted in every substate except the question screen.
			if (cGame.game_currentSubState > 0) {
				cGame.level_paint();
			}

			if (cGame.game_currentSubState == 7) {
				cGame.render_drawAnswer(true);
			} else if (cGame.game_currentSubState == 8) {
				cGame.render_drawAnswer(false);
			}

		}

		// The board and transform arrays are dropped before ASprite.Gc() runs.
		if (message == 3) {
			m_transformMatrix = null;
			m_board_ESCAPE = null;
			m_ParamLevel_ESCAPE = null;
			m_angleForPosition = null;
			m_ballLogicPosition = null;
			m_ballVisualPosition = null;

			ASprite.Gc();

		}
	}

	static int[][] m_transformMatrix;
	static byte[][] m_board_ESCAPE;
	public static int FP_ONE = FP_IntToFP(1);
	static int[] m_angleForPosition;
	static int[] m_ballLogicPosition;
	static int[] m_ballVisualPosition;

	static byte[] m_ParamLevel_Fractions;
	static byte[] m_ParamShapes_Fractions;
	static byte[] m_ParamDivisions_Fractions;
	static byte[] m_ParamColors_Fractions;
	static byte[] m_ParamAnswers_Fractions;
	static byte[] m_ParamAnswersWithSameNumerator_Fractions;
	static byte[] m_ParamAnswersWithSameDenominator_Fractions;

	/**
	 * Each pair's product is a total part count that drawShape has a frame for. For example, {4,
	 * 3} gives 12, which is frame 6 for shape 0.
	 */
	static final int[][][] ShapeStructure = { // dimensions, part lengths
	{ { 2, 1 }, { 3, 1 }, { 2, 2 }, { 5, 1 }, { 3, 2 }, { 4, 2 }, { 3, 3 }, { 5, 2 },
			{ 4, 3 }, { 7, 2 }, { 5, 3 }, { 4, 4 }, { 9, 2 }, { 10, 2 } }, { { 2, 1 }, { 4, 1 }, { 8, 1 }, { 16, 1 } }, { { 4, 1 }, { 16, 1 } }

	};

	static final int[] Palette = { 0xFF0000, // Red
	0x00FF00, // Green
	0x0000FF, // Blue
	0xFFFF00, // Yellow
	0xFF00FF, // Magenta
	0xFF8000 // Orange
	};

	// State
	static int[] m_partList;
	static int m_partCount;
	static int m_totalParts;

	static int m_currentShape;

	static int[] m_dimensions;

	static int m_currentTotalParts;
	static int m_currentGuessIndex;
	static int m_currentGuessColorIndex;
	static int m_currentGuessCount;
	static int m_correctAnswer;
	static int m_currentNumerator;
	static int m_currentDenominator;

	static int m_correctNumerator;
	static int m_correctDenominator;

	static int _ParamDivisions;
	static byte _ParamColors;
	static byte _ParamAnswers;
	static byte _ParamAnswersWithSameNumerator_Fractions;
	static byte _ParamAnswersWithSameDenominator_Fractions;

	static byte[] m_ParamLevel_DOMINO;
	static byte[] m_ParamDominoBlocks_DOMINO;
	static byte[] m_ParamDominoUseNumbers_DOMINO;
	static byte[] m_ParamDominoElementSizes_DOMINO;
	static byte[] m_ParamDominoMinValues_DOMINO;
	static byte[] m_ParamDominoMaxValues_DOMINO;
	static int mnDominoCurrentLevel;
	static int[] mOpList;
	static int[] mAnswerElementIndexList;
	static int[] mQuestionElementList;
	static boolean[] mQuestionElementDisplayList;
	static int[] mCorrectElementList;
	static int mnNumberIndex;
	static int mnElementCount;
	static boolean mbUseNumber;
	static int mnElementSubCount;
	static int mAnswerElementCounter;
	static int mnPuzzlePosX;
	static int mnCurSelectAnswerElementIndex;
	static int mnCurSelectIndex;
	static boolean mbIsSelectAnswer;

	static String getColorName(int colorFlags) {
		switch (colorFlags) {
		case 0xFF0000:
			// The colour name is wrapped in caret and hex-digit markup and ends with ^6. Colours
			// not listed return "???".
			return "^" + Integer.toHexString(10) + cGame.getString(cGame.load_stringBuffer, 251) + "^" + Integer.toHexString(6);
		case 0x00FF00:
			return "^" + Integer.toHexString(12) + cGame.getString(cGame.load_stringBuffer, 252) + "^" + Integer.toHexString(6);
		case 0x0000FF:
			return "^" + Integer.toHexString(2) + cGame.getString(cGame.load_stringBuffer, 253) + "^" + Integer.toHexString(6);
		case 0xFFFF00:
			return "^" + Integer.toHexString(4) + cGame.getString(cGame.load_stringBuffer, 255) + "^" + Integer.toHexString(6);
		case 0xFF00FF:
			return "^" + Integer.toHexString(3) + cGame.getString(cGame.load_stringBuffer, 254) + "^" + Integer.toHexString(6);
		case 0xFF8000:
			return "^" + Integer.toHexString(5) + cGame.getString(cGame.load_stringBuffer, 256) + "^" + Integer.toHexString(6);
		}

		return "???";
	}

	/**
	 * This returns a sprite palette index, not a position in Palette. Any colour not listed
	 * throws.
	 */
	static int getPaletteIndex(int colorFlags) {
		switch (colorFlags) {
		case 0xFF0000:
			return 0;
		case 0x00FF00:
			return 1;
		case 0x0000FF:
			return 2;
		case 0xFFFF00:
			return 3;
		case 0xFF00FF:
			return 5;
		case 0xFF8000:
			return 4;
		}

		throw new RuntimeException("Invalid color: " + colorFlags);
	}

	/**
	 * When b is 0 this returns a, so gcd(0, 0) is 0. Example: gcd(6, 4) goes to gcd(4, 2), then
	 * gcd(2, 0), giving 2.
	 */
	static int gcd(int a, int b) {
		if (b == 0) {
			return a;
		} else {
			return gcd(b, a % b);
		}

	}

	static void simplify() {

		// fractions are only reduced from level 50 on
		if (cGame.level_currentLevel < 50) {
			return;
		}

		// For example, 6/8 has gcd 2 and becomes 3/4.
		int gcd_up_down = gcd(m_currentNumerator, m_currentDenominator);

		m_currentNumerator /= gcd_up_down;
		m_currentDenominator /= gcd_up_down;
	}

	static void addPart(int count, int color) {
		// Count goes in the bits above 8 and the colour's Palette index in the low 8 bits, so the
		// index must stay below 256. For example, 3 tiles of colour 2 are stored as 0x302.
		m_partList[m_partCount++] = count << 8 | color;
		m_totalParts += count;
	}

	/**
	 * The low 8 bits of a packed part must index one of the six Palette entries.
	 */
	static int Color(int colorAndCount) {
		return Palette[colorAndCount & 255];
	}

	static void drawShape() {

		int frameIdx = 0;
		int frameIdx2 = 0;
		switch (m_currentShape) {
		case 0: {
			cGame.g.setClip(0, 0, 240, 300);

			// Any total not listed keeps frame 0.
			switch (m_totalParts) {
			case 2:
				frameIdx = 0;
				break;
			case 3:
				frameIdx = 2;
				break;
			case 4:
				frameIdx = 1;
				break;
			case 5:
				frameIdx = 8;
				break;
			case 6:
				frameIdx = 3;
				break;
			case 8:
				frameIdx = 5;
				break;
			case 9:
				frameIdx = 4;
				break;
			case 10:
				frameIdx = 9;
				break;
			case 12:
				frameIdx = 6;
				break;
			case 14:
				frameIdx = 11;
				break;
			case 15:
				frameIdx = 10;
				break;
			case 16:
				frameIdx = 7;
				break;
			case 18:
				frameIdx = 12;
				break;
			case 20:
				frameIdx = 13;
				break;
			}

			int it = 0;

			for (int part = 0; part < m_partCount; part++) {
				int numTiles = m_partList[part] >> 8;
				cGame.load_spriteArray[1].SetCurrentPalette(getPaletteIndex(Color(m_partList[part])));
				for (int i = 0; i < numTiles; i++) {
					// Tiles fill rows m_dimensions[0] wide from (54, 45). With a width of 3, tile
					// 4 lands in column 1, row 1.
					cGame.load_spriteArray[1].PaintFrame(cGame.g, frameIdx, 54 + ((it % m_dimensions[0]) * cGame.load_spriteArray[1].GetFrameWidth(frameIdx)), 45 + ((it / m_dimensions[0]) * cGame.load_spriteArray[1].GetFrameHeight(frameIdx)), 0, 0, 0);
					it++;
				}
			}

			break;
		}
		case 1: {
			cGame.g.setClip(0, 0, 240, 300);

			switch (m_totalParts) {
			case 4:
				frameIdx = 0;
				break;
			case 8:
				frameIdx = 1;
				break;
			case 16:
				frameIdx = 2;
				break;
			}

			int part_PosOffset = 0;
			// With 2 or fewer parts the fixed halves path runs, and it reads m_partList[0] and
			// m_partList[1].
			if (m_totalParts > 2) {
				for (int part = 0; part < m_partCount; part++) {
					int numTiles = m_partList[part] >> 8;
					cGame.load_spriteArray[0].SetCurrentPalette(getPaletteIndex(Color(m_partList[part])));
					for (int i = 0; i < numTiles; i++) {
						cGame.load_spriteArray[0].PaintFModule(cGame.g, frameIdx, part_PosOffset, 120, 111, 0, 0, 0);
						part_PosOffset++;
					}
				}
			} else {
				// halves: two modules per colour
				cGame.load_spriteArray[0].SetCurrentPalette(getPaletteIndex(Color(m_partList[0])));
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 0, 120, 111, 0, 0, 0);
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 1, 120, 111, 0, 0, 0);

				cGame.load_spriteArray[0].SetCurrentPalette(getPaletteIndex(Color(m_partList[1])));
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 2, 120, 111, 0, 0, 0);
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 3, 120, 111, 0, 0, 0);
			}

			break;
		}
		case 2: {

			cGame.g.setClip(0, 0, 240, 300);

			switch (m_totalParts) {
			case 4:
				frameIdx = 0;
				break;
			case 16:
				frameIdx = 1;
				break;
			}

			int part_PosOffset = 0;
			for (int part = 0; part < m_partCount; part++) {
				int numTiles = m_partList[part] >> 8;
				cGame.load_spriteArray[2].SetCurrentPalette(getPaletteIndex(Color(m_partList[part])));
				for (int i = 0; i < numTiles; i++) {
					cGame.load_spriteArray[2].PaintFModule(cGame.g, frameIdx, part_PosOffset, 120, 111, 0, 0, 0);
					part_PosOffset++;
				}
			}
			break;
		}
		}

	}

	/**
	 * Only the part counters are cleared, and m_partList is overwritten from index 0 by later
	 * addPart calls.
	 */
	static void FractionsReset() {
		m_partCount = 0;
		m_totalParts = 0;
		SelectionBox_Reset();
		m_correctAnswer = -1;
	}

	static void setFractionsSubState(int newState) {
		cGame.game_nextSubState = newState;
		m_subStateTicks = -1;
	}

	/**
	 * The denominator must be non-zero, or the modulo throws. Whole numbers, including a numerator
	 * of 0, are rejected. Improper fractions are rejected unless makeUnique is set.
	 */
	static boolean isValidFraction(boolean makeUnique) {
		boolean valid = true;
		if (m_currentNumerator == m_currentDenominator) {
			valid = false;
		} else if (m_currentNumerator % m_currentDenominator == 0) {
			valid = false;
		} else if (FP_IntToFP(m_currentNumerator, m_currentDenominator) == FP_IntToFP(m_correctNumerator, m_correctDenominator)) {
			valid = false;
		} else if (!makeUnique && m_currentNumerator >= m_currentDenominator) {
			valid = false;
		} else {
			// This reduces the current fraction in place before the duplicate check. From level 50
			// on, duplicates are therefore compared in lowest terms.
			simplify();

			if (SelectionBox_IsDuplicateFraction(m_currentNumerator, m_currentDenominator)) {
				valid = false;
			}
		}
		return valid;
	}

}
