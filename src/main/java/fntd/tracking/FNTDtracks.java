/*
 * Holds detected positions for each slice, frame and channel cell, plus per-cell radius, cutoff
 * and percentile values that start at -1 and are not read here. Cells are filled one at a time
 * through setTracks after the image constructor has sized the grid, or all at once from parallel
 * arrays. belowCriticalDistance flags crowded tracks within a cell, and toArray flattens all cells
 * into six rows; both need every cell's rows to be set.
 */
package fntd.tracking;

import fntd.io.AccessImage;

import ij.ImagePlus;

import java.util.Arrays;

/**
 * Track data per slice, frame and channel: row 0 holds track numbers 1..n, rows 1 and 2 the
 * coordinates.
 */
public class FNTDtracks {

	/**
	 * Indexed [slice][frame][channel][row][track], with rows 1 and 2 as long as row 0.
	 */
	private double[][][][][] fntdTracks;
	private double[][][] radius;
	private double[][][] cutoff;
	private double[][][] percentile;
	
	public FNTDtracks(ImagePlus imp){
		int[] sizes = AccessImage.getSizes(imp);
		int nSlices = sizes[2];
		int nFrames = sizes[3];
		int nChannels = sizes[4];
		// The three rows of each cell stay null here, so the count methods and toArray fail on a
		// cell until setTracks has filled it.
		fntdTracks = new double[nSlices][nFrames][nChannels][][];
		radius = new double[nSlices][nFrames][nChannels];
		cutoff = new double[nSlices][nFrames][nChannels];
		percentile = new double[nSlices][nFrames][nChannels];
		
		for (int i = 0; i < nSlices; i++){
			for (int j = 0; j < nFrames; j++){
				for (int k = 0; k < nChannels; k++){
					fntdTracks[i][j][k] = new double[3][];
					
					radius[i][j][k] = -1;
					cutoff[i][j][k] = -1;
					percentile[i][j][k] = -1;
				}
			}
		}
	}

	/**
	 * Builds a single-frame, single-channel grid from parallel arrays of 1-based slice and track
	 * numbers. There are as many slices as the largest slice number, and each slice gets as many
	 * tracks as the largest track number, so positions not given stay 0. For example, slices
	 * {1,2,2} with tracks {1,1,2} give two slices of two tracks, and slice 1 track 2 keeps x and y
	 * at 0.
	 */
	public FNTDtracks(int[] slices, int[] trackNo, double[] x, double[] y){
		int nFrames = 1;
		int nChannels = 1;
		
		int nSlices = 1;
		for (int i = 0; i < slices.length; i++){
			if (slices[i] > nSlices){
				nSlices = slices[i];
			}
		}
		
		int nTracks = 0;
		for (int j = 0; j < trackNo.length; j++){
			if (trackNo[j] > nTracks){
				nTracks = trackNo[j];
			}
		}
		
		fntdTracks = new double[nSlices][nFrames][nChannels][][];
		radius = new double[nSlices][nFrames][nChannels];
		cutoff = new double[nSlices][nFrames][nChannels];
		percentile = new double[nSlices][nFrames][nChannels];
		
		for (int i = 0; i < nSlices; i++){
			for (int j = 0; j < nFrames; j++){
				for (int k = 0; k < nChannels; k++){
					fntdTracks[i][j][k] = new double[3][nTracks];
					for (int l = 0; l < nTracks; l++){
						fntdTracks[i][j][k][0][l] = l + 1;
					}
					
					radius[i][j][k] = -1;
					cutoff[i][j][k] = -1;
					percentile[i][j][k] = -1;
				}
			}
		}
		
		// A repeated slice and track pair overwrites the earlier one, so the last one wins.
		for (int i = 0; i < trackNo.length; i++){
			fntdTracks[slices[i] - 1][0][0][1][trackNo[i] - 1] = x[i];
			fntdTracks[slices[i] - 1][0][0][2][trackNo[i] - 1] = y[i];
		}
	}

	public double[][] getTracks(int iSlice, int jFrame, int kChannel){
		return fntdTracks[iSlice][jFrame][kChannel];
	}
	
	public double[] getTrackNo(int iSlice, int jFrame, int kChannel){
		return fntdTracks[iSlice][jFrame][kChannel][0];
	}
	
	public double[] getX(int iSlice, int jFrame, int kChannel){
		return fntdTracks[iSlice][jFrame][kChannel][1];
	}

	public double[] getY(int iSlice, int jFrame, int kChannel){
		return fntdTracks[iSlice][jFrame][kChannel][2];
	}
	
	public int getNSlices(){
		return fntdTracks.length;
	}
	
	/**
	 * Frame and channel counts are read from the first cell, which holds because both constructors
	 * build a rectangular grid.
	 */
	public int getNFrames(){
		return fntdTracks[0].length;
	}

	public int getNChannels(){
		return fntdTracks[0][0].length;
	}
	
	public int getNumberOfTracks(int iSlice, int jFrame, int kChannel){
		return fntdTracks[iSlice][jFrame][kChannel][0].length;
	}
	
