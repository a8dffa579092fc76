/*
 * Holds one chat entry. Its text and screen target are fixed at construction, a title and three
 * detail strings may be set later, and the level stays "1" because nothing here changes it.
 */
package app.game2;

import app.common.GameConstants.ScreenTarget;

public class ChatMessage
{
	private String title = null;
	private String text = null;
	private ScreenTarget type = ScreenTarget.STC_NULL;
	private String level = "1";
	private String detailA = null;
	private String detailB = null;
	private String detailC = null;
	
	public ChatMessage(String text, ScreenTarget type)
	{
		this.text = text;
		this.type = type;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public ScreenTarget getType()
	{
		return type;
	}
	
	public String getText()
	{
		return text;
	}
	
	public String getDetailA()
	{
		return detailA;
	}
	
	public String getDetailB()
	{
		return detailB;
	}
	
	public String getDetailC()
	{
		return detailC;
	}

	public String getLevel()
	{
		return level;
	}
	
	/**
	 * type has no setter, so this answer is fixed once the constructor has run.
	 */
	public boolean isEg()
	{
		return type == ScreenTarget.STC_EG;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setDetailA(String value)
	{
		this.detailA = value;
	}
	
	public void setDetailB(String value)
	{
		this.detailB = value;
	}
	
	public void setDetailC(String value)
	{
		this.detailC = value;
	}		
}
