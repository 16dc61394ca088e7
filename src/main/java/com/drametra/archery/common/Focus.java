/*
 * Acts as a camera focus: an Actor whose position follows a target actor, glides to one with a
 * MoveToAction, or zooms with a scale action. Each act tick runs follow, which places the focus at
 * the target plus dx/dy, either at once or blended from startPos over mixTime, and then optionally
 * pins it inside mapBoundary. Starting a follow or a move stops both first, so only one of them
 * steers the position at a time. PaintGroup reads the getters at the end of the class to turn this
 * state into a group origin, scale and position.
 */
package com.drametra.archery.common;

import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

/**
 * Role焦点控制器. 可以实现焦点变焦,跟随固定人 ,移动焦点中心等功能.
 */
public class Focus extends Actor {

	private float dx = 0;
	private float dy = 0;

	private boolean following = false;
	private boolean direct = false;
	/**
	 * Seconds over which a non-direct follow blends from startPos to the target; costTime counts
	 * up toward it.
	 */
	private float mixTime = 0;
	private Actor target;

	private Action scaleAction;
	private boolean checkBoundary = false;
	private Rectangle mapBoundary = new Rectangle();
	/**
	 * Fallback target used when a null actor is passed, so follow and moveToActor never read a
	 * null target.
	 */
	private Actor defaultActor = new Actor();
	private float costTime = 0;
	private Vector2 startPos = new Vector2();
	private MoveToAction moveAction;
	private KCallback outCallback;
	private boolean showOverallView = false;
	private boolean realTimeFlag = false;
	/**
	 * 设置地图边界,在边界设置焦点.
	 */
	public void setMapBoundarys(float x, float y, float width, float height) {
		mapBoundary.x = x;
		mapBoundary.y = y;
		mapBoundary.width = width;
		mapBoundary.height = height;
	}
	public void enableMapBoundaryCheck(){
		checkBoundary = true;
	}
	public void disableMapBoundaryCheck() {
		checkBoundary = false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		follow(delta);
	}

	/**
	 * set focus follow an actor. it will like a ring follow the actor
	 */
	public void setFollowActor(Actor role, float dx, float dy, boolean direct, float mixTime, KCallback callback) {
		// Stopping first clears any earlier target and move. startPos records where the blend
		// starts, and direct jumps to the target now instead of waiting for the next act.
		stopFollow();
		stopMove();

		if (role == null) {
			target = defaultActor;
		} else {
			this.target = role;
		}
		this.dx = dx;
		this.dy = dy;
		following = true;
		this.direct = direct;
		this.mixTime = mixTime;
		costTime = 0;
		outCallback = callback;
		startPos.x = getX();
		startPos.y = getY();
		if (direct) {
			setX(target.getX() + dx);
			setY(target.getY() + dy);
		}
	}

	/**
	 * move focus from place to place
	 */
	public void moveToActor(Actor target, float dx, float dy, float duration, final KCallback moveCompleteCallback) {
		stopFollow();
		stopMove();

		if (target == null) {
			this.target = defaultActor;
		} else {
			this.target = target;
		}
		// When the move ends, the subclass fires the callback with true. It clears moveAction only
		// if a newer move has not replaced it, then detaches itself.
		moveAction = new MoveToAction() {
			@Override
			protected void end() {
				super.end();
				if (moveCompleteCallback != null)
					moveCompleteCallback.onCallback(true);

				if (moveAction == this)
					moveAction = null;
				Focus.this.removeAction(this);
			}
		};
		// The destination is read once here, so later movement of the target is not tracked;
		// setFollowActor does that.
		moveAction.setPosition(this.target.getX() + dx, this.target.getY() + dy);
		moveAction.setDuration(duration);
		addAction(moveAction);
	}

	public void stopMove() {
		if (moveAction != null) {
			removeAction(moveAction);
			moveAction = null;
		}
	}

