import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How a player answers a round of each minigame, right or wrong, working the answer out from the
 * game's own state, and the substate in which each game waits for that answer.
 */
final class Rounds {

	interface Round {
		void answer(Phone phone, boolean right) throws Exception;
	}

	/** The substate in which the minigame (state 15..29) waits for the player's answer. */
	static int playing(int game) {
		switch (game) {
		case 15:
		case 19:
		case 28:
			return 8;
		case 20:
		case 24:
		case 29:
			return 4;
		default:
			return 9;
		}
	}

	static Round of(int game) {
		switch (game) {
		case 15:
			return Rounds::sailorFrog;
		case 16:
			return option("m_correctAnswerIndex_COMBINE", true);
		case 19:
			return Rounds::domino;
		case 18:
			return option("m_correctAnswer", true);
		case 20:
			return Rounds::countdown;
		case 21:
			return count("m_goodAnswer");
		case 22:
			return Rounds::constellations;
		case 23:
			return (phone, right) -> {
				phone.until("cMiniGames", "m_selectingAnswer_MNEMONIC", Boolean.TRUE);
				phone.until("cMiniGames", "m_translationX_MNEMONIC", Integer.valueOf(0));
				option("m_correctAnswerIndex_MNEMONIC", false).answer(phone, right);
			};
		case 24:
			return Rounds::bubbles;
		case 25:
			return count("m_correctCount");
		case 26:
			return count("m_totalFlickeringBulbs");
		case 27:
			return option("m_correctGroup_NUMBERS", false);
		case 28:
			return (phone, right) -> {
				String number = (String) phone.get("cMiniGames", "m_Number");
				type(phone, right ? number : number.charAt(0) == '1' ? "2" : "1");
			};
		case 29:
			return (phone, right) -> {
				// the narrow polygon grows to 5..10 pixels past the wide one
				int wide = phone.getInt("cMiniGames", "m_widePolygonRadio");
				int max = phone.getInt("cMiniGames", "m_narrowPolygonMaxRadio");
				assertTrue("maximum radius " + max + " for " + wide, max >= wide + 5 && max <= wide + 10);
				Class[] none = new Class[0];
				while (((Boolean) phone.call("cMiniGames", "isAnswerCorrect_ENCASE", none, none)).booleanValue() != right)
					phone.frames(1);
				phone.key(Phone.FIRE);
			};
		default:
			return null;
		}
	}

	/** Picks one of the game's options, the one the field names or another. */
	static Round option(final String rightField, final boolean horizontal) {
		return (phone, right) -> {
			int option = phone.getInt("cMiniGames", rightField);
			phone.answer(right ? option : option == 0 ? 1 : 0, horizontal);
		};
	}

	static int answers(Phone phone) throws Exception {
		return phone.getInt("cGame", "game_overallGameHits") + phone.getInt("cGame", "game_overallGameMisses");
	}

	/** Types a number on the keypad, digit after digit, until the game judges it. */
	static void type(Phone phone, String digits) throws Exception {
		int round = answers(phone);
		for (int i = 0; i < digits.length() && answers(phone) == round; i++)
			phone.key(digits.charAt(i));
		for (int i = 0; i < 40 && answers(phone) == round; i++)
			phone.frames(1);
	}

	/** Types the count that the game holds in the field, or a one-digit wrong count. */
	static Round count(final String field) {
		return (phone, right) -> {
			phone.frames(2);
			int count = phone.getInt("cMiniGames", field);
			type(phone, right ? String.valueOf(count) : count == 0 ? "1" : "0");
		};
	}

	static void sailorFrog(Phone phone, boolean right) throws Exception {
		// the frog's way: from its stream, one stream aside after each leg of the route but the
		// last, whose crossing lies on the bottom row, below the drawn ones
		int stream = phone.getInt("cMiniGames", "m_frog_Stream", 0);
		int[] route = (int[]) phone.get("cMiniGames", "m_route");
		for (int i = 0; i + 1 < route.length && route[i + 1] != 0; i++)
			stream += Integer.signum(route[i]);
		phone.answer(right ? stream : stream == 0 ? 1 : 0, true);
	}

