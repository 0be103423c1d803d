/*
 * Scores how alike two texts are for grading. similarity tokenizes both texts and weights each
 * term by its term frequency times an inverse document frequency computed over just those two
 * texts. It then returns the cosine of the two weight vectors. equalsIgnoreSpaces is the
 * exact-match check used for FINAL grading. All methods are static and share only the stop word
 * list and split pattern.
 */
package app.model;

import com.qualera.gen.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TextSimilarity {
    /**
     * Stop words are lowercase and tokenize matches them case-sensitively, so a capitalised "The"
     * is kept as a term.
     */
    private static String STOP_WORDS ="all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,"
            + "only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,"
            + "where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,"
            + "we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,"
            + "there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,"
            + "myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,"
            + "no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";
    /**
     * Splits on runs of non-word characters, so spaces and punctuation both separate tokens.
     */
    private static String WORD_SPLIT_PATTERN = "\\W+";
    public static double cosineSimilarity(HashMap<String, Double> docA, HashMap<String, Double> docB) {
// compute cosine similarity
        double similarity = dotProduct(docA, docB) / (norm(docA) * norm(docB));
        return similarity;
    }
    public static double dotProduct(HashMap<String, Double> docA, HashMap<String, Double> docB) {
        double sum = 0;
        // Only terms present in both maps add to the sum, so two texts that each have terms but
        // share none score 0.
        for (String term : docA.keySet()) {
            if (docB.containsKey(term)) {
                sum += docA.get(term) * docB.get(term);// summation of all terms
            }
        }
        return sum;
    }

    public static HashMap<String, Double> inverseDocumentFrequency(ArrayList<ArrayList<String>> docs) {
// count number of documents which contain this term
        HashMap<String, Double> documentFrequency = new HashMap<String, Double>();
        double nDocs = docs.size();
        for (ArrayList<String> doc : docs) {
            // The set counts each term once per document, however often it repeats.
            HashSet<String> terms = new HashSet<String>(doc);
            for (String term : terms) {
                if(documentFrequency.containsKey(term)){ documentFrequency.put(term, documentFrequency.get(term)+1); }
                else{ documentFrequency.put(term, 1.0); }
            }
        }
// compute IDF of document
        HashMap<String, Double> inverseDocumentFrequency = new HashMap<String, Double>();
        for (String term : documentFrequency.keySet()) {
            // No logarithm is applied. With two texts, a shared term gets 2/2 = 1.0 and a term in
            // one text gets 2/1 = 2.0.
            double idf = nDocs / documentFrequency.get(term);
            inverseDocumentFrequency.put(term, idf);
        }
        return inverseDocumentFrequency;
    }

    public static double norm(HashMap<String,Double> doc) {
        return Math.sqrt(dotProduct(doc, doc)); //magnitude of vector
    }

    public static boolean equalsIgnoreSpaces(String A, String B){
        // Both sides are lower-cased and stripped of all whitespace before comparing.
        return A.toLowerCase().replaceAll("\\s+", "").equals(B.toLowerCase().replaceAll("\\s+", ""));}


    /**
     * For "water boils" and "water freezes", tf is 0.5 per term and idf is 1 for water and 2 for
     * the others. That gives vectors {water 0.5, boils 1.0} and {water 0.5, freezes 1.0}, and a
     * dot of 0.25 over a norm product of 1.25 gives 0.2.
     */
    public static double similarity(String docA,String docB) {
// generate list of words
        ArrayList<String> termsA = TextSimilarity.tokenize(docA);
        ArrayList<String> termsB = TextSimilarity.tokenize(docB);
        ArrayList< ArrayList<String> > documents = new ArrayList< ArrayList<String> >();
        documents.add(termsA); documents.add(termsB);
// calculate idf of words
        HashMap<String, Double> inverseDocumentFrequency = inverseDocumentFrequency(documents);
// calculate vector representation of documents
        HashMap<String, Double> vectorA = tfidfVector(termsA, inverseDocumentFrequency);
        HashMap<String, Double> vectorB = tfidfVector(termsB, inverseDocumentFrequency);
// calculate similarity
        return cosineSimilarity(vectorA, vectorB);
    }


    public static HashMap<String, Double> termFrequency(ArrayList<String> list) {
        //count number of instances of a term in a document
        HashMap<String, Double> tf = new HashMap<String, Double>();
        double n_total_terms_in_doc=list.size();
        for (String x : list){
            // Each occurrence adds 1/n, so tf is count over list length; [a, b, a] gives a 2/3 and
            // b 1/3.
            if(tf.containsKey(x)){ tf.put(x, tf.get(x) + 1.0 / n_total_terms_in_doc); }
            else{
                tf.put(x, 1.0 / n_total_terms_in_doc);
            }
        }
        return tf;
    }

    public static HashMap<String, Double> tfidfVector(ArrayList<String> document, HashMap<String, Double> idf) {
        HashMap<String, Double> tfidf = new HashMap<String, Double>();
        HashMap<String, Double> tf = termFrequency(document);
        // Each term needs an idf entry. similarity builds idf from the same token lists it passes
        // here, so every lookup finds one.
        for (String word: tf.keySet()) { tfidf.put(word, tf.get(word) * idf.get(word)); }
        return tfidf;
    }

    public static ArrayList<String> tokenize(String document) {
        //clean the text and return tokens
        ArrayList<String> words=new ArrayList<String>();
        String[] to_process=document.split(WORD_SPLIT_PATTERN);
        String[] stop_words=STOP_WORDS.split(",");
        // A leading separator makes split yield an empty first token, which the length check
        // drops.
        if(to_process !=null && to_process.length >0) {
            for (String w : to_process) { if (w.length() > 0 && !ArrayUtils.contains(stop_words, w)) { words.add(w); } }
        }
        return words;
    }


}
