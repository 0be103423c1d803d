/*
 * Replaces every match of a compiled pattern with text that a subclass computes per match, reading
 * the current match through group while replacement runs.
 */
package com.qualera.gen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexReplacer {

    private Matcher matcher;
    private Pattern pattern;


    public RegexReplacer(String pattern){
        this.pattern = Pattern.compile(pattern);

    }

    public String group(int groupNum){
        return matcher.group(groupNum);
    }

    public abstract String replacement();

    /**
     * appendReplacement with an empty string copies the text before each match. The computed text
     * is then appended directly, so $ and \ in it are not read as group references.
     */
    public String replaceAll(CharSequence input){
        matcher = pattern.matcher(input);
        StringBuffer buff = new StringBuffer(input.length());
        while (matcher.find()){
            matcher.appendReplacement(buff, "");

            buff.append(replacement());

        }
        matcher.appendTail(buff);
        return buff.toString();

    }

}
