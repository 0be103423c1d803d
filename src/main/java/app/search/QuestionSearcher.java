/*
 * Runs keyword searches over the first data package's question sections and ranks the hits.
 * runSearch scores the questions in the objective and theory modules through searchDatabase,
 * merges both lists by descending score and stores the questions in the shared results field.
 * SearchTask runs that search off the UI thread and then reports success to a SearchCallback,
 * after which results can be read. getScopeOptions and getSubjectNames supply the values callers
 * pass as scope and subject.
 */
package app.search;

import android.os.AsyncTask;
import android.util.Pair;

import app.text.keywords.KeywordUtils;

import quiz.model.AppData;
import quiz.model.DataBank;
import quiz.model.ExamCatalog;
import quiz.model.ExamSelection;
import quiz.model.Question;
import quiz.model.QuestionList;

import com.qualera.gen.TextNormalizer;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionSearcher {
    public static interface SearchCallback{
        public void onResult(boolean result);
    }
    /**
     * Holds the ranked hits of the last runSearch call; it is cleared at the start of every call,
     * so a failed search leaves it empty.
     */
    public List<Question> results = new ArrayList<Question>();
    DataBank dataSource;

    public QuestionSearcher() {
        // The searcher only works on the first package of the AppData singleton, and that package
        // is fixed at construction.
        dataSource = AppData.getInstance().getFirstPackage();
    }

    /**
     * Returns up to limit (question, score) pairs from the section named title in index, best
     * first; an unknown section or a query with no content words yields an empty list. tagWeight
     * is added to every score so one module can outrank another.
     */
    private List<Pair<Question, Double>> searchDatabase(ExamCatalog index, String title, String scope, String keyword, int limit, int tagWeight){
        List<Pair<Question, Double>> data = new ArrayList<Pair<Question, Double>>();
        ExamSelection rsc = index.getSection(title);
        if(rsc == null)
            return new ArrayList<Pair<Question, Double>>();

        // Selects every entry of the section before the QuestionList is built from it.
        rsc.setSelected("ALL");
        QuestionList list = new QuestionList(rsc, false, false, true);

        List<String> keywords1 = KeywordUtils.contentWords(keyword, "");

        if(keywords1.size() == 0)
            return data;

        // Any scope other than Question, Explanation or Topic, including Everywhere, searches
        // text, explanation and topic together; the Topic scope uses the topic without normalizing
        // it.
        for(Question quest : list.questions()) {
            String fullText = "";
            if(scope.equals("Question"))
                fullText = TextNormalizer.normalize(quest.text);
            else if(scope.equals("Explanation"))
                fullText = TextNormalizer.normalize(quest.explanation);
            else if(scope.equals("Topic"))
                fullText = quest.topic;
            else //Everywhere
                fullText = TextNormalizer.normalize(quest.text + " " + quest.explanation) + " " + quest.topic;
            List<String> keywords2 = KeywordUtils.contentWords(fullText, "");
            if(keywords2.size() == 0)
                continue;
            // The score is the size of the keyword intersection times its number of distinct
            // words, e.g. an intersection of three words with two distinct gives 6; no shared word
            // gives 0 and the question is skipped.
            List<String> inter = Utils.intersect(keywords1, keywords2);
            int sameLen = inter.size();
            sameLen *= Utils.distinct(inter).size();
            if(sameLen == 0)
                continue;
            // With tagWeight 1 that score of 6 becomes 7.
            Double score = sameLen + tagWeight*1.0;
            data.add(new Pair<Question, Double>(quest, score));
        }

        // Negating compareTo sorts scores in descending order, so trimming below drops the lowest.
        Collections.sort(data, new Comparator<Pair<Question, Double>>() {
            @Override
            public int compare(Pair<Question, Double> o1, Pair<Question, Double> o2) {
                return -o1.second.compareTo(o2.second);
            }
        });
        if(data.size() > limit)
            data = data.subList(0, limit);
        return data;
    }

    public List<String> getScopeOptions(){
        List<String> list = new ArrayList<String>();
        list.add("Everywhere");
        list.add("Question");
        list.add("Explanation");
        list.add("Topic");
        return list;
    }
    public List<String> getSubjectNames(){
        return dataSource.getSubjectNames();
    }

    public boolean runSearch(String subject, String scope, String keyword){
        results.clear();

        // A blank keyword returns false at once and leaves results empty.
        if(keyword.trim().length() == 0)
            return false;

        List<Pair<Question, Double>> data;
        results.clear();

        List<Pair<Question, Double>> data0 = new ArrayList<Pair<Question, Double>>();

        // Each module contributes up to 20 hits; theory hits get weight 1, so on equal keyword
        // scores a theory question ranks above an objective one.
        if (dataSource.hasObjective()) {
            data = searchDatabase(dataSource.objectiveModule, subject, scope, keyword, 20, 0);
            data0.addAll(data);
        }
        if (dataSource.hasTheory()) {
            data = searchDatabase(dataSource.theoryModule, subject, scope, keyword, 20, 1);
            data0.addAll(data);
        }

        if (data0.size() == 0)
            return false;

        // Re-sorts the merged hits so questions from both modules interleave by score.
        Collections.sort(data0, new Comparator<Pair<Question, Double>>() {
            @Override
            public int compare(Pair<Question, Double> o1, Pair<Question, Double> o2) {
                return -o1.second.compareTo(o2.second);
            }
        });
        for (Pair<Question, Double> pp : data0)
            results.add(pp.first);

        return true;
    }

    /**
     * Runs runSearch on a background thread; execute must be given subject, scope and keyword in
     * that order.
     */
    public static class SearchTask extends AsyncTask<String, Void, Boolean> {
        SearchCallback callback;
        QuestionSearcher searcher;
        public SearchTask(QuestionSearcher searcher, SearchCallback callback) {
            this.searcher = searcher;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String subject = args[0], scope = args[1], keyword = args[2];
            return searcher.runSearch(subject, scope, keyword);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread with runSearch's return value; the hits themselves are read
            // from the searcher's results.
            callback.onResult(result);
        }
    }
}
