/*
 * Loads every Spine binary skeleton listed here and poses it to check it against what the code
 * expects. The attachment loader asserts that each region path is a region name in the paired
 * atlas. `check` then poses the skeleton, first in the setup pose and then at the midpoint of each
 * listed animation. After each pose it asserts that the listed bones exist and that the listed
 * slots show a region attachment. One test takes its rows from the roles `GM` returns; the other
 * reads the five space-separated fields of each `OTHERS` row. A headless application runs for the
 * whole class so that `Gdx.files` can resolve the data files.
 */
package com.drametra.archery;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.ObjectSet;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.managers.GM;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Spine skeletons the code loads read with SkeletonBinary, use regions of the atlas the code
 * passes, and hold the bones, slots and animations the code looks up.
 */
public class SkeletonAssetsTest {
	/**
	 * Animations every hero skeleton must have; the first test appends a row's third field to
	 * these unless that field is "-".
	 */
	private static final String HERO_ANIMS = "idle,atk,atk2,hit,angry,lucky,taunt,win,ult";
	/** Per role id: bones, slots (hidden on hit/death or the critical part), extra animations. */
	private static final String[] HEROES = {
			"bone,jian,zuoshou wuqi2,tou -",
			"bone,zuoshou tou -",
			"bone,youshou tou -",
			"bone,apple wyj_1,wyj_2,zuojiao,yezi,apple,youshou3,youbi2,face -",
			"bone,wuqi,zuoshou2 tou -",
			"bone,weapon,zuoshou tou -",
			"bone,basket braid_right,braid_right2,hair_1,hair_2,hair_3,weiba,basket,tou -",
			"bone,shoulei,zuoshou tou -",
			"bone,wuqi,zuoshou tou -",
			"bone,youshou2,zuoshou tou -",
			"bone,zuosshou tou -",
			"fip,wuqi,bone tou die",
			"bone,huoqiu1 tou -",
			"bone,qian3 tou die",
			"bone,mao1 tou -"};
	/** Skeleton and atlas under data/ ("=" for the same name), animations, bones, slots. */
	private static final String[] OTHERS = {
			"roles/frankenstein/frankensteinmax = found,idle,atk,atk2,hit,angry,lucky,taunt,win bone,bs_yuoshou bs_tou",
			"roles/newton/atk roles/newton/newton_gu atk - -",
			"roles/hippolyta/atk roles/hippolyta/hippolyta_gu atk - -",
			"roles/redhood/atk roles/redhood/redhood_gu animation,animation2 - -",
			"roles/rosa/atk roles/rosa/rosa_gu animation - -",
			"roles/missbeard/atk roles/missbeard/missbeard_gu animation - -",
			"roles/frankenstein/atk roles/frankenstein/frankenstein_gu 1,2,3,4 - -",
			"roles/merlin/atk roles/merlin/merlin_gu animation,animation2 - -",
			"roles/alwalead/atk roles/alwalead/alwalead_gu animation,animation2 - -",
			"roles/andrew/atk roles/andrew/andrew_gu atk,atk2 - -",
			"roles/rainbow/atk roles/rainbow/rainbow_gu atk - -",
			"roles/terminator/atk roles/terminator/terminator_gu animation,animation2 - -",
			"roles/apollo/ult roles/apollo/apollo_gu 6 - -",
			"roles/kimgang/ult roles/kimgang/kimgang_gu animation - -",
			"roles/newton/ult roles/newton/newton_gu 2 - -",
			"roles/hippolyta/ult roles/hippolyta/hippolyta_gu animation,animation2 - -",
			"roles/nijia/ult roles/nijia/nijia_gu ult2 - -",
			"roles/redhood/ult roles/redhood/redhood_gu animation - -",
			"roles/terminator/ult roles/terminator/terminator_gu animation - -",
			"roles/terminator/ult2 roles/terminator/terminator_gu animation - -",
			"roles/maui/zhoufu roles/maui/maui_gu animation - -",
			"roles/andrew/ult = ult1,ult2 - -",
			"roles/rosa/ult roles/rosa/rosa_gu animation - -",
			"roles/rainbow/ult roles/rainbow/rainbow_gu idle,appear,hit,lucky - tou",
			"roles/merlin/ult roles/merlin/merlin_gu ult - -",
			"roles/alwalead/ult roles/alwalead/alwalead_gu 1,2 - -",
			"roles/alwalead/feiji roles/alwalead/alwalead_gu 1 - -",
			"roles/missbeard/ult roles/missbeard/missbeard_gu 1,2 - -",
			"effects/xixue = animation - -",
			"effects/ice = animation - -",
			"effects/xue3_big = animation - -",
			"effects/mo = animation - -",
			"effects/xue1_big = animation - -",
			"effects/jiagong = 1 - -",
			"effects/du = animation - -",
			"effects/huo = animation - -",
			"effects/jiaxue = 1 - -",
			"effects/fuhuo = animation - -",
			"anims/baoxiang = 1,2,3 - xianga,xianga2,equipment1,equipment2,equipment3,equipment4,equip_bg1,equip_bg2,equip_bg3,equip_bg4",
			"anims/chuansongdai = animation3 tai1,tai2,tai3,tai4,tai5 -",
			"anims/diaobi = animation2 bi1 -",
			"anims/gameover = gameover - -",
			"anims/huoqiu = animation,animation2 - -",
			"anims/jindukuang = bai,red - -",
			"anims/kaisuoji = 1,idle - -",
			"anims/ult_all = 1,2 - apollo",
			"images/common_ui/get = guang,chestget,chestget2,threewins,coinget,gemget,heroget,heroget2,victory something -",
			"images/common_ui/guang images/common_ui/common_ui animation3 - -",
			"images/common_ui/jinbi images/common_ui/common_ui animation - -",
			"images/common_ui/zuanshi images/common_ui/common_ui animation - -",
			"images/chaos_rift_ui/feichaun = animation - -",
			"images/chaos_rift_ui/xuanwo = animation2,animation - -",
			"images/menu_ui/temai = animation - -",
			"images/menu_ui/wurenji = animation bone -",
			"images/result_ui/jiesuan = victory,deffeat - -",
			"images/result_ui/shengji = animation - -",
			"images/result_ui/skeleton = success,faild - -",
			"images/game_ui/ult_icon images/game_ui/game_ui animation - -",
			"images/loading_ui/tuzhuloading = win - -",
			"images/loading_ui/newtonloading = angry - -",
			"images/loading_ui/nijialoading = win - -",
			"images/castle_map/huo1 = animation - -",
			"images/castle_map/huo2 = animation - -",
			"images/castle_map/lazhuzuo = animation - -",
			"images/castle_map/lazhuyou = animation - -",
			"images/science_map/light images/science_map/science_map animation - -"
	};

