/*
 * Builds a panel of three stacked mode buttons, quick play on top, adventure in the middle and
 * more games at the bottom, and wires up their taps. Each button is a background image with an
 * icon, a text image and a handle drawn over it, and those three ignore touches so taps reach the
 * background, which holds the listener. Quick play and adventure first disable their own button,
 * then give faceOut a Runnable that stops the base scene and changes to a scene by id. More games
 * sends a platform message when not on desktop and clears a red dot. The dot's visibility follows
 * a saved flag and can also be set through the UIController by way of the red-point interface.
 * show and hide slide the whole group horizontally.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.MoreGameRedPointInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.doodlemobile.gamecenter.Platform;

public class GameModePanel extends Group implements MoreGameRedPointInterface {

    private UIController uiController;
    private TextureAtlas atlas;
    private BitmapFont font;
    private Image btnBoard;
    private Image quickPlayBtn;
    private Image quickPlayIcon;
    private Image quickPlayText;
    private Image adventureBtn;
    private Image adventureIcon;
    private Image adventureText;
    private Image moregamesBtn;
    private Image moregamesIcon;
    private Image moregamesText;
    private Image moreGameRedPoint;
    private Image btnHandle1;
    private Image btnHandle2;
    private Image btnHandle3;

    /**
     * Chooses between normal and gray sprites for quick play and decides whether quick play gets a
     * listener; the constructor sets it to true before either use.
     */
    private boolean hasQuickPlay = false;

    public GameModePanel(UIController uiController, TextureAtlas atlas) {
        this.uiController = uiController;
        // Registers this panel as the controller's red-point target, so code that holds the
        // controller can toggle the dot through showMoreGameRedPoint and hideMoreGameRedPoint.
        this.uiController.setMoreGameRedPointInterface(this);
        this.atlas = atlas;
        font = GM.instance().getKamenicaBoldBitmapFont();

        // Row k, counted from 0 at the bottom to 2 at the top, sits at y = 85 + k*98, which puts
        // more games at 85, adventure at 183 and quick play at 281; icons sit (20, 14) and texts
        // (85, 28) from their button, and handles sit at x 215 and 25 above their row, giving y
        // 110, 208 and 306.
        float btn_init_x = 0;
        float btn_init_y = 85;
        float btn_dy = 98;
        float handle_dx = 215;
        float handle_dy = 25;
        float icon_dx = 20;
        float icon_dy = 14;
        float text_dx = 85;
        float text_dy = 28;

        hasQuickPlay = true;

        // Added first, so the board draws behind every button; its x of 215 matches the handles'
        // column.
        btnBoard = new Image(atlas.createSprite("btn_board"));
        btnBoard.setPosition(btn_init_x + handle_dx, 5);
        addActor(btnBoard);

        Color btn_text_color = new Color(88f/255f, 58f/255f, 47f/255f, 1);
        Label.LabelStyle btn_label_style = new Label.LabelStyle(font, btn_text_color);

        Sprite tmp;

        if(hasQuickPlay){
            tmp = atlas.createSprite("game_mode_btn_bg");
        } else {
            tmp = atlas.createSprite("game_mode_btn_gray");
        }
        quickPlayBtn = new Image(tmp);
        // Top row: y = 85 + 2*98 = 281.
        quickPlayBtn.setPosition(btn_init_x, btn_init_y + 2 * btn_dy);
        addActor(quickPlayBtn);

        if(hasQuickPlay){
            tmp = atlas.createSprite("quick_play_btn_icon");
        } else {
            tmp = atlas.createSprite("quick_play_btn_icon_gray");
        }
        quickPlayIcon = new Image(tmp);
        quickPlayIcon.setPosition(quickPlayBtn.getX() + icon_dx, quickPlayBtn.getY() + icon_dy);
        addActor(quickPlayIcon);
        // Icons, texts and handles ignore touches, so a tap on them reaches the button image
        // underneath, which owns the click listener.
        quickPlayIcon.setTouchable(Touchable.disabled);

        if(hasQuickPlay){
            tmp = atlas.createSprite("quick_play_btn_text");
        } else {
            tmp = atlas.createSprite("quick_play_btn_text_gray");
        }
        quickPlayText = new Image(tmp);
        // The quick play text sits 2 units lower than the other texts, at a y offset of 26 instead
        // of 28.
        quickPlayText.setPosition(quickPlayBtn.getX() + text_dx, quickPlayBtn.getY() + text_dy - 2);
        addActor(quickPlayText);
        quickPlayText.setTouchable(Touchable.disabled);


        tmp = atlas.createSprite("game_mode_btn_bg");
        adventureBtn = new Image(tmp);
        adventureBtn.setPosition(btn_init_x, btn_init_y + 1 * btn_dy);
        addActor(adventureBtn);

        adventureIcon = new Image(atlas.createSprite("adventure_btn_icon"));
        adventureIcon.setPosition(adventureBtn.getX() + icon_dx, adventureBtn.getY() + icon_dy);
        addActor(adventureIcon);
        adventureIcon.setTouchable(Touchable.disabled);

        adventureText = new Image(atlas.createSprite("adventure_btn_text"));
        adventureText.setPosition(adventureBtn.getX() + text_dx, adventureBtn.getY() + text_dy);
        addActor(adventureText);
        adventureText.setTouchable(Touchable.disabled);


        tmp = atlas.createSprite("game_mode_btn_bg");
        moregamesBtn = new Image(tmp);
        moregamesBtn.setPosition(btn_init_x, btn_init_y + 0 * btn_dy);
        addActor(moregamesBtn);

        moregamesIcon = new Image(atlas.createSprite("moregames_btn_icon"));
        moregamesIcon.setPosition(moregamesBtn.getX() + icon_dx, moregamesBtn.getY() + icon_dy);
        addActor(moregamesIcon);
        moregamesIcon.setTouchable(Touchable.disabled);

        moregamesText = new Image(atlas.createSprite("moregames_btn_text"));
        moregamesText.setPosition(moregamesBtn.getX() + text_dx, moregamesBtn.getY() + text_dy);
        addActor(moregamesText);
        moregamesText.setTouchable(Touchable.disabled);

        moreGameRedPoint = new Image(atlas.createSprite("red_point"));
        // Places the dot so its left edge is 10 units inside the button's right edge and its top
        // is 2 units above the button's top: x = button x + width - 10, y = button top - dot
        // height + 2.
        moreGameRedPoint.setPosition(moregamesBtn.getX() + moregamesBtn.getWidth() - 10, moregamesBtn.getY() + moregamesBtn.getHeight() - moreGameRedPoint.getHeight() + 2);
        addActor(moreGameRedPoint);

        // The dot starts hidden once more games has ever been clicked, according to the saved game
        // data, and visible otherwise.
        if(GM.instance().getGameData().hasClickedMoregame()) {
            hideMoreGameRedPoint();
        } else {
            showMoreGameRedPoint();
        }

        // Handles are added last, so they draw above the buttons, icons, texts and the dot.
        btnHandle1 = new Image(atlas.createSprite("btn_handle"));
        btnHandle1.setPosition(btn_init_x + handle_dx, btn_init_y + 2 * btn_dy + handle_dy);
        addActor(btnHandle1);
        btnHandle1.setTouchable(Touchable.disabled);


        btnHandle2 = new Image(atlas.createSprite("btn_handle"));
        btnHandle2.setPosition(btn_init_x + handle_dx, btn_init_y + 1 * btn_dy + handle_dy);
        addActor(btnHandle2);
        btnHandle2.setTouchable(Touchable.disabled);

        btnHandle3 = new Image(atlas.createSprite("btn_handle"));
        btnHandle3.setPosition(btn_init_x + handle_dx, btn_init_y + 0 * btn_dy + handle_dy);
        addActor(btnHandle3);
        btnHandle3.setTouchable(Touchable.disabled);


        // Quick play gets a listener only when it uses the normal sprites.
        if(hasQuickPlay) {
            quickPlayBtn.addListener(new GameModeBtnClickListener(quickPlayBtn, quickPlayIcon, quickPlayText) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Disabling the button before the transition stops a second tap from starting
                    // another one; nothing in this class turns it back on.
                    quickPlayBtn.setTouchable(Touchable.disabled);
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            uiController.getBaseSceneInterface().setStop(true);
                            GM.instance().changeSceneById(true, false, false, 9, null);
                        }
                    };

                    // The scene change is not done here; it is passed to faceOut as a Runnable.
                    uiController.getBaseSceneInterface().faceOut(run);
                }
            });
        }

        adventureBtn.addListener(new GameModeBtnClickListener(adventureBtn, adventureIcon, adventureText) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                adventureBtn.setTouchable(Touchable.disabled);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        uiController.getBaseSceneInterface().setStop(true);
                        // The target depends on the saved guide flag: when getShowGuideGameScene
                        // is false the call uses id 7 with its second flag true, and otherwise id
                        // 4 with that flag false.
                        if(!GM.instance().getGameData().getShowGuideGameScene()){
                            GM.instance().changeSceneById(true, true, false, 7, null);
                        } else {
                            GM.instance().changeSceneById(true, false, false, 4, null);
                        }
                    }
                };

                uiController.getBaseSceneInterface().faceOut(run);
            }
        });

        moregamesBtn.addListener(new GameModeBtnClickListener(moregamesBtn, moregamesIcon, moregamesText) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The platform message and the click counter are used only off desktop, while the
                // saved flag below is updated on every platform.
                if (!GM.instance().isDesktop()) {
                    Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(2);
                    FlurryCounter.LogMoreGameClick();
                }
                // Only the first click writes the flag and hides the dot; later clicks still send
                // the platform message, because this button is never disabled.
                if(!GM.instance().getGameData().hasClickedMoregame()) {
                    GM.instance().getGameData().setHasClickedMoregame(true);
                    hideMoreGameRedPoint();
                }
            }
        });

    }

    public void show() {
        // Slides the group to x 1285 (1500 - 215) over 0.3 s with sine-in easing, while hide moves
        // it to 1500, so the two positions are one handle column offset apart.
        addAction(Actions.moveTo(1500 - 215, 0, 0.3f, Interpolation.sineIn));
    }

    public void hide() {
        addAction(Actions.moveTo(1500, 0, 0.3f, Interpolation.sineIn));
    }


    @Override
    public void showMoreGameRedPoint() {
        moreGameRedPoint.setVisible(true);
    }

    @Override
    public void hideMoreGameRedPoint() {
        moreGameRedPoint.setVisible(false);
    }
}
