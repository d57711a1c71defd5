/*
 * Checks that OpenImage reads the bundled sample and a TIFF written by ImageJ, and that it returns
 * null with a printed message for text files. Files written here go into a TemporaryFolder, which
 * removes them after each test.
 */
package fntd.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fntd.StandardOutput;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ShortProcessor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenImageTest {

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void opensTheLsmSample() {
      // The path is relative to the working directory, one level below the folder that holds
      // inst/extdata.
      ImagePlus imp = OpenImage.open("../inst/extdata/sg35041_s03.lsm");

      assertEquals(128, imp.getWidth());
      assertEquals(128, imp.getHeight());
      assertEquals(3, imp.getNSlices());
      assertEquals(ImagePlus.GRAY8, imp.getType());
      // the peak of the spot at (16, 16) on slice 1
      assertEquals(219, imp.getStack().getProcessor(1).get(16, 16));
   }

   @Test
   public void opensATiffThroughImageJ() throws Exception {
      ShortProcessor sp = new ShortProcessor(5, 4);
      sp.set(3, 2, 1000);
      String path = new File(folder.getRoot(), "plane.tif").getPath();
      // 1000 does not fit in 8 bits, so reading it back shows that the 16-bit depth is kept.
      IJ.saveAsTiff(new ImagePlus("plane", sp), path);

      ImagePlus imp = OpenImage.open(path);

      assertEquals(5, imp.getWidth());
      assertEquals(1000, imp.getProcessor().get(3, 2));
   }

   @Test
   public void unreadableFilesGiveNull() throws Exception {
      // The .lsm file and the file with an unknown extension fail in the same way: both return
      // null and print the same line.
      for (String name : new String[] {"notes.lsm", "notes.xyz"}) {
         File file = folder.newFile(name);
         Files.write(file.toPath(), "no image".getBytes());
         String printed = StandardOutput.of(() -> assertNull(OpenImage.open(file.getPath())));
         assertEquals("Cannot open image. Problem with image format.\n", printed);
      }
   }
}
