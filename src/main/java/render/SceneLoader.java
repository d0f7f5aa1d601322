/*
 * Loads a scene into the GPU renderer and points its camera. drawTiles bumps the renderer's
 * timestamp, resets both offsets to 0 and, inside an api event, uploads every tile of the 4 x 104
 * x 104 grid, after which sceneLoaded is set. drawRegion sends the camera view centred on the
 * top-left panel.
 */
package render;

import com.soldenor.client.api.GpuApi;

final class SceneLoader extends RenderHook {
    private GpuRenderer renderer;

    SceneLoader(GpuRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    final void drawTiles(SceneTile[][][] tiles) {
        ++this.renderer.timestamp;
        this.renderer.visibleOffset = this.renderer.totalOffset = 0;
        this.renderer.api.event(GpuApi.getNewOpcodes(1L), this.renderer.timestamp, () -> {
            // Every tile is detached before any is added, so a model reached from several tiles
            // has its offset cleared first and is then uploaded exactly once.
            for (int plane = 0; plane < 4; ++plane) {
                for (int x = 0; x < 104; ++x) {
                    for (int y = 0; y < 104; ++y) {
                        this.renderer.detachTile(tiles[plane][x][y]);
                    }
                }
            }

            for (int plane = 0; plane < 4; ++plane) {
                for (int x = 0; x < 104; ++x) {
                    for (int y = 0; y < 104; ++y) {
                        this.renderer.addTile(tiles[plane][x][y]);
                    }
                }
            }

        });
        // Set after the event call returns, which lets clear include the scene in frames.
        this.renderer.sceneLoaded = true;
    }

    @Override
    final void drawRegion(int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int zoom) {
        // The view centre is half the top-left panel's width and height.
        this.renderer.api.view(Client.instance.topLeftPanel.width / 2, Client.instance.topLeftPanel.height / 2, cameraX, cameraY, cameraZ, pitch, yaw, zoom);
    }
}
