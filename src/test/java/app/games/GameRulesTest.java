/*
 * Checks the rules of two word games by driving each game object directly and comparing its
 * replies as exact strings or prefixes. Each scenario fills the game's word lists, calls reset,
 * and for the word chain then sets lastWord so the required first letter is known.
 */
package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the virtual assistant's games. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void hangmanTakesNewSingleLettersAndEndsOnWinOrSixMisses() {
        HangmanGame g = new HangmanGame();
        // With one word in the list, reset has only "mango" to choose, so the mask and the traces
        // below are fixed.
        g.words.add("mango");
        g.reset();
        assertEquals("-----", g.getMaskedWord());
        // "M" is accepted and "m" then counts as a repeat, so letters are compared without regard
        // to case.
        assertTrue(g.guess("M").startsWith("Good guess!"));
        assertTrue(g.guess("m").startsWith("Oops! You've already guessed letter 'm'."));
        assertTrue(g.guess("ab").startsWith("Oops! You provided an invalid response."));
        // Of these, b, c, d, e and f miss and a, n and g hit; five misses leave one of six, so the
        // repeat and the two-letter reply above cost nothing.
        for (String c : new String[]{"b", "c", "d", "e", "f", "a", "n", "g"}) g.guess(c);
        assertEquals(1, g.getRemainingGuesses());
        assertFalse(g.isGameOver());
        // "i" is the sixth miss; the reply ends with the mask, where only the 'o' is still hidden.
        assertTrue(g.guess("i").endsWith("Secret Word: mang-"));
        assertTrue(g.isGameOver());
        assertEquals("'Sorry, you ran out of guesses. The word was mango", g.guess("o"));

        g.reset();
        for (String c : new String[]{"o", "g", "n", "a", "m"}) g.guess(c);
        assertTrue(g.isWon());
        assertEquals("Congratulations, you won!", g.getResultMessage());
    }

    @Test
    public void wordChainNeedsAnUnusedDictionaryWordStartingWithTheLastLetter() {
        WordChainGame g = new WordChainGame();
        g.dictionary = new ArrayList<>(Arrays.asList("apple", "egg", "goat", "tiger", "rabbit", "table",
                "eagle", "ear", "radio", "orange", "elephant", "relax"));
        g.availableWords = new ArrayList<>(g.dictionary);
        g.reset();
        g.lastWord = "apple";
        assertTrue(Arrays.asList(WordChainGame.PRAISES).contains(g.checkPlayerWord("Egg")));
        assertEquals("I say: goat.", g.nextComputerWord(false));
        assertEquals("Ounch! We have used that word already. Your score is 1 points.", g.checkPlayerWord("egg"));
        assertTrue(g.isGameOver());

        g.reset();
        g.lastWord = "tiger";
        assertEquals("Ounch! The starting letter of your word is not letter 'r'. Your score is 0 points.", g.checkPlayerWord("table"));
        g.reset();
        g.lastWord = "tiger";
        assertEquals("Ounch! Your word is  not in my dictionary. Your score is 0 points.", g.checkPlayerWord("zebra"));
        g.reset();
        g.lastWord = "tiger";
        g.checkPlayerWord("relax");
        // No dictionary word starts with 'x', the last letter of "relax", so the computer concedes
        // and the player wins with one word scored.
        assertEquals("Congratulation! You won. I cannot cme up with any more word starting with x. Your score is 1 points.", g.nextComputerWord(false));
        assertTrue(g.isGameOver());
    }
}
