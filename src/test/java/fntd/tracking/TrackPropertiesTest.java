/*
 * Measures track properties on planes of known constant value and on a synthetic Gaussian spot.
 * The second test also checks that tracks lying close together get zeros in the fitted rows. The
 * result holds one row per property and one column per track.
 */
package fntd.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;

import org.junit.Test;

public class TrackPropertiesTest {

	@Test
	public void measuresEachTrackOnItsOwnPlane() {
		// 2 channels and 3 slices; each plane holds 10 * z + c
		ImageStack stack = new ImageStack(20, 20);
		for (int z = 1; z <= 3; z++) {
			for (int c = 1; c <= 2; c++) {
				FloatProcessor fp = new FloatProcessor(20, 20);
				fp.set(10 * z + c);
				stack.addSlice(fp);
			}
		}
		ImagePlus imp = new ImagePlus("planes", stack);
		// The channel loop is inside the slice loop, matching ImageJ's plane order of channel
		// fastest.
		imp.setDimensions(2, 3, 1);
		FNTDtracks tracks = new FNTDtracks(imp);
		for (int z = 0; z < 3; z++) {
			for (int c = 0; c < 2; c++) {
				// Only slices 1 and 2 get a track; slice 3 gets empty x and y arrays.
				tracks.setTracks(z, 0, c, z < 2 ? new float[][] {{10.5f}, {10.5f}} : new float[2][0]);
			}
		}

		assertEquals(1, TrackProperties.createMaskTracks(imp, tracks, 3)[1][0][1].getCount());
		double[][] properties = TrackProperties.getProperties(imp, tracks, 3, 2, false);

		// slice 3 has no tracks and adds no rows
		assertArrayEquals(new double[] {1, 1, 2, 2}, properties[0], 0);
		assertArrayEquals(new double[] {1, 2, 1, 2}, properties[2], 0);
		// The mean of each constant plane is its value 10 * z + c.
		assertArrayEquals(new double[] {11, 12, 21, 22}, properties[7], 1e-6);
	}

	@Test
	public void fitsAGaussianAndZeroesCloseTracks() {
		// a spot of height 100, sigma 2 and offset 10 at (20.5, 20.5); two tracks 2 apart elsewhere
		FloatProcessor fp = new FloatProcessor(40, 40);
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				// The exponent's divisor 8 is 2 sigma squared with sigma = 2; the spot peaks at
				// pixel 20, whose centre is 20.5.
				fp.setf(x, y, (float) (10 + 100 * Math.exp(-((x - 20) * (x - 20) + (y - 20) * (y - 20)) / 8.0)));
			}
		}
		FNTDtracks tracks = new FNTDtracks(new int[] {1, 1, 1}, new int[] {1, 2, 3}, new double[] {20.5, 5.5, 7.5},
				new double[] {20.5, 5.5, 5.5});

		double[][] properties = TrackProperties.getProperties(new ImagePlus("spot", fp), tracks, 6, 3, true);

		// Row 9 is the peak, offset 10 plus height 100, and row 10 is the offset.
		assertEquals(110, properties[9][0], 1e-3);
		assertEquals(10, properties[10][0], 0.1);
		// 100 * 0.125 / pi equals 100 / (2 pi * 2 * 2), about 3.98.
		assertEquals(100 * 0.125 / Math.PI, properties[11][0], 0.05);
		assertEquals(2, properties[12][0], 0.02);
		// the 4 pixels of a radius of 1 still fit sigma 2
		assertEquals(2, TrackProperties.getProperties(new ImagePlus("spot", fp), tracks, 1, 3, true)[12][0], 0.02);
		// Tracks 2 and 3 lie 2 pixels apart, and their rows 6 to 12 hold 0.
		for (int row = 6; row < 13; row++) {
			assertArrayEquals(new double[] {0, 0}, new double[] {properties[row][1], properties[row][2]}, 0);
		}
	}
}
