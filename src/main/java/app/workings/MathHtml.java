/*
 * Turns plain step text into HTML workings. buildSteps may drop duplicate steps, spaces operators,
 * and tries formatFractions, which hides links, tags and tokens behind numbered placeholders,
 * splits on operators and restores them. Steps left plain go through toHtml instead, which resets
 * MathEngine and runs its four stages in order. buildAnswerBlock puts a final-answer header above
 * the steps, which share one table cell inside two divs.
 */
package app.workings;

import android.view.View;

import com.qualera.gen.BitmapSaver;
import com.qualera.gen.DictionaryListener;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static app.workings.HtmlFormat.finalAnswerTitle;
import static app.workings.HtmlFormat.operatorSign;
import static app.workings.HtmlFormat.quoteClose;
import static app.workings.HtmlFormat.quoteOpen;
import static app.workings.HtmlFormat.separator;
import static app.workings.HtmlFormat.spanEnd;
import static app.workings.HtmlFormat.suffixMarker;
import static app.workings.HtmlFormat.workingsTitle;
import static app.workings.HtmlFormat.wrapWith;
import static app.workings.MathSymbols.quoteStartMarker;
import static app.workings.MathSymbols.dashedKey;
import static app.workings.MathSymbols.dottedKey;
import static app.workings.MathSymbols.newSymbol;
import static app.workings.MathSymbols.oldSymbol;
import static app.workings.MathSymbols.quoteEndMarker;
import static app.workings.MathSymbols.solidKey;
import static app.workings.MathSymbols.tokenPattern;
import static app.workings.Speech.linkPattern;
import static app.workings.Speech.tagPattern;
import static app.workings.Speech.tokenPatterns;
import static com.qualera.gen.ArrayUtils.contains;
import static com.qualera.gen.ArrayUtils.resourcePath;
import static com.qualera.gen.Utils.format;

public class MathHtml {

    /**
     * Assigned in the static block below; highlightMarker's text is what restoreTokensWith matches
     * as \*hl\*.
     */
    public static String tableOpen ;
    public static String tableClose ;
    public static String cellOpenFormat ;
    public static String cellClose ;
    public static String highlightMarker;
    public static String lineBreak;

    private static String assetFolder = "app" ;
    private static String blackboardImage = resourcePath(assetFolder, "images/blackboard.jpg");
    private static String readyToSolveImage = resourcePath(assetFolder, "images/readytosolve.gif");
    private static String doneImage = resourcePath(assetFolder, "images/done.png");
    private static String readyHandImage = resourcePath(assetFolder, "images/readyhand.png");

    private static String iconLeader = format("<center><br/><img src=\"{0}\" width=\"60px\" /></center>", readyHandImage);
    private static String iconEnd = format("<img src=\"{0}\" width=\"60px\"/>", doneImage);


    static {
        String header = format("<body background=\"{0}\"><div style=\"font-family:cambria;font-size:17px;>", blackboardImage);
        tableOpen = "<table align=\"left\" cellpadding=\"4\" cellspacing=\"0\" style=\"position: relative;border-collapse:collapse;\">";
        tableClose = "</table>";
        cellOpenFormat = "<tr><td style=\"text-align:{0};\">";
        cellClose = "</td></tr>";
        highlightMarker = "*hl*";
        lineBreak = "<br/>";
    }

    /**
     * Each stage works on the previous stage's output, and reset comes first so each call begins
     * from the engine's reset state.
     */
    public static String toHtml(String normalText){
        MathEngine.reset();
        String preparedText = MathEngine.prepare(normalText) ;
        String expandedText = MathEngine.expand(preparedText) ;
        String normalisedText = MathEngine.normalize(expandedText) ;
        String finishedText = MathEngine.finish(normalisedText) ;
        finishedText = finishedText.replace(oldSymbol, newSymbol) ;
        return finishedText ;
    }

    /**
     * Passed as a one-step list with setColor on, the answer gets operator spacing and fraction
     * layout but no duplicate check; highlightMarker and the Workings title with two breaks follow
     * it.
     */
    private static String buildWorkings(String finalAnswer){
        List<String> list = new ArrayList<String>() ;
        list.add(finalAnswer);
        finalAnswer = buildSteps(list, false, false, true);
        String ans = wrapWith(wrapWith("Final Answer: ", finalAnswerTitle), spanEnd);
        finalAnswer = ans + finalAnswer + highlightMarker + wrapWith(wrapWith(wrapWith("Workings:", workingsTitle), finalAnswerTitle), spanEnd)+lineBreak+lineBreak ;
        return toHtml(finalAnswer) ;
    }

