package app.board;

/**
 * Fixed key code sets. softKeysWithNine is softKeys plus code 9.
 */
public interface KeyGroups {
   int[] menuKeys = {3, 4, 5, 9, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
   int[] softKeys = {6, 7, 10, 11, 8};
   int[] softKeysWithNine = {6, 7, 10, 11, 8, 9};
   int[] numericKeys = {12, 4, 5};
   int[] gameKeys = {19, 20, 21, 22};
}
