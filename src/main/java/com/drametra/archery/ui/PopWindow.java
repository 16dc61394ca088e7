/*
 * Builds and drives a modal message box: a full-screen dimming mask plus a centred window with a
 * text line and up to two buttons. The constructor lays out every widget once. show() picks a
 * button layout, stores an optional callback, sets the text and plays the pop-in tweens. Either
 * button calls hide(), which plays the reverse tweens and then makes the whole group invisible.
 * Only the red button reports back, by calling the stored callback with true.
 */
package com.drametra.archery.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.PopWindowInterface;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;

public class PopWindow extends Group implements PopWindowInterface {
	private UIController uiController;

	/**
	 * Button-layout codes for show. COST_GEM is laid out exactly like YES_NO, and any other value
	 * leaves the buttons as the previous call arranged them.
	 */
	public static final int ONLY_OK = 0;
	public static final int ONLY_YES = 1;
	public static final int YES_NO = 3;

	public static final int	COST_GEM = 2;
	
	/**
	 * The bracketed colour tags are parsed as font markup because markup is enabled on the label
	 * font below; "[]" returns to the previous colour.
	 */
	public static final String COST_DIAMOND = "[BLACK]Cost = Gems to unlock chest.[]";
	public static final String NOT_ENOUGH_DIAMOND = "[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]";
	public static final String NOT_ENOUGH_COIN = "[BLACK]Not enough coins. You can get coins in Adventure and Quickplay or sell useless equipments.[]";
	public static final String NO_NET = "[BLACK]Your internet connection seems to have been lost! Please check your connection and try again.[]";
	public static final String NO_ROLE = "[BLACK]You need to unlock the characterfirst.[]";
	public static final String SURE_TO_SELL = "[BLACK]Sure to sell a [ORANGE]LEGENDARY[] item?[]";

	private Group root;
	private Image mask;
	private Image windowBg;
	private Image titleBg;
	private Image title;
	private Label textLabel;

	private Image btnClose;
	private Label btnCloseText;
	private Image btnBuy;
	private Label btnBuyText;

	/**
	 * Callback stored by the latest show. It is run only by the red button, with true, and each
	 * show replaces it.
	 */
	private KCallback cb;

	public PopWindow(UIController uiController, TextureAtlas atlas) {
		this.uiController = uiController;
		uiController.setPopWindowInterface(this);

		mask = new Image(atlas.createSprite("mask"));
		// Backdrop sized to the full 800x480 layout behind the window; show and hide animate only
		// its alpha.
		mask.setSize(800, 480);
		addActor(mask);

		root = new Group();
		addActor(root);
		// Every child is placed around root's own (0,0), which sits at the screen centre, so the
		// scale tweens grow and shrink the window about its centre.
		root.setPosition(800 / 2, 480 / 2);

		windowBg = new Image(atlas.createPatch("pop_window"));
		windowBg.setSize(422, 250);
		// Centring the 422x250 window puts its edges at x = ±211 and y = ±125; later offsets are
		// measured from these.
		windowBg.setPosition(-windowBg.getWidth() / 2, -windowBg.getHeight() / 2);
		root.addActor(windowBg);

		titleBg = new Image(atlas.createSprite("title_bg"));
		// Top of the title background ends 10 px above the window's top edge: y = 125 - height +
		// 10.
		titleBg.setPosition(-titleBg.getWidth() / 2, windowBg.getHeight() / 2 - titleBg.getHeight() + 10);
		root.addActor(titleBg);

		title = new Image(atlas.createSprite("title_oops"));
		title.setPosition(-title.getWidth() / 2, windowBg.getHeight() / 2 - 50 + 10);
		root.addActor(title);

		BitmapFont font1 = GM.instance().getKamenicaBoldBitmapFont();
		// Without markup enabled, tags such as [BLACK] would be printed as literal text instead of
		// changing the colour.
		font1.getData().markupEnabled = true;

		LabelStyle ls = new LabelStyle(font1, new Color(1, 1, 1, 1));

		textLabel = new Label("1", ls);
		textLabel.setWrap(true);
		textLabel.setWidth(320);
		textLabel.setAlignment(Align.center | Align.center);
		textLabel.setPosition(-textLabel.getPrefWidth() / 2 - textLabel.getWidth() / 2, windowBg.getHeight() / 2 - 130);
		root.addActor(textLabel);

		btnClose = new Image(atlas.createSprite("blue_btn"));
		// Both buttons start at the same centred spot, y = -125 + 30 = -95; show moves them for
		// each layout.
		btnClose.setPosition(-btnClose.getWidth() / 2, -windowBg.getHeight() / 2 + 30);
		root.addActor(btnClose);

		btnCloseText = new Label("OK", ls);
		btnCloseText.setPosition(-btnCloseText.getPrefWidth() / 2, -windowBg.getHeight() / 2 + 39);
		// Text labels ignore touches, so a tap on the word reaches the button image and its
		// listener underneath.
		btnCloseText.setTouchable(Touchable.disabled);
		root.addActor(btnCloseText);

		btnClose.addListener(new TextBtnClickListener(btnClose, btnCloseText, 0.75f) {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Closing never runs cb, so a "No" or "OK" answer reaches the caller only as the
				// absence of a callback.
				hide();
			}
		});

