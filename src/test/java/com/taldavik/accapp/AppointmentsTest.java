/*
 * Checks the appointments screen. An appointment added from a day row is stored for that day and
 * listed under it, and the empty days after an appointment set two months ahead follow that
 * appointment's month.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbDateTime;
import com.taldavik.acclib.CalendarEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class AppointmentsTest extends BondsTestBase {

    @Test
    public void appointmentAddedFromADayIsSavedAndListedUnderIt() throws Exception {
        login();
        // The button shows only with the appointments part on; it starts the screen with no extras.
        Activity screen = start(new Intent(main, Appointments.class));
        ViewGroup days = screen.findViewById(R.id.layoutDay);
        // The first day row's add button starts the appointment card with the day in its Date
        // extra, which the count below reuses.
        click(days.getChildAt(0).findViewById(R.id.imageAdd));
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity card = start(intent);
        ((TextView) card.findViewById(R.id.editStartTime)).setText("10:00");
        ((TextView) card.findViewById(R.id.editEndTime)).setText("11:00");
        click(card, R.id.imageAdd);
        assertEquals(1, count("Appointments", "Date = '" + intent.getStringExtra("Date") + "'"));

        // Closing the card returns to the day list, whose first row must show the new appointment
        // once the app has settled.
        card.onBackPressed();
        settle();
        days = screen.findViewById(R.id.layoutDay);
        assertEquals(1, ((ViewGroup) days.getChildAt(0).findViewById(R.id.layoutList)).getChildCount());
    }

    /** The empty days listed after an appointment's day belong to that appointment's month, not the current one. */
    @Test
    public void emptyDaysAfterALaterMonthsAppointmentCarryThatMonth() throws Exception {
        login();
        Activity screen = start(new Intent(main, Appointments.class));
        click(((ViewGroup) screen.findViewById(R.id.layoutDay)).getChildAt(0).findViewById(R.id.imageAdd));
        Activity card = start(Shadows.shadowOf(screen).getNextStartedActivity());
        // Takes the first eight characters of the date two months from now; adding a two-digit day
        // makes a date in that month.
        String month = ArbDateTime.incMonth(Global.getDateNow(), 2).substring(0, 8);
        ((CalendarEdit) card.findViewById(R.id.editDate)).setDate(month + "10");
        ((TextView) card.findViewById(R.id.editStartTime)).setText("10:00");
        ((TextView) card.findViewById(R.id.editEndTime)).setText("11:00");
        click(card, R.id.imageAdd);
        card.onBackPressed();
        settle();

        ViewGroup days = screen.findViewById(R.id.layoutDay);
        // The saved appointment's day now heads the list, and the next row is the following day of
        // the same month rather than a day of the current month.
        assertEquals(month + "10", ((TextView) days.getChildAt(0).findViewById(R.id.textDateDay)).getText().toString());
        assertEquals(month + "11", ((TextView) days.getChildAt(1).findViewById(R.id.textDateDay)).getText().toString());
    }
}
