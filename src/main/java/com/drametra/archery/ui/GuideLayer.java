/*
 * Drives a tutorial overlay on an 800x480 screen: a dimming mask that can leave a clear box, an
 * animated pointing hand, a full-screen tap catcher, a portrait with a speech bubble, and a
 * centered kezhiImg picture. The constructor builds every piece once and registers the layer with
 * the UIController. Each show() call first resets everything through hide(), then turns on only
 * the pieces the GuideInfo asks for. A tap on the catcher, or a call to onClick(), passes true to
 * the callback kept by show(), and hide() drops that callback so later taps do nothing.
 */
package com.drametra.archery.ui;

import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.GuideLayerInterface;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class GuideLayer extends Group implements GuideLayerInterface {

	private TextureAtlas atlas;
	private BitmapFont font18;
	private BitmapFont font24;
	private GuideMask guide_mask;
	private Hand hand;
	private Actor canTapMask;
	private Group faceGroup;
	private Image faceBg;
	private Image face;
	private Group dialogGroup;
	private Image dialog;
	private Image dialog2;
	private Label name_label;
	private Label text_label;
	private Image continueText, continueImg, kezhiImg;
	private UIController uiController;
	/**
	 * Set only by show() when a speaker role is given, and cleared by hide(); while it is null,
	 * taps on canTapMask and onClick() do nothing.
	 */
	private KCallback callback;

	public GuideLayer(UIController uiController) {
		super();
		this.uiController = uiController;
		this.uiController.setGuideLayerInterface(this);

		atlas = AM.instance().getTexAtls("data/images/guide_ui/guide_ui.atlas");
		font18 = GM.instance().getKamenicaBoldBitmapFont18();
		// Markup is switched on in the font's data, so the guide text drawn by text_label can
		// carry libGDX color tags.
		font18.getData().markupEnabled = true;
		font24 = GM.instance().getKamenicaBoldBitmapFont();

		// Children added later draw above earlier ones and are hit-tested first, so the tap
		// catcher sits over the mask and hand; the portrait, dialog and kezhiImg sit above it with
		// touch disabled, so taps fall through them to canTapMask.
		guide_mask = new GuideMask(atlas.createSprite("black"));
		guide_mask.setSize(800, 480);
		addActor(guide_mask);

		hand = new Hand(new Image(atlas.createSprite("hand1")), new Image(
				atlas.createSprite("hand2")));
		addActor(hand);
		hand.hide();

		// It draws nothing and only catches taps while visible.
		canTapMask = new Actor();
		canTapMask.setSize(800, 480);

		canTapMask.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				if (callback != null) {
					callback.onCallback(true);
				}
			}
		});

		addActor(canTapMask);

		faceGroup = new Group();
		addActor(faceGroup);

		faceBg = new Image(atlas.createSprite("face_bg"));

		faceGroup.addActor(faceBg);

		faceGroup.setTouchable(Touchable.disabled);

		dialogGroup = new Group();
		addActor(dialogGroup);
		dialogGroup.setTouchable(Touchable.disabled);

		dialog = new Image(atlas.createSprite("dialog"));
		dialog.setPosition(-14, 0);
		dialogGroup.addActor(dialog);

		Sprite tmp = atlas.createSprite("dialog");
		tmp.flip(true, false);
		dialog2 = new Image(tmp);
		dialog2.setPosition(0, 0);
		dialogGroup.addActor(dialog2);

		Label.LabelStyle ls24 = new Label.LabelStyle(font24, new com.badlogic.gdx.graphics.Color(
				0, 0, 0, 1));
		name_label = new Label("1:", ls24);
		dialogGroup.addActor(name_label);
		name_label.setPosition(15, 60);

		Label.LabelStyle ls18 = new Label.LabelStyle(font18, new com.badlogic.gdx.graphics.Color(
				1, 1, 1, 1));
		text_label = new Label("1", ls18);
		text_label.setAlignment(Align.topLeft, Align.left);
		text_label.setWidth(580);
		text_label.setWrap(true);
		text_label.setPosition(40, 40);
		dialogGroup.addActor(text_label);

		continueText = new Image(atlas.createSprite("continue_text"));
		dialogGroup.addActor(continueText);
		continueText.setPosition(480f, 10);

		continueImg = new Image(atlas.createSprite("continue"));
		dialogGroup.addActor(continueImg);
		continueImg.setPosition(600, 10);

		kezhiImg = new Image(atlas.createSprite("kezhi"));
		addActor(kezhiImg);
		kezhiImg.setTouchable(Touchable.disabled);
		kezhiImg.setPosition(400 - kezhiImg.getWidth() / 2, 240 - kezhiImg.getHeight() / 2);
		kezhiImg.setVisible(false);
	}

	/**
	 * Lets outside code advance the guide exactly as a tap on canTapMask would.
	 */
	public void onClick() {
		if (callback != null) {
			callback.onCallback(true);
		}
	}

	public void showCanTapMask() {
		canTapMask.setVisible(true);
	}

	public void hideCanTapMask() {
		canTapMask.setVisible(false);
	}

	public void onlyShowHand(float x, float y, int opType) {
		hand.show(x, y, opType);
	}

	/**
	 * With hasInBox, the hand goes 30 pixels right of and 30 below the box center, e.g. box
	 * (100,100,200,80) puts it at (230,110); without a box the whole screen is darkened and the
	 * hand is left as it was.
	 */
	public void showMask(boolean hasInBox, float x, float y, float w, float h, int opType) {
		guide_mask.setVisible(true);
		if (hasInBox) {
			guide_mask.setInBox(x, y, w, h);
			hand.show(x + w / 2 + 30, y + h / 2 - 30, opType);
		} else {
			guide_mask.setNoInBox();
		}
	}

	@Override
	public void hideMask() {
		guide_mask.setVisible(false);
	}

	@Override
	public void show(GuideInfo guideInfo, KCallback cb) {
		// Resetting first means nothing from the previous step lingers, since the branches below
		// only turn pieces on.
		hide();
		if (guideInfo.isShowRestraint()) {
			kezhiImg.setVisible(true);
		}
		// When isCanTap is false, the tap catcher and the continue prompt are shown so a tap
		// anywhere advances the step; otherwise the prompt is hidden and the catcher stays off.
		if (!guideInfo.isCanTap()) {
			showCanTapMask();
			continueText.setVisible(true);
			continueImg.setVisible(true);
		} else {
			continueText.setVisible(false);
			continueImg.setVisible(false);
		}
		// A mask brings the hand only when it has a box; without a mask, hand types 4 and 3 appear
		// at the screen center and other types leave the hand hidden.
		if (guideInfo.isHasMask()) {
			showMask(guideInfo.isHasMaskInBox(), guideInfo.getInBoxX(), guideInfo.getInBoxY(),
					guideInfo.getInBoxW(), guideInfo.getInBoxH(), guideInfo.getHandType());
		} else if (guideInfo.getHandType() == 4) {
			this.onlyShowHand(400, 240, 4);
		} else if (guideInfo.getHandType() == 3) {
			this.onlyShowHand(400, 240, 3);
		}
		// A role id of -1 means no speaker, so no portrait, no dialog and no callback for this
		// step.
		if (guideInfo.getRoleId() != -1) {
			this.callback = cb;

			// The previous portrait is removed so faceGroup holds only faceBg and the current one.
			if (face != null) {
				face.remove();
				face = null;
			}
			Sprite tmp = atlas.createSprite("role" + guideInfo.getRoleId());
			if (!guideInfo.isToRight()) {
				tmp.flip(true, false);
			}

			face = new Image(tmp);
			face.setPosition(9, 10);
			faceGroup.addActor(face);

			name_label.setText(roleId2Name(guideInfo.getRoleId()));
			text_label.setText(guideInfo.getContext());

			// isToRight puts the portrait at the left edge with the unflipped dialog beside it;
			// otherwise the portrait moves to x 656 and the flipped dialog2 is shown.
			if (guideInfo.isToRight()) {
				faceGroup.setPosition(17, 5);
				dialogGroup.setPosition(155, 15);
				dialog.setVisible(true);
				dialog2.setVisible(false);
			} else {
				faceGroup.setPosition(656, 5);
				dialogGroup.setPosition(20, 15);
				dialog.setVisible(false);
				dialog2.setVisible(true);
			}
			faceGroup.setVisible(true);
			dialogGroup.setVisible(true);

		}
	}

	/**
	 * Returns null for any id not listed here.
	 */
	private static String roleId2Name(int roleId) {
		String name = null;
		switch (roleId) {
		case 1:
			name = "Apollo:";
			break;
		case 2:
			name = "KimGang:";
			break;
		case 8:
			name = "Captain Ice:";
			break;
		case 10:
			name = "Andrew:";
			break;
		case 11:
			name = "Rosa:";
			break;

		default:
			break;
		}
		return name;
	}

	@Override
	public void hide() {
		// Also runs at the start of show(), so it must leave every piece hidden and the callback
		// cleared.
		callback = null;
		hideCanTapMask();
		hideMask();
		hand.hide();
		faceGroup.setVisible(false);
		dialogGroup.setVisible(false);
		kezhiImg.setVisible(false);
	}
}
