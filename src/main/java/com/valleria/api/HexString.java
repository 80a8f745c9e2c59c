package com.valleria.api;

/**
 * Turns bytes into hex text and back, for the printer traffic that Setup sends, reads and logs.
 */
class HexString
{
	static String bufferToHex(byte[] buffer)
	{
		return bufferToHex(buffer, 0, buffer.length);
	}

	static String bufferToHex(byte[] buffer, int offset, int length)
	{
		StringBuilder hex = new StringBuilder();
		for(int i = offset; i < offset + length; i++)
			hex.append(String.format("%02X", buffer[i] & 0xFF));
		return hex.toString();
	}

	static byte[] hexToBuffer(String hex)
	{
		byte[] buffer = new byte[hex.length() / 2];
		for(int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return buffer;
	}
}
