package com.valleria.api;

/**
 * The mode the printer is in after Setup has reset it.
 */
enum PrinterMode
{
	INVALID_MODE, PRINTER_MAG_MODE
}
