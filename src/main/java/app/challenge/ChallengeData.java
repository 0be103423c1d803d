/*
 * Holds one challenge's definition and the user's profile, answers per-round timing questions, and
 * stores rankings, notice, rank list and boards. The constructor decrypts and parses an asset into
 * the public fields, then overlays any saved profile. Saved values sit in app settings as JSON
 * text under short keys. loadRankings, loadRankList and loadBoards reparse their key on every call
 * and return an empty collection when it is missing or unreadable. Every save method overwrites
 * its whole key.
 */
package app.challenge;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class ChallengeData {

    public String about = "";
    public int noSubjects = 0, noCompetition = 0;
    public Integer[] timeline = null;
    public List<String> subjects = new ArrayList<>(), com_subjects = new ArrayList<>(), competition = new ArrayList<>();
    public int duration = 0;
    public String name = "", phone = "", network = "", state = "", gender = "";
    public String[] selectedSubjects;

    public ChallengeData() {

        String data = FileUtils.readAssetBase64(AppController.getInstance().getApplicationContext(), AppConfig.ducPathInit, true);

        String decrypted = null;

        try{
            decrypted = CryptoUtils.decrypt(data, "DECRYPTION_KEY_PLACEHOLDER");
        }
        catch (Exception ex){
            decrypted = null;
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        // The definition is a flat JSON object whose values are all strings; list entries such as
        // subjects and timeline are themselves JSON text and are parsed a second time below.
        Map<String, String> mp = AppConfig.gson.fromJson(decrypted, map.getClass());

        about = mp.get("about");
        noSubjects = Integer.valueOf(mp.get("no_subjects"));
        noCompetition = Integer.valueOf(mp.get("no_competition"));

        subjects = AppConfig.gson.fromJson(mp.get("subjects"), subjects.getClass());
        com_subjects = AppConfig.gson.fromJson(mp.get("com_subjects"), com_subjects.getClass());
        competition = AppConfig.gson.fromJson(mp.get("competition"), competition.getClass());

        //timeline parsing
        timeline = new Integer[noCompetition];
        // Round r reads timeline[r - 1] in startTime, so entry 0 holds the first round's start
        // offset in seconds.
        timeline = AppConfig.gson.fromJson(mp.get("timeline"), timeline.getClass());

        duration = Integer.valueOf(mp.get("duration"));

        selectedSubjects = new String[noSubjects];
        // Prefills the leading slots from com_subjects: noSubjects 4 with com_subjects [A, B]
        // gives [A, B, "", ""], and areSubjectsFilled stays false until the last two slots are
        // chosen.
        for (int i = 0; i < noSubjects; i++) {

            if(i<com_subjects.size()) selectedSubjects[i] = com_subjects.get(i);
            else selectedSubjects[i] = "";

        }

        // Runs last, so saved profile values, including a full subjects array, replace the
        // defaults just set.
        loadProfile();

    }

    /**
     * True until one hour past the round's end, the same instant endTime returns; a start offset
     * of 1000 with duration 600 keeps the round available up to offset 5200.
     */
    public boolean isAvailable(int round) {

        DateTime now = DateTime.now();

        DateTime endTime = startTime(round).plusSeconds(duration).plusHours(1); //extra access time of one hour

        return now.getMillis() <= endTime.getMillis();

    }

    /**
     * Rankings are a JSON object keyed by round number as text ("2" for round 2), each value being
     * the map that isCompleted hands to RoundResult.
     */
    public Map<String, LinkedTreeMap<String, String>> loadRankings(){

        Map<String, LinkedTreeMap<String, String>> rankings = new LinkedHashMap<>();

        String rks = AppConfig.getSetting("c_rk");

        if(rks != null && rks.length() != 0){

            try{
                rankings = AppConfig.gson.fromJson(rks, rankings.getClass());
            }
            catch (Exception ex){
                //no op
            }

        }

        return rankings;

    }

    public String loadNotice(){

        return AppConfig.getSetting("c_not");

    }

    public List<String> loadRankList(){

        List<String> rankList = new ArrayList<>();

        String rLists = AppConfig.getSetting("c_rnk");

        if(rLists != null && rLists.length() != 0){
            try{
                rankList = AppConfig.gson.fromJson(rLists, rankList.getClass());
            }
            catch (Exception ex){
                //no op
            }
        }

        return rankList;

    }

    /**
     * A missing or empty setting leaves the current fields untouched; an exception partway through
     * keeps whichever fields were assigned before it.
     */
    public void loadProfile(){

        String profileJson = AppConfig.getSetting("c_sk");

        if(profileJson == null || profileJson.length() == 0) return;

        try{
            LinkedHashMap<String, String> map = new LinkedHashMap<>();

            Map<String, String> challengeProfile = AppConfig.gson.fromJson(profileJson, map.getClass());

            name = challengeProfile.get("name");
            phone = challengeProfile.get("phone");
            network = challengeProfile.get("network");
            state = challengeProfile.get("state");
            gender = challengeProfile.get("gender");
            selectedSubjects = AppConfig.gson.fromJson(challengeProfile.get("subjects"), selectedSubjects.getClass());
        }
        catch (Exception ex){
            //no op
        }

    }

    /**
     * Boards are a JSON list of maps from column name to column values, the same shape
     * ScoreboardRow.buildRows takes.
     */
    public List<LinkedTreeMap<String, List<String>>> loadBoards(){

        List<LinkedTreeMap<String, List<String>>> boards = new ArrayList<>();

        try{
            String sb = AppConfig.getSetting("c_sbd");
            if(sb != null && sb.length() > 0){
                boards = AppConfig.gson.fromJson(sb, boards.getClass());
            }
        }
        catch (Exception ex){
            boards = new ArrayList<>();
        }

        return boards;

    }

    /**
     * round must be from 1 to timeline.length. The base is built in the default time zone, so an
     * entry of 3600 means one hour after that zone's base midnight rather than a fixed UTC
     * instant.
     */
    public DateTime startTime(int round) {

        return (new DateTime(1970, 1, 1, 0, 0, 0)).plusSeconds(timeline[round - 1]);

    }

    public boolean hasRanking(int round){

        Map<String, LinkedTreeMap<String, String>> rankings = loadRankings();
        return rankings.containsKey(String.valueOf(round));

    }

    /**
     * A round counts as completed only when a ranking is stored for it and its RoundResult reports
     * sent.
     */
    public boolean isCompleted(int round){

        Map<String, LinkedTreeMap<String, String>> rankings = loadRankings();

        if(!rankings.containsKey(String.valueOf(round))) return false;
        else{
           return (new RoundResult(rankings.get(String.valueOf(round)))).sent;
        }

    }

    public boolean isProfileComplete(){

        if(name.length() > 0 && phone.length() > 0 && network.length() > 0 && gender.length() > 0 && state.length() > 0 && areSubjectsFilled()){

            return true;
        }

        return false;

    }

    /**
     * Half-open interval: true at the start instant and false from start + duration on, so the
     * extra hour that isAvailable allows is excluded.
     */
    public boolean isInProgress(int round){

        DateTime now = DateTime.now();
        DateTime startTime = startTime(round);
        DateTime endTime = startTime.plusSeconds(duration);

        return now.getMillis() >= startTime.getMillis() && now.getMillis() < endTime.getMillis();

    }

    public boolean isUpcoming(int round) {

        DateTime now = DateTime.now();

        DateTime startTime = startTime(round);

        return now.getMillis() < startTime.getMillis();

    }

    public boolean areSubjectsFilled(){

        for(String subject: selectedSubjects){

            if(subject.length() == 0) return false;

        }

        return true;

    }

    /**
     * Subjects are encoded as JSON text inside the map, which keeps the profile a flat string map
     * that loadProfile can read back.
     */
    public Map<String, String> toProfileMap(){

        Map<String, String> challengeProfile = new HashMap<>();

        challengeProfile.put("name", this.name);
        challengeProfile.put("phone", this.phone);
        challengeProfile.put("network", this.network);
        challengeProfile.put("state", this.state);
        challengeProfile.put("gender", this.gender);
        challengeProfile.put("subjects", AppConfig.gson.toJson(this.selectedSubjects));

        return challengeProfile;

    }

    /**
     * With duration 600 and 250 seconds since start, the result is 350. Before the start the
     * elapsed count is negative, so the result exceeds duration; after the end it is clamped to 0.
     */
    public int remainingSeconds(int round){

        Seconds secondsFromStart = Seconds.secondsBetween(startTime(round), DateTime.now());
        int remaining = duration - secondsFromStart.getSeconds();

        return Math.max(0, remaining);

    }

    public void saveProfile(){

        Map<String, String> challengeProfile = toProfileMap();

        AppConfig.putSetting("c_sk", AppConfig.gson.toJson(challengeProfile));

    }

    public void saveNotice(String notice){

        AppConfig.putSetting("c_not", notice);

    }

    public void saveRankList(List<String> ranks){

        AppConfig.putSetting("c_rnk", AppConfig.gson.toJson(ranks));

    }

    /**
     * Read-modify-write of the whole rankings object: this round's entry is replaced and all other
     * rounds are kept.
     */
    public void saveRanking(int round, LinkedTreeMap<String, String> ranks){

        Map<String, LinkedTreeMap<String, String>> rankings = loadRankings();

        rankings.put(String.valueOf(round), ranks);

        AppConfig.putSetting("c_rk", AppConfig.gson.toJson(rankings));

    }

    public void saveBoards(List<LinkedTreeMap<String, List<String>>> boards){

        AppConfig.putSetting("c_sbd", AppConfig.gson.toJson(boards));

    }

    public DateTime endTime(int round) {

        return startTime(round).plusSeconds(duration).plusHours(1); //extra access time of one hour

    }

    /**
     * Counts down to endTime, which includes the extra hour, and turns negative once that passes,
     * unlike remainingSeconds.
     */
    public int secondsUntilEnd(int round) {

        DateTime now = DateTime.now();

        DateTime endTime = endTime(round);

        return Seconds.secondsBetween(now, endTime).getSeconds();

    }

}
