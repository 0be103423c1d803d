/*
 * Holds exam-mode state for several subjects. The constructor builds one SubjectSet per parsed
 * content element, keyed by subject name, then selects the first subject. Navigation, answer entry
 * and question text all go through the selected SubjectSet. The per-subject getters return arrays
 * in subjectNames order and read totals that SubjectSet caches, so recomputeAll must run first to
 * reflect current answers. Without proUnlocked, question numbers above a free limit are blocked:
 * selectQuestion refuses silently and navigate shows an activation dialog.
 */
package app.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.TextNormalizer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ExamController {
	public String[] subjectNames;
	private int subjectCount;
	private String currentSubject;
	/**
	 * Keyed by subject name in insertion order. A repeated subject name replaces the earlier set
	 * here while subjectNames keeps both entries, so both indexes reach the later set.
	 */
	private Map<String,SubjectSet> subjectSets=new LinkedHashMap<String,SubjectSet>();
	private SubjectSet currentSet;
	/**
	 * With freeQuestionLimit this sets the highest number reachable without pro, and the larger of
	 * the two wins. With usedCount 0 and a limit of 3, numbers 1 to 3 are open.
	 */
	public int usedCount=0;
	public String errorMessage;
	public boolean hasError;
	public boolean proUnlocked;
	private int freeQuestionLimit=3;

	public ExamMode.Type settings;
	/**
	 * totalQuestions, imagePaths and subjectTopics are read in parallel with contentXml, so each
	 * needs at least as many entries. A null topic array keeps all of that subject's questions.
	 */
	public ExamController(Element[] contentXml,Integer[] totalQuestions, String[] imagePaths, ExamMode.Type settings, List<String[]> subjectTopics){
		this.settings=settings;
		subjectCount=contentXml.length;
		subjectNames=new String[subjectCount];
		for(int i=0;i<subjectCount;i++){
			SubjectSet set =new SubjectSet(contentXml[i],totalQuestions[i],imagePaths[i],this,subjectTopics.get(i));
			// SubjectSet sets hasError when none of its questions survive the topic filter.
			// Construction stops here, later subjectNames slots stay null and no subject is
			// selected, so callers must check hasError before use.
			if(hasError){return;}
			subjectSets.put(set.subject,set);
			subjectNames[i]= set.subject;
		}
		selectSubject(subjectNames[0]);
	}

	private void selectSubject(String subjectName) {
		// A name not in subjectNames is ignored, and the previous selection stays.
		if(ArrayUtils.contains(subjectNames,subjectName)){
			currentSubject=subjectName;
			currentSet= subjectSets.get(subjectName);
		}
	}

	private SubjectSet getCurrentSet(){
		return currentSet;
	}

	public String getCurrentSubject(){ return currentSubject;}
	public void selectSubjectIndex(int index) {
		// index is zero-based into subjectNames; an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		selectSubject(subjectNames[index]);
	}

	public void recomputeAll() {
		// Answered counts and earned and possible marks change only in recomputeStats, so the
		// array getters below are stale until this runs.
		for(String subject:subjectNames){
			subjectSets.get(subject).recomputeStats();
		}
	}

	public String getCurrentSolution(){
		Question question=currentSet.getCurrentQuestion();
		String sol = question.solutionHtml;
		sol= TextNormalizer.normalizeText(sol);
		return sol;
	}

	public Double[] getAnsweredCounts() {
		Double[] mapped=new Double[subjectNames.length]; int i=0;
		for(String key: subjectNames){ mapped[i]=(double) subjectSets.get(key).getAnsweredCount();i++;}
		return mapped;
	}

	public String getReportHtml(String username) {
		return getCurrentSet().getCurrentQuestion().toXml(username);
	}

	public String getCurrentId() { return getCurrentSet().getCurrentQuestion().id; }

	public Double[] getPossibleMarks() {
		Double[] mapped=new Double[subjectCount];int i=0;
		for(String key: subjectNames){
			mapped[i]=subjectSets.get(key).getPossibleMarks(); i++;}
		return mapped;
	}
	public Double[] getGradableCounts() {
		Double[] mapped=new Double[subjectCount];int i=0;
		for(String key: subjectNames){ mapped[i]=subjectSets.get(key).getGradableCount()*1.0;i++; }
		return mapped;
	}
	public Double[] getTotalSubQuestions() {
		Double[] mapped=new Double[subjectNames.length]; int i=0;
		for(String key: subjectNames){ mapped[i]=(double) subjectSets.get(key).getTotalSubQuestions(); i++;}
		return mapped;
	}
	public Double[] getEarnedMarks() {
		Double[] mapped=new Double[subjectNames.length]; int i=0;
		for(String key: subjectNames){ mapped[i]=subjectSets.get(key).getEarnedMarks(); i++;}
		return mapped;
	}

	public SubjectSet getSubjectSet(String subject) {return subjectSets.get(subject);}
	public Double[] getSecondsSpent() {
		Double[] mapped=new Double[subjectNames.length]; int i=0;
		for(String key: subjectNames){ mapped[i]=(double) subjectSets.get(key).getSecondsSpent(); i++;}
		return mapped;
	}
	public Double[] getAttemptedCounts() {
		Double[] mapped=new Double[subjectNames.length]; int i=0;
		for(String key: subjectNames){ mapped[i]=(double) subjectSets.get(key).getAttemptedCount(); i++;}
		return mapped;
	}

	/**
	 * Question indexes are 1-based, from 1 to getTotalSubQuestions().
	 */
	public boolean isAtFirstQuestion() { return currentSet.getCurrentIndex()==1; }
	public boolean isAtLastQuestion() { return currentSet.getCurrentIndex()==currentSet.getTotalSubQuestions(); }


	public String getCurrentQuestionTitle() {
		Question q=currentSet.getCurrentQuestion();
		String que = q.questionHtml;
		que=TextNormalizer.normalizeText(que);
		// Slashes in the path become spaces, so path 3/b gives a title starting "3 b. ".
		return q.path.replace("/"," ")+". "+que;
	}

	/**
	 * Each topic array holds earned marks, max marks and question count. Earned marks are
	 * recalculated from the current answers on every call.
	 */
	public LinkedHashMap<String,LinkedHashMap<String,Double[]>> getTopicScoreMap() {
		LinkedHashMap<String,LinkedHashMap<String,Double[]>> map=new LinkedHashMap<String,LinkedHashMap<String,Double[]>>();
		for(String subj:subjectNames){
			map.put(subj,subjectSets.get(subj).getTopicScores());
		}
		return map;
	}

	public SubjectSet selectQuestion(String subject,int number){
		SubjectSet set= subjectSets.get(subject);
		// Without pro, a question number above the higher of usedCount and freeQuestionLimit is
		// refused silently and the current question is kept.
		if(!proUnlocked && Math.max(usedCount,freeQuestionLimit)<number){return set;}
		// number must lie in 1 to getTotalSubQuestions(), because getCurrentQuestion later reads
		// index number-1 and nothing here checks it. A changed number counts an attempt on the new
		// question.
		set.setCurrentIndex(number);
		return set;
	}

	public void setUserAnswer(String ans){
		getCurrentSet().getCurrentQuestion().userAnswer =ans;
	}

	public boolean navigate(int offset, final Context ctx) {
		SubjectSet controller=currentSet;
		int nextNum=controller.getCurrentIndex()+offset;
		boolean ok=true;
		// The limit check runs before the range check. With usedCount 0 and a limit of 3, a step
		// from 3 to 4 opens the dialog and returns false, even when the subject has only 3
		// questions.
		if(!proUnlocked && Math.max(usedCount,freeQuestionLimit)<nextNum){
			final Context context=ctx;
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
			builder.setTitle(ctx.getString(R.string.hmm));
			builder.setMessage(AppConfig.notActivatedPracticeMessage);
			// The dialog closes only through its buttons. Activate opens ProActActivity; cancel
			// just dismisses.
			builder.setCancelable(false);
			builder.setPositiveButton(ctx.getString(R.string.activate_name),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent goProAct = new Intent(context, ProActActivity.class);
					context.startActivity(goProAct);
				}
			});
			builder.setNegativeButton(R.string.cancel,null);
			builder.show();
			ok=false;
		}
		else if(nextNum>0 && nextNum<=controller.getTotalSubQuestions()){ controller.setCurrentIndex(nextNum);}
		else{ ok=false;}
		return ok;
	}


	public void recordSecond() {
		// Zero tells addSecond to charge the tick to the current question.
		currentSet.addSecond(0);
	}
}
