package com.drametra.archery.utils;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Asset loader for binary .skel skeletons; the atlas named in the parameter is loaded first as a
 * dependency, so unloading the skeleton also releases it.
 */
public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataParameter> {

	/**
	 * Hands the skeleton from loadAsync to loadSync. The AssetManager calls these two in order for
	 * one asset.
	 */
	private SkeletonData data;

	public SkeletonDataLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
		// The atlas is already loaded because getDependencies listed it. The parameter is
		// required: a null parameter throws NullPointerException here.
		TextureAtlas atlas = manager.get(parameter.atlasfile, TextureAtlas.class);
		SkeletonBinary binary = new SkeletonBinary(AM.instance().createAtlasAttachmentLoader(atlas));
		binary.setScale(parameter.scale);
		// This runs in loadAsync, off the render thread. Reading the skeleton only refers to atlas
		// regions, which are already loaded.
		data = binary.readSkeletonData(file);
	}

	@Override
	public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
		SkeletonData result = data;
		// Cleared so the loader does not keep the last skeleton alive after handing it over.
		data = null;
		return result;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonDataParameter parameter) {
		Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
		deps.add(new AssetDescriptor<TextureAtlas>(parameter.atlasfile, TextureAtlas.class));
		return deps;
	}

	/**
	 * Scale for the skeleton reader and the atlas file that holds the skeleton's regions.
	 */
	public static class SkeletonDataParameter extends AssetLoaderParameters<SkeletonData> {
		public String atlasfile;
		public float scale;

		/**
		 * The constructor does not set atlasfile; it must be assigned before the load is queued.
		 */
		public SkeletonDataParameter(float scale) {
			this.scale = scale;
		}
	}
}
