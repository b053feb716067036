/*
 * Offers to open the app's store listing for a rating, or to close for later. The rate button
 * stores "ratePref" as "1" in the default shared preferences before trying the market link, so the
 * flag is saved even when no app can open it; both buttons close the dialog.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;

import app.wifi.utils.WifiUtils;

public class RateDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.rate_dialog_layout, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.btn_rate).setOnClickListener(v -> {

            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("ratePref", "1").apply();
            // The market link is built from the running application's own package name.
            String url = "market://details?id=" + getActivity().getApplication().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // When no installed app handles market links, the error is reported and the dialog
                // still closes on the next line.
                WifiUtils.showError("RateDialog", e, "No app handles market links");
            }
            dismiss();

        });

        view.findViewById(R.id.btn_later).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
