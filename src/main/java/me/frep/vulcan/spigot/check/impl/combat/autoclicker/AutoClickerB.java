/*
 * Flags clicking whose intervals are too even. Each click packet that passes the exemption test
 * adds the click processor's latest delay to a batch. When the batch holds 50 delays, a standard
 * deviation under 167 raises the inherited buffer, and any other value lowers it. A fail is
 * reported once the raised buffer exceeds maxBuffer. The batch is emptied after each judgement and
 * whenever a delay above 5000 arrives, so batches never overlap.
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

@CheckInfo(name = "Auto Clicker", type = 'B', complexType = "Deviation", description = "Too low standard deviation.")
public class AutoClickerB extends AbstractCheck {

    /**
     * Delays of the batch being filled, oldest first. Only this class touches the field, and it is
     * cleared on reaching 50, so it never holds more than 50.
     */
    private final Deque<Long> delays = Lists.newLinkedList();
    private static final String[] INFO_PARTS;

    static {
        // Decodes the length-prefixed, XOR-encoded info strings
        String[] decoded = {"", ""};
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 21;
                        break;
                    case 4:
                        key = 28;
                        break;
                    case 5:
                        key = 32;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (66 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        INFO_PARTS = decoded;
    }

    public AutoClickerB(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(Object[] args) {
        long key = (Long) args[0];
        PacketEvent event = (PacketEvent) args[1];

        // Per-call keys expected by the called methods
        long clickKey = key ^ 0x426c6d9d4c6L;
        long exemptKey = key ^ 0x77da3e540351L;
        long failKey = key ^ 0x7d2d15106015L;
        long averageKey = key ^ 0x1e3e17cbc9e8L;
        long deviationKey = key ^ 0x1235ad2b85a3L;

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
        // Checking for exactly 50 means clicks 1–50 are judged together, then 51–100, with no
        // sliding window.
        if (delays.size() != 50) {
            return;
        }

        double deviation = MathUtil.getStandardDeviation(new Object[]{deviationKey, delays});
        double average = MathUtil.getAverage(new Object[]{delays, averageKey});

        // For example, a deviation of 120 counts as suspicious and one of 200 lowers the buffer.
        // One low batch fails only if the raised buffer now exceeds maxBuffer, so isolated low
        // batches are absorbed.
        if (deviation < 167.0) {
            if (increaseBuffer(new Object[0]) > maxBuffer) {
                // The message joins INFO_PARTS[1], the deviation, INFO_PARTS[0] and then the
                // average, in that order.
                fail(new Object[]{INFO_PARTS[1] + deviation + INFO_PARTS[0] + average, failKey});
            }
        } else {
            decreaseBuffer(new Object[0]);
        }

        // Cleared on both outcomes, so every batch is judged once and starts empty.
        delays.clear();
    }

    @Override
    public void handleEvent(Object[] args) {
    }
}
