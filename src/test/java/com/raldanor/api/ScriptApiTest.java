/*
 * Builds one fixed game state, wraps it in a TestGame and checks the script API against it. The
 * state holds a player at HOME, three npcs, four inventory items, a helmet, scenery, widgets,
 * skills and varps. Facades and queries are read straight from that state. Every action a script
 * submits is recorded in game.actions, which describe turns into text for comparison in order.
 * JUnit builds a fresh instance for each test method, so the refusal test starts with an empty
 * action list whatever the submitting test recorded.
 */
package com.raldanor.api;

import app.TestGame;
import com.raldanor.api.game.Combat;
import com.raldanor.api.game.Equipment;
import com.raldanor.api.game.GameObjects;
import com.raldanor.api.game.GraphicsObjects;
import com.raldanor.api.game.GroundItems;
import com.raldanor.api.game.Keyboard;
import com.raldanor.api.game.Magic;
import com.raldanor.api.game.Pathing;
import com.raldanor.api.game.Players;
import com.raldanor.api.game.Prayer;
import com.raldanor.api.game.Skills;
import com.raldanor.api.util.Text;
import com.raldanor.api.wrappers.Item;
import com.raldanor.api.wrappers.Npc;
import com.raldanor.core.ActionResult;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameGraphicsObject;
import com.raldanor.core.GameItem;
import com.raldanor.core.GameNpc;
import com.raldanor.core.GameObject;
import com.raldanor.core.GameState;
import com.raldanor.core.GameWidget;
import com.raldanor.core.GroundItem;
import com.raldanor.core.WorldPoint;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptApiTest {
    /**
     * The local player's tile, and the origin for every distance asserted below: the npc at x 3201
     * is one tile off, the goblin at 3203 three, the guard at 3210 ten.
     */
    private static final WorldPoint HOME = new WorldPoint(3200, 3200, 0);

    /**
     * Npc index 6 is the nearest goblin but carries colour tags and different flags and values, so
     * name matching must strip tags while the attack-target lookup passes it over. The varp
     * LOCAL_INTERACTING_NPC_INDEX points at index 5. Real levels are keyed by both "PRAYER" and
     * "attack". The widget texts feed run energy, spell selection and special attack.
     */
    private final TestGame game = new TestGame(new GameState(7, true, "Hero", 40, 99, HOME, List.of(), List.of())
            .withNpcs(List.of(
                    new GameNpc(5, 100, "Goblin", 2, 100, -1, -1, false, true, new WorldPoint(3203, 3200, 0),
                            List.of("Talk-to", "Attack")),
                    new GameNpc(6, 100, "<col=ff0000>Goblin</col>", 2, 0, -1, -1, true, false,
                            new WorldPoint(3201, 3200, 0), List.of("Attack")),
                    new GameNpc(7, 102, "Guard", 21, 100, 808, -1, false, false, new WorldPoint(3210, 3200, 0),
                            List.of("Attack"))))
            .withInventoryItems(List.of(
                    new GameItem(0, 379, "Lobster", 1, List.of("Eat", "Drop")),
                    new GameItem(1, 995, "Coins", 1000, List.of()),
                    new GameItem(2, 4151, "Abyssal whip", 1, List.of("Wield", "Drop")),
                    new GameItem(3, 590, "Tinderbox", 1, List.of("Use"))))
            .withEquipmentItems(List.of(new GameItem(0, 1163, "Rune full helm", 1, List.of("Remove"))))
            .withScene(List.of(new GroundItem(526, "Bones", 3, new WorldPoint(3202, 3201, 0), List.of("Take"))),
                    List.of(new GameObject(1276, "Tree", "GAME", new WorldPoint(3205, 3205, 0), List.of("Chop down")),
                            new GameObject(GameObjects.BOX_OF_HEALTH_ID, "Box of health", "GAME",
                                    new WorldPoint(3199, 3199, 0), List.of("Open"))))
            .withGraphicsObjects(List.of(new GameGraphicsObject(85, new WorldPoint(3204, 3200, 0))))
            .withWidgets(List.of(
                    widget(10, "Run 75%", true),
                    widget(11, "Special attack", true),
                    widget(12, "<col=ffffff>Home Teleport</col>", true),
                    widget(13, "Last teleport: Varrock", true),
                    widget(14, "Varrock Teleport", false)))
            .withSkills(Map.of("prayer", 43, "attack", 60), Map.of("PRAYER", 70, "attack", 60), Map.of())
            .withVarps(Map.of("SPECIAL_ATTACK_ENERGY", 155, "LOCAL_INTERACTING_NPC_INDEX", 5, "POISON_STATUS", 2)));

    /**
     * The facades built on context and the api taken from it share one game, so actions from
     * either path end up in the same game.actions list.
     */
    private final ScriptContext context = game.context("delanor");
    private final RaldaNorApi api = context.api();

    /**
     * Every test widget sits in group 218 with a child id equal to its id, which is why the
     * expected action strings show groupId=218 and childId equal to widgetId.
     */
    private static GameWidget widget(int id, String text, boolean visible) {
        return new GameWidget(id, 218, id, 0, 0, text, "", visible, false, -1, 0, List.of());
    }

    @Test
    void facadesReadTheState() {
        assertEquals(7, api.game().getTick());
        assertEquals("Hero", api.game().getLocalPlayer().getName());
        assertEquals(40, api.game().getLocalPlayer().getHitpoints());
        // Only the local player exists, so the player query counts one.
        assertEquals(1, new Players(context).query().count());
        // The point lies on plane 1 while the player is on plane 0, so it counts as unreachable:
        // infinite distance, not the zero tiles its x and y would give.
        assertEquals(Double.POSITIVE_INFINITY, new Players(context).distanceTo(new WorldPoint(3200, 3200, 1)));

        // Matching ignores case and colour tags, so index 6, one tile away, wins over index 5 at
        // three tiles.
        assertEquals(6, api.npcs().nearest("goblin").getIndex());
        Combat combat = new Combat(context);
        assertEquals(40, combat.getHealthPercent());
        // The interacting varp holds 5, the first live goblin with id 100, so the player is in
        // combat and attacking it.
        assertTrue(combat.inCombat());
        assertTrue(combat.isAttacking(api.npcs().query().withId(100).alive().first()));
        // Index 6 is nearer, yet index 5 is returned, so the attack-target lookup must reject 6 on
        // the state it was given.
        assertEquals(5, combat.getAttackableNPC("Goblin").getIndex());
        // The varp holds 155 while 100 is expected, so the reading is not the raw varp value.
        assertEquals(100, combat.getSpecEnergy());
        // One POISON_STATUS of 2 is expected to count as both poisoned and venomed.
        assertTrue(combat.isPoisoned() && combat.isVenomed());

        assertTrue(api.inventory().contains("LOBSTER"));
        assertEquals(1000, api.inventory().getCount("Coins"));
        // Four items are held and 24 slots are expected free, so the inventory is taken to have 28
        // slots.
        assertEquals(24, api.inventory().getEmptySlots());
        assertEquals(2, api.inventory().getItem(4151).getSlot());
        assertEquals(4151, new Equipment(context).getPlayerWeaponType());
        // Passes when any key matches: "Dragon dagger" names nothing held, while the text "4151"
        // matches the whip's id.
        assertTrue(new Equipment(context).hasLoadoutItem("Dragon dagger", "4151"));

        assertEquals("GAME", new GameObjects(context).nearest("tree").getType());
        // Found by GameObjects.BOX_OF_HEALTH_ID, not by name; x 3199 is that object's tile.
        assertEquals(3199, new GameObjects(context).boxOfHealth().getWorldX());
        assertEquals(3, new GroundItems(context).nearest("Bones").getQuantity());
        // Graphics objects are named by their id as text. The one at x 3204 is exactly four tiles
        // from x 3200, so within(4) includes its bound.
        assertEquals("85", new GraphicsObjects(context).query().within(4).first().getName());

        // Current levels come from the first skill map and real levels from the second.
        assertEquals(43, api.skills().getCurrentLevel(Skills.Skill.PRAYER));
        assertEquals(60, api.skills().getRealLevel(Skills.Skill.ATTACK));
        Prayer prayer = new Prayer(context);
        // The real prayer level is stored under "PRAYER" yet read through Prayer, so keys match
        // regardless of case and give 70 points.
        assertEquals(70, prayer.getMaxPoints());
        // Tags around the prayer name are ignored.
        assertTrue(prayer.isAvailable("<b>Piety</b>"));
        assertFalse(prayer.isAvailable("Augury"));

        Pathing pathing = new Pathing(context);
        // Run energy is parsed from the visible widget text "Run 75%".
        assertEquals(75, pathing.getRunEnergy());
        assertFalse(pathing.isRunEnabled());
        // The two spells differ only in their widget: Home Teleport's is visible, Varrock
        // Teleport's hidden.
        assertTrue(new Magic(context).isSpellSelected(Magic.Spell.HOME_TELEPORT));
        assertFalse(new Magic(context).isSpellSelected(Magic.Spell.VARROCK_TELEPORT));
        // Four of the five widgets are visible, and usable keeps those four.
        assertEquals(4, api.widgets().query().usable().count());
    }

    @Test
    void theSelectedAttackStyleIsReadWhileAllStylesShow() {
        // Three visible style widgets and no varps: the selected style must come from a varp,
        // since all three show.
        GameState panel = new GameState(1, true, "Hero", 10, 10, HOME, List.of(), List.of())
                .withWidgets(List.of(widget(1, "Accurate", true), widget(2, "Aggressive", true),
                        widget(3, "Defensive", true)));
        // Without VARP_43 the first style, ACCURATE, is expected.
        assertEquals(Combat.AttackStyle.ACCURATE, new Combat(new TestGame(panel).context("evolve")).getAttackStyle());
        // VARP_43 = 2 picks the third style, DEFENSIVE, counting from 0.
        Combat combat = new Combat(new TestGame(panel.withVarps(Map.of("VARP_43", 2))).context("evolve"));
        assertEquals(Combat.AttackStyle.DEFENSIVE, combat.getAttackStyle());
    }

    @Test
    void facadesAndWrappersSubmitActions() {
        // The handles are taken before any action, and the expected strings show their data:
        // lobster slot 0, tinderbox slot 3, goblin index 5, tree at 3205,3205.
        Item lobster = api.inventory().getItem("Lobster");
        Item tinderbox = api.inventory().getItem(590);
        Npc goblin = api.npcs().query().alive().withName("Goblin").first();
        var tree = new GameObjects(context).nearest("Tree");
        Pathing pathing = new Pathing(context);
        Magic magic = new Magic(context);
        // Each call submits one action. eat skips the missing Shark and eats the Lobster, equip
        // uses the whip's Wield option, toggleRun(true) clicks the run widget because run is off,
        // and special(true) clicks the special attack widget.
        List<ActionResult> results = List.of(
                goblin.interact("Attack"),
                api.inventory().eat("Shark", "Lobster"),
                new Equipment(context).equip("Abyssal whip"),
                api.inventory().itemOnItem(tinderbox, lobster),
                api.inventory().itemOnNpc(lobster, goblin),
                api.inventory().itemOnObject(tinderbox, tree),
                pathing.walkToTile(new WorldPoint(3201, 3202, 0)),
                new Keyboard(context).sendChatMessage("hi"),
                new Prayer(context).enable(" Piety "),
                magic.cast(Magic.Spell.HOME_TELEPORT),
                magic.lastTeleport(),
                pathing.toggleRun(true),
                new Combat(context).special(true));
        // Every call must be accepted before the recorded actions are compared.
        assertTrue(results.stream().allMatch(ActionResult::accepted));

        // Listed in submission order. The prayer name arrives trimmed from " Piety ", and every
        // widget click uses option 1 with the text Op1.
        List<String> expected = List.of(
                "INTERACT_NPC Goblin {id=100, index=5, option=Attack}",
                "INTERACT_ITEM Lobster {id=379, option=Eat, slot=0}",
                "INTERACT_ITEM Abyssal whip {id=4151, option=Wield, slot=2}",
                "ITEM_ON_ITEM Tinderbox -> Lobster {primaryId=590, primaryName=Tinderbox, primarySlot=3, "
                        + "secondaryId=379, secondaryName=Lobster, secondarySlot=0}",
                "ITEM_ON_NPC Lobster -> Goblin {itemId=379, itemName=Lobster, itemSlot=0, npcId=100, npcIndex=5, "
                        + "npcName=Goblin}",
                "ITEM_ON_OBJECT Tinderbox -> Tree {itemId=590, itemName=Tinderbox, itemSlot=3, objectId=1276, "
                        + "objectName=Tree, plane=0, x=3205, y=3205}",
                "MOVE_TO 3201,3202,0 {plane=0, x=3201, y=3202}",
                "KEYBOARD type {event=type, sendEnter=true, text=hi}",
                "TOGGLE_PRAYER Piety {enabled=true}",
                "INTERACT_WIDGET <col=ffffff>Home Teleport</col> {childId=12, groupId=218, index=0, itemId=-1, "
                        + "itemQuantity=0, option=1, optionText=Op1, widgetId=12}",
                "INTERACT_WIDGET Last teleport: Varrock {childId=13, groupId=218, index=0, itemId=-1, "
                        + "itemQuantity=0, option=1, optionText=Op1, widgetId=13}",
                "INTERACT_WIDGET Run 75% {childId=10, groupId=218, index=0, itemId=-1, itemQuantity=0, option=1, "
                        + "optionText=Op1, widgetId=10}",
                "INTERACT_WIDGET Special attack {childId=11, groupId=218, index=0, itemId=-1, itemQuantity=0, "
                        + "option=1, optionText=Op1, widgetId=11}");
        assertEquals(expected, game.actions.stream().map(ScriptApiTest::describe).toList());
    }

    @Test
    void refusalsSubmitNothing() {
        // Each of these is refused: no Shark is held, the Varrock Teleport widget is hidden, a
        // lobster offers only Eat and Drop, the prayer name is blank, the tile is null.
        assertFalse(api.inventory().eat("Shark").accepted());
        assertFalse(new Magic(context).selectSpell(Magic.Spell.VARROCK_TELEPORT).accepted());
        assertFalse(new Equipment(context).equip("Lobster").accepted());
        assertFalse(new Prayer(context).enable(" ").accepted());
        assertFalse(new Pathing(context).walkToTile(null).accepted());
        // Run is already off, so turning it off is accepted but needs no click.
        assertTrue(new Pathing(context).toggleRun(false).accepted());
        // Accepted or not, none of the calls above recorded an action.
        assertTrue(game.actions.isEmpty());
    }

    @Test
    void queriesFilterSortAndMatchText() {
        // normalize drops tags, turns the no-break space into a space, collapses runs of spaces,
        // trims and lowercases.
        assertEquals("hello world", Text.normalize("<b>Hello</b>\u00A0  World "));
        // Both goblins match, the tagged one too.
        assertEquals(2, api.npcs().query().withName("GOBLIN").count());
        // nearest() sorts by distance: index 6 at 1 tile, 5 at 3, 7 at 10.
        assertEquals(List.of(6, 5, 7), api.npcs().query().nearest().stream().map(Npc::getIndex).toList());
        assertEquals(5, api.npcs().query().withOption("talk-to").first().getIndex());
        // The comma list mixes a name and an id: "Guard" picks 7 and "100" picks 5 and 6, and
        // results keep the state's order, not the list's.
        assertEquals(List.of(5, 6, 7), api.npcs().query().withNameOrId("Guard, 100").stream().map(Npc::getIndex).toList());
        // Two of the three npcs share name and id 100, so unique leaves two.
        assertEquals(2, api.npcs().query().unique().count());
        assertEquals(7, api.npcs().query().reverse().first().getIndex());
        // The guard is exactly 10 tiles away, so within(10) keeps it.
        assertEquals(7, api.npcs().query().attackable().within(10).withoutId(100).first().getIndex());
        // With no ids given, withId matches nothing and first gives null.
        assertNull(api.npcs().query().withId().first());
        // containsText matches part of the normalized text, withText the whole of it; the colour
        // tags on Home Teleport do not stop the match.
        assertEquals(1, api.widgets().query().containsText("last TELEPORT").count());
        assertEquals(1, api.widgets().query().withText("home teleport").count());
        // quantityAtLeast includes its bound: the coins hold exactly 1000.
        assertEquals("Coins", api.inventory().query().quantityAtLeast(1000).first().getName());
        // The whip is dropped by name and the tinderbox by id 590, and the rest stay in slot
        // order.
        assertEquals(List.of("Lobster", "Coins"), api.inventory().query().withoutName("abyssal whip")
                .withoutId(590).stream().map(Item::getName).toList());
    }

    /**
     * The attributes are copied into a TreeMap so keys print sorted, and the text does not depend
     * on the map's own order.
     */
    private static String describe(BotAction action) {
        return action.type() + " " + action.target() + " " + new java.util.TreeMap<>(action.attributes());
    }
}
