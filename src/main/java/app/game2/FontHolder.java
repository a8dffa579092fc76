/*
 * Fills public typeface fields from three shared instances: the default normal face, the default
 * bold face and a sans-serif-light face. The constructor sets them all at once, and the many alias
 * fields point at those same objects.
 */
package app.game2;

import android.graphics.Typeface;

import com.mirenor.Mirenor.MainActivity;

public class FontHolder {

  public Typeface headingTypeface = null;
  public Typeface subheadingTypeface = null;
  public Typeface boldTypeface = null;
  public Typeface regular, regularFont, regularTypeface, defaultTypeface, typeface, textFont, body, bodyTypeface, label;
  public Typeface secondary, secondaryFont, secondaryTypeface, blankTypeface, light, lightTypeface, heading;
  public Typeface bold, boldFont, primary, primaryFont, primaryTypeface, titleTypeface, titleFont;
  MainActivity activity;
  
  public FontHolder(MainActivity activity) {
    this.activity = activity;
    initTypefaces();
  }

  private void initTypefaces() {
    headingTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    subheadingTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
    // Must run after subheadingTypeface is assigned, because every alias here copies it; placed
    // earlier they would all stay null.
    regular = regularFont = regularTypeface = defaultTypeface = typeface = textFont = body = bodyTypeface = label = subheadingTypeface;
    secondary = secondaryFont = secondaryTypeface = blankTypeface = subheadingTypeface;
    light = lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    heading = headingTypeface;
    bold = boldFont = primary = primaryFont = primaryTypeface = titleTypeface = titleFont = boldTypeface;
  }

}
