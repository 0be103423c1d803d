package quiz.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every queset of a selection's current questions (see ExamSelection.loadQuestions), as Question
 * objects in file order unless shuffleQuestions is set.
 */
public class QuestionList {
    private List<Question> questions = new ArrayList<Question>();

    /**
     * The last flag is taken as the callers pass it; it changes nothing in the list.
     */
    public QuestionList(ExamSelection selection, boolean shuffleQuestions, boolean shuffleOptions, boolean flag) {
        // getElementsByTagName matches queset elements at any depth and in document order, so
        // nested ones are included.
        NodeList nodes = selection.loadQuestions().getElementsByTagName("queset");
        for (int i = 0; i < nodes.getLength(); i++) {
            questions.add(new Question((Element) nodes.item(i), selection.isModuleObjective(), shuffleOptions, selection.getImagesPath(), ""));
        }
        if (shuffleQuestions) { Collections.shuffle(questions); }
    }

    /**
     * Returns the list itself, so a caller that reorders or removes items changes what later
     * callers get.
     */
    public List<Question> questions() { return questions; }
}
