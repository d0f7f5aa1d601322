/*
 * Seeds HotkeyManager's live binding table at class load with thirteen stock bindings, from widget
 * id to key code, tab index and option index; bindHotkey then replaces its entries as the player
 * rebinds.
 */
package render;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

final class DefaultHotkeyMap extends ConcurrentHashMap {
   DefaultHotkeyMap() {
      super(13);
      this.put(28671, Arrays.asList(112, 3, 1));
      this.put(28672, Arrays.asList(113, 4, 2));
      this.put(28673, Arrays.asList(114, 5, 3));
      this.put(28674, Arrays.asList(115, 6, 4));
      this.put(28668, Arrays.asList(116, 0, 5));
      this.put(28669, Arrays.asList(117, 1, 6));
      this.put(28670, Arrays.asList(118, 2, 7));
      this.put(28680, Arrays.asList(119, 10, 8));
      this.put(28675, Arrays.asList(120, 8, 9));
      this.put(28676, Arrays.asList(121, 9, 10));
      this.put(28677, Arrays.asList(122, 7, 11));
      this.put(28678, Arrays.asList(123, 11, 12));
      // Escape (27) opens tab 12 and is dropdown option 13.
      this.put(28679, Arrays.asList(27, 12, 13));
   }
}
