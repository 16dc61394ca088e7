/*
 * Abstract scene2d actor for a duel character: a Spine skeleton drawn through a shared polygon
 * batch, whose Box2dAttachment slots carry Box2D bodies that either follow the bones or, once hit,
 * drive them as a ragdoll. The constructor wires the guide line, arrow, HP bar, atlases and
 * renderers. init() runs the four init hooks and then builds the HP bar and floating text, so
 * init() must come before setPosition(), which moves textRootGroup. Each act() first consumes the
 * beAttack flag set by hurt() and then switches on roleState. Death runs through dieWithHitType(),
 * beDie() or beDie2(), and beOk() restores the role.
 */
package com.drametra.archery.common;

import java.util.Iterator;

import com.drametra.archery.effects.DieBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Weapon;
import com.drametra.archery.entities.weapons.skillweapon.RainbowHorse;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.physics.userdata.WeaponUserData;
import com.drametra.archery.ui.GuideArrow;
import com.drametra.archery.ui.GuideLine;
import com.drametra.archery.ui.RoleHpBar;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * 角色
 * 
 */
public abstract class Role extends Group {
	// 角色状态
	public enum RoleState {
		/**
		 * Normal plays the animation and moves the bodies to the bones, and BeHit lets the bodies
		 * move the bones. BeElectricShock only recomputes world transforms, and ChangeBehaviour
		 * hands drawing and acting to the RainbowHorse.
		 */
		Normal, // 正常
		BeHit, // 被击
		BeElectricShock, // 雷电
		ChangeBehaviour
	};

	/**
	 * Region attachment that can carry a Box2D body; every per-slot loop below tests for this type
	 * and for a non-null body before it touches physics.
	 */
	public static class Box2dAttachment extends RegionAttachment {
		public Box2dAttachment(String path) {
			super(path);

		}

		/**
		 * Stays null for slots without physics; beDie() hides such parts instead of launching
		 * them.
		 */
		public Body body = null;
		public boolean active = false;
	}

	public GameMgr gameMgr;

	public GuideLine guideLine;
	protected GuideArrow arrow;
	protected RoleHpBar hpBar;

	protected Skeleton skeleton;
	protected AnimationState state;
	/** 是否朝右 **/
	protected boolean toRight;
	/** 力量 **/
	protected float power = 0;
	/** 武器 **/
	protected Weapon[] weapon = new Weapon[5];
	/** 当前选择武器 **/
	protected Weapon curWeapon;
	/** 计数 **/
	protected int count = 0;

	/** 角色消失 **/
	protected boolean isDead = false;

	protected Group weaponGroup;
	protected Group ultGroup;

	// 所使用的skeles
	protected String spinename;

	/**
	 * Damaged regions are looked up in atlasHurt under the slot name plus "_gu"; atlasOk holds the
	 * undamaged ones under the plain slot name.
	 */
	protected TextureAtlas atlasHurt;
	protected TextureAtlas atlasOk;

	// 角色状态机
	protected RoleState roleState = RoleState.Normal;

	// 是否被攻击
	protected boolean beAttack = false;

	// 是否正在攻击
	protected boolean attacking = false;

	// 被击类型 0 普通 1击飞 2 直接就打死了
	private int hitType = 0;

	public boolean isToRight() {
		return toRight;
	}

	public PlayerAgent playerAgent;

	// 攻击是当前角色骨头偏移
	protected Vector2 attackDeltaPos = new Vector2(0, 0);

	// 被攻击时当前角色骨头偏移
	protected Vector2 hitDeltaPos = new Vector2(0, 50);

