/*
 * A float counter that step moves by delta, upward or downward depending on the direction flag,
 * and that step leaves untouched while paused. The getters split the current value into
 * clock-style fields.
 */
package com.drametra.archery.utils;

public class Accumulator {

	private float value;
	private boolean isIncrease = true;
	private boolean is_pause;
	
	public Accumulator()
	{
		value = 0;
	}
	
	public void setValue(float second)
	{
		this.value = second;
	}
	
	public void setIncrease(boolean isIncrease)
	{
		this.isIncrease = isIncrease;
	}
	
	public void step(float delta) {
		if (is_pause) {
			return;
		}
		
		if (isIncrease)
		{
			value += delta;
		} else {
			value -= delta;
		}
	}
	
	public void pause()
	{
		is_pause = true;
	}
	
	public void resume()
	{
		is_pause = false;
	}
	
	public void clear()
	{
		value = 0;
	}
	
	public float getValue() {
		return value;
	}
	
	public int getHour()
	{
		return (int)(value / 3600) % 60;
	}
	
	public int getMinute()
	{
		// Whole minutes wrapped at 60: a value of 3725 gives 62 % 60 = 2.
		return (int)(value / 60) % 60;
	}
	
	public int getSecond()
	{
		// The cast truncates toward zero and Java keeps the sign on %, so a value of -65 gives -5.
		return (int)value % 60;
	}
	
	public int getTicks()
	{
		// Hundredths of a second: a value of 1.5 gives 150 % 100 = 50.
		return (int)(value * 100 % 100);
	}
}
