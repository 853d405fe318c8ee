package co.lorlevan.skiplino.branch.tv.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.lorlevan.skiplino.branch.tv.R;

import app.device.DeviceAuth;
import app.date.PreferenceStore;
import app.websocket.WebSocketClient;
import app.display.model.DisplayConfig;
import app.network.PingMonitor;

import java.util.Calendar;

/**
 * Views are looked up once in onCreate. After that, screen content changes only through the
 * listeners attached there.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Held as fields so the anonymous listeners can reach them. networkLayer is shown and hidden
     * by focus changes on networkSettingButton.
     */
    Button networkSettingButton, infoButton, resetButton, refreshButton;
    LinearLayout networkLayer;
    TextView companyText, branchText, appVersionText, copyrightText, envText;
    Button exitButton, appSettingsButton;

    /**
     * Clicks on the network button since the environment label was last revealed or focus last
     * left the button. Both the click and focus listeners share it.
     */
    int tapCount = 0;

    /**
     * Every findViewById below depends on the layout set just before it, so setContentView must
     * stay first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_settings);

        companyText = findViewById(R.id.Company);
        branchText = findViewById(R.id.Branch);
        appVersionText = findViewById(R.id.AppVersion);
        copyrightText = findViewById(R.id.copy);
        envText = findViewById(R.id.EnvText);

        networkLayer = findViewById(R.id.network_layer);

        // These are final locals so the ping callbacks created in the focus listener can capture
        // them.
        final TextView serverConnectionText = findViewById(R.id.server_connection);
        final TextView networkNameText = findViewById(R.id.network_name);
        final TextView ipAddressText = findViewById(R.id.ip_addr);
        final TextView signalStrengthText = findViewById(R.id.WifiSignalstrength);
        final ProgressBar progressBar = findViewById(R.id.progress);
        final TextView linkSpeedText = findViewById(R.id.linkSpeed);

        final TextView envLabel = findViewById(R.id.Env);

        // A null pairing, company or branch throws when dereferenced. The throw lands in the
        // catch, which hides both labels together instead of showing one of them.
        try {
            DisplayConfig tv = DeviceAuth.getPair(this);
            companyText.setText(tv.getCompany().getName());
            branchText.setText(tv.getBranch().getName());
        } catch (Exception ex) {
            companyText.setVisibility(View.GONE);
            branchText.setVisibility(View.GONE);
        }

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionText.setText("App Version: " + version);
            copyrightText.setText("Copyright ©" + Calendar.getInstance().get(Calendar.YEAR));
        } catch (Exception ex) {
            appVersionText.setVisibility(View.GONE);
            copyrightText.setVisibility(View.GONE);
            ex.printStackTrace();
        }

        exitButton = findViewById(R.id.exit);
        appSettingsButton = findViewById(R.id.app_settings);

        networkSettingButton = findViewById(R.id.network_setting);
        infoButton = findViewById(R.id.info);
        resetButton = findViewById(R.id.reset_secreen);
        refreshButton = findViewById(R.id.refresh);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this task's activities beneath this one as well.
                // System.exit(0) then ends the whole process.
                finishAffinity();
                System.exit(0);
            }
        });

        appSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-details screen for this package, addressed by a "package"
                // URI built from getPackageName.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        networkSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from 0, clicks one to ten raise tapCount to 10. The eleventh click sees
                // 10, shows the environment label and resets the count. Losing focus also resets
                // it, so all eleven clicks must land while the button keeps focus.
                if (tapCount >= 10) {
                    envLabel.setVisibility(View.VISIBLE);
                    tapCount = 0;
                } else {
                    tapCount++;
                }
            }
        });

        networkSettingButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On each gain of focus a new PingMonitor is created, given a listener and
                // started. Each callback posts its work to the main looper, because views may only
                // be changed on the UI thread.
                if (hasFocus) {
                    networkLayer.setVisibility(View.VISIBLE);
                    PingMonitor pingMonitor = new PingMonitor();
                    pingMonitor.setListener(new PingMonitor.PingListener() {
                        @Override
                        public void onPingFailed() {
                            // Wi-Fi details are filled only when the supplicant state is
                            // COMPLETED. The status text "Fail" and hiding the spinner happen
                            // either way.
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {

                                        networkNameText.setText(wifiInfo.getSSID());
                                        int numberOfLevels = 5;
                                        // calculateSignalLevel maps the RSSI onto 0..4 for five
                                        // levels, and adding one gives 1..5. For example, an API
                                        // level of 0 becomes 1 and shows "Very weak", while 4
                                        // becomes 5 and shows "Best".
                                        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels) + 1;
                                        if (level == 5) {
                                            signalStrengthText.setText("Best");
                                        } else if (level == 4) {
                                            signalStrengthText.setText("Very Good");
                                        } else if (level == 3) {
                                            signalStrengthText.setText("Good");
                                        } else if (level == 2) {
                                            signalStrengthText.setText("Low");
                                        } else if (level == 1) {
                                            signalStrengthText.setText("Very weak");
                                        } else {
                                            signalStrengthText.setText("no signal");
                                        }


                                        linkSpeedText.setText(wifiInfo.getLinkSpeed() + " Mbps");

                                        // formatIpAddress turns the int address held by WifiInfo
                                        // into dotted-decimal text.
                                        String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                                        ipAddressText.setText(ip);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    serverConnectionText.setText("Fail");
                                    progressBar.setVisibility(View.GONE);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }

                        @Override
                        public void onStopped() {
                            // Shows the same Wi-Fi readout as onPingFailed, except that the link
                            // speed line is not written, and ends with the status "Finish".
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                        networkNameText.setText(wifiInfo.getSSID());
                                        int numberOfLevels = 5;
                                        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels) + 1;
                                        if (level == 5) {
                                            signalStrengthText.setText("Best");
                                        } else if (level == 4) {
                                            signalStrengthText.setText("Very Good");
                                        } else if (level == 3) {
                                            signalStrengthText.setText("Good");
                                        } else if (level == 2) {
                                            signalStrengthText.setText("Low");
                                        } else if (level == 1) {
                                            signalStrengthText.setText("Very weak");
                                        } else {
                                            signalStrengthText.setText("no signal");
                                        }

                                        String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                                        ipAddressText.setText(ip);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    serverConnectionText.setText("Finish");
                                    progressBar.setVisibility(View.GONE);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }

                        @Override
                        public void onPingSuccess() {
                            // Shows the same Wi-Fi readout including link speed, and ends with the
                            // status "OK".
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                        networkNameText.setText(wifiInfo.getSSID());
                                        int numberOfLevels = 5;
                                        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels) + 1;
                                        if (level == 5) {
                                            signalStrengthText.setText("Best");
                                        } else if (level == 4) {
                                            signalStrengthText.setText("Very Good");
                                        } else if (level == 3) {
                                            signalStrengthText.setText("Good");
                                        } else if (level == 2) {
                                            signalStrengthText.setText("Low");
                                        } else if (level == 1) {
                                            signalStrengthText.setText("Very weak");
                                        } else {
                                            signalStrengthText.setText("no signal");
                                        }

                                        linkSpeedText.setText(wifiInfo.getLinkSpeed() + " Mbps");

                                        String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                                        ipAddressText.setText(ip);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    serverConnectionText.setText("OK");
                                    progressBar.setVisibility(View.GONE);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    });
                    pingMonitor.startMonitoring("connectivity.example", 2000L);
                } else {
                    // Leaving the button hides the network panel and clears the click count toward
                    // the hidden label.
                    networkLayer.setVisibility(View.GONE);
                    tapCount = 0;
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the app: PreSplashActivity is launched in a new task, this activity
                // finishes, and the process exits with status 0.
                Intent i = new Intent(SettingsActivity.this, PreSplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                Runtime.getRuntime().exit(0);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the shared socket client to connect, then leaves this screen through
                // onBackPressed.
                WebSocketClient.getInstance().connect();
                onBackPressed();
            }
        });

        // A stored "env" value is made visible in envText. With none stored, the label keeps its
        // layout visibility.
        if (PreferenceStore.getString(SettingsActivity.this, "env") != null) {
            envText.setVisibility(View.VISIBLE);
            envText.setText(PreferenceStore.getString(SettingsActivity.this, "env"));
        }

        envLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built before the dialog so the item listener can reuse it for the
                // restart.
                final Intent i = new Intent(SettingsActivity.this, PreSplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle("Choose an environment");

                builder.setItems(new String[]{"Default", "Staging"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 removes the stored env and item 1 stores "Staging". Either choice
                        // then restarts the app with the new preference in place. Any other index
                        // returns without restarting.
                        switch (which) {
                            case 0:
                                PreferenceStore.removeString(SettingsActivity.this, "env");
                                break;
                            case 1:
                                PreferenceStore.putString(SettingsActivity.this, "env", "Staging");
                                break;
                            default:
                                return;
                        }
                        startActivity(i);
                        finish();
                        Runtime.getRuntime().exit(0);
                    }
                });
                builder.create().show();
            }
        });
    }
}
