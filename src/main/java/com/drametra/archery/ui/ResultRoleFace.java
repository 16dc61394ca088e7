/*
 * Shows a role portrait with a level label and an experience bar on the result screen, and
 * animates experience as it is gained. addExp queues an amount, and act feeds it to addExp2 in
 * chunks, one per frame. addExp2 fills the bar, rolls over into new levels, shows the upgrade
 * effect and plays a sound. setLevel must run before any experience arrives, because needExp comes
 * from the level table. A needExp of -1 stops all further gain.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ResultRoleFace extends Group {
	
	private Image face;
	private Group detail;
	private Image bg;
	private ExpBar expBar;
	private TextureAtlas atlas;
	private Label levelLabel;
	private int level;
	private int needExp;
	private float percent;
	private RoleUpgrade roleUpgradeAnim;
	
	public ResultRoleFace(TextureAtlas atlas, Label.LabelStyle labeStyle, Image face) {
		detail = new Group();
		
		this.atlas = atlas;
		
		for (Texture tex : atlas.getTextures()) {
			tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		bg = new Image(atlas.createSprite("result_role_face_bg"));
		// Places the group origin at the background's top centre, so every child hangs below it.
		bg.setPosition(-bg.getWidth()/2, -bg.getHeight());
		addActor(bg);
		
		expBar = new ExpBar();
		expBar.setPosition(-expBar.getWidth()/2, -bg.getHeight()+4);
		addActor(expBar);
		// The bar starts full until setExpPercent sets the real value.
		expBar.setPercent(1, true);
		
		this.face = face;
		addActor(this.face);
		this.face.setPosition(-this.face.getWidth()/2, -this.face.getHeight()-5);
		this.face.setOrigin(face.getWidth() / 2, face.getHeight() / 2);
		this.face.setScale(0.9666666666666666666666666667f);
		
		addActor(detail);
		
		levelLabel = new Label("LV.1", labeStyle);
		levelLabel.setFontScale(0.6f);
		detail.addActor(levelLabel);
		// Right-aligns the label with the background's right edge.
		levelLabel.setPosition(bg.getWidth()/2-levelLabel.getPrefWidth(), -80);
		
		roleUpgradeAnim = new RoleUpgrade();
		addActor(roleUpgradeAnim);
		roleUpgradeAnim.setPosition(0, -this.face.getHeight()-8);
		roleUpgradeAnim.hide();
	}
	
	public void setLevel(int level) {
		this.level = level;
		// A value of -1 from the level table makes addExp2 ignore all further experience.
		needExp = GM.instance().getCsv2LevelExp().getLevelExp(level);
		levelLabel.setText("LV." + level);
		// Realigns the label, because its preferred width changes with the number of digits.
		levelLabel.setPosition(bg.getWidth()/2-levelLabel.getPrefWidth(), -80);
	}

    public void setExpPercent(float percent) {
		this.percent = percent;
		expBar.setPercent(percent, true);
	}
    
    private boolean run = false;
    private int leftExp;
    private int speed = 0;
    
    public void addExp(int exp) {
    	run = true;
    	leftExp += exp;
    	// The chunk per frame is about one second's worth of exp, with a minimum of 5. For
    	// example, 300 exp at 60 fps gives 300/60+1 = 6 per frame. Only the latest amount sets the
    	// speed, while leftExp keeps adding up.
    	speed = Math.max(5, exp / Math.max(1, Gdx.graphics.getFramesPerSecond()) + 1);
    }
    
    @Override
    public void act(float delta) {
    	super.act(delta);
    	
    	if (run) {
    		if (leftExp > 0) {
    			if (leftExp >= speed) {
        			addExp2(speed);
        			leftExp -= speed;
        		} else {
        			addExp2(leftExp);
        			leftExp = 0;
        			run = false;
        		}
    		}
    	}
    }
	
	public void addExp2(int exp) {
		if (needExp == -1) return;
        
        while (true) {
        	// The exp still needed to level up is needExp*(1-percent). For example, with needExp
        	// 100, percent 0.4 and exp 70, 60 is needed, so the level goes up and 10 carries into
        	// the next loop with the new level's needExp. The int cast drops any fraction.
        	if (exp >= needExp * (1 - percent)) {
        		exp = (int) (exp - needExp * (1 - percent));
        		percent = 0;
        		
        		roleUpgradeAnim.show();
        		setExpPercent(percent);
        		setLevel(level + 1);
        		
        		AM.instance().playUISound(11);
        		
        		// At a level with no further requirement, the leftover exp is discarded.
        		if (needExp == -1) {
        			break;
        		}
        	} else {
        		// When the exp can't finish the level, it only adds its share of needExp to the
        		// fraction.
        		percent += (float)exp / (float)needExp;
        		setExpPercent(percent);
        		break;
        	}
        }
    }
}
