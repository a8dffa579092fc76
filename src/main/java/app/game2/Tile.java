package app.game2;

public class Tile {
  public char letter;
  public char originalLetter;
  public int row;
  public int points;
  public boolean isHorizontal;
  public boolean isVertical;
  public boolean isBlank;
  /**
   * Starts false; no constructor or update here sets it.
   */
  public boolean used = false;

  public Tile(char letter, int points, int hrank, boolean isHorizontal, boolean isVertical) {
    this.isHorizontal = isHorizontal;
    this.isVertical = isVertical;
    row = hrank;
    this.points = points;
    this.letter = letter;
    if (!Character.isLetter(this.letter))
      isBlank = true;
    else if (Character.isLowerCase(this.letter)) {
      originalLetter = this.letter;
      this.letter = '*';
      isBlank = true;
    } else
      isBlank = false;
  }

  public void update(char letter, int points, int hrank, boolean isHorizontal, boolean isVertical,
      char org, boolean blk) {
    this.isHorizontal = isHorizontal;
    this.isVertical = isVertical;
    row = hrank;
    this.points = points;
    this.letter = letter;
    this.originalLetter = org;
    if (blk)
      isBlank = true;
    else
      isBlank = false;
  }

  public Tile(char letter, int points, int hrank, boolean isHorizontal, boolean isVertical,
      char org, boolean blk) {
    this.isHorizontal = isHorizontal;
    this.isVertical = isVertical;
    row = hrank;
    this.points = points;
    this.letter = letter;
    this.originalLetter = org;
    if (blk)
      isBlank = true;
    else
      isBlank = false;
  }
}