	/**
	 * moves the focus towards the followed target, blending over mixTime when not direct
	 */
	private void follow(float delta) {
		if (following) {
			if (direct) {
				setX(MathUtils.clamp(target.getX() + dx, -2000, 2000));
				setY(MathUtils.clamp(target.getY() + dy, -1000, 1120));
			} else {
				// Blend example: startPos.x 0, target x plus dx 100, mixTime 2; a 0.5 s tick makes
				// costTime 0.5 and x 25. Once costTime reaches mixTime, or when mixTime is 0, the
				// else branch tracks the target exactly.
				if (mixTime > 0 && costTime < mixTime) {
					costTime += delta;
					if (costTime > mixTime)
						costTime = mixTime;
					setX(MathUtils.clamp((target.getX() + dx - startPos.x) * costTime / mixTime + startPos.x, -2000, 2000));
					setY(MathUtils.clamp((target.getY() + dy - startPos.y) * costTime / mixTime + startPos.y, -1000, 1100));
				} else {
					setX(MathUtils.clamp(target.getX() + dx, -2000, 2000));
					setY(MathUtils.clamp(target.getY() + dy, -1000, 1120));
				}
			}

			// Pulls each axis back onto the nearest edge of mapBoundary. Any correction counts as
			// leaving the map and ends the follow through onOutBoundary.
			if (checkBoundary) {
				boolean isOut = false;
				if (getX() < mapBoundary.x) {
					setX(mapBoundary.x);
					isOut = true;
				} else if (getX() > mapBoundary.x + mapBoundary.width) {
					setX(mapBoundary.x + mapBoundary.width);
					isOut = true;
				}

				if (getY() < mapBoundary.y) {
					setY(mapBoundary.y);
					isOut = true;
				} else if (getY() > mapBoundary.y + mapBoundary.height) {
					setY(mapBoundary.y + mapBoundary.height);
					isOut = true;
				}

				if (isOut)
					onOutBoundary();
			}

		}
	}

	/**
	 * Ends following and any running zoom, then reports true to the callback given to
	 * setFollowActor.
	 */
	public void onOutBoundary() {
		stopFollow();
		stopScale();
		if (outCallback != null)
			outCallback.onCallback(true);
	}

	/**
	 * delete the following target
	 */
	public void stopFollow() {
		if (following) {
			following = false;
			target = null;
		}
	}

	/**
	 * scale focus to scale
	 */
	public void scaleTo(float scale, boolean direct, float duration) {
		if (scaleAction != null) {
			stopScale();
		}
		if (direct) {
			setScale(scale);
		} else {
			scaleAction = Actions.scaleTo(scale, scale, duration, Interpolation.sineIn);
			addAction(scaleAction);
		}
	}

	public void stopScale() {
		removeAction(scaleAction);
		scaleAction = null;
	}

	public float getLastX() {
		return getX();
	}

	public float getLastY() {
		return getY();
	}

	public boolean isShowOverallView(){
		return showOverallView;
	}
	
	public void showOverallView() {
		this.showOverallView = true;
		this.realTimeFlag = false;
	}
	
	public void showOverallView2() {
		this.showOverallView = true;
		this.realTimeFlag = true;
	}
	
	public void hideOverallView() {
		this.showOverallView = false;
	}
	
	public float getFocusX() {
		float result = 0f;
		if (showOverallView) {
			result = 400f;
		} else {
			// Because getOriginX returns x, the group scales about the focus point and ends with
			// that point at parent x 400 at any scale; for example, x 500 gives position -100.
			result = -(this.getX() - 400f);
		}
		return result;
	}
	
	public float getFocusY() {
		float result = 0f;
		if (showOverallView) {
			if (realTimeFlag) {
				result = 220f;
			} else {
				result = 480f;
			}
		} else {
			result = -(this.getY() - 240f);
		}
		return result;
	}
	
	@Override
	public float getOriginX() {
		float result = 0f;
		if (showOverallView) {
			result = 0f;
		} else {
			result = this.getX();
		}
		return result;
	}
	
	@Override
	public float getOriginY() {
		float result = 0f;
		if (showOverallView) {
			result = -540f;
		} else {
			result = this.getY();
		}
		return result;
	}
	
	public float getFocusScale() {
		float result = 0f;
		if (showOverallView) {
			if (realTimeFlag) {
				result = 0.5f;
			} else {
				result = 0.25f;
			}
		} else {
			result = this.getScaleX();
		}
		return result;
	}
}
