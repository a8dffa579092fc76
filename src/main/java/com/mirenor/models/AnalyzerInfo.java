/*
 * Turns a JSON move-analysis result into MoveInfo entries, each with a score, the placed tiles and
 * the word that the move forms on the current board. The constructor only stores the raw string,
 * and getParseData parses it at most once. During the parse it reads the board from the activity's
 * GameBoardUIModel and adds the old tiles lying between and beside the placed ones. Each word is
 * built backwards and reversed when it is stored. A failed parse leaves moveList empty and allows
 * a retry.
 */
package com.mirenor.models;

import com.mirenor.Mirenor.GameBoardActivity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyzerInfo {
	
	private GameBoardActivity mGameBoardActivity = null; 
	/**
	 * Taken from the result's count field; set only on a Success result.
	 */
	public int moveCount = 0;
	/**
	 * Public and read directly by callers; it is filled by getParseData and cleared when parsing
	 * throws.
	 */
	public Vector<MoveInfo> moveList = new Vector<MoveInfo>();
	/**
	 * Nulled after a finished parse, but kept after a failure so that a later call can read it
	 * again.
	 */
	private String moveListString = null;
	/**
	 * True once a parse has run to the end, whether or not check was Success; later calls then
	 * return at once.
	 */
	private boolean __set = false;
	
	public AnalyzerInfo(GameBoardActivity obj , String result) { 		 
		 mGameBoardActivity = obj;
		 moveListString = result;
	 }
	 
     /**
      * Keys read below: check, count, and moveset, an array of objects that each hold a score
      * string and a set array of "row,col,letter" strings.
      */
     public void getParseData() {
     
          if(!__set) {
          
               if(moveListString != null) {
                    
                    String moveListString = AnalyzerInfo.this.moveListString;
                    
                    try {
                         if(moveListString != "") {
                              JSONObject jsonObject = new JSONObject(AnalyzerInfo.this.moveListString);                             
                              // Any check value other than Success leaves moveList empty, but the
                              // result is still marked as consumed below.
                              if(jsonObject.optString("check").equalsIgnoreCase("Success")) {
                            	  moveCount = jsonObject.optInt("count");
                                   JSONArray moveSetArr = jsonObject.optJSONArray("moveset");
                                    String moveTxt = "";
                                    String main = null;                                    
                                    // r0/c0 hold the first tile's cell and rl/cl the current
                                    // tile's cell; cr/cc are cursors that walk from the previous
                                    // tile toward the current one.
                                    int cr = 0, cc=0, r0=0, c0=0, rl=0, cl=0;	                                    
                                    
                                    // The board grid is indexed [row][col], with both indices from
                                    // 0 to 14 as the loops below assume.
                                    GameBoardUIModel mGameBoardUIModel = mGameBoardActivity.app.getGameBoardUIModel();
                                    Tile tt = null;
                                    
                                    // Picks the axis used for the end extension; it changes only
                                    // when a later tile shares the first tile's row or column.
                                    boolean isRowWise = true;
                                    
                                    String moveTxtLeft = "";
                                    String moveTxtRight = "";
                                    for(int pt=0 ;  pt < moveSetArr.length() ; pt++ ) {
                                    	JSONObject element = moveSetArr.optJSONObject(pt);
                                        String score = element.optString("score");                                        
                                        JSONArray setArr = element.optJSONArray("set");
                                        Vector<TileInfo> __tilesOnBoard = new Vector<TileInfo>();
                                        // Two or more tiles: the word follows the row or column
                                        // they share.
                                        if(setArr.length() > 1) {
                                            for(int i=0; i<setArr.length() ;i++) {
                                                // Row and column come from the first two fields; the
                                                // whole third field goes into the word, and only its
                                                // first character goes into the TileInfo.
                                                String[] moveString = setArr.optString(i).split(",");
                                                rl = Integer.parseInt(moveString[0]);
                                                cl = Integer.parseInt(moveString[1]);
                                                // The first tile fixes the line and places both
                                                // walking cursors on itself.
                                                if(i==0) {
                                                	r0 = rl;
                                                	cr = rl;
                                                	c0 = cl;
                                                	cc = cl;
                                                }	                                                
                                               if(i >= 1) {	   
                                                  // fill in old tiles lying between this tile and the previous one
                                                  if(r0 == rl) {	  
                                                	  isRowWise = true;	                                                	  
                                                	  // The cursor steps down from the previous tile's
                                                	  // column to the current one, so gaps fill when tiles
                                                	  // arrive in decreasing column order. With tiles at
                                                	  // columns 9 and 6, columns 8 and 7 are checked, and
                                                	  // any old letters there go between the two new
                                                	  // letters.
                                                	  for(cc--; cc !=cl ; ) {	
                                                		  // The walk stops at the left edge if the current
                                                		  // column is never reached.
                                                		  if(cc == -1)
                                                			  break;
                                                		  		tt = mGameBoardUIModel.__tilesOnBoard[r0][cc];
                                                		  		if(tt != null && tt.__isOldTile) {
                                                		  			// Blank tiles contribute __blankVal and other tiles
                                                		  			// __tileVal; every walk below uses the same rule.
                                                		  			moveTxt += (tt.__isBlank) ? tt.__blankVal : tt.__tileVal;
                                                		  		}
                                                		  		cc--;	                                                		  		
                                                		  	}	 
                                                	  }
                                                  else if(c0 == cl) {	 	 
                                                	  // Same gap walk down a column, with the row cursor
                                                	  // stepping toward the current tile.
                                                	  isRowWise = false;	
	                                            	  for(cr--; cr !=rl ; ) {	
	                                            		  	if(cr == -1)
	                                            		  		break;
	                                            		  	tt = mGameBoardUIModel.__tilesOnBoard[cr][c0];
	                                            		  	if(tt != null && tt.__isOldTile) {
	                                            		  		moveTxt += (tt.__isBlank) ? tt.__blankVal : tt.__tileVal;
	                                            		  	}
	                                            		  	cr--;	                                            		  		
	                                            		  }	 
                                                  }
                                               }	                                                
                                                // moveTxt runs from the highest index to the lowest,
                                                // so the word is spelled backwards at this point.
                                                moveTxt += moveString[2];
                                                __tilesOnBoard.add(new TileInfo(moveString[2].charAt(0) , rl, cl));
                                            }
                                            // extend the word with old tiles adjoining both ends
                                             if(isRowWise) {	 
                                            	  // The first tile has the highest column, so the old
                                            	  // tiles to its right end the word; each one is
                                            	  // prepended to keep the backwards order.
                                            	  for(int col=c0+1; col<=14 ;col++) {	
                                            		
                                            		tt = mGameBoardUIModel.__tilesOnBoard[r0][col];
                                            		if(tt == null || !tt.__isOldTile) {
                                            			break;
                                            		} else {                                            		  		
                                            			moveTxtLeft = ((tt.__isBlank) ? tt.__blankVal : tt.__tileVal) + moveTxtLeft;
                                            		}
                                            	  }
                                            	 
                                            	  // The old tiles left of the last tile start the word
                                            	  // and are appended, again in backwards order.
                                            	  for(int col=cl-1; col>=0 ;col--) {	
                                            		
                                            		tt = mGameBoardUIModel.__tilesOnBoard[r0][col];
                                            		if(tt == null || !tt.__isOldTile) {
                                            			break;
                                            		} else {                                            		  		
                                            			moveTxtRight += (tt.__isBlank) ? tt.__blankVal : tt.__tileVal;
                                            		}
                                            	  }
                                              } else {
                                            	  // Vertical case: rows below the first tile are
                                            	  // prepended and rows above the last tile are
                                            	  // appended, mirroring the row case.
                                            	  for(int row= r0 + 1 ; row <= 14 ; row++) {
                                            		  
                                            		  tt = mGameBoardUIModel.__tilesOnBoard[row][c0];
                                            		  if(tt == null || !tt.__isOldTile) {
                                            			  break;
                                            		  } else { 
                                            			  moveTxtLeft = ((tt.__isBlank) ? tt.__blankVal : tt.__tileVal) + moveTxtLeft;
                                            		  }
                                            	  }
                                            	  for(int row= rl - 1 ; row >= 0 ; row--) {
                                            		  
                                            		  tt = mGameBoardUIModel.__tilesOnBoard[row][c0];
                                            		  if(tt == null || !tt.__isOldTile) {
                                            			  break;
                                            		  } else { 
                                            			  moveTxtRight += (tt.__isBlank) ? tt.__blankVal : tt.__tileVal;
                                            		  }
                                            	  }
                                              }
                                             // Example: new T at (7,9) and A at (7,6), with old E
                                             // and N at columns 8 and 7 and nothing beyond. main
                                             // is "TENA", which is stored reversed as "ANET".
                                             main = moveTxtLeft + moveTxt + moveTxtRight;	                                                

                                        } else if(setArr.length() == 1) {
                                            // A single tile shares no line with another tile, so
                                            // the word is read both vertically and horizontally.
                                            String[] moveString = setArr.optString(0).split(",");
                                            r0 = Integer.parseInt(moveString[0]);
                                            c0 = Integer.parseInt(moveString[1]);
                                            moveTxt += moveString[2];
                                            __tilesOnBoard.add(new TileInfo(moveString[2].charAt(0) , r0, c0));
                                             // a single tile: take the longer of the vertical and horizontal words
                                             for(int row= r0 + 1 ; row <= 14 ; row++) {
                                      		  
                                      		  tt = mGameBoardUIModel.__tilesOnBoard[row][c0];
                                      		  if(tt == null || !tt.__isOldTile) {
                                      			  break;
                                      		  } else { 
                                      			  moveTxtLeft = ((tt.__isBlank) ? tt.__blankVal : tt.__tileVal) + moveTxtLeft;
                                      		  }
                                      	  }
                                      	  for(int row= r0 - 1 ; row >= 0 ; row--) {
                                      		  
                                      		  tt = mGameBoardUIModel.__tilesOnBoard[row][c0];
                                      		  if(tt == null || !tt.__isOldTile) {
                                      			  break;
                                      		  } else { 
                                      			  moveTxtRight += (tt.__isBlank) ? tt.__blankVal : tt.__tileVal;
                                      		  }
                                      	  }
                                      	  // The vertical reading is kept; the pieces are then
                                      	  // cleared so the horizontal reading starts empty.
                                      	  String vertical = moveTxtLeft + moveTxt + moveTxtRight;
                                      	  moveTxtLeft = "";
                                      	  moveTxtRight = "";
                                      	  
                                      	for(int col=c0+1; col<=14 ;col++) {	
                                    		
                                    		tt = mGameBoardUIModel.__tilesOnBoard[r0][col];
                                    		if(tt == null || !tt.__isOldTile) {
                                    			break;
                                    		} else {                                            		  		
                                    			moveTxtLeft = ((tt.__isBlank) ? tt.__blankVal : tt.__tileVal) + moveTxtLeft;
                                    		}
                                    	  }
                                    	 
                                    	  for(int col=c0-1; col>=0 ;col--) {	
                                    		
                                    		tt = mGameBoardUIModel.__tilesOnBoard[r0][col];
                                    		if(tt == null || !tt.__isOldTile) {
                                    			break;
                                    		} else {                                            		  		
                                    			moveTxtRight += (tt.__isBlank) ? tt.__blankVal : tt.__tileVal;
                                    		}
                                    	  }
                                    	  String horizontal = moveTxtLeft + moveTxt + moveTxtRight;
                                    	  
                                    	  // Ties go to the horizontal word. For example, a lone A
                                    	  // at (7,7) with an old T at (7,8) and nothing above or
                                    	  // below gives vertical "A" and horizontal "TA", so main
                                    	  // is "TA", stored as "AT".
                                    	  if(vertical.length() > horizontal.length()) {
                                    		  main = vertical;  
                                    	  } else {
                                    		  main = horizontal;
                                    	  }                                    	  
                                              
                                        }
                                        // Reversing restores reading order (left to right or top
                                        // to bottom); a score that is not an integer string makes
                                        // parseInt throw into the catch.
                                        moveList.add(new MoveInfo(Integer.parseInt(score) , __tilesOnBoard , 
                                    		   new StringBuffer(main).reverse().toString()
                                        ));
                                 		// The pieces are cleared between moves, but main is not,
                                 		// so a move with an empty set reuses the previous word, or
                                 		// throws if it is the first move.
                                 		moveTxt = "";
                                 		moveTxtLeft = "";
                                 		moveTxtRight = "";
                                 	}
                              }
                              // Marks the result consumed even when check was not Success, so it
                              // is never parsed again.
                              __set = true;  
                              this.moveListString = null;                                     
                              
                         }
                    } catch(Exception e) {
                         // Any malformed entry, such as a missing set array or a non-numeric row,
                         // discards every move parsed so far; moveListString is kept, so the next
                         // call parses again from the start.
                         __set = false;
                         moveList.clear();
                         
                    }
               }
          }
     }
}
