/*
 * Orders GameData by lastUpdateTime from newest to oldest, so a sort puts the most recently
 * updated entry first; equal times compare as 0.
 */
package app.dialog;

import app.game2.GameData;

import java.util.Comparator;

public class DescendingValueComparator implements Comparator<GameData> {
  
	@Override
	public int compare(GameData o1, GameData o2) {
		if(o1.lastUpdateTime > o2.lastUpdateTime) {
			return -1;
		} else if (o1.lastUpdateTime < o2.lastUpdateTime) {
			return 1;
		} else {
			return 0;
		}
	}
}
