import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Free training, its best scores, high scores, brain chart and my record, across a restart. */
public class RecordsTest {

	Phone phone;

	void combine(boolean... answers) throws Exception {
		phone.train(16, 0);
		for (int i = 0; i < answers.length; i++) {
			phone.waitSubState(9, 30);
			phone.frames(1);
			int right = phone.getInt("cMiniGames", "m_correctAnswerIndex_COMBINE");
			phone.answer(answers[i] ? right : right == 0 ? 1 : 0, true);
		}
	}

	/** My record's statistics page: total questions and success ratio. */
	String[] statistics() throws Exception {
		phone.choose(2);
		phone.waitState(1000, 10);
		phone.frames(3);
		phone.choose(2);
		phone.frames(3);
		String[] values = (String[]) phone.get("cStates", "m_strStatsValues");
		phone.key(Phone.SOFT_RIGHT);
		return new String[] { values[5], values[6] };
	}

	@Test
	public void bestScoresAndStatisticsAreKept() throws Exception {
		phone = Phone.restart(null, true);
		phone.unlockAll();

		combine(true, true);
		int first = phone.score();
		assertTrue(first > 0);
		phone.finish();
		assertEquals(first, phone.best(16, 0));

		combine(false);
		assertEquals(0, phone.score());
		phone.finish();
		assertEquals("a lower score leaves the best", first, phone.best(16, 0));

		String[] stats = statistics();
		assertEquals("3", stats[0]);
		assertEquals("66%", stats[1]);

		// high scores: the screen draws the saved best of the chosen category and game
		phone.choose(3);
		phone.waitState(9, 10);
		phone.key(Phone.DOWN);
		phone.key(Phone.RIGHT);
		assertEquals(1, phone.getInt("cStates", "highscore_varIntArray", 1));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(1000, 10);
		phone.frames(3);
		phone.choose(1);
		phone.waitState(8, 10);
		phone.frames(5);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(1000, 10);

		phone = Phone.restart(phone, false);
		assertEquals(first, phone.best(16, 0));
		stats = statistics();
		assertEquals("3", stats[0]);
		assertEquals("66%", stats[1]);
		phone.exit();
	}
}
