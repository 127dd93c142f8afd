import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Each minigame from Free training: a right answer scores and raises the level, a wrong one
 * scores nothing and lowers it, the best score lands in the record, and the hard difficulty
 * (levels 66..99) plays from the upper rows of the level tables. Answers come from the game's
 * own state.
 */
public class MinigamesTest {

	static Phone phone;

	@Before
	public void atMainMenu() throws Exception {
		if (phone != null && phone.menuReady())
			return;
		if (phone != null)
			phone.exit();
		Phone.wipe();
		phone = Phone.start();
		phone.toMainMenu();
		phone.unlockAll();
	}

	interface Round {
		/** Answers the round right or wrong, working the answer out from the game's state. */
		void answer(boolean right) throws Exception;
	}

	/** A round answered by picking one of the game's options. */
	static Round option(final String rightField, final boolean horizontal) {
		return right -> {
			int option = phone.getInt("cMiniGames", rightField);
			phone.answer(right ? option : option == 0 ? 1 : 0, horizontal);
		};
	}

	/** Waits until the game has judged this many answers. */
	static void answered(int answers) throws Exception {
		for (int i = 0; i < 200 && phone.getInt("cGame", "game_overallGameHits")
				+ phone.getInt("cGame", "game_overallGameMisses") < answers; i++)
			phone.frames(1);
	}

	/** One game on easy: right, then wrong; then one right answer on hard. */
	void play(int game, int playing, Round round) throws Exception {
		Phone p = phone;
		p.train(game, 0);
		p.waitSubState(playing, 30);
		p.frames(1);
		round.answer(true);
		answered(1);
		assertEquals(1, p.getInt("cGame", "game_overallGameHits"));
		assertEquals(1, p.level());
		int scored = p.score();
		assertTrue("a right answer scores", scored > 0);
		p.waitSubState(playing, 30);
		p.frames(1);
		round.answer(false);
		answered(2);
		assertEquals(1, p.getInt("cGame", "game_overallGameMisses"));
		assertEquals(0, p.level());
		assertTrue("a wrong answer does not score", p.score() < scored);
		int best = p.score();
		p.finish();
		int slot = 301 + ((game - 15) / 3 * 9 + (game - 15) % 3 * 3) * 4;
		assertEquals(best, ((Integer) p.call("cGame", "GetRecordDataInt", new Class[] { int.class },
				new Object[] { Integer.valueOf(slot) })).intValue());

		p.train(game, 2);
		p.waitSubState(playing, 30);
		p.frames(1);
		assertEquals(66, p.level());
		round.answer(true);
		answered(1);
		assertEquals(67, p.level());
		assertTrue(p.score() > 0);
		p.finish();
	}

	@Test
	public void combine() throws Exception {
		play(16, 9, option("m_correctAnswerIndex_COMBINE", true));
	}

	@Test
	public void fractions() throws Exception {
		play(18, 9, option("m_correctAnswer", true));
	}

	@Test
	public void mnemonic() throws Exception {
		Round pick = option("m_correctAnswerIndex_MNEMONIC", false);
		play(23, 9, right -> {
			phone.until("cMiniGames", "m_selectingAnswer_MNEMONIC", Boolean.TRUE);
			phone.until("cMiniGames", "m_translationX_MNEMONIC", Integer.valueOf(0));
			pick.answer(right);
		});
	}

	@Test
	public void numbers() throws Exception {
		play(27, 9, option("m_correctGroup_NUMBERS", false));
	}

	@Test
	public void encase() throws Exception {
		play(29, 4, right -> {
			Class[] none = new Class[0];
			while (((Boolean) phone.call("cMiniGames", "isAnswerCorrect_ENCASE", none, none)).booleanValue() != right)
				phone.frames(1);
			phone.key(Phone.FIRE);
		});
	}

	/** A round answered by typing a number on the keypad, digit after digit. */
	static void type(String digits) throws Exception {
		int round = phone.getInt("cGame", "game_overallGameHits") + phone.getInt("cGame", "game_overallGameMisses");
		for (int i = 0; i < digits.length() && phone.getInt("cGame", "game_overallGameHits")
				+ phone.getInt("cGame", "game_overallGameMisses") == round; i++)
			phone.key(digits.charAt(i));
		for (int i = 0; i < 40 && phone.getInt("cGame", "game_overallGameHits")
				+ phone.getInt("cGame", "game_overallGameMisses") == round; i++)
			phone.frames(1);
	}

