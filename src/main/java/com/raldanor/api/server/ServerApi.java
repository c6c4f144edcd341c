/*
 * Describes one target server: its identifier, profile, shared API access, and an opcode table
 * that may be absent.
 */
package com.raldanor.api.server;

import com.raldanor.api.RaldaNorApi;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.protocol.ServerOpcodeTable;

import java.util.Optional;

public interface ServerApi {
    String serverId();
    ServerProfile profile();
    RaldaNorApi common();
    Optional<ServerOpcodeTable> opcodeTable();
}
