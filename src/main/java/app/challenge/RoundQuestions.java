package app.challenge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualera.gen.AppConfig;

/**
 * Questions of one round, keyed by subject in the order given by the subjects array.
 */
public class RoundQuestions {

    public Map<String,List<String>> questions = new LinkedHashMap<>();

    public RoundQuestions(String json, String[] subjects)
    {
        // PARSE JSON
        Map<String,String> obj = new LinkedHashMap<>();
        obj = AppConfig.gson.fromJson(json, obj.getClass());
        long time = Long.valueOf(obj.get("date"));
        Map<String,List<String>> qs = new LinkedHashMap<>();
        qs = AppConfig.gson.fromJson(obj.get("questions"), qs.getClass());
        for(String subject : subjects)
        {
            // A subject missing from the JSON is stored with a null list rather than being
            // skipped.
            questions.put(subject,qs.get(subject));
        }
    }
}
