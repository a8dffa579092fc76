/*
 * Wraps a Vector of attachments; getItems returns the same vector, so callers change the list
 * directly.
 */
package app.game2;

import java.util.Vector;

public class MessageList {
	private Vector<Attachment>	items = new Vector<Attachment>();

	public int size() {
		return items.size();
	}

	public Vector<Attachment> getItems() {
		return this.items;
	}
}
