package app.board;

/**
 * Player name entry field. Letters come from the typed key code (a-z)
 * and are looked up in a character table; key codes 4 and 5 move the
 * cursor and 13 deletes the character before it.
 */
public final class NameEntry
{

    /** Creates a new name entry field. */
    public NameEntry(TaxiGame owner, String value, Rect bounds)
    {
        // Every construction sets the static TaxiGame.nameEditing flag.
        TaxiGame.nameEditing = true;
        this.owner = owner;
        alphabetMode = 0;
        inputMode = 1;
        this.value = value;
        upperCase = false;
        // The buffer's capacity is the length limit: 3, or more if the initial value is longer.
        // Inserts happen only below the limit, so it never grows after construction.
        buffer = new StringBuffer(3);
        if (this.value != null)
        {
            buffer.append(this.value);
        }
        cursor = buffer.length();
        // Two engine key timers: one for key repeat, and one restarted on cursor moves for the
        // blink phase.
        repeatStart = Engine.allocKeySlot();
        blinkStart = Engine.allocKeySlot();
        lastPressed = -1;
        this.bounds.copyFrom(bounds);
        // Inset the field style rect by 1 px on each side.
        fieldStyle.copyFrom(bounds);
        Rect style = fieldStyle;
        style.x++;
        style.y++;
        style.width -= 2;
        style.height -= 2;
        // Character tables for each keypad key
        // Index: [case][key] - 0=upper, 1=lower
        keyMap = new String[2][KEY_COUNT];
        keyMap[0][0] = "0";
        keyMap[0][1] = "1.@?!-_,&:'";
        keyMap[0][2] = "ABC2";
        keyMap[0][3] = "DEF3";
        keyMap[0][4] = "GHI4";
        keyMap[0][5] = "JKL5";
        keyMap[0][6] = "MNO6";
        keyMap[0][7] = "PQRS7";
        keyMap[0][8] = "TUV8";
        keyMap[0][9] = "WXYZ9";
        keyMap[0][10] = "";
        keyMap[0][11] = "";
        charTables = new String[3];
        charTables[0] = ",.;ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        charTables[1] = ",.;abcdefghijklmnopqrstuvwxyz";
        charTables[2] = "'@:#-)$3 <>8 ?!/=9014*57+2(6%";
        // The upper row must be complete, with no null entries, before the lower row is derived
        // from it.
        for (int i = 0; i < KEY_COUNT; i++)
            keyMap[1][i] = keyMap[0][i].toLowerCase();
    }

    /**
     * Every cursor move restarts the blink timer and drops a pending case toggle.
     */
    private void moveCursor(int delta)
    {
        cursor += delta;
        Engine.refreshKey(blinkStart);
        upperCase = false;
    }

    /** Updates the blink flag and applies the touch letter buttons. */
    public final void updateMode()
    {
        // Bit 9 of the held time flips every 512 units, which gives the blink phase.
        boolean blinkOn = (Engine.getKeyHeldTime(blinkStart) >> 9 & 1) == 0;
        boolean justMoved = lastPressed != -1;
        needsRefresh = blinkOn || justMoved;
        // Button 21 wins if both are held; the two map to previous and next letter.
        if (TouchUi.getInstance().getButton(21).isPressed())
        {
            InitialsEditor.getInstance().handleKey(3);
        }
        else if (TouchUi.getInstance().getButton(22).isPressed())
        {
            InitialsEditor.getInstance().handleKey(2);
        }
    }

