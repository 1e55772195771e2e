/*
 * Shows a device's recorded voice clips and sends recording commands to the device. onCreate picks
 * the device from the intent or from saved settings and requests the first page of clips.
 * Depending on the device model, it also reveals the matching recording buttons and fetches the
 * device's current recording settings. Every server call goes through HttpRequest with a type
 * constant, and its reply comes back to onResponse, which routes on that type to fill voiceList,
 * store settings or show a toast. While the screen is resumed, a background thread asks every 5
 * seconds for clips newer than latestVoiceId, and the Handler fields move that work and later
 * toasts onto the main thread.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.audio.MListView;
import com.yw.audio.VoiceListAdapter;
import com.yw.audio.VoiceRecord;
import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;
import com.yw.views.MessageToast;
import com.yw.views.OptionsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for every button and as the response listener for every
 * request, so both callbacks dispatch on the view id and the request type respectively.
 */
public class Audio extends Activity implements View.OnClickListener, HttpRequest.ResponseListener {

    /**
     * Loaded once in onCreate; its model number decides which buttons appear, which command the
     * command button sends and which reply toasts are shown.
     */
    DeviceSetting device;
    /**
     * These button fields are only looked up in the onCreate branches for the models that use
     * them, so they stay null for other models; showManualTapeDialog checks manualTapeButton for
     * that.
     */
    Button commandButton;
    Button voxContinuedButton;
    Button audio1MinuteButton;
    Button manualTapeButton;
    Button autoTapeButton;
    Button voxButton;
    /**
     * Shared by deleteVoice and deleteAllVoices; any open dialog is cancelled before a new one
     * replaces it.
     */
    ConfirmDialog confirmDialog;

    private Activity activity;
    private MListView listView;
    private VoiceListAdapter adapter;
    /**
     * Held oldest first: paging replies insert at index 0 and polled clips are appended, so the
     * newest clip sits at the bottom, where loads scroll to. The adapter was given this same list,
     * so notifyDataSetChanged shows edits made to it.
     */
    private List<VoiceRecord> voiceList = new ArrayList<VoiceRecord>();
    /**
     * -1 means the first list reply has not arrived yet, and loadNewVoice does nothing until it
     * changes. It then becomes the first clip id of the first non-empty page, or 0 when the server
     * reports no clips, and afterwards follows each polled clip.
     */
    private int latestVoiceId = -1;
    private Thread pollThread = null;// 轮询线程
    /**
     * Starts at 1 and grows by one on every pull-to-refresh, so each refresh asks for the next
     * older page of 30.
     */
    private int pageNo = 1;
    /**
     * Set during a pull-to-refresh so that the list reply stops the refresh animation and keeps
     * the scroll position instead of jumping to the bottom.
     */
    private boolean refreshing = false;

