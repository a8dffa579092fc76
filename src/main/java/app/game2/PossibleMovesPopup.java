/*
 * Shows a floating panel over the game board. It has a title bar, a one- or two-line caption built
 * from a StringTriple, and a scrolling list of the moves parsed from one board's MoveHistory. The
 * constructor fixes the size and starting position from where the score rack sits inside the
 * container. setComponent then builds the view tree and must run before updateEntry or
 * populateMoves, which use the views it creates. updateEntry wraps the caption, resizes the list
 * to the height left over, and has populateMoves refill the list on the UI thread. Dragging the
 * title bar changes left and top, which onLayout applies.
 */
package app.game2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.dialog.PlayerListItem;

public class PossibleMovesPopup extends FrameLayout
{
	private GameBoardActivity activity = null;
	private boolean compact = false;
	private LinearLayout movesList = null;
	private int screenHeight = 0;
	private int left = 0;
	private int top = 0;
	private int width = 0;
	private int height = 0;
	private int listHeight = 0;
	private int lineHeight = 0;
	private int lastLeft = 0;
	private int lastTop = 0;
	private ActionListener listener = null;
	private ScrollView scrollView = null;
	private TextView firstLine = null;
	private TextView secondLine = null;
	private LinearLayout scrollWrapper = null;
	private LinearLayout root = null;
	private LinearLayout textBox = null;
	/**
	 * Caption width, in characters, before the text wraps onto a second line.
	 */
	private byte maxLineLength = 23;
	