	public int getTotalNumberOfTracks(){
		int totalNumberOfTracks = 0;
		for (int i = 0; i < this.getNSlices(); i++){
			for (int j = 0; j < this.getNFrames(); j++){
				for (int k = 0; k < this.getNChannels(); k++){
					totalNumberOfTracks += fntdTracks[i][j][k][0].length;
				}
			}
		}
		return totalNumberOfTracks;

	}
	
	
	/**
	 * Row 0 of positions holds x and row 1 holds y. Track numbers are regenerated as 1..n from the
	 * length of row 0.
	 */
	public void setTracks(int iSlice, int jFrame, int kChannel, float[][] positions){
		this.setTrackNo(iSlice, jFrame, kChannel, positions[0].length);
		this.setX(iSlice, jFrame, kChannel, positions[0]);
		this.setY(iSlice, jFrame, kChannel, positions[1]);
	}
	
	public void setTrackNo(int iSlice, int jFrame, int kChannel, int nTracks){
		fntdTracks[iSlice][jFrame][kChannel][0] = new double[nTracks];
		for (int i = 0; i < nTracks; i++){
			fntdTracks[iSlice][jFrame][kChannel][0][i] = i+1; 
		}
	}
	
	/**
	 * The array is stored as given, so later changes by the caller show through here.
	 */
	public void setX(int iSlice, int jFrame, int kChannel, double[] x){
		fntdTracks[iSlice][jFrame][kChannel][1] = x;
	}
	
	public void setX(int iSlice, int jFrame, int kChannel, float[] x){
		double[] dX = new double[x.length];
		for (int i = 0; i < x.length; i++){
			dX[i] = x[i];
		}
		this.setX(iSlice, jFrame, kChannel, dX);
	}
		
	public void setY(int iSlice, int jFrame, int kChannel, double[] y){
		fntdTracks[iSlice][jFrame][kChannel][2] = y;
	}

	public void setY(int iSlice, int jFrame, int kChannel, float[] y){
		double[] dY = new double[y.length];
		for (int i = 0; i < y.length; i++){
			dY[i] = y[i];
		}
		this.setY(iSlice, jFrame, kChannel, dY);
	}
	
	/**
	 * Checks each pair in a cell once and flags both members of any pair at most criticalDistance
	 * apart; tracks with no close neighbour stay false. With distance 5, points (0,0) and (3,4)
	 * are exactly 5 apart and both are flagged.
	 */
	public boolean[][][][] belowCriticalDistance(double criticalDistance){
		boolean[][][][] belowCriticalDistance = new boolean[this.getNSlices()][this.getNFrames()][this.getNChannels()][];
		double[] x;
		double[] y;
		for (int i = 0; i < this.getNSlices(); i++){
			for (int j = 0; j < this.getNFrames(); j++){
				for (int k = 0; k < this.getNChannels(); k++){
					belowCriticalDistance[i][j][k] = new boolean[this.getNumberOfTracks(i, j, k)];
					Arrays.fill(belowCriticalDistance[i][j][k], false);
					 
					x = this.getX(i, j, k);
					y = this.getY(i, j, k);
					for (int l = 0; l < x.length - 1; l++){
						for (int m = l + 1; m < x.length; m++){
							if (Math.sqrt((x[l] - x[m])*(x[l] - x[m]) + (y[l] - y[m])*(y[l] - y[m])) <= criticalDistance){
								belowCriticalDistance[i][j][k][l] = true;
								belowCriticalDistance[i][j][k][m] = true;
							}
						}
					}
					
				}
			}
		}
		return belowCriticalDistance;
	}
	
	/**
	 * Rows are slice, frame and channel (1-based), track number, x and y, with cells appended in
	 * slice, frame, channel order. curTracks rows are reallocated for each cell, so an array
	 * already placed in allTracks is never overwritten.
	 */
	public double[][] toArray(){
		int nData = 6;
		double[][] curTracks = new double[nData][];
		double[][] tmpAllTracks = new double[nData][];
		double[][] allTracks = new double[nData][];
		for (int i = 0; i < this.getNSlices(); i++){
			for (int j = 0; j < this.getNFrames(); j++){
				for (int k = 0; k < this.getNChannels(); k++){
					for (int l = 0; l < nData; l++){
						curTracks[l] = new double[this.getNumberOfTracks(i, j, k)];
					}
					Arrays.fill(curTracks[0], i + 1);
					Arrays.fill(curTracks[1], j + 1);
					Arrays.fill(curTracks[2], k + 1);
					System.arraycopy(this.getTrackNo(i, j, k), 0, curTracks[3], 0, curTracks[3].length);
					System.arraycopy(this.getX(i, j, k), 0, curTracks[4], 0, curTracks[4].length);
					System.arraycopy(this.getY(i, j, k), 0, curTracks[5], 0, curTracks[5].length);
					
					for (int l = 0; l < nData; l++){
						if (allTracks[l] != null){
							// The row is rebuilt as old values followed by the new cell's values,
							// which keeps all six rows aligned column by column.
							tmpAllTracks[l] = new double[allTracks[l].length + curTracks[l].length];
							System.arraycopy(allTracks[l], 0, tmpAllTracks[l], 0, allTracks[l].length);
							System.arraycopy(curTracks[l], 0, tmpAllTracks[l], allTracks[l].length, curTracks[l].length);
							allTracks[l] = tmpAllTracks[l];
						} else {
							allTracks[l] = curTracks[l];
						}
					}
				}
			}
		}
		return allTracks;
	}
	
}
