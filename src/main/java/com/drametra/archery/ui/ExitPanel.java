/*
 * Builds a full-screen exit confirmation dialog: a dimming mask across an 800x480 area and a
 * centred root group holding a title image and Yes, No and More Games buttons. show() and hide()
 * animate it in and out, and both check the shared isShow flag, so a repeated call does nothing.
 * On a device that is not ad-free, has a network and has a small full-screen ad ready, show() uses
 * a taller layout and sends a request to the Platform handler. Closing that ad calls hide().
 */
package com.drametra.archery.ui;

import android.os.Message;
import android.util.Log;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class ExitPanel extends Group {

    private Image mask;
    private Group root;
    private Image exitStr;

    private Image yesBtn;
    private Label yesText;

    private Image noBtn;
    private Label noText;

    private Image moreGameBtn;
    private Label moreGameText;

    private boolean isShow = false;

    public ExitPanel(TextureAtlas exitAtlas) {
        mask = new Image(exitAtlas.createSprite("mask"));
        mask.setSize(800, 480);
        addActor(mask);

        // Placing root at the middle of the mask lets every child use offsets from the dialog
        // centre, and the scale animations in show() and hide() grow and shrink around that
        // centre.
        root = new Group();
        addActor(root);
        root.setPosition(400, 240);

        exitStr = new Image(exitAtlas.createSprite("exit_str"));
        exitStr.setPosition(-exitStr.getWidth() / 2, 160);
        root.addActor(exitStr);

        Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));

        // Yes and No sit dx left and right of centre: the 110-wide Yes button gets x = -162 - 55 =
        // -217 and spans -217 to -107. That leaves 15.5 px to the 183-wide More Games button,
        // which spans -91.5 to 91.5.
        float dx = 162;
        yesBtn = new Image(exitAtlas.createPatch("exit_btn"));
        yesBtn.setSize(110, 53);
        yesBtn.setPosition(-dx - yesBtn.getWidth() / 2, -205);
        root.addActor(yesBtn);

        yesText = new Label("YES", ls);
        // Each label is centred by half its preferred width and sits 12 px above its button's
        // bottom edge (-193 against -205).
        yesText.setPosition(-dx - yesText.getPrefWidth() / 2, -193);
        root.addActor(yesText);

        // With touch disabled, taps on the label fall through to the button image under it, so the
        // button's listener still receives them.
        yesText.setTouchable(Touchable.disabled);

        yesBtn.addListener(new TextBtnClickListener(yesBtn, yesText, 0.75f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Without an activity (the desktop), Yes ends the program instead.
                if (GM.instance().getActivity() != null) {
                    GM.instance().getActivity().finish();
                } else {
                    Gdx.app.exit();
                }
            }
        });


        noBtn = new Image(exitAtlas.createPatch("exit_btn"));
        noBtn.setSize(110, 53);
        noBtn.setPosition(dx - noBtn.getWidth() / 2, -205);
        root.addActor(noBtn);

        noText = new Label("NO", ls);
        noText.setPosition(dx - noText.getPrefWidth() / 2, -193);
        noText.setTouchable(Touchable.disabled);
        root.addActor(noText);

        noBtn.addListener(new TextBtnClickListener(noBtn, noText, 0.75f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });


        moreGameBtn = new Image(exitAtlas.createPatch("exit_btn"));
        moreGameBtn.setSize(183, 53);
        moreGameBtn.setPosition(-moreGameBtn.getWidth() / 2, -205);
        root.addActor(moreGameBtn);

        moreGameText = new Label("MORE GAMES", ls);
        moreGameText.setColor(237.0f / 255.0f, 1.0f, 144.0f / 255.0f, 1.0f);
        moreGameText.setPosition(-moreGameText.getPrefWidth() / 2, -193);
        moreGameText.setTouchable(Touchable.disabled);
        root.addActor(moreGameText);

        moreGameBtn.addListener(new TextBtnClickListener(moreGameBtn, moreGameText, 0.75f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();

                // This runs only after the dialog has started hiding, and only off desktop, where
                // it posts message 2 to the Platform handler for the activity.
                if (!GM.instance().isDesktop()) {
                    Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(2);
                }
            }
        });
    }


    public void show() {
        if (isShow) return;
        isShow = true;

        if (!GM.instance().isDesktop() && !GM.instance().getGameData().isAdFree()
                && GM.instance().hasNetwork()
                && Platform.isFullScreenSmallIsReady()) {
            //显示so和小图广告

            exitStr.setPosition(-exitStr.getWidth() / 2, 155);

            // Re-applies the constructor's tall layout, because an earlier compact show may have
            // moved every actor.
            float dx = 162;
            yesBtn.setPosition(-dx - yesBtn.getWidth() / 2, -205);
            yesText.setPosition(-dx - yesText.getPrefWidth() / 2, -193);
            noBtn.setPosition(dx - noBtn.getWidth() / 2, -205);
            noText.setPosition(dx - noText.getPrefWidth() / 2, -193);
            moreGameBtn.setPosition(-moreGameBtn.getWidth() / 2, -205);
            moreGameText.setPosition(-moreGameText.getPrefWidth() / 2, -193);

            // Closing either kind of ad records a count through FlurryCounter and hides the
            // dialog, with no need to press No.
            Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
                @Override
                public void onFullSCreenClosed() {
                    Log.e("FullScreen", "FullScreen Closed!");
                    FlurryCounter.LogDoodleAdsShow();
                    hide();
                }
            });

            Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
                @Override
                public void onAdmobFullClosed() {
                    Log.e("Admob", "Admob Closed!");
                    FlurryCounter.LogAdmobAdsShow();
                    hide();
                }
            });

            Message msg = Platform.getHandler(GM.instance().getActivity()).obtainMessage( 17, true);
            Platform.getHandler(GM.instance().getActivity()).sendMessage(msg);
        }else{
            // The compact layout is used when there is no ad. Title and buttons move 110 px
            // towards the centre (title 155 to 45, buttons -205 to -95), and dx narrows from 162
            // to 160.
            exitStr.setPosition(-exitStr.getWidth() / 2, 45);

            float dx = 160;
            yesBtn.setPosition(-dx - yesBtn.getWidth() / 2, -95);
            yesText.setPosition(-dx - yesText.getPrefWidth() / 2, -83);
            noBtn.setPosition(dx - noBtn.getWidth() / 2, -95);
            noText.setPosition(dx - noText.getPrefWidth() / 2, -83);
            moreGameBtn.setPosition(-moreGameBtn.getWidth() / 2, -95);
            moreGameText.setPosition(-moreGameText.getPrefWidth() / 2, -83);
        }


        setVisible(true);

        // Both animations restart from their hidden values (a transparent mask and root at scale
        // 0) and reach full over 0.45 s.
        mask.clearActions();
        mask.setColor(1, 1, 1, 0);
        mask.addAction(Actions.alpha(1.0f, 0.45f));

        root.clearActions();
        root.setScale(0);
        root.addAction(Actions.scaleTo(1.0f, 1.0f, 0.45f));

        // Cancels the delay-then-invisible sequence queued by a recent hide(). Without it, showing
        // again within 0.45 s of hiding would leave the dialog invisible when that sequence ends.
        clearActions();
    }

    public void hide() {
        if (isShow) {
            isShow = false;

            if (!GM.instance().isDesktop() && !GM.instance().getGameData().isAdFree()) {
                Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(16);
            }

            clearActions();
            mask.clearActions();
            mask.addAction(Actions.alpha(0.0f, 0.45f));

            root.addAction(Actions.scaleTo(0, 0.45f));
            // The panel stays visible while mask and root animate out. It turns invisible only
            // after a 0.45 s delay, which matches their duration.
            addAction(Actions.sequence(Actions.delay(0.45f), Actions.visible(false)));
        }
    }

    public boolean isShow() {
        return isShow;
    }
}
