package ac.vulcan.anticheat;

/**
 * A holder for one static value. It has no instances.
 */
public final class VulcanFlow {

    // Nothing sets a flow key, so the checks and tasks take their regular path
    private static String flowKey;

    private VulcanFlow() {
    }

    public static String getFlowKey() {
        return flowKey;
    }
}
