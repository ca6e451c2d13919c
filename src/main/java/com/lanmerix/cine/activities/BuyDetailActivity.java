package com.lanmerix.cine.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BuyDetailActivity extends AppCompatActivity {

    public double getTotalSell() {
        return 0;
    }
}
