// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of registered message classes. Sending writes the message's id and fields into a
 * FriendlyByteBuf; the receiving side reads the id, decodes with the registered decoder and calls
 * the handler. A message for a player other than the local one is decoded into his outbox.
 */
public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (byId.containsKey(id) || byClass.containsKey(type)) {
            throw new IllegalArgumentException("Message " + type.getName() + " or id " + id + " already registered on " + name);
        }
        Message<M> message = new Message<>(id, type, encoder, decoder, handler);
        byId.put(id, message);
        byClass.put(type, message);
    }

    /** Server to players: the local player's client handles it, another player's outbox keeps it. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message);
            if (player.isLocal()) {
                receive(buf, NetworkDirection.PLAY_TO_CLIENT, null, Minecraft.m_91087_()::execute);
            } else {
                player.outbox().add(decode(buf));
            }
        }
    }

    /** Local client to server; dropped when the client is not connected. */
    public <M> void sendToServer(M message) {
        ClientPacketListener connection = ClientPacketListener.current();
        ServerPlayer sender = connection == null ? null
                : connection.getServer().m_6846_().getPlayer(Minecraft.m_91087_().f_91074_.m_20148_());
        if (sender != null) {
            receiveOnServer(sender, message);
        }
    }

    /**
     * Internal: the server receives the message as if {@code sender} had sent it (encoded and
     * decoded on the way); the context tells whether the handler marked it handled.
     */
    public NetworkEvent.Context receiveOnServer(ServerPlayer sender, Object message) {
        return receive(encode(message), NetworkDirection.PLAY_TO_SERVER, sender, sender.f_8924_::execute);
    }

    private FriendlyByteBuf encode(Object message) {
        @SuppressWarnings("unchecked")
        Message<Object> registered = (Message<Object>) byClass.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(registered.id());
        registered.encoder().accept(message, buf);
        return buf;
    }

    private Object decode(FriendlyByteBuf buf) {
        return byId.get(buf.m_130242_()).decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    private NetworkEvent.Context receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender,
                                         Consumer<Runnable> mainThread) {
        Object message = decode(buf);
        Message<Object> registered = (Message<Object>) byClass.get(message.getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender, mainThread);
        registered.handler().accept(message, () -> context);
        return context;
    }
}