	public PossibleMovesPopup(GameBoardActivity activity, View scoreRack, ViewGroup container, boolean reducedDisplay)
	{
		super(activity);
		this.activity = activity;
		compact = reducedDisplay;
		
		int[] scoreRackLocation = new int[2];				
		int[] containerLocation = new int[2];				
		scoreRack.getLocationOnScreen(scoreRackLocation);		
		container.getLocationOnScreen(containerLocation);		
			
		// Full mode centres the panel within thumbnailWidth and sets its bottom edge on the top of
		// the score rack. Example: with the rack at screen y 900, the container at 100 and a
		// scaled height of 150, top is 650.
		if(compact == false)
		{
			height = activity.scaleHeightPx(150);
			width = activity.scaleWidthPx(150);
			left = (GameConstants.thumbnailWidth - activity.scaleWidthPx(150)) / 2;
			
			top =  scoreRackLocation[1] - containerLocation[1] - height;			
		}
		else
		{
			// Compact mode opens directly below the score rack, in the container's coordinates
			// like full mode.
			height = activity.scaleWidthPx(180);
			width = activity.scaleHeightPx(200);
			left = scoreRackLocation[0] - containerLocation[0];
			top = scoreRackLocation[1] - containerLocation[1] + scoreRack.getHeight();
		}
			
		lastLeft = left;
		lastTop = top;
		// This listHeight leaves room for the title bar and one caption line. updateEntry works it
		// out again for the real line count.
		lineHeight = activity.scaleWidthPx(20);		
		
		listHeight = (height - activity.scaleWidthPx(35)) - lineHeight;
		
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		WindowManager w = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		// The drag handler uses this to ignore moves within 25 px of the top or bottom of the
		// screen.
		screenHeight = w.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Returns how many leading characters hold whole words that fit, counting one space after each
	 * word. Example: words of 9, 6 and 7 letters with a limit of 23 give 10, then 17, then 25,
	 * which is too long, so the result is 17. A first word of 23 or more letters gives 0.
	 */
	private int findWrapIndex(String text, int maxLineLength)
	{
		int lengthSum = 0;
		String[] words = text.split(" ");
		
		for(int j = 0; j < words.length; j++)
		{
			if((words[j].length() + lengthSum + 1) <= maxLineLength)
			{
				lengthSum += words[j].length() + 1;
			}
			else
				break;
		}

		return lengthSum;
	}
	
	/**
	 * The body runs through runOnUiThread, so it happens at once on the UI thread and is posted
	 * from any other thread. The Thread object serves only as a Runnable and is never started.
	 */
	public void populateMoves(final int boardIndex, final boolean clearExisting, final StringTriple triple, final int selected)
	{
		activity.runOnUiThread(new Thread(){
			@Override
			public void run()
			{							
				if(clearExisting)
				{
					movesList.removeAllViews();
				}
				
				// A boardIndex out of range leaves the list as it is. Calling parseMoves on every
				// refresh does not repeat rows, because it adds entries only on its first call.
				if(activity.game.getHistory().size() > 0)
				{
					if(boardIndex < activity.game.getHistory().size())
					{
						MoveHistory history = activity.game.getHistory().get(boardIndex);
						history.parseMoves();
						
						for(int j = 0; j < history.scores.size(); j++)
						{								
							PlayerListItem item = new PlayerListItem(activity, j, history.scores.get(j).label + " (" + history.scores.get(j).rank + ")", triple.third, selected, compact);												
							movesList.addView(item.getView());
						}
					}
				}
			}
		});		
	}
	
	public void updateEntry(int boardIndex, boolean clearExisting, StringTriple triple, int selected)
	{
		String singleLine = triple.first + " " + activity.getString(R.string.played) + " " + triple.third + " (" + triple.second + ")";
		int numLines = 1;
		String firstLineStr = singleLine;
		String secondLineStr = null;
		String thirdLineStr = triple.third;
		
		// An empty or missing third value hides the caption: its text is blanked here and the box
		// is hidden further down.
		if((thirdLineStr == null) || thirdLineStr.length() == 0)
			firstLineStr = "";
		
		populateMoves(boardIndex, clearExisting, triple, selected);
		
		if(firstLineStr.length() > maxLineLength)
			numLines = 2;
		
		if(numLines == 2)
		{
			// The cut falls after the last whole word that fits: with the lengths in the
			// findWrapIndex example, the first 17 characters stay on line one and the rest go to
			// line two.
			int splitIndex = findWrapIndex(firstLineStr, maxLineLength);
			
			firstLineStr = singleLine.substring(0, splitIndex);			
			secondLineStr = singleLine.substring(splitIndex, singleLine.length());
		}
		
		lineHeight = activity.scaleWidthPx(20);		
		
		// The list gets the height left after the title area and one lineHeight per caption line.
		listHeight = (height - activity.scaleWidthPx(30)) - (lineHeight * numLines);
		

		textBox.setLayoutParams(new LinearLayout.LayoutParams(compact == true ? width : width - 2, lineHeight * numLines));
		textBox.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams m = new LinearLayout.LayoutParams(compact == true ? width : width - 2, lineHeight);
		
		m.setMargins(compact == true ? 10 : 1, 0, 0, 0);
		
		// The caption lines lose their parent when an empty caption clears the box below, so a
		// later non-empty caption adds them back here.
		if(firstLine.getParent() == null)
		{
			textBox.addView(firstLine);
			textBox.addView(secondLine);
		}
		
		firstLine.setLayoutParams(m);
		firstLine.setText(firstLineStr);
		
		if(numLines == 2)
		{
			secondLine.setLayoutParams(m);
			secondLine.setText(secondLineStr);
			secondLine.setVisibility(VISIBLE);
		}
		else
			secondLine.setVisibility(INVISIBLE);
		
		if((thirdLineStr == null) || thirdLineStr.length() == 0)
		{
			textBox.setVisibility(INVISIBLE);
			textBox.removeAllViews();
			
			listHeight = height - activity.scaleWidthPx(30);
			textBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));			
		}
		else					
			textBox.setVisibility(VISIBLE);		
				
		m = new LinearLayout.LayoutParams(compact == true ? width : width - 2, listHeight - 1);
		
		scrollView.setLayoutParams(m);
		
		m.setMargins(1, 0, 1, 1);
		
		scrollWrapper.setLayoutParams(m);
		
