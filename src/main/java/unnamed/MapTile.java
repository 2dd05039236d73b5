package unnamed;

/**
 * One tile of a level map: its column, its row (lane 0 to 6), its type (1 to 39) and its state
 * (a breakable marker when negative, else the type of the tile it stands on).
 */
public final class MapTile {
	public int column;
	public int row;
	public int type;
	public int state;

	public MapTile(int column, int row, int type, int state) {
		this.column = column;
		this.row = row;
		this.type = type;
		this.state = state;
	}
}
