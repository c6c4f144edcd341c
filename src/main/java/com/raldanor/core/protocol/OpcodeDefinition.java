/*
 * One named opcode value within a group, as produced by ServerOpcodeTable.all().
 */
package com.raldanor.core.protocol;

public record OpcodeDefinition(
	String group,
	String name,
	int value
)
{
}
