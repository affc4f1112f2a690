// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.network;

import java.net.SocketAddress;

/** The client's link to a server; in the stand-in only its address (no socket). */
public class Connection {
    private final SocketAddress remoteAddress;

    public Connection(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /** getRemoteAddress */
    public SocketAddress m_129523_() {
        return remoteAddress;
    }
}
