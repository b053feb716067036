/*
 * Discovers the devices on the current Wi-Fi subnet, looks up each one's vendor over the network,
 * lists them, and saves each finished scan to a local database. onViewCreated gathers this phone's
 * MAC, local IP, gateway and SSID and wires the buttons; startScan then runs DeviceScanTask, whose
 * per-device callback builds a DeviceInfo and creates a vendor request whose answer or error goes
 * to parseDeviceInfo or onInfoError. Those add the device to the shared devices list, which backs
 * both the adapter and the counter. When discovery ends, the task waits for the lookups to catch
 * up and calls scanFinished, which stores the scan; onUpdate later rewrites the newest stored
 * scan's device list.
 */
package app.devicescan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.DeviceListAdapter;
import app.callback.UpdateListener;
import app.speedtest.database.DeviceModelDao;
import app.speedtest.database.DeviceTestDaoImpl;
import app.dialogs.DiscoveryHistoryDialog;
import app.model.DeviceInfo;
import app.model.DeviceTestModel;
import app.network.DeviceInfoRequest;
import app.wifi.utils.WifiUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;
import com.stealthcopter.networktools.SubnetDevices;
import com.stealthcopter.networktools.subnet.Device;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Passed as this to DeviceListAdapter in onViewCreated, so it can serve as that adapter's
 * UpdateListener.
 */
public class WhoIsFragment extends Fragment implements UpdateListener {
    public View rootView;
    public PulsatorLayout pulsator;
    /**
     * Set true by a button press before startScan and back to false in scanFinished; the refresh
     * button ignores presses while it is true.
     */
    public boolean scanning = false;
    public AppCompatTextView devices_counter, wifi_name;
    public RecyclerView who_is_recycler;
    public LinearLayoutManager layoutManager;
    /**
     * Shared result list: filled by parseDeviceInfo and addUnknownDevice, and read by the counter,
     * the adapter and the JSON written to the database. It is created in onViewCreated and cleared
     * by startScan.
     */
    public ArrayList<DeviceInfo> devices;
    public DeviceListAdapter adapter;
    /**
     * This phone's wlan0 hardware address as upper-case hex pairs joined by colons, or empty when
     * it cannot be read; used when discovery reports a device without a MAC.
     */
    public String macAddress;
    /**
     * This phone's internal IP from WifiUtils.ipInfo, or empty; it fills in a missing device IP
     * and marks the phone's own entry.
     */
    public String localIp;
    /**
     * Gateway address in dotted form from the DHCP info, or empty when there is none; an empty
     * value makes no device count as the router.
     */
    public String gatewayIp;
    public DhcpInfo dhcpInfo;
    public WifiManager wifiManager;
    public String ssid;
    /**
     * Row built by the latest scanFinished; null until a scan finishes, and onUpdate does nothing
     * while it is null.
     */
    public DeviceTestModel scanRecord;
    public DeviceModelDao deviceModelDao;
    public WifiInfo wifiInfo;
    /**
     * Counts vendor answers that reached parseDeviceInfo; scanFinished sets it back to zero.
     */
    public int pendingLookups;

    public WhoIsFragment() {
        // Required empty public constructor
    }

    /**
     * Handles one device's vendor answer. An empty body or the text null lists the device as
     * unknown; otherwise each of the three fields comes from its JSON key, or gets the not-found
     * text when the key is absent. A parse failure also falls back to an unknown entry, so a bad
     * answer still lists its device.
     */
    public void parseDeviceInfo(final DeviceInfo deviceInfo, String response) {
        pendingLookups++;
        try {
            if(response.isEmpty() || response.equals("null")) {
                addUnknownDevice(deviceInfo);
                updateCounter();
            } else {
                JSONObject apiResponse = new JSONObject(response);

                if (apiResponse.has("companyName")) {
                    deviceInfo.companyName = apiResponse.getString("companyName");
                } else {
                    deviceInfo.companyName = getString(R.string.not_found);
                }
                if (apiResponse.has("companyAddress")) {
                    deviceInfo.deviceCompanyAddress = apiResponse.getString("companyAddress");
                } else {
                    deviceInfo.deviceCompanyAddress = getString(R.string.not_found);
                }
                if (apiResponse.has("countryCode")) {
                    String countryCode = apiResponse.getString("countryCode");
                    // Turns the region code into its name in the default locale, e.g. "DE" becomes
                    // "Germany" on an English device.
                    deviceInfo.country = new Locale("", countryCode).getDisplayCountry();
                } else {
                    deviceInfo.country = getString(R.string.not_found);
                }
                // Unlike addUnknownDevice, this branch appends directly instead of posting the
                // change to the UI thread.
                devices.add(deviceInfo);
                adapter.setDeviceModelArrayList(devices);
                updateCounter();
            }

        } catch (Exception e) {
            WifiUtils.showError("WhoIsFragment", e, "Error in parsing device json");
            addUnknownDevice(deviceInfo);
            updateCounter();
        }
    }

