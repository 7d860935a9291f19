package me.frep.vulcan.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.protocol.player.DiggingAction;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerDigging;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Boat;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.junit.jupiter.api.Test;

class RulesTest {

    /**
     * Steve is joined on 1.21.4 before each test.
     */
    private final TestServer host = new TestServer();

    RulesTest() throws Exception {
        host.join("Steve", ClientVersion.V_1_21_4);
    }

    @Test
    void statisticsArePopulationStatistics() {
        // Mean 40 / 8 = 5; squared deviations sum to 32, / 8 = 4 (not / 7); deviation 2; cubes sum
        // to 42, / 8 / 2³ = 0.65625.
        List<Long> values = List.of(2L, 4L, 4L, 4L, 5L, 5L, 7L, 9L);
        assertEquals(5.0, MathUtil.getAverage(new Object[]{values, 0L}));
        assertEquals(4.0, MathUtil.getVariance(new Object[]{0L, values}));
        assertEquals(2.0, MathUtil.getStandardDeviation(new Object[]{0L, values}));
        assertEquals(0.65625, MathUtil.getSkewness(new Object[]{0L, values}), 1e-12);
        assertEquals(5, MathUtil.getDistinct(new Object[]{values}));
        // Gaps averaging 133.33 ms give 1000 / 133.33 = 7.5 clicks a second.
        assertEquals(7.5, MathUtil.getCps(new Object[]{List.of(100L, 100L, 200L), 0L}), 1e-12);
    }

    /**
     * Every ExemptType that holds for Steve right now.
     */
    private Set<ExemptType> exemptions() {
        Set<ExemptType> exempt = EnumSet.noneOf(ExemptType.class);
        for (ExemptType type : ExemptType.values()) {
            if (type.test(host.data())) {
                exempt.add(type);
            }
        }
        return exempt;
    }

    @Test
    void exemptionsFollowTheBlocksAroundThePlayer() {
        // Open flat ground exempts nothing.
        host.move(0.5, 64, 0.5);
        assertEquals(Set.of(), exemptions());
        // Slab below, cobweb at the feet, stairs at head height and stone above give four
        // exemptions together.
        host.server.getWorld().getBlockAt(0, 63, 0).setType(Material.OAK_SLAB);
        host.server.getWorld().getBlockAt(0, 64, 0).setType(Material.COBWEB);
        host.server.getWorld().getBlockAt(0, 65, 0).setType(Material.OAK_STAIRS);
        host.server.getWorld().getBlockAt(0, 66, 0).setType(Material.STONE);
        host.server.getWorld().getBlockAt(1, 64, 0).setType(Material.OAK_TRAPDOOR);
        host.move(0.5, 64, 0.5);
        assertEquals(EnumSet.of(ExemptType.SLAB, ExemptType.WEB, ExemptType.STAIRS, ExemptType.COLLIDING_VERTICALLY), exemptions());
        // The trapdoor at x 1 only counts once the player stands at x 0.8, nearer to it.
        host.move(0.8, 64, 0.5);
        assertTrue(exemptions().contains(ExemptType.TRAPDOOR));

        host.server.getWorld().getBlockAt(10, 64, 0).setType(Material.WATER);
        host.move(10.5, 64, 0.5);
        // LIQUID holds through four moves out of the water and is gone after the fifth.
        for (int tick = 0; tick < 5; tick++) {
            assertEquals(Set.of(ExemptType.LIQUID), exemptions());
            host.move(20.5, 64, 0.5);
        }
        assertEquals(Set.of(), exemptions());
    }

