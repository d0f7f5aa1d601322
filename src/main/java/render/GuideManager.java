/*
 * Holds the topics in declaration order, shows a topic by writing its title and body into two
 * fixed widgets, and encodes the open-guide packet.
 */
package render;

public final class GuideManager {

	public static boolean enabled = true;
	public static GuideTopic[] topics = GuideTopic.values();

	public static GuideTopic getTopic(int pos) {
		return topics[pos];
	}

	public static void writeOpenGuide(Buffer buffer) {
		buffer.writeOpcode(185);
		buffer.writeInt(7084);
	}

	public static void showTopic(int pos) {
		Widget.setText(23289, topics[pos].title);
		Widget.setText(23302, topics[pos].body);
	}
}
