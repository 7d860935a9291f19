/*
 * Reports a player whose total violation count across all categories, from PlayerData, exceeds
 * Config.maxTotalViolations, evaluated on tick packets at most once per 60000 ms. A tick test
 * first gives 1 or 0, and a non-tick packet ends the pass. The count then replaces it, and the
 * elapsed-time comparison turns into that count once the minute is over.
 */
package me.frep.vulcan.spigot.check.impl.player.improbable;

import ac.vulcan.anticheat.VulcanFlow;

import com.github.retrooper.packetevents.event.PacketEvent;

import me.frep.vulcan.spigot.Config;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Improbable", type = 'E', complexType = "Total", description = "Too many combined violations.")
public class ImprobableE extends AbstractCheck
{
    private long lastFlag;
    private static final String INFO;
    
    public ImprobableE(final PlayerData data) {
        super(data);
    }
    
    @Override
    public void handlePacket(final Object... array) {
        final long key = (long)array[0];
        final PacketEvent event = (PacketEvent)array[1];
        final String flow = VulcanFlow.getFlowKey();
        // Tick packets give a steady trigger rate, so the total is rechecked often, independent of
        // what the player is doing.
        int violations = this.isTickPacket(new Object[] { event, key ^ 0x36a6edf0c7b6L }) ? 1 : 0;
        if (flow == null) {
            if (violations == 0) {
                return;
            }
            violations = this.data.getTotalViolations();
        }
        // Without the regular key and flow, the elapsed-time comparison is tested against the threshold instead
        int amount = Long.compare(System.currentTimeMillis() - this.lastFlag, 60000L);
        if (key > 0L && flow == null) {
            if (amount < 0 && key >= 0L) {
                return;
            }
            // Example: the last report was 90000 ms ago and the total is 120 against a limit of
            // 100, so amount becomes 120 and a report follows.
            amount = violations;
        }
        if (amount > Config.maxTotalViolations) {
            this.fail(new Object[] { ImprobableE.INFO + violations, key ^ 0x7d2d15106015L });
            // Each report restarts the 60000 ms window for this check instance only; the other
            // Improbable checks keep their own timestamps.
            this.lastFlag = System.currentTimeMillis();
        }
    }
    
    @Override
    public void handleEvent(final Object... array) {
    }
    
    // Decodes the prefix of the flag message.
    static {
        final char[] chars = "".toCharArray();
        final int[] table = { 90, 35, 87, 122, 36, 13, 28 };
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (15 ^ table[i % 7]));
        }
        INFO = new String(chars).intern();
    }
}
