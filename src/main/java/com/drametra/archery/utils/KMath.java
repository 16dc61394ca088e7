/*
 * Works with a downward parabola y = -k(x-X1)^2 + Y1. calcX1 and calcY1 find the vertex through
 * two points, and calcK finds the k that gives a chosen slope at x1. calcY and calcSlope then
 * evaluate the curve at any x.
 */
package com.drametra.archery.utils;

public class KMath {
	
	
	public static float dis(float dx,float dy){
		// Euclidean length; for example, (3,4) gives 5.
		return (float)Math.sqrt(dx*dx+dy*dy);
	}
	
	/**
	 * 计算二次方程(y= -k*(x-X1)*(x-X1)+Y1)的X1位置
	 */

	public static float calcX1(float x1,float y1,float x2,float y2,float k){
		// Subtracting the two points' equations leaves X1. Equal x values or k=0 divide by zero,
		// giving infinity or NaN. For example, (0,0), (2,0) and k=1 give (0+0-4)/(2*-2)=1.
		float X1 = ((y1-y2)/k + x1*x1 - x2*x2)/(2*(x1 - x2));	
		return X1;
	}

	/**
	 * 计算二次方程(y= -k*(x-X1)*(x-X1)+Y1)的Y1位置
	 */
	public static float calcY1(float x1,float y1,float k,float X1){
		// Continuing that example gives 0 + 1*(0-1)^2 = 1, so the vertex is (1,1).
		float Y1 = y1 + (x1 - X1)*k*(x1 - X1);
		return Y1;
	}
	
	/**
	 * 通过二次方程式([y= -k*(x-X1)*(x-X1)+Y1]),计算x处的y值
	 */
	public static float calcY(float k,float X1,float Y1,float x){
		float y = -k*(x-X1)*(x-X1)+Y1;
		return y;
	}

	public static float calcSlope(float k,float X1,float x){
		// Derivative of the curve. With k=1 and X1=1, x=0 gives a slope of 2.
		float scope = -2f*k*(x - X1);
		return scope;
	}

	public static float calcK(float scope,float x1,float y1,float x2,float y2){
		// The denominator simplifies to (x1-x2)^2. For example, slope 2 through (0,0) and (2,0)
		// gives (4+0)/4 = 1, which matches the vertex example above.
		float k = (-scope*(x1-x2)+(y1-y2))/(2f*(x1-x2)*x1-(x1*x1-x2*x2));
		return k;
	}
	
}
