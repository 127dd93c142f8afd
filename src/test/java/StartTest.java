import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	/** Z0 runs through the logo, the legal text, the sound question and the splash to the menu. */
	@Test
	public void reachesTheMainMenu() throws Exception {
		Phone.wipe();
		Phone phone = Phone.start();
		phone.toMainMenu();
		assertEquals(6, phone.state());
		phone.exit();
	}
}