    /**
     * img tags are swapped for numbered placeholders such as "<img 1 >" so the operator edits
     * cannot touch their attributes, and they are put back at the end.
     */
    public static String applyOperatorSpacing(String expr){
        expr = normalizeNumbers(expr) ;
        Matcher m = Pattern.compile("<img\\s+[^>]+>").matcher(expr) ;
        int index=0 ;
        Map<String, String> map = new LinkedHashMap<String, String>() ;
        String imageCode = null ;
        while(m.find()){
            index ++ ;
            imageCode = "<img "+index+" >" ;
            expr = expr.replace(m.group(0), imageCode) ;
            map.put(imageCode, m.group(0)) ;
        }

        // Hyphens after font, text, border or background, as in font-size, are left unspaced; a
        // "*" between a letter, digit or ")" and a following letter or "(" is removed, so "2*x+1"
        // becomes "2x + 1".
        expr = expr.replace("+", " + ").replaceAll("(?<!(font)|(text)|(border)|(background))-", " - ").replaceAll("(?<=[a-zA-Z0-9\\)])\\*(?=[a-zA-Z\\(])", "");

        String superMinusOne = wrapWith("-1", suffixMarker) ;
        expr=expr.replace("tana", "tan"+superMinusOne).replace("sina", "sin"+superMinusOne).replace("cosa", "cos"+superMinusOne);

        for(String key : map.keySet()){
            expr = expr.replace(key, map.get(key)) ;
        }

        return expr ;
    }

    /**
     * Returns the input unchanged unless it has a slash and no "</" or "/>"; the same happens when
     * the slash lay only in protected text or survives the rebuild. Otherwise the result is a
     * "{:[" ... "]:}" group of "|"-separated pieces run through toHtml.
     */
    public static String formatFractions(String htmlContent){
        String latexContent = htmlContent ;
        if(!(htmlContent.contains("/") && !htmlContent.contains("</") && !htmlContent.contains("/>"))) {
            return latexContent ;
        }
        // Each pass uses its own delimiters, "##i##", "??i??" and "``i``", so each pass can be
        // undone separately.
        Matcher m = Pattern.compile("("+ linkPattern+")|("+tagPattern+")").matcher(htmlContent) ;
        //protect all links
        Map<String, String> linkMap = new LinkedHashMap<>() ;
        String linkCount ;
        int i = 0 ;
        while(m.find()){
            String link = m.group(0) ;
            linkCount = "##"+i+"##" ;
            latexContent = latexContent.replace(link, linkCount) ;
            linkMap.put(linkCount, link) ;
            i += 1 ;
        }
        //substitute symbols with tokens
        String tokenPattrn = "";
        for(int c=0; c<tokenPatterns.length; c++) {
            tokenPattrn +=c==0 ? "("+tokenPatterns[c]+")" : ("|("+tokenPatterns[c]+")") ;
        }

        m = Pattern.compile(tokenPattrn).matcher(latexContent);
        Map<String, String> tokenMap = new LinkedHashMap<String, String>() ;
        String tokenCount ;
        i=0 ;
        while(m.find()){
            tokenCount = "??"+i+"??" ;
            latexContent = latexContent.replace(m.group(0), tokenCount) ;
            tokenMap.put(tokenCount, m.group(0)) ;
            i += 1 ;
        }
        Map<String, String> code2Index = new LinkedHashMap<String, String>() ;
        m = Pattern.compile(tokenPattern).matcher(latexContent);
        String codeCount ;
        i=0 ;
        while(m.find()){
            codeCount = "``"+i+"``" ;
            latexContent = latexContent.replace(m.group(0), codeCount) ;
            code2Index.put(codeCount, m.group(0)) ;
            i += 1 ;
        }
        if (!latexContent.replace("</", "").replace("/>", "").contains("/")){
            return htmlContent  ;
        }
        // The quote markers are mapped to single characters so the per-character
        // scan below can treat them as split points.
        String symbolContent = latexContent.replace(quoteStartMarker,"\u2018").replace(quoteEndMarker,"\u03A9");
        String[] list = new String[]{"+", "-", operatorSign, solidKey, "\u2018", "\u03A9", dottedKey, dashedKey};
        int len = symbolContent.length() ;
        String indexBuffer = "" ;
        latexContent = "{:[" ;
        // Each operator or quote character closes the current piece, which moveCoefficients
        // rewrites, and becomes a piece of its own; a piece that comes to hold a
        // whitespace-bounded word of two or more letters is closed as is.
        for(int j=0; j<len; j++){
            String ch = symbolContent.charAt(j)+"";
            if(contains(list, ch)){
                if(!indexBuffer.equals("")) latexContent+="|"+moveCoefficients(indexBuffer) ;
                latexContent += "|"+ch ;
                indexBuffer = "" ;
            } else {
                indexBuffer += ch ;
                if(Pattern.compile("\\s[a-zA-Z]{2,}\\s").matcher(indexBuffer).find()){
                    latexContent += "|"+indexBuffer ;
                    indexBuffer = "" ;
                }
            }
        }

        if(!indexBuffer.equals("")) latexContent+="|"+moveCoefficients(indexBuffer) ;
        latexContent +="]:}";

        // The placeholder layers below are restored in reverse order because codes were matched in
        // text already holding "??i??" token placeholders, and tokens in text holding "##i##"
        // ones, so each restore exposes the previous layer.
        latexContent = latexContent.replace("\u2018", quoteOpen).replace("\u03A9", quoteClose);
        //restore all codes
        latexContent = restoreTokens(latexContent, code2Index) ;
        /* restore all tokens */
        latexContent = restoreTokens(latexContent, tokenMap) ;
        //restore all links in reverse order
        latexContent = restoreTokens(latexContent, linkMap) ;
        //escape = signs as html entities, except inside tags
        latexContent = latexContent.replaceAll("(?<=[a-zA-Z0-9\\-\\+\\s]{0,3})\\=(?![^<>]*>)", "&#61;");
        if(latexContent.contains("/")) return htmlContent ;
        latexContent = toHtml(latexContent) ;

        return latexContent ;
    }

