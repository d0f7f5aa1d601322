/*
 * Reads one string value by handing the stream to Settings.readString, returning its result
 * unchanged.
 */
package render;

import java.io.DataInputStream;

final class SettingsObjectReader implements DataReader {
   private Settings settings;

   SettingsObjectReader(Settings settings) {
      this.settings = settings;
   }

   @Override
   public final Object read(DataInputStream stream) {
      return this.settings.readString(stream);
   }
}
