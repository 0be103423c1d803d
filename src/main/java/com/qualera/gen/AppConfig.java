/*
 * Holds the app's global settings as static fields, fills them once from encrypted and plain asset
 * files, and keeps bookmarks and exam results in two small XML files. loadConfig must run first:
 * it sets product and license values, decides activation, fills placeholders in text, gives each
 * XML file an empty root, loads search history, and only then sets loaded. Each bookmark or result
 * method reads the whole file with the jsoup XML parser, works on the tree under its first element
 * and writes edits back. sendUsageData gathers profile, device and per-screen counts through
 * buildUsageParams and collectActivityCounts, posts them, and may reset or accept activation from
 * the reply.
 */
package com.qualera.gen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.AnalysisActivity;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.ChallengeActivity;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.DictionaryActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.ExamResultActivity;
import com.gallatec.qualera.ExaminerActivity;
import com.gallatec.qualera.ExaminerContentActivity;
import com.gallatec.qualera.LiteratureActivity;
import com.gallatec.qualera.LiteratureContentActivity;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.ProfileActivity;
import com.gallatec.qualera.QuestionSearchActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.SchoolAdviserActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.SubjectActivity;
import com.gallatec.qualera.VirtualAssistantActivity;
import com.gallatec.qualera.WebsiteActivity;

