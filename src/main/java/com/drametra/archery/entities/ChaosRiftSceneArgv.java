/*
 * Scene argument with one public field, sceneFrom, which starts at 1.
 */
package com.drametra.archery.entities;

public  class ChaosRiftSceneArgv extends GameArgv{
	public int sceneFrom = 1 ;
}
