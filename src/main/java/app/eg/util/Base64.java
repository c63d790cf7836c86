package app.eg.util;

final public class Base64 {

	static private final byte[] decodeTable = new byte[128];
	static private final char[] encodeTable = new char[64];

	static {

		for (int i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}

		// Alphabet: A-Z map to 0-25, a-z to 26-51 and 0-9 to 52-61; every other ASCII code stays
		// -1.
		for (int i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		// encodeTable
		for (int i = 0; i <= 25; i++)
			encodeTable[i] = (char) ('A' + i);

		for (int i = 0, j = 26; i <= 25; i++, j++)
			encodeTable[j] = (char) ('a' + i);

		for (int i = 0, j = 52; i <= 9; i++, j++)
			encodeTable[j] = (char) ('0' + i);

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/**
	 * @param data
	 *            the bytes to encode
	 * @return the Base64 text, or null for null input
	 */
	public static String encode(final byte[] data) {
		if (data == null) {
			return null;
		}

		// Output is 4 chars per started 3-byte group. For example, 5 bytes are 40 bits, which make
		// 1 full group plus a 16-bit tail, so the result has 8 chars.
		int dataBits = data.length * Byte.SIZE;
		if (dataBits == 0) {
			return "";
		}

		int fillChar = dataBits % 24;
		int tripleCount = dataBits / 24; // 三字节组个数
		int outCount = tripleCount * 4; // 按四个字节输出，如果不够则填充
		if (dataBits % 24 != 0) {
			outCount += 4;// 在分组基础上多添加4个字节
		}

		char out[] = new char[outCount];
		int i = 0;
		int ii = 0;
		while (i < tripleCount) {// 整组
			int byte0 = data[ii++];
			int byte1 = data[ii++];
			int byte2 = data[ii++];

			// 只保留低4位
			int b1 = byte1 & 0x0F;
			// 只保留低2位
			int b0 = byte0 & 0x03;

			// Java bytes are signed, so >> copies the sign bit. The XOR clears those copies in the
			// low byte and the byte cast drops the rest, giving 0-63; e.g. 0x80 (-128) gives 32.
			int c0 = (byte) ((byte0 & 0x80) != 0 ? (byte0 >> 2) ^ 0xC0 : (byte0 >> 2));
			int c1 = (byte) ((byte1 & 0x80) != 0 ? (byte1 >> 4) ^ 0xF0 : (byte1 >> 4));
			int c2 = (byte) ((byte2 & 0x80) != 0 ? (byte2 >> 6) ^ 0xFC : (byte2 >> 6));
			
			// Example: "Man" encodes to "TWFu".
			out[i * 4] = encodeTable[c0];
			out[i * 4 + 1] = encodeTable[(b0 << 4) | c1];
			out[i * 4 + 2] = encodeTable[(b1 << 2) | c2];
			out[i * 4 + 3] = encodeTable[byte2 & 0x3F];

			i++;
		}

		if (fillChar == 8) {// 剩余一个字节
			int byte0 = data[ii++];
			// 最后两位不足2位部分补零
			int b0 = byte0 & 0x03;
			int c0 = (byte) ((byte0 & 0x80) != 0 ? (byte0 >> 2) ^ 0xC0 : (byte0 >> 2));
			out[i * 4] = encodeTable[c0];
			out[i * 4 + 1] = encodeTable[b0 << 4];
			out[i * 4 + 2] = '=';
			out[i * 4 + 3] = '=';
		} else if (fillChar == 16) {// 剩余两个字节
			int byte0 = data[ii++];
			int byte1 = data[ii++];
			// 第2组数据只保留低4位
			int b0 = byte1 & 0x0F;
			// 第1组数据只保留低2位
			int b1 = byte0 & 0x03;
			int c0 = (byte) ((byte0 & 0x80) != 0 ? (byte0 >> 2) ^ 0xC0 : (byte0 >> 2));
			int c1 = (byte) ((byte1 & 0x80) != 0 ? (byte1 >> 4) ^ 0xF0 : (byte1 >> 4));
			out[i * 4] = encodeTable[c0];
			out[i * 4 + 1] = encodeTable[(b1 << 4) | c1];
			out[i * 4 + 2] = encodeTable[b0 << 2];
			out[i * 4 + 3] = '=';
		}

		return new String(out);
	}

	/**
	 * Returns whether or not the <code>octect</code> is in the
	 * base 64 alphabet.
	 *
	 * @param octect
	 *            The value to test
	 * @return <code>true</code> if the value is defined in the the base 64
	 *         alphabet, <code>false</code> otherwise.
	 */
	private static boolean isBase64(char octect) {
		// The < 128 test must come first; it keeps non-ASCII chars from indexing past the table.
		return (octect < 128 && decodeTable[octect] != -1);
	}

	/**
	 * Decodes Base64 data. Blanks, tabs and line breaks in the input are
	 * ignored.
	 *
	 * @param s
	 *            A String containing Base64 data.
	 * @return A array containing the decoded data bytes, or null if the
	 *         input is not valid.
	 */
	@SuppressWarnings("unqualified-field-access")
	public static byte[] decode(String s) {

		if (s == null)
			return null;

		char[] chars = s.toCharArray();

		// Whitespace is squeezed out in place; after this only the first len chars are valid.
		int len = stripWhitespace(chars);

		// For example, "TWE" returns null, while "" and all-whitespace input return an empty
		// array.
		if (len % 4 != 0) {
			return null; // should be divisible by four
		}

		int fullQuanta = len / 4; // 组数 4

		if (fullQuanta == 0)
			return new byte[0];

		byte[] data = new byte[fullQuanta * 3];

		int charIx = 0;

		char ch0;
		char ch1;
		char ch2;
		char ch3;

		int octetIx = 0;

		// Every group but the last must be four alphabet chars; padding is accepted only in the
		// last one.
		for (int i = 0; i < fullQuanta - 1; i++) {
			if (!isBase64((ch0 = chars[charIx++])) || !isBase64((ch1 = chars[charIx++])) || !isBase64((ch2 = chars[charIx++]))
					|| !isBase64((ch3 = chars[charIx++]))) {
				return null;// if found "no data" just return null
			}

			byte b0 = decodeTable[ch0];
			byte b1 = decodeTable[ch1];
			byte b2 = decodeTable[ch2];
			byte b3 = decodeTable[ch3];

			data[octetIx++] = (byte) ((b0 << 2) | (b1 >> 4));
			data[octetIx++] = (byte) (((b1 & 0xF) << 4) | ((b2 >> 2) & 0xF));
			data[octetIx++] = (byte) ((b2 << 6) | b3);
		}

		if (!isBase64((ch0 = chars[charIx++])) || !isBase64((ch1 = chars[charIx++]))) {
			return null;// if found "no data" just return null
		}

		byte b0 = decodeTable[ch0];
		byte b1 = decodeTable[ch1];

		ch2 = chars[charIx++];
		ch3 = chars[charIx++];

		if (isBase64(ch2) && isBase64(ch3)) {

			byte b2 = decodeTable[ch2];
			byte b3 = decodeTable[ch3];

			data[octetIx++] = (byte) ((b0 << 2) | (b1 >> 4));
			data[octetIx++] = (byte) (((b1 & 0xF) << 4) | ((b2 >> 2) & 0xF));
			data[octetIx++] = (byte) ((b2 << 6) | b3);
			return data;
		}

		// "xx==" yields one byte and needs the low 4 bits of the second char to be zero. "xxx="
		// yields two bytes and needs the low 2 bits of the third char to be zero; e.g. "TWE="
		// decodes to "Ma". Any other padding shape returns null.
		if (isPadding(ch2) && isPadding(ch3)) {

			if ((b1 & 0xF) != 0) { // last 4 bits should be zero
				return null;
			}

			byte[] tmp = new byte[(fullQuanta - 1) * 3 + 1];
			System.arraycopy(data, 0, tmp, 0, (fullQuanta - 1) * 3);
			tmp[octetIx] = (byte) ((b0 << 2) | (b1 >> 4));
			return tmp;
		}

		if (!isPadding(ch2) && isPadding(ch3)) {

			byte b2 = decodeTable[ch2];

			if ((b2 & 3) != 0) {
				return null;
			}

			byte[] tmp = new byte[(fullQuanta - 1) * 3 + 2];
			System.arraycopy(data, 0, tmp, 0, (fullQuanta - 1) * 3);
			tmp[octetIx++] = (byte) ((b0 << 2) | (b1 >> 4));
			tmp[octetIx] = (byte) (((b1 & 0xF) << 4) | ((b2 >> 2) & 0xF));
			return tmp;
		}

		return null;
	}

	/*
	 * remove white characters
	 */
	private static int stripWhitespace(char[] data) {

		if (data == null)
			return 0;

		int size = data.length;

		int len = 0;

		for (int i = 0; i < size; i++) {
			if (!isWhitespace(data[i])) {
				data[len++] = data[i];
			}
		}
		return len;
	}

	/**
	 * Tests a given character for whitespace.
	 *
	 * @param octect
	 *            The character to test
	 * @return <code>true</code> if the character is white space,
	 *         <code>false</code> otherwise.
	 */
	private static boolean isWhitespace(char octect) {

		// Only these four chars are skipped; any other stray char makes decoding fail.
		return octect == 0x20 // 空格 Space
				|| octect == 0x0D // 回车 Carriage return
				|| octect == 0x0A // 换行 LF
				|| octect == 0x09; // 水平制表符 Horizontal tab
	}

	/**
	 * Tests a given char for a padding char.
	 *
	 * @param octect
	 *            The char to test
	 * @return <code>true</code> if the char is a padding char,
	 *         <code>false</code> otherwise.
	 */
	private static boolean isPadding(char octect) {
		return octect == '=';
	}

}
