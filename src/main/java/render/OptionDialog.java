/*
 * Sends toggle dialogs and routes their reply back, lays out a multi-choice dialog in widget 23753
 * from strings in a buffer, and tracks one pending wait id. sendToggleOptions remembers the dialog
 * id and listener, and handleDialogResponse calls that listener only when the buffer's opcode
 * equals the remembered id.
 */
package render;

import java.util.function.BiConsumer;

public final class OptionDialog {
   private static int pendingDialogId = -1;
   private static BiConsumer dialogListener;

   public static void sendToggleOptions(Buffer buffer, int dialogId, BiConsumer<Integer, Boolean> listener, boolean... flags) {
      buffer.writeOpcode(190);
      buffer.writeByte(2 + flags.length);
      buffer.writeInt(Math.abs(dialogId));
      for(boolean flag : flags) {
         buffer.writeByte(flag ? 1 : 0);
      }

      // Only one toggle dialog is pending at a time; a new send replaces the id and the listener.
      pendingDialogId = dialogId;
      dialogListener = listener;
   }

   public static void handleDialogResponse(Buffer buffer) {
      if (buffer.readOpcode() == pendingDialogId && dialogListener != null) {
         int value = buffer.readInt();
         boolean flag = buffer.readInt() == 1;
         dialogListener.accept(value, flag);
      }
   }

   public static void showOptionDialog(Buffer buffer, int type, int optionCount) {
      Widget dialog = Widget.widgets[23753];
      boolean wide = optionCount > 6;
      boolean odd = (optionCount & 1) != 0;
      // Wide layouts pair options into rows: 7 options give 4 rows, layout index 2 and y values
      // {16, 36, 56, 76}, while 5 options give index 3. Counts below 2 or above 12 return.
      int layoutIndex = wide ? optionCount / 2 + (odd ? 1 : 0) : optionCount;
      layoutIndex -= 2;
      int[] layout;
      if ((layout = layoutIndex >= 0 && layoutIndex < optionLayouts.length ? optionLayouts[layoutIndex] : null) == null) {
         return;
      }

      int slot = 0;
      Widget.setWidgetText(dialog.childIds[0], type == 3 ? buffer.readString() : "Select an Option");
      int textId = 23760;
      int buttonIndex = 0;

      for(; slot < optionCount; ++slot) {
         boolean column;
         // The last option of an odd count sits alone in the left column and spans the full width.
         boolean spacer = !(column = (slot & 1) != 0) && odd && slot == optionCount - 1;
         dialog.childIds[slot + 2] = textId++;
         dialog.childY[slot + 2] = layout[buttonIndex];
         dialog.childX[slot + 2] = wide && column && !spacer ? 240 : 0;
         Widget option;
         (option = Widget.widgets[dialog.childIds[slot + 2]]).width = wide && !spacer ? 240 : 480;
         option.text = buffer.readString();
         option.offsetX = wide && !spacer ? (column ? -65 : 65) : 0;
         option.align = optionCount > 4 ? 16 : 17;
         // Wide rows advance after the right-column option; narrow layouts advance after each
         // option.
         if (!wide || column) {
            ++buttonIndex;
         }
      }

      // Unused slots up to 10 are blanked and pointed at widget 20802.
      for(; slot < 10; ++slot) {
         Widget.setWidgetText(dialog.childIds[slot + 2], "");
         dialog.childIds[slot + 2] = 20802;
         dialog.childY[slot + 2] = 0;
      }

   }

   /**
    * Row y positions for 2 to 6 rows, indexed by row count minus 2.
    */
   private static final int[][] optionLayouts = new int[][]{{31, 63}, {23, 47, 71}, {16, 36, 56, 76}, {15, 31, 47, 63, 79}, {15, 31, 47, 63, 79, 95}};
   private static int currentWaitId = -1;

   public static boolean isNotWaitingFor(int id) {
      return currentWaitId != id;
   }

   public static void showWaitMessage(int waitId, int widgetId) {
      if (widgetId > 0) {
         Widget.setWidgetText(widgetId, "Please wait...");
      }

      currentWaitId = waitId;
   }

   public static void clearWaitMessage() {
      Widget.setWidgetText(309, "Click here to continue");
      // -1 means no wait is pending.
      currentWaitId = -1;
   }
}
