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

	/** A run-length packed module with 16 colours keeps the colour in 4 bits and the run above. */
	@Test
	public void packedSpriteRunsStartAboveTheColourBits() {
		byte[] data = new byte[22 + 4 * 16 + 5];
		data[3] = 0x10;                                  // frame flags 0x1000: no rectangles
		data[6] = 1; data[8] = 2; data[9] = 1;           // one 2x1 module; no frames or animations
		data[18] = (byte) 0x88; data[19] = (byte) 0x88;  // 32-bit colours,
		data[20] = 1; data[21] = 16;                     // one palette of 16
		for (int colour = 0; colour < 16; colour++) {
			data[22 + 4 * colour] = (byte) colour;
			data[25 + 4 * colour] = (byte) 0xFF;
		}
		data[86] = (byte) 0xF0; data[87] = 0x64;         // run-length packed
		data[88] = 1; data[90] = 0x13;                   // one byte: colour 3, run 1 (two pixels)
		int[] pixels = new ASprite(data, 0).DecodeImage(0, 0);
		assertEquals(0xFF000003, pixels[0]);
		assertEquals(0xFF000003, pixels[1]);
	}
}
