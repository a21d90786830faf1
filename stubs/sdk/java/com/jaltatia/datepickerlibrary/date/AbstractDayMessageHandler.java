// Stand-in for com.jaltatia.datepickerlibrary.date.AbstractDayMessageHandler of the maker's date
// picker library: tells TPDatePickerDialog which days to mark and in which colour. The app's
// screens were written against several versions of it, so each version's names are here, each
// falling back on the next: the day state (getDayMessageState, getDayMessage, getDayMessageType;
// 2 = has messages or records, 1 = all read or none, 0 = nothing) and the mark colours (0 = no mark).
package com.jaltatia.datepickerlibrary.date;

public abstract class AbstractDayMessageHandler {

    /** Default colour of a day in state 2 when no version's colour is given. */
    private static final int DEFAULT_MESSAGE_COLOR = 0xFF1E88E5;

    public int getDayMessageState(int year, int month, int day) {
        return getDayMessage(year, month, day);
    }

    public int getDayMessage(int year, int month, int day) {
        return getDayMessageType(year, month, day);
    }

    public int getDayMessageType(int year, int month, int day) {
        return 0;
    }

    /** Colour of a day in state 2. */
    protected int getHasMessageColor() {
        return getHasMsgColor();
    }

    protected int getHasMsgColor() {
        return getMessageColor();
    }

    protected int getMessageColor() {
        return DEFAULT_MESSAGE_COLOR;
    }

    /** Colour of a day in state 1; 0 leaves it unmarked. */
    protected int getHasReadMessageColor() {
        return getHasReadMsgColor();
    }

    protected int getHasReadMsgColor() {
        return 0;
    }

    /** Drawable resource behind a day in state 2; 0 for none. */
    protected int getMessageBackground() {
        return 0;
    }

    /** Drawable resource shown under a day in state 2 instead of the dot; 0 for the dot. */
    protected int getMessageIconRes() {
        return 0;
    }
}