    private static String moveCoefficients(String expr){
        int j=0 ;
        String coefficients = "" ;
        Pattern pattern = Pattern.compile("(/(([`]{2}[0-9\\.]+[`]{2}([$]{2}[0-9\\.]+[$]{2})*)|" +
                "([@]{2}[0-9\\.]+[@]{2}([$]{2}[0-9\\.]+[$]{2})*)|" +
                "([a-zA-Z]{1}([$]{2}[0-9\\.]+[$]{2})*)|([0-9\\.]+))){1}([$]{2}[0-9\\.]+[$]{2})*") ;
        Matcher m = pattern.matcher(expr) ;
        while(m.find()){
            String quotient=m.group(0) ;
            expr = expr.replace(quotient, "") ;
            if(j==0){
                coefficients = quotient.replace("/","") ;
            } else {
                coefficients += quotient.replace("/","*") ;
            }
            j++ ;
        }

        if(j==0) return expr ;

        return expr+separator+coefficients ;
    }

    private static String restoreTokens(String latexContent, Map<String, String> map){
        return restoreTokensWith(latexContent, map, false) ;
    }

    /**
     * With show set, each "|" + tokenPattern + "*hl*" match loses its first "(" and last ")"; a
     * match lacking either gives delete an index of -1, which throws.
     */
    private static String restoreTokensWith(String latexContent, Map<String,String> map, boolean show){
        for(String token : map.keySet()){
            latexContent = latexContent.replace(token, map.get(token)) ;
        }

        if(show) {
            Matcher m = Pattern.compile("\\|"+tokenPattern+"\\*hl\\*").matcher(latexContent);
            while (m.find()) {
                String bold = m.group(0);
                String _bold = bold;
                StringBuilder sb = new StringBuilder(bold);
                int s = bold.indexOf("(");
                sb = sb.delete(s, s + 1);
                bold = sb.toString();
                s = _bold.lastIndexOf(")");
                sb = sb.delete(s, s + 1);
                bold = sb.toString();
                latexContent = latexContent.replace(_bold, bold);
            }
        }

        return latexContent ;
    }

