/*
 * Stores a rectangle as four corner points derived from origin, width and height.
 */
package airborne;

class Rect { // standard rectangle.
	Point topLeft, topRight, bottomLeft, bottomRight;
	Rect(int x0, int y0, int w, int h) {
		topLeft = new Point(0, 0);
		bottomRight = new Point(0, 0);
		topRight = new Point(0, 0);
		bottomLeft = new Point(0, 0);
		// For Rect(10, 20, 30, 40): topRight is (40, 20), bottomLeft is (10, 60), width() is 30
		// and height() is 40.
		topLeft.x = x0;
		topLeft.y = y0;
		bottomRight.x = x0 + w;
		bottomRight.y = y0 + h;
		topRight.x = x0 + w;
		topRight.y = y0;
		bottomLeft.x = x0;
		bottomLeft.y = y0 + h;
	}

	/**
	 * Copies coordinates into this rectangle's own points, so no Point objects are shared with r.
	 */
	void copyFrom(Rect r) {
		bottomRight.x = r.bottomRight.x;
		bottomRight.y = r.bottomRight.y;
		topLeft.x = r.topLeft.x;
		topLeft.y = r.topLeft.y;
		topRight.x = r.topRight.x;
		topRight.y = r.topRight.y;
		bottomLeft.x = r.bottomLeft.x;
		bottomLeft.y = r.bottomLeft.y;
	}

	int width() {
		return topRight.x - topLeft.x;
	}
	int height() {
		return bottomLeft.y - topLeft.y;
	}

}
