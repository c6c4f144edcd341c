/*
 * Reads prayer points and availability from skill levels, varps and widgets, and submits prayer
 * toggles. Names are normalized by stripping markup, whitespace runs and case. They are then
 * looked up in a level table, and in a varp table for the three prayers that need an unlock. When
 * that varp is absent from state, a widget search by name, text or action stands in as the unlock
 * test. Toggling sends the trimmed name and the desired state as a TOGGLE_PRAYER action.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;

import java.util.Locale;

import base.ScriptComponent;

public final class Prayer extends ScriptComponent {
    public Prayer(ScriptContext context) {
        super(context);
    }

    public int getPoints() {
        // The current prayer level serves as the point count, and the real level serves as the
        // maximum.
        return context.api().skills().getCurrentLevel(Skills.Skill.PRAYER);
    }

    public int getMaxPoints() {
        return context.api().skills().getRealLevel(Skills.Skill.PRAYER);
    }

    public boolean isEnabled(String prayer) {
        return false;
    }

    public boolean isAvailable(String prayer) {
        String name = normalizeText(prayer);
        // Unknown names map to Integer.MAX_VALUE, so any lower real level rejects them. For
        // example, piety needs a real prayer level of at least 70.
        if (name.isBlank() || getMaxPoints() < requiredPrayerLevel(name)) {
            return false;
        }
        String varpKey = prayerVarpKey(name);
        if (varpKey == null) {
            // Prayers without an unlock varp need only the level.
            return true;
        }
        Integer value = context.api().state().varps().get(varpKey);
        // A varp above zero means unlocked. When the key is missing from state, the raw name is
        // searched for in widgets instead.
        return value != null ? value > 0 : hasPrayerWidget(prayer);
    }

    public boolean isUnlocked(String prayer) {
        String name = normalizeText(prayer);
        String varpKey = prayerVarpKey(name);
        if (varpKey == null) {
            // Without an unlock varp, any non-blank name counts as unlocked, including names the
            // level table does not know, and the level is not checked.
            return !name.isBlank();
        }
        Integer value = context.api().state().varps().get(varpKey);
        return value != null ? value > 0 : hasPrayerWidget(prayer);
    }

    public ActionResult enable(String prayer) {
        return setEnabled(prayer, true);
    }

    public ActionResult disable(String prayer) {
        return setEnabled(prayer, false);
    }

    public ActionResult setEnabled(String prayer, boolean enabled) {
        if (prayer == null || prayer.isBlank()) {
            return ActionResult.rejected("Prayer name is required");
        }
        // Submits even when the prayer is already in the requested state. The name is trimmed but
        // not normalized.
        return context.submit(BotAction.builder(ActionType.TOGGLE_PRAYER, prayer.trim())
            .attribute("enabled", enabled)
            .build());
    }

    /**
     * Keys must be normalized names: lower case with single spaces.
     */
    private static int requiredPrayerLevel(String normalizedName) {
        return switch (normalizedName) {
            case "thick skin" -> 1;
            case "burst of strength" -> 4;
            case "clarity of thought" -> 7;
            case "sharp eye" -> 8;
            case "mystic will" -> 9;
            case "rock skin" -> 10;
            case "superhuman strength" -> 13;
            case "improved reflexes" -> 16;
            case "rapid restore" -> 19;
            case "rapid heal" -> 22;
            case "protect item" -> 25;
            case "hawk eye" -> 26;
            case "mystic lore" -> 27;
            case "steel skin" -> 28;
            case "ultimate strength" -> 31;
            case "incredible reflexes" -> 34;
            case "protect from magic" -> 37;
            case "protect from missiles" -> 40;
            case "protect from melee" -> 43;
            case "eagle eye" -> 44;
            case "mystic might" -> 45;
            case "retribution" -> 46;
            case "redemption" -> 49;
            case "smite" -> 52;
            case "preserve" -> 55;
            case "chivalry" -> 60;
            case "piety" -> 70;
            case "rigour" -> 74;
            case "augury" -> 77;
            default -> Integer.MAX_VALUE;
        };
    }

    private static String prayerVarpKey(String normalizedName) {
        return switch (normalizedName) {
            case "rigour" -> "RIGOUR_UNLOCKED";
            case "augury" -> "AUGURY_UNLOCKED";
            case "preserve" -> "PRESERVE_UNLOCKED";
            default -> null;
        };
    }

    private static boolean containsNormalized(String value, String fragment) {
        return normalizeText(value).contains(normalizeText(fragment));
    }

    private boolean hasPrayerWidget(String prayer) {
        return context.api().widgets().query()
            .filter(widget -> containsNormalized(widget.getName(), prayer)
                || containsNormalized(widget.getText(), prayer)
                || widget.getActions().stream().anyMatch(action -> containsNormalized(action, prayer)))
            .exists();
    }

    private static String normalizeText(String value) {
        if (value == null) {
            return "";
        }
        // Tag markup such as <b> and @...@ segments are replaced by spaces before trimming, so
        // "<b>Piety</b>" becomes piety.
        return value.replaceAll("<[^>]*>|@[^@]*@", " ")
            .trim()
            .replaceAll("\\s+", " ")
            .toLowerCase(Locale.ROOT);
    }
}
