/*
 * Draws one rack tile as a custom view: the rack bitmap scaled into a size×size square, the
 * uppercase letter in black, and the point value in the lower right when above zero. Points are
 * looked up once, in the constructor, from the shared rules, and clicks go to an optional
 * TileClickListener.
 */
package app.game2;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import app.common.GameConstants;
import com.mirenor.Mirenor.MainActivity;

public class TileView extends View {
 
  private MainActivity activity = null;
  private final Paint paint = new Paint();
  private int points = 0;
  private int size = 0;
  public char letter;
  public boolean isBlank;
  public boolean enabled = true;
  private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
      Paint.FILTER_BITMAP_FLAG);
  

  public TileView(MainActivity activity,char ch, int size, TileClickListener listener) {
    super(activity);

    this.activity = activity;
    this.size = size;
    letter = ch;
    // A space (32) skips the lookup, so points stays 0 and no value is drawn; the lookup reads
    // this.letter, which is why letter is assigned first.
    if (letter != 32)
      points = this.activity.appStorage.getRules().getTileValue(this);
    // Only non-letters count as blank here; a lowercase letter stays non-blank but is drawn
    // uppercased.
    if (!Character.isLetter(letter))
      isBlank = true;
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    this.setClickable(true);
    this.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (listener != null) {
          listener.onTileClicked(TileView.this);
        }
      }
    });
  }

  @Override
  protected void onDraw(android.graphics.Canvas canvas) {

    Rect src = new Rect(0,0,size,size);
    canvas.setDrawFilter(drawFilter);

    // Without storage or a bitmap handler, only the text is drawn.
    if (activity.appStorage != null && activity.appStorage.getHandler() != null) {
      canvas.drawBitmap(activity.appStorage.getHandler().getBitmap(GameConstants.TileStyle.TILE_RACK),null,src,paint);
    }

    paint.setARGB(255, 0, 0, 0);
    paint.setTextSize(size * 0.6f + 3);

    String strLetter = Character.toString(letter);
    strLetter = strLetter.toUpperCase();
    Rect bounds = new Rect();
    paint.getTextBounds(strLetter, 0, 1, bounds);
    // For size 100, a regular letter centres near x 37.5 with its baseline at about 70.7; a blank
    // centres near 46.5 at about 73.7.
    canvas.drawText(strLetter,(float)(((isBlank==true)?2.0:2.25)*src.right/((isBlank==true)?4.3:6.0)-bounds.width()/2), 
    					(float)(((isBlank==true)?2.21:2.12)*src.bottom/(3)), paint);
    if (points > 0) {
		/*Draw the value of the tile View*/
      paint.setTextSize(size*0.30f + 1);
      Rect bounds1 = new Rect();
      String strPoints = Integer.toString(points);
      // Only the first digit is measured, so both positions below use half of one digit's width.
      paint.getTextBounds(strPoints, 0,1, bounds1);
      // Two-digit values start at half the width (7/7.0 cancels out), single digits at 4.5/7 of
      // it, about 64 for size 100; both sit at 0.9 of the height.
      if (points > 9)
        canvas.drawText(Integer.toString(points), (float)(7*src.right/7.0*0.50 + bounds1.width() / 2),
                        (float) (4.5*src.bottom/5.0),
                        paint);
      else
        canvas.drawText(Integer.toString(points), (float)(src.right*4.5/7.0 + bounds1.width() / 2),
                        (float) (4.50*src.bottom/5.0),
                        paint);
    }
  }

  public interface TileClickListener {
    void onTileClicked(TileView v);
  }
}
