/*
 * Static skill state for 25 skills: enabled flags (the last four false), current and base levels,
 * experience, a running total, and a 99-entry experience table built at class load.
 */
package render;

public final class SkillData {

    public static final boolean[] enabledFlags = {
        true, true, true, true,
        true, true, true, true,
        true, true, true, true,
        true, true, true, true,
        true, true, true, true,
        true, false, false, false,
        false
    };
    public static final int[] currentLevels = new int[25];
    public static final int[] baseLevels = new int[25];
    public static final int[] experience = new int[25];
    public static final int[] levelXpTable = new int[99];
    public static long totalXp;

    static {
        int xp = 0;
        for (int level = 0; level < 99; level++) {
            int nextLevel;
            // Example: the first step adds 1 + 300 * 2^(1/7), truncated to 332, so entry 0 is 332
            // / 4 = 83.
            xp += (int) ((nextLevel = (level + 1)) + 300.0D * Math.pow(2.0D, nextLevel / 7.0D));
            levelXpTable[level] = xp / 4;
        }
    }
}
