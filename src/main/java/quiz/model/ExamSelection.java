/*
 * Represents one subject in an ExamCatalog. The constructor reads the subject's name,
 * comma-separated subset keys, question-count choices and default indexes from its element, and
 * resolves its folder under the catalog path. Each question file is named after a subset key with
 * a .tdx extension. It is read as a base64 asset and decrypted with the owning DataBank's key. The
 * selected subset and count fall back to the defaults until they are set.
 */
package quiz.model;

import com.gallatec.qualera.AppController;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ExamSelection {
	public boolean objective;
	public int[] choices;	
	public boolean compulsory = false;	 
	public String defaultSubset = "";
	public int defaultCount = 0;
	public int defaultSet = 0;
	public int defaultQuestion = 0;
	public boolean chosen = false;
	private String selectedSet;
	private int selectedCount;
	public String name;
	public String[] subsets;
	private List<String> topics = new ArrayList<String>();
	public String folderPath = "";
	public ExamCatalog module;
	public String folder;
	private String contentKey = "";
	public ExamSelection(Element e, ExamCatalog module) {
		choices = new int[] {10,20,30,40,50};
		this.module = module;
		contentKey = this.module.owner.key;
		name = ArrayUtils.childText(e,"name").trim();
		subsets = ArrayUtils.childText(e,"subset").trim().split(",");
		String w = ArrayUtils.childText(e,"noque").trim();
		choices = Utils.toIntArrayFromStrings(w.split(","));
		compulsory = Boolean.valueOf(ArrayUtils.childText(e,"compulsary").trim());		 
		folder = ArrayUtils.childText(e,"folder").trim();
		// ds and dq are zero-based indexes into subsets and choices, and out-of-range values throw
		// here. With subset "A,B,C" and ds 1, the default subset is "B".
		defaultSet = Integer.valueOf(ArrayUtils.childAttribute(e, "default", "ds").trim()); 
		defaultQuestion = Integer.valueOf(ArrayUtils.childAttribute(e, "default", "dq").trim());				
		defaultSubset = subsets[defaultSet];
		defaultCount = choices[defaultQuestion];
		String id = ArrayUtils.childText(e,"id").trim();
		String revision = ArrayUtils.childText(e,"revision").trim();
		// A compulsory section starts out chosen.
		chosen = compulsory;
		String stops = ArrayUtils.childText(e, "topics").trim();
		if(stops.length() > 0)
			topics = Utils.toList(stops.split(","));
		int exists = e.getElementsByTagName("quiz").getLength();
		if(exists > 0) {
			Boolean.valueOf(ArrayUtils.childText(e,"quiz"));
		}
		
		folderPath = ArrayUtils.joinPath(module.path, folder);	
	}
	
	
	/**
	 * Returns null if reading or decryption throws.
	 */
	private String readEncrypted(String path) {
		String enc = null;
		try{
			enc = CryptoUtils.decrypt(FileUtils.readAssetBase64(AppController.getInstance().getApplicationContext(), path, true), contentKey);
		} catch (Exception ex){}
		return enc;
	}
	
	private String getFilePath(String key) {
		return ArrayUtils.joinPath(folderPath, key + ".tdx");
	}
	
	public Element loadXml(String key) {
		
		return ArrayUtils.parseXml(readEncrypted(getFilePath(key))).getDocumentElement();
	}
	
	
	public String getImagesPath() {
		return ArrayUtils.joinPath(folderPath, "imgs");
	}
	
	public boolean isModuleObjective(){
		return this.module.isObjective();
	}
	public boolean isRandom(){
		return getSelected().equals("RANDOM");
	}

	public Element loadQuestions(){		
		String xml = "";
		// RANDOM and ALL concatenate every subset file. Each decrypted text loses its first 5 and
		// last 11 characters, and the pieces are wrapped in a single xml root.
		if("RANDOM".equals(getSelected()) || "ALL".equals(getSelected())){
			for(String key : subsets) {
				String q = readEncrypted(getFilePath(key));
				xml += q.substring(5, q.length() - 11);
			} 
			xml = "<xml>" + xml + "</xml>";
		} else {
			// Any other selection loads only that subset's file, through loadCurrentText.
			xml = this.loadCurrentText();
		}
		return ArrayUtils.parseXml(xml).getDocumentElement();
	}
	
	
	/**
	 * Returns an empty string unless the section is chosen.
	 */
	public String loadCurrentText(){
		if(!chosen)
			return "";
		return readEncrypted(getFilePath(getSelected()));		
	}
	
	public int getCount(){
		// A count of 0 means none was set, so the default choice is returned.
		return selectedCount == 0 ? defaultCount : selectedCount;
	}
	
	public int setCount(int count){
		selectedCount = count;
		return count;
	}
	public String getSelected(){
		// null or empty means unset and falls back to defaultSubset.
		return selectedSet == null || selectedSet.length() == 0 ? defaultSubset : selectedSet;
	}
	
	public String setSelected(String subset){
		selectedSet = subset;
		return subset;
	}


	public List<String> getTopics() {
		return topics;
	}

}
