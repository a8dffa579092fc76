/*
 * Holds one player's settings, made of a type, a time limit, a difficulty and a description, and
 * converts them to and from the comma-separated text "type,timeLimit,difficulty,description".
 */
package app.game2;

import app.common.GameConstants;

public class PlayerConfig {
	
	private String playerType = null;
 	private int timeLimit = 0;
 	private int difficulty= 1;
 	private String description = null;
 	
 	
 	/**
 	 * Because the limit is -1, split keeps empty fields, so "SOLITAIRE,0,1," gives an empty
 	 * description. Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric
 	 * limit or difficulty throws NumberFormatException.
 	 */
 	public PlayerConfig(String pConfig) {
 		
 		String[] pcStr = pConfig.split(",", -1);
 		playerType = pcStr[0];
 		timeLimit = Integer.parseInt(pcStr[1]);
 		difficulty = Integer.parseInt(pcStr[2]);
 		description = pcStr[3];

 	}

 	public PlayerConfig(){
 		
 	}
 	
	public String getDescription() {
		return description;
	}

	public int getDifficulty() {
		return difficulty;
	}


	public String getPlayerType() {
		return playerType;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * Newbie through expert map to 1 through 4; every other level, including null, gives 5.
	 */
	public void setDifficulty(GameConstants.RobotLevel robotLevel) {
		
		if(robotLevel == GameConstants.RobotLevel.ROBOT_NEWBIE)
			this.difficulty = 1;
		else if(robotLevel == GameConstants.RobotLevel.ROBOT_AMATEUR)
			this.difficulty = 2;
		else if(robotLevel == GameConstants.RobotLevel.ROBOT_INTERMEDIATE)
			this.difficulty = 3;
		else if(robotLevel == GameConstants.RobotLevel.ROBOT_EXPERT)
			this.difficulty = 4;
		else
			this.difficulty = 5;
	}

	public void setTimeLimit(String timeLimitStr) {

		this.timeLimit = Integer.parseInt(timeLimitStr);
		
	}

	/**
	 * Matches the labels ignoring case. Any other label becomes PASS_N_PLAY, and a null label
	 * throws.
	 */
	public void setPlayerType(String gameType) {
		
		if(gameType.equalsIgnoreCase("LEX Robot"))
        	playerType = "LEX_ROBOT";
        else if(gameType.equalsIgnoreCase("Solitaire"))
        	playerType = "SOLITAIRE";
        else
        	playerType = "PASS_N_PLAY";
		 
	}
	
	
	/**
	 * Produces text that the parsing constructor accepts, so it round-trips. A null type or
	 * description is written as the text "null".
	 */
	@Override
	public String toString() {
		
		StringBuilder oneStr = new StringBuilder();
		oneStr.append(playerType);
		oneStr.append(",");
		oneStr.append(timeLimit);
		oneStr.append(",");
		oneStr.append(difficulty);
		oneStr.append(",");
		oneStr.append(description);
		// The trailing comma is harmless, because the parser reads only the first four fields.
		oneStr.append(",");
		
		return oneStr.toString();
	}
 	
 	

}
