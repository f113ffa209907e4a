/*
 * Lets the user view and edit a watch's measurement schedules for pulse, temperature, step
 * counting, positioning and sleep: it loads them from a server and sends edited values back. On
 * each resume, initParm binds the views, a progress dialog is shown, and getSetTimeRun fetches the
 * settings on a worker thread. getSetTimeHandler then fills the fields and the per-category flags
 * from a six-item JSON array. The flags gate editing: touch listeners open a time picker, or a
 * list of intervals from 5 to 360, only when the matching category is enabled. saveSet builds a
 * settings string from field text, the sleep flag and the stored sosText, and upSetTimeRun sends
 * it; upSetTimeHandler reports success only when the trimmed reply is "YES".
 */
package watch.xiaoxin.sd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

/**
 * 功能：手环时间设置
*/

public class WatchTimeSettingActivity extends WXXBaseActivity 
{
    /**
     * Start and end fields hold "HH:mm" text from the time picker or the server's
     * StartTime/EndTime; span fields hold an interval from the number list, the checkbox defaults
     * or the server's Timespan.
     */
    private EditText pulseStartET = null;
    private EditText pulseEndET = null;
    private EditText pulseSpanET = null;
    private EditText tempStartET = null;
    private EditText tempEndET = null;
    private EditText tempSpanET = null;
    private EditText pedoStartET = null;
    private EditText pedoEndET = null;
    private EditText pedoSpanET = null;
    private EditText GPSStartET = null;
    private EditText GPSEndET = null;
    private EditText GPSSpanET = null;
    private EditText sleepStartET = null;
    private EditText sleepEndET = null;
    /**
     * Each checkbox's contentDescription names its category, and checkBoxListener matches on that
     * text to decide which flag and span field to update.
     */
    private CheckBox pulseCB = null;
    private CheckBox tempCB = null;
    private CheckBox pedoCB = null;
    private CheckBox GPSCB = null;
    private CheckBox sleepCB = null;
    /**
     * Created once in initParm, shown before each network request and dismissed by the handler
     * that receives that request's reply.
     */
    private ProgressDialog mProessdia = null;
    /**
     * Read from the "setting" shared preferences, or an empty string when absent, and sent
     * unchanged in both the load and save requests.
     */
    private String userName = null;

    /**
     * Target of the most recent time-picker touch; it is set in editOntouchListener and written by
     * timeSetting when a time is chosen. spqnET plays the same role for the interval list.
     */
    private EditText changET = null;
    private EditText spqnET = null;
    private TimePickerDialog timePickerDialog = null;
    private LinearLayout numberly = null;
    private ListView numberLV = null;
    private AlertDialog numberDialog = null;
    /**
     * These flags mirror the checkboxes. They are set from server values on load and from clicks,
     * and they decide through isChecked whether a category's fields may be edited. isSleepCheck
     * also becomes the saved isOpen value.
     */
    private boolean isPulseCheck = false;
    private boolean isTempCheck = false;
    private boolean isPedoCheck = false;
    private boolean isGpsCheck = false;
    private boolean isSleepCheck = false;
    /**
     * Taken from the sixth item of the loaded array and sent back by saveSet; while it is null,
     * for example if parsing stopped earlier, the SosText key is left out of the saved string.
     */
    private String sosText = null;
    /**
     * Holds the raw IsOpen value from the server; saveSet derives the outgoing value from
     * isSleepCheck instead.
     */
    private String isOpen = null;
    /**
     * Written by saveSet on the UI thread just before the upload thread is started, and read by
     * that thread.
     */
    private String setTime = null;

