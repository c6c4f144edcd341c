/*
 * Protocol families a ServerProfile can declare.
 */
package com.raldanor.core;

public enum ServerProtocol
{
	RSPS_317,
	OSRS,
	CUSTOM
}
