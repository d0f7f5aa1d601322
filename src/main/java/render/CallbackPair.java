/*
 * Holds two optional Consumer callbacks, one for selection and one for closing; the public
 * constructor leaves both null, so isEmpty is true.
 */
package render;

import java.util.function.Consumer;

public final class CallbackPair {
   public final Consumer onSelect;
   public final Consumer onClose;

   public CallbackPair() {
      this(null, null);
   }

   private CallbackPair(Consumer onSelect, Consumer onClose) {
      this.onSelect = onSelect;
      this.onClose = onClose;
   }

   public final boolean isEmpty() {
      return this.onSelect == null && this.onClose == null;
   }
}
