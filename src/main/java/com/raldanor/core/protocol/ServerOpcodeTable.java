/*
 * Holds one server's opcodes for entity options and item actions, and turns a menu action text
 * into an opcode. The five-slot arrays are checked and copied on construction and copied again on
 * each read. Lookups try the entity's action list, then ordinal words, and give UNSUPPORTED when
 * nothing fits. all() flattens the supported values into OpcodeDefinition entries.
 */
package com.raldanor.core.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Per-server opcode values.
 *
 * Option arrays hold exactly five zero-based slots {@code 0..4}. A value of
 * {@link #UNSUPPORTED} marks an opcode the server does not have.
 */
public record ServerOpcodeTable(
	String serverId,
	int inventoryInterfaceId,
	int[] npcOptionOpcodes,
	int[] playerOptionOpcodes,
	int[] objectOptionOpcodes,
	int[] groundItemOptionOpcodes,
	int groundItemTakeOpcode,
	int[] itemOptionOpcodes,
	int widgetActionOpcode,
	int toggleSettingOpcode,
	int itemUseOpcode,
	int itemDropOpcode,
	int itemOnItemOpcode,
	int itemOnNpcOpcode,
	int itemOnObjectOpcode
)
{
	/**
	 * Any negative value counts as unsupported, because the checks below test value >= 0.
	 */
	public static final int UNSUPPORTED = -1;

	public ServerOpcodeTable
	{
		if (serverId == null || serverId.isBlank())
			throw new IllegalArgumentException("serverId is required");
		// Copying keeps a caller's later writes to its own array out of the table.
		npcOptionOpcodes = copyFive(npcOptionOpcodes, "npcOptionOpcodes");
		playerOptionOpcodes = copyFive(playerOptionOpcodes, "playerOptionOpcodes");
		objectOptionOpcodes = copyFive(objectOptionOpcodes, "objectOptionOpcodes");
		groundItemOptionOpcodes = copyFive(groundItemOptionOpcodes, "groundItemOptionOpcodes");
		itemOptionOpcodes = copyFive(itemOptionOpcodes, "itemOptionOpcodes");
	}

	@Override
	public int[] npcOptionOpcodes()
	{
		// Returns a copy, so writes by the caller never reach the stored array.
		return Arrays.copyOf(npcOptionOpcodes, npcOptionOpcodes.length);
	}

	@Override
	public int[] playerOptionOpcodes()
	{
		return Arrays.copyOf(playerOptionOpcodes, playerOptionOpcodes.length);
	}

	@Override
	public int[] objectOptionOpcodes()
	{
		return Arrays.copyOf(objectOptionOpcodes, objectOptionOpcodes.length);
	}

	@Override
	public int[] groundItemOptionOpcodes()
	{
		return Arrays.copyOf(groundItemOptionOpcodes, groundItemOptionOpcodes.length);
	}

	@Override
	public int[] itemOptionOpcodes()
	{
		return Arrays.copyOf(itemOptionOpcodes, itemOptionOpcodes.length);
	}

	public int itemOpcode(List<String> actions, String action)
	{
		// "use" and "drop" are matched by text first and win even when "Drop" is also in the
		// item's action list.
		String normalized = normalize(action);
		if (normalized.equals("use"))
			return itemUseOpcode;
		if (normalized.equals("drop"))
			return itemDropOpcode;
		// With actions ["Wield", "Check"], the action "check" resolves to index 1 and returns
		// itemOptionOpcodes[1].
		return opcodeAt(itemOptionOpcodes, optionIndex(actions, action));
	}

	public int groundItemOpcode(List<String> actions, String action)
	{
		// A matched option slot with a non-negative opcode wins. Only when that fails does a
		// "take" action fall back to groundItemTakeOpcode.
		int opcode = opcodeAt(groundItemOptionOpcodes, optionIndex(actions, action));
		if (opcode >= 0)
			return opcode;
		return normalize(action).equals("take") ? groundItemTakeOpcode : UNSUPPORTED;
	}

	/** The inventory interface id followed by every supported opcode. */
	public List<OpcodeDefinition> all()
	{
		ArrayList<OpcodeDefinition> definitions = new ArrayList<>();
		// The interface id goes first and is added directly, so it is listed even when negative.
		definitions.add(new OpcodeDefinition("interface", "inventory", inventoryInterfaceId));
		addOptions(definitions, "npc", npcOptionOpcodes);
		addOptions(definitions, "player", playerOptionOpcodes);
		addOptions(definitions, "object", objectOptionOpcodes);
		addOptions(definitions, "ground_item", groundItemOptionOpcodes);
		addIfSupported(definitions, "ground_item", "take_fallback", groundItemTakeOpcode);
		addOptions(definitions, "item", itemOptionOpcodes);
		addIfSupported(definitions, "widget", "action", widgetActionOpcode);
		addIfSupported(definitions, "setting", "toggle", toggleSettingOpcode);
		addIfSupported(definitions, "item", "use", itemUseOpcode);
		addIfSupported(definitions, "item", "drop", itemDropOpcode);
		addIfSupported(definitions, "item_on", "item", itemOnItemOpcode);
		addIfSupported(definitions, "item_on", "npc", itemOnNpcOpcode);
		addIfSupported(definitions, "item_on", "object", itemOnObjectOpcode);
		return List.copyOf(definitions);
	}

	private static int opcodeAt(int[] opcodes, int index)
	{
		// The -1 from optionIndex maps to UNSUPPORTED here, and so does any index of 5 or more.
		return index < 0 || index >= opcodes.length ? UNSUPPORTED : opcodes[index];
	}

	private static int optionIndex(List<String> actions, String action)
	{
		String normalized = normalize(action);
		// Position in the actions list is tried before ordinal words. A null list goes straight to
		// the switch.
		if (actions != null)
		{
			for (int i = 0; i < actions.size(); ++i)
			{
				// Null entries normalize to "", so a blank action matches the first null or blank
				// entry.
				if (normalize(actions.get(i)).equals(normalized))
					return i;
			}
		}
		// "3", "third" or "3rd" gives slot 2. Any other text gives -1.
		return switch (normalized)
		{
			case "1", "first", "1st" -> 0;
			case "2", "second", "2nd" -> 1;
			case "3", "third", "3rd" -> 2;
			case "4", "fourth", "4th" -> 3;
			case "5", "fifth", "5th" -> 4;
			default -> -1;
		};
	}

	private static String normalize(String text)
	{
		// Non-breaking spaces become spaces and tags are stripped, so "<b>Take</b>" and " TAKE "
		// both become "take".
		return text == null ? "" : text.replace('\u00A0', ' ')
			.replaceAll("<[^>]+>", "")
			.trim()
			.toLowerCase(Locale.ROOT);
	}

	private static int[] copyFive(int[] values, String name)
	{
		if (values == null || values.length != 5)
			throw new IllegalArgumentException(name + " must contain exactly 5 entries");
		return Arrays.copyOf(values, values.length);
	}

	private static void addOptions(List<OpcodeDefinition> definitions, String group, int[] opcodes)
	{
		// Slots are stored zero-based but named option_1 to option_5. Unsupported slots are
		// skipped, so the names can have gaps.
		for (int i = 0; i < opcodes.length; ++i)
			addIfSupported(definitions, group, "option_" + (i + 1), opcodes[i]);
	}

	private static void addIfSupported(List<OpcodeDefinition> definitions, String group, String name, int value)
	{
		if (value >= 0)
			definitions.add(new OpcodeDefinition(group, name, value));
	}
}
