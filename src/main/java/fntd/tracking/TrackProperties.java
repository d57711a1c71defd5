/*
 * Measures intensity around tracked positions. createMaskTracks turns each position into a
 * circular ROI, with one hidden RoiManager per cell. getProperties uses those ROIs, in the same
 * order as the positions, to build one column per track: its indices, position, ROI statistics
 * and, optionally, a fitted Gaussian. Tracks closer than the critical distance to another track
 * get zeros instead of measurements.
 */
package fntd.tracking;

import fntd.io.AccessImage;

import ij.ImagePlus;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.measure.CurveFitter;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Rectangle;
import java.util.Arrays;

public class TrackProperties {
	
	/**
	 * Each circle is centred on its track with diameter 2*radius: radius 3 at (10,20) gives a 6 by
	 * 6 box from (7,17).
	 */
	public static RoiManager[][][] createMaskTracks(ImagePlus imp, FNTDtracks fntdTracks, double radius){
		int[] sizes = AccessImage.getSizes(imp);
		int nSlices = sizes[2];
		int nFrames = sizes[3];
		int nChannels = sizes[4];
		
		RoiManager[][][] roiManagers = new RoiManager[nSlices][nFrames][nChannels];
		double[] x = null;
		double[] y = null;
		
		for (int i = 0; i < nSlices; i++){
			for (int j = 0; j < nFrames; j++){
				for (int k = 0; k < nChannels; k++){
					roiManagers[i][j][k] = new RoiManager(true);
					x = fntdTracks.getX(i, j, k);
					y = fntdTracks.getY(i, j, k);
					for (int l = 0; l < x.length; l++){
						// A zero coordinate, as left for tracks missing from the array
						// constructor, gets an empty oval so that ROI index l still matches track
						// index l.
						if (x[l] == 0|y[l] == 0){
							roiManagers[i][j][k].addRoi(new OvalRoi(0,0,0,0));
						} else {
							roiManagers[i][j][k].addRoi(new OvalRoi(x[l] - radius, y[l] - radius, 2*radius, 2*radius));
						}
						
					}
				}
			}
		}
		
		return roiManagers;
	}
	
