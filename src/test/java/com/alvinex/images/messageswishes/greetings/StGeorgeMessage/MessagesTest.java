/*
 * Robolectric tests of the Messages list and of MessageDetail, which is reached by tapping a row
 * and starting the intent the tap recorded. assertShows checks two things: the body matches the
 * static Messages.messages entry, and the heading is "Message-" plus the index counted from 1.
 * FIRST and LAST pin the first and thirteenth entries, so a reorder or a missing message fails.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String FIRST = "Happy St. George's Day, Darling Why not have the day in bed You're not one for slaying dragons You married me instead";
    private static final String LAST = "Blinded and hurt, by the man’s assault, The dragon’s life had been cut short. It roared, and then fell to the ground, Then, there was silence, all around.";

    private static Messages startMessages() {
        Messages messages = Robolectric.buildActivity(Messages.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    /** Taps a row of a new Messages screen and starts MessageDetail with the intent that it sends. */
    private static MessageDetail openDetail(int row) {
        Messages messages = startMessages();
        ListView list = messages.findViewById(R.id.listView);
        // A null view is passed; the screen's listener needs only the position.
        list.performItemClick(null, row, 0);
        return MainActivityTest.startSent(messages, MessageDetail.class);
    }

    private static void assertShows(MessageDetail detail, int index) {
        assertEquals(Messages.messages.get(index), ((TextView) detail.findViewById(R.id.textView)).getText().toString());
        // Headings count from 1: index 11 shows "Message-12".
        assertEquals("Message-" + (index + 1), ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void listShowsThirteenMessagesInOrder() {
        ListView list = startMessages().findViewById(R.id.listView);

        assertEquals(13, list.getAdapter().getCount());
        assertEquals(FIRST, ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
        // Row 12 is built straight from the adapter, since it may lie beyond the children the list
        // has laid out.
        assertEquals(LAST, ((TextView) list.getAdapter().getView(12, null, list)).getText().toString());
    }

    @Test
    public void rowTapWithoutNetworkAlertsAndStartsNothing() {
        MainActivityTest.disconnect();
        Messages messages = startMessages();
        ListView list = messages.findViewById(R.id.listView);

        list.performItemClick(list.getChildAt(0), 0, 0);

        MainActivityTest.assertOfflineAlertAndNothingStarted(messages);
    }

    @Test
    public void detailStepsThroughMessagesAndStopsAtBothEnds() {
        MessageDetail detail = openDetail(11);
        assertShows(detail, 11);

        // From 11 a forward tap reaches the last message (12), and a second tap must leave it
        // there.
        detail.findViewById(R.id.m2).performClick();
        assertShows(detail, 12);
        detail.findViewById(R.id.m2).performClick();
        assertShows(detail, 12);

        // Thirteen back taps from 12: twelve reach 0, and the last checks that the first message
        // is a floor.
        for (int i = 0; i < 13; i++) {
            detail.findViewById(R.id.m1).performClick();
        }
        assertShows(detail, 0);
    }

    @Test
    public void shareWrapsTheMessageShown() {
        MessageDetail detail = openDetail(0);
        // One forward step before sharing, so the shared text proves share uses the message shown
        // (index 1), not the one opened.
        detail.findViewById(R.id.m2).performClick();

        detail.findViewById(R.id.m4).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(detail.getString(R.string.shareusing), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(detail.getString(R.string.subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Messages.messages.get(1), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
