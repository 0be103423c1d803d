/*
 * Holds one bookmark read from a parsed markup element; the attribute and tag names come from
 * string resources.
 */
package app.model;

import android.content.Context;

import com.gallatec.flashlearners.waec.ssce.R;

import app.core.results.ResultsUi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class Bookmark {
    public static Bookmark instance;
    public boolean locked = false;
    public ResultsUi.Callback callback = null;
    public String bookmarkId;
    public String path;
    public String date;
    public String user;
    public String itemText;

    public Bookmark(Context context, Element el) {
        this.bookmarkId = el.attr(context.getString(R.string.bookmark_id));
        // The display path replaces each backslash in the id with " > ", so A\B becomes A > B.
        this.path = bookmarkId.replace("\\", " > ");
        this.user = el.attr(context.getString(R.string.bookmark_user));
        String stime = el.attr(context.getString(R.string.bookmark_date));
        // The date attribute is read as epoch milliseconds; a non-numeric value makes Long.valueOf
        // throw.
        Date dt = new Date(Long.valueOf(stime));
        SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyy");
        this.date = sf.format(dt);
        // The first matching child's inner HTML is parsed again so that only its plain text is
        // kept; if there is no such child, get(0) throws.
        itemText = el.getElementsByTag(context.getString(R.string.bookmark_item)).get(0).html();
        itemText = Jsoup.parse(itemText).text();
    }
}
