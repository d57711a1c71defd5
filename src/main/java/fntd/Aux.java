/*
 * Builds integer ranges and finds the smallest and largest entry of an integer array; the methods
 * share no state.
 */
package fntd;

/**
 * Small helpers on integer vectors.
 */
public class Aux {

   /**
    * Returns the sequence from, from + 1, ..., to.
    */
   public static int[] getSequence(int from, int to) {
      // The size is to - from + 1, so getSequence(3, 5) gives {3, 4, 5}; to below from makes the
      // size negative and the array creation throws.
      int[] sequence = new int[to - from + 1];
      for (int i = 0; i < sequence.length; i ++) {
         sequence[i] = from + i;
      }
      return(sequence);
   }

   public static int getMin(int[] values) {
      // The array must hold at least one element.
      int min = values[0];
      for (int i = 1; i < values.length; i ++) {
         min = Math.min(min, values[i]);
      }
      return(min);
   }

   public static int getMax(int[] values) {
      int max = values[0];
      for (int i = 1; i < values.length; i ++) {
         max = Math.max(max, values[i]);
      }
      return(max);
   }
}
