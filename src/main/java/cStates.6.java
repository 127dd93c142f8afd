public final class cStates {
	// Record screen: sets up its statistics, processes input each tick, and paints its pages.
	public static void game_handleMessage_STATE_MYRECORD(int msg) {
		if(msg == 0) {
			myRecordStarFrame = 0;
			m_currentPage = 0;
			m_strUserName = cGame.GetRecordPlayerName(7);
			// Reads field 5 of a 6-int entry starting at 481, with the entry index taken from
			// offset 535; for index 2 that is offset 498.
			brainCapacity = cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5];
			// Rank is (brainCapacity + 1) / 5 - 1 in integer math, so 4 gives 0, 9 gives 1, and
			// anything below 4 gives -1, which the rank page shows as string 621.
			m_currentRank = (brainCapacity + 1) / 5 - 1;
			cGame.date_Initialize();
			cGame.load_statistics();
			cGame.m_statsStrTotalQuestions = "" + cGame.m_statsTotalQuestions;
			// Total seconds to hh:mm:ss; 3725 gives "01:02:05". Hours are padded only below 10 and
			// are never capped.
			int hours = cGame.m_statsTotalTimePlayed / 3600;
			int minutes = cGame.m_statsTotalTimePlayed % 3600 / 60;
			int seconds = cGame.m_statsTotalTimePlayed % 3600 % 60;
			cGame.m_statsStrTimePlayed = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
			// Integer percentage, truncated: 7 correct of 9 gives "77%".
			cGame.m_statsStrSuccessRatio = (cGame.m_statsTotalQuestions == 0) ? "0%" : ((cGame.m_statsCorrectAnswers * 100) / cGame.m_statsTotalQuestions) + "%";
			// Average time per question in milliseconds, split into whole seconds and remainder;
			// both are 0 when no questions were answered, avoiding a division by zero.
			int qt0 = (cGame.m_statsTotalQuestions == 0) ? 0 : cGame.m_statsTotalQuestionsTime / cGame.m_statsTotalQuestions / 1000;
			// The millisecond remainder is not zero-padded; an average of 2500 ms prints as
			// "2,500".
			int qt1 = (cGame.m_statsTotalQuestions == 0) ? 0 : cGame.m_statsTotalQuestionsTime / cGame.m_statsTotalQuestions % 1000;
			cGame.m_statsStrTimePerQuestion = ((cGame.m_statsTotalQuestions == 0) ? "0" : ("" + qt0 + "," + qt1)) + " " + cGame.getString(cGame.load_stringBuffer, 620);
			cGame.m_statsStrPreferredCategory = (cGame.m_statsPreferredCategoryCounter == 0) ? cGame.getString(cGame.load_stringBuffer, 621) : cGame.getString(cGame.load_stringBuffer, 58 + cGame.m_statsPreferredCategory);
			cGame.m_statsStrPreferredGame = (cGame.m_statsPreferredGameCounter == 0) ? cGame.getString(cGame.load_stringBuffer, 621) : cGame.getString(cGame.load_stringBuffer, 0 + cGame.m_statsPreferredGame);
			// Labels and values must share an index; page 0 shows indices 0..4 and page 1 shows
			// 5..7, so the index order sets the display order.
			m_strStatsFields = new String[8];
			m_strStatsFields[0] = cGame.getString(cGame.load_stringBuffer, 611);
			m_strStatsFields[2] = cGame.getString(cGame.load_stringBuffer, 612);
			m_strStatsFields[1] = cGame.getString(cGame.load_stringBuffer, 613);
			m_strStatsFields[5] = cGame.getString(cGame.load_stringBuffer, 614);
			m_strStatsFields[6] = cGame.getString(cGame.load_stringBuffer, 615);
			m_strStatsFields[7] = cGame.getString(cGame.load_stringBuffer, 616);
			m_strStatsFields[3] = cGame.getString(cGame.load_stringBuffer, 617);
			m_strStatsFields[4] = cGame.getString(cGame.load_stringBuffer, 618);
			m_strStatsValues = new String[8];
			m_strStatsValues[0] = cGame.m_statsStrLastDailyTest;
			m_strStatsValues[2] = cGame.m_statsStrGamesToUnlock;
			m_strStatsValues[1] = cGame.m_statsStrTimePlayed;
			m_strStatsValues[5] = cGame.m_statsStrTotalQuestions;
			m_strStatsValues[6] = cGame.m_statsStrSuccessRatio;
			m_strStatsValues[7] = cGame.m_statsStrTimePerQuestion;
			m_strStatsValues[3] = cGame.m_statsStrPreferredCategory;
			m_strStatsValues[4] = cGame.m_statsStrPreferredGame;
			cGame.load_varIntArray = new int[3];
			cGame.load_varStringArray = new String[16];
			cGame.softkey_init(-2, -3);
			cGame.menu_init(0, 4, 0, 255);
			 m_subState = 0;
		}
		if(msg == 1) {
			m_myRecordTicks++;
			cGame.date_Initialize();
			cGame.game_currentSubState = cGame.game_nextSubState;
			cGame.softkey_update();
			switch (m_subState) {
				case 0:
					cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 623);
					cGame.load_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 23);
					cGame.load_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 624);
					cGame.load_varStringArray[7] = cGame.getString(cGame.load_stringBuffer, 31);
					cGame.softkey_init(-2, -3);
					m_subState = 1;
					break;
				case 1:
					// Read before menu_update, so a selection acts on the item highlighted before
					// this tick's update; paint also highlights this item.
					curItem = cGame.menu_currentItem;
					if(cGame.menu_update()) {
						cGame.PlaySound(3);
						if (curItem == 1) {
							cGame.deckState(8);
						} else if (curItem == 3) {
							cGame.deckState(9);
						} else if (curItem == 2) {
							m_subState = 2;
							cGame.softkey_init(-2, -5);
						} else if (curItem == 0) {
							m_subState = 3;
							cGame.softkey_init(-2, -5);
						}
					} else if(cGame.softkey_currentSelection == 1) {
						cGame.game_nextSubState = 0;
						cGame.undeckState();
					}
					break;
				case 2:
					if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) != 0) {
						if((cGame.game_keyPressedSingle&0x8010) != 0) {
							cGame.PlaySound(1);
							m_currentPage--;
						} else if((cGame.game_keyPressedSingle&0x10040) != 0) {
							cGame.PlaySound(1);
							m_currentPage++;
						}
					}
					// Two stats pages; stepping past either end wraps to the other.
					if(m_currentPage > 1) {
						m_currentPage = 0;
					} else if(m_currentPage < 0) {
						m_currentPage = 1;
					}
					if(cGame.softkey_currentSelection == 1) {
						m_subState = 0;
					}
					break;
				case 3:
					// Only with cheats on; the rank can drop to -1 and rise to 19, keeping string
					// 470 + rank within 470..489.
					if(cGame.cheatOn && ((cGame.game_keyPressedSingle&0x8010) != 0 || (cGame.game_keyPressedSingle&0x10040) != 0)) {
						if((cGame.game_keyPressedSingle&0x8010) != 0) {
							if(m_currentRank >= 0) {
								m_currentRank--;
							}
						} else if((cGame.game_keyPressedSingle&0x10040) != 0) {
							if(m_currentRank < 19) {
								m_currentRank++;
							}
						}
						// Clearing every key field consumes the press.
						cGame.game_keyPressedHeld = 0;
						cGame.game_keyPressedSingle = 0;
						cGame.game_keyRepeatCount = 0;
						cGame.game_lastKeyPressed = 0;
						cGame.game_keyReleased = 0;
						cGame.game_keyPressed = 0;
					} else if(cGame.softkey_currentSelection == 1) {
						m_subState = 0;
					}
					break;
			}
		}
		if(msg == 2) {
			cGame.render_drawTopBar(0, false);
			cGame.g.setClip(0, 0, 240, 300);
			final int headery = 8;
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate, 238, headery, 24);
			cGame.g.setClip(0, 25, 240, 275);
			drawMascotGradient(cGame.g, 12254207, 3187197, 0, 300, 10);
			drawDialogBg(9151709, 27, 64, false);
			// Frame 0 from 07:00 to 19:59, frame 1 otherwise.
			cGame.load_commonSpriteArray[16].PaintFrame(cGame.g, (7 <= cGame.date_currentHour24 && cGame.date_currentHour24 < 20) ? 0 : 1, 7, 28, 0, 0, 0);
			// The colon shows for 9 ticks and hides for 9 in each 18-tick cycle; minutes are
			// zero-padded, hours are not.
			m_strTime = cGame.date_currentHour24 + ((m_myRecordTicks % 18 < 9) ? ":" : " ") + ((cGame.date_currentMinute < 10) ? "0" + cGame.date_currentMinute : "" + cGame.date_currentMinute);
			cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strTime, 48, 45, 6);
			switch (m_subState) {
				case 0:
					// Menu labels are filled on the first update tick, so nothing extra is drawn
					// yet.
					break;
				case 1:
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 21), 235, 45, 10);
					int bgy = 130;
					int x1 = 0;
					int y1 = 0;
					// Four buttons at y 130, 166, 202 and 238.
					for (int k = 0; k < 4; k++) {
						if(k == curItem) {
							cGame.render_drawSmallButton(120, bgy, 0, true);
						} else {
							cGame.render_drawSmallButton(120, bgy, 5, false);
						}
						x1 = 0;
						y1 = 0;
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4+k], 120 + x1, bgy + 5 + y1, 17);
						bgy += 36;
				 	}
					break;
				case 2:
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 624), 235, 45, 10);
					int y12 = 0;
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, "" + (m_currentPage + 1) + " / " + 2, 120, 290, 3);
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3, 95, 290, -1, 0, 8);
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 145, 290, 1, 0, 8);
					int y2 = 84;
					int x2 = 4;
					if(m_currentPage == 0) {
						for (int i = 0; i < 5; i++) {
							// Extra 20 px gap before the fourth entry on page 0.
							if(i == 3) {
								y2 += 20;
							}
							cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsFields[i], x2, y2, 20);
							y2 += 20;
							cGame.load_commonSpriteArray[0].SetCurrentPalette(8);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsValues[i], x2, y2, 20);
							y2 += ASprite._text_h + cGame.load_commonSpriteArray[0].GetLineSpacing() + 5;
						}
					} else if(m_currentPage == 1) {
						for (int i = 5; i < 8; i++) {
							cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsFields[i], x2, y2, 20);
							y2 += 20;
							cGame.load_commonSpriteArray[0].SetCurrentPalette(8);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsValues[i], x2, y2, 20);
							y2 += ASprite._text_h + cGame.load_commonSpriteArray[0].GetLineSpacing() + 5;
						}
					}
					break;
				case 3:
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 623), 235, 45, 10);
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strUserName, 120, 89, 17);
					String mystr = "";
					if(m_currentRank < 0) {
						mystr = cGame.getString(cGame.load_stringBuffer, 622) + "|" + cGame.getString(cGame.load_stringBuffer, 621);
					} else {
						mystr = cGame.getString(cGame.load_stringBuffer, 622) + "|" + cGame.getString(cGame.load_stringBuffer, m_currentRank + 470) ;
					}
					cGame.load_commonSpriteArray[0].DrawPage(cGame.g, mystr, 120, 211, 234, 300, 0, true);
					break;
			}
			cGame.softkey_paint();
		}
	}

	static int myRecordStarFrame = 0;
	static int m_myRecordTicks;
	static int m_subState;
	public static int curItem;
	static int m_currentPage;
	static String m_strTime = "";
	static String m_strUserName;
	static int brainCapacity;
	static int m_currentRank;
	static String[] m_strStatsFields;
	static String[] m_strStatsValues;
	
}
