/*
 * Drives a list of animation groups from a FrameTicker bound to the main looper. Each
 * onUpdateFrame callback posts an invalidate. Each onDraw runs logic on every group, then draws
 * every group, then advances the ticker and the AnimTimer. Animation begins only after the first
 * size change, and stops when the window is hidden or the view is detached.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnimView extends View implements FrameTicker.FrameListener, AnimScene
{
	protected boolean sized=false;
	protected int sceneWidth=0;
	protected int sceneHeight=0;
	protected List<AnimObjectGroup> animObjects=null;
    protected FrameTicker frameTicker=null;
    protected AnimTimer animTimer=null;

    public AnimView(Context context)
	{
		super(context);
		init();
	}
	
	public AnimView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * Initializes the AnimView object.
	 */
	protected void init()
	{
		this.frameTicker=new FrameTicker(this,Looper.getMainLooper());
		animObjects=new ArrayList<AnimObjectGroup>();
		animTimer=new AnimTimer();
	}

	@Override
	public void addAnimObjectGroup(AnimObjectGroup ao)
	{
		this.animObjects.add(ao);
	}



	@Override
	public int getAnimSceneHeight()
	{
		return sceneHeight;
	}

	@Override
	public int getAnimSceneWidth()
	{
		return sceneWidth;
	}
	
	public boolean isAnimShow()
	{
		return frameTicker.isAnimStart();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stop();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for(int i=0;i<animObjects.size();i++)
		{
			// All groups update before any group draws, so every group draws from this frame's
			// state. The times passed here come from the previous AnimTimer.updateFrame call.
			this.animObjects.get(i).logic(animTimer.getAnimTime(),animTimer.getDeltaTime());
		}
		for(int i=0;i<animObjects.size();i++)
		{
			this.animObjects.get(i).draw(canvas,sceneWidth,sceneHeight);
		}
		// The ticker and timer advance after drawing, so the delta measured here reaches logic on
		// the next frame.
		frameTicker.updateFrame();
		animTimer.updateFrame();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// sized lets a later VISIBLE event restart the animation only once real dimensions exist,
		// since the groups are told the scene size here.
		sized=true;
		sceneWidth=w;
		sceneHeight=h;
		for(int i=0;i<this.animObjects.size();i++)
		{
			this.animObjects.get(i).onSizeChange(w,h);
		}
		start();
	}

	@Override
	public void onUpdateFrame()
	{
	    postInvalidate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		
		if(visibility==View.VISIBLE)
		{
			// start also resets AnimTimer's last frame time, so the time spent hidden is not
			// counted into the next delta.
			if(sized)
				start();
		}
		else
		{
			stop();
		}
	}

	@Override
	public void removeAnimObjectGroup(AnimObjectGroup ao)
	{
		this.animObjects.remove(ao);
	}


	@Override
	public void setFtp(int fps)
	{
		frameTicker.setFps(fps);
	}

	/**
	 * Starts the animation.
	 */
	@Override
	public void start()
	{
		frameTicker.start();
		animTimer.start();
	}

	@Override
	public void stop()
	{
		frameTicker.stop();
	}
	

}
