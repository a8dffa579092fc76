/*
 * Parses one comma-separated turn record into id, player id, text, score and type, and exposes
 * them through getters; isOk tells whether a record was parsed, and tilePlaced derives a tile
 * count from the type and text.
 */
package com.mirenor.models;

public class TurnInfo {
    
    private int __turnId        =   0;
    private String __turnScore  =   "0";
    private String __turntext   =   null;
    private String __turnType   =   null;
    private boolean __isOk      =   false;
    private String __pid        =   null;
    
    public TurnInfo(String st)
    {
        if(st != null)
        {
            // The -1 limit keeps trailing empty fields, so "3,p,AB,5," still yields five entries
            // with an empty type; fewer than five fields throws on these index reads.
            String[] info = st.split(",", -1);
            __turnId    =   Integer.parseInt(info[0]);
            __pid       =   info[1];
            __turntext  =   info[2];
            __turnScore =   info[3];
            __turnType  =   info[4];
            __isOk      =   true;
        }
    }
    
    public String getMyPid()
    {
        return __pid;
    }
    
    public boolean isOk()
    {
        return __isOk;
    }
    
    public String getTurnScore()
    {
        return __turnScore;
    }
    
    public int getTurnId()
    {
        return __turnId;
    }
    
    public String getTurnText()
    {
        return __turntext;
    }
    
    public String getTurnType()
    {
        return __turnType;
    }
    
    public int tilePlaced()
    {
        int n = 0;
        
        // Only type r, in any case, counts tiles: "12,p7,WORD,14,r" gives 4, and any other type
        // gives 0.
        if(__turnType.equalsIgnoreCase("r"))
            n = __turntext.length();
        return n;
    }


}
