import java.util.Vector;

public final class cMiniGames {

	//*******************************************************************************************
	//****************************************************** STATE_MINIGAME_CONSTELLATIONS
	//*******************************************************************************************
	static long m_subStateTicks = 0;
	static int m_currentFigure = 0;
	static int m_stepsLeft;
	static int m_currentStar;
	static int m_prevStarAnim;
	static int m_prevConfirmedStar;
	static boolean[] m_isConnected;
	static int[] m_starsAnim;
	static int[] m_starsAnimFrame;
	static int[] m_constellationIndexes;
	static byte[] m_ParamLevel_Constellations;			// levels.dat
	static byte[] m_ParamSegments_Constellations;		// levels.dat
	static byte[] m_ParamHideSegments_Constellations;	// levels.dat
	static byte[] m_ParamFakeStars_Constellations;		// levels.dat
	static int m_drawFromStep;
	static int m_drawToStep;
	static int m_drawStep;
	static int m_drawPercentage;
	
	public static int[] CONSTELLATIONS_temp;
	static byte[][] m_figure1;
	static byte[][] m_figure2;
	static byte[][] m_figure;
	static int[][] m_connections;
	static String[] m_names;
	static int[][] m_constellationByNumberOfSegments;
	static int m_animStarTicks;
	
	public static void game_handleMessage_STATE_MINIGAME_CONSTELLATIONS(int msg)
	{
		// init
		if(msg == 0)
		{
			cGame.load_varIntArray = new int[9];
			cMiniGames.CONSTELLATIONS_temp = new int[1];
						
			cGame.level_init();

			cGame.load_varIntArray[0] = 0;
			  
	    	try { 
	    		// Four 99-byte tables sit back to back in levels.dat: 2166 + 99 = 2265, + 99 =
	    		// 2364, + 99 = 2463.
	    		m_ParamLevel_Constellations 		= Arrays.readByteArray("/levels.dat", 2166, 99);
	    		m_ParamSegments_Constellations 		= Arrays.readByteArray("/levels.dat", 2265, 99);
	    		m_ParamHideSegments_Constellations 	= Arrays.readByteArray("/levels.dat", 2364, 99);
	    		m_ParamFakeStars_Constellations 	= Arrays.readByteArray("/levels.dat", 2463, 99);
	    	} catch (Exception e) { throw new RuntimeException("levels.dat not found"); }
	    	
	    	try { loadConstellations(); 
	    	} catch (Exception e) { throw new RuntimeException("constellations.dat not found"); }
			
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[3] = 3999;
		}
		
		// update
		if(msg == 1)
		{			
			if (cGame.game_currentSubState != cGame.game_nextSubState)
			{
				cGame.game_currentSubState = cGame.game_nextSubState;
				// -1 so the increment below makes the first tick of every new substate 0.
				m_subStateTicks = -1;
			}
			m_subStateTicks++;
			// Star animations advance once every third update tick.
			if (m_subStateTicks % 3 == 0) m_animStarTicks++;

			if (cGame.game_currentSubState != 1)
			{
				// The argument is true only while the player is connecting stars (substate 9).
				// When the timer runs out, both current and next substate become 1 at once, so the
				// time-over screen starts this same tick with its counter at 0.
				if (cGame.timer_update(cGame.game_currentSubState == 9))
				{
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[3] = 0;
					cGame.softkey_init(-5, -5);
					cGame.CollectionData();
				}
				cGame.level_update();
			}
			
			///////////////////////////////////////////////////////////////////////////////
			switch (cGame.game_currentSubState)
			{
			case 0:
				if (cGame.UpdateQuestion())
				{
					setSubState(2);
				}
				break;
				
			case 2:
				if (cGame.UpdateCountDown())
				{
					setSubState(3);
				}
				break;
				
			case 3:
				// Integer division, e.g. level 50 gives 50 * 9 / 100 = 4.
				cGame.load_varIntArray[2] = cGame.level_currentLevel * 9 / 100;
				generate();
				setSubState(4);
				break;
				
			case 4:
				// show the figure for a while before playing
				if (m_subStateTicks > 83)
				{
					cGame.level_timeCounterMillis = 0;
					setSubState(9);
				}
				break;
				
			case 8:
			case 7:
				// toggle the sign of load_varIntArray[1] each tick
				cGame.load_varIntArray[1] = -cGame.load_varIntArray[1];
				if (cGame.UpdateCheckAnswer())
				{
					setSubState(3);
					cGame.load_varIntArray[1] = 0;
				}
				break;
				
			case 1:
				// Elapsed milliseconds add up; the state is left after 1500 ms or on any key.
				cGame.load_varIntArray[3] = (int) (cGame.load_varIntArray[3] + cGame.game_timeDiff);
				if (cGame.load_varIntArray[3] >= 1500 || (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)
				{
					cGame.popState();
				}
				break;
				
			case 9:
				if (cGame.cheatOn) cGame.cheatAnswer(7);
				
				if ((cGame.game_keyPressedSingle & 0x10040) != 0) move(1);
				else if ((cGame.game_keyPressedSingle & 0x8010) != 0) move(0);
				else if ((cGame.game_keyPressedSingle & 0x4004) != 0) move(2);
				else if ((cGame.game_keyPressedSingle & 0x20100) != 0) move(3);
				
				else if ((cGame.game_keyPressedSingle & 0x40020) != 0)
				{
					// Confirming the star that was last confirmed does nothing.
					if (m_currentStar != m_prevConfirmedStar)
					{
						// find the connection step joining the current star and the last confirmed one
						int step = getConnectionStep(m_currentStar, m_prevConfirmedStar);
						if (step >= 0)
						{
							m_drawFromStep = step;
							m_drawToStep = step;
							m_drawStep = m_drawFromStep;
							m_drawPercentage = 50;
							setSubState(5);
						}
						else
						{
							// no such connection: draw every segment of the figure
							m_drawFromStep = 0;
							// A confirm with no matching connection replays every connection, 0
							// through length-1, in substate 6, and then the round fails.
							m_drawToStep = m_connections[m_currentFigure].length-1;
							m_drawStep = 0;
							m_drawPercentage = 50;
							setSubState(6);
						}
					}
				}
				break;
				
			// Each segment animates at 50 then 100 percent. Its result is applied on the tick
			// after it reaches 100.
			case 5:
				if (m_drawPercentage == 100)
				{
					m_prevConfirmedStar = m_currentStar;
					m_prevStarAnim = 2;
					
					m_starsAnim[m_currentStar] = 3;
					
					// m_drawFromStep is the connection index found by getConnectionStep; marking
					// it is what counts the step.
					m_isConnected[m_drawFromStep] = true;
					m_stepsLeft--;

					if (m_stepsLeft == 0) 
					{
						setSubState(7);
						cGame.level_setAnswer(true);
						
						// start anim of all stars
						for (int i = 0; i < m_connections[m_currentFigure].length; i++)
						{	
							// Entries of m_connections are used directly as star indexes here.
							final int o = m_connections[m_currentFigure][i];
							m_starsAnim[o] = 3;
							// Masking clears the sign bit before the modulo, so the frame falls in
							// 0 .. GetAFrames(3) - 1.
							m_starsAnimFrame[o] = (cGame.game_random.nextInt() & 0x7fffffff) % (cGame.load_commonSpriteArray[14].GetAFrames(3) - 1 - 0 + 1) + 0;
						}
					}
					else 
					{
						calculateTargetKeys();
						setSubState(9);
					}
				}
				else
				{
					m_drawPercentage += 50;
				}
				break;
				
			case 6:
				if (m_drawPercentage == 100)
				{
					if (m_drawStep < m_drawToStep)
					{
						m_drawStep++;
						m_drawPercentage = 50;
					}
					else 
					{
						setSubState(8);
						cGame.level_setAnswer(false);
					}
				}
				else
				{
					m_drawPercentage += 50;
				}
				break;
			} //////////////////////////////

		}
		
		// paint
		if(msg == 2)
		{
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 7));
			
	    	cGame.timer_paint();
	    	
			// Draw runs for every substate other than 0, 1, 2 and 3.
			if ((cGame.game_currentSubState != 2 
				&& cGame.game_currentSubState != 1 
				&& cGame.game_currentSubState != 0 
				&& cGame.game_currentSubState != 3)
				|| cGame.game_currentSubState == 7 
				|| cGame.game_currentSubState == 8)
			{
				Draw();
			}
			else if (cGame.game_currentSubState == 1) cGame.render_drawTimeOver();
			else if (cGame.game_currentSubState == 0) cGame.RenderQuestion(false);
			else if (cGame.game_currentSubState == 2) cGame.render_drawCountdown(cGame.game_countdown_time);

			if (cGame.game_currentSubState == 7) cGame.render_drawAnswer(true);
			else if (cGame.game_currentSubState == 8) cGame.render_drawAnswer(false);
			
			// The level overlay is painted in every substate except the question screen.
			if (cGame.game_currentSubState > 0) cGame.level_paint();
		}

