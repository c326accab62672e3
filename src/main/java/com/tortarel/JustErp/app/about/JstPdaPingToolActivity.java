/*
 * Runs the system ping command against a host and streams its output into a text view. The host
 * field is prefilled with the host part of the configured server URL. startPing marks the page
 * busy and disables the button. A background thread then reads the process output line by line,
 * posts each line to the UI thread, and reports the result from the exit code, and its finally
 * block re-enables the button on the UI thread. onDestroy kills a process that is still running.
 */
package com.tortarel.JustErp.app.about;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Ping 工具：对输入的主机（默认当前服务器）执行 ping，逐行显示结果
 */
public class JstPdaPingToolActivity extends AboutBaseActivity implements View.OnClickListener {

    private static final int PING_COUNT = 4;

    private View backBtn;
    private TextView titleTxt;
    private EditText hostEdit;
    private Button startBtn;
    private TextView resultTxt;
    /**
     * Blocks a second start while a run is active; it is set on tap and cleared only from the
     * worker's finally block through the UI thread.
     */
    private volatile boolean isPinging = false;
    /**
     * Written by the worker thread and read by onDestroy on the UI thread.
     */
    private java.lang.Process pingProcess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pda_ping_tool);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        hostEdit = (EditText) findViewById(R.id.ping_host_edit);
        startBtn = (Button) findViewById(R.id.ping_start_btn);
        resultTxt = (TextView) findViewById(R.id.ping_result_txt);
        backBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        titleTxt.setText("网络检测");
        // getHost returns null when the configured root has no host part, and the field then
        // starts empty.
        String host = Uri.parse(MapiConfig.getUrlRoot()).getHost();
        hostEdit.setText(host == null ? "" : host);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (v == startBtn) {
            startPing();
        }
    }

    private void startPing() {
        if (isPinging) {
            return;
        }
        // The text is trimmed before the empty check, so a field holding only spaces counts as
        // empty.
        final String host = hostEdit.getText().toString().trim();
        if (StringUtil.isEmpty(host)) {
            showToast("请输入要检测的地址");
            return;
        }
        hideIme();
        isPinging = true;
        startBtn.setEnabled(false);
        resultTxt.setText("ping " + host + "\n");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The arguments are passed as an array, so no shell splits the host, and -c
                    // limits the run to PING_COUNT requests so the process ends by itself.
                    pingProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(PING_COUNT), host});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
                    String line;
                    // readLine blocks until ping prints a line; null marks the end of its output.
                    while ((line = reader.readLine()) != null) {
                        appendLine(line);
                    }
                    reader.close();
                    // ping exits with 0 when replies came back, which is reported as reachable;
                    // any other code, such as for an unknown host, is reported as unreachable.
                    int exit = pingProcess.waitFor();
                    appendLine(exit == 0 ? "检测完成：网络连通" : "检测完成：网络不通");
                } catch (Exception e) {
                    // Errors while starting the command or reading its output end up here, with
                    // the exception message appended.
                    appendLine("检测失败：" + e.getMessage());
                } finally {
                    pingProcess = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isPinging = false;
                            startBtn.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread; each line is posted so the TextView is touched only on the UI
     * thread, and lines keep their order.
     */
    private void appendLine(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultTxt.append(line + "\n");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A local copy is taken because the worker may null the field between the check and
        // destroy.
        java.lang.Process process = pingProcess;
        if (process != null) {
            process.destroy();
        }
        super.onDestroy();
    }
}
