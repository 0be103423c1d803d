/*
 * Builds one subject's question list from a content element and keeps that subject's
 * current-question pointer and totals. The constructor reads subject, season, totalque and
 * totalsubque. It then walks each top-level element under the first qnodes element, recursing down
 * to queset elements, each of which becomes a Question when it passes the topic filter.
 * setCurrentIndex and addSecond update attempt counts and time as they happen, while
 * recomputeStats rebuilds every total from the questions. An empty result is reported through the
 * owning ExamController's hasError and errorMessage.
 */
package app.model;

import com.qualera.gen.ArrayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubjectSet {
    public String subject;
    public String season;
    private int currentIndex=1;
    private int totalQuestions;
    private int totalSubQuestions;
    private  String imageBasePath;
    private String[] questionNumbers=null;
    private Question [] questionArray;
    private int gradableCount;
    private int answeredCount=0;
    private int attemptedCount=0;
    private double maxMarks=0;
    private double possibleMarks=0;
    private int secondsSpent=0;
    private double earnedMarks=0;
    private ArrayList<Question> questionList=new ArrayList<Question>();
    ExamController controller;
    private void collectQuestions(Node node, String[] topics, String path){
        Element element=(Element) node;
        // Joins each ntxt attribute with a slash, the queset's own included, so node 2 holding
        // queset a yields 2/a; the root call starts with an empty path, so no slash leads.
        String path2=path+(path.length()>0?"/":"")+element.getAttribute("ntxt");
        if(!element.getTagName().equals("queset")){
            NodeList children= node.getChildNodes();
            int len= children.getLength();
            Node child;
            for(int i=0;i<len;i++){
                child=children.item(i);
                // Non-element children such as text and comments are skipped.
                if(child.getNodeType()== Node.ELEMENT_NODE){ collectQuestions(child,topics,path2); }
            }
        }else{
            // A null topics array keeps every queset; otherwise the queset's top text must appear
            // in topics.
            if(topics==null || ArrayUtils.contains(topics,ArrayUtils.getChildText(element,"top"))) {
                Question q = new Question(element,imageBasePath,path2 );
                questionList.add(q);
            }
        }
    }


    public SubjectSet(Element cxm, int totalQuestions, String imageBasePath, ExamController controller, String[] topics){
        this.imageBasePath=imageBasePath;
        this.controller=controller;
        subject = ArrayUtils.getChildText(cxm,"subject");
        season = ArrayUtils.getChildText(cxm,"season");
        ArrayUtils.resolvePath(subject,season);
        // Caps the walk at the smaller of the requested count and the file's totalque.
        this.totalQuestions=Math.min(totalQuestions,Integer.valueOf(ArrayUtils.getChildText(cxm,"totalque")));
        totalSubQuestions=Integer.valueOf(ArrayUtils.getChildText(cxm,"totalsubque"));
        // Requires a qnodes element; only the first one is used.
        NodeList children= cxm.getElementsByTagName("qnodes").item(0).getChildNodes();
        int len= children.getLength(); Node child;
        int addedCount=0;
        for(int i=0;i<len;i++){
            child=children.item(i);
            if(child.getNodeType()== Node.ELEMENT_NODE){
                collectQuestions(child,topics, "");
                // Counts top-level nodes walked, including those whose questions were all filtered
                // out.
                addedCount++;
                if(addedCount==this.totalQuestions){break;}
            }
        }
        this.totalQuestions=addedCount;
        // On no match the constructor ends here with questionArray left null, and ExamController
        // stops building on hasError.
        if(questionList.size()==0){this.controller.hasError=true;this.controller.errorMessage=String.format("No question was found in \n%s %s\nthat match settings.\n\nPlease consider changing the \nsubject setting",subject,season);return;}
        // The file's totalsubque is replaced by the number of questions actually kept.
        totalSubQuestions=questionList.size();
        questionArray=new Question[totalSubQuestions];
        int i=0;
        for(Question q:questionList){
            questionArray[i]=q;
            i++;
            if(q.gradingType!= Question.Grading.NONE){ gradableCount++;}
        }
    }


    public int getCurrentIndex(){return currentIndex;}
    public void setCurrentIndex(int i){
        // Reselecting the index that is already current records no attempt.
        if(i!=currentIndex){ currentIndex =i; markAttempt(0); }
    }
    /**
     * currentIndex is 1-based, hence the minus one.
     */
    public Question getCurrentQuestion(){  return questionArray[currentIndex-1];}

    /**
     * Resets, then sums over every question. Answered count and earned and possible marks change
     * only here.
     */
    public void recomputeStats(){
        attemptedCount=0;
        maxMarks=0;
        possibleMarks=0;
        earnedMarks=0;
        secondsSpent=0;
        answeredCount=0;
        for(Question q:questionArray){
            earnedMarks+=q.getEarnedMarks();
            maxMarks +=q.getMaxMarks();
            possibleMarks+=q.getPossibleMarks();
            secondsSpent+=q.secondsSpent;
            if(q.hasAttempts()){attemptedCount++;}
            if(q.hasUserAnswer()){answeredCount++;}
        }
    }

    public Question[] getQuestions() {return questionArray;}
    public String[] getQuestionNumbers() {
        // Built once as "1" to "n" and reused; questionArray is assigned only in the constructor.
        if(questionNumbers==null){
            questionNumbers=new String[questionArray.length];
            for(int i=0;i<questionArray.length;i++){ questionNumbers[i]=""+(i+1); }
        }
        return questionNumbers;
    }


    public LinkedHashMap<String,Double[]> getTopicScores(){
        LinkedHashMap<String,Double[]> map=new LinkedHashMap<String,Double[]>();
        for(Question q:questionArray){
            String key=q.topic;
            // Per topic, index 0 sums earned marks, index 1 sums max marks and index 2 counts
            // questions, in order of first appearance. Scores of 2 of 5 and 0 of 3 under one topic
            // give [2.0, 8.0, 2.0].
            if(map.containsKey(key)){
                map.get(key)[0]+=q.getEarnedMarks();
                map.get(key)[1]+=q.getMaxMarks();
                map.get(key)[2]+=1;
            }else{ map.put(key,new Double[]{q.getEarnedMarks(),q.getMaxMarks(),1.0});}
        }
        return map;
    }


    public int getAnsweredCount() {return answeredCount;}
    public int getGradableCount() {return  gradableCount;}
    public double getPossibleMarks() {return possibleMarks;}
    public int getTotalSubQuestions() { return totalSubQuestions; }
    public double getEarnedMarks() { return earnedMarks; }
    public int getSecondsSpent() { return secondsSpent; }
    public int getAttemptedCount() { return attemptedCount; }

    public void addSecond(int i){
        // i is 1-based, and 0 or less means the current question. The set's total rises together
        // with the question's.
        if(i<1){i=currentIndex;}
        questionArray[i-1].secondsSpent++; secondsSpent++;
    }
    public void markAttempt(int i){
        if(i<1){i=currentIndex;}
        // attemptedCount grows only on a question's first attempt, matching the count
        // recomputeStats makes from attempts > 0.
        if(questionArray[i-1].attempts ==0 ){ attemptedCount++; }
        questionArray[i-1].attempts++;
    }
}
