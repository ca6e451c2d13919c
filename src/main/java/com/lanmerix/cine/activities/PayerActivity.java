package com.lanmerix.cine.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.PaymentSelectMethodFragment;
import com.lanmerix.cine.interfaces.OnBackPressedListener;

/**
 * Card payment of a reservation (extras reserve, buy, complex_configuration): the method choice,
 * then the MercadoPago or Decidir card screens in containerPayment.
 */
public class PayerActivity extends AppCompatActivity {

    /**
     * This is true while back is being handed to the shown screen. If that screen calls back into
     * onBackPressed meanwhile, the activity finishes instead of handing it over again.
     */
    private boolean mForwardingBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payer);
        // The card screens show the progress while they pay; the next screen hides it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any change of the back stack hides the progress.
                findViewById(R.id.rl_progress).setVisibility(View.GONE);
            }
        });
        // After recreation the fragment manager brings back the shown screen, so adding another
        // would put a second one on top.
        if (savedInstanceState == null) {
            Fragment fragment = new PaymentSelectMethodFragment();
            // The activity's extras become the method screen's arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.containerPayment, fragment).commit();
        }
    }

    // Back goes to the shown screen; when that screen hands it back here, the activity is left.
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.containerPayment);
        if (!mForwardingBack && fragment instanceof OnBackPressedListener) {
            mForwardingBack = true;
            ((OnBackPressedListener) fragment).onBackPressed();
            // The flag is reset so the next back goes to the screen again.
            mForwardingBack = false;
        } else {
            finish();
        }
    }
}
