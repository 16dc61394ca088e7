/*
 * Builds a rating prompt: an 800×480 dimming mask plus a window, centered on screen, with a title,
 * a message, five stars and two buttons. show fades the mask in and pops the window up from zero
 * scale over 0.3 s. hide reverses both and makes the whole panel invisible once those 0.3 s pass.
 * Both buttons close the panel. The rate button also posts empty message 8 to the platform handler
 * when not running on desktop.
 */
package com.drametra.archery.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.doodlemobile.gamecenter.Platform;

public class RatePanel extends Group {
    private Image[] stars = new Image[5];
    private Image mask;
    private Group root;
    private Image windowBg, shadowBg, titleBg, title;
    private Label textLabel;
    private Image btnLater, btnYes;
    private Label btnLaterText, btnYesText;

    public RatePanel(TextureAtlas atlas) {
        mask = new Image(atlas.createSprite("mask"));
        mask.setSize(800, 480);
        addActor(mask);

        root = new Group();
        addActor(root);
        // Every window part below is placed relative to this center point, so an offset of minus
        // half a size centers an element on it.
        root.setPosition(400, 240);

        windowBg = new Image(atlas.createPatch("pop_window"));
        windowBg.setSize(422, 250);
        windowBg.setPosition(-windowBg.getWidth() / 2, -windowBg.getHeight() / 2);
        root.addActor(windowBg);

        shadowBg = new Image(atlas.createPatch("shadow_bg"));
        shadowBg.setSize(340, 110);
        // Offsets are measured from the window's bottom edge at -125, so the shadow panel's bottom
        // sits at -47.
        shadowBg.setPosition(-shadowBg.getWidth() / 2, -windowBg.getHeight() / 2 + 78);
        root.addActor(shadowBg);

        titleBg = new Image(atlas.createSprite("title_bg"));
        titleBg.setPosition(-titleBg.getWidth() / 2, windowBg.getHeight() / 2 - titleBg.getHeight()
                + 10);
        root.addActor(titleBg);

        title = new Image(atlas.createSprite("title_rate"));
        title.setPosition(-title.getWidth() / 2, windowBg.getHeight() / 2 - 40);
        root.addActor(title);

        LabelStyle ls = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1,
                1));
        textLabel = new Label("Would you like to give us 5 stars?", ls);
        textLabel.setPosition(-textLabel.getPrefWidth() / 2, windowBg.getHeight() / 2 - 100);
        root.addActor(textLabel);
        // The label's color is multiplied with the style's white font color. This one label
        // therefore draws black, while the button texts that share ls stay white.
        textLabel.setColor(0,0,0,1);

        for (int i = 0; i < 5; i++) {
            stars[i] = new Image(atlas.createSprite("rate_star"));
            // Spaces the stars 60 units apart around x = 0: i = 0..4 puts their centers at -120,
            // -60, 0, 60 and 120.
            stars[i].setPosition((i - 2) * 60 - stars[i].getWidth() / 2,
                    windowBg.getHeight() / 2 - 150);
            root.addActor(stars[i]);
        }

        float dis2center = 90;
        btnLater = new Image(atlas.createSprite("blue_btn"));
        btnLater.setPosition(-dis2center - btnLater.getWidth() / 2, -windowBg.getHeight() / 2 + 20);
        root.addActor(btnLater);

        btnLaterText = new Label("LATER", ls);
        btnLaterText.setPosition(-dis2center - btnLaterText.getPrefWidth() / 2,
                -windowBg.getHeight() / 2 + 30);
        // The text sits over the button image, so making it untouchable lets taps reach the
        // image's listener.
        btnLaterText.setTouchable(Touchable.disabled);
        root.addActor(btnLaterText);

        btnLater.addListener(new TextBtnClickListener(btnLater, btnLaterText, 0.75f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });

        btnYes = new Image(atlas.createSprite("red_btn"));
        btnYes.setPosition(dis2center - btnYes.getWidth() / 2, -windowBg.getHeight() / 2 + 20);
        root.addActor(btnYes);

        btnYesText = new Label("RATE", ls);
        btnYesText.setPosition(dis2center - btnYesText.getPrefWidth() / 2,
                -windowBg.getHeight() / 2 + 30);
        btnYesText.setTouchable(Touchable.disabled);
        root.addActor(btnYesText);

        btnYes.addListener(new TextBtnClickListener(btnYes, btnYesText, 0.75f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                // The message is posted only off desktop, and only after the panel has started
                // closing.
                if (!GM.instance().isDesktop()) {
                    Platform.getHandler(GM.instance().getActivity())
                            .sendEmptyMessage(8);
                }
            }
        });
    }

    public void show() {
        setVisible(true);
        // Clearing actions stops a fade or scale left over from a recent hide from fighting the
        // new show animations.
        mask.clearActions();
        mask.setColor(1, 1, 1, 0);
        mask.addAction(alpha(1, 0.3f));
        root.clearActions();
        root.setScale(0);
        root.addAction(scaleTo(1, 1, 0.3f));
    }

    public void hide() {
        mask.clearActions();
        mask.addAction(alpha(0, 0.3f));
        root.addAction(scaleTo(0, 0.3f));
        // Visibility drops only after the 0.3 s fade and shrink finish, through an action on the
        // panel itself.
        addAction(sequence(delay(0.3f), visible(false)));
    }
}
