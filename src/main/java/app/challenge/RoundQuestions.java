/*
 * Parses one round's JSON, whose "questions" entry is itself a JSON string mapping subject names
 * to question lists, and keeps only the given subjects in the given order.
 */
package app.challenge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualera.gen.AppConfig;

public class RoundQuestions {

    public Map<String,List<String>> questions = new LinkedHashMap<>();

    public RoundQuestions(String json, String[] subjects)
    {
        // PARSE JSON
        Map<String,String> roundData = new LinkedHashMap<>();
        roundData = AppConfig.gson.fromJson(json, roundData.getClass());
        long time = Long.valueOf(roundData.get("date"));
        Map<String,List<String>> subjectQuestions = new LinkedHashMap<>();
        subjectQuestions = AppConfig.gson.fromJson(roundData.get("questions"), subjectQuestions.getClass());
        // A subject absent from the round maps to null.
        for(String subject : subjects)
        {
            questions.put(subject,subjectQuestions.get(subject));
        }
    }
}
