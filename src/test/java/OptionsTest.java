/*
 * Drives options, user info, help, about and the in-game menu with key presses through Phone, then
 * checks the game's static fields and record buffer by reflection. Every test starts Z0 on wiped
 * record stores; a later start(false) restarts without wiping, so the asserts after it show what
 * the saved record kept. After each key the tests wait for the state the game should reach.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options, user info, help, about, dialogs, the in-game menu, pause and exit. */
public class OptionsTest {

	// main menu items as shown with More games (item 4); /dataIGP has no GLive entry
	static final int OPTIONS = 5, ABOUT = 6, HELP = 7, EXIT = 8;

	Phone phone;

	/**
	 * JUnit makes a new instance for each test, so the field is null at a test's first start; a
	 * later start exits the running phone first.
	 */
	void start(boolean wipe) throws Exception {
		phone = Phone.restart(phone, wipe);
	}

	/**
	 * Byte 584 flips with the tutorial option; 646 is cleared by the reset.
	 */
	int record(int offset) throws Exception {
		return ((byte[]) phone.get("cGame", "record_buffData"))[offset];
	}

	void options() throws Exception {
		phone.choose(OPTIONS);
		phone.waitState(12, 10);
		phone.waitSubState(1, 10);
	}

	boolean flag(String name) throws Exception {
		return ((Boolean) phone.get("cGame", name)).booleanValue();
	}

	@Test
	public void optionsSwitchAndReset() throws Exception {
		start(true);
		phone.unlockAll();
		options();
		// Each toggle is compared with the value read before it, whatever the stored settings are.
		boolean sound = flag("m_bSoundsOn"), vibration = flag("m_bVibrationOn");
		phone.choose(0);
		assertEquals(!sound, flag("m_bSoundsOn"));
		phone.choose(1);
		assertEquals(!vibration, flag("m_bVibrationOn"));
		int tutorial = record(584);
		phone.choose(2);
		assertEquals(1 - tutorial, record(584));

		// reset: "no" keeps the progress, "yes" clears it
		phone.choose(4);
		phone.waitState(41, 10);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(12, 10);
		// Still 1 after "no": the reset did not run.
		assertEquals(1, record(646));
		phone.frames(2);
		phone.choose(4);
		phone.waitState(41, 10);
		phone.key(Phone.SOFT_LEFT);
		// the reset is confirmed by message 296, which closes by itself after 1.5 s; while up, the
		// dialog paints the options under it, so the state stack shows 12 for moments
		phone.until("cStates", "dialog_DisplayMessage", Integer.valueOf(296));
		phone.waitState(41, 10);
		// Lets the message's 1.5 s timer pass, bounded at 100 frames, before waiting for the
		// options again.
		for (int i = 0; i < 100 && phone.getInt("cStates", "dialog_timeElapsed") <= 1500; i++)
			phone.frames(1);
		phone.waitState(12, 10);
		phone.frames(3);
		assertEquals(0, record(646));
		assertEquals(0, record(584));
		// Turns the tutorial choice from 0 to 1, then the right soft key leaves for the main menu.
		phone.choose(2);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(6, 10);

		start(false);
		assertEquals("the tutorial choice is saved", 1, record(584));
		assertEquals(0, record(646));
		phone.exit();
	}

