package fntd.io;

import fntd.Aux;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.Duplicator;
import ij.plugin.ImageCalculator;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ShortProcessor;

import java.util.Arrays;

/**
 * This class provides image access and modification routines.
 */

public class AccessImage {

   /**
    * Returns the sizes in each dimension as a n-dimensional vector.
    * 
    * @param imp is the ImageJ image
    * @return Size vector of image
    */
   public static int[] getSizes(ImagePlus imp) {
      // Order is x, y, z, t, c. ImagePlus.getDimensions() uses a different order: width, height,
      // channels, slices, frames.
      int[] size = new int[5];

      size[0] = imp.getWidth();    // x
      size[1] = imp.getHeight();   // y
      size[2] = imp.getNSlices();  // z
      size[3] = imp.getNFrames();  // t
      size[4] = imp.getNChannels();// c

      return size;
   }

   /**
    * Retrieves pixel information from an ImageJ image.
    * Slices, frames and channels can be submitted and is 1-based.
    *
    * @param imp ImageJ image
    * @param slices Slices needed (z)
    * @param frames Frames needed (t)
    * @param channels Channels needed (c)
    * @return The pixel values of all selected planes
    */
   public static double[] getPixels(ImagePlus imp, int[] slices, int[] frames, int[] channels) {
      // Make a sub-hyperstack
      ImagePlus subImp = getSubHyperStack(imp, slices, frames, channels);

      // Access image data
      ImageStack imageStack = subImp.getImageStack();

      // Separation of images
      double[] pixels = new double[subImp.getWidth() * subImp.getHeight() * imageStack.getSize()];

      // Loop through stack indices
      for (int i = 0; i < imageStack.getSize(); i ++) {
         // Treat different image types according to the image type
         switch (subImp.getType()) {
            // 8-bit
            case ImagePlus.GRAY8:
               // ImageStack indices are 1-based, hence i + 1.
               ByteProcessor byteProcessor = (ByteProcessor) imageStack.getProcessor(i + 1);

               // Access image entries
               for (int iX = 0; iX < subImp.getWidth(); iX ++) {
                  for (int iY = 0; iY < subImp.getHeight(); iY ++) {
                     // Flat layout is plane by plane, row-major within a plane. For example, with
                     // width 4 and height 3, pixel (2, 1) of plane 1 lands at 12 + 4 + 2 = 18.
                     pixels[i * subImp.getWidth() * subImp.getHeight() + iY * subImp.getWidth() + iX] =
                           byteProcessor.getPixelValue(iX, iY);
                  }
               }
               // Planes keep the order of the source stack, not the order of the selection
               // vectors.
               break;

            // 16-bit
            case ImagePlus.GRAY16:
               ShortProcessor shortProcessor = (ShortProcessor) imageStack.getProcessor(i + 1);

               // Access image entries
               for (int iX = 0; iX < subImp.getWidth(); iX ++) {
                  for (int iY = 0; iY < subImp.getHeight(); iY ++) {
                     pixels[i * subImp.getWidth() * subImp.getHeight() + iY * subImp.getWidth() + iX] =
                           shortProcessor.getPixelValue(iX, iY);
                  }
               }
               break;

            // 32-bit
            case ImagePlus.GRAY32:
               // Image types other than GRAY8, GRAY16 and GRAY32 match no case, so their entries
               // stay 0.
               FloatProcessor floatProcessor = (FloatProcessor) imageStack.getProcessor(i + 1);
               
               // Access image entries
               for (int iX = 0; iX < subImp.getWidth(); iX ++) {
                  for (int iY = 0; iY < subImp.getHeight(); iY ++) {
                     pixels[i * subImp.getWidth() * subImp.getHeight() + iY * subImp.getWidth() + iX] =
                           floatProcessor.getPixelValue(iX, iY);
                  }
               }
               break;
         }
      }
      return(pixels);
   }

   /**
    * "create 32-bit" returns a new float image and leaves both inputs unchanged.
    */
   public static ImagePlus add(ImagePlus a, ImagePlus b) {
      ImageCalculator IC = new ImageCalculator();
      return(IC.run("Add create 32-bit stack", a, b));
   }

   /**
    * The input is duplicated first so it stays unchanged. Converting to 32-bit keeps results from
    * clipping: an 8-bit 250 plus 10 gives 260 instead of 255.
    */
   public static ImagePlus add(ImagePlus a, double b) {
      Duplicator dp = new Duplicator();
      ImagePlus c = dp.run(a);
      IJ.run(c, "32-bit", "");
      IJ.run(c, "Add...", "value=" + Double.toString(b) + " stack");
      return (c);
   }

   public static ImagePlus subtract(ImagePlus a, ImagePlus b) {
      ImageCalculator IC = new ImageCalculator();
      return (IC.run("Subtract create 32-bit stack", a, b));
   }

   /**
    * Same pattern as add: copy, make float, then apply the constant, so negative results survive.
    */
   public static ImagePlus subtract(ImagePlus a, double b) {
      Duplicator dp = new Duplicator();
      ImagePlus c = dp.run(a);
      IJ.run(c, "32-bit", "");
      IJ.run(c, "Subtract...", "value=" + Double.toString(b) + " stack");
      return (c);
   }

   public static ImagePlus multiply(ImagePlus a, ImagePlus b) {
      ImageCalculator IC = new ImageCalculator();
      return (IC.run("Multiply create 32-bit stack", a, b));
   }

