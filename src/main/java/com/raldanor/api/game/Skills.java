/*
 * Reads skill levels from the current game state through the context's API: boosted levels give
 * the current value, real levels the base value, both looked up by the enum constant's name.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;

import base.ScriptComponent;

/**
 * Levels read from the state's skill maps, whose keys are the upper-case skill names.
 */
public final class Skills extends ScriptComponent {
    public Skills(ScriptContext context) {
        super(context);
    }

    public int getCurrentLevel(Skill skill) {
        // A skill absent from the map reads as 0, the same as a stored level of 0.
        return context.api().state().boostedSkillLevels().getOrDefault(skill.name(), 0);
    }

    public int getRealLevel(Skill skill) {
        return context.api().state().realSkillLevels().getOrDefault(skill.name(), 0);
    }

    /**
     * The constant names are the map keys, so renaming one changes which key is looked up.
     */
    public enum Skill {
        ATTACK,
        DEFENCE,
        STRENGTH,
        HITPOINTS,
        RANGED,
        PRAYER,
        MAGIC,
        COOKING,
        WOODCUTTING,
        FLETCHING,
        FISHING,
        FIREMAKING,
        CRAFTING,
        SMITHING,
        MINING,
        HERBLORE,
        AGILITY,
        THIEVING,
        SLAYER,
        FARMING,
        RUNECRAFT,
        HUNTER,
        CONSTRUCTION
    }
}
