package render;

/**
 * The 3D scene's camera, kept static so that Renderer.projectModel reads it without a reference:
 * the focal length of the projection and the sine and cosine (16.16 fixed point, as in
 * Renderer.sinTable) of the camera's pitch and yaw. SceneGrid makes one Scene per plane.
 */
public final class Scene {
    // Screen pixels per unit of x or y at depth 1: a point at depth 512 lands eyeX pixels from
    // the centre. Never 0, as projectModel divides by it.
    public static int focalLength = 512;
    // A camera looking straight ahead along +z until the scene sets its angles.
    public static int pitchSin;
    public static int pitchCos = 65536;
    public static int yawSin;
    public static int yawCos = 65536;
}
