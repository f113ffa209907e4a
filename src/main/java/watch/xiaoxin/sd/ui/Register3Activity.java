/*
 * Collects the wearer's name, gender, birthday, height, weight and stride on the last registration
 * page and registers the account. It stores these values into the RegisterBean passed in from the
 * earlier pages. Sending the request happens on a worker thread, which posts the result to
 * requestHandler. On the UI thread that handler closes the progress dialog and routes the user: to
 * login on success, or back to the first page with the entered data on failure. After a successful
 * registration, insertUserRun makes one more GET request. A DatePickerDialog and the
 * mYear/mMonth/mDay fields drive the birthday text.
 */
package watch.xiaoxin.sd.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.LoginAction;
import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 注册第三页
 * 
 */
public class Register3Activity extends WXXBaseActivity {

    private static final String TAG = "Register3Activity";
    private ImageView prevBtn;
    private TextView titleTv;
    private EditText nameEt;
    private RadioButton maleRb;
    private RadioButton femaleRb;
    private EditText birthdayEt;
    private EditText shengaoEt;
    private EditText bufuEt;
    private EditText tizhongEt;
    private Button goNextBtn;
    /**
     * Registration data carried between the register pages as a Serializable Intent extra. This
     * page fills its wear* fields and sends it on.
     */
    private RegisterBean registerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.register3_ly);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_3);
        prevBtn = (ImageView) findViewById(R.id.prev_btn);
        // Hands the partly filled registerInfo to Register2Activity so that page can show it, then
        // closes this page.
        prevBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(WXXConstants.REG_INFO_KEY, registerInfo);
                intent.setClass(Register3Activity.this, Register2Activity.class);
                startActivity(intent);
                finish();
            }
        });
        nameEt = (EditText) findViewById(R.id.name_et);
        maleRb = (RadioButton) findViewById(R.id.gender_m_rb);
        femaleRb = (RadioButton) findViewById(R.id.gender_f__rb);
        birthdayEt = (EditText) findViewById(R.id.birthday_et);
        birthdayEt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at mYear/mMonth/mDay, and mDateSetListener receives the chosen
                // date.
                new DatePickerDialog(Register3Activity.this, mDateSetListener, mYear, mMonth, mDay)
                        .show();
            }
        });
        shengaoEt = (EditText) findViewById(R.id.tizhong_et);
        bufuEt = (EditText) findViewById(R.id.shengao_et);
        tizhongEt = (EditText) findViewById(R.id.bufu_et);
        goNextBtn = (Button) findViewById(R.id.gonext_btn);
        // Fills the birthday field with today's date. It runs before the restore step below, so a
        // birthday saved in registerInfo overwrites it.
        setDateTime();
        goNextBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fields are checked in this order, and only the first empty one is reported.
                // Gender has no check because anything other than the male button counts as
                // female.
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
                    // Gender is coded "1" for male and "2" otherwise. The restore step below reads
                    // back the same codes.
                    if (maleRb.isChecked()) {
                        gender = "1";
                    } else {
                        gender = "2";
                    }
                    String birthday = birthdayEt.getText().toString();
                    String tiZhong = tizhongEt.getText().toString();
                    String shengGao = shengaoEt.getText().toString();
                    String buFu = bufuEt.getText().toString();
                    registerInfo.wearName = name;
                    registerInfo.wearGender = gender;
                    registerInfo.wearBirthday = birthday;
                    registerInfo.wearTizhong = tiZhong;
                    registerInfo.wearShengao = shengGao;
                    registerInfo.wearBufu = buFu;
                    showProgressDialog(requestHandler);
                    // registerAccount runs off the UI thread. Its result, which may be null,
                    // returns as a what=1 message so that toasts and navigation happen on the UI
                    // thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            ActionResultModel result = LoginAction.registerAccount(
                                    getApplicationContext(), registerInfo.getAcountInfoJson());
                            Message msg = new Message();
                            msg.obj = result;
                            msg.what = 1;
                            requestHandler.sendMessage(msg);
                        }
                    }).start();

                }
            }
        });
        // Restores the form from the Intent extra set by whichever page opened this one. When the
        // extra is absent, the fields keep their layout defaults and the birthday stays at today.
        registerInfo = (RegisterBean) getIntent().getSerializableExtra(WXXConstants.REG_INFO_KEY);
        if (registerInfo != null) {
            nameEt.setText(registerInfo.wearName);
            // Any gender value other than "1", including null, selects the female button.
            if ("1".equals(registerInfo.wearGender)) {
                maleRb.setChecked(true);
            } else {
                femaleRb.setChecked(true);
            }
            birthdayEt.setText(registerInfo.wearBirthday);
            // Appending "" turns a null String field into the text "null" rather than an empty
            // field.
            tizhongEt.setText(registerInfo.wearTizhong + "");
            shengaoEt.setText(registerInfo.wearShengao + "");
            bufuEt.setText(registerInfo.wearBufu + "");
        }
        // Registers this activity with the shared ExitApplication instance, whose exit is called
        // from SettingActivity.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Created in a field initializer, so it binds to the UI thread's looper and runs handleMessage
     * there.
     */
    Handler requestHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    ActionResultModel result = (ActionResultModel) msg.obj;
                    // A null result is shown as a server or network error. Code 0 means success.
                    // Any other code shows the server's message and returns to Register1Activity
                    // with the entered data.
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), "服务器错误或网络异常", Toast.LENGTH_SHORT).show();
                    } else if (result.code == 0) {
                        Toast.makeText(getApplicationContext(), "恭喜您已注册成功", Toast.LENGTH_SHORT)
                                .show();
                        // insertUserRun is started before finish() and runs on its own thread, so
                        // it does not depend on this activity staying open.
                        new Thread(insertUserRun).start();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent();
                        intent.putExtra(WXXConstants.REG_INFO_KEY, registerInfo);
                        intent.setClass(getApplicationContext(), Register1Activity.class);
                        startActivity(intent);
                        finish();
                    }

                    // The dialog is already closed at this point, so any queued DIALOG_CANCEL_CODE
                    // message is dropped instead of being handled later.
                    requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                    break;
                case WXXConstants.DIALOG_CANCEL_CODE:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    break;
                default:
                    break;
            }

        };
    };
    
    // 注册成功
    private Runnable insertUserRun = new Runnable() {

        @Override
        public void run() {
            // Both values are URL-encoded so that spaces, '&' or non-ASCII characters in the user
            // name or email cannot break the query string. The response is not read.
            String uri = WXXConstants.SETTIME_URL + "/WatchWeb/insertuser.jsp?username=" + encodeParam(registerInfo.userName) + "&email=" + encodeParam(registerInfo.email);
            WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
        }
    };

    /**
     * String.valueOf turns null into "null", so a missing value is sent as that text. Every Java
     * platform must support UTF-8, so the catch only rethrows as an unchecked exception.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parts of the selected birthday. The month is zero-based, as Calendar and DatePicker use it.
     */
    int mYear;
    int mMonth;
    int mDay;

    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
    }

    private void updateDisplay() {
        // The deprecated Date constructor counts years from 1900, so a year of 1990 is passed as
        // 90. The month is passed zero-based unchanged. The round trip through Calendar yields the
        // same instant before WXXUtils formats it.
        Date selDate = new Date(mYear - 1900, mMonth, mDay);
        Calendar c = Calendar.getInstance();
        c.setTime(selDate);
        selDate = c.getTime();
        birthdayEt.setText(WXXUtils.dateToStr(selDate));
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked values so the next opening of the picker starts at the chosen
            // date.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish this page directly. Instead
        // MainActivity is brought forward with CLEAR_TOP, which removes activities above an
        // existing MainActivity in the task, and it receives the ZHUXIAO_APPLICATION flag.
        Intent mIntent = new Intent();
        mIntent.setClass(getApplicationContext(), MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("flag", WXXConstants.ZHUXIAO_APPLICATION);
        startActivity(mIntent);
    }
}
