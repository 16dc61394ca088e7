/*
 * Shows a panel with a power percentage and an angle in degrees that slides in sideways. The
 * constructor builds the panel and four labels inside an inner group. That group starts 240 units
 * to the left when dir is true, or to the right when it is false. show resets both readouts to
 * zero and slides the group to the center. hide slides it back out to the same side after a short
 * pause.
 */
package com.drametra.archery.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Disposable;

public class PromptBox extends Group implements Disposable {
    private boolean dir = true;

    private Group rootGroup;
    private Image panel;

    private BitmapFont font;
    private Color fontColor;
    private LabelStyle labelStyle;

    private Label power;
    private Label angle;
    private Label powerText;
    private Label angleText;

    public PromptBox(boolean dir) {
        this.dir = dir;

        rootGroup = new Group();
        addActor(rootGroup);

        panel = new Image(AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas")
                .createSprite("panel"));
        panel.setPosition(-panel.getWidth() / 2f, -panel.getHeight() / 2f);
        rootGroup.addActor(panel);

        font = GM.instance().getKamenicaBoldBitmapFont();
        fontColor = new Color(1, 1, 1, 1);
        labelStyle = new LabelStyle(font, fontColor);
        power = new Label("POWER", labelStyle);
        power.setPosition(-65, 0);
        rootGroup.addActor(power);

        angle = new Label("ANGLE", labelStyle);
        angle.setPosition(10, 0);
        rootGroup.addActor(angle);

        powerText = new Label("1", labelStyle);
        powerText.setPosition(-65, -25);
        rootGroup.addActor(powerText);

        angleText = new Label("1", labelStyle);
        angleText.setPosition(10, -25);
        rootGroup.addActor(angleText);

        // Starts at the same off-center spot that show slides from, so the box is out of view
        // until show is called.
        if (this.dir) {
            rootGroup.setPosition(-240, 0);
        } else {
            rootGroup.setPosition(240, 0);
        }
    }

    public void show() {
        setPower(0);
        setAngle(0);

        // Clearing first stops a hide still in its 0.2 s delay from pulling the box back out just
        // after it slides in.
        rootGroup.clearActions();
        if (dir) {
            rootGroup.setPosition(-240, 0);
            rootGroup.addAction(moveTo(0, 0, 0.2f));
        } else {
            rootGroup.setPosition(240, 0);
            rootGroup.addAction(moveTo(0, 0, 0.2f));
        }
    }

    public void hide() {
        rootGroup.clearActions();
        if (dir) {
            rootGroup.addAction(sequence(delay(0.2f), moveTo(-240, 0, 0.2f)));
        } else {
            rootGroup.addAction(sequence(delay(0.2f), moveTo(240, 0, 0.2f)));
        }
    }

    public void setPower(float p) {
        // Scales p so that 26 reads as 100 percent, truncating the fraction: p = 13 gives 50%, and
        // p = 5 gives 19.23, shown as 19%.
        float temp = p / 26f * 100;
        powerText.setText((int) temp + "%");
        // Recenters the value under the POWER caption, since the value's width changes with its
        // digit count.
        powerText.setPosition(power.getX() + power.getPrefWidth() / 2f - powerText.getPrefWidth()
                / 2f, -30);
    }

    public void setAngle(float p) {
        // %.0f rounds to whole degrees, so 44.6 shows as 45°.
        angleText.setText(String.format("%.0f°", p));
        angleText.setPosition(
                angle.getX() + angle.getPrefWidth() / 2f - angleText.getPrefWidth() / 2f, -30);
    }

    @Override
    public void dispose() {
        font = null;
    }
}
