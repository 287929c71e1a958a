/*
 * Serves as the launch gate. If a network is connected it starts Home and finishes itself, so Back
 * does not return here; otherwise it shows an error dialog and stays open.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import pelnetia.learntodrawtattoo.utilities.ConnectivityReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConnectivityReceiver.isConnected()) {
            startActivity(new Intent(MainActivity.this, Home.class));
            finish();
        } else
            showNetworkError(MainActivity.this);
    }

    /**
     * Static, so any screen can show the same dialog with its own Context, and the null listener
     * makes OK simply dismiss it.
     */
    public static void showNetworkError(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please connect to the internet and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
