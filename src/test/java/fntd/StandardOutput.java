package fntd;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs code and returns what it printed on standard output. */
public class StandardOutput {

   public static String of(Runnable code) {
      PrintStream original = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         code.run();
      } finally {
         System.setOut(original);
      }
      return(printed.toString());
   }
}
