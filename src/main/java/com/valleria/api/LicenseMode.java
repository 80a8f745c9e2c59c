package com.valleria.api;

/**
 * What the library's licence allows; DEMO_MODE until a valid licence is activated.
 */
enum LicenseMode
{
	DEMO_MODE, FULL_VERSION, DEVICE_LIST
}
