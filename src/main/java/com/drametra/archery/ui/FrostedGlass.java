package com.drametra.archery.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Image that copies the current frame once and redraws it through a blur shader, hiding what is
 * behind.
 */
public class FrostedGlass extends Image implements Disposable {
    private TextureRegion tr;
    ShaderProgram shader = SpriteBatch.createMoHuShader();

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Flush before grabbing the screen so sprites already batched are in the framebuffer copy.
        batch.flush();

        // grab the current screen once and draw it through the blur shader
        if (tr == null) {
            tr = ScreenUtils.getFrameBufferTexture(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            setDrawable(new TextureRegionDrawable(tr));
        }

        // The screen is cleared to black so only the blurred copy shows.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.setShader(shader);
        // The shader gets the copy's pixel size to scale its sampling steps.
        shader.setUniformf("tex_width", tr.getRegionWidth());
        shader.setUniformf("tex_height", tr.getRegionHeight());

        super.draw(batch, parentAlpha);

        // Resets the batch to its default shader for the actors drawn after this one.
        batch.setShader(null);
    }

    @Override
    public void dispose() {
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
        if (tr != null) {
            // The texture came from a screen grab, so this class owns and frees it.
            tr.getTexture().dispose();
            tr = null;
        }
    }
}
