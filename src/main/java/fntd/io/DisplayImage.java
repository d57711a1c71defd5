/*
 * Shows ImageJ images on screen: the whole image, one plane copied into a new window, or one plane
 * with circles drawn at positions read from FNTDtracks. Plane indices are 1-based and are applied
 * with setPosition before display, so the chosen plane is the one shown or copied; a plane past
 * the image's slice, frame or channel count shows nothing.
 */
package fntd.io;

import fntd.tracking.FNTDtracks;

import ij.ImagePlus;
import ij.gui.OvalRoi;
import ij.gui.Overlay;

public class DisplayImage {

  /**
   * Circle diameter in pixels for track overlays.
   */
  static private int trackOverlayDiameter = 8;
  
  public static void showImage(ImagePlus imp) {
     imp.show();
  }

  public static void showImageSlice(ImagePlus imp, int slice, int frame, int channel) {
    if ((slice <= imp.getNSlices()) && (frame <= imp.getNFrames()) && (channel <= imp.getNChannels())) {
      // Selecting the plane first makes getProcessor below return that plane's pixels.
      imp.setPosition(channel, slice, frame);

      ImagePlus nimp = new ImagePlus(imp.getShortTitle() +
          "(slice: " + Integer.toString(slice) +
          ", frame: " + Integer.toString(frame) +
          ", channel:" + Integer.toString(channel) + ")", imp.getProcessor());

      nimp.show();
    }
  }
  
  public static void showImageWithOverlay(ImagePlus imp, FNTDtracks tr, int slice, int frame, int channel) {
    if ((slice <= imp.getNSlices()) && (frame <= imp.getNFrames()) && (channel <= imp.getNChannels())) {
      // FNTDtracks is 0-based.
      double[] x = tr.getX(slice - 1, frame - 1, channel - 1);
      double[] y = tr.getY(slice - 1, frame - 1, channel - 1);

      Overlay ov = new Overlay();
      for (int i = 0; i < x.length; i ++) {
        // With integer division 8 / 2 = 4, each circle's corner sits 4 pixels left of and above
        // the track point, so the 8-pixel circle is centred on it.
        ov.add(new OvalRoi(x[i] - trackOverlayDiameter / 2,
                           y[i] - trackOverlayDiameter / 2,
                           trackOverlayDiameter,
                           trackOverlayDiameter));
      }
      
      imp.setPosition(channel, slice, frame);
      imp.setOverlay(ov);
      
      imp.show(imp.getShortTitle() + "(slice: " + Integer.toString(slice) + ", frame: " + Integer.toString(frame) + ", channel:" + Integer.toString(channel) + ")");
    }
  }
}
