package app.model;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.Utils;

public class UserRecord {
    /**
     * Reads short keys from a parsed record; bt and me must be present or equals throws,
     * and a non-zero bt must parse as an integer.
     */
    public UserRecord(LinkedTreeMap<String,String> record){
        rank=record.get("rank");
        userName =record.get("un");
        state =record.get("us");
        bestScore =record.get("bs");
        bestTime =record.get("bt");
        if(!bestTime.equals("0")){
            bestTime= Utils.formatShortDuration(Integer.valueOf(bestTime));
        }
        device=record.get("dv");
        ownEntry =record.get("me").equals("1");

    }

    public String rank;
    public String userName;
    public String state;
    public String bestScore;
    public String bestTime;
    public String device;
    public boolean ownEntry ;

}
