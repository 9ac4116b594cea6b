/*
 * A RelativeLayout that, from its current transform, computes where its four corners land in the
 * parent's coordinates. It also computes a second "back" set of corners, pushed out by the depth
 * according to rotationX and rotationY, and a shadow quad that is enlarged by a margin and offset
 * by the custom elevation. calculateBounds fills all three sets and must run before the getters or
 * drawShadow give current values. drawShadow then warps a drawable onto the shadow quad. Edge
 * color, circle flag, depth (default 2dp) and shadow elevation come from DepthView attributes, and
 * setting depth or elevation casts the parent to View and invalidates it.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvavo.s.walkingpadandroid.R;

public class DepthLayout extends RelativeLayout
{

	
	private boolean isCircle=false;
	public DepthLayout(Context context)
	{
		super(context);
		initAttributes(null);
	}

    public DepthLayout(Context context, AttributeSet attributeSet)
	{
        super(context,attributeSet);
        initAttributes(attributeSet);
	}
	
    public DepthLayout(Context context, AttributeSet attributeSet, int defStyle)
	{
        super(context,attributeSet,defStyle);
        initAttributes(attributeSet);
	}

    /**
     * White, anti-aliased paint exposed through getEdgePaint; the edgeColor attribute overrides
     * its color.
     */
    Paint edgePaint=new Paint();
    private float depth;
    
    /**
     * Mapped front corners from the previous calculateBounds call, in the view's own coordinates,
     * used to detect movement; starts as all zeros.
     */
    float[] lastBounds=new float[8];

	private void initAttributes(AttributeSet attributes)
	{
		edgePaint.setColor(0xffffffff);
		edgePaint.setAntiAlias(true);
        if(attributes!=null)
        {
            TypedArray typedArray=getContext().obtainStyledAttributes(attributes, R.styleable.DepthView);
            edgePaint.setColor(typedArray.getInt(R.styleable.DepthView_edgeColor, 0xffffffff));
			setIsCircle(typedArray.getBoolean(R.styleable.DepthView_isCircle,false));
			// Without the attribute, depth is 2dp, e.g. 4px at density 2, the same default the
			// no-attribute branch uses.
			depth=typedArray.getDimension(R.styleable.DepthView_depth, getResources().getDisplayMetrics().density * 2);
			customShadowElevation=typedArray.getDimension(R.styleable.DepthView_customShadowElevation, 0);
			typedArray.recycle();
        }

        else
        {
            edgePaint.setColor(0xffffffff);
			depth = getResources().getDisplayMetrics().density * 2;
        }
	}


	PointF topLeft=new PointF(0,0);
	PointF topRight=new PointF(0,0);
	PointF bottomLeft=new PointF(0,0);
	PointF bottomRight=new PointF(0,0);

	PointF topLeftBack=new PointF(0,0);
	PointF topRightBack=new PointF(0,0);
	PointF bottomLeftBack=new PointF(0,0);
	PointF bottomRightBack=new PointF(0,0);

	/**
	 * Compares all eight coordinates with exact float equality and stops at the first difference.
	 */
	boolean boundsChanged(float[] bounds)
	{
        boolean changed=false;
        for (int i=0;i<8;i++)
        {
            if(bounds[i]!=lastBounds[i])
            {
                changed=true;
                break;
            }
        }
		return changed;
    }

	@Override
	public boolean hasOverlappingRendering()
	{
		// Returning false tells the framework this layout need not be drawn into an offscreen
		// buffer when alpha is applied.
		return false;
	}

	public boolean calculateBounds()
	{
		float[] bounds=new float[8];
		// Corners are x,y pairs in the order TL, TR, BL, BR; the back corners use the same order.
		float[] corners=new float[]{0,0,getWidth(),0,0,getHeight(),getWidth(),getHeight()};
		Matrix matrix=getMatrix();
		matrix.mapPoints(bounds,corners);
		// mapPoints gives positions relative to the view's own left and top, so adding getLeft and
		// getTop moves them into the parent's coordinates.
		topLeft.x=bounds[0]+getLeft();
		topLeft.y=bounds[1]+getTop();
		topRight.x=bounds[2]+getLeft();
		topRight.y=bounds[3]+getTop();
		bottomLeft.x=bounds[4]+getLeft();
		bottomLeft.y=bounds[5]+getTop();
		bottomRight.x=bounds[6]+getLeft();
		bottomRight.y=bounds[7]+getTop();
		// Only the front corners decide the returned flag; the new array then replaces lastBounds
		// for the next comparison.
		boolean changed=boundsChanged(bounds);
		lastBounds=bounds;
		float rotationXFactor=getRotationX()/90;
		float rotationYFactor=getRotationY()/90;
		// The back face shifts by depth times rotation/90: rotationY 45 with depth 4 gives x −2,
		// and rotationX 90 gives y +4. The translate is applied after the view's transform, so it
		// is in parent-space pixels.
		matrix.postTranslate(-rotationYFactor*getDepth(),rotationXFactor*getDepth());
		float[] backBounds=new float[8];
		float[] backCorners=new float[]{0,0,getWidth(),0,0,getHeight(),getWidth(),getHeight()};
		matrix.mapPoints(backBounds,backCorners);
		topLeftBack.x=backBounds[0]+getLeft();
		topLeftBack.y=backBounds[1]+getTop();
		topRightBack.x=backBounds[2]+getLeft();
		topRightBack.y=backBounds[3]+getTop();
		bottomLeftBack.x=backBounds[4]+getLeft();
		bottomLeftBack.y=backBounds[5]+getTop();
		bottomRightBack.x=backBounds[6]+getLeft();
		bottomRightBack.y=backBounds[7]+getTop();
		// The shadow quad is recomputed on every call, even when the front corners have not moved.
		customShadow.calculateBounds(this);
		return changed;
	}


	public Paint getEdgePaint()
	{
		return edgePaint;
	}

	public void setEdgePaint(Paint p)
	{
		this.edgePaint=p;
	}

	public boolean isCircle()
	{
		return isCircle;
	}

	public void setIsCircle(boolean isCircle)
	{
		this.isCircle=isCircle;
	}

	float customShadowElevation;
	
	public float getCustomShadowElevation()
	{
		return customShadowElevation;
	}

	public void setCustomShadowElevation(float cse)
	{
		customShadowElevation=cse;
		((View)getParent()).invalidate();
	}
	
	public PointF getTopLeft()
	{
		return topLeft;
	}

	public PointF getTopRight()
	{
		return topRight;
	}

	public PointF getBottomLeft()
	{
		return bottomLeft;
	}

	public PointF getBottomRight()
	{
		return bottomRight;
	}

	public PointF getTopLeftBack()
	{
		return topLeftBack;
	}

	public PointF getTopRightBack()
	{
		return topRightBack;
	}

	public PointF getBottomLeftBack()
	{
		return bottomLeftBack;
	}

	public PointF getBottomRightBack()
	{
		return bottomRightBack;
	}

	public float getDepth()
	{
		return depth;
	}
	
	public void setDepth(float depth)
	{
		this.depth=depth;
		((View)getParent()).invalidate();
	}
	
	private DepthShadow customShadow=new DepthShadow();
	public DepthShadow getCustomShadow()
	{
		return customShadow;
	}
	
	/**
	 * Holds the shadow quad; its corners use the outer layout's matrix and its
	 * customShadowElevation.
	 */
	class DepthShadow
	{
        PointF topLeft=new PointF(0,0);
        PointF topRight=new PointF(0,0);
        PointF bottomLeft=new PointF(0,0);
        PointF bottomRight=new PointF(0,0);
		int shadowMargin;
	    public boolean calculateBounds(DepthLayout layout)
	    {
	        float[] bounds=new float[8];
            float density=DepthLayout.this.getResources().getDisplayMetrics().density;
			float elevation=customShadowElevation;
			float x=customShadowElevation/5;
            // The margin grows the rectangle on each side: density 2 and elevation 20 give
            // (int)(20 + 5) = 25px.
            shadowMargin=(int)(density*10+customShadowElevation/4);
            float[] corners=new float[]{-shadowMargin,-shadowMargin,layout.getWidth()+shadowMargin,-shadowMargin,-shadowMargin,layout.getHeight()+shadowMargin,layout.getWidth()+shadowMargin,layout.getHeight()+shadowMargin};
            DepthLayout.this.getMatrix().mapPoints(bounds,corners);
            // The shadow shifts right by elevation/5 and down by the full elevation: elevation 20
            // moves it 4px right and 20px down.
            topLeft.x=bounds[0]+layout.getLeft()+x;
            topLeft.y=bounds[1]+layout.getTop()+elevation;
            topRight.x=bounds[2]+layout.getLeft()+x;
            topRight.y=bounds[3]+layout.getTop()+elevation;
            bottomLeft.x=bounds[4]+layout.getLeft()+x;
            bottomLeft.y=bounds[5]+layout.getTop()+elevation;
            bottomRight.x=bounds[6]+layout.getLeft()+x;
            bottomRight.y=bounds[7]+layout.getTop()+elevation;
            // This method returns false in every case, so callers get no change signal from the
            // shadow.
            return false;
	    }
        Matrix matrix=new Matrix();
	    public void drawShadow(Canvas canvas, DepthLayout layout, Drawable drawable)
	    {
		    // Relies on calculateBounds having set shadowMargin and the corner points for the
		    // current frame.
		    drawable.setBounds(-shadowMargin,-shadowMargin,layout.getWidth()+shadowMargin,layout.getHeight()+shadowMargin);
            // These points run clockwise (TL, TR, BR, BL), and shadowCorners lists the same order,
            // so corresponding corners pair up. Four pairs give a full perspective mapping.
            float[] corners=new float[]{0,0,layout.getWidth(),0,layout.getWidth(),layout.getHeight(),0,layout.getHeight()};
            float[] shadowCorners=new float[]{topLeft.x,topLeft.y,topRight.x,topRight.y,bottomRight.x,bottomRight.y,bottomLeft.x,bottomLeft.y};
			// The save/restore keeps the perspective matrix from affecting anything drawn after
			// the shadow.
			int saveCount=canvas.save();
            // The point count is the number of pairs: 8 >> 1 = 4.
            matrix.setPolyToPoly(corners,0,shadowCorners,0,corners.length>>1);
            canvas.concat(matrix);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
    
	    }

	}

}
