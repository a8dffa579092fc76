/*
 * Builds one collapsible section for a stats list: a header bar inflated from group_item, a plus
 * or minus indicator, and a container of child rows made by ListItemBuilder. createGroupView fills
 * one row per head-to-head label. createStatsGroupView fills one row per heading from the account
 * stats and titles the bar by its kind. Clicking the bar toggles the children, but an account
 * section that is not yet usable calls the StatsLoader's toggleFacebook instead. expand() and
 * collapse() set the same state from any thread by posting to the UI thread, and because views and
 * flags are fields, each instance drives the last view it built.
 */
package app.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.support.ApplicationStorage;

import app.game2.GameStats;
import app.game2.SessionManager;
import app.game2.StatsLoader;

/**
 * Expandable group row with a header bar and a list of child stat rows.
 */

public class ExpandableRow implements View.OnClickListener 
{
	public GameStats stats = null;
	private MainActivity activity;
	private ImageView indicator = null;
	private boolean expanded = false;
	private ListItemBuilder childAdapter = null;
	private LinearLayout childContainer = null;
	/**
	 * The constructor replaces both arrays with the heading and head2head resource arrays, so the
	 * child-row loops run over the resource lengths, not 11 and 5.
	 */
	private String[] headings = new String[11];
	private String[] head2headLabels = new String[5];
	/**
	 * Only createGroupView sets this, so rows from createStatsGroupView run the sign-in check in
	 * onClick on every click unless showsStats is set.
	 */
	private boolean childrenLoaded = false;
	private StatsLoader listener;
	private boolean showsSiteAccount = false;
	private boolean showsStats = false;

	/**
	 * <b>Constructor</b> <br>
	 * Creates list item wrapper instance
	 * 
	 * @param activity
	 *            {@link MainActivity}
	 * @param listener
	 *            {@link StatsLoader}
	 */
	
	public ExpandableRow(MainActivity activity, StatsLoader listener)
	{
		this.listener = listener;
		this.activity = activity;
		headings = activity.getResources().getStringArray(R.array.heading);
		head2headLabels = activity.getResources().getStringArray(R.array.head2head);
	}

	/**
	 * Shows the child rows of this group
	 */
	
