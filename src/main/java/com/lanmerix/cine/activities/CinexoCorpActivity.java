/*
 * An Application subclass whose event methods keep no state and send nothing anywhere: each one
 * writes a single info line to the Android log through logEvent. The line holds a fixed event
 * name, and two of the methods append a value they are given.
 */
package com.lanmerix.cine.activities;

import android.app.Application;
import android.util.Log;

/**
 * Application of the app: keeps the analytics and e-commerce events that the screens report.
 */
public class CinexoCorpActivity extends Application {

    private static final String TAG = "CinexoCorpActivity";

    /**
     * The only output of every event method. For example, eventFuntionsToday(3) logs "event:
     * funtions_today 3" under TAG.
     */
    private void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    /**
     * The transaction text is appended after a space as it is, and a null shows as "null".
     */
    public void eventEcomerceTransaction(String transaction) { logEvent("ecomerce_transaction " + transaction); }

    /**
     * The day number is appended as a decimal.
     */
    public void eventFuntionsToday(int day) { logEvent("funtions_today " + day); }

    public void eventInitRate() { logEvent("init_rate"); }

    public void eventWithoutInternetRate() { logEvent("without_internet_rate"); }

    public void eventRateEnableFailure() { logEvent("rate_enable_failure"); }

    public void eventFinishTimeRate() { logEvent("finish_time_rate"); }

    public void eventClosePresaleRate() { logEvent("close_presale_rate"); }

    public void eventSelectRate() { logEvent("select_rate"); }

    public void eventCloseRate() { logEvent("close_rate"); }

    public void eventErrorRate() { logEvent("error_rate"); }

    public void eventInitCandy() { logEvent("init_candy"); }

    public void eventWithoutInternetChairs() { logEvent("without_internet_chairs"); }

    public void eventFinishTimeChairs() { logEvent("finish_time_chairs"); }

    public void eventCloseChooseCandy() { logEvent("close_choose_candy"); }

    public void eventBuyCandy() { logEvent("buy_candy"); }

    public void eventNextCandy() { logEvent("next_candy"); }

    public void eventInitCombo() { logEvent("init_combo"); }

    public void eventWithoutInternetCombo() { logEvent("without_internet_combo"); }

    public void eventSelectCombo() { logEvent("select_combo"); }

    public void eventCloseCombo() { logEvent("close_combo"); }

    public void eventStartPayment() { logEvent("start_payment"); }

    public void eventFinishSuccessPayment() { logEvent("finish_success_payment"); }

    public void eventFinishFailurePayment() { logEvent("finish_failure_payment"); }
}
