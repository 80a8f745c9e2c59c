/*
 * Lets the user bring up Bluetooth, pick and bond a printer, open a connection, then print receipt
 * lines built from a JSON preference. Pressing the scan button or label starts
 * StartBluetoothDeviceTask, which switches Bluetooth on and opens BTDiscovery; the chosen device's
 * details come back through onActivityResult into the static mhtDeviceInfo table. That table's
 * BOND value decides whether the pair or the connect button is shown. PairTask bonds the device,
 * ConnSocketTask connects through GlobalPool, and on success printAction wraps BluetoothComm's
 * shared streams in a Printer_GEN and runs EnterTextAsyc, which sends each line and reports the
 * last printer status as a toast.
 */
package com.renratra.pride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renratra.bluetooth.BluetoothComm;
import com.renratra.bluetooth.BluetoothPair;
import com.valleria.api.Printer_GEN;
import com.mibetec.collectionagent.R;
import com.mibetec.collectionagent.models.PrintList;
import com.mibetec.collectionagent.models.Utilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its static fields hold the adapter, selected device and device details, so they outlive a single
 * instance, and onCreate uses them to restore the device panel.
 */
public class AdvancedActPrint extends Activity{
    /**
     * Request code for BTDiscovery; onActivityResult matches it, as it does EXIT_ON_RETURN.
     */
    public static final byte REQUEST_DISCOVERY = 1;
    public static final byte REQUEST_ABOUT = 5;
    public static final int EXIT_ON_RETURN = 21;

    public final static String EXTRA_DEVICE_TYPE           = "android.bluetooth.device.extra.DEVICE_TYPE";

    private GlobalPool mGP                                 = null;

    private TextView mtvDeviceInfo                         = null;
    private TextView mtvServiceUUID                        = null;
    private LinearLayout mllDeviceCtrl                     = null;
    private Button btnPair                                 = null;
    private Button btnComm                                 = null;
    /**
     * Written by the bond-state receiver on the main thread and polled by PairTask's background
     * loop; volatile makes each write visible to that loop.
     */
    private volatile boolean mblBonded                     = false;

    private boolean blBleStatusBefore                      = false;

    /**
     * Status returned by EnterTextAsyc when a NullPointerException stops printing; it differs from
     * every printer code that onPostExecute maps to a message.
     */
    public static final int        DEVICE_NOTCONNECTED       = -100;
    /**
     * Shared by every caller of progressDialog; only the latest dialog is kept, and EnterTextAsyc
     * dismisses it.
     */
    public static ProgressDialog prgDialog;

    /**
     * Null when the device has no Bluetooth hardware, which onCreate checks before anything else.
     */
    public static BluetoothAdapter mBT                     = BluetoothAdapter.getDefaultAdapter();
    public static BluetoothDevice mBDevice                 = null;
    /**
     * Keys NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND, filled from the discovery result and
     * updated to bonded by PairTask.
     */
    private static final Hashtable<String, String> mhtDeviceInfo = new Hashtable<String, String>();
    public static boolean blResetBtnEnable                 = false;
    //Declaration
    private Button btnContinue;
    private EditText edtTo,edtSubject,edtMessage;
    private RadioGroup rgProtocol;
    private Printer_GEN Ptr;
    /**
     * First two characters of the serial read after connecting; addListenerOnButton uses it to
     * choose the protocol radio button.
     */
    private String sDevicetype;
    private RadioButton rbtnProtocol;

    ScaleAnimation scale;
    Dialog helpdialog;
    final Context context=this;
    public Dialog dlgRadioBtn;

    private ScrollView svScroll,svRadio;
    public Dialog dlgSupport;
    private String sTo, sSubject, sMessage;
    private Button btnScanbt;
    private TextView tvScanbt;

