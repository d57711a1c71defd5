/*
 * Imports a directory of FXR700 tile images into one hyperstack. Tile counts and the detector grid
 * are read from Configuration.ini in the chosen directory, then shown in a dialog for the user to
 * confirm or change. The directory's files are sorted by name, and those with the chosen extension
 * are split by their channel code into fluorescence ("fl") and other images. Both groups are read
 * into one stack, fluorescence first, which StackOperations.tiling rearranges before
 * HyperStackConverter gives it two channels, nZ slices and nDetectors frames.
 */
package fntd.plugins;

import fntd.stacks.StackOperations;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.io.DirectoryChooser;
import ij.io.Opener;
import ij.measure.ResultsTable;
import ij.plugin.HyperStackConverter;
import ij.plugin.PlugIn;
import ij.plugin.TextReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * This is an ImageJ plugin for import of FNTDR700 data
 */
public class ImportFXR700Data implements PlugIn {
	/**
	 * Selects both the file extension matched against names and the reader: TXT uses TextReader,
	 * PNG uses Opener.
	 */
	public enum DataType {PNG, TXT};
	// Specify import parameters
	int nX           = 0;
	int nY           = 0;
	int nZ           = 0;
	int nDetectors   = 0;
	boolean showStack = false;
	boolean showList  = false;
	DataType dataType = DataType.TXT;

	public void run(String arg) {
		// Select directory
		DirectoryChooser dc = new DirectoryChooser("Select directory with FXR700 data");
		String dir = dc.getDirectory();

		// Break if no directory was chosen
		if (dir == null) {
			return;
		}

		// Get all files in the directory
		File folder = new File(dir);
		File[] listOfFiles = folder.listFiles(); 
		// Sorting by name makes images enter the stack in file-name order within each channel
		// group.
		Arrays.sort(listOfFiles);

		// Try to read the configuration file
		try {
			// Open file
			FileReader              fr = new FileReader(dir + File.separator + "Configuration.ini");
			BufferedReader cfReader = new BufferedReader(fr);

			// Scanning variables
			String  aLine;
			// Detector grid extents, multiplied into nDetectors after parsing; if a key is missing
			// it stays 0 and nDetectors becomes 0.
			int     DX = 0;
			int     DY = 0;

			// Parse file 
			
			while (((aLine = cfReader.readLine()) != null)) {
				// Check for matching lines
				if (aLine.startsWith("det in x") == true) {
					String[] parts = aLine.split("=");
					// The text after "=" is stripped of quotes and spaces, so a line det in x =
					// "4" yields 4; a non-numeric value throws NumberFormatException, which the
					// file-exception handlers below do not catch.
					DX = Integer.parseInt(parts[1].replace("\"", "").replace(" ", ""));
				}
				
				if (aLine.startsWith("det in y") == true) {
					String[] parts = aLine.split("=");
					DY = Integer.parseInt(parts[1].replace("\"", "").replace(" ", ""));
				}
				
				if (aLine.startsWith("x fields") == true) {
					String[] parts = aLine.split("=");
					nX = Integer.parseInt(parts[1].replace("\"", "").replace(" ", ""));
				}
				
				if (aLine.startsWith("y fields") == true) {
					String[] parts = aLine.split("=");
					nY = Integer.parseInt(parts[1].replace("\"", "").replace(" ", ""));
				}
				
				if (aLine.startsWith("z fields") == true) {
					String[] parts = aLine.split("=");
					nZ = Integer.parseInt(parts[1].replace("\"", "").replace(" ", ""));
				}
			}
			cfReader.close();
			
			nDetectors = DX * DY;

		} catch (FileNotFoundException ex) {
			// Values parsed before a failure are kept, and they prefill the dialog together with
			// the unchanged rest.
			IJ.showMessage("Configuration.ini file not found - please set values manually.");
		} catch (IOException ex) {
			IJ.showMessage("Configuration.ini file not readable - please set values manually.");
		}

		// Open dialog
		String[] choices = {"Text files, 32bit float", "PNG images, 8/16bit integer"};
		GenericDialog gd = new GenericDialog("Import FXR700 data");
		gd.addNumericField("Number of tiles in x:  ", nX, 0);
		gd.addNumericField("Number of tiles in y:  ", nY, 0);
		gd.addNumericField("Number of slices in z: ", nZ, 0);
		gd.addNumericField("Number of detectors:   ", nDetectors, 0);
		gd.addChoice ("Data type", choices, choices[0]);
		gd.addCheckbox("Show file list", showList);
		gd.addCheckbox("Show all images as stack", showStack);
		gd.showDialog();

		// Break if cancel was pressed.
		if (gd.wasCanceled() == true) {
			return;
		}

		// Get dialog parameters
		nX           = (int) gd.getNextNumber();
		nY           = (int) gd.getNextNumber();
		nZ           = (int) gd.getNextNumber();
		nDetectors   = (int) gd.getNextNumber();
		String choice =     gd.getNextChoice ();
		// Any choice other than the text option is treated as PNG.
		dataType = (choice.equalsIgnoreCase(choices[0])) ? DataType.TXT : DataType.PNG;				
		showList     =      gd.getNextBoolean();
		showStack    =      gd.getNextBoolean();

		// Generate file list
		ResultsTable rt = new ResultsTable();
		int imageCounterFl = 0;
		// Sized to the full file list so they cannot overflow; only the first imageCounterFl or
		// imageCounterRe entries hold valid positions into listOfFiles.
		int[] imageIndicesFl = new int[listOfFiles.length];

		int imageCounterRe = 0;
		int[] imageIndicesRe = new int[listOfFiles.length];

		for (int i = 0; i < listOfFiles.length; i++) {
			if(listOfFiles[i].isFile()){
				// Get file name
				String filename = listOfFiles[i].getName(); // access by name

				// Extract file extension
				String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());

				// If we got the correct extension
				if (extension.equalsIgnoreCase(dataType.toString()) == true && filename.length() >= 16) {
					rt.incrementCounter();
					rt.addValue("List index", i);
					rt.addValue("File name",  filename);

					// Extract specific elements
					String date    = filename.substring(0,  4);
					rt.addValue("Date",   date);

					// Time takes characters 5 to 13 and the channel code 14 to 15; character 4 is
					// skipped.
					String time    = filename.substring(5,  14);
					rt.addValue("Time",   time);

					String channel    = filename.substring(14,  16);
					rt.addValue("Channel",   channel);

					// "fl" in any letter case marks fluorescence; every other code goes to the
					// reflected group.
					if (channel.equalsIgnoreCase("fl") == true) {
						imageIndicesFl[imageCounterFl ++] = i;
					} else {
						imageIndicesRe[imageCounterRe ++] = i;
					}
				}
			}
		}

