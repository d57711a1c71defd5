/*
 * Checks that DisplayImage shows a chosen plane of a stack and draws that plane's tracks on it as
 * circles. The @After method closes every window, so images shown here do not become the current
 * image of later tests.
 */
package fntd.io;

import static org.junit.Assert.assertEquals;

import fntd.tracking.FNTDtracks;

import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.process.ByteProcessor;

import java.awt.Rectangle;

import org.junit.After;
import org.junit.Test;

public class DisplayImageTest {

   @After
   public void closeWindows() {
      WindowManager.closeAllWindows();
   }

   @Test
   public void showsImagePlaneAndTracks() {
      ImageStack stack = new ImageStack(40, 40);
      stack.addSlice(new ByteProcessor(40, 40));
      ByteProcessor second = new ByteProcessor(40, 40);
      second.set(7);
      stack.addSlice(second);
      ImagePlus imp = new ImagePlus("tracks", stack);
      FNTDtracks tracks = new FNTDtracks(imp);
      // The first index is the 0-based slice, and the array holds x in row 0 and y in row 1.
      tracks.setTracks(0, 0, 0, new float[][] {{5}, {5}});
      tracks.setTracks(1, 0, 0, new float[][] {{10.5f, 30}, {20.5f, 12}});

      // The slice number is 1-based, so slice 2 is the plane filled with 7.
      DisplayImage.showImageSlice(imp, 2, 1, 1);
      assertEquals(7, WindowManager.getCurrentImage().getProcessor().get(0, 0));

      DisplayImage.showImageWithOverlay(imp, tracks, 2, 1, 1);
      Overlay overlay = imp.getOverlay();
      // Only the two tracks of slice 2 are drawn; the single track of slice 1 is not.
      assertEquals(2, overlay.size());
      // circles of diameter 8 centred on the tracks of slice 2
      assertEquals(new Rectangle(6, 16, 8, 8), overlay.get(0).getBounds());
      assertEquals(2, imp.getCurrentSlice());
      assertEquals(true, imp.isVisible());
   }
}
