package render;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Each tab holds its dropdown widget id, sidebar tab index and key code: 112..123 (F1..F12), 27
 * (Escape) or -1.
 */
enum SidebarTab {
   COMBAT_TAB(28668, 0, -1),
   SKILLS_TAB(28669, 1, 112),
   QUEST_TAB(28670, 2, 113),
   INVENTORY_TAB(28671, 3, 114),
   EQUIPMENT_TAB(28672, 4, 115),
   PRAYER_TAB(28673, 5, 116),
   SPELLBOOK_TAB(28674, 6, 117),
   LOGOUT_TAB(28677, 7, 118),
   FRIENDS_TAB(28675, 8, 119),
   IGNORE_TAB(28676, 9, 120),
   SETTINGS_TAB(28678, 11, 122),
   EMOTES_TAB(28679, 12, 123),
   CLANCHAT_TAB(28680, 10, 121),
   PLACEHOLDER_TAB(28681, 13, 27);

   private final int menuId;
   private final int tabIndex;
   private final int keyCode;
   private static final Set allTabs;

   static {
      allTabs = Collections.unmodifiableSet(EnumSet.allOf(SidebarTab.class));
   }

   SidebarTab(int menuId, int tabIndex, int keyCode) {
      this.menuId = menuId;
      this.tabIndex = tabIndex;
      this.keyCode = keyCode;
   }

   /**
    * Returns {tabIndex of the tab whose menu id equals menuId, keyCode of the tab whose tabIndex
    * equals tabIndex}. Each slot stays -1 when nothing matches, and later matches
    * overwrite earlier ones in declaration order.
    */
   public static final int[] findTabIndexes(int menuId, int tabIndex) {
      int[] result = new int[]{-1, -1};
      Iterator iterator = allTabs.iterator();

      while(true) {
         SidebarTab current;
         do {
            if (!iterator.hasNext()) {
               return result;
            }

            current = (SidebarTab)iterator.next();
         } while(current == null);

         if (current.menuId == menuId) {
            result[0] = current.tabIndex;
         }

         if (current.tabIndex == tabIndex) {
            result[1] = current.keyCode;
         }
      }
   }
}
