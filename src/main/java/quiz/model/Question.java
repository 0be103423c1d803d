/*
 * Builds a displayable question from an XML element and renders it as HTML. Objective questions
 * read an option count and a group number, may shuffle option positions, and remap the stored
 * one-based answer to match. Theory questions keep no options. Image src paths in the question,
 * explanation and option text are placed under the image folder by resolveImagePaths.
 */
package quiz.model;

import com.google.common.primitives.Ints;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.TextNormalizer;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Question {
	private boolean objectiveFlag = true;
	public String id = "";
	public String text = "";
	public String topic = "";
	public String[] options = new String[0];
	public int optionCount = 0;
	public String answer = "";
	public String explanation = "";
	public String group = "";
	/**
	 * Builds a question from its element, prefixing image paths with imageDir. mrk must be
	 * numeric, and so must nopt and grp for objective questions, or this throws.
	 */
	public Question(Element e, boolean objectiveFlag, boolean shuffle, String imageDir, String baseFolder) {
		this.objectiveFlag = objectiveFlag;
		id = ArrayUtils.attribute(e, "id").trim();
		text = resolveImagePaths(ArrayUtils.childText(e, "que"), imageDir);
		answer = ArrayUtils.childText(e, "ans");
		explanation = resolveImagePaths(ArrayUtils.childText(e, "sol").trim(), imageDir);
		double mark = Double.valueOf(ArrayUtils.childText(e, "mrk").trim());
		topic = ArrayUtils.childText(e, "top").trim();
		if (objectiveFlag) {
			optionCount = Integer.valueOf(ArrayUtils.attribute(e, "nopt").trim());
			int groupNo = Integer.valueOf(ArrayUtils.attribute(e, "grp").trim());

			options = new String[optionCount];
			// optionsIndex holds 1 to optionCount; after shuffling, order[k] is the original
			// option number shown at position k.
			Integer[] optionsIndex = Utils.toIntegerArray(ArrayUtils.range(1, optionCount));
			int[] order;
			if (shuffle && optionCount > 1) {
				ArrayUtils.shuffle(optionsIndex, 0);
				order = Utils.toIntArray(optionsIndex);
				// The stored answer is an original one-based option number, and its new value is
				// its one-based position in order. With order {3,1,2} and answer "1", indexOf
				// gives 1, so the answer becomes "2".
				answer = (Ints.indexOf(order, Integer.valueOf(answer)) + 1) + "";
			} else {
				order = Utils.toIntArray(optionsIndex);
			}
			NodeList optionNodes = e.getElementsByTagName("opt");
			if (optionCount == 1) {
				// a single option is not shuffled and holds the answer itself
				options[0] = optionNodes.item(0).getTextContent();
				answer = options[0];
				explanation = "Answer: " + answer + "<br>" + explanation;
			} else {
				for (int j = 0; j < optionCount; j++) {
					String optionText = optionNodes.item(j).getTextContent();
					// Original option j+1 goes to the position that holds j+1 in order, which
					// matches the remapped answer. With order {3,1,2}, the first option lands at
					// index 1.
					options[Ints.indexOf(order, (j + 1))] = resolveImagePaths(optionText, imageDir);
				}
			}

		} else {

			// theory questions have no options
			group = ArrayUtils.childText(e, "gpn");
			if (group.equals("FINAL")) {
			} else if (group.equals("CLOSENESS"))
				;
			ArrayUtils.attribute(e, "ntxt").trim();
		}
	}

	public static String resolveImagePaths(String str, final String basePath) {
		// Only the quoted value directly after src= is replaced, and it must be word characters,
		// slashes, backslashes or spaces followed by an extension. Backslashes become forward
		// slashes before basePath is joined on, so img\a.png becomes img/a.png under basePath.
		RegexReplacer r = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")") {
			@Override
			public String replacement() {
				String replacement = group(1);

				replacement = replacement.replace("\\", "/");
				return ArrayUtils.joinPath(basePath, replacement);

			}

		};
		return r.replaceAll(str);
	}

	public String toHtml() {

		String q = "QUESTION <hr/>" + text;
		q += "<br>";
		int j = 0;
		for (String option : this.options) {
			// Options are labelled A, B, C and onward, starting from code point 65.
			char[] chars = Character.toChars(65 + j);
			q += "<h3>" + chars[0] + "</h3>";
			q += option;
			j++;
		}
		if (!isTheory())
			q += "<br>ANSWER: " + (char) (Utils.toInt(answer) + 64) + "<br>";
		q += "<br>EXPLANATION <hr/>" + explanation;
		if (topic != null && topic.length() > 0)
			q += "<br>TOPIC: " + topic;
		return q;
	}

	public boolean hasExplanation() {
		// check that some text remains after normalizing
		String stripped = TextNormalizer.normalize(explanation).trim();
		// There is no explanation if the normalized text is empty or contains the stock phrase.
		return stripped.length() > 0 && !stripped.contains("No explanation is provided");
	}

	public int getAnswerIndex() {
		return Utils.toInt(answer);
	}

	public boolean isTheory() {
		return !(objectiveFlag);
	}

	public String toNumberedHtml(int counter) {
		String q = "QUESTION " + counter + "<hr/>" + text;
		q += "<hr/>";
		int j = 0;
		for (String option : this.options) {
			char[] chars = Character.toChars(65 + j);
			q += "<h3>" + String.valueOf(chars[0]) + "</h3>";
			q += option;
			j++;
		}
		q += "<hr/> Provide your answer by typing any of " + Utils.join(getOptionLabels(), ", ");
		return q;
	}
	public List<String> getOptionLabels(){
		List<String> labels = new ArrayList<String>();
		int j = 0;
		for (String option : this.options) {
			char[] chars = Character.toChars(65 + j);
			labels.add(String.valueOf(chars[0]));
			j++;
		}
		return labels; 
	}

}
