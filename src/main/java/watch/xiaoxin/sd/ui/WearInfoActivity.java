/*
 * Shows an editable form for the wearer's profile (name, gender, birthday, weight, height,
 * stride), fills it from the server and sends edits back. onCreate binds the views and starts
 * getWearInfo, which shows a progress dialog and fetches on a worker thread into mWearInfo. It
 * then posts message 1, and requestHandler runs initWearInfo on the UI thread. The confirm button
 * runs updateWearInfo, which validates the form, builds a JSON body, sends it on another worker
 * thread and posts message 2 with the result. The birthday field opens a date picker; mYear,
 * mMonth and mDay carry the date between setDateTime, the picker listener and updateDisplay.
 */
package watch.xiaoxin.sd.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.WearerInfo;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class WearInfoActivity extends WXXBaseActivity {
    private static final String TAG = "WearInfoActivity";
    private ImageView prevBtn;
    private EditText nameEt, birthdayEt, tizhongEt, shengaoEt, bufuEt;
    private RadioButton maleRb, femaleRb;
    private Button qudingBtn;

    /**
     * Written by the fetch thread and read on the UI thread after message 1 and when the update
     * body is built; it stays null if the fetch returns nothing, which leaves the form empty.
     */
    private WearerInfo mWearInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, or Android throws; the custom
        // title layout can only be applied after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.wearinfo_ly);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_10);
        prevBtn = (ImageView) findViewById(R.id.prev_btn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WearInfoActivity.this.finish();
            }
        });
        // The thread policy applies to the calling UI thread and only logs disk and network
        // access. The VM policy logs leaked SQLite objects and then ends the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

        nameEt = (EditText) findViewById(R.id.name_et);

        maleRb = (RadioButton) findViewById(R.id.gender_m_rb);
        femaleRb = (RadioButton) findViewById(R.id.gender_f__rb);

        birthdayEt = (EditText) findViewById(R.id.birthday_et);

        birthdayEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Seeds the picker with the date already in the field, or today, so the dialog
                // opens on it.
                setDateTime();
                new DatePickerDialog(WearInfoActivity.this,
                        mDateSetListener,
                        mYear, mMonth, mDay).show();

            }
        });

        tizhongEt = (EditText) findViewById(R.id.tizhong_et);
        shengaoEt = (EditText) findViewById(R.id.shengao_et);
        bufuEt = (EditText) findViewById(R.id.bufu_et);

        qudingBtn = (Button) findViewById(R.id.queding_btn);
        qudingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWearInfo();
            }
        });
        // Started only after every view is bound, because message 1 leads to initWearInfo writing
        // into these fields.
        getWearInfo();
        ExitApplication.getInstance().addActivity(this);
    }

    private void getWearInfo() {
        // requestHandler is handed over so the dialog can be tied to it; case 1 later removes any
        // pending DIALOG_CANCEL_CODE message before dismissing the dialog.
        showProgressDialog(requestHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mWearInfo = CommonAction.getWearerInfo(getApplicationContext(), requestHandler);
                // Message 1 is posted whether or not the fetch produced data, so the progress
                // dialog is dismissed in every case.
                Message msg = new Message();
                msg.what = 1;
                requestHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 初始化佩戴者信息
     */
    private void initWearInfo() {
        if (mWearInfo != null) {
            nameEt.setText(mWearInfo.name);
            // Only "1" selects male; any other value, null included, selects female.
            if ("1".equals(mWearInfo.gender)) {
                maleRb.setChecked(true);
            } else {
                femaleRb.setChecked(true);
            }
            birthdayEt.setText(mWearInfo.birthday);
            // Appending "" turns each stored value into its text form for the field.
            tizhongEt.setText(mWearInfo.weight + "");
            shengaoEt.setText(mWearInfo.height + "");
            bufuEt.setText(mWearInfo.stride + "");
            int safePulseMin = mWearInfo.safePulseMin;
            int safePulseMax = mWearInfo.safePulseMax;
        }
    }

    /**
     * 更新佩戴者信息
     */
    private void updateWearInfo() {
        // The checks run in the order name, birthday, height, weight, stride. Only the first empty
        // field is reported, and nothing is sent.
        if (TextUtils.isEmpty(nameEt.getText())) {
            Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(birthdayEt.getText())) {
            Toast.makeText(getApplicationContext(), "生日不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(shengaoEt.getText())) {
            Toast.makeText(getApplicationContext(), "身高不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tizhongEt.getText())) {
            Toast.makeText(getApplicationContext(), "体重不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(bufuEt.getText())) {
            Toast.makeText(getApplicationContext(), "步幅不能为空", Toast.LENGTH_LONG).show();
        } else {
            String name = nameEt.getText().toString();
            String gender;
            // Mirrors the reading in initWearInfo: "1" for male, otherwise "2", including when
            // neither button is checked.
            if (maleRb.isChecked()) {
                gender = "1";
            } else {
                gender = "2";
            }
            String birthday = birthdayEt.getText().toString();
            // Weight, height and stride go out as the typed strings, with no numeric parsing.
            String tiZhong = tizhongEt.getText().toString();
            String shengGao = shengaoEt.getText().toString();
            String buFu = bufuEt.getText().toString();
            String jsonStr = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("WearerName", name);
                jsonObject.put("WearerGender", gender);
                jsonObject.put("WearerBirthday", birthday);
                jsonObject.put("WearerWeight", tiZhong);
                jsonObject.put("WearerStride", buFu);
                jsonObject.put("WearerHeight", shengGao);
                // The pulse limits are sent as fetched; 80 and 100 when the profile held none.
                jsonObject.put("SafetyPulseMin", mWearInfo != null && mWearInfo.safePulseMin >= 0 ? mWearInfo.safePulseMin + "" : "80");
                jsonObject.put("SafetyPulseMax", mWearInfo != null && mWearInfo.safePulseMax >= 0 ? mWearInfo.safePulseMax + "" : "100");
                // If building the object throws, the catch leaves jsonStr as "" and that empty
                // body is still sent.
                jsonStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Like the fetch in getWearInfo, the request runs off the UI thread; message 2 brings
            // its result to the handler.
            final String body = jsonStr;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 2;
                    // The ActionResultModel travels in msg.obj; the handler reads a null here as a
                    // server or network failure.
                    msg.obj = CommonAction.updateWearerInfo(getApplicationContext(), body);
                    requestHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * The month is zero-based, as in Calendar and DatePicker; these three fields are the only
     * hand-off between setDateTime, the listener and updateDisplay.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    // 提供日期选择器的监听器
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    /**
     * 根据生日输入框设置默认显示的日期，无法解析时使用当天日期
     */
    private void setDateTime() {
        Calendar c = Calendar.getInstance();
        try {
            // Expects year-month-day joined by "-". For example, "1990-05-17" gives mYear 1990,
            // mMonth 4 and mDay 17. An empty field, a non-number or fewer than three parts throws
            // a NumberFormatException or ArrayIndexOutOfBoundsException, and both fall to today.
            String[] ss = birthdayEt.getText().toString().split("-");
            mYear = Integer.parseInt(ss[0]);
            mMonth = Integer.parseInt(ss[1]) - 1;
            mDay = Integer.parseInt(ss[2]);
        } catch (RuntimeException e) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
        // The field is rewritten even before a date is picked, so its text is reformatted through
        // WXXUtils.dateToStr.
        updateDisplay();
    }

    /**
     * 更新日期，时间显示
     */
    private void updateDisplay() {
        // The Date constructor takes the year minus 1900 and a zero-based month: 1990, 4, 17
        // becomes Date(90, 4, 17), local midnight of 17 May 1990. It is lenient, so 31 April rolls
        // over to 1 May.
        Date selDate = new Date(mYear - 1900, mMonth, mDay);
        Calendar c = Calendar.getInstance();
        c.setTime(selDate);
        selDate = c.getTime();
        birthdayEt.setText(WXXUtils.dateToStr(selDate));
    }

    /**
     * Created without a Looper, it binds to the thread constructing the activity, the UI thread,
     * so messages from the worker threads update views there.
     */
    Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    initWearInfo();
                    break;
                case 2:
                    ActionResultModel ret = (ActionResultModel) msg.obj;
                    if (ret != null) {
                        // A code of 0 means success; any other code shows the message returned
                        // with the result.
                        if (ret.code == 0) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.wearer_info_updsuccess_t), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), ret.message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "服务器错误或网络异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Closes the progress dialog, for example when a fetch runs too long.
                case WXXConstants.DIALOG_CANCEL_CODE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                // Codes 1500 and 1401 only show toasts: a network failure, and an expired login
                // that needs signing out and in again.
                case 1500:
                    Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
                    break;
                case 1401:
                    Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
