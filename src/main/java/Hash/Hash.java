package Hash;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class Hash {

	// Algorithm names as strings
	protected static String ALG_MD4		= "MD4";
	protected static String ALG_MD5		= "MD5";
	protected static String ALG_RMD128	= "RIPEMD-128";
	protected static String ALG_RMD160	= "RIPEMD-160";
	protected static String ALG_SHA1	= "SHA-1";
	protected static String ALG_SHA224	= "SHA-224";
	protected static String ALG_SHA256	= "SHA-256";
	protected static String ALG_SHA384	= "SHA-384";
	protected static String ALG_SHA512	= "SHA-512";

	// Debug levels
	public  static int DEBUGLEVEL_NONE				=   0;
	public  static int DEBUGLEVEL_EXC				=   1;
	public  static int DEBUGLEVEL_HASH				=   2;
	public  static int DEBUGLEVEL_IHV_NOHDR			= 104;
	public  static int DEBUGLEVEL_IHV				=   4;
	public  static int DEBUGLEVEL_RND_NOHDR			= 106;
	public  static int DEBUGLEVEL_RND				=   6;
	public  static int DEBUGLEVEL_METH				=   8;
	public  static int DEBUGLEVEL_FULL				=  10;

	// Implementation of a hexDigit table
	protected final static String hexDig = "0123456789ABCDEF";

	// Contains the current state of calculation
	// => In each compress() call, this state is updated, and at Final(), this state is used to create the hash value.
	protected long[] state;
	
	// Contains the number of processed bits
	protected long count;
	
	// Holds the current input block
	protected byte[] buffer;	

	// Variables to tell which hash function the current instance is all about
	protected String algorithm;
	protected int hashLength;
	protected int bufferLength;
	protected int stateLength;
	protected int ivLength;
	protected int wordLength;
	protected int bufferFilled;

	// Vars for padding
	protected boolean noPadding;
	protected byte[] padding;
	
	// Working state of the compression rounds and the initial value
	protected long[] intState;
	protected long[] iv;

	// The last computed hash value
	protected byte[] hashValue;

	// Controlling no padding and the debug mode
	// => Setting DEBUGLEVEL to 2=HASH prints the resulting hash
	// => Setting DEBUGLEVEL to 4=IHV prints the state after Init() and after each compress() call
	// => Setting DEBUGLEVEL to 6=RND prints the working state after each compression round
	//
	protected int debugLevel;
	protected boolean prettyHex;

	// Debug stream
	protected PrintStream debugStream = System.out;

	/**
	 * Debug level is set first so that the debug() calls made by the setters below already see
	 * level NONE; level 0 is in the accepted list, so the empty catch cannot be reached.
	 */
	protected Hash() {
		super();
		
		try {
			setDebugLevel (DEBUGLEVEL_NONE);
		} catch (HashException hashException) {
			// Nothing to do, we know the debug level is supported, and there is no chance to get an exception.
		}
		setPrettyHex (false);
		setNoPadding (false);
	}

	/**
	 * Levels below 100 are cumulative: a call prints when its level is not above the configured
	 * one. Levels of 100 and more are header-less modes that print only the raw state for the
	 * matching call; RND_NOHDR also prints the IHV state.
	 */
	protected void debug (String sourceLocation, int debugLevel) {
		// Not in a header-less mode, so only print the thingy if the given debugLevel is not bigger than the defined one.
		//
		if (this.debugLevel < 100) {
			if (this.debugLevel >= debugLevel) {
				if (debugLevel == DEBUGLEVEL_EXC) {
					debugStream.println ("[EXC: "  + sourceLocation + " HashException thrown]");
				}
				if (debugLevel == DEBUGLEVEL_HASH) {
					debugStream.println ("[HASH: " + sourceLocation + "]\n" + printState (state));
				}
				if (debugLevel == DEBUGLEVEL_IHV) {
					debugStream.println ("[IHV: "  + sourceLocation + "]\n" + printState (state));
				}
				if (debugLevel == DEBUGLEVEL_RND) {
					debugStream.println ("[RND: "  + sourceLocation + "]\n" + printState (intState));
				}
				if (debugLevel == DEBUGLEVEL_METH) {
					debugStream.println ("[METH: " + sourceLocation + "]");
				}
				if (debugLevel == DEBUGLEVEL_FULL) {
					debugStream.println ("[FULL: " + sourceLocation + " full debugging not yet implemented]");
				}
			}
		} else {
			if (this.debugLevel == DEBUGLEVEL_IHV_NOHDR) {
				if (debugLevel == DEBUGLEVEL_IHV) {
					debugStream.println (printState (state));
				}
			}
			if (this.debugLevel == DEBUGLEVEL_RND_NOHDR) {
				if (debugLevel == DEBUGLEVEL_RND) {
					debugStream.println (printState (intState));
				}
			}
			if (this.debugLevel == DEBUGLEVEL_RND_NOHDR) {
				if (debugLevel == DEBUGLEVEL_IHV) {
					debugStream.println (printState (state));
				}
			}
		}
	}

	protected void setDebugStream (PrintStream outputStream) {
		debugStream = outputStream;
	}

	// Returns the state array as byte array of length state.length * wordLength
	protected byte[] stateToBytes (long[] state) {
		this.debug ("Hash:stateToBytes(long[])", DEBUGLEVEL_METH);

		byte[] stateBytes = new byte[state.length * wordLength];

		if (	algorithm.equals(ALG_MD4	) ||
				algorithm.equals(ALG_MD5	) ||
				algorithm.equals(ALG_RMD128) ||
				algorithm.equals(ALG_RMD160)) {

			// Little-Endian
			//
			for (int i = 0; i < state.length; i++) {
				for (int j = 0; j < wordLength; j++) {
					stateBytes[i * wordLength + j] = (byte) ((state[i] >>> 8 * j) & 0xFF);
				}
			}
		} else {

			// Big-Endian
			//
			for (int i = 0; i < state.length; i++) {
				for (int j = 0; j < wordLength; j++) {
					stateBytes[wordLength * (i + 1) - j - 1] = (byte) ((state[i] >>> 8 * j) & 0xFF);
				}
			}
		}
			
		return stateBytes;
	}

	// Returns a hex string representation of a state
	protected String printState (long[] stateLong) {
		this.debug ("Hash:printState(long[])", DEBUGLEVEL_METH);

		return bytesToHex (stateToBytes (stateLong), prettyHex);
	}

	protected static byte[] stringToBytes (String string) {
		return string.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Maps one hex digit of either case to 0..15, e.g. 'B' (66) minus ('A' - 10 = 55) gives 11.
	 * Any other character comes back unchanged, so callers pass only filtered digits.
	 */
	protected static byte hex2halfbyte (char hexDig) {
		byte hexNum = (byte) hexDig;

		if (hexNum >= '0' & hexNum <= '9') {		// 0x30 - 0x39
			hexNum -= '0';							// 0 to 9
		} else if (hexNum >= 'A' & hexNum <= 'F') {	// 0x41 - 0x46
			hexNum -= 'A' - 10;						// A to F = 10 to 15
		} else if (hexNum >= 'a' & hexNum <= 'f') {	// 0x61 - 0x66
			hexNum -= 'a' - 10;						// a to f = 10 to 15
		}

		return hexNum;
	}
	
	/**
	 * Any character that is not a hex digit is dropped, and so is the 0 of a "0x" prefix. An odd
	 * digit count gets a leading zero, so "ab:c" becomes "0abc" and yields {0x0A, 0xBC}. Input with
	 * no digits yields an empty array.
	 */
	protected static byte[] hexToBytes (String hexString) {
		StringBuffer stringBuffer = new StringBuffer (hexString.replaceAll ("(?<![0-9A-Fa-f])0[xX]", ""));

		// Clean the input, leave away "0x", ":", "-", " ", "\n", and whatever you like to have in your hexadecimal data representation
		//
		for (int i = 0; i < stringBuffer.length(); i++) {
			if (hexDig.toLowerCase().indexOf(stringBuffer.charAt(i)) < 0) {
				if (hexDig.toUpperCase().indexOf(stringBuffer.charAt(i)) < 0) {
					stringBuffer.deleteCharAt(i);
					// The next character has moved into position i, so i is stepped back to check
					// it too.
					i--;
				}
			}
		}
		
		hexString = stringBuffer.toString();

		// Check if string length is odd, and set it right if it is
		//
		if (1 == (hexString.length() % 2)) hexString = "0" + hexString;

		// Create the byte array
		// => Translate hexDigits in the given string to halfbytes, and collect two of them (!example: a1!) in one byte
		//
		byte[] hex2Bytes = new byte[hexString.length() / 2];

		for (int i = 0; i < hex2Bytes.length; i++) {
			hex2Bytes[i] = (byte) ((hex2halfbyte(hexString.charAt(i * 2)) << 4) + hex2halfbyte(hexString.charAt(i * 2 + 1)));
		}

		return hex2Bytes;
	}

	/**
	 * With prettyHex, bytes are joined by ':', every 8th byte is followed by a space and every
	 * 32nd by a newline. Nothing is appended after the last byte.
	 */
	protected static String bytesToHex (byte[] byteData, boolean prettyHex) {
		String hexString = "";

		for (int i = 0; i < byteData.length; i++) {
			int curByte = byteData[i];

			// Maps the signed byte to 0..255 so that the division and modulo below pick two digits
			// in range.
			if (curByte < 0) curByte += 256;

			// Append the two hex digits of the current byte
			//
			hexString += hexDig.charAt(curByte / 16);
			hexString += hexDig.charAt(curByte % 16);
			if (prettyHex && (i < byteData.length - 1)) {
				if (7 == (i % 8)) {
					hexString += (31 == (i % 32)) ? "\n" : " ";
				} else {
					hexString += ":";
				}
			}
		}

		return hexString;
	}

	/**
	 * Builds the padding so that bufferFilled plus padding.length is a whole number of blocks. The
	 * length field takes bufferLength / 8 bytes. Example with bufferLength 64: bufferFilled 3
	 * gives neededLength 53 and 61 padding bytes. bufferFilled 56 gives 0, so a full extra block
	 * is added and the total is 128.
	 */
	protected void pad() {
		this.debug ("Hash:pad()", DEBUGLEVEL_METH);

		// Number of bytes needed to fill the buffer up to the position of the length field
		//
		int neededLength = 7 * (bufferLength / 8) - bufferFilled;
		
		// neededLength includes the 0x80 byte, so it must be at least 1.
		if (neededLength <= 0) // If there is no room left for the padding byte before the length field ...
			neededLength += bufferLength; // ... one more block is needed

		// Create the padding array
		//
		padding = new byte[neededLength + (bufferLength / 8)];

		// Set a leading byte of 80 or binary dec 128 => 10000000 binary (first bit "1", remains "0")
		padding[0] = (byte) 128;

		// Padding bytes of 0's
		for (int i = 1; i <= neededLength - 1; i++) {
			padding[i] = 0;
		}

		// Append the message length in bits
		//
		if (		algorithm.equals(ALG_MD4	) ||
					algorithm.equals(ALG_MD5	) ||
					algorithm.equals(ALG_RMD128) ||
					algorithm.equals(ALG_RMD160)) {

			// Little-Endian
			//
			for (int i = 0; i < bufferLength / 8; i++) {
				// count is the bit length before padding; pad() must run before Update(padding),
				// which adds to count.
				padding[neededLength + i] = (byte) ((count >>> 8 * i) & 0xFF);
			}
		} else {

			// Big-Endian, fill up the rest with zeros
			//
			for (int i = 0; i < 8; i++) {
				// Only the low 8 bytes carry the count, most significant first, at the very end of
				// the block.
				padding[neededLength + (bufferLength / 8) - i - 1] = (byte) ((count >>> 8 * i) & 0xFF);
			}
			for (int i = 8; i < bufferLength / 8; i++) {
				padding[neededLength + (bufferLength / 8) - i - 1] = 0;
			}

		}

	}

	// Compression functions
	//
	protected static long f(long x, long y, long z) {
		return (x & y) | ((~x) & z);
	}

	protected static long g(long x, long y, long z) {
		return (x & y) | (x & z) | (y & z);
	}

	protected static long h(long x, long y, long z) {
		return (x ^ y ^ z);
	}

	protected static long k(long x, long y, long z) {
		return y ^ (x | (~z));
	}

	// Rotate left for 32 bit
	//
	protected static long shift32 (long value, int bitCount) {
		return (((value << bitCount) | (value >>> (32 - bitCount))) & 0xFFFFFFFFL);
	}

	// Rotate left for 64 bit
	//
	protected static long shift64 (long value, int bitCount) {
		// Rotate left over the full 64 bits; no mask is needed.
		return ((value << bitCount) | (value >>> (64 - bitCount)));
	}

	// The compression loop
	//
	protected void compress() {
		this.debug ("Hash:compress()", DEBUGLEVEL_METH);

		this.debug ("Hash:compress()", DEBUGLEVEL_IHV);
	}

	public String getAlgorithm() {
		this.debug ("Hash:getAlgorithm()", DEBUGLEVEL_METH);

		return algorithm;
	}

	public String getStringHashValue() {
		this.debug ("Hash:getStringHashValue()", DEBUGLEVEL_METH);

		return bytesToHex (hashValue, prettyHex);
	}

	public byte[] getHashValue() {
		this.debug ("Hash:getHashValue()", DEBUGLEVEL_METH);

		return hashValue;
	}

	public int getHashLength() {
		this.debug ("Hash:getHashLength()", DEBUGLEVEL_METH);

		return hashLength;
	}

	public boolean getNoPadding() {
		this.debug ("Hash:getNoPadding()", DEBUGLEVEL_METH);

		return noPadding;
	}

	public void setNoPadding (boolean newNoPadding) {
		this.debug ("Hash:setNoPadding(boolean)", DEBUGLEVEL_METH);
		
		noPadding = newNoPadding;
	}

	/**
	 * Base IV is all zeros; subclasses override it with their own start values.
	 */
	public void setIV() throws HashException {
		this.debug ("Hash:setIV()", DEBUGLEVEL_METH);		
		
		// Initialise IV array
		//
		iv = new long [ivLength];
	}

	public void setIV (long[] ivLong) throws HashException {
		this.debug ("Hash:setIV(long[])", DEBUGLEVEL_METH);		
		
		// Initialise IV array
		//
		iv = new long [ivLength];
		
		if (ivLong.length == ivLength)
			for (int i = 0; i < ivLength; i++)
				iv[i] = ivLong[i];
		else {
			this.debug ("Hash:setIV(long[])", DEBUGLEVEL_EXC);
			throw new HashException ("[Hash:setIV(long[])] IV has the wrong length...");
		}
	}

	public void setIV (byte[] ivByte) throws HashException {
		this.debug ("Hash:setIV(byte[])", DEBUGLEVEL_METH);
		
		// Initialise IV array
		//
		iv = new long [ivLength];
		
		// Each group of wordLength bytes is read in the byte order that stateToBytes writes, so the
		// hex string of getIV() gives the same IV: little-endian 01 02 03 04 gives 0x04030201.
		boolean littleEndian = algorithm.equals(ALG_MD4) || algorithm.equals(ALG_MD5) || algorithm.equals(ALG_RMD128) || algorithm.equals(ALG_RMD160);
		if (ivByte.length == ivLength * wordLength) {
			
			// Convert the IV to a long[] array
			//
			for (int i = 0; i < ivLength; i++) {
				long[] ivAddend = new long[wordLength];

				for (int j = 0; j < wordLength; j++) {
					ivAddend[j] = ivByte[i * wordLength + (littleEndian ? j : wordLength - 1 - j)];

					if (ivAddend[j] < 0) ivAddend[j] += 256;
				}

				iv[i] = ivAddend[0];
				for (int j = 1; j < wordLength; j++) {
					iv[i] += ivAddend[j] << 8 * j;
				}
				
			}
		} else {
			this.debug ("Hash:setIV(byte[])", DEBUGLEVEL_EXC);
			throw new HashException ("[Hash:setIV(byte[])] IV has the wrong length...");
		}
	}

	public void setIV (String ivString) throws HashException {
		this.debug ("Hash:setIV(String)", DEBUGLEVEL_METH);

		// Initialize the IV, and fill it
		//
		if (ivString.length() > 0) {
			setIV (hexToBytes (ivString));
		}
	}

	public String getIV() {
		this.debug ("Hash:getIV()", DEBUGLEVEL_METH);
		
		return printState (iv);
	}

	public int getDebugLevel() {
		this.debug ("Hash:getDebugLevel()", DEBUGLEVEL_METH);

		return debugLevel;
	}

	public void setDebugLevel (int debugLevel) throws HashException {
		this.debug ("Hash:setDebugLevel(int)", DEBUGLEVEL_METH);

		if (	debugLevel == DEBUGLEVEL_NONE ||
				debugLevel == DEBUGLEVEL_EXC ||
				debugLevel == DEBUGLEVEL_HASH ||
				debugLevel == DEBUGLEVEL_IHV_NOHDR ||
				debugLevel == DEBUGLEVEL_IHV ||
				debugLevel == DEBUGLEVEL_RND_NOHDR ||
				debugLevel == DEBUGLEVEL_RND ||
				debugLevel == DEBUGLEVEL_METH ||
				debugLevel == DEBUGLEVEL_FULL) {
			this.debugLevel = debugLevel;
		} else {
			this.debug ("Hash:setDebugLevel(" + debugLevel + ")", DEBUGLEVEL_EXC);
			throw new HashException ("[Hash:setDebugLevel(" + debugLevel + ")] debug level '" + debugLevel + "' not supported, debug level stays at " + this.debugLevel + "...");
		}
	}

	public boolean getPrettyHex() {
		this.debug ("Hash:getPrettyHex()", DEBUGLEVEL_METH);

		return prettyHex;
	}

	public void setPrettyHex (boolean newPrettyHex) {
		this.debug ("Hash:setPrettyHex(boolean)", DEBUGLEVEL_METH);

		prettyHex = newPrettyHex;
	}

	// Compare to byte array hashValues
	//
	public static boolean isEqual (byte[] hashValueA, byte[] hashValueB) {
		// Wrong length means not equal.
		// Because it makes no sense to compare a MD4 hash value with an SHA-1 one.
		//
		if (hashValueA.length == hashValueB.length) {

			// Compare all bytes, if the hash values are long enough...
			//
			int pos = 0;
			boolean equal = true;

			while (equal & pos < hashValueA.length) {
				equal = (hashValueA[pos] == hashValueB[pos]);
				pos++;
			}

			return equal;
		}

		// Otherwise return false, hash values aren't equal.
		//
		return false;
	}

	// Compare a hexstring with a byte array hashValue
	//
	public static boolean isEqual (String hexHashA, byte[] hashValueB) {
		// Separators in the hex string are ignored, so "AB:CD" equals {0xAB, 0xCD}.
		return isEqual (hexToBytes (hexHashA), hashValueB);
	}

	// Compare a byte array hashValue with a hexstring
	//
	public static boolean isEqual (byte[] hashValueA, String hexHashB) {
		return isEqual (hashValueA, hexToBytes (hexHashB));
	}

	// Compare two hexstrings
	//
	public static boolean isEqual (String hexHashA, String hexHashB) {
		return isEqual (hexToBytes (hexHashA), hexToBytes (hexHashB));
	}

	@Override
	public String toString() {
		this.debug ("Hash:toString()", DEBUGLEVEL_METH);

		// Identifyer we need to move to the next line
		//
		String  line = "\n";

		// Construct the string
		//
		String info = "";

		info += line + "=======================\n";
		info += "Hash" + " instance data\n";
		info += "=======================\n";
		info += "algorithm   : " + algorithm + "\n";
		info += "iv          : " + printState (iv) + "\n";
		info += "no padding  : " + noPadding + "\n";
		info += "hash length : " + hashLength + " bytes\n";
		info += "block length: " + bufferLength + " bytes\n";
		info += "iv length   : " + ivLength + " words\n";
		info += "state length: " + stateLength + " words\n";
		info += "word length : " + wordLength + " bytes\n";
		info += "processed   : " + count + " bits\n";
		info += "in buffer   : " + bufferFilled + " bytes\n";
		info += "debugLevel  : " + debugLevel + "\n";
		info += "pretty hex  : " + prettyHex + "\n";
		info += "=======================\n";

		return info;
	}

	// Initialization
	//
	public void Init() throws HashException {
		this.debug ("Hash:Init()", DEBUGLEVEL_METH);

		// Initialise arrays and variables
		//
		state = new long [ivLength];
		intState = new long [stateLength];
		buffer = new byte [bufferLength];
		count = 0;
		bufferFilled = 0;
		
		// Initiate state from the IV
		//
		for (int i = 0; i < ivLength; i++)
			state[i] = iv[i];

		this.debug ("Hash:Init()", DEBUGLEVEL_IHV);
	}

	// Processing the input in blocks of bufferLength bytes
	//
	public void Update (byte[] message) throws HashException {
		this.debug ("Hash:Update(byte[])", DEBUGLEVEL_METH);

		int bufferSpace;	// bytes remaining in buffer
		int bufferOffset = bufferFilled;
		int messageLeft = message.length;
		int messageOffset = 0;
		
		// Transform as many times as possible
		//
		while (messageLeft >= (bufferSpace = (bufferLength - bufferOffset))) {
			
			// Fill up the buffer and execute the round
			//
			System.arraycopy (message, messageOffset, buffer, bufferOffset, bufferSpace);
			compress ();
			
			// Update bitCount, equals byteCount * 8, one byte has 8 bits, and the padding has to be aligned later on the finish
			//
			count += bufferSpace << 3;

			// Buffer is definitely clear now
			//
			bufferOffset = 0;
			messageLeft -= bufferSpace;
			messageOffset += bufferSpace;
		}

		// Fill up buffer by rest and keep it for the next calls of update or final
		//
		bufferFilled = bufferOffset + messageLeft;
		// messageLeft is below bufferLength here, so the shift cannot overflow an int.
		if (messageLeft > 0) {
			System.arraycopy (message, messageOffset, buffer, bufferOffset, messageLeft);
			count += messageLeft << 3;
		}
	}

	// Pads the message, processes the rest and returns the hash value
	//
	public byte[] Final() throws HashException {
		this.debug ("Hash:Final()", DEBUGLEVEL_METH);

		// Call the padding method and update
		//
		if (!noPadding) {
			pad();
			Update (padding);
		}
		
		this.debug ("Hash:Final()", DEBUGLEVEL_HASH);

		// Create the hash value through translating the state
		//
		hashValue = new byte[hashLength];
		// Only the first hashLength bytes of the state are kept, so a state longer than the hash
		// is cut off.
		System.arraycopy (stateToBytes (state), 0, hashValue, 0, hashLength);

		return hashValue;
	}

	// Final with message to hash
	//
	public byte[] Final (byte[] message) throws HashException {
		this.debug ("Hash:Final(byte[])", DEBUGLEVEL_METH);
		
		Update (message);
		return Final();
	}

	// Returns the raw value of the hash
	//	
	public byte[] hash (byte[] message) throws HashException {
		this.debug ("Hash:hash(byte[])", DEBUGLEVEL_METH);
		
		Init();
		return Final (message);
	}

	// Returns the raw value of the hash
	//	
	public byte[] hash (String message) throws HashException {
		this.debug ("Hash:hash(String)", DEBUGLEVEL_METH);
		
		return hash (stringToBytes (message));
	}

	// Returns the hash value as hex string
	//
	public String stringHash (byte[] message) throws HashException {
		this.debug ("Hash:strHash(byte[])", DEBUGLEVEL_METH);
		
		return bytesToHex (hash (message), prettyHex);
	}

	// Returns the hash value as hex string
	//
	public String stringHash (String message) throws HashException {
		this.debug ("Hash:strHash(String)", DEBUGLEVEL_METH);
		
		return bytesToHex (hash (stringToBytes (message)), prettyHex);
	}

	// Returns the raw hash value of a hex encoded message
	//
	public byte[] hashHex (String message) throws HashException {
		this.debug ("Hash:hashHex(String)", DEBUGLEVEL_METH);
		
		return hash (hexToBytes (message));
	}

	// Returns the hash value of a hex encoded message as hex string
	//
	public String stringHashHex (String message) throws HashException {
		this.debug ("Hash:strHashHex(String)", DEBUGLEVEL_METH);

		return bytesToHex (hash (hexToBytes (message)), prettyHex);
	}

}
