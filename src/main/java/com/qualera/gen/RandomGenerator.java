/*
 * Produces pseudo-random doubles and ints from two 32-bit states. nextState multiplies each
 * state's low 16 bits, adds its high 16 bits, then combines the two states. The seeds are static
 * fields, so every instance shares one pair and each new generator reseeds them all. nextDouble
 * maps a state into the open interval (0, 1), and nextIntInRange scales that into an integer
 * range.
 */
package com.qualera.gen;

public class RandomGenerator {

    public static long seedA = 45656L;
    public static long seedB = 62568L;
    /**
     * 2^32; each state and the combined result is brought below it by subtracting it once.
     */
    private static long modulus = (long)Math.pow(2, 32);

    public RandomGenerator(long seedA, long seedB) {
        this.seedA = seedA;
        this.seedB = seedB;
    }

    private long nextState() {
        seedA = (seedA & 65535) * 36969 + (seedA >>> 16);
        if (seedA >= modulus)
            seedA = seedA - modulus;

        seedB = (seedB & 65535) * 18000 + (seedB >>> 16);
        if (seedB >= modulus)
            seedB = seedB - modulus;

        // Combines seedA's low 16 bits, shifted up 16, with seedB.
        long state = (lowBits(seedA, 16) + seedB);
        if (state >= modulus)
            state = state - modulus;
        return state;
    }

    /**
     * Repeats padChar until the length reaches maxLen, e.g. pad("7", "0", 3, true) gives "007".
     * Strings already at or past maxLen come back unchanged.
     */
    public static String pad(String num, String padChar, int maxLen, boolean before) {
        String s = num;
        int needed = maxLen - s.length();
        if (needed <= 0)
            return s;
        for (int i = 0; i < needed; i++) {
            if (before)
                s = padChar + s;
            else
                s = s + padChar;
        }
        return s;
    }

    /**
     * Shifts the low bits up through strings. For numBits 16 and value 0x12345, the 32-digit
     * binary loses its top 16 digits, leaving 0x2345, and refilling with zeros on the right gives
     * 0x23450000.
     */
    private static long lowBits(long value, int numBits) {
        String unpadded = Long.toBinaryString(value);
        String padded = pad(unpadded, "0", 32, true);
        String truncated = padded.substring(numBits);

        long justLowBits = Long.valueOf(pad(truncated, "0", 32, false), 2);
        return justLowBits;
    }

    /**
     * lower is inclusive and upper exclusive because nextDouble stays inside (0, 1): for 1 and 7,
     * floor(6 * d) + 1 yields 1 through 6.
     */
    public int nextIntInRange(int lower, int upper) {
        return (int) Math.floor((upper - lower) * nextDouble()) + lower;
    }

    public double nextDouble() {
        //called in nextIntInRange()
        double nextState = nextState();
        //adds 1 to top and bottom to go from [0, 2^32-1] to (0, 2^32)
        //now within bounds where not inclusive
        return (nextState + 1) / (Math.pow(2, 32) + 2);
    }}
