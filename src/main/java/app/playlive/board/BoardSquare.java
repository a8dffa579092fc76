/*
 * Describes one board cell: the rectangle it is drawn in, a separate touch hit rectangle, its
 * letter and the Tile on it, which is null when the cell is empty. The hit bounds stay 0 until
 * setHitBounds is called.
 */
package app.playlive.board;

public class BoardSquare {
	
	public int left, top, right, bottom;
	
	public int hitLeft, hitTop, hitRight, hitBottom;
		
	public char letter;

	
	public Tile tile = null; // set if there is a tile on this square
	
	
	public BoardSquare(int left, int top, int right, int bottom, char letter) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.letter = letter;
	}

    public Tile getTile() {
        return tile;
    }

    public void setTile(Tile tile) {
        this.tile = tile;
    }

    public void setHitBounds(int left, int top, int right, int bottom){
		this.hitLeft = left;
		this.hitTop = top;
		this.hitRight = right;
		this.hitBottom = bottom;
	}
}
