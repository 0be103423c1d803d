package app.model;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quiz.model.DataBank;
import quiz.model.ExamCatalog;
import quiz.model.ExamSelection;

/**
 * One selectable exam: a data package (DataBank) seen through one slot, 1 for its objective part
 * and 2 for its theory part. The subjects page edits the sections of that part and the seconds.
 */
public class ExamMode {
    /**
     * Sessions built here always use Mock.
     */
    public enum Type { Mock }

    /**
     * 1 selects the objective part; any other value selects the theory part (see getCatalog).
     */
    public int slot;
    public String subjectName;
    public int seconds;
    public final Subjects subjects = new Subjects();
    private DataBank bank;

    /**
     * The subjects of the slot's part; a section counts when it is chosen.
     */
    public class Subjects {
        public ExamSelection[] getSections() { return getCatalog().sections; }

        public boolean hasSelection() {
            for (ExamSelection section : getSections()) {
                if (section.chosen) { return true; }
            }
            return false;
        }
    }

    public ExamMode(Context context, String dataFile) {
        bank = new DataBank(dataFile, AppConfig.resFolder);
        subjectName = bank.tabname;
        // examTime must be an integer string, or Integer.valueOf throws NumberFormatException.
        seconds = Integer.valueOf(bank.examTime);
    }

    public boolean hasVariants() { return bank.hasObjective() && bank.hasTheory(); }

    public boolean hasParts() { return hasVariants(); }

    /**
     * True only when there is an objective part and no theory part.
     */
    public boolean isSingleMode() { return bank.hasObjective() && !bank.hasTheory(); }

    private ExamCatalog getCatalog() { return slot == 1 ? bank.objectiveModule : bank.theoryModule; }

    /**
     * Builds the session from the chosen sections, or returns null (after telling why) when the
     * theory questions cannot be used.
     */
    public QuizSession startSession(Context context) {
        AppPreferences prefs = AppPreferences.getInstance();
        // The trim drops the joining space when either name part is blank.
        String user = (prefs.getOtherName() + " " + prefs.getSurname()).trim();
        List<ExamSelection> chosen = new ArrayList<>();
        for (ExamSelection section : subjects.getSections()) {
            if (section.chosen) { chosen.add(section); }
        }
        if (slot == 1) {
            // Objective: take getCount() question ids of each chosen section (shuffled for RANDOM)
            // and let the catalog build the paper and its ObjectiveData.
            Map<String, List<String>> paper = new LinkedHashMap<>();
            for (ExamSelection section : chosen) {
                NodeList nodes = section.loadQuestions().getElementsByTagName("queset");
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < nodes.getLength(); i++) {
                    ids.add(ArrayUtils.attribute((Element) nodes.item(i), "id").trim());
                }
                // Shuffle before cutting, so RANDOM takes a random subset rather than the first
                // ids.
                if (section.isRandom()) { Collections.shuffle(ids); }
                // The count is capped at the ids present: getCount() 40 with 25 ids keeps all 25.
                // The copy detaches the result from ids, because subList is only a view.
                paper.put(section.name, new ArrayList<>(ids.subList(0, Math.min(section.getCount(), ids.size()))));
            }
            return getCatalog().buildRandomPaper(paper, user, seconds, null);
        }
        // Parallel arrays: index i of each belongs to chosen section i.
        Element[] contents = new Element[chosen.size()];
        Integer[] counts = new Integer[chosen.size()];
        String[] imagePaths = new String[chosen.size()];
        List<String[]> topics = new ArrayList<>();
        for (int i = 0; i < chosen.size(); i++) {
            ExamSelection section = chosen.get(i);
            contents[i] = section.loadQuestions();
            counts[i] = section.getCount();
            imagePaths[i] = section.getImagesPath();
            // A section with no topics passes null rather than an empty array.
            topics.add(section.getTopics().isEmpty() ? null : section.getTopics().toArray(new String[0]));
        }
        ExamController controller = new ExamController(contents, counts, imagePaths, Type.Mock, topics);
        // The caller must handle null. The reason has already been shown in a dialog.
        if (controller.hasError) {
            new AlertDialog.Builder(context).setMessage(controller.errorMessage).setPositiveButton(R.string.ok, null).show();
            return null;
        }
        // Set after construction, so the constructor itself never sees it.
        controller.proUnlocked = AppConfig.isAppActivated();
        return new QuizSession(user, seconds, null, controller, Type.Mock);
    }
}
