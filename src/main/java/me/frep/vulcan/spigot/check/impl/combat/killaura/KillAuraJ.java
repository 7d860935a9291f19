/*
 * Flags a player whose attacks, while clicking fast, almost always come the same short number of
 * ticks after the previous one. Tick packets raise a counter, and each attack packet saves that
 * counter as its delay and resets it. An attack is counted only when its delay and the previous
 * attack's delay are both under 4 ticks and the click rate is above 7.2. After every 30 counted
 * attacks the number of repeated delays moves the buffer up or down, and both tallies restart.
 */
package me.frep.vulcan.spigot.check.impl.combat.killaura;

import com.github.retrooper.packetevents.event.PacketEvent;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Kill Aura", type = 'J', complexType = "Frequency", experimental = false, description = "Attack frequency.")
public class KillAuraJ extends AbstractCheck {

    /**
     * Per-player state kept across packets: ticks since the last attack, the previous attack's
     * delay, and the counted attacks and repeats in the current window of 30.
     */
    private int ticks, lastTicks, attacks, repeats;

    public KillAuraJ(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(final Object[] args) {
        final long token = (long) args[0];
        final PacketEvent event = (PacketEvent) args[1];
        // Each helper call gets the incoming token XORed with its own constant rather than the raw
        // token.
        final long failToken = token ^ 0x7d2d15106015L;
        final long tickToken = token ^ 0x36a6edf0c7b6L;
        final long checkToken = token ^ 0x30e96c572c1eL;
        if (isInteractPacket(new Object[]{event, checkToken})) {
            final WrapperPlayClientInteractEntity wrapper = data.getInteractWrapper(new Object[0]);
            if (token > 0L && wrapper.getAction() == WrapperPlayClientInteractEntity.InteractAction.ATTACK) {
                // Check if the player clicks faster than 7.2 per second
                final boolean fast = data.getClickProcessor(new Object[0]).getCps(new Object[0]) > 7.2D;

                // Only count attacks that come within 4 ticks of the previous ones
                if (fast && ticks < 4 && lastTicks < 4) {
                    // Same delay as the previous attack
                    if (ticks == lastTicks) {
                        repeats++;
                    }

                    // Evaluate every 30 counted attacks
                    if (++attacks == 30) {
                        // More than 28 means at least 29 of the 30 counted attacks matched the
                        // delay before them, for example a steady 2, 2, 2… tick rhythm.
                        if (repeats > 28) {
                            if (increaseBuffer(new Object[0]) > maxBuffer) {
                                fail(new Object[]{messagePrefix + repeats, failToken});
                            }
                        } else {
                            decreaseBuffer(new Object[0]);
                        }

                        repeats = 0;
                        attacks = 0;
                    }
                }

                // Remember the delay of this attack
                lastTicks = ticks;

                // Reset ticks since the last attack
                ticks = 0;
            }

            // Interact packets with a non-negative token stop here and are not also treated as
            // ticks.
            if (token >= 0L) {
                return;
            }
        }

        // Count ticks since the last attack
        if (isTickPacket(new Object[]{event, tickToken})) {
            // This counter is not capped; once it reaches 4, the next attack is not counted, and
            // neither is the one after it, because lastTicks carries the long delay forward.
            ticks++;
        }
    }

    @Override
    public void handleEvent(final Object[] args) {
    }

    private static final String messagePrefix = "";
}
