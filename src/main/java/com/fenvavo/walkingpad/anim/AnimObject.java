package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Base object whose draw and logic do nothing. The scene size is captured at construction and
 * changes only through onSizeChange.
 */
public class AnimObject
{

    private boolean needDraw = true;

    private Context context = null;

    private View rootAnimView = null;
    private int animSceneWidth = 0;
    private int animSceneHeight = 0;
    /**
     * Null until setParent is called.
     */
    private AnimObjectGroup parent = null;

    /**
     * Constructor.
     */
    public AnimObject(View rootAnimView, Context context)
    {
        this.rootAnimView = rootAnimView;
        this.context = context;
        // rootAnimView must implement AnimScene, or the cast throws ClassCastException. Objects
        // created before the scene has a size start at 0x0.
        this.animSceneWidth = ((AnimScene)rootAnimView).getAnimSceneWidth();
        this.animSceneHeight = ((AnimScene)rootAnimView).getAnimSceneHeight();

    }


    /**
     * Draw method to be overridden by subclasses.
     */
    public void draw(Canvas canvas, int sceneWidth, int sceneHeight)
    { }


    /**
     * Returns the scene height.
     */
    public int getAnimSceneHeight()
    {
        return animSceneHeight;
    }

    /**
     * Returns the scene width.
     */
    public int getAnimSceneWidth()
    {
        return animSceneWidth;
    }

    /**
     * Returns the context.
     */
    public Context getContext()
    {
        return context;
    }


    /**
     * Returns the parent group.
     */
    public AnimObjectGroup getParent()
    {
        return parent;
    }

    public View getRootAnimView()
    {
        return rootAnimView;
    }

    /**
     * Returns whether the object needs to be drawn.
     */
    public boolean isNeedDraw()
    {
        return needDraw;
    }

    public void logic(long animTime,long deltaTime)
    {

    }

    public void onSizeChange(int w, int h)
    {
        animSceneWidth = w;
        animSceneHeight = h;
    }


    /**
     * Sets whether the object needs to be drawn.
     */
    public void setIsNeedDraw(boolean needDraw)
    {
        this.needDraw = needDraw;
    }

    /**
     * Sets the parent group.
     */
    public void setParent(AnimObjectGroup parent)
    {
        this.parent = parent;
    }



}
