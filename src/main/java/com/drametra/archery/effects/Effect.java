/*
 * Abstract scene2d Group that every effect extends, requiring start, end and reuse.
 */
package com.drametra.archery.effects;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class Effect extends Group {
	
	public abstract void start(boolean toRight);
	
	public abstract void end();
	
	public abstract void reuse();

}
