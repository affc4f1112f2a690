/*
 * Contract for a relay link: connect to a relay URL for a server address, report status and room
 * id, send emote events, disconnect or reconnect.
 */
package io.github.valtetor.popupemotes.client;

import java.util.UUID;

public interface IRelayClient {
    boolean isConnected();
    boolean isConnecting();
    String getRoomId();
    void connectToRelay(String relayUrl, String serverAddress);
    void sendEmoteEvent(String emoteId, UUID senderUUID, String soundId, float heightOffset);
    void disconnect();
    void reconnect();
}
