/*
 * Flags a player whose click delays are skewed below a small negative limit. Each click packet
 * that is not exempt adds the click processor's current delay to intervals, and a delay over 5000
 * empties the list instead. When the list reaches 50 delays, their skewness makes the inherited
 * buffer grow or shrink. A failure is raised only when the grown buffer exceeds maxBuffer, and the
 * list is then emptied so the next window starts fresh.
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

@CheckInfo(name = "Auto Clicker", type = 'D', complexType = "Skewness", description = "Too low skewness values.")
public class AutoClickerD extends AbstractCheck {

    /**
     * Delays of the current window. It never holds more than 50 entries, because it is cleared in
     * the same call that adds the 50th.
     */
    private final Deque<Long> intervals = Lists.newLinkedList();
    /**
     * Text placed before the measured skewness in each failure message, assigned once by the
     * static block below.
     */
    private static final String messagePrefix;

    static {
        // Decodes the stored text with this class's key table
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The value XORed into each character cycles through seven entries, picked by the
            // index modulo 7.
            switch (index % 7) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 99;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (2 ^ mask));
            index++;
        }
        messagePrefix = new String(chars).intern();
    }

    public AutoClickerD(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(Object[] params) {

        long key = (Long) params[0];
        PacketEvent event = (PacketEvent) params[1];
        // Call keys derived from the caller's key
        long clickKey = key ^ 0x426c6d9d4c6L;
        long statisticsKey = key ^ 0x5207cd82469aL;
        long exemptKey = key ^ 0x77da3e540351L;
        long failKey = key ^ 0x7d2d15106015L;

        // Only click packets count, so any other packet leaves the window as it is.
        if (!isClickPacket(new Object[]{clickKey, event})) return;
        if (isExempt(new Object[]{exemptKey, new ExemptType[]{ExemptType.AUTOCLICKER}})) return;

        long delay = data.getClickProcessor(new Object[0]).getDelay(new Object[0]);
        // A long gap throws away the partial window, so one pause cannot shape the statistic of
        // the next 50 clicks.
        if (delay > 5000L) {
            intervals.clear();
            return;
        }
        intervals.add(delay);
        // Sizes 1 to 49 only accumulate, and the statistic is computed exactly when the 50th delay
        // arrives.
        if (intervals.size() != 50) return;

        double skewness = MathUtil.getSkewness(new Object[]{statisticsKey, intervals});
        // A result such as -0.2 raises the buffer, while -0.01 or anything above it lowers the
        // buffer.
        if (skewness < -0.01) {
            if (increaseBuffer(new Object[0]) > maxBuffer) {
                fail(new Object[]{messagePrefix + skewness, failKey});
            }
        } else {
            decreaseBuffer(new Object[0]);
        }
        // Clearing after each evaluation keeps windows from overlapping: delays 1 to 50 are
        // judged, then 51 to 100.
        intervals.clear();
    }

    @Override
    public void handleEvent(Object[] params) {
    }
}
