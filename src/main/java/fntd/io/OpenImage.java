package fntd.io;

import ij.ImagePlus;
import ij.io.Opener;

import java.io.OutputStream;
import java.io.PrintStream;

import org.imagearchive.lsm.reader.Reader;

/**
 * This class bundles input and output functions
 */

public class OpenImage {

   /**
    * Open an image in many formats.
    *
    * @param fileName Path of the image file
    * @return The opened image, or null if the format cannot be read
    */
   public static ImagePlus open(String fileName) {

      Opener opener = new Opener();
      String path = opener.getDir(fileName);
      String file = opener.getName(fileName);

      // A bare file name yields no directory, so the current one is used and path + file stays a
      // valid path for both readers.
      if (path.isEmpty() == true) {
         path = "." + java.lang.System.getProperty("file.separator");
      }

      // Get original print stream
      PrintStream originalStream = System.out;

      // Hide messages
      final PrintStream dummyStream = new PrintStream(new OutputStream() {
         public void write(int b) {
         }
      });
      // Standard output is silenced only while ImageJ's own opener runs.
      System.setOut(dummyStream);

      // Open image
      ImagePlus imp = new ImagePlus(path + file);

      // Restore print stream
      System.setOut(originalStream);

      // A 0 by 0 image means the generic opener failed; the LSM reader is tried next.
      if ( (imp.getHeight() == 0) && (imp.getWidth() == 0)) {
         Reader r = new Reader();
         imp = r.open(path, file, false, false);

         if ( (imp.getHeight() == 0) && (imp.getWidth() == 0)) {
            System.out.println("Cannot open image. Problem with image format.");
            return(null);
         }
      }

      imp.setOpenAsHyperStack(true);

      return(imp);
   }

}
