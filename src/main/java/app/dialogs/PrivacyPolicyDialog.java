/*
 * Asks the user to accept or decline the privacy policy. Accepting stores "privacyPolicyPref" as
 * "1" in the default shared preferences, then asks the callbacks to show the rating dialog and the
 * scan screen; declining finishes the host activity, and the link text opens the policy page.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;

import app.callback.MainScreenCallbacks;

@SuppressLint("ValidFragment")
public class PrivacyPolicyDialog extends DialogFragment {

    public MainScreenCallbacks callbacks;

    /**
     * Used when the system recreates the dialog; onCreate then takes callbacks from the host
     * activity.
     */
    public PrivacyPolicyDialog() {
    }

    public PrivacyPolicyDialog(MainScreenCallbacks callbacks){
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        // A dialog the system recreates takes its callbacks from the host activity.
        if (callbacks == null) {
            // The host activity must implement MainScreenCallbacks or this cast throws.
            callbacks = (MainScreenCallbacks) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.policy_dialog_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.btn_policy_accept).setOnClickListener(v -> {

            // The flag is stored as the string "1" before the callbacks run, so it is saved even
            // if a callback fails.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("privacyPolicyPref", "1").apply();
            callbacks.showRateDialog();
            callbacks.canShowScanFragment();
            dismiss();
        });

        view.findViewById(R.id.btn_policy_cancel).setOnClickListener(v -> {

            getActivity().finish();
            dismiss();
        });

        view.findViewById(R.id.text_privacy_link).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor-lookup.example/WifiSpeedPolicy"))));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
