/*
 * A date bar with back and forward arrows and a tappable date label that opens a date picker
 * dialog, and it never moves past today. currDate holds the shown day, mYear/mMonth/mDay seed the
 * picker, and isToday picks the right arrow's background. Each accepted change updates the label
 * and passes the new day's formatted string to the DateSelectAction, if one is set. The XML
 * constructor inflates the layout and onFinishInflate then binds the views, so the views can be
 * used only after inflation. Taps go through CommonUtils.isFastDoubleClickSelDate, which can drop
 * rapid repeats.
 */
package watch.xiaoxin.sd.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import watch.icare.sd.R;

public class DateSelectView extends LinearLayout{

	private static final String TAG = "DateSelectView";
	private Context context;
	
	private ImageView timeLeftBtn;
	private ImageView timeRightBtn;
	private TextView  dateTV;
	/**
	 * The shown day. After arrow steps it keeps the time of day of the Date it came from, while
	 * the picker path and setShowDate set it to midnight.
	 */
	private Date currDate;
	/**
	 * Starts true because onFinishInflate shows today and gives the right arrow the selector1
	 * background.
	 */
	private boolean isToday = true;
	private String todayStr;
	
	/**
	 * Calendar fields with a 0-based month, used to set the picker dialog's starting day.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private DateSelectAction action;
	
	

	public DateSelectAction getAction() {
		return action;
	}

	public void setAction(DateSelectAction action) {
		this.action = action;
	}

	public DateSelectView(Context context) {
		super(context);
		this.context = context;
		
	}
	
	public DateSelectView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		// attachToRoot true puts the layout's children inside this LinearLayout, which lets
		// onFinishInflate find them by id.
		LayoutInflater.from(context).inflate(R.layout.dateselect_ly, this,true);
		currDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(currDate);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		this.context = context;
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeLeftBtn = (ImageView) findViewById(R.id.time_left_btn);
		timeLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickSelDate()){
					// There is no lower bound: each tap steps one day back, and since the result
					// is before today the right arrow switches to the normal selector.
					Date prevDate = getNextDate(currDate, -1);
					currDate = prevDate;
					dateTV.setText(WXXUtils.dateToStr(currDate));
					if(isToday){
						isToday = false;
						timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector);
					}
					
					if(action != null){
						action.doAction(DateSelectView.this,WXXUtils.dateToStr(prevDate));
					}
				}
				
			}
		});

		dateTV = (TextView) findViewById(R.id.query_date_tv);
		
		// Captured once here. Only the right arrow refreshes it, while updateDisplay and
		// setShowDate compare with the stored value.
		todayStr = WXXUtils.dateToStr(new Date());
		dateTV.setText(todayStr);
		dateTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickSelDate()){
					showDateSelectDialog();
				}
				
			}
		});
		
		timeRightBtn = (ImageView) findViewById(R.id.time_right_btn);
		timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
		timeRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new day may have begun since the view was made.
				todayStr = WXXUtils.dateToStr(new Date());
				// When the shown day already formats as today, the tap does nothing.
				isToday = todayStr.equals(WXXUtils.dateToStr(currDate));
				if(!CommonUtils.isFastDoubleClickSelDate() && !isToday){
					Date nextDate = getNextDate(currDate, 1);
					
					Date now = new Date();

					
					// nextDate keeps the time of day of currDate, so the new today can lie after now:
					// only a later day is refused.
					if(nextDate.after(now) && !WXXUtils.dateToStr(nextDate).equals(todayStr)){
						Toast.makeText(getContext(), getResources().getString(R.string.aftertoday_h),
								Toast.LENGTH_LONG).show();
					}else{
						currDate = nextDate;
						String currDateStr = WXXUtils.dateToStr(currDate);
						// Example: currDate is yesterday at 18:00 and now is 09:00. nextDate is
						// today at 18:00, which is after now but matches todayStr, so it is
						// accepted and isToday turns true.
						if(currDateStr.equals(todayStr)){
							isToday = true;
							timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
						}
						dateTV.setText(currDateStr);
						if(action != null){
							action.doAction(DateSelectView.this,WXXUtils.dateToStr(nextDate));
						}
					}
				}
				
			}
		});
	}
	
	/**
	 * Calendar.add rolls over month and year ends, e.g. +1 from the last day of a month gives the
	 * 1st of the next. The shifted Date is always returned, but the picker fields follow it only
	 * when isNormalDate accepts that day.
	 */
	private Date getNextDate(Date currDate,int dayq){
		Calendar c = Calendar.getInstance();
		c.setTime(currDate);
		c.add(Calendar.DAY_OF_MONTH, dayq);
		Date ntime = c.getTime();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		boolean isLegal = isNormalDate(year, month, day);
		if(isLegal){
			mYear = year;
			mMonth = month;
			mDay = day;
		}
		
		return ntime;
		
	}
	
