/*
 * Sorts newly placed tiles by row, lowest first; tiles in the same row compare as equal, so their
 * order depends on the sort used.
 */
package com.mirenor.part;

import com.mirenor.models.NewTileOnBoard;

import java.util.Comparator;

public class RowComparator implements Comparator<NewTileOnBoard>{
    @Override
    public int compare(NewTileOnBoard newTileOnBoard_o1, NewTileOnBoard newTileOnBoard_o2) {	      
      return 
    		  newTileOnBoard_o1.getRow() < newTileOnBoard_o2.getRow() ? -1 : newTileOnBoard_o1.getRow() > newTileOnBoard_o2.getRow() ? 1 : 
          0;
    }	
}
