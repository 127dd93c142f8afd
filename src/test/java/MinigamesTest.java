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
		phone = Phone.restart(phone, true);
		phone.unlockAll();
	}

	/** Waits until the game has judged this many answers and left the round. */
	static void answered(int answers) throws Exception {
		for (int i = 0; i < 200 && Rounds.answers(phone) < answers; i++)
			phone.frames(1);
		int playing = Rounds.playing(phone.state());
		for (int i = 0; i < 20 && phone.getInt("cGame", "game_currentSubState") == playing; i++)
			phone.frames(1);
	}

	/** The in-game menu's help opens on the game's two pages (strings 158 + i and 178 + i). */
	static void help(int game) throws Exception {
		phone.key(Phone.SOFT_LEFT);
		phone.waitState(40, 10);
		phone.frames(2);
		phone.choose(5);
		phone.waitState(10, 10);
		phone.frames(2);
		assertEquals((game - 15) / 3, phone.getInt("cStates", "help_varIntArray", 0));
		assertEquals((game - 15) % 3, phone.getInt("cStates", "help_varIntArray", 1));
		String pages = ((String[]) phone.get("cStates", "help_varStringArray"))[27 + game - 15];
		assertTrue(pages, pages.endsWith(" help 1||" + pages.substring(0, pages.indexOf(" help 1")) + " help 2"));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(40, 10);
		phone.frames(2);
		phone.choose(0);
		phone.waitState(game, 10);
	}

	/** One game on easy: right, then wrong; then one right answer on hard. */
	void play(int game) throws Exception {
		int playing = Rounds.playing(game);
		Rounds.Round round = Rounds.of(game);
		Phone p = phone;
		p.train(game, 0);
		// during the countdown, before the first round
		help(game);
		p.waitSubState(playing, 60);
		p.frames(1);
		round.answer(p, true);
		answered(1);
		assertEquals(1, p.getInt("cGame", "game_overallGameHits"));
		assertEquals(1, p.level());
		int scored = p.score();
		assertTrue("a right answer scores", scored > 0);
		p.waitSubState(playing, 60);
		p.frames(1);
		round.answer(p, false);
		answered(2);
		assertEquals(1, p.getInt("cGame", "game_overallGameMisses"));
		assertEquals(0, p.level());
		assertTrue("a wrong answer does not score", p.score() < scored);
		int best = p.score();
		p.finish();
		assertEquals(best, p.best(game, 0));

		p.train(game, 2);
		p.waitSubState(playing, 60);
		p.frames(1);
		assertEquals(66, p.level());
		round.answer(p, true);
		answered(1);
		assertEquals(67, p.level());
		assertTrue(p.score() > 0);
		p.finish();
	}

	@Test
	public void sailorFrog() throws Exception {
		play(15);
	}

	@Test
	public void combine() throws Exception {
		play(16);
	}

	@Test
	public void fractions() throws Exception {
		play(18);
	}

	/** Turns the maze left or right, at random, until the ball leaves by the exit. */
	void escapeMaze() throws Exception {
		java.util.Random turns = new java.util.Random(17);
		int hits = phone.getInt("cGame", "game_overallGameHits");
		for (int i = 0; i < 400 && phone.getInt("cGame", "game_overallGameHits") == hits; i++) {
			if (phone.getInt("cGame", "game_currentSubState") == 9 && phone.getInt("cGame", "load_varIntArray", 9) != 0
					&& phone.getInt("cGame", "load_varIntArray", 11) != 0)
				phone.key(turns.nextBoolean() ? Phone.LEFT : Phone.RIGHT);
			else
				phone.frames(1);
		}
	}

	/** Escape has no wrong answer: a maze is done when the ball gets out. */
	@Test
	public void escape() throws Exception {
		phone.train(17, 0);
		phone.waitSubState(9, 30);
		escapeMaze();
		assertEquals(1, phone.getInt("cGame", "game_overallGameHits"));
		assertEquals(1, phone.level());
		assertTrue(phone.score() > 0);
		phone.finish();
		phone.train(17, 2);
		phone.waitSubState(9, 30);
		assertEquals(66, phone.level());
		escapeMaze();
		assertEquals(67, phone.level());
		phone.finish();
	}

	@Test
	public void domino() throws Exception {
		play(19);
	}

	@Test
	public void countdown() throws Exception {
		play(20);
	}

	@Test
	public void pitStop() throws Exception {
		play(21);
	}

	@Test
	public void constellations() throws Exception {
		play(22);
	}

	@Test
	public void mnemonic() throws Exception {
		play(23);
	}

	@Test
	public void bubbles() throws Exception {
		play(24);
	}

	@Test
	public void yesOrNo() throws Exception {
		play(25);
	}

	@Test
	public void illuminate() throws Exception {
		play(26);
	}

	@Test
	public void numbers() throws Exception {
		play(27);
	}

	@Test
	public void keycode() throws Exception {
		play(28);
	}

	@Test
	public void encase() throws Exception {
		play(29);
	}
}
