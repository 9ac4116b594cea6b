package com.fenvavo.walkingpad.anim;

/**
 * Manages timing for animations.
 */
public class AnimTimer
{
private long animTime=0;
private long deltaTime=0;

private long lastFrameTime=0;

/**
 * Returns the current animation time.
 */
public long getAnimTime()
{
	return animTime;
}

/**
 * Returns the time delta between frames.
 */
public long getDeltaTime()
{
	return deltaTime;
}



/**
 * Starts the animation timer.
 */
public void start()
{
	// Resets only the frame clock. animTime keeps its total, so a gap before start is not counted.
	lastFrameTime=System.currentTimeMillis();
}

/**
 * Updates timing for the current frame.
 */
public void updateFrame()
{
	long nowTime=System.currentTimeMillis();
	// Wall-clock based; the delta is the time since the previous updateFrame or start.
	deltaTime=nowTime-lastFrameTime;
	animTime+=deltaTime;
	lastFrameTime=nowTime;
}

}