		// quit
		if (msg == 3) 
		{
			// These are released so memory can be reclaimed; init reads them again.
			CONSTELLATIONS_temp = null;
			Reset();
			m_figure1 = null;
			m_figure2 = null;
			m_figure = null;
			m_names = null;
			m_connections = null;
			m_constellationByNumberOfSegments = null;
			m_constellationIndexes = null;
			m_ParamLevel_Constellations = null;
			m_ParamSegments_Constellations = null;
			m_ParamHideSegments_Constellations = null;
			m_ParamFakeStars_Constellations = null;
			System.gc();
			ASprite.Gc();
		}
	}
	

	//*******************************************************************************************
	//****************************************************** STATE_MINIGAME_MNEMONIC
	//*******************************************************************************************
	static int m_subState_MNEMONIC = 0;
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
	static byte[] m_ParamLevel_MNEMONIC;
	static byte[] m_ParamWordsShown_MNEMONIC;
	static byte[] m_ParamAnswers_MNEMONIC;
	static byte[] m_ParamExist_MNEMONIC;
	static byte[] m_ParamTime_MNEMONIC;
	static byte[] m_ParamLengthMin_MNEMONIC;
	static byte[] m_ParamLengthMax_MNEMONIC;
	
	//*******************************************************************************************

	static void setSubState_MNEMONIC(int nextSubState)
	{
		cGame.game_nextSubState = nextSubState;
		// Clears the tick count and elapsed time so the new substate starts timing from zero.
		m_subState_MNEMONIC_Ticks = -1;
		m_timeElapsed_MNEMONIC = 0;
	}
	
	// cuando se seleccione, el index es directamente el i
	static void processInput_MNEMONIC()
	{
		cGame.NavigateOptions(1, m_answers_MNEMONIC.length);		

		if (cGame.cheatOn) cGame.cheatAnswer(7);
		
		// Answers can be confirmed only while selecting and while the words are not sliding.
		if (
			   ((cGame.game_keyPressedSingle & 0x40020) != 0
		    
			&&  m_translationX_MNEMONIC == 0) && m_selectingAnswer_MNEMONIC)
		{
			if (cGame.game_option_selected == m_correctAnswerIndex_MNEMONIC)
			{
				cGame.level_setAnswer(true);
				setSubState_MNEMONIC(7);
			}
			else
			{
				cGame.level_setAnswer(false);
				setSubState_MNEMONIC(8);
			}
		}
		
		m_timeElapsed_MNEMONIC += cGame.game_timeDiff;
		// Once the viewing time has passed, setting the offset to 1 starts the slide; it happens
		// only once per round.
		if (m_timeElapsed_MNEMONIC > m_waitTotalTime_MNEMONIC && m_translationX_MNEMONIC == 0 && !m_selectingAnswer_MNEMONIC)		
		{
			m_translationX_MNEMONIC = 1;
		}
	}
	
	static int getWordCount_MNEMONIC()
	{
		int count = 0;
		try
		{
			String s = cGame.getString(cGame.load_stringBuffer, 596);
			// Only the part before the first '.' is parsed, e.g. "120.0" gives 120. Text that
			// cannot be parsed gives 0 words.
			int indexPoint = s.indexOf(".");
			if (indexPoint != -1) s = s.substring(0, indexPoint);
			count = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			count = 0;
		}
		return count;
	}
	
	static String getWord_MNEMONIC(int index)
	{
		return cGame.getString(cGame.load_stringBuffer, 497 + index).toUpperCase();
	}
	
	static String getRandomWord_MNEMONIC()
	{
		// The level is passed 1-based and cast to byte to match the level table.
		final int wordPosMin = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamLengthMin_MNEMONIC);
		// The maximum length is clamped to the longest bucket. This loops until it hits a
		// non-empty length bucket, so at least one word must have a length in [min, max].
		final int wordPosMax = Math.min(m_words_MNEMONIC.length-1, interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamLengthMax_MNEMONIC));
		
		String word = null;
		do
		{
			int nRandom = cGame.RandInt(wordPosMin, wordPosMax);
			if (m_words_MNEMONIC[nRandom] != null)
			{
				int nWord = cGame.RandInt(0, m_words_MNEMONIC[nRandom].length-1);
				word = m_words_MNEMONIC[nRandom][nWord];
			}
		} while (word == null || word.length() == 0);
		
		return word;
	}
	
	static boolean existIn_MNEMONIC(String s, String[] vArray)
	{
		for (int i = 0; i < vArray.length; i++) if (s.equals(vArray[i])) return true;
		return false;
	}
	
	static void loadStrings_MNEMONIC()
	{
		final int stringCount = getWordCount_MNEMONIC();
		
		// hallar palabra mas larga
		int maxLength = 1;
		for (int i = 0; i < stringCount; i++)
		{
			final int Length = getWord_MNEMONIC(i).length();
			if (Length > maxLength) maxLength = Length;
		}
		// One extra slot so a word's length can index its bucket directly, e.g. a longest word of
		// 7 gives buckets 0..7.
		maxLength++;
		
		// clasificar las strings por largura
		Vector[] words = new Vector[maxLength];
		for (int i = 0; i < maxLength; i++) words[i] = new Vector();
		for (int i = 0; i < stringCount; i++)
		{
			String s = getWord_MNEMONIC(i);
			words[s.length()].addElement(s);
		}
		
		// copiar en el vector definitivo las palabras ordenadas por largura
		m_words_MNEMONIC = new String[maxLength][];
		for (int posLength = 0; posLength < maxLength; posLength++)
		{
			final int sz = words[posLength].size();
			if (sz == 0) continue;
			m_words_MNEMONIC[posLength] = new String[sz];
			words[posLength].copyInto(m_words_MNEMONIC[posLength]);
		}
	}
	
	static void resetMinigame_MNEMONIC()
	{
		if (m_words_MNEMONIC == null) loadStrings_MNEMONIC();
		
		cGame.RandInt(3, 6);
		
		final int wordsShown = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamWordsShown_MNEMONIC);
		cGame.RandInt(3, wordsShown);
		
		int totalAnswers = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamAnswers_MNEMONIC);
		m_findMissing_MNEMONIC = (interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamExist_MNEMONIC) != 0);
		m_waitTotalTime_MNEMONIC = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamTime_MNEMONIC)*100;
		
		m_selectingAnswer_MNEMONIC = false;
		m_wordsShown_MNEMONIC = new String[wordsShown];
		m_answers_MNEMONIC = new String[totalAnswers];
		
		// generar las palabras mostradas
		for (int i = 0; i < m_wordsShown_MNEMONIC.length; i++)
		{
			String word;
			do
			{
				word = getRandomWord_MNEMONIC();
			} while (existIn_MNEMONIC(word, m_wordsShown_MNEMONIC));
			m_wordsShown_MNEMONIC[i] = word;
		}
		
		// generar las respuestas
		if (m_findMissing_MNEMONIC)
		{
			// generar respuestas tal cual
			for (int i = 0; i < m_answers_MNEMONIC.length; i++)
			{
				String word;
				do
				{
					word = getRandomWord_MNEMONIC();
				} while (existIn_MNEMONIC(word, m_wordsShown_MNEMONIC) || existIn_MNEMONIC(word, m_answers_MNEMONIC));
				m_answers_MNEMONIC[i] = word;
			}
			
			// elegir una palabra mostrada al azar
			final int wordId = cGame.RandInt(0, m_wordsShown_MNEMONIC.length-1);
			
			// elegir posicion de la respuesta correcta al azar
			m_correctAnswerIndex_MNEMONIC = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
			
			// insertar la palabra en esa posicion
			m_answers_MNEMONIC[m_correctAnswerIndex_MNEMONIC] = m_wordsShown_MNEMONIC[wordId];
		}
		else
		{
			// copiar las palabras mostradas en las respuestas
			m_answers_MNEMONIC = new String[m_wordsShown_MNEMONIC.length];
			for (int i = 0; i < m_wordsShown_MNEMONIC.length; i++)
			{
				m_answers_MNEMONIC[i] = m_wordsShown_MNEMONIC[i];
			}
			
			// desordenar el array
			for (int i = 0; i < m_answers_MNEMONIC.length*4; i++)
			{
				final int id1 = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
				final int id2 = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
				if (id1 != id2)
				{
					String s = m_answers_MNEMONIC[id1];
					m_answers_MNEMONIC[id1] = m_answers_MNEMONIC[id2];
					m_answers_MNEMONIC[id2] = s;
				}
			}
			
			// recortar las respuestas al numero de respuestas
			totalAnswers = Math.min(m_wordsShown_MNEMONIC.length, totalAnswers);
			String [] backup = m_answers_MNEMONIC;
			m_answers_MNEMONIC = new String[totalAnswers];
			for (int i = 0; i < totalAnswers; i++)
			{
				m_answers_MNEMONIC[i] = backup[i];
			}
			
			// insertar la palabra que no se mostro
			String s;
			do
			{
				s = getRandomWord_MNEMONIC();
			} while (existIn_MNEMONIC(s, m_wordsShown_MNEMONIC));
			m_correctAnswerIndex_MNEMONIC = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
			m_answers_MNEMONIC[m_correctAnswerIndex_MNEMONIC] = s;
		}
		
		// generar las posiciones elegidas al azar
		m_wordsShownX_MNEMONIC = new int[wordsShown];
		m_wordsShownY_MNEMONIC = new int[wordsShown];
		
		// generar posiciones en dos columnas
		int marginTop = 100;
		final int marginBottom = 30;
		int padding = 30;
		// Rows shrink to fit 170 pixels, e.g. 8 words give min(30, 170 / 8) = 21. wordsShown must
		// be above 0.
		padding = Math.min(padding, (300 - marginTop - marginBottom) / m_wordsShown_MNEMONIC.length);
			
		// Words alternate between a left column (x 30-119) and a right column (x 121-210),
		// starting from a random side.
		int last = cGame.RandInt(0, 1);
		for (int i = 0; i < wordsShown; i++)
		{
			if (last == 0)
			{
				m_wordsShownX_MNEMONIC[i] = cGame.RandInt(30, 119);
				last = 1;
			}
			else
			{
				m_wordsShownX_MNEMONIC[i] = cGame.RandInt(121, 210);
				last = 0;
			}
			m_wordsShownY_MNEMONIC[i] = marginTop + i * padding;
		}
		
		m_translationX_MNEMONIC = 0;
		// Selection starts on the middle answer, e.g. 5 answers select index 2.
		cGame.game_option_selected = totalAnswers / 2;
	}
	
	static void generateMinigame_MNEMONIC()
	{
		// The level timer is cleared before a new round is built.
		cGame.level_timeCounterMillis = 0;
		resetMinigame_MNEMONIC();
	}
	





	//*******************************************************************************************
	//****************************************************** STATE_MINIGAME_NUMBERS
	//*******************************************************************************************
	static byte[] m_ParamLevel_NUMBERS;
	static byte[] m_ParamTotalNumbers_NUMBERS;
	static byte[] m_ParamVariations_NUMBERS;
}
