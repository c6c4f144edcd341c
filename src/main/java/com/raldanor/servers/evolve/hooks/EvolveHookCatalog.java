package com.raldanor.servers.evolve.hooks;

import java.util.List;

public final class EvolveHookCatalog {
    private static final List<HookSpec> HOOKS = List.of(
        field("client.singleton", "com/client/Client", "instance", "Lcom/client/Client;"),
        method("profile.socket", "com/client/Client", "openSocket", "(I)Ljava/net/Socket;", true, true),
        field("profile.server-host", "com/client/Client", "server", "Ljava/lang/String;"),
        method("client.game-state", "com/client/Client", "getGameState", "()Lnet/runelite/api/GameState;",
            true, true),
        method("client.game-cycle", "com/client/Client", "getGameCycle", "()I", true, false),
        method("snapshot.players", "com/client/Client", "getPlayers", "()Ljava/util/List;", true, false),
        method("snapshot.npcs", "com/client/Client", "getNpcs", "()Ljava/util/List;", true, false),
        method("snapshot.graphics-objects", "com/client/Client", "getGraphicsObjectDeque",
            "()Lnet/runelite/rs/api/RSNodeDeque;", false, false),
        method("snapshot.projectiles", "com/client/Client", "getProjectilesDeque",
            "()Lnet/runelite/rs/api/RSNodeDeque;", false, false),
        method("snapshot.local-player", "com/client/Client", "getLocalPlayer",
            "()Lnet/runelite/rs/api/RSPlayer;", true, true),
        method("snapshot.scene", "com/client/Client", "getScene",
            "()Lnet/runelite/rs/api/RSScene;", true, true),
        method("snapshot.top-level-interface", "com/client/Client", "getTopLevelInterfaceId", "()I",
            true, true),
        method("snapshot.widget-by-id", "com/client/Client", "getWidget",
            "(I)Lnet/runelite/api/widgets/Widget;", true, true),
        method("snapshot.widgets", "com/client/Client", "getWidgets",
            "()[[Lnet/runelite/rs/api/RSWidget;", true, true),
        method("snapshot.widget-roots", "com/client/Client", "getWidgetRoots",
            "()[Lnet/runelite/api/widgets/Widget;", false, true),
        method("snapshot.item-container", "com/client/Client", "getItemContainer",
            "(I)Lnet/runelite/api/ItemContainer;", true, true),
        method("snapshot.item-composition", "com/client/Client", "getItemComposition",
            "(I)Lnet/runelite/api/ItemComposition;", true, true),
        method("snapshot.ground-items", "com/client/Client", "getGroundItemDeque",
            "()[[[Lnet/runelite/rs/api/RSNodeDeque;", true, true),
        method("snapshot.varps", "com/client/Client", "getVarps", "()[I", true, true),
        method("snapshot.varp-value", "com/client/Client", "getVarpValue", "(I)I", true, false),
        method("snapshot.varbit-value", "com/client/Client", "getVarbitValue", "(I)I", true, false),
        method("snapshot.messages", "com/client/Client", "getMessages",
            "()Lnet/runelite/rs/api/RSIterableNodeHashTable;", true, true),
        method("skills.boosted-level", "com/client/Client", "getBoostedSkillLevel",
            "(Lnet/runelite/api/Skill;)I", true, false),
        method("skills.real-level", "com/client/Client", "getRealSkillLevel",
            "(Lnet/runelite/api/Skill;)I", true, false),
        method("skills.experience", "com/client/Client", "getSkillExperience",
            "(Lnet/runelite/api/Skill;)I", false, false),
        method("actions.menu", "com/client/Client", "doAction",
            "(IIIIJILjava/lang/String;Ljava/lang/String;II)V", true, true),
        method("actions.walk", "com/client/Client", "doWalkTo",
            "(IIIIIIIIIZI)Z", true, true),
        method("runelite.injector", "net/runelite/client/RuneLite", "getInjector",
            "()Lcom/google/inject/Injector;", false, true),
        method("runelite.injector-instance", "com/google/inject/Injector", "getInstance",
            "(Ljava/lang/Class;)Ljava/lang/Object;", false, true),
        method("ground-items.plugins", "net/runelite/client/plugins/PluginManager", "getPlugins",
            "()Ljava/util/Collection;", false, true),
        method("ground-items.collected", "net/runelite/client/plugins/grounditems/GroundItemsPlugin",
            "getCollectedGroundItems", "()Lcom/google/common/collect/Table;", false, true),
        method("ui.user-settings", "com/client/Client", "getUserSettings",
            "()Lcom/client/utilities/settings/Settings;", false, true),
        method("ui.hide-status-bars", "com/client/utilities/settings/Settings",
            "setStatusBarsHidden", "(Z)V", false, false)
    );

    public static List<HookSpec> hooks() {
        return HOOKS;
    }

    private static HookSpec method(
        String key,
        String owner,
        String name,
        String descriptor,
        boolean required,
        boolean signatureFallback
    ) {
        return new HookSpec(key, HookKind.METHOD, owner, name, descriptor,
            required, signatureFallback, false);
    }

    private static HookSpec field(
        String key,
        String owner,
        String name,
        String descriptor
    ) {
        return new HookSpec(key, HookKind.FIELD, owner, name, descriptor,
            true, true, true);
    }

    public record HookSpec(
        String key,
        HookKind kind,
        String owner,
        String preferredName,
        String descriptor,
        boolean required,
        boolean signatureFallback,
        boolean staticMember
    ) {
    }

    public enum HookKind {
        FIELD,
        METHOD
    }
}
