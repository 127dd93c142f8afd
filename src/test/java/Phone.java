import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Z0 in MicroEmulator headless (240x320, the key codes of emulator/z0/device.xml) and
 * reaches into the running game. The game's classes are loaded by MicroEmulator's MIDlet class
 * loader, so their fields are read and written by name.
 */
public final class Phone {

	static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';
	static final int SOFT_LEFT = -21, SOFT_RIGHT = -22;

	final MIDlet midlet;
	final ClassLoader loader;

	private Phone(MIDlet midlet) {
		this.midlet = midlet;
		this.loader = midlet.getClass().getClassLoader();
	}

	/** Forgets the saved record stores, as on a phone the game was never installed on. */
	static void wipe() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	/** Starts Z0 and waits until its game loop runs. */
	static Phone start() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "file", "--device", "z0/device.xml", "Z0", "--propertiesjad",
				new File("Z0.jad").getAbsolutePath() });
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Z0 did not start");
			Thread.sleep(20);
		}
		Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
		while (phone.get("Z0", "midlet_gameInstance") == null)
			Thread.sleep(20);
		return phone;
	}

	/** Ends the running game (if any), then starts Z0 again, on a new phone when wiped. */
	static Phone restart(Phone running, boolean wipe) throws Exception {
		if (running != null)
			running.exit();
		if (wipe)
			wipe();
		Phone phone = start();
		phone.toMainMenu();
		return phone;
	}

	/** Ends the game as its own exit does: the loop stops, then destroyApp saves the record. */
	void exit() throws Exception {
		set("cGame", "game_appStatus", Integer.valueOf(((Integer) get("cGame", "game_appStatus")).intValue() & ~1));
		long end = System.currentTimeMillis() + 10000;
		while (get("Z0", "midlet_gameInstance") != null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Z0 did not exit");
			Thread.sleep(20);
		}
	}

	Class cls(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	private Field field(String cls, String name) throws Exception {
		Field f = cls(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	int getInt(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	int getInt(String cls, String name, int index) throws Exception {
		return ((Number) Array.get(get(cls, name), index)).intValue();
	}

	void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	Object call(String cls, String name, Class[] types, Object[] args) throws Exception {
		Method m = cls(cls).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	/** The state on top of the game's state stack. */
	int state() throws Exception {
		return getInt("cGame", "game_stateStack", getInt("cGame", "game_currentState"));
	}

	/** Waits for n frames of the game loop. */
	void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Object time = get("cGame", "game_currentTime");
			long limit = System.currentTimeMillis() + 5000;
			while (time.equals(get("cGame", "game_currentTime"))) {
				if (System.currentTimeMillis() > limit)
					throw new AssertionError("the game loop stopped in state " + state());
				Thread.sleep(5);
			}
		}
	}

	/** Presses and releases a key as the device does, then lets the game see it. */
	void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		frames(1);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
		frames(2);
	}

	void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++)
			key(code);
	}

	/** From the start: the legal text, the sound question (no), the splash, the greeting. */
	void toMainMenu() throws Exception {
		waitState(55, 60);
		while (getInt("cStates", "m_YesNoState") == 0)
			frames(1);
		key(FIRE);
		waitState(5, 60);
		keyUntil(FIRE, 6, 20);
		while (!menuReady())
			key(FIRE);
	}

	/** The main menu takes keys once its greeting has been answered. */
	boolean menuReady() throws Exception {
		return state() == 6 && getInt("cGame", "game_currentSubState") == 1;
	}

	/** Waits until the main menu, come back from another screen, takes keys again. */
	void awaitMenu() throws Exception {
		waitState(6, 10);
		for (int i = 0; i < 100 && !menuReady(); i++)
			frames(1);
		assertTrue("back at the main menu", menuReady());
		frames(3);
	}

	/** Moves a menu's cursor to the item and selects it. */
	void choose(int item) throws Exception {
		for (int i = 0; i < 12 && getInt("cGame", "menu_currentItem") != item; i++)
			key(getInt("cGame", "menu_currentItem") < item ? DOWN : UP);
		assertEquals("menu item", item, getInt("cGame", "menu_currentItem"));
		key(FIRE);
		// the menu acts on the seventh frame after the press
		for (int i = 0; i < 20 && Boolean.TRUE.equals(get("cGame", "m_actionPressed")); i++)
			frames(1);
	}

	void waitSubState(int wanted, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (getInt("cGame", "game_currentSubState") != wanted) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected substate " + wanted + " of state " + state() + ", still in "
						+ getInt("cGame", "game_currentSubState"));
			Thread.sleep(10);
		}
	}

	/**
	 * The menu's cheat keys 1, 3, 6, 9 open every game, stress test and menu item; the same keys
	 * again turn the cheat's answer keys off and leave all open.
	 */
	void unlockAll() throws Exception {
		for (int i = 0; i < 2; i++) {
			key('1');
			key('3');
			key('6');
			key('9');
		}
	}

	/**
	 * From the main menu: Training, Normal, the minigame's category, the minigame and the
	 * difficulty, then the quiz question and the countdown, up to the minigame's first round.
	 */
	void train(int minigame, int difficulty) throws Exception {
		choose(1);
		waitSubState(7, 5);
		choose(0);
		waitSubState(3, 5);
		int category = (minigame - 15) / 3;
		for (int i = 0; i < 6 && ((Integer) call("cStates", "getSelectedCategory", new Class[0], new Object[0])).intValue() != category; i++)
			key(RIGHT);
		key(FIRE);
		waitSubState(11, 5);
		choose((minigame - 15) % 3);
		startAt(minigame, difficulty);
	}

	/** From Training's difficulty menu: the difficulty, the quiz and the countdown. */
	void startAt(int minigame, int difficulty) throws Exception {
		waitSubState(13, 5);
		choose(difficulty);
		waitState(minigame, 30);
		skipQuiz();
	}

	/** Answers the quiz question that may come before a minigame. */
	void skipQuiz() throws Exception {
		frames(3);
		while (getInt("cGame", "game_currentSubState") == 0)
			key(FIRE);
	}

	/** The saved best score of a minigame (state 15..29) at a difficulty, record 301 on. */
	int best(int game, int difficulty) throws Exception {
		int slot = 301 + ((game - 15) / 3 * 9 + (game - 15) % 3 * 3 + difficulty) * 4;
		return ((Integer) call("cGame", "GetRecordDataInt", new Class[] { int.class },
				new Object[] { Integer.valueOf(slot) })).intValue();
	}

	int score() throws Exception {
		return getInt("cGame", "game_overallGameScore");
	}

	int level() throws Exception {
		return getInt("cGame", "level_currentLevel");
	}

	/** Moves the minigame's answer cursor (left/right or up/down) to the option and confirms it. */
	void answer(int option, boolean horizontal) throws Exception {
		for (int i = 0; i < 10 && getInt("cGame", "game_option_selected") != option; i++)
			key(getInt("cGame", "game_option_selected") < option ? (horizontal ? RIGHT : DOWN) : (horizontal ? LEFT : UP));
		assertEquals("selected option", option, getInt("cGame", "game_option_selected"));
		key(FIRE);
	}

	/** Ends the minigame's time, then leaves its scoreboard for the main menu. */
	void finish() throws Exception {
		timeUp();
		leaveScoreboard();
	}

	/** Leaves the minigame's scoreboard for the main menu. */
	void leaveScoreboard() throws Exception {
		waitState(13, 30);
		long end = System.currentTimeMillis() + 60000;
		// the fire key only while the scoreboard is up: once back, it would pick a menu item
		while (state() == 13 && System.currentTimeMillis() < end)
			key(FIRE);
		while (!menuReady() && System.currentTimeMillis() < end)
			frames(1);
		frames(5);
		assertTrue("back at the main menu", menuReady());
	}

	/** Lets the minigame's clock run out now. */
	void timeUp() throws Exception {
		set("cGame", "timer_timeElapsed", Integer.valueOf(getInt("cGame", "timer_currentLimit") * 1000));
	}

	/** Waits until the field holds the value. */
	void until(String cls, String field, Object value) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!value.equals(get(cls, field))) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(cls + "." + field + " is " + get(cls, field) + ", not " + value);
			Thread.sleep(5);
		}
	}

	/**
	 * Plays on as a player does until the game is in the state: each minigame's rounds answered
	 * right or wrong, its quiz and the screens between games passed with the fire key. After the
	 * rounds, or at once in a game without a known answer, the game's clock is run out.
	 */
	void playUntil(int wanted, boolean right, int rounds, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (state() != wanted) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected state " + wanted + ", still in " + state());
			int game = state();
			int sub = getInt("cGame", "game_currentSubState");
			if (game < 15 || game > 29 || sub == 0)
				key(FIRE);
			else if (sub == Rounds.playing(game) && Rounds.of(game) != null && Rounds.answers(this) < rounds) {
				int round = Rounds.answers(this);
				Rounds.of(game).answer(this, right);
				for (int i = 0; i < 200 && Rounds.answers(this) == round && state() == game; i++)
					frames(1);
			} else if (sub == Rounds.playing(game))
				timeUp();
			else
				frames(1);
		}
	}

	/**
	 * User info (state 44): types the name on the keypad, one key a letter, then confirms it,
	 * the gender and the birth date with the left soft key and the fire key.
	 */
	void userInfo(String keys) throws Exception {
		waitState(44, 30);
		frames(3);
		waitSubState(1, 10);
		frames(3);
		for (int i = 0; i < keys.length(); i++)
			key(keys.charAt(i));
		frames(30);
		key(SOFT_LEFT);
		waitSubState(3, 10);
		key(FIRE);
		waitSubState(5, 10);
		key(SOFT_LEFT);
		for (int i = 0; i < 100 && state() == 44; i++)
			frames(1);
	}

	/** Waits until the game is in the state, failing after the timeout. */
	void waitState(int wanted, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (state() != wanted) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected state " + wanted + ", still in " + state());
			Thread.sleep(10);
		}
	}

	/** Presses the key until the game is in the state. */
	void keyUntil(int code, int wanted, int times) throws Exception {
		for (int i = 0; i < times && state() != wanted; i++)
			key(code);
		waitState(wanted, 1);
	}
}