   public static ImagePlus multiply(ImagePlus a, double b) {
      Duplicator dp = new Duplicator();
      ImagePlus c = dp.run(a);
      IJ.run(c, "32-bit", "");
      IJ.run(c, "Multiply...", "value=" + Double.toString(b) + " stack");
      return(c);
   }

   /**
    * Float output keeps fractions, e.g. 5 / 2 = 2.5 instead of an integer.
    */
   public static ImagePlus divide(ImagePlus a, ImagePlus b) {
      ImageCalculator IC = new ImageCalculator();
      return(IC.run("Divide create 32-bit stack", a, b));
   }

   public static ImagePlus divide(ImagePlus a, double b) {
      Duplicator dp = new Duplicator();
      ImagePlus c = dp.run(a);
      IJ.run(c, "32-bit", "");
      IJ.run(c, "Divide...", "value=" + Double.toString(b) + " stack");
      return(c);
   }

   /**
    * This method provides a storage technique for converting a n-dimensional
    * result object to an imagePlus object.
    *
    * @param title Target image title
    * @param data The result container
    * @param width Image width
    * @param height Image height
    * @param nSlices Number of slices
    * @param nFrames Number of frames
    * @param nChannels Number of channels
    * @return The data as a 32-bit hyperstack
    */
   public static ImagePlus asImagePlus(String title, double[] data, int width, int height, int nSlices, int nFrames,
         int nChannels) {
      
      // Storage for iterative building
      ImageStack imageStack = new ImageStack(width, height);
      FloatProcessor ip = null;

      // Iterate over dimensions
      for (int i = 0; i < nSlices * nFrames * nChannels; i ++) {
         // data must hold at least width * height * nSlices * nFrames * nChannels values, in the
         // same flat layout as getPixels.
         ip = new FloatProcessor(width, height);

         // Access image entries
         for (int iX = 0; iX < width; iX ++) {
            for (int iY = 0; iY < height; iY ++) {
                  ip.putPixelValue(iX, iY, data[i * height * width + iY * width +  iX]);
            }
         }
         imageStack.addSlice(ip);
      }
      
      // Make the storage
      ImagePlus resImp = new ImagePlus(title, imageStack);
      resImp.setOpenAsHyperStack(true);
      // ImageJ reads the planes with channels varying fastest, then slices, then frames, so data
      // must be ordered that way. The plane count matches the product by construction.
      resImp.setDimensions(nChannels, nSlices, nFrames);

      return(resImp);
   }

   /**
    * Cuts and pastes slices, frames and channels to result in a sub-
    * hyperStack. slices, frames and channels can be submitted as a vector.
    * Vectors with length 1 and value 0 will be interpreted as all existing
    * submitted.
    *
    * @param imp Input image
    * @param slices Slices to be kept
    * @param frames Frames to be kept
    * @param channels Channels to be kept
    * @return The sub-hyperStack as a new ImagePlus object.
    */
   public static ImagePlus getSubHyperStack(ImagePlus imp, int[] slices, int[] frames, int[] channels) {
      // Variables (dimensions are width, height, channels, slices, frames)
      int[] sizes = imp.getDimensions();
      boolean[] keep;
      ImageStack ims;
      ImageStack resIms;
      ImagePlus resImp;

      // Check whether selection vectors should be interpreted as all
      if (slices.length == 1 && slices[0] == 0) {
         // sizes[3] is the slice count; sizes[4] and sizes[2] below are frames and channels.
         slices = Aux.getSequence(1, sizes[3]);
      }

      if (frames.length == 1 && frames[0] == 0) {
         frames = Aux.getSequence(1, sizes[4]);         
      }

      if (channels.length == 1 && channels[0] == 0) {
         channels = Aux.getSequence(1, sizes[2]);
      }

      // Check dimensionality
      if ( (Aux.getMin(slices) < 1) || (Aux.getMax(slices) > sizes[3])) {
         // On bad subscripts the input image itself is returned, not a new one, so callers get no
         // separate error signal.
         System.out.println("Subscripts for slices out of bounds.");
         return ( imp);
      }
      if ( (Aux.getMin(frames) < 1) || (Aux.getMax(frames) > sizes[4])) {
         System.out.println("Subscripts for frames out of bounds.");
         return ( imp);
      }
      if ( (Aux.getMin(channels) < 1) || (Aux.getMax(channels) > sizes[2])) {
         System.out.println("Subscripts for channels out of bounds.");
         return ( imp);
      }

      // Access image data
      ims = imp.getImageStack();

      // Keep slices to keep
      keep = new boolean[ims.getSize()];
      // Each plane is kept at most once, whatever the selection order.
      Arrays.fill(keep, false);

      for (int i = 0; i < slices.length; i ++) {
         for (int j = 0; j < frames.length; j++) {
            for (int k = 0; k < channels.length; k ++) {
              keep[imp.getStackIndex(channels[k],
                                     slices[i],
                                     frames[j]) - 1] = true;
          }
        }
      }


      // Now keep only relevant slices
      resIms = new ImageStack(imp.getWidth(), imp.getHeight());
      // Kept planes are copied in original stack order, so slices {3, 1} yield slice 1 before
      // slice 3.
      for (int i = 0; i < ims.getSize(); i ++) {
         if (keep[i] == true) {
            resIms.addSlice(ims.getProcessor(i + 1));
         }
      }

      // Put the result together
      resImp = new ImagePlus("SubHyperStack of " + imp.getTitle(), resIms);
      resImp.setOpenAsHyperStack(true);
      resImp.setDimensions(channels.length, slices.length, frames.length);

      return(resImp);
   }
}
