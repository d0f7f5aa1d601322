package render;

/**
 * One tile of the 4 x 104 x 104 scene: its ground (a plain four-corner tile or a shaped one),
 * the wall pair, the wall decoration, the ground decoration and the objects standing on it.
 * bridge is the tile of the level below that a bridge carries up to this one.
 */
public final class SceneTile {
    SceneTile bridge;
    TileGeometry geometry;
    LocObject loc;
    ChainedRecord walls;
    WallDecoration wallDecoration;
    ChainedEntry groundDecoration;
    // Never null: the renderers walk every slot, skipping the empty ones.
    Projectile[] objects = new Projectile[5];
    int plane;
    // Column and row of the tile; tileX + 1 and tileZ + 1 index its far corners in
    // SceneGrid.tileHeights.
    int tileX;
    int tileZ;
}
