package app.model;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.Utils;

public class UserRecord {
    /**
     * Reads short keys from a parsed record; bonusTime and me must be present or equals throws,
     * and a non-zero bt must parse as an integer.
     */
    public UserRecord(LinkedTreeMap<String,String> record){
        rank=record.get("rank");
        userName =record.get("un");
        userStatus =record.get("us");
        bestSubject =record.get("bs");
        bonusTime =record.get("bt");
        if(!bonusTime.equals("0")){
            bonusTime= Utils.formatShortDuration(Integer.valueOf(bonusTime));
        }
        device=record.get("dv");
        String upp=record.get("upp");
        enabled =record.get("me").equals("1");

    }

    public String rank;
    public String userName;
    public String userStatus;
    public String bestSubject;
    public String bonusTime;
    public String device;
    public boolean enabled ;

}
