/*
 * Defines the render settings a player can change. Each one binds a widget slot, a config id, a
 * stored setting key, a validator that both checks and applies a value, a default, and the
 * renderer classes it works with. setOption turns a config id into a toggle, into a sky depth
 * prompt finished by applyPendingSkyDepth, or into an integer choice. applyIntValue and
 * applyBoolValue run the validator, store the value when asked, and refresh the widget label and
 * colour. initOptions replays stored settings at startup, backend and skybox first.
 */
package render;

import java.awt.Canvas;
import java.util.function.Consumer;
import java.util.function.Predicate;

public enum RenderOption {
	/**
	 * Values of 0 or below select the default renderer, 1 selects the GPU plugin, and any other
	 * number is rejected. A successful switch away from the default renderer while logged in
	 * forces a redraw and a layout refresh.
	 */
	RENDER_BACKEND(19926, 19926, SettingKey.RENDER_OPTION_BACKEND, value -> {
		if (!(value instanceof Integer integer)) {
			return false;
		}
		if (integer <= 0) {
			return RenderState.applyBackend(null);
		}
		boolean applied = switch (integer) {
			case 1 -> RenderState.applyBackend(PluginType.GPU_RENDER);
			default -> false;
		};
		if (!applied) {
			return false;
		}
		if (Renderer.activeRenderer != Renderer.defaultRenderer) {
			Client client = Client.instance;
			if (client != null && client.loginState > 0) {
				client.needsRedraw = true;
				client.refreshLayout();
			}
		}
		return true;
	}, 0, TriangleRasterizer.class, GpuRenderer.class),

	ANTIALIASING(19927, 19927, SettingKey.RENDER_OPTION_ANTIALIAS, value -> {
		if (!(value instanceof Integer integer)) {
			return false;
		}
		var mode = AntiAliasing.fromSamples(integer);
		if (mode == null) {
			return false;
		}
		RenderState.antiAliasing = mode;
		return true;
	}, 0, GpuRenderer.class),

	STRETCHED_MODE(19913, 19903, SettingKey.RENDER_OPTION_UPSCALE, value -> {
		if (!(value instanceof Boolean state)) {
			return false;
		}
		return CanvasScaler.setScalingEnabled(state);
	}, false, TriangleRasterizer.class, GpuRenderer.class),

	SKYBOX(19912, 19900, SettingKey.RENDER_OPTION_SKYBOX, value -> {
		if (!(value instanceof Boolean state)) {
			return false;
		}
		return Skybox.setEnabled(state);
	}, false, TriangleRasterizer.class, GpuRenderer.class),

	SKY_DEPTH(19915, 19909, SettingKey.RENDER_OPTION_SKYDEPTH, value -> {
		if (!(value instanceof Integer depth)) {
			return false;
		}
		// Any integer passes, clamped to 0 to 10, so an input of 15 sets Skybox.depth to 10; the
		// value applyIntValue stores is still the caller's unclamped one.
		if (depth < 0) {
			depth = 0;
		} else if (depth > 10) {
			depth = 10;
		}
		Skybox.depth = depth;
		return true;
	}, 3, GpuRenderer.class),

	COLOR_BANDING(19929, 19921, SettingKey.RENDER_OPTION_COLOR_BANDING, value -> {
		if (!(value instanceof Boolean state)) {
			return false;
		}
		RenderState.colorBanding = state;
		return true;
	}, false, GpuRenderer.class),

	BRIGHT_TEXTURES(19914, 19906, SettingKey.RENDER_OPTION_BRIGHT_TEXTURES, value -> {
		if (!(value instanceof Boolean state)) {
			return false;
		}
		RenderState.brightTextures = state;
		return true;
	}, false, GpuRenderer.class);

	/**
	 * Cached once, since values() builds a new array on each call.
	 */
	private static final RenderOption[] all = values();

	private final int configId;
	private final int componentIndex;
	private final Class[] supportedClasses;
	private final SettingKey settingKey;
	private final Predicate validator;
	private final Object defaultValue;

