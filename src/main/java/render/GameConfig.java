package render;

/**
 * Switches of the software triangle path. Nothing sets them, so these values are the ones used.
 */
final class GameConfig {
    // On, each texture is drawn as one flat colour (paletteLookup) rather than in full.
    static boolean usePalette = false;
    // Ground textures are mapped with a divide per pixel, as model textures are; off, they are
    // mapped linearly between the corners, which slides on tiles seen at a slant.
    static boolean perspectiveCorrect = true;
    // The colour (16-bit HSL) that stands for each texture while usePalette is on. No data for it
    // is in the tree, so it stays empty and usePalette stays off.
    static final int[] paletteLookup = new int[61];
}
