/*
 * Parses one comma-separated line of id, name, title, score and subtitle; a null line keeps the
 * defaults, and loaded stays false.
 */
package app.game2;

public class UserRecord
{
	private int		id				= 0;
	private String	score			= "0";
	private String	title			= null;
	private String 	subtitle		= null;
	private boolean	loaded			= false;
	private String name 			= null;

	public UserRecord( String input ) 
	{
		if ( input != null )
		{
			// The -1 limit keeps trailing empty fields, so "5,a,b,1," still yields five fields and
			// an empty subtitle; a non-numeric id throws NumberFormatException.
			final String fields[] = input.split( ",", -1 );
			this.id				= Integer.parseInt( fields[ 0 ] );
			this.name			= fields[1];
			this.title      	= fields[ 2 ];
			this.score		    = fields[ 3 ];
			this.subtitle      	= fields[ 4 ];
			this.loaded			= true;
		}
	}

	public String getName () {
		return this.name;
	}
	
	public String getScore () {
		return this.score;
	}
	
	public String getTitle () {
		return this.title;
	}
	
	public String getSubtitle () {
		return this.subtitle;
	}
}
