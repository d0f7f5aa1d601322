/*
 * Rewrites the part of a skill's experience widget text that follows its " XP: " marker. Below
 * level 99 the new suffix also carries next-level and remaining-XP placeholders.
 */
package render;

public final class ExperienceDisplay {
  private static final int[] widgetIds = new int[] {
    26506,
    26536,
    26521,
    26511,
    26551,
    26566,
    26581,
    26561,
    26591,
    26586,
    26546,
    26576,
    26571,
    26531,
    26516,
    26541,
    26526,
    26556,
    26601,
    26606,
    26596,
    26611,
    26616
  };
  public static void setExperienceText(int skillId, int level) {
    if (level >= 99) {
      setXpSuffix(skillId, "%2");
    } else {
      setXpSuffix(skillId, "%2\nNext Level At: %3\nRemaining XP: %4\n");
    }
  }

  private static void setXpSuffix(int skillId, String suffix) {
    // A skill id past the table, or text without the marker, leaves the widget unchanged. The cut
    // at index + 5 keeps the five-character " XP: " itself.
    if (widgetIds.length <= skillId) {
      return;
    }
    Widget widget = Widget.widgets[widgetIds[skillId]];
    String text = widget.text;
    int index = text.indexOf(" XP: ");
    if (index < 0) {
      return;
    }
    widget.text = text.substring(0, index + 5) + suffix;
  }
}
