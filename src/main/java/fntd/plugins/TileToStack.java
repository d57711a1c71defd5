package fntd.plugins;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.plugin.Duplicator;
import ij.plugin.PlugIn;

/**
 *
 * Expects an image and a certain number of rows and columns.
 * Based on the submitted image size, one slice is generated per tile and added to the output stack.
 * 
 * Note: Size of the generated sub-images is based on submitted nX and nY as well as on dimensions of the image.
 * Be careful!
 */
public class TileToStack implements PlugIn {
	static int nX = 10;
	/**
	 * Static, so the last entered values become the defaults of the next run.
	 */
	static int nY = 10;

	public void run(String arg) {
		// Get marked image as input
		ImagePlus imp = IJ.getImage();

		// Get number of x and y patches
		GenericDialog gd = new GenericDialog("FlatCubeCondenser");
		gd.addNumericField("Number of tiles in x: ",  nX, 0);
		gd.addNumericField("Number of tiles in y: ",  nY, 0);
		gd.showDialog();

		// Break if cancel was pressed.
		if (gd.wasCanceled() == true) {
			return;
		}

		// Get parameters
		nX = (int) gd.getNextNumber();
		nY = (int) gd.getNextNumber();

		// Precalculate sizes
		int dX = imp.getWidth()  / nX;
		int dY = imp.getHeight() / nY;

		// Cut slices, paste in result image
		ImageStack resIms = new ImageStack (dX, dY);

		for (int iY = 0; iY < nY; iY ++) {
			// Tiles are taken row by row, so a tile's slice index is iY * nX + iX.
			for (int iX = 0; iX < nX; iX ++) {
				// The ROI stays on the input image after the loop. Duplicator copies only the ROI
				// region.
				imp.setRoi(iX * dX,iY * dY, dX, dY);				

				// Paste region in the result stack
				resIms.addSlice(new Duplicator().run(imp).getProcessor());
			}
		}

		// Show the image
		ImagePlus resImp = new ImagePlus(imp.getTitle() + "_stack", resIms);
		resImp.show();
	}
}
