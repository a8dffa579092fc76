/*
 * Turns a GMT timestamp in "yyyy-MM-dd HH:mm:ss" form into a short elapsed-time text. The text
 * uses the largest whole unit of days, hours or minutes, and a fixed text for under one minute.
 * "Now" is read once in the constructor, so one instance measures every input against the same
 * moment.
 */
package app.game2;

import android.content.Context;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeAgoFormatter 
{
	private Context context;
	private String result = "";
	private DateFormat parser = null;	
	private Calendar calendar = null;
	private Date parsedDate = null;
	private Date nowDate = null;
	private long diffSeconds = 0;
	private long diffDays = 0;
	private long diffHours = 0;
	private long diffMinutes = 0;	
	
	public TimeAgoFormatter ( Context context )
	{
		this.context = context;
		this.parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.parser.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		this.nowDate = this.calendar.getTime();
	}
	
	public String formatElapsed(String sTime) 
	{
		this.result = "";
		try 
		{
			this.parsedDate = this.parser.parse(sTime);
			// Example: a difference of 7500 seconds gives 0 days and then 2 hours, so the result
			// is "2" followed by the hour format.
			this.diffSeconds = (this.nowDate.getTime() - this.parsedDate.getTime())/1000;
			
			
			// A time later than nowDate gives a negative difference, so every check fails and the
			// seconds text is returned.
			this.diffDays = diffSeconds / (24 * 60 * 60);			
			if (this.diffDays > 0)
			{
				this.result = this.diffDays + this.context.getString(R.string.TIME_DAY_FORMAT);
			}
			else 
			{
				this.diffHours = diffSeconds / (60 * 60);
				if (this.diffHours > 0)
				{
					this.result = this.diffHours + this.context.getString(R.string.TIME_HOUR_FORMAT);
				}
				else
				{
					this.diffMinutes = diffSeconds / (60);
					if (this.diffMinutes > 0)
					{
						this.result = this.diffMinutes + this.context.getString(R.string.TIME_MINUTE_FORMAT);
					}
					else
					{
						this.result = this.context.getString(R.string.TIME_SECONDS_FORMAT);
					}					
				}				
			}				
		} 
		catch (ParseException e) 
		{
			MainActivity.logException(e);
        }
		
		return this.result; 	
	}
}
