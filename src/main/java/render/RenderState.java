package render;

/**
 * Which renderer draws the scene, and the per-frame state handed to the GPU plugin.
 */
final class RenderState {

    private RenderState() {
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
     * is ready to be drawn.
     */
    static long beginFrame(boolean sceneReady) {
        return sceneReady ? 1L : 0L;
    }
}
