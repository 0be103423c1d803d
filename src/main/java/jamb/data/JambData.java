/*
 * Loads the institution list for one programme type from an XML asset chosen by that type,
 * building Institutions with their Courses, a list of institution names and a de-duplicated list
 * of all course names. Lookups then scan these in file order, either by exact case-insensitive
 * name or fuzzily through findClosestName. Static members map institution-type labels to programme
 * types, check that data exists and read a subject map from a JSON asset.
 */
package jamb.data;

import android.content.Context;

import app.text.keywords.KeywordUtils;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JambData {

    public enum ProgrammeType{
        Degree,OND,NCE,IEI
    }

    /**
     * institutionTypes and programmeTypes are parallel: in toProgrammeType, label i maps to
     * programmeTypes[i], so the two arrays must stay in the same order.
     */
    public static String[] institutionTypes = new String[]{
            "Universities","Polytechnics","Colleges of Education","Innovation and Entrepreneurship Institutions"
    };
    public static ProgrammeType[] programmeTypes = new ProgrammeType[]{
        ProgrammeType.Degree,ProgrammeType.OND,ProgrammeType.NCE,ProgrammeType.IEI
    };
    public static String dataFolder = "jamb/2016data/";

    /**
     * Availability is judged only by whether the degree file is present.
     */
    public static boolean isDataAvailable(){
        return FileUtils.assetExists(dataFolder+"s1.xml");
    }
    public static ProgrammeType toProgrammeType(String type){
        int idx = ArrayUtils.indexOf(institutionTypes,type);
        return programmeTypes[idx];
    }
    public ArrayList<Institution> institutions;
    public ArrayList<String> institutionNames;
    public ArrayList<String> allCourseNames;
    public JambData(ProgrammeType programmeType){
        String type;
        if(programmeType.equals(ProgrammeType.Degree)){
            type = "s1.xml";
        }else if(programmeType.equals(ProgrammeType.OND)){
            type = "s2.xml";
        }else if(programmeType.equals(ProgrammeType.NCE)){
            type = "s3.xml";
        }else{
            // Any type other than the first three, namely IEI, reads s4.xml.
            type = "s4.xml";
        }
        String path = dataFolder+type;
        Context context = AppController.getInstance().getApplicationContext();
        String xml = FileUtils.readAssetBase64(context,path,false);
        Document doc = ArrayUtils.parseXml(xml);
        Element root = doc.getDocumentElement();
        this.institutions = new ArrayList<>();
        this.institutionNames = new ArrayList<>();
        this.allCourseNames = new ArrayList<>();

        NodeList schoolNodes = root.getElementsByTagName("sch");
        int len = schoolNodes.getLength();
        for(int i=0;i<len;i++){
            Element institution = (Element)schoolNodes.item(i);
            Institution c = new Institution(institution);
            this.institutions.add(c);
            this.institutionNames.add(c.name);
            allCourseNames.addAll(c.listCourseNames());
        }
        // A LinkedHashSet drops repeated names while keeping first-seen order; names that differ
        // only in case both stay.
        allCourseNames = Utils.toArrayList(new LinkedHashSet<>(allCourseNames));
    }

    // returns the known course name nearest by edit distance, or the input when none is close enough
    public String findClosestName(String name){
        if(isKnownName(name)){
            return name;
        }
        // Lowercases and removes every non-word character, so "Computer Science" becomes
        // "computerscience".
        String lname = Pattern.compile("\\W+").matcher(name.toLowerCase()).replaceAll("");
        String bestMatch = "", bestR = "";
        // 100 is the starting bound, so only candidates under that distance can be kept.
        int bestDist = 100;
        for(String r : allCourseNames){
            String lr = Pattern.compile("\\W+").matcher(r.toLowerCase()).replaceAll("");
            boolean eq = lr.equals(lname);
            if(eq){
                return r;
            }
            int dist = KeywordUtils.editDistance(lname,lr);
            // Strict less-than keeps the earliest candidate among ties.
            if(dist < bestDist){
               bestMatch = r;
               bestR = lr;
               bestDist = dist;
            }
        }
        // Accepts only a distance below half the candidate's normalised length, using integer
        // division. For "medicine" (8 characters) the limit is 4, so distance 3 passes and 4 does
        // not. With no candidates, bestR stays empty and the input is returned unchanged.
        if(bestDist < bestR.length()/2){
            return bestMatch;
        }
        return name;
    }
    public Course findCourse(String name){
        for(Institution i:this.institutions){
            // Returns the course from the first institution, in file order, that offers it.
            if(i.hasCourse(name)){
                return i.findCourse(name);
            }
        }
        return null;
    }
    public ArrayList<Course> findCourses(String name,boolean sort){
        ArrayList<Course> result = new ArrayList<>();
        for(Institution i:this.institutions){
            Course c = i.findCourse(name);
            if(c != null){
                result.add(c);
            }
        }
        if(sort){
            // Sorts by type, highest first: types 1 and 2 put the type 2 course first, and
            // Collections.sort keeps file order among equal types.
            Collections.sort(result, new Comparator<Course>() {
                @Override
                public int compare(Course course, Course t1) {
                    return t1.type - course.type;
                }
            });
        }
        return result;
    }
    public Institution findInstitution(String name){
        name = name.toLowerCase();
        for(Institution i : this.institutions){
            boolean eq = i.name.toLowerCase().equals(name);
            // Matches either the full name or the abbreviation, ignoring case.
            if(eq || i.abbreviation.toLowerCase().equals(name)){
                return i;
            }
        }
        return null;
    }
    public ArrayList<Institution> findInstitutionsWithCourse(String name){
        ArrayList<Institution> result = new ArrayList<>();
        for(Institution i:this.institutions){
            if(i.hasCourse(name)){
                result.add(i);
            }
        }
        return result;
    }
    public boolean isKnownName(String name){
        name = name.toLowerCase();
        for(String n : this.allCourseNames){
            boolean eq = n.toLowerCase().equals(name);
            if(eq){
                return true;
            }
        }
        return false;
    }
    public static LinkedHashMap<String,ArrayList<String>> loadSubjectMap(){
        LinkedHashMap<String,ArrayList<String>> res = new LinkedHashMap<>();
        String path = dataFolder+"s.txt";
        Context context = AppController.getInstance().getApplicationContext();
        String json = FileUtils.readAssetText(context,path);
        // The empty map only supplies the LinkedHashMap class to Gson, which keeps the JSON key
        // order; the parsed map replaces it.
        res = AppConfig.gson.fromJson(json,res.getClass());
        return res;
    }

}
