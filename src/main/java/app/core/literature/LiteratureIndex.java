package app.core.literature;

import com.gallatec.qualera.AppController;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.qualera.gen.FileUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The prescribed literature texts from asset app/lit.txt: a JSON object of book title to an object
 * of string details (for example "author" and "summary"), kept in file order.
 */
public class LiteratureIndex {
    private LinkedHashMap<String, LinkedHashTreeMap<String, String>> books;

    public LiteratureIndex() {
        // Read and parsed again on every construction; nothing is cached between instances.
        String json = FileUtils.readAssetText(AppController.getInstance(), "app/lit.txt");
        // The TypeToken keeps the generic types, so each book's details parse as a string map.
        books = new Gson().fromJson(json,
                new TypeToken<LinkedHashMap<String, LinkedHashTreeMap<String, String>>>() {}.getType());
    }

    /**
     * Returns the map's own entry set, a live view in file order rather than a copy.
     */
    public Iterable<Map.Entry<String, LinkedHashTreeMap<String, String>>> entries() {
        return books.entrySet();
    }
}
