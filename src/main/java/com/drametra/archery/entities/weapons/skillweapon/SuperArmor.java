/*
 * Shows a Spine shield effect at the target together with a static Box2D circle, and switches the
 * two on and off as a pair. The constructor builds the skeleton and body and leaves both hidden.
 * cast() registers a die callback on the target. start() moves the actor to the target and,
 * through a KTimer, shows it, places the body and plays the animation. hide() deactivates the body
 * and removes the die callback. It is reached from that callback, from beHit() through a KTimer,
 * and during construction.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.SuperArmorUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperArmor extends SkillWeapon {
	protected Skeleton skeleton;
	protected AnimationState state;
	
	private TextureAtlas atlas;
	
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;

	/**
	 * These are the collision category and mask for the body's fixture, as given by the creator.
	 * initBody narrows them to short, so only the low 16 bits take effect.
	 */
	private int bodyCategoryBit;
	private int bodyMaskBit;
	private Body body;

	public SuperArmor(GameMgr gameMgr, int bodyCategoryBit, int bodyMaskBit) {
		super(gameMgr);

		this.bodyCategoryBit = bodyCategoryBit;
		this.bodyMaskBit = bodyMaskBit;

		// atlas must be assigned before initSkeleton runs, because initSkeleton reads it.
		atlas = AM.instance().getTexAtls(
				"data/roles/andrew/ult.atlas");
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();

		initSkeleton();
	}

	public void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false,
				"data/roles/andrew/ult", true, 0.4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);

		// initBody must run before hide(), which deactivates body.
		initBody();
		
		hide();
	}
	
	public void initBody() {
		CircleShape shape = new CircleShape();
		shape.setRadius(2f);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;

		body = gameMgr.getWorld().createBody(bodyDef);
		Fixture fixture = body.createFixture(shape, 1f);
		Filter filter = new Filter();
		filter.categoryBits = (short) this.bodyCategoryBit;
		filter.maskBits = (short) bodyMaskBit;
		fixture.setFilterData(filter);
		// The shape can be disposed here because the fixture has already been created from it.
		shape.dispose();

		SuperArmorUserData userData = new SuperArmorUserData();
		// Storing this on the body lets code that receives the body from the physics world reach
		// back to the armor.
		userData.superArmor = this;
		body.setUserData(userData);
	}

	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to, toRight);

		// If the target dies while the armor is showing, the armor hides, and hide() in turn
		// clears this callback.
		to.setDieCallback(new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				if (isVisible()) {
					hide();
				}
			}
		});
	}

	public void playAnimation() {
		AM.instance().playSkillSound(10, 2);
		
		// The same skeleton is reused on every cast, so it is reset to the setup pose to drop bone
		// state left from the last play.
		skeleton.setToSetupPose();
		state.setAnimation(0, "ult1", false);
		// ult1 plays once, and ult2 is queued after it to loop until the armor is hidden.
		state.addAnimation(0, "ult2", true, 0);
		
		setVisible(true);
		// The skeleton is flipped horizontally when toRight is true.
		skeleton.setFlip(toRight, false);
	}

	@Override
	public void step(float delta) {
		super.step(delta);

		if (isVisible()) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isVisible()) {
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

		// The actor sits at the target but stays hidden, with its body inactive, until the KTimer
		// callback fires.
		setPosition(to.getX(), to.getY());
		hide();

		new KTimer(1, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				show();
				// The body goes 90 above the target, with both coordinates scaled by 0.0125. For
				// example, a target at (400, 100) puts the body at (5.0, 2.375).
				body.setTransform((to.getX()) * 0.0125f, (to.getY() + 90)
						* 0.0125f, 0);
				playAnimation();
			}
		});
	}
	
	public void show() {
		setVisible(true);
		body.setActive(true);
	}
	
	public void hide() {
		setVisible(false);
		body.setActive(false);
		
		// to may still be null when hide() runs from initSkeleton during construction.
		if (to != null) {
			to.setDieCallback(null);
		}
	}
	
	public void beHit() {
		// The armor does not vanish on the hit itself. hide() runs later from a KTimer, and only
		// if nothing has hidden the armor in the meantime.
		new KTimer(2, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				if (isVisible()) {
					hide();
				}
			}
		});
	}
}