	/**
	 * Set when the sky depth prompt opens, so applyPendingSkyDepth knows which option the typed
	 * number belongs to.
	 */
	private static RenderOption pendingOption;

	/**
	 * componentIndex selects the widget in Widget.widgets; configId is what setOption matches.
	 */
	RenderOption(int componentIndex, int configId, SettingKey settingKey, Predicate validator, Object defaultValue, Class... supportedClasses) {
		this.configId = configId;
		this.componentIndex = componentIndex;
		this.supportedClasses = supportedClasses;
		this.settingKey = settingKey;
		this.validator = validator;
		this.defaultValue = defaultValue;
	}

	/**
	 * For backend and skybox, applyStoredValue applies the stored choice while temporarily storing
	 * the default. The returned runnable puts the stored choice back, and it runs only if that
	 * choice took effect: a non-default renderer is active, or Skybox.lastColor is above zero.
	 * Otherwise the default stays stored. The backend is tried only off macOS and when the host
	 * component is an AWT Canvas.
	 */
	public static void initOptions(Consumer consumer) {
		if (isSupportedOs() && isCanvasReady()) {
			consumer.accept("Initializing OpenGL Render");
			Runnable runnable = applyStoredValue(RENDER_BACKEND, RENDER_BACKEND.defaultValue);
			if (runnable != null && Renderer.activeRenderer != Renderer.defaultRenderer) {
				runnable.run();
			}
		}

		Runnable runnable = applyStoredValue(SKYBOX, SKYBOX.defaultValue);
		if (runnable != null && Skybox.lastColor > 0) {
			runnable.run();
		}

		forEachOption((Consumer<RenderOption>) option -> applyStoredValue(option, null));
	}

	private static boolean isCanvasReady() {
		GameHost host = Client.instance;
		return host != null && host.component instanceof Canvas;
	}

	private static boolean isSupportedOs() {
		// os.name defaults to generic when unset; any normalized name containing mac or darwin is
		// refused.
		String os = StringUtil.normalize(System.getProperty("os.name", "generic"));
		return !os.contains("mac") && !os.contains("darwin");
	}

	// Visits every option except the backend and the skybox, which are handled separately.
	private static void forEachOption(Consumer consumer) {
		for (RenderOption option : all) {
			if (option != RENDER_BACKEND && option != SKYBOX) {
				consumer.accept(option);
			}
		}
	}

	// Applies the stored setting; when a value is given it is stored for now and a runnable restoring the old one is returned.
	private static Runnable applyStoredValue(RenderOption option, Object value) {
		try {
			Object stored = Settings.INSTANCE.getValue(option.settingKey);
			if (stored instanceof Boolean) {
				if (value != null) {
					if (value instanceof Boolean) {
						Settings.INSTANCE.put(option.settingKey, value);
					} else {
						value = null;
					}
				}

				applyBoolValue(option, (boolean) stored, false);
				if (value == null) {
					return null;
				}

				return () -> Settings.INSTANCE.put(option.settingKey, stored);
			}

			if (stored instanceof Integer) {
				if (value != null) {
					if (value instanceof Integer) {
						Settings.INSTANCE.put(option.settingKey, value);
					} else {
						value = null;
					}
				}

				applyIntValue(option, (int) stored, false);
				if (value == null) {
					return null;
				}

				return () -> Settings.INSTANCE.put(option.settingKey, stored);
			}

			if (stored == null) {
				if (option.defaultValue instanceof Integer) {
					applyIntValue(option, (int) option.defaultValue, false);
				} else if (option.defaultValue instanceof Boolean) {
					applyBoolValue(option, (boolean) option.defaultValue, false);
				}
			}
		} catch (Exception | LinkageError e) {
			if (value != null) {
				MusicPlayer.reportUnhandled("Unable set status: " + option.name(), e);
			}
		}

		return null;
	}

