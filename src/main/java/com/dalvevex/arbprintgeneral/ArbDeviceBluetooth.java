/*
 * Shows a dialog listing the bonded Bluetooth devices and reports the address the user taps
 * through the OnSetDevice callback. The constructor builds and shows the dialog at once, fills the
 * paired list, and registers mReceiver for device-found and discovery-finished broadcasts;
 * dismissing the dialog unregisters it. A tap on a row cancels discovery, cuts the address from
 * the end of the row text, passes it to setCurrentDevice and closes the dialog. Found devices that
 * are not bonded go into mNewDevicesArrayAdapter. Exceptions in the constructor, click handler and
 * receiver are swallowed without any report.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

public class ArbDeviceBluetooth
{
    public interface OnSetDevice
    {
        public void onSetDevice(String sDevice);
    }
    /**
     * Set this through setOnSetDevice promptly, since the dialog is already showing when the
     * constructor returns. While it is null, a selected address is dropped, yet the dialog still
     * closes.
     */
    public OnSetDevice mOnSetDevice;
    public void setOnSetDevice(OnSetDevice onSetDevice){
        mOnSetDevice=onSetDevice;
    }
    public void setCurrentDevice(String sDevice){
        if(mOnSetDevice!=null)
        {
            mOnSetDevice.onSetDevice(sDevice);
        }
    }

    public ArbDeviceBluetooth(AppCompatActivity a)
    {
        try {
            act = a;
            dialog = new Dialog(a);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_device_list);
            dialog.show();

            mPairedDevicesArrayAdapter = new ArrayAdapter<String>(act, R.layout.arb_device_name);
            mNewDevicesArrayAdapter = new ArrayAdapter<String>(act, R.layout.arb_device_name);

            ListView pairedListView = (ListView) dialog.findViewById(R.id.paired_devices);
            pairedListView.setAdapter(mPairedDevicesArrayAdapter);
            // mDeviceClickListener and mReceiver are field initializers, which Java runs before
            // the constructor body even though they are declared below it, so neither is null
            // here.
            pairedListView.setOnItemClickListener(mDeviceClickListener);

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            act.registerReceiver(mReceiver, filter);
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            act.registerReceiver(mReceiver, filter);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Both filters were registered with the same receiver, and a single
                    // unregisterReceiver call removes all of its registrations.
                    act.unregisterReceiver(mReceiver);
                }
            });

            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            // Each row is the name, a newline and the address, the format the click handler cuts
            // the address from. With no bonded devices, a placeholder row is added instead.
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else {
                mPairedDevicesArrayAdapter.add(act.getResources().getText(R.string.none_paired).toString());
            }
        }
        catch (Exception ex)
        {
        }
    }

    private Dialog dialog;
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private AppCompatActivity act;

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3)
        {
            try {
                // Discovery is stopped on every tap, including taps on placeholder rows.
                mBtAdapter.cancelDiscovery();

                String info = ((TextView) v).getText().toString();

                String noDevices = act.getResources().getText(R.string.none_paired).toString();
                String noDevices2 = act.getResources().getText(R.string.none_found).toString();
                Log.i("tag", info);
                // The placeholder rows carry no address, so tapping them neither reports a device
                // nor closes the dialog.
                if (!info.equals(noDevices) && !info.equals(noDevices2)) {
                    // The MAC address is the last 17 characters of the entry
                    String address = info.substring(info.length() - 17);

                    setCurrentDevice(address);
                    dialog.dismiss();
                }
            }
            catch (Exception ex)
            {

            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bonded devices already appear in the paired list, so only devices that are
                    // not bonded are added here.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // When discovery ends, the activity's progress indicator and title are reset,
                    // and a placeholder row is added if nothing new was found.
                    act.setProgressBarIndeterminateVisibility(false);
                    act.setTitle(R.string.select_device);
                    if (mNewDevicesArrayAdapter.getCount() == 0) {
                        String noDevices = act.getResources().getText(R.string.none_found).toString();
                        mNewDevicesArrayAdapter.add(noDevices);
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
    };
}
