package fntd.plugins;

import fntd.stacks.StackOperations;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

/**
 * Rearranges the slices of a stack into tiles of nX by nY slices each,
 * reducing the number of slices by the factor nX * nY.
 */
public class StackToTiledStack implements PlugIn {
	
	// Global dialog parameters
	static int nX = 0;
	/**
	 * Static fields, but both are reset every run, so earlier entries are not remembered.
	 */
	static int nY = 0;

	public void run(String arg) {
		// Define image
		ImagePlus imp = IJ.getImage();

		// Get geometry
		int dX = imp.getWidth();
		int dY = imp.getHeight();
		int nZ = imp.getNSlices();

		// Default tile numbers, changeable by the user
		nX = 1;
		// The default nX = 1 and nY = nZ makes every slice one tile of a single output plane.
		nY = nZ;

		// Open dialog
		GenericDialog gd = new GenericDialog("Stack to tiled stack");
		gd.addNumericField("Number of tiles in x: ",  nX, 0);
		gd.addNumericField("Number of tiles in y: ",  nY, 0);
		gd.showDialog();

		// Break if cancel was pressed.
		if (gd.wasCanceled() == true) {
			return;
		}

		// Get dialog parameters
		nX           = (int) gd.getNextNumber();
		nY           = (int) gd.getNextNumber();

		// Exception handling
		if ((nZ % (nX * nY)) != 0) {
			IJ.showMessage("Stack to tiled stack", "The product of " + Integer.toString(nX) + " and " + Integer.toString(nY) + " is not a divider of the number of slices " + Integer.toString(nZ) +". Please choose accordingly.");
			return;
		}

		// Geometry
		nZ /= (nX * nY);
		
		// Global call to tiling function
		ImagePlus resImp = StackOperations.tiling(nX, nY, nZ, 1, dX, dY, imp);
		resImp.show();
	}
}
