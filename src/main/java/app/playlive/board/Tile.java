/*
 * A letter tile. The five-argument constructor works out blank status from the letter, while the
 * other constructor and update take the blank flag and represented letter directly. In all three,
 * the argument named selected sets locked; the selected field itself keeps its default of false.
 */
package app.playlive.board;

public class Tile {
	public char letter; // the tile's face value
	public char representedLetter; // only used by blank tiles
	public boolean isBlank;
	/**
	 * ScoreCalculator treats unlocked tiles as newly placed and applies square multipliers and the
	 * 7- or 8-tile bonus only to them.
	 */
	public boolean locked;
	public boolean selected = false;
	public boolean validated;
	public int slot;

	public Tile(char letter, int slot, int position, boolean selected, boolean validated) {
		locked = selected;
		this.validated = validated;
		this.position = position;
		this.slot = slot;
		this.letter = letter;
		// For example, Tile('e', ...) gives letter '*', representedLetter 'e' and isBlank true; a
		// non-letter such as '?' keeps letter '?', is blank, and leaves representedLetter as '\0'.
		if(!Character.isLetter(letter)){
			this.isBlank = true;
		}
		else{
			//if the tile is filled with lower case letter then its a blanktile and the 
			//lowercase letter is the representation
			if(Character.isLowerCase(this.letter)){
				this.representedLetter = this.letter;
				this.letter = '*';
				isBlank = true;
			}
			else
				isBlank = false;
		}
	}
	public void update(char letter, int slot, int position, boolean selected, boolean validated, char representedAlphabet, boolean blank) {
		locked = selected;
		this.validated = validated;
		this.position = position;
		this.slot = slot;
		this.letter = letter;
		this.representedLetter = representedAlphabet;
		if(blank){
			this.isBlank = true;
		}				
		else
			this.isBlank = false;
	}
	public Tile(char letter, int slot, int position, boolean selected, boolean validated, char representedAlphabet, boolean blank) {
		locked = selected;
		this.validated = validated;
		this.position = position;
		this.slot = slot;
		this.letter = letter;
		this.representedLetter = representedAlphabet;
		if(blank){
			this.isBlank = true;
		}				
		else
			this.isBlank = false;
	}
	public int position;
	
	
}
