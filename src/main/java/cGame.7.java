import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class cGame extends Canvas implements Runnable
{

	public static ASprite[] load_commonSpriteArray;

	public static byte[] load_stringBuffer;

	public static int iInputKeyTick;

	static int globalTick = 0;

	//---------------------------------------------
	//--- Game RecordStore save/load
	//---------------------------------------------

	public static byte[] record_buffData = new byte[782];

	/**
	 * Little-endian, the inverse of GetRecordDataInt: 0x01020304 is stored as 04 03 02 01. idx + 3
	 * must stay below 782.
	 */
	public static void SetRecordDataInt(int idx, int value)
	{
		record_buffData[idx] = (byte) (value & 0xff);
		record_buffData[idx + 1] = (byte) ((value >> 8) & 0xff);
		record_buffData[idx + 2] = (byte) ((value >> 16) & 0xff);
		record_buffData[idx + 3] = (byte) ((value >> 24) & 0xff);
	}

	/**
	 * Get signed int (4 bytes)
	 */
	public static int GetRecordDataInt(int idx)
	{
		//little-endian, each byte masked to prevent sign extension
		int val = (record_buffData[idx]&0xFF)
			+ ((record_buffData[idx+1]&0xFF)<<8)
			+ ((record_buffData[idx+2]&0xFF)<<16)
			+ ((record_buffData[idx+3]&0xFF)<<24);
		return val;
	}

	/**
	 * Always writes exactly 6 bytes. Characters past the sixth are dropped, and each stored value
	 * is the char minus 0x20, so 'a' (0x61) becomes 0x41. A space also maps to 0, the padding
	 * value.
	 */
	public static void SetRecordPlayerName(int idx, String playerName)
	{
		for (int i = 0; i < 6; i++, idx++)
		{
			if (i < playerName.length())
			{
				cGame.SetRecordDataByte(idx, (int) playerName.charAt(i) - 0x20);
			} else
			{
				cGame.SetRecordDataByte(idx, 0);
			}
		}
	}

	/**
	 * Reads up to 6 bytes and stops at the first 0, so padding and spaces both end the name.
	 */
	public static String GetRecordPlayerName(int idx)
	{
		String playerName = "";
		for (int i = 0; i < 6; i++, idx++)
		{
			if (cGame.GetRecordDataByte(idx) == 0)
			{
				break;
			}
			playerName += (char) (cGame.GetRecordDataByte(idx) + 0x20);
		}
		return playerName;
	}

	/**
	 * Saving deletes the store first, so the save normally takes the addRecord path. Returns false
	 * only when loading finds no record. Any exception is swallowed and still returns true.
	 */
	public static boolean SaveLoadRecord(boolean save)
	{
		try
		{
			RecordStore recordStore = null;
			if (save)
			{
				try
				{
					RecordStore.deleteRecordStore("/brain.sav");
				} catch (Exception e)
				{
					//record not present, first time		
				}
			}

			recordStore = RecordStore.openRecordStore("/brain.sav", true);

			if (recordStore.getNumRecords() <= 0)
			{

				if (!save)
				{
					recordStore.closeRecordStore();
					recordStore = null;
					return false;
				}

				// The first record added to a fresh store gets ID 1, which setRecord and getRecord
				// rely on.
				recordStore.addRecord(record_buffData, 0, 782);

			} else
			{

				//store exists, update first record
				if (save)
				{
					// saveLastDate runs only when a record already exists, not when it is first
					// added.
					saveLastDate();
					recordStore.setRecord(1, record_buffData, 0, 782);
				} else
				{
					recordStore.getRecord(1, record_buffData, 0);
				}
			}
			recordStore.closeRecordStore();
			recordStore = null;

		} catch (Exception e)
		{
		}
		return true;
	}
	//---------------------------------------------
	//--- Game Text input
	//---------------------------------------------

	static String	m_nameEntered = "";
	static String	m_nameEnteredNext = "";
	static int		m_keyIndexSelected, m_keySubIndexSelected;
	static int		m_ticksLeftToAddChar;
	static char[][]	m_keyIndexToChar = {
			{ ' ' },
			{ '.', ',', '-' },
			{ 'a', 'b', 'c' },
			{ 'd', 'e', 'f' },
			{ 'g', 'h', 'i' },
			{ 'j', 'k', 'l' },
			{ 'm', 'n', 'o' },
			{ 'p', 'q', 'r', 's' },
			{ 't', 'u', 'v' },
			{ 'w', 'x', 'y', 'z' }
	};

	static void NameEntryResetTicker()
	{
		m_ticksLeftToAddChar = 0;
		// -1 ensures the next key press is never treated as a repeat of the previous one.
		m_keyIndexSelected = -1;
		m_keySubIndexSelected = 0;
		m_nameEnteredNext = m_nameEntered;
	}

	private static void NameEntryApplyNextName()
	{
		m_nameEntered = m_nameEnteredNext;
		NameEntryResetTicker();
	}

	/**
	 * Keys 1 to 9 map to bits 0x2 to 0x200. If several are pressed in one tick, the highest one
	 * wins.
	 */
	static void NameEntryUpdateName()
	{
		int keyIndexPressed = -1;
		if ((game_keyPressedSingle & 0x2) != 0)
		{
			keyIndexPressed = 1;
		}
		if ((game_keyPressedSingle & 0x4) != 0)
		{
			keyIndexPressed = 2;
		}
		if ((game_keyPressedSingle & 0x8) != 0)
		{
			keyIndexPressed = 3;
		}
		if ((game_keyPressedSingle & 0x10) != 0)
		{
			keyIndexPressed = 4;
		}
		if ((game_keyPressedSingle & 0x20) != 0)
		{
			keyIndexPressed = 5;
		}
		if ((game_keyPressedSingle & 0x40) != 0)
		{
			keyIndexPressed = 6;
		}
		if ((game_keyPressedSingle & 0x80) != 0)
		{
			keyIndexPressed = 7;
		}
		if ((game_keyPressedSingle & 0x100) != 0)
		{
			keyIndexPressed = 8;
		}
		if ((game_keyPressedSingle & 0x200) != 0)
		{
			keyIndexPressed = 9;
		}

		//other keys		
		if ((game_keyPressedSingle & 0x8000) != 0)
		{
			// While a character is still pending, this press only discards it through the reset; a
			// committed character is deleted only when nothing is pending.
			if (m_nameEntered.length() > 0 && m_ticksLeftToAddChar == 0)
			{
				m_nameEntered = m_nameEntered.substring(0, m_nameEntered.length() - 1);
			}
			NameEntryResetTicker();
		}

		if (keyIndexPressed >= 0)
		{
			// Pressing the same key again cycles its letters. Key 7 pressed five times gives p, q,
			// r, s, p, each replacing the pending character, because NameEntryAddChar appends to
			// the committed name.
			if (keyIndexPressed == m_keyIndexSelected)
			{
				m_keySubIndexSelected = (m_keySubIndexSelected + 1) % m_keyIndexToChar[m_keyIndexSelected].length;
			} else
			{
				// A different key commits the pending character before starting a new one.
				NameEntryApplyNextName();
				m_keySubIndexSelected = 0;
			}
			m_keyIndexSelected = keyIndexPressed;
			NameEntryAddChar(m_keyIndexToChar[m_keyIndexSelected][m_keySubIndexSelected]);
		} else
		{
			// After 27 ticks with no key press, the pending character is committed.
			if (m_ticksLeftToAddChar > 0)
			{
				m_ticksLeftToAddChar--;
				if (m_ticksLeftToAddChar == 0)
				{
					NameEntryApplyNextName();
				}
			}
		}
	}

	static void NameEntryAddChar(char theChar)
	{
		// The 6-character limit matches the 6-byte name slot in the save buffer.
		if (m_nameEntered.length() < 6)
		{
			m_ticksLeftToAddChar = 27;
			m_nameEnteredNext = m_nameEntered + (char) (theChar);
		}
	}

	public static Graphics g;

	//---------------------------------------------
	//--- global game vars	
	public static int number = 10;
	public static int game_appStatus;

	public static long game_lastTime, game_currentTime, game_timeDiff;

	public static int game_frameCounter;

	public static int game_currentState, game_nextStackPosition, game_stateCount;

	public static boolean game_bExitCurrentState, game_bEnterNextState;

	static public int[] game_stateStack;

	public static boolean game_deckingState, game_undeckingState;

	public static int game_destinationState;

	public static int game_quizScreen;

	public static boolean game_skipQuiz;

	public static int game_keyPressed;
	public static int game_keyReleased;

	public static int game_lastKeyPressed;
	public static int game_keyRepeatCount;

	public static int game_keyPressedSingle;

	public static int game_keyPressedHeld;

	public static int game_anyKeyDisableTicksLeft;

	public static int game_currentLanguage, game_currentSubState, game_nextSubState, game_currentGameMode;

	public static boolean game_currentGameStressingMode;

	public static int game_currentGameCategory, game_currentGameSelection, game_currentGameDifficulty;

	/* training modes */
	public static int game_currentTrainingMode;

	/* playing a tutorial? */
	public static boolean game_isPlayingTutorialMode;

	public static int game_brainCapacity, game_currentScoreTest[] = new int[5], game_overallGameHits,
			game_overallGameMisses, game_overallGameScore, game_overallGameGrade;

	public static int s_background_color_top;

	public static int s_background_color_bottom;

	public static boolean game_afterSplash = true;

	public static int game_unlock;

	public static int[] game_unlocksIndex = new int[5];

	public static int game_unlocksCount;

	public final static int[] FONT_HEIGHT_VALUE = { 10, 10, 0, 0, 0, 0, 0, 0, 0, 10 };

	//---------------------------------------------
	//--- online
	public static Graphics s_g;

	public static String Username;

	static StringBuffer input;

	public static XPlayer interactant;

	private static int m_OnlineStatus;

	public static int m_online_substate;

	public static int _errCode;

	public static int page_index;

	static int highscore;

	static String s_online_buffer[];

	static int m_online_rankings[];

	public static int m_ctrStatus;

	public static int m_key;

	public static boolean isMyRank = false;

	public static int m_myRankIndex = -1;

	public static final int[] INPUT_PHONE_NUMBER_X =
	{
	31, 54, 79 };

	public static boolean onlineSkipRender;

	public static void UpdateOnline()
	{

		int off = 17, y = 150;

		softkey_update();

		m_ctrStatus++;
		// Clearing the sign bit keeps the counter non-negative when it wraps.
		m_ctrStatus &= 0x7fffffff;

		s_g = g;

		String s = null;

		int id = -1;
		final int x = 120;
		// While a request is in flight, statuses 3 and 5 to 8 show a wait message. Any other
		// status skips straight to display substate 4, so the request steps never run for it.
		if (m_online_substate < 4)
		{
			// wait message while a request is pending
			switch (m_OnlineStatus)
			{
				case 3:
					id = 713;
					break;
				case 5:
					id = 689;
					break;
				case 6:
					id = 697;
					break;
				case 7:
					id = 715;
					break;
				case 8:
					id = 716;
					break;

				default:
					m_online_substate = 4;
			}
		}

		if (id != -1)
		{
			PrepareString(id, x, y, 3);
			DrawOptions(732, 733);
			id = -1;

		}

		switch (m_online_substate)
		{
			case 0: //start

				m_online_substate++;
				return;

			case 1: // send request
				switch (m_OnlineStatus)
				{
					case 3:
					case 5:
						interactant.sendLogin(null);
						break;
					case 6:
						// Offset 778 is the last 4-byte slot in the 782-byte save buffer. The
						// larger of the stored and current score is sent and written back, but
						// only into memory until SaveLoadRecord(true) runs.
						highscore = Math.max(cGame.GetRecordDataInt(778), highscore);
						interactant.sendHighscore(highscore, 0, 1);
						cGame.SetRecordDataInt(778, highscore);
						break;
					case 7:

						interactant.sendRankGet(0, 50, 1, 0);

						break;

					case 8:
						interactant.sendRankGetAroundPlayer(0, 3, 1, 0);
						break;
				}
				m_online_substate++;
				return;

			case 2: // wait for answer
				switch (m_OnlineStatus)
				{
					// Falls through on purpose: status 5 may clear the stored name, then it
					// handles the login reply the same way as status 3.
					case 5:
						if (IsKeyPressed(131072))
						{
							interactant.setUsername("");
						}
					case 3:
						interactant.handleLogin();
						break;
					case 6:
						interactant.handleHighscore();
						break;
					case 7:
						interactant.handleRankGet();
						break;
					case 8:
						interactant.handleRankGetAroundPlayer();
						break;
				}

				if (IsKeyPressed(131072))
				{
					interactant.cancel();
					if (IsKeyPressed(131072))
					{
						setOnlineState(18);
					}
					return;
				}

				_errCode = interactant.getLastError();

				// -1 means the request is still pending. Any other value ends the wait and is
				// evaluated in substate 3.
				if (_errCode != -1)
				{
					interactant.cleanup();
					m_online_substate = 3;
				}
				return;

			case 3: // evaluate result
				switch (_errCode)
				{
					case 0:
						m_online_substate = 4;

						break;
					case 5:
						// we must register a Username first
						InitInput(interactant.getUsername());
						setOnlineState(4);
						break;
					case 2:
					case 3:
					case 25:
						// forget the Username; ask user for a new one
						interactant.setUsername("");
						setOnlineState(16);
						break;
					default:
						m_online_substate = 5;
						break;
				}
				return;

			case 5: // error
			{
				int id2;
				if (_errCode == -2)
				{
					id2 = 719;
				} else
				{
					id2 = 720;
				}
				PrepareString(id2, 120, 150, 3);

				if (IsKeyPressed(131072))
				{
					setOnlineState(18);
				} else
				{
					if (IsKeyPressed(262144))
					{
						// restart
						m_online_substate = 0;
					}
				}

				DrawOptions(202, 725);

			}

				return;

			default:
			{
				boolean showDefaultOptions = true;
				switch (m_OnlineStatus)
				{
					case 2:
					{
						id = 706;
						y = 40;

						// tmp holds _errCode from before the input handling. If the code rises,
						// the field is cleared. If it falls, the input restarts from Username
						// minus its last character.
						int tmp = _errCode;
						String tmpStr = "^1";

						if (_errCode == 0)
						{
							tmpStr += InputStream(input, true, 8);

							// blinking cursor
							if (iInputKeyTick == 8 && input.length() < 8)
							{

								// The "^6" prefix is added on 5 of every 7 ticks, which makes the
								// cursor blink.
								if ((globalTick % 7) < 5)
								{
									tmpStr += ("^6");
								}

								tmpStr += '_';
							}

							// A name is accepted only with at least 4 characters. The cursor is
							// drawn only below 8.
							if (IsKeyPressed(262144) && input.length() >= 4)
							{
								Username = new String(input);
							}
						}

						if (tmp < _errCode)
						{
							InitInput("");
							tmpStr = "";
						} else
						{
							if (tmp > _errCode)
							{
								tmpStr = Username.substring(0, Username.length() - 1);
								InitInput(tmpStr);
							}
						}

						AddDrawString(tmpStr, x, 94, 17);

						if (IsKeyPressed(131072))
						{
							setOnlineState(16);
							return;
						}

						if (input.length() >= 4)
						{
							DrawOptions(202, 727);
							if (IsKeyPressed(262144))
							{
								interactant.setUsername(Username);
								setOnlineState(3);
							}
						} else
						{
							DrawOptions(202, 733);
						}
						showDefaultOptions = false;
						break;
					}

					case 3:
					{
						String k = "";

						switch (game_currentLanguage)
						{
							case 1:
								k = " !";
								break;

							case 4:
								break;

							default:
								k = "!";
								break;
						}

						s = getString(load_stringBuffer, 692) + "^1" + Username + "^6" + k + "^6"
								+ getString(load_stringBuffer, 693);
						off = 3;

						if (IsKeyPressed(327712))
						{
							setOnlineState(6);
							return;
						}
						DrawOptions(733, 724);
						showDefaultOptions = false;
						break;
					}

					case 4:
					{
						PrepareString(709, x, 115, 17);

						s = getString(load_stringBuffer, 707) + "^0" + Username + "^6" + '|'
								+ getString(load_stringBuffer, 708);
						y = 35;

						String pname = "^1" + InputStream(input, true, 8);

						// blinking cursor
						if (iInputKeyTick == 8 && input.length() < 8)
						{

							if ((globalTick % 7) < 5)
							{
								pname += ("^6");
							}

							pname += '_';
						}

						PrepareString(pname, 120, 265, 17);

						if (input.length() >= 4)
						{
							DrawOptions(732, 727);
							if (IsKeyPressed(262144))
							{

								Username = new String(input);

								interactant.setUsername(Username);
								setOnlineState(3);
							}

						} else
						{
							DrawOptions(732, 733);
						}

						if (IsKeyPressed(131072))
						{
							setOnlineState(16);
						}
						showDefaultOptions = false;
						break;
					}

					case 5:
						Username = interactant.getUsername();
						s = getString(load_stringBuffer, 694) + '|' + "^1" + Username;
						off = 3;

						if (IsKeyPressed(327712))
						{
							setOnlineState(6);
							return;
						}
						DrawOptions(733, 724);
						showDefaultOptions = false;
						break;

					case 6:
						id = 700;
						off = 3;
						if (IsKeyPressed(327712))
						{
							setOnlineState(7);
							showDefaultOptions = false;
						}
						break;

					case 7: //ranking
					{
						int current = interactant.getCurrentPlayerLeaderboardScore();

						// -666666 marks a missing score or position, which is shown as "N/A".
						String score = current == -666666 ? "N/A" : "" + current;
						int pos = interactant.getCurrentPlayerLeaderboardPosition();

						String place = pos == -666666 ? "N/A" : "" + pos;

						PrepareString(getString(load_stringBuffer, 702) + " " + score + '|'
								+ getString(load_stringBuffer, 701) + " " + place, 20, 20, 20);

						// title
						PrepareString(703, 120, 59, 17);

						// header
						s = getString(load_stringBuffer, 710) + "^1" + " " + Username + "^6" + '|';
						y = 2;

						if (interactant.getLeaderboardSize() <= 0)
						{
							PrepareString(722, 120, 92, 17);
						} else
						{
							// The pages are built once and kept until leaving the ranking view at
							// 870, where they are cleared so the next visit rebuilds them.
							if (s_online_buffer == null)
							{
								// split the leaderboard into pages of a name column and a score column
								int next_page_index = 0xF;
								String s1 = "^6", s2 = "^6";
								s_online_buffer = new String[100];
								m_online_rankings = new int[51];
								// The first page's count starts at 1 because the previous-page end
								// index starts at 0 rather than -1. With short names, the first
								// page closes at i=14: 1 + (14 - 0) = 15 entries. The second page
								// closes at i=29: 29 - 14 = 15.
								m_online_rankings[1]++;
								int index = 0;
								for (int i = 0; i < interactant.getLeaderboardSize(); i++)
								{
									String name = interactant.getLeaderboardEntryPlayerName(i);

									//check playername size
									boolean large = false;
									load_commonSpriteArray[0].UpdateStringSize(name);
									if (ASprite._text_w > 120)
									{
										large = true;
										// Only one line is left on this page, so a two-line name
										// closes the page before entry i is added. Its count is
										// one less than i - previous, and that entry is credited
										// to the next page instead.
										if (next_page_index == m_online_rankings[0] + 1)
										{
											s_online_buffer[index << 1] = s1;
											s_online_buffer[(index << 1) + 1] = s2;
											index++;
											m_online_rankings[index] = m_online_rankings[index]
													+ (i - m_online_rankings[0]);
											m_online_rankings[index]--;
											m_online_rankings[index + 1]++;
											m_online_rankings[0] = i;
											s1 = "^6";
											s2 = "^6";
											next_page_index = 0xF + i;
										}
									}

									String color = "^";
									if (name.compareTo(Username) == 0)
									{
										color += ('1');
									} else
									{
										color += ('6');
									}

									int currentRank = interactant.getLeaderboardEntryPlayerPosition(i);
									String currentTop = "^";
									if (currentRank <= 5)
									{
										currentTop = currentTop + '9';

									} else
									{
										currentTop += ('6');
									}

									s1 += (currentTop + currentRank + '.' + ' ' + color + name + '^' + '6' + '|');

									// a long name takes an extra line
									if (large)
									{
										s1 += "|";
										s2 += "|";
										// A name wider than 120 pixels takes two lines, so it
										// counts twice toward the page limit.
										next_page_index--;
									}

									s2 += (currentTop + interactant.getLeaderboardEntryPlayerScore(i) + '^' + '6' + '|');
									if (name.compareTo(Username) == 0)
									{
										// This stores a page index, not a rank, so the key at 845
										// can jump to the page holding the player's own entry.
										m_myRankIndex = index;
									}

									next_page_index--;
									if (next_page_index == m_online_rankings[0] || (i == interactant.getLeaderboardSize() - 1))
									{
										s_online_buffer[(index << 1)] = s1;
										s_online_buffer[(index << 1) + 1] = s2;
										index++;
										m_online_rankings[index] = m_online_rankings[index]
												+ (i - m_online_rankings[0]);
										m_online_rankings[0] = i;
										s1 = "^6";
										s2 = "^6";
										next_page_index = 0xF + i;
									}
								}
								// Trim both arrays to the pages actually built. s_online_buffer
								// holds two strings per page (names, then scores), and
								// m_online_rankings keeps the per-page counts from slot 1 on.
								int u = index << 1;
								String[] _s = new String[u];
								System.arraycopy(s_online_buffer, 0, _s, 0, u);
								s_online_buffer = _s;

								int[] arr = new int[index];
								System.arraycopy(m_online_rankings, 1, arr, 0, index);
								m_online_rankings = arr;
							}
							PrepareString(s_online_buffer[page_index << 1], 2, 92, 0X14);
							PrepareString(s_online_buffer[(page_index << 1) + 1], 238, 92, 0X18);

							if (page_index < m_online_rankings.length - 1)
							{
								if (IsKeyPressed(8448))
								{
									page_index++;
									System.out.println("index ++ 114");
								}
							} else
							{
								if (page_index == m_online_rankings.length - 1 && page_index != 0)
								{

								}
							}

							if ((IsKeyPressed(4100)) && page_index > 0)
							{
								page_index--;
							}
						}
						showDefaultOptions = false;
						// This key jumps to the player's own page, or back to page 0 when already
						// there.
						if (page_index != m_myRankIndex && m_myRankIndex >= 0)
						{
							if (IsKeyPressed(327712))
							{
								page_index = m_myRankIndex;
								break;
							} else
							{
								DrawOptions(729, 728);
							}
						} else
						{
							if (page_index != 0)
							{
								DrawOptions(729, 730);
							} else
							{
								DrawOptions(729, 733);
							}

							if (IsKeyPressed(327712))
							{
								page_index = 0;
								break;
							}
						}

						if (IsKeyPressed(131072))
						{
							setOnlineState(18);
							isMyRank = false;
							s_online_buffer = null;
							m_online_rankings = null;
							page_index = 0;
							m_myRankIndex = -1;
						}
						break;
					}

					case 16:
					{
						int j = 0;

						id = 690;
						off = 3;
						if (IsKeyPressed(327712))
						{
							setOnlineState(2);
							InitInput("");
							_errCode = 0;
							Username = "";
						} else
						{
							if (IsKeyPressed(131072))
							{
								setOnlineState(18);
								return;
							}
						}

						DrawOptions(199, 198);
						showDefaultOptions = false;
						break;
					}
				}

				if (showDefaultOptions)
				{
					DrawOptions(733, 724);
					if (IsKeyPressed(327712))
					{
						setOnlineState(18);
					}
				}

				if (id != -1)
				{
					PrepareString(id, x, y, off);
					id = -1;
				}

				if (s != null)
				{
					PrepareString(s, x, y, off);
					s = null;
				}
				return;
			}
		}

	}
}
