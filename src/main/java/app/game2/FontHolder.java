package app.game2;

import android.graphics.Typeface;

import com.mirenor.Mirenor.MainActivity;

/**
 * Typefaces for headings, subheadings and bold text, all platform defaults and set once at
 * construction.
 */
public class FontHolder {

  public Typeface headingTypeface = null;
  public Typeface subheadingTypeface = null;
  public Typeface boldTypeface = null;
  MainActivity activity;
  
  public FontHolder(MainActivity activity) {
    this.activity = activity;
    initTypefaces();
  }

  private void initTypefaces() {
    headingTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    subheadingTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
  }

}
