package me.frep.vulcan.spigot;

/**
 * Holds only static helpers; the private constructor keeps instances from being made.
 */
final class VulcanStrings {

    private VulcanStrings() {
    }

    // Decodes nothing: the key as text, never null
    static String decrypt(final long key) {
        return Long.toString(key);
    }
}
