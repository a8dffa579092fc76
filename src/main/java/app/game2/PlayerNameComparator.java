/*
 * Orders players by full name, ignoring case, and folds the comparison into -1, 0 or 1.
 */
package app.game2;

import java.util.Comparator;

public class PlayerNameComparator implements Comparator<PlayerEntry> 
{
	public int compare(PlayerEntry e1, PlayerEntry e2)
	{
		int result = e1.getFullName().compareToIgnoreCase(e2.getFullName());
		
		
		if (result < 0)
		{
			return -1;
		}
		else if (result > 0)
		{
			return 1;
		}
		else
			return 0;
	}
}
