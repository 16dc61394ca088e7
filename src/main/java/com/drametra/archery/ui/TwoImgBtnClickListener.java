/*
 * Tints both images to the grey level press during a touch and restores white on release, with
 * ClickListener still tracking the click.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class TwoImgBtnClickListener extends ClickListener
{
    private Image img1;
    private Image img2;

    private float press;

    public TwoImgBtnClickListener(Image img1, Image img2, float press){
        this.img1 = img1;
        this.img2 = img2;

        this.press = press;
    }
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A press value of 0.5 halves each RGB channel and keeps alpha at 1.
        img1.setColor(press, press, press, 1);
        img2.setColor(press, press, press, 1);
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Release always sets pure white, replacing any earlier tint on either image.
        img1.setColor(1,1,1,1);
        img2.setColor(1,1,1,1);
        super.touchUp(event, x, y, pointer, button);
    }
}
