/*
 * Integration tests that call the plug-ins through IJ.run with macro option strings, then read the
 * results from WindowManager, the log and the message titles collected here. startImageJ runs
 * once. It starts a hidden ImageJ and a daemon thread that, every 20 ms, records the title of each
 * shown MessageDialog and disposes of it, so that no box blocks a test. After each test,
 * closeImages clears these titles and closes every open image, so one test's images and messages
 * cannot reach the next.
 */
package fntd.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.MessageDialog;
import ij.io.FileSaver;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plug-ins by their menu commands, as ImageJ installs them from the packed jar in
 * target/plugins, with macro options in place of the dialogs.
 */
public class PluginsIT {

	/** Titles of the message boxes shown, each closed as it opens. */
	private static final List<String> messages = new CopyOnWriteArrayList<String>();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startImageJ() {
		// A running ImageJ instance is needed for IJ.run to find the menu commands; NO_SHOW keeps
		// its window hidden.
		new ImageJ(ImageJ.NO_SHOW);
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					if (window instanceof MessageDialog && window.isShowing()) {
						// The title is recorded before the box is disposed, because the tests
						// check these titles.
						messages.add(((MessageDialog) window).getTitle());
						window.dispose();
					}
				}
				IJ.wait(20);
			}
		});
		// As a daemon, the endless loop does not keep the JVM alive once the tests end.
		closer.setDaemon(true);
		closer.start();
	}

	@After
	public void closeImages() {
		messages.clear();
		// getIDList returns null when no image is open, hence the empty array.
		for (int id : WindowManager.getIDList() == null ? new int[0] : WindowManager.getIDList()) {
			// Marking the image unchanged makes close skip the prompt to save it.
			WindowManager.getImage(id).changes = false;
			WindowManager.getImage(id).close();
		}
	}

	/** A displayed stack of w x h planes; pixel (x, y) of plane i holds fill[i - 1][y * w + x]. */
	private static ImagePlus show(int w, int h, int[]... fill) {
		ImageStack stack = new ImageStack(w, h);
		for (int[] plane : fill) {
			ByteProcessor bp = new ByteProcessor(w, h);
			for (int p = 0; p < plane.length; p++) {
				bp.set(p, plane[p]);
			}
			stack.addSlice(bp);
		}
		ImagePlus imp = new ImagePlus("input", stack);
		// Showing the image makes it the current image, which the plug-ins work on.
		imp.show();
		return imp;
	}

	private static int[] pixels(ImageProcessor ip) {
		int[] values = new int[ip.getPixelCount()];
		for (int p = 0; p < values.length; p++) {
			// getf reads any pixel type as a float, which is cut to an int for the comparisons.
			values[p] = (int) ip.getf(p);
		}
		return values;
	}

	@Test
	public void aboutShowsTheBundle() {
		IJ.run("About FNTD plugins...");

		assertEquals("[Acme FNTD ImageJ Plugins Bundle 0.2.3 (2014-12-19)]", messages.toString());
	}

	/** FXR700 text planes of 3 x 1 pixels, 2 tiles in x and 2 slices; file k holds k (fl) or 10 + k. */
	private File fxr700Folder(boolean withConfiguration) throws Exception {
		File dir = folder.newFolder("fxr700");
		for (int k = 1; k <= 4; k++) {
			// Each fl file is a 3 x 1 plane holding k three times, and each re file holds 10 + k
			// and then two zeros.
			Files.write(new File(dir, "1219_101500000fl_" + k + ".txt").toPath(), (k + " " + k + " " + k + "\n").getBytes());
			Files.write(new File(dir, "1219_101500000re_" + k + ".txt").toPath(), ((10 + k) + " 0 0\n").getBytes());
		}
		if (withConfiguration) {
			// The layout is one detector in x and y, 2 fields in x, 1 in y and 2 in z.
			Files.write(new File(dir, "Configuration.ini").toPath(),
					"[Scan]\ndet in x = \"1\"\ndet in y = \"1\"\nx fields = \"2\"\ny fields = \"1\"\nz fields = \"2\"\n".getBytes());
		}
		return dir;
	}

	@Test
	public void importFXR700DataMakesATwoChannelHyperstack() throws Exception {
		IJ.run("Import FXR700 data", "select=[" + fxr700Folder(true) + "]");

		ImagePlus imp = WindowManager.getCurrentImage();
		// Width 6 is 2 tiles of 3 pixels, and the 2 channels are the fl and re files.
		assertArrayEquals(new int[] {6, 1, 2, 2, 1}, imp.getDimensions());
		// slices take z fastest, then the tile in x: slice 2 holds files 2 and 4
		assertArrayEquals(new int[] {2, 2, 2, 4, 4, 4}, pixels(imp.getStack().getProcessor(imp.getStackIndex(1, 2, 1))));
		// Channel 2 of slice 1 comes from the re files 1 and 3, which give 11 0 0 and 13 0 0.
		assertArrayEquals(new int[] {11, 0, 0, 13, 0, 0}, pixels(imp.getStack().getProcessor(imp.getStackIndex(2, 1, 1))));
	}

	@Test
	public void importFXR700DataAsksForValuesWithoutConfiguration() throws Exception {
		// Without Configuration.ini a message box appears, and the four numbers take the place of
		// the file's values, giving the same layout.
		IJ.run("Import FXR700 data", "select=[" + fxr700Folder(false) + "] number=2 number_0=1 number_1=2 number_2=1");

		assertEquals("[Message]", messages.toString());
		assertArrayEquals(new int[] {6, 1, 2, 2, 1}, WindowManager.getCurrentImage().getDimensions());
	}

	@Test
	public void sliceWiseNormalizeDividesBySliceMeans() {
		// two frames of one slice each
		ImagePlus input = show(2, 1, new int[] {2, 4}, new int[] {10, 30});
		input.setDimensions(1, 1, 2);

		// Each frame is divided by its own mean: frame 1 (2, 4) by 3 and frame 2 (10, 30) by 20,
		// which gives 2/3, 4/3 and 0.5, 1.5.
		IJ.run("Slice-wise normalize");

		ImagePlus imp = WindowManager.getCurrentImage();
		assertEquals(0.5, imp.getStack().getProcessor(2).getf(0), 1e-6);
		assertEquals(4 / 3.0, imp.getStack().getProcessor(1).getf(1), 1e-6);
		assertEquals(30, input.getStack().getProcessor(2).getf(1), 0);
	}

	@Test
	public void stackToTiledStackTilesSlices() {
		ImagePlus input = show(1, 1, new int[] {1}, new int[] {2}, new int[] {3}, new int[] {4});

		// Three tiles cannot take the four slices, so only a message box appears and the input
		// stays current.
		IJ.run("Stack to tiled stack", "number=3 number_0=1");
		assertEquals("[Stack to tiled stack]", messages.toString());
		assertEquals(input, WindowManager.getCurrentImage());

		// 2 x 2 tiles put the four 1 x 1 slices into one plane in raster order.
		IJ.run("Stack to tiled stack", "number=2 number_0=2");
		assertArrayEquals(new int[] {1, 2, 3, 4}, pixels(WindowManager.getCurrentImage().getProcessor()));
	}

	@Test
	public void tileToStackCutsTiles() {
		show(4, 2, new int[] {1, 1, 2, 2, 3, 3, 4, 4});

		// 2 x 2 tiles of the 4 x 2 image are each 2 x 1 pixels; in raster order tile 3 is the left
		// half of row 1, holding 3 and 3.
		IJ.run("Tile to stack", "number=2 number_0=2");

		ImagePlus imp = WindowManager.getCurrentImage();
		assertEquals(4, imp.getStackSize());
		assertArrayEquals(new int[] {3, 3}, pixels(imp.getStack().getProcessor(3)));
	}

	@Test
	public void tiledStackToStacksSavesATiffPerTile() {
		File tiled = new File(folder.getRoot(), "tiled.tif");
		new FileSaver(show(2, 2, new int[] {1, 2, 3, 4}, new int[] {5, 6, 7, 8})).saveAsTiffStack(tiled.getPath());
		IJ.open(tiled.getPath());

		// The tile grid is 2 x 2, files are named after the prefix part, and the substack range
		// keeps both planes.
		IJ.run("Tiled stack to stacks", "hello.=2 how=2 save=part substack-maker=1-2");

		for (String tile : new String[] {"A", "B", "C", "D"}) {
			// Tiles are lettered A to D, and the log names each file saved.
			assertTrue(IJ.getLog(), IJ.getLog().contains(folder.getRoot() + File.separator + "part_" + tile + ".tif"));
		}
		ImagePlus tileC = IJ.openImage(new File(folder.getRoot(), "part_C.tif").getPath());
		assertArrayEquals(new int[] {1, 1, 1, 2, 1}, tileC.getDimensions());
		// Tile C is pixel (0, 1), which holds 7 in the second plane (5, 6, 7, 8).
		assertArrayEquals(new int[] {7}, pixels(tileC.getStack().getProcessor(2)));
	}
}
