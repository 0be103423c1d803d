/*
 * Loads a decrypted JSON asset of career entries keyed by course name, each entry a map of text
 * fields, and indexes the names by a whitespace-free lowercase form so that lookups ignore spacing
 * and case. The constructor must finish before any lookup. findEntry and findKey share that index,
 * and buildAdvice turns one entry into a titled plain-text report.
 */
package jamb.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.List;

public class CareerAdvice {

    HashMap<String,LinkedTreeMap<String,String>> courses;
    HashMap<String,String> courseKeys;
    public CareerAdvice(){
        String path = JambData.dataFolder + "ca.txt";
        Context context = AppController.getInstance().getApplicationContext();

        String encoded = FileUtils.readAssetBase64(context,path,true);
        String json;
        try{
            json = CryptoUtils.decryptWithDefaultKey(encoded);
        }catch(Exception ex){
            // A decryption failure returns before either map is built.
            return;
        }

        // collapse escaped line breaks in the stored text into real newlines
        json = json.replaceAll("(\\\\r\\\\n)+","\n");
        // Then collapses each run of blank or whitespace-only lines to a single newline, so
        // "a\n\n\nb" becomes "a\nb".
        json = json.replaceAll("(\n\\s*\n)+","\n");
        // The new HashMap only supplies a class for Gson and is replaced by the parsed result,
        // whose nested objects come back as Gson's LinkedTreeMap.
        courses = new Gson().fromJson(json,(courses = new HashMap<>()).getClass());
        courseKeys = new HashMap<>();
        for(String k: courses.keySet()){
            // Maps "Computer Science" to "computerscience"; when two names normalise alike,
            // whichever the iteration reaches last wins.
            courseKeys.put(k.replaceAll("\\s+","").toLowerCase(),k);
        }

    }
    public List<String> listNames(){
        return Utils.toArrayList(courses.keySet());
    }
    public LinkedTreeMap<String,String> findEntry(String key){
        String k = key.replace(" ","").toLowerCase();
        if(courseKeys.containsKey(k)){
            String name = courseKeys.get(k);
            return courses.get(name);
        }
        // A miss yields an empty map rather than null, which buildAdvice detects by its size.
        return new LinkedTreeMap<String,String>();
    }
    public String buildAdvice(String key){
        LinkedTreeMap<String,String> e = findEntry(key);
        if(e.size() == 0){
            return "";
        }
        // Every entry must carry all six keys, since each value is trimmed directly.
        String intro = e.get("intro").trim();
        String fac = e.get("fac").trim();
        String skill = e.get("skill").trim();
        String emp = e.get("emp").trim();
        String resp = e.get("resp").trim();
        String addq = e.get("addq").trim();
        String adv = "";
        if(fac.length() > 0){
            adv += String.format("%s: %s","FACULTY",fac);
        }
        if(intro.length() > 0){
            adv += String.format("\n\n%s\n\n%s","INTRODUCTION",intro);
        }
        if(resp.length() > 0){
            adv += String.format("\n\n%s\n\n%s","RESPONSIBILITIES",resp);
        }
        if(skill.length() > 0){
            adv += String.format("\n\n%s\n\n%s","SKILLS YOU SHOULD HAVE",skill);
        }
        if(emp.length() > 0){
            adv += String.format("\n\n%s\n\n%s","EMPLOYMENT OPPORTUNITIES",emp);
        }
        if(addq.length() > 0){
            adv += String.format("\n\n%s\n\n%s","ADDITIONAL QUALIFICATIONS",addq);
        }
        // Trimming drops the leading blank lines when the faculty line is absent; e.g. fac
        // "Science" and intro "X" give "FACULTY: Science\n\nINTRODUCTION\n\nX\n\n".
        adv = adv.trim() + "\n\n";
        return adv;
    }
    public String findKey(String key){
        String k = key.replace(" ","").toLowerCase();
        if(courseKeys.containsKey(k)){
            return courseKeys.get(k);
        }
        // Returns the stored, original-cased name, or an empty string on a miss.
        return "";
    }
}
