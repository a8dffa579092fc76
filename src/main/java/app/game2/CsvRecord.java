/*
 * Keeps the second to fourth comma-separated fields of a line and skips the first; a line with
 * fewer than four fields throws.
 */
package app.game2;

public class CsvRecord 
{
	private String	first	= null;
	private String	second	= null;
	private String	third	= null;
	
	public CsvRecord(String input) 
	{
		final String fields[] = input.split( "," );
		this.first = fields[ 1 ];
		this.second = fields[ 2 ];
		this.third = fields[ 3 ];
	}
	
}
