/*
 * Flags an entity attack that is not paired with a swing in the same window between movement
 * packets. handlePacket takes a long key and a packet event. Packets matched by isClickPacket or
 * isInteractPacket only set flags. The next packet accepted by isFlying judges those flags and
 * clears them. Clients older than 1.21.2 and spectators return before any flag changes.
 */
package me.frep.vulcan.spigot.check.impl.player.badpackets;

import com.github.retrooper.packetevents.event.PacketEvent;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Bad Packets", type = '9', complexType = "No Swing", description = "Hitting without swinging.")
public class BadPackets9 extends AbstractCheck {

    public BadPackets9(final PlayerData data) {
        super(data);
    }

    /**
     * Both flags describe only the packets seen since the last movement packet and are cleared
     * there.
     */
    private boolean pendingSwing = false;
    private boolean attacked = false;
    /**
     * The two text pieces placed in front of each flag value in the fail info.
     */
    private static final String[] messageParts;

    static {
        String[] decodedParts = {"", ""};
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first part; each later part's length is read from the character that
        // follows the previous part.
        char partLength = '\t';
        int offset = -1;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            // Each part is xor-decoded with a repeating seven-value key
            do {
                int keyPart;
                switch (index % 7) {
                    case 0:
                        keyPart = 76;
                        break;
                    case 1:
                        keyPart = 108;
                        break;
                    case 2:
                        keyPart = 61;
                        break;
                    case 3:
                        keyPart = 13;
                        break;
                    case 4:
                        keyPart = 95;
                        break;
                    case 5:
                        keyPart = 26;
                        break;
                    default:
                        keyPart = 110;
                        break;
                }
                // The mask is 123 xor the key value, so with key 76 each char is xored with 55.
                chars[index] = (char) (chars[index] ^ (123 ^ keyPart));
                index++;
            } while (index < chars.length);
            decodedParts[count++] = new String(chars).intern();
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(offset);
        }
        messageParts = decodedParts;
    }

    @Override
    public void handlePacket(Object[] args) {
        long key = (Long) args[0];
        PacketEvent packetEvent = (PacketEvent) args[1];
        // Each helper gets its own key, made by xoring the incoming key with a fixed constant.
        long armAnimationKey = key ^ 0x426c6d9d4c6L;
        long exemptKey = key ^ 0x77da3e540351L;
        long failKey = key ^ 0x7d2d15106015L;
        long useEntityKey = key ^ 0x30e96c572c1eL;
        long flyingKey = key ^ 0x65b8857dbc8fL;

        // Only clients from 1.21.2 on are checked
        if (data.getClientVersion(new Object[0]).isOlderThan(ClientVersion.V_1_21_2)) {
            return;
        }

        if (isExempt(new Object[]{exemptKey, new ExemptType[]{ExemptType.SPECTATOR}})) {
            return;
        }

        // Returning here keeps a click packet from also being tested as an interact or movement
        // packet.
        if (isClickPacket(new Object[]{armAnimationKey, packetEvent})) {
            this.pendingSwing = true;
            return;
        }

        if (isInteractPacket(new Object[]{packetEvent, useEntityKey})) {
            WrapperPlayClientInteractEntity wrapper = new WrapperPlayClientInteractEntity((PacketReceiveEvent) packetEvent);
            // Only ATTACK counts; other interact actions leave attacked unchanged but still return
            // early.
            if (wrapper.getAction() == WrapperPlayClientInteractEntity.InteractAction.ATTACK) {
                this.attacked = true;
            }
            return;
        }

        // Flags are judged only at movement packets, so a swing counts whether it came before or
        // after the attack in the same window.
        if (!isFlying(new Object[]{flyingKey, packetEvent})) {
            return;
        }

        // An attack since the last movement packet without any swing
        if (this.attacked && !this.pendingSwing) {
            String info = messageParts[0] + this.attacked + messageParts[1] + this.pendingSwing;
            this.fail(new Object[]{info, failKey});
        }

        // Resetting here starts a fresh window, so an old swing cannot cover a later attack.
        this.attacked = false;
        this.pendingSwing = false;
    }

    @Override
    public void handleEvent(Object[] args) {
    }
}
