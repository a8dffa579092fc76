/*
 * Rebuilds a game's move history from server data: rack strings, per-turn records with running
 * score totals for up to four players, and the tiles laid in each turn. setTurnInfo fills
 * __turnList and one ScoreInfo per turn. setTurnTileInfo loops over __turnList's size, so turns
 * must be loaded before tiles are grouped. Nothing here clears the lists, so calling a setter
 * twice appends duplicates.
 */
package com.mirenor.models;

import java.util.Vector;

import org.json.JSONObject;

public class MoveStepsInfo {
	// PUBLIC MEMBERS
	public Vector<String> __rackList          = new Vector<>();
	public Vector<TurnInfo> __turnList        = new Vector<>(); //Stores info of what user did in each move/turn
	public Vector<TileListInfo> __turnTileList = new Vector<>(); //Stores tiles laid in each turn/move
	public Vector<ScoreInfo> __scoreList      = new Vector<>(); //Stores score at each move/turn
	public String __pid           = null;               //Player ID
	public int __p1Score       = 0;                  //P1 Score
	public int __p2Score       = 0;                  //P2 Score
	public int __p3Score       = 0;                  //P3 Score
	public int __p4Score       = 0;                  //P4 Score
	public int moveCount       = 0;                   //Move Count
	
	
	//PUBLIC METHODS
	public void setMyPid(String pid){
		// The id gets a "p" prefix, e.g. "2" becomes "p2", the same form setTurnInfo matches turn
		// pids against.
		__pid = "p" + pid;
	}
	
	public void setRackInfo(JSONObject response){
		if(response != null){
			int x = 1;
			while(true){
				// Reads keys mt1, mt2, … in order. optString gives an empty string for a missing
				// key, so the first gap ends the loop and any later keys are ignored.
				String track = response.optString(new String("mt" + x));
				if(track.equals("")){
					break;
				}
				__rackList.addElement(track);
				x ++;
			}
		}
	}
	
	public void setRackInfo(String myrack){
		__rackList.addElement(myrack);
	}
	
	public void setTurnInfo(JSONObject response){
		if(response != null){
			// cnt must be present and numeric: optString returns "" when it is absent, and
			// parseInt then throws NumberFormatException.
			moveCount = Integer.parseInt(response.optString(new String("cnt")));
			// With cnt 0 or less no turns are read, and a single ScoreInfo with the current totals
			// is stored instead.
			if(moveCount > 0){
				String tmove = null;
				
				int x = 1;
				while(true){
					tmove = response.optString(new String("x" + x));
					if(tmove.equals("")){
						break;
					}	    
					TurnInfo mTurnInfo = new TurnInfo(tmove);		
					__turnList.addElement(mTurnInfo);
					
					// Each turn's score is added to its player's running total. A pid other than
					// p1–p4 adds nothing, but that turn still gets a snapshot below.
					if(mTurnInfo.getMyPid().equalsIgnoreCase("p1"))
						__p1Score += Integer.parseInt(mTurnInfo.getTurnScore());
					else if(mTurnInfo.getMyPid().equalsIgnoreCase("p2"))
						__p2Score += Integer.parseInt(mTurnInfo.getTurnScore());
					else if(mTurnInfo.getMyPid().equalsIgnoreCase("p3"))
						__p3Score += Integer.parseInt(mTurnInfo.getTurnScore());
					else if(mTurnInfo.getMyPid().equalsIgnoreCase("p4"))
						__p4Score += Integer.parseInt(mTurnInfo.getTurnScore());

					// Stores the totals after this turn, so __scoreList index i lines up with
					// __turnList index i.
					__scoreList.add(new ScoreInfo(__p1Score, __p2Score, __p3Score, __p4Score)); 
					x ++;
				}
			}
			else
				__scoreList.add(new ScoreInfo(__p1Score, __p2Score, __p3Score, __p4Score));
		}
	}

	public void setTurnTileInfo(Vector<String> boardInfo){
		String[] boardMoveStringArr = null;
			
		int counter = 0;
		if(boardInfo.size() > 0){
			// Expects entries shaped "letter,n,n,turn", with 1-based turn numbers and entries
			// sorted by turn. Each pass starts at counter, the first entry that belonged to a
			// later turn. E.g. turns 1,1,2: turn 1 takes indexes 0 and 1, stops at index 2 with
			// counter = 2, and turn 2 then starts there. Null or empty entries are skipped.
			for(int pt = 1; pt <= __turnList.size(); pt++){
				TileListInfo mTileListInfo = new TileListInfo();
				
				for(int k = counter; k < boardInfo.size(); k++){
					String boardMoveString = boardInfo.elementAt(k);
					if(boardMoveString != null && !boardMoveString.isEmpty()){
						boardMoveStringArr = boardMoveString.split(",");
						if(Integer.parseInt(boardMoveStringArr[3]) == pt){
							mTileListInfo.getTileInfo().add(new TileInfo(boardMoveStringArr[0].charAt(0), Integer.parseInt(boardMoveStringArr[1]), Integer.parseInt(boardMoveStringArr[2])));
						}
						else{
							counter = k;
							break;
						}
					}
				}	
				// A TileListInfo is added for every turn even when no entry matched, keeping
				// __turnTileList aligned with __turnList. An empty boardInfo adds nothing.
				__turnTileList.add(mTileListInfo);
			}
		}
		boardMoveStringArr = null;
	}	
	
}
