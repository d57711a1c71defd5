package fntd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Runs in target/, so that fntd.Test's relative path reaches the sample in inst/extdata. */
public class TestTest {

   @Test
   public void messageConfirmsTheConnection() {
      assertEquals("Connection to FNTD java package established.", fntd.Test.message());
   }

   @Test
   public void mainDetectsTracksInTheSample() {
      String printed = StandardOutput.of(() -> fntd.Test.main(new String[0]));

      assertTrue(printed, printed.startsWith("Did slice 1, frame 1, channel 1."));
      assertTrue(printed, printed.endsWith("Did slice 3, frame 1, channel 1.\nHALLO!\n"));
   }
}