    public static String normalizeNumbers(String expr){
        // Numbers with four or more decimals are cut to 3 places, or to 4 when 3 places rounds to
        // zero or below, written as plain decimals; for example 0.00012 becomes 0.0001.
        expr = new RegexReplacer("\\d+\\.\\d{4,}"){
            @Override
            public String replacement() {
                double element0 = Double.valueOf(group(0)) ;
                int mx = 3 ;
                Utils.roundTo(element0, mx) ;
                double rounded ;
                for(int i=3; i<5; i++){
                    rounded = Utils.roundTo(element0, i) ;
                    if(rounded>0) return BigDecimal.valueOf(rounded).stripTrailingZeros().toPlainString() ;
                }
                // When rounding to both 3 and 4 places gives zero, as for 0.00001, the full value
                // is written as a plain decimal.
                return BigDecimal.valueOf(element0).stripTrailingZeros().toPlainString() ;
            }
        }.replaceAll(expr) ;

        //drop zero decimals
        expr = new RegexReplacer("(\\d+)\\.0+(\\D+|$)"){
            @Override
            public String replacement() {
                return group(1)+group(2) ;
            }
        }.replaceAll(expr) ;
        //drop coefficients of 1
        expr = new RegexReplacer("(^|[^\\w\\.\\(:]+)1\\*?([a-zA-Z]+)"){
            @Override
            public String replacement() {
                return group(1)+group(2) ;
            }
        }.replaceAll(expr) ;

        return expr ;
    }

    public static String wrapInDiv(String html){
        // replace binds to the second literal alone, which holds the only "{1}".
        return "<div id=\"primaryWrapper\" style=\"position:absolute;width:100%;\"> <div id=\"contentId\" " +
                "style=\"position:relative;width:98%;top:0;left:1%;\"> {1} </div> </div>".replace("{1}", html) ;
    }

    public static String viewToHtml(View view){
        return wrapInDiv(format("<img src=\"data:image/png;charset=utf-8;base64,{0}\" style=\"width:98%;\" />",
                BitmapSaver.toBase64(BitmapSaver.capture(view)))) ;
    }

    /**
     * background fills cellOpenFormat's only slot, which sits in the cell's text-align.
     */
    public static String buildAnswerBlock(List<String> steps, String finalAnswer, String background,
                                          boolean addHTML, boolean show, boolean setColor){
        String workings = buildWorkings(finalAnswer);
        String html = buildSteps(steps, addHTML, show, setColor) ;
        String openCell = format(cellOpenFormat, background);
        html = workings + tableOpen + openCell + html + cellClose + tableClose ;
        return wrapInDiv(html) ;
    }

    /**
     * addHTML adds a break after each plain step and show adds one more. Steps like "1x=" or
     * "1*y=" are skipped. With setColor, a step is also skipped when isSameStep matches it to the
     * next raw step once both are normalised, and the last step is never compared. Steps reshaped
     * by formatFractions get no breaks.
     */
    public static String buildSteps(List<String> rawSteps, boolean addHTML, boolean show, boolean setColor){
        String formatted, normalizedStep;
        String breaks = addHTML ? lineBreak : "" ;
        breaks = show ? breaks+lineBreak : breaks ;
        String step, nextStep ;
        int j=-1, len = rawSteps.size() ;
        List<String> steps = new ArrayList<String>() ;
        for(String rawStep : rawSteps){
            j++ ;
            step = rawStep ;
            if(Pattern.compile("^\\W*1\\**[a-zA-Z]+\\=").matcher(step).find()) continue ;
            if(setColor && j>=0 && j<(len-1)){
                normalizedStep = normalizeNumbers(step) ;
                nextStep = rawSteps.get(j+1) ;
                nextStep = normalizeNumbers(nextStep) ;
                if(DictionaryListener.isSameStep(normalizedStep, nextStep)) continue;
            }
            if(setColor) step = applyOperatorSpacing(step) ;
            formatted = formatFractions(step) ;
            if(formatted.equals(step)){
                steps.add(toHtml(step)+(!step.equals(separator) ? breaks : "")) ;
            } else steps.add(normalizeNumbers(formatted)) ;
        }

        return Utils.joinList(steps, "") ;
    }

}
