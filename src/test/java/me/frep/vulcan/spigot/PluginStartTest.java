package me.frep.vulcan.spigot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.github.retrooper.packetevents.protocol.player.ClientVersion;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PluginStartTest {

    @Test
    void theHostStartsThePluginWhichKeepsEachPlayerWithAllChecksUntilQuit() throws Exception {
        TestServer host = new TestServer();
        // Loading the plugin makes it Vulcan.INSTANCE, from which every check reads its settings.
        assertSame(host.plugin, Vulcan.INSTANCE);
        host.join("Steve", ClientVersion.V_1_21_4);
        Set<String> checks = host.data().getChecks().stream().map(check -> check.getClass().getSimpleName()).collect(Collectors.toSet());
        // The size is checked too, since two checks of one class would collapse into one name in
        // the set.
        assertEquals(15, host.data().getChecks().size());
        assertEquals(Set.of("AutoClickerB", "AutoClickerC", "AutoClickerD", "AutoClickerE", "AutoClickerF", "CriticalsB",
                "KillAuraJ", "KillAuraK", "BoatFlyA", "BadPackets9", "ImprobableA", "ImprobableB", "ImprobableC",
                "ImprobableD", "ImprobableE"), checks);

        host.server.quit(host.player);
        // Quitting drops the player's data, so data() then gives null.
        assertNull(host.data());
    }

    @Test
    void theStartFillsAndLinksTheKeyTables() throws Exception {
        // Starting the plugin alone fills this table; no player needs to join.
        new TestServer();
        assertArrayEquals(new int[]{-20, -45, -54, -49, -46, -21, -21, -32, -55, -35, -45, -26, -50, -3, -14, -14, 3, -14,
                -33, -17, 20, -12, -2, -2, 2, 2, 21, 21, 14, 14, -17, 14, -27, 12, -4, -25, 17, 26, 4, 32, -5, -17, -1, 1, 35,
                5, 45, 17, -5, -12, 46, 33, 49, 5, -3, 45, 54, 3, 17, 27, 25, 12, 50, 55},
                VulcanTableStore.get(-2705939919819130534L).values());

        long key = -135950172093586015L;
        // The key's registered node and a fresh KeyChain must map it to the same value.
        assertEquals(2758360010060914102L, KeyRegistry.lookup(key).apply(key));
        assertEquals(2758360010060914102L, new KeyChain().apply(key));
        assertArrayEquals(new int[]{-63, -13, -53, -13, -13, -10, -32, -28, -11, -3, -32, -9, 3, -41, 13, 10, 13, 13, -5, 11,
                9, -13, -28, 5, -37, -11, -2, -20, 2, -4, -29, -1, 1, 4, 13, 28, 11, -6, 32, -21, -9, -10, 32, 6, -13, -1, 1,
                20, -4, 9, 28, 10, 4, -5, 41, 53, -6, 13, 5, 29, 21, 37, 6, 63}, VulcanTableStore.get(key).values());
    }
}
