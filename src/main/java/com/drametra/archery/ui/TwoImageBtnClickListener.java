/*
 * Darkens two images to the grey level press while a touch is held, then turns both back to white
 * on release, leaving click tracking to ClickListener.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class TwoImageBtnClickListener extends ClickListener
{
    private Image btn1;
    private Image btn2;

    private float press;

    public TwoImageBtnClickListener(Image btn1, Image btn2, float press){
        this.btn1 = btn1;
        this.btn2 = btn2;

        this.press = press;
    }
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A press of 0.7 sets each RGB channel to 0.7 and keeps alpha at 1.
        btn1.setColor(press, press, press, 1);
        btn2.setColor(press, press, press, 1);
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Release sets pure white, so any tint the images had before the press is replaced.
        btn1.setColor(1,1,1,1);
        btn2.setColor(1,1,1,1);
        super.touchUp(event, x, y, pointer, button);
    }
}
