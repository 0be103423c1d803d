/*
 * Represents one parsed question. The constructor reads the id attribute and the que, top, sol,
 * ans, gpn and mrk child texts, rewriting image src paths in the question and solution against a
 * base path. getEarnedMarks works out marks on demand from the stored userAnswer according to the
 * grading type, and caches the result in earnedScore for getScoreSummary. toXml packs the question
 * and its answers into a bm record carrying the user name and current time.
 */
package app.model;

import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.TextNormalizer;
import com.qualera.gen.Utils;

import java.sql.Timestamp;

import org.w3c.dom.Element;

public class Question {
    public static enum Grading{ FINAL,CLOSENESS,NONE }
    public String id;
    public int attempts = 0;
    public int secondsSpent = 0;
    public String path;
    public String questionHtml = "";
    public String topic = "";
    public String solutionHtml = "";
    public String finalAnswer = "";
    public Grading gradingType = Grading.NONE;
    private double maxMarks;
    public String userAnswer ="";
    private boolean answered = false;
    private double earnedScore;

    public Question(Element node,final String basePath,String path){
        id =node.getAttribute("id").trim();
        questionHtml =ArrayUtils.getChildText(node,"que"); questionHtml =resolveImagePaths(questionHtml,basePath);
        topic =ArrayUtils.getChildText(node,"top");
        solutionHtml =ArrayUtils.getChildText(node,"sol"); solutionHtml =resolveImagePaths(solutionHtml,basePath);
        finalAnswer =ArrayUtils.getChildText(node,"ans");
        // gpn must be exactly FINAL, CLOSENESS or NONE, or Grading.valueOf throws
        // IllegalArgumentException; mrk must parse as a double.
        gradingType = Grading.valueOf(ArrayUtils.getChildText(node, "gpn"));
        maxMarks =Double.valueOf(ArrayUtils.getChildText(node, "mrk")); //max possible marks
        node.getAttribute("ntxt");
        this.path =path;
    }

    private static String resolveImagePaths(String src,final String basePath){
        // The lookarounds are zero-width, so only the path inside src="..." is matched and
        // replaced. Paths holding characters other than word characters, slashes, backslashes and
        // whitespace, such as a hyphen, are left unchanged.
        RegexReplacer replacer=new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")") {
            @Override
            public String replacement() {
                // Backslashes become forward slashes before resolving, so img\fig1.png is resolved
                // as img/fig1.png.
                String pth=group(1).replace("\\","/");
                return ArrayUtils.resolvePath(basePath,pth);
            }
        };
        src=replacer.replaceAll(src);
        return src;
    }

    /**
     * Also stores the result in answered; an empty answer counts as no answer.
     */
    public boolean hasUserAnswer(){answered= userAnswer.length() > 0; return answered;}
    public String toXml(String userName){
        String ans1= finalAnswer.length()==0? "" :String.format("<h3>Final Answer</h3>%s",finalAnswer);
        String sol = TextNormalizer.stripHtml(solutionHtml).trim();
        // Explanation is dropped when the solution has no text after stripping HTML; when it is
        // kept, it carries the original HTML.
        sol= sol.length()>0? String.format("<h3>Explanation</h3>%s", solutionHtml): sol;
        String topic= this.topic.length()==0?"":String.format("<h3>Topic</h3>%s",this.topic);
        String item=String.format("<div>%s<h3>Question</h3>%s%s%s</div>",topic, questionHtml,ans1,sol);

        //use Epoch millis
        Timestamp now=new Timestamp(System.currentTimeMillis());
        // The id gets a Theory\ prefix, and the item HTML sits inside a CDATA section.
        return String.format("<bm tm=\"%s\" user=\"%s\" id=\"%s\"><item><![CDATA[%s]]></item></bm>",
        String.valueOf(now.getTime()), userName, "Theory\\" + id,item);
    }




    public String getScoreSummary(){
        // secondsSpent is incremented once per session tick, so it is formatted as a duration.
        String timeSpent=Utils.formatShortDuration(secondsSpent);
        String s, remark;
        // Lacking both solution text and a final answer takes precedence over every grading type.
        if(TextNormalizer.stripHtml(solutionHtml).length()==0 && finalAnswer.length()==0){ s=String.format("Score: ?/%s",getMaxMarks()); remark="No solution is provided";   }
        else if((gradingType.equals(Grading.CLOSENESS) || gradingType.equals(Grading.FINAL)) && !hasUserAnswer()){
            s=String.format("Score: %s/%s",getEarnedMarks(),getMaxMarks());
            remark="Unattempted";
        }
        else if(gradingType.equals(Grading.CLOSENESS)){
            s=String.format("Score: %s/%s",getEarnedMarks(),getMaxMarks());
            // Gives the percentage of max marks earned; for example, 3.5 of 5 gives 70 before
            // Utils.roundTo.
            remark=String.format("%s %s close to our answer",Utils.roundTo(getEarnedMarks()*100.0/getMaxMarks(),1),"%");
        }
        else if(gradingType.equals(Grading.FINAL)){
            s=String.format("Score: %s/%s",getEarnedMarks(),getMaxMarks());
            // earnedScore was just refreshed by the getEarnedMarks call on the line above, so it
            // reflects the current answer.
            remark=earnedScore==0?"Wrong final answer":"Correct final answer";
        }
        else{ s=String.format("Score: ?/%s",getMaxMarks()); remark="Ungradable"; }
        String.format("Score: %s | Time Spent: %s | Remark: %s", s,timeSpent,remark);
        return AppConfig.buildScoreBanner(s,timeSpent,remark);
    }


    public boolean isScored(){return getEarnedMarks()>0;}
    public boolean isGradable(){ return gradingType != Grading.NONE;}
    public double getMaxMarks(){return gradingType== Grading.NONE? maxMarks: maxMarks;}
    /**
     * Ungradable questions add 0 to possible marks, while getMaxMarks still reports their full
     * marks.
     */
    public double getPossibleMarks(){return gradingType== Grading.NONE? 0 : maxMarks;}
    public double getEarnedMarks(){
        String expected= finalAnswer;
        String sol = TextNormalizer.stripHtml(solutionHtml);
        // CLOSENESS compares the HTML-stripped solution, not finalAnswer, with the answer through
        // TextSimilarity.similarity and scales maxMarks by the result. For example, 4 marks at
        // similarity 0.5 gives 2.0 before Utils.roundTo; an empty answer scores 0.
        if(!gradingType.equals(Grading.NONE)){
            // FINAL compares case-insensitively with all whitespace removed, so "X = 4" matches
            // "x=4" for full marks, and any other difference gives 0.
            if(gradingType.equals(Grading.FINAL) ){earnedScore=TextSimilarity.equalsIgnoreSpaces(expected, userAnswer) ? maxMarks:0; }
            else if(gradingType.equals(Grading.CLOSENESS)){ earnedScore= userAnswer .length()==0?0:Utils.roundTo(maxMarks * TextSimilarity.similarity(sol, userAnswer ), 2); }
        }else{ earnedScore =0; }
        return earnedScore;
    }

    public String getAnswerPrompt() {
        if(gradingType == Grading.NONE){ return "Not Gradable"; }
        else if(gradingType == Grading.CLOSENESS){ return "Provide Your Answer"; }
        else return "Provide Final Answer";
    }

    public boolean hasAttempts(){
        // attempts is raised by SubjectSet.markAttempt whenever this question becomes current.
        return attempts >0;
    }
}
