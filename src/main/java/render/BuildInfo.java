/*
 * Reads the "/build.version" classpath resource once during static initialization and keeps its
 * properties, taking clientVersion from the "client" entry. When the resource is absent, a read
 * fails, or "client" is explicitly null, buildMap stays null, which signals developer mode. In
 * that mode, getBuildValue returns the caller's default and loadBuildInfo returns null.
 */
package render;

import java.io.InputStream;
import java.util.Map;

public class BuildInfo {

	private static final Map buildMap;
	public static final String clientVersion;

	static {
		Map props = null;
		// Used unchanged whenever no properties are loaded.
		String version = Integer.toString(Integer.MAX_VALUE);
		try {
			// read file resource
			InputStream istream;
			if ((istream = BuildInfo.class.getResourceAsStream("/build.version")) != null) {
				props = Frame2.parseProperties(istream);
			} else {
				System.out.println("Build version not found, assuming developer mode.");
			}

			// read client version
			if (props != null) {
				// A missing "client" key yields Integer.MAX_VALUE - 1, not null.
				String client = (String) props.getOrDefault("client", Integer.toString(Integer.MAX_VALUE - 1));
				// Only a key explicitly mapped to null reaches here; the props are then dropped,
				// forcing developer mode.
				if (client == null) {
					props = null;
				} else {
					version = client;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		buildMap = props;
		clientVersion = version;
	}

	public static boolean isDeveloperMode() {
		return buildMap == null;
	}

	public static String getBuildValue(String name, String def) {
		if (buildMap == null) return def;
		return (String) buildMap.getOrDefault(name, def);
	}

	public static Map loadBuildInfo(String version) {
		// can't load resource in developer mode
		if (isDeveloperMode()) return null;

		// normalize target build version
		if (version != null) {
			// Hyphens are stripped, so a version such as "1-2" looks up "/build.12" (before
			// normalizing).
			version = version.replace("-", "");
			version = StringUtil.normalize(version);
		}

		// read props from identified version file
		InputStream resource;
		// A null version yields the name "/build.null".
		if ((resource = BuildInfo.class.getResourceAsStream("/build." + version)) != null) {
			try {
				Map map;
				// An empty properties map is treated the same as a missing resource.
				if (!(map = Frame2.parseProperties(resource)).isEmpty()) {
					return map;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
