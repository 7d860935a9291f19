package me.frep.vulcan.spigot;

import java.util.Collection;

// Population statistics over a collection of numbers; the key each caller passes sits beside the values
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Reads values from args[0], while the variance and skewness read args[1].
     */
    public static double getAverage(Object[] args) {
        return average((Collection<?>) args[0]);
    }

    public static double getStandardDeviation(Object[] args) {
        // Values {2, 4} have mean 3, variance 1 and deviation 1.
        return Math.sqrt(getVariance(args));
    }

    public static double getVariance(Object[] args) {
        return centralMoment((Collection<?>) args[1], 2);
    }

    public static double getSkewness(Object[] args) {
        Collection<?> values = (Collection<?>) args[1];
        // When all values are equal this is 0/0, which gives NaN.
        return centralMoment(values, 3) / Math.pow(centralMoment(values, 2), 1.5);
    }

    // Clicks per second from the delays in milliseconds between them
    public static double getCps(Object[] args) {
        // Delays of 100 and 150 ms average 125, which gives 8.0.
        return 1000.0 / average((Collection<?>) args[0]);
    }

    public static int getDistinct(Object[] args) {
        // Counts by equals, so Long 100 and Integer 100 count as two.
        return (int) ((Collection<?>) args[0]).stream().distinct().count();
    }

    private static double average(Collection<?> values) {
        // An empty collection gives NaN instead of throwing. Non-Number elements throw
        // ClassCastException.
        return values.stream().mapToDouble(value -> ((Number) value).doubleValue()).average().orElse(Double.NaN);
    }

    private static double centralMoment(Collection<?> values, int order) {
        double average = average(values);
        return values.stream().mapToDouble(value -> Math.pow(((Number) value).doubleValue() - average, order)).average().orElse(Double.NaN);
    }
}