    /**
     * Every editable field is made non-focusable in touch mode so a tap does not open the
     * keyboard. The touch listeners instead open a picker, so field text only changes through the
     * pickers, checkbox defaults or loaded data.
     */
    private void initParm()
    {
        pulseStartET = (EditText)findViewById(R.id.settime_starttime_pulse);
        pulseStartET.setOnTouchListener(new editOntouchListener());
        pulseStartET.setFocusableInTouchMode(false);
        pulseEndET = (EditText)findViewById(R.id.settime_endtime_pulse);
        pulseEndET.setOnTouchListener(new editOntouchListener());
        pulseEndET.setFocusableInTouchMode(false);
        pulseSpanET = (EditText)findViewById(R.id.settime_span_pulse);
        pulseSpanET.setOnTouchListener(new editSpanOntouchListener());
        pulseSpanET.setFocusableInTouchMode(false);
        
        tempStartET = (EditText)findViewById(R.id.settime_starttime_temp);
        tempStartET.setOnTouchListener(new editOntouchListener());
        tempStartET.setFocusableInTouchMode(false);
        tempEndET = (EditText)findViewById(R.id.settime_endtime_temp);
        tempEndET.setOnTouchListener(new editOntouchListener());
        tempEndET.setFocusableInTouchMode(false);
        tempSpanET = (EditText)findViewById(R.id.settime_span_temp);
        tempSpanET.setOnTouchListener(new editSpanOntouchListener());
        tempSpanET.setFocusableInTouchMode(false);

        pedoStartET = (EditText)findViewById(R.id.settime_starttime_pedo);
        pedoStartET.setOnTouchListener(new editOntouchListener());
        pedoStartET.setFocusableInTouchMode(false);
        pedoEndET = (EditText)findViewById(R.id.settime_endtime_pedo);
        pedoEndET.setOnTouchListener(new editOntouchListener());
        pedoEndET.setFocusableInTouchMode(false);
        pedoSpanET = (EditText)findViewById(R.id.settime_span_pedo);
        pedoSpanET.setOnTouchListener(new editSpanOntouchListener());
        pedoSpanET.setFocusableInTouchMode(false);

        GPSStartET = (EditText)findViewById(R.id.settime_starttime_gps);
        GPSStartET.setOnTouchListener(new editOntouchListener());
        GPSStartET.setFocusableInTouchMode(false);
        GPSEndET = (EditText)findViewById(R.id.settime_endtime_gps);
        GPSEndET.setOnTouchListener(new editOntouchListener());
        GPSEndET.setFocusableInTouchMode(false);
        GPSSpanET = (EditText)findViewById(R.id.settime_span_gps);
        GPSSpanET.setOnTouchListener(new editSpanOntouchListener());
        GPSSpanET.setFocusableInTouchMode(false);
 
        sleepStartET = (EditText)findViewById(R.id.settime_starttime_sleep);
        sleepStartET.setOnTouchListener(new editOntouchListener());
        sleepStartET.setFocusableInTouchMode(false);
        sleepEndET = (EditText)findViewById(R.id.settime_endtime_sleep);
        sleepEndET.setOnTouchListener(new editOntouchListener());
        sleepEndET.setFocusableInTouchMode(false);

        // Checkboxes use click listeners, so the load handler's setChecked calls do not trigger
        // them; that handler sets the matching flags itself.
        pulseCB = (CheckBox)findViewById(R.id.settime_checkbox_pulse);
        pulseCB.setOnClickListener(new checkBoxListener());
        tempCB = (CheckBox)findViewById(R.id.settime_checkbox_temp);
        tempCB.setOnClickListener(new checkBoxListener());
        pedoCB = (CheckBox)findViewById(R.id.settime_checkbox_pedo);
        pedoCB.setOnClickListener(new checkBoxListener());
        GPSCB = (CheckBox)findViewById(R.id.settime_checkbox_gps);
        GPSCB.setOnClickListener(new checkBoxListener());
        sleepCB = (CheckBox)findViewById(R.id.settime_checkbox_sleep);
        sleepCB.setOnClickListener(new checkBoxListener());

        // The null check keeps a single dialog instance, because initParm runs in both onStart and
        // onResume.
        if(mProessdia == null) mProessdia = ProgressShow.showProgressDia(this,"请稍候...");
        
        userName = this.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("userName", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchtimesetactivity);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        initParm();
    }
 
    @Override
    public void onResume()
    {
        super.onResume();
        // A load starts on every resume. Once the reply arrives it overwrites any unsaved edits on
        // screen with the server's values.
        initParm();
        mProessdia.dismiss();
        mProessdia.show();
        new Thread(getSetTimeRun).start();
    }

