/*
 * Orders Play objects by id from highest to lowest, so sorting ids 3, 7, 5 gives 7, 5, 3.
 */
package app.game2;

import java.util.Comparator;

import app.game.Play;

public class DescendingIdComparator implements Comparator<Play> {

	@Override
	public int compare(Play lhs, Play rhs) {
		int lhsId = lhs.id;
		int rhsId = rhs.id;
		if		( lhsId > rhsId ) {
			return -1;
		}
		else if ( lhsId < rhsId ) {
			return 1;
		}
		else {
			return 0;
		}
	}

}
