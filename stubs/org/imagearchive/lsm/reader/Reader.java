/*
 * Stand-in for ImageJ's Zeiss LSM reader plug-in, which no registry here serves. It holds only what
 * fntd.io.OpenImage calls and reads uncompressed 8- and 16-bit LSM files.
 */
package org.imagearchive.lsm.reader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ShortProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Reader {

	public Reader() {
	}

	/**
	 * Returns the planes as a hyperstack titled with the file name, or an image of width and height
	 * 0 if the file is not an LSM file.
	 */
	public ImagePlus open(String directory, String fileName, boolean verbose, boolean thumbnails) {
		try {
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(directory, fileName))).order(ByteOrder.LITTLE_ENDIAN);
			if (b.getShort(0) != 0x4949 || b.getShort(2) != 42) {
				return new ImagePlus();
			}
			ImageStack stack = null;
			int lsmInfo = 0;
			// IFDs: a 16-bit entry count, 12-byte entries, then the offset of the next IFD.
			for (int ifd = b.getInt(4); ifd != 0; ifd = b.getInt(ifd + 2 + 12 * b.getShort(ifd))) {
				int subfileType = 0, width = 0, height = 0, bits = 8, strips = 0;
				for (int e = ifd + 2; e < ifd + 2 + 12 * b.getShort(ifd); e += 12) {
					switch (b.getShort(e) & 0xffff) {
						case 254:   subfileType = value(b, e, 0); break;
						case 256:   width = value(b, e, 0); break;
						case 257:   height = value(b, e, 0); break;
						case 258:   bits = value(b, e, 0); break;
						case 273:   strips = e; break;
						case 34412: lsmInfo = b.getInt(e + 8); break;
					}
				}
				// Thumbnails are skipped; each strip of a full-size IFD is one channel.
				if (subfileType == 1 || strips == 0) {
					continue;
				}
				if (stack == null) {
					stack = new ImageStack(width, height);
				}
				for (int c = 0; c < b.getInt(strips + 4); c++) {
					b.position(value(b, strips, c));
					ByteBuffer strip = b.slice().order(ByteOrder.LITTLE_ENDIAN);
					if (bits == 16) {
						short[] pixels = new short[width * height];
						strip.asShortBuffer().get(pixels);
						stack.addSlice(new ShortProcessor(width, height, pixels, null));
					} else {
						byte[] pixels = new byte[width * height];
						strip.get(pixels);
						stack.addSlice(new ByteProcessor(width, height, pixels));
					}
				}
			}
			if (lsmInfo == 0 || stack == null) {
				return new ImagePlus();
			}
			// CZ_LSMINFO: magic number, structure size, then DimensionX, Y, Z, Channels, Time.
			ImagePlus imp = new ImagePlus(fileName, stack);
			imp.setDimensions(b.getInt(lsmInfo + 20), b.getInt(lsmInfo + 16), b.getInt(lsmInfo + 24));
			imp.setOpenAsHyperStack(true);
			return imp;
		} catch (IOException | IndexOutOfBoundsException | IllegalArgumentException e) {
			return new ImagePlus();
		}
	}

	/** The i-th value of an IFD entry: SHORT or LONG, inline when it fits in four bytes. */
	private static int value(ByteBuffer b, int entry, int i) {
		int size = b.getShort(entry + 2) == 3 ? 2 : 4;
		int at = b.getInt(entry + 4) * size <= 4 ? entry + 8 : b.getInt(entry + 8);
		return size == 2 ? b.getShort(at + 2 * i) & 0xffff : b.getInt(at + 4 * i);
	}
}
