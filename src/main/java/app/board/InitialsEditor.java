package app.board;

/**
 * Initials entry state. Manages the cursor position and current letter
 * of a three-character name. Keys move the cursor or cycle the letter
 * through A-Z with wrap-around; letter steps are throttled to one per
 * 130 ms.
 */
public final class InitialsEditor
{

    /**
     * Updates a character position in a 3-character string.
     * @param character the character to set
     * @param position  the position to update (0-2)
     */
    private void rebuildText(char character, int position)
    {
        // Text must hold at least three characters. A position outside 0..2 just copies the first
        // three characters unchanged.
        String result = "";
        for (int idx = 0; idx < 3; idx++)
        {
            if (idx == position)
            {
                result = result + character;
            }
            else
            {
                result = result + text.charAt(idx);
            }
        }
        text = result;
    }

    /**
     * Returns the singleton instance, initializing it if needed.
     * @return the InitialsEditor instance
     */
    public static InitialsEditor getInstance()
    {
        // lastStepTime starts at creation time, so the first letter step waits 130 ms.
        if (instance == null)
        {
            instance = new InitialsEditor();
            lastStepTime = System.currentTimeMillis();
        }
        return instance;
    }

    /** Copies the current text into the attached name entry field. */
    private void syncToField()
    {
        // Throws NullPointerException if attach has not been called yet.
        inputField.value = text;
    }

    /**
     * Returns the current 3-character initials text.
     * @return current text
     */
    public final String getText()
    {
        return text;
    }

    /**
     * Updates the state based on an input key code.
     * @param key the key code (0=cursor left, 1=cursor right,
     *            2=next character, 3=previous character)
     */
    public final void handleKey(int key)
    {
        // currentTime and lastStepTime are static, so the 130 ms throttle belongs to the class,
        // not to an instance.
        currentTime = System.currentTimeMillis();
        switch (key)
        {
            case 0: // move cursor left
                // At position 0 the key is ignored, and the throttle time is left untouched.
                if (cursorPos > 0)
                {
                    cursorPos--;
                    currentChar = text.charAt(cursorPos);
                    // Backdating by 130 ms lets the first letter step after a cursor move go
                    // through at once.
                    lastStepTime = currentTime - 130L;
                }
                break;

            case 1: // move cursor right
                if (cursorPos < 2)
                {
                    cursorPos++;
                    currentChar = text.charAt(cursorPos);
                    lastStepTime = currentTime - 130L;
                }
                break;

            case 2: // next character
                if (currentTime - lastStepTime >= 130L)
                {
                    lastStepTime = currentTime;
                    // Anything outside A..Y, including non-letters, steps to 'A'.
                    if (currentChar >= 'A' && currentChar < 'Z')
                    {
                        // For example, 'C' becomes 'D'. 'Z' goes to the else branch and wraps to
                        // 'A'.
                        currentChar++;
                    }
                    else
                    {
                        currentChar = 'A';
                    }
                    // The text is rebuilt before syncing, so the field receives the new letter.
                    rebuildText(currentChar, cursorPos);
                    syncToField();
                }
                break;

            case 3: // previous character
                if (currentTime - lastStepTime >= 130L)
                {
                    lastStepTime = currentTime;
                    // Anything outside B..Z, including non-letters, steps to 'Z'.
                    if (currentChar > 'A' && currentChar <= 'Z')
                    {
                        // For example, 'C' becomes 'B'. 'A' goes to the else branch and wraps to
                        // 'Z'.
                        currentChar--;
                    }
                    else
                    {
                        currentChar = 'Z';
                    }
                    rebuildText(currentChar, cursorPos);
                    syncToField();
                }
                break;
        }
    }

    /**
     * Attaches the manager to a name entry field, reading its current
     * value into the internal state.
     * @param field the name entry field to attach
     */
    public final void attach(NameEntry field)
    {
        // The field value must be non-null and hold three characters, since later steps read
        // indices 0 to 2.
        inputField = field;
        text = inputField.value;
        cursorPos = 0;
        currentChar = text.charAt(cursorPos);
    }

    /**
     * Returns the current cursor position.
     * @return cursor position (0-2)
     */
    public final int getCursor()
    {
        return cursorPos;
    }

    /**
     * Null until attach, so getText returns null before then.
     */
    private String text = null;
    private int cursorPos;
    /**
     * Letter under the cursor. Cursor moves reload it from text, and letter steps write it back.
     */
    private char currentChar;
    private NameEntry inputField;
    private static long lastStepTime;
    private static long currentTime;
    private static InitialsEditor instance = null;
}