		btnBuy = new Image(atlas.createSprite("red_btn"));
		btnBuy.setPosition(-btnBuy.getWidth() / 2, -windowBg.getHeight() / 2 + 30);
		root.addActor(btnBuy);

		btnBuyText = new Label("Buy", ls);
		btnBuyText.setPosition(-btnBuyText.getPrefWidth() / 2, -windowBg.getHeight() / 2 + 39);
		btnBuyText.setTouchable(Touchable.disabled);
		root.addActor(btnBuyText);

		btnBuy.addListener(new TextBtnClickListener(btnBuy, btnBuyText, 0.75f) {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
				// hide does not clear cb, so this is still the callback from the show that opened
				// the window.
				if (cb != null) {
					cb.onCallback(true);
				}
			}
		});
		
		// init
		show(NO_NET, ONLY_OK, null);
	}

	@Override
	public void show(String text, int btnType, KCallback cb) {
		// Any callback from an earlier, unanswered show is dropped here.
		this.cb = cb;
		
		switch (btnType) {
		case ONLY_OK:
			btnClose.setVisible(true);
			btnCloseText.setVisible(true);
			btnCloseText.setText("OK");
			btnCloseText.setPosition(-btnCloseText.getPrefWidth() / 2, -windowBg.getHeight() / 2 + 39);
			btnClose.setPosition(-btnClose.getWidth() / 2, -windowBg.getHeight() / 2 + 30);

			btnBuy.setVisible(false);
			btnBuyText.setVisible(false);

			break;
		case ONLY_YES:
			btnBuy.setVisible(true);
			btnBuyText.setVisible(true);
			btnBuyText.setText("OK");
			btnBuyText.setPosition(-btnBuyText.getPrefWidth() / 2, -windowBg.getHeight() / 2 + 39);
			btnBuy.setPosition(-btnBuy.getWidth() / 2, -windowBg.getHeight() / 2 + 30);

			btnClose.setVisible(false);
			btnCloseText.setVisible(false);
			break;
		case YES_NO:
		case COST_GEM:
			btnClose.setVisible(true);
			btnCloseText.setVisible(true);
			btnCloseText.setText("No");
			// Two-button layout: "No" is centred at x = -80 and "Yes" at x = +80, 160 px apart.
			// Each label sits 9 px above its button's bottom edge (-86 against -95).
			btnCloseText.setPosition(-80 - btnCloseText.getPrefWidth() / 2, -windowBg.getHeight() / 2 + 39);
			btnClose.setPosition(-80 - btnClose.getWidth() / 2, -windowBg.getHeight() / 2 + 30);

			btnBuy.setVisible(true);
			btnBuyText.setVisible(true);
			btnBuyText.setText("Yes");
			btnBuyText.setPosition(80 - btnBuyText.getPrefWidth() / 2, -windowBg.getHeight() / 2 + 39);
			btnBuy.setPosition(80 - btnBuy.getWidth() / 2, -windowBg.getHeight() / 2 + 30);
			break;
		// Unknown codes change no buttons, so the visibility and captions from the last layout
		// stay as they were.
		default:

			break;
		}

		this.textLabel.setText(text);
		// The preferred width changes with the new text, so the label is placed again after
		// setText.
		textLabel.setPosition(-textLabel.getPrefWidth() / 2 - textLabel.getWidth() / 2, windowBg.getHeight() / 2 - 130);

		// Clearing this group's actions cancels a pending hide sequence; otherwise a show within
		// 0.3 s of a hide would still end with the window invisible.
		clearActions();
		setVisible(true);
		mask.clearActions();
		// The mask fade restarts from fully transparent even if an earlier fade was only half
		// done.
		mask.setColor(1, 1, 1, 0);
		mask.addAction(alpha(1, 0.3f));

		root.clearActions();
		// Root grows from zero to full size, and swingOut overshoots slightly before settling.
		root.setScale(0);
		root.addAction(scaleTo(1, 1, 0.3f, Interpolation.swingOut));

	}

	@Override
	public void hide() {
		mask.clearActions();
		// Clearing first stops a still-running show tween from fighting the fade-out.
		mask.addAction(alpha(0, 0.3f));

		root.clearActions();
		root.addAction(scaleTo(0, 0, 0.3f, Interpolation.swingIn));
		// Visibility is switched off only after the 0.3 s tweens finish, so the shrink stays on
		// screen; once invisible, the group also stops taking touches.
		addAction(sequence(delay(0.3f), visible(false)));
	}

}
