/*
 * One drop-down entry: its position, label and a hover flag.
 */
package render;

public final class DropDownOption {
   public final int index;
   public final String text;
   public boolean selected;

   public DropDownOption(int index, String text) {
      this.index = index;
      this.text = text;
   }
}