	public void expand()
	{
		// Posted to the UI thread so callers on other threads can use it; the flag and views
		// change only when the runnable runs, not before expand() returns.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				expanded = true;
				if (childContainer != null)
				{
					childContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
				}
				if (indicator != null)
				{
					indicator.setImageResource(expanded ? R.drawable.minus : R.drawable.plus);
				}
			}
		});
	}

	/**
	 * Places the view for a parent list item
	 */
	
	public View createGroupView(GameStats stats)
	{
		LayoutInflater li = activity.getLayoutInflater();
		View itemView = li.inflate(R.layout.group_item, null);
		this.stats = stats;

		RelativeLayout rlBarContainner = (RelativeLayout) itemView.findViewById(R.id.rlBarcontainner);
		rlBarContainner.setPadding(activity.scaleWidthPx(16), 0, activity.scaleWidthPx(16), 0);
		rlBarContainner.getLayoutParams().height = activity.scaleWidthPx(32);
		rlBarContainner.setOnClickListener(this);

		TextView userText = (TextView) itemView.findViewById(R.id.tv_username);
		if (activity != null && activity.appStorage != null && activity.appStorage.getFonts() != null) 
		{
			userText.setTypeface(activity.appStorage.getFonts().regularFont);
		}
		userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(18));
		StringBuilder builder = new StringBuilder();
		// Text longer than 12 characters is cut to 9 plus "...", keeping the label at 12:
		// "ABCDEFGHIJKLM" becomes "ABCDEFGHI...", while exactly 12 characters stay whole.
		String n1 = stats.getEndTime().toUpperCase();
		if (n1.length() > 12) 
		{
			n1 = n1.substring(0, 9);
			n1+="...";
		}
		builder.append("You VS. ").append(n1);

		userText.setText(builder.toString());

		indicator = (ImageView) itemView.findViewById(R.id.ivBarIndicator);
		indicator.getLayoutParams().width = activity.scaleWidthPx(16);
		indicator.getLayoutParams().height = activity.scaleWidthPx(16);
		childContainer = (LinearLayout) itemView.findViewById(R.id.llChildView);

		childAdapter = new ListItemBuilder(activity);
		for (int i = 0; i < head2headLabels.length; i++) 
		{
			childContainer.addView(childAdapter.buildItemView(head2headLabels[i], stats.getStatText(i)));
		}
		
		childrenLoaded = true;
		// expanded keeps its value from earlier use of this instance, so a rebuilt view opens in
		// the state the row was last left in.
		childContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
		indicator.setImageResource(expanded ? R.drawable.minus : R.drawable.plus);

		return itemView;
	}

	public View createStatsGroupView(GameStats stats, boolean siteAccount, boolean showsStats) 
	{
		LayoutInflater li = activity.getLayoutInflater();
		View itemView = li.inflate(R.layout.group_item, null);
		this.showsSiteAccount = siteAccount;
		this.showsStats = showsStats;
		this.stats = stats;

		RelativeLayout rlBarContainner = (RelativeLayout) itemView.findViewById(R.id.rlBarcontainner);
		rlBarContainner.setPadding(activity.scaleWidthPx(16), 0, activity.scaleWidthPx(16), 0);
		rlBarContainner.getLayoutParams().height = activity.scaleWidthPx(32);
		rlBarContainner.setOnClickListener(this);

		TextView userText = (TextView) itemView.findViewById(R.id.tv_username);
		if (activity != null && activity.appStorage != null && activity.appStorage.getFonts() != null) 
		{
			userText.setTypeface(activity.appStorage.getFonts().regularFont);
		}
		userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(18));
		
		if (showsStats)
		{
			userText.setText("STATS");
		}
		else
		{
			userText.setText(siteAccount ? "WORDSITE.EXAMPLE" : "FACEBOOK");
		}

		indicator = (ImageView) itemView.findViewById(R.id.ivBarIndicator);
		indicator.getLayoutParams().width = activity.scaleWidthPx(16);
		indicator.getLayoutParams().height = activity.scaleWidthPx(16);
		childContainer = (LinearLayout) itemView.findViewById(R.id.llChildView);

		childAdapter = new ListItemBuilder(activity);

		// With no stats the section gets no child rows and is forced closed, so unless showsStats
		// is set a click goes to the sign-in check in onClick rather than opening an empty list.
		if (stats != null) 
		{
			for (int i = 0; i < headings.length; i++) 
			{
				childContainer.addView(childAdapter.buildItemView(headings[i],stats.getDisplayStat(i)));
			}
		} 
		else 
		{
			expanded = false;
		}

		childContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
		indicator.setImageResource(expanded ? R.drawable.minus : R.drawable.plus);

		return itemView;
	}

	/**
	 * Hides the child rows of this group
	 */
	
	public void collapse()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (childContainer != null)
				{
					childContainer.setVisibility(View.GONE);
				}
				if (indicator != null)
				{
					indicator.setImageResource(R.drawable.plus);
				}
				expanded = false;
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		// For account sections not yet loaded, a missing sign-in or missing stats hands the click
		// to the listener: toggleFacebook(true) for the site account and toggleFacebook(false)
		// otherwise. In that case the row does not toggle.
		if (!childrenLoaded && !showsStats)
		{
			if (showsSiteAccount)
			{
				if (!activity.prefs.hasUserCredentials() || stats == null)
				{
					listener.toggleFacebook(true);
					return;
				}
			}
			else
			{
				if (!SessionManager.isLoggedIn() || stats == null)
				{
					listener.toggleFacebook(false);
					return;
				}
			}
		}
		
		// The toggle runs directly on the click's UI thread, so unlike expand() and collapse() it
		// changes the state at once.
		if (!expanded) 
		{
			childContainer.setVisibility(View.VISIBLE);
			indicator.setImageResource(R.drawable.minus);
			expanded = true;
		}
		else
		{
			childContainer.setVisibility(View.GONE);
			indicator.setImageResource(R.drawable.plus);
			expanded = false;
		}
	}

}
