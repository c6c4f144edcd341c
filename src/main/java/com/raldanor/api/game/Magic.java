/*
 * Drives the spellbook through on-screen widgets that are found by their text. Spell checks and
 * selection look for a usable widget whose text contains the spell's display name and then click
 * it. Casting on a target selects the spell first and only then interacts with the target. The
 * teleport helpers reuse selection or hand off to the teleporter component.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.wrappers.Interactable;
import com.raldanor.api.wrappers.Widget;
import com.raldanor.core.ActionResult;

import base.ScriptComponent;

public final class Magic extends ScriptComponent {
    public Magic(ScriptContext context) {
        super(context);
    }

    public boolean isAutoCasting() {
        // Counts as autocasting whenever any usable widget's text contains Autocast.
        return context.api().widgets().query()
            .containsText("Autocast")
            .usable()
            .exists();
    }

    public boolean isSpellSelected(Spell spell) {
        return spell != null && context.api().widgets().query()
            .containsText(spell.displayName())
            .usable()
            .exists();
    }

    public ActionResult selectSpell(Spell spell) {
        if (spell == null) {
            return ActionResult.rejected("Spell is required");
        }
        return selectSpell(spell.displayName());
    }

    public ActionResult selectSpell(String spellName) {
        // A missing, null or blank name makes findSpellWidget return null, which becomes a
        // rejection naming the spell.
        Widget widget = findSpellWidget(spellName);
        if (widget == null) {
            return ActionResult.rejected("Spell widget not found: " + spellName);
        }
        return widget.interact(1);
    }

    public ActionResult cast(Spell spell) {
        return selectSpell(spell);
    }

    /**
     * The int is passed straight to the widget's interact call, in place of the 1 that selectSpell
     * uses.
     */
    public ActionResult cast(Spell spell, int inventory) {
        if (spell == null) {
            return ActionResult.rejected("Spell is required");
        }
        Widget widget = findSpellWidget(spell.displayName());
        if (widget == null) {
            return ActionResult.rejected("Spell widget not found: " + spell.displayName());
        }
        return widget.interact(inventory);
    }

    public ActionResult cast(Spell spell, int secondaryOffset, int id) {
        // Forwards only spell and secondaryOffset; id is not read.
        return cast(spell, secondaryOffset);
    }

    public ActionResult cast(Spell spell, Interactable interactable) {
        // Selection must succeed before the target is used, and a failed selection is returned
        // unchanged. A null target is checked only after the spell has already been selected.
        ActionResult spellResult = selectSpell(spell);
        if (!spellResult.accepted()) {
            return spellResult;
        }
        if (interactable == null) {
            return ActionResult.rejected("Spell target is required");
        }
        return interactable.interact(1);
    }

    public ActionResult teleportHome() {
        return selectSpell(Spell.HOME_TELEPORT);
    }

    public ActionResult lastTeleport() {
        return context.api().teleporter().lastTeleport();
    }

    private Widget findSpellWidget(String spellName) {
        // Guards against blank names so the text search never runs on an empty fragment.
        if (spellName == null || spellName.isBlank()) {
            return null;
        }
        return context.api().widgets().query()
            .containsText(spellName)
            .usable()
            .first();
    }

    /**
     * Each constant holds the text searched for in widget text, so it must match the label the
     * game shows for that spell.
     */
    public enum Spell {
        HOME_TELEPORT("Home Teleport"),
        VARROCK_TELEPORT("Varrock Teleport"),
        LUMBRIDGE_TELEPORT("Lumbridge Teleport"),
        FALADOR_TELEPORT("Falador Teleport"),
        CAMELOT_TELEPORT("Camelot Teleport"),
        ARDOUGNE_TELEPORT("Ardougne Teleport"),
        WATCHTOWER_TELEPORT("Watchtower Teleport"),
        TROLLHEIM_TELEPORT("Trollheim Teleport"),
        LOW_LEVEL_ALCHEMY("Low Level Alchemy"),
        HIGH_LEVEL_ALCHEMY("High Level Alchemy"),
        WIND_STRIKE("Wind Strike"),
        WATER_STRIKE("Water Strike"),
        EARTH_STRIKE("Earth Strike"),
        FIRE_STRIKE("Fire Strike");

        private final String displayName;

        Spell(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }
}
