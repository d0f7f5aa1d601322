/*
 * Builds a lit, posed model from a frame descriptor looked up by face id: createDrawable copies
 * the descriptor's model, applies frame baseX unless cached, then scales, rotates and lights it.
 */
package render;

final class ModelSource extends Entity2D {
	public final int index;
	public final int variant;
	public final int yaw;
	public final int scale;
	public final int offsetX;
	public final int offsetY;
	public boolean cached;
	final FrameDef descriptor;
	int baseX;
	int baseY;

	public ModelSource(int type, int baseModelHeight, int fcolor, int bcolor,
			int face, int scale, int yaw, int variant) {
		this.cached = false;
		this.descriptor = FrameDef.forId(face);
		this.index = type;
		this.variant = variant;
		this.yaw = yaw;
		this.scale = scale;
		this.offsetX = baseModelHeight + fcolor;
		this.offsetY = baseModelHeight + bcolor;
		this.cached = false;
	}

	@Override
	final public Model createDrawable() {
		Model baseModel;
		if ((baseModel = this.descriptor.getModel()) == null) {
			return null;
		} else {
			baseModel = new Model(true, ModelLookup.isFrameEmpty(
					this.descriptor.sequence, baseX), false,
					baseModel);
			// Group tables are dropped only after the frame has been applied with them.
			if (!this.cached) {
				baseModel.prepareSkeleton();
				baseModel.applyFrame(this.descriptor.sequence, baseX);
				baseModel.vertexGroups = (int[][]) null;
				baseModel.faceGroups = (int[][]) null;
			}

			// 128 on both axes means no scaling, so the step is skipped.
			if (this.descriptor.scaleXZ != 128 || this.descriptor.scaleY != 128) {
				baseModel.scale(this.descriptor.scaleXZ, this.descriptor.scaleXZ,
						this.descriptor.scaleY);
			}

			// Only 90, 180 and 270 turn the model, in quarter turns; other values leave it
			// unrotated.
			if (this.descriptor.rotation != 0) {
				if (this.descriptor.rotation == 90) {
					baseModel.rotate90();
				}

				if (this.descriptor.rotation == 180) {
					baseModel.rotate90();
					baseModel.rotate90();
				}

				if (this.descriptor.rotation == 270) {
					baseModel.rotate90();
					baseModel.rotate90();
					baseModel.rotate90();
				}
			}

			// Ambient and contrast are offsets from 64 and 850; the light direction is fixed at
			// (-30, -50, -30).
			baseModel.light(64 + this.descriptor.ambient,
					850 + this.descriptor.contrast, -30, -50, -30, true);
			return baseModel;
		}
	}

}