    /**
     * Processes a key press: letter entry from the typed key code,
     * delete and cursor keys. Returns false for keys it does not handle.
     */
    public final boolean handleKey(int key)
    {
        Engine.refreshKey(repeatStart);
        // The typed character comes from TaxiGame.stateCode; the key argument only carries the
        // command codes.
        int keyCode = TaxiGame.stateCode;
        // key code 8 is handled like the delete key
        if (keyCode == 8)
        {
            key = 13;
        }
        if (key == 13)
        {
            if (buffer.length() > 0)
            {
                lastPressed = -1;
                repeatTimer = 0;
                // A cursor past the end only moves back; otherwise the character before the cursor
                // is removed.
                if (cursor > 0)
                {
                    if (buffer.length() < cursor)
                    {
                        upperCase = false;
                        moveCursor(-1);
                    }
                    else
                    {
                        buffer.deleteCharAt(cursor - 1);
                        TaxiGame.playerName = value = buffer.toString();
                        moveCursor(-1);
                    }
                }
            }
            else
            {
                buffer.append("");
            }
        }
        // Letters map past the three punctuation entries at the start of each table: 'a' (97)
        // gives 3 and 'z' (122) gives 28, the last index.
        int charIndex = (keyCode >= 'a' && keyCode <= 'z') ? keyCode - 94 : -1;
        if (charIndex == -1)
        {
            switch (key)
            {
                case 4: // cursor left
                    lastPressed = -1;
                    repeatTimer = 0;
                    if (cursor > 0)
                        moveCursor(-1);
                    break;

                case 5: // cursor right
                    lastPressed = -1;
                    repeatTimer = 0;
                    if (cursor < buffer.length())
                        moveCursor(1);
                    break;

                case 13:
                    break;

                default:
                    return false;
            }
        }
        else
        {
            // The same key again inserts a new character; a different key while inside the text
            // first steps past the current one.
            if (alphabetMode != 3)
            {
                if (lastPressed == keyCode)
                    repeatTimer = 0;
                else if (cursor < buffer.length() && lastPressed != -1)
                {
                    moveCursor(1);
                    repeatTimer = 0;
                }
                else if (repeatTimer == -1)
                {
                    repeatTimer = 0;
                }
            }
            if (alphabetMode != 3 || buffer.length() >= buffer.capacity())
            {
                // Lower case is used for alphabet mode 1, or for mode 2 away from the first
                // position, unless the case toggle is set.
                int letterCase = !upperCase && (alphabetMode == 1 || alphabetMode == 2 && cursor != 0) ? 1 : 0;
                if (cursor == 0 && charTables[letterCase].charAt(charIndex) == ' ')
                {
                    repeatTimer = 0;
                    lastPressed = -1;
                    return false;
                }
                if (charTables[letterCase].charAt(charIndex) == '+')
                {
                    upperCase = !upperCase;
                    repeatTimer = -1;
                }
                else if (repeatTimer == 0)
                {
                    if (buffer.length() < buffer.capacity())
                    {
                        // A character after a space always takes upper case.
                        if (cursor > 0 && buffer.charAt(cursor - 1) == ' ')
                            letterCase = 0;
                        buffer.insert(cursor, charTables[letterCase].charAt(charIndex));
                        TaxiGame.playerName = value = buffer.toString();
                        lastPressed = keyCode;
                        moveCursor(1);
                    }
                }
                else if (lastPressed != -1 && cursor < buffer.capacity())
                {
                    if (cursor > 0 && buffer.charAt(cursor - 1) == ' ')
                        letterCase = 0;
                    buffer.setCharAt(cursor, charTables[letterCase].charAt(charIndex));
                    TaxiGame.playerName = value = buffer.toString();
                    moveCursor(1);
                }
            }
        }
        return true;
    }

    /** Returns the current entered name value. */
    public final String getValue()
    {
        return value;
    }

    private static final int KEY_COUNT = 12;

    private int cursor;
    private boolean needsRefresh;
    private Rect bounds = new Rect();
    private TaxiGame owner;
    private int inputMode;
    /** Character tables indexed by letter case. */
    private String[] charTables;
    /** The name value: given at construction, then as typed or set by InitialsEditor. */
    public String value;
    /** Zero when the next character is inserted rather than overwritten. */
    private int repeatTimer;
    /** Key code of the last inserted character, or -1. */
    private int lastPressed;
    /** Alphabet mode used to pick the character table. */
    private int alphabetMode;
    /** Case toggle state. */
    private boolean upperCase;
    /** The text buffer for the entered name. */
    private StringBuffer buffer;
    /** Keypad letters per key, upper and lower case. */
    private String keyMap[][];
    private static int maxLength = 15;
    private Rect fieldStyle = new Rect();
    private int repeatStart;
    private int blinkStart;
}
