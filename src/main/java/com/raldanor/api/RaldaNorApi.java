/*
 * Gathers one script context's facades, all built once in the constructor, and picks a ServerApi
 * from the profile id: two ids get dedicated API classes, a third gets the generic record with an
 * opcode table, and any other id gets the generic record without one. Callers take the plain
 * ServerApi or ask for a subtype through serverApi(Class), which is empty when the chosen
 * implementation is not of that type.
 */
package com.raldanor.api;

import com.raldanor.api.game.Game;
import com.raldanor.api.game.Inventory;
import com.raldanor.api.game.NPCs;
import com.raldanor.api.game.Skills;
import com.raldanor.api.game.Teleporter;
import com.raldanor.api.game.Widgets;
import com.raldanor.api.server.ServerApi;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.protocol.ServerOpcodeTable;
import com.raldanor.servers.evolve.protocol.EvolveOpcodes;
import com.raldanor.servers.impact.api.ImpactApi;
import com.raldanor.servers.roatpkz.api.RoatPkzApi;

import java.util.Optional;

/**
 * The facades of one script context, and the server API that its profile calls for.
 */
public final class RaldaNorApi {
    private final ScriptContext context;
    private final NPCs npcs;
    private final Widgets widgets;
    private final Inventory inventory;
    private final Game game;
    private final Skills skills;
    private final Teleporter teleporter;
    private final ServerApi serverApi;

    /**
     * The facades shown here only store the context in their constructors.
     */
    public RaldaNorApi(ScriptContext context) {
        this.context = context;
        this.npcs = new NPCs(context);
        this.widgets = new Widgets(context);
        this.inventory = new Inventory(context);
        this.game = new Game(context);
        this.skills = new Skills(context);
        this.teleporter = new Teleporter(context);
        ServerProfile profile = context.server();
        // Ids are compared exactly, so "Impact" takes the default branch; this object is handed
        // over while serverApi is still unassigned, so those constructors must not call
        // serverApi() yet.
        this.serverApi = switch (profile.id()) {
            case "impact" -> new ImpactApi(context, this);
            case "roatpkz" -> new RoatPkzApi(context, this);
            case "evolve" -> new ProfileApi(profile, this, Optional.of(EvolveOpcodes.OPCODES));
            default -> new ProfileApi(profile, this, Optional.empty());
        };
    }

    public GameState state() {
        return context.state();
    }

    public NPCs npcs() {
        return npcs;
    }

    public Widgets widgets() {
        return widgets;
    }

    public Inventory inventory() {
        return inventory;
    }

    public Game game() {
        return game;
    }

    public Skills skills() {
        return skills;
    }

    public Teleporter teleporter() {
        return teleporter;
    }

    public ServerApi serverApi() {
        return serverApi;
    }

    /**
     * On a "roatpkz" profile, serverApi(ImpactApi.class) gives an empty Optional and
     * serverApi(RoatPkzApi.class) gives the instance.
     */
    public <T extends ServerApi> Optional<T> serverApi(Class<T> type) {
        return type.isInstance(serverApi) ? Optional.of(type.cast(serverApi)) : Optional.empty();
    }

    /**
     * Generic server API for profiles without their own class; serverId simply reports the
     * profile's id.
     */
    private record ProfileApi(ServerProfile profile, RaldaNorApi common, Optional<ServerOpcodeTable> opcodeTable)
            implements ServerApi {
        @Override
        public String serverId() {
            return profile.id();
        }
    }
}
