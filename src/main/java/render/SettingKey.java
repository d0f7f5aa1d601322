/*
 * Names each stored setting by a fixed integer code and maps a code back to its key by scanning
 * every constant in turn.
 */
package render;

public enum SettingKey {
   USER_KEY1_0(1),
   MENU_STYLE(7),
   DISPLAYHP_OVERLAY(8),
   NEWDAMAGE(9),
   HITBAR(12),
   FREEZETIMER(13),
   DRAWXPBAR(15),
   DRAWXPCOLOR(16),
   DRAWXPGROUP(17),
   DRAWXPPOSITION(18),
   AUTOSCREENSHOT(23),
   ATTACK_NPC(24),
   ATTACK_PLAYER(25),
   MOUSE_ZOOM(26),
   BOLDXP(27),
   MAGIC_SPLASH(28),
   DRAWXPDROPS(29),
   HOTKEY_SETTINGS(30),
   CLOSE_ESC(31),
   STANDARD_BRIGHTNESS(32),
   PRAYER_SWITCH_AUGURY(33),
   SHIFT_DROP(36),
   DRAG_SENSITIVITY(37),
   PRAYER_SWITCH_RIGOUR(38),
   DISPLAY_KDR(39),
   SHOW_CENTRAL_MESSAGES(40),
   SHOW_TOURNAMENT_MESSAGES(41),
   SHOW_INFORMATION_MESSAGES(42),
   SHOW_KILLSTREAK_MESSAGES(43),
   OSRS_CROWNS(44),
   DRAW_ROOF(45),
   TRANSPARENT_TAB(46),
   CHANGE_TAB(47),
   SHOW_ORBS(48),
   TRANSPARENT_CHAT(49),
   SHOW_CHEST_MESSAGES(50),
   SHOW_ALL_ELO(51),
   HIDE_EMAIL(52),
   SHOW_AS_BLOOD_MONEY(53),
   DIFF_COLOR_ITEMGROUND_ACTIONS(60),
   SWITCH_DRAG(61),
   STANDARD_MUSIC(62),
   STANDARD_SOUND(63),
   BROADCAST_SOUND(64),
   NEWS_VERSION(70),
   NEWS_VERSION_COUNT(71),
   TINT_HITMARKS(72),
   BOUNTY_INTERFACE(73),
   QUICK_GEAR_HOVER(80),
   /**
    * Declaration order does not follow the codes: 98 sits between 80 and 81, so lookups cannot
    * rely on the constants being sorted.
    */
   QUICK_GEAR_FKEY_SELECTOR(98),
   WIKI_LOOKUP(81),
   EVENT_TREASURE_CHEST(90),
   EVENT_TREASURE_KEY(91),
   EVENT_TOURNAMENT(92),
   EVENT_CLAN_WARS(93),
   EVENT_HITPOINTS(94),
   EVENT_SEASONAL_BOSS(95),
   EVENT_MALEVOLENT_GHOST_BOSS(96),
   EVENT_KING_OF_THE_HILL(97),
   DRAG_SENSITIVITY_DELAY(99),
   TIMER_OVERLAY_STYLE(100),
   TIMER_OVERLAY_GROUP_POTIONS(101),
   TIMER_OVERLAY_GROUP_SPELL_DELAYS(102),
   TIMER_OVERLAY_GROUP_COX_POTIONS(103),
   STYLE_TOOLTIPS(104),
   HP_OVERLAY_STYLE(105),
   HIDE_KILLSTREAK_SKULLS(106),
   KEY_REMAPPING(107),
   KEY_REMAPPING_HOTKEYS(108),
   PLAYER_INDICATORS_NAMES(109),
   PLAYER_INDICATORS_PLAYERS(110),
   PLAYER_INDICATORS_CLAN_MEMBERS(111),
   PLAYER_INDICATORS_FRIENDS(112),
   XP_DROP_SIZE(113),
   XP_DROP_SPEED(114),
   XP_DROP_PROGRESS(115),
   XP_DROP_DURATION(116),
   XP_DROP_COUNTER(117),
   XP_DROP_GROUP(118),
   XP_DROP_COLOR(119),
   XP_DROP_POSITION(120),
   RENDER_OPTION_ANTIALIAS(129),
   RENDER_OPTION_UPSCALE(130),
   RENDER_OPTION_SKYBOX(131),
   RENDER_OPTION_SKYDEPTH(132),
   RENDER_OPTION_COLOR_BANDING(133),
   RENDER_OPTION_BRIGHT_TEXTURES(134),
   RENDER_OPTION_BACKEND(135),
   EVENT_MALEDICTUS_SINGLE_BOSS(140);
   /**
    * Each code is used by exactly one constant, so a code maps to at most one key; gaps such as 2
    * to 6 have none.
    */
   final int code;
   
   // Looks up the key stored under the given code, or null if there is none.
   static SettingKey fromCode(int code) {
      // values() returns a new array on each call, so every lookup walks all constants;
      // fromCode(98) returns QUICK_GEAR_FKEY_SELECTOR even though it is declared before code 81.
      for (SettingKey key : values()) {
         if (key.code == code) {
            return key;
         }
      }
      
      // A code with no key, such as 2, gives null, so callers must handle a missing key.
      return null;
   }

   private SettingKey(int code) {
      this.code = code;
   }
}
