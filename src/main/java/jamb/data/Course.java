/*
 * Models one course offered by an institution, read from an XML element whose attributes give its
 * name, type and four applicant counts and whose child elements give requirement texts. Each
 * course keeps a back-reference to its Institution and reads that institution's contact and
 * catchment fields when rendering. Requirements are rendered either as HTML for a WebView or as
 * plain text; both show an activation notice instead unless AppConfig reports the app activated.
 * The four counts also feed a chart view.
 */
package jamb.data;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.model.ChartRenderer;

import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.Utils;

import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Course {
    public String name = "", subjectCombination = "", oLevelRequirement = "",
            utmeSpecialConsideration = "", directEntryRequirement = "", directEntrySpecialConsideration = "";
    /**
     * type orders results in JambData.findCourses, higher first; choice1 to choice4 are the
     * applicant counts for the first to fourth choice.
     */
    public int type = 0, choice1, choice2, choice3, choice4;
    public Institution institution;
    public Course(Element course,Institution institution){
        this.institution = institution;
        this.name = course.getAttribute("n");
        // DOM getAttribute yields an empty string for a missing attribute, so a missing or
        // non-numeric t or c1 to c4 makes Integer.valueOf throw NumberFormatException.
        this.type = Integer.valueOf(course.getAttribute("t"));
        this.choice1 = Integer.valueOf(course.getAttribute("c1"));
        this.choice2 = Integer.valueOf(course.getAttribute("c2"));
        this.choice3 = Integer.valueOf(course.getAttribute("c3"));
        this.choice4 = Integer.valueOf(course.getAttribute("c4"));
        this.directEntryRequirement = ArrayUtils.getChildText(course,"dr").trim();
        this.oLevelRequirement = ArrayUtils.getChildText(course,"ur").trim();
        // Because of this prefix, subjectCombination is always longer than one character, so its
        // HTML section always appears.
        this.subjectCombination = "English Language, "+ArrayUtils.getChildText(course,"us").trim();
        // Special considerations hold several items separated by "|", which are split apart when
        // rendered.
        this.directEntrySpecialConsideration = ArrayUtils.getChildText(course,"dc").trim();
        this.utmeSpecialConsideration = ArrayUtils.getChildText(course,"uc").trim();
    }


    /**
     * Counts are printed raw here, e.g. "1st Choice: 1200", unlike the thousands-formatted chart
     * labels.
     */
    public String toSummary(){
        return String.format("%s \n1st Choice: %s\n2nd Choice: %s\n3rd Choice: %s\n4th Choice: %s",describeApplicants(),choice1,choice2,choice3,choice4);
    }
    public String describeApplicants(){
        return String.format("Number of %s applicant to the %s",name,institution.name);
    }


    /**
     * Builds the page by concatenating sections in a fixed order: title, requirement sections,
     * then school info. Each section is skipped when its text is one character or shorter.
     */
    public String buildHtml(){
        String ownership = institution.ownership, email = institution.email, phone = institution.phone,
                state = institution.state, website = institution.website, abb = institution.abbreviation.toUpperCase();
        String directEntryRequirement = this.directEntryRequirement,oLevelRequirement = this.oLevelRequirement,
                specialConsDE = this.directEntrySpecialConsideration,specialConsUTME = this.utmeSpecialConsideration;

        String specialDE = "";
        // split takes a regex, and a bare "|" would match the empty string and cut between every
        // character, so it is quoted to split on the literal bar; "A|B" gives ["A","B"].
        String[] eleSpecCons = specialConsDE.split(Pattern.quote("|"));
        int specLen = eleSpecCons.length;
        for(int i=0;i<specLen;i++){
            // Unlike the UTME loop below, blank items are kept here, so "A||B" yields an empty
            // middle list item.
            specialDE += String.format("<li>%s</li>",eleSpecCons[i]);
        }
        specialDE = String.format("<ul %s >%s</ul>"," style='margin-left:16px;padding:0;' ", specialDE);

        String specialUTME = "";
        eleSpecCons = specialConsUTME.split(Pattern.quote("|"));
        for(String st : eleSpecCons){
            // Blank or whitespace-only items are skipped so they add no empty bullets.
            if(st.trim().length() == 0){ continue; }
            specialUTME += String.format("<li>%s</li>",st);
        }
        specialUTME = String.format("<ul %s >%s</ul>"," style='margin-left:16px;padding:0;' ", specialUTME);

        String html = String.format("<h2 style='text-align:center' >%s</h2><h3 style='text-align:center' >%s</h3>",name,institution.name);
        html += "<hr>";
        String educInfoDiv = String.format("<p><span %s >Abbreviation: %s</span></p>"," style='position:relative;top:-5px;left:2px;' ", institution.abbreviation);
        // Positional indices let the one size argument fill both width and height and put the
        // label text after the icon.
        String ownershipDiv = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s institution</span></p>",
                ArrayUtils.resourcePath("app","building.png"),"20px",ownership," style='position:relative;top:-5px;left:2px;' ");
        String stateDiv = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s state</span></p>",
                ArrayUtils.resourcePath("app","place.png"),"20px",state," style='position:relative;top:-5px;left:2px;' ");
        String emailDiv = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>",
                ArrayUtils.resourcePath("app","email.png"),"20px",email," style='position:relative;top:-5px;left:2px;' ");
        String phoneDiv = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>",
                ArrayUtils.resourcePath("app","phone.png"),"20px",phone," style='position:relative;top:-5px;left:2px;' ");
        String websiteDiv = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>",
                ArrayUtils.resourcePath("app","web.png"),"20px",website," style='position:relative;top:-5px;left:2px;' ");
        String schoolInfo = "";
        schoolInfo += educInfoDiv;
        // Only values longer than one character are shown, so a single-character value is treated
        // as empty.
        if(ownership.length() > 1){
            schoolInfo += ownershipDiv;
        }
        if(state.length() > 1){
            schoolInfo += stateDiv;
        }
        if(email.length() > 1){
            schoolInfo += emailDiv;
        }
        if(website.length() > 1){
            schoolInfo += websiteDiv;
        }
        if(phone.length() > 1){
            schoolInfo += phoneDiv;
        }
        // educInfoDiv is reused to wrap the assembled school info lines under their heading.
        educInfoDiv = String.format("<div><h3 %s >School Info</h3>%s</div>"," style='width:100%;color:#616161' ",schoolInfo);
        String subjectCombinationDiv = String.format("<div><h3 %s >UTME Subject Combination</h3>%s</div>"," style='width:100%;color:#616161' ",this.subjectCombination);
        String oLevelRequirementDiv = String.format("<div><h3 %s >UTME O-Level Requirement</h3>%s</div>"," style='width:100%;color:#616161' ",oLevelRequirement);
        String specialUTMEDiv = String.format("<div><h3 %s >%s Special Requirement For UTME Candidates</h3>%s</div>"," style='width:100%;color:#616161' ",abb,specialUTME);
        String directEntryReqDiv = String.format("<div><h3 %s >Direct Entry Requirement</h3>%s</div>"," style='width:100%;color:#616161' ",directEntryRequirement);
        String specialDEDiv = String.format("<div><h3 %s >%s Special Requirement For Direct Entry Candidates</h3>%s</div>"," style='width:100%;color:#616161' ",abb,specialDE);
        String catchmentAreaDiv = String.format("<div><h3 %s >Catchment Area</h3>%s</div>"," style='width:100%;color:#616161' ",institution.catchment);

        // Each requirement section is added only when its source text is longer than one
        // character; the special requirement tests use the raw "|"-joined text, not the built
        // list.
        if(this.subjectCombination.length() > 1){
            html += subjectCombinationDiv;
        }
        if(oLevelRequirement.length() > 1){
            html += oLevelRequirementDiv;
        }
        if(specialConsUTME.length() > 1){
            html += specialUTMEDiv;
        }
        if(directEntryRequirement.length() > 1){
            html += directEntryReqDiv;
        }
        if(specialConsDE.length() > 1){
            html += specialDEDiv;
        }
        if(institution.catchment.length() > 1){
            html += catchmentAreaDiv;
        }

        // schoolInfo always holds the abbreviation line, so the school info block is always
        // appended, placed last after the requirement sections.
        if(schoolInfo.length() > 1){
            html += educInfoDiv;
        }

        // The full page is built even when the app is not activated; the activation check only
        // picks which body goes inside the wrapper.
        html = String.format("<html><body style='font-family:verdana;font-size:14;margin:2px;padding:20px;'><div style='margin:0;padding:0;'>%s</div></body></html>",
                AppConfig.isAppActivated() ? html : "You need to activate this app to view requirement.");
        return html;
    }

    public String getRequirements(){
        return buildRequirements(true,true);
    }
    /**
     * Activation is checked first, so nothing else is built for an inactive app. Subjects, O-level
     * and direct entry sections are always written, even when empty, while the optional sections
     * only need a non-empty text, a lower bar than the one-character test in buildHtml.
     */
    public String buildRequirements(boolean includeSchoolInfo,boolean appFlag){
        if(!AppConfig.isAppActivated()){
            return "You need to activate this app to view requirement.";
        }
        String text = String.format("Below are the requirements to study %s",name);
        if(includeSchoolInfo){
            text += " in the " + institution.name;
        }
        text += "\n\n";
        text += "UTME Subjects:\n"+subjectCombination;
        text += "\n\nO-Level Requirement:\n"+oLevelRequirement;
        if(utmeSpecialConsideration.length() > 0){
            // "|" separators become line breaks, so "A|B" prints as two lines.
            text += "\n\nUTME Special Consideration:\n"+utmeSpecialConsideration.replace("|","\n");
        }
        text += "\n\nDirect Entry Requirement:\n"+directEntryRequirement;
        if(directEntrySpecialConsideration.length() > 0){
            text += "\n\nDirect Entry Special Consideration:\n"+directEntrySpecialConsideration.replace("|","\n");
        }
        if(institution.catchment.length() > 0){
            text += "\n\nCatchment Area:\n"+institution.catchment;
        }
        // The school block always prints abbreviation and ownership, and prints the other contact
        // lines only when they are non-empty.
        if(includeSchoolInfo){
            text += "\n\nSchool Info:";
            text += "\nAbbreviation: "+institution.abbreviation;
            text += "\nOwned By: "+institution.ownership;
            if(institution.state.length() > 0){
                text += "\nState: "+institution.state;
            }
            if(institution.website.length() > 0){
                text += "\nWebsite: "+institution.website;
            }
            if(institution.email.length() > 0){
                text += "\nEmail Address: "+institution.email;
            }
            if(institution.phone.length() > 0){
                text += "\nPhone Number: "+institution.phone;
            }
        }
        if(appFlag){
            // appFlag appends a footer whose bracketed tokens go through AppConfig.replaceTokens.
            text += AppConfig.replaceTokens("\n____________"
                    +"\nGenerated By [ProductName] App\n[DownLoadLink]");
        }
        return text;
    }
    /**
     * Unlike buildRequirements, this heading is not gated by activation and always names the
     * institution, with "in" rather than "in the".
     */
    public String getRequirementsHeading(){
        String text = String.format("Below are the requirements to study %s",name);
        text += " in "+institution.name;
        return text;
    }
    public View createChart(Context context){
        ChartRenderer chartRenderer = new ChartRenderer(context);
        // Counts are widened to Double for the renderer; each label pairs a choice with its count
        // formatted by Utils.formatThousands.
        View view = chartRenderer.render(
                new Double[]{(double)choice1,(double)choice2,(double)choice3,(double)choice4},
                new String[]{"Ist Choice - "+Utils.formatThousands(choice1),"2nd Choice - "+Utils.formatThousands(choice2),"3rd Choice - "+Utils.formatThousands(choice3),"4th Choice - "+Utils.formatThousands(choice4)}," ");
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // The chart gets a fixed 500-pixel height inside a full-width layout that wraps its
        // content.
        linearLayout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,500));
        return linearLayout;
    }
    public View createDetailView(Context context){
        String html = buildHtml();
        WebView webView = new WebView(context);
        ArrayUtils.loadHtml(webView,html);
        LinearLayout linearLayout = new LinearLayout(context);
        // The layout has a 900-pixel minimum height, and the WebView fills it in both directions.
        linearLayout.setMinimumHeight(900);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(webView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }
}