    /**
     * Binds the views, wires both scan controls to the same Bluetooth start task, and, when a
     * bonded-or-not device is already recorded in the static table, shows its details and the
     * matching pair or connect button.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        svScroll  = (ScrollView) findViewById(R.id.scroll);
        svRadio	  = (ScrollView) findViewById(R.id.redioscroll);
        // Check if the device supports Bluetooth
        if (mBT == null){
            Toast.makeText(this, "Bluetooth module not found", Toast.LENGTH_LONG).show();
            finish();
        }

        mtvDeviceInfo = (TextView) findViewById(R.id.actMain_tv_device_info);
        mllDeviceCtrl = (LinearLayout) findViewById(R.id.actMain_ll_device_ctrl);
        btnPair = (Button) findViewById(R.id.actMain_btn_pair);
        btnComm = (Button) findViewById(R.id.actMain_btn_conn);

        btnScanbt = (Button) findViewById(R.id.btnScanbt);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        btnScanbt.startAnimation(animation);

        mGP = (GlobalPool)getApplicationContext();

        // The button and the label below share one action: hide both scroll panels and start
        // Bluetooth, which then opens discovery.
        btnScanbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svScroll.setVisibility(View.GONE);
                svRadio.setVisibility(View.GONE);
                new StartBluetoothDeviceTask().execute("");
            }
        });

        tvScanbt = (TextView)findViewById(R.id.tvScanbt);

        tvScanbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svScroll.setVisibility(View.GONE);
                svRadio.setVisibility(View.GONE);
                new StartBluetoothDeviceTask().execute("");
            }
        });

        // Both the BOND entry and mBDevice must exist, so this block only runs once a device was
        // chosen earlier in the process.
        if( (mhtDeviceInfo.containsKey("BOND")) && (mBDevice != null) ) {
            mllDeviceCtrl.setVisibility(View.VISIBLE);
            svScroll.setVisibility(View.VISIBLE);
            // display the detail information of scan device
            AdvancedActPrint.this.dlgShowDeviceInfo();
            // A BOND value equal to the not-bonded resource string means the device must be paired
            // first; any other value rebuilds mBDevice from the stored MAC and offers connect.
            if (mhtDeviceInfo.get("BOND").equals(getString(R.string.actDiscovery_bond_nothing))) {
                btnPair.setVisibility(View.VISIBLE);
                btnComm.setVisibility(View.GONE);
            }
            else {
                mBDevice = mBT.getRemoteDevice(mhtDeviceInfo.get("MAC"));
                btnPair.setVisibility(View.GONE);
                btnComm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the device-info format string with the six table values in a fixed order; a missing
     * key passes null to the formatter.
     */
    private void dlgShowDeviceInfo() {
        mtvDeviceInfo.setText(String.format(getString(R.string.actMain_device_info),
                mhtDeviceInfo.get("NAME"),
                mhtDeviceInfo.get("MAC"),
                mhtDeviceInfo.get("COD"),
                mhtDeviceInfo.get("RSSI"),
                mhtDeviceInfo.get("DEVICE_TYPE"),
                mhtDeviceInfo.get("BOND")));
    }

