import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	/** Z0 runs through the logo, the legal text, the sound question and the splash to the menu. */
	@Test
	public void reachesTheMainMenu() throws Exception {
		Phone phone = Phone.restart(null, true);
		assertEquals(6, phone.state());
		phone.exit();
	}
}
