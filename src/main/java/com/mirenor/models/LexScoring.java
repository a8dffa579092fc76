/*
 * Builds scoring lookup tables from three descriptor strings: a 15 by 15 grid of square
 * multipliers and a table of points per tile. A built-in default replaces any descriptor passed as
 * null. The constructor sets the strings before calling prepareBoardArray and
 * prepareTileValuesArray, which read them. Helpers check whether placed tiles share a row or
 * column, look up a tile's points, and sort tiles by row or column.
 */
package com.mirenor.models;

import com.mirenor.Mirenor.MainActivity;

import java.lang.reflect.Array;
import java.util.Comparator;
import java.util.Vector;

public class LexScoring {
	MainActivity	__context					= null;
	public String[][]	__lexBoardArr				= null;
	public String[][]	__lexSpSqSymbolArr			= null;
	public String[][]	__lexTileSymbolArr			= null;

	public String	__lexBoardDescriptorStr		= null;
	public String	__lexBoardSpSqValuesStr		= null;
	public String	__lexTileValuesStr			= null;

/**
 * The board descriptor, given or default, needs at least 225 characters, one per square, read row
 * by row.
 */
public LexScoring(MainActivity context,String brddes, String spsqdes, String tval) {
	__context=context;
	if(brddes==null){
		__lexBoardDescriptorStr = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWLWWWLWWWLWRWWWWWWPWWWWWWRWLWWWLWWWLWWWLWWWBWWWLWLWWWBWWWWWPWWWWWWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
	}else{
		__lexBoardDescriptorStr = new String(brddes);
	}
	if(spsqdes==null){
		__lexBoardSpSqValuesStr = "P,2W|L,2L|B,3L|R,3W|G,4W|W, ";
	}else{
		__lexBoardSpSqValuesStr = new String(spsqdes);
	}
	if(tval==null){
		__lexTileValuesStr = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,8|K,6|L,1|M,4|N,1|O,1|P,4|Q,12|R,1|S,1|T,2|U,1|V,5|W,5|X,8|Y,5|Z,12|a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0";
	}else{
		__lexTileValuesStr = new String(tval);
	}
	prepareBoardArray();
	prepareTileValuesArray();
}


		/**
		 * Splits the "symbol,value" pairs on "|". For each of the 225 squares it reads character
		 * i*15+j and stores the value of the first pair whose symbol matches; for example, "P,2W"
		 * puts "2W" on every 'P' square. A blank value, as in "W, ", becomes "1L", and a character
		 * with no pair leaves the square null.
		 */
		public void prepareBoardArray() {
			/*
			 * Format: <spsq letter>,<spsq val>|....
			 */
			String DELIM = "\\|";
			int[] dims = new int[2];
			String[] comp = __lexBoardSpSqValuesStr.split(DELIM);
			dims[0] = comp.length;
			dims[1] = 2;
			__lexSpSqSymbolArr = (String[][]) Array.newInstance(String.class, dims);
			for (int i = 0; i < comp.length; i++) {
				String[] tt = comp[i].split(",");
				for (int p = 0; p < tt.length; p++) {
					__lexSpSqSymbolArr[i][p] = tt[p];
				}
			}
			int boardDims[] = { 15, 15 };

			__lexBoardArr = (String[][]) Array.newInstance(String.class, boardDims);
			for (int i = 0; i < 15; i++) {
				for (int j = 0; j < 15; j++) {
					int index = i * 15 + j;
					char ch = __lexBoardDescriptorStr.charAt(index);
					for (int p = 0; p < comp.length; p++) {
						if (ch == __lexSpSqSymbolArr[p][0].charAt(0)) {
							__lexBoardArr[i][j] = __lexSpSqSymbolArr[p][1].charAt(0) == ' ' ? "1L"
									: __lexSpSqSymbolArr[p][1];
							break;
						} // if ends
					} // for p ends
				} // for j ends
			}

		}

		/**
		 * Builds one [tile, points] row per "|"-separated pair, keeping the input order, which the
		 * two lookups below depend on.
		 */
		public void prepareTileValuesArray() {
			String DELIM = "\\|";
			/*
			 * Format: <tile>,<val>|....
			 */
			int[] dims = new int[2];
			String[] comp = __lexTileValuesStr.split(DELIM);
			dims[0] = comp.length;
			dims[1] = 2;
			__lexTileSymbolArr = (String[][]) Array.newInstance(String.class, dims);
			for (int i = 0; i < comp.length; i++) {
				String[] tt = comp[i].split(",");
				for (int p = 0; p < tt.length; p++) {
					__lexTileSymbolArr[i][p] = tt[p];
				}
			}
		}


			/**
			 * Compares each tile with the one before it, so an empty or one-tile list counts as
			 * one row.
			 */
			public boolean allTilesInSameRow(Vector<Tile> ptiles){
		    	boolean issame = true;
		    	for(int i = 1; i<ptiles.size();i++){
		    		Tile t1 = ptiles.elementAt(i-1);
		    		Tile t2 = ptiles.elementAt(i);
		    		if(t1.__tile_row!=t2.__tile_row){
		    			issame = false;
		    			break;
		    		}
		    	}
		    	return issame;
		    }
		    public boolean allTilesInSameCol(Vector<Tile> ptiles){
		    	boolean issame = true;
		    	for(int i = 1; i<ptiles.size();i++){
		    		Tile t1 = ptiles.elementAt(i-1);
		    		Tile t2 = ptiles.elementAt(i);
		    		if(t1.__tile_col!=t2.__tile_col){
		    			issame = false;
		    			break;
		    		}
		    	}
		    	return issame;
		    }


			/**
			 * The row index is c-65 for uppercase ('C' is row 2), c-'a'+26 for lowercase ('c' is
			 * row 28), and 26 for '*', the row 'a' uses. The table must therefore list uppercase
			 * and then lowercase letters, each in alphabetical order. A non-numeric points value
			 * makes parseInt throw.
			 */
			public int getTileValInt(Tile tt) {

				return Integer.parseInt(__lexTileSymbolArr[((tt.__tileVal == '*') ? (int)'Z' - 65 + 1
							: (tt.__tileVal >= 'a') ? (int)tt.__tileVal - 'a' + 26
							: (int)tt.__tileVal - 65)][1]);
			}

			public int getTileScoreFromChar(char ch)
			{
				return Integer.parseInt(__lexTileSymbolArr[(ch == '*' ? 26 : ch >= 'a' ? ch - 'a' + 26 : ch - 65)][1]);
			}



		/**
		 * Orders tiles by ascending row; TileColComparator below does the same by column.
		 */
		public class TileRowComparator implements Comparator<Tile>
		{
			@Override
			public int compare(Tile t1, Tile t2) {
				return (new Integer(t1.__tile_row).compareTo(new Integer(t2.__tile_row)));
			}
		}

		public class TileColComparator implements Comparator<Tile>
		{
			@Override
			public int compare(Tile t1, Tile t2) {
				return (new Integer(t1.__tile_col).compareTo(new Integer(t2.__tile_col)));
			}
		}

}
