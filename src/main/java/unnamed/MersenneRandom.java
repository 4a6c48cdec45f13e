/*
 * Produces pseudo-random ints for java.util.Random from a 624-word state table. setSeed fills the
 * table from the seed by repeated multiplication and leaves index at 624, so the first call to
 * next regenerates all words before any is read. Each later call tempers one word and advances
 * index. Random's public methods draw their bits through next, so they all share this state.
 */
package unnamed;

import java.util.Random;

/**
 * Mersenne Twister random number generator.
 */
public class MersenneRandom extends Random {
  private int[] state; // 624 words
  private int index;
  private int[] mag01;  // mag01[0]=0, mag01[1]=0x9908b0df

  public MersenneRandom(){
      super(4357);
      setSeed(4357);
  }
  public MersenneRandom(long seed){
      super(seed);
      setSeed(seed);
  }

  public synchronized void setSeed(long seed) {
    // Seeds the generator.
    super.setSeed(seed);
    state = new int[624];
    state[0] = (int) seed;
    for( index = 1; index < 624; index++ ) {
        state[index] = 69069 * state[index-1];
    }
    mag01 = new int[2];
    mag01[0] = 0x0000;
    mag01[1] = 0x9908b0df;
  }

  public synchronized int next(int bits) {
      // The master next method
      int y;

      // Generate 624 32-bit ints at a time
      if( index >= 624 ) {
          int kk;
          for( kk = 0; kk < 624-397; kk++ ) {
              y = (state[kk]&0x80000000)|(state[kk+1]&0x7fffffff);
              state[kk] = state[kk+397] ^ (y >>> 1) ^ mag01[y&0x1];
          }
          for( ; kk < 623; kk++ ) {
              y = (state[kk]&0x80000000)|(state[kk+1]&0x7fffffff);
              state[kk] = state[kk-(624-397)] ^ (y >>> 1) ^ mag01[y&0x1];
          }
          y = (state[623]&0x80000000)|(state[0]&0x7fffffff);
          state[623] = state[396] ^ (y >>> 1) ^ mag01[y&0x1];
          index = 0;
      }

      /* Temper */
      y = state[index++];
      y = y ^ (y >>> 11);
      y = y ^ ((y << 7) & 0x9d2c5680); // TMASKB=0x9d2c5680
      y = y ^ ((y << 15) & 0xefc60000); // TMASKC=0xefc60000
      y = y ^ (y >>> 18);

      // The unsigned shift keeps the top bits of the tempered word; bits = 32 shifts by 0 and
      // returns the whole word.
      return (y >>> (32 - bits));
  }
}
