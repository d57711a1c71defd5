/*
 * Splits the current image into an n_x by n_y grid of rectangles. For each rectangle, taken row by
 * row, it runs ImageJ's substack command on the chosen frames, saves the result as a TIFF with a
 * letter suffix and logs the rectangle. All dialogs are answered before any tile is made. The
 * source window is selected again before each tile because the substack and save commands act on
 * the current image.
 */
package fntd.plugins;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.plugin.PlugIn;

public class TiledStackToStacks implements PlugIn {
	
	public void run(String arg) {
 		
 		ImagePlus imp = WindowManager.getCurrentImage();
 		ImagePlus imp_sub = WindowManager.getCurrentImage();
 		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
 		String save_name = "";
 		
		double n_x = IJ.getNumber("Hello. This macro will split your tiled stack into several separate stacks. How many divisions in X direction do you want to make", 2);
		double n_y = IJ.getNumber("How many divisions in Y direction do you want to make?", 2);
		String stackname = IJ.getString("SAVE AS: Enter the name of the stacks (*.tif):", "stack");
		String choice_slices = IJ.getString("SUBSTACK-MAKER: Which frames of the stack do you need? (e.g. 1-12, or 4,7,11)", "1-1");
		String dir = IJ.getDirectory("image");
 		
 		String title = imp.getTitle();
 		int width = imp.getWidth();
 		int height = imp.getHeight();
 		
 		double tileWidth = width/n_x;
 		double tileHeight = height/n_y;
 		double offsetX = 0.0;
 		double offsetY = 0.0;
 		
 		int i = 0;
 		for (int y = 0; y < n_y; y++) {
 			offsetY = y*height/n_y;
 			for (int x = 0; x < n_x; x++) {
 				// Offsets come from the full product and are truncated, as the width is: with
 				// width 1000 and n_x 3, tiles start at 0, 333 and 666 and are each 333 wide.
 				offsetX = x*width/n_x;
 				IJ.selectWindow(title);
 				IJ.makeRectangle((int) offsetX, (int) offsetY, (int) tileWidth, (int) tileHeight);
 				IJ.run("Make Substack...", "slices=" + choice_slices);
 				imp_sub = WindowManager.getCurrentImage();
 				// each tile gets its own letter suffix: _A, _B, ...
 				save_name = dir + stackname + "_" + abc.charAt(i) + ".tif";
 				IJ.saveAs("Tiff", save_name);
 				IJ.log(save_name + ": Rectangle [" + offsetX + ", " + offsetY + ", " + tileWidth + ", " + tileHeight + "]\n");
 				imp_sub.close();
 				i++;
 			}
		}
 		IJ.log("\nThe tiled stack " + title + " is splitted into " + i + " stacks. \n All stacks are saved (directory: " + dir + ").\n Have a good day.");	
	}
}
