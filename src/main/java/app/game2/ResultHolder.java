/*
 * Groups a vector of attachments with a label and a rank; the constructor sets all three public
 * fields.
 */
package app.game2;

import java.util.Vector;

public class ResultHolder {
	public Vector<Attachment>	items;
	public String 				label;
	public int 					rank;
		
	public ResultHolder ( int rank, Vector<Attachment> items, String label) {
		this.rank 	= rank;
		this.label 	= label;
		this.items 	= items;
	}
}
