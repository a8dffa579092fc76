/*
 * Can sort new board tiles left to right, for example with Collections.sort, since lower columns
 * compare as smaller.
 */
package com.mirenor.part;

import com.mirenor.models.NewTileOnBoard;

import java.util.Comparator;

//Compares two NewTileOnBoard objects by column number.
public class ColComparator implements Comparator<NewTileOnBoard> {
	
	public int compare(NewTileOnBoard t1, NewTileOnBoard t2) {
		return t1.getCol() < t2.getCol() ? -1
		        : t1.getCol() > t2.getCol() ? 1
		        :0;

	}

};
