/*
 * Mutable integer x, y pair; set overwrites both in place.
 */
package airborne;

class Point {
	int x;
	int y;
	
	Point(int x_, int y_) {
		x = x_;
		y = y_;
	}
	
	void set(int x_, int y_) {
		x = x_;
		y = y_;
	}
}
