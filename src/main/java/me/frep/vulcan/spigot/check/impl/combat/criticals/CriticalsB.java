/*
 * Checks each interact packet and flags a player whose Y position lies just above a multiple of
 * 1/64 when no exemption applies. A passing or exempt packet lowers a per-check buffer and a
 * suspicious one raises it; a failure carrying the remainder is reported once the buffer exceeds
 * maxBuffer. A static integer array is allocated once at class load and is shared by every
 * instance through a static getter and setter.
 */
package me.frep.vulcan.spigot.check.impl.combat.criticals;

import com.github.retrooper.packetevents.event.PacketEvent;

import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(
        name = "Criticals",
        type = 'B',
        complexType = "Modulo", description = "Tried to hit Critical hit on ground."
)
public class CriticalsB extends AbstractCheck {
    private static int[] cachedState;
    private final static String logPrefix;

    static {
        if (getCachedState() == null) {
            setCachedState(new int[3]);
        }
        // Built once at class load, then prefixed to the remainder in every failure message.
        logPrefix = decode("");
    }

    public CriticalsB(PlayerData data) {
        super(data);
    }

    @Override
    public void handleEvent(Object[] args) {
    }

    @Override
    public void handlePacket(Object[] args) {
        // Callers must pass a long timestamp first and a PacketEvent second, or these casts throw
        // ClassCastException.
        long timeStamp = (long) args[0];

        PacketEvent event = (PacketEvent)args[1];
        // Each key is the timestamp XORed with its own fixed constant and goes only to the
        // matching call below.
        long exemptKey = timeStamp ^ 0x77da3e540351L;
        long failKey = timeStamp ^ 0x7d2d15106015L;
        long interactKey = timeStamp ^ 0x30e96c572c1eL;
        // Returns before touching the buffer, so non-interact packets, or any packet where
        // isFlagged returns 2 or more, leave it unchanged.
        if(!this.isInteractPacket(new Object[]{event, interactKey}) || this.isFlagged(new Object[0]) >= 2) {
            return;
        }

        // a tiny non-zero remainder modulo 1/64 counts as invalid
        double mod = this.data.getPositionProcessor(new Object[0]).getY(new Object[0]) % 0.015625D;
        // For Y = 64.000005 the remainder is 0.000005, so the packet is invalid. For Y = 64.0 the
        // remainder is 0, so it is valid.
        boolean invalid = mod < 1.0E-5D && mod > 0.0D;
        boolean exempt = this.isExempt(new Object[]{exemptKey, new ExemptType[]{ExemptType.LIQUID, ExemptType.TRAPDOOR, ExemptType.COLLIDING_VERTICALLY, ExemptType.BOAT, ExemptType.TELEPORT, ExemptType.WEB, ExemptType.ENDER_PEARL, ExemptType.CHORUS_FRUIT, ExemptType.SERVER_POSITION, ExemptType.VEHICLE, ExemptType.FLIGHT, ExemptType.SLAB, ExemptType.STAIRS}});
        if(!invalid || exempt) {
            this.decreaseBuffer(new Object[0]);
            return;
        }

        // The check fails only when the raised buffer is strictly greater than maxBuffer.
        if(this.increaseBuffer(new Object[0]) > maxBuffer) {
            String info = logPrefix + mod;
            this.fail(new Object[]{info, failKey});
        }
    }

    /**
     * Replaces the array for every instance at once.
     */
    public static void setCachedState(int[] cachedState) {
        CriticalsB.cachedState = cachedState;
    }

    public static int[] getCachedState() {
        return cachedState;
    }

    // XORs each character with 97 and a key that cycles over seven values
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 22;
                    break;
            }
            // XOR is its own inverse, so decoding a result again restores the input.
            chars[index] = (char) (chars[index] ^ (97 ^ mask));
            index++;
        }
        return new String(chars).intern();
    }
}
