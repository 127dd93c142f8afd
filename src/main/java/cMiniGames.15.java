public final class cMiniGames {

	public static int[] MNEMONIC_temp;

	static byte[] m_ParamLevel_MNEMONIC;
	static byte[] m_ParamWordsShown_MNEMONIC;
	static byte[] m_ParamAnswers_MNEMONIC;
	static byte[] m_ParamExist_MNEMONIC;
	static byte[] m_ParamTime_MNEMONIC;
	static byte[] m_ParamLengthMin_MNEMONIC;
	static byte[] m_ParamLengthMax_MNEMONIC;

	static int m_subState_MNEMONIC_Ticks = 0;

	static String[][] m_words_MNEMONIC;
	static String[] m_wordsShown_MNEMONIC;
	static int[] m_wordsShownX_MNEMONIC;
	static int[] m_wordsShownY_MNEMONIC;
	static String[] m_answers_MNEMONIC;
	static int m_correctAnswerIndex_MNEMONIC;
	static boolean m_findMissing_MNEMONIC;
	static boolean m_selectingAnswer_MNEMONIC;
	static int m_waitTotalTime_MNEMONIC;
	static int m_timeElapsed_MNEMONIC;
	static int m_translationX_MNEMONIC;

	static byte[] m_ParamLevel_NUMBERS;
	static byte[] m_ParamTotalNumbers_NUMBERS;
	static byte[] m_ParamVariations_NUMBERS;

	static void drawMinigame_MNEMONIC() {

		if (!m_selectingAnswer_MNEMONIC) {
			if (m_timeElapsed_MNEMONIC <= m_waitTotalTime_MNEMONIC) {
				// The bar shrinks from 240 to 0 as time passes. For example, 500 of 2000 ms gives
				// 240 - 60 = 180. m_waitTotalTime_MNEMONIC must not be 0 here.
				cGame.setupGradient(cGame.GradientStartColors[2], cGame.GradientEndColors[2], 0, 240 - 240
						* m_timeElapsed_MNEMONIC / m_waitTotalTime_MNEMONIC, 25, 30, 1);
				cGame.drawGradient();
			}
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			PaintQuestion(cGame.getString(cGame.load_stringBuffer, 494), 60);
			// palabras mostradas
			for (int j = 0; j < m_wordsShown_MNEMONIC.length; j++) {
				int x = m_wordsShownX_MNEMONIC[j];
				int y = m_wordsShownY_MNEMONIC[j];

				// The clamp below reads ASprite._text_w, so it has to come after this call
				// measures the current word.
				cGame.load_commonSpriteArray[3].UpdateStringSize(m_wordsShown_MNEMONIC[j]);

				// limitamos la posicion para que la palabra no se salga de los limites
				x = Math.max(ASprite._text_w / 2 + 30, x);
				x = Math.min(240 - ASprite._text_w / 2 - 30, x);

				x += m_translationX_MNEMONIC * 0;

				cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
				cGame.load_commonSpriteArray[3]
						.DrawString(cGame.g, m_wordsShown_MNEMONIC[j], x, y + 0 * 0, 3);
			}
		} else {
			String s;
			if (m_findMissing_MNEMONIC)
				s = cGame.getString(cGame.load_stringBuffer, 495);
			else
				s = cGame.getString(cGame.load_stringBuffer, 496);
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			PaintQuestion(s, 60);

			// mostrar options
			int x = 50 + m_translationX_MNEMONIC * 0;
			int y = 100;
			// separar automaticamente las opciones verticalmente en caso de que
			// el espacio reservado para ellas sea muy corto
			int afterGap = Math.min(
					30,
					(300 /* screen height */- y
							- 30) / m_wordsShown_MNEMONIC.length);
			for (int j = 0; j < m_answers_MNEMONIC.length; j++) {
				if (cGame.game_currentSubState == 8
						&& j == m_correctAnswerIndex_MNEMONIC) {
					cGame.load_commonSpriteArray[3].SetCurrentPalette(1);
				} else {
					cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
				}
				cGame.load_commonSpriteArray[3]
						.DrawString(cGame.g, m_answers_MNEMONIC[j], x, y + 0 * 0, 6);
				if (cGame.game_option_selected == j) {
					// draw moving >
					int arrowX_Local = cGame.timer_timeElapsed;
					// The arrow steps 0, 1, 2 px every 100 ms. For example, 450 ms gives 150, then
					// 1, so x = 31.
					arrowX_Local %= 300; // (go through all 3 frames in 300 ms)
					arrowX_Local /= 100; // 1 frame every 100 ms
					arrowX_Local += 30 + m_translationX_MNEMONIC * 0;
					cGame.load_commonSpriteArray[10].PaintFrame(cGame.g, 2, arrowX_Local, y + 0
							* 0, 0, 0, 0);
				}
				y += afterGap;
			}
		}

		// A negative offset halves toward 0 each frame, for example -240, -120, -60 … -1, 0. Any
		// positive value switches to answer selection on the same frame. It resets the level timer
		// and restarts the slide from -240.
		if (m_translationX_MNEMONIC < 0)
			m_translationX_MNEMONIC /= 2;
		else if (m_translationX_MNEMONIC > 0) {
			m_translationX_MNEMONIC *= 2;
			if (m_translationX_MNEMONIC <= 240) {}
			m_selectingAnswer_MNEMONIC = true;
			m_translationX_MNEMONIC = -240;
			cGame.level_timeCounterMillis = 0;
		}
	}

    public static void game_handleMessage_STATE_MINIGAME_MNEMONIC(int msg) {
        if (msg == 0) {
            cGame.load_varIntArray = new int[3];
            MNEMONIC_temp = new int[1];
            cGame.level_init();

            try {
                String nombreArchivo = "/levels.dat";
                // Each table is 100 bytes, read at fixed offsets 100 bytes apart in levels.dat.
                // Any read failure stops with a RuntimeException.
                m_ParamLevel_MNEMONIC = Arrays.readByteArray(nombreArchivo, 8689, 100);
                m_ParamWordsShown_MNEMONIC = Arrays.readByteArray(nombreArchivo, 8789, 100);
                m_ParamAnswers_MNEMONIC = Arrays.readByteArray(nombreArchivo, 8889, 100);
                m_ParamExist_MNEMONIC = Arrays.readByteArray(nombreArchivo, 8989, 100);
                m_ParamTime_MNEMONIC = Arrays.readByteArray(nombreArchivo, 9089, 100);
                m_ParamLengthMin_MNEMONIC = Arrays.readByteArray(nombreArchivo, 9189, 100);
                m_ParamLengthMax_MNEMONIC = Arrays.readByteArray(nombreArchivo, 9289, 100);

            } catch (Exception e) {
                throw new RuntimeException("levels.dat not found");
            }

            cGame.load_varIntArray[0] = 0;
            cGame.setMiniNextState(2, 0);
            // Slot 2 is preset here and set to 0 once the failed state begins.
            cGame.load_varIntArray[2] = 3999;
        }
        if (msg == 1) {
            // A substate change requested during the last update takes effect only here, at the
            // start of the next one.
            cGame.game_currentSubState = cGame.game_nextSubState;
            m_subState_MNEMONIC_Ticks++;

            if (cGame.game_currentSubState != 1) {
                // When time runs out, the substate is forced to 1 in the same tick so the switch
                // below already runs the failed case. Slot 2 restarts at 0 for the time-over
                // screen.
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
                case 0:
                    if (cGame.UpdateQuestion())
                        cMiniGames.setSubState_MNEMONIC(2);
                    break;
                case 1: // failed
                    int[] is = cGame.load_varIntArray;
                    int i = 2;
                    // Slot 2 adds up milliseconds spent in the failed state. The minigame is left
                    // after 1500 ms or on any key.
                    is[i] = (int) ((long) is[i] + cGame.game_timeDiff);

                    if (!((cGame.load_varIntArray[2] < 1500) && (0 == (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)))) {
                        cGame.popState();
                    }
                    break;
                case 2:
                    if (cGame.UpdateCountDown())
                        setSubState_MNEMONIC(3);
                    break;
                case 3:
                    // Slot 1 is level * 9 / 100, for example level 50 gives 4.
                    cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
                    generateMinigame_MNEMONIC();
                    setSubState_MNEMONIC(4);
                    break;
                case 4:
                    setSubState_MNEMONIC(9);
                    break;
                case 7:
                case 8:
                    if (cGame.UpdateCheckAnswer())
                        setSubState_MNEMONIC(3);
                    break;
                case 9:
                    processInput_MNEMONIC();
                    break;
            }
        }
        if (msg == 2) {
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer,
                    8));
            cGame.timer_paint();
            // The board is drawn in every substate except 0, 1 and 2. In 7 and 8 the answer
            // overlay is drawn over it.
            if (!(cGame.game_currentSubState == 2 || cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0)
                    || cGame.game_currentSubState == 7
                    || cGame.game_currentSubState == 8) {
                cMiniGames.drawMinigame_MNEMONIC();
            } else if (cGame.game_currentSubState == 1)
                cGame.render_drawTimeOver();
            else if (cGame.game_currentSubState == 0)
                cGame.RenderQuestion(false);
            else
                cGame.render_drawCountdown(cGame.game_countdown_time);
            if (cGame.game_currentSubState == 7)
                cGame.render_drawAnswer(true);
            else if (cGame.game_currentSubState == 8)
                cGame.render_drawAnswer(false);

            // Substate 0 shows only the question, without the level display.
            if (cGame.game_currentSubState > 0)
                cGame.level_paint();
        }
        if (msg == 3) {
            // Drops the tables and per-round arrays when the minigame ends. A new start reloads
            // them.
            m_ParamLevel_MNEMONIC = null;
            m_ParamWordsShown_MNEMONIC = null;
            m_ParamAnswers_MNEMONIC = null;
            m_ParamExist_MNEMONIC = null;
            m_ParamTime_MNEMONIC = null;
            m_ParamLengthMin_MNEMONIC = null;
            m_ParamLengthMax_MNEMONIC = null;

            m_words_MNEMONIC = null;
            m_wordsShown_MNEMONIC = null;
            m_wordsShownX_MNEMONIC = null;
            m_wordsShownY_MNEMONIC = null;
            m_answers_MNEMONIC = null;

            ASprite.Gc();
        }
    }

	// \\\\\\\\\\\\\\\\\\\\\\\\\\\
	// SEMEJANZA (NUMBERS)
	// \\\\\\\\\\\\\\\\\\\\\\\\\\\

	static int m_subState_NUMBERS = 0; // sub estado en que se encuentra el MiniJuego actual
	static int m_subState_NUMBERS_Ticks = 0; // veces q se paso x el update desde q cambio de estado
	static int m_numbers_NUMBERS[][]; // los numeros mostrados, en 3 grupos
	static int m_correctGroup_NUMBERS; // numero de grupo que es el correcto (0 - 2)
	static int m_showingNumbers_NUMBERS[]; // numeros a mostrar durante la animacion de resplandecer
	static int m_showingNumberIndex_NUMBERS; // indice del numero que se esta mostrando
	static int m_showingNumberTicksLeft_NUMBERS; // tiempo restante del mostrado actual
	static int m_selectionTicksElapsed_NUMBERS; // numero de ticks que ha durado la seleccion actual
	static int m_fadeDistance_NUMBERS; // efecto velocidad - minimo 0 = sin efecto

	static byte m_ParamLevel_KEYCODE[];
	static byte m_ParamDigits_KEYCODE[];
	static int m_ParamShowTime_KEYCODE[];
	static byte m_ParamProbabilitySpecialCharacters_KEYCODE[];

	static void setSubState_NUMBERS(int state) {
		cGame.game_nextSubState = state;
		// -1 so that the increment at the start of the next update makes the tick count 0 in the
		// new state.
		m_subState_NUMBERS_Ticks = -1;
	}

	static void processInput_NUMBERS() {
		int lastOption = cGame.game_option_selected;
		cGame.NavigateOptions(1, m_numbers_NUMBERS.length);
		m_selectionTicksElapsed_NUMBERS += 1; // 1 tick
		// Changing the selection restarts the tick count that drives the cursor blink.
		if (cGame.game_option_selected != lastOption) {
			m_selectionTicksElapsed_NUMBERS = 0;
		}

		// cheat automatico
		if (cGame.cheatOn) {
			cGame.cheatAnswer(7);
		}

		// Confirming moves to 7 for the correct group and to 8 otherwise.
		if ((cGame.game_keyPressedSingle & 0x40020) != 0) {
			if (cGame.game_option_selected == m_correctGroup_NUMBERS) {
				cGame.level_setAnswer(true);
				setSubState_NUMBERS(7);
			} else {
				cGame.level_setAnswer(false);
				setSubState_NUMBERS(8);
			}
		}

		// mostrar siguiente numero

		if (m_showingNumberTicksLeft_NUMBERS <= 0) {
			int nums[] = m_numbers_NUMBERS[m_correctGroup_NUMBERS];
			m_showingNumberIndex_NUMBERS++;
			if (m_showingNumberIndex_NUMBERS >= nums.length)
				m_showingNumberIndex_NUMBERS = 0;
			// numero de ticks por cada numero mostrado
			m_showingNumberTicksLeft_NUMBERS = 11;
		}
		// After a reload the counter reads 10. The draw shows a digit only while it is above 1, so
		// each digit is visible for 9 ticks and blank for 2. This lets a repeated digit read as
		// two separate flashes.
		m_showingNumberTicksLeft_NUMBERS -= 1;// 1 tick

		// Halves each tick, 240, 120 … 1, 0, so the effect fades out in about 8 ticks.
		if (m_fadeDistance_NUMBERS > 0)
			m_fadeDistance_NUMBERS /= 2;
	}

	static void resetMinigame_NUMBERS() {

	}

	static void countNumbers_NUMBERS(int arr[], int tally[]) {
		for (int i = 0; i < tally.length; i++) {
			tally[i] = 0;
		}
		for (int i = 0; i < arr.length; i++) {
			// Every value in arr must be a digit from 0 to 9, since tally has 10 slots. The loop
			// above clears tally first, so it can be reused between passes.
			tally[arr[i]] += 1;
		}
	}

	static boolean equalsNumbers_NUMBERS(int tallyA[], int tallyB[]) {
		// Compares only tallyA.length entries, so both tallies must be the same length.
		for (int i = 0; i < tallyA.length; i++) {
			if (tallyA[i] != tallyB[i])
				return false;
		}
		return true;
	}

	static void generateMinigame_NUMBERS() {
		cGame.level_timeCounterMillis = 0;
		m_selectionTicksElapsed_NUMBERS = 0;

		// var init
		m_showingNumberIndex_NUMBERS = 0;
		m_showingNumberTicksLeft_NUMBERS = 0;
		// number bonus init
		resetMinigame_NUMBERS();

		// generate puzzle
		int groups = 3;
		byte totalNumbers = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_NUMBERS,
				m_ParamTotalNumbers_NUMBERS);
		byte variations = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_NUMBERS,
				m_ParamVariations_NUMBERS);
		// The correct group is 0, 1 or 2 at random.
		m_correctGroup_NUMBERS = cGame.RandInt(0, groups - 1);
		m_numbers_NUMBERS = new int[groups][totalNumbers];
		for (int i = 0; i < groups; i++) {
			m_numbers_NUMBERS[i] = new int[totalNumbers];
		}

		m_showingNumbers_NUMBERS = new int[totalNumbers];

		// generar el grupo correcto
		for (int i = 0; i < totalNumbers; i++) {
			m_numbers_NUMBERS[m_correctGroup_NUMBERS][i] = cGame.RandInt(0, 9);
		}

		// generador de aleatorios balanceado: los otros grupos son derivaciones de
		// variaciones del grupo correcto, y se asegura que todos sean distintos cuantitativamente
		int diferentNumbers[][] = new int[groups][10];
		// Every pass rebuilds both wrong groups from the correct one and ends only once all three
		// digit tallies differ. Groups that are reorderings of each other count as equal. With
		// variations of 0, a wrong group would stay a copy of the correct one and this loop would
		// never end.
		while (true) {
			boolean foundDuplicate = false;
			for (int i = 0; i < groups; i++) {
				if (i != m_correctGroup_NUMBERS) {
					// copia
					for (int j = 0; j < totalNumbers; j++) {
						m_numbers_NUMBERS[i][j] = m_numbers_NUMBERS[m_correctGroup_NUMBERS][j];
					}
					// variaciones
					for (int j = 0; j < variations; j++) {
						int k = cGame.RandInt(0, totalNumbers - 1);
						// Redraws until position k differs from the correct group. If k was
						// already changed by an earlier variation, it is left as is, so at most
						// `variations` positions end up different.
						while (m_numbers_NUMBERS[i][k] == m_numbers_NUMBERS[m_correctGroup_NUMBERS][k]) {
							m_numbers_NUMBERS[i][k] = cGame.RandInt(0, 9);
						}
					}
				}

				// The correct group is tallied here too, so later groups are also checked against
				// it.
				countNumbers_NUMBERS(m_numbers_NUMBERS[i], diferentNumbers[i]);

				// comprobacion de aleatorios balanceado
				for (int j = 0; j < i; j++) {
					if (equalsNumbers_NUMBERS(diferentNumbers[i], diferentNumbers[j])) {
						foundDuplicate = true;
						break;
					}
				}
				if (foundDuplicate)
					break;
			}
			if (!foundDuplicate) {
				break;
			}
		}

		// trocamos datos para la animacion de mostrado de numeros
		m_fadeDistance_NUMBERS = 240;
		for (int i = 0; i < totalNumbers; i++) {
			m_showingNumbers_NUMBERS[i] = m_numbers_NUMBERS[m_correctGroup_NUMBERS][i];
		}
		// barajear array de numeros
		for (int i = 0; i < totalNumbers; i++) {
			int a = cGame.RandInt(0, totalNumbers - 1);
			int b = cGame.RandInt(0, totalNumbers - 1);
			int t = m_showingNumbers_NUMBERS[a];
			m_showingNumbers_NUMBERS[a] = m_showingNumbers_NUMBERS[b];
			m_showingNumbers_NUMBERS[b] = t;
		}

		// preseleccionar la opcion del centro
		cGame.game_option_selected = groups / 2;
	}

	static void drawMinigame_NUMBERS() {

		int center = 120;

		// cursor parpadeante
		int cursor_blinkiness = m_selectionTicksElapsed_NUMBERS % 6;
		cursor_blinkiness /= 2;
		for (int i = 0; i < m_numbers_NUMBERS.length; i++) {
			int space = 62;
			int x = center;
			// Rows sit at y = 145, 207 and 269.
			int y = 145 + i * space;

			// pintar fondos
			int spriteFrame = 2;
			int paletteColor = 4;
			if (cGame.game_option_selected == i && cGame.game_currentSubState != 8) {
				// The selected background alternates frames every 10 global ticks. In substate 8
				// the correct group is shown instead with frame 3 and palette 1.
				spriteFrame = (cGame.globalTick % 20) < 10 ? 1 : 0;
			}
			if (cGame.game_currentSubState == 8 && i == m_correctGroup_NUMBERS) {
				paletteColor = 1;
				spriteFrame = 3;
			}
			cGame.load_spriteArray[0].PaintFrame(cGame.g, spriteFrame, x, y, 0, 0, 0);

			// pintar numeros
			cGame.load_commonSpriteArray[5].SetCurrentPalette(paletteColor);
			// Digits are spread over 200 px around the centre. For example, 5 digits give a step
			// of 40, so xb = 120 - 80 = 40 and the digits sit at 40 … 200.
			int numbers_spaceHorizontal = 200 / m_numbers_NUMBERS[i].length;
			int xb = x - ((m_numbers_NUMBERS[i].length - 1) * numbers_spaceHorizontal) / 2;
			y += 0 * cursor_blinkiness - 0 / 2;
			for (int j = 0; j < m_numbers_NUMBERS[i].length; j++) {
				// efecto velocidad
				int k = m_numbers_NUMBERS[i][j];
				String str = k + "";
				int deltaX = m_fadeDistance_NUMBERS * 0;
				if (j < m_numbers_NUMBERS[i].length / 2) {
					deltaX *= -1;
				}
				cGame.load_commonSpriteArray[5].DrawString(cGame.g, str, xb + j * numbers_spaceHorizontal + deltaX, y + 0
						* cursor_blinkiness, 3);
			}
		}

		// animar mostrado
		center = 120;
		int showingX = center;
		int showingY = 52;
		// The blank ticks at 1 and 0 separate consecutive digits, including equal ones.
		if (m_showingNumberTicksLeft_NUMBERS > 1) {
			cGame.load_commonSpriteArray[4].SetCurrentPalette(1);
			int k = m_showingNumbers_NUMBERS[m_showingNumberIndex_NUMBERS];
			String str = k + "";
			cGame.load_commonSpriteArray[4].DrawString(cGame.g, str, showingX, showingY, 3);
		}
		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 609), 97, 40);
	}

    public static void game_handleMessage_STATE_MINIGAME_NUMBERS(int msg) {
        // init
        if (msg == 0) {
            cGame.load_varIntArray = new int[3];
            cGame.level_init();

            try {
                // Same layout as the other tables: 100 bytes each at fixed offsets.
                m_ParamLevel_NUMBERS = Arrays.readByteArray("/levels.dat", 9389, 100);
                m_ParamTotalNumbers_NUMBERS = Arrays.readByteArray("/levels.dat", 9489, 100);
                m_ParamVariations_NUMBERS = Arrays.readByteArray("/levels.dat", 9589, 100);

            } catch (Exception e) {
                throw new RuntimeException("levels.dat not found");
            }

            cGame.load_varIntArray[0] = 0;
            cGame.setMiniNextState(2, 0);
            cGame.load_varIntArray[2] = 3999;
        }

        // update
        if (msg == 1) {
            cGame.game_currentSubState = cGame.game_nextSubState;
            // Counts updates since the last substate change, starting at 0.
            m_subState_NUMBERS_Ticks++;

            // Manejo del timer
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
                case 0:
                    if (cGame.UpdateQuestion())
                        cMiniGames.setSubState_NUMBERS(2);
                    break;
                case 1: // failed
                    int[] is = cGame.load_varIntArray;
                    int i = 2;
                    is[i] = (int) ((long) is[i] + cGame.game_timeDiff);

                    if (!((cGame.load_varIntArray[2] < 1500) && (0 == (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)))) {
                        cGame.popState();
                    }
                    break;
                case 2:
                    if (cGame.UpdateCountDown())
                        setSubState_NUMBERS(3);
                    break;
                case 3:
                    cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
                    generateMinigame_NUMBERS();
                    setSubState_NUMBERS(4);
                    break;
                case 4:
                    setSubState_NUMBERS(9);
                    break;
                case 7:
                case 8:
                    if (cGame.UpdateCheckAnswer())
                        setSubState_NUMBERS(3);
                    break;
                case 9:
                    processInput_NUMBERS();
                    break;
            }
        }

        // render

        if (msg == 2) {
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer,
                    12));
            cGame.timer_paint();
            if (!(cGame.game_currentSubState == 2 || cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0)
                    || cGame.game_currentSubState == 7
                    || cGame.game_currentSubState == 8) {
                cMiniGames.drawMinigame_NUMBERS();
            } else if (cGame.game_currentSubState == 1)
                cGame.render_drawTimeOver();
            else if (cGame.game_currentSubState == 0)
                cGame.RenderQuestion(false);
            else
                cGame.render_drawCountdown(cGame.game_countdown_time);
            if (cGame.game_currentSubState == 7)
                cGame.render_drawAnswer(true);
            else if (cGame.game_currentSubState == 8)
                cGame.render_drawAnswer(false);

            if (cGame.game_currentSubState > 0)
                cGame.level_paint();
        }

        // end
        if (msg == 3) {

            m_ParamLevel_NUMBERS = null;
            m_ParamTotalNumbers_NUMBERS = null;
            m_ParamVariations_NUMBERS = null;

            m_numbers_NUMBERS = null;
            m_showingNumbers_NUMBERS = null;

            ASprite.Gc();
        }
    }

	// \\\\\\\\\\\\\\\\\\\\\\\\\\\
	// TECLA ESTRELLA (KEYCODE)
	// \\\\\\\\\\\\\\\\\\\\\\\\\\\

	/** sub estado en que se encuentra el MiniJuego actual */
	static int m_subState_KEYCODE = 0;
	/** veces q se paso x el update desde q cambio de estado */
	static int m_subState_KEYCODE_Ticks = 0;

	static int m_keyPressedTimer;

	static String m_lastkeyPressed;

	// los datos principales de este minijuego
	static int m_Digits; // el numero de digitos que contiene NumberCode
	static String m_Number; // el numero real que contiene NumberCode
	static String m_AnswerDigit[]; // las respuesta que se esta escribiendo
	static int m_NumberShowTime; // el tiempo que se muestra el numero en pantalla
	static int m_AnswerInputPos; // espacio para ingresar siguiente caracter de respuesta

	static byte m_ParamWidePolygonGrowVelocity_ENCASE[];
	static byte m_ParamNarrowPolygonGrowVelocity_ENCASE[];
	static byte m_ParamWidePolygonMinThickness_ENCASE[];
	static byte m_ParamWidePolygonMaxThickness_ENCASE[];
	static byte m_ParamWidePolygonStartThickness_ENCASE[];

}
