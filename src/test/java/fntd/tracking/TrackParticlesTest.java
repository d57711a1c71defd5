package fntd.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;

import java.util.Random;

import org.junit.Test;

public class TrackParticlesTest {

	/** A 64 x 64 plane: dim noisy background and Gaussian spots (x, y, height) centred on pixels. */
	static FloatProcessor plane(double[][] spots) {
		Random random = new Random(7);
		FloatProcessor fp = new FloatProcessor(64, 64);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				double v = 10 + random.nextDouble();
				for (double[] s : spots) {
					v += s[2] * Math.exp(-((x - s[0]) * (x - s[0]) + (y - s[1]) * (y - s[1])) / (2 * 1.5 * 1.5));
				}
				fp.setf(x, y, (float) v);
			}
		}
		return fp;
	}

	static final double[][] SPOTS = {{12, 14, 100}, {45, 20, 100}, {30, 50, 100}};

	@Test
	public void findsEachSpotOnceInEveryPlane() {
		ImageStack stack = new ImageStack(64, 64);
		stack.addSlice(plane(SPOTS));
		stack.addSlice(plane(new double[][] {{40, 40, 100}, {10, 30, 100}, {50, 8, 100}, {20, 55, 100}}));
		stack.addSlice(plane(new double[0][]));
		double[][] expected = {{12.5, 45.5, 30.5}, {50.5, 10.5, 40.5, 20.5}, {}};
		double[][] expectedY = {{14.5, 20.5, 50.5}, {8.5, 30.5, 40.5, 55.5}, {}};

		FNTDtracks tracks = TrackParticles.getParticlePositionsSilent(new ImagePlus("spots", stack), 3, 3.0, 0.6);

		for (int i = 0; i < 3; i++) {
			assertArrayEquals(expected[i], tracks.getX(i, 0, 0), 0.5);
			assertArrayEquals(expectedY[i], tracks.getY(i, 0, 0), 0.5);
		}
		// getParticlePositions runs with the values set last
		assertEquals(7, TrackParticles.getParticlePositions(new ImagePlus("spots", stack)).getTotalNumberOfTracks());
	}

	@Test
	public void percentileAndCutoffSelectCandidates() {
		// three spots alike and a brighter one
		ImagePlus imp = new ImagePlus("spots", plane(new double[][] {{12, 14, 100}, {45, 20, 100}, {30, 50, 100}, {50, 50, 200}}));

		assertEquals(4, TrackParticles.getParticlePositionsSilent(imp, 3, 0, 1).getNumberOfTracks(0, 0, 0));
		// the brighter spot stands apart in (m0, m2) and scores below the cutoff
		assertArrayEquals(new double[] {12.5, 45.5, 30.5}, TrackParticles.getParticlePositionsSilent(imp, 3, 3.0, 1).getX(0, 0, 0), 0.5);
		// only the brightest pixels lie in the upper 0.01 %
		assertArrayEquals(new double[] {50.5}, TrackParticles.getParticlePositionsSilent(imp, 3, 0, 0.01).getX(0, 0, 0), 0.5);
	}
}