	/**
	 * Needs a non-null playerAgent, which supplies the guide visibility and the HP bar damage type
	 * and receives setRoleRef(this). The skeleton, bodies and text labels are not built here but
	 * in init(); the guide line and the arrow, placed 200 above the origin, both start hidden.
	 */
	public Role(GameMgr gameMgr, String atlasName, String atlasHurtName, boolean toRight, int bodyCategoryBit,
			int bodyMaskBit, int weaponCategoryBit, int weaponMaskBit, Group weaponGroup, Group ultGroup,
			DuelRefereeSix duelReferee, PlayerAgent playerAgent) {
		this.gameMgr = gameMgr;

		this.toRight = toRight;
		this.weaponGroup = weaponGroup;

		this.bodyCategoryBit = bodyCategoryBit;
		this.bodyMaskBit = bodyMaskBit;
		this.weaponCategoryBit = weaponCategoryBit;
		this.weaponMaskBit = weaponMaskBit;

		this.duelReferee = duelReferee;
		this.playerAgent = playerAgent;
		this.ultGroup = ultGroup;

		guideLine = new GuideLine(playerAgent.guideShow);
		addActor(guideLine);

		hideGuide();

		{
			hpBar = new RoleHpBar(playerAgent.getBattleAgent().demageType);

		}

		arrow = new GuideArrow();

		addActor(arrow);

		arrow.setPosition(0, 200);

		arrow.hide();

		// Atlas files are requested by appending ".atlas" to the given names.
		atlasOk = AM.instance().getTexAtls(atlasName + ".atlas");
		atlasHurt = AM.instance().getTexAtls(atlasHurtName + ".atlas");

		this.playerAgent.setRoleRef(this);

		// The renderers and the polygon batch are shared instances from GM, used by draw().
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();

	}

	public void initWeapon() {

	}

	public void initSkeleton() {

	}

	public void initSkeletonBody() {

	}

	public void initState() {

	}

	/**
	 * Passes the value straight to the HP bar with false as its second argument, whereas init()
	 * passes true when it fills the bar to 1.
	 */
	public void setHpPercent(float demage) {
		hpBar.setPercent(demage, false);
	}

