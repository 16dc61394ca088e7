/*
 * A Group that plays one looping Spine animation loaded from the science map light data through
 * the given atlas. act advances and poses the skeleton, and draw renders it with the shared
 * polygon batch above the group's children.
 */
package com.drametra.archery.entities.maps;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class JianZhu extends Group {
	/**
	 * Batches and renderers are shared singletons obtained from GM.
	 */
	private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
	private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
	private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
	private Skeleton skeleton;
	private AnimationState state;

	public JianZhu(TextureAtlas atlas) {
		final SkeletonData skeletonData = SV.getSkeletonData(
				atlas, false, "data/images/science_map/light", true, 2);
		this.skeleton = new Skeleton(skeletonData);
		final AnimationStateData stateData = new AnimationStateData(skeletonData);
		this.state = new AnimationState(stateData);
		// Track 0 loops "animation" from creation at normal speed.
		this.state.setAnimation(0, "animation", true);
		this.state.setTimeScale(1);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Places the skeleton at the group's x and y in parent coordinates, which match the batch
		// transform after super.draw returns.
		skeleton.setPosition(getX(), getY());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Order matters: update advances time, apply poses bones, and updateWorldTransform
		// computes the positions that draw reads.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (skeleton != null) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// flush draws the already queued sprites first, so they end up under the skeleton.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}
			batch.end();
			batch.begin();
		}
	}
}
