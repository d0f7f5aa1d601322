/*
 * Exercises the render options interface. Config ids set anti-aliasing and colour banding on a GPU
 * renderer backed by a recording proxy. Switching back to the software backend shuts that renderer
 * down and makes GPU-only options refuse. The stretched-mode button toggles canvas scaling, and a
 * drop-down choice refused under the software renderer posts a chat message. Each test builds a
 * Client over ClientTest.Host and a fresh widget table, then drives widgets through Widget.click
 * at frame coordinates.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldenor.client.api.GpuApi;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RenderOptionTest {

    @Test
    void gpuOptionsReachTheFrameFlagsAndTheSoftwareBackendComesBack() {
        Widget.widgets = new Widget[65536];
        new Client(false, new ClientTest.Host());
        List<String> calls = new ArrayList<>();
        // Every GpuApi call is logged by name and answered with null, so the test can later see
        // that shutdown was reached.
        GpuApi api = (GpuApi) Proxy.newProxyInstance(GpuApi.class.getClassLoader(), new Class[] {GpuApi.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        Renderer.activeRenderer = new GpuRenderer(api);
        // The stored banding setting is read first because option 19921 flips it rather than
        // setting it.
        boolean banding = Settings.INSTANCE.getBoolean(SettingKey.RENDER_OPTION_COLOR_BANDING, false, false);

        // Anti-aliasing (config 19927) option 2 is MSAA 4x; a click on colour banding (19921)
        // flips it.
        RenderOption.setOption(19927, 2);
        RenderOption.setOption(19921, -1);
        assertEquals(AntiAliasing.MSAA_4X, RenderState.antiAliasing);
        assertEquals(!banding, RenderState.colorBanding);
        // If banding starts false, the low four bits are 1 | 4 | 8 = 13; if it starts true, they
        // are 1 | 4 = 5.
        assertEquals(1 | 2 << 1 | (banding ? 0 : 8), RenderState.beginFrame(true) & 0xF);
        // Flipping banding again and setting anti-aliasing back to 0 returns both options to their
        // starting values.
        RenderOption.setOption(19921, -1);
        RenderOption.setOption(19927, 0);

        assertTrue(RenderState.applyBackend(null));
        assertSame(Renderer.defaultRenderer, Renderer.activeRenderer);
        assertTrue(calls.contains("shutdown"));
        // Under the software renderer the GPU-only options refuse.
        RenderOption.setOption(19927, 2);
        assertEquals(AntiAliasing.NONE, RenderState.antiAliasing);
    }

    @Test
    void theStretchedModeButtonScalesTheFrameUntilItIsClickedAgainAndThePointerFollowsTheScale() {
        Fixtures.blankWidgets();
        ClientTest.Host host = new ClientTest.Host();
        Client client = new Client(false, host);
        // The start-up stops at once; the mouse listener is on the component.
        host.failCloseListener = true;
        client.initialize();
        Renderer.activeRenderer = Renderer.defaultRenderer;
        // A button with STRETCHED_MODE's config id, as the render options interface holds it.
        Widget root = Widget.createWidget(19890);
        Widget.add(1, root);
        Widget.addSpriteButton(19903, 1, 0, 1, "Interfaces/Duel/IMAGE", 20, 20, "Toggle Stretched mode");
        Widget.addChildAt(19903, 10, 10, 0, root);
        // After the first click the scaler should be in the opposite state of the stored upscale
        // setting.
        boolean stretched = !Settings.INSTANCE.getBoolean(SettingKey.RENDER_OPTION_UPSCALE, false, false);

        // The point (15, 15) falls inside the 20 by 20 button placed at (10, 10).
        assertTrue(Widget.click(client, 19890, 0, 0, 15, 15));
        assertEquals(stretched, CanvasScaler.canvasSize != null);
        assertTrue(Widget.click(client, 19890, 0, 0, 15, 15));
        assertEquals(!stretched, CanvasScaler.canvasSize != null);
        assertTrue(host.calls.contains("size 765x503"));

        // Scaled into a 1530x1006 window, the frame is twice its size: the pointer at (30, 40) is
        // at (15, 20) of the frame.
        CanvasScaler.setScalingEnabled(true);
        CanvasScaler.resizeCanvas(new Dimension(1530, 1006));
        MouseEvent move = new MouseEvent(client.component, MouseEvent.MOUSE_MOVED, 0, 0, 30, 40, 0, false);
        for (MouseMotionListener listener : client.component.getMouseMotionListeners()) {
            listener.mouseMoved(move);
        }
        // Scaling is turned off again before the asserts so that the static scaler state is not
        // left on for other tests.
        CanvasScaler.setScalingEnabled(false);
        assertEquals(15, client.mouseX);
        assertEquals(20, client.mouseY);
    }

    @Test
    void aGpuOnlyChoiceUnderTheSoftwareRendererRefusesWithItsMessageAndTheHeaderStays() {
        Fixtures.blankWidgets();
        Client client = new Client(false, new ClientTest.Host());
        client.loginState = 1;
        Renderer.activeRenderer = Renderer.defaultRenderer;
        DropDownMenu antiAliasing = new DropDownMenu(19927, 100, 1, 100,
                new DropDownOption[] {new DropDownOption(0, "None"), new DropDownOption(1, "MSAA x2")});
        antiAliasing.height = 16;
        Widget root = Widget.createWidget(19890);
        Widget.add(1, root);
        Widget.addChildAt(19927, 10, 10, 0, root);

        // The header opens the menu; MSAA x2 is the second 16 px row below it.
        assertTrue(Widget.click(client, 19890, 0, 0, 15, 15));
        // y 46 lies 4 px into the second row below the header: the header spans 10 to 26, None
        // spans 26 to 42, and MSAA x2 spans 42 to 58.
        assertTrue(Widget.click(client, 19890, 0, 0, 15, 10 + 16 + 16 + 4));
        assertEquals("This option only works on OpenGL mode.", client.chatMessages[0]);
        assertEquals("None", antiAliasing.text);
        assertEquals(AntiAliasing.NONE, RenderState.antiAliasing);
    }
}
