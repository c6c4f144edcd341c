/*
 * Reads the player's position and run state, and sends movement requests as MOVE_TO actions. Run
 * energy and run mode come from the first usable widget whose text or name contains run, compared
 * after whitespace and case are normalized. All the walk methods share walkToTile, so each submits
 * the same action for a given point.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.wrappers.Locatable;
import com.raldanor.api.wrappers.Widget;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.WorldPoint;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import base.ScriptComponent;

public final class Pathing extends ScriptComponent {
    public Pathing(ScriptContext context) {
        super(context);
    }

    public WorldPoint getLocation() {
        return context.api().state().location();
    }

    /**
     * Distance comes from WorldPoint.distanceTo, measured from the current location.
     */
    public int distanceTo(WorldPoint point) {
        return getLocation().distanceTo(point);
    }

    public int distanceTo(Locatable locatable) {
        return distanceTo(locatable.getWorldLocation());
    }

    public boolean isMoving() {
        return false;
    }

    public int getRunEnergy() {
        Widget run = findRunWidget();
        if (run == null) {
            return -1;
        }
        String text = run.getText() + " " + run.getName();
        // Takes the first number of one to three digits that is followed by a percent sign. "Run
        // 57%" gives 57 and 250% is capped to 100, while no match or no widget gives -1.
        Matcher matcher = Pattern.compile("(\\d{1,3})\\s*%").matcher(text == null ? "" : text);
        if (!matcher.find()) {
            return -1;
        }
        return Math.min(100, Integer.parseInt(matcher.group(1)));
    }

    public boolean isRunEnabled() {
        Widget run = findRunWidget();
        // Counts as enabled when the combined text and name contain on after normalization, as in
        // "Run: On".
        return run != null && containsNormalized(run.getText() + " " + run.getName(), "on");
    }

    public ActionResult toggleRun(boolean on) {
        // Returns accepted without clicking when the state already matches. Otherwise a single
        // click on the run widget is submitted to flip it.
        if (isRunEnabled() == on) {
            return ActionResult.accepted("Run already " + (on ? "enabled" : "disabled"));
        }
        Widget run = findRunWidget();
        if (run == null) {
            return ActionResult.rejected("Run widget not found");
        }
        return run.interact(1);
    }

    public boolean walkable(WorldPoint point) {
        // Compares only the planes; x and y are not checked.
        return point != null && point.plane() == getLocation().plane();
    }

    public ActionResult walkToTile(WorldPoint point) {
        if (point == null) {
            return ActionResult.rejected("Point is required");
        }
        // The label is x,y,plane, for example 3200,3200,0 for a tile on plane 0.
        return context.submit(BotAction.builder(ActionType.MOVE_TO, point.x() + "," + point.y() + "," + point.plane())
            .attribute("x", point.x())
            .attribute("y", point.y())
            .attribute("plane", point.plane())
            .build());
    }

    public ActionResult walkPoint(WorldPoint point) {
        return walkToTile(point);
    }

    public ActionResult walkMiniMap(WorldPoint point) {
        return walkToTile(point);
    }

    private Widget findRunWidget() {
        return context.api().widgets().query()
            .filter(widget -> containsNormalized(widget.getText(), "Run")
                || containsNormalized(widget.getName(), "Run"))
            .usable()
            .first();
    }

    private static boolean containsNormalized(String value, String fragment) {
        return normalizeText(value).contains(normalizeText(fragment));
    }

    /**
     * Null becomes an empty string. Other text is trimmed, each run of whitespace becomes one
     * space, and it is lower-cased with Locale.ROOT so matching does not depend on the default
     * locale.
     */
    private static String normalizeText(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    public enum Direction {
        NORTH,
        NORTH_EAST,
        EAST,
        SOUTH_EAST,
        SOUTH,
        SOUTH_WEST,
        WEST,
        NORTH_WEST
    }
}