	private void updateDisplay() {
		Log.d(TAG, "execute updateDisplay ...");
		// The deprecated constructor takes the year minus 1900 and a 0-based month, and gives
		// local midnight of that day.
		Date selDate = new Date(mYear - 1900, mMonth, mDay);
		String selDateStr = WXXUtils.dateToStr(selDate);
		if(selDateStr.equals(todayStr)){
			isToday = true;
			timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
		}else{
			isToday = false;
			timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector);
		}
		dateTV.setText(selDateStr);
		currDate = selDate;
		if(action != null){
			action.doAction(DateSelectView.this,WXXUtils.dateToStr(selDate));
		}
	}

	public String getSelectDateStr(){
		return WXXUtils.dateToStr(currDate);
	}

	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener = 
		       new android.app.DatePickerDialog.OnDateSetListener() {
		 
		  @Override
		  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		          // The fields are stored before the click guard, so a dropped tap still changes
		          // the day the picker opens on. No isNormalDate check is made here.
		          mYear = year;
		          mMonth = monthOfYear;
		          mDay = dayOfMonth;

		          if(!CommonUtils.isFastDoubleClickSelDate()){
					  updateDisplay();
				  }
				  
		  }
	};
	
	/**
	 * The inline DatePicker has no change listener, so its values are read only when the positive
	 * button is pressed; the negative button just closes the dialog.
	 */
	public void showDateSelectDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择日期");
		final DatePicker datePicker = new DatePicker(context);
		datePicker.init(mYear, mMonth, mDay, null);

		builder.setView(datePicker);
		builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				boolean isLegal = isNormalDate(year, month, day);
				if(isLegal){
					mYear = year;
					mMonth = month;
					mDay = day;
					if(!CommonUtils.isFastDoubleClickSelDate()){
						updateDisplay();
					}
					
				}else{
					// A day after today leaves all fields unchanged and shows the same toast the
					// right arrow uses.
					Toast.makeText(getContext(), getResources().getString(R.string.aftertoday_h),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	//判断选中的日期是否小于等于今天，如果大于今天返回false
	private boolean isNormalDate(int year,int month,int day){
		// Builds local midnight of the given day, so any day up to today passes and tomorrow's
		// midnight is always after now. The Calendar round trip returns the same instant.
		Date selDate = new Date(year - 1900, month, day);
		
		Calendar c = Calendar.getInstance();
		c.setTime(selDate);
		selDate = c.getTime();
		Date now = new Date();
		return !selDate.after(now);
	}

	/**
	 * Parses yyyy-MM-dd. On a ParseException only the stack trace is printed and nothing changes.
	 * Unlike the other paths, it never calls the action.
	 */
	public void setShowDate(String date){
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		 try {
			Date parsedDate = formatter.parse(date);
			currDate = parsedDate;
			Calendar c = Calendar.getInstance();
			c.setTime(parsedDate);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			mYear = year;
			mMonth = month;
			mDay = day;
			dateTV.setText(WXXUtils.dateToStr(currDate));
			if(null != date){
				// isToday is decided from the raw argument, not from the formatted currDate.
				if(date.equals(todayStr)){
					isToday = true;
					timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector1);
				}else{
					isToday = false;
					timeRightBtn.setBackgroundResource(R.drawable.nextdatebtn_selector);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
}
