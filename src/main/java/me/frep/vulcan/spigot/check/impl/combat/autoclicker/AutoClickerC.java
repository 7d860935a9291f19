/*
 * Flags clicking whose rate sits almost exactly on a whole number of clicks per second. Click
 * packets that pass the exemption test add the click processor's delay to a batch of 20. A full
 * batch is turned into a rate by MathUtil.getCps, and the rate's distance to the nearest integer
 * decides the outcome. A distance under 0.08 raises the inherited buffer and can fail, and any
 * other distance lowers it. Pauses above 5000 and every judgement empty the batch.
 */
package me.frep.vulcan.spigot.check.impl.combat.autoclicker;

import com.github.retrooper.packetevents.event.PacketEvent;
import com.google.common.collect.Lists;

import java.util.Deque;

import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.MathUtil;
import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Auto Clicker", type = 'C', complexType = "Rounded", description = "Rounded CPS values.")
public class AutoClickerC extends AbstractCheck {

    /**
     * The current batch of delays. Only this class touches it, and clearing at 20 keeps it at 20
     * or fewer.
     */
    private final Deque<Long> delays = Lists.newLinkedList();
    private static final String INFO_PREFIX;

    static {
        // Decodes the XOR-encoded info string
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 76;
                    break;
                case 4:
                    key = 71;
                    break;
                case 5:
                    key = 7;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (88 ^ key));
            pos++;
        }
        INFO_PREFIX = new String(chars).intern();
    }

    public AutoClickerC(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(Object[] args) {
        long key = (Long) args[0];
        PacketEvent event = (PacketEvent) args[1];

        // Per-call keys expected by the called methods
        long clickKey = key ^ 0x426c6d9d4c6L;
        long cpsKey = key ^ 0x25f3d75c0815L;
        long exemptKey = key ^ 0x77da3e540351L;
        long failKey = key ^ 0x7d2d15106015L;

        if (!isClickPacket(new Object[]{clickKey, event})) {
            return;
        }

        if (isExempt(new Object[]{exemptKey, new ExemptType[]{ExemptType.AUTOCLICKER}})) {
            return;
        }

        long delay = data.getClickProcessor(new Object[0]).getDelay(new Object[0]);

        // Long pauses between clicks start a new sample
        if (delay > 5000L) {
            delays.clear();
            return;
        }

        delays.add(delay);
        // Batches of 20 are disjoint, so each click is judged in exactly one batch.
        if (delays.size() != 20) {
            return;
        }

        double cps = MathUtil.getCps(new Object[]{delays, cpsKey});
        // Math.round returns a long that is widened back to double. For example, 11.95 rounds to
        // 12, giving 0.05, which is under 0.08 and suspicious, while 11.5 gives 0.5 and lowers the
        // buffer.
        double difference = Math.abs(Math.round(cps) - cps);

        if (difference < 0.08) {
            if (increaseBuffer(new Object[0]) > maxBuffer) {
                // The reported value is the distance itself, appended to INFO_PREFIX.
                fail(new Object[]{INFO_PREFIX + difference, failKey});
            }
        } else {
            decreaseBuffer(new Object[0]);
        }

        // Cleared after both outcomes, so the next judgement waits for 20 fresh delays.
        delays.clear();
    }

    @Override
    public void handleEvent(Object[] args) {
    }
}
