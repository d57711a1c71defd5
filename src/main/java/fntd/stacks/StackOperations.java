/*
 * Rearranges stack slices: tiling pastes blocks of input slices into a grid, giving one output
 * slice per group and z position. imagesToStack joins the slices of equal-sized images into one
 * stack.
 */
package fntd.stacks;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;

public class StackOperations {

	/**
	 * The input must be ordered with z fastest, then tile column, then tile row, then group. For
	 * nX=2, nY=2 and nZ=3, tile (1,0) at z 2 in group 0 is slice 0+0+3+2+1 = 6. Each slice passes
	 * through ImageJ's clipboard and is pasted into its dX by dY cell of a float image.
	 */
	public static ImagePlus tiling(final int nX,  final int nY,  final int nZ, final int nGroups,
								   final int dX,  final int dY,  final ImagePlus imp        )
	{
		ImageStack resIms = new ImageStack(nX*dX, nY*dY);
		
		ImagePlus tmpImp;
		
		for (int iGroup = 0; iGroup < nGroups; iGroup++){
			for (int iZ = 0; iZ < nZ; iZ++){
				tmpImp = new ImagePlus("tmp", new FloatProcessor(nX*dX, nY*dY));
				for (int iY = 0; iY < nY; iY++){
					for (int iX = 0; iX < nX; iX++){
						
						IJ.showProgress(iGroup*nZ + iZ, nGroups*nZ - 1);
						IJ.showStatus("Tiling stack.");
						
						imp.setSlice(iGroup*nZ*nY*nX + nZ*nX*iY+nZ*iX + iZ + 1);
						IJ.run(imp, "Copy", "");
						
						tmpImp.setRoi(iX*dX, iY*dY, dX, dY);
						IJ.run(tmpImp, "Paste", "");
					}
				}
			
				resIms.addSlice(tmpImp.getProcessor());
			}
		}
		
		IJ.showStatus("Done.");
		return new ImagePlus(imp.getTitle()+" - tiled", resIms);
	}
	
	
	/**
	 * Needs at least one image. Returns null if any image differs in size from the first,
	 * otherwise every slice in array order.
	 */
	public static ImagePlus imagesToStack(ImagePlus[] imgs){
		
		int width = imgs[0].getWidth(); 
		int height = imgs[0].getHeight();
		if (imgs.length > 1){
			for (int i = 1; i < imgs.length; i++){
				if (imgs[i].getWidth() != width | imgs[i].getHeight() != height){
					System.out.println("Images do not have the same width/height.");
					return null;
				}
			}
		}
		
		ImageStack is = new ImageStack(width, height);
		ImageStack curIs;
		
		for (int i = 0; i < imgs.length; i++){
			curIs = imgs[i].getImageStack();
			for (int j = 0; j < curIs.getSize(); j++){
				is.addSlice(curIs.getProcessor(j+1));
			}
		}
		
		ImagePlus resImp = new ImagePlus(imgs[0].getTitle()+"ff.", is);
		return resImp;
	}
}
