package fntd.plugins;

import ij.IJ;
import ij.plugin.PlugIn;

/**
 * A simple main class for the collection of ImageJ plugins.
 */
public class About implements PlugIn {
	/**
	 * Shows the hard-coded bundle name and version in a message box.
	 */
	public void run(String arg) {
		IJ.showMessage("Acme FNTD ImageJ Plugins Bundle 0.2.3 (2014-12-19)",
			"This collection is intended for use with FNTD images");
	}
}
