/*
 * Holds one catalog of subjects parsed from an XML block and builds random papers from it. The
 * constructor reads the subject count and folder name, creates an ExamSelection for each subject
 * element, and stores its name in sectionNames at the same index, which the lookup methods search.
 * buildRandomPaper takes the chosen question ids for each subject and loads each referenced
 * question file once through the matching section. It puts the question elements in the order the
 * ids were given, renumbers their groups with assignGroups, and wraps the result in a QuizSession.
 */
package quiz.model;

import app.model.ExamMode;
import app.model.ObjectiveData;
import app.model.QuizSession;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExamCatalog {
    public String[] sectionNames;
	public ExamSelection[] sections;
	public int subjectCount;
	public String path = "";
	String folderName;
	public DataBank owner = null;
	private boolean objective;
	
	public ExamCatalog(String xml, String basePath, DataBank owner, boolean isObjective, String key) {
		this.owner = owner;
		this.objective = isObjective;
		Document doc = ArrayUtils.parseXml(xml);
		// subjectcount sizes both arrays and must be at least the number of subject elements, or
		// filling them throws ArrayIndexOutOfBoundsException.
		subjectCount = Integer.valueOf(ArrayUtils.documentText(doc, "subjectcount"));
		String tabName = ArrayUtils.documentText(doc, "tabname");
		folderName = ArrayUtils.documentText(doc, "foldername");
		
		path = ArrayUtils.joinPath(basePath, folderName);
		sections = new ExamSelection[subjectCount];
		sectionNames = new String[subjectCount];
		
		NodeList nodes = doc.getDocumentElement().getElementsByTagName("subject");
        for(int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element)nodes.item(i);
            sections[i] = new ExamSelection(element, this);            
            // Only a catalog whose folder name is exactly "obj" marks its sections objective; the
            // isObjective argument is kept separately in objective.
            if(folderName.equals("obj"))
                    sections[i].objective = true;
            sectionNames[i] = sections[i].name;
        }
	}
	
	/**
	 * Renumbers groups from 1 in array order. A new group starts whenever the original grp value
	 * or the second backslash-separated part of the id differs from the previous element. For grp
	 * 1,1,2 with ids x\k\1, x\k\2, x\k\3 the result is 1,1,2 and the method returns 2. An empty
	 * array returns 1, and every element must be non-null.
	 */
	private int assignGroups(Element[] gkeys) {		
		String lastGkey = "", currentGkey = "";
		int i = 0, group = 1, lastGroup = 0, currentGroup = 0;
		for(Element e : gkeys) {
			currentGroup = Integer.valueOf(ArrayUtils.attribute(e, "grp").trim());
			currentGkey = ArrayUtils.attribute(e, "id").split(Pattern.quote("\\"))[1];
			if(i != 0 && (currentGroup != lastGroup || !currentGkey.equals(lastGkey))) //new group
				group++;			
			e.setAttribute("grp", String.valueOf(group));
			i++;
			lastGkey = currentGkey;
			lastGroup = currentGroup;
		}
		return group;
	}
	
	public Element loadQuestionElement(String sectionName, String gKey) {				
		int index = ArrayUtils.indexOf(sectionNames, sectionName);
		// gKey names the question file inside that section's folder.
		return sections[index].loadXml(gKey);
	}

	public ExamSelection getSection(String sectionName) {
		int index = indexOfSection(sectionName);
		// Returns null when no section name matches.
		return index < 0 ? null : sections[index];
	}
	


	public boolean hasSection(String sectionName) {
		return indexOfSection(sectionName) >= 0;
	}
	
	/**
	 * Every name in questionSets must match a section, because the index is used without a check.
	 */
	public String[] getImageDirs(String[] questionSets) {
		List<String> paths = new ArrayList<String>();
		for(String sset : questionSets) {
			int index = indexOfSection(sset);
			ExamSelection selection = sections[index];
			paths.add(selection.getImagesPath());
		}
		return paths.toArray(new String[paths.size()]);
	}
	
	public boolean isObjective() {
		return this.objective;
	}
	
	/**
	 * selectedGridElements maps a section name to its chosen question ids, each with at least two
	 * backslash-separated parts, the second being the file key. Map iteration order fixes the
	 * order of subjects, counts and image folders in the paper.
	 */
	public QuizSession buildRandomPaper(Map<String, List<String>> selectedGridElements, String topic, int timer, QuizSession.ResultListener listener){
		
		Element[] questionElements = new Element[selectedGridElements.size()];
		Integer[] questionCounts = new Integer[selectedGridElements.size()];
		List<String> answeredData = new ArrayList<String>();
		Element[] grouped = null; 
		int i = 0;
		for(String key : selectedGridElements.keySet()){
			List<String> selectedGridElement = selectedGridElements.get(key);

			questionCounts[i] = selectedGridElement.size();
			answeredData.add(null);			
			Element element = ArrayUtils.createElement("xml", "");
			ArrayUtils.addChild(element, "subject", key);
			ArrayUtils.addChild(element, "season", "rndc");
			ArrayUtils.addChild(element, "totalque", String.valueOf(selectedGridElement.size()));											
			// group the selected question ids by their file key
			Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
			for(String path : selectedGridElement){
				String[] comps = path.split(Pattern.quote("\\"));
				String fkey = comps[1];
				if(!groups.containsKey(fkey)){
					groups.put(fkey, new ArrayList<String>());
				}
				groups.get(fkey).add(path);				
			}
			
			
			// place each loaded question element at the position of its id
			grouped = new Element[selectedGridElement.size()];
			for(String fkey : groups.keySet()){
				List<String> lst = groups.get(fkey);
				Element xe = loadQuestionElement(key, fkey);
								
				List<Element> grps2 = ArrayUtils.filterByAttribute(xe.getElementsByTagName("queset"), "id", lst);
				for(Element qe : grps2){
					String qid = ArrayUtils.attribute(qe, "id").trim();
					// The trimmed id must appear exactly in the selected list; each element lands
					// at that index, so the paper keeps the order in which the ids were chosen.
					int gIndex = selectedGridElement.indexOf(qid);
					grouped[gIndex] = qe;
				}
			}
			// Groups are renumbered after ordering, so group numbers follow paper order and
			// restart at 1 for each subject.
			int gCount = assignGroups(grouped);
			ArrayUtils.addChild(element, "totalgrp", String.valueOf(gCount)); //total groups
			ArrayUtils.appendChildren(element, grouped);
			questionElements[i] = element;
			i++;
		}
	
		// Relies on keySet iterating in the same order as the loop above, so image folders line up
		// with questionElements.
		String[] imgDirs = getImageDirs(selectedGridElements.keySet().toArray(new String[selectedGridElements.keySet().size()]));
		
		ObjectiveData data = new ObjectiveData(questionElements, questionCounts, imgDirs, true, true, ExamMode.Type.Mock, answeredData, null);
		data.appActivated = AppConfig.isAppActivated();
		data.drillCount = 5;
		QuizSession session = new QuizSession(topic, timer, data, null,
				ExamMode.Type.Mock);
		session.listener = listener;
		return session;
	
	}

	/**
	 * The argument is lowercased and trimmed but stored names are only lowercased, so " Maths "
	 * finds "maths", while a stored name with surrounding spaces never matches.
	 */
	public int indexOfSection(String sset) {
		String key = sset.toLowerCase().trim();
		for(int i = 0; i < sectionNames.length; i++)
			if(sectionNames[i].toLowerCase().equals(key))
				return i;
		return -1;
	}
	
	
	

}
