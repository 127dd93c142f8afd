import javax.microedition.lcdui.Image;

// Main menu state: menu setup, training and stress-test selection, game launch and the menu painting.
public final class cStates {

	public static int load_lastCategory;
	static int cheatFlag;
	/**
	 * All four progress bits are set; reaching this value toggles cheat mode.
	 */
	static int cheatOnTag = 15;
	// Key sequence that toggles the cheat mode; cheatTag holds the progress bits reached after each key.
	static int[] cheatCode = { 2, 2, 8, 64, 512 };
	static int[] cheatTag = { 0, 1, 3, 7, 15 };
	static int cheatDelay = 0;
	static int wichIGP = 0;

	public static int dialog_ok;

	public static int dialog_DisplayMessage;

	public static int userInfo_nextState = -1;
	static Image newArrow;

	static boolean isExitDialogOpen = false;
	static boolean m_showGlowingBrain;
	static int recordDataAutority;
	static int recordDataPhysical;
	static int stressGrade;

	/**
	 * Entries are game ids in the 15 + category * 3 + selection form. So 24 is category 3, first
	 * game, and 29 is category 4, third game.
	 */
	static int[] m_authorityStressGameList = { 15, 24 };
	static int[] m_physicalStressGameList = { 29, 20, 17 };
	static int[] m_currentStressList;
	static int m_difficultyReturnState;
	static int m_deltaIconFx;

	static int m_categoryIndex = 0;
	static boolean m_isSelectingNormal;
	static boolean m_isStressAuthoritySelected;
	static int m_GameToLaunch;
	static boolean m_greetingDone;
	static int m_currentStressTestGameIndex;
	static boolean bFromIntro = false;

