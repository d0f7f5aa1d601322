/*
 * Starts the Discord client thread on the first call; later calls do nothing.
 */
package render;

public final class DiscordLauncher {
	private static boolean started = false;
	static DiscordClient discordClient;

	public static void start() {
		if (!started) {
			started = true;
			new DiscordThread().start();
		}
	}
}
