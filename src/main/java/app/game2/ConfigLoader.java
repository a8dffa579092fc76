/*
 * Parses the stored config string into the shared settings map on construction: entries split on
 * '|', each a key,value pair, so "a,1|b|c,2,3" stores a→1 and c→2, skipping b and dropping the
 * third field.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;

public class ConfigLoader {

  private MainActivity activity;

  public ConfigLoader(MainActivity activity) {
    this.activity = activity;
    loadConfig();
  }

  public void loadConfig(){
    try {
      if(activity.prefs.getConfigString() != null){
        String[] config = activity.prefs.getConfigString().split("\\|");
        for (String c:config ) {
          String[] pair = c.split(",");
          if(pair.length > 1){
            activity.appStorage.settingsMap.put(pair[0], pair[1]);
          }
        }
      }
    } catch (Exception e) {
      MainActivity.logException(e);
    }
  }
}
