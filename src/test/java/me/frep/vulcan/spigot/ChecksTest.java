package me.frep.vulcan.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;

import java.util.function.IntToLongFunction;
import java.util.function.IntSupplier;

import org.bukkit.Material;
import org.bukkit.entity.Boat;
import org.junit.jupiter.api.Test;

// Each check fails on a steady cheating input and stays quiet on a legitimate one
class ChecksTest {

    /**
     * JUnit makes one instance per test method, so each test gets its own server, players and
     * alerts.
     */
    private final TestServer host = new TestServer();

    ChecksTest() throws Exception {
    }

    /**
     * 201 swings give 200 intervals; the i-th swing comes delay(i) ms after the previous one.
     */
    private long clicks(String name, IntToLongFunction delay, String check) {
        host.join(name, ClientVersion.V_1_21_4);
        for (int i = 0; i < 201; i++) {
            host.swing(delay.applyAsLong(i));
        }
        return host.alerts(check);
    }

    @Test
    void autoClickerB() {
        // A steady 100 ms between clicks, ten a second, is the cheating input.
        assertTrue(clicks("Cheater", i -> 100, "Auto Clicker (B)") > 0);
        assertEquals(0, clicks("Human", i -> i % 2 == 0 ? 50 : 500, "Auto Clicker (B)"));
        // two samples of uneven clicks between two steady ones take the buffer back down
        assertEquals(0, clicks("Mixed", i -> (i - 1) / 50 % 3 == 0 ? 100 : i % 2 == 0 ? 50 : 500, "Auto Clicker (B)"));
    }

    @Test
    void autoClickerC() {
        assertTrue(clicks("Cheater", i -> 100, "Auto Clicker (C)") > 0);
        // Alternating 100 and 140 ms is uneven enough to stay quiet here.
        assertEquals(0, clicks("Human", i -> i % 2 == 0 ? 100 : 140, "Auto Clicker (C)"));
    }

    @Test
    void autoClickerD() {
        // Every tenth click 50 ms early flags, while every tenth 300 ms late does not.
        assertTrue(clicks("Cheater", i -> i % 10 == 0 ? 50 : 100, "Auto Clicker (D)") > 0);
        assertEquals(0, clicks("Human", i -> i % 10 == 0 ? 300 : 100, "Auto Clicker (D)"));
    }

    @Test
    void autoClickerE() {
        assertTrue(clicks("Cheater", i -> 100, "Auto Clicker (E)") > 0);
        assertEquals(0, clicks("Human", i -> i % 2 == 0 ? 50 : 500, "Auto Clicker (E)"));
    }

    @Test
    void autoClickerF() {
        assertTrue(clicks("Cheater", i -> 100, "Auto Clicker (F)") > 0);
        // Precedence gives 50 + (i * 37) % 400, e.g. i = 1 gives 87 and i = 11 gives 57.
        assertEquals(0, clicks("Human", i -> 50 + i * 37 % 400, "Auto Clicker (F)"));
    }

    /**
     * Stands at height y, then sends five swing-and-attack pairs 50 ms apart.
     */
    private long criticals(String name, double y) {
        host.join(name, ClientVersion.V_1_21_4);
        host.move(0.5, y, 0.5);
        for (int i = 0; i < 5; i++) {
            host.swing(50);
            host.attack();
        }
        return host.alerts("Criticals (B)");
    }

    @Test
    void criticalsB() {
        // 64.000001 sits a hair above the block top; 64.0 stands exactly on it.
        assertTrue(criticals("Cheater", 64.000001) > 0);
        assertEquals(0, criticals("Human", 64.0));
        // A slab at the player's block makes the same raised height legitimate.
        host.server.getWorld().getBlockAt(0, 64, 0).setType(Material.STONE_SLAB);
        assertEquals(0, criticals("OnSlab", 64.000001));
    }

    // Swings and attacks with the given number of client ticks before each
    private long killAuraJ(String name, ClientVersion version, IntSupplier ticks) {
        host.join(name, version);
        for (int i = 0; i < 100; i++) {
            int gap = ticks.getAsInt();
            for (int tick = 0; tick < gap; tick++) {
                if (version.isOlderThan(ClientVersion.V_1_21_2)) {
                    // Clients older than 1.21.2 mark each tick with a flying packet 50 ms apart.
                    host.receive(PacketType.Play.Client.PLAYER_FLYING, null, 50);
                } else {
                    host.tick();
                }
            }
            host.swing(0);
            host.attack();
        }
        return host.alerts("Kill Aura (J)");
    }

    @Test
    void killAuraJ() {
        assertTrue(killAuraJ("Cheater", ClientVersion.V_1_21_4, () -> 2) > 0);
        int[] count = {0};
        // count[0]++ % 2 alternates 0 and 1, so the gaps run 2, 3, 2, 3 ticks.
        assertEquals(0, killAuraJ("Human", ClientVersion.V_1_21_4, () -> 2 + count[0]++ % 2));
        // Before 1.21.2 a client's flying packet is its tick
        assertTrue(killAuraJ("OldClient", ClientVersion.V_1_20_4, () -> 2) > 0);
    }

