/*
 * Checks that StackOperations tiles a series of slices into mosaic planes and joins images into
 * one stack, and that joining images of different sizes gives null. The helper builds stacks whose
 * slice i is filled with i, so each pixel shows which input slice it came from.
 */
package fntd.stacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import org.junit.Test;

public class StackOperationsTest {

	/** n slices of 2 x 2 pixels; slice i holds the value i. */
	private static ImagePlus slices(int n) {
		ImageStack stack = new ImageStack(2, 2);
		for (int i = 1; i <= n; i++) {
			ByteProcessor bp = new ByteProcessor(2, 2);
			bp.set(i);
			stack.addSlice(bp);
		}
		return new ImagePlus("slices", stack);
	}

	@Test
	public void tilesSlicesIntoMosaics() {
		// 2 by 2 tiles of 2 z planes: input slices run z fastest, then tile x, then tile y
		ImagePlus tiled = StackOperations.tiling(2, 2, 2, 1, 2, 2, slices(8));

		assertEquals(2, tiled.getStackSize());
		assertEquals(4, tiled.getWidth());
		// z runs fastest, so plane 1 takes the odd input slices and plane 2 the even ones, in tile
		// order top left, top right, bottom left, bottom right.
		int[][] expected = {{1, 3, 5, 7}, {2, 4, 6, 8}};
		for (int z = 0; z < 2; z++) {
			// The four pixels checked lie in the four 2 x 2 tiles of the 4 x 4 plane, one per
			// tile.
			assertEquals(expected[z][0], tiled.getStack().getProcessor(z + 1).getf(0, 0), 0);
			assertEquals(expected[z][1], tiled.getStack().getProcessor(z + 1).getf(3, 1), 0);
			assertEquals(expected[z][2], tiled.getStack().getProcessor(z + 1).getf(1, 2), 0);
			assertEquals(expected[z][3], tiled.getStack().getProcessor(z + 1).getf(2, 3), 0);
		}
	}

	@Test
	public void stacksImagesOfOneSize() {
		ImagePlus stack = StackOperations.imagesToStack(new ImagePlus[] {slices(2), slices(1)});

		assertEquals(3, stack.getStackSize());
		assertEquals(1, stack.getStack().getProcessor(3).get(0, 0));
		// A 3 x 2 image cannot join 2 x 2 slices, so null is returned.
		assertNull(StackOperations.imagesToStack(new ImagePlus[] {slices(1), new ImagePlus("big", new ByteProcessor(3, 2))}));
	}
}
