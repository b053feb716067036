/*
 * Lists the devices recorded in one stored network scan and saves edits back to that scan. The
 * scan arrives through the constructor or the saved "scanResult" key, and onViewCreated parses its
 * deviceList JSON into DeviceInfo objects. It passes them to DeviceListAdapter together with this
 * dialog as the UpdateListener. When the adapter calls onUpdate, the current device list is turned
 * back into JSON, stored on the scan and written through the DAO.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.DeviceListAdapter;
import app.callback.UpdateListener;
import app.model.DeviceInfo;
import app.model.DeviceTestModel;
import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.DeviceTestDaoImpl;
import app.wifi.utils.WifiUtils;

import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoIsDevicesDialog extends DialogFragment implements UpdateListener {

    public View view;
    public RecyclerView devicesRecyclerView;
    public LinearLayoutManager layoutManager;
    public DeviceListAdapter deviceAdapter;
    /**
     * This is the list passed to the adapter's constructor, and it is what onUpdate turns back
     * into JSON.
     */
    public ArrayList<DeviceInfo> devices;

    /**
     * Must be non-null by onViewCreated; it is set by the constructor or restored in onCreate.
     */
    public DeviceTestModel scanResult;

    public WhoIsDevicesDialog() {
    }

    public WhoIsDevicesDialog(DeviceTestModel scanResult) {
        this.scanResult = scanResult;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.FullScreenDialogStyle;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // A dialog the system recreates gets its scan back from the saved state.
        if (savedInstanceState != null) {
            scanResult = (DeviceTestModel) savedInstanceState.getSerializable("scanResult");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("scanResult", scanResult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.who_is_devices_dialog_layout, container, false);
        return view;
    }

    @Override
    public void onUpdate() {
        String response = WifiUtils.getJsonStringFromList(devices);
        scanResult.deviceList = response;
        DeviceModelDao deviceDao = AppDatabase.getInstance(getContext()).deviceModelDao();
        ((DeviceTestDaoImpl) deviceDao).updateScan(scanResult);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        devicesRecyclerView = view.findViewById(R.id.devices_recycler_view);

        toolbar.setNavigationIcon(R.drawable.ic_action_back_icon);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        layoutManager = new LinearLayoutManager(getContext());
        devicesRecyclerView.setLayoutManager(layoutManager);

        // A fresh list is made for each view; entries are added in JSON array order.
        devices = new ArrayList<>();
        try {
            String json = scanResult.deviceList;
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each of the ten keys is required. getString throws on a missing key, which ends
                // parsing but keeps the devices already read.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String company = jsonObject.getString("device_company");
                String companyAddress = jsonObject.getString("device_company_address");
                String ip = jsonObject.getString("device_ip");
                String mac = jsonObject.getString("device_mac");
                String country = jsonObject.getString("device_country");
                String name = jsonObject.getString("device_name");
                String isKnown = jsonObject.getString("device_is_known");
                String isRouter = jsonObject.getString("device_is_router");
                String time = jsonObject.getString("device_time");
                String isMyPhone = jsonObject.getString("device_is_my_phone");
                DeviceInfo deviceInfo = new DeviceInfo();
                // The flags are stored as strings, and only an exact "true" sets one, so "True" or
                // "1" reads as false.
                deviceInfo.isKnown = isKnown.equals("true");
                deviceInfo.isRouter = isRouter.equals("true");
                deviceInfo.name = name;
                deviceInfo.companyName = company;
                deviceInfo.deviceCompanyAddress = companyAddress;
                deviceInfo.deviceMac = mac;
                deviceInfo.ip = ip;
                deviceInfo.country = country;
                deviceInfo.time = time;
                deviceInfo.isMyPhone = isMyPhone.equals("true");
                devices.add(deviceInfo);
            }
        } catch (Exception e) {
            WifiUtils.showError("WhoIsDevicesDialog", e, "Error in parsing json list");
        }

        // requireNonNull throws if the fragment has no activity when the adapter is built.
        deviceAdapter = new DeviceListAdapter(devices, getActivity(), Objects.requireNonNull(getActivity()).getSupportFragmentManager(), this, scanResult);
        devicesRecyclerView.setAdapter(deviceAdapter);
    }
}
