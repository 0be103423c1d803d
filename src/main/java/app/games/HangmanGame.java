/*
 * Runs a text hangman game through one shared instance from getInstance. reset loads the word list
 * on first use, drops words shorter than three characters, shuffles it, and then moves to the next
 * word on each later call. guess records a lowercase letter, counts misses and returns feedback
 * with the masked word, and the other string methods build the messages shown around it. reset
 * must run before play: with the starting empty secretWord, isWon is already true, so guess
 * returns the win message.
 */
package app.games;

import com.gallatec.qualera.AppController;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

public class HangmanGame {
    /**
     * Created lazily by getInstance and shared by every caller, so game state carries over between
     * screens until reset.
     */
    static HangmanGame instance;
    /**
     * Holds single lowercase letters as strings. getMaskedWord and isWon test each character of
     * secretWord against it.
     */
    List<String> guessedLetters = new ArrayList<>();
    /**
     * Starts as the 26 letters a to z, and guess removes each letter it accepts.
     */
    List<String> availableLetters = new ArrayList<>();
    List<String> words = new ArrayList<>();
    String secretWord = "";
    /**
     * Index into the shuffled words list; reset advances it and wraps it to 0 at the end of the
     * list.
     */
    int wordIndex = 0;
    /**
     * Reaching 6 ends the game in isGameOver; getRemainingGuesses counts down from the same 6.
     */
    int wrongGuesses = 0;

    public static String wordFilePath = "TextData/words.txt";

    private String availableLettersText() {
        return "Available Letters: " + Utils.join(availableLetters, " ");
    }

    public static HangmanGame getInstance() {
        if (instance == null) {
            instance = new HangmanGame();
        }
        return instance;
    }

    public static ArrayList<String> loadWords() {
        ArrayList<String> words = new ArrayList<>();
        String all = FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), wordFilePath);
        // Splits on runs of whitespace, so one word per line or per space both work. Leading
        // whitespace yields an empty first token, which reset's length filter drops.
        List<String> wordsList = Utils.toList(all.split("\\s+"));
        words.addAll(wordsList);

        return words;
    }

    public String getResultMessage() {
        if (isWon()) {
            return "Congratulations, you won!";
        } else {
            return "'Sorry, you ran out of guesses. The word was " + secretWord;
        }
    }

    public String getPrompt() {
        return "Please guess a letter: ";
    }

    public String getMaskedWord() {
        char[] letters = secretWord.toCharArray();
        String maskedWord = "";
        for (char letter : letters) {
            // Example: with secret "cat" and only "a" guessed, the loop builds "-a-".
            if (guessedLetters.contains("" + letter)) {
                maskedWord = maskedWord + letter;
            } else {
                maskedWord = maskedWord + "-";
            }
        }

        return maskedWord;
    }

    public boolean isWon() {
        boolean won = true;
        char[] letters = secretWord.toCharArray();
        // Stops at the first unguessed character; an empty word skips the loop and counts as won.
        for (char letter : letters) {
            if (!guessedLetters.contains("" + letter)) {
                won = false;
                break;
            }
        }

        return won;
    }

    public boolean isGameOver() {
        return isWon() || wrongGuesses == 6;
    }

    public boolean isValidLetter(String response) {
        String c = response.toLowerCase();
        // Rejects empty input and anything longer than one character, such as "ab", before the
        // alphabet lookup.
        if (c.length() != 1) {
            return false;
        }

        String all = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        all = all.toLowerCase();
        return all.contains(c);
    }

    public String guess(String response) {
        String result = "";
        // Once the game is over, further guesses change nothing and only repeat the final message.
        if (isGameOver()) {
            return getResultMessage();
        }

        String c = response.toLowerCase();
        if (!isValidLetter(c)) {
            result = "Oops! You provided an invalid response.";
        } else if (guessedLetters.contains(c)) {
            result = "Oops! You've already guessed letter '" + c + "'.";
        } else if (secretWord.contains(c)) {
            // this is a good guess
            guessedLetters.add(c);
            availableLetters.remove(c);
            result += "Good guess!";
        } else {
            // wrong guess
            guessedLetters.add(c);
            availableLetters.remove(c);
            wrongGuesses++;
            result += "Oops! Letter '" + c + "' is not in my word.";
        }

        // Every non-final reply ends with a blank line and the current masked word.
        return result + "\r\n\r\n" + getSecretWordDisplay();
    }

    public String getStatus() {
        return getGuessesLeftText() + "\r\n" + availableLettersText()  + "\r\n\r\n" + getPrompt();
    }

    public int getRemainingGuesses() {
        return 6 - wrongGuesses;
    }

    public String getSecretWordDisplay() {
        return "Secret Word: " + getMaskedWord();
    }

    public void reset() {
        availableLetters.clear();
        // The regex splits before every character except the first, giving 26 one-letter strings
        // that replace the old list.
        availableLetters = Utils.toList("ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase().split("(?!^)"));
        guessedLetters.clear();
        wrongGuesses = 0;

        // The word file is read only when the list is empty; later resets just advance to the next
        // shuffled word.
        if (words.size() == 0) {
            // load words
            for (String word : loadWords()) {
                if (word.length() < 3) continue;
                words.add(word);
            }

            ArrayUtils.shuffle(words, 0);
            wordIndex = 0;
        } else {
            wordIndex++;
            // Example: with 50 words, index 49 advances to 50 and wraps to 0, so words repeat only
            // after a full pass.
            wordIndex = wordIndex % words.size();
        }

        secretWord = words.get(wordIndex);
    }

    public String getGuessesLeftText() {
        return "You have " + getRemainingGuesses() + " guesses left";
    }

    public String getWelcomeMessage() {
        return "Welcome to the game, Hangman!\r\n" +
                "I am thinking of a word that is " + secretWord.length() + " letters long. " +
                "Your task is to guess my secret word by guessing the letters in the word.\r\n" ;
    }
}
