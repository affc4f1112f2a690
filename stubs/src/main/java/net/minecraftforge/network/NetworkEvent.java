// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a packet handler learns about a packet it receives. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Consumer<Runnable> mainThread;
        private boolean packetHandled;

        /** Internal: mainThread queues work on the receiving side's main thread. */
        public Context(NetworkDirection direction, ServerPlayer sender, Consumer<Runnable> mainThread) {
            this.direction = direction;
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent the packet, on the server side; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread at its next tick. */
        public void enqueueWork(Runnable work) {
            mainThread.accept(work);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        /** Internal: whether the handler marked the packet handled. */
        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
