package renbera.javacr.server.math;

/**
 * The LogicMersenneTwisterRandom class.
 */
public class LogicMersenneTwisterRandom {

    /**
     * Size of the state table; the read index ix wraps at this count.
     */
    public final int SEED_COUNT = 624;

    private final int[] seeds = new int[SEED_COUNT];

    /**
     * Read position in seeds. Whenever it is 0, including the first call, the whole table is
     * regenerated before reading.
     */
    private int ix;

    /**
     * Initializes a new instance of the <see cref="LogicMersenneTwisterRandom"/> class.
     */
    public LogicMersenneTwisterRandom() {
        this(324876476);
    }

    /**
     * Initializes a new instance of the <see cref="LogicMersenneTwisterRandom"/> class.
     */
    public LogicMersenneTwisterRandom(int seed) {
        this.seeds[0] = seed;

        // Each entry is derived only from the previous one, so the same seed always yields the
        // same table.
        for (int i = 1; i < SEED_COUNT; i++) {
            seed = (1812433253 * (seed ^ (seed >> 30)) + 1812433253);
            this.seeds[i] = seed;
        }
    }

    /**
     * Regenerates the seed table.
     */
    public void generate() {
        int i = 1;
        int j = 0;

        // Runs SEED_COUNT times. i % length wraps the last step back to entry 0, and (i + 396) %
        // length wraps the partner entry past the end.
        while (i <= SEED_COUNT) {
            int temp = (this.seeds[i % this.seeds.length] & 0x7fffffff) + (this.seeds[j] & 0x80000000);
            int value = (temp >> 1) ^ this.seeds[(i + 396) % this.seeds.length];

            if ((temp & 1) == 1) {
                value ^= 0x9908b0df;
            }

            this.seeds[j] = value;
            i++;j++;
        }
    }

    /**
     * Generate next random number.
     */
    public int nextInt() {
        if (this.ix == 0) {
            this.generate();
        }

        int seed = this.seeds[this.ix];
        this.ix = (this.ix + 1) % SEED_COUNT;

        seed ^= (seed >> 11);
        seed = seed ^ ((seed << 7) & 0x9d2c5680) ^ ((seed ^ ((seed << 7) & 0x9d2c5680)) << 15) & 0xefc60000 ^ ((seed ^ ((seed << 7) & 0x9d2c5680)) ^ ((seed ^ ((seed << 7) & 0x9d2c5680)) << 15) & 0xefc60000) >> 18;

        return seed;
    }

    /**
     * Gets random number from 0 (inclusive) to max (exclusive).
     */
    public int rand(int max) {
        // max must be positive; 0 throws ArithmeticException from the remainder.
        int rnd = this.nextInt();

        if (rnd < 0) {
            rnd = -rnd;
        }

        return rnd % max;
    }

}
