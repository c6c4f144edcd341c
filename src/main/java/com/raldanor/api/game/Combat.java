/*
 * Reads and changes the local player's combat state through the script context. Health figures
 * come straight from the state, while special attack, attack style and retaliate settings come
 * from varps when present and otherwise from widgets found by label text. Toggle methods read the
 * current setting first and return an accepted result without interacting when it already matches;
 * otherwise they interact with option 1 on the found widget. Widget text is normalized before a
 * substring match, so any usable widget whose text or name contains the label counts.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.wrappers.Npc;
import com.raldanor.api.wrappers.Widget;
import com.raldanor.core.ActionResult;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import base.ScriptComponent;

public final class Combat extends ScriptComponent {
    public Combat(ScriptContext context) {
        super(context);
    }

    public int getCurrentHealth() {
        return context.api().state().hitpoints();
    }

    public int getMaxHealth() {
        return context.api().state().maxHitpoints();
    }

    public int getMissingHealth() {
        // The result is clamped at 0 in case current health is above the maximum.
        return Math.max(0, getMaxHealth() - getCurrentHealth());
    }

    public int getHealthPercent() {
        int max = getMaxHealth();
        // A maximum of 0 or less returns 0 rather than dividing by zero; otherwise, for example,
        // 37 of 99 gives 3700 / 99 = 37.37, rounded to 37.
        if (max <= 0) {
            return 0;
        }
        return (int) Math.round((getCurrentHealth() * 100.0) / max);
    }

    public boolean inCombat() {
        int interacting = context.api().state().varps().getOrDefault("LOCAL_INTERACTING_NPC_INDEX", -1);
        // A missing varp reads as -1, so the player counts as in combat only if the index is 0 or
        // more or some NPC is interacting with the local player.
        return interacting >= 0
                || context.api().state().npcs().stream().anyMatch(npc -> npc.interactingWithLocalPlayer());
    }

    public boolean isAttacking(Npc npc) {
        if (npc == null) {
            return false;
        }
        int interacting = context.api().state().varps().getOrDefault("LOCAL_INTERACTING_NPC_INDEX", -1);
        // The index >= 0 test stops an NPC whose index is -1 from matching a missing varp that
        // also reads as -1.
        return interacting >= 0 && interacting == npc.getIndex();
    }

    public Npc getAttackableNPC(String... names) {
        return context.api().npcs().query().withName(names).withOption("Attack").alive().nearestFirst();
    }

    public Npc getAttackableNPC(int... ids) {
        return context.api().npcs().query().withId(ids).withOption("Attack").alive().nearestFirst();
    }

    public boolean isSpecEnabled() {
        // The named key is tried before the raw varp key, and any positive value means enabled.
        // The widget fallback is a substring test, so any combined text containing "on" counts.
        Integer varp = findVarp("SPECIAL_ATTACK_ENABLED", "VARP_301");
        if (varp != null) {
            return varp > 0;
        }
        Widget widget = findWidget("Special");
        return widget != null && textMatches(widget.getText() + " " + widget.getName(), "on");
    }

    public boolean specialEnabled() {
        return isSpecEnabled();
    }

    public int getSpecEnergy() {
        Integer varp = findVarp("SPECIAL_ATTACK_ENERGY", "VARP_300");
        if (varp != null) {
            // The varp is clamped to 0..100. The fallback takes the first 1 to 3 digit number
            // followed by %, capped at 100: "Spec 75%" gives 75 and "150%" gives 100.
            return Math.max(0, Math.min(100, varp));
        }
        Widget widget = findWidget("Special");
        if (widget != null) {
            String label = widget.getText() + " " + widget.getName();
            Matcher matcher = Pattern.compile("(\\d{1,3})\\s*%").matcher(label == null ? "" : label);
            if (matcher.find()) {
                return Math.min(100, Integer.parseInt(matcher.group(1)));
            }
        }
        return 0;
    }

    public ActionResult special(boolean enabled) {
        if (isSpecEnabled() == enabled) {
            return ActionResult.accepted("Special attack already " + (enabled ? "enabled" : "disabled"));
        }
        Widget widget = findWidget("Special");
        if (widget == null) {
            return ActionResult.rejected("Special attack widget not found");
        }
        // A single interaction is sent, reached only when the current state differs from the one
        // requested.
        return widget.interact(1);
    }

    public ActionResult enableSpecial() {
        return special(true);
    }

    public AttackStyle getAttackStyle() {
        // The varp holds the selected style's place among the styles with a visible label, counted
        // in declaration order from 0. Without it, the first style with any visible label wins.
        Integer selected = findVarp("ATTACK_STYLE", "VARP_43");
        int place = 0;
        for (AttackStyle style : AttackStyle.values()) {
            if (style == AttackStyle.UNKNOWN) {
                continue;
            }
            for (String label : style.labels()) {
                if (findWidget(label) != null) {
                    // place advances only for styles that have a matching widget. For example,
                    // with varp 1 and only Accurate and Aggressive visible, Accurate is at place
                    // 0, which does not equal 1, and Aggressive is at place 1 and is returned. The
                    // break makes a style with two labels, such as LONGRANGE, count once.
                    if (selected == null || place++ == selected) {
                        return style;
                    }
                    break;
                }
            }
        }
        return AttackStyle.UNKNOWN;
    }

    public ActionResult setAttackStyle(AttackStyle style) {
        if (style == null || style == AttackStyle.UNKNOWN) {
            return ActionResult.rejected("Attack style is required");
        }
        Widget widget = null;
        // Labels are tried in order, and the first one with a usable widget is used.
        for (String label : style.labels()) {
            widget = findWidget(label);
            if (widget != null) {
                break;
            }
        }
        if (widget == null) {
            return ActionResult.rejected("Attack style widget not found: " + style);
        }
        return widget.interact(1);
    }

    public boolean isRetaliating() {
        Widget widget = findWidget("Auto retaliate");
        return widget != null && textMatches(widget.getText() + " " + widget.getName(), "on");
    }

    public ActionResult setRetaliate(boolean enabled) {
        if (isRetaliating() == enabled) {
            return ActionResult.accepted("Auto-retaliate already " + (enabled ? "enabled" : "disabled"));
        }
        Widget widget = findWidget("Auto retaliate");
        if (widget == null) {
            return ActionResult.rejected("Auto-retaliate widget not found");
        }
        return widget.interact(1);
    }

    public boolean isPoisoned() {
        int status = context.api().state().varps().getOrDefault("POISON_STATUS", 0);
        // A missing key reads as 0. Status 1 or 2 counts as poisoned, and only 2 counts as
        // venomed.
        return status == 1 || status == 2;
    }

    public boolean isVenomed() {
        return context.api().state().varps().getOrDefault("POISON_STATUS", 0) == 2;
    }

    public boolean isAntifired() {
        return false;
    }

    public boolean isSuperAntifired() {
        return false;
    }

    private Widget findWidget(String label) {
        // The widget's text or its name must contain the normalized label, and only the first
        // usable match is returned.
        String expected = normalize(label);
        return context.api().widgets().query().filter(widget -> textMatches(widget.getText(), expected)
                || textMatches(widget.getName(), expected)).usable().first();
    }

    private Integer findVarp(String... keys) {
        Map<String, Integer> varps = context.api().state().varps();
        // Keys are tried in order and the first present one wins. Null means none was found, which
        // sends callers to the widget fallback.
        for (String key : keys) {
            Integer value = varps.get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static boolean textMatches(String haystack, String needle) {
        return normalize(haystack).contains(normalize(needle));
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // For example, " Auto_retaliate  ON " becomes "auto retaliate on"; Locale.ROOT keeps
        // lowercasing independent of the system locale.
        return text.replace('_', ' ')
                .trim()
                .replaceAll("\\s+", " ")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * UNKNOWN, RANGED and MAGIC carry no labels, so the widget lookups never find them.
     * getAttackStyle can therefore never return RANGED or MAGIC, and setAttackStyle rejects them
     * with "widget not found".
     */
    public enum AttackStyle {
        UNKNOWN,
        ACCURATE("Accurate"),
        AGGRESSIVE("Aggressive"),
        CONTROLLED("Controlled"),
        DEFENSIVE("Defensive"),
        RAPID("Rapid"),
        LONGRANGE("Longrange", "Long range"),
        RANGED,
        MAGIC;

        private final String[] labels;

        AttackStyle(String... labels) {
            this.labels = labels;
        }

        String[] labels() {
            return labels;
        }
    }
}
