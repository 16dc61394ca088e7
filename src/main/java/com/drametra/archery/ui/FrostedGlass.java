/*
 * Draws a blurred copy of the screen as a frosted-glass backdrop. On its first draw it copies the
 * whole current screen into a texture, and it draws that copy through a blur shader from then on.
 * dispose() frees both the shader and the copied texture.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;

public class FrostedGlass extends Image implements Disposable {
    private TextureRegion tr;
    /** SpriteBatch's default vertex shader. */
    private static final String MOHU_VERT = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
            + "void main() {\n  v_color = a_color;\n  v_color.a = v_color.a * (255.0/254.0);\n  v_texCoords = a_texCoord0;\n"
            + "  gl_Position = u_projTrans * a_position;\n}\n";
    /** 5x5 box blur whose samples lie 2 pixels apart on the tex_width x tex_height copy. */
    private static final String MOHU_FRAG = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
            + "uniform float tex_width;\nuniform float tex_height;\n"
            + "void main() {\n  vec2 d = vec2(2.0 / tex_width, 2.0 / tex_height);\n  vec4 sum = vec4(0.0);\n"
            + "  for (int x = -2; x <= 2; x++)\n    for (int y = -2; y <= 2; y++)\n"
            + "      sum += texture2D(u_texture, v_texCoords + vec2(float(x), float(y)) * d);\n"
            + "  gl_FragColor = v_color * (sum / 25.0);\n}\n";
    /**
     * The shader compiles when the actor is created, so creation needs a live GL context. It is
     * bound to the batch only during this actor's draw.
     */
    ShaderProgram shader = new ShaderProgram(MOHU_VERT, MOHU_FRAG);

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Pushes out everything drawn so far, so the screen grab below includes it.
        batch.flush();

        // grab the current screen once and draw it through the blur shader
        if (tr == null) {
            tr = ScreenUtils.getFrameBufferTexture(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            setDrawable(new TextureRegionDrawable(tr));
        }

        // Clears the whole screen to opaque black before the copy is drawn, so the sharp original
        // cannot show through anywhere the blurred copy does not cover.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.setShader(shader);
        // The sample step is 2 pixels of the grabbed region, e.g. 2/800 across an 800-wide screen.
        // The 25 samples fall at -4, -2, 0, 2 and 4 on each axis, spanning a 9x9-pixel block.
        shader.setUniformf("tex_width", tr.getRegionWidth());
        shader.setUniformf("tex_height", tr.getRegionHeight());

        super.draw(batch, parentAlpha);

        // Restores the batch's default shader so later actors draw unblurred.
        batch.setShader(null);
    }

    @Override
    public void dispose() {
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
        if (tr != null) {
            tr.getTexture().dispose();
            tr = null;
        }
    }
}