    /**
     * Looks up the flag for a field by its contentDescription, so each field's description must
     * equal its checkbox's: "脉搏" pulse, "温度" temperature, "计步" steps, "定位" positioning, "睡眠"
     * sleep. A field whose description matches none of these returns true and stays editable.
     */
    private boolean isChecked(View v)
    {
        boolean flag = true;
        EditText clickET = (EditText)v;
        if(clickET.getContentDescription().equals("脉搏"))
        {
            if(isPulseCheck)
            {
               flag = true; 
            }
            else
            {
                flag = false;
            }
        }
        else if(clickET.getContentDescription().equals("温度"))
        {
            if(isTempCheck)
            {
                flag = true;
            }
            else
            {
                flag = false;
            }
        }  
        else if(clickET.getContentDescription().equals("计步"))
        {
            if(isPedoCheck)
            {
                flag = true; 
            }
            else
            {
                flag = false;
            }
        }  
        else if(clickET.getContentDescription().equals("定位"))
        {
            if(isGpsCheck)
            {
                flag = true; 
            }
            else
            {
                flag = false;
            }
        }
        else if(clickET.getContentDescription().equals("睡眠"))
        {
            if(isSleepCheck)
            {
                flag = true;
            }
            else
            {
                flag = false; 
            }
        }
        return flag;
    }

