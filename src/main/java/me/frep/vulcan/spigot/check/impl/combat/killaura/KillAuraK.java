/*
 * Flags a player whose attack delays, measured in wall-clock milliseconds, stay almost constant.
 * Each attack that is not exempt adds its delay since the previous attack to a list. At ten
 * entries, with a non-negative token, the list is sorted and the gap between the smallest and
 * largest delay is found, and then the list is cleared. A gap under 50 ms raises the buffer and
 * may fail the check; a wider gap lowers the buffer.
 */
package me.frep.vulcan.spigot.check.impl.combat.killaura;

import com.github.retrooper.packetevents.event.PacketEvent;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Kill Aura", type = 'K', complexType = "Pattern", description = "Attack pattern.")
public class KillAuraK extends AbstractCheck {

    /**
     * Holds up to ten delays of the current window.
     */
    private final List<Long> delays = Lists.newArrayList();

    /**
     * Starts at 0, so the first delay equals the current epoch time, which makes the first
     * window's gap large and lowers the buffer.
     */
    private long lastAttack;

    public KillAuraK(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(final Object[] args) {
        final long token = (long) args[0];
        final PacketEvent event = (PacketEvent) args[1];
        final long exemptToken = token ^ 0x77da3e540351L;
        final long failToken = token ^ 0x7d2d15106015L;
        final long checkToken = token ^ 0x30e96c572c1eL;
        if (isInteractPacket(new Object[]{event, checkToken})) {
            final WrapperPlayClientInteractEntity wrapper = data.getInteractWrapper(new Object[0]);

            // Only attacks that are not exempted
            if (wrapper.getAction() == WrapperPlayClientInteractEntity.InteractAction.ATTACK
                    && !isExempt(new Object[]{exemptToken, new ExemptType[]{ExemptType.FAST}})) {
                final long delay = System.currentTimeMillis() - lastAttack;

                delays.add(delay);
                if (token >= 0L && delays.size() == 10) {
                    Collections.sort(delays);

                    // After sorting, last minus first is the largest minus the smallest delay;
                    // delays from 100 to 140 ms give a gap of 40, which is under 50.
                    final long range = delays.get(delays.size() - 1) - delays.get(0);

                    // Check if the delays between the attacks lie within 50 ms of each other
                    if (range < 50L) {
                        if (increaseBuffer(new Object[0]) > maxBuffer) {
                            fail(new Object[]{messagePrefix + range, failToken});
                        }
                    } else {
                        decreaseBuffer(new Object[0]);
                    }

                    // Clear the delay list
                    delays.clear();
                }

                // Set time
                lastAttack = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void handleEvent(final Object[] args) {
    }

    private static final String messagePrefix = "";
}
