/*
 * Describes one content package. The constructor reads a JSON descriptor for the icon, the
 * relative path and a key source, derives an eight-character key, and uses it to decrypt the
 * package's config file. From that config it takes the display name, the exam defaults and two XML
 * blocks. Each non-empty block becomes an ExamCatalog, objective or theory, which receives this
 * object and the key so its sections can decrypt their own files. getSubjectNames merges the
 * section names of both catalogs.
 */
package quiz.model;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataBank {
    public String key;
    public String path;
    public String icon = "";
    public ExamCatalog objectiveModule = null;
    public ExamCatalog theoryModule = null;
    private String theory;
    private String objective;
    private String examMode;
    public String examTime;
    public String tabname;
    private boolean shuffleQuestions;
    private boolean shuffleOptions;

    /**
     * data is a JSON object whose three question-count fields must parse as integers, or
     * Integer.valueOf throws NumberFormatException; "path" and "mergeinfo" must also be present.
     */
    public DataBank(String data, String basePath) {
        Context appCtx = AppController.getInstance().getApplicationContext();

        Map<String, String> values = AppConfig.gson.fromJson(data, new LinkedHashMap<String, String>().getClass());

        if (values.containsKey("icon") && !"".equals(values.get("icon"))) {
            icon = ArrayUtils.joinPath(basePath, AppConfig.iconFolder, values.get("icon"));
            FileUtils.loadAssetBitmap(appCtx, icon);
        }

        int totalQuestions = Integer.valueOf(values.get("questioncount"));
        int noq = Integer.valueOf(values.get("objective_questioncount"));
        int noqt = Integer.valueOf(values.get("theory_questioncount"));

        // Backslashes in the stored relative path become forward slashes before it is joined onto
        // basePath.
        path = ArrayUtils.joinPath(basePath, values.get("path").replace("\\", "/"));
        String configFile = ArrayUtils.joinPath(path, AppConfig.configFile);
        // The key is the first eight characters of CryptoUtils.interleaveHash over "mergeinfo";
        // the sections decrypt their question files with this same key.
        key = CryptoUtils.interleaveHash(values.get("mergeinfo")).substring(0, 8);
        String config = FileUtils.readAssetBase64(appCtx, configFile, true);
        try {
            // Any exception from decryption is caught and leaves config as an empty string.
            config = CryptoUtils.decrypt(config, key);
        } catch (Exception ex) {
            config = "";
        }

        // The map class from the first parse is reused, so the config is read as a flat map of
        // string keys to string values.
        values = AppConfig.gson.fromJson(config, values.getClass());
        tabname = values.get("contentname");
        String version = values.get("contentversion");
        String module = values.get("contentid");
        String company = values.get("companyname");
        String author = values.get("authorid");
        String revision = values.get("revision");

        boolean enableExamMode = Boolean.valueOf(values.get("enableexammode"));
        boolean enableExamTime = Boolean.valueOf(values.get("enableexamtime"));
        boolean enableShuffleQuestion = Boolean.valueOf(values.get("enableshufflequestion"));
        boolean enableShuffleOption = Boolean.valueOf(values.get("enableshuffleoption"));

        this.examMode = values.get("defaultexammode");
        this.examTime = values.get("defaultexamtime");

        this.shuffleQuestions = Boolean.valueOf(values.get("defaultshufflequestion"));
        this.shuffleOptions = Boolean.valueOf(values.get("defaultshuffleoption"));

        String sampleUsername = values.get("defaultexampleusername");
        String adminApp;

        if (values.containsKey("seasonname")) {
            adminApp = values.get("seasonname");
        }
        this.objective = values.get("objective");
        this.theory = values.get("theory");

        // "objective" and "theory" must be present in the config; an empty string means no
        // catalog, leaving that module null, which hasObjective and hasTheory report.
        if (this.objective.length() > 0) {
            objectiveModule = new ExamCatalog(this.objective, path, this, true, key);
        }

        if (this.theory.length() > 0) {
            theoryModule = new ExamCatalog(this.theory, path, this, false, key);
        }
    }

    public boolean hasObjective() {
        return objectiveModule != null;
    }

    public boolean hasTheory() {
        return theoryModule != null;
    }

    /**
     * Objective section names come first, then theory names not already present, each in catalog
     * order. contains compares case-sensitively, so "Math" and "math" would both appear.
     */
    public List<String> getSubjectNames() {
        List<String> names = new ArrayList<>();

        if (objectiveModule != null) {
            for (String ssname : objectiveModule.sectionNames) {
                if (!names.contains(ssname)) {
                    names.add(ssname);
                }
            }
        }

        if (theoryModule != null) {
            for (String ssname : theoryModule.sectionNames) {
                if (!names.contains(ssname)) {
                    names.add(ssname);
                }
            }
        }

        return names;
    }
}
