/*
 * Countdown timer that registers itself with TM when constructed and fires its callback when time
 * runs out. step subtracts the given delta from restTime. At zero or below it uses up one firing,
 * calls the callback and reloads the full interval, until count reaches zero. Invalid arguments
 * give a timer that is already completed and never fires but is still registered. pause and resume
 * stop and continue the countdown. cancel asks TM to drop the timer.
 */
package com.drametra.archery.utils;

import com.drametra.archery.managers.TM;

public class KTimer {

	private float restTime ;
	private KCallback callback;
	private int count ;
	private boolean isCompleted ;
	private boolean isPause ;
	private float interval ;
	

	public void cancel(){
		TM.instance().cancelTimer(this);
	}
	
	@Override
	public String toString() {
		return "定时器对象，间隔:"+interval + "   触发次数:"+count;
	}

	public KTimer(float interval,KCallback callback,boolean loop){
		// loop=true sets count to Integer.MAX_VALUE, which is practically endless, while
		// loop=false fires once.
		if(interval>0 && callback != null){
			this.restTime = interval;
			this.callback = callback;
			this.isCompleted = false;
			if(loop){
				this.count = Integer.MAX_VALUE;
			}else{
				this.count = 1;
			}
			this.interval = interval;
		}else{
			// With count at 0, step can never fire, and isCompleted is already true.
			this.restTime = -1;
			this.callback = null;
			this.isCompleted = true;
			this.count = 0;
			this.interval = 0;
		}
		this.isPause = false;
		TM.instance().addTimer(this);
	}


	
	public KTimer(float interval,KCallback callback){
		// One-shot timer, checked by the same rules as the counted constructor.
		this(interval,1,callback);		
	}
	
	public KTimer(float interval,int count,KCallback callback){
		if(interval>0 && callback != null && count > 0){
			this.restTime = interval;
			this.callback = callback;
			this.isCompleted = false;
			this.count = count;
			this.interval = interval;
		}else{
			this.restTime = -1;
			this.callback = null;
			this.isCompleted = true;
			this.count = 0;
			this.interval = 0;
		}
		this.isPause = false;
		TM.instance().addTimer(this);
	}
	
	public void step(float deltaTime){
		if(!isPause){
			restTime -= deltaTime;
			if(restTime <= 0 && count > 0){
				count--;
				// For example, interval 1 with a delta of 1.3 fires once, then waits another full
				// second. A step fires at most once however large the delta is.
				restTime = interval; // 重置剩余时间，不累加超出的deltaTime
				if(count <= 0){
					if(callback != null)
						callback.onCallback(true);
					// The completion flag is set after the last callback, so that callback still
					// sees isCompleted() return false.
					isCompleted = true;
				}else{
					if(callback != null) 
						callback.onCallback(true);
				}
			}
		}
	}
	
	/**
	 * restTime is kept while paused, so resume continues the countdown from where it stopped.
	 */
	public void pause(){
		if(!isPause){
			isPause = true;
		}
	}
	
	public void resume(){
		if(isPause){
			isPause = false;
		}
	}
	
	public boolean isCompleted(){
		return isCompleted;
	}
	
	public void destroy(){
		// Only the callback is dropped. The timer stays with TM and keeps counting down silently
		// until its count runs out.
		callback = null;
	}
}
