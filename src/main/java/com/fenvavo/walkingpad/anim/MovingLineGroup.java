/*
 * Runs three MovingLines as a relay. They start offset by a full, a half and no scene height.
 * logic cycles through phases 3, 1 and 2, and in each phase it restarts the next line from above
 * the top once the previous line reaches y 0, handing it the next queued number. pendingNums is a
 * static queue shared by every group.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

public class MovingLineGroup extends AnimObjectGroup{

	/**
	 * Filled from outside; fillLineNum takes numbers from the head.
	 */
	public static CopyOnWriteArrayList<String> pendingNums = new CopyOnWriteArrayList<>();
	private int phase = 0;
	private int animTime;

	
	private MovingLine lineOne;
	private MovingLine lineTwo;
	private MovingLine lineThree;
	private View view;
	private Context context;

	public MovingLineGroup(View view, Context context) {

		super(view,  context);
		this.view = view;
		this.context = context;
		if (getAnimSceneWidth() != 0 && getAnimSceneHeight() != 0) {
			initLines();
		}
	}

	private void initLines() {

		lineOne = new MovingLine(view,context);
		lineOne.setDeltaY(getAnimSceneHeight());
		addAnimObject(lineOne);
		
		lineTwo = new MovingLine(view,context);
		lineTwo.setDeltaY(getAnimSceneHeight()/2);
		addAnimObject(lineTwo);
		
		lineThree = new MovingLine(view,context);
		lineThree.setDeltaY(0f);
		addAnimObject(lineThree);
		
		// Phase 3 waits on lineThree, so lineOne is the first line restarted.
		phase = 3;
	}

	private void fillLineNum(MovingLine line) {
		// An empty queue gives an unnumbered line; a null head is left in place and the line keeps
		// its previous number.
		if (pendingNums.size()>0) {
			String num = pendingNums.get(0);
			if (num != null) {
				line.setNum(num);
				// remove(Object) drops the first equal entry, which is the head just read.
				pendingNums.remove(num);
			}
		}else{
			line.setNum("");
		}
	}

	public void clearNum() {
		pendingNums.clear();
		// Every child is cast to MovingLine, so the group must hold only MovingLines.
		for (AnimObject ao:getAnimObjects()) {
			((MovingLine)ao).clearNum();
		}
	}
	
	@Override
	public void logic(long currentTime, long deltaTime) {
		switch (phase) {
		case 1:
			if (lineOne != null && lineOne.getY() >= 0) {
				// A missing line is created and given the group's animTime; an existing one is
				// restarted.
				if (lineTwo == null) {
					lineTwo = new MovingLine(view,context);
					addAnimObject(lineTwo);
					lineTwo.setAnimTime(animTime);
				}
				else{
					lineTwo.restart();
				}
				fillLineNum(lineTwo);
				phase ++;
			}
			break;
		case 2:
			if (lineTwo != null && lineTwo.getY() >= 0) {
				if (lineThree == null) {
					lineThree = new MovingLine(view,context);
					addAnimObject(lineThree);
					lineThree.setAnimTime(animTime);
				}
				else{
					lineThree.restart();
				}
				fillLineNum(lineThree);
				phase ++;
			}			
			break;
		case 3:
			if (lineThree != null && lineThree.getY() >= 0) {
				lineOne.restart();
				fillLineNum(lineOne);
				phase = 1;
			}			
			break;
		default:
			break;
		}
		// Children move after the phase check, so a restart already applies to this frame's
		// movement.
		super.logic(currentTime, deltaTime);
	}

	/**
	 * Stored for lines created later and pushed to every current child, each cast to MovingLine.
	 */
	public void setAnimTime(int animTime) {
		this.animTime = animTime;
		for (AnimObject ao:getAnimObjects()) {
			((MovingLine) ao).setAnimTime(animTime);
		}
	}
}