	/**
	 * Returns true whenever the id matches an option, even when the change is refused with a
	 * message, and false only for unknown ids. A negative value asks for a toggle or, for sky
	 * depth, a typed number; zero or more is applied as an integer choice.
	 */
	public static boolean setOption(int configId, int value) {
		for (RenderOption option : all) {
			if (option.configId == configId) {
				if (option.supports(Renderer.activeRenderer)) {
					if (option == RENDER_BACKEND) {
						if (!isSupportedOs()) {
							showMessage("OpenGL render is not currently supported on your device.");
							return true;
						}
						if (!isCanvasReady()) {
							showMessage("You need update your loader for OpenGL feature.");
							return true;
						}
					}

					Client client = Client.instance;
					if (client != null) {
						if (value < 0) {
							boolean isSkyDepth = option == SKY_DEPTH;
							client.clearPrompt(-1);

							if (isSkyDepth) {
								pendingOption = option;
								client.openInputDialog(1, 29);
								client.inputPrompt = "Set Sky Depth: 0-10 (0 for off)";
							} else {
								// Flips the stored boolean, treating a missing setting as false,
								// and stores the result.
								applyBoolValue(option, !Settings.INSTANCE.getBoolean(option.settingKey, false, false), true);
							}
						} else {
							applyIntValue(option, value, true);
						}
					}
				} else {
					showMessage("This option only works on OpenGL mode.");
				}

				return true;
			}
		}

		return false;
	}

	public static void applyPendingSkyDepth(int value) {
		if (pendingOption != null) {
			applyIntValue(pendingOption, value, true);
		}
	}

	/**
	 * A drop-down index out of range becomes 0, for example 5 on a three-entry menu. A rejected
	 * value shows as 0 without being stored, and an unsupported renderer shows 0 even after the
	 * value was stored. Drop-downs show the chosen entry's text; other widgets show the number in
	 * orange or Disabled in red.
	 */
	private static void applyIntValue(RenderOption option, int value, boolean store) {
		Widget widget = Widget.widgets[option.componentIndex];
		if (widget instanceof DropDownMenu drop && (drop.options.length <= value || value < 0)) {
			value = 0;
		}

		if (option.validator.test(value)) {
			if (store) {
				Settings.INSTANCE.setInt(option.settingKey, value);
			}
		} else {
			value = 0;
		}

		if (!option.supports(Renderer.activeRenderer)) {
			value = 0;
		}

		if (widget != null) {
			if (widget instanceof DropDownMenu) {
				DropDownOption[] entries = ((DropDownMenu) widget).options;
				((DropDownMenu) widget).text = entries[value].text;
			} else {
				boolean enabled = value > 0;
				widget.text = enabled ? Integer.toString(value) : "Disabled";
				widget.color = enabled ? 0xFF981F : 0xFF0000;
			}
		}

		// A stored backend change replays every other option except the skybox, so their widgets
		// follow what the new renderer supports.
		if (store && option == RENDER_BACKEND) {
			forEachOption((Consumer<RenderOption>) other -> {
				if (option != other) {
					applyStoredValue(other, null);
				}
			});
		}
	}

	/**
	 * Same flow as applyIntValue for booleans: a rejected value or an unsupported renderer shows
	 * Disabled in red, otherwise Enabled in green.
	 */
	private static void applyBoolValue(RenderOption option, boolean value, boolean store) {
		if (option.validator.test(value)) {
			if (store) {
				Settings.INSTANCE.setBoolean(option.settingKey, value);
			}
		} else {
			value = false;
		}

		if (!option.supports(Renderer.activeRenderer)) {
			value = false;
		}

		Widget widget = Widget.widgets[option.componentIndex];
		if (widget != null) {
			widget.text = value ? "Enabled" : "Disabled";
			widget.color = value ? 0x00FF00 : 0xFF0000;
		}
	}

	private static void showMessage(String message) {
		Client client = Client.instance;
		if (client != null && client.loginState > 0) {
			client.sendMessage(message, 12, "Render Options");
		}
	}

	/**
	 * Matches when a listed class is the renderer's runtime class or a subclass of it; a renderer
	 * whose class merely extends a listed class does not match.
	 */
	private boolean supports(Renderer renderer) {
		Class type = renderer.getClass();

		for (Class supportedClass : supportedClasses) {
			if (type.isAssignableFrom(supportedClass)) {
				return true;
			}
		}

		return false;
	}
}
