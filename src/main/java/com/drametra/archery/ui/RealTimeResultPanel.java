/*
 * Shows the end-of-round result screen: a dimming mask, a game-over animation and a sliding panel
 * with the kill count, best score and coin and gem rewards. showResult starts a timed chain of
 * actions that slides the panel in, raises the coin and gem targets, and then reveals a retry
 * prompt whose tap on the mask calls the scene's faceRestart. The shown amounts chase their
 * targets in act, which calls checkAndUpdate every 0.05 seconds until coin and gem equal
 * targetCoin and targetGem. hideResult puts every actor back into its hidden starting layout.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.views.RealTimeGameScene;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class RealTimeResultPanel extends Group {
    private Image mask;
    private RealTimeGameOverAnim gameOverAnim;
    private Image assetsBg;
    private Image coinImg;
    private Image gemImg;
    private Label killNum;
    private Label highestNum;
    private Label coinLabel;
    private Label gemLabel;
    private Label tapToContinue;
    private TextureAtlas atlas;
    private Group root;
    private RealTimeGameScene gameScene;

    /**
     * coin and gem are the amounts the labels show right now.
     */
    private int coin = 0;
    private int gem = 0;

    /**
     * targetCoin and targetGem are the values the count-up is heading for; they only grow through
     * addCoin and addGem and only drop to zero through clearCoin and clearGem.
     */
    private int targetCoin = 0;
    private int targetGem = 0;

    /**
     * time sums frame deltas between steps, and isChanged keeps act stepping until the shown
     * values reach their targets.
     */
    private float time = 0;
    private boolean isChanged = false;

    public RealTimeResultPanel(TextureAtlas atlas, RealTimeGameScene gameScene) {
        this.atlas = atlas;
        this.gameScene = gameScene;

        // An 800x480 mask placed at (-400, -240) is centred on this group's origin, so the group
        // is expected to sit at the screen centre.
        mask = new Image(atlas.createSprite("black"));
        mask.setSize(800, 480);
        mask.setColor(0.1f, 0.1f, 0.1f, 0.1f);
        mask.setPosition(-400, -240);
        addActor(mask);

        gameOverAnim = new RealTimeGameOverAnim();
        gameOverAnim.setPosition(-400, -240);
        addActor(gameOverAnim);

        root = new Group();
        addActor(root);

        assetsBg = new Image(atlas.createSprite("face_bg"));
        assetsBg.setPosition(-assetsBg.getWidth() / 2, -assetsBg.getHeight() / 2);
        root.addActor(assetsBg);

        // The icons are centred at x 40 and the amount labels start at x 90, both taken from this
        // offset.
        final float delta = 80;
        coinImg = new Image(atlas.createSprite("coin"));
        root.addActor(coinImg);
        coinImg.setPosition(delta - 40 - coinImg.getWidth() / 2, 30 - coinImg.getHeight() / 2);

        gemImg = new Image(atlas.createSprite("gem"));
        root.addActor(gemImg);
        gemImg.setPosition(delta - 40 - gemImg.getWidth() / 2, -20 - gemImg.getHeight() / 2);

        Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont28(), Color.WHITE);
        killNum = new Label("KILL: 0", ls);
        killNum.setPosition(-160, 30 - killNum.getPrefHeight() / 2);
        root.addActor(killNum);

        highestNum = new Label("BEST SCORE: ", ls);
        highestNum.setPosition(-160, -20 - highestNum.getPrefHeight() / 2);
        root.addActor(highestNum);

        coinLabel = new Label("", ls);
        root.addActor(coinLabel);
        coinLabel.setAlignment(12);
        coinLabel.setPosition(10 + delta, 30 - coinLabel.getPrefHeight() / 2);

        gemLabel = new Label("", ls);
        root.addActor(gemLabel);
        gemLabel.setPosition(10 + delta, -20 - gemLabel.getPrefHeight() / 2);
        gemLabel.setAlignment(12);

        tapToContinue = new Label("TAP TO RETRY", ls);
        tapToContinue.setPosition(-tapToContinue.getPrefWidth() / 2, -140);
        root.addActor(tapToContinue);


        // Starts both labels at "+0".
        setCoin(0);
        setGem(0);

        hideResult();

        // With root and its children ignoring touches, a tap over the panel is left to the actors
        // beneath it, where the retry listener is later attached to the mask.
        root.setTouchable(Touchable.disabled);
    }

    /**
     * With direct set, the label jumps straight to the new target. Without it, only the target
     * grows and act counts the label up. Amounts add to the existing target, so two calls of 5
     * give a target of 10.
     */
    public void addCoin(int coin, boolean direct) {
        if (direct) {
            this.targetCoin += coin;
            setCoin(targetCoin);
        } else {
            isChanged = true;
            this.targetCoin += coin;
        }
    }

    public void addGem(int gem, boolean direct) {
        if (direct) {
            this.targetGem += gem;
            setGem(targetGem);
        } else {
            isChanged = true;
            this.targetGem += gem;
        }
    }

    /**
     * Only the target drops to zero; the shown value then counts down through act.
     */
    public void clearCoin() {
        targetCoin = 0;
        isChanged = true;
    }

    public void clearGem() {
        targetGem = 0;
        isChanged = true;
    }

    /**
     * Changes only the shown value, not the target, so if they differ while isChanged is set, act
     * keeps stepping from this new value.
     */
    public void setCoin(int coin) {
        this.coin = coin;
        coinLabel.setText("+" + coin);
    }

    public void setGem(int gem) {
        this.gem = gem;
        gemLabel.setText("+" + gem);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isChanged) {
            time += delta;
            // Steps happen at most once every 0.05 seconds, whatever the frame rate.
            if (time > 0.05f) {
                time = 0;
                checkAndUpdate();
            }
        }
    }


    /**
     * The coin step is 20% of the gap, truncated and clamped to 1..10. For example, coin 0 and
     * target 100 steps by 10, while a gap of 4 gives (int)0.8 = 0, raised to 1. Gems use 10%, so a
     * gap of 30 steps by 3. A step is never larger than the gap, so the values land exactly on
     * their targets. Once both match, isChanged is cleared.
     */
    public void checkAndUpdate() {
        if (coin == targetCoin && gem == targetGem) {
            time = 0;
            isChanged = false;
        } else {
            if (coin != targetCoin) {
                if (coin < targetCoin) {
                    coin += MathUtils.clamp((int) ((targetCoin - coin) * 0.2f), 1, 10);
                } else {
                    coin -= MathUtils.clamp((int) ((coin - targetCoin) * 0.2f), 1, 10);
                }

                setCoin(coin);
            }

            if (gem != targetGem) {
                if (gem < targetGem) {
                    gem += MathUtils.clamp((int) ((targetGem - gem) * 0.1f), 1, 10);
                } else {
                    gem -= MathUtils.clamp((int) ((gem - targetGem) * 0.1f), 1, 10);
                }

                setGem(gem);
            }
        }
    }

    /**
     * The kill and best labels are overwritten, but coin and gem are added on top of the current
     * targets.
     */
    public void showResult(final int coin, final int gem, int killNum, int highest) {
        this.killNum.setText("KILL: " + killNum);
        this.highestNum.setText("BEST SCORE: " + highest);


        // Starts the panel 600 units to the left of its final place.
        root.setPosition(-600, 0);

        gameOverAnim.setVisible(true);
        gameOverAnim.play();

        AM.instance().playMusic(1, false);

        // Timeline: after 0.6 s the panel becomes visible and slides 600 units right over 0.4 s to
        // x 0. After another 0.4 s the rewards start counting, and 0.8 s later the retry prompt
        // appears.
        root.addAction(Actions.sequence(
                Actions.delay(0.6f),
                Actions.visible(true),
                Actions.moveBy(600, 0, 0.4f, Interpolation.sineIn),
                Actions.delay(0.4f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        addCoin(coin, false);
                        addGem(gem, false);
                        return true;
                    }
                }),
                Actions.delay(0.8f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        showTapToContinue();
                        return true;
                    }
                })
        ));

        // hideResult left the mask at alpha 0, so this fades it up to 0.1 over 0.4 s.
        mask.addAction(Actions.sequence(
                Actions.visible(true),
                Actions.alpha(0.1f, 0.4f, Interpolation.sineIn)
        ));
    }

    public void hideResult() {
        root.setPosition(-600, 0);
        root.setVisible(false);
        tapToContinue.setVisible(false);
        mask.setVisible(false);
        mask.setColor(0.1f, 0.1f, 0.1f, 0.0f);
        gameOverAnim.setVisible(false);
    }

    /**
     * The prompt fades in from alpha 0 over 0.5 s, and only now does the mask accept the retry
     * tap.
     */
    public void showTapToContinue() {
        tapToContinue.setColor(1, 1, 1, 0);
        tapToContinue.setVisible(true);
        tapToContinue.addAction(Actions.alpha(1, 0.5f));

        mask.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        gameScene.faceRestart();
                        // Removing the listener after its first tap means one prompt triggers only
                        // one restart.
                        mask.removeListener(this);
                    }
                }
        );
    }
}
