/*
 * Checks FNTDtracks built from vectors and from an image: where each track is stored, how the
 * tracks are numbered, how the table is exported, and which tracks lie within a given distance of
 * another.
 */
package fntd.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import org.junit.Test;

public class FNTDtracksTest {

	@Test
	public void tablesFromVectorsKeepTheirOwnTracks() {
		// The vectors give slice, track number, x and y for each track; the getters take 0-based
		// slice, frame and channel.
		FNTDtracks first = new FNTDtracks(new int[] {1, 1}, new int[] {1, 2}, new double[] {5, 15}, new double[] {7, 17});
		FNTDtracks second = new FNTDtracks(new int[] {2}, new int[] {1}, new double[] {3}, new double[] {4});

		assertArrayEquals(new double[] {5, 15}, first.getX(0, 0, 0), 0);
		assertArrayEquals(new double[] {7, 17}, first.getY(0, 0, 0), 0);
		assertEquals(2, first.getTotalNumberOfTracks());
		// One track on slice 2 is enough to make the table two slices deep, with slice 1 empty.
		assertEquals(2, second.getNSlices());
		assertArrayEquals(new double[] {3}, second.getX(1, 0, 0), 0);
		// Rows 0 to 2 hold 1 for each track, followed by the track numbers, x and y.
		assertArrayEquals(new double[][] {{1, 1}, {1, 1}, {1, 1}, {1, 2}, {5, 15}, {7, 17}}, first.toArray());
	}

	@Test
	public void tablesFromAnImageFlagTracksWithinTheCriticalDistance() {
		ImagePlus imp = new ImagePlus("stack", new ByteProcessor(20, 20));
		FNTDtracks tracks = new FNTDtracks(imp);
		tracks.setTracks(0, 0, 0, new float[][] {{1, 4, 10}, {1, 5, 10}});

		// Tracks set from an image are numbered from 1 in the order given.
		assertArrayEquals(new double[] {1, 2, 3}, tracks.getTrackNo(0, 0, 0), 0);
		// (1, 1) and (4, 5) lie 5 apart: inside a distance of 5, not of 4.9
		assertArrayEquals(new boolean[] {true, true, false}, tracks.belowCriticalDistance(5)[0][0][0]);
		// The track at (10, 10) is far from both others, so it is never flagged.
		assertArrayEquals(new boolean[] {false, false, false}, tracks.belowCriticalDistance(4.9)[0][0][0]);
	}
}
