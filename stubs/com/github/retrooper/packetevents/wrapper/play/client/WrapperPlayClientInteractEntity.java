// Replacement for the PacketEvents library's wrapper of the client's interact-entity packet.
package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;

public class WrapperPlayClientInteractEntity {

    public enum InteractAction {
        INTERACT, ATTACK, INTERACT_AT
    }

    private final int entityId;
    private final InteractAction action;

    public WrapperPlayClientInteractEntity(int entityId, InteractAction action) {
        this.entityId = entityId;
        this.action = action;
    }

    /**
     * Copies the host's wrapper; PacketEvents reads packet bytes.
     */
    public WrapperPlayClientInteractEntity(PacketReceiveEvent event) {
        this(((WrapperPlayClientInteractEntity) event.getLastUsedWrapper()).entityId,
                ((WrapperPlayClientInteractEntity) event.getLastUsedWrapper()).action);
    }

    public int getEntityId() {
        return entityId;
    }

    public InteractAction getAction() {
        return action;
    }
}
