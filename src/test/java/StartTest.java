import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	/** Z0 runs through the logo, the legal text, the sound question and the splash to the menu. */
	@Test
	public void reachesTheMainMenu() throws Exception {
		Phone phone = Phone.restart(null, true);
		assertEquals(6, phone.state());
		phone.exit();
	}

	/** The game loop sleeps what each frame's work leaves of 55 ms, so frames keep that pace. */
	@Test
	public void framesLast55Milliseconds() throws Exception {
		Phone phone = Phone.restart(null, true);
		int first = phone.getInt("cGame", "game_frameCounter");
		long start = System.currentTimeMillis();
		Thread.sleep(2000);
		int frames = phone.getInt("cGame", "game_frameCounter") - first;
		long elapsed = System.currentTimeMillis() - start;
		assertTrue(frames + " frames in " + elapsed + " ms", frames > 0 && elapsed >= 50L * frames);
		phone.exit();
	}
}
