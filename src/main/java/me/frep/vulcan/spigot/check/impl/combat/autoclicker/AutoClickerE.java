/*
 * Flags a player whose click delays vary too little. Non-exempt click packets feed the click
 * processor's latest delay into intervals, and a delay above 5000 resets the list. Every 50
 * delays, the variance scaled down by 1000 is compared with 28.2. A low value grows the inherited
 * buffer and fails the player once it passes maxBuffer, while a higher value shrinks it. The list
 * is then cleared, so each window of 50 is judged only once.
 */
package me.frep.vulcan.spigot.check.impl.combat.autoclicker;

import com.github.retrooper.packetevents.event.PacketEvent;
import com.google.common.collect.Lists;

import java.util.Deque;

import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.MathUtil;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Auto Clicker", type = 'E', complexType = "Variance", description = "Too low variance.")
public class AutoClickerE extends AbstractCheck {

    /**
     * Current window of delays, capped at 50 because reaching that size triggers evaluation and
     * clearing.
     */
    private final Deque<Long> intervals = Lists.newLinkedList();
    /**
     * Prefix for the failure message, followed by the scaled variance. It is built in the static
     * block.
     */
    private static final String messagePrefix;

    static {
        // Decodes the stored text with this class's key table
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The XOR value for each character depends on its index modulo 7, so the same seven
            // entries repeat along the text.
            switch (index % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 13;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (103 ^ mask));
            index++;
        }
        messagePrefix = new String(chars).intern();
    }

    public AutoClickerE(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(Object[] params) {

        long key = (Long) params[0];
        PacketEvent event = (PacketEvent) params[1];
        // Call keys derived from the caller's key
        long clickKey = key ^ 0x426c6d9d4c6L;
        long exemptKey = key ^ 0x77da3e540351L;
        long failKey = key ^ 0x7d2d15106015L;
        long statisticsKey = key ^ 0x236bbcc8da4fL;

        // Packets that are not clicks return early and add nothing to the window.
        if (!isClickPacket(new Object[]{clickKey, event})) return;
        if (isExempt(new Object[]{exemptKey, new ExemptType[]{ExemptType.AUTOCLICKER}})) return;

        long delay = data.getClickProcessor(new Object[0]).getDelay(new Object[0]);
        // A pause longer than 5000 wipes the unfinished window instead of letting one outlier
        // inflate the variance.
        if (delay > 5000L) {
            intervals.clear();
            return;
        }
        intervals.add(delay);
        // Evaluation happens only on the call that brings the window to exactly 50.
        if (intervals.size() != 50) return;

        // Dividing by 1000 rescales the result, so the 28.2 limit matches a raw variance of 28200.
        // For example, a raw 25000 becomes 25.0 and counts as too regular.
        double variance = MathUtil.getVariance(new Object[]{statisticsKey, intervals}) / 1000.0;
        if (variance < 28.2) {
            if (increaseBuffer(new Object[0]) > maxBuffer) {
                fail(new Object[]{messagePrefix + variance, failKey});
            }
        } else {
            // Varied windows lower the buffer, so occasional low windows among normal ones do not
            // add up to a fail.
            decreaseBuffer(new Object[0]);
        }
        // The window restarts empty after every evaluation, whatever the outcome.
        intervals.clear();
    }

    @Override
    public void handleEvent(Object[] params) {
    }
}
