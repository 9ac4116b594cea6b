/*
 * Composite for animation objects. Children are adopted through setParent and kept in insertion
 * order, and every logic, draw and size-change call is forwarded to them in that order, so later
 * children paint over earlier ones.
 */
package com.fenvavo.walkingpad.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a group of animating objects.
 */
public class AnimObjectGroup extends AnimObject {

	protected List<AnimObject> children = null;
	
	public AnimObjectGroup(View view, Context context) {
		super(view, context);
		children = new ArrayList<AnimObject>();
	}
	
	/**
	 * Duplicates are not checked, so adding the same object twice makes it tick and draw twice.
	 */
	public void addAnimObject(AnimObject obj) {
		obj.setParent(this);
		children.add(obj);
	}
	
	/**
	 * Both getters return the live list, not a copy.
	 */
	public List<AnimObject> getAnimObjects(){
		return children;
	}
	
	public List<AnimObject> getmAnimObjects() {
		return children;
	}

	public void removeAnimObject(AnimObject obj) {
		children.remove(obj);
	}
	
	public void removeAllAnimObject() {
		children.clear();
	}
	
	@Override
	public void logic(long currentTime, long deltaTime) {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).logic(currentTime, deltaTime);
		}
	}
	
	@Override
	public void draw(Canvas canvas, int sceneWidth, int sceneHeight) {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).draw(canvas, sceneWidth, sceneHeight);
		}
	}

	@Override
	public void onSizeChange(int newW, int newH) {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).onSizeChange(newW, newH);
		}
	}
}