	/**
	 * Main menu handler: type 0 initialises, type 1 runs one update of the current substate, type
	 * 2 paints. game_nextSubState becomes current at the start of each update, so a change made in
	 * one frame takes effect on the next.
	 */
	public static void game_handleMessage_STATE_MAINMENU(int type) {
		if (type == 0) {
			cGame.load_bgSpriteArray[0].SetCurrentPalette(0);
			cGame.load_varIntArray = new int[3];
			cGame.load_varStringArray = new String[16];
			cGame.game_nextSubState = 0;
			cGame.game_currentGameCategory = 6;
			load_lastCategory = cGame.game_currentGameCategory;
			cGame.softkey_init(-5, -3);
			cGame.date_Initialize();
			// The start sound plays unless the last state was 44; bFromIntro forces it anyway and
			// is cleared once used.
			if (cGame.getLastState() != 44 || bFromIntro == true) {
				bFromIntro = false;
				cGame.PlaySound(0);
			}
			cGame.game_skipQuiz = false;

			cGame.NewMascot_Reset();

			// The mascot starts at y 418 and slides up to 265.
			cGame.NewMascot_setGradient(224, 283);
			cGame.NewMascot_SetPosition(30, 418);
			cGame.NewMascot_SetTargetPosition(30, 265);

			cGame.NewMascot_AddAnimation(0, 1);
			cGame.NewMascot_AddAnimation(3, 1);
			cGame.NewMascot_AddAnimation(0, 0);
			cGame.NewMascot_Rewind();

			cGame.NewMascot_setTitleStyle(cGame.load_commonSpriteArray[0], 10);
			cGame.game_isPlayingTutorialMode = false;
			cGame.game_currentTrainingMode = 0;
			cGame.game_currentGameStressingMode = false;
			m_greetingDone = false;
		}

		if (type == 1) {
			cGame.game_currentSubState = cGame.game_nextSubState;
			cGame.NewMascot_updatePosition();
			cGame.softkey_update();

			switch (cGame.game_currentSubState) {
			case 0: {
				cGame.softkey_init(-5, -3);

				// The sixth byte of a 6-byte entry chosen by byte 535. For example, 535 holding 2
				// reads byte 481 + 12 + 5 = 498.
				cGame.game_brainCapacity = cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5];
				// 0x7ff & ~6 is 0x7f9, which clears bits 1 and 2 of the item mask until record
				// byte 646 is 1.
				int mMItem_mask = 0x7ff & ~6;
				if (cGame.GetRecordDataByte(646) == 1) {
					mMItem_mask = 0x7ff;
				}
				// The item count drops by one for each unavailable IGP entry. The strings below
				// are packed in the same order from index 4, so with both entries present they
				// fill slots 4 to 13 of the 16.
				cGame.menu_init(0, 10 - (IGP.IsAvailable() == true ? 0 : 1) - (IGP.isGLiveAvailable() == true ? 0 : 1), 0, mMItem_mask);
				int lang_choice = 0;
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 15);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 20);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 21);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 711);

				if (IGP.IsAvailable() == true) {
					cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 312);

					if (IGP.isGLiveAvailable() == true) {

						cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 311);
					}
				}
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 24);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 25);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 29);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 291);
				// Slot 2 holds the label shown for locked games in substate 10. Slot 3 holds the
				// greeting and slot 1 the chosen game name.
				cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 324);
				// First small-button item shown; items 0 and 1 are drawn as big buttons.
				cGame.load_varIntArray[0] = 2;

				cGame.NewMascot_setVisible(false);
				if (cGame.game_destinationState == 2) {
					cGame.deckState(12);
				} else if (cGame.game_afterSplash == true
						&& cGame.record_buffData[584] == 0) {
					cGame.game_nextSubState = 14;
					cGame.load_varStringArray[3] = cGame.GenerateGreet();
					cGame.load_varIntArray[1] = 0;
					cGame.game_afterSplash = false;
				}

				else {
					cGame.game_nextSubState = 1;
				}
				cGame.question_textScroll = 0;
				break;
			}
			case 1: {
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
					for (int j = 1; j <= 4; j++) {
						// A key advances the sequence only when the progress bits already equal
						// the previous tag, so steps must come in order. The sequence starts at
						// index 1 and cheatCode[0] is never tested. A wrong key leaves the
						// progress unchanged. Several steps can advance in one frame if the
						// pressed bits cover consecutive codes.
						if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)
								& cheatCode[j]) != 0
								&& (cheatFlag & cheatTag[j]) == cheatTag[j - 1]) {
							cheatFlag = cheatTag[j];

							// These writes happen on every toggle, whether cheatOn turns on or
							// off. Int 541 becomes -1, so every category's bits read as set in
							// substate 10. Both stress bytes become 255 and the menu mask is
							// widened to all 11 bits.
							if (cheatFlag == cheatOnTag) {

								cGame.cheatOn = !cGame.cheatOn;

								cGame.SetRecordDataInt(541, -1);
								cGame.SetRecordDataByte(545, 255);
								cGame.SetRecordDataByte(546, 255);
								cGame.SetRecordDataByte(646, 1);
								cGame.menu_init(
										0,
										10
												- (IGP.IsAvailable() == true ? 0
														: 1) - (IGP.isGLiveAvailable() == true ? 0
														: 1), 0,
										2047);

								for (int k = 0; k < 4; k++) {
									cGame.SetRecordDataByte(585 + k, 15);
								}

								cheatFlag = 0;
								// Shows the on/off banner for 10 painted frames. It rises from y
								// 300 to 291 as cheatDelay counts down.
								cheatDelay = 10;
							}
						}
					}
				}
				// With IGP unavailable neither IGP string is added, so visible item 4 becomes 6
				// and visible 7 becomes 9. With only GLive missing, visible 5 becomes 6.
				int i = cGame.menu_currentItem;

				// Map the visible menu position to the full item list when the IGP entries are hidden.
				if (IGP.IsAvailable() == true) {
					if (IGP.isGLiveAvailable() == false && i >= 5) {
						i++;
					}
				} else {
					if (i >= 4) {
						i++;
					}
					if (i >= 5) {
						i++;
					}
				}

				// A closed dialog reports through dialog_ok, which is reset to 0 so the answer is
				// handled once. Only the value 2 on the exit item clears bit 0 of game_appStatus.
				if (dialog_ok > 0) {
					if (i == 9) {
						isExitDialogOpen = false;
					}
					if (dialog_ok == 2 && i == 9) {
						cGame.game_appStatus &= ~1;
						cGame.StopSounds();
					}
					dialog_ok = 0;

					cGame.softkey_init(-5, -3);
				} else {
					if (cGame.menu_update()) {
						// The two IGP entries get no confirm sound here.
						if (i != 4) {
							if (i != 5) {

								cGame.PlaySound(3);
							}
						}

						if (i == 0) {
							// With byte 646 at 1 the player goes straight to substate 4. Otherwise
							// an empty name, byte 13 at 2 or short 14 at 1900 sends the player to
							// substate 15 first.
							if (cGame.GetRecordDataByte(646) == 1) {
								cGame.game_nextSubState = 4;
							} else if (cGame.GetRecordPlayerName(7).length() == 0
									|| cGame.GetRecordDataByte(13) == 2
									|| cGame.GetRecordDataShort(14) == 1900) {
								cGame.game_nextSubState = 15;
								cGame.question_textScroll = 0;
								cGame.softkey_init(-5, -5);
							} else {
								startTutorial();
							}

						}

						else if (i == 1) {
							cGame.PlaySound(3);
							cGame.game_currentGameMode = 1;
							cGame.game_nextSubState = 6;
						}

						else if (i == 2) {
							cGame.deckState(1000);
						}

						else if (i == 4) {

							wichIGP = 1;

							cGame.pushState(56, false);
							cGame.pushState(6, true);
							cGame.popState();
						}

						else if (i == 5) {

							wichIGP = 2;

							cGame.pushState(56, false);
							cGame.pushState(6, true);
							cGame.popState();
						}

						else if (i == 3) {
							cGame.softkey_init(-2, -3);
							cGame.pushState(57, true);
							cGame.pushState(6, true);
							cGame.popState();

							if (cGame.interactant.isLoggedIn())
								cGame.setOnlineState(6);
							else
								cGame.setOnlineState(5);
						}

						else if (i == 6) {
							cGame.deckState(12);
							cGame.question_textScroll = 0;
						}

						else if (i == 7) {
							cGame.deckState(11);
						}

						else if (i == 8) {
							cGame.deckState(10);
						}

						else if (i == 9) {
							System.out.println("This is Exit conformation ");
							cGame.StopSounds();
							isExitDialogOpen = true;
							dialog_DisplayMessage = 292;
							cGame.deckState(41);

						}
					}

				}

				break;
			}
			case 2:
				cGame.game_currentGameCategory = 0;

				loadBackgroundImage();
				m_isStressAuthoritySelected = false;

				cGame.question_textScroll = 0;
				cGame.NewMascot_setVisible(true);
				if (m_isSelectingNormal == true) {
					cGame.NewMascot_setText("",
							cGame.getString(cGame.load_stringBuffer, 605));
				} else {
					if (m_isStressAuthoritySelected == true) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 606));
					} else {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 607));
					}
				}

				cGame.game_nextSubState = 3;
				cGame.softkey_init(-2, -3);
				// These bytes gate the two stress categories and serve as the menu mask in
				// substate 8.
				recordDataAutority = cGame.GetRecordDataByte(545);
				recordDataPhysical = cGame.GetRecordDataByte(546);
				cGame.question_textScroll = 0;
				break;

			case 3:

				if (m_isSelectingNormal == true) {
					cGame.game_currentTrainingMode = 0;
				} else {
					if (m_isStressAuthoritySelected == true) {
						cGame.game_currentTrainingMode = 1;
					} else {
						cGame.game_currentTrainingMode = 2;
					}
				}

				if (cGame.softkey_currentSelection == 1) {

					cGame.game_nextSubState = 6;
				} else if (m_isSelectingNormal == true) {

					if ((cGame.game_keyPressedSingle & 0x10040) != 0) {
						if (++m_categoryIndex > 5) {
							m_categoryIndex = 0;
						}
						// 47 starts the slide about one icon slot (46 pixels) away.
						m_deltaIconFx = 47;

						cGame.PlaySound(1);
					} else if ((cGame.game_keyPressedSingle & 0x8010) != 0) {
						m_deltaIconFx = -47;
						if (--m_categoryIndex < 0) {
							m_categoryIndex = 5;
						}
						cGame.PlaySound(1);
					} else {
						// Halve the slide offset each frame. Arithmetic shift rounds negatives
						// down, so -1 >> 1 stays -1; the increment lets negative offsets reach
						// zero. For example -47 goes -23, -11, -5, -2, 0, while 47 goes 23, 11, 5,
						// 2, 1, 0.
						m_deltaIconFx >>= 1;
						if (m_deltaIconFx < 0) {
							m_deltaIconFx++;
						}
					}

					if ((cGame.game_keyPressedSingle & 0x40020) != 0
							|| cGame.softkey_currentSelection == 2) {
						cGame.PlaySound(3);
						onCategoryChosen();
					}
				} else {
					// A stress category can be chosen only when its record byte, 545 or 546, is
					// nonzero.
					if ((cGame.game_keyPressedSingle & 0x8010) != 0
							&& recordDataAutority != 0) {
						cGame.PlaySound(1);
						m_isStressAuthoritySelected = true;
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 606));
					} else if ((cGame.game_keyPressedSingle & 0x10040) != 0
							&& recordDataPhysical != 0) {
						cGame.PlaySound(1);
						m_isStressAuthoritySelected = false;
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 607));
					} else if ((cGame.game_keyPressedSingle & 0x40020) != 0
							|| cGame.softkey_currentSelection == 2) {
						if (m_isStressAuthoritySelected == true) {
							m_currentStressList = m_authorityStressGameList;
						} else {
							m_currentStressList = m_physicalStressGameList;
						}
						cGame.game_nextSubState = 8;
						cGame.PlaySound(3);
					}
				}
				break;
			case 4: {
				cGame.menu_init(0, 2, 0, 255);
				cGame.load_varStringArray[4 + 0] = cGame.getString(
						cGame.load_stringBuffer, 633);
				cGame.load_varStringArray[4 + 1] = cGame.getString(
						cGame.load_stringBuffer, 634);
				cGame.question_textScroll = 0;

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 632));

				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 5;
				cGame.game_currentTrainingMode = 0;
				byte lastTestIndex = cGame.GetRecordDataByte(565);
				// The shift applies to the sum, since + binds tighter than >>. This gives 100
				// minus the average of the two bytes for the last test, so 60 and 80 give 30.
				stressGrade = 100 - (cGame.GetRecordDataByte(547 + lastTestIndex) + cGame.GetRecordDataByte(556 + lastTestIndex) >> 1);
				cGame.question_textScroll = 0;
				break;
			}
			case 5:
				if (cGame.menu_update()) {
					cGame.PlaySound(3);
					// Blocks this thread for half a second when sound is on, before switching
					// state. An interrupt is ignored.
					if (cGame.m_bSoundsOn == true) {

						try {
							Thread.sleep(500L);
						} catch (Exception exception) {
						}
					}
					if (cGame.menu_currentItem == 0) {
						cGame.game_currentGameMode = 0;
						cGame.game_currentGameCategory = -1;

						cGame.timer_init(1, 60);

						cGame.pushState(7, false);
						cGame.popState();
					} else {
						cGame.game_currentGameMode = 0;
						m_currentStressTestGameIndex = -1;
						cGame.timer_init(1, 60);
						// A stress run starts at game index -1 with the record fields at 566 to
						// 575 cleared.
						cGame.game_currentGameStressingMode = true;
						cGame.SetRecordDataInt(568, 0);
						cGame.SetRecordDataShort(566, 0);
						cGame.SetRecordDataInt(574, 0);
						cGame.SetRecordDataShort(572, 0);
						cGame.pushState(100, true);
						cGame.popState();
					}
				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 0;
				}
				break;
			case 6:
				cGame.menu_init(0, 2, 0, 255);
				cGame.load_varStringArray[4 + 0] = cGame.getString(
						cGame.load_stringBuffer, 601);
				cGame.load_varStringArray[4 + 1] = cGame.getString(
						cGame.load_stringBuffer, 602);

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 632));

				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 7;
				cGame.game_currentTrainingMode = 0;
				cGame.question_textScroll = 0;
				break;
			case 7:
				if (cGame.menu_update()) {
					m_isSelectingNormal = (cGame.menu_currentItem == 0);
					cGame.game_nextSubState = 2;
					cGame.PlaySound(3);
				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 0;
				}
				break;
			case 8: {

				cGame.game_nextSubState = 8;

				// The unlock byte of the chosen stress category becomes the item mask.
				int iCategory = m_currentStressList == m_authorityStressGameList ? recordDataAutority
						: recordDataPhysical;
				cGame.menu_init(0, m_currentStressList.length, 0, iCategory);

				for (int i = 0; i < m_currentStressList.length; i++) {
					// Game name strings sit at id - 15, so game 20 uses string 5.
					cGame.load_varStringArray[4 + i] = cGame.getString(
							cGame.load_stringBuffer, 0 + (m_currentStressList[i] - 15));
				}

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 71));
				cGame.softkey_init(-2, -3);
				cGame.game_currentGameCategory = 0;
				loadBackgroundImage();
				cGame.game_nextSubState = 9;
				cGame.question_textScroll = 0;
				break;
			}
			case 9:
				if (cGame.menu_update()) {
					cGame.PlaySound(3);

					int iSelection = cGame.menu_currentItem;
					cGame.game_nextSubState = 12;
					cGame.game_currentGameCategory = getGameCategory(m_currentStressList[iSelection]);

					m_GameToLaunch = m_currentStressList[iSelection];
					// The remainder gives the position within the category's three games, so game
					// 29 gives 14 % 3 = 2.
					cGame.game_currentGameSelection = (m_GameToLaunch - 15) % 3;

					loadBackgroundImage();

				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 2;
				}
				break;
			case 10: {

				// Three unlock bits per category.
				int iLocked = cGame.GetRecordDataInt(541) >> cGame.game_currentGameCategory * 3 & 0xf;
				cGame.menu_init(0, 3, 0, iLocked);

				cGame.load_varStringArray[4 + 0] =
						cGame.load_varStringArray[2];
				cGame.load_varStringArray[4 + 1] =
						cGame.load_varStringArray[2];
				cGame.load_varStringArray[4 + 2] =
						cGame.load_varStringArray[2];
				if ((iLocked & 1) != 0) {
					cGame.load_varStringArray[4 + 0] = cGame.getString(cGame.load_stringBuffer,
							cGame.game_currentGameCategory * 3 + 0);
				}
				if ((iLocked & 2) != 0) {
					cGame.load_varStringArray[4 + 1] = cGame.getString(cGame.load_stringBuffer,
							cGame.game_currentGameCategory * 3 + 0 + 1);
				}
				if ((iLocked & 4) != 0) {
					cGame.load_varStringArray[4 + 2] = cGame.getString(cGame.load_stringBuffer,
							cGame.game_currentGameCategory * 3 + 0 + 2);
				}

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, (iLocked & 0x07) == 0x07 ? 71 : 174));
				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 11;
				cGame.question_textScroll = 0;
				break;
			}
			case 11:

				if (cGame.menu_update()) {
					cGame.PlaySound(3);
					cGame.game_currentGameSelection = cGame.menu_currentItem;
					cGame.load_varStringArray[1] =
							cGame.load_varStringArray[4 + cGame.game_currentGameSelection];
					// Game ids are 15 + category * 3 + selection, so category 2, game 1 gives 22.
					// Substates 8, 9 and 12 undo this with id - 15.
					m_GameToLaunch = 15 + cGame.game_currentGameCategory
							* 3 + cGame.game_currentGameSelection;
					cGame.game_nextSubState = 12;

				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 2;
				}
				break;
			case 12:
				cGame.menu_init(0, 3, 0, 0x00ff);
				cGame.load_varStringArray[4 + 0] = cGame.getString(
						cGame.load_stringBuffer, 75);
				cGame.load_varStringArray[4 + 1] = cGame.getString(
						cGame.load_stringBuffer, 76);
				cGame.load_varStringArray[4 + 2] = cGame.getString(
						cGame.load_stringBuffer, 77);

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetTargetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 73));

				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 13;
				cGame.question_textScroll = 0;

				break;
			case 13:
				if (cGame.menu_update()) {
					cGame.timer_init(1, 90);
					cGame.game_currentGameDifficulty = cGame.menu_currentItem;
					cGame.pushState(m_GameToLaunch, true);
					cGame.pushState(13, true);
					cGame.pushState(6, true);
					cGame.popState();
					cGame.PlaySound(3);
					if (cGame.m_bSoundsOn == true) {

						try {
							Thread.sleep(500L);
						} catch (Exception exception) {
						}
					}
				} else if (cGame.softkey_currentSelection == 1) {
					if (m_isSelectingNormal == true) {
						cGame.game_nextSubState = m_difficultyReturnState;
					} else {
						cGame.game_nextSubState = 8;
					}
				}
				break;
			case 14:
				// load_varIntArray[1] marks the greeting as set up, so this block runs on the
				// first frame only; substate 0 resets it to 0.
				if (cGame.load_varIntArray[1] == 0) {
					cGame.NewMascot_setVisible(true);
					if (cGame.GetRecordDataByte(646) == 1) {
						cGame.NewMascot_setText("", cGame.load_varStringArray[3]);
					} else {
						cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 630));
					}

					cGame.NewMascot_SetPosition(30, 418);
					cGame.NewMascot_SetTargetPosition(30, 265);

					cGame.load_varIntArray[1]++;
				}

				// Without byte 646 at 1 the greeting takes two presses: the first swaps in string
				// 631 and the second returns to the menu. Held keys count as presses.
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
					if (cGame.GetRecordDataByte(646) == 1 || m_greetingDone == true) {
						cGame.NewMascot_setVisible(false);
						cGame.game_nextSubState = 1;
					} else {
						cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 631));
						m_greetingDone = true;
					}
				}
				break;
			case 15:
				// Checks go in order, and the first matching field picks the next substate.
				startTutorial();

				if (cGame.GetRecordPlayerName(7).length() == 0) {
					cGame.game_nextSubState = 0;
				} else if (cGame.GetRecordDataByte(13) == 2) {
					cGame.game_nextSubState = 2;
				} else if (cGame.GetRecordDataShort(14) == 1900) {
					cGame.game_nextSubState = 4;
				}
				userInfo_nextState = -2;
				break;

			default:
				break;
			}

		}

		if (type == 2) {

			// Nothing is painted while a destination state is pending or during substate 15.
			if (cGame.game_destinationState > 0 || cGame.game_currentSubState == 15) {
			} else {
				int size = cGame.menu_itemCount;
				int position = cGame.menu_currentItem;
				int topBarCategory;
				// Categories below 0, 5 and 6 all use the top bar of category 0.
				if (cGame.game_currentGameCategory < 0
						|| cGame.game_currentGameCategory == 5 || cGame.game_currentGameCategory == 6)

				{
					topBarCategory = 0;
				} else {
					topBarCategory = cGame.game_currentGameCategory;
				}

				cGame.g.setClip(0, 0, 240, 300);
				cGame.render_drawTopBar(topBarCategory, false);

				cGame.g.setClip(0, 0 + 25, 240, 275);
				loadBackgroundImage();
				drawMascotGradient(cGame.g, cGame.s_background_color_top, cGame.s_background_color_bottom, 0, 300, 0);

				cGame.g.setClip(0, 0, 240, 300);
				int dateY = 8;

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate, 240 - 2, dateY, 24);

				switch (cGame.game_currentSubState) {
				case 0:
				case 1:
				case 14: {

					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.load_commonSpriteArray[10].SetCurrentPalette(0);

					int y = 46;
					if (position == 0) {
						cGame.render_drawBigButton(120, y, 0, true);
					} else {

						cGame.render_drawBigButton(120, y, 5, false);

					}

					int ICON_Y_OFFSET = 0;

					if (cGame.game_currentLanguage == 3 || cGame.game_currentLanguage == 2) {
						ICON_Y_OFFSET = 25;
					}

					if (cGame.game_currentLanguage == 1) {
						ICON_Y_OFFSET = -5;
					}

					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + 0],
							163,
							y + 20 + 1, 3);

					// The brain glows until record byte 641 matches the current day.
					m_showGlowingBrain = cGame.date_currentDay != cGame.GetRecordDataByte(641);

					cGame.m_isInMainMenu = true;
					cGame.brain_paint(55, 54, cGame.game_brainCapacity,
							m_showGlowingBrain);
					cGame.m_isInMainMenu = false;
					y += 55;

					if (position == 1) {
						cGame.render_drawBigButton(120, y, 0,
								true);
					} else {
						cGame.render_drawBigButton(120, y, 5,
								false);
					}
					int button_text_gap = 10;

					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + 1],
							120 - 30,
							y + 20 + 1, 3);

					cGame.load_spriteArray[0].PaintFrame(cGame.g, 17, 160, y
							- 7, 0, 0,
							0);

					if (cGame.GetRecordDataByte(646) == 0) {
						cGame.load_spriteArray[0].PaintFrame(cGame.g, 30,
								0,
								y + 2 + 10 - 5, 0, 0, 0);
					}

					// Scroll the four visible small buttons so the selected item stays in view.
					if (position >= 2) {
						// load_varIntArray[0] is the first small-button item shown, never below 2
						// because items 0 and 1 are the big buttons. With position 7 and top 2,
						// the top becomes 4 and items 4 to 7 are shown.
						if (position >= cGame.load_varIntArray[0]
								+ 4) {
							cGame.load_varIntArray[0] = position - 4 + 1;
						} else if (position < cGame.load_varIntArray[0]) {
							cGame.load_varIntArray[0] = position;
							if (cGame.load_varIntArray[0] < 2) {
								cGame.load_varIntArray[0] = 2;
							}
						}
					} else {
						cGame.load_varIntArray[0] = 2;
					}

					y += 61;
					y += 3;

					// Reads strings 4 + top through 7 + top. With 10 items the top reaches at most
					// 6, so the highest slot read is 13.
					for (int i = cGame.load_varIntArray[0]; i < cGame.load_varIntArray[0]
							+ 4; i++) {
						if (position >= 2 && i == position && !isExitDialogOpen) {
							cGame.render_drawSmallButton(120, y, 0, true);

						} else {
							cGame.render_drawSmallButton(120, y, 5,
									false);
						}

						int Shift = 0;
						int xShift = 0;
						if (IGP.IsAvailable() == true) {
							if (i == 4) {
								cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
							} else {
								cGame.load_commonSpriteArray[0]
										.SetCurrentPalette(6);
							}

							if (IGP.isGLiveAvailable() == true) {
								if (i == 4 || i == 5) {

									cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
								} else {
									cGame.load_commonSpriteArray[0]
											.SetCurrentPalette(6);
								}
							}
						}

						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + i],
								120
										+ (IGP.IsAvailable() == true && i == 4 && cGame.GetRecordDataByte(18) == 1 ? 0
												: xShift),
								y + 5 + Shift, 17);

						if (IGP.IsAvailable() == true) {

							if (i == 4) {

								IGP.drawNewArrow(cGame.g, newArrow, 9, y
										+ 4, 20);
							}

						}

						if (IGP.isGLiveAvailable() == true && IGP.IsAvailable() == true) {

							if (i == 5) {

								IGP.drawGLiveNewArrow(cGame.g, newArrow, 9, y
										+ 4, 20);

							}

						}

						if (cGame.GetRecordDataByte(646) == 0 && i == 2) {

							cGame.load_spriteArray[0].PaintFrame(cGame.g, 30, 210,
									y + 2 - 5, 0, 0, 0);
						}

						y += 30;

					}

					boolean selected_up, selected_down;
					selected_up = (position == cGame.load_varIntArray[0]);
					selected_down = (position > cGame.load_varIntArray[0]);
					if (selected_up) {
						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 0, 120, 162,
								0, -1,
								8);
					} else if (selected_down) {
						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 0, 120, 162,
								0, -1,
								8);
					}
					if (position < size - 1) {
						if (selected_up) {
							cGame.render_drawTwoFrameSpriteAnimation(
									cGame.load_commonSpriteArray[10], 1, 120,
									y - 5 + 3 - 1,
									0,
									1,
									8);
						} else if (selected_down) {
							cGame.render_drawTwoFrameSpriteAnimation(
									cGame.load_commonSpriteArray[10], 1, 120,
									y - 5 + 3 - 1,
									0,
									1,
									8);
						}
					}

					cGame.g.setClip(0, 0, 240, 300);

					break;
				}
				case 2:
				case 3: {
					if (m_isSelectingNormal == true) {
						drawDialogBg(0x8DA6DF, 68, 86, false);

					}

					int xOffSet = 5;

					if (m_isSelectingNormal == true) {
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(
								cGame.load_stringBuffer, 601), 120, 72, 17);

						int iconY = 102;

						for (int x = 1; x < 4; x++) {
							// Icons show categories index + 1 to index + 3 modulo 6, 46 pixels
							// apart and shifted by the slide offset.
							cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 +
									(m_categoryIndex + x)
											% 6, xOffSet
											+ 46 * x
											+ 3
											+ m_deltaIconFx, iconY, 0, 0, 0);

						}

						iconY += 12;

						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 3, 32, iconY, 1,
								0, 8);
						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 2, 240 - 32, iconY,
								-1,
								0, 8);
						// The frame blinks, showing for 10 frames out of every 20. It sits at x
						// 99, over the middle icon (x = 2), which is drawn at 100.
						if (m_isSelectingNormal == true && cGame.globalTick % 20 < 10) {

							cGame.render_drawButtonFrame(xOffSet + 92 - 1 + 3, 102,
									40,
									26, 2,
									0xEEEEEE);

						}

						if (m_isSelectingNormal == true) {
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame
									.getString(cGame.load_stringBuffer, 58
											+ m_categoryIndex + 2),
									120, 140, 17);
						}
					} else {
						drawDialogBg(0x8DA6DF, 0, 240, 67, 85, false);

						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(
								cGame.load_stringBuffer, 602), 120, 71,
								17);

						for (int x = 0; x < 2; x++) {
							int offset = 78 + 46 * x;
							int iconY = 104;
							cGame.load_spriteArray[0].PaintFrame(cGame.g, 15 + x,
									offset, iconY, 0, 0,
									0);
							if (m_isSelectingNormal != true
									&& ((x == 0 && m_isStressAuthoritySelected == true) || (x == 1 && m_isStressAuthoritySelected == false))
									&& cGame.globalTick % 20 < 10) {

								cGame.render_drawButtonFrame(offset - 1,
										iconY, 40, 26, 2,
										0xEEEEEE);

							}

							// A category whose byte is 0 gets frame 30 drawn over its icon.
							if (((x == 0) ? recordDataAutority
									: recordDataPhysical) == 0) {
								cGame.load_spriteArray[0].PaintFrame(cGame.g, 30,
										offset, iconY, 0, 0,
										0);
							}
						}
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_isStressAuthoritySelected == true ? cGame
								.getString(cGame.load_stringBuffer,
										603) : cGame
								.getString(cGame.load_stringBuffer,
										604), 120, 139,
								17);

					}
					cGame.softkey_init(-2, -3);
					break;
				}
				case 4:
				case 5:
				case 6:
				case 7: {
					int y = 36;

					cGame.s_bInQuestion = true;

					switch (position) {
					case 0:
						cGame.NewMascot_setText("", cGame.getString(
								cGame.load_stringBuffer, 635));
						break;
					case 1:
						cGame.NewMascot_setText("", cGame.getString(
								cGame.load_stringBuffer, 636));
						break;
					default:
						break;
					}
					cGame.s_bInQuestion = false;

					for (int item = 0; item < size; item++) {

						if (item == position) {
							cGame.render_drawBigButton(120, y + 2 + 1, 0, true);
						} else {
							cGame.render_drawBigButton(120, y + 2 + 1, 5, false);
						}

						int x = 120;
						int textY = y + 16 + 3;

						int align = 1;

						// In substate 5, item 0 draws the brain and item 1 the thermometer for
						// stressGrade, and the text is moved aside.
						if (cGame.game_currentSubState == 5) {
							if (item == 0) {
								cGame.m_isInMainMenu = true;
								cGame.brain_paint(55, 54,
										cGame.game_brainCapacity, true);
								cGame.m_isInMainMenu = false;

								x = 161;

							} else if (item == 1) {

								PaintThermometer(cGame.load_spriteArray[2], 185,
										130, stressGrade, false);

								int yShift = -19;

								align = 4;
								x = 30;
							}

						}

						align |= 0x10;

						int xShift = 0;

						cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + item], x
								+ xShift + 0, textY, align);

						y += 59;

					}
					break;
				}

				case 8:
				case 9:
					paintMenuItems(36, 0, size);
					break;

				case 10:
				case 11: {
					cGame.g.setClip(0, 0, 240, 300);

					int y = 36;
					cGame.load_spriteArray[0].PaintFrame(cGame.g, 9
							+ cGame.game_currentGameCategory, 25, 88, 0, 0, 0);

					paintMenuItems(y, cGame.game_currentGameCategory, size);
					break;
				}
				case 12:
				case 13: {

					cGame.load_spriteArray[0].PaintFrame(cGame.g, 9
							+ cGame.game_currentGameCategory, 100, 33, 0, 0, 0);

					int gameIndex = m_GameToLaunch - 15;
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame
							.getString(cGame.load_stringBuffer,
									0 + gameIndex), 120, 68, 17);
					int y = 94;
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					for (int p = 0; p < size; p++) {
						if (p == position) {
							cGame.render_drawShortButton(120, y + 2 + 1, cGame.game_currentGameCategory,
									true);
						} else {
							cGame.render_drawShortButton(120, y + 2 + 1, 5, false);
						}
						int textY = y + 8 + 3 - 3 - 0;

						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + p], 55, textY,
								20);

						// Records are stored per category, game and difficulty.
						int recordIndex = cGame.game_currentGameCategory * 3 * 3
								+ cGame.game_currentGameSelection * 3 + p;
						// Scores are 4-byte ints from offset 301. Category 2, game 1, difficulty 2
						// gives index 23 and offset 393.
						int bestScore = cGame.GetRecordDataInt(301 + recordIndex * 4);

						cGame.GetRecordDataByte(596 + recordIndex);

						cGame.load_commonSpriteArray[0].DrawNumber(cGame.g,
								bestScore, 185, textY,
								24);

						y += 30;
					}
					break;
				}
				default:
					break;
				}

				cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);

				if (cheatDelay > 0) {
					cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							cGame.cheatOn == true ? "cheat is on" : "cheat is off",
							120,
							(300 - (10 - cheatDelay)), 3);
					cheatDelay--;
				}
				cGame.softkey_paint();

			}

		}

	}
}
