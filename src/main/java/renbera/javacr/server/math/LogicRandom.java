package renbera.javacr.server.math;

import java.util.Random;

/**
 * The LogicRandom class.
 */
public class LogicRandom extends Random {

    /**
     * Only reported by getRandomSeed; the inherited Random is constructed without it.
     */
    private int seed;

    /**
     * Initializes a new instance of the <see cref="LogicRandom"/> class.
     */
    public LogicRandom() {
        this.seed = -237100689;
    }

    /**
     * Gets the current random seed.
     */
    public int getRandomSeed() {
        return this.seed;
    }

    /**
     * Gets random int between 0 and max.
     */
    public int rand(int max) {
        // A non-positive max returns 0 instead of letting Random throw.
        return max > 0 ? this.nextInt(max) : 0;
    }

    /**
     * Gets random int between min and max.
     */
    public int rand(int min, int max) {
        // Both bounds are inclusive: min 3 and max 5 give range 3 and results 3 to 5. An empty or
        // inverted range returns min.
        int range = max + 1 - min;
        return (range > 0 ? this.nextInt(range) : 0) + min;
    }

}