    @Test
    void exemptionsFollowThePlayerAndWhatHappensToIt() {
        host.move(0.5, 64, 0.5);
        Boat boat = new Boat(50, host.server.getWorld());
        // A boat 1.5 blocks away already gives BOAT; one 2.5 blocks away does not.
        boat.setPosition(2, 64, 0.5);
        host.server.getWorld().getEntities().add(boat);
        assertEquals(Set.of(ExemptType.BOAT), exemptions());
        boat.addPassenger(host.player);
        assertEquals(Set.of(ExemptType.BOAT, ExemptType.VEHICLE), exemptions());
        host.player.leaveVehicle();
        boat.setPosition(3, 64, 0.5);
        assertEquals(Set.of(), exemptions());

        host.player.setFlying(true);
        host.player.setGameMode(GameMode.SPECTATOR);
        assertEquals(Set.of(ExemptType.FLIGHT, ExemptType.SPECTATOR), exemptions());
        host.player.setFlying(false);
        host.player.setGameMode(GameMode.SURVIVAL);

        // Digging exempts AUTOCLICKER from start until cancel.
        host.receive(PacketType.Play.Client.PLAYER_DIGGING, new WrapperPlayClientPlayerDigging(DiggingAction.START_DIGGING), 0);
        assertEquals(Set.of(ExemptType.AUTOCLICKER), exemptions());
        host.receive(PacketType.Play.Client.PLAYER_DIGGING, new WrapperPlayClientPlayerDigging(DiggingAction.CANCELLED_DIGGING), 0);
        assertEquals(Set.of(), exemptions());

        // A flying packet 10 ms after the last gives FAST; the next one at 50 ms clears it.
        host.receive(PacketType.Play.Client.PLAYER_FLYING, null, 10);
        assertEquals(Set.of(ExemptType.FAST), exemptions());
        host.receive(PacketType.Play.Client.PLAYER_FLYING, null, 50);

        // A server position packet gives SERVER_POSITION, and the teleport adds TELEPORT and its
        // cause.
        host.server.send(host.player, PacketType.Play.Server.PLAYER_POSITION_AND_LOOK);
        assertEquals(Set.of(ExemptType.SERVER_POSITION), exemptions());
        host.server.getPluginManager().callEvent(new PlayerTeleportEvent(host.player, TeleportCause.ENDER_PEARL));
        assertEquals(Set.of(ExemptType.SERVER_POSITION, ExemptType.TELEPORT, ExemptType.ENDER_PEARL), exemptions());
        for (int tick = 0; tick < 5; tick++) {
            host.move(0.5, 64, 0.5);
        }
        // After five moves only ENDER_PEARL remains, and it is gone within twenty.
        assertEquals(Set.of(ExemptType.ENDER_PEARL), exemptions());
        for (int tick = 0; tick < 15; tick++) {
            host.move(0.5, 64, 0.5);
        }
        assertEquals(Set.of(), exemptions());
        host.server.getPluginManager().callEvent(new PlayerTeleportEvent(host.player, TeleportCause.CHORUS_FRUIT));
        assertEquals(Set.of(ExemptType.TELEPORT, ExemptType.CHORUS_FRUIT), exemptions());
    }

    @Test
    void boatFlyIgnoresRecentVelocity() {
        Boat boat = new Boat(50, host.server.getWorld());
        boat.addPassenger(host.player);
        // A velocity event before each rise keeps Boat Fly quiet.
        for (int i = 0; i < 10; i++) {
            host.server.getPluginManager().callEvent(new PlayerVelocityEvent(host.player));
            host.vehicle(0.5, 70 + i, 0.5);
        }
        assertEquals(0, host.alerts("Boat Fly"));
    }

    // Criticals B: at most 2 in its buffer, a clean attack takes 1 away but never below 0
    @Test
    void theBufferRisesByOneAndDecaysToZero() {
        // Buffer after each attack: 1, 2, 1, 2, 1, 0, 0, 1, 2, never past 2, so the tenth attack's
        // 3 is the first alert.
        double[] ys = {64.000001, 64.000001, 64, 64.000001, 64, 64, 64, 64.000001, 64.000001};
        List<Long> alerts = new ArrayList<>();
        for (double y : ys) {
            host.move(0.5, y, 0.5);
            host.attack();
            alerts.add(host.alerts("Criticals (B)"));
        }
        assertEquals(List.of(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L), alerts);
        host.attack();
        assertEquals(1, host.alerts("Criticals (B)"));
        // Criticals B stops once it has failed twice
        for (int i = 0; i < 5; i++) {
            host.attack();
        }
        assertEquals(2, host.alerts("Criticals (B)"));
    }

