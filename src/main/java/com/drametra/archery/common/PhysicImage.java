/*
 * An Image tied to a Box2D body. Normally the image drives the body; once beDestroy is set, the
 * body drives the image instead.
 */
package com.drametra.archery.common;

import com.drametra.archery.physics.userdata.PhysicImageUserData;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 有部分的物理加入
 * 
 */
public class PhysicImage extends Image {

	public boolean beDestroy = false;

	private Body body;
	private PhysicImageUserData piud;
	
	public PhysicImage(Sprite sprite, Body body) {
		super(sprite);
		this.body = body;
		// The user data lets code holding the body reach this image, and starts with type None.
		piud = new PhysicImageUserData();
		piud.type = PhysicImageUserData.PhysicImageType.None;
		piud.physicImageRef = this;
		this.body.setUserData(piud);
		beOk();
	}

	public void setType(PhysicImageUserData.PhysicImageType type) {
		piud.type = type;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (beDestroy) {
			// 如果是被移除的物体，以box2d世界为准
			setPosition(body.getPosition().x / 0.0125f, body.getPosition().y / 0.0125f);
			setRotation(body.getAngle() * 57.29577951f);
		} else {
			// 正常物体同步到世界里
			body.setTransform(getX() * 0.0125f, getY() * 0.0125f, getRotation() * MathUtils.degreesToRadians);
		}
	}

	public void beDestroy() {
		beDestroy = true;
	}

	public void beOk() {
		beDestroy = false;
	}

	/**
	 * Raises the image by 360 over one second.
	 */
	public void waterAction() {
		MoveByAction mba = new MoveByAction();
		mba.setAmountY(360);
		mba.setDuration(1);
		addAction(mba);
	}
}