		root.invalidate();
	}
	
	/**
	 * left and top are applied after every layout, so the panel keeps its place when the parent
	 * lays it out again.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);		
		offsetLeftAndRight(left);
		offsetTopAndBottom(top);
	}
	
	public void setComponent(StringTriple triple)
	{	
		root = new LinearLayout(activity);
		
		root.setOrientation(LinearLayout.VERTICAL);
		
		if(compact == false)
			root.setBackgroundResource(R.drawable.possiblemoveroundedcorners);
		
		root.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		LinearLayout titleBar = new LinearLayout(activity);
		
		titleBar.setBackgroundColor(Color.BLACK);
		
		// dragging the title bar moves the popup
		titleBar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				// On a press, left and top are reused to hold the touch point inside the title
				// bar. Each move then offsets the panel by its distance from that point. On
				// release, the panel's real position is stored back into left and top for
				// onLayout.
				if(e.getAction() == MotionEvent.ACTION_DOWN)
				{
					left = (int)e.getX();
					activity.refreshBoard();		
					top = (int)e.getY();
				}
					
				if(e.getAction() == MotionEvent.ACTION_MOVE)
				{
					// A move whose raw y is within 25 px of either screen edge is consumed but
					// does nothing.
					if(e.getRawY() < 25)
						return true;
					
					if(e.getRawY() > screenHeight - 25)
						return true;
					
					lastLeft = (int)e.getX();
					lastTop = (int)e.getY();					
										
					// Compact mode keeps lastLeft and lastTop up to date but never moves the
					// panel.
					if(compact == false)
					{
						offsetLeftAndRight(((int)e.getX() - left));			
						offsetTopAndBottom(((int)e.getY() - top));		
					}
										
					activity.refreshBoard();		
				}
	
				if(e.getAction() == MotionEvent.ACTION_UP)
				{
					left = getLeft();
					top = getTop();		
					
					lastLeft = left;
					lastTop = top;					
				}
				
				return true;
			}
		});
		
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(width, activity.scaleWidthPx(30)));
		
		titleBar.setBackgroundColor(Color.BLACK);
		
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		
		l.gravity = Gravity.CENTER;
		
		TextView title = new TextView(activity);
		
		title.setText(activity.getString(R.string.possible_moves));
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, compact == false ? activity.scaleDensityPx(12) : activity.scaleDensityPx(15));		
		title.setTypeface(activity.game.getFonts().primary);
		
		title.setLayoutParams(l);
		
		title.setGravity(Gravity.CENTER);
		
		titleBar.addView(title);				
				
		root.addView(titleBar);
		
		textBox = new LinearLayout(activity);
		
		textBox.setBackgroundColor(Color.parseColor("#FF0087F7"));
		
		firstLine = new TextView(activity);
		
		firstLine.setTextColor(Color.WHITE);
		firstLine.setGravity(Gravity.CENTER_VERTICAL);
		firstLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));		 
		firstLine.setTypeface(activity.game.getFonts().secondary);		
		
		textBox.addView(firstLine);
		
		secondLine = new TextView(activity);
		
		secondLine.setTextColor(Color.WHITE);
		secondLine.setGravity(Gravity.CENTER_VERTICAL);
		secondLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));		 
		secondLine.setTypeface(activity.game.getFonts().secondary);		
		
		textBox.addView(secondLine);
		
		root.addView(textBox);
		
		scrollWrapper = new LinearLayout(activity);
		
		LinearLayout.LayoutParams m = new LinearLayout.LayoutParams(compact == true ? width : width - 2, listHeight - 1);
		
		scrollView = new ScrollView(activity);
		
		scrollView.setLayoutParams(m);
		
		movesList = new LinearLayout(activity);
		
		movesList.setOrientation(LinearLayout.VERTICAL);
		
		movesList.setLayoutParams(m);									
		
		movesList.setBackgroundColor(Color.parseColor("#20FFFFFF"));
		
		scrollView.setBackgroundColor(Color.parseColor("#20FFFFFF"));
		
		scrollView.addView(movesList);
			
		scrollWrapper.addView(scrollView);			
						
		root.addView(scrollWrapper);
		
		addView(root);
		
		// Fills the panel with the first board's moves, with selected set to -1, before it is
		// first shown.
		updateEntry(0, false, triple, -1);				
	}
	
	public void setOnActionListener(ActionListener listener)
	{
		this.listener = listener;
	}
	
	public interface ActionListener
	{
	}	
}
