/*
 * Checks a hand-written SHA-256 against the JDK's MessageDigest, both for one-shot hashing and for
 * the Init, Update, Final sequence. Other tests cover hashing a pre-padded block with padding
 * turned off, parsing hex input with separators, and pretty-printed output. The shared
 * Hash.isEqual comparison and the rejection of a bad IV length or debug level are also tested.
 */
package Hash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class SHA256Test {

	/**
	 * Expected uppercase hex digest of "abc", compared against stringHashHex output.
	 */
	static final String ABC = "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD";

	static byte[] message(int length) {
		byte[] message = new byte[length];
		// Cycles through the alphabet, so index 27 gives 'b'.
		for (int i = 0; i < length; i++) message[i] = (byte) ('a' + i % 26);
		return message;
	}

	static byte[] reference(byte[] message) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(message);
	}

	@Test
	public void digestsMatchTheJdkAroundThePaddingEdges() throws Exception {
		SHA256 sha = new SHA256();
		// A 55-byte message is the longest whose 0x80 byte and 8-byte length fit in one 64-byte
		// block. Lengths 56 to 63 need a second block, and 64 and 65 fill or pass a whole block.
		for (int length : new int[] {0, 55, 56, 63, 64, 65}) {
			assertArrayEquals("length " + length, reference(message(length)), sha.hash(message(length)));
		}
		byte[] whole = message(100);
		sha.Init();
		sha.Update(Arrays.copyOfRange(whole, 0, 40));
		// Splitting at 40 makes the second update cross the 64-byte block edge, so buffered bytes
		// must carry over.
		sha.Update(Arrays.copyOfRange(whole, 40, 100));
		assertArrayEquals(reference(whole), sha.Final());
	}

	@Test
	public void noPaddingHashesAWholeBlockAsItIs() throws Exception {
		// The 55 bytes, 0x80 and the bit length 440 = 0x01B8 make the padded block of SHA-256.
		byte[] block = Arrays.copyOf(message(55), 64);
		block[55] = (byte) 0x80;
		block[62] = 0x01;
		block[63] = (byte) 0xB8;
		SHA256 sha = new SHA256();
		sha.setNoPadding(true);
		assertArrayEquals(reference(message(55)), sha.hash(block));
	}

	@Test
	public void hexIsReadWithSeparatorsAndWrittenPretty() throws Exception {
		SHA256 sha = new SHA256();
		assertArrayEquals(sha.hash("abc"), sha.hashHex("61:62 63"));
		assertArrayEquals(sha.hash("abc"), sha.hashHex("0x616263"));
		assertEquals(ABC, sha.stringHashHex("61-62-63"));
		sha.setPrettyHex(true);
		assertEquals("BA:78:16:BF:8F:01:CF:EA 41:41:40:DE:5D:AE:22:23 B0:03:61:A3:96:17:7A:9C B4:10:FF:61:F2:00:15:AD",
				sha.stringHash("abc"));
	}

	@Test
	public void isEqualIgnoresSeparatorsButNotLength() throws Exception {
		byte[] digest = new SHA256().hash("abc");
		assertTrue(Hash.isEqual(digest, ABC.toLowerCase()));
		assertTrue(Hash.isEqual("BA:78 16", "ba7816"));
		assertTrue(Hash.isEqual("0xBA7816", "ba7816"));
		assertFalse(Hash.isEqual("BA7816", "BA781600"));
		assertFalse(Hash.isEqual(ABC.replace("AD", "AE"), digest));
	}

	@Test
	public void wrongIvLengthAndUnsupportedDebugLevelThrow() throws Exception {
		SHA256 sha = new SHA256();
		try {
			sha.setIV(new long[7]);
			fail("an IV of 7 words was taken");
		} catch (HashException expected) {
		}
		// The valid level set here must survive the rejected call below, as the final assertion
		// checks.
		sha.setDebugLevel(Hash.DEBUGLEVEL_IHV_NOHDR);
		try {
			sha.setDebugLevel(3);
			fail("debug level 3 was taken");
		} catch (HashException expected) {
		}
		assertEquals(Hash.DEBUGLEVEL_IHV_NOHDR, sha.getDebugLevel());
	}
}
