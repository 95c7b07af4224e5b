/*
 * Computes SHA-256 on top of Hash's buffering and padding. The constructor fixes the block, word
 * and state sizes and loads the IV, and Update calls compress once per full 64-byte buffer.
 * compress expands the block into 64 schedule words and runs 64 rounds on a copy held in intState.
 * It then adds that copy into state modulo 2^32. Init must run before Update, since it allocates
 * state, intState and buffer.
 */
package Hash;

public class SHA256 extends Hash {

	// Used in round processing
	//
	private static long[] ROUND_CONSTANTS = {
			0x428A2F98L, 0x71374491L, 0xB5C0FBCFL, 0xE9B5DBA5L, 0x3956C25BL, 0x59F111F1L, 0x923F82A4L, 0xAB1C5ED5L,
			0xD807AA98L, 0x12835B01L, 0x243185BEL, 0x550C7DC3L, 0x72BE5D74L, 0x80DEB1FEL, 0x9BDC06A7L, 0xC19BF174L,
			0xE49B69C1L, 0xEFBE4786L, 0x0FC19DC6L, 0x240CA1CCL, 0x2DE92C6FL, 0x4A7484AAL, 0x5CB0A9DCL, 0x76F988DAL,
			0x983E5152L, 0xA831C66DL, 0xB00327C8L, 0xBF597FC7L, 0xC6E00BF3L, 0xD5A79147L, 0x06CA6351L, 0x14292967L,
			0x27B70A85L, 0x2E1B2138L, 0x4D2C6DFCL, 0x53380D13L, 0x650A7354L, 0x766A0ABBL, 0x81C2C92EL, 0x92722C85L,
			0xA2BFE8A1L, 0xA81A664BL, 0xC24B8B70L, 0xC76C51A3L, 0xD192E819L, 0xD6990624L, 0xF40E3585L, 0x106AA070L,
			0x19A4C116L, 0x1E376C08L, 0x2748774CL, 0x34B0BCB5L, 0x391C0CB3L, 0x4ED8AA4AL, 0x5B9CCA4FL, 0x682E6FF3L,
			0x748F82EEL, 0x78A5636FL, 0x84C87814L, 0x8CC70208L, 0x90BEFFFAL, 0xA4506CEBL, 0xBEF9A3F7L, 0xC67178F2L
		};

	public SHA256() throws HashException {
		super();
		algorithm	= ALG_SHA256;
		hashLength	= 32;
		bufferLength= 64;
		ivLength	= 8;
		stateLength	= 8;
		wordLength	= 4;

		// setIV must follow the size fields, because the base setIV(long[]) checks the eight
		// values against ivLength.
		setIV();
	}

	@Override
	public void setIV() throws HashException {
		this.debug ("SHA256:setIV()", DEBUGLEVEL_METH);
		
		super.setIV (new long[] {
				0x6A09E667L, 0xBB67AE85L, 0x3C6EF372L, 0xA54FF53AL, 0x510E527FL, 0x9B05688CL, 0x1F83D9ABL, 0x5BE0CD19L /* sqrt(primes[1-8]) */
		});
	}

	// Compression functions
	//
	private static long shift(long value, int bitCount) {
		return shift32 (value, bitCount);
	}

	/**
	 * Rotating left by 32 minus n equals rotating right by n, so Sigma(2, 13, 22, x) is x rotated
	 * right by 2, 13 and 22, XORed together.
	 */
	private long Sigma(int bitCountA, int bitCountB, int bitCountC, long stateVal) {
		return shift (stateVal, 32 - bitCountA) ^ shift (stateVal, 32 - bitCountB) ^ shift (stateVal, 32 - bitCountC);
	}

	/**
	 * Same as Sigma, but the third term is a plain right shift that drops the low bits instead of
	 * wrapping them.
	 */
	private long sigma(int bitCountA, int bitCountB, int bitCountC, long stateVal) {
		return shift (stateVal, 32 - bitCountA) ^ shift (stateVal, 32 - bitCountB) ^ (stateVal >>> bitCountC);
	}

	@Override
	protected void compress() {
		this.debug ("SHA256:compress()", DEBUGLEVEL_METH);

		// Convert current block in byteform to words
		//
		long[] w = new long[64]; // Indices 0-63
		
		for (int i = 0; i < 16; i++) {
			long[] wordLong = new long[4];

			for (int j = 0; j < 4; j++) {
				wordLong[j] = buffer[i * 4 + j];

				// Java bytes are signed, so 0xFF reads as -1 and is raised to 255 before it is
				// shifted into the word.
				if (wordLong[j] < 0) wordLong[j] += 256;
			}

			// Words are read in Big-Endian order
			//
			w[i] = wordLong[3] + (wordLong[2] << 8) + (wordLong[1] << 16) + (wordLong[0] << 24);
		}

		// Fill up the other words of the schedule array
		//
		for (int i = 16; i < 64; i++) { // Indices 16-63
			// Since + binds tighter than &, the mask applies to the whole sum, keeping each word
			// within 32 bits.
			w[i] = sigma (17, 19, 10, w[i - 2]) + w[i - 7] + sigma (7, 18, 3, w[i - 15]) + w[i - 16] & 0xFFFFFFFFL;
		}

		// Copying the state to provide storage for the variables of the current compression
		//
		for (int i = 0; i < stateLength; i++) {
			intState[i] = state[i];
		}

		// Perform the 64 compression rounds
		//
		for (int i = 0; i < 64; i++) {
			long sigma0val = Sigma (2, 13, 22, intState[0]);
			long sigma1val = Sigma (6, 11, 25, intState[4]);
			long ch = f (intState[4], intState[5], intState[6]);
			long maj = g (intState[0], intState[1], intState[2]);
			// Each sum is masked so values stay below 2^32, as shift32 and the later additions
			// expect.
			long rotStateT1 = (intState[7] + sigma1val + ch + w[i] + ROUND_CONSTANTS[i]) & 0xFFFFFFFFL;	// Add h, sigma1, ch, k[i] and w[i] together
			long rotStateT2 = (sigma0val + maj) & 0xFFFFFFFFL;	// Add sigma0 and maj together
			
			// Rotate the working variables
			//
			intState[7] = intState[6];
			intState[6] = intState[5];
			intState[5] = intState[4];
			intState[4] = (intState[3] + rotStateT1) & 0xFFFFFFFFL;
			intState[3] = intState[2];
			intState[2] = intState[1];
			intState[1] = intState[0];
			intState[0] = (rotStateT1 + rotStateT2) & 0xFFFFFFFFL;

			this.debug ("SHA256:compress()", DEBUGLEVEL_RND);
		}

		// Adding compressed state to the state
		//
		for (int i = 0; i < stateLength; i++) {
			// state carries the chaining value across blocks, and Final turns it into the 32
			// output bytes in big-endian order.
			state[i] = (state[i] + intState[i]) & 0xFFFFFFFFL;
		}
		
		this.debug ("SHA256:compress()", DEBUGLEVEL_IHV);
	}

}
