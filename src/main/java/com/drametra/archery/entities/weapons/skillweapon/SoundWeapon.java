/*
 * Animates a looping Spine skeleton that flies from the caster to the target and, on arrival,
 * applies damage and the hit reaction. start() places and rotates the actor, then adds a
 * MoveToAction. That action's end() applies the damage, sound and effect text and calls
 * stopAnimation(). stopAnimation() turns the skeleton off and hands end() to a KTimer. step() and
 * draw() only touch the skeleton while isPlayingSpineAnimation is true, so that flag links the
 * phases.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KMath;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SoundWeapon extends SkillWeapon {
	protected Skeleton skeleton;
	protected AnimationState state;
	/**
	 * Set by playAnimation and cleared by stopAnimation. It gates skeleton updates and drawing,
	 * and it keeps a second playAnimation call from restarting the track.
	 */
	private boolean isPlayingSpineAnimation = false;
	/**
	 * Field initializers run before the constructor body, so atlas is already loaded when
	 * initSkeleton reads it.
	 */
	private TextureAtlas atlas = AM.instance().getTexAtls(
			"data/roles/kimgang/kimgang_gu.atlas");
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;

	public SoundWeapon(GameMgr gameMgr) {
		super(gameMgr);

		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();

		initSkeleton();
	}

	private void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false,
				"data/roles/kimgang/ult", true, 0.4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}

	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to, toRight);
	}

	public void playAnimation() {
		if (!isPlayingSpineAnimation) {
			isPlayingSpineAnimation = true;

			state.setAnimation(0, "animation", true);
		}
	}

	@Override
	public void step(float delta) {
		super.step(delta);
		
		if (isPlayingSpineAnimation) {
			// The skeleton is positioned from the actor every frame, so the MoveToAction's
			// movement carries it along.
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isPlayingSpineAnimation) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());

			// Flushing first sends the sprites already queued in batch, so they sit beneath the
			// skeleton drawn through the separate polygon batch.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(
						batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(
						batch.getTransformMatrix());

				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}

			// Ending and restarting batch makes it set up its own rendering state again after psb
			// has drawn.
			batch.end();
			batch.begin();
		}

		super.draw(batch, parentAlpha);
	}

	@Override
	public void start() {
		super.start();

		// The spawn offset is mirrored by side: 40 right of the caster for a target on the right,
		// otherwise 40 left, and 80 up in both cases.
		if (to.getX() > from.getX()) {
			skeleton.setFlipX(false);
			setPosition(from.getX() + 40, from.getY() + 80);
		} else {
			skeleton.setFlipX(true);
			setPosition(from.getX() - 40, from.getY() + 80);
		}

		Vector2 delta = to.getPosition().sub(getX(), getY());
		// atan only spans -90 to 90 degrees, so for a target on the left the angle is negated to
		// suit the flipped skeleton. For example, a delta of (300, -100) gives about -18.4. A zero
		// delta.x makes the float ratio infinite, giving plus or minus 90.
		float degree = (float) (Math.atan(delta.y / delta.x) / Math.PI * 180);

		if (to.getX() > from.getX()) {
			setRotation(degree);
		} else {
			setRotation(-degree);
		}

		// The flight duration is the dis result divided by 1000, so a result of 500 gives a 0.5
		// second move to a point 50 above the target.
		float dt = KMath.dis(to.getX() - getX(), to.getY() + 50 - getY())
				/ 1000;
		
		playAnimation();

		MoveToAction mta = new MoveToAction() {
			@Override
			protected void end() {
				super.end();

				// 扣血，被打
				gameMgr.getDuelRefereeSix().demage(
						from.playerAgent, to.playerAgent,
						true, false);
				to.beHit(false, 0);
				AM.instance().playSkillSound(2, 2);
				to.showEffectText(1);

				// The skeleton stops drawing at once, while end() waits on the KTimer.
				stopAnimation();
			}
		};
		mta.setPosition(to.getX(), to.getY() + 50);
		mta.setDuration(dt);

		addAction(mta);
	}

	@Override
	public void end() {
		super.end();
	}

	public void stopAnimation() {
		isPlayingSpineAnimation = false;
		new KTimer(2, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				end();
			}
		});
	}
}
