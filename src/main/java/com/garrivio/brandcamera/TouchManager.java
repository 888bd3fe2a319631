/*
 * Tracks pointer positions from each MotionEvent passed to update, holding a current and a
 * previous point in each pointer slot. moveDelta, getVector and getPreviousVector work out offsets
 * from those pairs. Slots beyond the event's pointer count are cleared, and an empty slot reads as
 * a zero vector.
 */
package com.garrivio.brandcamera;

import android.view.MotionEvent;

/**
 * Keeps the current and previous position of up to maxNumberOfPointers fingers.
 */
public class TouchManager {
	private final int maxNumberOfPointers;
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;

	public TouchManager(int maxNumberOfPointers) {
		this.maxNumberOfPointers = maxNumberOfPointers;
		points = new Vector2D[maxNumberOfPointers];
		previousPoints = new Vector2D[maxNumberOfPointers];
	}

	public int getPressCount() {
		int count = 0;
		for (Vector2D point : points)
			if (point != null)
				count++;
		return count;
	}

	public Vector2D getPoint(int index) {
		// A fresh zero vector stands in for an untracked pointer, so callers never get null.
		return points[index] != null ? points[index] : new Vector2D();
	}

	public Vector2D getPreviousPoint(int index) {
		return previousPoints[index] != null ? previousPoints[index] : new Vector2D();
	}

	public Vector2D moveDelta(int index) {
		if (points[index] == null || previousPoints[index] == null)
			return new Vector2D();
		return Vector2D.subtract(points[index], previousPoints[index]);
	}

	public Vector2D getVector(int indexA, int indexB) {
		// The vector points from A to B. With A at (100,200) and B at (160,120), the result is
		// (60,-80), of length 100.
		return Vector2D.subtract(getPoint(indexB), getPoint(indexA));
	}

	public Vector2D getPreviousVector(int indexA, int indexB) {
		return Vector2D.subtract(getPreviousPoint(indexB), getPreviousPoint(indexA));
	}

	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		// Lifting the last finger, or a cancel, clears every slot, so the next gesture starts with
		// no previous positions.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < maxNumberOfPointers; i++)
				points[i] = previousPoints[i] = null;
			return;
		}
		for (int i = 0; i < maxNumberOfPointers; i++) {
			if (i < event.getPointerCount()) {
				Vector2D point = new Vector2D(event.getX(i), event.getY(i));
				// Only a move keeps the old point as the previous one. Any other action sets
				// previous equal to current, so moveDelta gives zero for a finger that has just
				// landed.
				previousPoints[i] = (action == MotionEvent.ACTION_MOVE && points[i] != null) ? points[i] : point;
				points[i] = point;
			} else {
				points[i] = previousPoints[i] = null;
			}
		}
		// The lifted pointer is still counted in this event, so its slot is cleared after the loop
		// has filled it.
		if (action == MotionEvent.ACTION_POINTER_UP)
			points[event.getActionIndex()] = previousPoints[event.getActionIndex()] = null;
	}
}
