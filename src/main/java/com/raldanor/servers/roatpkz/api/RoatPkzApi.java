package com.raldanor.servers.roatpkz.api;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.RaldaNorApi;
import com.raldanor.api.server.ServerApi;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.protocol.ServerOpcodeTable;
import com.raldanor.servers.roatpkz.protocol.RoatPkzOpcodes;

import java.util.Optional;

public final class RoatPkzApi implements ServerApi {
    private final ScriptContext context;
    private final RaldaNorApi commonApi;

    public RoatPkzApi(ScriptContext context, RaldaNorApi commonApi) {
        this.context = context;
        this.commonApi = commonApi;
    }

    @Override
    public String serverId() {
        return "roatpkz";
    }

    @Override
    public ServerProfile profile() {
        return context.server();
    }

    @Override
    public RaldaNorApi common() {
        return commonApi;
    }

    @Override
    public Optional<ServerOpcodeTable> opcodeTable() {
        return Optional.of(RoatPkzOpcodes.OPCODES);
    }

    public String clientBuild() {
        return profile().property("client.build", "");
    }

    public String protocolHint() {
        return profile().property("client.protocolHint", "runelite-rsps-317");
    }

    public String swiftFupEndpoint() {
        return profile().property("swiftfup.host", "live-swiftfup.roatpkz.com") + ":" +
            profile().intProperty("swiftfup.port", 443);
    }
}
