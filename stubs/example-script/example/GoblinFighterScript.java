/*
 * Example script for the service stand-in (stubs/service): the build packs it into
 * target/stub-service/scripts/example-scripts.jar. It is not on the program's class path; the
 * program gets it only by download.
 */
package example;

import com.raldanor.api.BotScript;
import com.raldanor.api.ScriptCategory;
import com.raldanor.api.ScriptConfig;
import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptContext;
import com.raldanor.api.ScriptLoopResult;
import com.raldanor.api.ScriptManifest;
import com.raldanor.api.ScriptProtocol;
import com.raldanor.api.ScriptServer;
import com.raldanor.api.ScriptTracker;
import com.raldanor.api.game.Combat;
import com.raldanor.api.game.Equipment;
import com.raldanor.api.game.Pathing;
import com.raldanor.api.wrappers.Npc;
import com.raldanor.core.ActionResult;

import java.util.Set;

/** Fights the nearest target, walking up to it, and eats when low on health. */
public final class GoblinFighterScript implements BotScript {
    private volatile int attacks;
    private volatile int meals;

    @Override
    public ScriptManifest manifest() {
        return new ScriptManifest("Goblin fighter", "Attacks the nearest target and eats when low on health.",
                ScriptCategory.COMBAT, "1.0.0", Set.of(ScriptProtocol.RSPS_317), Set.of(ScriptServer.EVOLVE, ScriptServer.ROATPKZ));
    }

    @Override
    public ScriptConfiguration configuration() {
        return ScriptConfiguration.builder()
                .option("target", "Goblin")
                .choice("food", "Lobster", "Shark")
                .option("eat", "true")
                .equipment("Gear", "gear")
                .build();
    }

    @Override
    public ScriptTracker tracker() {
        return ScriptTracker.builder("Goblin fighter")
                .stat("Attacks", () -> attacks)
                .stat("Meals", () -> meals)
                .stat("Health", context -> new Combat(context).getHealthPercent() + "%")
                .build();
    }

    @Override
    public void onStart(ScriptContext context) {
        String gear = context.config().get("gear", "");
        if (!gear.isBlank()) {
            context.log("Gear: " + new Equipment(context).equip(gear.split("\\s*,\\s*")).message());
        }
    }

    @Override
    public ScriptLoopResult onLoop(ScriptContext context) {
        ScriptConfig config = context.config();
        Combat combat = new Combat(context);
        if (config.getBoolean("eat", true) && combat.getHealthPercent() < 50) {
            ActionResult eaten = context.api().inventory().eat(config.get("food", "Lobster"));
            meals += eaten.accepted() ? 1 : 0;
            return ScriptLoopResult.nextTick();
        }
        String name = config.get("target", "Goblin");
        Npc target = combat.getAttackableNPC(name);
        if (target == null) {
            context.log("No " + name + " to attack here");
            return ScriptLoopResult.afterMillis(3_000);
        }
        if (target.distanceTo(context.api().game().getLocation()) > 1) {
            context.log("Walking to " + target.getName() + " at " + target.getWorldLocation());
            new Pathing(context).walkToTile(target.getWorldLocation());
        } else if (target.interact("Attack").accepted()) {
            attacks++;
            context.log("Attacking " + target.getName() + " (" + attacks + ")");
        }
        return ScriptLoopResult.nextLoop();
    }
}
