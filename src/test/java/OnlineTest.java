import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The online ranking through the score server's stand-in: register, send the best, rank. */
public class OnlineTest {

	Phone phone;

	int online(String name) throws Exception {
		return phone.getInt("cGame", name);
	}

	/** Main menu, Online: logs in (registering a name the first time), sends, shows the ranking. */
	void sendBest(int best) throws Exception {
		// the best score of the tests played, as a scoreboard leaves it
		phone.set("cGame", "highscore", Integer.valueOf(best));
		phone.choose(3);
		phone.waitState(57, 30);
		for (int i = 0; i < 200 && !(online("m_OnlineStatus") == 7 && online("m_online_substate") == 4); i++) {
			if (online("m_OnlineStatus") == 4) {
				// no name yet: the server asked to register one, typed on the keypad
				phone.key('2');
				phone.key('3');
				phone.key('4');
				phone.key('5');
				phone.frames(10);
				phone.key(Phone.SOFT_LEFT);
			} else if (online("m_online_substate") == 4)
				phone.key(Phone.SOFT_LEFT);
			else
				phone.frames(1);
		}
		assertEquals("ranking shown", 7, online("m_OnlineStatus"));
		phone.frames(3);
		assertNotNull(phone.get("cGame", "s_online_buffer"));
		phone.key(Phone.SOFT_RIGHT);
		phone.awaitMenu();
	}

	int player(String query) throws Exception {
		Object server = phone.get("cGame", "interactant");
		return ((Integer) server.getClass().getMethod(query).invoke(server)).intValue();
	}

	@Test
	public void registersSendsAndRanks() throws Exception {
		phone = Phone.restart(null, true);
		sendBest(120);
		assertEquals("ADGJ", ((String) phone.get("cGame", "Username")).toUpperCase());
		assertEquals(120, player("getCurrentPlayerLeaderboardScore"));
		assertEquals(1, player("getCurrentPlayerLeaderboardPosition"));
		sendBest(250);
		assertEquals(250, player("getCurrentPlayerLeaderboardScore"));
		assertEquals(250, phone.call("cGame", "GetRecordDataInt", new Class[] { int.class }, new Object[] { Integer.valueOf(778) }));
		assertEquals(1, player("getLeaderboardSize"));
		phone.exit();
	}
}
