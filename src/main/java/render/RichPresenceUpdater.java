/*
 * Handler given the Discord client: it builds the game's rich presence, marks the client
 * connected, then sends a SET_ACTIVITY frame carrying that presence and this process's id.
 */
package render;

import java.lang.management.ManagementFactory;
import java.time.OffsetDateTime;

import org.json.JSONObject;

final class RichPresenceUpdater implements Handler {
	@Override
	public final void handle(DiscordClient client) {
		RichPresence presence = new RichPresenceBuilder()
				 .setDetails("Playing Stonereach").setState("The #1 RSPS").setStartTimestamp(OffsetDateTime.now())
				 .setLargeImageText("Stonereach").setLargeImageKey("logo").setSmallImageText("Playing Stonereach").setSmallImageKey("ptb-small")
				 .setJoinSecret("MTI4NzM0OjFpMmhuZToxMjMxMjM= ").setSpectateSecret("MTKcQKR4WLSmPYQ8PIScMOL1").build();
		client.setConnected(true);
		DiscordCore.init();
		// On HotSpot the runtime name reads pid@host, so the text before '@' parses as the pid; a
		// name without '@' makes substring throw.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		client.core.send(DiscordOpcode.FRAME, new JSONObject().put("cmd", "SET_ACTIVITY").put("args", new JSONObject().put("pid", Integer.parseInt(name.substring(0, name.indexOf('@')))).put("activity", presence.toPayload())), null);
	}
}