    /**
     * Marks company, address and country as not found and appends the device on the UI thread.
     * With no activity, getActivity returns null, the exception is caught and the device is not
     * listed.
     */
    public final void addUnknownDevice(DeviceInfo deviceInfo) {
        try {
            deviceInfo.companyName = getString(R.string.not_found);
            deviceInfo.deviceCompanyAddress = getString(R.string.not_found);
            deviceInfo.country = getString(R.string.not_found);
            getActivity().runOnUiThread(() -> {
                devices.add(deviceInfo);
                adapter.setDeviceModelArrayList(devices);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts discovery and resets the screen for a new run: empties the list, sets the counter to
     * 0, hides the start and history buttons, and shows the list, header and linear progress bar.
     * Both button handlers set scanning before calling it.
     */
    public final void startScan() {
        new DeviceScanTask().execute();
        pulsator.start();
        devices.clear();
        adapter.setDeviceModelArrayList(devices);
        rootView.findViewById(R.id.start_scan_btn).setVisibility(View.GONE);
        who_is_recycler.setVisibility(View.VISIBLE);
        devices_counter.setText(String.valueOf(devices.size()));
        rootView.findViewById(R.id.upper_relative).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.database_fab).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_linear).setVisibility(View.VISIBLE);
    }

    /**
     * Posts the current list size to the counter view; does nothing once detached, and a missing
     * activity is caught rather than thrown.
     */
    public final void updateCounter() {
        if(!isDetached()) {
            try {
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                    devices_counter.setText(String.valueOf(devices.size()));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background task for subnet discovery; as an inner class it reaches the fragment's fields
     * directly, which is what the lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeviceScanTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // Scans from this phone's address; onDeviceFound is called for each host found and
                // onFinished once with all of them.
                SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
                    @Override
                    public void onDeviceFound(final Device device) {
                        final DeviceInfo deviceInfo = new DeviceInfo();
                        // A device without an IP is shown with this phone's IP, and one without a
                        // MAC with this phone's MAC, with the not-found text when those are empty
                        // too.
                        if (device.ip == null) {
                            deviceInfo.ip = localIp.isEmpty() ? getString(R.string.not_found) : localIp;
                        } else {
                            deviceInfo.ip = device.ip.isEmpty() ? getString(R.string.not_found) : device.ip;
                        }
                        if (device.mac == null || device.mac.isEmpty()) {
                            if (macAddress.isEmpty()) {
                                deviceInfo.deviceMac = getString(R.string.not_found);
                            } else {
                                deviceInfo.deviceMac = macAddress;
                            }
                        } else {
                            deviceInfo.deviceMac = device.mac;
                        }
                        if (device.hostname == null || device.hostname.isEmpty()) {
                            deviceInfo.name = getString(R.string.not_found);
                        } else {
                            deviceInfo.name = device.hostname;
                        }
                        deviceInfo.time = String.valueOf(device.time);
                        // A device is the router when its IP equals the gateway, and known when it
                        // is either the router or this phone.
                        deviceInfo.isRouter = !gatewayIp.isEmpty() && gatewayIp.equals(device.ip);
                        deviceInfo.isMyPhone = localIp.equals(device.ip);
                        deviceInfo.isKnown = deviceInfo.isMyPhone || (!gatewayIp.isEmpty() && gatewayIp.equals(device.ip));

                        // Hides the linear progress bar once the first device arrives; once the
                        // bar is gone, later devices skip the post.
                        if (rootView.findViewById(R.id.progress_linear).getVisibility() == View.VISIBLE) {
                            try {
                                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                                    rootView.findViewById(R.id.progress_linear).setVisibility(View.GONE);

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Getting Vendor Name of Found Devices
                        HashMap<String, String> parms = new HashMap<>();
                        String oui = "";
                        try {
                            // The oui is the first three colon-separated groups, so
                            // "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC". With no usable MAC, or fewer
                            // than three groups (the index error is caught), it stays empty and is
                            // still sent.
                            if(!isDetached() && deviceInfo.deviceMac != null && !deviceInfo.deviceMac.equals(getString(R.string.not_found))) {
                                String[] macParts = deviceInfo.deviceMac.split(":");
                                oui = macParts[0] + ":" + macParts[1] + ":" + macParts[2];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parms.put("api", "YOUR_API_KEY");
                        parms.put("oui", oui);
                        // Creates the vendor lookup as a POST carrying the api and oui fields; the
                        // answer goes to parseDeviceInfo and a failure to onInfoError, both for
                        // this DeviceInfo.
                        new DeviceInfoRequest(getContext(), Request.Method.POST, "https://devices.example/MacJsonController/getDeviceInfo", parms, response -> parseDeviceInfo(deviceInfo, response), error -> onInfoError(deviceInfo, error));
                    }

                    @Override
                    public void onFinished(ArrayList<Device> devicesFound) {
                        // Each device is listed when its vendor lookup answers or fails; wait for
                        // all of them, no longer than a lookup with its one retry may take.
                        try {
                            // Polls every 50 ms, adding 50 to waited each pass, so the cap is
                            // reached after 3 × DEFAULT_TIMEOUT_MS / 50 passes; it stops sooner
                            // once the list holds as many entries as discovery found.
                            for (int waited = 0; devices.size() < devicesFound.size() && waited < 3 * DefaultRetryPolicy.DEFAULT_TIMEOUT_MS; waited += 50) {
                                Thread.sleep(50);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // An interrupt ends the wait early, but the scan is still finished and
                        // saved.
                        scanFinished(WhoIsFragment.this);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * On a failed lookup the device is still listed, as unknown, so the list size that onFinished
     * waits on still grows.
     */
    public void onInfoError(DeviceInfo deviceInfo, VolleyError error) {
        WifiUtils.showError("WhoIsFragment", error, "Error in getting information from server");
        addUnknownDevice(deviceInfo);
        updateCounter();
    }

    /**
     * Static, so the finish callback passes the fragment in. On the UI thread it stops the
     * progress views and pulsator, clears scanning and pendingLookups, builds a DeviceTestModel
     * from the SSID, the devices as JSON, the time, ISP, link speed and count, hands it to the
     * adapter, inserts it and shows a toast. Nothing happens once detached.
     */
    public static void scanFinished(WhoIsFragment fragment) {
        if(!fragment.isDetached()) {
            try {
                fragment.getActivity().runOnUiThread(() -> {
                    fragment.pendingLookups = 0;
                    fragment.rootView.findViewById(R.id.progress_linear).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.database_fab).setVisibility(View.VISIBLE);
                    fragment.pulsator.stop();
                    fragment.scanning = false;
                    if (!fragment.isDetached()) {
                        fragment.scanRecord = new DeviceTestModel();
                        Calendar calendar = Calendar.getInstance();
                        // Full weekday and month names, day of month, year and 12-hour time with
                        // AM/PM, in the default locale.
                        SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a");
                        String date = simpleDate.format(calendar.getTime());
                        fragment.scanRecord.ssid = fragment.ssid;
                        // The device list is stored as one JSON string.
                        String jsonDevices = WifiUtils.getJsonStringFromList(fragment.devices);
                        fragment.scanRecord.deviceList = jsonDevices;
                        fragment.scanRecord.time = date;
                        // An unknown ISP is stored as an empty string, not null.
                        fragment.scanRecord.isp = WifiUtils.ipInfo == null || WifiUtils.ipInfo.getIsp() == null ? "" : WifiUtils.ipInfo.getIsp();
                        // wifiInfo is only set in onViewCreated when Wi-Fi was connected.
                        fragment.scanRecord.linkSpeed = String.valueOf(fragment.wifiInfo.getLinkSpeed());
                        fragment.scanRecord.deviceCounter = fragment.devices.size();
                        fragment.adapter.deviceTestModel = fragment.scanRecord;
                        // Store the finished scan in a single transaction
                        DeviceTestDaoImpl daoImpl = (DeviceTestDaoImpl) fragment.deviceModelDao;
                        // Fails if called inside a suspending transaction; the insert is committed
                        // only when setTransactionSuccessful runs before endTransaction, so an
                        // exception from insert rolls it back. The cast requires deviceModelDao to
                        // be a DeviceTestDaoImpl.
                        daoImpl.database.assertNotSuspendingTransaction();
                        daoImpl.database.beginTransaction();
                        try {
                            daoImpl.insertionAdapter.insert(fragment.scanRecord);
                            daoImpl.database.setTransactionSuccessful();
                        } finally {
                            daoImpl.database.endTransaction();
                        }
                    }
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.scan_finished), Toast.LENGTH_LONG).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        wifiManager = ((WifiManager) Objects.requireNonNull(getActivity()).getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        dhcpInfo = wifiManager.getDhcpInfo();
        deviceModelDao = AppDatabase.getInstance(getContext()).deviceModelDao();
        macAddress = "";
        try {
            // Finds wlan0 and formats its address: each byte becomes two upper-case hex digits and
            // a colon, and the last colon is dropped, so six bytes give "AA:BB:CC:DD:EE:FF". An
            // interface with no address is passed over; any error leaves macAddress empty.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if(intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac!=null) {
                        StringBuilder buf = new StringBuilder();
                        for (byte aMac : mac) {
                            buf.append(String.format("%02X:", aMac));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        macAddress = buf.toString();
                        break;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Without Wi-Fi the warning is shown and the start button hidden, and wifiInfo and ssid
        // stay null.
        if (WifiUtils.isConnectedWifi(getContext())) {
            wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            view.findViewById(R.id.no_wifi_connection).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.no_wifi_connection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.start_scan_btn).setVisibility(View.GONE);
        }
        pulsator = view.findViewById(R.id.progress_animation);
        devices_counter = view.findViewById(R.id.devices_counter);
        wifi_name = view.findViewById(R.id.wifi_name);


        // Four pulse circles with a 1000 ms cycle; it pulses from view creation until scanFinished
        // stops it.
        pulsator.setCount(4);
        pulsator.setDuration(1000);
        pulsator.start();
        wifi_name.setText(ssid);
        if(dhcpInfo!=null) {
            gatewayIp = String.valueOf(dhcpInfo.gateway);
            // The int is read with its lowest byte as the first octet, so 0x0101A8C0 gives
            // 192.168.1.1.
            gatewayIp = (Integer.valueOf(gatewayIp) & 0xFF) + "." +
                    ((Integer.valueOf(gatewayIp) >> 8 ) & 0xFF) + "." +
                    ((Integer.valueOf(gatewayIp) >> 16 ) & 0xFF) + "." +
                    (Integer.valueOf(gatewayIp) >> 24 & 0xFF);
            WifiUtils.lastHost = gatewayIp;
        } else {
            gatewayIp = "";
        }

        who_is_recycler = view.findViewById(R.id.who_is_recycler);
        layoutManager = new LinearLayoutManager(getContext());
        devices = new ArrayList<>();
        // scanRecord is still null when the adapter is made on first creation; scanFinished later
        // gives the adapter the saved record directly.
        adapter = new DeviceListAdapter(devices, getActivity(), Objects.requireNonNull(getActivity()).getSupportFragmentManager(), this, scanRecord);

        who_is_recycler.setLayoutManager(layoutManager);
        who_is_recycler.setAdapter(adapter);

        // The start button checks only Wi-Fi, while refresh checks only scanning; both set
        // scanning before startScan.
        view.findViewById(R.id.start_scan_btn).setOnClickListener(v -> {
            if(WifiUtils.isConnectedWifi(getContext())) {
                scanning = true;
                startScan();
            }
        });

        view.findViewById(R.id.refresh_fab).setOnClickListener(v -> {
            if(!scanning) {
                scanning = true;
                startScan();
            }
        });

        view.findViewById(R.id.database_fab).setOnClickListener(v -> {
            new DiscoveryHistoryDialog().show(getFragmentManager(), "");
        });

        // Read last in setup; stays empty when WifiUtils has no IP info, and then no device is
        // matched as this phone.
        if(WifiUtils.ipInfo != null)
            localIp = WifiUtils.ipInfo.getInternalIP();
        else
            localIp = "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because the scan callbacks and scanFinished look views up through it.
        rootView = inflater.inflate(R.layout.fragment_who_is, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rewrites the device list of the newest stored scan, found by highest id, with the current
     * list. Runs only after a scan has produced scanRecord, and not once detached.
     */
    @Override
    public void onUpdate() {
        if(!isDetached()) {
            if (scanRecord != null) {
                DeviceTestDaoImpl daoImpl = (DeviceTestDaoImpl) deviceModelDao;
                DeviceTestModel lastScan = null;
                // Load the most recent scan
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DeviceTestModel ORDER BY id DESC LIMIT 1", 0);
                daoImpl.database.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(daoImpl.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int deviceListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_list");
                    int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                    int deviceCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_counter");
                    int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
                    int linkSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link_speed");
                    int ispIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
                    int isSelectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
                    // An empty table leaves lastScan null.
                    if (cursor.moveToFirst()) {
                        lastScan = new DeviceTestModel();
                        lastScan.id = cursor.getInt(idIndex);
                        lastScan.deviceList = cursor.getString(deviceListIndex);
                        lastScan.time = cursor.getString(timeIndex);
                        lastScan.deviceCounter = cursor.getInt(deviceCounterIndex);
                        lastScan.ssid = cursor.getString(ssidIndex);
                        lastScan.linkSpeed = cursor.getString(linkSpeedIndex);
                        lastScan.isp = cursor.getString(ispIndex);
                        lastScan.selected = cursor.getInt(isSelectedIndex) != 0;
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                // With every stored scan deleted there is no row left to rewrite.
                if (lastScan != null) {
                    lastScan.deviceList = WifiUtils.getJsonStringFromList(devices);
                    daoImpl.updateScan(lastScan);
                }
            } else
                Log.e("Device test model", "is null");
        }
    }
}
