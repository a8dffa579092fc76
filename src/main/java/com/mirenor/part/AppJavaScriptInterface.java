/*
 * Hands a URL from a JavaScript callback to the activity: processHTML stores it, or null, as the
 * app's target URL and discards any exception raised while doing so.
 */
package com.mirenor.part;

import com.mirenor.Mirenor.MainActivity;

public class AppJavaScriptInterface {

    private MainActivity mBaseActivity=null;
    
    public AppJavaScriptInterface(MainActivity baseObj)
    {
        mBaseActivity = baseObj;
    }
    
    public void processHTML(String turl)
    {
        try
        {
            if(turl!=null){
                mBaseActivity.app.setTargetUrl(turl);
            }else{
                mBaseActivity.app.setTargetUrl(null);
            }
        }catch(Exception e)
        {
        }
    }
}
