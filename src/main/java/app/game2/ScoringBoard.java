/*
 * Turns text specs into a 15×15 grid of premium labels and a letter-to-points table, and answers
 * point lookups for letters, tile views and cells. The constructor only stores the layout and
 * premium spec, using built-in defaults on null. setLanguage picks the points spec and builds both
 * tables, so it must run before any lookup, which would otherwise find letterPoints null.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;

import java.util.Comparator;
import java.util.Vector;

public class ScoringBoard {
  
    public String[][] board = null;
    public String[][] premiumSquares = null;
    public String[][] letterPoints =null;
    public String boardLayout = null;
    public String premiumSpec = null;
    public String letterPointSpec = null;
    MainActivity activity;
    
    
    public ScoringBoard(MainActivity activity,String bLayout, String spec) {
      this.activity = activity;
      if (bLayout == null)
        boardLayout = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWLWWWLWWWLWRWWWWWWPWWWWWWRWLWWWLWWWLWWWLWWWBWWWLWLWWWBWWWWWPWWWWWWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
      else
        boardLayout = new String(bLayout);
      if (spec == null)
        premiumSpec = "P,2W|L,2L|B,3L|R,3W|G,4W|W, ";
      else
        premiumSpec = new String(spec);
    }
  
    /**
     * Orders tiles by ascending points.
     */
    public class ByGComparator implements Comparator<Tile> {
      @Override
      public int compare(Tile o1, Tile o2) {
        Integer p1 = new Integer(o1.points);
        Integer p2 = new Integer(o2.points);
        return p1.compareTo(p2);
      }

    }
    /**
     * Orders tiles by ascending row.
     */
    public class ByHComparator implements Comparator<Tile> {
      @Override
      public int compare(Tile o1, Tile o2) {
        Integer h1 = new Integer(o1.row);
        Integer h2 = new Integer(o2.row);
        return h1.compareTo(h2);
      }
    }
    
    /**
     * Compares each neighbouring pair, so it is true only when every row matches; empty and
     * single-tile vectors give true.
     */
    public boolean allShareRow(Vector<Tile> V) {
      boolean b = true;
      for (int i = 1; i < V.size(); i++) {
        Tile left = V.elementAt(i - 1);
        Tile rt = V.elementAt(i);
        if (left.row != rt.row) {
          b = false;
          break;
        }
      }
      return b;
    }

    /**
     * Compares the points field of neighbouring tiles; true when all are equal, and for empty or
     * single-tile vectors.
     */
    public boolean allShareColumn(Vector<Tile> V) {
      boolean b = true;
      for (int i = 1; i < V.size(); i++) {
        Tile left = V.elementAt(i - 1);
        Tile rt = V.elementAt(i);
        if (left.points != rt.points) {
          b = false;
          break;
        }
      }
      return b;
    }

    /**
     * Uppercase letters index A=0 through Z=25, and '*' maps to 26, the spec's first lowercase
     * entry: 'C' gives C,4 so 4, and '*' gives a,0 so 0.
     */
    public int getLetterPoints(char ch) {
      int index = 0;
      if (ch == '*')
        index = 26;
      else
        index = (int)ch - (int)'A';
      return Integer.parseInt(letterPoints[index][1]);
    }
    
    
    /**
     * Same indexing as getLetterPoints, keyed on the tile view's letter.
     */
    public int getTileValue(TileView ptr) {
      int index = 0;
      if (ptr.letter == '*')
        index = 26;
      else
        index = (int)ptr.letter - (int)'A';
      return Integer.parseInt(letterPoints[index][1]);
    }
    
    /**
     * Same indexing again, keyed on the cell's letter.
     */
    public int getCellValue(TileView2 cell) {
      int index = 0;
      if (cell.letter == '*')
        index = 26;
      else
        index = (int)cell.letter - (int)'A';
      return Integer.parseInt(letterPoints[index][1]);
    }
    
    /**
     * Each layout character is matched to the first field of a premium tuple: 'P' becomes 2W, and
     * W's value is a single space, stored as 1L. The layout is read row-major at i*15+j and needs
     * 225 characters; a character with no tuple leaves its square null.
     */
    public void buildBoard() {
      String[] tuples = premiumSpec.split("\\|");
      premiumSquares = new String[tuples.length][2];
      for (int i = 0; i < tuples.length; i++) {
        String[] pair = tuples[i].split(",");
        for (int j = 0; j < pair.length; j++) {
          premiumSquares[i][j] = pair[j];
        }
      }
      board = new String[15][15];
      for (int i = 0; i < 15; i++) {
        for (int j = 0; j < 15; j++) {
          char ch = boardLayout.charAt(i*15+j);
          for (int k = 0; k < tuples.length; k++) {
            if (ch == premiumSquares[k][0].charAt(0)) {
              if (premiumSquares[k][1].charAt(0)==' ')
                board[i][j]="1L";
              else
                board[i][j]=premiumSquares[k][1];
              break;
            }
          }
        }
      }
    }
    
    public void buildLetterPoints() {
      String[] tuples = letterPointSpec.split("\\|");
      letterPoints = new String[tuples.length][2];
      for (int i = 0; i < tuples.length; i++) {
        String[] pair = tuples[i].split(",");
        for (int j = 0; j < pair.length; j++) {
          letterPoints[i][j] = pair[j];
        }
      }
    }

    /**
     * IT and FR match case-insensitively and any other code gets the default table; each call
     * rebuilds both the board and the points.
     */
    public void setLanguage(String language){
      if (language.equalsIgnoreCase("IT")) {
        letterPointSpec = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,10|K,6|L,1|M,4|N,1|O,1|P,4|Q,12|R,1|S,1|T,2|U,1|V,5|W,5|X,10|Y,5|Z,12|"+
        "a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0"; 
      }else if(language.equalsIgnoreCase("FR")){
        letterPointSpec = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,10|K,12|L,1|M,2|N,1|O,1|P,3|Q,8|R,1|S,1|T,1|U,1|V,5|W,12|X,12|Y,12|Z,12|"+
        "a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0"; 
      }else{
        letterPointSpec = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,8|K,6|L,1|M,4|N,1|O,1|P,4|Q,12|R,1|S,1|T,2|U,1|V,5|W,5|X,8|Y,5|Z,12|"+
        "a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0"; 
      }
      buildBoard();
      buildLetterPoints();
    }
 
}