    /**
     * Waits with real sleeps while the host clock gains nothing, so this check times by wall
     * clock; about 2 s per call.
     */
    private long killAuraK(String name, IntToLongFunction delay) throws InterruptedException {
        host.join(name, ClientVersion.V_1_21_4);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(delay.applyAsLong(i));
            host.swing(0);
            host.attack();
        }
        return host.alerts("Kill Aura (K)");
    }

    @Test
    void killAuraK() throws InterruptedException {
        assertTrue(killAuraK("Cheater", i -> 100) > 0);
        assertEquals(0, killAuraK("Human", i -> i % 2 == 0 ? 20 : 150));
    }

    private void ride(String name, double y) {
        host.join(name, ClientVersion.V_1_21_4);
        // The id grows with each boat added, so several rides in one test get distinct ids.
        Boat boat = new Boat(host.server.getWorld().getEntities().size() + 100, host.server.getWorld());
        host.server.getWorld().getEntities().add(boat);
        boat.addPassenger(host.player);
        for (int i = 0; i < 20; i++) {
            // Rises 0.1 per vehicle packet from y, 20 packets 50 ms apart.
            host.vehicle(0.5, y + i * 0.1, 0.5);
        }
    }

    @Test
    void boatFlyAFailsAndDismountsOnTheNextTick() {
        ride("Cheater", 70);
        assertTrue(host.alerts("Boat Fly (A)") > 0);
        // The dismount waits for the next server tick, not the packet itself.
        assertNotNull(host.player.getVehicle());
        host.server.tick();
        assertNull(host.player.getVehicle());

        // Water below lets the boat rise from 63.2 without failing, and the player stays mounted.
        for (int y = 60; y < 64; y++) {
            host.server.getWorld().getBlockAt(0, y, 0).setType(Material.WATER);
        }
        ride("Floating", 63.2);
        assertEquals(0, host.alerts("Boat Fly (A)"));
        host.server.tick();
        assertNotNull(host.player.getVehicle());
    }

    private long attackThenMove(String name, ClientVersion version, boolean swing) {
        host.join(name, version);
        for (int i = 0; i < 3; i++) {
            if (swing) {
                host.swing(10);
            }
            host.attack();
            host.move(0.5, 64, 0.5);
        }
        return host.alerts("Bad Packets (9)");
    }

    @Test
    void badPackets9() {
        // Each attack without a swing fails once: three rounds, three alerts; 1.20.4 clients are
        // not checked.
        assertEquals(3, attackThenMove("Cheater", ClientVersion.V_1_21_4, false));
        assertEquals(0, attackThenMove("Human", ClientVersion.V_1_21_4, true));
        assertEquals(0, attackThenMove("OldClient", ClientVersion.V_1_20_4, false));
    }

    // Quiet while the player's violations of its kind stay at most Config's maximum, one failure past it
    private void improbable(String check, IntSupplier violations, int max, Runnable cheat, Runnable trigger) {
        while (violations.getAsInt() <= max) {
            assertEquals(0, host.alerts("Improbable (" + check + ")"));
            cheat.run();
        }
        // The trigger's failure brings exactly one alert, not one per earlier failure.
        trigger.run();
        assertEquals(1, host.alerts("Improbable (" + check + ")"));
    }

    private void attackWithoutSwing() {
        host.attack();
        host.move(0.5, 64, 0.5);
    }

    @Test
    void improbableA() {
        host.join("Cheater", ClientVersion.V_1_21_4);
        // Two ticks before each swing and attack repeat the Kill Aura J cheating pattern.
        improbable("A", () -> host.data().getCombatViolations(), Config.maxCombatViolations, () -> {
            host.tick();
            host.tick();
            host.swing(0);
            host.attack();
        }, host::attack);
    }

    @Test
    void improbableB() {
        ride("Cheater", 70);
        double[] y = {72};
        // The boat climbs 0.1 per packet from 72; the trigger moves the player itself at that
        // height.
        improbable("B", () -> host.data().getMovementViolations(), Config.maxMovementViolations,
                () -> host.vehicle(0.5, y[0] += 0.1, 0.5), () -> host.move(0.5, y[0], 0.5));
    }

    @Test
    void improbableC() {
        host.join("Cheater", ClientVersion.V_1_21_4);
        improbable("C", () -> host.data().getPlayerViolations(), Config.maxPlayerViolations,
                this::attackWithoutSwing, () -> host.move(0.5, 64, 0.5));
    }

    @Test
    void improbableD() {
        host.join("Cheater", ClientVersion.V_1_21_4);
        // Steady 100 ms swings feed the auto clicker tally.
        improbable("D", () -> host.data().getAutoClickerViolations(), Config.maxAutoClickerViolations,
                () -> host.swing(100), () -> host.swing(100));
    }

    @Test
    void improbableE() {
        host.join("Cheater", ClientVersion.V_1_21_4);
        // E counts the total, so any kind of failure feeds it; here, attacks without a swing.
        improbable("E", () -> host.data().getTotalViolations(), Config.maxTotalViolations,
                this::attackWithoutSwing, host::tick);
    }
}
