/*
 * A skill effect that stands on the target role and briefly shows a looping Spine skeleton
 * animation there. The constructor builds the skeleton from the atlas loaded at field
 * initialisation. start() moves the effect onto the target and sets up two KTimer callbacks: one
 * at 1.0 starts the animation and shows effect text on the target, and one at 3.0 stops it. While
 * the isPlayingSpineAnimation flag is set, step() advances the skeleton and draw() renders it
 * through the shared polygon sprite batch, before the base class draws.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperSpeed extends SkillWeapon {
   private boolean isPlayingSpineAnimation = false;
   /**
    * Field initialisers run before the constructor body, so the atlas is already loaded when
    * initSkeleton() reads it.
    */
   private TextureAtlas atlas = AM.instance().getTexAtls("data/roles/maui/maui_gu.atlas");
   protected SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
   protected SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
   protected Skeleton skeleton;
   protected AnimationState state;
   protected PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();

   public SuperSpeed(GameMgr gameMgr) {
      super(gameMgr);
      this.initSkeleton();
   }

   public void initSkeleton() {
      SkeletonData skeletonData = SV.getSkeletonData(this.atlas, false, "data/roles/maui/zhoufu", true, 0.4F);
      this.skeleton = new Skeleton(skeletonData);
      this.skeleton.setPosition(0.0F, 0.0F);
      this.skeleton.setSkin("default");
      AnimationStateData stateData = new AnimationStateData(skeletonData);
      this.state = new AnimationState(stateData);
   }

   public void cast(Role from, Role to, boolean toRight) {
      super.cast(from, to, toRight);
   }

   /**
    * The flag guard means a repeated call does not reset the pose or restart the looping track 0
    * while the animation is already running.
    */
   public void playAnimation() {
      if(!this.isPlayingSpineAnimation) {
         this.isPlayingSpineAnimation = true;
         this.skeleton.setToSetupPose();
         this.state.setAnimation(0, "animation", true);
      }

   }

   public void step(float delta) {
      super.step(delta);
      if(this.isPlayingSpineAnimation) {
         // The skeleton is moved to the actor's current position every frame, so it follows the
         // effect.
         this.skeleton.setPosition(this.getX(), this.getY());
         this.state.update(delta);
         // The order is update, then apply, then updateWorldTransform. Without the last step the
         // renderer would draw bones from the previous pose.
         this.state.apply(this.skeleton);
         this.skeleton.updateWorldTransform();
      }

   }

   public void draw(Batch batch, float parentAlpha) {
      if(this.isPlayingSpineAnimation) {
         // The polygon batch takes the stage batch's matrices, so the skeleton is drawn in the
         // same coordinate space. The stage batch is ended first, which flushes its pending
         // sprites so the skeleton is drawn after them.
         this.psb.setProjectionMatrix(batch.getProjectionMatrix());
         this.psb.setTransformMatrix(batch.getTransformMatrix());
         batch.end();
         this.psb.begin();
         this.renderer.draw(this.psb, this.skeleton);
         this.psb.end();
         batch.begin();
         if(this.debugRenderer != null) {
            this.debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
            this.debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
            batch.end();
            batch.begin();
            this.debugRenderer.draw(this.skeleton);
            batch.end();
            batch.begin();
         }

         batch.end();
         batch.begin();
      }

      super.draw(batch, parentAlpha);
   }

   public void start() {
      super.start();
      this.setPosition(this.to.getX(), this.to.getY());
      new KTimer(1.0F, new KCallback() {
         public void onCallback(boolean isLastOne) {
            SuperSpeed.this.playAnimation();
            SuperSpeed.this.to.showEffectText(6);
         }
      });
      new KTimer(3.0F, new KCallback() {
         public void onCallback(boolean isLastOne) {
            SuperSpeed.this.stopAnimation();
         }
      });
   }

   public void end() {
      super.end();
   }

   /**
    * Only clears the flag, so step() and draw() skip the skeleton from then on. A later
    * playAnimation() starts it again from the setup pose.
    */
   public void stopAnimation() {
      this.isPlayingSpineAnimation = false;
   }
}