import app.license.ActivationKey;
import app.license.DeviceInfo;
import jamb.data.JambData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class AppConfig {

	public static String productName;
	public static String productShortName;
	public static String productVersion;
	public static String authorId;
	public static String supportEmail = "";
	public static String supportPhone = "08000000001, 08000000002";
	public static String facebookPage = "https://www.facebook.com/exampleapp";
	public static String about = "";
	public static String websitePages = "";
	public static String smsParserNumber = "08000000003";
	public static String examName = "";
	/**
	 * Kept as a digit string because getLocalPrice parses it with Double.valueOf, so a value
	 * written like "1,500" would throw there.
	 */
	public static String unitPrice = "1500";
	/**
	 * Display form of the price: loadConfig first sets it from the thousands formatter and uses
	 * that in replaceTokens, then replaces it with the local currency form from getLocalPrice.
	 */
	public static String formattedPrice = "1,500";
	public static String productKey;
	public static String deviceType = "ANDROID";
	public static String activationKey;
	public static boolean activated;
	public static Gson gson;
	public static String bankAccount = "Bank Name: GTBank\r\nAccount Number: 0000000000\r\nAccount Name: Example Holdings Limited\r\nAccount Type: Current\r\n\r\nBank Name: Zenith\r\nAccount Number: 0000000000\r\nAccount Name: Example Holdings Limited\r\nAccount Type: Current";
	public static String office = "";
	public static String downloadLink = "";
	/**
	 * Both files hold an XML document whose first element is the root that result and bookmark
	 * elements are prepended under, so the newest entry comes first.
	 */
	public static String resultsFile = "fn2.tf";
	public static String bookmarksFile = "fn3.tf";
	/**
	 * Root-only document written to new or cleared files; getBookmarks and getResults compare the
	 * raw file text with it to skip parsing.
	 */
	public static String emptyXml = "<xml></xml>";
	/**
	 * These switches start as true, but loadConfig sets each from Boolean.valueOf, so a missing or
	 * non-"true" config value turns the option off.
	 */
	public static Boolean allowPin = true;
	public static Boolean allowBuy = true;
	public static Boolean allowSalesPointPay = true;
	public static Boolean allowCardPay = true;
	public static Boolean allowBankPay = true;
	/**
	 * Filled by loadConfig from the "Bank name" lines of bankAccount; only appended to here.
	 */
	public static List<String> bankNames = new ArrayList<>();
	public static LinkedHashMap<String, String> websitePageMap = new LinkedHashMap<>();
	public static String appFolderName = "examplecorp";
	public static String resFolder = "res";
	public static String miscFolder = "misc";
	public static String settingsFile = "ssetting.tds";
	public static String configFile = "mconf.tdl";
	public static String iconFolder = "icons";
	public static String dataString;
	/**
	 * Parsed by loadConfig from the config's "data" entry as a JSON string array.
	 */
	public static String[] dataItems;
	/**
	 * Upper-cased search terms, newest first, persisted as one comma-joined preference string.
	 */
	public static List<String> searchHistory = new ArrayList<>();
	/**
	 * Set only after loadConfig completes without an exception, so a failed load runs again in
	 * full on the next call.
	 */
	public static boolean loaded = false;
	public static String questionCount;
	public static String notActivatedPracticeMessage = "";
	public static String dictionaryNotActivatedMessage = "";
	public static final String ducPathInit = ArrayUtils.joinPath("app", "duc.txt");
	public static final String vadPathInit = ArrayUtils.joinPath("app", "vad.txt");
	public static boolean hasGeneralContent = true;
	public static boolean isLocalReady = true;
	public static boolean hasLiterature = true;
	public static boolean hasDuc = true;
	public static boolean hasRepConfig = true;
	public static String appName = "QualeRa";
	public static String repPath = "";
	public static String repFolder = "rep";
	public static String preferencePrefix;
	public static String countriesFile = "countries.txt";
	public static String currencyFile = "currency.txt";
	/**
	 * Converters keyed by the top-level keys of the currency asset file.
	 */
	public static Map<String, CurrencyConverter> currencyRates = new HashMap<>();
	/**
	 * Country names in the order of the values in the countries asset file.
	 */
	public static ArrayList<String> countries = new ArrayList<>();
	static {
		// Shared instance used by buildUsageParams to embed nested values as JSON text.
		gson = new Gson();
	}

	/**
	 * Prepends the result markup inside the root so the newest result comes first. Unlike the
	 * remove methods it catches nothing, so an unreadable or rootless file throws, and when it
	 * returns the value is always true.
	 */
	public static boolean addResult(Context ctx, String res) {
		String filePath = resultsFile;
		File file = FileUtils.createFile(ctx, filePath);
		String s = FileUtils.readFileText(file);
		Element doc = Jsoup.parse(s, "", Parser.xmlParser());
		doc.child(0).prepend(res);
		FileUtils.writeFileText(file, doc.html());
		return true;
	}

	/**
	 * Posts the usage map as JSON under the "usage"/"data" parameters to the URL from resources;
	 * the reply is handled later in the callback, and errors are ignored.
	 */
	public static void sendUsageData() {
		HttpClient.ActivationCallback cb = new HttpClient.ActivationCallback() {
			@Override
			public void onSuccess(String response) {
				// The reply is read as a flat JSON object; the two keys below are checked
				// independently, so both can apply to one reply.
				Map<String, String> resData = new Gson().fromJson(response, new HashMap<String, String>().getClass());

				if (resData.containsKey("pif")) {
					// A "pif" of "1" drops activation for this session, stores a new random
					// 8-character "pif" preference and generates a fresh product key.
					if (resData.get("pif").equals("1")) {
						AppConfig.activated = false;
						AppPreferences.getInstance().setString("pif", ArrayUtils.randomString(8));
						AppConfig.productKey = LicenseConstants.generateKey();
					}
				}

				if (resData.containsKey("prcv")) {
					String receivedActivation = resData.get("prcv");
					// A "prcv" value is tried as an activation key; if it activates, the whole
					// process ends, so nothing else runs in the current session.
					ActivationKey key = new ActivationKey(receivedActivation);
					key.activate();
					if (key.activated) {
						System.exit(0);
					}
				}
			}

			@Override
			public void onError(String errorMessage) {

			}
		};
		Gson gson = new Gson();
		Map<String, String> usageData = buildUsageParams();
		Map<String, String> params = FeedbackHelper.buildParams("usage", "data", gson.toJson(usageData));
		String url = AppController.getInstance().getString(R.string.mobile_query_url);
		HttpClient.post(AppController.getInstance(), 1, url, params, cb);
	}

	public static void putSetting(String name, String value) {
		AppPreferences.getInstance().setString(name, value);
	}

	/**
	 * Merges each screen's usage map into one; maps are applied in the order listed, so when two
	 * share a key the later count replaces the earlier.
	 */
	public static Map<String, Integer> collectActivityCounts() {
		Map<String, Integer> counts = new HashMap<>();

		counts.putAll(AboutActivity.getUsageCounts());
		counts.putAll(BookmarkActivity.getUsageCounts());
		counts.putAll(DictionaryActivity.usageCounts());
		counts.putAll(ExamActivity.getUsageCounts());
		counts.putAll(ExamResultActivity.getResultUsageMap());
		counts.putAll(ProfileActivity.getUsageCounts());
		counts.putAll(ResultHistoryActivity.getUsageCounts());
		counts.putAll(SchoolAdviserActivity.getUsage());
		counts.putAll(SelectExamActivity.getUsage());
		counts.putAll(StartActivity.getUsageCounts());
		counts.putAll(SubjectActivity.getUsageCounts());
		counts.putAll(WebsiteActivity.getUsageCounts());
		counts.putAll(LiteratureActivity.getLiteratureUsageMap());
		counts.putAll(LiteratureContentActivity.getUsageCounts());
		counts.putAll(ChallengeActivity.usageCounts());
		counts.putAll(ChallengeScoreboardActivity.usageCounts());
		counts.putAll(ProActActivity.getUsageCounts());
		counts.putAll(VirtualAssistantActivity.getUsageCounts());
		counts.putAll(QuestionSearchActivity.getUsageCounts());
		counts.putAll(AnalysisActivity.getUsageCounts());
		counts.putAll(ExaminerActivity.getExaminerSelectUsageMap());
		counts.putAll(ExaminerContentActivity.getExaminerReportUsageMap());
		return counts;
	}

	/**
	 * Builds the flat string map that sendUsageData posts; nested data (device info, the stored
	 * "va_us" set and the screen counts) is embedded as JSON text so every value stays a String.
	 */
	public static Map<String, String> buildUsageParams() {
		AppPreferences prefs = AppPreferences.getInstance();
		Map<String, String> usageData = new HashMap<>();
		usageData.put("pk", AppConfig.productKey);
		usageData.put("ak", prefs.getActKey());
		usageData.put("pn", AppConfig.productShortName);
		usageData.put("pv", AppConfig.productVersion);
		usageData.put("ai", AppConfig.authorId);
		// The joined name is trimmed, so when both are empty the best-user fallback is used.
		String userName = (prefs.getOtherName() + " " + prefs.getSurname()).trim();
		usageData.put("un", userName.length() > 0 ? userName : prefs.getBestUser());
		usageData.put("us", prefs.getState());
		usageData.put("up", prefs.getMobileNumber());
		usageData.put("upp", "");
		// The numbers become strings by concatenation with an empty string.
		usageData.put("bs", prefs.getBestScore() + "");
		usageData.put("bt", prefs.getBestTime() + "");
		usageData.put("dv", AppConfig.deviceType);
		usageData.put("si", gson.toJson(DeviceInfo.getDeviceInfo()));
		usageData.put("va", gson.toJson(prefs.getStringSet("va_us")));

		Map<String, Integer> counts = AppConfig.collectActivityCounts();
		usageData.put("uc", new Gson().toJson(counts));

		return usageData;
	}

	/**
	 * Trims and upper-cases the term, so " math" and "MATH" are one entry. A term already present
	 * stays where it is instead of moving to the front; a new one goes first and the whole list is
	 * saved comma-joined, so a term containing a comma is read back by loadRecentSearches as
	 * separate entries.
	 */
	public static void addRecentSearch(Context ctx, String term) {
		term = term.trim().toUpperCase();
		if (searchHistory.contains(term)) {
			return;
		}
		searchHistory.add(0, term);
		AppPreferences.getInstance().setSearchHistory(Utils.join(searchHistory, ","));
	}

	/**
	 * Builds the store listing URL from the running app's package name; loadConfig stores it as
	 * downloadLink for the [DownloadLink] token.
	 */
	public static String getPlayStoreLink() {
		String pkg = AppController.getInstance().getApplicationContext().getPackageName();
		return "https://play.google.com/store/apps/details?id=" + pkg;
	}

	/**
	 * Overwrites the bookmarks file with the empty root document; returns false if creating or
	 * writing the file throws.
	 */
	public static boolean clearBookmarks(Context c) {
		String filePath = bookmarksFile;
		try {
			FileUtils.writeFileText(FileUtils.createFile(c, filePath), emptyXml);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same as clearBookmarks, for the results file.
	 */
	public static boolean clearResults(Context c) {
		String filePath = resultsFile;
		try {
			FileUtils.writeFileText(FileUtils.createFile(c, filePath), emptyXml);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Formats the base price for the user's country: no stored country counts as "Nigeria", and a
	 * country without a converter uses the "United States" entry. With unitPrice "1500" the chosen
	 * converter formats 1500.0.
	 */
	public static String getLocalPrice() {
		AppPreferences prefs = AppPreferences.getInstance();
		double amount = Double.valueOf(unitPrice);
		String country = prefs.getCountry();
		if (country == null || country.length() == 0) {
			country = "Nigeria";
		}
		CurrencyConverter converter = AppConfig.currencyRates.containsKey(country)
				? AppConfig.currencyRates.get(country)
				: AppConfig.currencyRates.get("United States");
		return converter.format(amount);
	}

	/**
	 * Removes the first bookmark whose attribute named by the bookmark_id resource equals id. No
	 * match makes get(0) throw, which is caught and returned as false like any read or write
	 * failure; the file is rewritten only after a successful removal.
	 */
	public static boolean removeBookmark(Context context, String id) {
		String filePath = bookmarksFile;
		try {
			File file = FileUtils.createFile(context, filePath);
			String s = FileUtils.readFileText(file);
			Element doc = Jsoup.parse(s, "", Parser.xmlParser());
			Element root = doc.child(0);
			root.getElementsByAttributeValue(context.getString(R.string.bookmark_id), id).get(0).remove();
			FileUtils.writeFileText(file, doc.html());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Removes the first result whose date attribute equals date; as in removeBookmark, an unknown
	 * date or a file error returns false and leaves the file unchanged.
	 */
	public static boolean removeResult(Context ctx, String date) {
		String filePath = resultsFile;
		try {
			File file = FileUtils.createFile(ctx, filePath);
			String s = FileUtils.readFileText(file);
			Element doc = Jsoup.parse(s, "", Parser.xmlParser());
			Element root = doc.child(0);
			root.getElementsByAttributeValue("date", date).get(0).remove();
			FileUtils.writeFileText(file, doc.html());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Gives each XML file the empty root when it has no content, since every reader calls
	 * doc.child(0), which throws on a rootless document; then reloads search history from
	 * preferences.
	 */
	private static void ensureFiles(Context ctx) {
		File bkFile = FileUtils.createFile(ctx, bookmarksFile);
		if (bkFile.length() == 0L) {
			FileUtils.writeFileText(bkFile, emptyXml);
		}

		File rFile = FileUtils.createFile(ctx, resultsFile);
		if (rFile.length() == 0L) {
			FileUtils.writeFileText(rFile, emptyXml);
		}

		loadRecentSearches(AppPreferences.getInstance().getSearchHistory());
	}

	public static String getSetting(String name) {
		return AppPreferences.getInstance().getString(name);
	}

	/**
	 * Returns every bm element under the root; when the text is exactly the empty root, parsing is
	 * skipped and a new empty list is returned.
	 */
	public static List<Element> getBookmarks(Context context) {
		String filePath = bookmarksFile;
		String s = FileUtils.readFileText(FileUtils.createFile(context, filePath));
		if (s.equals(AppConfig.emptyXml)) {
			return new ArrayList<>();
		}

		Element doc = Jsoup.parse(s, "", Parser.xmlParser());

		Element root = doc.child(0);
		return root.getElementsByTag("bm");
	}

	/**
	 * Uses a folder named appFolderName inside the public Downloads directory, creating it and any
	 * missing parents first.
	 */
	public static File getAppFolder() {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File	filesFolder = new File(folder.toString() + "/" + AppConfig.appFolderName);
		if(!filesFolder.exists()){
			filesFolder.mkdirs();
		}

		return filesFolder;
	}

	/**
	 * Names the image after the local time to the second (graph_, 14 digits, .png), so two calls
	 * within the same second give the same name.
	 */
	public static String createGraphFileName() {
		@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return "graph_" + simpleDateFormat.format(new Date()) + ".png";
	}

	/**
	 * Returns the first number in smsParserNumber: spaces are removed and the text is split on
	 * each run of characters other than digits and '+'. For "12 34, 56" this gives "1234,56" and
	 * then "1234". A leading separator, as in "(12)", makes the first piece empty, so "" is
	 * returned.
	 */
	public static String getSmsNumber() {
		String numStr = AppConfig.smsParserNumber.replace(" ", "");
		String[] parts = numStr.split("[^\\d\\+]+");
		return parts.length > 0 ? parts[0] : "";
	}

	/**
	 * Same extraction as getSmsNumber, applied to supportPhone.
	 */
	public static String getSupportNumber() {
		String numStr = AppConfig.supportPhone.replace(" ", "");
		String[] parts = numStr.split("[^\\d\\+]+");
		return parts.length > 0 ? parts[0] : "";
	}

	/**
	 * Returns the root of a freshly parsed copy of the results file; edits to it are not written
	 * back.
	 */
	public static Element getResultsRoot(Context context) {
		String filePath = resultsFile;
		String s = FileUtils.readFileText(FileUtils.createFile(context, filePath));
		Element doc = Jsoup.parse(s, "", Parser.xmlParser());
		return doc.child(0);
	}

	/**
	 * Returns the first result with the given date attribute; unlike removeResult nothing is
	 * caught here, so an unknown date throws IndexOutOfBoundsException.
	 */
	public static Element getResultByDate(Context context, String date) {
		String filePath = resultsFile;
		String s = FileUtils.readFileText(FileUtils.createFile(context, filePath));
		Element doc = Jsoup.parse(s, "", Parser.xmlParser());
		Element root = doc.child(0);
		List<Element> resElements = root.getElementsByAttributeValue("date", date);
		return resElements.get(0);
	}

	/**
	 * Same as getBookmarks, for res elements in the results file.
	 */
	public static List<Element> getResults(Context context) {
		String filePath = resultsFile;
		String s = FileUtils.readFileText(FileUtils.createFile(context, filePath));
		if (s.equals(AppConfig.emptyXml)) {
			return new ArrayList<>();
		}

		Element doc = Jsoup.parse(s, "", Parser.xmlParser());
		Element root = doc.child(0);
		return root.getElementsByTag("res");
	}

	/**
	 * The context is not used; the flag is set by loadConfig and by the reply handling in
	 * sendUsageData.
	 */
	public static boolean isActivated(Context c) {
		return AppConfig.activated;
	}

	/**
	 * Runs once per process. On any exception the catch block discards the error and loaded stays
	 * false, while fields assigned before the failure keep their new values.
	 */
	public static void loadConfig(Context c) {
		if (loaded) {
			return;
		}
		// The config asset is base64 text that decrypts with the default key into a flat JSON
		// object of string values.
		String data = FileUtils.readAssetBase64(c, AppConfig.resFolder + "/" + configFile, true);
		try {
			String j = CryptoUtils.decryptWithDefaultKey(data);
			Gson gson = new Gson();
			Map<String, String> configMap = gson.fromJson(j, new HashMap<String, String>().getClass());

			AppConfig.currencyRates = new HashMap<>();
			// The currency asset maps each key to an object with a currency and a rate; Gson
			// returns these nested objects as LinkedTreeMap, which the loop casts to.
			Map<String, Object> currencyConfig = gson.fromJson(
					FileUtils.readAssetText(c, "app/" + AppConfig.currencyFile),
					new HashMap<String, Object>().getClass()
			);

			for (String ISO : currencyConfig.keySet()) {
				LinkedTreeMap<String, Object> currencyData = (LinkedTreeMap<String, Object>) currencyConfig.get(ISO);
				CurrencyConverter c1 = new CurrencyConverter(
						(String) currencyData.get("currency"),
						ISO,
						Utils.toDouble(currencyData.get("rate"))
				);
				AppConfig.currencyRates.put(ISO, c1);
			}

			AppConfig.countries = new ArrayList<>();
			// Only the values of the countries object are kept, in file order.
			LinkedHashMap<String, String> countries = gson.fromJson(
					FileUtils.readAssetText(c, "app/" + AppConfig.countriesFile),
					new LinkedHashMap<String, String>().getClass()
			);

			for (String country : countries.values()) {
				AppConfig.countries.add(country);
			}

			AppConfig.productName = configMap.get("ProductName");
			AppConfig.productShortName = configMap.get("ProductShortName");
			AppConfig.productVersion = configMap.get("ProductVersion");
			AppConfig.authorId = configMap.get("AuthorID");
			AppConfig.supportEmail = configMap.get("SupportEmailAddress");
			AppConfig.supportPhone = configMap.get("SupportPhoneNumber");
			AppConfig.facebookPage = configMap.get("FacebookPage");
			String primaryColor = configMap.get("PrimaryColor");
			String secondaryColor = configMap.get("SecondaryColor");
			String menuColor = configMap.get("MenuColor");
			AppConfig.about = configMap.get("About");
			AppConfig.websitePages = configMap.get("WebsitePages").trim();
			AppConfig.smsParserNumber = configMap.get("SMSParserNumber");
			AppConfig.examName = configMap.get("ExamName");
			AppConfig.bankAccount = configMap.get("BankAccount");
			AppConfig.office = configMap.get("Office");
			AppConfig.downloadLink = AppConfig.getPlayStoreLink();
			// Boolean.valueOf gives true only for "true" in any letter case, so a missing key
			// turns the option off.
			Boolean allowPinObj = Boolean.valueOf(configMap.get("AllowPin"));
			AppConfig.allowPin = allowPinObj;
			AppConfig.allowBuy = Boolean.valueOf(configMap.get("AllowBuy"));
			AppConfig.allowSalesPointPay = Boolean.valueOf(configMap.get("AllowSalesPointPay"));
			AppConfig.allowCardPay = Boolean.valueOf(configMap.get("AllowCardPay"));
			AppConfig.allowBankPay = Boolean.valueOf(configMap.get("AllowBankPay"));
			String[] parts;
			String[] subPart;
			// WebsitePages holds CRLF-separated "title|target" lines; "Home|index" maps Home to
			// index, and lines without exactly one '|' are dropped.
			if (AppConfig.websitePages.length() > 0) {
				parts = AppConfig.websitePages.split(Pattern.quote("\r\n"));
				for (String part : parts) {
					subPart = part.split(Pattern.quote("|"));
					if (subPart.length == 2) {
						AppConfig.websitePageMap.put(subPart[0], subPart[1]);
					}
				}
			}

			AppConfig.unitPrice = configMap.get("UnitPrice");
			AppConfig.questionCount = configMap.get("questioncount");
			String objectiveQuestionCount = configMap.get("objective_questioncount");
			String theoryQuestionCount = configMap.get("theory_questioncount");

			// The preference name is the short product name plus version. It is set on
			// AppPreferences before the first getInstance call in this method, and the license
			// fields are set before LicenseConstants.init().
			AppConfig.preferencePrefix = AppConfig.productShortName + AppConfig.productVersion;
			AppPreferences.prefsName = AppConfig.preferencePrefix;
			LicenseConstants.appContext = c;
			LicenseConstants.productName = AppConfig.productName;
			LicenseConstants.productShortName = AppConfig.productShortName;
			LicenseConstants.productVersion = AppConfig.productVersion;
			LicenseConstants.authorId = AppConfig.authorId;
			LicenseConstants.pchar = c.getString(R.string.pchar);
			LicenseConstants.init();

			// Activation holds only when the stored activation key equals the value computed by
			// init.
			AppConfig.productKey = LicenseConstants.licenseKey;
			AppConfig.activationKey = AppPreferences.getInstance().getActKey();
			AppConfig.activated = AppConfig.activationKey.equals(LicenseConstants.expectedActivation);

			AppConfig.notActivatedPracticeMessage = c.getString(R.string.not_activated_practice);
			AppConfig.dictionaryNotActivatedMessage = c.getString(R.string.dictionary_not_activated);

			// This thousands-formatted price is what replaceTokens puts in for [UnitPrice] below;
			// the local currency form replaces it only at the end.
			AppConfig.formattedPrice = Utils.formatThousands(Integer.valueOf(configMap.get("UnitPrice")));

			AppConfig.about = AppConfig.replaceTokens(AppConfig.about);
			AppConfig.notActivatedPracticeMessage = AppConfig.replaceTokens(AppConfig.notActivatedPracticeMessage);
			AppConfig.dictionaryNotActivatedMessage = AppConfig.replaceTokens(AppConfig.dictionaryNotActivatedMessage);

			AppConfig.ensureFiles(c);

			AppConfig.dataString = configMap.get("data");
			// The placeholder array only supplies String[].class, so Gson reads the data entry as
			// a string array.
			AppConfig.dataItems = new String[] {"hold"};
			AppConfig.dataItems = gson.fromJson(AppConfig.dataString, AppConfig.dataItems.getClass());

			AppConfig.ensureFiles(c);

			// Feature flags follow which data assets ship with the app.
			AppConfig.isLocalReady = JambData.isDataAvailable();
			AppConfig.hasGeneralContent = FileUtils.assetExists("app/gcont.txt");
			AppConfig.hasLiterature = FileUtils.assetExists("app/lit.txt");
			AppConfig.hasDuc = FileUtils.assetExists(ducPathInit);
			AppConfig.repPath = ArrayUtils.joinPath(AppConfig.repFolder);
			AppConfig.hasRepConfig = FileUtils.assetExists(ArrayUtils.joinPath(AppConfig.repPath, AppConfig.configFile));

			// Takes bank names from lines such as "Bank Name: First Trust" (case-insensitive,
			// colon optional), capturing word characters and spaces up to the first other
			// character, so that line gives "First Trust".
			String[] bankLines = AppConfig.bankAccount.split("\r?\n");
			for (String line : bankLines) {
				Pattern bankNamePattern = Pattern.compile("bank\\s+name:?\\s?([\\w\\s]+)", Pattern.CASE_INSENSITIVE);
				Matcher mBankName = bankNamePattern.matcher(line);
				if (mBankName.find())
				bankNames.add(mBankName.group(1));
			}

			AppConfig.formattedPrice = AppConfig.getLocalPrice();

			// Set last, so any earlier failure lets a later call retry the whole load.
			AppConfig.loaded = true;
		} catch (Exception e) {

		}
	}

	public static boolean isAppActivated() {
		return AppConfig.activated;
	}

	/**
	 * The profile is complete when surname, other name and country are all non-null and non-empty.
	 */
	public static boolean isProfileComplete() {
		AppPreferences prefs = AppPreferences.getInstance();
		String surName = prefs.getSurname();
		String otherName = prefs.getOtherName();
		String country = prefs.getCountry();
		return !(surName == null || surName.length() == 0 || otherName == null || otherName.length() == 0 || country == null || country.length() == 0);
	}

	/**
	 * Replaces the in-memory history with the comma-separated saved value; an empty saved string
	 * gives one empty entry, because "".split(",") returns a single empty string.
	 */
	private static void loadRecentSearches(String savedHistory) {
		AppConfig.searchHistory.clear();
		String[] parts = savedHistory.split(",");
		for (int i = 0; i < parts.length; i++) {
			AppConfig.searchHistory.add(parts[i]);
		}
	}

	// keeps characters found in the key alphabet and maps every other one onto it
	public static String encodeCode(String code) {
		code = code.toUpperCase();
		String newCode = "", key = AppController.getInstance().getApplicationContext().getString(R.string.pchar);
		int kl = key.length(), codeLength = code.length(), ch;
		for (int c = 0; c < codeLength; c++) {
			ch = code.charAt(c);
			if (key.contains(String.valueOf((char) ch))) {
				newCode += (char) ch;
				continue;
			}

			// Subtracting 48, the code of '0', maps digits to 0-9 before wrapping by key length;
			// with a 10-character key, an absent '7' becomes index 7 and an absent 'C' (67)
			// becomes 19 % 10 = 9.
			ch -= 48;
			ch = ch % kl;
			newCode += key.charAt(ch);
		}
		return newCode;
	}

	/**
	 * Builds an HTML banner of three coloured spans for score, time and remark inside a white-text
	 * div; the arguments are inserted as given.
	 */
	public static String buildScoreBanner(String score, String time, String remark) {
		return String.format("<div style='color:#fff;font-size:12px;font-weight:normal;font-family:verdana;padding:0;marging:0;'>%1$s %2$s %3$s</div>",
				String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#43ac6a;'><b>Score:</b> %1$s</span>", score),
				String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#ff6600;'><b>Time:</b> %1$s</span>", time),
				String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#43ac6a;'><b>Remark:</b> %1$s</span>", remark));
	}

	/**
	 * Replaces each bracketed token, matched literally and case-insensitively, with the value at
	 * the same index in values, so the two arrays must stay aligned. Terms text is inserted first,
	 * so tokens inside it are filled by the later passes. Each value goes through
	 * Matcher.replaceAll, where a dollar sign or backslash in it is read as a group reference or
	 * escape.
	 */
	public static String replaceTokens(String text) {
		String[] tokens = new String[]{
				"[TermsAndConditions]",
				"[SupportEmailAddress]",
				"[SupportPhoneNumber]",
				"[SMSParserNumber]",
				"[ProductKey]",
				"[ProductName]",
				"[ProductShortName]",
				"[ProductVersion]",
				"[UnitPrice]",
				"[ExamName]",
				"[Device]",
				"[States]",
				"[BankAccount]",
				"[Office]",
				"[DownloadLink]",
		};

		String[] values = new String[]{
				TermsText.termsText,
				AppConfig.supportEmail,
				AppConfig.supportPhone,
				AppConfig.smsParserNumber,
				AppConfig.productKey,
				AppConfig.productName,
				AppConfig.productShortName,
				AppConfig.productVersion,
				AppConfig.formattedPrice,
				AppConfig.examName,
				AppConfig.deviceType,
				ArrayUtils.states,
				AppConfig.bankAccount,
				AppConfig.office,
				downloadLink
		};

		Matcher m;
		Pattern p;

		for (int i = 0; i < tokens.length; i++) {
			p = Pattern.compile(Pattern.quote(tokens[i]), Pattern.CASE_INSENSITIVE);
			m = p.matcher(text);
			text = m.replaceAll(values[i]);
		}

		return text;
	}

	/**
	 * Adds the bm element from content, keyed by the id of its first bm, unless the root already
	 * holds a bm with that id, then shows a dialog saying which case happened; the file is
	 * rewritten only when the bookmark is added, and the new one goes first.
	 */
	public static void addBookmark(Context c, String content) {
		String filePath = bookmarksFile;
		File file = FileUtils.createFile(c, filePath);
		String s = FileUtils.readFileText(file);
		Element doc = Jsoup.parse(s, "", Parser.xmlParser());

		Element root = doc.child(0);

		Element bkDoc = Jsoup.parse(content, "", Parser.xmlParser());
		List<Element> bkElements = bkDoc.getElementsByTag("bm");
		String bkId = bkElements.get(0).attr("id");
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		alert.setTitle(R.string.bookmark_name);
		alert.setPositiveButton(R.string.got_it, null);

		if (root.getElementsByTag("bm").size() == 0 || root.getElementsByAttributeValue("id", bkId).size() == 0) {
			root.prepend(content);
			FileUtils.writeFileText(file, doc.html());
			alert.setMessage(c.getString(R.string.bookmark_just_added));
		}else{
			alert.setMessage(R.string.bookmark_already_added);
		}
		alert.show();
	}
}
