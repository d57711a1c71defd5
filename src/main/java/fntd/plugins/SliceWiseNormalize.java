package fntd.plugins;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.PlugIn;
import ij.process.FloatProcessor;
import ij.process.ImageConverter;

/**
 * Divides all pixels of a slice by the slice mean and does so for each slice
 * of the source stack alike.
 */
public class SliceWiseNormalize implements PlugIn {

	public void run(String arg) {
		// Select current image
		ImagePlus imp = IJ.getImage();
		
		// Make monochromatic and float
		ImageConverter ic = new ImageConverter(imp);
		// Converts the user's image in place, not a copy.
		ic.convertToGray32();
		
		// Iterate over all slices
		ImageStack ims    = imp.getStack();
		ImageStack resIms = new ImageStack(imp.getWidth(), imp.getHeight());
		
		for (int i = 0; i < imp.getStackSize(); i ++) {
			// Get mean of current slice
			float curMean = (float) ims.getProcessor(i + 1).getStatistics().mean;
			
			// Get access to pixels and divide them
			float[] curPixels = ((float[]) ims.getProcessor(i + 1).getPixels()).clone();
			for (int j = 0; j < curPixels.length; j ++) {
				curPixels[j] /= curMean;
			}
			// Build the corresponding new processor
			FloatProcessor newFP = new FloatProcessor(imp.getWidth(), imp.getHeight(), curPixels);
			
			// Add the corrected slice to the output stack
			resIms.addSlice(newFP);
		}
		
		// Display the resulting image
		ImagePlus resImp = new ImagePlus(imp.getTitle() + "SliceWiseNormalized", resIms);
		resImp.show();
	}
}
