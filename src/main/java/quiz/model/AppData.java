/*
 * Builds the list of content packages. The first getInstance call creates a shared AppData from
 * the configured resource folder. The constructor reads an encoded, encrypted package file,
 * decrypts it with the default key and parses it as JSON. It then turns each entry of the JSON
 * "data" list into a DataBank, in list order.
 */
package quiz.model;

import com.google.gson.Gson;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppData {
	String data = "";
	static AppData instance;
	List<DataBank> packages;
	
	/**
	 * Precondition: the constructor has filled packages with at least one DataBank.
	 */
	public DataBank getFirstPackage() {
		return packages.get(0);		
	}
	
	public static AppData getInstance() {
		if(instance == null) {
			instance = new AppData(AppConfig.resFolder, AppConfig.productShortName, true);
		}
		return instance;
	}
	
	public AppData(String basePath, String productShortName, boolean isFullPath) {
		// When isFullPath is false, basePath is treated as a root and extended with the product
		// short name and a res folder.
		if(!isFullPath)
			basePath = ArrayUtils.joinPath(basePath, productShortName, "res");
		String localPackage = ArrayUtils.joinPath(basePath, "mconf.tdl");
		String localPackageData = FileUtils.readAssetBase64(AppController.getInstance().getApplicationContext(), localPackage, true);
		try{
			localPackageData = CryptoUtils.decryptWithDefaultKey(localPackageData);
			// A null decryption result stops here, leaving packages null and data empty.
			if(localPackageData == null)
				return;

	    	Gson gson = new Gson();
	    	Map<String,String> values = gson.fromJson( localPackageData, new LinkedHashMap<String,String>().getClass());	    	
	    	data = values.get("data");
	    	packages = new ArrayList<>();

	    	// The "data" value is itself a JSON array, and each entry is handed, with basePath, to
	    	// the DataBank constructor, which reads it as JSON again.
	    	List<String> subfolders = gson.fromJson(data, new ArrayList<String>().getClass());
	    	for(String subfolder : subfolders) {
	    		packages.add(new DataBank(subfolder, basePath));
	    	}
		} catch (Exception ex){}
		
	}
	

}
