/*
 * Rebuilds a game's move history from server JSON. It loads the move texts and the per-move
 * records, keeping running score totals for up to four players. It also groups the placed tiles by
 * turn. loadMoves must run before buildTurns, because the number of turns comes from the loaded
 * moves.
 */
package app.game2;

import java.util.Vector;

import org.json.JSONObject;

public class GameHistory
{
	public Vector<String> moveTexts = new Vector<String>();
	public Vector<UserRecord> moves = new Vector<UserRecord>();
	public Vector<MessageList> turns = new Vector<MessageList>();
	public Vector<ScoreSnapshot> scores = new Vector<ScoreSnapshot>();
	public String playerKey = null;
	public int score1 = 0;
	public int score2 = 0;
	public int score3 = 0;
	public int score4 = 0;
	public int moveCount = 0;
	
	public void setPlayerKey(String key)
	{					
		this.playerKey = "p" + key;	
	}
	
	/**
	 * Reads mt1, mt2 and so on in order, and stops at the first missing or empty key, so a gap
	 * ends loading.
	 */
	public void loadMoveTexts(JSONObject obj)
	{
		if (obj != null)
		{
			int count = 1;
			String strTxt;
			String key;		
			
			while (true)
			{
				key = new String( "mt" + count);
				strTxt = obj.optString(key);
				if (!strTxt.equals(""))
				{
					moveTexts.addElement(strTxt);
					++count;
				}
				else break;
			}
		}
	}
	
	public void loadMoves(JSONObject obj)
	{
		if (obj != null)
		{
			// cnt must hold a decimal integer. A missing value reads as an empty string, and
			// parseInt throws.
			moveCount = Integer.parseInt(obj.optString(new String("cnt")));
			
			if (moveCount > 0)
			{
				int count = 1;
				String strTxt;
				String key;
				UserRecord rec;
				
				while (true)
				{
					key = new String( "x" + count);
					strTxt = obj.optString(key);
					if (!strTxt.equals(""))
					{
						rec = new UserRecord(strTxt);						
						moves.addElement(rec);
						
						if (rec.getName().equalsIgnoreCase("p1"))
						{
							score1 += Integer.parseInt(rec.getScore());
						}
						else if (rec.getName().equalsIgnoreCase("p2"))
						{
							score2 += Integer.parseInt(rec.getScore());
						}
						else if (rec.getName().equalsIgnoreCase("p3"))
						{
							score3 += Integer.parseInt(rec.getScore());
						}
						else if (rec.getName().equalsIgnoreCase("p4"))
						{
							score4 += Integer.parseInt(rec.getScore());
						}						
						
						// A snapshot is taken after every move and once more at the end, so scores
						// ends with one more entry than moves. If p1 scores 10 and then p2 scores
						// 5, the snapshots are (10,0,0,0), (10,5,0,0), (10,5,0,0). A name other
						// than p1 to p4 adds no score but still gets a snapshot.
						scores.add(new ScoreSnapshot(score1, score2, score3, score4));
						
						++count;						
					}							
					else break;
				}
			}
			
			scores.add(new ScoreSnapshot(score1, score2, score3, score4));
		}
	}
	
	// Each raw entry is "letter,x,y,turn"; entries are grouped per turn in order.
	public void buildTurns(Vector<String> rawMoves)
	{
		if (rawMoves.size() > 0)
		{
			int k = 0;
			String[] parts;
			MessageList list;
			
			// Builds one list per loaded move, and k marks where the next turn's scan begins.
			// Entries must be sorted by turn. With raw entries A, B for turn 1 and C for turn 2,
			// turn 1 takes A and B and stops at C with k there, and turn 2 takes C. When a scan
			// reaches the end, k is not advanced, so any later turn mismatches at once and stays
			// empty.
			for (int i = 1; i <= moves.size(); ++i)
			{
				list = new MessageList();
				
			loop2:
				for (int j = k; j < rawMoves.size(); ++j)
				{
					String txt = rawMoves.elementAt(j);
					
					if (txt != null && !txt.equals(""))
					{
						parts = txt.split(",");

						if (Integer.parseInt(parts[3])  == i)
						{
							list.getItems().add(new Attachment( parts[0].charAt(0), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
						}
						else
						{
							k = j;
							break loop2;	
						}
					}
				}
				
				turns.add(list);
			}
		}
	}	
}
