/*
 * Plain public-field holder for one offer. CaulySquare fills it from the offer-list JSON and
 * serialises it back into JSON for the detail dialog, with no validation.
 */
package com.fsn.cauly;

public class CaulySquareAd {

    public CaulySquareAd() {
    }    

    public String ad_type;
    public String img_url;
    public String popover_desc;
    public String link;
    public String title;
    public String desc;
    public String point_url;
    public String premium_img_url;
    public String iserial;
    public int reward;
    public String packageName;
    public boolean is_premium;
    public int action_type;
    
    public String grade;
    
    public int ads_cd;
    
    public String retmsg;
    public int retcode;    	
}
