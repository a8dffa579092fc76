/*
 * Holds one letter placement: its square, its letter and the letter and word multipliers there,
 * plus an optional Tile and a start/end span. The constructor leaves the span at zero and the tile
 * null until setPlacement and setTile are called.
 */
package app.game2;

public class Placement {

    public int row;
    public int column;
    public int endRow;
    public int endCol;
    public int startRow;
    public int startCol;
    public Tile tile = null;
    public int letterMultiplier;
    public int wordMultiplier;
    public char letter;

    public Placement(int row, int column, int letterMultiplier, int wordMultiplier, char letter) {
      this.row = row;
      this.column = column;
      this.letterMultiplier = letterMultiplier;
      this.wordMultiplier = wordMultiplier;
      this.letter = letter;
    }

    public Tile getTile() {
      return tile;
    }

    public void setTile(Tile tile) {
      this.tile = tile;
    }

    public void setPlacement(int startRow, int startCol, int endRow, int endCol) {
      this.startRow = startRow;
      this.startCol = startCol;
      this.endRow = endRow;
      this.endCol = endCol;
    }
  }
