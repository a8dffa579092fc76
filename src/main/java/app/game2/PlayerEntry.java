/*
 * Describes one player in a contact list. It holds identity fields, a selection flag, four stat
 * strings that default to "0", and a short display form built from the full name.
 */
package app.game2;

public class PlayerEntry
{
	private String alias = null;
	private String email;
	private String id;
	private String fullName;
	private boolean facebook;
	private boolean selected;
	private String photoUrl;
	public boolean changed = false;
	public String stat1 = "0";
	public String stat2 = "0";
	public String stat3 = "0";
	public String stat4 = "0";

	public PlayerEntry(String email, String id, String fullName, boolean facebook, String photoUrl)
	{
		super();

		this.email = email;
		this.id = id;
		this.fullName = fullName;
		this.facebook = facebook;
		this.selected = false;
		this.photoUrl = photoUrl;
	}

	/**
	 * Entries made this way start selected and changed, with no photo. An id of "-1" marks the
	 * entry as Facebook, and id must not be null.
	 */
	public PlayerEntry(String email, String id, String fullName, String alias)
	{
		super();

		this.email = email;
		this.id = id;
		this.fullName = fullName;
		this.facebook = false;
		this.selected = true;
		this.photoUrl = null;
		this.alias = alias;
		this.changed = true;

		if (id.equalsIgnoreCase("-1"))
			this.facebook = true;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getPhotoUrl()
	{
		return photoUrl;
	}

	public String getEmail()
	{
		return email;
	}

	/**
	 * Returns a copy; new String throws on a null id, just as getFullName does on a null name.
	 */
	public String getId()
	{
		return new String(id);
	}

	public String getFullName()
	{
		return new String(fullName);
	}

	public boolean isFacebook()
	{
		return facebook;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setStats(String stat1, String stat2, String stat3, String stat4)
	{
		this.stat1 = stat1;
		this.stat2 = stat2;
		this.stat3 = stat3;
		this.stat4 = stat4;
	}

	/**
	 * Keeps the first word plus the first letter of the last word. "Ada King Byron" gives "Ada B",
	 * "Ada" gives "Ada", and null or a one-character value gives null.
	 */
	public String shortenName(String value)
	{
		String name = null;

		if (value != null && value.length() > 1)
		{
			String[] parts = value.split(" ");

			if (parts.length > 0)
				name = parts[0];

			if (parts.length > 1)
				name = name + " " + parts[parts.length - 1].substring(0, 1);
		}

		return name;
	}

	/**
	 * Joins the id, the shortened name and the alias with bars and writes null for any absent
	 * part, for example 7|Ada B|ace.
	 */
	public String toString()
	{
		return (id == null ? "null" : id) + "|" + (fullName == null ? "null" : shortenName(fullName)) + "|"
				+ (alias == null ? "null" : alias);
	}
}
