/*
 * Builds performance figures from a user's saved test results: per-attempt score series for
 * charts, a percentage summary, and groupings of subjects or topics into up to three score bands
 * by one-dimensional k-means. Each series or cluster method first resets and then accumulates
 * scoreSum and totalSum. getPercent and getPercentText therefore reflect whichever of those
 * methods ran last and must be called after one of them. A mode argument picks the measure: 2
 * gives percent of marks, 3 gives score per 60 units of time where time is recorded, and any other
 * value gives raw scores.
 */
package app.stats;

import android.util.Pair;

import app.model.TestResult;

import com.qualera.gen.ArrayUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreAnalyzer{
    /**
     * Loaded once in the constructor; no method reloads it.
     */
    List<TestResult> records;
    /**
     * Running totals of raw scores and available marks, reset by each series and cluster method.
     */
    Double scoreSum = 0.0, totalSum = 0.0;

    public ScoreAnalyzer(String userName){
        records = TestResult.loadResults(userName, 1);
    }

    /**
     * Groups the map's entries into up to three clusters by value and returns each cluster as
     * (key, score rounded to 2 places) pairs sorted high to low; an empty map gives an empty list.
     */
    public List<List<Pair<String, Double>>> clusterScores(Map<String, Double> scoreMap){
        if(scoreMap.size() < 1)
            return new ArrayList<List<Pair<String, Double>>>();

        //Calculate min and max scores
        Double maxScore = 0.0, minScore = 1000000000.00;
        // The scores set the seeds: centroids start at the maximum, the midpoint and the minimum,
        // e.g. 90, 50 and 10 for scores ranging from 10 to 90.
        for(Double score : scoreMap.values()){
            minScore = (score<minScore)?score:minScore;
            maxScore = (score>maxScore)?score:maxScore;
        }

        //Assign initial centroid values
        Double[]centroids = new Double[]{
                maxScore,
                maxScore - 1.0*(maxScore - minScore)/2,
                maxScore - 2.0*(maxScore - minScore)/2
        };

        //Separate scores into 3 clusters using Kmeans algorithm
        int K = 3, loops = 10;
        Map<String, Integer> label = new LinkedHashMap<String, Integer>();
        Map<Integer, List<Double>> cluster = new LinkedHashMap<Integer, List<Double>>();
        // Runs exactly ten assign-and-update rounds with no convergence check; labels and clusters
        // are rebuilt each round, so only the final round's assignment survives.
        for(int i=0; i<loops; i++){
            label = new LinkedHashMap<String, Integer>();
            cluster = new LinkedHashMap<Integer, List<Double>>();
            for(String key : scoreMap.keySet()) {
                Double val = scoreMap.get(key);
                //Get nearest centroid for each value
                Double nearestVal = 100000000.0;
                int index = 0;
                for (int j = 0; j < K; j++) {
                    Double distance = Math.abs(val - centroids[j]);
                    // Strict less-than sends a value equidistant from two centroids to the lower
                    // index; if every score is equal, all seeds coincide and every entry lands in
                    // cluster 0.
                    if (distance < nearestVal) {
                        nearestVal = distance;
                        index = j;
                    }
                }
                //Add value into its nearest cluster
                label.put(key, index);
                if (!cluster.containsKey(index)) {
                    cluster.put(index, new ArrayList<Double>());
                }
                cluster.get(index).add(val);
            }

            //Reassign centroids to means of new clusters
            for (int j = 0; j < K; j++) {
                // A cluster that received no values keeps its previous centroid rather than
                // dividing by zero.
                if (cluster.containsKey(j))
                    centroids[j] = Utils.sum(cluster.get(j)) / cluster.get(j).size();
            }

        } //end for loop

        //Sort each cluster
        List<List<Pair<String, Double>>> sortedClusters = new ArrayList<List<Pair<String, Double>>>();
        // Empty clusters are skipped, so the result may hold fewer than three lists; lists come
        // out in cluster index order, starting from the one seeded at the maximum.
        for (int j = 0; j < K; j++) {
            if(!cluster.containsKey(j))
                continue;
            List<Pair<String, Double>> sublist = new ArrayList<Pair<String, Double>>();
            for(String item : label.keySet()) {
                if(label.get(item) != j)
                    continue;
                Double score = scoreMap.get(item);
                // Rounding happens only here, after clustering, so bands are formed on unrounded
                // averages.
                sublist.add(new Pair<String, Double>(item, Utils.roundTo(score, 2)));
            }
            Collections.sort(sublist, new Comparator<Pair<String, Double>>() {
                @Override
                public int compare(Pair<String, Double> o1, Pair<String, Double> o2) {
                    return -o1.second.compareTo(o2.second);
                }
            });
            sortedClusters.add(sublist);
        }

        return sortedClusters;
    }

    public boolean hasRecords(){
        return records.size() > 0;
    }

    /**
     * Returns scoreSum over totalSum as a percent, e.g. 45 of 60 marks gives 75; before any series
     * or cluster method runs, both sums are 0 and the result is NaN.
     */
    public Double getPercent(){
        return (scoreSum/totalSum)*100;
    }

    public String getPercentText(){
        Double score = getPercent();
        String percentText = "";
        // A score below 1 other than zero keeps one decimal, e.g. 0.4 shows as 0.4%; zero and
        // scores of 1 or more go through Utils.toInt.
        if (score < 1 && score != 0.0)
            percentText = Utils.roundTo(score, 1)+"";
        else
            percentText = Utils.toInt(Utils.roundTo(score, 1))+"";
        return percentText + "%";
    }

    /**
     * Returns x values 1, 2, 3 and so on for each record containing subject, paired with that
     * subject's score in the chosen mode; records without the subject add no point.
     */
    public Pair<List<Double>, List<Double>> getSeries(String subject, int mode){
        List<Double> labels = new ArrayList<Double>(), scores = new ArrayList<Double>();

        scoreSum = 0.0; totalSum = 0.0;
        int index = 0;
        for(TestResult data : records) {
            //get subjects
            String[] subs = data.hasObjective()?data.objectiveSubjects:data.theorySubjects;
            // A record's subjects, scores, marks and times all come from its objective part when
            // it has one, otherwise from its theory part.
            if (!ArrayUtils.contains(subs, subject))
                continue;
            //get scores
            Double[] scrs = data.hasObjective() ? data.objScores : data.theoryScores;
            //get marks
            Double[] mks = data.hasObjective() ? data.objMarks : data.theoryMarks;
            //get times
            Double[] tms = data.hasObjective() ? data.objTimes : data.theoryTimes;

            //add score for subject
            int ind = ArrayUtils.indexOf(subs, subject);
            labels.add(0.0 + (++index));
            Double score = scrs[ind];
            Double maxScore = mks[ind];
            Double timeTaken = tms[ind];

            scoreSum += score;
            totalSum += maxScore;
            // A zero time becomes 1 so mode 3 cannot divide by zero. For 30 of 40 marks in 120
            // time units, mode 2 gives 75 and mode 3 gives 30 / 120 * 60 = 15; mode 3 works on the
            // raw score because the mode 2 step is skipped.
            timeTaken = (timeTaken == 0.0) ? 1 : timeTaken;
            score = (mode == 2) ? 100 * score / maxScore : score;
            score = (mode == 3) ? score / timeTaken * 60 : score;
            scores.add(score);
        }
        return new Pair<List<Double>, List<Double>>(labels, scores);
    }

    /**
     * Lists each subject found across records once, in natural string order.
     */
    public List<String> getAllKeys(){
        List<String> keys = new ArrayList<String>();
        for(TestResult data : records) {
            keys.addAll(Utils.toList(data.hasObjective()?data.objectiveSubjects:data.theorySubjects));
        }
        keys = Utils.distinct(keys);
        Collections.sort(keys);
        return keys;
    }

    /**
     * Averages each subject's mode-adjusted score over the records that include it, e.g. 60 and 80
     * percent give 70, then clusters those averages.
     */
    public List<List<Pair<String, Double>>> clusterByItem(int mode){
        Map<String, Double> scoreDict = new LinkedHashMap<String, Double>();
        Map<String, Integer> countDict = new LinkedHashMap<String, Integer>();
        scoreSum = 0.0; totalSum = 0.0;
        for(TestResult data : records) {
            //get subjects
            String[] subs = data.hasObjective()?data.objectiveSubjects:data.theorySubjects;
            //get scores
            Double[] scrs = data.hasObjective() ? data.objScores : data.theoryScores;
            //get marks
            Double[] mks = data.hasObjective() ? data.objMarks : data.theoryMarks;
            //get times
            Double[] tms = data.hasObjective() ? data.objTimes : data.theoryTimes;

            for (int i = 0; i < subs.length; i++) {
                String sub = subs[i];
                Double score = scrs[i];
                Double maxScore = mks[i];
                Double timeTaken = tms[i];

                scoreSum += score;
                totalSum += maxScore;
                timeTaken = (timeTaken == 0.0) ? 1 : timeTaken;
                score = (mode == 2) ? 100 * score / maxScore : score;
                score = (mode == 3) ? score / timeTaken * 60 : score;

                if(countDict.containsKey(sub)) {
                    scoreDict.put(sub, scoreDict.get(sub) + score);
                    countDict.put(sub, countDict.get(sub) + 1);
                } else {
                    scoreDict.put(sub, score);
                    countDict.put(sub, 1);
                }
            }
        }
        for (String sub : countDict.keySet()) {
            scoreDict.put(sub, scoreDict.get(sub) / countDict.get(sub));
        }
        return clusterScores(scoreDict);
    }

    /**
     * Does the same for the topics recorded under subject, reading each topic's score and marks
     * from a two-element array; with no time recorded, mode 3 yields raw scores.
     */
    public List<List<Pair<String, Double>>> clusterBySubject(String subject, int mode){
        Map<String, Double> scoreDict = new LinkedHashMap<String, Double>();
        Map<String, Integer> countDict = new LinkedHashMap<String, Integer>();
        scoreSum = 0.0; totalSum = 0.0;
        for(TestResult data : records) {
            if(!data.topicScores.containsKey(subject))
                continue;
            Map<String, Double[]> topicData = data.topicScores.get(subject);
            //get sub-items
            for (String item : topicData.keySet()) {
                Double[] scrsMarks = topicData.get(item);
                Double score = scrsMarks[0];
                Double maxScore = scrsMarks[1];

                scoreSum += score;
                totalSum += maxScore;
                score = (mode == 2) ? 100 * score / maxScore : score;

                if(countDict.containsKey(item)) {
                    scoreDict.put(item, scoreDict.get(item) + score);
                    countDict.put(item, countDict.get(item) + 1);
                } else {
                    scoreDict.put(item, score);
                    countDict.put(item, 1);
                }
            }
        }
        for (String sub : countDict.keySet()) {
            scoreDict.put(sub, scoreDict.get(sub) / countDict.get(sub));
        }
        // Fewer than two topics return an empty list instead of clusters.
        if(scoreDict.size() <= 1)
            return new ArrayList<List<Pair<String, Double>>>();
        return clusterScores(scoreDict);
    }

    /**
     * Plots each record's total score in the chosen mode against its 1-based order, with every
     * record included.
     */
    public Pair<List<Double>, List<Double>> getOverallSeries(int mode){
        List<Double> labels = new ArrayList<Double>(), scores = new ArrayList<Double>();

        scoreSum = 0.0; totalSum = 0.0;
        int index = 0;
        for(TestResult data : records) {
            labels.add(0.0 + (++index));
            Double score = data.totalScore;
            Double maxScore = data.totalMarks;
            Double timeTaken = data.timeSpent;

            scoreSum += score;
            totalSum += maxScore;
            timeTaken = (timeTaken == 0.0) ? 1 : timeTaken;
            score = (mode == 2) ? 100 * score / maxScore : score;
            score = (mode == 3) ? score / timeTaken * 60 : score;
            scores.add(score);
        }
        return new Pair<List<Double>, List<Double>>(labels, scores);
    }
}
