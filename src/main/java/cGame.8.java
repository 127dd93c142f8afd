import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class cGame extends Canvas implements Runnable {


	public static cStates s_cStates;

	public static ASprite[] load_commonSpriteArray;

	public static byte[] load_stringBuffer;

	public static Object[] load_soundArray;

	public static int[] SoundPriorities;

	public static int timer_currentLimit;

	public static int timer_timeElapsed;

	public static boolean NEEDRESETIGP = true;

	static final int[] GradientStartColors = new int[] { 3692177, 8794430,
			7689500, 2973241, 9253345 };

	public static int[] game_array;

	public static Graphics g;

	public static long game_currentTime;

	public static int game_frameCounter;

	public static int game_currentState;

	public static int game_nextStackPosition;

	public static int game_stateCount;

	public static boolean game_bExitCurrentState;

	public static boolean game_bEnterNextState;

	public static int[] game_stateStack;

	public static boolean game_deckingState;

	public static boolean game_undeckingState;

	public static int game_lastKeyPressed;

	public static int game_keyRepeatCount;

	public static int game_keyPressedSingle;

	public static int game_keyPressedHeld;

	public static int game_currentLanguage;

	public static int game_currentGameMode;

	public static int game_currentGameCategory;

	public static int game_currentGameSelection;

	public static int game_currentGameDifficulty;

	public static Graphics s_g;

	static StringBuffer input;

	public static int game_currentResourceCategory; 

	public static InputStream game_resourceStream; 

	public static int game_curResOff;

	private static int m_OnlineStatus;

	
	public static int m_online_substate;

	
	public static int page_index;

	static int[] m_online_rankings;

	public static boolean must_draw; 

	public static int m_key;

	public static boolean onlineSkipRender;

	public static void setOnlineState(int _state_) {
		onlineSkipRender = true;
		switch (_state_) {
			// State 18 pops the game state and clears the online lists but leaves m_OnlineStatus
			// unchanged.
			case 18:
				popState();
				recordStrings.removeAllElements();
				buffStrings.removeAllElements();
				ClearKey();
				return;

			default:
				m_OnlineStatus = _state_;
				page_index = 0;
				m_online_substate = 0;
				ClearKey();
				return;
		}
	}

	public static Vector buffStrings = new Vector();

	public static Vector recordStrings = new Vector();

	public static Vector renderStrings = new Vector();

	public static void PrepareString(int _id_, int _x_, int _y_, int _align_) {
		buffStrings.addElement(_x_ + " " + _y_ + " " + _align_ + " "
				+ getString(load_stringBuffer, _id_));

	}

	public static void PrepareString(String _string_, int _x_, int _y_,
			int _align_) {
		buffStrings.addElement(_x_ + " " + _y_ + " " + _align_ + " " + _string_);

	}

	public static void AddDrawString(String _string_, int _x_, int _y_,
			int _align_) {
		renderStrings.addElement(_x_ + " " + _y_ + " " + _align_ + " "
				+ _string_);

	}

	public static void RenderOnline() {

		// The first render after a state change draws nothing and only clears all three lists.
		if (onlineSkipRender) {
			onlineSkipRender = false;
			recordStrings.removeAllElements();
			buffStrings.removeAllElements();
			renderStrings.removeAllElements();
			return;
		}

		int x, y, align;

		// The left softkey text goes through the buffer and is drawn from recordStrings. The right
		// text is drawn once this frame from renderStrings, then cleared.
		PrepareString(leftString, 1, 296, 36);
		AddDrawString(rightString, 239, 296, 40);

		ClearKey();

		buffStrings.size();

		// Swap the record and buffer lists
		Vector temp = recordStrings;

		recordStrings.removeAllElements();
		recordStrings = buffStrings;
		buffStrings = temp;

		s_g.setClip(0, 0, 240, 300);

		drawMascotGradient(g, 12254207, 3187197, 0, 300, 2);

		softkey_paint();

		if (m_online_substate == 4
				&& (m_OnlineStatus == 7 || m_OnlineStatus == 8)) { 

			cMiniGames.FillRectUsingDrawRGB(g, GradientStartColors[0], 0, 0,
					240, 72, true);

			s_g.setColor(0x404040);
			s_g.drawLine(59, 50, 181, 50);

			if (m_online_rankings != null) {

				if (globalTick % 7 < 5) {
					if (page_index < m_online_rankings.length - 1) { 
						render_drawTwoFrameSpriteAnimation(
								load_commonSpriteArray[10], 1, 120, 284, 0, 0,
								0);
					}
					if (page_index > 0) { 
						render_drawTwoFrameSpriteAnimation(
								load_commonSpriteArray[10], 0, 120, 87, 0, 0, 0);
					}

				}
			}

		} else {

			if (m_OnlineStatus == 2) {

				cMiniGames.FillRectUsingDrawRGB(g, GradientStartColors[0], 0, 0,
						240, 108, true);

			} else if (m_OnlineStatus == 4) {

				drawMascotGradient(0, 0, 280);

			} else {
				drawMascotGradient(0, 45, 255);
			}

			render_drawTopBar(0, false);

			load_commonSpriteArray[0].SetCurrentPalette(6);
			load_commonSpriteArray[0].DrawString(g,
					getString(load_stringBuffer, 711), 120, 8, 17);
		}

		// Each entry is "x y align text". Only the first three space-separated fields are parsed
		// as integers, so the text may itself contain spaces.
		for (int i1 = 0; i1 < recordStrings.size(); i1++) {

			String str0 = (String) recordStrings.elementAt(i1);
			int lastParsed0 = 0;

			int index0 = str0.indexOf(' ');
			x = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			y = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			align = Integer.parseInt(str0.substring(lastParsed0, index0++));
			if (m_OnlineStatus == 4) {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			} else {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			}
			load_commonSpriteArray[0].DrawString(s_g, str0.substring(index0), x,
					y, align);
		}

		must_draw = false;

		for (int i1 = 0; i1 < renderStrings.size(); i1++) {

			String str0 = (String) renderStrings.elementAt(i1);
			int lastParsed0 = 0;

			int index0 = str0.indexOf(' ');
			x = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			y = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			align = Integer.parseInt(str0.substring(lastParsed0, index0++));
			if (m_OnlineStatus == 4) {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			} else {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			}
			load_commonSpriteArray[0].DrawString(s_g, str0.substring(index0), x,
					y, align);
		}
		renderStrings.removeAllElements();

		if (m_online_substate == 4) {

		}
	}

	static final char[][] AlphaNumeric = {{'0'},
			{'1', '_',},
			{'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
			{'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'},
			{'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'},
			{'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};

	public static int iInputCurrentKey;

	public static int iInputLastKey;

	public static int iInputKeyTick;

	public static int iInputKeyCicle;

	public static int iInputCursor;

	public static int iInputCursorIndex;
	static int KEYCODE_QW = 58;

	public static void InitInput(String s) {
		input = new StringBuffer(s);
		iInputCursor = 0;
		iInputKeyCicle = 0;
		iInputLastKey = 0;
		iInputCurrentKey = 0;
		iInputCursorIndex = s.length();
	}

	// Key masks of the number keys 0 to 9
	public static final int[] KEYS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};

	public static String InputStream(StringBuffer _strBuffer, boolean _bAddInput,
							  int keycodeLettersDisabled) {

		int iLen = _strBuffer.length();

		iInputCurrentKey = -1;
		for (int i = 0; i < KEYS.length; i++) {
			if (IsKeyPressed(KEYS[i])) {
				iInputCurrentKey = i;
				break;
			}
		}

		if (iInputCurrentKey != -1) {

			if (_bAddInput) {

				// Multi-tap input: the same key pressed again within 8 ticks cycles the last
				// character instead of inserting a new one. Pressing 2 five times quickly gives A,
				// B, C, 2, then A again.
				if (iInputLastKey == iInputCurrentKey && iInputKeyTick < 8
						&& iInputCursorIndex != 0) {

					iInputKeyTick = 0;
					iInputKeyCicle++;

				} else {

					iInputKeyCicle = 0;
					iInputKeyTick = 0;

					// Inserts a placeholder only while the length is below the limit. The line
					// after the cycling overwrites the character before the cursor either way.
					if ((iLen++) < keycodeLettersDisabled) {
						_strBuffer.insert(iInputCursorIndex++,
								AlphaNumeric[iInputCurrentKey][0]);
					}
				}

				iInputKeyCicle = iInputKeyCicle
						% (AlphaNumeric[iInputCurrentKey].length);

			} else {
				// Digit-only mode inserts a '0' placeholder that is then overwritten with the
				// pressed digit.
				if ((iLen++) < keycodeLettersDisabled) {
					_strBuffer.insert(iInputCursorIndex++, '0');
				}
			}

			iInputLastKey = iInputCurrentKey;

			char keyValue;

			if (_bAddInput) {
				keyValue = AlphaNumeric[iInputLastKey][iInputKeyCicle];
			} else {
				keyValue = (char) ('0' + (iInputCurrentKey));
			}

			_strBuffer.setCharAt(iInputCursorIndex - 1, keyValue);

		} else if (IsKeyPressed(0x4000) && iInputCursorIndex > 0) {

			_strBuffer.deleteCharAt(--iInputCursorIndex);

		}

		// The tick stops at 8, which closes the multi-tap window until another key press resets
		// it.
		if (iInputKeyTick < 8) {
			iInputKeyTick++;
			iInputCursor = 0;
		}

		return new String(_strBuffer);
	}


	static int globalTick = 0;

	// sound related
	public static boolean m_bSoundsOn = true;

	public static boolean m_bVibrationOn = true;

	// Maps a softkey string id to a game softkey id, -99 if it has none
	public static int mapOnlineSoftKeyToGameSoftKey(int onlineKeyName) {
		switch (onlineKeyName) {
			case 198:
				return -3;
			case 199:
				return -2;
			case 202:
				return -2;
			case 724:
				return -3;
			case 727:
				return -3;
			case 729:
				return -2;
			case 731:
				return -3;
			case 732:
				return -2;
			case 733:
				return -5;
			default:
				return -99;
		}
	}

	public static String leftString = "";

	public static String rightString = "";

	public static void DrawOptions(int _param_right, int _param_left) {

		int iLeft = mapOnlineSoftKeyToGameSoftKey(_param_left);
		int iRight = mapOnlineSoftKeyToGameSoftKey(_param_right);

		softkey_init(iRight, iLeft);

		// Ids that map to a game softkey are handled by softkey_init and get no text. Negative ids
		// give an empty string.
		if (iLeft != -99) {
			_param_left = -1;
		}

		if (iRight != -99) {
			_param_right = -1;
		}

		String left = (_param_left >= 0) ? getString(load_stringBuffer,
				_param_left) : "";
		String right = (_param_right >= 0) ? getString(load_stringBuffer,
				_param_right) : "";

		leftString = left;
		rightString = right;
	}

	public static boolean IsKeyPressed(int _key_) {
		return (m_key & _key_) != 0;
	}

	public static void ClearKey() {
		m_key = 0;
	}

	/**
	 * Each key gets its own bit, so several keys can be combined into m_key. Unknown codes give 0
	 * and are never reported as pressed.
	 */
	public static int GetKeyMask(int _key_) {
		switch (_key_) {
			case KEY_NUM0:
				return 0x01;
			case KEY_NUM1:
				return 0x02;
			case KEY_NUM2:
				return 0x04;
			case KEY_NUM3:
				return 0x08;
			case KEY_NUM4:
				return 0x10;
			case KEY_NUM5:
				return 0x20;
			case KEY_NUM6:
				return 0x40;
			case KEY_NUM7:
				return 0x80;
			case KEY_NUM8:
				return 0x100;
			case KEY_NUM9:
				return 0x200;
			case KEY_POUND:
				return 0x400;
			case KEY_STAR:
				return 0x800;
			case -6:
				return 0x2000;
			case -20:
				return 0x10000;
			case -22:
				return 0x20000;
			case -21:
				return 0x40000;
			case -8:
				return 0x80000;
			case -1:
				return 0x1000;
			case -2:
				return 0x4000;
			case -5:
				return 0x8000;
			default:
				return 0;
		}
	}

	// sound
	static Object[] buffer;

	private static Player game_sound;

	private static int m_iCurrentSound = -1;

	private static boolean m_bSoundPaused = false;

	static void LoadSounds() {
		UnloadSounds();
		// Sound data is held only through buffer from here on, and the load array is released.
		buffer = load_soundArray;
		load_soundArray = null;
		ASprite.Gc();
	}

	static void PauseSound() {

		if (m_bSoundsOn && game_sound != null) {
			if (game_sound.getState() == 400) {
				try {
					game_sound.stop();
					m_bSoundPaused = true;
				} catch (Exception e) {
				}
			}
		}
	}

	static void PlaySound(int _id_) {
		int countdown = timer_currentLimit - timer_timeElapsed / 1000;

		// In timed states with less than 19 seconds left, only sounds 0 to 2 play
		if ((game_stateStack[game_currentState] >= 15 && game_stateStack[game_currentState] <= 29)
				&& countdown < 7 + 12 && _id_ > 2) {
			return;
		}

		if (_id_ < 0 || !(m_bSoundsOn) || cStates.is_igmenu) {
			return;
		}

		// 400 is Player.STARTED. A lower-priority sound never interrupts one that is still
		// playing, and a sound already playing is not restarted.
		if (game_sound != null && m_iCurrentSound >= 0
				&& game_sound.getState() == 400) {

			if (SoundPriorities[_id_] < SoundPriorities[m_iCurrentSound]) {
				return;
			}
		}

		if (game_sound != null && _id_ == m_iCurrentSound
				&& game_sound.getState() == 400) {
			return;
		}

		StopSounds();

		if (m_iCurrentSound == 1 && _id_ == 0) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}

		}
		m_iCurrentSound = _id_;

		try {
			byte[] audioData = (byte[]) buffer[m_iCurrentSound];

			// The format is picked from the header: "RIFF" plays as WAV, "#!AMR" as AMR, and
			// anything else as MIDI. Any failure is swallowed, so the sound simply does not play.
			if (audioData[0] == 'R' && audioData[1] == 'I'
					&& audioData[2] == 'F' && audioData[3] == 'F') { 
				game_sound = Manager.createPlayer(new ByteArrayInputStream(
						audioData), "audio/x-wav");

			} else if (audioData[0] == '#' && audioData[1] == '!'
					&& audioData[2] == 'A' && audioData[3] == 'M'
					&& audioData[4] == 'R') {
				game_sound = Manager.createPlayer(new ByteArrayInputStream(
						audioData), "audio/amr");

			} else {
				game_sound = Manager.createPlayer(new ByteArrayInputStream(
						audioData), "audio/midi");
			}

			game_sound.realize();
			game_sound.start();
			Thread.yield();
		} catch (Exception e) {
		}
	}

	static void StopSounds() {
		try {
			if (game_sound == null) {
				return;
			}
			game_sound.stop();
			game_sound.close();
			game_sound = null;
		} catch (Exception ex) {
		}
	}

	static void UnloadSounds() {

		m_iCurrentSound = -1;
		buffer = null;

		if (game_sound == null) {
			return;
		}

		// Each release step has its own try, so a failing stop still lets deallocate and close
		// run.
		try {
			game_sound.stop();
		} catch (Exception e) {
		}
		try {
			game_sound.deallocate();
		} catch (Exception e) {
		}
		try {
			game_sound.close();
		} catch (Exception e) {
		}

		game_sound = null;
		ASprite.Gc();
	}

	static void SoundsLast() {
		game_sound = null;
	}

	public static void vibrate() {
		if (m_bVibrationOn) {
			try {
				Display.getDisplay(Z0.midlet_instance).vibrate(300);
			} catch (Exception e) {
			}
		}
	}

	public static Random game_random = new Random();

	public static void gameInit() {

		game_currentGameMode = -1;
		game_currentGameSelection = -1;
		game_currentGameDifficulty = -1;

		game_currentGameCategory = 6;
		cStates.load_lastCategory = 6;

		// Clear the game state stack
		game_currentState = 0;
		game_nextStackPosition = 0;
		game_stateCount = 0;
		game_bExitCurrentState = false;
		game_bEnterNextState = true;
		game_stateStack = new int[32];
		game_array = new int[20];

		// -1 marks an empty slot.
		for (int iStack = 0; iStack < 32; iStack++) {
			game_stateStack[iStack] = -1;
		}

		game_currentTime = System.currentTimeMillis();
		game_frameCounter = 0;
		game_currentLanguage = 0;

		// If the saved record cannot be loaded, it is reset to defaults.
		if (SaveLoadRecord(false)) {
			NEEDRESETIGP = false;
		} else {
			ResetRecord(true);
		}

		// Push the initial States
		pushState(3, true);

	}

	public static void gamePause() {
	}

	public static void gameResume() {
	}

	public static void gameDestroy() {
	}

	public static void processKeyPress(int _keyPressed) {

		game_keyPressedSingle = _keyPressed;

		// Check for repeats.
		if (game_lastKeyPressed != -1) {

			game_keyRepeatCount++;
			// A key counts as held only after more than 4 repeats.
			if (game_keyRepeatCount > 4) {
				game_keyPressedHeld = game_lastKeyPressed;
			} else {
				game_keyPressedHeld = 0;
			}

		} else {
			game_keyRepeatCount = 0;
			game_keyPressedHeld = 0;
		}
		// 4096 and 8192 are the masks for key codes -1 and -6, and they are forwarded straight
		// away as key releases.
		if (game_keyPressedSingle == 4096) {
			Z0.midlet_gameInstance.keyReleased(4096);
			return;
		}
		if (game_keyPressedSingle == 8192) {
			Z0.midlet_gameInstance.keyReleased(8192);
			return;
		}
		return;
	}

	// state stack
	public static boolean pushState(int _state_, boolean _bExitStack_) {

		cStates.redraw = true;

		// Special case
		if (_state_ != 0 && _state_ != 1) {

			// Before pushing a new state, need to exit current state
			if (_bExitStack_ == true) {
				if (!(pushState(1, true))) {
					return false;
				}
				if (!(pushState(0, true))) {
					return false;
				}
			}
		}

		// Stack overflow
		if (((game_nextStackPosition + 1) & 0x1f) == game_currentState) {
			return false;
		}

		// Set state and update position and count
		game_stateStack[game_nextStackPosition] = _state_;
		game_nextStackPosition = (game_nextStackPosition + 1) & 0x1f;
		game_stateCount++;

		return true;
	}

	public static boolean deckState(int _nextState) {

		cStates.redraw = true;

		// Stack overflow
		if (((game_nextStackPosition + 1) & 0x1f) == game_currentState) {
			return false;
		}

		game_deckingState = true;

		// Set state and update position and count
		game_stateStack[(game_currentState + 32 - 1) % 32] = _nextState;
		game_stateCount++;
		return true;

	}

	public static void undeckState() {

		game_bExitCurrentState = true;
		game_undeckingState = true;

	}

	/**
	 * Drops everything queued after the current state, leaving a count of 1.
	 */
	public static void popOtherStates() {

		game_nextStackPosition = (game_currentState + 1) % 32;
		game_stateCount = 1;
	}

	/**
	 * Walks back from the slot before the current state, at most 32 slots, skipping marker states
	 * 0 and 1. Returns -1 if only markers or nothing are found.
	 */
	public static int getLastState() {

		int iPrevState = (game_currentState + 32 - 1) & 0x1f;
		int iCount = 32;

		while (iCount-- > 0) {
			if (game_stateStack[iPrevState] != 0
					&& game_stateStack[iPrevState] != 1) {
				return game_stateStack[iPrevState];
			}

			iPrevState = (iPrevState + 32 - 1) & 0x1f;

		}

		return -1;
	}

	/**
	 * Looks forward from the slot after the current one up to the write position, skipping markers
	 * 0 and 1. Returns -1 when no real state is queued.
	 */
	public static int peekNextState() {

		if (game_currentState != game_nextStackPosition) {

			int iCurState = (game_currentState + 1) & 0x1f;

			while (iCurState != game_nextStackPosition) {

				if (game_stateStack[iCurState] != 0
						&& game_stateStack[iCurState] != 1) {
					return game_stateStack[iCurState];
				}
				iCurState = (iCurState + 1) & 0x1f;
			}

		}

		return -1;
	}

	public static int getCurrentState() {

		return game_stateStack[game_currentState];
	}

	/**
	 * Only flags the current state for exit and does not move any index. Returns false when
	 * current and write position match, meaning nothing is queued.
	 */
	public static boolean popState() {

		if (game_currentState != game_nextStackPosition) {
			game_bExitCurrentState = true;
			return true;
		}
		return false;
	}

}
