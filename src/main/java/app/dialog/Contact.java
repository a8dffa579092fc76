package app.dialog;

/**
 * One phone contact: the display name and the phone number read from the address book.
 */
public class Contact 
{
	private String name;
	private String phone;

	public Contact(String name, String phone) 
	{
		this.name = name;
		this.phone = phone;
	}

	public String getName() 
	{
		return name;
	}

	public String getPhone() 
	{
		return phone;
	}
}
