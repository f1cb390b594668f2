package app.board;

/**
 * Fixed sets of TouchUi button ids (see TouchUi.getButton). driveButtonsWithTip is driveButtons
 * plus the tutorial tip button, id 9.
 */
public interface ButtonGroups {
   /**
    * menuButtons also contains the tip id 9 and every id in nameEntryButtons.
    */
   int[] menuButtons = {3, 4, 5, 9, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
   int[] driveButtons = {6, 7, 10, 11, 8};
   int[] driveButtonsWithTip = {6, 7, 10, 11, 8, 9};
   int[] mainMenuButtons = {12, 4, 5};
   int[] nameEntryButtons = {19, 20, 21, 22};
}