	@Test
	public void userInfoIsSaved() throws Exception {
		start(true);
		options();
		phone.choose(3);
		phone.waitSubState(3, 10);
		phone.frames(2);
		phone.choose(0);
		phone.waitState(44, 10);
		phone.waitSubState(1, 10);
		phone.frames(3);
		phone.key(Phone.SOFT_LEFT);
		phone.frames(5);
		assertEquals("an empty name is not taken", 44, phone.state());
		// Multi-tap keys 2, 3 and 4 give the name adg checked below.
		phone.keys('2', 1);
		phone.key('3');
		phone.key('4');
		phone.frames(30);
		phone.key(Phone.SOFT_LEFT);
		phone.waitState(12, 10);
		phone.waitSubState(3, 10);
		phone.frames(2);
		// the birth date: month 02, then day 3_ over day 01 reads 31, which the code cuts to the
		// last day of February 1980
		phone.choose(2);
		phone.waitState(44, 10);
		phone.waitSubState(5, 10);
		phone.frames(3);
		phone.key('0');
		phone.key('2');
		phone.key('3');
		phone.key(Phone.SOFT_LEFT);
		phone.waitState(12, 10);
		// GetRecordPlayerName takes an int offset; the name starts at 7, and month and day follow
		// at 16 and 17.
		Class[] offset = { int.class };
		assertEquals("adg", phone.call("cGame", "GetRecordPlayerName", offset, new Object[] { Integer.valueOf(7) }));
		assertEquals(2, record(16));
		assertEquals(29, record(17));
		phone.frames(3);
		// Two right soft keys leave user info, then the options.
		phone.key(Phone.SOFT_RIGHT);
		phone.frames(3);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(6, 10);

		start(false);
		assertEquals("adg", phone.call("cGame", "GetRecordPlayerName", offset, new Object[] { Integer.valueOf(7) }));
		assertEquals(29, record(17));
		phone.exit();
	}

	@Test
	public void helpAndAboutReturnWithTheRightSoftKey() throws Exception {
		start(true);
		phone.choose(HELP);
		phone.waitState(10, 10);
		phone.frames(3);
		phone.key(Phone.RIGHT);
		phone.key(Phone.RIGHT);
		assertEquals("help topic", 2, phone.getInt("cStates", "help_varIntArray", 0));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(6, 10);
		phone.frames(3);
		phone.choose(ABOUT);
		phone.waitState(11, 10);
		phone.frames(10);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(6, 10);
		phone.exit();
	}

	@Test
	public void inGameMenuResumesHelpsAndQuits() throws Exception {
		start(true);
		phone.unlockAll();
		phone.train(16, 0);
		phone.waitSubState(9, 30);
		phone.key(Phone.SOFT_LEFT);
		phone.waitState(40, 10);
		phone.frames(2);
		// Item 0 resumes the minigame, item 5 opens its help, item 2 asks to quit, and the left
		// soft key confirms it.
		phone.choose(0);
		phone.waitState(16, 10);
		phone.key(Phone.SOFT_LEFT);
		phone.waitState(40, 10);
		phone.frames(2);
		phone.choose(5);
		phone.waitState(10, 10);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(40, 10);
		phone.frames(2);
		phone.choose(2);
		phone.waitState(41, 10);
		phone.key(Phone.SOFT_LEFT);
		phone.waitState(6, 30);
		phone.exit();
	}

	@Test
	public void pauseResumeAndExit() throws Exception {
		start(true);
		phone.unlockAll();
		phone.train(16, 0);
		phone.waitSubState(9, 30);
		// Calls pauseApp as the platform would; bit 2 of game_appStatus marks the pause.
		org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		assertTrue("paused", (phone.getInt("cGame", "game_appStatus") & 2) != 0);
		Thread.sleep(300);
		assertEquals(16, phone.state());
		// Resuming lands on the in-game menu, not on the round.
		org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).startApp();
		phone.waitState(40, 10);
		assertEquals("resumed", 0, phone.getInt("cGame", "game_appStatus") & 2);
		phone.frames(2);
		phone.choose(0);
		phone.waitState(16, 10);
		phone.finish();

		// exit from the main menu: destroyApp saves the record, here a tutorial choice
		options();
		phone.choose(2);
		// Read after the toggle: the value the exit must save.
		int tutorial = record(584);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitState(6, 10);
		phone.frames(3);
		phone.choose(EXIT);
		phone.waitState(41, 10);
		// Pressed without Phone.key, whose wait for the next frame would fail once the loop stops.
		org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.SOFT_LEFT);
		for (int i = 0; i < 200 && phone.get("Z0", "midlet_gameInstance") != null; i++)
			Thread.sleep(20);
		assertEquals(null, phone.get("Z0", "midlet_gameInstance"));
		// Plain start, with no wipe and no walk to the main menu.
		phone = Phone.start();
		phone.waitState(55, 60);
		assertEquals(tutorial, record(584));
		phone.exit();
	}
}
