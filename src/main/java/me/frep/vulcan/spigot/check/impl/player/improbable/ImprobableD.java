/*
 * Reports a player whose autoclicker violation count from PlayerData exceeds
 * Config.maxAutoClickerViolations, evaluated on click packets at most once per 60000 ms. Unlike
 * the other Improbable checks, it also stops when the player is exempt from AUTOCLICKER before
 * reading the count. violations first holds whether the packet is a click and then the count.
 * amount holds the elapsed-time comparison until the window passes, then the count.
 */
package me.frep.vulcan.spigot.check.impl.player.improbable;

import ac.vulcan.anticheat.VulcanFlow;

import com.github.retrooper.packetevents.event.PacketEvent;

import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.Config;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Improbable", type = 'D', complexType = "Auto Clicker", description = "Too many combined autoclicker violations.")
public class ImprobableD extends AbstractCheck
{
    private long lastFlag;
    private static final String INFO;
    
    public ImprobableD(final PlayerData data) {
        super(data);
    }
    
    @Override
    public void handlePacket(final Object... array) {
        final long key = (long)array[0];
        final PacketEvent event = (PacketEvent)array[1];
        final String flow = VulcanFlow.getFlowKey();
        int violations = this.isClickPacket(new Object[] { key ^ 0x426c6d9d4c6L, event }) ? 1 : 0;
        if (flow == null) {
            if (violations == 0) {
                return;
            }
            // The exemption is checked before the count is read, so an exempt player is never
            // reported here, however high the count.
            if (this.isExempt(new Object[] { key ^ 0x77da3e540351L, new ExemptType[] { ExemptType.AUTOCLICKER } })) {
                return;
            }
            // The count read here covers all autoclicker violations together, not one specific
            // autoclicker check.
            violations = this.data.getAutoClickerViolations();
        }
        // Without the regular key and flow, the elapsed-time comparison is tested against the threshold instead
        int amount = Long.compare(System.currentTimeMillis() - this.lastFlag, 60000L);
        if (key >= 0L && flow == null) {
            if (amount < 0 && key > 0L) {
                return;
            }
            // Example: with a limit of 15, 16 violations more than a minute after the last report
            // are reported, and 15 are not.
            amount = violations;
        }
        if (amount > Config.maxAutoClickerViolations) {
            this.fail(new Object[] { ImprobableD.INFO + violations, key ^ 0x7d2d15106015L });
            // Reset only after a report, so repeated packets within the next minute return early.
            this.lastFlag = System.currentTimeMillis();
        }
    }
    
    @Override
    public void handleEvent(final Object... array) {
    }
    
    // Decodes the prefix of the flag message.
    static {
        final char[] chars = "".toCharArray();
        final int[] table = { 14, 121, 19, 77, 4, 49, 15 };
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (107 ^ table[i % 7]));
        }
        INFO = new String(chars).intern();
    }
}
