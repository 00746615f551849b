/*
 * Reads word lists from resource files through WordDictionary and checks the words it splits out,
 * the null after the last word and the limit of 81 entries.
 */
package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WordDictionaryTest {

    @Test
    public void eSeparatesTheWordsAndADoubleEEndsTheList() {
        byte[][] words = new WordDictionary("/fido/two-words", false).words;
        assertArrayEquals("ab".getBytes(), words[0]);
        assertArrayEquals("CD".getBytes(), words[1]);
        // A null entry marks the end of the words read.
        assertNull(words[2]);
    }

    @Test
    public void aOneLetterWordIsKept() {
        byte[][] words = new WordDictionary("/fido/one-letter-word", false).words;
        assertArrayEquals("C".getBytes(), words[1]);
        assertArrayEquals("DE".getBytes(), words[2]);
        assertNull(words[3]);
    }

    @Test
    public void wordsPastTheEightyFirstAreDropped() {
        byte[][] words = new WordDictionary("/fido/82-words", false).words;
        // The array has 81 entries here, with the 81st word at index 80 and the 82nd dropped.
        assertEquals(81, words.length);
        assertArrayEquals("DC".getBytes(), words[80]);
    }

    @Test
    public void theGameTextHoldsEveryWordItReads() {
        byte[][] words = new WordDictionary("/fido/dat/tx", false).words;
        for (int i = 0; i <= 78; i++) {
            assertEquals(true, words[i].length > 1);
        }
    }
}
