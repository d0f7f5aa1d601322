/*
 * Creates the shared Discord client, attaches the presence handler before connecting, and logs any
 * exception instead of rethrowing it.
 */
package render;

final class DiscordThread extends Thread {
	@Override
	public final void run() {
		try {
			DiscordLauncher.discordClient = new DiscordClient();
			DiscordClient client = DiscordLauncher.discordClient;
			client.listener = new RichPresenceUpdater();
			DiscordLauncher.discordClient.connect();
		} catch (Exception e) {
			MusicPlayer.logError("Discord client", e);
		}

	}
}
