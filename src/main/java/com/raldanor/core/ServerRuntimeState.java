/*
 * Runtime states a server can be in, ending with STOPPED or ERROR.
 */
package com.raldanor.core;

public enum ServerRuntimeState
{
	DISCONNECTED,
	LAUNCHING,
	RUNNING,
	CONNECTED,
	STOPPED,
	ERROR
}
