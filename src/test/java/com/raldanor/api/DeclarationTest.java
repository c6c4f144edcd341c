/*
 * Checks the declarations and lookups that scripts use, through their public behaviour. The tests
 * cover manifest ids and validation, configuration and option rules, and tracker snapshots. They
 * also cover server opcode tables, the server API chosen for each profile, debug overlay wire
 * names, and WorldArea geometry. Contexts come from TestGame.context, so each one is the real
 * ScriptContext that ScriptRunner builds for that server id.
 */
package com.raldanor.api;

import app.TestGame;
import com.raldanor.api.game.WorldArea;
import com.raldanor.core.GameState;
import com.raldanor.core.WorldPoint;
import com.raldanor.core.debug.DebugOverlayType;
import com.raldanor.core.protocol.OpcodeDefinition;
import com.raldanor.servers.evolve.protocol.EvolveOpcodes;
import com.raldanor.servers.impact.api.ImpactApi;
import com.raldanor.servers.impact.protocol.ImpactOpcodes;
import com.raldanor.servers.roatpkz.api.RoatPkzApi;
import com.raldanor.servers.roatpkz.protocol.RoatPkzOpcodes;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeclarationTest {
    /**
     * An empty class whose name gives resolvedFor something to build an id from, including a
     * leading run of capitals.
     */
    static final class HTTPFastFishingScript {
    }

    @Test
    void manifestIdsAndRequiredMetadata() {
        // With this form the resolved id comes from the class name, not the first argument.
        // HTTPFastFishingScript becomes http-fast-fishing: the capital run HTTP stays one word and
        // the trailing Script is dropped.
        var manifest = new ScriptManifest("Fast fishing", "Fishes", ScriptCategory.SKILLING, "1.2.0",
                ScriptProtocol.RSPS_317, ScriptServer.EVOLVE);
        var resolved = manifest.resolvedFor(HTTPFastFishingScript.class);
        assertEquals("http-fast-fishing", resolved.id());
        assertEquals(Set.of("evolve"), resolved.supportedServers());
        // The resolved minimum client version is the API's minimum.
        assertEquals(ScriptManifest.API_MINIMUM_CLIENT_VERSION, resolved.minimumClientVersion());
        // An explicit id given to the four-argument form is kept as it is.
        assertEquals("kept", new ScriptManifest("kept", "Kept", "", Set.of("OSRS")).resolvedFor(HTTPFastFishingScript.class).id());
        // Both constructors refuse incomplete metadata: here an empty second field with no
        // protocols, and below a blank second field.
        assertThrows(IllegalArgumentException.class, () -> new ScriptManifest("Name", "", ScriptCategory.TOOLS, "1",
                Set.of(), Set.of(ScriptServer.DELANOR)));
        assertThrows(IllegalArgumentException.class, () -> new ScriptManifest("id", " ", "", Set.of("OSRS")));
    }

    @Test
    void configurationOptionsAndLoadouts() {
        // Only option with a value sets a default. option with a key alone, choice, inventory and
        // obsoleteKeys add none, so defaultConfig holds only target, and tracker stays off because
        // none was added.
        var configuration = ScriptConfiguration.builder()
                .option("target", "Goblin")
                .option("notes")
                .choice("food", "Lobster", "Shark")
                .inventory("Supplies", "supplies")
                .obsoleteKeys("oldKey")
                .build();
        assertEquals(Map.of("target", "Goblin"), configuration.defaultConfig());
        assertFalse(configuration.tracker());
        // Keys are compared after trimming, so a and " a " clash. Two loadouts with the same key
        // also clash, and an obsolete key containing a space is refused.
        assertThrows(IllegalArgumentException.class, () -> ScriptConfiguration.builder().option("a").option(" a ").build());
        assertThrows(IllegalArgumentException.class, () -> ScriptConfiguration.builder()
                .equipment("Gear", "gear").inventory("Other", "gear").build());
        assertThrows(IllegalArgumentException.class, () -> ScriptConfiguration.builder().obsoleteKeys("bad key").build());

        // Choices are trimmed. A default must equal a choice exactly, so " b" is refused, and
        // choices that become equal after trimming are refused too.
        assertEquals(List.of("a", "b"), new ScriptOption(" key ", List.of(" a", "b ")).choices());
        assertEquals("b", new ScriptOption("key", List.of("a", "b"), "b").defaultValue());
        assertThrows(IllegalArgumentException.class, () -> new ScriptOption("key", List.of("a", "b"), " b"));
        assertThrows(IllegalArgumentException.class, () -> new ScriptOption("key", List.of("a", " a")));
        // text refuses a null second argument, while choice with a null array gives an empty list
        // of choices.
        assertThrows(IllegalArgumentException.class, () -> ScriptOption.text("key", null));
        assertTrue(ScriptOption.choice("key", (String[]) null).choices().isEmpty());
        // A loadout needs a non-blank label and a key without spaces.
        assertThrows(IllegalArgumentException.class, () -> ScriptLoadout.equipment(" ", "gear"));
        assertThrows(IllegalArgumentException.class, () -> ScriptLoadout.inventory("Gear", "gear set"));
    }

    @Test
    void trackerRulesAndSnapshots() {
        // The count is kept in an array so the test can change it later; the second snapshot shows
        // 4, so each snapshot calls the supplier again.
        int[] kills = { 3 };
        // The title is trimmed. A stat can be a supplier, a function of the context, or a fixed
        // value, and a null value is shown as an empty string.
        var tracker = ScriptTracker.builder(" Kills ")
                .stat("Kills", () -> kills[0])
                .stat("Target", context -> context.config().get("target", "none"))
                .stat("Note", (Object) null)
                .refreshMillis(250)
                .build();
        var context = new TestGame(GameState.empty()).context("delanor");
        var snapshot = tracker.snapshot(context);
        assertEquals("Kills", snapshot.title());
        assertEquals(List.of(new ScriptTracker.Entry("Kills", "3"), new ScriptTracker.Entry("Target", "none"),
                new ScriptTracker.Entry("Note", "")), snapshot.entries());
        kills[0] = 4;
        assertEquals("4", tracker.snapshot(context).entries().get(0).value());
        assertFalse(ScriptTracker.disabled().snapshot(context).enabled());
        // A refresh below 250 ms is refused, as are stat names that clash after trimming and a
        // tracker with no stats.
        assertThrows(IllegalArgumentException.class, () -> ScriptTracker.builder("T").stat("a", 1).refreshMillis(249).build());
        assertThrows(IllegalArgumentException.class, () -> ScriptTracker.builder("T").stat("a", 1).stat(" a ", 2).build());
        assertThrows(IllegalArgumentException.class, () -> ScriptTracker.builder("T").build());
    }

    @Test
    void opcodeTablesLookUpOptionsAndFallbacks() {
        // Option text is matched ignoring case and markup, so <b>wield</b> finds Wield. With an
        // empty option list the text 3rd still resolves, and an option the item does not offer
        // gives -1.
        var table = EvolveOpcodes.OPCODES;
        assertEquals(454, table.itemOpcode(List.of("Eat", "Wield"), "<b>wield</b>"));
        assertEquals(847, table.itemOpcode(List.of("Drop"), "Drop"));
        assertEquals(539, table.itemOpcode(List.of(), "3rd"));
        assertEquals(-1, table.itemOpcode(List.of("Eat"), "Wield"));
        // Ground items behave differently: take against a list with only Examine gives a fallback
        // opcode instead of -1.
        assertEquals(567, table.groundItemOpcode(List.of("Examine", "Take"), "Take"));
        assertEquals(234, table.groundItemOpcode(List.of("Examine"), "take"));
        // The list returned by all() starts with the inventory interface definition.
        assertEquals(new OpcodeDefinition("interface", "inventory", 3214), table.all().get(0));
        // The RoatPkz table has no definition in the setting group.
        assertTrue(RoatPkzOpcodes.ALL.stream().noneMatch(definition -> definition.group().equals("setting")));
        // npcOptionOpcodes hands out a copy, so writing into it leaves the table unchanged.
        int[] options = table.npcOptionOpcodes();
        options[0] = 0;
        assertEquals(20, table.npcOptionOpcodes()[0]);
    }

    @Test
    void serverApiFollowsTheProfile() {
        // The profile id chooses the server API. impact gets ImpactApi with its own opcode table
        // and a common() equal to the context's api(), and asking for another server's API type
        // gives empty.
        var impact = new TestGame(GameState.empty()).context("impact");
        assertTrue(impact.serverApi() instanceof ImpactApi);
        assertEquals(Optional.of(ImpactOpcodes.OPCODES), impact.serverApi().opcodeTable());
        assertTrue(impact.serverApi(RoatPkzApi.class).isEmpty());
        assertEquals(impact.api(), impact.serverApi(ImpactApi.class).orElseThrow().common());

        var roatpkz = new TestGame(GameState.empty()).context("roatpkz");
        assertEquals(Optional.of(RoatPkzOpcodes.OPCODES), roatpkz.serverApi(RoatPkzApi.class).orElseThrow().opcodeTable());

        // For evolve, the server API reports the evolve id and the Evolve opcode table.
        var evolve = new TestGame(GameState.empty()).context("evolve");
        assertEquals("evolve", evolve.serverApi().serverId());
        assertEquals(Optional.of(EvolveOpcodes.OPCODES), evolve.serverApi().opcodeTable());

        // For delanor, the server API reports the same profile as the context's server and has no
        // opcode table.
        var delanor = new TestGame(GameState.empty()).context("delanor");
        assertEquals("delanor", delanor.serverApi().serverId());
        assertEquals(delanor.server(), delanor.serverApi().profile());
        assertTrue(delanor.serverApi().opcodeTable().isEmpty());
    }

    @Test
    void debugOverlayWireNames() {
        // Wire names are trimmed and matched without regard to case, hyphens or spaces: npc finds
        // NPCS and "Inventory items" finds INVENTORY_INSPECTOR. Unknown or blank names are
        // refused.
        assertEquals(DebugOverlayType.GROUND_ITEMS, DebugOverlayType.fromWireName(" ground-items "));
        assertEquals(DebugOverlayType.NPCS, DebugOverlayType.fromWireName("npc"));
        assertEquals(DebugOverlayType.INVENTORY_INSPECTOR, DebugOverlayType.fromWireName("Inventory items"));
        assertThrows(IllegalArgumentException.class, () -> DebugOverlayType.fromWireName("Swing Defaults"));
        assertThrows(IllegalArgumentException.class, () -> DebugOverlayType.fromWireName(" "));
        // SHELL is a valid type that reports it is not renderable.
        assertFalse(DebugOverlayType.SHELL.isRenderable());
    }

    @Test
    void worldAreaBoundsAreInclusive() {
        // The arguments are x, y, width, height and plane, so this area covers x 10 to 12 and y 20
        // to 21 on plane 0. Both ends are included, and x 13 or plane 1 fall outside.
        var area = new WorldArea(10, 20, 3, 2, 0);
        assertTrue(area.contains(new WorldPoint(12, 21, 0)));
        assertFalse(area.contains(new WorldPoint(13, 21, 0)));
        assertFalse(area.contains(new WorldPoint(12, 21, 1)));
        // Overlap needs a shared tile: the area starting at 12,21 shares one, while the tile at
        // 13,20 lies just past the x bound.
        assertTrue(area.overlaps(new WorldArea(12, 21, 5, 5, 0)));
        assertFalse(area.overlaps(new WorldArea(13, 20, 1, 1, 0)));
        assertTrue(area.contains(new WorldArea(11, 20, 2, 2, 0)));
        // The centre is the start plus half the size, rounded down: 10 + 3/2 = 11 and 20 + 2/2 =
        // 21.
        assertEquals(new WorldPoint(11, 21, 0), area.getCentrePoint());
        // Tiles are listed column by column, with y changing fastest.
        assertEquals(List.of(new WorldPoint(10, 20, 0), new WorldPoint(10, 21, 0), new WorldPoint(11, 20, 0)),
                area.toWorldPointList().subList(0, 3));
        assertTrue(area.contains(area.getRandomPoint()));
        // A width of zero is refused.
        assertThrows(IllegalArgumentException.class, () -> new WorldArea(0, 0, 0, 1, 0));
    }
}
