/*
 * Opens a sample image by relative path with OpenImage, runs silent particle detection on it, then
 * prints a marker; message returns a fixed string.
 */
package fntd;

import fntd.io.OpenImage;
import fntd.tracking.TrackParticles;

import ij.ImagePlus;

public class Test {
  public static String message() {
	return("Connection to FNTD java package established.");
  }
  
  public static void main(String[] args) {
	    String fname_fl = "../inst/extdata/sg35041_s03.lsm";
	    ImagePlus imp = OpenImage.open(fname_fl);
        TrackParticles.getParticlePositionsSilent(imp, 3, 3.0, 0.6);

        System.out.println("HALLO!");
  }
}