	/** A round answered by typing the count the game holds in the field. */
	static Round count(final String field) {
		return right -> {
			phone.frames(2);
			int count = phone.getInt("cMiniGames", field);
			type(String.valueOf(right ? count : count + 1));
		};
	}

	@Test
	public void yesOrNo() throws Exception {
		play(25, 9, count("m_correctCount"));
	}

	@Test
	public void illuminate() throws Exception {
		play(26, 9, count("m_totalFlickeringBulbs"));
	}

	@Test
	public void keycode() throws Exception {
		play(28, 8, right -> {
			String number = (String) phone.get("cMiniGames", "m_Number");
			type(right ? number : number.charAt(0) == '1' ? "2" : "1");
		});
	}

	@Test
	public void countdown() throws Exception {
		final int[] arrows = { Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.DOWN };
		play(20, 4, right -> {
			int first = phone.getInt("cGame", "load_varIntArray", 6);
			if (!right) {
				phone.key(arrows[(first + 1) % 4]);
				return;
			}
			for (int k = 0; k < 4; k++)
				phone.key(arrows[phone.getInt("cGame", "load_varIntArray", 6 + k)]);
		});
	}

	@Test
	public void pitStop() throws Exception {
		play(21, 9, count("m_goodAnswer"));
	}

	@Test
	public void sailorFrog() throws Exception {
		play(15, 8, right -> {
			// the frog's way: from its stream, one stream aside after each leg of the route but
			// the last, whose crossing lies on the bottom row, below the drawn ones
			int stream = phone.getInt("cMiniGames", "m_frog_Stream", 0);
			int[] route = (int[]) phone.get("cMiniGames", "m_route");
			for (int i = 0; i + 1 < route.length && route[i + 1] != 0; i++)
				stream += Integer.signum(route[i]);
			phone.answer(right ? stream : stream == 0 ? 1 : 0, true);
		});
	}

	/** Moves the constellation's cursor to the star with the arrows and confirms it. */
	static void toStar(int star) throws Exception {
		int figure = phone.getInt("cMiniGames", "m_currentFigure");
		byte[] x = ((byte[][]) phone.get("cMiniGames", "m_figure1"))[figure];
		byte[] y = ((byte[][]) phone.get("cMiniGames", "m_figure2"))[figure];
		for (int i = 0; i < 20; i++) {
			int at = phone.getInt("cMiniGames", "m_currentStar");
			if (at == star)
				break;
			phone.key(x[star] > x[at] ? Phone.RIGHT : x[star] < x[at] ? Phone.LEFT : y[star] < y[at] ? Phone.UP : Phone.DOWN);
		}
		assertEquals("star", star, phone.getInt("cMiniGames", "m_currentStar"));
		phone.key(Phone.FIRE);
	}

	@Test
	public void constellations() throws Exception {
		play(22, 9, right -> {
			int[] path = ((int[][]) phone.get("cMiniGames", "m_connections"))[phone.getInt("cMiniGames", "m_currentFigure")];
			if (!right) {
				int from = phone.getInt("cMiniGames", "m_prevConfirmedStar");
				int k = 0;
				while (path[k] != from)
					k++;
				toStar(path[k + 2 < path.length ? k + 2 : k - 2]);
				return;
			}
			int hits = phone.getInt("cGame", "game_overallGameHits");
			while (phone.getInt("cGame", "game_overallGameHits") == hits) {
				// the next star of the figure's path that is not linked yet
				boolean[] linked = (boolean[]) phone.get("cMiniGames", "m_isConnected");
				int step = phone.getInt("cMiniGames", "m_stepTo");
				while (linked[step])
					step++;
				toStar(path[step + 1]);
				while (phone.getInt("cGame", "game_currentSubState") == 5)
					phone.frames(1);
			}
		});
	}

	@Test
	public void bubbles() throws Exception {
		play(24, 4, right -> {
			// bubble i answers to the digit key 1 + its symbol
			int good = phone.getInt("cMiniGames", "m_goodAnswerIndex");
			int symbol = phone.getInt("cGame", "load_varIntArray", 102 + good);
			if (!right)
				for (int i = 0; i < phone.getInt("cGame", "load_varIntArray", 2); i++)
					if (phone.getInt("cGame", "load_varIntArray", 102 + i) != symbol) {
						symbol = phone.getInt("cGame", "load_varIntArray", 102 + i);
						break;
					}
			phone.key('1' + symbol);
		});
	}
}