    class editOntouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v ,MotionEvent event)
        {
            // Only ACTION_DOWN opens the picker. Returning true for every action consumes the
            // whole gesture, so the field gets no default touch handling.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(isChecked(v) == true)
                {
                    changET = (EditText)v;
                    // The picker starts at the device's current time in 24-hour mode, not at the
                    // time already shown in the field.
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    timePickerDialog = new TimePickerDialog(WatchTimeSettingActivity.this, timeSetting, hour, minute, true);
                    timePickerDialog.show();
                }
            }
            return true;
        }
    }
    
    TimePickerDialog.OnTimeSetListener timeSetting = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view,int hour, final int minute)
        {
            // Pads each part to two digits; for example, hour 7 and minute 5 become "07:05", while
            // 13 and 45 stay "13:45".
            final String hourStr,minuteStr;
            if(hour<10)
            {
               hourStr = "0"+String.valueOf(hour);
            }
            else
            {
               hourStr = String.valueOf(hour); 
            }
            if(minute<10)
            {
               minuteStr = "0"+String.valueOf(minute);
            }
            else
            {
               minuteStr = String.valueOf(minute); 
            }

            changET.setText(hourStr + ":" + minuteStr);
        }
    };

    class editSpanOntouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v,MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(isChecked(v) == true)
                {
                    spqnET = (EditText)v;
                    // A new layout, adapter and dialog are built on every touch, and numberDialog
                    // keeps the latest one so ItemClickEvent can close it.
                    numberly = (LinearLayout)getLayoutInflater().inflate(R.layout.numberpicker,null);
                    numberLV = (ListView)numberly.findViewById(R.id.lv_number);
                    List<String> data = new ArrayList<String>();
                    // Builds the values 5 through 360 inclusive (356 entries), so list position p
                    // stands for the value p+5.
                    for (int i=5; i<361; i++)
                    {
                        data.add(String.valueOf(i));
                    }
                    numberLV.setAdapter(new ArrayAdapter<String>(WatchTimeSettingActivity.this,android.R.layout.simple_expandable_list_item_1,data));
                    numberLV.setOnItemClickListener(new ItemClickEvent());
                    numberDialog = new AlertDialog.Builder(WatchTimeSettingActivity.this).setTitle("时间间隔").setView(numberly).show();
                }
            }
            return true;
        }
    }

    class ItemClickEvent implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent,View view,int position,long id)
        {
            // Turns the list position back into its value using the offset from the list built in
            // editSpanOntouchListener; position 0 gives "5" and position 355 gives "360".
            spqnET.setText(String.valueOf((position+5)));
            numberDialog.dismiss();
        }
    }

    /**
     * Checking a box sets its span to a default of "30", and unchecking sets it to "0". "0" is the
     * Timespan value the load handler reads as disabled, so a category unchecked and then saved
     * goes out with span 0. Sleep only flips its flag, because it has no span field and its state
     * is saved as isOpen.
     */
    class checkBoxListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            CheckBox clickCB = (CheckBox)view;
            if(clickCB.getContentDescription().equals("脉搏"))
            {
                if(clickCB.isChecked())
                {
                    isPulseCheck = true;
                    pulseSpanET.setText("30");
                }
                else
                {
                    isPulseCheck = false;
                    pulseSpanET.setText("0");
                }
            }
            else if(clickCB.getContentDescription().equals("温度"))
            {
                if(clickCB.isChecked())
                {
                    isTempCheck = true; 
                    tempSpanET.setText("30");
                }
                else
                {
                    isTempCheck = false;
                    tempSpanET.setText("0");
                }
            }
            else if(clickCB.getContentDescription().equals("计步"))
            {
                if(clickCB.isChecked())
                {
                    isPedoCheck = true;
                    pedoSpanET.setText("30");
                }
                else
                {
                    isPedoCheck = false;
                    pedoSpanET.setText("0");
                }
            }
            else if(clickCB.getContentDescription().equals("定位"))
            {
                if(clickCB.isChecked())
                {
                    isGpsCheck = true;
                    GPSSpanET.setText("30");
                }
                else
                {
                    isGpsCheck = false;
                    GPSSpanET.setText("0");
                }
            }
            else if(clickCB.getContentDescription().equals("睡眠"))
            {
                if(clickCB.isChecked())
                {
                    isSleepCheck = true;
                }
                else
                {
                    isSleepCheck = false;
                }
            }
        }
    }
    
    /**
     * Shows the progress dialog, captures the current form state into setTime, then starts the
     * upload thread, which reads that string.
     */
    public void saveSet(View v)
    {
        mProessdia.show();
        // Concatenates single-quoted keys and values from the field text. For example, user "abc"
        // with pulse start 08:00 begins "{'username': 'abc', 'pulsest': '08:00'". When sosText is
        // null the text ends "'isOpen':'1' }"; otherwise it ends "'isOpen':'1', 'SosText':'x' }".
        setTime = "{'username': '"+userName+
        "', 'pulsest': '"+pulseStartET.getText().toString()+
        "', 'pulseet': '"+pulseEndET.getText().toString()+
        "', 'pulsets': '"+pulseSpanET.getText().toString()+
        "', 'tempst': '"+tempStartET.getText().toString()+
        "', 'tempet': '"+tempEndET.getText().toString()+
        "', 'tempts': '"+tempSpanET.getText().toString()+
        "',  'pedost': '"+pedoStartET.getText().toString()+
        "', 'pedoet':  '"+pedoEndET.getText().toString()+
        "', 'pedots': '"+pedoSpanET.getText().toString()+
        "',  'GPSst': '"+GPSStartET.getText().toString()+
        "',  'GPSet': '"+GPSEndET.getText().toString()+
        "',  'GPSts': '"+GPSSpanET.getText().toString()+
        "', 'sleepst':'"+sleepStartET.getText().toString()+
        "', 'sleepet':'"+sleepEndET.getText().toString()+
        "', 'isOpen':'"+(isSleepCheck ? "1" : "0")+
        (sosText == null ? "" : "', 'SosText':'"+sosText)+"' }";
        new Thread(upSetTimeRun).start();
    }  

    private Runnable getSetTimeRun = new Runnable()
    {
        @Override
        public void run()
        {
            // Looper.prepare gives this worker thread its own looper before the HTTP helper is
            // called.
            Looper.prepare();
            Message message = new Message();
            // Asks the STATUS module with method 2 for this user's settings; the whole string is
            // URL-encoded into the jsonString query parameter.
            String jsonStr = "{'modle':'STATUS','method':'2','username':'"+userName+"'}";
            String uri = WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString="+URLEncoder.encode(jsonStr);
            ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
            // A null ResponseBean becomes a null message object, which the handler reports as a
            // network error.
            String jsonResult = resBean == null ? null : resBean.content;
            message.obj = jsonResult;
            getSetTimeHandler.sendMessage(message);
        }
    };
       
    /**
     * Created as field initializers when the activity is built, so this handler and
     * upSetTimeHandler process their messages on the main thread, where updating views is allowed.
     */
    private Handler getSetTimeHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            mProessdia.dismiss();
            if(message.obj!=null)
            {
                JSONArray jsonArray = null;
                JSONObject jsonItem = null;

                try
                {
                    // Reads array positions in a fixed order: 0 pulse, 1 temperature, 2 steps, 3
                    // positioning, 4 sleep, 5 emergency call. A missing element or key throws
                    // JSONException, which leaves the earlier categories filled and the later ones
                    // unchanged.
                    jsonArray = new JSONArray(message.obj.toString());
                  // a.脉搏
                    jsonItem = jsonArray.getJSONObject(0);
                    pulseStartET.setText(jsonItem.getString("StartTime"));
                    pulseEndET.setText(jsonItem.getString("EndTime"));
                    pulseSpanET.setText(jsonItem.getString("Timespan"));
                    // Only a Timespan of exactly "0" unchecks a category; any other text,
                    // including an empty string, checks it and enables editing.
                    if(jsonItem.getString("Timespan").equals("0"))
                    {
                        pulseCB.setChecked(false);
                        isPulseCheck = false;
                    }
                    else
                    {
                        pulseCB.setChecked(true);
                        isPulseCheck = true;
                    }

                 // b.温度
                    jsonItem = jsonArray.getJSONObject(1);
                    tempStartET.setText(jsonItem.getString("StartTime"));
                    tempEndET.setText(jsonItem.getString("EndTime"));
                    tempSpanET.setText(jsonItem.getString("Timespan"));
                    if(jsonItem.getString("Timespan").equals("0"))
                    {
                        tempCB.setChecked(false);
                        isTempCheck = false;
                    }
                    else
                    {
                        tempCB.setChecked(true);
                        isTempCheck = true;
                    }

                 // c.计步
                    jsonItem = jsonArray.getJSONObject(2);
                    pedoStartET.setText(jsonItem.getString("StartTime"));
                    pedoEndET.setText(jsonItem.getString("EndTime"));
                    pedoSpanET.setText(jsonItem.getString("Timespan"));
                    
                    if(jsonItem.getString("Timespan").equals("0"))
                    {
                        pedoCB.setChecked(false);
                        isPedoCheck = false;
                    }
                    else
                    {
                        pedoCB.setChecked(true);
                        isPedoCheck = true;
                    }

                 // d.gps定位参数
                    jsonItem = jsonArray.getJSONObject(3);
                    GPSStartET.setText(jsonItem.getString("StartTime"));
                    GPSEndET.setText(jsonItem.getString("EndTime"));
                    GPSSpanET.setText(jsonItem.getString("Timespan"));
                    
                    if(jsonItem.getString("Timespan").equals("0"))
                    {
                        GPSCB.setChecked(false);
                        isGpsCheck = false;
                    }
                    else
                    {
                        GPSCB.setChecked(true);
                        isGpsCheck = true;
                    }

                 // e.睡眠参数
                    jsonItem = jsonArray.getJSONObject(4);
                    sleepStartET.setText(jsonItem.getString("StartTime"));
                    sleepEndET.setText(jsonItem.getString("EndTime"));
                    // Sleep has no interval, so its enabled state comes from IsOpen, where "0"
                    // means off and any other value means on.
                    isOpen = jsonItem.getString("IsOpen");
                    if(isOpen.equals("0"))
                    {
                        sleepCB.setChecked(false);
                        isSleepCheck = false;
                    }
                    else
                    {
                        sleepCB.setChecked(true);
                        isSleepCheck = true;
                    }

                 // f.紧急呼叫
                    jsonItem = jsonArray.getJSONObject(5);
                    // SosText is not shown anywhere on this screen; it is only kept so saveSet can
                    // send it back.
                    sosText = jsonItem.getString("SosText");
                }
                catch(JSONException e)
                {
                    // A parse failure is only logged; the dialog has already been dismissed and no
                    // message is shown to the user.
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Runnable upSetTimeRun = new Runnable()
    {
        @Override
        public void run()
        {
            Looper.prepare();
            String result = null;
            Message message = new Message();
            // The whole settings string is URL-encoded into the jsonstr query parameter of a GET
            // request.
            String uri = WXXConstants.SETTIME_URL + "/WatchWeb/appupdateStatus.jsp?jsonstr="+URLEncoder.encode(setTime);
            ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
            result = resBean == null ? null : resBean.content;
            if(result != null)
            {
                // Trimming lets a reply with surrounding whitespace or line breaks still match
                // "YES".
                result = result.trim();
            }
            message.obj = result;
            upSetTimeHandler.sendMessage(message);
        }
    };

    private Handler upSetTimeHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            mProessdia.dismiss();
            // Calling equals on the literal also handles a null object from a failed request,
            // which shows the failure message.
            if("YES".equals(message.obj))
            {
                Toast.makeText(getApplicationContext(), "设置成功！", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "设置失败,请确认网络连接是否正常！", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
