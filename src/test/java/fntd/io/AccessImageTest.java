/*
 * Tests AccessImage on small synthetic images: size and pixel reads, 32-bit arithmetic, building a
 * hyperstack from a flat value array, and choosing a sub-hyperstack. The hyperstack helper feeds
 * two of the tests, and each test builds its own images, so the tests share no state.
 */
package fntd.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fntd.StandardOutput;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import org.junit.Test;

public class AccessImageTest {

   /** 2 channels, 3 slices and 2 frames of 3 x 2 planes; pixel (x, y) of stack plane i holds 10 * i + 3 * y + x. */
   private static ImagePlus hyperstack() {
      ImageStack stack = new ImageStack(3, 2);
      for (int i = 1; i <= 12; i ++) {
         ByteProcessor bp = new ByteProcessor(3, 2);
         for (int p = 0; p < 6; p ++) {
            bp.set(p, 10 * i + p);
         }
         stack.addSlice(bp);
      }
      ImagePlus imp = new ImagePlus("hyperstack", stack);
      // ImageJ orders stack planes channel fastest, then slice, then frame, so 2 channels, 3
      // slices and 2 frames account for the 12 planes added above.
      imp.setDimensions(2, 3, 2);
      return(imp);
   }

   @Test
   public void getsSizesAndPixelsOfSelectedPlanes() {
      ImagePlus imp = hyperstack();

      // Slices (3) come third here, where ImagePlus.getDimensions puts channels third.
      assertArrayEquals(new int[] {3, 2, 3, 2, 2}, AccessImage.getSizes(imp));
      // channel 1, slice 2, frame 1 is stack plane 3
      assertArrayEquals(new double[] {30, 31, 32, 33, 34, 35},
            AccessImage.getPixels(imp, new int[] {2}, new int[] {1}, new int[] {1}), 0);
   }

   @Test
   public void calculatesIn32BitAndLeavesTheInputs() {
      // two planes of 250 and 251
      ImageStack stack = ImageStack.create(2, 2, 2, 8);
      stack.getProcessor(1).set(250);
      stack.getProcessor(2).set(251);
      ImagePlus a = new ImagePlus("a", stack);
      ImageStack two = ImageStack.create(2, 2, 2, 8);
      two.getProcessor(1).set(2);
      two.getProcessor(2).set(2);

      // 250 + 10 exceeds the 8-bit range, so the result is only 260 because it is a 32-bit image.
      ImagePlus sum = AccessImage.add(a, 10);
      // Subtracting 245 leaves 5 and 6, and dividing by the planes of 2 gives 2.5 and 3.
      ImagePlus quotient = AccessImage.divide(AccessImage.subtract(a, 245), new ImagePlus("b", two));

      assertEquals(ImagePlus.GRAY32, sum.getType());
      assertEquals(260, sum.getProcessor().getf(1, 1), 0);
      assertEquals(2.5, quotient.getProcessor().getf(0, 0), 0);
      // The 8-bit input still holds 250 after all three operations.
      assertEquals(250, a.getProcessor().get(1, 1));
      // every plane is computed
      assertEquals(261, sum.getStack().getProcessor(2).getf(1, 1), 0);
      assertEquals(2, quotient.getStackSize());
      assertEquals(3, quotient.getStack().getProcessor(2).getf(0, 0), 0);
   }

   @Test
   public void turnsValuesIntoAHyperstack() {
      // The values fill the planes in order, two pixels each, so plane 4 holds 7 and 8, and 8 sits
      // at x = 1.
      ImagePlus imp = AccessImage.asImagePlus("values", new double[] {1, 2, 3, 4, 5, 6, 7, 8}, 2, 1, 1, 2, 2);

      assertArrayEquals(new int[] {2, 1, 2, 1, 2}, imp.getDimensions());
      assertEquals(ImagePlus.GRAY32, imp.getType());
      // channel 2 of frame 2 is the fourth plane
      assertEquals(8, imp.getStack().getProcessor(4).getf(1, 0), 0);
   }

   @Test
   public void keepsSelectedPlanesInSourceOrder() {
      ImagePlus imp = hyperstack();

      // The result has 2 frames although {0} was passed, so 0 selects every frame; channel 2 of
      // plane (c, z, t) is at index c + 2(z - 1) + 6(t - 1) = 2, 6, 8, 12.
      ImagePlus sub = AccessImage.getSubHyperStack(imp, new int[] {3, 1}, new int[] {0}, new int[] {2});

      assertArrayEquals(new int[] {3, 2, 1, 2, 2}, sub.getDimensions());
      // channel 2 of slices 1 and 3 in frame 1, then in frame 2: stack planes 2, 6, 8, 12
      double[] firstPixels = new double[4];
      for (int i = 0; i < 4; i ++) {
         firstPixels[i] = sub.getStack().getProcessor(i + 1).get(0);
      }
      assertArrayEquals(new double[] {20, 60, 80, 120}, firstPixels, 0);

      // Slice 4 does not exist, so the method prints a message and returns the input itself.
      String printed = StandardOutput.of(() ->
            assertSame(imp, AccessImage.getSubHyperStack(imp, new int[] {4}, new int[] {0}, new int[] {0})));
      assertEquals("Subscripts for slices out of bounds.\n", printed);
   }
}
