/*
 * Flags players who keep rising while riding a boat in the air, using movement data from the
 * player's position processor. Each position packet passes a series of exits (unsupported server,
 * no player, paused plugin, not in a boat, too few vehicle ticks, water, boat without gravity,
 * exempt vehicle), then either raises or lowers a buffer. A fail is reported only once the buffer
 * passes maxBuffer, and the player may then be dismounted.
 */
package me.frep.vulcan.spigot.check.impl.movement.boatfly;

import com.github.retrooper.packetevents.event.PacketEvent;

import me.frep.vulcan.spigot.Config;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.SchedulerUtil;
import me.frep.vulcan.spigot.ServerUtil;
import me.frep.vulcan.spigot.Vulcan;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;

@CheckInfo(name = "Boat Fly", type = 'A', complexType = "Vertical", description = "Moving upwards in a boat.")
public class BoatFlyA extends AbstractCheck {
    private static final String label;

    // the prefix of the fail info is stored XOR-encoded and decoded on class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 94;
                    break;
                case 4:
                    key = 70;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 78;
                    break;
            }
            // Each character is XORed with 96 XOR a key that cycles by its position modulo 7, so
            // the eighth character reuses the first key.
            chars[index] = (char) (chars[index] ^ (96 ^ key));
            index++;
        }
        label = new String(chars).intern();
    }

    public BoatFlyA(PlayerData data) {
        super(data);
    }

    @Override
    public void handlePacket(Object[] args) {

        long key = (long) args[0];
        PacketEvent event = (PacketEvent) args[1];

        // The fail call and the packet-type test each get their own value derived from the
        // incoming key.
        long failKey = key ^ 0x7d2d15106015L;
        long packetKey = key ^ 0x15a7213be0cdL;

        if (!isPositionPacket(new Object[]{packetKey, event})) return;

        if (ServerUtil.isUnsupported(new Object[0]) || data.getPlayer(new Object[0]) == null) return;
        if (Vulcan.INSTANCE.isPaused()) return;

        Entity vehicle = data.getPlayer(new Object[0]).getVehicle();
        boolean inBoat = vehicle instanceof Boat;
        // The tick count is read before the boat test but is used only when the player is in a
        // boat.
        int vehicleTicks = data.getPositionProcessor(new Object[0]).getVehicleTicks(new Object[0]);

        if (!inBoat) return;

        // Strictly greater, so a count of 5 skips the check and 6 runs it.
        if (vehicleTicks > 5) {
            Boat boat = (Boat) vehicle;
            double deltaY = data.getPositionProcessor(new Object[0]).getDeltaY(new Object[0]);
            // Each window uses strict less-than, so 99 ticks still counts as recent and 100 does
            // not; liquid and climbable use shorter windows of 50 and 40.
            boolean recentTeleport = data.getPositionProcessor(new Object[0]).getSinceTeleportTicks(new Object[0]) < 100;
            boolean recentVelocity = data.getPositionProcessor(new Object[0]).getSinceVelocityTicks(new Object[0]) < 100;
            boolean recentIce = data.getPositionProcessor(new Object[0]).getSinceIceTicks(new Object[0]) < 100;
            boolean recentLiquid = data.getPositionProcessor(new Object[0]).getSinceLiquidTicks(new Object[0]) < 50;
            boolean recentClimbable = data.getPositionProcessor(new Object[0]).getSinceClimbableTicks(new Object[0]) < 40;
            boolean inAir = data.getPositionProcessor(new Object[0]).isInAir(new Object[0]);

            // This and the next two exits return before the buffer is touched, so they leave it
            // unchanged.
            if (data.getPositionProcessor(new Object[0]).isInWater(new Object[0])) return;

            // boats without gravity may legitimately float
            if (ServerUtil.supportsGravity(new Object[0]) && !boat.hasGravity()) return;

            // Exempt vehicles are looked up by the boat's entity id.
            if (Vulcan.INSTANCE.getExemptVehicles().containsKey(boat.getEntityId())) return;

            // A rise of 0.02 qualifies, while exactly 0.01 does not.
            if (deltaY > 0.01D
                    && !recentVelocity
                    && !recentTeleport
                    && !recentIce
                    && !recentLiquid
                    && !recentClimbable
                    && inAir) {
                if (increaseBuffer(new Object[0]) > maxBuffer) {
                    // The fail info is the label followed by the measured rise.
                    fail(new Object[]{label + deltaY, failKey});

                    if (Config.boatFlyDismount) {
                        Runnable dismount = () -> data.getPlayer(new Object[0]).leaveVehicle();

                        // The dismount is handed to SchedulerUtil instead of running inline in the
                        // packet handler.
                        SchedulerUtil.runTask(new Object[]{dismount});
                    }
                }
            } else {
                // Any move that does not qualify lowers the buffer, so only sustained rises reach
                // a fail.
                decreaseBuffer(new Object[0]);
            }
        }
    }

    /**
     * Nothing is done here; the check works only from packets.
     */
    @Override
    public void handleEvent(Object[] args) {
    }
}
