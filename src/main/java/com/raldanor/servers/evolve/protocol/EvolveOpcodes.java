package com.raldanor.servers.evolve.protocol;

import com.raldanor.core.protocol.OpcodeDefinition;
import com.raldanor.core.protocol.ServerOpcodeTable;

import java.util.List;

public final class EvolveOpcodes {
    public static final ServerOpcodeTable OPCODES = new ServerOpcodeTable(
        "evolve",
        3214,
        new int[] { 20, 412, 225, 965, 478 },
        new int[] { 561, 779, 27, 577, 729 },
        new int[] { 502, 900, 113, 872, 1062 },
        new int[] { 652, 567, 234, 244, 213 },
        234,
        new int[] { 74, 454, 539, 493, 847 },
        57,
        169,
        447,
        847,
        53,
        582,
        511
    );

    public static final List<OpcodeDefinition> ALL = OPCODES.all();

    private EvolveOpcodes() {
    }
}
