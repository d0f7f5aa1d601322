package render;

/**
 * Holds a boolean flag together with a timestamp and cannot be changed after construction.
 */
final class TimestampedFlag {
   final long timestamp;
   final boolean enabled;

   public TimestampedFlag(long timestamp, boolean enabled) {
      this.timestamp = timestamp;
      this.enabled = enabled;
   }
}
