package co.s12e.one.utils;

import java.util.Random;

/**
 * One shared source of random numbers.
 */
public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /** A number from 0 up to, but not including, bound. */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