    private void showServiceUUIDs() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mtvServiceUUID.setText(getString(R.string.actMain_msg_does_not_support_uuid_service));
        }
    }


    /**
     * Receives the device chosen in BTDiscovery, copies its extras into mhtDeviceInfo, and applies
     * the same pair-or-connect choice as onCreate.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        svScroll.setVisibility(View.VISIBLE);
        if (requestCode == REQUEST_DISCOVERY) {
            if (Activity.RESULT_OK == resultCode) {
                mllDeviceCtrl.setVisibility(View.VISIBLE);
                mhtDeviceInfo.put("NAME", data.getStringExtra("NAME"));
                mhtDeviceInfo.put("MAC", data.getStringExtra("MAC"));
                mhtDeviceInfo.put("COD", data.getStringExtra("COD"));
                mhtDeviceInfo.put("RSSI", data.getStringExtra("RSSI"));
                mhtDeviceInfo.put("DEVICE_TYPE",data.getStringExtra("DEVICE_TYPE"));
                mhtDeviceInfo.put("BOND", data.getStringExtra("BOND"));


                AdvancedActPrint.this.dlgShowDeviceInfo();
                // For example, with BOND set to the not-bonded string, only Pair is shown; with
                // any other value, mBDevice is set from MAC and only Connect is shown.
                if (mhtDeviceInfo.get("BOND").equals(getString(R.string.actDiscovery_bond_nothing))) {
                    btnPair.setVisibility(View.VISIBLE);
                    btnComm.setVisibility(View.GONE);
                }
                else {
                    mBDevice = mBT.getRemoteDevice(mhtDeviceInfo.get("MAC"));
                    btnPair.setVisibility(View.GONE);
                    btnComm.setVisibility(View.VISIBLE);
                }
            }
            else if (Activity.RESULT_CANCELED == resultCode) {
                // Cancelling discovery closes this screen as well, as does a result for
                // EXIT_ON_RETURN.
                AdvancedActPrint.this.finish();
            }
        }
        else if (requestCode == EXIT_ON_RETURN) {
            AdvancedActPrint.this.finish();
        }
    }

    /**
     * Pair is disabled until PairTask finishes; its failure path enables it again.
     */
    public void onClickBtnPair(View view)
    {
        new PairTask().execute(mhtDeviceInfo.get("MAC"));
        btnPair.setEnabled(false);
    }

    /**
     * Needs mBDevice, which is set only when the device is already bonded or after PairTask has
     * run.
     */
    public void onClickBtnConn(View view)
    {
        new ConnSocketTask().execute(mBDevice.getAddress());
    }

    /**
     * Asks for confirmation before closing; Yes drops the stream references shared through
     * BluetoothComm's static fields and then finishes.
     */
    public void dlgExit(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialogBuilder.setTitle(" Application");

        // Setting Dialog Message
        alertDialogBuilder.setMessage("Do you want to exit application");
        alertDialogBuilder.setCancelable(false);
        // On pressing Yes button
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                try {
                    BluetoothComm.mosOut = null;
                    BluetoothComm.misIn = null;
                } catch (NullPointerException npe) { }
                System.gc();
                finish();
            }
        });

        // on pressing cancel button
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds the printer object around the streams ConnSocketTask opened, then starts printing
     * even if construction failed.
     */
    public void printAction() {
        try {
            OutputStream mosOut = BluetoothComm.mosOut;
            InputStream misIn   = BluetoothComm.misIn;
            // If this throws, Ptr keeps its earlier value, possibly null, and EnterTextAsyc
            // reports the resulting NullPointerException as device not connected.
            Ptr = new Printer_GEN(BTDiscovery.impressSetUp, mosOut, misIn);

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        new EnterTextAsyc().execute(0);
    }

    /**
     * Sends each receipt line on a background thread behind the shared progress dialog and turns
     * the final status code into a toast.
     */
    public class EnterTextAsyc extends AsyncTask<Integer,Integer,Integer>
    {

        /**
         * Holds the status of the last operation; onPostExecute reads this field rather than its
         * argument, which carries the same value.
         */
        private int printResult;
        @Override
        protected void onPreExecute(){
            progressDialog(AdvancedActPrint.this.context,"Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... integers)
        {
            String sElemData="";
            try {

                // The "Print" preference must hold a JSON object whose
                // "ReceiptPrintFormatNewResult" value is a string containing a JSON array. Every
                // element needs "Checksumvalue", because getString throws when it is absent. An
                // empty preference fails to parse and lands in the generic catch, which gives -1,
                // "Printer failed".
                JSONObject mainobj = new JSONObject(Utilities.loadPref(AdvancedActPrint.this,"Print",""));
                JSONArray jsonArray = new JSONArray(mainobj.optString("ReceiptPrintFormatNewResult"));
                List<PrintList> printLists = new ArrayList<PrintList>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    PrintList obj = new PrintList();

                    // The first element is sent with font byte 0x02 and the rest with 0x01. Each
                    // element is printed on its own: flush the buffer, add one line, start
                    // printing. So printResult holds only the status of the last element printed.
                    if(i == 0)
                    {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        obj.setChecksumvalue(jsonObj.getString("Checksumvalue"));
                        printLists.add(obj);
                        Ptr.iFlushBuf();
                        // printLists.get(i) matches the element just added, since exactly one item
                        // is appended per iteration.
                        sElemData = printLists.get(i).getChecksumvalue();
                        int length = sElemData.length();
                        // A first line longer than 24 characters is padded to the next multiple of
                        // 24; a shorter one is centred in 24 columns. For "TOTAL" (5 characters)
                        // that gives 9 spaces each side, 23 characters in all.
                        if(length > 24)
                        {
                            sElemData = fixedStr(sElemData);
                        }else
                        {
                            sElemData = fixedCenterStr(sElemData,24);
                        }
                        // The header line goes out with font byte 0x02, and the following lines
                        // with 0x01.
                        Ptr.iAddData((byte)0x02,sElemData);
                        printResult = Ptr.iStartPrinting(1);

                    }else
                    {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        obj.setChecksumvalue(jsonObj.getString("Checksumvalue"));
                        printLists.add(obj);
                        Ptr.iFlushBuf();
                        // Body lines are only right-padded; for example a 30-character line
                        // becomes 48 characters with 18 trailing spaces.
                        sElemData = fixedStr(printLists.get(i).getChecksumvalue());
                        Ptr.iAddData((byte)0x01,sElemData);
                        printResult = Ptr.iStartPrinting(1);

                    }
                }
            } catch (NullPointerException npe) {
                // Returns at once; any element not yet sent is skipped.
                printResult = DEVICE_NOTCONNECTED;
                return printResult;
            }catch(Exception e)
            {
                // Parse errors, a missing Checksumvalue and other printer exceptions all end up as
                // -1, shown as "Printer failed".
                printResult = -1;
            }
            return printResult;
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            // Closes the dialog opened in onPreExecute through the static prgDialog.
            prgDialog.dismiss();
            // Only the listed codes produce a message; any other value closes the dialog silently.
            if(printResult == DEVICE_NOTCONNECTED){
                Toast.makeText(AdvancedActPrint.this, "Device not connected",Toast.LENGTH_LONG).show();
            }else if(printResult == 0){
                Toast.makeText(AdvancedActPrint.this, "Print Success",Toast.LENGTH_LONG).show();
            }else if(printResult == -3){
                Toast.makeText(AdvancedActPrint.this,"Printer platen is open",Toast.LENGTH_LONG).show();
            }else if(printResult == -2){
                Toast.makeText(AdvancedActPrint.this,"Printer paper is out",Toast.LENGTH_LONG).show();
            }else if(printResult == -7){
                Toast.makeText(AdvancedActPrint.this,"Printer improper voltage",Toast.LENGTH_LONG).show();
            }else if(printResult == -1){
                Toast.makeText(AdvancedActPrint.this,"Printer failed",Toast.LENGTH_LONG).show();
            }else if(printResult == -10){
                Toast.makeText(AdvancedActPrint.this,"Printer param error",Toast.LENGTH_LONG).show();
            }else if(printResult == -11){
                Toast.makeText(AdvancedActPrint.this,"No response from impress device",Toast.LENGTH_LONG).show();
            }else if(printResult == -51){
                Toast.makeText(AdvancedActPrint.this, "Library is in demo version",Toast.LENGTH_LONG).show();
            }else if(printResult == -53) {
                Toast.makeText(AdvancedActPrint.this,"Connected  device is not license authenticated.",Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(integer);
        }
    }

    /**
     * Creates a fresh indeterminate dialog that cannot be cancelled and stores it in prgDialog,
     * replacing any earlier reference.
     */
    public static void progressDialog(Context context,String message){
        prgDialog = new ProgressDialog(context);
        prgDialog.setMessage(message);

        prgDialog.setIndeterminate(true);
        prgDialog.setCancelable(false);
        prgDialog.show();
    }


    /**
     * Pads to the next 24-column boundary, up to 96: length 0 to 23 becomes 24, 24 to 47 becomes
     * 48, and so on. Strings of 96 characters or more are returned unchanged.
     */
    public String fixedStr(String str) {
        if(str.length() < 24)
        {
            return fixedStr(str,24);
        }else if(str.length() < 48)
        {
            return fixedStr(str,48);
        }else if(str.length() < 72)
        {
            return fixedStr(str,72);
        }else if(str.length() < 96)
        {
            return fixedStr(str,96);
        }
        return str;

    }

    /**
     * Appends spaces until the length reaches totallength; when str is already that long or
     * longer, the loop does not run and str is returned as is.
     */
    public String fixedStr(String str, int totallength) {
        String instr = str;
        int len = instr.length();
        int perLnLen = totallength;
        perLnLen = perLnLen - len;
        for(int i = 0 ; i < perLnLen ; i++ )
            instr += " ";
        return instr;

    }

    /**
     * Adds one space on each side per step, for half the shortfall rounded down, so an odd
     * shortfall leaves the result one column short. For example "ABC" with 24 gives 10 pairs, 23
     * characters.
     */
    public String fixedCenterStr(String str , int totallength){
        int perLnLen = totallength;
        int len = str.length();
        perLnLen = perLnLen - len;

        for (int i = 0; i < perLnLen/2; i++)
            str = " " + str + " ";

        return str;
    }

    /**
     * Prepends spaces so that str plus a field of pricelen characters fills totallength. For
     * example, a 10-character str, 24 total and 6 for the price gives 8 leading spaces and an
     * 18-character result.
     */
    public String fixedStrRightAligned(String str , int totallength , int pricelen){
        int perLnLen = totallength;
        int len = str.length();

        perLnLen = perLnLen - len - pricelen;
        for(int i = 0 ; i < perLnLen ; i++ )
            str = " " + str;
        return str;

    }


    /**
     * Looks up the protocol radio group and locks it to the protocol matching sDevicetype, then
     * attaches listeners to the group and the continue button.
     */
    public void addListenerOnButton()
    {
        try
        {
            rgProtocol   = (RadioGroup)findViewById(R.id.radiogrp);
            btnContinue  = (Button)findViewById(R.id.btnDisplay);

            RadioButton radioesc = (RadioButton)findViewById(R.id.radioesc);
            RadioButton radioproto = (RadioButton)findViewById(R.id.radioprotocol);

            // PRDE or PE selects and enables the escape option and disables the other; PRDG or PG
            // does the reverse. Any other value leaves both as laid out.
            if(sDevicetype.equals("PRDE") || sDevicetype.equals("PE"))
            {
                radioesc.setClickable(true);
                radioesc.setFocusable(true);
                radioesc.setEnabled(true);
                radioesc.setChecked(true);

                radioproto.setClickable(false);
                radioproto.setFocusable(false);
                radioproto.setEnabled(false);
                radioproto.setChecked(false);

            }else  if(sDevicetype.equals("PRDG") || sDevicetype.equals("PG"))
            {
                radioproto.setClickable(true);
                radioproto.setFocusable(true);
                radioproto.setEnabled(true);
                radioproto.setChecked(true);

                radioesc.setClickable(false);
                radioesc.setFocusable(false);
                radioesc.setEnabled(false);
                radioesc.setChecked(false);

            }



        }catch(Exception e)
        {
            // Reached when sDevicetype is null, such as when the serial could not be read after
            // connecting.
            dlgShow("Serial Number not loaded into Pride device. Please select the Protocol Manually");
        }




        rgProtocol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }


    public void dlgShow(String sMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(sMsg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }


//.........................Connect device class...................................
        private class ConnSocketTask extends AsyncTask<String, String, Integer> {
            /**
             * Opens the socket through GlobalPool.createConn with the MAC in param[0]; on success
             * it reads the device type and starts printing, otherwise it shows a failure toast.
             */
            private static final int CONN_FAIL = 1;
            private static final int CONN_SUCCESS = 2;
            private ProgressDialog mpd = null;

            @Override
            public void onPreExecute() {
                mpd = new ProgressDialog(AdvancedActPrint.this);
                mpd.setMessage(getString(R.string.actMain_msg_device_connecting));
                mpd.setCancelable(false);
                mpd.setCanceledOnTouchOutside(false);
                mpd.show();
            }

            @Override
            protected Integer doInBackground(String... param) {
                // param[0] -> BT mac address
                if (mGP.createConn(param[0])) {
                    return CONN_SUCCESS;
                }
                return CONN_FAIL;
            }

            @Override
            public void onPostExecute(Integer result) {
                mpd.dismiss();
                if (CONN_SUCCESS == result.intValue()) {
                    btnComm.setVisibility(View.GONE);
                    dlgShow("BT Connection Established Successfully");
                    try {
                        // The serial is read over the streams that createConn placed in
                        // BluetoothComm. A null result or one shorter than two characters is
                        // swallowed, leaving sDevicetype unchanged.
                        sDevicetype    = BTDiscovery.impressSetUp.sGetDevSerNo(BluetoothComm.mosOut,BluetoothComm.misIn);
                        Log.e("Setup ","DEVICE TYPE.........>"+sDevicetype);
                        sDevicetype    = sDevicetype.substring(0, 2);
                        Log.e("Setup ","DEVICE TYPE.........>"+sDevicetype);

                    }catch (NullPointerException ex) {

                    }catch (IndexOutOfBoundsException ex) {

                    }
                    // Printing starts right after the connection, whether or not the device type
                    // was read.
                    printAction();
                }
                else {
                    Toast.makeText(AdvancedActPrint.this, getString(R.string.actMain_msg_device_connect_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }

    // start paring device
    private final BroadcastReceiver _mPairingRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for both the pairing-request and bond-state actions, but only a
            // bond-state change updates mblBonded.
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Any state other than bonded, including bonding in progress, clears the flag, so
                // PairTask keeps waiting.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    mblBonded = true;
                }
                else {
                    mblBonded = false;
                }
            }
        }
    };

    /**
     * Registers the bond receiver, asks for a bond, and waits up to the timeout for the receiver
     * to report it; the result decides between showing Connect and removing the bond.
     */
    private class PairTask extends AsyncTask<String, String, Integer> {
        private static final int RET_BOND_OK            = 0;
        private static final int RET_BOND_FAIL          = 1;
        /**
         * Milliseconds; the wait loop checks every 150 ms, so at most 100 checks.
         */
        private static final int iTIMEOUT               = 15000;

        @Override
        public void onPreExecute() {
            Toast.makeText(AdvancedActPrint.this, getString(R.string.actMain_msg_bluetooth_Bonding), Toast.LENGTH_SHORT).show();
            // The same receiver is registered with two filters; the single unregisterReceiver call
            // in onPostExecute removes both registrations.
            registerReceiver(_mPairingRequest, new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST"));
            registerReceiver(_mPairingRequest, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }

        @Override
        protected Integer doInBackground(String... param) {
            // param[0] -> BT mac address
            try {
                mBDevice = mBT.getRemoteDevice(param[0]);
                // Reset before createBond so that a bond-state broadcast arriving at once still
                // ends the wait.
                mblBonded = false;
                BluetoothPair.createBond(mBDevice);

                // iTimer still above zero after the loop means the receiver reported a bond before
                // the time ran out.
                int iTimer = iTIMEOUT;
                while ((mblBonded == false) && (iTimer > 0)) {
                    SystemClock.sleep(150);
                    iTimer = iTimer - 150;
                }

                if (iTimer > 0) Log.e("Application", "create Bond failed! RET_BOND_OK ");
                else Log.e("Application", "create Bond failed! RET_BOND_FAIL ");

                return (iTimer > 0) ? RET_BOND_OK : RET_BOND_FAIL;

            }
            catch (Exception e) {
                Log.d(getString(com.example.admin.printtst.R.string.app_name), "create Bond failed!");
                e.printStackTrace();
            }
            return RET_BOND_FAIL;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Unregistering here matches the registration in onPreExecute, so each PairTask run
            // must reach onPostExecute once.
            unregisterReceiver(_mPairingRequest);
            if (RET_BOND_OK == result.intValue()) {
                Toast.makeText(AdvancedActPrint.this, getString(R.string.actMain_msg_bluetooth_Bond_Success), Toast.LENGTH_SHORT).show();
                btnPair.setVisibility(View.GONE);
                btnComm.setVisibility(View.VISIBLE);
                // Stores the bonded label so that onCreate and later checks treat this device as
                // ready to connect.
                mhtDeviceInfo.put("BOND", getString(R.string.actDiscovery_bond_bonded));
                AdvancedActPrint.this.dlgShowDeviceInfo();
                AdvancedActPrint.this.showServiceUUIDs();
            }
            else {
                Toast.makeText(AdvancedActPrint.this, getString(R.string.actMain_msg_bluetooth_Bond_fail), Toast.LENGTH_LONG).show();
                try {
                    // The partial bond is removed before Pair is enabled again; an exception from
                    // removal is only logged.
                    BluetoothPair.removeBond(mBDevice);
                }
                catch (Exception e) {
                    Log.d(getString(com.example.admin.printtst.R.string.app_name), "removeBond failed!");
                    e.printStackTrace();
                }
                btnPair.setEnabled(true);

                // After a failed bond, a connection attempt is still started to the same device.
                new ConnSocketTask().execute(mBDevice.getAddress());
            }
        }
    }

    /**
     * Switches Bluetooth on if needed, waiting up to miWATI_TIME seconds, then opens BTDiscovery
     * or offers to disable Bluetooth and close.
     */
    private class StartBluetoothDeviceTask extends AsyncTask<String, String, Integer> {
        private static final int RET_BULETOOTH_IS_START       = 1;
        private static final int RET_BLUETOOTH_START_FAIL     = 4;
        /**
         * Seconds; multiplied by 1000 and used up in miSLEEP_TIME steps, so at most 100 checks of
         * 150 ms.
         */
        private static final int miWATI_TIME                  = 15;
        private static final int miSLEEP_TIME                 = 150;
        private ProgressDialog mpd                            = null;

        @Override
        public void onPreExecute() {
            mpd = new ProgressDialog(AdvancedActPrint.this);
            mpd.setMessage(getString(R.string.actDiscovery_msg_starting_device));
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();
            // back up the status of Bluetooth device
            blBleStatusBefore = mBT.isEnabled();
        }

        @Override
        protected Integer doInBackground(String... param) {
            // An adapter that is already on skips the wait and counts as started.
            if (!mBT.isEnabled()) {
                mBT.enable();
                // wait Bluetooth is started
                int iTimer = miWATI_TIME * 1000;
                // The timer is reduced before sleeping, so the loop ends after 15000 ms even if
                // the adapter never reports on.
                while ((iTimer > 0) && (!mBT.isEnabled())) {
                    iTimer = iTimer - miSLEEP_TIME;
                    SystemClock.sleep(miSLEEP_TIME);
                }
                // Fails only when the time is used up and the adapter is still off; enabling
                // during the last sleep still counts as started.
                if (iTimer <= 0 && !mBT.isEnabled()) return RET_BLUETOOTH_START_FAIL;
            }
            return RET_BULETOOTH_IS_START;
        }

        @Override
        public void onPostExecute(Integer result) {
            if( mpd.isShowing() ) mpd.dismiss();

            if (RET_BLUETOOTH_START_FAIL == result.intValue()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedActPrint.this);
                builder.setTitle(getString(R.string.dialog_title_sys_err));
                builder.setMessage(getString(R.string.actDiscovery_msg_start_bluetooth_fail));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Disables Bluetooth after a failed start, then closes this screen.
                        mBT.disable();
                        AdvancedActPrint.this.finish();
                    }
                });
                builder.create().show();
            }
            else if (RET_BULETOOTH_IS_START == result.intValue()) {
                // The device chosen there comes back through onActivityResult with
                // REQUEST_DISCOVERY.
                Intent intent = new Intent(AdvancedActPrint.this, BTDiscovery.class);
                startActivityForResult(intent, REQUEST_DISCOVERY);
            }
        }
    }

}
