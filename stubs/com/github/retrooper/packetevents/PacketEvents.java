// Replacement for the PacketEvents library (not served by any registry here): the API the platform set up.
package com.github.retrooper.packetevents;

public final class PacketEvents {

    private static PacketEventsAPI api;

    private PacketEvents() {
    }

    public static PacketEventsAPI getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI api) {
        PacketEvents.api = api;
    }
}
