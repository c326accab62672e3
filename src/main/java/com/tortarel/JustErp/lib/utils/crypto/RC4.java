/*
 * Encrypts and decrypts strings with RC4, using hex text as the ciphertext form. encrypt runs the
 * string's default-charset bytes through RC4 and writes each output byte as two lowercase hex
 * digits. decrypt parses that hex back into bytes, applies the same RC4 pass and builds a string
 * from the result. Because RC4Base rebuilds the key state on every call, both directions start
 * from the same keystream and invert each other. The one-argument forms use the built-in key, and
 * str2HexStr and hexStr2Str are separate uppercase hex helpers that do no encryption.
 */
package com.tortarel.JustErp.lib.utils.crypto;

public class RC4
{
	private static final String ACCESSKEY = "RC4_ACCESS_KEY_PLACEHOLDER";

	public static String encrypt(String source) {
		return encrypt(source, ACCESSKEY);
	}

	public static String decrypt(String source)
	{
		return decrypt(source, ACCESSKEY);
	}

	public static String encrypt(String source, String aKey) {
		// A null source or key returns null instead of throwing.
		if ((source == null) || (aKey == null)) {
			return null;
		}
		return toHexString(asString(encrypt_byte(source, aKey)));
	}

	public static String decrypt(String source, String aKey)
	{
		if ((source == null) || (aKey == null)) {
			return null;
		}

		return new String(RC4Base(HexString2Bytes(source), aKey));
	}

	private static byte[] encrypt_byte(String source, String aKey) {
		if ((source == null) || (aKey == null)) {
			return null;
		}
		byte[] buff = source.getBytes();
		return RC4Base(buff, aKey);
	}

	// Maps each byte to one char so toHexString can read it back with & 0xFF.
	private static String asString(byte[] buff)
	{
		StringBuffer Buf = new StringBuffer(buff.length);
		for (int i = 0; i < buff.length; i++) {
			Buf = Buf.append((char) buff[i]);
		}
		return Buf.toString();
	}

	// RC4 key-scheduling; returns null for an empty key.
	private static byte[] initKey(String aKey) {
		byte[] bKey = aKey.getBytes();
		byte[] state = new byte[256];

		for (int i = 0; i < 256; i++) {
			state[i] = (byte)i;
		}
		int index1 = 0;
		int index2 = 0;
		if ((bKey == null) || (bKey.length == 0)) {
			return null;
		}
		for (int i = 0; i < 256; i++) {
			// This computes j = (j + key[i mod length] + S[i]) mod 256. Because + binds tighter
			// than &, the mask applies to the whole sum.
			index2 = (bKey[index1] & 0xFF) + (state[i] & 0xFF) + index2 & 0xFF;

			byte tmp = state[i];
			state[i] = state[index2];
			state[index2] = tmp;
			index1++; index1 %= bKey.length;
		}
		return state;
	}

	private static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = s.charAt(i);
			String s4 = Integer.toHexString(ch & 0xFF);
			// Single-digit values are padded, so 0x0a gives "a" and then "0a".
			if (s4.length() == 1)
				s4 = '0' + s4;
			str = str + s4;
		}
		return str;
	}

	private static byte[] HexString2Bytes(String src)
	{
		int size = src.length();
		// Each byte takes two hex characters; a trailing odd character is ignored.
		byte[] ret = new byte[size / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < size / 2; i++)
		{
			ret[i] = uniteBytes(tmp[(i * 2)], tmp[(i * 2 + 1)]);
		}
		return ret;
	}

	private static byte uniteBytes(byte src0, byte src1)
	{
		// Byte.decode parses one hex digit, such as 'a' to 10. Shifting the high nibble left by 4
		// and XORing it with the low nibble builds the byte: 'a','3' gives 0xa0 ^ 0x03 = 0xa3.
		char _b0 = (char)Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();

		_b0 = (char)(_b0 << '\004');

		char _b1 = (char)Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();

		byte ret = (byte)(_b0 ^ _b1);return ret;
	}

	// RC4 keystream generation XORed over the input.
	private static byte[] RC4Base(byte[] input, String mKey) {
		int x = 0;
		int y = 0;

		byte[] key = initKey(mKey);
		int xorIndex = 0;
		byte[] result = new byte[input.length];
		for (int i = 0; i < input.length; i++) {
			// Keystream step: i and j advance mod 256, the two state entries are swapped, and
			// their sum picks the byte XORed into the input.
			x = x + 1 & 0xFF;
			y = (key[x] & 0xFF) + y & 0xFF;
			byte tmp = key[x];
			key[x] = key[y];
			key[y] = tmp;
			xorIndex = (key[x] & 0xFF) + (key[y] & 0xFF) & 0xFF;
			result[i] = (byte)(input[i] ^ key[xorIndex]);
		}
		return result;
	}

	public static String str2HexStr(String str)
	{
		String bVal = "0123456789ABCDEF";
		char[] chs = bVal.toCharArray();
		StringBuilder sb = new StringBuilder("");
		byte[] bs = str.getBytes();
		for (int i = 0; i < bs.length; i++)
		{
			// Writes the high nibble and then the low nibble of each byte in uppercase, so 'A'
			// (0x41) becomes "41".
			sb.append(chs[((bs[i] & 0xF0) >> 4)]);
			sb.append(chs[(bs[i] & 0xF)]);

		}

		return sb.toString();
	}

	public static String hexStr2Str(String hexStr)
	{
		String bVal = "0123456789ABCDEF";
		char[] hs = hexStr.toCharArray();
		byte[] bs = new byte[hexStr.length() / 2];
		for (int i = 0; i < bs.length; i++)
		{
			// indexOf maps each uppercase digit back to its value, so "4","1" gives 4*16+1 = 65.
			int n = bVal.indexOf(hs[(i * 2)]) * 16;
			n += bVal.indexOf(hs[(i * 2 + 1)]);
			bs[i] = (byte)(n & 0xFF);
		}
		return new String(bs);
	}

	/**
	 * Prints one round trip with the built-in key: the encrypted hex, then the decrypted text.
	 */
	public static void main(String[] args)
	{
		System.out.println("加密结果 " + encrypt("hello!myfirends", "RC4_ACCESS_KEY_PLACEHOLDER"));
		System.out.println("解密结果 " + decrypt(encrypt("hello!myfirends", "RC4_ACCESS_KEY_PLACEHOLDER"), "RC4_ACCESS_KEY_PLACEHOLDER"));
	}
}
