/*
 * Plays a Spine skeleton animation of a chest opening and then waits for a full-screen tap. The
 * constructor registers the panel with the UIController as its OpenChestInterface, loads both
 * atlases and builds the skeleton. Callers use setChest and setEquip to swap sprites into skeleton
 * slots, then call show(). show() plays animation "1" followed by a looping "2" and unlocks the
 * tap area and label after 2. A tap runs hide(), which fires the end callback, and then getCb. act
 * advances the animation only while the group is visible, and draw renders the skeleton through
 * its own PolygonSpriteBatch beneath the child actors.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.OpenChestInterface;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class OpenChestAnim extends Group implements OpenChestInterface{
	private KCallback callback;
	protected Skeleton skeleton;
	protected AnimationState state;
	/**
	 * Invisible actor covering the whole 800x480 panel that takes the "continue" tap; it stays
	 * untouchable until show()'s timer enables it.
	 */
	Actor btn = new Actor();
	/**
	 * Guards play() against restarting a running animation, and lets end() fire callback only once
	 * per play.
	 */
	private boolean isPlaying = false;
	private UIController uiController;
	private KCallback getCb;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected TextureAtlas atlas;
	private TextureAtlas equipAtlas;
	protected PolygonSpriteBatch psb;
	private Label tapToContinue;
	public OpenChestAnim(UIController uiController, KCallback getCb){
		this.uiController = uiController;
		this.getCb = getCb;
		uiController.setOpenChestInterface(this);
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		atlas = AM.instance().getTexAtls("data/anims/baoxiang.atlas");
		equipAtlas = AM.instance().getTexAtls("data/images/equip_icon/equip_icon.atlas");
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
		Label.LabelStyle labelStyle = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1,1,1,1));
		tapToContinue = new Label("TAP TO CONTINUE",labelStyle);
		// Centres the label on the 800-wide panel: x = 400 - prefWidth/2.
		tapToContinue.setPosition(400 - tapToContinue.getPrefWidth() / 2f, 90);
		addActor(tapToContinue);
		tapToContinue.setTouchable(Touchable.disabled);
		btn.setSize(800, 480);
		btn.setTouchable(Touchable.disabled);
		addActor(btn);
		setSize(800,480);
		btn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// hide() runs first, so callback (through end()) fires before getCb.
				hide();
				if(getCb != null){
					getCb.onCallback(true);
				}
			}
		});
	}
	public boolean isPlaying(){
		return isPlaying;
	}
	public void play(){
		if(isPlaying == false){
			isPlaying = true;
			// Resets bones to rest so a replay starts from the setup pose and not from the last
			// frame of "2".
			skeleton.setToSetupPose();
			state.setAnimation(0, "1", false);
			// Queues "2" on track 0 with delay 0, looping after "1" completes.
			state.addAnimation(0, "2", true, 0);
			new KTimer(1.4f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					AM.instance().playUISound(4);
				}
			});
		}
	}
	private void end(){
		if(isPlaying){
			if(callback != null){
				callback.onCallback(true);
			}
			setVisible(false);
			isPlaying = false;
		}
	}
	public void setCallback(KCallback cb){
		callback = cb;
	}
	public void initSkeleton() {
		SkeletonData skeletonData =SV.getSkeletonData(atlas, false, "data/anims/baoxiang", true, 1);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}
	@Override
	public void act(float delta) {
		super.act(delta);
		// The animation is frozen while the panel is hidden.
		if(isVisible() == true){
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(isVisible() == true){
			// The debug pass runs only when a debug renderer exists; the end/begin pairs flush
			// pending sprites around it.
			if(debugRenderer != null){
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}
			// psb takes the batch's projection and transform so the skeleton lands in the same
			// coordinates; flushing first keeps earlier sprites underneath, and restarting batch
			// afterwards lets super.draw paint the label above the skeleton.
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();			
			batch.end();
			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}
	@Override
	public void setPosition(float x, float y){
		super.setPosition(x, y);
		// Places the skeleton root at the horizontal centre of the 800-wide group, e.g.
		// setPosition(0, 0) puts it at (400, 0).
		skeleton.setPosition(getX() + 400, getY());
	}
	@Override
	public void setChest(int quality) {
		// Sets "3", advances it 1.0 and applies it at once, so the slots hold that pose's
		// attachments before their regions are replaced.
		state.setAnimation(0, "3",false);
		state.update(1.0f);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		((RegionAttachment)skeleton.findSlot("xianga").getAttachment()).setRegion(equipAtlas.createSprite("chest"+quality+"_1"));
		((RegionAttachment)skeleton.findSlot("xianga2").getAttachment()).setRegion(equipAtlas.createSprite("chest"+quality+"_2"));
	}

	@Override
	public void setEquip(int idx, int quality, int setId, int equipType) {
		((RegionAttachment)skeleton.findSlot("equipment"+idx).getAttachment()).setRegion(equipAtlas.createSprite("set"+setId+"_"+equipType));
		((RegionAttachment)skeleton.findSlot("equip_bg"+idx).getAttachment()).setRegion(equipAtlas.createSprite(SV.getEquipBgSpriteName(quality)));
	}
	@Override
	public void show() {
		setVisible(true);
		play();
		new KTimer(2, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				btn.setTouchable(Touchable.enabled);
			}
		});
		// Each show() resets the label to hidden and transparent, then after 2 makes it visible
		// and fades it in over 0.4.
		tapToContinue.clearActions();
		tapToContinue.setVisible(false);
		tapToContinue.setColor(1, 1, 1, 0);
		tapToContinue.addAction(Actions.sequence(Actions.delay(2f),Actions.visible(true),Actions.alpha(1, 0.4f)));
	}
	@Override
	public void hide() {
		end();
		setVisible(false);
		// Relocks the tap area so the next show() again ignores taps until its timer; clearing
		// actions cancels a pending fade-in.
		btn.setTouchable(Touchable.disabled);
		tapToContinue.clearActions();
	}
}
