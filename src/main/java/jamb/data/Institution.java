/*
 * Builds an institution from an XML element's attributes and creates a Course, pointing back to
 * it, for each cs element inside; course lookups match whole names ignoring case.
 */
package jamb.data;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Institution {
    public String name = "",abbreviation = "",email = "", phone = "",state = "", website = "", ownership = "",catchment = "";
    public ArrayList<Course> courses;
    public Institution(Element institution){
        this.name = institution.getAttribute("n");
        this.ownership = institution.getAttribute("own");
        this.email = institution.getAttribute("em");
        this.phone = institution.getAttribute("pn");
        this.state = institution.getAttribute("st");
        this.website = institution.getAttribute("ws");
        // Abbreviation is stored uppercased; the other attributes are kept as read, and absent
        // ones become empty strings per DOM getAttribute.
        this.abbreviation = institution.getAttribute("ab").toUpperCase();
        this.catchment = institution.getAttribute("ca");
        courses = new ArrayList<>();

        // getElementsByTagName returns all descendant cs elements in document order, not only
        // direct children.
        NodeList courseNodes = institution.getElementsByTagName("cs");
        int len = courseNodes.getLength();
        for(int i=0;i<len;i++){
            Element course = (Element)courseNodes.item(i);
            Course c = new Course(course,this);
            courses.add(c);
        }
    }
    /**
     * Returns the first course whose name equals n ignoring case, or null; hasCourse applies the
     * same test.
     */
    public Course findCourse(String n){
        n = n.toLowerCase();
        for(Course c : courses){
            if(c.name.toLowerCase().equals(n)){
                return c;
            }
        }
        return null;
    }
    public ArrayList<String> listCourseNames(){
        ArrayList<String> names = new ArrayList<>();
        for(Course c : courses){
            names.add(c.name);
        }
        return names;
    }
    public boolean hasCourse(String n){
        n = n.toLowerCase();
        for(Course c : courses){
            if(c.name.toLowerCase().equals(n)){
                return true;
            }
        }
        return false;
    }
    public boolean isFederal(){
        // The ownership comparison is exact and case-sensitive, since ownership is not uppercased
        // on load.
        return this.ownership.equals("FEDERAL");
    }
    public boolean isState(){
        return this.ownership.equals("STATE");
    }

}
