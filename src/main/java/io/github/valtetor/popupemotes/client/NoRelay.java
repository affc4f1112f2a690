/*
 * An IRelayClient that does nothing: it always reports not connected and not connecting, and its
 * connect, send, disconnect and reconnect bodies are empty.
 */
package io.github.valtetor.popupemotes.client;

import java.util.UUID;

public class NoRelay implements IRelayClient {

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public String getRoomId() {
        // Callers that use the room id must handle this null.
        return null;
    }

    @Override
    public void connectToRelay(String relayUrl, String serverAddress) {

    }

    @Override
    public void sendEmoteEvent(String emoteId, UUID senderUUID, String soundId, float heightOffset) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void reconnect() {

    }
}
