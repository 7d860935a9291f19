// Replacement for the PacketEvents library's packet types: the play packets the plugin and its host use.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {

    private PacketType() {
    }

    public static final class Play {

        private Play() {
        }

        public enum Client implements PacketTypeCommon {
            ANIMATION, INTERACT_ENTITY, PLAYER_FLYING, PLAYER_POSITION, PLAYER_ROTATION, PLAYER_POSITION_AND_ROTATION,
            VEHICLE_MOVE, CLIENT_TICK_END, PLAYER_DIGGING
        }

        public enum Server implements PacketTypeCommon {
            PLAYER_POSITION_AND_LOOK
        }
    }
}