	/**
	 * Returns rows 0-2 as 1-based slice, frame and channel, 3 as the track's 1-based position in
	 * its cell, 4-5 as x and y, and 6-9 as ROI area, mean, min and max. If doGaussian is set, rows
	 * 10-12 hold the fit offset, amplitude times decay over pi, and the Gaussian sigma.
	 */
	public static double[][] getProperties(ImagePlus imp, FNTDtracks fntdTracks, double radius, double criticalDistance, boolean doGaussian){
		boolean[][][][] belowCriticalDistance = fntdTracks.belowCriticalDistance(criticalDistance);
		
		RoiManager[][][] roiManagers = createMaskTracks(imp, fntdTracks, radius);
		Roi[] rois = null;
		ImageStatistics imageStatistics = null;
		ImageProcessor ip = null;
		ImageProcessor mask = null;
		Rectangle r = null;
		double[] x = null;
		double[] y = null;
		double[] rFit = null;
		double[] iFit = null;
		int nX = imp.getWidth();
		int nY = imp.getHeight();
		CurveFitter curveFitter = null;
		double[] bestParams = null;
		
		int nData = doGaussian ? 13 : 10;
		double[][] allResults = new double[nData][];
		double[][] tmpResults = new double[nData][];
		double[][] newResults = null;
		
		for (int i = 0; i < roiManagers.length; i++){
			for (int j = 0; j < roiManagers[0].length; j++){
				for (int k = 0; k < roiManagers[0][0].length; k++){
					rois = roiManagers[i][j][k].getRoisAsArray();
					// A cell with no tracks adds no rows.
					if (rois.length == 0){
						continue;
					}					
					// Moves imp to this plane so getProcessor returns it; imp is left at the last
					// measured position.
					imp.setZ(i+1);
					imp.setT(j+1);
					imp.setC(k+1);
					ip = imp.getProcessor();

					x = fntdTracks.getX(i, j, k);
					y = fntdTracks.getY(i, j, k);
					
					newResults = new double[nData][rois.length];
					
					for (int l = 0; l < rois.length; l++){
						newResults[0][l] = i + 1;
						newResults[1][l] = j + 1;
						newResults[2][l] = k + 1;
						newResults[3][l] = l + 1;
						newResults[4][l] = x[l];
						newResults[5][l] = y[l];
						
						if (!belowCriticalDistance[i][j][k][l]){
							ip.setRoi(rois[l]);
							imageStatistics = ip.getStatistics();
							
							newResults[6][l] = imageStatistics.area;
							newResults[7][l] = imageStatistics.mean;
							newResults[8][l] = imageStatistics.min;
							newResults[9][l] = imageStatistics.max;
							
							if (doGaussian){
								mask = rois[l].getMask();
								r = rois[l].getBounds();
								rFit = new double[r.height*r.width];
								iFit = new double[r.height*r.width];
								int count = 0;
								for (int m = 0; m < r.height; m++)
								{
									for (int n = 0; n < r.width; n++)
									{
										// Only mask pixels inside the image enter the fit, and
										// distances are taken from pixel centres, hence the 0.5.
										if (mask.getPixel(m, n) != 0 && m + r.x >= 0 && n + r.y >= 0 && m + r.x < nX && n + r.y < nY)
										{
											rFit[count] = (m + r.x + 0.5 - x[l])*(m + r.x + 0.5 - x[l]) + (n + r.y + 0.5 - y[l])*(n + r.y + 0.5 - y[l]);
											iFit[count] = ip.getPixelValue(m + r.x, n + r.y);
											count++;
										}
									}
								}
								// intensity over squared distance, fitted as a*exp(-b*r^2) + c
								curveFitter = new CurveFitter(Arrays.copyOfRange(rFit, 0, count), Arrays.copyOfRange(iFit, 0, count));
								curveFitter.doFit(CurveFitter.EXP_WITH_OFFSET);
								bestParams = curveFitter.getParams();
								
								// Parameters are a, b and c. Since the fitted variable is r
								// squared, exp(-b r²) is a Gaussian with sigma 1/sqrt(2b): b =
								// 0.125 gives sigma 2.
								newResults[10][l] = bestParams[2];
								if (bestParams[1] > 0){
									newResults[12][l] = 1/Math.sqrt(2*bestParams[1]);
									newResults[11][l] = bestParams[0]*bestParams[1]/Math.PI;
								} else {
									// A decay that is not positive gives no finite width, so rows
									// 11 and 12 are set to 0.
									newResults[11][l] = 0.0;
									newResults[12][l] = 0.0;
								}
							} 
						} else {
							newResults[6][l] = 0;
							newResults[7][l] = 0;
							newResults[8][l] = 0;
							newResults[9][l] = 0;
							if (doGaussian){
								newResults[10][l] = 0;
								newResults[11][l] = 0;
								newResults[12][l] = 0;
							}
						}
					}
					// Appends this cell's columns to each row, keeping the rows aligned by track.
					for (int l = 0; l < nData; l++){
						if (allResults[l] != null){
							tmpResults[l] = new double[allResults[l].length + newResults[l].length];
							System.arraycopy(allResults[l], 0, tmpResults[l], 0, allResults[l].length);
							System.arraycopy(newResults[l], 0, tmpResults[l], allResults[l].length, newResults[l].length);
							allResults[l] = tmpResults[l];
						} else {
							allResults[l] = newResults[l];
						}
					}
					System.out.println("Did slice " + Integer.toString(i+1) + ", frame " + Integer.toString(j+1) + ", channel " + Integer.toString(k+1) + ".");
				}
			}
		}
		return allResults;
	}

}
