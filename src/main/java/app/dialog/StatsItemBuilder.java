/*
 * Builds one inflated statsitem row for a player in a StatsSelectionDialog, sizing its views
 * through the host activity's scaling. The label shows the player's name, the score for the row's
 * slot and the tiles left. The row body, label, arrow icon and see-now text all get the same click
 * handler, which starts that player's game through the host unless the entry's id is "0".
 */
package app.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;

import app.game2.PlayerEntry2;

public class StatsItemBuilder
{
	private boolean enabled = true;
	private StatsSelectionDialog host;
	
	public StatsItemBuilder(StatsSelectionDialog host)
	{
		this.host = host;
	}

	public View createStatItemView(final PlayerEntry2 entry, final int index)
	{
		View itemView = View.inflate(host.activity, R.layout.statsitem, null);

		RelativeLayout rlUserStatBody = (RelativeLayout)itemView.findViewById(R.id.rl_us_body);
		rlUserStatBody.setPadding(host.activity.scaleWidthPx(10), 0, host.activity.scaleWidthPx(10), 0);
		rlUserStatBody.getLayoutParams().height = host.activity.scaleHeightPx(44);
		TextView tvUserStatTxt = (TextView)itemView.findViewById(R.id.txt_us);
		tvUserStatTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.activity.scaleDensityPx(14));
		tvUserStatTxt.setTypeface(host.activity.appStorage.getFonts().regularFont);
		// The slot score is looked up by the index as a string, and the tile count follows it:
		// name N with score 40 and remaining "1" reads "N (40) (1 tile)", and any other count uses
		// "tiles".
		String playername = entry.getName() + " (" + host.activity.appStorage.getDownloader().getScoreForSlot(index+"") + ")";
		String remaining = host.activity.appStorage.getDownloader().getRackLength(entry.getId());
		if(remaining != null)
		{
			playername = playername + " (" + remaining + (remaining.equalsIgnoreCase("1")?" tile":" tiles") + ")";
		}
		else
		{
			// When the downloader has no rack length for this id, the label shows 8 tiles.
			playername = playername + " " + "(" + "8 tiles" + ")";
		}
		tvUserStatTxt.setText(playername);
		
		ImageView ivUserStatBtn = (ImageView)itemView.findViewById(R.id.iv_us_btn);
		ivUserStatBtn.getLayoutParams().width = host.activity.scaleWidthPx(12);
		ivUserStatBtn.getLayoutParams().height = host.activity.scaleWidthPx(22);
		
		// Only the see-now text gets these params, which give it a right margin of ten scaled
		// pixels.
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, host.activity.scaleWidthPx(10), 0);
		
		TextView tvSeeStats = (TextView)itemView.findViewById(R.id.txt_see_now);
		tvSeeStats.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.activity.scaleDensityPx(14));
		tvSeeStats.setTypeface(host.activity.appStorage.getFonts().boldFont);
		tvSeeStats.setLayoutParams(params);
		
		rlUserStatBody.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An id of "0", in any letter case, makes the row do nothing on click; the same
				// test guards each of the four listeners.
				if (!entry.getId().equalsIgnoreCase("0"))
				{
					host.startPlayerGame(entry, index);
				}
			}
		});
		tvUserStatTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!entry.getId().equalsIgnoreCase("0"))
				{
					host.startPlayerGame(entry, index);
				}
			}
		});
		ivUserStatBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!entry.getId().equalsIgnoreCase("0"))
				{
					host.startPlayerGame(entry, index);
				}
			}
		});
		tvSeeStats.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!entry.getId().equalsIgnoreCase("0"))
				{
					host.startPlayerGame(entry, index);
				}
			}
		});
		
		return itemView;
	}
}