	/**
	 * The hooks run in a fixed order: initWeapon, initSkeleton, initSkeletonBody, initState. Then
	 * comes the HP bar, centred by its width at 210 above the origin, and last the text groups,
	 * which hang on the map's text group rather than on this role.
	 */
	public void init() {

		initWeapon();

		initSkeleton();

		initSkeletonBody();

		initState();

		{
			hpBar.setPercent(1, true);
			addActor(hpBar);
			hpBar.setPosition(-hpBar.getWidth() / 2, 210);
		}

		{

			LabelStyle s = new LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB48(), new Color(1, 1, 1, 1));
			// textRootGroup lives in the map's text group, not in this role, so setPosition()
			// copies the role position onto it. textGroup holds textGroup2, which carries the crit
			// backdrop and the damage label and can be scaled on its own.
			textRootGroup = new Group();

			gameMgr.getMap().getTextGroup().addActor(textRootGroup);

			textGroup = new Group();
			textRootGroup.addActor(textGroup);
			textGroup.setPosition(0, 0);

			textGroup2 = new Group();
			textGroup.addActor(textGroup2);

			TextureAtlas a = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
			crdImg = new Image(a.createSprite("crd_bg"));

			textGroup2.addActor(crdImg);

			// Centres the backdrop on textGroup2's origin, the point around which showDemage()
			// scales it.
			crdImg.setPosition(-crdImg.getWidth() / 2, -crdImg.getHeight() / 2);

			demageText = new Label("0", s);
			textGroup2.addActor(demageText);
			demageText.setPosition(0, 0);

			effectTextGroup = new Group();
			textRootGroup.addActor(effectTextGroup);

			effectText = new Label("0", s);
			effectTextGroup.addActor(effectText);
			effectText.setPosition(0, 0);

			// Both text groups start hidden; showDemage() and showEffectText() reveal them, and
			// the actions they queue hide them again.
			textGroup.setVisible(false);

			effectTextGroup.setVisible(false);
		}
	}

	public Vector2 getAttackDeltaPos() {
		return attackDeltaPos;
	}

	public Vector2 getHitDeltaPos() {
		return hitDeltaPos;
	}

	/**
	 * Builds a new vector on each call, so callers may change it freely.
	 */
	public Vector2 getPosition() {
		return new Vector2(this.getX(), this.getY());
	}

	public void setBodyPosition(float x, float y, float def) {

		this.setPosition(x, y);

	}

	/**
	 * Swaps the slot's current attachment to the damaged region named after the slot plus "_gu". A
	 * missing slot or region leaves the attachment unchanged. beDie() calls this for each physics
	 * slot.
	 */
	public void setHurtSkin(String name) {
		Slot m = skeleton.findSlot(name);

		if (m != null) {
			AtlasRegion ar = atlasHurt.findRegion(name + "_gu");
			if (ar != null) {
				RegionAttachment a = (RegionAttachment) m.getAttachment();
				a.setRegion(ar);
			}
		}
	}

	/**
	 * hitType
	 * 
	 * @param name
	 * @param hitType
	 */
	public void hurt(String name, int hitType) {
		// Same region swap as setHurtSkin(), except that a slot with no attachment is skipped.
		Slot m = skeleton.findSlot(name);
		if (m != null) {
			AtlasRegion ar = atlasHurt.findRegion(name + "_gu");
			if (ar != null) {
				if (m.getAttachment() != null) {
					RegionAttachment a = (RegionAttachment) m.getAttachment();
					a.setRegion(ar);
				}

			}

		}

		// Only records the hit here. The next act() calls beHit(true, hitType) and clears
		// beAttack, as long as the role is not dead and not in horse form.
		beAttack = true;

		this.hitType = hitType;

	}

	/**
	 * Looks up the slot by its plain name, as hurt() does, and restores its undamaged region.
	 */
	public void resume(String name) {
		Slot m = skeleton.findSlot(name);
		if (m != null) {
			if (m.getAttachment() != null) {
				RegionAttachment a = (RegionAttachment) m.getAttachment();

				AtlasRegion ar = atlasOk.findRegion(name);

				a.setRegion(ar);
			}

		}
	}

	public abstract TextureRegion getRoleTextureRegion();

	/**
	 * 设置角度
	 * 
	 * @param degree
	 */
	public abstract void setDegree(float degree, boolean show);

	/**
	 * Reads the local rotation, in degrees, of the bone named "bone".
	 */
	public float getDegree() {
		Bone shenti = skeleton.findBone("bone");
		return shenti.getRotation();
	}

	/**
	 * 攻击
	 */
	public void readyAttack() {

	}

	/**
	 * 攻击
	 * 
	 * @param degree
	 * @param power
	 */
	public void attack(float degree, float power) {

	}

	/**
	 * 受伤
	 */
	public void beHit(boolean itemHit, int hitType) {

	}

	public void beHitFace() {

	}

	/**
	 * 施放技能
	 * 
	 * @param target
	 */
	public void castSkill(Role target) {
		// Returns the role to Normal before the map shows the ultimate.
		this.roleState = RoleState.Normal;

		gameMgr.getMap().showUlt();
	}

	public void idle() {

	}

	/**
	 * 生气画面
	 */
	public void angry() {

	}

	public void fellToTheGround() {

	}

	/**
	 * 兴奋
	 */
	public void lucky() {

	}

	/**
	 * While in horse form, the horse plays the lucky reaction instead of this role's own lucky().
	 */
	public void alllucky() {
		if (this.roleState == RoleState.ChangeBehaviour) {

			this.horse.lucky();

		} else {
			lucky();

		}
	}

	/**
	 * 灰常兴奋
	 */
	public void taunt() {

	}

	/**
	 * These labels, images and groups are created in init() and are null before it.
	 */
	protected Label demageText;
	protected Label effectText;
	protected Image crdImg;
	protected Group textGroup2;

	protected Group textGroup;
	public Group textRootGroup;
	protected Group effectTextGroup;

	/**
	 * type 1 colours the number red, 0 white, and any other value grey. A crit shows the backdrop
	 * and scales textGroup2 from 0.8 up to 3 over 0.2s, then down to 1 over 0.8s. In either case
	 * textGroup restarts 140 above the origin, rises 100 over one second and then hides.
	 */
	public void showDemage(int type, boolean isCrit, int demage) {
		demageText.setText("-" + demage);
		textGroup.setVisible(true);

		if (type == 1) {
			demageText.setColor(Color.RED);
		} else if (type == 0) {
			demageText.setColor(Color.WHITE);
		} else {
			demageText.setColor(Color.GRAY);
		}

		demageText.setPosition(-demageText.getPrefWidth() / 2, -demageText.getPrefHeight() / 2);

		// The scale is reset first, so a plain hit is not left at whatever size an earlier crit
		// animation had reached.
		textGroup2.setScale(1);
		if (isCrit) {

			crdImg.setVisible(true);

			textGroup2.setScale(0.8f);
			textGroup2.addAction(Actions.sequence(Actions.scaleTo(3, 3, 0.2f), Actions.scaleTo(1, 1, 0.8f)));
		} else {

			crdImg.setVisible(false);

		}

		textGroup.setPosition(0, 140);
		textGroup.addAction(Actions.sequence(Actions.moveBy(0, 100, 1, Interpolation.exp5In), Actions.visible(false)));
	}

	public void hideGuide() {
		guideLine.hideGuide();
	}

	public void showGuide() {
		guideLine.showGuide();
	}

	public void setGuideLineValue(float power, float degree, boolean toRight) {
		guideLine.setValue(power, degree, toRight);
	}

	public DuelRefereeSix duelReferee;

	/**
	 * Codes accepted by showEffectText(); a value outside 1 to 8 matches no case and shows an
	 * empty label.
	 */
	public static final int EFFECT_DELAY = 1;
	public static final int EFFECT_DMG_UP_ARM_UP = 2;
	public static final int EFFECT_SEAL = 3;
	public static final int EFFECT_LIFE_STEAL = 4;
	public static final int EFFECT_SLOW = 5;
	public static final int EFFECT_ADVANCE = 6;

	public static final int EFFECT_BLOCK = 7;
	public static final int EFFECT_ATTACK_AGAIN = 8;

	/**
	 * Every code is shown in orange; EFFECT_BLOCK reads IMMUNE and EFFECT_ATTACK_AGAIN reads ONCE
	 * AGAIN. The label is centred on its group, which restarts 90 above the origin, rises 100 in
	 * one second and then hides.
	 */
	public void showEffectText(int type) {
		effectTextGroup.setVisible(true);

		String text = "";
		Color color = Color.ORANGE;

		switch (type) {
		case EFFECT_DELAY:
			text = "DELAY";
			break;
		case EFFECT_DMG_UP_ARM_UP:
			text = "DMG UP ARM UP";
			break;
		case EFFECT_SEAL:
			text = "SEAL";
			break;
		case EFFECT_LIFE_STEAL:
			text = "LIFE STEAL";
			break;
		case EFFECT_SLOW:
			text = "SLOW";
			break;
		case EFFECT_ADVANCE:
			text = "ADVANCE";
			break;
		case EFFECT_BLOCK:
			text = "IMMUNE";
			break;
		case EFFECT_ATTACK_AGAIN:
			text = "ONCE AGAIN";
			break;
		}

		effectText.setText(text);
		effectText.setColor(color);

		effectText.setPosition(-effectText.getPrefWidth() / 2, -effectText.getPrefHeight() / 2);

		effectTextGroup.setPosition(0, 90);

		effectTextGroup.addAction(Actions.sequence(Actions.moveBy(0, 100, 1, Interpolation.exp5In), Actions.visible(false)));
	}

	/**
	 * Turns the role into a ragdoll once; dieFlag blocks repeat calls until beOk() clears it. The
	 * die callback fires with true, and BeHit makes act() copy body transforms back onto the
	 * bones. Each physics slot gets its damaged skin, becomes dynamic, loses its non-weapon joints
	 * and receives a random impulse. Slots without a body, and plain attachments, are hidden.
	 */
	public void beDie(float force) {

		if (!dieFlag) {

			dieFlag = true;

			if (dieCb != null) {
				dieCb.onCallback(true);
			}

			roleState = RoleState.BeHit;

			Iterator<Slot> it = skeleton.getSlots().iterator();

			while (it.hasNext()) {
				Slot slot = it.next();

				if (slot.getAttachment() instanceof Box2dAttachment) {
					Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

					if (box2d.body != null) {

						setHurtSkin(slot.getData().getName());

						box2d.body.setType(BodyDef.BodyType.DynamicBody);

						Array<JointEdge> jointList = box2d.body.getJointList();

						for (int i = jointList.size - 1; i >= 0; i--) {

							Joint joint = jointList.get(i).joint;

							// 把武器模式设置成普通
							if (joint.getBodyA().getUserData() instanceof WeaponUserData) {
								((WeaponUserData) joint.getBodyA().getUserData()).weapon.reuse();
							} else if (joint.getBodyB().getUserData() instanceof WeaponUserData) {
								((WeaponUserData) joint.getBodyB().getUserData()).weapon.reuse();
							} else {
								// Joints tied to a weapon body are kept and only the weapon is
								// reset with reuse(). Every other joint is destroyed so the parts
								// fly apart. Destroying a joint shrinks the body's live joint
								// list, so the loop runs from its end.
								gameMgr.getWorld().destroyJoint(jointList.get(i).joint);
							}

						}

						// The impulse scales with the part's area in physics units times force.
						// For a 40 by 80 pixel part with force 1, m = 40*80*0.0125*0.0125 = 0.5,
						// so x falls in -3.5 to 3.5 and y in 0 to 8.5.
						float m = (box2d.getWidth() * force) * box2d.getHeight() * 0.0125f * 0.0125f;

						box2d.body.applyLinearImpulse(new Vector2((float) (Math.random() * 14 - 7) * m,
								(float) (Math.random() * 17) * m),
								new Vector2(box2d.getWidth() / 2 * 0.0125f, box2d.getHeight() / 2 * 0.0125f), true);

						// Random spin between -25 and 25 radians per second.
						box2d.body.setAngularVelocity((float) (Math.random() * 50 - 25));

					} else {
						setVisiable(box2d, false);
					}

				} else {
					if (slot.getAttachment() != null) {
						setVisiable(slot.getAttachment(), false);
					}
				}
			}

			// The KTimer given 1f hides the HP bar. The one given 6f sets isDead, which stops
			// act() from updating, and deactivates every body so the parts stop simulating.
			new KTimer(1f, new KCallback() {

				@Override
				public void onCallback(boolean complete) {
					hpBar.setVisible(false);
				}
			});

			new KTimer(6f, new KCallback() {

				@Override
				public void onCallback(boolean param) {
					isDead = true;
					Iterator<Slot> it = skeleton.getSlots().iterator();

					while (it.hasNext()) {
						Slot slot = it.next();

						if (slot.getAttachment() instanceof Box2dAttachment) {
							Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

							if (box2d.body != null) {
								box2d.body.setActive(false);

							}
						}
					}
				}
			});
		}

	}

	/**
	 * Dies without a ragdoll. isDead is set at once so act() stops. Every body, and any weapon
	 * body jointed to it, is deactivated, and the joints stay in place, which is why the list can
	 * be walked forward. No die callback fires here.
	 */
	public void beDie2() {

		if (!dieFlag) {

			dieFlag = true;
			isDead = true;
			Iterator<Slot> it = skeleton.getSlots().iterator();

			while (it.hasNext()) {
				Slot slot = it.next();

				if (slot.getAttachment() instanceof Box2dAttachment) {
					Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

					if (box2d.body != null) {

						box2d.body.setActive(false);

						Array<JointEdge> jointList = box2d.body.getJointList();

						for (int i = 0; i < jointList.size; i++) {

							Joint joint = jointList.get(i).joint;

							// 停用挂在身上的武器
							if (joint.getBodyA().getUserData() instanceof WeaponUserData) {
								joint.getBodyA().setActive(false);
							} else if (joint.getBodyB().getUserData() instanceof WeaponUserData) {
								joint.getBodyB().setActive(false);
							}

						}

					}

				}
			}

			new KTimer(1f, new KCallback() {

				@Override
				public void onCallback(boolean param) {
					hpBar.setVisible(false);
				}
			});

		}

	}

	/**
	 * Rounds left in horse form; changeBehaviour() sets it to 2 and onNoAttackRoundComplete()
	 * counts it down.
	 */
	private int changeBehaviourRoundCount = 0;

	/**
	 * Guards beDie() and beDie2() so the role dies only once until beOk() clears it.
	 */
	private boolean dieFlag = false;

	protected int bodyCategoryBit;
	protected int bodyMaskBit;
	protected int weaponCategoryBit;
	protected int weaponMaskBit;

	/**
	 * 复活
	 */
	public void beOk() {

		// Revives the role in place. It clears the death and hit flags, shows the HP bar, calls
		// reuse() on any blood effect and makes every hidden attachment visible. For physics slots
		// it restores the undamaged region (slot name with "_gu" removed), makes the body static
		// and active, and destroys joints that are neither distance joints nor tied to a weapon.
		// It also sets canDemage again.
		roleState = RoleState.Normal;
		isDead = false;
		dieFlag = false;
		beAttack = false;

		hpBar.setVisible(true);

		if (dieBlood != null) {
			dieBlood.reuse();
		}

		Iterator<Slot> it = skeleton.getSlots().iterator();

		while (it.hasNext()) {
			Slot slot = it.next();

			if (slot.getAttachment() != null && !isVisiable(slot.getAttachment())) {

				setVisiable(slot.getAttachment(), true);
			}

			if (slot.getAttachment() instanceof Box2dAttachment) {

				if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
					AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
					if (ar != null) {
						RegionAttachment a = (RegionAttachment) slot.getAttachment();
						a.setRegion(ar);
					}
				}

				Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

				if (box2d.body != null) {
					box2d.body.setType(BodyDef.BodyType.StaticBody);
					box2d.body.setActive(true);

					Array<JointEdge> jointList = box2d.body.getJointList();

					// Walks the list backwards because destroyJoint shrinks the live joint list.
					for (int i = jointList.size - 1; i >= 0; i--) {
						// 把没用的JointList 移除

						if (jointList.get(i).joint instanceof DistanceJoint) {

						} else {
							Joint joint = jointList.get(i).joint;

							Body body1 = joint.getBodyA();
							Body body2 = joint.getBodyB();

							if (body1.getUserData() instanceof WeaponUserData
									|| body2.getUserData() instanceof WeaponUserData) {

							} else {
								gameMgr.getWorld().destroyJoint(jointList.get(i).joint);
							}
						}
					}

					((RoleUserData) box2d.body.getUserData()).canDemage = true;
				}

			}

		}

		// The setup pose is applied last. The next act() runs in Normal and pushes these bones
		// onto the now static bodies.
		skeleton.setToSetupPose();
	}

	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;

	protected PolygonSpriteBatch psb;
	/**
	 * Reused every frame to hold the batch transform shifted to the actor position, so the
	 * skeleton is drawn relative to getX() and getY().
	 */
	private final Matrix4 drawMatrix = new Matrix4();

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// The skeleton goes through the separate polygon batch, so the stage batch has to be ended
		// before psb.begin() and restarted afterwards. Each end() flushes pending sprites, so
		// children drawn by super.draw(), such as the guide line and HP bar, land on top of the
		// skeleton.
		if (roleState != RoleState.ChangeBehaviour) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(drawMatrix.set(batch.getTransformMatrix()).translate(getX(), getY(), 0));

			batch.end();
			psb.begin();

			renderer.draw(psb, skeleton);

			psb.end();
			batch.begin();
			// The debug overlay uses the same translated matrix and is drawn only when GM supplied
			// a debug renderer.
			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(drawMatrix);

				batch.end();
				batch.begin();

				debugRenderer.draw(skeleton);

				batch.end();
				batch.begin();

			}

			batch.end();
			batch.begin();
		} else {
			horse.draw(batch, parentAlpha);
		}

		super.draw(batch, parentAlpha);
	}

	// 实时更新box2d bone 的位置
	public void updateBox2DBone() {

		// Each body is placed at (actor position + bone world position) * 0.0125; a bone at 40,80
		// on a role at 100,0 gives 1.75,1.0. When the skeleton is flipped, 180 minus the
		// unmirrored rotation gives back the raw world rotation: a raw 30 reads as 150 from
		// worldRotation() and turns back into 30.
		Iterator<Slot> it = skeleton.getSlots().iterator();

		while (it.hasNext()) {
			Slot slot = it.next();

			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

				if (box2d.body != null) {

					float x, y, angle;
					if (!skeleton.getFlipX()) {
						x = (getX() + slot.getBone().getWorldX()) * 0.0125f;
						y = (getY() + slot.getBone().getWorldY()) * 0.0125f;
						angle = worldRotation(slot.getBone());
					} else {
						x = (getX() + slot.getBone().getWorldX()) * 0.0125f;
						y = (getY() + slot.getBone().getWorldY()) * 0.0125f;
						angle = 180 - worldRotation(slot.getBone());
					}

					angle *= com.badlogic.gdx.math.MathUtils.degreesToRadians;

					box2d.body.setTransform(x, y, angle);

				}
			}
		}
	}

	public void onNotHit() {

	}

	public float getDis2Ground() {
		return 0f;
	}

	/**
	 * resetBehaviour() hides any horse and reactivates every body.
	 */
	public void electricShock(RoleState roleState) {

		this.roleState = RoleState.BeElectricShock;

		resetBehaviour();
	}

	/**
	 * Nothing updates once isDead is set. In the other cases a pending hit is handled first, and
	 * then the state decides which way data flows between the skeleton and the physics bodies. In
	 * horse form the horse instead follows this role's position and facing and acts for it.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (!isDead) {

			if (roleState != RoleState.ChangeBehaviour) {

				if (beAttack) {
					// A hit reported between frames runs beHit once, with the hitType stored last.
					beHit(true, hitType);
					beAttack = false;
				}

				switch (roleState) {
				case Normal:
					state.update(delta);
					state.apply(skeleton);
					skeleton.updateWorldTransform();
					if (!attacking) {
						updateBox2DBone();
					}

					break;
				case BeHit:

					Iterator<Slot> it = skeleton.getSlots().iterator();

					while (it.hasNext()) {
						Slot slot = it.next();

						if (slot.getAttachment() instanceof Box2dAttachment) {
							Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

							if (box2d.body != null) {

								Vector2 pos = box2d.body.getPosition();

								// This is the reverse of updateBox2DBone: metres go back to pixels
								// relative to the skeleton origin, and radiansToDegrees converts radians
								// to degrees. When flipped, the angle is mirrored as PI minus the
								// angle.
								setWorldX(slot.getBone(), pos.x / 0.0125f - getX());
								// setWorldY reads back the world x that setWorldX has just
								// written, so the three calls together give the bone its full
								// pose.
								setWorldY(slot.getBone(), pos.y / 0.0125f - getY());

								if (!skeleton.getFlipX()) {
									setWorldRotation(slot.getBone(), box2d.body.getAngle() * MathUtils.radiansToDegrees);
								} else {
									setWorldRotation(slot.getBone(),
											(float) ((Math.PI - box2d.body.getAngle()) * MathUtils.radiansToDegrees));
								}

							}
						}
					}
					break;

				case BeElectricShock:
					skeleton.updateWorldTransform();

					break;
				default:
					break;
				}
			} else {
				horse.setPosition(this.getX(), this.getY());
				horse.setDir(toRight);
				horse.act(delta);
			}

		}

	}

	@Override
	public void setPosition(float dx, float dy) {
		super.setPosition(dx, dy);

		// Keeps the detached text root level with the role; textRootGroup must already exist, so
		// this works only after init().
		this.textRootGroup.setPosition(getX(), getY());
	}

	/**
	 * 设置灵敏度
	 */
	public void setPower(float guidPower) {
		this.power = guidPower;
	}

	public void attack2() {

	}

	/**
	 * 胜利
	 */
	public void win() {

	}

	public Weapon getCurrentWeapon() {
		return curWeapon;
	}

	public RainbowHorse horse;

	/**
	 * A null horse does nothing. Otherwise the horse is taken from any role that held it, reset,
	 * and bound to this role for 2 rounds. Every body here is deactivated so the hidden ragdoll
	 * neither collides nor simulates while the horse is drawn.
	 */
	public void changeBehaviour(RainbowHorse rainbowHorse) {
		if (rainbowHorse != null) {

			if (rainbowHorse.currentRole != null) {
				rainbowHorse.currentRole.resetBehaviour();

				rainbowHorse.currentRole = null;
			}

			horse = rainbowHorse;

			horse.reset();

			roleState = RoleState.ChangeBehaviour;

			changeBehaviourRoundCount = 2;

			rainbowHorse.currentRole = this;

			Iterator<Slot> it = skeleton.getSlots().iterator();

			while (it.hasNext()) {
				Slot slot = it.next();

				if (slot.getAttachment() instanceof Box2dAttachment) {
					Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

					if (box2d.body != null) {
						box2d.body.setActive(false);
					}
				}
			}
		}

	}

	/**
	 * With no horse it only restores Normal and reactivates the bodies; otherwise it also hides
	 * the horse and unlinks it from its role.
	 */
	public void resetBehaviour() {

		if (horse != null) {
			horse.hide();

			horse.currentRole = null;

			horse = null;
		}

		roleState = RoleState.Normal;

		Iterator<Slot> it = skeleton.getSlots().iterator();

		while (it.hasNext()) {
			Slot slot = it.next();

			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment box2d = ((Box2dAttachment) slot.getAttachment());

				if (box2d.body != null) {
					box2d.body.setActive(true);

				}
			}
		}
	}

	public void onNoAttackRoundComplete() {

		// Starting from 2, the second call reaches 0 and ends horse form; later calls go below
		// zero and call resetBehaviour() again.
		changeBehaviourRoundCount--;

		if (changeBehaviourRoundCount <= 0) {
			resetBehaviour();
		}

	}

	public DieBlood dieBlood;

	public void removeDieBlood() {
		// Only drops the reference; the effect actor stays wherever it was added.
		this.dieBlood = null;

	}

	/**
	 * 死
	 */
	public void dieWithHitType(int hitType) {

		// hitType 0 hands beDie(1) to a KTimer given 2f, 1 calls beDie(1) at once, and 2 hands the
		// same kind of KTimer a callback that places the map's blood effect and then calls
		// beDie2(). Any other value does nothing.
		switch (hitType) {
		case 0:
			new KTimer(2f, new KCallback() {

				@Override
				public void onCallback(boolean param) {
					beDie(1);
				}
			});
			break;
		case 1:
			beDie(1);
			break;
		case 2:

			new KTimer(2f, new KCallback() {

				@Override
				public void onCallback(boolean param) {
					dieBlood = gameMgr.getDieBlood();

					dieBlood.reuse();

					dieBlood.setRole(Role.this);

					gameMgr.getMap().getEffectGroup().addActor(dieBlood);// 添加
					// getDis2Ground() returns 0 in this class, so without an override the blood
					// sits 20 above the role's y.
					dieBlood.setPosition(getX(), getY() + getDis2Ground() + 20);
					dieBlood.start(isToRight());

					beDie2();

				}
			});

			break;

		}

	}

	/**
	 * Fired with true when beDie() first runs; beDie2() does not call it.
	 */
	private KCallback dieCb = null;

	public void setDieCallback(KCallback cb) {
		this.dieCb = cb;
	}

	public boolean canTapWeapon() {
		return false;
	}

	public void showArrow() {
		arrow.show();
	}

	public void hideArrow() {
		arrow.hide();
	}

	/**
	 * Hides or shows an attachment through its own colour alpha, which setToSetupPose() and the
	 * animations leave alone, so a hidden part stays hidden until it is set visible again.
	 */
	public static void setVisiable(Attachment attachment, boolean visible) {
		Color color = attachmentColor(attachment);
		if (color != null) color.a = visible ? 1f : 0f;
	}

	/**
	 * Attachments with no colour count as visible, so beOk() never tries to show them.
	 */
	public static boolean isVisiable(Attachment attachment) {
		Color color = attachmentColor(attachment);
		return color == null || color.a > 0f;
	}

	/**
	 * Only region and mesh attachments expose a colour here; anything else yields null, which
	 * setVisiable() ignores.
	 */
	private static Color attachmentColor(Attachment attachment) {
		if (attachment instanceof RegionAttachment) return ((RegionAttachment) attachment).getColor();
		if (attachment instanceof MeshAttachment) return ((MeshAttachment) attachment).getColor();
		return null;
	}

	/** A bone's world rotation in degrees without the skeleton's flipX mirroring. */
	public static float worldRotation(Bone bone) {
		// A raw world rotation of 30 on a flipped skeleton reads as 150.
		float rotation = bone.getWorldRotationX();
		return bone.getSkeleton().getFlipX() ? 180 - rotation : rotation;
	}

	/**
	 * Keeps the bone's current y, made relative to the skeleton origin, and its unmirrored
	 * rotation, and changes only x.
	 */
	public static void setWorldX(Bone bone, float x) {
		setBoneWorld(bone, x, bone.getWorldY() - bone.getSkeleton().getY(), worldRotation(bone));
	}

	/**
	 * Counterpart of setWorldX that keeps x and the rotation.
	 */
	public static void setWorldY(Bone bone, float y) {
		setBoneWorld(bone, bone.getWorldX() - bone.getSkeleton().getX(), y, worldRotation(bone));
	}

	public static void setWorldRotation(Bone bone, float rotation) {
		setBoneWorld(bone, bone.getWorldX() - bone.getSkeleton().getX(), bone.getWorldY() - bone.getSkeleton().getY(), rotation);
	}

	/**
	 * Poses a bone at a world position relative to the skeleton origin and an unmirrored world
	 * rotation, through local values taken from the parent's current world transform (uniform
	 * scale, no shear). Child bones are not updated.
	 */
	private static void setBoneWorld(Bone bone, float x, float y, float rotation) {
		Bone parent = bone.getParent();
		Skeleton skeleton = bone.getSkeleton();
		float localX, localY, localRotation;
		// A root bone's local position is its world position, negated on each flipped axis.
		if (parent == null) {
			localX = skeleton.getFlipX() ? -x : x;
			localY = skeleton.getFlipY() ? -y : y;
			localRotation = rotation;
		} else {
			// worldToLocal expects absolute world coordinates, so the skeleton origin is added
			// back. The local rotation is the difference from the parent's unmirrored rotation.
			Vector2 local = parent.worldToLocal(tmpVector.set(skeleton.getX() + x, skeleton.getY() + y));
			localX = local.x;
			localY = local.y;
			localRotation = rotation - worldRotation(parent);
		}
		bone.updateWorldTransform(localX, localY, localRotation, bone.getScaleX(), bone.getScaleY(), bone.getShearX(),
				bone.getShearY());
	}

	/**
	 * Shared scratch vector reused by every setBoneWorld() call instead of allocating a new one.
	 */
	private static final Vector2 tmpVector = new Vector2();
}