    /**
     * Holds the long-press menu so that a second long press cancels the previous one.
     */
    OptionsDialog optionsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio);

        activity = this;
        // -1 marks an absent extra, which falls back to the device last selected in Settings.
        deviceId = getIntent().getIntExtra("DeviceID", -1);

        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }

        // The model tests below and all click handlers read this device's model.
        device = new DeviceDao().getDevice(deviceId);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_command).setOnClickListener(this);
        findViewById(R.id.btn_vox_continued).setOnClickListener(this);
        findViewById(R.id.btn_vox).setOnClickListener(this);
        findViewById(R.id.btn_audio_1_minute).setOnClickListener(this);
        findViewById(R.id.btn_manual_tape).setOnClickListener(this);
        findViewById(R.id.btn_auto_tape).setOnClickListener(this);

        // The request is sent before listView and adapter are assigned below; onResponse uses
        // both, so its reply has to be delivered after onCreate finishes these lines.
        loadVoiceList();

        listView = (MListView) findViewById(R.id.listview);
        adapter = new VoiceListAdapter(this, voiceList);
        listView.setAdapter(adapter);

        // Scrolls to the last row, where the newest clip sits.
        listView.setSelection(listView.getCount() - 1);
        listView.setOnRefreshListener(new MListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page numbers only go up; the reply prepends the older page above the rows
                // already shown.
                pageNo++;

                loadVoiceList();

                refreshing = true;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions run one ahead of voiceList indexes, so position 1 selects
                // voiceList index 0; the delete and share actions both read selectedIndex.
                selectedIndex = position - 1;

                showOptionsDialog();

                return false;
            }
        });

        // Models 700 and 702 swap the command button for the continued-recording and one-minute
        // buttons. Each branch that shows settings-driven controls also loads the device settings.
        // For other models, amrSetting, autoTapeState and voxState stay empty, so their dialogs
        // start on the first spinner item.
        if (device.getModel() == 700 || device.getModel() == 702) {
            commandButton = (Button) findViewById(R.id.btn_command);
            voxContinuedButton = (Button) findViewById(R.id.btn_vox_continued);
            audio1MinuteButton = (Button) findViewById(R.id.btn_audio_1_minute);

            commandButton.setVisibility(View.GONE);
            voxContinuedButton.setVisibility(View.VISIBLE);
            audio1MinuteButton.setVisibility(View.VISIBLE);

            loadDeviceSettings();
        } else if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 87 || device.getModel() == 82 || device.getModel() == 88) {
            commandButton = (Button) findViewById(R.id.btn_command);
            commandButton.setVisibility(View.GONE);
            manualTapeButton = (Button) findViewById(R.id.btn_manual_tape);
            autoTapeButton = (Button) findViewById(R.id.btn_auto_tape);

            findViewById(R.id.ll_ma_tape).setVisibility(View.VISIBLE);

            // For models 87 and 82 only the retitled manual recording button remains, and its
            // dialog then uses that button text as its title.
            if (device.getModel() == 87 || device.getModel() == 82) {
                manualTapeButton.setText(R.string.audio);
                autoTapeButton.setVisibility(View.GONE);
            }

            loadDeviceSettings();
        } else if (device.getModel() == 165 || device.getModel() == 168) {
            voxButton = (Button) findViewById(R.id.btn_vox);
            voxButton.setVisibility(View.VISIBLE);

            loadDeviceSettings();
        }
    }

    /**
     * Index into voiceList of the long-pressed clip, or -1 after a successful single delete.
     * deleteVoice's reply removes the item at this index, so it has to stay unchanged until that
     * reply arrives.
     */
    int selectedIndex;

    /**
     * Offers delete, share and cancel for the clip at selectedIndex.
     */
    void showOptionsDialog() {

        if (optionsDialog != null) {
            optionsDialog.cancel();
        }
        optionsDialog = new OptionsDialog(activity, R.string.notice);
        optionsDialog.show();

        // The button texts and listeners are set after show(), on buttons the dialog exposes as
        // fields.
        optionsDialog.firstButton.setText(R.string.del_this_audio);
        optionsDialog.secondButton.setText(R.string.share_audio_url);
        optionsDialog.thirdButton.setText(R.string.cancel);
        optionsDialog.firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optionsDialog.cancel();
                deleteVoice();
            }

        });

        optionsDialog.secondButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optionsDialog.cancel();

                // Fills the share template by replacing its $$, ## and @@ placeholders with the
                // device name, the clip time and the clip path, then hands the text to a system
                // chooser.
                String shareContent = getString(R.string.share_audio_url_title).replace("$$", device.getDeviceName());
                shareContent = shareContent.replace("##", voiceList.get(selectedIndex).getCreateTime());
                shareContent = shareContent.replace("@@", voiceList.get(selectedIndex).getPath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");// 分享的文本内容
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                startActivity(Intent.createChooser(intent, getString(R.string.share_tracking_description)));
            }

        });

        optionsDialog.thirdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optionsDialog.cancel();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                deleteAllVoices();
                break;
            case R.id.btn_command:
                // The command sent depends on the model. 164 confirms, then sends YSJSOUND. 21
                // lets the user pick a duration for BSJSOUND. 700 and 702 send K5CONTROL 01 at
                // once. 82 to 88 confirm, then send N1REC with 1,1. Every other model confirms,
                // then sends REC with no parameter.
                if (device.getModel() == 164) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.long_audio)
                            .setMessage(R.string.Are_you_sure_to_send_the_command)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendCommand("YSJSOUND", "");
                                }
                            });
                    builder.create();
                    builder.show();
                } else if (device.getModel() == 21) {
                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    final Spinner spinner = new Spinner(this);
                    String[] array = new String[]{"15秒", "30秒"};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
                    spinner.setAdapter(adapter);
                    layout.addView(spinner);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("录音秒数")
                            .setView(layout)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Spinner index 0 sends 15; any other index sends 30.
                                    switch (spinner.getSelectedItemPosition()) {
                                        case 0:
                                            sendCommand("BSJSOUND", "15");
                                            break;
                                        default:
                                            sendCommand("BSJSOUND", "30");
                                            break;
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                } else if (device.getModel() == 700 || device.getModel() == 702) {
                    sendCommand("K5CONTROL", "01");
                } else if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 87 || device.getModel() == 82 || device.getModel() == 88) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.long_audio)
                            .setMessage(R.string.Are_you_sure_to_send_the_command)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendCommand("N1REC", "1,1");
                                }
                            });
                    builder.create();
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.long_audio)
                            .setMessage(R.string.Are_you_sure_to_send_the_command)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendCommand("REC", "");
                                }
                            });
                    builder.create();
                    builder.show();
                }
                break;
            // Switch for continued voice-activated recording, kept in amrSetting as two
            // comma-separated fields.
            case R.id.btn_vox_continued: {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 0);
                String[] array = new String[]{getResources().getString(R.string.close), getResources().getString(R.string.open)};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
                final Spinner spinner = new Spinner(this);
                spinner.setAdapter(adapter);
                // Preselects from the second field: "03,02" gives 2 and selects open, while
                // "03,00" gives 0 and selects closed. An empty setting, or one without a comma,
                // leaves closed selected.
                if (!TextUtils.isEmpty(amrSetting) && amrSetting.contains(",")) {
                    spinner.setSelection(Integer.valueOf(amrSetting.split(",")[1]) == 0 ? 0 : 1);
                }
                layout.addView(spinner);

                TextView textView = new TextView(this);
                textView.setText(R.string.PS_no_card);
                layout.addView(textView);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.vox_continued)
                        .setView(layout)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closed sends 03,00 and open sends 03,02. Storing the value in
                                // amrSetting first means reopening the dialog shows the choice
                                // without waiting for a settings reload.
                                String param = "03,00";
                                switch (spinner.getSelectedItemPosition()) {
                                    case 0:
                                        param = "03,00";
                                        break;
                                    case 1:
                                        param = "03,02";
                                        break;
                                }
                                amrSetting = param;
                                sendCommand("K5SETAMR", param);
                            }
                        });
                builder.create();
                builder.show();
            }
            break;
            // Asks for confirmation, then sends the same K5CONTROL 01 command that the command
            // button sends for models 700 and 702.
            case R.id.btn_audio_1_minute: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.audio_1_minute)
                        .setMessage(getString(R.string.Are_you_sure_to_send_the_command) + "\n" + getString(R.string.PS_no_card))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCommand("K5CONTROL", "01");
                            }
                        });
                builder.create();
                builder.show();
            }
            break;
            case R.id.btn_manual_tape: {
                showManualTapeDialog();
            }
            break;
            case R.id.btn_auto_tape: {
                showAutoTapeDialog();
            }
            break;
            case R.id.btn_vox: {
                showVoxDialog();
            }
            break;
        }
    }

    /**
     * Lets the user pick a manual recording length of 1 to 5 minutes and sends it as N1REC with
     * the parameter "1,minutes".
     */
    void showManualTapeDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 0);
        String[] array = new String[]{"1" + getString(R.string.minute), "2" + getString(R.string.minute), "3" + getString(R.string.minute),
                "4" + getString(R.string.minute), "5" + getString(R.string.minute)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        if (!TextUtils.isEmpty(amrSetting) && amrSetting.contains(",")) {
            // The minute count sits in the second field of amrSetting; subtracting one gives the
            // spinner index, clamped at 0. For example, "1,3" selects index 2 and "1,0" selects
            // index 0.
            spinner.setSelection(Math.max(Integer.valueOf(amrSetting.split(",")[1]) - 1, 0));
        }
        layout.addView(spinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(manualTapeButton != null ? manualTapeButton.getText().toString() : getString(R.string.manual_tape))
                .setView(layout)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 4 becomes "1,5"; the value is kept in amrSetting so the next
                        // opening preselects it.
                        amrSetting = "1," + String.valueOf(spinner.getSelectedItemPosition() + 1);
                        sendCommand("N1REC", amrSetting);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Toggles automatic recording. autoTapeState holds "1" for on and "0" for off; anything else,
     * including the empty default, preselects off.
     */
    void showAutoTapeDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 0);
        String[] array = new String[]{getString(R.string.close), getString(R.string.open)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        spinner.setSelection(autoTapeState.equals("1") ? 1 : 0);
        layout.addView(spinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.auto_tape)
                .setView(layout)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner index doubles as the value sent, so close sends N1SKLY 0 and
                        // open sends N1SKLY 1; the reply handler treats 0 specially.
                        autoTapeState = String.valueOf(spinner.getSelectedItemPosition());
                        sendCommand("N1SKLY", autoTapeState);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Same toggle pattern as automatic recording, but the state is stored in voxState and sent as
     * SKREC.
     */
    void showVoxDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 0);
        String[] array = new String[]{getString(R.string.close), getString(R.string.open)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        spinner.setSelection(voxState.equals("1") ? 1 : 0);
        layout.addView(spinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vox)
                .setView(layout)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        voxState = String.valueOf(spinner.getSelectedItemPosition());
                        sendCommand("SKREC", voxState);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * 终端配置参数
     */
    String amrSetting = "";
    /**
     * Current automatic recording and voice-activated switches. They are filled from the N1SKLY
     * and SKREC keys of the settings reply and overwritten by the dialogs when the user confirms;
     * both start empty, which reads as off.
     */
    String autoTapeState = "";
    String voxState = "";

    /**
     * Set once in onCreate and sent with every device request.
     */
    private int deviceId;

    /**
     * Requests the device's stored command settings; the reply fills amrSetting, autoTapeState and
     * voxState. Unlike the voice-list calls, it passes an explicit service URL.
     */
    private void loadDeviceSettings() {
        String url = "http://service.example:8080/openapiv3.asmx";
        HttpRequest request = new HttpRequest(this, url, TYPE_GET_SETTINGS, true, "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Fetches page pageNo of the clip list at 30 clips per page; the reply is handled under
     * TYPE_VOICE_LIST.
     */
    private void loadVoiceList() {
        HttpRequest request = new HttpRequest(this, TYPE_VOICE_LIST, false, "GetVoiceList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        params.put("PageNo", pageNo);
        params.put("PageCount", 30);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Called every 5 seconds by the poll thread through pollHandler. It passes latestVoiceId, the
     * newest id known, and every clip in the reply is appended to the bottom.
     */
    private void loadNewVoice() {
        // Skips polling until the first list reply has set latestVoiceId, so new clips are never
        // appended before the initial page is in place.
        if (latestVoiceId == -1) {
            return;
        }
        HttpRequest request = new HttpRequest(this, TYPE_VOICE_NEW, false, "GetVoiceNew");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        params.put("VoiceId", latestVoiceId);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * The last command sent; the send-command reply reads these to choose its toast.
     */
    String commandType;
    String commandParam;

    /**
     * Records the command in the fields above before sending, because the reply carries only a
     * result code. Every device command goes through here with an empty SN and model 0.
     */
    private void sendCommand(String commandType, String commandParam) {
        this.commandType = commandType;
        this.commandParam = commandParam;
        String url = "http://service.example:8080/openapiv3.asmx";
        HttpRequest request = new HttpRequest(this, url, TYPE_SEND_COMMAND, true, "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", deviceId);
        params.put("CommandType", commandType);
        params.put("Model", 0);
        params.put("Paramter", commandParam);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Confirms, then deletes the clip at selectedIndex on the server; the list item is removed
     * only when the reply's Code is 1.
     */
    private void deleteVoice() {
        if (confirmDialog != null) {
            confirmDialog.cancel();
        }
        confirmDialog = new ConfirmDialog(activity, R.string.sure_to_delete);
        confirmDialog.show();

        confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                HttpRequest request = new HttpRequest(Audio.this, TYPE_DELETE_VOICE, true, "DelDeviceVoice");
                HashMap<String, Object> params = new HashMap<String, Object>();
                // selectedIndex has to still point at the long-pressed clip here and when the
                // reply arrives.
                params.put("VoiceID", voiceList.get(selectedIndex).getVoiceId());
                request.setResponseListener(Audio.this);
                request.execute(params);
            }
        });
    }

    /**
     * Confirms, then asks the server to delete every clip of this device, sending the saved login
     * name, password and login mode with the device id. The local list is cleared only on Code 1.
     */
    private void deleteAllVoices() {
        if (confirmDialog != null) {
            confirmDialog.cancel();
        }
        confirmDialog = new ConfirmDialog(activity, R.string.sure_del_all);
        confirmDialog.show();

        confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                HttpRequest request = new HttpRequest(activity, TYPE_DELETE_ALL, true, "DeleteAllDeviceVoice");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("loginName", Settings.getInstance().getString("LoginName"));
                params.put("password", Settings.getInstance().getString("LoginPwd"));
                params.put("loginType", Settings.getInstance().getInt("LoginMode"));
                params.put("deviceID", deviceId);
                request.setResponseListener(Audio.this);
                request.execute(params);
            }
        });
    }

    /**
     * Request types passed to HttpRequest and handed back to onResponse, which routes each reply
     * by them; each value has to stay distinct.
     */
    private final int TYPE_VOICE_LIST = 0;
    private final int TYPE_VOICE_NEW = 2;
    private final int TYPE_SEND_COMMAND = 5;
    private final int TYPE_CHECK_RESPONSE = 4;
    private final int TYPE_DELETE_VOICE = 6;
    private final int TYPE_GET_SETTINGS = 7;
    private final int TYPE_DELETE_ALL = 8;

    @Override
    public void onResponse(String url, int type, String data) {
        try {

            if (type == TYPE_VOICE_LIST) {
                // State 0 carries clips in arr; state 2002 means there are none.
                JSONObject root = new JSONObject(data);
                int state = root.getInt("state");
                if (state == 0) {
                    JSONArray array = root.getJSONArray("arr");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        VoiceRecord voice = new VoiceRecord();
                        voice.setVoiceId(obj.getString("VoiceId"));
                        // The list is empty only before the first clip of the first non-empty page
                        // is added, so latestVoiceId ends as that page's first id. For example,
                        // arr ids 50, 49, 48 give latestVoiceId 50 and a list of 48, 49, 50.
                        if (voiceList.size() == 0) {
                            latestVoiceId = Integer.parseInt(voice.getVoiceId());// 只有列表是空时才更新
                        }
                        voice.setPath(obj.getString("Path"));
                        voice.setCreateTime(obj.getString("CreateTime"));
                        voice.setLength(obj.getString("Length"));
                        if (obj.has("AmrType")) {
                            voice.setAmrType(obj.getString("AmrType"));
                        }
                        // Source "1" clears the source flag; any other value sets it.
                        if (obj.getString("Source").equals("1")) {
                            voice.setSourceFlag(false);
                        } else {
                            voice.setSourceFlag(true);
                        }
                        if (voiceList.size() == 0) {
                            latestVoiceId = Integer.parseInt(voice.getVoiceId());// 只有列表是空时才更新
                        }
                        // Inserting each clip at the front reverses the array, so a later page
                        // such as 47, 46 ends up above the rows already shown, giving 46, 47, 48,
                        // 49, 50.
                        voiceList.add(0, voice);
                    }
                    adapter.notifyDataSetChanged();

                    // A refresh keeps the user near the old top rows, while a normal load jumps to
                    // the newest clip.
                    if (refreshing) {
                        listView.stopRefresh();
                        refreshing = false;
                    } else {
                        listView.setSelection(listView.getCount() - 1);
                    }
                } else if (state == 2002) {
                    Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
                    if (refreshing) {
                        listView.stopRefresh();
                        refreshing = false;
                    }
                    // With no clips, 0 replaces -1 so polling can start asking for clips newer
                    // than 0.
                    if (latestVoiceId == -1) {
                        latestVoiceId = 0;
                    }
                }
            } else if (type == TYPE_VOICE_NEW) {
                // Polled clips are appended in array order and latestVoiceId follows each one,
                // ending at the last element's id: arr 51, 52 appends both and sets it to 52.
                JSONObject root = new JSONObject(data);
                int state = root.getInt("state");
                if (state == 0) {
                    JSONArray array = root.getJSONArray("arr");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        VoiceRecord voice = new VoiceRecord();
                        voice.setVoiceId(obj.getString("VoiceId"));
                        voice.setPath(obj.getString("Path"));
                        voice.setCreateTime(obj.getString("CreateTime"));
                        voice.setLength(obj.getString("Length"));
                        if (obj.has("AmrType")) {
                            voice.setAmrType(obj.getString("AmrType"));
                        }
                        if (obj.getString("Source").equals("1")) {
                            voice.setSourceFlag(false);
                        } else {
                            voice.setSourceFlag(true);
                        }
                        latestVoiceId = Integer.parseInt(voice.getVoiceId());
                        voiceList.add(voice);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);
                }
            } else if (type == TYPE_SEND_COMMAND) {
                // The send reply is a bare code rather than JSON; -1 to -4 report a nonexistent
                // device, an offline device, a failed send and an invalid command.
                if (data.equals("-1")) {
                    Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
                } else if (data.equals("-2")) {
                    Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                } else if (data.equals("-3")) {
                    Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                } else if (data.equals("-4")) {
                    Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
                } else if (data.equals("-5")) {
                    if (commandType.equals("N1SKLY") && commandParam.equals("0")) {
                        Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                    } else {
                        toastHandler.sendEmptyMessage(R.string.record_success);
                    }
                } else if (data.equals("-6")) {
                    if (device.getModel() == 700 || device.getModel() == 150 || device.getModel() == 151) {
                        Toast.makeText(this, R.string.PS_noremainder_tape, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.record_success, Toast.LENGTH_LONG).show();
                }
            } else if (type == TYPE_CHECK_RESPONSE) {
                // Checks whether the device has answered the command; isResponse 0 means it has
                // not answered yet.
                JSONObject root = new JSONObject(data);
                int state = root.getInt("state");
                if (state == 0) {
                    int isResponse = root.getInt("isResponse");
                    if (isResponse == 0) {// 未收到终端的回应
                        // Allows up to 3 retries, each after blocking the calling thread for 5
                        // seconds. retryCount goes 0, 1, 2, 3, and the fourth unanswered reply
                        // gives up with a timeout toast.
                        if (retryCount < 3) {
                            retryCount++;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            responseHandler.sendEmptyMessage(0);
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            toastHandler.sendEmptyMessage(R.string.commandsendtimeout);
                        }
                    } else {
                        // An answer stops any timer, shows the success toast and reloads the
                        // device settings so the dialogs reflect what the device now holds.
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        toastHandler.sendEmptyMessage(R.string.record_success);
                        loadDeviceSettings();// 更新终端自动录音设置
                    }
                } else if (state == 2002) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    toastHandler.sendEmptyMessage(R.string.no_result);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    toastHandler.sendEmptyMessage(R.string.getdataerror);
                }

            } else if (type == TYPE_DELETE_VOICE) {
                // Code 1 removes the item at selectedIndex; any other code keeps it and shows a
                // failure message.
                if (new JSONObject(data).getInt("Code") == 1) {
                    voiceList.remove(selectedIndex);
                    selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    MessageToast.makeText(R.string.del_fail).show();
                }
            } else if (type == TYPE_GET_SETTINGS) {
                JSONObject root = new JSONObject(data);
                int state = root.getInt("state");
                // Only keys present in the reply overwrite the stored values; absent keys keep
                // what the dialogs last set.
                if (state == 0) {
                    if (root.has("K5SETAMR")) {
                        amrSetting = root.getString("K5SETAMR");
                    }
                    if (root.has("N1SKLY")) {
                        autoTapeState = root.getString("N1SKLY");
                    }
                    if (root.has("SKREC")) {
                        voxState = root.getString("SKREC");
                    }
                }
            } else if (type == TYPE_DELETE_ALL) {
                JSONObject root = new JSONObject(data);
                if (root.getInt("Code") == 1) {
                    // Clears the shared list the adapter shows. latestVoiceId is left as it was,
                    // so polling continues from the previous newest id.
                    voiceList.clear();
                    adapter.notifyDataSetChanged();
                    MessageToast.makeText(R.string.delete_success).show();
                } else {
                    MessageToast.makeText(R.string.del_fail).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelled and purged in each final branch of the response check; every use checks it for
     * null first.
     */
    Timer timer;

    // 发送命令后轮询返回结果的次数
    private int retryCount;
    /**
     * The command id that responseHandler sends when checking for a device answer.
     */
    private int commandId;
    /**
     * The message's what field carries the string resource to show. Each message first dismisses
     * any progress dialog; the success string is shown repeatedly for 5 seconds, and any other
     * string once.
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                dismissHandler.sendEmptyMessage(0);
                if (msg.what == R.string.record_success) {
                    Toast toast = Toast.makeText(Audio.this, msg.what, Toast.LENGTH_LONG);
                    showRepeatingToast(toast, 5000);
                } else {
                    Toast.makeText(Audio.this, msg.what, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the toast at once and then every 3500 ms, while a second task cancels both the toast
     * and the timer after duration ms. With 5000, the toast shows at 0 and 3500 ms and ends at
     * 5000 ms.
     */
    public void showRepeatingToast(final Toast toast, int duration) {
        final Timer toastTimer = new Timer();
        toastTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                toast.show(); // 每隔3.5秒显示一次Toast
            }
        }, 0, 3500);
        toastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                toastTimer.cancel();
            }
        }, duration);
    }

    /**
     * Runs loadNewVoice on the thread that created the handler, which is the main thread because
     * field initializers run while the activity is constructed. This keeps the poll thread from
     * touching the list itself.
     */
    private Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                loadNewVoice();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        // 开启轮询线程
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        pollHandler.sendEmptyMessage(0);
                        Thread.sleep(5000);// 5秒循环
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        pollThread.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (pollThread != null) {
            pollThread.interrupt();
        }
        adapter.release();
        super.onPause();
    }

    private ProgressDialog progressDialog;
    /**
     * Shows a non-cancelable spinner with the waiting-for-response message; dismissHandler closes
     * it.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(Audio.this);
                progressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Clears the field after dismissing, so a repeated dismiss message does nothing.
     */
    private Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Asks the server whether the device has answered commandId. The reply comes back to
     * onResponse as TYPE_CHECK_RESPONSE, which may post here again to retry.
     */
    private Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                HttpRequest request = new HttpRequest(Audio.this, TYPE_CHECK_RESPONSE, false, "GetResponse");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", commandId);
                params.put("TimeZones", "China Standard Time");
                request.setResponseListener(Audio.this);
                request.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
