import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable
{
	public static int	game_currentGameCategory;	// GAME_CATEGORY_*
	public static int	game_currentGameSelection;	// idGameSelection

	static boolean cheatOn=false;

	public static int	game_currentLanguage;	// LANGUAGE_*

	// Texts buffer
	public static byte[]	load_stringBuffer;

	// Sprites
	public static ASprite[] load_commonSpriteArray;
	public static cStates s_cStates;

	public static int[]	load_varIntArray;

	public static int		timer_currentLimit;
	public static int		timer_timeElapsed;
	public static boolean	timer_stopFlag;

	public static byte		level_initialLevel;
	public static byte		level_currentLevel;

	public static int date_currentDay;
	public static int date_currentHour;
	public static int date_currentYear;
	static String currentDate = "";
	public static int date_currentMonth;
	public static int date_AM_PM;
	public static int input_currentValue;

	public static int softkey_leftText;
	public static int softkey_rightText;
	public static int softkey_currentSelection;

	/**
	 * Save block addressed by fixed byte offsets. The highest here, the int at 774, ends at 777.
	 */
	public static byte[] record_buffData = new byte[782];

	public static int game_countdown_time;
	public static int game_checkanswer_time;
	public static boolean game_ischecking_answer;

	public static int game_sound_played;
	public static int game_option_selected;
	public static Graphics g;
	public static long game_timeDiff;
	static int date_currentHour24;

	public static int game_keyPressedSingle;
	public static int game_keyPressedHeld;
	public static int m_key;

	public static int game_nextSubState;	// The next state after showing the result screen
	public static int game_currentGameMode;	// GAME_MODE_*
	public static boolean	game_currentGameStressingMode;
	public static int game_currentTrainingMode;	// GAME_MODE_BRAIN_TRAINING/GAME_MODE_EXTRA_TRAINING
	public static boolean game_isPlayingTutorialMode;

	public static int game_currentScoreTest[] = new int[5];

	public static int game_overallGameScore;

	public static void CollectionData() {
		if (game_currentGameStressingMode) {
			if (game_currentTrainingMode == 1) {
				SetRecordDataInt(568, game_overallGameScore + GetRecordDataInt(568));
				SetRecordDataShort(566, level_currentLevel + GetRecordDataShort(566));
			} else if (game_currentTrainingMode == 2) {
				SetRecordDataInt(574, game_overallGameScore + GetRecordDataInt(574));
				SetRecordDataShort(572, level_currentLevel + GetRecordDataShort(572));
			}

			// One level byte per stress test, starting at offset 578.
			SetRecordDataByte(578 + cStates.m_currentStressTestGameIndex, level_currentLevel);

			if (!game_isPlayingTutorialMode) {
				m_statsTotalTimePlayed += 60;
			}
		} else if (game_currentGameMode == 0) {
			// Turn the score into a level change; losses count double
			int scoreDiff = (game_overallGameScore - 200) * 75 / 100;
			if (scoreDiff < 0) {
				scoreDiff *= 2;
			}

			// Adding 50 rounds gains to the nearest level, but Java division truncates toward
			// zero. A score of 400 gives (200*75/100+50)/100 = 2. A score of 0 gives -150, doubled
			// to -300, then (-300+50)/100 = -2.
			int levelGain = (scoreDiff + 50) / 100;
			int newLevel = level_initialLevel + levelGain;

			// Clamp to 0..100 before the byte cast, so the stored level never wraps.
			if (newLevel > 100) {
				newLevel = 100;
			}
			if (newLevel < 0) {
				newLevel = 0;
			}

			record_buffData[481 + game_currentGameCategory] = (byte) newLevel;
			game_currentScoreTest[game_currentGameCategory] = game_overallGameScore;

			if (!game_isPlayingTutorialMode) {
				m_statsTotalTimePlayed += 60;
			}
		} else if (!game_isPlayingTutorialMode) {
			// Three games per category across 15 counters; category 2, selection 1 gives 7.
			int gameIndex = game_currentGameCategory * 3 + game_currentGameSelection;

			m_statsTotalTimePlayed += 90;
			m_statsGamesCounters[gameIndex]++;
			m_statsCategoriesCounters[game_currentGameCategory]++;

			// Strict comparison, so on a tie the earlier favourite stays.
			if (m_statsCategoriesCounters[game_currentGameCategory] > m_statsPreferredCategoryCounter) {
				m_statsPreferredCategoryCounter = m_statsCategoriesCounters[game_currentGameCategory];
				m_statsPreferredCategory = game_currentGameCategory;
			}

			if (m_statsGamesCounters[gameIndex] > m_statsPreferredGameCounter) {
				m_statsPreferredGameCounter = m_statsGamesCounters[gameIndex];
				m_statsPreferredGame = gameIndex;
			}
		}

		if (!game_isPlayingTutorialMode) {
			m_statsTotalQuestions += m_statsTotalQuestionsTemp;
			// Totals clamp at zero, so a negative temp value or an int wraparound never leaves a
			// negative stat.
			if (m_statsTotalQuestions < 0) {
				m_statsTotalQuestions = 0;
			}

			m_statsCorrectAnswers += m_statsCorrectAnswersTemp;
			if (m_statsCorrectAnswers < 0) {
				m_statsCorrectAnswers = 0;
			}

			m_statsTotalQuestionsTime += m_statsTotalQuestionsTimeTemp;
			if (m_statsTotalQuestionsTime < 0) {
				m_statsTotalQuestionsTime = 0;
			}

			save_statistics();
		}
	}

	public static void cheatAnswer(int nextSubState) {
		if (cheatOn) {
			if ((game_keyPressedSingle & 0x400) != 0) {
				game_overallGameScore += 2000;
				// Record the boosted score before jumping to sub-state 1.
				CollectionData();
				game_nextSubState = 1;
			}

			if ((game_keyPressedSingle & 0x800) != 0) {
				// Mark the current answer correct and continue to the caller's sub-state.
				level_setAnswer(true);
				game_nextSubState = nextSubState;
			}
		}
	}

	static int	date_currentMinute;

	static String	m_statsStrLastDailyTest;
	static String	m_statsStrGamesToUnlock;
	static String	m_statsStrTimePlayed;
	static String	m_statsStrTotalQuestions;
	static String	m_statsStrSuccessRatio;
	static String	m_statsStrTimePerQuestion;
	static String	m_statsStrPreferredCategory;
	static String	m_statsStrPreferredGame;


	static int		m_statsTotalTimePlayed;
	static int		m_statsTotalQuestions;
	static int		m_statsTotalQuestionsTemp;
	static int		m_statsCorrectAnswers;
	static int		m_statsCorrectAnswersTemp;
	static int		m_statsTotalQuestionsTime;
	static int		m_statsTotalQuestionsTimeTemp;
	static int		m_statsPreferredCategory;
	static int		m_statsPreferredGame;
	static int		m_statsPreferredGameCounter;
	static int		m_statsPreferredCategoryCounter;
	static int[]	m_statsGamesCounters = new int[15];
	static int[]	m_statsCategoriesCounters = new int[5];

	/**********************************************************************************************************************
	Function:
		> date_Initialize

	Description:
		Take the current date and gets its string.

	***********************************************************************************************************************/
	 public static void date_Initialize()
	{
		Calendar calendar = Calendar.getInstance();
		date_currentDay = calendar.get(Calendar.DATE);
		date_currentYear = calendar.get(Calendar.YEAR);
		date_currentMonth = calendar.get(Calendar.MONTH);
		// HOUR is 0..11 and pairs with AM_PM. HOUR_OF_DAY is 0..23.
		date_currentHour = calendar.get(Calendar.HOUR);
		date_currentHour24 = calendar.get(Calendar.HOUR_OF_DAY);
		date_currentMinute = calendar.get(Calendar.MINUTE);
		currentDate = date_getDateString();
		date_AM_PM = calendar.get(Calendar.AM_PM);
	}


	public static void saveLastDate() {
		//get the standard time (long) and store it in 32bits to save record data
		long timeInSeconds = System.currentTimeMillis() / 1000L;
		// The cast keeps the low 32 bits. Seconds fit until they pass Integer.MAX_VALUE.
		int currentTimeInt = (int) timeInSeconds;

		SetRecordDataInt(592, currentTimeInt);
	}


	public static String date_getDateString()
	{
		String dateString = "";
		// Calendar.MONTH is 0-based, so the twelve month names start at string 92.
		String month = getString(load_stringBuffer, 92 + date_currentMonth);
		// An unlisted language leaves the prefix empty, and only " year" is returned.
		switch (game_currentLanguage)
		{
			case 0:
				dateString = month + " " + date_currentDay + ",";
				break;
			case 1:
			case 7:
				dateString = date_currentDay + " " + month;
				break;
			case 2:
			case 3:
				dateString = date_currentDay + ". " +month;
				break;
			case 4:
				dateString = date_currentDay + " de " + month;
				break;
			case 5:
				dateString = date_currentDay + " de " + month;
                break;
			case 6:
				dateString = date_currentDay + " de " + month + ",";
				break;
		}
		return dateString + " " + date_currentYear;
	}

	static int	m_brainFrame;
	static int	m_brainTick;
	static int	m_brainAnimLoops = 2;

	static boolean	m_isInMainMenu;

	static void load_statistics()
	{
		if (GetRecordDataByte(641) == 0) {
			//first time running the game
			m_statsStrLastDailyTest = getString(load_stringBuffer, 621);
		} else {
			// Whole days since the epoch in UTC, minus the day number stored at 774. The result is
			// only meaningful if that slot holds the same kind of count.
			int daysDiff = (int) (System.currentTimeMillis() / 1000 / 60 / 60);
			daysDiff /= 24;
			daysDiff = daysDiff - GetRecordDataInt(774);

			m_statsStrLastDailyTest = new StringBuffer().append(daysDiff)
			.append(" ").append(getString(load_stringBuffer, 619)).toString();
		}

		int count = 0;
		int temp = GetRecordDataInt(541);

		// Counts set bits 0..14 of the unlock mask. A mask of 0b111 gives 3 unlocked and 12 left.
		for (int i = 0; i < 15; i++) {
			count += (temp >> i) & 1;
		}

		m_statsStrGamesToUnlock = "" + (15 - count);


		m_statsTotalTimePlayed = GetRecordDataInt(648);

		m_statsTotalQuestions = GetRecordDataInt(652);

		m_statsCorrectAnswers = GetRecordDataInt(656);

		m_statsTotalQuestionsTime = GetRecordDataInt(660);

		m_statsPreferredCategory = GetRecordDataByte(664);

		m_statsPreferredGame = GetRecordDataByte(665);

		m_statsPreferredGameCounter = GetRecordDataInt(766);
		m_statsPreferredCategoryCounter = GetRecordDataInt(770);

	 	// Each counter is a 4-byte int. Games use 666..725 and categories use 746..765.
	 	for (int i = 0; i < m_statsGamesCounters.length; i++) {
	 		m_statsGamesCounters[i] = GetRecordDataInt(666 + i * 4);
	 	}

	 	for (int i = 0; i < m_statsCategoriesCounters.length; i++) {
	 		m_statsCategoriesCounters[i] = GetRecordDataInt(746 + i * 4);
	 	}

	}

	/**
	 * Offsets must match load_statistics exactly, or the stats load shifted.
	 */
	static void save_statistics() {
		SetRecordDataInt(648, m_statsTotalTimePlayed);
		SetRecordDataInt(652, m_statsTotalQuestions);
		SetRecordDataInt(656, m_statsCorrectAnswers);
		SetRecordDataInt(660, m_statsTotalQuestionsTime);
		SetRecordDataByte(664, m_statsPreferredCategory);
		SetRecordDataByte(665, m_statsPreferredGame);
		SetRecordDataInt(770, m_statsPreferredCategoryCounter);
		SetRecordDataInt(766, m_statsPreferredGameCounter);

	 	for (int i = 0; i < m_statsGamesCounters.length; i++) {
	 		SetRecordDataInt(666 + i * 4, m_statsGamesCounters[i]);
	 	}

	 	for (int i = 0; i < m_statsCategoriesCounters.length; i++) {
	 		SetRecordDataInt(746 + i * 4, m_statsCategoriesCounters[i]);
	 	}
	}

	public static void input_init(int initialValue) {
		input_currentValue = initialValue;
	}

	/**
	 * Appends the pressed digit. If the result reaches limit, it restarts from that digit. With
	 * limit 100, value 45 and key 7, 457 is too big, so the value becomes 7. If several digits are
	 * pressed, the lowest one wins. Returns -1 when no digit is pressed.
	 */
	public static int input_getKeyPressNumericValue(int limit) {
		// digit keys 0..9 are the lowest ten key bits
		int keyMask = 1;

		for (int i = 0; i < 10; i++) {
			if ((game_keyPressedSingle & keyMask) != 0) {
				input_currentValue = (input_currentValue * 10) + i;
				input_currentValue = (input_currentValue < limit) ? (input_currentValue) : i;
				return input_currentValue;
			}
			keyMask <<= 1;
		}

		return -1;
	}

	/**
	 * Digits live in load_varIntArray: month in 3..4, day in 5..6, year in 7..10. pos says which
	 * field was edited.
	 */
	public static void input_validate(int pos) {
		int year = load_varIntArray[7] * 1000 + load_varIntArray[8] * 100 + load_varIntArray[9] * 10 + load_varIntArray[10];
		int month = load_varIntArray[3] * 10 + load_varIntArray[4];
		int day = load_varIntArray[5] * 10 + load_varIntArray[6];

		if (pos < 2) {
			if (month > 12) {
				load_varIntArray[3] = 1;
				load_varIntArray[4] = 2;
			} else if (month <= 0) {
				load_varIntArray[3] = 0;
				load_varIntArray[4] = 1;
			}

			// Changing the month can leave the day past the month's end, so the day is rechecked.
			input_validate(2);
		} else if (pos < 4) {
			if (month == 2) {
				// Gregorian rule: 2000 is a leap year, 1900 is not.
				int limit = ((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0) ? 29 : 28;

				if (day > limit) {
					day = limit;
				} else if (day <= 0) {
					day = 1;
				}
			} else {
				// The range table is indexed month-1, so month must already be 1..12.
				if (day > cStates.userInfo_dayRange[month - 1]) {
					day = cStates.userInfo_dayRange[month - 1];
				} else if (day <= 0) {
					day = 1;
				}
			}

			load_varIntArray[5] = day / 10;
			load_varIntArray[6] = day % 10;
		} else {
			if (year > 2020) {
				load_varIntArray[7] = 2;
				load_varIntArray[8] = 0;
				load_varIntArray[9] = 2;
				load_varIntArray[10] = 0;
			} else if (year < 1901) {
				load_varIntArray[7] = 1;
				load_varIntArray[8] = 9;
				load_varIntArray[9] = 0;
				load_varIntArray[10] = 1;
			}

			// Clamping the year can turn 29 February into a non-leap year. Editing 2012 to 2019
			// with day 29 rechecks the day and clamps it to 28.
			input_validate(2);
		}
	}

	public static void brain_paint(int x, int y, int percent, boolean isAnim) {


		//Calculate is animation is still playing for the brain
		if(isAnim){
			m_brainTick++;

			// The frame advances every fourth call. Each wrap back to frame 0 uses up one of the
			// loops, and after that the still frame 14 is shown. Nothing here resets the loop
			// count.
			if ((m_brainTick % 4) == 0) {
				if (m_brainFrame < load_commonSpriteArray[2].GetAFrames(0)) {
					m_brainFrame++;
					m_brainFrame %= load_commonSpriteArray[2].GetAFrames(0);

					if (m_brainFrame == 0 && m_brainAnimLoops > 0) {
						m_brainAnimLoops--;
					}
				}
			}

			if (m_brainAnimLoops == 0) {
				// Brain image
				load_commonSpriteArray[2].PaintFrame(g, 14, x, y, 0, 0, 0);
			} else {
				load_commonSpriteArray[2].PaintAFrame(g, 0, m_brainFrame, x, y, 0, 0, 0);
			}
		}
		else{
			// still image for the brain
			load_commonSpriteArray[2].PaintFrame(g, 0, x, y, 0, 0, 0);
		}

		// Arm
		if(getCurrentState()!=0){
			// percent 0..100 selects arm frames 3..13. In state 0 it selects 16..22.
			load_commonSpriteArray[2].PaintFrame(g, 3 + (percent / 10), x, y, 0, 0, 0);
		}else{
			//paint the arm of the brain to some default value
			load_commonSpriteArray[2].PaintFrame(g, 16 + (percent / 15), x, y, 0, 0, 0);
		}

		ASprite sprite;
		int paletteIndex;


		if (m_isInMainMenu) {
			sprite = load_commonSpriteArray[3];
			paletteIndex = 5;
		} else {
			sprite = load_commonSpriteArray[0];
			paletteIndex = 6;
		}

		sprite.SetCurrentPalette(paletteIndex);

		// The text shows negative percentages as 0.
		sprite.DrawString(g, "" + ((percent > 0) ? percent : 0) + "%", x, y, 17);
	}

	public static void softkey_init(int leftText, int rightText) {
		softkey_leftText = leftText;
		softkey_rightText = rightText;
		softkey_currentSelection = 0;
	}

	public static int softkey_getCurrentSelection() {
		return softkey_currentSelection;
	}

	public static boolean softkey_update() {
		if ((game_keyPressedSingle | game_keyPressedHeld) != 0) {
			// Returns at the first softkey found, so 0x1000 wins over 0x2000.
			if ((game_keyPressedSingle & 0x1000) != 0) {
				softkey_currentSelection = 1;
				m_key |= GetKeyMask(-22);
				return true;
			}

			if ((game_keyPressedSingle & 0x2000) != 0) {
				softkey_currentSelection = 2;
				m_key |= GetKeyMask(-21);
				return true;
			}
		}

		softkey_currentSelection = 0;
		return false;
	}

	public static void softkey_paint() {
		int sfoffX = 0;
		// Only text ids -1..-4 are painted, as frames 0..3.
		if (softkey_leftText < 0 && softkey_leftText > -5) {
			load_commonSpriteArray[1].PaintFrame(g, -softkey_leftText - 1, 225, 299 - sfoffX - 13, 0, 0, 0);
		}

		if (softkey_rightText < 0 && softkey_rightText > -5) {
			load_commonSpriteArray[1].PaintFrame(g, -softkey_rightText - 1, 0, 299 - sfoffX - 13, 0, 0, 0);
		}
	}

	static boolean m_quizTrueSelected;
	static boolean s_bInQuestion = false;

	 public static boolean NavigateOptions(int navigationType, int optionsCount) {
			if (game_option_selected == -1) {
				// -1 means nothing is selected yet, so start in the middle: 5 options gives 2, 4
				// options gives 1.
				game_option_selected = (optionsCount - 1) / 2;
			}

			if ((game_keyPressedSingle | game_keyPressedHeld) != 0) {
				if (((navigationType == 0) && (game_keyPressedSingle & 0x8010) != 0)
						|| ((navigationType == 1) && (game_keyPressedSingle & 0x4004) != 0)) {
					game_option_selected--;
				} else if (((navigationType == 0) && (game_keyPressedSingle & 0x10040) != 0)
						|| ((navigationType == 1) && (game_keyPressedSingle & 0x20100) != 0)) {

					game_option_selected++;
				}
			 	else if (navigationType == 2 && (game_keyPressedSingle & 0x3ff) != 0) {
						if ((game_keyPressedSingle & 0x1) != 0) {
							game_option_selected = 0;
						} else if ((game_keyPressedSingle & 0x2) != 0) {
							game_option_selected = 1;
						} else if ((game_keyPressedSingle & 0x4) != 0) {
							game_option_selected = 2;
						} else if ((game_keyPressedSingle & 0x8) != 0) {
							game_option_selected = 3;
						} else if ((game_keyPressedSingle & 0x10) != 0) {
							game_option_selected = 4;
						} else if ((game_keyPressedSingle & 0x20) != 0) {
							game_option_selected = 5;
						} else if ((game_keyPressedSingle & 0x40) != 0) {
							game_option_selected = 6;
						} else if ((game_keyPressedSingle & 0x80) != 0) {
							game_option_selected = 7;
						} else if ((game_keyPressedSingle & 0x100) != 0) {
							game_option_selected = 8;
						} else if ((game_keyPressedSingle & 0x200) != 0) {
							game_option_selected = 9;
						}
					}

				// Wraps in both directions: -1 becomes optionsCount-1 and optionsCount becomes 0.
				// A digit past the end also wraps, so 9 with 4 options gives 1.
				game_option_selected = (game_option_selected + optionsCount) % optionsCount;

				// Cheat key check; its body is empty
				if ((timer_currentLimit - timer_timeElapsed / 1000) > 15
						&& (game_keyPressedSingle & 0x40020) == 0
						&& cGame.softkey_getCurrentSelection() == 0
						&& ((navigationType == 0) && (game_keyPressedSingle & 0x8010) == 0
								&& (game_keyPressedSingle & 0x10040) == 0
							|| (navigationType == 1) && (game_keyPressedSingle & 0x4004) == 0
								&& (game_keyPressedSingle & 0x20100) == 0
							|| (navigationType == 2) && (game_keyPressedSingle & 0x3ff) == 0)
						&& cheatOn && cheatOn
						&& (game_keyPressedSingle & 0x400) == 0
						&& (game_keyPressedSingle & 0x800) == 0)
				{
				}
				}

			// Always false. Callers read game_option_selected instead.
			return false;
		}

	public static boolean CheckUserAnswer(int option) {
		boolean answer = (game_option_selected == option);
		level_setAnswer(answer);
		return answer;
	}

	public static void DrawMenuNet() {

	}

	/**
	 * The x and w parameters are not used; the gradient spans y to y+h.
	 */
	public static void DrawIGMenuBG(int x, int y, int w, int h) {
		drawIGMGradient(game_currentGameCategory, y, y + h);
	}

	/**
	 * The else-if chain advances at most one step per call. If a single frame jumps from 5000 to
	 * below 0, the first call plays only the first beep, and it takes five calls to reach zero and
	 * return true.
	 */
	public static boolean UpdateCountDown() {
		game_countdown_time -= game_timeDiff;

		// Sound 3 plays at 4, 3 and 2 seconds left and sound 4 at 1 second. game_sound_played
		// counts 0..4 so each plays once.
		if (game_countdown_time <= 4000 && game_sound_played == 0)	{
			PlaySound(3);
			game_sound_played = 1;
		}	else if (game_countdown_time <= 3000 && game_sound_played == 1) {
			PlaySound(3);
			game_sound_played = 2;
		}	else if (game_countdown_time <= 2000 && game_sound_played == 2) {
			PlaySound(3);
			game_sound_played = 3;
		}	else if (game_countdown_time <= 1000 && game_sound_played == 3) {
			PlaySound(4);
			game_sound_played = 4;
		}	else if (game_countdown_time <= 0) {
			// Reset the countdown state so the next countdown starts clean.
			game_countdown_time = 0;
			game_sound_played = 0;
			timer_stopFlag = false;
			return true;
		}

		return false;
	}

	public static boolean UpdateCheckAnswer() {
		// Stays true for the 2000 ms hold, then clears on the call that returns true.
		game_ischecking_answer = true;
		game_checkanswer_time += game_timeDiff;

		if(game_checkanswer_time >= 2000) {
			game_checkanswer_time = 0;
			game_ischecking_answer = false;
			return true;
		}

		return false;
	}


	/**
	 * Categories 0..4 map to bytes 585..589. Anything else gives -1.
	 */
	public static int GetCategoryRecordIndex(int category) {
		switch (category) {
		case 0:
			return 585;
		case 1:
			return 586;
		case 2:
			return 587;
		case 3:
			return 588;
		case 4:
			return 589;
		default:
			return -1;
		}
	}

	public static void AddPlayTimeForCurrentCategory() {
		int index = GetCategoryRecordIndex(game_currentGameCategory);
		SetRecordDataByte(index, GetRecordDataByte(index) + 1);
		// The counter is written before the record is saved, so the save includes it.
		SaveLoadRecord(true);
		ASprite.Gc();
	}

	public static int GetCategoryPlayTimes(int category) {
		return GetRecordDataByte(GetCategoryRecordIndex(category));
	}


}
