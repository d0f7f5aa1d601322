package render;

final class TimedBonus {
    final int tier;
    final int multiplier;
    final long startTime;
    final long durationMinutes;
    final int cost;

    public TimedBonus(int tier, int multiplier, long startTime, long durationMinutes, int cost) {
        this.tier = tier;
        this.multiplier = multiplier;
        this.startTime = startTime;
        this.durationMinutes = durationMinutes;
        this.cost = cost;
    }

   final boolean isActive() {
      // A tier of 0 or less is never active. Minutes become milliseconds before the comparison, so
      // 5 minutes is 300000.
      return this.tier > 0 && System.currentTimeMillis() < this.durationMinutes * 1000L * 60L;
   }
}
