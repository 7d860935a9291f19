/*
 * Reports a player whose combat violation count, read from the shared PlayerData, is above
 * Config.maxCombatViolations. It acts only on entity-interact packets whose action is an attack.
 * The lastFlag timestamp on each check instance allows at most one report per 60000 ms. The prefix
 * built in the static block is joined with the count to form the message passed to fail.
 */
package me.frep.vulcan.spigot.check.impl.player.improbable;

import ac.vulcan.anticheat.VulcanFlow;

import com.github.retrooper.packetevents.event.PacketEvent;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import me.frep.vulcan.spigot.Config;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.api.CheckInfo;

@CheckInfo(name = "Improbable", type = 'A', complexType = "Combat", description = "Too many combined combat violations.")
public class ImprobableA extends AbstractCheck
{
    /**
     * Milliseconds of the last pass that got past the early returns; it starts at 0, so the first
     * packet sees a huge elapsed time and is not held back.
     */
    private long lastFlag;
    private static final String INFO;
    
    public ImprobableA(final PlayerData data) {
        super(data);
    }
    
    @Override
    public void handlePacket(final Object... array) {
        // The first argument's sign selects branches below, and it is XORed before each helper
        // call; the second argument is the packet event.
        final long key = (long)array[0];
        final PacketEvent event = (PacketEvent)array[1];
        final String flow = VulcanFlow.getFlowKey();
        if (flow == null && !this.isInteractPacket(new Object[] { event, key ^ 0x30e96c572c1eL })) {
            return;
        }
        final WrapperPlayClientInteractEntity wrapper = this.data.getInteractWrapper(new Object[0]);
        // Only attack actions count, so other interact actions end the pass when key is positive.
        if (key > 0L && wrapper.getAction() != WrapperPlayClientInteractEntity.InteractAction.ATTACK) {
            return;
        }
        final long elapsed = System.currentTimeMillis() - this.lastFlag;
        if (flow == null) {
            // Example: a report at t=0 and a packet at t=30000 give an elapsed time of 30000,
            // which is below 60000, so nothing is reported until the minute is up.
            if (elapsed < 60000L && key > 0L) {
                return;
            }
            final int violations = this.data.getCombatViolations();
            // The count must be strictly greater than the limit: with a limit of 10, 10 violations
            // pass and 11 are reported.
            if (violations <= Config.maxCombatViolations) {
                return;
            }
            this.fail(new Object[] { ImprobableA.INFO + violations, key ^ 0x7d2d15106015L });
        }
        this.lastFlag = System.currentTimeMillis();
    }
    
    @Override
    public void handleEvent(final Object... array) {
    }
    
    // Decodes the prefix of the flag message.
    static {
        final char[] chars = "".toCharArray();
        final int[] table = { 19, 107, 111, 114, 27, 110, 48 };
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (95 ^ table[i % 7]));
        }
        INFO = new String(chars).intern();
    }
}
