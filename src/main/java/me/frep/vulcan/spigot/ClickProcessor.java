package me.frep.vulcan.spigot;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.DiggingAction;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerDigging;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Per-player swing timing, plus whether a block is being dug.
 */
public class ClickProcessor {

    private final Deque<Long> delays = new ArrayDeque<>();
    private long lastSwing;
    private long delay;
    boolean digging;

    void handle(PacketReceiveEvent event) {
        if (event.getPacketType() == PacketType.Play.Client.ANIMATION) {
            delay = event.getTimestamp() - lastSwing;
            lastSwing = event.getTimestamp();
            delays.add(delay);
            // At most 20 delays are kept, and the oldest is dropped first.
            if (delays.size() > 20) {
                delays.poll();
            }
        } else if (event.getPacketType() == PacketType.Play.Client.PLAYER_DIGGING) {
            DiggingAction action = new WrapperPlayClientPlayerDigging(event).getAction();
            // Actions other than these three leave digging as it was. The AUTOCLICKER exemption
            // reads this flag.
            if (action == DiggingAction.START_DIGGING) {
                digging = true;
            } else if (action == DiggingAction.CANCELLED_DIGGING || action == DiggingAction.FINISHED_DIGGING) {
                digging = false;
            }
        }
    }

    // Milliseconds between the last swing and the one before
    public long getDelay(Object[] args) {
        return delay;
    }

    // Clicks per second over the last 20 delays
    public double getCps(Object[] args) {
        // With no swings yet the average is NaN, so the result is NaN. Delays averaging 125 ms
        // give 8.0.
        return MathUtil.getCps(new Object[]{delays, 0L});
    }
}