	static void countdown(Phone phone, boolean right) throws Exception {
		// the arrows of the four expressions, in the order the game asks for
		final int[] arrows = { Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.DOWN };
		int first = phone.getInt("cGame", "load_varIntArray", 6);
		if (!right) {
			phone.key(arrows[(first + 1) % 4]);
			return;
		}
		for (int k = 0; k < 4; k++)
			phone.key(arrows[phone.getInt("cGame", "load_varIntArray", 6 + k)]);
	}

	/** Moves the constellation's cursor to the star with the arrows and confirms it. */
	static void toStar(Phone phone, int star) throws Exception {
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

	static void constellations(Phone phone, boolean right) throws Exception {
		int[] path = ((int[][]) phone.get("cMiniGames", "m_connections"))[phone.getInt("cMiniGames", "m_currentFigure")];
		if (!right) {
			int from = phone.getInt("cMiniGames", "m_prevConfirmedStar");
			int k = 0;
			while (path[k] != from)
				k++;
			toStar(phone, path[k + 2 < path.length ? k + 2 : k - 2]);
			return;
		}
		int round = answers(phone);
		while (answers(phone) == round) {
			// the next star of the figure's path that is not linked yet
			boolean[] linked = (boolean[]) phone.get("cMiniGames", "m_isConnected");
			int step = phone.getInt("cMiniGames", "m_stepTo");
			while (linked[step])
				step++;
			toStar(phone, path[step + 1]);
			while (phone.getInt("cGame", "game_currentSubState") == 5)
				phone.frames(1);
		}
	}

	static void bubbles(Phone phone, boolean right) throws Exception {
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
	}

	/**
	 * Domino: the chips that fill the open slots so that each neighbouring pair passes its
	 * operation (or, for a wrong answer, fails one), found by trying every order with the game's
	 * own rule, then placed slot after slot.
	 */
	static void domino(Phone phone, boolean right) throws Exception {
		int count = phone.getInt("cMiniGames", "mnElementCount");
		int number = phone.getInt("cMiniGames", "mnNumberIndex");
		int[] chips = (int[]) phone.get("cMiniGames", "mQuestionElementList");
		int[] ops = (int[]) phone.get("cMiniGames", "mOpList");
		boolean[] shown = (boolean[]) phone.get("cMiniGames", "mQuestionElementDisplayList");
		int options = count + (number >= 0 ? 0 : 1);
		int[] pick = new int[count];
		if (!place(phone, 0, count, number, chips, ops, shown, options, pick, right))
			throw new AssertionError("no domino order");
		for (int slot = 0; slot < count; slot++)
			if (slot != number)
				phone.answer(pick[slot], true);
	}

	static boolean place(Phone phone, int slot, int count, int number, int[] chips, int[] ops, boolean[] shown,
			int options, int[] pick, boolean right) throws Exception {
		if (slot == count) {
			boolean ok = true;
			for (int i = 1; i < count; i++) {
				int a = i - 1 == number ? chips[count] : chips[pick[i - 1]];
				int b = i == number ? chips[count] : chips[pick[i]];
				ok &= ((Boolean) phone.call("cMiniGames", "ElementOperation", new Class[] { int.class, int.class, int.class },
						new Object[] { Integer.valueOf(a), Integer.valueOf(b), Integer.valueOf(ops[i - 1]) })).booleanValue();
			}
			return ok == right;
		}
		if (slot == number)
			return place(phone, slot + 1, count, number, chips, ops, shown, options, pick, right);
		for (int d = 0; d < options; d++) {
			boolean used = !shown[d];
			for (int s = 0; s < slot; s++)
				used |= s != number && pick[s] == d;
			if (used)
				continue;
			pick[slot] = d;
			if (place(phone, slot + 1, count, number, chips, ops, shown, options, pick, right))
				return true;
		}
		return false;
	}
}
