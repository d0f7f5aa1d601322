/*
 * Filters key presses through an Enter-toggled input state, maps number keys to function keys, and
 * keeps the tab hotkey bindings. Live bindings sit in defaultHotkeys. The hotkeys map holds only
 * entries whose key code differs from backupHotkeys, and it is what gets persisted. applyHotkeys
 * replays saved entries through bindHotkey and relabels every dropdown, and handleFunctionKey
 * opens the tab bound to a pressed key.
 */
package render;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HotkeyManager {
   private static boolean keyRemappingEnabled = false;
   private static boolean hotkeysEnabled = true;
   /**
    * Set by an Enter press while remapping is on; while it is set, keys are processed.
    */
   private static boolean enterPending = false;

   /**
    * Passes -1, which never matches Enter, so it only reads the state: true when remapping is off
    * or Enter is pending.
    */
   public static boolean canProcessKey() {
      int state;
      if ((state = updateKeyState(-1, false)) > 0) {
         if (state == 3) {
            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * With remapping on, a first Enter returns false and starts the pending state; while pending,
    * an Enter with consume false still returns true.
    */
   public static boolean canProcessKey(int keyCode, boolean consume) {
      int state;
      if ((state = updateKeyState(keyCode, consume)) > 0) {
         return state == 3;
      } else {
         return true;
      }
   }

   /**
    * 0 means remapping off, 1 means on with nothing pending, 2 means an Enter that toggled the
    * pending flag, and 3 means pending.
    */
   private static int updateKeyState(int keyCode, boolean consume) {
      if (!keyRemappingEnabled) {
         return 0;
      } else {
         if (!enterPending) {
            if (keyCode == 13 || keyCode == 10) {
               enterPending = true;
               return 2;
            }
         } else if ((keyCode == 13 || keyCode == 10) && consume) {
            enterPending = false;
            return 2;
         }

         // Other keys, and Enter without consume while pending, leave the flag as it is.
         return enterPending ? 3 : 1;
      }
   }

   public static int getFunctionKeyCode(int keyCode) {
      int digit;
      // Accepts key codes 48..57 (digits 0..9): '1' (49) gives F1, and '0' (48) becomes digit 9,
      // giving F10; other keys, or disabled hotkeys, give -1.
      if (hotkeysEnabled && (digit = keyCode - 49) >= -1 && digit <= 8) {
         if (digit == -1) {
            digit = 9;
         }

         return digit + KeyEvent.VK_F1;
      } else {
         return -1;
      }
   }

   public static void clearEnterState() {
      enterPending = false;
   }

   public static void sendKeyRemappingSettings(Buffer buffer, int dialogId) {
      boolean[] flags = new boolean[]{keyRemappingEnabled, hotkeysEnabled};
      // Option 1 toggles remapping and option 2 the number-key hotkeys; each change is saved at
      // once, and the status label is refreshed for any option.
      OptionDialog.sendToggleOptions(buffer, dialogId, (option, enabled) -> {
         if (option == 1) {
            keyRemappingEnabled = enabled;
            Settings.INSTANCE.setBoolean(SettingKey.KEY_REMAPPING, keyRemappingEnabled);
         }

         if (option == 2) {
            hotkeysEnabled = enabled;
            Settings.INSTANCE.setBoolean(SettingKey.KEY_REMAPPING_HOTKEYS, hotkeysEnabled);
         }

         updateStatusLabel();
      }, flags);
   }

   private static void updateStatusLabel() {
      MenuTab.setComponentValue(!keyRemappingEnabled ? "@red@Off" : "@gre@On", 18961, false);
   }

   public static void loadSettings() {
      // applyHotkeys replays whatever this leaves in hotkeys.
      hotkeys = Settings.INSTANCE.getMap(SettingKey.HOTKEY_SETTINGS, hotkeys);
      setCloseEscEnabled(Settings.INSTANCE.getBoolean(SettingKey.CLOSE_ESC, closeEscEnabled, false));
      keyRemappingEnabled = Settings.INSTANCE.getBoolean(SettingKey.KEY_REMAPPING, keyRemappingEnabled, false);
      hotkeysEnabled = Settings.INSTANCE.getBoolean(SettingKey.KEY_REMAPPING_HOTKEYS, hotkeysEnabled, false);
   }

   public static void resetKeyState() {
      updateStatusLabel();
      enterPending = false;
   }

   private static boolean closeEscEnabled = true;
   private static Map defaultHotkeys = new DefaultHotkeyMap();
   /**
    * Saved bindings only; an entry whose key code equals the one in backupHotkeys is removed
    * rather than kept.
    */
   private static Map hotkeys = new ConcurrentHashMap();
   private static Map backupHotkeys = new BackupHotkeyMap();

   public static void handleFunctionKey(int keyCode) {
      switch(keyCode) {
         case KeyEvent.VK_ESCAPE:
         case KeyEvent.VK_F1:
         case KeyEvent.VK_F2:
         case KeyEvent.VK_F3:
         case KeyEvent.VK_F4:
         case KeyEvent.VK_F5:
         case KeyEvent.VK_F6:
         case KeyEvent.VK_F7:
         case KeyEvent.VK_F8:
         case KeyEvent.VK_F9:
         case KeyEvent.VK_F10:
         case KeyEvent.VK_F11:
         case KeyEvent.VK_F12:
            // Escape is not mapped to a tab when close-on-Escape is on and a menu is open;
            // otherwise the first entry in map order with the pressed key code wins.
            if (!(keyCode == KeyEvent.VK_ESCAPE && closeEscEnabled && Client.instance.isMenuOpen())) {
               for (Map.Entry entry : (Set<Map.Entry>) defaultHotkeys.entrySet()) {
                  if (((Integer)((List)entry.getValue()).get(0)).intValue() == keyCode) {
                     Client.openTab(((Integer)((List)entry.getValue()).get(1)).intValue());
                     return;
                  }
               }
            }
            break;
         default:
            break;
      }
   }

   public static void reloadHotkeys() {
      // Emptied before applyHotkeys, so its replay loop binds nothing and only the stock labels
      // are drawn.
      hotkeys = new ConcurrentHashMap();
      defaultHotkeys = new ActiveHotkeyMap();
      if (closeEscEnabled) {
         // Varp 400 follows close-on-Escape: it is set to 0 here, and to 1 in applyHotkeys while
         // that option is on.
         Client.instance.varps[400] = 0;
         Client.instance.updateVarp(400);
         setCloseEscEnabled(false);
      }

      applyHotkeys();
      Settings.INSTANCE.put(SettingKey.HOTKEY_SETTINGS, hotkeys);
   }

   public static void applyHotkeys() {
      Iterator iterator = hotkeys.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // skipSave is true, so the replay never writes into hotkeys while it is being iterated.
         bindHotkey((Integer)entry.getKey(), (Integer)((List)entry.getValue()).get(2), true);
      }

      iterator = defaultHotkeys.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         DropDownMenu menu = (DropDownMenu)Widget.widgets[(Integer)entry.getKey()];
         menu.text = menu.options[(Integer)((List)entry.getValue()).get(2)].text;
      }

      if (closeEscEnabled) {
         Client.instance.varps[400] = 1;
         Client.instance.updateVarp(400);
      }

   }

   /**
    * menuId is a dropdown widget id, as used by the binding maps, and optionIndex is its chosen
    * option (0 means unbound). Another dropdown already holding the option is reset to {-1, 13,
    * 0}, so each option has at most one dropdown. Nothing changes when the option is the same.
    */
   public static void bindHotkey(int menuId, int optionIndex, boolean skipSave) {
      int previousComponent = 0;
      int keyCode = 0;
      int tabIndex = 0;
      // Unbinding with option 0 searches nothing, so no other dropdown is reset.
      if (optionIndex != 0) {
         Iterator iterator = defaultHotkeys.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if ((Integer)((List)entry.getValue()).get(2) == optionIndex) {
               previousComponent = (Integer)entry.getKey();
               break;
            }
         }
      }

      if (optionIndex != (Integer)((List)defaultHotkeys.get(menuId)).get(2)) {
         int[] indexes;
         // Both fields are copied only when a tab matches the widget id; otherwise keyCode and
         // tabIndex stay 0.
         if ((indexes = SidebarTab.findTabIndexes(menuId, optionIndex))[0] >= 0) {
            tabIndex = indexes[0];
            // The key code is that of the tab whose tab index equals optionIndex: for 28671 with
            // option 13, INVENTORY_TAB gives tab index 3 and PLACEHOLDER_TAB gives key 27; option
            // 0 gives key -1.
            keyCode = indexes[1];
         }

         DropDownMenu menu = (DropDownMenu)Widget.widgets[menuId];
         menu.text = menu.options[optionIndex].text;
         int backupMatches;
         if (previousComponent > 0) {
            DropDownMenu previousMenu = (DropDownMenu)Widget.widgets[previousComponent];
            previousMenu.text = previousMenu.options[0].text;
            defaultHotkeys.put(previousComponent, Arrays.asList(new Integer[]{-1, 13, 0}));
            // The dropdown that lost the key is saved as well, so the next start does not hand the
            // key back to it.
            if (!skipSave) {
               storeHotkey(previousComponent, (List)defaultHotkeys.get(previousComponent));
            }
         }

         // Continuing the example, this stores {27, 3, 13} after 28679, the stock holder of option
         // 13, was reset.
         defaultHotkeys.put(menuId, Arrays.asList(new Integer[]{keyCode, tabIndex, optionIndex}));
         // Backup key 112 differs from 27, so the entry is saved; a key equal to the backup one,
         // as in {112, 3, 1}, is removed instead.
         backupMatches = ((Integer)((List)backupHotkeys.get(menuId)).get(0)).intValue() == keyCode ? 1 : 0;
         if (!skipSave) {
            if (backupMatches == 0) {
               if (hotkeys.get(menuId) != null) {
                  hotkeys.remove(menuId);
               }

               storeHotkey(menuId, (List)defaultHotkeys.get(menuId));
            } else {
               hotkeys.remove(menuId);
            }

            Settings.INSTANCE.put(SettingKey.HOTKEY_SETTINGS, hotkeys);
         }

      }
   }

   /**
    * Whether id is one of the tab hotkey dropdowns bindHotkey takes.
    */
   static boolean isHotkeyMenu(int id) {
      return defaultHotkeys.containsKey(id);
   }

   private static void storeHotkey(int menuId, List list) {
      hotkeys.put(menuId, Arrays.asList(new Integer[]{(Integer)list.get(0), (Integer)list.get(1), (Integer)list.get(2)}));
   }

   public static void setCloseEscEnabled(boolean closeEsc) {
      closeEscEnabled = closeEsc;
      Settings.INSTANCE.setBoolean(SettingKey.CLOSE_ESC, closeEscEnabled);
   }
}