		// Display the list if desired
		if (showList == true) {
			rt.show("File list");
		}

		// Read in files and push to stack
		TextReader textReader = null;
		Opener opener = null;
		ImagePlus tmpImg;
		// The first fluorescence file is opened only to size the stack; if none matched,
		// imageIndicesFl[0] is still 0 and listOfFiles[0] is opened.
		if (dataType == DataType.TXT) {
			textReader = new TextReader();
			tmpImg = new ImagePlus("Import", textReader.open(listOfFiles[imageIndicesFl[0]].getAbsolutePath()));
		} else {
			opener = new Opener();
			tmpImg = opener.openImage(listOfFiles[imageIndicesFl[0]].getAbsolutePath());
		}
		// addSlice rejects processors of other sizes, so every imported file must match this first
		// image.
		ImageStack tmpIms = new ImageStack(tmpImg.getWidth(), tmpImg.getHeight());

		// Add fluorescence
		for (int i = 0; i < imageCounterFl; i ++) {
			// Add some statistics
			IJ.showProgress(i, imageCounterFl - 1);
			IJ.showStatus("Reading in all fluorescence images (" + i + " of " + imageCounterFl + ").");

			// Add image to stack
			if (dataType == DataType.TXT) {
				tmpIms.addSlice(listOfFiles[imageIndicesFl[i]].getName(),
						textReader.open(listOfFiles[imageIndicesFl[i]].getAbsolutePath()));
			} else {
				tmpIms.addSlice(listOfFiles[imageIndicesFl[i]].getName(),
						opener.openImage(listOfFiles[imageIndicesFl[i]].getAbsolutePath()).getProcessor());
			}
		}

		// Add reflected light
		for (int i = 0; i < imageCounterRe; i ++) {
			// Add some statistics
			IJ.showProgress(i, imageCounterRe - 1);
			// Reflected images follow all fluorescence images, so the stack holds the two groups
			// back to back.
			IJ.showStatus("Reading in all relected light images (" + i + " of " + imageCounterRe + ").");

			if (dataType == DataType.TXT) {
				tmpIms.addSlice(listOfFiles[imageIndicesRe[i]].getName(),
						textReader.open(listOfFiles[imageIndicesRe[i]].getAbsolutePath()));
			} else {
				tmpIms.addSlice(listOfFiles[imageIndicesRe[i]].getName(),
						opener.openImage(listOfFiles[imageIndicesRe[i]].getAbsolutePath()).getProcessor());
			}
		}

		// Construct image
		tmpImg = new ImagePlus("All images as stack", tmpIms);

		// Display the stack if desired
		if (showStack == true) {
			tmpImg.show();
		}

		// Call function for processing
		ImagePlus resImg =  StackOperations.tiling(nX, nY, nZ, nDetectors * 2,   tmpImg.getWidth(), tmpImg.getHeight(), tmpImg);
		resImg.setTitle("Hyperstack import of " + dir);

		// Convert the image to a hyperstack
		resImg = HyperStackConverter.toHyperStack(resImg, 2, nZ, nDetectors, "xyztc", "Grayscale");
		resImg.show();
	}
}
