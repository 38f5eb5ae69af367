/*
 * Lists the roles a device can request; requestCert sends the chosen constant's name.
 */
package com.dradalor.bridgesetup.enums;

public enum PairingRoleEnum 
{
	Installer,
	Admin
}