	/**
	 * Kept so that `stopGdx` can exit the same application `startGdx` created.
	 */
	private static HeadlessApplication app;

	@BeforeClass
	public static void startGdx() {
		// The adapter does nothing; the application exists only so that `Gdx.files.internal` works
		// inside `check`.
		app = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@AfterClass
	public static void stopGdx() {
		app.exit();
	}

	@Test
	public void heroesOfTheRoleListHoldWhatTheirClassesLookUp() {
		// Role id 1 reads `HEROES[0]`, so every id in the role list must fall between 1 and
		// `HEROES.length`.
		for (RoleInfo role : GM.instance().getRoleList()) {
			// Splitting on spaces gives bones, slots and extra animations; for example,
			// "bone,jian,zuoshou wuqi2,tou -" gives bones "bone,jian,zuoshou", slots "wuqi2,tou"
			// and no extra animation.
			String[] names = HEROES[role.getRoleId() - 1].split(" ");
			// A "-" extra field leaves `HERO_ANIMS` as it is, while "die" makes the list
			// "idle,…,ult,die".
			check(role.getRoleJsonFileName(), role.getRoleAtlasFileName(),
					HERO_ANIMS + ("-".equals(names[2]) ? "" : "," + names[2]), names[0], names[1]);
		}
	}

	@Test
	public void weaponUltEffectAndUiSkeletonsHoldWhatTheCodeLooksUp() {
		for (String row : OTHERS) {
			// The fields are: skeleton path, atlas path or "=", animations, bones and slots, where
			// "-" in the last two means none.
			String[] f = row.split(" ");
			// For "effects/ice = animation - -" this reads `data/effects/ice.skel` with
			// `data/effects/ice.atlas`, and the "=" reuses the skeleton path for the atlas.
			check("data/" + f[0] + ".skel", "data/" + ("=".equals(f[1]) ? f[0] : f[1]) + ".atlas", f[2], f[3], f[4]);
		}
	}

	/** Every listed slot must show a region attachment in the setup pose and halfway through every animation. */
	private static void check(String skel, String atlas, String anims, String bones, String slots) {
		FileHandle atlasFile = Gdx.files.internal(atlas);
		final ObjectSet<String> regions = new ObjectSet<String>();
		// `TextureAtlasData` parses the atlas text without loading any texture, so region names
		// can be collected with no GL context.
		for (TextureAtlasData.Region region : new TextureAtlasData(atlasFile, atlasFile.parent(), false).getRegions()) {
			regions.add(region.name);
		}
		// The loader builds no textures: each region attachment gets only its name, and the mesh,
		// bounding box and path methods return null instead of an attachment, so only region paths
		// are compared with the atlas.
		SkeletonData data = new SkeletonBinary(new AttachmentLoader() {
			public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
				// The assertion fires during `readSkeletonData` itself, so a missing region stops
				// the load and names the path.
				assertTrue(path + " in the atlas", regions.contains(path));
				return new RegionAttachment(name);
			}

			public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
				return null;
			}

			public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
				return null;
			}

			public PathAttachment newPathAttachment(Skin skin, String name) {
				return null;
			}
		}).readSkeletonData(Gdx.files.internal(skel));
		Skeleton skeleton = new Skeleton(data);
		// Slots get their setup attachments from the skin named "default", so the skeleton must
		// have a skin with that name.
		skeleton.setSkin("default");
		// This puts the setup attachments on the slots, so that the "-" pass checks the setup
		// pose.
		skeleton.setToSetupPose();
		AnimationState state = new AnimationState(new AnimationStateData(data));
		// The leading "-" adds a pass with no animation; for example, anims "idle,atk" gives the
		// passes "-", "idle" and "atk".
		for (String name : ("-," + anims).split(",")) {
			if (!"-".equals(name)) {
				Animation animation = data.findAnimation(name);
				// A positive duration is required because the pose is taken at half of it.
				assertTrue(skel + " " + name, animation != null && animation.getDuration() > 0);
				// Track 0 is replaced on each pass without resetting the skeleton, so a slot the
				// new animation does not key keeps the attachment from the pass before.
				state.setAnimation(0, animation, false);
				// Advancing by half the duration and then applying sets the slot attachments keyed
				// up to the midpoint.
				state.update(animation.getDuration() / 2);
				state.apply(skeleton);
			}
			for (String bone : bones.split(",")) {
				// Bones are checked on every pass, and an entry of "-" passes without a lookup.
				assertTrue(skel + " bone " + bone, "-".equals(bone) || skeleton.findBone(bone) != null);
			}
			for (String slot : slots.split(",")) {
				// A slot that is missing or holds no attachment at that time fails the check.
				assertTrue(skel + " slot " + slot + " after " + name, "-".equals(slot)
						|| skeleton.findSlot(slot) != null && skeleton.findSlot(slot).getAttachment() instanceof RegionAttachment);
			}
		}
	}
}
