/*
 * Draws a drop-down control as a widget: a header box showing the current text and an arrow sprite
 * and, while selected, a grid of option labels under it. The selected flag decides each frame
 * whether the list is drawn and whether the linked widget is shown or hidden. Each option's own
 * selected flag is a hover mark that the draw loop clears once the option is drawn.
 */
package render;

public final class DropDownMenu extends Widget {
   private final int borderColor;
   private final int hoverColor;
   public final int highlight;
   public final DropDownOption[] options;
   public boolean selected;
   public final int columns;
   public final int columnWidth;

   public static void copyWithOptions(DropDownMenu menu, String optionList) {
      String[] labels;
      // Splits the list on commas and trims each label, numbering options from 0 in list order, so
      // "Yes, No" gives option 0 "Yes" and option 1 "No".
      DropDownOption[] newOptions = new DropDownOption[(labels = optionList.split(",")).length];

      for(int index = 0; index < labels.length; ++index) {
         newOptions[index] = new DropDownOption(index, labels[index].trim());
      }

      new DropDownMenu(menu.id, menu.width, menu.borderColor, menu.hoverColor, menu.columns, menu.columnWidth, newOptions, menu.sprite, menu.altSprite);
   }

   /**
    * Takes a fixed border colour and a highlight of -1, so the plain 16-pixel header is drawn.
    */
   public DropDownMenu(int id, int width, int columns, int columnWidth, DropDownOption[] options) {
      this(id, width, 3880489, -1, columns, columnWidth, options);
   }

   /**
    * The hover colour is fixed here. A highlight above 0 selects the taller framed header, and the
    * text falls back to "NO ACTION" when there are no options.
    */
   public DropDownMenu(int id, int width, int borderColor, int highlight, int columns, int columnWidth, DropDownOption[] options) {
      super(id, width);
      this.borderColor = borderColor;
      this.hoverColor = 6904630;
      this.options = options;
      this.columns = columns;
      this.columnWidth = columnWidth;
      this.text = options != null && options.length > 0 ? options[0].text : "NO ACTION";
      this.sprite = loadSprite(0, "Interfaces/DropDownMenu/IMAGE");
      this.altSprite = loadSprite(1, "Interfaces/DropDownMenu/IMAGE");
      this.highlight = highlight;
   }

   /**
    * Reuses the given sprites instead of loading them and never sets a highlight; options must not
    * be null here.
    */
   private DropDownMenu(int id, int width, int borderColor, int hoverColor, int columns, int columnWidth, DropDownOption[] options, Sprite sprite, Sprite altSprite) {
      super(id, width);
      this.borderColor = borderColor;
      this.hoverColor = hoverColor;
      this.options = options;
      this.columns = columns;
      this.columnWidth = columnWidth;
      this.text = options.length > 0 ? options[0].text : "NO ACTION";
      this.sprite = sprite;
      this.altSprite = altSprite;
      this.highlight = -1;
   }

   @Override
   public final boolean draw(Client client, int x, int y) {
      int drawX = x;
      int drawY = y;
      int width = this.width;
      int headerHeight = this.highlight > 0 ? 20 : 16;
      int menuWidth = this.columnWidth * this.columns;
      int rows;
      // Options fill each column top to bottom, so rows is the option count divided by columns,
      // rounded up, at 16 pixels each: 5 options in 2 columns give 3 rows, 48 pixels and a
      // 50-pixel list box.
      int rowsHeight = (rows = (int)Math.ceil((float)this.options.length / this.columns)) << 4;
      int menuHeight = rowsHeight + 2;
      Canvas2.fillRect(headerHeight, drawY, drawX, this.borderColor, width);
      int inset;
      // A highlight adds a second outline in that colour one pixel inside the black one, and moves
      // the arrow and text in by 2 pixels.
      if (this.highlight > 0) {
         inset = 2;
         Canvas2.drawRectOutline(drawX, width, headerHeight, 0, drawY);
         Canvas2.drawRectOutline(drawX + 1, width - 2, headerHeight - 2, this.highlight, drawY + 1);
      } else {
         inset = 0;
         Canvas2.drawRectOutline(drawX, width, headerHeight, 0, drawY);
      }

      Sprite arrow = this.selected ? this.sprite : this.altSprite;
      if (this.highlight > 0) {
         arrow.draw(x + this.width - arrow.width - inset, y + inset);
      } else {
         arrow.draw(x + this.width - arrow.width, y);
      }

      client.font.drawTaggedText(false, false, false, drawX + 2 + inset, 16750623, this.text, drawY + 13 + inset);
      if (this.selected) {
         if (this.linkedId > 0) {
            widgets[this.linkedId].hidden = false;
         }

         // The list box starts 15 pixels below the header top, shifted down by twice the inset.
         int optionY = drawY + (inset << 1);
         int listTop = y + (inset << 1);
         Canvas2.fillRect(menuHeight, optionY + 15, drawX, this.borderColor, menuWidth);
         Canvas2.drawRectOutline(drawX, menuWidth, menuHeight, 0, optionY + 15);
         optionY += 15;
         int row = 0;
         DropDownOption[] entries;
         int count = (entries = this.options).length;

         for(int index = 0; index < count; ++index) {
            DropDownOption option;
            // Null entries are skipped and take no slot in the grid.
            if ((option = entries[index]) != null) {
               // The hover band is drawn only in frames where the flag was set again, since it is
               // cleared below.
               if (option.selected) {
                  Canvas2.fillRect(16, listTop + 16 + (row << 4), x + 1, this.hoverColor, this.columnWidth - 2);
               }

               client.font.drawTaggedStringCenter(16750623, option.text, optionY + 16 - 2, drawX + this.columnWidth / 2);
               option.selected = false;
               optionY += 16;
               ++row;
               // Continue in the next column once a column is full
               if (row == rows) {
                  drawX += this.columnWidth;
                  optionY = listTop + 15;
                  x += this.columnWidth;
                  row = 0;
               }
            }
         }
      } else if (this.linkedId > 0) {
         widgets[this.linkedId].hidden = true;
      }

      return true;
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
   }
}
