package com.raldanor.servers.impact.api;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.RaldaNorApi;
import com.raldanor.api.server.ServerApi;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.protocol.ServerOpcodeTable;
import com.raldanor.servers.impact.protocol.ImpactOpcodes;

import java.util.Optional;

public final class ImpactApi implements ServerApi {
    private final ScriptContext context;
    private final RaldaNorApi commonApi;

    public ImpactApi(ScriptContext context, RaldaNorApi commonApi) {
        this.context = context;
        this.commonApi = commonApi;
    }

    @Override
    public String serverId() {
        return "impact";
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
        return Optional.of(ImpactOpcodes.OPCODES);
    }

    public int clientVersion() {
        return profile().clientVersion().orElse(-1);
    }
}
