public final class cMiniGames {
	static byte[] m_dataLevels;

	static boolean m_hardQuestion = false;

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

	static String m_strPrompt = "";

	static boolean m_isMostToLeast;

	static int[] m_expressionsX;

	static int[] m_expressionsY;

	static int[] m_expressionsVelocitysX;

	static int[] m_expressionsAccelerationsX;

	static int[] m_expressionsVelocitysY;

	static int[] m_expressionsAccelerationsY;

	static int[] m_alreadyAnswered;

	static String[] m_expressionsStrings;

	static int m_flippedExpression;

	static int[] m_expression;

	static int[] m_expressionsShakeOffsets;

	static int[] m_expressionsShakeDirections;

	static int m_arrowFrameOffset;

	static int[] m_results;

	public static void game_handleMessage_STATE_MINIGAME_COUNTDOWN(int state) {
		// init
		if (state == 0) {
			cGame.load_varIntArray = new int[14];
			cGame.load_varLongArray = new long[3];
			m_alreadyAnswered = new int[4];
			m_expressionsShakeOffsets = new int[4];
			m_expressionsShakeDirections = new int[4];
			m_expressionsX = new int[4];
			m_expressionsY = new int[4];
			m_expressionsVelocitysX = new int[4];
			m_expressionsAccelerationsX = new int[4];
			m_expressionsVelocitysY = new int[4];
			m_expressionsAccelerationsY = new int[4];
			m_results = new int[4];
			m_expression = new int[5];
			m_expressionsStrings = new String[4];
			cGame.level_init();

			try {
				// Each table holds 100 entries, one per level. If a read throws, it and the tables
				// after it keep their previous values, which are null after an unload.
				m_ParamCountdownResultMin_COUNTDOWN = Arrays.readByteArray(
						"/levels.dat", 2662, 100);
				// Shorts take two bytes each, so these 100 entries span 2762..2961 and the next
				// table starts at 2962.
				m_ParamCountdownResultMax_COUNTDOWN = Arrays.readShortArray(
						"/levels.dat", 2762, 100);
				m_ParamCountdownResultsDistribution_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 2962, 100);
				m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3062, 100);
				m_ParamCountdownm_minDifferenceForFar_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3162, 100);
				m_ParamCountdownTypeExpression1_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3262, 100);
				m_ParamCountdownTypeExpression2_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3362, 100);
				m_ParamCountdownTypeExpression3_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3462, 100);
				m_ParamCountdownTypeExpression4_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3562, 100);
				m_ParamCountdownFlipExpression_COUNTDOWN = Arrays
						.readByteArray("/levels.dat", 3662, 100);
			} catch (Exception e) {
			}

			cGame.load_varIntArray[0] = 31;
			cGame.load_varIntArray[2] = 120;
			cGame.load_varIntArray[1] = 300
					- cGame.load_varIntArray[0];
			// Vertical centre of the arrow cross: 31 + (300 - 31 - 80) / 2 + 6 = 131.
			cGame.load_varIntArray[3] = cGame.load_varIntArray[0]
					+ (300 - cGame.load_varIntArray[0] - 80) / 2
					+ 6;
			cGame.load_varLongArray[1] = System.currentTimeMillis();

			for (int i = 0; i < 4; i++) {
				cGame.load_varIntArray[10 + i] = 0;
			}

			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[5] = 3999;
		}

		// update
		if (state == 1) {
			// A state chosen during the previous frame takes effect only here, one frame later.
			cGame.game_currentSubState = cGame.game_nextSubState;
			if (cGame.game_currentSubState != 1) {
				if (cGame.timer_update(true)) {
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					// Restarted from 0 so that case 1 can count 1500 ms of time-over display.
					cGame.load_varIntArray[5] = 0;
					cGame.softkey_init(-5, -5);
					cGame.CollectionData();
				}
				cGame.level_update();
			}

			// Slot 2 of the long array holds the frame time in ms, which counts down the arrow
			// highlights while painting.
			cGame.load_varLongArray[0] = cGame.load_varLongArray[1];
			cGame.load_varLongArray[1] = System.currentTimeMillis();
			cGame.load_varLongArray[2] = cGame.load_varLongArray[1]
					- cGame.load_varLongArray[0];

			switch (cGame.game_currentSubState) {

			case 0:
				if (cGame.UpdateQuestion()) {
					cGame.game_nextSubState = 2;
				}
				break;

			case 1:
				// overall time is up: leave after a delay or on any key
				cGame.load_varIntArray[5] += cGame.game_timeDiff;
				if (cGame.load_varIntArray[5] < 1500
						&& (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {
					break;
				}
				cGame.popState();
				break;

			case 2:
				if (cGame.UpdateCountDown()) {
					cGame.game_nextSubState = 3;
				}
				break;

			case 3: {

				generateMinigame_COUNTDOWN();

				int numExpressionOpposite = cGame.level_currentLevel * 30 / 100;// easy from 0 - 30
				cGame.load_varIntArray[4] = 0;// number of expressions answered in order
				for (int i = 0; i < 4; i++) {
					m_alreadyAnswered[i] = 0;
				}

				for (int j = 0; j < 4; j++) {
					cGame.load_varIntArray[6 + j] = j;
				}

				// sort the expression indices by their results
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 4 - i; j++) {
						// Keeps j + 1 inside the four index slots on the first pass, when j
						// reaches 3.
						if (((j + 1) != 4)) {// not last element
							if (m_isMostToLeast) {// most to least
								if (m_results[cGame.load_varIntArray[6 + j]] < m_results[cGame.load_varIntArray[6
										+ j + 1]]) {
									int temp = cGame.load_varIntArray[6 + j];
									cGame.load_varIntArray[6 + j] = cGame.load_varIntArray[6
											+ j + 1];
									cGame.load_varIntArray[6 + j + 1] = temp;
								}
							} else {// least to most
								if (m_results[cGame.load_varIntArray[6 + j]] > m_results[cGame.load_varIntArray[6
										+ j + 1]]) {
									int temp = cGame.load_varIntArray[6 + j];
									cGame.load_varIntArray[6 + j] = cGame.load_varIntArray[6
											+ j + 1];
									cGame.load_varIntArray[6 + j + 1] = temp;
								}
							}
						}
					}
				}

				cGame.level_timeCounterMillis = 0;
				// Positions are laid out once in case 7 before input is accepted in case 4.
				cGame.game_nextSubState = 7;
			}
				break;

			case 4:
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
					int smartmove = -1;
					int answerTime = cGame.timer_currentLimit
							- (cGame.timer_timeElapsed / 1000);

					int direction = -1;
					int currentSound;

					if ((cGame.game_keyPressedSingle & 0x4004) != 0) {
						currentSound = 11;
						direction = 1;
					} else if ((cGame.game_keyPressedSingle & 0x10040) != 0) {
						currentSound = 11;
						direction = 2;
					} else if ((cGame.game_keyPressedSingle & 0x20100) != 0) {
						currentSound = 11;
						direction = 3;
					} else if ((cGame.game_keyPressedSingle & 0x8010) != 0) {
						currentSound = 11;
						direction = 0;
					} else {
						currentSound = -1;
					}

					if (direction != -1) {// a direction key was pressed
						if (m_alreadyAnswered[direction] == 0) {
							// Highlights this arrow for 250 ms. A press on an expression that has
							// already been answered is ignored.
							cGame.load_varIntArray[10 + direction] = 250;
							// Slot 6 + k holds the expression that must be pressed k-th, so a
							// press is right only when it matches the next unanswered position.
							if ((cGame.load_varIntArray[6 + cGame.load_varIntArray[4]]) == direction) {
								m_alreadyAnswered[direction] = 1;
								cGame.load_varIntArray[4] = cGame.load_varIntArray[4] + 1;
							} else {
								// wrong order
								cGame.level_setAnswer(false);
								cGame.game_nextSubState = 6;
							}
						}
					}

					if (cGame.load_varIntArray[4] >= 4) {
						// all expressions answered in order
						cGame.level_setAnswer(true);
						cGame.game_nextSubState = 5;
					}

					if (cGame.cheatOn) {
						cGame.cheatAnswer(5);
					}

					if ((cGame.timer_currentLimit - (cGame.timer_timeElapsed / 1000)) > 15) {
						if (currentSound == 12) {
							if ((cGame.softkey_currentSelection == 0)) {
								cGame.PlaySound(currentSound);
							}
						}
					}
				}
				break;

			case 5:
				if (cGame.UpdateCheckAnswer()) {
					cGame.game_nextSubState = 8;
				}
				break;

			case 6:
				if (cGame.UpdateCheckAnswer()) {
					cGame.game_nextSubState = 8;
				}
				break;

			case 7:
				// With centre (120, 131) the left and right expressions sit at x 80 and 160, and
				// the top and bottom ones at y 91 and 171.
				m_expressionsX[0] = cGame.load_varIntArray[2] - 40;
				m_expressionsX[2] = cGame.load_varIntArray[2] + 40;

				m_expressionsY[1] = cGame.load_varIntArray[3] - 40;
				m_expressionsY[3] = cGame.load_varIntArray[3] + 40;

				cGame.game_nextSubState = 4;
				break;

			case 8:
				// Restarts with a fresh question after an answer has been checked.
				cGame.game_nextSubState = 3;
				break;

			default:
				break;
			}
		}

		// paint
		if (state == 2) {
			cGame.render_drawBackground(cGame.g,
					cGame.getString(cGame.load_stringBuffer, 5));
			cGame.timer_paint();

			if (cGame.game_currentSubState == 0
					|| cGame.game_currentSubState == 1
					|| cGame.game_currentSubState == 2) {
				if (cGame.game_currentSubState == 1) {
					cGame.render_drawTimeOver();
				} else if (cGame.game_currentSubState == 0) {
					cGame.RenderQuestion(false);
				} else {
					cGame.render_drawCountdown(cGame.game_countdown_time);
				}
			} else {
				if (cGame.game_currentSubState != 3) {
					for (int i = 0; i < 4; i++) {
						int reduceExpressionY = 0;

						// Answered expressions keep moving on their velocity and acceleration
						// every painted frame, so their speed depends on the paint rate.
						if (m_alreadyAnswered[i] == 1) {

							m_expressionsX[i] += m_expressionsVelocitysX[i];

							m_expressionsY[i] += m_expressionsVelocitysY[i];

							m_expressionsVelocitysX[i] += m_expressionsAccelerationsX[i];
							m_expressionsVelocitysY[i] += m_expressionsAccelerationsY[i];

						} else {
							// The shake moves 2 px per frame between -10 and +10 and reverses at
							// each limit.
							if (cGame.game_currentTrainingMode == 2) {
								if (m_expressionsShakeDirections[i] == 0) {
									m_expressionsShakeOffsets[i] += 2;
								} else {
									m_expressionsShakeOffsets[i] -= 2;
								}
								if (m_expressionsShakeOffsets[i] > 10) {
									m_expressionsShakeOffsets[i] = 10;
									m_expressionsShakeDirections[i] = 1;
								}

								if (m_expressionsShakeOffsets[i] < -10) {
									m_expressionsShakeOffsets[i] = -10;
									m_expressionsShakeDirections[i] = 0;
								}
							}
						}

						boolean flip = false;
						cGame.load_spriteArray[1].SetCurrentPalette(1);
						switch (i) {
						case 0:
							if (m_flippedExpression == 0) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									10,
									(flip) ? 1 : 0);
							break;
						case 1:
							if (m_flippedExpression == 1) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									3,
									(flip) ? 1 : 0);
							break;
						case 2:
							if (m_flippedExpression == 2) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									6,
									(flip) ? 1 : 0);
							break;
						case 3:
							if (m_flippedExpression == 3) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									3,
									(flip) ? 1 : 0);
							break;
						default:
							break;
						}
					}
				}

				for (int i = 0; i < 4; i++) {

					// highlight the arrow while its press timer runs
					if (cGame.load_varIntArray[10 + i] > 0) {
						// The compound assignment narrows the long frame delta back to int.
						cGame.load_varIntArray[10 + i] -= cGame.load_varLongArray[2];
						m_arrowFrameOffset = 4;
					} else {
						m_arrowFrameOffset = 0;
					}

					// Frames 4..7 are the highlighted versions of arrow frames 0..3.
					cGame.load_spriteArray[0].PaintFrame(cGame.g,
							i + m_arrowFrameOffset,
							cGame.load_varIntArray[2],
							cGame.load_varIntArray[3]
									+ (0),
							0,
							0,
							0);
				}
				int tmp_strPromptY = 65;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				PaintQuestion(m_strPrompt, 220, 40);
			}

			if (cGame.game_currentSubState > 0) {
				cGame.level_paint();
			}

			if (cGame.game_currentSubState == 5) {
				cGame.render_drawAnswer(true);
			} else if (cGame.game_currentSubState == 6) {
				cGame.render_drawAnswer(false);
			}
		}

		// unload
		if (state == 3) {
			m_ParamCountdownResultMin_COUNTDOWN = null;

			m_ParamCountdownResultMax_COUNTDOWN = null;

			m_ParamCountdownResultsDistribution_COUNTDOWN = null;

			m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN = null;

			m_ParamCountdownm_minDifferenceForFar_COUNTDOWN = null;

			m_ParamCountdownTypeExpression1_COUNTDOWN = null;

			m_ParamCountdownTypeExpression2_COUNTDOWN = null;

			m_ParamCountdownTypeExpression3_COUNTDOWN = null;

			m_ParamCountdownTypeExpression4_COUNTDOWN = null;

			m_ParamCountdownFlipExpression_COUNTDOWN = null;
			m_expressionsX = null;

			m_expressionsY = null;

			m_expressionsVelocitysX = null;

			m_expressionsAccelerationsX = null;

			m_expressionsVelocitysY = null;

			m_expressionsAccelerationsY = null;

			m_alreadyAnswered = null;

			m_expressionsStrings = null;

			m_expression = null;

			m_expressionsShakeOffsets = null;

			m_expressionsShakeDirections = null;
			m_results = null;
			// Run after all references are dropped, so the arrays can be freed.
			ASprite.Gc();
		}
	}

	// Bubbles

	static int m_timeDelta = 62;
	static int m_genBubbles = 2;
	static int m_genHorizontalVel = 20;
	static int m_genVerticalJitterMin = 10;
	static int m_genVerticalJitter = 80;
	static int m_genGravity = 1 << 22;
	static int m_genGravityRandomness = 10;

	static int m_goodAnswerIndex = -1;
	static int m_badAnswer = -1;

	static byte[] m_dataBubbles;
	static byte[] m_dataHorizVel;
	static byte[] m_dataVertJitterMin;
	static byte[] m_dataVertJitter;
	static int[] m_dataGravity;
	static short[] m_dataGravityRandomness;

	final static int[] k_bubbleSizes = { 36, 48 };
	final static int[] k_bubbleHalfSizes = { k_bubbleSizes[0] / 2,
			k_bubbleSizes[1] / 2 };
	static short[] m_bubbleHeights = new short[180];
	static short[] m_bubbleHeightStart = new short[9];
	static short[] m_bubbleHeightEnd = new short[9];
	static int m_answer = -1;
	static boolean m_explode = false;
	static int m_explodeTicks = 0;
	static int m_explodeNum = -1;

	static int m_questionType;

	static void generateBubbles() {
		// Maps level 0..99 onto the table, e.g. level 50 with 30 entries gives 16. The byte cast
		// limits it to 127.
		byte lvlBubbles = (byte) (cGame.level_currentLevel
				* m_dataBubbles.length / 100 + 1);

		m_genBubbles = interpolateByte(lvlBubbles, m_dataLevels, m_dataBubbles);
		m_genHorizontalVel = interpolateByte(lvlBubbles, m_dataLevels,
				m_dataHorizVel);
		m_genVerticalJitterMin = interpolateByte(lvlBubbles, m_dataLevels,
				m_dataVertJitterMin);
		m_genVerticalJitter = interpolateByte(lvlBubbles, m_dataLevels,
				m_dataVertJitter);
		m_genGravity = interpolateInt(lvlBubbles, m_dataLevels, m_dataGravity);
		m_genGravityRandomness = interpolateShort(lvlBubbles, m_dataLevels,
				m_dataGravityRandomness);

		// hard question
		if (lvlBubbles >= 25) {
			// Only values 501..999 out of 0..999 pass, so the chance is 499 in 1000.
			m_hardQuestion = 0 + (cGame.game_random.nextInt() & 0x7fffffff)
					% (1000 - 0) > ((1000 - 0) / 2);
		} else {
			m_hardQuestion = false;
		}

		// question type
		if (cGame.game_currentTrainingMode == 1) {
			do {
				m_questionType = cGame.RandInt(0, 4);
				if (m_questionType == 4) {
					m_questionType += cGame.RandInt(0, 4);
					// Question types of 4 and above are limited to five bubbles.
					if (m_genBubbles > 5) {
						m_genBubbles = 5;
					}
				}
			} while (cGame.level_currentLevel > 89
					&& (m_questionType == 2 || m_questionType == 3));
		} else {
			if (lvlBubbles >= 25) {
				m_questionType = (cGame.RandInt(0, 1) == 0 ? 0
						: 1);
			} else {
				m_questionType = 0;
			}
		}

		m_answer = -1;

		cGame.load_varIntArray[2] = m_genBubbles;

		// With a jitter of 80 this is 73. It is raised to at least min + count + 1 so the range
		// can hold m_genBubbles values.
		int rangesMax = m_genVerticalJitter * 9 / 10 + 1;
		if (rangesMax < m_genVerticalJitterMin + m_genBubbles + 1) {
			rangesMax = m_genVerticalJitterMin + m_genBubbles + 1;
		}
		int[] ranges = RandomNumbers(m_genVerticalJitterMin,
				rangesMax,
				m_genBubbles);

		for (int i = 0; i < m_genBubbles; i++) {
			if (0 + (cGame.game_random.nextInt() & 0x7fffffff) % (1000 - 0) > ((1000 - 0) / 2)) {
				ranges[i] = -ranges[i];
			}
		}

		for (int i = 0; i < m_genBubbles; i++) {
			// Gravity is 16.16 fixed point plus a random whole part below m_genGravityRandomness,
			// which must be positive or the modulo throws.
			cGame.load_varIntArray[111 + i] = m_genGravity
					+ ((0 + (cGame.game_random.nextInt() & 0x7fffffff)
							% (m_genGravityRandomness - 0) + 0) << 16);
		}

		// the bubble with the largest jitter gets the full vertical jitter
		int idx = -1;
		// Squares are never negative, so idx is set whenever there is at least one bubble. With
		// zero bubbles idx stays -1 and the next assignment throws.
		int max = -9999;
		for (int i = 0; i < m_genBubbles; i++) {
			if (ranges[i] * ranges[i] > max) {
				idx = i;
				max = ranges[i] * ranges[i];
			}
		}
		if (max > 0) {
			ranges[idx] = m_genVerticalJitter;
		} else {
			ranges[idx] = -m_genVerticalJitter;
		}

		long sum = 0;
		for (int i = 0; i < m_genBubbles; i++) {
			// x is a whole pixel in 24..215. Both coordinates become 16.16 fixed point.
			int x = 24 + (cGame.game_random.nextInt() & 0x7fffffff) % (216 - 24);
			int y = 122;

			int tmp = 0 + (cGame.game_random.nextInt() & 0x7fffffff)
					% (1000 - 0) < ((1000 - 0) / 2) ? 0 : 1;

			x <<= 16;
			y <<= 16;
			// The slot blocks are spaced 9 apart, so m_genBubbles must not exceed 9 or blocks
			// overlap.
			cGame.load_varIntArray[3 + i] = x;
			cGame.load_varIntArray[12 + i] = y;
			cGame.load_varIntArray[57 + i] = y;
			// add horizontal velocity
			if (m_genHorizontalVel > 0) {
				// The divisor -3v+1 is negative for v > 0, and Java's % takes the dividend's sign,
				// so the term is 0..3v-1; with v = 20 the velocity is 21..79 before the 16.16
				// shift.
				cGame.load_varIntArray[21 + i] = ((0 + (cGame.game_random
						.nextInt() & 0x7fffffff)
						% (-m_genHorizontalVel * 2 - m_genHorizontalVel + 1) + m_genHorizontalVel + 1) << 16);
			} else {
				cGame.load_varIntArray[21 + i] = 0;
			}
			// add vertical velocity
			cGame.load_varIntArray[30 + i] = (100 + ranges[i]) << 16;
			cGame.load_varIntArray[66 + i] = cGame.load_varIntArray[30 + i];
			// direction
			cGame.load_varIntArray[84 + i] = tmp;
			cGame.load_varIntArray[75 + i] = 0;
			cGame.load_varIntArray[93 + i] = 0;
			if (cGame.load_varIntArray[84 + i] == 0) {
				// Direction 0 starts with 2 in slot 39, direction 1 with 0.
				cGame.load_varIntArray[39 + i] = 2;
			} else {
				cGame.load_varIntArray[39 + i] = 0;
			}
			cGame.load_varIntArray[48 + i] = 0;
		}

		// Both are set so the bubble state runs on this frame without waiting for the next one.
		cGame.game_nextSubState = 4;
		cGame.game_currentSubState = 4;
		m_explode = false;
	}
}