    // A rising boat fails on servers from 1.9 on, unless it has no gravity on a server from 1.10 on
    private static long risingBoat(String version, boolean gravity) throws Exception {
        TestServer server = new TestServer(version);
        server.join("Steve", ClientVersion.V_1_21_4);
        Boat boat = new Boat(50, server.server.getWorld());
        boat.setGravity(gravity);
        boat.addPassenger(server.player);
        for (int i = 0; i < 20; i++) {
            server.vehicle(0.5, 70 + i * 0.1, 0.5);
        }
        return server.alerts("Boat Fly (A)");
    }

    @Test
    void boatFlyFollowsTheServerVersion() throws Exception {
        assertEquals(0, risingBoat("1.8.8-R0.1-SNAPSHOT", true));
        assertTrue(risingBoat("1.9.4-R0.1-SNAPSHOT", false) > 0);
        assertEquals(0, risingBoat("1.21.4-R0.1-SNAPSHOT", false));
    }

    @Test
    void failuresCountTowardsTheirCategoryAndTheTotal() {
        // An attack with no swing, then a move, fails Bad Packets (9), which counts as a player
        // failure.
        host.attack();
        host.move(0.5, 64, 0.5);
        PlayerData data = host.data();
        assertEquals(List.of(0, 0, 1, 0, 1), List.of(data.getCombatViolations(), data.getMovementViolations(),
                data.getPlayerViolations(), data.getAutoClickerViolations(), data.getTotalViolations()));
        // 41 swings 100 ms apart give 40 steady gaps and one auto clicker failure.
        for (int i = 0; i < 41; i++) {
            host.swing(100);
        }
        assertEquals(List.of(0, 0, 1, 1, 2), List.of(data.getCombatViolations(), data.getMovementViolations(),
                data.getPlayerViolations(), data.getAutoClickerViolations(), data.getTotalViolations()));
        // A criticals height with slow swings adds one combat failure: three attacks take the
        // buffer to 3.
        host.move(0.5, 64.000001, 0.5);
        for (int i = 0; i < 3; i++) {
            host.swing(1000);
            host.attack();
        }
        assertEquals(List.of(1, 0, 1, 1, 3), List.of(data.getCombatViolations(), data.getMovementViolations(),
                data.getPlayerViolations(), data.getAutoClickerViolations(), data.getTotalViolations()));
    }

    @Test
    void theKeyChainLinksAppendsAndOrders() {
        KeyNode first = VulcanKeys.forKey(11L);
        KeyNode second = VulcanKeys.forKey(12L);
        assertTrue(KeyChain.link(first, second) instanceof KeyChain);
        // Linking second again gives back first, not a new chain.
        assertSame(first, KeyChain.link(second, VulcanKeys.forKey(13L)));

        KeyChain head = new KeyChain();
        KeyChain tail = new KeyChain();
        List<Long> applied = new ArrayList<>();
        KeyNode last = new KeyNode() {
            public void append(KeyNode newNode) {
            }

            public long apply(long hash) {
                applied.add(hash);
                return 0;
            }

            public int[] getTable() {
                return new int[64];
            }

            public boolean isAfter(KeyNode other) {
                return false;
            }

            public void setTimestamp(long newTimestamp) {
            }
        };
        // Appending head to itself and an empty tail still lets apply reach last once, with the
        // hash unchanged.
        head.append(head);
        head.append(tail);
        head.append(last);
        head.apply(-135950172093586015L);
        assertEquals(List.of(-135950172093586015L), applied);

        assertTrue(head.isAfter(head));
        assertFalse(head.isAfter(first));
        // Between distinct chains isAfter compares identity hash codes, with equal counting as
        // after.
        assertEquals(System.identityHashCode(head) <= System.identityHashCode(tail), head.isAfter(tail));
        assertEquals(System.identityHashCode(tail) <= System.identityHashCode(head), tail.isAfter(head));
    }
}
