/*
 * A Comparable key that maps a priority to a sort value and orders keys by that value, ascending.
 */
package render;

final class SortKey implements Comparable {
   public final int priority;
   private final int sortValue;

   SortKey(int priority) {
      this.priority = priority;
      // Priority 1 sorts as 2, 2 as 1 and 3 as 6, while 4 to 6 sort one lower and any other value
      // stays unchanged; so priorities 1 to 6 order as 2, 1, 4, 5, 6, 3.
      switch(priority) {
      case 1:
         this.sortValue = 2;
         break;
      case 2:
         this.sortValue = 1;
         break;
      case 3:
         this.sortValue = 6;
         break;
      default:
         if(priority >= 3 && priority <= 6) {
            this.sortValue = priority - 1;
         } else {
            this.sortValue = priority;
         }
      }

   }

   @Override
   public final int compareTo(Object o) {
      SortKey other = (SortKey)o;
      return other.sortValue == this.sortValue?0:(this.sortValue < other.sortValue?-1:1);
   }
}
