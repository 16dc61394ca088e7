/*
 * Shows a modal pop-up over an 800x480 dimming mask, offering a gem-priced "OPEN NOW" button on
 * the left and a second choice on the right. The button type chosen in show() sets the text on
 * each button and whether the gem and time labels refresh every frame in act(). Either button, the
 * close button, or a tap on the mask calls hide(), which animates the window out and then makes
 * the group invisible. Button clicks then run the callback that the last show() call stored. The
 * shared Accumulator holds the time that both show() and act() format as hours, minutes and
 * seconds.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.UnlockPopWindowInterface;
import com.drametra.archery.utils.Accumulator;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class UnlockPopWindow extends Group implements UnlockPopWindowInterface {
	
    /**
     * The colour tags in this string are parsed only because the constructor turns on markup for
     * the font the labels use.
     */
    public static final String UNLOCK_TEXT = "[BLACK]This chest is locked.[]";

    /**
     * Values for the btnType argument of show(); each one selects one switch case there.
     */
    public static final int GEM_OR_TIME = 0;
    public static final int GEM_OR_CONTIMUE = 1;
    public static final int GEM_OR_LATER = 2;

    private UIController uiController;

    private Accumulator accumulator;


    private Image mask;

    private Group root;

    private Image windowBg;

    private Image titleBg;
    private Image title;

    private Label textLabel;

    private Label gemText;
    private Image gemImg;
    private Label timeText;

    private Image btnLeft;
    private Label btnLeftText;

    private Image btnRight;
    private Label btnRightText;

    private KCallback cbLeft;
    private KCallback cbRight;

    /**
     * While true, act() steps the accumulator and rewrites the time and gem labels every frame.
     */
    private boolean realtime = false;

    /**
     * Lets act() keep showing "FREE" on the gem label instead of recomputing a price while the
     * countdown runs.
     */
    private boolean isFirstUnlock = false;


    public UnlockPopWindow(UIController uiController, TextureAtlas atlas) {
        this.uiController = uiController;
        // Hands this window to the controller as its UnlockPopWindowInterface.
        this.uiController.setUnlockPopWindowInterface(this);

        this.accumulator = new Accumulator();
        this.accumulator.setIncrease(false);

        mask = new Image(atlas.createSprite("mask"));
        mask.setSize(800, 480);
        // Touches on the window's own images hit those actors rather than the mask, so only a tap
        // on the dimmed area outside the window reaches this listener and dismisses it.
        mask.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        addActor(mask);

        root = new Group();
        addActor(root);
        // Centres the content group on the 800x480 mask; children are laid out around (0,0), so
        // the default origin makes the scale animations grow and shrink from the window's centre.
        root.setPosition(400, 240);

        windowBg = new Image(atlas.createPatch("window_bg"));
        windowBg.setSize(424, 250);
        // Offsetting by half the size centres the background on the root origin.
        windowBg.setPosition(-windowBg.getWidth()/2, -windowBg.getHeight()/2);
        root.addActor(windowBg);

        Image closeBtn = new Image(atlas.createSprite("close")){
            // Hit area extends 20 units beyond the image on every side
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Keeps the default Actor.hit rules for invisible or non-touchable actors before
                // the enlarged bounds test.
                if (!isVisible() || touchable && getTouchable() != Touchable.enabled) return null;
                return x >= -20 && x < getWidth()+20 && y >= -20 && y < getHeight()+20 ? this : null;
            }
        };
        closeBtn.addListener(new ImageBtnClickListener(closeBtn, 0.7f){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });
        closeBtn.setPosition(165, 74);
        root.addActor(closeBtn);


        titleBg = new Image(atlas.createSprite("title_bg"));
        titleBg.setPosition(-titleBg.getWidth()/2, windowBg.getHeight()/2-titleBg.getHeight()+10);
        root.addActor(titleBg);

        title = new Image(atlas.createSprite("title_oops"));
        title.setPosition(-title.getWidth()/2, windowBg.getHeight()/2-50+10);
        root.addActor(title);


        BitmapFont font = GM.instance().getKamenicaBoldBitmapFont();
        // The flag is set on the font object GM returns, so other labels drawing with that same
        // object also parse markup.
        font.getData().markupEnabled = true;

        // White base colour, so the setColor tints below apply to each label unchanged.
        Label.LabelStyle ls = new Label.LabelStyle(font, new Color(1.0f, 1.0f, 1.0f, 1.0f));

        textLabel = new Label("1", ls);
        textLabel.setWrap(true);
        textLabel.setWidth(320);
        textLabel.setAlignment(Align.center, Align.center);
        textLabel.setPosition(-textLabel.getPrefWidth()/2-textLabel.getWidth()/2, windowBg.getHeight()/2-130);
        root.addActor(textLabel);

        gemText = new Label("1", ls);
        // A brown tint applied to the gem label and, below, the time label, multiplied with the
        // white style colour.
        gemText.setColor(88.0f/255.0f, 53.0f/255.0f, 41.0f/255.0f, 1.0f);
        root.addActor(gemText);
        gemImg = new Image(atlas.createSprite("little_diamond"));
        root.addActor(gemImg);

        timeText = new Label("1", ls);
        timeText.setColor(88.0f/255.0f, 53.0f/255.0f, 41.0f/255.0f, 1.0f);
        root.addActor(timeText);


        btnLeft = new Image(atlas.createSprite("blue_btn"));
        btnLeft.setPosition(-100-btnLeft.getWidth()/2, -windowBg.getHeight()/2+30);
        root.addActor(btnLeft);
        btnLeftText = new Label("1", ls);
        btnLeftText.setPosition(-btnLeftText.getPrefWidth()/2, -windowBg.getHeight()/2+39);
        // The label sits on top of the button image; turning off its touch lets presses fall
        // through to the image's listener.
        btnLeftText.setTouchable(Touchable.disabled);
        root.addActor(btnLeftText);
        btnLeft.addListener(new TextBtnClickListener(btnLeft, btnLeftText, 0.75f){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hides first, then calls whichever callback the latest show() stored, always
                // passing true; a null callback simply skips the call.
                super.clicked(event, x, y);
                hide();
                if (cbLeft != null) {
                    cbLeft.onCallback(true);
                }
            }
        });

        btnRight = new Image(atlas.createSprite("red_btn"));
        btnRight.setPosition(100-btnRight.getWidth()/2, -windowBg.getHeight()/2+30);
        root.addActor(btnRight);
        btnRightText = new Label("Buy", ls);
        btnRightText.setPosition(-btnRightText.getPrefWidth()/2, -windowBg.getHeight()/2+39);
        btnRightText.setTouchable(Touchable.disabled);
        root.addActor(btnRightText);
        btnRight.addListener(new TextBtnClickListener(btnRight, btnRightText, 0.75f){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                if (cbRight != null) {
                    cbRight.onCallback(true);
                }
            }
        });
    }

    @Override
    public void hide() {
        // Clearing running actions first stops a show animation that is still in progress from
        // fighting the fade and shrink.
        mask.clearActions();
        mask.addAction(Actions.alpha(0.0f, 0.3f));

        root.clearActions();
        root.addAction(Actions.scaleTo(0.0f, 0.0f, 0.3f, Interpolation.swingIn));

        // The group becomes invisible only after the 0.3 s animations finish; show() clears this
        // pending action if it runs in the meantime.
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.visible(false)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (this.realtime) {
            // Once the accumulator value drops below 1, the else branch turns realtime off before
            // calling hide(), so hide() is reached only once.
            if (this.accumulator.getValue() >= 1) {
                this.accumulator.step(delta);

                // Hours are left out when zero, and minutes too when both are zero; for example
                // hour 0, minute 5, second 3 gives "5m 3s".
                if (this.accumulator.getHour() == 0) {
                    if (this.accumulator.getMinute() == 0) {
                        this.timeText.setText(this.accumulator.getSecond() + "s");
                    } else {
                        this.timeText.setText(this.accumulator.getMinute() + "m " + this.accumulator.getSecond() + "s");
                    }
                } else {
                    this.timeText.setText(this.accumulator.getHour() + "h "
                            + this.accumulator.getMinute() + "m "
                            + this.accumulator.getSecond() + "s");
                }
                // Centres the time label over the right button, 50 units above the button's bottom
                // edge.
                this.timeText.setPosition(btnRight.getX() + btnRight.getWidth() / 2 - this.timeText.getPrefWidth() / 2, btnRight.getY() + 50);

                if (this.isFirstUnlock) {
                    this.gemText.setText("FREE");
                } else {
                    // One gem per started ten minutes of remaining time
                    this.gemText.setText("" + ((int) this.accumulator.getValue() / 600 + 1) * 1);
                }
                // Centres the number, a 5-unit gap and the gem icon as one unit over the left
                // button. Its centre is at x = -100, so a text width of 20 and an icon width of 30
                // give a total of 55, text at -127.5 and icon at -102.5.
                this.gemText.setPosition(btnLeft.getX() + btnLeft.getWidth() / 2 - (this.gemText.getPrefWidth() + 5 + this.gemImg.getWidth()) / 2, btnLeft.getY() + 50);
                this.gemImg.setPosition(this.gemText.getX() + this.gemText.getPrefWidth() + 5, this.gemText.getY() + 3);
            } else {
                this.realtime = false;
                hide();
            }
        }
    }

    @Override
    public void show(String text, int gem, float second, int btnType, KCallback cbLeft, KCallback cbRifht) {
        this.cbLeft = cbLeft;
        this.cbRight = cbRifht;

        // Reset on every call, so only the GEM_OR_CONTIMUE case can set it again.
        this.isFirstUnlock = false;

        // A btnType that matches no case leaves the button texts, gem and time labels and realtime
        // as the previous call left them; only the callbacks, isFirstUnlock and the message
        // change.
        switch(btnType) {
            case GEM_OR_TIME:
                this.btnLeftText.setText("OPEN NOW");
                // Centres the label horizontally on the button image, 9 units above its bottom
                // edge.
                this.btnLeftText.setPosition(btnLeft.getX() + btnLeft.getWidth()/2 - this.btnLeftText.getPrefWidth()/2, btnLeft.getY() + 9);

                this.btnRightText.setText("UNLOCK");
                this.btnRightText.setPosition(btnRight.getX() + btnRight.getWidth()/2 - this.btnRightText.getPrefWidth()/2, btnRight.getY() + 9);

                this.gemText.setText("" + gem);
                this.gemText.setPosition(btnLeft.getX() + btnLeft.getWidth()/2 - (this.gemText.getPrefWidth() + 5 + this.gemImg.getWidth())/2, btnLeft.getY() + 50);
                this.gemImg.setPosition(this.gemText.getX() + this.gemText.getPrefWidth() + 5, this.gemText.getY() + 3);

                // Sets the value that the time label formats here.
                this.accumulator.setValue(second);

                if (this.accumulator.getHour() == 0) {
                    if (this.accumulator.getMinute() == 0) {
                        this.timeText.setText(this.accumulator.getSecond() + "s");
                    } else {
                        this.timeText.setText(this.accumulator.getMinute() + "m " + this.accumulator.getSecond() + "s");
                    }
                } else {
                    this.timeText.setText(this.accumulator.getHour() + "h "
                            + this.accumulator.getMinute() + "m "
                            + this.accumulator.getSecond() + "s");
                }
                this.timeText.setPosition(btnRight.getX() + btnRight.getWidth()/2 - this.timeText.getPrefWidth()/2, btnRight.getY() + 50);

                // GEM_OR_TIME shows a fixed time that does not count in act().
                this.realtime = false;
                break;

            case GEM_OR_CONTIMUE:
                this.btnLeftText.setText("OPEN NOW");
                this.btnLeftText.setPosition(btnLeft.getX() + btnLeft.getWidth()/2 - this.btnLeftText.getPrefWidth()/2, btnLeft.getY() + 9);

                this.btnRightText.setText("CONTINUE");
                this.btnRightText.setPosition(btnRight.getX() + btnRight.getWidth()/2 - this.btnRightText.getPrefWidth()/2, btnRight.getY() + 9);

                // When the game data reports the first locked chest, the price is shown as "FREE".
                // isFirstUnlock then makes act() keep that text on every refresh.
                if (GM.instance().getGameData().isFirstLockChest()) {
                    this.isFirstUnlock = true;
                    this.gemText.setText("FREE");
                } else {
                    this.isFirstUnlock = false;
                    this.gemText.setText("" + gem);
                }

                this.gemText.setPosition(btnLeft.getX() + btnLeft.getWidth()/2 - (this.gemText.getPrefWidth() + 5 + this.gemImg.getWidth())/2, btnLeft.getY() + 50);
                this.gemImg.setPosition(this.gemText.getX() + this.gemText.getPrefWidth() + 5, this.gemText.getY() + 3);

                this.accumulator.setValue(second);

                if (this.accumulator.getHour() == 0) {
                    if (this.accumulator.getMinute() == 0) {
                        this.timeText.setText(this.accumulator.getSecond() + "s");
                    } else {
                        this.timeText.setText(this.accumulator.getMinute() + "m " + this.accumulator.getSecond() + "s");
                    }
                } else {
                    this.timeText.setText(this.accumulator.getHour() + "h "
                            + this.accumulator.getMinute() + "m "
                            + this.accumulator.getSecond() + "s");
                }
                this.timeText.setPosition(btnRight.getX() + btnRight.getWidth()/2 - this.timeText.getPrefWidth()/2, btnRight.getY() + 50);

                // The only case that starts the per-frame refresh in act().
                this.realtime = true;

                break;

            case GEM_OR_LATER:
                this.btnLeftText.setText("OPEN NOW");
                this.btnLeftText.setPosition(btnLeft.getX() + btnLeft.getWidth()/2 - this.btnLeftText.getPrefWidth()/2, btnLeft.getY() + 9);

                this.btnRightText.setText("LATER");
                this.btnRightText.setPosition(btnRight.getX() + btnRight.getWidth()/2 - this.btnRightText.getPrefWidth()/2, btnRight.getY() + 9);

                this.gemText.setText("" + gem);
                this.gemText.setPosition(btnLeft.getX() + btnLeft.getWidth()/2 - (this.gemText.getPrefWidth() + 5 + this.gemImg.getWidth())/2, btnLeft.getY() + 50);
                this.gemImg.setPosition(this.gemText.getX() + this.gemText.getPrefWidth() + 5, this.gemText.getY() + 3);

                this.accumulator.setValue(second);

                if (this.accumulator.getHour() == 0) {
                    if (this.accumulator.getMinute() == 0) {
                        this.timeText.setText(this.accumulator.getSecond() + "s");
                    } else {
                        this.timeText.setText(this.accumulator.getMinute() + "m " + this.accumulator.getSecond() + "s");
                    }
                } else {
                    this.timeText.setText(this.accumulator.getHour() + "h "
                            + this.accumulator.getMinute() + "m "
                            + this.accumulator.getSecond() + "s");
                }
                this.timeText.setPosition(btnRight.getX() + btnRight.getWidth()/2 - this.timeText.getPrefWidth()/2, btnRight.getY() + 50);

                this.realtime = false;

                break;
        }

        this.textLabel.setText(text);
        this.textLabel.setPosition(-this.textLabel.getPrefWidth()/2-this.textLabel.getWidth()/2, windowBg.getHeight()/2-114);

        // Removes a pending visible(false) left by an earlier hide(), which would otherwise hide
        // the window again right after it is shown.
        clearActions();
        setVisible(true);

        mask.clearActions();
        // Starts the mask fully transparent so it always fades in from zero, even if a hide fade
        // was halfway done.
        mask.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        mask.addAction(Actions.alpha(1.0f, 0.3f));

        root.clearActions();
        // Scaling from zero with swingOut makes the window pop out past full size before it
        // settles at 1.
        root.setScale(0.0f);
        root.addAction(Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut));
    }
}
