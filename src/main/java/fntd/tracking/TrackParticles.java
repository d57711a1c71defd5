/*
 * Runs the adapted particle tracker on each single plane of an image and gathers the positions
 * into FNTDtracks. The tracker is configured through static fields, and its result is read back
 * from the static positions field right after each run. Because of this, tracker runs must not
 * overlap in time.
 */
package fntd.tracking;

import fntd.tracking.mosaic.ParticleTracker3DModular_FNTDAdapted;

import ij.ImagePlus;
import ij.plugin.Duplicator;

public class TrackParticles {
	
	public static double[][] toArray(FNTDtracks ft){
		return ft.toArray();
	}
	
	/**
	 * Sets the static parameters once for all planes. per is a percentage, so 1 becomes 0.01. The
	 * values stay set after return and carry over to later runs, including getParticlePositions.
	 */
	public static FNTDtracks getParticlePositionsSilent(ImagePlus imp, int rad, double cut, double per){
		
		ParticleTracker3DModular_FNTDAdapted.silent = true;
		ParticleTracker3DModular_FNTDAdapted.Radius = rad;
		ParticleTracker3DModular_FNTDAdapted.Cutoff = cut;
		ParticleTracker3DModular_FNTDAdapted.Percentile = (float) (per/100);
		Duplicator duplicator = new Duplicator();
		ImagePlus tmpImp;
		ParticleTracker3DModular_FNTDAdapted tracker;
		FNTDtracks fntdTracks = new FNTDtracks(imp);
		
		
		for (int i = 0; i < imp.getNSlices(); i++){
			for (int j = 0; j < imp.getNFrames(); j++){
				for (int k = 0; k < imp.getNChannels(); k++){
					
					// Duplicator takes channel, slice and frame ranges, each set here to one
					// 1-based index, so the tracker sees one 2D plane.
					tmpImp = duplicator.run(imp, k+1, k+1, i+1, i+1, j+1, j+1); 
					tracker = new ParticleTracker3DModular_FNTDAdapted();
					tracker.setup("", tmpImp);

					
					tracker.run(tmpImp.getProcessor());


					// Read at once, before the next run replaces the static positions.
					fntdTracks.setTracks(i, j, k, ParticleTracker3DModular_FNTDAdapted.positions);
					tmpImp.close();
					
					System.out.println("Did slice " + Integer.toString(i+1) + ", frame " + Integer.toString(j+1) + ", channel " + Integer.toString(k+1) + ".");
				}
			}
		}
		
		return fntdTracks;
	}
	
	/**
	 * Works like the silent version but keeps whatever Radius, Cutoff and Percentile are already
	 * set, and sets silent to false before each setup.
	 */
	public static FNTDtracks getParticlePositions(ImagePlus imp){
		
		Duplicator duplicator = new Duplicator();
		ImagePlus tmpImp;
		ParticleTracker3DModular_FNTDAdapted tracker;
		FNTDtracks fntdTracks = new FNTDtracks(imp);
		
		
		for (int i = 0; i < imp.getNSlices(); i++){
			for (int j = 0; j < imp.getNFrames(); j++){
				for (int k = 0; k < imp.getNChannels(); k++){
					
					tmpImp = duplicator.run(imp, k+1, k+1, i+1, i+1, j+1, j+1); 
					tracker = new ParticleTracker3DModular_FNTDAdapted();
					ParticleTracker3DModular_FNTDAdapted.silent = false;
					tracker.setup("", tmpImp);
					tracker.run(tmpImp.getProcessor());
					
					fntdTracks.setTracks(i, j, k, ParticleTracker3DModular_FNTDAdapted.positions);
					tmpImp.close();
					
					System.out.println("Did slice " + Integer.toString(i+1) + ", frame " + Integer.toString(j+1) + ", channel " + Integer.toString(k+1) + ".");
				}
			}
		}
		
		return fntdTracks;
	}
}
