/*
 * Orders robot moves by score, highest first, so a move scoring 30 comes before one scoring 12.
 */
package com.mirenor.part;

import com.mirenor.robot.Move;

import java.util.Comparator;

public class ScoreComparator implements Comparator<Move> {
    @Override
    public int compare(Move move_o1, Move move_o2) {
      return 
    		  move_o1.score > move_o2.score ? -1 : move_o1.score < move_o2.score ? 1 :
          0;
    }	
}
