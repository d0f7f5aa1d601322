package render;

import com.soldenor.client.api.GpuApi;

import java.awt.Canvas;

/**
 * Which renderer draws the scene, and the per-frame state handed to the GPU plugin.
 */
final class RenderState {

    // The render options only the GPU plugin uses: RenderOption sets them, and each frame's flags
    // (beginFrame) carry them to the plugin.
    static AntiAliasing antiAliasing = AntiAliasing.NONE;
    static boolean colorBanding;
    static boolean brightTextures;

    private RenderState() {
    }

    /**
     * Makes backend the renderer: null is the software renderer; GPU_RENDER loads the plugin, whose
     * static setup takes the client's Canvas and returns its GpuApi. A plugin that fails to load
     * or set up is reported and leaves the renderer as it was. Returns whether backend is active.
     */
    static boolean applyBackend(PluginType backend) {
        if (backend == null) {
            reset(null);
            return true;
        }
        // A running plugin is kept: setting it up again would take the canvas a second time.
        if (Renderer.activeRenderer instanceof GpuRenderer) {
            return true;
        }
        try {
            GpuApi api = (GpuApi) PluginLoader.load(backend).invokeSetup(new Class[] {Canvas.class},
                    new Object[] {Client.instance.component});
            GpuRenderer renderer = new GpuRenderer(api);
            GpuRenderer.initGpu(api);
            Renderer.activeRenderer = renderer;
            RenderHook.instance = renderer.sceneListener;
            return true;
        } catch (Exception | LinkageError e) {
            MusicPlayer.reportUnhandled("Unable setup gpu", e);
            return false;
        }
    }

    /**
     * Falls back to the software renderer, the only backend there is to fall back to: GpuRenderer
     * calls it, with null for backend, after any failure of the plugin. The failed renderer is
     * swapped out before it is shut down, so an error while shutting down cannot bring it back.
     */
    static void reset(PluginType backend) {
        Renderer failed = Renderer.activeRenderer;
        Renderer.activeRenderer = Renderer.defaultRenderer;
        if (failed != Renderer.defaultRenderer) {
            failed.endFrame();
        }
    }

    /**
     * The frame flags passed first to the plugin's draw: bit 0 is set when the uploaded scene
     * is ready to be drawn, bits 1 and 2 hold the anti-aliasing (AntiAliasing.samples), bit 3 is
     * colour banding and bit 4 bright textures.
     */
    static long beginFrame(boolean sceneReady) {
        return (sceneReady ? 1L : 0L) | antiAliasing.samples << 1 | (colorBanding ? 8L : 0L) | (brightTextures ? 16L : 0L);
    }
}
