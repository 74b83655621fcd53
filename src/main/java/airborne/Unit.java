/*
 * Holds one unit's type, team, pixel and grid position, combat numbers and animation data as
 * public fields, with defaults set by the constructor.
 */
package airborne;

public class Unit{
	public static final byte TYPE_MACHINE_GUNNER=0;
	public static final byte TYPE_INFANTRY=1;
	public static final byte TYPE_JEEP=2;
	public static final byte TYPE_ARTILLERY=3;
	public static final byte TYPE_ENEMY_MACHINE_GUNNER=4;
	public static final byte TYPE_ENEMY_INFANTRY=5;
	public static String[] unitNames={"机枪兵","步兵","吉普车","炮兵","机枪兵","步兵","坦克","战车"};
	public short pixelX,pixelY,gridX,gridY;
	public byte unitType,status,targetId,team;
	public short ammo,health,armor,cooldown,range;
	public byte[] frames,frameDelays;
	public byte layer;
	
	public Unit(int unitType, int posX, int posY) {
		this.pixelX=(short)posX;
		this.pixelY=(short)posY;
		// grid cells are 34 pixels wide
		gridX=(short)(pixelX/34);
		// Integer division gives the cell index; for example, pixelY 100 gives gridY 2.
		gridY=(short)(pixelY/34);
		this.unitType=(byte)unitType;
		status=0;
		
		// Types 4 and up are the enemy's: team 0 is the player and 1 the enemy.
		if(this.unitType>3)
			team=1;
		else
			team=0;
		
		// Every new unit starts with range 3, targetId -1 and cooldown 10.
		range=3;
		targetId=-1;
		cooldown=10;
		
		layer=2;
	}
	
}
