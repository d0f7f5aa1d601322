package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The 3D scene: one Scene per plane (SceneGrid makes them) holds that plane's 104 x 104 tiles, and
 * the statics hold the camera, the other players, and the entry points the client calls: the
 * server's position, player and NPC messages, the actors' steps each cycle, and the drawing of
 * the game view each frame with mouse picking.
 *
 * The camera statics are what Renderer.projectModel reads without a reference: the focal length
 * of the projection and the sine and cosine (16.16 fixed point, as in Renderer.sinTable) of the
 * camera's pitch and yaw.
 *
 * World units: a tile is 128 across, x grows east and z (the tile y) north, and heights grow
 * downward, as model y does. Actors keep pixelX/pixelY in these units from the region's corner.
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

    // The camera the client steers (2048ths of a turn; yaw 0 looks north, pitch 0 level) and
    // its distance from the local player. The position is worked out from them each frame.
    public static int cameraYaw;
    public static int cameraPitch = 300;
    public static int cameraDistance = 1500;
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;

    // Pick ids, which Model.pickedIds holds after a frame for what lies under the mouse:
    // kind << 30 | id << 14 | tile y << 7 | tile x. The id is the object's definition id, or the
    // index of the NPC (client.npcs) or player (players). The local player is never picked.
    public static final int PICK_OBJECT = 1;
    public static final int PICK_NPC = 2;
    public static final int PICK_PLAYER = 3;
    public static final int PICK_ITEM = 4;

    // The items lying on the ground, by absolute tile (x << 16 | y), in the order they came.
    static final Map<Integer, List<Item>> groundItems = new java.util.HashMap<>();
    // The tile of the region under the mouse in the last frame, -1 when there is none.
    public static int hoveredTileX = -1;
    public static int hoveredTileY = -1;

    // The other players, by the index the server gives them; the local player is
    // Client.localPlayer, made with index LOCAL_INDEX.
    public static final LocModel[] players = new LocModel[2048];
    static final int LOCAL_INDEX = 2047;

    // Tiles, objects and actors farther than this many tiles (on either axis) from the local
    // player are left out; the default camera sees about 15 tiles ahead.
    private static final int DRAW_RADIUS = 25;

    final SceneTile[][] tiles = new SceneTile[104][104];
    // The pick ids of the wall decorations, which WallDecoration has no room for.
    final long[][] decorationUids = new long[104][104];

    // Per corner of the tile being drawn: view-space x, y and depth, and the screen point.
    private static final int[] viewX = new int[6];
    private static final int[] viewY = new int[6];
    private static final int[] depth = new int[6];
    private static final int[] screenX = new int[6];
    private static final int[] screenY = new int[6];

    /**
     * The four planes' tiles as RenderHook.renderTiles takes them: [plane][x][y].
     */
    static SceneTile[][][] tiles() {
        SceneTile[][][] tiles = new SceneTile[4][][];
        for (int plane = 0; plane < 4; plane++) {
            tiles[plane] = SceneGrid.scenes[plane].tiles;
        }
        return tiles;
    }

    // The tile of the plane at (x, y), made when first asked for.
    static SceneTile tile(int plane, int x, int y) {
        SceneTile[][] tiles = SceneGrid.scenes[plane].tiles;
        if (tiles[x][y] == null) {
            SceneTile tile = tiles[x][y] = new SceneTile();
            tile.plane = plane;
            tile.tileX = x;
            tile.tileZ = y;
        }
        return tiles[x][y];
    }

    static long uid(int kind, int id, int x, int y) {
        return (long) kind << 30 | (long) id << 14 | y << 7 | x;
    }

    public static int pickKind(long uid) {
        return (int) (uid >> 30);
    }

    public static int pickId(long uid) {
        return (int) (uid >> 14) & 0xffff;
    }

    public static int pickTileX(long uid) {
        return (int) uid & 127;
    }

    public static int pickTileY(long uid) {
        return (int) (uid >> 7) & 127;
    }

    /*
     * Server messages (stubs/standin/GameServer.java lists their payloads).
     */

    /**
     * POSITION: u16 baseX, u16 baseY, u8 plane, u16 x, u16 y. A new base loads that region (the
     * actors keep their places in the world) and marks the scene built (loginState 2); the local
     * player walks to (x, y), or is put there when it is new or too far.
     */
    public static void readPosition(Client client, Buffer buffer) {
        int baseX = buffer.readUnsignedShort();
        int baseY = buffer.readUnsignedShort();
        int plane = buffer.readUnsignedByte();
        int x = buffer.readUnsignedShort();
        int y = buffer.readUnsignedShort();
        MapRegion old = Client.mapRegion;
        MapRegion region = new MapRegion();
        region.baseX = baseX;
        region.baseY = baseY;
        region.plane = plane;
        if (old == null || old.baseX != baseX || old.baseY != baseY) {
            if (old != null) {
                shiftActors(client, old.baseX - baseX, old.baseY - baseY);
            }
            MapRegion.load(baseX, baseY);
        }
        Client.mapRegion = region;
        Client.baseTileX = baseX;
        boolean placed = Client.localPlayer == null;
        localPlayer().moveTo(x - baseX, y - baseY, placed);
        client.loginState = 2;
    }

    /**
     * APPEARANCE: the local player's appearance block (LocModel.readFrom) to end.
     */
    public static void readAppearance(Buffer buffer, int end) {
        localPlayer().readFrom(LOCAL_INDEX, block(buffer, end - buffer.position));
    }

    /**
     * PLAYERS: records to end, each u16 index, u8 op and the op's fields: 0 remove; 1 add u16 x,
     * u16 y (absolute tile), u16 n, n bytes appearance block; 2 walk u8 direction; 3 run u8
     * direction, u8 direction; 4 move u16 x, u16 y; 5 hits, an update block
     * (Actor.applyUpdateBlock); 6 look u16 n, n bytes appearance block.
     */
    public static void readPlayers(Buffer buffer, int end) {
        while (buffer.position < end) {
            int index = buffer.readUnsignedShort();
            int op = buffer.readUnsignedByte();
            if (op == 0) {
                players[index] = null;
            } else if (op == 1) {
                int x = buffer.readUnsignedShort();
                int y = buffer.readUnsignedShort();
                LocModel player = players[index] = new LocModel(index);
                player.readFrom(index, block(buffer, buffer.readUnsignedShort()));
                place(player, x, y);
            } else if (op == 6) {
                players[index].readFrom(index, block(buffer, buffer.readUnsignedShort()));
            } else {
                readMovement(players[index], op, buffer);
            }
        }
    }

    /**
     * NPCS: records to end as PLAYERS, but op 1 adds u16 definition id, u16 x, u16 y, and op 6
     * sets the health, u16 current and u16 max.
     */
    public static void readNpcs(Client client, Buffer buffer, int end) {
        while (buffer.position < end) {
            int index = buffer.readUnsignedShort();
            int op = buffer.readUnsignedByte();
            if (op == 0) {
                client.npcs[index] = null;
            } else if (op == 1) {
                Npc npc = client.npcs[index] = new Npc();
                NpcDefinition definition = npc.definition = NpcDefinition.forId(buffer.readUnsignedShort());
                npc.sizeWidth = npc.sizeHeight = definition.size;
                // Stand and walk as a player's appearance names them (LocModel.readFrom).
                npc.standAnimation = definition.attackAnim;
                npc.walkAnimation = definition.renderAnim;
                npc.runAnimation = definition.renderAnim;
                place(npc, buffer.readUnsignedShort(), buffer.readUnsignedShort());
            } else if (op == 6) {
                // The hitpoints its health bars show.
                client.npcs[index].health = buffer.readUnsignedShort();
                client.npcs[index].maxHealth = buffer.readUnsignedShort();
                client.hpTarget = index;
            } else {
                readMovement(client.npcs[index], op, buffer);
            }
        }
    }

    /**
     * Forgets the session's scene at logout: the region, the local player, the other players and
     * the NPCs. The next POSITION loads the region again.
     */
    public static void reset(Client client) {
        groundItems.clear();
        Client.mapRegion = null;
        Client.localPlayer = null;
        Arrays.fill(players, null);
        Arrays.fill(client.npcs, null);
    }

    /**
     * GROUND_ITEM: u8 op (1 add, 0 remove the first such item), u16 x, u16 y (absolute tile),
     * u16 item id, u8 flags (Item).
     */
    public static void readGroundItem(Buffer buffer) {
        int op = buffer.readUnsignedByte();
        int tile = buffer.readUnsignedShort() << 16 | buffer.readUnsignedShort();
        Item item = new Item();
        item.itemId = buffer.readUnsignedShort();
        item.flags = buffer.readUnsignedByte();
        List<Item> items = groundItems.computeIfAbsent(tile, key -> new ArrayList<>());
        if (op == 1) {
            items.add(item);
        } else {
            items.stream().filter(lying -> lying.itemId == item.itemId).findFirst().ifPresent(items::remove);
        }
    }

    // Ops 2 to 5, shared by players and NPCs.
    private static void readMovement(Actor actor, int op, Buffer buffer) {
        switch (op) {
            case 2 -> actor.stepInDirection(buffer.readUnsignedByte());
            case 3 -> actor.queueSteps(false, buffer.readUnsignedByte(), buffer.readUnsignedByte());
            case 4 -> {
                MapRegion region = Client.mapRegion;
                int x = buffer.readUnsignedShort();
                int y = buffer.readUnsignedShort();
                actor.moveTo(x - region.baseX, y - region.baseY, false);
            }
            case 5 -> actor.applyUpdateBlock(buffer, true, false, Client.cycle, LOCAL_INDEX);
            default -> throw new IllegalArgumentException("actor op " + op);
        }
    }

    private static void place(Actor actor, int x, int y) {
        MapRegion region = Client.mapRegion;
        actor.moveTo(x - region.baseX, y - region.baseY, true);
    }

    // An appearance block on its own, as LocModel.readFrom reads from the start of its buffer.
    private static Buffer block(Buffer buffer, int length) {
        byte[] bytes = Arrays.copyOfRange(buffer.payload, buffer.position, buffer.position + length);
        buffer.position += length;
        return new Buffer(bytes);
    }

    private static LocModel localPlayer() {
        if (Client.localPlayer == null) {
            Client.localPlayer = new LocModel(LOCAL_INDEX);
            // The toggles page's labels are written only once there is a local player.
            TimerOverlay.refreshLabels();
            PlayerIndicators.refresh();
            SpecialAttack.refreshToggleLabel();
            HotkeyManager.resetKeyState();
        }
        return Client.localPlayer;
    }

    // A new base moves every local coordinate by (dx, dy) tiles.
    private static void shiftActors(Client client, int dx, int dy) {
        for (Actor actor : actors(client)) {
            for (int step = 0; step < actor.pathX.length; step++) {
                actor.pathX[step] += dx;
                actor.pathY[step] += dy;
            }
            actor.pixelX += dx << 7;
            actor.pixelY += dy << 7;
        }
    }

    private static List<Actor> actors(Client client) {
        List<Actor> actors = new ArrayList<>();
        if (Client.localPlayer != null) {
            actors.add(Client.localPlayer);
        }
        for (LocModel player : players) {
            if (player != null) {
                actors.add(player);
            }
        }
        for (Npc npc : client.npcs) {
            if (npc != null) {
                actors.add(npc);
            }
        }
        return actors;
    }

    /*
     * Each client cycle (20 ms).
     */

    /**
     * Moves every actor along its path toward the oldest step the server queued (4 units a cycle
     * walking, 8 running, 4 more while more than two steps wait), turns it to face the way it
     * goes, and plays its stand or walk sequence.
     */
    public static void processActors(Client client) {
        for (Actor actor : actors(client)) {
            step(actor);
        }
    }

    private static void step(Actor actor) {
        boolean moving = actor.pathLength > 0;
        boolean running = false;
        if (moving) {
            int next = actor.pathLength - 1;
            // moveTo centres an actor on its tiles the same way.
            int targetX = (actor.pathX[next] << 7) + (actor.sizeHeight << 6);
            int targetY = (actor.pathY[next] << 7) + (actor.sizeHeight << 6);
            int dx = targetX - actor.pixelX;
            int dy = targetY - actor.pixelY;
            running = actor.pathRun[next];
            int speed = (running ? 8 : 4) + (actor.pathLength > 2 ? 4 : 0);
            if (dx != 0 || dy != 0) {
                actor.orientation = facing(dx, dy);
            }
            actor.pixelX += Math.max(-speed, Math.min(speed, dx));
            actor.pixelY += Math.max(-speed, Math.min(speed, dy));
            if (actor.pixelX == targetX && actor.pixelY == targetY) {
                actor.pathLength--;
            }
        }
        // LocModel.buildModel reads the pose sequence and its frame, and poseFrameCycle counts the
        // cycles the frame has shown.
        int pose = !moving ? actor.standAnimation : running && actor.runAnimation != -1 ? actor.runAnimation : actor.walkAnimation;
        if (pose != actor.poseSequence) {
            actor.poseSequence = pose;
            actor.poseFrame = 0;
            actor.poseFrameCycle = 0;
        }
        ActorRegistry sequence = ActorRegistry.forId(pose);
        if (sequence != null && sequence.frameCount > 0 && ++actor.poseFrameCycle > sequence.getFrameDuration(actor.poseFrame)) {
            actor.poseFrameCycle = 1;
            actor.poseFrame = (actor.poseFrame + 1) % sequence.frameCount;
        }
    }

    /**
     * The orientation (2048ths of a turn) of a model turned to face along (dx, dy): 0 faces
     * south, 512 west, 1024 north, 1536 east. LocModel reads it from Actor.orientation when it
     * turns an attached model.
     */
    static int facing(int dx, int dy) {
        int angle = (int) Math.round(Math.atan2(-dx, -dy) * 1024.0D / Math.PI);
        return angle & 2047;
    }

    /*
     * Each frame.
     */

    /**
     * Draws the scene around the local player into target (the game view), over what it holds:
     * the ground of the planes up to the player's, then walls, decorations, objects, NPCs and
     * players from far to near. With the mouse at (mouseX, mouseY) inside the view, the pick ids
     * of what lies under it are left in Model.pickedIds[0 .. Model.pickedCount) and the ground
     * tile in hoveredTileX/Y. Does nothing before the server has placed the player.
     */
    public static void draw(Client client, Actor2 target, int mouseX, int mouseY) {
        LocModel player = Client.localPlayer;
        MapRegion region = Client.mapRegion;
        if (player == null || region == null) {
            return;
        }
        Canvas2.setTarget(target.height, target.width, target.pixels);
        Canvas2.setViewport(target.height, 0, 0, 0, target.width);
        Renderer.setViewport(target.width, target.height);
        int plane = region.plane;
        placeCamera(player, plane);
        Skybox.updateSkyColor(player, plane, region.baseX, region.baseY, target.width, target.height);
        RenderHook.renderRegion(cameraX, cameraY, cameraZ, cameraPitch, cameraYaw, focalLength);

        Model.pickingEnabled = mouseX >= 0 && mouseY >= 0 && mouseX < target.width && mouseY < target.height;
        Model.mouseX = mouseX;
        Model.mouseY = mouseY;
        Model.pickedCount = 0;
        hoveredTileX = -1;
        hoveredTileY = -1;
        // The fillers read faceAlpha as the alpha; a model's last face may have left one.
        Renderer.faceAlpha = 0;

        int centreX = player.pixelX >> 7;
        int centreY = player.pixelY >> 7;
        List<SceneTile> ground = new ArrayList<>();
        for (int p = 0; p <= plane; p++) {
            for (int x = Math.max(0, centreX - DRAW_RADIUS); x <= Math.min(103, centreX + DRAW_RADIUS); x++) {
                for (int y = Math.max(0, centreY - DRAW_RADIUS); y <= Math.min(103, centreY + DRAW_RADIUS); y++) {
                    SceneTile tile = SceneGrid.scenes[p].tiles[x][y];
                    if (tile != null) {
                        ground.add(tile);
                    }
                }
            }
        }
        ground.sort((a, b) -> Integer.compare(tileDepth(b), tileDepth(a)));
        for (SceneTile tile : ground) {
            drawGround(tile);
        }

        List<Placed> entities = new ArrayList<>();
        Map<Projectile, Boolean> seen = new IdentityHashMap<>();
        for (SceneTile tile : ground) {
            int x = (tile.tileX << 7) + 64;
            int z = (tile.tileZ << 7) + 64;
            if (tile.walls != null) {
                add(entities, tile.walls.primary, x, tile.walls.height, z, 0, tile.walls.hash);
                add(entities, tile.walls.secondary, x, tile.walls.height, z, 0, tile.walls.hash);
            }
            if (tile.wallDecoration != null) {
                add(entities, tile.wallDecoration.model, x, groundHeight(tile.plane, x, z), z, 0, SceneGrid.scenes[tile.plane].decorationUids[tile.tileX][tile.tileZ]);
            }
            if (tile.groundDecoration != null) {
                add(entities, tile.groundDecoration.renderable, x, tile.groundDecoration.height, z, 0, tile.groundDecoration.hash);
            }
            for (Projectile object : tile.objects) {
                if (object != null && seen.put(object, Boolean.TRUE) == null) {
                    add(entities, object.target, (object.startX + object.targetX + 1 << 6), object.startHeight, (object.startY + object.targetY + 1 << 6), object.angle, object.expireTime);
                }
            }
        }
        // The ground items near the player that the game mode lets it pick up, on its plane.
        for (Map.Entry<Integer, List<Item>> lying : groundItems.entrySet()) {
            int x = (lying.getKey() >>> 16) - region.baseX;
            int y = (lying.getKey() & 0xffff) - region.baseY;
            if (Math.abs(x - centreX) <= DRAW_RADIUS && Math.abs(y - centreY) <= DRAW_RADIUS && x >= 0 && y >= 0) {
                for (Item item : lying.getValue()) {
                    ItemDefinition definition = ItemDefinition.getItem(item.itemId);
                    if (definition != null && GameModeSelector.canPickUp(client, item)) {
                        int px = (x << 7) + 64;
                        int pz = (y << 7) + 64;
                        add(entities, definition.getInventoryModel(1), px, groundHeight(plane, px, pz), pz, 0, uid(PICK_ITEM, item.itemId, x, y));
                    }
                }
            }
        }
        for (int index = 0; index < client.npcs.length; index++) {
            Npc npc = client.npcs[index];
            if (npc != null && npc.definition != null) {
                addActor(entities, npc, plane, uid(PICK_NPC, index, npc.pixelX >> 7 & 127, npc.pixelY >> 7 & 127));
            }
        }
        for (int index = 0; index < players.length; index++) {
            LocModel other = players[index];
            if (other != null && !other.isHidden()) {
                addActor(entities, other, plane, uid(PICK_PLAYER, index, other.pixelX >> 7 & 127, other.pixelY >> 7 & 127));
            }
        }
        addActor(entities, player, plane, 0L);
        Collections.sort(entities, (a, b) -> Integer.compare(b.depth, a.depth));
        for (Placed placed : entities) {
            placed.entity.draw(placed.rotation, pitchSin, pitchCos, yawSin, yawCos, placed.x - cameraX, placed.y - cameraY, placed.z - cameraZ, placed.uid);
        }
        // Models drawn elsewhere (interfaces) add nothing to the frame's picks.
        Model.pickingEnabled = false;
        // Names over the players' heads, in the colour of their indicator kind.
        for (LocModel other : players) {
            int colour = other == null || other.isHidden() ? -1 : PlayerIndicators.colorFor(other);
            if (colour != -1 && nearPlayer(other)) {
                project(0, other.pixelX - cameraX, groundHeight(plane, other.pixelX, other.pixelY) - other.modelHeight - 15 - cameraY, other.pixelY - cameraZ);
                if (depth[0] >= 50) {
                    client.font.drawTaggedStringCenter(colour, other.label, screenY[0], screenX[0]);
                }
            }
        }
    }

    // The camera cameraDistance back from a point 50 above the player's feet, along the view.
    private static void placeCamera(LocModel player, int plane) {
        pitchSin = Renderer.sinTable[cameraPitch];
        pitchCos = Renderer.cosTable[cameraPitch];
        yawSin = Renderer.sinTable[cameraYaw];
        yawCos = Renderer.cosTable[cameraYaw];
        // projectModel looks along (-yawSin * pitchCos, pitchSin, yawCos * pitchCos).
        int horizontal = cameraDistance * pitchCos >> 16;
        cameraX = player.pixelX + (horizontal * yawSin >> 16);
        cameraY = groundHeight(plane, player.pixelX, player.pixelY) - 50 - (cameraDistance * pitchSin >> 16);
        cameraZ = player.pixelY - (horizontal * yawCos >> 16);
    }

    /**
     * The ground's height at (x, z) on plane, between the heights of the tile's four corners.
     */
    static int groundHeight(int plane, int x, int z) {
        int tileX = Math.max(0, Math.min(103, x >> 7));
        int tileZ = Math.max(0, Math.min(103, z >> 7));
        int fineX = Math.max(0, Math.min(127, x - (tileX << 7)));
        int fineZ = Math.max(0, Math.min(127, z - (tileZ << 7)));
        int[][] heights = SceneGrid.tileHeights[plane];
        int south = heights[tileX][tileZ] * (128 - fineX) + heights[tileX + 1][tileZ] * fineX >> 7;
        int north = heights[tileX][tileZ + 1] * (128 - fineX) + heights[tileX + 1][tileZ + 1] * fineX >> 7;
        return south * (128 - fineZ) + north * fineZ >> 7;
    }

    // Depth of the tile's centre from the camera, to draw the ground from far to near.
    private static int tileDepth(SceneTile tile) {
        int x = (tile.tileX << 7) + 64;
        int z = (tile.tileZ << 7) + 64;
        return depthOf(x - cameraX, SceneGrid.tileHeights[tile.plane][tile.tileX][tile.tileZ] - cameraY, z - cameraZ);
    }

    private static int depthOf(int x, int y, int z) {
        int eyeZ = z * yawCos - x * yawSin >> 16;
        return y * pitchSin + eyeZ * pitchCos >> 16;
    }

    // Projects the camera-relative point into slot i of the corner arrays, as projectModel does.
    private static void project(int i, int x, int y, int z) {
        int eyeX = z * yawSin + x * yawCos >> 16;
        int eyeZ = z * yawCos - x * yawSin >> 16;
        viewX[i] = eyeX;
        viewY[i] = y * pitchCos - eyeZ * pitchSin >> 16;
        depth[i] = y * pitchSin + eyeZ * pitchCos >> 16;
        if (depth[i] >= 50) {
            screenX[i] = Renderer.centerX + viewX[i] * focalLength / depth[i];
            screenY[i] = Renderer.centerY + viewY[i] * focalLength / depth[i];
        }
    }

    /**
     * A tile's ground, skipped when a corner comes nearer than the near plane (depth 50): a plain
     * tile as two triangles through Renderer.drawTriangle/drawTexturedQuad, a shaped one triangle
     * by triangle through Renderer.drawTileScaled, and each through its GPU hook as well.
     */
    private static void drawGround(SceneTile tile) {
        int x = tile.tileX;
        int y = tile.tileZ;
        int[][] heights = SceneGrid.tileHeights[tile.plane];
        TileGeometry geometry = tile.geometry;
        LocObject loc = tile.loc;
        if (geometry != null) {
            // Corners 0 NE, 1 NW, 2 SE, 3 SW: the texture anchors 1, 2, 3 of drawTexturedQuad are
            // NE, NW, SE and its fourth is SW.
            project(0, (x + 1 << 7) - cameraX, heights[x + 1][y + 1] - cameraY, (y + 1 << 7) - cameraZ);
            project(1, (x << 7) - cameraX, heights[x][y + 1] - cameraY, (y + 1 << 7) - cameraZ);
            project(2, (x + 1 << 7) - cameraX, heights[x + 1][y] - cameraY, (y << 7) - cameraZ);
            project(3, (x << 7) - cameraX, heights[x][y] - cameraY, (y << 7) - cameraZ);
            if (depth[0] < 50 || depth[1] < 50 || depth[2] < 50 || depth[3] < 50) {
                return;
            }
            Renderer.drawSprite(geometry, (x << 7) - cameraX, -cameraY, (y << 7) - cameraZ);
            Renderer.drawTriangle(geometry, screenY[0], screenY[1], screenY[2], screenX[0], screenX[1], screenX[2],
                    viewX[0], viewX[1], viewX[2], viewY[0], viewY[1], viewY[2], depth[0], depth[1], depth[2]);
            Renderer.drawTexturedQuad(geometry, screenY[3], screenY[2], screenY[1], screenX[3], screenX[2], screenX[1],
                    viewX[0], viewX[1], viewX[2], viewY[0], viewY[1], viewY[2], depth[0], depth[1], depth[2],
                    viewX[3], viewY[3], depth[3]);
            if (Model.pickingEnabled && (under(0, 1, 2) || under(3, 2, 1))) {
                hoveredTileX = x;
                hoveredTileY = y;
            }
        } else if (loc != null) {
            int count = loc.vertexX.length;
            for (int v = 0; v < count; v++) {
                project(v, loc.vertexX[v] - cameraX, loc.vertexY[v] - cameraY, loc.vertexZ[v] - cameraZ);
                if (depth[v] < 50) {
                    return;
                }
                LocObject.texU[v] = viewX[v];
                LocObject.texV[v] = viewY[v];
                LocObject.texW[v] = depth[v];
            }
            Renderer.drawTile(loc, (x << 7) - cameraX, (y << 7) - cameraZ);
            for (int face = 0; face < loc.triangleA.length; face++) {
                int a = loc.triangleA[face];
                int b = loc.triangleB[face];
                int c = loc.triangleC[face];
                Renderer.drawTileScaled(loc, face, screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], a, b, c);
                if (Model.pickingEnabled && under(a, b, c)) {
                    hoveredTileX = x;
                    hoveredTileY = y;
                }
            }
        }
    }

    // Whether the mouse lies inside the screen triangle of corners a, b and c, either winding.
    private static boolean under(int a, int b, int c) {
        long ab = cross(a, b);
        long bc = cross(b, c);
        long ca = cross(c, a);
        return ab >= 0 && bc >= 0 && ca >= 0 || ab <= 0 && bc <= 0 && ca <= 0;
    }

    private static long cross(int from, int to) {
        return (long) (screenX[to] - screenX[from]) * (Model.mouseY - screenY[from]) - (long) (screenY[to] - screenY[from]) * (Model.mouseX - screenX[from]);
    }

    private static void add(List<Placed> entities, Entity2D entity, int x, int y, int z, int rotation, long uid) {
        if (entity != null) {
            entities.add(new Placed(entity, x, y, z, rotation, uid));
        }
    }

    // Whether the actor stands within the drawn square around the local player.
    private static boolean nearPlayer(Actor actor) {
        LocModel player = Client.localPlayer;
        return Math.abs(actor.pixelX - player.pixelX) >> 7 <= DRAW_RADIUS && Math.abs(actor.pixelY - player.pixelY) >> 7 <= DRAW_RADIUS;
    }

    // Actors stand on the ground at their position; only those near the player are drawn.
    private static void addActor(List<Placed> entities, Actor actor, int plane, long uid) {
        if (nearPlayer(actor)) {
            add(entities, actor, actor.pixelX, groundHeight(plane, actor.pixelX, actor.pixelY), actor.pixelY, actor.orientation, uid);
        }
    }

    /**
     * One entity to draw this frame: where it stands in the world, turned how, picked as what,
     * and the depth it is sorted by.
     */
    private static final class Placed {
        final Entity2D entity;
        final int x;
        final int y;
        final int z;
        final int rotation;
        final long uid;
        final int depth;

        Placed(Entity2D entity, int x, int y, int z, int rotation, long uid) {
            this.entity = entity;
            this.x = x;
            this.y = y;
            this.z = z;
            this.rotation = rotation & 2047;
            this.uid = uid;
            this.depth = depthOf(x - cameraX, y - cameraY, z - cameraZ);
        }
    }
}
