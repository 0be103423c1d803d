/*
 * Cycles through questions, in a shuffled order only when the app is activated and in list order
 * otherwise. When next is called on the last question it rebuilds the order and restarts at index
 * 0. shown counts the questions handed out, starting at 1 for the first current one.
 */
package quiz.model;

import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.Utils;

import java.util.List;

public class QuestionPicker {	
	List<Question> questions;
	int index = 0;
	Integer[] order = null;
	int shown = 0;
	
	public QuestionPicker(List<Question> theoryQuestions) {
		
		this.questions = theoryQuestions;
		shuffleOrder();
		shown = 1;		
	}

	private void shuffleOrder() {
		if(AppConfig.isAppActivated()){			
			order = Utils.toIntegerArray(ArrayUtils.steppedRange(0, questions.size() - 1, 1));
			ArrayUtils.shuffle(order, 0);
		} else {
			order = Utils.toIntegerArray(ArrayUtils.steppedRange(0, questions.size() - 1, 1));
		}
		index = 0;
		
	}

	/**
	 * Needs a non-empty list, since order[0] is read.
	 */
	public Question current() {
		return questions.get(order[index]);
	}
	
	public Question next() {
		if(index == questions.size() - 1)
			shuffleOrder();
		else
			index++;
		shown++;
		return questions.get(order[index]);		
	}
	
	public int getShownCount() {
		return shown;
	}
}
