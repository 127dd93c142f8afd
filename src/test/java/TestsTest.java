import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tests from the main menu, each played once with right and once with wrong answers: the
 * first test, the brain test and the stress test, their scoreboards and what they save; and the
 * stress training that the first test opens.
 */
public class TestsTest {

	Phone phone;

	int record(int offset) throws Exception {
		return ((byte[]) phone.get("cGame", "record_buffData"))[offset];
	}

	/** Plays on to the scoreboard, then back to the main menu. */
	void through(int scoreboard, boolean right) throws Exception {
		phone.playUntil(scoreboard, right, 6, 900);
		leave(scoreboard);
	}

	/** From the scoreboard, through user info when the game asks for it, to the main menu. */
	void leave(int scoreboard) throws Exception {
		// a brain or stress scoreboard ends on a choice: the brain chart or (down) the main menu
		for (int i = 0; i < 100 && phone.state() != 44 && phone.state() != 6; i++) {
			if (phone.state() == 8)
				phone.key(Phone.SOFT_RIGHT);
			else if (phone.state() == scoreboard
					&& phone.getInt("cGame", "game_currentSubState") == (scoreboard == 140 ? 3 : 10))
				phone.key(Phone.DOWN);
			if (phone.state() != 8)
				phone.key(Phone.FIRE);
		}
		if (phone.state() == 44)
			phone.userInfo("2345");
		phone.waitState(6, 30);
		while (!phone.menuReady())
			phone.key(Phone.FIRE);
	}

	void restart(boolean wipe) throws Exception {
		phone = Phone.restart(phone, wipe);
	}

	/** The first test (intro mode) opens Training and My record and stores its result. */
	@Test
	public void firstTest() throws Exception {
		int[] result = new int[2];
		for (int run = 0; run < 2; run++) {
			restart(true);
			assertEquals("training and my record are locked", 0, phone.getInt("cGame", "menu_flag") & 6);
			phone.choose(0);
			through(141, run == 0);
			assertEquals(1, record(646));
			assertEquals("training and my record open", 6, phone.getInt("cGame", "menu_flag") & 6);
			result[run] = record(481);
		}
		assertTrue("right answers score higher: " + result[0] + " > " + result[1], result[0] > result[1]);
		restart(false);
		assertEquals(1, record(646));
		assertEquals(result[1], record(481));
		assertEquals(6, phone.getInt("cGame", "menu_flag") & 6);
		phone.exit();
	}

	/** Main menu, brain test or stress test (item 0 or 1 of the test menu). */
	void startTest(int item) throws Exception {
		phone.unlockAll();
		phone.choose(0);
		phone.waitSubState(5, 10);
		phone.frames(2);
		phone.choose(item);
	}

	/** The brain test: its games, the scoreboard's brain result, the test history. */
	@Test
	public void brainTest() throws Exception {
		int[] result = new int[2];
		for (int run = 0; run < 2; run++) {
			restart(true);
			int tests = record(535);
			startTest(0);
			through(14, run == 0);
			assertEquals("the history grows by one", tests + 1, record(535));
			result[run] = record(481 + record(535) * 6 + 5);
		}
		assertTrue("right answers score higher: " + result[0] + " > " + result[1], result[0] > result[1]);
		restart(false);
		assertEquals(result[1], record(481 + record(535) * 6 + 5));
		phone.exit();
	}

	/** The stress test: its games, the thermometer, the stress data and unlocks it saves. */
	@Test
	public void stressTest() throws Exception {
		int[] grade = new int[2];
		int saved = 0;
		for (int run = 0; run < 2; run++) {
			restart(true);
			startTest(1);
			phone.playUntil(140, run == 0, 6, 900);
			phone.frames(5);
			grade[run] = phone.getInt("cStates", "m_stressGrade");
			saved = record(547 + record(565));
			leave(140);
		}
		assertTrue("right answers stress less: " + grade[0] + " < " + grade[1], grade[0] < grade[1]);
		restart(false);
		assertEquals(saved, record(547 + record(565)));
		phone.exit();
	}

	/**
	 * Training, Stress, a category (LEFT authority, RIGHT physical), its first game at the
	 * difficulty, played with the rounds answered right, then back to the main menu; gives the
	 * mode the game played in.
	 */
	int stressTraining(int category, int game, int difficulty, int rounds) throws Exception {
		phone.choose(1);
		phone.waitSubState(7, 5);
		phone.choose(1);
		phone.waitSubState(3, 5);
		phone.key(category);
		phone.key(Phone.FIRE);
		phone.waitSubState(9, 5);
		phone.choose(0);
		phone.startAt(game, difficulty);
		int mode = phone.getInt("cGame", "game_currentTrainingMode");
		phone.playUntil(13, true, rounds, 120);
		phone.leaveScoreboard();
		return mode;
	}

	/**
	 * Each stress category plays in its mode and counts its plays; five plays open the next game,
	 * a grade-0 game above easy opens it at once.
	 */
	@Test
	public void stressTrainingCountsAndOpens() throws Exception {
		restart(true);
		phone.choose(0);
		through(141, true);
		assertEquals(1, stressTraining(Phone.LEFT, 15, 0, 0));
		assertEquals(1, record(590));
		assertEquals("Sailor frog alone is open", 1, record(545));
		for (int play = 1; play <= 5; play++) {
			assertEquals("Countdown opens after five plays", 1, record(546));
			assertEquals(2, stressTraining(Phone.RIGHT, 29, 0, 0));
			assertEquals(play, record(591));
		}
		assertEquals("Countdown is open", 3, record(546));
		stressTraining(Phone.RIGHT, 29, 1, 15);
		assertEquals(0, phone.getInt("cGame", "game_overallGameGrade"));
		assertEquals("Escape opens at once", 7, record(546));
		phone.exit();
	}
}
