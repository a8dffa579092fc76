/*
 * Sorts games by __millisecondes, largest first: a game at 2000 comes before one at 1000, and
 * equal values tie.
 */
package com.mirenor.part;

import com.mirenor.models.GLGameProperty;

import java.util.Comparator;

public class GamesListComparator implements Comparator<GLGameProperty> {
    @Override
    public int compare(GLGameProperty o1, GLGameProperty o2) {
      return 
    		 o1.__millisecondes > o2.__millisecondes ? -1 : o1.__millisecondes < o2.__millisecondes ? 1 :       		  
          0;
    }
}
