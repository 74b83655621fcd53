/*
 * Per-unit state; stage starts at 1 and both target ids at -1.
 */
package airborne;

public class UnitData {
	public short kind;
	public short stage;
	public short targetId;
	public short speed;
	public short ammo;
	public short lastTargetId;

	public UnitData(int kind_) {
		// The byte cast wraps kinds above 127, e.g. 200 becomes -56.
		kind = (byte) kind_;
		stage = 1;
		targetId = -1;
		lastTargetId = -1;
	}
}
