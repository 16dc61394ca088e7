/*
 * Flies a looping Spine bird from above the caster to the target with the camera following it,
 * then deals damage and spawns an explosion. start() sets the focus, position and rotation and
 * adds an accelerating MoveToAction. That action's end() applies damage, releases the camera,
 * calls stopAnimation() and starts the reused Explode. stopAnimation() halts skeleton updates and
 * drawing and hands end() to a KTimer. end() then reports the attack complete to the caster's
 * agent.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.Explode;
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
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperBird extends SkillWeapon {
	protected Skeleton skeleton;
	protected AnimationState state;
	private boolean isPlayingSpineAnimation = false;
	private TextureAtlas atlas = AM.instance().getTexAtls(
			"data/roles/merlin/merlin_gu.atlas");
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;

	/**
	 * A single Explode is created per weapon and reused on every hit.
	 */
	private Explode explode = new Explode();

	public SuperBird(GameMgr gameMgr) {
		super(gameMgr);

		this.renderer = GM.instance().getSkeletonRenderer();
		this.debugRenderer = GM.instance().getSkeletonRendererDebug();
		this.psb = GM.instance().getPolygonSpriteBatch();

		initSkeleton();
	}

	private void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false,
				"data/roles/merlin/ult", true, 0.4f);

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

			state.setAnimation(0, "ult", true);
		}
	}

	@Override
	public void step(float delta) {
		super.step(delta);

		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			// This is set after apply, so the actor's rotation overrides what the animation put on
			// the root bone and tilts the bird along its flight line.
			skeleton.findBone("root").setRotation(getRotation());
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isPlayingSpineAnimation) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());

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

			batch.end();
			batch.begin();
		}

		super.draw(batch, parentAlpha);
	}

	@Override
	public void start() {
		super.start();
		
		// The camera follows this actor until the move ends, where stopFollow releases it.
		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.1f, null);

		if (to.getX() > from.getX()) {
			skeleton.setFlipX(false);
			// Both branches spawn the bird 220 above the caster; only the flip differs.
			setPosition(from.getX(), from.getY() + 220);
		} else {
			skeleton.setFlipX(true);
			setPosition(from.getX(), from.getY() + 220);
		}

		Vector2 delta = to.getPosition().sub(getX(), getY());
		// For example, a caster at (100, 200) starts the bird at (100, 420). A target at (700,
		// 150) then gives a delta of (600, -270) and about -24.2 degrees, and a target on the left
		// side has its angle negated.
		float degree = (float) (Math.atan(delta.y / delta.x) / Math.PI * 180);

		if (to.getX() > from.getX()) {
			setRotation(degree);
		} else {
			setRotation(-degree);
		}

		// The flight duration is the dis result divided by 1500, so a result of 750 gives a 0.5
		// second flight.
		float dt = KMath.dis(to.getX() - getX(), to.getY() + 50 - getY())
				/ 1500;

		playAnimation();

		MoveToAction mta = new MoveToAction() {
			@Override
			protected void end() {
				super.end();

				// 扣血，被打
				to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
				to.beHit(false, 1);
				AM.instance().playSkillSound(13, 2);

				gameMgr.getFocus().stopFollow();
				// This clears the flight tilt now that the bird has arrived.
				setRotation(0);

				stopAnimation();
				
				// reuse() is called before repositioning and re-adding, since the same Explode
				// instance serves every hit.
				explode.reuse();
				explode.setPosition(getX(), getY());
				gameMgr.getMap().getEffectGroup().addActor(explode);
				// true when the target lies to the right of the caster.
				explode.start(to.getX() > from.getX());
			}
		};
		mta.setPosition(to.getX(), to.getY() + 50);
		mta.setDuration(dt);
		// exp5In starts slowly and speeds up sharply, so most of the distance is covered near the
		// end of the flight.
		mta.setInterpolation(Interpolation.exp5In);
		
		addAction(mta);
	}
	
	@Override
	public void end() {
		super.end();
		
		// attackComplete is called directly here, but end() itself runs only after stopAnimation's
		// KTimer fires.
		from.playerAgent.attackComplete();
	}

	public void stopAnimation() {
		isPlayingSpineAnimation = false;
		new KTimer(4, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				end();
			}
		});
	}
}
