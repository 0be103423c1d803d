/*
 * Plays a word chain in which the computer and player take turns, each new word starting with the
 * last letter of the previous one. reset loads the same word list that HangmanGame.loadWords
 * reads, once, and clears the per-round score and used words. nextComputerWord picks from the
 * unused words, and checkPlayerWord tests the reply against the dictionary, the used words and the
 * last letter of lastWord. Calls must alternate with nextComputerWord first, because
 * checkPlayerWord reads the last character of lastWord. Either method can set gameOver, which
 * holds until reset.
 */
package app.games;

import com.qualera.gen.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordChainGame {
    List<String> dictionary = new ArrayList<>();
    List<String> usedWords = new ArrayList<>();
    /**
     * Words the computer may still say, kept in shuffled order. Both sides remove words from it as
     * they are said.
     */
    List<String> availableWords = new ArrayList<>();
    /**
     * The computer's latest word. It must be non-empty when checkPlayerWord runs, or reading its
     * last character throws.
     */
    String lastWord = "";
    static String[] PRAISES = { "That's a good one.", "You're good at this.", "Nice one.", "You're doing great."};
    boolean gameOver = false;
    int score = 0;
    /**
     * Empty on the computer's first turn, which lets it pick any word.
     */
    String lastPlayerWord = "";
    static WordChainGame instance;

    public static WordChainGame getInstance() {
        if (instance == null) {
            instance = new WordChainGame();
        }

        return instance;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /**
     * Accepts dictionary words, and otherwise any non-empty run of letters, digits or underscores,
     * so "xyz1" also passes.
     */
    public boolean isValidWord(String word) {
        String c = word.toLowerCase();
        if (dictionary.contains(c)) {
            return true;
        }

        // check if the word consists of word characters only
        return c.matches("\\w+");
    }

    public String nextComputerWord(boolean tellPlayerTurn) {
        if (gameOver) {
            return "";
        }

        // When fewer than 10 words remain, the list is rebuilt from the whole freshly shuffled
        // dictionary.
        if (availableWords.size() < 10) {
            // reshuffle dictionary
            ArrayUtils.shuffle(dictionary, 0);
            availableWords = new ArrayList<>(dictionary);
        }

        List<String> wordsToPickFrom = new ArrayList<>();
        if (lastPlayerWord.length() > 0) {
            // Example: after the player says "apple", only words starting with "e" are candidates.
            String firstLetter = "" + lastPlayerWord.charAt(lastPlayerWord.length() - 1);
            for (String word: availableWords) {
                if (word.startsWith(firstLetter)) {
                    wordsToPickFrom.add(word);
                }
            }

            // If no unused word starts with that letter, the player wins and the round ends.
            if (wordsToPickFrom.size() == 0) {
                gameOver = true;
                return "Congratulation! You won. I cannot cme up with any more word starting with " + firstLetter + ". Your score is " + score + " points.";
            }
        } else {
            // On the first turn this shares the availableWords list itself rather than a filtered
            // copy.
            wordsToPickFrom = availableWords;
        }

        // Taking the first candidate is still varied because the list order comes from the
        // shuffle.
        lastWord = wordsToPickFrom.get(0);
        usedWords.add(lastWord);
        String message = "I say: " + lastWord + ".";
        availableWords.remove(lastWord);
        if (tellPlayerTurn) {
            message += "\r\nIt's your turn.";
        }

        return message;
    }

    public String checkPlayerWord(String response) {
        String message = "";
        String c = response.toLowerCase();
        // The reply is lowercased before lookup, and the checks run in order: dictionary, repeats,
        // then starting letter. The first failure ends the game.
        if (!dictionary.contains(c)) {
            message = "Ounch! Your word is  not in my dictionary. Your score is " + score + " points.";
            gameOver = true;
        } else {
            // check if word has been used
            if (usedWords.contains(c)) {
                message = "Ounch! We have used that word already. Your score is " + score + " points.";
                gameOver = true;
            } else {
                // check if starting letter is the last letter of my word
                if (c.startsWith("" + lastWord.charAt(lastWord.length() - 1))) {
                    int praiseIndex = new Random().nextInt(PRAISES.length);
                    message = PRAISES[praiseIndex];
                    // Saved so the computer's next word must start with this word's last letter.
                    lastPlayerWord = c;
                    score++;
                    usedWords.add(c);
                    availableWords.remove(c);
                } else {
                    message = "Ounch! The starting letter of your word is not letter '" + lastWord.substring(lastWord.length() - 1)
                            + "'. Your score is " + score + " points.";
                    gameOver = true;
                }
            }
        }

        return message;
    }

    public void reset() {
        gameOver = false;
        score = 0;
        lastWord = "";

        // The dictionary loads only once. Later resets keep the already depleted availableWords
        // but clear usedWords.
        if (dictionary.size() == 0) {
            dictionary = HangmanGame.loadWords();
            ArrayUtils.shuffle(dictionary, 0);
            availableWords = new ArrayList<>(dictionary);
        }
        lastPlayerWord = "";
        usedWords.clear();
    }

    public String getWelcomeMessage() {
        return "Welcome to the game, Word Chain!\r\n" +
                "The rules are simple. I will say a word and you will reply with another word. " +
                "Your reply must begin with the letter that ends my word. For example, if I say 'Apple', you can reply with 'Egg' " +
                "since letter 'e' ends my word. " +
                "Remember that the words cannot repeat.\r\n" +
                "Let the game begin!";
    }
}
