import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** More games: the pages of /dataIGP, back to the main menu, and a page's link to the platform. */
public class MoreGamesTest {

	static final int MORE_GAMES = 4;

	Phone phone;

	/** Main menu, More games, until its pages are loaded and the pressed arrows have faded. */
	void enter() throws Exception {
		phone.choose(MORE_GAMES);
		phone.waitState(56, 10);
		for (int i = 0; i < 200 && phone.getInt("IGP", "CurrentState") != 1; i++)
			phone.frames(1);
		phone.frames(10);
	}

	void turn(int key, int page) throws Exception {
		phone.key(key);
		assertEquals(page, phone.getInt("IGP", "CurrentPageID"));
		phone.frames(10);
	}

	@Test
	public void pagesTurnBackReturnsAndSelectHandsTheLinkOn() throws Exception {
		final List requests = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.add(text);
			}
		});
		phone = Phone.restart(null, true);
		enter();
		// three promotion pages, one for each URL-PHBJ, URL-LMNS, URL-PSDK; the others have no link
		assertEquals(0, phone.getInt("IGP", "CurrentPageID"));
		turn(Phone.RIGHT, 1);
		turn(Phone.RIGHT, 2);
		turn(Phone.RIGHT, 0);
		turn(Phone.LEFT, 2);
		phone.key(Phone.SOFT_RIGHT);
		phone.awaitMenu();

		enter();
		turn(Phone.RIGHT, 1);
		phone.key(Phone.FIRE);
		String link = phone.midlet.getAppProperty("URL-LMNS");
		for (int i = 0; i < 250 && !(requests.size() > 0 && ((String) requests.get(0)).endsWith(link)); i++)
			Thread.sleep(20);
		assertEquals(1, requests.size());
		assertTrue((String) requests.get(0), ((String) requests.get(0)).endsWith(link));
		// the game then leaves, as on a phone that opens the browser; its loop is stopped here
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == phone.midlet; i++)
			Thread.sleep(20);
		assertTrue(MIDletBridge.getCurrentMIDlet() != phone.midlet);
		phone.set("cGame", "game_appStatus", Integer.valueOf(0));
	}
}
