/*
 * Measures text width with two fixed character widths and reads font metrics from a data stream.
 * Its static helpers pass drawing straight to ClipPainter.
 */
package app.board;

import com.calvotor.mobile.framework.device.Image;

import java.io.DataInputStream;
import java.io.IOException;

final class TextMeasurer {
   private Image canvas = null;
   private int[] charWidths = null;
   int spacing = 0;
   public int lineHeight = 0;
   private int ascent = 0;
   public int descent = 0;
   private int charWidth = 12;
   private int wideCharWidth = 24;

   TextMeasurer(Image canvas) {
      this.canvas = canvas;
   }

   static void drawLineAt(ClipPainter painter, String text, int y) {
      // Right-aligns text at x 632, 8 px in from the 640 px screen edge.
      painter.drawTextRightAligned(text, 632, y);
   }

   static void drawStringAt(ClipPainter painter, String text, int x, int y, int anchor) {
      painter.drawOutlinedText(text, x, y, anchor);
   }

   static void drawStringFlipped(ClipPainter painter, String text, int length, int x, int y) {
      // Draws only the first length characters; length must not exceed the text length.
      painter.drawOutlinedText(text.substring(0, length), x, y, 0);
   }

   final int measureWidth(String text) {
      return this.measureWidth(text, 0, text.length());
   }

   /**
    * Clamps the end to the text. Each character in '!' to '~' other than 'W' adds 12 and every
    * other one, space included, adds 24, so "Wa" gives 24 + 12 = 36.
    */
   final int measureWidth(String text, int start, int length) {
      int width = 0;
      int end = start + length;
      if (end > text.length()) {
         end = text.length();
      }

      for (; start < end; ++start) {
         String ch = text.substring(start, start + 1);
         // Printable ASCII except 'W' is narrow, everything else is wide
         if (ch.compareTo("!") >= 0 && ch.compareTo("~") <= 0 && ch.compareTo("W") != 0) {
            width += this.charWidth;
         } else {
            width += this.wideCharWidth;
         }
      }

      return width;
   }

   /**
    * Reads one skipped byte, a line height byte, ascent and descent bytes, then 223 ints. Two
    * width entries are then forced to -1.
    */
   public final void load(DataInputStream data) throws IOException {
      data.readUnsignedByte();
      this.lineHeight = data.readUnsignedByte();
      // The line height from the file is overridden
      this.lineHeight = 24;
      this.ascent = data.readUnsignedByte();
      this.descent = data.readUnsignedByte();
      this.charWidths = new int[223];

      for (int i = 0; i < 223; ++i) {
         this.charWidths[i] = data.readInt();
      }

      this.charWidths[91] = -1;
      this.charWidths[61] = -1;
   }
}
