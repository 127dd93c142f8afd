/*
 * Fills the record buffer with a pattern, saves it with SaveLoadRecord(true), zeroes the buffer
 * and loads it back with SaveLoadRecord(false), so the loaded bytes must come from the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordTest {

	/** The 782-byte progress record survives a round trip through the record store. */
	@Test
	public void progressRecordRoundTrip() throws Exception {
		Phone.wipe();
		Phone phone = Phone.start();
		phone.waitState(55, 60);
		byte[] record = (byte[]) phone.get("cGame", "record_buffData");
		assertEquals(782, record.length);
		byte[] written = new byte[782];
		for (int i = 0; i < written.length; i++)
			written[i] = (byte) (i * 7 + 3);
		System.arraycopy(written, 0, record, 0, 782);
		Class[] bool = { boolean.class };
		assertTrue(((Boolean) phone.call("cGame", "SaveLoadRecord", bool, new Object[] { Boolean.TRUE })).booleanValue());
		java.util.Arrays.fill(record, (byte) 0);
		assertTrue(((Boolean) phone.call("cGame", "SaveLoadRecord", bool, new Object[] { Boolean.FALSE })).booleanValue());
		assertArrayEquals(written, record);
		phone.exit();
	}
}
