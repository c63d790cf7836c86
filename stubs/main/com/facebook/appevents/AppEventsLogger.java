/* Stand-in for the Facebook SDK's AppEventsLogger (not available here). Nothing is sent: every
   event is kept in the static list EVENTS (name, value to sum or null, parameters) so that a run can
   read them. logPurchase keeps an "fb_mobile_purchase" event with the amount and an "fb_currency"
   parameter. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + (valueToSum == null ? "" : " " + valueToSum) + (parameters == null ? "" : " " + parameters);
        }
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        EVENTS.add(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum) {
        EVENTS.add(new Event(eventName, valueToSum, null));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        EVENTS.add(new Event(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        EVENTS.add(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters));
    }
}
