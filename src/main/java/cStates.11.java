/**
 * Static state and message handlers for the yes/no question screen and the help screen. In each
 * handler, message 0 sets up, 1 handles input, 2 paints and 3 tears down.
 */
public final class cStates {

	public static boolean redraw; // Set when the screen needs redrawing

	public static boolean is_igmenu;
	public static int m_legalTime;
	public static int m_YesNoState;
	public static int m_StateYesNoReturn;
	public static int m_iYesNoMessage;
	public static int m_iTopQuestion;
	public static int m_iBottomQuestion;
	public static int[] help_varIntArray; // int - 0: topic; 1: subtopic; 2: page step of the shown text; 3: selected row (0: topic, 1: subtopic); 4: width in pixels of the measured string
	public static String[] help_varStringArray; // String - 0-6: topic names; 7-26: subtopic names; 27-46: subtopic pages (title||text)

	/**
	 * The warning page is shown first and ignores input until m_legalTime passes 4000; only then
	 * does the two-row question appear. m_StateYesNoReturn ends as 1 when the bottom row was
	 * confirmed, else 0.
	 */
	public static void game_handleMessage_STATE_YES_NO_QUESTION(int message) {
		if (message == 0) {
			cGame.load_varIntArray = new int[1];
			m_StateYesNoReturn = 0;
			cGame.load_varIntArray[0] = 0;
			// Message 197 starts with the bottom row highlighted; every other message starts on
			// the top row.
			if (m_iYesNoMessage == 197) {
				cGame.load_varIntArray[0] = 1;
			}
			m_legalTime = 0;
			m_YesNoState = 0;
		}
		if (message == 1) {
			if (m_YesNoState == 0) {
				// game_timeDiff is accumulated per update, so the wait lasts 4000 of its units
				// however many frames that takes.
				m_legalTime += cGame.game_timeDiff;
				if (m_legalTime > 4000) {
					m_YesNoState = 1;
					cGame.softkey_init(-5, -3);
				}
			} else {
				cGame.softkey_update();
				if (cGame.softkey_currentSelection == 2 || (cGame.game_keyPressedSingle & (262144 | 32)) != 0) {
					if (cGame.load_varIntArray[0] == 1) {
						m_StateYesNoReturn = 1;
					} else {
						m_StateYesNoReturn = 0;
					}
					// Confirming by softkey or key copies the highlighted row into
					// m_StateYesNoReturn before the state is popped.
					cGame.popState();
				} else if ((cGame.game_keyPressedSingle & (131072 | 256)) != 0
						|| (cGame.game_keyPressedSingle & (16384 | 4)) != 0) {
					// Either vertical key group toggles the row, so 0 becomes 1 and 1 becomes 0.
					cGame.load_varIntArray[0] = (cGame.load_varIntArray[0] + 1) % 2;
				}
			}
		}
		if (message == 2) {
			cGame.g.setClip(0, 0, 240, 300);
			cGame.g.setColor(0);
			cGame.g.fillRect(0, 0, 240, 300);

			if (m_YesNoState == 0) {
				// Legal warning dialog
				int y = 86;

				// Draw dialog background
				cGame.drawDialogGradient(cGame.game_currentGameCategory, 0 + y, 150 + (150 - y));

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				// The text is centred at (120, 150) in a 210 by 128 box; the gradient starts at y
				// 86 with height 214.
				cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, 195), 120,
						150, 120 * 2 - 30, 300 - 2 * y, 0, true);
			} else {
				// question dialog
				int y = 114;

				// Draw dialog background
				cGame.drawDialogGradient(cGame.game_currentGameCategory, y, 150 + (150 - y));

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 9;
				cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, m_iYesNoMessage), 120, y + 9,
						120 * 2, 50, 0, true);

				// Rows start at y 150, with the top question at 150 and the bottom at 163. The
				// 11-pixel highlight begins at 149 for the top row or at 162 for the bottom.
				y += 27;
				cGame.g.setColor(0xABABAB);
				int highlightOffset = -1;
				if (cGame.load_varIntArray[0] == 1) {
					highlightOffset = 12;
				}
				cGame.g.fillRect(0, y + highlightOffset, 240, 11);

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, m_iTopQuestion), 120, y, 0x1 | 0x10);
				y += 13;
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, m_iBottomQuestion), 120, y, 0x1 | 0x10);
				cGame.softkey_paint();
			}
		}
		if (message == 3) {
			cGame.softkey_init(-5, -5);
		}
	}

	/**
	 * Help screen with seven topics: 0-4 have three subtopics each, 5 has two and 6 has three. Row
	 * value 3 decides whether left and right change the topic or the subtopic.
	 */
	public static void game_handleMessage_STATE_HELP(int message) {
		if (message == 0) {
			help_varStringArray = new String[47];
			help_varIntArray = new int[5];

			cGame.softkey_init(-2, -5);

			// Outside the in-game menu it opens at topic 0, subtopic 0. Inside it opens on the
			// page for the current training mode or game, and the keys cannot navigate.
			if (!is_igmenu) {

				help_varIntArray[1] = help_varIntArray[0] = 0;
			} else {

				if (cGame.game_currentTrainingMode == 1) {

					help_varIntArray[0] = 5;
					if (cGame.game_currentGameCategory == 0) {
						help_varIntArray[1] = 0;
					}
					if (cGame.game_currentGameCategory == 3) {
						if (cGame.game_currentGameSelection == 0) {

							help_varIntArray[1] = 1;
						} else {

							help_varIntArray[1] = 2;
						}
					}
				} else if (cGame.game_currentTrainingMode == 2) {

					help_varIntArray[0] = 6;
					if (cGame.game_currentGameCategory == 1) {

						help_varIntArray[1] = 1;
					} else if (cGame.game_currentGameCategory == 4) {

						help_varIntArray[1] = 0;
					} else if (cGame.game_currentGameCategory == 0) {

						help_varIntArray[1] = 2;
					}
				} else {
					help_varIntArray[0] = cGame.game_currentGameCategory;
					help_varIntArray[1] = cGame.game_currentGameSelection;
				}
			}

			// Topic names
			help_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 58);
			help_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 59);
			help_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 60);
			help_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 61);
			help_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 62);

			// Topic names for the training modes
			help_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 603);
			help_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 604);

			// Subtopic names of topics 0-4
			for (int i = 0; i <= 14; i++) {
				help_varStringArray[7 + i] = cGame.getString(cGame.load_stringBuffer, 0 + i);
			}
			// Subtopic pages of topics 0-4
			for (int i = 0; i <= 14; i++) {
				help_varStringArray[27 + i] = cGame.getString(cGame.load_stringBuffer, 158 + i) + "||"
						+ cGame.getString(cGame.load_stringBuffer, 178 + i);
			}

			// Subtopic names of topics 5 and 6
			help_varStringArray[22] = cGame.getString(cGame.load_stringBuffer, 0);
			help_varStringArray[23] = cGame.getString(cGame.load_stringBuffer, 9);
			help_varStringArray[24] = cGame.getString(cGame.load_stringBuffer, 14);
			help_varStringArray[25] = cGame.getString(cGame.load_stringBuffer, 5);
			help_varStringArray[26] = cGame.getString(cGame.load_stringBuffer, 2);

			// Subtopic pages of topics 5 and 6
			help_varStringArray[42] = cGame.getString(cGame.load_stringBuffer, 686) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 178);
			help_varStringArray[43] = cGame.getString(cGame.load_stringBuffer, 684) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 187);
			help_varStringArray[44] = cGame.getString(cGame.load_stringBuffer, 172) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 192);
			help_varStringArray[45] = cGame.getString(cGame.load_stringBuffer, 163) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 183);
			help_varStringArray[46] = cGame.getString(cGame.load_stringBuffer, 160) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 180);

			// Measure the topic name
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			cGame.load_commonSpriteArray[0].UpdateStringSize(help_varStringArray[0 + help_varIntArray[0]]);
			// This is the width of the selected row's text. Paint uses it to place the left arrow
			// before the right-aligned text; for example, width 60 gives x = 229 - 60 - 2 = 167.
			help_varIntArray[4] = cGame.load_commonSpriteArray[0]._text_w;
		}
		int soundId = 0;
		if (message == 1) {

			cGame.softkey_update();

			// Navigation runs only outside the in-game menu. Changing topic or subtopic resets the
			// page step in [2], so the text starts again from its beginning.
			if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && !is_igmenu) {
				if ((cGame.game_keyPressedSingle & (32768 | 16)) != 0) {
					soundId = 1;
					// Previous topic
					if (help_varIntArray[3] == 0) {
						help_varIntArray[1] = 0;
						// Topics wrap within 0-6. Switching topic always returns to subtopic 0,
						// which exists in every topic.
						if (--help_varIntArray[0] < 0) {
							help_varIntArray[0] = 6;
						}
					} else {
						// Previous subtopic; topic 5 has only two
						if (help_varIntArray[0] == 5 || help_varIntArray[0] == 6) {
							// Subtopic wrap matches each topic's count: topic 5 wraps to 1, all
							// others to 2.
							if (--help_varIntArray[1] < 0) {
								if (help_varIntArray[0] == 5) {
									help_varIntArray[1] = 1;
								} else {
									help_varIntArray[1] = 2;
								}
							}
						} else {
							if (--help_varIntArray[1] < 0) {
								help_varIntArray[1] = 2;
							}
						}
					}

					help_varIntArray[2] = 0;

					cStates.redraw = true;
				} else if ((cGame.game_keyPressedSingle & (65536 | 64)) != 0) {
					soundId = 1;
					// Next topic, or next subtopic when the subtopic row is selected
					if (help_varIntArray[3] == 0) {
						help_varIntArray[1] = 0;
						if (++help_varIntArray[0] >= 7) {
							help_varIntArray[0] = 0;
						}
					} else {
						if (help_varIntArray[0] == 5 || help_varIntArray[0] == 6) {
							if (help_varIntArray[0] == 5) {
								if (++help_varIntArray[1] >= 2) {
									help_varIntArray[1] = 0;
								}
							} else {
								if (++help_varIntArray[1] >= 3) {
									help_varIntArray[1] = 0;
								}
							}
						} else {
							if (++help_varIntArray[1] >= 3) {
								help_varIntArray[1] = 0;
							}
						}
					}
					help_varIntArray[2] = 0;
					cStates.redraw = true;
				} else if ((cGame.game_keyPressedSingle & (16384 | 4)) != 0) {
					soundId = 1;
					// Switch between topic and subtopic row
					if (--help_varIntArray[3] < 0) {
						help_varIntArray[3] = 1;
					}
					cStates.redraw = true;
				} else if ((cGame.game_keyPressedSingle & (131072 | 256)) != 0) {
					soundId = 1;
					if (++help_varIntArray[3] >= 2) {
						help_varIntArray[3] = 0;
					}
					cStates.redraw = true;
				}

				// The sound plays only for a handled key while the softkey selection is 0. The 200
				// ms sleep blocks this update, and an interrupt just cuts it short.
				if (cGame.softkey_currentSelection == 0 && soundId == 1) {
					// Short pause before the sound
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					cGame.PlaySound(soundId);
				}

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				if (help_varIntArray[3] == 0) {
					cGame.load_commonSpriteArray[0].UpdateStringSize(help_varStringArray[0 + help_varIntArray[0]]);
				} else {
					// The subtopic index is 7 + offset + subtopic. The offset is 3*topic for
					// topics 0-4 and 15 + 2*(topic-5) for 5 and 6. For example, topic 2, subtopic
					// 1 gives 14, and topic 6, subtopic 2 gives 26. Pages use the same offset from
					// 27.
					cGame.load_commonSpriteArray[0]
							.UpdateStringSize(help_varStringArray[7
									+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
											: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]]);
				}
				help_varIntArray[4] = cGame.load_commonSpriteArray[0]._text_w;
			}

			// Leave the help screen
			if (cGame.softkey_currentSelection == 1) {
				// Outside the in-game menu the sub-state is reset to 0 before leaving.
				if (!is_igmenu) {
					cGame.game_nextSubState = 0;
				}
				cGame.undeckState();
				cGame.softkey_init(-5, -3);
			}
		}

		if (message == 2) {

			int y = 0;
			int animYOffset = 0;

			if (!is_igmenu) {
				cGame.drawDialogGradient(cGame.game_currentGameCategory, 0, 300);

				// Draw top bar
				cGame.render_drawTopBar(y, false);
			} else {
				cGame.render_drawBackground(
						cGame.g,
						cGame.getString(cGame.load_stringBuffer,
								cGame.game_stateStack[((cGame.game_currentState + 2) % 32)] + 0 - 15));
				cGame.timer_paint();
				cGame.level_paint();
				cGame.DrawMenuNet(); // add the fancy background
				cGame.DrawIGMenuBG(0, 72, 240, 156);
			}

			y += 61;

			if (!is_igmenu) {
				// Draw Menu Title (HELP)
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, 30), 120, 8, 0x1 | 0x10);

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

				// Topic name
				if (cGame.game_currentLanguage == 7) {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							help_varStringArray[0 + help_varIntArray[0]], 220 - 6, y, 0x10 | 0x8);
				} else {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							help_varStringArray[0 + help_varIntArray[0]], 240 - 11, y, 0x10 | 0x8);
				}

				// Display navigation arrows
				cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
				if (help_varIntArray[3] == 0) {
					if (cGame.game_currentLanguage == 7) {
						cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3,
								240 - 11 - help_varIntArray[4] - 2 - 15, y + 4, -1, 0, 8);
					} else {
						cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3,
								240 - 11 - help_varIntArray[4] - 2, y + 4, -1, 0, 8);
					}
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 240 - 11 + 2, y + 4, 1,
							0, 8);
				}

				// Topic row label
				if (cGame.game_currentLanguage == 7) {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							cGame.getString(cGame.load_stringBuffer, 70), -2, y, 0x10|0x4);
				} else {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							cGame.getString(cGame.load_stringBuffer, 70), 8, y, 0x10|0x4);
				}

				y += 13;

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

				y += 10;

				// Subtopic name
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						help_varStringArray[7
								+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
										: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]], 240 - 11, y,
						0x10 | 0x8);
				if (help_varIntArray[3] == 1) {
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3,
							240 - 11 - help_varIntArray[4] - 3, y + 4, -1, 0, 8);
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 240 - 11 + 2, y + 4, 1,
							0, 8);
				}

				// Subtopic row label
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, 69), 8, y, 0x10 | 0x4);
				animYOffset = 0;
				cGame.render_firstColor = 0xF5812B;
				cGame.render_secondColor = 0x68A6CF;

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 13;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				// By now y is 105, so the page is centred at 150 + 52 = 202 with height 195.
				// help_varIntArray[2] advances one step per paint while DrawPage returns a
				// positive value and restarts at 0 otherwise.
				y += 8;

				// Display topic information
				if (cGame.load_commonSpriteArray[0].DrawPage(
						cGame.g,
						help_varStringArray[27
								+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
										: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]], 120,
						150 + ((y - animYOffset) >> 1) + 0, 240 - 24, 300 - y - animYOffset + 0,
						help_varIntArray[2], true) > 0) {

					// Increment animation step
					help_varIntArray[2]++;
				} else {

					// Reset animation
					help_varIntArray[2] = 0;
				}
			} else {
				y += 13;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 13;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 8;

				// In the in-game menu the page sits in a fixed 198 by 143 box centred at y 148.
				if (cGame.load_commonSpriteArray[0]
						.DrawPage(
								cGame.g,
								help_varStringArray[27
										+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
												: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]], 120,
								150 + (0) + -2 + 0, 198, 143, help_varIntArray[2], true) > 0) {

					// Increment animation step
					help_varIntArray[2]++;
				} else {

					// Reset animation
					help_varIntArray[2] = 0;
				}
			}

			cGame.softkey_paint();
		}

		if (message == 3) {
			// The arrays are released on exit, so message 1 or 2 before the next message 0 would
			// dereference null.
			help_varStringArray = null;
			help_varIntArray = null;
		}
	}
}
