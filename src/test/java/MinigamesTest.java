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

	interface Answer {
		/** The option the game's state says is right. */
		int right() throws Exception;
	}

	/** One game on easy: right, then wrong; then one right answer on hard. */
	void play(int game, int playing, boolean horizontal, Answer answer) throws Exception {
		Phone p = phone;
		p.train(game, 0);
		p.waitSubState(playing, 30);
		p.frames(1);
		p.answer(answer.right(), horizontal);
		assertEquals(1, p.getInt("cGame", "game_overallGameHits"));
		assertEquals(1, p.level());
		int scored = p.score();
		assertTrue("a right answer scores", scored > 0);
		p.waitSubState(playing, 30);
		p.frames(1);
		p.answer(answer.right() == 0 ? 1 : 0, horizontal);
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
		p.answer(answer.right(), horizontal);
		assertEquals(67, p.level());
		assertTrue(p.score() > 0);
		p.finish();
	}

	int field(String name) throws Exception {
		return phone.getInt("cMiniGames", name);
	}

	@Test
	public void combine() throws Exception {
		play(16, 9, true, () -> field("m_correctAnswerIndex_COMBINE"));
	}

	@Test
	public void fractions() throws Exception {
		play(18, 9, true, () -> field("m_correctAnswer"));
	}
}
