/*
 * Contract for a surface that hosts animation groups, reports its size and runs frames.
 */
package com.fenvavo.walkingpad.anim;

public interface AnimScene {

	void addAnimObjectGroup(AnimObjectGroup group);
	
	void removeAnimObjectGroup(AnimObjectGroup group);
	
	int getAnimSceneWidth();
	
	int getAnimSceneHeight();
	
	void start();

	void stop();

	void setFtp(int fps);
	
}
