package com.valleria.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints buffered lines on a Prowess printer over the connection's streams, as far as the
 * licence that Setup holds allows: in demo mode nothing is sent.
 */
public class Printer_GEN
{
	private static final int SUCCESS = 0, FAILURE = -1,
		DEMO_VERSION = -51, NOT_AUTHENTICATED = -53;

	private final Setup setup;
	private final OutputStream outputStream;
	private final InputStream inputStream;
	private final ByteArrayOutputStream printBuffer = new ByteArrayOutputStream();

	public Printer_GEN(Setup setup, OutputStream outputStream,
		InputStream inputStream) throws Exception
	{
		if(setup == null || outputStream == null || inputStream == null)
			throw new Exception("Printer not connected");
		this.setup = setup;
		this.outputStream = outputStream;
		this.inputStream = inputStream;
		setup.setOutputStream(outputStream);
		setup.setInputStream(inputStream);
	}

	public void iFlushBuf()
	{
		printBuffer.reset();
	}

	/**
	 * Adds one line: the font byte (1 normal, 2 large), the text and a line feed.
	 */
	public void iAddData(byte font, String data)
	{
		byte[] text = data.getBytes();
		printBuffer.write(font);
		printBuffer.write(text, 0, text.length);
		printBuffer.write('\n');
	}

	public int iStartPrinting(int copies)
	{
		if(setup.getLicenseMode() == LicenseMode.DEMO_MODE)
			return DEMO_VERSION;
		if(setup.verifyDevice("", outputStream, inputStream) != 0)
			return NOT_AUTHENTICATED;

		setup.doDeviceReset(outputStream, inputStream);
		try
		{
			for(int i = 0; i < copies; i++)
				printBuffer.writeTo(outputStream);
			outputStream.flush();
		}
		catch(IOException e)
		{
			return FAILURE;
		}
		return SUCCESS;
	}
}
