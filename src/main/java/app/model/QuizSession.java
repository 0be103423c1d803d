/*
 * Wraps one timed quiz run and forwards each call either to ObjectiveData (detailed mode, when
 * questions is non-null) or to ExamController. Dispatching methods test questions first, so it
 * wins if both are set. finish and onTick act on both, and getSubjectStatistics ends up with the
 * controller's map. Time is kept in seconds as totalTime and timeLeft. Statistics come back with
 * each subject's topics sorted by earned marks.
 */
package app.model;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.qualera.gen.ArrayUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class QuizSession {
	public interface ResultListener{
		public void onResult(TestResult result);
	}
	private String name;


	public int totalTime;

	public ObjectiveData questions;
	public ExamController examController;
	
	public int timeLeft;
	public boolean finished;
	/**
	 * warnIfLowTime matches these values exactly, so a toast shows only when timeLeft equals 30,
	 * 60, 300, 600 or 1800.
	 */
	final public Integer[] reminderSeconds= new Integer[]{30,60,5*60,10*60,30*60};
	public ResultListener listener=null;
	public final ExamMode.Type settings;
	public QuizSession(String name, int seconds, ObjectiveData questions,ExamController examController, ExamMode.Type mode) {
		// The upper-cased name is also the user name written into report records.
		this.name=name.toUpperCase();
		this.totalTime=seconds;

		this.questions=questions;
		this.examController=examController;
		this.timeLeft=seconds;
		settings = mode;


	}
	


	private void warnIfLowTime(Context ctx) {
		// For example, timeLeft 300 shows the formatted duration followed by "remaining".
		if(ArrayUtils.contains(reminderSeconds, timeLeft)){ Toast.makeText(ctx, String.format("%s remaining",Utils.formatLongDuration(timeLeft)),Toast.LENGTH_SHORT).show(); }
		}
	
	//Order of arguments of pair is important!
	private static LinkedHashMap<String, Double[]> sortByScore(LinkedHashMap<String, Double[]> scores) {
		LinkedHashMap<String, Double[]> copy = new LinkedHashMap<String, Double[]>();
		  List<Pair<String, Double[]>> sorted= new ArrayList<Pair<String, Double[]>>();
		  for (String key : scores.keySet()) { sorted.add(new Pair<String, Double[]>(key, scores.get(key))); }
		  // Orders by earned marks (index 0) descending, and breaks ties by max marks (index 1)
		  // ascending. A [3,5], B [3,4] and C [4,10] come out as C, B, A.
		  Collections.sort(sorted, new Comparator<Pair<String, Double[]>>() {
			@Override
			public int compare(Pair<String, Double[]> lhs,Pair<String, Double[]> rhs) {
				if (lhs.second[0].equals(rhs.second[0]) ) {
					return Double.compare(lhs.second[1], rhs.second[1])  ;
				}
				return -Double.compare(lhs.second[0], rhs.second[0])  ;//desc order of earned marks
				}
		});
		  // Inserting into a fresh LinkedHashMap keeps the sorted order for later iteration.
		  for(Pair<String, Double[]> pair:sorted){ copy.put(pair.first,pair.second);}
		return copy;
	}

	public String getCurrentSubject(){ return isDetailedMode()? questions.getCurrentSubject(): examController.getCurrentSubject();}
	public void selectSubjectIndex(int position){
		if(isDetailedMode()){ questions.selectSubjectIndex(position); }
		else{ examController.selectSubjectIndex(position); }
	}

	public void finish() {
		 finished=true;
		// Recomputing cached totals lets statistics read after finish reflect the final answers.
		if(questions!=null){ questions.recomputeAll();}
		if(examController !=null){ examController.recomputeAll();}
	}


	public String getSolutionText(){return isDetailedMode()?questions.getCurrentSolution(): examController.getCurrentSolution(); }
	
	
	/**
	 * In exam mode the hint is the current question's id.
	 */
	public String getAnswerHint(){ return isDetailedMode()? questions.getAnswerHint(): examController.getCurrentId(); }


	public String getReportHtml() {
		if(questions  !=null){ return questions.getReportHtml(name); }
		return examController.getReportHtml(name); }

    public boolean isDetailedMode() { return questions !=null; }
	public boolean isExamMode() { return examController !=null; }

	public String getCurrentTitle() {
		return isDetailedMode() ? questions.getCurrentQuestionTitle()
		: examController.getCurrentQuestionTitle();  }

	public String[] getSubjectIds(String subject) {
		return isDetailedMode()?
		questions.getSubjectSet(subject).getQuestions():
		examController.getSubjectSet(subject).getQuestionNumbers();
	}


	public LinkedHashMap<String,LinkedHashMap<String,Double[]>> getSubjectStatistics() {
		LinkedHashMap<String,LinkedHashMap<String,Double[]>> map=new LinkedHashMap<String,LinkedHashMap<String,Double[]>>();
		if(questions !=null){ map= questions.getTopicScoreMap(); }
		// When both are set, this assignment replaces the map taken from questions.
		if(examController !=null){ map=examController.getTopicScoreMap(); }

		//sort by score by order maxMarks
		for(Object id:map.keySet().toArray()){
			map.put(id.toString(),sortByScore(map.get(id.toString())));
		}

		return map;
	}


	public void setSubjectQuestion(String subject, int number) {
		if(isDetailedMode()){ questions.selectQuestion(subject, number); }
		else{
			examController.selectQuestion(subject,number);
		}
	}

	public void navigate(int offset, Context context) {
		if(isDetailedMode()){ questions.navigate(offset, context);}
		else{ examController.navigate(offset,context);
		}
	}

	public String[] getSubjectNames() {
		return isDetailedMode()? questions.subjectNames: examController.subjectNames; }


	/**
	 * Seconds used so far; for example, totalTime 600 and timeLeft 450 gives 150.
	 */
	public int getElapsedTime() { return totalTime -timeLeft; }

	public void notifyResult(TestResult result) {
		// With no listener set, the result is dropped.
		if(listener !=null){ listener.onResult(result); }
	}

	/**
	 * Called once per timer tick; each call adds one to the current question's secondsSpent, which
	 * Question later reports as time spent.
	 */
	public void onTick(Context context){
		warnIfLowTime(context);
		if(questions !=null){ questions.recordSecond(); }
		if(examController !=null){ examController.recordSecond(); }
	}






	public String getName(){ return name; }
}
