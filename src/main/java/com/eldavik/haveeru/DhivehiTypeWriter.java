/*
 * Converts one character of a typed word using four parallel character tables, indexed the same
 * way. It finds the word's last character in the lowercase source table, then the uppercase one,
 * and swaps every occurrence of it for the character at the same index in the matching target
 * table.
 */
package com.eldavik.haveeru;

public class DhivehiTypeWriter {
    /**
     * Each source table and its target table must keep the same length (27) and order, because a
     * match at index j maps to the target's index j. The final space maps to itself.
     */
    char[] wholeLowerCaseEN = new char[]{
            'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
            'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
            'z', 'x', 'c', 'v', 'b', 'n', 'm',' '


    };
    char[] wholeLowerCaseDV = new char[]
            {
                    '\u07B0', '\u0787', '\u07AC', '\u0783', '\u078C', '\u0794', '\u07AA', '\u07A8', '\u07AE', '\u0795',
                    '\u07A6', '\u0790', '\u078B', '\u078A', '\u078E', '\u0780', '\u0796', '\u0786', '\u078D',
                    '\u0792', '\u00D7', '\u0797', '\u0788', '\u0784', '\u0782', '\u0789',' '


            };
    char[] wholeUpperCaseEN = new char[]{

            'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P',
            'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M',' '

    };
    char[] wholeUpperCaseDV = new char[]
            {
                    '\u07A4', '\u07A2', '\u07AD', '\u079C', '\u0793', '\u07A0', '\u07AB', '\u07A9', '\u07AF', '\u00F7',
                    '\u07A7', '\u0781', '\u0791', '\uFDF2', '\u07A3', '\u0799', '\u079B', '\u079A', '\u0785',
                    '\u07A1', '\u0798', '\u079D', '\u07A5', '\u079E', '\u078F', '\u079F',' '


            };

    /**
     * Returns null for null input, and returns an empty word unchanged.
     */
    public String getDhivehiWord(String word) {
        String currentWord = word;
        int length;
        char lastChar;
        if (word != null) {
            // nothing to convert in an empty word
            if (word.isEmpty()) {
                return currentWord;
            }
            length = currentWord.length();
            lastChar = currentWord.charAt(length - 1);
        } else {
            return null;
        }
        // The lowercase table is searched first, so a trailing space matches here and comes back
        // unchanged.
        for (int j = 0; j < wholeLowerCaseEN.length; j++) {
            if (lastChar == wholeLowerCaseEN[j]) {
                // String.replace swaps every occurrence, not just the last one: for "aba" both
                // 'a's become wholeLowerCaseDV[10], and 'b' stays as it is.
                currentWord = currentWord.replace(lastChar, wholeLowerCaseDV[j]);
                return currentWord;
            }
        }

        for (int j = 0; j < wholeUpperCaseEN.length; j++) {
            if (lastChar == wholeUpperCaseEN[j]) {
                currentWord = currentWord.replace(lastChar, wholeUpperCaseDV[j]);
                return currentWord;
            }
        }


        // Reached only when the last character appears in neither source table, for example a
        // digit, and the word is returned unchanged.
        return currentWord;

    }
}
