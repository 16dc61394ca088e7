/*
 * Base class for background jobs run on GM's async executor. exec stores the callback and submits
 * the task. The executor then invokes call, which runs doSomething and then complete. Subclasses
 * override doSomething and may raise progress as they go.
 */
package com.drametra.archery.utils;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.utils.async.AsyncTask;

public class KAsyncTask implements AsyncTask<Void>{
	
	private boolean isCompleted = false;
	protected float progress = 0.0f;
	private KCallback callback = null;
	
	public synchronized void exec(KCallback callback){
		this.callback = callback;
		GM.instance().getAsyncExector().submit(this);
	}
	
	
	@Override
	public Void call() throws Exception {
		doSomething();
		// This is reached only if doSomething returns normally. An exception skips it, leaving
		// isCompleted false and the callback uncalled.
		complete();
		return null;
	}
	
	protected void doSomething(){
		
	}


	public float getProgress() {
		return progress;
	}
	
	private void complete(){
		progress = 1.0f;
		isCompleted = true;
		if(callback != null){
			// Runs on the executor's thread, not the thread that called exec, and always reports
			// true.
			callback.onCallback(true);
		}
	}

	public boolean isCompleted() {
		return isCompleted;
	}
}
