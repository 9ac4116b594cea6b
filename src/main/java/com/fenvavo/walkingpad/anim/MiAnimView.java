/*
 * An AnimView that, each time it is sized, installs a MovingLineGroup at 60 fps. It feeds that
 * group numbers through MovingLineGroup's static pendingNums queue and sets the group's timing
 * through setSpeed.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.util.AttributeSet;

public class MiAnimView extends AnimView
{
	private Context context;
	private int baseTime = 2000;
	private MovingLineGroup numberObject;
	private int num = -1;

	public MiAnimView(Context context)
	{
		super(context);
		this.context = context;
	}

	public MiAnimView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	private void setupObjects()
	{
		MovingLineGroup.pendingNums.clear();
		setFtp(60);
		numberObject = new MovingLineGroup(this, context);
		addAnimObjectGroup(numberObject);
	}

	public int getBaseTime()
	{
		return baseTime;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		setupObjects();
	}

	public void setNum(int num)
	{
		// Accepts a number larger than the current one, or any different number while the current
		// one is 0 or less: from −1, 5 is queued, then 3 is ignored and 8 is queued.
		if (this.num != num && (this.num <= 0 || this.num < num))
		{
			this.num = num;
			MovingLineGroup.pendingNums.add(String.valueOf(num));
		}
	}

	public void setSpeed(int speed)
	{
		if (speed > 180)
		{
			speed = 180;
		}
		else if (speed <= 0)
		{
			speed = 1;
		}
		if (numberObject != null)
		{
			// Integer division: speed 60 gives 3*2000 = 6000, speed 100 gives 1*2000, speed 180
			// gives 2000.
			numberObject.setAnimTime((180/speed)*baseTime);
		}
	}

	public void startPlay()
	{
		if (!isAnimShow())
		{
			start();
		}
	}

	@Override
	public void stop()
	{
		// AnimView's visibility and detach handlers call this override, so hiding the view also
		// clears the group's numbers.
		super.stop();
		if (numberObject != null)
		{
			numberObject.clearNum();
		}
	}


}
