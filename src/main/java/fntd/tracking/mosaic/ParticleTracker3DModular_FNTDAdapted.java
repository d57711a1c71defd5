package fntd.tracking.mosaic;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.filter.PlugInFilter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feature-point detection of Sbalzarini and Koumoutsakos (J. Struct. Biol. 151, 2005) in the 2D
 * plane handed to run. Settings and result are static: callers set the former before a run and
 * read positions after it. The image is not changed.
 */
public class ParticleTracker3DModular_FNTDAdapted implements PlugInFilter {

	public static boolean silent = false;
	/** Particle radius w in pixels. */
	public static int Radius = 3;
	/** Candidates scoring below this are dropped as non-particles; 0 keeps all. */
	public static double Cutoff = 3.0;
	/** Candidates lie in this upper fraction of the restored intensities: 0.001 is 0.1 %. */
	public static float Percentile = 0.001f;
	/** x (row 0) and y (row 1) of the spots of the last run, in ImageJ's continuous coordinates. */
	public static float[][] positions = new float[2][0];

	/** Correlation length of the noise, and kernel widths of the score for m0 and m2. */
	private static final double LAMBDA = 1.0;
	private static final double SIGMA_M0 = 0.1;
	private static final double SIGMA_M2 = 0.1;

	private int width;
	private int height;

	public int setup(String arg, ImagePlus imp) {
		return DOES_ALL + NO_CHANGES;
	}

	public void run(ImageProcessor ip) {
		width = ip.getWidth();
		height = ip.getHeight();
		int w = Radius;

		// intensities normalised to [0, 1]
		float[] image = (float[]) ip.convertToFloatProcessor().getPixelsCopy();
		float min = image[0];
		float max = image[0];
		for (float v : image) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		for (int i = 0; i < image.length; i++) {
			image[i] = max > min ? (image[i] - min) / (max - min) : 0;
		}

		// restoration: Gaussian of correlation length LAMBDA minus the (2w+1)^2 boxcar mean
		float[] gauss = new float[2 * w + 1];
		float[] box = new float[2 * w + 1];
		double sumGauss = 0;
		double sumGaussSquared = 0;
		for (int i = -w; i <= w; i++) {
			gauss[i + w] = (float) Math.exp(-i * i / (4 * LAMBDA * LAMBDA));
			box[i + w] = 1f / (2 * w + 1);
			sumGauss += gauss[i + w];
			sumGaussSquared += Math.exp(-i * i / (2 * LAMBDA * LAMBDA));
		}
		for (int i = 0; i <= 2 * w; i++) {
			gauss[i] /= sumGauss;
		}
		double b = sumGauss * sumGauss;
		double k0 = sumGaussSquared * sumGaussSquared / b - b / ((2 * w + 1) * (2 * w + 1));
		float[] smooth = convolve(image, gauss);
		float[] background = convolve(image, box);
		float[] restored = new float[image.length];
		for (int i = 0; i < restored.length; i++) {
			restored[i] = (float) Math.max(0, (smooth[i] - background[i]) / k0);
		}

		// candidates: local maxima over the disk of radius w within the upper Percentile; of
		// equal neighbours only the first in raster order counts
		float[] sorted = restored.clone();
		Arrays.sort(sorted);
		float threshold = sorted[(int) ((1 - Percentile) * (sorted.length - 1))];
		List<double[]> candidates = new ArrayList<double[]>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float v = restored[y * width + x];
				boolean isMax = v > 0 && v >= threshold;
				for (int j = -w; j <= w && isMax; j++) {
					for (int i = -w; i <= w && isMax; i++) {
						int n = (y + j) * width + x + i;
						if (i * i + j * j <= w * w && inside(x + i, y + j)
								&& (restored[n] > v || (restored[n] == v && n < y * width + x))) {
							isMax = false;
						}
					}
				}
				if (isMax) {
					// refinement to the intensity centroid of the disk
					int cx = x;
					int cy = y;
					double[] m = moments(restored, cx, cy, w);
					while (Math.abs(m[1]) > 0.5 || Math.abs(m[2]) > 0.5) {
						cx = Math.min(width - 1, Math.max(0, cx + (int) Math.round(m[1])));
						cy = Math.min(height - 1, Math.max(0, cy + (int) Math.round(m[2])));
						m = moments(restored, cx, cy, w);
					}
					candidates.add(new double[] {cx + m[1] + 0.5, cy + m[2] + 0.5, m[0], m[3]});
				}
			}
		}

		// non-particle discrimination by the kernel density of (m0, m2) over the other candidates
		int n = candidates.size();
		List<double[]> particles = new ArrayList<double[]>();
		for (double[] c : candidates) {
			double score = 0;
			for (double[] d : candidates) {
				if (d != c) {
					score += Math.exp(-(c[2] - d[2]) * (c[2] - d[2]) / (2 * SIGMA_M0 * SIGMA_M0)
							- (c[3] - d[3]) * (c[3] - d[3]) / (2 * SIGMA_M2 * SIGMA_M2));
				}
			}
			if (score / (2 * Math.PI * SIGMA_M0 * SIGMA_M2 * n) >= Cutoff) {
				particles.add(c);
			}
		}

		positions = new float[2][particles.size()];
		for (int i = 0; i < particles.size(); i++) {
			positions[0][i] = (float) particles.get(i)[0];
			positions[1][i] = (float) particles.get(i)[1];
		}
		if (!silent) {
			IJ.log("Found " + particles.size() + " particles.");
		}
	}

	private boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	/** Separable convolution with the same 1D kernel along x and y; edges are repeated. */
	private float[] convolve(float[] image, float[] kernel) {
		FloatProcessor fp = new FloatProcessor(width, height, image.clone());
		fp.convolve(kernel, kernel.length, 1);
		fp.convolve(kernel, 1, kernel.length);
		return (float[]) fp.getPixels();
	}

	/** m0, the centroid offsets in x and y, and m2 over the disk of radius w around (x, y). */
	private double[] moments(float[] image, int x, int y, int w) {
		double m0 = 0;
		double mx = 0;
		double my = 0;
		double m2 = 0;
		for (int j = -w; j <= w; j++) {
			for (int i = -w; i <= w; i++) {
				if (i * i + j * j <= w * w && inside(x + i, y + j)) {
					float v = image[(y + j) * width + x + i];
					m0 += v;
					mx += i * v;
					my += j * v;
					m2 += (i * i + j * j) * v;
				}
			}
		}
		return new double[] {m0, mx / m0, my / m0, m2 / m0};
	}
}
