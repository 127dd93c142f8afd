import javax.microedition.lcdui.Graphics;

public final class cStates {

	static String m_strTime = "";
	static int m_myRecordTicks;
	static String m_strUserName;
	static int m_currentRank;
	static int brainCapacity;
	static int myRecordStarFrame = 0;
	public static int dialog_ok, dialog_DisplayMessage;
	public static int userInfo_nextState = -1;
	static boolean m_newHighScore;
	static int m_oldScore;
	static int m_subState;
	static boolean m_showAnswer;

	// ----------------------------------------------------------------------
	// msg: 0 = init, 1 = update, 2 = paint
	static public void game_handleMessage_STATE_OPTIONS(int msg) {
		if (msg == 0) {
			// Labels are stored at indices 4 and up, index 0 holds the back label, and user info
			// uses up to index 10, all within 16.
			cGame.load_varIntArray = new int[3];
			cGame.load_varStringArray = new String[16];

			cGame.NewMascot_Reset();
			cGame.NewMascot_SetPosition(26, 418);
			cGame.NewMascot_SetTargetPosition(26, 265);
			cGame.NewMascot_AddAnimation(0, 1);
			cGame.NewMascot_AddAnimation(3, 1);
			cGame.NewMascot_AddAnimation(0, 0);
			cGame.NewMascot_Rewind();
			cGame.NewMascot_setVisible(true);

			cGame.game_nextSubState = 0;
			cGame.question_textScroll = 0;
		}

		if (msg == 1) {
			// The state is copied from the one requested last frame, so a change made below takes
			// effect on the next update. Paint draws only once the two match again.
			cGame.game_currentSubState = cGame.game_nextSubState;

			cGame.NewMascot_updatePosition();
			cGame.softkey_update();

			switch (cGame.game_currentSubState) {
			case 0:
				// main options menu setup
				cGame.NewMascot_setGradient(224, 283);

				cGame.menu_init(0, 5, 0, 0xff);

				cGame.load_varStringArray[4] = cGame
						.getString(cGame.load_stringBuffer, 36)
						+ cGame.getString(cGame.load_stringBuffer,
								cGame.m_bSoundsOn ? 37 : 38);

				cGame.load_varStringArray[5] = cGame
						.getString(cGame.load_stringBuffer, 35)
						+ cGame.getString(cGame.load_stringBuffer,
								cGame.m_bVibrationOn ? 37 : 38);

				cGame.load_varStringArray[6] = cGame.getString(
						cGame.load_stringBuffer, 39)
						+ cGame.getString(cGame.load_stringBuffer,
								(cGame.record_buffData[584] == 0 ? 37
										: 38));

				cGame.load_varStringArray[7] = cGame.getString(
						cGame.load_stringBuffer, 40);
				cGame.load_varStringArray[8] = cGame.getString(
						cGame.load_stringBuffer, 51);
				// back
				cGame.load_varStringArray[0] = cGame.getString(
						cGame.load_stringBuffer, 24);

				cGame.NewMascot_setText("",
						cGame.getString(cGame.load_stringBuffer, 197));

				cGame.question_textScroll = 0;
				cGame.softkey_init(-2, -3);

				// A pending request for user info skips the main menu. It is cleared so that it
				// fires only once.
				if (cGame.game_destinationState == 2) {
					// jump straight to the user info menu
					cGame.game_nextSubState = 2;
					cGame.game_destinationState = 0;
					break;
				}

				cGame.game_nextSubState = 1;
				break;

			case 1:
				// main options menu input
				if (cGame.softkey_currentSelection == 1) {
					// back
					cGame.game_nextSubState = 0;
					cGame.undeckState();
				}

				// The item is captured before menu_update, which may move the selection. Both the
				// dialog check and the item actions use this value.
				int oldItem = cGame.menu_currentItem;

				// Dialog 295 confirms the reset. Only a result of 2 while item 4 is selected wipes
				// and saves the record and then opens message 296. dialog_ok is cleared so the
				// result is handled once.
				if (dialog_ok > 0 && dialog_DisplayMessage == 295) {
					cGame.softkey_init(-2, -3);
					if (dialog_ok == 2 && oldItem == 4) {
						cGame.ResetRecord(true);
						cGame.SaveLoadRecord(true);
						dialog_DisplayMessage = 296;
						cGame.deckState(41);
					}

					dialog_ok = 0;
				}

				// Closing message 296 only restores the softkeys.
				if (dialog_ok != 0
						&& dialog_DisplayMessage == 296) {
					cGame.softkey_init(-2, -3);
					dialog_ok = 0;
				}

				if (cGame.menu_update()) {
					if (oldItem == 0) {
						cGame.m_bSoundsOn = !cGame.m_bSoundsOn;
						if (cGame.m_bSoundsOn) {
							cGame.PlaySound(3);
						} else {
							cGame.StopSounds();
						}
						cGame.load_varStringArray[4] = cGame.getString(
								cGame.load_stringBuffer, 36)
								+ cGame.getString(cGame.load_stringBuffer,
										cGame.m_bSoundsOn ? 37 : 38);
					} else if (oldItem == 1) {
						cGame.m_bVibrationOn = !cGame.m_bVibrationOn;
						if (cGame.m_bVibrationOn)
							cGame.vibrate();

						cGame.load_varStringArray[5] = cGame.getString(
								cGame.load_stringBuffer, 35)
								+ cGame.getString(cGame.load_stringBuffer,
										cGame.m_bVibrationOn ? 37 : 38);
					} else if (oldItem == 2) {
						// This flips the stored byte between 0 and 1. The label shows string 37
						// for 0 and string 38 otherwise.
						cGame.record_buffData[584] = (byte) (1 - cGame.record_buffData[584]);
						cGame.load_varStringArray[6] = cGame
								.getString(cGame.load_stringBuffer, 39)
								+ cGame.getString(
										cGame.load_stringBuffer,
										(cGame.record_buffData[584] == 0 ? 37
												: 38));

					} else if (oldItem == 3) {
						// user info
						cGame.PlaySound(3);
						cGame.game_nextSubState = 2;
					} else if (oldItem == 4) {
						// reset
						cGame.PlaySound(3);
						dialog_DisplayMessage = 295;
						cGame.deckState(41);
					}
				}

				// The mascot text is set only when it differs, so it is not reset every frame.
				switch (oldItem) {
				case 0:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 197))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 197));
					}
					break;
				case 1:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 52))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 52));
					}
					break;
				case 2:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 53))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 53));
					}
					break;

				case 3:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 54))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 54));
					}
					break;
				case 4:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 56))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 56));
					}
					break;
				}

				break;
			case 2:
				// user info menu setup
				cGame.menu_init(0, 3, 0, 255);
				cGame.load_varStringArray[4] = cGame.getString(
						cGame.load_stringBuffer, 333);
				cGame.load_varStringArray[5] = cGame.getString(
						cGame.load_stringBuffer, 338);
				cGame.load_varStringArray[6] = cGame.getString(
						cGame.load_stringBuffer, 339);

				cGame.load_varStringArray[7] = cGame.getString(
						cGame.load_stringBuffer, 335);
				cGame.load_varStringArray[8] = cGame
						.GetRecordPlayerName(7);
				cGame.load_varStringArray[9] = (cGame
						.GetRecordDataByte(13) == 0 ? cGame
						.getString(cGame.load_stringBuffer, 331) : cGame
						.getString(cGame.load_stringBuffer, 332));
				short year = cGame.GetRecordDataShort(14);
				byte day = cGame.GetRecordDataByte(16);
				byte month = cGame.GetRecordDataByte(17);
				// There is no zero padding: day 5 and month 3 give "5/3/" followed by the year.
				cGame.load_varStringArray[10] = day + "/" + month + "/" + year;
				cGame.load_varStringArray[0] = cGame.getString(
						cGame.load_stringBuffer, 40);
				cGame.NewMascot_setText("",
						cGame.getString(cGame.load_stringBuffer, 54));

				cGame.softkey_init(-2, -3);

				cGame.game_nextSubState = 3;
				break;
			case 3:
				// user info menu input
				if (cGame.softkey_currentSelection == 1) {
					// back
					cGame.game_nextSubState = 0;
				}

				if (cGame.menu_update()) {
					cGame.PlaySound(3);
					// Items 0, 1 and 2 give 0, 2 and 4.
					userInfo_nextState = cGame.menu_currentItem * 2;
					cGame.game_nextSubState = 4;
				}

				break;

			case 4:
				cGame.popOtherStates();
				cGame.pushState(44, false);
				cGame.pushState(6, false);
				cGame.popState();
				break;
			default:
				break;
			}
		}

		if (msg == 2 && cGame.game_currentSubState == cGame.game_nextSubState) {
			// Substate 4 replaces this state during update, so nothing is drawn.
			if (cGame.game_currentSubState == 4){
				return;
			}
			
			cGame.g.setClip(0, 0, 240, 300);

			// draw bar
			cGame.render_drawTopBar(0, false);
			int y = 8;

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);
			cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate,
					238, y, Graphics.TOP | Graphics.RIGHT);

			// draw bg
			cGame.g.setClip(0, 25, 240, 275);
			drawMascotGradient(cGame.g, 0xbafbff, 0x30a1fd, 0,
					300, 10);

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);
			final int ITEM_HEIGHT = 30;
			y = 27;

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);

			// Row i shows label 4 + i. Rows start at y 27 and are 30 apart, so five rows end at y
			// 177.
			for (int i = 0; i < cGame.menu_itemCount; i++) {
				if (i == cGame.menu_currentItem) {
					cGame.render_drawSmallButton(154, y + 2 + 1,
							0, true);
				} else
					cGame.render_drawSmallButton(154, y + 2 + 1,
							5, false);
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.load_varStringArray[4 + i], 63,
						y + 8 + 1, Graphics.TOP | Graphics.LEFT);
				y += ITEM_HEIGHT;
			}
			// draw mascot
			cGame.NewMascot_RenderWithText(cGame.g,
					cGame.game_currentGameCategory,
					65);

			cGame.softkey_paint();
		}
	}
	
}
