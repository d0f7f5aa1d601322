/*
 * Draws a screen fade each frame from static state that server updates set. readStateUpdate reads
 * an opcode: 255, or an unrecognised one above 128, resets; 129 installs a TimedEffect whose
 * strength follows the distance between the NPC in slot key and the local player; 128 and below
 * pick a ShapeType and a CurveType by id, with a duration, peak and row length. drawFade hands
 * over to the installed effect when there is one, otherwise blends each row with an alpha built
 * from the shape's amplitude over elapsed ticks and the curve's value for that row. All state is
 * static, so one fade runs at a time and each update replaces the last.
 */
package render;

import java.util.function.Supplier;

public final class ScreenFade {

    /**
     * This is the end tick for the screen appearance.
     */
    private static int endTick = -1;

    /**
     * The start tick for the screen appearance
     */
    private static int startTick = -1;

    /**
     * The shape of the fade
     */
    private static ShapeType shape;

    /**
     * The curve type of the fade
     */
    private static CurveType curve;

    /**
     * When non-null this takes over drawFade and the shape fade is skipped.
     */
    private static Effect effect;

    /**
     * Scale applied to the fade alpha, which is capped at 255.
     */
    private static int peak;

    /**
     * Passed unchanged to Canvas2.blendRow for every row.
     */
    private static int rowLength;

    /**
     * Clears only endTick and effect; shape, curve and the other fields keep their values but go
     * unused until endTick is set again.
     */
    public static void reset() {
        endTick = -1;
        effect = null;
    }

    /**
     * Called per frame with the canvas size. A TimedEffect that returns false is removed at once.
     */
    static void drawFade(int width, int height) {
        if (effect != null) {
            if (!effect.update(width, height)) {
                reset();
            }
            return;
        }
        // endTick above zero means a shape fade is running; -1 means none.
        if (endTick > 0) {
            if (endTick < Client.cycle) {
                endTick = -1;
                return;
            }

            int elapsed = Client.cycle - startTick;
            int total = endTick - startTick;

            if (shape.isFinished(total, elapsed)) {
                endTick = -1;
                return;
            }

            float amplitude;
            // A negative amplitude skips this frame without ending the fade.
            if ((amplitude = shape.getAmplitude(total, elapsed)) < 0) {
                return;
            }

            for (int row = 0; row < height; row++) {
                float value;
                // A negative curve value leaves this row and all rows below it unblended.
                if ((value = curve.getValue(height, row)) < 0) {
                    break;
                }
                int alpha;
                // Example: peak 200, amplitude 0.5 and value 1 give alpha 100; peak 255 with
                // amplitude 1.2 gives 306, capped to 255.
                if ((alpha = (int) (peak * (amplitude * value))) > 255) {
                    alpha = 255;
                }
                Canvas2.blendRow(0, row, width, rowLength, alpha);
            }
        }
    }

    static void readStateUpdate(Client client, Buffer buf) {
        int opcode;

        if ((opcode = buf.readUnsignedByte()) == 255) {
            reset();
            return;
        }

        if (opcode > 128) {
            // The colour is read for every opcode above 128, even those that only reset.
            int color = buf.readInt();

            if (opcode == 129) {
                int key = buf.readUnsignedShort();
                byte divisor = buf.readByte();
                int maxTicks = buf.readUnsignedByte();

                if (key <= 0) {
                    reset();
                    return;
                }

                // maxTicks 0 starts a fade-out of the current effect when its key matches, by
                // setting phase 1 and restarting its clock; with no matching effect it resets
                // instead.
                if (maxTicks <= 0) {
                    if (!(effect instanceof TimedEffect) || ((TimedEffect) effect).key != key) {
                        reset();
                        return;
                    }

                    TimedEffect existing;
                    // A fade-out already under way is not restarted by a repeated message.
                    if ((existing = (TimedEffect) effect).phase <= 0) {
                        existing.phase = 1;
                        existing.startTick = Client.cycle;
                    }
                    return;
                }

                // One array is reused for every call, so the supplier always returns the same
                // object with fresh coordinates.
                int[] lastPos = new int[2];

                Supplier<int[]> supplier = () -> {
                    if (client.loginState == 0) {
                        return null;
                    }

                    LocModel localPlayer;

                    if ((localPlayer = Client.localPlayer) == null) {
                        return null;
                    }

                    lastPos[0] = localPlayer.pixelX;
                    lastPos[1] = localPlayer.pixelY;

                    return lastPos;
                };

                // The distance is the larger of the x and y differences in pixel units. It is null
                // when the NPC slot is empty, the NPC has no definition, the client is not logged
                // in or there is no local player; then update returns false and drawFade resets.
                effect = new TimedEffect(() -> {
                    Npc npc;
                    if ((npc = client.npcs[key]) == null) {
                        return null;
                    }
                    if (npc.definition == null) {
                        return null;
                    }

                    int[] pos;
                    if ((pos = supplier.get()) == null) {
                        return null;
                    }

                    return Math.max(Math.abs(npc.pixelX - pos[0]), Math.abs(npc.pixelY - pos[1]));
                }, divisor, color, maxTicks, key);
                return;
            }

            reset();
            return;
        }

        reset();

        ShapeType shapeType = null;
        CurveType curveType = null;

        for (ShapeType candidate : ShapeType.values()) {
            if (candidate.id == opcode) {
                shapeType = candidate;
                break;
            }
        }

        // These fields are read even when an id matched nothing, so the buffer stays aligned for
        // the next update.
        int curveId = buf.readUnsignedByte();

        for (CurveType candidate : CurveType.values()) {
            if (candidate.id == curveId) {
                curveType = candidate;
                break;
            }
        }

        int duration = buf.readUnsignedShort();
        int peakValue = buf.readUnsignedByte();
        int rowLen = buf.readInt();

        if (shapeType != null && curveType != null) {
            if (duration >= 0 && peakValue >= 0) {
                startTick = Client.cycle;
                // Example: duration 50 received at cycle 1000 gives endTick 1050.
                endTick = startTick + duration;
                curve = curveType;
                shape = shapeType;
                peak = peakValue;
                rowLength = rowLen;
            }
        }
    }
}
