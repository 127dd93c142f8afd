import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable {

	public static cStates s_cStates;
	public static cMiniGames s_cMiniGames;
	public static int load_currentStep;
	public static int load_totalSteps;
	public static String[] load_stringArray;
	public static byte[] load_stringBuffer;
	public static int[] load_varIntArray;
	public static int menu_currentItem;
	public static Graphics g;
	public static int game_appStatus;
	public static long game_lastTime;
	public static long game_currentTime;
	public static long game_timeDiff;
	public static int game_frameCounter;
	public static int game_currentState;
	public static int game_nextStackPosition;
	public static int game_stateCount;
	public static boolean game_bExitCurrentState;
	public static boolean game_bEnterNextState;
	public static int[] game_stateStack;
	public static boolean game_deckingState;
	public static boolean game_undeckingState;
	public static int game_keyPressed;
	public static int game_keyReleased;
	public static int game_lastKeyPressed;
	public static int game_keyRepeatCount;
	public static int game_keyPressedSingle;
	public static int game_keyPressedHeld;
	public static int game_anyKeyDisableTicksLeft;
	public static int game_currentSubState;
	public static XPlayer interactant;
	public static int m_key;
	public static InputStream game_resourceStream;
	public static int game_currentResourceCategory;
	public static int game_curResOff;

	public cGame() {
		setFullScreenMode(true);

		gameInit();
		interactant = new XPlayer(Z0.midlet_instance);
		ASprite.Gc();
	}

	public void run() {
		Display.getDisplay(Z0.midlet_instance).setCurrent(this);
		// If bit 1 is already set, this thread only drives load_update until load_currentStep
		// reaches load_totalSteps. A negative total skips loading.
		if ((game_appStatus & 1) != 0) {
			while (load_totalSteps >= 0 && load_currentStep < load_totalSteps) {
				load_update();
				Thread.yield();
			}
		} else {
			game_appStatus |= 1;
			while ((game_appStatus & 1) != 0) {
				// Bit 1 of game_appStatus keeps this loop running and bit 2 marks the canvas
				// hidden. Clearing bit 1 ends the loop and then the application.
				game_lastTime = game_currentTime;
				game_currentTime = System.currentTimeMillis();
				game_timeDiff = game_currentTime - game_lastTime;
				// A stall over 300 ms or a clock going backwards counts as a normal 100 ms frame,
				// so timed logic does not jump ahead.
				if (game_timeDiff > 300 || game_timeDiff < 0)
					game_timeDiff = 100;
				if ((game_appStatus & 2) == 0) {

					// repaint() only queues a paint, so spin until paint() clears the flag after
					// gamePaint returns.
					unpaited = true;
					repaint();

					// wait until paint() has run
					while (unpaited) {
						Thread.yield();
					}

				}
				try {
					// Sleep away the shortfall below a 55 ms frame, e.g. 40 ms measured sleeps 15
					// ms. Longer frames run straight on.
					if (game_timeDiff < 55 && game_timeDiff >= 0) {
						Thread.sleep(55 - game_timeDiff);
					}
				} catch (Exception e) {
				}
			}
			SoundsLast();
			Display.getDisplay(Z0.midlet_instance).setCurrent(null);
			Z0.midlet_instance.destroyApp(true);
		}


	}

	/**
	 * <p>Game-level method to send rendered displays of the game to
	 * the screen.</p>
	 **/

	static int globalTick = 0;

	public static void gamePaint(Graphics graphics) {
		// COLLECT GARBAGE WHEN FREE MEMORY DROPS BELOW 300K
		if (Runtime.getRuntime().freeMemory() / 1024 < 300) {
			System.gc();
		}

		// Handlers are created on the first paint, ahead of the pause check, so sendMessage always
		// has both to dispatch to.
		if (s_cStates == null) {
			s_cStates = new cStates();
		}

		if (s_cMiniGames == null) {
			s_cMiniGames = new cMiniGames();
		}


		// SEE IF GAME RAN DURING PAUSE
		if ((game_appStatus & 2) != 0) return;

		globalTick++;


		// SET GRAPHICS FOR DRAWING
		g = graphics;

		////////////////////////
		// PROCESS KEY EVENTS //
		////////////////////////

		processKeyPress(game_keyPressed);

		// FLUSH KEY BUFFERS
		game_keyReleased = game_keyPressed = 0;


		////////////////////////////
		//     NEXT STACK EVENT   //
		//  game entering a state //
		////////////////////////////

		if (game_bEnterNextState == true) {

			sendMessage(0);
			game_bEnterNextState = false;
		}

		////////////////////////
		//  CALL CURRENT STATE //
		////////////////////////

		// PRESS ANY KEY ADJUSTMENT ON SUBSTATE CHANGE
		int oldSubState = game_currentSubState;

		sendMessage(1);
		sendMessage(2);

		// A substate change blocks "press any key" for 18 frames, about 1 s at the 55 ms frame
		// pace.
		if (game_currentSubState != oldSubState) {
			game_anyKeyDisableTicksLeft = 18;
		}

		if (game_anyKeyDisableTicksLeft > 0) {
			game_anyKeyDisableTicksLeft--;
			if (game_anyKeyDisableTicksLeft == 0) {
			}
		}

		///////////////////////////////
		// PROCESS STATE TRANSITIONS //
		///////////////////////////////

		// decking
		if (game_deckingState == true) {
			game_deckingState = false;

			// Slots form a ring of 32, so decking steps one slot down with wraparound, e.g. slot 0
			// becomes 31. The new slot then gets message 0 on the next frame.
			game_currentState = (game_currentState + 32 - 1)
					% 32;
			game_bEnterNextState = true;
		}

		if (game_bExitCurrentState == true) {

			// Message 3 reaches the leaving state before the slot index moves.
			sendMessage(3);

			game_bExitCurrentState = false;

			// An undecked state's slot is emptied and no enter message follows, so the state below
			// resumes where it left off instead of starting again.
			if (game_undeckingState == false) {
				game_bEnterNextState = true;
			} else {
				game_stateStack[game_currentState] = -1;
			}

			game_undeckingState = false;

			// Step back up one slot, and drop the count with it, only while not already at the
			// next stack position.
			if (game_currentState != game_nextStackPosition) {
				game_currentState = (game_currentState + 1) % 32;
				game_stateCount--;
			}

		}

		game_frameCounter++;


		if (game_currentState != -1 &&
				(game_stateStack[game_currentState] < 5 ||
						game_stateStack[game_currentState] > 13)) {
			return;
		}


	}

	public static void drawPressAnyKey(ASprite anySprite, int x, int y,
									   int Anchor) {
		if (game_anyKeyDisableTicksLeft != 0) {
			return;
		}

		// blink: visible in the second half of every 800 ms
		if (System.currentTimeMillis() % 800 > 400) {
			anySprite.DrawString(g, getString(load_stringBuffer, 204), x, y, Anchor);
		}
	}

	public static void sendMessage(int command) {
		// The id in the current slot picks the handler. Ids 15 to 29 are minigames and the rest go
		// to cStates. An id with no case, such as an emptied -1 slot, gets no message.
		switch (game_stateStack[game_currentState]) {
			case 0:
				s_cStates.game_handleMessage_STATE_LOAD(command);
				break;

			case 1:
				s_cStates.game_handleMessage_STATE_UNLOAD(command);
				break;

			case 2:
				s_cStates.game_handleMessage_STATE_LOAD_COMMON(command);
				break;

			case 105:
				s_cStates.game_handleMessage_STATE_LOAD_FONT_AND_TEXT(command);
				break;

			case 3:
				s_cStates.game_handleMessage_STATE_GAMELOFT(command);
				break;

			case 5:
				s_cStates.game_handleMessage_STATE_SPLASH(command);
				break;

			case 6:
				s_cStates.game_handleMessage_STATE_MAINMENU(command);
				break;

			case 40:
				s_cStates.game_handleMessage_STATE_IGMENU(command);
				break;

			case 7:
				s_cStates.game_handleMessage_STATE_NEXTGAME(command);
				break;

			case 100:
				s_cStates.game_handleMessage_STATE_NEXTGAME_STRESSTEST(command);
				break;

			case 1000:
				s_cStates.game_handleMessage_STATE_MYRECORD(command);
				break;

			case 101:
				s_cStates.game_handleMessage_STATE_NEXTGAME_INTROMODE(command);
				break;

			case 8:
				s_cStates.game_handleMessage_STATE_BRAINCHART(command);
				break;

			case 11:
				s_cStates.game_handleMessage_STATE_ABOUT(command);
				break;

			case 12:
				s_cStates.game_handleMessage_STATE_OPTIONS(command);
				break;

			case 13:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_FREETRAINING(command);
				break;

			case 141:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_INTROMODETEST(command);
				break;

			case 14:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_BRAINTEST(command);
				break;

			case 140:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_STRESSTEST(command);
				break;

			case 15:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_SAILORFROG(command);
				break;

			case 16:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_COMBINE(command);
				break;

			case 17:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_ESCAPE(command);
				break;

			case 18:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_FRACTIONS(command);
				break;

			case 19:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_DOMINO(command);
				break;

			case 20:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_COUNTDOWN(command);
				break;

			case 24:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_BUBBLES(command);
				break;

			case 25:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_YESORNO(command);
				break;

			case 26:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_ILLUMINATE(command);
				break;

			case 21:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_PITSTOP(command);
				break;

			case 22:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_CONSTELLATIONS(command);
				break;

			case 23:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_MNEMONIC(command);
				break;

			case 27:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_NUMBERS(command);
				break;

			case 28:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_KEYCODE(command);
				break;

			case 29:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_ENCASE(command);
				break;

			case 10:
				s_cStates.game_handleMessage_STATE_HELP(command);
				break;

			case 9:
				s_cStates.game_handleMessage_STATE_HIGHSCORE(command);
				break;

			case 41:
				s_cStates.game_handleMessage_STATE_DIALOG(command);
				break;

			case 44:
				s_cStates.game_handleMessage_STATE_USERINFO(command);
				break;

			case 55:
				s_cStates.game_handleMessage_STATE_YES_NO_QUESTION(command);
				break;

			case 56:
				s_cStates.game_handleMessage_STATE_IGP(command);
				break;
            
            case 57:
                s_cStates.game_handleMessage_STATE_ONLINE(command);
                break;
		}
	}


	public static boolean m_bSoundsOn = true;
	public static boolean m_bVibrationOn = true;
	public static boolean m_bTimerInFinalTicking = false;
	public static boolean unpaited;

	public void paint(Graphics graphics) {
		try {
			gamePaint(graphics);
			unpaited = false;
		} catch (Error e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public void showNotify() {
		System.out.println(" This is shownotify");
		game_appStatus &= ~2;

		// DROP KEYS HELD WHILE HIDDEN
		if ((game_keyPressed | game_keyReleased | game_lastKeyPressed | game_keyRepeatCount | game_keyPressedSingle
				| game_keyPressedHeld) != 0) {
			game_keyPressedHeld = game_keyPressedSingle = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;
		}

		// Also matches a dialog (41) whose next slot holds a state from 5 to 12. State 44 always
		// matches. This test matches the one in hideNotify.
		if (game_stateStack[game_currentState] >= 5 && game_stateStack[game_currentState] <= 12
				|| game_stateStack[game_currentState] == 41 && game_stateStack[(game_currentState + 1) % 32] >= 5
				&& game_stateStack[(game_currentState + 1) % 32] <= 12 || game_stateStack[game_currentState] == 44) {
			StopSounds();
		}
		sendMessage(6);
	}

	public void hideNotify() {
		// PAUSE A RUNNING MINIGAME WITH THE IN-GAME MENU
		if (game_stateStack[game_currentState] >= 15 && game_stateStack[game_currentState] <= 29
				&& game_currentSubState > 1) {
			deckState(40);
		}

		if (game_stateStack[game_currentState] >= 5 && game_stateStack[game_currentState] <= 12
				|| game_stateStack[game_currentState] == 41 && game_stateStack[(game_currentState + 1) % 32] >= 5
				&& game_stateStack[(game_currentState + 1) % 32] <= 12 || game_stateStack[game_currentState] == 44) {
			// Matching states keep their sound paused so it can resume, and all others stop it.
			PauseSound();
		} else {
			StopSounds();
		}
		// Set after the checks above, which still see the running state.
		game_appStatus |= 2;

		// The menu cursor resets only when the in-game menu is not sitting above a dialog in the
		// slot below.
		if (game_stateStack[game_currentState] == 40 && game_stateStack[(game_currentState + 32 - 1) % 32] != 41) {
			menu_currentItem = 0;
		}
		if (game_stateStack[game_currentState] == 55 && load_varIntArray != null) {
			load_varIntArray[0] = 1;
		}
	}

	protected void keyPressed(int keyCode) {
		// Bits accumulate until gamePaint handles them and clears them once a frame, so several
		// presses between frames combine.
		m_key |= GetKeyMask(keyCode);
		int keyMask = getKeyMask(keyCode);
		game_keyPressed |= keyMask;
		game_lastKeyPressed = keyMask;
	}

	protected void keyReleased(int keyCode) {
		int keyMask = getKeyMask(keyCode);
		game_keyReleased |= keyMask;
		// -1 marks that no key is held.
		game_lastKeyPressed = -1;
	}

	protected int getKeyMask(int keyCode) {
		// Each key gets its own bit so combinations fit in one int. Digits '0' to '9' map to bits
		// 0 to 9, and unknown codes give 0 and so are ignored.
		switch (keyCode) {
			case -22:
				return 4096;
			case -21:
				return 8192;
			case -20:
			case 23:
				return 262144;
			case -6:
				return 131072;
			case -5:
				return 65536;
			case -2:
				return 32768;
			case -1:
				return 16384;
			case 35:
				return 1024;
			case 42:
				return 2048;
			case 48:
				return 1;
			case 49:
				return 2;
			case 50:
				return 4;
			case 51:
				return 8;
			case 52:
				return 16;
			case 53:
				return 32;
			case 54:
				return 64;
			case 55:
				return 128;
			case 56:
				return 256;
			case 57:
				return 512;
			case 100:
				return 524288;
			case 101:
				return 1048576;
			default:
				return 0;
		}
	}

	public static void closeFileStream() {
		try {
			game_resourceStream.close();
		} catch (Exception e) {
		}
		game_resourceStream = null;
		// The offset returns to 0 to match a stream that will be reopened from its start.
		game_curResOff = 0;
	}

	public static String getString(byte[] buffer, int index) {
		if (buffer == null) {
			return load_stringArray[index];
		}

		// HEADER: OFFSET WIDTH, STRING COUNT, THEN ONE OFFSET PER STRING
		byte width = buffer[0];
		int count = 0;
		// The count and each offset are big-endian numbers, each width bytes long. The count
		// starts at byte 1 and the offset table at byte 3.
		for (int k = 0; k < width; k++) {
			count = (count << 8) + (buffer[k + 1] & 0xff);
		}
		int offset = 0;
		for (int k = 0; k < width; k++) {
			offset = (offset << 8) + (buffer[k + 3 + index * width] & 0xff);
		}

		// STRINGS ARE ZERO-TERMINATED AFTER THE OFFSET TABLE
		int start = offset + (count * width + 3);
		int end;
		for (end = start; buffer[end] != 0; end++) {
		}

		String s = null;
		try {
			char[] chars = new char[end - start];
			for (int k = 0; k < end - start; k++) {
				// Each byte becomes one char with no charset decoding.
				chars[k] = (char) buffer[start + k];
			}
			s = new String(chars);
		} catch (Exception e) {
		}
		return s;
	}

	public static String Replace(String s, String target, String replacement) {
		// Only the first occurrence is replaced. The target must occur, because indexOf returns -1
		// and substring then throws.
		int indexOf = s.indexOf(target);
		return new StringBuffer().append(s.substring(0, indexOf)).append(replacement)
				.append(s.substring(indexOf + target.length())).toString();
	}

	public static byte[] loadResource(int resourceId, boolean closeAfter) {
		int packageIndex = resources_getPackageIndex(resourceId);
		int offset = resources_getResourceOffset(resourceId);
		int size = resources_getResourceSize(resourceId);

		// A different package closes the open stream so the next one opens from its start.
		if (game_currentResourceCategory != packageIndex) {
			if (game_resourceStream != null) {
				closeFileStream();
			}
			game_currentResourceCategory = packageIndex;
		}

		if (game_resourceStream == null) {
			game_resourceStream = Z0.midlet_instance.getClass()
					.getResourceAsStream("/" + resources_getPackageFileName(resourceId));
			game_resourceStream.mark(0);
			game_curResOff = 0;
		}

		int toSkip = offset - game_curResOff;
		// The stream only moves forward, so an offset before the current position returns null.
		if (toSkip >= 0) {
			try {
				long skipped = game_resourceStream.skip(toSkip);
				// skip may skip fewer bytes than asked, so keep skipping the remainder.
				while (skipped < toSkip) {
					toSkip = (int) (toSkip - skipped);
					skipped = game_resourceStream.skip(toSkip);
				}

				byte[] data = new byte[size];
				int read = 0;
				// read may return fewer bytes than asked. At end of stream the loop stops and any
				// unread tail stays zero.
				while (read < size) {
					int n = game_resourceStream.read(data, read, size - read);
					if (n < 0) {
						break;
					}
					read += n;
				}

				if (closeAfter) {
					closeFileStream();
				} else {
					game_curResOff += toSkip + size;
				}
				game_resourceStream = null;
				return data;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

}
