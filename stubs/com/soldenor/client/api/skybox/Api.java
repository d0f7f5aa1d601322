/*
 * Stand-in: the skybox plugin, which the download stand-in packs into plugins_api.jar. The sky
 * colour is worked out from the two tile points, the plane and the gamma it is given: a blue that
 * shifts with the position and darkens on the upper planes.
 */
package com.soldenor.client.api.skybox;

import com.soldenor.client.api.SkyboxApi;

public final class Api {
    private Api() {
    }

    public static SkyboxApi setup() {
        return (viewX, viewY, tileX, tileY, plane, gamma) -> {
            int shift = (viewX + viewY + tileX + tileY >> 3) & 63;
            int red = shade(48 + shift, gamma);
            int green = shade(96 + shift, gamma);
            int blue = shade(208 - plane * 40, gamma);
            return red << 16 | green << 8 | blue;
        };
    }

    private static int shade(int value, double gamma) {
        return (int) (255 * Math.pow(value / 255.0, gamma));
    }
}
