// Replacement for the PacketEvents library's event manager: hands each packet event to the listeners, lowest priority first.
package com.github.retrooper.packetevents.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EventManager {

    private final List<Map.Entry<PacketListener, PacketListenerPriority>> listeners = new ArrayList<>();

    public void registerListener(PacketListener listener, PacketListenerPriority priority) {
        listeners.add(Map.entry(listener, priority));
        listeners.sort(Comparator.comparing(Map.Entry::getValue));
    }

    public void callEvent(PacketEvent event) {
        for (Map.Entry<PacketListener, PacketListenerPriority> entry : listeners) {
            if (event instanceof PacketReceiveEvent receive) {
                entry.getKey().onPacketReceive(receive);
            } else if (event instanceof PacketSendEvent send) {
                entry.getKey().onPacketSend(send);
            }
        }
    }
}
