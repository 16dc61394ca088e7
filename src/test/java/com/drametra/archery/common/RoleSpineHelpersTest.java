/*
 * Builds a two-bone skeleton in code and checks `Role`'s static helpers on it. The visibility
 * helper must hide an attachment, and the attachment must stay hidden through a setup-pose reset
 * until it is shown again. The world setters must leave `getWorldX`, `getWorldY` and
 * `Role.worldRotation` at the values they were given, whether or not the skeleton is flipped.
 * Drawn alpha is read from the vertex color the attachment computes.
 */
package com.drametra.archery.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.NumberUtils;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.Test;

/**
 * Role's stand-ins for the modified Spine members: hidden attachments and bone world setters.
 */
public class RoleSpineHelpersTest {

	/** Root bone rotated 20 degrees with an "arm" child that holds a region attachment. */
	private static Skeleton skeleton() {
		// The root bone is turned 20 degrees, and the arm sits at (30, 10) under it, turned
		// another 40.
		SkeletonData data = new SkeletonData();
		BoneData root = new BoneData(0, "root", null);
		root.setRotation(20);
		BoneData arm = new BoneData(1, "arm", root);
		arm.setPosition(30, 10);
		arm.setRotation(40);
		data.getBones().add(root);
		data.getBones().add(arm);
		SlotData slot = new SlotData(0, "arm", arm);
		slot.setAttachmentName("arm");
		data.getSlots().add(slot);
		RegionAttachment attachment = new RegionAttachment("arm");
		// An empty `TextureRegion` is enough for `updateWorldVertices` to run without a loaded
		// texture.
		attachment.setRegion(new TextureRegion());
		Skin skin = new Skin("default");
		skin.addAttachment(0, "arm", attachment);
		data.setDefaultSkin(skin);
		Skeleton skeleton = new Skeleton(data);
		// World values must be computed before the setters and getters are checked.
		skeleton.updateWorldTransform();
		return skeleton;
	}

	private static int drawnAlpha(Slot slot) {
		float[] vertices = ((RegionAttachment) slot.getAttachment()).updateWorldVertices(slot, false);
		// libGDX packs the color with alpha in the top byte, so shifting right by 24 gives alpha
		// from 0 to 255.
		return NumberUtils.floatToIntColor(vertices[Batch.C1]) >>> 24;
	}

	@Test
	public void hiddenAttachmentStaysHiddenAcrossSetupPoseUntilShownAgain() {
		Skeleton skeleton = skeleton();
		Slot slot = skeleton.findSlot("arm");
		RegionAttachment attachment = (RegionAttachment) slot.getAttachment();

		Role.setVisiable(attachment, false);
		// The setup pose puts back the same attachment object, which is still hidden.
		skeleton.setToSetupPose();
		assertSame(attachment, slot.getAttachment());
		assertEquals(0, drawnAlpha(slot));

		Role.setVisiable(slot.getAttachment(), true);
		assertNotEquals(0, drawnAlpha(slot));
	}

	/**
	 * Sets all three world values, then reads them back within 0.05.
	 */
	private static void check(Bone bone, float x, float y, float rotation, boolean flipX) {
		Role.setWorldX(bone, x);
		Role.setWorldY(bone, y);
		Role.setWorldRotation(bone, rotation);
		assertEquals(x, bone.getWorldX(), 0.05f);
		assertEquals(y, bone.getWorldY(), 0.05f);
		assertEquals(rotation, Role.worldRotation(bone), 0.05f);
		// What is drawn, and what the Box2D sync writes: mirrored when the skeleton is flipped.
		assertEquals(flipX ? 180 - rotation : rotation, bone.getWorldRotationX(), 0.05f);
	}

	@Test
	public void worldSettersTakeSkeletonRelativeUnmirroredValuesFacingEitherWay() {
		// Each facing gets a new skeleton, so no values carry over from the other pass.
		for (boolean flipX : new boolean[] { false, true }) {
			Skeleton skeleton = skeleton();
			skeleton.setFlipX(flipX);
			skeleton.updateWorldTransform();
			// Flipped, the root's drawn rotation is 180 - 65 = 115, while `Role.worldRotation`
			// still returns 65.
			check(skeleton.getRootBone(), 50, -20, 65, flipX);
			check(skeleton.findBone("arm"), 80, 15, 110, flipX);
		}
	}
}
