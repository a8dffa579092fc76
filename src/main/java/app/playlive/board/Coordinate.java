/*
 * Stores a grid position with an index and matches it against a row and column through the "x|y"
 * key built once in the constructor, with row compared to x; for example, Coordinate(3, 7, 0)
 * matches (3, 7) but not (7, 3).
 */
package app.playlive.board;

public class Coordinate {
	private int x;
	private int y;
	private int index;
	private String key=null;
	
	public Coordinate(int x, int y, int ind) {
		this.x=x;this.y=y;this.index=ind;
		key=x+"|"+y;
	}

	public int getY() {
		return y;
	}

	public int getX() {
		return x;
	}
	
	public int getIndex(){
		return index;
	}
	
	public boolean matches(int row, int col) {
		
		if(key.equalsIgnoreCase(row+"|"+col))
			return true;
		
		return false;
	}
}
